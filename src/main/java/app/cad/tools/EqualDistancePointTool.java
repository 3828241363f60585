/*
 * Places points at equal spacing along a selected line or arc entity and saves them as calculated
 * survey points. The user first picks a visible base entity. The user then enters a spacing length
 * and, when the CAD feature flag is on, a starting point name. getElementType and getPromptText
 * tell the caller which input comes next. computeDivisionPoints derives the positions from the
 * base entity's stationing, drawElements previews them with serial names, and commit writes each
 * one through saveDividePoint to the project database and the raw data logs.
 */
package app.cad.tools;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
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
import com.melvilor.lineroadlib.tagStakeNode;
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
import app.cad.entity.ElementType;
import app.cad.entity.EntityType;
import app.cad.entity.LengthElement;
import app.cad.entity.Point3D;
import app.cad.entity.PointEntity;
import app.cad.entity.PolylineElement;
import app.cad.entity.TextElement;
import app.map.MapTransform;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Elements hold the spacing as a LengthElement at index 0 and an optional TextElement name at
 * index 1, while baseEntity is the entity being divided.
 */
public class EqualDistancePointTool extends CadTool {

    /**
     * Until a second element exists the default name is used; if index 1 is not a TextElement, the
     * cast throws and an empty name is returned instead.
     */
    private String getPointName() {
        // 返回第二个元素（点名）
        if (elements.size() > 1) {
            try {
                return ((TextElement) elements.get(1)).label;
            } catch (Exception e) {
                return "";
            }
        } else {
            return getDefaultName();
        }
    }

    @Override
    public boolean addElement(BaseElement element) {
        // Enforces the input order: a length is accepted only as the first element and text only
        // as the second, and anything else, including a second length, is rejected with false.
        if (elements.size() == 0 && element.getType() == ElementType.ELEMENT_TYPE_LENGTH) {
            elements.add(element);
            return true;
        } else if (elements.size() == 1 && element.getType() == ElementType.ELEMENT_TYPE_TEXT) {
            elements.add(element);
            return true;
        }
        return false;
    }

    @Override
    public void setBaseEntity(BoundedEntity baseEntity) {
        // An invisible entity is ignored, so the earlier selection, or none, stays in place.
        if (!baseEntity.isVisible()) {
            return;
        }
        this.baseEntity = baseEntity;
    }

    @Override
    public boolean removeLastElement() {
        // Undo runs in reverse of entry: typed elements are removed first, and only when none are
        // left is the base entity deselected.
        if (elements.size() > 0) {
            return super.removeLastElement();
        } else if (baseEntity != null) {
            baseEntity = null;
            return true;
        }
        return false;
    }

    @Override
    public ElementType getElementType() {
        // With no base entity nothing can be typed yet, so no element type is requested.
        if (isIncomplete()) {
            return ElementType.ELEMENT_TYPE_NULL;
        }

        switch (elements.size()) {
            case 0:     // 共线距离
                return ElementType.ELEMENT_TYPE_LENGTH;
            case 1:     // 点名
                // The name step is offered only when the CAD feature flag is on; otherwise, and
                // after the name has been given, NULL signals that no more input is needed.
                if (CadConfig.getInstance().isFeatureEnabled()) {
                    return ElementType.ELEMENT_TYPE_TEXT;
                }
                break;
            default:
                break;
        }
        return ElementType.ELEMENT_TYPE_NULL;
    }

    @Override
    public String getPromptText(Context context) {
        // Prompts follow the same steps as getElementType and end with the can-finish message once
        // no more input is expected.
        if (isIncomplete()) {
            return context.getString(R.string.cad_element_type_select_object);
        }

        switch (elements.size()) {
            case 0:     // 共线距离
                return context.getString(R.string.cad_element_type_divide_length);
            case 1:     // 点名
                if (CadConfig.getInstance().isFeatureEnabled()) {
                    return context.getString(R.string.cad_element_type_point_name_first);
                }
                break;
            default:
                break;
        }
        return context.getString(R.string.cad_element_type_can_finish);
    }

    @Override
    public EntityType getEntityType() {
        return EntityType.ENTITY_TYPE_TOOLS_DISTANCE_POINT;
    }

    @Override
    public boolean isReady() {
        // The spacing length alone is enough to compute points, because the name is optional.
        return elements.size() >= 1;
    }

    @Override
    public boolean isIncomplete() {
        return baseEntity == null;
    }

