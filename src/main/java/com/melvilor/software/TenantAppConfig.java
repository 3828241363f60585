/*
 * Fetches a device's tenant branding and contact details from a web service, caches the banner and
 * logo images, and keeps everything in an INI file in the cache path. A Handler built in the
 * constructor drives the flow by message code. Code 0 looks up the tenant by device serial, and
 * its reply calls loadTenant, which posts 1 for the banner and 2 for the tenant info. Those
 * replies post 3 and 4, which download the images on worker threads and then post 5 to save the
 * config. Codes 10 and 11 fetch a notice and show it in a dialog. Fields are written from OkHttp
 * callback threads and download threads as well as from the handler's thread.
 */
package com.melvilor.software;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.alpha.surpro.R;
import com.melvilor.base.AppHelper;
import com.melvilor.base.IniFile;
import com.melvilor.base.widget.MessageDialog;
import com.melvilor.project.ProjectManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import okhttp3.Response;
import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.json.JSONObject;

public class TenantAppConfig {

    /**
     * Shared object, created and loaded from disk once by getInstance.
     */
    private static TenantAppConfig instance = null;
    /**
     * -1 until a tenant is loaded from the INI file or returned by the server.
     */
    private int tenantId = -1;
    private String deviceSn = "";
    private String bannerImage = "";
    private String logoUrl = "";
    /**
     * The image paths are names relative to the cache path, a directory prefix joined to the file
     * name; the getters add the cache path.
     */
    private String appImagePath = "";
    private String logoImagePath = "";
    private String companyName = "";
    private String telephone = "";
    private String address = "";
    private String mallUrl = "";
    /**
     * Holds the notice text the user chose not to see again, compared against each newly fetched
     * notice.
     */
    private String noticeInfo = "";
    /**
     * Defaults to 4 and is set back to 4 whenever the server sends a value that is not positive.
     */
    private int slideshowLength = 4;
    private IniFile iniFile;
    private Handler handler;

    public TenantAppConfig() {
        iniFile = new IniFile();

        // The no-argument Handler binds to the Looper of the constructing thread, so every
        // handleMessage below runs there even when a network or download thread posts the message.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 0: {
                        Bundle bundle = msg.getData();
                        String deviceId = bundle.getString("DeviceId");

                        String url = String.format("https://store.vendor.example/api/deviceSn/tenantId");
                        // The device serial goes into the sn query parameter as it is.
                        url += String.format("?sn=%s", deviceId);

                        Request.Builder builder = new Request.Builder();
                        builder.url(url);
                        Request request = builder.build();

                        // 建立請求
                        OkHttpClient httpClient = new OkHttpClient();
                        Call call = httpClient.newCall(request);
                        // enqueue returns at once, and the callbacks run on an OkHttp worker
                        // thread; onFailure does nothing, so a network error ends the chain
                        // without changing any field.
                        call.enqueue(new okhttp3.Callback() {
                            @Override
                            public void onFailure(Call call, IOException e) {
                            }

                            @Override
                            public void onResponse(Call call, Response response) throws IOException {
                                if (response.isSuccessful()) {
                                    String jsonbuf = response.body().string();
                                    try {
                                        // 轉換為JSON格式 提取內容
                                        JSONObject jsonObject = new JSONObject(jsonbuf);
                                        // The "data" member is itself a JSON string that is parsed
                                        // again; a missing sn or tenantId throws, the exception is
                                        // swallowed, and nothing further happens.
                                        JSONObject jsonDeviceObject = new JSONObject(jsonObject.getString("data"));
                                        deviceSn = jsonDeviceObject.getString("sn");
                                        loadTenant(jsonDeviceObject.getInt("tenantId"));
                                    } catch (Exception exception) {
                                    }
                                } else {
                                    // Only the failure branch closes the response, because
                                    // ResponseBody.string() on the success path reads the body
                                    // fully and closes it.
                                    response.close();
                                }
                            }
                        });
                    }
                    break;

