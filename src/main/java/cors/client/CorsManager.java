/*
 * Runs a single NTRIP client for correction data: it gets a login account from an HTTP account
 * service, or takes one through setAccount, opens the caster through NtripConnection, sends the
 * mount request and throttled GGA lines, and hands received bytes to DataListeners. initSdk or
 * initWithSerial must run first; they install the connection listener once and start main-looper
 * timers that fetch the serial number, watch for gaps in received data and reconnect, and report
 * account use every 30 seconds. Host, port, credentials and login flags are shared fields read by
 * the timers, HTTP callbacks and connection callbacks.
 */
package cors.client;

import android.content.Context;
import android.net.Network;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import app.cors.model.AccountAssignment;
import app.cors.model.AccountAssignmentResult;
import app.cors.model.CorsAccount;
import app.cors.model.GnssPosition;
import app.cors.net.AccountParser;
import app.cors.net.Base64Codec;
import cors.client.net.HttpRequester;
import app.cors.net.NetworkRequester;
import app.cors.net.PositionParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static cors.client.CommandManager.debug;
import static cors.client.CommandManager.info;
import static cors.client.CommandManager.warn;

public enum CorsManager {
	INSTANCE;

	private static final String TAG = CorsManager.class.getSimpleName();
	/**
	 * CORS服务器登录账号密码参数
	 */
	private String host = "";
	/**
	 * Zero means no server; loginCors refuses to connect until a host and a non-zero port are set.
	 */
	private int port = 0;
	private String userName = "";
	private String password = "";
	private String accessPoint = ""; //接入点


	/**
	 * A value above zero overrides the port of every assigned account and is applied again in
	 * loginCors.
	 */
	private int customPort; //自定义服务器端口
	private String customAccessPoint; //自定义接入点



	/**
	 * Set by loginCors before connecting so the connect-success handler sends the mount request;
	 * also gates forwarding of received data, and disconnect clears it.
	 */
	private boolean loggedIn; //是否已登录CORS服务器
	/**
	 * 终端账号
	 */
	private String serialNumber; //SN
	private String imei;
	private String terminalType = "B";
	/**
	 * When true, the timers request, refresh and replace the account from the HTTP service on
	 * their own.
	 */
	private boolean autoAccount = true;
	/**
	 * Only 20 and 21 select an account-service endpoint; any other value makes requestAccount and
	 * fetchExpireTime return without a request.
	 */
	private int serverType = 0;
	private final NtripConnection connection = new NtripConnection();
	private Network network; //网络接口
	private CorsAccount account; //终端账号
	private final AccessPointList accessPointList = new AccessPointList(); //接入点列表
	private String expireTime = ""; //CORS使用过期时间
	private final List<DataListener> dataListeners = Collections.synchronizedList(new ArrayList<DataListener>());
	private final List<StateListener> stateListeners = Collections.synchronizedList(new ArrayList<StateListener>());
	private final List<AccessPointListener> accessPointListeners = Collections.synchronizedList(new ArrayList<AccessPointListener>());
	private Context context; //当前上下文
	/**
	 * Milliseconds of the last GGA upload, used by the one-second throttle in sendGga.
	 */
	private long lastGgaTime; //上次发送GGA时间
	private boolean connected; //是否已开启连接
	private boolean mobileNetwork; //是否使用移动网络
	private boolean initialized; //是否已初始化CORS
	/**
	 * Set by onData for each chunk after login that is not a 401 reply; read and cleared by
	 * checkDataTimeout.
	 */
	private boolean dataReceived; //是否有收到差分数据
	private GnssPosition gga; //GNSS定位信息
	/**
	 * idleCount counts consecutive checks without data, retryCount consecutive checks with data,
	 * failCount reconnects since data was last seen.
	 */
	private int idleCount = 0;
	private int retryCount = 0;
	private int failCount = 0;
	/**
	 * While true, received text accumulates in receiveBuffer and is parsed as a source table when
	 * the server closes the connection.
	 */
	private boolean fetchingAccessPoints = false;
	private String receiveBuffer = "";
	//用于向设备发送指令(获取SN)
	private CommandSender commandSender;


