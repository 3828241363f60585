/*
 * Draws a schematic aiming display: an instrument figure near the top centre, a crosshair at the
 * view centre, and a flag on a circle around the crosshair in the direction given by the stored
 * angles. setAngles stores the angles, sets hasTarget and invalidates, so onDraw draws nothing
 * until it has been called once. Every instance shares one static Paint, whose colour, style,
 * width and dash effect are set before each drawing step.
 */
package com.melvilor.device.tps.setting;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;

import com.alpha.surpro.R;
import com.melvilor.base.AppHelper;
import com.melvilor.base.NumberParser;

public class DrawTpsRemoteView extends View
{
	/**
	 * Set from the pitchAngle argument of setAngles; horizontalAngle is set from offsetAngle.
	 */
	private double						verticalAngle;
	private double						horizontalAngle;

	private boolean						hasTarget	= false;

	/**
	 * Static, so it is created once and shared by all instances; each draw sets every property it
	 * needs before using it.
	 */
	private static Paint				paint		= null;

	public DrawTpsRemoteView(Context context, AttributeSet attrs)
	{
		super(context, attrs);

	}

	/**
	 * Only pitchAngle and offsetAngle are kept; the other four arguments are not read.
	 */
	public void setAngles(double verticalAngle, double horizontalAngle, double verticalCameraAngle,
			double horizontalCameraAngle, double pitchAngle, double offsetAngle)
	{
		this.verticalAngle = pitchAngle;
		this.horizontalAngle = offsetAngle;
		
		hasTarget = true;

		invalidate();
	}

	@Override
	public void onDraw(Canvas canvas)
	{
		if (!hasTarget)
		{
			return;
		}

		if (paint == null)
		{
			paint = new Paint();
			paint.setAntiAlias(true);
		}

		// Every size below is a multiple of this width. For example, if dpToPx returns 4, the
		// figure centre is 32 px from the top and its square spans 12 px on each side.
		float fLineWidth = AppHelper.dpToPx(2);

		paint.setColor(Color.RED);
		paint.setStyle(Paint.Style.FILL);
		paint.setStrokeWidth(fLineWidth);
		// The instrument marker: a red dot in a black square, with a stand and two legs below it.
		Point ptCenter = new Point(canvas.getWidth() / 2, (int) (fLineWidth * 8));
		canvas.drawCircle(ptCenter.x, ptCenter.y, fLineWidth, paint);
		paint.setColor(Color.BLACK);
		paint.setStyle(Paint.Style.STROKE);
		canvas.drawRect(ptCenter.x - fLineWidth * 3, ptCenter.y - fLineWidth * 3, ptCenter.x + fLineWidth * 3,
				ptCenter.y + fLineWidth * 3, paint);

		paint.setStrokeWidth(fLineWidth * 2);
		canvas.drawLine(ptCenter.x, ptCenter.y + fLineWidth * 3, ptCenter.x, ptCenter.y + fLineWidth * 12, paint);

		canvas.drawLine(ptCenter.x, ptCenter.y + fLineWidth * 3, ptCenter.x - fLineWidth * 5, ptCenter.y + fLineWidth
				* 13, paint);
		canvas.drawLine(ptCenter.x, ptCenter.y + fLineWidth * 3, ptCenter.x + fLineWidth * 5, ptCenter.y + fLineWidth
				* 13, paint);

		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(fLineWidth);

		// Crosshair and camera figure, drawn at the exact centre of the canvas.
		Point ptCamera = new Point(canvas.getWidth() / 2, canvas.getHeight() / 2);

		paint.setColor(Color.RED);

		canvas.drawLine(ptCamera.x - fLineWidth * 2, ptCamera.y, ptCamera.x + fLineWidth * 2, ptCamera.y, paint);
		canvas.drawLine(ptCamera.x, ptCamera.y - fLineWidth * 2, ptCamera.x, ptCamera.y + fLineWidth * 2, paint);

		paint.setStrokeWidth(fLineWidth / 2);
		paint.setColor(Color.GREEN);
		canvas.drawCircle(ptCamera.x, ptCamera.y, fLineWidth * 3, paint);

		canvas.drawLine(ptCamera.x, ptCamera.y + fLineWidth * 2, ptCamera.x - fLineWidth * 5, ptCamera.y + fLineWidth
				* 7, paint);
		canvas.drawLine(ptCamera.x, ptCamera.y + fLineWidth * 2, ptCamera.x + fLineWidth * 5, ptCamera.y + fLineWidth
				* 7, paint);

		canvas.drawLine(ptCamera.x - fLineWidth * 2, ptCamera.y + fLineWidth * 4, ptCamera.x - fLineWidth * 2,
				ptCamera.y + fLineWidth * 10, paint);
		canvas.drawLine(ptCamera.x + fLineWidth * 2, ptCamera.y + fLineWidth * 4, ptCamera.x + fLineWidth * 2,
				ptCamera.y + fLineWidth * 10, paint);

		paint.setStrokeWidth(fLineWidth);
		paint.setColor(Color.BLACK);
		// The black dashed line joins the crosshair to the instrument marker; the dash effect
		// stays set until it is replaced before the sight line.
		paint.setPathEffect(new DashPathEffect(new float[]
		{ 32, 32 }, 0));
		canvas.drawLine(ptCamera.x, ptCamera.y, ptCenter.x, ptCenter.y, paint);

		// The offset angle is used as the x-offset and the negated pitch as the y-offset.
		// calcAzimuth returns degrees, so the next line converts to radians for cos and sin.
		double dAz = NumberParser.calcAzimuth(0.0, 0.0, horizontalAngle, -verticalAngle);
		dAz = dAz * Math.PI / 180.0;
		// Places the flag one third of the canvas height from the crosshair. For example, a height
		// of 900 gives a radius of 300 px; at 0 rad the point is 300 px to the right.
		Point ptSight = new Point(ptCamera.x + (int) (canvas.getHeight() / 3 * Math.cos(dAz)), ptCamera.y
				+ (int) (canvas.getHeight() / 3 * Math.sin(dAz)));

		int nOffset = (int) (fLineWidth / 2);
		Bitmap bmp = BitmapFactory.decodeResource(AppHelper.currentActivity.getResources(), R.drawable.stakeout_flag_red_48);
		// Shifts the bitmap so that its lower-left area, not its top-left corner, sits on the
		// sight point.
		canvas.drawBitmap(bmp, ptSight.x - nOffset*5, ptSight.y - bmp.getHeight() + nOffset*7, paint);

		paint.setColor(Color.RED);
		paint.setPathEffect(new DashPathEffect(new float[]
		{ 16, 16 }, 0));
		canvas.drawLine(ptCamera.x, ptCamera.y, ptSight.x, ptSight.y, paint);
		// Cleared so that the dash effect does not carry over to the next draw, which reuses the
		// shared Paint.
		paint.setPathEffect(null);
	}
}
