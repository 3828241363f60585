/*
 * Owns the one active device link and joins it to the NMEA parser and to the device's command
 * protocol. setTransportType builds a link for a DeviceLinkType and hands it dataReceiver, which
 * passes each incoming block to an optional outside listener and then to the parser, whose
 * location callback updates ReferenceLocation and posts a display refresh. connect opens the link,
 * and when the link reports success the protocol's initial commands are written; connectState lets
 * results arriving after a disconnect be discarded. keepAlive treats each call as a tick: it sends
 * periodic heartbeats for ZX protocols and posts a tick event after a stretch without data while
 * the state is FAIL. Only the instance built by getInstance has a parser, and commandProtocol, set
 * by applyDeviceModel, is read on a successful connect and on every sendBytes.
 */
package com.melvilor.device.command;

import com.melvilor.base.AppHelper;
import com.melvilor.device.location.ReferenceLocation;
import com.melvilor.nmeaparse.NmeaParseManage;
import com.melvilor.nmeaparse.ParseType;
import com.melvilor.nmeaparse.iNmeaOutputListener;
import com.melvilor.nmeaparse.tagGnssLocation2Item;
import com.melvilor.nmeaparse.tagGnssLocationItem;
import com.melvilor.nmeaparse.tagGnssPoseSensorItem;
import com.melvilor.nmeaparse.tagGnssRefStationItem;
import com.melvilor.nmeaparse.tagSatelliteInfoListItem;
import com.melvilor.software.settings.DeviceConnectConfig;
import app.device.link.AlphaBleLink;
import app.device.link.BleAllyNavDevice;
import app.device.link.BleAlphaLink;
import app.device.link.BleLink;
import app.device.link.BluetoothComLink;
import app.device.link.BluetoothConnection;
import app.device.link.BluetoothCustomLink;
import app.device.link.BluetoothDataLink;
import app.device.link.BluetoothGdmLink;
import app.device.link.BluetoothIcegpsLink;
import app.device.link.BluetoothLink;
import app.device.link.BluetoothQxwzLink;
import app.device.link.BluetoothSerialLink;
import app.device.link.BluetoothTiltLink;
import app.device.link.ConnectListener;
import app.device.link.DataLink;
import app.device.link.DataListener;
import app.device.link.FileDataLink;
import app.device.link.LocalSouthLink;
import app.device.link.LocalT8ProLink;
import app.device.link.LocationLink;
import app.device.link.LovdSerialLink;
import app.device.link.MockQxwzLink;
import app.device.link.TcpLink;
import app.device.link.UdpLink;
import app.device.link.NmeaSimulator;
import app.device.link.NmeaSimulator2;
import app.device.link.NtripClientLink;
import app.device.link.PsicSimulator;
import app.device.link.QxWzSdkLink;
import app.device.link.WifiGuoQingLink;
import app.device.link.SerialLink;
import app.device.link.SimulatedNmeaLink;
import app.device.link.T1SerialLink;
import app.device.link.T8ProSerialLink;
import app.device.link.Tf6762SerialLink;
import app.device.link.UbloxSerialLink;
import app.device.link.UsbSerialLink;
import app.device.link.WifiAlphaLink;
import app.device.link.WifiGeomaxLink;
import app.device.link.WifiLink;
import app.device.link.WifiZxLink;
import app.event.EventPoster;

import java.util.ArrayList;

/**
 * Singleton that receives parse-type changes from whichever command protocol applyDeviceModel
 * installs.
 */
