/*
 * Models an ellipse entered as three points plus optional start and end angles in degrees. The
 * three points are the center, the major-axis end, and a point whose perpendicular distance from
 * the major axis sets the minor radius. getEntity turns these elements into a CadEllipse: the
 * center, the major axis as a vector from the center, the minor/major ratio, and the angles in
 * radians. Drawing, projection, scaling, distance and tap handling delegate to that object.
 * onElementsChanged marks the entity computed, and recalculateBounds then caches the CadEllipse in
 * curve, which staking, hit-testing and the setters reuse; resetData drops that cache.
 * loadFromBytes and toBytes share the binary layout described above the class.
 */
package app.cad.entity;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Point;

import com.alpha.surpro.R;
import com.vividsolutions.jts.geom.Geometry;
import com.melvilor.lineroadlib.VectorNodeNE;
import com.melvilor.lineroadlib.tagRect;
import com.melvilor.lineroadlib.tagStakeNode;
import com.melvilor.lineroadlib.tagStakeResult;
import com.melvilor.project.NamePair;

import app.map.MapTransform;

import java.util.ArrayList;

// 椭圆
// 椭圆可以看做是由3点或5个点组成
// 第1个点为圆心, 第2个点为长轴端点, 第3个点决定短半轴长度
// 椭圆的范围由start angle 和end angle决定

/* 椭圆的存储数据格式:
 * Offset		数据类型		描述
 * 0			double			起始里程
 * 8			int				点集合个数
 * 12			byte[24]*3		point
 * 84			double*2		起始角度, 结束角度 (5个元素时)
 * ...			double			间距
 * ...			int				模式
 */
public class Ellipse extends BoundedEntity
{
	// 属性变量
	
	// 起始里程
	private double rotation = 0.0;
	
	/**
	 * Holds the value returned by getLength and set by setSpacing; getEntity passes it to the
	 * CadEllipse as its spacing, not as a geometric angle.
	 */
	protected double angle = 0.0;
	// 模式
	protected int mode = 0;

	// 计算变量
	
	// 已经计算过了
	private boolean computed = false;
	
	/**
	 * CadEllipse cached by recalculateBounds and kept only while computed is true; fillStakeNode,
	 * getStakeNodes, hitTest and locateStake return false or null while it is null.
	 */
	private CadEllipse curve = null;
	
	@Override
	public boolean isReady() {
		// A complete ellipse has three elements (full ellipse) or five (with both angles); four
		// elements, a start angle without an end angle, is not ready.
		if( elements.size() == 3 || elements.size() == 5) {
			return true;
		}
		return false;
	}
	
	@Override
	public boolean resetData()
	{
		curve = null;
		computed = false;
		return true;
	}
	
	@Override
	public int getPointCount() {
		// Returns the mode field, which getEntity hands to the CadEllipse as its style.
		return mode;
	}
	
	@Override
	public double getLength() {
		return angle;
	}
	
	@Override
	public boolean onElementsChanged()
	{
		if( !isReady() ) {
			return false;			
		}
		// computed must be set before recalculateBounds, otherwise that method throws away the
		// CadEllipse it has just cached.
		computed = true;

		recalculateBounds();
		
		return computed;
	}
	
