/*
 * Gets correction data through an RtkSdkManager. open() checks the station code and activity,
 * reports CONNECT_ING and calls requestMountInfo, which fetches Base64 account text for the
 * prefixed device ID. After a network failure or a successful reply, initClient builds the manager
 * once and maps the node type and coordinate system to a source node and server port. It then sets
 * either credentials or just the device ID, and starts the manager. While connected is true, SDK
 * state codes drive state and listener updates; correction bytes go straight to the listener.
 */
package com.melvilor.device.ntrip;

import android.net.Network;
import android.util.Base64;

import com.cmcc.sy.hap.sdk.ServerPortEnum;
import com.cmcc.sy.hap.sdk.SourceNodeEnum;
import com.melvilor.base.AppHelper;
import com.melvilor.device.command.DeviceLinkManager;
import com.melvilor.device.command.DeviceManager;
import com.melvilor.software.settings.SystemConfig;

import app.device.link.DataListener;
import app.survey.config.CoordinateSystemType;
import app.survey.config.RtcmNodeType;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class TersusNtripClient extends NtripConnection {
	/**
	 * Created by the first initClient() call and reused after that; its two listeners are attached
	 * only at creation.
	 */
	private RtkSdkManager tersusClient = null;
	private RtcmNodeType nodeType = RtcmNodeType.TYPE_NODE_11;
	private CoordinateSystemType coordType = CoordinateSystemType.TYPE_CGCS2000;
	/**
	 * Set once start() has run, and cleared by disconnect() or a fatal state code; isReady returns
	 * it.
	 */
	private volatile boolean connected = false;
	/**
	 * Stops a second requestMountInfo() from starting while one HTTP call is still pending.
	 */
	private volatile boolean requesting = false;

	/**
	 * Filled from the decoded server reply; an empty userName selects login by device ID only.
	 */
	private String userName = "";
	private String password = "";

	public TersusNtripClient() {
		super();
	}

	private void initClient() {
		if (null == tersusClient) {
			tersusClient = new RtkSdkManager();
			tersusClient.setDataListener(new DataListener() {
				@Override
				public void onData(int nLength, byte[] buffer) {
					if (nLength > 0 && null != buffer) {
						if (null != listener) {
							listener.onDataReceived(nLength, buffer);
						}
					}
				}
			});

			tersusClient.setStateListener(new RtkSdkManager.StateListener() {
				@Override
				public void onStateChanged(int errorCode) {
					// Codes that arrive while no session is marked running are ignored, including
					// any that come after a fatal code below.
					if (!connected) {
						return;
					}

					switch (errorCode) {
					case 3002:
					case 3003:
					case 3008:
					case 3009:
					case 3016:
					case 3017:
					case 3018:
					case 3019:
					case 3020:
						// These codes end the session; connected is cleared first, so open() can
						// start a new attempt.
						connected = false;
						state = NetworkState.NETWORK_STATE_LOGON_FAILLD;

						tersusClient.stop();

						// When NTRIP is disabled at the link level, a prompt is shown; otherwise
						// auto-connect is turned off and a toast is shown.
						if (DeviceLinkManager.getInstance().isNtripDisabled()) {
							AppHelper.showPromptMessage(RtkSdkManager.getStateMessage(errorCode), true);
						}
						else {
							com.melvilor.software.settings.NtripCorsConfig.getInstance().setAutoConnect(false);
							showMessage(RtkSdkManager.getStateMessage(errorCode));
						}

						break;

					case 3007:
						// connected stays true here, so isReady still returns true.
						state = NetworkState.NETWORK_STATE_DISCONNECT_SUCCEED;
						break;
					case 1001:
					case 3001:
						showMessage(RtkSdkManager.getStateMessage(errorCode));
						state = NetworkState.NETWORK_STATE_RECONNECT;
						break;

					case 2001:
						state = NetworkState.NETWORK_STATE_LOGON_SUCCEED;
						break;
					// Unlisted codes still send the current state to the listener again below.
					default:
						break;
					}

					if (null != listener) {
						listener.onStateChanged(state);
					}
				}
			});
		}

		// On re-entry, a running session is stopped so start() below uses the new node, port and
		// login.
		if (connected) {
			tersusClient.stop();
			connected = false;
		}

		// Node types other than 1, 3, 4 and 9 fall back to NODE11.
		if (nodeType == RtcmNodeType.TYPE_NODE_1) {
			tersusClient.setSourceNode(SourceNodeEnum.NODE1);
		}
		else if (nodeType == RtcmNodeType.TYPE_NODE_3) {
			tersusClient.setSourceNode(SourceNodeEnum.NODE3);
		}
		else if (nodeType == RtcmNodeType.TYPE_NODE_4) {
			tersusClient.setSourceNode(SourceNodeEnum.NODE4);
		}
		else if (nodeType == RtcmNodeType.TYPE_NODE_9) {
			tersusClient.setSourceNode(SourceNodeEnum.NODE9);
		}
		else {
			tersusClient.setSourceNode(SourceNodeEnum.NODE11);
		}

		// An unlisted coordinate system skips setServerPort, so the port the manager already had
		// is kept.
		switch (coordType) {
		case TYPE_CGCS2000:
			tersusClient.setServerPort(ServerPortEnum.CMCC_PORT_A);
			break;
		case TYPE_WGS84:
			tersusClient.setServerPort(ServerPortEnum.CMCC_PORT_B);
			break;
		case TYPE_ITRF2008:
			tersusClient.setServerPort(ServerPortEnum.CMCC_PORT_C);
			break;
		case TYPE_CGCS2000_2:
			tersusClient.setServerPort(ServerPortEnum.CMCC_PORT_D);
			break;
		default:
			break;
		}

		String deviceId = "TRS" + getDeviceId();
		if (!userName.isEmpty()) {
			tersusClient.setUserInfo(userName, password, deviceId);
		}
		else {
			tersusClient.setDeviceId(deviceId);
		}
		tersusClient.start();
		connected = true;

		// CONNECT_SUCCEED is reported once start() returns; LOGON_SUCCEED comes later through code
		// 2001.
		this.state = NetworkState.NETWORK_STATE_CONNECT_SUCCEED;
		if (null != this.listener) {
			listener.onStateChanged(state);
		}
	}

	// 设备ID
	private String getDeviceId() {
		return DeviceManager.getInstance().deviceInfo.stationCode;
	}

	private void showMessage(final String message) {
		AppHelper.showToastMessage(message, true);
	}

	@Override
	public NtripMode getStatus() {
		return NtripMode.MODE_TERSUS;
	}

	@Override
	public boolean isReady() {
		return connected;
	}

	@Override
	public void open() {
		if (isReady()) {
			return;
		}

		if (NetworkState.NETWORK_STATE_CONNECT_ING == this.state) {
			return;
		}

		String deviceId = "TRS" + getDeviceId();
		// With the three-character prefix, a station code shorter than two characters fails this
		// test; for example "A" gives "TRSA" (length 4), and open() returns without changing state
		// or notifying.
		if (deviceId.length() < 5) {
			return;
		}

		if (null == AppHelper.currentActivity || deviceId.length() <= 0) {
			this.state = NetworkState.NETWORK_STATE_CONNECT_FAILLD;
			if (null != this.listener) {
				listener.onStateChanged(state);
			}
			return;
		}

		this.state = NetworkState.NETWORK_STATE_CONNECT_ING;
		if (null != this.listener) {
			listener.onStateChanged(state);
		}

		requestMountInfo();
	}

	@Override
	public void disconnect() {
		// state is set to DISCONNECT_SUCCEED and reported even when no session was running.
		if (connected) {
			connected = false;
			if (null != tersusClient) {
				tersusClient.stop();
			}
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

		// Returns true for any non-empty text, even when nothing is pushed because no session is
		// running.
		if (connected) {
			tersusClient.pushGga(data);
		}

		return true;
	}

	@Override
	public boolean sendData(byte[] data) {
		if (null != data && data.length > 0) {
			if (connected) {
				tersusClient.pushGga(new String(data));
			}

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

	// 获取账号信息（Base64 编码的 用户名@密码），无论结果如何都继续启动客户端
	public void requestMountInfo() {
		if (requesting) {
			return;
		}
		requesting = true;

		// Credentials are cleared first, so a failed or malformed reply leads to login by device
		// ID.
		userName = "";
		password = "";

		String deviceId = "TRS" + getDeviceId();

		final String url = "https://vendor-service.example/cmcc.php?seq=" + deviceId;

		Request.Builder requestbuilder = new Request.Builder();
		requestbuilder.url(url);
        Request request = requestbuilder.build();

        // enqueue runs the callback on an OkHttp background thread, so initClient() runs off the
        // caller's thread.
        OkHttpClient client = new OkHttpClient();

        Call call = client.newCall(request);

        call.enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException ioException) {
				// A network failure still starts the client, with no credentials.
				requesting = false;
				initClient();
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				requesting = false;
                if (response.isSuccessful()) {
                	String info =  response.body().string();
                	if (!info.isEmpty()) {
                		String base64Info = "";
                		try {
							base64Info =  new String(Base64.decode(info, Base64.NO_WRAP));
						} catch (Exception e) {
						}
                		// Text that decodes to "user@pass" gives userName "user" and password
                		// "pass", and further parts are ignored. If decoding fails, the empty
                		// string splits into one part, so no credentials are set.
                		String[] strings = base64Info.split("@");
                		if (strings.length >= 2) {
                			userName = strings[0];
                			password = strings[1];
                		}
                	}

    				initClient();
                }
                else {
    				// A reply that is not successful does not start the client; connected stays
    				// false, so open() can be called again.
    				response.close();
    				showMessage("服务器错误!");
    				state = NetworkState.NETWORK_STATE_CONNECT_FAILLD;
    				if (null != listener) {
    					listener.onStateChanged(state);
    				}
                }
			}
		});
	}
}
