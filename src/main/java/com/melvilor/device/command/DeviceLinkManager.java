/*
 * Owns the single link to a GNSS receiver: it creates the DataLink for the chosen connection type,
 * opens and closes it, and turns the received bytes into positions, base-station records and
 * device replies. Incoming bytes go through dataCallback, which logs them, hands them to listeners
 * and picks a framing parser (parseStaStream, parseGnssStream or NmeaParseManage directly). The
 * parser calls back into nmeaListener, which updates LiveLocationCache under its lock,
 * rebroadcasts the fix and records base changes. UI work is posted to handler as numbered
 * messages, and periodicTask, started by initContext, runs once a second to send heartbeats, drive
 * NTRIP auto-connection and retry a failed link. setConnectionType must come before connect, and
 * connectState moves from FAIL to CONNECTING and then to SUCCESS or back to FAIL through
 * connectCallback.
 */
package com.melvilor.device.command;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alpha.surpro.R;
import com.fmi.theia.LibARCore;
import com.melvilor.base.AngleFormat;
import com.melvilor.base.AppHelper;
import com.melvilor.base.AppId;
import com.melvilor.base.ByteQueue;
import com.melvilor.base.ByteUtils;
import com.melvilor.base.CustomFunctionReceiver;
import com.melvilor.base.DebugFileManager;
import com.melvilor.base.NumberParser;
import com.melvilor.base.StringSplitter;
import com.melvilor.base.TextUtil;
import com.melvilor.base.UnitType;
import com.melvilor.base.widget.CustomCommandTextView;
import com.melvilor.base.widget.MessageDialog;
import com.melvilor.coordconvert.ProjectType;
import com.melvilor.coordconvert.tagBLHCoord;
import com.melvilor.coordconvert.tagNEhCoord;
import com.melvilor.device.connect.ConnectWarningActivity;
import com.melvilor.device.connect.DeviceConnectActivity;
import com.melvilor.device.location.LiveLocationCache;
import com.melvilor.device.location.LocationSolution;
import com.melvilor.device.ntrip.ConnectMode;
import com.melvilor.device.ntrip.NtripClient;
import com.melvilor.device.ntrip.NtripTcpClient;
import com.melvilor.device.setting.InstrumentRegisterActivity;
import com.melvilor.device.setting.InstrumentRegisterActivity_ComNav;
import com.melvilor.device.setting.InstrumentRegisterActivity_TX;
import com.melvilor.device.setting.TiltSurveyInitializeActivity;
import com.melvilor.device.tps.command.TpsCommandManager;
import com.melvilor.nmeaparse.FixType;
import com.melvilor.nmeaparse.NmeaParseManage;
import com.melvilor.nmeaparse.ParseType;
import com.melvilor.nmeaparse.SensorType;
import com.melvilor.nmeaparse.iNmeaOutputListener;
import com.melvilor.nmeaparse.tagDateTime;
import com.melvilor.nmeaparse.tagGnssLocation2Item;
import com.melvilor.nmeaparse.tagGnssLocationItem;
import com.melvilor.nmeaparse.tagGnssPoseSensorItem;
import com.melvilor.nmeaparse.tagGnssRefStationItem;
import com.melvilor.nmeaparse.tagSatelliteInfoListItem;
import com.melvilor.project.ProjectManager;
import com.melvilor.project.data.ProjectDatabase;
import com.melvilor.project.data.RawDataWriter;
import com.melvilor.setting.coordsystem.CoordSystemManager2;
import com.melvilor.setting.coordsystem.EditCoordinateSystemActivity;
import com.melvilor.setting.coordsystem.EditCoordinateSystemParamItemActivity;
import com.melvilor.setting.coordsystem.SystemType;
import com.melvilor.setting.correct.BaseCorrectParameterCalculateActivity;
import com.melvilor.software.SoftwareActivateActivity;
import com.melvilor.software.SoftwareAuthorization;
import com.melvilor.software.TenantAppConfig;
import com.melvilor.software.setting.SpeechAnnouncer;
import com.melvilor.software.settings.AntennaConfig;
import com.melvilor.software.settings.BaseCorrectConfig;
import com.melvilor.software.settings.DeviceConnectConfig;
import com.melvilor.software.settings.NtripCorsConfig;
import com.melvilor.software.settings.SystemConfig;
import com.melvilor.splash.MenuType;
import com.melvilor.survey.display.FunctionDispatcher;
import com.melvilor.survey.display.FunctionType;
import com.melvilor.survey.piling.PilingManager;
import com.melvilor.survey.record.RecordBase;
import com.melvilor.survey.record.TiltLaserRecord;

import app.survey.config.*;
import app.device.link.*;
import app.device.link.ConnectListener.ConnectState;
import app.event.EventPoster;
import app.advert.ActivationManager;
import app.advert.CodeServerClient;
import app.advert.ImeiChecker;

import java.sql.Date;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Implements ParseTypeListener so that setDeviceType can register it with DeviceCommand;
 * addNmeaListener then switches the parser's ParseType when the command set asks for it.
 */
public class DeviceLinkManager implements DirectionTypeRegistry.ParseTypeListener {

    /**
     * Created on the first getInstance call, which also builds nmeaManager and wires nmeaListener
     * to it, so nmeaManager is non-null on any instance reached through getInstance.
     */
    private static DeviceLinkManager instance;
    /**
     * Set once checkDeviceTime has queued the authorization warning, so that warning shows at most
     * once per run; initContext presets it to true for one app configuration, which suppresses the
     * warning there entirely.
     */
    boolean overTimeWarned = false;
    /**
     * Optional extra consumer of the raw received bytes, called by dataCallback before any
     * parsing; set by setDataListener and cleared by clearDataListener.
     */
    private DataListener dataListener = null;
    /**
     * saveEnabled remembers the last tilt-survey flag requested, and paused blocks setSaveEnabled
     * between stopReceiving and resumeNmea, which restores the remembered flag to the parser.
     */
    private boolean saveEnabled = false;
    private boolean paused = false;
    /**
     * Stays TYPE_UNKNOWN until setDeviceType runs; getDeviceTypeValue fills it lazily with the
     * first GNSS model of the app configuration.
     */
    private DeviceModel deviceType = DeviceModel.TYPE_UNKNOWN;
    /**
     * Installed on the link by connect just before open and removed from the previous link by
     * setConnectionType, so only the current link reports connection results and losses here.
     */
    private ConnectListener connectCallback = new ConnectListener() {
        @Override
        public void onResult(boolean success) {
            // A result arriving when the state is no longer CONNECTING, for example after
            // disconnect set FAIL while the link was still opening, is not accepted: the link is
            // closed again and nothing else changes.
            if (connectState != ConnectState.CONNECTING) {
                disconnect();
                return;
            }

            if (success) {
                // Re-arms the one-shot expiry checks of checkDeviceTime for the new session.
                // ntripChecked starts true, which skips the NTRIP account check, except in the
                // cloud-map configuration running the Chinese custom language.
                expireChecked = false;
                ntripChecked = AppHelper.getConfig() != AppId.APP_ID_SURVEY_CLOUD_MAP || !AppHelper.isChineseCustomLanguage();
                // heartbeatCount counts 9-tick periods of periodicTask; restarting it at 0 here
                // lets a later failure tell how long ago the last success was.
                heartbeatCount = 0;
                // Pushes the stored arithmetic type into the parser so the new session decodes
                // with the configured setting.
                setNmeaMode(getArithmeticType());

                // Models in the local range keep their link mode only on the LOCAL connection; on
                // any other link they are forced to rover with an external correction source,
                // which makes periodicTask run the NTRIP auto-connect for them. Models in the NMEA
                // range take their data link type from NtripCorsConfig.
                if (DeviceLinkManager.getInstance().getDeviceTypeValue().isLocalRange()) {
                    if (getConnectionType() != DeviceLinkType.LOCAL) {
                        DeviceManager.getInstance().rtkConfig.linkSettings.workMode = DataLinkType.ExtendSource;
                        DeviceManager.getInstance().rtkConfig.role = WorkMode.Rover;
                    }
                } else if (DeviceLinkManager.getInstance().getDeviceTypeValue().isNmeaRange()) {
                    DeviceManager.getInstance().rtkConfig.linkSettings.workMode = NtripCorsConfig.getInstance().getDataLinkType();
                }
            } else if (heartbeatCount >= 3) {
                // On failure, once heartbeatCount has reached 3, that is at least 27 one-second
                // ticks since the last success reset it to 0, automatic reconnection is turned
                // off, so periodicTask stops reopening the link.
                reconnecting = false;
            }

            // For the TYPE_COMMAND_QXWZ command type the outcome is not passed to onConnectResult
            // from here, so neither connectState nor the prompts change through this path.
            if (DeviceCommand.getInstance().getCommandType() != CommandType.TYPE_COMMAND_QXWZ) {
                onConnectResult(success);
            }
        }

        @Override
        public void onConnectionLost() {
            // Per-session state is cleared before the UI hears of the loss: the debug-log gap
            // restarts, the parser drops buffered data, the limit date is reset, and the NTRIP
            // client loses its GGA sentence and stops together with the TCP client, so no
            // corrections are forwarded to the dead link.
            lastDataTime = -1;
            nmeaManager.clear();
            ActivationManager.limitDate = -1;
            NtripClient.getInstance().setNmeaSentence("");
            NtripClient.getInstance().stop();
            NtripTcpClient.getInstance().disconnect();
            DeviceCommand.getInstance().release();

            // As in onResult, the TYPE_COMMAND_QXWZ command type skips the generic onDisconnect
            // handling.
            if (DeviceCommand.getInstance().getCommandType() != CommandType.TYPE_COMMAND_QXWZ) {
                onDisconnect();
            }
        }
    };

    /**
     * Time in ms of the previous received chunk, used for the gap stored in each debug-log record;
     * -1 means none since the link was lost. It only advances while debug logging is on.
     */
    private long lastDataTime = -1;
    /**
     * Set as data consumer on every link created by setConnectionType. Each received chunk passes
     * through in a fixed order: debug log, dataListener, CodeServerClient, coordinate-system data,
     * and finally one framing parser chosen by the command type.
     */
    private DataListener dataCallback = new DataListener() {
        @Override
        public void onData(int length, byte[] data) {

            // 调试日志: 记录收到的数据及间隔时间
            if (!AppHelper.defaultText.isEmpty()) {
                // The gap since the previous chunk is clamped to fit the record: a negative gap or
                // one over 100000 ms becomes 0, and anything above 5000 ms is stored as 5000. A
                // chunk arriving 7200 ms after the last one is logged with 5000.
                int timeInterval = (int) (System.currentTimeMillis() - lastDataTime);
                lastDataTime = System.currentTimeMillis();
                if (timeInterval < 0 || timeInterval > 100000) {
                    timeInterval = 0;
                } else if (timeInterval > 5000) {
                    timeInterval = 5000;
                }

                // Record layout: three '>' marks, the command-type code at offset 3, the data
                // length at offset 5, the gap at offset 7, offset 9 left zero, and the payload
                // from offset 10; sendHeader writes outgoing data with the same 10-byte header and
                // '<' marks. A 40-byte chunk gives a 50-byte record.
                byte[] logBytes = new byte[10 + length];
                logBytes[2] = (byte) '>';
                logBytes[1] = (byte) '>';
                logBytes[0] = (byte) '>';

                ByteUtils.putShort((short) DirectionTypeRegistry.getInstance().getCommandType().getCode(), logBytes, 3);
                ByteUtils.putShort((short) length, logBytes, 5);
                ByteUtils.putShort((short) timeInterval, logBytes, 7);
                System.arraycopy(data, 0, logBytes, 10, length);

                DebugFileManager.appendToLogFile(AppHelper.defaultText, logBytes, logBytes.length);
            }

            if (null != dataListener) {
                dataListener.onData(length, data);
            }

            CodeServerClient.getInstance().sendData(length, data);

            // The raw bytes also feed the coordinate-system manager for the GEO command type,
            // except when corrections come from an external source.
            if (DeviceCommand.getInstance().getCommandType() == CommandType.TYPE_COMMAND_GEO && DeviceManager.getInstance().rtkConfig.linkSettings.workMode != DataLinkType.ExtendSource) {
                CoordSystemManager2.getInstance().applyData(data, length);
            }

            // Each framing parser keeps partial frames across calls in byteBuffer, so a sentence
            // split over two chunks is completed on the next call rather than lost.
            if (DeviceCommand.getInstance().getCommandType() == CommandType.TYPE_COMMAND_GOOD_SURVEY_K6) {
                parseStaStream(data, length);
            } else if (DeviceCommand.getInstance().getCommandType() == CommandType.TYPE_COMMAND_ALPHA) {
                // Parser exceptions are written to a dated error log and stop here, so one
                // malformed frame does not propagate back into the link.
                try {
                    parseGnssStream(data, length);
                } catch (Exception e) {
                    DebugFileManager.writeLog(TextUtil.formatDate("yyyyMMdd", new Date(System.currentTimeMillis())) + "_error.log", e.toString());
                }
            } else {
                // Every other command type sends the chunk straight to NmeaParseManage, which does
                // its own buffering.
                nmeaManager.processParse(data, length);
            }
        }
    };

    /**
     * byteBuffer holds unparsed bytes between calls and tempBuffer is the reusable frame copy;
     * both are created lazily and shared by parseGnssStream and parseStaStream, and tempBuffer is
     * only ever replaced by a larger array.
     */
    private ByteQueue byteBuffer = null;
    private byte[] tempBuffer = null;
    /**
     * True until checkCoordSystem has made its one check for the session; set again by
     * resetDataFlag and by each successful connection.
     */
    private boolean firstFix = true;
    /**
     * While set through setLocked, checkCoordSystem returns at once.
     */
    private boolean locked = false;
    /**
     * While true, periodicTask neither auto-starts nor stops the NTRIP client, leaving it to
     * whichever code set the flag.
     */
    private boolean ntripDisabled = false;

    // 保存应用的上下文
    private Context context = null;

    /**
     * One-shot flags for the registration and NTRIP account expiry checks in checkDeviceTime;
     * onResult re-arms them on each successful connection.
     */
    private boolean expireChecked = false;
    private boolean ntripChecked = false;
    /**
     * Last base-station record accepted, loaded from the project database on first use;
     * onDisconnect clears it so the next session reloads it.
     */
    tagGnssRefStationItem refStation = null;

