/*
 * Obtains per-device login details for an NTRIP correction caster from an HTTP form API, then
 * opens an NTRIP stream with them and relays the correction data to the shared listener. open()
 * clears the old login and calls requestServerInfo(). That call's asynchronous response stores
 * serverNo and password, and calls connectStream() only while state is still connecting.
 * connectStream() builds the NtripClientLink once, picks a port from coordType and opens it. GGA
 * input is written only while connected is true. onStart() reports the session on every fifth
 * tick, and disconnect() closes the stream and reports its release before clearing the login,
 * because releaseServer() sends nothing once serverNo is empty.
 */
package com.melvilor.device.ntrip;

import android.net.Network;
import android.util.Base64;

import app.device.link.ConnectListener;
import app.device.link.DataListener;
import app.device.link.NtripClientLink;
import app.survey.config.CoordinateSystemType;

import com.melvilor.base.AppHelper;
import com.melvilor.software.SoftwareAuthorization;
import com.melvilor.software.settings.NtripCorsConfig;

import java.io.IOException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public class AllyNavNtripClient extends NtripConnection
{
	/**
	 * Created lazily by connectStream() and reused across reconnects, so its data and status
	 * listeners are attached only once.
	 */
	private NtripClientLink		ntripClient	= null;

	/**
	 * Chooses the caster port inside connectStream(); a change only takes effect on the next
	 * connectStream() call.
	 */
	private CoordinateSystemType	coordType	= CoordinateSystemType.TYPE_CGCS2000;

	/**
	 * Login returned by the server info request; an empty serverNo makes updateServer() and
	 * releaseServer() return without sending anything.
	 */
	private String					serverNo	= "";
	private String					password	= "";

	/**
	 * Set true only by the stream's onResult(true); it gates GGA writes, isReady() and the
	 * periodic update in onStart().
	 */
	private boolean					connected	= false;
	
	private int						errorCount	= 0;
	/**
	 * Counts onStart() ticks while connected; open() resets it so a new session starts counting
	 * from zero.
	 */
	private int						updateCount	= 0;
	
	/**
	 * Stops a second server info request from starting while one is in flight; both callbacks
	 * clear it.
	 */
	private boolean					requesting	= false;

	/**
	 * Fire-and-forget notice that the session for serverNo has ended; the response status is not
	 * acted on and failures are dropped.
	 */
	private void releaseServer()
	{
		if(this.serverNo.isEmpty())
		{
			return;
		}

		// Unix time in whole seconds, e.g. 12345678 ms gives "12345" after integer division.
		String currentTime = String.format("%d", System.currentTimeMillis() / 1000);

		JSONObject jsonObject = new JSONObject();
		try
		{
			jsonObject.put("serverNo", this.serverNo);
			jsonObject.put("currentTime", currentTime);
		}
		catch (Exception e)
		{
			
		}
		
		String requestJson =  jsonObject.toString();
		// The JSON payload is AES-encrypted and Base64 encoded, then sent in the "para" form field
		// alongside the fixed form login.
		requestJson = encrypt(requestJson);

		// Build FormBody
		FormBody.Builder formBodyBuilder = new FormBody.Builder();
		formBodyBuilder.add("username", "YOUR_USERNAME");
		formBodyBuilder.add("password", "YOUR_PASSWORD");
		formBodyBuilder.add("para", requestJson);
		// Build RequestBody
		FormBody requestBody = formBodyBuilder.build();

		// Build request
		Request.Builder builder = new Request.Builder();
		builder.url("http://open.ntrip-partner.example/sixNtrip/releaseSixNtrip");
		builder.post(requestBody);
		Request okHttpRequest = builder.build();

		// Call
		Call call = new OkHttpClient().newCall(okHttpRequest);
		// enqueue runs the call on OkHttp's dispatcher thread, so this method returns before the
		// server answers.
		call.enqueue(new Callback()
		{
			@Override
			public void onResponse(Call call, Response response) throws IOException
			{
				response.isSuccessful();
				// Closing the response releases its connection.
				response.close();
			}
			
			@Override
			public void onFailure(Call call, IOException e)
			{
			}
	
		});
	}

	/**
	 * Same request shape as releaseServer() but sent to the update endpoint; onStart() calls it
	 * every fifth tick while connected.
	 */
	private void updateServer()
	{
		if(this.serverNo.isEmpty())
		{
			return;
		}

		String currentTime = String.format("%d", System.currentTimeMillis() / 1000);

		JSONObject jsonObject = new JSONObject();
		try
		{
			jsonObject.put("serverNo", this.serverNo);
			jsonObject.put("currentTime", currentTime);
		}
		catch (Exception e)
		{
			
		}
		
		String requestJson =  jsonObject.toString();
		requestJson = encrypt(requestJson);

		// Build FormBody
		FormBody.Builder formBodyBuilder = new FormBody.Builder();
		formBodyBuilder.add("username", "YOUR_USERNAME");
		formBodyBuilder.add("password", "YOUR_PASSWORD");
		formBodyBuilder.add("para", requestJson);
		// Build RequestBody
		FormBody requestBody = formBodyBuilder.build();

		// Build request
		Request.Builder builder = new Request.Builder();
		builder.url("http://open.ntrip-partner.example/sixNtrip/updateSixNtrip");
		builder.post(requestBody);
		Request okHttpRequest = builder.build();

		// Call
		Call call = new OkHttpClient().newCall(okHttpRequest);
		call.enqueue(new Callback()
		{
			@Override
			public void onResponse(Call call, Response response) throws IOException
			{
				response.isSuccessful();
				response.close();
			}
			
			@Override
			public void onFailure(Call call, IOException e)
			{
			}
	
		});
	}

	/**
	 * Only stores the coordinate system; a live stream keeps its port until connectStream() runs
	 * again.
	 */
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
		return NtripMode.MODE_ALLY_NAV;
	}

	@Override
	public boolean isReady()
	{
		return this.connected;
	}

	/**
	 * An empty string returns false; a non-empty one returns true even when not connected, in
	 * which case nothing is written.
	 */
	@Override
	public boolean sendRequest(final String strGGA)
	{
		if (strGGA.length() <= 0)
		{
			return false;
		}

		if (connected)
		{
			ntripClient.writeText(strGGA);
		}

		return true;
	}

	@Override
	public boolean sendData(byte[] btyeGGA)
	{
		// Null or empty arrays are rejected; otherwise the same contract as sendRequest(), with
		// the bytes written unchanged.
		if (btyeGGA == null || btyeGGA.length <= 0)
		{
			return false;
		}

		if (connected)
		{
			ntripClient.writeBytes(btyeGGA.length, btyeGGA);
		}

		return true;
	}

	@Override
	public void open()
	{
		// Does nothing while connected or while a login is already in progress, so repeated calls
		// don't start parallel requests.
		if (isReady())
		{
			return;
		}

		if (NetworkState.NETWORK_STATE_CONNECT_ING == state)
		{
			return;
		}

		String strSN = getDeviceCode();
		// getDeviceCode() yields "" for short serials, so this also stops open() when no usable
		// serial exists.
		if (strSN.length() < 10)
		{ // 验证 序列号截短情况
			return;
		}

		// The length test is already satisfied here; what decides the branch is whether an
		// activity is showing.
		if (AppHelper.currentActivity != null && strSN.length() > 0)
		{
			state = NetworkState.NETWORK_STATE_CONNECT_ING;
			if (listener != null)
			{
				listener.onStateChanged(state);
			}

			// Clearing the old login and counters before the request keeps stale values from being
			// updated or released.
			serverNo = "";
			password = "";
			
			errorCount	= 0;
			updateCount = 0;
			
			requestServerInfo();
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
		// Only a live stream is closed and released, but the disconnected state is reported even
		// when nothing was connected.
		if (connected)
		{
			connected = false;
			if (ntripClient != null)
			{
				ntripClient.close();
			}
			
			// 向服务器报告连接结束
			releaseServer();
			// Cleared only after releaseServer() has put serverNo into its request.
			serverNo = "";
			password = "";
		}

		state = NetworkState.NETWORK_STATE_DISCONNECT_SUCCEED;
		if (listener != null)
		{
			listener.onStateChanged(state);
		}
	}

	// Shortened serial: drops the first 4 characters and keeps the first 6 and last 4 of the rest
	public static String getDeviceCode()
	{
		String sn = SoftwareAuthorization.getInstance().getSerialPrefix();
		// Example: a 17-character prefix "ABCD1234567890XYZ" drops "ABCD" to "1234567890XYZ", then
		// keeps "123456" plus "0XYZ" to give "1234560XYZ". A 14-character prefix gives exactly 10
		// characters unchanged.
		if (sn.length() < 14)
			return "";
		sn = sn.substring(4);
		if (sn.length() > 10)
			sn = sn.substring(0, 6) + sn.substring(sn.length() - 4);
		return sn;
	}

	/**
	 * Posts the device code and gets back an encrypted login. Code 1000 with status 1 stores it
	 * and connects. Any other status or code turns off auto-connect, shows the server's text and
	 * reports a login failure. Parse errors and HTTP errors report a connection failure instead.
	 */
	private void requestServerInfo()
	{
		if(this.requesting)
		{
			return;
		}
		
		this.requesting	= true;
		
		String currentTime = String.format("%d", System.currentTimeMillis() / 1000);

		JSONObject jsonObject = new JSONObject();
		try
		{
			jsonObject.put("uid", "");
			jsonObject.put("sn", getDeviceCode());
			jsonObject.put("softType", 4);
			jsonObject.put("attr", "");
			jsonObject.put("currentTime", currentTime);
		}
		catch (Exception e)
		{
			
		}
		String requestJson =  jsonObject.toString();
		requestJson = encrypt(requestJson);

		// Build FormBody
		FormBody.Builder formBodyBuilder = new FormBody.Builder();
		formBodyBuilder.add("username", "YOUR_USERNAME");
		formBodyBuilder.add("password", "YOUR_PASSWORD");
		formBodyBuilder.add("para", requestJson);
		// Build RequestBody
		FormBody requestBody = formBodyBuilder.build();

		// Build request
		Request.Builder builder = new Request.Builder();
		builder.url("http://open.ntrip-partner.example/sixNtrip/getSixNtripInfo");
		builder.post(requestBody);
		Request okHttpRequest = builder.build();

		// Call
		Call call = new OkHttpClient().newCall(okHttpRequest);
		call.enqueue(new Callback()
		{
			@Override
			public void onResponse(Call call, Response response) throws IOException
			{
				// Cleared first, so a later open() can request again whatever the outcome.
				requesting	= false;
				
				if (response.isSuccessful())
				{
					String result = response.body().string();
					try
					{
						JSONObject jsonRet = new JSONObject(result);

						if (1000 == jsonRet.getInt("code"))
						{
							// The "data" field is encrypted with the same key, so it is decrypted
							// before being parsed.
							JSONObject jsonData = new JSONObject(decrypt(jsonRet.getString("data")));

							int status = jsonData.getInt("status");
							if (1 == status)
							{
								serverNo	= jsonData.getString("serverNo");
								password	= jsonData.getString("password");
								
								// If disconnect() ran while the request was pending, state is no
								// longer connecting, so the login is stored but no stream is
								// opened.
								if (NetworkState.NETWORK_STATE_CONNECT_ING == state)
								{
									connectStream();
								}
							}
							else
							{
								
								// 手动断开连接
								NtripCorsConfig.getInstance().setAutoConnect(false);

								// Status 99 gets a fixed account-expired prompt; any other failing
								// status shows the server's own "info" text.
								if (99 == status)
								{
									com.melvilor.base.AppHelper.showPromptMessage("账号已到期，请联系经销商！", true);
								}
								else
								{
									com.melvilor.base.AppHelper.showPromptMessage(jsonData.getString("info"), true);
								}

								state = NetworkState.NETWORK_STATE_LOGON_FAILLD;
								if (listener != null)
								{
									listener.onStateChanged(state);
								}
							}
						}
						else
						{
							// 手动断开连接
							NtripCorsConfig.getInstance().setAutoConnect(false);

							com.melvilor.base.AppHelper.showPromptMessage(jsonRet.getString("msg"), true);
							state = NetworkState.NETWORK_STATE_LOGON_FAILLD;
							if (listener != null)
							{
								listener.onStateChanged(state);
							}
						}
					}
					catch (Exception e)
					{
						
						// A missing field, a malformed body or a failed decrypt all land here and
						// are reported as a connection failure rather than a login failure.
						state = NetworkState.NETWORK_STATE_CONNECT_FAILLD;
						if (listener != null)
						{
							listener.onStateChanged(state);
						}
					}
				}
				else
				{
					// Closed explicitly here; the success path reads the body with string(), which
					// closes it.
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
				requesting	= false;
				
				com.melvilor.base.AppHelper.showToastMessage("连接服务器失败", true);
				state = NetworkState.NETWORK_STATE_CONNECT_FAILLD;
				if (listener != null)
				{
					listener.onStateChanged(state);
				}
			}
		});
	}

	// 加密方法
	private static String encrypt(String strToEncrypt)
	{
		// "AES" alone selects the provider's default mode and padding, and decrypt() must use the
		// same. Any exception makes the method return null.
		try
		{
			// 创建密钥
			final SecretKeySpec secretKey = new SecretKeySpec("YOUR_16_BYTE_KEY".getBytes(), "AES");

			final Cipher cipher = Cipher.getInstance("AES");
			cipher.init(Cipher.ENCRYPT_MODE, secretKey);

			return Base64.encodeToString(cipher.doFinal(strToEncrypt.getBytes()), Base64.DEFAULT);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}

	// 解密方法
	private static String decrypt(String strToDecrypt)
	{
		// Reverses encrypt(): it Base64-decodes, decrypts with the same key and builds a String
		// with the platform default charset. It returns null on any failure.
		try
		{
			final SecretKeySpec secretKey = new SecretKeySpec("YOUR_16_BYTE_KEY".getBytes(), "AES");
			final javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance("AES");
			cipher.init(javax.crypto.Cipher.DECRYPT_MODE, secretKey);

			final byte[] decryptedBytes = cipher.doFinal(Base64.decode(strToDecrypt, Base64.DEFAULT));
			return new String(decryptedBytes);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Points the shared NtripClientLink at the caster for the current login and coordinate system,
	 * then opens it.
	 */
	private void connectStream()
	{
		if (ntripClient == null)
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
					// The drop is reported only if the stream had logged in; a stream that never
					// connected stays silent.
					state = NetworkState.NETWORK_STATE_DISCONNECT_SUCCEED;
					if (listener != null && connected)
					{
						listener.onStateChanged(state);
					}
				}
				
				@Override
				public void onResult(boolean bSuccess)
				{
					// On success the listener receives CONNECT_SUCCEED and then LOGON_SUCCEED, in
					// that order.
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
		
		// A reconnect closes the previous stream before the source is changed and the stream is
		// reopened.
		if (connected)
		{
			connected = false;
			ntripClient.close();
		}

		// CGCS2000 maps to 8003, ITRF2008 to 8001 and WGS84 to 8002; any other coordinate type
		// leaves the port at 0.
		int nPort = 0;
		switch (coordType)
		{
		case TYPE_CGCS2000:
			nPort	= 8003;
			break;
		case TYPE_ITRF2008:
			nPort	= 8001;
			break;
		case TYPE_WGS84:
			nPort	= 8002;
			break;
		}
		
		// ip:port:mountpoint:user:pass
		ntripClient.setSource(com.melvilor.base.TextUtil.format2("%s:%d:%s:%s:%s", "vrs.sixents.com", nPort, "RTCM32_GRECJ2", serverNo, password));

		// open() runs after setSource(); its result comes back through onResult().
		ntripClient.open();
	}

	/**
	 * Left empty; connections start through open().
	 */
	@Override
	public void connect(Network network)
	{
	}

	@Override
	public void onStart()
	{
		// Ticks are ignored until connected. While connected, calls 1–4 only count and call 5
		// sends an update and resets the counter.
		if (!isReady())
		{
			return;
		}

		if (++errorCount > 5)
		{
			errorCount = 5;
		}
		
		if (++updateCount >= 5)
		{
			updateCount	= 0;
			
			updateServer();
		}
	}
}
