/*
 * Computes a point beyond the second of two picked points along their direction, previews it and
 * stores it as a calculated point. The inherited elements list fills in order: two Point3D points
 * at indices 0 and 1, a LengthElement with the extension distance at 2, and, when
 * isProjectCoordinate is true, a TextElement name at 3. getElementType and getPromptText read the
 * list size to decide which input to ask for next. drawElements previews the baseline and a dashed
 * extension, and commit saves the result of computeExtendPoint through saveExtendPoint. Both the
 * preview and the save take the point name from getLabel.
 */
package app.cad.tools;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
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
import app.cad.entity.LengthElement;
import app.cad.entity.Point3D;
import app.cad.entity.PointEntity;
import app.cad.entity.TextElement;
import app.map.MapTransform;

import java.util.Calendar;

/**
 * ExtendPointTool —— 延长线计算工具。
 *
 * <p>交互流程：
 * <ol>
 *   <li>选择基准线（两个点）。基准线方向即延伸方向。</li>
 *   <li>输入延伸长度（沿基准线方向向外延伸的距离）</li>
 *   <li>自动计算延伸点坐标（平面 + 高程）。</li>
 *   <li>输入点名称。</li>
 * </ol>
 *
 * <p>高程：沿直线比例插值计算。
 */
public class ExtendPointTool extends CadTool {

