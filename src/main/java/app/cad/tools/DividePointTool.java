/*
 * Computes and stores the points that split the segment between two picked points into a given
 * number of equal parts. Input arrives in a fixed order in the inherited elements list: two
 * Point3D points at indices 0 and 1, a CountElement at 2, and, when the CadConfig feature flag is
 * on, a TextElement at 3 holding the first point name. getElementType and getPromptText read the
 * list size to decide which input to ask for next. drawElements previews the segment and the
 * division points, and commit stores each point through savePoint. computeDividePoints supplies
 * the coordinates for both preview and commit, and both name the points with getLabel followed by
 * TextUtil.nextSerialName.
 */
package app.cad.tools;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;

import com.alpha.surpro.R;
import com.melvilor.base.AppHelper;
import com.melvilor.base.PointType;
import com.melvilor.base.TextUtil;
import com.melvilor.base.UnitType;
import com.melvilor.coordconvert.CoordType;
import com.melvilor.coordconvert.tagBLHCoord;
import com.melvilor.coordconvert.tagNEhCoord;
import com.melvilor.project.ProjectManager;
import com.melvilor.project.config.CadConfig;
import com.melvilor.project.data.CadDataManager;
import com.melvilor.project.data.ProjectDatabase;
import com.melvilor.project.data.RawDataWriter;
import com.melvilor.setting.coordsystem.CoordSystemManager2;
import com.melvilor.survey.record.CalculateRecord;
import com.melvilor.survey.record.CalculateType;
import com.melvilor.survey.record.PointRecord3;

import app.cad.entity.BaseElement;
import app.cad.entity.BoundedEntity;
import app.cad.entity.CountElement;
import app.cad.entity.ElementType;
import app.cad.entity.EntityType;
import app.cad.entity.Point3D;
import app.cad.entity.PointEntity;
import app.cad.entity.TextElement;
import app.map.MapTransform;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * DividePointTool —— 等分点计算工具。
 *
 * <p>交互流程：
 * <ol>
 *   <li>选取两个点</li>
 *   <li>输入等分数（不小于2的整数）</li>
 * </ol>
 * <p>点命名：可输入第一个等分点名称，后续点名依次递增。
 * <p>高程规则：高程 = H1 + (H2 - H1) * i / N。
 */
public class DividePointTool extends CadTool {

    /**
     * Name of the first division point: the label of the entry at index 3 when one was entered, an
     * empty string if that entry is not a TextElement, otherwise getDefaultName().
     */
    private String getLabel() {
        if (elements.size() > 3) {
            try {
                return ((TextElement) elements.get(3)).label;
            } catch (Exception e) {
                return "";
            }
        }

        return getDefaultName();
    }


    @Override
    public boolean addElement(BaseElement element) {
        // Once both points and the count are in (isReady), a TextElement is appended directly as
        // the name entry at index 3; every other input goes through the inherited handling.
        if (isReady() && element instanceof TextElement) {
            elements.add(element);
            return true;
        }

        return super.addElement(element);
    }

    @Override
    public ElementType getElementType() {
        // The list size decides the next input: sizes 0 and 1 ask for points, 2 for the count, and
        // 3 for a name only when the feature flag is on; any other size returns the null type, so
        // no more input is requested.
        switch (elements.size()) {
            case 0:
            case 1:
                return ElementType.ELEMENT_TYPE_POINT;
            case 2:
                return ElementType.ELEMENT_TYPE_NUMBER;
            default: {
                if ((CadConfig.getInstance().isFeatureEnabled()) && elements.size() == 3) {
                    return ElementType.ELEMENT_TYPE_TEXT;
                }

                return ElementType.ELEMENT_TYPE_NULL;
            }
        }
    }

    @Override
    public boolean isIncomplete() {
        return false;
    }

    @Override
    public String getPromptText(Context context) {
        // Prompts follow getElementType case by case, so the two switches have to change together.
        switch (elements.size()) {
            case 0:
                return context.getString(R.string.cad_element_type_first_point);
            case 1:
                return context.getString(R.string.cad_element_type_second_point);
            case 2:
                return context.getString(R.string.cad_element_type_divide_count);
            default: {
                if ((CadConfig.getInstance().isFeatureEnabled()) && elements.size() == 3) {
                    return context.getString(R.string.cad_element_type_point_name_first);
                }

                return context.getString(R.string.cad_element_type_can_finish);
            }
        }
    }

    @Override
    public EntityType getEntityType() {
        return EntityType.ENTITY_TYPE_TOOLS_DIVIDE_POINT;
    }

    @Override
    public boolean isReady() {
        // True once both points and the count exist; the name at index 3 is optional.
        return elements.size() >= 3;
    }