    @Override
    public void drawElements(Canvas canvas, final MapTransform transform, Paint paint, final Point3D cursorCoord) {
        int iColor = paint.getColor();

        paint.setColor(Color.RED);
        float fLineWidth = paint.getStrokeWidth();
        paint.setStrokeWidth(AppHelper.dpToPx(2));

        float fTextSize = paint.getTextSize();
        // 动态文字大小
        float fScale = (float) (Math.min(canvas.getWidth(), canvas.getHeight()) / 240.0);
        // Text scales with the shorter canvas side: a 1080 x 1920 canvas gives a scale of 4.5 and
        // so 36 px text.
        paint.setTextSize(8.0f * fScale);

        // 高亮显示基准线段/圆弧
        if (baseEntity != null) {
            baseEntity.drawHighlight(canvas, transform, paint);

            // Before a spacing is entered, the entity's total length is printed one third of the
            // way along it, converted to the project length unit, as a guide for choosing the
            // spacing.
            if (elements.size() <= 0) {
                double dLength = baseEntity.getTotalLength();
                tagStakeNode stakeNode = new tagStakeNode();
                baseEntity.fillStakeNode(dLength / 3.0, 0, stakeNode);
                Point screenPoint = transform.coordToScreen(stakeNode.getNorth(), stakeNode.getEast());

                int iLineColor = paint.getColor();
                paint.setColor(transform.getLineDigits());

                paint.setTextSize(12 * fScale);

                // Style and alignment are saved here and restored below so that the candidate
                // drawing that follows is unaffected.
                Paint.Style preStyle = paint.getStyle();
                Paint.Align preAlign = paint.getTextAlign();

                paint.setStyle(Paint.Style.FILL);
                paint.setTextAlign(Paint.Align.CENTER);

                UnitType llUnit = ProjectManager.getInstance().getLengthUnit();
                String strLength = TextUtil.formatDoubleAuto(llUnit.fromMeters(dLength), true) + llUnit.getSuffix();
                canvas.drawText(strLength, screenPoint.x, screenPoint.y, paint);

                paint.setStyle(preStyle);
                paint.setTextAlign(preAlign);
                paint.setColor(iLineColor);
            }
        }

        // 绘制候选点
        ArrayList<Point3D> ptList = computeDivisionPoints();
        if (ptList != null) {
            Paint.Style preStyle = paint.getStyle();
            paint.setStyle(Paint.Style.FILL);
            paint.setTextSize(AppHelper.dpToPx(12));

            String strPoint = getPointName();
            // Each candidate gets a highlight circle labelled with its name and then a smaller dot
            // in the caller's original colour; names advance with nextSerialName in the same order
            // commit uses, so the preview labels match the names that get saved.
            for (int i = 0; i < ptList.size(); ++i) {
                Point3D point = ptList.get(i);
                Point ptCoord = transform.coordToScreen(point.easting, point.northing);
                paint.setColor(highlightColor);
                canvas.drawCircle(ptCoord.x, ptCoord.y, pointRadius, paint);
                canvas.drawText(strPoint, ptCoord.x + pointRadius, ptCoord.y, paint);

                strPoint = TextUtil.nextSerialName(strPoint);
                paint.setColor(iColor);
                canvas.drawCircle(ptCoord.x, ptCoord.y, pointRadius * 1.0f / 4.0f, paint);
            }
            paint.setStyle(preStyle);
        }

        // Restores the colour, stroke width and text size that were changed above.
        paint.setColor(iColor);
        paint.setStrokeWidth(fLineWidth);
        paint.setTextSize(fTextSize);
    }

    @Override
    public boolean commit() {
        // Saves the division points in list order and advances the name serially after each one,
        // so the saved names follow the same sequence the preview showed.
        ArrayList<Point3D> ptList = computeDivisionPoints();
        if (ptList != null) {
            String strPoint = getPointName();
            for (int i = 0; i < ptList.size(); ++i) {
                Point3D point = ptList.get(i);
                saveDividePoint(strPoint, point);
                strPoint = TextUtil.nextSerialName(strPoint);
            }
            return true;
        } else if (baseEntity != null) {
            if (!isReady()) {
                return false;
            }

            LengthElement llLength = (LengthElement) elements.get(0);
            BoundedEntity entity = baseEntity.buffer(llLength.length);
            if (entity != null && entity != baseEntity) {
                // 替换操作
                CadDataManager.getInstance().replaceEntity(baseEntity, entity);
                baseEntity = entity;
            }
            return true;
        } else {
            return false;
        }
    }

