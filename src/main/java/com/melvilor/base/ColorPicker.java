package com.melvilor.base;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * Color choice dialog: a palette of swatches (the initial color first) and an optional extra
 * view below. Picking a swatch reports the color with the caller's request code and closes.
 */
public class ColorPicker extends Dialog
{
	public interface OnColorChangeListener
	{
		void onColorChanged(int color, int requestCode);
	}

	public static final int[] PALETTE = {
			Color.BLACK, Color.DKGRAY, Color.GRAY, Color.LTGRAY, Color.WHITE, Color.RED,
			Color.rgb(255, 128, 0), Color.YELLOW, Color.GREEN, Color.rgb(0, 128, 0), Color.CYAN, Color.BLUE,
			Color.rgb(0, 0, 128), Color.MAGENTA, Color.rgb(128, 0, 128), Color.rgb(128, 64, 0) };

	private static final int COLUMNS = 4;

	private final int					initialColor;
	private final OnColorChangeListener	listener;
	private final int					requestCode;
	private View						extraView	= null;

	public ColorPicker(Context context, int initialColor, OnColorChangeListener listener, int requestCode)
	{
		super(context);
		this.initialColor = initialColor;
		this.listener = listener;
		this.requestCode = requestCode;
	}

	public void setExtraView(View view)
	{
		extraView = view;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		LinearLayout root = new LinearLayout(getContext());
		root.setOrientation(LinearLayout.VERTICAL);
		int size = (int) (48 * getContext().getResources().getDisplayMetrics().density);

		int[] colors = new int[PALETTE.length + 1];
		colors[0] = initialColor;
		System.arraycopy(PALETTE, 0, colors, 1, PALETTE.length);
		LinearLayout row = null;
		for (int i = 0; i < colors.length; i++)
		{
			if (i % COLUMNS == 0)
			{
				row = new LinearLayout(getContext());
				root.addView(row);
			}
			final int color = colors[i];
			View swatch = new View(getContext());
			swatch.setBackgroundColor(color);
			swatch.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					if (listener != null)
					{
						listener.onColorChanged(color, requestCode);
					}
					dismiss();
				}
			});
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
			params.setMargins(4, 4, 4, 4);
			row.addView(swatch, params);
		}

		if (extraView != null)
		{
			if (extraView.getParent() instanceof ViewGroup)
			{
				((ViewGroup) extraView.getParent()).removeView(extraView);
			}
			root.addView(extraView);
		}
		setContentView(root);
	}
}