                    case 1: {
                        Request.Builder builder = new Request.Builder();
                        // This endpoint takes the tenant ID as a request header rather than a
                        // query parameter.
                        builder.addHeader("tenantId", String.valueOf(tenantId));
                        builder.url("https://store.vendor.example/api/banner/conduct");
                        Request request = builder.build();

                        // 建立請求
                        OkHttpClient httpClient = new OkHttpClient();
                        Call call = httpClient.newCall(request);
                        call.enqueue(new okhttp3.Callback() {
                            @Override
                            public void onFailure(Call call, IOException e) {
                            }

                            @Override
                            public void onResponse(Call call, Response response) throws IOException {
                                if (response.isSuccessful()) {
                                    String jsonbuf = response.body().string();
                                    try {
                                        // 轉換為JSON格式 提取內容
                                        JSONObject jsonObject = new JSONObject(jsonbuf);
                                        JSONObject jsonObjectBanner = new JSONObject(jsonObject.getString("data"));
                                        bannerImage = jsonObjectBanner.getString("img");

                                        // Code 3 starts the banner download with the image URL
                                        // just stored.
                                        handler.sendEmptyMessage(3);
                                    } catch (Exception exception) {
                                    }
                                } else {
                                    response.close();
                                }
                            }
                        });
                    }
                    break;

                    case 2: {
                        String url = String.format("https://store.vendor.example/api/tenant/tenantInfo");
                        url += String.format("?tenantId=%d", tenantId);

                        Request.Builder builder = new Request.Builder();
                        builder.url(url);
                        Request request = builder.build();

                        // 建立請求
                        OkHttpClient httpClient = new OkHttpClient();
                        Call call = httpClient.newCall(request);
                        call.enqueue(new okhttp3.Callback() {
                            @Override
                            public void onFailure(Call call, IOException e) {
                            }

                            @Override
                            public void onResponse(Call call, Response response) throws IOException {
                                if (response.isSuccessful()) {
                                    String jsonbuf = response.body().string();
                                    try {
                                        // 轉換為JSON格式 提取內容
                                        JSONObject jsonObject = new JSONObject(jsonbuf);
                                        JSONObject jsonDeviceObject = new JSONObject(jsonObject.getString("data"));
                                        companyName = jsonDeviceObject.getString("name");
                                        telephone = jsonDeviceObject.getString("mobile");
                                        mallUrl = jsonDeviceObject.getString("mallUrl");
                                        // Example: a server value of 0 or -2 becomes 4; a value of
                                        // 6 is kept as it is.
                                        slideshowLength = jsonDeviceObject.getInt("slideshowTheLength");
                                        if (slideshowLength <= 0) {
                                            slideshowLength = 4;
                                        }

                                        logoUrl = jsonDeviceObject.getString("logo");

                                        // The text fields set above reach disk only when code 4
                                        // finishes its download and posts 5.
                                        handler.sendEmptyMessage(4);
                                    } catch (Exception exception) {
                                    }
                                } else {
                                    response.close();
                                }
                            }
                        });
                    }
                    break;

