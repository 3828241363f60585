/*
 * Builds a circular arc from three picked points: the first two are entered as point elements, and
 * once a third exists getEntity computes the circle centre, the radius and a start and end angle,
 * and packs them into a fresh CadArcEntity. onElementsChanged marks the element ready, and
 * recalculateBounds caches that entity in delegate, which then answers bounds, hit tests and stake
 * queries. getTotalLength, getDistanceTo, projectPoint and drawEntity rebuild the entity on every
 * call. Station, spacing, style and colour setters store their value locally and forward it to
 * delegate when one is cached. loadFromBytes and toBytes share one layout: a 12-byte header, then
 * 24 bytes per point, then two trailing fields.
 */
package app.cad.entity;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Point;

import app.map.MapTransform;

import com.alpha.surpro.R;
import com.vividsolutions.jts.geom.Geometry;
import com.melvilor.lineroadlib.VectorNodeNE;
import com.melvilor.lineroadlib.tagRect;
import com.melvilor.lineroadlib.tagStakeNode;
import com.melvilor.lineroadlib.tagStakeResult;
import com.melvilor.project.NamePair;

import java.util.ArrayList;

public class ArcThreePointElement extends BoundedEntity
{
  /// 是否已經準備好
  protected boolean ready = false;
  /**
   * Arc built by getEntity and kept by recalculateBounds. It is null until the element is ready
   * and after resetData; in that state stake and hit-test calls return null or false.
   */
  private CadArcEntity delegate = null;

  /**
   * Value exposed as the start station; forwarded to delegate and written at byte offset 0.
   */
  private double startAngle = 0.0;
  /**
   * Value exposed through getLength and setSpacing; stored right after the points in the binary
   * layout.
   */
  protected double endAngle = 0.0;
  /**
   * Value exposed through getPointCount and setStyle; stored as the final int of the binary
   * layout.
   */
  protected int direction = 0;

  @Override
  public ElementType getElementType()
  {
    // Zero to two points means the next input is a point. With three or more points the element
    // takes no further input and reports NULL.
    switch (elements.size())
    {
      case 0:
      case 1:
      case 2:
        return ElementType.ELEMENT_TYPE_POINT;
      default:
        break;
    }

    return ElementType.ELEMENT_TYPE_NULL;
  }

  @Override
  public int getSubType()
  {
    return R.drawable.icon_menu_cad_arc;
  }

  @Override
  public String getDescription(Context context)
  {
    // Prompts for the point about to be picked, chosen by how many are already placed; past two
    // points there is no prompt.
    switch (elements.size())
    {
      case 0:
        return context.getString(R.string.cad_element_type_first_point);
      case 1:
        return context.getString(R.string.cad_element_type_second_point);
      case 2:
        return context.getString(R.string.cad_element_type_third_point);
      default:
        return "";
    }
  }

  @Override
  public boolean isReady()
  {
    return (elements.size() >= 3);
  }


  @Override
  public boolean onElementsChanged()
  {
    // With fewer than three points, ready keeps its old value and the bounds are not touched.
    if (!isReady())
    {
      return false;
    }

    // ready must be set before recalculateBounds, otherwise that method would discard the delegate
    // it has just built.
    ready = true;

    recalculateBounds();

    return ready;
  }

  @Override
  public boolean isSelected()
  {
    return false;
  }

  @Override
  public boolean isValid2()
  {
    return elements.size() >= 3;
  }

  @Override
  public boolean canEditVertices()
  {
    return false;
  }

  @Override
  public boolean isClosed()
  {
    return false;
  }

  @Override
  public double getStartStation()
  {
    return startAngle;
  }

  @Override
  public void setStartStation(double station2)
  {
    // Changes under 0.0001 are ignored, so rounding noise does not raise the modified flag.
    if (Math.abs(station2 - startAngle) < 0.0001)
    {
      return;
    }

    startAngle = station2;

    if (null != delegate)
    {
      // The cached delegate received this value when getEntity built it, so it is updated here to
      // stay in step.
      delegate.setStartStation(getStartStation());
    }

    modified = true;
  }

  @Override
  public double getLength()
  {
    return endAngle;
  }

  @Override
  public void setSpacing(double spaceInterval2)
  {
    // Same 0.0001 tolerance as setStartStation; the new value is forwarded to a cached delegate.
    if (Math.abs(endAngle - spaceInterval2) < 0.0001)
    {
      return;
    }

    endAngle = spaceInterval2;

    if (null != delegate)
    {
      delegate.setSpacing(getLength());
    }


    modified = true;
  }