    /**
     * Receives parsed results from NmeaParseManage. onLocation, onLocationItem, onRefStationItem
     * and onSatelliteInfo route externally supplied data through the same listener, so every
     * source updates the cache, broadcasts and base records the same way.
     */
    iNmeaOutputListener nmeaListener = new iNmeaOutputListener() {
        // mBundle is reused for every broadcast intent, so keys written by an earlier call stay in
        // it unless overwritten. bundle carries the mock location's extras, is dropped while no
        // mock provider exists, and is also filled with satellite counts by
        // onSatelliteInfoListCallBack once it exists.
        private Bundle mBundle = null;
        private Bundle bundle = null;

        // Splits the reply into at most eight fields, maps the numeric status in field 5 to a
        // status text and publishes it as a signal alert; field 0 is the tag. A status of 6 gives
        // the fixed-solution text, 10 the fixed text prefixed with aRTK, 15 the float text
        // prefixed with Atlas; a status outside 0 to 15 sets no text but still marks the alert
        // valid.
        private void parseLbdMessage(String msg) {
            String[] arrayItem = new String[8];

            int index = 0;
            // Splitting on '*' as well as commas keeps the checksum out of the last field. Fields
            // past the eighth are ignored, and fields the reply lacks stay null in arrayItem.
            for (String item : msg.split(",|\\*")) {
                if (index >= 8) {
                    break;
                }

                arrayItem[index] = item;
                index++;
            }

            GnssStatus alertStatus = new GnssStatus();
            double fAge = NumberParser.parseDouble(arrayItem[1]);
            String szBaseId = arrayItem[2];
            int nSatUsedCount = NumberParser.parseInt(arrayItem[3]);
            int nSatCount = NumberParser.parseInt(arrayItem[4]);
            int nStatus = NumberParser.parseInt(arrayItem[5]);

            FixType fixType;
            switch (nStatus) {
                case 0:
                    alertStatus.statusText = AppHelper.getStringById(R.string.string_solution_no_signal);
                    fixType = FixType.FIX_TYPE_INVALID;
                    break;
                case 1:
                case 2:
                    alertStatus.statusText = AppHelper.getStringById(R.string.string_solution_single);
                    fixType = FixType.FIX_TYPE_GPS;
                    break;
                case 3:
                case 4:
                    alertStatus.statusText = AppHelper.getStringById(R.string.string_solution_dgnss);
                    fixType = FixType.FIX_TYPE_DGPS;
                    break;
                case 5:
                case 7:
                    alertStatus.statusText = AppHelper.getStringById(R.string.string_solution_float);
                    fixType = FixType.FIX_TYPE_FRTK;
                    break;
                case 6:
                case 8:
                    alertStatus.statusText = AppHelper.getStringById(R.string.string_solution_fixed);
                    fixType = FixType.FIX_TYPE_FIXED;
                    break;
                case 9:
                    alertStatus.statusText = AppHelper.getStringById(R.string.string_solution_surefixed);
                    fixType = FixType.FIX_TYPE_FIXED;
                    break;
                case 10:
                case 12:
                    alertStatus.statusText = "aRTK" + AppHelper.getStringById(R.string.string_solution_fixed);
                    fixType = FixType.FIX_TYPE_FIXED;
                    break;
                case 11:
                case 13:
                    alertStatus.statusText = "aRTK" + AppHelper.getStringById(R.string.string_solution_float);
                    fixType = FixType.FIX_TYPE_FRTK;
                    break;
                case 14:
                    alertStatus.statusText = "Atlas" + AppHelper.getStringById(R.string.string_solution_fixed);
                    fixType = FixType.FIX_TYPE_FIXED;
                    break;
                case 15:
                    alertStatus.statusText = "Atlas" + AppHelper.getStringById(R.string.string_solution_float);
                    fixType = FixType.FIX_TYPE_FRTK;
                    break;

                default:
                    break;
            }
            NumberParser.parseInt(arrayItem[6]);
            NumberParser.parseInt(arrayItem[7]);
            alertStatus.valid = true;

            // Shared cache writes are made under LiveLocationCache.lock, as are the other cache
            // updates in this class.
            synchronized (LiveLocationCache.lock) {
                LiveLocationCache.getInstance().setSignalAlert(alertStatus);
            }
        }

        // Splits the reply into up to nine fields, reads the status, two values, a point name and
        // field 5, then posts an alert to LiveLocationCache. When field 5 contains '@' it is split
        // into a name part and a date part, and a malformed split is ignored.
        private void parseBaseMessage(String msg) {
            String[] arrayItem = new String[9];

            int index = 0;
            for (String item : msg.split(",|\\*")) {
                if (index >= 9) {
                    break;
                }
                arrayItem[index] = item;
                index++;
            }

            EmptyConfig alertStatus = new EmptyConfig();
            int nStatus = NumberParser.parseInt(arrayItem[1]);
            double dRoundX = NumberParser.parseDouble(arrayItem[2]);
            double dRoundY = NumberParser.parseDouble(arrayItem[3]);
            String szPoint = arrayItem[4];

            int errorCode = NumberParser.parseInt(arrayItem[5]);
            String szName = arrayItem[5];
            if (szName.contains("@")) {
                try {
                    String[] parts = szName.split("@");
                    String name = parts[0]; // 站名
                    String date = parts[1]; // 日期
                } catch (Exception e) {

                }
            }

            synchronized (LiveLocationCache.lock) {
                LiveLocationCache.getInstance().onAlert(alertStatus);
            }
        }

        // Reads up to thirteen fields; field 10 is stored as satelliteCount and field 11 as
        // fixQuality, and their bits, not their values, decide the fix type published as a signal
        // alert.
        private void parseXFillMessage(String msg) {
            String[] arrayItem = new String[13];

            int index = 0;
            for (String item : msg.split(",|\\*")) {
                if (index >= 13) {
                    break;
                }

                arrayItem[index] = item;
                index++;
            }

            GnssStatus alertStatus = new GnssStatus();
            String satCode = arrayItem[6];
            String nStatus = arrayItem[5];

            String nGPSCode = arrayItem[7];
            String nGLOCode = arrayItem[8];
            int errorCode = NumberParser.parseInt(arrayItem[9]);
            alertStatus.satelliteCount = NumberParser.parseInt(arrayItem[10]);
            alertStatus.fixQuality = NumberParser.parseInt(arrayItem[11]);
            int resetCode = NumberParser.parseInt(arrayItem[12]);

            // Bit 0 of field 11 clear means not ready, and the fix type stays invalid. When it is
            // set, bit 5 of field 10 marks the solution fixed: with field 11 = 1 and field 10 =
            // 32, getBit(32, 5) is 1, so the alert becomes fixed with the fixed status text.
            if (getBit(alertStatus.fixQuality, 0) == 0) {
                AppHelper.getStringById(R.string.string_xfill_not_ready);
                alertStatus.fixType = FixType.FIX_TYPE_INVALID;
            } else {
                AppHelper.getStringById(R.string.string_xfill_ready);
                alertStatus.fixType = FixType.FIX_TYPE_INVALID;

                if (getBit(alertStatus.satelliteCount, 5) == 1) {
                    AppHelper.getStringById(R.string.string_xfill_used);
                    alertStatus.statusText = AppHelper.getStringById(R.string.string_xfill_fixed);
                    alertStatus.fixType = FixType.FIX_TYPE_FIXED;
                }
            }

            alertStatus.valid = true;

            synchronized (LiveLocationCache.lock) {
                LiveLocationCache.getInstance().setSignalAlert(alertStatus);
            }
        }

        // Makes one check per session on the first usable fix, and only for an opened project
        // using a local coordinate system, while not locked, connected, and with no command batch
        // in progress. It either checks the date limit of encrypted parameters or compares the fix
        // longitude with the project's central meridian.
        private void checkCoordSystem(tagGnssLocationItem gnssLocationItem) {

            if (!ProjectManager.getInstance().isProjectOpened() ||
                    ProjectManager.getInstance().getUseCoordSystemType() != SystemType.SYSTEM_TYPE_LOCAL ||
                    !firstFix || locked || connectState != ConnectState.SUCCESS) {
                return;
            }

            // A longitude within 0.0001 of zero counts as no fix yet; firstFix stays true so a
            // later fix is checked instead.
            if (Math.abs(gnssLocationItem.getLongitude()) < 0.0001) {
                return;
            }

            if (null != NtripCommandSender.getInstance().getCurrentCommand()) {
                return;
            }

            // 判断是否提示独立坐标系日期
            firstFix = false;
            // Encrypted parameters carry a validity date: the fix date is checked against it and
            // handler message 0 shows the date-over dialog. The meridian comparison is skipped for
            // them.
            if (ProjectManager.getInstance().isCoordinateSystemParEncrypt()) {
                tagDateTime dateTime = gnssLocationItem.getDateTime();
                if (!CoordSystemManager2.getInstance().checkDate(dateTime.getYear(), dateTime.getMonth(), dateTime.getDay())) {
                    handler.sendEmptyMessage(0);
                }
                firstFix = false;
                return;
            }

            ProjectType projectType = null;
            int zoneNumber = 1;
            // The nearest 3-degree zone comes from rounding longitude/3 half away from zero: 116.4
            // gives 38.8 + 0.5 = 39.3, zone 39, meridian 117; -75.2 gives -25.07 - 0.5 = -25.57,
            // truncated to -25, meridian -75.
            if (gnssLocationItem.getLongitude() > 0.0001) {
                zoneNumber = (int) (gnssLocationItem.getLongitude() / 3.0 + 0.5);
            } else {
                zoneNumber = (int) (gnssLocationItem.getLongitude() / 3.0 - 0.5);
            }

            // 3度带中央子午线
            double zoneForCompare = zoneNumber * 3;
            // 与当前中央子午线相差过大时提示修改
            if (Math.abs(CoordSystemManager2.getInstance().getProjectParameter().getCentralMeridian() - zoneForCompare) > 6.0) {
                projectType = CoordSystemManager2.getInstance().getProjectParameter().getProjectType();
                // Only transverse-Mercator-style projections (UTM, transverse Mercator north or
                // south, 3- and 6-degree Gauss) get the prompt; message 1 shows a toast and opens
                // the projection editor. A meridian 6 degrees or less from the computed one passes
                // silently.
                if (ProjectType.PRJ_UTM == projectType ||
                        ProjectType.PRJ_TRANSVERSE_MERCATOR == projectType ||
                        ProjectType.PRJ_TRANSVERSE_MERCATOR_SOUTH == projectType ||
                        ProjectType.ProjectType_Gauss_3 == projectType ||
                        ProjectType.ProjectType_Gauss_6 == projectType) {
                    handler.sendEmptyMessage(1);
                }
            }

        }

        // Publishes the current fix in two independent ways: as an extras Bundle in a broadcast
        // intent once openTestGps enabled broadcasting, and as a mock GPS location once a test
        // provider is confirmed. Each part is skipped on its own when not set up.
        private void broadcastLocation(LiveLocationCache liveData) {
            if (null != locationIntent && context != null) {
                if (null == mBundle) {
                    mBundle = new Bundle();
                }

                tagBLHCoord location = liveData.getBlhCoord();
                tagNEhCoord coord = liveData.getNeCoord();
                // One app configuration gets its own key set with a combined RMS, an integer
                // status code, rounded-up age and a connection flag; every other configuration
                // gets the generic keys below plus laser and tilt data.
                if (AppHelper.getConfig() == AppId.APP_ID_SURVEY_TAIXUAN_GONGTU) {
                    double dVRMS = liveData.getVrms();
                    double dHRMS = liveData.getHrms();
                    // Combined RMS is the root of the summed squares: hrms 0.03 and vrms 0.04 give
                    // 0.05.
                    double dRMS = Math.sqrt(dHRMS * dHRMS + dVRMS * dVRMS);

                    // Status codes: single 0, float 2, fixed 3, differential 4, anything else -1.
                    int nStatus = -1;
                    if (liveData.getSolutionType() == FixType.FIX_TYPE_GPS) {
                        nStatus = 0;
                    } else if (liveData.getSolutionType() == FixType.FIX_TYPE_FRTK) {
                        nStatus = 2;
                    } else if (liveData.getSolutionType() == FixType.FIX_TYPE_FIXED) {
                        nStatus = 3;
                    } else if (liveData.getSolutionType() == FixType.FIX_TYPE_DGPS) {
                        nStatus = 4;
                    }

                    // Age of correction rounds up, so 1.2 s is sent as 2.
                    int nAge = (int) Math.ceil(liveData.getAgeOfDiff());
                    // isConnect is 0 while connected and 1 otherwise.
                    int nIsConnect = 0;
                    if (getConnectState() != ConnectState.SUCCESS) {
                        nIsConnect = 1;
                    }

                    mBundle.putDouble("latitude", location.getLatitude());
                    mBundle.putDouble("longitude", location.getLongitude());
                    mBundle.putDouble("geoheight", location.getHeight());
                    mBundle.putDouble("abscissa", coord.getNorth());
                    mBundle.putDouble("ordinate", coord.getEast());
                    mBundle.putDouble("altitude", coord.getHeight());

                    mBundle.putDouble("hrms", liveData.getHrms());
                    mBundle.putDouble("vrms", liveData.getVrms());
                    mBundle.putDouble("rms", dRMS);

                    mBundle.putInt("gpsStatue", nStatus);
                    mBundle.putInt("age", nAge);
                    mBundle.putInt("isConnect", nIsConnect);

                    mBundle.putDouble("PDOP", liveData.getPdop());
                    mBundle.putDouble("HDOP", liveData.getHdop());
                    mBundle.putDouble("VDOP", liveData.getVdop());
                    mBundle.putInt("satellites", liveData.getGgaSatInLock());

                    mBundle.putString("utctime", liveData.getDateTime().toString());

                    mBundle.putDouble("direction", liveData.getHeading());
                    mBundle.putDouble("speed", liveData.getVelocity());
                    mBundle.putDouble("angle", liveData.getTiltAngle());
                } else {
                    mBundle.putDouble("latitude", location.getLatitude());
                    mBundle.putDouble("longitude", location.getLongitude());
                    mBundle.putDouble("altitude", location.getHeight());
                    mBundle.putDouble("North", coord.getNorth());
                    mBundle.putDouble("East", coord.getEast());
                    mBundle.putDouble("Height", coord.getHeight());

                    // Laser fields are written only for a stored laser record with a measured
                    // distance above 0.1 mm; otherwise only laserEnable false is written, and
                    // laser values from an earlier call remain in the reused bundle.
                    TiltLaserRecord laserRecord = CustomFunctionReceiver.laserRecord;
                    if (laserRecord != null && laserRecord.measuredDistance > 0.0001) {
                        tagBLHCoord blhCoord = laserRecord.blhCoord;
                        tagNEhCoord nehCoord = laserRecord.nehCoord;

                        mBundle.putBoolean("laserEnable", true);
                        mBundle.putDouble("laserDistance", CustomFunctionReceiver.laserRecord.measuredDistance);
                        mBundle.putDouble("laserLatitude", blhCoord.getLatitude());
                        mBundle.putDouble("laserLongitude", blhCoord.getLongitude());
                        mBundle.putDouble("laserAltitude", blhCoord.getHeight());
                        mBundle.putDouble("laserNorth", nehCoord.getNorth());
                        mBundle.putDouble("laserEast", nehCoord.getEast());
                        mBundle.putDouble("laserHeight", nehCoord.getHeight());
                    } else {
                        mBundle.putBoolean("laserEnable", false);
                    }

                    mBundle.putInt("imuStatus", liveData.getTiltState());

                    mBundle.putInt("satellites", liveData.getGgaSatInLock());
                    mBundle.putInt("status", liveData.getSolutionType().getValue());

                    mBundle.putDouble("hrms", liveData.getHrms());
                    mBundle.putDouble("vrms", liveData.getVrms());

                    mBundle.putInt("age", (int) Math.ceil(liveData.getAgeOfDiff()));

                    mBundle.putDouble("pdop", liveData.getPdop());
                    mBundle.putDouble("hdop", liveData.getHdop());
                    mBundle.putDouble("vdop", liveData.getVdop());

                    tagDateTime dateTime = liveData.getDateTime();
                    // Date parts are padded to at least two digits and milliseconds to three, so a
                    // second of 5 and 40 ms becomes 05.040.
                    mBundle.putString("utcdate", String.format("%02d-%02d-%02d", dateTime.getYear(), dateTime.getMonth(), dateTime.getDay()));
                    mBundle.putString("utctime", String.format("%02d:%02d:%02d.%03d", dateTime.getHour(), dateTime.getMinute(), dateTime.getSecond(), dateTime.getMillisecond()));
                }

                locationIntent.putExtra("location", mBundle);
                context.sendBroadcast(locationIntent);
            }

            // Without a confirmed mock provider the extras bundle is dropped, so
            // onSatelliteInfoListCallBack stops filling it until mock updates resume.
            if (null == locationManager) {
                bundle = null;
                return;
            }

            // 本机定位时 不设置模拟位置
            if (getConnectionType() == DeviceLinkType.LOCAL) {
                return;
            }

            // The one shared Location object is overwritten on each fix; accuracy comes from hrms
            // and bearing from azimuth.
            tagBLHCoord location = liveData.getBlhCoord();

            // 经度
            DeviceLinkManager.this.location.setLongitude(location.getLongitude());
            // 纬度
            DeviceLinkManager.this.location.setLatitude(location.getLatitude());
            // 高程
            DeviceLinkManager.this.location.setAltitude(location.getHeight());
            // 水平 精度
            DeviceLinkManager.this.location.setAccuracy(liveData.getHrms());

            DeviceLinkManager.this.location.setSpeed(liveData.getVelocity());

            // 方向角度
            DeviceLinkManager.this.location.setBearing(liveData.getAzimuth());
            // 设置 定位时间
            tagDateTime dateTime = liveData.getDateTime();
            // Month is 1-based in tagDateTime and 0-based in Calendar, hence nMonth - 1 below; the
            // calendar starts from the current time, so its millisecond field is not taken from
            // the fix.
            int nYear = dateTime.getYear();
            int nMonth = dateTime.getMonth();
            int nDay = dateTime.getDay();
            int nHour = dateTime.getHour();
            int nMinute = dateTime.getMinute();
            int nSecond = dateTime.getSecond();

            Calendar calendar = Calendar.getInstance();
            calendar.set(nYear, nMonth - 1, nDay, nHour, nMinute, nSecond);
            DeviceLinkManager.this.location.setTime(calendar.getTime().getTime());

            // Extras are written under several key spellings and value types (int status, float
            // age, double RMS) so readers expecting any one of them find it; onLocation reads the
            // same keys back.
            if (null == bundle) {
                bundle = new Bundle();
            }
            // 卫星数量
            bundle.putInt("satellites", liveData.getGgaSatInLock());
            // 定位类型
            bundle.putInt("status", liveData.getSolutionType().getValue());
            bundle.putInt("diffStatus", liveData.getSolutionType().getValue());

            bundle.putFloat("age", liveData.getAgeOfDiff());
            bundle.putFloat("diffAge", liveData.getAgeOfDiff());

            bundle.putFloat("PDOP", liveData.getPdop());
            // 垂直 精度
            bundle.putFloat("VRMS", liveData.getVrms());

            bundle.putFloat("pdop", liveData.getPdop());
            bundle.putFloat("hdop", liveData.getHdop());
            bundle.putFloat("vdop", liveData.getVdop());
            bundle.putFloat("hrms", liveData.getHrms());
            bundle.putFloat("vrms", liveData.getVrms());

            bundle.putString("diffID", liveData.getBaseId());
            bundle.putInt("postype", liveData.getSolutionType().getValue());

            bundle.putFloat("diffcorrectionage", liveData.getAgeOfDiff());

            bundle.putInt("SolutionType", liveData.getSolutionType().getValue());

            bundle.putDouble("Vrms", liveData.getVrms());
            bundle.putDouble("Erms", liveData.getErms());
            bundle.putDouble("Nrms", liveData.getNrms());
            bundle.putDouble("Pdop", liveData.getPdop());
            bundle.putDouble("Hdop", liveData.getHdop());
            bundle.putDouble("Vdop", liveData.getVdop());

            bundle.putDouble("TiltState", liveData.getTiltState());
            bundle.putDouble("SensorPitch", liveData.getSensorPitch());
            bundle.putDouble("SensorRoll", liveData.getSensorRoll());
            bundle.putDouble("SensorAzimuth", liveData.getSensorAzimuth());

            bundle.putDouble("North", liveData.getNeCoord().getNorth());
            bundle.putDouble("East", liveData.getNeCoord().getEast());
            bundle.putDouble("Height", liveData.getNeCoord().getHeight());
            bundle.putInt("AgeOfDiff", (int) Math.ceil(liveData.getAgeOfDiff()));

            DeviceLinkManager.this.location.setExtras(bundle);

            try {
                // The elapsed-realtime stamp is set on API 17 and later, where
                // setTestProviderLocation rejects a Location without it. Any rejection, including
                // a missing mock-location permission, is swallowed so it never interrupts parsing.
                if (Build.VERSION.SDK_INT > 16) {
                    DeviceLinkManager.this.location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
                }
                // 设置模拟位置回定位服务
                locationManager.setTestProviderLocation("gps", DeviceLinkManager.this.location);
            } catch (Exception e) {

            }
        }

        // 命令 回复输出
        @Override
        public void onDeviceRespondCallBack(String szMessage) {
            try {
                // Calibration replies with the GPCAL header and more than 10 characters are posted
                // as indexed event 96 and go no further.
                if (szMessage.indexOf("$GPCAL,") == 0 && szMessage.length() > 10) {
                    EventPoster.postIndexedName(96, szMessage);
                    return;
                }
                // The TPI reply carries hex text after its 10-character prefix, up to the '*' if
                // present. Each digit pair becomes one byte: "0A1F" gives 0x0A and 0x1F; an odd
                // last digit is dropped and a pair that fails to parse leaves 0. The bytes go to
                // the coordinate-system manager.
                if (szMessage.indexOf("$PSIC,TPI,") == 0 && szMessage.length() > 10) {
                    int nPos = szMessage.indexOf('*');
                    String matchText;
                    if (nPos > 0) {
                        matchText = szMessage.substring(10, nPos);
                    } else {
                        matchText = szMessage.substring(10);
                    }
                    int nLen = matchText.length() / 2;
                    byte[] data = new byte[nLen];
                    for (int i = 0; i < nLen; ++i) {
                        try {
                            data[i] = (byte) Integer.parseInt(matchText.substring(i + i, i + i + 2), 16);
                        } catch (Exception ex) {

                        }
                    }
                    CoordSystemManager2.getInstance().applyData(data, nLen);
                    return;
                }

                // Every other reply first goes to NtripCommandSender, which matches it against the
                // command batch, and then to the tag handlers below.
                NtripCommandSender.getInstance().parseResponse(szMessage);

                // The @GEVCV reply is matched here so it takes none of the later branches.
                if (szMessage.contains("@GEVCV")) {

                } else if (szMessage.contains("@GEBASE")) {
                    parseBaseMessage(szMessage);
                } else if (szMessage.contains("@GELBD")) {
                    parseLbdMessage(szMessage);
                } else if (szMessage.contains("@GEXFILL")) {
                    parseXFillMessage(szMessage);
                } else if (szMessage.contains("$INS.CAL_F")) {
                    // The floating INS tag is tested before the plain one because the plain tag is
                    // a prefix of it; in the other order every floating reply would reach
                    // handleInsCalibrate.
                    handleInsCalibrateFloat(szMessage);
                } else if (szMessage.contains("$INS.CAL")) {
                    handleInsCalibrate(szMessage);
                } else if (szMessage.contains("INS_calibrate")) {
                    // A spaced variant of the calibration reply has its spaces removed first so it
                    // splits into the same comma fields.
                    handleInsCalibrate(szMessage.replace(" ", ""));
                }
            } catch (Exception e) {
                DebugFileManager.writeLog(TextUtil.formatDate("yyyyMMdd", new java.util.Date(System.currentTimeMillis())) + "_error.log", e.toString());
            }
        }

        // Secondary solution records go to LocationSolution under the cache lock and are not
        // broadcast.
        @Override
        public void onLocation2ItemCallBack(tagGnssLocation2Item locationItem) {
            synchronized (LiveLocationCache.lock) {
                LocationSolution.getInstance().update(locationItem);
            }
        }

        // 定位 解析输出
        @Override
        public void onLocationItemCallBack(tagGnssLocationItem gnssLocationItem) {
            try {
                // checkDeviceTime runs the authorization, registration and NTRIP account checks
                // against the fix's own date before the fix is used.
                if (!checkDeviceTime(gnssLocationItem.getDateTime(), gnssLocationItem.getLatitude(), gnssLocationItem.getLongitude())) {
                    synchronized (LiveLocationCache.lock) {
                        LiveLocationCache.getInstance().updateFromLocation(gnssLocationItem);
                    }
                    broadcastLocation(LiveLocationCache.getInstance());
                    return;
                }

                // The latest GGA sentence becomes the NTRIP client's position sentence; an empty
                // result is skipped so the previous sentence is kept.
                if (DeviceCommand.getInstance().getCommandType() != CommandType.TYPE_COMMAND_QXWZ) {
                    String szGGAString = nmeaManager.getResultGGA();
                    if (!szGGAString.isEmpty()) {
                        NtripClient.getInstance().setNmeaSentence(szGGAString);
                    }
                }

                // The cache update and, on a tilt Bluetooth link, that link's roll, pitch and
                // heading are applied under one hold of the lock so readers never see one without
                // the other; updateSensorAttitude takes the same lock again, which Java monitors
                // allow.
                synchronized (LiveLocationCache.lock) {
                    LiveLocationCache.getInstance().updateFromLocation(gnssLocationItem);
                    if (getConnection() instanceof BluetoothTiltLink) {
                        BluetoothTiltLink tiltLink = (BluetoothTiltLink) getConnection();
                        // 设置 sensor 数据
                        updateSensorAttitude(tiltLink.getRoll(), tiltLink.getPitch(), tiltLink.getHeading());
                    }
                }

                // Recording, broadcasting, the status report and the coordinate check come after
                // the cache update, so they all see this fix.
                if (null != RecordBase.getInstance()) {
                    RecordBase.getInstance().initRecord();
                }

                broadcastLocation(LiveLocationCache.getInstance());
                refreshReport();
                checkCoordSystem(gnssLocationItem);
            } catch (Exception ex) {
                // A failure anywhere in this chain is only logged, so one bad item does not stop
                // later fixes.
                Log.d("debugd", "onLocationItemCallBack: " + ex.toString());
            }
        }

        // For the SOUTH parse type the item's progress value is posted as a scale event; other
        // parse types ignore pose items.
        @Override
        public void onPoseSensorItemCallBack(tagGnssPoseSensorItem poseSensorItem) {
            try {
                if (DeviceManager.getInstance().getParseType() == CommandParseType.PARSE_TYPE_SOUTH) {
                    EventPoster.postScale(poseSensorItem.getNProgress());
                }
            } catch (Exception e) {
                DebugFileManager.writeLog(TextUtil.formatDate("yyyyMMdd", new java.util.Date(System.currentTimeMillis())) + "_error.log", e.toString());
            }
        }

        // 定位基站 解析输出
        @Override
        public void onRefStationItemCallBack(tagGnssRefStationItem refStationItem) {

            try {
                // Base records are ignored while a command batch is in progress.
                if (null != NtripCommandSender.getInstance().getCurrentCommand()) {
                    return;
                }

                // 去掉前面多余的"0"
                String szBaseId = refStationItem.getBaseId();
                // Leading zeros are stripped but one character is always kept: "0042" becomes "42"
                // and "000" becomes "0".
                while (szBaseId.length() > 1 && szBaseId.charAt(0) == '0') {
                    szBaseId = szBaseId.substring(1);
                }
                refStationItem.setBaseId(szBaseId);

                // The first record after a disconnect is compared with the station stored in the
                // project database. A matching key republishes the stored record, and one whose
                // year is below the cutoff in the code is stamped with the current local time, all
                // without a new database row.
                if (null == refStation) {
                    refStation = ProjectDatabase.getInstance().getRefStation(null);
                }

                if (null != refStation && refStation.getKeyId().equals(refStationItem.getKeyId())) {
                    synchronized (LiveLocationCache.lock) {
                        LiveLocationCache.getInstance().setRefStation(refStation);
                    }
                    if (refStation.getDateTime().getYear() < 2024) {
                        tagDateTime note = LiveLocationCache.getInstance().getLocalDateTime();
                        note.setMillisecond(0);
                        refStation.setDateTime(note);
                        LiveLocationCache.getInstance().setRefStation(refStation);
                    }
                    return;
                }

                // A new station is copied, stamped with local time to the second and inserted as a
                // new database row before any prompt logic, so it is stored even when prompts are
                // suppressed.
                refStation = new tagGnssRefStationItem();
                refStation.set(refStationItem);

                synchronized (LiveLocationCache.lock) {
                    tagDateTime note = LiveLocationCache.getInstance().getLocalDateTime();
                    note.setMillisecond(0);
                    refStation.setDateTime(note);
                    LiveLocationCache.getInstance().setRefStation(refStation);
                }

                ProjectDatabase.getInstance().insertRefStation(refStation);

                // While the base-correction calculation is in its first run, no change prompts are
                // built and no base log is written.
                if (BaseCorrectParameterCalculateActivity.sFirstRun) {
                    return;
                }

                String baseChange = "";
                String baseUhfChange = "";

                // 开启基站改正 提示
                if (BaseCorrectConfig.getInstance().hasCorrection() && BaseCorrectConfig.getInstance().isCheckBaseUpdate()) {
                    // With base correction on and update checks enabled, the new station is
                    // compared with a copy of the station the correction was computed from, found
                    // by the config's remark. Thresholds are 1e-9 in latitude and longitude and
                    // 0.1 mm in height; a change whose 3D distance exceeds 1 mm builds the prompt,
                    // and the copy then takes the new values so the same move is reported once.
                    tagGnssRefStationItem baseRefItem = ProjectDatabase.getInstance().getRefStation(BaseCorrectConfig.getInstance().remark);
                    if (null != baseRefItem) {
                        // The copy is rebuilt only when the correction's station key changes, so
                        // between such changes it tracks moves already reported.
                        if (null == baseRefCopy || !baseRefCopy.getKeyId().equals(baseRefItem.getKeyId())) {
                            baseRefCopy = new tagGnssRefStationItem();
                            baseRefCopy.set(baseRefItem);
                        }

                        if (Math.abs(baseRefCopy.getLatitude() - refStation.getLatitude()) > 0.000000001 ||
                                Math.abs(baseRefCopy.getLongitude() - refStation.getLongitude()) > 0.000000001 ||
                                Math.abs(baseRefCopy.getAltitude() - refStation.getAltitude()) > 0.0001) {

                            double dDistance = NumberParser.calcDistance(baseRefItem.getLatitude(), baseRefItem.getLongitude(), baseRefItem.getAltitude(),
                                    refStation.getLatitude(), refStation.getLongitude(), refStation.getAltitude());
                            if (Math.abs(dDistance) > 0.001) {
                                UnitType unitType = ProjectManager.getInstance().getLengthUnit();
                                baseChange = TextUtil.format2("%s:\r\n%s:%s->%s\r\n%s:%s%s\r\n\r\n%s", AppHelper.getStringById(R.string.string_prompt_base_change),
                                        AppHelper.getStringById(R.string.string_base_id), baseRefItem.getBaseId(), refStation.getBaseId(),
                                        AppHelper.getStringById(R.string.string_change_distance), TextUtil.formatDouble(unitType.fromMeters(dDistance)),
                                        unitType.getSuffix(), AppHelper.getStringById(R.string.string_prompt_confirm_base_correct));

                                baseRefCopy.setBaseId(refStation.getBaseId());
                                baseRefCopy.setLatitude(refStation.getLatitude());
                                baseRefCopy.setLongitude(refStation.getLongitude());
                                baseRefCopy.setAltitude(refStation.getAltitude());
                            }
                        }
                    }
                }

                // baseRef is the station of the current session; connect clears it, so the first
                // record only seeds it. The negated <= tests also count a NaN coordinate as a
                // change, since any comparison with NaN is false.
                if (null == baseRef) {
                    baseRef = new tagGnssRefStationItem();
                    baseRef.set(refStation);
                } else if (!baseRef.getBaseId().equals(refStationItem.getBaseId()) ||
                        !(Math.abs(refStationItem.getLatitude() - baseRef.getLatitude()) <= 1E-8) ||
                        !(Math.abs(refStationItem.getLongitude() - baseRef.getLongitude()) <= 1E-8) ||
                        !(Math.abs(refStationItem.getAltitude() - baseRef.getAltitude()) <= 1E-2)) {

                    // Only a rover prompts, and only when the prompt setting for its link kind
                    // (radio or network) is on; in every case baseRef then takes the new station.
                    if (DeviceManager.getInstance().rtkConfig.role == WorkMode.Rover) {

                        if ((DeviceManager.getInstance().isRadioMode() && SystemConfig.getInstance().isBaseChangeUhfPrompt()) ||
                                (DeviceManager.getInstance().isCorsMode() && SystemConfig.getInstance().isBaseChangeNetworkPrompt())) {
                            double dDistance = NumberParser.calcDistance(baseRef.getLatitude(), baseRef.getLongitude(), baseRef.getAltitude(),
                                    refStationItem.getLatitude(), refStationItem.getLongitude(), refStationItem.getAltitude());
                            // With the same ID, a move over 1 cm prompts; with different IDs it
                            // also needs a move over 1 cm and neither ID equal to "4715". ID 12
                            // moving 0.5 m to ID 13 prompts; ID 12 to ID 4715 does not.
                            if (baseRef.getBaseId().equals(refStationItem.getBaseId()) ? dDistance > 0.01 :
                                    (!refStationItem.getBaseId().equals("4715") && !baseRef.getBaseId().equals("4715") && dDistance > 0.01)) {
                                UnitType unitType = ProjectManager.getInstance().getLengthUnit();
                                baseUhfChange = TextUtil.format2("%s:\r\n%s:%s->%s\r\n%s:%s%s\r\n\r\n%s", AppHelper.getStringById(R.string.string_prompt_base_change),
                                        AppHelper.getStringById(R.string.string_base_id), baseRef.getBaseId(), refStationItem.getBaseId(),
                                        AppHelper.getStringById(R.string.string_change_distance), TextUtil.formatDouble(unitType.fromMeters(dDistance)),
                                        unitType.getSuffix(), DeviceManager.getInstance().isRadioMode() ? AppHelper.getStringById(R.string.string_prompt_confirm_uhf_base) :
                                                AppHelper.getStringById(R.string.string_prompt_confirm_base));
                            }
                        }

                        baseRef.set(refStation);
                    } else {
                        baseRef.set(refStation);
                    }
                } else {
                    // When nothing changed, baseRef is replaced by a fresh copy of the same
                    // station.
                    baseRef = new tagGnssRefStationItem();
                    baseRef.set(refStation);
                }

                // The base log is written after each accepted record, then both prompt strings are
                // posted together; an empty string means no prompt of that kind.
                writeBaseLog();

                EventPoster.postLabelPair(baseChange, baseUhfChange);
            } catch (Exception ex) {
                DebugFileManager.writeLog(TextUtil.formatDate("yyyyMMdd", new java.util.Date(System.currentTimeMillis())) + "_error.log", ex.toString());
            }
        }

        // 定位卫星信息 解析输出
        @Override
        public void onSatelliteInfoListCallBack(tagSatelliteInfoListItem satelliteInfoListItem) {
            // The satellite list is stored under the lock, and per-system lock counts are copied
            // into the mock-location extras when they exist, so they go out with the next mock
            // fix.
            synchronized (LiveLocationCache.lock) {
                try {
                    LiveLocationCache.getInstance().setSatelliteInfo(satelliteInfoListItem);

                    if (null != bundle && null != satelliteInfoListItem) {
                        bundle.putInt("GNSSSatInView", satelliteInfoListItem.getSatInView());
                        bundle.putInt("GNSSSatLock", satelliteInfoListItem.getSatInLock());
                        bundle.putInt("GNSSGpsInLock", satelliteInfoListItem.getGpsInLock());
                        bundle.putInt("GNSSBdInLock", satelliteInfoListItem.getBdInLock());
                        bundle.putInt("GNSSGlonassInLock", satelliteInfoListItem.getGlonassInLock());
                        bundle.putInt("GNSSGaileoInLock", satelliteInfoListItem.getGaileoInLock());
                        bundle.putInt("GNSSQzssInLock", satelliteInfoListItem.getQzssInLock());
                        bundle.putInt("GNSSIgnssInLock", satelliteInfoListItem.getIgnssInLock());
                    }
                } catch (Exception e) {
                    DebugFileManager.writeLog(TextUtil.formatDate("yyyyMMdd", new java.util.Date(System.currentTimeMillis())) + "_error.log", e.toString());
                }
            }
        }

        // Returns bit nBit of nValue as 0 or 1: getBit(5, 0) is 1 and getBit(5, 1) is 0.
        private int getBit(int nValue, int nBit) {
            return ((nValue >> nBit) & 0x1);
        }
    };