	/**
	 * 持续检测是否有CORS差分数据
	 */
	private Handler handler = new Handler(Looper.getMainLooper()) {

		@Override
		public void handleMessage(Message msg) {
			// Each case first removes its own pending messages, so repeated posts from initSdk or
			// setConnect never leave two copies of a timer loop running.
			switch (msg.what) {
				case 13:
					// Retries the cellular network request after the previous network was lost or
					// the request failed.
					handler.removeMessages(13);
					setMobileNetwork(mobileNetwork);
					break;
				case 10:
					handler.removeMessages(10);
					// Rearmed before any early return, so the 2 s loop keeps running even while
					// the serial number is missing.
					handler.sendEmptyMessageDelayed(10, 2000);
					if (TextUtils.isEmpty(serialNumber)) {
						//没有SN，需要获取
						if (commandSender != null) {
                            info(TAG, "没有SN, 获取中...");
							// Sent on every 2 s tick until a serial number is set; nothing else in
							// the tick runs without it.
							commandSender.sendCommand("#car,,get,device.info.sn\r\n");
						}
						return;
					}

					if (loggedIn && connected) {
						//检查是否有收到差分数据
						checkDataTimeout();
					}
					if (connected && autoAccount && account == null) {
						//尝试获取终端CORS账号
						if (autoAccount) {
							requestAccount("TerminalAccountRequest", "");
						}
						// After an account request the following tick comes 8 s later instead of 2
						// s, spacing out repeated requests while no account is held.
						handler.removeMessages(10);
						handler.sendEmptyMessageDelayed(10, 8000);
					}
					break;
				case 11:
					handler.removeMessages(11);
					//30s定时任务更新服务器状态
					handler.sendEmptyMessageDelayed(11, 30000);
					// Reports the held account as in use; without an account only the 30 s timer
					// is rearmed.
					if (connected && autoAccount) {
						//更新终端CORS账号状态
						if (account != null) {
							requestAccount("AccountUsing", account.toJson());
						}
					}
					break;
				case 12:
					// Delivers the name string carried in msg.obj to access-point listeners on the
					// main thread.
					notifyAccessPoints((String) msg.obj);
					break;
				default:
                    break;
			}
		}
	};

	//检查CORS有效数据收发情况
	private void checkDataTimeout() {
		// Runs every 2 s while logged in and connected. With data, the failure counters reset;
		// without data, the seventh consecutive empty check (idleCount was already 6) drops and
		// reopens the connection.
		if (dataReceived) {
			failCount = 0;
			idleCount = 0;
			// retryCount is not reset in this branch, so once it reaches 4 every later data check
			// clears the flag and the next tick needs fresh data.
			if (retryCount++ >= 4) {
				//重置有收到差分数据标志, 在下一个5s无数据时, 需要判断连续失败次数
				dataReceived = false;
			}
		} else {
			retryCount = 0; //刷新重试计数
			if (idleCount++ > 5) {
				//累计失败次数
				failCount++;
				idleCount = 0;
                info(TAG, "10s内没有差分数据,断开重新连接服务器!");
				updateState(5);
				//尝试重连CORS服务器
				disconnect();
				// This reconnect still uses the old host; the fourth-failure reset below only
				// takes effect through the next account request from the timer loop.
				loginCors();
				//四次失败, 清空连接信息后重新获取账号
				if (failCount >= 4 && autoAccount) {
					info(TAG, "四次连接失败! 准备强制清空保存的连接信息并重新获取!");
					account = null;
					host = "";
					port = 0;
					accessPoint = "";
				}
			}
		}
	}

	public void updateState(int none) {

	}

	private void notifyStateListeners(NetworkState state) {
		// Iteration holds the list's lock, as Collections.synchronizedList requires when
		// traversing.
		synchronized (stateListeners) {
			for (StateListener listener : stateListeners) {
				listener.onState(state);
			}
		}
	}

	private void notifyAccessPoints(String accessPoints) {
		synchronized (accessPointListeners) {
			for (AccessPointListener listener : accessPointListeners) {
				listener.onAccessPoints(accessPoints);
			}
		}
	}


	/**
	 * Drops any previous socket, then connects on a new thread because Socket.connect blocks up to
	 * its timeout; the outcome arrives through the connection listener.
	 */
	private void connectTo(String host, int port) {
		connection.disconnect();
		connection.setServer(host, port);

		new Thread() {
			@Override
			public void run() {
				connection.connect(mobileNetwork, network);
			}
		}.start();
	}


