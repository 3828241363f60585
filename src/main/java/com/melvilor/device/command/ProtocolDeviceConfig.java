/*
 * Configures the shared device manager for receivers whose replies use the QXWZ parse type.
 * initialize loads the stored RtkConfig for the authorised serial number and installs three
 * default radio protocols. loadProtocolList can later replace these from a QxChList while also
 * setting the radio frequencies. The other methods answer setting choices with fixed radio powers,
 * with connect modes and data-link types chosen by work mode and station alias, and with parallel
 * label and value lists of device details.
 */
package com.melvilor.device.command;

import com.alpha.surpro.R;
import com.qx.wz.device.bean.QxChList;
import com.melvilor.base.AppHelper;
import com.melvilor.base.AppId;
import com.melvilor.base.NumberParser;
import com.melvilor.base.TextUtil;
import com.melvilor.device.ntrip.ConnectMode;
import com.melvilor.device.setting.DeviceSettingManager;
import com.melvilor.software.SoftwareAuthorization;
import com.melvilor.software.settings.SystemConfig;
import app.survey.config.DataLinkType;
import app.survey.config.RadioPower;
import app.survey.config.RadioProtocol;
import app.survey.config.RtkConfig;
import app.survey.config.TiltMode;
import app.survey.config.WorkMode;

import java.util.ArrayList;
import java.util.List;

public class ProtocolDeviceConfig extends DeviceManager {
	@Override
	public ArrayList<RadioPower> getRadioPowers() {
		// A new list is built on each call, always Low then High.
		ArrayList<RadioPower> powerLevelArrayList = new ArrayList<>();
		powerLevelArrayList.add(RadioPower.Low);
		powerLevelArrayList.add(RadioPower.High);

		return powerLevelArrayList;
	}

	@Override
	public ArrayList<RadioProtocol> getRadioProtocols() {
		// Returns the list object itself, which initialize and loadProtocolList clear and refill
		// in place, so a held reference sees later changes.
		return radioProtocols;
	}

	@Override
	public CommandParseType getParseType() {
		return CommandParseType.PARSE_TYPE_QXWZ;
	}

    @Override
    public void initialize() {
        super.initialize();
        // The superclass initialisation runs first. Then the saved configuration for this serial
        // number is copied into the rtkConfig of the instance from getInstance.
        RtkConfig rtkConfig = DeviceSettingManager.getInstance().getRtkConfig(SoftwareAuthorization.getInstance().getSerialNumber());
        getInstance().rtkConfig.copyFrom(rtkConfig);
        deviceInfo.deviceType = TiltMode.TiltSurvey;

        // All three defaults share this one empty baud-rate list.
        ArrayList<Integer> baudRatelist = new ArrayList<>();
        radioProtocols.clear();
        radioProtocols.add(new RadioProtocol("TrimTalk450S", 1, baudRatelist));
        radioProtocols.add(new RadioProtocol("TrimMark3", 2, baudRatelist));
        radioProtocols.add(new RadioProtocol("Transparent", 5, baudRatelist));
    }

    /**
	 * 加载协议列表
	 * @param qxChList 协议列表
	 */
	public void loadProtocolList(QxChList qxChList) {
		// Builds a replacement protocol list from qxChList. When qxChList is null or has no
		// entries, radioProtocols is left as it was, but the frequency list is still set.
		ArrayList<RadioProtocol> protocolArrayList = new ArrayList<>();

		if(qxChList != null) {
			List<QxChList.ProtoListBean> protoListBeanList = qxChList.getProtoList();
			if(protoListBeanList != null && protoListBeanList.size() > 0) {
				for(QxChList.ProtoListBean protoListBean : protoListBeanList) {
					// 获取协议对应的波特率
					ArrayList<Integer> baundrateArraylist = new ArrayList<>();
					// The baud rates are copied element by element into a new list for each
					// protocol.
					for (Integer baudrate : protoListBean.getBaudrate()) {
						baundrateArraylist.add(baudrate);
					}

					protocolArrayList.add(new RadioProtocol(protoListBean.getProtoName(), protoListBean.getProtoID(), baundrateArraylist));
				}
			}
		}

        String defaultChannelSet = SystemConfig.getInstance().getDefaultFrequencyString();
        // With no stored frequency string, a default list of eight channels is chosen by app id;
        // for any other app the empty string is passed on unchanged.
        if(defaultChannelSet.isEmpty()) {
            if (AppHelper.getConfig() == AppId.APP_ID_SURVEY_SUNNAV_QX) {
            	defaultChannelSet = "460.0125|461.0125|462.0125|463.0125|464.0125|465.0125|466.0125|467.0125";
			} else if (AppHelper.getConfig() == AppId.APP_ID_SURVEY_QXWZ) {
            	defaultChannelSet = "452.05|452.15|452.25|452.35|452.45|452.55|452.65|452.75";
            }
        }
		getInstance().rtkConfig.linkSettings.networkSettings.parseFrequencies(defaultChannelSet);

		if (protocolArrayList.size() > 0) {
			radioProtocols.clear();
			radioProtocols.addAll(protocolArrayList);
		}
	}

