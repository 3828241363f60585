/*
 * Keeps a Kakao MapView in step with the drawing panel's MapTransform. moveTo turns a
 * north/east/height point into latitude and longitude through CoordSystemManager2, adds the
 * configured map correction offset unless the work mode disables it, and sets the view's centre
 * and integer level. The controller listens to the view's events, and when the level changes it
 * measures ground distance per panel pixel and stores it in the transform as the move ratio.
 * moveCenter takes latitude and longitude directly and reuses the zoom last given to moveTo.
 * lastCoord, zoomLevel and mapTransform are shared between these calls.
 */
package com.melvilor.survey.map;

import android.util.Log;

import com.melvilor.base.NumberParser;
import com.melvilor.coordconvert.tagBLHCoord;
import com.melvilor.coordconvert.tagNEhCoord;
import com.melvilor.setting.coordsystem.CoordSystemManager2;
import com.melvilor.software.settings.SystemConfig;
import com.melvilor.survey.SurveyManager;

import app.map.MapTransform;

import net.daum.mf.map.api.MapPoint;
import net.daum.mf.map.api.MapPointBounds;
import net.daum.mf.map.api.MapView;

/**
 * In this adapter the level grows as the map zooms out, so getMaxZoomLevel is -1 and calcZoomLevel
 * adds steps instead of subtracting them.
 */
public class KakaoMapController extends MapController implements MapView.MapViewEventListener
{
    /**
     * Set to null when the cast or the listener setup throws; every moving method then returns at
     * once.
     */
    private MapView mapView;

    /**
     * The last zoom accepted by moveTo, kept as a float before truncation; it starts at 2, the
     * same level onMapViewInitialized uses.
     */
    private float   zoomLevel = 2;

