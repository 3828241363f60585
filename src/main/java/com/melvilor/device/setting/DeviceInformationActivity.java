/*
 * Shows the connected receiver's basic, network, radio and antenna details, and runs firmware
 * checks and updates for it. onCreate picks a FirmwareUpgrader from the command type and link
 * type, then wires the two buttons to an online version check and to file selection. The chosen
 * file goes through startUpdateFromFile and startUpdate to the upgrader. The upgrader reports back
 * through the UpdateCallback methods, which post numbered messages to messageHandler so the views
 * change on the main thread. The updating flag is shared by all of these: it makes the update
 * button act as a stop button and keeps finish from closing the screen.
 */
package com.melvilor.device.setting;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.alpha.surpro.R;
import com.prirara.rtk.firmwareupdate.FirmwareUpdate;
import com.prirara.rtk.firmwareupdate.common.OnUpdateCheckListener;
import com.melvilor.base.AppHelper;
import com.melvilor.base.CommonEventBaseActivity;
import com.melvilor.base.NumberParser;
import com.melvilor.base.StringSplitter;
import com.melvilor.base.TextUtil;
import com.melvilor.base.custom.FileSelectActivity;
import com.melvilor.base.widget.CustomProgressBar;
import com.melvilor.base.widget.CustomTextViewListLayout;
import com.melvilor.base.widget.MessageDialog;
import com.melvilor.device.command.CommandType;
import com.melvilor.device.command.DataLinkCommandSet;
import com.melvilor.device.command.DeviceCommand;
import com.melvilor.device.command.DeviceLinkManager;
import com.melvilor.device.command.DeviceLinkType;
import com.melvilor.device.command.DeviceManager;
import com.melvilor.device.ota.CheckDeviceUpdateActivity;
import com.melvilor.device.ota.FirmwareUpdater;
import com.melvilor.device.ota.FirmwareUpgrader;
import com.melvilor.device.ota.GimMiniUpdater;
import com.melvilor.device.ota.UpdateCallback;
import com.melvilor.device.ota.XModemOta;
import com.melvilor.device.ota.YModemOta;
import com.melvilor.project.ProjectManager;

