/*
 * Holds a polyline as an ordered list of Point3D vertices kept by BoundedEntity and computes its
 * length, planar and 3D area, centroid, offset copy and densified copy. It also does the stakeout
 * math: it locates a point against the line as mileage and offset, and builds the point at a given
 * mileage and offset. It draws the line on an Android canvas and converts it to and from MxDraw
 * CAD entities and a byte array. Vertices come in through the CAD constructors, loadFromBytes or
 * addElement, and onElementsChanged must run after each batch so that calculated is set and the
 * bounds are fresh. A closed line stores its start vertex again as the last element, and isClosed,
 * drawing, export and stakeout all depend on that duplicate. On import CAD x becomes northing and
 * CAD y becomes easting, and the native writers swap them back.
 */
package app.cad.entity;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.Point;
import android.graphics.PointF;

import app.map.MapTransform;

import com.MxDraw.McDb3DPolyline;
import com.MxDraw.McDbCurve;
import com.MxDraw.McDbLine;
import com.MxDraw.McDbPolyline;
import com.MxDraw.McDbText;
import com.MxDraw.McGePoint3d;
import com.MxDraw.MxFunction;
import com.MxDraw.MxLibDraw;
import com.alpha.surpro.R;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.Polygon;
import com.vividsolutions.jts.io.WKTReader;
import com.melvilor.base.AppHelper;
import com.melvilor.base.NumberParser;
import com.melvilor.base.TextUtil;
import com.melvilor.base.UnitType;
import com.melvilor.base.widget.NavigationMarkerDrawer;
import com.melvilor.cad.mxcad.CadSettings;
import com.melvilor.lineroadlib.VectorNodeNE;
import com.melvilor.lineroadlib.tagNodeNE;
import com.melvilor.lineroadlib.tagRect;
import com.melvilor.lineroadlib.tagStakeNode;
import com.melvilor.lineroadlib.tagStakeResult;
import com.melvilor.project.NamePair;
import com.melvilor.project.ProjectManager;
import com.melvilor.project.config.CadConfig;
import com.melvilor.setting.coordsystem.CoordSystemManager2;
import com.melvilor.software.settings.SystemConfig;
import com.melvilor.survey.display.DisplayItemFormatter;
import com.melvilor.trianglelib.CTriangleNetCalculate;
import com.melvilor.trianglelib.tagTriangleItem;

import java.util.ArrayList;

public class PolylineElement extends BoundedEntity{
	/**
	 * Starts as an empty open line with start mileage 0, zero width, line type 0 (no dash effect),
	 * no cached JTS geometry, not calculated and with no selected segment.
	 */
	public PolylineElement()
	{		
		startMileage			= 0;	//!< 起始里程

		lineWidth				= 0;
		lineType				= 0;

		cachedGeometry 			= null;
		
		calculated				= false;

		selectedIndex			= -1;
	}
	
	@Override
	protected void refreshBounds()
	{
		recalculateBounds();
	}
	
	//! 计算点到线的投影,及投影距离起点距离
	private boolean projectOntoSegment(Point3D ptStart, Point3D ptEnd, Point3D ptReal, double[] x, double[] y)
	{
		// Works in polar form around ptStart: fDelta is the turn from the segment direction to the
		// point, so x[0] is the distance along the segment and y[0] is the signed perpendicular
		// offset. For example, a point 5 m from ptStart at a 36.87° turn gives x = 4 and y = 3.
		double	fAzimuth	= ptStart.azimuthTo(ptEnd);
		double	fDelta		= ptStart.azimuthTo(ptReal) - fAzimuth;
		
		// A zero, negative or NaN difference is shifted by 360°. Cosine and sine are unchanged by
		// this, so only the range of the angle differs.
		if(!(fDelta > 0))
		{
			fDelta += 360.0;
		}
		
		double	fDistance	= ptStart.distanceTo(ptReal);
		x[0]				= fDistance * Math.cos(fDelta * Math.PI / 180.0);
		y[0]				= fDistance * Math.sin(fDelta * Math.PI / 180.0);
		
		// The outputs are always written. The return value only says whether the foot of the
		// perpendicular lies between the two ends, with a 1e-06 tolerance at each end, so callers
		// that ignore it still get the extended-line projection.
		if( x[0] + 1e-06 < 0 || x[0] > ptStart.distanceTo(ptEnd) + 1e-06)
		{
			return false;
		}

		return true;
	}
	
	//! 获取指定区域内第一个匹配的点
	@Override
	public Point3D getPointAt(double fRealX, double fRealX2, double fRealYLT, double fRealYRB)
	{
		// Returns the first vertex, in storage order, that lies strictly inside the rectangle; a
		// point exactly on an edge does not match. The caller has to pass the lower easting and
		// northing first.
		for(int i = 0;i < getElementCount();i++)
		{
			Point3D ptReal = (Point3D)getElement(i);
			if (ptReal.easting > fRealX && ptReal.easting < fRealX2 &&
					ptReal.northing > fRealYLT && ptReal.northing < fRealYRB)
			{
				return ptReal;
			}
		}
		return null;
	}

	@Override
	public int getPointCount() {
		return lineType;
	}
	
	@Override
	public double getStartStation()
	{
		return startMileage;
	}
	
	//! 设置起始里程
	@Override
	public void setStartStation(double fStartStation)
	{
		// A change smaller than 0.0001 is ignored, so modified is not set by rounding noise. All
		// mileages produced by locateStake, getStakeNodes and fillStakeNode are counted from this
		// value.
		if (Math.abs(fStartStation - startMileage) < 0.0001)
		{
			return;
		}
		
		startMileage = fStartStation;
		modified = true;
	}
	
	@Override
	public double getLength()
	{
		return lineWidth;
	}
	
	@Override
	public void setSpacing(double fLength)
	{
		if (Math.abs(lineWidth - fLength) < 0.0001)
		{
			return;
		}
		
		lineWidth = fLength;
		modified = true;
	}
	
	//! 设置线型
	@Override
	public void setStyle(int nStyle)
	{
		if (lineType == nStyle)
		{
			return;
		}
		
		lineType = nStyle;
		modified = true;
	}

	@Override
	public boolean hitTest(double fX, double fY)
	{
		if(getElementCount() <1)
		{
			return false;
		}
		
		Point3D		ptLastPoint = (Point3D)getElement(getElementCount()-1);
		if(Math.abs(ptLastPoint.easting - fX) + Math.abs(ptLastPoint.northing - fY) < 0.0001)
		{
			return removeLastElement();
		}
		
		return false;
	}
	
	@Override
	public boolean addElement(BaseElement pBaseElement)
	{
		// Any vertex change makes the cached JTS geometry stale, so it is dropped here and
		// buildGeometry rebuilds it on the next call.
		cachedGeometry = null;
		
		return super.addElement(pBaseElement);
	}
	
	@Override
	public boolean removeLastElement()
	{
		// Drops the cached geometry for the same reason as addElement before the base class
		// removes the vertex.
		cachedGeometry = null;
		
		return super.removeLastElement();
	}
	
	@Override
	public boolean resetData()
	{
		// Clears only the calculated flag and keeps every vertex. isValid2 reports false until
		// onElementsChanged runs again, which blocks getLinkedItems and buffer.
		calculated = false;
		return true;
	}
	
	@Override
	public boolean onElementsChanged()
	{
		// With fewer than two vertices it returns false and leaves calculated as it was. Otherwise
		// it marks the line calculated and refreshes the bounding box, which getArea relies on
		// because it calls this method first.
		if (elements.size() < 2)
			return false;
		
		calculated = true;
		
		recalculateBounds();
		
		return calculated;
	}

	// 线段是否相交
	protected boolean segmentsIntersect(Point3D pt1, Point3D pt2, double x, double y, double x2, double y2)
	{
		// The first four tests reject the pair when the bounding boxes of the two segments do not
		// overlap on easting or on northing. This cheap check also settles collinear segments,
		// which the cross products below cannot separate.
		if ( Math.max(pt1.easting, pt2.easting) < Math.min(x, x2)){
			return false;
		}
		
		if ( Math.max(x, x2) < Math.min(pt1.easting, pt2.easting)){
			return false;
		}
		
		if ( Math.max(pt1.northing, pt2.northing) < Math.min(y, y2)){
			return false;
		}
		
		if ( Math.max(y, y2) < Math.min(pt1.northing, pt2.northing)){
			return false;
		}
		
		// Checks whether the ends of the second segment lie on opposite sides of the line through
		// pt1 and pt2. A product below zero means both ends are on one side, so the segments
		// cannot cross.
		if ( crossProduct(x, y, pt2.easting, pt2.northing, pt1.easting, pt1.northing) * 
				crossProduct(pt2.easting, pt2.northing, x2, y2, pt1.easting, pt1.northing) < 0.0){
			return false;
		}
		
		// Does the same side test from the second segment's point of view, using (x, y) as the
		// pivot.
		if ( crossProduct(pt1.easting, pt1.northing, x2, y2, x, y) * 
				crossProduct(x2, y2, pt2.easting, pt2.northing, x, y) < 0.0){
			return false;
		}
		
		// A zero cross product is not rejected, so segments that only touch at an end, or that
		// overlap collinearly, count as intersecting.
		return true;
	}
	//! 两条线段交点
	protected Point3D intersectLines(Point3D ptBegin1, Point3D ptEnd1, Point3D ptBegin2, Point3D ptEnd2) 
	{
		// 两线平行时无交点
		if (Math.abs((ptBegin1.easting - ptEnd1.easting) * (ptBegin2.northing - ptEnd2.northing) 
				- (ptBegin2.easting - ptEnd2.easting) * (ptBegin1.northing - ptEnd1.northing)) < 0.0001) {
			return null;
		} 
		
		// Intersects the two infinite lines, not the segments, so the caller must check overlap
		// first as collectIntersections and scale do. The lines (0,0)-(2,2) and (0,2)-(2,0) have a
		// determinant of -8 and a numerator of -8, which gives northing 1. A determinant below
		// 0.0001 in magnitude, from parallel or zero-length input, has already returned null
		// above.
		Point3D	ptIntersect = new Point3D();
		ptIntersect.northing = 
				((ptBegin1.easting - ptEnd1.easting) * (ptBegin2.northing - ptEnd2.northing) * ptBegin1.northing 
						- (ptBegin1.northing - ptEnd1.northing) * (ptBegin2.northing - ptEnd2.northing) * ptBegin1.easting 
						- (ptBegin2.easting - ptEnd2.easting) * (ptBegin1.northing - ptEnd1.northing) * ptBegin2.northing 
						+ (ptBegin1.northing - ptEnd1.northing) * (ptBegin2.northing - ptEnd2.northing) * ptBegin2.easting)
						/ ((ptBegin1.easting - ptEnd1.easting) * (ptBegin2.northing - ptEnd2.northing) - (ptBegin2.easting - ptEnd2.easting)
						* (ptBegin1.northing - ptEnd1.northing));
		
		if (Math.abs(ptBegin1.northing - ptEnd1.northing) < 0.0001) {
			ptIntersect.easting = ptBegin2.easting + (ptIntersect.northing - ptBegin2.northing) * (ptBegin2.easting - ptEnd2.easting)
					/ (ptBegin2.northing - ptEnd2.northing);
		} else {
			ptIntersect.easting = ptBegin1.easting + (ptIntersect.northing - ptBegin1.northing) * (ptBegin1.easting - ptEnd1.easting)
					/ (ptBegin1.northing - ptEnd1.northing);
		}

		return ptIntersect;
	}

	//! 查找相交点
	@Override
	public ArrayList<IdPointElement> collectIntersections(BoundedEntity pBoundedEntity)
	{
		// Returns a new list every time, which is empty when this line has no segment, the other
		// entity is null, or no usable parent polyline with at least two vertices is found.
		ArrayList<IdPointElement>	arayIntersectNodeList = new ArrayList<IdPointElement>();
		if (elements.size() < 2 || pBoundedEntity == null)
			return arayIntersectNodeList;

		// When the parent is a CadRoadPolyline, the polyline to intersect with is one level further
		// up.
		PolylineElement	lineParent	= (PolylineElement)pBoundedEntity.getParent();
		BoundedEntity p = (lineParent != null && lineParent instanceof CadRoadPolyline)? 
				(PolylineElement)lineParent.getParent() : 
					lineParent;
		
		if (p == null)
		{
			return arayIntersectNodeList;
		}

		if (p.getElementCount() < 2)
		{
			return arayIntersectNodeList;
		}

		// Tests every segment of this line against every segment of the resolved parent line, so
		// the cost grows with the product of their vertex counts. A crossing shared by two
		// adjacent segments at a vertex can be reported twice.
		for (int i = 0;	i < getElementCount() - 1; i++) {
			Point3D ptThisStart = (Point3D) getElement(i);
			Point3D ptThisEnd = (Point3D) getElement(i + 1);

			for (int j = 0;	j < p.getElementCount() - 1; j++)
			{
				Point3D ptStart = (Point3D) p.getElement(j);
				Point3D ptEnd = (Point3D) p.getElement(j + 1);
				if (segmentsIntersect(ptThisStart, ptThisEnd, ptStart.easting, ptStart.northing, ptEnd.easting, ptEnd.northing))
				{
					Point3D ptIntersect = intersectLines(ptThisStart, ptThisEnd, ptStart, ptEnd);
					if (ptIntersect != null)
					{
						IdPointElement item = new IdPointElement();
						item.copyFrom(ptIntersect);
						// The height is interpolated along this line's segment by planar distance
						// from its start, and pointId records the index of that segment, not a
						// point number.
						item.elevation = ptThisStart.elevation + (ptThisEnd.elevation - ptThisStart.elevation) *ptThisStart.distanceTo(item)/ptThisStart.distanceTo(ptThisEnd);
						item.pointId = i;
						arayIntersectNodeList.add(item);
					}
				}
			}
		}
		
		return arayIntersectNodeList;
	}
	
