package com.melvilor.survey.map;

import com.google.android.gms.maps.model.LatLng;

/**
 * Map position helpers shared by the network map adapters.
 */
public class CommandManager
{
	/** The map's position for a (corrected) latitude/longitude in degrees. */
	public static LatLng toLatLng(double latitude, double longitude)
	{
		return new LatLng(latitude, longitude);
	}
}
