/*
 * Drives a Yandex MapKit view from the drawing panel's coordinates. The constructor centres it on
 * the transform's centre at zoom 12. moveTo converts north/east/height to latitude and longitude,
 * adds the correction offset unless disabled, skips requests matching the last one and clamps the
 * camera zoom to the map's maximum. moveCenter takes latitude and longitude directly, moves the
 * camera, then measures the visible region per panel pixel and stores it as the transform's move
 * ratio, normalised to the map's maximum zoom.
 */
package com.melvilor.survey.map;

import com.melvilor.base.NumberParser;
import com.melvilor.coordconvert.tagBLHCoord;
import com.melvilor.coordconvert.tagNEhCoord;
import com.melvilor.setting.coordsystem.CoordSystemManager2;
import com.melvilor.software.settings.SystemConfig;
import com.melvilor.survey.SurveyManager;

import app.map.MapTransform;

import com.yandex.mapkit.Animation;
import com.yandex.mapkit.geometry.Point;
import com.yandex.mapkit.map.CameraPosition;
import com.yandex.mapkit.map.VisibleRegion;
import com.yandex.mapkit.mapview.MapView;

public class YandexMapController extends MapController
{
    /**
     * Null after a failed cast or a failed first move; every method that uses it returns early.
     */
    private MapView mapView;

    /**
     * Starts at 0, which makes moveCenter recompute the zoom until moveTo has set a value above 3.
     */
    protected float lastZoom = 0;
    
    public YandexMapController(Object mapOjbect)
    {
        super(mapOjbect);

        try
        {
            mapView = (MapView)mapOjbect;

            tagNEhCoord nezFirst = mapTransform.getCenter();

            tagBLHCoord blhPoint = CoordSystemManager2.getInstance().nehToBlh(nezFirst.getNorth(), nezFirst.getEast(), nezFirst.getHeight());

            tagBLHCoord blhCorrect = SystemConfig.getInstance().getMapCorrectParameter().offset;

            if (SurveyManager.getInstance().getWorkMode().isMapCorrectionDisabled())
            {
                blhCorrect = new tagBLHCoord();
            }
            // Zoom 12 with azimuth and tilt 0; a SMOOTH animation of duration 0 moves the camera
            // at once.
            mapView.getMap().move(new CameraPosition(new Point(blhPoint.getLatitude() + blhCorrect.getLatitude(), blhPoint.getLongitude() + blhCorrect.getLongitude()), 12, 0, 0),
                    new Animation(Animation.Type.SMOOTH, 0), null);
        }
        catch (Exception e)
        {
            mapView = null;
        }
    }

    @Override
    public void moveTo(tagNEhCoord coord, float zoom)
    {
        if (null == mapView)
        {
            return;
        }

        // Only zoom and position are compared; rotation is not read here.
        if (Math.abs(lastZoom - zoom) < 0.01 && 
                (Math.abs(coord.getNorth() - lastCoord.getNorth()) + Math.abs(coord.getEast() - lastCoord.getEast())) < 0.2)
        {
            return;
        }
        
        lastCoord.copyFrom(coord);

        tagBLHCoord blhPoint = CoordSystemManager2.getInstance().nehToBlh(coord.getNorth(), coord.getEast(), coord.getHeight());

        tagBLHCoord blhCorrect = SystemConfig.getInstance().getMapCorrectParameter().offset;

        if (SurveyManager.getInstance().getWorkMode().isMapCorrectionDisabled())
        {
            blhCorrect = new tagBLHCoord();
        }

        // Keeps the requested zoom, not the clamped one: a request of 22 with a maximum of 21
        // stores 22 while the camera goes to 21.
        lastZoom = zoom;

        if (zoom <= mapView.getMap().getMaxZoom())
        {
            mapView.getMap().move(new CameraPosition(new Point(blhPoint.getLatitude() + blhCorrect.getLatitude(), blhPoint.getLongitude() + blhCorrect.getLongitude()), lastZoom, 0, 0),
                    new Animation(Animation.Type.SMOOTH, 0), null);
        }
        else
        {
            mapView.getMap().move(new CameraPosition(new Point(blhPoint.getLatitude() + blhCorrect.getLatitude(), blhPoint.getLongitude() + blhCorrect.getLongitude()),
                    mapView.getMap().getMaxZoom(), 0, 0), new Animation(Animation.Type.SMOOTH, 0), null);
        }
    }

    @Override
    public boolean supportsRotation()
    {
        return false;
    }

    @Override
    public float getMaxZoomLevel()
    {
        if (null == mapView)
        {
            return 0;
        }

        return mapView.getMap().getMaxZoom();
    }

    @Override
    public boolean moveCenter(double x, double y)
    {
        if (null == mapView)
        {
            return false;
        }

        float zoom = lastZoom;
        // At or below 3 the zoom comes from calcZoomLevel, counting down from the map's maximum;
        // lastZoom is left unchanged.
        if (zoom <= 3)
        {
            zoom = calcZoomLevel(mapTransform.getScaleY(), mapTransform.getMoveRatio());
        }

        tagBLHCoord blhCorrect = SystemConfig.getInstance().getMapCorrectParameter().offset;

        if (SurveyManager.getInstance().getWorkMode().isMapCorrectionDisabled())
        {
            blhCorrect = new tagBLHCoord();
        }

        // x is used as latitude and y as longitude.
        mapView.getMap().move(new CameraPosition(new Point(x + blhCorrect.getLatitude(), y + blhCorrect.getLongitude()), zoom, 0, 0),
                new Animation(Animation.Type.SMOOTH, 0), null);

        float zoomLevel = getMaxZoomLevel();

        Double radio;
        try
        {
            // ratioX is the top edge over the panel width and ratioY the left edge over the panel
            // height. The larger is scaled by 2^(zoom − maximum), so zoom 17 with a maximum of 21
            // gives a factor of 1/16.
            VisibleRegion mapPointBounds = mapView.getMap().getVisibleRegion();
            
            tagBLHCoord stPointBL = new tagBLHCoord();
            stPointBL.setLatitude(mapPointBounds.getBottomLeft().getLatitude());
            stPointBL.setLongitude(mapPointBounds.getBottomLeft().getLongitude());

            tagBLHCoord stPointTL = new tagBLHCoord();
            stPointTL.setLatitude(mapPointBounds.getTopLeft().getLatitude());
            stPointTL.setLongitude(mapPointBounds.getTopLeft().getLongitude());

            tagBLHCoord stPointTR = new tagBLHCoord();
            stPointTR.setLatitude(mapPointBounds.getTopRight().getLatitude());
            stPointTR.setLongitude(mapPointBounds.getTopRight().getLongitude());

            double ratioX = NumberParser.calcDistance(stPointTR, stPointTL, true) / mapTransform.getViewBounds().width();
            double ratioY = NumberParser.calcDistance(stPointBL, stPointTL, true) / mapTransform.getViewBounds().height();

            if (ratioX > ratioY)
                radio = ratioX * Math.pow(2, zoom - zoomLevel);
            else
                radio = ratioY * Math.pow(2, zoom - zoomLevel);
        }
        catch (Exception e)
        {
            // The camera has already moved when this returns false, and the move ratio is
            // unchanged.
            return false;
        }

        // Returns true only when a ratio above 0.001 in size was stored.
        if (Math.abs(radio) > 0.001)
        {
            mapTransform.setMoveRatio(radio);
            return true;
        }

        return false;
    }


    @Override
    public void release()
    {

    }

}
