/*
 * Inflates a layout holding two label and value text pairs into this FrameLayout and applies sizes
 * read from XML attributes once in the constructor. After that, setters and getters look up each
 * child TextView by id on every call. The constructor sets both value texts slightly larger than
 * the labels and can override the height of the child with id linearLayout. Only the first label
 * gets its text from XML; the second label and both values are filled through the setters.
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

public class CustomValueDoubleView extends FrameLayout {	
	/**
	 * Holds what inflate returns. Because inflate is given this view as the root to attach to,
	 * that is this view itself, so lookups through it and through this reach the same children.
	 */
	private View contentView = null;
	
	public CustomValueDoubleView(@NonNull Context context) {
		this(context, null);
	}
	
	public CustomValueDoubleView(@NonNull Context context, @Nullable AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public CustomValueDoubleView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);

		// Index 2 is read as a string, and indices 0 and 4 as dimensions that fall back to -1 when
		// the attribute is absent. The array is recycled at once because only these three values
		// are used.
		TypedArray typedArray = context.obtainStyledAttributes(attrs, AttrIds.attrsFifth);
		String labelText = typedArray.getString(2);
		float textSize = typedArray.getDimension(0, -1);
		float linearLayoutHeight = typedArray.getDimension(4, -1);
		typedArray.recycle();

		contentView = LayoutInflater.from(context).inflate(R.layout.layout_custom_value_double_view, this);
	    TextView labelTextView = contentView.findViewById(R.id.textView_Label);
	    TextView valueTextView = findViewById(R.id.textView_Value);
	    TextView label2TextView = contentView.findViewById(R.id.textView_Label2);
	    TextView value2TextView = findViewById(R.id.textView_Value2);
	    
        labelTextView.setText(labelText);
        // A size of zero or below, including the -1 default, keeps the sizes from the layout.
        // Otherwise values get 1.1 times the label size in pixels, so 20px labels go with 22px
        // values.
        if (textSize > 0)
        {
        	labelTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        	valueTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (textSize*1.1));
        	
        	label2TextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        	value2TextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (textSize*1.1));
        }

        // The height is cast to whole pixels, so 48.7 becomes 48; the -1 default keeps the
        // layout's height.
        if (linearLayoutHeight != -1)
        {
            View linearLayout = contentView.findViewById(R.id.linearLayout);
            ViewGroup.LayoutParams layoutParams = linearLayout.getLayoutParams();
            layoutParams.height = (int) linearLayoutHeight;
            linearLayout.setLayoutParams(layoutParams);
        }
	}

	/**
	 * Returns an empty string only when the layout has no such child.
	 */
	public String getText() {
        TextView textValue = contentView.findViewById(R.id.textView_Value);
        if (textValue!=null)
        {
        	return textValue.getText().toString();
        }
        return "";
	}

	public String getText2() {
        TextView textValue = contentView.findViewById(R.id.textView_Value2);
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

	public void setLabel2(String text) {
        TextView textValue = contentView.findViewById(R.id.textView_Label2);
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

	public void setText2(String text) {
        TextView textValue = contentView.findViewById(R.id.textView_Value2);
        if (textValue!=null)
        {
        	textValue.setText(text);
        }
	}

	public void setText2Color(int color) {
        TextView textValue = contentView.findViewById(R.id.textView_Value2);
        textValue.setTextColor(color);
	}

	public void setTextColor(int color) {
        TextView textValue = contentView.findViewById(R.id.textView_Value);
        textValue.setTextColor(color);
	}

}
