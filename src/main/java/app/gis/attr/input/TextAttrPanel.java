/*
 * Defines one text attribute in two views: a data-entry view (displayView) where a value is typed
 * or scanned, and a configuration view (editView) where the attribute's definition is edited. The
 * display view reads the entry rule, default type and scan mode to label, lock, hide or offer QR
 * scanning. The configuration view fills its selectors from the attribute, and applyToItem writes
 * the selections back. Scan results arrive through a static slot shared by every instance: the
 * scan button stores the target text field, and setPendingText later writes into it once.
 * createDisplayView must run before getValue, setValue or getErrorMessage, and createEditView
 * before applyToItem.
 */
package app.gis.attr.input;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.alpha.surpro.R;
import com.melvilor.base.widget.CustomCheckButton;
import com.melvilor.base.widget.CustomEditTextLayout;
import com.melvilor.base.widget.CustomInputView;
import com.melvilor.base.widget.CustomTextViewLayoutSelect;
import com.melvilor.survey.display.DisplayItemType;

import app.dict.io.AttrItem;
import app.dict.io.DefaultType;
import app.dict.io.ElectricAttributeInfo;
import app.dict.io.EnterType;
import app.cad.entity.EntityType;

import java.util.ArrayList;
import java.util.List;

public class TextAttrPanel extends AttrInputView {
    private ElectricAttributeInfo attribute;
    /**
     * Static, so only the field of the most recently started scan is remembered, across all
     * panels.
     */
    private static TextView pendingInputView;
    /**
     * Only changes the event choices offered for point entities in createEditView.
     */
    private boolean showMileageOffset = false; // 默认false

    public TextAttrPanel(AttrItem attribute) {
        // The AttrItem must be an ElectricAttributeInfo, or the cast throws ClassCastException.
        this.attribute = (ElectricAttributeInfo) attribute;
    }

    public TextAttrPanel(AttrItem attribute, boolean showMileageOffset) {
        this.attribute = (ElectricAttributeInfo) attribute;
        this.showMileageOffset = showMileageOffset;
    }

    public static void setPendingText(String text) {
        // A null text is a cancel and clears the target without writing. Otherwise the text is
        // written at most once: the target is cleared afterwards, so a second call without a new
        // scan does nothing.
        if (text == null) {
            // 取消：静默清空
            pendingInputView = null;
            return;
        }
        if (pendingInputView != null) {
            pendingInputView.setText(text);
            pendingInputView = null;
        }
    }

    @Override
    public String getErrorMessage() {
        String errorString = "";

        // Read from displayView, so this fails if createDisplayView has not been called yet.
        String value = ((CustomEditTextLayout) displayView.findViewById(R.id.editText_Input)).getText().toString();

        if (isRequired(attribute) && value.isEmpty()) {
            errorString += errorTitle;
        }

        TextView labelView = (TextView) displayView.findViewById(R.id.textView_Label);
        boolean hasError = !errorString.isEmpty();
        // The label is recoloured on every check and shows an error only while a required value is
        // empty.
        setLabelColor(labelView, hasError);

        return errorString;
    }

