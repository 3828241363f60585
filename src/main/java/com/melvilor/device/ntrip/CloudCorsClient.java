/*
 * Runs a cloud correction-service login and then an NTRIP link, tracked by the loginState steps 0
 * to 5. open checks the serial number, clears the credentials, sets step 1 and queries device
 * info. A successful reply stores the expiry time and moves to step 2. Periodic onStart calls then
 * drive uploadGga, whose first accepted upload moves to step 3 and requests the account, and the
 * account reply moves to step 4 and starts connectCors. The link's result sets step 5 or 0. HTTP
 * callbacks run on OkHttp background threads, so loginState, state and the credentials are written
 * from there as well as from the caller.
 */
package com.melvilor.device.ntrip;

import android.net.Network;

import com.melvilor.base.AppHelper;
import com.melvilor.base.TextUtil;
import com.melvilor.device.command.DeviceManager;
import com.melvilor.software.settings.SoftwareSettings;

import app.device.link.DataListener;
import app.device.link.ConnectListener;
import app.device.link.NtripClientLink;
import app.event.SimpleEventPoster;
import app.survey.config.CoordinateSystemType;
import app.survey.config.RtcmNodeType;

import java.io.IOException;

import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.json.JSONObject;

public class CloudCorsClient extends NtripConnection
{
	/**
	 * Created once by connectCors and reused on each later connect; disconnect closes it only
	 * while a login is active.
	 */
	private NtripClientLink 	client = null;

	/**
	 * Read only when connectCors builds the source string, so a change takes effect on the next
	 * connection.
	 */
	private RtcmNodeType 		nodeType = RtcmNodeType.TYPE_NODE_11;

	private CoordinateSystemType 	coordinateSystem = CoordinateSystemType.TYPE_CGCS2000;

	/**
	 * corsIp, accountName and accountPassword come from the account reply and are cleared by both
	 * open and disconnect.
	 */
	private String	corsIp = "";

	private String	accountName = "";

	private String	accountPassword = "";

	@Override
	public void connect(Network network)
	{
	}

	/**
	 * Sent as a header on every request and also mixed into the signature.
	 */
	private static String getSecretId()
	{
		return "YOUR_SECRET_ID";
	}

	private static String getSecretKey()
	{
		return "YOUR_SECRET_KEY";
	}

	public static String getSn()
	{
		// Sent as the sn header and used in the signature; open fails early when this is empty.
		return DeviceManager.getInstance().deviceInfo.serialNumber;
	}

	public static String getExpiredTime()
	{
		return expiredTime;
	}

	/**
	 * Static, so all instances share it; it is set only by a successful info reply in step 1 and
	 * otherwise keeps its last value.
	 */
	private static String expiredTime = "";

	/**
	 * MD5 of secret id, timestamp, serial number and secret key joined with no separators; for
	 * timestamp "123" the input is the id, then "123", then the serial, then the key.
	 */
	private static String sign(String timeStamp)
	{
		return TextUtil.md5Digest(CloudCorsClient.getSecretId() + timeStamp + CloudCorsClient.getSn() + CloudCorsClient.getSecretKey());
	}

	// 1: connecting, 2: logon, 3:getting corsIp, accountName, accountPassword, 4: connecting cors, 5: connected cors
	private int loginState = 0;

	/**
	 * Counts onStart ticks until the next GGA upload. Starting from 30, it reaches -1 after 31
	 * ticks, so an upload fires on every 31st tick. open sets 0, so the first tick uploads at
	 * once.
	 */
	private int ggiCountdown = 0;

	@Override
	public boolean isReady()
	{
		// True during any login step, not just when the link is up, so open ignores repeated calls
		// while a login is still running.
		return (loginState == 0 ? false : true);
	}

