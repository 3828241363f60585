/*
 * Represents an unbounded construction line. Element 0 is the base point; element 1 is a direction
 * vector whose planar angle gives the direction and whose elevation per unit of planar length
 * gives the grade. fillStakeNode turns a station and offset into a position. getStartPoint and
 * getEndPoint use it at stations -10000 and 10000 to get the two far points from which bounds,
 * drawing, intersection and the parent CadLine are built. locateStake works in reverse, projecting
 * a measured point onto the line to get station, offset and stake-out deltas.
 */
package app.cad.entity;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.alpha.surpro.R;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;
import com.melvilor.base.AngleFormat;
import com.melvilor.base.AppHelper;
import com.melvilor.base.NumberParser;
import com.melvilor.base.TextUtil;
import com.melvilor.lineroadlib.tagStakeNode;
import com.melvilor.lineroadlib.tagStakeResult;
import com.melvilor.project.NamePair;
import com.melvilor.project.ProjectManager;
import com.melvilor.setting.coordsystem.CoordSystemManager2;
import com.melvilor.survey.display.DisplayItemFormatter;

import app.map.MapTransform;

import java.util.ArrayList;

// 构造线: 第1个元素为基点, 第2个元素为方向向量
public class XLine extends CadLine
{
		
	@Override
	public boolean			locateStake(double easting, double northing, double elevation, tagStakeResult stakeResult)
	{
		if(stakeResult == null || !isValid2())
		{
			return false;
		}

		Point3D pt = new Point3D();
		pt.easting = easting;
		pt.northing = northing;
		pt.elevation = elevation;

		Point3D pStart = (Point3D)elements.get(0);
		Point3D pEnd = (Point3D)elements.get(1);
		
		double dAzimuth2P = pEnd.getAzimuth();
		double dAzimuthStart = pStart.azimuthTo(pt);
		
		// Angle from the line direction to the measured point, moved into the range (0, 360].
		double dAzi = dAzimuthStart - dAzimuth2P;
		if (!(dAzi > 0.0))
		{
			dAzi += 360.0;
		}

		double dDistance_A2P = pStart.distanceTo(pt);
		// Splits into along-line and perpendicular parts. Direction (1,0) and a point at (3,4)
		// from the base give about 53.13°, distance 5, along 3 and offset 4. Positive offsets lie
		// counterclockwise of the direction, matching fillStakeNode.
		double dDistance2_A2P = dDistance_A2P * Math.cos(dAzi * Math.PI / 180.0);
		double dDistance3_A2P = dDistance_A2P * Math.sin(dAzi * Math.PI / 180.0);

		stakeResult.setMileage(dDistance2_A2P + getStartStation());
		stakeResult.setOffset(dDistance3_A2P);

		double dEasting = pStart.easting + dDistance2_A2P * Math.cos(dAzimuth2P * Math.PI / 180.0);
		double dNorthing = pStart.northing + dDistance2_A2P * Math.sin(dAzimuth2P * Math.PI / 180.0);
		// Design height follows the vector's grade: its elevation over its planar length, times
		// the along distance.
		double dElevation = pStart.elevation + dDistance2_A2P * pEnd.elevation / pEnd.getDistance();

		// As in fillStakeNode, the north slot carries the easting difference and the east slot the
		// northing difference; each delta is design minus measured.
		stakeResult.setDeltaNorth(dEasting - easting);
		stakeResult.setDeltaEast(dNorthing - northing);
		stakeResult.setDeltaHeight(dElevation -  elevation);

		stakeResult.setDesignHeight(dElevation);
		
		stakeResult.setDistance(NumberParser.calcDistance(0.0, 0.0, stakeResult.getDeltaEast(), stakeResult.getDeltaNorth()));
		stakeResult.setAzimuth(NumberParser.calcAzimuth(0.0, 0.0, stakeResult.getDeltaNorth(), stakeResult.getDeltaEast()));
		
		// The coordinate system rotation is used in radians; the corrected azimuth converts it to
		// degrees before subtracting.
		double dCalAzimuth = CoordSystemManager2.getInstance().getRotationAngle();
		stakeResult.setCorrectedDeltaNorth(stakeResult.getDeltaNorth() * Math.cos(dCalAzimuth) + stakeResult.getDeltaEast() * Math.sin(dCalAzimuth));
		stakeResult.setCorrectedDeltaEast(stakeResult.getDeltaNorth() * (-Math.sin(dCalAzimuth)) + stakeResult.getDeltaEast() * Math.cos(dCalAzimuth));
		
		stakeResult.setCorrectedAzimuth(NumberParser.normalizeAngle(stakeResult.getAzimuth() - dCalAzimuth / Math.PI * 180.0));	

		// The corrected deltas finally stored come from splitting the grid distance along the
		// azimuth minus the value from getDeviceAzimuth.
		double dMagneticDeclination = DisplayItemFormatter.getInstance().getDeviceAzimuth();
		dAzi = stakeResult.getAzimuth() - dMagneticDeclination;
		if (!(dAzi > 0.0))
        {
			dAzi += 360.0;
		}

		double dGridDistance = stakeResult.getDistance();
		dEasting =  dGridDistance * Math.cos(dAzi * Math.PI / 180.0);
		dNorthing = dGridDistance * Math.sin(dAzi * Math.PI / 180.0);
		stakeResult.setCorrectedDeltaNorth(dEasting);
		stakeResult.setCorrectedDeltaEast(dNorthing);

		return true;
	}

