/*
 * Drives an osmdroid MapView from survey positions for the MapController framework. moveTo
 * converts a grid point to latitude and longitude, applies the map-correction offset, then sets
 * orientation, zoom and centre. moveCenter does the same for a given latitude and longitude, then
 * measures ground distance per screen pixel to update the MapTransform move ratio. Only global
 * network map types route positions through NetworkMapHelper.toLatLng. lastZoom and the inherited
 * lastCoord let moveTo skip repeated identical requests.
 */
package com.melvilor.survey.map;

import com.google.android.gms.maps.model.LatLng;
import com.melvilor.coordconvert.tagBLHCoord;
import com.melvilor.coordconvert.tagNEhCoord;
import com.melvilor.base.NumberParser;
import com.melvilor.setting.coordsystem.CoordSystemManager2;
import com.melvilor.software.settings.SystemConfig;
import com.melvilor.survey.SurveyManager;

import org.osmdroid.api.IGeoPoint;
import org.osmdroid.api.IMapController;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;

import app.map.MapTransform;

public class OsmMapAdapter extends MapController 
{
	protected MapView mapView = null;
	
	/**
	 * Zoom of the last moveTo; it stays -1 until then, so moveCenter falls back to the
	 * projection's zoom.
	 */
	private float			lastZoom = -1.0f;

	/**
	 * A view that is not an osmdroid MapView leaves mapView null, and the map methods then return
	 * early.
	 */
	public OsmMapAdapter(Object objMapView)
	{
		super(objMapView);
		
		try
		{
			mapView = (MapView)objMapView;

		}
		catch (Exception e)
		{
			mapView = null;
		}
	}
	
	@Override
    public void moveTo(tagNEhCoord pCenterCoord, float fLevel)
	{
		if(mapView == null)
			return;

		// Orientation is stored as the negated rotation, so the sum is zero when the two agree:
		// rotation 30 with orientation -30 gives 0. A mismatch is corrected and bypasses the
		// unchanged check.
		if (Math.abs(getRotation() + mapView.getMapOrientation()) > 0.01)
		{
			mapView.setMapOrientation(-getRotation());
		}
		else
		{
			// Skips when zoom moved less than 0.01 and the north plus east shift is under 0.2.
			if (Math.abs(lastZoom - fLevel) < 0.01 && Math.abs(pCenterCoord.getNorth() - lastCoord.getNorth()) + Math.abs(pCenterCoord.getEast() - lastCoord.getEast()) < 0.2)
				return;
		}
		lastCoord.copyFrom(pCenterCoord);
		lastZoom = fLevel;
		
		tagBLHCoord antennaBLHCoord = CoordSystemManager2.getInstance().nehToBlh(pCenterCoord.getNorth(), pCenterCoord.getEast(), pCenterCoord.getHeight());

		tagBLHCoord mapCoord = SystemConfig.getInstance().getMapCorrectParameter().offset;
		if (SurveyManager.getInstance().getWorkMode().isMapCorrectionDisabled())
		{
			mapCoord = new tagBLHCoord();
		}
		
		IMapController mapController = mapView.getController();
		
		// Zoom is applied before the centre.
		mapController.setZoom(fLevel);
		
		IGeoPoint centerPoint;
		// Global map types pass the corrected position through NetworkMapHelper.toLatLng. Others use
		// the corrected latitude/longitude directly.
		if (SystemConfig.getInstance().getNetworkMapType().isGlobalMap())
		{
			LatLng mDestLatLng = NetworkMapHelper.toLatLng(antennaBLHCoord.getLatitude() + mapCoord.getLatitude(), antennaBLHCoord.getLongitude() + mapCoord.getLongitude());
			centerPoint = new GeoPoint(mDestLatLng.latitude, mDestLatLng.longitude);
		}
		else
		{
			centerPoint = new GeoPoint(antennaBLHCoord.getLatitude() + mapCoord.getLatitude(), antennaBLHCoord.getLongitude() + mapCoord.getLongitude());
		}
		
		mapController.setCenter(centerPoint);	
	}

