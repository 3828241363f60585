/*
 * A display-only CAD tool that measures between two picked points. It takes at most two point
 * elements, prompting for the first, then the second, then reporting completion. Once both exist
 * it draws the line between them with 2D and 3D lengths and azimuth. When the heights differ it
 * also shows the elevation difference and slope. isReady and commit both return false and base
 * entities are ignored, so nothing is saved.
 */
package app.cad.tools;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;

import com.alpha.surpro.R;

import app.cad.entity.BaseElement;
import app.cad.entity.BoundedEntity;
import app.cad.entity.ElementType;
import app.cad.entity.EntityType;
import app.cad.entity.Point3D;
import app.map.MapTransform;
import com.melvilor.base.AngleFormat;
import com.melvilor.base.AppHelper;
import com.melvilor.base.TextUtil;
import com.melvilor.base.UnitType;
import com.melvilor.project.ProjectManager;

public class PointDistanceElement extends CadTool {

    @Override
    public boolean isReady() {
        return false;
    }

    @Override
    public boolean isIncomplete() {
        return false;
    }

    @Override
    public ElementType getElementType() {
        // Only points are ever requested; addElement stops accepting after two.
        return ElementType.ELEMENT_TYPE_POINT;
    }

    @Override
    public String getPromptText(Context context) {
        switch (elements.size()) {
            case 0:
                return context.getString(R.string.cad_element_type_first_point);
            case 1:
                return context.getString(R.string.cad_element_type_second_point);
            default:
                return context.getString(R.string.string_prompt_finished);
        }
    }

    @Override
    public int getIconResId() {
        return R.drawable.icon_menu_tools_distance_measure;
    }

    @Override
    public EntityType getEntityType() {
        return EntityType.ENTITY_TYPE_TOOLS_MEASURE_DISTANCE;
    }

    @Override
    public void setBaseEntity(BoundedEntity entity) {
    }

    @Override
    public boolean commit() {
        return false;
    }

    @Override
    public void drawElements(Canvas canvas, MapTransform mapTransform, Paint paint, Point3D point3D) {
        super.drawElements( canvas,  mapTransform,  paint,  point3D);

        // Before two points exist only the base class drawing is shown.
        if( this.elements.size() >= 2)
        {
            Point3D point1 = (Point3D)elements.get(0);
            Point3D point2 = (Point3D)elements.get(1);
            Point point_s = mapTransform.coordToScreen( point1.easting, point1.northing);
            Point point_e = mapTransform.coordToScreen( point2.easting, point2.northing);

            canvas.drawLine(point_s.x, point_s.y, point_e.x, point_e.y, paint);
            float text_size = paint.getTextSize();
            // Text size is 12/240 of the shorter canvas side, e.g. 24 px on a 480 px wide portrait
            // canvas.
            paint.setTextSize( (float)(Math.min(canvas.getWidth(), canvas.getHeight()) * 12 / 240.0));

            int nOldColor = paint.getColor();
            paint.setStyle( Paint.Style.FILL);
            paint.setColor(Color.RED);
            Paint.Align old_align = paint.getTextAlign();
            paint.setTextAlign(Paint.Align.CENTER);

            // Lengths are converted from meters into the project unit, and the azimuth uses the
            // project angle format.
            UnitType lengthUnit = ProjectManager.getInstance().getLengthUnit();
            AngleFormat angleFormat = ProjectManager.getInstance().getAngleFormat();

            // The horizontal distance is kept because the slope figures below divide by it.
            double horizontalDistance = point1.distanceTo(point2);

            // Readouts are centred and stacked at baselines of 1 to 5 text heights.
            canvas.drawText(TextUtil.format2("%s:%s%s", AppHelper.getStringById(R.string.label_length_2d), TextUtil.formatDoubleAuto( lengthUnit.fromMeters(horizontalDistance), true), lengthUnit.getSuffix()),
                    canvas.getWidth()/2, paint.getTextSize(), paint);

            canvas.drawText(TextUtil.format2("%s:%s%s", AppHelper.getStringById(R.string.label_length_3d), TextUtil.formatDoubleAuto( lengthUnit.fromMeters(point1.distance3DTo(point2)), true), lengthUnit.getSuffix()),
                    canvas.getWidth()/2, 2 * paint.getTextSize(), paint);

            canvas.drawText(TextUtil.format2("%s:%s", AppHelper.getStringById(R.string.string_azimuth), angleFormat.formatWithMode(point1.azimuthTo(point2))), canvas.getWidth()/2, 3 * paint.getTextSize(), paint);

            double dElevationDiff =  point2.elevation - point1.elevation;
            // The elevation and slope lines appear only when the height difference exceeds 0.0001
            // m, which also keeps the ratio's divisor non-zero.
            if( Math.abs(dElevationDiff) > 0.0001){
                canvas.drawText(TextUtil.format2("%s:%s%s", AppHelper.getStringById(R.string.string_elevation_difference), TextUtil.formatDoubleAuto( lengthUnit.fromMeters(dElevationDiff), true), lengthUnit.getSuffix()), canvas.getWidth()/2, 4 * paint.getTextSize(), paint);

                // Slope is dz/h as a percent plus the ratio 1:(h/dz), both from meter values, e.g.
                // h = 50, dz = 2 gives 4% and 1:25.
                canvas.drawText(TextUtil.format2("%s:%s(1:%s)", AppHelper.getStringById(R.string.string_slope_distance),
                        TextUtil.formatDouble( dElevationDiff / horizontalDistance * 100) + "%", TextUtil.formatDouble(horizontalDistance / dElevationDiff)), canvas.getWidth()/2, 5 * paint.getTextSize(), paint);
            }

            // Colour, size and alignment are restored, but the FILL style set above is left on the
            // paint.
            paint.setColor(nOldColor);
            paint.setTextSize(text_size);
            paint.setTextAlign(old_align);
        }
    }

    @Override
    public boolean addElement(BaseElement element) {
        // A third and any later element is rejected with false.
        if( elements.size() >= 2){
            return false;
        }
        return super.addElement(element);
    }
}