	/**
	 * Sends process (TerminalAccountRequest, AccountUsing or AccountRecycle) with the current
	 * position and serial; returns without a request when GGA, SN or a known server type is
	 * missing.
	 */
	private void requestAccount(String process, String accountInfo) {
		if (gga == null) {
			warn(TAG, "没有GGA，无法获取账号");
			return;
		}
		if (TextUtils.isEmpty(serialNumber)) {
			warn(TAG, "没有SN，无法获取账号");
			return;
		}


		String url = "";

		if (serverType == 20) {
			url = "http://corsapi.example:8082/Service/AccountAssignment";
		} else if (serverType == 21) {
			url = "http://cors.api.example:29093/Service/AccountAssignment";
		}

		if (TextUtils.isEmpty(url)) {
			return;
		}


		info(TAG, "getCorsAccount()---> " + process);
		//连接云服务器
		url += "?TerminalType=" + terminalType
				+ "&TerminalIMEI=" + imei
				+ "&TerminalID=" + serialNumber
				+ "&Process=" + process
				+ "&TerminalLat=" + gga.getLatitude()
				+ "&TerminalLon=" + gga.getLongitude()
				+ "&TerminalHgt=" + gga.getHeight()
				+ "&GPGGA=" + gga.getRawData()
				+ "&AccountInfo=" + accountInfo;

		HttpRequester.get(url, "", new HttpRequester.ResponseCallback() {
			@Override
			public void onError(String msg) {
				warn(TAG, Thread.currentThread().getName() + "-Cors账号接口失败：" + msg);
			}

			@Override
			public void onSuccess(String body) {
				//刷新CORS过期时间
				refreshExpireTime();
				//解析账号信息
				AccountAssignmentResult accountResult = AccountParser.parseAccountInfo(body);
				info(TAG, "code:" + accountResult.getErrorCode() + ", result:" + accountResult.getResult() + ", msg:" + accountResult.getMsg());
				//获取账号和服务器接口信息成功, 进行连接
				if (accountResult.getErrorCode() != 0) {
					return;
				}
				String result = accountResult.getResult();
				if (result.equals("RequestSuccess") || result.equals("ReplaceSuccess")) {
					// Replies arriving after setConnect(false) are dropped so a released session
					// is not reopened.
					if (!connected) {
						return;
					}
					AccountAssignment assign = accountResult.getAccountInfo();
					//new account
					boolean isNew = account == null;
					if (!isNew) {
						// An existing account on the same ip and port is kept as is, so periodic
						// AccountUsing replies do not cause reconnects.
						if (host.equals(assign.getIp()) && port == assign.getPort()) {
							return;
						}
					}

					if (account == null) {
						account = new CorsAccount();
					}
					account.setProcess(result);
					account.setType(String.valueOf(assign.getType()));
					account.setIp(assign.getIp());
					account.setPort(assign.getPort());
					account.setAccessPoint(assign.getAccessPoint());
					account.setUserName(assign.getUserName());
					account.setPassword(assign.getPassword());
					account.setExpiredTime(assign.getExpiredTime());


					// Overrides go into both objects so setAccount below and later AccountUsing
					// reports carry the custom values.
					if (customPort > 0) {
						assign.setPort(customPort);
						account.setPort(customPort);
					}

					if (!TextUtils.isEmpty(customAccessPoint)) {
						assign.setAccessPoint(customAccessPoint);
						account.setAccessPoint(customAccessPoint);
					}

					//Ntrip 连接参数
					setAccount(assign.getIp(), assign.getPort(), assign.getUserName(), assign.getPassword(), assign.getAccessPoint());
					//登录
					loginCors();
				} else if (result.equals("ForceRecycle")) {
					// The server reclaimed the account; clearing it lets the 2 s tick request a
					// new one.
					account = null;
					host = "";
					port = 0;
					disconnect();
				}
			}
		});
	}

	private void refreshExpireTime() {
		fetchExpireTime(null);
	}


