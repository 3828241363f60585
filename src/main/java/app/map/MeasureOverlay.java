/*
 * Collects the points a user taps for an on-map measuring tool and draws the result over the map:
 * distance, azimuth and slope between two points, the angle at a vertex, the perimeter and area of
 * a polygon, or prompts for a CAD calibration. One shared instance holds the current tool mode and
 * an ordered point list. setMode clears the list on a change, addPoint grows it until
 * hasEnoughPoints reports the tool complete, and drawMeasurement reads the list on every draw,
 * turning stored coordinates into screen positions through a MapTransform. Lengths and areas are
 * shown in the project's length unit.
 */
package app.map;

import android.annotation.SuppressLint;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;

import com.MxDraw.MxFunction;
import com.alpha.surpro.R;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.Polygon;
import com.vividsolutions.jts.io.WKTReader;
import com.melvilor.base.AngleFormat;
import com.melvilor.base.AppHelper;
import com.melvilor.base.TextUtil;
import com.melvilor.base.UnitType;
import com.melvilor.project.ProjectManager;
import com.melvilor.software.settings.SystemConfig;
import com.melvilor.survey.ScreenClickMode;

import app.cad.entity.PointEntity;

import java.util.ArrayList;

public class MeasureOverlay {

    /**
     * Starts as no tool, for which no point count is enough and nothing is drawn.
     */
    private ScreenClickMode mode = ScreenClickMode.MODE_CLICK_NULL;
    /**
     * Points in tap order; every measurement and drawing step reads them by this order.
     */
    private ArrayList<PointEntity> points = new ArrayList<>();
    private static MeasureOverlay instance;

    /**
     * Builds WKT text from x and y only, repeating the first point to close the ring, and lets JTS
     * compute the planar area. For (0,0), (10,0), (10,10) the text is POLYGON((0.0 0.0,10.0
     * 0.0,10.0 10.0,0.0 0.0)) and the area is 50. Fewer than three points, or text JTS cannot
     * parse, give 0.
     */
    private double calculateArea() {
        if (points.size() < 3) return 0;
        GeometryFactory gf = new GeometryFactory();
        WKTReader wktReader = new WKTReader(gf);
        String wkt = "POLYGON((";
        for (int i = 0; i < points.size(); i++) {
            if (i != 0) wkt += ",";
            wkt += Double.toString(points.get(i).x);
            wkt += " ";
            wkt += Double.toString(points.get(i).y);
        }
        wkt += ",";
        wkt += Double.toString(points.get(0).x);
        wkt += " ";
        wkt += Double.toString(points.get(0).y);
        wkt += "))";
        Polygon temp;
        try {
            temp = (Polygon) wktReader.read(wkt);
        } catch (Exception e) {
            return 0;
        }
        return temp.getArea();
    }

    /**
     * Creates the instance on first use and hands the same one to every later caller, so the mode
     * and points persist between uses.
     */
    public static MeasureOverlay getInstance() {
        if (instance == null) instance = new MeasureOverlay();
        return instance;
    }

    public void addPoint(PointEntity pt) {
        // Once a tool is complete, distance and angle tools start over with the new point as the
        // first of the next measurement, while a complete calibration ignores further points. Area
        // measurement never reports complete, so its polygon keeps growing.
        if (hasEnoughPoints()) {
            // only distance and angle measurement start over once complete
            if (mode != ScreenClickMode.MODE_CLICK_TOOLS_DISTANCE_MEASURE && mode != ScreenClickMode.MODE_CLICK_TOOLS_ANGLE_MEASURE) {
                return;
            }
            points.clear();
        }
        points.add(pt);
    }

    /**
     * Drops the most recent point; returns false when there is nothing to drop.
     */
    public boolean removeLastPoint() {
        if (points.size() > 0) {
            points.remove(points.size() - 1);
            return true;
        }
        return false;
    }