    /**
     * True while the antenna-height dialog of message 5 is open; either button clears it.
     */
    private boolean activityShown = false;
    /**
     * Poll counter for message 12: -1 means idle, 0 starts polling, and each poll adds one.
     */
    private int testProviderRetry = -1;
    /**
     * Ticks until periodicTask next sends message 9 while connected; refreshReport zeroes it and
     * sends one at once.
     */
    private int reportCountdown = 0;

    /**
     * Does the UI work for the numbered messages this class sends: 0 date-limit dialog, 1 meridian
     * prompt, 2 post-connect commands, 3 failure toast, 4 authorization dialog, 5 antenna-height
     * dialog, 6 registration expiry, 9 and 10 events, 11 mock-provider removal, 12 provider
     * polling. Built with the no-argument constructor, it runs on the looper of the thread that
     * created the instance.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    showLimitDateOver();
                    break;
                case 1: {
                    // 中央子午线
                    if (AppHelper.getConfig() == AppId.APP_ID_SURVEY_ART_GEO) {
                        return;
                    }

                    AppHelper.showToast(AppHelper.getStringById(R.string.string_prompt_setting_central_meridian));

                    Intent intent = new Intent();

                    // isTersusFamily configurations open the full coordinate-system editor; the
                    // rest open the projection page with the current parameters passed as text.
                    if (AppHelper.getConfig().isTersusFamily()) {
                        intent.setClass(AppHelper.currentActivity, EditCoordinateSystemActivity.class);
                    } else {
                        intent.putExtra("EditProjectParameter", true);
                        intent.putExtra("FragmentType", 1);
                        intent.putExtra("ProjectParameter", CoordSystemManager2.getInstance().getProjectParameter().toString());
                        intent.setClass(AppHelper.currentActivity, EditCoordinateSystemParamItemActivity.class);
                    }

                    AppHelper.startActivity(intent);
                    break;
                }
                case 2:
                    // With the connect-warning screen up, the command batch opens in
                    // CommandSendActivity. Otherwise the current screen's inline command view is
                    // used when it has one, the activity otherwise, and nothing is shown while
                    // DeviceConnectActivity is active. Non-empty batches reach NtripCommandSender
                    // either way, and the lock event is posted.
                    if (ConnectWarningActivity.isActive) {
                        EventPoster.postLock(true);
                        ArrayList<CommandItem> arrayCommand = buildCommandList();
                        if (null != arrayCommand && arrayCommand.size() > 0) {
                            NtripCommandSender.getInstance().setCommands(arrayCommand);
                            Intent intent = new Intent();
                            intent.setClass(AppHelper.currentActivity, CommandSendActivity.class);
                            intent.putExtra("ConnectSuccess", true);
                            AppHelper.startActivity(intent);
                        }
                    } else {
                        // 命令输出
                        ArrayList<CommandItem> arrayCommand = buildCommandList();
                        if (null != arrayCommand && arrayCommand.size() > 0) {
                            NtripCommandSender.getInstance().setCommands(arrayCommand);

                            if (!DeviceConnectActivity.isActive) {
                                CustomCommandTextView customCommandTextView = (CustomCommandTextView) AppHelper.currentActivity.findViewById(R.id.textView_CustomCommand);
                                if (null != customCommandTextView) {
                                    customCommandTextView.show();
                                } else {
                                    Intent intent = new Intent();
                                    intent.setClass(AppHelper.currentActivity, CommandSendActivity.class);
                                    intent.putExtra("ConnectSuccess", true);
                                    AppHelper.startActivity(intent);
                                }
                            }
                        }

                        EventPoster.postLock(true);
                    }

                    // After a successful connection the mock provider and broadcast start when the
                    // location server option is on.
                    if (SystemConfig.getInstance().isLocationServerEnabled()) {
                        openTestGps();
                    }

                    break;
                case 3:
                    AppHelper.showToast(AppHelper.getStringById(R.string.string_prompt_connection_failed));
                    break;
                case 4: {
                    // The bits of OverTimeCode are tested in the order 0x1, 0x2, 0x4, 0x8 and only
                    // the first set one picks the text: a code of 6 takes the 0x2 branch. For 0x1
                    // and 0x2, an expiry of 20000000 or less picks one text and a larger one
                    // another; a code with none of these bits shows an empty message.
                    int overCode = msg.getData().getInt("OverTimeCode");

                    String szMessage = "";
                    if ((overCode & 0x1) > 0) {
                        if (SoftwareAuthorization.getInstance().getMainExpiry() <= 20000000) {
                            szMessage = AppHelper.currentActivity.getString(R.string.toast_register_inform_error1);
                        } else {
                            szMessage = AppHelper.currentActivity.getString(R.string.toast_register_inform_error2);
                        }
                    } else if ((overCode & 0x2) > 0) {
                        if (AppHelper.getConfig().isLegacyType()) {
                            szMessage = AppHelper.currentActivity.getString(R.string.toast_register_inform_error4);
                        } else if (SoftwareAuthorization.getInstance().getSubExpiry() <= 20000000) {
                            szMessage = AppHelper.currentActivity.getString(R.string.toast_register_inform_error1);
                        } else {
                            szMessage = AppHelper.currentActivity.getString(R.string.toast_register_inform_error2);
                        }
                    } else if ((overCode & 0x4) > 0) {
                        szMessage = AppHelper.currentActivity.getString(R.string.toast_register_inform_error4);
                    } else if ((overCode & 0x8) > 0) {
                        szMessage = AppHelper.currentActivity.getString(R.string.toast_register_inform_error3);
                    }

                    //弹出提示框
                    Activity activity = AppHelper.currentActivity;
                    MessageDialog dialog = new MessageDialog(activity, activity.getString(R.string.toast_register_inform_title),
                            szMessage, AppHelper.currentActivity.getString(R.string.button_to_activate), AppHelper.currentActivity.getString(R.string.button_cancel));
                    dialog.setListener(new MessageDialog.OnButtonClickListener() {
                        @Override
                        public void onPositiveClick(View v, DialogInterface dialog, int id) {
                            AppHelper.startActivity(new Intent(AppHelper.currentActivity, SoftwareActivateActivity.class));
                        }

                        @Override
                        public void onNegativeClick(View v, DialogInterface dialog, int id) {
                        }
                    });
                    dialog.show();
                    break;
                }
                case 5: {
                    // The dialog shows the antenna height type and value in the project's length
                    // unit; the check box is hidden, and Modify opens the antenna settings
                    // function.
                    LayoutInflater inflater = AppHelper.currentActivity.getLayoutInflater();
                    LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.layout_custom_affirm_dialog, null);

                    CheckBox checkBox = (CheckBox) layout.findViewById(R.id.checkBox_Affirm);
                    checkBox.setChecked(affirmShown);
                    checkBox.setVisibility(View.GONE);
                    checkBox.setText(AppHelper.getStringById(R.string.string_ignore_affirm_antenna));
                    UnitType unitType = ProjectManager.getInstance().getLengthUnit();
                    String szText = AppHelper.getStringById(R.string.string_tilt_survey_affirm_antenna) +
                            TextUtil.format2("\r\n%s:%s%s",
                                    AntennaConfig.getInstance().getHeightType().getLabel(),
                                    TextUtil.formatDouble(unitType.fromMeters(AntennaConfig.getInstance().getHeightValue())),
                                    unitType.getSuffix());

                    TextView textView0 = (TextView) layout.findViewById(R.id.textView_Message);
                    textView0.setText(szText);
                    activityShown = true;
                    MessageDialog dialog2 = new MessageDialog(AppHelper.currentActivity, layout, AppHelper.getStringById(R.string.string_prompt),
                            AppHelper.getStringById(R.string.button_modify), AppHelper.getStringById(R.string.button_ok), false);
                    dialog2.setListener(new MessageDialog.OnButtonClickListener() {
                        @Override
                        public void onPositiveClick(View v, DialogInterface dialog, int id) {
                            activityShown = false;
                            FunctionDispatcher.getInstance().executeFunction(FunctionType.FUNCTION_TYPE_ANTENNA_SETTING.getId());
                        }

                        @Override
                        public void onNegativeClick(View v, DialogInterface dialog, int id) {
                            activityShown = false;
                        }
                    });
                    dialog2.show();
                    break;
                }
                case 6: {
                    // For this command type the dialog appears only when the device reports at
                    // least one function.
                    if (DeviceCommand.getInstance().getCommandType() == CommandType.TYPE_COMMAND_COMNAV) {
                        int nFunctionCount = ((GecnCommand) DeviceManager.getInstance()).getFunctionNumber();
                        if (nFunctionCount <= 0) {
                            return;
                        }
                    }
                    // 显示 提示框
                    int nLeftDate = msg.getData().getInt("ExpireDay", 0);
                    String szExpireWarning = "";
                    if (nLeftDate < 0) {
                        if (DeviceManager.getInstance().deviceInfo.expireDays > 0) {
                            szExpireWarning = TextUtil.format2(AppHelper.currentActivity.getString(R.string.string_prompt_rtk_expire_delay), DeviceManager.getInstance().deviceInfo.expireDays);
                        } else {
                            szExpireWarning = AppHelper.getStringById(R.string.string_prompt_rtk_expire);
                        }
                    } else {
                        szExpireWarning = TextUtil.format2(AppHelper.currentActivity.getString(R.string.string_prompt_rtk_about_to_expire), nLeftDate);
                    }

                    Activity activity = AppHelper.currentActivity;
                    MessageDialog expireDialog = new MessageDialog(activity,
                            activity.getString(R.string.string_prompt), szExpireWarning,
                            AppHelper.currentActivity.getString(R.string.button_to_register), AppHelper.currentActivity.getString(R.string.button_ok));
                    expireDialog.setListener(new MessageDialog.OnButtonClickListener() {
                        @Override
                        public void onPositiveClick(View v, DialogInterface dialog, int id) {
                            // The register button opens the registration screen that matches the
                            // command type.
                            Intent intent = null;
                            if (DeviceCommand.getInstance().getCommandType() == CommandType.TYPE_COMMAND_TX) {
                                intent = new Intent(AppHelper.currentActivity, InstrumentRegisterActivity_TX.class);
                            } else if (DeviceCommand.getInstance().getCommandType() == CommandType.TYPE_COMMAND_COMNAV) {
                                intent = new Intent(AppHelper.currentActivity, InstrumentRegisterActivity_ComNav.class);
                            } else {
                                intent = new Intent(AppHelper.currentActivity, InstrumentRegisterActivity.class);
                            }
                            AppHelper.startActivity(intent);
                        }

                        @Override
                        public void onNegativeClick(View v, DialogInterface dialog, int id) {
                        }
                    });
                    expireDialog.show();
                    break;
                }
                // Message 9, sent by refreshReport and every four ticks by periodicTask, posts
                // EventPoster.postDisconnect.
                case 9:
                    EventPoster.postDisconnect();
                    break;
                case 10:
                    EventPoster.postRestart();
                    break;
                case 11:
                    closeTestGps();
                    break;
                // Polls up to five times, 500 ms apart, for the GPS provider to report enabled
                // after openTestGps added the test provider; only then is locationManager set and
                // mock fixes start. Polls with counter 1 to 4 re-send, the poll with counter 5
                // gives up and resets to -1, and a -1 set by closeTestGps makes a pending poll do
                // nothing.
                case 12:
                    // 等待模拟位置提供者可用
                    if (testProviderRetry >= 0) {
                        testProviderRetry++;
                        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
                        boolean bEnabled = manager != null && manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                        if (bEnabled) {
                            locationManager = manager;
                            testProviderRetry = -1;
                            break;
                        }

                        if (testProviderRetry < 5) {
                            handler.sendEmptyMessageDelayed(12, 500);
                        } else {
                            testProviderRetry = -1;
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Makes showAffirmDialog act once per connection; onConnectResult clears it on success, and
     * the dialog's check box is set from it.
     */
    private boolean affirmShown = false;
    /**
     * Ticks of periodicTask within the 9-tick reconnect period; reset on connect failure and on
     * disconnect.
     */
    private int counter = 0;
    /**
     * Ticks until the next NTRIP auto-connect check; after a check it is reloaded from the
     * client's login status, and resetCounter zeroes it so the next tick checks.
     */
    private int ntripCountdown = 5;
    /**
     * Counts 9-tick periods since the last successful connection; onResult turns reconnection off
     * when a failure sees it at 3 or more.
     */
    private int heartbeatCount = 1;
    /**
     * Set on a successful connect and cleared on disconnect; while true, a link in FAIL is
     * reopened every 9 ticks.
     */
    boolean reconnecting = false;
    /**
     * Posts periodicTask; like handler, it runs on the looper of the thread that created the
     * instance.
     */
    private Handler timerHandler = new Handler();

