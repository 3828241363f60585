/*
 * Models a CAD ellipse arc as five ordered elements: centre point, major-axis point, radius ratio,
 * start angle and end angle, plus a stored rotation, line width and line-type code. Instances are
 * filled from a byte buffer or from a native McDbEllipse, written back with toBytes, and pushed to
 * the native drawing through MxLibDraw. For map work the arc is approximated by a PolylineElement
 * sampled at one-degree steps and cached in polyline. Staking, hit tests, intersection, total
 * length, scaling, tap handling and canvas drawing are all handed to that cache. onElementsChanged
 * (or recalculateBounds) must build the cache first; until then those delegating methods return
 * false, null, zero or nothing.
 */
package app.cad.entity;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;

import com.MxDraw.McDbEllipse;
import com.MxDraw.McGePoint3d;
import com.MxDraw.McGeVector3d;
import com.MxDraw.MxFunction;
import com.MxDraw.MxLibDraw;
import com.alpha.surpro.R;
import com.vividsolutions.jts.geom.Geometry;
import com.melvilor.base.AngleFormat;
import com.melvilor.base.AppHelper;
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
import com.melvilor.software.settings.SystemConfig;
import app.map.MapTransform;

import java.util.ArrayList;

public class CadEllipse extends BoundedEntity
{

	/**
	 * Value reported by getStartStation and set through setStartStation; it is serialized at
	 * offset 0 but getParent takes the arc's orientation from the major-axis point instead.
	 */
	protected double	rotation		= 0.0;
	/**
	 * Also returned by getLength, so setSpacing and getLength read and write the same value.
	 */
	protected double	lineWidth		= 0.0;		// 线宽
	/**
	 * Codes: 1 DASHED, 2 DOT, 3 CENTER, anything else solid. The same code is returned by
	 * getPointCount.
	 */
	protected int		lineType		= 0;			// 线型

	/**
	 * Cached sampled approximation of the arc, built by getParent; null until the five elements
	 * exist and a rebuild has run.
	 */
	private PolylineElement polyline = null;

	public CadEllipse()
	{
	}

	@Override
	public void setColor(int color)
	{
		// The cached polyline keeps its own colour, so it is updated too; otherwise canvas drawing
		// would keep the old colour until the next rebuild.
		super.setColor(color);
		if (this.polyline != null)
		{
			this.polyline.setColor(color);
		}
	}

	@Override
	public void setSpacing(double spacing)
	{
		// Changes smaller than 0.0001 are ignored, which also avoids marking the entity modified
		// for rounding noise.
		if (Math.abs(lineWidth - spacing) < 0.0001)
			return;

		lineWidth = spacing;

		if (this.polyline != null)
		{
			// getLength now returns the new lineWidth, so the cache gets the same value it would
			// get from a full rebuild in getParent.
			this.polyline.setSpacing(getLength());
		}

		modified = true;
	}

	@Override
	public void setStyle(int style)
	{
		if (lineType == style)
			return;

		lineType = style;

		if (this.polyline != null)
		{
			// getPointCount returns lineType, so this passes the new style code on to the cached
			// polyline.
			this.polyline.setStyle(getPointCount());
		}

		modified = true;
	}

