/*
 * Finds where two picked entities intersect and stores one intersection as a calculated survey
 * point. setBaseEntity fills baseEntity first and then secondEntity. Once both are set,
 * getSolutions asks the base entity for its intersections with the second, and a point tapped
 * afterwards, held in selectedPoint, picks the nearest one. When CadConfig's feature flag is on, a
 * point name is asked for first as a TextElement; otherwise the name falls back to getDefaultName.
 * commit saves the chosen solution to the project database and writes matching lines to the raw
 * data outputs.
 */
package app.cad.tools;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;

import com.alpha.surpro.R;
import com.melvilor.base.AppHelper;
import com.melvilor.base.TextUtil;
import com.melvilor.coordconvert.CoordType;
import com.melvilor.coordconvert.tagBLHCoord;
import com.melvilor.coordconvert.tagNEhCoord;
import com.melvilor.base.PointType;
import com.melvilor.project.config.CadConfig;
import com.melvilor.project.data.ProjectDatabase;
import com.melvilor.project.data.RawDataWriter;
import com.melvilor.setting.coordsystem.CoordSystemManager2;
import com.melvilor.survey.record.CalculateRecord;
import com.melvilor.survey.record.CalculateType;
import com.melvilor.survey.record.PointRecord3;

import app.cad.entity.BaseElement;
import app.cad.entity.BoundedEntity;
import app.cad.entity.ElementType;
import app.cad.entity.EntityType;
import app.cad.entity.IdPointElement;
import app.cad.entity.Point3D;
import app.cad.entity.TextElement;
import app.map.MapTransform;

import java.util.ArrayList;
import java.util.Calendar;

public class ObjectIntersectTool extends CadTool {

    /**
     * The last point tapped after both entities are set; it only chooses among solutions and is
     * never stored as an element.
     */
    private Point3D selectedPoint = null;
    protected BoundedEntity secondEntity = null;
    
    /**
     * Uses the label of the first element when one exists, and returns an empty string if that
     * element is not a TextElement. With no elements it falls back to getDefaultName.
     */
    private String getSolutionName() {
        if (elements.size() > 0) {
            try {
                TextElement textElement = (TextElement)elements.get(0);
                return textElement.label;
            }
            catch (Exception ex) {
            }
        }
        else {
            return getDefaultName();
        }

        return "";
    }
    
    /**
     * Once both entities are chosen, a point is taken as the solution pick and a text element as
     * the point name, both without the base checks. Any other element reaches the base method,
     * which refuses it because the tool is ready.
     */
    @Override
    public boolean addElement(BaseElement element) {
        if (isReady()) {
            if (element instanceof Point3D) {
                selectedPoint = (Point3D)element;
                return true;
            }
            else if (element instanceof TextElement) {
                elements.add(element);
                return true;
            }
        }
        
        return super.addElement(element);
    }

    /**
     * The first entity becomes the base. A later, different entity becomes or replaces the second
     * one unless its native object is positive and equal to the base entity's native object.
     */
    @Override
    public void setBaseEntity(BoundedEntity entity) {
        if (baseEntity == null) {
            baseEntity = entity;
        }
        else if (baseEntity != entity) {
            if (entity.getNativeObject() <= 0 || entity.getNativeObject() != baseEntity.getNativeObject()) {
                secondEntity = entity;
            }
        }
    }

    /**
     * Undo order: the name element first, then the second entity together with the tapped pick,
     * then the base entity.
     */
    @Override
    public boolean removeLastElement() {
        if (super.removeLastElement()) {
            if (!isReady()) {
                selectedPoint = null;
            }
            return true;
        } 
        else if (secondEntity != null) {
            secondEntity = null;
            selectedPoint = null;
            return true;
        } 
        else if (baseEntity != null) {
            baseEntity = null;
            return true;
        }

        return false;
    }

    /**
     * No input is expected until both entities exist. A name is then expected only while the
     * feature flag is on and no name has been given; after that, input selects a solution.
     */
    @Override
    public ElementType getElementType() {
        if (isIncomplete()) {
            return ElementType.ELEMENT_TYPE_NULL;
        }
        if (CadConfig.getInstance().isFeatureEnabled() && elements.size() == 0) {
            return ElementType.ELEMENT_TYPE_TEXT;
        }

        return ElementType.ELEMENT_TYPE_SELECT_SOL;
    }

