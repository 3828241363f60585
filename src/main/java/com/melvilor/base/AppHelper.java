/*
 * Static helpers shared across the app, many of them reading the static currentActivity to reach
 * resources, preferences, package data and activity launching. Several methods return a fallback
 * when no activity is set: an empty string, a null bitmap, an undefined orientation or a fixed
 * name. Toasts and prompt dialogs run either directly on the caller's thread or, in async mode, as
 * Messages handed to messageHandler, which builds the same UI on its looper. The language checks
 * go through getLocale, which reads the configured language type from SystemConfig rather than the
 * device locale.
 */
package com.melvilor.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.media.MediaScannerConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.alpha.surpro.R;
import com.melvilor.base.widget.MessageDialog;
import com.melvilor.device.command.DeviceCategory;
import com.melvilor.device.command.DeviceCommand;
import com.melvilor.device.command.NtripCommandSender;
import com.melvilor.project.ProjectManager;
import com.melvilor.software.SoftwareAuthorization;
import com.melvilor.software.settings.SystemConfig;
import com.melvilor.splash.ProgramApplication;

import app.event.SimpleEventPoster;

import java.io.File;
import java.io.InputStream;
import java.util.Locale;

public class AppHelper {
    public static String defaultText = "";
    public static String emptyText = "";
    public static String extraText;

    private static String versionName;
    public static LanguageType languageType = LanguageType.LANGUAGE_TYPE_AUTO;

    /**
     * Read by every helper that needs a window, resources or the package manager; many of them
     * check it for null and return a fallback instead of acting.
     */
    public static Activity currentActivity = null;

    // application context, set by ProgramApplication
    public static Context appContext = null;
    /**
     * Time in ms of the last toast posted in async mode. Only posted toasts update it, so dropped
     * ones do not extend the 500 ms quiet window.
     */
    private static long lastToastTime = 0;
    private static AppId configInstance;
    private static final AppHelper instance = new AppHelper();

    /**
     * True only when the application has finished initializing and the manifest meta-data holds a
     * non-empty value under the map API key name. Any exception on the way, such as a null
     * activity or a missing meta-data bundle, ends in false.
     */
    public static boolean hasBaiduAk() {

        if (!ProgramApplication.initialized)  {
            return false;
        }

        try {
            ApplicationInfo appInfo = currentActivity.getApplication().getPackageManager()
                    .getApplicationInfo(currentActivity.getApplication().getPackageName(), PackageManager.GET_META_DATA);

            // 从meta-data中获取百度地图的api_key值
            String apiKey = appInfo.metaData.getString("com.baidu.lbsapi.API_KEY");
            return apiKey != null && apiKey.length() > 0;
        } catch (Exception e) {
        }

        return false;
    }

    /**
     * Same manifest lookup as hasBaiduAk under another key, but with no initialization check. The
     * key counts only while the configured language is Korean, so a key present under any other
     * language still yields false.
     */
    public static boolean hasKakaoAppKey() {
        String apiKey;
        try {
            ApplicationInfo appInfo = currentActivity.getApplication().getPackageManager()
                    .getApplicationInfo(currentActivity.getApplication().getPackageName(), PackageManager.GET_META_DATA);

            // 从meta-data中获取Kakao的AppKey值
            apiKey = appInfo.metaData.getString("com.kakao.sdk.AppKey");
        } catch (Exception e) {
            return false;
        }

        return apiKey != null && apiKey.length() > 0 && isKoreanLanguage();
    }

    /**
     * Reads a third meta-data key the same way: a lookup failure returns false at once, and a
     * found key also needs the Korean language.
     */
    public static boolean hasNaverClientId() {
        String apiKey;
        try {
            ApplicationInfo appInfo = currentActivity.getApplication().getPackageManager()
                    .getApplicationInfo(currentActivity.getApplication().getPackageName(), PackageManager.GET_META_DATA);

            // 从meta-data中获取Naver地图的CLIENT_ID值
            apiKey = appInfo.metaData.getString("com.naver.maps.map.CLIENT_ID");
        } catch (Exception e) {
            return false;
        }

        return apiKey != null && apiKey.length() > 0 && isKoreanLanguage();
    }

