/*
 * Models a closed polygon on top of the inherited polyline vertex list, and treats it as closed
 * once it has three or more vertices. Planar area comes from the JTS geometry that buildGeometry
 * returns. getEndValue triangulates the vertices with their elevations and sums the 3D areas of
 * triangles inside the outline. Length totals add the closing edge from the last vertex back to
 * the first. Drawing adds a dashed closing line with live labels, polygon-mode labels and a closed
 * highlight outline, and point-in-polygon tests back hit testing.
 */
package app.draw.feature;

import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;

import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.Point;
import com.vividsolutions.jts.geom.Polygon;
import com.vividsolutions.jts.io.WKTReader;
import com.melvilor.base.AppHelper;
import com.melvilor.base.TextUtil;
import com.melvilor.base.UnitType;
import com.melvilor.project.ProjectManager;
import com.melvilor.software.settings.SystemConfig;
import com.melvilor.survey.SurveyManager;
import com.melvilor.survey.WorkMode;
import com.melvilor.trianglelib.CTriangleNetCalculate;
import com.melvilor.trianglelib.tagTriangleItem;

import app.cad.entity.EntityType;
import app.cad.entity.IdPointElement;
import app.cad.entity.Point3D;
import app.map.MapTransform;

public class PolygonEntity extends PolylineEntity
{

    /**
     * Three vertices is the smallest ring; isClosed uses the same threshold.
     */
    @Override
    public boolean  isValid()
    {
        return (elements.size() >= 3);
    }

    @Override
    public IdPointElement getElement(int nIndex)
    {
        // An index equal to the vertex count wraps to the first vertex, so a loop that runs up to
        // size() inclusive ends on the closing vertex; every other index goes straight to the
        // list.
        return (elements.size() == nIndex ? elements.get(0) : elements.get(nIndex));
    }

    @Override
    public double getStartValue()
    {
        // Area is 0 below three vertices, and also when buildGeometry yields null or something
        // other than a Polygon.
        if (!isClosed())
        {
            return 0.0;
        }

        Geometry geom = buildGeometry();

        if (geom != null && geom instanceof Polygon)
        {
            return geom.getArea();
        }

        return 0.0;
    }

    @Override
    public double getEndValue()
    {
        if (!isClosed())
        {
            return 0.0;
        }

        // Every vertex goes to the triangulator with its elevation, and the triangles are then
        // filtered against the 2D ring, so the result is the sloped surface area of the outline
        // rather than its plan area.
        CTriangleNetCalculate triCalculate = new CTriangleNetCalculate();

        for (IdPointElement pt : this.elements)
        {
            triCalculate.addPoint(pt.easting, pt.northing, pt.elevation);
        }

        triCalculate.calculate();

        Geometry ring = buildGeometry();
        GeometryFactory geometryFactory = new GeometryFactory();

        // sum of the 3D triangle areas (Heron's formula), over triangles inside the ring
        double dArea = 0.0;
        for (int nIndex = 0; nIndex < triCalculate.getTriangleCount(); ++nIndex)
        {
            tagTriangleItem triItem = triCalculate.getTriangle(nIndex);
            // A triangle is kept only if its centroid lies inside the ring, e.g. (0,0),(3,0),(0,3)
            // is tested at (1,1); if buildGeometry gave no Polygon, no triangle is skipped.
            if (ring instanceof Polygon && !ring.contains(geometryFactory.createPoint(new com.vividsolutions.jts.geom.Coordinate((triItem.getX1() + triItem.getX2() + triItem.getX3()) / 3.0, (triItem.getY1() + triItem.getY2() + triItem.getY3()) / 3.0))))
            {
                continue;
            }
            // The edge lengths are full 3D distances, so height differences between corners make a
            // triangle count for more than its plan area.
            double a = Math.sqrt((triItem.getX1() - triItem.getX2()) * (triItem.getX1() - triItem.getX2()) + (triItem.getY1() - triItem.getY2()) * (triItem.getY1() - triItem.getY2()) + (triItem.getZ1() - triItem.getZ2()) * (triItem.getZ1() - triItem.getZ2()));
            double b = Math.sqrt((triItem.getX1() - triItem.getX3()) * (triItem.getX1() - triItem.getX3()) + (triItem.getY1() - triItem.getY3()) * (triItem.getY1() - triItem.getY3()) + (triItem.getZ1() - triItem.getZ3()) * (triItem.getZ1() - triItem.getZ3()));
            double c = Math.sqrt((triItem.getX2() - triItem.getX3()) * (triItem.getX2() - triItem.getX3()) + (triItem.getY2() - triItem.getY3()) * (triItem.getY2() - triItem.getY3()) + (triItem.getZ2() - triItem.getZ3()) * (triItem.getZ2() - triItem.getZ3()));

            double p = (a + b + c) / 2.0;
            // For a 3-4-5 triangle p = 6 and the area is sqrt(6*3*2*1) = 6; Math.max stops
            // rounding on nearly flat triangles from giving a negative product and a NaN sum.
            dArea += Math.sqrt(Math.max(0.0, p * (p - a) * (p - b) * (p - c)));
        }

        return dArea;
    }

