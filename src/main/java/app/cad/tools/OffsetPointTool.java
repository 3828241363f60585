/*
 * Computes a point at a given station and sideways offset from a selected base entity and saves it
 * as a calculated survey point. After the entity is picked, the user enters a station and an
 * offset, then optionally a name and a reference point. getElementType and getPromptText describe
 * which step comes next. computeCandidates produces a point on each side of the entity,
 * findNearestPoint picks the one nearest the reference point, drawElements previews them all, and
 * commit saves the picked one through saveOffsetPoint to the database and the raw logs.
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
 * Elements hold the station length at index 0, the offset length at index 1 and an optional
 * TextElement name at index 2, while the reference point is kept outside the list.
 */
public class OffsetPointTool extends CadTool {

    /**
     * Set when a Point3D arrives after station and offset are known; it only decides which
     * candidate is picked, is never saved, and is cleared when undo leaves fewer than two
     * elements.
     */
    private Point3D refPoint = null; // 选择计算点时候的参考点

    /**
     * Until a third element exists the default name is used; a third element that is not text
     * makes the cast fail and yields an empty name.
     */
    private String getPointName() {
        // 返回第三个元素（点名）
        if (elements.size() > 2) {
            try {
                return ((TextElement) elements.get(2)).label;
            } catch (Exception e) {
                return "";
            }
        } else {
            return getDefaultName();
        }
    }

    @Override
    public boolean addElement(BaseElement element) {
        // 两个长度后就默认进行选择点
        if (elements.size() <= 2 && ElementType.ELEMENT_TYPE_LENGTH == element.getType()) {
            elements.add(element);
            return true;
        }

        // 已选择目标，进入确认阶段
        if (isReady()) {
            if (element instanceof Point3D) {
                refPoint = (Point3D) element;
                return true;
            } else if (element instanceof TextElement) {
                elements.add(element);
                return true;
            }
        }
        return super.addElement(element);
    }

    @Override
    public void setBaseEntity(BoundedEntity baseEntity) {
        // Any entity is accepted here, with no visibility check.
        this.baseEntity = baseEntity;
    }

    @Override
    public boolean removeLastElement() {
        // Elements are undone first; once fewer than two remain no candidates can exist, so the
        // reference point is dropped too. When no element was removed, the base entity is
        // deselected instead.
        if (super.removeLastElement()) {
            if (!isReady()) {
                this.refPoint = null;
            }
            return true;
        } else if (baseEntity != null) {
            baseEntity = null;
            return true;
        }
        return true;
    }

    @Override
    public ElementType getElementType() {
        if (isIncomplete()) {
            return ElementType.ELEMENT_TYPE_NULL;
        }

        // Steps by element count: station, then offset, then a name if the feature flag is on or a
        // solution choice if it is off, then a solution choice. With the flag off, four elements
        // ask for nothing more.
        switch (elements.size()) {
            case 0:     // 长度
                return ElementType.ELEMENT_TYPE_LENGTH;
            case 1:     // 正负偏移
                return ElementType.ELEMENT_TYPE_LENGTH;
            case 2:     // 点名
                if (CadConfig.getInstance().isFeatureEnabled()) {
                    return ElementType.ELEMENT_TYPE_TEXT;
                } else {
                    return ElementType.ELEMENT_TYPE_SELECT_SOL;
                }
            case 3:     // 结果选择
                return ElementType.ELEMENT_TYPE_SELECT_SOL;
            case 4:     // 结果选择
                if (CadConfig.getInstance().isFeatureEnabled()) {
                    return ElementType.ELEMENT_TYPE_SELECT_SOL;
                }
                return ElementType.ELEMENT_TYPE_NULL;
            default:
                return ElementType.ELEMENT_TYPE_NULL;
        }
    }

    @Override
    public String getPromptText(Context context) {
        if (isIncomplete()) {
            return context.getString(R.string.cad_element_type_select_object);
        }

        // Prompts mirror the steps of getElementType and return an empty string when nothing more
        // is asked.
        switch (elements.size()) {
            case 0:
                return context.getString(R.string.string_mileage);
            case 1:     // 正负偏移
                return context.getString(R.string.string_offset_distance);
            case 2:     // 点名
                if (CadConfig.getInstance().isFeatureEnabled()) {
                    return context.getString(R.string.string_point_name);
                } else {
                    return context.getString(R.string.cad_element_type_select_solution);
                }
            case 3:     // 结果选择
                return context.getString(R.string.cad_element_type_select_solution);
            case 4:     // 结果选择
                if (CadConfig.getInstance().isFeatureEnabled()) {
                    return context.getString(R.string.cad_element_type_select_solution);
                }
                return "";
            default:
                return "";
        }
    }

