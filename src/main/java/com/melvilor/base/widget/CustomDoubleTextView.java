/*
 * Provides a compound view with two label/value text pairs inflated from one layout. Constructor
 * attributes set the first label's text, a shared text size and an optional row height. Callers
 * then fill and color the labels and values through simple setters, each of which looks up its
 * text view again by id. Value text is drawn 10% larger than label text.
 */
package com.melvilor.base.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alpha.surpro.R;

import com.melvilor.draw.attrs.AttrIds;

public class CustomDoubleTextView extends FrameLayout
{
    /**
     * Holds what inflate returns; because the layout is inflated into this view, the returned view
     * is this layout itself.
     */
    private View contentView = null;

    public CustomDoubleTextView(@NonNull Context context)
    {
        this(context, null);
        // Runs after the full constructor chain, so only views built from code with this
        // constructor are made non-focusable.
        setFocusable(false);
    }

    public CustomDoubleTextView(@NonNull Context context, @Nullable AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public CustomDoubleTextView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);

        // 获取自定义属性值
        TypedArray typedArray = context.obtainStyledAttributes(attrs, AttrIds.attrsFifth);
        // Attribute indices: 2 is the label text, 0 the text size and 4 the row height. Both
        // dimensions default to -1 when absent.
        String strLabel = typedArray.getString(2);
        float fLabelTextSize = typedArray.getDimension(0, -1);
        float fViewHeight = typedArray.getDimension(4, -1);
        typedArray.recycle();

        contentView = LayoutInflater.from(context).inflate(R.layout.layout_custom_double_textview, this);

        TextView textLabel1 = (TextView) contentView.findViewById(R.id.textView_Label);
        TextView textLabelValue1 = (TextView) findViewById(R.id.textView_Value);

        TextView textLabel2 = (TextView) contentView.findViewById(R.id.textView_Label2);
        TextView textLabelValue2 = (TextView) findViewById(R.id.textView_Value2);

        textLabel1.setText(strLabel);

        // Only applied when a size was given. For example a 20 px label gives 22 px values.
        if (fLabelTextSize > 0.0f)
        {
            textLabel1.setTextSize(TypedValue.COMPLEX_UNIT_PX, fLabelTextSize);
            textLabelValue1.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (fLabelTextSize * 1.1));

            textLabel2.setTextSize(TypedValue.COMPLEX_UNIT_PX, fLabelTextSize);
            textLabelValue2.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (fLabelTextSize * 1.1));
        }

        // The inner linear layout's height is overridden only when the height attribute was
        // present.
        if (fViewHeight != -1.0f)
        {
            View laytoutLinear = contentView.findViewById(R.id.linearLayout);
            ViewGroup.LayoutParams param = laytoutLinear.getLayoutParams();
            param.height = (int)fViewHeight;
            laytoutLinear.setLayoutParams(param);
        }
    }

    public void setColor(int clText)
    {
        // Each setter re-finds its view by id and does nothing if the layout does not contain it.
        TextView textLabel = (TextView) contentView.findViewById(R.id.textView_Value);
        if (null != textLabel)
            textLabel.setTextColor(clText);
    }

    public void setColor2(int clText)
    {
        TextView textLabel = (TextView) contentView.findViewById(R.id.textView_Value2);
        if (null != textLabel)
            textLabel.setTextColor(clText);
    }

    public void setLabel(String strText)
    {
        TextView textLabel = (TextView) contentView.findViewById(R.id.textView_Label);
        if (null != textLabel)
        {
            textLabel.setText(strText);
        }
    }

    public void setLabel2(String strText)
    {
        TextView textLabel = (TextView) contentView.findViewById(R.id.textView_Label2);
        if (null != textLabel)
        {
            textLabel.setText(strText);
        }
    }

    public void setText(String strText)
    {
        TextView textLabel = (TextView) contentView.findViewById(R.id.textView_Value);
        if (null != textLabel)
            textLabel.setText(strText);
    }

    public void setText2(String strText)
    {
        TextView textLabel = (TextView) contentView.findViewById(R.id.textView_Value2);
        if (null != textLabel)
            textLabel.setText(strText);
    }


}
