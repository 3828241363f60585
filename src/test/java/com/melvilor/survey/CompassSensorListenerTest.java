package com.melvilor.survey;

import static org.junit.Assert.assertEquals;

import android.hardware.Sensor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class CompassSensorListenerTest
{
	private final float[] reported = new float[3];

	private final CompassSensorListener listener = new CompassSensorListener(null, new CompassSensorListener.HeadingListener()
	{
		@Override
		public void onHeadingChanged(float roll, float azimuth, float pitch)
		{
			reported[0] = roll;
			reported[1] = azimuth;
			reported[2] = pitch;
		}
	});

	private void send(int type, float... values)
	{
		listener.onSensorChanged(SensorEventBuilder.newBuilder(ShadowSensor.newInstance(type), values).build());
	}

	@Test
	public void headingOfAPhoneLyingFlat()
	{
		// Top of the phone to magnetic north: azimuth 0.
		send(Sensor.TYPE_ACCELEROMETER, 0f, 0f, 9.81f);
		send(Sensor.TYPE_MAGNETIC_FIELD, 0f, 22f, -40f);
		assertEquals(0.0, reported[1], 0.5);

		// Top to the east, north now along the phone's -x: azimuth 90.
		send(Sensor.TYPE_MAGNETIC_FIELD, -22f, 0f, -40f);
		assertEquals(90.0, reported[1], 0.5);

		// Top to the west: 270, never negative.
		send(Sensor.TYPE_MAGNETIC_FIELD, 22f, 0f, -40f);
		assertEquals(270.0, reported[1], 0.5);
	}

	@Test
	public void orientationSensorValuesReachTheListenerAsRollAzimuthPitch()
	{
		send(Sensor.TYPE_ORIENTATION, 123f, -10f, 5f);
		assertEquals(5f, reported[0], 0f);
		assertEquals(123f, reported[1], 0f);
		assertEquals(-10f, reported[2], 0f);
	}
}