	@Override
	public BoundedEntity     getEntity() {
		if( elements.size() < 3 ) {
			return null;
		}
		
		Point3D ptCenter = (Point3D)elements.get(0);
		Point3D ptMajor = (Point3D)elements.get(1);
		// A major point on top of the center gives no direction and would divide by zero in the
		// ratio below.
		if( ptCenter.distanceTo(ptMajor) < 0.0001 ) {
			return null;
		}
		
		Point3D ptMinor = (Point3D)elements.get(2);
		
		double dAzimuthMajor = ptCenter.azimuthTo(ptMajor);
		
		double dAzimuthMinor = ptCenter.azimuthTo(ptMinor) - dAzimuthMajor;
		if( !(dAzimuthMinor > 0.0) ) {
			dAzimuthMinor += 360.0;
		}
		
		// Perpendicular distance of the third point from the major axis. With center (0,0), major
		// end (10,0) and third point (3,4), the angle difference is about 53.13°, so rb = 5 × 0.8
		// = 4.
		double rb = ptCenter.distanceTo(ptMinor);
		
		rb = Math.abs(rb * Math.sin(dAzimuthMinor * Math.PI / 180.0));
		// A third point lying on the major-axis line gives a flat ellipse, which is rejected like
		// a zero major axis.
		if( rb < 0.0001 ) {
			return null;
		}
		
		CadEllipse ellipse = new CadEllipse();
		ellipse.setColor(getColor());
		ellipse.setStartStation(getStartStation());
		ellipse.setSpacing(getLength());
		ellipse.setStyle(getPointCount());
		
		ellipse.addElement(ptCenter);
		
		Point3D ptMajor2 = new Point3D();
		ptMajor2.copyFrom(ptMajor);
		// The CadEllipse expects the major axis as a vector relative to the center, so the center
		// is subtracted from all three coordinates.
		ptMajor2.easting -= ptCenter.easting;
		ptMajor2.northing -= ptCenter.northing;
		ptMajor2.elevation -= ptCenter.elevation;
		
		ellipse.addElement(ptMajor2);
				
		LengthElement ellipseRB = new LengthElement();
		// Stored as a ratio of minor radius to major radius; in the example above, 4 / 10 = 0.4.
		ellipseRB.length = rb / ptCenter.distanceTo(ptMajor);
		ellipse.addElement(ellipseRB);
		
		// 起始角度和结束角度
		double dStartAngle = 0.0;
		// Without angle elements, the defaults 0 and 360 degrees give the whole ellipse.
		double dEndAngle = 360.0;
		
		if( elements.size() > 3 ) {
			dStartAngle = ((AngleElement)elements.get(3)).angle;
		}
		if( elements.size() > 4 ) {
			dEndAngle = ((AngleElement)elements.get(4)).angle;
		}
		
		AngleElement ellipseStartAngle = new AngleElement();
		// The elements hold degrees, while the CadEllipse receives radians.
		ellipseStartAngle.angle =  dStartAngle * Math.PI / 180.0;
		ellipse.addElement(ellipseStartAngle);

		AngleElement ellipseEndAngle = new AngleElement();
		ellipseEndAngle.angle = dEndAngle * Math.PI / 180.0;
		ellipse.addElement(ellipseEndAngle);
		
		ellipse.onElementsChanged();
		
		return ellipse;
	}
	
	@Override
	public long drawEntity(boolean linkable, int mode) {
		// Builds a new CadEllipse on each call rather than using the cached curve.
		DrawableElement ellipse = getEntity();
		if( ellipse != null ) {
			return ellipse.drawEntity(linkable, mode);
		}
		return 0;
	}
	
	@Override
	public String getDescription(Context context) {
		// Prompt for the next input: the element count is the number of inputs already given, so 0
		// asks for the center and 4 for the end azimuth; a complete entity returns an empty
		// string.
		switch(elements.size()) {
			case 0:
				return context.getString(R.string.string_center_point);
			case 1:
				return context.getString(R.string.string_major_point);
			case 2:
				return context.getString(R.string.string_flattening);
			case 3:
				return context.getString(R.string.label_start_azimuth);
			case 4:
				return context.getString(R.string.label_end_azimuth);
			default:
				break;
		}
		return "";
	}
	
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
	
	@Override
	public void invalidate() {
	}
	
	@Override
	public ElementType getElementType() {
		// Input type expected next, matching getDescription: three point inputs, then two angle
		// inputs, then none.
		switch(elements.size()) {
			case 0:
			case 1:
			case 2:
				return ElementType.ELEMENT_TYPE_POINT;
			case 3:
			case 4:
				return ElementType.ELEMENT_TYPE_ANGLE;
			case 5:
			default:
				break;
		}
		
		return ElementType.ELEMENT_TYPE_NULL;
	}
	
