/*
 * Android view that plots a list of named points over a shared map transform that can be panned
 * and zoomed, drawing a north arrow, a scale bar, red dots and text labels. Touches go from the
 * view's touch listener to a gesture handler, whose two active callbacks pan or zoom the
 * transform. The transform's listener then invalidates the view so onDraw repaints it. The
 * transform has no view bounds until the first onDraw, which takes them from the canvas clip and
 * fits the range to the points.
 */
package com.melvilor.setting.correct;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import app.cad.entity.PointEntity;
import app.map.ColoredLayer;
import app.map.GestureHandler;
import app.map.MapDecorator;
import app.map.MapTouchListener;
import app.map.MapTransform;
import app.map.VisibilityListener;
import com.melvilor.base.AppHelper;

import java.util.ArrayList;

public class DrawCoordinatePointView extends View {
    private MapDecorator grid = new MapDecorator();
    private MapTouchListener touchHandler = new MapTouchListener();
    private MapTransform coordSystem = new ColoredLayer();
    private ArrayList<PointEntity> pointList = null;

    /**
     * Both callbacks only invalidate, so any show or hide the transform reports leads to a fresh
     * onDraw.
     */
    VisibilityListener repaintCallback = new VisibilityListener() {
        @Override
        public void onShow() { invalidate(); }
        @Override
        public void onHide()  { invalidate(); }
    };

    /**
     * Only the pan and zoom callbacks act, and they return true; the down, up and hit callbacks
     * return false, and onDrag does nothing.
     */
    GestureHandler touchCallback = new GestureHandler() {
        @Override
        public boolean onDown(float x, float y)      { return false; }
        @Override
        public void    onDrag(float x, float y) { }
        @Override
        public boolean onUp(float x, float y)        { return false; }
        @Override
        public boolean isHit(float x, float y)      { return false; }

        @Override
        public boolean isInRect(float x0, float y0, float dx, float dy) {
            coordSystem.panBy(dx, dy);
            return true;
        }
        @Override
        public boolean isInCircle(float x, float y, float scale) {
            coordSystem.zoomAt(x, y, scale);
            return true;
        }
    };

    private void drawPoints(Canvas canvas, MapTransform coordSystem) {
        if (pointList == null || pointList.size() < 1) {
            return;
        }

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(AppHelper.spToPx(12));

        // Coordinates are interleaved so one coordsToScreen call converts them all; points (1,2)
        // and (3,4) give [1,2,3,4], and destPt[i*2], destPt[i*2+1] are point i's screen x and y.
        double srcPt[] = new double[pointList.size() * 2];
        for (int i = 0; i < pointList.size(); i++) {
            PointEntity point = pointList.get(i);
            srcPt[i * 2] = point.x;
            srcPt[i * 2 + 1] = point.y;
        }
        float[] destPt = coordSystem.coordsToScreen(srcPt);

        paint.setColor(Color.RED);
        for (int i = 0; i < pointList.size(); i++) {
            canvas.drawCircle(destPt[i * 2], destPt[i * 2 + 1], AppHelper.spToPx(2), paint);
        }

        // Labels are drawn in a second pass, after all the dots, so a label is never covered by a
        // later dot.
        paint.setColor(coordSystem.getLineDigits());
        for (int i = 0; i < pointList.size(); i++) {
            // CENTER alignment centres each name over its dot, and the baseline is raised by 0.4
            // of the text size above it.
            canvas.drawText(pointList.get(i).name, destPt[i * 2], destPt[i * 2 + 1] - paint.getTextSize() * 0.4f, paint);
        }
    }

    private void registerListeners() {
        coordSystem.setListener(repaintCallback);

        touchHandler.setListener(touchCallback);
        this.setOnTouchListener(touchHandler);
    }

    public DrawCoordinatePointView(Context context, AttributeSet attrs) {
        super(context, attrs);
        registerListeners();
    }

    public void fitToPoints() {
        setRangeToPoints(coordSystem);
    }

    public void setRangeToPoints(MapTransform coordSystem) {
        if (pointList == null) {
            return;
        }

        // These sentinels are far outside any expected coordinate, so the first point always
        // replaces them.
        double x_min = 10_000_000_000.0;
        double x_max = -10_000_000_000.0;
        double y_min = 10_000_000_000.0;
        double y_max = -10_000_000_000.0;

        // Before the first draw there are no bounds and nothing is fitted; onDraw calls the fit
        // again once bounds are set.
        if (coordSystem.getViewBounds() == null) {
            return;
        }

        boolean bFind = false;
        for (int i = 0; i < pointList.size(); i++) {
            PointEntity point = pointList.get(i);
            bFind = true;

            x_min = Math.min(x_min, point.x);
            x_max = Math.max(x_max, point.x);
            y_min = Math.min(y_min, point.y);
            y_max = Math.max(y_max, point.y);
        }

        // bFind stays false only for an empty list, which leaves the current range unchanged.
        if (bFind) {
            coordSystem.fitRangeDefault(x_min, x_max, y_min, y_max, false);
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        // bounds aren't set until 1st rendering pass
        if (null == coordSystem.getViewBounds()) {
            Rect bounds = canvas.getClipBounds();
            // Bounds must be set before fitToPoints, because setRangeToPoints returns early while
            // they are null.
            coordSystem.setViewBounds(bounds);
            this.fitToPoints();
        }

        this.setBackgroundColor(coordSystem.getPointDigits());

        grid.drawNorthArrow(canvas);
        grid.drawScaleBar(canvas, coordSystem);

        drawPoints(canvas, coordSystem);
    }

    /**
     * The list is kept by reference, not copied. Passing null makes drawPoints draw nothing but
     * keeps the last range.
     */
    public void setDataList(ArrayList<PointEntity> list) {
        this.pointList = list;

        if (pointList == null) {
            return;
        }

        this.fitToPoints();
    }
}
