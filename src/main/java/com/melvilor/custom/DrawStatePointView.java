package com.melvilor.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.melvilor.coordconvert.tagNEhCoord;

/**
 * The stake point at the centre of the view and the current position around it, north up, at a
 * scale that keeps the current position inside the view.
 */
public class DrawStatePointView extends View
{
	private tagNEhCoord centerCoord = null;
	private tagNEhCoord currentCoord = null;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public DrawStatePointView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public void setCenterCoord(tagNEhCoord coord)
	{
		centerCoord = coord;
	}

	public void setCurrentCoord(tagNEhCoord coord)
	{
		currentCoord = coord;
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);

		float cx = getWidth() / 2.0f;
		float cy = getHeight() / 2.0f;
		float radius = Math.min(cx, cy) * 0.9f;

		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(2);
		paint.setColor(Color.GRAY);
		canvas.drawCircle(cx, cy, radius, paint);
		canvas.drawLine(cx - radius, cy, cx + radius, cy, paint);
		canvas.drawLine(cx, cy - radius, cx, cy + radius, paint);

		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.RED);
		canvas.drawCircle(cx, cy, 6, paint);

		if (centerCoord == null || currentCoord == null)
		{
			return;
		}

		double dN = currentCoord.getNorth() - centerCoord.getNorth();
		double dE = currentCoord.getEast() - centerCoord.getEast();
		double d = Math.sqrt(dN * dN + dE * dE);
		// The ring spans 1 m, or the current distance when it is farther.
		double scale = radius / Math.max(1.0, d);

		paint.setColor(Color.BLUE);
		canvas.drawCircle(cx + (float) (dE * scale), cy - (float) (dN * scale), 8, paint);
	}
}
