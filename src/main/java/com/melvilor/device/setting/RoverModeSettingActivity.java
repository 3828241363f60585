/*
 * Lets the user edit and apply a rover's settings: the basic measuring parameters in basicParam
 * and the correction data link in linkConfig. onCreate seeds both fields from the device's current
 * config and NtripCorsConfig, initViews builds every widget and listener, and refreshBasicInfo and
 * updateDataLinkInfo render the fields into the widgets. Sub-editors return serialized strings
 * that onActivityResult parses back into the same two fields. Event-bus callbacks only post
 * numbered messages to the handler, which does all UI work, while command batches go through
 * NtripCommandSender and the command waiting layout. Widget visibility doubles as state: the save,
 * share and connect paths read a selector or mount-point editor only while it is visible.
 */
package com.melvilor.device.setting;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.alpha.surpro.R;
import com.melvilor.base.AppHelper;
import com.melvilor.base.AppId;
import com.melvilor.base.CommonEventBaseActivity;
import com.melvilor.base.CustomInputActivity;
import com.melvilor.base.StringSplitter;
import com.melvilor.base.TextFileAccess;
import com.melvilor.base.TextUtil;
import com.melvilor.base.widget.CustomCheckButton;
import com.melvilor.base.widget.CustomCommandWaittingLayout;
import com.melvilor.base.widget.CustomEditTextLayout;
import com.melvilor.base.widget.CustomInputView;
import com.melvilor.base.widget.CustomTextViewLayoutSelect;
import com.melvilor.base.widget.CustomTextViewLayoutSelectEdit;
import com.melvilor.base.widget.CustomTextViewListLayout;
import com.melvilor.base.widget.CustomTimerView;
import com.melvilor.base.widget.CustomWaittingLayout;
import com.melvilor.base.widget.MessageDialog;
import com.melvilor.cloud.FunctionType;
import com.melvilor.cloud.ShareDataUploadActivity;
import com.melvilor.device.command.CommandItem;
import com.melvilor.device.command.CommandType;
import com.melvilor.device.command.DeviceCommand;
import com.melvilor.device.command.DeviceLinkManager;
import com.melvilor.device.command.DeviceManager;
import com.melvilor.device.command.DirectionTypeRegistry;
import com.melvilor.device.command.NtripCommandSender;
import com.melvilor.device.command.ConnectionManager;
import com.melvilor.device.ntrip.ConnectMode;
import com.melvilor.device.ntrip.CorsAccountLoader;
import com.melvilor.device.ntrip.MountPointManager;
import com.melvilor.device.ntrip.NtripClient;
import com.melvilor.device.ntrip.NtripServerManager;
import com.melvilor.project.ProjectManager;
import com.melvilor.software.settings.NtripCorsConfig;
import com.melvilor.software.settings.SystemConfig;

import app.device.link.ConnectListener;
import app.survey.config.CoordinateSystemType;
import app.survey.config.DataLinkType;
import app.survey.config.MeasureSetting;
import app.survey.config.NetworkType;
import app.survey.config.NtripConfig;
import app.survey.config.PppSourceItem;
import app.survey.config.RadioConfig;
import app.survey.config.ReceiverConfig;
import app.survey.config.WorkMode;
import app.survey.config.RtcmNodeType;
import app.survey.config.RtkConfig;
import app.event.CountEvent;
import app.event.DisconnectEvent;
import app.event.EventPoster;
import app.event.FeatureEvent;
import app.event.IntStringEvent;
import app.event.MessageEvent;
import app.event.NotifyEvent;
import app.event.RequestEvent;
import app.event.StartEvent;
import app.event.VisibleEvent;

import java.util.ArrayList;

// 流动站设置activity
public class RoverModeSettingActivity extends CommonEventBaseActivity implements View.OnClickListener 
{
	/**
	 * Loaded from NtripCorsConfig in onCreate, passed to and read back from the data link editor
	 * for ExtendSource, and stored with the NTRIP settings in saveInputToParams and
	 * startCorsConnection. When true, shareConfig blanks the NTRIP password in the shared copy.
	 */
	private boolean encryptPassword = false;

	// 基本参数
	public MeasureSetting basicParam = new MeasureSetting();

	// 连接设置
	public ReceiverConfig linkConfig = new ReceiverConfig();

	/**
	 * Shared listener for command batches started by applySettings and by handler message 18. On
	 * success it posts message 4, so the stay-or-close decision runs on the handler. On failure it
	 * only refreshes the buttons, which leaves the screen open for a retry. requestMountPoint and
	 * finish() set the layout's listener to null so that their batches never reach this code.
	 */
	CustomCommandWaittingLayout.CommandListener commandListener = new CustomCommandWaittingLayout.CommandListener() {

		@Override
		public void onCommandFinished(boolean bResult) 
		{
			if (bResult)
			{
				if (null != handler)
				{
					// 命令执行成功
					handler.sendEmptyMessage(4);
				}
			}
			else
			{
				refreshButtonState();
			}
		}

		@Override
		public void onCancel() 
		{

		}
	};
	
	/**
	 * Set on each Apply click to whether the custom language is Chinese, and read by applySettings
	 * to decide whether the CORS prompt screen may open. onActivityResult clears it before calling
	 * applySettings again, so the second pass cannot open the prompt a second time.
	 */
	private boolean promptPending = false;
	
	
	/**
	 * Running byte count for the receive dial, kept modulo 8000 to match the dial maximum set in
	 * initViews. For example, 7500 plus a 1000-byte event gives 8500, stored as 500.
	 */
	int receivedLength = 0;
	/**
	 * Bytes counted within the current wall-clock second by onEventMainThread(FeatureEvent), shown
	 * as "<n>B" under the dial. It restarts from the event's length when the second changes.
	 */
	int totalReceivedLength = 0;
	/**
	 * Time in milliseconds of the event that opened the current one-second window. Only its
	 * whole-second part is compared.
	 */
	long lastDataTime = 0;
	
	// ppk 设置
	private boolean ppkEnable = false;