    /**
     * Point name: the label of the entry at index 3 when present, empty if that entry is not a
     * TextElement, otherwise getDefaultName().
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
        // After both points and the distance are in, a TextElement is appended directly as the
        // name; every other input uses the inherited handling.
        if (isReady() && element instanceof TextElement) {
            elements.add(element);
            return true;
        }

        return super.addElement(element);
    }

    @Override
    public ElementType getElementType() {
        // Sizes 0 and 1 ask for points, 2 for a length, and 3 for a name only when
        // isProjectCoordinate is true; otherwise the null type ends input.
        switch (elements.size()) {
            case 0:
            case 1:
                return ElementType.ELEMENT_TYPE_POINT;
            case 2:
                return ElementType.ELEMENT_TYPE_LENGTH;
            default: {
                if (isProjectCoordinate() && elements.size() == 3) {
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
        switch (elements.size()) {
            case 0:
                return context.getString(R.string.cad_element_type_first_point);
            case 1:
                return context.getString(R.string.cad_element_type_second_point);
            case 2:
                return context.getString(R.string.string_distance);
            default: {
                // With the flag on, the name comes at size 3 and finishing is offered at size 4.
                // With it off, finishing is offered at size 3. Any other size falls through to an
                // empty prompt.
                if (isProjectCoordinate()) {
                    switch (elements.size()) {
                        case 3:
                            return context.getString(R.string.string_point_name);
                        case 4:
                            return context.getString(R.string.cad_element_type_can_finish);
                    }
                } else {
                    if (elements.size() == 3) {
                        return context.getString(R.string.cad_element_type_can_finish);
                    }
                }

                return "";
            }
        }
    }

    @Override
    public EntityType getEntityType() {
        return EntityType.ENTITY_TYPE_TOOLS_EXTEND_POINT;
    }

    @Override
    public boolean isReady() {
        return elements.size() >= 3; // 两个基准点与延伸距离均已输入
    }


    @Override
    public void drawElements(Canvas canvas, MapTransform mapTransform, Paint paint, Point3D touchPoint) {
        super.drawElements(canvas, mapTransform, paint, touchPoint);

        // Color, stroke width and text size of the caller's paint are restored at the end; style,
        // alignment and path effect are restored right where they are changed.
        int nOldColor = paint.getColor();
        paint.setColor(0xFFFF0000);
        float fLineWidth = paint.getStrokeWidth();
        paint.setStrokeWidth(AppHelper.dpToPx(2));
        float textSize = paint.getTextSize();
        float ratio = (float) (Math.min(canvas.getWidth(), canvas.getHeight()) / 240.0);
        paint.setTextSize(8.0f * ratio);

        // Step1: 绘制基准线 P1→P2
        if (elements.size() >= 2) {
            Point3D p1 = (Point3D) elements.get(0);
            Point3D p2 = (Point3D) elements.get(1);

            Point screen1 = mapTransform.coordToScreen(p1.easting, p1.northing);
            Point screen2 = mapTransform.coordToScreen(p2.easting, p2.northing);

            canvas.drawLine(screen1.x, screen1.y, screen2.x, screen2.y, paint);

            // 基线长度标注
            {
                // Unlike the division tool, this baseline length label stays visible after the
                // distance is entered.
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

        // Step2: 绘制延长线 P2→延伸点
        if (isReady()) {
            // computeExtendPoint returns null for coincident base points, so in that case nothing
            // is drawn beyond the baseline.
            Point3D extendPoint = computeExtendPoint();
            if (extendPoint != null) {
                // The extension is dashed, 8 px on and 8 px off. The effect is cleared right
                // after, so later drawing with this paint stays solid.
                paint.setPathEffect(new DashPathEffect(new float[]{8, 8}, 0));

                Point3D p2 = (Point3D) elements.get(1);
                Point s1 = mapTransform.coordToScreen(p2.easting, p2.northing);
                Point s2 = mapTransform.coordToScreen(extendPoint.easting, extendPoint.northing);

                canvas.drawLine(s1.x, s1.y, s2.x, s2.y, paint);

                paint.setPathEffect(null);

                // 在延伸点上显示标签 + 圆点
                int nColor = paint.getColor();
                Paint.Style nStyle = paint.getStyle();
                paint.setStyle(Paint.Style.FILL);
                paint.setTextSize(AppHelper.dpToPx(12));

                paint.setColor(highlightColor);
                canvas.drawCircle(s2.x, s2.y, pointRadius, paint);
                canvas.drawText(getLabel(), s2.x + pointRadius, s2.y, paint);

                paint.setColor(nColor);
                canvas.drawCircle(s2.x, s2.y, pointRadius * 1.0f / 4.0f, paint);
                paint.setStyle(nStyle);
            }
        }

        paint.setColor(nOldColor);
        paint.setStrokeWidth(fLineWidth);
        paint.setTextSize(textSize);
    }

    @Override
    public boolean commit() {
        // Nothing is saved when computeExtendPoint gives null; otherwise the result is whatever
        // the save returns.
        Point3D extendPoint = computeExtendPoint();
        if (extendPoint != null) {
            return saveExtendPoint(getLabel(), extendPoint);
        }

        return false;
    }

    /**
     * 计算延伸点坐标。
     *
     * <p>延长线 = 从 P2 沿 P1→P2 方向向外延伸输入的距离。
     * 计算坐标 = 延长终点。高程 = 沿延伸线按比例插值。
     *
     * @return 延伸点坐标 Point3D，如果条件不满足返回 null。
     */
    public Point3D computeExtendPoint() {
        if (!isReady()) {
            return null;
        }

        Point3D p1 = (Point3D) elements.get(0);
        Point3D p2 = (Point3D) elements.get(1);
        LengthElement lengthElement = (LengthElement) elements.get(2);

        // Base points closer than 0.0001 give no usable direction, so null is returned before the
        // division by the baseline distance below.
        if (p1.distanceTo(p2) < 0.0001) {
            return null; // 基准点重合
        }

        // 延长方向 = P1→P2
        double dAzimuth = p1.azimuthTo(p2) * Math.PI / 180.0f;

        double dDistance = p1.distanceTo(p2);
        double dDistanceExt = lengthElement.length; // 延长距离

        Point3D extendPoint = new Point3D();
        // The point starts at P2, not P1, and moves along the P1→P2 azimuth; a negative length
        // moves it back toward P1.
        extendPoint.easting = p2.easting + Math.cos(dAzimuth) * dDistanceExt;
        extendPoint.northing = p2.northing + Math.sin(dAzimuth) * dDistanceExt;
        // 延长点高程 = P2高程 + (P2高程 - P1高程) * 延长距离 / 原始距离
        // 等价于：P2高程 + 原始比例 * 延长距离
        extendPoint.elevation = p2.elevation + (p2.elevation - p1.elevation) * dDistanceExt / dDistance;

        return extendPoint;
    }

