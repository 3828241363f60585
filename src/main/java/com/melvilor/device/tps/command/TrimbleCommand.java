/*
 * Supplies the command set for instruments of type TYPE_COMMAND_TPS_TRIMBLE: no startup commands,
 * no polling, DMS angles, and fixed hex-byte strings for measuring and for switching distance on
 * and off. Angles are sent as "/Dc " plus the value formatted by
 * FORMAT_ANGLE_DU_FENMIAO.formatPlain. SokkiaCommand extends this class and overrides the three
 * fixed strings.
 */
package com.melvilor.device.tps.command;

import com.melvilor.base.AngleFormat;
import com.melvilor.base.TextUtil;
import com.melvilor.device.command.CommandItem;
import com.melvilor.device.command.CommandType;
import survey.geometry.SurveyMode;
import survey.geometry.TargetType;

import java.util.ArrayList;

public class TrimbleCommand extends TpsDeviceCommand
{
    @Override
    public CommandType getCommandType() {
        return CommandType.TYPE_COMMAND_TPS_TRIMBLE;
    }

    @Override
	public boolean needsPolling()
	{
		return false;
	}

    @Override
    public ArrayList<CommandItem> getCommandList() {
        return new ArrayList<>();
    }

    @Override
	public boolean usesDmsAngle()
	{
		return true;
	}

    @Override
    public String formatAngleCommand(double angle_hudu) {
        return TextUtil.format2("/Dc %s\r\n", AngleFormat.FORMAT_ANGLE_DU_FENMIAO.formatPlain(angle_hudu, AngleFormat.MODE_DEFAULT, 0));
    }

    @Override
    public String getTypeCommand(TargetType targetType) {
        return null;
    }

    @Override
    public String getStartCommand() {
        return null;
    }

    @Override
    public String getModeCommand(SurveyMode surveyMode) {
        return null;
    }

    /**
     * Distance requests reuse the on command, so both send "11 0D 0A".
     */
    @Override
    public String getDistanceCommand() {
        return getOnCommand();
    }

    @Override
	public String getMeasureCommand()
	{
        return "00 0D 0A";
    }

    @Override
    public String getOnCommand() {
        return "11 0D 0A";
    }

    @Override
    public String getOffCommand() {
        return "12 0D 0A";
    }
}
