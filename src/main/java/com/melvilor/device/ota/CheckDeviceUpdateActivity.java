/*
 * Shows a new firmware version and its notes taken from the launching Intent, then downloads the
 * file on a worker thread when the download button is pressed. The worker writes to a ".temp"
 * file, renames it to a ".hex" name in the installation path, and reports to the UI through the
 * Handler: 0 for progress, 1 for done, 2 for failure. On success the full path goes back with
 * result code 998. downloadStream is shared between the worker and the UI thread: it is non-null
 * while a download is open, which turns the button into an abort and blocks finish.
 */
package com.melvilor.device.ota;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.alpha.surpro.R;
import com.melvilor.base.AppHelper;
import com.melvilor.base.CommonBaseActivity;
import com.melvilor.base.TextUtil;
import com.melvilor.base.widget.CustomProgressBar;
import com.melvilor.project.ProjectManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class CheckDeviceUpdateActivity extends CommonBaseActivity implements View.OnClickListener {
    private String version = "";
    private String downloadUrl = "";

    /**
     * Written by the worker and closed or nulled by cancelDownload, which can run on the UI
     * thread. The worker's loop and finish treat null as meaning no download is active.
     */
    private InputStream downloadStream = null;

    @SuppressLint("HandlerLeak")
    private Handler downloadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 0:

                    setVisibilityById(R.id.textView_info, View.VISIBLE);

                    setVisibilityById(R.id.progressBar_Download, View.VISIBLE);
                    setTextById(R.id.textView_info, String.format("%s%s", getString(R.string.string_downLoading), msg.getData().getString("fileName")));

                    CustomProgressBar progressBar = (CustomProgressBar) findViewById(R.id.progressBar_Download);
                    int progress = msg.getData().getInt("progress");
                    progressBar.setProgress(progress);

                    // 下载新版本按钮文字提示
                    setTextById(R.id.button_Download, getString(R.string.button_download_abort));

                    break;

                // finish only closes the screen here because the worker nulls downloadStream
                // before it sends this message.
                case 1:
                    // 下载新版本按钮文字提示
                    setTextById(R.id.button_Download, getString(R.string.button_download_again));

                    // 状态栏显示进度更新到 100%
                    progressBar = (CustomProgressBar) findViewById(R.id.progressBar_Download);
                    progressBar.setProgress(100);

                    Intent intent = new Intent();
                    // Unlike the progress messages, this fileName holds the full installation
                    // path, not just the file name.
                    intent.putExtra("RootPath", msg.getData().getString("fileName"));
                    setResult(998, intent);
                    finish();

                    break;
                case 2:
                    setVisibilityById(R.id.textView_info, View.VISIBLE);
                    setTextById(R.id.button_Download, getString(R.string.button_download_again));
                    // 下载失败提示
                    setTextById(R.id.textView_info, String.format("%s", getString(R.string.string_downLoad_failed)));

                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Runs on the worker thread. It connects, streams to a temp file while posting progress, then
     * renames the file and reports the result. Any failure ends in message 2.
     */
    private void downloadFile() {
        // 取得下载文件的总大小
        HttpURLConnection conn = null;
        int totalSize = 0;
        try {
            URL url = new URL(downloadUrl);
            conn = (HttpURLConnection) url.openConnection();
            // getContentLength returns -1 when the server gives no length; the progress formula
            // below then reports 0 throughout.
            totalSize = conn.getContentLength();

            conn.connect();
            // 获取文件流
            downloadStream = conn.getInputStream();
        } catch (Exception e) {
        }

        // Any connect error leaves downloadStream null because the exception above is swallowed,
        // so this single check covers every way the connection can fail.
        if (null == downloadStream) {
            AppHelper.showToastMessage(getString(R.string.SYS_GPRS_STAT_CONNECTFAIL), true);
            downloadHandler.sendEmptyMessage(2);
            return;
        }

        // Example: a URL ending in "/fw_2.bin" becomes "fw_2.hex", whatever the downloaded
        // extension was.
        String fileName = downloadUrl.substring(downloadUrl.lastIndexOf('/') + 1);
        fileName = fileName.substring(0, fileName.lastIndexOf('.')) + ".hex";
        String pathName = String.format("%s/%s", ProjectManager.getInstance().getInstallationPath(), fileName);

        boolean result = true;
        FileOutputStream fos = null;

        Bundle bundle = new Bundle();
        bundle.putString("fileName", fileName);
        bundle.putInt("progress", 0);

        Message msg = new Message();
        msg.what = 0;
        msg.setData(bundle);
        if (null != downloadHandler) {
            downloadHandler.sendMessage(msg);
        }

        try {
            // Writing to a separate temp name means a partial or failed download never takes the
            // final name.
            File file = new File(pathName + ".temp");
            if (file.exists()) {
                file.delete();
            }
            file.createNewFile();

            // 下载文件
            fos = new FileOutputStream(file);

            byte[] temp = new byte[2048];
            int i;
            int nSize = 0;

            do {
                // 下载被取消时流已关闭
                InputStream stream = downloadStream;
                if (null == stream) {
                    downloadHandler.sendEmptyMessage(2);
                    result = false;
                    break;
                }
                i = stream.read(temp);
                if (i <= 0) {
                    break;
                }
                fos.write(temp, 0, i);
                nSize += i;
                // 更新下载进度
                bundle = new Bundle();
                bundle.putString("fileName", fileName);
                // Example: 51200 bytes read out of 102400 gives 50. Floating-point maths avoids
                // int overflow in nSize * 100.
                int progress = totalSize > 0 ? (int) (nSize * 100.0 / totalSize) : 0;
                bundle.putInt("progress", progress);

                msg = new Message();
                msg.what = 0;
                msg.setData(bundle);
                if (null != downloadHandler) {
                    downloadHandler.sendMessage(msg);
                }
            } while (i > 0);

            fos.flush();
            fos.close();

        } catch (MalformedURLException e) {
            e.printStackTrace();
            result = false;
        } catch (IOException e) {
            e.printStackTrace();
            result = false;
        } catch (Exception e) {
            result = false;
            e.printStackTrace();
        } finally {
            // Runs on every path, so the stream is also closed when the write loop throws. Closing
            // it twice after a normal exit does no harm.
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                }
            }
        }

        if (result) {
            try {
                // Clearing downloadStream before message 1 is what lets the finish call in the
                // handler go through.
                downloadStream.close();
                downloadStream = null;
            } catch (Exception e) {
            }

            try {
                File file = new File(pathName);
                // Any earlier file with the final name is removed first, so the rename doesn't
                // meet an existing target.
                if (file.exists()) {
                    file.delete();
                }
                File tempFile = new File(pathName + ".temp");
                tempFile.renameTo(file);
            } catch (Exception e) {
            }

            bundle = new Bundle();
            bundle.putString("fileName", pathName);

            msg = new Message();
            msg.what = 1;
            msg.setData(bundle);
            if (null != downloadHandler) {
                downloadHandler.sendMessage(msg);
            }
        } else {
            // If the loop ended by exception while the stream is still set, this closes it and
            // posts failure. If a cancel already nulled it, nothing more is sent.
            cancelDownload();
        }
    }

    /**
     * Closing the stream while the worker is reading makes its read fail or its next loop see
     * null, so an abort ends the download as a failure.
     */
    private void cancelDownload() {
        if (null != downloadStream) {
            try {
                downloadStream.close();
                downloadStream = null;
            } catch (Exception e) {
            }
            downloadHandler.sendEmptyMessage(2);
        }
    }

    @Override
    public void finish() {
        // Every finish call is ignored while a download is open, including the one from the done
        // message, until the stream is cleared.
        if (null != downloadStream) {
            return;
        }

        super.finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_Download:

                // The same button either aborts the open download or starts a new worker thread,
                // depending on whether a stream is set.
                if (null != downloadStream) {
                    cancelDownload();
                } else {
                    // 开启线程来下载新版本
                    new Thread(new Runnable() {
                        public void run() {
                            downloadFile();
                        }
                    }).start();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_update);

        setVisibilityById(R.id.text_app_size, View.GONE);
        setVisibilityById(R.id.button_ignore, View.GONE);

        version = getIntent().getStringExtra("Version");
        // Adds a "V" prefix unless one is already present anywhere in the string: "1.2" becomes
        // "V1.2", and "V1.2" is kept as it is.
        if (version.indexOf("V") < 0) {
            version = TextUtil.format2("V%s", version);
        }
        downloadUrl = getIntent().getStringExtra("DownloadUrl");

        setTextById(R.id.text_version_new, version);
        setTextById(R.id.text_update_log, getIntent().getStringExtra("UpdateInfo"));

        setClickListenerById(R.id.button_Download, this);
    }
}