	//! 构建Geometry
	public Geometry buildGeometry() {
		// With no vertices there is nothing to build, so null is returned and nothing is cached.
		if (elements.size() < 1) {
			return null;
		}

		// A cached geometry is reused until addElement, removeLastElement or applyTransform clears
		// it.
		if (cachedGeometry != null) {
			return cachedGeometry;
		}

		GeometryFactory geometryFactory = new GeometryFactory();
		WKTReader wktReader = new WKTReader(geometryFactory);

		Geometry newGeometry = null;

		String temp = "";
		// The geometry type follows the vertex count: one vertex gives a POINT, a closed line
		// gives a POLYGON and anything else gives a LINESTRING. Each coordinate is written as
		// easting then northing.
		if (elements.size() == 1) {
			temp = "POINT (";
		} else if (isClosed()) {
			temp = "POLYGON((";
		} else {
			temp = "LINESTRING (";
		}
		for (int i = 0; i < getElementCount(); i++) {
			if (i != 0) {
				temp += ",";
			}
			temp += Double.toString(((Point3D) getElement(i)).easting);
			temp += " ";
			temp += Double.toString(((Point3D) getElement(i)).northing);
		}

		// Closed lines end the ring with the first vertex's coordinates, after the stored closing
		// vertex, before the double parenthesis.
		if (isClosed()) {
			if (elements.size() >= 3) {
				temp += ",";
				temp += Double.toString(((Point3D) getElement(0)).easting);
				temp += " ";
				temp += Double.toString(((Point3D) getElement(0)).northing);
			}
			temp += "))";
		} else {
			temp += ")";
		}

		// If WKT parsing fails, newGeometry stays null and null is cached, so the next call builds
		// the string again.
		try {
			newGeometry = wktReader.read(temp);
		} catch (Exception e) {

		}

		cachedGeometry = newGeometry;

		return newGeometry;
	}
	
	//! 计算面积
	public double getArea() {
		// Returns 0 for open lines and for lines with fewer than two vertices. Otherwise the area
		// is the planar JTS polygon area over easting and northing, and any non-polygon result
		// also gives 0.
		if (!onElementsChanged()) {
			return 0.0;
		}

		if (!isClosed()) {
			return 0.0;
		}

		Geometry calculateGeomtry = buildGeometry();
		if (calculateGeomtry != null) {
			if (calculateGeomtry instanceof Polygon) {
				return calculateGeomtry.getArea();
			}
		}
		return 0;
	}
	
	@Override
	public boolean isReady()
	{
		if (hasSegments())
		{
			return true;
		}

		return false;
	}

	//! 获取形心数据
	public Point3D getCentroid()
	{
		// This is the mean of the stored vertices without the repeated closing one, so the
		// start is counted once. The square (0,0) (10,0) (10,10) (0,10) (0,0) gives (5,5).
		// Elevation stays 0.
		if (!isClosed())
		{
			return null;
		}

		Point3D ptPoint = new Point3D();
		
		for (int i = 0; i < elements.size() - 1; i++) {
			ptPoint.easting += ((Point3D)elements.get(i)).easting;
			ptPoint.northing += ((Point3D)elements.get(i)).northing;
		}
		
		ptPoint.easting /= elements.size() - 1;
		ptPoint.northing /= elements.size() - 1;
		
		return ptPoint;
	}
	
	@Override
	public boolean isVisible() {
		return true;
	}

	@Override
	public boolean isEditable() {
		return false;
	}
	
	@Override
	public boolean isSelected() {
		return true;
	}
	
	@Override
	public BoundedEntity getParent()
	{
		return this;
	}
	
	@Override
	public double distanceTo(Point3D ptPoint)
	{
		// Sums the planar segment lengths and then adds the distance from the last vertex to
		// ptPoint, giving the length the line would have if ptPoint were added. Vertices (0,0) and
		// (3,4) with ptPoint (3,0) give 5 + 4 = 9. A null point returns the plain length.
		double	fLength = 0.0;
		for (int i = 0; i < getElementCount()-1;i++) {
			fLength += ((Point3D)getElement(i)).distanceTo((Point3D)getElement(i+1));
		}
		
		if (ptPoint != null && getElementCount() > 0) {
			fLength += ptPoint.distanceTo((Point3D)getElement(getElementCount()-1));
		}
		
		return fLength;
	}

	//! 计算长度
	@Override
	public double getTotalLength() {
		// Adds up the planar distances between consecutive vertices. A closed line includes its
		// closing segment because the start vertex is stored again at the end.
		double fLength = 0.0;
		Point3D point1, point2;
		double fDistance = 0;
		for (int i = 0; i < getElementCount() - 1; i++) {
			point1 = (Point3D) getElement(i);
			point2 = (Point3D) getElement(i + 1);
			fDistance += point1.distanceTo(point2);
		}
		return fLength + fDistance;
	}

	/**
	 * Same walk as getTotalLength but uses distance3DTo, so elevation differences make each
	 * segment longer.
	 */
	public double get3DLength() {
		double fLength = 0.0;
		Point3D point1, point2;
		double fDistance = 0;
		for (int i = 0; i < getElementCount() - 1; i++) {
			point1 = (Point3D) getElement(i);
			point2 = (Point3D) getElement(i + 1);
			fDistance += point1.distance3DTo(point2);
		}
		return fLength + fDistance;
	}
	
	//! 计算三维面积
	public double get3DArea()
	{
		if (!isClosed())
			return 0;

		// Returns 0 for open lines. Otherwise all stored vertices, including the closing
		// duplicate, are handed to the triangle network, and the area of its triangles is summed
		// in 3D.
		CTriangleNetCalculate triangleNetCalculate = new CTriangleNetCalculate();

		Point3D point3D;

		for (int i = 0;i < getElementCount(); i++) {
			point3D = (Point3D)getElement(i);

			triangleNetCalculate.addPoint(point3D.easting, point3D.northing, point3D.elevation);
		}

		// 构建三角网
		triangleNetCalculate.calculate();

		tagTriangleItem triangleitem;
		double	a, b, c;
		double	fAllArea = 0.0;
		double	fTempArea = 0.0;
		for (int i = 0;i < triangleNetCalculate.getTriangleCount(); i++) {
			triangleitem = triangleNetCalculate.getTriangle(i);
			// a, b and c are the true 3D side lengths of the triangle, built from the differences
			// in x, y and z.
			a = Math.sqrt((triangleitem.getZ1() - triangleitem.getZ2())
					* (triangleitem.getZ1() - triangleitem.getZ2()) + (triangleitem.getX1() - triangleitem.getX2())
					* (triangleitem.getX1() - triangleitem.getX2())
					+ (triangleitem.getY1() - triangleitem.getY2())
					* (triangleitem.getY1() - triangleitem.getY2()));
			b = Math.sqrt((triangleitem.getZ1() - triangleitem.getZ3())
					* (triangleitem.getZ1() - triangleitem.getZ3()) + (triangleitem.getX1() - triangleitem.getX3())
					* (triangleitem.getX1() - triangleitem.getX3())
					+ (triangleitem.getY1() - triangleitem.getY3())
					* (triangleitem.getY1() - triangleitem.getY3()));
			c = Math.sqrt((triangleitem.getZ2() - triangleitem.getZ3())
					* (triangleitem.getZ2() - triangleitem.getZ3()) + (triangleitem.getX2() - triangleitem.getX3())
					* (triangleitem.getX2() - triangleitem.getX3())
					+ (triangleitem.getY2() - triangleitem.getY3())
					* (triangleitem.getY2() - triangleitem.getY3()));
			// Heron's formula: s is half the perimeter and the area is sqrt(s(s-a)(s-b)(s-c)).
			// Sides 3, 4 and 5 give s = 6 and sqrt(6 * 3 * 2 * 1) = 6.
			fTempArea = (a + b + c) / 2;
			// For a nearly flat triangle, rounding can make the product slightly negative.
			// Clamping it to zero avoids a NaN that would spoil the whole sum.
			fAllArea += Math.sqrt(Math.max(0.0, (fTempArea - a) * fTempArea * (fTempArea - b) * (fTempArea - c)));
		}
		return fAllArea;
	}
	
	//! 叉积
	private double crossProduct(double x1, double y1, double x2, double y2, double x0, double y0)
	{
		// Gives the z component of (p1 - p0) x (p2 - p0). It is positive when p2 lies
		// counterclockwise from p1 around p0, zero when the three points are collinear, and
		// negative otherwise. For example, (1,0), (0,1) around (0,0) gives 1.
		return (x1 - x0) * (y2 - y0) - (x2 - x0) * (y1 - y0);
	}
	
	@Override
	public boolean intersectsGeometry(Geometry geometry)
	{
		// The selection is cleared first, so a miss always leaves selectedIndex at -1.
		selectedIndex = -1;
		
		Coordinate[]			coodinateArray	= geometry.getCoordinates();
		// Expects a rectangle-like geometry whose first four coordinates are its corners in order.
		// Fewer than four coordinates cannot form the two diagonals used below.
		if (coodinateArray == null || coodinateArray.length < 4)
		{
			return false;
		}
		
		if(elements.size() < 2)
		{
			return false;
		}

		for (int i = 0; i < getElementCount() - 1; i++)
		{
			Point3D	ptStart = (Point3D)getElement(i);
			Point3D	ptEnd = (Point3D)getElement(i + 1);
			// Each segment is tested against both diagonals of the rectangle, 0-2 and 1-3. A
			// segment is found only when it touches a diagonal, and the first such segment in
			// vertex order becomes selectedIndex.
			if (segmentsIntersect(ptStart, ptEnd, coodinateArray[0].x, coodinateArray[0].y, coodinateArray[2].x, coodinateArray[2].y))
			{
				selectedIndex = i;
				return true;
			}
			if (segmentsIntersect((Point3D)getElement(i), (Point3D)getElement(i + 1), coodinateArray[1].x, coodinateArray[1].y, coodinateArray[3].x, coodinateArray[3].y))
			{
				selectedIndex = i;
				return true;
			}
		}
		
		return false;
	}
	
	@Override
	public boolean containsRect(double fRealX, double fRealX2, double fRealYLT, double fRealYRB)
	{
		// Same diagonal test as intersectsGeometry, with the two diagonals taken from the
		// rectangle's corner values. The first matching segment index is kept for
		// getSelectedIndex.
		selectedIndex = -1;
		
		for (int i = 0; i < getElementCount() - 1; i++)
		{
			Point3D	ptStart = (Point3D)getElement(i);
			Point3D	ptEnd = (Point3D)getElement(i + 1);
			if (segmentsIntersect(ptStart, ptEnd, fRealX, fRealYLT, fRealX2, fRealYRB))
			{
				selectedIndex = i;
				return true;
			}
			if (segmentsIntersect((Point3D)getElement(i), (Point3D)getElement(i+1), fRealX2, fRealYLT, fRealX, fRealYRB))
			{
				selectedIndex = i;
				return true;
			}
		}
		
		return false;
	}
	
	@Override
	public Point3D getAnchorPoint() {
		// Open lines with more than two vertices have no anchor point. Closed lines and two-vertex
		// lines use the base class result, which getStakeNodes inserts as the "C" node.
		if (!isClosed() && getElementCount() > 2) {
			return null;
		}
		return super.getAnchorPoint();
	}
	
	//! 获取激活状态描述
	@Override
	public String getDescription(Context context) {
		if (elements.size() == 0) {
			return context.getString(R.string.cad_element_type_first_point);
		}
		return context.getString(R.string.cad_element_type_next_point);
	}
	
	//! 判断起点与终点是否重合
	@Override
	public boolean isClosed() {
		// More than three stored elements are needed, so the smallest closed line is a triangle
		// stored as four vertices, A B C A. Three elements A B A count as open.
		if (elements.size() <= 3)
			return false;
		return elements.get(0).isSame(elements.get(elements.size() - 1));
	}

	@Override
	public boolean canEditVertices() {
		// Vertex editing is offered only for open lines, since moving one end of a closed line
		// would separate it from the duplicated closing vertex.
		return !isClosed();
	}
	
	@Override
	public int	getSubType()
	{
		return R.drawable.icon_menu_cad_polyline;
	}
	
	public int	getSelectedIndex()
	{
		// Returns -1 for no selection, for an index beyond the last vertex and for lines with two
		// or fewer vertices, so callers only see a segment index on lines with at least one inner
		// vertex.
		if (selectedIndex < 0 || selectedIndex > getElementCount() - 1 || getElementCount() <= 2)
			return -1;
		
		return selectedIndex;
	}
	
	@Override
	public ElementType getElementType() {
		return ElementType.ELEMENT_TYPE_POINT;
	}

	@Override
	public boolean isValid2()
	{
		return calculated;
	}
	
	public PolylineElement(McDbPolyline pDbPolyline)
	{
		// Keeps the native CAD object id, so that applyTransform and invalidate can later write
		// vertex changes back to the same entity.
		nativeObject						= pDbPolyline.m_lId;

		// The entity's own RGB color is copied only when its color index is not 256. Otherwise
		// color keeps its inherited value, and drawElement and drawEntity skip their color
		// handling when it is 0.
		if (pDbPolyline.getColorIndex() != 256)
		{
			int[]						colorList = pDbPolyline.getColor();
			color						= Color.rgb(colorList[0], colorList[1], colorList[2]);
		}
		
		// The constant width is copied as a number, without the unit conversion applied to the
		// vertices.
		lineWidth							= pDbPolyline.getConstantWidth();
		
		String	strLineType	= pDbPolyline.linetypeName();
		// Maps the CAD line type name to the codes used by drawElement and drawEntity: 1 for
		// DASHED or names containing "szaggatott", 2 for DOT or names containing "pontsor", 3 for
		// CENTER, and 0 for everything else.
		if (strLineType.equals("DASHED") || strLineType.indexOf("szaggatott") >= 0)
		{
			lineType						= 1;
		}
		else
		{
			if (strLineType.equals("DOT") || strLineType.indexOf("pontsor") >= 0)
			{
				lineType					= 2;
			}
			else
			{
				if (strLineType.equals("CENTER"))
				{
					lineType				= 3;
				}
				else
				{
					lineType				= 0;
				}
			}
		}
		
		// The CAD length unit turns drawing coordinates into meters, so every stored vertex is in
		// meters whatever unit the drawing uses.
		UnitType drawUnitType				= CadConfig.getInstance().getLengthUnit();
		
		// cad 点
		for (int i = 0; i <  pDbPolyline.numVerts(); i++)
		{
			McGePoint3d							vertexPoint = pDbPolyline.getPointAt(i);
			// WCS -> UCS
			if (CadSettings.ucsEnabled) {
				double[] wcsPoint = MxFunction.wcsToUcs(vertexPoint.x, vertexPoint.y, 0);
				vertexPoint.x = wcsPoint[0];
				vertexPoint.y = wcsPoint[1];
			}
			
			Point3D								ptData			= new Point3D();
			// CAD y becomes easting and CAD x becomes northing. drawEntity and applyTransform swap
			// them back when writing to the CAD database.
			ptData.easting = drawUnitType.toMeters(vertexPoint.y);
			ptData.northing = drawUnitType.toMeters(vertexPoint.x);
			ptData.elevation = drawUnitType.toMeters(vertexPoint.z);
			// A NaN elevation from the CAD data would turn every 3D length, area and interpolated
			// height into NaN, so it is stored as 0.
			if (Double.isNaN(ptData.elevation)) {
				ptData.elevation = 0;
			}
			addElement(ptData);
		}
		
		// A natively closed polyline gets its start vertex appended again, so that isClosed can
		// see the closure.
		if (pDbPolyline.isClosed())
		{
			closePolygon();
		}
		
		// Sets calculated and the bounds once, after all vertices and the optional closing vertex
		// have been added.
		onElementsChanged();
	}

