/*
 * Owns the single data link to a total station and carries it through its connection states.
 * setConnectionType builds the link for a link type and attaches receiveListener. connect() moves
 * the state from FAIL to CONNECTING and opens the link. connectListener records the outcome and
 * posts to messageHandler, which on success stages TpsDeviceCommand's startup commands and may
 * open TpsCommandSendActivity. Each received chunk is optionally logged, then handed to an extra
 * listener, CodeServerClient and TpsCommand, while a self-reposting runnable polls
 * SurveyModeManager and counts ticks without data.
 */
package com.melvilor.device.tps.command;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.alpha.surpro.R;
import com.melvilor.base.AppHelper;
import com.melvilor.base.ByteUtils;
import com.melvilor.base.DebugFileManager;
import com.melvilor.base.widget.MessageDialog;
import com.melvilor.device.command.CommandItem;
import com.melvilor.device.command.DeviceLinkType;
import com.melvilor.device.command.DeviceModel;
import com.melvilor.device.connect.DeviceConnectActivity;
import com.melvilor.device.connect.TpsConnectWarningActivity;
import com.melvilor.device.location.SurveyPointLocator;
import com.melvilor.software.SoftwareActivateActivity;
import com.melvilor.software.SoftwareAuthorization;
import com.melvilor.software.setting.SpeechAnnouncer;

import app.device.link.AlphaBleLink;
import app.device.link.AlphaTspadSerial;
import app.device.link.BleAllyNavDevice;
import app.device.link.BleAlphaLink;
import app.device.link.BleLink;
import app.device.link.BluetoothConnection;
import app.device.link.BluetoothCustomLink;
import app.device.link.BluetoothDataLink;
import app.device.link.BluetoothIcegpsLink;
import app.device.link.BluetoothSerialLink;
import app.device.link.ConnectListener;
import app.device.link.DataLink;
import app.device.link.DataListener;
import app.device.link.FileDataLink;
import app.device.link.FoifTspadSerial;
import app.device.link.TcpLink;
import app.device.link.NtripClientLink;
import app.device.link.OfflineLink;
import app.device.link.SerialLink;
import app.device.link.UdpLink;
import app.device.link.UsbSerialLink;
import app.device.link.WifiGeomaxLink;
import app.event.EventPoster;
import app.advert.CodeServerClient;

import java.util.ArrayList;

//CLASS:TpsConnectManager
public class TpsConnectManager
{
	//设备链接成功后首先发送命令
    private ConnectListener connectListener = new ConnectListener()
    {
        // Called by the link once open() finishes. A result that arrives when the state is no
        // longer CONNECTING (for example after disconnect() set FAIL) is dropped and the link is
        // closed again. On success, the flag and SUCCESS state are set before message 2 is posted,
        // so the startup list is built for a link already marked connected.
        @Override
        public void onResult(boolean bConnect)
        {
            //当前不是连接状态
            if (connectState != ConnectListener.ConnectState.CONNECTING)
            {
                disconnect();
                return;
            }
            TpsCommand.getInstance().initialize();
            if (bConnect)
            {
                SpeechAnnouncer.getInstance().enqueue(AppHelper.getStringById(R.string.main_menu_device) + " " + AppHelper.getStringById(R.string.string_prompt_connect_success));

                connected = true;

                connectState = ConnectListener.ConnectState.SUCCESS;

                TpsDeviceCommand.getInstance().readBattery();

                messageHandler.sendEmptyMessage(2);
            }
            else
            {
                SpeechAnnouncer.getInstance().enqueue(AppHelper.getStringById(R.string.main_menu_device) + " " + AppHelper.getStringById(R.string.string_prompt_connect_failed));

                EventPoster.postOverlay(false);
                
                connectState = ConnectListener.ConnectState.FAIL;

                messageHandler.sendEmptyMessage(3);
            }
        }

        // Clears both the state and the connected flag, unlike disconnect(), which leaves the flag
        // set. The locator and bearing are also reset, so values from the lost link are not kept.
        @Override
        public void onConnectionLost()
        {
            connectState = ConnectListener.ConnectState.FAIL;
            connected = false;

            EventPoster.postBusy(false);
            
			messageHandler.sendEmptyMessage(10);

            TpsCommand.getInstance().initialize();

            SurveyPointLocator.getInstance().reset();

            EventPoster.postBearing(0.0, 0.0);

            SpeechAnnouncer.getInstance().enqueue(AppHelper.getStringById(R.string.string_prompt_connection_disconnected));
        }
    };


