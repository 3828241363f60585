/*
 * Six-character code entry driven by an inflated keypad of 0 to F keys plus clear and delete keys.
 * The slots textView_1 to textView_6 fill from left to right through appendText and empty from
 * right to left through deleteLast. Digit keys supply their character through the button tag. The
 * callback gets true when slot 6 is filled and false when slot 6 is cleared or everything is
 * cleared, so it tracks whether the code is complete. getText joins the slots, and setText
 * rebuilds them from a string.
 */
package com.melvilor.base.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.alpha.surpro.R;

public class CustomShareCodeInputView extends FrameLayout implements View.OnClickListener
{
	public interface OnInputChangeListener
	{
        void onInputChanged(boolean complete);
    }
	
	/**
	 * Stays null until setInputCallback; every call site checks for null first.
	 */
	private OnInputChangeListener callback = null; 
	
	public CustomShareCodeInputView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		// Inflating with this as the parent adds the keypad to the frame, so the later
		// findViewById calls on the frame find the slot views.
		View view = LayoutInflater.from(context).inflate(R.layout.layout_share_code_input_view, this);

		view.findViewById(R.id.btn_hex_0).setOnClickListener(this);
		view.findViewById(R.id.btn_hex_1).setOnClickListener(this);
		view.findViewById(R.id.btn_hex_2).setOnClickListener(this);
		view.findViewById(R.id.btn_hex_3).setOnClickListener(this);
		view.findViewById(R.id.btn_hex_4).setOnClickListener(this);
		view.findViewById(R.id.btn_hex_5).setOnClickListener(this);
		view.findViewById(R.id.btn_hex_6).setOnClickListener(this);
		view.findViewById(R.id.btn_hex_7).setOnClickListener(this);
		view.findViewById(R.id.btn_hex_8).setOnClickListener(this);
		view.findViewById(R.id.btn_hex_9).setOnClickListener(this);
		view.findViewById(R.id.btn_hex_a).setOnClickListener(this);
		view.findViewById(R.id.btn_hex_b).setOnClickListener(this);
		view.findViewById(R.id.btn_hex_c).setOnClickListener(this);
		view.findViewById(R.id.btn_hex_d).setOnClickListener(this);
		view.findViewById(R.id.btn_hex_e).setOnClickListener(this);
		view.findViewById(R.id.btn_hex_f).setOnClickListener(this);
		view.findViewById(R.id.btn_hex_clear).setOnClickListener(this);
		// The clear and f1 keys share this listener with the digit keys; onClick separates them by
		// id.
		view.findViewById(R.id.btn_hex_f1).setOnClickListener(this);
	}
	
	public CustomShareCodeInputView(Context context, AttributeSet attrs) 
	{
		this(context, attrs, 0);
	}

	/**
	 * Scans from slot 6 back to slot 1 and empties the first non-empty slot. Example: with "3A9"
	 * entered, slot 3 is cleared. Only clearing slot 6 reports false, because only that step turns
	 * a complete code into an incomplete one; an empty input is left as is.
	 */
	private void deleteLast()
	{
		TextView textView = (TextView) findViewById(R.id.textView_6);
		if (!textView.getText().toString().isEmpty())
		{
			textView.setText("");
			if (null != callback)
				callback.onInputChanged(false);
			return;
		}

		textView = (TextView) findViewById(R.id.textView_5);
		if (!textView.getText().toString().isEmpty())
		{
			textView.setText("");
			return;
		}

		textView = (TextView) findViewById(R.id.textView_4);
		if (!textView.getText().toString().isEmpty())
		{
			textView.setText("");
			return;
		}

		textView = (TextView) findViewById(R.id.textView_3);
		if (!textView.getText().toString().isEmpty())
		{
			textView.setText("");
			return;
		}

		textView = (TextView) findViewById(R.id.textView_2);
		if (!textView.getText().toString().isEmpty())
		{
			textView.setText("");
			return;
		}

		textView = (TextView) findViewById(R.id.textView_1);
		if (!textView.getText().toString().isEmpty())
		{
			textView.setText("");
		}
	}
	
	/**
	 * Reports false even when the slots were already empty.
	 */
	private void clearAll()
	{
		((TextView) findViewById(R.id.textView_1)).setText("");
		((TextView) findViewById(R.id.textView_2)).setText("");
		((TextView) findViewById(R.id.textView_3)).setText("");
		((TextView) findViewById(R.id.textView_4)).setText("");
		((TextView) findViewById(R.id.textView_5)).setText("");
		((TextView) findViewById(R.id.textView_6)).setText("");

		if (null != callback)
			callback.onInputChanged(false);
	}
	
	/**
	 * Puts text in the first empty slot. Once all six are full, further input is dropped with no
	 * callback, and true is reported only when slot 6 is the one filled. A multi-character text
	 * fills a single slot.
	 */
	public void appendText(CharSequence text)
	{
		TextView textview = (TextView) findViewById(R.id.textView_1);
		if (textview.getText().toString().isEmpty())
		{
			textview.setText(text);
			return;
		}

		textview = (TextView) findViewById(R.id.textView_2);
		if (textview.getText().toString().isEmpty())
		{
			textview.setText(text);
			return;
		}

		textview = (TextView) findViewById(R.id.textView_3);
		if (textview.getText().toString().isEmpty())
		{
			textview.setText(text);
			return;
		}

		textview = (TextView) findViewById(R.id.textView_4);
		if (textview.getText().toString().isEmpty())
		{
			textview.setText(text);
			return;
		}

		textview = (TextView) findViewById(R.id.textView_5);
		if (textview.getText().toString().isEmpty())
		{
			textview.setText(text);
			return;
		}

		textview = (TextView) findViewById(R.id.textView_6);
		if (textview.getText().toString().isEmpty())
		{
			textview.setText(text);
			
			if (null != callback)
				callback.onInputChanged(true);
		}
	}

	/**
	 * Empty slots add nothing, so a partial entry gives a shorter string.
	 */
	public String getText()
	{
		String strResult = "";
		strResult += ((TextView) findViewById(R.id.textView_1)).getText();
		strResult += ((TextView) findViewById(R.id.textView_2)).getText();
		strResult += ((TextView) findViewById(R.id.textView_3)).getText();
		strResult += ((TextView) findViewById(R.id.textView_4)).getText();
		strResult += ((TextView) findViewById(R.id.textView_5)).getText();
		strResult += ((TextView) findViewById(R.id.textView_6)).getText();
		return strResult;
	}
	
	@Override
	public void onClick(View view)
	{
		if (view.getId() == R.id.btn_hex_f1)
		{
			deleteLast();
		}
		else if (view.getId() == R.id.btn_hex_clear)
		{
			clearAll();
		}
		else
		{
			// Every other key is treated as a digit key, so its layout tag must be the
			// CharSequence to insert.
			appendText((CharSequence)view.getTag());
		}
	}
	
	public void setInputCallback(OnInputChangeListener cb)
	{
		callback = cb;
	}
	
	/**
	 * Clears first, which reports false, then appends up to six characters one per slot. Example:
	 * "ABCDEFG" fills A to F, reports true on F and drops G.
	 */
	public void setText(String text)
	{
		clearAll();
		if (text.length() > 0)
			appendText("" + text.charAt(0));
		if (text.length() > 1)
			appendText("" + text.charAt(1));
		if (text.length() > 2)
			appendText("" + text.charAt(2));
		if (text.length() > 3)
			appendText("" + text.charAt(3));
		if (text.length() > 4)
			appendText("" + text.charAt(4));
		if (text.length() > 5)
			appendText("" + text.charAt(5));
	}
}