	@Override
	public Point3D getPointAt(double x, double y, double deltaX, double deltaY)
	{	
		for(int i = 0; i < getElementCount(); i++ ) {
			if( getElement(i) instanceof Point3D ) {
				Point3D pt = (Point3D)getElement(i);
				// x and y bound the easting and deltaX and deltaY bound the northing, all
				// exclusive; the first Point3D element inside the box is returned.
				if( pt.easting > x && pt.easting < y && pt.northing > deltaX && pt.northing < deltaY ) {
					return pt;
				}
			}
		}
		
		return null;
	}
	
	@Override
	public ArrayList<NamePair> getLinkedItems() {
		ArrayList<NamePair> list = new ArrayList<NamePair>();
		return list;
	}
	
	@Override
	protected void recalculateBounds()
	{
		if( curve == null ) {
			curve = (CadEllipse)getEntity();
		}
		
		// 范围更新
		minZ = 1E10;
		minY = 1E10;
		minX = 1E10;
		maxZ = -1E10;
		maxY = -1E10;
		maxX = -1E10;

		if( curve != null ) {
			double[] zMinX = new double[1];
			double[] zMaxX = new double[1];
			double[] zMinY = new double[1];
			double[] zMaxY = new double[1];
		
			// The one-slot arrays act as output parameters for the extents.
			if( curve.clipToRect(zMinX, zMaxX, zMinY, zMaxY, false) ) {
				minX = zMinX[0];
				maxX = zMaxX[0];
				minY = zMinY[0];
				maxY = zMaxY[0];
			}
		}
		
		// Outside onElementsChanged the curve built here is dropped, so only a computed entity
		// keeps a cache.
		if( !computed ) {
			curve = null;
		}
	}
	
	@Override
	public BoundedEntity     scale(double distance) {
		BoundedEntity ellipse = getEntity();
		if( ellipse != null ) {
			return ellipse.scale(distance);
		}
		
		return null;
	}
	
	@Override
	public Point3D projectPoint(Point3D pt)
	{
		DrawableElement ellipse = getEntity();
		if( ellipse != null ) {
			return ellipse.projectPoint(pt);
		}
		return null;
	}
	
	@Override
	public BoundedEntity     buffer(double distance)
	{
		return null;
	}

	@Override
	public BoundedEntity getParent()
	{
		BoundedEntity ellipse = getEntity();
		if( ellipse != null ) {
			return ellipse.getParent();
		}
		
		return null;
	}
	
	@Override
	public double getDistanceTo(Point3D pt)
	{	
		DrawableElement ellipse = getEntity();
		if( ellipse != null ) {
			return ellipse.getDistanceTo(pt);
		}
		
		return 0.0;
	}
	
	@Override
	public boolean fillStakeNode(double dStation, double dOffset, tagStakeNode stakeNode)
	{
		if(curve == null) {
			return false;
		}
		return curve.fillStakeNode(dStation, dOffset, stakeNode);
	}
	
	@Override
	public ArrayList<tagStakeNode> getStakeNodes() {
		if(curve != null) {
			return curve.getStakeNodes();
		}
		
		return null;
	}
	
	@Override
	public boolean hitTest(tagRect rect, double dFrom, double dTo, VectorNodeNE nodes) {
		if( curve != null ) {
			return curve.hitTest(rect, dFrom, dTo, nodes);
		}
		return false;
	}
	
	@Override
	public boolean locateStake(double easting, double northing, double elevation, tagStakeResult stakeResult)
	{
		if(curve == null) {
			return false;
		}
		return curve.locateStake(easting, northing, elevation, stakeResult);
	}
	