	/**
	 * Time in ms of the previous received chunk, used for the elapsed-time field of the receive
	 * log; it is -1 before any chunk arrives.
	 */
	private long lastReceiveTime = -1;

    private DataListener receiveListener = new DataListener()
    {
        @Override
        public void onData(int iLength, byte[] data)
        {
			// Receive logging runs only when AppHelper.emptyText is non-empty, and that same text
			// is passed to DebugFileManager as its first argument.
			if (!AppHelper.emptyText.isEmpty())
			{
				int nReceiveTime = (int) (System.currentTimeMillis() - lastReceiveTime);
				
				lastReceiveTime = System.currentTimeMillis();
				// The elapsed time must fit a two-byte field. Values below 0 or above 100000
				// become 0, and values above 5000 are capped, so 7000 ms is logged as 5000 and
				// 200000 ms as 0.
				if (nReceiveTime < 0 || nReceiveTime > 100000.0)
					nReceiveTime = 0;
				
				if(nReceiveTime > 5000)
					nReceiveTime = 5000;
				
				// record header: ">>>", command type, length, elapsed time, then the data
				byte[] byteRecord = new byte[10+iLength];
				byteRecord[2]='>';
				byteRecord[1]='>';
				byteRecord[0]='>';

				// Offsets 3, 5 and 7 each take a two-byte short. Byte 9 stays zero here (logPacket
				// uses it for a data type), and the payload starts at offset 10.
				ByteUtils.putShort((short) TpsDeviceCommand.getInstance().getCommandType().getCode(), byteRecord, 3); 
				ByteUtils.putShort((short) iLength, byteRecord, 5);
				ByteUtils.putShort((short) nReceiveTime, byteRecord, 7);
				System.arraycopy(data, 0, byteRecord, 10, iLength);
				
				DebugFileManager.appendToLogFile(AppHelper.emptyText, byteRecord, byteRecord.length);
			}

            if (dataListener != null)
            {
                dataListener.onData(iLength, data);
            }
			
			// Any incoming data resets reconnectRunnable's tick counter, so its over-time branch
			// runs only after more than 20 ticks without a chunk.
			overTimeCount = 0;
            CodeServerClient.getInstance().sendData(iLength, data);

            TpsCommand.getInstance().onData(data, iLength);
        }
    };

    private static TpsConnectManager instance = null;

    public static TpsConnectManager getInstance()
    {
        if (instance == null)
        {
            instance = new TpsConnectManager();

        }
        return instance;
    }

