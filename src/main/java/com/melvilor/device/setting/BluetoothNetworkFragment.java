/*
 * Configures how the receiver gets differential correction data from a network caster or server
 * over the data link labelled as Bluetooth, and starts or stops the shared NtripClient. When the
 * view is created it copies the device's link settings and then the saved NtripCorsConfig into
 * dataLinkConfig, wires the selectors, and calls loadData. The data link and connect-mode
 * selection listeners rebuild the connect-mode list and call refreshConnectLayout, which shows
 * only the fields the chosen mode needs. The mount point, node type and coordinate system are read
 * back from whichever widgets are visible, then persisted to NtripCorsConfig when input is
 * validated or a connection starts. revHandler drives both the received-bytes gauge and a
 * 60-second timeout for mount point requests.
 */
package com.melvilor.device.setting;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.Nullable;

import com.alpha.surpro.R;
import com.melvilor.base.AppHelper;
import com.melvilor.base.AppId;
import com.melvilor.base.CommonV4Fragment;
import com.melvilor.base.CustomInputActivity;
import com.melvilor.base.TextUtil;
import com.melvilor.base.widget.CustomCheckButton;
import com.melvilor.base.widget.CustomTextViewLayoutSelect;
import com.melvilor.base.widget.CustomTextViewLayoutSelectEdit;
import com.melvilor.base.widget.CustomTextViewListLayout;
import com.melvilor.base.widget.CustomTimerView;
import com.melvilor.base.widget.CustomWaittingLayout;
import com.melvilor.device.command.DeviceLinkManager;
import com.melvilor.device.command.DeviceManager;
import com.melvilor.device.ntrip.ConnectMode;
import com.melvilor.device.ntrip.MountPointManager;
import com.melvilor.device.ntrip.NtripClient;
import com.melvilor.device.ntrip.NtripServerManager;
import com.melvilor.software.settings.NtripCorsConfig;
import com.melvilor.software.settings.SystemConfig;

import app.device.link.ConnectListener;
import app.event.EventPoster;
import app.survey.config.CoordinateSystemType;
import app.survey.config.DataLinkType;
import app.survey.config.NtripConfig;
import app.survey.config.ReceiverConfig;
import app.survey.config.RtcmNodeType;
import app.survey.config.WorkMode;

import java.util.ArrayList;

public class BluetoothNetworkFragment extends CommonV4Fragment implements View.OnClickListener
{

	/**
	 * 数据链路配置
	 */
	public ReceiverConfig dataLinkConfig = new ReceiverConfig();

	/**
	 * Seconds elapsed since the last mount point request. timeoutRunnable advances it once per
	 * second, and setTimeoutExpired pushes it past the trigger value.
	 */
	int timeoutCounter = 0;

	/**
	 * Ticks once a second after requestMountPoint. On the tick that brings the counter to exactly
	 * 60 it hides the waiting overlay. It reschedules itself only while the counter is below 60.
	 * If setTimeoutExpired has set the counter to 61, the next tick makes it 62, so the loop ends
	 * without posting the hide event.
	 */
	Runnable timeoutRunnable = new Runnable() {
		@Override
		public void run() {
			++timeoutCounter;
			if (timeoutCounter == 60) {
				EventPoster.postVisible(false);
			}
			if (timeoutCounter < 60 && null != revHandler) {
				revHandler.postDelayed(this, 1000);
			}
		}
	};

	/**
	 * revPosition is the gauge needle position and wraps at 8000. revTotalLength counts bytes
	 * received within the current wall-clock second. lastReceiveTime is the millisecond stamp that
	 * opened that second.
	 */
	int revPosition = 0;
	int revTotalLength = 0;
	long lastReceiveTime = 0;
	
	/**
	 * Receives the messages posted by notifyReceivedData. The gauge is therefore updated on this
	 * handler's looper thread, not on the thread that reported the data.
	 */
	private Handler revHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// The gauge lives inside the CORS panel. Updates are dropped while the panel is
				// not shown, so revPosition stops advancing during that time.
				if (rootView.findViewById(R.id.linearLayout_Cors).getVisibility() != View.VISIBLE) {
					break;
				}

				CustomTimerView timerView = rootView.findViewById(R.id.timerView_Rev);

				revPosition += msg.getData().getInt("length");
				// Keeps the needle within the gauge's maximum of 8000 set in
				// initViewsAndListeners. For example, a position of 7900 plus 250 bytes becomes
				// 8150 % 8000 = 150.
				revPosition %= 8000;
				timerView.setPosValue(revPosition);

