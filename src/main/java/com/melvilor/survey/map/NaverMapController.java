/*
 * Drives a NaverMap camera from the drawing panel's coordinates. The constructor casts the map and
 * centres it on the transform's centre at the current or minimum zoom. moveTo converts
 * north/east/height to latitude and longitude, adds the correction offset unless disabled, caps
 * the zoom and sets the camera with tilt 0 and the panel rotation as bearing, skipping requests
 * that match the last one. moveCenter takes latitude and longitude directly, picks a zoom, moves
 * the camera keeping its bearing, then measures ground distance per pixel from the content bounds
 * and stores it as the transform's move ratio.
 */
package com.melvilor.survey.map;

import android.graphics.PointF;

import androidx.annotation.NonNull;

import com.naver.maps.geometry.LatLng;
import com.naver.maps.geometry.LatLngBounds;
import com.naver.maps.map.CameraPosition;
import com.naver.maps.map.NaverMap;
import com.melvilor.base.NumberParser;
import com.melvilor.coordconvert.tagBLHCoord;
import com.melvilor.coordconvert.tagNEhCoord;
import com.melvilor.setting.coordsystem.CoordSystemManager2;
import com.melvilor.software.settings.SystemConfig;
import com.melvilor.survey.SurveyManager;

import app.map.MapTransform;

public class NaverMapController extends MapController implements NaverMap.OnMapClickListener, NaverMap.OnCameraChangeListener
{
    /**
     * Null after a failed cast; every method that uses it returns early.
     */
    private NaverMap naverMap;
    /**
     * -1 means moveTo has not yet applied a zoom, and moveCenter then reads the camera's own zoom.
     */
    private float    lastZoom = -1;

    public NaverMapController(Object mapOjbect)
    {
        super(mapOjbect);

        try
        {
            naverMap = (NaverMap)mapOjbect;

            // getMinZoom() supplies the zoom while the camera position is still null.
            if (null == naverMap.getCameraPosition())
            {
                moveTo(mapTransform.getCenter(), (float)naverMap.getMinZoom());
            }
            else
            {
                moveTo(mapTransform.getCenter(), (float)naverMap.getCameraPosition().zoom);
            }
        }
        catch (Exception e)
        {
            // An exception from the cast or from the first moveTo leaves naverMap null.
            naverMap = null;
        }
    }

    @Override
    public void moveTo(tagNEhCoord coord, float zoom)
    {
        if (null == naverMap)
        {
            return;
        }

        // The zoom is capped at getMaxZoom().
        if (zoom > naverMap.getMaxZoom())
        {
            zoom = (float)naverMap.getMaxZoom();
        }

        // Skipped only when zoom, bearing and position all match; the zoom is compared after the
        // cap, so a repeated request above the maximum is still recognised.
        if (Math.abs(lastZoom - zoom) < 0.01 && Math.abs(naverMap.getCameraPosition().bearing - getRotation()) < 0.01 &&
                (Math.abs(coord.getNorth() - lastCoord.getNorth()) + Math.abs(coord.getEast() - lastCoord.getEast())) < 0.2)
        {
            return;
        }
        
        lastCoord.copyFrom(coord);

        // Holds the capped zoom, which moveCenter reuses.
        lastZoom = zoom;

        tagBLHCoord blhPoint = CoordSystemManager2.getInstance().nehToBlh(coord.getNorth(), coord.getEast(), coord.getHeight());

        tagBLHCoord blhCorrect = SystemConfig.getInstance().getMapCorrectParameter().offset;

        if (SurveyManager.getInstance().getWorkMode().isMapCorrectionDisabled())
        {
            blhCorrect = new tagBLHCoord();
        }

        CameraPosition cameraPosition = new CameraPosition(
                new LatLng(blhPoint.getLatitude() + blhCorrect.getLatitude(), blhPoint.getLongitude() + blhCorrect.getLongitude()), // 新位置
                zoom, // 新缩放级别
                0, // 新的俯仰角
                getRotation()); // 新的方位角
        naverMap.setCameraPosition(cameraPosition);
    }

    @Override
    public void onMapClick(@NonNull PointF point, @NonNull LatLng coord)
    {


    }

    @Override
    public void onCameraChange(int reason, boolean animated)
    {
    }

