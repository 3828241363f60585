/*
 * Draws a triangle net on a map view that can be panned and zoomed. setData stores the triangles,
 * a boundary outline and labelled points. fitToTriangles frames the viewport on the triangles'
 * extent. onDraw paints the background, arrow and scale bar, then the net through drawNet. Touch
 * events go from touchHandler to touchCallback, which pans or zooms the shared viewport, and
 * redrawListener invalidates the view when the viewport signals show or hide. Fitting needs view
 * bounds, which onDraw takes from the canvas clip on the first draw, so data set before layout is
 * fitted then.
 */
package com.melvilor.survey.triangle;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.melvilor.base.AppHelper;
import com.melvilor.trianglelib.tagTriangleItem;

import app.cad.entity.PointEntity;
import app.map.ColoredLayer;
import app.map.GestureHandler;
import app.map.MapDecorator;
import app.map.MapTouchListener;
import app.map.MapTransform;
import app.map.VisibilityListener;

import java.util.ArrayList;

public class DrawTriangleNetView extends View {

	private MapDecorator baseLayer = new MapDecorator();

	private MapTouchListener touchHandler = new MapTouchListener();

	private MapTransform viewport = new ColoredLayer();

	private ArrayList<PointEntity> textPoints = null; // 以字符串形式显示的点

	/**
	 * Vertices of a closed boundary polygon, drawn in red only when there are at least three of
	 * them.
	 */
	private ArrayList<PointEntity> outlinePoints = null;

	/**
	 * Triangles in map coordinates; while this is null nothing is drawn or fitted.
	 */
	private ArrayList<tagTriangleItem> triangles = null;