public class ConnectionManager implements DirectionTypeRegistry.ParseTypeListener {
    /**
     * Shared instance; getInstance creates it on first use and attaches a fresh parser to it.
     */
    private static ConnectionManager instance;
    /**
     * Current link; while it is null, connect, disconnect, sendText, sendBytes and sendCommandText
     * all return false.
     */
    private DataLink transport;
    /**
     * Status callbacks; attached to the link in connect, and removed from an old link before
     * setTransportType replaces it.
     */
    private ConnectListener connectListener;
    /**
     * Optional outside consumer of raw incoming bytes; it receives each block before the parser
     * does.
     */
    private DataListener dataListener;
    iNmeaOutputListener nmeaListener;
    /**
     * FAIL is the only state from which connect starts; CONNECTING is set just before open, and
     * SUCCESS is set only by a successful result.
     */
    private ConnectListener.ConnectState connectState;
    /**
     * Outcome of the latest sendCommandText made while a link existed.
     */
    private boolean lastSendResult;
    /**
     * keepAlive ticks since the last incoming data; reset by data, by connect and after each time
     * it passes 10.
     */
    private int idleCounter;
    /**
     * Ticks left before the next ZX heartbeat; a value below zero triggers a send.
     */
    private int heartbeatCountdown;
    /**
     * keepAlive does nothing while this is false.
     */
    boolean enabled;
    /**
     * Assigned only in getInstance; the constructor leaves it null.
     */
    private NmeaParseManage nmeaParser;
    /**
     * Consumer given to every new link; it feeds the outside listener, the idle count and the
     * parser, in that order.
     */
    private DataListener dataReceiver;
    /**
     * Builds command lists and may reframe outgoing bytes; swapped only when the command type
     * changes.
     */
    private DeviceCommand commandProtocol;
    private DeviceCommandBase parseProtocol;

    public ConnectionManager() {
        transport = null;
        this.connectState = ConnectListener.ConnectState.FAIL;
        this.connectListener = new ConnectListener() {
            @Override
            public void onResult(boolean result) {
                // A result arriving when no connect is pending, such as after disconnect set FAIL,
                // is stale: the link is closed again and nothing is posted.
                if(ConnectionManager.this.connectState != ConnectListener.ConnectState.CONNECTING)
                {
                    ConnectionManager.this.disconnect();
                    return;
                }

                EventPoster.postEnabled(result);

                ConnectionManager.this.connectState = result ? ConnectListener.ConnectState.SUCCESS : ConnectListener.ConnectState.FAIL;

                // On success each initial command is written in list order as a text line ending
                // in CRLF; commandProtocol must already be set here, and the sendText results are
                // not checked.
                if (result) {
                    ArrayList<CommandItem> commandItems = ConnectionManager.this.commandProtocol.getInitialItems();
                    if (commandItems != null) {
                        for (int i = 0; i < commandItems.size(); i++) {
                            ConnectionManager.this.sendText(((CommandItem) commandItems.get(i)).command + "\r\n");
                        }
                    }

                }
            }

            @Override
            public void onConnectionLost() {
                // Returning to FAIL lets connect be called again; the parser and the reference
                // location are cleared so nothing from the lost session carries over.
                ConnectionManager.this.connectState = ConnectListener.ConnectState.FAIL;
                EventPoster.postSilent(false);
                ConnectionManager.this.nmeaParser.clear(); 
                ReferenceLocation.getInstance().reset();
                ConnectionManager.this.refreshDisplay();
            }
        };
        this.dataListener = null;
        this.dataReceiver = new DataListener() {
            @Override
            public void onData(int nSize, byte[] pData) {
                // The outside listener sees the bytes first; then the idle count resets and the
                // parser consumes the same buffer, with location output arriving through
                // nmeaListener.
                if (ConnectionManager.this.dataListener != null) {
                    ConnectionManager.this.dataListener.onData(nSize, pData);
                }

                ConnectionManager.this.idleCounter = 0;
                ConnectionManager.this.nmeaParser.processParse(pData, nSize);
            }
        };
        // Parser output; only location items are acted on, each one updating ReferenceLocation and
        // posting a refresh while ReferenceLocation.lock is held, and every other callback ignores
        // its item.
        this.nmeaListener = new iNmeaOutputListener() {
            @Override
            public void onLocationItemCallBack(tagGnssLocationItem item) {
                synchronized (ReferenceLocation.lock)
                {
                    ReferenceLocation.getInstance().updateLocation(item);
                    ConnectionManager.this.refreshDisplay();
                }
            }

            @Override
            public void onLocation2ItemCallBack(tagGnssLocation2Item item) {
            }

            @Override
            public void onPoseSensorItemCallBack(tagGnssPoseSensorItem item) {
            }

            @Override
            public void onSatelliteInfoListCallBack(tagSatelliteInfoListItem item) {
            }

            @Override
            public void onRefStationItemCallBack(tagGnssRefStationItem item) {
            }

            @Override
            public void onDeviceRespondCallBack(String msg) {
            }
        };
        this.idleCounter = 0;
        this.heartbeatCountdown = 0;
        this.enabled = false;
        this.connectState = ConnectListener.ConnectState.FAIL;
        this.lastSendResult = false;
        this.transport = null;
        this.nmeaParser = null;
        this.commandProtocol = null;
        this.parseProtocol = null;
    }