  @Override
  public int getPointCount()
  {
    return direction;
  }

  @Override
  public void setStyle(int pointCount2)
  {
    // Integer values are compared exactly; an unchanged style leaves modified as it was.
    if (direction == pointCount2)
    {
      return;
    }

    direction = pointCount2;

    if (null != delegate)
    {
      delegate.setStyle(getPointCount());
    }

    modified = true;
  }

  @Override
  public void setColor(int colorValue)
  {
    super.setColor(colorValue);

    if (null != delegate)
    {
      delegate.setColor(colorValue);
    }
  }

  @Override
  public double getTotalLength()
  {
    DrawableElement entity = getEntity();
    if (null == entity)
    {
      return 0.0;
    }

    return entity.getTotalLength();
  }

  @Override
  public double distanceTo(Point3D testPoint)
  {
    // With all three points, the arc's total length is returned whatever the test point is. With
    // two points and a test point, a temporary arc through the test point gives the length. Any
    // other case gives 0.
    if (elements.size() == 3)
    {
      return getTotalLength();
    }
    else if (elements.size() == 2 && null != testPoint)
    {
      ArcThreePointElement middleEntity = new ArcThreePointElement();

      middleEntity.addElement(elements.get(0));
      middleEntity.addElement(elements.get(1));
      middleEntity.addElement(testPoint);

      return middleEntity.getTotalLength();
    }

    return 0.0;
  }

  @Override
  public ArrayList<NamePair> getLinkedItems()
  {
    return new ArrayList<>();
  }

  @Override
  public EntityType getEntityType()
  {
    return EntityType.ENTITY_TYPE_ARC_3P;
  }

  @Override
  protected void recalculateBounds()
  {
    if (null == delegate)
    {
      // Builds and caches the arc if none exists; getEntity yields null for fewer than three
      // points or for collinear points.
      delegate = (CadArcEntity) getEntity();
    }


    // Starts from inverted extremes (min 1e10, max -1e10), so min stays above max if no arc can be
    // clipped.
    minZ = minY = minX = 1e10;
    maxZ = maxY = maxX = -1e10;

    if (delegate != null)
    {
      double[] x_min = new double[1];
      double[] x_max = new double[1];
      double[] y_min = new double[1];
      double[] y_max = new double[1];

      // clipToRect fills the one-element arrays with the arc's extent. X and Y bounds are copied
      // only when it reports success; Z keeps its sentinel values.
      if (delegate.clipToRect(x_min, x_max, y_min, y_max, false))
      {
        minX = x_min[0];
        maxX = x_max[0];
        minY = y_min[0];
        maxY = y_max[0];
      }
    }

    // A delegate built while the element is not ready is dropped, so later calls rebuild it once
    // three points exist.
    if (!ready)
    {
      delegate = null;
    }
  }

  @Override
  public boolean resetData()
  {
    // Drops the cached arc and the ready flag; the next onElementsChanged rebuilds both from the
    // stored points.
    delegate = null;
    ready = false;

    return true;
  }

  @Override
  public ArrayList<tagStakeNode> getStakeNodes()
  {
    // Only the cached delegate answers stake queries. Without one there are no nodes, and
    // fillStakeNode and locateStake return false.
    if (null == delegate)
    {
      return null;
    }

    return delegate.getStakeNodes();
  }

  @Override
  public boolean fillStakeNode(double station, double offset, tagStakeNode node)
  {
    if (null == delegate)
    {
      return false;
    }

    return delegate.fillStakeNode(station, offset, node);
  }

  @Override
  public boolean locateStake(double station, double offset, double zValue, tagStakeResult node)
  {
    if (null == delegate)
    {
      return false;
    }

    return delegate.locateStake(station, offset, zValue, node);
  }

  @Override
  public boolean isEditable()
  {
    return false;
  }

  @Override
  public boolean isVisible()
  {
    return false;
  }

