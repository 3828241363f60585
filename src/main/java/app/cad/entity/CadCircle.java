/*
 * Models a circle as two elements: a center point at index 0 and a radius length at index 1. It
 * counts as complete only when exactly those two exist. Geometry queries read those two elements:
 * a point's station and offset, stake placement, projection, circle–circle intersections, bounds
 * and area. Stations are measured along the rim from the start station. The circle is written to
 * and read from a 52-byte record and an MxDraw CAD circle, and drawn on an Android canvas. The CAD
 * center's x becomes northing and its y becomes easting, and drawEntity passes northing before
 * easting.
 */
package app.cad.entity;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PathEffect;
import android.graphics.Point;

import com.MxDraw.McDbCircle;
import com.MxDraw.McDbText;
import com.MxDraw.McGePoint3d;
import com.MxDraw.MxFunction;
import com.MxDraw.MxLibDraw;
import com.alpha.surpro.R;
import app.map.MapTransform;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;
import com.melvilor.base.AppHelper;
import com.melvilor.base.NumberParser;
import com.melvilor.base.TextUtil;
import com.melvilor.base.UnitType;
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

import java.util.ArrayList;

/**
 * A circle is built in one of three ways: by adding a center and then a rim point or radius
 * through addElement, by loadFromBytes, or from a CAD circle. Most geometry methods cast elements
 * 0 and 1 directly, so that order must hold.
 */
public class CadCircle extends BoundedEntity
{
	/**
	 * Holds the start station that getStartStation returns and setStartStation sets. It is the
	 * mileage at angle zero on the rim and the first double in the byte record.
	 */
	protected double	startAngle 	= 0.0;
	/**
	 * Line width in map units. drawElement converts it to pixels and adds it to the paint's own
	 * width, drawEntity hands it to the CAD library, and getLength returns it.
	 */
	protected double	lineWidth 	= 0.0;
	protected int		lineType	= 0;	// 0.默认; 1.虚线; 2.点线; 3.中心线

	public CadCircle()
	{
		super();
	}
	
	@Override
	public void setSpacing(double spacing)
	{
		// The entity is marked modified only when the width moves by at least 0.0001, so setting
		// the same width again leaves the dirty flag alone.
		if (Math.abs(this.lineWidth - spacing) < 0.0001)
		{
			return;
		}
		
		this.lineWidth = spacing;
		this.modified = true;			
	}

	@Override
	public void setStyle(int style)
	{
		// The entity is marked modified only on an actual change of line type code.
		if (this.lineType == style)
		{
			return;
		}
		
		this.lineType = style;
		this.modified = true;			
	}
	
	@Override
	public boolean loadFromBytes(byte[] data)
	{
		// Reads the layout that toBytes writes: start station, center easting, northing, elevation
		// and radius as doubles at offsets 0, 8, 16, 24 and 32. An optional line width follows at
		// 40 and an int line type at 48. Data under 40 bytes is rejected.
		if (data == null)
		{
			return false;
		}

		if (data.length < 40)
		{
			return false;
		}
		
		this.startAngle = readDouble(data, 0);

		Point3D point = new Point3D();
		point.easting = readDouble(data, 8);
		point.northing = readDouble(data, 16);
		point.elevation = readDouble(data, 24);
		// A NaN elevation becomes 0, so height deltas and interpolated intersection heights stay
		// finite.
		if( Double.isNaN(point.elevation))
		{
			point.elevation = 0.0;
		}
		
		// The center goes in first so it becomes element 0; the LengthElement that follows is
		// stored as is, because addElement only converts points.
		this.addElement(point);

		LengthElement length = new LengthElement();
		length.length = readDouble(data, 32);
		
		// The center is already added at this point, so a NaN radius leaves one element and
		// isValid2 reports false.
		if (Double.isNaN(length.length))
		{
			return false;
		}
		
		this.addElement(length);
		
        // Data without the trailing fields gets width 0 and line type 0.
        if( data.length > 40 )
        {
        	this.lineWidth = readDouble(data, 40);
        }
        else
        {
        	this.lineWidth = 0.0;
        }
		
        if( data.length > 48 )
        {
        	this.lineType = readInt(data, 48);
        }
        else
        {
        	this.lineType = 0;
        }
		
		this.onElementsChanged();
		// A freshly loaded circle counts as unmodified.
		this.modified = false;

		return true;
	}
	
	@Override
	public void setStartStation(double station)
	{
		// The 0.0001 tolerance means tiny station changes neither store nor set the modified flag.
		if( Math.abs(station - this.startAngle) < 0.0001 )
		{
			return ;
		}
		
		this.startAngle = station;
		this.modified = true;
	}	

	// 获取圆面积
	public double getArea()
	{
		// Returns -1 for an incomplete circle. Otherwise it returns r² times 3.1415926, so radius
		// 10 gives 314.15926 in the square of the stored length unit.
		if( !isValid2() )
		{
			return -1.0;
		}

		double dRadius = ((LengthElement)this.elements.get(1)).length;
		
		return 3.1415926 * dRadius * dRadius;
	}
	
