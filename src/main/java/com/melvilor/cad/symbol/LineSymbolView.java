/*
 * Preview view that draws one horizontal line in a chosen dash style and color. Each setter stores
 * its value and redraws the view, and onDraw builds a fresh paint from the current fields.
 */
package com.melvilor.cad.symbol;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.melvilor.software.settings.SystemConfig;

public class LineSymbolView extends View
{
	private int lineStyleValue = 0;
	
	private int color = 0xFF000000;
	private boolean useColor = false;
	
	public LineSymbolView(Context context, AttributeSet attrs) 
	{
        super(context, attrs);
        
        useColor = true;
    }

	/**
	 * With useColor false, onDraw paints the view's background from SystemConfig before drawing
	 * the line.
	 */
	public void setColor(int color, boolean useColor)
	{
		this.color = color;
		this.useColor = useColor;
		
		invalidate();
	}
	
	public int getLineStyle()
	{
		return lineStyleValue;
	}
	
    @SuppressLint({ "DrawAllocation", "WrongCall" })
	@Override 
    public void onDraw(Canvas canvas)
	{ 
		Paint	paint = new Paint();
		if (useColor)
		{
			// Opaque white is drawn as black.
			if (0xFFFFFFFF == color)
			{
				paint.setColor(Color.BLACK);
			}
			else
			{
				paint.setColor(color);
			}
		}
		else
		{
			paint.setColor(SystemConfig.getInstance().getBackgroundColor());
			canvas.drawRoundRect(new RectF(0, 0, canvas.getWidth(), canvas.getHeight()), 0, 0, paint);

			// A line color equal to the background switches to the contrast color so the line
			// stays visible.
			if (color == SystemConfig.getInstance().getBackgroundColor())
			{
				paint.setColor(SystemConfig.getInstance().getBackgroundContrastColor());
			}
			else
			{
				paint.setColor(color);
			}
		}

		paint.setStrokeWidth(2);
		
		// Dash lengths are multiples of the 2 px stroke: style 1 gives 40 on and 16 off, style 2
		// gives 8 and 8, and style 3 repeats 16, 10, 60, 10. Any other value draws a solid line.
		switch (lineStyleValue)
		{
		case 1:	//虚线
			paint.setPathEffect(new DashPathEffect(new float[]{20 * paint.getStrokeWidth(), 8 * paint.getStrokeWidth()},0));
		break;
		
		case 2:	//点线
			paint.setPathEffect(new DashPathEffect(new float[]{4 * paint.getStrokeWidth(), 4 * paint.getStrokeWidth()},0));
		break;
		
		case 3:	//虚点线
			paint.setPathEffect(new DashPathEffect(new float[]{8 * paint.getStrokeWidth(), 5 * paint.getStrokeWidth(), 30 * paint.getStrokeWidth(), 5 * paint.getStrokeWidth()},0));
		break;
		
		default:
		break;
		}

		// The line runs from 5% to 95% of the width at mid-height.
		canvas.drawLine(canvas.getWidth() * 0.05f, canvas.getHeight() / 2, 
				canvas.getWidth() * 0.95f, canvas.getHeight() / 2, paint);
    }
    
	public void setLineStyle(int nValue)
	{
		lineStyleValue = nValue;
		
		invalidate();
	}
}
