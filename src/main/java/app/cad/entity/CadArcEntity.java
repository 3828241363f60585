/*
 * Models a circular arc as a survey entity with four elements in a fixed order: center point,
 * radius, start angle and end angle. It is filled from a native drawing arc, from a byte record,
 * or point by point through addElement. Length, anchor point, station lookup and station-to-point
 * queries are computed straight from those elements. Each stored angle a is converted to θ = (360
 * − a)° + 90° in radians, a frame in which the arc runs from a larger θ down to a smaller one. Map
 * drawing, hit testing, buffering and road queries go through a cached two-vertex bulged polyline,
 * which recalculateBounds builds from getParent and applyTransform discards.
 */
package app.cad.entity;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Point;

import com.MxDraw.McDbArc;
import com.MxDraw.McDbText;
import com.MxDraw.McGePoint3d;
import com.MxDraw.MxFunction;
import com.MxDraw.MxLibDraw;
import com.alpha.surpro.R;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;
import com.melvilor.base.AngleFormat;
import com.melvilor.base.AppHelper;
import com.melvilor.base.NumberParser;
import com.melvilor.base.TextUtil;
import com.melvilor.base.UnitType;
import com.melvilor.base.widget.NavigationMarkerDrawer;
import com.melvilor.cad.mxcad.CadSettings;
import com.melvilor.lineroadlib.VectorNodeNE;
import com.melvilor.lineroadlib.tagRect;
import com.melvilor.lineroadlib.tagStakeNode;
import com.melvilor.lineroadlib.tagStakeResult;
import com.melvilor.project.NamePair;
import com.melvilor.project.ProjectManager;
import com.melvilor.project.config.CadConfig;
import com.melvilor.setting.coordsystem.CoordSystemManager2;
import com.melvilor.software.settings.SystemConfig;
import com.melvilor.survey.display.DisplayItemFormatter;
import com.melvilor.survey.road.StakeRoadManager;
import app.map.MapTransform;

import java.util.ArrayList;

public class CadArcEntity extends BoundedEntity {
	/**
	 * Set true by onElementsChanged and false by resetData. While it is false, drawElement and
	 * drawHighlight ignore the cached polyline and build a fresh one from getParent on every call.
	 */
	private boolean resolved = false;
	
	/**
	 * Start station of the arc. It is saved as the first double of the byte record and added to
	 * every mileage that locateStake reports.
	 */
	protected double offset = 0;
	/**
	 * Line width in drawing units, passed unchanged to MxLibDraw.setLineWidth. It is read and
	 * written through getLength and setSpacing.
	 */
	protected double lineWidth = 0.0;
	/**
	 * Line-type code: 1 DASHED, 2 DOT, 3 CENTER. Any other value sets no line type when drawing.
	 * It is read and written through getPointCount and setStyle.
	 */
	protected int lineType = 0;
	
	/**
	 * Polyline built lazily by recalculateBounds and set to null by applyTransform, so the next
	 * bounds refresh rebuilds it. Methods that delegate to it return null or false, or do nothing,
	 * while it is null.
	 */
	private CadRoadPolyline roadPolyline = null;
	
	/**
	 * Empty arc for interactive input or loadFromBytes. Elements must then arrive in the order
	 * center, radius, start angle, end angle.
	 */
	public CadArcEntity() {}
	
	public CadArcEntity(McDbArc pArc) {
		// Keeps the native object id so applyTransform can write angle changes back to the same
		// drawing arc.
		super.nativeObject = pArc.m_lId;

		// Color index 256 leaves color at 0. drawEntity later turns color 0 back into index 256 on
		// the arc it draws.
		if (pArc.getColorIndex() != 256) {
			int[] rgb = pArc.getColor();
			this.color = Color.rgb(rgb[0], rgb[1], rgb[2]);
		}
		
		pArc.correctOCS();
		
		this.lineWidth = pArc.fixdLineWidth();

		// Only these three names are recognized; any other line-type name maps to code 0.
		String sLineType = pArc.linetypeName();
		if (sLineType.equals("DASHED"))
			this.lineType = 1;
		else if (sLineType.equals("DOT"))
			this.lineType = 2;
		else if (sLineType.equals("CENTER"))
			this.lineType = 3;
		else
			this.lineType = 0;
		
		McGePoint3d pt = pArc.getCenter();
		// With a user coordinate system active, the center is converted from world to UCS
		// coordinates before it is stored.
		if (CadSettings.ucsEnabled) {
			double[] dValue = MxFunction.wcsToUcs(pt.x, pt.y, 0);
			pt.x = dValue[0];
			pt.y = dValue[1];
		}
		// A NaN radius returns with no elements added, so isValid2 stays false and the geometry
		// methods return their empty results.
		if (Double.isNaN(pArc.getRadius()))
			return;
		
		UnitType unitType = CadConfig.getInstance().getLengthUnit();

		Point3D basePoint = new Point3D();
		// The drawing's y goes into easting and its x into northing. drawEntity passes northing as
		// the x argument and easting as the y argument to drawArc.
		basePoint.easting = unitType.toMeters(pt.y);
		basePoint.northing = unitType.toMeters(pt.x);
		// A NaN z is stored as elevation 0.
		if (Double.isNaN(basePoint.elevation = unitType.toMeters(pt.z)))
			basePoint.elevation = 0.0;
		
		addElement(basePoint);

		LengthElement lengthElement = new LengthElement();
		lengthElement.length = unitType.toMeters(pArc.getRadius());
		addElement(lengthElement);

		AngleElement startAngleElement = new AngleElement();
		// The native angles are in radians. They are stored in degrees without reorientation, and
		// drawEntity multiplies by π/180 to hand them back.
		startAngleElement.angle = pArc.getStartAngle() * 180.0 / Math.PI;
		addElement(startAngleElement);

		// addElement rejects an end angle that isSame reports equal to the start angle. An arc
		// whose start and end match therefore keeps three elements and never becomes valid.
		AngleElement endAngleElement = new AngleElement();
		endAngleElement.angle = pArc.getEndAngle() * 180.0 / Math.PI;
		addElement(endAngleElement);
	}
	
