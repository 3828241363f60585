/*
 * Draws one feature's points in its GIS style over a pannable, zoomable map transform, with vertex
 * numbers, segment lengths and totals. setEntities takes the points and style and computes length
 * and area once. On the first draw, onDraw gives the transform its screen bounds and fits the
 * points into them; it then draws the north arrow, the scale bar and the overlay. Drags pan and
 * pinches zoom the transform, and its show and hide callbacks redraw the view.
 */
package com.melvilor.gis.activity;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.alpha.surpro.R;
import com.melvilor.base.AppHelper;
import com.melvilor.base.TextUtil;
import com.melvilor.base.UnitType;
import com.melvilor.project.ProjectManager;

import app.cad.entity.CadPolygon;
import app.cad.entity.Point3D;
import app.cad.entity.PolylineElement;
import app.cad.entity.EntityType;
import app.map.ColoredLayer;
import app.map.GestureHandler;
import app.map.MapDecorator;
import app.map.MapTouchListener;
import app.map.MapTransform;
import app.map.VisibilityListener;
import com.melvilor.gis.style.GisStyle;

import java.util.ArrayList;

public class GisEntityObjectView extends View
{
	private final MapDecorator renderer;
    private final MapTransform transform;
	private final MapTouchListener gestureListener;

	private ArrayList<Point3D> points = null;

	private GisStyle style = null;

	/**
	 * setEntities sets the lengths for polylines and polygons and the area only for polygons;
	 * other styles leave the earlier values in place.
	 */
	private double length2d = 0.0;
	private double length3d = 0.0;
	private double area = 0.0;

	public GisEntityObjectView(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		this.renderer = new MapDecorator();
        this.gestureListener = new MapTouchListener();
		this.transform = new ColoredLayer();

		initListeners();
	}

	private void initListeners()
    {
        // Both transform callbacks invalidate, so every change the transform reports redraws the
        // view.
        transform.setListener(invalidateListener);

        gestureListener.setListener(touchListener);
        setOnTouchListener(gestureListener);
    }

    VisibilityListener invalidateListener = new VisibilityListener() {
        @Override
        public void onShow() { invalidate(); }

        @Override
        public void onHide() { invalidate(); }
    };

    /*
     * TOUCH — Gesture Listener
     * -------------------------------------------------- */

    GestureHandler touchListener = new GestureHandler()
    {
        @Override
        public boolean isHit(float x, float y)
        {
            return false;
        }

        @Override
        public boolean onDown(float x, float y)
        {
            return false;
        }

        @Override
        public void onDrag(float x, float y)
        {
        }

        // The drag offset goes straight to panBy.
        @Override
        public boolean isInRect(float x, float y, float dx, float dy)
        {
            transform.panBy(dx, dy);
            return true;
        }

        @Override
        public boolean onUp(float x, float y)
        {
            return false;
        }


        @Override
        public boolean isInCircle(float x, float y, float delta)
        {
            // Zooms around the gesture point by the given delta.
            transform.zoomAt(x, y, delta);
            return true;
        }
    };


