/*
 * Builds and reads attribute input widgets, each in two forms: a display view for entering a
 * feature's attribute value and an edit view for configuring the attribute definition. Subclasses
 * inflate their layouts into displayView and editView through createDisplayView and
 * createEditView. The protected helpers find child widgets in editView by id and read or write
 * them by checking the widget's concrete class. getValue and setValue move the value text,
 * getErrorMessage validates it, and applyToItem copies the edit-view choices back into the item.
 * The helpers that use editView need createEditView to have run first; only setText and
 * attachInputView return early when editView is null.
 */
package app.gis.attr.input;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.alpha.surpro.R;
import com.melvilor.base.AppHelper;
import com.melvilor.base.NumberParser;
import com.melvilor.base.widget.CustomAngleEditTextLayout;
import com.melvilor.base.widget.CustomCheckButton;
import com.melvilor.base.widget.CustomEditCodeLayout;
import com.melvilor.base.widget.CustomEditText;
import com.melvilor.base.widget.CustomEditTextCodeSpinner;
import com.melvilor.base.widget.CustomEditTextLayout;
import com.melvilor.base.widget.CustomInputView;
import com.melvilor.base.widget.CustomLabelLayout;
import com.melvilor.base.widget.CustomPasswordEditText;
import com.melvilor.base.widget.CustomTextViewLayout;
import com.melvilor.base.widget.CustomValueView;
import com.melvilor.base.widget.CustomValueView48;
import com.melvilor.base.widget.MessageDialog;

import app.dict.io.AttrItem;
import app.dict.io.EnterType;
import app.cad.entity.EntityType;

public abstract class AttrInputView {
    /**
     * Stays null until a subclass's createDisplayView runs; subclass getValue and setValue read
     * widgets from it.
     */
    protected View displayView = null;
    protected View editView;
    /**
     * setInputView only stores this reference and does not call onInputViewSet; attachInputView
     * takes its own argument instead of reading this field.
     */
    protected CustomInputView inputView = null;

    /**
     * Resolved once per instance when it is constructed; subclasses use it as the validation
     * message for a missing required value.
     */
    protected final String errorTitle = AppHelper.getStringById(R.string.SYS_INCORRECT_PARAM);

    /**
     * 获取CheckButton值
     */
    protected Boolean getChecked(int id)
    {
        // The generic findViewById casts on assignment, so an id that belongs to a different
        // widget type throws ClassCastException; a missing id yields false.
        CustomCheckButton customCheckButton = editView.findViewById(id);
        if (null != customCheckButton)
        {
            return customCheckButton.isChecked();
        }

        return false;
    }

    /**
     * 获取double值
     */
    protected double getDoubleValue(int id)
    {
        // Goes through getText, so a missing or unsupported widget hands the parser an empty
        // string.
        return NumberParser.parseDouble(getText(id));
    }

    /**
     * 获取Int值
     */
    protected int getIntValue(int id)
    {
        return NumberParser.parseInt(getText(id));
    }

    /**
     * 获取控件值
     */
    protected String getText(int id) {
        // Types are tested in order and the first match wins, so a view that is both a TextView
        // and one of the later types is read as a TextView. An id that is not found, or a widget
        // that matches no branch, gives "".
        View editTextLayout = editView.findViewById(id);
        if (editTextLayout == null) {
            return "";
        }
        if (editTextLayout instanceof CustomEditTextLayout) {
            return ((CustomEditTextLayout) editTextLayout).getText().toString();
        }
        if (editTextLayout instanceof CustomTextViewLayout) {
            return ((CustomTextViewLayout) editTextLayout).getText();
        }
        if (editTextLayout instanceof CustomPasswordEditText) {
            return ((CustomPasswordEditText) editTextLayout).getText().toString();
        }
        if (editTextLayout instanceof CustomAngleEditTextLayout) {
            return ((CustomAngleEditTextLayout) editTextLayout).getText().toString();
        }
        if (editTextLayout instanceof TextView) {
            return ((TextView) editTextLayout).getText().toString();
        }
        if (editTextLayout instanceof CustomValueView) {
            return  ((CustomValueView) editTextLayout).getText();
        }
        if (editTextLayout instanceof CustomValueView48) {
            return  ((CustomValueView48) editTextLayout).getText();
        }
        if (editTextLayout instanceof CustomLabelLayout) {
            return  ((CustomLabelLayout) editTextLayout).getText();
        }
        if (editTextLayout instanceof CustomEditCodeLayout) {
            return  ((CustomEditCodeLayout) editTextLayout).getText().toString();
        }
        return "";
    }

    protected View inflateLayout(Context context, int viewId)
    {
        LayoutInflater factory = LayoutInflater.from(context);
        // A null root with attachToRoot false returns a detached view, and its root layout_
        // attributes have no parent to apply to; the caller places it.
        return factory.inflate(viewId, null, false);
    }

    public void setInputView(CustomInputView inputView)
    {
        this.inputView = inputView;
    }

