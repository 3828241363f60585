package com.melvilor.base.widget;

import android.content.Context;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.alpha.surpro.R;

/**
 * On-screen keyboard for the edit field that has the focus: digits, and letters behind its ABC key
 * (123 goes back). The edit fields attach themselves with setInputTarget when they gain the focus
 * and detach when they lose it; a detached keypad hides.
 */
public class CustomInputView extends LinearLayout implements View.OnClickListener
{
	private static final String	KEY_DELETE	= "←";
	private static final String	KEY_CLEAR	= "C";
	private static final String	KEY_HIDE	= "OK";
	private static final String	KEY_LETTERS	= "ABC";
	private static final String	KEY_DIGITS	= "123";
	private static final String	KEY_SHIFT	= "⇧";
	private static final String	KEY_SPACE	= "␣";

	private static final String[][] KEYS = {
			{ "7", "8", "9", KEY_DELETE },
			{ "4", "5", "6", KEY_CLEAR },
			{ "1", "2", "3", "-" },
			{ "0", ".", ":", KEY_LETTERS, KEY_HIDE } };

	private static final String[][] LETTER_KEYS = {
			{ "Q", "W", "E", "R", "T", "Y", "U", "I", "O", "P" },
			{ "A", "S", "D", "F", "G", "H", "J", "K", "L", KEY_DELETE },
			{ KEY_SHIFT, "Z", "X", "C", "V", "B", "N", "M", ",", "_" },
			{ KEY_DIGITS, "@", "+", "*", "$", "#", "/", "=", KEY_SPACE, KEY_HIDE } };

	private EditText	inputTarget	= null;

	private boolean		letters		= false;

	private boolean		lowerCase	= false;

	public CustomInputView(Context context)
	{
		this(context, null);
	}

	public CustomInputView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setOrientation(VERTICAL);
		// opaque, so nothing behind the keypad shows between its keys
		setBackgroundResource(R.color.application_main_control_color);
		showKeys(KEYS);
	}

	/** Lays out the rows of keys (a letter key types its letter in the case shown). */
	private void showKeys(String[][] keys)
	{
		removeAllViews();
		for (String[] row : keys)
		{
			LinearLayout rowLayout = new LinearLayout(getContext());
			rowLayout.setOrientation(HORIZONTAL);
			for (String key : row)
			{
				if (lowerCase && keys == LETTER_KEYS && key.length() == 1 && Character.isUpperCase(key.charAt(0)))
				{
					key = key.toLowerCase();
				}
				Button button = new Button(getContext());
				button.setText(key);
				button.setTag(key);
				button.setAllCaps(false);
				button.setPadding(0, 0, 0, 0);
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
		else if (target == null)
		{
			// a field that the keypad does not serve may take the focus: the keypad does not lie over it
			setVisibility(View.GONE);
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
		if (KEY_LETTERS.equals(key) || KEY_DIGITS.equals(key) || KEY_SHIFT.equals(key))
		{
			if (KEY_SHIFT.equals(key))
			{
				lowerCase = !lowerCase;
			}
			letters = !KEY_DIGITS.equals(key);
			showKeys(letters ? LETTER_KEYS : KEYS);
			return;
		}
		if (inputTarget == null)
		{
			return;
		}
		Editable text = inputTarget.getText();
		int start = Math.max(0, Math.min(inputTarget.getSelectionStart(), inputTarget.getSelectionEnd()));
		int end = Math.max(0, Math.max(inputTarget.getSelectionStart(), inputTarget.getSelectionEnd()));
		if (!letters && KEY_CLEAR.equals(key))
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
			text.replace(start, end, KEY_SPACE.equals(key) ? " " : key);
		}
	}
}
