/*
 * Shows one CAD block on a grid with origin axes and labeled rules, and lets touch gestures
 * select, draw, move, snap and scale its entities. The block is supplied through
 * setEntityCadBlock. The viewport that maps screen pixels to coordinates is built lazily by the
 * first onDraw, which paints nothing else. Touches reach the anonymous GestureHandler through
 * MapTouchListener. Its callbacks and the public edit methods share editEntity, selectedPoint and
 * boxSelected, and onDraw paints from those same fields. Geometry edits set modified, and mode
 * changes are pushed to the EditListener as getViewMode() values.
 */
package com.melvilor.project;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.io.WKTReader;
import com.melvilor.base.AppHelper;
import com.melvilor.base.TextUtil;
import com.melvilor.coordconvert.tagNEhCoord;
import com.melvilor.software.settings.SystemConfig;
import com.melvilor.survey.display.FunctionType;

import app.cad.entity.ArcThreePointElement;
import app.cad.entity.ArrowLine;
import app.cad.entity.BaseElement;
import app.cad.entity.BoundedEntity;
import app.cad.entity.CadBlockEntity;
import app.cad.entity.CadCircle;
import app.cad.entity.CadTextEntity;
import app.cad.entity.CircleThreePointElement;
import app.cad.entity.DrawableElement;
import app.cad.entity.Ellipse;
import app.cad.entity.LengthElement;
import app.cad.entity.Point3D;
import app.cad.entity.PolylineElement;
import app.cad.entity.RectCenterElement;
import app.cad.entity.RectEntity;
import app.cad.entity.SquareCenterEntity;
import app.cad.entity.SquareEntity;
import app.cad.entity.TextElement;
import app.map.ColoredLayer;
import app.map.GestureHandler;
import app.map.MapDecorator;
import app.map.MapTouchListener;
import app.map.MapTransform;
import app.map.VisibilityListener;

public class SymbolEntityView extends View
{
    /**
     * Receives mode changes and data-change notices; null means nobody is told, and each notify
     * site checks for it.
     */
    private EditListener editListener = null;

    /**
     * Block being edited; while null, getViewMode reports MODE_IDLE, onDown ignores taps and
     * onDraw skips the entity pass.
     */
    private CadBlockEntity cadBlock = null;

    private MapDecorator overlayRenderer = new MapDecorator();
    /**
     * Maps between screen pixels and block coordinates; it stays null until the first onDraw
     * creates it, so pinch zoom and panning do nothing before then.
     */
    private MapTransform viewport = null;
    /**
     * Entity open for editing: either a child of cadBlock, compared by reference, or a new entity
     * not yet added, which is the difference getViewMode reports.
     */
    private BoundedEntity editEntity = null;
    /**
     * True when the whole editEntity is grabbed, so drags move all its vertices; set by onUp and
     * cleared by the next tap or by isHit.
     */
    private boolean boxSelected = false;
    /**
     * Vertex of editEntity grabbed for dragging; snapping searches skip it so it cannot snap onto
     * itself, and onDraw gives it a larger red handle.
     */
    private Point3D selectedPoint = null;

    /**
     * Set by geometry edits and read through isModified; no method here resets it.
     */
    private boolean modified = false;

