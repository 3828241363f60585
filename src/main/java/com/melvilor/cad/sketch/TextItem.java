/*
 * Draws one or more lines of text as a block centred on center. getBounds measures the widest line
 * with a paint sized textSize*scale and makes the block one text size tall per line. prepare draws
 * each line left-aligned inside those bounds, with rotation applied about the centre.
 * fitToClipBounds moves the centre to the middle of clipBounds.
 */
package com.melvilor.cad.sketch;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import com.melvilor.base.AppHelper;

import java.util.ArrayList;

public class TextItem extends SketchEntity
{
	private ArrayList<String>	lines		= new ArrayList<String>();

	private int					color		= Color.RED;

	private float				textSize	= AppHelper.dpToPx(16);

	public TextItem(String text)
	{
		lines.clear();

		lines.add(text);
	}

	public TextItem(ArrayList<String> lines)
	{
		this.lines.clear();

		// The entries are copied into this item's own list, so later changes to the caller's list
		// do not reach it.
		this.lines.addAll(lines);
	}

	@Override
	public int getColor()
	{
		return color;
	}

	@Override
	public RectF getBounds()
	{
		if (lines.size() <= 0)
		{
			return null;
		}

		Paint paint = new Paint();

		float textW = textSize * scale;
		paint.setTextSize(textW);

		float textViewW = paint.measureText(lines.get(0));

		for (int i = 1; i < lines.size(); ++i)
		{
			textViewW = Math.max(textViewW, paint.measureText(lines.get(i)));
		}

		textViewW /= 2;

		// For example, textSize 16 at scale 1 with three lines gives a block 48 tall, reaching 24
		// above and below the centre.
		return new RectF(center.x - textViewW, center.y - textSize * scale * lines.size() / 2, center.x + textViewW, center.y + textSize * scale * lines.size() / 2);
	}

	@Override
	public void onTransform(float factor, float dx, float dy)
	{
		// Only the text size is rescaled; dx and dy are not applied to the centre.
		textSize = AppHelper.dpToPx(16) / factor;
	}

	@Override
	public void prepare(Canvas canvas, Paint paint)
	{
		super.prepare(canvas, paint);

		RectF boundRect = getBounds();
		if (null == boundRect)
		{
			return;
		}

		// 保存原来的颜色
		int prevColor = paint.getColor();

		// 保存原来的字体大小
		float prevTextSize = paint.getTextSize();

		float textW = textSize * scale;
		paint.setTextSize(textW);
		paint.setColor(color);

		if (Math.abs(rotation) > 1e-6)
		{
			canvas.save();
			canvas.rotate(rotation, center.x, center.y);

			// 逐行绘制文字
			for (int i = 0; i < lines.size(); ++i)
			{
				// The baseline of line i sits 0.8 of a line height into its band, so at size 16
				// the first baseline lies 12.8 below the top.
				canvas.drawText(lines.get(i), center.x - boundRect.width() / 2, center.y - boundRect.height() / 2 + textSize * scale * (i + 0.8f), paint);
			}

			canvas.restore();
		}
		else
		{
			// 逐行绘制文字
			for (int i = 0; i < lines.size(); ++i)
			{
				canvas.drawText(lines.get(i), center.x - boundRect.width() / 2, center.y - boundRect.height() / 2 + textSize * scale * (i + 0.8f), paint);
			}
		}

		paint.setTextSize(prevTextSize);
		paint.setColor(prevColor);
	}

	@Override
	public void setColor(int color)
	{
		// 修改颜色
		this.color = color;
	}

	@Override
	public void fitToClipBounds()
	{
		// A clip with zero width or height leaves the centre where it is.
		if (null != clipBounds && clipBounds.width() > 0 && clipBounds.height() > 0)
		{
			center.x = (clipBounds.left + clipBounds.right) / 2;
			center.y = (clipBounds.top + clipBounds.bottom) / 2;
		}
	}

	@Override
	public Rect getBaseRect()
	{
		return null;
	}
}
