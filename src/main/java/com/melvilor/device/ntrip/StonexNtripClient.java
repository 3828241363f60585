/*
 * Feeds correction data from the SessionManager SDK to the connection listener. open() checks for
 * a station code and a current activity, then reports CONNECT_ING. It then builds a
 * MessageListener and passes it, with the device ID and coordType, to SessionManager.init. That
 * listener turns each numeric SDK code into toast text and a listener state, and passes correction
 * bytes on unchanged. GGA text from sendRequest or sendData goes to startSession. The sdkCallback
 * field is both the SDK listener and the readiness flag, and disconnect() logs out and clears it.
 */
package com.melvilor.device.ntrip;

import android.net.Network;

import com.cmcc.sy.hap.sdk.SourceNodeEnum;
import com.melvilor.base.AppHelper;
import com.melvilor.device.command.DeviceManager;

import sdk.session.SessionManager;
import lib.cors.sdk.callback.MessageListener;
import app.survey.config.CoordinateSystemType;

/**
 * Correction client driven by SessionManager; a session is started from open(), and the SDK
 * reports progress through numeric codes in onMessage.
 */
public class StonexNtripClient extends NtripConnection {

	/* 坐标系类型: 0-CGCS2000,1-WGS84,2-ITRF2008 */
	private int coordType = 0;

	// 设备ID
	private String getDeviceId() {
		return DeviceManager.getInstance().deviceInfo.stationCode;
	}

	/**
	 * Holds the listener given to SessionManager.init; disconnect() calls logout() only while it
	 * is set.
	 */
	private MessageListener sdkCallback = null;

	private void showMessage(final String message) {
		AppHelper.showToastMessage(message, true);
	}

	public StonexNtripClient() {
		super();
	}

	@Override
	public NtripMode getStatus() {
		return NtripMode.MODE_STONEX;
	}

	@Override
	public boolean isReady() {
		// Ready as soon as open() has registered the callback, before any logon code arrives;
		// disconnect() or a service-stopped / wrong-device-ID code clears it.
		return (null != sdkCallback);
	}