    @Override
    public void drawElements(Canvas canvas, MapTransform mapTransform, Paint paint, Point3D touchPoint) {
        super.drawElements(canvas, mapTransform, paint, touchPoint);

        // The paint comes from the caller, so its color, stroke width and text size are saved here
        // and restored at the end.
        int nOldColor = paint.getColor();
        paint.setColor(0xFFFF0000);
        float fLineWidth = paint.getStrokeWidth();
        paint.setStrokeWidth(AppHelper.dpToPx(2));
        float textSize = paint.getTextSize();
        // Text scales with the shorter canvas side: a 480 by 960 canvas gives a ratio of 2, so
        // this text is 16 px.
        float ratio = (float) (Math.min(canvas.getWidth(), canvas.getHeight()) / 240.0);
        paint.setTextSize(8.0f * ratio);

        // Step1:绘制线段
        if (elements.size() >= 2) {
            Point3D p1 = (Point3D) elements.get(0);
            Point3D p2 = (Point3D) elements.get(1);

            Point screen1 = mapTransform.coordToScreen(p1.easting, p1.northing);
            Point screen2 = mapTransform.coordToScreen(p2.easting, p2.northing);

            canvas.drawLine(screen1.x, screen1.y, screen2.x, screen2.y, paint);

            // The segment length is labelled at the midpoint in the project length unit, but only
            // until the count is entered.
            if (elements.size() < 3) {
                int nColor = paint.getColor();
                paint.setColor(mapTransform.getLineDigits());
                paint.setTextSize(12.0f * ratio);

                Paint.Style nStyle = paint.getStyle();
                Paint.Align nAlign = paint.getTextAlign();
                paint.setStyle(Paint.Style.FILL);
                paint.setTextAlign(Paint.Align.CENTER);

                UnitType unitType = ProjectManager.getInstance().getLengthUnit();

                String strText = TextUtil.formatDoubleAuto(unitType.fromMeters(p1.distanceTo(p2)), true) + unitType.getSuffix();
                canvas.drawText(strText, (screen1.x + screen2.x) / 2, (screen1.y + screen2.y) / 2, paint);

                paint.setStyle(nStyle);
                paint.setTextAlign(nAlign);

                paint.setColor(nColor);
            }
        }

        // computeDividePoints returns an empty list rather than null, so nothing is drawn here
        // before a valid count exists.
        ArrayList<Point3D> pDividePoints = computeDividePoints();
        if (pDividePoints != null) {
            Paint.Style nStyle = paint.getStyle();
            paint.setStyle(Paint.Style.FILL);
            paint.setTextSize(AppHelper.spToPx(12));

            String strText = getLabel();

            // Each point gets a highlight circle with its name and a quarter-radius dot in the
            // original color. Names advance with nextSerialName exactly as in commit, so the
            // preview shows the names that will be stored.
            for (int i = 0; i < pDividePoints.size(); ++i) {
                Point3D p = pDividePoints.get(i);
                Point s = mapTransform.coordToScreen(p.easting, p.northing);

                paint.setColor(highlightColor);
                canvas.drawCircle(s.x, s.y, pointRadius, paint);
                canvas.drawText(strText, s.x + pointRadius, s.y, paint);

                strText = TextUtil.nextSerialName(strText);

                paint.setColor(nOldColor);
                canvas.drawCircle(s.x, s.y, pointRadius * 1.0f / 4.0f, paint);
            }

            paint.setStyle(nStyle);
        }

        paint.setColor(nOldColor);
        paint.setStrokeWidth(fLineWidth);
        paint.setTextSize(textSize);
    }

    @Override
    public boolean commit() {
        // When points exist, each one is saved under the next name in the series, and true is
        // returned whatever the individual saves report.
        ArrayList<Point3D> pDividePoints = computeDividePoints();
        if (!pDividePoints.isEmpty()) {
            String strLabel = getLabel();

            for (int i = 0; i < pDividePoints.size(); ++i) {
                savePoint(strLabel, pDividePoints.get(i));

                strLabel = TextUtil.nextSerialName(strLabel);
            }

            return true;
        } else if ((baseEntity != null) && isReady()) {
            CountElement countElement = (CountElement) elements.get(2);

            if (countElement.count < 2) {
                return false;
            }

            double dBufferDistance = baseEntity.getTotalLength() / countElement.count;

            BoundedEntity bufferLineEntity = baseEntity.buffer(dBufferDistance);

            if ((bufferLineEntity != null) && bufferLineEntity != baseEntity) {
                CadDataManager.getInstance().replaceEntity(baseEntity, bufferLineEntity);
                baseEntity = bufferLineEntity;
            }

            return true;
        }

        return false;
    }

