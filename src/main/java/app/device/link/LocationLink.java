/*
 * Feeds the phone's own GPS into the link framework. open registers for GPS location updates and,
 * on API level N and later, for raw NMEA messages, which go as bytes to dataConsumer. Once any
 * NMEA message has arrived, nmeaActive makes the location callback drop fixes, so only one path
 * feeds the app. Without NMEA, fixes go to DeviceLinkManager. GPS provider changes are reported
 * through statusListener, and close removes both listeners. The link only receives: writeBytes and
 * setSource return false.
 */
package app.device.link;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.OnNmeaMessageListener;
import android.os.Build;
import android.os.Bundle;

import com.melvilor.device.command.DeviceLinkManager;
import com.melvilor.device.command.DeviceLinkType;

public class LocationLink extends DataLink
{
	// 位置监听
	protected LocationManager locationManager = null;
	/**
	 * Held as Object and cast to OnNmeaMessageListener only behind the API level N checks.
	 */
	protected Object  nmeaListener;

	// 监听位置变化
	protected LocationListener locationListener = new LocationListener()
	{
		@Override
		public void onLocationChanged(Location location)
		{
			if (location != null)
			{
				if (nmeaActive)
				{
					return;
				}

				DeviceLinkManager.getInstance().onLocation(location);
			}
		}

		@Override
		public void onProviderDisabled(String provider)
		{
			// The callback fires for any provider, so connection loss is reported only when GPS
			// itself is off.
			if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))
			{
				statusListener.onConnectionLost();
			}
		}

		@Override
		public void onProviderEnabled(String provider)
		{
			if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))
			{
				statusListener.onResult(true);
			}
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras)
		{
		}
	};

	/**
	 * Set by the first NMEA message, and reset by open and close.
	 */
	protected boolean nmeaActive = false;

	//------------------------------------------------------------

	public LocationLink(Context ctx)
	{
		// With a null context, locationManager stays null.
		if (ctx == null)
			return;
		locationManager = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
	}

	//------------------------------------------------------------
	// 接口

	@Override
	public void open()
	{
		if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))
		{
			nmeaActive = false;

			try
			{
				// Zero minimum time and distance request every fix the provider produces.
				locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListener);

				if (statusListener != null)
					statusListener.onResult(true);

				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
				{
					nmeaListener = new OnNmeaMessageListener()
					{
						@Override
						public void onNmeaMessage(String message, long timestamp)
						{
							// Set before forwarding, so from now on onLocationChanged returns
							// early for every fix.
							nmeaActive = true;
							if (dataConsumer != null)
							{
								byte[] data = message.getBytes();
								dataConsumer.onData(data.length, data);
							}
						}
					};

					// Registered after onResult(true) has already been reported.
					locationManager.addNmeaListener((OnNmeaMessageListener) nmeaListener);
				}
			}
			catch (SecurityException ex)
			{
				// The location APIs throw SecurityException when location permission is missing,
				// and that is reported as a failed open.
				if (statusListener != null)
					statusListener.onResult(false);
			}
		}
		else
		{
			if (statusListener != null)
				statusListener.onResult(false);
		}
	}

	@Override
	public void close()
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && nmeaListener != null)
		{
			locationManager.removeNmeaListener(
				(OnNmeaMessageListener) nmeaListener);
		}
		// Location updates are removed on every API level. The NMEA listener is removed only when
		// one was added.
		locationManager.removeUpdates(locationListener);

		nmeaActive = false;

		if (statusListener != null)
			statusListener.onConnectionLost();
	}

	//------------------------------------------------------------

	@Override
	public DeviceLinkType getType()
	{
		return DeviceLinkType.LOCAL;
	}
	
	@Override
	public String getSource()
	{
		// This link has no configurable source, so getSource returns empty text and setSource
		// returns false.
		return "";
	}
	
	@Override
	public DataLink unwrap()
	{
		return null;
	}
	
	@Override
	public boolean writeBytes(int length, byte[] data)
	{
		return false;
	}

	@Override
	public boolean setSource(String user_text)
	{
		return false;
	}
}
