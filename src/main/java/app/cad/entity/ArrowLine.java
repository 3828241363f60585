/*
 * Represents an arrow as three vertices: tail, tip, and a third point whose perpendicular distance
 * to the tail-to-tip line sets the half-width of the base. drawEntity exports the arrow to the
 * MxDraw library as a two-vertex path with a width argument. drawElement and handleTap build the
 * same filled triangle on an Android canvas, one placing it from map coordinates through
 * MapTransform and one offsetting it from a tapped screen point. Stakeout, scaling and buffering
 * are inherited from CadLine and read only the first two vertices.
 */
package app.cad.entity;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;

import app.map.MapTransform;
import com.MxDraw.McDbPolyline;
import com.MxDraw.McGePoint3d;
import com.MxDraw.MxLibDraw;
import com.alpha.surpro.R;

/**
 * A line whose third vertex is not a path node but a width indicator:
 * its perpendicular distance to the first segment.
 * Drawn as a filled triangle with its base at the first vertex and its apex at the second.
 */
public class ArrowLine extends CadLine
{
    /**
     * Reports a type distinct from CadLine's ENTITY_TYPE_CAD_LINE, so code that switches on entity
     * type can tell arrows from plain lines.
     */
    @Override
    public EntityType getEntityType() { return EntityType.ENTITY_TYPE_LINE_EX; }

    @Override
    public int getSubType() {
        return R.drawable.icon_menu_cad_line;
    }

    // ====================================================================
    // Validation: exactly 3 vertices required

    @Override
    public boolean isValid2()
    {
        // Replaces CadLine's two-vertex rule, so the inherited methods guarded by isValid2 (bounds
        // refresh, element type, stakeout, scale, buffer) accept exactly three vertices and reject
        // two.
        return elements.size() == 3;
    }

    // ====================================================================
    // CAD drawing

    @Override
    public long drawEntity(boolean bIs3D, int iLayerNo)
    {
        // Three vertices are needed because the width comes from the third; with fewer, nothing is
        // drawn and 0 is returned as the id.
        if (getElementCount() < 3)
            return 0;

        if (color != 0)
            MxLibDraw.setDrawColor(splitColor(color));

        Point3D ptStart = (Point3D) getElement(0);
        Point3D ptEnd   = (Point3D) getElement(1);
        Point3D ptWidth = (Point3D) elements.get(2);

        double dAzimuth = ptStart.azimuthTo(ptEnd);
        // Angle of the width point relative to the tail-to-tip direction; values of zero or below
        // get 360 added, which leaves the sine below unchanged.
        double dAzimuth2 = ptStart.azimuthTo(ptWidth) - dAzimuth;
        if (!(dAzimuth2 > 0))
            dAzimuth2 += 360.0;

        // Perpendicular distance of the width point from the line: if it lies 2 m from the tail at
        // 30° off the line, 2 × sin 30° gives 1 m, and 2.0 is passed as the width below.
        double dWidth = ptStart.distanceTo(ptWidth) * Math.sin(dAzimuth2 * Math.PI / 180.0);
        dWidth = Math.abs(dWidth);

        // CAD x takes the northing field and y the easting field, the same pairing CadLine's
        // constructor uses when reading lines back; the full base width goes in as the third
        // argument, with the last two arguments zero.
        MxLibDraw.pathMoveToEx(roundDistance(ptStart.northing),
                               roundDistance(ptStart.easting),
                               dWidth * 2.0, 0.0, 0.0);
        MxLibDraw.pathLineTo(roundDistance(ptEnd.northing),
                             roundDistance(ptEnd.easting));

        long lId = MxLibDraw.drawPathToPolyline();

        McDbPolyline cadLine = new McDbPolyline(lId);
        if (bIs3D)
        {
            // Vertex i of the created polyline takes the elevation of vertex i of this entity, so
            // the width point's elevation is used only if the polyline has a third vertex.
            for (int i = 0; i < cadLine.numVerts(); ++i)
            {
                McGePoint3d pt = cadLine.getPointAt(i);
                pt.z = roundDistance(((Point3D) getElement(i)).elevation);
                cadLine.setPointAt(i, pt);
            }
        }

        // Index 256 is the case CadLine's constructor treats as having no colour of its own, so a
        // colour of 0 reads back as 0.
        if (color == 0)
            cadLine.setColorIndex(256);

        return lId;
    }

