/*
 * Asks the user to confirm a CORS setting step: OK returns result code 100 to the caller and
 * closes, while Cancel closes without setting any result.
 */
package com.melvilor.device.setting;

import android.os.Bundle;
import android.view.View;

import com.alpha.surpro.R;
import com.melvilor.base.CommonBaseActivity;

public class CorsSettingPromptActivity extends CommonBaseActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cors_setting_prompt);
		
		setClickListenerById(R.id.button_Cancel, new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{	
				finish();
			}
		});
		
		setClickListenerById(R.id.button_OK, new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{	
				CorsSettingPromptActivity.this.setResult(100);
				finish();
			}
		});
	}
}
