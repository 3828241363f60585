/*
 * Builds commands for the instrument of type TYPE_COMMAND_TPS_SOUTH as strings of space-separated
 * hex bytes. The startup list holds the start command, which must be answered with "@TPOK;".
 * Measuring reuses the on command, and the mode command is the same for every requested mode.
 * Angles pass through formatAngleDms and then checksumFrame, which turns a 10-byte text body into
 * hex followed by an XOR check value.
 */
package com.melvilor.device.tps.command;

import com.alpha.surpro.R;
import com.melvilor.base.AppHelper;
import com.melvilor.base.TextUtil;
import com.melvilor.device.command.CommandItem;
import com.melvilor.device.command.CommandType;
import survey.geometry.SurveyMode;
import survey.geometry.TargetType;

import java.util.ArrayList;

public class SouthCommand extends TpsDeviceCommand
{
    /**
     * Writes each body byte as two hex digits and a space, then the check value as three decimal
     * ASCII digits (also written in hex), then 0D 0A. For example, a check of 0x4B is 75, written
     * as "075" and emitted as "30 37 35 ". The mask & 0xFF keeps the value in 0 to 255. The array
     * must be non-empty because data[0] is read first.
     */
    private String checksumFrame(byte[] data) {
        // XOR of all bytes, appended as three decimal ASCII digits
        short check = (short) data[0];
        for (int i = 1; i < data.length; i++)
            check = (short) (check ^ data[i]);

        String strCheck = TextUtil.format2("%03d", check & 0x00FF);
        String strFrame = "";
        for (byte b : data)
            strFrame += TextUtil.format2("%02X ", b);

        byte[] data2 = strCheck.getBytes();
        for (byte b : data2)
            strFrame += TextUtil.format2("%02X ", b);

        strFrame += "0D 0A";
        return strFrame;
    }

    @Override
    public CommandType getCommandType() {
        return CommandType.TYPE_COMMAND_TPS_SOUTH;
    }

    @Override
    public ArrayList<CommandItem> getCommandList() {
        ArrayList<CommandItem> listResult = new ArrayList<>();

        //指定数据输出契约
        CommandItem item = new CommandItem();
        item.command = getStartCommand();
        item.response = "@TPOK;";
        item.retryCount = 3;
        item.timeout = 9;
        item.description = AppHelper.getStringById(R.string.command_function_set_data_output);
        listResult.add(item);

        return listResult;
    }

    @Override
    public String formatAngleCommand(double angle_hudu) {
        byte[] dms = formatAngleDms(angle_hudu, false).getBytes();
        // The DMS text must be exactly seven characters to fill positions 2 to 8 between the "J+"
        // prefix and the 'd' suffix; any other length gives null.
        if(dms == null || dms.length != 7)
            return null;

        byte[] data = new byte[10];
        data[0] = 'J';
        data[1] = '+';
        System.arraycopy(dms, 0, data, 2, dms.length);
        data[9] = 'd';
        return checksumFrame(data);
    }

    @Override
    public String getTypeCommand(TargetType targetType) {
        return null;
    }

    @Override
    public String getStartCommand() {
        return "5a 32 30 30 38 38 03 0d 0a";
    }

    @Override
    public String getModeCommand(SurveyMode surveyMode) {
        return "5a 33 34 30 39 39 03 0d 0a";
    }

    @Override
    public String getDistanceCommand() {
        return null;
    }

    @Override
    public String getMeasureCommand() {
        return this.getOnCommand();
    }

    @Override
    public String getOnCommand() {
        return "15 03 0d 0a";
    }

    @Override
    public String getOffCommand() {
        return null;
    }
}
