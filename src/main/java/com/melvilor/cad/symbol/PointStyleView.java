/*
 * Draws point marker symbols and provides a preview view that shows one of them. The static
 * drawPointSymbol renders a style number at a position with the caller's paint and size, and
 * restores any paint style or stroke width it changes so the paint can be reused. The view's
 * onDraw calls it at the view center with size 0, so the default sizes apply. setPointStyle stores
 * the style and the white flag, then redraws.
 */
package com.melvilor.cad.symbol;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.melvilor.base.AppHelper;
import com.melvilor.software.settings.SystemConfig;

public class PointStyleView extends View
{
	private int pointStyle = 0;
	private boolean		bWhite = false;
	
	public PointStyleView(Context context, AttributeSet attrs) 
	{
        super(context, attrs);
    }
	
	/**
	 * Style 1 is a filled circle and 2 a stroked circle, 3 a plus and 4 an X; 5 is a plus and 6 an
	 * X, each with a stroked circle of radius 0.3 times the size. 0 and any other value draw a 2
	 * px dot. A size below 0.0001 means the default: 12 dp for circles and 20 dp for the other
	 * styles.
	 */
	public static void drawPointSymbol(Canvas canvas, float x, float y, 
			Paint paint, int pointStyle, float symbolSize)
	{
		switch(pointStyle)
		{
		case 1: //绘制实心圆
			if (symbolSize < 0.0001)
			{
				symbolSize = AppHelper.dpToPx(12);				
			}

			// The caller's style is saved and put back so later drawing with the same paint is
			// unchanged.
			Paint.Style oldStyle = paint.getStyle();

			paint.setStyle(Paint.Style.FILL);
			
			canvas.drawCircle(x, y, symbolSize / 2, paint);

			paint.setStyle(oldStyle);
			break;

		case 2: //绘制空心圆
			if (symbolSize < 0.0001)
			{
				symbolSize = AppHelper.dpToPx(12);				
			}

			Paint.Style oldStyleA = paint.getStyle();
			
			paint.setStyle(Paint.Style.STROKE);
			
			canvas.drawCircle(x, y, symbolSize / 2, paint);

			paint.setStyle(oldStyleA);
			break;

		case 3: //绘制+
			if (symbolSize < 0.0001)
			{
				symbolSize = AppHelper.dpToPx(20);				
			}

			canvas.drawLine(x, y - symbolSize / 2, x, y + symbolSize / 2, paint);
			canvas.drawLine(x - symbolSize / 2, y, x + symbolSize / 2, y, paint);

			break;

		case 4: //绘制X
			if (symbolSize < 0.0001)
			{
				symbolSize = AppHelper.dpToPx(20);				
			}

			canvas.drawLine(x - symbolSize / 2, y - symbolSize / 2, x + symbolSize / 2, y + symbolSize / 2, paint);
			canvas.drawLine(x - symbolSize / 2, y + symbolSize / 2, x + symbolSize / 2, y - symbolSize / 2, paint);

			break;

		case 5: //绘制标示点
			if (symbolSize < 0.0001)
			{
				symbolSize = AppHelper.dpToPx(20);				
			}

			canvas.drawLine(x, y - symbolSize / 2, x, y + symbolSize / 2, paint);
			canvas.drawLine(x - symbolSize / 2, y, x + symbolSize / 2, y, paint);
			{
				Paint.Style oldStyleC = paint.getStyle();
				paint.setStyle(Paint.Style.STROKE);
				
				// With the 20 dp default the circle radius is 6 dp, inside the 10 dp arms of the
				// plus.
				canvas.drawCircle(x, y, symbolSize * 0.3f, paint);

				paint.setStyle(oldStyleC);
			}
			break;

		case 6: //绘制标示点
			if (symbolSize < 0.0001)
			{
				symbolSize = AppHelper.dpToPx(20);				
			}

			canvas.drawLine(x - symbolSize / 2, y - symbolSize / 2, x + symbolSize / 2, y + symbolSize / 2, paint);
			canvas.drawLine(x - symbolSize / 2, y + symbolSize / 2, x + symbolSize / 2, y - symbolSize / 2, paint);
			{
				Paint.Style oldStyleC = paint.getStyle();
				paint.setStyle(Paint.Style.STROKE);
				
				canvas.drawCircle(x, y, symbolSize * 0.3f, paint);
	
				paint.setStyle(oldStyleC);
			}
			break;

		default:	//绘制小点
			// Only the stroke width is swapped for the dot and then restored; the paint's style is
			// left as given.
			float fWidth = paint.getStrokeWidth();
			paint.setStrokeWidth(2);
			canvas.drawPoint(x, y, paint);
			paint.setStrokeWidth(fWidth);
			break;
		}
	}
	
	public void setPointStyle(int nValue, boolean bWhite)
	{
		pointStyle = nValue;
		this.bWhite = bWhite;
		
		invalidate();
	}
	
	public int getPointStyle()
	{
		return pointStyle;
	}

    @SuppressLint({ "DrawAllocation", "WrongCall" })
	@Override 
    public void onDraw(Canvas canvas)
	{ 
		Paint paint = new Paint();
		// With bWhite the symbol is drawn in black with no background fill; otherwise the view
		// fills itself with the configured background and draws in its contrast color.
		if (bWhite)
		{
			paint.setColor(Color.BLACK);
		}
		else
		{
			paint.setColor(SystemConfig.getInstance().getBackgroundColor());
			canvas.drawRoundRect(new RectF(0, 0, canvas.getWidth(), canvas.getHeight()), 0, 0, paint);

			paint.setColor(SystemConfig.getInstance().getBackgroundContrastColor());
		}
		
		drawPointSymbol(canvas, canvas.getWidth() / 2, canvas.getHeight() / 2, paint, pointStyle, 0);
    }
}