  // ////////////////////////////////////////////////////////////////////////////////////////
  @Override
  public boolean loadFromBytes(byte[] dataBuffer)
  {
    // A buffer must be longer than the 12-byte header, which holds the startAngle double and the
    // point count int.
    if (null == dataBuffer || dataBuffer.length <= 12)
    {
      return false;
    }

    startAngle = readDouble(dataBuffer, 0);
    int nPointNumber = readInt(dataBuffer, 8);
    // Header plus 24 bytes per point (easting, northing, elevation); for example, three points
    // give 12 + 72 = 84.
    int nDataCount = 12 + nPointNumber * (3 * 8);


    if (dataBuffer.length < nDataCount)
    {
      return false;
    }

    for (int nIndex = 0; nIndex < nPointNumber; ++nIndex)
    {
      int nPoint = 12 + nIndex * (3 * 8);
      Point3D point3D = new Point3D();
      point3D.easting = readDouble(dataBuffer, nPoint + 0);
      point3D.northing = readDouble(dataBuffer, nPoint + 8);
      point3D.elevation = readDouble(dataBuffer, nPoint + 16);

      addElement(point3D);
    }

    // endAngle and direction are optional trailing fields; a buffer that ends right after the
    // points leaves both at 0.
    if (dataBuffer.length > nDataCount)
    {
      double endAngle = readDouble(dataBuffer, nDataCount);
      this.endAngle = endAngle;
    }
    else
    {
      this.endAngle = 0;
    }

    if (dataBuffer.length > nDataCount + 8)
    {
      int direction = readInt(dataBuffer, nDataCount + 8);
      this.direction = direction;
    }
    else
    {
      this.direction = 0;
    }

    // Rebuilds readiness, delegate and bounds from the loaded points, then clears modified because
    // loading is not an edit.
    onElementsChanged();
    modified = false;

    return true;
  }

  @Override
  public byte[] toBytes()
  {
    int nPointNumber = elements.size();

    // Always writes both trailing fields: three points give 12 + 72 + 12 = 96 bytes, with endAngle
    // at offset 84 and direction at offset 92.
    byte[] dataBuffer = new byte[12 + nPointNumber * (3 * 8) + 12];
    double startAngle = this.startAngle;
    writeDouble(startAngle, dataBuffer, 0);
    writeInt(nPointNumber, dataBuffer, 8);

    for (int nIndex = 0; nIndex < nPointNumber; ++nIndex)
    {
      int nPoint = 12 + nIndex * (3 * 8);

      Point3D point3D = (Point3D) elements.get(nIndex);
      writeDouble(point3D.easting, dataBuffer, nPoint + 0);
      writeDouble(point3D.northing, dataBuffer, nPoint + 8);
      writeDouble(point3D.elevation, dataBuffer, nPoint + 16);
    }

    writeDouble(endAngle, dataBuffer, 12 + nPointNumber * (3 * 8));
    writeInt(direction, dataBuffer, 12 + nPointNumber * (3 * 8) + 8);
    return dataBuffer;
  }

  @Override
  public boolean intersectsGeometry(Geometry geometry)
  {
    // Without a cached delegate, a temporary arc is built just for this test.
    if (null == delegate)
    {
      CadArcEntity arcEntity = (CadArcEntity) getEntity();
      if (null != arcEntity)
      {
        return arcEntity.intersectsGeometry(geometry);
      }

      return false;
    }

    return delegate.intersectsGeometry(geometry);
  }

  @Override
  public void invalidate()
  {
  }