    @Override
    public View createDisplayView(final Context context) {
        displayView = inflateLayout(context, R.layout.layout_input_gis_attr_text);

        String displayName = attribute.getName();
        // A non-empty alias replaces the name as the label text.
        if (!attribute.getAlias().isEmpty()) {
            displayName = attribute.getAlias();
        }

        // Set required marker
        TextView labelView = (TextView) displayView.findViewById(R.id.textView_Label);
        if (attribute.getEnterType() == EnterType.ENTER_TYPE_REQUIRED) {
            labelView.setText(com.melvilor.base.TextUtil.buildRequiredLabel(displayName));
        } else {
            labelView.setText(displayName);
        }

        // Lock input
        if ((attribute.getEnterType() == EnterType.ENTER_TYPE_DISABLED) || (attribute.getDefaultType() == DefaultType.DEFAULT_TYPE_REAL)) {
            // Input is locked when entry is disabled or when the default type is
            // DEFAULT_TYPE_REAL.
            CustomEditTextLayout editText = (CustomEditTextLayout) displayView.findViewById(R.id.editText_Input);
            editText.setEnabled(false);
        }

        // Hide
        if (attribute.getEnterType() == EnterType.ENTER_TYPE_HIDE) {
            // Hidden attributes still get their view built and returned; only its visibility is
            // set to GONE.
            displayView.setVisibility(View.GONE);
        }

        // Show error message
        labelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the label re-runs the check, which also updates the label colour, and
                // shows the resulting text.
                String errorString = getErrorMessage();
                showMessage(context, errorString);
            }
        });

        setLabelColor(labelView, false);

        // -------- QR SCAN --------
        View scanBtn = displayView.findViewById(R.id.button_QR_scan);
        // The scan button is shown only for scan mode 1; applyToItem stores 1 or 0 from the
        // checkbox.
        boolean showQr = attribute.getScanMode() == 1;
        scanBtn.setVisibility(showQr ? View.VISIBLE : View.GONE);
        scanBtn.setOnClickListener(v -> {
            // Remembers this panel's input field as the destination for the next setPendingText
            // call, then starts the scan.
            pendingInputView = displayView.findViewById(R.id.editText_Input);
            com.melvilor.tools.QrCodeHelper.getInstance().startScan();
        });

        return displayView;
    }

    @Override
    public View createEditView(final Context context, EntityType entityType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated with no parent; the caller is expected to place the returned view.
        editView = inflater.inflate(R.layout.layout_gis_attr_text, null, false);

        // Hands the inherited input view to the numeric and text fields of the configuration view
        // through the override below.
        setInputView(inputView);

        // Set input type
        CustomTextViewLayoutSelect layoutSelectInputType = (CustomTextViewLayoutSelect) editView.findViewById(R.id.layoutSelect_InputType);
        // Cleared first, then given ids 0 to 3, which are matched against the stored enter type's
        // value.
        layoutSelectInputType.clearItems();
        layoutSelectInputType.addLabelWithId(com.melvilor.base.AppHelper.getStringById(R.string.string_gis_enter_type_0), 0);
        layoutSelectInputType.addLabelWithId(com.melvilor.base.AppHelper.getStringById(R.string.string_gis_enter_type_1), 1);
        layoutSelectInputType.addLabelWithId(com.melvilor.base.AppHelper.getStringById(R.string.string_gis_enter_type_2), 2);
        layoutSelectInputType.addLabelWithId(com.melvilor.base.AppHelper.getStringById(R.string.string_gis_enter_type_3), 3);
        layoutSelectInputType.selectById(attribute.getEnterType().getValue());

        // Set max length
        setText(R.id.edit_length, com.melvilor.base.TextUtil.formatDouble(attribute.getLength()));

        // Set default value type
        CustomTextViewLayoutSelect layoutSelectDefaultType = (CustomTextViewLayoutSelect) editView.findViewById(R.id.layoutSelect_default_type);
        layoutSelectDefaultType.addLabelWithId(DefaultType.DEFAULT_TYPE_NULL.getLabel(), DefaultType.DEFAULT_TYPE_NULL.getValue());
        layoutSelectDefaultType.addLabelWithId(DefaultType.DEFAULT_TYPE_ENTER.getLabel(), DefaultType.DEFAULT_TYPE_ENTER.getValue());
        layoutSelectDefaultType.addLabelWithId(DefaultType.DEFAULT_TYPE_LAST.getLabel(), DefaultType.DEFAULT_TYPE_LAST.getValue());
        layoutSelectDefaultType.addLabelWithId(DefaultType.DEFAULT_TYPE_REAL.getLabel(), DefaultType.DEFAULT_TYPE_REAL.getValue());
        layoutSelectDefaultType.setOnItemSelectListener(new CustomTextViewLayoutSelect.OnItemSelectListener() {
            @Override
            public void onItemSelected(View v, String szText, int nItemIndex) {
                // Shows only the field for the chosen default type: a fixed value for
                // DEFAULT_TYPE_ENTER, a step for DEFAULT_TYPE_LAST, an event selector for
                // DEFAULT_TYPE_REAL. The choice is made by comparing the item index with each
                // type's value.
                setVisibility(R.id.edit_default, (DefaultType.DEFAULT_TYPE_ENTER.getValue() == nItemIndex) ? View.VISIBLE : View.GONE);
                setVisibility(R.id.edit_add_step, (DefaultType.DEFAULT_TYPE_LAST.getValue() == nItemIndex) ? View.VISIBLE : View.GONE);
                setVisibility(R.id.edit_event_index, (DefaultType.DEFAULT_TYPE_REAL.getValue() == nItemIndex) ? View.VISIBLE : View.GONE);
            }
        });
        layoutSelectDefaultType.selectById(attribute.getDefaultType().getValue());

        // Set default value
        setText(R.id.edit_default, attribute.getDefaultValue());

        // Set add step
        setText(R.id.edit_add_step, com.melvilor.base.TextUtil.formatDouble(attribute.getIncrement()));

        // Set event default index
        List<DisplayItemType> allElectricEvent = new ArrayList<>();
        // DISPLAY_ITEM_TYPE_NULL always comes first, so an entity type not listed below gets only
        // that choice.
        allElectricEvent.add(DisplayItemType.DISPLAY_ITEM_TYPE_NULL);
        if (EntityType.ENTITY_TYPE_POINT == entityType) {
            // Mileage and offset are offered only when the panel was built with showMileageOffset
            // set.
            if (showMileageOffset) {
                allElectricEvent.add(DisplayItemType.DISPLAY_ITEM_TYPE_MILEAGE);
                allElectricEvent.add(DisplayItemType.DISPLAY_ITEM_TYPE_OFFSET);
            }
            allElectricEvent.add(DisplayItemType.DISPLAY_ITEM_TYPE_NORTH);
            allElectricEvent.add(DisplayItemType.DISPLAY_ITEM_TYPE_EAST);
            allElectricEvent.add(DisplayItemType.DISPLAY_ITEM_TYPE_ELEVATION);
            allElectricEvent.add(DisplayItemType.DISPLAY_ITEM_TYPE_LON);
            allElectricEvent.add(DisplayItemType.DISPLAY_ITEM_TYPE_LAT);
            allElectricEvent.add(DisplayItemType.DISPLAY_ITEM_TYPE_ALT);
            allElectricEvent.add(DisplayItemType.DISPLAY_ITEM_TYPE_AntennaHeight);
            allElectricEvent.add(DisplayItemType.DISPLAY_ITEM_TYPE_RefStationDist);

            allElectricEvent.add(DisplayItemType.DISPLAY_ITEM_TYPE_HRMS);
            allElectricEvent.add(DisplayItemType.DISPLAY_ITEM_TYPE_VRHS);
            allElectricEvent.add(DisplayItemType.DISPLAY_ITEM_TYPE_NRMS);
            allElectricEvent.add(DisplayItemType.DISPLAY_ITEM_TYPE_ERMS);
            allElectricEvent.add(DisplayItemType.DISPLAY_ITEM_TYPE_PDOP);
            allElectricEvent.add(DisplayItemType.DISPLAY_ITEM_TYPE_HDOP);
            allElectricEvent.add(DisplayItemType.DISPLAY_ITEM_TYPE_VDOP);

            allElectricEvent.add(DisplayItemType.DISPLAY_ITEM_TYPE_LOCAL_DATETIME);
            allElectricEvent.add(DisplayItemType.DISPLAY_ITEM_TYPE_UTC_DATETIME);
        } else if (EntityType.ENTITY_TYPE_POLYLINE == entityType) {
            allElectricEvent.add(DisplayItemType.DISPLAY_ITEM_TYPE_LENGTH);
            allElectricEvent.add(DisplayItemType.DISPLAY_ITEM_TYPE_LENGTH_3D);

        } else if (EntityType.ENTITY_TYPE_POLYGON == entityType) {
            allElectricEvent.add(DisplayItemType.DISPLAY_ITEM_TYPE_POLYGON_LENGTH);
            allElectricEvent.add(DisplayItemType.DISPLAY_ITEM_TYPE_POLYGON_LENGTH_3D);

            allElectricEvent.add(DisplayItemType.DISPLAY_ITEM_TYPE_POLYGON_AREA);
            allElectricEvent.add(DisplayItemType.DISPLAY_ITEM_TYPE_POLYGON_AREA_3D);
        }

        CustomTextViewLayoutSelect layoutSelect = (CustomTextViewLayoutSelect) editView.findViewById(R.id.edit_event_index);
        for (int i = 0; i < allElectricEvent.size(); i++) {
            DisplayItemType type = allElectricEvent.get(i);

            // Entries are keyed by code, so applyToItem can rebuild the type with
            // DisplayItemType.fromCode.
            layoutSelect.addLabelWithId(type.getLabel(), type.getCode());
        }
        // Selects the stored display item by its code among the entries just added.
        layoutSelect.selectById(attribute.getDisplayItemType().getCode());

        CustomCheckButton checkboxScan = (CustomCheckButton) editView.findViewById(R.id.checkbox_Scan);
        checkboxScan.setChecked(attribute.getScanMode() == 1);

        return editView;
    }

    @Override
    public String getValue() {
        return ((CustomEditTextLayout) displayView.findViewById(R.id.editText_Input)).getText().toString();
    }

    @Override
    public void setInputView(final CustomInputView inputContralView) {
        super.setInputView(inputContralView);
        // Each field is attached to the same input view passed in.
        attachInputView(R.id.edit_unit, inputContralView);
        attachInputView(R.id.edit_default, inputContralView);
        attachInputView(R.id.edit_length, inputContralView);
        attachInputView(R.id.edit_add_step, inputContralView);
    }

    @Override
    public void onInputViewSet(CustomInputView inputView) {
        // A call before createDisplayView has no field to bind to, so it is ignored.
        if (displayView == null) return;
        CustomEditTextLayout editText = displayView.findViewById(R.id.editText_Input);
        editText.setInputView(inputView);
    }

    @Override
    public AttrItem applyToItem() {
        CustomTextViewLayoutSelect editViewSelect = (CustomTextViewLayoutSelect) editView.findViewById(R.id.layoutSelect_InputType);
        // Reads every control from editView, so createEditView must have run first.
        attribute.setEnterType(EnterType.fromValue(editViewSelect.getSelectedId()));

        // Length and step are read back as integers through getIntValue.
        attribute.setLength(getIntValue(R.id.edit_length));

        editViewSelect = (CustomTextViewLayoutSelect) editView.findViewById(R.id.layoutSelect_default_type);
        attribute.setDefaultType(DefaultType.fromValue(editViewSelect.getSelectedId()));

        attribute.setDefaultValue(getText(R.id.edit_default));

        attribute.setIncrement(getIntValue(R.id.edit_add_step));

        editViewSelect = (CustomTextViewLayoutSelect) editView.findViewById(R.id.edit_event_index);
        attribute.setDisplayItemType(DisplayItemType.fromCode(editViewSelect.getSelectedId()));

        CustomCheckButton checkboxScan = (CustomCheckButton) editView.findViewById(R.id.checkbox_Scan);
        attribute.setScanMode(checkboxScan.isChecked() ? 1 : 0);

        // Returns the same attribute object it was given, now changed in place, not a copy.
        return attribute;
    }

    @Override
    public boolean setValue(String val) {
        ((CustomEditTextLayout) displayView.findViewById(R.id.editText_Input)).setTextSafely(val);
        // Always reports success.
        return true;
    }

}