	// 判断外推点在线段的位置
	@Override
	public boolean locateStake(double e, double n, double z, tagStakeResult stakeResult)
	{
		// Reads elements 0 and 1 without an isValid2 check, so both must exist. A radius under
		// 0.0001 returns false with the result left reset.
		stakeResult.reset();
		
		Point3D point_center = (Point3D)this.elements.get(0);
		double  dRadius = ((LengthElement)this.elements.get(1)).length;

		if( dRadius < 0.0001 )
		{
			return false;
		}
		
		Point3D	stakeCoord = new Point3D();
		stakeCoord.easting 	 = e;
		stakeCoord.northing  = n;
		stakeCoord.elevation = z;
		
		// azimuthTo gives degrees, converted to radians here. Negative angles are lifted into 0 to
		// 2π, so mileage is never below the start station. Example: radius 10 at azimuth 90
		// degrees gives π/2 and a mileage of start + 15.708.
		double dAngleRadian = point_center.azimuthTo(stakeCoord) * Math.PI / 180.0;

		// 计算角度
		if (dAngleRadian < 0.0)
		{
			dAngleRadian += Math.PI * 2;
		}
		
		
		// 2. 计算到圆心的距离
		double dDistToCenter = point_center.distanceTo(stakeCoord);

		// 3. 计算偏距
		// 3.1 偏距
		double dDistanceOffset = dRadius - dDistToCenter;
		// 3.2 偏距点里程
		stakeResult.setMileage(this.getStartStation() + dAngleRadian * dRadius);
		// The offset is radius minus distance to the center: positive inside, negative outside.
		// Radius 10 with the point 13 away gives -3.
		stakeResult.setOffset(dDistanceOffset);

		// 3.3 偏距点坐标
		double ogrinE = point_center.easting + Math.cos(dAngleRadian) * dRadius;
		double ogrinN = point_center.northing + Math.sin(dAngleRadian) * dRadius;
		
		// The rim foot lies at the point's angle, with cos applied to easting and sin to northing.
		// The easting difference goes to setDeltaNorth and the northing difference to
		// setDeltaEast; projectPoint adds them back in that same pairing.
		stakeResult.setDeltaNorth(ogrinE - e);
		stakeResult.setDeltaEast(ogrinN - n);
		// Height delta and design height both come from the center elevation, since the circle has
		// one height.
		stakeResult.setDeltaHeight(point_center.elevation - z);
		stakeResult.setDesignHeight(point_center.elevation);
		// Plan distance and azimuth are taken from the two deltas measured from the origin.
		stakeResult.setDistance(NumberParser.calcDistance(0.0, 0.0, stakeResult.getDeltaEast(), stakeResult.getDeltaNorth()));
		stakeResult.setAzimuth(NumberParser.calcAzimuth(0.0, 0.0, stakeResult.getDeltaNorth(), stakeResult.getDeltaEast()));

		// The coordinate-system rotation is used as radians in cos and sin, which split the delta
		// into forward and right parts. It is converted to degrees before being subtracted from
		// the azimuth to get the relative angle.
		double	dHvRotation = CoordSystemManager2.getInstance().getRotationAngle();
		stakeResult.setDeltaForward(Math.cos(dHvRotation) * stakeResult.getDeltaNorth() + Math.sin(dHvRotation) * stakeResult.getDeltaEast());
		stakeResult.setDeltaRight(-Math.sin(dHvRotation) * stakeResult.getDeltaNorth() + Math.cos(dHvRotation) * stakeResult.getDeltaEast());
		stakeResult.setRelativeAngle(NumberParser.normalizeAngle(stakeResult.getAzimuth() - dHvRotation / Math.PI * 180.0));

		// Angle in degrees between the stake azimuth and the device azimuth. Zero or a negative
		// value gets 360 added, and so does NaN, because !(x > 0) holds for NaN.
		double dStakeCross = stakeResult.getAzimuth() - DisplayItemFormatter.getInstance().getDeviceAzimuth();
		if (!(dStakeCross > 0))
		{
			dStakeCross += 360.0;
		}
		//离轴
		double dOffsetTo0 = stakeResult.getOffset();
		// The offset is split along that crossing angle: cos goes to the east foot value and sin
		// to the north one.
		double dEasting   = dOffsetTo0 * Math.cos(0 + dStakeCross * Math.PI / 180) ;
		double dNorthing  = dOffsetTo0 * Math.sin(0 + dStakeCross * Math.PI / 180) ;
		
		stakeResult.setFootEast(dEasting);
		stakeResult.setFootNorth(dNorthing);
		
		
		return true;
	}
	
	// 获取圆点坐标
	public Point3D getCenterPoint()
	{
		// Returns the stored center object itself, or null when the circle is incomplete.
		if( !isValid2() )
		{
			return null;
		}
		
		return (Point3D)this.elements.get(0);
	}
	
	// 转换为多段线
	@Override
	public PolylineElement getParent()
	{
		// Builds a closed road polyline with vertices at center + r east, center − r east, and the
		// first vertex again. Bulge 1.0 on both segments makes each a half circle in the usual
		// bulge convention. Center (100, 50) with r 5 gives (105, 50), (95, 50), (105, 50). Color
		// and start station carry over.
		if( !isValid2() )
		{
			return null;
		}
		
		Point3D point_center = (Point3D)this.elements.get(0);
		double  dRadius = ((LengthElement)this.elements.get(1)).length;

		CadRoadPolyline	entityPolyline = new CadRoadPolyline();
		entityPolyline.setColor(this.getColor());
		entityPolyline.setStartStation(this.getStartStation());

		Point3D point_0 = new Point3D();
		point_0.copyFrom(point_center);
		point_0.easting += dRadius;
		entityPolyline.addElement(point_0);

		Point3D point_1 = new Point3D();
		point_1.copyFrom(point_center);
		point_1.easting -= dRadius;
		entityPolyline.addElement(point_1);

		Point3D point_2 = new Point3D();
		point_2.copyFrom(point_0);
		entityPolyline.addElement(point_2);

		entityPolyline.setBulge(0, 1.0);
		entityPolyline.setBulge(1, 1.0);

		entityPolyline.onElementsChanged();
		
		return entityPolyline;
	}

	// 获取圆半径
	public double getRadius()
	{
		if( !isValid2() )
		{
			return -1.0;
		}
		
		return ((LengthElement)this.elements.get(1)).length;
	}
	
	// 元素列表改变
	@Override
	public boolean onElementsChanged()
	{
		return false;
	}
	
	@Override
	public boolean addElement(BaseElement dbElement)
	{
		// Once the center exists, a second point is turned into a radius equal to its distance
		// from the center. Center (0, 0) plus point (3, 4) stores radius 5. This is how a picked
		// rim point or the mouse point in drawPoints becomes element 1; any other element passes
		// through unchanged.
		if( this.elements.size() == 1 && ElementType.ELEMENT_TYPE_POINT ==  dbElement.getType() )
		{
			// 以点到圆心的距离作为半径
			LengthElement lengthElement = new LengthElement();
			lengthElement.length = ((Point3D)this.elements.get(0)).distanceTo(dbElement);
			
			return super.addElement(lengthElement);
		}
		
		return super.addElement(dbElement);
	}
	
