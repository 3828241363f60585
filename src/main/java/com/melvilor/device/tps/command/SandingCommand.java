/*
 * Builds plain-text "TS,..." commands, each ending in \r\n, for the instrument of type
 * TYPE_COMMAND_TPS_SANDING. It sets an azimuth from a number and picks the distance target by
 * code. Measuring and switching distance on or off use fixed strings. There are no startup
 * commands, and the start, mode and distance getters return null.
 */
package com.melvilor.device.tps.command;

import com.melvilor.base.TextUtil;
import com.melvilor.device.command.CommandItem;
import com.melvilor.device.command.CommandType;
import survey.geometry.SurveyMode;
import survey.geometry.TargetType;

import java.util.ArrayList;

public class SandingCommand extends TpsDeviceCommand
{
    @Override
    public CommandType getCommandType() {
        return CommandType.TYPE_COMMAND_TPS_SANDING;
    }

    @Override
    public ArrayList<CommandItem> getCommandList() {
        ArrayList<CommandItem> listResult = new ArrayList<>();

        return listResult;
    }

    @Override
    public String formatAngleCommand(double angle_hudu) {
        // TS,SET,AZIMUTH,360.00000000
        return TextUtil.format2("TS,SET,AZIMUTH,%.8f\r\n", angle_hudu);
    }

    @Override
    public String getTypeCommand(TargetType targetType) {
        // TS,SET,EDM,0 TS,SET,EDM,2
        int nTargetType = targetType.getCode();

        // Reflectorless maps to 0 and prism maps to 2. Any other target keeps its own getCode()
        // value in the EDM field.
        if (TargetType.TYPE_TARGET_REFLECTORLESS == targetType)
            nTargetType = 0;
        else if (TargetType.TYPE_TARGET_PRISM == targetType)
            nTargetType = 2;

        return TextUtil.format2("TS,SET,EDM,%d\r\n", nTargetType);
    }

    @Override
    public String getStartCommand() {
        return null;
    }

    @Override
    public String getModeCommand(SurveyMode surveyMode) {
        return null;
    }

    @Override
    public String getDistanceCommand() {
        return null;
    }

    @Override
    public String getMeasureCommand() {
        return "TS,CRCL,ANGLE,0\r\n";
    }

    /**
     * The on and off commands differ only in the last field: 0 switches distance on, 1 switches it
     * off.
     */
    @Override
    public String getOnCommand() {
        return "TS,CRCL,DISTANCE,0\r\n";
    }

    @Override
    public String getOffCommand() {
        return "TS,CRCL,DISTANCE,1\r\n";
    }
}