	@Override
	public boolean           loadFromBytes(byte[] buffer)
	{
		if(buffer == null) {
			return false;
		}
		
		// The station and point count need 12 bytes; the three points further need 84 bytes in
		// total.
		if( buffer.length <= 12 ) {
			return false;
		}
		
		int iOffset = 0;
		//起始里程
		rotation = readDouble(buffer, iOffset);
		iOffset += 8;
		//点个数
		int count = readInt(buffer, iOffset);
		iOffset += 4;
		
		if( buffer.length < 84 ) {
			return false;
		}
		
		// The three points occupy bytes 12 to 83, 24 bytes each, as easting, northing and
		// elevation.
		for(int i = 0; i < 3; i++ ) {
			Point3D pt = new Point3D();

			pt.easting = readDouble(buffer, iOffset + i*24 + 0);
			pt.northing = readDouble(buffer, iOffset + i*24 + 8);
			pt.elevation = readDouble(buffer, iOffset + i*24 + 16);

			addElement(pt);	
		}
		
		// Angles follow from byte 84, one double for each element beyond the third, according to
		// the stored count.
		for(int i = 3; i < count; i++ ) {
			AngleElement angle = new AngleElement();
			
			angle.angle = readDouble(buffer, iOffset + 72 + (i-3)*8 + 0);

			addElement(angle);
		}
		
		// Spacing starts after the optional angle pair, at byte 84 or 100, and mode follows 8
		// bytes later; when the buffer ends earlier, each falls back to 0.
		iOffset = 84 + 8*(elements.size() == 5 ? 2 : 0);
		
		if( buffer.length > iOffset ) {
			angle = readDouble(buffer, iOffset);
		} else {
			angle = 0.0;
		}
		iOffset += 8;
		//模式
		if( buffer.length > iOffset ) {
			mode = readInt(buffer, iOffset);
		} else {
			mode = 0;
		}
		
		// Rebuilds and caches the curve; modified is cleared afterwards so a freshly loaded entity
		// reports no changes.
		onElementsChanged();
		
		modified = false;
		return true;
	}
	
	@Override
	public byte[]          toBytes()
	{
		int count = elements.size();
		
		// 8 bytes station + 4 count, 72 for three points, 16 for the angles when there are five
		// elements, then 8 spacing + 4 mode: 96 bytes for three elements and 112 for five.
		int iSize = 12 + 3 * 24 + 8*(count == 5 ? 2 : 0) + 12;
		byte[] buffer = new byte[iSize];

		//起始里程
		int iOffset = 0;
		writeDouble(rotation, buffer, iOffset + 0);
		//点集合个数
		writeInt(count, buffer, iOffset + 8);
		
		iOffset += 12;
		for(int i = 0; i < 3; i++ ) {
			// The first three elements must be Point3D objects, otherwise the cast throws.
			Point3D pt = (Point3D)elements.get(i);
			
			writeDouble(pt.easting, buffer, iOffset + 0);
			writeDouble(pt.northing, buffer, iOffset + 8);
			writeDouble(pt.elevation, buffer, iOffset + 16);
			
			iOffset += 24;
		}
		
		if( count == 5 ) {
			for(int i = 3; i < count; i++ ) {
				AngleElement angle = (AngleElement)elements.get(i);
				
				writeDouble(angle.angle, buffer, iOffset + (i-3)*8 + 0);
			}
		}		
		
		iOffset += 8*(count == 5 ? 2 : 0);
		
		writeDouble(angle, buffer, iOffset);
		iOffset += 8;
		//模式
		writeInt(mode, buffer, iOffset);
		return buffer;
	}

	@Override
	public boolean isClosed() {
		if( elements.size() == 5 ) {
			double dAzimuthMajor = ((AngleElement)getElement(3)).angle;
			// With angles, the ellipse is closed only when end minus start equals 360 degrees
			// within 0.0001, for example 30 and 390.
			double dAzimuthMinor = ((AngleElement)getElement(4)).angle - dAzimuthMajor - 360.0;
			if( Math.abs(dAzimuthMinor) < 0.0001 ) {
				return true;				
			}
			return false;
		}
		
		if( elements.size() == 3 ) {
			return true;
		}
		
		return false;
	}
	
	@Override
	public boolean isValid2() {
		// Five elements count as valid even before the curve has been computed.
		return elements.size() == 3 && computed || elements.size() == 5;
	}
	
	@Override
	public boolean isSelected()
	{
		return false;
	}

	@Override
	public EntityType getEntityType() {
		return EntityType.ENTITY_TYPE_ELLIPSE;
	}
	
