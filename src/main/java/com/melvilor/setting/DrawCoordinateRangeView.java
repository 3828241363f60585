/*
 * Draws a point list as a closed polygon on a pannable, zoomable map, with optional arc segments,
 * edge length labels and a perimeter and area summary. setDataList computes the measures and, when
 * area display is on, creates an AreaDivisionTool that the user feeds by tapping. The first onDraw
 * takes the canvas bounds as the viewport and fits it to the points. Touch gestures either go to
 * the tool or pan and zoom the viewport, and each tap is reported through DataChangeListener.
 * getBitmapContent repeats the drawing on a fresh transform for export.
 */
package com.melvilor.setting;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.View;

import com.alpha.surpro.R;
import com.melvilor.base.AppHelper;
import com.melvilor.base.NumberParser;
import com.melvilor.base.TextUtil;
import com.melvilor.base.UnitType;
import com.melvilor.coordconvert.tagNEhCoord;
import com.melvilor.project.ProjectManager;

import app.cad.entity.BoundedEntity;
import app.cad.entity.CadRoadPolyline;
import app.cad.entity.Point3D;
import app.cad.entity.PointEntity;
import app.cad.entity.PolylineElement;
import app.cad.tools.AreaDivisionTool;
import app.map.ColoredLayer;
import app.map.GestureHandler;
import app.map.MapDecorator;
import app.map.MapTouchListener;
import app.map.MapTransform;
import app.map.VisibilityListener;

import java.util.ArrayList;

public class DrawCoordinateRangeView extends View
{
	/**
	 * Non-null only while area display is on and the closed polyline has at least 3 elements;
	 * replaced on every non-null setDataList.
	 */
	private AreaDivisionTool areaDivisionPointTool = null;
	
	private MapDecorator				backgroundRenderer	= new MapDecorator();
	private MapTouchListener	touchHandler	= new MapTouchListener();
	/**
	 * Used for on-screen drawing and touch; bitmap export uses its own transform so the user's pan
	 * and zoom are untouched.
	 */
	private MapTransform		viewport		= new ColoredLayer();
	
	private ArrayList<PointEntity> dataList = null;
	
	private boolean	display3D		= false;
	/**
	 * Read only when setDataList runs, so changing it later has no effect until the next list is
	 * set.
	 */
	private boolean	displayArea		= false;

	/**
	 * In metres (square metres for area), filled by setDataList only when area display is on;
	 * otherwise the values from an earlier list remain.
	 */
	private double perimeter = 0.0;
	private double area = 0.0;
	private double perimeter3D = 0.0;
	private double area3D = 0.0;

	private DataChangeListener dataChangeListener = null;
	