	public PolylineElement(McDb3DPolyline pDbPolyline)
	{
		// Imports a 3D polyline the same way as a 2D one, reading vertices through getVertexAt and
		// the width through fixdLineWidth.
		nativeObject						= pDbPolyline.m_lId;

		if (pDbPolyline.getColorIndex() != 256)
		{
			int[]						colorList = pDbPolyline.getColor();
			color						= Color.rgb(colorList[0], colorList[1], colorList[2]);
		}
		
		lineWidth							= pDbPolyline.fixdLineWidth();
		
		String	strLineType	= pDbPolyline.linetypeName();
		// Unlike the 2D constructor, only the exact names DASHED, DOT and CENTER are recognised
		// here; any other name gives line type 0.
		if (strLineType.equals("DASHED"))
		{
			lineType						= 1;
		}
		else
		{
			if (strLineType.equals("DOT"))
			{
				lineType					= 2;
			}
			else
			{
				if (strLineType.equals("CENTER"))
				{
					lineType				= 3;
				}
				else
				{
					lineType				= 0;
				}
			}
		}
		
		UnitType drawUnitType				= CadConfig.getInstance().getLengthUnit();
		
		// cad 点
		for (int i = 0; i <  pDbPolyline.numVerts(); i++)
		{
			McGePoint3d							vertexPoint = pDbPolyline.getVertexAt(i);
			// WCS -> UCS
			if (CadSettings.ucsEnabled) {
				double[] wcsPoint = MxFunction.wcsToUcs(vertexPoint.x, vertexPoint.y, 0);
				vertexPoint.x = wcsPoint[0];
				vertexPoint.y = wcsPoint[1];
			}
			
			Point3D								ptData			= new Point3D();
			ptData.easting = drawUnitType.toMeters(vertexPoint.y);
			ptData.northing = drawUnitType.toMeters(vertexPoint.x);
			ptData.elevation = drawUnitType.toMeters(vertexPoint.z);
			if (Double.isNaN(ptData.elevation)) {
				ptData.elevation = 0;
			}
			addElement(ptData);
		}
		
		if (pDbPolyline.isClosed())
		{
			closePolygon();
		}
		
		onElementsChanged();
	}
	
	public PolylineElement(McDbCurve pDbCurve)
	{
		// Turns any curve into a dense polyline of sample points. It keeps no width or line type,
		// and a closed curve is not marked with a duplicated start vertex.
		nativeObject						= pDbCurve.m_lId;

		if (pDbCurve.getColorIndex() != 256)
		{
			int[]						colorList = pDbCurve.getColor();
			color						= Color.rgb(colorList[0], colorList[1], colorList[2]);
		}
		
		lineWidth							= 0;
		lineType							= 0;
		
		double						fStepLength = 0.01;
		
		// The sample step is one 5000th of the curve length, but never below 0.01 in drawing
		// units. A 20-unit curve would give 0.004, which is raised to 0.01 and yields about 2000
		// samples.
		fStepLength							= pDbCurve.GetLength() / 5000;
		if (fStepLength < 0.01)
		{
			fStepLength = 0.01;
		}
		
		UnitType					drawUnitType		= CadConfig.getInstance().getLengthUnit();

		McGePoint3d[]				arraySamplePoints	= pDbCurve.getSamplePoints(fStepLength);
		if (arraySamplePoints == null)
		{
			// Without samples the element stays empty and onElementsChanged is never called, so
			// calculated stays false.
			return;
		}
		for (int i = 0; i < arraySamplePoints.length; i++) 
		{
			McGePoint3d				point3d			= arraySamplePoints[i];
			// WCS -> UCS
			if (CadSettings.ucsEnabled) {
				double[] wcsPoint = MxFunction.wcsToUcs(point3d.x, point3d.y, 0);
				point3d.x = wcsPoint[0];
				point3d.y = wcsPoint[1];
			}
			
			Point3D						point			= new Point3D();
			point.easting = drawUnitType.toMeters(point3d.y);
			point.northing = drawUnitType.toMeters(point3d.x);
			point.elevation = drawUnitType.toMeters(point3d.z);
			if (Double.isNaN(point.elevation)) {
				point.elevation = 0;
			}
			addElement(point);
		}

		onElementsChanged();
	}
	
	public double getArcFactor(int nIndex)
	{
		// Returns 0 for every segment, so the arc-length branches in drawElement and drawEntity
		// always keep the chord length here. A subclass can override it with a nonzero factor.
		return 0.0;
	}

	@Override
	public EntityType getEntityType() {
		return EntityType.ENTITY_TYPE_CAD_POLYLINE;
	}

	@Override
	public ArrayList<NamePair> getLinkedItems()
	{
		// Builds the property list shown for the line: open or closed, 2D length and 3D length,
		// and for closed lines also the planar and 3D areas. An uncalculated line gives an empty
		// list.
		ArrayList<NamePair> listResult						= new ArrayList<NamePair>();
		
		if(!isValid2())
		{
			return listResult;
		}
		
		// Values are formatted in the project length unit, which is chosen separately from the CAD
		// unit used on import.
		UnitType					unitType				= ProjectManager.getInstance().getLengthUnit();
		
		// "闭合"			
		{
			NamePair parameter			= new NamePair();

			parameter.key				= AppHelper.getStringById(R.string.label_cad_is_closed);
			parameter.value				= AppHelper.getStringById(isClosed() ? R.string.label_line_close : R.string.label_line_open);
			listResult.add(parameter);
		}
			
		// "线段总长度"
		{
			NamePair parameter			= new NamePair();

			parameter.key				= AppHelper.getStringById(R.string.label_total_length_2d);
			parameter.value				= TextUtil.formatDouble(unitType.fromMeters(getTotalLength())) + unitType.getSuffix();
			listResult.add(parameter);
		}
		
		// "总长度(3d)"
		{
			NamePair parameter			= new NamePair();

			parameter.key				= AppHelper.getStringById(R.string.label_total_length_3d);
			parameter.value				= TextUtil.formatDouble(unitType.fromMeters(get3DLength())) + unitType.getSuffix();
			listResult.add(parameter);
		}
		
		if(isClosed())
		{
			// "面积"
			{
				NamePair parameter			= new NamePair();

				parameter.key				= AppHelper.getStringById(R.string.label_area);
				double							fArea				= getArea();
				parameter.value				= TextUtil.format2("%s%s", TextUtil.formatDouble(unitType.toAreaUnits(fArea)), unitType.getAreaSuffix());
				if( AppHelper.isMetricUnit())
				{
					int nDecimal = SystemConfig.getInstance().getDistanceDecimal();
					// In metric mode the area is also shown multiplied by 0.0015 with the "亩"
					// suffix, using three more decimals than the configured distance precision.
					parameter.value		+= TextUtil.format2("(%s亩)", TextUtil.formatDouble(fArea*0.0015, nDecimal+3));
				}
				listResult.add(parameter);
			}
			
			// "3d面积"
			{
				NamePair parameter			= new NamePair();

				parameter.key				= AppHelper.getStringById(R.string.string_area_3d);
				double								fArea			= get3DArea();
				parameter.value				= TextUtil.format2("%s%s", TextUtil.formatDouble(unitType.toAreaUnits(fArea)), unitType.getAreaSuffix());
				if( AppHelper.isMetricUnit())
				{
					int nDecimal = SystemConfig.getInstance().getDistanceDecimal();
					parameter.value		+= TextUtil.format2("(%s亩)", TextUtil.formatDouble(fArea*0.0015, nDecimal+3));
				}
				listResult.add(parameter);
			}
		}
		
		return listResult;
	}
	
	@Override
	public double getDistanceTo(Point3D ptReal)
	{
		// Returns 0 for lines without a segment and for a null point. Otherwise the answer comes
		// from locateStake when it finds a result, as the absolute offset.
		if(elements.size() < 2 | ptReal == null)
		{
			return 0.0;
		}
		
		tagStakeResult			resultStake = new tagStakeResult();
		// locateStake's offset is a perpendicular distance when a segment wins and a direct
		// distance when a vertex wins; taking the absolute value makes both a plain distance.
		if(locateStake(ptReal.easting, ptReal.northing, ptReal.elevation, resultStake))
		{
			return Math.abs(resultStake.getOffset());
		}
		
		double	fDistence = 10000000000.0;
		// Fallback for a two-vertex line: the perpendicular distance to the extended line, even
		// when the foot lies outside the segment.
		if (elements.size() == 2)
		{
			Point3D			ptStart		= (Point3D)getElement(0);
			Point3D			ptEnd		= (Point3D)getElement(1);

			double[]		nX = new double[1];
			double[]		nY = new double[1];
			projectOntoSegment(ptStart, ptEnd, ptReal, nX, nY);
			return Math.abs(nY[0]);
		}

		// Fallback for longer lines: the distance to the nearest vertex, starting from the 1e10
		// sentinel.
		for (int i = 0; i < getElementCount(); i++) {
			Point3D	nodePoint	=	(Point3D)getElement(i);
			fDistence = Math.min(ptReal.distanceTo(nodePoint), fDistence);
		}
		return fDistence;		
	}
	
