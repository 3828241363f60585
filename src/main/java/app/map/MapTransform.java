/*
 * Holds one shared map view, made of the map point at the middle of the view, the map units per
 * pixel on each screen axis and the view rectangle, and converts between screen pixels and
 * north/east map coordinates with it. When isRotated holds, the coordinate system's rotation angle
 * is applied. Screen x maps to east and screen y, inverted, maps to north. The screen-to-map
 * methods rotate by the negated angle and the map-to-screen methods by the angle itself, so each
 * undoes the other. Pan, zoom, fit and recenter edit the centre and scale in place, then call
 * notifyUpdated. setViewBounds must run before any conversion method, because those read
 * viewBounds without a null check.
 */
package app.map;

import android.graphics.Point;
import android.graphics.Rect;

import com.melvilor.base.AppHelper;
import com.melvilor.coordconvert.tagNEhCoord;
import com.melvilor.setting.coordsystem.CoordSystemManager2;
import com.melvilor.software.settings.SystemConfig;

public class MapTransform
{
	/**
	 * Reusable output of coordsToScreenBuffer; values can be longer than count, and only the first
	 * count entries belong to the latest call.
	 */
	public static class PointBuffer
	{
		public float[] values = null;
		public int count = 0;
	}
	
    /**
     * Created lazily by getInstance; every caller shares this one object.
     */
    private static MapTransform    instance = null;  
    private int                   rotation = 0;
    /**
     * Zero means unset, and the getters then fall back to SystemConfig values, so zero can never
     * be held as an explicit setting.
     */
    private int                   pointDigits  = 0;
    private int                   lineDigits   = 0;
    /**
     * Created by the first coordsToScreenBuffer call and reused afterwards, so each call
     * overwrites what the previous one returned.
     */
    protected PointBuffer          pointBuffer  = null;
    /**
     * Map point drawn at the middle of viewBounds; getCenter returns this very object, so changing
     * it through that reference moves the view.
     */
    protected tagNEhCoord          center = new tagNEhCoord();
    /**
     * Map units per screen pixel along x (east); scaleY is the same along y (north). Both are
     * equal except after a full-screen fit or zoomXAt.
     */
    private double                scaleX = 0.01;
    private double                scaleY = 0.01;
    /**
     * Null until setViewBounds; several methods return early while it is null.
     */
    protected Rect                viewBounds = null;
    /**
     * Margin used by fitRangeDefault, so the fitted range fills 80% of the view.
     */
    private double				  zoomDefault = 0.8;
    private double				  moveRatio = 0.3;
    
    VisibilityListener listener = null;
    
    public static MapTransform getInstance()
    {  
        if( null == instance )
        { 
        	instance = new MapTransform();
        }  
        return instance;  
    }  
	
	/**
	 * Returns true only when the centre actually moved and listeners were told. Without bForce, a
	 * position that is still inside the tolerance window around the centre is ignored.
	 */
	public boolean updateCenter(final tagNEhCoord coord, boolean bForce)
	{
		if (coord == null)
		{
			return false;
		}
		
		// Before any view exists, the position is stored without a notification and reported as
		// not moved.
		if (viewBounds == null)
		{
			center.setEast(coord.getEast());
			center.setNorth(coord.getNorth());
			
			return false;
		}
		
		// Zoomed out beyond 5 units per pixel: both scales are reset to 5 before recentring.
		if (getScaleY() > 5)
		{
			setScale(5);
		}
		
		if (!bForce)
		{
			// The window reaches 19/40 of the view east and north of the centre, but only 1/40
			// west and south. Example: width 800, scaleX 0.01 gives east from centre-0.2 to
			// centre+3.8.
			double dMaxC = center.getEast() + viewBounds.width() * 19.0 / 40.0 * scaleX;
			double dMaxE = center.getNorth() + viewBounds.height() * 19.0 / 40.0 * scaleY;
			// width()/40 is integer division, so 810/40 gives 20 before scaling.
			double dMinC = center.getEast() - viewBounds.width() / 40 * scaleX;
			double dMinE = center.getNorth() - viewBounds.height() / 40 * scaleY;
			
			if (dMinC <= coord.getEast() && 
				dMaxC >= coord.getEast() && 
				dMinE <= coord.getNorth() && 
				dMaxE >= coord.getNorth())
			{
				return false;
			}
		}
		
		center.setEast(coord.getEast());
		center.setNorth(coord.getNorth());
		
		notifyUpdated();
		
		return true;
	}
	
