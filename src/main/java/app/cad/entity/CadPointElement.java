/*
 * Wraps one CAD point as a bounded map entity. It is built from a drawing point or from a 24-byte
 * record and stored as a single Point3D in the inherited element list. From there it is drawn on
 * the map canvas, written back to the drawing, listed as labelled coordinates and used as a
 * stakeout target. Nearly every method first checks isValid2, which holds only when exactly one
 * element is stored; if it fails, the method returns null, false, zero or an empty result.
 * Throughout the class the easting field carries the drawing's y value, reported as north, and
 * northing carries x, reported as east; the constructor, drawEntity, getLinkedItems and the stake
 * methods all depend on this pairing.
 */
package app.cad.entity;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;

import com.MxDraw.McDbPoint;
import com.MxDraw.McGePoint3d;
import com.MxDraw.MxFunction;
import com.MxDraw.MxLibDraw;
import com.alpha.surpro.R;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;
import com.melvilor.base.AppHelper;
import com.melvilor.base.NumberParser;
import com.melvilor.base.TextUtil;
import com.melvilor.base.UnitType;
import com.melvilor.base.widget.NavigationMarkerDrawer;
import com.melvilor.cad.mxcad.CadSettings;
import com.melvilor.cad.symbol.PointStyleView;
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
import app.map.MapTransform;

import java.util.ArrayList;

public class CadPointElement extends  BoundedEntity
{
    /**
     * One-slot arrays that coordToScreenInto fills as out-parameters. drawElement and handleTap
     * both overwrite them, so their values mean something only right after one of those calls on
     * this instance.
     */
    protected float[] screenX = new float[1];
    protected float[] screenY = new float[1];

	public CadPointElement()
	{
	}
	
	public CadPointElement(McDbPoint pt)
	{
		// A color index of 256 leaves this.color as it was; any other index packs the point's RGB
		// triple into this.color. drawEntity does the reverse and writes index 256 when color is
		// 0.
		if (pt.getColorIndex() != 256)
		{
			int[] colorValues = pt.getColor();
			this.color = Color.rgb(colorValues[0], colorValues[1], colorValues[2]);
		}
		
		McGePoint3d ptPosition = pt.position();
		// With the UCS active, x and y are replaced by their UCS values while z is kept from the
		// world position.
		if (CadSettings.ucsEnabled)
		{
			double[] arrayUcse = MxFunction.wcsToUcs(ptPosition.x, ptPosition.y, 0.0);
			ptPosition.x = arrayUcse[0];
			ptPosition.y = arrayUcse[1];
		}
		
		// Drawing units are converted to meters, the unit all stored coordinates use.
		// getLinkedItems converts back with the project length unit, which need not be the CAD
		// unit.
		UnitType unit_type = CadConfig.getInstance().getLengthUnit();

		Point3D point = new Point3D();
        // Easting receives the drawing y and northing the drawing x; drawEntity swaps them back
        // when writing.
        point.easting = unit_type.toMeters(ptPosition.y);
        point.northing = unit_type.toMeters(ptPosition.x);
        point.elevation = unit_type.toMeters(ptPosition.z);
        // A NaN z becomes 0 so that height differences computed in locateStake stay numeric.
        if (Double.isNaN(point.elevation))
        {
        	point.elevation = 0;
        }

        addElement(point);    	
	}

	@Override
	public EntityType getEntityType()
	{
		return EntityType.ENTITY_TYPE_CAD_POINT;
	}
	
	@Override
	public boolean isEditable()
	{
		return true;
	}
	
	@Override
	public ElementType getElementType()
	{
		// Reports ELEMENT_TYPE_POINT only while the element list is empty; once any element is
		// stored the result is ELEMENT_TYPE_NULL.
		if (this.elements.size() != 0)
		{
			return ElementType.ELEMENT_TYPE_NULL;			
		}

		return ElementType.ELEMENT_TYPE_POINT;
	}
	
	@Override
	public PointEntity getSnapper()
	{
        Point3D pntAnchor = getAnchorPoint();
        if (pntAnchor == null)
        {
            return null;
        }
        
        PointEntity point = new PointEntity();
        // The snap point takes its name from getExtraInfo, which returns an empty string here and
        // can be overridden.
        point.name = getExtraInfo();
        point.x = pntAnchor.easting;
        point.y = pntAnchor.northing;
        point.z = pntAnchor.elevation;
        
        return point;
	}
	