    public static boolean isRussianLanguage() {
        return getLocale().getLanguage().equals("ru");
    }


    /**
     * Fixed set of eleven codes; any other value, including zero or a negative number, returns
     * false.
     */
    public static boolean isKnownDeviceCode(final int deviceCode) {
        return deviceCode == 0x0083 || deviceCode == 0x0085 || deviceCode == 0x0086
                || deviceCode == 0x0088
                || deviceCode == 0x008b
                || deviceCode == 0x008e
                || deviceCode == 0x00dc
                || deviceCode == 0x00e6
                || deviceCode == 0x0122
                || deviceCode == 0x0042
        || deviceCode == 0x003a;
    }

    /**
     * Returns the id cached under UUID in the ApplicationConfig preferences. On the first call, or
     * after the entry was cleared, it takes the machine code from SoftwareAuthorization and stores
     * it with commit, which writes synchronously so a later call in the same run finds it.
     */
    public static String getUuid() {
        SharedPreferences config = currentActivity.getApplication().getSharedPreferences("ApplicationConfig", 0);
        String uuid = config.getString("UUID", "");

        if (uuid == null || uuid.isEmpty()) {
            uuid = SoftwareAuthorization.getInstance().getMachineCode();

            SharedPreferences.Editor editor = config.edit();
            editor.putString("UUID", uuid);
            editor.commit();
        }

        return uuid;
    }

