/*
 * Guides the user through picking two base points, then a distance along the line between them,
 * then a perpendicular offset. It computes the one or two points at that offset and saves the
 * chosen one as a calculated point record. Inputs collect in the inherited elements list in that
 * order, and in project mode a point name is added as a fifth text element. Once four inputs are
 * in, tapped points no longer join the list; they become the reference that picks the nearest
 * solution. drawElements previews the same geometry, and commit passes the nearest solution to
 * saveRecord, which writes the database record and the raw data logs.
 */
package app.cad.tools;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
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

import java.util.ArrayList;
import java.util.Calendar;

public class TwoPointOffsetPointTool extends CadTool {

  /**
   * Point tapped after the four inputs are in; getNearestSolution picks the solution closest to
   * it, and it is cleared when an undo leaves fewer than four elements.
   */
  private Point3D referencePoint = null;

  /**
   * Uses the fifth element as the name when there is one; if that element is not a TextElement,
   * the cast fails and an empty name is returned. With four or fewer elements, the inherited
   * default name is used.
   */
  private String getPointName() {
    if (elements.size() > 4) {
      try {
        return ((TextElement) elements.get(4)).label;
      } catch (Exception e) {
        return "";
      }
    }

    return getDefaultName();
  }

  @Override
  public boolean addElement(BaseElement baseElement) {
    // Once the tool is ready, a point becomes the reference instead of an input, and text is
    // appended as the name; anything else, and every element before readiness, goes to the parent.
    if (isReady()) {
      if (baseElement instanceof Point3D) {
        referencePoint = (Point3D) baseElement;

        return true;
      }

      if (baseElement instanceof TextElement) {
        elements.add(baseElement);

        return true;
      }
    }

    return super.addElement(baseElement);
  }

  @Override
  public boolean removeLastElement() {
    super.removeLastElement();

    // Undoing one of the four inputs makes the earlier solution choice meaningless, so the
    // reference is dropped; the method reports success whatever the parent returned.
    if (!isReady()) {
      referencePoint = null;
    }

    return true;
  }

  @Override
  public ElementType getElementType() {
    // The first four inputs are fixed: two points, then the along distance and the offset, both as
    // lengths.
    switch (elements.size()) {
      case 0:
      case 1:
        return ElementType.ELEMENT_TYPE_POINT;

      case 2:
      case 3:
        return ElementType.ELEMENT_TYPE_LENGTH;
    }

    // Project mode puts a name prompt at index 4, which moves solution selection one step later.
    if (isProjectModeEnabled()) {
      switch (elements.size()) {
        case 4:
          return ElementType.ELEMENT_TYPE_TEXT;

        case 5:
        case 6:
          return ElementType.ELEMENT_TYPE_SELECT_SOL;
      }
    } else {
      switch (elements.size()) {
        case 4:
        case 5:
          return ElementType.ELEMENT_TYPE_SELECT_SOL;
      }
    }

    return ElementType.ELEMENT_TYPE_NULL;
  }

  @Override
  public EntityType getEntityType() {
    return EntityType.ENTITY_TYPE_TOOLS_OFFSET_POINT;
  }

  @Override
  public int getIconResId() {
    return R.drawable.icon_menu_point_calculate_offset_point;
  }

  @Override
  public boolean isReady() {
    return elements.size() >= 4;
  }

  @Override
  public boolean isIncomplete() {
    return false;
  }

  @Override
  public void setBaseEntity(BoundedEntity baseEntity) {
    // nothing to do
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

      case 3:
        return context.getString(R.string.string_offset_distance);
    }

    if (CadConfig.getInstance().isFeatureEnabled()) {
      switch (elements.size()) {
        case 4:
          return context.getString(R.string.string_point_name);

        case 5:
        case 6:
          // Two solutions ask the user to choose, one means the tool can finish, and none means
          // the base points coincide.
          if (calculateSolutions().size() > 1) {
            return context.getString(R.string.cad_element_type_select_solution);
          } else if (calculateSolutions().size() > 0) {
            return context.getString(R.string.cad_element_type_can_finish);
          } else {
            return context.getString(R.string.cad_element_type_no_solution);
          }
      }
    } else {
      switch (elements.size()) {
        case 4:
        case 5:
          if (calculateSolutions().size() > 1) {
            return context.getString(R.string.cad_element_type_select_solution);
          } else if (calculateSolutions().size() > 0) {
            return context.getString(R.string.cad_element_type_can_finish);
          } else {
            return context.getString(R.string.cad_element_type_no_solution);
          }
      }
    }