	// 更新范围
	@Override
	protected void recalculateBounds()
	{
		// The box is the center ± r on both axes; an incomplete circle keeps the previous bounds.
		// Center (100, 200) with r 5 gives x 95..105 and y 195..205.
		if( !isValid2() )
		{
			return ;
		}
		
		Point3D point_center = (Point3D)this.elements.get(0);
		double  dRadius = ((LengthElement)this.elements.get(1)).length;
		
		
		this.minX = point_center.easting - dRadius;
		this.maxX = point_center.easting + dRadius;
		this.minY = point_center.northing - dRadius;
		this.maxY = point_center.northing + dRadius;
	}
	
	// 获取对象类型
	@Override
	public ElementType getElementType()
	{
		// Reports which element is expected next: a point for the center when empty, a length for
		// the radius after that, and null once complete. getDescription follows the same counts.
		switch (this.elements.size())
		{
		case 0:
			return ElementType.ELEMENT_TYPE_POINT;
		case 1:
			return ElementType.ELEMENT_TYPE_LENGTH;
		}
		
		return ElementType.ELEMENT_TYPE_NULL;
	}
	
	@Override
	public Point3D getAnchorPoint()
	{
		if (isValid2())
		{
			return (Point3D)this.elements.get(0);		
		}
		
		return null;
	}
	
	@Override
	public long drawEntity(boolean isPrintLabel, int nCadRotation)
	{	
		// Draws nothing and returns 0 when incomplete; otherwise it returns the CAD id of the new
		// circle.
		if( !isValid2() )
		{
			return 0;
		}
		
	    // A color of 0 means the circle has no own color. The current draw color is kept, and the
	    // circle is given index 256 further down, which the CAD constructor reads back as no
	    // color.
	    if( this.color != 0 )
	    {		
	    	MxLibDraw.setDrawColor(splitColor(this.color));
	    }
	    
	    MxLibDraw.setLineWidth((float)this.lineWidth);
	    
	    // Code 0 and unknown codes set no line type, so the library's current type applies.
	    switch( this.lineType )
	    {
	    case 1:	//	1.虚线
	    	MxLibDraw.setLineType("DASHED");
	    	break;
	    case 2:	//	2.点线
	    	MxLibDraw.setLineType("DOT");
	    	break;	
	    case 3:	//	3.中心线
	    	MxLibDraw.setLineType("CENTER");
	    	break;
	    }
	      			
		Point3D		point_center = (Point3D)this.elements.get(0);
		LengthElement length = (LengthElement)this.elements.get(1);
		
		// Northing is passed before easting, matching the constructor's mapping of CAD x to
		// northing.
		long	nID = MxLibDraw.drawCircle(roundDistance(point_center.northing), roundDistance(point_center.easting), roundDistance(length.length));
		McDbCircle mcDbCircle = new McDbCircle(nID);
		// The center height is set only when isPrintLabel is true; otherwise the z from drawCircle
		// stays.
		if (isPrintLabel)
		{
			McGePoint3d		center = mcDbCircle.getCenter();
			center.z = roundDistance(point_center.elevation);
			mcDbCircle.setCenter(center);
		}

		// Width is reset right after the circle, and line type only when one was set, so later CAD
		// draws don't inherit them.
		MxLibDraw.setLineWidth(0.0f);
	    if (this.lineType != 0)
	    {
	    	MxLibDraw.setLineType("");
	    }
		
	    if( this.color == 0 )
	    {
	    	mcDbCircle.setColorIndex(256);	
	    }
	    
	    // Bit 0x04 of nCadRotation requests an area label: black text at the center in project
	    // area units, with a height a tenth of the radius (radius 20 gives 2) and fixed alignment
	    // modes.
	    if( (nCadRotation & 0x04) > 0 )
	    {
	    	MxLibDraw.setDrawColor(splitColor(0xFF000000));

	    	UnitType	unitType = ProjectManager.getInstance().getLengthUnit();
	    	String	strArea = TextUtil.formatDouble(unitType.toAreaUnits(this.getArea())) + unitType.getAreaSuffix();	
	        Point3D anchotPoint = getAnchorPoint();
	        if( anchotPoint != null )
	        {
	        	long nTextID = MxLibDraw.drawText(roundDistance(anchotPoint.northing), roundDistance(anchotPoint.easting), roundDistance(getRadius() * 0.1), strArea);
	        	McDbText mcText = new McDbText(nTextID);
	            McGePoint3d	location = mcText.position();
	            if( isPrintLabel )
	            {
	            	location.z =  roundDistance(anchotPoint.elevation);
	            }
	            mcText.setPosition(location);
	            mcText.setHeight(getRadius() * 0.1);
	            mcText.setWidthFactor(1.0);
	            mcText.setRotation(0.0);
	            mcText.setHorizontalMode(1);
	            mcText.setVerticalMode(2);    
	        }       	    	
	    }
		
		return nID;	
	}

	@Override
	public int getSubType()
	{
		return R.drawable.icon_menu_cad_circle;
	}
	
	// 获取对象描述
	@Override
	public String getDescription(Context context)
	{		
		// Names the element expected next, in step with getElementType; a complete circle gets an
		// empty string.
		switch (this.elements.size())
		{
		case 0:
			return context.getString(R.string.cad_element_type_center_point);
		case 1:
			return context.getString(R.string.cad_element_type_radius);
		}
		
		return "";
	}

	@Override
	public double getTotalLength()
	{
		if( !isValid2() )
		{
			return 0.0;
		}
		
		// Circumference 2πr, e.g. radius 10 gives 62.83; an incomplete circle gives 0.
		return ((LengthElement)this.elements.get(1)).length * Math.PI * 2;
	}