                    case 3: {
                        // The download runs on its own thread because the handler's thread may be
                        // the UI thread; a failed download stores "" as the path.
                        new Thread(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        appImagePath = downloadImage(bannerImage, "app");
                                        handler.sendEmptyMessage(5);
                                    }
                                }).start();
                    }
                    break;

                    case 4: {
                        new Thread(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        logoImagePath = downloadImage(logoUrl, "logo");
                                        handler.sendEmptyMessage(5);
                                    }
                                }).start();
                    }
                    break;

                    case 5: {
                        // Codes 3 and 4 each post 5, so a full refresh saves twice, and the second
                        // save holds both image paths.
                        saveConfig();
                    }
                    break;

                    case 10: {
                        Request.Builder builder = new Request.Builder();
                        builder.url("https://store.vendor.example/api/open/fyx/app/notice");
                        Request request = builder.build();

                        // 建立請求
                        OkHttpClient httpClient = new OkHttpClient();
                        Call call = httpClient.newCall(request);
                        call.enqueue(new okhttp3.Callback() {
                            @Override
                            public void onFailure(Call call, IOException e) {
                            }

                            @Override
                            public void onResponse(Call call, Response response) throws IOException {
                                if (response.isSuccessful()) {
                                    String jsonbuf = response.body().string();
                                    try {
                                        // 轉換為JSON格式 提取內容
                                        JSONObject jsonObject = new JSONObject(jsonbuf);
                                        // org.json returns the text "null" for a JSON null, so
                                        // that text is treated as no notice along with an empty
                                        // string.
                                        String noticeInfo = jsonObject.getString("data");
                                        if (noticeInfo != null && !noticeInfo.isEmpty() && !noticeInfo.equals("null")) {
                                            Message msg2 = new Message();
                                            Bundle bundle = new Bundle();
                                            bundle.putString("NoticeInfo", noticeInfo);
                                            msg2.what = 11;
                                            msg2.setData(bundle);
                                            if (handler != null) {
                                                handler.sendMessage(msg2);
                                            }
                                        }
                                    } catch (Exception exception) {
                                    }
                                } else {
                                    response.close();
                                }
                            }
                        });
                    }
                    break;

                    case 11:
                        Bundle bundle = msg.getData();
                        String noticeInfo2 = bundle.getString("NoticeInfo");
                        // The notice is shown only when it differs from the remembered one.
                        // Clearing the remembered notice here is not saved, so unless the user
                        // presses the second button, the same notice is shown again on the next
                        // fetch.
                        if (!noticeInfo2.equals(TenantAppConfig.this.noticeInfo)) {
                            TenantAppConfig.this.noticeInfo = "";
                            String noticeText = noticeInfo2;
                            if (!TenantAppConfig.this.telephone.isEmpty()) {
                                // The after-sales telephone line is appended only when a telephone
                                // number is known.
                                noticeText += String.format("\r\n售后电话:%s", TenantAppConfig.this.telephone);
                            }
                            // The dialog is attached to AppHelper.currentActivity, and its second
                            // button is the one that suppresses this notice.
                            MessageDialog dialog = new MessageDialog(AppHelper.currentActivity, AppHelper.getStringById(R.string.string_prompt), noticeText, AppHelper.getStringById(R.string.button_ok), "不再提醒");
                            dialog.setListener(new MessageDialog.OnButtonClickListener() {
                                @Override
                                public void onPositiveClick(View v, DialogInterface dialog, int which) {
                                }

                                @Override
                                public void onNegativeClick(View v, DialogInterface dialog, int which) {
                                    // Remembering and saving this notice text makes the check
                                    // above skip it from now on.
                                    TenantAppConfig.this.noticeInfo = noticeInfo2;
                                    TenantAppConfig.this.saveConfig();
                                }
                            });
                            dialog.setCancelable(true);
                            dialog.show();
                        }
                }
            }
        };
    }

    /**
     * Stores the ID before posting, because codes 1 and 2 read tenantId when they are handled.
     * Both requests are asynchronous, so their replies and the image downloads they trigger can
     * finish in either order.
     */
    private void loadTenant(int tenantId) {
        this.tenantId = tenantId;
        this.handler.sendEmptyMessage(1);
        this.handler.sendEmptyMessage(2);
    }

    /**
     * Builds the target from the text after the last '/' in the URL, with the directory name as a
     * prefix and no separator between them. For example, "…/img/b.png" with "logo" gives
     * cachePath/logob.png and returns "logob.png". An existing file is reused without any
     * download. Otherwise the stream is written to a .temp file and renamed into place on success;
     * any failure returns "".
     */
    private String downloadImage(String url, String targetDirectory) {
        String fileName = url.substring(url.lastIndexOf('/') + 1);
        String target = String.format("%s/%s%s", ProjectManager.getInstance().getCachePath(), targetDirectory, fileName);

        if (new File(target).exists()) {
            return String.format("%s%s", targetDirectory, fileName);
        } else {
            InputStream image = null;
            try {
                URL url_Object = new URL(url);
                HttpURLConnection conn = (HttpURLConnection) url_Object.openConnection();
                conn.connect();
                image = conn.getInputStream();
            } catch (Exception e) {
            }
            // A URL that is not valid or a failed connection leaves image null.
            if (image == null) {
                return "";
            }

            boolean result = false;
            FileOutputStream fos = null;
            try {
                File tempFileObj = new File(target + ".temp");
                // A .temp file left from an earlier attempt is removed so the new download starts
                // empty.
                if (tempFileObj.exists()) {
                    tempFileObj.delete();
                }
                tempFileObj.createNewFile();
                fos = new FileOutputStream(tempFileObj);
                byte[] buf = new byte[2048];
                while (true) {
                    int count = -1;
                    if (image != null) {
                        count = image.read(buf);
                    }
                    // read returns -1 at end of stream, which ends the loop with success; any
                    // exception while writing skips to the catch blocks with result still false.
                    if (count <= 0) {
                        result = true;
                        break;
                    }
                    fos.write(buf, 0, count);

                    if (count > 0) {
                        continue;
                    }
                    result = false;
                    break;
                }

                fos.flush();
                fos.close();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (Exception e) {
            }
            try {
                image.close();
            } catch (Exception e) {
            }

            if (result) {
                try {
                    File fileObj = new File(target);
                    // The old target is deleted first so the rename can put the new file in its
                    // place.
                    if (fileObj.exists()) {
                        fileObj.delete();
                    }
                    File tempFileObj = new File(target + ".temp");
                    tempFileObj.renameTo(fileObj);
                } catch (Exception e) {
                }

                return String.format("%s%s", targetDirectory, fileName);
            }

            return "";
        }
    }


    /**
     * The Handler is created on the thread that makes the first call, and the saved config is
     * loaded only then; later calls do not reload it.
     */
    public static TenantAppConfig getInstance() {
        if (null == instance) {
            instance = new TenantAppConfig();
            instance.loadConfig();
        }
        return instance;
    }

    public int getSlideshowLength() {
        return slideshowLength;
    }

    public String getTelephone() {
        return telephone;
    }

    public int getTenantId() {
        return tenantId;
    }

    public boolean loadConfig() {
        // The file name includes the app config code, so each code has its own INI file. Keys are
        // written with brackets, as saveConfig uses them.
        String fileName = ProjectManager.getInstance().getCachePath() + String.format("/ConfigApp%d.ini", AppHelper.getConfig().getCode());
        if (iniFile.load(fileName)) {
            tenantId = iniFile.getInt("[TenantId]");
            deviceSn = iniFile.getString("[DeviceId]");
            // A missing length falls back to 4. If the file does not load, every field keeps its
            // default and false is returned.
            slideshowLength = iniFile.getInt("[ShowTheLength]", 4);
            appImagePath = iniFile.getString("[AppImagePath]");
            logoImagePath = iniFile.getString("[LogoImagePath]");

            companyName = iniFile.getString("[CompanyName]");
            telephone = iniFile.getString("[Telephone]");
            address = iniFile.getString("[Address]");
            mallUrl = iniFile.getString("[MallUrl]");
            noticeInfo = iniFile.getString("[NoticeInfo]");
            return true;
        }

        return false;
    }

    public boolean saveConfig() {
        String fileName = ProjectManager.getInstance().getCachePath() + String.format("/ConfigApp%d.ini", AppHelper.getConfig().getCode());

        // Banner and logo URLs are not saved; only the downloaded relative paths are. The result
        // of iniFile.save is not checked, and the method returns true in every case.
        iniFile.setString("[Version]", "V1.0.0");
        iniFile.setInt("[TenantId]", tenantId);
        iniFile.setString("[DeviceId]", deviceSn);
        iniFile.setInt("[ShowTheLength]", slideshowLength);
        iniFile.setString("[AppImagePath]", appImagePath);
        iniFile.setString("[LogoImagePath]", logoImagePath);
        iniFile.setString("[CompanyName]", companyName);
        iniFile.setString("[Telephone]", telephone);
        iniFile.setString("[Address]", address);
        iniFile.setString("[MallUrl]", mallUrl);
        iniFile.setString("[NoticeInfo]", noticeInfo);

        iniFile.save(fileName);

        return true;
    }


    public void queryTenantByDevice(String deviceSn) {
        // An empty serial sends no request; otherwise code 0 starts the lookup, banner, info,
        // image and save chain.
        if (deviceSn.isEmpty()) {
            return;
        }

        Message msg = new Message();
        Bundle bundle = new Bundle();
        bundle.putString("DeviceId", deviceSn);
        msg.what = 0;
        msg.setData(bundle);
        if (handler != null) {
            handler.sendMessage(msg);
        }
    }

    public String getAppImagePath() {
        // An empty relative path stays "", so callers can tell that no image has been downloaded;
        // otherwise the cache path is joined on.
        if (appImagePath.isEmpty()) {
            return "";
        }
        return String.format("%s/%s", ProjectManager.getInstance().getCachePath(), appImagePath);
    }

    public String getCompanyName() {
        return companyName;
    }

    public String getLogoImagePath() {
        if (logoImagePath.isEmpty()) {
            return "";
        }
        return String.format("%s/%s", ProjectManager.getInstance().getCachePath(), logoImagePath);
    }

    public String getMallUrl() {
        return mallUrl;
    }

    public void requestNotice() {
        // Code 10 fetches the notice, and a non-empty reply posts 11 to show it.
        handler.sendEmptyMessage(10);
    }
}
