/*
 * Draws a smooth curve through user-picked vertices, approximated by a polyline built from cubic
 * Bezier pieces. Whenever the vertices change, onElementsChanged rebuilds that polyline into curve
 * and sets ready from it. Most geometric queries (length, distance, projection, stakes, hit tests)
 * then delegate to curve, and fall back to null, zero or false while it is absent. drawEntity
 * separately sends the raw vertices to the native drawing library as a spline, and createNative
 * and releaseNativeObject replace curve with one wrapped around the native spline. Vertices, start
 * station, line width and line type round-trip through toBytes and loadFromBytes.
 */
package app.cad.entity;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.MxDraw.McDbSpline;
import com.MxDraw.McGePoint3d;
import com.MxDraw.MxLibDraw;
import com.alpha.surpro.R;
import com.vividsolutions.jts.geom.Geometry;
import com.melvilor.base.AppHelper;
import com.melvilor.base.TextUtil;
import com.melvilor.base.UnitType;
import com.melvilor.base.widget.NavigationMarkerDrawer;
import com.melvilor.lineroadlib.VectorNodeNE;
import com.melvilor.lineroadlib.tagRect;
import com.melvilor.lineroadlib.tagStakeNode;
import com.melvilor.lineroadlib.tagStakeResult;
import com.melvilor.project.NamePair;
import com.melvilor.project.ProjectManager;

import app.map.MapTransform;

import java.util.ArrayList;

//样条曲线
public class SplineElement extends BoundedEntity
{
    /**
     * Start station returned by getStartStation and copied into each derived polyline.
     */
    protected double offset = 0;  //起始里程
    /**
     * Line width, exposed through getLength and setSpacing.
     */
    protected double lineWidth = 0;//线宽
    /**
     * Line type code, exposed through getPointCount and setStyle; drawEntity maps 1, 2 and 3 to
     * dashed, dot and center patterns.
     */
    protected int      lineType = 0;   //!< 线种类
    
    //不参与绑定的属性
    private boolean ready = false;
    /**
     * Polyline that stands in for the curve in queries and screen drawing; null until
     * onElementsChanged, setCurve or the native hooks fill it.
     */
    private PolylineElement curve = null;

    /**
     * The entity reports itself as not visible and not editable, and its vertices cannot be
     * edited.
     */
    @Override
    public boolean isVisible() {
        return false;
    }

    @Override
    public boolean isEditable() {
        return false;
    }

    @Override
    public boolean canEditVertices() {
        return false;
    }

    // 绘图
    @Override
    public long drawEntity(boolean bFitPoint, int nDeltaSecond) {
        // Needs ready and at least three vertices; otherwise no native entity is made and 0 is
        // returned.
        if (!isValid2() || getElementCount()<=2)
            return 0;
        
        // Colour 0 keeps the library's current colour, and the created entity is then given colour
        // index 256 below.
        if (color != 0)
            MxLibDraw.setDrawColor(splitColor(color));
        MxLibDraw.setLineWidth((float)lineWidth);
        // Codes other than 1 to 3 leave the line type as it is.
        switch (lineType)
        {
        case 1:
            MxLibDraw.setLineType("DASHED");
            break;
        case 2:
            MxLibDraw.setLineType("DOT");
            break;
        case 3:
            MxLibDraw.setLineType("CENTER");
            break;
        }
        
        Point3D ptStart = (Point3D)getElement(0);
        // The library's path calls take northing before easting.
        MxLibDraw.pathMoveTo(roundDistance(ptStart.northing), roundDistance(ptStart.easting));
        for(int i = 1; i < getElementCount(); ++ i)
        {
            Point3D pt = (Point3D)getElement(i);
            MxLibDraw.pathLineTo(roundDistance(pt.northing), roundDistance(pt.easting));
        }
        // The vertices become the spline's fit points; the returned handle is wrapped as an
        // McDbSpline.
        long lEntity = MxLibDraw.drawPathToSpline();
        McDbSpline polyline = new McDbSpline(lEntity);
        
        // The path carries no height, so the fit points' z values are filled from the vertex
        // elevations by index and written back.
        if (bFitPoint)
        {
            int dimension[] = new int[1];
            double fixCount[] = new double[1];
            
            McGePoint3d[] iter = polyline.getFitData(dimension, fixCount);
            if (iter != null) {
                for (int i = 0; i < iter.length; ++i) {
                    Point3D pt = (Point3D) getElement(i);
                    iter[i].z = roundDistance(pt.elevation);
                }
            }
            
            polyline.setFitData(iter, dimension[0], fixCount[0]);
        }
        
        // Width and line type are reset after drawing so entities drawn later do not inherit them.
        MxLibDraw.setLineWidth((float)0.0);
        if (lineType != 0)
        {
            MxLibDraw.setLineType("");
        }
        
        if (color == 0) {
            polyline.setColorIndex(256);
        }
        
        return lEntity;
    }
    