	@Override
	public double getLength()
	{
		// Returns the line width, not a geometric length; getTotalLength gives the perimeter.
		return lineWidth;
	}
	// 获取对象的属性
	@Override
	public ArrayList<NamePair> getLinkedItems()
	{
		// An incomplete circle yields an empty list; otherwise the list holds radius, perimeter
		// and area in the project length unit.
		ArrayList<NamePair> itemList = new ArrayList<>();
		if( !isValid2() )
		{
			return itemList;
		}

		UnitType lengthUnit = ProjectManager.getInstance().getLengthUnit();

		LengthElement	lengthElement = (LengthElement) this.getElement(1);
		NamePair lineItem = new NamePair();
		lineItem.key = AppHelper.getStringById(R.string.string_radius);
		lineItem.value = TextUtil.formatDouble(lengthUnit.fromMeters(lengthElement.length)) + lengthUnit.getSuffix();
		itemList.add(lineItem);		
		
		lineItem = new NamePair();
		lineItem.key = AppHelper.getStringById(R.string.string_perimeter);
		lineItem.value = TextUtil.formatDouble(lengthUnit.fromMeters(this.getTotalLength())) + lengthUnit.getSuffix();
		itemList.add(lineItem);		

		lineItem = new NamePair();
		lineItem.key = AppHelper.getStringById(R.string.label_area);
		
		double dSquareMeter = this.getArea();
		
		lineItem.value = TextUtil.format2("%s%s", TextUtil.formatDouble(lengthUnit.toAreaUnits(dSquareMeter)), lengthUnit.getAreaSuffix());
		
		// Metric projects also show the area in mu, computed as square meters × 0.0015 with three
		// more decimals than distances. 1000 m² shows as 1.5.
		if (AppHelper.isMetricUnit())
		{
			int nDecimal = SystemConfig.getInstance().getDistanceDecimal();
			lineItem.value += TextUtil.format2("(%s亩)", TextUtil.formatDouble(dSquareMeter * 0.0015, nDecimal + 3));
		}

		itemList.add(lineItem);
		

		return itemList;
	}	
	
	// 获取两个entity的交点
	@Override
	public ArrayList<IdPointElement> collectIntersections(BoundedEntity dbBase)
	{
		// Only circle–circle pairs are solved here; a null or non-circle target goes to the base
		// class.
		if( dbBase == null || dbBase.getEntityType() != EntityType.ENTITY_TYPE_CAD_CIRCLE )
		{
			return super.collectIntersections(dbBase);
		}
		
		ArrayList<IdPointElement> pointList = new ArrayList<>();
		
		if( !this.isValid2() || !dbBase.isValid2() )
		{
			return pointList;
		}
		
		Point3D	center0 = (Point3D)this.getElement(0);
		double	radius0 = ((LengthElement)this.getElement(1)).length;

		Point3D	center1 = (Point3D)dbBase.getElement(0);
		double	radius1 = ((LengthElement)dbBase.getElement(1)).length;

		
		// 圆心间距		
		double	dDistance = center0.distanceTo(center1);
		// Centers within 0.0001 of each other in plan count as concentric and yield no points,
		// whatever the radii.
		if( Math.abs(center0.easting - center1.easting) < 0.0001 && Math.abs(center0.northing - center1.northing) < 0.0001 )
		{
			//同心圆
			return pointList;
		}
		// The separation and containment tests are strict and run before the tangency test. A
		// center distance beyond r0 + r1 by less than 0.0001 therefore returns no point.
		if( dDistance > radius0 + radius1 )
		{
			//两圆相离
			return pointList;
		}
		if( dDistance < Math.abs(radius0 - radius1) )
		{
			//大圆包含小圆
			return pointList;
		}
		// Tangency gives one point on the center line, at the larger circle's radius from that
		// circle's center. This covers both outer and inner contact, and elevation is interpolated
		// at the same ratio. c0 (0, 0) r 3 with c1 (5, 0) r 2 gives (3, 0).
		if( Math.abs(dDistance - (radius0 + radius1)) < 0.0001 || Math.abs(dDistance - Math.abs(radius0 - radius1)) < 0.0001  )
		{
			//两圆相切
			IdPointElement idPointElement = new IdPointElement();
			if( radius0 > radius1 )
			{
				idPointElement.easting = center0.easting + (center1.easting - center0.easting) * radius0 / dDistance;
				idPointElement.northing = center0.northing + (center1.northing - center0.northing) * radius0 / dDistance;
				idPointElement.elevation = center0.elevation + (center1.elevation - center0.elevation) * radius0 / dDistance;
			}
			else
			{
				idPointElement.easting = center1.easting + (center0.easting - center1.easting) * radius1 / dDistance;
				idPointElement.northing = center1.northing + (center0.northing - center1.northing) * radius1 / dDistance;
				idPointElement.elevation = center1.elevation + (center0.elevation - center1.elevation) * radius1 / dDistance;
			}		
			
			pointList.add(idPointElement);
			
			return pointList;
		}
		// The chord foot lies on the center line at (r0² − r1² + d²) / (2d) from c0, written as a
		// fraction of the center vector over d². The half-chord sqrt(r0² − foot distance²) is then
		// applied across the center line in both directions.
		if( dDistance < radius0 + radius1 && dDistance > Math.abs(radius0 - radius1) )
		{
			// 两圆相交
			
			double easting = 0.0;
			double northing = 0.0;
			double disX = 0.0;
			double disY = 0.0;
			
			// 圆心东坐标相同
			if( Math.abs(center1.easting - center0.easting) < 0.0001 )
			{
				// With equal eastings the center line runs north, so the chord runs east and the
				// half-chord goes into disX only.
				easting = center0.easting;
				northing = center0.northing + (center1.northing - center0.northing) * (radius0 * radius0 - radius1 * radius1 + dDistance * dDistance) / (2.0 * dDistance * dDistance);
				disX = Math.sqrt(radius0 * radius0 - (easting - easting) * (easting - easting) - (northing - center0.northing) * (northing - center0.northing));
				disY = 0.0;
			}
			// 圆心北坐标相同
			else if( Math.abs(center1.northing - center0.northing) < 0.0001 )
			{
				// With equal northings the chord runs north. c0 (0, 0) r 5 and c1 (8, 0) r 5 give
				// foot easting 8·64/128 = 4 and disY = sqrt(25 − 16) = 3, so the points are (4,
				// −3) and (4, 3).
				easting = center0.easting + (center1.easting - center0.easting) * (radius0 * radius0 - radius1 * radius1 + dDistance * dDistance) / (2.0 * dDistance * dDistance);
				northing = center0.northing;
				disX = 0.0;
				disY = Math.sqrt(radius0 * radius0 - (easting - center0.easting) * (easting - center0.easting) - (northing - northing) * (northing - northing));
			}
			else
			{
				// General case: the center line has slope k and the chord slope m = −1/k. The foot
				// northing follows the center line from c0. The half-chord h is split as disX =
				// h/sqrt(m² + 1) and disY = disX·m.
				double	oc1ExtensionSlop 	= (center0.northing - center1.northing) / (center0.easting - center1.easting);
				double	verticalSlop		= -1.0 / oc1ExtensionSlop;
				
				easting = center0.easting + (center1.easting - center0.easting) * (radius0 * radius0 - radius1 * radius1 + dDistance * dDistance) / (2.0 * dDistance * dDistance);
				northing = center0.northing + oc1ExtensionSlop * (easting - center0.easting);				
				disX = Math.sqrt((radius0 * radius0 - (easting - center0.easting) * (easting - center0.easting) - (northing - center0.northing) * (northing - center0.northing))/(verticalSlop * verticalSlop + 1));
				disY = disX * verticalSlop;
			}
			
			IdPointElement idPointElement = new IdPointElement();
			idPointElement.easting = easting - disX;
			idPointElement.northing = northing - disY;
			// Both points share one elevation, interpolated from the larger circle's center toward
			// the other by its radius over d. With equal radii, reference stays 0 and the c1
			// formula is used.
			int	reference = 0;
			if( radius0 > radius1 )
			{
				reference = 1;
			}
			else if( radius0 < radius1 )
			{
				reference = -1;
			}
			if( reference > 0 )
			{
				idPointElement.elevation = center0.elevation + (center1.elevation - center0.elevation) * radius0 / dDistance;
			}
			else
			{
				idPointElement.elevation = center1.elevation + (center0.elevation - center1.elevation) * radius1 / dDistance;
			}		
			
			pointList.add(idPointElement);
			
			
			idPointElement = new IdPointElement();
			idPointElement.easting = easting + disX;
			idPointElement.northing = northing + disY;
			if( reference > 0 )
			{
				idPointElement.elevation = center0.elevation + (center1.elevation - center0.elevation) * radius0 / dDistance;
			}
			else
			{
				idPointElement.elevation = center1.elevation + (center0.elevation - center1.elevation) * radius1 / dDistance;
			}		
			
			pointList.add(idPointElement);
			
		}		

		return pointList;
	}
	
	
	@Override 
	public EntityType getEntityType()
	{
		return EntityType.ENTITY_TYPE_CAD_CIRCLE;
	}

