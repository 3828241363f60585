/*
 * Preview view for a single CAD block symbol, or a dot when none is set. setEntityCadBlock clears
 * the cached ColoredLayer transform and redraws. The next onDraw rebuilds the transform once,
 * fitting the block's extent into the view, and reuses it until the block changes. Colors from
 * setColors and setPointColor take effect on the next redraw, which those setters do not trigger.
 */
package com.melvilor.cad.symbol;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.melvilor.base.AppHelper;
import com.melvilor.software.settings.SystemConfig;

import app.cad.entity.CadBlockEntity;
import app.map.ColoredLayer;
import app.map.MapTransform;

public class SymbolView extends View
{
	private CadBlockEntity entityCadBlock = null;
	private MapTransform	cachedDraw = null;
	
	private int	pointColor = 0xFF0000FF;
	private int backgroundColor = SystemConfig.getInstance().getBackgroundColor();
	private int foregroundColor = SystemConfig.getInstance().getBackgroundContrastColor();
	
	public SymbolView(Context context, AttributeSet attrs) 
	{
        super(context, attrs);
    }
	
	public void setColors(int backgroundColor, int foregroundColor)
	{
		this.backgroundColor = backgroundColor;
		this.foregroundColor = foregroundColor;
	}
	
	public CadBlockEntity getEntityCadBlock()
	{
		return entityCadBlock;
	}

    @SuppressLint({ "DrawAllocation", "WrongCall" })
	@Override 
    public void onDraw(Canvas canvas)
	{ 
		Paint	paint = new Paint();
		
		paint.setColor(backgroundColor);
		canvas.drawRoundRect(new RectF(0, 0, canvas.getWidth(), canvas.getHeight()), 0, 0, paint);

		// Without a block, a 6 px filled dot is drawn; it switches to the foreground color when
		// the point color equals the background.
		if (null == entityCadBlock)
		{
			paint.setStyle(Paint.Style.FILL);
			if (backgroundColor == pointColor)
			{
				paint.setColor(foregroundColor);
			}
			else
			{
				paint.setColor(pointColor);
			}
			canvas.drawCircle(canvas.getWidth() / 2, canvas.getHeight() / 2, 6, paint);
			return;
		}

		paint.setStyle(Paint.Style.STROKE);

		// The transform takes the current colors and clip bounds when it is built, so later
		// setColors calls or size changes do not reach it until setEntityCadBlock resets it.
		if (null == cachedDraw)
		{
			cachedDraw = new ColoredLayer();
			cachedDraw.setPointDigits(backgroundColor);
			cachedDraw.setLineDigits(foregroundColor);

			cachedDraw.setViewBounds(canvas.getClipBounds());
			// One-element arrays act as out parameters for the block's extent, which is then
			// fitted into the view with a 0.8 factor.
			double[]	x = new double[1];
			double[]	y = new double[1];
			double[]	width = new double[1];
			double[]	height = new double[1];
			entityCadBlock.clipToRect(x, y, width, height, false);
			cachedDraw.fitRange(x[0], y[0], width[0], height[0], 0.8, false);
		}
		
		paint.setStrokeWidth(AppHelper.dpToPx(1));
		// A block colored like the background is drawn in the foreground color instead.
		if (entityCadBlock.getColor() != backgroundColor)
		{
			paint.setColor(entityCadBlock.getColor());
		}
		else
		{
			paint.setColor(foregroundColor);
		}
		
		entityCadBlock.draw(canvas, cachedDraw, paint);
    }

	public void setEntityCadBlock(CadBlockEntity entityCadBlock)
	{
		this.entityCadBlock = entityCadBlock;
		
		cachedDraw = null;

		invalidate();
	}
	
	public void setPointColor(final int pointColor)
	{
		this.pointColor = pointColor;
	}
}