    // 每秒执行一次的定时任务
    Runnable periodicTask = new Runnable() {

        // Ticks until the next heartbeat command; starts at 30 and then reloads from the poll
        // interval P, so heartbeats go out every P + 1 ticks.
        int countNum = 30;

        // Ticks until the next time-sync command for models where isKqgeoRtkM8 is true: the first
        // after 6 ticks, then every 7, since it reloads to 6 and sends when it drops below 0.
        int countTimer = 5;

        // Ticks until the next SET,HEART keep-alive; reloads to 2 (every 3 ticks) in isAlphaGeo
        // configurations and to 25 (every 26 ticks) otherwise.
        int countNumTX = 2;

        @Override
        public void run() {
            // These services get their tick every second regardless of app configuration or
            // connection state.
            ActivationManager.getInstance().onTimer();
            CodeServerClient.getInstance().heartbeat();
            NtripCommandSender.getInstance().checkRetry();
            TpsCommandManager.getInstance().checkRetry();
            ConnectionManager.getInstance().keepAlive();
            PilingManager.updateState();
            EventPoster.postShow();

            // Device-dependent work below runs only in configurations where isEnabled is true.
            if (AppHelper.getConfig().isEnabled()) {
                LiveLocationCache.getInstance().isFixRecent();
                NtripClient.getInstance().onTimer();

                if (getInstance().getDeviceTypeValue().isKqgeoRtkM8()) {
                    countTimer--;
                    // Time sync and heartbeat wait while commands are queued; the countdown stays
                    // below 0 and the command goes out on the first tick with an empty queue.
                    if (countTimer < 0 && NtripCommandSender.getInstance().getCommandCount() <= 0) {
                        sendCommand(DeviceCommand.getInstance().getTimeSyncCommand());
                        countTimer = 6;
                    }
                }

                if (DeviceCommand.getInstance().getPollInterval() > 0) {
                    countNum--;

                    if (countNum < 0 && NtripCommandSender.getInstance().getCommandCount() <= 0) {
                        sendCommand(DeviceCommand.getInstance().getHeartbeatCommand());

                        countNum = DeviceCommand.getInstance().getPollInterval();
                        // After a heartbeat under the TX command type, ownerName is compared as
                        // text with today's yyyyMMdd date, and a smaller value posts priority
                        // event 2.
                        if (DirectionTypeRegistry.getInstance().getCommandType() == CommandType.TYPE_COMMAND_TX &&
                                DeviceManager.getInstance().deviceInfo.ownerName.compareTo(TextUtil.formatDate("yyyyMMdd", new java.util.Date(System.currentTimeMillis()))) < 0) {
                            EventPoster.postPriority(2);
                        }
                    }
                }

                // The ZX keep-alive is sent only while ImeiChecker reports a valid IMEI and the
                // configuration is outside the ZX family.
                if (DeviceCommand.getInstance().getCommandType() == CommandType.TYPE_COMMAND_ZX && ImeiChecker.imeiValid && !AppHelper.getConfig().isZxFamily()) {
                    // 发送保持连接命令
                    countNumTX--;
                    if (countNumTX < 0) {
                        if (AppHelper.getConfig().isAlphaGeo()) {
                            countNumTX = 2;
                        } else {
                            countNumTX = 25;
                        }

                        sendCommand("SET,HEART,60\r\n");
                    }
                }

                // 链接断开重连
                counter++;
                // Every 9 ticks heartbeatCount advances, and a link in FAIL with reconnection on
                // is closed, given the "Auto reconnect" source, and a save event is posted.
                if (counter > 8) {
                    counter = 0;
                    heartbeatCount++;
                    if (reconnecting && connection != null && connectState == ConnectState.FAIL) {
                        connection.close();
                        connection.setSource("Auto reconnect");
                        EventPoster.postSave();
                    }
                }

                // 外部差分源的移动站: 自动连接 Ntrip 客户端
                DataLinkType extendSource = DataLinkType.ExtendSource;
                // A rover taking corrections from an external source runs NTRIP here: when the
                // countdown drops below 0 it reloads from getLoginStatus, then the client is
                // configured and started if auto-connect is on and it isn't started, restarted if
                // started but its protocol is inactive, and otherwise the countdown is zeroed so
                // the check repeats next tick.
                if (extendSource == DeviceManager.getInstance().rtkConfig.linkSettings.workMode &&
                        DeviceManager.getInstance().rtkConfig.role == WorkMode.Rover) {
                    ntripCountdown--;
                    if (ntripCountdown < 0) {
                        ntripCountdown = NtripClient.getInstance().getLoginStatus();
                        if (NtripCorsConfig.getInstance().isAutoConnect() && !NtripClient.getInstance().isStarted() && !ntripDisabled) {
                            NtripClient.getInstance().setNtripConfig(NtripCorsConfig.getInstance().selectConnectMode(WorkMode.Rover),
                                    NtripCorsConfig.getInstance().getNtripIp(), NtripCorsConfig.getInstance().getPort(), NtripCorsConfig.getInstance().getUser(), NtripCorsConfig.getInstance().getPassword(),
                                    NtripCorsConfig.getInstance().getMountPoint(), NtripCorsConfig.getInstance().getDataType(), NtripCorsConfig.getInstance().getSystemType());
                            NtripClient.getInstance().start();
                        } else if (NtripClient.getInstance().isStarted() && !NtripClient.getInstance().isProtocolActive()) {
                            NtripClient.getInstance().start();
                        } else {
                            ntripCountdown = 0;
                        }
                    }
                } else {
                    // Any other mode stops the NTRIP client every tick, unless ntripDisabled
                    // leaves it to other code.
                    ntripCountdown = 0;
                    if (!ntripDisabled) {
                        NtripClient.getInstance().stop();
                    }
                }

                // The NTRIP TCP client is kept only for a base using an external source; otherwise
                // a connected one is dropped.
                if ((extendSource != DeviceManager.getInstance().rtkConfig.linkSettings.workMode ||
                        DeviceManager.getInstance().rtkConfig.role != WorkMode.Base) &&
                        NtripTcpClient.getInstance().isConnected()) {
                    NtripTcpClient.getInstance().disconnect();
                }
            }

            // While connected, message 9 goes out every 4 ticks: reportCountdown reloads to 3 and
            // sends on reaching -1.
            if (getConnectState() == ConnectState.SUCCESS) {
                reportCountdown--;
                if (reportCountdown < 0) {
                    reportCountdown = 3;
                    handler.sendEmptyMessage(9);
                }
            }

            // 周期为1000ms
            timerHandler.postDelayed(this, 1000);
        }

    };

