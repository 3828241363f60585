package com.melvilor.survey.piling;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Target compass of the piling screen: rings around the pile position, the target drawn forward
 * up from the forward/right offsets, and a north mark turned by the difference between the
 * north/east and the forward/right frames. The outer ring is the larger of 1 m and the distance.
 */
public class DrawPilingCompassView extends View
{
	private boolean hasOffsets = false;
	private double deltaNorth = 0.0;
	private double deltaEast = 0.0;
	private double deltaForward = 0.0;
	private double deltaRight = 0.0;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public DrawPilingCompassView(Context context)
	{
		super(context);
	}

	public DrawPilingCompassView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public void setOffsets(double deltaNorth, double deltaEast, double deltaForward, double deltaRight)
	{
		this.deltaNorth = deltaNorth;
		this.deltaEast = deltaEast;
		this.deltaForward = deltaForward;
		this.deltaRight = deltaRight;
		hasOffsets = true;
		invalidate();
	}

	public void clear()
	{
		hasOffsets = false;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);

		float cx = getWidth() / 2.0f;
		float cy = getHeight() / 2.0f;
		float radius = Math.min(cx, cy) * 0.9f;
		if (radius <= 0)
		{
			return;
		}

		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(2.0f);
		paint.setColor(Color.GRAY);
		canvas.drawCircle(cx, cy, radius, paint);
		canvas.drawCircle(cx, cy, radius / 2.0f, paint);
		canvas.drawLine(cx - radius, cy, cx + radius, cy, paint);
		canvas.drawLine(cx, cy - radius, cx, cy + radius, paint);

		if (!hasOffsets)
		{
			return;
		}

		double distance = Math.sqrt(deltaForward * deltaForward + deltaRight * deltaRight);
		double scale = radius / Math.max(1.0, distance);

		// North in the view: the target's bearing in the forward/right frame minus its azimuth.
		if (distance > 1e-6)
		{
			double northAngle = Math.atan2(deltaRight, deltaForward) - Math.atan2(deltaEast, deltaNorth);
			paint.setColor(Color.RED);
			canvas.drawLine(cx, cy, cx + (float) (radius * Math.sin(northAngle)), cy - (float) (radius * Math.cos(northAngle)), paint);
		}

		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.BLUE);
		canvas.drawCircle(cx + (float) (deltaRight * scale), cy - (float) (deltaForward * scale), 8.0f, paint);
	}
}
