/*
 * Builds a rectangle from three picked points: a centre, a point fixing the half-width, and a
 * point whose distance from the centre-to-width line fixes the half-height. getElementType keeps
 * asking for points until three are held, and getDescription names the one expected next.
 * getParent turns the three into a closed polyline. drawPoints draws a dashed preview with length
 * labels while the cursor stands in for the missing points.
 */
package app.cad.entity;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;

import com.alpha.surpro.R;
import com.melvilor.base.TextUtil;
import com.melvilor.base.UnitType;
import com.melvilor.project.ProjectManager;

import app.map.MapTransform;

//由中点、一条边点、任意点 三点生成矩形（宽度为中点与一条边点的距离，长度为中点到一条边点构成的线到任意点的距离，生成矩形的角点次序按边点次序方向）
public class RectCenterElement extends RectEntity
{
    /**
     * Every one of the three inputs is a point; once three are held no further input is requested.
     */
    @Override
    public ElementType getElementType() {
        switch (elements.size()) {
        case 0:
        case 1:
        case 2:
            return ElementType.ELEMENT_TYPE_POINT;
        default:
            return ElementType.ELEMENT_TYPE_NULL;
        }
    }
    
    /**
     * The prompt follows the count already held: centre first, then the width point, then the
     * height point, and empty text once complete.
     */
    @Override
    public String getDescription(Context context) {
        switch (elements.size()) {
        case 0:
            return context.getString(R.string.cad_element_type_center_point);
        case 1:
            return context.getString(R.string.cad_element_type_width_point);
        case 2:
            return context.getString(R.string.cad_element_type_height_point);
        default:
            return "";
        }
    }
    
    @Override
    public EntityType getEntityType(){
        return EntityType.ENTITY_TYPE_RECT_BASE;
    }
    
    //由三点生成闭合矩形多段线
    @Override
    public BoundedEntity getParent() {
        // With fewer than three points there is no rectangle, so callers get null.
        if (elements.size() < 3) {
            return null;
        }
        
        Point3D pt0 = (Point3D)elements.get(0);
        Point3D pt1 = (Point3D)elements.get(1);
        // Direction of the centre-to-width-point edge, in radians from the easting axis.
        double dstAngle = Math.atan2(pt1.northing - pt0.northing, pt1.easting - pt0.easting);

        double width = pt0.distanceTo(pt1);

        // A two-point CadLine through the centre and the width point serves only to measure how
        // far the third point lies from that line; the distance becomes the half-height.
        PolylineElement elem = new CadLine();
        elem.addElement(elements.get(0));
        elem.addElement(elements.get(1));

        double height = elem.getDistanceTo((Point3D)elements.get(2));
        
        // The result copies this entity's colour and start station, and uses the getPointCount and
        // getLength values as its style and spacing.
        PolylineElement polyLine = new PolylineElement();
        polyLine.setColor(getColor());
        polyLine.setStartStation(getStartStation());
        polyLine.setStyle(getPointCount());
        polyLine.setSpacing(getLength());
        
        // Corners are walked by turning a quarter turn each step, and (-sin, cos) of the current
        // angle points a quarter turn left of it. The first corner sits height to the left of the
        // width point, and sides of 2*width, 2*height and 2*width follow, so the rectangle is
        // centred on the first point. Example: centre (0,0), width point (3,0) and height 2 give
        // corners (3,2), (-3,2), (-3,-2), (3,-2).
        Point3D pt = new Point3D();
        pt.easting = pt1.easting - Math.sin(dstAngle) * height;
        pt.northing = pt1.northing + Math.cos(dstAngle) * height;
        // Every corner takes the width point's elevation.
        pt.elevation = pt1.elevation;
        polyLine.addElement(pt);
        
        // After this turn the step points back past the centre, covering the full width on both
        // sides.
        dstAngle += Math.PI * 0.5;
        Point3D ptPrev = pt;
        pt = new Point3D();
        pt.easting = ptPrev.easting - Math.sin(dstAngle) * width * 2.0;
        pt.northing = ptPrev.northing + Math.cos(dstAngle) * width * 2.0;
        pt.elevation = ptPrev.elevation;
        polyLine.addElement(pt);
        
        dstAngle += Math.PI * 0.5;
        ptPrev = pt;
        pt = new Point3D();
        pt.easting = ptPrev.easting - Math.sin(dstAngle) * height * 2.0;
        pt.northing = ptPrev.northing + Math.cos(dstAngle) * height * 2.0;
        pt.elevation = ptPrev.elevation;
        polyLine.addElement(pt);
        
        dstAngle += Math.PI * 0.5;
        ptPrev = pt;
        pt = new Point3D();
        pt.easting = ptPrev.easting - Math.sin(dstAngle) * width * 2.0;
        pt.northing = ptPrev.northing + Math.cos(dstAngle) * width * 2.0;
        pt.elevation = ptPrev.elevation;
        polyLine.addElement(pt);
        
        // The side from the fourth corner back to the first comes from closing the polygon, not
        // from a fifth point.
        polyLine.closePolygon();

        return polyLine;
    }

    @Override
    public boolean isValid2() {
        // Complete only with exactly three points, which also switches off the live preview in
        // drawPoints.
        return elements.size() == 3;
    }
    
