/*
 * Reads and writes a receiver's serial-port output settings. On open, it polls the device with a
 * code-13 query until an IntStringEvent with code 13 brings back a semicolon-separated reply,
 * which is parsed into the form. Apply packs the form into a 64-byte code-13 payload and hands it
 * to NtripCommandSender while the waiting layout runs it. The handler ties these together: message
 * 1 drives the poll loop, 2 reports a successful send and 3 applies a received reply. The message
 * ids and their rate selects appear in three lists (initViews, sendConfigCommand,
 * applyConfigString), which must stay in the same pairing.
 */
package com.melvilor.device.setting;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;

import com.alpha.surpro.R;
import com.melvilor.base.AppHelper;
import com.melvilor.base.ByteUtils;
import com.melvilor.base.CommonEventBaseActivity;
import com.melvilor.base.StringSplitter;
import com.melvilor.base.widget.CustomCheckButton;
import com.melvilor.base.widget.CustomCommandWaittingLayout;
import com.melvilor.base.widget.CustomTextViewLayoutSelect;
import com.melvilor.base.widget.CustomTextViewLayoutSelectEdit;
import com.melvilor.device.command.CommandBuilder;
import com.melvilor.device.command.CommandItem;
import com.melvilor.device.command.DeviceLinkManager;
import com.melvilor.device.command.NtripCommandSender;

import app.event.IntStringEvent;

import java.util.ArrayList;
import java.util.List;

public class ComConfigSettingActivity_SV100 extends CommonEventBaseActivity implements View.OnClickListener
{
	/**
	 * Poll tick counter for message 1, shared with onEventMainThread; a negative value makes any
	 * pending tick do nothing.
	 */
	private int     retryCount = 0;

	/**
	 * Receives the outcome of the command run started in sendConfigCommand; only a successful
	 * result posts message 2, and a failure or cancel leaves the prompt as it is.
	 */
	CustomCommandWaittingLayout.CommandListener commandListener = new CustomCommandWaittingLayout.CommandListener()
	{
		@Override
		public void onCancel()
		{	
		}
		
		@Override
		public void onCommandFinished(boolean bResult)
		{
			if (bResult)
			{
				if (handler != null)
				{
					handler.sendEmptyMessage(2);
				}
			}
		}
	};
	
	private Handler handler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case 1:
				// Once a reply has set retryCount to -1, this tick ends the loop without
				// rescheduling.
				if (retryCount >= 0)
				{
					// The query is resent only on every third one-second tick, at counts 0, 3, 6
					// and 9, so four queries in all.
					if (retryCount % 3 == 0)
					{
						byte[] cmdSend = new byte[2];
						cmdSend[0] = 0;
						cmdSend[1] = 0;
						
						DeviceLinkManager.getInstance().sendCommand(CommandBuilder.createItem((short) 13, cmdSend, 0, 0));
					}
					
					++retryCount;
					// After the tick at count 10 the counter becomes 11, about ten seconds after
					// the first query, and the loop gives up with the failure prompt.
					if (retryCount > 10)
					{
						clearTextById(R.string.string_prompt_message_get_failed);
						setWaitingVisible(false);
					}
					else
					{
						handler.sendEmptyMessageDelayed(1, 1000);						
					}
				}
				break;
				
			case 2:
				clearTextById(R.string.string_prompt_message_succeeded);
				break;
				