	@Override
	public boolean loadFromBytes(byte[] buffer)
	{
		// The first 80 bytes hold ten doubles and are required; shorter buffers are rejected
		// without touching the entity.
		if (buffer != null && buffer.length >= 80)
		{
			// Elements are appended in the fixed order centre, major point, ratio, start, end;
			// getParent, toBytes and drawEntity read them back by index 0 to 4.
			this.rotation = readDouble(buffer, 0);

			// 中心点
			Point3D pointCenter = new Point3D();
			pointCenter.northing = readDouble(buffer, 8);
			pointCenter.easting = readDouble(buffer, 16);
			pointCenter.elevation = readDouble(buffer, 24);
			this.addElement(pointCenter);

			// 长轴端点
			Point3D pointRadius = new Point3D();
			pointRadius.northing = readDouble(buffer, 32);
			pointRadius.easting = readDouble(buffer, 40);
			pointRadius.elevation = readDouble(buffer, 48);
			this.addElement(pointRadius);

			// 扁率
			LengthElement minorRadius = new LengthElement();
			minorRadius.length = readDouble(buffer, 56);
			this.addElement(minorRadius);

			// 开始角度
			AngleElement startAngle = new AngleElement();
			startAngle.angle = readDouble(buffer, 64);
			this.addElement(startAngle);

			// 结束角度
			AngleElement endAngle = new AngleElement();
			endAngle.angle = readDouble(buffer, 72);
			this.addElement(endAngle);

			// Optional trailing fields: line width at offset 80 and line-type int at offset 88. A
			// buffer of exactly 80 bytes falls back to a width of 0 and solid line type.
			if (buffer.length > 80)
			{
				this.lineWidth = readDouble(buffer, 80);
			} else
			{
				this.lineWidth = 0.0;
			}

			if (buffer.length > 88)
			{
				this.lineType = readInt(buffer, 88);
			} else
			{
				this.lineType = 0;
			}

			// A freshly loaded entity is not dirty. This method does not rebuild the polyline
			// cache; that waits for onElementsChanged.
			modified = false;
			return true;
		}
		return false;
	}

	@Override
	public void setStartStation(double station)
	{
		// Same 0.0001 tolerance as setSpacing; the value is stored in rotation, which
		// getStartStation returns.
		if (Math.abs(station - this.rotation) < 0.0001)
			return;

		this.rotation = station;
		this.modified = true;
		if (this.polyline != null)
		{
			this.polyline.setStartStation(getStartStation());
		}
	}

	@Override
	public PolylineElement getParent()
	{
		// Needs exactly five elements; otherwise it returns null, which leaves polyline null and
		// disables every delegating method.
		if (!isValid2())
			return null;

		PolylineElement polyLineElement = new PolylineElement();

		polyLineElement.setColor(getColor());
		polyLineElement.setStartStation(getStartStation());
		polyLineElement.setSpacing(getLength());
		polyLineElement.setStyle(getPointCount());

		Point3D ptCenter = (Point3D) elements.get(0);
		Point3D ptRadius = (Point3D) elements.get(1);

		// The major radius is getDistance() of the major-axis point, and the minor radius is the
		// stored ratio times that, e.g. a major radius of 10 and a ratio of 0.5 give a minor
		// radius of 5.
		double majorRadius = ptRadius.getDistance();
		double minorRadius = ((LengthElement) elements.get(2)).length * majorRadius;
		// getAzimuth gives degrees, converted here to radians so it can be combined with the
		// radian start and end angles.
		double rotation = ptRadius.getAzimuth() * Math.PI / 180.0;
		double startAngle = ((AngleElement) elements.get(3)).angle;
		double endAngle = ((AngleElement) elements.get(4)).angle;

		// 以1度为步长采样椭圆弧
		ArrayList<Double> angleList = new ArrayList<Double>();
		// Angles are taken from start upward in one-degree steps, then the end angle is appended,
		// so the last point lies exactly on the end even when the span is not a whole number of
		// degrees. If start is not below end, only the end point is produced.
		double angleStep = Math.PI / 180.0;
		while (startAngle < endAngle)
		{
			angleList.add(startAngle);
			startAngle += angleStep;
		}
		angleList.add(endAngle);

		for (int i = 0; i < angleList.size(); ++i)
		{
			double angle = angleList.get(i);

			// 椭圆长轴参数方程：(x/a)^2 + (y/b)^2 = 1
			// 其中，(x,y)为椭圆上一点的坐标，(a,b)为椭圆长轴半径，a代表椭圆长轴长度，b代表椭圆短轴长度
			double gamma = Math.atan2(majorRadius * Math.sin(angle), minorRadius * Math.cos(angle));
			double delX = majorRadius * Math.cos(gamma);
			double delY = minorRadius * Math.sin(gamma);
			double distance = Math.sqrt(delX * delX + delY * delY);

			Point3D pt = new Point3D();
			// Each sample is placed at azimuth rotation minus angle, measured clockwise from
			// north: northing uses cos and easting uses sin. Every sample gets the centre's
			// elevation.
			pt.northing = ptCenter.northing + distance * Math.cos(rotation - angle);
			pt.easting = ptCenter.easting + distance * Math.sin(rotation - angle);
			pt.elevation = ptCenter.elevation;
			polyLineElement.addElement(pt);
		}

		// Finalizes the freshly filled polyline before it is returned and cached by the caller.
		polyLineElement.onElementsChanged();
		return polyLineElement;
	}

