/*
 * Lets the user view and change how often a GNSS receiver outputs each NMEA sentence, using
 * comma-separated hc_gnss_nmea commands with a checksum appended. On creation it fills one
 * selector per sentence with period choices in milliseconds, queues get commands for six sentences
 * on the shared NtripCommandSender and starts the waiting layout with no listener. Replies arrive
 * as IntStringEvent objects, are posted to the handler as message 3 and are parsed by
 * updateFromResponse into selector choices. Apply saves the GGA choice to SystemConfig and queues
 * seven set commands carrying each period in seconds; a successful run reaches the handler as
 * message 1 and shows a toast.
 */
package com.melvilor.device.setting;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.alpha.surpro.R;
import com.melvilor.base.AppHelper;
import com.melvilor.base.CommonEventBaseActivity;
import com.melvilor.base.StringSplitter;
import com.melvilor.base.TextUtil;
import com.melvilor.base.widget.CustomCommandWaittingLayout;
import com.melvilor.base.widget.CustomTextViewLayoutSelect;
import com.melvilor.device.command.DataLinkCommandSet;
import com.melvilor.device.command.CommandItem;
import com.melvilor.device.command.NtripCommandSender;
import com.melvilor.software.settings.SystemConfig;

import app.event.IntStringEvent;

import java.util.ArrayList;
import java.util.List;

