/*
 * Handles a boolean attribute shown as one check button labelled with the alias, or the name when
 * the alias is empty. The display button starts checked when the item's default type is ENTER, and
 * getValue and setValue encode its state as "1" or "0". The edit view has its own button with the
 * same id, which applyToItem turns back into default type ENTER or NULL. There is no validation,
 * so getErrorMessage always returns an empty string.
 */
package app.gis.attr.input;

import android.content.Context;
import android.view.View;

import com.alpha.surpro.R;
import com.melvilor.base.NumberParser;
import com.melvilor.base.widget.CustomCheckButton;

import app.dict.io.AttrItem;
import app.dict.io.CheckBoxAttrItem;
import app.dict.io.DefaultType;
import app.dict.io.EnterType;
import app.cad.entity.EntityType;

public class CheckBoxAttrInput extends AttrInputView
{
    private CheckBoxAttrItem attrItem;

    public CheckBoxAttrInput(AttrItem item) {
        // Throws ClassCastException if the item is any other AttrItem subtype.
        this.attrItem = (CheckBoxAttrItem) item;
    }

    @Override
    public View createDisplayView(Context context) {
        displayView = inflateLayout(context, R.layout.layout_input_gis_attr_check_box);

        String label = this.attrItem.getName();
        if (!this.attrItem.getAlias().isEmpty()) {
            label = this.attrItem.getAlias();
        }

        // A hidden item is still inflated and its value is still readable; only the view is GONE.
        if (this.attrItem.getEnterType() == EnterType.ENTER_TYPE_HIDE) {
            displayView.setVisibility(View.GONE);
        }

        CustomCheckButton checkButton = displayView.findViewById(R.id.checkButton_Value);
        checkButton.setText(label);
        checkButton.setChecked(this.attrItem.getDefaultType() == DefaultType.DEFAULT_TYPE_ENTER);

        return displayView;
    }

    @Override
    public View createEditView(Context context, EntityType entityType) {
        editView = inflateLayout(context, R.layout.layout_gis_attr_check_box);

        this.setChecked(R.id.checkButton_Value, this.attrItem.getDefaultType() == DefaultType.DEFAULT_TYPE_ENTER);
        return editView;
    }

    @Override
    public String getErrorMessage()
    {
        return "";
    }

    @Override
    public String getValue() {
        // Reads displayView, so createDisplayView must already have run.
        CustomCheckButton checkButton = displayView.findViewById(R.id.checkButton_Value);
        return checkButton.isChecked() ? "1" : "0";
    }

    @Override
    public boolean setValue(String sValue) {

        CustomCheckButton checkButton = displayView.findViewById(R.id.checkButton_Value);
        // Only an exact parse result of 1 checks the box; for example "1" checks it, while "0" or
        // "2" clears it.
        checkButton.setChecked(NumberParser.parseInt(sValue) == 1);
        return true;
    }

    @Override
    public AttrItem applyToItem() {
        // Reads editView, not displayView, even though both layouts use the same widget id.
        CustomCheckButton checkButton = editView.findViewById(R.id.checkButton_Value);
        this.attrItem.setDefaultType(checkButton.isChecked() ? DefaultType.DEFAULT_TYPE_ENTER : DefaultType.DEFAULT_TYPE_NULL);
        return this.attrItem;
    }

}
