package app.gis.attr.input;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.alpha.surpro.R;
import com.melvilor.base.widget.CustomTextViewLayoutSelect;

import app.cad.entity.EntityType;
import app.dict.io.AttrItem;
import app.dict.io.ElectricAttributeInfo;
import app.dict.io.EnterType;

/**
 * Menu attribute: one value picked from the choices kept, comma separated, as the attribute's
 * default value (the first choice is preselected).
 */
public class GisMenuAttrView extends AttrInputView {

    private final ElectricAttributeInfo attribute;

    public GisMenuAttrView(AttrItem attribute) {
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
        displayView = inflateLayout(context, R.layout.layout_input_gis_attr_menu);
        TextView labelView = (TextView) displayView.findViewById(R.id.textView_Label);
        labelView.setText(attribute.getEnterType() == EnterType.ENTER_TYPE_REQUIRED
                ? com.melvilor.base.TextUtil.buildRequiredLabel(attribute.getAlias()) : attribute.getAlias());
        CustomTextViewLayoutSelect select = (CustomTextViewLayoutSelect) displayView.findViewById(R.id.layoutSelect_Value);
        select.clearItems();
        String[] choices = getChoices();
        for (int i = 0; i < choices.length; i++) {
            select.addLabelWithId(choices[i].trim(), i);
        }
        if (choices.length > 0) {
            select.selectById(0);
        }
        if (attribute.getEnterType() == EnterType.ENTER_TYPE_DISABLED) {
            select.setEnabled(false);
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
        CustomTextViewLayoutSelect select = (CustomTextViewLayoutSelect) displayView.findViewById(R.id.layoutSelect_Value);
        String[] choices = getChoices();
        int id = select.getSelectedId();
        return (id >= 0 && id < choices.length) ? choices[id].trim() : "";
    }

    @Override
    public boolean setValue(String sValue) {
        String[] choices = getChoices();
        for (int i = 0; i < choices.length; i++) {
            if (choices[i].trim().equals(sValue)) {
                ((CustomTextViewLayoutSelect) displayView.findViewById(R.id.layoutSelect_Value)).selectById(i);
                return true;
            }
        }
        return false;
    }

    @Override
    public AttrItem applyToItem() {
        CustomTextViewLayoutSelect select = (CustomTextViewLayoutSelect) editView.findViewById(R.id.layoutSelect_InputType);
        attribute.setEnterType(EnterType.fromValue(select.getSelectedId()));
        attribute.setDefaultValue(getText(R.id.edit_default));
        return attribute;
    }
}
