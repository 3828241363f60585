/*
 * Runs once at process start, before any activity: it stores the application context,
 * pre-initialises the UMConfigure analytics SDK, and sets up ACRA crash reporting. The
 * `@ReportsCrashes` annotation decides which fields a crash report collects and how the user is
 * asked about it. `ACRA.init` reads that annotation, and `onCreate` then swaps ACRA's default
 * senders for a single `CrashReportSender`. For three specific app configurations it also starts
 * the `QxDeviceManager` device SDK through `initQxDevice`.
 */
package com.melvilor.splash;

import android.app.Application;
import android.content.Context;
import android.os.Environment;

import com.alpha.surpro.R;
import com.qx.wz.device.QxDeviceManager;
import com.qx.wz.device.bean.Option;
import com.qx.wz.sdk.Static;
import com.qx.wz.sdk.config.GlobleDeviceConfig;
import com.qx.wz.sdk.util.AppUtil;
import com.umeng.commonsdk.UMConfigure;
import com.melvilor.base.AppHelper;
import com.melvilor.base.AppId;
import com.melvilor.base.CrashReportSender;

import java.io.File;

import org.acra.ACRA;
import org.acra.ReportField;
import org.acra.ReportingInteractionMode;
import org.acra.annotation.ReportsCrashes;

/**
 * DIALOG mode shows a dialog built from these string resources before a report is sent. The
 * comment prompt lets the user type the text that ends up in the USER_COMMENT field listed above.
 */
@ReportsCrashes(
        mode = ReportingInteractionMode.DIALOG,
        formKey = "",
        customReportContent = {
                ReportField.REPORT_ID,
                ReportField.APP_VERSION_CODE,
                ReportField.APP_VERSION_NAME,
                ReportField.PACKAGE_NAME,
                ReportField.FILE_PATH,
                ReportField.PHONE_MODEL,
                ReportField.BRAND,
                ReportField.PRODUCT,
                ReportField.ANDROID_VERSION,
                ReportField.BUILD,
                ReportField.TOTAL_MEM_SIZE,
                ReportField.AVAILABLE_MEM_SIZE,
                ReportField.CUSTOM_DATA,
                ReportField.IS_SILENT,
                ReportField.STACK_TRACE,
                ReportField.INITIAL_CONFIGURATION,
                ReportField.CRASH_CONFIGURATION,
                ReportField.DISPLAY,
                ReportField.USER_COMMENT,
                ReportField.USER_APP_START_DATE,
                ReportField.USER_CRASH_DATE,
                ReportField.DUMPSYS_MEMINFO,
                ReportField.LOGCAT,
                ReportField.DEVICE_ID,
                ReportField.INSTALLATION_ID,
                ReportField.DEVICE_FEATURES,
                ReportField.ENVIRONMENT,
                ReportField.SHARED_PREFERENCES,
                ReportField.SETTINGS_SYSTEM,
                ReportField.SETTINGS_SECURE
        },
        resDialogTitle = R.string.crash_dialog_title,
        resDialogText = R.string.crash_dialog_text,
        resDialogIcon = android.R.drawable.ic_dialog_info,
        resDialogCommentPrompt = R.string.crash_dialog_comment_prompt
)
public class ProgramApplication extends Application{

    // Called only from `onCreate`, and only when `isQxAppId()` is true. The SDK is driven in a
    // fixed order: log path, then options, then context, then `init`, then `start`, then the
    // global config and `Static` setup. The credentials come from static `AppUtil` fields, and the
    // same device id is passed to both `setDi` and `setDt`.
    private void initQxDevice() {
        //设置日志路径
        QxDeviceManager.getInstance().setLogPath(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "sdklog");
        //配置项
        Option option = new Option.Buidler()
                .setAk(AppUtil.mAppKey)
                .setAs(AppUtil.mAppSecret)
                .setDi(AppUtil.mDeviceId)
                .setDt(AppUtil.mDeviceId)
                .setContext(getApplicationContext()).build();
        // Registers the application context with the manager before `init(option)` is called on
        // its instance.
        QxDeviceManager.initContext(getApplicationContext());
        //初始化
        QxDeviceManager.getInstance().init(option);
        QxDeviceManager.getInstance().start(null);
        GlobleDeviceConfig.config.start();
        Static.init(this);
    }

	public static boolean initialized = false;

	// Returns true when the current config is any one of these three app ids. `getConfig()` may be
	// called up to three times per check.
	public static boolean isQxAppId(){
		return AppHelper.getConfig() == AppId.APP_ID_SURVEY_SUNNAV_QX
                || AppHelper.getConfig() == AppId.APP_ID_SURVEY_CLOUD_MAP
                || AppHelper.getConfig() == AppId.APP_ID_SURVEY_QXWZ;
	}

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

	@Override
    public void onCreate(){
		// Assigned first, ahead of every `AppHelper.getConfig()` call that follows.
		AppHelper.appContext = getApplicationContext();

		// The config's group code is passed as the analytics key and its short name as the
		// channel.
		String authKey = AppHelper.getConfig().getGroupCode();
		UMConfigure.setLogEnabled(false);
		UMConfigure.preInit(this,authKey,AppHelper.getConfig().getShortName());

		// 初始化ACRA异常收集框架
		ACRA.init(this);

		// Clearing the senders first means reports go only to `CrashReportSender`.
		ACRA.getErrorReporter().removeAllReportSenders();
		ACRA.getErrorReporter().setReportSender(new CrashReportSender(getApplicationContext()));

        if (isQxAppId()) {
            initQxDevice();
        }

		// The superclass `onCreate` is deliberately called last, after all SDK setup.
		super.onCreate();
    }
}
