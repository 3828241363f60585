package com.melvilor.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Dial of the azimuth survey: the reference azimuth as a dashed radius and the direction from the
 * centre point to the current position as a solid one, north up.
 */
public class DrawAzimuthView extends View
{
	/** Distance from the centre point to the current position, in meters (0 while unknown). */
	public static double distance = 0;

	private double referenceAzimuth = 0;
	private double azimuth = 0;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public DrawAzimuthView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	/** Both in degrees clockwise from north. */
	public void setAzimuth(double referenceAzimuth, double azimuth)
	{
		this.referenceAzimuth = referenceAzimuth;
		this.azimuth = azimuth;
		invalidate();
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

		paint.setColor(Color.BLUE);
		drawRadius(canvas, cx, cy, radius, referenceAzimuth);

		if (distance > 0.3)
		{
			paint.setColor(Color.RED);
			paint.setStrokeWidth(4);
			drawRadius(canvas, cx, cy, radius, azimuth);
		}
	}

	private void drawRadius(Canvas canvas, float cx, float cy, float radius, double angle)
	{
		double rad = Math.toRadians(angle);
		canvas.drawLine(cx, cy, cx + (float) (Math.sin(rad) * radius), cy - (float) (Math.cos(rad) * radius), paint);
	}
}