  // Center of the circle through three points: intersection of two perpendicular bisectors
  public Point3D computeCircleCenter(Point3D pA, Point3D pB, Point3D pC)
  {
    // If A→B and A→C point the same way or opposite ways (within 1e-8), the three points are
    // collinear and have no circle, so null is returned.
    double fAzimuth1 = pA.azimuthTo(pB);
    double fAzimuth2 = pA.azimuthTo(pC);

    if (Math.abs(fAzimuth2 - fAzimuth1) < 0.00000001
        || Math.abs(Math.abs(fAzimuth2 - fAzimuth1) - 180.0) < 0.00000001)
    {
      return null;
    }

    double fA;
    double fB;
    double fMiddleX1;
    double fMiddleY1;
    double fMiddleX2;
    double fMiddleY2;
    // Each bisector slope is -(easting change)/(northing change) of its chord, so a chord with no
    // northing change cannot be used. The branches pick two chords whose northing differences are
    // not zero.
    if (Math.abs(pB.northing - pA.northing) < 0.0001)
    {
      fA = -(pB.easting - pC.easting) / (pB.northing - pC.northing);
      fB = -(pA.easting - pC.easting) / (pA.northing - pC.northing);
      fMiddleX1 = (pB.easting + pC.easting) / 2.0;
      fMiddleY1 = (pB.northing + pC.northing) / 2.0;
      fMiddleX2 = (pA.easting + pC.easting) / 2.0;
      fMiddleY2 = (pA.northing + pC.northing) / 2.0;
    }
    else if (Math.abs(pC.northing - pA.northing) < 0.0001)
    {
      fA = -(pA.easting - pB.easting) / (pA.northing - pB.northing);
      fB = -(pC.easting - pB.easting) / (pC.northing - pB.northing);
      fMiddleX1 = (pA.easting + pB.easting) / 2.0;
      fMiddleY1 = (pA.northing + pB.northing) / 2.0;
      fMiddleX2 = (pB.easting + pC.easting) / 2.0;
      fMiddleY2 = (pB.northing + pC.northing) / 2.0;
    }
    else
    {
      fA = -(pB.easting - pA.easting) / (pB.northing - pA.northing);
      fB = -(pC.easting - pA.easting) / (pC.northing - pA.northing);
      fMiddleX1 = (pB.easting + pA.easting) / 2.0;
      fMiddleY1 = (pB.northing + pA.northing) / 2.0;
      fMiddleX2 = (pA.easting + pC.easting) / 2.0;
      fMiddleY2 = (pA.northing + pC.northing) / 2.0;
    }

    // The bisectors are N = fA(E − mx1) + my1 and N = fB(E − mx2) + my2, and solving them gives
    // the centre. Example: A(0,0), B(2,0), C(0,2) take the first branch with fA = 1, fB = 0,
    // midpoints (1,1) and (0,1), and fC = 0. This gives centre (1,1).
    double fC = fMiddleY2 - fMiddleY1 - fMiddleX2 * fB;

    Point3D circleCenterPoint = new Point3D();
    circleCenterPoint.easting = (fA * fMiddleX1 + fC) / (fA - fB);
    circleCenterPoint.northing = fMiddleY1 + fA * (fC + fB * fMiddleX1) / (fA - fB);
    // The centre's elevation is the mean of the three point elevations.
    circleCenterPoint.elevation = (pA.elevation + pB.elevation + pC.elevation) / 3.0;

    return circleCenterPoint;
  }

  @Override
  public BoundedEntity getEntity()
  {
    if (this.elements.size() < 3)
    {
      return null;
    }


    Point3D pA = (Point3D) this.elements.get(0);
    Point3D pB = (Point3D) this.elements.get(1);
    Point3D pC = (Point3D) this.elements.get(2);

    Point3D circleCenterPoint = computeCircleCenter(pA, pB, pC);
    if (null == circleCenterPoint)
    {
      return null;
    }

    // All three azimuths are measured from the centre; the radius is the distance to the first
    // point.
    double fRadius = circleCenterPoint.distanceTo(pA);
    double fAngle1 = circleCenterPoint.azimuthTo(pA);
    double fAngle2 = circleCenterPoint.azimuthTo(pB);
    double fAngle3 = circleCenterPoint.azimuthTo(pC);

    double fEndAngle;
    // The azimuths of B and C get 360 added when they fall below A's, so both compare as sweeps
    // from A. If C comes before B, the arc runs from A to C; otherwise start and end swap to C and
    // A. Example: A at 0, B at 90 and C at 180 give 90 < 180, so start is C and end is A.
    if ((fAngle2 < fAngle1 ? fAngle2 + 360.0 : fAngle2) > (fAngle3 < fAngle1 ? fAngle3 + 360.0 : fAngle3))
    {
      fEndAngle = circleCenterPoint.azimuthTo(pC);
    }
    else
    {
      double fTemp = circleCenterPoint.azimuthTo(pC);
      fEndAngle = fAngle1;
      fAngle1 = fTemp;
    }

    // The new entity gets this element's colour, station, spacing and style first. It then
    // receives centre, radius, start angle and end angle, in that order.
    CadArcEntity arcEntity = new CadArcEntity();
    arcEntity.setColor(getColor());
    arcEntity.setStartStation(getStartStation());
    arcEntity.setSpacing(getLength());
    arcEntity.setStyle(getPointCount());

    arcEntity.addElement(circleCenterPoint);

    LengthElement lengthElement = new LengthElement();
    lengthElement.length = fRadius;
    arcEntity.addElement(lengthElement);

    AngleElement angleElement1 = new AngleElement();
    // Maps azimuth a to 450 − a, wrapped by 360, so 0 becomes 90 and 90 becomes 0. In the example,
    // start 180 becomes 270 and end 0 becomes 90. Increasing from 270 through 360 up to 90 passes
    // 0, which is B's azimuth 90.
    angleElement1.angle = 360.0 - (fAngle1 - 90.0);
    if (angleElement1.angle < 0.0)
    {
      angleElement1.angle += 360.0;
    }
    if (angleElement1.angle >= 360.0)
    {
      angleElement1.angle -= 360.0;
    }
    arcEntity.addElement(angleElement1);

    AngleElement angleElement2 = new AngleElement();
    angleElement2.angle = 360.0 - (fEndAngle - 90.0);
    if (angleElement2.angle >= 360.0)
    {
      angleElement2.angle -= 360.0;
    }
    arcEntity.addElement(angleElement2);

    arcEntity.onElementsChanged();

    return arcEntity;
  }