	@Override
	public ArrayList<NamePair> getLinkedItems()
	{
		ArrayList<NamePair> itemList = new ArrayList<NamePair>();

        if (!isValid2())
		{
			return itemList;
		}

        Point3D pointAnchor = (Point3D)this.elements.get(0);
		UnitType unitType = ProjectManager.getInstance().getLengthUnit();

		// The setting only changes the order of the first two rows. In both branches the north row
		// shows easting and the east row shows northing, and elevation always comes last.
		if (SystemConfig.getInstance().isDisplayNorthFirst())
		{
			NamePair northItem = new NamePair();
			northItem.key = AppHelper.getStringById(R.string.label_point_detail_north);
			northItem.value =  TextUtil.formatDouble(unitType.fromMeters(pointAnchor.easting));
			itemList.add(northItem);

			NamePair eastItem = new NamePair();
			eastItem.key = AppHelper.getStringById(R.string.label_point_detail_east);
			eastItem.value = TextUtil.formatDouble(unitType.fromMeters(pointAnchor.northing)) ;
			itemList.add(eastItem);
		}
		else
        {
			NamePair eastItem = new NamePair();
			eastItem.key = AppHelper.getStringById(R.string.label_point_detail_east);
			eastItem.value = TextUtil.formatDouble(unitType.fromMeters(pointAnchor.northing)) ;
			itemList.add(eastItem);

			NamePair northItem = new NamePair();
			northItem.key = AppHelper.getStringById(R.string.label_point_detail_north);
			northItem.value =  TextUtil.formatDouble(unitType.fromMeters(pointAnchor.easting));
			itemList.add(northItem);
        }


		NamePair elevationItem = new NamePair();
		elevationItem.key = AppHelper.getStringById(R.string.label_point_detail_elevation);
		elevationItem.value = TextUtil.formatDouble(unitType.fromMeters(pointAnchor.elevation)) ;
		itemList.add(elevationItem);

        return itemList;
	}

	@Override
	public int getSubType()
	{		
		return R.drawable.icon_menu_cad_point;
	}

	/**
	 * Name hook used by getSnapper; this class supplies no name.
	 */
	protected String getExtraInfo()
	{
		return "";
	}
	
	@Override
	public String getDescription(Context context)
	{
		// Uses the same test as getElementType, so the text is returned only while no element is
		// stored.
		if (this.elements.size() != 0)
		{
			return "";			
		}

		return context.getString(R.string.cad_element_type_origin_point);
	}

    @Override
    public boolean isVisible()
    {
        return false;
    }

    @Override
    public boolean isSelected()
    {
        return false;
    }

    @Override
    public ArrayList<tagStakeNode> getStakeNodes()
    {
        // Returns a one-node list, or null rather than an empty list when no valid point is held.
        Point3D pntAnchor = getAnchorPoint();
        if (pntAnchor != null)
        {
            ArrayList<tagStakeNode> listNode = new ArrayList<tagStakeNode>();
            tagStakeNode stakeNode = new tagStakeNode();

            stakeNode.setNorth(pntAnchor.easting);
            stakeNode.setEast(pntAnchor.northing);
            stakeNode.setHeight(pntAnchor.elevation);
            // Every node gets the fixed code "C" and the fixed mileage -1E10.
            stakeNode.setCode("C");
            stakeNode.setMileage(-1E10);
            listNode.add(stakeNode);

            return listNode;
        }

        return null;
    }

    @Override
    public boolean resetData()
    {
        return false;
    }

    @Override
    protected void recalculateBounds()
    {
        // An invalid entity leaves the previous bounds untouched. Otherwise the bounds collapse to
        // a zero-size box, with easting as X and northing as Y.
        if (!isValid2())
        {
            return;
        }

        Point3D pntAnchor = (Point3D)getElement(0);
        this.minX = pntAnchor.easting;
        this.minY = pntAnchor.northing;
        this.maxX = pntAnchor.easting;
        this.maxY = pntAnchor.northing;

    }

    @Override
    public boolean onElementsChanged()
    {
        return false;
    }