    /**
     * Links the given input view to one editable widget by id, checking CustomEditText first. A
     * null editView, a missing id or an unmatched widget type leaves everything unchanged.
     */
    protected void attachInputView(int id, CustomInputView inputView)
    {
        if (null == editView)
        {
            return;
        }

        View editTextLayout = editView.findViewById(id);
        if (editTextLayout == null) {
            return;
        }
        if (editTextLayout instanceof CustomEditText) {
            ((CustomEditText) editTextLayout).setInputView(inputView);
        } else if (editTextLayout instanceof CustomEditTextLayout) {
            ((CustomEditTextLayout) editTextLayout).setInputView(inputView);
        } else if (editTextLayout instanceof CustomAngleEditTextLayout) {
            ((CustomAngleEditTextLayout) editTextLayout).setInputView(inputView);
        } else if (editTextLayout instanceof CustomEditTextCodeSpinner) {
            ((CustomEditTextCodeSpinner) editTextLayout).setInputView(inputView);
        } else if (editTextLayout instanceof CustomEditCodeLayout) {
            ((CustomEditCodeLayout) editTextLayout).setInputView(inputView);
        } else if (editTextLayout instanceof CustomPasswordEditText) {
            ((CustomPasswordEditText) editTextLayout).setInputView(inputView);
        }
    }

    protected boolean isRequired(AttrItem attrItem)
    {
        // A null item counts as not required, so callers need no null check of their own.
        return null != attrItem && attrItem.getEnterType() == EnterType.ENTER_TYPE_REQUIRED;
    }

    /**
     * 设置CheckButton值
     */
    protected void setChecked(int id, Boolean checked) {
        CustomCheckButton customCheckButton = editView.findViewById(id);
        if (null != customCheckButton)
        {
            customCheckButton.setChecked(checked);
        }
    }

    /**
     * 设置TextView提示是否字体变红
     * @param target   控件
     * @param required 是否应该变红
     */
    protected void setLabelColor(TextView target, boolean required) {
        target.setTextColor(required ? Color.RED : Color.BLACK);
    }

    /**
     * 设置控件值
     */
    protected void setText(int id, String text) {
        if (this.editView == null) {
            return;
        }
        View editTextLayout = this.editView.findViewById(id);
        if (editTextLayout == null) {
            return;
        }
        // Normalised to "" so no widget setter below ever receives null.
        if (text == null) {
            text = "";
        }
        // Each widget type gets its own setter, for example setPassword for CustomPasswordEditText
        // and setLabelText for CustomLabelLayout. The order matters in the same way as in getText:
        // the first matching type decides.
        if (editTextLayout instanceof CustomEditTextLayout) {
            ((CustomEditTextLayout) editTextLayout).setTextSafely(text);
        } else if (editTextLayout instanceof CustomTextViewLayout) {
            ((CustomTextViewLayout) editTextLayout).acceptText(text);
        } else if (editTextLayout instanceof CustomPasswordEditText) {
            ((CustomPasswordEditText) editTextLayout).setPassword(text);
        } else if (editTextLayout instanceof CustomEditCodeLayout) {
            ((CustomEditCodeLayout) editTextLayout).setText(text);
        } else if (editTextLayout instanceof TextView) {
            ((TextView) editTextLayout).setText(text);
        } else if (editTextLayout instanceof CustomValueView) {
            ((CustomValueView) editTextLayout).setText(text);
        } else if (editTextLayout instanceof CustomValueView48) {
            ((CustomValueView48) editTextLayout).setText(text);
        } else if (editTextLayout instanceof CustomLabelLayout) {
            ((CustomLabelLayout) editTextLayout).setLabelText(text);
        }
    }

    protected void setVisibility(int id, int visibility) {
        View target = editView.findViewById(id);
        if (target != null) {
            target.setVisibility(visibility);
        }
    }

    protected void showMessage(Context context, String message) {
        // An empty message shows nothing, which lets callers pass getErrorMessage output straight
        // in; a null message throws here.
        if (message.isEmpty())
            return;

        MessageDialog dialog = new MessageDialog(context, AppHelper.getStringById(R.string.SYS_INCORRECT_PARAM),
                message,
                null,
                AppHelper.getStringById(R.string.button_close));

        // Both handlers are empty, so neither button runs any extra action.
        dialog.setListener(new MessageDialog.OnButtonClickListener() {
            @Override
            public void onPositiveClick(View button, DialogInterface dialog, int which) {

            }

            @Override
            public void onNegativeClick(View button, DialogInterface dialog, int which) {

            }

        });
        dialog.show();
    }

    /**
     * An empty string means the input is valid; showMessage relies on this to show no dialog.
     */
    public abstract String getErrorMessage();

    public abstract View createDisplayView(Context context);

    public abstract View createEditView(Context context, EntityType entityType);

    public abstract String getValue();

    /**
     * The subclasses here always return true.
     */
    public abstract boolean setValue(String sValue);

    /**
     * Writes the edit-view settings into the wrapped item and returns that same item.
     */
    public abstract AttrItem applyToItem();

    /**
     * Hook that does nothing by default; nothing in this class calls it.
     */
    public void onInputViewSet(CustomInputView inputView) {

    }
}