    private Handler messageHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                //注册超期
                case 4:
                {
                    // OverTimeCode is a bit mask, and the first set bit in the order 0x01, 0x02,
                    // 0x04, 0x08 picks the text; for example, 0x06 shows the 0x02 text. With none
                    // of these bits set, the dialog text stays empty.
                    Bundle bundle = msg.getData();
                    int iOverTimeCode = bundle.getInt("OverTimeCode");

                    String strAuthorization = "";
					if (0 < (iOverTimeCode & 0x01))
					{
                        if (SoftwareAuthorization.getInstance().getMainExpiry() <= 20000000)
                        {
                            strAuthorization = AppHelper.currentActivity.getString(R.string.toast_register_inform_error1);
                        }
                        else
                        {
                            strAuthorization = AppHelper.currentActivity.getString(R.string.toast_register_inform_error2);
                        }
					}
					else if (0 < (iOverTimeCode & 0x02))
					{
                        // For bit 0x02, a restricted edition always gets error4. Otherwise the sub
                        // expiry picks error1 or error2 the same way the main expiry does for bit
                        // 0x01.
                        if (AppHelper.getConfig().isRestrictedEdition())
                        {
                            strAuthorization = AppHelper.currentActivity.getString(R.string.toast_register_inform_error4);
                        }
                        else
                        {
                            if(SoftwareAuthorization.getInstance().getSubExpiry() <= 20000000)
                            {
                                strAuthorization = AppHelper.currentActivity.getString(R.string.toast_register_inform_error1);
                            }
                            else
                            {
                                strAuthorization = AppHelper.currentActivity.getString(R.string.toast_register_inform_error2);
                            }
                        }
					}
                    else if (0 < (iOverTimeCode & 0x04))
                    {
                        strAuthorization = AppHelper.currentActivity.getString(R.string.toast_register_inform_error4);
                    }
                    else if (0 < (iOverTimeCode & 0x08))
                    {
                        strAuthorization = AppHelper.currentActivity.getString(R.string.toast_register_inform_error3);
                    }

					MessageDialog messageDialog = new MessageDialog(AppHelper.currentActivity, 
									AppHelper.currentActivity.getString(R.string.toast_register_inform_title),
									strAuthorization,
									AppHelper.currentActivity.getString(R.string.button_to_activate),
									AppHelper.currentActivity.getString(R.string.button_cancel));
					messageDialog.setListener(new MessageDialog.OnButtonClickListener()
					{
						@Override
						public void onPositiveClick(View v, DialogInterface dialog, int id)
						{
							Intent intent = new Intent(AppHelper.currentActivity, SoftwareActivateActivity.class);
							AppHelper.startActivity(intent);
						}
						
						@Override
						public void onNegativeClick(View v, DialogInterface dialog, int id)
						{
						}
					});
					
					messageDialog.show();
                }
                break;

                // \u8fde\u63a5\u5931\u8d25
                case 3:
                    AppHelper.showToast(AppHelper.getStringById(R.string.string_prompt_connection_failed));
                    break;