import app.survey.config.CoordRecord;
import app.device.link.ConnectListener;
import app.event.ClearEvent;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public class DeviceInformationActivity extends CommonEventBaseActivity implements UpdateCallback
{
    //方案本身服务升级模块辅助类
    private app.advert.FirmwareUpdater sessionHelper = null;

    //升级接口
    private FirmwareUpgrader firmwareUpgrader = null;

    //是否正在升级中
    boolean updating = false;

    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, so
     * upgrader and network callbacks from worker threads have their view changes applied here.
     */
    @SuppressLint("HandlerLeak")
    private Handler messageHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            // Codes 0, 1, 2 and 3 come from the UpdateCallback methods, codes 5 and 6 come from
            // the version checks, and code 8 starts an update from the "FirmwarePath" extra; any
            // other code is ignored.
            switch (msg.what)
            {
                // 更新状态显示
                case 0:
                {
                    // Both views are made visible on each progress message, because the finish,
                    // abort and failure cases hide the progress bar.
                    setVisibilityById(R.id.textView_info, View.VISIBLE);
                    setVisibilityById(R.id.progressBar_Upload, View.VISIBLE);

                    setTextById(R.id.textView_info, msg.getData().getString("Prompt"));
                    ((CustomProgressBar) findViewById(R.id.progressBar_Upload)).setProgress(msg.getData().getInt("progress"));
                }
                break;

                //更新完成
                case 1:
                {
                    // Clearing the flag first means a later onUpdateAborted or onUpdateFailed
                    // posts nothing, so a finished run is not shown as failed.
                    updating = false;

                    setViewEnabled(R.id.button_New_Version, true);

                    setTextById(R.id.button_Update, getString(R.string.string_firmware_update));
                    setVisibilityById(R.id.progressBar_Upload, View.GONE);

                    // The serial-transfer upgraders only report that the transfer ended; any other
                    // upgrader is also told as success text with a prompt dialog.
                    if ((firmwareUpgrader instanceof FirmwareUpdater) || (firmwareUpgrader instanceof XModemOta)|| (firmwareUpgrader instanceof YModemOta))
                    {
                        setTextById(R.id.textView_info, getString(R.string.string_update_finish));
                    } else {
                        setTextById(R.id.textView_info, getString(R.string.toast_feedback_succeed));
                        showPromptDialog(getString(R.string.string_update_firmware_finish));
                    }
                }
                break;

                //放弃更新
                case 2:
                {
                    updating = false;

                    setViewEnabled(R.id.button_New_Version, true);

                    setTextById(R.id.button_Update, getString(R.string.string_firmware_update));
                    setVisibilityById(R.id.progressBar_Upload, View.GONE);

                    // Messages 2 and 3 restore the buttons the same way and differ only in the
                    // status text.
                    setTextById(R.id.textView_info, getString(R.string.string_update_failed));
                }
                break;

                //更新失败
                case 3:
                {
                    updating = false;

                    setViewEnabled(R.id.button_New_Version, true);

                    setTextById(R.id.button_Update, getString(R.string.string_firmware_update));
                    setVisibilityById(R.id.progressBar_Upload, View.GONE);

                    // Adds the upgrader's error text in brackets after the failure string, for
                    // example "<failed text>[timeout]".
                    setTextById(R.id.textView_info, String.format("%s[%s]", getString(R.string.string_update_failed), msg.getData().getString("Prompt")));
                }
                break;

                //检查是否需要更新
                case 5:
                {
                    //检查更新
                    Intent intent = new Intent(DeviceInformationActivity.this, CheckDeviceUpdateActivity.class);
                    // These three extras copy the fields parsed from the online version JSON in
                    // checkOnlineFirmware.
                    intent.putExtra("Version", msg.getData().getString("Version"));
                    intent.putExtra("UpdateInfo", msg.getData().getString("UpdateInfo"));
                    intent.putExtra("DownloadUrl", msg.getData().getString("DownloadUrl"));
                    // Uses the same request code as the file selector, so onActivityResult handles
                    // a path returned by either screen in the same way.
                    startActivityForResult(intent, R.id.button_Update);
                }
                break;

                //不需要更新
                case 6:
                {
                    AppHelper.showToast(getString(R.string.toast_latest_version));
                }
                break;

                //进入Boot模式
                case 8:
                {
                    // Reconnect is turned off together with the disconnect, so the link manager
                    // does not reopen the port the upgrader needs.
                    DeviceLinkManager.getInstance().disconnect();
                    DeviceLinkManager.getInstance().setReconnect(false);
                    try
                    {
                        // Blocks the main thread for 200 ms after disconnecting, before the
                        // transfer starts.
                        Thread.sleep(200);
                    } catch (InterruptedException e)
                    {
                        e.printStackTrace();
                    }
                    // startUpdate marks the screen as updating and passes this activity as the
                    // callback.
                    startUpdate(msg.getData().getString("FirmwarePath"));
                }
                break;

                default:
                    break;
            }
        }
    };


    // 刷新设备信息
    private void refreshDeviceInfo()
    {
        // The same two lists are passed to all three fill calls; each loop pairs a title with the
        // content at the same index.
        ArrayList<String> listTitle = new ArrayList<>();
        ArrayList<String> listContent = new ArrayList<>();

        // 基本信息
        CustomTextViewListLayout layoutBasicInfo = (CustomTextViewListLayout) findViewById(R.id.linearLayout_BasicInfo);
        layoutBasicInfo.clearValues();

        // A false return hides the whole section instead of showing an empty list.
        if (DeviceManager.getInstance().fillDeviceInfo(listTitle, listContent))
        {
            layoutBasicInfo.setVisibility(View.VISIBLE);
            for (int i=0; i<listTitle.size(); i++)
            {
                layoutBasicInfo.addTextView(listTitle.get(i), listContent.get(i));
            }
        } else {
            layoutBasicInfo.setVisibility(View.GONE);
        }

        // 网络信息
        CustomTextViewListLayout layoutNetworkInfo = (CustomTextViewListLayout) findViewById(R.id.linearLayout_NetworkInfo);
        layoutNetworkInfo.clearValues();
        // clearValues runs before each fill, so a refresh from onEventMainThread replaces the rows
        // instead of adding to them.
        if (DeviceManager.getInstance().fillNetworkInfo(listTitle, listContent))
        {
            layoutNetworkInfo.setVisibility(View.VISIBLE);
            for (int i=0; i<listTitle.size(); i++)
            {
                layoutNetworkInfo.addTextView(listTitle.get(i), listContent.get(i));
            }
        } else {
            layoutNetworkInfo.setVisibility(View.GONE);
        }

        // 电台信息
        CustomTextViewListLayout layoutUhfInfo = (CustomTextViewListLayout) findViewById(R.id.linearLayout_UhfInfo);
        layoutUhfInfo.clearValues();
        if (DeviceManager.getInstance().fillUhfInfo(listTitle, listContent))
        {
            layoutUhfInfo.setVisibility(View.VISIBLE);
            for (int i=0; i<listTitle.size(); i++)
            {
                layoutUhfInfo.addTextView(listTitle.get(i), listContent.get(i));
            }
        } else {
            layoutUhfInfo.setVisibility(View.GONE);
        }

        // 天线信息
        CoordRecord antennaParam = DeviceManager.getInstance().deviceInfo.baseInfo;

        CustomTextViewListLayout layoutAntenna = (CustomTextViewListLayout)findViewById(R.id.linearLayout_Antenna);
        layoutAntenna.clearValues();

        // The antenna values are read from the base info record and scaled by 1000 for display in
        // millimetres, so 0.0685 becomes 68.5 before formatting.
        layoutAntenna.setName(antennaParam.pointName);
        // Each row carries two labelled values followed by two empty strings.
        layoutAntenna.addLabelTextView(2,
                TextUtil.format2("R:%s mm", TextUtil.formatDoubleAuto(antennaParam.northing  * 1000., true)),
                TextUtil.format2("H:%s mm", TextUtil.formatDoubleAuto(antennaParam.easting * 1000., true)),
                "", "");

        layoutAntenna.addLabelTextView(2,
                TextUtil.format2("HL1:%s mm", TextUtil.formatDoubleAuto(antennaParam.elevation * 1000., true)),
                TextUtil.format2("HL2:%s mm", TextUtil.formatDoubleAuto(antennaParam.scaleFactor * 1000., true)),
                "", "");
    }

    // 检查在线固件版本
    private void checkOnlineFirmware()
    {
        //判断当前连接状态是否成功
        if (ConnectListener.ConnectState.SUCCESS != DeviceLinkManager.getInstance().getConnectState())
        {
            // Without a successful link the device firmware version may not be known, so no
            // request is made.
            AppHelper.showToast(AppHelper.getStringById(R.string.string_prompt_communication_not_connected));
            return;
        }

        // Only the ota FirmwareUpdater and XModemOta upgraders have an online version page; for
        // any other upgrader, or for null, the method returns without a message.
        String url = "";
        if (firmwareUpgrader instanceof FirmwareUpdater)
        {
            url = "http://update.vendor.example/pile/appR10FwUpdate.html";

        } else if (firmwareUpgrader instanceof XModemOta)
        {
            // The station alias selects one of two version pages for the XModem path.
            if (DeviceManager.getInstance().deviceInfo.stationAlias.equalsIgnoreCase("R10Pro"))
            {
                url = "http://update.vendor.example/pile/appR10ProFwUpdate.html";
            } else {
                url = "http://update.vendor.example/pile/appR10ZFwUpdate.html";
            }
        } else
        {
            return;
        }
        // A non-empty configured server address replaces the default host in the chosen page
        // address, and the path stays the same.
        String strServerAddress = DeviceSettingManager.getInstance().getUpdateServerAddress();
        if (strServerAddress.length() > 0)
        {
            url = url.replace("update.vendor.example", strServerAddress);
        }

        Request.Builder builder = new Request.Builder();
        builder.url(url);
        Request request = builder.build();
        // A new client is built for each check, and enqueue runs the request on an OkHttp worker
        // thread.
        OkHttpClient client = new OkHttpClient();
        Call call = client.newCall(request);

        // Both callbacks run off the main thread, so the results reach the UI as handler messages
        // 5 and 6.
        call.enqueue(new Callback()
        {
            @Override
            public void onFailure(Call call, IOException e)
            {
                AppHelper.showToastMessage(getString(R.string.SYS_GPRS_STAT_CONNECTFAIL), true);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException
            {
                // A non-2xx status is treated like a parse error; the body is closed explicitly on
                // that branch, while string() consumes and closes it on the success branch.
                if (response.isSuccessful())
                {
                    // Missing keys, non-JSON text or a null body all end in the catch below with
                    // the connect-error toast.
                    String result = response.body().string();

                    try
                    {
                        JSONObject  jsonObject = new JSONObject(result);

                        // The version string must be in the dotted form that isNewerVersion splits
                        // on.
                        String versionOnLine = jsonObject.getString("version");
                        String updateInfo = jsonObject.getString("updateInfo");
                        String downUrl = jsonObject.getString("downloadUrl");

                        // 判断版本号是否最新
                        if (isNewerVersion(versionOnLine))
                        {
                            Bundle bundle = new Bundle();
                            bundle.putString("Version", versionOnLine);
                            bundle.putString("UpdateInfo", updateInfo);
                            bundle.putString("DownloadUrl", downUrl);

                            // Message 5 opens CheckDeviceUpdateActivity with the version, update
                            // notes and download address.
                            Message msg = new Message();
                            msg.what = 5;
                            msg.setData(bundle);
                            messageHandler.sendMessage(msg);
                        } else {
                            // Message 6 only shows the latest-version toast.
                            messageHandler.sendEmptyMessage(6);
                        }
                    } catch (Exception e) {
                        AppHelper.showToastMessage(getString(R.string.SYS_GPRS_CONNECT_ERROR), true);
                    }
                } else {
                    response.close();
                    AppHelper.showToastMessage(getString(R.string.SYS_GPRS_CONNECT_ERROR), true);
                }
            }
        });
    }

    // 初始化
    private void initSessionHelper()
    {
        // The helper is created once and reused for later taps; finish calls stopAll on it.
        if (sessionHelper == null)
        {
            sessionHelper = new app.advert.FirmwareUpdater();
        }
        // Passes false to checkVersion; this screen does nothing further with the result.
        sessionHelper.checkVersion(false);
    }

    // 检查最新版本号
    private void checkTxFirmwareVersion()
    {
        // the product is named by the first four characters of the serial number the receiver reports
        String productCode = DeviceManager.getInstance().deviceInfo.stationCode;

        // With fewer than four characters there is no product prefix, so the check is skipped
        // without any message.
        if (productCode.length() < 4)
        {
            return;
        }
        // Keeps only the product prefix; the suffix added below depends on the app configuration
        // and not on the receiver.
        productCode = productCode.substring(0, 4);;
        // The SurveyPro check comes before the switch. For example, station code "ABCD1234"
        // becomes "ABCD_SP6" there, and "ABCD_GT" under the GONGTU configuration.
        if (AppHelper.getConfig().isSurveyPro())
        {
            productCode += "_SP6";
        } else {
            // Configurations not listed fall back to the same "_YC" suffix as the first three
            // cases.
            switch (AppHelper.getConfig())
            {
                case APP_ID_SURVEY_TAIXUAN:
                case APP_ID_SURVEY_TAIXUAN_KPL:
                case APP_ID_SURVEY_TAIXUAN_JINGDIAN:
                    productCode += "_YC";
                    break;
                case APP_ID_SURVEY_TAIXUAN_GONGTU:
                    productCode += "_GT";
                    break;
                case APP_ID_SURVEY_GEODEX:
                    productCode += "_ZDX";
                    break;
                case APP_ID_SURVEY_CLOUD_MAP:
                    productCode += "_FS";
                    break;
                case APP_ID_X_SURVEY:
                    productCode += "_XS";
                    break;
                default:
                    productCode += "_YC";
                    break;
            }
        }

        // The package name and the receiver's current firmware version are sent with the product
        // code, and the library decides whether an update exists.
        FirmwareUpdate.getInstance().checkVersion(
                productCode,
                getApplication().getPackageName(),
                DeviceManager.getInstance().deviceInfo.firmwareVersion,
                new OnUpdateCheckListener()
                {
                    @Override
                    public void getVersionInfoFaill(int statusCode, String msg)
                    {
                        AppHelper.showPromptMessage(msg, true);
                    }

                    @Override
                    public void versionInfo(Boolean hasUpdate, String version, String info)
                    {
                        // When an update exists, the TX update screen is opened with the version
                        // and notes; that screen has no download address extra.
                        if (hasUpdate)
                        {
                            // 检查更新
                            Intent intent = new Intent(DeviceInformationActivity.this, DeviceUpdateActivity_TX.class);

                            intent.putExtra("Version", version);
                            intent.putExtra("UpdateInfo", info);
                            startActivity(intent);
                        } else {
                            // Uses message 6, the same latest-version toast as the online check.
                            messageHandler.sendEmptyMessage(6);
                        }
                    }
                }
        );
    }

    /**
     * Serves as both start and stop for the update button: while an update runs it asks to abort,
     * and otherwise it checks the battery and opens the file selector.
     */
    private void selectFirmwareFile()
    {
        // While updating, the button label is the stop text set in startUpdate, so a tap here asks
        // whether to abort.
        if (updating)
        {
            MessageDialog messageDailog = new MessageDialog(DeviceInformationActivity.this, R.string.string_prompt, R.string.string_update_abort, R.string.button_ok, R.string.button_cancel);
            messageDailog.setListener(new MessageDialog.OnButtonClickListener()
            {
                @Override
                public void onPositiveClick(View v, DialogInterface dialog, int button)
                {
                    // The transfer is stopped before the device is sent into its bootloader;
                    // onUpdateAborted then posts message 2 only if updating is still true.
                    if (firmwareUpgrader != null)
                    {
                        firmwareUpgrader.stop();
                        firmwareUpgrader.enterBootloader();
                    }

                    onUpdateAborted();
                }

                @Override
                public void onNegativeClick(View v, DialogInterface dialog, int button)
                {

                }
            });
            messageDailog.show();
        } else {
            // The battery text is either one percentage or two readings split by "|", and the
            // higher reading decides.
            String powerLevel = DeviceManager.getInstance().deviceInfo.batteryText;
            int value = 0;
            // For example, "15|40" gives max(15, 40) = 40 and the file selector opens, while "18%"
            // gives 18 and the method returns.
            if (powerLevel.contains("|"))
            {
                String[] powerGPS = powerLevel.split("\\|");
                int powerG = 0;
                int powerU = 0;
                if ((powerGPS != null) && (powerGPS.length > 0))
                {
                    powerG = NumberParser.parseInt(powerGPS[0]);
                }
                if ((powerGPS != null) && (powerGPS.length > 1))
                {
                    powerU = NumberParser.parseInt(powerGPS[1]);
                }
                // Any part that NumberParser cannot read is treated as whatever value it returns
                // for that part; the other reading can still pass the check.
                value = Math.max(powerG, powerU);
            } else {
                value = NumberParser.parseInt(powerLevel.replace("%", ""));
            }

            // At 20 or below the file selector is not opened, which prevents an update from
            // starting on a low battery.
            if (value <= 20)
            {
                clearTextById(R.string.string_update_power_low);
                return;
            }

            // The file filter follows the upgrader type: hex for the BLE updater, bin for XModem
            // and YModem, and bin or hsf for any other upgrader.
            ArrayList<String> listFileFormat = new ArrayList<>();
            if (firmwareUpgrader instanceof FirmwareUpdater)
            {
                listFileFormat.add(TextUtil.format2("%s(*.hex)", getString(R.string.string_firmware_file)));
            } else if ((firmwareUpgrader instanceof YModemOta) || (firmwareUpgrader instanceof XModemOta))
            {
                listFileFormat.add(TextUtil.format2("%s(*.bin)", getString(R.string.string_firmware_file)));
            } else
            {
                listFileFormat.add(TextUtil.format2("%s(*.bin,*.hsf)", getString(R.string.string_firmware_file)));
            }


            Intent intent = new Intent();
            // Browsing starts at the current project folder.
            intent.putExtra("RootPath", ProjectManager.getInstance().getProjectPath());
            intent.putStringArrayListExtra("FileFormatList", listFileFormat);
            intent.setClass(DeviceInformationActivity.this, FileSelectActivity.class);
            // The selected path comes back in onActivityResult under the "RootPath" extra.
            startActivityForResult(intent, R.id.button_Update);
        }
    }

    /**
     * A null path or a path to a file that does not exist is ignored without any message.
     */
    private void startUpdateFromFile(String filePathName)
    {
        // The link is closed only when a connection is open; the update is started in both cases.
        if ((filePathName != null) && new File(filePathName).exists())
        {
            //判断当前连接状态是否成功
            if (ConnectListener.ConnectState.SUCCESS == DeviceLinkManager.getInstance().getConnectState())
            {
                // Cancels any earlier run before the link is changed.
                if (firmwareUpgrader != null)
                {
                    firmwareUpgrader.cancel();
                }

                try
                {
                    // The two short sleeps run on the main thread and give the cancel and the
                    // disconnect time to take effect before startUpdate.
                    Thread.sleep(100);
                } catch (InterruptedException e)
                {
                    e.printStackTrace();
                }

                // The XModem path keeps the current link open, while the other upgraders need it
                // closed with reconnect turned off.
                if (!(firmwareUpgrader instanceof XModemOta))
                {
                    DeviceLinkManager.getInstance().disconnect();
                    DeviceLinkManager.getInstance().setReconnect(false);
                }

                try
                {
                    Thread.sleep(200);
                } catch (InterruptedException e)
                {
                    e.printStackTrace();
                }
            }

            // Reached even when no connection is open, as long as the file exists.
            startUpdate(filePathName);
        }
    }

    // 开始更新升级
    private void startUpdate(String firmwarePath)
    {
        // The new-version button stays disabled until handler message 1, 2 or 3 enables it again.
        setViewEnabled(R.id.button_New_Version, false);

        setTextById(R.id.button_Update, getString(R.string.button_stop));
        // Set before startUpdate is called, so abort or failure callbacks raised during the call
        // are still shown.
        updating = true;
        if (firmwareUpgrader != null)
        {
            // With no upgrader, the buttons still change and the flag is set, but nothing is sent.
            firmwareUpgrader.startUpdate(firmwarePath, this);
        }
    }

    /**
     * Compares up to four dot-separated fields as numbers, from left to right, and the first field
     * that differs decides.
     */
    private boolean isNewerVersion(String version)
    {
        String localVersion = DeviceManager.getInstance().deviceInfo.firmwareVersion;

        // An unknown local version never reports an update, so the check shows the latest-version
        // toast.
        if (localVersion.isEmpty())
        {
            return false;
        }
        // Only the uppercase "V" and spaces are removed, so "V1.2.3" and "1.2.3" compare as equal.
        String newVer = localVersion.replace("V", "").replace(" ", "").trim();
        String verOnline = version.replace("V", "").replace(" ", "").trim();

        StringSplitter sLocal = new StringSplitter();
        StringSplitter sOnline = new StringSplitter();

        // Fields are compared as numbers, not as text: local "1.2.3" against online "1.2.10" finds
        // 1 = 1 and 2 = 2, then 10 > 3, so the result is true.
        sLocal.split(newVer, "\\.");
        sOnline.split(verOnline, "\\.");

        // 判断是否有更新的版本
        if (sOnline.getDouble(0) > sLocal.getDouble(0))
        {
            return true;
        } else if (sOnline.getDouble(0) < sLocal.getDouble(0))
        {
            return false;
        }
        if (sOnline.getDouble(1) > sLocal.getDouble(1))
        {
            return true;
        } else if (sOnline.getDouble(1) < sLocal.getDouble(1))
        {
            return false;
        }
        if (sOnline.getDouble(2) > sLocal.getDouble(2))
        {
            return true;
        } else if (sOnline.getDouble(2) < sLocal.getDouble(2))
        {
            return false;
        }
        if (sOnline.getDouble(3) > sLocal.getDouble(3))
        {
            return true;
        } else if (sOnline.getDouble(3) < sLocal.getDouble(3))
        {
            return false;
        }

        // Equal versions are not treated as newer.
        return false;
    }

    //放弃更新
    @Override
    public void onUpdateAborted()
    {
        // The guard drops aborts that arrive after message 1, 2 or 3 has already cleared the flag.
        if (updating)
        {
            messageHandler.sendEmptyMessage(2);
        }
    }

    //更新完成
    @Override
    public void onUpdateFinished()
    {
        // Posted without checking the flag, so a finish report always resets the buttons.
        messageHandler.sendEmptyMessage(1);
    }

    //更新失败
    @Override
    public void onUpdateFailed(String errorMessage)
    {
        // Failures reported after the run has ended are dropped, which keeps the status text from
        // the first result.
        if (updating)
        {
            Bundle bundle = new Bundle();
            bundle.putString("Prompt", errorMessage);

            Message msg = new Message();
            msg.what = 3;
            msg.setData(bundle);
            messageHandler.sendMessage(msg);
        }
    }

    //更新进度
    @Override
    public void onUpdateProgress(String message, int progress)
    {
        // Called from the upgrader's thread; the text and percentage travel in the bundle to
        // handler case 0.
        Bundle bundle = new Bundle();
        bundle.putString("Prompt", message);
        bundle.putInt("progress", progress);

        Message msg = new Message();
        msg.what = 0;
        msg.setData(bundle);
        messageHandler.sendMessage(msg);
    }

    //退出
    @Override
    public void finish()
    {
        // Returning here keeps the screen open while a transfer runs; the user has to abort
        // through the update button first.
        if (updating)
        {
            return;
        }

        if (firmwareUpgrader != null)
        {
            // Sends the device into its bootloader on exit, the same step the abort dialog takes
            // after stop.
            firmwareUpgrader.enterBootloader();
        }

        if (sessionHelper != null)
        {
            // Stops the helper only if the new-version button created it.
            sessionHelper.stopAll();
        }
        super.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Only result code 998 with data is acted on; cancelling the selector or the check screen
        // does nothing.
        if (resultCode == 998 && data != null)
        {
            switch (requestCode)
            {
                // Both the file selector and CheckDeviceUpdateActivity use this request code.
                case R.id.button_Update:
                {
                    startUpdateFromFile(data.getStringExtra("RootPath"));
                }
                break;

                default:
                    break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Each branch below picks at most one upgrader and sets up the buttons; the last branches
        // only send a status query, so the upgrader stays null.
        setContentView(R.layout.activity_device_information);

        // 设备升级按钮
        if (DeviceCommand.getInstance().getCommandType() == CommandType.TYPE_COMMAND_ALLYNAV_R10)
        {
            // The link type decides the transfer method: the BLE link uses the ota
            // FirmwareUpdater, and any other link uses XModemOta.
            DeviceLinkType deviceLinkType = DeviceLinkManager.getInstance().getConnectionType();

            if (deviceLinkType == DeviceLinkType.BLUETOOTH_ALLY_NAV_BLE)
            {
                firmwareUpgrader = new com.melvilor.device.ota.FirmwareUpdater(this);
            } else
            {
                firmwareUpgrader = new XModemOta();
            }

            setVisibilityById(R.id.linearLayout_Button, View.VISIBLE);
            setClickListenerById(R.id.button_New_Version, new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    checkOnlineFirmware();
                }

            });

            // The online check is offered only for the three station aliases listed here; for
            // other aliases the new-version button is hidden.
            if (DeviceManager.getInstance().deviceInfo.stationAlias.equalsIgnoreCase("R10") || DeviceManager.getInstance().deviceInfo.stationAlias.equalsIgnoreCase("R10Z") || DeviceManager.getInstance().deviceInfo.stationAlias.equalsIgnoreCase("R10Pro"))
            {

            } else
            {
                setVisibilityById(R.id.button_New_Version, View.GONE);
            }

            setClickListenerById(R.id.button_Update, new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    selectFirmwareFile();
                }
            });
        } else if (DeviceCommand.getInstance().getCommandType() == CommandType.TYPE_COMMAND_NMEA_GIM_MINI)
        {
            // When the screen is opened with the "Upgrade" extra set, it is titled for firmware
            // update and the antenna section is hidden.
            if (this.getIntent().getBooleanExtra("Upgrade", false))
            {
                setTitleText(getString(R.string.string_firmware_update));
                setVisibilityById(R.id.linearLayout_Antenna, View.GONE);
            }

            // This branch offers updates from a file only, so the new-version button is hidden.
            firmwareUpgrader = new GimMiniUpdater(this);

            setVisibilityById(R.id.linearLayout_Button, View.VISIBLE);
            setVisibilityById(R.id.button_New_Version, View.GONE);

            setClickListenerById(R.id.button_Update, new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    selectFirmwareFile();
                }
            });
        } else if (DeviceCommand.getInstance().getCommandType() == CommandType.TYPE_COMMAND_ALPHA)
        {
            // Here the new-version button runs the session helper check instead of the HTTP
            // version check.
            firmwareUpgrader = new YModemOta(this);

            setVisibilityById(R.id.linearLayout_Button, View.VISIBLE);
            setClickListenerById(R.id.button_New_Version, new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    initSessionHelper();
                }

            });

            setClickListenerById(R.id.button_Update, new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    selectFirmwareFile();
                }
            });
        } else if (DeviceCommand.getInstance().getCommandType() == CommandType.TYPE_COMMAND_TX)
        {
            // The TX branch has no upgrader and hides the update button, so only the version check
            // through the FirmwareUpdate library is offered.
            setVisibilityById(R.id.linearLayout_Button, View.VISIBLE);
            setVisibilityById(R.id.button_Update, View.GONE);
            setClickListenerById(R.id.button_New_Version, new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    checkTxFirmwareVersion();
                }

            });
        } else if (DeviceCommand.getInstance().getCommandType() == CommandType.TYPE_COMMAND_ZX)
        {
            // These branches only send a status query when the screen opens; the rows are redrawn
            // when a ClearEvent arrives.
            DeviceLinkManager.getInstance().sendCommand("GET,WLAN0_STATUS\r\n"); // 获取网络连接状态
        } else if (DeviceCommand.getInstance().getCommandType() == CommandType.TYPE_COMMAND_GOOD_SURVEY)
        {
            // The checksum is added before the line ending, and the same query is sent for both
            // GOOD_SURVEY command types.
            DeviceLinkManager.getInstance().sendCommand(DataLinkCommandSet.addChecksum("limit_check,status") + "\r\n");
        } else if (DeviceCommand.getInstance().getCommandType() == CommandType.TYPE_COMMAND_GOOD_SURVEY_K6)
        {
            DeviceLinkManager.getInstance().sendCommand(DataLinkCommandSet.addChecksum("limit_check,status") + "\r\n");
        }

        // Fills all sections once with the values known when the screen opens.
        refreshDeviceInfo();
    }

    // 更新设备信息
    public void onEventMainThread(ClearEvent clearEvent)
    {
        // Redraws all sections each time a ClearEvent is delivered on the main thread, such as
        // after a status query is answered.
        refreshDeviceInfo();
    }

}
