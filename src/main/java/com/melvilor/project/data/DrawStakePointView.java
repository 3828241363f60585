/*
 * Shows stake points as blue (staked) or red (pending) flags with their names on a map that can be
 * panned and zoomed, drawn over a north arrow and scale bar. Touch gestures are routed through
 * touchController to the handler, which pans or zooms the transform; transform changes reach
 * mapChangeListener, which repaints. On the first draw the clip bounds become the view bounds and
 * the view fits the data extent; setDataList refits only once bounds exist. When more than 300
 * points are visible, most are shown as plain dots and only a sample get flags.
 */
package com.melvilor.project.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.alpha.surpro.R;
import com.melvilor.base.AppHelper;
import com.melvilor.base.widget.NavigationMarkerDrawer;
import com.melvilor.device.location.LiveLocationCache;

import app.cad.entity.PointEntity;
import app.cad.entity.PointEntity2;
import app.map.ColoredLayer;
import app.map.GestureHandler;
import app.map.MapDecorator;
import app.map.MapTouchListener;
import app.map.MapTransform;
import app.map.VisibilityListener;

import java.util.ArrayList;

public class DrawStakePointView extends View
{
	private MapDecorator			gridLayer		= new MapDecorator();
	private MapTouchListener		touchController	= new MapTouchListener();

	private MapTransform			mapTransform;
	// 数据
	private ArrayList<PointEntity2>	dataList		= null;

	private Bitmap					blueFlagBitmap	= null;
	private Bitmap					redFlagBitmap	= null;

	public DrawStakePointView(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		mapTransform = new ColoredLayer();

		registerListeners();
	}

	private void drawPoints(Canvas canvas)
	{
		if (null == dataList)
		{
			return;
		}

		// The size unit is 1.0 per 240 px of the shorter canvas side and scales text, dots and
		// flag offsets.
		float fRate = (float) (Math.min(canvas.getWidth(), canvas.getHeight()) / 240.0);

		Paint paint = new Paint();
		paint.setColor(mapTransform.getLineDigits());
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(fRate * 10.0f);

		paint.setColor(Color.BLACK);

		// The visible screen area is converted into coordinate bounds. A null result disables
		// culling, so every point counts as visible.
		double[] coordRect = mapTransform.rectToCoordBounds(canvas.getClipBounds());

		ArrayList<Integer> indexInRect = new ArrayList<Integer>();

		// 筛选可见范围内的点
		for (int i = dataList.size() - 1; i >= 0; --i)
		{
			PointEntity pointEntity = dataList.get(i);

			// Because the loop runs backward, indexInRect holds data indexes in descending order.
			if (coordRect != null && pointEntity.intersects(coordRect[0], coordRect[2], coordRect[1], coordRect[3]) == false)
			{
				continue;
			}

			indexInRect.add(i);
		}
		
		ArrayList<Integer> indexInRectForDraw = new ArrayList<Integer>();
		
		if(indexInRect.size() > 300)
		{
			// This is a ceiling division, so at most about 300 sampled flags remain: 1250 visible
			// points give (1250+299)/300 = 5.
			int iStep = (indexInRect.size() + 300 -1)/300;
			
			// The first 20 entries, which hold the highest data indexes, always get flags.
			for (int i=0;i<20;++i)
			{
				indexInRectForDraw.add(indexInRect.get(i));
			}
			
			for(int i=20 ; i<indexInRect.size(); ++i)
			{
				// Entries at positions divisible by the step get flags. Every other entry is drawn
				// right here as a green or red dot without a name.
				if(i % iStep == 0)
				{
					indexInRectForDraw.add(indexInRect.get(i));
				}
				else
				{
					PointEntity2 pointEntity2 = dataList.get(indexInRect.get(i));
					Point	pointCoord = mapTransform.coordToScreen(pointEntity2.x, pointEntity2.y);

					paint.setColor(pointEntity2.isStakeDone() ? Color.GREEN : Color.RED);
						// A dot is a circle of radius fRate, or a single pixel once 10000 or more
						// points are visible.
						if (indexInRect.size() < 10000)
						{
							canvas.drawCircle(pointCoord.x, pointCoord.y, fRate, paint);
						}
						else
						{
							canvas.drawPoint(pointCoord.x, pointCoord.y, paint);
						}
				}
			}
			
			
		}
		else
		{
			indexInRectForDraw.addAll(indexInRect);
		}
		

		paint.setColor(Color.BLACK);

		// Walking the descending list from its end draws flags in ascending data index, so lower
		// indexes land on top.
		for (int i = indexInRectForDraw.size() - 1; i >= 0 ; --i)
		{
			int				iPoint	= indexInRectForDraw.get(i);
			PointEntity2	pointEntity2 = dataList.get(iPoint);

			Point pointCoord = mapTransform.coordToScreen(pointEntity2.x, pointEntity2.y);

			// The integer half-rate truncates; with fRate 2.5 it is 1, so the flag shifts 5 px
			// left and its bottom sits 7 px below the point.
			int iHalfRate = (int) (fRate / 2.0f);

			// 根据是否已测设过点得出不同的颜色
			
			if (pointEntity2.isStakeDone())
			{
				// Each flag bitmap is decoded once on first use and cached in its field for later
				// draws.
				if (null == blueFlagBitmap)
				{
					blueFlagBitmap = BitmapFactory.decodeResource(AppHelper.currentActivity.getResources(), R.drawable.stakeout_flag_blue_24);
				}

				canvas.drawBitmap(blueFlagBitmap, pointCoord.x - iHalfRate * 5, pointCoord.y - blueFlagBitmap.getHeight() + iHalfRate * 7, paint);
			}
			else
			{
				if (null == redFlagBitmap)
				{
					redFlagBitmap = BitmapFactory.decodeResource(AppHelper.currentActivity.getResources(), R.drawable.stakeout_flag_red_24);
				}

				canvas.drawBitmap(redFlagBitmap, pointCoord.x - iHalfRate * 5, pointCoord.y - redFlagBitmap.getHeight() + iHalfRate * 7, paint);
			}

			// The name is drawn in black, centered on the point, because of the center text
			// alignment.
			canvas.drawText(pointEntity2.name, pointCoord.x, pointCoord.y, paint);
		}

		//当前点为GPS点，绘制定位状态
		if(!AppHelper.isTpsDevice())
		{
			// Except on TPS devices, the current live location is overlaid as a navigation marker.
			NavigationMarkerDrawer.drawNavigation(canvas, mapTransform, LiveLocationCache.getInstance().getNeCoord(), null);
		}
	}