	@Override
	public ArrayList<ConnectMode> getConnectModes(WorkMode mode) {
		ArrayList<ConnectMode> ntripSourceTypes = new ArrayList<>();
		ntripSourceTypes.add(ConnectMode.NTRIP);

		// NTRIP is always offered. QIANXUN is added only outside Base mode, and only when the
		// custom language is Chinese.
		if(WorkMode.Base != mode && AppHelper.isChineseCustomLanguage()) {
            ntripSourceTypes.add(ConnectMode.QIANXUN);
        }

		return ntripSourceTypes;
	}

    /**
	 * 返回设置选项的数据链列表
	 * @return 数据链列表
	 */
	@Override
    public ArrayList<DataLinkType> getDataLinkTypes(WorkMode mode) {
        ArrayList<DataLinkType> radioSourceTypes = new ArrayList<>();
        // Q300 offers UHF only in Rover mode, Q600 always offers UHF, and other aliases offer
        // Network then UHF. The two extended sources are appended in every case, so a Q300 in Base
        // mode gets just ExtendSource and ExtendSerialPort.
        if (deviceInfo.stationAlias.equals("Q300")) {
            if(mode == WorkMode.Rover) {
                radioSourceTypes.add(DataLinkType.UHF);
            }
        } else if(deviceInfo.stationAlias.equals("Q600")) {
            radioSourceTypes.add(DataLinkType.UHF);
        } else {
            radioSourceTypes.add(DataLinkType.Network);
            radioSourceTypes.add(DataLinkType.UHF);
        }

        radioSourceTypes.add(DataLinkType.ExtendSource);
        radioSourceTypes.add(DataLinkType.ExtendSerialPort);

        return radioSourceTypes;
    }

    @Override
    public boolean fillDeviceInfo(ArrayList<String> arrayList_Labels, ArrayList<String> arrayList_Values) {
        // Both lists are cleared and filled in step, so a label and its value share an index; the
        // method always returns true.
        arrayList_Labels.clear();
        arrayList_Values.clear();
        arrayList_Labels.add(AppHelper.getStringById(R.string.label_detail_device_info_serial));
        arrayList_Values.add(deviceInfo.serialNumber);

        arrayList_Labels.add("PN");
        arrayList_Values.add(deviceInfo.partNumber);

        arrayList_Labels.add(AppHelper.getStringById(R.string.label_detail_device_info_model));
        String deviceName = deviceInfo.stationAlias;
        if(AppHelper.getConfig() == AppId.APP_ID_SURVEY_CLOUD_MAP) {
            deviceName = deviceName.replace("SRmini", "MINI");
        }
        arrayList_Values.add(deviceName);

        arrayList_Labels.add(AppHelper.getStringById(R.string.label_detail_device_info_firmware_version));
        arrayList_Values.add(deviceInfo.firmwareVersion);

        arrayList_Labels.add(AppHelper.getStringById(R.string.label_detail_device_info_hardware_version));
        arrayList_Values.add(deviceInfo.hardwareVersion);

        arrayList_Labels.add(AppHelper.getStringById(R.string.label_detail_device_info_oem_version));
        arrayList_Values.add(deviceInfo.roverInfo.siteOwner);

        arrayList_Labels.add(AppHelper.getStringById(R.string.label_detail_device_info_battery_power));
        String value = deviceInfo.batteryText;
        // A '|' means two readings, so "80|65" becomes "A: 80%|B: 65%", and "80|" splits to one
        // field, so B shows 0%. A single value has any % removed before one is appended, so "75%"
        // and "75" both show "75%".
        if (value.indexOf('|') >= 0) {
            String[] powerValues = deviceInfo.batteryText.split("\\|");
            int value1 = 0;
            int value2 = 0;
            if (powerValues != null && powerValues.length > 0) {
                value1 = NumberParser.parseInt(powerValues[0]);
            }
            if (powerValues != null && powerValues.length > 1) {
                value2 = NumberParser.parseInt(powerValues[1]);
            }
            value = TextUtil.format2("A: %d%s|B: %d%s", value1, "%", value2, "%");
        } else {
            value = TextUtil.format2("%s%s", value.replace("%", ""), "%");
        }
        arrayList_Values.add(value);
        if(AppHelper.getConfig() != AppId.APP_ID_SURVEY_QXWZ) {
            arrayList_Labels.add(AppHelper.getStringById(R.string.label_activate_time));
            // The activation row is left out for the QXWZ app. A siteNote containing the date
            // tested below shows the permanent label, an empty one shows the expired label, and
            // anything else is shown as it is.
            if (deviceInfo.siteNote.indexOf("2999-12-31") >= 0) {
                arrayList_Values.add(AppHelper.getStringById(R.string.string_permanent));
            } else if (deviceInfo.siteNote.isEmpty()) {
                arrayList_Values.add(AppHelper.getStringById(R.string.string_expired));
            } else {
                arrayList_Values.add(deviceInfo.siteNote);
            }
        }
        return true;
    }

    @Override
    public boolean isSettingSupported() {
        return true;
    }

    /**
     * Empty and does not call DeviceManager.parseResponse, so data passed to this type is ignored.
     */
    @Override
    public void parseResponse(String data) {

    }
}
