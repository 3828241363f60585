/*
 * Gets correction data through the CorsManager singleton. open() checks the station code and
 * registers one process-wide data listener that forwards to the last instance that opened. It
 * applies the port and access point from the coordinate system and node type, then initialises
 * with the device ID and IMEI. After that it reports logon success at once. GGA text from
 * sendRequest or sendData goes to sendGga, and disconnect() stops the manager and reports
 * DISCONNECT_SUCCEED.
 */
package com.melvilor.device.ntrip;

import android.net.Network;

import com.melvilor.base.AppHelper;
import com.melvilor.base.AppId;
import com.melvilor.device.command.DeviceManager;

import cors.client.CorsManager;
import cors.client.DataListener;
import app.survey.config.CoordinateSystemType;
import app.survey.config.RtcmNodeType;

public class TaixuanNtripClient extends NtripConnection {
	/**
	 * These defaults apply if setCallback or setResultListener is never called before open().
	 */
	private RtcmNodeType nodeType = RtcmNodeType.TYPE_NODE_11;
	private CoordinateSystemType coordType = CoordinateSystemType.TYPE_CGCS2000;
	// 数据回调只注册一次
	private static boolean initialized = false;
	// 当前接收数据的实例
	private static volatile TaixuanNtripClient activeClient = null;
	
	public TaixuanNtripClient() {
		super();
	}

	@Override
	public NtripMode getStatus() {
		return NtripMode.MODE_TAIXUAN;
	}

	@Override
	public boolean isReady() {
		return (NetworkState.NETWORK_STATE_LOGON_SUCCEED == this.state);
	}

	@Override
	public void open() {
		if (isReady()) {
			return;
		}

		if (NetworkState.NETWORK_STATE_CONNECT_ING == this.state) {
			return;
		}
		// CONNECT_ING is reported before the station-code check, so an empty code gives
		// CONNECT_ING followed by CONNECT_FAILLD.
		this.state = NetworkState.NETWORK_STATE_CONNECT_ING;
		if (null != this.listener) {
			listener.onStateChanged(state);
		}

		String deviceId = DeviceManager.getInstance().deviceInfo.stationCode;
		if (deviceId.length() <= 0) {
			this.state = NetworkState.NETWORK_STATE_CONNECT_FAILLD;
			if (null != this.listener) {
				listener.onStateChanged(state);
			}
			return;
		}

		// The flag is static, so the listener is added once per process; data go to the listener
		// of the instance that last called open().
		activeClient = this;
		if (!initialized) {
			initialized = true;
			CorsManager.INSTANCE.addDataListener(new DataListener() {

				@Override
				public void onData(int nLength, byte[] data) {
					// activeClient is read once into a local, so a concurrent open() by another
					// instance cannot swap it between the null check and the call.
					TaixuanNtripClient client = activeClient;
					if (null != client && null != client.listener) {
						client.listener.onDataReceived(nLength, data);
					}
				}
			});
		}

		String mobiles  = DeviceManager.getInstance().deviceInfo.rtkInfo.imei;
		// Port and access point are set before initWithSerial, so setNodeType and setCoordType
		// must come before open().
		CorsManager.INSTANCE.setCustomPort(coordType.getEpsgCode());
		CorsManager.INSTANCE.setCustomAccessPoint(nodeType.getRtcmName());
		// The fourth argument is 21 when the app config is APP_ID_SURVEY_CLOUD_MAP and 20
		// otherwise.
		CorsManager.INSTANCE.initWithSerial(AppHelper.currentActivity, deviceId, mobiles, (AppHelper.getConfig() == AppId.APP_ID_SURVEY_CLOUD_MAP)? 21 : 20, false);
		CorsManager.INSTANCE.setConnect(true);
		// Logon success is reported right after setConnect without waiting for a server reply;
		// isReady depends on it.
		this.state = NetworkState.NETWORK_STATE_LOGON_SUCCEED;
		if (null != this.listener) {
			listener.onStateChanged(state);
		}
	}

	@Override
	public void disconnect() {
		// activeClient still points at this instance afterwards, so any data that arrive later
		// still reach its listener.
		CorsManager.INSTANCE.disconnect();
		CorsManager.INSTANCE.setConnect(false);
		this.state = NetworkState.NETWORK_STATE_DISCONNECT_SUCCEED;
		if (null != this.listener) {
			listener.onStateChanged(state);
		}
	}

	@Override
	public boolean sendRequest(String data) {
		if (data.length() <= 0) {
			return false;
		}

		CorsManager.INSTANCE.sendGga(data);

		return true;
	}

	@Override
	public boolean sendData(byte[] data) {
		if (null != data && data.length > 0) {
			// The bytes are decoded with the platform default charset.
			CorsManager.INSTANCE.sendGga(new String(data));

			return true;
		}

		return false;
	}

	@Override
	public void setCallback(RtcmNodeType node) {
		nodeType = node;
	}

	@Override
	public void setResultListener(CoordinateSystemType coordinateSystemType) {
		coordType = coordinateSystemType;
	}

	@Override
	public void connect(Network network) {
	}
}