    @Override
    public Point3D getCenter()
    {
        return getAnchorPoint();
    }

    @Override
    public double getTotalValue()
    {
        // The 3D closing edge is added only for three or more vertices, so a two-vertex outline
        // does not count its single edge twice.
        double dValue = super.getTotalValue();

        if (this.elements.size() >= 3)
        {
            dValue += elements.get(0).distance3DTo(elements.get(this.elements.size() - 1));
        }

        return dValue;
    }

    @Override
    public void drawNodes(Canvas canvas, MapTransform transform, Paint pen, Point3D currentPoint)
    {
        // The dashed closing line starts at the live point being placed, if there is one, so the
        // outline shows how it would close once that point is added.
        Point3D lineStart = currentPoint;
        super.drawNodes(canvas, transform, pen, currentPoint);

        // With no live point, only an outline of three or more vertices gets the dashed edge from
        // its last vertex back to the first.
        if (currentPoint == null && this.elements.size() > 2)
        {
            lineStart = elements.get(this.elements.size() - 1);
        }

        if (this.elements.size() > 1 && lineStart != null)
        {
            double[] lineVertex = new double[4];
            lineVertex[0] = lineStart.easting;
            lineVertex[1] = lineStart.northing;
            lineVertex[2] = elements.get(0).easting;
            lineVertex[3] = elements.get(0).northing;

            float[] polyPoints = transform.coordsToScreen(lineVertex);
            // Dashes are 8 px with 8 px gaps; the effect is cleared right after so later strokes
            // with the shared pen are solid.
            pen.setPathEffect(new DashPathEffect(new float[] {8.0F, 8.0F}, 0));
            canvas.drawLines(polyPoints, pen);
            pen.setPathEffect(null);

            // A temporary polygon made of the current vertices plus the live point supplies the
            // length and area shown, so the labels preview the shape before the point is stored.
            PolygonEntity drawEntity = new PolygonEntity();
            for (int nIndex = 0; nIndex < this.elements.size(); ++nIndex)
            {
                drawEntity.addElement(this.elements.get(nIndex));
            }
            if (currentPoint != null)
            {
                IdPointElement pt = new IdPointElement();
                pt.copyFrom(currentPoint);
                drawEntity.addElement(pt);
            }
            drawEntity.refreshBounds();

            Point3D ptCenter = drawEntity.getAnchorPoint();
            double dTotalValue = drawEntity.getTotalLength();
            double dAreaValue = drawEntity.getStartValue();
            float[] point = transform.coordsToScreen(new double[]{ptCenter.easting, ptCenter.northing});
            UnitType lengthUnit = ProjectManager.getInstance().getLengthUnit();
            pen.setTextAlign(Paint.Align.CENTER);
            // The pen's style is saved and restored after the labels so the FILL needed for text
            // does not change later strokes.
            Paint.Style orgStyle = pen.getStyle();
            pen.setStyle(Paint.Style.FILL);
            // Three stacked lines sit around the anchor: perimeter one text height (plus 2 px)
            // above it, area on it, and the mu value one text height below when metric units are
            // on.
            canvas.drawText(TextUtil.format2("%s%s",TextUtil.formatDouble(lengthUnit.fromMeters(dTotalValue)), lengthUnit.getSuffix()), point[0], point[1] - pen.getTextSize() + 2, pen);
            canvas.drawText(TextUtil.format2("%s%s",TextUtil.formatDouble(lengthUnit.toAreaUnits(dAreaValue)), lengthUnit.getAreaSuffix()), point[0], point[1], pen);
            if (AppHelper.isMetricUnit())
            {
                // area in mu (1 m² = 0.0015 mu)
                canvas.drawText(TextUtil.format2("(%s亩)",TextUtil.formatDouble(dAreaValue * 0.0015, SystemConfig.getInstance().getDistanceDecimal() + 3)), point[0], point[1] + pen.getTextSize() + 2, pen);
            }
            pen.setStyle(orgStyle);

        }
    }

    @Override
    public void drawLabels(Canvas canvas, MapTransform mapTransform, Paint pen)
    {
        // Outside polygon survey mode the inherited polyline labels are drawn instead.
        if (SurveyManager.getInstance().getWorkMode() != WorkMode.WORK_MODE_SURVEY_POLYGON)
        {
            super.drawLabels(canvas, mapTransform, pen);
            return;
        }

        Point3D ptCenter = getAnchorPoint();
        if (ptCenter == null)
        {
            return;
        }

        double dTotalValue = getTotalLength();
        double dAreaValue = getStartValue();

        float[] point = new float[1];
        float[] eastings = new float[1];
        // eastings[0] receives the screen x and point[0] the screen y, which is how the drawText
        // calls below use them.
        mapTransform.coordToScreenInto(ptCenter.easting, ptCenter.northing, eastings, point);
        UnitType lengthUnit = ProjectManager.getInstance().getLengthUnit();
        pen.setTextAlign(Paint.Align.CENTER);
        pen.setStyle(Paint.Style.FILL);
        pen.setColor(0xff0000ff);
        canvas.drawText(TextUtil.format2("%s%s",TextUtil.formatDouble(lengthUnit.fromMeters(dTotalValue)), lengthUnit.getSuffix()), eastings[0], point[0] - pen.getTextSize() + 2, pen);
        canvas.drawText(TextUtil.format2("%s%s",TextUtil.formatDouble(lengthUnit.toAreaUnits(dAreaValue)), lengthUnit.getAreaSuffix()), eastings[0], point[0], pen);

        if (AppHelper.isMetricUnit())
        {
            canvas.drawText(TextUtil.format2("(%s亩)",TextUtil.formatDouble(dAreaValue * 0.0015, SystemConfig.getInstance().getDistanceDecimal() + 3)), eastings[0], point[0] + pen.getTextSize() + 2, pen);
        }
    }


