/*
 * Runs one shared queue of receiver commands and matches the receiver's replies against it.
 * Commands enter through addCommands or setCommands and are written by transmit with a CRLF
 * terminator. They leave the queue when parseResponse sees the head item's response tag, or when
 * checkRetry's countdown runs out. parseResponse also routes each incoming line to DeviceManager
 * according to DeviceCommand's current command type, and feeds source-table lines to
 * MountPointManager. It posts events for mount points, Wi-Fi and Bluetooth scan lists, and
 * activation results, using the queue, current command, listener and sending flag held in
 * SendQueueCommand.
 */
package com.melvilor.device.command;

import com.alpha.surpro.R;
import com.melvilor.base.AppHelper;
import com.melvilor.device.ntrip.MountPointManager;
import app.event.ActivationCode;
import app.event.EventPoster;

import java.util.List;

public class NtripCommandSender extends SendQueueCommand {
    private static NtripCommandSender g_NtripCommandSender;

    /**
     * The object is created on the first call, and every later call returns that same object,
     * which transmit also uses to advance the queue.
     */
    public static NtripCommandSender getInstance() {
        if (g_NtripCommandSender == null) {
            g_NtripCommandSender = new NtripCommandSender();
        }
        return g_NtripCommandSender;
    }

    @Override
    public boolean startSending() {
        // DeviceCommand is prepared only when the superclass actually started sending; a refused
        // start returns false without touching it.
        if (super.startSending()) {
            DeviceCommand.getInstance().prepare();
            return true;
        }

        return false;
    }

    @Override
    public void addCommands(List<CommandItem> commandList) {
        // On a DEBUG link the list is dropped silently, so nothing is queued or sent.
        if (DeviceLinkManager.getInstance().getConnectionType() == DeviceLinkType.DEBUG) {
            return;
        }

        super.addCommands(commandList);
    }

    @Override
    public void checkRetry() {
        if (!this.sending) {
            return;
        }

        // With no current command, the check sends whatever peekNextCommand returns and does no
        // countdown this time.
        if (this.currentCommand == null) {
            sendCommand(peekNextCommand());
            return;
        }

        try {
            // A negative timeout ends the command at this check. @GECNMB shows a toast and
            // stops the queue without advancing. Any other command advances the queue, and a
            // mount-point request first reports failure.
            if (this.currentCommand.timeout < 0) {
                if (this.currentCommand.response.equals("@GECNMB")) {
                    AppHelper.showToastMessage(AppHelper.getStringById(R.string.SYS_GPRS_STAT_CONNECTFAIL), true);
                    if (this.listener != null) {
                        this.listener.onStateChanged(SendState.STATE_SEND_STOP, this.currentCommand.description);
                    }
                    return;
                }

                if (!this.currentCommand.description.isEmpty() && this.currentCommand.description.equalsIgnoreCase(AppHelper.getStringById(R.string.command_function_set_start_get_mount_point))) {
                    EventPoster.postVisible(false);
                }
                finishCurrentAndSendNext();

            } else {
                // An item whose configured response is NAK is finished at its first
                // positive-timeout check, without counting down or resending.
                if (this.currentCommand.response.equalsIgnoreCase("NAK")) {
                    finishCurrentAndSendNext();
                    return;
                }

                // 计数递减，按间隔重发命令
                this.currentCommand.timeout--;

                // Resends happen only on multiples of retryCount, and only when more than 1 s
                // has passed since the last send. Example: interval 3, count 10: decrements to 9
                // (resend), then 8, 7, then 6 (resend).
                if (this.currentCommand.retryCount > 0 && this.currentCommand.timeout > 0 && (this.currentCommand.timeout % (this.currentCommand.retryCount <= 0 || this.currentCommand.retryCount > 1000 ? 3 : this.currentCommand.retryCount)) == 0) {
                    // The countdown continues past zero, so a positive timeout also ends the item.
                    // For example, timeout 2 becomes 1, then 0, then -1, and the fourth check
                    // takes the negative branch and finishes it. A resend skipped by the 1000 ms
                    // guard waits for the next multiple.
                    if (System.currentTimeMillis() - this.lastSendTime > 1000) {
                        sendCommand(this.currentCommand);
                    }
                }
            }

        } catch (Exception e) {
        }
    }