				// The prompt shows the bytes counted in the current second, not the wrapped needle
				// position.
				timerView.setPromptTextString(String.format("%dB", msg.getData().getInt("totalLength")));
				break;
			default:
				break;
			}
		}
	};


	/**
	 * Registers every listener and fills the fixed selector lists. It must run before loadData,
	 * because loadData's data link selection relies on the listeners installed here to build the
	 * connect-mode list.
	 */
	private void initViewsAndListeners()
	{
		setClickListener(R.id.button_MountPoint, this);

		setClickListener(R.id.button_Start, this);
		setClickListener(R.id.button_Stop, this);

		CustomCheckButton checkButtonAutoStart = rootView.findViewById(R.id.checkButton_Auto);
		checkButtonAutoStart.setChecked(NtripCorsConfig.getInstance().isAutoConnect());
		// The auto-connect checkbox is shown and editable only under this app configuration. When
		// it is hidden, startNtripConnect and stopNtripConnect set auto-connect themselves.
		if (AppHelper.getConfig().isAlphaGeo()) {
			checkButtonAutoStart.setVisibility(View.VISIBLE);
			checkButtonAutoStart.setOnCheckedChangeListener(new CustomCheckButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(Button button, boolean isChecked) {
					NtripCorsConfig.getInstance().setAutoConnect(isChecked);
					NtripCorsConfig.getInstance().saveDefault();
				}
			});
		}

		setCheckedValue(R.id.checkButton_NetworkBaseChanged, SystemConfig.getInstance().isBaseChangeNetworkPrompt());
		
		CustomTimerView timerView = rootView.findViewById(R.id.timerView_Rev);
		// Mode 99 with a maximum of 8000 matches the modulo applied to revPosition in revHandler.
		timerView.setMode(99);
		timerView.setMaxValue(8000);
		
		CustomCheckButton checkButtonNetworkNavigationChanged = rootView.findViewById(R.id.checkButton_NetworkBaseChanged);
		checkButtonNetworkNavigationChanged.setOnCheckedChangeListener(new CustomCheckButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(Button button, boolean isChecked) {
				SystemConfig.getInstance().setBaseChangeNetworkPrompt(isChecked);
				SystemConfig.getInstance().saveConfig();
			}
		});
		


		{
			setupMountPointClick();
		}
		
		//连接类型
		{
			CustomTextViewLayoutSelect editSelectConnectMode = (CustomTextViewLayoutSelect) rootView.findViewById(R.id.layoutSelect_Connect_Mode);
			
			editSelectConnectMode.setOnItemSelectListener(new CustomTextViewLayoutSelect.OnItemSelectListener() {

				@Override
				public void onItemSelected(View v, String value, int nIndex)
				{
					// The list position is passed to ConnectMode.fromCode as the mode's code.
					ConnectMode connectMode = ConnectMode.fromCode(nIndex);

					dataLinkConfig.ntripSettings.connectMode = connectMode;

					boolean bDataType = false;
					boolean bSystemType = false;

					// The first four modes need only a coordinate system selection. The next four
					// need both an RTCM node type and a coordinate system. All other modes hide
					// the whole block.
					if (connectMode == ConnectMode.CORS_CONNECT_MODE_CMCC_ALLY_NAV
						|| connectMode == ConnectMode.CORS_CONNECT_MODE_CMCC_ALPHA
						|| connectMode == ConnectMode.CORS_CONNECT_MODE_CMCC_STONEX
						|| connectMode == ConnectMode.CORS_CONNECT_MODE_KPL
					)
					{
						bSystemType = true;
					}
					else if(connectMode == ConnectMode.CORS_CONNECT_MODE_CMCC_TERSUS
							|| connectMode == ConnectMode.CORS_CONNECT_MODE_CMCC_TAIXUAN
							|| connectMode == ConnectMode.CORS_CONNECT_MODE_CMCC_COLUD_MAP
							|| connectMode == ConnectMode.CORS_CONNECT_MODE_CMCC_PING_GIS
					)
					{
						bSystemType = true;
						bDataType = true;
					}

					setViewVisibility(R.id.linearLayout_CMCC_ALLY_NAV, (bDataType || bSystemType) ? View.VISIBLE : View.GONE);

					setViewVisibility(R.id.layoutSelect_DataType, bDataType ? View.VISIBLE : View.GONE);
					setViewVisibility(R.id.layoutSelect_SystemType, bSystemType ? View.VISIBLE : View.GONE);

					refreshConnectLayout();
				}
			});
		}

		//数据链路
		{
			CustomTextViewLayoutSelect editSelectDataLink = (CustomTextViewLayoutSelect) rootView.findViewById(R.id.layoutSelect_DataLink);
			
			editSelectDataLink.setOnItemSelectListener(new CustomTextViewLayoutSelect.OnItemSelectListener() {

				@Override
				public void onItemSelected(View v, String value, int nIndex) {
					// The data link list holds a single item, so this normally sets ExtendSource.
					dataLinkConfig.workMode = DataLinkType.fromCode(nIndex);

					CustomTextViewLayoutSelect editSelectConnectMode = (CustomTextViewLayoutSelect) rootView.findViewById(R.id.layoutSelect_Connect_Mode);

					editSelectConnectMode.clearItems();
					// Rebuilds the connect-mode choices each time a data link is chosen, using the
					// modes available for rover work. With one choice or none the selector is
					// hidden, and refreshConnectLayout then shows the mode as a read-only row
					// instead.
					for (ConnectMode connectMode : NtripCorsConfig.getInstance().getAvailableConnectModes(WorkMode.Rover)) {
						editSelectConnectMode.addLabelWithId(connectMode.getDisplayName(), connectMode.getCode());
					}

					editSelectConnectMode.setVisibility(editSelectConnectMode.getCount() > 1 ? View.VISIBLE : View.GONE);

					// Restores the previously chosen mode from ntripSettings, resolved for rover
					// work, instead of keeping whichever item happens to be first.
					editSelectConnectMode.selectById(dataLinkConfig.ntripSettings.selectConnectMode(WorkMode.Rover).getCode());
				}
			});
			

			// ExtendSource is the only data link offered, so the selector stays hidden. loadData
			// selects it programmatically.
			editSelectDataLink.addLabelWithId(AppHelper.getStringById(R.string.title_bluetooth_datalink), DataLinkType.ExtendSource.getCode());
			editSelectDataLink.setVisibility(View.GONE);
		}


		//上次选择的数据链路点击进入编辑参数
		{
			CustomTextViewListLayout layoutSelectDataLink = rootView.findViewById(R.id.linearLayout_DataLink);
			
			layoutSelectDataLink.setOnClickListener(new  View.OnClickListener() {
				@Override
				public void onClick(View arg0)
				{
					View connectMode = rootView.findViewById(R.id.layoutSelect_Connect_Mode);

					Intent intent = new Intent(getContext(), EditRoverDataLinkParamActivity.class);
					// Tells the editor whether the connect mode is already chosen on this page;
					// the flag is true when the selector is visible.
					intent.putExtra("EditConnectMode", (connectMode.getVisibility() == View.VISIBLE));
					intent.putExtra("DataLinkType", dataLinkConfig.workMode.getCode());

					switch (dataLinkConfig.workMode)
					{
					case ExtendSource:		//外部数据源
					{
						// Sends the current network settings serialized by toString.
						// onActivityResult parses the edited string back from the same
						// "BluetoothParam" extra.
						intent.putExtra("BluetoothParam", dataLinkConfig.ntripSettings.toString());

						break;
					}
					default:
						break;
					}

					// The host activity starts the editor, so the result is delivered to that
					// activity first. This fragment's onActivityResult checks for request code
					// 1486.
					getActivity().startActivityForResult(intent, 1486);
				}
			});
		}

		// 节点类型
		{
			CustomTextViewLayoutSelect layoutRtcmDataType = (CustomTextViewLayoutSelect) rootView.findViewById(R.id.layoutSelect_DataType);
			// The order of these five entries fixes their indexes, so setDefaultIndex(4)
			// preselects TYPE_NODE_11.
			layoutRtcmDataType.addLabelWithId(RtcmNodeType.TYPE_NODE_1.getDescription(), RtcmNodeType.TYPE_NODE_1.getCode());
			layoutRtcmDataType.addLabelWithId(RtcmNodeType.TYPE_NODE_9.getDescription(), RtcmNodeType.TYPE_NODE_9.getCode());
			layoutRtcmDataType.addLabelWithId(RtcmNodeType.TYPE_NODE_3.getDescription(), RtcmNodeType.TYPE_NODE_3.getCode());
			layoutRtcmDataType.addLabelWithId(RtcmNodeType.TYPE_NODE_4.getDescription(), RtcmNodeType.TYPE_NODE_4.getCode());
			layoutRtcmDataType.addLabelWithId(RtcmNodeType.TYPE_NODE_11.getDescription(), RtcmNodeType.TYPE_NODE_11.getCode());
			layoutRtcmDataType.setDefaultIndex(4);
		}

		// 坐标体系
		{
			CustomTextViewLayoutSelect layoutCoordinateSystemType = (CustomTextViewLayoutSelect) rootView.findViewById(R.id.layoutSelect_SystemType);
			layoutCoordinateSystemType.addLabelWithId(CoordinateSystemType.TYPE_CGCS2000.getName(), CoordinateSystemType.TYPE_CGCS2000.getCode());
			layoutCoordinateSystemType.addLabelWithId(CoordinateSystemType.TYPE_WGS84.getName(), CoordinateSystemType.TYPE_WGS84.getCode());
			layoutCoordinateSystemType.addLabelWithId(CoordinateSystemType.TYPE_ITRF2008.getName(), CoordinateSystemType.TYPE_ITRF2008.getCode());

			// A fourth coordinate system is offered only to the Taixuan family of configurations,
			// except the one app id that is excluded.
			if (AppHelper.getConfig().isTaixuanFamily() && AppHelper.getConfig() != AppId.APP_ID_SURVEY_TAIXUAN_KPL)
			{
				layoutCoordinateSystemType.addLabelWithId(CoordinateSystemType.TYPE_CGCS2000_2.getName(), CoordinateSystemType.TYPE_CGCS2000_2.getCode());
			}
		}
	}

	/**
	 * Rebuilds the summary rows and toggles mount point widgets for the current data link and
	 * connect mode. bMountPoint says whether the mount point row is needed. bSelectList chooses
	 * between the list picker and the free-text field.
	 */
	private void refreshConnectLayout()
	{
		boolean bMountPoint = false;
		boolean bSelectList = true;

		CustomTextViewListLayout layoutConnect = rootView.findViewById(R.id.linearLayout_DataLink);
		// The summary is rebuilt from scratch each time, so repeated calls never leave duplicate
		// rows.
		layoutConnect.clearValues();

		switch (dataLinkConfig.workMode) {
		case ExtendSource: // 外部数据源
		{
            // When the connect-mode selector is hidden, the mode is still shown to the user as a
            // one-column summary row.
            if (rootView.findViewById(R.id.layoutSelect_Connect_Mode).getVisibility() == View.GONE) {
                ConnectMode connectModeTag = dataLinkConfig.ntripSettings.selectConnectMode(WorkMode.Rover);
                layoutConnect.addLabelTextView(1, TextUtil.format2("%s:%s", AppHelper.getStringById(R.string.string_connect_mode), connectModeTag.getDisplayName()), "", "", "");
            }
            switch (dataLinkConfig.ntripSettings.selectConnectMode(WorkMode.Rover))
            {
                case CORS_CONNECT_MODE_NTRIP:
                {
                    bMountPoint = true;

                    // The mount point value is carried in ntripSettings.password throughout this
                    // class. isInputValid, onActivityResult and startNtripConnect all write it
                    // back to the same field.
                    setTextValue(R.id.layoutSelectEdit_MountPoint, dataLinkConfig.ntripSettings.password);

                    layoutConnect.addLabelTextView(2, TextUtil.format2("%s:%s", AppHelper.getStringById(R.string.string_server_ip), dataLinkConfig.ntripSettings.host), TextUtil.format2("%s:%d", AppHelper.getStringById(R.string.string_remote_port), dataLinkConfig.ntripSettings.port), "", "");
                    layoutConnect.addLabelTextView(2, TextUtil.format2("%s:%s", AppHelper.getStringById(R.string.string_user), dataLinkConfig.ntripSettings.mountpoint), TextUtil.format2("%s:%s", AppHelper.getStringById(R.string.string_password), "******"), "", "");

                    break;
                }
                case CORS_CONNECT_MODE_NTRIP_ALLYNAV: 
                {
                    bMountPoint = true;

                    setTextValue(R.id.layoutSelectEdit_MountPoint, dataLinkConfig.ntripSettings.password);
                    break;
                }
                case CORS_CONNECT_MODE_TERSUS_NET: 
                {
                    bMountPoint = true;
                    // This mode takes the mount point as free text. The list picker and its fetch
                    // button are hidden, and editText_MountPoint is shown instead.
                    bSelectList = false;

                    setTextValue(R.id.editText_MountPoint, dataLinkConfig.ntripSettings.password);

                    break;
                }
                case CORS_CONNECT_MODE_ZHD:
                {
                    layoutConnect.addLabelTextView(2, TextUtil.format2("%s:%s", AppHelper.getStringById(R.string.string_server_ip), dataLinkConfig.ntripSettings.host), TextUtil.format2("%s:%d", AppHelper.getStringById(R.string.string_remote_port), dataLinkConfig.ntripSettings.port), "", "");
                    // In this mode the group number is stored in mountpoint and the sub-group
                    // number in username.
                    layoutConnect.addLabelTextView(2, TextUtil.format2("%s:%s", AppHelper.getStringById(R.string.string_group_number), dataLinkConfig.ntripSettings.mountpoint), TextUtil.format2("%s:%s", AppHelper.getStringById(R.string.string_sub_group_number), dataLinkConfig.ntripSettings.username), "", "");
                    break;
                }
                case CORS_CONNECT_MODE_HUACE:
                {
                    layoutConnect.addLabelTextView(2, TextUtil.format2("%s:%s", AppHelper.getStringById(R.string.string_server_ip), dataLinkConfig.ntripSettings.host), TextUtil.format2("%s:%d", AppHelper.getStringById(R.string.string_remote_port), dataLinkConfig.ntripSettings.port), "", "");
                    layoutConnect.addLabelTextView(1, TextUtil.format2("%s:%s", AppHelper.getStringById(R.string.string_huace_base_id), dataLinkConfig.ntripSettings.password), "", "", "");
                    break;
                }
                case CORS_CONNECT_MODE_TCP:
                {
                    layoutConnect.addLabelTextView(2, TextUtil.format2("%s:%s", AppHelper.getStringById(R.string.string_server_ip), dataLinkConfig.ntripSettings.host), TextUtil.format2("%s:%d", AppHelper.getStringById(R.string.string_remote_port), dataLinkConfig.ntripSettings.port), "", "");
                    break;
                }
                case CORS_CONNECT_MODE_CMCC_ALLY_NAV:
                case CORS_CONNECT_MODE_CMCC_ALPHA:
                case CORS_CONNECT_MODE_CMCC_STONEX:
                case CORS_CONNECT_MODE_CMCC_PING_GIS:
                case CORS_CONNECT_MODE_CMCC_TERSUS:
                case CORS_CONNECT_MODE_CMCC_TAIXUAN:
                case CORS_CONNECT_MODE_CMCC_COLUD_MAP:
                {
                    ((CustomTextViewLayoutSelect) rootView.findViewById(R.id.layoutSelect_DataType)).selectById(dataLinkConfig.ntripSettings.nodeType.getCode());
                    ((CustomTextViewLayoutSelect) rootView.findViewById(R.id.layoutSelect_SystemType)).selectById(dataLinkConfig.ntripSettings.coordType.getCode());
                    break;
                }
                case CORS_CONNECT_MODE_KPL:
                {
                    ((CustomTextViewLayoutSelect) rootView.findViewById(R.id.layoutSelect_SystemType)).selectById(dataLinkConfig.ntripSettings.coordType.getCode());
                    break;
                }

                default:
                    break;
            }
			break;
		}
		default:
			break;
		}

		// The summary list is hidden when no row was added, for example for the mount-point-only
		// modes when the connect-mode selector is visible.
		layoutConnect.setVisibility(layoutConnect.getCount() > 0 ? View.VISIBLE : View.GONE);
		setViewVisibility(R.id.linearLayout_MountPoint, bMountPoint ? View.VISIBLE : View.GONE);

		setViewVisibility(R.id.layoutSelectEdit_MountPoint, bSelectList ? View.VISIBLE : View.GONE);
		setViewVisibility(R.id.editText_MountPoint, bSelectList ? View.GONE : View.VISIBLE);
		setViewVisibility(R.id.button_MountPoint, bSelectList ? View.VISIBLE : View.GONE);
		// The CORS panel also holds the byte gauge and the Start/Stop buttons. updateCorsState
		// treats a hidden panel as not running.
		setViewVisibility(R.id.linearLayout_Cors, dataLinkConfig.workMode.isBluetoothSource() ? View.VISIBLE : View.GONE);

		if (dataLinkConfig.workMode == DataLinkType.ExtendSource)
		{
			//联网时，切换基准之后提示用户是否要重新进行手机联网
			ConnectMode connectModeTag = dataLinkConfig.ntripSettings.selectConnectMode(WorkMode.Rover);
			// For ExtendSource, the prompt to reconnect the phone's network after a base change is
			// offered for TCP and the two mount-point-only modes. It is also offered for NTRIP,
			// but only when host and port are not among the servers known to NtripServerManager.
			if (connectModeTag == ConnectMode.CORS_CONNECT_MODE_TCP
					 || connectModeTag == ConnectMode.CORS_CONNECT_MODE_NTRIP_ALLYNAV
					 || connectModeTag == ConnectMode.CORS_CONNECT_MODE_TERSUS_NET
					  )
			{
				setViewVisibility(R.id.checkButton_NetworkBaseChanged, View.VISIBLE);
			}
			else if (connectModeTag == ConnectMode.CORS_CONNECT_MODE_NTRIP && !NtripServerManager.getInstance().hasServer(dataLinkConfig.ntripSettings.host, dataLinkConfig.ntripSettings.port))
			{
				setViewVisibility(R.id.checkButton_NetworkBaseChanged, View.VISIBLE);
			}
			else {
				setViewVisibility(R.id.checkButton_NetworkBaseChanged, View.GONE);
			}
		}
		else
		{
			setViewVisibility(R.id.checkButton_NetworkBaseChanged, View.GONE);
		}
	}

	/**
	 * Makes tapping the mount point field open CustomInputActivity as a sortable list of the mount
	 * point names known to MountPointManager. The field's current text is preselected.
	 */
	private void setupMountPointClick()
	{
		final CustomTextViewLayoutSelectEdit mountPointSelect = rootView.findViewById(R.id.layoutSelectEdit_MountPoint);

		mountPointSelect.setCustomClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CustomInputActivity.ResultListener resultListener = new CustomInputActivity.ResultListener() {
					@Override
					public void onResult(String value, int i) {
						String sValue = value;
						// Strips a trailing parenthesised annotation from the chosen entry, for
						// example "RTCM32(12.5km)" becomes "RTCM32". Both brackets must appear
						// after index 0, so an entry starting with '(' is kept whole.
						if (value.indexOf('(') > 0 && value.indexOf(')') > 0) {
							sValue = value.substring(0, value.indexOf('('));
						}

						mountPointSelect.acceptText(sValue);
					}
				};

				CustomInputActivity.SortProvider sortProvider = new CustomInputActivity.SortProvider() {
					@Override
					public ArrayList<String> getValues() {
						// The sort options are default, name ascending and name descending.
						// Distance sorting is added as a fourth option only once MountPointManager
						// has a position.
						ArrayList<String> nameList = new ArrayList<>();
						nameList.add(AppHelper.getStringById(R.string.string_default));
						nameList.add(AppHelper.getStringById(R.string.label_sort_name_pos));
						nameList.add(AppHelper.getStringById(R.string.label_sort_name_neg));

						if (MountPointManager.getInstance().isPositionReady()) {
							nameList.add(AppHelper.getStringById(R.string.label_sort_dist_pos));
						}
						return nameList;
					}

					@Override
					public int getSelectedIndex() {
						// The selected sort option's index is stored as MountPointManager's mode,
						// so the choice lasts beyond this dialog.
						return MountPointManager.getInstance().getMode();
					}

                    @Override
                    public void setSelectedIndex(int nIndex) {
						MountPointManager.getInstance().setMode(nIndex);
                    }

                    @Override
					public ArrayList<String> getSortedValues() {
						return MountPointManager.getInstance().getMountPointNames();
					}

					@Override
					public String resolveSortValue(String sourceValue) {
						return sourceValue;
					}
				};

				CustomInputActivity.InputIntentBuilder builder = new CustomInputActivity.InputIntentBuilder(getContext());
				builder.mode(1);
				builder.valueList(MountPointManager.getInstance().getMountPointNames());
				builder.selectedValue(mountPointSelect.getText());
				builder.title(AppHelper.getStringById(R.string.string_ntrip_mount_point));
				builder.listener(resultListener);
				builder.sortListener(sortProvider);
				builder.show();
			}
		});
	}

	/**
	 * Switches the page between its editing and running states. The running state applies only if
	 * the client is started and the CORS panel is visible. While running, Stop replaces Start and
	 * all link, mode and mount point inputs are disabled. The data link selector stays disabled
	 * whenever it has no items.
	 */
	public  void updateCorsState() {
		if (null == rootView) {
			return;
		}

		View linearLayout_Cors = rootView.findViewById(R.id.linearLayout_Cors);
		boolean bCorsState = NtripClient.getInstance().isStarted()
				&& (linearLayout_Cors.getVisibility() == View.VISIBLE);
		
		setViewVisibility(R.id.button_Start, bCorsState ? View.GONE : View.VISIBLE);
		setViewVisibility(R.id.button_Stop, bCorsState ? View.VISIBLE : View.GONE);

		setViewEnabled(R.id.button_MountPoint, !bCorsState);

		setViewEnabled(R.id.editText_MountPoint, !bCorsState);
		setViewEnabled(R.id.layoutSelectEdit_MountPoint, !bCorsState);

		setViewEnabled(R.id.layoutSelect_Connect_Mode, !bCorsState);

		CustomTextViewLayoutSelect dataLinkSelect = rootView.findViewById(R.id.layoutSelect_DataLink);
		setViewEnabled(R.id.layoutSelect_DataLink, (!bCorsState) && dataLinkSelect.getCount() > 0);
		setViewEnabled(R.id.linearLayout_DataLink, !bCorsState);
	}

	/**
	 * Moves the counter past 60, so timeoutRunnable's next tick neither hides the overlay nor
	 * reschedules itself.
	 */
	public void setTimeoutExpired() {
		timeoutCounter = 61;
	}

	@Override
	public boolean isInputValid() {
		boolean bResult = true;

		if (dataLinkConfig.workMode == DataLinkType.ExtendSource) {
			if (rootView.findViewById(R.id.editText_MountPoint).getVisibility() == View.VISIBLE) {
				dataLinkConfig.ntripSettings.password = getTextValue(R.id.editText_MountPoint);
			}
			else {
				dataLinkConfig.ntripSettings.password = getTextValue(R.id.layoutSelectEdit_MountPoint);
			}

			NtripCorsConfig.getInstance().copyFrom(dataLinkConfig.ntripSettings);
			NtripCorsConfig.getInstance().saveDefault();
		}

		return bResult;
	}

	@Override
	public void loadData()
	{
		// Returns early if the view has not been created yet, since every step below reads
		// rootView.
		if (rootView == null) {
            return;
        }
		CustomTextViewLayoutSelect dataLinkSelect = rootView.findViewById(R.id.layoutSelect_DataLink);

		// Selecting ExtendSource rebuilds the connect-mode list through the data link listener.
		dataLinkSelect.selectById(DataLinkType.ExtendSource.getCode());

		updateCorsState();
	}

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

		// Any result code other than 998 is treated as cancelled and leaves the settings
		// untouched.
		if (resultCode != 998) {
			return;
		}

		switch (requestCode) {
		case 1486: {
			if (data == null) {
                return;
            }
			switch (dataLinkConfig.workMode) {
			case ExtendSource:// 外部数据源
			{
				// Parses the edited settings string. The mount point is then taken from the
				// visible widget, so the value on this page replaces whatever the parsed string
				// contains.
				dataLinkConfig.ntripSettings.parse(data.getStringExtra("BluetoothParam"));

				if (rootView.findViewById(R.id.editText_MountPoint).getVisibility() == View.VISIBLE)
				{
					dataLinkConfig.ntripSettings.password = getTextValue(R.id.editText_MountPoint);
				}
				else
				{
					dataLinkConfig.ntripSettings.password = getTextValue(R.id.layoutSelectEdit_MountPoint);
				}
				break;
			}
			default:
				break;
			}

			// Reloading rebuilds the mode list and layout from the new settings. The base-change
			// checkbox is then checked whenever it ends up visible, so the reconnect prompt is on
			// by default after an edit.
			loadData();

			// 联网时，切换基准之后提示用户是否要重新进行手机联网
			CustomCheckButton checkBox = rootView.findViewById(R.id.checkButton_NetworkBaseChanged);
			if (checkBox.getVisibility() == View.VISIBLE) {
				checkBox.setChecked(true);
			} else {
				checkBox.setChecked(false);
			}
		}
		default:
			break;
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_MountPoint: {
			requestMountPoint();
			break;
		}

		case R.id.button_Start: {
			startNtripConnect();
			break;
		}
		case R.id.button_Stop: {
			stopNtripConnect();
			break;
		}
		default:
			break;
		}
	}

    @Nullable
    @Override
	public View onCreateView(LayoutInflater inflater, @Nullable
							 ViewGroup container, Bundle savedInstanceState) {
		// The view is inflated once and then reused. dataLinkConfig and the listeners survive
		// later onCreateView calls without being reloaded.
		if (null != rootView) {
            return rootView;
		}

		rootView = inflater.inflate(R.layout.layout_bluetooth_network, container, false);

		// The device's link settings are copied first, and then the saved NtripCorsConfig
		// overwrites ntripSettings. The saved network parameters therefore take precedence.
		dataLinkConfig.copyFrom(DeviceManager.getInstance().rtkConfig.linkSettings);

		// Disables the device link's own NTRIP handling while this page exists. onDestroy turns it
		// back on.
		DeviceLinkManager.getInstance().setNtripDisabled(true);

		dataLinkConfig.ntripSettings.copyFrom(NtripCorsConfig.getInstance());
		
		initViewsAndListeners();

		loadData();

		return rootView;
	}

	@Override
	public void onDestroy() {
		DeviceLinkManager.getInstance().setNtripDisabled(false);
		if (null != revHandler) {
            // Cancels a pending mount point timeout tick so it does not run after the fragment is
            // gone.
            revHandler.removeCallbacks(timeoutRunnable);
        }

		super.onDestroy();
	}

	@Override
	public String getTitle() {
		return AppHelper.getStringById(R.string.string_differential_data);
	}


	/**
	 * Saves the reconnect prompt setting from the checkbox. A hidden checkbox counts as unchecked,
	 * and the config is written only when the value actually changes.
	 */
	public void syncNetworkBaseChanged()
	{
		boolean bNetworkBaseChanged = false;
		if (((CustomCheckButton)rootView.findViewById(R.id.checkButton_NetworkBaseChanged)).getVisibility() == View.VISIBLE)
		{
			bNetworkBaseChanged = (boolean)(getCheckedValue(R.id.checkButton_NetworkBaseChanged));
		}

		if (bNetworkBaseChanged != SystemConfig.getInstance().isBaseChangeNetworkPrompt()) {
			SystemConfig.getInstance().setBaseChangeNetworkPrompt(bNetworkBaseChanged);
			SystemConfig.getInstance().saveConfig();
		}
	}
	
	public void startNtripConnect()
	{
		// When the auto-connect checkbox is hidden, pressing Start turns auto-connect on. This
		// happens before the link check, so it is saved even if the start is refused.
		if (rootView.findViewById(R.id.checkButton_Auto).getVisibility() == View.GONE) {
			NtripCorsConfig.getInstance().setAutoConnect(true);
			NtripCorsConfig.getInstance().saveDefault();
		}

		// The device link must be fully connected. Otherwise a toast is shown and nothing starts;
		// a client that is already running is also left alone.
		if (ConnectListener.ConnectState.SUCCESS != DeviceLinkManager.getInstance().getConnectState()) {
			AppHelper.showToast(AppHelper.getStringById(R.string.string_prompt_communication_not_connected));
			return;
		}
		
		if (NtripClient.getInstance().isStarted()) {
			return;
		}
		
		NtripConfig ntripConfig = new NtripConfig();
		// Works on a copy, so the selector and mount point overrides below are applied only to the
		// started session and to the saved default.
		ntripConfig.copyFrom(dataLinkConfig.ntripSettings);


		CustomTextViewLayoutSelect editNodeType = (CustomTextViewLayoutSelect) rootView.findViewById(R.id.layoutSelect_DataType);
		if (editNodeType.getVisibility() == View.VISIBLE)
		{
			// Node type and coordinate system come from their selectors only when visible, which
			// is only for the connect modes that use them. Otherwise the copied values are kept.
			ntripConfig.nodeType = RtcmNodeType.fromCode(editNodeType.getSelectedId());
		}

		CustomTextViewLayoutSelect editCoordinateSystem = (CustomTextViewLayoutSelect) rootView.findViewById(R.id.layoutSelect_SystemType);
		if (editCoordinateSystem.getVisibility() == View.VISIBLE) {
			ntripConfig.coordType = CoordinateSystemType.fromCode(editCoordinateSystem.getSelectedId());
		}

		if (rootView.findViewById(R.id.editText_MountPoint).getVisibility() == View.VISIBLE)
		{
			ntripConfig.password = getTextValue(R.id.editText_MountPoint);
		}
		else
		{
			ntripConfig.password = getTextValue(R.id.layoutSelectEdit_MountPoint);
		}


		NtripCorsConfig.getInstance().copyFrom(ntripConfig);
		NtripCorsConfig.getInstance().saveDefault();


		// The connect mode is resolved for rover work, and the mount point travels in the password
		// argument, as elsewhere in this class.
		NtripClient.getInstance().setNtripConfig(ntripConfig.selectConnectMode(WorkMode.Rover), ntripConfig.host, ntripConfig.port, ntripConfig.mountpoint, ntripConfig.username, ntripConfig.password, ntripConfig.nodeType, ntripConfig.coordType);
		NtripClient.getInstance().start();
		
		updateCorsState();
	}

	public void stopNtripConnect()
	{
		// Mirrors startNtripConnect: with the checkbox hidden, pressing Stop turns auto-connect
		// off even if no client is running.
		if (rootView.findViewById(R.id.checkButton_Auto).getVisibility() == View.GONE) {
			NtripCorsConfig.getInstance().setAutoConnect(false);
			NtripCorsConfig.getInstance().saveDefault();
		}

		if (!NtripClient.getInstance().isStarted()) {
			return;
		}
		
		NtripClient.getInstance().stop();
		
		updateCorsState();
	}
	
	/**
	 * Asks NtripClient for the caster's mount point list using the current host, port, mount point
	 * and username. It also starts the 60-second timeout and shows the waiting overlay in the
	 * current activity, if that activity has one.
	 */
	private void requestMountPoint() {
		if (null == rootView) {
			return;
		}

		// Resets the counter before the first tick, so each request gets a full 60 seconds.
		timeoutCounter = 0;
		if (null != revHandler) {
			revHandler.postDelayed(timeoutRunnable, 1000);
		}

		NtripConfig ntripConfig = new NtripConfig();
		ntripConfig.copyFrom(dataLinkConfig.ntripSettings);

		NtripClient.getInstance().setConnectParams(ntripConfig.connectMode, ntripConfig.host, ntripConfig.port, ntripConfig.mountpoint, ntripConfig.username);
		NtripClient.getInstance().requestMountPoint();

		CustomWaittingLayout layoutWaitting = AppHelper.currentActivity.findViewById(R.id.waittingLayout);
		if (null != layoutWaitting) {
			layoutWaitting.setLabel(AppHelper.getStringById(R.string.command_function_set_start_get_mount_point));
			layoutWaitting.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Records a chunk of received bytes and posts it to revHandler for the gauge. The total
	 * restarts whenever the whole-second part of the clock changes. Chunks at 12.3 s and 12.8 s
	 * add up, while one at 13.1 s starts a new total. The first call always starts a new total
	 * because lastReceiveTime begins at 0.
	 */
	public void notifyReceivedData(final int nLength) {
		if (lastReceiveTime / 1000 == System.currentTimeMillis() / 1000) {
			revTotalLength += nLength;
		} else {
			lastReceiveTime = System.currentTimeMillis();
			revTotalLength = nLength;
		}

		// The counts travel in a Bundle under "length" and "totalLength", which revHandler reads
		// for message code 0.
		Message message = new Message();
		Bundle bundle = new Bundle();
		bundle.putInt("length", nLength);
		bundle.putInt("totalLength", revTotalLength);

		message.what = 0;
		message.setData(bundle);

		if (null != revHandler) {
			revHandler.sendMessage(message);
		}
	}
}
