/*
 * Splits the raw byte stream from the connected device into frames and turns them into command
 * acknowledgements or distance-and-angle observations. Each onData call appends to the shared
 * reader buffer and loops, choosing the frame type from the first byte: frames ending in byte 3,
 * line-based station records, or fixed-width numeric lines. Acknowledgements go to
 * TpsCommandManager.onResponse as "@TPOK;", other byte-3 frames go to parseSentence, and
 * measurements go to EventPoster. Incomplete frames stay buffered until a later call brings the
 * rest.
 */
package com.melvilor.device.tps.command;

import com.melvilor.base.AngleFormat;
import com.melvilor.base.NumberParser;
import com.melvilor.base.StringSplitter;
import com.melvilor.base.UnitType;
import com.melvilor.device.command.CommandParseType;
import com.melvilor.software.settings.SystemConfig;
import com.melvilor.software.settings.TpsAntennaSettings;

import app.event.EventPoster;
import survey.geometry.AngleMode;
import survey.geometry.PolarObservation;

public class TpsDataParser extends TpsAsciiParser {
    @Override
    public CommandParseType getParseType() {

        return CommandParseType.PARSE_TYPE_TPS_FOIF;
    }

    @Override
    public void onData(byte[] valueBuffer,int nLength) {
        reader.append(valueBuffer, nLength);

        // Each complete frame ends with continue. Reaching the break at the bottom means the
        // current frame is incomplete or only partly used, and the remaining bytes wait for the
        // next onData call.
        while (reader.size() > 0) {
            byte nFirst = reader.peek(0);

            // A lone 'Z' is kept as a possible frame start. A 'Z' followed by anything but 'B'
            // falls through to the last branch and is dropped one byte at a time.
            if (nFirst == 'Z' && (reader.size() < 2 || reader.peek(1) == 'B')) {

                // The frame ends at the first byte of value 3; a result that is not above 0 leaves
                // the frame buffered.
                int nPacketLength = reader.indexOf((byte) 3);

                // A CR or LF before the end byte marks the frame as bad. readLine uses bytes only
                // up to that line break, and later passes of the loop handle the bytes that
                // remain.
                if (nPacketLength > 0) {
                    // packet with CR
                    if (reader.indexOf((byte) '\r') > 0 && reader.indexOf((byte) '\r') < nPacketLength || reader.indexOf((byte) '\n') > 0 && reader.indexOf((byte) '\n') < nPacketLength) {
                        // error packet
                        reader.readLine(false);
                        continue;
                    }

                    // Requiring length > 3 keeps byte 3 inside this frame. 0x06 at byte 3 is
                    // reported as the "@TPOK;" acknowledgement.
                    if (nPacketLength > 3 && reader.peek(3) == 0x06) {
                        // receive ACK
                        TpsCommandManager.getInstance().onResponse("@TPOK;");
                    }

                    // Removes the frame including its end byte: with the end at offset 8, nine
                    // bytes are removed.
                    reader.discard(nPacketLength + 1);

                    continue;
                }
            } else if (nFirst == 0x06 || nFirst == 0x07 || nFirst == '<' || nFirst == '?' || nFirst == 'R' || nFirst == '(' || nFirst == '*' || nFirst == '\'') {
                // packet ending with 0x03
                int nPacketLength = reader.indexOf((byte) 3);

                // Other start bytes with no end byte yet stay buffered unchanged.
                if (nPacketLength > 0) {
                    // The array is larger than needed; only nPacketLength + 1 bytes are read, the
                    // end byte included, and the string is built from exactly those bytes.
                    byte[] bytePacket = new byte[nPacketLength + 10];

                    reader.read(bytePacket, nPacketLength + 1);

                    String packetString = new String(bytePacket, 0, nPacketLength + 1);

                    // A frame that starts with 6 counts only as an acknowledgement, and its other
                    // bytes are ignored.
                    if (nFirst == 6) {
                        // receive ACK
                        TpsCommandManager.getInstance().onResponse("@TPOK;");
                    } else {
                        parseSentence(packetString);
                    }

                    continue;
                } else if (nFirst == 6) {
                    // receive ACK
                    TpsCommandManager.getInstance().onResponse("@TPOK;");

                    // With no end byte, a leading 6 is taken as a one-byte acknowledgement and
                    // removed. No continue follows, so the loop stops and later bytes wait for the
                    // next call.
                    reader.discard(1);
                } else if (nFirst == 7) {
                    // A bare 7 is dropped without any notice, and the loop then stops the same
                    // way.
                    reader.discard(1);
                }
            } else if (nFirst == 'E' || nFirst == 'D' || nFirst == 'B') {
                // parse station info
                if (reader.indexOf((byte) '\r') > 0 || reader.indexOf((byte) '\n') > 0) {

                    // Runs only once a CR or LF is buffered, so readLine returns a whole record;
                    // an index above 0 is enough because the first byte is E, D or B.
                    String strText = reader.readLine(false);

                    // Only lines containing "Ea " are parsed; other lines are used up and dropped.
                    if (strText != null && !strText.isEmpty() && strText.indexOf("Ea ") >= 0) {
                        StringSplitter stringSplitter = new StringSplitter();

                        // The first three characters are cut and all spaces removed before
                        // splitting. At least seven fields are needed because fields 4 to 6 hold
                        // the distance and angles. Example: mode "1301" gives US feet, decimal
                        // degrees, TYPE_VERTICAL, and a vertical angle taken as 360 minus the
                        // reading.
                        if (stringSplitter.split(strText.substring(3).replace(" ", ""), ",") > 6) {
                            // 单位
                            UnitType unitType = UnitType.UNIT_TYPE_METER;

                            // 角度格式
                            AngleFormat angleFormat = AngleFormat.FORMAT_ANGLE_DU_FENMIAO;

                            // mode
                            AngleMode vAngleMode = AngleMode.TYPE_VERTICAL;

                            // (1)单位 0.米 1.美制英尺 2.国际英尺
                            // (2)角度格式 0.度分秒 3.十进制度
                            String strMode = stringSplitter.getString(0);
                            if (strMode.length() >= 1 && strMode.charAt(0) == '1') {
                                // 美制英尺
                                unitType = UnitType.UNIT_TYPE_FEET_USA;
                            } else if (strMode.length() >= 1 && strMode.charAt(0) == '2')
                            {
                                // 国际英尺
                                unitType = UnitType.UNIT_TYPE_FEET_IOS;
                            }

                            if (strMode.length() >= 2 && strMode.charAt(1) == '3')
                            {
                                // 十进制度
                                angleFormat = AngleFormat.FORMAT_ANGLE_DECIMAL_DU;
                            }

                            // 垂直角/顶点高程角
                            if (strMode.length() >= 3 && strMode.charAt(2) == '1') {
                                vAngleMode = AngleMode.TYPE_HORIZONTAL;
                            }

                            String strDistance = stringSplitter.getString(4);
                            String strHorizontalAngle = stringSplitter.getString(5);
                            String strVerticalAngle = stringSplitter.getString(6);

                            // The distance is converted to meters through the unit type, and both
                            // angles are parsed in the chosen angle format.
                            double dSlopeDistanceValue = unitType.toMeters(NumberParser.parseDouble(strDistance));
                            double dHorizontalAngle = angleFormat.parseAngle(strHorizontalAngle);
                            double dVerticalAngle = angleFormat.parseAngle(strVerticalAngle);

                            // 竖直角按360度取补
                            if (strMode.length() >= 4 && strMode.charAt(3) == '1') {
                                // A reading of 85 is stored as 275.
                                dVerticalAngle = 360.0 - dVerticalAngle;
                            }

                            // The device's vertical-angle mode is copied into the shared system
                            // config and saved only when it differs; the numeric-line branch below
                            // later reads this mode.
                            if (vAngleMode != SystemConfig.getInstance().getVerticalAngleMode()) {
                                SystemConfig.getInstance().setVerticalAngleMode(vAngleMode);
                                SystemConfig.getInstance().saveConfig();
                            }

                            PolarObservation polarObservation = new PolarObservation();

                            // 设置天线参数
                            polarObservation.correction.copyFrom(TpsAntennaSettings.getInstance());

                            polarObservation.mode = vAngleMode;
                            polarObservation.distance = dSlopeDistanceValue;
                            polarObservation.bearing = dHorizontalAngle;
                            polarObservation.zenithAngle = dVerticalAngle;

                            // The reduction uses getZenithAngle() after the mode is set, not the
                            // raw field. If it gives 60 degrees for a 100 m slope, the horizontal
                            // distance is 86.6 m and the height difference 50 m.
                            double dZenithRadian = polarObservation.getZenithAngle() * Math.PI / 180.0;
                            polarObservation.horizontalDistance = Math.abs(Math.sin(dZenithRadian)) * dSlopeDistanceValue;
                            polarObservation.heightDifference = Math.cos(dZenithRadian) * dSlopeDistanceValue;
                            polarObservation.accumulatedAngle = 0.0;
                            // Field 3 is stored as drift; the accumulated angle and spin are zero
                            // for this record.
                            polarObservation.drift = stringSplitter.getDouble(3);
                            polarObservation.spin = 0.0;

                            EventPoster.postStation(polarObservation);
                        }
                    }

                    continue;
                }
            } else if (nFirst >= '0' && nFirst <= '9') {

                // Fixed-width layout: seven-character fields separated by spaces at offsets 7, 15
                // and 23, with more than 25 bytes buffered before the line is taken.
                if (reader.size() > 25 && reader.peek(7) == 0x20 && reader.peek(15) == 0x20 && reader.peek(23) == 0x20) {
                    String strText = reader.readLine(false);
                    if (strText != null && !strText.isEmpty()) {

                        StringSplitter stringSplitter = new StringSplitter();

                        if (stringSplitter.split(strText, " ") > 2) {
                            String dSDistance = stringSplitter.getString(0);
                            String dHAngle = stringSplitter.getString(1);
                            String dVAngle = stringSplitter.getString(2);

                            if (dSDistance.length() >= 7 && dVAngle.length() >= 7 && dHAngle.length() >= 7) {
                                // Angles are packed as DDDMMSS: "0453015" gives 45 + 30/60 +
                                // 15/3600 = 45.5042 degrees.
                                double dBearing = NumberParser.parseInt(dHAngle.substring(0, 3))
                                        + NumberParser.parseInt(dHAngle.substring(3, 5)) / 60.0
                                        + NumberParser.parseInt(dHAngle.substring(5, 7)) / 3600.0;

                                double dZenithAngle = NumberParser.parseInt(dVAngle.substring(0, 3))
                                        + NumberParser.parseInt(dVAngle.substring(3, 5)) / 60.0
                                        + NumberParser.parseInt(dVAngle.substring(5, 7)) / 3600.0;

                                // An all-zero distance means angles only, which are posted as a
                                // bearing without a station observation.
                                if (dSDistance.equals("0000000")) {
                                    EventPoster.postBearing(dBearing, dZenithAngle);
                                } else {
                                    // The distance is in millimetres, so "0012345" becomes 12.345
                                    // m; it serves as the slope distance in the reduction below.
                                    double dHorizontalDistance = NumberParser.parseInt(dSDistance) * 0.001;

                                    // The vertical-angle mode comes from the config last saved by
                                    // the station branch, not from this line.
                                    AngleMode angleMode = SystemConfig.getInstance().getVerticalAngleMode();

                                    PolarObservation polarObservation = new PolarObservation();

                                    // 设置天线参数
                                    polarObservation.correction.copyFrom(TpsAntennaSettings.getInstance());

                                    polarObservation.mode = angleMode;
                                    polarObservation.distance = dHorizontalDistance;
                                    polarObservation.bearing = dBearing;
                                    polarObservation.zenithAngle = dZenithAngle;

                                    double dZenithRadian = polarObservation.getZenithAngle() * Math.PI / 180.0;
                                    polarObservation.horizontalDistance = Math.abs(Math.sin(dZenithRadian)) * dHorizontalDistance;
                                    polarObservation.heightDifference = Math.cos(dZenithRadian) * dHorizontalDistance;
                                    polarObservation.accumulatedAngle = 0.0;
                                    polarObservation.drift = 0.0;
                                    polarObservation.spin = 0.0;

                                    EventPoster.postStation(polarObservation);
                                }
                            }
                        }
                    }

                    continue;
                }

                // Digit lines that do not match the fixed layout are read as a whole line; if one
                // is returned and lacks "0000000", a null observation is posted. The loop then
                // stops.
                String strText = reader.readLine(false);

                if (null != strText && strText.indexOf("0000000") < 0) {
                    EventPoster.postStation(null);
                }
            } else {
                // Any other start byte is dropped so parsing can pick up again at the next
                // recognised frame.
                reader.discard(1);

                continue;
            }

            break;
        }
    }

}