    public static ConnectionManager getInstance() {
        if (instance == null) {
            instance = new ConnectionManager();
            // The parser is made here rather than in the constructor, with tilt survey off and its
            // output sent to nmeaListener.
            instance.nmeaParser = new NmeaParseManage();
            instance.nmeaParser.setTiltSurveyEnabled(false);
            instance.nmeaParser.setOutputListener(instance.nmeaListener);
        }

        return instance;
    }

    @Override
    public void addNmeaListener(ParseType clsParseType) {
        // Called back by the active command protocol; the new parse type applies to all data
        // parsed afterwards.
        this.nmeaParser.setParseType(clsParseType);
    }

    /**
     * True means an open was started, not that the link is up; the outcome comes later through
     * onResult. False when there is no link, or when a connect is pending or established.
     */
    public boolean connect() {
        if (this.transport == null) {
            return false;
        } else if (ConnectListener.ConnectState.FAIL != this.getConnectState()) {
            return false;
        } else {
            // In legacy configuration a Bluetooth name starting with T turns either of these
            // models into TX_RTK: "T5" (index 0) switches, while "RT5" (index 1) keeps the
            // configured model. Other models are left as they are.
            if (AppHelper.getConfig().isLegacyType()) {
                if (DeviceConnectConfig.getInstance().getModelType() == DeviceModel.TYPE_MODEL_GOOD_SURVEY_RTK) {
                    if (DeviceConnectConfig.getInstance().getBluetoothName().indexOf("T") == 0) {
                        applyDeviceModel(DeviceModel.TYPE_MODEL_TX_RTK);
                    } else {
                        applyDeviceModel(DeviceModel.TYPE_MODEL_GOOD_SURVEY_RTK);
                    }
                } else if (DeviceConnectConfig.getInstance().getModelType() == DeviceModel.TYPE_MODEL_ZX_RTK) {
                    if (DeviceConnectConfig.getInstance().getBluetoothName().indexOf("T") == 0) {
                        applyDeviceModel(DeviceModel.TYPE_MODEL_TX_RTK);
                    } else {
                        applyDeviceModel(DeviceModel.TYPE_MODEL_ZX_RTK);
                    }
                }
            }

            // CONNECTING must be set before open, since onResult treats a result in any other
            // state as stale.
            this.connectState = ConnectListener.ConnectState.CONNECTING;
            this.transport.setStatusListener(this.connectListener);
            this.idleCounter = 0;
            this.transport.open();
            return true;
        }
    }

    public boolean disconnect() {
        if (this.transport == null) {
            return false;
        } else {
            // FAIL is set before close so that any result the link reports afterward is discarded
            // by onResult.
            this.connectState = ConnectListener.ConnectState.FAIL;
            this.transport.close();
            return true;
        }
    }

    public ConnectListener.ConnectState getConnectState() {
        return this.connectState;
    }

