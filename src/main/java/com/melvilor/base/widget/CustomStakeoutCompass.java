/*
 * Draws a compass dial turned by heading and, when a target is set, a stakeout guide toward it.
 * setHeading and setTarget store values and redraw only while visible. onDraw creates its paint,
 * text sizes, stroke widths and flag bitmap on first use, draws the ticks, labels and rim, then
 * returns early if there is no target. Otherwise it prints the distance and picks one of three
 * graphics by comparing the distance with the prompt range from StakeoutSettings: a sized arrow
 * when far, a pair of circles when approaching, and a centred dot when inside the prompt range.
 */
package com.melvilor.base.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.alpha.surpro.R;
import com.vividsolutions.jts.math.Vector2D;
import com.melvilor.base.AppHelper;
import com.melvilor.base.TextUtil;
import com.melvilor.base.UnitType;
import com.melvilor.project.ProjectManager;
import com.melvilor.software.settings.StakeoutSettings;
import com.melvilor.software.settings.SystemConfig;

public class CustomStakeoutCompass extends View
{
	/**
	 * 1 selects SystemConfig's normal background and contrast colors; any other value selects the
	 * MxCad ones.
	 */
	private int 		colorMode			= 1;

	/**
	 * Degrees; added to heading wherever the target graphics are rotated.
	 */
	private float		targetBearing		= 0.0f;
	/**
	 * Meters, since it is converted with fromMeters for display; values below 0.000001 count as no
	 * target.
	 */
	private double 		targetDistance 	= 0.0;
	private float      	heading     	= 0.0f;         // the heading (in degrees) of the compass

	private Paint      	paint       	= null;         // paint object used to draw canvas
	/**
	 * Decoded once on the first draw and reused on later draws.
	 */
	private Bitmap		flagBitmap      = null;

	/**
	 * Zero until the first onDraw converts 10sp and 16sp to pixels.
	 */
	private float       largeTextSize	= 0.0f;
	private float       smallTextSize	= 0.0f;

	private float       majorStrokeWidth	= 0.0f;
	private float       minorStrokeWidth	= 0.0f;

	public CustomStakeoutCompass(Context context, @Nullable AttributeSet attrs)
	{
		super(context, attrs);
	}

	public CustomStakeoutCompass(Context context, @Nullable AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
	}

	public boolean hasTarget()
	{
		// Example: with a prompt range of 1, a distance of 0.5 gives true, while 0 and 1 both give
		// false.
		return targetDistance > 0.000001 &&  targetDistance < StakeoutSettings.getInstance().getPromptRange();
	}

	public void setHeading(float mheading)
	{
		heading = mheading;
		// Skipped while INVISIBLE or GONE; the stored value is used at the next draw.
		if (getVisibility() == VISIBLE)
			invalidate();
	}