	// 取得桩点列表
	@Override
	public ArrayList<tagStakeNode> getStakeNodes()
	{
		// Returns one stake node named C at the center with a fixed mileage of -10000000000.0, or
		// null when the circle is incomplete. Easting goes to setNorth and northing to setEast.
		Point3D centerPoint = getAnchorPoint();
		if( centerPoint != null )
		{
			ArrayList<tagStakeNode>  stakeNodeList = new ArrayList<tagStakeNode>();
			tagStakeNode	stakeNode = new tagStakeNode();
			stakeNode.setNorth(centerPoint.easting);
			stakeNode.setEast(centerPoint.northing);
			stakeNode.setHeight(centerPoint.elevation);
			stakeNode.setName("C");
			stakeNode.setMileage(-10000000000.0);
			stakeNodeList.add(stakeNode);
			
			return stakeNodeList;
		}
		
		return null;
	}	
	
	// 计算点到entity的距离
	@Override
	public double getDistanceTo(Point3D	point)
	{
		// Gives |r − distance to center| via locateStake; radius 10 with a point 13 away gives 3.
		// It also returns 0 for an incomplete circle, a null point or a radius under 0.0001, the
		// same value as a point on the rim.
		if( !isValid2() || point == null )
		{
			return 0.0;
		}
		
		tagStakeResult	stakeResult = new tagStakeResult();
		if( this.locateStake(point.easting, point.northing, point.elevation, stakeResult) )
		{
			return Math.abs(stakeResult.getOffset());
		}
		
		return 0.0;
	}
	
	// 拉伸对象
	@Override
	public BoundedEntity scale(double delta)
	{
		// Returns a new circle with delta added to the radius. A delta below −r gives null, so r
		// 10 with −3 gives 7, −10 gives 0, and −12 gives null. Only the start station and the
		// center element are set on the new circle.
		if( !isValid2() || delta < -((LengthElement)this.getElement(1)).length )
		{
			return null;
		}
		
		CadCircle scaledEntity = new CadCircle();
		scaledEntity.setStartStation(this.getStartStation());
		scaledEntity.addElement(this.getElement(0));
		LengthElement radiusElement = new LengthElement();
		radiusElement.length = ((LengthElement)this.getElement(1)).length + delta;
		scaledEntity.addElement(radiusElement);
		
		return scaledEntity;
	}
		
	// 任意点投影
	@Override
	public Point3D projectPoint(Point3D	coordinate)
	{
		// The point plus locateStake's deltas is the rim point at the point's angle, placed at the
		// center's elevation.
		if( !isValid2() || coordinate == null )
		{
			return null;
		}
		
		tagStakeResult	stakeResult = new tagStakeResult();
		if( this.locateStake(coordinate.easting, coordinate.northing, coordinate.elevation, stakeResult) )
		{
			Point3D projectPoint = new Point3D();
			projectPoint.easting = coordinate.easting + stakeResult.getDeltaNorth();
			projectPoint.northing = coordinate.northing + stakeResult.getDeltaEast();
			projectPoint.elevation = coordinate.elevation + stakeResult.getDeltaHeight();
			
			return projectPoint;
		}
		
		return null;
	}

