/*
 * Drives a Google map from survey positions and manages WMS tile overlays on it. moveTo and
 * moveCenter both add the map-correction offset, pass the position through
 * NetworkMapHelper.toLatLng and move the camera. moveCenter also derives the ground distance per
 * screen pixel and stores it as the MapTransform move ratio. supportsRotation rebuilds the WMS
 * tile overlays whenever the set of layer URLs changes and reports whether it did so. lastZoom,
 * lastLayerKey and tileOverlays carry state between calls.
 */
package com.melvilor.survey.map;

import android.graphics.Point;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;
import com.google.android.gms.maps.model.TileProvider;
import com.google.android.gms.maps.model.UrlTileProvider;
import com.melvilor.coordconvert.tagBLHCoord;
import com.melvilor.coordconvert.tagNEhCoord;
import com.melvilor.base.NumberParser;
import com.melvilor.layer.NetworkMapType;
import com.melvilor.layer.wms.TileBboxProjection;
import com.melvilor.layer.wms.WmsLayerConfig;
import com.melvilor.layer.wms.WmsLayerManager;
import com.melvilor.setting.coordsystem.CoordSystemManager2;
import com.melvilor.software.settings.SystemConfig;
import com.melvilor.survey.SurveyManager;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.map.MapTransform;

public class GoogleMapAdapter extends MapController{
	private GoogleMap googleMap = null;
	
	/**
	 * Concatenation of the layer URLs last installed; supportsRotation compares against it to
	 * decide whether the overlays must be rebuilt.
	 */
	private String			lastLayerKey = "";	
	/**
	 * Overlays added by this adapter, kept so they can be removed before a rebuild.
	 */
	private ArrayList<TileOverlay>	tileOverlays = new ArrayList<TileOverlay>();

	/**
	 * Zoom of the last applied moveTo; it stays negative until then, which makes moveCenter use
	 * the camera's zoom.
	 */
	private float			lastZoom = -1.0f;

	public GoogleMapAdapter(Object objMapView) {
		super(objMapView);
		
		try
		{
			googleMap = (GoogleMap)objMapView;
		}
		catch (Exception e)
		{
			googleMap = null;
		}
	}

	@Override
	public void moveTo(tagNEhCoord pCenterCoord, float fLevel)
	{
		if(googleMap == null) //Ensure mapview is initialized
			return;

		// Nothing moves when zoom is within 0.01, camera bearing is within 0.01 of getRotation,
		// and the north plus east shift is under 0.2.
		if (Math.abs(lastZoom - fLevel) < 0.01 && Math.abs(googleMap.getCameraPosition().bearing - getRotation()) < 0.01 && Math.abs(pCenterCoord.getNorth() - lastCoord.getNorth()) + Math.abs(pCenterCoord.getEast() - lastCoord.getEast()) < 0.2)
			return;
		
		lastZoom = fLevel;
		lastCoord.copyFrom(pCenterCoord);

		tagBLHCoord antennaBLHCoord = CoordSystemManager2.getInstance().nehToBlh(pCenterCoord.getNorth(), pCenterCoord.getEast(), pCenterCoord.getHeight());

		tagBLHCoord mapCoord = SystemConfig.getInstance().getMapCorrectParameter().offset;
		if (SurveyManager.getInstance().getWorkMode().isMapCorrectionDisabled())
		{
			mapCoord = new tagBLHCoord();
		}

		LatLng initialLocation = NetworkMapHelper.toLatLng(antennaBLHCoord.getLatitude() + mapCoord.getLatitude(), antennaBLHCoord.getLongitude() + mapCoord.getLongitude());

		// Bearing comes from getRotation, so every applied move also turns the camera to the
		// controller's rotation.
		CameraPosition cameraPosition = new CameraPosition.Builder().bearing(getRotation()).target(initialLocation).zoom(fLevel).build();

		googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
	}

	@Override
	public void release()
	{
	        
	}

	@Override
    public float getMaxZoomLevel()
	{
		if (null == googleMap)
			return 0;
		
		return googleMap.getMaxZoomLevel();
	}
    