    @Override
    public EntityType getEntityType()
    {
        return EntityType.ENTITY_TYPE_SHP_POLYGON;
    }

    @Override
    public void drawHighlight(Canvas canvas, MapTransform transform, Paint pen)
    {
        if (elements.size() < 2)
        {
            return;
        }

        double[] eastings = new double[elements.size() * 2];
        for (int nIndex = 0; nIndex < elements.size(); ++nIndex)
        {
            Point3D point = elements.get(nIndex);
            eastings[2 * nIndex + 0] = point.easting;
            eastings[2 * nIndex + 1] = point.northing;
        }

        float[] points = transform.coordsToScreen(eastings);

        // Two vertices give four floats, a single segment, so it is drawn with no closing edge.
        if (points.length == 4)
        {
            canvas.drawLines(points, pen);
            return;
        }

        // one segment per pair of consecutive points, plus the closing segment back to the first
        float[] linePoints = new float[points.length * 2];
        for (int nIndex = 0; nIndex < 4; ++nIndex)
        {
            linePoints[nIndex] = points[nIndex];
        }
        // Float offset nIndex is vertex nIndex/2, and its segment goes to linePoints[2*nIndex];
        // for three vertices (6 floats, 12 slots) the first copy gives v0-v1, this loop gives
        // v1-v2 at slots 4..7, and the lines below give v2-v0 at slots 8..11.
        for (int nIndex = 2; nIndex < points.length - 3; nIndex += 2)
        {
            linePoints[nIndex * 2 + 0] = points[nIndex + 0];
            linePoints[nIndex * 2 + 1] = points[nIndex + 1];
            linePoints[nIndex * 2 + 2] = points[nIndex + 2];
            linePoints[nIndex * 2 + 3] = points[nIndex + 3];
        }
        linePoints[points.length * 2 - 4] = points[points.length - 2];
        linePoints[points.length * 2 - 3] = points[points.length - 1];
        linePoints[points.length * 2 - 2] = points[0];
        linePoints[points.length * 2 - 1] = points[1];

        canvas.drawLines(linePoints, pen);


    }


    @Override
    public double getTotalLength()
    {
        double dValue = super.getTotalLength();

        if (this.elements.size() >= 3)
        {
            // The closing edge uses the distanceTo measure, where getTotalValue uses distance3DTo.
            dValue += elements.get(0).distanceTo(elements.get(this.elements.size() - 1));
        }

        return dValue;
    }

    @Override
    public boolean isClosed()
    {
        return (elements.size() >= 3);
    }

    public boolean containsPoint(double x, double y)
    {
        if (!hasValidData() || !isClosed())
        {
            return false;
        }

        Polygon polygon = (Polygon) buildGeometry();
        if (polygon == null)
        {
            return false;
        }

        GeometryFactory geometryFactory = new GeometryFactory();
        WKTReader wktReader = new WKTReader(geometryFactory);
        // Double.toString always writes a dot as the decimal separator, so this WKT parses
        // whatever the device locale is.
        String strWkt = "POINT(" + Double.toString(x) + " " + Double.toString(y) + ")";

        try
        {
            Point geo = (Point) wktReader.read(strWkt);
            // A point inside the polygon or on its boundary intersects as itself; outside it the
            // result is empty and the method returns false, and parse or geometry errors are
            // caught and also return false.
            com.vividsolutions.jts.geom.Geometry geoIntsection = polygon.intersection(geo);
            if (geoIntsection != null && geoIntsection.getGeometryType() == "Point" && !geoIntsection.isEmpty())
            {
                return true;
            }
        }
        catch (Exception e)
        {

        }

        return false;
    }

    @Override
    public boolean intersectsGeometry(com.vividsolutions.jts.geom.Geometry geometry)
    {
        // For a rectangular envelope ring, coordinates 0 and 2 are opposite corners, so the test
        // uses its centre: (0,0),(10,0),(10,10),(0,10),(0,0) is tested at (5,5). Geometries with
        // fewer than four coordinates never match.
        com.vividsolutions.jts.geom.Coordinate[] extent = geometry.getCoordinates();

        if (extent == null || extent.length < 4)
        {
            return false;
        }

        return containsPoint((extent[0].x + extent[2].x) / 2.0, (extent[0].y + extent[2].y) / 2.0);
    }

    @Override
    public double getValueAt(Point3D pointPosition)
    {

        return 0.0;
    }

}
