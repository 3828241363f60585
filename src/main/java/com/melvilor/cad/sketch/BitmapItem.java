/*
 * Wraps a bitmap as a sketch entity whose source rectangle is the bitmap's full pixel size.
 * prepare scales it into the entity bounds and turns the canvas about center when rotation is
 * nonzero. rotate instead bakes the angle into a new bitmap and resets clipBounds.
 */
package com.melvilor.cad.sketch;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

public class BitmapItem extends SketchEntity
{
	private Bitmap	bitmap	= null;

	public BitmapItem(Bitmap bitmap)
	{
		this.bitmap = bitmap;
	}

	@Override
	public Rect getBaseRect()
	{
		if (null == bitmap)
		{
			return null;
		}
		else
		{
			return new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		}
	}

	@Override
	public void prepare(Canvas canvas, Paint paint)
	{
		super.prepare(canvas, paint);

		RectF boundRect = getBounds();
		if (null == boundRect)
		{
			return;
		}

		if (Math.abs(rotation) > 1e-6)
		{
			canvas.save();
			canvas.rotate(rotation, center.x, center.y);

			canvas.drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), boundRect, paint);

			canvas.restore();
		}
		else
		{
			canvas.drawBitmap(bitmap, getBaseRect(), boundRect, paint);
		}
	}

	@Override
	public void onChanged()
	{
		if (null != bitmap && bitmap.isRecycled())
		{
			bitmap.recycle();
		}
	}

	@Override
	public void rotate(float angle)
	{
		if (null != bitmap)
		{
			Matrix m = new Matrix();
			m.setRotate(angle);

			// The rotation is baked into the pixels, so the new width and height can differ from
			// the source, which is why clipBounds is cleared below.
			Bitmap newBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);

			// createBitmap can return the source itself, so the old bitmap is recycled only when a
			// distinct copy was made.
			if (newBitmap != bitmap && !bitmap.isRecycled())
			{
				bitmap.recycle();
			}
			bitmap = newBitmap;

			clipBounds = null;
		}
	}

	@Override
	public void setColor(int color)
	{
	}

	public Bitmap getBitmap()
	{
		return bitmap;
	}

	@Override
	public int getColor()
	{
		// The colour is fixed; setColor has no effect on bitmaps.
		return Color.BLACK;
	}
}
