/*
 * Defines a rectangle from three picked points: an origin, a width point, and a third point whose
 * offset from the first edge sets the other side. Once all three exist, getParent builds a closed
 * four-vertex PolylineElement, and getEntity returns that polygon, so a layer stores the polygon.
 * Staking, hit tests and much of the drawing go through a cached copy in shape, which is kept only
 * after onElementsChanged. toBytes and loadFromBytes store the points together with baseLength,
 * height and style. While the rectangle is incomplete, drawPoints previews it with dashed lines
 * and length labels.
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
import com.melvilor.base.TextUtil;
import com.melvilor.base.UnitType;
import com.melvilor.lineroadlib.VectorNodeNE;
import com.melvilor.lineroadlib.tagRect;
import com.melvilor.lineroadlib.tagStakeNode;
import com.melvilor.lineroadlib.tagStakeResult;
import com.melvilor.project.NamePair;
import com.melvilor.project.ProjectManager;

import java.util.ArrayList;

public class RectEntity extends BoundedEntity
{
	/**
	 * Cached polygon from getParent; it is kept only when shapeReady is set, otherwise
	 * recalculateBounds discards it.
	 */
	private PolylineElement	shape = null;
	
	/**
	 * Exposed as the start station through setStartStation and getStartStation.
	 */
	private double		baseLength = 0;
	/**
	 * Exposed both as the length and through setSpacing.
	 */
	protected double 	height = 0;
	
	/**
	 * Exposed through getPointCount and setStyle.
	 */
	protected int		style = 0;
	
	private boolean		shapeReady = false;
	
	@Override
	public BoundedEntity getEntity()
	{
		return this.getParent();
	}
	
	@Override
	public EntityType getEntityType()
	{
		return EntityType.ENTITY_TYPE_RECT_BASE;
	}		
	@Override
	public ElementType getElementType()
	{
		// Counts 0 to 2 report a point type; three or more report NULL.
		switch(this.elements.size())
		{
		case 0:
			return ElementType.ELEMENT_TYPE_POINT;
		case 1:
			return ElementType.ELEMENT_TYPE_POINT;
		case 2:
			return ElementType.ELEMENT_TYPE_POINT;
		default:
			return ElementType.ELEMENT_TYPE_NULL;
		}
	}
	
	@Override
	public boolean isClosed()
	{
		return isValid2();
	}
	
	@Override
	public boolean isValid2()
	{
		// Complete only with exactly three points; more than three counts as not valid.
		return this.elements.size() == 3;
	}

	@Override
	public void invalidate() 
	{	
		
	}	
		
	@Override
	public boolean isVisible()
	{
		// The rect itself always reports not visible, not selected, not editable and without
		// vertex editing.
		return false;
	}
	
	@Override
	public boolean isSelected() 
	{
		return false;
	}	
	
	@Override
	public boolean canEditVertices()
	{	
		return false;
	}
	
	@Override
	public boolean isEditable()
	{
		return false;
	}
	
	@Override
	public long drawEntity(boolean bNative, int color)
	{		
		// getEntity builds a new polygon on every call; with fewer than three points nothing is
		// drawn and 0 is returned.
		DrawableElement drawableElement = this.getEntity();
		if(drawableElement != null)
		{
			return drawableElement.drawEntity(bNative, color);
		}
		
		return 0;
	}
	
	@Override
	public String getDescription(Context context)
	{
		// Names the role of the point that goes with the current count: origin, width or height.
		switch(this.elements.size())
		{
		case 0:
			return context.getString(R.string.cad_element_type_origin_point);
		case 1:
			return context.getString(R.string.cad_element_type_width_point);
		case 2:
			return context.getString(R.string.cad_element_type_height_point);
		default:
			return "";
		}
	}
	
	@Override
	public double getLength()
	{
		// Returns the stored height, not a measured perimeter.
		return this.height;
	}
	
	@Override
	public ArrayList<NamePair> getLinkedItems()
	{
		return new ArrayList<NamePair>();
	}
	
	@Override
	public ArrayList<tagStakeNode> getStakeNodes()
	{		
		if(null != shape)
		{
			return shape.getStakeNodes();
		}
		
		return null;
	}	
	
	@Override
	public double getDistanceTo(Point3D pt) 
	{
		// Measured against a freshly built polygon; 0 is returned when there are fewer than three
		// points.
		DrawableElement drawableElement = this.getEntity();
		if(drawableElement != null)
		{
			return drawableElement.getDistanceTo(pt);
		}
		
		return 0;
	}
	
	@Override
	public BoundedEntity buffer(double dLen)
	{
		return null;
	}

	@Override
	public BoundedEntity scale(double ptOrg)
	{
		// Delegates to a freshly built polygon and returns what that polygon returns; null when
		// incomplete.
		BoundedEntity boundedEntity = this.getEntity();
		if(null != boundedEntity)
		{
			return boundedEntity.scale(ptOrg);
		}

		return null;
	}
	
	@Override
	public Point3D projectPoint(Point3D pt)
	{
		DrawableElement drawableElement = this.getEntity();
		if(drawableElement != null)
		{
			return drawableElement.projectPoint(pt);
		}
		
		return null;
	}
	
	@Override
	public Point3D getPointAt(double x, double x2, double y, double y2)
	{	
		// Returns the first point strictly inside the box; points on an edge do not match.
		for(int i = 0; i < this.getElementCount(); ++i)
		{
			Point3D pt = (Point3D)this.getElement(i);
			
			if (pt.easting > x && pt.easting < x2 && 
				pt.northing > y && pt.northing < y2 )
		    { 
		    	return pt;
		    }
		}
		
		return null;
	}
	
	@Override
	public BoundedEntity getParent()
	{
		// The third point is projected onto the line p0 to p1 with locateStake, and the signed
		// offset becomes the width. The far corners are p1 and p0 moved by that offset along (-sin
		// a, cos a). For p0 (0,0) and p1 (10,0), a is 0, so an offset of 4 gives (10,4) and (0,4).
		if(this.elements.size() < 3)
		{
			return null;
		}
		
		Point3D p0 = (Point3D)this.elements.get(0);
		Point3D p1 = (Point3D)this.elements.get(1);
		double angle = Math.atan2(p1.northing - p0.northing, p1.easting - p0.easting);
		
		CadLine cadLine = new CadLine();
		cadLine.addElement(this.elements.get(0));
		cadLine.addElement(this.elements.get(1));		
		
		tagStakeResult result = new tagStakeResult();
		Point3D p2 = (Point3D)this.elements.get(2);		
		cadLine.locateStake(p2.easting, p2.northing, p2.elevation, result);
		
		double dWidth = result.getOffset();
		
		PolylineElement polylineElement = new PolylineElement();
		
		// The polygon receives this rect's style and height through getPointCount and getLength,
		// so they carry over as style and spacing.
		polylineElement.setColor(this.getColor());
		polylineElement.setStartStation(this.getStartStation());
		polylineElement.setStyle(this.getPointCount());
		polylineElement.setSpacing(this.getLength());
		// The first two corners are the rect's own point objects, not copies.
		polylineElement.addElement(this.elements.get(0));
		polylineElement.addElement(this.elements.get(1));

		Point3D p = new Point3D();
		p.easting = p1.easting - Math.sin(angle) * dWidth;
		p.northing = p1.northing + Math.cos(angle) * dWidth;
		p.elevation = p1.elevation;		
		polylineElement.addElement(p);
		
		p = new Point3D();
		p.easting = p0.easting - Math.sin(angle) * dWidth;
		p.northing = p0.northing + Math.cos(angle) * dWidth;
		p.elevation = p0.elevation;		
		polylineElement.addElement(p);

		polylineElement.closePolygon();
		
		return polylineElement;
	}	
	
	@Override
	public void setColor(int color)
	{
		super.setColor(color);

		// Keeps the cached polygon in the same color.
		if(null != this.shape)
		{
			this.shape.setColor(color);
		}
	}	
	
	@Override
	public void setStartStation(double singleSpacing)
	{
		// Changes below 0.0001 are ignored and do not set modified.
		if( Math.abs(singleSpacing - baseLength) < 0.0001 )
		{
			return;
		}
		
		this.baseLength = singleSpacing;
		
		this.modified = true;
	}
	
	@Override
	public double getStartStation()
	{
		return this.baseLength;
	}
	
	@Override
	public int getPointCount()
	{
		return style;
	}
	
	@Override
	public void setSpacing(double spacing)
	{
		// Same tolerance as setStartStation, applied to height.
		if( Math.abs(height - spacing) < 0.0001 )
		{
			return;
		}
		
		this.height = spacing;
		
		this.modified = true;
	}
	
	@Override
	public void setStyle(int style)
	{
		if(this.style == style)
		{
			return;
		}
		
		this.style = style;
		
		this.modified = true;
	}	

	@Override
	public boolean fillStakeNode(double dStation, double dWidth, tagStakeNode node)
	{
		// Without a cached shape this returns false, even when three points exist.
		if(null == this.shape)
		{
			return false;
		}
		
		return this.shape.fillStakeNode(dStation, dWidth, node);
	}
	
	@Override
	public boolean hitTest(tagRect oPt1, double mPixel, double m, VectorNodeNE pVectorNodeNE)
	{
		// Also returns false until a shape is cached.
		if(null == this.shape)
		{
			return false;
		}
		
		return this.shape.hitTest(oPt1, mPixel, m, pVectorNodeNE);
	}	
	
	@Override
	public boolean locateStake(double x, double y, double z, tagStakeResult result)
	{
		if(null == this.shape)
		{
			return false;
		}
		
		return this.shape.locateStake(x, y, z, result);
	}	
	
	@Override
	protected void recalculateBounds()
	{
		// Does nothing unless there are exactly three points.
		if(!this.isValid2())
		{
			return;
		}

		if(null == this.shape)
		{
			this.shape = (PolylineElement)this.getParent();
		}
		
		// Bounds start as sentinels with min above max; they stay that way if the polygon reports
		// no extent.
		this.minX = this.minY = this.minZ = 10000000000.0;		
		this.maxX = this.maxY = this.maxZ = -10000000000.0;
		if(null != this.shape)
		{
			double minx[] = new double[1];
			double maxx[] = new double[1];
			double miny[] = new double[1];
			double maxy[] = new double[1];
			// A fresh false flag lets the polygon fill all four arrays from its own extent.
			if(this.shape.clipToRect(minx, maxx, miny, maxy, false))
			{
				this.minX = minx[0];
				this.maxX = maxx[0];
				this.minY = miny[0];
				this.maxY = maxy[0];
			}
		}
		
		// Bounds are still set when no shape is to be kept; the temporary polygon is then dropped.
		if(!this.shapeReady)
		{
			this.shape = null;
		}		
	}
	
	@Override
	public boolean resetData()
	{
		// Clears the cache and the keep flag, so shape-based staking and hit tests return false
		// until onElementsChanged runs again.
		this.shape = null;
		this.shapeReady = false;
		
		return true;
	}
	
	@Override
	public boolean onElementsChanged()
	{
		if(!this.isValid2())
		{
			return false;
		}
		
		// The flag is set before recalculating so the shape built there is kept.
		this.shapeReady = true;
		this.recalculateBounds();
		
		return this.shapeReady;
	}
	
	@Override
	public byte[] toBytes()
	{
		int count = this.elements.size();					
		// Layout: an 8-byte baseLength at 0, a 4-byte count at 8, then 24 bytes per point
		// (easting, northing, elevation), then an 8-byte height and a 4-byte style. Three points
		// give 12 + 72 + 12 = 96 bytes.
		int nLength = 12 + count * 24 + 12;
		
		byte[] bytes = new byte[nLength];
		
		writeDouble(this.baseLength, bytes, 0);
		writeInt(count, bytes, 8); 
		for(int i = 0; i < count; ++i)
		{			
			int nOffset = 12 + i * 24;
			
		    Point3D p = (Point3D)this.elements.get(i);		 			    
			writeDouble(p.easting, bytes, nOffset + 0); 			
			writeDouble(p.northing, bytes, nOffset + 8); 			
			writeDouble(p.elevation, bytes, nOffset + 16); 	          
		}	
		
		writeDouble(this.height, bytes, 12 + count * 24); 
		writeInt(this.style, bytes, 12 + count * 24 + 8); 

		return bytes;
	}
	
	@Override
	public boolean loadFromBytes(byte[] data)
	{			
		// Data of 12 bytes or fewer is rejected with no fields changed.
		if(null == data || data.length <= 12)
		{
			return false;
		}		
			
		this.baseLength = readDouble(data, 0);
		
		int count = (int)readInt(data, 8);
		// All points must fit; a count of 3 needs at least 84 bytes.
		if(data.length < 12 + count * 24)
		{
			return false;
		}		

	    for (int i = 0; i < count; ++i)
	    {
	    	int nOffset = 12 + i * 24;
	    	
		    Point3D pt = new Point3D();                 	
	    	pt.easting = readDouble(data, nOffset + 0); 
	    	pt.northing = readDouble(data, nOffset + 8); 	
	    	pt.elevation = readDouble(data, nOffset + 16); 
	    	
	    	// Each point is appended through addElement.
	    	this.addElement(pt);
	    }

	    // Height and style are optional trailers; data that ends right after the points loads both
	    // as 0.
	    if(data.length > 12 + count * 24)
	    {
	    	this.height = readDouble(data, 12 + count * 24);
	    }
	    else
	    {
	    	this.height = 0;
	    }
	    
	    if(data.length > 12 + count * 24 + 8)
	    {
	    	this.style = readInt(data, 12 + count * 24 + 8);
	    }
	    else
	    {
	    	this.style = 0;
	    }

	    // Rebuilds and keeps the shape when exactly three points were loaded, then clears modified
	    // so the loaded state counts as unchanged.
	    this.onElementsChanged();
	    
	    this.modified = false;
		
		return true;
	}	
	
	@Override
	public void handleTap(Point screenPixel, Point3D pt, double[] bound, Canvas canvas, MapTransform mapTransform, Paint paint) 
	{
		// Uses the cached polygon if there is one, otherwise a freshly built one; nothing happens
		// with fewer than three points.
		DrawableElement drawableElement = (null == this.shape) ? this.getEntity() : this.shape;
		if(drawableElement != null)
		{
			drawableElement.handleTap(screenPixel, pt, bound, canvas, mapTransform, paint);
		}
	}

	@Override
	public void drawElement(Canvas canvas, MapTransform mapTransform, Paint paint, boolean bForce)
	{
		DrawableElement drawableElement = this.shape;
		if(null == drawableElement)
		{
			drawableElement = this.getEntity();
		}
    	
		if(null != drawableElement)
		{
			drawableElement.drawElement(canvas, mapTransform, paint, bForce);
		}
	}
	
	@Override
	public void drawPoints(Canvas canvas, MapTransform mapTransform, Paint paint, Point3D ptDraw)
	{
		// The preview runs only for an incomplete rect with a cursor point; the base point drawing
		// at the end always runs.
		if(!this.isValid2() && null != ptDraw)
		{
	        if(this.elements.size() == 2)
	        {
		        paint.setPathEffect( new DashPathEffect(new float[] {8, 8}, 0));
		        		        
		        // The temporary rect has no cached shape, so drawElement falls back to its freshly
		        // built polygon.
		        RectEntity rect = new RectEntity();
		        rect.addElement(this.elements.get(0));
		        rect.addElement(this.elements.get(1));
		        rect.addElement(ptDraw);
		        rect.drawElement(canvas, mapTransform, paint, true);

		        paint.setPathEffect(null);
		        
		        BoundedEntity entity = rect.getParent();
		        
		        if(null != entity && entity.getElementCount() >= 3)
		        {
		        	Point3D p0 = (Point3D)entity.getElement(0);
		        	Point3D p1 = (Point3D)entity.getElement(1);
		        	Point3D p2 = (Point3D)entity.getElement(2);
		        	
					double[] point = new double[6];
					point[0] = p0.easting;
					point[1] = p0.northing;
					point[2] = p1.easting;
					point[3] = p1.northing;
					point[4] = p2.easting;
					point[5] = p2.northing;
					
					// The six map values become three screen x,y pairs: indexes 0–1, 2–3 and 4–5.
					float[] points = mapTransform.coordsToScreen(point);
					
			    	// Color, style and alignment are saved here and restored after the labels, so
			    	// the caller's paint is unchanged.
			    	int color = paint.getColor();
					paint.setColor(mapTransform.getLineDigits());
					
					Paint.Style style = paint.getStyle();
					Paint.Align align = paint.getTextAlign();
					paint.setStyle(Paint.Style.FILL);
					paint.setTextAlign(Paint.Align.CENTER);

					UnitType unit = ProjectManager.getInstance().getLengthUnit();
					
					// Distances are in meters and are converted to the project's length unit. The
					// first label is the base edge and the second is the side, each placed at its
					// midpoint.
					String strLen = TextUtil.formatDoubleAuto(unit.fromMeters(p0.distanceTo(p1)), true) + unit.getSuffix();
					canvas.drawText(strLen, (points[0] + points[2]) / 2, (points[1] + points[3]) / 2, paint); 
					
					strLen = TextUtil.formatDoubleAuto(unit.fromMeters(p1.distanceTo(p2)), true) + unit.getSuffix();
					canvas.drawText(strLen, (points[2] + points[4]) / 2, (points[3] + points[5]) / 2, paint); 
					
					paint.setStyle(style);
					paint.setTextAlign(align);
			    	paint.setColor(color);
		        }
	        }
	        else if(this.elements.size() == 1)
	        {
		        // With only the origin placed, a dashed line to the cursor is drawn and labeled
		        // with its length.
		        paint.setPathEffect( new DashPathEffect(new float[] {8, 8}, 0));
		        
	        	Point3D pt0 = (Point3D)this.elements.get(0);
				double[] point = new double[4];
				point[0] = pt0.easting;
				point[1] = pt0.northing;
				point[2] = ptDraw.easting;
				point[3] = ptDraw.northing;
				
				float[] points = mapTransform.coordsToScreen(point);
				canvas.drawLines(points, paint); 

		        paint.setPathEffect(null);
		        
				int color = paint.getColor();
				paint.setColor(mapTransform.getLineDigits());
				
				Paint.Style style = paint.getStyle();
				Paint.Align align = paint.getTextAlign();
				paint.setStyle(Paint.Style.FILL);
				paint.setTextAlign(Paint.Align.CENTER);

				UnitType unit = ProjectManager.getInstance().getLengthUnit();
				
				String strLen = TextUtil.formatDoubleAuto(unit.fromMeters(ptDraw.distanceTo(this.elements.get(0))), true) + unit.getSuffix();
				canvas.drawText(strLen, (points[0] + points[2]) / 2, (points[1] + points[3]) / 2, paint); 
				
				paint.setStyle(style);
				paint.setTextAlign(align);
			    paint.setColor(color);
	        }
		}
		
		super.drawPoints(canvas, mapTransform, paint, null);
	}

	@Override
	public boolean applyTransform(double dScale, boolean bWithoutZ)
	{
		return false;
	}	
	
	@Override
	public boolean intersectsGeometry(Geometry geoInput)
	{
		// Without a cache, a temporary polygon is built for the test; with fewer than three points
		// the result is false.
		if(null == this.shape)
		{
			PolylineElement polylineElement = (PolylineElement)this.getParent();
			if(null != polylineElement)
			{
				return polylineElement.intersectsGeometry(geoInput);
			}
			
			return false;
		}
		
		return this.shape.intersectsGeometry(geoInput);
	}
	
	@Override
	public int getSubType()
	{
		return R.drawable.icon_menu_cad_rect;
	}	
}