	private void drawOverlay(Canvas canvas)
    {
    	// Nothing is drawn for an empty point list or before a style is set.
    	if(points.size() < 1 || this.style == null)
    		return;

        Paint pt = new Paint();
        pt.setColor(this.transform.getLineDigits());
        pt.setAntiAlias(true);
        pt.setStyle(Paint.Style.FILL);
        pt.setTextAlign(Paint.Align.CENTER);
        pt.setTextSize(AppHelper.spToPx(10));

        pt.setColor(Color.RED);

		// Flattened as easting, northing pairs, e.g. two points give [e0, n0, e1, n1];
		// coordsToScreen returns screen x, y values in the same order.
		double[] coords = new double[points.size() * 2];
		for (int i = 0; i < points.size(); ++i)
		{
			Point3D gpsPos = points.get(i);
			coords[i * 2] = gpsPos.easting;
			coords[i * 2 + 1] = gpsPos.northing;
		}

		float[] Xpos = this.transform.coordsToScreen(coords);

		this.style.drawEntity(canvas, Xpos);

		// Point features get only their symbol; lines and polygons also get labels.
		if (this.style.getEntityType() != EntityType.ENTITY_TYPE_POINT)
		{
			pt.setColor(Color.BLACK);
			for (int i = 0; i < points.size(); ++i)
			{
				canvas.drawText(String.valueOf(i + 1), Xpos[i * 2], Xpos[i * 2 + 1], pt);
			}

			// Text scales with the shorter canvas side: on 1080 by 1920 the unit is 4.5, so
			// segment labels are 36 px and totals 54 px.
			float fSymbolSize = (float)(Math.min(canvas.getWidth(), canvas.getHeight()) / 240.0);

			UnitType unitType = ProjectManager.getInstance().getLengthUnit();

			pt.setColor(Color.BLUE);
			pt.setTextSize((int) (fSymbolSize * 8));
			pt.setTextAlign(Paint.Align.CENTER);

			// Each segment's length, in the project length unit, is drawn at the midpoint of its
			// two screen points.
			for (int i = 1; i < points.size(); ++i)
			{
				double length = unitType.fromMeters(points.get(i).distanceTo(points.get(i - 1)));
				canvas.drawText(TextUtil.format2("%s%s", TextUtil.formatDouble(length), unitType.getSuffix()), (Xpos[i * 2] + Xpos[i * 2 - 2])/2.0f, (Xpos[i * 2 + 1] + Xpos[i * 2 - 1])/2.0f, pt);
			}

			if (this.style.getEntityType() == EntityType.ENTITY_TYPE_POLYGON)
			{
				// The closing edge from the last point back to the first is labelled only when
				// there are at least three points.
				if (points.size() >= 3)
				{
					int nIndex = points.size() - 1;
					double length = unitType.fromMeters(points.get(nIndex).distanceTo(points.get(0)));
					canvas.drawText(TextUtil.format2("%s%s", TextUtil.formatDouble(length), unitType.getSuffix()), (Xpos[nIndex * 2] + Xpos[0])/2.0f, (Xpos[nIndex * 2 + 1] + Xpos[1])/2.0f, pt);
				}
			}

			pt.setColor(Color.BLUE);
			pt.setTextSize((int) (fSymbolSize * 12));
			pt.setTextAlign(Paint.Align.CENTER);

			// Totals are stacked one text height apart at the top centre: length lines for
			// polylines, and perimeter and area lines otherwise.
			if (this.style.getEntityType() == EntityType.ENTITY_TYPE_POLYLINE)
			{
				canvas.drawText(TextUtil.format2("%s:%s%s", AppHelper.getStringById(R.string.label_total_length_2d), TextUtil.formatDouble(unitType.fromMeters(this.length2d)), unitType.getSuffix()), canvas.getWidth() / 2, pt.getTextSize(), pt);
				canvas.drawText(TextUtil.format2("%s:%s%s", AppHelper.getStringById(R.string.label_total_length_3d), TextUtil.formatDouble(unitType.fromMeters(this.length3d)), unitType.getSuffix()), canvas.getWidth() / 2, pt.getTextSize() * 2, pt);
			}
			else
			{
				canvas.drawText(TextUtil.format2("%s:%s%s", AppHelper.getStringById(R.string.label_perimeter_2d), TextUtil.formatDouble(unitType.fromMeters(this.length2d)), unitType.getSuffix()), canvas.getWidth() / 2, pt.getTextSize(), pt);
				canvas.drawText(TextUtil.format2("%s:%s%s", AppHelper.getStringById(R.string.label_perimeter_3d), TextUtil.formatDouble(unitType.fromMeters(this.length3d)), unitType.getSuffix()), canvas.getWidth() / 2, pt.getTextSize() * 2, pt);

				canvas.drawText(TextUtil.format2("%s:%s%s", AppHelper.getStringById(R.string.string_area), TextUtil.formatDouble(unitType.toAreaUnits(this.area)), unitType.getAreaSuffix()), canvas.getWidth() / 2, pt.getTextSize() * 3, pt);
				// The hectare line multiplies area by 0.0001 and the mu line by 0.0015, so an area
				// of 20000 reads 2 ha and 30 mu; the mu line appears only with metric units.
				canvas.drawText(TextUtil.format2("%s:%s%s", AppHelper.getStringById(R.string.string_area), TextUtil.formatDouble(this.area * 0.0001, 6), AppHelper.isChineseLanguage() ? "公顷" : "ha"), canvas.getWidth() / 2, pt.getTextSize() * 4, pt);

				if (AppHelper.isMetricUnit())
				{
					canvas.drawText(TextUtil.format2("%s:%s亩", AppHelper.getStringById(R.string.string_area), TextUtil.formatDouble(this.area * 0.0015, 6)), canvas.getWidth() / 2, pt.getTextSize() * 5, pt);
				}

			}
		}
    }

