package com.melvilor.cad.mxcad;

import de.greenrobot.event.EventBus;

import android.os.Bundle;

/**
 * CAD screen that receives the app's events (EventBus onEventMainThread) while it exists.
 */
public class MxCadEventBaseActivity extends MxCADBaseActivity
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		EventBus.getDefault().register(this);
	}

	@Override
	protected void onDestroy()
	{
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}
}
