/*
 * A CAD tool that measures from a picked point to a chosen bounded entity. The first element is
 * the picked point, and a base entity is accepted only if it can project that point. When
 * CadConfig reports the feature enabled, a text element then supplies the name. The projection of
 * the point onto the entity is the measured target, which the shared findMeasuredTarget feeds to
 * isReady, commit and drawing. Drawing shows the connecting line with 2D and 3D lengths and the
 * elevation difference. Commit stores the target as a calculated point record and writes matching
 * raw-data log lines.
 */
package app.cad.tools;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;

import com.alpha.surpro.R;
import com.melvilor.coordconvert.CoordType;
import com.melvilor.coordconvert.tagBLHCoord;

import app.cad.entity.BaseElement;
import app.cad.entity.BoundedEntity;
import app.cad.entity.ElementType;
import app.cad.entity.EntityType;
import app.cad.entity.Point3D;
import app.cad.entity.TextElement;
import app.map.MapTransform;
import com.melvilor.base.AppHelper;
import com.melvilor.base.PointType;
import com.melvilor.base.TextUtil;
import com.melvilor.base.UnitType;
import com.melvilor.project.ProjectManager;
import com.melvilor.project.config.CadConfig;
import com.melvilor.project.data.ProjectDatabase;
import com.melvilor.project.data.RawDataWriter;
import com.melvilor.setting.coordsystem.CoordSystemManager2;
import app.survey.config.CoordRecord;
import com.melvilor.survey.record.PointRecord2;
import com.melvilor.survey.record.PointRecord3;

import java.util.Calendar;

/**
 * Input state is elements[0] as the picked Point3D, then baseEntity, then an optional TextElement
 * at elements[1] holding the name.
 */
public class ObjectDistanceElement extends CadTool {

    @Override
    public boolean isReady() {
       // True only when a base entity is set and still projects the first point; any missing piece
       // makes findMeasuredTarget return null.
       return  findMeasuredTarget() != null;
    }

    @Override
    public boolean isIncomplete() {
        // A point has been picked but no entity accepted yet; getElementType and getPromptText
        // both check this first, so the user is asked for an object instead of more points.
        return (elements.size() >= 1 && baseEntity == null);
    }

    @Override
    public boolean addElement(BaseElement element) {
        // With two or more elements already present, a further TextElement is appended directly;
        // every other case, including the first text at size 1, goes through the base class.
        if( elements.size() > 1 && element instanceof TextElement){
            elements.add(element);
            return true;
        }
        return super.addElement(element);
    }

    @Override
    public ElementType getElementType() {
        // This check must stay first: with one element and no entity the tool wants an entity, not
        // the TEXT input that size 1 would otherwise select.
        if( isIncomplete()){
            return ElementType.ELEMENT_TYPE_NULL;
        }

        if( elements.size() == 0){
            return ElementType.ELEMENT_TYPE_POINT;
        }

        // Point and entity are set, so the next input is the name text; with the feature off, or
        // once the text is added (size 2), NULL means no further input.
        if (CadConfig.getInstance().isFeatureEnabled() && elements.size() == 1) {
            return ElementType.ELEMENT_TYPE_TEXT;
        }

        return ElementType.ELEMENT_TYPE_NULL;
    }

    @Override
    public String getPromptText(Context context) {

        // The prompts follow the same order of cases as getElementType so the message matches the
        // expected input.
        if( isIncomplete()){
            return context.getString(R.string.cad_element_type_select_object);
        }

        if( elements.size() == 0){
            return context.getString(R.string.cad_element_type_select_point);
        }

        if (CadConfig.getInstance().isFeatureEnabled()) {
            switch (elements.size()) {
                case 1:
                    return context.getString(R.string.string_point_name);
                case 2:
                    return context.getString(R.string.cad_element_type_can_finish);
            }
        }else if (elements.size() == 1){
            return context.getString(R.string.cad_element_type_can_finish);
        }

        // Reached for states with no prompt, e.g. size 2 with the feature off.
        return "";
    }

    @Override
    public int getIconResId() {
        return R.drawable.icon_menu_tools_object_distance_measure;
    }

    @Override
    public EntityType getEntityType() {
        return EntityType.ENTITY_TYPE_TOOLS_MEASURE_OBJECT_DISTANCE;
    }