	public void fitToBounds()
    {
        if (points == null) return;

        // Sentinel extremes that any real coordinate replaces; bResult records that at least one
        // point was seen, so an empty list leaves the view unchanged.
        double minX = 1e10, maxX = -1e10;
        double minY = 1e10, maxY = -1e10;

        boolean bResult = false;
        
        for (int i = 0; i < points.size(); i++)
        {
            Point3D p = points.get(i);
            minX = Math.min(minX, p.easting);
            maxX = Math.max(maxX, p.easting);
            minY = Math.min(minY, p.northing);
            maxY = Math.max(maxY, p.northing);
            
            bResult = true;
        }
        
        if(bResult)
        	transform.fitRangeDefault(minX, maxX, minY, maxY, false);
    }

	public void setEntities(ArrayList<Point3D> listPoint, GisStyle style)
	{
		this.points = listPoint;
		this.style = style;

		// Polygons and polylines are rebuilt from fresh Point3D copies to get 2D and 3D length,
		// plus area for polygons.
		if(this.style.getEntityType() == EntityType.ENTITY_TYPE_POLYGON)
        {
    		CadPolygon polygon = new CadPolygon();
			for (int i = 0; i < listPoint.size(); ++i)
			{
				Point3D gpsPos = new Point3D();
				gpsPos.copyFrom(listPoint.get(i));
				polygon.addElement(gpsPos);
			}
			polygon.onElementsChanged();

			length2d = polygon.getTotalLength();
			length3d = polygon.get3DLength();
			area = polygon.getArea();
        }
		else if(style.getEntityType() == EntityType.ENTITY_TYPE_POLYLINE)
        {
        	PolylineElement polyline = new PolylineElement();
			for (int i = 0; i < listPoint.size(); ++i)
			{
				Point3D gpsPos = new Point3D();
				gpsPos.copyFrom(listPoint.get(i));
				polyline.addElement(gpsPos);
			}
			polyline.onElementsChanged();

			length2d = polyline.getTotalLength();
			length3d = polyline.get3DLength();
        }

		// Before the first draw the view bounds are unknown, so the fit waits for onDraw.
		if (transform.getViewBounds() != null)
			fitToBounds();
	}

    @Override
    public void onDraw(Canvas canvas)
    {
        // The first draw takes the clip rectangle as the transform's screen bounds and fits the
        // points into it.
        if (transform.getViewBounds() == null)
        {
            Rect r = canvas.getClipBounds();
            transform.setViewBounds(r);
            fitToBounds();
        }

        setBackgroundColor(transform.getPointDigits());

        /* -------- Draw renderer layers -------- */
        renderer.drawNorthArrow(canvas);
        renderer.drawScaleBar(canvas,transform);
		drawOverlay(canvas);
    }
}
