/*
 * Keeps a freehand stroke as a list of points. addPoint appends points as given. onTransform maps
 * them into board space and rewrites them as offsets from center. getBounds, prepare and zoomAt
 * add center back wherever absolute positions are needed, and prepare strokes an open path with
 * the item's colour and width, then restores the paint.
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

import java.util.ArrayList;

public class PolylineItem extends SketchEntity
{
	private ArrayList<PointF>	points			= new ArrayList<PointF>();

	private float				strokeWidth		= AppHelper.dpToPx(4);

	private int					color			= Color.RED;

	public PolylineItem()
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
		// With no points there are no bounds and null is returned; otherwise the result is the min
		// and max of the offsets, shifted by the centre.
		int pointSize = points.size();

		if (pointSize < 1)
		{
			return null;
		}

		float minX = points.get(0).x;
		float minY = points.get(0).y;
		float maxX = points.get(0).x;
		float maxY = points.get(0).y;

		for (int i = 1; i < points.size(); ++i)
		{
			PointF pt = points.get(i);

			minX = Math.min(pt.x, minX);
			minY = Math.min(pt.y, minY);
			maxX = Math.max(pt.x, maxX);
			maxY = Math.max(pt.y, maxY);
		}

		return new RectF(minX + center.x, minY + center.y, maxX + center.x, maxY + center.y);
	}

	@Override
	public void onTransform(float factor, float dx, float dy)
	{
		// The width is reset from 4dp and divided by the same factor as the coordinates, so
		// repeated calls do not compound it.
		strokeWidth = AppHelper.dpToPx(4) / factor;

		for (int i = 0; i < points.size(); ++i)
		{
			PointF pt = points.get(i);

			// For example, points (10,10) and (30,50) with factor 2 and zero offset become (5,5)
			// and (15,25). The centre becomes (10,15), and the stored offsets are (-5,-10) and
			// (5,10).
			pt.x = (pt.x - dx) / factor;
			pt.y = (pt.y - dy) / factor;

			points.set(i, pt);
		}

		// The center is recomputed only for two or more points. With one point the
		// existing center is kept, and the offset loop below still runs.
		if (points.size() >= 2)
		{
			float minX = points.get(0).x;
			float minY = points.get(0).y;
			float maxX = points.get(0).x;
			float maxY = points.get(0).y;

			for (int i = 1; i < points.size(); ++i)
			{
				PointF pt = points.get(i);

				minX = Math.min(pt.x, minX);
				minY = Math.min(pt.y, minY);
				maxX = Math.max(pt.x, maxX);
				maxY = Math.max(pt.y, maxY);
			}

			center.x = (minX + maxX) / 2;
			center.y = (minY + maxY) / 2;
		}

		// 顶点坐标换算到基于中心点坐标系
		for (int i = 0; i < points.size(); ++i)
		{
			PointF pt = points.get(i);

			pt.x = pt.x - center.x;
			pt.y = pt.y - center.y;

			points.set(i, pt);
		}
	}

	@Override
	public void prepare(Canvas canvas, Paint paint)
	{
		super.prepare(canvas, paint);

		// One point makes no segment, so fewer than two points draw nothing.
		if (points.size() < 2)
		{
			return;
		}

		Path path = new Path();

		path.moveTo(points.get(0).x + center.x, points.get(0).y + center.y);

		for (int i = 1; i < points.size(); ++i)
		{
			path.lineTo(points.get(i).x + center.x, points.get(i).y + center.y);
		}

		// 保存原来的颜色
		int prevColor = paint.getColor();
		paint.setColor(color);

		// 保存原来的属性
		float prevStrokeWidth = paint.getStrokeWidth();
		paint.setStrokeWidth(strokeWidth);
		Paint.Style prevStyle = paint.getStyle();
		paint.setStyle(Paint.Style.STROKE);

		if (Math.abs(rotation) > 1e-6)
		{
			canvas.save();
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
		paint.setStrokeWidth(prevStrokeWidth);
		paint.setColor(prevColor);
	}

	@Override
	public void setColor(int color)
	{
		// 修改颜色
		this.color = color;
	}

	@Override
	public boolean zoomAt(float x, float y, float factor)
	{
		// 以(x, y)为中心缩放各顶点
		for (int i = 0; i < points.size(); ++i)
		{
			PointF pt = points.get(i);

			float globalX = pt.x + center.x;
			float globalY = pt.y + center.y;

			// This equals pivot + factor*(global - pivot), stored back relative to the centre. For
			// example, global x 20 with pivot 0 and factor 2 moves to 40.
			pt.x = globalX + (x - globalX) * (1.0f - factor) - center.x;
			pt.y = globalY + (y - globalY) * (1.0f - factor) - center.y;

			points.set(i, pt);
		}

		// The stroke scales by the same factor as the shape, so the line keeps its proportion.
		strokeWidth = strokeWidth * factor;

		return super.zoomAt(x, y, factor);
	}

	public void addPoint(float ptX, float ptY)
	{
		// -1 in either coordinate means no point and is ignored.
		if (-1 == ptX || -1 == ptY)
		{
			return;
		}

		points.add(new PointF(ptX, ptY));
	}

	@Override
	public Rect getBaseRect()
	{
		return null;
	}
}