    /**
     * Required counts are 2 for distance, 3 for angle and 4 for calibration; area and any other
     * mode report false at any count.
     */
    public boolean hasEnoughPoints() {
        switch (mode) {
            case MODE_CLICK_TOOLS_DISTANCE_MEASURE:
                if (points.size() >= 2) {
                    return true;
                }
                break;
            case MODE_CLICK_TOOLS_ANGLE_MEASURE:
                if (points.size() >= 3) {
                    return true;
                }
                break;
            case MODE_CLICK_TOOLS_CAD_CALIBRATION:
                if (points.size() >= 4) {
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    @SuppressLint("DrawAllocation")
    public void drawMeasurement(Canvas canvas, MapTransform transform) {

        // Sizes scale with the shorter canvas side over 240: a 1080 by 1920 canvas gives 4.5, so
        // labels start at 45 px, vertex dots have radius 9 and text rows are 54 px apart.
        float fScale = (float) (Math.min(canvas.getWidth(), canvas.getHeight()) / 240.0);

        Paint pt = new Paint();
        pt.setAntiAlias(true);
        pt.setStrokeWidth(AppHelper.dpToPx(1));

        pt.setColor(Color.GREEN);
        pt.setTextSize(10 * fScale);

        // Reused segment buffer of start x, start y, end x, end y; for the first vertex the start
        // stays at zeros and only its end is drawn.
        double[] lfEdge = new double[4];

        UnitType unit = ProjectManager.getInstance().getLengthUnit();

        switch (mode) {
            case MODE_CLICK_TOOLS_DISTANCE_MEASURE:
                if (points.size() <= 0) return;

                //draw points
                for (int index = 0; index < points.size(); ++index) {
                    // Draws a green dot at each vertex and a line from the previous vertex for
                    // every vertex after the first.
                    lfEdge[2] = points.get(index).x;
                    lfEdge[3] = points.get(index).y;
                    if (index != 0) {
                        lfEdge[0] = points.get(index - 1).x;
                        lfEdge[1] = points.get(index - 1).y;
                    }

                    float[] edgePoint = transform.coordsToScreen(lfEdge);
                    if (index != 0) {
                        canvas.drawLine(edgePoint[0], edgePoint[1], edgePoint[2], edgePoint[3], pt);
                    }
                    canvas.drawCircle(edgePoint[2], edgePoint[3], 2 * fScale, pt);
                }

                pt.setColor(Color.RED);

                // Text reads only the first two points, since addPoint restarts the list after
                // two. Rows are centred and stacked one line spacing apart from the top.
                if (points.size() >= 2) {
                    //显示方位角距离
                    float fX = (float) 0;

                    int nLineSpace = (int) (12 * fScale);
                    pt.setTextSize(nLineSpace);
                    pt.setTextAlign(Paint.Align.CENTER);
                    PointEntity pt0 = points.get(0);
                    PointEntity pt1 = points.get(1);

                    AngleFormat angleFormat = ProjectManager.getInstance().getAngleFormat();
                    final double fDistance2d = pt0.distance2d(pt1);
                    canvas.drawText(TextUtil.format2("%s:%s%s", AppHelper.getStringById(R.string.label_length_2d), TextUtil.formatDoubleAuto(unit.fromMeters(fDistance2d), true), unit.getSuffix()), fX + canvas.getWidth() / 2, nLineSpace, pt);
                    canvas.drawText(TextUtil.format2("%s:%s%s", AppHelper.getStringById(R.string.label_length_3d), TextUtil.formatDoubleAuto(unit.fromMeters(pt0.distance3d(pt1)), true), unit.getSuffix()), fX + canvas.getWidth() / 2, nLineSpace * 2, pt);
                    canvas.drawText(TextUtil.format2("%s:%s", AppHelper.getStringById(R.string.string_azimuth), angleFormat.formatWithMode(pt0.angleTo(pt1))), fX + canvas.getWidth() / 2, nLineSpace * 3, pt);
                    final double fDeltaZ = pt1.z - pt0.z;
                    // Height difference and slope appear only when the height change exceeds
                    // 0.0001. Slope is shown as a percent and as 1:n from the raw metre values:
                    // 100 m across and 5 m up gives 5% and 1:20.
                    if (Math.abs(fDeltaZ) > 0.0001) {
                        canvas.drawText(TextUtil.format2("%s:%s%s", AppHelper.getStringById(R.string.string_elevation_difference), TextUtil.formatDoubleAuto(unit.fromMeters(fDeltaZ), true), unit.getSuffix()), fX + canvas.getWidth() / 2, nLineSpace * 4, pt);
                        canvas.drawText(TextUtil.format2("%s:%s(1:%s)", AppHelper.getStringById(R.string.string_slope_distance), TextUtil.formatDouble(fDeltaZ / fDistance2d * 100) + "%", TextUtil.formatDouble(fDistance2d / fDeltaZ)), fX + canvas.getWidth() / 2, nLineSpace * 5, pt);

                    }
                }
                break;
            case MODE_CLICK_TOOLS_ANGLE_MEASURE:
                if (points.size() <= 0) return;

                //draw points
                for (int index = 0; index < points.size(); ++index) {
                    lfEdge[2] = points.get(index).x;
                    lfEdge[3] = points.get(index).y;
                    // Every leg is drawn from the first point, which is the vertex of the measured
                    // angle.
                    if (index != 0) {
                        lfEdge[0] = points.get(0).x;
                        lfEdge[1] = points.get(0).y;
                    }

                    float[] edgePoint = transform.coordsToScreen(lfEdge);
                    if (index != 0) {
                        canvas.drawLine(edgePoint[0], edgePoint[1], edgePoint[2], edgePoint[3], pt);
                    }
                    canvas.drawCircle(edgePoint[2], edgePoint[3], 2 * fScale, pt);
                }

                pt.setColor(Color.RED);

                if (points.size() >= 3) {
                    float fX = (float) 0;

                    int nLineSpace = (int) (12 * fScale);
                    pt.setTextSize(nLineSpace);
                    pt.setTextAlign(Paint.Align.CENTER);
                    PointEntity pt0 = points.get(0);
                    PointEntity pt1 = points.get(1);
                    PointEntity pt2 = points.get(2);

                    // The clockwise angle is the bearing to the third point minus the bearing to
                    // the second, wrapped into (0, 360]: bearings 350 and 20 give -330, then 30,
                    // with 330 as its complement. Equal bearings give 360 rather than 0.
                    double fAngle0 = pt0.angleTo(pt1);
                    double fAngle1 = pt0.angleTo(pt2);
                    double fAngle2 = fAngle1 - fAngle0;
                    if (fAngle2 <= 0.0) {
                        fAngle2 += 360.0;
                    }
                    AngleFormat angleFormat = ProjectManager.getInstance().getAngleFormat();
                    canvas.drawText(TextUtil.format2("%s:%s", AppHelper.getStringById(R.string.label_angle_clockwise), angleFormat.formatWithMode(fAngle2)), fX + canvas.getWidth() / 2, nLineSpace, pt);
                    canvas.drawText(TextUtil.format2("%s:%s", AppHelper.getStringById(R.string.label_angle_compl), angleFormat.formatWithMode(360 - fAngle2)), fX + canvas.getWidth() / 2, nLineSpace * 2, pt);
                }
                break;
            case MODE_CLICK_TOOLS_AREA_MEASURE: {
                if (points.size() <= 0) return;

                // Counts the enabled map labels (name, code, height) to choose the vertical text
                // offset: three move the text up 6 scale units, two up 1, fewer move it down 4.
                int lineNum = 0;
                if (SystemConfig.getInstance().isDisplayMapName()) ++lineNum;
                if (SystemConfig.getInstance().isDisplayMapCode()) ++lineNum;
                if (SystemConfig.getInstance().isDisplayMapHeight()) ++lineNum;

                // Text starts 6 px right of the vertex, plus half the on-screen symbol size when a
                // point symbol is drawn. The compound assignments into these int locals truncate
                // toward zero, so an offset of -4.5 becomes -4.
                int nDrawTextLeftSpace = 6;
                if (SystemConfig.getInstance().getPointStyle() != 0) {
                    nDrawTextLeftSpace += transform.toScreenLengthY(SystemConfig.getInstance().getPointSymbolSize()) / 2.0f;
                }

                int nDrawTextTopSpace = 0;
                if (lineNum == 3) {
                    nDrawTextTopSpace -= 6 * fScale;
                } else if (lineNum == 2) {
                    nDrawTextTopSpace -= 1 * fScale;
                } else {
                    nDrawTextTopSpace += 4 * fScale;
                }

                double distance2d = 0.0;
                double fTotalDistance = 0.0;
                String strDistance = "";

                //draw points
                for (int index = 0; index < points.size(); ++index) {
                    lfEdge[2] = points.get(index).x;
                    lfEdge[3] = points.get(index).y;
                    if (index != 0) {
                        lfEdge[0] = points.get(index - 1).x;
                        lfEdge[1] = points.get(index - 1).y;
                    }

                    float[] edgePoint = transform.coordsToScreen(lfEdge);
                    if (index != 0) {
                        canvas.drawLine(edgePoint[0], edgePoint[1], edgePoint[2], edgePoint[3], pt);
                    }
                    canvas.drawCircle(edgePoint[2], edgePoint[3], 2 * fScale, pt);
                }

                pt.setColor(Color.RED);
                // Red labels: each segment's length at its midpoint, shifted by 2 scale units, and
                // at each vertex the running path length, prefixed by the point's name when it has
                // one. The first vertex adds the initial 0 and shows its name only when there are
                // at most two points, otherwise an empty string.
                for (int index = 0; index < points.size(); ++index) {
                    if (index != 0) {
                        lfEdge[0] = points.get(index - 1).x;
                        lfEdge[1] = points.get(index - 1).y;
                    } else {
                        lfEdge[0] = 0.0;
                        lfEdge[1] = 0.0;
                    }
                    lfEdge[2] = points.get(index).x;
                    lfEdge[3] = points.get(index).y;

                    float[] edgePoint = transform.coordsToScreen(lfEdge);

                    if (index != 0) {
                        distance2d = points.get(index - 1).distance2d(points.get(index));
                        distance2d = unit.fromMeters(distance2d);
                        strDistance = TextUtil.format2("%.2f" + unit.getSuffix(), distance2d);

                        canvas.drawText(strDistance, (edgePoint[0] + edgePoint[2]) / 2 + 2 * fScale, (edgePoint[1] + edgePoint[3]) / 2 + 2 * fScale, pt);
                    }

                    fTotalDistance += distance2d;
                    if (index != 0) {
                        if (points.get(index).name.isEmpty()) {
                            strDistance = TextUtil.format2("%.2f", fTotalDistance) + unit.getSuffix();
                        } else {
                            strDistance = TextUtil.format2("%s(%.2f)", points.get(index).name, fTotalDistance) + unit.getSuffix();
                        }
                    } else if (points.size() <= 2) {
                        strDistance = points.get(index).name;
                    }

                    canvas.drawText(strDistance, edgePoint[2] + nDrawTextLeftSpace, edgePoint[3] + nDrawTextTopSpace, pt);
                }

                // The closing edge and the area need a polygon, so one or two points stop here.
                if (points.size() <= 2) return;

                // Closing edge from the last point back to the first; its length and the full
                // perimeter are labelled only when the edge exceeds 0.0001 display units, so a
                // last point placed on the first adds nothing.
                lfEdge[0] = points.get(points.size() - 1).x;
                lfEdge[1] = points.get(points.size() - 1).y;
                lfEdge[2] = points.get(0).x;
                lfEdge[3] = points.get(0).y;

                float[] edgePoint = transform.coordsToScreen(lfEdge);

                canvas.drawLine(edgePoint[0], edgePoint[1], edgePoint[2], edgePoint[3], pt);
                distance2d = points.get(points.size() - 1).distance2d(points.get(0));
                distance2d = unit.fromMeters(distance2d);

                if (distance2d > 0.0001) {
                    strDistance = TextUtil.format2("%.2f" + unit.getSuffix(), distance2d);
                    canvas.drawText(strDistance, (edgePoint[0] + edgePoint[2]) / 2 + 2 * fScale, (edgePoint[1] + edgePoint[3]) / 2 + 2 * fScale, pt);

                    fTotalDistance += distance2d;
                    if (points.get(0).name.isEmpty()) {
                        strDistance = TextUtil.format2("%.2f", fTotalDistance) + unit.getSuffix();
                    } else {
                        strDistance = TextUtil.format2("%s(%.2f)", points.get(0).name, fTotalDistance) + unit.getSuffix();
                    }

                    canvas.drawText(strDistance, edgePoint[2] + nDrawTextLeftSpace, edgePoint[3] + nDrawTextTopSpace, pt);
                }

                //绘制面积
                double fArea = calculateArea();
                // Area rows start on the second text row. The hectare row treats the area as
                // square metres (1 ha = 10 000 m²), and the extra row shown for metric units gives
                // mu at 0.0015 per square metre.
                if (fArea > 0.0001) {
                    int nLineSpace = (int) (12 * fScale);
                    pt.setTextSize(nLineSpace);
                    pt.setTextAlign(Paint.Align.CENTER);
                    canvas.drawText(TextUtil.format2("%s:%s%s", AppHelper.getStringById(R.string.string_area), TextUtil.formatDoubleAuto(unit.toAreaUnits(fArea), true), unit.getAreaSuffix()), canvas.getWidth() / 2, nLineSpace * 2, pt);
                    canvas.drawText(TextUtil.format2("%s:%s%s", AppHelper.getStringById(R.string.string_area), TextUtil.formatFixed(fArea * 1E-4, 6, true), AppHelper.isChineseLanguage() ? "公顷" : "ha"), canvas.getWidth() / 2, nLineSpace * 3, pt);
                    if (AppHelper.isMetricUnit()) {
                        canvas.drawText(TextUtil.format2("%s:%s亩", AppHelper.getStringById(R.string.string_area), TextUtil.formatFixed(fArea * 0.0015, 6, true)), canvas.getWidth() / 2, nLineSpace * 4, pt);
                    }
                }
            }
            break;
            case MODE_CLICK_TOOLS_CAD_CALIBRATION: {
                int nLineSpace = (int) (12 * fScale);

                pt.setColor(Color.RED);
                pt.setTextSize(nLineSpace);
                pt.setTextAlign(Paint.Align.CENTER);

                // Prompts for the first point while the list is empty; at exactly two points it
                // prompts for the second and marks the first, while one or three points draw
                // nothing.
                if (points.size() == 0) {
                    canvas.drawText(AppHelper.getStringById(R.string.cad_element_type_first_point), canvas.getWidth() / 2, nLineSpace, pt);
                } else if (points.size() == 2) {
                    canvas.drawText(AppHelper.getStringById(R.string.cad_element_type_second_point), canvas.getWidth() / 2, nLineSpace, pt);

                    // x and y are swapped before the wcsToUcs conversion and swapped back when its
                    // result goes to coordToScreen.
                    double[] lfPoint = {points.get(0).y, points.get(0).x, points.get(0).z};
                    double[] lfUcs = MxFunction.wcsToUcs(lfPoint[0], lfPoint[1], lfPoint[2]);

                    Point TapPoint = transform.coordToScreen(lfUcs[1], lfUcs[0]);
                    pt.setColor(Color.GREEN);
                    canvas.drawCircle(TapPoint.x, TapPoint.y, 2 * fScale, pt);
                }
            }
            break;
            default:
                break;
        }
    }

    public PointEntity findPointAt(PointF point, MapTransform transform) {

        // Without a transform or view bounds there is nothing to test against, so null.
        if (transform == null || transform.getViewBounds() == null) {
            return null;
        }

        //查找点
        float symbolSize = transform.getSymbolSize();
        // Selection box around the tapped screen position, sized by the symbol size; the first
        // stored point it touches, in tap order, is returned.
        double[] lfBox = transform.getSelectionBox(point.x, point.y, symbolSize);
        for (int i = 0; i < points.size(); i++) {
            PointEntity pt = points.get(i);
            if (pt.intersects(lfBox[0], lfBox[2], lfBox[1], lfBox[3])) {
                return pt;
            }
        }
        return null;
    }

    public void setMode(ScreenClickMode mode) {
        // Setting the same mode keeps the points; a change discards them so points from one tool
        // never carry into another.
        if (this.mode == mode) return;
        this.mode = mode;
        points.clear();
    }

    public int getPointCount() {
        return points.size();
    }
}