	@Override
	public void open() {
		// Together with the CONNECT_ING check below, this makes a repeated open() do nothing while
		// a session is registered or pending.
		if (isReady()) {
			return;
		}

		if (NetworkState.NETWORK_STATE_CONNECT_ING == this.state) {
			return;
		}

		String deviceId = getDeviceId();
		// Nothing is registered on this path, so sdkCallback stays null and a later open() can try
		// again.
		if (null == AppHelper.currentActivity || deviceId.length() <= 0) {
			state = NetworkState.NETWORK_STATE_CONNECT_FAILLD;
			if (null != this.listener) {
				listener.onStateChanged(state);
			}
			return;
		}

		// Code 2011 only notifies the listener, so this.state stays CONNECT_ING until code 3007,
		// 3031 or 3099, or until disconnect().
		this.state = NetworkState.NETWORK_STATE_CONNECT_ING;
		if (null != this.listener) {
			listener.onStateChanged(state);
		}

		sdkCallback = new MessageListener() {

			// 信息回调
			@Override
			public void onMessage(String code) {
				// Text that is not a number leaves 0, which no case matches, so the default shows
				// the generic message ending in 0.
				int sdkStatueCode = 0;
				String strMessage = "";

				try {
					sdkStatueCode = Integer.parseInt(code);
				} catch (Exception e) {
				}

				switch (sdkStatueCode) {
				case 3001: // 网络错误
					strMessage = "网络错误";
					if (null != listener) {
						// Only the listener hears of a reconnect; this.state and sdkCallback stay
						// as they are.
						listener.onStateChanged(NetworkState.NETWORK_STATE_RECONNECT);
					}
					break;
				case 3007: // 服务停止
					strMessage = "服务停止";
					sdkCallback = null;
					StonexNtripClient.this.state = NetworkState.NETWORK_STATE_CONNECT_FAILLD;
					if (null != listener) {
						listener.onStateChanged(NetworkState.NETWORK_STATE_CONNECT_FAILLD);
					}
					break;
				case 3008: // 频繁开启服务
					strMessage = "频繁开启服务";
					if (null != listener) {
						// sdkCallback is kept, so isReady stays true and open() does nothing until
						// disconnect() is called.
						listener.onStateChanged(NetworkState.NETWORK_STATE_CONNECT_FAILLD);
					}
					break;
				case 201100: // 设备id同时使用或两次gpgga距离过远
					strMessage = "设备id同时使用或两次gpgga距离过远";
					if (null != listener) {
						listener.onStateChanged(NetworkState.NETWORK_STATE_LOGON_FAILLD);
					}
					break;
				case 201101: // 不存在可用设备ID
					strMessage = "不存在可用设备ID";
					if (null != listener) {
						listener.onStateChanged(NetworkState.NETWORK_STATE_LOGON_FAILLD);
					}
					break;
				case 201102: // 当前gpgga位置与上次使用该设备ID时的gpgga的距离过远
					strMessage = "当前gpgga位置与上次使用该设备ID时的gpgga的距离过远";
					break;
				case 201103: // 该ID正在使用中
					strMessage = "该ID正在使用中";
					if (null != listener) {
						listener.onStateChanged(NetworkState.NETWORK_STATE_LOGON_FAILLD);
					}
					break;
				case 201104: // 该ID已过期
					strMessage = "该ID已过期";
					if (null != listener) {
						listener.onStateChanged(NetworkState.NETWORK_STATE_LOGON_FAILLD);
					}
					break;
				case 201105: // 没有权限
					strMessage = "没有权限";
					if (null != listener) {
						listener.onStateChanged(NetworkState.NETWORK_STATE_LOGON_FAILLD);
					}
					break;
				case 201106: // GPGGA错误
					strMessage = "GPGGA错误";
					break;
				case 201107: // SDK信息设置错误
					strMessage = "SDK信息设置错误";
					break;
				case 201108: // 忽略的差分消息
					strMessage = "忽略的差分消息";
					break;
				case 2011: // 连接服务器成功
					// Empty text means no toast is shown on success.
					strMessage = "";
					if (null != listener) {
						listener.onStateChanged(NetworkState.NETWORK_STATE_LOGON_SUCCEED);
					}
					break;
				case 3018: // 服务范围未覆盖
					strMessage = "服务范围未覆盖";
					break;
				case 3019: // 服务覆盖，但无差分
					strMessage = "服务覆盖，但无差分";
					break;
				case 3037: // 服务受限
				case 3038: // 服务受限
				case 3039: // 服务受限
				case 3040: // 服务受限
					strMessage = "服务受限";
					break;

				case 3031: // 错误设备ID
				case 3099:
					strMessage = "错误设备ID";
					sdkCallback = null;
					StonexNtripClient.this.state = NetworkState.NETWORK_STATE_CONNECT_FAILLD;
					if (null != listener) {
						listener.onStateChanged(NetworkState.NETWORK_STATE_CONNECT_FAILLD);
					}
					break;
				default:
					strMessage = "SDK信息错误：" + sdkStatueCode;
					break;
				}

				if (!strMessage.isEmpty()) {
					showMessage(strMessage);
				}
			}

			// 差分数据回调
			@Override
			public void onDataReceived(String id, byte[] data) {
				if (null != listener) {
					// The source id is not passed on; the listener gets the whole array length as
					// the byte count.
					listener.onDataReceived(data.length, data);
				}
			}
		};

		// The node is fixed to NODE11, and coordType is read only here, so setCoordType must be
		// called before open() to take effect.
		SessionManager.getInstance().configureSourceNode(SourceNodeEnum.NODE11);
		SessionManager.getInstance().init(deviceId, coordType, sdkCallback, AppHelper.currentActivity);
	}

	@Override
	public void disconnect() {
		// When open() never registered a callback, no logout is made, but DISCONNECT_SUCCEED is
		// still reported.
		if (null != sdkCallback) {
			SessionManager.getInstance().logout();
			sdkCallback = null;
		}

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

		// true only means the text was handed to startSession.
		SessionManager.getInstance().startSession(data);

		return true;
	}

	@Override
	public boolean sendData(byte[] data) {
		if (null != data && data.length > 0) {
			// The bytes are decoded with the platform default charset.
			SessionManager.getInstance().startSession(new String(data));
			return true;
		}

		return false;
	}

	@Override
	public void setResultListener(CoordinateSystemType coordinateSystemType) {
		// Any other system, such as TYPE_CGCS2000_2, keeps the previous coordType.
		switch (coordinateSystemType) {
		case TYPE_CGCS2000:
			coordType = 0;
			break;
		case TYPE_WGS84:
			coordType = 1;
			break;
		case TYPE_ITRF2008:
			coordType = 2;
			break;

		default:
			break;
		}
	}

	/**
	 * No-op; sessions start from open().
	 */
	@Override
	public void connect(Network network) {
	}

}