	public void notifyUpdated()
	{
        if (listener != null)
        {
            this.listener.onShow();
        }
	}
	
	public void notifyRefresh()
	{
        if (listener != null)
        {
            this.listener.onHide();
        }
	}
	
	public void setListener(VisibilityListener listener)
    {
        this.listener = listener;
    }
	
	public void setPointDigits(int digits)
	{
		pointDigits = digits;
	}
	
	public void setLineDigits(int digits)
	{
		lineDigits = digits;
	}
	
	public int getPointDigits()
	{
		// Fallback when no value was set.
		return (pointDigits == 0) ? SystemConfig.getInstance().getBackgroundColor() : pointDigits;
	}
	
	public int getLineDigits()
	{
		return (lineDigits == 0) ? SystemConfig.getInstance().getBackgroundContrastColor() : lineDigits;
	}

	public double getMoveRatio()
	{
		return moveRatio;
	}

	public void setMoveRatio(double moveRatio)
	{
		this.moveRatio = moveRatio;
	}
	
	public tagNEhCoord getCenter()
	{
		return center;
	}
	
	public void setCenter(final tagNEhCoord center)
	{
		this.center.copyFrom(center);
	}
	
	public int getRotation()
	{
		return rotation;
	}
	
	/**
	 * Small changes are ignored unless the new value is zero. Example: at 10, setting 12 is
	 * ignored, while setting 13 or 0 is stored.
	 */
	public void setRotation(int rotation)
	{
		if (Math.abs(rotation) < 1e-6 || Math.abs(this.rotation - rotation) > 2)
		{
			this.rotation = rotation;
		}
	}
	
	public float getSymbolSize()
	{
		if (viewBounds == null)
		{
			return AppHelper.dpToPx(18);
		}
		
		// Integer division: a 1080x1920 view gives 1080/25 = 43.
		return Math.min(viewBounds.width(), viewBounds.height()) / 25;
	}
	
	public double getScaleY() 
	{
		return scaleY;
	}	
	
	public float toScreenLengthY(double len)
	{
		// Guards against division by a zero or near-zero scale.
		if (scaleY < 1.e-10)
		{
			return 0.0f;
		}
		else
		{
			return (float) (len / scaleY);
		}
	}
	
	public float toScreenLengthX(double len) 
	{
		if (scaleX < 1.e-10)
		{
			return 0.0f;
		}
		else
		{
			return (float) (len / scaleX);
		}
	}
	
	public double toMapLengthY(float len) 
	{
		return len * scaleY;
	}
	
	public double toMapLengthX(float len) 
	{
		return len * scaleX;
	}
	
	public void setScale(double scale)
	{
		// Non-positive or tiny scales are ignored, so both scales stay positive.
		if (scale < 1.0e-8)
		{
			return;
		}
		
		scaleY = scale; 
		scaleX = scale;
	}
	
	public Rect getViewBounds()
	{
		return viewBounds;
	}
	
	public void setViewBounds(Rect bounds)
	{
		// bounds must not be null once a bounds is stored. Only a width change pans, by a quarter
		// of the size differences, before viewBounds is replaced. Example: 1080x1920 to 1920x1080
		// calls panBy(-210, -210).
		if (viewBounds != null && viewBounds.width() != bounds.width())
		{
			this.panBy((viewBounds.width() - bounds.width()) / 4, (bounds.height() - viewBounds.height()) / 4);
		}
		
		viewBounds = bounds;
	}