    public SymbolEntityView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initView();
    }

    public BoundedEntity getEditEntityObject()
    {
        return this.editEntity;
    }

    // 状态枚举定义
    public static final int MODE_IDLE = 0; // 未编辑
    public static final int MODE_EDITING_EXISTING = 1; // 正在编辑已有对象
    public static final int MODE_EDITING_NEW = 2; // 正在编辑新对象

    /**
     * The mode is derived on each call, not stored. Example: right after createEntity the entity
     * sits in no child slot, so the loop finds nothing and MODE_EDITING_NEW is returned.
     */
    public int getViewMode()
    {
        if (this.editEntity == null)
        {
            return MODE_IDLE;
        }

        if (this.cadBlock == null)
        {
            return MODE_IDLE;
        }

        // 遍历cadBlock中的所有子实体，检查是否有一个子实体就是当前编辑的实体
        for (int i = 0; i < this.cadBlock.getElementCount(); i++)
        {
            if (this.editEntity == this.cadBlock.getChild(i))
            {
                return MODE_EDITING_EXISTING;
            }
        }

        // 如果editEntity不为null，但它不在cadBlock中，则说明是新创建的未完成实体
        return MODE_EDITING_NEW;
    }

    // 撤销最后一次点的添加
    public void undoEdit()
    {
        // Only an unsaved entity loses points; in any other mode the call does nothing.
        if (getViewMode() == MODE_EDITING_NEW)
        {
            this.editEntity.removeLastElement();
            invalidate();
            if (this.editListener != null)
            {
                this.editListener.onDataChanged();
            }
        }
    }

    // 取消编辑
    public void cancelEditing()
    {
        // An existing entity stays open; only a new one is discarded. After the null assignment
        // getViewMode() yields MODE_IDLE, which is what the listener receives.
        if (getViewMode() == MODE_EDITING_NEW)
        {
            this.editEntity = null;
            invalidate();
            if (this.editListener != null)
            {
                this.editListener.onViewModeChanged(getViewMode());
            }
        }
    }

    // 删除实体
    public void removeEditEntity()
    {
        // Runs in either mode and sets modified whether the entity was a child or a new one never
        // added.
        if (this.editEntity == null || this.cadBlock == null)
        {
            return;
        }

        this.modified = true;

        this.cadBlock.removeChild(this.editEntity);
        this.editEntity = null;
        this.invalidate();

        if (this.editListener != null)
        {
            // editEntity is null here, so the listener receives MODE_IDLE.
            this.editListener.onViewModeChanged(getViewMode());
        }
    }

    // 结束编辑
    public void commitEditEntity()
    {
        if (this.editEntity == null)
        {
            return;
        }

        // A new entity joins the block only when isValid2() holds once its shape is computed. An
        // invalid one is dropped, yet modified is still set and clearHighlight still runs.
        this.editEntity.onElementsChanged();
        // The mode has to be read before editEntity is cleared below; for an existing entity the
        // edits already live in the block, so nothing is added.
        if (getViewMode() == MODE_EDITING_NEW && this.editEntity.isValid2())
        {
            this.cadBlock.addChild(this.editEntity);
        }

        this.modified = true;

        this.editEntity.clearHighlight();
        this.editEntity = null;
        invalidate();

        if (this.editListener != null)
        {
            // With editEntity cleared this reports MODE_IDLE.
            this.editListener.onViewModeChanged(getViewMode());
        }
    }

    /**
     * Snap search around a screen point: a square of ±getSymbolSize() pixels becomes coordinate
     * bounds laid out {minX, minY, maxX, maxY}, and block vertices are tried before the edit
     * entity's own points. Example: size 20 at (100, 200) gives the pixel rect (80, 180)–(120,
     * 220).
     */
    private Point3D findPointAt(float x, float y) // 以屏幕坐标为中心寻找
    {
        float screenRange = this.viewport.getSymbolSize();
        Rect rectScale = new Rect((int) (x - screenRange), (int) (y - screenRange), (int) (x + screenRange), (int) (y + screenRange));
        double[] rect = this.viewport.rectToCoordBounds(rectScale);

        Point3D pt = findVertexInBounds(rect[0], rect[2], rect[1], rect[3]);
        if (pt == null && this.editEntity != null)
        {
            // Reached when no block vertex is in range, which covers a new entity whose points are
            // not in the block; isHit separately guards against the result being selectedPoint
            // itself.
            pt = this.editEntity.getPointAt(rect[0], rect[2], rect[1], rect[3]);
        }

        return pt;
    }

    /**
     * Receives the view's raw touch events, attached in initView, and forwards recognized gestures
     * to touchCallback.
     */
    protected MapTouchListener gestureHandler = new MapTouchListener();

    /**
     * onDown selects entities or adds points, onUp grabs a vertex or the whole entity near the
     * touch, isInRect moves the grab or pans, isHit snaps and releases the grab, and isInCircle
     * scales or zooms.
     */
    protected GestureHandler touchCallback = new GestureHandler()
    {
        // Does nothing; movement is handled in isInRect.
        @Override
        public void onDrag(float x, float y)
        {
        }

        @Override
        public boolean isInCircle(float x, float y, float radius)
        {
            // A pinch with an entity open scales its length elements and TextElement.height by
            // the factor instead of zooming. For example, radius 1.1 turns length 2.0 into 2.2.
            // The map zooms only when the entity has neither kind of element.
            if (null != editEntity)
            {
                boolean updated = false;
                for (int i = 0; i < editEntity.getElementCount(); i++)
                {
                    BaseElement pElement = editEntity.getElement(i);
                    if (pElement instanceof LengthElement)
                    {
                        LengthElement objLength = (LengthElement) pElement;
                        objLength.length *= radius;
                        updated = true;
                    }
                    else if (pElement instanceof TextElement)
                    {
                        TextElement objText = (TextElement) pElement;
                        objText.height *= radius;
                        updated = true;
                    }
                }

                if (updated)
                {
                    modified = true;
                    invalidate();
                    return true;
                }
            }

            if (viewport != null)
            {
                viewport.zoomAt(x, y, radius);
            }
            return true;
        }

        @Override
        public boolean isHit(float x, float y)
        {
            // With nothing grabbed the event is left unhandled.
            if (selectedPoint == null && !boxSelected)
            {
                return false;
            }

            // Because findVertexInBounds skips selectedPoint, a block vertex found here is a
            // different point.
            Point3D ptScale = findPointAt(x, y);

            // Snapping copies the three coordinates into the dragged point instead of swapping
            // elements, so the entity keeps its own object and the two points stay independent. A
            // whole-entity grab is never snapped.
            if (ptScale != null && selectedPoint != null && ptScale != selectedPoint)
            {
                modified = true;
                selectedPoint.easting = ptScale.easting;
                selectedPoint.northing = ptScale.northing;
                selectedPoint.elevation = ptScale.elevation;
            }

            // Either way the grab ends here, so later drags pan until onUp grabs again.
            selectedPoint = null;
            boxSelected = false;

            invalidate();

            return true;
        }

        @Override
        public boolean onDown(float x, float y)
        {
            if (cadBlock == null)
            {
                return false;
            }

            Log.d("debugd", "onMapViewClick: ");
            // A tap while something is grabbed only drops the grab; it neither adds a point nor
            // changes the entity.
            if (selectedPoint != null || boxSelected)
            {
                selectedPoint = null;
                boxSelected = false;
                invalidate();
                return true;
            }

            // 当前画点模式
            if (getViewMode() == MODE_EDITING_NEW)
            {
                // In drawing mode each tap appends a vertex, snapped to a nearby one when
                // possible.
                addPoint(x, y);
                invalidate();
                return true;
            }

            // clearHighlight runs before the hit test and setHighlight after it, so tapping the entity
            // already open ends and restarts its edit. The early return then skips the listener
            // because the mode has not changed.
            if (editEntity != null)
            {
                editEntity.clearHighlight();
            }

            // 选择其他实体
            BoundedEntity pEntity = cadBlock.findEntityAt(new PointF(x, y), viewport);

            if (pEntity != null)
            {
                pEntity.setHighlight();
            }
            if (editEntity == pEntity)
            {
                return true;
            }

            // A tap on empty space yields null, which closes the edit and leads to MODE_IDLE.
            editEntity = pEntity;
            if (editListener != null)
            {
                editListener.onViewModeChanged(getViewMode());
            }

            invalidate();
            return true;
        }

        @Override
        public boolean onUp(float x, float y)
        {
            // Without an open entity this returns false and leaves the grab fields as they are.
            if (editEntity == null)
            {
                return false;
            }

            // Same pixel box around the touch as findPointAt builds.
            float screenRange = viewport.getSymbolSize();
            Rect rectScale = new Rect((int) (x - screenRange), (int) (y - screenRange), (int) (x + screenRange), (int) (y + screenRange));
            double[] rect = viewport.rectToCoordBounds(rectScale);

            // The grab is recomputed on each press: a vertex of editEntity inside the box wins,
            // and only when none is found is the whole entity tested.
            selectedPoint = null;
            boxSelected = false;

            for (int i = 0; i < editEntity.getElementCount(); i++)
            {
                BaseElement pElement = editEntity.getElement(i);
                if (pElement instanceof Point3D)
                {
                    Point3D pt = (Point3D) pElement;
                    // Strict bounds; the first vertex in element order that lies inside is taken.
                    if (pt.easting > rect[0] && pt.easting < rect[2] && pt.northing > rect[1] && pt.northing < rect[3])
                    {
                        selectedPoint = pt;
                        break;
                    }
                }
            }

            if (selectedPoint == null)
            {
                GeometryFactory factory = new GeometryFactory();
                WKTReader geos_reader = new WKTReader(factory);

                // Selection box as a WKT polygon
                Geometry polygon = null;
                // Closed ring of the box corners with the first corner repeated, as WKT requires.
                // Example: bounds {0, 0, 2, 1} give POLYGON((0.0 0.0,2.0 0.0,2.0 1.0,0.0 1.0,0.0
                // 0.0)).
                StringBuilder polygonBuilder = new StringBuilder();
                polygonBuilder.append("POLYGON(");
                polygonBuilder.append("(").append(Double.toString(rect[0])).append(" ").append(Double.toString(rect[1])).append(",");
                polygonBuilder.append(Double.toString(rect[2])).append(" ").append(Double.toString(rect[1])).append(",");
                polygonBuilder.append(Double.toString(rect[2])).append(" ").append(Double.toString(rect[3])).append(",");
                polygonBuilder.append(Double.toString(rect[0])).append(" ").append(Double.toString(rect[3])).append(",");
                polygonBuilder.append(Double.toString(rect[0])).append(" ").append(Double.toString(rect[1])).append(")");
                polygonBuilder.append(")");

                try
                {
                    polygon = geos_reader.read(polygonBuilder.toString());
                }
                catch (Exception e)
                {
                    // On a parse failure both grab fields are already cleared, but no redraw is
                    // requested.
                    return false;
                }

                DrawableElement pDrawEntity = editEntity;
                // Entities whose native object is created need a true polygon intersection. The
                // others pass the cheaper bounds test first, then are either accepted outright when
                // isEditable() holds or fall back to the polygon test. Text entities that do not
                // select by their text bounds also use the polygon test.
                if (pDrawEntity.isNativeCreated())
                {
                    if (pDrawEntity.intersectsGeometry(polygon))
                    {
                        boxSelected = true;
                    }
                }
                else if (pDrawEntity.intersects(rect[0], rect[2], rect[1], rect[3]))
                {
                    if (pDrawEntity.isEditable())
                    {
                        if (pDrawEntity instanceof CadTextEntity)
                        {
                            CadTextEntity objText = (CadTextEntity) pDrawEntity;
                            if (objText.isHorizontal())
                            {
                                boxSelected = true;
                            }
                            else
                            {
                                if (objText.intersectsGeometry(polygon))
                                {
                                    boxSelected = true;
                                }
                            }
                        }
                        else
                        {
                            boxSelected = true;
                        }
                    }
                    else
                    {
                        if (pDrawEntity.intersectsGeometry(polygon))
                        {
                            boxSelected = true;
                        }
                    }
                }
            }

            invalidate();

            // True reports that a vertex or the whole entity was grabbed.
            return (selectedPoint != null || boxSelected);
        }

        @Override
        public boolean isInRect(float x, float y, float dx, float dy)
        {
            // Pixel deltas become map units through getScaleY(), used for both axes. easting
            // follows vertical motion and northing horizontal, the pairing addPoint also uses.
            // Example: dy = 10 with scale 0.01 lowers easting by 0.1.
            if (boxSelected)
            {
                for (int i = 0; i < editEntity.getElementCount(); i++)
                {
                    modified = true;
                    BaseElement pElement = editEntity.getElement(i);
                    if (pElement instanceof Point3D)
                    {
                        Point3D pt = (Point3D) pElement;
                        pt.easting -= dy * viewport.getScaleY();
                        pt.northing += dx * viewport.getScaleY();
                    }
                }
                invalidate();
            }
            else if (selectedPoint != null)
            {
                modified = true;
                selectedPoint.easting -= dy * viewport.getScaleY();
                selectedPoint.northing += dx * viewport.getScaleY();
                invalidate();
            }
            else if (viewport != null)
            {
                // With nothing grabbed the drag pans the map.
                viewport.panBy(dx, dy);
            }

            return true;
        }
    };

    /**
     * Paints in order: background, dashed axes through the coordinate origin, dashed rules, axis
     * labels, block children, the edit entity with vertex handles, and the scale bar on top.
     */
    @SuppressLint({"DrawAllocation", "WrongCall"})
    @Override
    public void onDraw(Canvas canvas)
    {
        // The first call only builds the viewport, sizes it to the clip bounds, fits it to the
        // block and returns without painting. The point and line colors stored here are the
        // background and contrast colors that the edit-entity color check below compares against.
        if (viewport == null)
        {
            viewport = new ColoredLayer();
            viewport.setListener(redrawListener);
            viewport.setPointDigits(SystemConfig.getInstance().getBackgroundColor());

            viewport.setLineDigits(SystemConfig.getInstance().getBackgroundContrastColor());

            viewport.setViewBounds(canvas.getClipBounds());

            fitViewToBlock();

            return;
        }

        Paint mPaint = new Paint();

        // Fill background
        mPaint.setColor(SystemConfig.getInstance().getBackgroundColor());
        canvas.drawRoundRect(new RectF(0, 0, canvas.getWidth(), canvas.getHeight()), 0, 0, mPaint);

        mPaint.setStrokeWidth(AppHelper.dpToPx(1));

        // Draw axes
        mPaint.setColor(SystemConfig.getInstance().getBackgroundContrastColor());

        mPaint.setPathEffect(new DashPathEffect(new float[] {15, 15}, 0));
        // Screen position of coordinate (0, 0); axes, rules and labels are all laid out from it,
        // even when it falls outside the canvas.
        Point point = this.viewport.coordToScreen(0.0, 0.0);
        canvas.drawLine(0, point.y, canvas.getWidth(), point.y, mPaint);
        canvas.drawLine(point.x, 0, point.x, canvas.getHeight(), mPaint);

        // Draw rules
        if (SystemConfig.getInstance().getBackgroundColor() != Color.GRAY)
        {
            // Rules are gray, but on a gray background they keep the contrast color so they remain
            // visible.
            mPaint.setColor(Color.GRAY);
        }

        float x, y;

        // Draw horizontal rules
        mPaint.setPathEffect(new DashPathEffect(new float[] {10, 10}, 0));

        // Rule spacing in map units, in 1-2-5 steps chosen from the scale. Read as map units per
        // pixel, as isInRect uses it, each bounded tier keeps rule / scale between about 167 and
        // 417 pixels. Example: scale 0.005 falls in the < 0.006 tier, giving rule 1.0, about 200
        // pixels.
        double rule = 0.01;
        if (viewport.getScaleY() < 0.00006)
        {
            rule = 0.01;
        }
        else if (viewport.getScaleY() < 0.00012)
        {
            rule = 0.02;
        }
        else if (viewport.getScaleY() < 0.0003)
        {
            rule = 0.05;
        }
        else if (viewport.getScaleY() < 0.0006)
        {
            rule = 0.1;
        }
        else if (viewport.getScaleY() < 0.0012)
        {
            rule = 0.2;
        }
        else if (viewport.getScaleY() < 0.003)
        {
            rule = 0.5;
        }
        else if (viewport.getScaleY() < 0.006)
        {
            rule = 1.0;
        }
        else if (viewport.getScaleY() < 0.012)
        {
            rule = 2.0;
        }
        else if (viewport.getScaleY() < 0.03)
        {
            rule = 5.0;
        }
        else if (viewport.getScaleY() < 0.06)
        {
            rule = 10.0;
        }
        else if (viewport.getScaleY() < 0.12)
        {
            rule = 20.0;
        }
        else if (viewport.getScaleY() < 0.3)
        {
            rule = 50.0;
        }
        else if (viewport.getScaleY() < 0.6)
        {
            rule = 100.0;
        }
        else if (viewport.getScaleY() < 1.2)
        {
            rule = 200.0;
        }
        else if (viewport.getScaleY() < 3.0)
        {
            rule = 500.0;
        }
        else if (viewport.getScaleY() < 6.0)
        {
            rule = 1000.0;
        }
        else
        {
            rule = 2000.0;
        }

        float nScreenSpan = this.viewport.toScreenLengthY(rule);

        // Rules start one span from each axis and step outward until they leave the canvas; the
        // axis lines mark zero themselves.
        y = point.y - nScreenSpan;
        while (y > 0)
        {
            canvas.drawLine(0, y, canvas.getWidth(), y, mPaint);
            y -= nScreenSpan;
        }

        y = point.y + nScreenSpan;
        while (y < canvas.getHeight())
        {
            canvas.drawLine(0, y, canvas.getWidth(), y, mPaint);
            y += nScreenSpan;
        }

        // Draw vertical rules
        x = point.x - nScreenSpan;
        // Vertical rules reuse the vertical span, so the grid cells are square in pixels.
        while (x > 0)
        {
            canvas.drawLine(x, 0, x, canvas.getHeight(), mPaint);
            x -= nScreenSpan;
        }

        x = point.x + nScreenSpan;
        while (x < canvas.getWidth())
        {
            canvas.drawLine(x, 0, x, canvas.getHeight(), mPaint);
            x += nScreenSpan;
        }

        // Draw axis labels
        mPaint.setPathEffect(null);
        mPaint.setTextSize(AppHelper.dpToPx(14));
        mPaint.setColor(Color.RED);

        mPaint.setTextAlign(Paint.Align.LEFT);
        // The 0.3 × text size offset lowers each baseline so the label sits roughly centered on
        // its line.
        canvas.drawText("0", 0, point.y + mPaint.getTextSize() * 0.3f, mPaint);

        // Labels use the smallest whole multiple of the rule span that reaches 15% of the shorter
        // canvas side, so each labeled line is also a rule. Example: a 1080 × 1920 canvas needs
        // 162 pixels; with a 60-pixel span, labels fall every 180.
        float labelSpan = nScreenSpan;
        while (labelSpan < Math.min(canvas.getHeight(), canvas.getWidth()) * 0.15)
        {
            labelSpan += nScreenSpan;
        }

        y = point.y - labelSpan;
        while (y > 0)
        {
            // The label is the map distance from the origin: point.y − y is positive above the
            // axis and negative below it.
            canvas.drawText(TextUtil.formatDoubleAuto(viewport.toMapLengthY(point.y - y), true), 0, y + mPaint.getTextSize() * 0.3f, mPaint);
            y -= labelSpan;
        }

        y = point.y + labelSpan;
        while (y < canvas.getHeight())
        {
            canvas.drawText(TextUtil.formatDoubleAuto(viewport.toMapLengthY(point.y - y), true), 0, y + mPaint.getTextSize() * 0.3f, mPaint);
            y += labelSpan;
        }

        mPaint.setTextAlign(Paint.Align.CENTER);
        // Horizontal-axis labels run along the top edge, one text height down so they are not
        // clipped, with values growing to the right of the origin.
        canvas.drawText("0", point.x, mPaint.getTextSize(), mPaint);
        x = point.x - labelSpan;
        while (x > 0)
        {
            canvas.drawText(TextUtil.formatDoubleAuto(viewport.toMapLengthY(x - point.x), true), x, mPaint.getTextSize(), mPaint);
            x -= labelSpan;
        }

        x = point.x + labelSpan;
        while (x < canvas.getWidth())
        {
            canvas.drawText(TextUtil.formatDoubleAuto(viewport.toMapLengthY(x - point.x), true), x, mPaint.getTextSize(), mPaint);
            x += labelSpan;
        }

        // CAD entities
        if (null != cadBlock)
        {
            // Children share one stroke; the block color is swapped for the contrast color when it
            // matches the background.
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(AppHelper.dpToPx(2));
            if (cadBlock.getColor() != SystemConfig.getInstance().getBackgroundColor())
            {
                mPaint.setColor(cadBlock.getColor());
            }
            else
            {
                mPaint.setColor(SystemConfig.getInstance().getBackgroundContrastColor());
            }

            for (int z = 0; z < cadBlock.getElementCount(); z++)
            {
                BoundedEntity pEntity = cadBlock.getChild(z);
                // The edit entity is skipped here and drawn afterwards with a thicker stroke, so
                // it lies on top of the others.
                if (editEntity == pEntity)
                {
                    continue;
                }

                cadBlock.getChild(z).draw(canvas, viewport, mPaint);
            }

            if (editEntity != null)
            {
                mPaint.setStrokeWidth(AppHelper.dpToPx(3));
                if (boxSelected)
                {
                    // Translucent red (alpha 0xBF) marks that the whole entity is grabbed.
                    mPaint.setColor(0xBFFF0000);
                }
                else
                {
                    int nColor = editEntity.getColor();
                    // A color of 0 means the entity inherits the block color; the result is then
                    // compared with the background held in the viewport's point color.
                    if (nColor == 0)
                    {
                        nColor = cadBlock.getColor();
                    }
                    if (nColor != viewport.getPointDigits())
                    {
                        mPaint.setColor(nColor);
                    }
                    else
                    {
                        mPaint.setColor(viewport.getLineDigits());
                    }
                }
                editEntity.drawElement(canvas, viewport, mPaint, true);

                float rangePixels = AppHelper.dpToPx(10);
                mPaint.setStyle(Paint.Style.FILL);
                mPaint.setColor(0xBF888888);
                // Each vertex gets a 10 dp gray square except selectedPoint, which is drawn after
                // the loop at 12 dp in red so it stands out on top.
                for (int k = 0; k < editEntity.getElementCount(); k++)
                {
                    BaseElement pElement = editEntity.getElement(k);

                    if (pElement != selectedPoint && pElement instanceof Point3D)
                    {
                        Point3D pt = (Point3D) pElement;
                        Point pt2 = viewport.coordToScreen(pt.easting, pt.northing);
                        canvas.drawRect(pt2.x - rangePixels, pt2.y - rangePixels, pt2.x + rangePixels, pt2.y + rangePixels, mPaint);
                    }
                }

                if (selectedPoint != null)
                {
                    rangePixels = AppHelper.dpToPx(12);
                    mPaint.setColor(0xBFFF0000);
                    Point pt2 = viewport.coordToScreen(selectedPoint.easting, selectedPoint.northing);
                    canvas.drawRect(pt2.x - rangePixels, pt2.y - rangePixels, pt2.x + rangePixels, pt2.y + rangePixels, mPaint);
                }
            }
        }

        // Draw scale
        overlayRenderer.drawScaleBar(canvas, viewport);
    }

    /**
     * Called from the constructor; before Android 6.0 (API 23) the view is also forced onto a
     * software layer.
     */
    protected void initView()
    {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
        {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        // touchCallback is a field initializer, so it already exists when the constructor reaches
        // this call.
        gestureHandler.setListener(touchCallback);

        // Set listeners
        this.setOnTouchListener(gestureHandler);
    }

    public boolean isModified()
    {
        return this.modified;
    }

    /**
     * Opens a blank entity of the chosen kind in MODE_EDITING_NEW; it joins the block only through
     * commitEditEntity. A type outside the listed cases leaves editEntity as it was. The new
     * entity takes the block's color, so cadBlock has to be set first.
     */
    public void createEntity(FunctionType eEntityType)
    {
        switch (eEntityType)
        {
        case FUNCTION_TYPE_CAD_DRAW_TEXT:
            this.editEntity = new CadTextEntity();
            break;
        case FUNCTION_TYPE_CAD_DRAW_LINE_EX:
            this.editEntity = new ArrowLine();
            break;
        case FUNCTION_TYPE_CAD_DRAW_POLYLINE:
            this.editEntity = new PolylineElement();
            break;
        case FUNCTION_TYPE_CAD_DRAW_ARC:
            this.editEntity = new ArcThreePointElement();
            break;
        case FUNCTION_TYPE_CAD_DRAW_ELLIPSE:
            this.editEntity = new Ellipse();
            break;
        case FUNCTION_TYPE_CAD_DRAW_CIRCLE:
            this.editEntity = new CadCircle();
            break;
        case FUNCTION_TYPE_CAD_DRAW_CIRCLE_3P:
            this.editEntity = new CircleThreePointElement();
            break;
        case FUNCTION_TYPE_CAD_DRAW_SQUARE:
            this.editEntity = new SquareEntity();
            break;
        case FUNCTION_TYPE_CAD_DRAW_SQUARE_CENTER:
            this.editEntity = new SquareCenterEntity();
            break;
        case FUNCTION_TYPE_CAD_DRAW_RECT:
            this.editEntity = new RectEntity();
            break;
        case FUNCTION_TYPE_CAD_DRAW_RECT_CENTER:
            this.editEntity = new RectCenterElement();
            break;
        default:
            break;
        }

        if (this.editEntity != null)
        {
            this.editEntity.setColor(cadBlock.getColor());
        }
        if (editListener != null)
        {
            this.editListener.onViewModeChanged(getViewMode());
        }
    }

    /**
     * Only replaces the block; editEntity, the grab and the viewport framing are left as they
     * were, and framing happens only in fitViewToBlock, which the first onDraw calls.
     */
    public void setEntityCadBlock(CadBlockEntity blockEntity)
    {
        this.cadBlock = blockEntity;
    }

    // Add point at screen position
    protected void addPoint(float x, float y)
    {
        // Snaps to an existing vertex near the tap when there is one; otherwise the tap is
        // converted to coordinates with elevation 0.
        Point3D pointXy = findPointAt(x, y);
        if (pointXy == null)
        {
            pointXy = new Point3D();
            tagNEhCoord ne = viewport.toCoord(x, y);
            // easting receives getNorth() and northing getEast(); isInRect uses the same pairing
            // when dragging.
            pointXy.easting = ne.getNorth();
            pointXy.northing = ne.getEast();
            pointXy.elevation = 0.0;
        }

        // A copy is added so the new vertex shares no object with the one it snapped to; dragging
        // either later leaves the other in place.
        Point3D pt = new Point3D();
        pt.copyFrom(pointXy);
        editEntity.addElement(pt);

        if (editListener != null)
        {
            this.editListener.onDataChanged();
        }
    }

    // Redraw view listener
    protected VisibilityListener redrawListener = new VisibilityListener()
    {
        // Registered on the viewport in onDraw; showing and hiding both just request a redraw.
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
     * onViewModeChanged receives getViewMode() after selection, create, commit, cancel and remove;
     * onDataChanged follows each added or undone point.
     */
    public interface EditListener
    {
        void onViewModeChanged(int newMode);

        void onDataChanged();
    }

    /**
     * Replaces any previous listener; null stops notifications.
     */
    public void setEditListener(EditListener listenerEdit)
    {
        this.editListener = listenerEdit;
    }

    /**
     * Returns the first vertex, in child then element order, strictly inside the bounds, skipping
     * selectedPoint so a dragged point never matches itself. The edit entity is searched too once
     * it is a child of the block.
     */
    public Point3D findVertexInBounds(double minX, double maxX, double minY, double maxY)
    {
        if (cadBlock == null)
        {
            return null;
        }

        for (int i = 0; i < cadBlock.getElementCount(); i++)
        {
            BoundedEntity pEntity = cadBlock.getChild(i);
            for (int k = 0; k < pEntity.getElementCount(); k++)
            {
                BaseElement pElement = pEntity.getElement(k);

                if (pElement instanceof Point3D && pElement != selectedPoint)
                {
                    Point3D pt = (Point3D) pElement;
                    if (pt.easting > minX && pt.easting < maxX && pt.northing > minY && pt.northing < maxY)
                    {
                        return pt;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Frames the block symmetrically about the origin so the axes stay centered: the larger
     * absolute extent on each axis becomes the half-width. Example: x from −3 to 5 gives halfX 5,
     * fitting −5 to 5.
     */
    public void fitViewToBlock()
    {
        // One-element arrays serve as output parameters for clipToRect, whose return value decides
        // whether the extents are used.
        double[] dMinX = new double[1];
        double[] dMaxX = new double[1];
        double[] dMinY = new double[1];
        double[] dMaxY = new double[1];
        boolean bValid = false;
        if (null != cadBlock)
        {
            bValid = cadBlock.clipToRect(dMinX, dMaxX, dMinY, dMaxY, false);
        }

        // 如果当前没有数据 图形以零点为中心缩放
        if (bValid)
        {
            double halfX = Math.max(Math.abs(dMinX[0]), Math.abs(dMaxX[0]));
            double halfY = Math.max(Math.abs(dMinY[0]), Math.abs(dMaxY[0]));
            this.viewport.fitRange(-halfX, halfX, -halfY, halfY, 0.9, false);
        }
        else
        {
            // An empty or absent block is framed as the unit square around the origin.
            this.viewport.fitRange(-1.0, 1.0, -1.0, 1.0, 0.9, false);
        }
    }
}