	@Override
	public double get3DLength() {
		// Returns a fixed length whatever the elements are.
		return 10000000000.0;
	}

	@Override
	public double getTotalLength() {
		return 10000000000.0;
	}
	
	@Override
	public boolean isVisible() {
		return false;
	}
	
	@Override
	protected void refreshBounds() 
	{
		if(!isValid2())
		{
			return;
		}
		recalculateBounds();
	}
	
	@Override
	protected void recalculateBounds() {
		// Bounds are the box around the two far points, not around the infinite line.
		if(!isValid2()) {
			return ;
		}
		
		Point3D pStart = getStartPoint();
		Point3D pEnd = getEndPoint();
		
		minX = Math.min(pStart.easting, pEnd.easting);
		maxX = Math.max(pStart.easting, pEnd.easting);
		minY = Math.min(pStart.northing, pEnd.northing);
		maxY = Math.max(pStart.northing, pEnd.northing);
		minZ = Math.min(pStart.elevation, pEnd.elevation);
		maxZ = Math.max(pStart.elevation, pEnd.elevation);
	}
	
	@Override
	public Point3D getAnchorPoint() {
		return null;
	}

	protected Point3D getEndPoint() {
		tagStakeNode stakeNode = new tagStakeNode();
		// Station 10000 is absolute, so the point lies 10000 minus the start station from the base
		// point along the direction.
		if(!fillStakeNode(10000, 0, stakeNode)) {
			return null;
		}
		
		Point3D pt = new Point3D();
		// Read back with the same swap fillStakeNode writes: the north slot into easting and the
		// east slot into northing.
		pt.easting = stakeNode.getNorth();
		pt.northing = stakeNode.getEast();
		pt.elevation = stakeNode.getHeight();
		return pt;
	}

	protected Point3D getStartPoint() {
		tagStakeNode stakeNode = new tagStakeNode();
		if(!fillStakeNode(-10000, 0, stakeNode)) {
			return null;
		}
		
		Point3D pt = new Point3D();
		pt.easting = stakeNode.getNorth();
		pt.northing = stakeNode.getEast();
		pt.elevation = stakeNode.getHeight();
		return pt;
	}
	