	/**
	 * bounds is laid out as [minX, minY, maxX, maxY] with inclusive edges, matching the [north,
	 * east] boxes from rectToCoordBounds.
	 */
	public boolean isInsideBounds(double x, double y, double[] bounds)
	{
		if (x < bounds[0])
		{
			return false;
		}
		
		if (x > bounds[2])
		{
			return false;
		}
		
		if (y < bounds[1])
		{
			return false;
		}
		
		if (y > bounds[3])
		{
			return false;
		}
		
		return true;
	}

	public boolean fitRange(double minX, double maxX, double minY, double maxY, double marginFactor, boolean bFullScreen)
	{
		return fitRangeWithMin(minX, maxX, minY, maxY, marginFactor, bFullScreen, 0.00002);
	}
	
	/**
	 * The X range is treated as north (vertical on screen) and the Y range as east (horizontal).
	 * Returns true only when scale and centre were set from a non-degenerate range.
	 */
	public boolean fitRangeWithMin(double minX, double maxX, double minY, double maxY, 
			double marginFactor, boolean bFullScreen, double scaleMin)
	{
		if ((Math.abs(maxX - minX) < 1.0e-8) && (Math.abs(maxY - minY) < 1.0e-8))
		{
			// Degenerate range: handled below.
		}
		else if (viewBounds != null)
		{
			// Example: north range 100 over height 2000, east range 80 over width 1000, margin
			// 0.8, giving sx = 0.0625 and sy = 0.1.
			double sx = (maxX-minX) / (viewBounds.height() * marginFactor); 
			double sy = (maxY-minY) / (viewBounds.width() * marginFactor); 
			
			if(bFullScreen)	// full screen
			{
				// Full screen stretches each axis on its own, so scaleX and scaleY may differ
				// afterwards.
				scaleX = sy;  
				scaleY = sx;
			}
			else 
			{
				// The larger ratio wins so both ranges fit; 0.1 in the example.
				double dScaleY = (sx > sy) ? sx : sy;
				scaleY = scaleX = dScaleY;
				// Always true right after the assignment, so the scale is clamped to [scaleMin,
				// 10000].
				if (Math.abs(scaleX - scaleY) < 1.0e-6)
				{
					if (dScaleY < scaleMin)
					{
						scaleY = scaleX = scaleMin;
					}
					else if (dScaleY > 10000.00)
					{
						scaleY = scaleX = 10000.00;
					}
				}
			}
			
			center.setNorth( (maxX + minX) / 2. );
			center.setEast( (maxY + minY) / 2. );
			
			notifyUpdated();
			return true;
		}
		
		// Reached only when both ranges are degenerate or there is no view. A single point is then
		// centred without changing the scale.
		if ((Math.abs(maxX - minX) < 1.0e-8) || (Math.abs(maxY - minY) < 1.0e-8))
		{
			// center map to here.
			tagNEhCoord center = new tagNEhCoord();
			center.setNorth((maxX + minX) / 2.0f);
			center.setEast((maxY + minY) / 2.0f);
	        // Forced recentre; it still reports false.
	        this.updateCenter(center, true);
		}

		return false;
	}
	
	public boolean fitRangeDefault(double minX, double maxX, double minY, double maxY, boolean bFullScreen)
	{
		return fitRange(minX, maxX, minY, maxY, zoomDefault, bFullScreen);
	}
	
	public void zoomAtCenter(double scale)
	{
		// Factors within 1% of 1 do nothing.
		if (Math.abs(scale - 1.0) < 0.01)
		{
			return;
		}

		// fix @ Center.
		if (viewBounds != null)
		{
			zoomAt((viewBounds.left + viewBounds.right)/2, (viewBounds.top + viewBounds.bottom)/2, scale);
		}
	}
	