    // ====================================================================
    // Drawing

    /**
     * Draw the arrow on screen as a filled triangle: the base is centred on the first vertex,
     * perpendicular to the first edge, and the apex is the second vertex.
     * The half-width of the base is the perpendicular distance from the third point to the first edge.
     */
    @Override
    public void drawElement(Canvas canvas, MapTransform mapTransform,
                            Paint paint, boolean selected)
    {
        // Unlike drawEntity, only two vertices are required here; without a third the half-width
        // stays 0 and the triangle collapses to a line from tip to tail.
        if (elements.size() < 2)
            return;

        int originalColor = Color.BLACK;
        // The entity colour is applied only when set and not selected, so a selected or colourless
        // arrow uses the caller's paint colour; a colour equal to getPointDigits is swapped for
        // getLineDigits.
        if (color != 0 && !selected)
        {
            originalColor = paint.getColor();
            if (color == mapTransform.getPointDigits())
                paint.setColor(mapTransform.getLineDigits());
            else
                paint.setColor(color);
        }

        Point3D ptStart = (Point3D) elements.get(0);
        Point3D ptEnd   = (Point3D) elements.get(1);

        android.graphics.Point sp = mapTransform.coordToScreen(ptStart.easting, ptStart.northing);
        android.graphics.Point ep = mapTransform.coordToScreen(ptEnd.easting,   ptEnd.northing);

        // Direction perpendicular to the first edge
        double dAzimuth = ptStart.azimuthTo(ptEnd);
        // A quarter turn added to the azimuth gives the base direction; the corners below are tail
        // ± (sin, −cos) × half-width, so azimuth 0 puts them at tail.x − w and tail.x + w on the
        // tail's row.
        double dRadius  = dAzimuth * Math.PI / 180.0 + Math.PI * 0.5;

        // Half-width from the third point's distance to the first edge, in screen units
        double dScreenWidth = 0.0;
        if (elements.size() >= 3)
        {
            Point3D ptWidth = (Point3D) elements.get(2);
            double dAzimuth2 = ptStart.azimuthTo(ptWidth) - ptStart.azimuthTo(ptEnd);
            if (!(dAzimuth2 > 0)) dAzimuth2 += 360;
            double dMeters = Math.abs(ptStart.distanceTo(ptWidth) * Math.sin(dAzimuth2 * Math.PI / 180.0));
            dScreenWidth = mapTransform.toScreenLengthY(dMeters);
        }

        Path path = new Path();
        // The path runs from the tip to one base corner, then to the other, and close joins it
        // back to the tip.
        path.moveTo(ep.x, ep.y);
        path.lineTo((float) (sp.x - Math.sin(dRadius) * dScreenWidth),
                     (float) (sp.y + Math.cos(dRadius) * dScreenWidth));
        path.lineTo((float) (sp.x + Math.sin(dRadius) * dScreenWidth),
                     (float) (sp.y - Math.cos(dRadius) * dScreenWidth));
        path.close();
        // Fill style is set only for this path and the old style is restored, so the shared paint
        // is left as the caller set it; the colour is restored below under the same condition that
        // changed it.
        Paint.Style oldStyle = paint.getStyle();
        paint.setStyle(Paint.Style.FILL);
        canvas.drawPath(path, paint);
        paint.setStyle(oldStyle);

        if (color != 0 && !selected)
            paint.setColor(originalColor);
    }

