/*
 * Supplies the command set for instruments of type TYPE_COMMAND_TPS_LEICA. Its startup list holds
 * a single request built by TpsSouthNs10Command.buildRequestCommand, and the expected reply is
 * "%R1P,". Precision distance is the only survey mode offered. Polling is switched off. Measuring
 * uses request 2107, while the angle, target type, start, mode, distance, on and off getters all
 * return null to their callers.
 */
package com.melvilor.device.tps.command;

import com.alpha.surpro.R;
import com.melvilor.base.AppHelper;
import com.melvilor.device.command.CommandItem;
import com.melvilor.device.command.CommandType;
import survey.geometry.SurveyMode;
import survey.geometry.TargetType;

import java.util.ArrayList;
import java.util.List;

public class LeicaCommandSet extends TpsDeviceCommand
{
    @Override
    public CommandType getCommandType() {
        return CommandType.TYPE_COMMAND_TPS_LEICA;
    }

    @Override
    public boolean needsPolling() {
        return false;
    }

    @Override
    public ArrayList<CommandItem> getCommandList() {
        ArrayList<CommandItem> listResult = new ArrayList<>();

        //谎置数据输出契约
        CommandItem item = new CommandItem();
        // Request code 5105 with an empty parameter string, sent with a retry count of 3 and a
        // timeout of 9.
        item.command = TpsSouthNs10Command.buildRequestCommand(5105, "");
        item.response = "%R1P,";
        item.retryCount=3;
        item.timeout=9;
        item.description= AppHelper.getStringById(R.string.command_function_set_data_output);
        listResult.add(item);

        return listResult;
    }

    @Override
    public List<SurveyMode> getModes() {
        List<SurveyMode> listResult = new ArrayList<>();

        //仅支持精测模式
        listResult.add(SurveyMode.MODE_SURVEY_DISTANCE_PRECISION);

        return listResult;
    }

    @Override
    public String formatAngleCommand(double angle_hudu) {
        return null;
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

    @Override
    public String getMeasureCommand() {
        // Same request code as SouthNs10Command's measure request but with parameter "1", and no
        // line ending is appended here.
        return TpsSouthNs10Command.buildRequestCommand(2107, "1");
    }

    @Override
    public String getOnCommand() {
        return null;
    }

    @Override
    public String getOffCommand() {
        return null;
    }
}