                // \u8fde\u63a5\u6210\u529f
                case 2:
                {
					// When TpsConnectWarningActivity is visible, the overlay goes on first and the
					// send activity opens whenever there are commands. Otherwise the commands are
					// staged, but the send activity opens only if DeviceConnectActivity is not
					// active, and the overlay goes on afterwards.
					if(TpsConnectWarningActivity.isVisible)
					{
						EventPoster.postOverlay(true);
						
						ArrayList<CommandItem> commandList = getCommandList();
						if (null != commandList && commandList.size() > 0)
						{
							TpsCommandManager.getInstance().setCommands(commandList);
							Intent intent = new Intent();
							intent.setClass(AppHelper.currentActivity, TpsCommandSendActivity.class);
							intent.putExtra("ConnectSuccess", true);
							AppHelper.startActivity(intent);
						}
					}
					else
					{
						ArrayList<CommandItem> commandList = getCommandList();
						if (null != commandList && commandList.size() > 0)
						{
							TpsCommandManager.getInstance().setCommands(commandList);
							if(!DeviceConnectActivity.isActive)
							{
								Intent intent = new Intent();
								intent.setClass(AppHelper.currentActivity, TpsCommandSendActivity.class);
								intent.putExtra("ConnectSuccess", true);
								AppHelper.startActivity(intent);
							}

						}
						EventPoster.postOverlay(true);
					}
				 }
                break;

            }
        }
    };

    /**
     * Ticks of reconnectRunnable since the last received chunk, connect() call or over-time check;
     * each of these resets it to 0.
     */
    private int overTimeCount = 0;

    /**
     * One optional extra consumer of received data, called before TpsCommand; setDataListener
     * replaces it and clearDataListener removes it.
     */
    private DataListener dataListener = null;

    /**
     * Set true on a successful connect and false on connection loss or link replacement.
     * disconnect() does not change it, so it can differ from connectState.
     */
    boolean connected = false;

    private Handler handler = new Handler();

    /**
     * Polls SurveyModeManager on every 500 ms tick once startOverTimeCheck has posted it. After 21
     * ticks without data (about 10 s), a FAIL state with the connected flag still set, as
     * disconnect() leaves it, relabels the link and posts an exit event. The counter is then reset
     * in either case.
     */
    Runnable reconnectRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            SurveyModeManager.getInstance().poll();

			++overTimeCount;

			if (overTimeCount > 20)
			{
				if (connectState == ConnectListener.ConnectState.FAIL && connected)
				{
					if (connection != null)
					{
						connection.setLabel("Auto reconnect");
					
						EventPoster.postExit();
					}
				}
				
				overTimeCount = 0;
				
			}
            handler.postDelayed(reconnectRunnable, 500); 
        }
    };

    /**
     * FAIL doubles as the idle state: connect() proceeds only from FAIL, and disconnect() always
     * returns to it.
     */
    private ConnectListener.ConnectState connectState = ConnectListener.ConnectState.FAIL;

    private DeviceModel deviceType = DeviceModel.TYPE_UNKNOWN;

    private boolean connectResult = false;

    /**
     * The current link, which stays null until setConnectionType picks a listed type. While it is
     * null, every send, connect and disconnect call returns false.
     */
    private DataLink connection = null;

    public TpsConnectManager()
    {
    }

    // \u8bbe\u7f6e\u8fde\u63a5\u8bbe\u5907
    public void setConnectionTypeWithId(DeviceLinkType deviceStatus, int nBluetoothWifi)
    {
        setConnectionType(deviceStatus);
    }


    /**
     * Both command singletons switch here, so TpsDeviceCommand (startup lists) and TpsCommand
     * (incoming data) stay on the same device model.
     */
    public void setDeviceType(DeviceModel deviceType)
    {
        this.deviceType = deviceType;
        TpsDeviceCommand.getInstance().switchDevice(this.deviceType);
        TpsCommand.getInstance().selectCommand(deviceType);
    }

    /**
     * Returns false when no link exists; otherwise it returns the link's setSource result, which
     * is also kept in connectResult.
     */
    public boolean sendCommandString(String strText)
    {
        if (this.connection == null)
            return false;

        connectResult = this.connection.setSource(strText);
        return connectResult;
    }

    public void clearDataListener()
    {
		this.dataListener = null;
	}

	/**
	 * Writes an outgoing record with marker "<<<", the length at offset 5 and the data type at
	 * offset 9, leaving offsets 3 and 7 zero. Callers in this class always pass type 0.
	 */
	public void logPacket(int length, byte[] data, int dataType) {
		byte[] file = new byte[10 + length]; 

		file[2] = '<'; 
		file[1] = '<'; 
		file[0] = '<';

		ByteUtils.putShort((short) length, file, 5);
		file[9] = (byte) dataType;
		System.arraycopy(data, 0, file, 10, length);
		DebugFileManager.appendToLogFile(AppHelper.emptyText, file, file.length);
	}

    /**
     * An offline link, including no link at all, gets no startup commands. Otherwise the device's
     * list is copied into a new list, so changing the result leaves the source list unchanged.
     */
    public ArrayList<CommandItem> getCommandList()
    {
        ArrayList<CommandItem> listResult = new ArrayList<>();

        if (this.isOffline())
            return listResult;

        ArrayList<CommandItem> listCommands = TpsDeviceCommand.getInstance().getCommandList();
        listResult.addAll(listCommands);

        return listResult;
    }

    /**
     * Returns true once open() is called, not when the link is up; the outcome arrives later in
     * connectListener.onResult. The state is set to CONNECTING and the listener is attached before
     * open(), because onResult drops any result seen in another state.
     */
    public boolean connect()
    {
        if (this.connection == null)
            return false;

        if (ConnectListener.ConnectState.FAIL != this.getConnectState())
        {
            return false;
        }

        this.connectState = ConnectListener.ConnectState.CONNECTING;

        this.connection.setStatusListener(this.connectListener);
        this.overTimeCount = 0;
        this.connection.open();

        return true;
    }

    /**
     * The state becomes FAIL before close(), so a result arriving during or after closing is
     * discarded by onResult. The connected flag is left as it was.
     */
    public boolean disconnect()
    {
        if (this.connection == null)
            return false;

        connectState = ConnectListener.ConnectState.FAIL;

        this.connection.close();

        return true;
    }

    public ConnectListener.ConnectState getConnectState()
    {
        return this.connectState;
    }

    public DeviceLinkType getDeviceStatus()
    {
        if (this.connection != null)
            return this.connection.getType();

        return DeviceLinkType.UNKNOWN;
    }

    public DeviceModel getDeviceType()
    {
        return this.deviceType;
    }

	/**
	 * Starts the watchdog only when the configuration enables it. The first tick runs after 1000
	 * ms and later ticks every 500 ms.
	 */
	public void startOverTimeCheck()
	{
		if(!AppHelper.getConfig().isOverTimeCheckEnabled())
			return;
		handler.postDelayed(reconnectRunnable, 1000);
	}

    public boolean isConnected()
    {
        return this.connected;
    }

    public boolean isOffline()
    {
        if (connection == null)
            return true;
        
        return connection.getType() == DeviceLinkType.OFFLINE;
    }

    public void setDataListener(DataListener dataListener)
    {
        this.dataListener = dataListener;
    }

    /**
     * The outgoing bytes are logged, when logging is on, before the write, so a failed write still
     * appears in the log.
     */
    public boolean sendBytes(int length, byte[] data)
    {
        if (connection == null)
            return false;

		if (!AppHelper.emptyText.isEmpty())
		{
			logPacket(length, data, 0);
        }

        return connection.writeBytes(length, data);

    }

    /**
     * Null or empty text is refused before anything is logged or written. Logging uses the
     * string's platform-default byte encoding.
     */
    public boolean sendText(String data)
    {
        if (connection == null || data == null || data.isEmpty())
            return false;

        if (!AppHelper.emptyText.isEmpty())
        {
            byte[] byteData = data.getBytes();
            logPacket(byteData.length, byteData, 0);
		}

        return connection.writeText(data);

    }
	
    public void setConnected(boolean connected)
    {
        this.connected = connected;
    }

	/**
	 * An existing link of the same type is kept, so a repeated call does not reconnect. Any other
	 * type replaces the link and attaches receiveListener to the new one, which gets its status
	 * listener only in connect(). An unlisted type leaves no link at all.
	 */
	public void setConnectionType(com.melvilor.device.command.DeviceLinkType type) {
		if (type == null) {
			return;
		}
		if (connection != null && connection.getType() == type) {
			return;
		}
		if (connection != null) {
			// The old link loses its status listener before close(), so its closing cannot reach
			// connectListener. disconnect() resets the state, and the flag is reset here.
			connection.setStatusListener(null);
			disconnect();
			connected = false;
		}
		switch (type) {
		case OFFLINE:
			connection = new OfflineLink();
			break;
		case BLUETOOTH:
			connection = new BluetoothConnection();
			break;
		case COM:
			connection = new SerialLink();
			break;
		case COM_ALPHA_TSPAD:
			connection = new AlphaTspadSerial();
			break;
		case COM_FOIF_TSPAD:
			connection = new FoifTspadSerial();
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
		case BLUETOOTH_ICEGPS_BLE:
			connection = new BluetoothIcegpsLink(AppHelper.currentActivity);
			break;
		case BLUETOOTH_BLE:
			connection = new BleLink(AppHelper.currentActivity);
			break;
		case BLUETOOTH_BLE_ALPHA:
			connection = new BleAlphaLink(AppHelper.currentActivity);
			break;
		case BLUETOOTH_ALLY_NAV_BLE:
			connection = new BleAllyNavDevice(AppHelper.currentActivity);
			break;
		case BLUETOOTH_ALPHA_BLE:
			connection = new AlphaBleLink(AppHelper.currentActivity);
			break;
		case BLUETOOTH_BLE_FMI:
			connection = new BluetoothSerialLink(AppHelper.currentActivity);
			break;
		case BLUETOOTH_BLE_CUSTOM:
			connection = new BluetoothCustomLink(AppHelper.currentActivity);
			break;
		case BLUETOOTH_CUSTOM:
			connection = new BluetoothDataLink();
			break;
		case NETWORK_NTRIP_CLINT:
			connection = new NtripClientLink();
			break;
		case DEBUG:
			connection = new FileDataLink();
			break;
		case USB:
			connection = new UsbSerialLink();
			break;

		default:
			connection = null;
			break;
		}
		if (connection != null) {
			connection.setDataConsumer(receiveListener);
		}
	}
}