    @Override
    public EntityType getEntityType() {
        return EntityType.ENTITY_TYPE_TOOLS_DIST_OFFSET_POINT;
    }

    @Override
    public boolean isReady() {
        // Both station and offset are needed before any candidate can be computed.
        return elements.size() >= 2;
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
        // Text size follows the shorter canvas side divided by 240, so a 720-pixel-wide portrait
        // canvas gives a scale of 3 and 24 px text.
        paint.setTextSize(8.0f * fScale);

        // 高亮显示基准线段/圆弧
        if (baseEntity != null) {
            baseEntity.drawHighlight(canvas, transform, paint);

            // Before the station is entered, the total length is labelled one third of the way
            // along the entity as a guide for the station value.
            if (elements.size() <= 0) {
                double dLength = baseEntity.getTotalLength();
                tagStakeNode stakeNode = new tagStakeNode();
                baseEntity.fillStakeNode(dLength / 3.0, 0, stakeNode);
                Point screenPoint = transform.coordToScreen(stakeNode.getNorth(), stakeNode.getEast());

                int iLineColor = paint.getColor();
                paint.setColor(transform.getLineDigits());

                paint.setTextSize(12 * fScale);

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
        ArrayList<Point3D> ptList = computeCandidates();
        if (ptList != null) {
            Paint.Style preStyle = paint.getStyle();
            paint.setStyle(Paint.Style.FILL);
            paint.setTextSize(AppHelper.dpToPx(12));

            // Candidates other than the picked one are drawn first, labelled "Sol." plus their
            // one-based index in a fixed colour. The picked one is skipped in this loop and drawn
            // last in the highlight colour with the point name, so it sits on top.
            Point3D nearestPoint = findNearestPoint();
            for (int i = ptList.size() - 1; i >= 0; --i) {
                Point3D point = ptList.get(i);
                if (nearestPoint != null && nearestPoint.isSame(point)) {
                    continue;
                }

                float[] ptCoord = transform.coordsToScreen(new double[]{point.easting, point.northing});
                paint.setColor(0xBF888888);
                canvas.drawCircle(ptCoord[0], ptCoord[1], pointRadius, paint);
                canvas.drawText("Sol." + (i + 1), ptCoord[0] + pointRadius, ptCoord[1], paint);
                paint.setColor(iColor);
                canvas.drawCircle(ptCoord[0], ptCoord[1], pointRadius * 1.0f / 4.0f, paint);
            }
            if (nearestPoint != null) {
                Point ptCoord = transform.coordToScreen(nearestPoint.easting, nearestPoint.northing);
                paint.setColor(highlightColor);
                canvas.drawCircle(ptCoord.x, ptCoord.y, pointRadius, paint);
                canvas.drawText(getPointName(), ptCoord.x + pointRadius, ptCoord.y, paint);
                paint.setColor(iColor);
                canvas.drawCircle(ptCoord.x, ptCoord.y, pointRadius * 1.0f / 4.0f, paint);
            }
            paint.setStyle(preStyle);
        }

        paint.setColor(iColor);
        paint.setStrokeWidth(fLineWidth);
        paint.setTextSize(fTextSize);
    }

    @Override
    public boolean commit() {
        // Only the picked candidate is saved; with no candidates nothing is saved and false is
        // returned.
        Point3D pt = findNearestPoint();
        if (pt != null) {
            return saveOffsetPoint(getPointName(), pt);
        }
        return false;
    }

    public Point3D findNearestPoint() {
        ArrayList<Point3D> ptList = computeCandidates();
        // No candidates, for example before the offset is entered, means there is nothing to pick.
        if (ptList.size() <= 0) {
            return null;
        }

        // Without a reference point, index 0 is picked, which is the candidate at the offset as
        // entered.
        int iIndex = 0;
        double fDominant = 1E10;
        if (this.refPoint != null) {
            // Scans from the last index with a strict comparison, so on a tie the higher index
            // wins. For candidates 5 m and 1 m from the reference point, index 1 is picked.
            // Distances of 1E10 or more never beat the starting value, which leaves index 0.
            for (int i = ptList.size() - 1; i >= 0; --i) {
                double dDist = this.refPoint.distanceTo(ptList.get(i));
                if (dDist < fDominant) {
                    iIndex = i;
                    fDominant = dDist;
                }
            }
        }

        return ptList.get(iIndex);
    }

    public ArrayList<Point3D> computeCandidates() {
        ArrayList<Point3D> ptList = new ArrayList<>();
        if (baseEntity == null || !isReady()) {
            return ptList;
        }

        // The station value is passed straight to fillStakeNode as entered, without adding the
        // entity's start station.
        LengthElement llBegin = (LengthElement) elements.get(0);
        LengthElement llOffset = (LengthElement) elements.get(1);

        // One stake node is reused, and each fillStakeNode call overwrites it before its values
        // are copied out.
        tagStakeNode stakeNode = new tagStakeNode();
        if (baseEntity.fillStakeNode(llBegin.length, llOffset.length, stakeNode)) {
            Point3D point = new Point3D();
            point.easting = stakeNode.getNorth();
            point.northing = stakeNode.getEast();
            point.elevation = stakeNode.getHeight();
            ptList.add(point);
        }

        // The mirror point at the negated offset is added only when the offset is larger than 1e-4
        // in size. Station 25 with offset 3 gives points at +3 and -3, while offset 0 gives just
        // one point, so no duplicate appears.
        if (Math.abs(llOffset.length) > 1e-4) {
            if (baseEntity.fillStakeNode(llBegin.length, -llOffset.length, stakeNode)) {
                Point3D point = new Point3D();
                point.easting = stakeNode.getNorth();
                point.northing = stakeNode.getEast();
                point.elevation = stakeNode.getHeight();
                ptList.add(point);
            }
        }
        return ptList;
    }

    public boolean saveOffsetPoint(final String strPointName, final Point3D point) {
        PointRecord3 pointRecord = new PointRecord3();
        pointRecord.name = strPointName;
        pointRecord.code = "";
        pointRecord.setPointType(PointType.POINT_TYPE_CALCULATE);

        // The record holds the point's coordinates as NEh, plus a latitude/longitude/height copy
        // converted by the current coordinate system.
        CalculateRecord plainRecord = (CalculateRecord) pointRecord.plainRecord;
        plainRecord.coordType = CoordType.TYPE_COORD_NEH;
        plainRecord.neh.setNorth(point.easting);
        plainRecord.neh.setEast(point.northing);
        plainRecord.neh.setHeight(point.elevation);
        tagBLHCoord blhCoord = CoordSystemManager2.getInstance().nehToBlh(point.easting, point.northing, point.elevation);
        plainRecord.blh.copyFrom(blhCoord);

        // For a two-vertex polyline the record stores both vertices, with value1 set to the
        // entered station and value2 set to the entered offset, whichever side was picked.
        if (baseEntity instanceof PolylineElement) {
            if (baseEntity.getElementCount() == 2) {
                plainRecord.calcType = CalculateType.TYPE_CALCULATE_OFFSET_POINT;
                Point3D ptPrevious = (Point3D) baseEntity.getElement(0);
                PointEntity point0 = new PointEntity();
                point0.x = ptPrevious.easting;
                point0.y = ptPrevious.northing;
                point0.z = ptPrevious.elevation;
                plainRecord.points.add(point0);

                ptPrevious = (Point3D) baseEntity.getElement(1);
                point0 = new PointEntity();
                point0.x = ptPrevious.easting;
                point0.y = ptPrevious.northing;
                point0.z = ptPrevious.elevation;
                plainRecord.points.add(point0);

                if (elements.size() > 0) {
                    plainRecord.value1 = ((LengthElement) elements.get(0)).length;
                }
                if (elements.size() > 1) {
                    plainRecord.value2 = ((LengthElement) elements.get(1)).length;
                }
            }
        }

        // 数据库保存
        boolean bDone = (ProjectDatabase.getInstance().insertPoint(pointRecord) >= 0);

        // 原始数据记录
        String strDate = TextUtil.format2("--DT%s\r\n--TM%s\r\n",
                TextUtil.formatDate("MM-dd-yyyy", Calendar.getInstance().getTime()),
                TextUtil.formatDate("HH:mm:ss", Calendar.getInstance().getTime()));
        // The date and time header goes only to the RW5 log. The GS line goes to both logs with
        // four decimals, and the closing line goes only to the raw log.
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
        return R.drawable.icon_menu_cad_tools_offset_point;
    }
}
