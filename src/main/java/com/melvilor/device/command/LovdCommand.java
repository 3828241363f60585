/*
 * Builds ordered command lists for the receiver: constellation masks and SBAS in getGnssItems, PPP
 * settings in getRoverItems, each list ending with SAVECONFIG. Every item expects "@GEAN00;" with
 * 3 retries and timeout -1. Building a list also stores configuration: getInitialItems loads a
 * saved GNSS config into DeviceManager before the parent builds its items. The two item builders
 * write the requested settings back into DeviceManager and persistent settings, whether or not the
 * commands are later sent.
 */
package com.melvilor.device.command;

import com.alpha.surpro.R;
import com.melvilor.base.AppHelper;
import com.melvilor.base.TextUtil;
import com.melvilor.device.setting.DeviceSettingManager;
import com.melvilor.software.SoftwareAuthorization;
import com.melvilor.software.settings.NtripCorsConfig;
import app.survey.config.DataLinkType;
import app.survey.config.GnssConfig;
import app.survey.config.MeasureSetting;
import app.survey.config.ReceiverConfig;
import app.survey.config.RtkConfig;

import java.util.ArrayList;

public class LovdCommand extends BatteryStatusCommand {

    @Override
    public CommandType getCommandType() {
        return CommandType.TYPE_COMMAND_LOVD;
    }

    @Override
    public boolean isSatelliteSettingSupported() {
        return true;
    }

    @Override
    public ArrayList<CommandItem> getInitialItems() {
        // Loads the GNSS config stored for the authorization serial prefix into the shared
        // DeviceManager gnssConfig, so the parent's items are built from it.
        DeviceManager.getInstance().gnssConfig.copyFrom(DeviceSettingManager.getInstance().getGnssConfig(SoftwareAuthorization.getInstance().getSerialPrefix()));

        return super.getInitialItems();
    }

    @Override
    public ArrayList<CommandItem> getGnssItems(GnssConfig gnssConfig) {
        ArrayList<CommandItem> commandList = new ArrayList<CommandItem>();
        {
            CommandItem commandItem = new CommandItem();
            // The prefix joins "ASK": gpsEnabled true gives "UNMASK GPS", false gives "MASK GPS".
            // The four blocks below follow the same pattern for their own flags.
            commandItem.command = String.format("%sASK GPS", (gnssConfig.gpsEnabled ? "UNM" : "M"));
            commandItem.response = "@GEAN00;";
            commandItem.retryCount = 3;
            commandItem.timeout = -1;
            commandItem.description = AppHelper.getStringById(R.string.command_function_set_used_gps);
            commandList.add(commandItem);
        }

        {
            CommandItem commandItem = new CommandItem();
            commandItem.command = String.format("%sASK BDS", (gnssConfig.beidouEnabled ? "UNM" : "M"));
            commandItem.response = "@GEAN00;";
            commandItem.retryCount = 3;
            commandItem.timeout = -1;
            commandItem.description = AppHelper.getStringById(R.string.command_function_set_used_beidou);
            commandList.add(commandItem);
        }

        {
            CommandItem commandItem = new CommandItem();
            commandItem.command = String.format("%sASK GLO", (gnssConfig.glonassEnabled ? "UNM" : "M"));
            commandItem.response = "@GEAN00;";
            commandItem.retryCount = 3;
            commandItem.timeout = -1;
            commandItem.description = AppHelper.getStringById(R.string.command_function_set_used_glonass);
            commandList.add(commandItem);
        }

        {
            CommandItem commandItem = new CommandItem();
            commandItem.command = String.format("%sASK GAL", (gnssConfig.galileoEnabled ? "UNM" : "M"));
            commandItem.response = "@GEAN00;";
            commandItem.retryCount = 3;
            commandItem.timeout = -1;
            commandItem.description = AppHelper.getStringById(R.string.command_function_set_used_galileo);
            commandList.add(commandItem);
        }

        {
            CommandItem commandItem = new CommandItem();
            commandItem.command = String.format("%sASK QZSS", (gnssConfig.qzssEnabled ? "UNM" : "M"));
            commandItem.response = "@GEAN00;";
            commandItem.retryCount = 3;
            commandItem.timeout = -1;
            commandItem.description = AppHelper.getStringById(R.string.command_function_set_used_qzss);
            commandList.add(commandItem);
        }

        {
            CommandItem commandItem = new CommandItem();
            // Unlike the blocks above, this uses gnssConfig.isEnabled() rather than a per-system
            // flag: true fills in "ENABLE AUTO", false fills in "DISABLE".
            commandItem.command = TextUtil.format2("CONFIG SBAS %s", (gnssConfig.isEnabled() ? "ENABLE AUTO" : "DISABLE"));
            commandItem.response = "@GEAN00;";
            commandItem.retryCount = 3;
            commandItem.timeout = -1;
            commandItem.description = AppHelper.getStringById(R.string.command_function_set_used_sbas);
            commandList.add(commandItem);
        }

        CommandItem commandItem = new CommandItem();
        // Appended after every mask command, so the save is sent last.
        commandItem.command = "SAVECONFIG";
        commandItem.response = "@GEAN00;";
        commandItem.retryCount = 3;
        commandItem.timeout = -1;
        commandItem.description = AppHelper.getStringById(R.string.command_function_set_data_output);
        commandList.add(commandItem);

        // save to device configuration
        DeviceManager.getInstance().gnssConfig.copyFrom(gnssConfig);
        DeviceSettingManager.getInstance().saveGnssConfig(DeviceManager.getInstance().deviceInfo.serialNumber, gnssConfig);


        return commandList;
    }

