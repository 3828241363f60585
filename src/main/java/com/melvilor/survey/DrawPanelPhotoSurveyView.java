/*
 * Draws a red crosshair marking a point on a photo, plus optional black text lines beneath it; the
 * photo itself is not painted here. The caller supplies the image size and point in image pixels
 * through the setters. `onDraw` maps the point into view coordinates, assuming the image is scaled
 * to fit, centred horizontally and aligned to the top. Only `setPointPosition` calls `invalidate`,
 * so the other setters take effect on the next redraw.
 */
package com.melvilor.survey;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.melvilor.base.AppHelper;
import com.melvilor.base.AppId;
import com.melvilor.base.StringSplitter;

public class DrawPanelPhotoSurveyView extends View
{
	/**
	 * Stays at -1 until `setImageSize` is called, and `onDraw` draws nothing while either
	 * dimension is not positive.
	 */
	private int imageWidth = -1;
	private int imageHeight = -1;
	
	private int pointX = -1;
	private int pointY = -1;
	private String pointText = "";
	private Paint paint = null;
	
	public void setPointPosition(int x, int y)
	{
		pointX = x;
		pointY = y;
		this.invalidate();
	}
	
	public void setImageSize(int width, int height)
	{
		imageWidth = width;
		imageHeight = height;
	}
	
	public DrawPanelPhotoSurveyView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	@SuppressLint({ "DrawAllocation", "WrongCall" })
	@Override
	public void onDraw(Canvas canvas)
	{
		// The text size scales from a 240-pixel reference side. For example, a canvas whose
		// smaller side is 720 gives a scale of 3 and 42-pixel text.
		float scale = (float)(Math.min(canvas.getWidth(), canvas.getHeight()) / 240.0);
		
		if(paint == null)
		{
			paint = new Paint();
			paint.setAntiAlias(true);
		}
		
		paint.setTextSize(scale * 14);		
		paint.setColor(Color.RED);
		paint.setStyle(Paint.Style.FILL);
		paint.setTextAlign( Paint.Align.CENTER);
		
		if( imageWidth > 0 && imageHeight > 0 )
		{
			// This is the fit-to-view scale. For a 4000x3000 image on a 1080x1920 canvas,
			// min(0.27, 0.64) = 0.27, giving a 1080x810 picture.
			int pictureWidth = (int)(imageWidth * Math.min(canvas.getWidth() * 1.0 / imageWidth, canvas.getHeight() * 1.0 / imageHeight));
			int pictureHeight = (int)(imageHeight * Math.min(canvas.getWidth() * 1.0 / imageWidth, canvas.getHeight() * 1.0 / imageHeight));
			
			// `x` adds half of the leftover width as a horizontal margin, using integer division,
			// while `y` has no vertical offset. In the example above, `pointX` 2000 maps to x =
			// 540.
			float x = pictureWidth * (float)(pointX * 1.0 / imageWidth) + (canvas.getWidth() - pictureWidth) / 2;
			float y = pictureHeight * (float)(pointY * 1.0 / imageHeight);
			
			paint.setStyle(Paint.Style.STROKE);
			if (AppHelper.getConfig() == AppId.APP_ID_SURVEY_CLOUD_MAP) {
				// The mark measures 6 image pixels scaled into the view, which is 6/3000*810 =
				// 1.62 in the example. Each of the four arms runs from 1 to 16 sizes away from the
				// point, leaving a gap at the centre, and the circle radius is 2 sizes.
				float size = (float)(6.0 / Math.min(imageWidth, imageHeight) * Math.min(pictureWidth, pictureHeight));

				paint.setStrokeWidth(size * 0.5f);
				canvas.drawLine(x, y - size, x, y - size * 16, paint);
				canvas.drawLine(x, y + size * 16, x, y + size, paint);
				canvas.drawLine(x - size, y, x - size * 16, y, paint);
				canvas.drawLine(x + size * 16, y, x + size, y, paint);
				canvas.drawCircle(x, y, size * 2, paint);
			} else{
				// The default mark is smaller, at 4 image pixels, with arms reaching 8 sizes and a
				// stroke of a quarter size.
				float size = (float)(4.0 / Math.min(imageWidth, imageHeight) * Math.min(pictureWidth, pictureHeight));

				paint.setStrokeWidth(size * 0.25f);
				canvas.drawLine(x, y - size, x, y - size * 8, paint);
				canvas.drawLine(x, y + size * 8, x, y + size, paint);
				canvas.drawLine(x - size, y, x - size * 8, y, paint);
				canvas.drawLine(x + size * 8, y, x + size, y, paint);
				canvas.drawCircle(x, y, size * 2, paint);
			}
			
			if(!pointText.isEmpty())
			{
				paint.setColor(Color.BLACK);
				paint.setStyle(Paint.Style.FILL);
				paint.setTextAlign( Paint.Align.CENTER);
				
				// Splits the comma-separated text and draws each piece on its own centred line.
				// Baselines start one text height below the bottom edge of the picture.
				StringSplitter ss = new StringSplitter();
				int pointCount = ss.split(pointText, ",");
				for(int i = 0; i < pointCount; ++i )
				{
					String pointinfoString = ss.getString(i);
					
					canvas.drawText(pointinfoString, canvas.getWidth()/2, pictureHeight + paint.getTextSize() * (i+1), paint);
				}				
			}
		}
	}
	
	/**
	 * The text must not be null, because `onDraw` calls `isEmpty` on it once an image size is set.
	 */
	public void setPointText(String strPointText)
	{
		this.pointText = strPointText;
	}
}