    @Override
    public void setCommands(List<CommandItem> commandList) {
        if (DeviceLinkManager.getInstance().getConnectionType() == DeviceLinkType.DEBUG) {
            return;
        }

        super.setCommands(commandList);
    }

    @Override
    protected void transmit(CommandItem commandItem) {
        try {
            // The raw command text, before CRLF is added, is stored as expectedTag. An empty
            // command sends nothing but still reaches the demo check below.
            this.expectedTag = commandItem.command;
            if (this.expectedTag.length() > 0) {
                String tx = this.expectedTag;
                if (!tx.equals("+++")) {
                    tx += "\r\n";
                }
                DeviceLinkManager.getInstance().sendCommand(tx);
            }
        } catch (Exception e) {
        }

        // 命令发送完成
        if(DeviceLinkManager.getInstance().getConnectionType() == DeviceLinkType.DEMO_UNKNOWN) {
            // On a DEMO_UNKNOWN link the item is finished right after it is written, without
            // waiting for parseResponse or checkRetry.
            getInstance().finishCurrentAndSendNext();
        }
    }

    /**
     * Trims the line and splits it with strSeparator treated as a regular expression. It returns
     * the field at nFieldIndex, or null when the input is null or has too few fields. For example,
     * " a,b,c " with index 1 gives "b", and with index 3 gives null; split drops trailing empty
     * fields.
     */
    public String splitField(String strString, int nFieldIndex, String strSeparator) {
        if (strString == null) return null;

        String[] ss = strString.trim().split(strSeparator);
        if (ss.length <= nFieldIndex) return null;

        return ss[nFieldIndex];
    }