    @Override
    public void setBaseEntity(BoundedEntity entity) {
        // Needs the picked point first; an entity whose projectPoint returns null for it is
        // ignored and the previous baseEntity is kept.
        if( elements.size() < 1){
            return;
        }

        Point3D point = (Point3D)elements.get(0);
        if( entity.projectPoint(point) == null){
            return;
        }

        baseEntity = entity;
    }

    @Override
    public boolean removeLastElement() {
        // Undo runs in reverse order of input: the name text first, then the accepted entity, and
        // only then the picked point.
        if( elements.size() > 1){
            return super.removeLastElement();
        }else if (baseEntity != null) {
            baseEntity = null;
            return true;
        }
        else{
            return super.removeLastElement();
        }
    }

    @Override
    public boolean commit() {

        // Nothing is saved unless the point projects onto the entity; the name comes from
        // getLabel.
        Point3D point3D = findMeasuredTarget();
        if( point3D != null){
            return saveMeasureRecord( getLabel(), point3D);
        }
        return false;
    }

    @Override
    public void drawElements(Canvas canvas, MapTransform mapTransform, Paint paint, Point3D point3D) {
        super.drawElements( canvas,  mapTransform,  paint,  point3D);

        // Drawn only once an entity is set, and skipped below when the projection fails.
        if( this.elements.size() >= 1 && baseEntity != null )
        {
            Point3D point1 = (Point3D)elements.get(0);
            Point3D point2 = baseEntity.projectPoint(point1);
            if(point2 != null) {

                // The 2 dp stroke covers the highlight and the line; the old width is restored right
                // after the line.
                float oldStrokeWidth = paint.getStrokeWidth();
                paint.setStrokeWidth(AppHelper.dpToPx(2));
                baseEntity.drawHighlight(canvas, mapTransform, paint);

                float text_size = paint.getTextSize();
                // Text size is 12/240 of the shorter canvas side, e.g. a 480 x 800 canvas gives 24
                // px text.
                paint.setTextSize((float) (Math.min(canvas.getWidth(), canvas.getHeight()) * 12 / 240.0));

                int nOldColor = paint.getColor();
                paint.setColor(Color.RED);

                Paint.Style oldStyle = paint.getStyle();
                paint.setStyle( Paint.Style.FILL);

                Paint.Align old_align = paint.getTextAlign();
                paint.setTextAlign( Paint.Align.CENTER);

                // 绘制测量连线
                Point point_s = mapTransform.coordToScreen(point1.easting, point1.northing);
                Point point_e = mapTransform.coordToScreen(point2.easting, point2.northing);

                canvas.drawLine(point_s.x, point_s.y, point_e.x, point_e.y, paint);

                paint.setStrokeWidth(oldStrokeWidth);

                // The readouts are centred horizontally and stacked at baselines of 1, 2 and 3
                // text heights; distances are computed in meters and converted to the project
                // length unit.
                UnitType lengthUnit  = ProjectManager.getInstance().getLengthUnit();

                double horizontalDistance = point1.distanceTo( point2);
                canvas.drawText(TextUtil.format2("%s:%s%s", AppHelper.getStringById(R.string.label_length_2d), TextUtil.formatDoubleAuto( lengthUnit.fromMeters(horizontalDistance), true), lengthUnit.getSuffix()),
                        canvas.getWidth()/2, paint.getTextSize(), paint);

                canvas.drawText(TextUtil.format2("%s:%s%s", AppHelper.getStringById(R.string.label_length_3d), TextUtil.formatDoubleAuto( lengthUnit.fromMeters(point1.distance3DTo(point2)), true), lengthUnit.getSuffix()),
                    canvas.getWidth()/2, 2 * paint.getTextSize(), paint);

                // The difference is target minus picked point, and its line is only drawn when it
                // exceeds 0.0001 m in magnitude.
                double dElevationDiff =  point2.elevation - point1.elevation;
                if( Math.abs(dElevationDiff) > 0.0001) {
                    canvas.drawText(TextUtil.format2("%s:%s%s", AppHelper.getStringById(R.string.string_elevation_difference), TextUtil.formatDoubleAuto( lengthUnit.fromMeters(dElevationDiff), true), lengthUnit.getSuffix()),
                            canvas.getWidth()/2, 3 * paint.getTextSize(), paint);
                }

                // Colour, size and alignment are restored here, but the style stays FILL until the
                // target markers below are drawn.
                paint.setColor(nOldColor);
                paint.setTextSize(text_size);
                paint.setTextAlign(old_align);

                nOldColor = paint.getColor();
                paint.setTextSize(AppHelper.dpToPx(12));
                // The target marker is a filled circle in highlightColor with the label beside it
                // at 12 dp text size.
                Point point = mapTransform.coordToScreen(point2.easting, point2.northing);
                paint.setColor(highlightColor);
                canvas.drawCircle(point.x, point.y, pointRadius, paint);
                canvas.drawText(getLabel(), point.x + pointRadius, point.y, paint);
                paint.setColor(nOldColor);

                // A quarter-radius dot in the restored colour is drawn over the highlight circle
                // before the style is restored.
                canvas.drawCircle(point.x, point.y, pointRadius*1.0f/4, paint);
                paint.setStyle(oldStyle);
            }
        }
    }