	/**
	 * Main-thread handler that turns each what-code into a UI action. Every event callback and the
	 * account-loader callback post here instead of touching views directly, so the views are
	 * changed on one thread in arrival order.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case 0: //接收数据长度
			{
				// Dial updates are dropped while the CORS panel is hidden, so receivedLength does
				// not grow during that time.
				if (findViewById(R.id.linearLayout_Cors).getVisibility() != View.VISIBLE)
				{
					return;
				}

				CustomTimerView revTimerView = (CustomTimerView) findViewById(R.id.timerView_Rev);
				
				// The length of this event is added, and the 8000 wrap keeps the dial position
				// inside its range.
				receivedLength += msg.getData().getInt("length");
				receivedLength %= 8000;
				revTimerView.setPosValue(receivedLength);

				// totalLength is the per-second sum computed in onEventMainThread(FeatureEvent),
				// not this wrapped running count.
				revTimerView.setPromptTextString(String.format("%dB", msg.getData().getInt("totalLength")));
			}
			break;
			case 1: // 显示文字
			{
				AppHelper.showToastMessage(msg.getData().getString("Status"), true);
				// Status text can follow a start or stop of the NTRIP client, so the buttons are
				// refreshed after the toast.
				refreshButtonState();
			}
			break;
			case 2: // 基准站和移动站数据链设置改变
			{
				// 更新信息窗口
				refreshBasicInfo();
			}
			break;
			case 3: //获取挂载点
			{
				// The success flag comes from a VisibleEvent. It is either a real result or the
				// false event posted by countdownRunnable after 60 seconds. The list is saved only
				// on success.
				if (msg.getData().getBoolean("success"))
				{
					MountPointManager.getInstance().saveMountPointList();

					// Each outcome passes its string resource id to clearTextById.
					clearTextById(R.string.string_prompt_get_mount_point_list_succeeded);
				}
				else
				{
					clearTextById(R.string.string_prompt_get_mount_point_failed);
				}
				
				// The waiting overlay shown by requestMountPoint is hidden in both cases.
				setWaitingVisible(false);
			}
			break;
			case 4: //Waitting结束
			{
				// Runs after a command batch succeeds. With the CORS panel visible and the
				// config's family flag set, the screen stays open: ExtendSource starts the CORS
				// connection and every other mode only refreshes the buttons. In all other cases
				// the screen closes.
				if (getVisibilityById(R.id.linearLayout_Cors) == View.VISIBLE && AppHelper.getConfig().isTersusFamily())
				{
					if (linkConfig.workMode == DataLinkType.ExtendSource)
					{
						startCorsConnection();
					}
					else
					{
						refreshButtonState();
					}
					return;
				}

				// The custom input view is hidden first because the overridden finish() would
				// otherwise just hide that view and return without closing.
				setVisibilityById(R.id.inputViewCustom, View.GONE);
				finish();
			}
			break;
			case 5: //主机网络连接状态
			{
				String strPrompt = "";
				// The code comes from onEventMainThread(IntStringEvent): 0 means no field was
				// zero, and 1 to 5 give the first field that was zero. Any other value leaves the
				// prompt empty, but the prompt view is still made visible.
				switch (msg.getData().getInt("ErrorCode"))
				{
				case 0: // 0 发送
					strPrompt = getString(R.string.SYS_GPRS_STAT_TRANSFER);
					break;
				case 1: // 1 初始化设置失败
					strPrompt = getString(R.string.SYS_GPRS_STAT_INITFAIL);
					break;
				case 2: // 2 SIM卡错误
					strPrompt = getString(R.string.SYS_GPRS_SIM_NOT_READY);
					break;
				case 3: // 3 网络注册失败
					strPrompt = getString(R.string.SYS_GPRS_REGISTER_ERROR);
					break;
				case 4: // 4 连接服务器失败
					strPrompt = getString(R.string.SYS_GPRS_STAT_CONNECTFAIL);
					break;
				case 5: // 5 解析错误
					strPrompt = getString(R.string.SYS_GPRS_STAT_PROTOCOLFAIL);
					break;
				default:
					break;
				}
				setTextById(R.id.textView_Prompt, strPrompt);
				setVisibilityById(R.id.textView_Prompt, View.VISIBLE);
			}
			break;
			case 6: //刷新按钮状态
			{
				refreshButtonState();
			}
			break;
			case 7: //显示等待
			{
				// Posted when a CountEvent carries 0. It shows the generic wait label, unlike
				// requestMountPoint, which sets its own label.
				CustomWaittingLayout waittingLayout = (CustomWaittingLayout) findViewById(R.id.waittingLayout);
				waittingLayout.setLabel(getString(R.string.toast_wait));
				
				setWaitingVisible(true);
			}
			break;
			case 8: //显示激活时间
			{
				String strServerName = "";
				
				// The server name is only looked up for ExtendSource. Unlike refreshButtonState,
				// this case does not also require an isCmccFamily connect mode.
				if (linkConfig.workMode == DataLinkType.ExtendSource)
				{
					strServerName = NtripClient.getInstance().getServerName();
				}
				
				if (!strServerName.isEmpty())
				{
					setVisibilityById(R.id.editText_ExpiryDate, View.VISIBLE);
					setTextById(R.id.editText_ExpiryDate, TextUtil.format2("%s:%s", getString(R.string.label_activate_time), strServerName));
				}
				else
				{
					setVisibilityById(R.id.editText_ExpiryDate, View.GONE);
				}
				
				setWaitingVisible(false);
			}
			break;
			case 9: //发送PPK记录命令
			{
				// The raw log command is written straight to the link only when NtripCommandSender
				// has no queued commands (count 0 or less), so it is never sent in the middle of a
				// batch.
				if (NtripCommandSender.getInstance().getCommandCount() <= 0)
				{
					DeviceLinkManager.getInstance().sendCommand("HLOG PPK\r\n");
				}
			}
			break;
			case 10: //PPK配置消息
			{
				// Syncs from the device's rover settings only when autoSave differs from the
				// cached ppkEnable. maxRecords and pin are copied only in that case, so a change
				// to them alone does not refresh the summary.
				if (ppkEnable != DeviceManager.getInstance().rtkConfig.roverSettings.autoSave)
				{
					ppkEnable = DeviceManager.getInstance().rtkConfig.roverSettings.autoSave;

					basicParam.autoSave = ppkEnable;
					
					basicParam.maxRecords = DeviceManager.getInstance().rtkConfig.roverSettings.maxRecords;
					basicParam.pin = DeviceManager.getInstance().rtkConfig.roverSettings.pin;
					
					refreshBasicInfo();
				}
			}
			break;
			case 17: //账号获取失败
			{
				setWaitingVisible(false);
			}
			break;
			case 18: //账号获取成功
			{
				// Success result of the account fetch started in applySettings. The loader
				// callback has already written host, port, user, password and mount point into
				// linkConfig.ntripSettings, so the rover commands built here include them.
				setWaitingVisible(false);
				DeviceCommand deviceCommand = DeviceCommand.getInstance();

				ArrayList<CommandItem> commandList = deviceCommand.getRoverItems(basicParam, linkConfig);
				// A null command list sends nothing. The overlay is already hidden, so the screen
				// just stays as it is.
				if (commandList != null)
				{
					// 发送设置命令
					NtripCommandSender.getInstance().setCommands(commandList);

					CustomCommandWaittingLayout commandWattingLayout = (CustomCommandWaittingLayout)findViewById(R.id.commandWaittingLayout);
					commandWattingLayout.setOnCommandListener(commandListener);
					commandWattingLayout.start();
				}
			}
			break;
			default:
				break;
			}
		}
	};

	/**
	 * Called from onCreate and from onConfigurationChanged after each setContentView, so it
	 * rebuilds all selectors and listeners from scratch. It only fills choices and wires
	 * listeners. The current values from basicParam and linkConfig are pushed into the widgets
	 * afterwards by refreshBasicInfo.
	 */
	private void initViews() 
	{
		setClickListenerById(R.id.button_MountPoint, this);
		setClickListenerById(R.id.button_Share, this);
		setClickListenerById(R.id.button_Save_As, this);
		setClickListenerById(R.id.button_Apply, this);
		setClickListenerById(R.id.button_Start, this);
		setClickListenerById(R.id.button_Stop, this);
		setClickListenerById(R.id.button_Detail, this);
		
		// For these four command types, the phone-network option is forced on and disabled. As a
		// result, requestMountPoint always takes the in-app NtripClient path when the option is
		// visible.
		if (DeviceCommand.getInstance().getCommandType() == CommandType.TYPE_COMMAND_ALLYNAV
				|| DeviceCommand.getInstance().getCommandType() == CommandType.TYPE_COMMAND_NORTH
				|| DeviceCommand.getInstance().getCommandType() == CommandType.TYPE_COMMAND_QXWZ
				|| DeviceCommand.getInstance().getCommandType() == CommandType.TYPE_COMMAND_ICEGPS)
		{
			// 强制使用手机网络
			setCheckedById(R.id.checkButton_RoverUsePhoneNetwork, true);
			setViewEnabled(R.id.checkButton_RoverUsePhoneNetwork, false);
		}
		
		CustomInputView inputViewCustom = (CustomInputView)findViewById(R.id.inputViewCustom);
		// The mount-point text field is tied to the custom input view only when SystemConfig
		// reports ready.
		if (inputViewCustom != null && SystemConfig.getInstance().isReady())
		{
			bindInputView(R.id.editText_MountPoint, inputViewCustom);
		}

		CustomCheckButton checkButtonAuto = (CustomCheckButton)findViewById(R.id.checkButton_Auto);
		// The auto-connect flag is written to NtripCorsConfig and saved on every toggle, not at
		// Apply time.
		checkButtonAuto.setChecked(NtripCorsConfig.getInstance().isAutoConnect());
		checkButtonAuto.setOnCheckedChangeListener(new CustomCheckButton.OnCheckedChangeListener() 
		{
			@Override
			public void onCheckedChanged(Button buttonView, boolean isChecked) 
			{
				NtripCorsConfig.getInstance().setAutoConnect(isChecked);

				NtripCorsConfig.getInstance().saveDefault();
			}
		});
		
		// 电台基站已改变
		setCheckedById(R.id.checkButton_UhfBaseChanged, SystemConfig.getInstance().isBaseChangeUhfPrompt());
		// Both base-changed prompt checks are seeded from SystemConfig and saved on each toggle.
		// finish() also writes the network flag, treating a hidden check as false.
		setCheckedById(R.id.checkButton_NetworkBaseChanged, SystemConfig.getInstance().isBaseChangeNetworkPrompt());
		CustomCheckButton checkButtonUhfBaseChanged = (CustomCheckButton)findViewById(R.id.checkButton_UhfBaseChanged);
		checkButtonUhfBaseChanged.setOnCheckedChangeListener(new CustomCheckButton.OnCheckedChangeListener() 
		{
			@Override
			public void onCheckedChanged(Button buttonView, boolean isChecked) 
			{
				SystemConfig.getInstance().setBaseChangeUhfPrompt(isChecked);
				SystemConfig.getInstance().saveConfig();
			}
		});
		
		CustomCheckButton checkButtonNetworkBaseChanged = (CustomCheckButton)findViewById(R.id.checkButton_NetworkBaseChanged);
		checkButtonNetworkBaseChanged.setOnCheckedChangeListener(new CustomCheckButton.OnCheckedChangeListener() 
		{
			@Override
			public void onCheckedChanged(Button buttonView, boolean isChecked) 
			{
				SystemConfig.getInstance().setBaseChangeNetworkPrompt(isChecked);
				SystemConfig.getInstance().saveConfig();
			}
		});

		CustomTimerView revTimerView = (CustomTimerView) findViewById(R.id.timerView_Rev);
		// Dial mode 99 with a maximum of 8000, which matches the modulo used in handler case 0.
		revTimerView.setMode(99);
		revTimerView.setMaxValue(8000);

		// NTRIP use is disabled on the device link while this screen is open. onDestroy enables it
		// again.
		DeviceLinkManager.getInstance().setNtripDisabled(true);

		// 挂载点选择Mode
		initMountPointSelect();
		
		// 基本信息配置
		CustomTextViewListLayout basicInfoLayout = (CustomTextViewListLayout) findViewById(R.id.linearLayout_BasicInfo);
		basicInfoLayout.setVisibility(DeviceCommand.getInstance().isBasicInfoVisible() ? View.VISIBLE : View.GONE);
		// Opens the basic-parameter editor. The extra keys differ from the field names:
		// "ElevationMask" carries pollInterval, "DiffAge" carries timeout, "PPKEnable" carries
		// autoSave, "PointName" carries pin and "RecordInterval" carries maxRecords.
		// onActivityResult reads the same keys back, and the view id serves as the request code.
		basicInfoLayout.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				Intent intent = new Intent(RoverModeSettingActivity.this, EditRoverBasicParamActivity.class);

				intent.putExtra("ElevationMask", basicParam.pollInterval);
				intent.putExtra("DiffAge", basicParam.timeout);
				intent.putExtra("PPKEnable", basicParam.autoSave);
				intent.putExtra("PointName", basicParam.pin);
				intent.putExtra("RecordInterval", basicParam.maxRecords);

				startActivityForResult(intent, R.id.linearLayout_BasicInfo);

			}
		});

		// 基本信息配置管理
		basicInfoLayout.setOnRightClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				// Opens the saved-configuration manager filtered to the Rover work mode. A chosen
				// config returns under request code imageView_Select with a "ParamKeyId" extra.
				Intent intent1 = new Intent(RoverModeSettingActivity.this, DeviceWorkModeConfigManageActivity.class);

				intent1.putExtra("DeviceWordMode", WorkMode.Rover.getCode());
				startActivityForResult(intent1, R.id.imageView_Select);
			}
		});

		// 截止角度
		if (!DeviceCommand.getInstance().isRtkMode() && !DeviceCommand.getInstance().showDiffDelay() && DeviceCommand.getInstance().isBasicInfoVisible())
		{
			// In this case the summary value is hidden and a cut-angle editor is shown instead.
			// saveInputToParams checks getValueVisibility() == GONE to know that it must read
			// pollInterval from this editor.
			basicInfoLayout.setValueVisibility(View.GONE);
			
			CustomTextViewLayoutSelectEdit layoutSelectEdit_CutAngle = (CustomTextViewLayoutSelectEdit) findViewById(R.id.editText_CutAngle);
			layoutSelectEdit_CutAngle.addValueArray(new String[] { "1", "2", "3", "5", "10", "15", "20", "25", "30", "35", "40", "45" });
			setVisibilityById(R.id.editText_CutAngle, View.VISIBLE);
		}

		// 连接Mode
		CustomTextViewLayoutSelect selectConnectMode = (CustomTextViewLayoutSelect)findViewById(R.id.layoutSelect_Connect_Mode);

		// 接电台
		CustomCheckButton uhfRelayCheck = (CustomCheckButton)findViewById(R.id.checkButton_UhfRelay);
		uhfRelayCheck.setOnCheckedChangeListener(new CustomCheckButton.OnCheckedChangeListener() 
		{
			@Override
			public void onCheckedChanged(Button buttonView, boolean isChecked) 
			{
				// The relay panel follows the check only while the check itself is visible.
				// updateDataLinkInfo sets the same pair when it re-renders.
				setVisibilityById(R.id.linearLayout_Relay, getVisibilityById(R.id.checkButton_UhfRelay) == View.VISIBLE && isChecked ? View.VISIBLE : View.GONE);
			}
		});

		// 连接模式改变
		selectConnectMode.setOnItemSelectListener(new CustomTextViewLayoutSelect.OnItemSelectListener() 
		{
			@Override
			public void onItemSelected(View v, String value, int index) 
			{
				// The selector's index is passed to ConnectMode.fromCode. The mode is stored in
				// baseSettings for Network and in ntripSettings for ExtendSource. Any other work
				// mode stores nothing and leaves both flags false, which hides the three selector
				// panels below.
				boolean bShowDataTypeVisible = false;
				boolean bShowSysVisible = false;

				ConnectMode mode = ConnectMode.fromCode(index);
				
				if (linkConfig.workMode == DataLinkType.Network)
				{
					linkConfig.baseSettings.connectMode = mode;
					
					// For Network, only these two modes show the data-type and system selectors,
					// and the auto-connect check is always hidden.
					bShowDataTypeVisible = mode == ConnectMode.CMCC_TERSUS || mode == ConnectMode.CMCC_HI_TARGET;
					bShowSysVisible = bShowDataTypeVisible;

					setVisibilityById(R.id.checkButton_Auto, View.GONE);
				}
				else if (linkConfig.workMode == DataLinkType.ExtendSource)
				{
					linkConfig.ntripSettings.connectMode = mode;
					
					bShowDataTypeVisible = false;
					bShowSysVisible = false;

					// For ExtendSource, the first group of modes shows only the system selector,
					// the second group shows both selectors, and any other mode shows neither. The
					// auto-connect check is visible for every ExtendSource mode.
					if (mode == ConnectMode.CORS_CONNECT_MODE_CMCC_ALLY_NAV 
							|| mode == ConnectMode.CORS_CONNECT_MODE_CMCC_ALPHA
							|| mode == ConnectMode.CORS_CONNECT_MODE_CMCC_STONEX
							|| mode == ConnectMode.CORS_CONNECT_MODE_CMCC_PING_GIS
							|| mode == ConnectMode.CORS_CONNECT_MODE_KPL)
					{
						bShowDataTypeVisible = false;
						bShowSysVisible = true;
					}
					else if (mode == ConnectMode.CORS_CONNECT_MODE_CMCC_TERSUS
							|| mode == ConnectMode.CORS_CONNECT_MODE_CMCC_TAIXUAN
							|| mode == ConnectMode.CORS_CONNECT_MODE_CMCC_COLUD_MAP)
					{
						bShowDataTypeVisible = true;
						bShowSysVisible = true;
					}

					setVisibilityById(R.id.checkButton_Auto, View.VISIBLE);
				}
				
				setVisibilityById(R.id.linearLayout_CMCC_ALLY_NAV, bShowDataTypeVisible || bShowSysVisible ? View.VISIBLE : View.GONE);
				setVisibilityById(R.id.layoutSelect_DataType, bShowDataTypeVisible ? View.VISIBLE : View.GONE);
				setVisibilityById(R.id.layoutSelect_SystemType, bShowSysVisible ? View.VISIBLE : View.GONE);
				
				// Re-renders the link summary, mount-point fields and panels for the newly chosen
				// mode.
				updateDataLinkInfo();
			}
		});

		// 连接数据链类型
		CustomTextViewLayoutSelect selectDataLink = (CustomTextViewLayoutSelect)findViewById(R.id.layoutSelect_DataLink);

		selectDataLink.setOnItemSelectListener(new CustomTextViewLayoutSelect.OnItemSelectListener() 
		{
			@Override
			public void onItemSelected(View v, String value, int index) 
			{
				boolean bShowPPPDataType = false;
				boolean bShowPPPSystem = false;

				// The index is taken as a DataLinkType code and replaces linkConfig.workMode
				// before the connect-mode list is rebuilt for that mode.
				linkConfig.workMode = DataLinkType.fromCode(index);

				CustomTextViewLayoutSelect selectConnectMode = (CustomTextViewLayoutSelect) findViewById(R.id.layoutSelect_Connect_Mode);
				selectConnectMode.clearItems();
				boolean bShowCmccItem = false;
				
				switch (linkConfig.workMode)
				{
					case Network:
					{
						ArrayList<ConnectMode> configList = DeviceManager.getInstance().getConnectModes(WorkMode.Rover);
						for (ConnectMode connectMode : configList)
						{
							// The connect-mode selector is shown only if at least one listed mode
							// is in the isCmccFamily group. Otherwise it is hidden, and
							// updateDataLinkInfo shows the mode as a text row instead.
							bShowCmccItem |= connectMode.isCmccFamily();

							selectConnectMode.addLabelWithId(connectMode.getDisplayName(), connectMode.getCode());
						}

						selectConnectMode.setVisibility(bShowCmccItem ? View.VISIBLE : View.GONE);

						// These Network and ExtendSource branches do not call updateDataLinkInfo
						// themselves. They only select the stored mode by id.
						selectConnectMode.selectById(linkConfig.baseSettings.selectConnectMode(WorkMode.Rover).getCode());
					}
						break;
					case ExtendSource:
					{
						// 是否列出全部连接模式
						boolean bShowAllModes = true;
						if (DeviceCommand.getInstance().getCommandType() == CommandType.TYPE_COMMAND_TX
								&& !DeviceManager.getInstance().deviceInfo.ownerName.isEmpty())
						{
							StringSplitter sp = new StringSplitter();
							// ownerName is split on '|', and field 1, read as a boolean, decides
							// whether every mode is listed. When it is false, only isCmccFamily
							// modes are kept.
							sp.split(DeviceManager.getInstance().deviceInfo.ownerName, "\\|");
							
							bShowAllModes = sp.getBoolean(1);
						}
						
						ArrayList<ConnectMode> configList = NtripCorsConfig.getInstance().getAvailableConnectModes(WorkMode.Rover);
						for (ConnectMode connectMode : configList)
						{
							if (!bShowAllModes && !connectMode.isCmccFamily())
							{
								continue;
							}

							bShowCmccItem |= connectMode.isCmccFamily();

							selectConnectMode.addLabelWithId(connectMode.getDisplayName(), connectMode.getCode());
						}

						selectConnectMode.setVisibility(bShowCmccItem ? View.VISIBLE : View.GONE);

						selectConnectMode.selectById(linkConfig.ntripSettings.selectConnectMode(WorkMode.Rover).getCode());
					}

					break;
					
					default:
					{
						bShowPPPDataType = false;
						bShowPPPSystem = false;

						// For PPP, the source selector appears only when more than one PPP source
						// exists, and the system selector only for one command type. Every other
						// mode in this branch leaves both flags false.
						if (linkConfig.workMode == DataLinkType.PPP)
						{
							bShowPPPDataType = (DeviceManager.getInstance().getPppSources().size() > 1);
							bShowPPPSystem = (DeviceCommand.getInstance().getCommandType() == CommandType.TYPE_COMMAND_COMNAV);
						}
						
						setVisibilityById(R.id.linearLayout_CMCC_ALLY_NAV, View.GONE);
						setVisibilityById(R.id.linearLayout_PPP, View.GONE);
						setVisibilityById(R.id.checkButton_Auto, View.GONE);
						selectConnectMode.setVisibility(View.GONE);
						
						updateDataLinkInfo();
					}
					
					break;
				}
				
				// This runs after the switch for every mode, so the Network and ExtendSource
				// branches always hide the PPP panel.
				setVisibilityById(R.id.linearLayout_PPP, bShowPPPDataType || bShowPPPSystem ? View.VISIBLE : View.GONE);
				setVisibilityById(R.id.layoutSelect_PPPDataType, bShowPPPDataType ? View.VISIBLE : View.GONE);
				setVisibilityById(R.id.layoutSelect_PPPSystemType, bShowPPPSystem ? View.VISIBLE : View.GONE);
			}
		});
		
		// The device's rover data links are offered except DUAL, UHF_Network and ExtendSerialPort.
		// L-Band, RTX and PPP are then appended only when the device reports them.
		// ExtendSerialPort therefore reaches the code below only when linkConfig already holds it,
		// from the device or from a saved config.
		ArrayList<DataLinkType> dataLinks = DeviceManager.getInstance().getDataLinkTypes(WorkMode.Rover);
		for (int i = 0; i < dataLinks.size(); ++i)
		{
			DataLinkType item = dataLinks.get(i);
			if (DataLinkType.DUAL == item)
			{
				continue;
			}
			
			if (DataLinkType.UHF_Network == item)
			{
				continue;
			}
			
			if (DataLinkType.ExtendSerialPort == item)
			{
				continue;
			}
			
			selectDataLink.addLabelWithId(item.getDisplayName(), item.getCode());
		}

		if (DeviceManager.getInstance().hasLband())
		{
			selectDataLink.addLabelWithId(getString(R.string.string_link_lband), DataLinkType.L_Band.getCode());
		}
		if (DeviceManager.getInstance().hasRtx())
		{
			selectDataLink.addLabelWithId(getString(R.string.string_link_rtx), DataLinkType.RTX.getCode());
		}
		if (DeviceManager.getInstance().hasPpp())
		{
			selectDataLink.addLabelWithId(getString(R.string.string_link_ppp), DataLinkType.PPP.getCode());
		}
		
		// 连接数据链
		CustomTextViewListLayout selectLinkLayout = (CustomTextViewListLayout) findViewById(R.id.linearLayout_DataLink);
		// Opens the data-link editor with the current mode and the matching settings serialized by
		// toString(). Several extras can be set together, because the capability checks do not
		// exclude each other. "EditConnectMode" tells the editor whether the connect-mode selector
		// is visible here. The result is parsed per workMode in onActivityResult.
		selectLinkLayout.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				Intent intent1 = new Intent(RoverModeSettingActivity.this, EditRoverDataLinkParamActivity.class);
				intent1.putExtra("EditConnectMode", getVisibilityById(R.id.layoutSelect_Connect_Mode) == View.VISIBLE);
				intent1.putExtra("DataLinkType", linkConfig.workMode.getCode());
				
				if (linkConfig.workMode.isNetworkBased())
				{
					// 网络服务 基准站
					intent1.putExtra("NetworkParam", linkConfig.baseSettings.toString());
				}
				
				if (linkConfig.workMode.usesUhfRadio())
				{
					// 电台
					intent1.putExtra("UHFParam", linkConfig.networkSettings.toString());
				}
				
				if (linkConfig.workMode.isExternalLink())
				{
					// 外置电台
					intent1.putExtra("ExtRadioParam", linkConfig.radioSettings.toString());
				}
				
				switch (linkConfig.workMode)
				{
				case ExtendSource:
					// 蓝牙数传
					intent1.putExtra("BluetoothParam", linkConfig.ntripSettings.toString());
					intent1.putExtra("EncryptPassword", encryptPassword);
					break;
				case LONGLINK:
					// 长蓝牙数传
					intent1.putExtra("LongBluetoothParam", linkConfig.storageSettings.toString());
					break;
				case XLINK:
					// 网络服务 移动站
					intent1.putExtra("NetworkParam", linkConfig.baseSettings.toString());
					break;
				default:
					break;
				}

				startActivityForResult(intent1, R.id.linearLayout_DataLink);

			}
		});

		// 电台接收
		
		CustomTextViewListLayout selectRelayLayout = (CustomTextViewListLayout) findViewById(R.id.linearLayout_Relay);
		selectRelayLayout.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				// The relay editor receives the other link's settings: the UHF settings for a
				// network-based mode, and the network settings for a UHF-radio mode. If both
				// predicates held, the later puts would replace "DataLinkType".
				Intent intent1 = new Intent(RoverModeSettingActivity.this, EditBaseDataLinkParamActivity.class);
				intent1.putExtra("RoverModeSetting", true);

				if (linkConfig.workMode.isNetworkBased())
				{
					// 电台
					intent1.putExtra("DataLinkType", DataLinkType.UHF.getCode());
					intent1.putExtra("UHFParam", linkConfig.networkSettings.toString());
				}
				
				if (linkConfig.workMode.usesUhfRadio())
				{
					// 网络服务 基准站设置
					intent1.putExtra("DataLinkType", DataLinkType.Network.getCode());
					intent1.putExtra("NetworkParam", linkConfig.baseSettings.toString());
				}

				startActivityForResult(intent1, R.id.linearLayout_Relay);

			}
		});

		// 差分类型
		CustomTextViewLayoutSelect selectDataType = (CustomTextViewLayoutSelect)findViewById(R.id.layoutSelect_DataType);
		// The five RTCM node types are added with their codes as ids. Default index 4 applies
		// until updateDataLinkInfo selects the stored nodeType by id.
		selectDataType.addLabelWithId(RtcmNodeType.TYPE_NODE_1.getDescription(), RtcmNodeType.TYPE_NODE_1.getCode());
		selectDataType.addLabelWithId(RtcmNodeType.TYPE_NODE_9.getDescription(), RtcmNodeType.TYPE_NODE_9.getCode());
		selectDataType.addLabelWithId(RtcmNodeType.TYPE_NODE_3.getDescription(), RtcmNodeType.TYPE_NODE_3.getCode());
		selectDataType.addLabelWithId(RtcmNodeType.TYPE_NODE_4.getDescription(), RtcmNodeType.TYPE_NODE_4.getCode());
		selectDataType.addLabelWithId(RtcmNodeType.TYPE_NODE_11.getDescription(), RtcmNodeType.TYPE_NODE_11.getCode());

		selectDataType.setDefaultIndex(4);

		// 系统类型
		CustomTextViewLayoutSelect selectSystemType = (CustomTextViewLayoutSelect)findViewById(R.id.layoutSelect_SystemType);
		selectSystemType.addLabelWithId(CoordinateSystemType.TYPE_CGCS2000.getName(), CoordinateSystemType.TYPE_CGCS2000.getCode());
		selectSystemType.addLabelWithId(CoordinateSystemType.TYPE_WGS84.getName(), CoordinateSystemType.TYPE_WGS84.getCode());
		selectSystemType.addLabelWithId(CoordinateSystemType.TYPE_ITRF2008.getName(), CoordinateSystemType.TYPE_ITRF2008.getCode());
		// The extra system type is added unless the app id equals the one tested here and the v2
		// flag is off.
		if (AppHelper.getConfig().isCgcs2000v2Supported() || AppHelper.getConfig() != AppId.APP_ID_SURVEY_TAIXUAN_KPL)
		{
			selectSystemType.addLabelWithId(CoordinateSystemType.TYPE_CGCS2000_2.getName(),
					CoordinateSystemType.TYPE_CGCS2000_2.getCode());
		}

		// PPP 差分源
		CustomTextViewLayoutSelect selectPPPDataType = (CustomTextViewLayoutSelect)findViewById(R.id.layoutSelect_PPPDataType);
		// PPP sources are listed by name with their code as id. Id 0 is selected until
		// updateDataLinkInfo selects the stored protocol.
		ArrayList<PppSourceItem> pppSources = DeviceManager.getInstance().getPppSources();
		for (int i = 0; i < pppSources.size(); ++i)
		{
			PppSourceItem item = pppSources.get(i);
			selectPPPDataType.addLabelWithId(item.getName(), item.getCode());
		}
		
		selectPPPDataType.selectById(0);
		
		// PPP 坐标系统
		CustomTextViewLayoutSelect selectPPPSystemType = (CustomTextViewLayoutSelect)findViewById(R.id.layoutSelect_PPPSystemType);
		// PPP system ids are plain 0 and 1, not enum codes, and are stored as is in
		// dataLinkSettings.channel. The default of 1 selects the ITRF2008 entry.
		selectPPPSystemType.addLabelWithId(CoordinateSystemType.TYPE_WGS84.getName(), 0);
		selectPPPSystemType.addLabelWithId(CoordinateSystemType.TYPE_ITRF2008.getName(), 1);
		
		selectPPPSystemType.selectById(1);
	}
	
	/**
	 * Replaces the default click on the mount-point picker with a CustomInputActivity list in mode
	 * 1, built from MountPointManager's names, with the current text preselected.
	 */
	private void initMountPointSelect()
	{
		CustomTextViewLayoutSelectEdit layoutSelectEdit_MountPoint = (CustomTextViewLayoutSelectEdit) findViewById(R.id.layoutSelectEdit_MountPoint);
		layoutSelectEdit_MountPoint.setCustomClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CustomInputActivity.ResultListener inputListener = new CustomInputActivity.ResultListener() 
				{
					@Override
					public void onResult(String strResult, int nId) 
					{
						String mountPoint = strResult;
						
						// List entries may carry a bracketed suffix, which is cut from the first
						// '('. For example, "RTCM32(1.2km)" becomes "RTCM32". Both brackets must
						// sit past index 0, so an entry starting with '(' is kept whole.
						if (strResult.indexOf('(') > 0 && strResult.indexOf(')') > 0)
						{
							mountPoint = strResult.substring(0, strResult.indexOf('('));
						}
						
						layoutSelectEdit_MountPoint.acceptText(mountPoint);
					}
				};

				// The fourth sort option is added only when MountPointManager has a position,
				// since that is the only case where it is offered. The chosen index is stored as
				// the manager's mode, and the sorted list is fetched from the manager again.
				// resolveSortValue returns its input unchanged.
				CustomInputActivity.SortProvider sortProvider = new CustomInputActivity.SortProvider() {
					@Override
					public ArrayList<String> getValues() {
						ArrayList<String> modeList = new ArrayList<String>();
						modeList.add(getString(R.string.string_default));
						modeList.add(getString(R.string.label_sort_name_pos));
						modeList.add(getString(R.string.label_sort_name_neg));
						if (MountPointManager.getInstance().isPositionReady()) {
							modeList.add(getString(R.string.label_sort_dist_pos));
						}

						return modeList;
					}

					@Override
					public int getSelectedIndex() {
						return MountPointManager.getInstance().getMode();
					}

					@Override
					public void setSelectedIndex(int nMode) {
						MountPointManager.getInstance().setMode(nMode);
					}

					@Override
					public ArrayList<String> getSortedValues() {
						return MountPointManager.getInstance().getMountPointNames();
					}

					@Override
					public String resolveSortValue(String stringValue) {
						return stringValue;
					}
				};

				CustomInputActivity.InputIntentBuilder builder = new CustomInputActivity.InputIntentBuilder(RoverModeSettingActivity.this);
				builder.mode(1);
				builder.valueList(MountPointManager.getInstance().getMountPointNames());
				builder.selectedValue(layoutSelectEdit_MountPoint.getText());
				builder.title(getString(R.string.string_ntrip_mount_point));
				builder.listener(inputListener);
				builder.sortListener(sortProvider);
				builder.show();
			}
		});
	}

	
	/**
	 * Has two roles, decided by the Apply button's label. When refreshButtonState has labelled the
	 * button stop, it sends a single idle command and stops the NTRIP client. Otherwise it copies
	 * inputs into the fields and may divert to the CORS prompt or to an asynchronous account
	 * fetch. It then builds the rover command batch, optionally starts the NTRIP client, and runs
	 * the batch through the waiting layout.
	 */
	private void applySettings()
	{
		if (AppHelper.getConfig().isTersusFamily() && getTextById(R.id.button_Apply).equals(getString(R.string.button_stop)))
		{
			// 停止
			ArrayList<CommandItem> commandList = new ArrayList<CommandItem>();

			// Idle command: the reply is matched against the response text, with 3 retries and a
			// timeout value of 9.
			CommandItem commandItem = new CommandItem();
			commandItem.command = "mode idle";
			commandItem.response = "<mode-idle";
			commandItem.retryCount = 3;
			commandItem.timeout = 9;
			commandItem.description = AppHelper.getStringById(R.string.command_function_set_rover_mode);
			commandList.add(commandItem);
			
			// The local role is cleared only while the device is connected, so that the refresh
			// relabels Apply back to apply.
			if (DeviceManager.getInstance().isConnected())
			{
				DeviceManager.getInstance().rtkConfig.role = WorkMode.NULL;
				refreshButtonState();
			}

			NtripClient.getInstance().stop();
			
			NtripCommandSender.getInstance().setCommands(commandList);
			CustomCommandWaittingLayout commandWattingLayout = (CustomCommandWaittingLayout)findViewById(R.id.commandWaittingLayout);
			commandWattingLayout.setOnCommandListener(commandListener);
			commandWattingLayout.start(false);
			
			return;
		}
		
		// Must run before any command is built, because getRoverItems reads basicParam and
		// linkConfig. For ExtendSource it also saves NtripCorsConfig.
		if (!saveInputToParams())
		{
			return;
		}
		
		// CORS设置提示
		if (promptPending && AppHelper.getConfig() == AppId.APP_ID_SURVEY_CLOUD_MAP && AppHelper.isChineseCustomLanguage())
		{
			// For one command type, the prompt opens when the chosen Network or ExtendSource
			// connect mode is not the one tested here. For all other command types it opens for
			// ExtendSource unless one of the two listed modes is chosen. The result returns under
			// request code button_Apply.
			if (DeviceCommand.getInstance().getCommandType() == CommandType.TYPE_COMMAND_TX
					&& (
							(linkConfig.workMode == DataLinkType.Network && linkConfig.baseSettings.selectConnectMode(WorkMode.Rover) != ConnectMode.CMCC_TAIXUAN)
							|| (linkConfig.workMode == DataLinkType.ExtendSource && linkConfig.ntripSettings.selectConnectMode(WorkMode.Rover) != ConnectMode.CORS_CONNECT_MODE_CMCC_TAIXUAN)
					)
			)
			{
				startActivityForResult(new Intent(this, CorsSettingPromptActivity.class), R.id.button_Apply);
				return;
			}
			
			if (DeviceCommand.getInstance().getCommandType() != CommandType.TYPE_COMMAND_TX
					&& linkConfig.workMode == DataLinkType.ExtendSource
					&& linkConfig.ntripSettings.selectConnectMode(WorkMode.Rover) != ConnectMode.CORS_CONNECT_MODE_QIANXUN
					&& linkConfig.ntripSettings.selectConnectMode(WorkMode.Rover) != ConnectMode.CORS_CONNECT_MODE_CMCC_COLUD_MAP)
			{
				startActivityForResult(new Intent(this, CorsSettingPromptActivity.class), R.id.button_Apply);
				return;
			}
		}
		
		if (DeviceCommand.getInstance().getCommandType() == CommandType.TYPE_COMMAND_QXWZ)
		{
			// For this command type and mode, credentials come from CorsAccountLoader. The
			// callback fills host, uses coordType.getLegacyCode() as the port and
			// nodeType.getRtcmName() as the mount point. It then posts 18 or 17, so the batch is
			// sent from the handler. Every other mode resets the loader and continues.
			if (linkConfig.workMode == DataLinkType.ExtendSource
					&& linkConfig.ntripSettings.selectConnectMode(WorkMode.Rover) == ConnectMode.CORS_CONNECT_MODE_CMCC_COLUD_MAP)
			{
				setWaitingVisible(true);
				
				CorsAccountLoader.getInstance().start(new CorsAccountLoader.AccountCallback()
				{
					@Override
					public void onResult(boolean success, String host, String user, String password)
					{
						if (success)
						{
							linkConfig.ntripSettings.host = host;
							linkConfig.ntripSettings.port = linkConfig.ntripSettings.coordType.getLegacyCode();
							linkConfig.ntripSettings.username = user;
							linkConfig.ntripSettings.password = password;
							linkConfig.ntripSettings.mountpoint = linkConfig.ntripSettings.nodeType.getRtcmName();
						}
						
						handler.sendEmptyMessage(success ? 18 : 17);
					}
				});
				
				return;
			}

			CorsAccountLoader.getInstance().reset();
		}
		
		DeviceCommand deviceCommand = DeviceCommand.getInstance();
		
		// The batch is built before the NTRIP client starts but sent after it.
		ArrayList<CommandItem> commandList = deviceCommand.getRoverItems(basicParam, linkConfig);

		// 启动差分连接
		if (linkConfig.workMode == DataLinkType.ExtendSource)
		{
			// The in-app client is started here only when the device is not connected and the
			// command type is not the account-loader one. When the auto-connect check is hidden,
			// auto-connect is forced on and saved first.
			if (deviceCommand.getCommandType() != CommandType.TYPE_COMMAND_QXWZ
					&& !DeviceManager.getInstance().isConnected())
			{
				if (((CustomCheckButton) findViewById(R.id.checkButton_Auto)).getVisibility() == View.GONE)
				{
					NtripCorsConfig.getInstance().setAutoConnect(true);

					NtripCorsConfig.getInstance().saveDefault();
				}

				NtripClient.getInstance().setNtripConfig(
						linkConfig.ntripSettings.selectConnectMode(WorkMode.Rover), 
						linkConfig.ntripSettings.host, 
						linkConfig.ntripSettings.port, 
						linkConfig.ntripSettings.username, 
						linkConfig.ntripSettings.password,
						linkConfig.ntripSettings.mountpoint,
						linkConfig.ntripSettings.nodeType,
						linkConfig.ntripSettings.coordType);

				// The new config is always handed to the client, but start() is skipped if the
				// client is already running.
				if (!NtripClient.getInstance().isStarted())
				{
					NtripClient.getInstance().start();
				}
			}
		}
		
		if (commandList != null)
		{
			// 发送设置命令
			NtripCommandSender.getInstance().setCommands(commandList);

			CustomCommandWaittingLayout commandWattingLayout = (CustomCommandWaittingLayout)findViewById(R.id.commandWaittingLayout);
			commandWattingLayout.setOnCommandListener(commandListener);
			commandWattingLayout.start();
		}
	}

	/**
	 * Resets and starts a once-per-second countdown. At 60 ticks it posts a false VisibleEvent,
	 * which reaches handler case 3 as a failure. A real result sets waitSeconds to 61, so the next
	 * tick makes it 62 and the runnable stops.
	 */
	private void requestMountPoint()
	{
		waitSeconds = 0;
		if (handler != null)
		{
			handler.postDelayed(countdownRunnable, 1000);
		}
		
		CustomCheckButton checkButtonRoverUsePhoneNetwork = (CustomCheckButton) findViewById(R.id.checkButton_RoverUsePhoneNetwork);
		// With the phone-network check visible and unchecked, the receiver fetches the list: NTRIP
		// channel commands are sent, with serverConfig only for a WIFI source. The listener is
		// null so that a success does not close the screen. Otherwise the in-app NtripClient asks
		// the caster directly.
		if (checkButtonRoverUsePhoneNetwork.getVisibility() == View.VISIBLE && !checkButtonRoverUsePhoneNetwork.isChecked())
		{
			DeviceCommand deviceCommand = DeviceCommand.getInstance();
			
			ArrayList<CommandItem> commandList = deviceCommand.getNtripItems(linkConfig.baseSettings, linkConfig.baseSettings.account, linkConfig.baseSettings.sourceType == NetworkType.TYPE_WIFI ? linkConfig.baseSettings.serverConfig : null);
			
			if (commandList != null)
			{
				// 发送数据通道设置命令
				NtripCommandSender.getInstance().setCommands(commandList);

				CustomCommandWaittingLayout commandWattingLayout = (CustomCommandWaittingLayout)findViewById(R.id.commandWaittingLayout);
				commandWattingLayout.setOnCommandListener(null);
				commandWattingLayout.start();
			}
		}
		else
		{
			NtripConfig tempNtripConfig = new NtripConfig();
			
			// When the check is visible, the Network settings are copied and their connect mode is
			// mapped to the matching CORS mode, NTRIP_ALLYNAV to its CORS twin and everything else
			// to plain CORS NTRIP. When the check is hidden, ntripSettings are used as they are.
			if (checkButtonRoverUsePhoneNetwork.getVisibility() == View.VISIBLE)
			{
				tempNtripConfig.copyFrom(linkConfig.baseSettings);
				
				if (linkConfig.baseSettings.selectConnectMode(WorkMode.Rover) == ConnectMode.NTRIP_ALLYNAV)
				{
					tempNtripConfig.connectMode = ConnectMode.CORS_CONNECT_MODE_NTRIP_ALLYNAV;
				}
				else
				{
					tempNtripConfig.connectMode = ConnectMode.CORS_CONNECT_MODE_NTRIP;
				}
			}
			else
			{
				tempNtripConfig.copyFrom(linkConfig.ntripSettings);	
			}

			NtripClient.getInstance().setConnectParams(tempNtripConfig.connectMode, tempNtripConfig.host, tempNtripConfig.port, tempNtripConfig.username, tempNtripConfig.password);

			NtripClient.getInstance().requestMountPoint();
			
			CustomWaittingLayout waittingLayout = (CustomWaittingLayout) findViewById(R.id.waittingLayout);
			waittingLayout.setLabel(getString(R.string.command_function_set_start_get_mount_point));
			setWaitingVisible(true);
		}
	}

	/**
	 * Saves the current settings under a user-given title. Visible selectors and mount-point text
	 * are applied only to the RtkConfig copy, so linkConfig itself is not changed by a save,
	 * unlike saveInputToParams.
	 */
	private void showSaveAsDialog()
	{
		@SuppressLint("InflateParams")
		View customView = LayoutInflater.from(AppHelper.currentActivity).inflate(R.layout.layout_input_name, null, false);

		MessageDialog dialog = new MessageDialog(AppHelper.currentActivity, customView,
				AppHelper.getStringById(R.string.command_function_save_config), AppHelper.getStringById(R.string.button_ok),
				AppHelper.getStringById(R.string.button_cancel));

		dialog.setListener(new MessageDialog.OnButtonClickListener()
		{
			@Override
			public void onPositiveClick(View customeView, DialogInterface dialog, int result)
			{
				CustomEditTextLayout editTextLayout = (CustomEditTextLayout) customeView.findViewById(R.id.editText_Name);

				RtkConfig rtkConfig = new RtkConfig();
				rtkConfig.title = editTextLayout.getText().toString();
				rtkConfig.role = WorkMode.Rover;
				rtkConfig.roverSettings.copyFrom(basicParam);
				rtkConfig.linkSettings.copyFrom(linkConfig);
				
				if (linkConfig.workMode == DataLinkType.Network)
				{
					CustomTextViewLayoutSelect selectDataType = (CustomTextViewLayoutSelect)findViewById(R.id.layoutSelect_DataType);
					if (selectDataType.getVisibility() == View.VISIBLE)
					{
						rtkConfig.linkSettings.baseSettings.nodeType = RtcmNodeType.fromCode(selectDataType.getSelectedId());
					}
					
					CustomTextViewLayoutSelect selectSystemType = (CustomTextViewLayoutSelect)findViewById(R.id.layoutSelect_SystemType);
					if (selectSystemType.getVisibility() == View.VISIBLE)
					{
						rtkConfig.linkSettings.baseSettings.coordType = CoordinateSystemType.fromCode(selectSystemType.getSelectedId());
					}

					if (getVisibilityById(R.id.linearLayout_MountPoint) == View.VISIBLE)
					{
						if (getVisibilityById(R.id.editText_MountPoint) == View.VISIBLE)
						{
							rtkConfig.linkSettings.baseSettings.mountPoint = RoverModeSettingActivity.this.getTextById(R.id.editText_MountPoint);
						}
						else
						{
							rtkConfig.linkSettings.baseSettings.mountPoint = RoverModeSettingActivity.this.getTextById(R.id.layoutSelectEdit_MountPoint);
						}
					}
				}
				else if (linkConfig.workMode == DataLinkType.ExtendSource)
				{
					CustomTextViewLayoutSelect selectDataType = (CustomTextViewLayoutSelect)findViewById(R.id.layoutSelect_DataType);
					if (selectDataType.getVisibility() == View.VISIBLE)
					{
						rtkConfig.linkSettings.ntripSettings.nodeType = RtcmNodeType.fromCode(selectDataType.getSelectedId());
					}
					
					CustomTextViewLayoutSelect selectSystemType = (CustomTextViewLayoutSelect)findViewById(R.id.layoutSelect_SystemType);
					if (selectSystemType.getVisibility() == View.VISIBLE)
					{
						rtkConfig.linkSettings.ntripSettings.coordType = CoordinateSystemType.fromCode(selectSystemType.getSelectedId());
					}
					
					if (getVisibilityById(R.id.linearLayout_MountPoint) == View.VISIBLE)
					{
						if (getVisibilityById(R.id.editText_MountPoint) == View.VISIBLE)
						{
							rtkConfig.linkSettings.ntripSettings.mountpoint = RoverModeSettingActivity.this.getTextById(R.id.editText_MountPoint);
						}
						else
						{
							rtkConfig.linkSettings.ntripSettings.mountpoint = RoverModeSettingActivity.this.getTextById(R.id.layoutSelectEdit_MountPoint);
						}
					}
				}
				else if (linkConfig.workMode == DataLinkType.PPP)
				{
					CustomTextViewLayoutSelect selectDataType = (CustomTextViewLayoutSelect)findViewById(R.id.layoutSelect_PPPDataType);
					if (selectDataType.getVisibility() == View.VISIBLE)
					{
						rtkConfig.linkSettings.dataLinkSettings.protocol = selectDataType.getSelectedId();
					}
					
					CustomTextViewLayoutSelect selectSystemType = (CustomTextViewLayoutSelect)findViewById(R.id.layoutSelect_PPPSystemType);
					if (selectSystemType.getVisibility() == View.VISIBLE)
					{
						rtkConfig.linkSettings.dataLinkSettings.channel = selectSystemType.getSelectedId();
					}
				}

				// Changes are committed only if save() succeeds, but the success prompt below is
				// shown in both cases.
				if (WorkModeConfigManager.getInstance().save(rtkConfig))
				{
					WorkModeConfigManager.getInstance().commitChanges();
				}

				clearTextById(R.string.toast_save_succeed);
			}

			@Override
			public void onNegativeClick(View customeView, DialogInterface dialog, int result)
			{

			}
		});

		dialog.show();
	}

	/**
	 * Builds the same RtkConfig copy as the save dialog and hands it to ShareDataUploadActivity.
	 * For Network, the copy's autoConnect is also set to false.
	 */
	private void shareConfig()
	{
		// 分享
		RtkConfig rtkConfig = new RtkConfig();
		rtkConfig.role = WorkMode.Rover;
		rtkConfig.roverSettings.copyFrom(basicParam);
		rtkConfig.linkSettings.copyFrom(linkConfig);

		if (linkConfig.workMode == DataLinkType.Network)
		{
			CustomTextViewLayoutSelect selectDataType = (CustomTextViewLayoutSelect)findViewById(R.id.layoutSelect_DataType);
			if (selectDataType.getVisibility() == View.VISIBLE)
			{
				rtkConfig.linkSettings.baseSettings.nodeType = RtcmNodeType.fromCode(selectDataType.getSelectedId());
			}
			
			CustomTextViewLayoutSelect selectSystemType = (CustomTextViewLayoutSelect)findViewById(R.id.layoutSelect_SystemType);
			if (selectSystemType.getVisibility() == View.VISIBLE)
			{
				rtkConfig.linkSettings.baseSettings.coordType = CoordinateSystemType.fromCode(selectSystemType.getSelectedId());
			}
			
			rtkConfig.linkSettings.autoConnect = false;
			if (getVisibilityById(R.id.linearLayout_MountPoint) == View.VISIBLE)
			{
				if (getVisibilityById(R.id.editText_MountPoint) == View.VISIBLE)
				{
					rtkConfig.linkSettings.baseSettings.mountPoint = getTextById(R.id.editText_MountPoint);
				}
				else
				{
					rtkConfig.linkSettings.baseSettings.mountPoint = getTextById(R.id.layoutSelectEdit_MountPoint);
				}
			}

		}
		else if (linkConfig.workMode == DataLinkType.ExtendSource)
		{
			CustomTextViewLayoutSelect selectDataType = (CustomTextViewLayoutSelect)findViewById(R.id.layoutSelect_DataType);
			if (selectDataType.getVisibility() == View.VISIBLE)
			{
				rtkConfig.linkSettings.ntripSettings.nodeType = RtcmNodeType.fromCode(selectDataType.getSelectedId());
			}
			
			CustomTextViewLayoutSelect selectSystemType = (CustomTextViewLayoutSelect)findViewById(R.id.layoutSelect_SystemType);
			if (selectSystemType.getVisibility() == View.VISIBLE)
			{
				rtkConfig.linkSettings.ntripSettings.coordType = CoordinateSystemType.fromCode(selectSystemType.getSelectedId());
			}

			if (getVisibilityById(R.id.linearLayout_MountPoint) == View.VISIBLE)
			{
				if (getVisibilityById(R.id.editText_MountPoint) == View.VISIBLE)
				{
					rtkConfig.linkSettings.ntripSettings.mountpoint = getTextById(R.id.editText_MountPoint);
				}
				else
				{
					rtkConfig.linkSettings.ntripSettings.mountpoint = getTextById(R.id.layoutSelectEdit_MountPoint);
				}
			}
		}
		else if (linkConfig.workMode == DataLinkType.PPP)
		{
			CustomTextViewLayoutSelect selectDataType = (CustomTextViewLayoutSelect)findViewById(R.id.layoutSelect_PPPDataType);
			if (selectDataType.getVisibility() == View.VISIBLE)
			{
				rtkConfig.linkSettings.dataLinkSettings.protocol = selectDataType.getSelectedId();
			}
			
			CustomTextViewLayoutSelect selectSystemType = (CustomTextViewLayoutSelect)findViewById(R.id.layoutSelect_PPPSystemType);
			if (selectSystemType.getVisibility() == View.VISIBLE)
			{
				rtkConfig.linkSettings.dataLinkSettings.channel = selectSystemType.getSelectedId();
			}
		}
		
		// Only the copy's NTRIP password is blanked. linkConfig keeps its own.
		if (encryptPassword)
		{
			rtkConfig.linkSettings.ntripSettings.password = "";
		}
		
		String strContent = rtkConfig.toString();
		String strFilePath = "";
		// Content over 256 characters is written to a cache file named by the MD5 hex of the
		// content, and only the path is sent with an empty content string. For example, a
		// 300-character config is sent as a file. If the file cannot be opened, the path is
		// cleared and the full text is sent inline.
		if (strContent.length() > 256)
		{
			String strFileName = TextUtil.md5Hex(strContent);
			strFilePath = TextUtil.format2("%s/%s", ProjectManager.getInstance().getCachePath(), strFileName);
			TextFileAccess file = new TextFileAccess(strFilePath);
			if (file.openForWrite())
			{
				file.writeString(strContent);
				file.closeStreams();
				
				strContent = "";
			}
			else
			{
				strFilePath = "";
			}
		}
		
		Intent intent1 = new Intent();
		intent1.setClass(RoverModeSettingActivity.this, ShareDataUploadActivity.class);
		
		intent1.putExtra("ShareFunctionType", FunctionType.TYPE_FUNCTION_DEVICE_CONFIG.getCode());
		intent1.putExtra("ShareContent", strContent);
		if (strFilePath.length() > 0)
		{
			intent1.putExtra("ShareFilePath", strFilePath);
		}
		
		startActivityForResult(intent1, R.id.button_Share);
	}

	/**
	 * Derives "started" from the NTRIP client, counting it only while the CORS panel is visible.
	 * It then sets the expiry text and the start/stop buttons, and enables every input only when
	 * nothing is started.
	 */
	private void refreshButtonState() 
	{
		View corsLayout = findViewById(R.id.linearLayout_Cors);
		
		boolean started = NtripClient.getInstance().isStarted();
		if (corsLayout.getVisibility() != View.VISIBLE)
		{
			started = false;
		}
		
		String strServerName = "";
		
		if (linkConfig.workMode == DataLinkType.ExtendSource)
		{
			// The activation text appears only for ExtendSource with an isCmccFamily connect mode
			// and a non-empty server name.
			if (linkConfig.ntripSettings.selectConnectMode(WorkMode.Rover).isCmccFamily())
			{
				strServerName = NtripClient.getInstance().getServerName();
			}
		}
		
		if (!strServerName.isEmpty())
		{
			setVisibilityById(R.id.editText_ExpiryDate, View.VISIBLE);
			setTextById(R.id.editText_ExpiryDate, TextUtil.format2("%s:%s", getString(R.string.label_activate_time), strServerName));
		}
		else
		{
			setVisibilityById(R.id.editText_ExpiryDate, View.GONE);
		}
		
		setVisibilityById(R.id.button_Start, started ? View.GONE : View.VISIBLE);
		setVisibilityById(R.id.button_Stop, started ? View.VISIBLE : View.GONE);
		
		if (AppHelper.getConfig().isTersusFamily())
		{
			if (DirectionTypeRegistry.getInstance().getCommandType() == CommandType.TYPE_COMMAND_TERSUS)
			{
				// Under the family flag and this command type, a device already in Rover role
				// relabels Apply as stop, which applySettings checks. It also counts as started,
				// so the inputs are locked.
				if (DeviceManager.getInstance().rtkConfig.role == WorkMode.Rover)
				{
					setTextById(R.id.button_Apply, getString(R.string.button_stop));
					started = true;
				}
				else
				{
					setTextById(R.id.button_Apply, getString(R.string.button_apply));
				}
				
				if (!started)
				{
					setVisibilityById(R.id.textView_Prompt, View.GONE);
				}
			}
		}
		
		CustomTextViewListLayout basicInfoLayout = (CustomTextViewListLayout) findViewById(R.id.linearLayout_BasicInfo);
		basicInfoLayout.setEnabled(!started);
		
		setViewEnabled(R.id.button_MountPoint, !started);
		setViewEnabled(R.id.editText_MountPoint, !started);
		setViewEnabled(R.id.layoutSelectEdit_MountPoint, !started);
		
		setViewEnabled(R.id.layoutSelect_Connect_Mode, !started);
		setViewEnabled(R.id.layoutSelect_DataLink, !started);
		setViewEnabled(R.id.linearLayout_DataLink, !started);
		setViewEnabled(R.id.checkButton_UhfRelay, !started);
		setViewEnabled(R.id.linearLayout_Relay, !started);

		setViewEnabled(R.id.layoutSelect_DataType, !started);
		setViewEnabled(R.id.layoutSelect_SystemType, !started);
		setViewEnabled(R.id.layoutSelect_PPPDataType, !started);
		setViewEnabled(R.id.layoutSelect_PPPSystemType, !started);
	}
	
	

	/**
	 * Rebuilds the data-link summary rows for the current workMode and sets the related widgets.
	 * These are which mount-point editor is used, the phone-network check, the CORS panel, both
	 * base-changed checks and the relay panel with its radio rows. The first argument of
	 * addLabelTextView matches the number of non-empty texts passed.
	 */
	private void updateDataLinkInfo()
	{
		boolean mountPointVisible = false;
		boolean mountPointSelectable = true;
		boolean linkRelayVisible = false;
		
		CustomTextViewListLayout lastLinkLayout = (CustomTextViewListLayout)findViewById(R.id.linearLayout_DataLink);
		lastLinkLayout.clearValues();

		switch (linkConfig.workMode)
		{
			case Network:
			{
				// 连接模式
				if (((CustomTextViewLayoutSelect) findViewById(R.id.layoutSelect_Connect_Mode)).getVisibility() == View.GONE)
				{
					lastLinkLayout.addLabelTextView(1, TextUtil.format2("%s:%s", getString(R.string.string_connect_mode), linkConfig.baseSettings.selectConnectMode(WorkMode.Rover).getDisplayName()), "", "", "");
				}

				// Each connect mode shows its own set of rows, and the password is always masked.
				// Modes that set mountPointVisible also load the stored mount point into an
				// editor.
				switch (linkConfig.baseSettings.selectConnectMode(WorkMode.Rover))
				{
					case TCP_CLIENT:
						lastLinkLayout.addLabelTextView(2, TextUtil.format2("%s:%s", getString(R.string.string_server_ip), linkConfig.baseSettings.host), TextUtil.format2("%s:%d", getString(R.string.string_remote_port), linkConfig.baseSettings.port), "", "");
						break;
					case AUTO_CASTER:
						lastLinkLayout.addLabelTextView(2, TextUtil.format2("%s:%s", getString(R.string.string_server_ip), linkConfig.baseSettings.host), TextUtil.format2("%s:%d/%d", getString(R.string.string_remote_port), linkConfig.baseSettings.sendPort, linkConfig.baseSettings.receivePort), "", "");
						break;
					case NTRIP:
						lastLinkLayout.addLabelTextView(2, TextUtil.format2("%s:%s", getString(R.string.string_server_ip), linkConfig.baseSettings.host), TextUtil.format2("%s:%d", getString(R.string.string_remote_port), linkConfig.baseSettings.port), "", "");
						lastLinkLayout.addLabelTextView(2, TextUtil.format2("%s:%s", getString(R.string.string_user), linkConfig.baseSettings.username), TextUtil.format2("%s:%s", getString(R.string.string_password), "******"), "", "");
						setTextById(R.id.layoutSelectEdit_MountPoint, linkConfig.baseSettings.mountPoint);
						mountPointVisible = true;
						break;
					case CUSTOM:
						lastLinkLayout.addLabelTextView(2, TextUtil.format2("%s:%s", getString(R.string.string_server_ip), linkConfig.baseSettings.host), TextUtil.format2("%s:%d", getString(R.string.string_remote_port), linkConfig.baseSettings.port), "", "");
						lastLinkLayout.addLabelTextView(2, TextUtil.format2("%s:%s", getString(R.string.string_user), linkConfig.baseSettings.username), TextUtil.format2("%s:%s", getString(R.string.string_password), "******"), "", "");
						setTextById(R.id.layoutSelectEdit_MountPoint, linkConfig.baseSettings.mountPoint);
						mountPointVisible = true;
						break;
					// These modes show no rows. They instead select the stored nodeType and
					// coordType in the selectors by code.
					case CMCC_HI_TARGET:
					case CMCC_TERSUS:
					case CMCC_TAIXUAN:
					{
						CustomTextViewLayoutSelect selectDataType = (CustomTextViewLayoutSelect)findViewById(R.id.layoutSelect_DataType);
						selectDataType.selectById(linkConfig.baseSettings.nodeType.getCode());

						CustomTextViewLayoutSelect selectSystemType = (CustomTextViewLayoutSelect)findViewById(R.id.layoutSelect_SystemType);
						selectSystemType.selectById(linkConfig.baseSettings.coordType.getCode());
					}
						break;
					case TERSUS_NET:
						setTextById(R.id.editText_MountPoint, linkConfig.baseSettings.mountPoint);
						mountPointVisible = true;
						// This mode uses the plain text editor and hides the picker and the list
						// button.
						mountPointSelectable = false;
						break;
					case NTRIP_ALLYNAV:
						setTextById(R.id.layoutSelectEdit_MountPoint, linkConfig.baseSettings.mountPoint);
						mountPointVisible = true;
						break;
					case CUSTOM2:
						lastLinkLayout.addLabelTextView(2, TextUtil.format2("%s:%s", getString(R.string.string_server_ip), linkConfig.baseSettings.host), TextUtil.format2("%s:%d", getString(R.string.string_remote_port), linkConfig.baseSettings.port), "", "");
						lastLinkLayout.addLabelTextView(2, TextUtil.format2("%s:%s", getString(R.string.string_group_number), linkConfig.baseSettings.mountPoint), TextUtil.format2("%s:%s", getString(R.string.string_sub_group_number), linkConfig.baseSettings.username), "", "");
						break;
					case CUSTOM3:
						lastLinkLayout.addLabelTextView(2, TextUtil.format2("%s:%s", getString(R.string.string_server_ip), linkConfig.baseSettings.host), TextUtil.format2("%s:%d", getString(R.string.string_remote_port), linkConfig.baseSettings.port), "", "");
						lastLinkLayout.addLabelTextView(1, TextUtil.format2("%s:%s", getString(R.string.string_huace_base_id), linkConfig.baseSettings.mountPoint), "", "", "");
						break;
					case PPP:
						lastLinkLayout.addLabelTextView(2, TextUtil.format2("%s:%s", getString(R.string.string_server_ip), linkConfig.baseSettings.host), TextUtil.format2("%s:%d", getString(R.string.string_remote_port), linkConfig.baseSettings.port), "", "");
						break;
					default:
						break;
				}
				
				// The GGA upload interval row is added only when the command set supports it.
				if (DeviceCommand.getInstance().isGgaIntervalSupported())
				{
					lastLinkLayout.addLabelTextView(1, TextUtil.format2("%s:%d", getString(R.string.string_ntrip_gga_upload_interval), linkConfig.baseSettings.updateInterval), "", "", "");
				}
				
				// The state is refreshed before isRelaySupported is read, which the relay
				// visibility depends on.
				DeviceCommand.getInstance().refreshState();
				linkRelayVisible = DeviceCommand.getInstance().isRelaySupported();
			}

				break;
			case ExtendSerialPort:
			{
				// The baud row is shown only when the extended serial port is enabled.
				if (DeviceCommand.getInstance().isExtendSerialEnabled())
				{
					lastLinkLayout.addLabelTextView(1, TextUtil.format2("%s:%d", getString(R.string.string_baud_rate), linkConfig.radioSettings.baudRate), "", "", "");
					
					boolean enabled = linkConfig.radioSettings.enabled;
				}
				
				linkRelayVisible = false;
			}

				break;
			case ExtendSource:
			{// 蓝牙
				// 连接模式

				if (((CustomTextViewLayoutSelect) findViewById(R.id.layoutSelect_Connect_Mode)).getVisibility() == View.GONE)
				{
					lastLinkLayout.addLabelTextView(1, TextUtil.format2("%s:%s", getString(R.string.string_connect_mode), linkConfig.ntripSettings.selectConnectMode(WorkMode.Rover).getDisplayName()), "", "", "");
				}

				switch (linkConfig.ntripSettings.selectConnectMode(WorkMode.Rover))
				{
					case CORS_CONNECT_MODE_TCP:
						lastLinkLayout.addLabelTextView(2, TextUtil.format2("%s:%s", getString(R.string.string_server_ip), linkConfig.ntripSettings.host), TextUtil.format2("%s:%d", getString(R.string.string_remote_port), linkConfig.ntripSettings.port), "", "");
						break;
					case CORS_CONNECT_MODE_NTRIP:
						lastLinkLayout.addLabelTextView(2, TextUtil.format2("%s:%s", getString(R.string.string_server_ip), linkConfig.ntripSettings.host), TextUtil.format2("%s:%d", getString(R.string.string_remote_port), linkConfig.ntripSettings.port), "", "");
						lastLinkLayout.addLabelTextView(2, TextUtil.format2("%s:%s", getString(R.string.string_user), linkConfig.ntripSettings.username), TextUtil.format2("%s:%s", getString(R.string.string_password), "******"), "", "");
						setTextById(R.id.layoutSelectEdit_MountPoint, linkConfig.ntripSettings.mountpoint);
						mountPointVisible = true;
						break;
					case CORS_CONNECT_MODE_HUACE:
						lastLinkLayout.addLabelTextView(2, TextUtil.format2("%s:%s", getString(R.string.string_server_ip), linkConfig.ntripSettings.host), TextUtil.format2("%s:%d", getString(R.string.string_remote_port), linkConfig.ntripSettings.port), "", "");
						lastLinkLayout.addLabelTextView(1, TextUtil.format2("%s:%s", getString(R.string.string_huace_base_id),
								linkConfig.ntripSettings.mountpoint), "", "", "");
						break;
					case CORS_CONNECT_MODE_ZHD:
						lastLinkLayout.addLabelTextView(2, TextUtil.format2("%s:%s", getString(R.string.string_server_ip),
								linkConfig.ntripSettings.host), TextUtil.format2("%s:%d",
								getString(R.string.string_remote_port), linkConfig.ntripSettings.port), "", "");
						lastLinkLayout.addLabelTextView(2, TextUtil.format2("%s:%s", getString(R.string.string_group_number),
								linkConfig.ntripSettings.username), TextUtil.format2("%s:%s",
								getString(R.string.string_sub_group_number), linkConfig.ntripSettings.password), "", "");
						break;
					case CORS_CONNECT_MODE_TERSUS_NET:
						setTextById(R.id.editText_MountPoint, linkConfig.ntripSettings.mountpoint);
						mountPointVisible = true;
						mountPointSelectable = false;
						break;
					case CORS_CONNECT_MODE_NTRIP_ALLYNAV:
						setTextById(R.id.layoutSelectEdit_MountPoint, linkConfig.ntripSettings.mountpoint);
						mountPointVisible = true;
						break;
					case CORS_CONNECT_MODE_CMCC_ALLY_NAV:
					case CORS_CONNECT_MODE_CMCC_ALPHA:
					case CORS_CONNECT_MODE_CMCC_STONEX:
					case CORS_CONNECT_MODE_CMCC_PING_GIS:
					case CORS_CONNECT_MODE_CMCC_TERSUS:
					case CORS_CONNECT_MODE_CMCC_TAIXUAN:
					case CORS_CONNECT_MODE_CMCC_COLUD_MAP:
					{
						CustomTextViewLayoutSelect selectDataType = (CustomTextViewLayoutSelect)findViewById(R.id.layoutSelect_DataType);
						selectDataType.selectById(linkConfig.ntripSettings.nodeType.getCode());

						CustomTextViewLayoutSelect selectSystemType = (CustomTextViewLayoutSelect)findViewById(R.id.layoutSelect_SystemType);
						selectSystemType.selectById(linkConfig.ntripSettings.coordType.getCode());
						break;
					}
						
					case CORS_CONNECT_MODE_KPL:
					{
						CustomTextViewLayoutSelect selectSystemType = (CustomTextViewLayoutSelect)findViewById(R.id.layoutSelect_SystemType);
						selectSystemType.selectById(linkConfig.ntripSettings.coordType.getCode());
						break;
					}
						
					default:
						break;
				}
				linkRelayVisible = false;
			}

				break;
			case XLINK: 
			{// 4G DTU
				// XLINK rows depend on the network source type: SIM shows two rows built from
				// account, WIFI shows a mode row and a row built from serverConfig. Any other
				// source type adds nothing.
				if (linkConfig.baseSettings.sourceType == NetworkType.TYPE_SIM)
				{
					// SIM卡
					lastLinkLayout.addLabelTextView(2, TextUtil.format2("%s:%s", getString(R.string.string_network_mode), "SIM"), TextUtil.format2("%s:%s", getString(R.string.string_name), linkConfig.baseSettings.account.account), "", "");
					lastLinkLayout.addLabelTextView(2, TextUtil.format2("%s:%s", getString(R.string.string_user), linkConfig.baseSettings.account.host), TextUtil.format2("%s:%s", getString(R.string.string_password), linkConfig.baseSettings.account.password), "", "");
				}
				else if (linkConfig.baseSettings.sourceType == NetworkType.TYPE_WIFI)
				{
					// WIFI
					lastLinkLayout.addLabelTextView(1, TextUtil.format2("%s:%s", getString(R.string.string_network_mode), "WIFI"), "", "", "");
					lastLinkLayout.addLabelTextView(2, TextUtil.format2("%s:%s", getString(R.string.string_user), linkConfig.baseSettings.serverConfig.ip), TextUtil.format2("%s:%s", getString(R.string.string_password), linkConfig.baseSettings.serverConfig.domain), "", "");
				}

				linkRelayVisible = false;
			}

				break;
			case LONGLINK:
			{// 长蓝牙
				
			}

				break;
			case UHF:
			{// 数传电台
				String channelText = String.valueOf(linkConfig.networkSettings.channel);
				// Under the family flag, the last index of the frequency table is labelled custom.
				// For example, with 10 frequencies, channel 9 shows the custom label.
				if (AppHelper.getConfig().isTersusFamily() && linkConfig.networkSettings.channel == RadioConfig.getFrequencies().length -1)
				{
					channelText = getString(R.string.string_custom);
				}
				
				lastLinkLayout.addLabelTextView(2, TextUtil.format2("%s:%s", getString(R.string.string_radio_channel), channelText),
						TextUtil.format2("%s:%s", getString(R.string.string_radio_frequency), TextUtil.formatFixed(linkConfig.networkSettings.getFrequency(), 4, true)), "", "");
				
				// A port index of 512 or more adds the UHF id, fewer than two baud rates shows the
				// protocol alone, and otherwise the resolved baud rate is shown.
				if (linkConfig.networkSettings.resolveDeviceType().getPortIndex() >= 512)
				{
					lastLinkLayout.addLabelTextView(2, TextUtil.format2("%s:%s", getString(R.string.string_radio_protocol), linkConfig.networkSettings.resolveDeviceType().getDisplayName()), 
							TextUtil.format2("%s:%s", getString(R.string.string_uhf_id), linkConfig.networkSettings.protocolName), "", "");
				}
				else if (linkConfig.networkSettings.resolveDeviceType().getBaudRates().size() < 2)
				{
					lastLinkLayout.addLabelTextView(1, TextUtil.format2("%s:%s", getString(R.string.string_radio_protocol), linkConfig.networkSettings.resolveDeviceType().getDisplayName()), 
							"", "", "");
				}
				else
				{
					lastLinkLayout.addLabelTextView(2, TextUtil.format2("%s:%s", getString(R.string.string_radio_protocol), linkConfig.networkSettings.resolveDeviceType().getDisplayName()), 
							TextUtil.format2("%s:%d", getString(R.string.string_baud_rate), linkConfig.networkSettings.resolveBaudRate()), "", "");
				}
				
				linkRelayVisible = false;
			}
			break;
			
			// L-Band and RTX add no rows, so the summary is hidden by the count check below.
			case L_Band: 
			{// L-Band
			}
			
			case RTX:
			{// RTX
			}
			break;
			
			case PPP:
			{// PPP
				// PPP selects the stored protocol and channel. The channel is used directly as the
				// system selector id.
				CustomTextViewLayoutSelect selectDataType = (CustomTextViewLayoutSelect)findViewById(R.id.layoutSelect_PPPDataType);
				selectDataType.selectById(linkConfig.dataLinkSettings.findProtocol().getCode());

				CustomTextViewLayoutSelect selectSystemType = (CustomTextViewLayoutSelect)findViewById(R.id.layoutSelect_PPPSystemType);
				selectSystemType.selectById(linkConfig.dataLinkSettings.channel);

				linkRelayVisible = false;
			}
			break;
			default:
				break;
		}
		
		// The summary list is shown only when at least one row was added.
		lastLinkLayout.setVisibility(lastLinkLayout.getCount() > 0 ? View.VISIBLE : View.GONE);

		// mountPointVisible controls the container, and mountPointSelectable picks either the
		// picker with its list button or the plain text field. Every read path takes the text from
		// whichever one is visible.
		setVisibilityById(R.id.linearLayout_MountPoint, mountPointVisible ? View.VISIBLE : View.GONE);
		setVisibilityById(R.id.layoutSelectEdit_MountPoint, mountPointSelectable ? View.VISIBLE : View.GONE);
		setVisibilityById(R.id.editText_MountPoint, mountPointSelectable ? View.GONE : View.VISIBLE);
		setVisibilityById(R.id.button_MountPoint, mountPointSelectable ? View.VISIBLE : View.GONE);
		
		
		// The phone-network check exists only for Network with a selectable mount point.
		setVisibilityById(R.id.checkButton_RoverUsePhoneNetwork, (linkConfig.workMode == DataLinkType.Network && mountPointSelectable) ? View.VISIBLE : View.GONE);

		// The CORS panel follows isBluetoothSource and is hidden for one command type. Under the
		// family flag, Network with the tested command type shows it with the start row hidden and
		// the detail button shown, which is the state handler case 4 checks.
		setVisibilityById(R.id.linearLayout_Cors, linkConfig.workMode.isBluetoothSource() ? View.VISIBLE : View.GONE);
		if (DeviceCommand.getInstance().getCommandType() == CommandType.TYPE_COMMAND_QXWZ)
		{
			setVisibilityById(R.id.linearLayout_Cors, View.GONE);
		}

		if (AppHelper.getConfig().isTersusFamily())
		{
			if (linkConfig.workMode == DataLinkType.Network && DirectionTypeRegistry.getInstance().getCommandType() == CommandType.TYPE_COMMAND_TERSUS)
			{
				setVisibilityById(R.id.linearLayout_Cors, View.VISIBLE);
				setVisibilityById(R.id.linearLayout_Start, View.GONE);
				setVisibilityById(R.id.button_Detail, View.VISIBLE);
			}
			else
			{
				setVisibilityById(R.id.linearLayout_Start, View.GONE);
				setVisibilityById(R.id.button_Detail, View.GONE);
			}
		}
		
		setVisibilityById(R.id.checkButton_UhfBaseChanged, linkConfig.workMode == DataLinkType.UHF || linkConfig.workMode == DataLinkType.ExtendSerialPort ? View.VISIBLE : View.GONE);
		// The network base-changed check is shown for the listed modes. For NTRIP it is hidden
		// when NtripServerManager already knows the host and port. finish() saves its state.
		if (linkConfig.workMode == DataLinkType.Network)
		{
			ConnectMode connectMode = linkConfig.baseSettings.selectConnectMode(WorkMode.Rover);
			if (connectMode == ConnectMode.TCP_CLIENT 
					|| connectMode == ConnectMode.NTRIP_ALLYNAV
					|| connectMode == ConnectMode.TERSUS_NET
					)
			{
				setVisibilityById(R.id.checkButton_NetworkBaseChanged, View.VISIBLE);
			}
			else if (connectMode == ConnectMode.NTRIP)
			{
				if (NtripServerManager.getInstance().hasServer(linkConfig.baseSettings.host, linkConfig.baseSettings.port))
				{
					setVisibilityById(R.id.checkButton_NetworkBaseChanged, View.GONE);
				}
				else
				{
					setVisibilityById(R.id.checkButton_NetworkBaseChanged, View.VISIBLE);
				}
				
			}
			else
			{
				setVisibilityById(R.id.checkButton_NetworkBaseChanged, View.GONE);
			}
		}
		else if (linkConfig.workMode == DataLinkType.ExtendSource)
		{
			ConnectMode connectMode = linkConfig.ntripSettings.selectConnectMode(WorkMode.Rover);
			if (connectMode == ConnectMode.CORS_CONNECT_MODE_TCP 
					|| connectMode == ConnectMode.CORS_CONNECT_MODE_NTRIP_ALLYNAV
					|| connectMode == ConnectMode.CORS_CONNECT_MODE_TERSUS_NET
					)
			{
				setVisibilityById(R.id.checkButton_NetworkBaseChanged, View.VISIBLE);
			}
			else if (connectMode == ConnectMode.CORS_CONNECT_MODE_NTRIP)
			{
				if (NtripServerManager.getInstance().hasServer(linkConfig.ntripSettings.host, linkConfig.ntripSettings.port))
				{
					setVisibilityById(R.id.checkButton_NetworkBaseChanged, View.GONE);
				}
				else
				{
					setVisibilityById(R.id.checkButton_NetworkBaseChanged, View.VISIBLE);
				}
			}
			else
			{
				setVisibilityById(R.id.checkButton_NetworkBaseChanged, View.GONE);
			}
		}
		else
		{
			setVisibilityById(R.id.checkButton_NetworkBaseChanged, View.GONE);
		}
		
		// 是否有电台
		setVisibilityById(R.id.checkButton_UhfRelay, linkRelayVisible ? View.VISIBLE : View.GONE);
		// The relay check reflects linkConfig.autoConnect, and the relay panel needs both the
		// check and relay support.
		setCheckedById(R.id.checkButton_UhfRelay, linkConfig.autoConnect);
		setVisibilityById(R.id.linearLayout_Relay, linkRelayVisible && linkConfig.autoConnect ? View.VISIBLE : View.GONE);
		
		CustomTextViewListLayout layout = (CustomTextViewListLayout) findViewById(R.id.linearLayout_Relay);
		layout.clearValues();

		if (linkRelayVisible)
		{
			String channelText = String.valueOf(linkConfig.networkSettings.channel);
			if (AppHelper.getConfig().isTersusFamily() && linkConfig.networkSettings.channel == RadioConfig.getFrequencies().length -1)
			{
				channelText = getString(R.string.string_custom);
			}
			layout.addLabelTextView(2, TextUtil.format2("%s:%s", getString(R.string.string_radio_channel), channelText),
					TextUtil.format2("%s:%s", getString(R.string.string_radio_frequency), TextUtil.formatFixed(linkConfig.networkSettings.getFrequency(), 4, true)), "", "");
			
			// With at most one radio power, the row shows the UHF id or the baud rate, as in the
			// UHF summary. Otherwise it shows the resolved power. The same rendering is repeated
			// in onActivityResult for relay results, so the two must be kept in step.
			if (DeviceManager.getInstance().getRadioPowers().size() <= 1)
			{
				if (linkConfig.networkSettings.resolveDeviceType().getPortIndex() >= 512)
				{
					layout.addLabelTextView(2, TextUtil.format2("%s:%s", getString(R.string.string_radio_protocol), linkConfig.networkSettings.resolveDeviceType().getDisplayName()), 
							TextUtil.format2("%s:%s", getString(R.string.string_uhf_id), linkConfig.networkSettings.protocolName), "", "");
				}
				else if (linkConfig.networkSettings.resolveDeviceType().getBaudRates().size() >= 2)
				{
					layout.addLabelTextView(2, TextUtil.format2("%s:%s", getString(R.string.string_radio_protocol), linkConfig.networkSettings.resolveDeviceType().getDisplayName()), 
								TextUtil.format2("%s:%d", getString(R.string.string_baud_rate), linkConfig.networkSettings.resolveBaudRate()), "", "");
				}
				else
				{
					layout.addLabelTextView(1, TextUtil.format2("%s:%s", getString(R.string.string_radio_protocol), linkConfig.networkSettings.resolveDeviceType().getDisplayName()), 
								"", "", "");
				}
			}
			else
			{
				layout.addLabelTextView(2, TextUtil.format2("%s:%s", getString(R.string.string_radio_protocol), linkConfig.networkSettings.resolveDeviceType().getDisplayName()), 
						TextUtil.format2("%s:%s", getString(R.string.string_radio_power), linkConfig.networkSettings.resolvePower().toString()), "", "");
			}
		}
	}

	/**
	 * Copies widget values into basicParam and linkConfig. A hidden selector leaves its stored
	 * value unchanged. It always returns true.
	 */
	private boolean saveInputToParams()
	{
		CustomTextViewListLayout basicInfoLayout = (CustomTextViewListLayout) findViewById(R.id.linearLayout_BasicInfo);
		// The cut angle is read from its editor only when initViews hid the summary value.
		if (basicInfoLayout.getValueVisibility() == View.GONE)
		{
			basicParam.pollInterval = getIntValueById(R.id.editText_CutAngle);
		}

		if (linkConfig.workMode == DataLinkType.Network)
		{
			CustomTextViewLayoutSelect selectDataType = (CustomTextViewLayoutSelect)findViewById(R.id.layoutSelect_DataType);
			if (selectDataType.getVisibility() == View.VISIBLE)
			{
				linkConfig.baseSettings.nodeType = RtcmNodeType.fromCode(selectDataType.getSelectedId());
			}
			
			CustomTextViewLayoutSelect selectSystemType = (CustomTextViewLayoutSelect)findViewById(R.id.layoutSelect_SystemType);
			if (selectSystemType.getVisibility() == View.VISIBLE)
			{
				linkConfig.baseSettings.coordType = CoordinateSystemType.fromCode(selectSystemType.getSelectedId());
			}
			
			// For Network, autoConnect is taken from the relay check even when that check is
			// hidden.
			linkConfig.autoConnect = getCheckedById(R.id.checkButton_UhfRelay);
			if (getVisibilityById(R.id.linearLayout_MountPoint) == View.VISIBLE)
			{
				if (getVisibilityById(R.id.editText_MountPoint) == View.VISIBLE)
				{
					linkConfig.baseSettings.mountPoint = getTextById(R.id.editText_MountPoint);
				}
				else
				{
					linkConfig.baseSettings.mountPoint = getTextById(R.id.layoutSelectEdit_MountPoint);
				}
			}
		}
		else if (linkConfig.workMode == DataLinkType.ExtendSource)
		{
			CustomTextViewLayoutSelect selectDataType = (CustomTextViewLayoutSelect)findViewById(R.id.layoutSelect_DataType);
			if (selectDataType.getVisibility() == View.VISIBLE)
			{
				linkConfig.ntripSettings.nodeType = RtcmNodeType.fromCode(selectDataType.getSelectedId());
			}
			
			CustomTextViewLayoutSelect selectSystemType = (CustomTextViewLayoutSelect)findViewById(R.id.layoutSelect_SystemType);
			if (selectSystemType.getVisibility() == View.VISIBLE)
			{
				linkConfig.ntripSettings.coordType = CoordinateSystemType.fromCode(selectSystemType.getSelectedId());
			}
			
			if (getVisibilityById(R.id.linearLayout_MountPoint) == View.VISIBLE)
			{
				if (getVisibilityById(R.id.editText_MountPoint) == View.VISIBLE)
				{
					linkConfig.ntripSettings.mountpoint = getTextById(R.id.editText_MountPoint);
				}
				else
				{
					linkConfig.ntripSettings.mountpoint = getTextById(R.id.layoutSelectEdit_MountPoint);
				}
			}
			
			// For ExtendSource, the edited NTRIP settings and the password flag are also saved as
			// NtripCorsConfig defaults.
			NtripCorsConfig.getInstance().copyFrom(linkConfig.ntripSettings);
			NtripCorsConfig.getInstance().setEncryptPassword(encryptPassword);
			
			NtripCorsConfig.getInstance().saveDefault();
		}
		else if (linkConfig.workMode == DataLinkType.PPP)
		{// PPP
			CustomTextViewLayoutSelect selectDataType = (CustomTextViewLayoutSelect)findViewById(R.id.layoutSelect_PPPDataType);
			if (selectDataType.getVisibility() == View.VISIBLE)
			{
				linkConfig.dataLinkSettings.protocol = selectDataType.getSelectedId();
			}
			
			CustomTextViewLayoutSelect selectSystemType = (CustomTextViewLayoutSelect)findViewById(R.id.layoutSelect_PPPSystemType);
			if (selectSystemType.getVisibility() == View.VISIBLE)
			{
				linkConfig.dataLinkSettings.channel = selectSystemType.getSelectedId();
			}
		}
		
		return true;
	}

	/**
	 * Renders basicParam into the summary, updates the cut-angle editor, selects the stored data
	 * link, and refreshes the buttons.
	 */
	private void refreshBasicInfo() 
	{
		boolean bPPK = basicParam.autoSave;

		CustomTextViewListLayout basicLayout = (CustomTextViewListLayout) findViewById(R.id.linearLayout_BasicInfo);
		basicLayout.clearValues();
		
		String strAngle = TextUtil.format2("%s:%d", getString(R.string.string_cut_angle), basicParam.pollInterval);

		String strDiffTime = "";
		if (DeviceCommand.getInstance().showDiffDelay())
		{
			strDiffTime = TextUtil.format2("%s:%d", getString(R.string.label_point_detail_diff_delay), basicParam.timeout);
		}
		
		String strPPKEnable = AppHelper.getStringById(basicParam.autoSave ? R.string.string_setting_ppk_enable : R.string.string_setting_ppk_disable);
		// Without a diff-delay column, the PPK state moves into the first row's second column and
		// strPPKEnable becomes empty. That is the condition below for adding the point name.
		if (strDiffTime.isEmpty())
		{
			strDiffTime = strPPKEnable;
			strPPKEnable = "";
		}
		basicLayout.addLabelTextView(2, strAngle, strDiffTime, "", "");

		if (bPPK)
		{
			String strRecordInterval = "";
			
			// maxRecords from 1 to 1000 is shown as a rate of 1000/maxRecords Hz, and anything
			// else as maxRecords/1000 seconds, with integer division in both. For example, 200
			// gives 5Hz, 300 gives 3Hz, 5000 gives 5S and 0 gives 0S.
			if (basicParam.maxRecords <= 1000 && basicParam.maxRecords > 0)
			{
				strRecordInterval = TextUtil.format2("%dHz", 1000 / basicParam.maxRecords);
			}
			else
			{
				strRecordInterval = TextUtil.format2("%dS", basicParam.maxRecords / 1000);
			}

			if (strPPKEnable.isEmpty() && DeviceCommand.getInstance().isPpkPointNameSupported())
			{
				strPPKEnable = TextUtil.format2("%s:%s", getString(R.string.string_display_bar_name), basicParam.pin);
			}

			String strBar = "";
			if (DeviceCommand.getInstance().isPpkRecordIntervalSupported())
			{
				strBar = TextUtil.format2("%s:%s", getString(R.string.string_collection_interval), strRecordInterval);
			}
						
			// Columns shift left so that the row never starts with a blank column. The row is
			// skipped entirely when both are empty.
			if (strPPKEnable.isEmpty())
			{
				strPPKEnable = strBar;
				strBar = "";
			}
			
			if (!strPPKEnable.isEmpty())
			{
				basicLayout.addLabelTextView(2, strPPKEnable, strBar, "", "");
			}
		}
		else
		{
			if (!strPPKEnable.isEmpty())
			{
				basicLayout.addLabelTextView(1, strPPKEnable, "", "", "");
			}
		}

		setIntValue(R.id.editText_CutAngle, basicParam.pollInterval);
		
		CustomTextViewLayoutSelect selectDataLink = (CustomTextViewLayoutSelect)findViewById(R.id.layoutSelect_DataLink);
		selectDataLink.selectById(linkConfig.workMode.getCode());

		refreshButtonState();
	}

	/**
	 * Starts the in-app NTRIP client from ntripSettings, with visible selectors and mount-point
	 * text applied to a temporary copy only. The copy is saved as the NtripCorsConfig defaults
	 * first. When the auto-connect check is hidden, auto-connect is saved as on even if the device
	 * is not connected or the client is already running.
	 */
	public void startCorsConnection()
	{
		if (((CustomCheckButton) findViewById(R.id.checkButton_Auto)).getVisibility() == View.GONE)
		{
			NtripCorsConfig.getInstance().setAutoConnect(true);
			NtripCorsConfig.getInstance().saveDefault();
		}

		// No client starts unless the device link reports SUCCESS.
		if (ConnectListener.ConnectState.SUCCESS != DeviceLinkManager.getInstance().getConnectState())
		{
			return;
		}

		if (NtripClient.getInstance().isStarted())
		{
			return;
		}

		NtripConfig tempNtripConfig = new NtripConfig();
		tempNtripConfig.copyFrom(linkConfig.ntripSettings);

		CustomTextViewLayoutSelect selectDataType = (CustomTextViewLayoutSelect)findViewById(R.id.layoutSelect_DataType);
		if (selectDataType.getVisibility() == View.VISIBLE)
		{
			tempNtripConfig.nodeType = RtcmNodeType.fromCode(selectDataType.getSelectedId());
		}
		
		CustomTextViewLayoutSelect selectSystemType = (CustomTextViewLayoutSelect)findViewById(R.id.layoutSelect_SystemType);
		if (selectSystemType.getVisibility() == View.VISIBLE)
		{
			tempNtripConfig.coordType = CoordinateSystemType.fromCode(selectSystemType.getSelectedId());
		}
		
		if (getVisibilityById(R.id.linearLayout_MountPoint) == View.VISIBLE)
		{
			if (getVisibilityById(R.id.editText_MountPoint) == View.VISIBLE)
			{
				tempNtripConfig.mountpoint = getTextById(R.id.editText_MountPoint);
			}
			else
			{
				tempNtripConfig.mountpoint = getTextById(R.id.layoutSelectEdit_MountPoint);
			}
		}
		
		NtripCorsConfig.getInstance().copyFrom(tempNtripConfig);
		NtripCorsConfig.getInstance().setEncryptPassword(encryptPassword);
		NtripCorsConfig.getInstance().saveDefault();

		NtripClient.getInstance().setNtripConfig(
				tempNtripConfig.selectConnectMode(WorkMode.Rover), 
				tempNtripConfig.host, 
				tempNtripConfig.port, 
				tempNtripConfig.username, 
				tempNtripConfig.password, 
				tempNtripConfig.mountpoint,
				tempNtripConfig.nodeType,
				tempNtripConfig.coordType);

		NtripClient.getInstance().start();

		refreshButtonState();
	}

	/**
	 * Mirrors startCorsConnection: when the check is hidden, auto-connect is saved as off first,
	 * and the buttons are refreshed only if a running client was stopped.
	 */
	public void stopCorsConnection()
	{
		if (((CustomCheckButton) findViewById(R.id.checkButton_Auto)).getVisibility() == View.GONE)
		{
			NtripCorsConfig.getInstance().setAutoConnect(false);

			NtripCorsConfig.getInstance().saveDefault();
		}

		if (!NtripClient.getInstance().isStarted())
		{
			return;
		}

		NtripClient.getInstance().stop();

		refreshButtonState();
	}

	/**
	 * The first back press only hides the custom input view. Closing is refused while a command
	 * batch is showing. The listener is cleared so that a late result cannot post message 4.
	 */
	@Override
	public void finish() 
	{
		View customView = (View) findViewById(R.id.inputViewCustom);
		if (customView != null && customView.getVisibility() == View.VISIBLE)
		{
			customView.setVisibility(View.GONE);
			return;
		}
		
		// The network prompt flag is saved only when it changed. A hidden check counts as false.
		if (linkConfig.workMode == DataLinkType.Network || linkConfig.workMode.isBluetoothSource())
		{
			boolean bShowNetworkBaseChanged = false;
			CustomCheckButton checkButtonNetworkBaseChanged = (CustomCheckButton)findViewById(R.id.checkButton_NetworkBaseChanged);
			if (checkButtonNetworkBaseChanged.getVisibility() == View.VISIBLE)
			{
				bShowNetworkBaseChanged = getCheckedById(R.id.checkButton_NetworkBaseChanged);
			}
			
			if (bShowNetworkBaseChanged != SystemConfig.getInstance().isBaseChangeNetworkPrompt())
			{
				SystemConfig.getInstance().setBaseChangeNetworkPrompt(bShowNetworkBaseChanged);
				SystemConfig.getInstance().saveConfig();
			}
		}
		
		CustomCommandWaittingLayout commandWattingLayout = (CustomCommandWaittingLayout)findViewById(R.id.commandWaittingLayout);
		if (commandWattingLayout.getVisibility() == View.VISIBLE)
		{
			return;
		}

		commandWattingLayout.setOnCommandListener(null);

		super.finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);

		// Result of the CORS prompt. Code 100 switches the selectors to the prompted mode and
		// waits for the user to press Apply again. Any other code clears promptPending and applies
		// at once.
		if (requestCode == R.id.button_Apply)
		{
			if (resultCode == 100)
			{
				CustomTextViewLayoutSelect selectLink = (CustomTextViewLayoutSelect)findViewById(R.id.layoutSelect_DataLink);
				if (selectLink.getSelectedId() == DataLinkType.Network.getCode())
				{
					// 直接连接
					CustomTextViewLayoutSelect selectConnect = (CustomTextViewLayoutSelect)findViewById(R.id.layoutSelect_Connect_Mode);
					selectConnect.selectById(ConnectMode.CMCC_TAIXUAN.getCode());
				}
				else
				{
					selectLink.selectById(DataLinkType.ExtendSource.getCode());
					
					CustomTextViewLayoutSelect selectConnect = (CustomTextViewLayoutSelect)findViewById(R.id.layoutSelect_Connect_Mode);
					if (DeviceCommand.getInstance().getCommandType() == CommandType.TYPE_COMMAND_TX)
					{
						selectConnect.selectById(ConnectMode.CORS_CONNECT_MODE_CMCC_TAIXUAN.getCode());
					}
					else
					{
						selectConnect.selectById(ConnectMode.CORS_CONNECT_MODE_CMCC_COLUD_MAP.getCode());
					}
				}
			}
			else
			{
				promptPending = false;
				applySettings();
			}
			
			return;
		}

		// Every other request is ignored unless the editor returned 998.
		if (resultCode != 998)
		{
			return;
		}

		if (requestCode == R.id.imageView_Select && data != null)
		{
			int configId = data.getIntExtra("ParamKeyId", 0);

			RtkConfig rtkConfigParam = WorkModeConfigManager.getInstance().getParam(configId);
			
			basicParam.copyFrom(rtkConfigParam.roverSettings);
			linkConfig.copyFrom(rtkConfigParam.linkSettings);
			// When the loaded config lacks the mount point for its own mode and the mount-point
			// row is visible, the text currently on screen is kept. For example, a Network config
			// with an empty mount point keeps an on-screen "RTCM3".
			if (linkConfig.baseSettings.getMountPoint().isEmpty() || linkConfig.ntripSettings.mountpoint.isEmpty())
			{
				if (linkConfig.workMode == DataLinkType.Network 
						&& (getVisibilityById(R.id.linearLayout_MountPoint) == View.VISIBLE)
						&& rtkConfigParam.linkSettings.baseSettings.mountPoint.isEmpty())
				{
					if (getVisibilityById(R.id.editText_MountPoint) == View.VISIBLE)
					{
						linkConfig.baseSettings.mountPoint = getTextById(R.id.editText_MountPoint);
					}
					else
					{
						linkConfig.baseSettings.mountPoint = getTextById(R.id.layoutSelectEdit_MountPoint);
					}
				}
				else if (linkConfig.workMode == DataLinkType.ExtendSource
						&& (getVisibilityById(R.id.linearLayout_MountPoint) == View.VISIBLE)
						&& rtkConfigParam.linkSettings.ntripSettings.mountpoint.isEmpty())
				{
					if (getVisibilityById(R.id.editText_MountPoint) == View.VISIBLE)
					{
						linkConfig.ntripSettings.mountpoint = getTextById(R.id.editText_MountPoint);
					}
					else
					{
						linkConfig.ntripSettings.mountpoint = getTextById(R.id.layoutSelectEdit_MountPoint);
					}
				}
			}
			
			refreshBasicInfo();
			
			CustomCheckButton checkButtonNetworkBaseChanged = (CustomCheckButton)findViewById(R.id.checkButton_NetworkBaseChanged);
			// After a new link, the network base-changed check is ticked whenever it is visible,
			// so finish() saves the prompt flag as on.
			if (checkButtonNetworkBaseChanged.getVisibility() == View.VISIBLE)
			{
				checkButtonNetworkBaseChanged.setChecked(true);
			}
			else
			{
				checkButtonNetworkBaseChanged.setChecked(false);
			}
		}
		else if (requestCode == R.id.linearLayout_BasicInfo && data != null)
		{
			// Defaults for missing extras are 0, 30, false, null and 0, in the order set here.
			basicParam.pollInterval = data.getIntExtra("ElevationMask", 0);
			basicParam.timeout = data.getIntExtra("DiffAge", 30);
			basicParam.autoSave = data.getBooleanExtra("PPKEnable", false);
			basicParam.pin = data.getStringExtra("PointName");
			basicParam.maxRecords = data.getIntExtra("RecordInterval", 0);

			// Mount-point text is captured from the screen before refreshing, so a re-render from
			// linkConfig shows what the user typed.
			if (linkConfig.workMode == DataLinkType.Network && getVisibilityById(R.id.linearLayout_MountPoint) == View.VISIBLE)
			{
				if (getVisibilityById(R.id.editText_MountPoint) == View.VISIBLE)
				{
					linkConfig.baseSettings.mountPoint = getTextById(R.id.editText_MountPoint);
				}
				else
				{
					linkConfig.baseSettings.mountPoint = getTextById(R.id.layoutSelectEdit_MountPoint);
				}
			}
			else if (linkConfig.workMode == DataLinkType.ExtendSource && getVisibilityById(R.id.linearLayout_MountPoint) == View.VISIBLE)
			{
				if (getVisibilityById(R.id.editText_MountPoint) == View.VISIBLE)
				{
					linkConfig.ntripSettings.mountpoint = getTextById(R.id.editText_MountPoint);
				}
				else
				{
					linkConfig.ntripSettings.mountpoint = getTextById(R.id.layoutSelectEdit_MountPoint);
				}
			}

			refreshBasicInfo();
		}
		else if (requestCode == R.id.linearLayout_MQTT && data != null)
		{
			SystemConfig.getInstance().setMqttParamConfig(data.getStringExtra("MQTTParamConfig"));
			SystemConfig.getInstance().saveConfig();
			
			StringSplitter sp = new StringSplitter();
			// MQTT config is comma-separated: host, then port, then user. The port is used only
			// when there are more than two fields, otherwise 1883. For example, "h,8883,u" gives
			// port 8883, and "h,8883" gives 1883.
			int configSize = sp.split(SystemConfig.getInstance().getMqttParamConfig(), ",");

			CustomTextViewListLayout layout = (CustomTextViewListLayout) findViewById(R.id.linearLayout_MQTT);
			layout.clearValues();

			layout.addLabelTextView(2, TextUtil.format2("%s:%s", getString(R.string.string_server_ip), sp.getString(0)), TextUtil.format2("%s:%d", getString(R.string.string_remote_port), configSize > 2 ? sp.getInt(1) : 1883), "", "");
			layout.addLabelTextView(2, TextUtil.format2("%s:%s", getString(R.string.string_user), sp.getString(2)), TextUtil.format2("%s:%s", getString(R.string.string_password), "******"), "", "");

		}
		else if (requestCode == R.id.linearLayout_DataLink && data != null)
		{
			// Each mode parses its own extra, and XLINK and Network share baseSettings.
			// ExtendSource also reads back the password flag.
			switch (linkConfig.workMode)
			{
			case XLINK:
			case Network:
				linkConfig.baseSettings.parse(data.getStringExtra("NetworkParam"));
				break;
			case ExtendSource:
				linkConfig.ntripSettings.parse(data.getStringExtra("BluetoothParam"));
				encryptPassword = data.getBooleanExtra("EncryptPassword", false);
				break;
			case LONGLINK:
				linkConfig.storageSettings.parse(data.getStringExtra("LongBluetoothParam"));
				break;
				
			case UHF:
				linkConfig.networkSettings.parseFrom(data.getStringExtra("UHFParam"));
				break;
			case ExtendSerialPort:
				linkConfig.radioSettings.parse(data.getStringExtra("ExtRadioParam"));
				break;
			default:
				break;
			}

			if (linkConfig.workMode == DataLinkType.Network && getVisibilityById(R.id.linearLayout_MountPoint) == View.VISIBLE)
			{
				if (getVisibilityById(R.id.editText_MountPoint) == View.VISIBLE)
				{
					linkConfig.baseSettings.mountPoint = getTextById(R.id.editText_MountPoint);
				}
				else
				{
					linkConfig.baseSettings.mountPoint = getTextById(R.id.layoutSelectEdit_MountPoint);
				}
			}
			else if (linkConfig.workMode == DataLinkType.ExtendSource && getVisibilityById(R.id.linearLayout_MountPoint) == View.VISIBLE)
			{
				if (getVisibilityById(R.id.editText_MountPoint) == View.VISIBLE)
				{
					linkConfig.ntripSettings.mountpoint = getTextById(R.id.editText_MountPoint);
				}
				else
				{
					linkConfig.ntripSettings.mountpoint = getTextById(R.id.layoutSelectEdit_MountPoint);
				}
			}
			
			refreshBasicInfo();
			
			CustomCheckButton checkButtonNetworkBaseChanged = (CustomCheckButton)findViewById(R.id.checkButton_NetworkBaseChanged);
			if (checkButtonNetworkBaseChanged.getVisibility() == View.VISIBLE)
			{
				checkButtonNetworkBaseChanged.setChecked(true);
			}
			else
			{
				checkButtonNetworkBaseChanged.setChecked(false);
			}
		}
		else if (requestCode == R.id.linearLayout_Relay && data != null)
		{
			// A relay result for Network fills networkSettings and redraws the relay rows. For UHF
			// it fills baseSettings without redrawing.
			switch (linkConfig.workMode)
			{
			case XLINK:
				break;
			case Network:
				linkConfig.networkSettings.parseFrom(data.getStringExtra("UHFParam"));
				{
					CustomTextViewListLayout layout = (CustomTextViewListLayout) findViewById(R.id.linearLayout_Relay);
					layout.clearValues();
					
					String channelText = String.valueOf(linkConfig.networkSettings.channel);
					if (AppHelper.getConfig().isTersusFamily() && linkConfig.networkSettings.channel == RadioConfig.getFrequencies().length -1)
					{
						channelText = getString(R.string.string_custom);
					}
					
					layout.addLabelTextView(2, TextUtil.format2("%s:%s", getString(R.string.string_radio_channel), channelText),
							TextUtil.format2("%s:%s", getString(R.string.string_radio_frequency), TextUtil.formatFixed(linkConfig.networkSettings.getFrequency(), 4, true)), "", "");
					
					if (DeviceManager.getInstance().getRadioPowers().size() <= 1)
					{
						if (linkConfig.networkSettings.resolveDeviceType().getPortIndex() >= 512)
						{
							layout.addLabelTextView(2, TextUtil.format2("%s:%s", getString(R.string.string_radio_protocol), linkConfig.networkSettings.resolveDeviceType().getDisplayName()), 
									TextUtil.format2("%s:%s", getString(R.string.string_uhf_id), linkConfig.networkSettings.protocolName), "", "");
						}
						else if (linkConfig.networkSettings.resolveDeviceType().getBaudRates().size() >= 2)
						{
							layout.addLabelTextView(2, TextUtil.format2("%s:%s", getString(R.string.string_radio_protocol), linkConfig.networkSettings.resolveDeviceType().getDisplayName()), 
										TextUtil.format2("%s:%d", getString(R.string.string_baud_rate), linkConfig.networkSettings.resolveBaudRate()), "", "");
						}
						else
						{
							layout.addLabelTextView(1, TextUtil.format2("%s:%s", getString(R.string.string_radio_protocol), linkConfig.networkSettings.resolveDeviceType().getDisplayName()), 
										"", "", "");
						}
					}
					else
					{
						layout.addLabelTextView(2, TextUtil.format2("%s:%s", getString(R.string.string_radio_protocol), linkConfig.networkSettings.resolveDeviceType().getDisplayName()), 
								TextUtil.format2("%s:%s", getString(R.string.string_radio_power), linkConfig.networkSettings.resolvePower().toString()), "", "");
					}
				}
				break;
			case UHF:
				linkConfig.baseSettings.parse(data.getStringExtra("NetworkParam"));
				break;
				
			case ExtendSource:
			case ExtendSerialPort:
			case LONGLINK:
			default:
				break;
			}
		}
	}

	/** 当点击了已经注册监听的View后被调用 */
	@Override
	public void onClick(View v) 
	{
		switch (v.getId())
		{
		case R.id.button_MountPoint: //获取挂载点列表
			requestMountPoint();
			break;
		case R.id.button_Share: //分享
			shareConfig();
			break;
		case R.id.button_Save_As: //另存为
			showSaveAsDialog();
			break;
		case R.id.button_Apply: //应用
			// Recomputed on every press, so each Apply may show the prompt once.
			promptPending = AppHelper.isChineseCustomLanguage();
			applySettings();
			break;
		case R.id.button_Start: //启动差分连接
			startCorsConnection();
			break;
		case R.id.button_Stop: //停止差分连接
			stopCorsConnection();
			break;
		case R.id.button_Detail: //详情
		{
			if (DeviceCommand.getInstance().getCommandType() == CommandType.TYPE_COMMAND_TERSUS)
			{
				Intent intent1 = new Intent(RoverModeSettingActivity.this, NetworkInformationActivity_Tersus.class);
				startActivity(intent1);
			}
		}
			break;
			
		default:
			break;
		}
	}

	/** 当屏幕的方向发生变化时被调用 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) 
	{
		// The locale is applied again before re-inflating, then initViews rebuilds the widgets and
		// refreshBasicInfo fills them from the unchanged fields.
		super.onConfigurationChanged(newConfig);

		// 设置语言
		SystemConfig.getInstance().getLanguageType().applyLocale(this);

		setContentView(R.layout.activity_rover_mode_setting);
		
		initViews();
		
		// 更新信息窗口
		refreshBasicInfo();
	}

	/** 当Activity第一次创建时被调用，必须首先实现 */
	@Override
	protected void onCreate(Bundle arg0) 
	{
		super.onCreate(arg0);
		setContentView(R.layout.activity_rover_mode_setting);

		// Device settings are copied first, then ntripSettings is replaced from NtripCorsConfig,
		// so the CORS values come from the app config rather than the device.
		basicParam.copyFrom(DeviceManager.getInstance().rtkConfig.roverSettings);

		linkConfig.copyFrom(DeviceManager.getInstance().rtkConfig.linkSettings);
		linkConfig.ntripSettings.copyFrom(NtripCorsConfig.getInstance());
		encryptPassword = NtripCorsConfig.getInstance().isEncryptPassword();

		initViews();
		
		// MQTT 参数
		if (AppHelper.getConfig() == AppId.APP_ID_SURVEY_CUSTOMIZE_A && ConnectionManager.getInstance().getConnectState() == ConnectListener.ConnectState.SUCCESS)
		{
			StringSplitter sp = new StringSplitter();
			int configSize = sp.split(SystemConfig.getInstance().getMqttParamConfig(), ",");

			CustomTextViewListLayout layout = (CustomTextViewListLayout) findViewById(R.id.linearLayout_MQTT);
			layout.clearValues();

			layout.addLabelTextView(2, TextUtil.format2("%s:%s", getString(R.string.string_server_ip), sp.getString(0)), TextUtil.format2("%s:%d", getString(R.string.string_remote_port), configSize > 2 ? sp.getInt(1) : 1883), "", "");
			layout.addLabelTextView(2, TextUtil.format2("%s:%s", getString(R.string.string_user), sp.getString(2)), TextUtil.format2("%s:%s", getString(R.string.string_password), "******"), "", "");
			
			layout.setVisibility(View.VISIBLE);
			
			layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent1 = new Intent(RoverModeSettingActivity.this, EditMQTTParamConfigActivity.class);

					intent1.putExtra("MQTTParamConfig", SystemConfig.getInstance().getMqttParamConfig());
					startActivityForResult(intent1, R.id.linearLayout_MQTT);
				}
			});
		}
		
		

		// 更新信息窗口
		refreshBasicInfo();
	}

	/** 释放数据 */
	@Override
	public void onDestroy() 
	{
		// Enables NTRIP again and removes any pending countdown tick, so the runnable stops with
		// the screen.
		DeviceLinkManager.getInstance().setNtripDisabled(false);

		if (handler != null)
		{
			handler.removeCallbacks(countdownRunnable);
		}

		super.onDestroy();
	}

	/**
	 * Each event callback only posts a handler message, which keeps all view changes in
	 * handleMessage.
	 */
	public void onEventMainThread(MessageEvent event) 
	{
		if (event == null)
		{
			return;
		}

		Message message = new Message();
		Bundle data = new Bundle();
		data.putString("Status", event.getMessage());
		message.what = 1;
		message.setData(data);
		if (handler != null)
		{
			handler.sendMessage(message);
		}
	}

	public void onEventMainThread(NotifyEvent event) 
	{
		if (event == null)
		{
			return;
		}

		// 更新信息窗口
		if (handler != null)
		{
			handler.sendEmptyMessage(2);
		}
	}

	public void onEventMainThread(IntStringEvent event) 
	{
		if (event == null)
		{
			return;
		}

		// Handles only code 1, for this command type under the family flag, in Rover role on a
		// Network link. Fields 1 to 5 are checked in order, and the first below 0.0001 gives error
		// code 1 to 5. For example, "x,1,1,0,1,1" gives 3, and no zero field gives 0.
		if (event.getCode() == 1 
				&& DirectionTypeRegistry.getInstance().getCommandType() == CommandType.TYPE_COMMAND_TERSUS 
				&& AppHelper.getConfig().isTersusFamily())
		{
			if (DeviceManager.getInstance().rtkConfig.role != WorkMode.Rover)
			{
				return;
			}
			
			if (linkConfig.workMode != DataLinkType.Network)
			{
				return;
			}
			
			StringSplitter sp = new StringSplitter();
			sp.split(event.getText(), ",");

			int errorCode = 0;
			
			if (sp.getDouble(1) < 0.0001)
			{
				errorCode = 1;
			}
			else if (sp.getDouble(2) < 0.0001)
			{
				errorCode = 2;
			}
			else if (sp.getDouble(3) < 0.0001)
			{
				errorCode = 3;
			}
			else if (sp.getDouble(4) < 0.0001)
			{
				errorCode = 4;
			}
			else if (sp.getDouble(5) < 0.0001)
			{
				errorCode = 5;
			}
			
			Message msg = new Message();
			msg.what = 5;
			
			Bundle bundle = new Bundle();
			bundle.putInt("ErrorCode", errorCode);
			msg.setData(bundle);
			
			if (handler != null)
			{
				handler.sendMessage(msg);
			}
		}
	}
	
	public void onEventMainThread(StartEvent event) 
	{
		if (event == null)
		{
			return;
		}

		// 更新按钮状态
		if (handler != null)
		{
			handler.sendEmptyMessage(6);
		}
	}

	public void onEventMainThread(FeatureEvent event)
	{
		if (event == null)
		{
			return;
		}

		if (event.getFeature() != WorkMode.Rover)
		{
			return;
		}

		// A Bluetooth-source link counts only events with a false flag, Network only those with a
		// true flag, and other modes count both.
		if (linkConfig.workMode.isBluetoothSource())
		{
			if (event.getFlag())
			{
				return;
			}
		}
		else if (linkConfig.workMode == DataLinkType.Network)
		{
			if (!event.getFlag())
			{
				return;
			}
		}
		
		long currentTime = System.currentTimeMillis();
		// Events in the same wall-clock second are summed, and a new second restarts the total.
		// For example, 100 bytes at 12.3 s and 200 at 12.8 s give 300, and then 50 at 13.1 s gives
		// 50.
		if ((lastDataTime / 1000) == (currentTime / 1000))
		{
			totalReceivedLength += event.getIndex();
		}
		else
		{
			lastDataTime = currentTime;
			totalReceivedLength = event.getIndex();
		}
		
		
		Message msg = new Message();
		Bundle bundle = new Bundle();
		bundle.putInt("length", event.getIndex());
		bundle.putInt("totalLength", totalReceivedLength);
		msg.what = 0;
		msg.setData(bundle);

		if (handler != null)
		{
			handler.sendMessage(msg);
		}
	}

	public void onEventMainThread(VisibleEvent event) 
	{
		if (event == null)
		{
			return;
		}

		Message msg = new Message();
		Bundle bundle = new Bundle();
		bundle.putBoolean("success", event.getVisible());
		msg.what = 3;
		msg.setData(bundle);

		if (handler != null)
		{
			handler.sendMessage(msg);
		}
		
		// Set to 61 so that countdownRunnable stops on its next tick without posting the timeout
		// event.
		waitSeconds = 61;
	}

	public void onEventMainThread(DisconnectEvent event) 
	{
		if (event == null)
		{
			return;
		}

		if (DirectionTypeRegistry.getInstance().getCommandType() == CommandType.TYPE_COMMAND_HI_TARGET 
				&& DeviceManager.getInstance().rtkConfig.role == WorkMode.Rover)
		{
			// 发送PPK记录命令
			if (handler != null)
			{
				// Only for one command type in Rover role. Handler case 9 also waits for the
				// command queue to be empty.
				handler.sendEmptyMessage(9);
			}
		}
	}
	
	public void onEventMainThread(RequestEvent  event) 
	{
		if (event == null)
		{
			return;
		}

		// 更新PPK配置
		if (handler != null)
		{
			handler.sendEmptyMessage(10);
		}
	}
	
	public void onEventMainThread(CountEvent event) 
	{
		if (event == null)
		{
			return;
		}
		
		// 更新信息窗口
		if (handler != null)
		{
			// A count of 0 shows the wait overlay (case 7). Any other count shows the activation
			// info and hides the overlay (case 8).
			handler.sendEmptyMessage(event.getCount() == 0 ? 7 : 8);
		}
	}
	
	/**
	 * Seconds elapsed since requestMountPoint, shared by that method, countdownRunnable and the
	 * VisibleEvent callback.
	 */
	int waitSeconds = 0;
	Runnable countdownRunnable = new Runnable() 
	{ 
		@Override 
		public void run() 
		{ 
			++waitSeconds;
			
			// Exactly the 60th tick posts the timeout event. Ticks continue only while the count
			// is below 60.
			if (waitSeconds == 60)
			{
				EventPoster.postVisible(false);
			}
			
			if (waitSeconds < 60 && handler != null)
			{
				handler.postDelayed(this, 1000); 
			}
		} 
	};
}
