package com.melvilor.device.tps.command;

import com.melvilor.base.TextUtil;
import com.melvilor.device.command.CommandItem;
import com.melvilor.device.command.CommandType;
import survey.geometry.SurveyMode;
import survey.geometry.TargetType;

import java.util.ArrayList;

public class SouthNs10Command extends TpsDeviceCommand
{
	@Override
    public CommandType getCommandType() {
        return CommandType.TYPE_COMMAND_TPS_SOUTH_NS10;
    }

    /**
     * No setup commands are queued after connecting.
     */
    @Override
    public ArrayList<CommandItem> getCommandList() {
        return new ArrayList<>();
    }

    @Override
	public boolean usesDmsAngle()
	{
		return true;
	}

	/**
	 * The input is multiplied by π/180 and sent with 8 as the decimal count; for example, 90
	 * becomes π/2, about 1.5708.
	 */
	@Override
	public String formatAngleCommand(double angle_hudu) {
        return  TpsSouthNs10Command.buildRequestCommand(2113, TextUtil.formatDouble(angle_hudu * Math.PI/ 180.0, 8));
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

    @Override
    public String getDistanceCommand() {
        return null;
    }

    /**
     * In distance mode the poll timer asks for the distance (getOnCommand) on each tick, building the
     * request as it sends it: a reply is read by the code of the last request built, so none is built
     * while the angle request of an earlier tick is still unanswered.
     */
    @Override
    public int getDelay() {
        return 1;
    }

    /**
     * This is request 2107 with "0"; LeicaCommandSet sends the same code with "1".
     */
    @Override
	public String getMeasureCommand()
	{
        return TpsSouthNs10Command.buildRequestCommand(2107, "0") + "\r\n";
	}

    @Override
    public String getOnCommand() {
        return TpsSouthNs10Command.buildRequestCommand(2167, "9000,0") + "\r\n";
    }

    @Override
    public String getOffCommand() {
        return null;
    }
}