	@Override
	public int getPointCount()
	{
		// Returns the line type code.
		return this.lineType;
	}	
	
	// 根据里程和偏距标记桩点
	@Override
	public boolean fillStakeNode(double station, double offset, tagStakeNode stakeNode)
	{		
		// Elements 0 and 1 are read without an isValid2 check, so both must exist. Stations before
		// the start or beyond start + circumference return false.
		if( station < this.getStartStation() || stakeNode == null )
		{
			return false;
		}
		
		Point3D				point_center 	= (Point3D)this.elements.get(0);
		double				dRadius 		= ((LengthElement)this.elements.get(1)).length;
		
		double 			dRoundLength 	= Math.PI * 2 * dRadius ; //整圆周长
		if (dRoundLength <= 0.0001 || station > this.getStartStation() + dRoundLength )
		{
			return false;
		}
		
		// Arc length over radius gives the angle from the easting axis. r 10 at station start +
		// 15.708 gives π/2 and rim point (cx, cy + 10).
		double dAngleRadian = (station - this.getStartStation()) / dRadius;
		double x = point_center.easting + Math.cos(dAngleRadian) * dRadius;
		double y = point_center.northing + Math.sin(dAngleRadian) * dRadius;

		stakeNode.setMileage(station);
		// Adding π/2 gives the tangent direction, stored as the azimuth in radians. The offset is
		// applied across it: north = x − cosθ·offset and east = y − sinθ·offset, so a positive
		// offset moves toward the center like locateStake's offset. In the example, offset 2 gives
		// (cx, cy + 8).
		dAngleRadian += Math.PI / 2;
		stakeNode.setAzimuth(dAngleRadian);
		stakeNode.setOffset(offset);
		stakeNode.setNorth(x - Math.sin(dAngleRadian) * offset);
		stakeNode.setEast(y + Math.cos(dAngleRadian) * offset);
		stakeNode.setHeight(point_center.elevation);
		
		UnitType	landsurvey = ProjectManager.getInstance().getLengthUnit();
		// The node name is the station in the project length unit with two decimals.
		stakeNode.setName(TextUtil.format2("%.2f", landsurvey.fromMeters(station)));
		
		return true;
	}
	
	@Override
    public byte[] toBytes()
    {
    	// Returns null when incomplete. Otherwise it writes 52 bytes: six doubles (start station,
    	// center easting, northing and elevation, radius, line width) and then the int line type
    	// at offset 48. This is the layout loadFromBytes reads.
    	if( !this.isValid2() )
    	{
    		return null;
    	}
    	
    	int	nByteIndex = 0;
    	
    	byte[]	value_data = new byte[52];
    	
    	writeDouble(	this.startAngle,  value_data, nByteIndex);
    	nByteIndex += 8;

    	Point3D point_center = (Point3D)this.elements.get(0);
    	writeDouble(	point_center.easting, value_data, nByteIndex);
    	nByteIndex += 8;
    	writeDouble(	point_center.northing, value_data, nByteIndex);
    	nByteIndex += 8;
    	writeDouble(	point_center.elevation, value_data, nByteIndex);
    	nByteIndex += 8;

    	LengthElement length = (LengthElement)this.elements.get(1);
    	writeDouble(	length.length, value_data, nByteIndex);
    	nByteIndex += 8;
    	
    	writeDouble(	this.lineWidth, value_data, nByteIndex);
    	nByteIndex += 8;
    	
    	writeInt(	this.lineType, value_data, nByteIndex);
    	
    	return value_data;
    }
	
	// 获取点线的起始里程
	@Override
	public double getStartStation()
	{
		return this.startAngle;
	}
	
	// 是否封闭
	@Override
	public boolean isClosed()
	{
		return isValid2();
	}
	

	// 是否有效
	@Override
	public boolean isValid2()
	{
		// Only exactly two elements count as valid, so one element or more than two both fail.
		if (this.elements.size() == 2)
		{
			return true;
		}
		
		return false;
	}
	
	// 测试相交
	@Override
	public boolean intersectsGeometry(Geometry	geoTarget)
	{	
		Coordinate coordinates[] = geoTarget.getCoordinates();
		// Only the geometry's vertices are checked. Fewer than four coordinates, which is less
		// than a closed JTS ring, or an incomplete circle give false.
		if( coordinates == null || coordinates.length < 4 || this.elements.size() < 2 )
		{
			return false;
		}
		
		
		// 1. 获取外接特性
		double	minDistance = 10000000000.0;
		double	maxDistance = -10000000000.0;
		double	minX = 10000000000.0;
		double	maxX = -10000000000.0;
		double	minY = 10000000000.0;
		double	maxY = -10000000000.0;
		// Collects the nearest and farthest vertex distance from the center, plus the vertex
		// bounding box.
		for(int i = 0; i < coordinates.length; ++ i )
		{			
			Point3D	point = new Point3D();
			point.easting = coordinates[i].x;
			point.northing = coordinates[i].y;
		
			double	dDistance = point.distanceTo(this.elements.get(0));
			minDistance = Math.min(minDistance, dDistance);
			maxDistance = Math.max(maxDistance, dDistance);
			
			minX = Math.min(minX, point.easting);
			maxX = Math.max(maxX, point.easting);
			minY = Math.min(minY, point.northing);
			maxY = Math.max(maxY, point.northing);
		}
		
		// 2. 判断是否包含圆心
		Point3D	point_center 	= (Point3D)this.elements.get(0);
		//	如果圆点在范围内, 则相交
		if( maxX > point_center.easting && minX < point_center.easting && 
				maxY > point_center.northing && minY < point_center.northing )
		{			
			// A vertex box strictly around the center counts as a hit even when no vertex is near
			// the rim.
			return true;
		}
		
		// 3. 判断实体外接特征是否与圆相交
		if( minDistance <= ((LengthElement)this.elements.get(1)).length && ((LengthElement)this.elements.get(1)).length <= maxDistance )
		{
			// Otherwise the radius must lie between the nearest and farthest vertex distance.
			// Vertices at 3 and 12 with radius 10 hit; vertices all within 8 of the center with
			// radius 10 don't.
			return true;
		}
		
		return false;
	}
	
