/*
 * Adapts the NMEA-only receiver to one model. It reports a match only for the singular T8 Pro
 * command type. On initialization it fills fixed base info and a station code, and it adds one
 * extra record to the inherited model list.
 */
package com.melvilor.device.command;

import com.melvilor.software.SoftwareAuthorization;

import app.survey.config.CoordRecord;
import app.survey.config.PppSourceItem;

import java.util.ArrayList;

public class T8ProCommand extends NmeaOnlyReceiver {

    @Override
    public boolean matchesDevice() {
        // Both checks read the shared DeviceCommand singleton, so a matched device of any other
        // command type still yields false.
        if (DeviceCommand.getInstance().getCommandType() == CommandType.TYPE_COMMAND_SINGULAR_T8PRO) {
            return DeviceCommand.getInstance().isDeviceMatched();
        }

        return false;

    }

    @Override
    public CommandParseType getParseType()
    {
        return CommandParseType.PARSE_TYPE_T8PRO;
    }

    @Override
    public void parseResponse(String text)
    {
    }

    @Override
    public void initialize() {
        // The parent runs first, so the assignments below overwrite whatever it put into
        // deviceInfo.
        super.initialize();
        this.deviceInfo.stationCode = SoftwareAuthorization.getInstance().getSerialPrefix();
        this.deviceInfo.baseInfo.pointName = "SA180";
        this.deviceInfo.baseInfo.elevation =0.0202;
        this.deviceInfo.baseInfo.scaleFactor = 0.0202;
        this.deviceInfo.baseInfo.easting =0.017;
        this.deviceInfo.baseInfo.northing =0.022;

        // pppSources is static on DeviceManager, so this replaces the shared list with exactly
        // these two entries, numbered 1 and 2.
        DeviceManager.pppSources.clear();
        DeviceManager.pppSources.add(new PppSourceItem("B2b", 1));
        DeviceManager.pppSources.add(new PppSourceItem("E6-has", 2));
    }

    @Override
    public ArrayList<CoordRecord>  getModelList() {
        ArrayList<CoordRecord> modelList = super.getModelList();
        //添加型号列表
        CoordRecord item = new CoordRecord();
        item.pointName = "SA100";
        item.elevation =0.0224;
        item.scaleFactor = 0.023;
        item.easting =0.03;
        item.northing =0.076;
        modelList.add(item);
        return modelList;
    }

}