    @Override
    public void invalidate()
    {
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

    /**
     * Fills stake_result with the offset from the current position (easting0, northing0, elev0) to
     * this point. It stores raw deltas, horizontal distance and azimuth, then the same values
     * rotated into the coordinate system, then a polar offset relative to the device heading. It
     * returns false and writes nothing when stake_result is null or the point is invalid.
     */
    @Override
    public boolean locateStake(double easting0, double northing0, double elev0,
                               tagStakeResult stake_result)
    {
        if (stake_result == null || isValid2() == false)
        {
            return false;
        }

        stake_result.setName("");

        Point3D pnt = (Point3D)getElement(0);

        // Deltas run from the current position to the target. Because easting carries north,
        // easting minus easting0 is the north delta.
        stake_result.setDeltaNorth(pnt.easting - easting0);
        stake_result.setDeltaEast(pnt.northing - northing0);
        stake_result.setDeltaHeight(pnt.elevation - elev0);
        stake_result.setDesignHeight(pnt.elevation);

        double dist = Math.sqrt(Math.pow(pnt.easting - easting0, 2) + Math.pow(pnt.northing - northing0, 2));
        // atan2(deltaEast, deltaNorth) gives an azimuth measured clockwise from north, in degrees,
        // shifted into 0 to 360. For example, deltaNorth 0 and deltaEast -10 give -90, which is
        // stored as 270.
        double dmz = Math.atan2(stake_result.getDeltaEast(), stake_result.getDeltaNorth()) * 180 / Math.PI;
        if (dmz < 0)
        {
            dmz = dmz + 360;
        }

        stake_result.setDistance(dist);
        stake_result.setAzimuth(dmz);

        // 按坐标系旋转角换算增量和方位角
        double k = CoordSystemManager2.getInstance().getRotationAngle();
        stake_result.setCorrectedDeltaNorth(Math.cos(k) * stake_result.getDeltaNorth() + Math.sin(k) * stake_result.getDeltaEast());
        stake_result.setCorrectedDeltaEast(-Math.sin(k) * stake_result.getDeltaNorth() + Math.cos(k) * stake_result.getDeltaEast());
        stake_result.setCorrectedAzimuth(NumberParser.normalizeAngle(stake_result.getAzimuth() - k / Math.PI * 180));

        // 相对参考方向的方位角
        double dOrientation = DisplayItemFormatter.getInstance().getDeviceAzimuth();

        // A difference of 0 or less gets one 360 added, so 0 becomes 360 and -30 becomes 330. The
        // cosine and sine below give the same result either way.
        dmz = stake_result.getAzimuth() - dOrientation;
        if (!(dmz > 0))
        {
            dmz += 360.0;
        }

        double cadX = 0;
        double cadY = 0;

        {
            double dl = stake_result.getDistance();
            double dv = 0;

            dv = dmz * Math.PI / 180;

            // Projects the distance onto the relative bearing: X lies along the device heading and
            // Y is clockwise from it. A distance of 10 at 30 degrees gives X 8.66 and Y 5.
            cadX = dl * Math.cos(dv);
            cadY = dl * Math.sin(dv);
        }

        stake_result.setOffsetX(cadX);
        stake_result.setOffsetY(cadY);

        return true;
    }

    @Override
    public boolean hitTest(tagRect region, double pntX, double pntY, VectorNodeNE vector_node)
    {
        return false;
    }

    @Override
    public boolean fillStakeNode(double pntX, double pntY, tagStakeNode stakeNode)
    {
        return false;
    }

    @Override
    public boolean isSmallerThan(double size)
    {
        return false;
    }

    @Override
    public BoundedEntity getParent()
    {
        return null;
    }

    @Override
    public BoundedEntity scale(double dScale)
    {
        if (!isValid2())
        {

        }

        return null;
    }

    @Override
    public boolean isClosed()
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
        // Exactly one element is required, so an empty list and a list with extra elements both
        // count as invalid.
        return  elements.size() == 1;
    }

    @Override
    public boolean applyTransform(double dLen, boolean bInverse)
    {
        return false;
    }

    @Override
    public boolean intersectsGeometry(Geometry geo)
    {
        // Treats the geometry as an axis-aligned rectangle. It needs at least four coordinates and
        // takes coordinate 0 as the lower-left corner and coordinate 2 as the upper-right corner.
        Coordinate[] arrayCoor = geo.getCoordinates();
        if (arrayCoor == null || arrayCoor.length < 4)
        {
            return false;
        }

        if (!isValid2())
        {
            return false;
        }

        Point3D pointEntity = (Point3D)elements.get(0);

        // The edges are inclusive: with corners (0,0) and (10,10), a point with easting 10 and
        // northing 5 counts as inside.
        return (!(pointEntity.easting < arrayCoor[0].x || pointEntity.easting > arrayCoor[2].x || pointEntity.northing < arrayCoor[0].y || pointEntity.northing > arrayCoor[2].y));
    }

