/*
 * Builds an axis-aligned square from a tapped corner point and an edge length, previews the other
 * three corners and saves them as calculated survey points. The first two elements are the corner
 * and a LengthElement, and once both exist the tool is ready. After that, map taps only move
 * cursorPoint, which picks the quadrant the square extends into, and a TextElement may add a point
 * name at index 2. buildPoints supplies the corners to both drawElements and commit, and both name
 * them from the same serial sequence starting at getLabel. savePointRecord writes each point to
 * the project database and to the raw and RW5 logs.
 */
package app.cad.tools;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Point;

import com.alpha.surpro.R;
import com.melvilor.base.AppHelper;
import com.melvilor.base.AppId;
import com.melvilor.base.PointType;
import com.melvilor.base.TextUtil;
import com.melvilor.coordconvert.CoordType;
import com.melvilor.coordconvert.tagBLHCoord;
import com.melvilor.project.config.CadConfig;
import com.melvilor.project.data.ProjectDatabase;
import com.melvilor.project.data.RawDataWriter;
import com.melvilor.setting.coordsystem.CoordSystemManager2;
import com.melvilor.survey.record.PointRecord2;
import com.melvilor.survey.record.PointRecord3;

import app.cad.entity.BaseElement;
import app.cad.entity.BoundedEntity;
import app.cad.entity.ElementType;
import app.cad.entity.EntityType;
import app.cad.entity.LengthElement;
import app.cad.entity.Point3D;
import app.cad.entity.TextElement;
import app.map.MapTransform;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * 由角点与边长生成正方形其余三个角点，并将其保存为计算点的工具。
 * <p>角点方向由光标相对角点的位置决定。</p>
 */
public class SquareOffsetPointTool extends CadTool {
    /**
     * Holds the last map position tapped after the tool became ready. While it is null,
     * buildPoints extends the square toward larger easting and northing.
     */
    private Point3D cursorPoint = null;

    /** 元素数 > 2 时使用用户输入的点名，否则使用默认名。 */
    private String getLabel() {
        // Index 2 holds the point name only after a TextElement was appended past the ready state.
        // Any other element there falls to the catch and yields the default name.
        if (elements.size() > 2) {
            try {
                return ((TextElement) elements.get(2)).label;
            } catch (Exception e) {
                return getDefaultName();
            }
        }
        return getDefaultName();
    }

    /** 已完成后再添加实体点时，仅缓存光标位置用于实时方向预览。 */
    @Override
    public boolean addElement(BaseElement baseElement) {
        // Once the corner and length exist, taps are not appended, so indices 0 and 1 keep their
        // meaning for buildPoints.
        if (isReady()) {
            if (baseElement instanceof Point3D) {
                // 仅记录光标位置，用于动态方向预览
                cursorPoint = (Point3D) baseElement;
                return true;
            } else if (baseElement instanceof TextElement) {
                // 完成后允许输入点名（第三个元素覆盖默认名）
                elements.add(baseElement);
                return true;
            }
        }

        return super.addElement(baseElement);
    }

    @Override
    public boolean removeLastElement() {
        // The base class's removal result is not passed on, since both branches below return true.
        // Falling below two elements removes the corner or the length, so the default quadrant
        // applies after they are entered again.
        super.removeLastElement();

        // 回退到不足角点 + 边长时清除光标方向
        if (!isReady()) {
            cursorPoint = null;
            return true;
        } else {
            return true;
        }
    }

    @Override
    public ElementType getElementType() {
        switch (elements.size()) {
            case 0:
                return ElementType.ELEMENT_TYPE_POINT;
            case 1:
                return ElementType.ELEMENT_TYPE_LENGTH;
            default:
                // In project mode, index 2 is a point-name TextElement, which moves solution
                // selection to counts 3 and 4; without it, counts 2 and 3 select a solution. Any
                // higher count requests no input.
                if (isUsingProject()) {
                    switch (elements.size()) {
                        case 2:
                            return ElementType.ELEMENT_TYPE_TEXT;
                        case 3:
                        case 4:
                            return ElementType.ELEMENT_TYPE_SELECT_SOL;
                        default:
                            break;
                    }
                } else {
                    switch (elements.size()) {
                        case 2:
                        case 3:
                            return ElementType.ELEMENT_TYPE_SELECT_SOL;
                        default:
                            break;
                    }
                }
                return ElementType.ELEMENT_TYPE_NULL;
        }
    }