	/**
	 * 构建Ntrip连接请求头
	 *
	 * @param accessPoint 接入点请求字符串, 如 "/ HTTP/1.1" 或 "/接入点 HTTP/1.1"
	 * @return Http请求(NtripConnection)
	 */
	private String buildRequest(String accessPoint) {
		// Authorization is Base64 of "user:password"; e.g. accessPoint "/MP1 HTTP/1.1" gives a
		// request starting "GET /MP1 HTTP/1.1". The trailing blank line ends the headers, and send
		// appends one more CRLF.
		byte[] data = (userName + ":" + password).getBytes();
		char[] authorization_txt = Base64Codec.encode(data);
		String request = "";
		request = "GET " + accessPoint + "\r\n";
		request += "Host: " + host + ":" + port + "\r\n";
		request += "User-Agent: NTRIP " + "NETSET_DEBUG" + "\r\n";
		request += "Accept: " + "*/*" + "\r\n";
		request += "Connection: " + "close" + "\r\n";
		request += "Authorization: Basic " + String.valueOf(authorization_txt) + "\r\n";
		request += "\r\n";

		return request;
	}

	private void setupConnection() {
		// Marks the single listener as installed; initSdk checks this flag so later calls reuse
		// it.
		initialized = true;
		connection.setListener(new NtripConnection.ConnectionListener() {
			@Override
			public void onState(NetworkState state) {

				switch (state) {
					case NETWORK_STATE_NULL:
						CorsManager.this.updateState(NetworkState.NETWORK_STATE_NULL.ordinal());
						break;

					case NETWORK_STATE_CONNECT_SUCCEED:
						CorsManager.this.updateState(1);

						// If both flags are set, a source-table request and a mount request go out
						// on the same connection.
						if (fetchingAccessPoints) {
							String content = buildRequest("/ HTTP/1.1");
							connection.send(content);
							info(TAG, "发送更新接入点命令: " + "/ HTTP/1.1");
						}

						if (loggedIn) {
							String request = buildRequest("/" + accessPoint + " HTTP/1.1");
							connection.send(request);
						}
						break;

					case NETWORK_STATE_TXD:
						CorsManager.this.updateState(1);
						break;

					case NETWORK_STATE_DISCONNECT_SUCCEED:
						CorsManager.this.updateState(NetworkState.NETWORK_STATE_NULL.ordinal());
						// A local disconnect discards partial source-table text so it cannot merge
						// with the next session's text.
						receiveBuffer = "";
						break;

					case NETWORK_STATE_SERVER_DISCONNECT: {
						String result = "";
						// The server closing the connection marks the source table as complete;
						// e.g. mounts A, B and C become "A|B|C", then loginCors opens the login
						// connection.
						if (fetchingAccessPoints && !TextUtils.isEmpty(receiveBuffer)) {
							accessPointList.parse(receiveBuffer);
							receiveBuffer = "";
							int count = accessPointList.size();
							if (count >= 0) {
								String[] sourceTable = new String[count + 1];

								for (int i = 0; i < count; i++) {
									AccessPoint ap = accessPointList.get(i);
									sourceTable[i] = ap.name;

									if (i == 0) {
										result = ap.name;
									} else {
										result = result + "|" + ap.name;
									}
								}
							}

                            info(TAG, "Cors接入点List：" + result);
							notifyAccessPoints(result);

							fetchingAccessPoints = false;
							//登录Cors账号
							loginCors();
						}
						// Cleared on every server close, so a fetch with an empty buffer ends
						// without notifying access-point listeners.
						fetchingAccessPoints = false;
						break;
					}

					default:

						break;
				}

				// Listeners receive the raw state after the handling above, whichever case ran.
				CorsManager.this.notifyStateListeners(state);
			}

			@Override
			public void onData(int dataLen, byte[] data) {

				if (dataLen <= 0) {
					return;
				}

				// Decoded with the platform charset only to look for status lines; listeners still
				// get the raw bytes.
				String inPut = new String(data, 0, dataLen);

                debug(TAG, "onReceiverCallBack() -> 登录状态：" + loggedIn + ", " + userName + ", DataLength： " + dataLen);


				if (fetchingAccessPoints) {
					receiveBuffer += inPut;
				}

				// Status lines arrive in the same chunks as correction data, so they are forwarded
				// to DataListeners too.
				if (loggedIn) {
					//将收到的差分数据传递给监听者
					synchronized (dataListeners) {
						for (DataListener listener : dataListeners) {
							listener.onData(dataLen, data);
						}
					}
					//验证返回状态码
					if (inPut.contains("401 Unauthorized")) {
						updateState(2);
						notifyStateListeners(NetworkState.NETWORK_STATE_LOGON_FAILLD);
						return;
					} else if (inPut.contains("ICY 200 OK")) {
						updateState(3);
						notifyStateListeners(NetworkState.NETWORK_STATE_LOGON_SUCCEED);
					}
					//判定CORS有效数据收发
					dataReceived = true;
				}
			}
		});

	}