	@Override
	public boolean locateStake(double x, double y, double z, tagStakeResult resultStake)
	{
		// Fills resultStake with the station of a point against the line. The first pass tries
		// perpendicular feet on each segment; the second pass tries each vertex and can override
		// the first. The final steps derive rotated deltas and forward and side distances. Returns
		// false when neither pass finds a candidate.
		if (resultStake == null || elements.size() < 2)
		{
			return false;
		}

		boolean			ret = false;

		Point3D			ptResult = new Point3D();

		ptResult.easting	= x;
		ptResult.northing	= y;
		ptResult.elevation	= z;
		
		// The 1e10 offset is a sentinel that any real candidate beats, and index -1 marks that
		// nothing has been found yet.
		resultStake.reset();
		resultStake.setOffset(10000000000.0);
		resultStake.setIndex(-1);
		
		// mileage is the station at the start of the current segment. It starts at the start
		// station and grows by each segment's length, including segments that are skipped.
		double				mileage = getStartStation();
		double				mileage2;
		
		double				fLeadAzimuth = 0;
		double				baseDistance;
		
		for (int i = 0; i<getElementCount() - 1; i++)
		{
			Point3D			ptStart = (Point3D)getElement(i);
			Point3D			ptEnd = (Point3D)getElement(i + 1);
			
			double			fAzimuth = ptStart.azimuthTo(ptEnd);
			
			double			fDelta = ptStart.azimuthTo(ptResult) - fAzimuth;

			if (!(fDelta > 0))
			{
				fDelta += 360.0;
			}
		 
			double			fDistance = ptStart.distanceTo(ptEnd);
			double			fNr = ptStart.distanceTo(ptResult);
			double			x1 = fNr * Math.cos(fDelta * Math.PI / 180.0);
			double			y1 = fNr * Math.sin(fDelta * Math.PI / 180.0);

			// On a closed line the first segment also accepts points that project before its
			// start, and the last segment accepts points beyond its end, so points off either end
			// of the loop still get a station. Every other segment needs a foot within 0.0001 of
			// its span.
			if (isClosed())
			{
				if ((i != 0) && (x1 < -0.0001))
				{
					mileage += fDistance;
					continue;
				}
				
				if ((i != getElementCount() - 2) && (x1 > fDistance + 0.0001))
				{
					mileage += fDistance;
					continue;
				}
			}
			else
			{
				// On an open line only feet inside the segment, with a 0.0001 tolerance, are
				// considered. Points off the ends are left to the vertex pass below.
				if ((x1 < -0.0001) || (x1 > fDistance + 0.0001))
				{
					mileage += fDistance;
					continue;
				}
			}
			
			// The segment with the smallest absolute perpendicular offset wins. Offset 4 along a
			// segment from station 100 with side offset 3 would give mileage 104 and offset 3,
			// keeping the sign of y1.
			if (Math.abs(y1) < Math.abs(resultStake.getOffset()))
			{
				ret = true;

				resultStake.setIndex(i);
				resultStake.setMileage(mileage + x1);
				resultStake.setOffset(y1);
				
				// Rebuilds the foot of the perpendicular by walking x1 metres from ptStart along
				// the segment's azimuth.
				double			angle = Math.PI * fAzimuth / 180;
				
				double			X2Temp = ptStart.easting + (x1 * Math.cos(angle));
				double			Y2Temp = ptStart.northing + (x1 * Math.sin(angle));
				
				// The design height is interpolated linearly between the segment's end elevations
				// by the along distance; for x1 outside the segment it is extrapolated.
				double			m_zz = ptStart.elevation + 
										(ptEnd.elevation - ptStart.elevation)*
											x1 / fDistance;

				// A foot before the start or after the end is flagged as out of range, and the
				// coordinates of the nearer end vertex are recorded. This also happens when x1 is
				// only slightly negative, within the tolerance.
				if (x1 < 0)
				{
					resultStake.setOutOfRange(true);
					resultStake.setEndNorth(ptStart.easting);
					resultStake.setEndEast(ptStart.northing);
				}
				else if (x1 > fDistance)
				{
					resultStake.setOutOfRange(true);
					resultStake.setEndNorth(ptEnd.easting);
					resultStake.setEndEast(ptEnd.northing);
				}
				else
				{
					resultStake.setOutOfRange(false);
				}

				// The deltas point from the measured point to the design point (design minus
				// measured), and the height delta follows the same convention.
				resultStake.setDeltaNorth(X2Temp - x);
				resultStake.setDeltaEast(Y2Temp- y);
				resultStake.setDeltaHeight(m_zz - z);
				
				resultStake.setDesignHeight(m_zz);
				
				resultStake.setAzimuth(NumberParser.calcAzimuth(0, 0, resultStake.getDeltaNorth(), resultStake.getDeltaEast()));
				resultStake.setDistance(NumberParser.calcDistance(0, 0, resultStake.getDeltaEast(), resultStake.getDeltaNorth()));
				
				resultStake.setLineAzimuth(fAzimuth);
			}
			
			mileage += fDistance;
		}

		// The second pass walks the vertices with their own running mileage. A vertex replaces the
		// segment result only when it is strictly closer than the current absolute offset, which
		// matters near corners where the point projects onto no segment.
		mileage2 = getStartStation();
 
		for (int i = 0; i < getElementCount(); i++) {
			Point3D			ptStart = (Point3D)getElement(i);

			double			fDistance = ptStart.distanceTo(ptResult);

			if (i != 0)
			{
				mileage2 += ptStart.distanceTo((Point3D)getElement(i - 1));
			}
			
			// After a vertex wins, the offset is an unsigned direct distance and the result is
			// never out of range. In the example above the start vertex is 5 m away, more than
			// offset 3, so it does not replace the segment result.
			if (Math.abs(fDistance) < Math.abs(resultStake.getOffset()))
			{
				ret = true; 

				resultStake.setIndex(i);
				resultStake.setMileage(mileage2);
				resultStake.setOffset(fDistance);
				resultStake.setOutOfRange(false);
				resultStake.setDeltaNorth(ptStart.easting - x);
				resultStake.setDeltaEast(ptStart.northing - y);
				resultStake.setDeltaHeight(ptStart.elevation - z);
				
				resultStake.setDesignHeight(ptStart.elevation);
				
				resultStake.setAzimuth(NumberParser.calcAzimuth(0, 0, resultStake.getDeltaNorth(), resultStake.getDeltaEast()));
				resultStake.setDistance(NumberParser.calcDistance(0, 0, resultStake.getDeltaEast(), resultStake.getDeltaNorth()));

				// The line azimuth for a vertex is taken from the segment that leaves it, except
				// at the last vertex, where the incoming segment is used.
				if (i < getElementCount() - 1)
				{
					resultStake.setLineAzimuth(ptStart.azimuthTo((Point3D)getElement(i + 1)));
				}
				else
				{
					resultStake.setLineAzimuth(((Point3D) getElement(i - 1)).azimuthTo(ptStart));
				}
			}
		}
		
		if (ret)
		{
			// The coordinate system rotation, in radians, rotates the north and east deltas into
			// the corrected frame, and the corrected azimuth removes the same angle converted to
			// degrees.
			fLeadAzimuth = CoordSystemManager2.getInstance().getRotationAngle();
			
			resultStake.setCorrectedDeltaNorth(Math.cos(fLeadAzimuth) * resultStake.getDeltaNorth() + Math.sin(fLeadAzimuth) * resultStake.getDeltaEast());
			resultStake.setCorrectedDeltaEast(-Math.sin(fLeadAzimuth) * resultStake.getDeltaNorth() + Math.cos(fLeadAzimuth) * resultStake.getDeltaEast());
			resultStake.setCorrectedAzimuth(NumberParser.normalizeAngle(resultStake.getAzimuth() - fLeadAzimuth / Math.PI * 180.0));
		}

		if (ret)
		{
			// The device azimuth, in degrees, splits the distance to the design point into forward
			// and sideways parts relative to the direction the device faces.
			baseDistance = DisplayItemFormatter.getInstance().getDeviceAzimuth();

			double			fAngle = resultStake.getAzimuth() - baseDistance;
			if (!(fAngle > 0))
			{
				fAngle += 360.0;
			}

			double			Nr = resultStake.getDistance();

			// For example, a target azimuth of 30° with a device azimuth of 120° gives -90°,
			// shifted to 270°. The forward part is then 0 and the side distance is minus the full
			// distance.
			double			deltaForward = Nr * Math.cos(fAngle * Math.PI / 180.0 + 0.0);
			double			sideDistance = Nr * Math.sin(fAngle * Math.PI / 180.0 + 0.0);

			resultStake.setDeltaForward(deltaForward);
			resultStake.setSideDistance(sideDistance);
		}

		return ret;
	}

	@Override
	public Point3D projectPoint(Point3D ptReal) 
	{
		// Returns null when the line has no segment or the point is null. Otherwise it gives the
		// design point that locateStake picks: a perpendicular foot or the nearest vertex.
		if(elements.size() < 2)
		{
			return null;
		}
		if(ptReal == null)
		{
			return null;
		}
		
		Point3D						ptResult	= null;
		// 计算放样元素
		tagStakeResult			resultStake = new tagStakeResult();
		// Adding the design-minus-measured deltas to the measured point gives the chosen design
		// point, including its interpolated height.
		if(locateStake(ptReal.easting, ptReal.northing, ptReal.elevation, resultStake))
		{
			ptResult				= new Point3D();
			ptResult.easting			= ptReal.easting + resultStake.getDeltaNorth();
			ptResult.northing			= ptReal.northing + resultStake.getDeltaEast();
			ptResult.elevation			= ptReal.elevation + resultStake.getDeltaHeight();
		}
		else
		{
			// 无法投影时,两点线取其直线上的投影点,否则取最近的节点
			if (this.elements.size() == 2)
			{
				// When locateStake finds nothing on a two-vertex line, the point is projected onto
				// the infinite line through both vertices, so the result can lie beyond either
				// end. Its height is extrapolated along the same slope.
				ptResult					= new Point3D();
				Point3D						ptStart		= (Point3D)elements.get(0);
				Point3D						ptEnd		= (Point3D)elements.get(1);

				double[]					nX			= new double[1];
				double[]					nY			= new double[1];
				projectOntoSegment(ptStart, ptEnd, ptReal, nX, nY);
				
				double						fAngle		= ptStart.azimuthTo(ptEnd) * Math.PI/180.0;
				ptResult.easting			= ptStart.easting + nX[0] * Math.cos(fAngle);
				ptResult.northing			= ptStart.northing + nX[0] * Math.sin(fAngle);
				ptResult.elevation			= ptStart.elevation 
											+ (ptEnd.elevation - ptStart.elevation) * nX[0] / ptStart.distanceTo(ptEnd);
			}
			else
			{
				// With more vertices the nearest vertex is searched from the 1e10 sentinel. If no
				// vertex is found the result stays null.
				double						fDistence	= 10000000000.0;
				Point3D						nodePoint	= null;
				int							nShowPointIndex = -1;

				for (int i = 0; i < this.elements.size(); i++) {
					nodePoint	=	(Point3D)elements.get(i);
					double	fTempDistance = nodePoint.distanceTo(ptReal);

					if (fDistence > fTempDistance)
					{
						nShowPointIndex = i;
						fDistence = fTempDistance;
					}
				}

				if (nShowPointIndex >= 0 && nShowPointIndex < this.elements.size())
				{
					// The stored vertex object itself is returned, not a new point, so changing
					// the result moves the line's vertex.
					ptResult = (Point3D)this.elements.get(nShowPointIndex);
				}
			}
		}
		
		return ptResult;
	}
	
	
	@Override
	public BoundedEntity scale(double fDistance) 
	{
		// Builds a new line offset sideways by fDistance. It returns null when there is no segment
		// and never changes this line.
		if(elements.size() < 2)
		{
			return null;
		}
		
		ArrayList<Point3D>				arayOffsetPoints	= new ArrayList<Point3D>();

		// Each segment is shifted as a whole: both ends move fDistance metres along the segment
		// azimuth plus 90°. The shifted ends are stored in pairs, so segment k occupies indices 2k
		// and 2k+1.
		for (int i = 0; i < getElementCount() - 1; i++) {
			Point3D						pt1			= (Point3D)getElement(i);
			Point3D						pt2			= (Point3D)getElement(i + 1);

			double						fExtendAngle = pt1.azimuthTo(pt2) * Math.PI / 180.0 + Math.PI / 2;

			Point3D						ptLB		= new Point3D();

			ptLB.easting			= pt1.easting + fDistance * Math.cos(fExtendAngle);
			ptLB.northing			= pt1.northing + fDistance * Math.sin(fExtendAngle);
			ptLB.elevation			= pt1.elevation;
			arayOffsetPoints.add(ptLB);
			
			Point3D						ptLE		= new Point3D();

			ptLE.easting			= pt2.easting + fDistance * Math.cos(fExtendAngle);
			ptLE.northing			= pt2.northing + fDistance * Math.sin(fExtendAngle);
			ptLE.elevation			= pt2.elevation;

			arayOffsetPoints.add(ptLE);
		}

		// The new line starts at the same start station, so mileages on the offset line line up
		// with this one.
		PolylineElement							treeOffsetLine = new PolylineElement();
		treeOffsetLine.setStartStation(getStartStation());

		// Walks the shifted segments in pairs. Each join becomes the intersection of two
		// neighbouring shifted segments, a mitre join. A 3-vertex line gives 4 shifted points and
		// the output p10, join, p11.
		for (int i = 0; i < arayOffsetPoints.size() - 1; i += 2)
		{
			Point3D						p10		= arayOffsetPoints.get(i);
			Point3D						p11		= arayOffsetPoints.get(i + 1);
			Point3D						p20		= null;
			Point3D						p21		= null;

			if (i < arayOffsetPoints.size() - 3)
			{
				p20			= arayOffsetPoints.get(i + 2);
				p21			= arayOffsetPoints.get(i + 3);
			}

			if (i == 0)
			{
				// For a closed line with at least three segments, the first vertex is the join of
				// the first and last shifted segments; closePolygon later repeats it at the end.
				// Otherwise the shifted start point is used.
				if (isClosed() && arayOffsetPoints.size() >= 6)
				{
					Point3D					ptlo1	= arayOffsetPoints.get(arayOffsetPoints.size() - 2);
					Point3D					ptlo2	= arayOffsetPoints.get(arayOffsetPoints.size() - 1);
					Point3D					ptIntersect = intersectLines(p10, p11, ptlo1, ptlo2);
					if (ptIntersect != null)
					{
						ptIntersect.elevation = (p11.elevation + ptlo1.elevation) / 2.0;
						treeOffsetLine.addElement(ptIntersect);
					}
				}
				else
				{
					treeOffsetLine.addElement(p10);
				}
			}

			// At the last segment an open line ends at its shifted end point, while a closed line
			// appends its first vertex to close the ring.
			if (p20 == null)
			{
				if (isClosed())
				{
					treeOffsetLine.closePolygon();
				}
				else
				{
					treeOffsetLine.addElement(p11);
				}
			}
			else
			{
				// Parallel neighbours have no intersection, so the shifted end of the first
				// segment is used instead.
				Point3D						ptIntersect = intersectLines(p10, p11, p20, p21);
				if (ptIntersect != null)
				{
					// The join height is the mean of the two shifted endpoint heights that meet
					// there.
					ptIntersect.elevation = (p11.elevation + p20.elevation) / 2.0;
					treeOffsetLine.addElement(ptIntersect);
				}
				else
				{
					treeOffsetLine.addElement(p11);
				}
			}
		}

		treeOffsetLine.onElementsChanged();

		return treeOffsetLine;
	}
	
	// 首尾不重合时追加起点使其闭合
	public boolean closePolygon()
	{
		// Fewer than three vertices cannot form a ring, so nothing is appended and false is
		// returned. isClosed still needs more than three stored elements after the append.
		if (this.elements.size() < 3)
		{
			return false;
		}
		
		if (!this.elements.get(0).isSame(this.elements.get(this.elements.size() - 1)))
		{
			// The same start vertex object is appended again, so both list entries refer to one
			// point and moving one moves the other. The cached geometry is not cleared here.
			this.elements.add(this.elements.get(0));
			modified = true;
		}
		
		return this.onElementsChanged();
	}
	
	public boolean hasSegments()
	{
		return this.elements.size() >= 2;
	}
	
	@Override
	public ArrayList<tagStakeNode> getStakeNodes()
	{
		// Lists every vertex as a stake node named N1, N2 and so on, with its cumulative mileage
		// from the start station. North and east take easting and northing, matching locateStake.
		ArrayList<tagStakeNode> result = new ArrayList<tagStakeNode>();

		Point3D				ptPoint;
		double				fLength = 0.0;
		
		fLength = getStartStation();
		for (int i = 0; i < getElementCount(); i++) {
			tagStakeNode		stakeNode = new tagStakeNode();
			stakeNode.setName("N" + (i + 1));

			ptPoint = (Point3D)getElement(i);

			stakeNode.setNorth(ptPoint.easting);
			stakeNode.setEast(ptPoint.northing);
			stakeNode.setHeight(ptPoint.elevation);

			if (i != 0)
				fLength += ptPoint.distanceTo((Point3D)getElement(i - 1));

			stakeNode.setMileage(fLength);

			result.add(stakeNode);
		}

		// A two-vertex line also gets a "C" node at index 1, between N1 and N2, using the anchor
		// point and the mileage halfway along the line.
		if (getElementCount() == 2)
		{
			ptPoint = (Point3D)getAnchorPoint();
			
			if (ptPoint == null)
			{
				return result;
			}

			tagStakeNode		stakeNode = new tagStakeNode();

			stakeNode.setName("C");
			stakeNode.setNorth(ptPoint.easting);
			stakeNode.setEast(ptPoint.northing);
			stakeNode.setHeight(ptPoint.elevation);

			stakeNode.setMileage(getStartStation() + getTotalLength()/2);

			result.add(1, stakeNode);
		}

		return result;
	}

