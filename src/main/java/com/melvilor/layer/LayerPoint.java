/*
 * Holds a named pair of geographic points, start and end, along with the latitude and longitude
 * offset between them, read from a comma list. updateOffset works out the offset as start minus
 * end and clears the cached plane offset. getNeOffset rebuilds that cache on demand by projecting
 * the offset and the zero origin and subtracting one from the other.
 */
package com.melvilor.layer;

import com.melvilor.base.StringSplitter;
import com.melvilor.base.TextUtil;
import com.melvilor.coordconvert.tagBLHCoord;
import com.melvilor.coordconvert.tagNEhCoord;
import com.melvilor.setting.coordsystem.CoordSystemManager2;

public class LayerPoint
{
	public tagBLHCoord start    = new tagBLHCoord();
	public tagBLHCoord end      = new tagBLHCoord();
	public String name = "";
	
	public tagBLHCoord offset   = new tagBLHCoord();
	/**
	 * Cached plane form of offset, where null means it must be worked out again; each method here
	 * that changes offset also resets or copies it.
	 */
	private tagNEhCoord offsetNe = null;
	
	public void reset()
	{
	    name = "";
		start.setLatitude(0.0);
		start.setLongitude(0.0);
        start.setHeight(0.0);

        end.setLatitude(0.0);
        end.setLongitude(0.0);
        end.setHeight(0.0);

        offsetNe = null;
        offset.setLatitude(0.0);
        offset.setLongitude(0.0);
        offset.setHeight(0.0);
	}

    public tagNEhCoord getNeOffset()
    {
        if(offsetNe != null)
        {
            return offsetNe;
        }
        offsetNe = new tagNEhCoord();

        // With no offset, the cached result is all zeros and no projection is done.
        if (!hasOffset())
        {
            offsetNe.setNorth(0);
            offsetNe.setEast(0);
            offsetNe.setHeight(0);
            return offsetNe;
        }

        tagBLHCoord originBlh = new tagBLHCoord();
        originBlh.setLatitude(0);
        originBlh.setLongitude(0);
        originBlh.setHeight(0);
        // Both conversions use the same extra arguments, taken from the zero origin, so
        // subtracting the origin's projected position leaves the offset's projected displacement.
        tagNEhCoord originNeh = CoordSystemManager2.getInstance().blhToNeh(originBlh, originBlh.getLongitude(), originBlh.getLatitude());

        tagNEhCoord offsetNeh = CoordSystemManager2.getInstance().blhToNeh(offset, originBlh.getLongitude(), originBlh.getLatitude());

        offsetNe.setNorth(offsetNeh.getNorth() - originNeh.getNorth());
        offsetNe.setEast(offsetNeh.getEast() - originNeh.getEast());
        offsetNe.setHeight(offsetNeh.getHeight() - originNeh.getHeight());

        return offsetNe;
    }

	public boolean isZero()
	{
		// True when either endpoint lies within 1e-8 of latitude and longitude zero, measured as
		// the sum of their absolute values.
		return (Math.abs(end.getLatitude()) + Math.abs(end.getLongitude()) < 0.00000001
				|| Math.abs(start.getLatitude()) + Math.abs(start.getLongitude()) < 0.00000001);
	}
	
	public boolean hasOffset()
	{
		return (Math.abs(offset.getLatitude()) + Math.abs(offset.getLongitude()) > 0.00000001);
	}

	public boolean updateOffset()
    {
        offsetNe = null;
        // For a start latitude of 31.2 and an end latitude of 31.1, the offset latitude is 0.1;
        // the height is forced to zero.
        offset.setLatitude(start.getLatitude() - end.getLatitude());
        offset.setLongitude(start.getLongitude() - end.getLongitude());
        offset.setHeight(0);
		return hasOffset();
	}
	
	public void parse(String strInfo)
	{
		StringSplitter itemSplitter = new StringSplitter();
		
		itemSplitter.split(strInfo, ",");
		
		// Fields are the name, then start latitude, longitude and height, then end latitude,
		// longitude and height; the offset is worked out again from them.
		name	= itemSplitter.getString(0);
		
		start.setLatitude(itemSplitter.getDouble(1));
		start.setLongitude(itemSplitter.getDouble(2));
		start.setHeight(itemSplitter.getDouble(3));
		
		end.setLatitude(itemSplitter.getDouble(4));
		end.setLongitude(itemSplitter.getDouble(5));
		end.setHeight(itemSplitter.getDouble(6));

		updateOffset();
	}
	
	public void copyFrom(LayerPoint source)
	{
		name = source.name;

		start.setLatitude(source.start.getLatitude());
        start.setLongitude(source.start.getLongitude());
        start.setHeight(source.start.getHeight());

        end.setLatitude(source.end.getLatitude());
        end.setLongitude(source.end.getLongitude());
        end.setHeight(source.end.getHeight());

        offset.setLatitude(source.offset.getLatitude());
        offset.setLongitude(source.offset.getLongitude());
        offset.setHeight(source.offset.getHeight());

        if(source.offsetNe == null)
        {
            offsetNe = null;
        }
        else
        {
            // The cached plane offset is copied into a new object, so this point does not share
            // the source's object.
            offsetNe = new tagNEhCoord();
            offsetNe.copyFrom(source.offsetNe);
        }
	}
	
	@Override
	public String toString()
	{
		return TextUtil.format2("%s,%s,%s", name, start.toString(), end.toString());
	}
}