    public ArrayList<Point3D> computeDivisionPoints() {
        ArrayList<Point3D> ptList = new ArrayList<>();
        // An empty list, not null, is returned when there is no entity or no spacing yet.
        if (baseEntity == null || !isReady()) {
            return ptList;
        }

        LengthElement llLength = (LengthElement) elements.get(0);
        // 长度下限制
        if (llLength.length < 0.01) {
            return ptList;
        }

        double dLength = baseEntity.getTotalLength();
        // Offsets run from one spacing up to, but not including, the total length, and each is
        // added to the entity's start station. A total of 10 with a spacing of 3 gives offsets 3,
        // 6 and 9, while a total of 9 gives only 3 and 6, so neither end of the entity gets a
        // point.
        for (double dOffset = llLength.length; dOffset < dLength; dOffset += llLength.length) {
            tagStakeNode stakeNode = new tagStakeNode();
            // If the entity cannot resolve a station, the points found so far are returned.
            if (!baseEntity.fillStakeNode(baseEntity.getStartStation() + dOffset, 0, stakeNode)) {
                return ptList;
            }

            Point3D point = new Point3D();
            point.easting = stakeNode.getNorth();
            point.northing = stakeNode.getEast();
            point.elevation = stakeNode.getHeight();
            ptList.add(point);
        }
        return ptList;
    }

    public boolean saveDividePoint(final String strPointName, final Point3D point) {
        // Builds a calculated-point record holding the point's coordinates as NEh, plus a
        // latitude/longitude/height copy converted by the current coordinate system.
        PointRecord3 pointRecord = new PointRecord3();
        pointRecord.name = strPointName;
        pointRecord.code = "";
        pointRecord.setPointType(PointType.POINT_TYPE_CALCULATE);

        CalculateRecord plainRecord = (CalculateRecord) pointRecord.plainRecord;
        plainRecord.coordType = CoordType.TYPE_COORD_NEH;
        plainRecord.neh.setNorth(point.easting);
        plainRecord.neh.setEast(point.northing);
        plainRecord.neh.setHeight(point.elevation);
        tagBLHCoord blhCoord = CoordSystemManager2.getInstance().nehToBlh(point.easting, point.northing, point.elevation);
        plainRecord.blh.copyFrom(blhCoord);

        // A polyline with exactly two vertices is a single segment, so the point is also recorded
        // as an offset-point calculation. The record stores both vertices, sets value1 to the
        // straight distance from the first vertex, and sets value2 to zero because the point lies
        // on the line.
        if (baseEntity instanceof PolylineElement) {
            if (baseEntity.getElementCount() == 2) {
                plainRecord.calcType = CalculateType.TYPE_CALCULATE_OFFSET_POINT;
                Point3D ptPrevious = (Point3D) baseEntity.getElement(0);
                PointEntity point0 = new PointEntity();
                point0.x = ptPrevious.easting;
                point0.y = ptPrevious.northing;
                point0.z = ptPrevious.elevation;
                plainRecord.points.add(point0);

                plainRecord.value1 = ptPrevious.distanceTo(point);

                ptPrevious = (Point3D) baseEntity.getElement(1);
                point0 = new PointEntity();
                point0.x = ptPrevious.easting;
                point0.y = ptPrevious.northing;
                point0.z = ptPrevious.elevation;
                plainRecord.points.add(point0);

                plainRecord.value2 = 0;
            }
        }

        // 数据库保存
        boolean bDone = (ProjectDatabase.getInstance().insertPoint(pointRecord) >= 0);

        // 原始数据记录
        String strDate = TextUtil.format2("--DT%s\r\n--TM%s\r\n",
                TextUtil.formatDate("MM-dd-yyyy", Calendar.getInstance().getTime()),
                TextUtil.formatDate("HH:mm:ss", Calendar.getInstance().getTime()));
        // The date and time header goes only to the RW5 log. The GS line goes to both logs with
        // four decimals and is tagged with the calculation type label, and the closing line goes
        // only to the raw log.
        RawDataWriter.getInstance().writeRw5Data(strDate);
        // RAW: GS
        tagNEhCoord gsCoord = plainRecord.neh;
        String strRawData = TextUtil.format2("GS,PN%s,N %.4f,E %.4f,EL%.4f,--%s\r\n",
                strPointName,
                gsCoord.getNorth(), gsCoord.getEast(), gsCoord.getHeight(),
                plainRecord.calcType.getLabel());
        RawDataWriter.getInstance().writeRawData(strRawData);
        RawDataWriter.getInstance().writeRw5Data(strRawData);
        RawDataWriter.getInstance().writeRawData("Initialization time 0,00s\r\n");

        // The result reflects only the database insert; the log lines are written either way.
        return bDone;
    }

    @Override
    public int getIconResId() {
        return R.drawable.icon_menu_cad_tools_equally_distance;
    }
}