    @Override
    public void drawPoints(Canvas canvas, MapTransform transform, Paint paint, Point3D ptPosition) {
        // No preview is drawn once complete or when there is no cursor position; the stored points
        // are still drawn at the end.
        if (isValid2() || ptPosition == null) {
        } else if (elements.size() == 2) {
            // With two points held, the cursor acts as the third point.
            paint.setPathEffect(new DashPathEffect(new float[]{8, 8}, 0));   //线型控制
            
            // A throwaway rectangle built from the two stored points plus the cursor is drawn in
            // full with the dashed paint, leaving this entity's own points unchanged.
            RectCenterElement element = new RectCenterElement();
            element.addElement(elements.get(0));
            element.addElement(elements.get(1));

            element.addElement(ptPosition);

            element.drawElement(canvas, transform, paint, true);
            
            
            Point3D pointCenter = (Point3D)elements.get(0);
            Point3D pointSideWidth = (Point3D)elements.get(1);

            double dstAngle = Math.atan2(pointSideWidth.northing - pointCenter.northing,
                    pointSideWidth.easting - pointCenter.easting);

            PolylineElement elemTemp = new CadLine();
            elemTemp.addElement(elements.get(0));
            elemTemp.addElement(elements.get(1));

            // pt is the centre moved by the half-height along the left perpendicular, so it marks
            // the height leg drawn from the centre.
            double height = elemTemp.getDistanceTo(ptPosition);
            Point3D pt = new Point3D();
            pt.easting = pointCenter.easting - Math.sin(dstAngle) * height;
            pt.northing = pointCenter.northing + Math.cos(dstAngle) * height;
            pt.elevation = pointCenter.elevation;
            
            // drawLines reads pairs of points, so these eight values form two segments: centre to
            // width point, and pt back to centre.
            double points[] = new double[]{pointCenter.easting, pointCenter.northing, pointSideWidth.easting, pointSideWidth.northing, pt.easting, pt.northing, pointCenter.easting, pointCenter.northing};
            float[] screenPoint = transform.coordsToScreen(points);
            canvas.drawLines(screenPoint, paint);
            
            // The dash effect is cleared before the labels so they are drawn solid.
            paint.setPathEffect(null);
 
            //显示宽度、长度
            int nOldColor = paint.getColor();
            // Colour, style and alignment are saved here and restored after the labels, leaving
            // the caller's paint as it was.
            paint.setColor(transform.getLineDigits());   //数字颜色
            Paint.Style styleOld = paint.getStyle();
            Paint.Align oldAlign = paint.getTextAlign();
            paint.setStyle(Paint.Style.FILL);
            paint.setTextAlign(Paint.Align.CENTER);
 
            // Lengths are in metres and converted to the project's unit; the second label measures
            // centre to pt, which equals the half-height.
            UnitType unitTaget = ProjectManager.getInstance().getLengthUnit();

            String strText = TextUtil.formatDoubleAuto(unitTaget.fromMeters(pointCenter.distanceTo(pointSideWidth)), true) + unitTaget.getSuffix();
            // Each label is centred at the screen midpoint of its segment.
            canvas.drawText(strText, (screenPoint[0] + screenPoint[2]) / 2, (screenPoint[1] + screenPoint[3]) / 2, paint);

            strText = TextUtil.formatDoubleAuto(unitTaget.fromMeters(pointCenter.distanceTo(pt)), true) + unitTaget.getSuffix();
            canvas.drawText(strText, (screenPoint[0] + screenPoint[4]) / 2, (screenPoint[1] + screenPoint[5]) / 2, paint);
 
            paint.setStyle(styleOld);
            paint.setTextAlign(oldAlign);
            paint.setColor(nOldColor);
        } else if (elements.size() == 1) {
            // With one point held, a dashed line runs from it to the cursor and is labelled with
            // its length in project units.
            paint.setPathEffect(new DashPathEffect(new float[]{8, 8}, 0));   //线型控制
            
            Point3D pointFirst = (Point3D)elements.get(0);
            double points[] = new double[]{pointFirst.easting, pointFirst.northing, ptPosition.easting, ptPosition.northing};
            float[] screenPoint = transform.coordsToScreen(points);
            canvas.drawLines(screenPoint, paint);
            
            paint.setPathEffect(null);
 
            //显示边长
            int nOldColor = paint.getColor();
            paint.setColor(transform.getLineDigits());   //数字颜色
            Paint.Style styleOld = paint.getStyle();
            Paint.Align oldAlign = paint.getTextAlign();
            paint.setStyle(Paint.Style.FILL);
            paint.setTextAlign(Paint.Align.CENTER);
 
            UnitType unitTaget = ProjectManager.getInstance().getLengthUnit();
            
            String strText = TextUtil.formatDoubleAuto(unitTaget.fromMeters(ptPosition.distanceTo((Point3D)elements.get(0))), true) + unitTaget.getSuffix();
            canvas.drawText(strText, (screenPoint[0] + screenPoint[2]) / 2, (screenPoint[1] + screenPoint[3]) / 2, paint);
            
            paint.setStyle(styleOld);
            paint.setTextAlign(oldAlign);
            paint.setColor(nOldColor);
        }
        
        // The base class gets null instead of the cursor, so it draws only the stored points.
        super.drawPoints(canvas, transform, paint, null);
    }

    @Override
    public int getSubType() {
        return R.drawable.icon_menu_cad_rect_center;
    }
}