	@Override
	public boolean fillStakeNode(double fMileage, double fOffset, tagStakeNode stakeNode)
	{
		// Returns false for lines without a segment or for a null node. fMileage is absolute, so
		// the start station is included in it.
		if (elements.size() < 2 || stakeNode == null)
		{
			return false;
		}

		double				fStartMileage = getStartStation();

		// 起点之前:沿首段反向延长
		if (fMileage < fStartMileage)
		{
			Point3D			ptNext = (Point3D)getElement(1);
			Point3D			ptFirst = (Point3D)getElement(0);
			double			fDistance = ptNext.distanceTo(ptFirst);
			double			fAzimuth = ptNext.azimuthTo(ptFirst);

			stakeNode.setMileage(fMileage);
			stakeNode.setAzimuth(fAzimuth);
			stakeNode.setOffset(fOffset);

			double			fAngle = fAzimuth * Math.PI / 180.0;
			double			fExtend = fStartMileage - fMileage;
			double			fX = ptFirst.easting + Math.cos(fAngle) * fExtend;
			double			fY = ptFirst.northing + Math.sin(fAngle) * fExtend;

			// The offset is applied perpendicular to the direction of travel. fAngle points
			// backwards here, so the signs are flipped, and the sign of fOffset picks the same side
			// as in every other branch of this method.
			stakeNode.setNorth(fX + Math.sin(fAngle) * fOffset);
			stakeNode.setEast(fY - fOffset * Math.cos(fAngle));
			// The height keeps the first segment's slope beyond the start: it grows by the height
			// difference from the second vertex to the first, scaled by how far past the start the
			// mileage lies.
			stakeNode.setHeight(ptFirst.elevation + (ptFirst.elevation - ptNext.elevation) * fExtend / fDistance);
			stakeNode.setName(TextUtil.format2("%.2f", ProjectManager.getInstance().getLengthUnit().fromMeters(fMileage)));
			return true;
		}

		// fRemain starts from the absolute mileage. When a closed line is passed its end, the line
		// length is subtracted until fRemain no longer exceeds the end mileage. With start station 0 and
		// length 40, mileage 100 wraps to 60 and then to 20. The recursive call then lands inside
		// the line.
		double				fRemain = fMileage;

		// fStartMileage now tracks the station at the start of segment i and moves forward by each
		// segment's length.
		for (int i = 0; i < getElementCount() - 1; i++)
		{
			Point3D			ptStart = (Point3D)getElement(i);
			Point3D			ptEnd = (Point3D)getElement(i + 1);
			double			fDistance = ptStart.distanceTo(ptEnd);

			// The segment is chosen with a 0.001 tolerance at both ends, so a mileage exactly at a
			// vertex is taken by the earlier segment. The vertex case below depends on that.
			if (fStartMileage - 0.001 < fMileage && fMileage < fStartMileage + fDistance + 0.001)
			{
				double		fAzimuth = ptStart.azimuthTo(ptEnd);

				stakeNode.setMileage(fMileage);
				stakeNode.setAzimuth(fAzimuth);
				stakeNode.setOffset(fOffset);

				double		fAngle = fAzimuth * Math.PI / 180.0;
				double		fLength = fMileage - fStartMileage;
				double		fX = ptStart.easting + Math.cos(fAngle) * fLength;
				double		fY = ptStart.northing + Math.sin(fAngle) * fLength;

				if (Math.abs(fOffset) > 0.0001)
				{
					// 位于折点处时沿角平分线方向偏移
					if (Math.abs(fLength - fDistance) < 0.001 && i < getElementCount() - 2)
					{
						// At an inner vertex the offset point lies on the bisector of the turn,
						// and the offset is divided by the cosine of half the turn so that it
						// stays fOffset from both segments. A 90° turn gives 45°, and an offset of
						// 2 becomes 2.83.
						double	fHalfTurn = (ptEnd.azimuthTo((Point3D)getElement(i + 2)) - fAzimuth) / 2.0 * Math.PI / 180.0;
						fAngle += fHalfTurn;
						fOffset /= Math.cos(fHalfTurn);
					}
					// A positive offset moves to the side found by subtracting sin and adding cos,
					// the same side as in the extension branches.
					fX -= Math.sin(fAngle) * fOffset;
					fY += fOffset * Math.cos(fAngle);
				}

				stakeNode.setNorth(fX);
				stakeNode.setEast(fY);
				// The height is interpolated by the distance along the segment between its end
				// elevations.
				stakeNode.setHeight(ptStart.elevation + (ptEnd.elevation - ptStart.elevation) * fLength / fDistance);
				stakeNode.setName(TextUtil.format2("%.2f", ProjectManager.getInstance().getLengthUnit().fromMeters(fMileage)));
				return true;
			}

			fStartMileage += fDistance;
		}

		// Only mileages beyond the end reach this point. Mileages between segments cannot fail
		// because of the 0.001 overlap.
		if (fStartMileage < fMileage)
		{
			// 闭合线超出终点时回绕到起点
			if (isClosed())
			{
				while (fStartMileage < fRemain)
				{
					fRemain -= fStartMileage - getStartStation();
				}
				return fillStakeNode(fRemain, fOffset, stakeNode);
			}

			// An open line is extended past its end along the last segment, and the offset is
			// applied the same way as inside the line.
			Point3D			ptPrev = (Point3D)getElement(getElementCount() - 2);
			Point3D			ptLast = (Point3D)getElement(getElementCount() - 1);
			double			fDistance = ptPrev.distanceTo(ptLast);
			double			fAzimuth = ptPrev.azimuthTo(ptLast);

			stakeNode.setMileage(fMileage);
			stakeNode.setAzimuth(fAzimuth);
			stakeNode.setOffset(fOffset);

			double			fAngle = fAzimuth * Math.PI / 180.0;
			double			fExtend = fMileage - fStartMileage;
			double			fX = ptLast.easting + Math.cos(fAngle) * fExtend;
			double			fY = ptLast.northing + Math.sin(fAngle) * fExtend;

			stakeNode.setNorth(fX - Math.sin(fAngle) * fOffset);
			stakeNode.setEast(fY + fOffset * Math.cos(fAngle));
			// The last segment's slope is continued beyond the end in the same way as the start
			// extension.
			stakeNode.setHeight(ptLast.elevation + (ptLast.elevation - ptPrev.elevation) * fExtend / fDistance);
			stakeNode.setName(TextUtil.format2("%.2f", ProjectManager.getInstance().getLengthUnit().fromMeters(fMileage)));
			return true;
		}

		return false;
	}

	@Override
	public boolean hitTest(tagRect rect, double fStep, double fOffset, VectorNodeNE nodeList)
	{
		// Fills nodeList with vertex coordinates, after clearing it: the offset line's vertices
		// when fOffset is above 0.0001, otherwise this line's own vertices.
		if (elements.size() < 2)
		{
			return false;
		}

		nodeList.clear();

		// A nonzero offset uses scale, so the node list follows the mitred offset line rather than
		// shifting each vertex separately.
		if (Math.abs(fOffset) > 0.0001)
		{
			BoundedEntity			offsetLine = scale(fOffset);
			for (int i = 0; i < offsetLine.getElementCount(); i++)
			{
				Point3D				ptPoint = (Point3D)offsetLine.getElement(i);
				tagNodeNE			node = new tagNodeNE();
				node.setNorth(ptPoint.easting);
				node.setEast(ptPoint.northing);
				nodeList.add(node);
			}
		}
		else
		{
			for (int i = 0; i < getElementCount(); i++)
			{
				Point3D				ptPoint = (Point3D)getElement(i);
				tagNodeNE			node = new tagNodeNE();
				node.setNorth(ptPoint.easting);
				node.setEast(ptPoint.northing);
				nodeList.add(node);
			}
		}

		return true;
	}
	
	protected void drawPathSegments(Canvas canvas, MapTransform mapTransform, Paint paint, float[] pFloats, boolean bHightLight)
	{
		// Screen coordinates are computed here only when the caller has not already done so.
		if (pFloats == null)
		{
			double[] pDoubles = new double[getElementCount() * 2];
			for (int i = 0; i < getElementCount(); i++) {
				Point3D ptPoint = (Point3D) getElement(i);
				pDoubles[i * 2] = ptPoint.easting;
				pDoubles[i * 2 + 1] = ptPoint.northing;
			}
			pFloats = mapTransform.coordsToScreen(pDoubles);
		}

		// A highlighted path is drawn as one Path, so dash effects continue around the corners
		// instead of restarting on each segment.
		if (bHightLight)
		{
			Path linePath = new Path();

			linePath.moveTo(pFloats[0], pFloats[1]);

			for (int i = 2; i < pFloats.length; i += 2) {
				linePath.lineTo(pFloats[i], pFloats[i + 1]);
			}

			canvas.drawPath(linePath, paint);
		}
		else
		{
			if (pFloats.length == 4) {
				canvas.drawLines(pFloats, 0, 4, paint);
			} else {
				// drawLines takes separate start and end pairs, so every inner vertex is written
				// twice. Three points p0 p1 p2 (6 floats) become p0 p1 p1 p2 (8 floats). i moves
				// by two per pass, once in the body and once in the header.
				float[] pFloats2 = new float[pFloats.length * 2 - 4];

				for (int i = 0; i < 4; i++) {
					pFloats2[i] = pFloats[i];
				}

				for (int i = 2; i < pFloats.length - 3; i++) {
					pFloats2[i * 2 + 0] = pFloats[i];
					pFloats2[i * 2 + 1] = pFloats[i + 1];
					pFloats2[i * 2 + 2] = pFloats[i + 2];
					pFloats2[i * 2 + 3] = pFloats[i + 3];

					i++;
				}

				canvas.drawLines(pFloats2, paint);
			}
		}
	}

	protected void drawVertexNumbers(Canvas canvas, MapTransform mapTransform, float[] pFloats, Paint paint)
	{
		// Draws 1-based vertex numbers 3 px to the right of each vertex and restores the paint
		// style afterwards.
		Paint.Style				oldStyle = paint.getStyle();
		paint.setStyle(Paint.Style.FILL);

		int			nPointCount = getElementCount();
		if (isClosed())
		{
			// The closing duplicate of a closed line sits on the first vertex, so it is not
			// numbered a second time.
			--nPointCount;
		}
		
		for (int i = 0;i < nPointCount;i++)
		{
			String	strDisplay = (i + 1) + "";
			
			canvas.drawText(strDisplay, pFloats[2 * i] + 3.0f, pFloats[2 * i + 1], paint);
		}

		paint.setStyle(oldStyle);
	}
	
	
	@Override
	public void drawElement(Canvas canvas, MapTransform mapTransform, Paint paint, boolean bHightLight)
	{
		// Draws the line as separate segments, not as a single Path.
		drawElement(canvas, mapTransform, paint, bHightLight, false);		
	}
	