    public DeviceLinkType getTransportType() {
        return this.transport != null ? this.transport.getType() : DeviceLinkType.UNKNOWN;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public void keepAlive() {
        if (this.enabled) {
            // ZX protocols only: the countdown starts at 0, so the first tick sends at once and
            // resets it to 2 or 25; after that it runs down to -1, sending every 3 ticks in legacy
            // mode and every 26 otherwise.
            if (this.commandProtocol != null && this.commandProtocol.getCommandType() == CommandType.TYPE_COMMAND_ZX) {
                --this.heartbeatCountdown;
                if (this.heartbeatCountdown < 0) {
                    if (AppHelper.getConfig().isLegacyType()) {
                        this.heartbeatCountdown = 2;
                    } else {
                        this.heartbeatCountdown = 25;
                    }

                    this.sendText("SET,HEART,60\r\n");
                }
            }

            // Data resets idleCounter, so passing 10 means 11 ticks without data; the tick event
            // is posted then only while a link exists in state FAIL, and the count restarts either
            // way.
            ++this.idleCounter;
            if (this.idleCounter > 10) {
                if (this.connectState == ConnectListener.ConnectState.FAIL && this.enabled && this.transport != null) {
                    EventPoster.postTick();
                }

                this.idleCounter = 0;
            }

        }
    }

    public void setDataListener(DataListener listener) {
        this.dataListener = listener;
    }

    public boolean sendText(String msg) {
        // Null or empty text is refused without touching the link; otherwise the link's writeText
        // result is returned.
        return this.transport != null && msg != null && !msg.isEmpty() ? this.transport.writeText(msg) : false;
    }

    public boolean sendBytes(int n, byte[] pBuff) {
        if (this.transport != null && this.commandProtocol != null) {
            // Bytes go to the link returned by unwrap rather than to the outer link; a null there
            // means nothing is sent.
            DataLink clsTransport = this.transport.unwrap();
            if (clsTransport == null) {
                return false;
            } else {
                // A non-null result is written, then processData(null, 0) is polled for further
                // chunks until it returns null or empty; a null first result sends the caller's
                // bytes unchanged, as with TrimbleCommand. True is returned whatever writeBytes
                // reports.
                byte[] buff = this.commandProtocol.processData(pBuff, n);
                if (buff != null) {
                    while(buff != null && buff.length > 0) {
                        clsTransport.writeBytes(buff.length, buff);
                        buff = this.commandProtocol.processData((byte[])null, 0);
                    }
                } else {
                    clsTransport.writeBytes(n, pBuff);
                }

                return true;
            }
        } else {
            return false;
        }
    }

    public void setEnabled(boolean status) {
        this.enabled = status;
    }

    public void setTransportType(DeviceLinkType type) {
        if (type != null) {
            // The same type keeps the existing link and its connection untouched.
            if (this.transport == null || this.transport.getType() != type) {
                if (this.transport != null) {
                    // The listener is removed before disconnect so that closing the old link
                    // cannot call back into this manager.
                    this.transport.setStatusListener((ConnectListener)null);
                    this.disconnect();
                }

                switch (type) {
                    case BLUETOOTH:
                        this.transport = new BluetoothConnection();
                        break;
                    case BLUETOOTH_CUSTOM:
                        this.transport = new BluetoothDataLink();
                        break;
                    case BLUETOOTH_COM:
                        this.transport = new BluetoothComLink();
                        break;
                    case BLUETOOTH_LAICA:
                        this.transport = new BluetoothLink(AppHelper.currentActivity);
                        break;
                    case BLUETOOTH_BLE:
                        this.transport = new BleLink(AppHelper.currentActivity);
                        break;
                    case BLUETOOTH_BLE_ALPHA:
                        this.transport = new BleAlphaLink(AppHelper.currentActivity);
                        break;
                    case BLUETOOTH_BLE_CUSTOM:
                        this.transport = new BluetoothCustomLink(AppHelper.currentActivity);
                        break;
                    case BLUETOOTH_ALPHA_BLE:
                        this.transport = new AlphaBleLink(AppHelper.currentActivity);
                        break;
                    case BLUETOOTH_BLE_FMI:
                        this.transport = new BluetoothSerialLink(AppHelper.currentActivity);
                        break;
                    case BLUETOOTH_ICEGPS_BLE:
                        this.transport = new BluetoothIcegpsLink(AppHelper.currentActivity);
                        break;
                    case BLUETOOTH_BLE_GIM:
                        this.transport = new BluetoothTiltLink(AppHelper.currentActivity);
                        break;
                    case BLUETOOTH_BLE_GDM:
                        this.transport = new BluetoothGdmLink(AppHelper.currentActivity);
                        break;
                    case BLUETOOTH_ALLY_NAV_BLE:
                        this.transport = new BleAllyNavDevice(AppHelper.currentActivity);
                        break;
                    case BLUETOOTH_QXWZ_SDK:
                        this.transport = new BluetoothQxwzLink();
                        break;
                    case WIFI:
                        this.transport = new WifiLink();
                        break;
                    case WIFI_ZX:
                        this.transport = new WifiZxLink();
                        break;
                    case WIFI_GuoQing:
                        this.transport = new WifiGuoQingLink();
                        break;
                    case WIFI_ALPHA:
                        this.transport = new WifiAlphaLink();
                        break;
                    case WIFI_QXWZ_SDK:
                        this.transport = new QxWzSdkLink();
                        break;
                    case NETWORK_TCP:
                        this.transport = new TcpLink();
                        break;
                    case NETWORK_UDP:
                        this.transport = new UdpLink();
                        break;
                    case WIFI_GEOMAX:
                        this.transport = new WifiGeomaxLink();
                        break;
                    case NETWORK_NTRIP_CLINT:
                        this.transport = new NtripClientLink();
                        break;
                    case COM:
                        this.transport = new SerialLink();
                        break;
                    case USB:
                        this.transport = new UsbSerialLink();
                        break;
                    case COM_UBLOX_8P:
                        this.transport = new UbloxSerialLink();
                        break;
                    case COM_T8PRO:
                        this.transport = new T8ProSerialLink();
                        break;
                    case COM_LOVD:
                        this.transport = new LovdSerialLink();
                        break;
                    case COM_TF6762:
                        this.transport = new Tf6762SerialLink();
                        break;
                    case COM_T1:
                        this.transport = new T1SerialLink();
                        break;
                    case DEMO:
                        this.transport = new NmeaSimulator();
                        break;
                    case DEMO_SOUTH:
                        this.transport = new PsicSimulator();
                        break;
                    case DEMO_ZX:
                        this.transport = new SimulatedNmeaLink();
                        break;
                    case DEMO_UNKNOWN:
                        this.transport = new NmeaSimulator2();
                        break;
                    case DEMO_QXWZ_SDK:
                        this.transport = new MockQxwzLink();
                        break;
                    case LOCAL:
                        this.transport = new LocationLink(AppHelper.currentActivity);
                        break;
                    case LOCAL_SOUTH:
                        this.transport = new LocalSouthLink(AppHelper.currentActivity);
                        break;
                    case LOCAL_T8PRO:
                        this.transport = new LocalT8ProLink(AppHelper.currentActivity);
                        break;
                    case DEBUG:
                        this.transport = new FileDataLink();
                        break;
                    default:
                        // An unlisted type leaves no link, so connect and every send return false
                        // until another type is set.
                        this.transport = null;
                }

                if (this.transport != null) {
                    // Only the data consumer is attached here; the status listener is attached in
                    // connect.
                    this.transport.setDataConsumer(this.dataReceiver);
                }

            }
        }
    }

    public void setTransportTypeFlagged(DeviceLinkType type, int flag) {
        // Bit 0 of flag makes these three BLE types use classic BLUETOOTH: flag 3 (3 & 1 = 1)
        // switches, flag 2 (2 & 1 = 0) keeps the BLE type; other types ignore the flag.
        if ((type == DeviceLinkType.BLUETOOTH_ALLY_NAV_BLE || type == DeviceLinkType.BLUETOOTH_BLE_ALPHA
                || type == DeviceLinkType.BLUETOOTH_BLE_FMI)
                && (flag & 1) > 0) {
            type = DeviceLinkType.BLUETOOTH;
        }

        this.setTransportType(type);
    }

    /**
     * The command protocol is replaced only when the command type changes, so reapplying a model
     * of the same type keeps its state. A new protocol reports parse types back through
     * addNmeaListener.
     */
    public void applyDeviceModel(DeviceModel modelInfo) {
        if (this.commandProtocol == null || modelInfo.getCommandType() != this.commandProtocol.getCommandType()) {
            this.commandProtocol = DirectionTypeRegistry.createCommand(modelInfo.getCommandType());
            this.commandProtocol.setListener(this);
        }

        // parseProtocol is swapped on its own whenever the model's parse type differs, whatever
        // happened to commandProtocol.
        if (this.parseProtocol == null || modelInfo.getParseType() != this.parseProtocol.getParseType()) {
            this.parseProtocol = DeviceCommandBase.createProtocol(modelInfo.getParseType());
        }

    }

    public boolean sendCommandText(String commandText) {
        if (this.transport != null) {
            // The text goes through the link's setSource rather than writeText, and its result is
            // kept in lastSendResult.
            this.lastSendResult = this.transport.setSource(commandText);
            return this.lastSendResult;
        } else {
            return false;
        }
    }

    public void clearDataListener() {
        this.dataListener = null;
    }

    public void refreshDisplay() {
        // Called after each location update and on connection loss.
        EventPoster.postCompletion();
    }
}