	@Override
	public boolean locateStake(double northing, double easting, double elevation, tagStakeResult stakeResult)
	{
		// Staking is only possible once the sampled cache exists.
		if (polyline == null)
			return false;

		return polyline.locateStake(northing, easting, elevation, stakeResult);
	}

	@Override
	public boolean addElement(BaseElement element)
	{
		return super.addElement(element);
	}

	@Override
	protected void recalculateBounds()
	{
		if (!isValid2())
		{
			return;
		}

		// Builds the cache lazily, so bounds can be computed even if onElementsChanged has not run
		// yet.
		if (polyline == null)
			polyline = getParent();

		// Starts from inverted sentinels; if clipToRect reports failure, the bounds stay inverted
		// (min above max) rather than keeping stale values.
		minY = 1E10;
		minX = 1E10;
		maxY = -1e10;
		maxX = -1e10;

		double[] dbMinX = new double[1];
		double[] dbMaxX = new double[1];
		double[] dbMinY = new double[1];
		double[] dbMaxY = new double[1];

		if (polyline.clipToRect(dbMinX, dbMaxX, dbMinY, dbMaxY, false))
		{
			this.minX = dbMinX[0];
			this.maxX = dbMaxX[0];
			this.minY = dbMinY[0];
			this.maxY = dbMaxY[0];
		}
	}

	@Override
	public boolean onElementsChanged()
	{
		// Always rebuilds the cache from the current elements, then refreshes bounds; returns
		// false while fewer or more than five elements are present.
		this.polyline = getParent();
		this.recalculateBounds();

		return (polyline != null);
	}

	@Override
	public ElementType getElementType()
	{
		// Maps the current element count to the kind stored at that slot: indices 0–1 points, 2
		// the length (ratio), 3–4 angles. Any count of five or more gives ELEMENT_TYPE_NULL.
		switch (elements.size())
		{
		case 0:
		case 1:
			return ElementType.ELEMENT_TYPE_POINT;
		case 2:
			return ElementType.ELEMENT_TYPE_LENGTH;
		case 3:
		case 4:
			return ElementType.ELEMENT_TYPE_ANGLE;

		default:
			break;
		}
		return ElementType.ELEMENT_TYPE_NULL;
	}

	@Override
	public long drawEntity(boolean bCopy, int orignColorIndex)
	{
		if (!isValid2())
			return 0;

		// Colour 0 means the entity has no colour of its own: the current draw colour is left
		// unchanged and the result gets colour index 256 further down.
		if (this.color != 0)
		{
			long[] rgb = splitColor(this.color);
			MxLibDraw.setDrawColor(rgb);
		}

		MxLibDraw.setLineWidth((float) lineWidth);
		// Inverse of the name mapping in the McDbEllipse constructor; code 0 or unknown codes
		// leave the current line type in place.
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

		default:
			break;
		}

		Point3D ptCenter = (Point3D) elements.get(0);
		Point3D ptRadius = (Point3D) elements.get(1);
		LengthElement minorRadius = (LengthElement) elements.get(2);

		// Coordinates are passed as x = easting and y = northing, the reverse of the stored
		// north/east order. Angles go through as stored, in radians.
		long lEntId = MxLibDraw.drawEllipseArc(roundDistance(ptCenter.easting), roundDistance(ptCenter.northing),
				roundDistance(ptRadius.easting), roundDistance(ptRadius.northing), roundDistance(minorRadius.length),
				((AngleElement) elements.get(3)).angle, ((AngleElement) elements.get(4)).angle);

		McDbEllipse dbCircle = new McDbEllipse(lEntId);
		// drawEllipseArc takes only planar values, so for copies the centre and major-axis z are
		// written back afterwards from the stored elevations.
		if (bCopy)
		{
			McGePoint3d ptCircleCenter = dbCircle.center();
			ptCircleCenter.z = roundDistance(ptCenter.elevation);
			dbCircle.setCenter(ptCircleCenter);

			McGeVector3d pointRadius = dbCircle.majorAxis();
			pointRadius.z = roundDistance(ptRadius.elevation);
			dbCircle.setMajorAxis(pointRadius);
		}