	public DrawTriangleNetView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Field initializers run before this body, so redrawListener and touchCallback are already
		// non-null when they are bound here.
		bindListeners();
	}

	private void drawNet(Canvas canvas) {
		if (triangles == null) {
			return;
		}

		Paint paint = new Paint();
		paint.setColor(viewport.getLineDigits());
		paint.setAntiAlias(true);

		paint.setStyle(Paint.Style.STROKE);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(AppHelper.spToPx(10));
		paint.setColor(Color.BLUE);

		double[] dTrianglePoint = new double[6];
		// The culling tests below read this as min x, min y, max x, max y of the visible area in
		// map coordinates.
		double[] rectBounds = viewport.rectToCoordBounds(canvas.getClipBounds());
		// Sample the triangles evenly so that only a limited number is drawn
		int nStep = (triangles.size() + 3000 - 1) / 3000;
		int iCount = 0;
		// nStep is the list size divided by 3000, rounded up. With 7000 triangles it is 3, so
		// offset 0 visits 0, 3, 6, and so on, then offset 1 visits 1, 4, and so on, which spreads
		// the drawn triangles across the list. The break leaves only the inner loop, and each
		// later offset breaks at its first visible triangle, so at most 3001 triangles are drawn.
		for (int nOffset = 0; nOffset < nStep; ++nOffset) {
			for (int i = nOffset; i < triangles.size(); i += nStep) {
				tagTriangleItem dot = triangles.get(i);
				dTrianglePoint[0] = dot.getX1();
				dTrianglePoint[1] = dot.getY1();
				dTrianglePoint[2] = dot.getX2();
				dTrianglePoint[3] = dot.getY2();
				dTrianglePoint[4] = dot.getX3();
				dTrianglePoint[5] = dot.getY3();

				// Skip triangles lying entirely outside the visible area
				if ((dTrianglePoint[0] < rectBounds[0] && dTrianglePoint[2] < rectBounds[0] && dTrianglePoint[4] < rectBounds[0])
						|| (dTrianglePoint[0] > rectBounds[2] && dTrianglePoint[2] > rectBounds[2] && dTrianglePoint[4] > rectBounds[2])
						|| (dTrianglePoint[1] < rectBounds[1] && dTrianglePoint[3] < rectBounds[1] && dTrianglePoint[5] < rectBounds[1])
						|| (dTrianglePoint[1] > rectBounds[3] && dTrianglePoint[3] > rectBounds[3] && dTrianglePoint[5] > rectBounds[3])) {
					continue;
				}
				++iCount;
				if (iCount > 3001) {
					break;
				}

				// All three vertices are converted in one call; pairs 0-1, 2-3 and 4-5 are the
				// screen points joined by the three edges.
				float[] fViewPoint = viewport.coordsToScreen(dTrianglePoint);
				canvas.drawLine(fViewPoint[0], fViewPoint[1], fViewPoint[2], fViewPoint[3], paint);
				canvas.drawLine(fViewPoint[2], fViewPoint[3], fViewPoint[4], fViewPoint[5], paint);
				canvas.drawLine(fViewPoint[0], fViewPoint[1], fViewPoint[4], fViewPoint[5], paint);
			}
		}

		// 绘制边界线
		if (outlinePoints != null && outlinePoints.size() >= 3) {
			double[] dOutlinePoint = new double[outlinePoints.size() * 2];
			for (int i = 0; i < outlinePoints.size(); ++i) {
				PointEntity pt = outlinePoints.get(i);
				dOutlinePoint[2 * i] = pt.x;
				dOutlinePoint[2 * i + 1] = pt.y;
			}
			float[] fOutlinePoint = viewport.coordsToScreen(dOutlinePoint);

			paint.setColor(Color.RED);
			paint.setStrokeWidth(paint.getStrokeWidth() * 0.5f);
			for (int i = 0; i < fOutlinePoint.length; i += 2) {
				// The modulo wraps from the last vertex back to the first to close the polygon.
				// With 3 points the array length is 6, so at i=4 the end index is 6 % 6 = 0.
				canvas.drawLine(fOutlinePoint[i], fOutlinePoint[i + 1], fOutlinePoint[(i + 2) % fOutlinePoint.length],
						fOutlinePoint[(i + 3) % fOutlinePoint.length], paint);
			}

		}

		// 点文字
		if (textPoints != null) {
			double[] coord = new double[2];
			paint.setColor(Color.RED);
			iCount = 0;
			// Labels use the same sampling with a divisor of 200, so 450 points give a step of 3
			// and at most 201 labels are drawn.
			nStep = (textPoints.size() + 200 - 1) / 200;
			for (int nOffset = 0; nOffset < nStep; ++nOffset) {
				for (int i = nOffset; i < textPoints.size(); i += nStep) {
					PointEntity pt = textPoints.get(i);
					coord[0] = pt.x;
					coord[1] = pt.y;

					// A label is skipped when its single point lies outside the visible area,
					// whereas a triangle is skipped only when all its vertices lie past the same
					// side.
					if (coord[0] < rectBounds[0] || coord[0] > rectBounds[2] || coord[1] < rectBounds[1] || coord[1] > rectBounds[3]) {
						continue;
					}
					++iCount;
					if (iCount > 201) {
						break;
					}

					float[] fPoint = viewport.coordsToScreen(coord);
					canvas.drawText(pt.name, fPoint[0], fPoint[1], paint);
				}
			}
		}
	}

	private void bindListeners() {
		viewport.setListener(redrawListener);
		touchHandler.setListener(touchCallback);
		this.setOnTouchListener(touchHandler);
	}

	public void fitToTriangles() {
		if (triangles == null) {
			return;
		}

		// These sentinels are replaced by the first triangle's vertices; coordinates beyond ±1e10
		// would not widen the range.
		double minX = 10000000000.0;
		double maxX = -10000000000.0;
		double minY = 10000000000.0;
		double maxY = -10000000000.0;

		// This becomes true once any triangle is read, so an empty list leaves the viewport
		// unchanged.
		boolean bFirst = false;
		for (int i = 0; i < triangles.size(); ++i) {
			tagTriangleItem dot = triangles.get(i);
			minX = Math.min(minX, dot.getX1());
			minX = Math.min(minX, dot.getX2());
			minX = Math.min(minX, dot.getX3());
			maxX = Math.max(maxX, dot.getX1());
			maxX = Math.max(maxX, dot.getX2());
			maxX = Math.max(maxX, dot.getX3());

			minY = Math.min(minY, dot.getY1());
			minY = Math.min(minY, dot.getY2());
			minY = Math.min(minY, dot.getY3());
			maxY = Math.max(maxY, dot.getY1());
			maxY = Math.max(maxY, dot.getY2());
			maxY = Math.max(maxY, dot.getY3());

			bFirst = true;
		}

		if (bFirst) {
			viewport.fitRangeDefault(minX, maxX, minY, maxY, false);
		}
	}

	public void setData(ArrayList<PointEntity> textLines, ArrayList<PointEntity> outline, ArrayList<tagTriangleItem> triangles) {
		this.textPoints = textLines;
		this.outlinePoints = outline;
		this.triangles = triangles;

		// Fitting needs view bounds. Before the first draw they are null, and onDraw performs the
		// fit instead.
		if (viewport.getViewBounds() != null) {
			fitToTriangles();
		}
	}

	@Override
	public void onDraw(Canvas canvas) {
		// On the first draw the canvas clip becomes the view bounds, and the fit runs before
		// painting so that the first frame already shows the triangles.
		if (viewport.getViewBounds() == null) {
			viewport.setViewBounds(canvas.getClipBounds());
			fitToTriangles();
		}

		setBackgroundColor(viewport.getPointDigits());

		baseLayer.drawArrow(canvas, 0, true);

		baseLayer.drawScaleBar(canvas, viewport);

		// The net is drawn last so that it lies over the arrow and the scale bar.
		drawNet(canvas);
	}

	VisibilityListener redrawListener = new VisibilityListener() {

		@Override
		public void onShow() {
			// Any show or hide signal from the viewport schedules a redraw of the whole view.
			DrawTriangleNetView.this.invalidate();
		}

		@Override
		public void onHide() {
			DrawTriangleNetView.this.invalidate();
		}
	};

	GestureHandler touchCallback = new GestureHandler() {

		@Override
		public boolean isHit(float x, float y) {
			// Hit, down and up return false; only the pan and zoom callbacks report the gesture as
			// consumed.
			return false;
		}

		@Override
		public boolean onDown(float x, float y) {
			return false;
		}

		@Override
		public boolean isInRect(float x, float y, float dx, float dy) {
			// Moves the viewport by the drag delta.
			DrawTriangleNetView.this.viewport.panBy(dx, dy);
			return true;
		}

		@Override
		public boolean isInCircle(float x, float y, float r) {
			// Zooms the viewport about the touch point by r.
			viewport.zoomAt(x, y, r);
			return true;
		};

		@Override
		public void onDrag(float x, float y) {

		}

		@Override
		public boolean onUp(float x, float y) {
			return false;
		}
	};
}