	@Override
	public void open()
	{
		if ( isReady())
		{
			return;
		}

		// A second open while the first is still connecting would start a duplicate login.
		if (state == NetworkState.NETWORK_STATE_CONNECT_ING)
		{
			return;
		}

		state = NetworkState.NETWORK_STATE_CONNECT_ING;
		if (listener != null)
		{
			listener.onStateChanged(state);
		}

		// Without a serial number the sn header and signature cannot be formed, so this fails
		// before any request.
		if (DeviceManager.getInstance().deviceInfo.serialNumber.length() <= 0)
		{
			state = NetworkState.NETWORK_STATE_CONNECT_FAILLD;
			if (listener != null)
			{
				listener.onStateChanged(state);
			}
			return;
		}

		corsIp = "";
		accountName = "";
		accountPassword = "";
		ggiCountdown = 0;

		// Set before the request, because the reply handler only acts while the state is still 1.
		loginState = 1;
		queryRtkSnInfo();
	}

	@Override
	public void disconnect()
	{
		// The link is closed only when a login was active; the disconnected state is still
		// reported in every case.
		if (loginState != 0)
		{
			loginState = 0;
			if (client != null)
			{
				client.close(); // 关闭
			}
		}

		corsIp = "";
		accountName = "";
		accountPassword = "";

		state = NetworkState.NETWORK_STATE_DISCONNECT_SUCCEED;
		if (listener != null)
		{
			listener.onStateChanged(state);
		}
	}

	@Override
	public void onStart()
	{
		if (loginState == 0)
		{
			return;
		}

		// Counts down once per tick; uploadGga resets the count only after it reads a sentence.
		ggiCountdown--;
		if (ggiCountdown < 0)
		{
			uploadGga();
		}

	}

	@Override
	public boolean sendRequest(String strReq)
	{
		if (strReq.length() <= 0)
		{
			return false;
		}
		// Text is dropped unless the link is at step 5, yet the method still returns true; false
		// means only an empty request.
		if (this.client != null && loginState == 5)
		{
			client.writeText(strReq);
		}
		return true;
	}

	@Override
	public boolean sendData(byte[] buf)
	{
		if (buf == null || buf.length <= 0)
		{
			return false;
		}
		// As with sendRequest, bytes are written only at step 5, and only a null or empty buffer
		// returns false.
		if (this.client != null && loginState == 5)
		{
			client.writeBytes(buf.length, buf);
		}
		return true;
	}

	@Override
	public NtripMode getStatus()
	{
		return NtripMode.MODE_COLUD_MAP;
	}

	@Override
	public void setCallback(RtcmNodeType nodeType)
	{
		this.nodeType = nodeType;
	}

	@Override
	public void setResultListener(CoordinateSystemType system)
	{
		this.coordinateSystem = system;
	}

