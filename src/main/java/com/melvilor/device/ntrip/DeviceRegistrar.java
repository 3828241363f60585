/*
 * Reports the device to a registration service over HTTP when the software's main expiry differs
 * from the expiry last saved in the system config. registerDevice builds a form from a shortened
 * serial and two expiry flags, signs the request with an HMAC over app id, timestamp, method and
 * URL, and posts it asynchronously. A successful response saves the current expiry, so later calls
 * return early until the expiry changes again. Only two app configurations take part.
 */
package com.melvilor.device.ntrip;

import android.util.Base64;

import com.melvilor.base.AppHelper;
import com.melvilor.base.AppId;
import com.melvilor.software.SoftwareAuthorization;
import com.melvilor.software.settings.SystemConfig;

import java.io.IOException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.Response;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class DeviceRegistrar
{
    private static String getDeviceSn()
    {
        String strDeviceSn = SoftwareAuthorization.getInstance().getSerialPrefix();

        // A prefix under 14 characters yields an empty serial. Otherwise the first 4 characters
        // are dropped, and a remainder over 10 characters keeps its first 6 and last 4. Example:
        // an 18-character prefix leaves 14, which is trimmed to 10.
        if (strDeviceSn.length() < 14)
        {
            return "";
        }

        strDeviceSn = strDeviceSn.substring(4);

        if (strDeviceSn.length() > 10)
        {
            strDeviceSn = strDeviceSn.substring(0, 6) + strDeviceSn.substring(strDeviceSn.length() - 4);
        }

        return strDeviceSn;
    }

    private static String hmacSha256Sign(String strTimestamp, String strData)
    {
        // The signed text is the app id, the timestamp, the literal POST and the data, joined with
        // no separators.
        String strSignSource = "YOUR_APP_ID" + strTimestamp + "POST" + strData;

        try
        {
            Mac sha256_HMAC = Mac.getInstance("HmacSHA256");
            SecretKeySpec secret_key = new SecretKeySpec("YOUR_APP_SECRET".getBytes("UTF-8"), "HmacSHA256");
            sha256_HMAC.init(secret_key);
            byte[] hash = sha256_HMAC.doFinal(strSignSource.getBytes("UTF-8"));
            String strHash2 = "";
            // Each byte becomes two lowercase hex digits, so the 32-byte digest gives 64
            // characters; the hex text, not the raw digest, is then Base64-encoded without line
            // breaks.
            for (int i = 0; i < hash.length; i++)
            {
                strHash2 += String.format("%02x", hash[i]);
            }

            return Base64.encodeToString(strHash2.getBytes(), Base64.NO_WRAP);
        }
        catch (Exception e)
        {
        }

        // Any exception during signing leads to a null result.
        return null;
    }


    public static void registerDevice()
    {
        if (AppHelper.getConfig() != AppId.APP_ID_SURVEY_ALLYNAV
            && AppHelper.getConfig() != AppId.APP_ID_SURVEY_ALLYNAV_LOGO)
        {
            return;
        }

        // Equal expiry values mean this expiry has already been registered, so nothing is sent.
        if (SystemConfig.getInstance().getSoftwareExpireDate() == SoftwareAuthorization.getInstance().getMainExpiry())
        {
            return;
        }

        FormBody.Builder builder = new FormBody.Builder();
        builder.add("sn", getDeviceSn());
        // Both flags are 1 when the main expiry is at or above 29990101 and 0 otherwise.
        builder.add("code_status", String.valueOf(SoftwareAuthorization.getInstance().getMainExpiry() >= 29990101 ? 1 : 0));
        builder.add("is_first", String.valueOf(SoftwareAuthorization.getInstance().getMainExpiry() >= 29990101 ? 1 : 0));

        FormBody requestBody = builder.build();

        String strUrl = "http://203.0.113.10:8399/api/reginster";

        // The timestamp is in whole seconds since the epoch; the same string is signed and sent as
        // a header.
        String strTimestamp = String.format("%d", System.currentTimeMillis() / 1000);


        Request.Builder build = new Request.Builder();
        build.addHeader("appId", "YOUR_APP_ID");
        // The signed data is the request URL, not the form body.
        build.addHeader("sign", hmacSha256Sign(strTimestamp, strUrl));
        build.addHeader("timestamp", strTimestamp);
        build.url(strUrl);
        build.post(requestBody);

        Request request = build.build();

        OkHttpClient callClient = new OkHttpClient();
        // enqueue runs the call on OkHttp's own threads, so registerDevice returns at once and the
        // handlers run later; onFailure does nothing, so a network error leaves the saved expiry
        // unchanged.
        callClient.newCall(request).enqueue(new Callback()
        {
            @Override
            public void onResponse(Call call, Response response) throws IOException
            {
                // The stored expiry changes only when response.isSuccessful() is true. Otherwise the next
                // registerDevice() call sends the request again.
                if (response.isSuccessful())
                {
                    SystemConfig.getInstance().setSoftwareExpireDate(SoftwareAuthorization.getInstance().getMainExpiry());
                    SystemConfig.getInstance().saveConfig();
                }
            }

            @Override
            public void onFailure(Call call, IOException exception)
            {
            }
        });
    }
}
