package com.melvilor.device.setting;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.alpha.surpro.R;
import com.melvilor.base.CommonBaseActivity;
import com.melvilor.base.StringSplitter;
import com.melvilor.base.widget.CustomCommandWaittingLayout;
import com.melvilor.base.widget.CustomTextViewLayoutSelect;
import com.melvilor.base.widget.CustomTextViewLayoutSelectEdit;
import com.melvilor.device.command.CommandItem;
import com.melvilor.device.command.DeviceCommand;
import com.melvilor.device.command.DeviceManager;
import com.melvilor.device.command.NtripCommandSender;
import com.melvilor.software.settings.SystemConfig;

import java.util.ArrayList;

/**
 * COM1 output setup for the receivers that build it with DeviceCommand.getOptionItems: the baud
 * rate and a "NAME:interval|..." list of NMEA sentences, intervals in ms and 0 for off. The last
 * list sent is kept in SystemConfig and fills the selectors on open.
 */
public class ComConfigSettingActivity extends CommonBaseActivity implements View.OnClickListener
{
	private static final String[] SENTENCE_NAMES = { "GGA", "RMC", "GSV", "GST", "VTG" };
	private static final int[] SENTENCE_LAYOUT_IDS = { R.id.layoutSelect_GPGGA, R.id.layoutSelect_GPRMC, R.id.layoutSelect_GPGSV,
			R.id.layoutSelect_GPGST, R.id.layoutSelect_GPVTG };

	CustomCommandWaittingLayout.CommandListener commandListener = new CustomCommandWaittingLayout.CommandListener()
	{
		@Override
		public void onCancel()
		{
		}
		
		@Override
		public void onCommandFinished(boolean bResult)
		{
			if (bResult && handler != null)
			{
				handler.sendEmptyMessage(2);
			}
		}
	};
	
	private Handler handler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			if (msg.what == 2)
			{
				clearTextById(R.string.string_prompt_message_succeeded);
			}
		}
	};
	
	private void initViews() 
	{
		this.setClickListenerById(R.id.button_Apply, this);
		this.setClickListenerById(R.id.button_Cancel, this);

		// Port, enable, parity and data type belong to the SV100 payload; here only COM1 NMEA is set.
		setVisibilityById(R.id.layoutSelect_ComNum, View.GONE);
		setVisibilityById(R.id.checkButton_Enable, View.GONE);
		setVisibilityById(R.id.layoutSelect_ParityType, View.GONE);
		setVisibilityById(R.id.layoutSelect_DataType, View.GONE);

		CustomTextViewLayoutSelectEdit customTextViewLayoutSelectEdit = (CustomTextViewLayoutSelectEdit) findViewById(R.id.layoutSelectEdit_BaudRate);
		customTextViewLayoutSelectEdit.addValueArray(new String[] { "4800", "9600", "38400", "57600", "115200" });
		setIntValue(R.id.layoutSelectEdit_BaudRate, DeviceManager.getInstance().rtkConfig.linkSettings.radioSettings.baudRate);
		
		for (int i = 0; i < SENTENCE_LAYOUT_IDS.length; i++)
		{
			CustomTextViewLayoutSelect customLayoutSelect = (CustomTextViewLayoutSelect) findViewById(SENTENCE_LAYOUT_IDS[i]);
			customLayoutSelect.addLabelWithId("10Hz", 100);
			customLayoutSelect.addLabelWithId("5Hz", 200);
			customLayoutSelect.addLabelWithId("2Hz", 500);
			customLayoutSelect.addLabelWithId("1Hz", 1000);
			customLayoutSelect.addLabelWithId("OFF", 0);
			customLayoutSelect.addLabelWithId("2S", 2000);
			customLayoutSelect.addLabelWithId("5S", 5000);
			customLayoutSelect.addLabelWithId("10S", 10000);
			customLayoutSelect.selectById(0);
		}

		// e.g. "GGA:1000|GSV:5000" selects 1Hz for GGA and 5S for GSV; other sentences stay OFF.
		StringSplitter sp = new StringSplitter();
		StringSplitter sp2 = new StringSplitter();
		int nCount = sp.split(SystemConfig.getInstance().getComNmea0183String(), "\\|");
		for (int i = 0; i < nCount; i++)
		{
			sp2.split(sp.getString(i), ":");
			for (int j = 0; j < SENTENCE_NAMES.length; j++)
			{
				if (SENTENCE_NAMES[j].equals(sp2.getString(0)))
				{
					((CustomTextViewLayoutSelect) findViewById(SENTENCE_LAYOUT_IDS[j])).selectById(sp2.getInt(1));
				}
			}
		}
	}
	
	private void sendConfigCommand()
	{
		StringBuilder strNmea0183 = new StringBuilder();
		for (int i = 0; i < SENTENCE_LAYOUT_IDS.length; i++)
		{
			CustomTextViewLayoutSelect customLayoutSelect = (CustomTextViewLayoutSelect) findViewById(SENTENCE_LAYOUT_IDS[i]);
			if (strNmea0183.length() > 0)
			{
				strNmea0183.append('|');
			}
			strNmea0183.append(SENTENCE_NAMES[i]).append(':').append(customLayoutSelect.getSelectedId());
		}

		ArrayList<CommandItem> commandList = DeviceCommand.getInstance().getOptionItems(getIntValueById(R.id.layoutSelectEdit_BaudRate), strNmea0183.toString());
		// Command sets without a COM output setup return null, and nothing is sent.
		if (commandList == null)
		{
			return;
		}
		
		NtripCommandSender.getInstance().setCommands(commandList);

		CustomCommandWaittingLayout layout = (CustomCommandWaittingLayout) findViewById(R.id.commandWaittingLayout);
		layout.setOnCommandListener(commandListener);
		layout.start();
	}
	
	@Override
	public void finish()
	{
		CustomCommandWaittingLayout layout = (CustomCommandWaittingLayout) findViewById(R.id.commandWaittingLayout);
		if (layout.getVisibility() == View.VISIBLE)
		{
			return;
		}
		
		layout.setOnCommandListener(null);
		
		super.finish();
	}
	
	@Override
	public void onClick(View v) 
	{
		if (v.getId() == R.id.button_Apply)
		{
			sendConfigCommand();
		}
		else if (v.getId() == R.id.button_Cancel)
		{
			finish();
		}
	}	

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_com_config_setting_sv100);

		this.initViews();
	}
}
