/*
 * Lets the user edit the rover's data-link parameters. They arrive as five serialized strings in
 * the launching Intent: the network setting, the Bluetooth CORS config, the antenna id, the UHF
 * radio config and the external serial port. Only the panel that matches the chosen DataLinkType
 * is shown. onCreate reads the Intent flags, initViews fills every selector and wires its
 * listeners, and loadParams then selects and fills values from the parsed extras. saveParams
 * rebuilds the objects from the same extras, overlays what is on screen, and returns the strings
 * with result code 998. Child screens for server lists, APN operators, WiFi and radio defaults
 * report back through onActivityResult, and each NotifyEvent refreshes the frequency field through
 * a handler.
 */
package com.melvilor.device.setting;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.DigitsKeyListener;
import android.view.View;
import android.widget.Button;

import com.alpha.surpro.R;
import com.melvilor.base.CommonEventBaseActivity;
import com.melvilor.base.TextUtil;
import com.melvilor.base.widget.CustomCheckButton;
import com.melvilor.base.widget.CustomEditTextLayout;
import com.melvilor.base.widget.CustomInputView;
import com.melvilor.base.widget.CustomPasswordEditText;
import com.melvilor.base.widget.CustomTextViewLayoutSelect;
import com.melvilor.base.widget.CustomTextViewLayoutSelectEdit;
import com.melvilor.base.widget.CustomTextViewListLayout;
import com.melvilor.device.command.CommandType;
import com.melvilor.device.command.DeviceCommand;
import com.melvilor.device.command.DeviceManager;
import com.melvilor.device.connect.WifiSearchActivity;
import com.melvilor.device.ntrip.ConnectMode;
import com.melvilor.device.ntrip.NtripConfig;
import com.melvilor.device.ntrip.ServerIPManageActivity;
import com.melvilor.software.settings.NtripCorsConfig;
import com.melvilor.software.settings.SystemConfig;

import app.survey.config.AntennaId;
import app.survey.config.DataLinkType;
import app.survey.config.NetworkType;
import app.survey.config.NtripSetting;
import app.survey.config.RadioConfig;
import app.survey.config.RadioPower;
import app.survey.config.RadioProtocol;
import app.survey.config.SerialPortConfig;
import app.survey.config.WorkMode;
import app.event.NotifyEvent;

import java.util.ArrayList;

public class EditRoverDataLinkParamActivity extends CommonEventBaseActivity implements View.OnClickListener
{
	/**
	 * Set from the "WorkModeConfig" extra. When true, initViews hides the radio Default button and
	 * drops every connect mode whose isCmccFamily() is true from the network mode selector.
	 */
	private boolean	workModeConfig	= false;

	/**
	 * Decides which parameter panels initViews shows. With None, the network, UHF, external radio
	 * and Bluetooth panels are all hidden.
	 */
	private DataLinkType		dataLinkType = DataLinkType.None;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// The layout must be inflated before initViews and loadParams, because both look up every
		// widget by id.
		setContentView(R.layout.activity_rover_datalink_param);
		
		
		workModeConfig = getIntent().getBooleanExtra("WorkModeConfig", false);
		// The default code is used when the caller sets no "DataLinkType" extra, so the result is
		// None.
		dataLinkType = DataLinkType.fromCode(getIntent().getIntExtra("DataLinkType", DataLinkType.None.getCode()));

		// initViews must run first. loadParams selects ids in lists that initViews fills, and it
		// checks visibility flags that initViews sets.
		initViews();
		
		loadParams();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		
		// The stored language is reapplied before re-inflating, so the new views pick up the app's
		// locale.
		SystemConfig.getInstance().getLanguageType().applyLocale(this);
		
		// Re-inflating throws away the current widgets. Values typed so far are replaced by the
		// Intent extras when loadParams runs again below.
		setContentView(R.layout.activity_rover_datalink_param);
		
		initViews();
		