    // 能否Close
    @Override
    public boolean isClosed() {
        return false;
    }

    // 填充桩点信息
    @Override
    public boolean fillStakeNode(double dstE, double dstN, tagStakeNode snode) {
        // Stake queries need the derived polyline; without it nothing is filled and false is
        // returned.
        if (curve == null)
            return false;

        return curve.fillStakeNode(dstE, dstN, snode);
    }

    @Override
    public boolean locateStake(double dstE, double dstN, double dstH, tagStakeResult snode) {
        if (curve == null)
            return false;
        return curve.locateStake(dstE, dstN, dstH, snode);
    }

    // 输入元素类型
    @Override
    public ElementType getElementType() {
        return ElementType.ELEMENT_TYPE_POINT;
    }

    @Override
    public String getDescription(Context context) {
        // The prompt asks for the first point while the spline is empty and for the next point
        // afterwards.
        if (elements.size() != 0) {
            return context.getString(R.string.cad_element_type_next_point);
        }
        return context.getString(R.string.cad_element_type_first_point);
    }

    @Override
    public EntityType getEntityType() {
        return EntityType.ENTITY_TYPE_CAD_SPLINE;
    }

    // 至少两个点才能生成
    @Override
    public boolean isReady() {
        // Enough input to build a curve; it does not mean curve has been built yet.
        return elements.size() >= 2;
    }

    @Override
    public boolean resetData() {
        // Clears ready but keeps curve, so queries that check curve instead of ready still use it.
        ready = false;
        return true;
    }

    @Override
    public boolean isValid2() {
        return ready;
    }

    // 属性列表（二维长度）
    @Override
    public ArrayList<NamePair> getLinkedItems() {
        // The list is empty until ready; otherwise it holds one entry with the 2D length of curve
        // in the project's length unit.
        ArrayList<NamePair> list = new ArrayList<>();
        if (!isValid2()) {
            return list;
        }

        UnitType unitTaget = ProjectManager.getInstance().getLengthUnit();
        NamePair item = new NamePair();
        item.key = AppHelper.getStringById(R.string.label_length_2d);
        item.value = TextUtil.formatDouble(unitTaget.fromMeters(getTotalLength())) + unitTaget.getSuffix();
        list.add(item);
        return list;
    }
    
    // 起始里程
    @Override
    public double getStartStation() {
        return offset;
    }

    @Override
    public void setStartStation(double dstStartStation) {
        // Differences below 0.0001 count as no change and leave modified unset. The new value
        // reaches curve on the next rebuild through getParent.
        if (Math.abs(dstStartStation - offset) < 0.0001)
            return;

        offset = dstStartStation;
        modified = true;
    }

    // 获取内部桩点
    @Override
    public ArrayList<tagStakeNode> getStakeNodes() {
        // Returns null, not an empty list, when there is no curve.
        if (curve != null) {
            return curve.getStakeNodes();
        }

        return null;
    }

    // 获取特定点
    @Override
    public Point3D getPointAt(double station, double offset, double offsetR, double offsetH) {
        // Station and offsets go straight to curve; inside this method the parameter named offset
        // hides the field of the same name.
        if (curve == null) {
            return null;
        }

        return curve.getPointAt(station, offset, offsetR, offsetH);
    }

    // 获取最小距离
    @Override
    public double getDistanceTo(Point3D pt) {
        if (curve == null) {
            return 0;
        }
        return curve.getDistanceTo(pt);
    }

    @Override
    public double getTotalLength() {
        if (curve == null) {
            return 0;
        }
        return curve.getTotalLength();
    }

    // 查询最近元素顶点
    @Override
    public boolean hitTest(tagRect rcExtent, double dstE, double dstN, VectorNodeNE ptResult) {
        if (curve != null) {
            return curve.hitTest(rcExtent, dstE, dstN, ptResult);
        }
        // Any hit is written into ptResult; without a curve the return value is false.
        return false;
    }

