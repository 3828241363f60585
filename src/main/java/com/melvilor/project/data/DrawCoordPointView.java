/*
 * Draws a black tolerance target: an outer ring, a yellow radius line labelled with that radius in
 * map units, and each coordinate in the list as a small cross. A cross is green when its
 * north/east distance from the center coordinate is within limitValue and red otherwise, and the
 * center itself is drawn as a larger yellow cross. Each onDraw hands the clip bounds to the
 * transform, lets updateScale pick a scale that fits the farthest point into 45% of the shorter
 * side, and then draws with that transform. The setters only store values, which take effect on
 * the next draw.
 */
package com.melvilor.project.data;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.melvilor.base.TextUtil;
import com.melvilor.coordconvert.tagNEhCoord;

import app.map.ColoredLayer;
import app.map.MapTransform;

import java.util.ArrayList;

public class DrawCoordPointView extends View
{
	private ArrayList<tagNEhCoord>	pointDatas	= null;
	private tagNEhCoord				centerCoord	= null;
	private double					limitValue	= 0.020;

	// 地理信息数据
	private MapTransform			mapTransform;

	public DrawCoordPointView(Context context, AttributeSet attr)
	{
		super(context, attr);

		mapTransform = new ColoredLayer();
	}

	private void drawScene(Canvas canvas)
	{
		canvas.drawColor(Color.BLACK);

		Rect rect = canvas.getClipBounds();
		// The scale factor for stroke widths and marker sizes is 1.0 when the shorter side is 240
		// px; a 480x800 canvas gives 2.0.
		float	fRate    = (float) (Math.min(canvas.getWidth(), canvas.getHeight()) / 240.0);

		// 背景
		Paint paint = new Paint();
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(fRate);
		paint.setAntiAlias(true);

		// 中心圆心
		Point pointCenter = new Point((rect.left + rect.right) / 2, (rect.top + rect.bottom) / 2);
		// 半径
		float	fRadius  = Math.min(rect.width(), rect.height()) * 9 / 20;

		// edge
		if(mapTransform.toScreenLengthX(limitValue) < fRadius)
		{
			// The limit circle fits inside the ring, so the ring turns orange and the limit is
			// drawn as its own green circle; in the else branch the ring itself is green.
			paint.setColor(Color.rgb(255, 119, 51));
			canvas.drawCircle(pointCenter.x, pointCenter.y, fRadius, paint);

			paint.setColor(Color.BLACK);
			canvas.drawCircle(pointCenter.x, pointCenter.y, fRadius - fRate, paint);

			paint.setColor(Color.rgb(119, 255, 51));
			// This fixed 3 px width, unlike the fRate-based widths, stays set for the radius line
			// and the point crosses drawn below.
			paint.setStrokeWidth(3.0f);
			canvas.drawCircle(pointCenter.x, pointCenter.y, mapTransform.toScreenLengthX(limitValue), paint);
		}
		else
		{
			paint.setColor(Color.rgb(119, 255, 51));
			canvas.drawCircle(pointCenter.x, pointCenter.y, fRadius, paint);

			paint.setColor(Color.BLACK);
			canvas.drawCircle(pointCenter.x, pointCenter.y, fRadius - fRate, paint);

		}

		// label
		paint.setColor(Color.YELLOW);
		paint.setTextSize(fRate * 8);

		// The radius line runs from the center to the ring's left edge.
		canvas.drawLine(pointCenter.x, pointCenter.y, pointCenter.x - fRadius, pointCenter.y, paint);

		paint.setStyle(Paint.Style.FILL);
		// The label converts the ring radius back to map length and switches units below 1: 0.45
		// prints "R=45.0 cm", and 2.3 prints "R=2.3 m".
		double dLength = mapTransform.toMapLengthY(fRadius);
		String str = dLength < 1.0 ? TextUtil.format2("R=%.1f cm", dLength * 100) : TextUtil.format2("R=%.1f m", dLength);		
		float fTextWidth = paint.measureText(str);
		// The text is centered over the midpoint of the radius line and sits 2*fRate above it.
		canvas.drawText(str, pointCenter.x - fRadius / 2 - fTextWidth / 2, pointCenter.y - 2 * fRate, paint);


		if (pointDatas != null)
		{
			// If there are points but no center, the method returns before drawing any crosses.
			if(null == centerCoord)
				return;
			
			for (int i = 0; i < pointDatas.size(); ++i)
			{
				tagNEhCoord coord = pointDatas.get(i);

				// Only north and east count toward the distance. An offset of 0.012 north and
				// 0.016 east gives 0.020, which is green under the default limit because the test
				// is <=.
				if (Math.sqrt(Math.pow((centerCoord.getNorth() - coord.getNorth()), 2) + Math.pow((centerCoord.getEast() - coord.getEast()), 2)) <= limitValue)
				{
					paint.setColor(Color.GREEN);
				}
				else
				{
					paint.setColor(Color.RED);
				}

				Point pointCoord = mapTransform.coordToScreen(coord.getNorth(), coord.getEast());
				canvas.drawLine(pointCoord.x - 2 * fRate, pointCoord.y, pointCoord.x + 2 * fRate, pointCoord.y, paint);
				canvas.drawLine(pointCoord.x, pointCoord.y - 2 * fRate, pointCoord.x, pointCoord.y + 2 * fRate, paint);
			}

			{
				// The center cross is drawn last so it sits on top. It has double stroke width and
				// 3*fRate arms, against 2*fRate arms for the data points.
				paint.setStrokeWidth(2 * fRate);
				paint.setColor(Color.YELLOW);

				{
					Point pointCoord = mapTransform.coordToScreen(centerCoord.getNorth(), centerCoord.getEast());
					canvas.drawLine(pointCoord.x - 3 * fRate, pointCoord.y, pointCoord.x + 3 * fRate, pointCoord.y, paint);
					canvas.drawLine(pointCoord.x, pointCoord.y - 3 * fRate, pointCoord.x, pointCoord.y + 3 * fRate, paint);
				}
			}
		}

	}

