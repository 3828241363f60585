/*
 * Extends TpsAsciiCommand for the instrument of type TYPE_COMMAND_TPS_TS1000 and wraps each of its
 * own commands with buildChecksumMessage. Its startup list is the inherited one plus a target-type
 * command. Building that list also sets the shared TpsAntennaSettings target type to
 * reflectorless. It offers precision, quick and tracking modes, and distance requests reuse the on
 * command.
 */
package com.melvilor.device.tps.command;

import com.alpha.surpro.R;
import com.melvilor.base.AppHelper;
import com.melvilor.base.TextUtil;
import com.melvilor.device.command.CommandItem;
import com.melvilor.device.command.CommandType;
import com.melvilor.software.settings.TpsAntennaSettings;
import survey.geometry.SurveyMode;
import survey.geometry.TargetType;

import java.util.ArrayList;
import java.util.List;

public class Ts1000Command extends TpsAsciiCommand
{

    @Override
    public CommandType getCommandType() {
        return CommandType.TYPE_COMMAND_TPS_TS1000;
    }

    @Override
    public ArrayList<CommandItem> getCommandList() {
        ArrayList<CommandItem> listResult = super.getCommandList();

        // This also has a side effect: each call resets TpsAntennaSettings.type to reflectorless,
        // so a target type chosen earlier is overwritten whenever the startup list is built.
        TargetType tgType = TargetType.TYPE_TARGET_REFLECTORLESS;
        TpsAntennaSettings.getInstance().type = tgType;

        CommandItem item = new CommandItem();
        item.command = this.getTypeCommand(tgType);
        item.response = "@TPOK;";
        item.retryCount=3;
        item.timeout=9;
        item.description= AppHelper.getStringById(R.string.command_function_set_data_output);
        listResult.add(item);

        return listResult;
    }

    @Override
    public List<SurveyMode> getModes() {
        List<SurveyMode> listResult = new ArrayList<>();

        //精测模式
        listResult.add(SurveyMode.MODE_SURVEY_DISTANCE_PRECISION);

        //速测模式
        listResult.add(SurveyMode.MODE_SURVEY_DISTANCE_SKETCHY);

        //跟踪模式
        listResult.add(SurveyMode.MODE_SURVEY_DISTANCE_TRACKING);

        return listResult;
    }

    @Override
    public String getTypeCommand(TargetType targetType) {
        int iTargetType = 0;
        // Reflectorless and sheet select 1, while prism and every other target select 0, giving
        // "ZB1" or "ZB0" before the checksum is added.
        if (targetType == TargetType.TYPE_TARGET_REFLECTORLESS || targetType == TargetType.TYPE_TARGET_SHEET) {
            iTargetType = 1;
        } else {
            iTargetType = 0;
        }
        return buildChecksumMessage(TextUtil.format2("ZB%d", iTargetType));
    }

    @Override
    public String getSecondReply() {
        return buildChecksumMessage("J");
    }

    @Override
    public String getModeCommand(SurveyMode surveyMode) {
        switch (surveyMode) {
            case MODE_SURVEY_DISTANCE_SKETCHY:
                return buildChecksumMessage("Z32");

            case MODE_SURVEY_DISTANCE_TRACKING:
                return buildChecksumMessage("Z31");

            case MODE_SURVEY_DISTANCE_PRECISION:
                return buildChecksumMessage("Z34");

            // Any mode outside the three listed falls back to the precision command "Z34".
            default:
                return buildChecksumMessage("Z34");
        }
    }

    @Override
    public String getDistanceCommand() {
        return getOnCommand();
    }
}