			case 3:
				Bundle  bundle = msg.getData();
				applyConfigString(bundle.getString("ConfigParam"));
				setWaitingVisible(false);
			    break;
			}
		}
	};
	
	private void initViews() 
	{
		this.setClickListenerById(R.id.button_Apply, this);
		this.setClickListenerById(R.id.button_Cancel, this);

		// Only COM1 with id 1 is offered and the selector stays hidden; its id becomes byte 0 of
		// the apply payload.
		CustomTextViewLayoutSelect customLayoutSelect = (CustomTextViewLayoutSelect) findViewById(R.id.layoutSelect_ComNum);
		customLayoutSelect.addLabelWithId("COM1", 1);
		customLayoutSelect.selectById(1);
		customLayoutSelect.setVisibility(View.GONE);

		// 绑定启用/禁用
		CustomCheckButton customCheckButton = (CustomCheckButton) findViewById(R.id.checkButton_Enable);
		customCheckButton
				.setOnCheckedChangeListener(new CustomCheckButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(Button button, boolean isChecked) {
						setVisibilityById(R.id.linearLayout_ComParam,
								isChecked ? View.VISIBLE : View.GONE);
					}
				});
		
		customLayoutSelect = (CustomTextViewLayoutSelect) findViewById(R.id.layoutSelect_ParityType);
		customLayoutSelect.addLabel(getString(R.string.string_com_parity_type_0));
		customLayoutSelect.addLabel(getString(R.string.string_com_parity_type_1));
		customLayoutSelect.addLabel(getString(R.string.string_com_parity_type_2));
		
		CustomTextViewLayoutSelectEdit customTextViewLayoutSelectEdit = (CustomTextViewLayoutSelectEdit) findViewById(R.id.layoutSelectEdit_BaudRate);
		customTextViewLayoutSelectEdit.addValueArray(new String[] { "4800", "9600", "38400", "57600", "115200" });
		
		// A single hidden data type Nmea0183 with id 1; the listener shows the NMEA rate panel
		// only for id 1.
		customLayoutSelect = (CustomTextViewLayoutSelect) findViewById(R.id.layoutSelect_DataType);
		customLayoutSelect.addLabelWithId("Nmea0183", 1);
		customLayoutSelect.setVisibility(View.GONE);
		
		customLayoutSelect.setOnItemSelectListener(new CustomTextViewLayoutSelect.OnItemSelectListener() 
		{
			@Override
			public void onItemSelected(View view, String text, int selectedValue) 
			{
				setVisibilityById(R.id.linearLayout_NmeaParam, (selectedValue == 1) ? View.VISIBLE : View.GONE);
			}
		});
		
		// One rate select per output message, in the same order as the message ids in
		// sendConfigCommand.
		List<Integer>   layoutIds = new ArrayList<Integer>();
		layoutIds.add(R.id.layoutSelect_GPGGA);
		layoutIds.add(R.id.layoutSelect_GPRMC);
		layoutIds.add(R.id.layoutSelect_GPGSV);
		layoutIds.add(R.id.layoutSelect_GPGST);
		layoutIds.add(R.id.layoutSelect_GPVTG);
		layoutIds.add(R.id.layoutSelect_HEADING);
		layoutIds.add(R.id.layoutSelect_GPINS);
		layoutIds.add(R.id.layoutSelect_GPFPD);
		layoutIds.add(R.id.layoutSelect_INSPVAXA);
		
		for (int i = 0; i < layoutIds.size(); i++)
		{
			customLayoutSelect = (CustomTextViewLayoutSelect) findViewById(layoutIds.get(i));
			// Positive ids are rates in Hz, 0 is off and negative ids are periods in seconds (5S
			// is -5); these ids go straight into the payload as signed bytes.
			customLayoutSelect.addLabelWithId("20Hz", 20);
			customLayoutSelect.addLabelWithId("10Hz", 10);
			customLayoutSelect.addLabelWithId("5Hz", 5);
			customLayoutSelect.addLabelWithId("2Hz", 2);
			customLayoutSelect.addLabelWithId("1Hz", 1);
			customLayoutSelect.addLabelWithId("OFF", 0);
			customLayoutSelect.addLabelWithId("1S", -1);
			customLayoutSelect.addLabelWithId("2S", -2);
			customLayoutSelect.addLabelWithId("5S", -5);
			customLayoutSelect.addLabelWithId("10S", -10);
			
			customLayoutSelect.selectById(0);			
		}
	}
	
	private void sendConfigCommand()
	{
		CustomTextViewLayoutSelect customCommLayoutSelect = (CustomTextViewLayoutSelect) findViewById(R.id.layoutSelect_ComNum);
		CustomTextViewLayoutSelect customParityTypeLayoutSelect = (CustomTextViewLayoutSelect) findViewById(R.id.layoutSelect_ParityType);
		CustomTextViewLayoutSelect customDataTypeLayoutSelect = (CustomTextViewLayoutSelect) findViewById(R.id.layoutSelect_DataType);

		// Layout: byte 0 port, 1 enable, 2 parity, baud from offset 4, 8 data type, 27 message
		// count, then one 4-byte entry per message from offset 28; the ninth entry ends at byte
		// 63, filling all 64 bytes.
		byte[] cmdSend = new byte[64];
		cmdSend[0] = (byte) customCommLayoutSelect.getSelectedId();			//0: COM Port
		cmdSend[1] = (byte) ((getCheckedById(R.id.checkButton_Enable)) ? 1 : 0);
		cmdSend[2] = (byte) customParityTypeLayoutSelect.getSelectedId();
		ByteUtils.writeInt(getIntValueById(R.id.layoutSelectEdit_BaudRate), cmdSend, 4);
		
		cmdSend[8] = (byte) customDataTypeLayoutSelect.getSelectedId();
		
		List<Integer>   messageIds = new ArrayList<Integer>();
		messageIds.add(218);
		messageIds.add(225);
		messageIds.add(223);
		messageIds.add(222);
		messageIds.add(226);
		messageIds.add(971);
		messageIds.add(972);
		messageIds.add(973);
		messageIds.add(974);
		
		// Nine messages give a count of 9; a tenth entry would start at offset 64, past the end of
		// the buffer.
		cmdSend[27] = (byte) messageIds.size();
		for (int i = 0; i < messageIds.size(); i++)
		{
			int	       nMessageId = messageIds.get(i);
			
			int	       nCustomId = -1;
			switch (nMessageId)
			{
			case 218:
				nCustomId = R.id.layoutSelect_GPGGA;
				break;

			case 225:
				nCustomId = R.id.layoutSelect_GPRMC;
				break;

			case 223:
				nCustomId = R.id.layoutSelect_GPGSV;
				break;

			case 222:
				nCustomId = R.id.layoutSelect_GPGST;
				break;

			case 226:
				nCustomId = R.id.layoutSelect_GPVTG;
				break;

			case 971:
				nCustomId = R.id.layoutSelect_HEADING;
				break;

			case 972:
				nCustomId = R.id.layoutSelect_GPINS;
				break;

			case 973:
				nCustomId = R.id.layoutSelect_GPFPD;
				break;

			case 974:
				nCustomId = R.id.layoutSelect_INSPVAXA;
				break;

			default:
				break;
			}
			
			// Entry i holds the message id as a short at 28+4i, the enable flag at +2 and the rate
			// at +3; for i = 2 (id 223) that is offsets 36, 38 and 39.
			ByteUtils.putShort((short) nMessageId, cmdSend, i * 4 + 28);
			CustomTextViewLayoutSelect customLayoutSelect = (CustomTextViewLayoutSelect) findViewById(nCustomId);
			
			// A missing select, or an id not in the switch, sends rate 0 and so a disabled entry.
			int nRate = (customLayoutSelect != null) ? customLayoutSelect.getSelectedId() : 0;
			
			// The enable flag follows from the rate: any nonzero rate, in Hz or seconds, enables
			// the message.
			cmdSend[i * 4 + 30] = (byte)(nRate == 0 ? 0 : 1);
			
			// Negative periods wrap to unsigned bytes; 5S = -5 is stored as 0xFB, which
			// applyConfigString turns back into -5.
			cmdSend[i * 4 + 31] = (byte)nRate;
		}

		ArrayList<CommandItem>   coorListSend = new ArrayList<CommandItem>();
		
		CommandItem	            commandItem = new CommandItem();
		// Uses the same command code 13 as the query, now with the full payload; the waiting
		// layout expects the @GECN0D; text as the reply and allows 3 retries with timeout 9.
		commandItem.command = CommandBuilder.createItem((short) 13, cmdSend, 2, 0);
		commandItem.response = "@GECN0D;";
		commandItem.retryCount = 3;
		commandItem.timeout = 9;
		commandItem.description = AppHelper.getStringById(R.string.string_device_param);
		coorListSend.add(commandItem);
		
		NtripCommandSender.getInstance().setCommands(coorListSend);

		CustomCommandWaittingLayout layout = (CustomCommandWaittingLayout) findViewById(R.id.commandWaittingLayout);
		layout.setOnCommandListener(commandListener);
		layout.start();
	}
	
	private void applyConfigString(String strSend)
	{
		StringSplitter sp = new StringSplitter();

		// A reply with fewer than five fields is ignored and the form keeps its defaults.
		if (sp.split(strSend, ";") < 5)
		{
			return;
		}
		
		CustomTextViewLayoutSelect customLayoutSelect = (CustomTextViewLayoutSelect) findViewById(R.id.layoutSelect_ComNum);
		customLayoutSelect.selectById(sp.getInt(0));
		
		setCheckedById(R.id.checkButton_Enable, sp.getBoolean(1));
		
		customLayoutSelect = (CustomTextViewLayoutSelect) findViewById(R.id.layoutSelect_ParityType);
		customLayoutSelect.selectById(sp.getInt(2));
		
		setIntValue(R.id.layoutSelectEdit_BaudRate, sp.getInt(3));

		customLayoutSelect = (CustomTextViewLayoutSelect) findViewById(R.id.layoutSelect_DataType);
		customLayoutSelect.selectById(sp.getInt(4));
		
		// Fields: 0 port, 1 enable, 2 parity, 3 baud, 4 data type, 5 message count, then one
		// triple per message of id, enable flag and rate, starting at field 6.
		int nMessageNum = sp.getInt(5);
		
		for (int i = 0; i < nMessageNum; i++)
		{
			int	       nMessageId = sp.getInt(6 + i * 3);
			// For the second message (i = 1), the id is field 9, the enable flag field 10 and the
			// rate field 11.
			int	       nRate = sp.getInt(8 + i * 3);
			// Rates arrive as unsigned byte values; 251 becomes 251 - 256 = -5, the 5S period id.
			if (nRate > 128)
			{
				nRate -= 256;
			}
			
			boolean	    bEnable = sp.getBoolean(7 + i * 3);
			// A disabled message shows OFF whatever rate the device reports.
			if (!bEnable)
			{
				nRate = 0;
			}

			int	       nCustomId = -1;
			switch (nMessageId)
			{
			case 218:
				nCustomId = R.id.layoutSelect_GPGGA;
				break;

			case 225:
				nCustomId = R.id.layoutSelect_GPRMC;
				break;

			case 223:
				nCustomId = R.id.layoutSelect_GPGSV;
				break;

			case 222:
				nCustomId = R.id.layoutSelect_GPGST;
				break;

			case 226:
				nCustomId = R.id.layoutSelect_GPVTG;
				break;

			case 971:
				nCustomId = R.id.layoutSelect_HEADING;
				break;

			case 972:
				nCustomId = R.id.layoutSelect_GPINS;
				break;

			case 973:
				nCustomId = R.id.layoutSelect_GPFPD;
				break;

			case 974:
				nCustomId = R.id.layoutSelect_INSPVAXA;
				break;

			default:
				break;
			}

			// An unknown message id leaves nCustomId at -1, for which findViewById returns null,
			// so that entry is skipped.
			customLayoutSelect = (CustomTextViewLayoutSelect) findViewById(nCustomId);
			if (customLayoutSelect != null)
			{
				customLayoutSelect.selectById(nRate);
			}
		}
		
		return;
	}
	
	@Override
	public void finish()
	{
		CustomCommandWaittingLayout layout = (CustomCommandWaittingLayout) findViewById(R.id.commandWaittingLayout);
		// While the command waiting layout is visible the activity refuses to close, so Cancel
		// does nothing mid-send.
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
		switch (v.getId())
		{
		case R.id.button_Apply:
			sendConfigCommand();
			return;
		case R.id.button_Cancel:
			finish();
			return;
		default:
			break;
		}
	}	

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_com_config_setting_sv100);

		this.initViews();
		
		setWaitingVisible(true);
		
		// The first tick runs at once with retryCount 0, so the first query goes out immediately.
		this.handler.sendEmptyMessage(1);
	}

	@Override
	protected void onDestroy()
	{
		// Drops pending poll ticks and queued messages so none of them run after destruction.
		this.handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
	
	public void onEventMainThread(IntStringEvent event)
	{
		if (event == null)
		{
			return;
		}
		
		// Code 13 marks the device's answer to the configuration query; retryCount is set to -1
		// first so the poll loop stops before the reply is applied.
		if (event.getCode() == 13)
		{
			this.retryCount = -1;
			
			Message message = new Message();
			message.what = 3;
			Bundle bundle = new Bundle();
			bundle.putString("ConfigParam", event.getText());
			message.setData(bundle);
			
			if (this.handler != null)
			{
				this.handler.sendMessage(message);
			}
		}
	}
}
