/*
 * Gets NTRIP correction-service account credentials for the connected device through a chain of
 * signed HTTP calls. Each call carries the same four signed headers. The calls run in order: an
 * info query, then repeated GGA position uploads, then a credentials request. `start()` sets
 * `state` to 1 and fires the info query. A success there moves to state 2, which lets `onTimer()`
 * upload GGA. The first accepted upload moves to state 3 and requests the credentials. Success
 * there moves to state 4 and hands them to the `AccountCallback`. Any failure sets `state` to 0
 * and reports `false`.
 */
package com.melvilor.device.ntrip;

import com.melvilor.base.AppHelper;
import com.melvilor.base.TextUtil;
import com.melvilor.device.command.CommandType;
import com.melvilor.device.command.DeviceCommand;
import com.melvilor.device.command.DeviceManager;
import com.melvilor.software.settings.NtripCorsConfig;

import app.event.SimpleEventPoster;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * One shared instance, so `state`, `callback` and `ggaCountdown` are shared by the caller thread,
 * the timer and the OkHttp callback threads.
 */
public class CorsAccountLoader {
    public interface AccountCallback {
        /**
         * `connected` is `true` only after the credentials request succeeds. Every failure path
         * passes `false` and three empty strings.
         */
        void onResult(boolean connected, String ip, String user, String password);
    }

    /**
     * Set only when the info query succeeds in state 1. Neither `start()` nor `reset()` clears it,
     * so it keeps the last known value.
     */
    protected String expiredTime = "";
    private volatile AccountCallback callback = null;
    protected static CorsAccountLoader instance;
    /**
     * Every success handler checks for the state it expects before advancing. A response that
     * arrives after `reset()` or after a later step therefore cannot move the run forward.
     */
    protected volatile int state = 0; // 0-空闲, 1-准备就绪, 2-获取到期时间成功, 3-获得GGA返回, 4-获取CORS账号成功
    /**
     * Counts timer ticks until the next GGA upload. While negative, each tick tries again.
     */
    private int ggaCountdown = 0;

    public static String getSn() {
        return DeviceManager.getInstance().deviceInfo.serialNumber;
    }

    // 获取单例实例
    public static CorsAccountLoader getInstance() {
        if (instance == null) {
            instance = new CorsAccountLoader();
        }
        return instance;
    }

    private static String getSecretId() {
        return "YOUR_SECRET_ID";
    }

    private static String getSecretKey() {
        return "YOUR_SECRET_KEY";
    }

    /**
     * MD5 of `secretId` + `timeStamp` + `sn` + `secretKey`, concatenated in that order. The caller
     * passes the same `timeStamp` string it puts in the header, so header and signature match.
     */
    private static String makeSign(String timeStamp) {
        String rawString = getSecretId() + timeStamp + getSn() + getSecretKey();
        return TextUtil.md5Digest(rawString);
    }

    /**
     * `ggaCountdown` is set to 0, so the first tick goes negative and tries an upload. Uploads
     * stay blocked until the info query reaches state 2.
     */
    public void start(AccountCallback cb) {
        callback = cb;
        ggaCountdown = 0;
        state = 1;
        queryInfo();
    }

    /**
     * Calls already in flight are not cancelled. Their success paths see state 0 and do nothing,
     * but their failure paths still reset `state` and find no callback to notify.
     */
    public void reset() {
        callback = null;
        state = 0;
    }