	private void queryRtkSnInfo()
	{
		// Milliseconds as a decimal string; the same value goes into the header and the signature
		// so the server can recompute it.
		String	timeStamp = String.format("%d", System.currentTimeMillis());

		Request.Builder requestBuilder = new Request.Builder();
		requestBuilder.addHeader("secretId", CloudCorsClient.getSecretId());
		requestBuilder.addHeader("timeStamp", timeStamp);
		requestBuilder.addHeader("sign", CloudCorsClient.sign(timeStamp));
		requestBuilder.addHeader("sn", CloudCorsClient.getSn());

		requestBuilder.url("https://mall.sncors.com/api/open/rtkSn/info");
		Request request = requestBuilder.build();

		// enqueue runs this request asynchronously, and its callbacks run on a background thread.
		OkHttpClient client = new OkHttpClient();
		Call call = client.newCall(request);

		call.enqueue(new Callback(){
			@Override
			public void onFailure(Call call, IOException e)
			{
				loginState = 0;
				AppHelper.showToastMessage("连接服务器失败", true);
				state = NetworkState.NETWORK_STATE_CONNECT_FAILLD;
				if (listener != null)
				{
					listener.onStateChanged(state);
				}
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException
            {
				if (response.isSuccessful())
				{
					String respond = response.body().string();

					try
					{
						JSONObject object = new JSONObject(respond);
						// The JSON code field is checked separately from the HTTP status; an HTTP
						// success can still carry an error code here.
						if ( object.getInt("code") == 200 )
						{
							JSONObject objectData = new JSONObject(object.getString("data"));

							// A reply that arrives after disconnect or a new open has changed the
							// step is ignored.
							if (loginState == 1)
							{
								CloudCorsClient.expiredTime = objectData.getString("expiredTime");
								loginState = 2;
								SimpleEventPoster.postCount(1);
							}
						}
						else
						{
							loginState = 0;
							// A service-side error also turns off the cloud-service setting,
							// besides reporting a logon failure.
							SoftwareSettings.getInstance().setCloudServiceEnabled(false);

							AppHelper.showPromptMessage(object.getString("msg"), true);
							state = NetworkState.NETWORK_STATE_LOGON_FAILLD;
							if (listener != null)
							{
								listener.onStateChanged(state);
							}
						}
					}
					catch (Exception e)
					{
						loginState = 0;

						state = NetworkState.NETWORK_STATE_LOGON_FAILLD;
						if (listener != null)
						{
							listener.onStateChanged(state);
						}
					}
				}
				else
				{
					// Only the failure path closes the response explicitly; the success path reads
					// the body with string().
					response.close();
					loginState = 0;
					AppHelper.showToastMessage("服务器错误!", true);

					state = NetworkState.NETWORK_STATE_CONNECT_FAILLD;
					if (listener != null)
					{
						listener.onStateChanged(state);
					}
				}
            }
        });
	}

	public void uploadGga()
	{
		// Runs at any step from 2 on, so position uploads continue after the link is up.
		if (loginState < 2)
		{
			return;
		}

		String	gga = NtripClient.getInstance().getNmeaSentence();
		if (gga.isEmpty())
		{
			return;
		}
		// Set only after a non-empty sentence is read. An empty one leaves the count negative, so
		// the next tick retries.
		ggiCountdown = 30;

		JSONObject object = new JSONObject();
		try
		{
			object.put("gga", gga);
		}
		catch (Exception e)
		{
		}

		// The body is a JSON object with the single key "gga".
		RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), object.toString());

		String	timeStamp = String.format("%d", System.currentTimeMillis());

		Request.Builder requestBuilder = new Request.Builder();
		requestBuilder.addHeader("secretId", CloudCorsClient.getSecretId());
		requestBuilder.addHeader("timeStamp", timeStamp);
		requestBuilder.addHeader("sign", CloudCorsClient.sign(timeStamp));
		requestBuilder.addHeader("sn", CloudCorsClient.getSn());

		requestBuilder.url("https://mall.sncors.com/api/open/rtkSn/setGGA");

		requestBuilder.post(requestBody);

		Request request = requestBuilder.build();

		OkHttpClient client = new OkHttpClient();
		Call call = client.newCall(request);

		call.enqueue(new Callback(){
			@Override
			public void onFailure(Call call, IOException e)
			{
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException
            {
				if (response.isSuccessful())
				{
					String respond = response.body().string();

					try
					{
						JSONObject object = new JSONObject(respond);
						if ( object.getInt("code") == 200 )
						{
							// Only the first accepted upload in step 2 moves on to the account
							// query; later uploads just report position.
							if (loginState == 2)
							{
								loginState = 3;
								queryCorsAccount();
							}
						}
						else
						{
							// Error replies after step 2 are ignored, and so are network failures
							// and parse errors for this request.
							if (loginState == 2)
							{
								loginState = 0;

								AppHelper.showToastMessage(object.getString("msg"), true);
								state = NetworkState.NETWORK_STATE_LOGON_FAILLD;
								if (listener != null)
								{
									listener.onStateChanged(state);
								}
							}
						}
					}
					catch (Exception e)
					{
					}

				}
				else
				{
					response.close();
				}
            }
        });
	}