    public Point3D findMeasuredTarget(){
        // Returns the projection of elements[0] onto baseEntity, or null when either is missing or
        // projectPoint yields null.
        if( baseEntity != null && elements.size() > 0){
            Point3D point = (Point3D)elements.get(0);
            return baseEntity.projectPoint(point);
        }
        return null;
    }

    private String getLabel() {
        // The name is the second element's label; if that element is not a TextElement the cast
        // throws and the name is empty; with one element the default name is used.
        if (elements.size() > 1) {
            try{
                TextElement textElement = (TextElement) elements.get(1);
                return textElement.label;
            }
            catch( Exception e){
                return "";
            }
        }
        return getDefaultName();
    }

    /**
     * Builds a calculated-type PointRecord3 from the target, stores it, and logs it; the plain
     * record carries both NEH and the BLH converted by CoordSystemManager2.
     */
    public boolean saveMeasureRecord(String strName, Point3D point3D){
        PointRecord3 pointRecord3 = new PointRecord3();
        pointRecord3.name = strName;
        pointRecord3.code = "";
        pointRecord3.setPointType(PointType.POINT_TYPE_CALCULATE);

        PointRecord2 pointRecord_o = (PointRecord2)pointRecord3.plainRecord;
        pointRecord_o.coordType = CoordType.TYPE_COORD_NEH;
        pointRecord_o.neh.setNorth(point3D.easting);
        pointRecord_o.neh.setEast(point3D.northing);
        pointRecord_o.neh.setHeight(point3D.elevation);

        tagBLHCoord blh =  CoordSystemManager2.getInstance().nehToBlh(point3D.easting, point3D.northing, point3D.elevation);
        pointRecord_o.blh.copyFrom(blh);

        // Success means insertPoint returned a non-negative value; the log lines below are written
        // whatever the outcome.
        boolean bAddResult = ProjectDatabase.getInstance().insertPoint(pointRecord3) >= 0;

        // The date and time header goes only to the RW5 stream.
        String strLogText = TextUtil.format2("--DT%s\r\n--TM%s\r\n"
                , TextUtil.formatDate("MM-dd-yyyy", Calendar.getInstance().getTime())
                , TextUtil.formatDate("HH:mm:ss", Calendar.getInstance().getTime()));

        RawDataWriter.getInstance().writeRw5Data(strLogText);

        // The GS line carries the name, the stored N, E and EL to four decimals, and the point
        // type label; it goes to both the raw and RW5 streams.
        strLogText = TextUtil.format2("GS,PN%s,N %.4f,E %.4f,EL%.4f,--%s\r\n"
                , strName, pointRecord_o.neh.getNorth(), pointRecord_o.neh.getEast(), pointRecord_o.neh.getHeight()
                , pointRecord3.getPointType().getLabel());

        RawDataWriter.getInstance().writeRawData(strLogText);
        RawDataWriter.getInstance().writeRw5Data(strLogText);
        // The initialization line is written only to the raw stream.
        RawDataWriter.getInstance().writeRawData("Initialization time 0,00s\r\n");

        // Only the database result is returned; logging has no effect on it.
        return bAddResult;
    }
}