    public void parseResponse(String data) {
        String newData = data;
        // For SouthSic RTK devices, at most one of two reply texts is rewritten, and only when it
        // does not start at position 0. data then becomes an upper-cased copy used for all
        // matching below, while newData keeps the original case and is what gets forwarded.
        if(DeviceLinkManager.getInstance().getDeviceTypeValue().isSouthSicRtk()) {
            if(data.indexOf("DEVICE,CUR_DATALINK") > 0) {
                newData = data.replace("DEVICE,CUR_DATALINK", "DEVICE.CUR_DATALINK");
            } else if(data.indexOf("RADIO.PROTOCOL,OK,SOUT*") > 0) {
                newData = data.replace("RADIO.PROTOCOL,OK,SOUT*", "RADIO.PROTOCOL,OK,SOUTH*");
            }

            data = newData.toUpperCase();
        } else {
            newData = data;
        }

        // 解析源列表数据
        if (!DeviceLinkManager.getInstance().getDeviceTypeValue().isSokkiaRtk()) {
            // Every line, except from Sokkia RTK devices, goes to the source-table parser before
            // and apart from the routing below.
            MountPointManager.getInstance().parseSourceTableLine(newData);
        }

        // 按命令类型将接收到的数据转交设备管理器
        if (((DeviceCommand.getInstance().getCommandType() == CommandType.TYPE_COMMAND_GOOD_SURVEY) || (DeviceCommand.getInstance().getCommandType() == CommandType.TYPE_COMMAND_GOOD_SURVEY_K6) || (DeviceCommand.getInstance().getCommandType() == CommandType.TYPE_COMMAND_DO_DAO) || (DeviceCommand.getInstance().getCommandType() == CommandType.TYPE_COMMAND_NORTH)) && data.startsWith("$")) {
            // Only the first matching branch applies. Its test uses data, and it forwards newData
            // to DeviceManager.
            DeviceManager.getInstance().onDataReceived(newData);

        } else if (DeviceCommand.getInstance().getCommandType() == CommandType.TYPE_COMMAND_TERSUS && (data.startsWith("<") || data.startsWith("#"))) {
            DeviceManager.getInstance().onDataReceived(newData);

        } else if (DeviceCommand.getInstance().getCommandType() == CommandType.TYPE_COMMAND_HI_TARGET) {
            DeviceManager.getInstance().onDataReceived(newData);
            // HI_TARGET lines are forwarded whatever their form, but only lines beginning with '<'
            // go on to command matching.
            if (newData.indexOf('<') != 0) {
                return;
            }

        } else if (DeviceCommand.getInstance().getCommandType() == CommandType.TYPE_COMMAND_ICEGPS && data.startsWith("+")) {
            DeviceManager.getInstance().onDataReceived(newData);

        } else if (DeviceCommand.getInstance().getCommandType() == CommandType.TYPE_COMMAND_COMNAV) {
            DeviceManager.getInstance().onDataReceived(newData);

        } else if (DeviceCommand.getInstance().getCommandType() == CommandType.TYPE_COMMAND_TX) {
            // TX lines carrying @SIC,, or @CAR,, are posted as indexed name 0 instead of being
            // forwarded; both kinds then continue to command matching.
            if (newData.indexOf("@SIC,,") >= 0 || newData.indexOf("@CAR,,") >= 0) {

                EventPoster.postIndexedName(0, newData);
            } else {
                DeviceManager.getInstance().onDataReceived(newData);
            }
        } else if (data.startsWith("@GNSS") || data.contains("@SIC")
                || data.contains("$GPXXX") || data.contains("SOUTH")
                || data.contains("$PSIC") || data.contains("CONNECT")
          		|| data.contains("RE") || data.contains("%get_uhf")
                || data.contains("@GE") || data.contains("<OK")
                || data.contains("#")) {
            DeviceManager.getInstance().onDataReceived(newData);
        } else {
            if(!DeviceLinkManager.getInstance().getDeviceTypeValue().isSokkiaRtk() || !data.startsWith("RE")) {
                return;
            }
        }

        // 解析命令反馈
        if (this.commands != null && this.commands.size() > 0) {
            // Only the head of the queue is matched, using its response.
            String tag = this.commands.get(0).response;

            // 解析@GECNMB反馈
            if (tag.equals("@GECNMB") && data.contains(tag)) {
                // A @GECNMB head item is finished only when bit 0x08 of the device status code is
                // set or the link is a demo one. Otherwise the line is ignored and the item stays
                // at the head.
                if ((DeviceManager.getInstance().getStatusCode() & 0x08) > 0 || DeviceLinkManager.getInstance().getConnectionType().isDemo()) {
                    finishCurrentAndSendNext();
                }
                return;
            }

            // 判断数据是否反馈
            if (!data.contains(tag) && !tag.contains("NAK")) {
                // A line without the tag leaves the queue alone, with three exceptions. An
                // activation reply containing ERROR, or a wrong register code message, reports
                // failure and stops the listener. ENDSOURCETABLE during a mount-point list request
                // shows the list and finishes the item. A tag containing NAK skips this test, so
                // any routed line finishes that item.
                if ((data.contains("@GNSS,SET,DEVICE.REGI") || data.contains("#SET,REGISTER,")  || data.contains("#SET,FUNCTION,") || data.contains("#SET,FEATURE_CODE,")) && data.contains("ERROR")) {
                    EventPoster.postResult(ActivationCode.CODE_ACTIVATION_FAILED);
                    if (this.listener != null) {
                        this.listener.onStateChanged(SendState.STATE_SEND_STOP, "");
                    }
                } else if (data.contains("Wrong register code number")) {
                    EventPoster.postResult(ActivationCode.CODE_ACTIVATION_FAILED);
                    if (this.listener != null) {
                        this.listener.onStateChanged(SendState.STATE_SEND_STOP, "");
                    }
                } else {
                    if (data.contains("ENDSOURCETABLE") && tag.contains("@GNSS,GET,NETWORK.MOUNTPOINTLIST")) {
                        EventPoster.postVisible(true);
                        finishCurrentAndSendNext();
                    }
                }
                return;
            }

            //command finished
            if (data.contains("@GNSS,GET,NETWORK.MOUNTPOINTLIST")) {
                // From here the line contains the tag, and the item is finished at the end unless
                // a branch returns first.
                MountPointManager.getInstance().parseMountPointLine(newData);
                EventPoster.postVisible(true);
            } else if (data.contains("@GNSS,GET,DEVICE.WIFI.SCANLIST")) {
                // Example: a line ending ,OK,"netA|netB"*00 gives field 4 as "netA|netB"*00. The
                // part from '*' on is cut, the quotes are removed, and netA and netB are posted. A
                // missing field finishes the item with nothing posted.
                String wifiListString = splitField(newData, 4, ",");
                if (wifiListString == null) {
                    finishCurrentAndSendNext();
                    return;
                }
                int starKeyIndex = wifiListString.indexOf("*");
                if(starKeyIndex != -1) {
                    wifiListString = wifiListString.substring(0, starKeyIndex);
                }

                // A value of 19 returns without posting or finishing, so the item stays at the
                // head.
                if(wifiListString.equalsIgnoreCase("19")) {
                    return;
                }

                if(wifiListString.length() > 0 && wifiListString.charAt(0) == '\"' && wifiListString.charAt(wifiListString.length() - 1) == '\"') {
                    wifiListString = wifiListString.substring(1, wifiListString.length() - 1);
                }

                String[] wifiList = wifiListString.split("\\|");
                EventPoster.postList(wifiList);
            } else if (data.contains("@GNSS,GET,DEVICE.BLUETOOTH.SCANLIST,OK")) {
                // Field 4 runs to the end of the line, because entries hold commas themselves.
                String[] bluetoothFields = newData.trim().split(",", 5);
                if (bluetoothFields.length < 5) {
                    finishCurrentAndSendNext();
                    return;
                }
                String bluetoothListString = bluetoothFields[4];
                int starKeyIndex = bluetoothListString.indexOf("*");
                if(starKeyIndex != -1) {
                    bluetoothListString = bluetoothListString.substring(0, starKeyIndex);
                }

                if(bluetoothListString.equalsIgnoreCase("19")) {
                    return;
                }

                if(bluetoothListString.length() > 0 && bluetoothListString.charAt(0) == '\"' && bluetoothListString.charAt(bluetoothListString.length() - 1) == '\"') {
                    bluetoothListString = bluetoothListString.substring(1, bluetoothListString.length() - 1);
                }

                String[] bluetoothString = bluetoothListString.split("\\|");

                // Each '|'-separated entry is split at its comma into a name and an address,
                // giving two parallel arrays. For example, "dev1,11|dev2,22" posts the names dev1
                // and dev2 and the addresses 11 and 22.
                String[] bluetoothNameList = new String[bluetoothString.length];
                String[] bluetoothAddressList = new String[bluetoothString.length];

                for(int i = 0; i < bluetoothString.length; i++) {
                    String[] bluetoothInfoArray = bluetoothString[i].split(",");

                    bluetoothNameList[i] = bluetoothInfoArray[0];
                    bluetoothAddressList[i] = bluetoothInfoArray[1];
                }

                EventPoster.postStringArrays(bluetoothNameList, bluetoothAddressList);
            } else if (data.contains("SET,DEVICE.REGI") || (data.contains("#SET,REGISTER,"))) {
                EventPoster.postResult(ActivationCode.CODE_ACTIVATION_SUCCESS);
            } else if (data.contains("#SET,FUNCTION,")) {
                EventPoster.postResult(ActivationCode.CODE_ACTIVATION_SUCCESS);
            } else if (data.contains("#SET,FEATURE_CODE,")) {
                EventPoster.postResult(ActivationCode.CODE_ACTIVATION_SUCCESS);
            }
            finishCurrentAndSendNext();
        }
    }
}