    @Override
    public String getPromptText(Context context) {
        switch (elements.size()) {
            case 0:
                return context.getString(R.string.cad_element_type_first_corner_point);
            case 1:
                return context.getString(R.string.string_square_edge_length);
            default:
                // This mirrors getElementType case by case, so the prompt matches the input type
                // being requested.
                if (isUsingProject()) {
                    switch (elements.size()) {
                        case 2:
                            return context.getString(R.string.string_point_name);
                        case 3:
                        case 4:
                            return context.getString(R.string.cad_element_type_select_solution);
                        default:
                            break;
                    }
                } else {
                    switch (elements.size()) {
                        case 2:
                        case 3:
                            return context.getString(R.string.cad_element_type_select_solution);
                        default:
                            break;
                    }
                }
                return "";
        }
    }

    @Override
    public EntityType getEntityType() {
        return EntityType.ENTITY_TYPE_TOOLS_SQUARE_OFFSET_POINT;
    }

    @Override
    public boolean isReady() {
        return elements.size() >= 2;
    }

    @Override
    public int getIconResId() {
        return R.drawable.icon_menu_square_offset_point;
    }

    @Override
    public boolean isIncomplete() {
        return false;
    }

    /** 该工具不使用目标实体。 */
    @Override
    public void setBaseEntity(BoundedEntity baseEntity) {
    }

    /** 绘制角点竖直虚线参考、生成的正方形边线与角点名。 */
    @Override
    public void drawElements(Canvas canvas, MapTransform mapTransform, Paint paint, Point3D currentPoint) {
        super.drawElements(canvas, mapTransform, paint, currentPoint);

        int lineColor = paint.getColor();
        paint.setColor(Color.RED);
        float lineWidth = paint.getStrokeWidth();
        paint.setStrokeWidth(AppHelper.dpToPx(2));
        float oldTextSize = paint.getTextSize();
        // Text size is based on the shorter canvas side, for example 1080 / 240 * 8 = 36 px; the
        // corner labels below switch to 12 sp.
        float textSize = (float) (Math.min(canvas.getWidth(), canvas.getHeight()) / 240.0) * 8.0f;
        paint.setTextSize(textSize);

        // 第一步: 绘制起点的竖直虚线
        if (elements.size() >= 1) {
            int oldColor = paint.getColor();
            // The reference line uses the map transform's line colour, and the earlier red is put
            // back afterwards.
            paint.setColor(mapTransform.getLineDigits());

            Point3D basePoint = (Point3D) elements.get(0);
            Point basePnt = mapTransform.coordToScreen(basePoint.easting, basePoint.northing);

            paint.setPathEffect(new DashPathEffect(new float[]{10, 10}, 0));
            // A dashed vertical line runs from the corner straight up to the top of the screen at
            // y = 0.
            canvas.drawLine(basePnt.x, basePnt.y, basePnt.x, 0, paint);
            paint.setPathEffect(null);

            paint.setColor(oldColor);
        }

        // 第二步: 绘制正方形
        ArrayList<Point3D> pointList = buildPoints();
        if (null != pointList && pointList.size() > 0) {
            paint.setColor(Color.GREEN);
            // With this class's entity type the check holds, so the preview edges are dashed.
            if (getEntityType() == EntityType.ENTITY_TYPE_TOOLS_SQUARE_OFFSET_POINT) {
                paint.setPathEffect(new DashPathEffect(new float[]{10, 10}, 0));
            }

            // 第二步1： 绘制正方形
            Point3D prePoint = (Point3D) elements.get(0);
            // The edges run from the corner through each built point in order, and the segment
            // after the loop returns to the corner, giving four sides.
            for (int i = 0; i < pointList.size(); i++) {
                Point3D neP = pointList.get(i);
                Point prePnt = mapTransform.coordToScreen(prePoint.easting, prePoint.northing);
                Point nextPnt = mapTransform.coordToScreen(neP.easting, neP.northing);

                canvas.drawLine(prePnt.x, prePnt.y, nextPnt.x, nextPnt.y, paint);

                prePoint = neP;
            }

            if (pointList.size() > 1) {
                Point3D neP = (Point3D) elements.get(0);
                Point prePnt = mapTransform.coordToScreen(prePoint.easting, prePoint.northing);
                Point nextPnt = mapTransform.coordToScreen(neP.easting, neP.northing);

                canvas.drawLine(prePnt.x, prePnt.y, nextPnt.x, nextPnt.y, paint);
            }
            paint.setPathEffect(null);

            // 第二步2： 绘制生成的角点
            Style oldStyle = paint.getStyle();
            paint.setStyle(Style.FILL);
            paint.setTextSize(AppHelper.spToPx(12));
            // The labels follow the same name sequence as commit, so the preview shows the names
            // that will be saved.
            String tipString = getLabel();
            for (int i = 0; i < pointList.size(); i++) {
                Point3D neP = pointList.get(i);
                Point nextPnt = mapTransform.coordToScreen(neP.easting, neP.northing);

                // Each corner gets a highlight disk and its name, then a quarter-radius dot in the
                // original line colour.
                paint.setColor(highlightColor);
                canvas.drawCircle(nextPnt.x, nextPnt.y, pointRadius, paint);
                canvas.drawText(tipString, nextPnt.x + pointRadius, nextPnt.y, paint);

                // 递增角点名
                tipString = TextUtil.nextSerialName(tipString);

                paint.setColor(lineColor);
                canvas.drawCircle(nextPnt.x, nextPnt.y, pointRadius * 1.0f / 4.0f, paint);
            }
            paint.setStyle(oldStyle);
        }

        paint.setColor(lineColor);
        paint.setStrokeWidth(lineWidth);
        paint.setTextSize(oldTextSize);
    }

