/*
 * Handles a receiver whose replies arrive as semicolon-separated fields headed by @GETB codes.
 * parseResponse splits each reply into sharedState and fills device info, the rover mode, the
 * shared radio protocol list and the static RadioConfig frequency table. initialize fixes the role
 * to Rover, takes the data link from the NTRIP config and sets fixed antenna offsets.
 * fillDeviceInfo then shows what parseResponse gathered as paired label and value lists.
 */
package com.melvilor.device.command;

import com.alpha.surpro.R;

import com.melvilor.base.AppHelper;
import com.melvilor.base.StringSplitter;
import com.melvilor.base.TextUtil;
import com.melvilor.software.settings.NtripCorsConfig;

import app.survey.config.DataLinkType;
import app.survey.config.ProtocolType;
import app.survey.config.RadioConfig;
import app.survey.config.RadioProtocol;
import app.survey.config.WorkMode;

import java.util.ArrayList;

public class TrimbleReceiver extends DeviceManager
{

    public TrimbleReceiver()
    {
    }

    @Override
    public CommandParseType getParseType()
    {
        return CommandParseType.PARSE_TYPE_TRIMBLE;
    }

    @Override
    public void initialize() {
        super.initialize();
        // The role is always Rover, and the data link follows the NTRIP config; an @GETB07 reply
        // reads the same value again.
        this.rtkConfig.role = WorkMode.Rover;

        this.rtkConfig.linkSettings.workMode = NtripCorsConfig.getInstance().getDataLinkType();

        // Fixed offsets are used, whatever model the receiver later reports.
        this.deviceInfo.baseInfo.pointName = "R2";
        this.deviceInfo.baseInfo.elevation = 0.0912;
        this.deviceInfo.baseInfo.scaleFactor = 0.0984;
        this.deviceInfo.baseInfo.easting = 0.0000;
        this.deviceInfo.baseInfo.northing = 0.0000;
    }