    @Override
    public ArrayList<CommandItem> getRoverItems(MeasureSetting measureSetting, ReceiverConfig receiverConfig) {
        ArrayList<CommandItem> commandList = new ArrayList<CommandItem>();
        // PPP mode adds three commands; any other work mode adds only "CONFIG PPP DISABLE".
        if (receiverConfig.workMode == DataLinkType.PPP) {
            CommandItem commandItem = new CommandItem();

            // Protocol code 1 selects signal group "3 6" and B2b-PPP; any other code selects group
            // "2" and E6-HAS. LovdProtocol registers its B2b source with code 1.
            if (receiverConfig.dataLinkSettings.findProtocol().getCode() == 1) {
                commandItem.command = "CONFIG SIGNALGROUP 3 6";
            } else {
                commandItem.command = "CONFIG SIGNALGROUP 2";
            }
            commandItem.response = "@GEAN00;";
            commandItem.retryCount = 3;
            commandItem.timeout = -1;
            commandItem.description = AppHelper.getStringById(R.string.command_function_south_set_network_ppp);
            commandList.add(commandItem);

            commandItem = new CommandItem();
            if (receiverConfig.dataLinkSettings.findProtocol().getCode() == 1) {
                commandItem.command = "CONFIG PPP ENABLE B2b-PPP";
            } else {
                commandItem.command = "CONFIG PPP ENABLE E6-HAS";
            }
            commandItem.response = "@GEAN00;";
            commandItem.retryCount = 3;
            commandItem.timeout = -1;
            commandItem.description = AppHelper.getStringById(R.string.command_function_south_set_network_ppp);
            commandList.add(commandItem);

            commandItem = new CommandItem();
            commandItem.command = "CONFIG PPP CONVERGE 15 25";
            commandItem.response = "@GEAN00;";
            commandItem.retryCount = 3;
            commandItem.timeout = -1;
            commandItem.description = AppHelper.getStringById(R.string.command_function_south_set_network_ppp);
            commandList.add(commandItem);
        } else {
            CommandItem commandItem = new CommandItem();
            commandItem.command = "CONFIG PPP DISABLE";
            commandItem.response = "@GEAN00;";
            commandItem.retryCount = 3;
            commandItem.timeout = -1;
            commandItem.description = AppHelper.getStringById(R.string.command_function_south_set_network_ppp);
            commandList.add(commandItem);
        }

        // Appended in both branches, so SAVECONFIG always ends the rover list.
        CommandItem commandItem = new CommandItem();
        commandItem.command = "SAVECONFIG";
        commandItem.response = "@GEAN00;";
        commandItem.retryCount = 3;
        commandItem.timeout = -1;
        commandItem.description = AppHelper.getStringById(R.string.command_function_set_data_output);
        commandList.add(commandItem);

        // save
        RtkConfig rtkConfig = new RtkConfig();
        // The current rtkConfig is copied, only its link settings are overwritten from
        // receiverConfig, and the result is copied back, so other rtkConfig fields keep their
        // values.
        rtkConfig.copyFrom(DeviceManager.getInstance().rtkConfig);
        rtkConfig.linkSettings.copyFrom(receiverConfig);

        DeviceManager.getInstance().rtkConfig.copyFrom(rtkConfig);
        // Persists the chosen work mode as the data link type for NtripCorsConfig.
        NtripCorsConfig.getInstance().setDataLinkType(receiverConfig.workMode);
        NtripCorsConfig.getInstance().saveDefault();

        return commandList;
    }

}