	@Override
	public ArrayList<NamePair> getLinkedItems() {
		ArrayList<NamePair> list = new ArrayList<NamePair>();
		
		if(!isValid2()) {
			return list;
		}

		AngleFormat angleFormat = ProjectManager.getInstance().getAngleFormat();
		
		NamePair namePair = new NamePair();
		
		namePair.key = AppHelper.getStringById(R.string.string_azimuth);
		// The azimuth shown is that of the direction vector, formatted with the project's angle
		// format.
		namePair.value = angleFormat.formatWithMode(((Point3D)getElement(1)).getAzimuth());
		list.add(namePair);
		
		return list;
	}
	
	@Override
	public boolean canEditVertices() {
		return false;
	}
	
	@Override
	public EntityType getEntityType() {
		return EntityType.ENTITY_TYPE_CAD_XLINE;
	}
	
	@Override
	public BoundedEntity scale(double distance) {
		if( !isValid2() ) {
			return null;
		}
		
		// Returns a new line with the same start station, leaving this one unchanged.
		XLine xline = new XLine();
		xline.setStartStation(getStartStation());
		
		Point3D ptStart = (Point3D)elements.get(0);
		Point3D ptEnd = (Point3D)elements.get(1);
		
		// Perpendicular turned 90° counterclockwise from the direction, the side a positive offset
		// uses. Only the base point is shifted; the direction vector is kept.
		double angle = ptEnd.getAzimuth() * Math.PI / 180.0 + Math.PI / 2.0;
		
		Point3D pt1 = new Point3D();
		pt1.easting = ptStart.easting + Math.cos(angle) * distance;
		pt1.northing = ptStart.northing + Math.sin(angle) * distance;
		pt1.elevation = ptStart.elevation;
		xline.addElement(pt1);

		Point3D pt2 = new Point3D();
		pt2.easting = ptEnd.easting;
		pt2.northing = ptEnd.northing;
		pt2.elevation = ptEnd.elevation;
		xline.addElement(pt2);
		
		return xline;
	}
	
	@Override
	public BoundedEntity getParent() {
		if( !isValid2() ) {
			return null;
		}
		// The parent is the finite segment between the two far points.
		CadLine line = new CadLine();
		line.setStartStation(getStartStation());

		line.addElement(getStartPoint());
		line.addElement(getEndPoint());
	
		return line;
	}
	
	@Override
	public boolean fillStakeNode(double dStation, double dOffset, tagStakeNode stakeNode) {
		if( stakeNode == null ) {
			return false;
		}
		
		Point3D ptStart = (Point3D)elements.get(0);
		Point3D ptEnd = (Point3D)elements.get(1);
		
		// dZoneDegree is the direction angle in degrees, and dR the vector's planar length, which
		// must be nonzero for the height.
		double dZoneDegree = ptEnd.getAzimuth();
		double dR = ptEnd.getDistance();
	
		stakeNode.setMileage(dStation);
		stakeNode.setAzimuth(dZoneDegree);
		stakeNode.setOffset(dOffset);
		
		// Distance counts from the start station at the base point; for example, start station 100
		// and station 130 put the point 30 along the direction.
		double dDistance = dStation - getStartStation();
		double easting = ptStart.easting + dDistance * Math.cos(dZoneDegree * Math.PI / 180.0);
		double northing = ptStart.northing + dDistance * Math.sin(dZoneDegree * Math.PI / 180.0);
		// The offset moves along the left-hand normal (-sin, cos), so a positive offset lies
		// counterclockwise of the direction.
		stakeNode.setNorth(easting - dOffset * Math.sin(dZoneDegree * Math.PI / 180.0));
		stakeNode.setEast(northing + dOffset * Math.cos(dZoneDegree * Math.PI / 180.0));
		// Example: a vector (3,4) with elevation 1 has dR 5, so moving 10 along the line rises 2.
		stakeNode.setHeight(ptStart.elevation + ptEnd.elevation * dDistance / dR);
		
		// The node name is the station converted from meters into the project's length unit, with
		// two decimals.
		stakeNode.setName(TextUtil.format2("%.2f", ProjectManager.getInstance().getLengthUnit().fromMeters(dStation)));
		return true;
	}
	
	@Override
	public boolean isValid2() {
		return elements.size() == 2;
	}
	