	public void drawElement(Canvas canvas, MapTransform mapTransform, Paint paint, boolean bHightLight, boolean bHightLight2)
	{
		// bHightLight keeps the line's own color from being applied, and bHightLight2 picks Path
		// drawing in drawPathSegments. Every paint change below is reverted before returning.
		if (this.elements.size() < 2)
		{
			return;
		}
		
		// The old color is only saved when it is replaced, and the same condition at the end
		// decides whether it is restored.
		int					nOldColor = Color.BLACK;
		if( color != 0 && !bHightLight)
		{
			nOldColor = paint.getColor();

			// When the stored color equals mapTransform.getPointDigits(), the line is drawn with
			// getLineDigits() instead of its own color.
			if (this.color == mapTransform.getPointDigits()) {
				paint.setColor(mapTransform.getLineDigits());
			}
			else {
				paint.setColor(this.color);
			}
		}
		
		float				fOldWidth = paint.getStrokeWidth();
		
		// The line width is converted to screen pixels and added to the current stroke, not used
		// in place of it.
		if (this.lineWidth > 1e-06)
		{
			 paint.setStrokeWidth(fOldWidth + (float)mapTransform.toScreenLengthY(this.lineWidth));
		}

		PathEffect			oldPathEffect = paint.getPathEffect();
		
		// The dash lengths grow with the added stroke width, or use scale 1 when there is no
		// width. Type 1 draws 20 on and 8 off, type 2 draws 4 on and 4 off, and type 3 draws 10,
		// 5, 40, 5 times the scale.
		switch (this.lineType)
		{
			case 1:
			{
				float				fDashScale = 1;
				
				if (this.lineWidth > 1e-06)
				{
					fDashScale = paint.getStrokeWidth() - fOldWidth;
				}

				paint.setPathEffect(new DashPathEffect(new float[] { 4 * 5 * fDashScale, 4 * 2 * fDashScale }, 0));
			}
			break;
			case 2:
			{
				float				fDashScale = 1;
				
				if (this.lineWidth > 1e-06)
				{
					fDashScale = paint.getStrokeWidth() - fOldWidth;
				}
				
				paint.setPathEffect(new DashPathEffect(new float[] { 4 * 1 * fDashScale, 4 * 1 * fDashScale }, 0));
			}
			break;
			case 3:
			{
				float				fDashScale = 1;

				if (this.lineWidth > 1e-06)
				{
					fDashScale = paint.getStrokeWidth() - fOldWidth;
				}

				paint.setPathEffect(new DashPathEffect(new float[] { 10 * fDashScale, 5 * fDashScale, 40 * fDashScale, 5 * fDashScale }, 0));
			}
			break;
			default:
				break;
		}
		
		float[] pFloats = null;
		// While the marker is being dragged the screen coordinates are computed here, because the
		// drag cross at the end needs them. Otherwise drawPathSegments computes its own.
		if (NavigationMarkerDrawer.isMoved())
		{
			double[] pDoubles = new double[getElementCount() * 2];
			for (int i = 0; i < getElementCount(); i++) {
				Point3D ptPoint = (Point3D) getElement(i);
				pDoubles[i * 2] = ptPoint.easting;
				pDoubles[i * 2 + 1] = ptPoint.northing;
			}
			pFloats = mapTransform.coordsToScreen(pDoubles);
		}
		drawPathSegments(canvas, mapTransform, paint, pFloats, bHightLight2);

		if (this.lineWidth > 1e-06)
		{
			paint.setStrokeWidth(fOldWidth);
		}

		// Only line types that set a path effect restore the previous one.
		if (this.lineType != 0)
		{
			paint.setPathEffect(oldPathEffect);
		}

		if(NavigationMarkerDrawer.showNorth)
		{
			//! 标注长度
			Paint.Style oldStyle = paint.getStyle();
			Paint.Align oldAlign = paint.getTextAlign();
            
			paint.setStyle(Paint.Style.FILL);
			paint.setTextAlign(Paint.Align.CENTER);
            
            //! 设置字体大小
            float oldSize = paint.getTextSize();
            // When a positive point text height is configured, labels use 80% of it, converted to
            // screen size.
            double textSize = SystemConfig.getInstance().getPointTextHeight();
            if(textSize > 0.0001){
                paint.setTextSize(mapTransform.toScreenLengthY(0.8f * textSize));
            }
			int nColor = paint.getColor();
			paint.setColor(Color.BLACK);
            
			UnitType					drawUnitType = ProjectManager.getInstance().getLengthUnit();

			// Segment labels are placed with fillStakeNode, which needs absolute mileages, so the
			// running total starts from the start station.
			double						fTotalDistance = getStartStation();

			tagStakeNode				stakePoint = new tagStakeNode();

			Point3D					pt1 = null;
			Point3D					pt2 = null;

			double					fDistance = 0;
			
			for (int nStartIndex = 0; nStartIndex < getElementCount() - 1; nStartIndex++)
			{
				// 计算点
				pt1 = (Point3D)getElement(nStartIndex);
				pt2 = (Point3D)getElement(nStartIndex + 1);
				
				fDistance = pt1.distanceTo(pt2);
				
				// Turns a chord and sagitta factor into arc length: sag = factor * half chord,
				// radius = (h² + sag²) / (2 sag) and length = 2 * atan2(h, R - sag) * R. Factor 1
				// on a chord of 2 gives radius 1 and length π.
				double		fSagitta = getArcFactor(nStartIndex);
				if (Math.abs(fSagitta) > 0.00000001)
				{
					double			halfChordLength = fDistance / 2;
					double			nRadius = Math.abs(fSagitta) * halfChordLength;
					
					double			Patchlen = (halfChordLength * halfChordLength + nRadius * nRadius) / (nRadius * 2.0);
					double			alpha = Math.atan2(halfChordLength, Patchlen - nRadius);

					fDistance = 2.0 * alpha * Patchlen;
				}

				// The label point is the midpoint of the segment by mileage, with no side offset.
				fillStakeNode(fTotalDistance + fDistance / 2, 0,	stakePoint);
				fTotalDistance += fDistance;

				// Segments shorter than 0.0001 are not labelled, but their length is still added
				// to the running total.
				if (fDistance < 0.0001)
				{
					continue;
				}	
				
				Point ptPoint = mapTransform.coordToScreen(stakePoint.getNorth(), stakePoint.getEast());

				String		strDisplay;
				if (SystemConfig.getInstance().isDisplayMapHeight()) {
					strDisplay = TextUtil.formatDouble(drawUnitType.fromMeters(((Point3D) getElement(nStartIndex)).distance3DTo((Point3D) getElement(nStartIndex + 1)))) + drawUnitType.getSuffix();
				}
				else {
					strDisplay = TextUtil.formatDouble(drawUnitType.fromMeters(fDistance)) + drawUnitType.getSuffix();
				}
			 
				canvas.drawText(strDisplay, ptPoint.x, ptPoint.y, paint);
			}

			// A closed line gets its total length and area at the center of its bounding box. The
			// texts are shifted 0.2 text heights up and 0.6 down so that they stack.
			if (isClosed())
			{
				Point ptPoint = mapTransform.coordToScreen((this.minX+this.maxX)/2, (this.minY+this.maxY)/2);
				
				if (SystemConfig.getInstance().isDisplayMapHeight()) {
					String strDisplay = TextUtil.formatDouble(drawUnitType.fromMeters(get3DLength())) + drawUnitType.getSuffix();
					canvas.drawText(strDisplay, ptPoint.x, ptPoint.y-paint.getTextSize()*0.2f, paint);
					strDisplay = TextUtil.formatDouble(drawUnitType.toAreaUnits(get3DArea())) + drawUnitType.getAreaSuffix();
					canvas.drawText(strDisplay, ptPoint.x, ptPoint.y+paint.getTextSize()*0.6f, paint);
				} else {
					String strDisplay = TextUtil.formatDouble(drawUnitType.fromMeters(getTotalLength())) + drawUnitType.getSuffix();
					canvas.drawText(strDisplay, ptPoint.x, ptPoint.y-paint.getTextSize()*0.2f, paint);
					strDisplay = TextUtil.formatDouble(drawUnitType.toAreaUnits(getArea())) + drawUnitType.getAreaSuffix();
					canvas.drawText(strDisplay, ptPoint.x, ptPoint.y+paint.getTextSize()*0.6f, paint);
				}
			}
			else if( getElementCount() > 2)
			{
				// An open line with more than two vertices shows its total length at its end
				// point, since fTotalDistance is now the end mileage.
				fillStakeNode(fTotalDistance, 0,	stakePoint);
				
				Point ptPoint = mapTransform.coordToScreen(stakePoint.getNorth(), stakePoint.getEast());
				
				if (SystemConfig.getInstance().isDisplayMapHeight()) {
					String strDisplay = TextUtil.formatDouble(drawUnitType.fromMeters(get3DLength())) + drawUnitType.getSuffix();
					canvas.drawText(strDisplay, ptPoint.x, ptPoint.y, paint);
				} else {
					String strDisplay = TextUtil.formatDouble(drawUnitType.fromMeters(getTotalLength())) + drawUnitType.getSuffix();
					canvas.drawText(strDisplay, ptPoint.x, ptPoint.y, paint);
				}
			}
            
			paint.setColor(nColor);
			paint.setStyle(oldStyle);
			paint.setTextAlign(oldAlign);
            paint.setTextSize(oldSize);
		}
		//绘制拖拽点
		if (NavigationMarkerDrawer.isMoved())
		{
			// Only the first vertex within 6 dp of the pointer gets a red cross. Setting
			// showCompass means later draws skip this search.
			if( !NavigationMarkerDrawer.showCompass && pFloats != null)
			{
				float fDragSize = AppHelper.dpToPx(6);
				PointF		ptDragPoint = NavigationMarkerDrawer.getPointerPosition();
				for(int i = 0; i < pFloats.length; i += 2)
				{
					if( ptDragPoint.x - fDragSize < pFloats[i] && pFloats[i] < ptDragPoint.x + fDragSize
					& ptDragPoint.y - fDragSize < pFloats[i + 1] && pFloats[i + 1] < ptDragPoint.y + fDragSize
					   ){
						NavigationMarkerDrawer.showCompass = true;
						// draw cross
						int nDragColor = paint.getColor();
						paint.setColor(Color.RED);
						canvas.drawLine(pFloats[i]-fDragSize, pFloats[i+1]-fDragSize, pFloats[i]+fDragSize, pFloats[i+1]+fDragSize, paint);
						canvas.drawLine(pFloats[i]-fDragSize, pFloats[i+1]+fDragSize, pFloats[i]+fDragSize, pFloats[i+1]-fDragSize, paint);
						paint.setColor(nDragColor);
						break;
					}
				}				
			}
		}
		
		if (this.color != 0 && !bHightLight )
		{
			paint.setColor(nOldColor);
		}
	}

	@Override
	public void drawPoints(Canvas canvas, MapTransform mapTransform, Paint paint, Point3D ptCurrent)
	{
		// Draws the line without its own color, then a dashed rubber-band line from the last
		// vertex to the current position, labelled with its length. The base class draws the
		// vertices last.
		drawElement(canvas, mapTransform, paint, true);

		if (this.elements.size() > 0 && ptCurrent != null)
		{
			// 末点到当前点的虚线及其长度
			paint.setPathEffect(new DashPathEffect(new float[] { 8.0f, 8.0f }, 0));

			// The rubber-band line is converted to screen space on its own, from the last vertex
			// to ptCurrent.
			double[]		pDoubles = new double[4];
			Point3D			ptLast = (Point3D)this.elements.get(this.elements.size() - 1);
			pDoubles[0] = ptLast.easting;
			pDoubles[1] = ptLast.northing;
			pDoubles[2] = ptCurrent.easting;
			pDoubles[3] = ptCurrent.northing;
			float[]			pFloats = mapTransform.coordsToScreen(pDoubles);

			// Lines whose screen span is 100000 px or more are not drawn, but their length label
			// is still drawn.
			if (Math.abs(pFloats[2] - pFloats[0]) + Math.abs(pFloats[3] - pFloats[1]) < 100000.0)
			{
				canvas.drawLine(pFloats[0], pFloats[1], pFloats[2], pFloats[3], paint);
			}

			// The path effect is cleared, not restored, so later drawing with this paint is solid.
			paint.setPathEffect(null);

			Paint.Style		oldStyle = paint.getStyle();
			Paint.Align		oldAlign = paint.getTextAlign();
			int				nOldColor = paint.getColor();

			paint.setStyle(Paint.Style.FILL);
			paint.setTextAlign(Paint.Align.CENTER);
			paint.setColor(mapTransform.getLineDigits());

			UnitType		drawUnitType = ProjectManager.getInstance().getLengthUnit();
			canvas.drawText(TextUtil.formatDoubleAuto(drawUnitType.fromMeters(ptLast.distanceTo(ptCurrent)), true) + drawUnitType.getSuffix(),
					(pFloats[0] + pFloats[2]) / 2.0f, (pFloats[1] + pFloats[3]) / 2.0f, paint);

			paint.setStyle(oldStyle);
			paint.setTextAlign(oldAlign);
			paint.setColor(nOldColor);
		}

		super.drawPoints(canvas, mapTransform, paint, null);
	}
	
	@Override
	public void handleTap(Point ptPoint, Point3D ptReal, double[] nMovePointsFactor, Canvas canvas,
			MapTransform mapTransform, Paint paint)
	{
		// Draws the line's outline around the tapped screen point: each vertex is placed by its
		// offset from ptReal, divided by the map scale. No screen transform of absolute
		// coordinates is used.
		if (this.elements.size() < 2)
		{
			return;
		}
		
		int					nOldColor = Color.BLACK;
		if( color != 0)
		{
			nOldColor = paint.getColor();

			if (this.color == mapTransform.getPointDigits()) {
				paint.setColor(mapTransform.getLineDigits());
			}
			else {
				paint.setColor(this.color);
			}
		}
		
		float[] pFloats = new float[getElementCount() * 2];
		for (int i = 0; i < getElementCount(); i++) {
			Point3D ptElement = (Point3D) getElement(i);

			pFloats[i * 2] = ptPoint.x;
			pFloats[i * 2 + 1] = ptPoint.y;
			if(nMovePointsFactor != null){
				// The northing difference becomes screen x and the negated easting difference
				// becomes screen y. nMovePointsFactor, when given, scales each axis separately.
				pFloats[i * 2] += (float)((ptElement.northing - ptReal.northing)/mapTransform.getScaleY()*nMovePointsFactor[0]);
				pFloats[i * 2 + 1] += (float)(-(ptElement.easting - ptReal.easting)/mapTransform.getScaleY()*nMovePointsFactor[1]);
			} else {
				pFloats[i * 2] += (float)((ptElement.northing - ptReal.northing)/mapTransform.getScaleY());
				pFloats[i * 2 + 1] += (float)(-(ptElement.easting - ptReal.easting)/mapTransform.getScaleY());
			}
		}
		
		// Uses the same pair expansion as drawPathSegments, so each inner vertex is repeated.
		if (pFloats.length == 4) {
			canvas.drawLines(pFloats, 0, 4, paint);
		} else {
			float[] pFloats2 = new float[pFloats.length * 2 - 4];

			for (int i = 0; i < 4; i++) {
				pFloats2[i] = pFloats[i];
			}

			for (int i = 2; i < pFloats.length - 3; i++) {
				pFloats2[i * 2 + 0] = pFloats[i];
				pFloats2[i * 2 + 1] = pFloats[i + 1];
				pFloats2[i * 2 + 2] = pFloats[i + 2];
				pFloats2[i * 2 + 3] = pFloats[i + 3];

				i++;
			}

			canvas.drawLines(pFloats2, paint);
		}

		if(NavigationMarkerDrawer.isMoved()){
			if( NavigationMarkerDrawer.showCompass){
			}
		}
		
		if (this.color != 0)
		{
			paint.setColor(nOldColor);
		}
	}
	
