/*
 * Sends device registration details to a web service and passes the returned registration code to
 * a callback. uploadRegisterInfo builds a JSON payload, URL-encodes it into the query string of a
 * GET request sent through HttpRequester, and on success reads the reply with parseRegisterResult.
 */
package app.cors.net;

import android.net.Uri;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import app.cors.model.RegisterData;
import cors.client.net.HttpRequester;

/**
 * 注册相关
 */

public class RegisterService {

    /**
     * 上传注册信息
     *
     * @param rsn 注册SN码
     * @param rc 注册码
     * @param rd 注册时间
     * @param rLat 注册纬度
     * @param rLon 注册经度
     * @param fv 固件版本
     * @param av1 Android版本信息
     * @param av2 Android版本信息
     * @param av3 Android版本信息
     * @param terminal 终端
     * @param appVer 自定义APP版本号
     * @param callback 注册的结果回调
     */
    public static void uploadRegisterInfo(final String terminal, final String rsn, final String rc,
                                   final String rd, final double rLat, final double rLon,
                                   String fv, String av1, String av2, String av3, String appVer,
                                   final RegisterCallback callback) throws JSONException {

        // A non-empty appVer is appended to this tag. For example, appVer "2.0" gives "<tag> -
        // appVer:2.0".
        String sdkVersion = "Cors_SDK_SP_v1.7.7";
        if (appVer != null && appVer.length() > 0){
            sdkVersion += " - appVer:" + appVer;
        }

        JSONObject jsonObject = new JSONObject();
        jsonObject.put("RegisterSn", rsn); // 注册SN码
        jsonObject.put("RegisterCode", rc); // 注册码
        jsonObject.put("RegisterDate", rd); // 注册日期
        // org.json throws JSONException for a NaN or infinite double, which is why the method
        // declares it.
        jsonObject.put("RegiLat", rLat); // 纬度
        jsonObject.put("RegiLon", rLon); // 经度
        // TM and SIM1 are always sent as empty strings.
        jsonObject.put("TM", "");
        jsonObject.put("SIM1", "");
        // The three version strings are joined with '|'. A null argument appears as the text
        // "null".
        jsonObject.put("Android_Ver", av1 + "|" + av2 + "|" + av3); // Android版本信息
        jsonObject.put("APP_Ver", sdkVersion); // APP版本信息
        jsonObject.put("Firmware_Ver", fv); // 固件版本

        // Uri.encode percent-encodes the JSON so that its braces, quotes and commas survive inside
        // the query string.
        String url = "http://register.service.example/Service/UploadRegisterInfo?" +
                "terminal=" + Uri.encode(terminal) + "&rdata=" + Uri.encode(jsonObject.toString());
        HttpRequester.get(url, "", new HttpRequester.ResponseCallback() {
            @Override
            public void onSuccess(String data) {
                // The callback is reached only when the reply parses and its Result is 1.
                // Otherwise this method returns without calling it.
                RegisterData registerData = parseRegisterResult(data);
                if (registerData == null) return;
                if (registerData.getResult() != 1) return;
                String registerCode = registerData.getRegisterCode();
                if (callback != null) {
                    callback.onResult(registerCode);
                }
            }

            @Override
            public void onError(String msg) {
                if (callback != null) {
                    // A request error reports an empty registration code.
                    callback.onResult("");
                }
            }
        });
    }

    private static RegisterData parseRegisterResult(String data) {
        // Null or empty reply text gives null.
        if (TextUtils.isEmpty(data)) return null;
        try {
            JSONObject jobj = new JSONObject(data);
            int result = jobj.getInt("Result");
            String registerCode = jobj.getString("RegisterCode");
            int flag = jobj.getInt("Flag_Autoregi");
            String msg = jobj.getString("Msg");
            // All four keys are required. A missing or mistyped key throws, the exception is
            // printed, and null is returned.
            return new RegisterData(result, registerCode, flag, msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Receives the registration code, or an empty string after a request error.
     */
    public interface RegisterCallback {
        void onResult(String registerCode);
    }
}
