/*
 * Queues device commands using the shared SendQueueCommand logic. Each command is written as a
 * CRLF-terminated line to SurveyModeManager, and the queue moves on when onResponse gets a
 * matching reply. Both ways of adding commands do nothing while the connection status is DEBUG.
 */
package com.melvilor.device.tps.command;

import com.melvilor.device.command.CommandItem;
import com.melvilor.device.command.DeviceLinkType;
import com.melvilor.device.command.SendQueueCommand;

import java.util.List;

public class TpsCommandManager extends SendQueueCommand {
    private static TpsCommandManager instance;

    public static TpsCommandManager getInstance() {
        if (null == instance) {
            instance = new TpsCommandManager();
        }
        return instance;
    }

    @Override
    public void addCommands(List<CommandItem> commandItems) {
        if (TpsConnectManager.getInstance().getDeviceStatus() == DeviceLinkType.DEBUG) {
            return;
        }

        super.addCommands(commandItems);
    }

    @Override
    public void setCommands(List<CommandItem> commandItems) {
        if (TpsConnectManager.getInstance().getDeviceStatus() == DeviceLinkType.DEBUG) {
            return;
        }

        super.setCommands(commandItems);
    }

    @Override
    protected void transmit(CommandItem commandItem) {
        try {
            // expectedTag is set before the empty check, so an empty command still replaces the
            // tag but sends nothing.
            expectedTag = commandItem.command;

            if (expectedTag.length() > 0) {
                String text = commandItem.command + "\r\n";

                SurveyModeManager.getInstance().enqueueCommand(text);
            }
        } catch (Exception e) {

        }
    }

    public void onResponse(String response) {
        if (null == commands || commands.size() <= 0) {
            return;
        }

        if (null == currentCommand) {
            return;
        }

        // A substring match is enough. The parser passes "@TPOK;" for acknowledgements, which
        // advances any command whose expected response is contained in that text; an empty
        // expected response matches any reply.
        if (response.contains(currentCommand.response)) {
            finishCurrentAndSendNext();
        }
    }
}