	private void queryCorsAccount()
	{
		// An empty form body, used only so the request is sent as a POST.
		FormBody header = new FormBody.Builder().build();

		String	timeStamp = String.format("%d", System.currentTimeMillis());

		Request.Builder requestBuilder = new Request.Builder();
		requestBuilder.addHeader("secretId", CloudCorsClient.getSecretId());
		requestBuilder.addHeader("timeStamp", timeStamp);
		requestBuilder.addHeader("sign", CloudCorsClient.sign(timeStamp));
		requestBuilder.addHeader("sn", CloudCorsClient.getSn());

		requestBuilder.url("https://mall.sncors.com/api/open/rtkSn/getCors");
		requestBuilder.post(header);

		Request request = requestBuilder.build();

		OkHttpClient client = new OkHttpClient();
		Call call = client.newCall(request);

		call.enqueue(new Callback(){
			@Override
			public void onFailure(Call call, IOException e)
			{
				loginState = 0;
				AppHelper.showToastMessage("连接服务器失败", true);
				state = NetworkState.NETWORK_STATE_CONNECT_FAILLD;
				if (listener != null)
				{
					listener.onStateChanged(state);
				}
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException
            {
				if (response.isSuccessful())
				{
					String respond = response.body().string();

					try
					{
						JSONObject object = new JSONObject(respond);

						if ( object.getInt("code") == 200 )
						{
							JSONObject objectData = new JSONObject(object.getString("data"));

							// A late reply after the step has moved away from 3 is dropped without
							// changing anything.
							if (loginState != 3)
							{
								return;
							}

							// Step 4 is set before the link opens; the link's result then moves it
							// to 5 or 0.
							loginState = 4;

							corsIp = objectData.getString("corsIp");
							accountName = objectData.getString("accountName");
							accountPassword = objectData.getString("accountPassword");

							connectCors();
						}
						else
						{
							loginState = 0;
							SoftwareSettings.getInstance().setCloudServiceEnabled(false);

							AppHelper.showPromptMessage(object.getString("msg"), true);
							state = NetworkState.NETWORK_STATE_LOGON_FAILLD;
							if (listener != null)
							{
								listener.onStateChanged(state);
							}
						}
					}
					catch (Exception e)
					{
						loginState = 0;

						state = NetworkState.NETWORK_STATE_LOGON_FAILLD;
						if (listener != null)
						{
							listener.onStateChanged(state);
						}
					}
				}
				else
				{
					response.close();
					loginState = 0;
					AppHelper.showToastMessage("服务器错误!", true);

					state = NetworkState.NETWORK_STATE_CONNECT_FAILLD;
					if (listener != null)
					{
						listener.onStateChanged(state);
					}
				}
            }
        });
	}

	private void connectCors()
	{
		// The link and its listeners are created once; later calls reuse them with a new source.
		if (client == null)
		{
			client = new NtripClientLink();

			client.setDataConsumer(new DataListener(){
				@Override
				public void onData(int socketType, final byte[] buffer)
				{
					// Correction data from the link is passed straight to this connection's
					// listener.
					if (null != CloudCorsClient.this.listener)
					{
						CloudCorsClient.this.listener.onDataReceived(socketType, buffer);
					}
				}
			});

			client.setStatusListener(new ConnectListener(){
				@Override
				public void onResult(boolean success)
				{
					if (success)
					{
						loginState = 5;

						state = NetworkState.NETWORK_STATE_CONNECT_SUCCEED;
					}
					else
					{
						loginState = 0;

						state = NetworkState.NETWORK_STATE_CONNECT_FAILLD;
					}

					// 发送消息
					if (listener != null)
					{
						listener.onStateChanged(state);
					}
				}

				@Override
				public void onConnectionLost()
				{
					// Losing the connection does not reset loginState; the change is reported only
					// while a login is active.
					state = NetworkState.NETWORK_STATE_DISCONNECT_SUCCEED;

					// 发送消息
					if (listener != null && loginState != 0)
					{
						listener.onStateChanged(state);
					}
				}

			});
		}

		// Closing first makes a reused link reconnect with the new source instead of keeping an
		// old session.
		client.close();

		// 连接
		client.setSource( TextUtil.format2("%s:%d:%s:%s:%s", corsIp, coordinateSystem.getEpsgCode(), nodeType.getCode(), accountName, accountPassword));

		// The source set above has the form ip:epsg:node:account:password, built from the account
		// reply, the coordinate system's EPSG code and the node type's code.
		client.open(); // 连接
	}

}
