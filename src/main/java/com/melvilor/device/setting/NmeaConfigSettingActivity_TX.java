package com.melvilor.device.setting;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.alpha.surpro.R;
import com.melvilor.base.AppHelper;
import com.melvilor.base.CommonBaseActivity;
import com.melvilor.base.TextUtil;
import com.melvilor.base.widget.CustomCommandWaittingLayout;
import com.melvilor.base.widget.CustomTextViewLayoutSelect;
import com.melvilor.device.command.CommandItem;
import com.melvilor.device.command.NtripCommandSender;
import com.melvilor.software.settings.SystemConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * Sets the TX receiver's NMEA output rates with one "LOG,<sentence>,ONTIME,<seconds>" command per
 * sentence, the form the TX basic settings use for GGA. Selector ids are intervals in ms, and OFF
 * (id 0) goes out as an interval of 0 seconds. The receiver has no query for these rates, so the
 * selectors start from the stored GGA rate and the defaults.
 */
public class NmeaConfigSettingActivity_TX extends CommonBaseActivity implements View.OnClickListener
{
	CustomCommandWaittingLayout.CommandListener commandListener = new CustomCommandWaittingLayout.CommandListener()
	{
		@Override
		public void onCommandFinished(boolean bSuccess)
		{
			if (bSuccess && handler != null)
			{
				handler.sendEmptyMessage(1);
			}
		}
		
		@Override
		public void onCancel()
		{
		}
	};

	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			if (msg.what == 1)
			{
				AppHelper.showToast(getString(R.string.string_prompt_message_succeeded));
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_nmea_config_setting);

		initViews();
	}
	
	@Override
	public void finish()
	{
		CustomCommandWaittingLayout commandWaittingLayout = (CustomCommandWaittingLayout) findViewById(R.id.commandWaittingLayout);
		if (commandWaittingLayout.getVisibility() == View.VISIBLE)
		{
			return;
		}
		
		commandWaittingLayout.setOnCommandListener(null);
		super.finish();
	}
	
	private void initViews()
	{
		setClickListenerById(R.id.button_Apply, this);

		{
			// The same GGA choices as the TX basic settings, 20 Hz included.
			CustomTextViewLayoutSelect layoutSelect = (CustomTextViewLayoutSelect) findViewById(R.id.layoutSelect_GPGGA);
			layoutSelect.addLabelWithId("1HZ", 1000);
			layoutSelect.addLabelWithId("2HZ", 500);
			layoutSelect.addLabelWithId("5HZ", 200);
			layoutSelect.addLabelWithId("10HZ", 100);
			layoutSelect.addLabelWithId("20HZ", 50);
			layoutSelect.selectById(SystemConfig.getInstance().getGgaFrequency());
		}
		
		List<Integer> idList = getSentenceLayoutIds();
		for (int i = 0; i < idList.size(); ++i)
		{
			CustomTextViewLayoutSelect layoutSelect = (CustomTextViewLayoutSelect) findViewById(idList.get(i));
			layoutSelect.addLabelWithId("OFF", 0);
			layoutSelect.addLabelWithId("1S", 1000);
			layoutSelect.addLabelWithId("2S", 2000);
			layoutSelect.addLabelWithId("5S", 5000);
			layoutSelect.addLabelWithId("10S", 10000);
			layoutSelect.selectById(idList.get(i) == R.id.layoutSelect_GPGSV ? 5000 : 1000);
			
			layoutSelect.setVisibility(View.VISIBLE);
		}
	}

	private List<Integer> getSentenceLayoutIds()
	{
		List<Integer> idList = new ArrayList<Integer>();
		idList.add(R.id.layoutSelect_GPGSA);
		idList.add(R.id.layoutSelect_GPGSV);
		idList.add(R.id.layoutSelect_GPGST);
		idList.add(R.id.layoutSelect_GPZDA);
		idList.add(R.id.layoutSelect_GPRMC);
		idList.add(R.id.layoutSelect_GPVTG);
		idList.add(R.id.layoutSelect_GPGLL);
		return idList;
	}

	@Override
	public void onClick(View v)
	{
		if (v.getId() == R.id.button_Apply)
		{
			sendConfigCommands();
		}
	}
	
	private void sendConfigCommands()
	{
		CustomTextViewLayoutSelect layoutGGA = (CustomTextViewLayoutSelect) findViewById(R.id.layoutSelect_GPGGA);
		if (SystemConfig.getInstance().getGgaFrequency() != layoutGGA.getSelectedId())
		{
			SystemConfig.getInstance().setGgaFrequency(layoutGGA.getSelectedId());
			SystemConfig.getInstance().saveConfig();
		}
		
		List<CommandItem> commandList = new ArrayList<CommandItem>();
		commandList.add(createLogItem("GGA", SystemConfig.getInstance().getGgaFrequency()));

		String[] sentenceNames = { "GSA", "GSV", "GST", "ZDA", "RMC", "VTG", "GLL" };
		List<Integer> idList = getSentenceLayoutIds();
		for (int i = 0; i < idList.size(); ++i)
		{
			CustomTextViewLayoutSelect layoutSelect = (CustomTextViewLayoutSelect) findViewById(idList.get(i));
			commandList.add(createLogItem(sentenceNames[i], layoutSelect.getSelectedId()));
		}
		
		NtripCommandSender.getInstance().setCommands(commandList);
		
		CustomCommandWaittingLayout commandWaittingLayout = (CustomCommandWaittingLayout) findViewById(R.id.commandWaittingLayout);
		commandWaittingLayout.setOnCommandListener(commandListener);
		commandWaittingLayout.start();
	}

	/**
	 * "LOG,GSV,ONTIME,5" for 5000 ms. TX replies echo the command as "#" + command + ",OK".
	 */
	static CommandItem createLogItem(String strSentence, int nIntervalMs)
	{
		CommandItem commandItem = new CommandItem();
		commandItem.command = TextUtil.format2("LOG,%s,ONTIME,%s", strSentence, TextUtil.formatDoubleAuto(nIntervalMs / 1000.0, true));
		commandItem.response = TextUtil.format2("#%s,OK", commandItem.command);
		commandItem.retryCount = 3;
		commandItem.timeout = 5;
		commandItem.description = AppHelper.getStringById(R.string.command_function_set_data_output_list);
		return commandItem;
	}
}