	@Override
	public ElementType getElementType() {
		// Reports which kind of element the next input should supply, based on how many are
		// present: center point, then radius, then two angles. Four or more elements means nothing
		// more is expected.
		switch (elements.size()) {
		case 0:
			return ElementType.ELEMENT_TYPE_POINT;
		case 1:
			return ElementType.ELEMENT_TYPE_LENGTH;
		case 2:
		case 3:
			return ElementType.ELEMENT_TYPE_ANGLE;
		default:
			break;
		}
		return ElementType.ELEMENT_TYPE_NULL;
	}

	@Override
	public boolean isValid() {
		return true;
	}

	@Override
	public boolean isValid2() {
		// Exactly four elements are required. Most methods check this before casting elements 0 to
		// 3 by index.
		return elements.size() == 4;
	}

	@Override
	public boolean isClosed() {
		return false;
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
	public boolean canEditVertices() {
		return true;
	}

	@Override
	public boolean isSelected() {
		return false;
	}
	
	@Override
	public double getStartStation() {
		return this.offset;
	}

	@Override
	public void setStartStation(double stationStart) {
		// Changes under 0.0001 are ignored, so setting the same station again does not mark the
		// entity modified.
		if (Math.abs(stationStart - this.offset) < 0.0001)
			return;
		this.offset = stationStart;
		this.modified = true;
	}

	@Override
	public void setColor(int color) {
		// Forwards the color to the cached polyline, so map drawing, which goes through it, picks
		// up the change without a rebuild.
		super.setColor(color);
		if (this.roadPolyline != null)
			this.roadPolyline.setColor(color);
	}

	@Override
	public ArrayList<NamePair> getLinkedItems() {
		// Builds label/value rows in this order: total length, radius, start angle, end angle, a
		// center-point row with no value, then the two center coordinates and the elevation.
		// Lengths are converted from meters to the project unit. Returns an empty list unless the
		// arc has all four elements.
		ArrayList<NamePair> linkItems = new ArrayList<NamePair>();
		
		if (!isValid2())
			return linkItems;
		
		UnitType unitType = ProjectManager.getInstance().getLengthUnit();
		NamePair namePair;

		namePair = new NamePair();
		namePair.key = AppHelper.getStringById(R.string.string_length);
		namePair.value = TextUtil.formatDouble(unitType.fromMeters(this.getTotalLength())) + unitType.getSuffix();
		linkItems.add(namePair);

		LengthElement lengthElement = (LengthElement) getElement(1);

		namePair = new NamePair();
		namePair.key = AppHelper.getStringById(R.string.string_radius);
		namePair.value = TextUtil.formatDouble(unitType.fromMeters(lengthElement.length)) + unitType.getSuffix();
		linkItems.add(namePair);
		

		AngleFormat angleFormat = ProjectManager.getInstance().getAngleFormat();

		AngleElement startAzimuth = (AngleElement) getElement(2);
		namePair = new NamePair();
		namePair.key = AppHelper.getStringById(R.string.label_start_azimuth);
		namePair.value = angleFormat.formatWithMode(startAzimuth.angle);
		linkItems.add(namePair);

		AngleElement endAzimuth = (AngleElement) getElement(3);
		namePair = new NamePair();
		namePair.key = AppHelper.getStringById(R.string.label_end_azimuth);
		namePair.value = angleFormat.formatWithMode(endAzimuth.angle);
		linkItems.add(namePair);

		namePair = new NamePair();
		namePair.key = AppHelper.getStringById(R.string.string_center_point);
		linkItems.add(namePair);

		Point3D point3D = (Point3D) getElement(0);

		// The north label shows the easting field and the east label shows the northing field,
		// matching how the constructor stores the drawing's axes. The setting only changes which
		// row comes first.
		if (SystemConfig.getInstance().isDisplayNorthFirst()) {
			namePair = new NamePair();
			namePair.key = AppHelper.getStringById(R.string.label_point_detail_north);
			namePair.value = TextUtil.formatDouble(unitType.fromMeters(point3D.easting));
			linkItems.add(namePair);

			namePair = new NamePair();
			namePair.key = AppHelper.getStringById(R.string.label_point_detail_east);
			namePair.value = TextUtil.formatDouble(unitType.fromMeters(point3D.northing));
			linkItems.add(namePair);
		} else {
			namePair = new NamePair();
			namePair.key = AppHelper.getStringById(R.string.label_point_detail_east);
			namePair.value = TextUtil.formatDouble(unitType.fromMeters(point3D.northing));
			linkItems.add(namePair);

			namePair = new NamePair();
			namePair.key = AppHelper.getStringById(R.string.label_point_detail_north);
			namePair.value = TextUtil.formatDouble(unitType.fromMeters(point3D.easting));
			linkItems.add(namePair);
		}
		
		namePair = new NamePair();
		namePair.key = AppHelper.getStringById(R.string.label_point_detail_elevation);
		namePair.value = TextUtil.formatDouble(unitType.fromMeters(point3D.elevation));
		linkItems.add(namePair);
		return linkItems;
	}
	
	@Override
	public String getDescription(Context context) {
		// Prompt text for the next expected element, following getElementType. Returns an empty
		// string once the arc is complete.
		switch (elements.size()) {
		case 0:
			return context.getString(R.string.cad_element_type_center_point);
		case 1:
			return context.getString(R.string.cad_element_type_radius);
		case 2:
		case 3:
			return context.getString(R.string.cad_element_type_azimuth);
		default:
			break;
		}
		return "";
	}

	@Override
	public EntityType getEntityType() {
		return EntityType.ENTITY_TYPE_CAD_ARC;
	}

	@Override
	public int getSubType() {
		return R.drawable.icon_menu_cad_arc;
	}

	@Override
	public boolean loadFromBytes(byte[] buffer) {
		// Each value is a double at the given byte offset: 0 start station, 8 easting, 16
		// northing, 24 elevation, 32 radius, 40 start angle, 48 end angle. 56 bytes is the
		// minimum. Line width (double at 56) and line type (int at 64) are read only when the
		// buffer is longer than their offset.
		if (buffer == null || buffer.length < 56)
			return false;

		this.offset = readDouble(buffer, 0);
		
		Point3D	basePoint = new Point3D();
		basePoint.easting = readDouble(buffer, 8);
		basePoint.northing = readDouble(buffer, 16);
		if (Double.isNaN(basePoint.elevation = readDouble(buffer, 24)))
			basePoint.elevation = 0.0;

		addElement(basePoint);

		LengthElement lengthElement = new LengthElement();
		lengthElement.length = readDouble(buffer, 32);
		// A NaN radius returns false, and the center already added stays in elements.
		if (Double.isNaN(lengthElement.length))
			return false;
		
		addElement(lengthElement);
		
		AngleElement startAngleElement = new AngleElement();
		startAngleElement.angle = readDouble(buffer, 40);
		// These calls go through the overridden addElement. With three elements present, an end
		// angle equal to the start angle is rejected.
		addElement(startAngleElement);
		
		AngleElement endAngleElement = new AngleElement();
		endAngleElement.angle = readDouble(buffer, 48);
		addElement(endAngleElement);
		
		if (buffer.length > 56)
			this.lineWidth = readDouble(buffer, 56);
		else
			this.lineWidth = 0;

		if (buffer.length > 64)
			this.lineType = readInt(buffer, 64);
		else
			this.lineType = 0;
		
		// Clears modified so a freshly loaded arc starts out unchanged.
		this.modified = false;
		return true;
	}

	@Override
	public byte[] toBytes() {
		// Returns null unless all four elements are present, so a partial arc is never written.
		if (!isValid2())
			return null;
		
		// 68 bytes holds seven doubles (56), the width double (8) and the type int (4), at the
		// same offsets loadFromBytes reads.
		byte[] buffer = new byte[68];
		writeDouble(this.offset, buffer, 0);

		Point3D	basePoint = (Point3D) elements.get(0);
		writeDouble(basePoint.easting, buffer, 8);
		writeDouble(basePoint.northing, buffer, 16);
		writeDouble(basePoint.elevation, buffer, 24);

		LengthElement lengthElement = (LengthElement) elements.get(1);
		writeDouble(lengthElement.length, buffer, 32);
		
		AngleElement startAngleElement = (AngleElement) elements.get(2);
		writeDouble(startAngleElement.angle, buffer, 40);

		AngleElement endAngleElement = (AngleElement) elements.get(3);
		writeDouble(endAngleElement.angle, buffer, 48);

		writeDouble(lineWidth, buffer, 56);
		writeInt(lineType, buffer, 64);
		
		return buffer;
	}

	@Override
	public double getTotalLength() {
		if (!isValid2())
			return 0.0;
		
		LengthElement lengthElement = (LengthElement) elements.get(1);
		double dR = lengthElement.length;
		
		AngleElement startAngleElement = (AngleElement) elements.get(2);
		AngleElement endAngleElement = (AngleElement) elements.get(3);

		// Converts each stored degree value to the easting/northing frame, in which the sweep runs
		// from θ start down to θ end. For start 0° and end 90°: θs = 2π + π/2 and θe = 2π.
		double dAngleStart = (360.0 - startAngleElement.angle) * Math.PI / 180.0 + 0.5 * Math.PI;
		double dAngleEnd = (360.0 - endAngleElement.angle) * Math.PI / 180.0 + 0.5 * Math.PI;
		
		// Moves the end below the start so the difference is the positive sweep. For start 270°
		// and end 90°: θs = π, θe = 2π becomes 0, and the sweep is π. For stored angles in 0–360°,
		// one 2π shift is enough. Equal angles give length 0.
		if (dAngleEnd > dAngleStart)
			dAngleEnd -= 2.0 * Math.PI;
		
		// Arc length is radius times sweep. With R = 10 and start 0°, end 90°, the length is 10 ×
		// π/2 = 15.708.
		return dR * (dAngleStart - dAngleEnd);
	}

	@Override
	public Point3D getAnchorPoint() {
		if (!isValid2())
			return null;

		Point3D pointCenter = (Point3D) this.elements.get(0);
		LengthElement radius = (LengthElement) this.elements.get(1);
		AngleElement angleStart = (AngleElement) this.elements.get(2);
		AngleElement angleEnd = (AngleElement) this.elements.get(3);

		// compute rotation angle
		double dRotationAngle = (360.0 - angleStart.angle) * Math.PI / 180.0 + 0.5 * Math.PI;
		double dAngleEnd = (360.0 - angleEnd.angle) * Math.PI / 180.0 + 0.5 * Math.PI;
		if (dAngleEnd > dRotationAngle) {
			dAngleEnd -= 2.0 * Math.PI;
		}
		
		// The mean of start and end θ is the mid-arc direction. The resulting point on the circle
		// anchors the length label in drawEntity and drawElement.
		double dAngle = (dRotationAngle + dAngleEnd) / 2.0;

		Point3D pointResult = new Point3D();
		pointResult.easting = pointCenter.easting + radius.length * Math.cos(dAngle);
		pointResult.northing = pointCenter.northing + radius.length * Math.sin(dAngle);
		pointResult.elevation = pointCenter.elevation;
		return pointResult;
	}
	
	@Override
	public int getPointCount() {
		// Returns the line-type code. getParent and setStyle pass it on to the polyline's
		// setStyle.
		return this.lineType;
	}

	@Override
	public void setStyle(int style) {
		if (this.lineType == style)
			return;
		
		this.lineType = style;
		// Keeps the cached polyline's style in step, so the map shows the new line type without a
		// rebuild.
		if (this.roadPolyline != null)
			this.roadPolyline.setStyle(this.getPointCount());
		this.modified = true;
	}

	@Override
	public double getLength() {
		// Returns the line width. getParent and setSpacing pass it to the polyline's setSpacing.
		return this.lineWidth;
	}
	
	@Override
	public void setSpacing(double spacing) {
		// Differences under 0.0001 are ignored, like setStartStation.
		if (Math.abs(this.lineWidth - spacing) < 0.0001)
			return;
		
		this.lineWidth = spacing;
		if (this.roadPolyline != null)
			this.roadPolyline.setSpacing(this.getLength());
		this.modified = true;
	}

	@Override
	public double getDistanceTo(Point3D pointStart) {
		// Returns the absolute radial offset from locateStake. The result is 0 when the arc is
		// incomplete, the point is null, or the point cannot be located.
		if (isValid2() && pointStart != null) {
			tagStakeResult stakeResult = new tagStakeResult();
			if (locateStake(pointStart.easting, pointStart.northing, pointStart.elevation, stakeResult))
				return Math.abs(stakeResult.getOffset());
		}
		
		return 0.0;
	}

	@Override
	public boolean isSmallerThan(double dSize) {
		return false;
	}

	@Override
	public BoundedEntity scale(double dOffset) {
		if (!isValid2())
			return null;
		
		LengthElement lengthElement = (LengthElement) getElement(1);
		// A resulting radius below 0.0001, for example a negative dOffset at least as large as the
		// radius, returns null instead of a degenerate arc.
		if (lengthElement.length + dOffset < 0.0001)
			return null;
		
		CadArcEntity arcEntity = new CadArcEntity();
		// The center element object is shared with this arc, not duplicated. Color, start station,
		// width and type are not carried over.
		arcEntity.addElement(getElement(0));
		
		LengthElement lengtResult = new LengthElement();
		lengtResult.length = lengthElement.length + dOffset;
		arcEntity.addElement(lengtResult);

		AngleElement startResult = new AngleElement();
		startResult.angle = ((AngleElement) getElement(2)).angle;
		arcEntity.addElement(startResult);
		AngleElement endResult = new AngleElement();
		endResult.angle = ((AngleElement) getElement(3)).angle;
		arcEntity.addElement(endResult);
		
		return arcEntity;
	}

	@Override
	public boolean intersectsGeometry(Geometry geometry) {
		Coordinate[] arrayCoord = geometry.getCoordinates();
		// Only coordinates 0 and 2 are used, as opposite rectangle corners. Their midpoint is
		// located on the arc. The test passes when the station lies strictly inside the arc's
		// station range and the radial offset is within half the diagonal. Corners (0,0) and (2,2)
		// give midpoint (1,1) and a limit of 1.414. This relies on roadPolyline having been built.
		if (arrayCoord == null || arrayCoord.length < 4 || this.elements.size() < 2)
			return false;

		tagStakeResult stakeResult = new tagStakeResult();
		if (locateStake((arrayCoord[0].x + arrayCoord[2].x) / 2.0, (arrayCoord[0].y + arrayCoord[2].y) / 2.0, 0.0, stakeResult)) {
			if (stakeResult.getMileage() > getStartStation()
					&& stakeResult.getMileage() < roadPolyline.getTotalLength() + getStartStation()
					&& Math.abs(stakeResult.getOffset()) <= NumberParser.calcDistance(arrayCoord[0].x, arrayCoord[0].y,
							arrayCoord[2].x, arrayCoord[2].y) / 2.0)
				return true;
		}
		
		return false;
	}

	@Override
	public BoundedEntity buffer(double size) {
		// Buffers the cached polyline in place and returns that polyline. Without a cache, the arc
		// itself is returned unchanged.
		if (this.roadPolyline != null) {
			// 缓冲区
			this.roadPolyline.buffer(size);
			return this.roadPolyline;
		}
		
		return this;
	}

	@Override
	public ArrayList<tagStakeNode> getStakeNodes() {
		// Stake nodes come from the cached polyline. The result is null before recalculateBounds
		// has built it.
		if (this.roadPolyline != null)
			return roadPolyline.getStakeNodes();
		
		return null;
	}
	
	public StakeRoadManager getRoad() {
		// Road design of the cached polyline, or null when none is built.
		if (this.roadPolyline != null)
			return roadPolyline.getRoadDesign();
		
		return null;
	}

	@Override
	public Point3D getPointAt(double station, double offset, double elevationPlan, double elevationSlope) {
		// Station/offset to point conversion is delegated to the polyline. Returns null without
		// one.
		if (this.roadPolyline != null)
			return roadPolyline.getPointAt(station, offset, elevationPlan, elevationSlope);
		
		return null;
	}

	@Override
	protected void recalculateBounds() {
		if (!isValid2())
			return;
		
		// getParent allocates a new polyline. applyTransform clears this field first so the
		// rebuilt polyline reflects the new angles.
		if (this.roadPolyline == null) {
			this.roadPolyline = (CadRoadPolyline)getParent();
		}

		// One-element arrays serve as out-parameters for clipToRect.
		double[] dMinX = new double[1];
		double[] dMaxX = new double[1];
		double[] dMinY = new double[1];
		double[] dMaxY = new double[1];
		
		// When clipToRect returns false, the previous bounds are kept.
		if (roadPolyline.clipToRect(dMinX, dMaxX, dMinY, dMaxY, false)) {
			minX = dMinX[0];
			maxX = dMaxX[0];
			minY = dMinY[0];
			maxY = dMaxY[0];
		}
	}

	@Override
	protected void refreshBounds() {
		// Bounds are always recomputed in full through the cached polyline.
		this.recalculateBounds();
	}
	
	@Override
	public boolean resetData() {
		// Only clears resolved, so drawing falls back to building a polyline per call. It always
		// reports false.
		resolved = false;
		return false;
	}

	@Override
	public boolean onElementsChanged() {
		// Marks the arc resolved and refreshes bounds, which also builds the polyline cache. It
		// always returns true.
		resolved = true;
		recalculateBounds();
		return resolved;
	}

	@Override
	public boolean applyTransform(double distance, boolean atStart) {
		if (!isValid2())
			return false;

		// distance is measured along the curve, so distance / dR radians are converted to degrees.
		// A positive value lowers the start angle or raises the end angle; a negative one shortens
		// the arc. With R = 10 and distance = 1 the change is 5.7296°, so a start of 2° becomes
		// −3.7296° and wraps to 356.2704°.
		double dR = ((LengthElement) this.elements.get(1)).length;
		if (atStart) {
			AngleElement angleStart = (AngleElement) this.elements.get(2);
			double dAngle = angleStart.angle - distance / dR * 180.0 / Math.PI;
			angleStart.angle = dAngle;
			// The start angle wraps only below 0° and the end angle only above 360°, once each.
			if (dAngle < 0.0)
				angleStart.angle = dAngle + 360.0;
		} else {
			AngleElement angleEnd = (AngleElement) this.elements.get(3);
			double dAngle = angleEnd.angle + distance / dR * 180.0 / Math.PI;
			angleEnd.angle = dAngle;
			if (dAngle > 360.0)
				angleEnd.angle = dAngle - 360.0;
		}

		// keep the linked drawing object in step with the new angles
		long objectId = this.nativeObject;
		// Only ids that still resolve to an McDbArc are updated. Angles go back in radians, cast
		// to float.
		if (objectId > 0L && MxFunction.getTypeName(objectId).equals("McDbArc")) {
			McDbArc pArc = new McDbArc(this.nativeObject);
			if (atStart)
				pArc.setStartAngle((float) (((AngleElement) this.elements.get(2)).angle * Math.PI / 180.0));
			else
				pArc.setEndAngle((float) (((AngleElement) this.elements.get(3)).angle * Math.PI / 180.0));
		}

		// Dropping the cache makes refreshBounds rebuild the polyline from the changed angles.
		this.roadPolyline = null;
		refreshBounds();
		this.modified = true;
		return true;
	}

	@Override
	public PolylineElement getParent() {
		// Returns null for an incomplete arc. Otherwise builds a new polyline on each call.
		if (!isValid2())
			return null;
		
		// Copies color, start station, width and type code so delegated drawing and stake queries
		// match the arc.
		CadRoadPolyline arcPolyline = new CadRoadPolyline();
		arcPolyline.setColor(getColor());
		arcPolyline.setStartStation(this.getStartStation());
		arcPolyline.setSpacing(this.getLength());
		arcPolyline.setStyle(this.getPointCount());

		Point3D pointCenter = (Point3D) this.elements.get(0);
		LengthElement radius = (LengthElement) this.elements.get(1);
		AngleElement angleStart = (AngleElement) this.elements.get(2);
		AngleElement angleEnd = (AngleElement) this.elements.get(3);
		
		// compute rotation angle
		double dRotationAngle = (360.0 - angleStart.angle) * Math.PI / 180.0 + 0.5 * Math.PI;
		double dAngleEnd = (360.0 - angleEnd.angle) * Math.PI / 180.0 + 0.5 * Math.PI;
		if (dAngleEnd > dRotationAngle) {
			dAngleEnd -= 2.0 * Math.PI;
		}
		
		Point3D point3D = new Point3D();
		// The first vertex lies at θ start and the second at θ end on the circle, both at the
		// center's elevation.
		point3D.easting = pointCenter.easting + radius.length * Math.cos(dRotationAngle);
		point3D.northing = pointCenter.northing + radius.length * Math.sin(dRotationAngle);
		point3D.elevation = pointCenter.elevation;
		arcPolyline.addElement(point3D);

		Point3D pointEnd = new Point3D();
		pointEnd.easting = pointCenter.easting + radius.length * Math.cos(dAngleEnd);
		pointEnd.northing = pointCenter.northing + radius.length * Math.sin(dAngleEnd);
		pointEnd.elevation = pointCenter.elevation;
		arcPolyline.addElement(pointEnd);
		
		// Half the chord between the two vertices.
		double dLength = point3D.distanceTo(pointEnd) / 2.0;
		double bulge = 0.0;
		// Bulge is the sagitta divided by the half chord. The sagitta is R − √(R² − h²) for sweeps
		// up to π and R + √(R² − h²) for larger sweeps. For a quarter arc with R = 10: h = 7.071,
		// and bulge = (10 − 7.071) / 7.071 = 0.4142.
		if (dRotationAngle - dAngleEnd > Math.PI) {
			bulge = (radius.length + Math.sqrt(radius.length * radius.length - dLength * dLength)) / dLength;
		} else {
			bulge = (radius.length - Math.sqrt(radius.length * radius.length - dLength * dLength)) / dLength;
		}
		
		// The bulge applies to segment 0, the only segment. onElementsChanged lets the polyline
		// set up its derived data.
		arcPolyline.setBulge(0, bulge);
		arcPolyline.onElementsChanged();
		return arcPolyline;
	}

	@Override
	public boolean addElement(BaseElement baseElement) {
		// When the center is present and a point is tapped, that one point supplies two elements:
		// the radius from the distance and the start angle from the center's azimuthTo.
		if (this.elements.size() == 1 && ElementType.ELEMENT_TYPE_POINT == baseElement.getType()) {
			// 添加半径..起始角度
			LengthElement lengthElement = new LengthElement();
			lengthElement.length = ((Point3D) this.elements.get(0)).distanceTo((Point3D) baseElement);
			super.addElement(lengthElement);

			AngleElement angleElement = new AngleElement();
			angleElement.angle = ((Point3D) this.elements.get(0)).azimuthTo((Point3D) baseElement);
			return super.addElement(angleElement);
		} else if (this.elements.size() == 3 && ElementType.ELEMENT_TYPE_POINT == baseElement.getType()) {
			AngleElement angleElement = new AngleElement();
			angleElement.angle = ((Point3D) this.elements.get(0)).azimuthTo((Point3D) baseElement);
			// An end point at the same angle as the start is refused, so the arc never has zero
			// sweep through this path.
			if (angleElement.isSame(this.elements.get(2)))
				return false;
			return super.addElement(angleElement);
		} else if (this.elements.size() == 3 && baseElement.isSame(this.elements.get(2))) {
			return false;
		}

		// All other cases are appended unchanged, including the center and the radius and angle
		// elements from the constructor and loadFromBytes.
		return super.addElement(baseElement);
	}

	@Override
	public Point3D projectPoint(Point3D point3D) {
		Point3D	pointResult = null;
		// locateStake's deltas are arc point minus input. Adding them back gives the nearest point
		// on the circle and the center's elevation. deltaNorth was built from the easting field,
		// so it is added back to easting. Returns null when the point cannot be located.
		if (isValid2() && point3D != null) {
			tagStakeResult stakeResult = new tagStakeResult();
			if (locateStake(point3D.easting, point3D.northing, point3D.elevation, stakeResult)) {
				pointResult = new Point3D();
				pointResult.easting = point3D.easting + stakeResult.getDeltaNorth();
				pointResult.northing = point3D.northing + stakeResult.getDeltaEast();
				pointResult.elevation = point3D.elevation + stakeResult.getDeltaHeight();
			}
		}
		
		return pointResult;
	}

	@Override
	public boolean fillStakeNode(double station, double dOffset, tagStakeNode node) {
		if (node == null || !isValid2())
			return false;

		Point3D pointCenter = (Point3D) this.elements.get(0);
		double dR = ((LengthElement) this.elements.get(1)).length;
		// θ falls as the station grows: θ = θ start − (station − start station) / R. With a stored
		// start of 0°, R = 10 and 15.708 m past the start, θ goes from 5π/2 to 2π. The station is
		// not clamped to the arc's range.
		double dAngle = (360.0 - ((AngleElement) this.elements.get(2)).angle) * Math.PI / 180.0 + 0.5 * Math.PI
				- (station - getStartStation()) / dR;
		double dx = pointCenter.easting + Math.cos(dAngle) * dR;
		double dy = pointCenter.northing + Math.sin(dAngle) * dR;

		node.setMileage(station);
		// The azimuth is θ in degrees and is not wrapped, so values up to 450 can appear.
		node.setAzimuth(180.0 * dAngle / Math.PI);
		node.setOffset(dOffset);

		// move perpendicular to the tangent by the offset
		double dNormal = dAngle - 0.5 * Math.PI;
		node.setNorth(dx - Math.sin(dNormal) * dOffset);
		node.setEast(dy + dOffset * Math.cos(dNormal));
		node.setHeight(pointCenter.elevation);
		// The node name is the station in the project length unit, with two decimals.
		node.setName(TextUtil.format2("%.2f", ProjectManager.getInstance().getLengthUnit().fromMeters(station)));
		return true;
	}
	
	@Override
	public boolean locateStake(double easting, double northing, double elevation, tagStakeResult stakeResult) {
		if (stakeResult == null || !isValid2())
			return false;

		// Clears any previous values before filling.
		stakeResult.reset();
		
		Point3D pointCenter = (Point3D) this.elements.get(0);
		double dR = ((LengthElement) this.elements.get(1)).length;
		double dAngleStart = (360.0 - ((AngleElement) this.elements.get(2)).angle) * Math.PI / 180.0 + 0.5 * Math.PI;
		// For stored angles in 0–360°, each θ is brought down once from (2π, 5π/2] into (0, 2π].
		// The end is then moved below the start, so the arc spans [θ end, θ start].
		if (dAngleStart > 2.0 * Math.PI)
			dAngleStart -= 2.0 * Math.PI;

		double dAngleEnd = (360.0 - ((AngleElement) this.elements.get(3)).angle) * Math.PI / 180.0 + 0.5 * Math.PI;
		if (dAngleEnd > 2.0 * Math.PI)
			dAngleEnd -= 2.0 * Math.PI;
		
		if (dAngleEnd > dAngleStart)
			dAngleEnd -= 2.0 * Math.PI;

		// A radius below 0.0001 cannot give a station, so the call returns false.
		if (dR < 0.0001)
			return false;
		
		Point3D pointPosition = new Point3D();
		pointPosition.easting = easting;
		pointPosition.northing = northing;
		pointPosition.elevation = elevation;

		// The point's azimuth is converted to radians. When it lies above θ start, it is shifted
		// down by 2π so it can be compared with the range.
		double dAngle = pointCenter.azimuthTo(pointPosition) * Math.PI / 180.0;
		if (dAngle > dAngleStart) dAngle -= 2.0 * Math.PI;
		// A point outside the sweep is handed to the cached polyline's locateStake. Without a
		// cache, the call returns false.
		if (dAngle < dAngleEnd) {
			if (this.roadPolyline != null)
				return this.roadPolyline.locateStake(easting, northing, elevation, stakeResult);
			return false;
		}

		double dOffset = pointCenter.distanceTo(pointPosition);
		// Mileage is the arc length from the start to the point's angle. With θ start = π/2, a
		// point angle of π/4 and R = 10, the mileage is the start station plus 7.854.
		stakeResult.setMileage(getStartStation() + (dAngleStart - dAngle) * dR);
		// The offset is positive inside the circle. A point 8 from the center with R = 10 gives
		// +2.
		stakeResult.setOffset(dR - dOffset);

		// This is the circle point at the point's own angle, the foot of the radial line through
		// it.
		double dx = pointCenter.easting + dR * Math.cos(dAngle);
		double dy = pointCenter.northing + dR * Math.sin(dAngle);
		stakeResult.setDeltaNorth(dx - easting);
		stakeResult.setDeltaEast(dy - northing);
		stakeResult.setDeltaHeight(pointCenter.elevation - elevation);
		stakeResult.setDesignHeight(pointCenter.elevation);
		stakeResult.setDistance(NumberParser.calcDistance(0, 0, stakeResult.getDeltaEast(), stakeResult.getDeltaNorth()));
		stakeResult.setAzimuth(NumberParser.calcAzimuth(0, 0, stakeResult.getDeltaNorth(), stakeResult.getDeltaEast()));
		// The line azimuth is stored in radians here, while fillStakeNode uses degrees.
		stakeResult.setLineAzimuth(dAngle);
		
		// The rotation is in radians. It rotates the deltas below and is converted to degrees for
		// the corrected azimuth.
		double dRotateAngle = CoordSystemManager2.getInstance().getRotationAngle();

		stakeResult.setCorrectedDeltaNorth(Math.cos(dRotateAngle) * stakeResult.getDeltaNorth() + Math.sin(dRotateAngle) * stakeResult.getDeltaEast());
		stakeResult.setCorrectedDeltaEast(-Math.sin(dRotateAngle) * stakeResult.getDeltaNorth() + Math.cos(dRotateAngle) * stakeResult.getDeltaEast());
		stakeResult.setCorrectedAzimuth(NumberParser.normalizeAngle(stakeResult.getAzimuth() - dRotateAngle / Math.PI * 180.0));
		
		// Holds the device azimuth first, then the bearing to the target relative to the device
		// heading, in degrees. Example: target 30° and device 90° give −60, which becomes 300.
		double dTargetDistance = DisplayItemFormatter.getInstance().getDeviceAzimuth();
		dTargetDistance = stakeResult.getAzimuth() - dTargetDistance;
		// wrap non-positive angles by one full turn
		if (!(dTargetDistance > 0))
			dTargetDistance += 360.0;

		// Splits the target distance into components along and across the device heading.
		double dDistance = stakeResult.getDistance();
		double dAngle2 = dTargetDistance * Math.PI / 180.0 + 0.0;
		double xT = Math.cos(dAngle2) * dDistance;
		double yT = dDistance * Math.sin(dAngle2);
		
		stakeResult.setFootNorth(xT);
		stakeResult.setFootEast(yT);
		
		return true;
	}
	
	@Override
	public long drawEntity(boolean bSaveDrawCenter, int type) {
		// An incomplete arc draws nothing and returns id 0.
		if (!isValid2())
			return 0L;
		
		// Color 0 keeps the current draw color, and the arc is set to index 256 after drawing.
		if (this.color != 0 )
			MxLibDraw.setDrawColor(splitColor(this.color));

		MxLibDraw.setLineWidth((float) this.lineWidth);
		// Code 0 sets no line type, which is why the reset below is skipped for it.
		switch (this.lineType) {
		case 1:
			MxLibDraw.setLineType("DASHED");
			break;
		case 2:
			MxLibDraw.setLineType("DOT");
			break;
		case 3:
			MxLibDraw.setLineType("CENTER");
			break;
		default:
			break;
		}

		Point3D pointCenter = (Point3D) this.elements.get(0);
		double dR = ((LengthElement) this.elements.get(1)).length;
		double dAngleStart = ((AngleElement) this.elements.get(2)).angle * Math.PI / 180.0;
		double dAngleEnd = ((AngleElement) this.elements.get(3)).angle * Math.PI / 180.0;
		// Northing is passed as x and easting as y, the reverse of how the constructor stored the
		// drawing's axes. Angles go back to radians.
		long idArc = MxLibDraw.drawArc(roundDistance(pointCenter.northing), roundDistance(pointCenter.easting),
				roundDistance(dR), dAngleStart, dAngleEnd);

		McDbArc pArc = new McDbArc(idArc);
		// With bSaveDrawCenter set, the arc's z is set to the rounded center elevation.
		if (bSaveDrawCenter) {
			McGePoint3d pt = pArc.getCenter();
			pt.z = roundDistance(pointCenter.elevation);
			pArc.setCenter(pt);
		}

		// Resets global draw width and line type so later entities do not inherit them.
		MxLibDraw.setLineWidth(0.0f);
		if (this.lineType != 0)
			MxLibDraw.setLineType("");

		if (this.color == 0)
			pArc.setColorIndex(256);
		
		// Bit value 2 of type requests the length label.
		if ((type & 2) > 0) {
			// Draw Text
			MxLibDraw.setDrawColor(splitColor(Color.BLACK));

			String text = "";
			UnitType unitType = ProjectManager.getInstance().getLengthUnit();
			double dTotalLength = getTotalLength();		
			text = TextUtil.formatDouble(unitType.fromMeters(dTotalLength)) + unitType.getSuffix();

			Point3D anchorPoint = getAnchorPoint();
			if (anchorPoint != null) {
				double dX = roundDistance(anchorPoint.northing);
				double dY = roundDistance(anchorPoint.easting);
				// Text height is 5% of the arc length. A 15.708 m arc gets a height of 0.785.
				double dTextWidth = dTotalLength * 0.05;
				
				long idText = MxLibDraw.drawText(dX, dY, roundDistance(dTextWidth), text);
				McDbText pText = new McDbText(idText);

				McGePoint3d pt = pText.position();
				if (bSaveDrawCenter)
					pt.z = roundDistance(anchorPoint.elevation);
				pText.setPosition(pt);
				pText.setHeight(dTextWidth);
				pText.setWidthFactor(1.0);
				pText.setRotation(0.0);
				pText.setHorizontalMode(1);
				pText.setVerticalMode(2);
			}
		}

		// Returns the arc's id even when a label was also drawn.
		return idArc;
	}
	
	@Override
	public void drawElement(Canvas canvas, MapTransform mapTransform, Paint objPaint, boolean bHighlight) {
		// Uses the cached polyline only while resolved. Otherwise it builds one from getParent for
		// this call.
		PolylineElement element = this.roadPolyline;
		
		if (!resolved)
			element = getParent();
		if (!isValid2() || element == null)
			return;

		int nColor = Color.BLACK;
		
		// Custom colors apply only when not highlighting. The paint's color is saved and restored
		// at the end.
		if (this.color != 0 && !bHighlight) {
			nColor = objPaint.getColor();
			
			// When the entity color equals mapTransform.getPointDigits(), the paint takes
			// getLineDigits() instead.
			if (this.color == mapTransform.getPointDigits())
				objPaint.setColor(mapTransform.getLineDigits());
			else
				objPaint.setColor(this.color);
		}

		// The polyline draws with showNorth off, and the flag is restored right after. The length
		// label is drawn only when the flag was on.
		boolean	bOldShowNorth = NavigationMarkerDrawer.showNorth;
		NavigationMarkerDrawer.showNorth = false;
		element.drawElement(canvas, mapTransform, objPaint, bHighlight, true);
		NavigationMarkerDrawer.showNorth = bOldShowNorth;
		
		// 显示长度
		if (bOldShowNorth) {
			Paint.Style style = objPaint.getStyle();
			Paint.Align align = objPaint.getTextAlign();
			objPaint.setStyle(Paint.Style.FILL);
			objPaint.setTextAlign(Paint.Align.CENTER);

			float fTextSize = objPaint.getTextSize();
			// When a point text height is configured, the label uses 0.8 of it in screen units.
			if (SystemConfig.getInstance().getPointTextHeight() > 0.0001)
				objPaint.setTextSize(mapTransform.toScreenLengthY(SystemConfig.getInstance()
						.getPointTextHeight() * 0.8f));

			int nTextColor = objPaint.getColor();
			objPaint.setColor(Color.BLACK);

			// The label sits at the mid-arc anchor point. Style, alignment, size and color are
			// restored afterwards.
			Point3D pt = getAnchorPoint();
			if (pt != null) {
				Point point = mapTransform.coordToScreen(pt.easting, pt.northing);
				UnitType unitType = ProjectManager.getInstance().getLengthUnit();
				double dLength = getTotalLength();
				String txt = TextUtil.formatDouble(unitType.fromMeters(dLength)) + unitType.getSuffix();

				canvas.drawText(txt, (float) point.x, (float) point.y, objPaint);
			}

			objPaint.setColor(nTextColor);
			objPaint.setStyle(style);
			objPaint.setTextAlign(align);
			objPaint.setTextSize(fTextSize);
		}

		if (this.color != 0 && !bHighlight)
			objPaint.setColor(nColor);
	}

	@Override
	public void drawHighlight(Canvas canvas, MapTransform mapTransform, Paint objPaint) {
		// Highlighting goes through the same cached-or-fresh polyline choice as drawElement.
		PolylineElement element = this.roadPolyline;
		
		if (!resolved)
			element = getParent();
		if (!isValid2() || element == null)
			return;

		element.drawHighlight(canvas, mapTransform, objPaint);
	}

	@Override
	public void drawPoints(Canvas canvas, MapTransform mapTransform, Paint objPaint, Point3D pointPosition) {
		// editting
		if (this.elements.size() == 3 && pointPosition != null) {
			// Dashed 8/8 strokes mark the preview. The effect is removed afterwards so other
			// drawing is not dashed.
			objPaint.setPathEffect(new DashPathEffect(new float[] { 8.0f, 8.0f }, 0));
			
			CadArcEntity	tempEntity = new CadArcEntity();
			tempEntity.addElement(this.elements.get(0));
			tempEntity.addElement(this.elements.get(1));
			tempEntity.addElement(this.elements.get(2));
			// With three elements present, the cursor point becomes the end angle through
			// addElement. If its angle matches the start, it is refused, and the preview draws
			// nothing.
			tempEntity.addElement(pointPosition);

			tempEntity.drawElement(canvas, mapTransform, objPaint, true);
			
			objPaint.setPathEffect(null);
		}
		
		// The base draws the vertex markers without a cursor position.
		super.drawPoints(canvas, mapTransform, objPaint, null);
	}

	@Override
	public void handleTap(Point screenPoint, Point3D mapPoint, double[] mapTolerance, Canvas canvas, MapTransform mapTransform, Paint paint) {
		// Taps are handled only when the arc is complete and the polyline cache exists.
		if (isValid2() && this.roadPolyline != null) {
			this.roadPolyline.handleTap(screenPoint, mapPoint, mapTolerance, canvas, mapTransform, paint);
		}
	}

	@Override
	public boolean hitTest(tagRect extent, double toleranceX, double toleranceY, VectorNodeNE nearestNode) {
		// Hit testing uses the cached polyline and reports no hit when there is none.
		if (this.roadPolyline != null) {
			return this.roadPolyline.hitTest(extent, toleranceX, toleranceY, nearestNode);
		}
		return false;
	}

	@Override
	public void invalidate() {
	}
}