	 public void zoomAt(float wx, float wy, double scale) 
	 {		
		if (Math.abs(scale - 1.0) < 0.01)
		{
			return;
		}

		if (viewBounds == null)
		{
			return;
		}
		
		// A focus at or left of and above the origin means the view centre.
		if (wx <= 0 && wy <= 0)
		{
			wx = (viewBounds.left + viewBounds.right)/2;
			wy = (viewBounds.top + viewBounds.bottom)/2;
		}
		 
		// First step: move the working centre to the map point under the focus pixel, using the
		// same formula as toCoord.
		double wnE = center.getNorth();
		double wnC = center.getEast();
		double wnAng = 0;
		if (isRotated())
		{
			wnAng = CoordSystemManager2.getInstance().getRotationAngle();
		}
		
		double wid = (viewBounds.top + viewBounds.bottom)/2. - wy;
		double hit = (viewBounds.left + viewBounds.right)/2. - wx;
		wnE += wid*scaleY*Math.cos(wnAng) + hit*scaleX*Math.sin(wnAng);
		wnC -= -wid*scaleY*Math.sin(wnAng) + hit*scaleX*Math.cos(wnAng);

		// A factor above 1 lowers units per pixel, which zooms in.
		scaleY /= scale; 
		scaleX /= scale;
		
		// Clamping to [0.00002, 10000] applies only while both scales match, so stretched scales
		// are left unclamped.
		if( Math.abs(scaleX - scaleY) < 1.0e-6 )
		{
			if( scaleY < 0.00002)
			{
				scaleX = scaleY = 0.00002;
			}
			else if( scaleY > 10000.00)
			{
				scaleY = scaleX = 10000.00;
			}
		}
		
		// Second step: step back from the focus by its pixel offset at the new scale, so the focus
		// stays under the same pixel. Example: 100 px right, scale 0.01, factor 2: east +1.0, then
		// -0.5.
		wid = wy - (viewBounds.top + viewBounds.bottom)/2.;
		hit =  wx - (viewBounds.left + viewBounds.right)/2.;
		wnE += wid*scaleY*Math.cos(wnAng) + hit*scaleX*Math.sin(wnAng);
		wnC -= -wid*scaleY*Math.sin(wnAng) + hit*scaleX*Math.cos(wnAng);
		
		center.setNorth(wnE);
		center.setEast(wnC);
		
		notifyUpdated();
    }
	
	/**
	 * Zooms along the X axis only; the Y scale stays unchanged.
	 * @param wx
	 * @param scale
	 */
	public void zoomXAt(float wx, double scale)
	{
		if (Math.abs(scale - 1.0) < 0.01)
		{
			return;
		}

		if (viewBounds == null)
		{
			return;
		}

		if (wx <= 0)
		{
			wx  = (viewBounds.left + viewBounds.right)/2;
		}
		
		double wnC = center.getEast();
		
		// Java evaluates left to right: the first term uses the old scaleX and the compound
		// assignment gives the new one. Example: 100 px offset, 0.01, factor 2 shifts east by 1.0
		// - 0.5 = 0.5.
		wnC = wnC + (wx - (viewBounds.left + viewBounds.right)/2.) * scaleX - (wx - (viewBounds.left + viewBounds.right)/2.) * (scaleX /= scale);
		
		center.setEast(wnC);
		notifyUpdated();
	}

	public tagNEhCoord toCoord(float wx, float wy) 
	{
		// wid is pixels right of the view centre and hit is pixels above it, since screen y grows
		// downward.
		double wid =  wx - (viewBounds.left + viewBounds.right)/2.0;
		double hit =  (viewBounds.top + viewBounds.bottom)/2.0 - wy;

		tagNEhCoord pc = new tagNEhCoord();
		if (isRotated())
		{
		    double angle = -CoordSystemManager2.getInstance().getRotationAngle();
		    
		    pc.setNorth(center.getNorth() + (hit*scaleY*Math.cos(angle) + wid*scaleX*Math.sin(angle)));
		    pc.setEast(center.getEast() + (-hit*scaleY*Math.sin(angle) + wid*scaleX*Math.cos(angle)));
		}
		else
		{
			pc.setNorth(center.getNorth() + hit*scaleY);
			pc.setEast(center.getEast() + wid*scaleX);
		}
		
		return pc;
	}