  @Override
  public long drawEntity(boolean bEnsureFit, int style)
  {
    DrawableElement drawableElement = getEntity();

    if (null != drawableElement)
    {
      return drawableElement.drawEntity(bEnsureFit, style);
    }

    return 0;
  }

  @Override
  public double getDistanceTo(Point3D point)
  {
    DrawableElement drawableElement = getEntity();

    if (null != drawableElement)
    {
      return drawableElement.getDistanceTo(point);
    }

    return 0.0;
  }

  @Override
  public Point3D getPointAt(double fDistance, double fMinLength, double fMaxLength, double fZ)
  {
    // Returns the first stored point that lies strictly inside the easting range (fDistance,
    // fMinLength) and the northing range (fMaxLength, fZ), or null if none does.
    for (int i = 0; i < getElementCount(); i++)
    {
      Point3D pA = (Point3D) getElement(i);
      if (pA.easting > fDistance && pA.easting < fMinLength
      && pA.northing > fMaxLength && pA.northing < fZ)
      {
        return pA;
      }
    }

    return null;
  }

  @Override
  public BoundedEntity scale(double fScale)
  {
    BoundedEntity boundedEntity = getEntity();
    if (null != boundedEntity)
    {
      return boundedEntity.scale(fScale);
    }

    return null;
  }

  @Override
  public BoundedEntity getParent()
  {
    BoundedEntity boundedEntity = getEntity();
    if (null != boundedEntity)
    {
      return boundedEntity.getParent();
    }

    return null;
  }

  @Override
  public Point3D projectPoint(Point3D pSource)
  {
    DrawableElement drawableElement = getEntity();
    if (null != drawableElement)
    {
      return drawableElement.projectPoint(pSource);
    }

    return null;
  }

  @Override
  public void drawElement(Canvas canvas, MapTransform mapTransform, Paint paint,
      boolean bSelected)
  {
    // The cached delegate is preferred; before one exists, a temporary arc is built on each call.
    DrawableElement drawableElement = (null != delegate)  ? delegate : getEntity();

    if (null != drawableElement)
    {
      drawableElement.drawElement(canvas, mapTransform, paint, bSelected);
    }
  }

  @Override
  public void drawPoints(Canvas canvas, MapTransform mapTransform, Paint paint,
      Point3D pScreenPoint)
  {
    // With two points placed and a cursor position, a dashed preview arc through the cursor is
    // drawn. The path effect is cleared afterwards, so later strokes with the same paint are
    // solid.
    if (this.elements.size() == 2 && null != pScreenPoint)
    {
      paint.setPathEffect(new DashPathEffect(new float[]{8, 8}, 0));

      ArcThreePointElement arcThreePointElement = new ArcThreePointElement();
      arcThreePointElement.addElement(elements.get(0));
      arcThreePointElement.addElement(elements.get(1));
      arcThreePointElement.addElement(pScreenPoint);

      arcThreePointElement.drawElement(canvas, mapTransform, paint, true);

      paint.setPathEffect(null);
    }
    // The placed points are drawn with null, so the cursor point is not passed on.
    super.drawPoints(canvas, mapTransform, paint, null);
  }

  @Override
  public boolean hitTest(tagRect rectBounds, double fRadius, double fLimit,
      VectorNodeNE vectorNodeNE)
  {
    // Hit testing needs the cached delegate; without one, nothing is hit.
    if (null != delegate)
    {
      return delegate.hitTest(rectBounds, fRadius, fLimit, vectorNodeNE);
    }

    return false;
  }

  @Override
  public void handleTap(Point tapPoint, Point3D tapPoint3D, double[] tolerance, Canvas canvas, MapTransform mapTransform,
      Paint paint)
  {
    DrawableElement drawableElement = (null != delegate) ? delegate : getEntity();

    if (null != drawableElement)
    {
      drawableElement.handleTap(tapPoint, tapPoint3D, tolerance, canvas, mapTransform, paint);
    }
  }

  @Override
  public boolean applyTransform(double dz, boolean scale){
    return false;
  }

  @Override
  public BoundedEntity buffer(double fBufferLength)
  {
    return null;
  }
}