    /**
     * FAIL when idle or failed, CONNECTING between connect and the link's result, SUCCESS after
     * onConnectResult(true); connect only proceeds from FAIL.
     */
    private ConnectState connectState = ConnectState.FAIL;
    /**
     * Result of the last sendSetting call.
     */
    private boolean settingSent = false;
    /**
     * The current link, replaced by setConnectionType; null until a type is set or for a type
     * without a case.
     */
    private DataLink connection = null;
    private NmeaParseManage nmeaManager = null;
    /**
     * baseRef is the base station of the session for change prompts and base logs, and baseRefCopy
     * tracks the station used for base correction; connect clears both.
     */
    private tagGnssRefStationItem baseRef = null;
    private tagGnssRefStationItem baseRefCopy = null;
    /**
     * Set only after message 12 confirms the GPS provider is enabled; while null, no mock fixes
     * are sent.
     */
    private LocationManager locationManager = null;
    /**
     * Broadcast intent for fixes, created by openTestGps when location-server mode value 2 is set
     * and cleared by closeTestGps.
     */
    private Intent locationIntent = null;
    /**
     * The single Location reused for every mock fix.
     */
    private Location location = new Location("gps");

    /**
     * Shows the date-over notice for encrypted coordinate parameters as a one-button dialog on the
     * current activity.
     */
    private void showLimitDateOver() {
        String szText = AppHelper.getStringById(R.string.string_coordinate_system_param_limit_date_over);

        // 弹出提示框
        MessageDialog dialog = new MessageDialog(AppHelper.currentActivity,
                AppHelper.getStringById(R.string.string_prompt), szText,
                AppHelper.getStringById(R.string.button_ok), null);
        dialog.show();
    }

    /**
     * Runs license and expiry checks against the receiver's date. It returns before any check for
     * a year below the cutoff in the code, while a command batch is queued or in progress, on demo
     * links, in the factory-calibration configuration, at the zero position of a simulator, or
     * during activation.
     */
    private boolean checkDeviceTime(tagDateTime dateTime, double dLatitude, double dLongitude) {
        if (dateTime.getYear() < 2020) {
            return true;
        }

        if (NtripCommandSender.getInstance().getCommandCount() > 0) {
            return true;
        }

        if (null != NtripCommandSender.getInstance().getCurrentCommand()) {
            return true;
        }

        if (getInstance().getConnectionType().isDemo()) {
            return true;
        }

        if (AppHelper.getConfig() == AppId.APP_ID_FACTORY_CALIBRATION) {
            return true;
        }

        // 模拟状态下
        if ((Math.abs(dLatitude) < 0.00000001 && Math.abs(dLongitude) < 0.00000001) || ActivationManager.getInstance().isActivating()) {
            return true;
        }

        long distance = 0;

        // isExpiredOn is given the fix date before the allowed-functions code is read.
        SoftwareAuthorization.getInstance().isExpiredOn(dateTime.getYear(), dateTime.getMonth(), dateTime.getDay());

        // A positive code means restricted functions: two configurations then turn NTRIP
        // auto-connect off and stop the client, and checkOverTime queues message 4 once per run
        // through overTimeWarned.
        if (SoftwareAuthorization.getInstance().getAllowedFunctions(MenuType.MENU_TYPE_NULL) > 0) {
            if (AppHelper.getConfig() == AppId.APP_ID_LOCATION_SERVER || AppHelper.getConfig() == AppId.APP_ID_SURVEY_SOUTH_CH) {
                NtripCorsConfig.getInstance().setAutoConnect(false);
                NtripClient.getInstance().stop();
            }

            if (!overTimeWarned) {
                checkOverTime(MenuType.MENU_TYPE_NULL);
                overTimeWarned = true;
            }
        }

        // 仪器注册 过期提示
        if (!expireChecked && DeviceManager.getInstance().deviceInfo.ownerName.length() > 0) {
            // ownerName is treated as the registration end date: dashes are removed, anything from
            // the first space on is cut, and the rest is parsed as yyyyMMdd, so a value shaped
            // YYYY-MM-DD hh:mm becomes YYYYMMDD. The end is the last second of that day; a value
            // not parsing above 20000000 leaves the end at 0, which reads as long expired.
            expireChecked = true;
            // For the TYPE_COMMAND_QXWZ command type outside its own configuration the
            // registration check is skipped, yet counted as done.
            if (DeviceCommand.getInstance().getCommandType() == CommandType.TYPE_COMMAND_QXWZ && AppHelper.getConfig() != AppId.APP_ID_SURVEY_QXWZ) {
                return true;
            }

            String szExpireDate = DeviceManager.getInstance().deviceInfo.ownerName.replaceAll("-", "");
            if (szExpireDate.indexOf(' ') > 0) {
                szExpireDate = szExpireDate.substring(0, szExpireDate.indexOf(' '));
            }
            int nExp = NumberParser.parseInt(szExpireDate);
            Calendar calendar = Calendar.getInstance();

            long timestamp = 0;
            if (nExp > 20000000) {
                calendar.set(nExp / 10000, nExp % 10000 / 100 - 1, nExp % 100, 23, 59, 59);
                timestamp = calendar.getTime().getTime();
            }

            calendar.set(dateTime.getYear(), dateTime.getMonth() - 1, dateTime.getDay(), dateTime.getHour(), dateTime.getMinute(), dateTime.getSecond());
            distance = timestamp - calendar.getTime().getTime();
            // 剩余不足15天
            if (distance < 1296000000L) {
                Message message = new Message();
                message.what = 6;

                Bundle bundle = new Bundle();
                // 1296000000 ms is 15 × 86400000. Days left are truncated toward zero and
                // increased by one: 3.5 days gives 4, -0.5 days gives 1, and -2.5 days gives -1,
                // which message 6 shows as expired.
                bundle.putInt("ExpireDay", (int) (distance / 24 / 3600 / 1000) + 1);
                message.setData(bundle);

                if (handler != null) {
                    handler.sendMessage(message);
                }
            }
        }

        // ntrip账号 过期提示
        if (!ntripChecked && NtripClient.getInstance().getServerName().length() > 0) {
            // The NTRIP account end date comes from the client's server name, parsed the same way;
            // when under one day (86400000 ms) remains, a prompt shows the days left, never below
            // 0, and the tenant's phone number.
            ntripChecked = true;

            String expiredNetDate = NtripClient.getInstance().getServerName().replaceAll("-", "");
            if (expiredNetDate.indexOf(' ') > 0) {
                expiredNetDate = expiredNetDate.substring(0, expiredNetDate.indexOf(' '));
            }

            int nNtripExp = NumberParser.parseInt(expiredNetDate);
            Calendar calendar = Calendar.getInstance();

            long timestamp = 0;
            if (nNtripExp > 20000000) {
                calendar.set(nNtripExp / 10000, nNtripExp % 10000 / 100 - 1, nNtripExp % 100, 23, 59, 59);
                timestamp = calendar.getTime().getTime();
            }

            calendar.set(dateTime.getYear(), dateTime.getMonth() - 1, dateTime.getDay(), dateTime.getHour(), dateTime.getMinute(), dateTime.getSecond());
            distance = timestamp - calendar.getTime().getTime();
            if (distance < 86400000L) {

                int nDays = (int) (distance / 24 / 3600 / 1000) + 1;
                AppHelper.showPromptMessage(TextUtil.format2("您仪器七星CORS账号还有%d天就要到期，到期后可以直接微信扫描主机下方的二维码，进行续费；或在软件“项目”中找到“账号续费”输入SN后续费。最少单位为1天，或者致电[%s]进行咨询。",
                        nDays < 0 ? 0 : nDays, TenantAppConfig.getInstance().getTelephone()), true);
            }
        }

        return true;
    }