	@Override
	public boolean intersectsGeometry(Geometry geometry) {
		Coordinate[] coordinates = geometry.getCoordinates();
		
		// Only the first four coordinates are used; the far-point segment is tested against the
		// diagonals from coordinate 0 to 2 and from 1 to 3.
		if(null == coordinates || coordinates.length<4) {
			return false;
		}
		
		Point3D ptStart = getStartPoint();
		Point3D ptEnd = getEndPoint();
		
		if(ptStart == null || ptEnd == null) {
			return false;
		}
		
		if( segmentsIntersect(ptStart, ptEnd, coordinates[0].x, coordinates[0].y, coordinates[2].x, coordinates[2].y) ) {
			return true;
		}
		
		return segmentsIntersect(ptStart, ptEnd, coordinates[1].x, coordinates[1].y, coordinates[3].x, coordinates[3].y);
	}
	
	@Override
	public void draw(Canvas canvas, MapTransform mapTransform, Paint paint) {
		if( elements.size() != 2 ) { 
			return ;
		}

		double[] z = new double[4];

		Point3D ptStart = getStartPoint();
		if( ptStart ==null ) {
			return ;
		}
		z[0] = ptStart.easting;
		z[1] = ptStart.northing;
		
		Point3D ptEnd = getEndPoint();
		if( ptEnd ==null ) {
			return ;
		}
		z[2] = ptEnd.easting;
		z[3] = ptEnd.northing;
		
		float[] zScreen = mapTransform.coordsToScreen(z);
		
		int iColor = Color.BLACK;
		// Color 0 leaves the paint as it is; otherwise the paint color is swapped in and restored
		// after drawing, and a color equal to getPointDigits is drawn with getLineDigits instead.
		if( 0!= color ) {
			iColor = paint.getColor();
			
			if( color == mapTransform.getPointDigits() ) {
				paint.setColor(mapTransform.getLineDigits());
			} else {
				paint.setColor(color);
			}
		}
		
		canvas.drawLines(zScreen, paint);

		if( 0!= color ) {
			paint.setColor(iColor);
		}
	}
	
	@Override
	public void drawHighlight(Canvas canvas, MapTransform mapTransform,	Paint paint) {
		if( elements.size() < 2 ) { 
			return ;
		}

		double[] z = new double[4];

		Point3D ptStart = getStartPoint();
		if( ptStart ==null ) {
			return ;
		}
		z[0] = ptStart.easting;
		z[1] = ptStart.northing;
		
		Point3D ptEnd = getEndPoint();
		if( ptEnd ==null ) {
			return ;
		}
		z[2] = ptEnd.easting;
		z[3] = ptEnd.northing;
		
		float[] zScreen = mapTransform.coordsToScreen(z);
		// Endpoints are drawn at double stroke width, then the width is halved back before the
		// line is drawn.
		paint.setStrokeWidth(paint.getStrokeWidth() * 2);
		canvas.drawPoints(zScreen, paint);
		paint.setStrokeWidth(paint.getStrokeWidth() / 2);
		canvas.drawLines(zScreen, paint);

		Paint.Style iStyle = paint.getStyle();
		
		paint.setStyle(Paint.Style.FILL);
		
		// Labels the two far points 1 and 2 at their screen positions; zScreen holds only those
		// two points.
		int size = getElementCount();
		if( isClosed() ) {
			size--;
		}
		
		for(int i = 0; i < size; i++ ) {
			canvas.drawText(""+(i + 1), zScreen[i*2] + 3, zScreen[i*2 + 1], paint);
		}
		paint.setStyle(iStyle);
	}
	
	@Override
	public boolean intersects(double x1, double y1, double x2, double y2) {
		// Every rectangle is reported as intersecting, whatever its coordinates.
		return true;
	}
	
	@Override
	public boolean isSelected() {
		return false;
	}

	@Override
	public int getSubType() {
		return R.drawable.icon_menu_cad_polyline;
	}
}