	@Override
	public Point3D getPointAt(double startMileage, double mileageOffset, double dStartOffset, double dExitOffset)
	{
		return null;
	}

	@Override
	public boolean resetData()
	{
		return false;
	}		
	
	@Override
	public BoundedEntity buffer(double dRadiusMin)
	{
		return null;
	}	
		
	@Override
	public boolean isEditable()
	{
		return false;
	}	
	
	@Override
	public boolean isSelected()
	{
		return false;
	}	
	
	@Override
	public boolean isVisible()
	{
		return false;
	}	
	
	@Override
	public boolean applyTransform(double angle, boolean shouldFireEvents)
	{
		return false;
	}
	
	@Override
	public boolean canEditVertices()
	{
		return false;
	}
	
	@Override
	public void invalidate()
	{
	}	
	
	@Override
	public boolean hitTest(tagRect rect, double dRadius, double mileage, VectorNodeNE	vectorNode)
	{
		return false;
	}

	/**
	 * Scratch arrays of one element, written by both drawElement and handleTap.
	 */
	private float screenX[] = new float[1];
	private float screenY[] = new float[1];

	@Override
	public void drawElement(Canvas canvas, MapTransform mapTransform, Paint paint, boolean isHighLight)
	{
		if (!isValid2())
		{
			return ;
		}

		int nSavedColor = Color.BLACK;
		// The own color is applied only when set and not highlighted, so a caller's highlight
		// color stays. A color equal to getPointDigits() is drawn with getLineDigits() instead.
		// The paint's color is restored under the same condition.
		if (this.color != 0 && !isHighLight)
		{
			nSavedColor = paint.getColor();
			if (this.color == mapTransform.getPointDigits()) {
				paint.setColor(mapTransform.getLineDigits());
			}
			else {
				paint.setColor(this.color);
			}
		}
		Paint.Style	nPaintStyle = paint.getStyle();
		paint.setStyle(Paint.Style.STROKE);
		float fLineWidth = paint.getStrokeWidth();
		if (this.lineWidth > 0.000001)
		{
			// The line width's screen length is added on top of the paint's base stroke.
			paint.setStrokeWidth(mapTransform.toScreenLengthY(this.lineWidth) + fLineWidth);
		}
		PathEffect nPathEffect = paint.getPathEffect();
		switch (this.lineType) {
		case 1:    //	1.虚线
			// Dash lengths scale with the extra pixels from line width, or 1 when there is none.
			// Three extra pixels make the dashed pattern 60 on, 24 off.
			float fScale = 1;
			if (this.lineWidth > 0.000001)
			{
				fScale = paint.getStrokeWidth() - fLineWidth;
			}
			paint.setPathEffect(new DashPathEffect(new float[]{fScale * 20, fScale * 8}, 0));
			break;
		case 2:    //	2.点线
			fScale = 1;
			if (this.lineWidth > 0.000001)
			{
				fScale = paint.getStrokeWidth() - fLineWidth;
			}
			paint.setPathEffect(new DashPathEffect(new float[]{fScale * 4, fScale * 4}, 0));
			break;
		case 3:    //	3.中心线
			fScale = 1;
			if (this.lineWidth > 0.000001)
			{
				fScale = paint.getStrokeWidth() - fLineWidth;
			}
			paint.setPathEffect(new DashPathEffect(new float[]{fScale * 10, fScale * 5, fScale * 40, fScale * 5}, 0));
			break;
		}

		Point3D cirlcePointCenter = (Point3D)this.getElement(0);
		mapTransform.coordToScreenInto(
				cirlcePointCenter.easting,
				cirlcePointCenter.northing, screenX, screenY);
		// The radius uses the same Y screen scale as the line width.
		float fRadius = mapTransform.toScreenLengthY(((LengthElement) this.getElement(1)).length);

		canvas.drawCircle(screenX[0], screenY[0], fRadius, paint);

		// Stroke width, path effect (only when changed), style and color are put back so the
		// shared paint leaves as it came in.
		if (this.lineWidth > 0.000001)
		{
			paint.setStrokeWidth(fLineWidth);
		}
		if (this.lineType != 0)
		{
			paint.setPathEffect(nPathEffect);
		}
		paint.setStyle(nPaintStyle);
		if (this.color != 0 && !isHighLight)
		{
			paint.setColor(nSavedColor);
		}
	}

	@Override
	public void drawPoints(Canvas canvas, MapTransform mapTransform, Paint paint, Point3D mousePoint)
	{
		// Preview while placing: with only the center set and a mouse point given, a temporary
		// circle is built from both points. addElement turns the mouse point into its radius. The
		// circle is drawn dashed 8/8 in highlight mode, so no entity color overrides the paint.
		if (elements.size() == 1)
		{
			if (mousePoint != null) {
				paint.setPathEffect(new DashPathEffect(new float[]{8, 8}, 0));

				CadCircle outCadCircle = new CadCircle();
				outCadCircle.addElement(elements.get(0));
				outCadCircle.addElement(mousePoint);

				outCadCircle.drawElement(canvas, mapTransform, paint, true);

				//半径线
				double[] p = new double[]{((Point3D)elements.get(0)).easting, ((Point3D)elements.get(0)).northing, mousePoint.easting, mousePoint.northing};

				// A radius line runs from the center to the mouse, labeled at its screen midpoint
				// with its length in the project unit.
				float[] screenP = mapTransform.coordsToScreen(p);
				canvas.drawLines(screenP, paint);

				// The path effect is cleared; color, style and text alignment are restored from
				// the backups.
				paint.setPathEffect(null);
				int nColor = paint.getColor();
				paint.setColor(mapTransform.getLineDigits());
				Paint.Style backupPaintStyle = paint.getStyle();
				Paint.Align backupPaintTextAlign = paint.getTextAlign();
				paint.setStyle(Paint.Style.FILL);
				paint.setTextAlign(Paint.Align.CENTER);

				UnitType u = ProjectManager.getInstance().getLengthUnit();
				canvas.drawText(TextUtil.formatDoubleAuto(u.fromMeters(mousePoint.distanceTo(elements.get(0))), true) + u.getSuffix(),
						(screenP[0] + screenP[2]) / 2.0f, (screenP[1] + screenP[3]) / 2.0f, paint);

				paint.setStyle(backupPaintStyle);
				paint.setTextAlign(backupPaintTextAlign);

				paint.setColor(nColor);
			}
		}

		// The base class draws the placed points without the mouse point.
		super.drawPoints(canvas, mapTransform, paint, null);

	}

