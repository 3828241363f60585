package com.melvilor.base.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.melvilor.base.ColorPicker;

/**
 * Inline color choice: the current color first, then the palette swatches in one row. Touching a
 * swatch makes it the current color; touching the current color confirms it.
 */
public class ColorPickerView extends View
{
	public interface ColorChangeListener
	{
		void onColorChanged(int color);

		void onColorConfirmed();
	}

	private int					color		= Color.BLACK;
	private ColorChangeListener	listener	= null;
	private final Paint			paint		= new Paint(Paint.ANTI_ALIAS_FLAG);

	public ColorPickerView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public ColorPickerView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	public void setOnColorChangedListener(ColorChangeListener listener)
	{
		this.listener = listener;
	}

	public int getColor()
	{
		return color;
	}

	public void setColor(int color)
	{
		this.color = color;
		invalidate();
	}

	private float cellWidth()
	{
		return (float) getWidth() / (ColorPicker.PALETTE.length + 1);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = (int) (48 * getResources().getDisplayMetrics().density);
		setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		float cell = cellWidth();
		paint.setStyle(Paint.Style.FILL);
		for (int i = 0; i <= ColorPicker.PALETTE.length; i++)
		{
			paint.setColor(i == 0 ? color : ColorPicker.PALETTE[i - 1]);
			canvas.drawRect(i * cell + 2, 2, (i + 1) * cell - 2, getHeight() - 2, paint);
		}
		// 当前颜色加框
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(2);
		paint.setColor(Color.GRAY);
		canvas.drawRect(1, 1, cell - 1, getHeight() - 1, paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		if (event.getAction() != MotionEvent.ACTION_UP)
		{
			return true;
		}
		int index = (int) (event.getX() / cellWidth());
		if (index <= 0)
		{
			if (listener != null)
			{
				listener.onColorConfirmed();
			}
		}
		else if (index <= ColorPicker.PALETTE.length)
		{
			setColor(ColorPicker.PALETTE[index - 1]);
			if (listener != null)
			{
				listener.onColorChanged(color);
			}
		}
		return true;
	}
}