    // 线型
    @Override
    public int getPointCount() {
        // The style slot carries lineType; setStyle forwards changes to curve so its drawing
        // matches.
        return lineType;
    }

    @Override
    public void setStyle(int nPointCount) {

        // An unchanged value returns early so modified stays false.
        if (lineType == nPointCount)
            return;

        lineType = nPointCount;
        if (curve != null) {
            curve.setStyle(getPointCount());
        }
        modified = true;
    }

    // 线宽
    @Override
    public double getLength() {
        return lineWidth;
    }

    @Override
    public void setSpacing(double dstLength) {
        // Width changes under 0.0001 are ignored; otherwise the width is stored, forwarded to
        // curve and the entity marked modified.
        if (Math.abs(lineWidth - dstLength) < 0.0001) {
            return;
        }

        lineWidth = dstLength;
        if (curve != null) {
            curve.setSpacing(getLength());
        }
        modified = true;
    }

    /**
     * Replaces the derived polyline without touching ready or the vertices; buffer uses it to
     * install a native-derived offset curve.
     */
    public void setCurve(PolylineElement curve) {
        this.curve = curve;
    }
    
    // 沿首尾连线的垂直方向平移生成新曲线
    @Override
    public BoundedEntity buffer(double dstWidth) {
        // Two vertices are needed to define the first-to-last direction.
        if (elements.size() < 2) {
            return null;
        }

        // The shift direction is the azimuth from first to last vertex, converted from degrees to
        // radians, plus a quarter turn; easting moves by its cos and northing by its sin. Example:
        // an azimuth of 0 gives pi/2, so each vertex moves dstWidth in northing and not at all in
        // easting.
        double dstAngle = ((Point3D) getElement(0)).azimuthTo(getElement(getElementCount() - 1)) * Math.PI / 180.0 + Math.PI * 0.5;
        ArrayList<Point3D> ptList = new ArrayList<Point3D>();
        for (int i = 0; i < getElementCount(); ++i) {
            Point3D pt = (Point3D) getElement(i);
            Point3D ptOffset = new Point3D();
            ptOffset.easting = pt.easting + Math.cos(dstAngle) * dstWidth;
            ptOffset.northing = pt.northing + Math.sin(dstAngle) * dstWidth;
            ptOffset.elevation = pt.elevation;
            ptList.add(ptOffset);
        }

        // The copy gets the start station but not the width or line type; onElementsChanged builds
        // its own curve from the shifted vertices.
        SplineElement element = new SplineElement();
        element.setStartStation(getStartStation());
        for (int i = 0; i < ptList.size(); ++i) {
            element.addElement(ptList.get(i));
        }
        element.onElementsChanged();

        // With a native object, the copy's Bezier-derived curve is replaced by curve's own buffer
        // at the same width.
        if (nativeObject > 0L && curve != null) {
            element.setCurve((PolylineElement) curve.buffer(dstWidth));
        }
        
        return element;
    }

    @Override
    public BoundedEntity scale(double dstValue) {
        // The result is curve's scaled entity, not a SplineElement, or null when there is no
        // curve.
        if (curve != null) {
            return curve.scale(dstValue);
        }

        return null;
    }

    @Override
    public boolean intersectsGeometry(Geometry pGeo) {
        if (curve == null) {
            return false;
        }

        return curve.intersectsGeometry(pGeo);
    }

    // 投影点
    @Override
    public Point3D projectPoint(Point3D pt) {
        if (curve == null) {
            return null;
        }
        return curve.projectPoint(pt);
    }

    // 能否对称平移
    @Override
    public boolean applyTransform(double dstE, boolean bIsAngle) {
        return false;
    }

    @Override
    public boolean isSelected() {
        // Counts as selected whenever the entity id is non-negative.
        if (getEntityId() >= 0) {
            return true;
        }
        return false;
    }