    /**
     * Draw the arrow at the screen-space offset position.
     */
    @Override
    public void handleTap(android.graphics.Point point,
                          Point3D mapCenter, double[] coordinateConvert,
                          Canvas canvas, MapTransform mapTransform, Paint paint)
    {
        if (elements.size() < 2)
            return;

        int originalColor = Color.BLACK;
        // Here the entity colour is applied even when the arrow is selected, unlike in
        // drawElement.
        if (color != 0)
        {
            originalColor = paint.getColor();
            if (color == mapTransform.getPointDigits())
                paint.setColor(mapTransform.getLineDigits());
            else
                paint.setColor(color);
        }

        Point3D ptStart = (Point3D) elements.get(0);
        Point3D ptEnd   = (Point3D) elements.get(1);

        PointF sp = new PointF();
        PointF ep = new PointF();
        sp.x = point.x; sp.y = point.y;
        ep.x = point.x; ep.y = point.y;

        // Each vertex is placed relative to the tapped point: its northing offset from mapCenter
        // becomes x and its negated easting offset becomes y, both divided by the Y scale and,
        // when given, multiplied by coordinateConvert[0] and [1]. For example, a northing 10 m
        // past the centre at scale 0.5 moves x by 20.
        if (coordinateConvert != null)
        {
            sp.x += (float) ((ptStart.northing - mapCenter.northing) / mapTransform.getScaleY() * coordinateConvert[0]);
            sp.y += (float) (-(ptStart.easting   - mapCenter.easting)  / mapTransform.getScaleY() * coordinateConvert[1]);
            ep.x += (float) ((ptEnd.northing   - mapCenter.northing) / mapTransform.getScaleY() * coordinateConvert[0]);
            ep.y += (float) (-(ptEnd.easting   - mapCenter.easting)  / mapTransform.getScaleY() * coordinateConvert[1]);
        }
        else
        {
            sp.x += (float) ((ptStart.northing - mapCenter.northing) / mapTransform.getScaleY());
            sp.y += (float) (-(ptStart.easting   - mapCenter.easting)  / mapTransform.getScaleY());
            ep.x += (float) ((ptEnd.northing   - mapCenter.northing) / mapTransform.getScaleY());
            ep.y += (float) (-(ptEnd.easting   - mapCenter.easting)  / mapTransform.getScaleY());
        }

        // Direction perpendicular to the first edge
        double dAzimuth = ptStart.azimuthTo(ptEnd);
        double dRadius  = dAzimuth * Math.PI / 180.0 + Math.PI * 0.5;

        // Half-width from the third point's distance to the first edge, in screen units
        double dScreenWidth = 0.0;
        if (elements.size() >= 3)
        {
            Point3D ptWidth = (Point3D) elements.get(2);
            double dAzimuth2 = ptStart.azimuthTo(ptWidth) - ptStart.azimuthTo(ptEnd);
            if (!(dAzimuth2 > 0)) dAzimuth2 += 360;
            double dMeters = Math.abs(ptStart.distanceTo(ptWidth) * Math.sin(dAzimuth2 * Math.PI / 180.0));
            dScreenWidth = mapTransform.toScreenLengthY(dMeters);
        }

        Path path = new Path();
        path.moveTo(ep.x, ep.y);
        path.lineTo((float) (sp.x - Math.sin(dRadius) * dScreenWidth),
                     (float) (sp.y + Math.cos(dRadius) * dScreenWidth));
        path.lineTo((float) (sp.x + Math.sin(dRadius) * dScreenWidth),
                     (float) (sp.y - Math.cos(dRadius) * dScreenWidth));
        path.close();
        Paint.Style oldStyle = paint.getStyle();
        paint.setStyle(Paint.Style.FILL);
        canvas.drawPath(path, paint);
        paint.setStyle(oldStyle);

        if (color != 0)
            paint.setColor(originalColor);
    }

    @Override
    public void drawHighlight(Canvas canvas, MapTransform mapTransform, Paint paint)
    {
        // Passing selected as true skips the colour override, so the highlight is drawn in the
        // paint's current colour.
        drawElement(canvas, mapTransform, paint, true);
    }
}