	/**
	 * Writes only index 0 of each array: north into coordEs and east into coordCs.
	 */
	public void screenToCoordInto(float wx, float wy, double[] coordEs, double[] coordCs)
	{
		double wid =  wx - (viewBounds.left + viewBounds.right)/2.0;
		double hit =  (viewBounds.top + viewBounds.bottom)/2.0 - wy;
		
		if (isRotated())
		{
		    double angle = -CoordSystemManager2.getInstance().getRotationAngle();
		    
		    coordEs[0] = center.getNorth() + (hit*scaleY*Math.cos(angle) + wid*scaleX*Math.sin(angle));
		    coordCs[0] = center.getEast() + (-hit*scaleY*Math.sin(angle) + wid*scaleX*Math.cos(angle));
		}
		else
		{
			coordEs[0] = center.getNorth() + hit*scaleY;
			coordCs[0] = center.getEast() + wid*scaleX;
		}
	}

	/**
     * Converts screen points to map coordinates.
     * @param buf		pairs of [x, y] screen points
     * @return	pairs of [north, east] coordinates
     */
	public double[] screenToCoords(float[] buf)
	{
		// Input is [x, y] pairs; if the length is odd, the last output slot stays 0.
		double[] dbuf = new double[buf.length];
		
		double wcodx = (viewBounds.left + viewBounds.right)/2.0;
		double wcody = (viewBounds.top + viewBounds.bottom)/2.0;
		
		if (isRotated())
		{
		    double angle = -CoordSystemManager2.getInstance().getRotationAngle();
		    
			for (int i = 0; i < buf.length-1; i += 2)
			{
				double wid =  (buf[i] - wcodx)*scaleX;
				double hit =  (wcody - buf[i+1])*scaleY;

		        dbuf[i] = center.getNorth() + (hit*Math.cos(angle) + wid*Math.sin(angle));
		        dbuf[i+1] = center.getEast() + (-hit*Math.sin(angle) + wid*Math.cos(angle));
			}
		}
		else
		{
			for (int i = 0; i < buf.length-1; i+=2)
			{
				double wid = (buf[i] - wcodx)*scaleX;
				double hit = (wcody - buf[i+1])*scaleY;
				
				dbuf[i] = center.getNorth() + hit;
				dbuf[i+1] = center.getEast() + wid;
			}
		}

		return dbuf;
	}

	public Point coordToScreen(double coordE, double coordC) 
	{
		double wid = 0;
		double hit = 0;
		
	    double angle = 0;
		if (isRotated())
		{
		    angle += CoordSystemManager2.getInstance().getRotationAngle();
		}
		
		// With a tiny scale the offset stays 0, so the point lands at the view centre.
		if (scaleY > 1e-14)
		{
			wid = (coordE - center.getNorth()) / scaleY; 
		}

		if (scaleX > 1e-14)
		{
			hit = (coordC - center.getEast()) / scaleX;
		}
		
		Point point = new Point();
		// Inverse of toCoord: rotates by the positive angle and flips north back to downward
		// screen y.
		point.x = (int)((-wid*Math.sin(angle) + hit*Math.cos(angle)) + (viewBounds.left + viewBounds.right)/2.0);
		point.y = (int)((viewBounds.top + viewBounds.bottom)/2.0 - (wid*Math.cos(angle) + hit*Math.sin(angle)));;
		return point;
	}
	
