package com.melvilor.device.command;

import com.melvilor.base.AppHelper;
import com.melvilor.software.settings.AntennaConfig;
import com.melvilor.software.settings.NtripCorsConfig;

import app.survey.config.MeasureSetting;
import app.survey.config.ReceiverConfig;
import app.survey.config.WorkMode;

import java.util.ArrayList;

public class SingularP2Command extends CommandBuilder
{

    @Override
    public CommandType getCommandType() {
        return CommandType.TYPE_COMMAND_SINGULAR_P2;
    }

    /**
     * Returns eight items: get-all output ids 0x0001, 0x0002 and 0x0028, then data output ids
     * 0x0004, 0x0021 to 0x0023 and 0x0029.
     */
    @Override
    public ArrayList<CommandItem> getSetupCommands() {
        initCommands();

        // Java zero-fills new arrays, so each item here carries two zero bytes. The one array
        // serves all eight frames and must stay unchanged between createItem calls.
        byte[] dataParam = new byte[2];

        dataParam[0] = 0;

        ArrayList<CommandItem> commandItemList = new ArrayList<>();

        CommandItem commandItem = new CommandItem();
        commandItem.frame = createItem(((short) 0x0001), dataParam, 0, 0);
        commandItem.text = "@GECN01;";
        commandItem.channel = 3;
        commandItem.priority = 9;
        commandItem.description = AppHelper.getStringById(com.alpha.surpro.R.string.command_function_set_getall_output);
        commandItemList.add(commandItem);

        commandItem = new CommandItem();
        commandItem.frame = createItem(((short) 0x0002), dataParam, 0, 0);
        commandItem.text = "@GECN02;";
        commandItem.channel = 3;
        commandItem.priority = 9;
        commandItem.description = AppHelper.getStringById(com.alpha.surpro.R.string.command_function_set_getall_output);
        commandItemList.add(commandItem);

        commandItem = new CommandItem();
        commandItem.frame = createItem(((short) 0x0028), dataParam, 0, 0);
        commandItem.text = "@GECN28;";
        commandItem.channel = 3;
        // 0x0028 and 0x0029 use priority -1, while the others use 9.
        commandItem.priority = -1;
        commandItem.description = AppHelper.getStringById(com.alpha.surpro.R.string.command_function_set_getall_output);
        commandItemList.add(commandItem);

        commandItem = new CommandItem();
        commandItem.frame = createItem(((short) 0x0004), dataParam, 0, 1);
        commandItem.text = "@GECN04;";
        commandItem.channel = 3;
        commandItem.priority = 9;
        commandItem.description = AppHelper.getStringById(com.alpha.surpro.R.string.command_function_set_data_output);
        commandItemList.add(commandItem);

        commandItem = new CommandItem();
        commandItem.frame = createItem(((short) 0x0021), dataParam, 0, 1);
        commandItem.text = "@GECN21;";
        commandItem.channel = 3;
        commandItem.priority = 9;
        commandItem.description = AppHelper.getStringById(com.alpha.surpro.R.string.command_function_set_data_output);
        commandItemList.add(commandItem);

        commandItem = new CommandItem();
        commandItem.frame = createItem(((short) 0x0022), dataParam, 0, 1);
        commandItem.text = "@GECN22;";
        commandItem.channel = 3;
        commandItem.priority = 9;
        commandItem.description = AppHelper.getStringById(com.alpha.surpro.R.string.command_function_set_data_output);
        commandItemList.add(commandItem);

        commandItem = new CommandItem();
        commandItem.frame = createItem(((short) 0x0023), dataParam, 0, 1);
        commandItem.text = "@GECN23;";
        commandItem.channel = 3;
        commandItem.priority = 9;
        commandItem.description = AppHelper.getStringById(com.alpha.surpro.R.string.command_function_set_data_output);
        commandItemList.add(commandItem);

        commandItem = new CommandItem();
        commandItem.frame = createItem(((short) 0x0029), dataParam, 0, 5);
        commandItem.text = "@GECN29;";
        commandItem.channel = 3;
        commandItem.priority = -1;
        commandItem.description = AppHelper.getStringById(com.alpha.surpro.R.string.command_function_set_data_output);
        commandItemList.add(commandItem);

        return commandItemList;
    }