    /**
     * Reads the CadConfig feature flag that decides whether a point name is requested.
     */
    protected boolean isProjectCoordinate() { return CadConfig.getInstance().isFeatureEnabled(); }

    /**
     * 保存延伸点到数据库。
     */
    public boolean saveExtendPoint(String strPointName, Point3D calcPoint) {
        // Stores the point as a calculated point with NEH coordinates, plus BLH converted through
        // the current coordinate system.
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

        // 设置计算点依据信息：类型、起点、终点、延长距离
        if (elements.size() >= 3) {
            // The record's basis is both base points, and value1 holds the extension distance.
            pPlainRecord.calcType = CalculateType.TYPE_CALCULATE_EXTEND_POINT;

            Point3D p1 = (Point3D) elements.get(0);
            PointEntity basePoint1 = new PointEntity();
            basePoint1.x = p1.easting;
            basePoint1.y = p1.northing;
            basePoint1.z = p1.elevation;
            pPlainRecord.points.add(basePoint1);

            Point3D p2 = (Point3D) elements.get(1);
            PointEntity basePoint2 = new PointEntity();
            basePoint2.x = p2.easting;
            basePoint2.y = p2.northing;
            basePoint2.z = p2.elevation;
            pPlainRecord.points.add(basePoint2);

            LengthElement lengthElement = (LengthElement) elements.get(2);
            pPlainRecord.value1 = lengthElement.length;
        }

        long nResult = ProjectDatabase.getInstance().insertPoint(pointRecord);

        // The insert result is mapped by sign to -1, 0 or 1. Only a positive result counts as
        // success, so 0 fails here, unlike in the division tool, and nothing is written to the raw
        // streams after a failed insert.
        int nSaveResult = -1;
        if (nResult < 0) {
            nSaveResult = -1;
        } else if (nResult == 0) {
            nSaveResult = 0;
        } else {
            nSaveResult = 1;
        }

        if (nSaveResult <= 0) {
            return false;
        }

        // 同步 RW5 输出
        String strDate = TextUtil.format2("--DT%s\r\n--TM%s\r\n",
                TextUtil.formatDate("MM-dd-yyyy", Calendar.getInstance().getTime()),
                TextUtil.formatDate("HH:mm:ss", Calendar.getInstance().getTime()));
        // The date/time header goes to the RW5 stream only. It is written only after a successful
        // insert.
        RawDataWriter.getInstance().writeRw5Data(strDate);

        // The point line goes to both the raw and RW5 streams, with coordinates to four decimals
        // and the calculation type label; the initialization line goes to raw only.
        tagNEhCoord ne = pPlainRecord.neh;
        strDate = TextUtil.format2("GS,PN%s,N %.4f,E %.4f,EL%.4f,--%s\r\n",
                strPointName, ne.getNorth(), ne.getEast(), ne.getHeight(), pPlainRecord.calcType.getLabel());
        RawDataWriter.getInstance().writeRawData(strDate);
        RawDataWriter.getInstance().writeRw5Data(strDate);
        RawDataWriter.getInstance().writeRawData("Initialization time 0,00s\r\n");

        // Returns true once insertPoint has stored the point.
        return true;
    }


    @Override
    public void setBaseEntity(BoundedEntity baseEntity) {

    }

    @Override
    public int getIconResId() {
        return R.drawable.icon_menu_point_calculate_extend_point;
    }
}