    @Override
    public boolean supportsRotation()
    {
        return false;
    }


    @Override
    public float getMaxZoomLevel()
    {
        if (null == naverMap)
        {
            return 0;
        }

        // Two above getMaxZoom(), so calcZoomLevel's steps for k = 0 and k = 1 give levels above the cap
        // used in moveTo. Returns 0 when there is no map.
        return (float)(naverMap.getMaxZoom() + 2);
    }


    @Override
    public boolean moveCenter(double x, double y)
    {
        if (null == naverMap)
        {
            return false;
        }

        // Uses the zoom last set by moveTo, or the camera's zoom if moveTo has not run.
        float zoom = lastZoom;
        if (zoom < 0)
        {
            zoom = (float)naverMap.getCameraPosition().zoom;
        }

        // At or below 3 the zoom is recomputed; calcZoomLevel counts down from getMaxZoom() + 2,
        // so with getMaxZoom() at 21, k = 0 yields 23 and the cap below brings it to 21.
        if (zoom <= 3)
        {
            zoom = calcZoomLevel(mapTransform.getScaleY(), mapTransform.getMoveRatio());
        }

        // The zoom is capped at getMaxZoom(), as the camera applies it.
        if (zoom > naverMap.getMaxZoom())
        {
            zoom = (float)naverMap.getMaxZoom();
        }

        tagBLHCoord blhCorrect = SystemConfig.getInstance().getMapCorrectParameter().offset;

        if (SurveyManager.getInstance().getWorkMode().isMapCorrectionDisabled())
        {
            blhCorrect = new tagBLHCoord();
        }

        // When getProjection() is null the method returns before the camera is moved.
        if (naverMap.getProjection() == null) return false;

        // x is taken as latitude and y as longitude, with the offset added to each.
        LatLng latLng = new LatLng(blhCorrect.getLatitude() + x, y + blhCorrect.getLongitude());
        naverMap.setCameraPosition(
                new CameraPosition(latLng, // 新位置
                        zoom, // 新缩放级别
                        0, // 新的俯仰角
                        naverMap.getCameraPosition().bearing)); // 新的方位角

        // The bounds are read after the camera is set. The factor 2^(zoom - (getMaxZoom()+2)) assumes they
        // match that zoom; zoom 16 with getMaxZoom() at 18 gives 1/16.
        float zoomLevel = getMaxZoomLevel();

        Double radio;
        try
        {
            // A null result throws inside the try and ends the call with false.
            LatLngBounds mapPointBounds = naverMap.getContentBounds();

            LatLng pointTopRight = mapPointBounds.getNorthEast();
            LatLng pointBottomLeft = mapPointBounds.getSouthWest();
            LatLng pointBottomRight = mapPointBounds.getSouthEast();

            // The names do not match the corners: stPointBL holds the north-east corner, stPointTL
            // the south-east and stPointTR the south-west. ratioX is therefore the bottom edge
            // over the panel width, and ratioY the right edge over the panel height.
            tagBLHCoord stPointBL = new tagBLHCoord();
            stPointBL.setLatitude(pointTopRight.latitude);
            stPointBL.setLongitude(pointTopRight.longitude);

            tagBLHCoord stPointTL = new tagBLHCoord();
            stPointTL.setLatitude(pointBottomRight.latitude);
            stPointTL.setLongitude(pointBottomRight.longitude);

            tagBLHCoord stPointTR = new tagBLHCoord();
            stPointTR.setLatitude(pointBottomLeft.latitude);
            stPointTR.setLongitude(pointBottomLeft.longitude);

            double ratioX = NumberParser.calcDistance(stPointTR, stPointTL, true) / mapTransform.getViewBounds().width();
            double ratioY = NumberParser.calcDistance(stPointBL, stPointTL, true) / mapTransform.getViewBounds().height();

            if (ratioX > ratioY)
                radio = ratioX * Math.pow(2, zoom - zoomLevel);
            else
                radio = ratioY * Math.pow(2, zoom - zoomLevel);
        }
        catch (Exception e)
        {
            // The camera has already moved when this returns false, and the move ratio keeps its
            // old value.
            return false;
        }

        // Returns true only when a new move ratio was stored; values at or below 0.001 in size are
        // discarded.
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