    @Override
    public void parseResponse(String responseContent)
    {
        // A reply needs at least the header and one value field.
        int count = sharedState.split(responseContent, ";");
        if (count < 2) {
            return;
        }

        String header = sharedState.getString(0);

        if (header.equals("@GETB07")) {
            // 查询主机的产品信息
            this.deviceInfo.elevationText = sharedState.getString(4);
            this.deviceInfo.antennaName = sharedState.getString(5);

            this.rtkConfig.linkSettings.workMode = NtripCorsConfig.getInstance().getDataLinkType();
        } else if (header.equals("@GETB4B")) {
            // 查询工作模式
            this.rtkConfig.roverSettings.mode = sharedState.getInt(1);
        } else if (header.equals("@GETB41")) {
            this.deviceInfo.batteryText = sharedState.getString(1);
        } else if (header.equals("@GETB6E")) {
            // 查询主机工况
            StringSplitter s = new StringSplitter();
            // Each field after the header is a "KEY,value" pair. Only the product, core version
            // and serial keys are used, and other keys are ignored.
            for (int i = 1; i < sharedState.getCount(); ++i) {
                s.split(sharedState.getString(i), ",");
                if (s.getString(0).equals("PRODUCT")) {
                    this.deviceInfo.stationAlias = s.getString(1);
                } else if (s.getString(0).equals("CORE_VER")) {
                    this.deviceInfo.firmwareVersion = s.getString(1);
                } else if (s.getString(0).equals("SERIAL")) {
                    this.deviceInfo.stationCode = s.getString(1);
                }
            }

            // The list is built only while it is empty, so a list already set by a "2E" reply or
            // an earlier reply is kept. Codes are hexadecimal, e.g. "2F" gives 47, and the longer
            // set is used unless the alias contains "R2".
            if (DeviceManager.radioProtocols.size() <= 0) {
                String protocols =
                        this.deviceInfo.stationAlias.contains("R2")
                                ? "00|01|12|04|2F|26|3A|32|39|35|2D|2B|5D|5F"
                                : "00|01|12|04|2F|26|3A|32|39|30|3B|35|2D|2B|5D|5F|2E|49|28|4E|4A|4F|4B|4C|4D|50|51|52";
                StringSplitter t = new StringSplitter();
                t.split(protocols, "\\|");
                DeviceManager.radioProtocols.clear();
                for (int i = 0; i < t.getCount(); ++i) {
                    ProtocolType protocolType = ProtocolType.fromCode(Integer.parseInt(t.getString(i), 16));
                    DeviceManager.radioProtocols.add(new RadioProtocol(protocolType.getDescription(), protocolType.getCode()));
                }
            }

        } else if (header.equals("@GETB77")) {
            // GET 无线电传输参数
            if (sharedState.getString(1).equals("OK")) {
                // Only replies whose field 1 is "OK" are used; field 2 selects the sub-command.
                String commandID = sharedState.getString(2);
                if (commandID.equals("0D")) {
                    // 频道编号
                    this.rtkConfig.linkSettings.networkSettings.setChannel(sharedState.getInt(3));
                    // 频率数量
                    int radioRangeCount = sharedState.getInt(5);
                    double[] frequencies = RadioConfig.getFrequencies();
                    // The frequency table is resized to the count in field 5 and keeps its leading
                    // values. From 10 entries, a count of 8 keeps the first 8, while a count of 12
                    // copies 10 and leaves the last 2 at 0.0.
                    if (frequencies.length != radioRangeCount) {
                        double[] frequencyArray = new double[radioRangeCount];
                        for (int i = 0; i < frequencies.length && i < radioRangeCount; ++i) {
                            frequencyArray[i] = frequencies[i];
                        }

                        RadioConfig.setFrequencies(frequencyArray);
                    }
                } else if (commandID.equals("0F")) {
                    // 频率数组
                    int freIndex = sharedState.getInt(3);
                    // An index outside the table is ignored, so a "0D" reply that grows the table
                    // must come before values for higher indexes.
                    if (freIndex >= 0 && freIndex < RadioConfig.getFrequencies().length) {
                        RadioConfig.getFrequencies()[freIndex] = sharedState.getDouble(4);
                    }
                } else if (commandID.equals("2E")) {
                    // 电台协议数组
                    StringSplitter t = new StringSplitter();
                    t.split(sharedState.getString(3), "\\|");
                    // Unlike the product reply, this replaces the whole shared list even when it
                    // is not empty.
                    DeviceManager.radioProtocols.clear();
                    for (int i = 0; i < t.getCount(); ++i) {
                        ProtocolType protocolType = ProtocolType.fromCode(Integer.parseInt(t.getString(i), 16));
                        DeviceManager.radioProtocols.add(new RadioProtocol(protocolType.getDescription(), protocolType.getCode()));
                    }
                } else if (commandID.equals("26")) {
                    // 无线电类型
                    this.rtkConfig.linkSettings.networkSettings.deviceType = sharedState.getInt(3);
                }
            }
        }
    }

    @Override
    public ArrayList<DataLinkType> getDataLinkTypes(WorkMode workMode)
    {
        // The same three link types are returned for any work mode.
        ArrayList<DataLinkType> list = new ArrayList<>();
        list.add(DataLinkType.None);
        list.add(DataLinkType.UHF);
        list.add(DataLinkType.ExtendSource);
        return list;
    }

    @Override
    public boolean fillDeviceInfo(ArrayList<String> infoLabelArray, ArrayList<String> infoItemArray)
    {
        infoLabelArray.clear();
        infoItemArray.clear();

        infoLabelArray.add(AppHelper.getStringById(R.string.label_detail_device_info_serial));// 设备序列号
        infoItemArray.add(this.deviceInfo.stationCode);

        infoLabelArray.add(AppHelper.getStringById(R.string.label_detail_device_info_model));// 产品型号
        infoItemArray.add(this.deviceInfo.stationAlias);

        infoLabelArray.add(AppHelper.getStringById(R.string.label_detail_device_info_firmware_version));// 设备固件版本
        infoItemArray.add(this.deviceInfo.firmwareVersion);

        if (rtkConfig.role == WorkMode.Base
                || rtkConfig.role == WorkMode.Rover) {
            infoLabelArray.add(AppHelper.getStringById(R.string.label_detail_device_info_current_datalink));
            infoItemArray.add(rtkConfig.linkSettings.workMode.getDisplayName());
        }

        infoLabelArray.add(AppHelper.getStringById(R.string.label_detail_device_info_battery_power));// 电量
        // Percent signs are removed and one is appended, so "80" and "80%" both show as "80%".
        infoItemArray.add(TextUtil.format2("%s%s", this.deviceInfo.batteryText.replace("%", ""), "%"));

        return true;
    }

}