	public DrawCoordinateRangeView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.initListeners();
	}

	private void initListeners() {
		viewport.setListener(viewListener);
		touchHandler.setListener(touchListener);
		this.setOnTouchListener(touchHandler);
	}

	/**
	 * With an empty or null list nothing is drawn. The outline needs at least 3 points; point
	 * names are drawn for any non-empty list.
	 */
	private void drawPolygon(Canvas canvas, MapTransform map) {
		if (dataList == null || dataList.size() < 1) {
			return;
		}

		Paint paint = new Paint();

		paint.setColor(map.getLineDigits());
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(AppHelper.spToPx(12));
		paint.setColor(Color.RED);

		// x and y are interleaved, so point i sits at [2i] and [2i+1] in both coords and the
		// screen array vs.
		double[] coords = new double[dataList.size() * 2];
		boolean ringPoint = false;
		for (int i = 0; i < dataList.size(); ++i) {
			PointEntity point = dataList.get(i);
			coords[i * 2] = point.x;
			coords[i * 2 + 1] = point.y;
			// A non-empty groupPath on any point holds a bulge value and switches the outline to
			// the arc-aware path.
			if (!point.groupPath.isEmpty()) {
				ringPoint = true;
			}
		}

		float[] vs = map.coordsToScreen(coords);

		// 围合圆弧多边形
		if (dataList.size() >= 3) {
			if (ringPoint) {
				CadRoadPolyline cadRoadPolyline = new CadRoadPolyline();

				for (int i = 0; i < dataList.size(); ++i) {
					PointEntity point = dataList.get(i);
					Point3D point3d = new Point3D();
					point3d.easting = point.x;
					point3d.northing = point.y;
					point3d.elevation = point.z;
					cadRoadPolyline.addElement(point3d);
					cadRoadPolyline.setBulge(i, NumberParser.parseDouble(point.groupPath));
				}

				cadRoadPolyline.closePolygon();

				// The vertices of the closed polyline's parent element are drawn, not the raw
				// point list.
				BoundedEntity polylineElement = (PolylineElement) cadRoadPolyline.getParent();

				double[] tmp_coords = new double[polylineElement.getElementCount() * 2];
				for (int i = 0; i < polylineElement.getElementCount(); ++i) {
					Point3D point = (Point3D) polylineElement.getElement(i);
					tmp_coords[i * 2] = point.easting;
					tmp_coords[i * 2 + 1] = point.northing;
				}

				float[] tmp_vs = map.coordsToScreen(tmp_coords);
				// Draws the closing edge from the last vertex to the first, then each consecutive
				// pair.
				canvas.drawLine(tmp_vs[tmp_vs.length - 2], tmp_vs[tmp_vs.length - 1], tmp_vs[0], tmp_vs[1], paint);
				for (int i = 1; i < polylineElement.getElementCount(); ++i) {
					canvas.drawLine(tmp_vs[i * 2 - 2], tmp_vs[i * 2 - 1], tmp_vs[i * 2], tmp_vs[i * 2 + 1], paint);
				}
			}
			// 闭合多边形
			else {
				canvas.drawLine(vs[vs.length - 2], vs[vs.length - 1], vs[0], vs[1], paint);
				for (int i = 1; i < dataList.size(); ++i) {
					canvas.drawLine(vs[i * 2 - 2], vs[i * 2 - 1], vs[i * 2], vs[i * 2 + 1], paint);
				}

				if (displayArea) {
					// 当地计量单位
					UnitType localUnit = ProjectManager.getInstance().getLengthUnit();

					// Edge i joins point i to point (i + 1) % n, so the last edge wraps. With n =
					// 4, i = 3 pairs point 3 with point 0, and the label index (3 * 2 + 2) % 8 = 0
					// puts it midway between their screen positions.
					for (int i = 0; i < dataList.size(); ++i) {
						double length = 0;
						if (display3D) {
							PointEntity entityCur = dataList.get(i);
							PointEntity entityFirst = dataList.get((i + 1) % dataList.size());

							length = entityCur.distance3d(entityFirst);
						} else {
							PointEntity entityCur = dataList.get(i);
							PointEntity entityFirst = dataList.get((i + 1) % dataList.size());

							length = entityCur.distance2d(entityFirst);
						}
						// 将米转为地方单位, 取2位小数
						length = localUnit.fromMeters(length);
						// Converted from metres to the project's length unit and shown with two
						// decimals plus the unit suffix.
						String strLabel = TextUtil.format2("%.2f" + localUnit.getSuffix(), length);

						canvas.drawText(strLabel, (vs[i * 2] + vs[(i * 2 + 2) % (dataList.size() * 2)]) / 2,
								(vs[i * 2 + 1] + vs[(i * 2 + 3) % (dataList.size() * 2)]) / 2, paint);
					}
				}
			}
		}

		paint.setColor(Color.BLUE);
		if (null != areaDivisionPointTool) {
			areaDivisionPointTool.drawElements(canvas, map, paint, null);
		}

		paint.setColor(map.getLineDigits());
		for (int i = 0; i < dataList.size(); ++i) {
			String text = dataList.get(i).name;
			canvas.drawText(text, vs[i * 2], vs[i * 2 + 1], paint);
		}

		if (displayArea) {
			// Scales the summary text to the canvas: a 720 px short side gives size 3 and a text
			// size of 30 px. Lines stack at multiples of the text size, starting at 1/30 of the
			// width.
			float size = (float)( Math.min(canvas.getWidth(), canvas.getHeight()) / 240.0  );
			
			paint.setColor(Color.BLUE);
			paint.setTextSize((int) (10.0f * size));
			paint.setTextAlign(Paint.Align.LEFT);

			// 当地计量单位
			UnitType localUnit = ProjectManager.getInstance().getLengthUnit();

			if (display3D) {
				canvas.drawText(TextUtil.format2("%s:%s%s", AppHelper.getStringById(R.string.string_perimeter_3d), 
						TextUtil.formatDoubleAuto(localUnit.fromMeters(perimeter3D), true),
						localUnit.getSuffix()), canvas.getWidth() / 30, paint.getTextSize(), paint);

				canvas.drawText(TextUtil.format2("%s:%s%s", AppHelper.getStringById(R.string.string_area_3d), 
						TextUtil.formatDoubleAuto(localUnit.toAreaUnits(area3D), true),
						localUnit.getAreaSuffix()), canvas.getWidth() / 30, paint.getTextSize() * 2, paint);

				// 1 hectare is 10,000 square metres, hence the factor 0.0001.
				canvas.drawText(TextUtil.format2("%s:%s%s", AppHelper.getStringById(R.string.string_area_3d),
						TextUtil.formatFixed(area3D * 0.0001, 6, true),
						AppHelper.isChineseLanguage() ? "公顷" : "ha"),
						canvas.getWidth() / 30, paint.getTextSize() * 3, paint);

				// A mu is about 666.7 square metres, so 0.0015 mu per square metre; this line
				// appears only under metric units.
				if (AppHelper.isMetricUnit())
					canvas.drawText(TextUtil.format2("%s:%s亩", AppHelper.getStringById(R.string.string_area_3d), 
							TextUtil.formatFixed(area3D * 0.0015, 6, true)),
							canvas.getWidth() / 30, paint.getTextSize() * 4, paint);
			} else {
				canvas.drawText(TextUtil.format2("%s:%s%s", AppHelper.getStringById(R.string.string_perimeter), 
						TextUtil.formatDoubleAuto(localUnit.fromMeters(perimeter), true),
						localUnit.getSuffix()), canvas.getWidth() / 30, paint.getTextSize(), paint);

				canvas.drawText(TextUtil.format2("%s:%s%s", AppHelper.getStringById(R.string.string_area), 
						TextUtil.formatDoubleAuto(localUnit.toAreaUnits(area), true),
						localUnit.getAreaSuffix()), canvas.getWidth() / 30, paint.getTextSize() * 2, paint);

				canvas.drawText(TextUtil.format2("%s:%s%s", AppHelper.getStringById(R.string.string_area), 
						TextUtil.formatFixed(area * 0.0001, 6, true),
						AppHelper.isChineseLanguage() ? "公顷" : "ha"), 
						canvas.getWidth() / 30, paint.getTextSize() * 3, paint);

				if (AppHelper.isMetricUnit())
					canvas.drawText(TextUtil.format2("%s:%s亩", AppHelper.getStringById(R.string.string_area),
							TextUtil.formatFixed(area * 0.0015, 6, true)),
							canvas.getWidth() / 30, paint.getTextSize() * 4, paint);
			}
		}
	}

	VisibilityListener	viewListener	= new VisibilityListener() {
		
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

	/**
	 * Taps go to the tool only while one exists; otherwise onDown returns false. isInRect pans the
	 * viewport by the pixel offset and isInCircle zooms it about the point.
	 */
	GestureHandler	touchListener	= new GestureHandler() {
										@Override
										public boolean onUp(float x, float y) {
											return false;
										}

										@Override
										public boolean onDown(float x, float y) {
											if (null != areaDivisionPointTool) {
												// While the tool waits for extra input, the tap goes
												// to the tool with the viewport; otherwise a point
												// is added at the tapped map position.
												if (areaDivisionPointTool.needsExtraInput()) {
													areaDivisionPointTool.handleTap(new PointF(x, y), viewport);
												} else {
													addPointAt(x, y);
												}

												invalidate();

												if (null != dataChangeListener) {
													dataChangeListener.onDataChanged();
												}

												return true;
											}

											return false;
										}

										private void addPointAt(float x, float y) {
											Point3D pt = new Point3D();
											tagNEhCoord xy = 	viewport.toCoord(x, y);

											pt.easting = xy.getNorth();
											pt.northing = xy.getEast();
											if (null != areaDivisionPointTool) {
												areaDivisionPointTool.addElement(pt);
											}
										}

										@Override
										public void onDrag(float xOffset, float yOffset) {
										}

										@Override
										public boolean isHit(float x, float y) {
											return false;
										}

										@Override
										public boolean isInRect(float x, float y, float pixelOffsetX, float pixelOffsetY) {
											viewport.panBy(pixelOffsetX, pixelOffsetY);
											return true;
										}

										@Override
										public boolean isInCircle(float x, float y, float scaleFactor) {
											viewport.zoomAt(x, y, scaleFactor);
											return true;
										}
									};

	public void updateBounds() {
		fitViewport(viewport);
	}

	/**
	 * Fits the transform to the bounding box of all points. It does nothing before view bounds
	 * exist or when the list is empty; the ±1E10 starting values are replaced by the first point.
	 * For example, points (0,0) and (10,5) give x 0..10 and y 0..5.
	 */
	public void fitViewport(MapTransform transform) {
		if (dataList != null && transform.getViewBounds() != null) {
			double xMin = 1E10;
			double xMax = -1E10;
			double yMin = 1E10;
			double yMax = -1E10;

			boolean hasData = false;

			for (int i = 0; i < dataList.size(); ++i) {
				PointEntity point = dataList.get(i);
				hasData = true;
				xMin = Math.min(xMin, point.x);
				xMax = Math.max(xMax, point.x);
				yMin = Math.min(yMin, point.y);
				yMax = Math.max(yMax, point.y);
			}

			if (hasData) {
				transform.fitRangeDefault(xMin, xMax, yMin, yMax, false);
			}
		}
	}

	public AreaDivisionTool getAreaDivisionPointTool() {
		return areaDivisionPointTool;
	}

	/**
	 * Uses the view's current size, so it needs a laid-out view. The fresh transform is fitted to
	 * all points, and the export has a background fill, scale bar and polygon but no north arrow.
	 */
	public Bitmap getBitmapContent() {
		// RGB_565 stores no alpha, so the background is filled in explicitly below.
		Bitmap returnedBitmap = Bitmap.createBitmap(this.getWidth(), this.getHeight(), Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(returnedBitmap);

		MapTransform map = new ColoredLayer();
		map.setViewBounds(canvas.getClipBounds());
		fitViewport(map);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(map.getPointDigits());
		paint.setStyle(Paint.Style.FILL);
		canvas.drawRect(canvas.getClipBounds(), paint);

		backgroundRenderer.drawScaleBar(canvas, map);
		
		drawPolygon(canvas, map);

		return returnedBitmap;
	}

	public void setDataChangeListener(DataChangeListener listener) {
		this.dataChangeListener = listener;
	}

	/**
	 * On the first draw the clip bounds become the viewport and it is fitted to the data. The
	 * north arrow is drawn only when area display is off.
	 */
	@Override
	public void onDraw(Canvas canvas) {
		if (null == viewport.getViewBounds()) {
			viewport.setViewBounds(canvas.getClipBounds());
			updateBounds();
		}

		this.setBackgroundColor(viewport.getPointDigits());

		// 绘制背景
		if (!displayArea) {
			backgroundRenderer.drawNorthArrow(canvas);
		}

		backgroundRenderer.drawScaleBar(canvas, viewport);
		drawPolygon(canvas, this.viewport);
	}

	/**
	 * A null list returns before the tool, the measures and the listener are touched. Otherwise
	 * the points, with their groupPath bulges, form a closed polyline that supplies the 2D and 3D
	 * perimeter and area.
	 */
	public void setDataList(ArrayList<PointEntity> value) {
		dataList = value;

		if (null == dataList) {
			return;
		}

		if (displayArea) {
			CadRoadPolyline polyline = new CadRoadPolyline();
			for (int i = 0; i < dataList.size(); ++i) {
				PointEntity point = dataList.get(i);
				Point3D point3d = new Point3D();
				point3d.easting = point.x;
				point3d.northing = point.y;
				point3d.elevation = point.z;
				polyline.addElement(point3d);
				polyline.setBulge(i, NumberParser.parseDouble(point.groupPath));
			}
			polyline.closePolygon();

			perimeter = polyline.getTotalLength();
			area = polyline.getArea();

			perimeter3D = polyline.get3DLength();
			area3D = polyline.get3DArea();

			// Fewer than 3 elements cannot enclose an area, so no tool is created.
			if (polyline.getElementCount() >= 3) {
				areaDivisionPointTool = new AreaDivisionTool();

				PolylineElement polylineElement = (PolylineElement) polyline.getParent();
				areaDivisionPointTool.setBaseEntity(polylineElement);
				areaDivisionPointTool.setDrawBase(false);
			} else {
				areaDivisionPointTool = null;
			}
		} else {
			areaDivisionPointTool = null;
		}

		if (null != dataChangeListener) {
			dataChangeListener.onDataChanged();
		}
	}

	/**
	 * Redraws at once, since only the drawing reads this flag.
	 */
	public void setDisplay3D(boolean display3d) {
		display3D = display3d;
		invalidate();
	}

	/**
	 * Does not redraw or recompute; it takes effect at the next setDataList.
	 */
	public void setDisplayArea(boolean displayArea) {
		this.displayArea = displayArea;
	}

	/**
	 * Called after each new data list and after each tap the tool handles, possibly off the UI
	 * thread.
	 */
	public interface DataChangeListener {
		void onDataChanged();
	}
}