    @Override
    public boolean loadFromBytes(byte[] bytes) {
        // Layout is a double start station at byte 0 and an int vertex count at byte 8. Then come
        // 24 bytes per vertex from byte 12 (easting, northing and elevation doubles), then an
        // optional double width and an optional int line type. At least 13 bytes are required.
        if (bytes == null || bytes.length <= 12) {
            return false;
        }

        offset = readDouble(bytes, 0);

        int nCount = readInt(bytes, 8);

        // Rejects input too short for the declared count. Example: a count of 2 needs 60 bytes,
        // with the width read from byte 60 and the type from byte 68.
        if (bytes.length < 12 + nCount * 24) {
            return false;
        }

        // 读出顶点串
        for (int i = 0; i < nCount; ++i) {
            final int nPosition = 12 + i * 24;

            Point3D pt = new Point3D();
            pt.easting = readDouble(bytes, nPosition + 0);
            pt.northing = readDouble(bytes, nPosition + 8);
            pt.elevation = readDouble(bytes, nPosition + 16);

            // Vertices are appended after any elements already held.
            addElement(pt);
        }
        
        // Data that ends right after the vertices gets width 0, and data ending before the type
        // gets type 0.
        if (bytes.length > 12 + nCount * 24)
            lineWidth = readDouble(bytes, 12 + nCount * 24);
        else
            lineWidth = 0;
        
        if (bytes.length > 20 + nCount * 24)
            lineType= readInt(bytes, 20 + nCount * 24);
        else
            lineType = 0;

        // Rebuilds bounds and curve from the loaded vertices; modified is then cleared because the
        // state matches the bytes.
        onElementsChanged();

        modified = false;

        return true;
    }

    @Override
    public byte[] toBytes() {
        int nCount = elements.size();

        // The array holds 12 header bytes, 24 per vertex and 12 for width and type, so two
        // vertices give 72 bytes, the layout loadFromBytes reads.
        byte[] bytes = new byte[nCount * 24 + 24];

        writeDouble(offset, bytes, 0);

        writeInt(nCount, bytes, 8);

        // 写入顶点串
        for (int i = 0; i < nCount; ++i) {
            final int nPosition = 12 + i * 24;
            Point3D pt = (Point3D) (elements.get(i));

            writeDouble(pt.easting, bytes, nPosition + 0);
            writeDouble(pt.northing, bytes, nPosition + 8);
            writeDouble(pt.elevation, bytes, nPosition + 16);
        }

        writeDouble(lineWidth, bytes, 12 + nCount * 24);
        writeInt(lineType, bytes, 20 + nCount * 24);

        return bytes;
    }

    // 反序
    @Override
    public void invalidate() {
        // Fewer than two vertices have no order to reverse.
        final int nCount = elements.size();
        if (nCount < 2) {
            return;
        }

        // 反转基元
        for (int i = 0; i < nCount / 2; ++i) {
            // Swaps move from both ends toward the middle; with an odd count the middle vertex
            // stays in place.
            BaseElement pItem = elements.get(i);

            elements.set(i, elements.get(nCount - 1 - i));
            elements.set(nCount - 1 - i, pItem);
        }

        // Releasing the native object also rebuilds curve from it when a native handle remains;
        // the vertices were reversed first so any rebuild sees the new order.
        releaseNativeObject(true);
        modified = true;
    }

    // 从基元、定位信息等反算内部信息
    @Override
    public boolean onElementsChanged() {
        // Order matters: bounds first, then curve from the current vertices, then ready from
        // whether that worked, which fails with under two vertices.
        recalculateBounds();

        curve = (PolylineElement) getParent();

        ready = (curve != null);

        return ready;
    }

