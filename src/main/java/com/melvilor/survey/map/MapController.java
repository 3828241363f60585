/*
 * Base for the back ends that make a map view follow the drawing panel's MapTransform. Subclasses
 * implement moving, the top zoom level and rotation support, and share lastCoord for their skip
 * test along with the transform. calcZoomLevel snaps the panel scale to a power-of-two multiple of
 * a base ratio, returns a zoom counted down from getMaxZoomLevel, and writes the snapped scale
 * back to the transform. getRotation reads the rotation from that same transform.
 */
package com.melvilor.survey.map;

import com.melvilor.coordconvert.tagNEhCoord;

import app.map.MapTransform;

public abstract class MapController
{
    /**
     * The last centre a subclass moved to; moveTo implementations compare new requests against it
     * to skip tiny moves.
     */
    protected  tagNEhCoord    lastCoord = new tagNEhCoord();

    // The transform of the drawing panel the map lies under; DrawPanelView.setMap hands it over.
    protected  MapTransform   mapTransform = MapTransform.getInstance();

    public abstract void moveTo(tagNEhCoord coord, float zoom);

    public abstract boolean moveCenter(double x, double y);

    public abstract float getMaxZoomLevel();

    public abstract boolean supportsRotation();
    
    public abstract void release();

    /**
     * The argument is ignored here; each subclass casts it to its own map type.
     */
    public MapController(Object mapOjbect)
    {

    }
    
    
    // 根据比例尺选择缩放级别，并更新比例尺
    public float calcZoomLevel(double scale, double ratio)
    {
        // Finds the smallest step k from 0 to 15 with scale <= ratio × 1.25 × 2^k, multiplies
        // ratio by 2^k and returns the maximum level minus k. For ratio 1 and scale 3: 3 exceeds
        // 1.25 and 2.5 but not 5, so k = 2, the ratio becomes 4 and the result is the maximum
        // minus 2.
        float zoom = getMaxZoomLevel();

        if (scale <= ratio * 1.25f)
        {
            ;
        }
        else if (scale <= ratio * 2.5f)
        {
            ratio *= 2;
            --zoom;
        }
        else if (scale <= ratio * 5)
        {
            ratio *= 4;
            zoom -= 2;
        }
        else if (scale <= ratio * 10)
        {
            ratio *= 8;
            zoom -= 3;
        }
        else if (scale <= ratio * 20)
        {
            ratio *= 16;
            zoom -= 4;
        }
        else if (scale <= ratio * 40)
        {
            ratio *= 32;
            zoom -= 5;
        }
        else if (scale <= ratio * 80)
        {
            ratio *= 64;
            zoom -= 6;
        }
        else if (scale <= ratio * 160)
        {
            ratio *= 128;
            zoom -= 7;
        }
        else if (scale <= ratio * 320)
        {
            ratio *= 256;
            zoom -= 8;
        }
        else if (scale <= ratio * 640)
        {
            ratio *= 512;
            zoom -= 9;
        }
        else if (scale <= ratio * 1280)
        {
            ratio *= 1024;
            zoom -= 10;
        }
        else if (scale <= ratio * 2560)
        {
            ratio *= 2048;
            zoom -= 11;
        }
        else if (scale <= ratio * 5120)
        {
            ratio *= 4096;
            zoom -= 12;
        }
        else if (scale <= ratio * 10240)
        {
            ratio *= 8192;
            zoom -= 13;
        }
        else if (scale <= ratio * 20480)
        {
            ratio *= 16384;
            zoom -= 14;
        }
        else
        {
            // Every scale above ratio × 20480 lands here, so the result never drops below the
            // maximum minus 15.
            ratio *= 32768;
            zoom -= 15;
        }

        // As a side effect, the snapped ratio becomes the panel transform's scale.
        mapTransform.setScale(ratio);

        return zoom;
    }


    /**
     * Work a subclass constructor has already done used the previous transform; later calls use
     * this one.
     */
    public void setMapTransform(MapTransform transform)
    {
        mapTransform = transform;
    }

    public int getRotation()
    {
        return mapTransform.getRotation();
    }

}