    /**
     * Writes the base block of the RW5 log for a rover: date and time, base antenna height,
     * antenna type, correction method, the base position in degrees, minutes and seconds, and its
     * grid coordinates from the current coordinate system.
     */
    private void updateBaseInfoLog() {
        if (null == baseRef) {
            return;
        }

        if (DeviceManager.getInstance().rtkConfig.role != WorkMode.Rover) {
            return;
        }

        RawDataWriter.getInstance().writeRw5Data("--Base Configuration by Reading GPS Position\r\n");

        Calendar calendar = Calendar.getInstance();
        String szDateTime = TextUtil.format2("--DT%s\r\n--TM%s\r\n", TextUtil.formatDate("MM-dd-yyyy", calendar.getTime()), TextUtil.formatDate("HH:mm:ss", calendar.getTime()));
        RawDataWriter.getInstance().writeRw5Data(szDateTime);

        AntennaHeight antenna = AntennaConfig.getInstance().getBaseInfoAntenna();
        String szBaseLine = TextUtil.format2("--Entered Base HR:%.4f m, %s\r\n", antenna.getHeightValue(), antenna.getHeightType().getLabel());
        RawDataWriter.getInstance().writeRw5Data(szBaseLine);

        CoordRecord antennaInfo = antenna.getAntenna();

        // 天线类型
        String antennaType = TextUtil.format2("--Antenna Type: [%s],RA%.4fm,SHMP%.4fm,L1%.4fm,L2%.4fm,--\r\n", antennaInfo.pointName, antennaInfo.northing, antennaInfo.easting, antennaInfo.elevation, antennaInfo.scaleFactor);
        RawDataWriter.getInstance().writeRw5Data(antennaType);

        // rtk方式
        DataLinkType linkType = DeviceManager.getInstance().rtkConfig.linkSettings.workMode;
        // Network links take their mode and mount point from rtkConfig's NTRIP settings; external
        // sources take them from NtripCorsConfig.
        String szRtkWay = TextUtil.format2("--RTK Method: Auto, Device: %s, %s", linkType.getDisplayName(), linkType.getDisplayName());
        if (linkType == DataLinkType.Network) {
            ConnectMode connectMode = DeviceManager.getInstance().rtkConfig.linkSettings.ntripSettings.connectMode;
            szRtkWay += TextUtil.format2(": %s", connectMode.getDisplayName());
            if (connectMode == ConnectMode.NTRIP) {
                szRtkWay += TextUtil.format2(" %s", DeviceManager.getInstance().rtkConfig.linkSettings.ntripSettings.mountpoint);
            }
        } else if (linkType == DataLinkType.ExtendSource) {
            ConnectMode connectMode = NtripCorsConfig.getInstance().selectConnectMode(WorkMode.Rover);
            szRtkWay += TextUtil.format2(": %s", connectMode.getDisplayName());
            if (connectMode == ConnectMode.CORS_CONNECT_MODE_NTRIP) {
                szRtkWay += TextUtil.format2(" %s", NtripCorsConfig.getInstance().getMountPoint());
            }
        }
        szRtkWay += "\r\n";
        RawDataWriter.getInstance().writeRw5Data(szRtkWay);

        // 输出参考站数据
        AngleFormat angleFormat = AngleFormat.FORMAT_ANGLE_DU_FENMIAO;
        String szBaseData = TextUtil.format2("BP,PN%s,LA%s,LN%s,EL%.4f,AG%.4f,PA%.4f,ATAPC,SRBASE,--\r\n",
                baseRef.getBaseId(), angleFormat.formatWithMode(baseRef.getLatitude()), angleFormat.formatWithMode(baseRef.getLongitude()), baseRef.getAltitude(),
                antenna.getHeightValue(), antenna.getCalculatedHeight());
        RawDataWriter.getInstance().writeRw5Data(szBaseData);

        // 直接计算平面坐标
        tagNEhCoord neCoord = CoordSystemManager2.getInstance().blhToNeh(baseRef.getLatitude(), baseRef.getLongitude(), baseRef.getAltitude());
        String szPlaneData = TextUtil.format2("--GS,PN%s,N %.4f,E %.4f,EL%.4f,--Base\r\n", baseRef.getBaseId(), neCoord.getNorth(), neCoord.getEast(), neCoord.getHeight());
        RawDataWriter.getInstance().writeRw5Data(szPlaneData);
    }

    /**
     * The parser is built and wired to nmeaListener during the first call, before the instance is
     * returned.
     */
    public static DeviceLinkManager getInstance() {
        if (null == instance) {
            instance = new DeviceLinkManager();

            instance.nmeaManager = new NmeaParseManage();
            instance.nmeaManager.setOutputListener(instance.nmeaListener);
        }
        return instance;
    }

    // 解析数据流: IMU 帧、NovAtel 二进制帧与文本语句
    private void parseGnssStream(byte[] data, int nLen) {

        // Frames are taken from the front of byteBuffer until fewer than 6 bytes remain or the
        // front frame is incomplete; the final break leaves a partial frame for the next call.
        if (byteBuffer == null) {
            byteBuffer = new ByteQueue();
        }

        // 添加到缓冲区
        byteBuffer.append(data, nLen);

        if (tempBuffer == null) {
            tempBuffer = new byte[1024];
        }

        while (byteBuffer.size() >= 6) {
            // Three fixed-size frames share their first three header bytes and differ in the
            // fourth: 92-byte and 44-byte frames go to LibARCore.imuAppend, 100-byte frames to the
            // NMEA parser.
            if ((byteBuffer.peek(0) & 0xFF) == 0x66 && (byteBuffer.peek(1) & 0xFF) == 0x6D && (byteBuffer.peek(2) & 0xFF) == 0x69 && (byteBuffer.peek(3) & 0xFF) == 0x61) {
                // An '@' followed by 'G' inside what would be the frame marks a false start, and
                // the bytes before the '@' are dropped so that text reply is parsed. indexOf('G')
                // finds the first 'G' in the buffer, so it must sit directly after the '@'.
                int n2Len = byteBuffer.indexOf((byte) '@');
                if (n2Len > 1 && n2Len < 92 && byteBuffer.indexOf((byte) 'G') == n2Len + 1) {
                    byteBuffer.discard(n2Len);
                    continue;
                }

                // An incomplete frame falls through to the break at the end of the loop and waits
                // for more data.
                if (byteBuffer.size() >= 92) {
                    if (tempBuffer == null || tempBuffer.length < 100) {
                        tempBuffer = new byte[100];
                    }

                    byteBuffer.read(tempBuffer, 92);
                    LibARCore.getInstance().imuAppend(tempBuffer, 92);
                    continue;
                }
            } else if ((byteBuffer.peek(0) & 0xFF) == 0x66 && (byteBuffer.peek(1) & 0xFF) == 0x6D && (byteBuffer.peek(2) & 0xFF) == 0x69 && (byteBuffer.peek(3) & 0xFF) == 0x63) {
                int n2Len = byteBuffer.indexOf((byte) '@');
                if (n2Len > 1 && n2Len < 44 && byteBuffer.indexOf((byte) 'G') == n2Len + 1) {
                    byteBuffer.discard(n2Len);
                    continue;
                }

                if (byteBuffer.size() >= 44) {
                    if (tempBuffer == null || tempBuffer.length < 100) {
                        tempBuffer = new byte[100];
                    }

                    byteBuffer.read(tempBuffer, 44);
                    LibARCore.getInstance().imuAppend(tempBuffer, 44);
                    continue;
                }
            } else if ((byteBuffer.peek(0) & 0xFF) == 0x66 && (byteBuffer.peek(1) & 0xFF) == 0x6D && (byteBuffer.peek(2) & 0xFF) == 0x69 && (byteBuffer.peek(3) & 0xFF) == 0x6E) {
                int n2Len = byteBuffer.indexOf((byte) '@');
                if (n2Len > 1 && n2Len < 100 && byteBuffer.indexOf((byte) 'G') == n2Len + 1) {
                    byteBuffer.discard(n2Len);
                    continue;
                }

                if (byteBuffer.size() >= 100) {
                    if (tempBuffer == null || tempBuffer.length < 100) {
                        tempBuffer = new byte[100];
                    }

                    byteBuffer.read(tempBuffer, 100);
                    nmeaManager.processParse(tempBuffer, 100);
                    continue;
                }
            } else if ((byteBuffer.peek(0) & 0xFF) != 0xAA || (byteBuffer.peek(1) & 0xFF) != 0x44 ||
                    (byteBuffer.peek(2) & 0xFF) != 0x12 && (byteBuffer.peek(2) & 0xFF) != 0xB5) {
                // Anything not starting with the 0xAA 0x44 sync followed by 0x12 or 0xB5 is taken
                // as text, since && binds tighter than || in the test above. Text must start with
                // '@', '$' or 'I'; other bytes are dropped one at a time to resync.
                if (byteBuffer.peek(0) != '@' && byteBuffer.peek(0) != '$' && byteBuffer.peek(0) != 'I') {
                    byteBuffer.discard(1);
                    continue;
                }

                // 段落结束标记
                int nDataIndex = byteBuffer.indexOf((byte) '\n');
                if (-1 == nDataIndex) {
                    nDataIndex = byteBuffer.indexOf((byte) '\r');
                }

                // With no line end yet, the buffer is scanned from index 1 for another frame
                // start; if one is found the text before it is dropped, otherwise everything waits
                // for more data.
                if (nDataIndex < 0) {
                    // 未收到完整语句时，跳到下一个帧头
                    for (int j = 1; j < byteBuffer.size() - 6; j++) {
                        if (byteBuffer.peek(j) == '@' || byteBuffer.peek(j) == '$' || ((byteBuffer.peek(j) & 0xFF) == 0xAA && (byteBuffer.peek(j + 1) & 0xFF) == 0x44)) {
                            byteBuffer.discard(j);
                            return;
                        }
                    }
                    return;
                }

                // 语句中出现非 ASCII 字符或新的帧头时丢弃前面的数据
                int j = 1;
                // Bytes between the start and the line end must be printable and not '@' or '$',
                // and each byte after them at most 0x7F. At the first bad position j the bytes
                // before it are dropped and the loop restarts: a control byte at index 4 drops the
                // four bytes before it, and the next pass drops the control byte itself.
                while (j < nDataIndex - 1) {
                    if (byteBuffer.peek(j) != '@' && byteBuffer.peek(j) != '$' && (byteBuffer.peek(j) & 0xFF) >= 0x20) {
                        if ((byteBuffer.peek(j + 1) & 0xFF) <= 0x7F) {
                            j++;
                            continue;
                        }
                    }
                    byteBuffer.discard(j);
                    nDataIndex = -1;
                    break;
                }

                if (nDataIndex < 0) {
                    continue;
                }

                // The whole line, end byte included, is copied out; a line ending before index 4
                // is consumed but not parsed.
                if (tempBuffer == null || tempBuffer.length < nDataIndex + 1) {
                    tempBuffer = new byte[nDataIndex + 1];
                }

                byteBuffer.read(tempBuffer, nDataIndex + 1);

                if (nDataIndex < 4) {
                    continue;
                }
                nmeaManager.processParse(tempBuffer, nDataIndex + 1);
                continue;
            } else {
                // With third byte 0x12, the header length is byte 3 and the body length the
                // little-endian short at bytes 8-9; otherwise the header is a fixed 24 bytes with
                // the body length at bytes 6-7. Four trailing bytes complete the frame: header 28
                // and bytes 8-9 of 0x48 0x00 give 28 + 72 + 4 = 104 bytes.
                int nLength = 24;
                if ((byteBuffer.peek(2) & 0xFF) == 0x12) {
                    nLength = byteBuffer.peek(3) & 0xFF;
                }

                if (byteBuffer.size() >= nLength) {
                    int nCX = 0;
                    if ((byteBuffer.peek(2) & 0xFF) == 0x12) {
                        nCX = ((byteBuffer.peek(9) & 0xFF) << 8) + (byteBuffer.peek(8) & 0xFF);
                    } else {
                        nCX = ((byteBuffer.peek(7) & 0xFF) << 8) + (byteBuffer.peek(6) & 0xFF);
                    }

                    nLength += nCX;
                    // A header plus body over 4090 bytes is treated as a false sync and one byte
                    // is dropped.
                    if (nLength > 4090) {
                        byteBuffer.discard(1);
                        continue;
                    }
                    nLength = nLength + 4;

                    // While the frame is incomplete, a later sync at index 3 or beyond means this
                    // frame was cut off, and the bytes before it are dropped; otherwise the method
                    // returns to wait.
                    if (byteBuffer.size() < nLength) {
                        for (int sl = 3; sl < byteBuffer.size() - 6; sl++) {
                            if ((byteBuffer.peek(sl) & 0xFF) == 0xAA && (byteBuffer.peek(sl + 1) & 0xFF) == 0x44) {
                                byteBuffer.discard(sl);
                                return;
                            }
                        }
                        return;
                    }

                    if (tempBuffer == null || tempBuffer.length < nLength) {
                        tempBuffer = new byte[nLength];
                    }

                    byteBuffer.read(tempBuffer, nLength);
                    nmeaManager.processParse(tempBuffer, nLength);
                    continue;
                }
            }
            break;
        }
    }

    // 解析数据流: "$sta-s" 数据包与文本语句
    private void parseStaStream(byte[] data, int nLen) {

        // Shares byteBuffer and tempBuffer with parseGnssStream; dataCallback runs only one of the
        // two for a given command type.
        if (byteBuffer == null) {
            byteBuffer = new ByteQueue();
        }

        if (tempBuffer == null) {
            tempBuffer = new byte[1024];
        }

        // 添加到缓冲区
        byteBuffer.append(data, nLen);

        // Loops while more than 8 bytes are buffered. The packet header is checked before the
        // generic '$' branch because the packet marker also begins with '$'.
        while (byteBuffer.size() > 8) {
            if (byteBuffer.peek(0) == '$' && byteBuffer.peek(1) == 's' && byteBuffer.peek(2) == 't' && byteBuffer.peek(3) == 'a' && byteBuffer.peek(4) == '-' && byteBuffer.peek(5) == 's') {
                // 读取字节长度
                int nCommaPos = -1;
                for (int j = 7; j < byteBuffer.size(); j++) {
                    if (byteBuffer.peek(j) == ',') {
                        nCommaPos = j;
                        break;
                    }
                }

                // A header whose commas have not yet arrived stops the loop until more data comes.
                if (nCommaPos <= 7) {
                    break;
                }

                int nCommaPos2 = -1;
                for (int j = nCommaPos + 1; j < byteBuffer.size(); j++) {
                    if (byteBuffer.peek(j) == ',') {
                        nCommaPos2 = j;
                        break;
                    }
                }

                if (nCommaPos2 <= nCommaPos) {
                    break;
                }

                byte[] packetLength = new byte[nCommaPos2 - nCommaPos - 1];
                // 读取长度位
                for (int j = nCommaPos + 1; j < nCommaPos2; j++) {
                    packetLength[j - nCommaPos - 1] = byteBuffer.peek(j);
                }

                // The text between the first and second comma is the decimal payload length. A
                // value of 0 or less, or above 4096, is treated as a false header and one byte is
                // dropped to resync.
                String lengthStr = new String(packetLength, 0, packetLength.length);
                int nPacketLen = NumberParser.parseInt(lengthStr);
                if (nPacketLen <= 0 || nPacketLen > 4096) {
                    byteBuffer.discard(1);
                    continue;
                }

                // The whole packet must be buffered first: header up to and including the second
                // comma, plus the payload. Example: second comma at index 14 and length 120 needs
                // at least 135 bytes.
                if (byteBuffer.size() >= nCommaPos2 + nPacketLen + 1) {
                    // 丢弃包头
                    byteBuffer.discard(nCommaPos2 + 1);

                    if (tempBuffer.length < nPacketLen) {
                        tempBuffer = new byte[nPacketLen];
                    }

                    byteBuffer.read(tempBuffer, nPacketLen);

                    StaDataParser.parse(tempBuffer, nPacketLen);
                } else {
                    break;
                }
            } else if ('$' == byteBuffer.peek(0) || '#' == byteBuffer.peek(0)) {
                // 段落结束标记
                int nDataIndex = byteBuffer.indexOf((byte) '\n');
                if (nDataIndex < 0) {
                    nDataIndex = byteBuffer.indexOf((byte) '\r');
                }

                // Without a line end the loop waits; a complete line, end byte included, goes to
                // the NMEA parser.
                if (nDataIndex < 0) {
                    break;
                }

                if (tempBuffer.length < (nDataIndex + 1)) {
                    tempBuffer = new byte[nDataIndex + 1];
                }

                byteBuffer.read(tempBuffer, nDataIndex + 1);

                nmeaManager.processParse(tempBuffer, nDataIndex + 1);
            } else {
                // Any other leading byte is dropped singly to resync.
                byteBuffer.discard(1);
            }
        }
    }

