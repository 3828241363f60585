package com.melvilor.base.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Download-code entry: the six cells and keys of the share-code entry; the callback gets true
 * once the sixth cell is filled.
 */
public class CustomDownloadCodeInputView extends CustomShareCodeInputView
{
	public interface InputCallback extends OnInputChangeListener
	{
	}

	public CustomDownloadCodeInputView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
}
