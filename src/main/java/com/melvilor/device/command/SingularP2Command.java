/*
 * Builds the command lists sent to a receiver: getInitialItems, getPendingCommands for tilt
 * survey, and getRoverItems for rover mode. Each item built here wraps a binary frame from the
 * inherited createItem with a numeric id, pairs it with the text acknowledgement expected back,
 * and allows three retries. The id and the acknowledgement move together, so id 0x0028 expects
 * "@GECN28;", and a changed id needs a matching response string. getRoverItems also writes the
 * chosen link type into DeviceManager and NtripCorsConfig while it builds its list.
 */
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

    @Override
    public ArrayList<CommandItem> getInitialItems() {
        // Called before any frame in this list is built, once per call of getInitialItems.
        initCommands();

        // The same two-byte array with a first byte of 0 is passed to all eight createItem calls
        // below, so changing it here changes the payload of every initial frame.
        byte[] dataParam = new byte[2];

        dataParam[0] = 0;

        ArrayList<CommandItem> commandItemList = new ArrayList<>();

        CommandItem commandItem = new CommandItem();
        commandItem.command = createItem(((short) 0x0001), dataParam, 0, 0);
        commandItem.response = "@GECN01;";
        commandItem.retryCount = 3;
        commandItem.timeout = 9;
        commandItem.description = AppHelper.getStringById(com.alpha.surpro.R.string.command_function_set_getall_output);
        commandItemList.add(commandItem);

        commandItem = new CommandItem();
        commandItem.command = createItem(((short) 0x0002), dataParam, 0, 0);
        commandItem.response = "@GECN02;";
        commandItem.retryCount = 3;
        commandItem.timeout = 9;
        commandItem.description = AppHelper.getStringById(com.alpha.surpro.R.string.command_function_set_getall_output);
        commandItemList.add(commandItem);

        commandItem = new CommandItem();
        commandItem.command = createItem(((short) 0x0028), dataParam, 0, 0);
        commandItem.response = "@GECN28;";
        commandItem.retryCount = 3;
        // This item and the 0x0029 one use timeout -1 instead of the 9 used elsewhere; what -1
        // means is up to whatever consumes CommandItem.
        commandItem.timeout = -1;
        commandItem.description = AppHelper.getStringById(com.alpha.surpro.R.string.command_function_set_getall_output);
        commandItemList.add(commandItem);

        commandItem = new CommandItem();
        // From here the last createItem argument changes from 0 to 1 (5 for 0x0029), and the
        // description switches to the data-output string.
        commandItem.command = createItem(((short) 0x0004), dataParam, 0, 1);
        commandItem.response = "@GECN04;";
        commandItem.retryCount = 3;
        commandItem.timeout = 9;
        commandItem.description = AppHelper.getStringById(com.alpha.surpro.R.string.command_function_set_data_output);
        commandItemList.add(commandItem);

        commandItem = new CommandItem();
        commandItem.command = createItem(((short) 0x0021), dataParam, 0, 1);
        commandItem.response = "@GECN21;";
        commandItem.retryCount = 3;
        commandItem.timeout = 9;
        commandItem.description = AppHelper.getStringById(com.alpha.surpro.R.string.command_function_set_data_output);
        commandItemList.add(commandItem);

        commandItem = new CommandItem();
        commandItem.command = createItem(((short) 0x0022), dataParam, 0, 1);
        commandItem.response = "@GECN22;";
        commandItem.retryCount = 3;
        commandItem.timeout = 9;
        commandItem.description = AppHelper.getStringById(com.alpha.surpro.R.string.command_function_set_data_output);
        commandItemList.add(commandItem);

        commandItem = new CommandItem();
        commandItem.command = createItem(((short) 0x0023), dataParam, 0, 1);
        commandItem.response = "@GECN23;";
        commandItem.retryCount = 3;
        commandItem.timeout = 9;
        commandItem.description = AppHelper.getStringById(com.alpha.surpro.R.string.command_function_set_data_output);
        commandItemList.add(commandItem);

        commandItem = new CommandItem();
        commandItem.command = createItem(((short) 0x0029), dataParam, 0, 5);
        commandItem.response = "@GECN29;";
        commandItem.retryCount = 3;
        commandItem.timeout = -1;
        commandItem.description = AppHelper.getStringById(com.alpha.surpro.R.string.command_function_set_data_output);
        commandItemList.add(commandItem);

        return commandItemList;
    }

    @Override
    public ArrayList<CommandItem> getPendingCommands() {
        // Stays empty unless the device manager reports tilt survey mode, so callers must handle a
        // list with no pending commands.
        ArrayList<CommandItem> commandItemList = new ArrayList<>();

        byte[] dataParam = new byte[2];
        dataParam[0] = 0;
        if (DeviceManager.getInstance().getTiltMode() == app.survey.config.TiltMode.TiltSurvey) {
            CommandItem commandItem = new CommandItem();
            commandItem.command = createItem(((short) 0x0025), dataParam, 0, 1);
            commandItem.response = "@GECN25;";
            commandItem.retryCount = 3;
            commandItem.timeout = 9;
            commandItem.description = AppHelper.getStringById(com.alpha.surpro.R.string.command_function_set_data_output);
            commandItemList.add(commandItem);

            // The tilt commands follow the 0x0025 item and are built from the antenna height
            // value, height type and antenna point name currently held in AntennaConfig.
            commandItemList.addAll(getTiltCommands(AntennaConfig.getInstance().getHeightValue(), AntennaConfig.getInstance().getHeightType(), AntennaConfig.getInstance().getAntenna().pointName));
        }

        return commandItemList;
    }

    @Override
    public ArrayList<CommandItem> getRoverItems(MeasureSetting SurveySetting, ReceiverConfig ReceiverSetting) {
        ArrayList<CommandItem> commandItemList = new ArrayList<>();

        byte[] dataParam = new byte[4];
        // The first payload byte selects the source: 1 when the link type is ExtendSource, 2 for
        // any other type such as UHF or Network.
        dataParam[0] = (byte)((ReceiverSetting.workMode == app.survey.config.DataLinkType.ExtendSource) ? 1 : 2);

        CommandItem commandItem = new CommandItem();
        // Uses a four-byte payload and 2 as the third createItem argument, unlike the two-byte
        // payloads in the other lists.
        commandItem.command = createItem(((short) 0x0027), dataParam, 2, 0);
        commandItem.response = "@GECN27;";
        commandItem.retryCount = 3;
        commandItem.timeout = 9;
        commandItem.description = AppHelper.getStringById(com.alpha.surpro.R.string.command_function_set_rover_mode);
        commandItemList.add(commandItem);

        // The PPP items are added only when PPP is enabled; both use id 0x0033 and expect
        // "@GECN33;".
        if (DeviceManager.getInstance().isPppEnabled()) {
            // PPP模式
            byte[] pppData = new byte[4];
            // Byte 0 is 1 only when the chosen link type is PPP, otherwise 0.
            pppData[0] = (byte) ((ReceiverSetting.workMode == app.survey.config.DataLinkType.PPP) ? 1 : 0);

            CommandItem pppModeCommand = new CommandItem();
            pppModeCommand.command = createItem(((short) 0x0033), pppData, 2, 0);
            pppModeCommand.response = "@GECN33;";
            pppModeCommand.retryCount = 3;
            pppModeCommand.timeout = 9;
            pppModeCommand.description = AppHelper.getStringById(com.alpha.surpro.R.string.command_function_set_rover_mode);
            commandItemList.add(pppModeCommand);

            byte[] pppOffData = new byte[2];
            CommandItem pppOffCommand = new CommandItem();
            pppOffCommand.command = createItem(((short) 0x0033), pppOffData, 0, 0);
            pppOffCommand.response = "@GECN33;";
            pppOffCommand.retryCount = 3;
            pppOffCommand.timeout = 9;
            pppOffCommand.description = AppHelper.getStringById(com.alpha.surpro.R.string.command_function_set_getall_output);
            commandItemList.add(pppOffCommand);
        }

        // These writes happen while the list is built, before any command is sent or acknowledged,
        // so calling getRoverItems by itself already changes the shared role and link type in
        // rtkConfig.
        DeviceManager.getInstance().rtkConfig.role = WorkMode.Rover;
        DeviceManager.getInstance().rtkConfig.linkSettings.workMode = ReceiverSetting.workMode;

        // The same link type is also put into NtripCorsConfig, and saveDefault is called straight
        // after to store it there.
        NtripCorsConfig.getInstance().setDataLinkType(ReceiverSetting.workMode);
        NtripCorsConfig.getInstance().saveDefault();

        return commandItemList;
    }

    @Override
    public boolean isAutoStartSupported() {
        return false;
    }
}
