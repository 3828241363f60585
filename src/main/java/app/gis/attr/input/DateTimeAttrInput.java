/*
 * Handles a date/time attribute. The display view shows a label and a tappable field that opens a
 * picker dialog, and the chosen moment is written as text using the item's DateFormatType pattern;
 * tapping the label shows the current validation message. The edit view sets the enter type, date
 * format, default type with its default value, and a display item type, and applyToItem copies all
 * of these back into the item. Both views share the dateFormat field, which is rebuilt whenever a
 * view is created or the format selection changes, so the most recent rebuild decides how every
 * callback parses and formats text.
 */
package app.gis.attr.input;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.alpha.surpro.R;
import com.melvilor.base.AppHelper;
import com.melvilor.base.TextUtil;
import com.melvilor.base.widget.CustomDateTimeSelectPicker;
import com.melvilor.base.widget.CustomEventLayout;
import com.melvilor.base.widget.CustomTextViewLayoutSelect;
import com.melvilor.base.widget.MessageDialog;
import com.melvilor.survey.display.DisplayItemType;

import app.dict.io.AttrItem;
import app.dict.io.DateFormatType;
import app.dict.io.DateTimeAttrItem;
import app.dict.io.DefaultType;
import app.dict.io.EnterType;
import app.cad.entity.EntityType;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class DateTimeAttrInput extends AttrInputView
{
    private DateTimeAttrItem attrItem;
    /**
     * Built with English locale from a DateFormatType pattern. createDisplayView, createEditView
     * and the format selector listener replace it, and every picker callback reads it.
     */
    private SimpleDateFormat dateFormat = null;

    public DateTimeAttrInput(AttrItem item)
    {
        this.attrItem = (DateTimeAttrItem) item;
    }

    @Override
    public String getErrorMessage() {
        final CustomEventLayout editTextLayout = displayView.findViewById(R.id.editText_DateTime);
        // An error arises only when the enter type is REQUIRED and the field is empty. The message
        // is then errorTitle and the label turns red; otherwise the message is empty and the label
        // returns to black.
        boolean required = (this.attrItem.getEnterType() == EnterType.ENTER_TYPE_REQUIRED) && editTextLayout.getText().isEmpty();

        String message = "";
        if (required) {
            message += this.errorTitle;
        }

        TextView textView = displayView.findViewById(R.id.textView_Label);
        setLabelColor(textView, !message.isEmpty());

        return message;
    }

    @Override
    public View createDisplayView(final Context context) {
        displayView = inflateLayout(context, R.layout.layout_input_gis_attr_datetime);

        String label = this.attrItem.getName();
        if (!this.attrItem.getAlias().isEmpty()) {
            label = this.attrItem.getAlias();
        }

        TextView textView = displayView.findViewById(R.id.textView_Label);
        if (this.attrItem.getEnterType() == EnterType.ENTER_TYPE_REQUIRED) {
            textView.setText(TextUtil.buildRequiredLabel(label));
        } else {
            textView.setText(label);
        }

        // When the enter type is DISABLED or the default type is REAL, the field is disabled, so
        // its click listener below does not open the picker.
        if (this.attrItem.getEnterType() == EnterType.ENTER_TYPE_DISABLED || this.attrItem.getDefaultType() == DefaultType.DEFAULT_TYPE_REAL) {
            displayView.findViewById(R.id.editText_DateTime).setEnabled(false);
        }

        if (this.attrItem.getEnterType() == EnterType.ENTER_TYPE_HIDE) {
            displayView.setVisibility(View.GONE);
        }
        setLabelColor(textView, false);

        // Tapping the label explains a red label; showMessage shows nothing when the value is
        // valid.
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String actualErrorMessage = getErrorMessage();
                showMessage(context, actualErrorMessage);
            }

        });

        final String labelDateFormat = this.attrItem.getDateFormatType().getPattern();
        // A fixed locale makes the text independent of the device language, so values written on
        // one device parse on another.
        dateFormat = new SimpleDateFormat(labelDateFormat, Locale.ENGLISH);

        final CustomEventLayout editTextLayout = displayView.findViewById(R.id.editText_DateTime);
        // The field starts empty whatever the item's default is; setValue fills it.
        editTextLayout.setValueText("");

        editTextLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String currentText = editTextLayout.getText();
                Date current;
                // Empty or unparseable text throws, so the picker opens at the current time. For
                // example, a fresh field "" falls back to now.
                try {
                    current = dateFormat.parse(currentText);
                } catch (Exception e) {
                    current = new Date(System.currentTimeMillis());
                    e.printStackTrace();
                }
                // The dialog and picker use AppHelper.currentActivity, not the context passed to
                // createDisplayView.
                final CustomDateTimeSelectPicker picker = new CustomDateTimeSelectPicker(AppHelper.currentActivity);

                DateFormatType dateFormatType = attrItem.getDateFormatType();
                // The picker shows only the parts the format contains, such as the date only for a
                // date-only pattern.
                picker.setDateVisible(dateFormatType.hasDate());
                picker.setTimeVisible(dateFormatType.hasTime());

                picker.setDateTime(current);

                String label = attrItem.getName();
                if (!attrItem.getAlias().isEmpty()) {
                    label = attrItem.getAlias();
                }

                MessageDialog dialog = new MessageDialog(
                        AppHelper.currentActivity,
                        picker,
                        label,
                        AppHelper.getStringById(R.string.button_ok),
                        AppHelper.getStringById(R.string.button_cancel));

                dialog.setListener(new MessageDialog.OnButtonClickListener() {
                    @Override
                    public void onPositiveClick(View button, DialogInterface dialog, int which) {
                        // Only OK writes the picked value; Cancel leaves the field text unchanged.
                        String sDate = dateFormat.format(picker.getDateTime());
                        editTextLayout.setValueText(sDate);
                    }

                    @Override
                    public void onNegativeClick(View button, DialogInterface dialog, int which) {

                    }

                });
                dialog.show();

            }
        });
        return displayView;
    }

    @Override
    public View createEditView(final Context context, EntityType entityType) {
        LayoutInflater factory = LayoutInflater.from(context);
        editView = factory.inflate(R.layout.layout_gis_attr_date, null, false);

        // The ids 0 to 3 are meant to match EnterType values: selectById restores them through
        // getValue, and applyToItem maps them back with EnterType.fromValue.
        CustomTextViewLayoutSelect select = editView.findViewById(R.id.layoutSelect_InputType);
        select.clearItems();
        select.addLabelWithId(AppHelper.getStringById(R.string.string_gis_enter_type_0), 0);
        select.addLabelWithId(AppHelper.getStringById(R.string.string_gis_enter_type_1), 1);
        select.addLabelWithId(AppHelper.getStringById(R.string.string_gis_enter_type_2), 2);
        select.addLabelWithId(AppHelper.getStringById(R.string.string_gis_enter_type_3), 3);
        select.selectById(this.attrItem.getEnterType().getValue());

        final CustomTextViewLayoutSelect dateFormatTypeSelect = editView.findViewById(R.id.select_date_type);
        dateFormatTypeSelect.clearItems();
        // Adds one entry per DateFormatType constant, keyed by its id, which fromId turns back
        // into a constant.
        for (DateFormatType temp : DateFormatType.class.getEnumConstants()) {
            dateFormatTypeSelect.addLabelWithId(temp.getLabel(), temp.getId());
        }
        dateFormatTypeSelect.selectById(this.attrItem.getDateFormatType().getId());

        final String labelDateFormat = this.attrItem.getDateFormatType().getPattern();
        dateFormat = new SimpleDateFormat(labelDateFormat, Locale.ENGLISH);

        final CustomEventLayout defaultEdit = editView.findViewById(R.id.edit_default);
        CustomTextViewLayoutSelect defaultType = editView.findViewById(R.id.layoutSelect_default_type);
        defaultType.addLabelWithId(DefaultType.DEFAULT_TYPE_NULL.getLabel(), DefaultType.DEFAULT_TYPE_NULL.getValue());
        defaultType.addLabelWithId(DefaultType.DEFAULT_TYPE_ENTER.getLabel(), DefaultType.DEFAULT_TYPE_ENTER.getValue());
        defaultType.addLabelWithId(DefaultType.DEFAULT_TYPE_LAST.getLabel(), DefaultType.DEFAULT_TYPE_LAST.getValue());

        // The REAL default type is offered only for point entities.
        if (EntityType.ENTITY_TYPE_POINT == entityType) {
            defaultType.addLabelWithId(DefaultType.DEFAULT_TYPE_REAL.getLabel(), DefaultType.DEFAULT_TYPE_REAL.getValue());
        }

        // Shows the default-value field only for ENTER and the event index selector only for REAL.
        // An empty default field is filled with the current time so it always holds parseable text
        // in the active format.
        defaultType.setOnItemSelectListener(new CustomTextViewLayoutSelect.OnItemSelectListener() {
            @Override
            public void onItemSelected(View v, String string, int selectedId) {
                setVisibility(R.id.edit_default, (DefaultType.DEFAULT_TYPE_ENTER.getValue() == selectedId) ? View.VISIBLE : View.GONE);
                setVisibility(R.id.edit_event_index, (DefaultType.DEFAULT_TYPE_REAL.getValue() == selectedId) ? View.VISIBLE : View.GONE);

                if (defaultEdit.getText().isEmpty()) {
                    String sDate = dateFormat.format(new Date(System.currentTimeMillis()));
                    defaultEdit.setValueText(sDate);
                }
            }

        });

        defaultType.selectById(this.attrItem.getDefaultType().getValue());

        // Runs after selectById, so if that selection fired the listener, the timestamp it filled
        // in is replaced by the stored default.
        defaultEdit.setValueText(this.attrItem.getDefaultValue());

        // A format change rebuilds the shared formatter and overwrites the default value with the
        // current time in the new pattern, discarding the old text, which may not parse under the
        // new pattern.
        dateFormatTypeSelect.setOnItemSelectListener(new CustomTextViewLayoutSelect.OnItemSelectListener() {
            @Override
            public void onItemSelected(View v, String string, int selectedId) {
                Date current = new Date(System.currentTimeMillis());

                DateFormatType dateFormatType = DateFormatType.fromId(selectedId);

                final String labelDateFormat = dateFormatType.getPattern();
                dateFormat = new SimpleDateFormat(labelDateFormat, Locale.ENGLISH);

                String sDate = dateFormat.format(current);
                defaultEdit.setValueText(sDate);
            }

        });

        defaultEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String currentText = defaultEdit.getText();

                Date current;
                try {
                    // Uses the same fallback as the display field: unparseable text opens the
                    // picker at the current time.
                    current = dateFormat.parse(currentText);
                } catch (Exception e) {
                    current = new Date(System.currentTimeMillis());
                    e.printStackTrace();
                }
                final CustomDateTimeSelectPicker picker = new CustomDateTimeSelectPicker(AppHelper.currentActivity);

                CustomTextViewLayoutSelect dateFormatTypeSelect = editView.findViewById(R.id.select_date_type);

                // Takes the format currently selected in the edit view rather than the item's
                // saved one, so the picker matches a choice that has not been applied yet.
                DateFormatType dateFormatType = DateFormatType.fromId(dateFormatTypeSelect.getSelectedId());
                picker.setDateVisible(dateFormatType.hasDate());
                picker.setTimeVisible(dateFormatType.hasTime());
                picker.setDateTime(current);

                MessageDialog dialog = new MessageDialog(
                        AppHelper.currentActivity,
                        picker,
                        AppHelper.getStringById(R.string.string_select_time),
                        AppHelper.getStringById(R.string.button_ok),
                        AppHelper.getStringById(R.string.button_cancel));

                dialog.setListener(new MessageDialog.OnButtonClickListener() {
                    @Override
                    public void onPositiveClick(View button, DialogInterface dialog, int which) {
                        Date current = picker.getDateTime();
                        String sDate = dateFormat.format(current);
                        defaultEdit.setValueText(sDate);

                    }

                    @Override
                    public void onNegativeClick(View button, DialogInterface dialog, int which) {

                    }

                });
                dialog.show();
            }
        });

        // NULL is always offered; the local and UTC datetime options are added only for point
        // entities.
        List<DisplayItemType> displayItemTypeList = new ArrayList<>();
        displayItemTypeList.add(DisplayItemType.DISPLAY_ITEM_TYPE_NULL);
        if (EntityType.ENTITY_TYPE_POINT == entityType) {
            displayItemTypeList.add(DisplayItemType.DISPLAY_ITEM_TYPE_LOCAL_DATETIME);
            displayItemTypeList.add(DisplayItemType.DISPLAY_ITEM_TYPE_UTC_DATETIME);
        }

        CustomTextViewLayoutSelect eventIndexSelect = editView.findViewById(R.id.edit_event_index);
        for (int i = 0; i < displayItemTypeList.size(); i++) {
            DisplayItemType itemType = displayItemTypeList.get(i);
            eventIndexSelect.addLabelWithId(itemType.getLabel(), itemType.getCode());
        }
        eventIndexSelect.selectById(this.attrItem.getDisplayItemType().getCode());

        return editView;
    }

    @Override
    public String getValue() {
        // Returns the text exactly as shown in the item's pattern, or "" if nothing has been
        // picked.
        CustomEventLayout editTextLayout = displayView.findViewById(R.id.editText_DateTime);
        return editTextLayout.getText();
    }

    @Override
    public boolean setValue(String sValue) {
        CustomEventLayout editTextLayout = displayView.findViewById(R.id.editText_DateTime);
        // The text is not checked against the pattern; if it does not parse, the picker later
        // falls back to the current time.
        editTextLayout.setValueText(sValue);
        return true;
    }

    @Override
    public AttrItem applyToItem() {
        // Each selector id is mapped back through fromValue, fromId or fromCode. The default text
        // is stored whatever default type is selected.
        CustomTextViewLayoutSelect inputTypeSelect = editView.findViewById(R.id.layoutSelect_InputType);
        this.attrItem.setEnterType(EnterType.fromValue(inputTypeSelect.getSelectedId()));

        CustomTextViewLayoutSelect dateFormatTypeSelect = editView.findViewById(R.id.select_date_type);
        this.attrItem.setDateFormatType(DateFormatType.fromId(dateFormatTypeSelect.getSelectedId()));

        CustomTextViewLayoutSelect defaultType = editView.findViewById(R.id.layoutSelect_default_type);
        this.attrItem.setDefaultType(DefaultType.fromValue(defaultType.getSelectedId()));

        CustomEventLayout defaultEdit = editView.findViewById(R.id.edit_default);
        this.attrItem.setDefaultValue(defaultEdit.getText());

        CustomTextViewLayoutSelect eventIndexSelect = editView.findViewById(R.id.edit_event_index);
        this.attrItem.setDisplayItemType(DisplayItemType.fromCode(eventIndexSelect.getSelectedId()));

        return this.attrItem;
    }
}