    // 倾斜标定输出命令解析
    private void handleInsCalibrate(String nemaSentence) {
        // Fields 1 and 7 are read as doubles, 2 to 6 as integers and 9 as text, then posted
        // together as one extended record; field 0 is the tag.
        StringSplitter items = new StringSplitter();
        items.split(nemaSentence, ",");

        EventPoster.postExtendedRecord(items.getDouble(1), items.getDouble(7), items.getInt(2), items.getInt(3), items.getInt(4), items.getInt(5), items.getInt(6), items.getString(9));
    }

    /**
     * Posts field 1 of the floating calibration reply as a scale value.
     */
    private void handleInsCalibrateFloat(String nemaSentence) {
        StringSplitter items = new StringSplitter();
        items.split(nemaSentence, ",");

        EventPoster.postScale((float) items.getDouble(1));
    }

    /**
     * Returns false without writing when there is no link or the text is empty; otherwise the text
     * is debug-logged with flag 0 when logging is on, and the link's writeText result is returned.
     */
    public boolean sendCommand(String szText) {
        if (connection == null || szText == null || szText.isEmpty()) {
            return false;
        }

        if (!AppHelper.defaultText.isEmpty()) {
            byte[] data = szText.getBytes();
            sendHeader(data.length, data, 0);
        }
        return connection.writeText(szText);
    }

    // 转发差分数据到设备
    public boolean forwardData(int nLen, byte[] data) {
        // Sends correction data to the receiver. While device commands are disabled the parser
        // also gets the bytes as RTCM.
        if (null == data || null == connection) {
            return false;
        }

        if (!DeviceCommand.getInstance().isCommandEnabled()) {
            nmeaManager.processRtcm(data, nLen);
        }

        // Only the MERIDIAN configuration keeps a separate correction log, named from the debug
        // file name.
        if (!AppHelper.defaultText.isEmpty() && AppHelper.getConfig() == AppId.APP_ID_SURVEY_MERIDIAN) {
            DebugFileManager.appendToLogFile("CORS_" + AppHelper.defaultText.replace(".dbg", ".txt"), data, nLen);
        }

        // Writes go to connection.unwrap(); a null there returns false and sends nothing.
        DataLink connect = connection.unwrap();
        if (null == connect) {
            return false;
        }

        // DeviceCommand may repackage the data: a non-null result is written, then
        // processData(null, 0) is called repeatedly to drain further chunks until it returns null
        // or an empty array. A null first result sends the bytes unchanged.
        byte[] datagram = DeviceCommand.getInstance().processData(data, nLen);
        if (null != datagram) {
            while (null != datagram && datagram.length > 0) {
                connect.writeBytes(datagram.length, datagram);
                datagram = DeviceCommand.getInstance().processData(null, 0);
            }
        } else {
            connect.writeBytes(nLen, data);
        }

        return true;
    }

    /**
     * Passes the antenna height to the parser; ignored before the parser exists.
     */
    public void setNmeaDistance(double dLength) {
        if (null == nmeaManager) {
            return;
        }

        nmeaManager.setAntennaHeight(dLength);
    }

    /**
     * The parser gets type 1 only when nCode is 1 and the parse type is either GEO with a model
     * name containing the vendor tag tested here or the other parse type named in the test; all
     * other cases give 0. SystemConfig stores nCode unchanged either way, which getArithmeticType
     * returns.
     */
    public void setNmeaMode(int nCode) {
        if (null != nmeaManager) {
            boolean bSouth = (nCode == 1 && ((DeviceManager.getInstance().getParseType() == CommandParseType.PARSE_TYPE_GEO && DeviceManager.getInstance().deviceInfo.modelName.contains("NOVATEL")) || DeviceManager.getInstance().getParseType() == CommandParseType.PARSE_TYPE_TERSUS));
            nmeaManager.setArithmeticType(bSouth ? 1 : 0);
        }

        SystemConfig.getInstance().setArithmeticType(nCode);
    }

    /**
     * Re-arms the one-time coordinate-system check for the next fix.
     */
    public void resetDataFlag() {
        firstFix = true;
    }

    public void setReconnect(boolean reconnect) {
        this.reconnecting = reconnect;
    }

    /**
     * Replaces the link only when the type differs; the same type keeps the existing link and its
     * state. The old link's status listener is removed before disconnect so its close no longer
     * reaches connectCallback. The new link gets only the data consumer here, and connect attaches
     * the status listener.
     */
    public void setConnectionType(DeviceLinkType deviceLinkType) {
        if (deviceLinkType == null)
            return;

        if (connection != null && connection.getType() == deviceLinkType) {
            return;
        }

        DataLink prevConnection = connection;
        if (prevConnection != null) {
            prevConnection.setStatusListener(null);
            disconnect();
        }

        switch (deviceLinkType) {
            case BLUETOOTH:
                connection = new BluetoothConnection();
                break;
            case BLUETOOTH_CUSTOM:
                connection = new BluetoothDataLink();
                break;
            case BLUETOOTH_COM:
                connection = new BluetoothComLink();
                break;
            case BLUETOOTH_LAICA:
                connection = new BluetoothLink(AppHelper.currentActivity);
                break;
            case BLUETOOTH_BLE:
                connection = new BleLink(AppHelper.currentActivity);
                break;
            case BLUETOOTH_BLE_ALPHA:
                connection = new BleAlphaLink(AppHelper.currentActivity);
                break;
            case BLUETOOTH_BLE_CUSTOM:
                connection = new BluetoothCustomLink(AppHelper.currentActivity);
                break;
            case BLUETOOTH_ALPHA_BLE:
                connection = new AlphaBleLink(AppHelper.currentActivity);
                break;
            case BLUETOOTH_BLE_FMI:
                connection = new BluetoothSerialLink(AppHelper.currentActivity);
                break;
            case BLUETOOTH_ICEGPS_BLE:
                connection = new BluetoothIcegpsLink(AppHelper.currentActivity);
                break;
            case BLUETOOTH_BLE_GIM:
                connection = new BluetoothTiltLink(AppHelper.currentActivity);
                break;
            case BLUETOOTH_BLE_GDM:
                connection = new BluetoothGdmLink(AppHelper.currentActivity);
                break;
            case BLUETOOTH_ALLY_NAV_BLE:
                connection = new BleAllyNavDevice(AppHelper.currentActivity);
                break;
            case BLUETOOTH_QXWZ_SDK:
                connection = new BluetoothQxwzLink();
                break;
            case WIFI:
                connection = new WifiLink();
                break;
            case WIFI_ZX:
                connection = new WifiZxLink();
                break;
            case WIFI_GuoQing:
                connection = new WifiGuoQingLink();
                break;
            case WIFI_ALPHA:
                connection = new WifiAlphaLink();
                break;
            case WIFI_QXWZ_SDK:
                connection = new QxWzSdkLink();
                break;
            case NETWORK_TCP:
                connection = new TcpLink();
                break;
            case NETWORK_UDP:
                connection = new UdpLink();
                break;
            case WIFI_GEOMAX:
                connection = new WifiGeomaxLink();
                break;
            case NETWORK_NTRIP_CLINT:
                connection = new NtripClientLink();
                break;
            case LOCAL:
                connection = new LocationLink(context);
                break;
            case DEBUG:
                connection = new FileDataLink();
                break;
            case DEMO:
                connection = new NmeaSimulator();
                break;
            case DEMO_SOUTH:
                connection = new PsicSimulator();
                break;
            case DEMO_ZX:
                connection = new SimulatedNmeaLink();
                break;
            case DEMO_QXWZ_SDK:
                connection = new MockQxwzLink();
                break;
            case DEMO_UNKNOWN:
                connection = new NmeaSimulator2();
                break;
            case DEMO_HEADING:
                connection = new DemoDataLink();
                break;
            case COM:
                connection = new SerialLink();
                break;
            case USB:
                connection = new UsbSerialLink();
                break;
            case COM_UBLOX_8P:
                connection = new UbloxSerialLink();
                break;
            case COM_T8PRO:
                connection = new T8ProSerialLink();
                break;
            case COM_LOVD:
                connection = new LovdSerialLink();
                break;
            case COM_TF6762:
                connection = new Tf6762SerialLink();
                break;
            case COM_T1:
                connection = new T1SerialLink();
                break;
            case LOCAL_T8PRO:
                connection = new LocalT8ProLink(context);
                break;
            case LOCAL_SOUTH:
                connection = new LocalSouthLink(context);
                break;

            // A type without a case leaves no link, so connect and the send methods return false.
            default:
                connection = null;
                break;
        }

        if (connection != null) {
            connection.setDataConsumer(dataCallback);
        }
    }

    /**
     * Bit 0 of sppFlag moves three BLE types to classic BLUETOOTH: a flag of 1 or 3 does, 2 does
     * not.
     */
    public void setConnectionTypeWithFlags(DeviceLinkType deviceLinkType, int sppFlag) {
        // 这些BLE设备在标志位置位时使用经典蓝牙方式
        if ((deviceLinkType == DeviceLinkType.BLUETOOTH_ALLY_NAV_BLE || deviceLinkType == DeviceLinkType.BLUETOOTH_BLE_ALPHA || deviceLinkType == DeviceLinkType.BLUETOOTH_BLE_FMI) &&
                (sppFlag & 0x1) > 0) {
            deviceLinkType = DeviceLinkType.BLUETOOTH;
        }

        setConnectionType(deviceLinkType);
    }

    /**
     * The command set is switched first, then this manager registers as its parse-type listener,
     * and DeviceManager is told last.
     */
    public void setDeviceType(DeviceModel type) {
        deviceType = type;
        DeviceCommand.getInstance().switchCommand(type);
        DeviceCommand.getInstance().setListener(this);
        DeviceManager.getInstance().setDeviceType(type);
    }

