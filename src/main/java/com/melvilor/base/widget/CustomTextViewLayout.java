/*
 * Abstract base for a titled value field. The constructor reads styled attributes, inflates the
 * layout returned by getLayoutView, and applies text size, unit suffix, title, single-line mode
 * and input type. The view is its own click listener and each click calls openEditor, which
 * subclasses supply along with getText and the result-handling methods. The numeric getters parse
 * getText through NumberParser. A static idMap translates values for lookupMappedValue.
 */
package com.melvilor.base.widget;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.InputType;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.alpha.surpro.R;
import com.melvilor.base.NumberParser;
import com.melvilor.project.ProjectManager;

import java.util.HashMap;
import java.util.Map;

import com.melvilor.draw.attrs.AttrIds;

public abstract class CustomTextViewLayout extends FrameLayout implements View.OnClickListener
{
    /**
     * Shared by all instances and subclasses; lookupMappedValue reads it.
     */
    public static Map<Integer, Integer> idMap = new HashMap<>();

    public CustomTextViewLayout(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    protected int requestCode = -1;
    protected Context context = null;
    protected View contentView = null;

    protected int valueIndex = -1;
    protected int inputType;

    public CustomTextViewLayout(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);

        this.context = context;

        String strTitle = null;
        boolean enable = true;
        boolean isShowUnit = false;
        this.inputType = 1;
        boolean isPasswd = false;
        float fTextSize = -1.0f;

        // Indices refer to positions within AttrIds.attrsSecond. The value type defaults to
        // InputType.TYPE_CLASS_TEXT and the text size to the -1 sentinel.
        TypedArray a = context.obtainStyledAttributes(attrs, AttrIds.attrsSecond);

        strTitle = a.getString(3);
        enable = a.getBoolean(0, true);
        isShowUnit = a.getBoolean(2, false);
        this.inputType = a.getInt(8, InputType.TYPE_CLASS_TEXT);
        valueIndex = a.getInt(7, -1);
        isPasswd = a.getBoolean(6, false);
        fTextSize = a.getDimension(1, -1.0f);

        a.recycle();

        // getLayoutView runs during construction, so a subclass override runs before the
        // subclass's own field initializers. Inflating with this as the root makes contentView
        // this view itself.
        contentView = LayoutInflater.from(context).inflate(getLayoutView(), this);

        TextView textViewTitle = (TextView) contentView.findViewById(R.id.textView_Title);

        if (fTextSize > 0.0f)
        {
            textViewTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, fTextSize);
        }

        // The suffix is taken once, at construction; a later unit change needs setUnit.
        if (isShowUnit)
        {
            setUnit(ProjectManager.getInstance().getLengthUnit().getSuffix());
        }

        textViewTitle.setText(strTitle);

        if (isPasswd)
        {
            textViewTitle.setSingleLine(true);
            TextView textViewValue = (TextView) contentView.findViewById(R.id.textView_Value);
            textViewValue.setSingleLine(true);

            int nInputType = this.inputType;
            // Apply the input type only when it carries the 0x80 variation flag
            if ((nInputType & 0x80) > 0)
            {
                textViewValue.setInputType(nInputType);
                // Once the type is on the value view, the stored inputType falls back to 1, so it
                // no longer carries the 0x80 flag.
                this.inputType = 1;
            }
        }

        if (fTextSize > 0.0f)
        {
            TextView textViewValue = (TextView) contentView.findViewById(R.id.textView_Value);
            textViewValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, fTextSize);
        }

        this.setOnClickListener(this);

        this.setEnabled(enable);
    }

    protected int getLayoutView()
    {
        return R.layout.layout_custom_layoutview;
    }

    /**
     * idMap.get returns null for a missing key, and unboxing that null throws
     * NullPointerException, which is caught. An unmapped value therefore comes back unchanged:
     * with 5 mapped to 9, 5 gives 9 and 7 gives 7.
     */
    public static int lookupMappedValue(int nValue)
    {
        try
        {
            nValue = idMap.get(nValue);
        }
        catch (Exception e)
        {
        }

        return nValue;
    }

    public void setRequestCode(int requestCode)
    {
        this.requestCode = requestCode;
    }

    public abstract int getSelectedId();

    /**
     * getText feeds all three numeric getters below.
     */
    public abstract String getText();

    public boolean setUnitVisible(boolean nVisible)
    {
        TextView textViewUnit = (TextView) contentView.findViewById(R.id.textView_Unit);
        if (textViewUnit != null)
        {
            textViewUnit.setVisibility(nVisible ? View.VISIBLE : View.GONE);
        }
        return true;
    }

    /**
     * The result for empty or non-numeric text is whatever NumberParser returns.
     */
    public double getDoubleValue()
    {
        return NumberParser.parseDouble(getText());
    }

    public int getIntValue()
    {
        return NumberParser.parseInt(getText());
    }

    /**
     * Reads the text as a length in the project's unit and converts it to meters.
     */
    public double getUnitDoubleValue()
    {
        return ProjectManager.getInstance().getLengthUnit().toMeters(NumberParser.parseDouble(getText()));
    }

    @Override
    public void onClick(View v)
    {
        openEditor();
    }

    /**
     * Before contentView exists the call is dropped entirely, super.setEnabled included. The
     * constructor's final setEnabled applies the attribute after inflation. Disabled values turn
     * gray and enabled ones black.
     */
    @Override
    public void setEnabled(boolean enabled)
    {
        if (contentView != null)
        {
            TextView textViewValue = (TextView) contentView.findViewById(R.id.textView_Value);
            textViewValue.setTextColor(enabled ? Color.BLACK : Color.GRAY);
            super.setEnabled(enabled);
        }
    }

    public void setTitle(String strTitle)
    {
        ((TextView) contentView.findViewById(R.id.textView_Title)).setText(strTitle);
    }

    public void setUnit(String strUnit)
    {
        TextView textViewUnit = (TextView) contentView.findViewById(R.id.textView_Unit);
        if (textViewUnit != null)
            textViewUnit.setText(strUnit);
    }

    public abstract boolean acceptText(String inputString);

    public abstract boolean onIntentResult(Intent intent);

    /**
     * Called by onClick on every click of the layout.
     */
    public abstract void openEditor();
}
