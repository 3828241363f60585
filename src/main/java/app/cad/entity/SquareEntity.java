package app.cad.entity;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;

import com.alpha.surpro.R;

import app.map.MapTransform;

//由一条边的两个端点生成正方形（其余角点在边的左侧，次序按边点次序方向）
public class SquareEntity extends RectEntity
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
            return context.getString(R.string.cad_element_type_first_point);
        case 1:
            return context.getString(R.string.cad_element_type_second_point);
        default:
            return "";
        }
    }

    @Override
    public EntityType getEntityType() {
        return EntityType.ENTITY_TYPE_SQUARE;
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

        Point3D p0 = (Point3D) elements.get(0);
        Point3D p1 = (Point3D) elements.get(1);
        double angle = Math.atan2(p1.northing - p0.northing, p1.easting - p0.easting);
        double side = p0.distanceTo(p1);

        PolylineElement polylineElement = new PolylineElement();
        polylineElement.setColor(getColor());
        polylineElement.setStartStation(getStartStation());
        polylineElement.setStyle(getPointCount());
        polylineElement.setSpacing(getLength());
        polylineElement.addElement(p0);
        polylineElement.addElement(p1);

        Point3D p = new Point3D();
        p.easting = p1.easting - Math.sin(angle) * side;
        p.northing = p1.northing + Math.cos(angle) * side;
        p.elevation = p1.elevation;
        polylineElement.addElement(p);

        p = new Point3D();
        p.easting = p0.easting - Math.sin(angle) * side;
        p.northing = p0.northing + Math.cos(angle) * side;
        p.elevation = p0.elevation;
        polylineElement.addElement(p);

        polylineElement.closePolygon();

        return polylineElement;
    }

    @Override
    public void drawPoints(Canvas canvas, MapTransform transform, Paint paint, Point3D ptPosition) {
        // With one point placed, the square to the cursor is previewed dashed.
        if (!isValid2() && ptPosition != null && elements.size() == 1) {
            paint.setPathEffect(new DashPathEffect(new float[]{8, 8}, 0));

            SquareEntity element = new SquareEntity();
            element.addElement(elements.get(0));
            element.addElement(ptPosition);
            element.drawElement(canvas, transform, paint, true);

            paint.setPathEffect(null);
        }

        super.drawPoints(canvas, transform, paint, null);
    }

    @Override
    public int getSubType() {
        return R.drawable.icon_menu_cad_square;
    }
}