	/**
	 * Sets the transform scale in map units per pixel, so 0.45 of the shorter view side covers the
	 * chosen distance.
	 */
	private void updateScale()
	{
		if (pointDatas == null || null == centerCoord)
		{
			// With no data, half the limit fills the radius. For example, a limit of 0.020 on a
			// 400 px side gives 0.01/180, about 0.0000556.
			double	dScale	= (limitValue * 0.5) / (Math.min(mapTransform.getViewBounds().width(), mapTransform.getViewBounds().height()) * 0.45);
			// The floor stops the view from zooming in further when the view is huge or the limit
			// tiny.
			if (dScale < 0.000010)
			{
				dScale = 0.000010;
			}
			mapTransform.setScale(dScale);
			return;
		}

		// Starting at half the limit stops a tight cluster from zooming past that. Each new
		// farthest distance is padded by 0.001 so the farthest cross stays inside the ring.
		double dMaxDistance = limitValue * 0.5;
		for (tagNEhCoord coord : pointDatas)
		{
			double dDistance = Math.sqrt(Math.pow((centerCoord.getNorth() - coord.getNorth()), 2) + Math.pow((centerCoord.getEast() - coord.getEast()), 2));
			if (dDistance > dMaxDistance)
			{
				dMaxDistance = dDistance + 0.001;
			}
		}

		// The transform is recentered only when a center exists; otherwise it keeps its previous
		// center.
		mapTransform.setCenter(centerCoord);

		// For example, a farthest distance of 0.049 is padded to 0.050, and on a 400 px side this
		// gives 0.050/180, about 0.000278.
		double dScale = dMaxDistance / (0.45 * Math.min(mapTransform.getViewBounds().width(), mapTransform.getViewBounds().height()));
		if (dScale < 0.000010)
		{
			dScale = 0.000010;
		}

		mapTransform.setScale(dScale);
	}


	@Override
	public void onDraw(Canvas canvas)
	{
		Rect rect = canvas.getClipBounds();

		// The view bounds must be set before updateScale reads them, and the scale before
		// drawScene converts any coordinate.
		mapTransform.setViewBounds(rect);

		updateScale();

		drawScene(canvas);
	}


	public void setPointDatas(ArrayList<tagNEhCoord> pointDatas)
	{
		this.pointDatas = pointDatas;
	}

	public void setCenterCoord(tagNEhCoord pointCenter)
	{
		this.centerCoord = pointCenter;
	}
	
	public void setLimitValue(double limitValue)
	{
		this.limitValue = limitValue;
	}

	
}
