package app.cad.entity;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;

import com.alpha.surpro.R;

import app.map.MapTransform;

//由中点、一条边的中点 两点生成正方形（半边长为中点与边中点的距离，角点次序按边点方向）
public class SquareCenterEntity extends RectEntity
{
    @Override
    public ElementType getElementType() {
        switch (elements.size()) {
        case 0:
        case 1:
            return ElementType.ELEMENT_TYPE_POINT;
        default:
            return ElementType.ELEMENT_TYPE_NULL;
        }
    }

    @Override
    public String getDescription(Context context) {
        switch (elements.size()) {
        case 0:
            return context.getString(R.string.cad_element_type_center_point);
        case 1:
            return context.getString(R.string.cad_element_type_width_point);
        default:
            return "";
        }
    }

    @Override
    public EntityType getEntityType() {
        return EntityType.ENTITY_TYPE_SQUARE_CENTER;
    }

    @Override
    public boolean isValid2() {
        return elements.size() == 2;
    }

    //由两点生成闭合正方形多段线
    @Override
    public BoundedEntity getParent() {
        if (elements.size() < 2) {
            return null;
        }

        Point3D pt0 = (Point3D) elements.get(0);
        Point3D pt1 = (Point3D) elements.get(1);
        double dstAngle = Math.atan2(pt1.northing - pt0.northing, pt1.easting - pt0.easting);
        double half = pt0.distanceTo(pt1);

        PolylineElement polyLine = new PolylineElement();
        polyLine.setColor(getColor());
        polyLine.setStartStation(getStartStation());
        polyLine.setStyle(getPointCount());
        polyLine.setSpacing(getLength());

        // First corner: the side point moved a quarter turn counterclockwise by the half side,
        // then each edge turns another quarter turn and runs a full side.
        Point3D pt = new Point3D();
        pt.easting = pt1.easting - Math.sin(dstAngle) * half;
        pt.northing = pt1.northing + Math.cos(dstAngle) * half;
        pt.elevation = pt1.elevation;
        polyLine.addElement(pt);

        for (int i = 0; i < 3; i++) {
            dstAngle += Math.PI * 0.5;
            Point3D ptPrev = pt;
            pt = new Point3D();
            pt.easting = ptPrev.easting - Math.sin(dstAngle) * half * 2.0;
            pt.northing = ptPrev.northing + Math.cos(dstAngle) * half * 2.0;
            pt.elevation = ptPrev.elevation;
            polyLine.addElement(pt);
        }

        polyLine.closePolygon();

        return polyLine;
    }

    @Override
    public void drawPoints(Canvas canvas, MapTransform transform, Paint paint, Point3D ptPosition) {
        // With the center placed, the square to the cursor is previewed dashed.
        if (!isValid2() && ptPosition != null && elements.size() == 1) {
            paint.setPathEffect(new DashPathEffect(new float[]{8, 8}, 0));

            SquareCenterEntity element = new SquareCenterEntity();
            element.addElement(elements.get(0));
            element.addElement(ptPosition);
            element.drawElement(canvas, transform, paint, true);

            paint.setPathEffect(null);
        }

        super.drawPoints(canvas, transform, paint, null);
    }

    @Override
    public int getSubType() {
        return R.drawable.icon_menu_cad_square_center;
    }
}
