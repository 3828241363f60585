package app.gis.attr.input;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alpha.surpro.R;
import com.melvilor.base.widget.CustomCheckButton;
import com.melvilor.base.widget.CustomTextViewLayoutSelect;

import java.util.ArrayList;

import app.cad.entity.EntityType;
import app.dict.io.AttrItem;
import app.dict.io.ElectricAttributeInfo;
import app.dict.io.EnterType;

/**
 * Multiple-choice attribute: any of the choices kept, comma separated, as the attribute's default
 * value; the value is the checked choices joined by commas.
 */
public class GisMultiCheckAttrView extends AttrInputView {

    private final ElectricAttributeInfo attribute;
    private final ArrayList<CustomCheckButton> checkButtons = new ArrayList<>();

    public GisMultiCheckAttrView(AttrItem attribute) {
        this.attribute = (ElectricAttributeInfo) attribute;
    }

    private String[] getChoices() {
        String choices = attribute.getDefaultValue().trim();
        return choices.isEmpty() ? new String[0] : choices.split(",");
    }

    @Override
    public String getErrorMessage() {
        String errorString = "";
        if (isRequired(attribute) && getValue().isEmpty()) {
            errorString += errorTitle;
        }
        setLabelColor((TextView) displayView.findViewById(R.id.textView_Label), !errorString.isEmpty());
        return errorString;
    }

    @Override
    public View createDisplayView(final Context context) {
        displayView = inflateLayout(context, R.layout.layout_input_gis_attr_multi_check);
        TextView labelView = (TextView) displayView.findViewById(R.id.textView_Label);
        labelView.setText(attribute.getEnterType() == EnterType.ENTER_TYPE_REQUIRED
                ? com.melvilor.base.TextUtil.buildRequiredLabel(attribute.getAlias()) : attribute.getAlias());
        LinearLayout valueLayout = (LinearLayout) displayView.findViewById(R.id.linearLayout_Value);
        valueLayout.removeAllViews();
        checkButtons.clear();
        for (String choice : getChoices()) {
            CustomCheckButton checkButton = new CustomCheckButton(context);
            checkButton.setText(choice.trim());
            checkButton.setEnabled(attribute.getEnterType() != EnterType.ENTER_TYPE_DISABLED);
            valueLayout.addView(checkButton);
            checkButtons.add(checkButton);
        }
        if (attribute.getEnterType() == EnterType.ENTER_TYPE_HIDE) {
            displayView.setVisibility(View.GONE);
        }
        labelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMessage(context, getErrorMessage());
            }
        });
        return displayView;
    }

    @Override
    public View createEditView(Context context, EntityType entityType) {
        editView = inflateLayout(context, R.layout.layout_gis_attr_menu);
        CustomTextViewLayoutSelect select = (CustomTextViewLayoutSelect) editView.findViewById(R.id.layoutSelect_InputType);
        select.clearItems();
        select.addLabelWithId(context.getString(R.string.string_gis_enter_type_0), 0);
        select.addLabelWithId(context.getString(R.string.string_gis_enter_type_1), 1);
        select.addLabelWithId(context.getString(R.string.string_gis_enter_type_2), 2);
        select.addLabelWithId(context.getString(R.string.string_gis_enter_type_3), 3);
        select.selectById(attribute.getEnterType().getValue());
        setText(R.id.edit_default, attribute.getDefaultValue());
        return editView;
    }

    @Override
    public String getValue() {
        StringBuilder value = new StringBuilder();
        for (CustomCheckButton checkButton : checkButtons) {
            if (checkButton.isChecked()) {
                if (value.length() > 0) {
                    value.append(',');
                }
                value.append(checkButton.getText());
            }
        }
        return value.toString();
    }

    @Override
    public boolean setValue(String sValue) {
        ArrayList<String> values = new ArrayList<>();
        for (String v : sValue.split(",")) {
            values.add(v.trim());
        }
        for (CustomCheckButton checkButton : checkButtons) {
            checkButton.setChecked(values.contains(checkButton.getText().toString()));
        }
        return true;
    }

    @Override
    public AttrItem applyToItem() {
        CustomTextViewLayoutSelect select = (CustomTextViewLayoutSelect) editView.findViewById(R.id.layoutSelect_InputType);
        attribute.setEnterType(EnterType.fromValue(select.getSelectedId()));
        attribute.setDefaultValue(getText(R.id.edit_default));
        return attribute;
    }
}