    /**
     * getSolutions recomputes the intersections on every call, so this prompt may compute them
     * twice.
     */
    @Override
    public String getPromptText(Context context) {
        if (isIncomplete()) {
            return context.getString(R.string.cad_element_type_select_object);
        } 
        else if (CadConfig.getInstance().isFeatureEnabled() && elements.size() == 0) {
            return context.getString(R.string.string_point_name);
        } 
        else if (getSolutions().size() > 1) {
            return context.getString(R.string.cad_element_type_select_solution);
        } 
        else if (getSolutions().size() > 0) {
            return context.getString(R.string.cad_element_type_can_finish);
        }
        
        return context.getString(R.string.cad_element_type_no_solution);
    }

    @Override
    public EntityType getEntityType() {
        return EntityType.ENTITY_TYPE_TOOLS_OBJECT_INTERSECT_POINT;
    }

    @Override
    public boolean isReady() {
        return secondEntity != null && baseEntity != null;
    }

    @Override
    public boolean isIncomplete() {
        return baseEntity == null || secondEntity == null;
    }

    @Override
    public void drawElements(Canvas canvas, MapTransform mapTransform, Paint paint, Point3D currentPoint) {
        int base_color = paint.getColor();
        paint.setColor(Color.RED);

        int base_width = 2;
        float base_strokeWidth = paint.getStrokeWidth();
        paint.setStrokeWidth(AppHelper.dpToPx(base_width));
        
        float base_textSize = paint.getTextSize();
        paint.setTextSize((float) (Math.min(canvas.getWidth(), canvas.getHeight()) / 240.0) * 8.0f);

        if (baseEntity != null) {
            baseEntity.drawElement(canvas, mapTransform, paint, true);
        }

        if (secondEntity != null) {
            secondEntity.drawElement(canvas, mapTransform, paint, true);
        }
        
        ArrayList<Point3D> solutions = getSolutions();
        if (solutions != null) {
            android.graphics.Paint.Style style = paint.getStyle();
            paint.setStyle(Paint.Style.FILL);
        
            paint.setTextSize(AppHelper.dpToPx(12));
            Point3D nearestSol = getNearestSolution();
            
            // Every solution except the chosen one is drawn in gray with a one-based label. A
            // solution counts as the chosen one when its easting and northing differences add up
            // to less than 0.0001, e.g. 0.00003 + 0.00004 = 0.00007.
            for (int i = solutions.size() - 1; i >= 0; --i) {
                Point3D sol = solutions.get(i);
                if (nearestSol == null || !(Math.abs(nearestSol.easting - sol.easting) + Math.abs(nearestSol.northing - sol.northing) < 0.0001)) {
                    float[] ptScreen = mapTransform.coordsToScreen(new double[] { sol.easting, sol.northing });
                    paint.setColor(0xBF888888);
                    canvas.drawCircle(ptScreen[0], ptScreen[1], pointRadius, paint);
                    canvas.drawText("Sol." + (i + 1), ptScreen[0] + pointRadius, ptScreen[1], paint);
                    paint.setColor(base_color);
                    canvas.drawCircle(ptScreen[0], ptScreen[1], pointRadius * 1.0f / 4.0f, paint);
                }
            }

            // The chosen solution is drawn last in highlightColor, so it sits on top, and it
            // carries the name the point will be saved under.
            if (nearestSol != null) {
                Point pt0 = mapTransform.coordToScreen(nearestSol.easting, nearestSol.northing);
                paint.setColor(highlightColor);
                canvas.drawCircle((float) pt0.x, (float) pt0.y, pointRadius, paint);
                canvas.drawText(getSolutionName(), pt0.x + pointRadius, pt0.y, paint);
                paint.setColor(base_color);
                canvas.drawCircle((float) pt0.x, (float) pt0.y, pointRadius * 1.0f / 4.0f, paint);
            }
            
            paint.setStyle(style);
        }

        paint.setColor(base_color);
        paint.setStrokeWidth(base_strokeWidth);
        paint.setTextSize(base_textSize);
    }

    /**
     * Returns what saveIntersectPoint reports when a solution exists.
     */
    @Override
    public boolean commit() {
        Point3D nearestSol = getNearestSolution();
        if (nearestSol != null) {
            return saveIntersectPoint(getSolutionName(), nearestSol);
        }

        // With no intersection nothing is saved and false is returned.
        return false;
    }