    @Override
    public BoundedEntity getParent() {
        if (elements.size() < 2) {
            return null;
        }

        // 计算线中点位置
        ArrayList<Point3D> ptList = new ArrayList<Point3D>();
        // Midpoints of consecutive vertices: n vertices give n-1 midpoints, without elevation.
        for (int i = 0; i < getElementCount() - 1; ++i) {
            Point3D pt1 = (Point3D) getElement(i);
            Point3D pt2 = (Point3D) getElement(i + 1);

            Point3D pt = new Point3D();
            pt.easting = (pt1.easting + pt2.easting) / 2;
            pt.northing = (pt1.northing + pt2.northing) / 2;

            ptList.add(pt);
        }

        // 计算出样条控制点
        float fCurve = 0.6f;

        ArrayList<Point3D> ptSplineCenter = new ArrayList<Point3D>();
        // At each interior vertex, the segment joining its two neighbouring midpoints is shifted
        // so its own midpoint lands on the vertex, and its ends are pulled toward the vertex by
        // fCurve (0.6). The results are the incoming and outgoing handles, at indices 2k and 2k+1
        // for interior vertex k+1. Example: vertices (0,0), (2,2), (4,0) give midpoints (1,1),
        // (3,1), shift (0,1) and handles (1.4,2) and (2.6,2).
        for (int i = 0; i < ptList.size() - 1; ++i) {
            final int nSplineIndex = i + 1;
            Point3D pt = (Point3D) getElement(nSplineIndex);

            Point3D pt1 = (Point3D) ptList.get(i);
            Point3D pt2 = (Point3D) ptList.get(nSplineIndex);

            double dstE = (pt1.easting + pt2.easting) / 2;
            double dstN = (pt1.northing + pt2.northing) / 2;

            double dstDeltaE = pt.easting - dstE;
            double dstDeltaN = pt.northing - dstN;

            Point3D pt3 = new Point3D();
            pt3.easting = pt.easting + (pt1.easting + dstDeltaE - pt.easting) * fCurve;
            pt3.northing = pt.northing + (pt1.northing + dstDeltaN - pt.northing) * fCurve;

            ptSplineCenter.add(pt3);

            pt3 = new Point3D();
            pt3.easting = pt.easting + (pt2.easting + dstDeltaE - pt.easting) * fCurve;
            pt3.northing = pt.northing + (pt2.northing + dstDeltaN - pt.northing) * fCurve;

            ptSplineCenter.add(pt3);
        }

        // 计算曲线点
        PolylineElement polyline = new PolylineElement();
        polyline.setStartStation(getStartStation());
        polyline.setSpacing(getLength());
        polyline.setStyle(getPointCount());
        polyline.setColor(getColor());

        Point3D[] pFourPoint = new Point3D[4];
        // The first vertex is added once up front; the samples added below hold only easting and
        // northing.
        polyline.addElement(getElement(0));

        for (int i = 0; i < getElementCount() - 1; ++i) {
            // 四个点
            pFourPoint[0] = (Point3D) getElement(i);

            // The first segment has no handle at its start, so the start vertex doubles as the
            // second control point; the last segment likewise uses its end vertex as the third.
            if (i == 0) {
                pFourPoint[1] = (Point3D) getElement(i);
            } else {
                // Segment i uses the outgoing handle of vertex i (index 2i-1) and the incoming
                // handle of vertex i+1 (index 2i).
                pFourPoint[1] = (Point3D) ptSplineCenter.get(i * 2 - 1);
            }

            if (i == getElementCount() - 2) {
                pFourPoint[2] = (Point3D) getElement(i + 1);
            } else {
                pFourPoint[2] = (Point3D) ptSplineCenter.get(i * 2);
            }

            pFourPoint[3] = (Point3D) getElement(i + 1);

            // These Bezier functions give the start point at t=1, so counting t down by 0.03
            // samples each segment from start toward end. That gives 34 samples, t=1.0 to about
            // 0.01, and never t=0.
            for (float f = 1.0f; f >= 0; f -= 0.03) {
                Point3D pt = new Point3D();
                pt.easting = bezierX(f, pFourPoint);
                pt.northing = bezierY(f, pFourPoint);
                polyline.addElement(pt);
            }
        }

        // The last vertex is added explicitly because t=0 on the final segment is never sampled.
        polyline.addElement(getElement(getElementCount() - 1));

        // Lets the polyline compute its derived data before it is returned.
        polyline.onElementsChanged();

        return polyline;
    }

    // Given t and 4 points, return the interpolated X value of the cubic Bezier curve.
    double bezierX(double t, Point3D[] pPoints)
    {
        // The weights run in reverse of the usual form: t=1 yields pPoints[0] and t=0 yields
        // pPoints[3].
        return pPoints[0].easting * t * t * t
                + 3 * pPoints[1].easting * t * t * (1.0 - t)
                + 3 * pPoints[2].easting * t * (1.0 - t) * (1.0 - t)
                + pPoints[3].easting
                * (1.0 - t)
                * (1.0 - t)
                * (1.0 - t);
    }

    // Given t and 4 points, return the interpolated Y value of the cubic Bezier curve.
    double bezierY(double t, Point3D[] pPoints)
    {
        // Same weights as bezierX, applied to northing.
        return pPoints[0].northing * t * t * t
                + 3 * pPoints[1].northing * t * t * (1.0 - t)
                + 3 * pPoints[2].northing * t * (1.0 - t) * (1.0 - t)
                + pPoints[3].northing
                * (1.0 - t)
                * (1.0 - t)
                * (1.0 - t);
    }