	public boolean isMobileNetwork() {
		return mobileNetwork;
	}



	public void loginCors() {
        info(TAG, "onCorsClientLogin() ----> " + host + ":" + port + ", UserName:" + userName + ", AccessPoint:" + accessPoint);
		// The custom port wins over the account port at each login.
		if (customPort > 0) {
			port = customPort;
		}
		if (TextUtils.isEmpty(host) || port == 0) {
			return;
		}
		// Set before connecting so the connect-success handler knows to send the mount request.
		loggedIn = true;
		connectTo(host, port);
	}

	public void setConnect(boolean isConnect) {
		info(TAG, "setConnect()----> " + isConnect);
		connected = isConnect;

		// Disconnecting releases the account with the server (only when GGA and SN exist), then
		// clears every connection detail; connecting starts the 2 s loop.
		if (!connected) {
			//释放CORS账号
			if (account != null) {
				// The account JSON is built here before account is cleared below, so the release
				// request still carries it.
				requestAccount("AccountRecycle", account.toJson());
			}
			account = null;
			host = "";
			port = 0;
			accessPoint = "";
			disconnect();

		} else {
			handler.sendEmptyMessage(10);
		}
	}

	public void setCustomAccessPoint(String accessPoint) {
        info(TAG, "setCustomAccessPoint() -> " + accessPoint);
		customAccessPoint = accessPoint;
		// An empty value removes the override but keeps the current mount point.
		if (!TextUtils.isEmpty(accessPoint)) {
			this.accessPoint = accessPoint;
		}
	}

	public void setCustomPort(int port) {
        info(TAG, "setCustomPort() -> " + port);
		customPort = port;
		// Zero or a negative value removes the override but keeps the current port.
		if (port > 0) {
			this.port = port;
		}
	}

	/**
	 * 上传GPGGA至CORS服务器
	 *
	 * @param stringGPGGA
	 */
	public void sendGga(String stringGPGGA) {
		//保存
		GnssPosition pos = PositionParser.parsePosition(stringGPGGA, gga);
		// A line that fails to parse leaves the last position in place for account requests.
		if (pos != null) {
			gga = pos;
			gga.setRawData(stringGPGGA);
		}
		//上传
		long time = System.currentTimeMillis();
		// Uploads at most once per second while logged in; e.g. after a send at 5000 ms, a line at
		// 5800 ms is stored but not sent, and one at 6001 ms is sent.
		if (isLoggedIn() && time - lastGgaTime > 1000) {
            debug(TAG, "Cors-发送GGA: " + stringGPGGA);
			connection.send(stringGPGGA);
			lastGgaTime = time;
		}
	}

	public boolean isLoggedIn() {
		return loggedIn;
	}

	/**
	 * 直接设置Cors连接账号参数(Ntrip）
	 *
	 * @param host        服务器Ip
	 * @param port        服务器端口
	 * @param userName    账号
	 * @param password    密码
	 * @param accessPoint 接入点(mount)
	 */
	public void setAccount(String host, int port, String userName, String password, String accessPoint) {
		// Only stores the values; loginCors must run to connect with them.
		this.host = host;
		this.port = port;
		this.userName = userName;
		this.password = password;
		this.accessPoint = accessPoint;
	}

