package com.melvilor.survey;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Phone heading from the accelerometer and magnetic field (or the orientation sensor where the
 * screen registers it), in degrees: azimuth 0..360 clockwise from north, pitch and roll.
 */
public class CompassSensorListener implements SensorEventListener
{
	public interface HeadingListener
	{
		void onHeadingChanged(float roll, float azimuth, float pitch);
	}

	private final HeadingListener listener;
	private float[] gravity = null;
	private float[] geomagnetic = null;

	public CompassSensorListener(Context context, HeadingListener listener)
	{
		this.listener = listener;
	}

	@Override
	public void onSensorChanged(SensorEvent event)
	{
		switch (event.sensor.getType())
		{
		case Sensor.TYPE_ORIENTATION:
			notifyHeading(event.values[2], event.values[0], event.values[1]);
			return;
		case Sensor.TYPE_ACCELEROMETER:
			gravity = event.values.clone();
			break;
		case Sensor.TYPE_MAGNETIC_FIELD:
			geomagnetic = event.values.clone();
			break;
		default:
			return;
		}

		if (gravity == null || geomagnetic == null)
		{
			return;
		}
		float[] rotation = new float[9];
		if (!SensorManager.getRotationMatrix(rotation, null, gravity, geomagnetic))
		{
			return;
		}
		float[] orientation = new float[3];
		SensorManager.getOrientation(rotation, orientation);
		float azimuth = (float) Math.toDegrees(orientation[0]);
		if (azimuth < 0)
		{
			azimuth += 360.0f;
		}
		notifyHeading((float) Math.toDegrees(orientation[2]), azimuth, (float) Math.toDegrees(orientation[1]));
	}

	private void notifyHeading(float roll, float azimuth, float pitch)
	{
		if (listener != null)
		{
			listener.onHeadingChanged(roll, azimuth, pitch);
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy)
	{
	}
}
