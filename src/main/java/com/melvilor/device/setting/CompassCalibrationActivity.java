/*
 * Shows an animated calibration prompt while a CompassSensorListener receives accelerometer and
 * magnetic-field readings; these arrive only between onResume, which registers the listener, and
 * onPause, which unregisters it. The activity closes either through OK or when a PausedEvent
 * reports not paused, and the finishing flag keeps the event from closing it a second time.
 */
package com.melvilor.device.setting;

import android.graphics.drawable.AnimationDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.alpha.surpro.R;
import com.melvilor.base.CommonEventBaseActivity;
import com.melvilor.survey.CompassSensorListener;

import app.event.PausedEvent;

public class CompassCalibrationActivity extends CommonEventBaseActivity
{
	/**
	 * Static flag visible to other classes; this class only ever clears it, when a not-paused
	 * event forces the close.
	 */
	public static boolean         calibrated = false;

	private CompassSensorListener sensorListener;
	
	boolean                       finishing = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_compass_calibration);
		
		//动画效果
    	AnimationDrawable drawable = (AnimationDrawable)
                   ((ImageView) this.findViewById(R.id.imageView_Drawable))
                   .getBackground();
		drawable.start();
		
		// Created here so that onResume always finds a listener to register.
		if(sensorListener == null)
     	{
     		sensorListener = new CompassSensorListener(this, null);
     	}
		
		setClickListenerById(R.id.button_OK, new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				finishing = true;
				finish();
			}
		});
	}
	
	@Override
	public void onPause()
	{
		if(sensorListener != null)
		{
			SensorManager sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
			sensorManager.unregisterListener(sensorListener);
		}
		super.onPause();
	}
	
	@Override
	public void onResume()
	{
		if(sensorListener != null)
		{
			SensorManager sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
			Sensor sensorAccelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
			Sensor sensorMagnetic = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
			sensorManager.registerListener(sensorListener, sensorAccelerometer, SensorManager.SENSOR_DELAY_NORMAL);
			sensorManager.registerListener(sensorListener, sensorMagnetic, SensorManager.SENSOR_DELAY_NORMAL);
		}		
		super.onResume();
	}
	
	public void onEventMainThread(PausedEvent event)
	{
		if (event == null)
		{
			return;
		}

		// Only an event reporting not paused closes the activity, and only if OK has not already
		// started finishing.
		if (!event.getPaused())
		{
			if (!finishing)
			{
				finishing = true;

				calibrated = false;
				finish();
			}
		}
	}
}