    @Override
    public double distanceTo(Point3D ptPosition) {
        // Returns the curve length of the vertices plus ptPosition, not a straight distance. A
        // temporary spline takes all vertices, then the point if non-null, and its derived length
        // is returned. It is 0 with under two points in total.
        double dstLength = 0;

        SplineElement element = new SplineElement();
        for (int i = 0; i < elements.size(); ++i) {
            element.addElement(elements.get(i));
        }

        if (ptPosition != null)
            element.addElement(ptPosition);

        element.onElementsChanged();

        dstLength = element.getTotalLength();

        return dstLength;
    }

    @Override
    public void drawElement(Canvas canvas, MapTransform transform, Paint paint, boolean bSelected) {

        if (curve == null) {
            return;
        }

        int nOldColor = paint.getColor();

        // 使用实体自身颜色
        boolean bWhiteColorIndex = ((color == 0) || bSelected) ? false : true;
        // The entity colour is applied only when non-zero and not selected; otherwise the caller's
        // paint colour stays. A colour equal to the point-digit colour is swapped for the
        // line-digit colour.
        if (bWhiteColorIndex) {
            if (color == transform.getPointDigits()) {
                paint.setColor(transform.getLineDigits());
            } else {
                paint.setColor(color);
            }
        }

        // The north marker flag is switched off during the curve draw and restored after it.
        boolean bNorth = NavigationMarkerDrawer.showNorth;
        NavigationMarkerDrawer.showNorth = false;
        curve.drawElement(canvas, transform, paint, bSelected, true);
        NavigationMarkerDrawer.showNorth = bNorth;

        if (bSelected) {
            // When selected, each vertex is drawn as a point at double stroke width and numbered
            // from 1, 3 pixels to its right.
            double[] pData = new double[2 * elements.size()];
            for (int i = 0; i < elements.size(); ++i) {
                Point3D ptNode = (Point3D) elements.get(i);
                pData[2 * i] = ptNode.easting;
                pData[2 * i + 1] = ptNode.northing;
            }

            float[] pScreenPoint = transform.coordsToScreen(pData);

            paint.setStrokeWidth(paint.getStrokeWidth() * 2);
            canvas.drawPoints(pScreenPoint, paint);
            // Halving restores the caller's stroke width.
            paint.setStrokeWidth(paint.getStrokeWidth() / 2);

            Paint.Style styleOld = paint.getStyle();
            paint.setStyle(Paint.Style.FILL);
            for (int i = 0; i < elements.size(); ++i) {
                String str = "" + (i + 1);
                canvas.drawText(str, pScreenPoint[2 * i] + 3, pScreenPoint[2 * i + 1], paint);
            }
            paint.setStyle(styleOld);
        }

        // 恢复原颜色
        if (bWhiteColorIndex) {
            paint.setColor(nOldColor);
        }
    }

    @Override
    public void drawPoints(Canvas canvas, MapTransform transform, Paint paint, Point3D ptPosition) {

        // The preview is a temporary spline of the stored vertices plus the cursor, if any, drawn
        // as selected; the base class then draws points with the same cursor.
        SplineElement element = new SplineElement();
        for (int i = 0; i < elements.size(); ++i) {
            element.addElement(elements.get(i));
        }
        
        if (ptPosition != null)
            element.addElement(ptPosition);

        element.onElementsChanged();

        element.drawElement(canvas, transform, paint, true);

        super.drawPoints(canvas, transform, paint, ptPosition);
    }
    
    //创建原生对象
    @Override
    public boolean createNative() {
        // If the base fails nothing else changes; with a positive native handle, curve is rebuilt
        // around the native spline with the current width and line type.
        if(!super.createNative())
            return false;
        if(nativeObject > 0L) {
            McDbSpline curveNative = new McDbSpline(nativeObject);
            curve = new PolylineElement(curveNative);
            
            curve.setSpacing(getLength());
            curve.setStyle(getPointCount());
        }
        return true;
    }
    
    //销毁或重建原生对象
    @Override
    public boolean releaseNativeObject(boolean flag) {
        // After the base release, this repeats the rebuild in createNative; without a remaining
        // native handle, curve keeps its previous value.
        if(!super.releaseNativeObject(flag))
            return false;

        if(nativeObject > 0L) {
            McDbSpline polylineNative = new McDbSpline(nativeObject);
            curve = new PolylineElement(polylineNative);
            
            curve.setSpacing(getLength());
            curve.setStyle(getPointCount());
        }
        
        return true;
    }

    @Override
    public int getSubType() {
        return R.drawable.icon_menu_cad_spline;
    }

    @Override
    public Point3D getAnchorPoint() {
        return null;
    }
}
