/*
 * Shows a waiting layout whose label can come from an XML attribute or from setLabel. The click
 * listener given to this view goes to the layout's stop button, not to the frame itself.
 */
package com.melvilor.base.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.alpha.surpro.R;
import com.melvilor.draw.attrs.AttrIds;

public class CustomWaittingLayout extends FrameLayout {
	/**
	 * Protected, so subclasses can reach children of the inflated layout, which is this view
	 * itself.
	 */
	protected View contentView = null;

	public CustomWaittingLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CustomWaittingLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		
        TypedArray typedArray = context.obtainStyledAttributes(attrs, AttrIds.attrsThird);
        String labelText = typedArray.getString(2);
        typedArray.recycle();

        contentView = LayoutInflater.from(context).inflate(R.layout.layout_waitting, this);
        
        // A null or empty attribute keeps the label text from the layout.
        if (labelText!=null && !labelText.isEmpty())
        {
        	setLabel(labelText);
        }
	}

	public void setLabel(String text) {
        TextView textLabel = contentView.findViewById(R.id.textView_Label);
        textLabel.setText(text);
	}

	@Override
	public void setOnClickListener(final OnClickListener listener) {
        View view = contentView.findViewById(R.id.button_Stop);
        view.setOnClickListener(listener);
        // Passing null hides the button, and INVISIBLE keeps its space; any listener shows it.
        view.setVisibility((listener!=null) ? View.VISIBLE : View.INVISIBLE);
	}
	
}