	public void coordToScreenInto(double coordE, double coordC, float[] wbufx, float[] wbufy) 
	{
		double wid = 0;
		double hit = 0;
		
		if (scaleY > 1e-14)
		{
			wid = (coordE - center.getNorth()) / scaleY; 
		}
		
		if (scaleX > 1e-14)
		{
			hit = (coordC - center.getEast()) / scaleX;
		}
		
		if (isRotated())
		{
		    double angle = CoordSystemManager2.getInstance().getRotationAngle();
		    wbufx[0] = (float) ((-wid*Math.sin(angle) + hit*Math.cos(angle)) + (viewBounds.left + viewBounds.right)/2.0);
		    wbufy[0] = (float) ((viewBounds.top + viewBounds.bottom)/2.0 - (wid*Math.cos(angle) + hit*Math.sin(angle)));;
		}
		else
		{
			wbufx[0] = (float) (hit + (viewBounds.left + viewBounds.right)/2.0);
			wbufy[0] = (float) ((viewBounds.top + viewBounds.bottom)/2.0 - wid);
		}
	}

	public float[] coordsToScreen(final double[] dbuf) 
	{
		float[] wbuf = new float[dbuf.length];
		
		// Returns an all-zero array of matching length.
		if (scaleY < 1e-14 || scaleX < 1e-14)
		{
			return wbuf;
		}
		
		double wcodx = (viewBounds.left + viewBounds.right)/2.0;
		double wcody = (viewBounds.top + viewBounds.bottom)/2.0;
		
		if (isRotated())
		{
		    double angle = CoordSystemManager2.getInstance().getRotationAngle();
		    
			for (int i = 0; i < dbuf.length-1; i+=2)
			{
				double wid = (dbuf[i] - center.getNorth())/scaleY;
				double hit = (dbuf[i+1] - center.getEast())/scaleX;

				wbuf[i] = (float) ((-wid*Math.sin(angle) + hit*Math.cos(angle)) + wcodx);
				wbuf[i+1] = (float) (wcody - (wid*Math.cos(angle) + hit*Math.sin(angle)));;
			}
		}
		else
		{
			for (int i = 0; i < dbuf.length-1; i+=2)
			{
				double wid = (dbuf[i] - center.getNorth())/scaleY;
				double hit = (dbuf[i+1] - center.getEast())/scaleX;

				wbuf[i] = (float) (hit + wcodx);
				wbuf[i+1] = (float) (wcody - wid);
			}
		}
			
		return wbuf;
	}

	public PointBuffer coordsToScreenBuffer(final double[] dbuf) 
	{
		if (pointBuffer == null)
		{
			pointBuffer = new PointBuffer();
		}
		
		// count always equals the input length, even when the scale guard below returns early
		// without writing values.
		pointBuffer.count = dbuf.length;
		if (pointBuffer.values == null || pointBuffer.values.length < pointBuffer.count)
		{
			pointBuffer.values = new float[pointBuffer.count];
		}
		
		if (scaleY < 1e-14 || scaleX < 1e-14)
		{
			return pointBuffer;
		}
		
		double wcodx = (viewBounds.left + viewBounds.right)/2.0;
		double wcody = (viewBounds.top + viewBounds.bottom)/2.0;
		
		if (isRotated())
		{
		    double angle = CoordSystemManager2.getInstance().getRotationAngle();
		    
			for (int i = 0; i < dbuf.length-1; i+=2)
			{
				double wid = (dbuf[i] - center.getNorth())/scaleY;
				double hit = (dbuf[i+1] - center.getEast())/scaleX;

				pointBuffer.values[i] = (float) ((-wid*Math.sin(angle) + hit*Math.cos(angle)) + wcodx);
				pointBuffer.values[i+1] = (float) (wcody - (wid*Math.cos(angle) + hit*Math.sin(angle)));;
			}
		}
		else
		{
			for (int i = 0; i < dbuf.length-1; i+=2)
			{
				double wid = (dbuf[i] - center.getNorth())/scaleY;
				double hit = (dbuf[i+1] - center.getEast())/scaleX;

				pointBuffer.values[i] = (float) (hit + wcodx);
				pointBuffer.values[i+1] = (float) (wcody - wid);
			}
		}
			
		return pointBuffer;
	}
	
