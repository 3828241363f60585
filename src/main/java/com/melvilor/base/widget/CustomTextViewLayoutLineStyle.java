/*
 * Shows a line style as a LineSymbolView preview and chooses among styles 0 to 3 through
 * CustomLineStyleActivity. The style number is the widget's whole value. getText gives it as a
 * decimal string, acceptText parses it back, and onIntentResult takes the chosen list index as the
 * style. setLineColor changes only the preview, and setEnabled does nothing.
 */
package com.melvilor.base.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.widget.TextView;

import com.alpha.surpro.R;
import com.melvilor.base.CustomLineStyleActivity;
import com.melvilor.base.NumberParser;
import com.melvilor.cad.symbol.LineSymbolView;
import com.melvilor.software.settings.SystemConfig;

import java.util.ArrayList;

public class CustomTextViewLayoutLineStyle extends CustomTextViewLayout 
{
	public CustomTextViewLayoutLineStyle(Context context, AttributeSet attrs) 
	{
		this(context, attrs, 0);
	}

	public CustomTextViewLayoutLineStyle(Context context, AttributeSet attrs, int defStyle) 
	{
		super(context, attrs, defStyle);
	}

	@Override
	protected int getLayoutView() 
	{
		return R.layout.layout_linestyle_layoutview;
	}

	@Override
	public int getSelectedId() 
	{
		return -1;
	}

	@Override
	public boolean onIntentResult(Intent data)
	{
		if (data == null)
		{
			return false;
		}

		// A missing extra falls back to style 0.
		int position = data.getIntExtra("selectedIndex", 0);
		
		// The value view in this layout is a LineSymbolView, despite its id.
		LineSymbolView pointSymbol = (LineSymbolView)contentView.findViewById(R.id.textView_Value);
		pointSymbol.setLineStyle(position);
		
		return true;
	}
	
	
	@Override
	public boolean acceptText(final String textString)
	{
		LineSymbolView pointSymbol = (LineSymbolView)contentView.findViewById(R.id.textView_Value);

		pointSymbol.setLineStyle(NumberParser.parseInt(textString));
		return true;
	}

	@Override
	public void openEditor() 
	{
		TextView textTitle = (TextView) contentView.findViewById(R.id.textView_Title);

		LineSymbolView pointSymbol = (LineSymbolView)contentView.findViewById(R.id.textView_Value);

		// Each entry equals its own index, so the "selectedIndex" the picker returns can be used
		// directly as the style. Adding an entry that breaks this, such as 5 at index 4, would
		// also need onIntentResult to map the index to a value.
		ArrayList<Integer> valueList = new ArrayList<Integer>();
		valueList.add(0);
		valueList.add(1);
		valueList.add(2);
		valueList.add(3);

		Intent intent = new Intent();
		intent.putExtra("title", textTitle.getText());
		intent.putExtra("valueList", valueList);
		// The current style is sent as the index, which works for the same reason.
		intent.putExtra("selectedIndex", pointSymbol.getLineStyle());
		
		intent.setClass(context, CustomLineStyleActivity.class);
		
		int temRequestCode = requestCode;
		if (temRequestCode == -1)
		{
			temRequestCode = contentView.getId() & 0xffff;
		}
		idMap.put(temRequestCode, contentView.getId());
		((Activity) context).startActivityForResult(intent, temRequestCode);
	}
	
	public int getLineStyle()
	{
		LineSymbolView pointSymbol = (LineSymbolView)contentView.findViewById(R.id.textView_Value);
		return pointSymbol.getLineStyle();
	}

	public void setLineStyle(int nStyle)
	{
		LineSymbolView pointSymbol = (LineSymbolView)contentView.findViewById(R.id.textView_Value);
		pointSymbol.setLineStyle(nStyle);
	}
	
	/**
	 * The body is empty and super.setEnabled is not called, so enabling or disabling this widget
	 * has no effect.
	 */
	@Override
	public void setEnabled(boolean enable)
	{
	}
	
	@Override
	public String getText() 
	{
		LineSymbolView pointSymbol = (LineSymbolView)contentView.findViewById(R.id.textView_Value);
		// The decimal string round-trips through acceptText: style 2 gives "2", which is parsed
		// back to 2.
		return String.valueOf(pointSymbol.getLineStyle());
	}
	
	public void setLineColor(int color)
	{
		LineSymbolView pointSymbol = (LineSymbolView)contentView.findViewById(R.id.textView_Value);
		
		// The preview background is set to the SystemConfig background color before the line color
		// is applied.
		pointSymbol.setBackgroundColor(SystemConfig.getInstance().getBackgroundColor());
		pointSymbol.setColor(color, false);		
	}
}