	public void setTarget(float bearing, double distance)
	{
		targetBearing	= bearing;
		targetDistance	= distance;
		if (getVisibility() == VISIBLE)
			invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		final int sdkVersion = Build.VERSION.SDK_INT;

		super.onDraw(canvas);
		
		if (1 == colorMode)
			canvas.drawColor(SystemConfig.getInstance().getBackgroundColor());
		else
			canvas.drawColor(SystemConfig.getInstance().getMxCadBackgroundColor());

		if( paint==null )
		{
			paint = new Paint();
			paint.setAntiAlias(true);
		}

		if (smallTextSize <= 0 || largeTextSize <= 0.0)
		{
			smallTextSize	= AppHelper.spToPx(10);
			largeTextSize	= AppHelper.spToPx(16);

		}

		if (majorStrokeWidth <= 0 || minorStrokeWidth <= 0.0)
		{
			majorStrokeWidth	= AppHelper.dpToPx(2);
			minorStrokeWidth	= AppHelper.dpToPx(1);

		}

		if( flagBitmap==null )
			flagBitmap= BitmapFactory.decodeResource(AppHelper.currentActivity.getResources(), R.drawable.stakeout_flag_red_48);

		// Example: a prompt range of 1 gives closeDistance 2 and farDistance 10, and these pick
		// the graphic drawn below.
		double promptDistance	= StakeoutSettings.getInstance().getPromptRange();
		double closeDistance	= promptDistance * 2;
		double farDistance		= 5 * promptDistance * 2.0;
		double goodDistance		= StakeoutSettings.getInstance().getRecordRange();


		// 56sp is held back on each axis. circleX = canvasWidth - width / 2 centres the dial in
		// the band right of the left margin, and circleY sits in the upper part. radius is 90% of
		// half the smaller side after text room.
		float width = canvas.getWidth() - AppHelper.spToPx(56);
		float height = canvas.getHeight() - AppHelper.spToPx(56);
		float minSize = Math.min(width, height - 2 * paint.getTextSize());
		float radius = minSize / 2 * 0.9f;
		float circleX = canvas.getWidth() - width / 2;
		float circleY = height/2;

		// 36 ticks, one every 10 degrees; the ones at multiples of 30 are longer, thicker, gray
		// and labelled.
		for (int i = 0; i < 360; i+=10)
		{
			paint.setStyle(Paint.Style.STROKE);
			canvas.save();

			// Turning the canvas about the centre lets each tick be drawn as a vertical line at
			// the top of the rim; restore undoes the turn for the next tick.
			canvas.rotate(heading + i, circleX, circleY);

			float tick = 0.96f * radius;
			int tickJudge = i % 30;

			if (0 == tickJudge)
			{
				paint.setColor(Color.GRAY);
				tick = 0.94f * radius;
				paint.setStrokeWidth(majorStrokeWidth);
			}
			else
			{
				paint.setColor(Color.LTGRAY);
				paint.setStrokeWidth(minorStrokeWidth);
			}
			canvas.drawLine(circleX, circleY - radius, circleX, circleY - tick, paint);

			canvas.restore();

			if ( 0 == tickJudge )
			{
				// 绘制文字
				paint.setStrokeWidth(2);
				paint.setColor(Color.GRAY);
				paint.setStyle(Paint.Style.FILL);
				paint.setTextSize(smallTextSize);
				float n = 0.88f * radius;
				// The label position is computed by rotating a vector instead of the canvas, so
				// the text stays upright while it moves round the dial.
				Vector2D p = ( new Vector2D( 0, -n) ).rotate(  (i + heading) * Math.PI/ 180 );

				float x = circleX + (float)p.getX();
				float y = circleY + (float)p.getY();

				String text = "" + i;

				float textWidth = paint.measureText(text);
				text += "°";
				// Positions 0, 90, 180 and 270 show localized direction letters in larger red
				// text, with the width measured again for centring.
				if (i == 0)
				{
					paint.setColor(Color.RED);
					paint.setTextSize(largeTextSize);
					textWidth = paint.measureText(text = AppHelper.getStringById(R.string.string_eswn_n) );
				}
				else if( i==90 )
				{
					paint.setColor(Color.RED);
					paint.setTextSize(largeTextSize);
					textWidth = paint.measureText(text = AppHelper.getStringById(R.string.string_eswn_e) );
				}
				else if( i==180 )
				{
					paint.setColor(Color.RED);
					paint.setTextSize(largeTextSize);
					textWidth = paint.measureText(text = AppHelper.getStringById(R.string.string_eswn_s) );
				}
				else if( i==270 )
				{
					paint.setColor(Color.RED);
					paint.setTextSize(largeTextSize);
					textWidth = paint.measureText(text = AppHelper.getStringById(R.string.string_eswn_w) );
				}

				// Moving the baseline down a third of the text size places the glyphs near the
				// computed point.
				canvas.drawText(text, x - textWidth/2, y + paint.getTextSize() / 3, paint);
			}
		}

		paint.setStrokeWidth(minSize / 80);
		if (1 == colorMode)
			paint.setColor(SystemConfig.getInstance().getBackgroundContrastColor());
		else
			paint.setColor(SystemConfig.getInstance().getMxCadBackgroundContrastColor());
		paint.setStyle(Paint.Style.STROKE);
		canvas.drawCircle(circleX, circleY, radius, paint);

		// A zero or negative distance leaves only the dial on screen.
		if (targetDistance < 0.000001)
		{
			return;
		}

		paint.setStrokeWidth(2);
		paint.setColor(Color.RED);
		paint.setStyle(Paint.Style.FILL);
		paint.setTextSize(largeTextSize * 2);

		UnitType unitType = ProjectManager.getInstance().getLengthUnit();
		// The absolute distance is converted into the project's length unit and shown below the
		// dial at 1.2 radius.
		String strDistance = TextUtil.format2("%s%s", TextUtil.formatDouble(unitType.fromMeters(Math.abs(targetDistance))), unitType.getSuffix());

		canvas.drawText(strDistance, circleX - paint.measureText(strDistance) / 2, circleY + 1.2f * radius, paint);

		if (targetDistance > closeDistance)
		{
			// The arrow length grows from 0 at closeDistance to 0.8 radius at farDistance and
			// stays there beyond it. Example: close 2, far 10, distance 6 give (6 - 2) / 8 = 0.5,
			// so 0.4 radius.
			float triangleLength = (float)(radius * 0.8 * (targetDistance > farDistance ? 1 : (targetDistance - closeDistance)/(farDistance - closeDistance)));
			float triangleWidth = radius * 0.1f;
			Path trianglePath = new Path();
			trianglePath.moveTo(circleX, circleY - radius);
			trianglePath.lineTo(circleX + triangleWidth, circleY + triangleLength);
			trianglePath.lineTo(circleX, circleY + triangleLength * 0.8f);
			trianglePath.lineTo(circleX - triangleWidth, circleY + triangleLength);
			trianglePath.close();

			paint.setStyle(Paint.Style.FILL);
			if (sdkVersion >= Build.VERSION_CODES.M)
			{
				paint.setColor(AppHelper.currentActivity.getColor(R.color.application_button_background));
			}
			else
			{
				paint.setColor(Color.BLUE);
			}

			canvas.save();
			// Rotating by bearing plus heading aims the arrow, drawn pointing up from the rim, at
			// the target's place on the turned dial.
			canvas.rotate(targetBearing + heading, circleX, circleY);
			canvas.drawPath(trianglePath, paint);
			canvas.restore();

			Vector2D p = ( new Vector2D( 0, -radius) ).rotate(  (targetBearing + heading) * Math.PI/ 180 );

			float x = circleX + (float)p.getX();
			float y = circleY + (float)p.getY();
			// flagHalf uses integer division. The bitmap is placed so that a point one eighth of
			// its width in from the left and up from the bottom falls on the rim point toward the
			// target.
			float flagHalf = flagBitmap.getWidth() / 8;
			canvas.drawBitmap(flagBitmap, x - flagHalf, y - flagBitmap.getHeight() + flagHalf, paint);

		}
		else if (targetDistance > promptDistance && targetDistance <= closeDistance)
		{
			float orgRadius = radius / 4f;
			// Example: radius 100 gives orgRadius 25; realRadius runs from 25 at the prompt range
			// to 75 at closeDistance, and is 50 halfway between.
			float realRadius = orgRadius + (radius - orgRadius * 2) * (float)((targetDistance - promptDistance)/(closeDistance - promptDistance));
			canvas.save();
			canvas.rotate(targetBearing + heading, circleX, circleY);

			paint.setStyle(Paint.Style.STROKE);
			paint.setColor(Color.GREEN);
			canvas.drawCircle(circleX, circleY - realRadius, orgRadius, paint);

			paint.setStyle(Paint.Style.FILL);
			if (sdkVersion >= Build.VERSION_CODES.M)
			{
				paint.setColor(AppHelper.currentActivity.getColor(R.color.application_button_background));
			}
			else
			{
				paint.setColor(Color.BLUE);
			}
			canvas.drawCircle(circleX, circleY + realRadius, orgRadius * 0.8f, paint);

			paint.setColor(Color.RED);
			paint.setStyle(Paint.Style.STROKE);
			canvas.drawCircle(circleX, circleY - realRadius, width / 240f, paint);
			canvas.drawLine(circleX, circleY - realRadius, circleX, circleY + realRadius, paint);
			canvas.restore();

			Vector2D p = ( new Vector2D( 0, -realRadius) ).rotate(  (targetBearing + heading) * Math.PI/ 180 );

			float x = circleX + (float)p.getX();
			float y = circleY + (float)p.getY();
			float flagHalf = flagBitmap.getWidth() / 8;
			canvas.drawBitmap(flagBitmap, x - flagHalf, y - flagBitmap.getHeight() + flagHalf, paint);

		}
		else
		{
			// Inside the prompt range: a fixed inner ring plus a dot whose offset from the centre
			// is distance / prompt × (radius − dotRadius). Example: radius 100, prompt 1 and
			// distance 0.5 give dotRadius 32 and an offset of 34. The dot turns green once within
			// the record range.
			canvas.save();
			canvas.rotate(targetBearing + heading, circleX, circleY);

			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(minSize / 80);
			paint.setColor(Color.LTGRAY);
			float innerRadius = radius * 0.4f;
			canvas.drawCircle(circleX, circleY, innerRadius, paint);

			if( targetDistance<=goodDistance )
				paint.setColor(Color.GREEN);
			else
			{
				if (sdkVersion >= Build.VERSION_CODES.M)
				{
					paint.setColor(AppHelper.currentActivity.getColor(R.color.application_button_background));
				}
				else
				{
					paint.setColor(Color.BLUE);
				}
			}

			paint.setStyle(Paint.Style.FILL);
			float dotRadius = innerRadius * 0.8f;
			float dotY = circleY + (float)(targetDistance / promptDistance * (radius - dotRadius));
			canvas.drawCircle(circleX, dotY, dotRadius, paint);

			paint.setColor(Color.RED);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth( 2);
			canvas.drawCircle(circleX, circleY, width / 240f, paint);
			canvas.drawLine(circleX, circleY, circleX, dotY, paint);

			paint.setStyle(Paint.Style.FILL);
			Path trianglePath = new Path();
			// The small arrow sits inside the dot, running from 0.1 to 0.9 of dotRadius below
			// dotY, with its notch at 0.6.
			double arrowTop = dotY;
			double arrowSize = dotRadius;
			trianglePath.moveTo(circleX, (float)(0.1 * arrowSize + arrowTop));
			double arrowHalfWidth = 0.2 * arrowSize;
			float arrowBottom = (float)(arrowTop + 0.9 * arrowSize);
			trianglePath.lineTo((float)(circleX + arrowHalfWidth), arrowBottom);
			trianglePath.lineTo(circleX, (float)(arrowTop + arrowSize * 0.6));
			trianglePath.lineTo((float)(circleX - arrowHalfWidth), arrowBottom);
			trianglePath.close();
			canvas.drawPath(trianglePath, paint);

			canvas.restore();

			float flagHalf = flagBitmap.getWidth() / 8;
			// Here the flag is drawn after restore, so it stays upright at the centre instead of
			// following the bearing.
			canvas.drawBitmap(flagBitmap, circleX - flagHalf, circleY - flagBitmap.getHeight() + flagHalf, paint);
		}
	}

	/**
	 * Does not call invalidate; the new colors appear on the next draw.
	 */
	public void setDrawBackground(int mode)
	{
		colorMode = mode;
	}
}
