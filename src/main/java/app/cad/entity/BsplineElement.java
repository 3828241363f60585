/*
 * Holds the control points, degree and closed flag of a B-spline, and keeps a PolylineElement in
 * curve for drawing, hit tests, stake queries, projection and distance. onElementsChanged marks
 * the element valid, recalculates bounds and takes curve from getParent; resetData clears both.
 * While curve is null, the methods that delegate to it return null, false or 0, or do nothing.
 * loadFromBytes and toBytes share a layout of a 20-byte header, 24-byte points and two trailing
 * fields. drawPoints previews the spline by drawing a temporary copy with the cursor point
 * appended.
 */
package app.cad.entity;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;

import app.map.MapTransform;

import com.alpha.surpro.R;
import com.vividsolutions.jts.geom.Geometry;
import com.melvilor.base.AppHelper;
import com.melvilor.base.TextUtil;
import com.melvilor.base.UnitType;
import com.melvilor.lineroadlib.VectorNodeNE;
import com.melvilor.lineroadlib.tagRect;
import com.melvilor.lineroadlib.tagStakeNode;
import com.melvilor.lineroadlib.tagStakeResult;
import com.melvilor.project.NamePair;
import com.melvilor.project.ProjectManager;

import java.util.ArrayList;

public class BsplineElement extends BoundedEntity
{
  /**
   * Value exposed as the start station; written at byte offset 0.
   */
  protected double startAngle = 0;
  /**
   * Value exposed through getLength and setSpacing; forwarded to curve and stored right after the
   * points.
   */
  protected double endAngle = 0;
  /**
   * Read and written as the trailing int of the binary layout.
   */
  protected int styleIndex = 0;
  /// 样条曲线阶数
  private int degree = 3;

  /**
   * Read from the header flag, where 1 means closed. isSelected and isClosed both report it, and
   * toBytes writes it back through isSelected.
   */
  private boolean closed = false;
  /**
   * Set by onElementsChanged and cleared by resetData; gates getLinkedItems, getParent and
   * handleTap.
   */
  private boolean valid = false;

  /**
   * Polyline that the delegated calls go through; onElementsChanged takes it from getParent.
   */
  private PolylineElement curve = null;
  
  public BsplineElement()
  {
    super();
  }
  
  @Override
  public ElementType getElementType()
  {
    return ElementType.ELEMENT_TYPE_POINT;
  }

  @Override
  public int getSubType()
  {
    return R.drawable.icon_menu_cad_spline;
  }

  @Override
  public String getDescription(Context context)
  {
    // The first point gets its own prompt, and every later point gets the same next-point prompt.
    if (elements.size() != 0)
    {
      return context.getString(R.string.cad_element_type_next_point);
    }

    return context.getString(R.string.cad_element_type_first_point);
  }

  @Override
  public double getStartStation()
  {
    return startAngle;
  }

  @Override
  public Point3D getPointAt(double fDistance, double fMinLength, double fMaxLength, double fZ)
  {
    // Delegates to the polyline that getParent returns, or returns null when there is none.
    BoundedEntity polyline = getParent();
    if (null == polyline)
    {
      return null;
    }

    return ((PolylineElement) polyline).getPointAt(fDistance, fMinLength, fMaxLength, fZ);
  }

  @Override
  public void setColor(int colorValue)
  {
    super.setColor(colorValue);

    if (null != curve)
    {
      curve.setColor(colorValue);
    }
  }

  @Override
  public void setSpacing(double spaceInterval2)
  {
    // Changes under 0.0001 are ignored, so rounding noise does not raise the modified flag.
    if (Math.abs(endAngle - spaceInterval2) < 0.0001)
    {
      return;
    }

    endAngle = spaceInterval2;

    if (null != curve)
    {
      curve.setSpacing(getLength());
    }

    modified = true;
  }

  @Override
  public boolean applyTransform(double dz, boolean scale){
    return false;
  }

