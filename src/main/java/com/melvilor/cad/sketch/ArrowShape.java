/*
 * Draws a filled arrow polygon centred on center, sized by length and turned by rotation.
 * updateEnd builds the arrow from a drag. The first valid point is kept as the start, and each
 * later point moves the centre to the midpoint and, beyond 5dp, sets the length and angle.
 * onTransform maps centre and length by subtracting an offset and dividing by a factor. prepare
 * draws the arrow and restores the paint's colour and style afterwards.
 */
package com.melvilor.cad.sketch;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

import com.melvilor.base.AppHelper;

public class ArrowShape extends SketchEntity
{
	private float	length = AppHelper.dpToPx(60);

	private int		color = Color.RED;

	// 预览使用的临时变量
	private PointF	startPoint = null;

	public ArrowShape()
	{
	}

	@Override
	public int getColor()
	{
		return color;
	}

	@Override
	public RectF getBounds()
	{
		// The box is length*scale wide and a third of that tall; for example, length 60 at scale 1
		// gives 60 by 20 around the centre.
		return new RectF(center.x - length * scale / 2, center.y - length * scale / 6, center.x + length * scale / 2, center.y + length * scale / 6);
	}

	@Override
	public void onTransform(float factor, float dx, float dy)
	{
		length = length / factor;

		center.x = (center.x - dx) / factor;
		center.y = (center.y - dy) / factor;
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

		Path path = new Path();

		// 箭头尾部矩形
		path.moveTo(boundRect.left, boundRect.top + boundRect.height() / 3);
		// The shaft fills the middle third of the box height and the first 70% of its width, so in
		// a 60 by 20 box the head starts 42 in from the left.
		path.lineTo(boundRect.left + boundRect.width() * 0.7f, boundRect.top + boundRect.height() / 3);
		path.lineTo(boundRect.left + boundRect.width() * 0.7f, boundRect.top);

		// 箭头
		path.lineTo(boundRect.right, boundRect.top + boundRect.height() / 2);

		path.lineTo(boundRect.left + boundRect.width() * 0.7f, boundRect.bottom);
		path.lineTo(boundRect.left + boundRect.width() * 0.7f, boundRect.bottom - boundRect.height() / 3);
		path.lineTo(boundRect.left, boundRect.bottom - boundRect.height() / 3);

		path.close();

		// 保存原来的颜色
		int prevColor = paint.getColor();
		paint.setColor(color);

		// 保存原来的属性
		Paint.Style prevStyle = paint.getStyle();
		paint.setStyle(Paint.Style.FILL);

		if (Math.abs(rotation) > 1e-6)
		{
			canvas.save();
			// The canvas is rotated about the centre instead of the path, and save/restore keeps
			// the turn from reaching later items.
			canvas.rotate(rotation, center.x, center.y);

			canvas.drawPath(path, paint);

			canvas.restore();
		}
		else
		{
			canvas.drawPath(path, paint);
		}

		// 恢复 画笔属性
		paint.setStyle(prevStyle);

		// 恢复 画笔属性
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
	}

	public void updateEnd(float ptX, float ptY)
	{
		// -1 in either coordinate means no point and is ignored.
		if (-1 == ptX || -1 == ptY)
		{
			return;
		}

		if (null == startPoint)
		{
			startPoint = new PointF(ptX, ptY);
			return;
		}

		// 两点间距离
		float deltaDistance = (float) Math.sqrt((startPoint.x - ptX) * (startPoint.x - ptX) + (startPoint.y - ptY) * (startPoint.y - ptY));

		// 长度超过5dp时才更新长度和角度
		if (deltaDistance > AppHelper.dpToPx(5))
		{
			length = deltaDistance;

			// This is the angle in degrees from start to current point. For example, start (0,0)
			// and end (0,100) give 90, which turns the arrow to point down the screen.
			rotation = (float) (Math.atan2(ptY - startPoint.y, ptX - startPoint.x) * 180 / Math.PI);
		}

		// The centre follows the midpoint even when a short drag left length and angle unchanged.
		center.x = (startPoint.x + ptX) / 2;
		center.y = (startPoint.y + ptY) / 2;
	}

	@Override
	public Rect getBaseRect()
	{
		return null;
	}
}