    @Override
    public boolean commit() {
        ArrayList<Point3D> pointList = buildPoints();
        // The return value reflects only whether corners could be built; the results of
        // savePointRecord are not checked.
        if (null != pointList) {
            String newPointName = getLabel();
            for (int i = 0; i < pointList.size(); i++) {
                savePointRecord(newPointName, pointList.get(i));
                // After the loop, newPointName already holds the serial after the third corner,
                // which the centre point below uses.
                newPointName = TextUtil.nextSerialName(newPointName);
            }

            // 正方形中心添加
            if (AppHelper.getConfig() == AppId.APP_ID_SURVEY_CLOUD_MAP) {
                // The centre point is added only for this app configuration, and only when all
                // three built corners are present.
                if (pointList.size() >= 3) {
                    Point3D startPoint = (Point3D) elements.get(0);
                    Point3D vertex0 = pointList.get(0);
                    Point3D vertex1 = pointList.get(1);
                    Point3D vertex2 = pointList.get(2);

                    Point3D centerPoint = new Point3D();
                    // Averaging the four corners gives the centre. Example: corner (E 100, N 200),
                    // length 10 and a cursor with larger easting and northing build (110, 200),
                    // (110, 210) and (100, 210), so the centre is (105, 205).
                    centerPoint.easting = (startPoint.easting + vertex0.easting + vertex1.easting + vertex2.easting) / 4.0;
                    centerPoint.northing = (startPoint.northing + vertex0.northing + vertex1.northing + vertex2.northing) / 4.0;
                    centerPoint.elevation = startPoint.elevation;

                    savePointRecord(newPointName, centerPoint);
                }
            }
            return true;
        }

        return false;
    }