    /**
     * From Android N on, file URIs handed to other apps are refused, so a FileProvider URI is
     * built with the package name as its authority; a provider must be declared with that exact
     * authority or getUriForFile throws. Older releases get a plain file URI.
     */
    public static Uri getFileUri(Context context, File file) {
        Uri photoUri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            photoUri = FileProvider.getUriForFile(context,
                context.getApplicationInfo().packageName, file);
        } else {

            photoUri = Uri.fromFile(file);
        }
        return photoUri;
    }

    /**
     * Lets the media scanner know of a new or changed file, so it shows over USB at once.
     */
    public static void refreshFile(String path) {
        // A null context or path is ignored silently. No scan callback is passed, so the caller is
        // never told when the scan ends.
        if (appContext != null && path != null) {
            MediaScannerConnection.scanFile(appContext, new String[] { path }, null, null);
        }
    }

    public static boolean isKeyBack(int keyCode) {
        return keyCode == KeyEvent.KEYCODE_BACK;
    }

    public static void logDebug(String strInfo) {
        SimpleEventPoster.postName(strInfo);
    }

    public static AppHelper getInstance() {
        return instance;
    }

    /**
     * 重新读取设备信息
     */
    public void refreshDeviceInfo() {
        // The device's initial query commands are queued before the sender starts, so its first
        // pass already includes them.
        NtripCommandSender.getInstance().addCommands(DeviceCommand.getInstance().getInitialItems());
        NtripCommandSender.getInstance().startSending();
    }

    public static AppId getConfig() {
        // Created lazily on first use and then reused for the rest of the run.
        if (configInstance == null) {
            configInstance = AppId.getDefault();
        }

        return configInstance;
    }

    /**
     * 获取软件名称
     *
     * @return 软件名称
     */
    public static String getAppName() {
        // Without an activity the string resource cannot be read, so a fixed name is returned.
        if (currentActivity == null) {
            return "X-Survey";
        }

        // 去掉程序名称中的版本号
        return currentActivity.getString(R.string.app_name).replace("6.0", "").trim();
    }

    public static String getVersionName() {
        // The version name is looked up once and cached. A NameNotFoundException leaves it null,
        // so the next call tries again, and until then the fixed fallback is returned.
        if (versionName == null) {
            try {
                versionName = AppHelper.currentActivity.getPackageManager()
                        .getPackageInfo(AppHelper.currentActivity.getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
                versionName = null;
            }
        }

        return versionName == null ? "1.0.00000000" : versionName;
    }

    public static Locale getLocale() {
        return SystemConfig.getInstance().getLanguageType().getLocale();
    }

    public static int getScreenOrientation() {
        if (currentActivity == null) {
            return Configuration.ORIENTATION_UNDEFINED;
        }
        Configuration configuration = currentActivity.getResources().getConfiguration();
        return configuration.orientation;
    }

    public static String getStringById(int nId) {
        if (currentActivity != null) {
            return currentActivity.getString(nId);
        }

        return "";
    }

    public static boolean isKoreanLanguage() {
        return getLocale().getLanguage().equals("ko");
    }

    public static boolean isChineseLanguage() {
        Locale systemLocale = getLocale();
        // Beyond the listed constants, any locale whose language code starts with zh counts, such
        // as zh with a Hong Kong country.
        return systemLocale.equals(Locale.CHINESE) || systemLocale.equals(Locale.CHINA)
                || systemLocale.equals(Locale.SIMPLIFIED_CHINESE)
                || systemLocale.equals(Locale.TRADITIONAL_CHINESE)
                || systemLocale.equals(Locale.TAIWAN)
                || systemLocale.getLanguage().indexOf("zh") == 0;
    }

    public static boolean isChineseCustomLanguage() {
        // True only when isChineseLanguage holds and the automatic-language label resolves to
        // something other than this exact literal. With no activity, getStringById returns an
        // empty string, which never matches, so the result then follows isChineseLanguage alone.
        return isChineseLanguage() && !getStringById(R.string.string_language_type_auto).equals("自動");
    }

    public static boolean isMetricUnit() {
        // Compares the project length unit's suffix with a fixed literal. Only an exact match
        // counts, so any other suffix returns false.
        return ProjectManager.getInstance().getLengthUnit().getSuffix().equals("米");
    }

    public static boolean isTpsDevice() {
        return SystemConfig.getInstance().getDeviceType() == DeviceCategory.TYPE_TPS;
    }

    /**
     * No build turns these on, so each answers false.
     */
    public static boolean isTtfDisabled() {
        return false;
    }

    public static boolean isRestrictedMode() {
        return false;
    }

    public static boolean useSecondaryExpiry() {
        return false;
    }

    public static boolean isCadUnitEnabled() {
        return false;
    }

    public static boolean isDirectionTextEnabled() {
        return false;
    }

    public static boolean isGonFormatHidden() {
        return false;
    }

    public static boolean isGoogleMapsDisabled() {
        return false;
    }

    /**
     * 以最省内存的方式读取本地资源的图片
     * 
     * @param resId 图片在raw中的ID
     * @return bitmap
     */
    public static Bitmap loadBitmap(int resId) {
        if (currentActivity == null) {
            return null;
        }

        BitmapFactory.Options opt = new BitmapFactory.Options();
        // RGB_565 stores two bytes per pixel and no alpha, half the memory of ARGB_8888.
        opt.inPreferredConfig = Bitmap.Config.RGB_565;
        opt.inPurgeable = true;
        opt.inInputShareable = true;
        opt.inJustDecodeBounds = false;
        // 获取资源图片
        Bitmap bmp = null;

        // Returns null when there is no activity or when decoding fails before a bitmap is
        // assigned. After a failure, a non-null bitmap is recycled and a garbage collection is
        // requested.
        try {
            InputStream is = currentActivity.getResources().openRawResource(resId);
            bmp = BitmapFactory.decodeStream(is, null, opt);
            is.close();
        } catch (Exception e) {
            if (bmp != null && !bmp.isRecycled()) {
                bmp.recycle();
            }
            System.gc();
        }

        return bmp;
    }

    public static void showPrompt(String msg) {
        AppHelper.showPromptMessage(msg, false);
    }

    public static void showPromptMessage(String msg, boolean asyncMode) {
        // Async mode packs the trimmed text into a Message with what set to 1, so messageHandler
        // shows the dialog on its own looper; this is the path for callers off the UI thread. The
        // direct path builds the dialog at once on the calling thread, with the text untrimmed.
        if (asyncMode) {
            Message message = new Message();
            Bundle bundle = new Bundle();
            bundle.putString("Prompt", msg.trim());

            // 更新信息
            message.what = 1;
            message.setData(bundle);
            if (messageHandler != null) {
                messageHandler.sendMessage(message);
            }
        } else {
            MessageDialog dlg = new MessageDialog(AppHelper.currentActivity, getStringById(R.string.string_prompt), msg,
                getStringById(R.string.button_ok), null);
            dlg.setCancelable(true);
            dlg.show();
        }
    }

    public static void showToast(String msg) {
        AppHelper.showToastMessage(msg, false);
    }

    public static void showToastMessage(String msg, boolean asyncMode) {
        // Nothing happens when there is no activity or when the text is null or empty, in either
        // mode.
        if (currentActivity == null || TextUtils.isEmpty(msg)) {
            return;
        }

        if (asyncMode) {
            // 防止接受数据时更新太频繁
            long curTime = System.currentTimeMillis();
            // Async toasts closer than 500 ms to the last posted one are dropped, not queued.
            // Posts at 1000, 1300 and 1600 ms show the first and third: 1300-1000 is 300, but
            // 1600-1000 is 600.
            if (curTime - lastToastTime < 500) {
                return;
            }

            lastToastTime = curTime;

            Message message = new Message();
            Bundle bundle = new Bundle();
            bundle.putString("Prompt", msg.trim());

            // 更新信息
            message.what = 0;
            message.setData(bundle);
            if (messageHandler != null) {
                messageHandler.sendMessage(message);
            }
        } else {
            Toast.makeText(currentActivity.getApplicationContext(), msg.trim(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Created with the no-argument constructor, so it is bound to the looper of the thread that
     * first loads AppHelper. A what of 0 shows a short toast and a what of 1 shows a prompt
     * dialog, both reading the text under the Prompt key; other codes are ignored.
     */
    private static Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // 更新信息
                    Toast.makeText(AppHelper.currentActivity.getApplicationContext(),
                            msg.getData().getString("Prompt"), Toast.LENGTH_SHORT).show();
                    break;

                case 1:
                    MessageDialog dlg = new MessageDialog(currentActivity, getStringById(R.string.string_prompt),
                            msg.getData().getString("Prompt"), getStringById(R.string.button_ok), null);
                    dlg.setCancelable(true);
                    dlg.show();
                    break;

                default:
                    break;
            }
        }
    };

    public static float dpToPx(int dp) {
        return dpToPx(AppHelper.currentActivity, dp);
    }

    public static float dpToPx(Context context, int dp) {
        // A null context falls back to the system resources' display metrics. At density 2.0, 16
        // dp gives 32.0 px.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
            (context != null ? context.getResources() : Resources.getSystem()).getDisplayMetrics());
    }

    public static float spToPx(int sp) {
        return spToPx(AppHelper.currentActivity, sp);
    }

    public static float spToPx(Context context, int sp) {
        // SP also scales with the user's font size: at density 2.0 and font scale 1.5, 10 sp gives
        // 30.0 px.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp,
            (context != null ? context.getResources() : Resources.getSystem()).getDisplayMetrics());
    }

    public static void startActivity(final Intent intent) {
        // A null activity or intent makes this a no-op; the caller gets no error and nothing
        // starts.
        if (currentActivity != null && null != intent) {
            currentActivity.startActivity(intent);
        }
    }

    public static void startActivityForResult(final Intent intent, int nRequestCode) {
        if (currentActivity != null && null != intent) {
            currentActivity.startActivityForResult(intent, nRequestCode);
        }
    }
}
