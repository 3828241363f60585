package com.melvilor.survey.map;

import com.google.android.gms.maps.model.LatLng;
import com.melvilor.software.settings.SystemConfig;

/**
 * Map position helpers shared by the network map adapters.
 */
public class NetworkMapHelper
{
	/** The map's position for a (corrected) latitude/longitude in degrees. */
	public static LatLng toLatLng(double latitude, double longitude)
	{
		return new LatLng(latitude, longitude);
	}

	/**
	 * The tile maps' base addresses, on the tile server of the settings ([TileServerHost],
	 * [TileServerPort] in ConfigSystem.ini) when one is set; otherwise their own hosts.
	 */
	public static String[] tileServerUrls(String[] urls)
	{
		String host = SystemConfig.getInstance().getTileServerHost();
		if (host.isEmpty())
		{
			return urls;
		}
		String server = SystemConfig.getInstance().getTileServerPort() > 0 ? host + ":" + SystemConfig.getInstance().getTileServerPort() : host;
		String[] moved = new String[urls.length];
		for (int i = 0; i < urls.length; i++)
		{
			moved[i] = urls[i].replaceFirst("^https?://[^/]+", "http://" + server);
		}
		return moved;
	}
}