	@Override
	public void handleTap(Point androidPoint, Point3D tapPoint, double fEllipticity[], Canvas canvas, MapTransform mapTransform, Paint paint) {

		// Draws the circle relative to the tapped screen point. The center's map offset from
		// tapPoint is divided by getScaleY to get pixels: northing difference on screen x, minus
		// easting difference on screen y. With scale 0.5 and the center 10 north of the tap, the
		// circle shifts 20 px right. fEllipticity scales x and y separately.
		if (!isValid2())
		{
			return ;
		}
		int nSavedColor = Color.BLACK;
		if (this.color != 0)
		{
			nSavedColor = paint.getColor();
			if (this.color == mapTransform.getPointDigits()) {
				paint.setColor(mapTransform.getLineDigits());
			}
			else {
				paint.setColor(this.color);
			}
		}
		Paint.Style	nPaintStyle = paint.getStyle();
		paint.setStyle(Paint.Style.STROKE);

		Point3D cirlcePointCenter = (Point3D)this.getElement(0);
		screenX[0] = androidPoint.x;
		screenY[0] = androidPoint.y;
		if (fEllipticity != null) {
			screenX[0] += (float)((cirlcePointCenter.northing - tapPoint.northing) / mapTransform.getScaleY() * fEllipticity[0]);
			screenY[0] += (float)(-(cirlcePointCenter.easting - tapPoint.easting) / mapTransform.getScaleY() * fEllipticity[1]);
		}
		else {
			screenX[0] += (float)((cirlcePointCenter.northing - tapPoint.northing) / mapTransform.getScaleY());
			screenY[0] += (float)(-(cirlcePointCenter.easting - tapPoint.easting) / mapTransform.getScaleY());
		}
		float fRadius = (float)(((LengthElement)this.getElement(1)).length / mapTransform.getScaleY());

		// Unequal factors draw an oval with half-axes r·f[0] and r·f[1]; equal factors draw a
		// circle scaled by f[0].
		if (fEllipticity != null && !(Math.abs(fEllipticity[0] - fEllipticity[1]) < 0.000001))
		{
			canvas.drawOval(screenX[0] - (float)(fRadius * fEllipticity[0]), screenY[0] - (float)(fRadius * fEllipticity[1]),
					screenX[0] + (float)(fRadius * fEllipticity[0]), screenY[0] + (float)(fRadius * fEllipticity[1]), paint);
		} else {

			if (fEllipticity != null) {
				fRadius *= fEllipticity[0];
			}

			canvas.drawCircle(screenX[0], screenY[0], fRadius, paint);
		}

		paint.setStyle(nPaintStyle);
		if (this.color != 0) {
			paint.setColor(nSavedColor);
		}
	}

	public CadCircle(McDbCircle mcDbCircle)
	{
		// Keeps the CAD object's id. The RGB color is read only when the color index isn't 256;
		// otherwise the default color stays.
		this.nativeObject = mcDbCircle.m_lId;

//	color
		if (mcDbCircle.getColorIndex() != 256)
		{
			int colorRGB[] = mcDbCircle.getColor();
			this.color = Color.rgb(colorRGB[0], colorRGB[1], colorRGB[2]);
		}

		this.lineWidth = mcDbCircle.fixdLineWidth();

//	linestyle
		{
			// Maps the line type names back to codes 1 to 3; any other name becomes 0.
			String lineName = mcDbCircle.linetypeName();
			if (lineName.equals("DASHED")) {
				this.lineType = 1;
			} else if (lineName.equals("DOT")) {
				this.lineType = 2;
			} else if (lineName.equals("CENTER")) {
				this.lineType = 3;
			} else {
				this.lineType = 0;
			}
		}
		McGePoint3d point_center = mcDbCircle.getCenter();

		// With UCS enabled, the center is converted from world to user coordinates. z is passed as
		// 0 and left unchanged.
		if( CadSettings.ucsEnabled )
		{
			// 世界坐标转换为用户坐标
			double[] p = MxFunction.wcsToUcs(point_center.x, point_center.y, 0.0);
			point_center.x = p[0];
			point_center.y = p[1];
		}
		
		double dRadius = mcDbCircle.getRadius();
		// 检查半径
		if( Double.isNaN(dRadius) )
		{
			// A NaN radius returns before any element is added, leaving the circle incomplete.
			return ;
		}

		// Values are converted from the CAD config length unit to meters. CAD y becomes easting
		// and x becomes northing, and a NaN z becomes 0.
		UnitType		lengthUnit = CadConfig.getInstance().getLengthUnit();

		Point3D	centerPoint = new Point3D();
		centerPoint.easting = lengthUnit.toMeters(point_center.y);
		centerPoint.northing = lengthUnit.toMeters(point_center.x);
		centerPoint.elevation = lengthUnit.toMeters(point_center.z);
		if( Double.isNaN(centerPoint.elevation) )
		{
			centerPoint.elevation = 0.0;
		}
		this.addElement(centerPoint);

		LengthElement radius = new LengthElement();
		radius.length = lengthUnit.toMeters(mcDbCircle.getRadius());
		
		this.addElement(radius);
	}
}
