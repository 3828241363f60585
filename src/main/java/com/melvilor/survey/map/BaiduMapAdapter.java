/*
 * Drives a Baidu map view from survey positions for the MapController framework. moveTo turns a
 * grid north/east/height point into latitude and longitude, adds the configured map-correction
 * offset, converts the GPS coordinates with the Baidu CoordinateConverter and sets the map status.
 * moveCenter does the same for a given latitude and longitude, then measures the map's ground
 * distance per screen pixel to update the shared MapTransform move ratio. lastZoom and the
 * inherited lastCoord remember the last moveTo so that repeated identical requests are skipped.
 */
package com.melvilor.survey.map;

import android.graphics.Point;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.baidu.mapapi.utils.DistanceUtil;
import com.melvilor.coordconvert.tagBLHCoord;
import com.melvilor.coordconvert.tagNEhCoord;
import com.melvilor.setting.coordsystem.CoordSystemManager2;
import com.melvilor.software.settings.SystemConfig;
import com.melvilor.survey.SurveyManager;

import app.map.MapTransform;

public class BaiduMapAdapter  extends MapController implements BaiduMap.OnMapStatusChangeListener, BaiduMap.OnMapClickListener
{
	/**
	 * Zoom of the last moveTo; -1 means none yet, so moveCenter falls back to the map's current
	 * zoom.
	 */
	private float lastZoom = -1f;
	private BaiduMap baiduMap = null;

	/**
	 * A view that is not a BaiduMap leaves baiduMap null, after which the map operations return
	 * early.
	 */
	public BaiduMapAdapter(Object objMapView)
	{		
		super(objMapView);
		
		try
		{
			baiduMap = (BaiduMap)objMapView;
		}
		catch (Exception e)
		{	
			baiduMap = null;
		}
	}

	@Override
	public void release()
	{

	}

    @Override
    public void onMapClick(LatLng arg0)
    {
    }

    @Override
    public void onMapPoiClick(MapPoi arg0)
    {
    }

    @Override
    public void onMapStatusChange(MapStatus arg0)
    {
    }

    @Override
    public void onMapStatusChangeFinish(MapStatus arg0)
    {
    }

    @Override
    public void onMapStatusChangeStart(MapStatus arg0)
    {
    }

    @Override
    public void onMapStatusChangeStart(MapStatus arg0, int arg1)
    {

    }

	@Override
    public void moveTo(tagNEhCoord pCenterCoord, float fLevel)
	{
		if (baiduMap == null)
			return;
		
		// A rotation change is applied and bypasses the unchanged-position check below, so the
		// status is rebuilt even when zoom and centre are the same.
		if (Math.abs(getRotation() - baiduMap.getGLMapView().getMapRotation()) > 0.01)
		{
            baiduMap.getGLMapView().setRotation(getRotation());
		}
		else
        {
            // Skips the update when zoom moved less than 0.01 and the north plus east shift is
            // under 0.2 grid units; a shift of 0.1 north and 0.05 east totals 0.15 and is ignored.
            if (Math.abs(lastZoom - fLevel) < 0.01 && Math.abs(pCenterCoord.getNorth() - lastCoord.getNorth()) + Math.abs(pCenterCoord.getEast() - lastCoord.getEast()) < 0.2)
                return;
        }

        // Stored before the map moves, so the next call compares against this request.
        lastCoord.copyFrom(pCenterCoord);
        lastZoom = fLevel;


        tagBLHCoord antennaBLHCoord = CoordSystemManager2.getInstance().nehToBlh(pCenterCoord.getNorth(), pCenterCoord.getEast(), pCenterCoord.getHeight());
        tagBLHCoord mapCoord = SystemConfig.getInstance().getMapCorrectParameter().offset;
        // With correction disabled, a freshly created tagBLHCoord is added in place of the
        // configured offset.
        if (SurveyManager.getInstance().getWorkMode().isMapCorrectionDisabled())
        {
            mapCoord = new tagBLHCoord();
        }
        LatLng mDestLatLng = new LatLng(antennaBLHCoord.getLatitude() + mapCoord.getLatitude(), antennaBLHCoord.getLongitude() + mapCoord.getLongitude());

        // The corrected point is given as GPS coordinates and converted by the Baidu SDK before it
        // becomes the map target.
        CoordinateConverter coordinateConverter = new CoordinateConverter();
        coordinateConverter.from(CoordinateConverter.CoordType.GPS);
        coordinateConverter.coord(mDestLatLng);
        mDestLatLng = coordinateConverter.convert();

        MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().target(mDestLatLng).zoom(fLevel).build());

        baiduMap.setMapStatus(mapStatusUpdate);

	}

	@Override
    public float getMaxZoomLevel()
	{
		if (null == baiduMap)
			return 0;
		
		return Math.min(21.0f, baiduMap.getMaxZoomLevel());
	}

	@Override
    public boolean moveCenter(double latitude, double longitude)
	{
		if (null == baiduMap)
			return false;
		
		// Uses the zoom of the last moveTo when there has been one, otherwise the map's current
		// zoom; lastZoom itself is not changed here.
		float level = lastZoom < 0.0f ? baiduMap.getMapStatus().zoom : lastZoom;

        tagBLHCoord mapCoord = SystemConfig.getInstance().getMapCorrectParameter().offset;
        if (SurveyManager.getInstance().getWorkMode().isMapCorrectionDisabled())
        {
            mapCoord = new tagBLHCoord();
        }

        LatLng mDestLatLng = new LatLng(latitude + mapCoord.getLatitude(), longitude + mapCoord.getLongitude());

        CoordinateConverter coordinateConverter = new CoordinateConverter();
        coordinateConverter.from(CoordinateConverter.CoordType.GPS);
        coordinateConverter.coord(mDestLatLng);
        mDestLatLng = coordinateConverter.convert();

        MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().target(mDestLatLng).zoom(level).build());

        baiduMap.setMapStatus(mapStatusUpdate);
        if (null == baiduMap.getProjection())
			return false;
		
        float minZoom = getMaxZoomLevel();		
		
		Double distancePrePixel = 0.0;
        // Samples the screen points (0,height), (width,0) and (0,0); distances measured from (0,0)
        // span the left edge and the top edge of the view.
        LatLng LT = baiduMap.getProjection().fromScreenLocation(new Point(0, mapTransform.getViewBounds().height()));
        LatLng RB = baiduMap.getProjection().fromScreenLocation(new Point(mapTransform.getViewBounds().width(), 0));
        LatLng MIDDLE = baiduMap.getProjection().fromScreenLocation(new Point(0, 0));

        double distancePrePixelx = DistanceUtil.getDistance(MIDDLE, RB) / ((double) mapTransform.getViewBounds().width());
        double distancePrePixely = DistanceUtil.getDistance(MIDDLE, LT) / ((double) mapTransform.getViewBounds().height());

        // The larger per-pixel distance is scaled to the maximum zoom held in minZoom, halving for
        // each level below it: at level 18 with maximum 21, 0.8 becomes 0.8 × 2^-3 = 0.1.
        if(distancePrePixelx > distancePrePixely)
            distancePrePixel = distancePrePixelx * Math.pow(2.0, level - minZoom);
        else
            distancePrePixel = distancePrePixely * Math.pow(2.0, level - minZoom);
        
        // A ratio of 0.001 or less leaves the move ratio unchanged, yet true is still returned
        // once the projection exists.
        if (Math.abs(distancePrePixel) > 0.001)
			mapTransform.setMoveRatio(distancePrePixel);
		return true;
	}

	@Override
	public boolean supportsRotation()
	{
		return false;
	}

}