	@Override
	public void drawHighlight(Canvas canvas, MapTransform mapTransform, Paint paint)
	{
		// Draws enlarged vertex dots, then the line with its width and dash style, then the vertex
		// numbers.
		if (this.elements.size() < 2)
			return;

		{
			double[]	pDoubles = new double[getElementCount()*2];
			for (int i = 0; i < getElementCount(); i++ ) {
				Point3D	ptPoint = (Point3D)getElement(i);
				pDoubles[i*2] = ptPoint.easting;
				pDoubles[i*2 + 1] = ptPoint.northing;
			}
			float[] pFloats = mapTransform.coordsToScreen(pDoubles);
			
			// Vertex dots are drawn at double stroke width, and the width is halved again right
			// after.
			paint.setStrokeWidth(paint.getStrokeWidth() * 2.0f);
			canvas.drawPoints(pFloats, paint);
			paint.setStrokeWidth(paint.getStrokeWidth() / 2.0f);
			
			float			fOldWidth	= paint.getStrokeWidth();
			if (lineWidth > 1e-06) {
				paint.setStrokeWidth(fOldWidth + (float) mapTransform.toScreenLengthY(lineWidth));
			}

			PathEffect oldPathEffect = paint.getPathEffect();

			switch (this.lineType) {
			case 1: {
				int	nDashPixcels = 2;
				// The dash scale here is the widened stroke minus 2 dp plus 1 pixel, a different
				// rule from drawElement's.
				float fDashScale = paint.getStrokeWidth() - AppHelper.dpToPx(nDashPixcels) + 1.0f;

				paint.setPathEffect(new DashPathEffect(new float[] { 4 * 5 * fDashScale, 4 * 2 * fDashScale }, 0));
			}
				break;
			case 2: {
				int	nDashPixcels = 2;
				float fDashScale = paint.getStrokeWidth() - AppHelper.dpToPx(nDashPixcels) + 1.0f;

				paint.setPathEffect(new DashPathEffect(new float[] { 4 * 1 * fDashScale, 4 * 1 * fDashScale }, 0));
			}
				break;
			case 3: {
				int	nDashPixcels = 2;
				float fDashScale = paint.getStrokeWidth() - AppHelper.dpToPx(nDashPixcels) + 1.0f;

				paint.setPathEffect(new DashPathEffect(new float[] { 10 * fDashScale, 5 * fDashScale, 40 * fDashScale, 5 * fDashScale }, 0));
			}
				break;
			default:
				break;
			}

			drawPathSegments(canvas, mapTransform, paint, pFloats, false);

			if (this.lineWidth > 1e-06) {
				paint.setStrokeWidth(fOldWidth);
			}

			if (this.lineType != 0) {
				paint.setPathEffect(oldPathEffect);
			}			
			
			//! 绘制点号
			{
				drawVertexNumbers(canvas, mapTransform, pFloats, paint);
			}
		}		
	}
	
	@Override
	public long drawEntity(boolean b3DPolyline, int nLabelStyle)
	{
		// Writes the line into the CAD database as a polyline or 3D polyline and returns the new
		// entity id, or 0 when there is no segment. nLabelStyle bit 2 adds segment length labels
		// and bit 4 adds total length and area labels.
		if(getElementCount() < 2)
		{
			return 0;
		}
		
		// A color of 0 keeps the current draw color. The entity's color index is then set to 256
		// after drawing.
		if(color != 0)
		{
			MxLibDraw.setDrawColor(splitColor(this.color));
		}
		
		// Line type codes 1 to 3 map back to the names read by the constructors; the name is reset
		// to an empty string after drawing.
		switch(this.lineType)
		{
		case 1:
			{
				MxLibDraw.setLineType("DASHED");
			}
			break;
		case 2:
			{
				MxLibDraw.setLineType("DOT");
			}
			break;
		case 3:
			{
				MxLibDraw.setLineType("CENTER");
			}
			break;
		default:
			break;
		}

		long						nId = 0;
		// For closed lines the stored closing vertex is left out and the CAD entity is marked
		// closed instead, so the start is not written twice.
		int							nClose = isClosed() ? 1 : 0;
		
		// A 2D polyline is used whenever the line has a width, or whenever 2D output is requested.
		// A 3D polyline is used only for 3D output without width.
		if (Math.abs(this.lineWidth) > 0.0001 || !b3DPolyline)
		{
			MxLibDraw.setLineWidth((float)this.lineWidth);
			
			Point3D			ptPoint = (Point3D)getElement(0);

			// Coordinates go out as x = northing and y = easting, the reverse of the import
			// mapping.
			MxLibDraw.pathMoveTo(roundDistance(ptPoint.northing), roundDistance(ptPoint.easting));

			for (int i = 1; i < getElementCount() - nClose; i++)
			{
				ptPoint = (Point3D)getElement(i);
				MxLibDraw.pathLineTo(roundDistance(ptPoint.northing), roundDistance(ptPoint.easting));
			}

			nId = MxLibDraw.drawPathToPolyline();
			McDbPolyline				pDbPolyline = new McDbPolyline(nId);
			
			pDbPolyline.setConstantWidth(this.lineWidth);

			// For 3D output through a polyline, each vertex's z is set afterwards from the
			// matching stored elevation.
			if (b3DPolyline)
			{
				for (int i = 0; i < pDbPolyline.numVerts(); i++)
				{
					ptPoint = (Point3D)getElement(i);
					McGePoint3d					vertexPoint = pDbPolyline.getPointAt(i);
					vertexPoint.z = roundDistance(ptPoint.elevation);
					
					pDbPolyline.setPointAt(i, vertexPoint);
				}
			}
			
			pDbPolyline.setClosed(nClose!=0);
			
			MxLibDraw.setLineWidth(0.0f);
			
			if(color == 0)
			{
				pDbPolyline.setColorIndex(256);
			}
		}
		else
		{
			Point3D						ptPoint = (Point3D)getElement(0);

			MxLibDraw.pathMoveTo3D(roundDistance(ptPoint.northing), roundDistance(ptPoint.easting), roundDistance(ptPoint.elevation));

			for (int i = 1; i < getElementCount() - nClose; i++)
			{
				ptPoint = (Point3D)getElement(i);
				MxLibDraw.pathLineTo3D(roundDistance(ptPoint.northing), roundDistance(ptPoint.easting), roundDistance(ptPoint.elevation));
			}

			// Writes a true 3D polyline with elevations, then copies the width and the closed or
			// open state onto it.
			nId = MxLibDraw.drawPathTo3DPolyline();
			McDb3DPolyline				p3DDbPolyline = new McDb3DPolyline(nId);
			p3DDbPolyline.setFixdLineWidth(this.lineWidth);
			
			if(nClose != 0)
			{
				p3DDbPolyline.makeClosed();
			}
			else
			{
				p3DDbPolyline.makeOpen();
			}
			
			if(color == 0)
			{
				p3DDbPolyline.setColorIndex(256);
			}
		}

		if(this.lineType != 0)
		{
			MxLibDraw.setLineType("");
		}
		
		// Segment labels sit at segment midpoints found through fillStakeNode. Their text height
		// is 5% of the segment length and they are written in the project length unit.
		if ((nLabelStyle & 2) > 0)
		{
			MxLibDraw.setDrawColor(splitColor(-0x01000000));
			
			Point3D							ptPoint1 = null;
			Point3D							ptPoint2 = null;

			UnitType					drawUnitType = ProjectManager.getInstance().getLengthUnit();

			double						fTotalDistance = getStartStation();

			tagStakeNode				stakePoint = new tagStakeNode();
			
			String						strTemp = "";
			double						fDistance = 0;
			// 标注点
			for (int i = 0; i < getElementCount() - 1; i++)
			{
				ptPoint1 = (Point3D)getElement(i);
				ptPoint2 = (Point3D)getElement(i + 1);
				
				fDistance = ptPoint1.distanceTo(ptPoint2);

				double		fSagitta = getArcFactor(i);
				if (Math.abs(fSagitta) > 0.00000001)
				{
					double			halfChordLength = fDistance / 2;
					double			nRadius = Math.abs(fSagitta) * halfChordLength;
					
					double			Patchlen = (halfChordLength * halfChordLength + nRadius * nRadius) / (nRadius * 2.0);
					double			alpha = Math.atan2(halfChordLength, Patchlen - nRadius);

					fDistance = 2.0 * alpha * Patchlen;
				}

				fillStakeNode(fTotalDistance + fDistance / 2, 0.0,	stakePoint);
				fTotalDistance += fDistance;

				if (!(fDistance < 0.0001))
				{
					if (b3DPolyline)
					{
						strTemp = TextUtil.formatDouble(drawUnitType.fromMeters(ptPoint1.distance3DTo(ptPoint2))) + drawUnitType.getSuffix();
					}
					else
					{
						strTemp = TextUtil.formatDouble(drawUnitType.fromMeters(fDistance)) + drawUnitType.getSuffix();
					}

					// The label position goes out with east as x and north as y, matching the
					// swapped vertex axes.
					long						nTextId = MxLibDraw.drawText(roundDistance(stakePoint.getEast()), roundDistance(stakePoint.getNorth()), roundDistance(fDistance * 0.05), strTemp);

					McDbText				pDbText = new McDbText(nTextId);

					McGePoint3d				centerPoint = pDbText.position();

					if (b3DPolyline)
					{
						centerPoint.z = roundDistance((ptPoint1.elevation + ptPoint2.elevation) / 2.0);
					}

					pDbText.setPosition(centerPoint);
					pDbText.setHeight(fDistance * 0.05);
					pDbText.setWidthFactor(1.0);
					pDbText.setRotation(0.0);
					pDbText.setHorizontalMode(1);
					pDbText.setVerticalMode(2);
				}
			}
		}
		
		if ((nLabelStyle & 4) > 0)
		{
			// Total labels use 5% of the larger bounding box side as text height.
			double						fTextHeight = Math.max((maxX - minX), (maxY - minY)) * 0.05;
			
			MxLibDraw.setDrawColor(splitColor(-0x01000000));
			
			UnitType					drawUnitType = ProjectManager.getInstance().getLengthUnit();

			// "标注长度"
			String						strTemp;
			if (b3DPolyline)
			{
				strTemp = TextUtil.formatDouble(drawUnitType.fromMeters(get3DLength())) + drawUnitType.getSuffix();
			}
			else
			{
				strTemp = TextUtil.formatDouble(drawUnitType.fromMeters(getTotalLength())) + drawUnitType.getSuffix();
			}

			// A closed line writes its total length and area as two texts at the bounding box
			// center. In 3D output their z is the middle of the elevation range.
			if (isClosed())
			{
				long						nTextId = MxLibDraw.drawText(roundDistance((maxY + minY) / 2.0), roundDistance((maxX + minX) / 2.0), roundDistance(fTextHeight), strTemp);

				McDbText				pDbText = new McDbText(nTextId);

				McGePoint3d			centerPoint = pDbText.position();
				if (b3DPolyline)
				{
					centerPoint.z = roundDistance((minZ + maxZ) / 2);
				}

				pDbText.setPosition(centerPoint);
				pDbText.setHeight(fTextHeight);
				pDbText.setWidthFactor(1.0);
				pDbText.setRotation(0.0);
				pDbText.setHorizontalMode(1);
				pDbText.setVerticalMode(1);

				if (b3DPolyline)
				{
					strTemp = TextUtil.formatDouble(drawUnitType.toAreaUnits(get3DArea())) + drawUnitType.getAreaSuffix();
				}
				else
				{
					strTemp = TextUtil.formatDouble(drawUnitType.toAreaUnits(getArea())) + drawUnitType.getAreaSuffix();
				}

				nTextId = MxLibDraw.drawText(roundDistance((maxY + minY) / 2.0), roundDistance((maxX + minX) / 2.0), roundDistance(fTextHeight), strTemp);

				pDbText = new McDbText(nTextId);

				centerPoint = pDbText.position();

				if (b3DPolyline)
				{
					centerPoint.z = roundDistance((minZ + maxZ) / 2);
				}

				pDbText.setPosition(centerPoint);
				pDbText.setHeight(fTextHeight);
				pDbText.setWidthFactor(1.0);
				pDbText.setRotation(0.0);
				pDbText.setHorizontalMode(1);
				pDbText.setVerticalMode(3);
			}
			else
			{
				// An open line with more than two vertices writes its total length at its last
				// vertex; two-vertex lines get no total label.
				if( getElementCount() > 2)
				{
					Point3D					pt2	= (Point3D)getElement( getElementCount() - 1);

					long nTextId = MxLibDraw.drawText(roundDistance(pt2.northing), roundDistance(pt2.easting), roundDistance(fTextHeight), strTemp);

					McDbText pDbText = new McDbText(nTextId);

					McGePoint3d centerPoint = pDbText.position();

					if (b3DPolyline)
					{
						centerPoint.z = roundDistance(pt2.elevation);
					}

					pDbText.setPosition(centerPoint);
					pDbText.setHeight(fTextHeight);
					pDbText.setWidthFactor(1.0);
					pDbText.setRotation(0.0);
					pDbText.setHorizontalMode(1);
					pDbText.setVerticalMode(2);
				}
			}
		}
		
		return nId;
	}

	@Override
	public BoundedEntity buffer(double fBufferSize)
	{
		// Inserts extra vertices every fBufferSize metres along the line while keeping every
		// original vertex, and changes this line in place. A line without a segment or that is not
		// calculated is returned unchanged.
		if (this.elements.size() < 2)
		{
			return this;
		}

		if (!isValid2())
		{
			return this;
		}
		
		ArrayList<Point3D>	arayNodes = new ArrayList<Point3D>();
		Point3D				ptStart;
		Point3D				ptEnd;
		
		double				fAllDistance = 0;
		// The next insertion distance is measured from the start of the line, while fillStakeNode
		// needs absolute mileage, so the start station is added when calling it.
		double				fNextBufferDisatcne = fBufferSize;
		
		ptStart = (Point3D)elements.get(0);
		arayNodes.add(ptStart);
		for (int i = 1; i < elements.size(); i++) {
			ptStart = (Point3D)elements.get(i - 1);
			ptEnd = (Point3D)elements.get(i);

			fAllDistance += ptStart.distanceTo(ptEnd);
			
			// Inserts every pending distance that falls inside the current segment. Two 15 m
			// segments with spacing 10 give 0, 10, 15, 20, 30.
			while (fNextBufferDisatcne < fAllDistance -0.0001) {
				tagStakeNode	stakeNode = new tagStakeNode();
				if (fillStakeNode(getStartStation() + fNextBufferDisatcne, 0, stakeNode)) {
					ptStart = new Point3D();
					ptStart.easting = stakeNode.getNorth();
					ptStart.northing = stakeNode.getEast();
					ptStart.elevation = stakeNode.getHeight();
					arayNodes.add(ptStart);
					fNextBufferDisatcne += fBufferSize;
				} else {
					break;
				}
			}

			// When the next insertion distance falls on a vertex, within 0.0001, it is skipped so
			// that the vertex is not added twice.
			if (Math.abs(fNextBufferDisatcne - fAllDistance) < 0.0001) {
				fNextBufferDisatcne += fBufferSize;
			}
			
			arayNodes.add(ptEnd);
		}
		
		// The list is rebuilt from the new points. Closing vertices are added as stored, so a
		// closed line stays closed.
		elements.clear();
		for (int i = 0; i < arayNodes.size(); i++) {
			elements.add(arayNodes.get(i));
		}
		
		modified = true;
		
		return this;

	}

