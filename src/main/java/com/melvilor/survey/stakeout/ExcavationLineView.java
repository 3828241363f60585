/*
 * Custom view that draws a closed polyline in black, with a dashed red line computed at the signed
 * excavation offset, plus a scale bar. Setting the polyline finds its winding from the summed
 * vertex angles, and the resulting side flips the offset's sign. The map area is fitted to the
 * outline grown by the offset. Touch gestures pan and zoom the viewport, and viewport show/hide
 * events redraw the view.
 */
package com.melvilor.survey.stakeout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.melvilor.base.AppHelper;
import com.melvilor.base.TextUtil;
import com.melvilor.lineroadlib.VectorNodeNE;
import com.melvilor.lineroadlib.tagNodeNE;

import app.cad.entity.DrawableElement;
import app.cad.entity.Point3D;
import app.cad.entity.PolylineElement;
import app.map.ColoredLayer;
import app.map.GestureHandler;
import app.map.MapDecorator;
import app.map.MapTouchListener;
import app.map.MapTransform;
import app.map.VisibilityListener;

public class ExcavationLineView extends View {

    public ExcavationLineView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initListeners();
    }

    /**
     * Draws only the scale bar, which comes last in onDraw.
     */
    private MapDecorator gridDrawer = new MapDecorator();
    /**
     * True for the winding whose vertex angles add up to more than 180 per vertex; it flips the
     * sign of offset wherever offset is used.
     */
    private boolean leftSide = false;
    private double offset = 0.0;
    private PolylineElement polyline = null;

    private MapTransform viewport = new ColoredLayer();

    private MapTouchListener touchHandler = new MapTouchListener();

    VisibilityListener viewportListener =
            new VisibilityListener() {

                @Override
                public void onShow() {
                    invalidate();
                }

                @Override
                public void onHide() {
                    invalidate();
                }
            };

    GestureHandler gestureListener =
            new GestureHandler() {
                @Override
                public boolean onDown(float x, float y) {
                    invalidate();
                    return true;
                }

                @Override
                public boolean isInRect(float fLeft, float fTop, float fDeltaX, float fDeltaY) {
                    // Drag gestures pan the viewport by the reported deltas, and the next two
                    // overrides zoom about the given center.
                    viewport.panBy(fDeltaX, fDeltaY);
                    return true;
                }

                @Override
                public boolean isInCircle(float fCenterX, float fCenterY, float fScale) {
                    viewport.zoomAt(fCenterX, fCenterY, fScale);
                    return true;
                }

                @Override
                public void onDrag(float x, float y) {}

                @Override
                public boolean onUp(float x, float y) {
                    return false;
                }

                @Override
                public boolean isHit(float x, float y) {
                    return false;
                }
            };

    /**
     * Routes view touches through touchHandler to gestureListener, and viewport visibility changes
     * to viewportListener.
     */
    private void initListeners() {
        viewport.setListener(viewportListener);

        touchHandler.setListener(gestureListener);
        this.setOnTouchListener(touchHandler);
    }

    public void updateViewport() {
        if (null == this.polyline) {
            return;
        }

        double[] minLeft = new double[1];
        double[] maxRight = new double[1];
        double[] minBottom = new double[1];
        double[] maxTop = new double[1];

        // Fills the four one-element arrays with the outline's extent; the fit below runs only if
        // this returns true.
        boolean bResult = this.polyline.clipToRect(minLeft, maxRight, minBottom, maxTop, false);

        // Only a positive signed offset widens the range. Offset 2 with leftSide false grows each
        // side by 2; offset 2 with leftSide true gives -2, and the range is not grown.
        double slope = this.offset * (leftSide ? -1 : 1);
        minLeft[0] -= Math.max(0.0, slope);
        minBottom[0] -= Math.max(0.0, slope);

        maxRight[0] += Math.max(0.0, slope);
        maxTop[0] += Math.max(0.0, slope);

        if (bResult) {
            viewport.fitRangeDefault(minLeft[0], maxRight[0], minBottom[0], maxTop[0], false);
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Viewport bounds are unset until the first draw, so the canvas clip rectangle is used
        // then and the view is fitted once.
        if (null == viewport.getViewBounds()) {
            Rect rect = canvas.getClipBounds();
            viewport.setViewBounds(rect);

            updateViewport();
        }

        // Integer scale from the canvas width: a 1080-pixel canvas gives 4, which makes 40-pixel
        // labels, and anything narrower than 240 gives 0.
        int labelSize = (canvas.getWidth()) / 240;

        setBackgroundColor(viewport.getPointDigits());

        if (null == this.polyline) {
            return;
        }

        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setAntiAlias(true); // 设置抗锯齿
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(AppHelper.dpToPx(1));

        paint.setTextSize(10.0f * labelSize);

        VectorNodeNE nodes = new VectorNodeNE();
        // hitTest fills nodes with the outline's vertices at zero offset, using a 5-pixel length
        // converted to map units; these are drawn as one solid path.
        this.polyline.hitTest(null, viewport.toMapLengthY(5), 0, nodes);
        if (nodes.size() > 0) {
            double[] mapPoints = new double[nodes.size() * 2];
            int iCoordIndex = 0;

            for (int i = 0; i < nodes.size(); ++i) {
                tagNodeNE node = nodes.get(i);
                // Each node is packed as north then east, so coordsToScreen gets and returns pairs
                // and coords[i * 2] is node i's screen x.
                mapPoints[iCoordIndex++] = node.getNorth();
                mapPoints[iCoordIndex++] = node.getEast();
            }

            float[] coords = this.viewport.coordsToScreen(mapPoints);
            Path path = new Path();
            path.moveTo(coords[0], coords[1]);
            for (int i = 2; i < coords.length; i += 2) {
                path.lineTo(coords[i], coords[i + 1]);
            }
            canvas.drawPath(path, paint);

            paint.setStyle(Paint.Style.FILL);
            // Labels start at node 1 and sit 2 * labelSize pixels right and below each vertex.
            for (int i = 1; i < nodes.size(); ++i) {
                canvas.drawText(TextUtil.format2("%d", i), coords[i * 2] + (float) (2.0 * labelSize), coords[i * 2 + 1] + (float) (2.0 * labelSize), paint);
            }
            paint.setStyle(Paint.Style.STROKE);
        }

        double slope = this.offset * (leftSide ? -1 : 1);
        // Offsets at or below 0.0001 in size skip the dashed line, so a zero offset draws only the
        // outline.
        if (Math.abs(slope) > 0.0001) {
            this.polyline.hitTest(null, viewport.toMapLengthY(5), slope, nodes);

            if (nodes.size() > 0) {
                double[] mapPoints = new double[nodes.size() * 2];
                int iCoordIndex = 0;

                for (int i = 0; i < nodes.size(); ++i) {
                    tagNodeNE node = nodes.get(i);
                    mapPoints[iCoordIndex++] = node.getNorth();
                    mapPoints[iCoordIndex++] = node.getEast();
                }

                float[] coords = this.viewport.coordsToScreen(mapPoints);

                paint.setColor(Color.RED);
                // Red dashes with 10-pixel strokes and gaps; the effect is cleared afterwards so
                // later strokes on this paint are solid.
                paint.setPathEffect(new DashPathEffect(new float[]{10, 10}, 0));

                Path path = new Path();
                path.moveTo(coords[0], coords[1]);
                for (int i = 2; i < coords.length; i += 2) {
                    path.lineTo(coords[i], coords[i + 1]);
                }
                canvas.drawPath(path, paint);

                paint.setPathEffect(null);
            }
        }

        this.gridDrawer.drawScaleBar(canvas, this.viewport);
    }

    public void setEntityPolyline(DrawableElement drawableElement) {
        if (drawableElement instanceof PolylineElement) {
            PolylineElement polylineElement = (PolylineElement) drawableElement;
            if (polylineElement.isClosed()) {
                this.polyline = (PolylineElement) drawableElement;

                // The sum of the angles at the vertices tells the polygon's winding direction
                double slope = 0.0;
                // Each step measures the angle at vertex p2 from the direction to p1 round to the
                // direction to p3, normalized into 0 to 360, with indices wrapping modulo the
                // vertex count.
                for (int i = 0; i < this.polyline.getElementCount(); ++i) {
                    Point3D p1 = (Point3D) this.polyline.getElement(i);
                    Point3D p2 = (Point3D) this.polyline.getElement((i + 1) % this.polyline.getElementCount());
                    Point3D p3 = (Point3D) this.polyline.getElement((i + 2) % this.polyline.getElementCount());

                    double azimuth = p2.azimuthTo(p3) - p2.azimuthTo(p1);
                    if (azimuth < 0) {
                        azimuth += 360;
                    }

                    slope += azimuth;
                }

                // A simple n-vertex polygon sums to (n-2)*180 one way round and (n+2)*180 the
                // other, so 180n splits them; for a square that is 360 or 1080 against 720.
                this.leftSide = slope > 180 * this.polyline.getElementCount();
            } else {
                // Anything other than a closed polyline clears the drawing, and updateViewport
                // then returns without fitting.
                this.polyline = null;
            }
        } else {
            this.polyline = null;
        }

        updateViewport();
    }

    public void setExcavationOffset(double offset) {
        // Only redraws; the map range is not refitted here, so it keeps the extent set by the last
        // call to updateViewport.
        this.offset = offset;
        invalidate();
    }
}
