/*
 * Lets the user edit a comma-separated connection string of the form host,port,user,password,qos,
 * passed in and returned under the MQTTParamConfig extra. initViews splits the string into five
 * fields and defaults the port to 1883. The list row's right button opens ServerIPManageActivity.
 * When that screen returns result 998, onActivityResult copies the chosen entry's host, port and
 * credentials into the fields. On OK, saveMqttParams joins the fields in the same order and
 * returns them with result 998.
 */
package com.melvilor.device.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.alpha.surpro.R;
import com.melvilor.base.CommonBaseActivity;
import com.melvilor.base.StringSplitter;
import com.melvilor.base.TextUtil;
import com.melvilor.base.widget.CustomTextViewListLayout;
import com.melvilor.device.ntrip.NtripConfig;
import com.melvilor.device.ntrip.ServerIPManageActivity;

public class EditMQTTParamConfigActivity extends CommonBaseActivity implements View.OnClickListener
{

	private void initViews()
	{
		setClickListenerById(R.id.button_OK, this);

		StringSplitter stringSplitter = new StringSplitter();
		String mqttParamConfig = getIntent().getStringExtra("MQTTParamConfig");

		// nCount is the number of comma-separated parts. The port falls back to 1883 only when
		// there are fewer than two parts, so an input such as "broker" gives port 1883.
		int nCount = stringSplitter.split(mqttParamConfig, ",");
		setTextById(R.id.editText_IP, stringSplitter.getString(0));
		setIntValue(R.id.editText_Port, (nCount > 1) ? stringSplitter.getInt(1) : 1883);
		setTextById(R.id.editText_User, stringSplitter.getString(2));
		setTextById(R.id.editText_Password, stringSplitter.getString(3));
		setIntValue(R.id.editText_QOS, stringSplitter.getInt(4));

		CustomTextViewListLayout layoutMQTT = (CustomTextViewListLayout) findViewById(R.id.textViewListLayout_MQTT);
		layoutMQTT.setValueVisibility(View.GONE);
		layoutMQTT.setOnRightClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(EditMQTTParamConfigActivity.this,
						ServerIPManageActivity.class);
				// The row's view ID doubles as the request code, and onActivityResult matches on
				// it.
				startActivityForResult(intent, R.id.textViewListLayout_MQTT);
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mqtt_param_config_setting);

		initViews();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		// Results are used only when the code is 998, the request code is the MQTT row and data is
		// present. Anything else leaves the fields unchanged.
		if (998 == resultCode && requestCode == R.id.textViewListLayout_MQTT && null != data) {
			NtripConfig ntripConfig = new NtripConfig();
			ntripConfig.parse(data.getStringExtra("NtripServerItem"));

			// The picked entry's mountPoint field is what fills the host field.
			setTextById(R.id.editText_IP, ntripConfig.mountPoint);
			setTextById(R.id.editText_Port, TextUtil.formatInt(ntripConfig.port));

			// An entry with an empty user keeps whatever user and password are already typed.
			if(!ntripConfig.user.isEmpty()) {
				setTextById(R.id.editText_User, ntripConfig.user);
				setTextById(R.id.editText_Password, ntripConfig.password);
			}
		}
	}

	@Override
	public void onClick(View v)
	{
		if (v.getId() == R.id.button_OK) {
			saveMqttParams();
		}
	}

	private void saveMqttParams()
	{
		// The field order here must match the split indexes 0 to 4 in initViews, or the next edit
		// would put values in the wrong fields.
		String mqttParamConfig =
				TextUtil.format2("%s,%d,%s,%s,%d", getTextById(R.id.editText_IP),
						getIntValueById(R.id.editText_Port),
						getTextById(R.id.editText_User), getTextById(R.id.editText_Password),
						getIntValueById(R.id.editText_QOS));

		Intent returnIntent = new Intent();
		returnIntent.putExtra("MQTTParamConfig", mqttParamConfig);
		this.setResult(998, returnIntent);
		finish();
	}
}