public class NmeaConfigSettingActivity_GoodSurvey extends CommonEventBaseActivity implements View.OnClickListener
{
	/**
	 * Attached to the waiting layout only for the set commands built in sendConfigCommands; the
	 * startup query runs with a null listener, so finishing the read shows no toast.
	 */
	CustomCommandWaittingLayout.CommandListener commandListener = new CustomCommandWaittingLayout.CommandListener()
	{
		@Override
		public void onCommandFinished(boolean bSuccess)
		{
			// A failed run does nothing here; only success posts message 1, so the toast is shown
			// from the handler.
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

	/**
	 * Built with the no-argument Handler constructor while the activity object is constructed, so
	 * it runs on that thread's looper; message 1 means the set commands succeeded, and message 3
	 * carries a reply under the ConfigParam key.
	 */
	private Handler handler=new Handler()
	{

		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case 1:
					AppHelper.showToast(getString(R.string.string_prompt_message_succeeded));
					break;
					
				case 3:	// 界面Label显示
					// A reply that fails the checks in updateFromResponse still reaches
					// setWaitingVisible(false) on the next line.
					updateFromResponse(msg.getData().getString("ConfigParam"));
					setWaitingVisible(false);
					break;
					
				default:
					break;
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
		// Finishing is refused while the waiting layout is visible, so the screen cannot close in
		// the middle of a command run. The listener is cleared before super.finish() so this
		// layout no longer reports results to the closing activity.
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
			// GGA selector ids are the output period in milliseconds: 1000 for 1HZ, 500 for 2HZ
			// and 200 for 5HZ. The initial choice comes from the GGA value stored in SystemConfig,
			// which sendConfigCommands writes back.
			CustomTextViewLayoutSelect layoutSelect = (CustomTextViewLayoutSelect) findViewById(R.id.layoutSelect_GPGGA);
			layoutSelect.addLabelWithId("1HZ", 1000);
			layoutSelect.addLabelWithId("2HZ", 500);
			layoutSelect.addLabelWithId("5HZ", 200);
			
			layoutSelect.selectById(SystemConfig.getInstance().getGgaFrequency());
		}
		
		// The other six sentences share one option set: 0 means off, and any other id is a period
		// in milliseconds. GSV starts at 5000 and the rest at 1000 until device replies replace
		// them.
		List<Integer> idList = new ArrayList<Integer>();
		idList.add(R.id.layoutSelect_GPGSA);
		idList.add(R.id.layoutSelect_GPGSV);
		idList.add(R.id.layoutSelect_GPGST);
		idList.add(R.id.layoutSelect_GPZDA);
		idList.add(R.id.layoutSelect_GPRMC);
		idList.add(R.id.layoutSelect_GPVTG);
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

		//Get all NMEA output settings
		List<CommandItem> commandList = new ArrayList<CommandItem>();

		// One get query is built for each sentence except GGA, whose value comes from SystemConfig
		// instead. Each expects the same text with a leading $ and without the checksum. All use 3
		// retries; the timeout is 9, except RMC and VTG, which use 5.
		CommandItem commandItem = new CommandItem();
		{
			commandItem.command = DataLinkCommandSet.addChecksum("hc_gnss_nmea,get,gpgsa");
			commandItem.response = "$hc_gnss_nmea,get,gpgsa";
			commandItem.retryCount = 3;
			commandItem.timeout = 9;
			commandItem.description = AppHelper.getStringById(R.string.command_function_set_getall_output);
			commandList.add(commandItem);
		}
		
		commandItem = new CommandItem();
		{
			commandItem.command = DataLinkCommandSet.addChecksum("hc_gnss_nmea,get,gpgsv");
			commandItem.response = "$hc_gnss_nmea,get,gpgsv";
			commandItem.retryCount = 3;
			commandItem.timeout = 9;
			commandItem.description = AppHelper.getStringById(R.string.command_function_set_getall_output);
			commandList.add(commandItem);
		}
		commandItem = new CommandItem();
		{
			commandItem.command = DataLinkCommandSet.addChecksum("hc_gnss_nmea,get,gpgst");
			commandItem.response = "$hc_gnss_nmea,get,gpgst";
			commandItem.retryCount = 3;
			commandItem.timeout = 9;
			commandItem.description = AppHelper.getStringById(R.string.command_function_set_getall_output);
			commandList.add(commandItem);
		}
		
		commandItem = new CommandItem();
		{
			commandItem.command = DataLinkCommandSet.addChecksum("hc_gnss_nmea,get,gpzda");
			commandItem.response = "$hc_gnss_nmea,get,gpzda";
			commandItem.retryCount = 3;
			commandItem.timeout = 9;
			commandItem.description = AppHelper.getStringById(R.string.command_function_set_getall_output);
			commandList.add(commandItem);
		}
		
		commandItem = new CommandItem();
		{
			commandItem.command = DataLinkCommandSet.addChecksum("hc_gnss_nmea,get,gprmc");
			commandItem.response = "$hc_gnss_nmea,get,gprmc";
			commandItem.retryCount = 3;
			commandItem.timeout = 5;
			commandItem.description = AppHelper.getStringById(R.string.command_function_set_getall_output);
			commandList.add(commandItem);
		}
		
		commandItem = new CommandItem();
		{
			commandItem.command = DataLinkCommandSet.addChecksum("hc_gnss_nmea,get,gpvtg");
			commandItem.response = "$hc_gnss_nmea,get,gpvtg";
			commandItem.retryCount = 3;
			commandItem.timeout = 5;
			commandItem.description = AppHelper.getStringById(R.string.command_function_set_getall_output);
			commandList.add(commandItem);
		}
		
		// This replaces the sender's queue. With a null listener the selectors are updated only by
		// the event replies, not by the completion callback.
		NtripCommandSender.getInstance().setCommands(commandList);
		
		CustomCommandWaittingLayout commandWaittingLayout = (CustomCommandWaittingLayout) findViewById(R.id.commandWaittingLayout);
		commandWaittingLayout.setOnCommandListener(null);
		commandWaittingLayout.start();
	}

	@Override
	public void onClick(View v)
	{
		if(v.getId() == R.id.button_Apply)
		{
			sendConfigCommands();
		}
	}
	
	/**
	 * Runs on Apply. The GGA choice is stored first and saved only when it differs from
	 * SystemConfig, so the GGA command below always reads the value that was just stored.
	 */
	private void sendConfigCommands()
	{
		//设置配置
		{
			CustomTextViewLayoutSelect layoutSelect = (CustomTextViewLayoutSelect) findViewById(R.id.layoutSelect_GPGGA);
			if(SystemConfig.getInstance().getGgaFrequency() != layoutSelect.getSelectedId())
			{
				SystemConfig.getInstance().setGgaFrequency(layoutSelect.getSelectedId());
				SystemConfig.getInstance().saveConfig();
			}
		}
		
		List<CommandItem> commandList = new ArrayList<CommandItem>();
		CommandItem commandItem = new CommandItem();
		{
			// Periods are sent in seconds as id / 1000.0, so 500 becomes 0.5 and 5000 becomes 5.0
			// before formatDoubleAuto formats them; the OFF id 0 becomes 0.0.
			commandItem.command = DataLinkCommandSet.addChecksum(TextUtil.format2("hc_gnss_nmea,set,gpgga,%s", TextUtil.formatDoubleAuto(SystemConfig.getInstance().getGgaFrequency() / 1000.0, true)));
			// Every set command matches on the shared prefix $hc_gnss_nmea,set, not on its own
			// sentence name.
			commandItem.response = "$hc_gnss_nmea,set,";
			commandItem.retryCount = 3;
			commandItem.timeout = 9;
			commandItem.description = AppHelper.getStringById(R.string.command_function_set_data_output_list);
			commandList.add(commandItem);
		}
		
		{
			CustomTextViewLayoutSelect layoutSelect = (CustomTextViewLayoutSelect) findViewById(R.id.layoutSelect_GPGSA);
			commandItem = new CommandItem();
			commandItem.command = DataLinkCommandSet.addChecksum(TextUtil.format2("hc_gnss_nmea,set,gpgsa,%s", TextUtil.formatDoubleAuto(layoutSelect.getSelectedId() / 1000.0, true)));
			commandItem.response = "$hc_gnss_nmea,set,";
			commandItem.retryCount = 3;
			commandItem.timeout = 9;
			commandItem.description = AppHelper.getStringById(R.string.command_function_set_data_output_list);
			commandList.add(commandItem);
		}
	
		{
			CustomTextViewLayoutSelect layoutSelect = (CustomTextViewLayoutSelect) findViewById(R.id.layoutSelect_GPGSV);
			commandItem = new CommandItem();
			commandItem.command = DataLinkCommandSet.addChecksum(TextUtil.format2("hc_gnss_nmea,set,gpgsv,%s", TextUtil.formatDoubleAuto(layoutSelect.getSelectedId() / 1000.0, true)));
			commandItem.response = "$hc_gnss_nmea,set,";
			commandItem.retryCount = 3;
			commandItem.timeout = 9;
			commandItem.description = AppHelper.getStringById(R.string.command_function_set_data_output_list);
			commandList.add(commandItem);
		}
		
		{
			CustomTextViewLayoutSelect layoutSelect = (CustomTextViewLayoutSelect) findViewById(R.id.layoutSelect_GPGST);
			commandItem = new CommandItem();
			commandItem.command = DataLinkCommandSet.addChecksum(TextUtil.format2("hc_gnss_nmea,set,gpgst,%s", TextUtil.formatDoubleAuto(layoutSelect.getSelectedId() / 1000.0, true)));
			commandItem.response = "$hc_gnss_nmea,set,";
			commandItem.retryCount = 3;
			commandItem.timeout = 9;
			commandItem.description = AppHelper.getStringById(R.string.command_function_set_data_output_list);
			commandList.add(commandItem);
		}
		
		{
			CustomTextViewLayoutSelect layoutSelect = (CustomTextViewLayoutSelect) findViewById(R.id.layoutSelect_GPZDA);
			commandItem = new CommandItem();
			commandItem.command = DataLinkCommandSet.addChecksum(TextUtil.format2("hc_gnss_nmea,set,gpzda,%s", TextUtil.formatDoubleAuto(layoutSelect.getSelectedId() / 1000.0, true)));
			commandItem.response = "$hc_gnss_nmea,set,";
			commandItem.retryCount = 3;
			commandItem.timeout = 9;
			commandItem.description = AppHelper.getStringById(R.string.command_function_set_data_output_list);
			commandList.add(commandItem);
		}
		
		{
			CustomTextViewLayoutSelect layoutSelect = (CustomTextViewLayoutSelect) findViewById(R.id.layoutSelect_GPRMC);
			commandItem = new CommandItem();
			commandItem.command = DataLinkCommandSet.addChecksum(TextUtil.format2("hc_gnss_nmea,set,gprmc,%s", TextUtil.formatDoubleAuto(layoutSelect.getSelectedId() / 1000.0, true)));
			commandItem.response = "$hc_gnss_nmea,set,";
			commandItem.retryCount = 3;
			commandItem.timeout = 9;
			commandItem.description = AppHelper.getStringById(R.string.command_function_set_data_output_list);
			commandList.add(commandItem);
		}
		
		{
			CustomTextViewLayoutSelect layoutSelect = (CustomTextViewLayoutSelect) findViewById(R.id.layoutSelect_GPVTG);
			commandItem = new CommandItem();
			commandItem.command = DataLinkCommandSet.addChecksum(TextUtil.format2("hc_gnss_nmea,set,gpvtg,%s", TextUtil.formatDoubleAuto(layoutSelect.getSelectedId() / 1000.0, true)));
			commandItem.response = "$hc_gnss_nmea,set,";
			commandItem.retryCount = 3;
			commandItem.timeout = 9;
			commandItem.description = AppHelper.getStringById(R.string.command_function_set_data_output_list);
			commandList.add(commandItem);
		}
		
		// Seven items are queued in the order GGA, GSA, GSV, GST, ZDA, RMC, VTG. Unlike the
		// startup query, the listener is attached here, so success produces the toast.
		NtripCommandSender.getInstance().setCommands(commandList);
		
		CustomCommandWaittingLayout commandWaittingLayout = (CustomCommandWaittingLayout) findViewById(R.id.commandWaittingLayout);
		commandWaittingLayout.setOnCommandListener(commandListener);
		commandWaittingLayout.start();
	}

	/**
	 * @brief 更新配置参数显示
	 * @param strResponse 更新的内容
	 */
	private void updateFromResponse(String strResponse)
	{
		// The reply is expected to hold $hc_gnss_nmea, a verb, the sentence name, ok and the
		// period in seconds. A reply with another header or without ok in field 3 is ignored;
		// field 1 is not checked.
		StringSplitter stringSplitter = new StringSplitter();
		stringSplitter.split(strResponse, ",");
		
		if (!stringSplitter.getString(0).equalsIgnoreCase("$hc_gnss_nmea"))
		{
			return;
		}

		if (!stringSplitter.getString(3).equalsIgnoreCase("ok"))
		{
			return;
		}
			
		if (stringSplitter.getString(2).equalsIgnoreCase("gpgga"))
		{
			CustomTextViewLayoutSelect layoutSelect = (CustomTextViewLayoutSelect) findViewById(R.id.layoutSelect_GPGGA);
			// Seconds are turned back into a selector id: 0.5 * 1000 gives 500 (2HZ) and 5 gives
			// 5000 (5S). The int cast drops any fraction.
			layoutSelect.selectById((int)(stringSplitter.getDouble(4) * 1000));
		}
		else if (stringSplitter.getString(2).equalsIgnoreCase("gpgsa"))
		{
			CustomTextViewLayoutSelect layoutSelect = (CustomTextViewLayoutSelect) findViewById(R.id.layoutSelect_GPGSA);
			layoutSelect.selectById((int)(stringSplitter.getDouble(4) * 1000));
		}
		else if (stringSplitter.getString(2).equalsIgnoreCase("gpgsv"))
		{
			CustomTextViewLayoutSelect layoutSelect = (CustomTextViewLayoutSelect) findViewById(R.id.layoutSelect_GPGSV);
			layoutSelect.selectById((int)(stringSplitter.getDouble(4) * 1000));
		}
		else if (stringSplitter.getString(2).equalsIgnoreCase("gpgst"))
		{
			CustomTextViewLayoutSelect layoutSelect = (CustomTextViewLayoutSelect) findViewById(R.id.layoutSelect_GPGST);
			layoutSelect.selectById((int)(stringSplitter.getDouble(4) * 1000));
		}
		else if (stringSplitter.getString(2).equalsIgnoreCase("gpzda"))
		{
			CustomTextViewLayoutSelect layoutSelect = (CustomTextViewLayoutSelect) findViewById(R.id.layoutSelect_GPZDA);
			layoutSelect.selectById((int)(stringSplitter.getDouble(4) * 1000));
		}
		else if (stringSplitter.getString(2).equalsIgnoreCase("gprmc"))
		{
			CustomTextViewLayoutSelect layoutSelect = (CustomTextViewLayoutSelect) findViewById(R.id.layoutSelect_GPRMC);
			layoutSelect.selectById((int)(stringSplitter.getDouble(4) * 1000));
		}
		else if (stringSplitter.getString(2).equalsIgnoreCase("gpvtg"))
		{
			CustomTextViewLayoutSelect layoutSelect = (CustomTextViewLayoutSelect) findViewById(R.id.layoutSelect_GPVTG);
			layoutSelect.selectById((int)(stringSplitter.getDouble(4) * 1000));
		}
	}
	
	/**
	 * Only events with code 0 are forwarded. Their text travels in a Bundle under ConfigParam, the
	 * key handleMessage reads back for message 3.
	 */
	public void onEventMainThread(IntStringEvent event)
	{
		if (event == null)
		{
			return;
		}
		
		if(0 == event.getCode())
		{
			Message message = new Message();
			message.what = 3;
			Bundle bundle = new Bundle();
			bundle.putString("ConfigParam", event.getText());
			message.setData(bundle);
			if(handler != null)
				handler.sendMessage(message);
		}
	}

}