    return "";
  }

  @Override
  public void drawElements(Canvas canvas, MapTransform mapTransform, Paint drawPaint, Point3D ptMouse) {
    super.drawElements(canvas, mapTransform, drawPaint, ptMouse);

    // Colour, stroke width and text size are saved here and restored at the end, so the shared
    // paint is returned unchanged.
    int defaultColor = drawPaint.getColor();
    drawPaint.setColor(Color.RED);

    float lastStrokeWidth = drawPaint.getStrokeWidth();
    drawPaint.setStrokeWidth(AppHelper.dpToPx(2));

    float lastTextSize = drawPaint.getTextSize();
    // Text scales with the smaller canvas side: a 480 by 800 canvas gives zoom 2, so labels here
    // are 16 units and the length label is 24.
    float zoom = (float) (Math.min(canvas.getWidth(), canvas.getHeight()) / 240.0);
    drawPaint.setTextSize(8 * zoom);

    if (elements.size() >= 2) {
      Point3D ptStart = (Point3D) elements.get(0);
      Point3D ptEnd = (Point3D) elements.get(1);

      Point posStart = mapTransform.coordToScreen(ptStart.northing, ptStart.easting);
      Point posEnd = mapTransform.coordToScreen(ptEnd.northing, ptEnd.easting);

      // The base line is dashed, and the path effect is reset right after so later strokes stay
      // solid.
      drawPaint.setPathEffect(new DashPathEffect(new float[]{8, 8}, 0));
      canvas.drawLine(posStart.x, posStart.y, posEnd.x, posEnd.y, drawPaint);
      drawPaint.setPathEffect(null);

      if (elements.size() >= 3) {
        LengthElement lengthLine = (LengthElement) elements.get(2);

        // Skipped for coincident base points, where there is no direction and the elevation step
        // would divide by zero.
        if (ptStart.distanceTo(ptEnd) > 0.0001) {
          double angle = ptStart.azimuthTo(ptEnd) * Math.PI / 180;
          double length = ptStart.distanceTo(ptEnd);
          double distance = lengthLine.length;

          Point3D ptProjection = new Point3D();
          // The projection moves the along distance from the start in the base line's direction,
          // with northing on the cosine and easting on the sine of the azimuth in radians.
          ptProjection.northing = ptStart.northing + distance * Math.cos(angle);
          ptProjection.easting = ptStart.easting + distance * Math.sin(angle);
          ptProjection.elevation = ptStart.elevation + (ptEnd.elevation - ptStart.elevation) * distance / length;

          Point posProjection = mapTransform.coordToScreen(ptProjection.northing, ptProjection.easting);

          canvas.drawLine(posStart.x, posStart.y, posProjection.x, posProjection.y, drawPaint);

          Paint.Style defaultStyle = drawPaint.getStyle();
          drawPaint.setStyle(Paint.Style.FILL);
          canvas.drawCircle(posProjection.x, posProjection.y, pointRadius * 1.0f / 2, drawPaint);

          drawPaint.setStyle(defaultStyle);
        }
      } else {
        // With only the two points picked, the base line length is shown at its midpoint in the
        // project's length unit.
        int defaultColorText = drawPaint.getColor();
        drawPaint.setColor(mapTransform.getLineDigits());
        drawPaint.setTextSize(12 * zoom);

        Paint.Style defaultStyle = drawPaint.getStyle();
        Paint.Align defaultAlign = drawPaint.getTextAlign();

        drawPaint.setStyle(Paint.Style.FILL);
        drawPaint.setTextAlign(Paint.Align.CENTER);

        UnitType lengthUnit = ProjectManager.getInstance().getLengthUnit();
        canvas.drawText(
          TextUtil.formatDoubleAuto(lengthUnit.fromMeters(ptStart.distanceTo(ptEnd)), true)
            + lengthUnit.getSuffix(),
          (posStart.x + posEnd.x) / 2, (posStart.y + posEnd.y) / 2, drawPaint);

        drawPaint.setStyle(defaultStyle);
        drawPaint.setTextAlign(defaultAlign);
        drawPaint.setColor(defaultColorText);
      }
    }

    ArrayList<Point3D> listSolution = calculateSolutions();

    if (listSolution != null) {
      Paint.Style defaultStyle = drawPaint.getStyle();
      drawPaint.setStyle(Paint.Style.FILL);
      drawPaint.setTextSize(AppHelper.dpToPx(12));

      final Point3D ptNearest = getNearestSolution();

      int defaultColorText = drawPaint.getColor();

      // Each other solution is labelled by its 1-based list index and drawn as a translucent grey
      // disc with a small dot in the caller's colour.
      for (int i = listSolution.size() - 1; i >= 0; --i) {
        final Point3D point = listSolution.get(i);

        // the nearest solution is drawn separately below
        if (ptNearest != null
          && Math.abs(ptNearest.northing - point.northing) + Math.abs(ptNearest.easting - point.easting) < 0.0001) {
          continue;
        }

        float[] arrayPos = mapTransform.coordsToScreen(new double[]{point.northing, point.easting});

        drawPaint.setColor(0xBF888888);

        canvas.drawCircle(arrayPos[0], arrayPos[1], pointRadius, drawPaint);
        canvas.drawText("Sol." + (i + 1), arrayPos[0] + pointRadius, arrayPos[1], drawPaint);

        drawPaint.setColor(defaultColorText);
        canvas.drawCircle(arrayPos[0], arrayPos[1], pointRadius * 1.0f / 4, drawPaint);
      }

      // The nearest solution is drawn last, in the highlight colour and labelled with the point
      // name, so it sits on top.
      if (ptNearest != null) {
        Point posPoint = mapTransform.coordToScreen(ptNearest.northing, ptNearest.easting);
        drawPaint.setColor(highlightColor);
        canvas.drawCircle(posPoint.x, posPoint.y, pointRadius, drawPaint);
        canvas.drawText(getPointName(), posPoint.x + pointRadius, posPoint.y, drawPaint);

        drawPaint.setColor(defaultColorText);
        canvas.drawCircle(posPoint.x, posPoint.y, pointRadius * 1.0f / 4, drawPaint);
      }

      drawPaint.setStyle(defaultStyle);
    }

    drawPaint.setColor(defaultColor);
    drawPaint.setStrokeWidth(lastStrokeWidth);
    drawPaint.setTextSize(lastTextSize);
  }

  @Override
  public boolean commit() {
    // Saves the solution nearest the reference point, or the first one if no point was tapped;
    // returns false when there is no solution.
    Point3D pZero = getNearestSolution();

    if (pZero != null) {
      return saveRecord(getPointName(), pZero);
    }

    return false;
  }

  public Point3D getNearestSolution() {
    ArrayList<Point3D> listSolution = calculateSolutions();

    if (listSolution.size() <= 0) {
      return null;
    }

    int index = 0;

    if (referencePoint != null) {
      double minDistance = 10000000000.0;

      // Scanning from the last index with a strict comparison means a tie keeps the higher index:
      // if both solutions are equally far away, solution 2 is chosen.
      for (int i = listSolution.size() - 1; i >= 0; --i) {
        double distance = referencePoint.distanceTo(listSolution.get(i));

        if (distance < minDistance) {
          minDistance = distance;
          index = i;
        }
      }
    }

    return listSolution.get(index);
  }

  public ArrayList<Point3D> calculateSolutions() {
    ArrayList<Point3D> listSolution = new ArrayList<Point3D>();

    // Empty until all four inputs exist.
    if (!isReady()) {
      return listSolution;
    }

    Point3D ptStart = (Point3D) elements.get(0);
    Point3D ptEnd = (Point3D) elements.get(1);

    // Coincident base points give no direction, so callers get an empty list rather than points
    // from an undefined azimuth.
    if (ptStart.distanceTo(ptEnd) < 0.0001) {
      return listSolution;
    }

    double angle = ptStart.azimuthTo(ptEnd) * Math.PI / 180;
    double length = ptStart.distanceTo(ptEnd);
    double distance = ((LengthElement) elements.get(2)).length;
    double offset = ((LengthElement) elements.get(3)).length;

    // 解1
    Point3D ptSolution = new Point3D();
    // Solution 1 steps along the line and then turns the offset a quarter turn: with angle 0, a
    // start at N0 E0, distance 30 and offset 5, it lands at N30 E5, and solution 2 lands at N30
    // E-5.
    ptSolution.northing = ptStart.northing + distance * Math.cos(angle) - offset * Math.sin(angle);
    ptSolution.easting = ptStart.easting + distance * Math.sin(angle) + offset * Math.cos(angle);
    // Elevation is interpolated along the base line: start 10, end 20, length 100 and distance 25
    // give 12.5, and distances past the end extrapolate.
    ptSolution.elevation = ptStart.elevation + (ptEnd.elevation - ptStart.elevation) * distance / length;

    listSolution.add(ptSolution);

    // 解2
    if (Math.abs(offset) > 0.0001) {
      ptSolution = new Point3D();

      ptSolution.northing = ptStart.northing + distance * Math.cos(angle) + offset * Math.sin(angle);
      ptSolution.easting = ptStart.easting + distance * Math.sin(angle) - offset * Math.cos(angle);
      ptSolution.elevation = ptStart.elevation + (ptEnd.elevation - ptStart.elevation) * distance / length;

      listSolution.add(ptSolution);
    }

    return listSolution;
  }

  /**
   * Decides whether getElementType expects a point name at index 4.
   */
  protected boolean isProjectModeEnabled() {
    return CadConfig.getInstance().isFeatureEnabled();
  }

  /**
   * Builds a calculated point record with grid coordinates and their geodetic conversion and
   * inserts it, then writes it to the raw data logs; returns false when the insert does not report
   * a positive result.
   */
  public boolean saveRecord(String pointName, final Point3D ptSelect) {
    PointRecord3 pointRecord = new PointRecord3();
    pointRecord.name = pointName;
    pointRecord.code = "";
    pointRecord.setPointType(PointType.POINT_TYPE_CALCULATE);

    CalculateRecord calculateRecord = (CalculateRecord) pointRecord.plainRecord;
    calculateRecord.coordType = CoordType.TYPE_COORD_NEH;

    calculateRecord.neh.setNorth(ptSelect.northing);
    calculateRecord.neh.setEast(ptSelect.easting);
    calculateRecord.neh.setHeight(ptSelect.elevation);

    // Geodetic coordinates come from the same north, east and height, converted through the
    // project's coordinate system.
    tagBLHCoord coordBLH = CoordSystemManager2.getInstance().nehToBlh(ptSelect.northing,ptSelect.easting,ptSelect.elevation);
    calculateRecord.blh.copyFrom(coordBLH);

    if (elements.size() >= 3) {
      calculateRecord.calcType = CalculateType.TYPE_CALCULATE_OFFSET_POINT;

      // Base points are stored with x as northing, y as easting and z as elevation.
      Point3D ptStart = (Point3D) elements.get(0);
      PointEntity pt = new PointEntity();
      pt.x = ptStart.northing;
      pt.y = ptStart.easting;
      pt.z = ptStart.elevation;

      calculateRecord.points.add(pt);

      Point3D ptEnd = (Point3D) elements.get(1);
      pt = new PointEntity();
      pt.x = ptEnd.northing;
      pt.y = ptEnd.easting;
      pt.z = ptEnd.elevation;

      calculateRecord.points.add(pt);

      // value1 holds the along distance and value2 the offset.
      calculateRecord.value1 = ((LengthElement) elements.get(2)).length;

      LengthElement lineOffset = (LengthElement) elements.get(3);

      ArrayList<Point3D> listSolution = calculateSolutions();

      // the second solution lies on the opposite side, so its offset is stored negated
      if (listSolution.size() > 1
        && ptSelect.isSame(listSolution.get(1))) {
        calculateRecord.value2 = -lineOffset.length;
      } else {
        calculateRecord.value2 = lineOffset.length;
      }
    }

    // 保存记录
    long nReturn = ProjectDatabase.getInstance().insertPoint(pointRecord);

    // The insert result maps to -1, 0 or 1; only a positive result counts as saved, and otherwise
    // nothing is written to the logs.
    int nType = 1;
    if (nReturn < 0) {
      nType = -1;
    } else if (nReturn == 0) {
      nType = 0;
    }

    if (nType <= 0) {
      return false;
    }

    // A date and time header goes only to the RW5 log, ahead of the point line.
    String strRWData = TextUtil.format2("--DT%s\r\n--TM%s\r\n",
      TextUtil.formatDate("MM-dd-yyyy", Calendar.getInstance().getTime()),
      TextUtil.formatDate("HH:mm:ss", Calendar.getInstance().getTime())
    );
    RawDataWriter.getInstance().writeRw5Data(strRWData);

    tagNEhCoord cood = calculateRecord.neh;

    // The point line carries the name, the coordinates to four decimals and the calculation type
    // label, and goes to both logs; the initialization line after it goes only to the raw data
    // log.
    strRWData
      = TextUtil.format2("GS,PN%s,N %.4f,E %.4f,EL%.4f,--%s\r\n",
      pointRecord.name, cood.getNorth(), cood.getEast(), cood.getHeight(), calculateRecord.calcType.getLabel());
    RawDataWriter.getInstance().writeRawData(strRWData);
    RawDataWriter.getInstance().writeRw5Data(strRWData);

    RawDataWriter.getInstance().writeRawData("Initialization time 0,00s\r\n");

    return true;
  }
}