  @Override
  public double getLength()
  {
    return endAngle;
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

  @Override
  public ArrayList<NamePair> getLinkedItems()
  {
    ArrayList<NamePair> listLine = new ArrayList<>();
    // An invalid spline lists nothing. Otherwise the list holds the degree and the 2D total
    // length, converted from meters into the project's length unit with its suffix.
    if (!isValid2())
    {
      return listLine;
    }

    UnitType unitType = ProjectManager.getInstance().getLengthUnit();

    NamePair namePairCount = new NamePair();
    namePairCount.key = AppHelper.getStringById(R.string.label_degree);
    namePairCount.value = TextUtil.formatInt(getDegree());
    listLine.add(namePairCount);

    NamePair namePair = new NamePair();
    namePair.key = AppHelper.getStringById(R.string.label_length_2d);
    namePair.value = TextUtil.formatDouble(unitType.fromMeters(this.getTotalLength()))
        + unitType.getSuffix();
    listLine.add(namePair);

    return listLine;
  }

  @Override
  public void setStartStation(double station2)
  {
    // Same 0.0001 tolerance as setSpacing; only the stored value changes here.
    if (Math.abs(station2 - startAngle) < 0.0001)
    {
      return;
    }
    
    startAngle = station2;

    modified = true;
  }

  public int getDegree()
  {
    return degree;
  }

  @Override
  public boolean locateStake(double station, double offset, double zValue, tagStakeResult node)
  {
    if (null == curve)
    {
      return false;
    }
    
    return curve.locateStake(station, offset, zValue, node);
  }

  // ////////////////////////////////////////////////////////////////////////////////////////
  public void setDegree(int nDegree)
  {
    // The value is not range-checked; toBytes writes it into the header at offset 12.
    degree = nDegree;
  }
  
  @Override
  public boolean isReady()
  {
    // Two points are enough for isReady, while onElementsChanged marks the element valid whatever
    // the point count.
    return (elements.size() >= 2);
  }

  @Override
  public boolean resetData()
  {
    curve = null;
    valid = false;

    return true;
  }

  @Override
  public boolean onElementsChanged()
  {
    // valid is set before recalculateBounds and getParent, because getParent returns null early
    // while the element is invalid.
    valid = true;
    recalculateBounds();

    curve = (PolylineElement) getParent();

    return valid;
  }

  @Override
  public boolean isSelected()
  {
    return closed;
  }

  @Override
  public boolean isValid2()
  {
    return valid;
  }

  @Override
  public boolean canEditVertices()
  {
    return false;
  }

  @Override
  public boolean isClosed()
  {
    return closed;
  }

  @Override
  public EntityType getEntityType()
  {
    return EntityType.ENTITY_TYPE_CAD_BSPLINE;
  }

  @Override
  public BoundedEntity getParent()
  {
    if (!isValid2())
    {
      return null;
    }

    return null;
  }

  @Override
  public double getDistanceTo(Point3D point)
  {
    if (null == curve)
    {
      return 0.0;
    }
    
    return curve.getDistanceTo(point);
  }

  @Override
  public ArrayList<tagStakeNode> getStakeNodes()
  {
    if (null == curve)
    {
      return null;
    }

    return curve.getStakeNodes();
  }

  @Override
  public boolean fillStakeNode(double station, double offset, tagStakeNode node)
  {
    if (null == curve)
    {
      return false;
    }

    return curve.fillStakeNode(station, offset, node);
  }

  @Override
  public Point3D getAnchorPoint()
  {
    return null;
  }

  // ////////////////////////////////////////////////////////////////////////////////////////
  @Override
  public boolean loadFromBytes(byte[] dataBuffer)
  {
    // Buffers of 12 bytes or less are rejected; the full length check follows once the point count
    // is known.
    if (null == dataBuffer || dataBuffer.length <= 12)
    {
      return false;
    }

    startAngle = readDouble(dataBuffer, 0);
    int nPointNumber = readInt(dataBuffer, 8);
    // The 20-byte header holds the startAngle double at 0, the point count at 8, the degree at 12
    // and the closed flag at 16, followed by 24 bytes per point. Four points give 20 + 96 = 116.
    int nDataCount = 20 + nPointNumber * (3 * 8);


    if (dataBuffer.length < nDataCount)
    {
      return false;
    }

    // These fields are read only after the length check. A buffer shorter than 20 bytes fails that
    // check for any non-negative count before offsets 12 to 19 are read.
    degree = readInt(dataBuffer, 12);
    closed = (readInt(dataBuffer, 16) == 1);

    for (int nIndex = 0; nIndex < nPointNumber; ++nIndex)
    {
      int nPoint = 20 + nIndex * (3 * 8);
      Point3D point3D = new Point3D();
      point3D.easting = readDouble(dataBuffer, nPoint + 0);
      point3D.northing = readDouble(dataBuffer, nPoint + 8);
      point3D.elevation = readDouble(dataBuffer, nPoint + 16);

      addElement(point3D);
    }

    // endAngle and styleIndex are optional trailing fields; a buffer that ends right after the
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
      this.styleIndex = direction;
    }
    else
    {
      this.styleIndex = 0;
    }

    // Rebuilds validity, bounds and curve from the loaded points, then clears modified because
    // loading is not an edit.
    onElementsChanged();
    modified = false;

    return true;
  }