    /**
     * Only TiltSurvey mode yields commands. Any other tilt mode returns an empty list, never null.
     */
    @Override
    public ArrayList<CommandItem> getTiltSurveyCommands() {
        ArrayList<CommandItem> commandItemList = new ArrayList<>();

        byte[] dataParam = new byte[2];
        dataParam[0] = 0;
        if (DeviceManager.getCurrent().getTiltMode() == app.survey.config.TiltMode.TiltSurvey) {
            CommandItem commandItem = new CommandItem();
            commandItem.frame = createItem(((short) 0x0025), dataParam, 0, 1);
            commandItem.text = "@GECN25;";
            commandItem.channel = 3;
            commandItem.priority = 9;
            commandItem.description = AppHelper.getStringById(com.alpha.surpro.R.string.command_function_set_data_output);
            commandItemList.add(commandItem);

            // Antenna height, type and name are read from AntennaConfig on each call.
            commandItemList.addAll(getTiltCommands(AntennaConfig.getInstance().getHeight(), AntennaConfig.getInstance().getAntennaType(), AntennaConfig.getInstance().getAntennaName()));
        }

        return commandItemList;
    }

    /**
     * Besides building the list, this sets the current device's role to Rover and its link type,
     * then saves the link type through NtripCorsConfig, so calling it changes stored settings even
     * if the commands are never sent.
     */
    @Override
    public ArrayList<CommandItem> getRoverCommands(MeasureSetting SurveySetting, ReceiverConfig ReceiverSetting) {
        ArrayList<CommandItem> commandItemList = new ArrayList<>();

        byte[] dataParam = new byte[4];
        // The first byte is 1 for ExtendSource and 2 for any other link. The remaining three bytes
        // stay zero.
        dataParam[0] = (byte)((ReceiverSetting.workMode == app.survey.config.DataLinkType.ExtendSource) ? 1 : 2);

        CommandItem commandItem = new CommandItem();
        commandItem.frame = createItem(((short) 0x0027), dataParam, 2, 0);
        commandItem.text = "@GECN27;";
        commandItem.channel = 3;
        commandItem.priority = 9;
        commandItem.description = AppHelper.getStringById(com.alpha.surpro.R.string.command_function_set_rover_mode);
        commandItemList.add(commandItem);

        if (DeviceManager.getCurrent().isPppEnabled()) {
            // PPP模式
            byte[] pppData = new byte[4];
            // Set to 1 only when the link is PPP, otherwise 0.
            pppData[0] = (byte) ((ReceiverSetting.workMode == app.survey.config.DataLinkType.PPP) ? 1 : 0);

            CommandItem pppModeCommand = new CommandItem();
            pppModeCommand.frame = createItem(((short) 0x0033), pppData, 2, 0);
            pppModeCommand.text = "@GECN33;";
            pppModeCommand.channel = 3;
            pppModeCommand.priority = 9;
            pppModeCommand.description = AppHelper.getStringById(com.alpha.surpro.R.string.command_function_set_rover_mode);
            commandItemList.add(pppModeCommand);

            // A second 0x0033 item follows with a two-byte all-zero payload and the get-all
            // description. It always comes right after the mode item.
            byte[] pppOffData = new byte[2];
            CommandItem pppOffCommand = new CommandItem();
            pppOffCommand.frame = createItem(((short) 0x0033), pppOffData, 0, 0);
            pppOffCommand.text = "@GECN33;";
            pppOffCommand.channel = 3;
            pppOffCommand.priority = 9;
            pppOffCommand.description = AppHelper.getStringById(com.alpha.surpro.R.string.command_function_set_getall_output);
            commandItemList.add(pppOffCommand);
        }

        DeviceManager.getCurrent().rtkConfig.role = WorkMode.Rover;
        DeviceManager.getCurrent().rtkConfig.linkSettings.workMode = ReceiverSetting.workMode;

        NtripCorsConfig.getInstance().setDataLinkType(ReceiverSetting.workMode);
        NtripCorsConfig.getInstance().saveDefault();

        return commandItemList;
    }

    @Override
    public boolean isAutoRestart() {
        return false;
    }
}