	@Override
    public boolean moveCenter(double latitude, double longitude)
	{
		if(googleMap == null) //Ensure mapview is initialized
			return false;
		
		// lastZoom is only read here; a zoom of 10 or less is replaced by calcZoomLevel, computed
		// from the transform's Y scale and its current move ratio.
		float level = lastZoom < 0.0f ? googleMap.getCameraPosition().zoom : lastZoom;
		if (level <= 10.0f)
			level = calcZoomLevel(mapTransform.getScaleY(), mapTransform.getMoveRatio());

		tagBLHCoord mapCoord = SystemConfig.getInstance().getMapCorrectParameter().offset;
		if (SurveyManager.getInstance().getWorkMode().isMapCorrectionDisabled())
		{
			mapCoord = new tagBLHCoord();
		}
		
		// Checked before the camera moves, so a map without a projection is left untouched and the
		// method reports false.
		if (null == googleMap.getProjection())
			return false;
		
		LatLng initialLocation = NetworkMapHelper.toLatLng(latitude + mapCoord.getLatitude(), longitude + mapCoord.getLongitude());

		// Keeps the camera's current bearing rather than the controller rotation.
		CameraPosition cameraPosition = new CameraPosition.Builder().bearing(googleMap.getCameraPosition().bearing).target(initialLocation).zoom(level).build();

		googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
		

		float minZoom = getMaxZoomLevel();		
		
		Double distancePrePixel = 0.0;
		try
		{
            // Ground distances from screen point (0,0) to (width,0) and to (0,height) are taken
            // through the projection, then divided by the view's width and height in pixels.
            LatLng LT = googleMap.getProjection().fromScreenLocation(new Point(0, mapTransform.getViewBounds().height()));
            LatLng RB = googleMap.getProjection().fromScreenLocation(new Point(mapTransform.getViewBounds().width(), 0));
            LatLng MIDDLE = googleMap.getProjection().fromScreenLocation(new Point(0, 0));
            tagBLHCoord ptLT = new tagBLHCoord();
            ptLT.setLatitude(LT.latitude);
            ptLT.setLongitude(LT.longitude);
            tagBLHCoord ptMIDDLE = new tagBLHCoord();
            ptMIDDLE.setLatitude(MIDDLE.latitude);
            ptMIDDLE.setLongitude(MIDDLE.longitude);
            tagBLHCoord ptRB = new tagBLHCoord();
            ptRB.setLatitude(RB.latitude);
            ptRB.setLongitude(RB.longitude);
            
            double distancePrePixelx = NumberParser.calcDistance(ptRB, ptMIDDLE, true) / ((double) mapTransform.getViewBounds().width());
            double distancePrePixely = NumberParser.calcDistance(ptLT, ptMIDDLE, true) / ((double) mapTransform.getViewBounds().height());

            // The larger per-pixel value is scaled to the maximum zoom held in minZoom: at level
            // 17 with maximum 20, 1.6 becomes 1.6 × 2^-3 = 0.2.
            if(distancePrePixelx > distancePrePixely)
                distancePrePixel = distancePrePixelx * Math.pow(2.0, level - minZoom);
            else
                distancePrePixel = distancePrePixely * Math.pow(2.0, level - minZoom);
		}
		catch (Exception e)
		{	
			// Any failure in the projection or distance calculation leaves the move ratio as it
			// was.
			return false;
		}		
		// Only a ratio above 0.001 is stored and counted as success.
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
                if(googleMap == null) //Ensure mapview is initialized
                {
                	return false;
                }

        	String str_wms = "";
        	ArrayList<String> wmsLayerList = new ArrayList<String>();
        	// For a WMS map type, only the config at index (type code minus the WMS_CUSTOM code)
        	// is used; otherwise every enabled config in the manager is used.
        	if (SystemConfig.getInstance().getNetworkMapType().isWms())
        	{
    			WmsLayerConfig wmsLayerConfig = WmsLayerManager.getInstance().get(SystemConfig.getInstance().getNetworkMapType().getCode() - NetworkMapType.NETWORK_MAP_TYPE_WMS_CUSTOM.getCode());

    			if (null != wmsLayerConfig)
    			{
    				wmsLayerList.add(wmsLayerConfig.configUrl);
    			}
        	}
        	else
        	{
	        	for (int n = 0; n < WmsLayerManager.getInstance().size(); ++n)
	        	{
	        		WmsLayerConfig wmsLayerConfig = WmsLayerManager.getInstance().get(n);
	        		
	        		if (!wmsLayerConfig.enabled)
	        			continue;
	        		
	        		wmsLayerList.add(wmsLayerConfig.configUrl);
	    		}
        	}

        	ArrayList<TileProvider> newlayers = new ArrayList<TileProvider>();
        	for (int n = 0;  n < wmsLayerList.size(); ++n)
        	{
        		final String layerUrl = wmsLayerList.get(n);
        		// Each URL is appended to the key, so both order and content matter; layers A then
        		// B give the key "AB".
        		str_wms += layerUrl;
        		
        		final String version;
        		final String crs;
        		// Captures a VERSION of three single digits and the last CRS or SRS value after
        		// it, up to the next '&'; "...VERSION=1.3.0&...&CRS=EPSG:3857&..." yields "1.3.0"
        		// and "EPSG:3857". If VERSION appears only after the CRS/SRS parameter, nothing
        		// matches.
        		final Matcher matcher = Pattern.compile("(VERSION=(\\d\\.\\d\\.\\d)).*(((CRS)|(SRS))=([^&]+))").matcher(layerUrl);
        		if (matcher.find())
        		{
        			version = matcher.group(2);
        			crs = matcher.group(7);
        		}
        		else
        		{
        			// Without a match, both values are empty strings and are passed as such to
        			// TileBboxProjection.forCrs.
        			version = "";
        			crs = "";
        		}
        		
        		final TileBboxProjection projection = TileBboxProjection.forCrs(version, crs);

        		// Each tile request appends the projection's bbox text directly to the configured
        		// URL with no separator, so that URL must end where the bbox can follow.
        		UrlTileProvider newUrlLayer = new  UrlTileProvider(256, 256) // implement the google map TileProvider interface
        				{
        					@Override
        					public URL getTileUrl(int x, int y, int z) {
        						//WMS URLs take a bounding box for the area they should return an image for
        						String bbox = projection.formatBbox(x, y, z);
        						// Construct URL
        						String tileWmsUrl = String.format("%s%s", layerUrl, bbox);
        						try {
        							return new URL(tileWmsUrl);
        						} catch (MalformedURLException e) {
        							// A malformed URL surfaces as an AssertionError rather than a
        							// null tile URL.
        							throw new AssertionError(e); //there's no recovering from this
        						}
        					}
        				};
        				newlayers.add(newUrlLayer);
        	}
        	
        	// On the first call with no layers both keys are empty, so nothing is cleared and
        	// false is returned.
        	final boolean appended = !lastLayerKey.equals(str_wms);
        	if (appended)
            {
        		lastLayerKey = str_wms;
        		// Iterates backwards so that removing by index does not shift the entries still to
        		// be visited.
        		for (int i = tileOverlays.size() - 1; i >= 0; --i)
                {
                	TileOverlay overlay = tileOverlays.get(i);
                	overlay.remove();
                	tileOverlays.remove(i);
                }
            	
                // GoogleMap.clear also removes every other marker, shape and overlay on the map,
                // not only the tracked tiles.
                googleMap.clear();
                
                // New overlays are added in list order and recorded for the next rebuild.
                for (int i = 0; i < newlayers.size(); ++i)
                {
                	TileProvider provider = newlayers.get(i);
                	TileOverlay addedLayer = googleMap.addTileOverlay(new TileOverlayOptions().tileProvider(provider));
                	tileOverlays.add(addedLayer);
                }
        		
                return true;
            }
        	return false;
    	}
}