    public double[] getViewBox()
    {
        return rectToCoordBounds(viewBounds);
    }
    
    /**
     * Returns [minNorth, minEast, maxNorth, maxEast] in map units.
     */
    public double[] rectToCoordBounds(Rect r)
    {
        double []bbox = null; 
        if (isRotated())
        {
        	// All four corners are mapped, because a rotated view's extremes can fall at any
        	// corner; the min/max steps build the enclosing axis-aligned box.
        	float []b = new float[8];
        	b[0] = r.left;
        	b[1] = r.bottom;
        	b[2] = r.right;
        	b[3] = r.top;
        	b[4] = r.left;
        	b[5] = r.top;
        	b[6] = r.right;
        	b[7] = r.bottom;
        	double[] bb = this.screenToCoords(b);
        	bbox = new double[4];
        	bbox[0] = Math.min(bb[0], bb[2]);
        	bbox[1] = Math.min(bb[1], bb[3]);
        	bbox[2] = Math.max(bb[0], bb[2]);
        	bbox[3] = Math.max(bb[1], bb[3]);

        	bbox[0] = Math.min(bbox[0], bb[4]);
        	bbox[1] = Math.min(bbox[1], bb[5]);
        	bbox[2] = Math.max(bbox[2], bb[4]);
        	bbox[3] = Math.max(bbox[3], bb[5]);
            
        	bbox[0] = Math.min(bbox[0], bb[6]);
        	bbox[1] = Math.min(bbox[1], bb[7]);
        	bbox[2] = Math.max(bbox[2], bb[6]);
        	bbox[3] = Math.max(bbox[3], bb[7]);
        }
        else
        {
			// Without rotation, bottom-left gives the minimum north/east and top-right the
			// maximum.
			bbox = this.screenToCoords(new float[]{
					r.left, r.bottom,
					r.right, r.top, });
        }
        return bbox;
    }
    
    public double[] getSelectionBox(float x, float y, float range)
    {
    	double[] coordE = new double[1];
    	double[] coordC = new double[1];
    	screenToCoordInto(x, y, coordE, coordC);
    	
        double scale = this.getScaleY();
        // The pixel radius becomes map units using the north scale. Example: range 10 at 0.01
        // gives a box of ±0.1 around the point.
        double pixelLen = range * scale;
        double[] bbox = new double[4];
        bbox[0] = coordE[0] - pixelLen;
        bbox[1] = coordC[0] - pixelLen;
        bbox[2] = coordE[0] + pixelLen;
        bbox[3] = coordC[0] + pixelLen;
        return bbox;
    }

	/**
	 * Whether the coordinate system's map rotation is large enough to be applied.
	 * @return
	 */
    public boolean isRotated()
    {
    	// Angles under 0.05 radians in magnitude are treated as no rotation everywhere.
    	return Math.abs(CoordSystemManager2.getInstance().getRotationAngle()) > 0.05;
    }
    
    public void panBy(float dx, float dy)
    {
    	// Sub-pixel moves are ignored.
    	if (Math.abs(dx) < 1.0f && Math.abs(dy) < 1.0f)
		{
    		return;
		}
    	
    	if (viewBounds == null)
    	{
    		return;
    	}

		double wid =  dy;
		double hit =  dx;

		double angle = 0;
		if (this.isRotated())
		{
		    angle = CoordSystemManager2.getInstance().getRotationAngle();
		}
		
		// The centre moves opposite to the drag, so the content follows it. Example: unrotated, dx
		// 50 at 0.01 lowers east by 0.5, while a downward dy raises north.
		center.setNorth(center.getNorth() + (wid*scaleY*Math.cos(angle) + hit*scaleX*Math.sin(angle)));
		center.setEast(center.getEast() - (-wid*scaleY*Math.sin(angle) + hit*scaleX*Math.cos(angle)));
		 		
		notifyUpdated();
    }
}