    protected void queryInfo() {
        // Epoch milliseconds written as a plain decimal string.
        String timeStamp = String.format("%d", System.currentTimeMillis());

        Request.Builder builder = new Request.Builder();
        builder.addHeader("secretId", getSecretId());
        builder.addHeader("timeStamp", timeStamp);
        builder.addHeader("sign", makeSign(timeStamp));
        builder.addHeader("sn", getSn());
        builder.url("https://mall.sncors.com/api/open/rtkSn/info");
        Request request = builder.build();

        OkHttpClient client = new OkHttpClient();
        client.newCall(request).enqueue(
            new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // A network error on the first step ends the whole run.
                    state = 0;
                    AppHelper.showToastMessage("连接服务器失败", true);
                    notifyFailure();
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (response.isSuccessful()) {
                        String jsonString = response.body().string();

                        try {
                            JSONObject jsonObject = new JSONObject(jsonString);
                            if (jsonObject.getInt("code") == 200) {
                                JSONObject dataJsonObject = new JSONObject(jsonObject.getString("data"));

                                // Only a run still in state 1 advances, so a late reply after
                                // `reset()` is dropped.
                                if (state == 1) {
                                    expiredTime = dataJsonObject.getString("expiredTime");
                                    state = 2;
                                    SimpleEventPoster.postCount(1);
                                }
                            } else {
                                state = 0;
                                // A non-200 `code` also turns off auto-connect in the saved CORS
                                // settings and shows the server's own `msg` text.
                                NtripCorsConfig.getInstance().setAutoConnect(false);
                                AppHelper.showPromptMessage(jsonObject.getString("msg"), true);
                                notifyFailure();
                            }

                        } catch (Exception e) {
                            // Bad JSON or a missing field, such as `data` or `expiredTime`, also
                            // ends the run as a failure.
                            state = 0;
                            notifyFailure();
                        }
                    } else {
                        // The body is not read on this path, so the response is closed here.
                        response.close();
                        state = 0;
                        AppHelper.showToastMessage("服务器错误!", true);
                        notifyFailure();
                    }
                }
            }
        );
    }

    /**
     * Last step, started only by the first setGGA success in state 2. It sets state 4 only if
     * the run is still in state 3.
     */
    protected void fetchCors() {
        FormBody requestBody = new FormBody.Builder().build();

        String timeStamp = String.format("%d", System.currentTimeMillis());

        Request.Builder builder = new Request.Builder();
        builder.addHeader("secretId", getSecretId());
        builder.addHeader("timeStamp", timeStamp);
        builder.addHeader("sign", makeSign(timeStamp));
        builder.addHeader("sn", getSn());
        builder.url("https://mall.sncors.com/api/open/rtkSn/getCors");
        builder.post(requestBody);
        Request request = builder.build();

        OkHttpClient client = new OkHttpClient();
        client.newCall(request).enqueue(
            new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    state = 0;
                    AppHelper.showToastMessage("连接服务器失败", true);
                    notifyFailure();
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (response.isSuccessful()) {
                        String jsonString = response.body().string();

                        try {
                            JSONObject jsonObject = new JSONObject(jsonString);
                            if (jsonObject.getInt("code") == 200) {
                                JSONObject dataJsonObject = new JSONObject(jsonObject.getString("data"));

                                // If the run was reset or restarted meanwhile, the credentials are
                                // dropped and no callback fires.
                                if (state != 3) return;
                                state = 4;
                                AccountCallback cb = callback;
                                if (cb != null) {
                                    cb.onResult(true, dataJsonObject.getString("corsIp"), dataJsonObject.getString("accountName"), dataJsonObject.getString("accountPassword"));
                                }
                            } else {
                                state = 0;
                                NtripCorsConfig.getInstance().setAutoConnect(false);
                                AppHelper.showPromptMessage(jsonObject.getString("msg"), true);
                                notifyFailure();
                            }
                        } catch (Exception e) {
                            state = 0;
                            notifyFailure();
                        }
                    } else {
                        response.close();
                        state = 0;
                        AppHelper.showToastMessage("服务器错误!", true);
                        notifyFailure();
                    }
                }
            }
        );
    }

    /** Reads the callback once, so a reset() between the check and the call cannot null it. */
    private void notifyFailure() {
        AccountCallback cb = callback;
        if (cb != null) {
            cb.onResult(false, "", "", "");
        }
    }

    public String getExpiredTime() {
        return expiredTime;
    }
    
    public boolean isRunning() {
        return state != 0;
    }

    public void onTimer() {
        // Runs on every tick while any run is active, including state 4, and only under
        // `TYPE_COMMAND_QXWZ`.
        if ((state != 0) && (DeviceCommand.getInstance().getCommandType() == CommandType.TYPE_COMMAND_QXWZ)) {
            // After an upload the countdown is 30, so the next upload happens on the 31st tick: 30
            // decrements reach 0, and the 31st makes it -1.
            if (--ggaCountdown < 0) {
                sendGga();
            }
        }
    }

    protected void sendGga() {
        // Before the info query succeeds there is nothing to upload. The countdown stays negative,
        // so the next tick retries.
        if (state < 2) return;

        String nmeaSentence = NtripClient.getInstance().getNmeaSentence();
        // No NMEA sentence yet: the countdown is not rearmed, so the next tick tries again.
        if (nmeaSentence.isEmpty()) {
            return;
        }

        // The countdown is rearmed before the request goes out, so even a failed upload waits the
        // full interval.
        ggaCountdown = 30;

        // 构建请求体
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("gga", nmeaSentence);
        } catch (Exception e) {
        }

        RequestBody jsonObjectBody = RequestBody.create(MediaType.parse("application/json"), jsonObj.toString());

        String timeStamp = String.format("%d", System.currentTimeMillis());
        Request.Builder builder = new Request.Builder();
        builder.addHeader("secretId", getSecretId());
        builder.addHeader("timeStamp", timeStamp);
        builder.addHeader("sign", makeSign(timeStamp));
        builder.addHeader("sn", getSn());
        builder.url("https://mall.sncors.com/api/open/rtkSn/setGGA");
        builder.post(jsonObjectBody);
        Request request = builder.build();

        OkHttpClient client = new OkHttpClient();
        client.newCall(request).enqueue(
            new Callback() {
                // An upload error is ignored, and the timer sends the next GGA later.
                @Override
                public void onFailure(Call call, IOException e) {
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (response.isSuccessful()) {
                        String jsonString = response.body().string();

                        try {
                            JSONObject jsonObject = new JSONObject(jsonString);

                            if (jsonObject.getInt("code") == 200) {
                                // Only the first accepted upload in state 2 requests credentials.
                                // Later uploads in states 3 or 4 do not repeat the request.
                                if (state == 2) {
                                    state = 3;
                                    fetchCors();
                                }
                            } else {
                                // A rejected upload ends the run only while still waiting in state
                                // 2. After that, rejections are ignored.
                                if (state == 2) {
                                    state = 0;
                                    AppHelper.showToastMessage(jsonObject.getString("msg"), true);
                                    notifyFailure();
                                }
                            }
                        } catch (Exception e) {
                        }
                    } else {
                        response.close();
                    }
                }
            }
        );
    }
}