    @Override
    public BoundedEntity buffer(double dDistance)
    {
        return null;
    }

    @Override
    public long drawEntity(boolean bMarkDyLabel, int nIndexBlock)
    {
        // With no element, nothing is drawn and the returned handle is 0.
        if (elements.size() <= 0)
        {
            return 0;
        }
        long entity = 0;
        Point3D ptAnchor = (Point3D) elements.get(0);

        // A color of 0 means the entity has no color of its own, so the current draw color is left
        // alone.
        if (this.color != 0)
        {
            long[] colorValues = splitColor(this.color);
            MxLibDraw.setDrawColor(colorValues);
        }


        // Passes northing as x and easting as y, undoing the constructor's swap. Elevation is
        // written only when bMarkDyLabel is set and is 0 otherwise.
        entity = MxLibDraw.drawPoint(roundDistance(ptAnchor.northing), roundDistance(ptAnchor.easting), bMarkDyLabel ? roundDistance(ptAnchor.elevation) : 0.0);

        // Gives the new drawing point index 256, matching the case the constructor skips when
        // reading.
        if (this.color == 0)
        {
            new McDbPoint(entity).setColorIndex(256);
        }

        return entity;
    }

    @Override
    public void drawElement(Canvas canvas, MapTransform mapTransform, Paint drawPen, boolean bPrinting)
    {
        if (!isValid2())
        {
            return;
        }

        // The pen color is saved and changed only when the entity has its own color and is not
        // being printed; when printing, the pen is used as given.
        int nLastColor = Color.BLACK;

        if (this.color != 0 && !bPrinting)
        {
            nLastColor = drawPen.getColor();

            // When the entity color equals mapTransform.getPointDigits(), getLineDigits() is drawn
            // instead.
            if (this.color == mapTransform.getPointDigits())
            {
                drawPen.setColor(mapTransform.getLineDigits());
            }
            else
            {
                drawPen.setColor(this.color);
            }
        }

        Point3D pnt = (Point3D)getElement(0);

        mapTransform.coordToScreenInto(pnt.easting, pnt.northing, screenX, screenY);
        // The configured symbol size, in map units, is converted to pixels along the Y scale.
        final float fSymbolSize = mapTransform.toScreenLengthY(CadConfig.getInstance().getPointSymbolSize());

        // 绘制点位符号
        PointStyleView.drawPointSymbol(canvas, screenX[0], screenY[0], drawPen, CadConfig.getInstance().getPointStyle(), fSymbolSize);

        // When the navigation pointer has moved and no compass is shown yet, a point lying
        // strictly within 6 dp of the pointer on both axes gets a red cross. It also sets the
        // shared showCompass flag, so while the flag stays true no later point repeats the check.
        if (NavigationMarkerDrawer.isMoved() && !NavigationMarkerDrawer.showCompass)
        {
            final float fScreenRange = AppHelper.dpToPx(6);

            PointF pointCenter = NavigationMarkerDrawer.getPointerPosition();

            if ((pointCenter.x - fScreenRange) < screenX[0] && (screenX[0] < pointCenter.x + fScreenRange))
            {
                if ((pointCenter.y - fScreenRange) < screenY[0] && (screenY[0] < pointCenter.y + fScreenRange))
                {
                    NavigationMarkerDrawer.showCompass = true;

                    // The pen color at this moment, which may be the entity color, is put back so
                    // that the symbol color, not red, is what the final restore replaces.
                    int nColor = drawPen.getColor();
                    drawPen.setColor(Color.RED);
                    canvas.drawLine(screenX[0] - fScreenRange, screenY[0] - fScreenRange, screenX[0] + fScreenRange, screenY[0] + fScreenRange, drawPen);
                    canvas.drawLine(screenX[0] - fScreenRange, screenY[0] + fScreenRange, screenX[0] + fScreenRange, screenY[0] - fScreenRange, drawPen);
                    drawPen.setColor(nColor);
                }
            }
        }

        // Restores the saved color under the same condition that changed it.
        if (this.color != 0 && !bPrinting)
        {
            drawPen.setColor(nLastColor);
        }
    }

