/*
 * Collects a first corner, a reference point, a length and a width in the shared elements list,
 * then derives the remaining rectangle corners and saves them as calculated points. getElementType
 * and getPromptText switch on the element count to enforce the input order. Once four elements
 * exist, a tapped point only sets anchorPoint to choose the side, and in solution mode a text
 * element supplies the first point name. drawElements and commit both call computeOffsetPoints, so
 * the preview draws the same corners that commit stores, under the same serial names.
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
import com.melvilor.base.AppId;
import com.melvilor.base.PointType;
import com.melvilor.base.TextUtil;
import com.melvilor.base.UnitType;
import com.melvilor.coordconvert.CoordType;
import com.melvilor.coordconvert.tagBLHCoord;
import com.melvilor.coordconvert.tagNEhCoord;
import com.melvilor.project.config.CadConfig;
import com.melvilor.project.data.ProjectDatabase;
import com.melvilor.project.data.RawDataWriter;
import com.melvilor.project.ProjectManager;
import com.melvilor.setting.coordsystem.CoordSystemManager2;
import com.melvilor.survey.record.CalculateRecord;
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
 * 矩形偏移点工具：由首个角点、参考点、长度和宽度计算矩形的其余角点，并保存为计算点。
 */
public class RectOffsetPointTool extends CadTool {

  /**
   * Side chooser set by addElement once the tool is ready; null makes computeOffsetPoints use its
   * default side. Cleared when removals drop the list below four elements.
   */
  private Point3D anchorPoint = null;

  @Override
  public int getIconResId() {
    return R.drawable.icon_menu_rect_offset_point;
  }

