/*
 * Looks up today's correction service assignment for this device's serial over HTTP, then connects
 * by one of two paths. One is a plain NTRIP stream built from a server-supplied address, ports and
 * login (connectWithParams); the other is an RtkSdkManager session keyed by a device ID
 * (connectCmcc). open() calls requestCellInfo(), and its asynchronous response picks the path from
 * the supportNtrip flag. Both paths forward correction data to the shared listener and take GGA
 * text through sendRequest/sendData. The static expireDate is shared by all instances.
 * SimpleEventPoster gets 0 when the query starts, 1 on success, 2 on failure and 3 when an
 * expiry-only lookup finishes.
 */
package com.melvilor.device.ntrip;

import android.net.Network;

import com.cmcc.sy.hap.sdk.ServerPortEnum;
import com.cmcc.sy.hap.sdk.SourceNodeEnum;
import com.melvilor.base.AppHelper;
import com.melvilor.base.StringSplitter;
import com.melvilor.base.TextUtil;
import com.melvilor.device.command.DeviceManager;

import app.device.link.ConnectListener;
import app.device.link.DataListener;
import app.device.link.NtripClientLink;
import app.survey.config.CoordinateSystemType;
import app.survey.config.RtcmNodeType;
import app.event.SimpleEventPoster;

import java.io.IOException;
import java.text.SimpleDateFormat;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public class CmccNtripClient extends NtripConnection
{
	/**
	 * Created once by connectCmcc(); connectWithParams() stops it and drops it when replacing a
	 * live session.
	 */
	private RtkSdkManager		cmccClient	= null;

	/**
	 * NTRIP link; connectCmcc() closes it and drops it when a session was live.
	 */
	private NtripClientLink		ntripClient	= null;

	/**
	 * Mapped in connectCmcc(): nodes 1, 3, 4 and 9 map directly, and any other value falls back to
	 * NODE11.
	 */
	private RtcmNodeType		sourceNode	= RtcmNodeType.TYPE_NODE_11;
	private CoordinateSystemType coordType	= CoordinateSystemType.TYPE_CGCS2000;

	/**
	 * In the SDK path this turns true as soon as start() is called, before any login result. In
	 * the NTRIP path it turns true only on onResult(true).
	 */
	private boolean				connected		= false;
	private boolean				requesting		= false;
	/**
	 * deviceId and ntripParams are filled from the query response and both cleared at the start of
	 * each request.
	 */
	private String				deviceId		= "";
	private String				ntripParams		= "";
	
	/**
	 * Static and shared; "" means not fetched yet, and a single space marks a failed parse, so the
	 * staleness check still treats it as known.
	 */
	private static String 		expireDate	= "";

	public static void queryExpireDate()
	{
		queryExpireDateIfStale(false);
	}

	/**
	 * A cached date skips the network unless force is true. Count 3 is still posted on that path
	 * and on each outcome the callback handles.
	 */
	public static void queryExpireDateIfStale(boolean force)
	{
		if (!expireDate.isEmpty() && !force)
		{
			SimpleEventPoster.postCount(3);
			return;
		}

		String serialNumber = getSerialNumber();
		String requestUrl = "https://api.cors-provider.example/v1/cors/query_generate_today_cell?serialNumber=" + serialNumber;
		Request.Builder builder = new Request.Builder();
		builder.url(requestUrl);
		Request okHttpRequest = builder.build();

		new OkHttpClient().newCall(okHttpRequest).enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				SimpleEventPoster.postCount(3);
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				if (response.isSuccessful()) {
					String result = response.body().string();
					try {
						JSONObject jsonRet = new JSONObject(result);
						JSONObject jsonData = new JSONObject(jsonRet.getString("data"));
						// The millisecond timestamp is formatted as year-month-day in the device's
						// default time zone.
						expireDate = new SimpleDateFormat("yyyy-MM-dd").format(jsonData.getLong("oneKeyFixExpireDate"));
						SimpleEventPoster.postCount(3);
					} catch (Exception e) {
						expireDate = " ";
						SimpleEventPoster.postCount(3);
					}
				} else {
					SimpleEventPoster.postCount(3);
				}
			}
		});
	}

	@Override
	public void setCallback(RtcmNodeType nodeType)
	{
		sourceNode = nodeType;
	}

	@Override
	public void setResultListener(CoordinateSystemType parameters)
	{
		coordType = parameters;
	}

	private void showMessage(String msg)
	{
		AppHelper.showToastMessage(msg, true);
	}

	@Override
	public NtripMode getStatus()
	{
		return NtripMode.MODE_ALPHA;
	}

	@Override
	public boolean isReady()
	{
		return connected;
	}

	@Override
	public boolean sendRequest(final String strGGA)
	{
		if (strGGA.length() <= 0)
		{
			return false;
		}

		// Both clients may exist at once; the text goes to each one that is not null.
		if (connected)
		{
			if (cmccClient != null)
			{
				cmccClient.pushGga(strGGA);
			}
			if (ntripClient != null)
			{
				ntripClient.writeText(strGGA);
			}
		}

		return true;
	}

	@Override
	public boolean sendData(byte[] btyeGGA)
	{
		if (btyeGGA == null || btyeGGA.length <= 0)
		{
			return false;
		}

		// Bytes are turned into a String with the default charset and sent as text, not raw bytes.
		if (connected)
		{
			if (cmccClient != null)
			{
				cmccClient.pushGga(new String(btyeGGA));
			}
			if (ntripClient != null)
			{
				ntripClient.writeText(new String(btyeGGA));
			}
		}

		return true;
	}

	@Override
	public void open()
	{
		// Does nothing while connected or connecting, or when the serial has fewer than 5
		// characters.
		if (isReady())
		{
			return;
		}

		if (NetworkState.NETWORK_STATE_CONNECT_ING == state)
		{
			return;
		}

		String strSN = getSerialNumber();
		if (strSN.length() < 5)
		{
			return;
		}

		if (AppHelper.currentActivity != null && strSN.length() > 0)
		{
			state = NetworkState.NETWORK_STATE_CONNECT_ING;
			if (listener != null)
			{
				listener.onStateChanged(state);
			}

			requestCellInfo();
		}
		else
		{
			state = NetworkState.NETWORK_STATE_CONNECT_FAILLD;
			if (listener != null)
			{
				listener.onStateChanged(state);
			}
		}
	}

	@Override
	public void disconnect()
	{
		// Both clients are stopped only if connected; the disconnected state is reported either
		// way.
		if (connected)
		{
			connected = false;
			if (cmccClient != null)
			{
				cmccClient.stop();
			}

			if (ntripClient != null)
			{
				ntripClient.close();
			}
		}

		state = NetworkState.NETWORK_STATE_DISCONNECT_SUCCEED;
		if (listener != null)
		{
			listener.onStateChanged(state);
		}
	}

	private static String getSerialNumber()
	{
		return DeviceManager.getInstance().deviceInfo.serialNumber;
	}
	
	public static String getExpireDate()
	{
		return expireDate;
	}

	private void connectCmcc()
	{
		// The SDK client and its listeners are built on first use only.
		if (cmccClient == null)
		{
			cmccClient = new RtkSdkManager();
			cmccClient.setDataListener(new DataListener()
			{
				@Override
				public void onData(int nDataLength, byte[] arrayData)
				{
					if (nDataLength > 0 && arrayData != null && listener != null)
					{
						listener.onDataReceived(nDataLength, arrayData);
					}
				}
			});

			cmccClient.setStateListener(new RtkSdkManager.StateListener()
			{
				@Override
				public void onStateChanged(int state)
				{
					// Codes 1001 and 3001 set reconnect; 2001 sets logon succeeded; 3002–3003,
					// 3008–3009 and 3016–3020 set logon failed and stop the SDK; 3007 sets
					// disconnected. Other codes keep the current state, but the listener is still
					// called with it.
					switch (state)
					{
					case 1001:
					case 3001:
						showMessage(RtkSdkManager.getStateMessage(state));
						CmccNtripClient.this.state = NetworkState.NETWORK_STATE_RECONNECT;
						break;
					case 2001:
						CmccNtripClient.this.state = NetworkState.NETWORK_STATE_LOGON_SUCCEED;
						break;
					case 3002:
					case 3003:
					case 3008:
					case 3009:
					case 3016:
					case 3017:
					case 3018:
					case 3019:
					case 3020:
						showMessage(RtkSdkManager.getStateMessage(state));
						CmccNtripClient.this.state = NetworkState.NETWORK_STATE_LOGON_FAILLD;
						cmccClient.stop();
						connected = false;
						break;
					case 3007:
						CmccNtripClient.this.state = NetworkState.NETWORK_STATE_DISCONNECT_SUCCEED;
						break;
					default:
						break;
					}

					if (listener != null)
					{
						listener.onStateChanged(CmccNtripClient.this.state);
					}
				}
			});
		}

		// Switching from a live session closes and drops the NTRIP link and stops the SDK before
		// reconfiguring.
		if (connected)
		{
			connected = false;
			if (ntripClient != null)
			{
				ntripClient.close();
				ntripClient = null;
			}
			cmccClient.stop();
		}

		if (sourceNode == RtcmNodeType.TYPE_NODE_1)
		{
			cmccClient.setSourceNode(SourceNodeEnum.NODE1);
		}
		else if (sourceNode == RtcmNodeType.TYPE_NODE_3)
		{
			cmccClient.setSourceNode(SourceNodeEnum.NODE3);
		}
		else if (sourceNode == RtcmNodeType.TYPE_NODE_4)
		{
			cmccClient.setSourceNode(SourceNodeEnum.NODE4);
		}
		else if (sourceNode == RtcmNodeType.TYPE_NODE_9)
		{
			cmccClient.setSourceNode(SourceNodeEnum.NODE9);
		}
		else
		{
			cmccClient.setSourceNode(SourceNodeEnum.NODE11);
		}

		// CGCS2000 maps to port A, WGS84 to B, ITRF2008 to C and CGCS2000_2 to D; any other type
		// leaves the SDK's previous port setting.
		switch (coordType)
		{
		case TYPE_CGCS2000:
			cmccClient.setServerPort(ServerPortEnum.CMCC_PORT_A);
			break;
		case TYPE_ITRF2008:
			cmccClient.setServerPort(ServerPortEnum.CMCC_PORT_C);
			break;
		case TYPE_WGS84:
			cmccClient.setServerPort(ServerPortEnum.CMCC_PORT_B);
			break;
		case TYPE_CGCS2000_2:
			cmccClient.setServerPort(ServerPortEnum.CMCC_PORT_D);
			break;
		}

		cmccClient.setDeviceId(deviceId);
		cmccClient.start();

		// Marked connected right after start(); the real login result arrives later through the
		// state listener.
		connected = true;

		state = NetworkState.NETWORK_STATE_CONNECT_SUCCEED;
		if (listener != null)
		{
			listener.onStateChanged(state);
		}
	}
	
	/**
	 * Example: with ntripParams "h,8003,8002,8001,MP,u,p" and ITRF2008, index 3 gives 8001 and the
	 * source "h:8001:MP:u:p". CGCS2000_2 has no case here, so its port stays 0.
	 */
	private void connectWithParams()
	{
		// ntripParams: ip,portCGCS2000,portWGS84,portITRF2008,mountPoint,userName,password
		if(ntripClient == null)
		{
			ntripClient = new NtripClientLink();
			
			ntripClient.setDataConsumer(new DataListener()
			{
				@Override
				public void onData(int nDataLength, byte[] arrayData)
				{
					if (listener != null)
					{
						listener.onDataReceived(nDataLength, arrayData);
					}
				}
			});

			ntripClient.setStatusListener(new ConnectListener()
			{
				
				@Override
				public void onConnectionLost()
				{
					state = NetworkState.NETWORK_STATE_DISCONNECT_SUCCEED;
					if (listener != null && connected)
					{
						listener.onStateChanged(state);
					}
					// Cleared after notifying, so the check above still sees whether the stream
					// had logged in.
					connected = false;
				}
				
				@Override
				public void onResult(boolean bSuccess)
				{
					if (bSuccess)
					{
						connected = true;
						
						if (listener != null)
						{
							listener.onStateChanged(NetworkState.NETWORK_STATE_CONNECT_SUCCEED);
						}
						
						state = NetworkState.NETWORK_STATE_LOGON_SUCCEED;
					}
					else
					{
						state = NetworkState.NETWORK_STATE_CONNECT_FAILLD;
					}
					
					if (listener != null)
					{
						listener.onStateChanged(state);
					}
					
				}
			});
		}
		
		if (connected)
		{
			connected = false;
			
			// Switching from an SDK session stops that session and drops it so the two paths don't
			// both deliver data.
			if (cmccClient != null)
			{
				cmccClient.stop();
				cmccClient	= null;
			}
			
			ntripClient.close();
		}
		
		StringSplitter splitter = new StringSplitter();
		splitter.split(ntripParams, ",");
		int nPort = 0;
		switch (coordType)
		{
		case TYPE_CGCS2000:
			nPort	= splitter.getInt(1);
			break;
		case TYPE_ITRF2008:
			nPort	= splitter.getInt(3);
			break;
		case TYPE_WGS84:
			nPort	= splitter.getInt(2);
			break;
		}
		
		// ip:port:mountpoint:user:pass
		ntripClient.setSource(com.melvilor.base.TextUtil.format2("%s:%d:%s:%s:%s", splitter.getString(0), nPort, splitter.getString(4), splitter.getString(5), splitter.getString(6)));

		ntripClient.open();
	}

	private void requestCellInfo()
	{
		if (requesting)
		{
			return;
		}

		requesting = true;
		// Clearing the static expireDate here makes getExpireDate() return "" until this response
		// arrives.
		deviceId = "";
		ntripParams = "";
		expireDate = "";
		SimpleEventPoster.postCount(0);
		String serialNumber = getSerialNumber();
		String requestUrl = "https://api.cors-provider.example/v1/cors/query_generate_today_cell?serialNumber=" + serialNumber;
		Request.Builder builder = new Request.Builder();
		builder.url(requestUrl);
		Request okHttpRequest = builder.build();

		new OkHttpClient().newCall(okHttpRequest).enqueue(new Callback()
		{
			@Override
			public void onResponse(Call call, Response response) throws IOException
			{
				requesting = false;
				if (response.isSuccessful())
				{
					String result = response.body().string();
					try
					{
						JSONObject jsonRet = new JSONObject(result);
						// Code 0 is the only success; any other code shows the server's "msg" text
						// and reports a login failure.
						if (jsonRet.getInt("code") == 0)
						{
							JSONObject jsonData = new JSONObject(jsonRet.getString("data"));
							expireDate = new SimpleDateFormat("yyyy-MM-dd").format(jsonData.getLong("oneKeyFixExpireDate"));
							if (jsonData.getBoolean("supportNtrip"))
							{
								// Falls back to 8001 when the response has no usable portITRF2008;
								// the other fields are required and throw if missing.
								int portITRF2008 = 8001;
								try {
									portITRF2008 = jsonData.getInt("portITRF2008");
								}
								catch (Exception e) {

								}
								ntripParams = TextUtil.format2("%s,%d,%d,%d,%s,%s,%s", 
										jsonData.getString("ip"),
										jsonData.getInt("portCGCS2000"),
										jsonData.getInt("portWGS84"),
										portITRF2008,
										jsonData.getString("mountPoint"),
										jsonData.getString("userName"),
										jsonData.getString("password"));
								connectWithParams();
							}
							else
							{
								deviceId = jsonData.getString("deviceID");
								connectCmcc();
							}
							// Posted once the connect call has started, not after the stream or
							// SDK has logged in.
							SimpleEventPoster.postCount(1);
						}
						else
						{
							SimpleEventPoster.postCount(2);
							showMessage(jsonRet.getString("msg"));
							state = NetworkState.NETWORK_STATE_LOGON_FAILLD;
							if (listener != null)
							{
								listener.onStateChanged(state);
							}
						}
					}
					catch (Exception e)
					{
						// Any missing field or bad JSON is shown as the exception text and
						// reported as a connection failure.
						SimpleEventPoster.postCount(2);
						showMessage(e.toString());
						state = NetworkState.NETWORK_STATE_CONNECT_FAILLD;
						if (listener != null)
						{
							listener.onStateChanged(state);
						}
					}

				}
				else
				{
					SimpleEventPoster.postCount(2);
					response.close();
					showMessage("服务器错误!");
					state = NetworkState.NETWORK_STATE_CONNECT_FAILLD;
					if (listener != null)
					{
						listener.onStateChanged(state);
					}
				}
			}

			@Override
			public void onFailure(Call call, IOException e)
			{
				requesting = false;
				SimpleEventPoster.postCount(2);
				com.melvilor.base.AppHelper.showToastMessage("连接服务器失败", true);
				state = NetworkState.NETWORK_STATE_CONNECT_FAILLD;
				if (listener != null)
				{
					listener.onStateChanged(state);
				}
			}
		});
	}

	/**
	 * Left empty; connections start through open().
	 */
	@Override
	public void connect(Network network)
	{
	}
}