    /**
     * Places the point relative to the tap pixel. Its map offset from ptCentor is divided by
     * getScaleY to get pixels and, when arrayLens is given, multiplied by a separate factor per
     * axis. There is no printing flag here, so the entity color is always applied.
     */
    @Override
    public void handleTap(Point pntTap, Point3D ptCentor, double[] arrayLens, Canvas canvas, MapTransform mapTransform, Paint drawPen)
    {
        if (!isValid2())
        {
            return;
        }

        int nLastColor = Color.BLACK;

        if (this.color != 0)
        {
            nLastColor = drawPen.getColor();

            if (this.color == mapTransform.getPointDigits())
            {
                drawPen.setColor(mapTransform.getLineDigits());
            }
            else
            {
                drawPen.setColor(this.color);
            }
        }

        Point3D pnt = (Point3D)getElement(0);

        screenX[0] = pntTap.x;
        screenY[0] = pntTap.y;

        if (arrayLens != null)
        {
            // Screen y uses the negated easting difference because screen y grows downward. At
            // scale 0.5, a northing difference of 5 moves the point 10 px right, and an easting
            // difference of 5 moves it 10 px up.
            screenX[0] += (float)((pnt.northing - ptCentor.northing) / mapTransform.getScaleY() * arrayLens[0]);
            screenY[0] += (float)((-(pnt.easting - ptCentor.easting)) / mapTransform.getScaleY() * arrayLens[1]);
        }
        else
        {
            screenX[0] += (float)((pnt.northing - ptCentor.northing) / mapTransform.getScaleY());
            screenY[0] += (float)((-(pnt.easting - ptCentor.easting)) / mapTransform.getScaleY());
        }

        canvas.drawPoint(screenX[0], screenY[0], drawPen);

        if (this.color != 0)
        {
            drawPen.setColor(nLastColor);
        }
    }

    @Override
    public Point3D getPointAt(double pntX, double pntY, double pntZ, double dDistance)
    {
        if (!isValid2())
        {
            return null;
        }

        // intersects is the inherited test against the given position and distance; on a hit the
        // stored point itself is returned.
        if (this.intersects(pntX, pntY, pntZ, dDistance))
        {
            return (Point3D)this.elements.get(0);
        }

        return null;
    }

    @Override
    public Point3D projectPoint(Point3D pnt)
    {
        Point3D pntPrj = null;
        // Whatever pnt is, the result is the stored anchor object itself, so changes the caller
        // makes to it alter this entity's point.
        if (!isValid2() | pnt == null)
        {
            return null;
        }

        pntPrj = (Point3D)this.elements.get(0);

        return pntPrj;
    }

    @Override
    public byte[] toBytes()
    {
        if (!isValid2())
        {
            return null;
        }

        Point3D pnt = (Point3D)this.elements.get(0);
        // Record layout is three doubles: easting at offset 0, northing at 8 and elevation at 16.
        // loadFromBytes reads the same layout.
        byte[] fileData = new byte[24];
        writeDouble(pnt.easting, fileData, 0);
        writeDouble(pnt.northing, fileData, 8);
        writeDouble(pnt.elevation, fileData, 16);

        return fileData;
    }

    @Override
    public boolean loadFromBytes(byte[] fileData)
    {
        // Records shorter than 24 bytes are rejected; any bytes after the first 24 are ignored.
        if (fileData == null || fileData.length < 24)
        {
            return false;
        }

        Point3D pnt = new Point3D();
        pnt.easting = readDouble(fileData, 0);
        pnt.northing = readDouble(fileData, 8);
        pnt.elevation = readDouble(fileData, 16);

        if (Double.isNaN(pnt.elevation))
        {
            pnt.elevation = 0;
        }

        addElement(pnt);
        // Cleared after addElement, so a freshly loaded point counts as unmodified.
        modified = false;

        return true;
    }

    @Override
    public double getDistanceTo(Point3D pnt)
    {
        // Returns 0 both for invalid input and for a coincident point, so the result alone cannot
        // tell these cases apart.
        if (!isValid2() | pnt == null)
        {
            return 0;
        }

        Point3D ptAnchor = (Point3D) this.elements.get(0);
        return  ptAnchor.distanceTo(pnt);
    }
}