    public void setNtripDisabled(boolean whether) {
        ntripDisabled = whether;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    /**
     * Tilt-sensor data wins: when the cache already holds it nothing changes. Otherwise the values
     * are stored as bubble-sensor data under the lock and a status report is sent.
     */
    public void updateSensorAttitude(double dRoll, double dPitch, double dAzimuth) {
        // 倾斜传感器数据优先
        if (LiveLocationCache.getInstance().getSensorType() == SensorType.TYPE_SENSOR_TILT) {
            return;
        }

        synchronized (LiveLocationCache.lock) {
            LiveLocationCache.getInstance().setSensorType(SensorType.TYPE_SENSOR_BUBBLE);
            LiveLocationCache.getInstance().setSensorRoll(dRoll);
            LiveLocationCache.getInstance().setSensorPitch(dPitch);
            LiveLocationCache.getInstance().setSensorAzimuth(dAzimuth);
        }

        refreshReport();
    }

    /**
     * Passes the text to the link's setSource and keeps the result in settingSent.
     */
    public boolean sendSetting(String szText) {
        DataLink link = connection;
        if (link == null) {
            return false;
        }
        return settingSent = link.setSource(szText);
    }

    // 开启模拟位置提供者及位置广播
    public boolean openTestGps() {
        // Location-server mode value 1 sets up a mock GPS provider and value 2 enables
        // broadcasting; mode 3 does both. The return value reflects only the mock provider.
        Context context = this.context;
        boolean bResult = false;
        if (context == null) {
            return false;
        }

        int nMode = SystemConfig.getInstance().getLocationServerMode();
        boolean bEnabled = true;
        if ((nMode & 1) > 0) {
            // Set up only when no provider is active and the link is not local. Clearing and
            // removing first discard a leftover provider, with failures ignored because none may
            // exist; a failure to add or enable it, such as when the app may not mock locations,
            // gives false.
            if (locationManager == null && !getConnectionType().isLocal()) {
                LocationManager manager = (LocationManager) this.context.getSystemService("location");
                try {
                    manager.clearTestProviderStatus("gps");
                } catch (Exception e) {
                }
                try {
                    manager.removeTestProvider("gps");
                } catch (Exception e) {
                }
                try {
                    manager.addTestProvider("gps", false, false, false, false, true, true, true, 1, 1);
                    manager.setTestProviderEnabled("gps", true);
                } catch (Exception e) {
                    bEnabled = false;
                }
            } else {
                bEnabled = false;
            }
            // Success starts message-12 polling; mock fixes begin only once the provider reports
            // enabled.
            if (bEnabled) {
                testProviderRetry = 0;
                handler.sendEmptyMessage(12);
            }
            bResult = bEnabled;
        }
        if ((SystemConfig.getInstance().getLocationServerMode() & 2) > 0) {
            locationIntent = new Intent("com.survey.location.action");
        }
        return bResult;
    }

    /**
     * Stops polling and broadcasting, and removes the mock provider unless the link is local;
     * removal errors are ignored and the manager reference is dropped either way.
     */
    public void closeTestGps() {
        testProviderRetry = -1;
        locationIntent = null;
        if (locationManager != null && !getConnectionType().isLocal()) {
            try {
                locationManager.clearTestProviderEnabled("gps");
                locationManager.removeTestProvider("gps");
            } catch (Exception e) {
            }
            locationManager = null;
        }
    }

    public void clearDataListener() {
        dataListener = null;
    }

    public void sendDisconnectMsg() {
        handler.sendEmptyMessage(10);
    }

    /**
     * Sends a status report now and restarts the 4-tick report cycle of periodicTask.
     */
    public void refreshReport() {
        reportCountdown = 0;
        handler.sendEmptyMessage(9);
    }

    /**
     * Writes the RW5 block, then for a rover with a known base the raw-data lines: antenna height
     * with measure code 2 for pole, 1 for upright and 0 otherwise, the base position in decimal
     * degrees with an SBT- prefix, and its grid coordinates.
     */
    public void writeBaseLog() {
        updateBaseInfoLog();

        if (null != baseRef && DeviceManager.getInstance().rtkConfig.role == WorkMode.Rover) {
            AntennaHeight antenna = AntennaConfig.getInstance().getBaseInfoAntenna();
            String szBaseHeight = TextUtil.format2("AH,DC1,MA%.3f,ME%d,RA%.3f\r\n",
                    antenna.getHeightValue(), (antenna.getHeightType() == AntennaType.Pole ? 2 : (antenna.getHeightType() == AntennaType.Upright ? 1 : 0)), antenna.getCalculatedHeight());
            RawDataWriter.getInstance().writeRawData(szBaseHeight);

            AngleFormat angleFormat = AngleFormat.FORMAT_ANGLE_DECIMAL_DU;
            String szBaseData = TextUtil.format2("BP,PNSBT-%s,LA%s,LN%s,HT%.4f,--dDataLink=%s\r\n",
                    baseRef.getBaseId(), angleFormat.formatWithMode(baseRef.getLatitude()), angleFormat.formatWithMode(baseRef.getLongitude()),
                    baseRef.getAltitude(), DeviceManager.getInstance().rtkConfig.linkSettings.workMode.getDisplayName());
            RawDataWriter.getInstance().writeRawData(szBaseData);

            // 直接计算平面坐标
            tagNEhCoord neCoord = CoordSystemManager2.getInstance().blhToNeh(baseRef.getLatitude(), baseRef.getLongitude(), baseRef.getAltitude());
            String szPlaneData = TextUtil.format2("GS,PNSBT-%s,N %.4f,E %.4f,EL%.4f,--\r\n", baseRef.getBaseId(), neCoord.getNorth(), neCoord.getEast(), neCoord.getHeight());
            RawDataWriter.getInstance().writeRawData(szPlaneData);
        }
    }

    /**
     * Only starts from FAIL with a link set. In isAlphaGeo configurations the model is picked from
     * the Bluetooth name, and a name starting with "T" selects the TX model. The state becomes
     * CONNECTING before open so connectCallback accepts the result, and base records are cleared
     * so the session's first station only seeds them.
     */
    public boolean connect() {
        if (connection == null) {
            return false;
        }
        if (ConnectState.FAIL != getConnectState()) {
            return false;
        }

        // 根据蓝牙名称区分设备型号
        if (AppHelper.getConfig().isAlphaGeo()) {
            if (DeviceConnectConfig.getInstance().getModelType() == DeviceModel.TYPE_MODEL_GOOD_SURVEY_RTK) {
                if (DeviceConnectConfig.getInstance().getBluetoothName().indexOf("T") == 0) {
                    setDeviceType(DeviceModel.TYPE_MODEL_TX_RTK);
                } else {
                    setDeviceType(DeviceModel.TYPE_MODEL_GOOD_SURVEY_RTK);
                }
            } else if (DeviceConnectConfig.getInstance().getModelType() == DeviceModel.TYPE_MODEL_ZX_RTK) {
                if (DeviceConnectConfig.getInstance().getBluetoothName().indexOf("T") == 0) {
                    setDeviceType(DeviceModel.TYPE_MODEL_TX_RTK);
                } else {
                    setDeviceType(DeviceModel.TYPE_MODEL_ZX_RTK);
                }
            }
        }

        connectState = ConnectState.CONNECTING;
        connection.setStatusListener(connectCallback);
        connection.open();
        baseRef = null;
        baseRefCopy = null;
        return true;
    }

    /**
     * Sets FAIL before closing, so a result arriving late from an open in progress is rejected by
     * onResult. Returns false only when no link exists.
     */
    public boolean disconnect() {
        DataLink link = connection;
        if (link == null) {
            return false;
        }
        connectState = ConnectState.FAIL;
        link.close();
        return true;
    }

    // 写调试日志: 发送的数据
    public void sendHeader(int nLen, byte[] data, int nFlag) {
        // Outgoing record: three '<' marks, the length at offset 5, nFlag at offset 9, bytes 3 and
        // 4 left zero, and the payload from offset 10; callers check that logging is on.
        byte[] logBytes = new byte[nLen + 10];
        logBytes[2] = (byte) '<';
        logBytes[1] = (byte) '<';
        logBytes[0] = (byte) '<';
        ByteUtils.putShort((short) nLen, logBytes, 5);
        logBytes[9] = (byte) nFlag;
        System.arraycopy(data, 0, logBytes, 10, nLen);

        DebugFileManager.appendToLogFile(AppHelper.defaultText, logBytes, logBytes.length);
    }

    /**
     * Turns tilt-survey output off and blocks setSaveEnabled until resumeNmea.
     */
    public void stopReceiving() {
        paused = true;
        if (null != nmeaManager) {
            nmeaManager.setTiltSurveyEnabled(false);
        }
    }

    /**
     * Ignored while paused; otherwise remembers the flag, resets the tilt initialization exit time
     * and passes the flag to the parser.
     */
    public void setSaveEnabled(boolean enabled) {
        if (paused) {
            return;
        }

        saveEnabled = enabled;
        TiltSurveyInitializeActivity.lastExitTime = 0L;

        if (null != nmeaManager) {
            nmeaManager.setTiltSurveyEnabled(enabled);
        }
    }

    public int getArithmeticType() {
        return SystemConfig.getInstance().getArithmeticType();
    }

    public ConnectState getConnectState() {
        return connectState;
    }

    /**
     * Called by DeviceCommand as the parse-type listener and switches the parser's parse type.
     */
    @Override
    public void addNmeaListener(ParseType parseType) {
        nmeaManager.setParseType(parseType);
    }

    /**
     * UNKNOWN when no link exists, so callers can compare types without null checks.
     */
    public DeviceLinkType getConnectionType() {
        if (connection != null) {
            return connection.getType();
        }
        return DeviceLinkType.UNKNOWN;
    }

    /**
     * Builds the post-connect batch: model-specific commands for GEO-family models over WIFI or
     * for the SR3 model, followed by the command set's initial items. An empty list makes message
     * 2 show nothing.
     */
    public ArrayList<CommandItem> buildCommandList() {
        ArrayList<CommandItem> listCommandItem = new ArrayList<>();

        if (getInstance().getDeviceTypeValue().isGeoFamily() && getConnectionType() == DeviceLinkType.WIFI) {
            String szFileName = getInstance().getDeviceTypeValue().getKey();
            listCommandItem.addAll(DeviceCommand.getInstance().getCommandList(szFileName));
        } else if (getInstance().getDeviceTypeValue() == DeviceModel.TYPE_MODEL_GEO_RTK_SR3) {
            String szFileName = getInstance().getDeviceTypeValue().getKey();
            listCommandItem.addAll(DeviceCommand.getInstance().getDeviceCommands(szFileName));
        }

        listCommandItem.addAll(DeviceCommand.getInstance().getInitialItems());

        return listCommandItem;
    }

    public DataLink getConnection() {
        return connection;
    }

    /**
     * On first use with TYPE_UNKNOWN, takes the first model of the first GNSS factory of the app
     * configuration through setDeviceType; with no such model it stays TYPE_UNKNOWN.
     */
    public DeviceModel getDeviceTypeValue() {
        if (deviceType == DeviceModel.TYPE_UNKNOWN) {
            AppId config = AppHelper.getConfig();
            DeviceCategory category = DeviceCategory.TYPE_GNSS;
            ArrayList<FactoryType> listFactoryType = config.getFactoryTypesFor(category);
            if (listFactoryType.size() > 0) {
                ArrayList<DeviceModel> listDeviceModel = listFactoryType.get(0).getModels(category);
                if (listDeviceModel.size() > 0) {
                    setDeviceType(listDeviceModel.get(0));
                }
            }
        }

        return deviceType;
    }

    /**
     * Stores the context used by local links and the mock provider, and starts periodicTask after
     * one second.
     */
    public void initContext(Context context) {
        // 保存应用的上下文
        this.context = context;
        overTimeWarned = AppHelper.getConfig() == AppId.APP_ID_SURVEY_CUSTOMIZE_B;
        timerHandler.postDelayed(periodicTask, 1000);
    }

    /**
     * Clears the parser's buffered state.
     */
    public void stopNmea() {
        nmeaManager.clear();
    }

    public boolean isReconnect() {
        return reconnecting;
    }

    public boolean isNmeaRunning() {
        if (nmeaManager != null) {
            return nmeaManager.isTiltSurveyEnabled();
        }
        return false;
    }

    public boolean isNtripDisabled() {
        return ntripDisabled;
    }

    public boolean isActivityShown() {
        return activityShown;
    }

    /**
     * A positive allowed-functions code for the menu queues message 4 with that code and returns
     * true; 0 or less returns false with no UI.
     */
    public boolean checkOverTime(MenuType menu) {
        int nCode = SoftwareAuthorization.getInstance().getAllowedFunctions(menu);
        if (nCode > 0) {
            Message message = new Message();
            message.what = 4;

            Bundle bundle = new Bundle();
            bundle.putInt("OverTimeCode", nCode);
            message.setData(bundle);

            if (handler != null) {
                handler.sendMessage(message);
            }

            return true;
        }

        return false;
    }

    /**
     * Shows the antenna-height confirmation once per connection; for one command type it only
     * marks it shown.
     */
    public void showAffirmDialog() {
        if (affirmShown) {
            return;
        }

        affirmShown = true;

        if (DeviceCommand.getInstance().getCommandType() == CommandType.TYPE_COMMAND_TERSUS) {
            return;
        }

        handler.sendEmptyMessage(5);
    }

    /**
     * Success resets session state (first fix, antenna dialog, IMEI check), enables reconnection,
     * announces it and sends message 2 for the command batch. Failure announces it, posts an
     * unlock, returns to FAIL and sends message 3.
     */
    public void onConnectResult(boolean success) {
        if (success) {
            firstFix = true;
            affirmShown = false;
            reconnecting = true;
            DeviceManager.getInstance().resetState();
            ImeiChecker.checkCounter = 0;
            ImeiChecker.imeiValid = true;
            SpeechAnnouncer.getInstance().speakNow(AppHelper.getStringById(R.string.main_menu_device)
                    + " " + AppHelper.getStringById(R.string.string_prompt_connect_success));
            connectState = ConnectState.SUCCESS;
            handler.sendEmptyMessage(2);
        } else {
            SpeechAnnouncer.getInstance().speakNow(AppHelper.getStringById(R.string.main_menu_device)
                    + " " + AppHelper.getStringById(R.string.string_prompt_connect_failed));
            EventPoster.postLock(false);
            connectState = ConnectState.FAIL;
            counter = 0;
            handler.sendEmptyMessage(3);
        }
    }

    /**
     * Resets session state, clears cached fixes and solutions under the lock, sends a final
     * report, then message 10 for the restart event and 11 to remove the mock provider.
     */
    public void onDisconnect() {
        DeviceManager.getInstance().resetState();
        refStation = null;
        reconnecting = false;
        connectState = ConnectState.FAIL;
        counter = 0;
        EventPoster.postConnectionChanged(false);
        SpeechAnnouncer.getInstance().speakNow(AppHelper.getStringById(R.string.string_prompt_connection_disconnected));
        synchronized (LiveLocationCache.lock) {
            LiveLocationCache.getInstance().clear();
            LocationSolution.getInstance().clear();
        }
        refreshReport();
        sendDisconnectMsg();
        handler.sendEmptyMessage(11);
    }

    /**
     * Converts a platform Location into a location item and sends it down the same path as parsed
     * fixes; the extras keys read here are those broadcastLocation writes.
     */
    public void onLocation(Location location) {

        Bundle bundle = location.getExtras();

        // 根据 Location 构造 解析的item
        tagGnssLocationItem gnssLocationItem = new tagGnssLocationItem();
        if (null != bundle) {
            gnssLocationItem.setGgaSatInLock(bundle.getInt("satellites", 0));
            // Solution type is read from four keys, each later one overriding when present: a
            // bundle with only "status" = 4 yields FixType.fromValue(4); with none of them it
            // stays single.
            gnssLocationItem.setSolutionType(FixType.fromValue(bundle.getInt("SolutionType", FixType.FIX_TYPE_GPS.getValue())));
            gnssLocationItem.setSolutionType(FixType.fromValue(bundle.getInt("postype", gnssLocationItem.getSolutionType().getValue())));
            gnssLocationItem.setSolutionType(FixType.fromValue(bundle.getInt("status", gnssLocationItem.getSolutionType().getValue())));
            gnssLocationItem.setSolutionType(FixType.fromValue(bundle.getInt("diffStatus", gnssLocationItem.getSolutionType().getValue())));
        } else {
            gnssLocationItem.setSolutionType(FixType.FIX_TYPE_GPS);
        }

        gnssLocationItem.setLatitude(location.getLatitude());
        gnssLocationItem.setLongitude(location.getLongitude());
        gnssLocationItem.setAltitude(location.getAltitude());
        gnssLocationItem.setHrms(location.getAccuracy());
        gnssLocationItem.setVelocity(location.getSpeed());
        gnssLocationItem.setAzimuth(location.getBearing());

        // 设置 定位时间
        java.util.Date date = new java.util.Date(location.getTime());
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        tagDateTime dateTime = new tagDateTime();
        dateTime.setYear(calendar.get(Calendar.YEAR));
        dateTime.setMonth(calendar.get(Calendar.MONTH) + 1);
        dateTime.setDay(calendar.get(Calendar.DAY_OF_MONTH));
        dateTime.setHour(calendar.get(Calendar.HOUR_OF_DAY));
        dateTime.setMinute(calendar.get(Calendar.MINUTE));
        dateTime.setSecond(calendar.get(Calendar.SECOND));
        dateTime.setMillisecond(calendar.get(Calendar.MILLISECOND));
        gnssLocationItem.setDateTime(dateTime);

        if (null != bundle) {
            gnssLocationItem.setVrms((float) bundle.getDouble("Vrms", 0.0));
            gnssLocationItem.setErms((float) bundle.getDouble("Erms", 0.0));
            gnssLocationItem.setNrms((float) bundle.getDouble("Nrms", 0.0));
            gnssLocationItem.setPdop((float) bundle.getDouble("Pdop", 0.0));
            gnssLocationItem.setHdop((float) bundle.getDouble("Hdop", 0.0));
            gnssLocationItem.setVdop((float) bundle.getDouble("Vdop", 0.0));
            // Age starts from the int AgeOfDiff key and is overridden by float age, diffAge and
            // diffcorrectionage when present. Bundle's typed getters return the default for a key
            // stored with another type, so the double keys above and the float keys here do not
            // overwrite each other.
            gnssLocationItem.setAgeOfDiff(bundle.getInt("AgeOfDiff", 0));

            gnssLocationItem.setAgeOfDiff(bundle.getFloat("age", gnssLocationItem.getAgeOfDiff()));
            gnssLocationItem.setAgeOfDiff(bundle.getFloat("diffAge", gnssLocationItem.getAgeOfDiff()));
            gnssLocationItem.setAgeOfDiff(bundle.getFloat("diffcorrectionage", gnssLocationItem.getAgeOfDiff()));

            gnssLocationItem.setPdop(bundle.getFloat("PDOP", gnssLocationItem.getPdop()));
            gnssLocationItem.setVrms(bundle.getFloat("VRMS", gnssLocationItem.getVrms()));
            gnssLocationItem.setPdop(bundle.getFloat("pdop", gnssLocationItem.getPdop()));
            gnssLocationItem.setHdop(bundle.getFloat("hdop", gnssLocationItem.getHdop()));
            gnssLocationItem.setVdop(bundle.getFloat("vdop", gnssLocationItem.getVdop()));
            gnssLocationItem.setHrms(bundle.getFloat("hrms", gnssLocationItem.getHrms()));
            gnssLocationItem.setVrms(bundle.getFloat("vrms", gnssLocationItem.getVrms()));

            gnssLocationItem.setBaseId(bundle.getString("diffID", ""));
        }

        nmeaListener.onLocationItemCallBack(gnssLocationItem);
    }

    /**
     * These three entry points let other sources feed items through nmeaListener, so their data
     * gets the same cache, broadcast and base handling.
     */
    public void onLocationItem(tagGnssLocationItem gnssLocationItem2) {
        nmeaListener.onLocationItemCallBack(gnssLocationItem2);
    }

    public void onRefStationItem(tagGnssRefStationItem gnssRefStationItem2) {
        nmeaListener.onRefStationItemCallBack(gnssRefStationItem2);
    }

    public void onSatelliteInfo(tagSatelliteInfoListItem satelliteInfoListItem) {
        nmeaListener.onSatelliteInfoListCallBack(satelliteInfoListItem);
    }

    public void setDataListener(DataListener dataListener) {
        this.dataListener = dataListener;
    }

    /**
     * Makes the next tick run the NTRIP auto-connect check.
     */
    public void resetCounter() {
        ntripCountdown = 0;
    }

    /**
     * Ends the pause and restores the tilt-survey flag saved by setSaveEnabled.
     */
    public void resumeNmea() {
        paused = false;
        if (null != nmeaManager) {
            nmeaManager.setTiltSurveyEnabled(saveEnabled);
        }
    }

    // 发送数据
    public boolean sendData(int nLen, byte[] data) {
        // Writes raw bytes to the link, logging them first when debug logging is on; returns false
        // when no link exists.
        if (connection == null) {
            return false;
        }

        if (!AppHelper.defaultText.isEmpty()) {
            sendHeader(nLen, data, 0);
        }

        return connection.writeBytes(nLen, data);
    }
}