	//注册事件监听器
	private void registerListeners()
	{
		// Transform changes trigger a repaint, and this view's touches go to touchController,
		// which calls the gesture handler below.
		mapTransform.setListener(mapChangeListener);
		touchController.setListener(touchListener);
		setOnTouchListener(touchController);
	}

	/**
	 * Both callbacks only request a redraw.
	 */
	VisibilityListener	mapChangeListener	= new VisibilityListener()
													{
														@Override
														public void onShow()
														{
															invalidate();
														}

														@Override
														public void onHide()
														{
															invalidate();
														}
													};

	// 处理地图操作
	GestureHandler		touchListener		= new GestureHandler()
													{
														// Returning false reports the press as not handled;
														// no point is selectable.
														@Override
														public boolean onDown(float x, float y)
														{
															return false;
														} 

														@Override
														public void onDrag(float x, float y)
														{

														} 

														@Override
														public boolean isHit(float x, float y)
														{
															return false;
														} 

														// This callback receives the drag deltas and pans
														// the map by them.
														@Override
														public boolean isInRect(float x, float y, float dx, float dy)
														{
															mapTransform.panBy(dx, dy);
															return true;
														} 

														@Override
														public boolean onUp(float x, float y)
														{

															return false;
														} 

														// Pinch gestures zoom by factor around the focus
														// point.
														@Override
														public boolean isInCircle(float focusX, float focusY, float factor)
														{
															mapTransform.zoomAt(focusX, focusY, factor);
															return true;
														} 
													}; 

	public void updateDataBounds()
	{
		if (dataList == null)
		{
			return;
		}


		// The ±1e10 sentinels are replaced by the first point. An empty list leaves hasPoints
		// false, so no fit happens.
		double	minX		= 1e10;
		double	minY		= 1e10;
		double	maxX		= -1e10;
		double	maxY		= -1e10;
		boolean	hasPoints	= false;

		for (int i = 0; i < dataList.size(); i++ )
		{

			PointEntity pointEntity = dataList.get(i);

			minX = Math.min(minX, pointEntity.x);
			maxX = Math.max(maxX, pointEntity.x);
			minY = Math.min(minY, pointEntity.y);
			maxY = Math.max(maxY, pointEntity.y);

			hasPoints = true;
		}

		if (hasPoints)
		{
			mapTransform.fitRangeDefault(minX, maxX, minY, maxY, false);
		}
	}

	@Override
	public void onDraw(Canvas canvas)
	{
		// The view bounds are null only until the first draw, so bounds are set and the data
		// fitted just once.
		if (null == mapTransform.getViewBounds())
		{
			Rect	rect	= canvas.getClipBounds();
			mapTransform.setViewBounds(rect);
			updateDataBounds();
		}

		// The background is refreshed every frame from the transform's getPointDigits value.
		setBackgroundColor(mapTransform.getPointDigits());

		// Decorations are drawn before the points so flags appear over them.
		gridLayer.drawNorthArrow(canvas);
		gridLayer.drawScaleBar(canvas, mapTransform);

		drawPoints(canvas);
	}

	// 外部输入数据
	public void setDataList(ArrayList<PointEntity2> dataListPoint)
	{
		dataList = dataListPoint;

		// Before the first draw there are no bounds, so fitting waits for onDraw. This setter does
		// not request a redraw itself.
		if (null != mapTransform.getViewBounds())
		{
			updateDataBounds();
		}
	}
}