	/**
	 * 设置是否使用移动网络(高优先级)
	 */
	public void setMobileNetwork(final boolean use) {
		mobileNetwork = use;
        info(TAG, "setMobileNetwork()----> " + use + ", isNull:" + (context == null));
		// Passing false only clears the flag, after which connect ignores network and opens a
		// plain socket.
		if (use) {
			if (context != null) {
				NetworkRequester.requestCellularNetwork(context, new NetworkRequester.NetworkListener() {

					@Override
					public void onLost(Network network1) {
                        info(TAG, "setMobileNetwork()----> onLost()");
						//當前的移動網絡被回收了
						if (network1.equals(network)) {
							network = null;
							// Case 13 calls this method again after 1 s to request a new cellular
							// network.
							handler.sendEmptyMessageDelayed(13, 1000);
						}
					}

					@Override
					public void onError(Exception e) {
                        warn(TAG, "setMobileNetwork()----> onError:" + e.getMessage());
						network = null;
						//尝试请求一个新的网络连接
						handler.sendEmptyMessageDelayed(13, 1000);
					}

					@Override
					public void onAvailable(Network network1) {
                        info(TAG, "setMobileNetwork()----> onAvailable()");
						// Stored for the next connect; an open connection keeps its existing
						// socket.
						network = network1;
					}

				});
			}
		}
	}

	/**
	 * @param listener CORS协议类配置收到差分数据后的回调
	 */
	public void addDataListener(DataListener listener) {
		if (listener == null) return;
		// Null and duplicates by equals are skipped, so a listener gets each chunk once.
		if (!dataListeners.contains(listener)) {
			dataListeners.add(listener);
		}
	}

	public void disconnect() {
		// Cleared first so no mount request or data forwarding follows while the socket closes;
		// any close error is swallowed.
		loggedIn = false;

		try {
			connection.disconnect();
		} catch (Exception ignored) {
		}
	}

	/**
	 * 查询终端CORS服务过期时间
	 *
	 * @param successCallback 回调
	 */
	public void fetchExpireTime(SuccessCallback successCallback) {

		String url = "";
		if (serverType == 20) {
			url = "http://corsapi.example:8082/Service/GetRadioInfo";
		} else if (serverType == 21) {
			url = "http://cors.api.example:29093/Service/GetRadioInfo";
		}

		// Without a serial number or a known server type nothing is requested and the callback
		// never runs.
		if (TextUtils.isEmpty(serialNumber)) {
			return;
		}

		if (TextUtils.isEmpty(url)) {
			return;
		}

		//连接云服务器-查询终端CORS过期时间
		HttpRequester.get(url + "?PID=" + serialNumber, "", new HttpRequester.ResponseCallback() {
					@Override
					public void onError(String msg) {
						warn(TAG, "获取Cors使用时间失败：" + msg);
						// On failure the error text goes to the same onSuccess callback, so
						// callers get a string either way.
						if (successCallback != null) {
							successCallback.onSuccess(msg);
						}
					}

					@Override
					public void onSuccess(String body) {

						String expireTimeStr = AccountParser.parseExpiredTime(body);
						expireTime = expireTimeStr;
						info(TAG, "终端Cors过期时间：" + expireTimeStr);
						if (successCallback != null) {
							successCallback.onSuccess(expireTimeStr);
						}
					}
				}
		);
	}

	/**
	 * 获取CORS服务过期时间
	 */
	public String getExpireTime() {
		return expireTime;
	}

	public Network getNetwork() {
		return network;
	}

	public void initSdk(Context context, String imei, int serverType, boolean isDebug) {
		// Resets the session: drops the socket and account, marks connected, then refreshes expiry
		// and starts the 2 s and 30 s loops.
		disconnect();

		//需要重新赋值
		account = null;
		this.context = context;
		this.imei = imei;
		this.serverType = serverType;

		connected = true;
		expireTime = "";

		//是否打开app调试日志
		CommandManager.setDebug(isDebug);

        info(TAG, "初始化Cors-SDK; SN:" + serialNumber);

		refreshExpireTime();

		handler.sendEmptyMessage(10);
		handler.sendEmptyMessageDelayed(11, 30000);

		if (!initialized) {
			setupConnection();
		}
	}

	public void initWithSerial(Context context, String serial, String imei, int serverType, boolean isDebug) {
		// The serial must be set before initSdk so the expiry query and the first tick can use it.
		this.serialNumber = serial;
		initSdk(context, imei, serverType, isDebug);

	}
}
