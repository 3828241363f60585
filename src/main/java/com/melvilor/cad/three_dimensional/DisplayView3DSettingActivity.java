package com.melvilor.cad.three_dimensional;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.alpha.surpro.R;
import com.melvilor.base.CommonBaseActivity;

/**
 * Display options of the 3D views: point names ("DisplayName") and the helper grid
 * ("DisplayGrid"). OK returns both with result code 998.
 */
public class DisplayView3DSettingActivity extends CommonBaseActivity implements View.OnClickListener
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_display_view_3d_setting);

		setCheckedById(R.id.checkBox_DisplayName, getIntent().getBooleanExtra("DisplayName", false));
		setCheckedById(R.id.checkBox_DisplayGrid, getIntent().getBooleanExtra("DisplayGrid", false));

		setClickListenerById(R.id.button_OK, this);
	}

	@Override
	public void onClick(View v)
	{
		if (v.getId() != R.id.button_OK)
		{
			return;
		}

		Intent intent = new Intent();
		intent.putExtra("DisplayName", getCheckedById(R.id.checkBox_DisplayName));
		intent.putExtra("DisplayGrid", getCheckedById(R.id.checkBox_DisplayGrid));
		setResult(998, intent);
		finish();
	}
}