	@Override
	public boolean applyTransform(double fDistance, boolean bStart)
	{
		// Lengthens, or with a negative distance shortens, the first or last segment by moving its
		// outer vertex along the segment direction. Closed lines and zero-length end segments are
		// refused.
		if(elements.size() < 2)
		{
			return false;
		}
		
		if (isClosed()) {
			return false;
		}

		Point3D				ptSegStart;
		Point3D				ptSegEnd;

		// bStart moves vertex 0 away from vertex 1; otherwise the last vertex moves away from the
		// one before it.
		if (bStart) {
			ptSegStart = (Point3D) elements.get(1);
			ptSegEnd = (Point3D) elements.get(0);
		} else {
			ptSegStart = (Point3D) elements.get(elements.size() - 2);
			ptSegEnd = (Point3D) elements.get(elements.size() - 1);
		}

		double			fDeltaX = ptSegEnd.easting - ptSegStart.easting;
		double			fDeltaY = ptSegEnd.northing - ptSegStart.northing;
		double			fDeltaZ = ptSegEnd.elevation - ptSegStart.elevation;

		double			Nr = ptSegStart.distanceTo(ptSegEnd);

		if (Math.abs(Nr) < 0.0001) {
			return false;
		}

		// The end vertex is rescaled along the full 3D direction, so its height follows the same
		// slope. A 10 m segment extended by 2 m scales its deltas by 12/10.
		double			fNewLength = Nr + fDistance;

		ptSegEnd.easting = ptSegStart.easting + fDeltaX * fNewLength / Nr;
		ptSegEnd.northing = ptSegStart.northing + fDeltaY * fNewLength / Nr;
		ptSegEnd.elevation = ptSegStart.elevation + fDeltaZ * fNewLength / Nr;
		cachedGeometry = null;
		
		// When the line came from a CAD entity, the moved vertex is also written back to that
		// entity, chosen by its native type name.
		if (nativeObject >0) {
			final String strNativeName = MxFunction.getTypeName(nativeObject);
			// A line entity is updated from vertex 0 or vertex 1, so this path expects the two
			// vertices of a line.
			if ( strNativeName.equals("McDbLine")) {
				McDbLine		pDbLine = new McDbLine(nativeObject);

				Point3D			ptData;				
				if (bStart) {
					ptData = (Point3D) elements.get(0);
					
					McGePoint3d		point3d = pDbLine.getStartPoint();
					point3d.y = ptData.easting;
					point3d.x = ptData.northing;
					// Coordinates are swapped back to x = northing and y = easting and, with UCS
					// enabled, converted from user to world coordinates before writing.
					if (CadSettings.ucsEnabled) {
						double[] wcsPoint = MxFunction.ucsToWcs(point3d.x, point3d.y, 0);
						point3d.x = wcsPoint[0];
						point3d.y = wcsPoint[1];
					}
					point3d.z = ptData.elevation;
					
					pDbLine.setStartPoint(point3d);
				} else {
					ptData = (Point3D) elements.get(1);
					
					McGePoint3d		point3d = pDbLine.getEndPoint();
					point3d.y = ptData.easting;
					point3d.x = ptData.northing;
					if (CadSettings.ucsEnabled) {
						double[] wcsPoint = MxFunction.ucsToWcs(point3d.x, point3d.y, 0);
						point3d.x = wcsPoint[0];
						point3d.y = wcsPoint[1];
					}
					point3d.z = ptData.elevation;
					
					pDbLine.setEndPoint(point3d);
				}
			} else if (strNativeName.equals("McDbPolyline")) {
				McDbPolyline		pDbPolyline = new McDbPolyline(nativeObject);
				
				Point3D			ptData;				
				if (bStart) {
					ptData = (Point3D) elements.get(0);

					McGePoint3d		point3d = pDbPolyline.getPointAt(0);
					point3d.y = ptData.easting;
					point3d.x = ptData.northing;
					if (CadSettings.ucsEnabled) {
						double[] wcsPoint = MxFunction.ucsToWcs(point3d.x, point3d.y, 0);
						point3d.x = wcsPoint[0];
						point3d.y = wcsPoint[1];
					}					
					point3d.z = ptData.elevation;
					
					pDbPolyline.setPointAt(0, point3d);
				} else {
					ptData = (Point3D) elements.get(elements.size()-1);
					
					// The native vertex index equals the last stored index, since closed lines
					// never reach this point.
					McGePoint3d		point3d = pDbPolyline.getPointAt(elements.size() - 1);
					point3d.y = ptData.easting;
					point3d.x = ptData.northing;
					if (CadSettings.ucsEnabled) {
						double[] wcsPoint = MxFunction.ucsToWcs(point3d.x, point3d.y, 0);
						point3d.x = wcsPoint[0];
						point3d.y = wcsPoint[1];
					}										
					point3d.z = ptData.elevation;
					
					pDbPolyline.setPointAt(elements.size()-1, point3d);
				}
			} else if (strNativeName.equals("McDb3dPolyline")) {
				McDb3DPolyline		pDb3DPolyline = new McDb3DPolyline(nativeObject);
				
				Point3D			ptData;				
				if (bStart) {
					ptData = (Point3D) elements.get(0);

					McGePoint3d		point3d = pDb3DPolyline.getVertexAt(0);
					point3d.y = ptData.easting;
					point3d.x = ptData.northing;
					if (CadSettings.ucsEnabled) {
						double[] wcsPoint = MxFunction.ucsToWcs(point3d.x, point3d.y, 0);
						point3d.x = wcsPoint[0];
						point3d.y = wcsPoint[1];
					}										
					point3d.z = ptData.elevation;
					
					pDb3DPolyline.setVertexAt(0, point3d);
				} else {
					ptData = (Point3D) elements.get(elements.size()-1);
					
					McGePoint3d		point3d = pDb3DPolyline.getVertexAt(elements.size() - 1);
					point3d.y = ptData.easting;
					point3d.x = ptData.northing;
					if (CadSettings.ucsEnabled) {
						double[] wcsPoint = MxFunction.ucsToWcs(point3d.x, point3d.y, 0);
						point3d.x = wcsPoint[0];
						point3d.y = wcsPoint[1];
					}										
					point3d.z = ptData.elevation;
					
					pDb3DPolyline.setVertexAt(elements.size()-1, point3d);
				}
				
			}
		}

		recalculateBounds();
		
		modified = true;

		return true;
	}
	
	@Override
	public void invalidate()
	{
		// Reverses the direction of the line in place and mirrors the reversal on the native CAD
		// entity when there is one.
		if (elements.size() < 2)
		{
			return;
		}

		BaseElement				grfPoint;
		final int						nElementsCount = elements.size();
		// Swaps vertices from both ends toward the middle. With an odd count the middle vertex
		// stays where it is.
		for (int i = 0; i < nElementsCount / 2; i++) {
			grfPoint = elements.get(i);
			elements.set(i, elements.get(nElementsCount - 1 - i));
			elements.set(nElementsCount - 1 -i, grfPoint);
		}

		if (nativeObject >0) 
		{
			final String strNativeName = MxFunction.getTypeName(nativeObject);
			// A line entity only needs its start and end swapped.
			if ( strNativeName.equals("McDbLine")) {
				McDbLine		pDbLine = new McDbLine(nativeObject);

				McGePoint3d		pStartMcGePoint3d = pDbLine.getStartPoint();

				pDbLine.setStartPoint(pDbLine.getEndPoint());

				pDbLine.setEndPoint(pStartMcGePoint3d);
			} else if (strNativeName.equals("McDbPolyline")) {
				McDbPolyline	pDbPolyline = new McDbPolyline(nativeObject);

				McGePoint3d		pPoint3D;
				// The polyline's vertices are reversed first, then its per-segment bulges.
				for (int i = 0; i < pDbPolyline.numVerts() / 2; i++ ) {
					pPoint3D = pDbPolyline.getPointAt(i);

					pDbPolyline.setPointAt(i, pDbPolyline.getPointAt(pDbPolyline.numVerts() - 1 - i));
					pDbPolyline.setPointAt(pDbPolyline.numVerts() - 1 - i, pPoint3D);
				}

				double			fBulge;
				// The bulge of segment i belongs to the segment from vertex i to i+1, so after
				// reversing the vertices it moves to segment n-2-i.
				for (int i = 0; i < ((pDbPolyline.numVerts() - 1)) / 2; i++ ) {
					fBulge = pDbPolyline.getBulgeAt(i);

					pDbPolyline.setBulgeAt(i, pDbPolyline.getBulgeAt(pDbPolyline.numVerts() - 2 - i));
					pDbPolyline.setBulgeAt(pDbPolyline.numVerts() - 2 - i, fBulge);
				}

				// Every bulge is then negated, because travelling the other way round an arc flips
				// the sign of its bulge.
				for (int i = 0; i < pDbPolyline.numVerts(); i++) {
					pDbPolyline.setBulgeAt(i, -pDbPolyline.getBulgeAt(i));
				}
			} else if (strNativeName.equals("McDb3dPolyline")) {
				McDb3DPolyline	pDb3DPolyline = new McDb3DPolyline(nativeObject);

				McGePoint3d		pPoint3D;
				for (int i = 0; i < pDb3DPolyline.numVerts() / 2; i++ ) {
					pPoint3D = pDb3DPolyline.getVertexAt(i);

					pDb3DPolyline.setVertexAt(i, pDb3DPolyline.getVertexAt(pDb3DPolyline.numVerts() - 1 - i));
					pDb3DPolyline.setVertexAt(pDb3DPolyline.numVerts() - 1 - i, pPoint3D);
				}
			}
		}

		modified = true;
	}

	@Override
	public byte[]					toBytes()
	{
		// Binary layout: start mileage as 8 bytes at 0, vertex count as 4 bytes at 8, then 24
		// bytes per vertex from 12 (easting, northing, elevation), then width (8 bytes) and line
		// type (4 bytes).
		int								nPointCount = elements.size();
		// Three vertices give 3 * 24 + 24 = 96 bytes: vertices at 12, 36 and 60, width at 84 and
		// line type at 92.
		byte[]							byarrayData = new byte[nPointCount * 24 + 24];

		// 起始里程
		writeDouble(startMileage, byarrayData, 0);
		
		// 点个数
		writeInt(nPointCount, byarrayData, 8);
		
		for (int i = 0; i < nPointCount; i++ ) {
			int 						nOffset = i * 24 + 12;
			Point3D						ptPoint = (Point3D)elements.get(i);
			writeDouble(ptPoint.easting, byarrayData, nOffset + 0);
			writeDouble(ptPoint.northing,byarrayData, nOffset + 8);
			writeDouble(ptPoint.elevation,byarrayData, nOffset + 16);
		}
		
		// 线宽
		writeDouble(lineWidth, byarrayData, nPointCount * 24 + 12);
		
		// 线型
		writeInt(lineType, byarrayData, nPointCount * 24 + 20);

		return byarrayData;
	}
	
	@Override
	public boolean loadFromBytes(byte[] pByteArray)
	{
		// Anything of 12 bytes or less cannot hold the header plus data and is refused.
		if (pByteArray == null || pByteArray.length <= 12)
		{
			return false;
		}

		// 起始里程
		startMileage						= readDouble(pByteArray, 0);
		
		// 点个数
		int									nPointCount		= readInt(pByteArray, 8);
		
		// The vertex data must fit, but width and line type are optional, so a buffer of exactly
		// 24n + 12 bytes still loads.
		if(pByteArray.length < nPointCount * 24 + 12)
		{
			return false;
		}
		
		for (int i = 0; i < nPointCount; i++) {
			int 							nOffset = i * 24 + 12;
			Point3D							ptPoint = new Point3D();
			ptPoint.easting						= readDouble(pByteArray, nOffset + 0);
			ptPoint.northing						= readDouble(pByteArray, nOffset + 8);
			ptPoint.elevation						= readDouble(pByteArray, nOffset + 16);

			if(Double.isNaN(ptPoint.elevation)){
				ptPoint.elevation					= 0.0;
			}
			// Vertices are appended through addElement, so any already held stay in front of them
			// and the cached geometry is cleared.
			addElement(ptPoint);
		}

		// 线宽
		if (pByteArray.length > nPointCount * 24 + 12) {
			// Width is read only when bytes follow the vertices; otherwise it is reset to 0. Two
			// vertices in 72 bytes give a width read from byte 60.
			lineWidth						= readDouble(pByteArray, nPointCount * 24 + 12);
		} else {
			lineWidth						= 0;
		}
		
		// 线型
		if(pByteArray.length > nPointCount * 24 + 20)
		{
			// The line type needs bytes beyond offset 24n + 20, so 72 bytes with two vertices read
			// it from byte 68.
			lineType						= readInt(pByteArray, nPointCount * 24 + 20);
		} else {
			lineType						= 0;
		}

		onElementsChanged();

		// Loading is not an edit, so modified is cleared after onElementsChanged even though the
		// vertices were added one by one.
		modified = false;

		return true;
	}
	
	/**
	 * Line width added to the paint stroke on screen, after conversion through toScreenLengthY,
	 * and written to CAD entities as their width. It also scales the dash patterns.
	 */
	protected double								lineWidth;

	/**
	 * Line type code: 1 DASHED, 2 DOT, 3 CENTER, anything else drawn solid and written without a
	 * line type name.
	 */
	protected int										lineType;

	/**
	 * JTS geometry built by buildGeometry and reused until a vertex is added, removed or moved
	 * through applyTransform.
	 */
	protected Geometry									cachedGeometry;
	
	/**
	 * Station of the first vertex. locateStake, fillStakeNode, getStakeNodes and the length labels
	 * all count mileages from it.
	 */
	protected double									startMileage;	//!< 起始里程
	
	/**
	 * Set by onElementsChanged once there are at least two vertices and cleared by resetData.
	 * isValid2 returns it, and it gates getLinkedItems and buffer.
	 */
	protected boolean									calculated;
	
	/**
	 * Segment index found by the last rectangle or geometry hit test, or -1. getSelectedIndex
	 * filters it before exposing it.
	 */
	protected int										selectedIndex = -1;
}