		// Resets the global draw state so later MxLibDraw calls do not inherit this ellipse's
		// width or line type.
		MxLibDraw.setLineWidth(0.0f);
		if (lineType != 0)
			MxLibDraw.setLineType("");

		if (this.color == 0)
			dbCircle.setColorIndex(256);

		return lEntId;
	}

	@Override
	public String getDescription(Context context)
	{
		elements.size();
		return "";
	}

	@Override
	public double getLength()
	{
		return this.lineWidth;
	}

	@Override
	public ArrayList<NamePair> getLinkedItems()
	{
		ArrayList<NamePair> editItemList = new ArrayList<NamePair>();
		if (!isValid2())
		{
			return editItemList;
		}

		// Builds label/value rows for display: length in the project's unit, the ratio, start and
		// end azimuths, then centre and major-point coordinates.
		UnitType lengthUnit = ProjectManager.getInstance().getLengthUnit();

		NamePair length = new NamePair();
		length.key = AppHelper.getStringById(R.string.string_length);
		// Uses getTotalLength, the sampled polyline's length, so it shows 0 while the cache is
		// missing.
		length.value = TextUtil.formatDouble(lengthUnit.fromMeters(getTotalLength())) + lengthUnit.getSuffix();
		editItemList.add(length);

		LengthElement flattening = (LengthElement) getElement(2);
		NamePair flatteningPair = new NamePair();
		flatteningPair.key = AppHelper.getStringById(R.string.string_flattening);
		flatteningPair.value = TextUtil.formatDouble(flattening.length);
		editItemList.add(flatteningPair);

		AngleFormat angleFormat = ProjectManager.getInstance().getAngleFormat();

		AngleElement startAngle = (AngleElement) getElement(3);
		NamePair startAzimuth = new NamePair();
		startAzimuth.key = AppHelper.getStringById(R.string.label_start_azimuth);
		// Radians are converted to degrees and brought down by 360 while above 360. Exactly 720
		// becomes 360, and negative values are left as they are.
		double startDegree = startAngle.angle * 180.0 / Math.PI;
		while (startDegree > 360.0)
		{
			startDegree -= 360.0;
		}
		startAzimuth.value = angleFormat.formatWithMode(startDegree);
		editItemList.add(startAzimuth);

		AngleElement endAngle = (AngleElement) getElement(4);
		NamePair endAzimuth = new NamePair();
		endAzimuth.key = AppHelper.getStringById(R.string.label_end_azimuth);
		double endDegree = endAngle.angle * 180.0 / Math.PI;
		while (endDegree > 360.0)
		{
			endDegree -= 360.0;
		}
		endAzimuth.value = angleFormat.formatWithMode(endDegree);
		editItemList.add(endAzimuth);

		// Header row with a key and no value, grouping the centre coordinates that follow.
		NamePair centerTitle = new NamePair();
		centerTitle.key = AppHelper.getStringById(R.string.string_center_point);
		editItemList.add(centerTitle);

		Point3D ptCenter = (Point3D) getElement(0);
		// A system setting decides whether northing or easting is listed first; the same order is
		// repeated for the major point below.
		if (SystemConfig.getInstance().isDisplayNorthFirst())
		{
			NamePair north = new NamePair();
			north.key = AppHelper.getStringById(R.string.label_point_detail_north);
			north.value = TextUtil.formatDouble(lengthUnit.fromMeters(ptCenter.northing));
			editItemList.add(north);

			NamePair east = new NamePair();
			east.key = AppHelper.getStringById(R.string.label_point_detail_east);
			east.value = TextUtil.formatDouble(lengthUnit.fromMeters(ptCenter.easting));
			editItemList.add(east);
		} else
		{
			NamePair east = new NamePair();
			east.key = AppHelper.getStringById(R.string.label_point_detail_east);
			east.value = TextUtil.formatDouble(lengthUnit.fromMeters(ptCenter.easting));
			editItemList.add(east);

			NamePair north = new NamePair();
			north.key = AppHelper.getStringById(R.string.label_point_detail_north);
			north.value = TextUtil.formatDouble(lengthUnit.fromMeters(ptCenter.northing));
			editItemList.add(north);
		}

		NamePair centerElevation = new NamePair();
		centerElevation.key = AppHelper.getStringById(R.string.label_point_detail_elevation);
		centerElevation.value = TextUtil.formatDouble(lengthUnit.fromMeters(ptCenter.elevation));
		editItemList.add(centerElevation);

		NamePair majorTitle = new NamePair();
		majorTitle.key = AppHelper.getStringById(R.string.string_major_point);
		editItemList.add(majorTitle);

		Point3D ptRadius = (Point3D) getElement(1);
		if (SystemConfig.getInstance().isDisplayNorthFirst())
		{
			NamePair north = new NamePair();
			north.key = AppHelper.getStringById(R.string.label_point_detail_north);
			north.value = TextUtil.formatDouble(lengthUnit.fromMeters(ptRadius.northing));
			editItemList.add(north);

			NamePair east = new NamePair();
			east.key = AppHelper.getStringById(R.string.label_point_detail_east);
			east.value = TextUtil.formatDouble(lengthUnit.fromMeters(ptRadius.easting));
			editItemList.add(east);
		} else
		{
			NamePair east = new NamePair();
			east.key = AppHelper.getStringById(R.string.label_point_detail_east);
			east.value = TextUtil.formatDouble(lengthUnit.fromMeters(ptRadius.easting));
			editItemList.add(east);

			NamePair north = new NamePair();
			north.key = AppHelper.getStringById(R.string.label_point_detail_north);
			north.value = TextUtil.formatDouble(lengthUnit.fromMeters(ptRadius.northing));
			editItemList.add(north);
		}

		NamePair majorElevation = new NamePair();
		majorElevation.key = AppHelper.getStringById(R.string.label_point_detail_elevation);
		majorElevation.value = TextUtil.formatDouble(lengthUnit.fromMeters(ptRadius.elevation));
		editItemList.add(majorElevation);

		return editItemList;
	}

	@Override
	public EntityType getEntityType()
	{
		return EntityType.ENTITY_TYPE_CAD_ELLIPSE;
	}

	@Override
	public Point3D projectPoint(Point3D ptSrc)
	{
		if (!isValid2() || ptSrc == null)
			return null;

		tagStakeResult stakeResult = new tagStakeResult();

		// Staking is run on the source point, and its deltas are added to the source coordinates
		// to give the projected point; null when the entity is invalid or staking fails.
		if (!locateStake(ptSrc.easting, ptSrc.northing, ptSrc.elevation, stakeResult))
			return null;

		Point3D pt = new Point3D();
		pt.northing = ptSrc.northing + stakeResult.getDeltaEast();
		pt.easting = ptSrc.easting + stakeResult.getDeltaNorth();
		pt.elevation = ptSrc.elevation + stakeResult.getDeltaHeight();
		return pt;
	}

	@Override
	public double getDistanceTo(Point3D pt)
	{
		if (!isValid2() || pt == null)
			return 0.0;

		tagStakeResult stakeResult = new tagStakeResult();

		// Distance is the absolute offset from staking, so points on either side of the arc give
		// positive values; 0.0 also covers failure.
		if (!locateStake(pt.easting, pt.northing, pt.elevation, stakeResult))
			return 0.0;

		return Math.abs(stakeResult.getOffset());
	}

	@Override
	public double getTotalLength()
	{
		if (polyline == null)
			return 0.0;

		return polyline.getTotalLength();
	}

	@Override
	public BoundedEntity scale(double factor)
	{
		if (polyline == null)
			return null;

		// Returns the scaled sampled polyline, not an ellipse, or null without a cache.
		return polyline.scale(factor);
	}

	@Override
	public Point3D getPointAt(double dbMileage, double dbOffset, double distance, double width)
	{
		return null;
	}

	@Override
	public boolean resetData()
	{
		return false;
	}

	@Override
	public int getPointCount()
	{
		return lineType;
	}

	@Override
	public boolean fillStakeNode(double k, double h, tagStakeNode stakeNode)
	{
		// Negative station k or a missing node or cache is rejected before delegating.
		if (k < 0.0 || stakeNode == null || polyline == null)
			return false;

		return polyline.fillStakeNode(k, h, stakeNode);
	}
	
    @Override
    public boolean applyTransform(double rotateAngle, boolean flipX)
    {
        return false;
    }

    @Override
    public byte[] toBytes()
    {
        if (!isValid2())
        {
            return null;
        }

        // 80 bytes for the ten required doubles plus 12 for the trailing width double and
        // line-type int, matching what loadFromBytes reads.
        byte[] buffer = new byte[80 + 12];

        writeDouble(rotation, buffer, 0);

        Point3D pt = (Point3D) elements.get(0);
        writeDouble(pt.northing, buffer, 8);
        writeDouble(pt.easting, buffer, 16);
        writeDouble(pt.elevation, buffer, 24);

        pt = (Point3D) elements.get(1);
        writeDouble(pt.northing, buffer, 32);
        writeDouble(pt.easting, buffer, 40);
        writeDouble(pt.elevation, buffer, 48);

        writeDouble(((LengthElement) elements.get(2)).length, buffer, 56);

        writeDouble(((AngleElement) elements.get(3)).angle, buffer, 64);

        writeDouble(((AngleElement) elements.get(4)).angle, buffer, 72);

        writeDouble(lineWidth, buffer, 80);

        writeInt(lineType, buffer, 88);

        return buffer;
    }

    @Override
    public boolean hitTest(tagRect rect, double viewWidth, double viewHeight, VectorNodeNE nodeNE)
    {
        if (polyline != null)
        {
            return polyline.hitTest(rect, viewWidth, viewHeight, nodeNE);
        }
        return false;
    }

	@Override
	public int getSubType()
	{
		return R.drawable.icon_menu_cad_circle;
	}

	@Override
	public double getStartStation()
	{
		return rotation;
	}

	@Override
	public BoundedEntity buffer(double distance)
	{
		return null;
	}

	@Override
	public boolean isClosed()
	{
		if (!isValid2())
			return false;

		AngleElement startAngle = (AngleElement) getElement(3);
		AngleElement endAngle = (AngleElement) getElement(4);

		// The arc counts as closed when end minus start equals one full turn (about 2π) within
		// 0.0001; the order matters, so start minus end does not qualify.
		return Math.abs(endAngle.angle - startAngle.angle - 6.2831852) < 0.0001;
	}


	@Override
	public boolean isVisible()
	{
		return false;
	}

	@Override
	public void invalidate()
	{

	}

	@Override
	public boolean isSelected()
	{
		return false;
	}

	@Override
	public boolean isEditable()
	{
		return false;
	}

	@Override
	public boolean canEditVertices()
	{
		return false;
	}

	@Override
	public boolean isValid2()
	{
		// Validity means exactly five elements, the count every indexed cast in this class relies
		// on.
		return (elements.size() == 5);
	}

	@Override
	public Point3D getAnchorPoint()
	{
		return null;
	}

	@Override
	public ArrayList<tagStakeNode> getStakeNodes()
	{
		return null;
	}

	@Override
	public boolean intersectsGeometry(Geometry geometry)
	{
		if (polyline == null)
			return false;

		return polyline.intersectsGeometry(geometry);
	}

	@Override
	public void drawElement(Canvas canvas, MapTransform mapTransform, Paint paint, boolean bOut)
	{
		if (!isValid2())
			return;

		if (polyline == null)
			return;

		// The paint's colour is swapped only for entities with their own colour and when bOut is
		// false, and it is restored after drawing so the shared Paint is left unchanged.
		int colorOld = Color.BLACK;
		if (this.color != 0 && !bOut)
		{
			colorOld = paint.getColor();
			// When the entity colour equals mapTransform.getPointDigits(),
			// mapTransform.getLineDigits() is drawn instead.
			if (this.color == mapTransform.getPointDigits())
			{
				paint.setColor(mapTransform.getLineDigits());
			}
			else
			{
				paint.setColor(this.color);
			}
		}

		// The shared static showNorth flag is switched off only while the polyline draws and is
		// then put back to its earlier value.
		boolean bNavigationMarker = NavigationMarkerDrawer.showNorth;
		NavigationMarkerDrawer.showNorth = false;
		polyline.drawElement(canvas, mapTransform, paint, bOut, true);
		NavigationMarkerDrawer.showNorth = bNavigationMarker;

		if (this.color != 0 && !bOut)
		{
			paint.setColor(colorOld);
		}
	}

	@Override
	public void drawPoints(Canvas canvas, MapTransform mapTransform, Paint paint, Point3D ptOffest)
	{
		// The offset argument is ignored; the base class always gets null.
		super.drawPoints(canvas, mapTransform, paint, null);
	}

	@Override
	public void handleTap(Point screenPoint, Point3D ptWGS, double[] dbRect, Canvas canvas, MapTransform mapTransform,
			Paint paint)
	{
		if (!isValid2())
			return;

		if (polyline == null)
			return;

		polyline.handleTap(screenPoint, ptWGS, dbRect, canvas, mapTransform, paint);
	}
	
	public CadEllipse(McDbEllipse cadEllipse)
	{
		// Keeps the native entity id; the rest copies the native ellipse into elements in the same
		// five-slot order that loadFromBytes uses.
		nativeObject = cadEllipse.m_lId;

		int cadColor = cadEllipse.getColorIndex();
		// Colour index 256 leaves color at its default, which drawEntity treats as having no
		// colour of its own.
		if (cadColor != 256)
		{
			int[] cadColor3I = cadEllipse.getColor();
			cadColor = Color.rgb(cadColor3I[0], cadColor3I[1], cadColor3I[2]);
			this.color = cadColor;
		}

		lineWidth = cadEllipse.fixdLineWidth();

		String lineType = cadEllipse.linetypeName();
		if (lineType.equals("DASHED"))
		{
			this.lineType = 1;
		} else if (lineType.equals("DOT"))
		{
			this.lineType = 2;
		} else if (lineType.equals("CENTER"))
		{
			this.lineType = 3;
		} else
		{
			this.lineType = 0;
		}

		McGePoint3d cadPoint = cadEllipse.center();
		// When UCS is enabled only the centre's x and y are converted from WCS; z and the
		// major-axis vector stay as read.
		if (CadSettings.ucsEnabled)
		{
			double[] dbPoint = MxFunction.wcsToUcs(cadPoint.x, cadPoint.y, 0.0);
			cadPoint.x = dbPoint[0];
			cadPoint.y = dbPoint[1];
		}
		
		UnitType unitType = CadConfig.getInstance().getLengthUnit();

		Point3D pt = new Point3D();
		// CAD values are converted from the CAD config's length unit to metres, with y stored as
		// northing and x as easting.
		pt.northing = unitType.toMeters(cadPoint.y);
		pt.easting = unitType.toMeters(cadPoint.x);
		pt.elevation = unitType.toMeters(cadPoint.z);
		// A NaN z would carry through to saved data and drawing, so the elevation is replaced with
		// 0.
		if (Double.isNaN(pt.elevation))
			pt.elevation = 0.0;
		addElement(pt);

		McGeVector3d cadVector = cadEllipse.majorAxis();
		Point3D ptRadius = new Point3D();
		ptRadius.northing = unitType.toMeters(cadVector.y);
		ptRadius.easting = unitType.toMeters(cadVector.x);
		ptRadius.elevation = unitType.toMeters(cadVector.z);
		if (Double.isNaN(ptRadius.elevation))
			ptRadius.elevation = 0.0;
		addElement(ptRadius);

		// 扁率
		LengthElement minorRadius = new LengthElement();
		// The ratio is stored unscaled; getParent multiplies it by the major radius to get the
		// minor radius.
		minorRadius.length = cadEllipse.radiusRatio();
		addElement(minorRadius);

		// 开始角度
		AngleElement startAngle = new AngleElement();
		startAngle.angle = cadEllipse.startAngle();
		addElement(startAngle);

		// 结束角度
		AngleElement endAngle = new AngleElement();
		endAngle.angle = cadEllipse.endAngle();
		addElement(endAngle);

		// Builds the sampled polyline and bounds right away, so the new entity can be staked and
		// drawn on the map as soon as it is constructed.
		onElementsChanged();
	}

}
