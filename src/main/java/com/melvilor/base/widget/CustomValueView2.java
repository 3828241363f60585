/*
 * Shows one label and one value from its own layout resource, with the same attribute handling as
 * the other value views, except that label and value share one text size. The constructor reads
 * the attributes, inflates into this view and sizes the children. Getters and setters then look up
 * the child TextViews by id on each call. Only the two- and three-argument constructors exist, so
 * code that creates this view must pass an attribute set, which may be null.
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

public class CustomValueView2 extends FrameLayout {	
	/**
	 * Refers to this view itself, since inflate returns the root it attached to.
	 */
	private View contentView = null;
	
	public CustomValueView2(@NonNull Context context, @Nullable AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public CustomValueView2(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);

        // Indices 0 and 4 default to -1 when absent; index 2 becomes the label text and may be
        // null.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, AttrIds.attrsFifth);
        String labelText = typedArray.getString(2);
        float textSize = typedArray.getDimension(0, -1);
        float linearLayoutHeight = typedArray.getDimension(4, -1);
        typedArray.recycle();

        contentView = LayoutInflater.from(context).inflate(R.layout.layout_custom_value_view2, this);
	    TextView labelTextView = contentView.findViewById(R.id.textView_Label);
	    TextView valueTextView = findViewById(R.id.textView_Value);
	    
        labelTextView.setText(labelText);
        // Unlike CustomValueView, the value uses the same pixel size as the label, for example
        // 24px for both.
        if (textSize > 0)
        {
        	labelTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        	valueTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        }

        // Any height other than -1 is applied after it is cast to int.
        if (linearLayoutHeight != -1)
        {
            View linearLayout = contentView.findViewById(R.id.linearLayout);
            ViewGroup.LayoutParams layoutParams = linearLayout.getLayoutParams();
            layoutParams.height = (int) linearLayoutHeight;
            linearLayout.setLayoutParams(layoutParams);
        }
	}
	
	public String getLabelText() {
		TextView textLabel = contentView.findViewById(R.id.textView_Label);

        if (textLabel!=null)
        {
        	return textLabel.getText().toString();
        }
        return "";
	}

	/**
	 * An empty string is returned only when no value child is found.
	 */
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

	public void setText(String text) {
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
}
