package com.melvilor.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * Shows the downloaded ionosphere TEC map scaled to fit the view, keeping its aspect ratio.
 */
public class DrawTecBitmapView extends View
{
	private Bitmap viewBitmap = null;

	public DrawTecBitmapView(Context context)
	{
		super(context);
	}

	public DrawTecBitmapView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public void setViewBitmap(Bitmap bitmap)
	{
		viewBitmap = bitmap;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		if (null == viewBitmap || viewBitmap.isRecycled() || viewBitmap.getWidth() <= 0 || viewBitmap.getHeight() <= 0)
		{
			return;
		}

		float scale = Math.min((float) getWidth() / viewBitmap.getWidth(), (float) getHeight() / viewBitmap.getHeight());
		int width = (int) (viewBitmap.getWidth() * scale);
		int height = (int) (viewBitmap.getHeight() * scale);
		int left = (getWidth() - width) / 2;
		int top = (getHeight() - height) / 2;
		canvas.drawBitmap(viewBitmap, null, new Rect(left, top, left + width, top + height), null);
	}
}
