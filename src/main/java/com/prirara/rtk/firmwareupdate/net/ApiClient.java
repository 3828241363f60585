package com.prirara.rtk.firmwareupdate.net;

import com.melvilor.device.setting.DeviceSettingManager;

import org.json.JSONObject;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The firmware server: the latest firmware of a product and its download.
 */
public class ApiClient {
	public interface VersionListener {
		void onFailure(int statusCode, String msg);

		/**
		 * @param url where the firmware file is downloaded
		 * @param version the latest firmware version, as VersionUtil numbers it
		 */
		void onVersionInfo(int statusCode, String url, int version, String md5, String info);
	}

	public interface DownloadListener {
		void onError(String info);

		void onData(byte[] data);
	}

	private final OkHttpClient client = new OkHttpClient();

	/**
	 * GET {server}/firmware/check?product=&type=&version=, the server of the app's setting
	 * (DeviceSettingManager.getFirmwareServerAddress, BuildConfig.BASE_URL by default), answered with JSON
	 * {"code":200,"url":..,"version":..,"md5":..,"info":..}.
	 */
	public void checkVersion(String product, String type, int version, final VersionListener listener) {
		HttpUrl base = HttpUrl.parse(DeviceSettingManager.getInstance().getFirmwareServerAddress() + "/firmware/check");
		if (base == null) {
			listener.onFailure(103, "invalid server address");
			return;
		}
		HttpUrl url = base.newBuilder()
				.addQueryParameter("product", product)
				.addQueryParameter("type", type)
				.addQueryParameter("version", String.valueOf(version))
				.build();
		client.newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				listener.onFailure(103, e.getMessage());
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				if (!response.isSuccessful() || response.body() == null) {
					response.close();
					listener.onFailure(response.code(), response.message());
					return;
				}
				try {
					JSONObject json = new JSONObject(response.body().string());
					int code = json.optInt("code", -1);
					if (code != 200) {
						listener.onFailure(code, json.optString("msg", ""));
						return;
					}
					listener.onVersionInfo(code, json.getString("url"), json.getInt("version"),
							json.optString("md5", ""), json.optString("info", ""));
				} catch (Exception e) {
					listener.onFailure(104, e.getMessage());
				}
			}
		});
	}

	public void download(String url, final DownloadListener listener) {
		Request request;
		try {
			request = new Request.Builder().url(url).build();
		} catch (IllegalArgumentException e) {
			listener.onError(e.getMessage());
			return;
		}
		client.newCall(request).enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				listener.onError(e.getMessage());
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				if (!response.isSuccessful() || response.body() == null) {
					response.close();
					listener.onError(response.message());
					return;
				}
				listener.onData(response.body().bytes());
			}
		});
	}
}