		loadParams();
	}
	
	/**
	 * Builds every selector list and listener and sets which panels are visible for dataLinkType
	 * and the device's capabilities. It holds no values of its own; loadParams supplies them
	 * afterwards.
	 */
	private void initViews()
	{	
		setClickListenerById(R.id.button_Default, this);
		setClickListenerById(R.id.button_OK, this);
		
		CustomInputView inputView = (CustomInputView)findViewById(R.id.inputViewCustom);
		// The custom on-screen keyboard is attached to the text fields only when its view exists
		// and the system config is ready. Otherwise the fields keep their normal input.
		if (null != inputView && SystemConfig.getInstance().isReady())
		{
			bindInputView(R.id.editText_IP, inputView);
			bindInputView(R.id.editText_Bluetooth_IP, inputView);
			bindInputView(R.id.editText_Port, inputView);
			bindInputView(R.id.editText_InPort, inputView);
			bindInputView(R.id.editText_OutPort, inputView);
			bindInputView(R.id.editText_ZHD_User, inputView);
			bindInputView(R.id.editText_ZHD_Password, inputView);
			bindInputView(R.id.editText_HUACE_MountPoint, inputView);
			bindInputView(R.id.editText_User, inputView);
			bindInputView(R.id.editText_Password, inputView);
			bindInputView(R.id.editText_APN_Name, inputView);
			bindInputView(R.id.editText_APN_User, inputView);
			bindInputView(R.id.editText_APN_Password, inputView);
			bindInputView(R.id.editText_WIFI_Name, inputView);
			bindInputView(R.id.editText_WIFI_Password, inputView);
			bindInputView(R.id.editText_UHFID, inputView);
			
			bindInputView(R.id.editText_Bluetooth_Port, inputView);
			bindInputView(R.id.editText_ZHD_Bluetooth_User, inputView);
			bindInputView(R.id.editText_ZHD_Bluetooth_Password, inputView);
			bindInputView(R.id.editText_HUACE_Bluetooth_Mountpoint, inputView);
			bindInputView(R.id.editText_Bluetooth_User, inputView);
			bindInputView(R.id.editText_Bluetooth_Password, inputView);
		}
		
		((CustomEditTextLayout)findViewById(R.id.editText_IP)).setKeyListener(DigitsKeyListener.getInstance("0123456789.abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ-_@"));
		((CustomEditTextLayout)findViewById(R.id.editText_Bluetooth_IP)).setKeyListener(DigitsKeyListener.getInstance("0123456789.abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ-_@"));

		CustomTextViewListLayout textViewListLayout = (CustomTextViewListLayout)findViewById(R.id.textViewListLayout_CORS);
		textViewListLayout.setValueVisibility(View.GONE);
		// The request code is the view id itself. onActivityResult uses it to tell which block of
		// fields the chosen server fills.
		textViewListLayout.setOnRightClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent i = new Intent(EditRoverDataLinkParamActivity.this,  ServerIPManageActivity.class);
				startActivityForResult(i, R.id.textViewListLayout_CORS);				
			}
		});
		
		textViewListLayout = (CustomTextViewListLayout)findViewById(R.id.textViewListLayout_Bluetooth_CORS);
		textViewListLayout.setValueVisibility(View.GONE);
		// Same flow as the network CORS list, but the result fills the Bluetooth host, port and
		// credential fields.
		textViewListLayout.setOnRightClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent i = new Intent(EditRoverDataLinkParamActivity.this,  ServerIPManageActivity.class);
				startActivityForResult(i, R.id.textViewListLayout_Bluetooth_CORS);				
			}
		});
		
		CustomTextViewListLayout linearLayoutApn = (CustomTextViewListLayout)findViewById(R.id.linearLayout_APN);
		linearLayoutApn.setValueVisibility(View.GONE);
		linearLayoutApn.setOnRightClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent i = new Intent(EditRoverDataLinkParamActivity.this,  ApnOperatorManageActivity.class);
				// The chosen operator comes back under "ApnOperatorItem" and fills the three APN
				// fields.
				startActivityForResult(i, R.id.linearLayout_APN);
			}
		});
		
		CustomCheckButton checkButton_APN = (CustomCheckButton)findViewById(R.id.checkButton_Auto_APN);
		checkButton_APN.setOnCheckedChangeListener(new CustomCheckButton.OnCheckedChangeListener()
		{			
			@Override
			public void onCheckedChanged(Button buttonView, boolean isChecked)
			{
				// Turning on automatic APN hides the manual name, user and password fields. Their
				// text is still saved by saveParams.
				setVisibilityById(R.id.editText_APN_Name, isChecked? View.GONE : View.VISIBLE);
				setVisibilityById(R.id.editText_APN_User, isChecked? View.GONE : View.VISIBLE);
				setVisibilityById(R.id.editText_APN_Password, isChecked? View.GONE : View.VISIBLE);
			}
		});	
		// When the device lacks auto APN, the button stays hidden and loadParams forces
		// autoConnect to false.
		checkButton_APN.setVisibility(DeviceManager.getInstance().deviceInfo.autoApnSupported ? View.VISIBLE : View.GONE);


		// 网络连接方式
		CustomTextViewLayoutSelect networkTypeLayoutSelect = (CustomTextViewLayoutSelect) findViewById(R.id.layoutSelect_NetworkType);
		// SIM is always offered. WIFI is added only under the condition below, so a selector
		// without WIFI shows SIM alone.
		networkTypeLayoutSelect.addLabelWithId("SIM", NetworkType.TYPE_SIM.getCode());
		// bit 0x2 of the network type flags marks WIFI support
		if ((dataLinkType == DataLinkType.Network || dataLinkType == DataLinkType.XLINK) && ((DeviceManager.getInstance().deviceInfo.networkTypeFlags & 2) > 0))
		{
			// When the condition fails, this selector's visibility is left as the layout defines
			// it.
			networkTypeLayoutSelect.setVisibility(View.VISIBLE);
			networkTypeLayoutSelect.addLabelWithId("WIFI", NetworkType.TYPE_WIFI.getCode());

			networkTypeLayoutSelect.setOnItemSelectListener(new CustomTextViewLayoutSelect.OnItemSelectListener()
			{				
				@Override
				public void onItemSelected(View owner, String selectLabel, int selectId)
				{
					NetworkType sourceType = NetworkType.fromCode(selectId);
					// The APN block follows the chosen source: it shows for SIM only if the device
					// supports APN. The WiFi block shows for WIFI only.
					setVisibilityById(R.id.linearLayout_Network_APN, (sourceType == NetworkType.TYPE_SIM) && DeviceCommand.getInstance().isApnSupported() ? View.VISIBLE : View.GONE);
					setVisibilityById(R.id.linearLayout_Network_WIFI, (sourceType == NetworkType.TYPE_WIFI) ? View.VISIBLE : View.GONE);
				}
			});
			
			CustomTextViewListLayout wifiSetLayout = (CustomTextViewListLayout)findViewById(R.id.linearLayout_WIFI);
			wifiSetLayout.setValueVisibility(View.GONE);
			wifiSetLayout.setOnRightClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					Intent i = new Intent(EditRoverDataLinkParamActivity.this,  WifiSearchActivity.class);
					// WifiSearchActivity returns the chosen network under "WifiName", which fills
					// only the WiFi name field.
					startActivityForResult(i, R.id.linearLayout_WIFI);
				}
			});
		}
		// SIM is the starting choice. loadParams later selects the stored source type.
		networkTypeLayoutSelect.selectById(NetworkType.TYPE_SIM.getCode());
		setVisibilityById(R.id.linearLayout_NetworkInfo, (dataLinkType == DataLinkType.Network) ? View.VISIBLE : View.GONE);
		if (DeviceCommand.getInstance().isApnSupported())
		{
			// APN settings apply to both the Network and XLINK links, but only on devices that
			// report APN support.
			setVisibilityById(R.id.linearLayout_Network_APN,(dataLinkType == DataLinkType.Network || dataLinkType == DataLinkType.XLINK)? View.VISIBLE : View.GONE);
		}
		else
		{
			setVisibilityById(R.id.linearLayout_Network_APN, View.GONE);
		}

		setVisibilityById(R.id.linearLayout_UhfInfo, (dataLinkType == DataLinkType.UHF) ? View.VISIBLE : View.GONE);
		// Radio defaults can be fetched only for a UHF link, outside work-mode configuration, on a
		// device that supports it.
		setVisibilityById(R.id.button_Default, (!workModeConfig && DeviceCommand.getInstance().isDefaultSupported() && dataLinkType == DataLinkType.UHF) ? View.VISIBLE : View.GONE);
		setVisibilityById(R.id.linearLayout_ExtRadioInfo, (dataLinkType == DataLinkType.ExtendSerialPort) ? View.VISIBLE : View.GONE);
		setVisibilityById(R.id.linearLayout_BluetoothInfo, (dataLinkType == DataLinkType.ExtendSource) ? View.VISIBLE : View.GONE);

		CustomTextViewLayoutSelect connectModeLayoutSelect = (CustomTextViewLayoutSelect) findViewById(R.id.layoutSelect_Connect_Mode);
		connectModeLayoutSelect.setOnItemSelectListener(new CustomTextViewLayoutSelect.OnItemSelectListener()
		{
			@Override
			public void onItemSelected(View owner, String selectLabel, int selectId)
			{
				// Each mode change re-runs the field visibility switch, so only the fields that
				// mode uses are shown.
				updateNetworkSettingVisibility(ConnectMode.fromCode(selectId));
			}
		});

		connectModeLayoutSelect.clearItems();
		for (ConnectMode mConnectMode : DeviceManager.getInstance().getConnectModes(WorkMode.Rover))
		{
			// In work-mode configuration, every mode that reports isCmccFamily() is left out of
			// this list.
			if (workModeConfig && mConnectMode.isCmccFamily())
			{
				continue;
			}

			connectModeLayoutSelect.addLabelWithId(mConnectMode.getDisplayName(), mConnectMode.getCode());
		}
		// The selector is locked when the caller asks with "EditConnectMode", or when there is at
		// most one mode to choose from.
		if (getIntent().getBooleanExtra("EditConnectMode", false) || connectModeLayoutSelect.getCount() <= 1)
		{
			connectModeLayoutSelect.setEnabled(false);
		}

		// GGA数据上传频率
		CustomTextViewLayoutSelectEdit textLayout_GGA_Interval = (CustomTextViewLayoutSelectEdit)findViewById(R.id.editText_GGA_Interval);
		// Preset choices for the interval. saveParams stores the chosen value in
		// ntripSetting.timeout.
		textLayout_GGA_Interval.addValueArray(new String[] { "1", "2", "3", "5", "10", "15", "20", "25", "30", "60", "120", "180" });
		if (!DeviceCommand.getInstance().isGgaIntervalSupported())
		{
			textLayout_GGA_Interval.setVisibility(View.GONE);
		}

		// 电台通道
		CustomTextViewLayoutSelect layoutSelect_UHF_Channel = (CustomTextViewLayoutSelect) findViewById(R.id.layoutSelect_Channel);		
		layoutSelect_UHF_Channel.setOnItemSelectListener(new CustomTextViewLayoutSelect.OnItemSelectListener()
		{
			@Override
			public void onItemSelected(View owner, String selectLabel, int selectId)
			{
				double[] dFrequencyList = RadioConfig.getFrequencies();
				// Ids outside the frequency table, such as -1, change nothing. The frequency field
				// keeps its current text.
				if (selectId < 0 || selectId >= dFrequencyList.length)
				{
					return;
				}

				CustomEditTextLayout editText_UHF_Frequency = (CustomEditTextLayout) findViewById(R.id.editText_Frequency);
				// The field shows the channel's table frequency with 4 decimals. saveParams reads
				// this field back as the radio frequency.
				editText_UHF_Frequency.setFormattedValue(dFrequencyList[selectId], 4);

				// GEO devices decide whether the frequency field is editable by the channel number
				// of the item (its label number), compared with -1 or 8 depending on
				// isCustomChannel. Other devices show it only for the last id.
				if (DeviceCommand.getInstance().getCommandType() == CommandType.TYPE_COMMAND_GEO)
				{
					// Worked case: with a start index of 1 and isCustomChannel false, selecting id
					// 7 gives 7 + 1 = 8, so the field is shown.
					if (selectId + DeviceCommand.getInstance().getChannelStartIndex() == (DeviceManager.getInstance().isCustomChannel() ? -1 : 8))
					{
						editText_UHF_Frequency.setVisibility(View.VISIBLE);
					}
					else
					{
						editText_UHF_Frequency.setVisibility(View.GONE);
					}
				}
				else if (selectId == (dFrequencyList.length - 1))
				{
					editText_UHF_Frequency.setVisibility(View.VISIBLE);
				}
				else
				{
					editText_UHF_Frequency.setVisibility(View.GONE);
				}
			}
		});

		double[] dFrequencyList = RadioConfig.getFrequencies();
		layoutSelect_UHF_Channel.clearItems();
		if (0 == DeviceCommand.getInstance().getChannelStartIndex())
		{
			// With a start index of 0, for a table of 5 entries ids 0..3 are labelled
			// "0[f0]".."3[f3]" and id 4 is labelled custom. Every id equals its table index.
			for (int i = 0; i < dFrequencyList.length - 1; ++i)
			{
				layoutSelect_UHF_Channel.addLabelWithId(TextUtil.format2("%d[%s]", i, dFrequencyList[i]), i);
			}
			layoutSelect_UHF_Channel.addLabelWithId(getString(R.string.string_custom), dFrequencyList.length-1);
		}
		else
		{
			
			for (int i = 0; i < dFrequencyList.length; ++i)
			{
				// With a nonzero start index, labels count from 1. For 5 entries ids 0..3 read
				// "1[f0]".."4[f3]", and id 4 reads custom, or "5[f4]" when isCustomChannel is
				// true.
				if (i == (dFrequencyList.length-1) && !DeviceManager.getInstance().isCustomChannel())
				{
					layoutSelect_UHF_Channel.addLabelWithId(getString(R.string.string_custom), i);
				}
				else
				{
					layoutSelect_UHF_Channel.addLabelWithId(TextUtil.format2("%d[%s]", i + 1, dFrequencyList[i]), i);
				}
			}
		}
		// The last entry, the custom slot in most cases, is the default index.
		layoutSelect_UHF_Channel.setDefaultIndex(dFrequencyList.length-1);

		// UHF 协议
		ArrayList<RadioProtocol> arrayList = DeviceManager.getInstance().getRadioProtocols();
		CustomTextViewLayoutSelect layoutSelect_UHF_Protocol = (CustomTextViewLayoutSelect) findViewById(R.id.layoutSelect_UhfProtocol);
		for (int i = 0; i < arrayList.size(); ++i)
		{
			RadioProtocol radioType = arrayList.get(i);
			// Only protocols marked as supported on the rover are listed. Each item's id is the
			// protocol's port index, which saveParams stores as deviceType.
			if (radioType.isRoverSupported())
			{
				layoutSelect_UHF_Protocol.addLabelWithId(radioType.getDisplayName(), radioType.getPortIndex());
			}
		}
		if (0 >= layoutSelect_UHF_Protocol.getCount())
		{
			// With no rover protocol, the selector is hidden. loadParams and saveParams then skip
			// both protocol and baud.
			layoutSelect_UHF_Protocol.setVisibility(View.GONE);
		}
		layoutSelect_UHF_Protocol.setOnItemSelectListener(new CustomTextViewLayoutSelect.OnItemSelectListener()
		{

			@Override
			public void onItemSelected(View owner, String selectLabel, int selectId)
			{
				// The selected id is a port index and is resolved for the Rover work mode. An
				// unknown index leaves the baud list untouched.
				RadioProtocol deviceType = DeviceManager.getInstance().getRadioProtocol(selectId, WorkMode.Rover);
				if (null == deviceType)
				{
					return;
				}

				CustomTextViewLayoutSelect baudLayoutSelect = (CustomTextViewLayoutSelect) findViewById(R.id.layoutSelect_UhfBaud);
				// The current baud id is read before the list is cleared, so the same rate can be
				// re-selected if the new protocol offers it too.
				int nBaud = baudLayoutSelect.getSelectedId();
				
				baudLayoutSelect.clearItems();
				ArrayList<Integer> baudArrayList = deviceType.getBaudRates();
				for (int i = 0; i < baudArrayList.size(); ++i)
				{
					baudLayoutSelect.addLabelWithId(TextUtil.formatInt(baudArrayList.get(i)), baudArrayList.get(i));
				}
				baudLayoutSelect.selectById(nBaud);
				// A protocol with a single baud rate hides the selector, since there is nothing to
				// choose.
				baudLayoutSelect.setVisibility(baudArrayList.size() > 1 ? View.VISIBLE : View.GONE);
				
				// The UHF ID field is used only by protocols whose port index is 512 or more.
				setVisibilityById(R.id.editText_UHFID, deviceType.getPortIndex() < 512 ? View.GONE : View.VISIBLE);
			}
		});

		// 电台功率
		CustomTextViewLayoutSelect layoutSelect_UHF_Power = (CustomTextViewLayoutSelect) findViewById(R.id.layoutSelect_UhfPower);
		layoutSelect_UHF_Power.clearItems();
		ArrayList<RadioPower> radioPowers = DeviceManager.getInstance().getRadioPowers();
		for (int i = 0; i < radioPowers.size(); ++i)
		{
			RadioPower mRadioPower = radioPowers.get(i);
			// Each item's id is the power code. saveParams turns it back with RadioPower.fromCode.
			layoutSelect_UHF_Power.addLabelWithId(mRadioPower.toString(), mRadioPower.getCode());
		}


		CustomTextViewLayoutSelectEdit textViewLayoutSelect_Baud = (CustomTextViewLayoutSelectEdit)findViewById(R.id.layoutSelect_ExtPortBaud);
		// Preset baud rates for the external serial port. The value comes back through getIntValue
		// in saveParams.
		textViewLayoutSelect_Baud.addValueArray(new String[]{"9600", "19200", "38400", "57600", "115200"});
		
		CustomTextViewLayoutSelect long_connectModeLayoutSelect = (CustomTextViewLayoutSelect) findViewById(R.id.layoutSelect_Bluetooth_Connect_Mode);
		long_connectModeLayoutSelect.setOnItemSelectListener(new CustomTextViewLayoutSelect.OnItemSelectListener()
		{
			@Override
			public void onItemSelected(View owner, String selectLabel, int selectId)
			{
				updateBluetoothSettingVisibility(ConnectMode.fromCode(selectId));

			}
		});
		
		long_connectModeLayoutSelect.clearItems();
		// The Bluetooth mode list comes from the CORS config rather than the device, and modes
		// reporting isCmccFamily() are always left out.
		for (ConnectMode mConnectMode : NtripCorsConfig.getInstance().getAvailableConnectModes(WorkMode.Rover))
		{
			if (mConnectMode.isCmccFamily())
			{
				continue;
			}

			long_connectModeLayoutSelect.addLabelWithId(mConnectMode.getDisplayName(), mConnectMode.getCode());
		}
		// Same locking rule as the network mode selector.
		if (getIntent().getBooleanExtra("EditConnectMode", false) || long_connectModeLayoutSelect.getCount() <= 1)
		{
			long_connectModeLayoutSelect.setEnabled(false);
		}
	}

	/**
	 * Shows the Bluetooth settings block and picks the credential fields that match the field
	 * mapping used by loadParams and saveParams. Modes with no case here leave every visibility as
	 * it was.
	 */
	private void updateBluetoothSettingVisibility(ConnectMode connectMode)
	{
		switch (connectMode)
		{
		case CORS_CONNECT_MODE_TCP:
			setVisibilityById(R.id.linearLayout_Bluetooth_Setting, View.VISIBLE);
			setVisibilityById(R.id.editText_Bluetooth_User, View.GONE);
			setVisibilityById(R.id.editText_Bluetooth_Password, View.GONE);
			setVisibilityById(R.id.editText_ZHD_Bluetooth_User, View.GONE);
			setVisibilityById(R.id.editText_ZHD_Bluetooth_Password, View.GONE);
			setVisibilityById(R.id.editText_HUACE_Bluetooth_Mountpoint, View.GONE);
			break;
		case CORS_CONNECT_MODE_NTRIP:
			setVisibilityById(R.id.linearLayout_Bluetooth_Setting, View.VISIBLE);
			setVisibilityById(R.id.editText_Bluetooth_User, View.VISIBLE);
			setVisibilityById(R.id.editText_Bluetooth_Password, View.VISIBLE);
			setVisibilityById(R.id.editText_ZHD_Bluetooth_User, View.GONE);
			setVisibilityById(R.id.editText_ZHD_Bluetooth_Password, View.GONE);
			setVisibilityById(R.id.editText_HUACE_Bluetooth_Mountpoint, View.GONE);
			break;
		case CORS_CONNECT_MODE_CMCC_ALLY_NAV:
		case CORS_CONNECT_MODE_CMCC_ALPHA:
		case CORS_CONNECT_MODE_CMCC_STONEX:
		case CORS_CONNECT_MODE_CMCC_PING_GIS:
		case CORS_CONNECT_MODE_CMCC_TERSUS:
		case CORS_CONNECT_MODE_CMCC_TAIXUAN:
		case CORS_CONNECT_MODE_CMCC_COLUD_MAP:
		case CORS_CONNECT_MODE_NTRIP_JIEBO:
		case CORS_CONNECT_MODE_NTRIP_ALLYNAV:
		case CORS_CONNECT_MODE_TERSUS_NET:
		case CORS_CONNECT_MODE_QIANXUN:
		case CORS_CONNECT_MODE_KPL:
			// These modes hide the whole block. For most of them saveParams also keeps the
			// incoming host, port and credentials instead of reading the hidden fields.
			setVisibilityById(R.id.linearLayout_Bluetooth_Setting, View.GONE);
			break;
		case CORS_CONNECT_MODE_ZHD:
			setVisibilityById(R.id.linearLayout_Bluetooth_Setting, View.VISIBLE);
			setVisibilityById(R.id.editText_Bluetooth_User, View.GONE);
			setVisibilityById(R.id.editText_Bluetooth_Password, View.GONE);
			setVisibilityById(R.id.editText_ZHD_Bluetooth_User, View.VISIBLE);
			setVisibilityById(R.id.editText_ZHD_Bluetooth_Password, View.VISIBLE);
			setVisibilityById(R.id.editText_HUACE_Bluetooth_Mountpoint, View.GONE);
			break;
		case CORS_CONNECT_MODE_HUACE:
			setVisibilityById(R.id.linearLayout_Bluetooth_Setting, View.VISIBLE);
			setVisibilityById(R.id.editText_Bluetooth_User, View.GONE);
			setVisibilityById(R.id.editText_Bluetooth_Password, View.GONE);
			setVisibilityById(R.id.editText_ZHD_Bluetooth_User, View.GONE);
			setVisibilityById(R.id.editText_ZHD_Bluetooth_Password, View.GONE);
			setVisibilityById(R.id.editText_HUACE_Bluetooth_Mountpoint, View.VISIBLE);
			break;
		default:
			break;
		}
	}

	/**
	 * Picks which network fields the chosen mode needs. Modes not named in a case get host, port,
	 * user and password.
	 */
	private void updateNetworkSettingVisibility(ConnectMode connectMode)
	{
		switch (connectMode)
		{
		// CUSTOM2 uses the port plus the editText_ZHD_User and editText_ZHD_Password pair, which
		// saveParams stores as mountPoint and username.
		case CUSTOM2:
			setVisibilityById(R.id.linearLayout_Setting, View.VISIBLE);
			setVisibilityById(R.id.editText_Port, View.VISIBLE);
			setVisibilityById(R.id.editText_InPort, View.GONE);
			setVisibilityById(R.id.editText_OutPort, View.GONE);
			setVisibilityById(R.id.editText_User, View.GONE);
			setVisibilityById(R.id.editText_Password, View.GONE);
			setVisibilityById(R.id.editText_ZHD_User, View.VISIBLE);
			setVisibilityById(R.id.editText_ZHD_Password, View.VISIBLE);
			setVisibilityById(R.id.editText_HUACE_MountPoint, View.GONE);
			break;
		// CUSTOM3 uses the port plus a single mount point field.
		case CUSTOM3:
			setVisibilityById(R.id.linearLayout_Setting, View.VISIBLE);
			setVisibilityById(R.id.editText_Port, View.VISIBLE);
			setVisibilityById(R.id.editText_InPort, View.GONE);
			setVisibilityById(R.id.editText_OutPort, View.GONE);
			setVisibilityById(R.id.editText_User, View.GONE);
			setVisibilityById(R.id.editText_Password, View.GONE);
			setVisibilityById(R.id.editText_ZHD_User, View.GONE);
			setVisibilityById(R.id.editText_ZHD_Password, View.GONE);
			setVisibilityById(R.id.editText_HUACE_MountPoint, View.VISIBLE);
			break;
		case TCP_CLIENT:
		case PPP:
			setVisibilityById(R.id.linearLayout_Setting, View.VISIBLE);
			setVisibilityById(R.id.editText_Port, View.VISIBLE);
			setVisibilityById(R.id.editText_InPort, View.GONE);
			setVisibilityById(R.id.editText_OutPort, View.GONE);
			setVisibilityById(R.id.editText_User, View.GONE);
			setVisibilityById(R.id.editText_Password, View.GONE);
			setVisibilityById(R.id.editText_ZHD_User, View.GONE);
			setVisibilityById(R.id.editText_ZHD_Password, View.GONE);
			setVisibilityById(R.id.editText_HUACE_MountPoint, View.GONE);
			break;
		// AUTO_CASTER replaces the single port with separate receive and send ports.
		case AUTO_CASTER:
			setVisibilityById(R.id.linearLayout_Setting, View.VISIBLE);
			setVisibilityById(R.id.editText_Port, View.GONE);
			setVisibilityById(R.id.editText_InPort, View.VISIBLE);
			setVisibilityById(R.id.editText_OutPort, View.VISIBLE);
			setVisibilityById(R.id.editText_User, View.GONE);
			setVisibilityById(R.id.editText_Password, View.GONE);
			setVisibilityById(R.id.editText_ZHD_User, View.GONE);
			setVisibilityById(R.id.editText_ZHD_Password, View.GONE);
			setVisibilityById(R.id.editText_HUACE_MountPoint, View.GONE);
			break;
		case NTRIP_ALLYNAV:
		case TERSUS_NET:
		case QIANXUN:
		case CMCC_HI_TARGET:
		case CMCC_TERSUS:
		case CMCC_TAIXUAN:
		case KPL_KWAPPS:
			// These modes hide the whole settings block and take no host or credentials on this
			// screen.
			setVisibilityById(R.id.linearLayout_Setting, View.GONE);
			break;
		default:
			setVisibilityById(R.id.linearLayout_Setting, View.VISIBLE);
			setVisibilityById(R.id.editText_Port, View.VISIBLE);
			setVisibilityById(R.id.editText_InPort, View.GONE);
			setVisibilityById(R.id.editText_OutPort, View.GONE);
			setVisibilityById(R.id.editText_User, View.VISIBLE);
			setVisibilityById(R.id.editText_Password, View.VISIBLE);
			setVisibilityById(R.id.editText_ZHD_User, View.GONE);
			setVisibilityById(R.id.editText_ZHD_Password, View.GONE);
			setVisibilityById(R.id.editText_HUACE_MountPoint, View.GONE);
			break;
		}
	}

	/**
	 * Fills every widget from the Intent extras. It only selects ids and sets text, so it relies
	 * on initViews having filled the lists and set the panel visibility.
	 */
	private void loadParams()
	{
		NtripSetting ntripSetting = new NtripSetting();
		RadioConfig radioConfigTemp = new RadioConfig();
		// The radio config starts as a copy of the device's current network link settings, then
		// the "UHFParam" string is parsed over it.
		radioConfigTemp.copyFrom(DeviceManager.getInstance().rtkConfig.linkSettings.networkSettings);
		app.survey.config.NtripConfig ntripConfigTemp = new app.survey.config.NtripConfig();
		SerialPortConfig serialPortConfig = new SerialPortConfig();
		AntennaId antennaConfigTemp = new AntennaId();

		ntripSetting.parse(getIntent().getStringExtra("NetworkParam"));
		ntripConfigTemp.parse(getIntent().getStringExtra("BluetoothParam"));
		antennaConfigTemp.parse(getIntent().getStringExtra("LongBluetoothParam"));
		radioConfigTemp.parseFrom(getIntent().getStringExtra("UHFParam"));
		serialPortConfig.parse(getIntent().getStringExtra("ExtRadioParam"));

		CustomTextViewLayoutSelect connectModeLayoutSelect = (CustomTextViewLayoutSelect) findViewById(R.id.layoutSelect_Connect_Mode);
		// The connect mode is picked for the Rover work mode by the setting itself, not read as a
		// raw field.
		connectModeLayoutSelect.selectById(ntripSetting.selectConnectMode(WorkMode.Rover).getCode());

		setTextById(R.id.editText_IP, ntripSetting.host);
		setTextById(R.id.editText_Port, TextUtil.formatInt(ntripSetting.port));
		setTextById(R.id.editText_InPort, TextUtil.formatInt(ntripSetting.receivePort));
		setTextById(R.id.editText_OutPort, TextUtil.formatInt(ntripSetting.sendPort));
		setTextById(R.id.editText_User, ntripSetting.username);
		setTextById(R.id.editText_Password, ntripSetting.password);
		setTextById(R.id.editText_ZHD_User, ntripSetting.mountPoint);
		// The CUSTOM2 pair shows mountPoint and username. saveParams writes them back the same
		// way.
		setTextById(R.id.editText_ZHD_Password, ntripSetting.username);
		setTextById(R.id.editText_HUACE_MountPoint, ntripSetting.mountPoint);
		// The interval is carried in the timeout field.
		setTextById(R.id.editText_GGA_Interval, String.valueOf(ntripSetting.timeout));
		// APN name, user and password map to account.account, account.host and account.password.
		// WiFi name and password map to serverConfig.ip and serverConfig.domain. saveParams
		// reverses both mappings.
		setTextById(R.id.editText_APN_Name, ntripSetting.account.account);
		setTextById(R.id.editText_APN_User, ntripSetting.account.host);
		setTextById(R.id.editText_APN_Password, ntripSetting.account.password);
		setTextById(R.id.editText_WIFI_Name, ntripSetting.serverConfig.ip);
		setTextById(R.id.editText_WIFI_Password, ntripSetting.serverConfig.domain);
		
		((CustomTextViewLayoutSelect)findViewById(R.id.layoutSelect_NetworkType)).selectById(ntripSetting.sourceType.getCode());
		
		CustomCheckButton checkButton_APN = (CustomCheckButton)findViewById(R.id.checkButton_Auto_APN);
		// When the auto APN button is hidden, automatic APN is forced off. The saved result then
		// carries false, since saveParams reads the button's checked state.
		if (checkButton_APN.getVisibility() == View.GONE)
		{
			ntripSetting.account.autoConnect = false;
		}
		checkButton_APN.setChecked(ntripSetting.account.autoConnect);
		
		CustomTextViewLayoutSelect layoutSelect_UHF_Channel = (CustomTextViewLayoutSelect) findViewById(R.id.layoutSelect_Channel);

		// The stored channel uses device numbering, and subtracting the start index gives the list
		// id. For example, channel 3 with a start index of 1 selects id 2.
		layoutSelect_UHF_Channel.selectById(radioConfigTemp.channel - DeviceCommand.getInstance().getChannelStartIndex());
		// When the config's frequency differs from getFrequencyValue() by more than 0.0001, no
		// channel is selected (-1). The field shows the stored frequency with 4 decimals instead.
		if (Math.abs(radioConfigTemp.getFrequency() - radioConfigTemp.getFrequencyValue()) > 0.0001)
		{
			layoutSelect_UHF_Channel.selectById(-1);

			CustomEditTextLayout editText_UHF_Frequency = (CustomEditTextLayout) findViewById(R.id.editText_Frequency);
			editText_UHF_Frequency.setFormattedValue(radioConfigTemp.getFrequency(), 4);
		}

		CustomTextViewLayoutSelect layoutSelect_UHF_Protocol = (CustomTextViewLayoutSelect) findViewById(R.id.layoutSelect_UhfProtocol);
		// The protocol selector is visible unless initViews found no rover protocol. The baud is
		// selected after the protocol, so it applies to the protocol just chosen.
		if (layoutSelect_UHF_Protocol.getVisibility() == View.VISIBLE)
		{
			layoutSelect_UHF_Protocol.selectById(radioConfigTemp.resolveDeviceType().getPortIndex());

			CustomTextViewLayoutSelect layoutSelect_UHF_Baud = (CustomTextViewLayoutSelect) findViewById(R.id.layoutSelect_UhfBaud);
			layoutSelect_UHF_Baud.selectById(radioConfigTemp.resolveBaudRate());
		}

		CustomTextViewLayoutSelect layoutSelect_UHF_Power = (CustomTextViewLayoutSelect) findViewById(R.id.layoutSelect_UhfPower);
		// initViews never changes this selector's visibility, so the layout decides whether power
		// is loaded here.
		if (layoutSelect_UHF_Power.getVisibility() == View.VISIBLE)
		{
			layoutSelect_UHF_Power.selectById(radioConfigTemp.resolvePower().getCode());
		}

		// The UHF ID field carries the radio config's protocolName.
		setTextById(R.id.editText_UHFID, radioConfigTemp.protocolName);

		CustomTextViewLayoutSelectEdit textViewLayoutSelect_Baud = (CustomTextViewLayoutSelectEdit)findViewById(R.id.layoutSelect_ExtPortBaud);
		textViewLayoutSelect_Baud.acceptText(String.valueOf(serialPortConfig.baudRate));
		
		// 电台APP长连接信息
		CustomTextViewLayoutSelect long_connectModeLayoutSelect = (CustomTextViewLayoutSelect) findViewById(R.id.layoutSelect_Bluetooth_Connect_Mode);
		// The Bluetooth mode selector shows the incoming Bluetooth config's connect mode.
		long_connectModeLayoutSelect.selectById(ntripConfigTemp.connectMode.getCode());

		((CustomPasswordEditText)findViewById(R.id.editText_Bluetooth_Password)).setPasswordVisible(getIntent().getBooleanExtra("EncryptPassword", false));
		// Host and port are filled for every Bluetooth mode, even those whose settings block is
		// hidden.
		setTextById(R.id.editText_Bluetooth_IP, ntripConfigTemp.host);
		setTextById(R.id.editText_Bluetooth_Port, TextUtil.formatInt(ntripConfigTemp.port));
		// Bluetooth field mapping: the user and password fields hold username and password (the
		// mount point is on the rover screen), and the HUACE field holds password. The ZHD fields
		// hold mountpoint and username. saveParams reverses this mapping exactly.
		setTextById(R.id.editText_Bluetooth_User, ntripConfigTemp.username);
		setTextById(R.id.editText_Bluetooth_Password, ntripConfigTemp.password);
		setTextById(R.id.editText_ZHD_Bluetooth_User, ntripConfigTemp.mountpoint);
		setTextById(R.id.editText_ZHD_Bluetooth_Password, ntripConfigTemp.username);
		setTextById(R.id.editText_HUACE_Bluetooth_Mountpoint, ntripConfigTemp.password);
	}

	/**
	 * The first finish() call only closes a visible custom keyboard view. A second call closes the
	 * screen.
	 */
	@Override
	public void finish()
	{
		View view = findViewById(R.id.inputViewCustom);
		if (null != view && view.getVisibility() == View.VISIBLE)
		{
			view.setVisibility(View.GONE);
			return;
		}

		super.finish();
	}

	/**
	 * Builds the result Intent from the widgets. Each config that comes back in the Intent is
	 * first parsed from the incoming extra, except the UHF and serial port ones. That way fields
	 * without a widget keep their values.
	 */
	public void saveParams()
	{
		CustomTextViewLayoutSelect textViewLayoutSelect;
		CustomTextViewLayoutSelectEdit textViewLayoutSelectEdit;
		CustomEditTextLayout editTextLayout;

		// Ntrip参数
		NtripSetting ntripSetting = new NtripSetting();
		// The network setting is re-parsed from the extra, so fields not edited here go back
		// unchanged.
		ntripSetting.parse(getIntent().getStringExtra("NetworkParam"));

		// 网络通信模式
		textViewLayoutSelect = (CustomTextViewLayoutSelect) findViewById(R.id.layoutSelect_Connect_Mode);
		ntripSetting.connectMode = ConnectMode.fromCode(textViewLayoutSelect.getSelectedId());

		ntripSetting.host = getTextById(R.id.editText_IP).trim();
		// The ports are read even when hidden for the current mode, so hidden fields send back
		// their loaded values.
		ntripSetting.port = getIntValueById(R.id.editText_Port);
		ntripSetting.receivePort = getIntValueById(R.id.editText_InPort);
		ntripSetting.sendPort = getIntValueById(R.id.editText_OutPort);

		// CUSTOM2 writes only mountPoint and username, and CUSTOM3 writes only mountPoint. Every
		// other mode, including ones whose fields are hidden, writes username and password from
		// the generic fields.
		if (ntripSetting.connectMode == ConnectMode.CUSTOM2)
		{
			ntripSetting.mountPoint = getTextById(R.id.editText_ZHD_User).trim();
			ntripSetting.username = getTextById(R.id.editText_ZHD_Password).trim();

		}
		else if (ntripSetting.connectMode == ConnectMode.CUSTOM3)
		{
			ntripSetting.mountPoint = getTextById(R.id.editText_HUACE_MountPoint).trim();
		}
		else
		{
			ntripSetting.username = getTextById(R.id.editText_User).trim();
			ntripSetting.password = getTextById(R.id.editText_Password).trim();
		}

		// GGA数据发送频率
		textViewLayoutSelectEdit = (CustomTextViewLayoutSelectEdit)findViewById(R.id.editText_GGA_Interval);
		ntripSetting.timeout = textViewLayoutSelectEdit.getIntValue();

		// The APN fields are saved whether or not automatic APN hides them.
		ntripSetting.account.autoConnect = getCheckedById(R.id.checkButton_Auto_APN);
		ntripSetting.account.account = getTextById(R.id.editText_APN_Name).trim();
		ntripSetting.account.host = getTextById(R.id.editText_APN_User).trim();
		ntripSetting.account.password = getTextById(R.id.editText_APN_Password).trim();
		ntripSetting.serverConfig.ip = getTextById(R.id.editText_WIFI_Name).trim();
		ntripSetting.serverConfig.domain = getTextById(R.id.editText_WIFI_Password).trim();
		ntripSetting.sourceType = NetworkType.fromCode(((CustomTextViewLayoutSelect)findViewById(R.id.layoutSelect_NetworkType)).getSelectedId());

		// 电台参数
		RadioConfig optionUHF = new RadioConfig();

		// 通道
		textViewLayoutSelect = (CustomTextViewLayoutSelect) findViewById(R.id.layoutSelect_Channel);
		// The radio config is built fresh rather than parsed, so fields not set below take
		// RadioConfig's defaults. The list id gets the start index added back, for example id 2
		// with start 1 gives channel 3.
		optionUHF.channel = textViewLayoutSelect.getSelectedId() + DeviceCommand.getInstance().getChannelStartIndex();

		editTextLayout = (CustomEditTextLayout) findViewById(R.id.editText_Frequency);
		// Frequency is always read. It holds either the channel's table value, set by the channel
		// listener, or a typed custom value.
		optionUHF.frequency = editTextLayout.getDoubleValue();

		// 电台协议
		textViewLayoutSelect = (CustomTextViewLayoutSelect) findViewById(R.id.layoutSelect_UhfProtocol);
		if (textViewLayoutSelect.getVisibility() == View.VISIBLE)
		{
			// The selected id is the protocol's port index.
			optionUHF.deviceType = textViewLayoutSelect.getSelectedId();

			CustomTextViewLayoutSelect layoutSelect_UHF_Baud = (CustomTextViewLayoutSelect) findViewById(R.id.layoutSelect_UhfBaud);
			// A baud id of 0 or less leaves the config's default baud rate.
			if (layoutSelect_UHF_Baud.getSelectedId() > 0)
			{
				optionUHF.baudRate = layoutSelect_UHF_Baud.getSelectedId();
			}
		}

		textViewLayoutSelect = (CustomTextViewLayoutSelect) findViewById(R.id.layoutSelect_UhfPower);
		if (textViewLayoutSelect.getVisibility() == View.VISIBLE)
		{
			optionUHF.power = RadioPower.fromCode(textViewLayoutSelect.getSelectedId());
		}

		editTextLayout = (CustomEditTextLayout) findViewById(R.id.editText_UHFID);
		// The protocol name is stored only when the field is visible, which initViews ties to a
		// port index of 512 or more.
		if (editTextLayout.getVisibility() == View.VISIBLE)
		{
			optionUHF.protocolName = editTextLayout.getText().toString();
		}
		
		SerialPortConfig serialPortConfig = new SerialPortConfig();
		textViewLayoutSelectEdit = (CustomTextViewLayoutSelectEdit)findViewById(R.id.layoutSelect_ExtPortBaud);
		serialPortConfig.baudRate = textViewLayoutSelectEdit.getIntValue();
		
		// 电台APP长连接信息
		app.survey.config.NtripConfig ntripConfig = new app.survey.config.NtripConfig();
		// The Bluetooth config starts from the incoming string, like the network setting.
		ntripConfig.parse(getIntent().getStringExtra("BluetoothParam"));
		
		textViewLayoutSelect = (CustomTextViewLayoutSelect) findViewById(R.id.layoutSelect_Bluetooth_Connect_Mode);
		ConnectMode longBluetoothConnectMode = ConnectMode.fromCode(textViewLayoutSelect.getSelectedId());
		ntripConfig.connectMode = longBluetoothConnectMode;

		// For the listed modes only the mode is replaced. Host, port and credentials stay as they
		// were parsed.
		if (longBluetoothConnectMode != ConnectMode.CORS_CONNECT_MODE_CMCC_ALLY_NAV && longBluetoothConnectMode != ConnectMode.CORS_CONNECT_MODE_CMCC_ALPHA
				&& longBluetoothConnectMode != ConnectMode.CORS_CONNECT_MODE_CMCC_STONEX && longBluetoothConnectMode != ConnectMode.CORS_CONNECT_MODE_CMCC_PING_GIS
				&& longBluetoothConnectMode != ConnectMode.CORS_CONNECT_MODE_CMCC_TERSUS && longBluetoothConnectMode != ConnectMode.CORS_CONNECT_MODE_CMCC_TAIXUAN
				&& longBluetoothConnectMode != ConnectMode.CORS_CONNECT_MODE_CMCC_COLUD_MAP
				&& longBluetoothConnectMode != ConnectMode.CORS_CONNECT_MODE_KPL
				&& longBluetoothConnectMode != ConnectMode.CORS_CONNECT_MODE_NTRIP_JIEBO && longBluetoothConnectMode != ConnectMode.CORS_CONNECT_MODE_NTRIP_ALLYNAV)
		{
			ntripConfig.host = getTextById(R.id.editText_Bluetooth_IP).trim();
			ntripConfig.port = getIntValueById(R.id.editText_Bluetooth_Port);

			if (ntripConfig.connectMode == ConnectMode.CORS_CONNECT_MODE_ZHD)
			{
				ntripConfig.mountpoint = getTextById(R.id.editText_ZHD_Bluetooth_User).trim();
				ntripConfig.username = getTextById(R.id.editText_ZHD_Bluetooth_Password).trim();
			} 
			else if (ntripConfig.connectMode == ConnectMode.CORS_CONNECT_MODE_HUACE)
			{
				// In the HUACE mode only the password is written from the mount point field. The
				// mountpoint and username keep their parsed values.
				ntripConfig.password = getTextById(R.id.editText_HUACE_Bluetooth_Mountpoint).trim();
			} 
			else
			{
				ntripConfig.username = getTextById(R.id.editText_Bluetooth_User).trim();
				ntripConfig.password = getTextById(R.id.editText_Bluetooth_Password).trim();
			}
		}

		CustomPasswordEditText editText_Bluetooth_Password = (CustomPasswordEditText)findViewById(R.id.editText_Bluetooth_Password);
		
		AntennaId antennaId = new AntennaId();
		// The antenna id is parsed and passed back without change. No widget edits it.
		antennaId.parse(getIntent().getStringExtra("LongBluetoothParam"));

		Intent intent = new Intent();
		intent.putExtra("NetworkParam", ntripSetting.toString());
		intent.putExtra("BluetoothParam", ntripConfig.toString());
		intent.putExtra("LongBluetoothParam", antennaId.toString());
		intent.putExtra("UHFParam", optionUHF.toString());
		intent.putExtra("ExtRadioParam", serialPortConfig.toString());
		// Returns the Bluetooth password field's password mode. loadParams feeds the incoming
		// "EncryptPassword" flag into setPasswordVisible on that field.
		intent.putExtra("EncryptPassword", editText_Bluetooth_Password.isPasswordMode());

		// Hiding the keyboard view first lets the finish() call below close the screen in one
		// step.
		setVisibilityById(R.id.inputViewCustom, View.GONE);

		// Result code 998 tells the caller the parameters were accepted. The child screens here
		// use the same code for a confirmed choice.
		this.setResult(998, intent);
		finish();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		// Result 100 from the radio defaults screen re-applies the channel that is already
		// selected.
		if (100 == resultCode && requestCode == R.id.button_Default)
		{
			CustomTextViewLayoutSelect layoutSelect_Channel = (CustomTextViewLayoutSelect) findViewById(R.id.layoutSelect_Channel);
			layoutSelect_Channel.selectById(layoutSelect_Channel.getSelectedId());
		}

		if (998 == resultCode)
		{
			if (requestCode == R.id.textViewListLayout_CORS && null != data)
			{
				// This NtripConfig is the device-side server item type, not the app.survey.config
				// class that loadParams and saveParams use.
				NtripConfig ntripServerItem = new NtripConfig();
				ntripServerItem.parse(data.getStringExtra("NtripServerItem"));
				// A server entry keeps its name in host and its address in mountPoint.
				setTextById(R.id.editText_IP, ntripServerItem.mountPoint);
				setTextById(R.id.editText_Port, TextUtil.formatInt(ntripServerItem.port));

				// User and password are replaced only when the entry has a user. An entry without
				// one leaves the typed credentials in place.
				if (!ntripServerItem.user.isEmpty())
				{
					setTextById(R.id.editText_User, ntripServerItem.user);
					setTextById(R.id.editText_Password, ntripServerItem.password);
				}

			}
			else if (requestCode == R.id.textViewListLayout_Bluetooth_CORS && null != data)
			{
				NtripConfig ntripServerItem = new NtripConfig();
				ntripServerItem.parse(data.getStringExtra("NtripServerItem"));
				// Same mapping as the network list: the entry's mountPoint goes into the host
				// field.
				setTextById(R.id.editText_Bluetooth_IP, ntripServerItem.mountPoint);
				setTextById(R.id.editText_Bluetooth_Port, TextUtil.formatInt(ntripServerItem.port));

				if (!ntripServerItem.user.isEmpty())
				{
					setTextById(R.id.editText_Bluetooth_User, ntripServerItem.user);
					
					((CustomPasswordEditText)findViewById(R.id.editText_Bluetooth_Password)).setPasswordVisible(ntripServerItem.passwordEncoded); 
					
					// The password field's mode is set from the entry's passwordEncoded flag
					// before the password text is filled in.
					setTextById(R.id.editText_Bluetooth_Password, ntripServerItem.password);
				}

			}
			else if (requestCode == R.id.linearLayout_APN && null != data)
			{
				// An APN operator item comes through RadioParams. Its frequency, spacing and fec
				// carry the APN name, user and password.
				RadioParams apnOperator = new RadioParams();
				apnOperator.parseFrom(data.getStringExtra("ApnOperatorItem"));

				setTextById(R.id.editText_APN_Name, apnOperator.frequency);
				setTextById(R.id.editText_APN_User, apnOperator.spacing);
				setTextById(R.id.editText_APN_Password, apnOperator.fec);

			}
			else if (requestCode == R.id.linearLayout_WIFI && null != data)
			{
				// Only the network name is filled. The WiFi password field is left as typed.
				setTextById(R.id.editText_WIFI_Name, data.getStringExtra("WifiName"));
			}
		}
	}

	@Override
	public void onClick(View view)
	{
		int id = view.getId();
		if (id == R.id.button_OK)
		{
			// OK commits through saveParams, which also closes the screen.
			saveParams();
		}
		else if (id == R.id.button_Default)
		{
			// The request code is the button's id, and a result of 100 from this screen re-applies
			// the channel selection.
			Intent i = new Intent(EditRoverDataLinkParamActivity.this,  RadioDefaultSettingActivity.class);
			startActivityForResult(i, R.id.button_Default);				
		}
	}
	
	/**
	 * Message 0 rewrites the frequency field from the selected channel's table entry, with 4
	 * decimals. An out-of-range id, such as -1 for a custom frequency, leaves the field as it is.
	 */
	private Handler frequencyHandler = new Handler()
	{
		public void handleMessage(android.os.Message msg)
		{
			switch (msg.what)
			{
			case 0:
			{
				CustomTextViewLayoutSelect layoutSelect_Channel = (CustomTextViewLayoutSelect)findViewById(R.id.layoutSelect_Channel);

				double[] dFrequencyList = RadioConfig.getFrequencies();
				
				int nIndex = layoutSelect_Channel.getSelectedId();

				CustomEditTextLayout editText_UHF_Frequency = (CustomEditTextLayout) findViewById(R.id.editText_Frequency);
				if (nIndex >= 0 && nIndex < dFrequencyList.length)
				{
					editText_UHF_Frequency.setFormattedValue(dFrequencyList[nIndex], 4);
				}
			}
				break;
			
			default:
				break;
			}			
		}	
	};
	
	/**
	 * Every non-null NotifyEvent, whatever it carries, queues message 0, so the frequency field is
	 * refreshed on the handler's looper.
	 */
	public void onEventMainThread(NotifyEvent event)
	{
		if (null == event)
		{
			return;
		}
		
		if (null != frequencyHandler)
		{
			frequencyHandler.sendEmptyMessage(0);
		}
	}	
}
