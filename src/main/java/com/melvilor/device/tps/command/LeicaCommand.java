/*
 * Speaks a framed request/reply protocol that has an authentication handshake. buildCommand
 * formats requests and records each code in lastSentCode, and processLine uses that code to decide
 * what a reply means. The handshake is a chain: the reply to 5105 carries a challenge that is
 * answered with 5106, the 5106 reply triggers 5139, and the 5139 reply sets authEnabled, which
 * unlocks every other code in buildCommand. All state is static and shared across instances;
 * initialize clears it.
 */
package com.melvilor.device.tps.command;

import android.util.Log;

import com.leicageosystems.authenticationlibrary.AuthenticationLibrary;
import com.leicageosystems.authenticationlibrary.SequenceNumberGenerator;
import com.melvilor.base.TextUtil;
import com.melvilor.device.command.CommandParseType;
import com.melvilor.device.command.DeviceCommandBase;
import com.melvilor.device.command.DeviceLinkManager;
import com.melvilor.device.command.DeviceModel;
import com.melvilor.software.settings.TpsDeviceConnectSettings;

import app.event.EventPoster;

public class LeicaCommand extends TpsCommand
{
    /**
     * Code of the most recently built request; -1 matches no case, so replies are ignored until a
     * command has been built.
     */
    private static int lastSentCode = -1;
    private static boolean authEnabled = false;

    // Authentication key tables for the ZOOM75 and ZOOM95 models
    private static int hzTable[] = {0x0000, 0x0000, 0x0000, 0x0000, 0x0000, 0x0000,
            0x0000, 0x0000, 0x0000, 0x0000, 0x0000, 0x0000,
            0x0000, 0x0000, 0x0000, 0x0000};
    private static int vTable[] = {0x0000, 0x0000, 0x0000, 0x0000, 0x0000, 0x0000,
            0x0000, 0x0000, 0x0000, 0x0000, 0x0000, 0x0000,
            0x0000, 0x0000, 0x0000, 0x0000};
    /**
     * Shared counter that numbers non-handshake requests and is also passed to the authentication
     * library.
     */
    private static SequenceNumberGenerator sequenceGenerator = new SequenceNumberGenerator();

    public static String buildCommand(int code, String data) {
        // Until authEnabled is set, only the handshake codes 5105, 5106 and 5139 build a
        // command. Every other code returns null.
        if (!authEnabled && code != 5105 && code != 5106 && code != 5139) return null;
        String cmd;
        // 5105 and 5106 carry no sequence number; every other code, including 5139, is built as
        // "%R1Q,code,<next sequence>:data".
        if (code == 5105 || code == 5106) {
            cmd = TextUtil.format2("%R1Q,%d:%s", code, data);
        } else {
            cmd = TextUtil.format2("%R1Q,%d,%d:%s", code,
                    sequenceGenerator.getNextSequenceNumber(), data);
        }
        // The code is recorded when the string is built, not when it is sent. A reply is matched
        // to the command built last, so building another command before a reply arrives changes
        // how that reply is read.
        lastSentCode = code;
        return cmd;
    }

    @Override
    public CommandParseType getParseType() {
        return CommandParseType.PARSE_TYPE_TPS_LEICA;
    }

    @Override
    public void onData(final byte[] rawData, final int length)
    {
        reader.append(rawData, length);
        Log.d("debugd","processTpsHexBack: " + length);
        // Bytes before a '%' (37) are dropped one at a time. A negative length from readLine ends
        // the loop and leaves the rest in the reader for the next call.
        while (reader.size() > 0) {
            // frames start with '%'
            if (reader.peek(0) != 37) { reader.discard(1); continue; }
            byte[] frame = new byte[4096];
            final int valueLength = reader.readLine(frame, false);
            if (valueLength < 0) break;
            processLine(new String(frame, 0, valueLength));
        }
    }

    @Override
    public void initialize() {
        lastSentCode = -1;
        authEnabled = false;
    }


    public void processLine(String strLine)
    {
        Log.d("debugd","processTpsLine: " + strLine);

        // Only replies that start with "%R1P," are handled. The text after ':' is split on commas
        // with field 0 as the error code, and any non-zero code drops the reply without touching
        // state.
        if (0 != strLine.indexOf("%R1P,")) {
            return;
        }

        final String char_flag = ":";
        DeviceCommandBase.sharedState.split(strLine, char_flag);
        String strValue = DeviceCommandBase.sharedState.getString(1);

        DeviceCommandBase.sharedState.split(strValue, ",");
        int nErrorCode = DeviceCommandBase.sharedState.getInt(0);
        if (0 != nErrorCode) {
            return;
        }

        switch (lastSentCode) {
            case 2107: {
                // For 2107, fields 1 and 2 are passed to postBearing as received, with no unit
                // conversion.
                EventPoster.postBearing(DeviceCommandBase.sharedState.getDouble(1), DeviceCommandBase.sharedState.getDouble(2));
                break;
            }
            case 5105: {
                // Answer the authentication challenge with the model's key table.
                long challenge = DeviceCommandBase.sharedState.getLong(1);
                String response;
                // Any model type other than these two stops the handshake here, and no 5106 is
                // sent.
                if (TpsDeviceConnectSettings.getInstance().getModelType() == DeviceModel.TYPE_MODEL_TPS_ZOOM75) {
                    response = AuthenticationLibrary.getAuthenticationData(hzTable, challenge, sequenceGenerator);
                } else if (TpsDeviceConnectSettings.getInstance().getModelType() == DeviceModel.TYPE_MODEL_TPS_ZOOM95) {
                    response = AuthenticationLibrary.getAuthenticationData(vTable, challenge, sequenceGenerator);
                } else {
                    return;
                }
                // The 5106 payload is the library's response followed by the challenge, separated
                // by a comma.
                String keyAck = buildCommand(5106, TextUtil.format2("%s,%s", response, challenge));
                DeviceLinkManager.getInstance().sendCommand(keyAck + "\r\n");
                break;
            }
            case 5106: {
                // 5139 is built before authEnabled is set, which the handshake exemption in
                // buildCommand allows.
                String keyAck = buildCommand(5139, "25");
                DeviceLinkManager.getInstance().sendCommand(keyAck + "\r\n");
                break;
            }
            case 5139: {
                // Authentication status; opens the gate in buildCommand.
                authEnabled = DeviceCommandBase.sharedState.getBoolean(1);
            }
        }
    }
}