    /** 根据角点、边长及光标方向计算正方形其余三个角点。 */
    public ArrayList<Point3D> buildPoints() {
        // The corner must be a Point3D at index 0 and the length a LengthElement at index 1. With
        // fewer elements the method returns null, which drawElements skips and commit turns into
        // false.
        if (elements.size() >= 2) {
            ArrayList<Point3D> pointList = new ArrayList<>();

            int direction_x = 0;
            int direction_y = 0;

            Point3D basePoint = (Point3D) elements.get(0);
            double sideLength = ((LengthElement) elements.get(1)).length;

            // An axis goes positive only when the cursor is strictly greater on it; an equal or
            // smaller value sends that axis negative.
            if (null != cursorPoint) {
                if (cursorPoint.easting > basePoint.easting) {
                    direction_x = 1;
                }
                if (cursorPoint.northing > basePoint.northing) {
                    direction_y = 1;
                }
            } else {
                direction_x = 1;
                direction_y = 1;
            }

            Point3D circleCenter = new Point3D();
            // The corners are produced in order: along easting from the corner, then the diagonal
            // corner, then along northing. Example: corner (E 100, N 200), length 10, and a cursor
            // west and north of it give (90, 200), (90, 210) and (100, 210).
            circleCenter.easting = basePoint.easting + (direction_x > 0 ? 1.0 : -1) * sideLength;
            circleCenter.northing = basePoint.northing;
            // Every generated corner copies the tapped corner's elevation.
            circleCenter.elevation = basePoint.elevation;
            pointList.add(circleCenter);

            Point3D neP = new Point3D();
            neP.easting = circleCenter.easting;
            neP.northing = basePoint.northing + (direction_y > 0 ? 1.0 : -1) * sideLength;
            neP.elevation = basePoint.elevation;
            pointList.add(neP);

            Point3D thirdPoint = new Point3D();
            thirdPoint.easting = basePoint.easting;
            thirdPoint.northing = neP.northing;
            thirdPoint.elevation = basePoint.elevation;
            pointList.add(thirdPoint);

            return pointList;
        }
        return null;
    }

    /** 为 true 时在选择方案前要求输入点名。 */
    protected boolean isUsingProject() {
        return CadConfig.getInstance().isFeatureEnabled();
    }

    /** 保存计算点记录（NEh + BLH），并写入原始数据与 RW5 数据。 */
    public boolean savePointRecord(String pointName, Point3D pnt3d) {
        boolean ret = false;

        // 结果数据保存文件
        PointRecord3 point3 = new PointRecord3();
        point3.name = pointName;
        point3.code = "";
        point3.setPointType(PointType.POINT_TYPE_CALCULATE);

        PointRecord2 pointRecord = point3.plainRecord;

        // 当前数据保存到记录
        pointRecord.coordType = CoordType.TYPE_COORD_NEH;
        // The Point3D easting field goes into the record's north and northing into its east.
        // nehToBlh receives the same pairing, and SubSquareTool fills Point3D the same way from
        // stake nodes.
        pointRecord.neh.setNorth(pnt3d.easting);
        pointRecord.neh.setEast(pnt3d.northing);
        pointRecord.neh.setHeight(pnt3d.elevation);

        tagBLHCoord blh = CoordSystemManager2.getInstance().nehToBlh(pnt3d.easting, pnt3d.northing, pnt3d.elevation);
        pointRecord.blh.copyFrom(blh);

        // The return value reflects only the database insert; the log lines below are written even
        // if the insert fails.
        if (ProjectDatabase.getInstance().insertPoint(point3) >= 0) {
            ret = true;
        }

        // 原始测量文件保存
        String strText = TextUtil.format2("--DT%s\r\n--TM%s\r\n",
                TextUtil.formatDate("MM-dd-yyyy", Calendar.getInstance().getTime()),
                TextUtil.formatDate("HH:mm:ss", Calendar.getInstance().getTime()));
        // The date and time header goes to the RW5 log only, the GS line goes to both logs, and
        // the initialization line goes to the raw log only.
        RawDataWriter.getInstance().writeRw5Data(strText);

        // The GS line reads the values back from the record, formats them to four decimals and
        // ends with the point type label.
        strText = TextUtil.format2("GS,PN%s,N %.4f,E %.4f,EL%.4f,--%s\r\n",
                pointName,
                pointRecord.neh.getNorth(),
                pointRecord.neh.getEast(),
                pointRecord.neh.getHeight(),
                point3.getPointType().getLabel());
        RawDataWriter.getInstance().writeRawData(strText);
        RawDataWriter.getInstance().writeRw5Data(strText);

        RawDataWriter.getInstance().writeRawData("Initialization time 0,00s\r\n");

        return ret;
    }
}