    @Override
    public boolean			applyTransform(double dStation, boolean bAbsolute)
    {
    	return false;
    }
	
	@Override
	public boolean intersectsGeometry(Geometry geometry) {
		// Uses the cached curve when present, otherwise a temporary CadEllipse that is not stored.
		if( curve == null ) {
			CadEllipse ellipse = (CadEllipse)getEntity();
			
			if( ellipse != null ) {
				return ellipse.intersectsGeometry(geometry);
			}
			
			return false;
		}
		
		return curve.intersectsGeometry(geometry);
	}
	
	@Override
	public int getSubType() {
		return R.drawable.icon_menu_cad_ellipse;
	}
	
	@Override
	public void						setSpacing(double dSpacing)
	{

		// Changes below 0.0001 are ignored and leave modified untouched; otherwise the cached
		// curve is updated to stay in step.
		if( Math.abs(angle - dSpacing) < 0.0001 ) {
			return ;
		}
		
		//该函数已经修改了数据
		this.angle = dSpacing;
		if(curve != null) {
			curve.setSpacing(getLength());
		}
		
		modified = true;
	}
	
	// 绘制
	@Override
	public void            drawElement(Canvas canvas, MapTransform mapTransform, Paint paint, boolean bOnline) {
		DrawableElement ellipse = curve;
		
		// Uncomputed entities, such as the preview built in drawPoints, are drawn from a freshly
		// built CadEllipse.
		if( !computed ) {
			ellipse = getEntity();
		}
		
		if( ellipse == null ) {
			return 	;
		}
		
		ellipse.drawElement(canvas, mapTransform, paint, bOnline);
	}
	
	@Override
	public void            drawPoints(Canvas canvas, MapTransform mapTransform, Paint paint, Point3D current) {
		// While the third point is being picked, a preview made from the two entered points and
		// the cursor position is drawn dashed (8 on, 8 off). The path effect is then cleared so
		// later drawing with the shared paint is solid.
		if( (elements.size() == 2) && current != null ) {
			// 绘制椭圆的虚线
    		paint.setPathEffect(new DashPathEffect(new float[] { 8, 8}, 0));

    		Ellipse drawCurve = new Ellipse();
    		
    		for(int i = 0; i < elements.size(); i++) {
    			drawCurve.addElement(elements.get(i));
    		}
    		
    		drawCurve.addElement(current);
    		
    		drawCurve.drawElement(canvas, mapTransform, paint, true);
    		paint.setPathEffect(null);
		}

		// Vertex markers are drawn without the cursor point.
		super.drawPoints(canvas, mapTransform, paint, null);
	}
		
	@Override
	public void            handleTap(Point ptScreen, Point3D ptWorld, double[] zSnap, Canvas canvas, MapTransform mapTransform, Paint paint)
	{
		DrawableElement ellipse = curve;
		
		if( ellipse == null ) {
			ellipse = getEntity();
		}
		
		if( ellipse == null ) {
			return 	;
		}
		
		ellipse.handleTap(ptScreen, ptWorld, zSnap, canvas, mapTransform, paint);	
	}

	@Override
	public void setColor(int iColor) {
		super.setColor(iColor);
		
		if( curve != null ) {
			curve.setColor(iColor);
		}
	}

	@Override
	public void						setStartStation(double dStartStation)
	{
		// Same rule as setSpacing: differences below 0.0001 are ignored.
		if( Math.abs(dStartStation - rotation) < 0.0001 ) {
			return ;
		}
		rotation = dStartStation;
		if(curve != null) {
			curve.setStartStation(getStartStation());
		}
		modified = true;
	}

	@Override
	public double getStartStation() {
		return rotation;
	}
	
	@Override
	public void setStyle(int mode) {
		// Style compares exactly; any different mode marks the entity modified and is pushed to
		// the cached curve.
		if( this.mode == mode ) {
			return ;
		}
		//setStyle修改了数据
    	this.mode = mode;
    	if(curve != null) {
    		curve.setStyle(getPointCount());
    	}
    	
    	modified = true;
    }
}
