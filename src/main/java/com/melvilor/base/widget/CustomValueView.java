/*
 * Wraps a layout with one label and one value in a FrameLayout. The constructor reads the label
 * text and optional text size and height from XML attributes, inflates the layout into this view
 * and applies them. After that, callers read and write the label and value through methods that
 * find each TextView by id on each call. When a size is given, the value text is drawn 1.1 times
 * the label size.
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

public class CustomValueView extends FrameLayout {
	/**
	 * Same object as this view, because inflate attaches the layout to this view and returns that
	 * root.
	 */
	private View        contentView     = null;
	
	public CustomValueView(@NonNull Context context) {
		this(context, null);
	}

	public CustomValueView(@NonNull Context context, @Nullable AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CustomValueView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		
        // Dimension attributes that are missing come back as -1, which the checks below treat as
        // not set.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, AttrIds.attrsFifth);
        String labelText = typedArray.getString(2);
        float textSize = typedArray.getDimension(0, -1);
        float linearLayoutHeight = typedArray.getDimension(4, -1);
        typedArray.recycle();

        contentView = LayoutInflater.from(context).inflate(R.layout.layout_custom_value_view, this);
        TextView labelTextView = contentView.findViewById(R.id.textView_Label);
        TextView valueTextView = findViewById(R.id.textView_Value);
        
        labelTextView.setText(labelText);
        // For example, a 30px size gives a 30px label and a 33px value.
        if (textSize > 0)
        {
        	labelTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        	valueTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (textSize*1.1));
        }

        // The height is cast to int, which drops the fraction.
        if (linearLayoutHeight != -1)
        {
            View linearLayout = contentView.findViewById(R.id.linearLayout);
            ViewGroup.LayoutParams layoutParams = linearLayout.getLayoutParams();
            layoutParams.height = (int) linearLayoutHeight;
            linearLayout.setLayoutParams(layoutParams);
        }
	}
	
	/**
	 * Returns "" only when the inflated layout has no label child.
	 */
	public String getLabelText() {
        TextView textLabel = contentView.findViewById(R.id.textView_Label);
        if (textLabel!=null)
        {
        	return textLabel.getText().toString();
        }
        return "";
	}

	public String getText() {
        TextView textValue = contentView.findViewById(R.id.textView_Value);
        if (textValue!=null)
        {
        	return textValue.getText().toString();
        }
        return "";
	}

	public void setLabel(String text) {
        TextView textValue = contentView.findViewById(R.id.textView_Label);
        if (textValue!=null)
        {
        	textValue.setText(text);
        }
	}

	/**
	 * Both setText overloads write to the value view; a bare null argument resolves to the String
	 * overload because String is the more specific type.
	 */
	public void setText(CharSequence text) {
        TextView textValue = contentView.findViewById(R.id.textView_Value);
        if (textValue!=null)
        {
        	textValue.setText(text);
        }
	}

	public void setTextColor(int color) {
        TextView textValue = contentView.findViewById(R.id.textView_Value);
        textValue.setTextColor(color);
	}	

	public void setText(String text) {
        TextView textValue = contentView.findViewById(R.id.textView_Value);
        if (textValue!=null)
        {
        	textValue.setText(text);
        }
	}
}