	@Override
    public float getMaxZoomLevel()
	{
		if (null == mapView)
			return 0;
		
		// Fixed at 22 whenever a view exists; moveCenter scales its per-pixel distance to this
		// level.
		return 22;
	}
	
	@Override
    public boolean moveCenter(double latitude, double longitude)
	{
		if (null == mapView)
			return false;

		tagBLHCoord mapCoord = SystemConfig.getInstance().getMapCorrectParameter().offset;
		if (SurveyManager.getInstance().getWorkMode().isMapCorrectionDisabled())
		{
			mapCoord = new tagBLHCoord();
		}
		
		// The projection is needed for both the fallback zoom and the pixel sampling, so without
		// it the map is not moved.
		if (null == mapView.getProjection())
			return false;
		
		float level = lastZoom < 0.0f ? (float)mapView.getProjection().getZoomLevel() : lastZoom;
		// A zoom of 10 or less is replaced by calcZoomLevel, computed from the transform's Y scale
		// and move ratio; lastZoom is not updated here.
		if (level <= 10.0f)
			level = calcZoomLevel(mapTransform.getScaleY(), mapTransform.getMoveRatio());

		IMapController mapController = mapView.getController();
		
		mapController.setZoom(level);
		
		IGeoPoint centerPoint;
		if (SystemConfig.getInstance().getNetworkMapType().isGlobalMap())
		{
			LatLng mDestLatLng = NetworkMapHelper.toLatLng(latitude + mapCoord.getLatitude(), longitude + mapCoord.getLongitude());
			centerPoint = new GeoPoint(mDestLatLng.latitude, mDestLatLng.longitude);
		}
		else
		{
			centerPoint = new GeoPoint(latitude + mapCoord.getLatitude(), longitude + mapCoord.getLongitude());
		}
		mapController.setCenter(centerPoint);

		
		float minZoom = getMaxZoomLevel();		
		
		Double distancePrePixel = 0.0;
		try
		{
			// Distances from screen (0,0) to (0,height) and to (width,0), divided by the view's
			// height and width, give the ground distance per pixel along each edge.
			IGeoPoint LT = mapView.getProjection().fromPixels(0, mapTransform.getViewBounds().height());
			IGeoPoint RB = mapView.getProjection().fromPixels(mapTransform.getViewBounds().width(), 0);
            IGeoPoint MIDDLE = mapView.getProjection().fromPixels(0, 0);
            tagBLHCoord ptLT = new tagBLHCoord();
            ptLT.setLatitude(LT.getLatitude());
            ptLT.setLongitude(LT.getLongitude());
            tagBLHCoord ptMIDDLE = new tagBLHCoord();
            ptMIDDLE.setLatitude(MIDDLE.getLatitude());
            ptMIDDLE.setLongitude(MIDDLE.getLongitude());
            tagBLHCoord ptRB = new tagBLHCoord();
            ptRB.setLatitude(RB.getLatitude());
            ptRB.setLongitude(RB.getLongitude());
            
            double distancePrePixelx = NumberParser.calcDistance(ptRB, ptMIDDLE, true) / ((double) mapTransform.getViewBounds().width());
            double distancePrePixely = NumberParser.calcDistance(ptLT, ptMIDDLE, true) / ((double) mapTransform.getViewBounds().height());

            // The larger value is scaled to zoom 22: at level 19, 0.4 becomes 0.4 × 2^-3 = 0.05.
            if(distancePrePixelx > distancePrePixely)
                distancePrePixel = distancePrePixelx * Math.pow(2.0, level - minZoom);
            else
                distancePrePixel = distancePrePixely * Math.pow(2.0, level - minZoom);
		}
		catch (Exception e)
		{	
			// Any failure here leaves the move ratio unchanged.
			return false;
		}		
		// Ratios of 0.001 or less are not stored, and the method returns false.
		if (Math.abs(distancePrePixel) > 0.001)
		{
			mapTransform.setMoveRatio(distancePrePixel);
			return true;
		}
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