    public KakaoMapController(Object mapOjbect)
    {
        super(mapOjbect);

        try
        {
            // If the object is not a MapView, the ClassCastException is caught below and the
            // controller stays inert.
            mapView = (MapView)mapOjbect;

            mapView.setMapViewEventListener(this);
            // Called directly, so the view is centred on the transform's centre at level 2 as soon
            // as the controller exists.
            this.onMapViewInitialized(mapView);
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

        // getMaxZoomLevel returns -1 here, so any zoom below -1 is raised to -1.
        if (zoom < this.getMaxZoomLevel())
        {
            zoom = this.getMaxZoomLevel();
        }

        // A rotation change is applied and always lets the call go on to re-centre. Otherwise the
        // call is skipped when the level is unchanged and the centre moved less than 0.2 in north
        // plus east; a move of 0.1 north and 0.05 east sums to 0.15 and is ignored.
        if (Math.abs(getRotation() - mapView.getMapRotationAngle()) > 0.01)
        {
            mapView.setMapRotationAngle(getRotation(), false);;
        }
        else if (Math.abs(mapView.getZoomLevel() - zoom) < 0.01 && (Math.abs(coord.getNorth() - lastCoord.getNorth()) + Math.abs(coord.getEast() - lastCoord.getEast())) < 0.2)
        {
            // 比例尺和屏幕中心点没变化时，不处理
            return;
        }
        
        // lastCoord changes only when a move is applied, so small drifts add up against the last
        // applied point until they pass 0.2.
        lastCoord.copyFrom(coord);

        tagBLHCoord blhPoint = CoordSystemManager2.getInstance().nehToBlh(coord.getNorth(), coord.getEast(), coord.getHeight());

        // The offset is added in degrees to the converted latitude and longitude.
        tagBLHCoord blhCorrect = SystemConfig.getInstance().getMapCorrectParameter().offset;

        if (SurveyManager.getInstance().getWorkMode().isMapCorrectionDisabled())
        {
            blhCorrect = new tagBLHCoord();
        }

        zoomLevel = zoom;

        mapView.setMapCenterPoint(MapPoint.mapPointWithGeoCoord(blhPoint.getLatitude() + blhCorrect.getLatitude(), blhPoint.getLongitude() + blhCorrect.getLongitude()), false);

        // The cast truncates toward zero: 3.7 gives level 3, and -0.5 gives level 0.
        mapView.setZoomLevel((int)zoom, false);
    }
    

    @Override
    public void onMapViewCenterPointMoved(MapView view, MapPoint point)
    {


    }

    @Override
    public void onMapViewDoubleTapped(MapView view, MapPoint point)
    {


    }

    @Override
    public void onMapViewDragEnded(MapView view, MapPoint point)
    {
        MapPoint.GeoCoordinate mapPoint = point.getMapPointGeoCoord();

        Log.i("KoreaKakaoMap", String.format("MapView onMapViewDragEnded (%f,%f)", mapPoint.latitude, mapPoint.longitude));
    }

    @Override
    public void onMapViewDragStarted(MapView view, MapPoint point)
    {
        MapPoint.GeoCoordinate mapPoint = point.getMapPointGeoCoord();

        Log.i("KoreaKakaoMap", String.format("MapView onMapViewDragStarted (%f,%f)", mapPoint.latitude, mapPoint.longitude));
    }

    @Override
    public void onMapViewInitialized(MapView view)
    {
        // When reached from the constructor, mapTransform is still the field's initial
        // MapTransform.getInstance(), since setMapTransform can only run later.
        tagNEhCoord nezFirst = mapTransform.getCenter();

        tagBLHCoord blhPoint = CoordSystemManager2.getInstance().nehToBlh(nezFirst.getNorth(), nezFirst.getEast(), nezFirst.getHeight());

        tagBLHCoord blhCorrect = SystemConfig.getInstance().getMapCorrectParameter().offset;

        if (SurveyManager.getInstance().getWorkMode().isMapCorrectionDisabled())
        {
            blhCorrect = new tagBLHCoord();
        }

        MapPoint mapPointGeo = MapPoint.mapPointWithGeoCoord(blhPoint.getLatitude() + blhCorrect.getLatitude(), blhPoint.getLongitude() + blhCorrect.getLongitude());
        view.setMapCenterPointAndZoomLevel(mapPointGeo, 2, false);


    }

    @Override
    public void onMapViewLongPressed(MapView view, MapPoint point)
    {


    }

    @Override
    public void onMapViewMoveFinished(MapView view, MapPoint point)
    {
        MapPoint.GeoCoordinate mapPoint = point.getMapPointGeoCoord();

        Log.i("KoreaKakaoMap", String.format("MapView onMapViewMoveFinished (%f,%f)", mapPoint.latitude, mapPoint.longitude));
    }

    @Override
    public void onMapViewSingleTapped(MapView view, MapPoint point)
    {


    }

    @Override
    public void onMapViewZoomLevelChanged(MapView view, int level)
    {
        // Always -1, the level the stored ratio is normalised to.
        float zoom = getMaxZoomLevel();

        Double radio;
        try
        {
            // Reads the field mapView, not the view argument; null bounds leave the move ratio
            // untouched.
            MapPointBounds mapPointBounds = mapView.getMapPointBounds();
            if (null == mapPointBounds)
            {
                return;
            }

            MapPoint pointTopRight = mapPointBounds.topRight;
            MapPoint pointBottomLeft = mapPointBounds.bottomLeft;

            tagBLHCoord stPointBL = new tagBLHCoord();
            stPointBL.setLatitude(pointBottomLeft.getMapPointGeoCoord().latitude);
            stPointBL.setLongitude(pointBottomLeft.getMapPointGeoCoord().longitude);

            // Top latitude with left longitude makes the top-left corner, shared by both edge
            // measurements below.
            tagBLHCoord stPointTL = new tagBLHCoord();
            stPointTL.setLatitude(pointTopRight.getMapPointGeoCoord().latitude);
            stPointTL.setLongitude(pointBottomLeft.getMapPointGeoCoord().longitude);

            tagBLHCoord stPointTR = new tagBLHCoord();
            stPointTR.setLatitude(pointTopRight.getMapPointGeoCoord().latitude);
            stPointTR.setLongitude(pointTopRight.getMapPointGeoCoord().longitude);

            // ratioX is the top edge's length over the panel width in pixels, and ratioY is the
            // left edge's length over the panel height. The larger is scaled by 2^(-1 - level). At
            // level 3 that factor is 1/16, so a top edge of 1600 m across 800 pixels gives 2 / 16
            // = 0.125.
            double ratioX = NumberParser.calcDistance(stPointTR, stPointTL, true) / mapTransform.getViewBounds().width();
            double ratioY = NumberParser.calcDistance(stPointBL, stPointTL, true) / mapTransform.getViewBounds().height();

            if (ratioX > ratioY)
                radio = ratioX * Math.pow(2, zoom - level);
            else
                radio = ratioY * Math.pow(2, zoom - level);
        }
        catch (Exception e)
        {
            // Any exception while reading the bounds or measuring leaves the move ratio as it was.
            return;
        }

        // Ratios at or below 0.001 in size are dropped, so collapsed bounds cannot zero the move
        // ratio.
        if (Math.abs(radio) > 0.001)
        {
            mapTransform.setMoveRatio(radio);
        }

    }


    @Override
    public float getMaxZoomLevel()
    {
        return -1.0f;
    }
    @Override
    public float calcZoomLevel(double scale, double ratio)
    {
        // Finds the smallest step k from 0 to 11 with scale <= ratio × 1.25 × 2^k, returns -1 + k,
        // and stores ratio × 2^k as the scale. For ratio 0.125 and scale 0.5: 0.5 exceeds 0.3125
        // but not 0.625, so k = 1, the scale becomes 0.25 and the level is 0. Anything above ratio
        // × 1280 lands on k = 11.
        float zoom = getMaxZoomLevel();

        if (scale <= ratio * 1.25f)
        {
            ;
        }
        else if (scale <= ratio * 2.5f)
        {
            ratio *= 2;
            ++zoom;
        }
        else if (scale <= ratio * 5)
        {
            ratio *= 4;
            zoom += 2;
        }
        else if (scale <= ratio * 10)
        {
            ratio *= 8;
            zoom += 3;
        }
        else if (scale <= ratio * 20)
        {
            ratio *= 16;
            zoom += 4;
        }
        else if (scale <= ratio * 40)
        {
            ratio *= 32;
            zoom += 5;
        }
        else if (scale <= ratio * 80)
        {
            ratio *= 64;
            zoom += 6;
        }
        else if (scale <= ratio * 160)
        {
            ratio *= 128;
            zoom += 7;
        }
        else if (scale <= ratio * 320)
        {
            ratio *= 256;
            zoom += 8;
        }
        else if (scale <= ratio * 640)
        {
            ratio *= 512;
            zoom += 9;
        }
        else if (scale <= ratio * 1280)
        {
            ratio *= 1024;
            zoom += 10;
        }
        else 
        {
            ratio *= 2048;
            zoom += 11;
        }

        mapTransform.setScale(ratio);

        return zoom;
    }
    @Override
    public boolean moveCenter(double x, double y)
    {
        if (null == mapView)
        {
            return false;
        }
        
        // Above 6 the level is recomputed from the panel scale and move ratio; zoomLevel itself is
        // not updated, so later calls recompute too.
        float zoom = zoomLevel;

        if (zoom > 6)
        {
            zoom = calcZoomLevel(mapTransform.getScaleY(), mapTransform.getMoveRatio());
        }

        tagBLHCoord blhCorrect = SystemConfig.getInstance().getMapCorrectParameter().offset;

        if (SurveyManager.getInstance().getWorkMode().isMapCorrectionDisabled())
        {
            blhCorrect = new tagBLHCoord();
        }

        // x is used as latitude and y as longitude, both in degrees.
        mapView.setMapCenterPoint(MapPoint.mapPointWithGeoCoord(x + blhCorrect.getLatitude(), y + blhCorrect.getLongitude()), false);

        mapView.setZoomLevel((int)zoom, false);

        return false;
    }
    @Override
    public boolean supportsRotation()
    {
        return false;
    }

    @Override
    public void release()
    {
    }

}