    /**
     * 计算等分点坐标列表。
     *
     * @return 按顺序排列的等分点 Point3D 列表 ─ P(i) 满足
     *         P(i).E = P1.E + (P2.E−P1.E) * i/N ，
     *         P(i).N = P1.N + (P2.N−P1.N) * i/N ;   (i = 1 .. N−1)
     *         P(i).H = P1.H + (P2.H−P1.H) * i/N ;
     */
    public ArrayList<Point3D> computeDividePoints() {
        ArrayList<Point3D> pDividePoints = new ArrayList<>();

        // Too few inputs or a count below 2 give an empty list, which the callers test instead of
        // null.
        if (!isReady()) {
            return pDividePoints;
        }

        CountElement countElement = (CountElement) elements.get(2);
        if (countElement.count < 2) {
            return pDividePoints;
        }

        Point3D p1 = (Point3D) elements.get(0);
        Point3D p2 = (Point3D) elements.get(1);

        // The azimuth is treated as degrees and converted to radians for cos and sin.
        double dAzimuth = p1.azimuthTo(p2) * Math.PI / 180.0f;
        double dDistance = p1.distanceTo(p2);
        double dStep = dDistance / countElement.count;

        // Points come from stepping along the azimuth from P1. For a distance of 10 and a count of
        // 4 the step is 2.5, so offsets 2.5, 5 and 7.5 are emitted and 10 is excluded by the
        // 0.0001 margin, giving N−1 points. If the points coincide, the step is 0 and 0 < −0.0001
        // fails at once, so the loop yields nothing and cannot run forever.
        for (double dOffset = dStep; dOffset < dDistance - 0.0001; dOffset += dStep) {
            Point3D p = new Point3D();
            p.easting = p1.easting + Math.cos(dAzimuth) * dOffset;
            p.northing = p1.northing + Math.sin(dAzimuth) * dOffset;
            // Elevation uses the same fraction of the distance: H1 100, H2 110 and a count of 4
            // give 102.5, 105 and 107.5.
            p.elevation = p1.elevation + (p2.elevation - p1.elevation) * dOffset / dDistance;

            pDividePoints.add(p);
        }

        return pDividePoints;
    }

    /**
     * 保存一个计算点（与 ExtendPointTool.saveExtendPoint 相同模式）。
     *
     * @param strPointName  点名
     * @param calcPoint     计算点坐标
     * @return true = 保存成功
     */
    public boolean savePoint(String strPointName, Point3D calcPoint) {
        // Each division point is stored as a calculated point with NEH coordinates, plus BLH
        // converted through the current coordinate system.
        PointRecord3 pointRecord = new PointRecord3();
        pointRecord.name = strPointName;
        pointRecord.code = "";
        pointRecord.setPointType(PointType.POINT_TYPE_CALCULATE);

        CalculateRecord pPlainRecord = (CalculateRecord) pointRecord.plainRecord;
        pPlainRecord.coordType = CoordType.TYPE_COORD_NEH;

        pPlainRecord.neh.setNorth(calcPoint.easting);
        pPlainRecord.neh.setEast(calcPoint.northing);
        pPlainRecord.neh.setHeight(calcPoint.elevation);

        tagBLHCoord xBLHCoord = CoordSystemManager2.getInstance().nehToBlh(calcPoint.easting, calcPoint.northing, calcPoint.elevation);
        pPlainRecord.blh.copyFrom(xBLHCoord);

        // 设置计算点依据信息：类型、起点、终点
        if (elements.size() >= 2) {
            // The record keeps both end points as its basis; value1 holds the distance from P1 to
            // this point and value2 is 0.
            pPlainRecord.calcType = CalculateType.TYPE_CALCULATE_OFFSET_POINT;

            Point3D p1 = (Point3D) elements.get(0);
            PointEntity basePoint1 = new PointEntity();
            basePoint1.x = p1.easting;
            basePoint1.y = p1.northing;
            basePoint1.z = p1.elevation;
            pPlainRecord.points.add(basePoint1);
            pPlainRecord.value1 = p1.distanceTo(calcPoint);

            Point3D p2 = (Point3D) elements.get(1);
            PointEntity basePoint2 = new PointEntity();
            basePoint2.x = p2.easting;
            basePoint2.y = p2.northing;
            basePoint2.z = p2.elevation;
            pPlainRecord.points.add(basePoint2);
            pPlainRecord.value2 = 0;
        }

        // Any insert result above -1, including 0, counts as success.
        int nResult = ProjectDatabase.getInstance().insertPoint(pointRecord) > -1 ? 1 : 0;

        // 同步 RW5 输出
        String strDate = TextUtil.format2("--DT%s\r\n--TM%s\r\n",
                TextUtil.formatDate("MM-dd-yyyy", Calendar.getInstance().getTime()),
                TextUtil.formatDate("HH:mm:ss", Calendar.getInstance().getTime()));
        // The date/time header goes to the RW5 stream only. The point line then goes to both the
        // raw and RW5 streams, and the initialization line to raw only. All of these writes happen
        // whatever the insert returned.
        RawDataWriter.getInstance().writeRw5Data(strDate);

        tagNEhCoord ne = pPlainRecord.neh;
        strDate = TextUtil.format2("GS,PN%s,N %.4f,E %.4f,EL%.4f,--%s\r\n",
                strPointName, ne.getNorth(), ne.getEast(), ne.getHeight(), pPlainRecord.calcType.getLabel());
        RawDataWriter.getInstance().writeRawData(strDate);
        RawDataWriter.getInstance().writeRw5Data(strDate);
        RawDataWriter.getInstance().writeRawData("Initialization time 0,00s\r\n");

        return nResult > 0;
    }


    @Override
    public void setBaseEntity(BoundedEntity baseEntity) {

    }

    @Override
    public int getIconResId() {
        return R.drawable.icon_menu_point_calculate_equal_point;
    }
}