    /**
     * With no tapped point the first solution is chosen; otherwise the one closest to the tapped
     * point wins, starting from a 1e10 distance. The loop runs backwards with a strict comparison,
     * so among equal distances the highest index wins, e.g. distances 2, 1, 1 pick index 2.
     */
    public Point3D getNearestSolution() {
        ArrayList<Point3D> solutions = getSolutions();
        if (solutions.size() <= 0) {
            return null;
        }
        
        int nearestSolIndex = 0;
        if (this.selectedPoint != null) {
            double shortestSquareDist = 10000000000.0f;
            for (int i = solutions.size() - 1; i >= 0; --i) {
                double dist = this.selectedPoint.distanceTo(solutions.get(i));
                if (dist < shortestSquareDist) {
                    nearestSolIndex = i;
                    shortestSquareDist = dist;
                }
            }
        }
        
        return solutions.get(nearestSolIndex);
    }

    /**
     * Builds a fresh list on each call from collectIntersections, adding each IdPointElement as a
     * Point3D. A tool that is not ready, or a null result, yields an empty list, never null.
     */
    public ArrayList<Point3D> getSolutions() {
        ArrayList<Point3D> solutions = new ArrayList<Point3D>();
        if (!isReady()) {
            return solutions;
        }
        
        ArrayList<IdPointElement> pointElements = baseEntity.collectIntersections(secondEntity);
        if (pointElements != null) {
            for (IdPointElement idPointElement : pointElements) {
                solutions.add(idPointElement);
            }
        }

        return solutions;
    }

    /**
     * The record stores the Point3D easting value as north and northing as east, the same mapping
     * ToolManager.draw uses when it builds a Point3D from a device coordinate. The BLH part is
     * converted from those same values.
     */
    public boolean saveIntersectPoint(String name, Point3D neLocal) {
        PointRecord3 point = new PointRecord3();
        point.name = name;
        point.code = "";
        point.setPointType(PointType.POINT_TYPE_CALCULATE);

        CalculateRecord calculatRecord = (CalculateRecord) point.plainRecord;

        calculatRecord.coordType = CoordType.TYPE_COORD_NEH;
        calculatRecord.neh.setNorth(neLocal.easting);
        calculatRecord.neh.setEast(neLocal.northing);
        calculatRecord.neh.setHeight(neLocal.elevation);
        tagBLHCoord blhCoord = CoordSystemManager2.getInstance().nehToBlh(neLocal.easting, neLocal.northing, neLocal.elevation);
        calculatRecord.blh.copyFrom(blhCoord);
        calculatRecord.calcType = CalculateType.TYPE_CALCULATE_NULL;

        // Success depends only on the insert returning a non-negative value; the raw-data lines
        // below are written whether or not the insert worked.
        boolean bResult = ProjectDatabase.getInstance().insertPoint(point) >= 0;

        // save rw5 file
        String strValue = TextUtil.format2("--DT%s\r\n--TM%s\r\n", 
                TextUtil.formatDate("MM-dd-yyyy", Calendar.getInstance().getTime()),
                TextUtil.formatDate("HH:mm:ss", Calendar.getInstance().getTime()));

        // The date and time header goes only to the RW5 output, ahead of the point line.
        RawDataWriter.getInstance().writeRw5Data(strValue);

        tagNEhCoord neCoord = calculatRecord.neh;
        // The GS line gives north, east and elevation to four decimals, plus the point-type label,
        // and is written to both the raw and RW5 outputs. The initialization line after it goes to
        // the raw output only.
        strValue = TextUtil.format2("GS,PN%s,N %.4f,E %.4f,EL%.4f,--%s\r\n",
                name,
                neCoord.getNorth(),
                neCoord.getEast(),
                neCoord.getHeight(),
                point.getPointType().getLabel());
        RawDataWriter.getInstance().writeRawData(strValue);
        RawDataWriter.getInstance().writeRw5Data(strValue);

        strValue = "Initialization time 0,00s\r\n";
        RawDataWriter.getInstance().writeRawData(strValue);

        return bResult;
    }

    @Override
    public int getIconResId() {
        return R.drawable.icon_menu_cad_tools_object_intersect;
    }
}
