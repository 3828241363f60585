/*
 * Lets the user set the NMEA sentence output periods of a GNSS receiver through a single GET and a
 * single SET of DEVICE.DIRECT_MODE.LOGLIST, rather than one command per sentence. initViews fills
 * seven selectors with millisecond ids and queues the GET with no listener. IntStringEvent replies
 * with code 0 reach the handler as message 3, and updateFromResponse reads NAME:milliseconds pairs
 * from them into the selectors. Apply joins every selection into one pipe-separated list and sends
 * it with the listener attached. On success, message 1 shows a toast and calls finish.
 */
package com.melvilor.device.setting;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.alpha.surpro.R;
import com.melvilor.base.AppHelper;
import com.melvilor.base.CommonEventBaseActivity;
import com.melvilor.base.NumberParser;
import com.melvilor.base.StringSplitter;
import com.melvilor.base.TextUtil;
import com.melvilor.base.widget.CustomCommandWaittingLayout;
import com.melvilor.base.widget.CustomTextViewLayoutSelect;
import com.melvilor.device.command.CommandItem;
import com.melvilor.device.command.NtripCommandSender;
import com.melvilor.software.settings.SystemConfig;

import app.event.IntStringEvent;

import java.util.ArrayList;
import java.util.List;

public class NmeaConfigSettingActivity_GuoQing extends CommonEventBaseActivity implements View.OnClickListener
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

	private Handler handler=new Handler()
	{

		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case 1:
					AppHelper.showToast(getString(R.string.string_prompt_message_succeeded));
					// This finish() goes through the override below, which returns without closing
					// while the waiting layout is still visible.
					finish();
					break;
					
				case 3:	// 界面Label显示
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
		// Closing is blocked while commands are running. Clearing the listener stops this layout
		// from reporting to the activity once it has finished.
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
			// Ids are periods in milliseconds, and 10HZ adds the id 100. The initial choice comes
			// from SystemConfig, but sendConfigCommands sends the GGA selection without storing it
			// there.
			CustomTextViewLayoutSelect layoutSelect = (CustomTextViewLayoutSelect) findViewById(R.id.layoutSelect_GPGGA);
			layoutSelect.addLabelWithId("1HZ", 1000);
			layoutSelect.addLabelWithId("2HZ", 500);
			layoutSelect.addLabelWithId("5HZ", 200);
			layoutSelect.addLabelWithId("10HZ", 100);
			
			layoutSelect.selectById(SystemConfig.getInstance().getGgaFrequency());
		}
		
		List<Integer> idList = new ArrayList<Integer>();
		idList.add(R.id.layoutSelect_GPGSA);
		idList.add(R.id.layoutSelect_GPGSV);
		idList.add(R.id.layoutSelect_GPGST);
		idList.add(R.id.layoutSelect_GPZDA);
		idList.add(R.id.layoutSelect_GPRMC);
		idList.add(R.id.layoutSelect_GPVTG);
		// GLL is included here, giving seven sentences with the same off and period options. GSV
		// defaults to 5000 and the rest to 1000.
		idList.add(R.id.layoutSelect_GPGLL);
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

		//Get all NMEA Output
		List<CommandItem> commandList = new ArrayList<CommandItem>();

		CommandItem commandItem = new CommandItem();
		{
			// One query returns the whole log list. The expected response wraps the command as
			// @GNSS,GET,DEVICE.DIRECT_MODE.LOGLIST,OK once format2 fills %s.
			commandItem.command = "GET,DEVICE.DIRECT_MODE.LOGLIST";
			commandItem.response = TextUtil.format2("@GNSS,%s,OK", commandItem.command);
			
			commandItem.retryCount = 3;
			commandItem.timeout = 9;
			commandItem.description = AppHelper.getStringById(R.string.command_function_set_getall_output);
			commandList.add(commandItem);
		}
		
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
	
	private void sendConfigCommands()
	{
		List<Integer> layoutIdList = new ArrayList<>();
		layoutIdList.add(R.id.layoutSelect_GPGGA);
		layoutIdList.add(R.id.layoutSelect_GPGSA);
		layoutIdList.add(R.id.layoutSelect_GPGSV);
		layoutIdList.add(R.id.layoutSelect_GPGST);
		layoutIdList.add(R.id.layoutSelect_GPZDA);
		layoutIdList.add(R.id.layoutSelect_GPRMC);
		layoutIdList.add(R.id.layoutSelect_GPGLL);
		layoutIdList.add(R.id.layoutSelect_GPVTG);
		
		CustomTextViewLayoutSelect layoutGGA = (CustomTextViewLayoutSelect) findViewById(R.id.layoutSelect_GPGGA); 
		CustomTextViewLayoutSelect layoutGSA = (CustomTextViewLayoutSelect) findViewById(R.id.layoutSelect_GPGSA); 
		CustomTextViewLayoutSelect layoutGSV = (CustomTextViewLayoutSelect) findViewById(R.id.layoutSelect_GPGSV); 
		CustomTextViewLayoutSelect layoutGST = (CustomTextViewLayoutSelect) findViewById(R.id.layoutSelect_GPGST); 
		CustomTextViewLayoutSelect layoutZDA = (CustomTextViewLayoutSelect) findViewById(R.id.layoutSelect_GPZDA);  
		CustomTextViewLayoutSelect layoutRMC = (CustomTextViewLayoutSelect) findViewById(R.id.layoutSelect_GPRMC);
		CustomTextViewLayoutSelect layoutGLL = (CustomTextViewLayoutSelect) findViewById(R.id.layoutSelect_GPGLL);
		CustomTextViewLayoutSelect layoutVTG = (CustomTextViewLayoutSelect) findViewById(R.id.layoutSelect_GPVTG);
		// Values are sent as raw millisecond ids, not seconds, in the order GGA, GSA, GSV, ZDA,
		// GST, GLL, RMC, VTG. Example: GGA 200, GSV 5000, GLL 0 and all others 1000 give
		// GGA:200|GSA:1000|GSV:5000|ZDA:1000|GST:1000|GLL:0|RMC:1000|VTG:1000.
		String strLogList = String.format("GGA:%d|GSA:%d|GSV:%d|ZDA:%d|GST:%d|GLL:%d|RMC:%d|VTG:%d",
				layoutGGA.getSelectedId(),
				layoutGSA.getSelectedId(),
				layoutGSV.getSelectedId(),
				layoutZDA.getSelectedId(),
				layoutGST.getSelectedId(),
				layoutGLL.getSelectedId(),
				layoutRMC.getSelectedId(),
				layoutVTG.getSelectedId());
		
		List<CommandItem> commandList = new ArrayList<CommandItem>();
		CommandItem commandItem = new CommandItem();
		{
			commandItem.command = TextUtil.format2("SET,DEVICE.DIRECT_MODE.LOGLIST,%s", strLogList);
			// The expected reply echoes the full SET command, list included, followed by OK.
			commandItem.response = TextUtil.format2("@GNSS,%s,OK", commandItem.command);
			
			commandItem.retryCount = 3;
			commandItem.timeout = 9;
			commandItem.description = AppHelper.getStringById(R.string.command_function_set_data_output_list);
			commandList.add(commandItem);
		}
		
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
		StringSplitter stringSplitter = new StringSplitter();
		// Entries are split on the pipe character, matching the list format built in
		// sendConfigCommands. Only the count returned by split is walked.
		int iValidCount = stringSplitter.split(strResponse, "\\|");
		
		for(int i = 0; i < iValidCount; ++i)
		{
			String strLogList = stringSplitter.getString(i);
			if(strLogList.indexOf(':') < 0)
				continue;
			
			int layoutId = 0;
			// A sentence name must start the entry. Entries without a colon, or with none of the
			// eight names, are skipped.
			if(strLogList.indexOf("GGA") == 0)
				layoutId = R.id.layoutSelect_GPGGA;
			else if(strLogList.indexOf("GSA") == 0)
				layoutId = R.id.layoutSelect_GPGSA;
			else if(strLogList.indexOf("GSV") == 0)
				layoutId = R.id.layoutSelect_GPGSV;
			else if(strLogList.indexOf("GST") == 0)
				layoutId = R.id.layoutSelect_GPGST;
			else if(strLogList.indexOf("ZDA") == 0)
				layoutId = R.id.layoutSelect_GPZDA;
			else if(strLogList.indexOf("RMC") == 0)
				layoutId = R.id.layoutSelect_GPRMC;
			else if(strLogList.indexOf("VTG") == 0)
				layoutId = R.id.layoutSelect_GPVTG;
			else if(strLogList.indexOf("GLL") == 0)
				layoutId = R.id.layoutSelect_GPGLL;
			else
				continue;

			CustomTextViewLayoutSelect layoutSelect = (CustomTextViewLayoutSelect) findViewById(layoutId);
			if(layoutSelect != null)
			{
				// The text after the first colon is parsed as the millisecond id, so GSV:5000
				// selects 5S and GGA:100 selects 10HZ.
				layoutSelect.selectById(NumberParser.parseInt(strLogList.substring(strLogList.indexOf(':') + 1)));
			}
		}
	}
	
	public void onEventMainThread(IntStringEvent event)
	{
		if (event == null)
		{
			return;
		}
		
		// Only events with code 0 are forwarded, as message 3 with the text under ConfigParam.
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
