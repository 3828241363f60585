/*
 * Builds the ASCII command strings for one total-station command type: switching measurement on
 * and off, triggering a measurement and setting an angle. It has no start, mode, target or
 * connect-time commands, so those return null or an empty list. Angles are reported as DMS, and
 * the instrument is not polled.
 */
package com.melvilor.device.tps.command;

import com.melvilor.base.TextUtil;
import com.melvilor.device.command.CommandItem;
import com.melvilor.device.command.CommandType;

import survey.geometry.SurveyMode;
import survey.geometry.TargetType;

import java.util.ArrayList;

public class AlphaCommand extends TpsAsciiCommand
{
    @Override
    public CommandType getCommandType()
    {
        return CommandType.TYPE_COMMAND_TPS_ALPHA;
    }

    @Override
    public ArrayList<CommandItem> getCommandList() {
        return new ArrayList<>();
    }

    @Override
    public boolean usesDmsAngle() {
        return true;
    }

    @Override
    public boolean needsPolling() {
        return false;
    }

    @Override
    public String getOnCommand() {
        // The on and off strings differ only in the trailing 1 or 0.
        return "%V1T,5100:1\r\n";
    }

    @Override
    public String getOffCommand() {
        return "%V1T,5100:0\r\n";
    }

    @Override
    public String getMeasureCommand() {
        return "%V1T,5101:\r\n";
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
    public String getTypeCommand(TargetType targetType) {
        return null;
    }

    @Override
    public String formatAngleCommand(double angle) {
        // The angle arrives in degrees and is sent in radians using the %.8f pattern, so 90
        // becomes 1.57079633.
        return "%V1T,5129:" + TextUtil.format2("%.8f", angle * Math.PI / 180.0);
    }

    /**
     * Distance measurement uses the same command as switching measurement on.
     */
    @Override
    public String getDistanceCommand() {
        return getOnCommand();
    }
}
