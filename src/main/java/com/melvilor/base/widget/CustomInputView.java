package com.melvilor.base.widget;

import android.content.Context;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * On-screen numeric keyboard for the edit field that has the focus. The edit fields attach
 * themselves with setInputTarget when they gain the focus and detach when they lose it.
 */
public class CustomInputView extends LinearLayout implements View.OnClickListener
{
	private static final String	KEY_DELETE	= "←";
	private static final String	KEY_CLEAR	= "C";
	private static final String	KEY_HIDE	= "OK";

	private static final String[][] KEYS = {
			{ "7", "8", "9", KEY_DELETE },
			{ "4", "5", "6", KEY_CLEAR },
			{ "1", "2", "3", "-" },
			{ "0", ".", ":", KEY_HIDE } };

	private EditText	inputTarget	= null;

	public CustomInputView(Context context)
	{
		this(context, null);
	}

	public CustomInputView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setOrientation(VERTICAL);
		for (String[] row : KEYS)
		{
			LinearLayout rowLayout = new LinearLayout(context);
			rowLayout.setOrientation(HORIZONTAL);
			for (String key : row)
			{
				Button button = new Button(context);
				button.setText(key);
				button.setTag(key);
				button.setOnClickListener(this);
				rowLayout.addView(button, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0f));
			}
			addView(rowLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		}
	}

	/**
	 * Keys go to target from now on (null detaches). With selectAll the whole text is selected, so
	 * the first key replaces it.
	 */
	public void setInputTarget(EditText target, boolean selectAll)
	{
		inputTarget = target;
		// A field that attaches (on focus, or a tap on the focused field) shows the keypad, also after OK hid it;
		// not the focus a window hands its first field as it opens, before the window is in front.
		if (target != null && target.hasWindowFocus())
		{
			setVisibility(View.VISIBLE);
		}
		if (target != null && selectAll)
		{
			target.selectAll();
		}
	}

	@Override
	public void onClick(View v)
	{
		String key = (String) v.getTag();
		if (KEY_HIDE.equals(key))
		{
			setVisibility(View.GONE);
			return;
		}
		if (inputTarget == null)
		{
			return;
		}
		Editable text = inputTarget.getText();
		int start = Math.max(0, Math.min(inputTarget.getSelectionStart(), inputTarget.getSelectionEnd()));
		int end = Math.max(0, Math.max(inputTarget.getSelectionStart(), inputTarget.getSelectionEnd()));
		if (KEY_CLEAR.equals(key))
		{
			text.clear();
		}
		else if (KEY_DELETE.equals(key))
		{
			if (end > start)
			{
				text.delete(start, end);
			}
			else if (start > 0)
			{
				text.delete(start - 1, start);
			}
		}
		else
		{
			text.replace(start, end, key);
		}
	}
}