  private String getLabel() {
    // Index 4 holds the name text only in solution mode; a non-text element there falls back to an
    // empty name through the caught cast exception.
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
  public boolean addElement(BaseElement element) {
    // A null element while only the first corner exists copies that corner as the reference point,
    // which selects the axis-aligned branch of computeOffsetPoints where length runs along easting
    // and width along northing.
    if (element == null) {
      if (getElementCount() == 1) {
        elements.add(elements.get(0));
      }
      return true;
    }

    // After length and width are in, points no longer extend the list; they only pick the
    // rectangle side, and a text element is appended as the name.
    if (isReady()) {
      if (element instanceof Point3D) {
        anchorPoint = (Point3D) element;
        return true;
      } else if (element instanceof TextElement) {
        elements.add(element);
        return true;
      }
    }

    return super.addElement(element);
  }

  @Override
  public boolean removeLastElement() {
    super.removeLastElement();

    // Dropping below four elements removes the width, so a side choice made after it no longer
    // applies.
    if (!isReady()) {
      anchorPoint = null;
    }

    return true;
  }

  @Override
  public ElementType getElementType() {
    // The element count decides what is asked next: counts 0–1 ask for points, 2 for the length
    // and 3 for the width; from 4 on, solution mode inserts a name text before the two selection
    // steps, shifting them one index later.
    switch (elements.size()) {
      case 0:
      case 1:
        return ElementType.ELEMENT_TYPE_POINT;

      case 2:
      case 3:
        return ElementType.ELEMENT_TYPE_LENGTH;

      default:
        if (isSolutionMode()) {
          switch (elements.size()) {
            case 4:
              return ElementType.ELEMENT_TYPE_TEXT;

            case 5:
            case 6:
              return ElementType.ELEMENT_TYPE_SELECT_SOL;

            default:
              return ElementType.ELEMENT_TYPE_NULL;
          }
        } else {
          switch (elements.size()) {
            case 4:
            case 5:
              return ElementType.ELEMENT_TYPE_SELECT_SOL;

            default:
              return ElementType.ELEMENT_TYPE_NULL;
          }
        }
    }
  }

  @Override
  public String getDisplayText() {
    if (elements.size() == 2) {
      // With just the two points, shows their separation in the project length unit; a coincident
      // pair (below 0.0001 m) falls through to the superclass text.
      double distance = ((Point3D) elements.get(0)).distanceTo(elements.get(1));
      if (distance > 0.0001) {
        return TextUtil.formatDoubleAuto(
            ProjectManager.getInstance().getLengthUnit().fromMeters(distance), true);
      }
    }

    return super.getDisplayText();
  }

  @Override
  public String getPromptText(Context context) {
    // Must stay in step with getElementType, since each count maps to the prompt for the element
    // that count requests.
    switch (elements.size()) {
      case 0:
        return context.getString(R.string.cad_element_type_first_corner_point);
      case 1:
        return context.getString(R.string.cad_element_type_reference_point);
      case 2:
        return context.getString(R.string.string_length);
      case 3:
        return context.getString(R.string.string_width);
      default:
        if (isSolutionMode()) {
          switch (elements.size()) {
            case 4:
              return context.getString(R.string.string_point_name);
            case 5:
            case 6:
              return context.getString(R.string.cad_element_type_select_solution);
            default:
              return "";
          }
        } else {
          switch (elements.size()) {
            case 4:
            case 5:
              return context.getString(R.string.cad_element_type_select_solution);
            default:
              return "";
          }
        }
    }
  }

  @Override
  public EntityType getEntityType() {
    return EntityType.ENTITY_TYPE_TOOLS_RECT_OFFSET_POINT;
  }

  @Override
  public void setBaseEntity(BoundedEntity baseEntity) {}

  @Override
  public boolean isIncomplete() {
    return false;
  }

  @Override
  public boolean isReady() {
    // Ready means the width is present; from then on addElement treats points as side choices
    // instead of list entries.
    return elements.size() >= 4;
  }

  @Override
  public void drawElements(Canvas canvas, MapTransform transform, Paint paint, Point3D current) {
    super.drawElements(canvas, transform, paint, current);

    int savedColor = paint.getColor();

    final int CLOSE_POINT_COLOR = Color.RED;
    paint.setColor(CLOSE_POINT_COLOR);

    float savedStrokeWidth = paint.getStrokeWidth();
    paint.setStrokeWidth(AppHelper.dpToPx(2));

    float savedTextSize = paint.getTextSize();
    // Text scales with the smaller canvas side: a 1080×1920 canvas gives a ratio of 4.5, so 36 px
    // base text and 54 px for distance labels.
    float fontSizeRatio = (float) (Math.min(canvas.getWidth(), canvas.getHeight()) / 240.0);
    paint.setTextSize(8.0f * fontSizeRatio);

    if (elements.size() >= 2) {
      Point3D firstPoint = (Point3D) elements.get(0);
      Point3D secondPoint = (Point3D) elements.get(1);
      Point point01 =
          transform.coordToScreen(firstPoint.easting, firstPoint.northing);
      Point point02 =
          transform.coordToScreen(secondPoint.easting, secondPoint.northing);
      canvas.drawLine((float) point01.x, (float) point01.y, (float) point02.x, (float) point02.y,
          paint);

      // A coincident corner and reference point marks the axis-aligned mode, drawn as a dashed
      // line from the corner straight up to the canvas top edge.
      if (firstPoint.isSame(secondPoint)) {
        int previousColor = paint.getColor();
        paint.setColor(transform.getLineDigits());
        paint.setPathEffect(new DashPathEffect(new float[] {10, 10}, 0));
        canvas.drawLine(point01.x, point01.y, point01.x, 0, paint);
        paint.setPathEffect(null);
        paint.setColor(previousColor);
      } else {
        // The distance label only appears before the length is entered, as a guide for typing it.
        if (elements.size() == 2) {
          int previousColor = paint.getColor();
          paint.setColor(transform.getLineDigits());
          paint.setTextSize(12.0f * fontSizeRatio);

          final Paint.Style paintStyle = paint.getStyle();
          final Paint.Align paintAlign = paint.getTextAlign();
          paint.setStyle(Paint.Style.FILL);
          paint.setTextAlign(Paint.Align.CENTER);

          UnitType unitType = ProjectManager.getInstance().getLengthUnit();

          canvas.drawText(
              TextUtil.formatDoubleAuto(unitType.fromMeters(firstPoint.distanceTo(secondPoint)), true)
                  + unitType.getSuffix(),
              (point01.x + point02.x) / 2, (point01.y + point02.y) / 2, paint);

          paint.setStyle(paintStyle);
          paint.setTextAlign(paintAlign);
          paint.setColor(previousColor);
        }
      }
    } else if (elements.size() == 1 && current != null) {
      float[] linePoints =
          transform.coordsToScreen(new double[] {((Point3D) elements.get(0)).easting,
              ((Point3D) elements.get(0)).northing, current.easting, current.northing});

      paint.setPathEffect(new DashPathEffect(new float[] {8, 8}, 0));
      canvas.drawLines(linePoints, paint);
      paint.setPathEffect(null);

      int previousColor = paint.getColor();
      paint.setColor(transform.getLineDigits());
      paint.setTextSize(12.0f * fontSizeRatio);

      final Paint.Style paintStyle = paint.getStyle();
      final Paint.Align paintAlign = paint.getTextAlign();
      paint.setStyle(Paint.Style.FILL);
      paint.setTextAlign(Paint.Align.CENTER);

      UnitType unitType = ProjectManager.getInstance().getLengthUnit();
      canvas.drawText(TextUtil.formatDoubleAuto(
          unitType.fromMeters(current.distanceTo(elements.get(0))), true) + unitType.getSuffix(),
          (linePoints[0] + linePoints[2]) / 2, (linePoints[1] + linePoints[3]) / 2, paint);

      paint.setStyle(paintStyle);
      paint.setTextAlign(paintAlign);
      paint.setColor(previousColor);
    }

    ArrayList<Point3D> offsetPoints = computeOffsetPoints();
    if (offsetPoints != null && offsetPoints.size() > 0) {
      paint.setColor(Color.GREEN);
      if (getEntityType() == EntityType.ENTITY_TYPE_TOOLS_RECT_OFFSET_POINT) {
        paint.setPathEffect(new DashPathEffect(new float[] {10, 10}, 0));
      }

      // The outline starts at the first corner, except when the list holds only the two width
      // corners (length equal to the reference distance); then the reference point itself is the
      // second corner and the outline starts there.
      Point3D startPoint = (Point3D) elements.get(0);
      if (offsetPoints.size() == 2) {
        startPoint = (Point3D) elements.get(1);
      }

      for (int i = 0; i < offsetPoints.size(); i++) {
        Point3D offsetPoint = offsetPoints.get(i);
        Point point01 = transform.coordToScreen(startPoint.easting,
            startPoint.northing);
        Point point02 = transform.coordToScreen(offsetPoint.easting,
            offsetPoint.northing);
        canvas.drawLine(point01.x, point01.y, point02.x, point02.y, paint);
        startPoint = offsetPoint;
      }
      // Closes the outline back to the first corner; with a single computed point only one edge
      // exists, so nothing is closed.
      if (offsetPoints.size() > 1) {
        Point point01 = transform.coordToScreen(startPoint.easting,
            startPoint.northing);
        Point point02 = transform.coordToScreen(((Point3D) elements.get(0)).easting,
            ((Point3D) elements.get(0)).northing);
        canvas.drawLine(point01.x, point01.y, point02.x, point02.y, paint);
      }
      paint.setPathEffect(null);

      // Draw the point markers with their names.
      final Paint.Style paintStyle = paint.getStyle();
      paint.setStyle(Paint.Style.FILL);
      paint.setTextSize(AppHelper.spToPx(12));
      // Labels advance by serial name in the same order commit uses, so the preview names match
      // the saved names.
      String label = getLabel();
      for (int i = 0; i < offsetPoints.size(); i++) {
        Point3D offsetPoint = offsetPoints.get(i);
        Point pointLabel = transform.coordToScreen(offsetPoint.easting,
            offsetPoint.northing);
        paint.setColor(highlightColor);
        canvas.drawCircle(pointLabel.x, pointLabel.y, pointRadius, paint);
        canvas.drawText(label, pointLabel.x + pointRadius, pointLabel.y, paint);

        label = TextUtil.nextSerialName(label);

        paint.setColor(savedColor);
        // Small inner dot in the saved paint color, drawn over the highlight circle.
        canvas.drawCircle(pointLabel.x, pointLabel.y, 1.0f * pointRadius / 4, paint);
      }

      paint.setStyle(paintStyle);
    }

    // Restores the caller's paint; the path effect was already reset after each dashed use.
    paint.setColor(savedColor);
    paint.setStrokeWidth(savedStrokeWidth);
    paint.setTextSize(savedTextSize);
  }

  @Override
  public boolean commit() {
    ArrayList<Point3D> offsetPoints = computeOffsetPoints();
    // Fewer than three elements yield null and nothing is saved; an empty list (length equal to
    // the reference distance, no width) still returns true with nothing saved.
    if (offsetPoints != null) {
      String label = getLabel();

      for (int i = 0; i < offsetPoints.size(); ++i) {
        savePoint(label, offsetPoints.get(i));

        label = TextUtil.nextSerialName(label);
      }

      // CloudMap模式下，另外保存四个角点的中点
      if (AppHelper.getConfig() == AppId.APP_ID_SURVEY_CLOUD_MAP && offsetPoints.size() >= 2) {
        // The four corners are the first corner followed either by the reference point and the two
        // width corners, or by the three computed corners; their plain average takes the next
        // serial name after the last saved corner.
        Point3D point01 = (Point3D) elements.get(0);
        Point3D point02;
        Point3D point03;
        Point3D point04;
        if (offsetPoints.size() == 2) {
          point02 = (Point3D) elements.get(1);
          point03 = offsetPoints.get(0);
          point04 = offsetPoints.get(1);
        } else {
          point02 = offsetPoints.get(0);
          point03 = offsetPoints.get(1);
          point04 = offsetPoints.get(2);
        }
        // 计算四个角点的中点
        Point3D pointZ = new Point3D();
        pointZ.easting = (point01.easting + point02.easting + point03.easting + point04.easting) / 4;
        pointZ.northing = (point01.northing + point02.northing + point03.northing + point04.northing)
            / 4;
        // The center takes the first corner's height instead of averaging heights.
        pointZ.elevation = point01.elevation;
        savePoint(label, pointZ);
      }

      return true;
    }

    return false;
  }

  /**
   * Function: 底边矩形偏移计算
   */
  public ArrayList<Point3D> computeOffsetPoints() {
    // Needs at least the length and returns null before that; points come back in outline order,
    // following the first corner.
    if (elements.size() >= 3) {
      ArrayList<Point3D> points = new ArrayList<>();

      Point3D point01 = (Point3D) elements.get(0);
      Point3D point02 = (Point3D) elements.get(1);
      double distanceLength = point01.distanceTo(point02);
      double lengthL = ((LengthElement) elements.get(2)).length;

      // Coincident corner and reference give no direction, so the rectangle is axis-aligned, each
      // side signed by where the anchor lies relative to the first corner, positive by default.
      // Example: corner (100,200), L=5, W=3, anchor (90,210) gives Q (95,200), P (95,203), O
      // (100,203).
      if (Math.abs(distanceLength) < 0.0001) {
        boolean signX = true;
        boolean signY = true;
        if (anchorPoint != null) {
          signX = anchorPoint.easting > point01.easting;
          signY = anchorPoint.northing > point01.northing;
        }

        Point3D pointQ = new Point3D();
        pointQ.easting = point01.easting + (signX ? 1 : -1) * lengthL;
        pointQ.northing = point01.northing;
        pointQ.elevation = point01.elevation;
        points.add(pointQ);

        if (elements.size() >= 4) {
          double lengthM = ((LengthElement) elements.get(3)).length;

          Point3D pointP = new Point3D();
          pointP.easting = pointQ.easting;
          pointP.northing = point01.northing + (signY ? 1 : -1) * lengthM;
          pointP.elevation = point01.elevation;
          points.add(pointP);

          Point3D pointO = new Point3D();
          pointO.easting = point01.easting;
          pointO.northing = pointP.northing;
          pointO.elevation = point01.elevation;
          points.add(pointO);
        }

        return points;
      }

      Point3D pointE = new Point3D();
      // E lies on the corner-to-reference ray at distance L, by scaling the difference vector; a
      // reference 10 m away with L=4 places E 0.4 of the way there, interpolating height too.
      pointE.easting = point01.easting + (point02.easting - point01.easting) * lengthL / distanceLength;
      pointE.northing = point01.northing + (point02.northing - point01.northing) * lengthL / distanceLength;
      pointE.elevation = point01.elevation + (point02.elevation - point01.elevation) * lengthL / distanceLength;

      // When L is within 0.01 of the reference distance, E would duplicate the reference point, so
      // it is left out and the list holds only the width corners.
      if (Math.abs(distanceLength - lengthL) > 0.0100) {
        points.add(pointE);
      }

      if (elements.size() >= 4) {

        boolean signX = true;
        if (anchorPoint != null) {
          // Side test: the anchor's azimuth relative to the base direction is shifted up by 360
          // when not positive; a non-negative sine of that angle selects +90°, otherwise −90°.
          double angle = point01.azimuthTo(point02);
          double angle2 = point01.azimuthTo(anchorPoint) - angle;
          if (angle2 <= 0) {
            angle2 += 360.0;
          }

          signX = point01.distanceTo(anchorPoint) * Math.sin(angle2 * Math.PI / 180) >= 0;
        }

        double lengthR = ((LengthElement) elements.get(3)).length;
        // The base direction plus or minus a right angle, used with cos for easting and sin for
        // northing, offsets D from E and C from the first corner by the width.
        double angleSum = point01.azimuthTo(point02) * Math.PI / 180
            + (signX ? 1 : -1) * Math.PI / 2;
        Point3D pointD = new Point3D();
        pointD.easting = pointE.easting + lengthR * Math.cos(angleSum);
        pointD.northing = pointE.northing + lengthR * Math.sin(angleSum);
        pointD.elevation = pointE.elevation;
        points.add(pointD);

        Point3D pointC = new Point3D();
        pointC.easting = point01.easting + lengthR * Math.cos(angleSum);
        pointC.northing = point01.northing + lengthR * Math.sin(angleSum);
        pointC.elevation = point01.elevation;
        points.add(pointC);
      }

      return points;
    }

    return null;
  }

  /**
   * Solution mode adds the name step at index 4, which getLabel reads.
   */
  protected boolean isSolutionMode() {
    return CadConfig.getInstance().isFeatureEnabled();
  }

  /**
   * Stores one calculated point in the project database, then writes raw-log lines; the return
   * value reflects only whether the database insert returned a non-negative result.
   */
  public boolean savePoint(String name, Point3D pointSolution) {
    // Record file
    boolean bResult;

    PointRecord3 record = new PointRecord3();

    record.name = name;
    record.code = "";

    // 计算点
    record.setPointType(PointType.POINT_TYPE_CALCULATE);

    // Plain Record
    CalculateRecord calcRecord = (CalculateRecord) record.plainRecord;
    {
      // coord NEH
      calcRecord.coordType = CoordType.TYPE_COORD_NEH;
      calcRecord.neh.setNorth(pointSolution.easting);
      calcRecord.neh.setEast(pointSolution.northing);
      calcRecord.neh.setHeight(pointSolution.elevation);

      // coord BLH
      tagBLHCoord blhCoord = CoordSystemManager2.getInstance().nehToBlh(pointSolution.easting,
          pointSolution.northing, pointSolution.elevation);
      calcRecord.blh.copyFrom(blhCoord);
    }

    bResult = ProjectDatabase.getInstance().insertPoint(record) >= 0;

    // 写RAW记录
    String rawDataCalendar = TextUtil.format2("--DT%s\r\n--TM%s\r\n",
        TextUtil.formatDate("MM-dd-yyyy", Calendar.getInstance().getTime()),
        TextUtil.formatDate("HH:mm:ss", Calendar.getInstance().getTime()));
    // The date and time header goes only to the RW5 stream, while the GS line below goes to both
    // streams.
    RawDataWriter.getInstance().writeRw5Data(rawDataCalendar);

    {
      // GS record of the saved point
      final tagNEhCoord coordNEh = calcRecord.neh;
      final String sRawDataLine = TextUtil.format2("GS,PN%s,N %.4f,E %.4f,EL%.4f,--%s\r\n", name,
          coordNEh.getNorth(), coordNEh.getEast(), coordNEh.getHeight(), record.getPointType().getLabel());
      RawDataWriter.getInstance().writeRawData(sRawDataLine);
      RawDataWriter.getInstance().writeRw5Data(sRawDataLine);
    }

    // This trailing line goes only to the raw stream.
    RawDataWriter.getInstance().writeRawData("Initialization time 0,00s\r\n");

    return bResult;
  }

}
