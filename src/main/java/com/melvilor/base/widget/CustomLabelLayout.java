package com.melvilor.base.widget;

import android.content.Context;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A label, a text and a button at the right (shown once it has an image).
 */
public class CustomLabelLayout extends LinearLayout
{
	private final TextView		labelView;
	private final TextView		textView;
	private final ImageButton	rightButton;
	private final TextView		rightWord;

	public CustomLabelLayout(Context context)
	{
		this(context, null);
	}

	public CustomLabelLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);

		labelView = new TextView(context);
		addView(labelView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		textView = new TextView(context);
		addView(textView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0f));
		// The button's word lies over the button (its margin pulls the button onto it, its higher Z
		// draws it on top and lets a touch through to the button, as it is not clickable).
		int buttonSize = Math.round(48 * getResources().getDisplayMetrics().density);
		rightWord = new TextView(context);
		rightWord.setGravity(Gravity.CENTER);
		rightWord.setMaxLines(2);
		rightWord.setTextColor(0xFFFFFFFF);
		rightWord.setShadowLayer(6, 0, 0, 0xFF000000);
		rightWord.setClickable(false);
		rightWord.setTranslationZ(1);
		rightWord.setVisibility(View.GONE);
		LayoutParams wordParams = new LayoutParams(buttonSize, buttonSize);
		wordParams.rightMargin = -buttonSize;
		addView(rightWord, wordParams);
		rightButton = new ImageButton(context);
		rightButton.setMinimumWidth(buttonSize);
		rightButton.setMinimumHeight(buttonSize);
		rightButton.setVisibility(View.GONE);
		addView(rightButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}

	public void setLabel(String label)
	{
		labelView.setText(label);
	}

	public void setLabelText(String text)
	{
		textView.setText(text);
	}

	public String getText()
	{
		return textView.getText().toString();
	}

	public void setRightBackground(int resId)
	{
		rightButton.setImageResource(resId);
		rightButton.setVisibility(View.VISIBLE);
		rightWord.setText(CustomTextViewListLayout.iconWord(getContext(), resId));
		// The word breaks only between words: at 10sp a word wider than the button shrinks the
		// text until that word fits the button's width.
		rightWord.setTextSize(10);
		TextPaint paint = new TextPaint(rightWord.getPaint());
		for (String word : rightWord.getText().toString().split(" "))
		{
			while (paint.measureText(word) > rightWord.getLayoutParams().width && paint.getTextSize() > 1)
			{
				paint.setTextSize(paint.getTextSize() - 1);
			}
		}
		rightWord.setTextSize(TypedValue.COMPLEX_UNIT_PX, paint.getTextSize());
		rightWord.setVisibility(View.VISIBLE);
	}

	public void setOnRightClickListener(View.OnClickListener listener)
	{
		rightButton.setOnClickListener(listener);
	}
}