  @Override
  public byte[] toBytes()
  {
    int nPointNumber = elements.size();

    // Always adds 12 trailing bytes: four points give 116 + 12 = 128 bytes, with endAngle at
    // offset 116 and styleIndex at offset 124.
    byte[] dataBuffer = new byte[20 + nPointNumber * (3 * 8) + 12];
    double startAngle = this.startAngle;
    writeDouble(startAngle, dataBuffer, 0);
    writeInt(nPointNumber, dataBuffer, 8);
    writeInt(degree, dataBuffer, 12);
    // isSelected returns closed, so this writes 1 for a closed spline and 0 otherwise, which
    // matches the == 1 test in loadFromBytes.
    writeInt(isSelected() ? 1: 0, dataBuffer, 16);

    for (int nIndex = 0; nIndex < nPointNumber; ++nIndex)
    {
      int nPoint = 20 + nIndex * (3 * 8);

      Point3D point3D = (Point3D) elements.get(nIndex);
      writeDouble(point3D.easting, dataBuffer, nPoint + 0);
      writeDouble(point3D.northing, dataBuffer, nPoint + 8);
      writeDouble(point3D.elevation, dataBuffer, nPoint + 16);
    }

    writeDouble(endAngle, dataBuffer, 20 + nPointNumber * (3 * 8));
    writeInt(styleIndex, dataBuffer, 20 + nPointNumber * (3 * 8) + 8);

    return dataBuffer;
  }

  @Override
  public boolean hitTest(tagRect rectBounds, double fRadius, double fLimit,
      VectorNodeNE vectorNodeNE)
  {
    if (null != curve)
    {
      return curve.hitTest(rectBounds, fRadius, fLimit, vectorNodeNE);
    }
    
    return false;
  }

  @Override
  public boolean intersectsGeometry(Geometry geometryB)
  {
    if (null == curve)
    {
      return false;
    }

    return curve.intersectsGeometry(geometryB);
  }

  @Override
  public BoundedEntity scale(double fScale)
  {
    // Scaling also goes through the polyline from getParent and yields null without one.
    PolylineElement entity = (PolylineElement) getParent();
    if (null == entity)
    {
      return null;
    }

    return entity.scale(fScale);
  }

  @Override
  public Point3D projectPoint(Point3D pSource)
  {
    if (null == curve)
    {
      return null;
    }

    return curve.projectPoint(pSource);
  }

  @Override
  public void drawElement(Canvas canvas, MapTransform mapTransform, Paint paint,
      boolean bSelected)
  {
    if (null == curve)
      return;

    // The paint colour is remembered for restoring afterwards. The paint is recoloured only for an
    // unselected spline with its own non-zero colour.
    int nColor = 0xff000000;

    if (color != 0 && !bSelected)
    {
      nColor = paint.getColor();
      // A colour equal to mapTransform.getPointDigits() is drawn with getLineDigits() instead; any
      // other colour is used as it is.
      if (color == mapTransform.getPointDigits())
      {
        paint.setColor(mapTransform.getLineDigits());
      }
      else
      {
        paint.setColor(color);
      }
    }

    curve.drawElement(canvas, mapTransform, paint, bSelected);

    // Restores the caller's colour so the next element drawn with this paint is not affected.
    if (color != 0 && !bSelected)
    {
      paint.setColor(nColor);
    }
  }

  @Override
  public void drawPoints(Canvas canvas, MapTransform mapTransform, Paint paint,
      Point3D pScreenPoint)
  {
    // A throwaway copy with the same degree and points, plus the cursor point when given, is made
    // valid and drawn as selected, so the paint is not recoloured.
    BsplineElement bsplineLine = new BsplineElement();
    bsplineLine.setDegree(getDegree());

    for (int i = 0; i < this.elements.size(); i++)
    {
      bsplineLine.addElement(this.elements.get(i));
    }

    if (null != pScreenPoint)
    {
      bsplineLine.addElement(pScreenPoint);
    }

    bsplineLine.onElementsChanged();

    bsplineLine.drawElement(canvas, mapTransform, paint, true);

    // The base class then draws the placed points and receives the cursor point as well.
    super.drawPoints(canvas, mapTransform, paint, pScreenPoint);
  }

  @Override
  public void handleTap(Point tapPoint, Point3D tapPoint3D, double[] tolerance, Canvas canvas, MapTransform mapTransform,
      Paint paint)
  {
    // Taps are passed on only when the spline is valid and a curve exists.
    if (isValid2() && null != curve)
    {
      curve.handleTap(tapPoint, tapPoint3D, tolerance, canvas, mapTransform, paint);
    }
  }

  @Override
  public long drawEntity(boolean bEnsureFit, int style)
  {
    return 0;
  }

  @Override
  public BoundedEntity buffer(double fBufferLength)
  {
    return null;
  }

  @Override
  public void invalidate()
  {
  }
}
