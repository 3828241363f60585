package com.melvilor.device.setting;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.alpha.surpro.R;
import com.melvilor.base.CommonBaseActivity;
import com.melvilor.base.TextUtil;
import com.melvilor.base.widget.CustomProgressBar;
import com.melvilor.device.command.DeviceLinkManager;
import com.prirara.rtk.firmwareupdate.FirmwareUpdate;
import com.prirara.rtk.firmwareupdate.common.OnCommandResponseListener;

import app.device.link.DataListener;

/**
 * Shows the newer firmware found by the version check and updates the receiver with it: the
 * update library downloads it and hands over the start, data and end commands, the receiver's
 * answers are passed back to it line by line.
 */
public class DeviceUpdateActivity_TX extends CommonBaseActivity implements View.OnClickListener {
    private boolean updating = false;
    private boolean updated = false;
    private String receivedText = "";

    @SuppressLint("HandlerLeak")
    private Handler updateHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    setVisibilityById(R.id.progressBar_Download, View.VISIBLE);
                    ((CustomProgressBar) findViewById(R.id.progressBar_Download)).setProgress(msg.arg1);
                    break;

                case 1:
                    updating = false;
                    updated = true;
                    DeviceLinkManager.getInstance().setDataListener(null);
                    ((CustomProgressBar) findViewById(R.id.progressBar_Download)).setProgress(100);
                    setTextById(R.id.textView_info, getString(R.string.string_update_firmware_finish));
                    setTextById(R.id.button_Download, getString(R.string.button_ok));
                    break;

                case 2:
                    updating = false;
                    DeviceLinkManager.getInstance().setDataListener(null);
                    setTextById(R.id.textView_info, TextUtil.format2("%s %s", getString(R.string.string_update_failed), (String) msg.obj));
                    setTextById(R.id.button_Download, getString(R.string.string_firmware_update));
                    break;

                default:
                    break;
            }
        }
    };

    private void startUpdate() {
        updating = true;
        receivedText = "";
        setVisibilityById(R.id.textView_info, View.VISIBLE);
        setTextById(R.id.textView_info, getString(R.string.string_downLoading));

        DeviceLinkManager.getInstance().setDataListener(new DataListener() {
            @Override
            public void onData(int dataLength, byte[] data) {
                receivedText += new String(data, 0, dataLength);
                int end;
                while ((end = receivedText.indexOf('\n')) >= 0) {
                    FirmwareUpdate.getInstance().setCommandResponse(receivedText.substring(0, end).trim());
                    receivedText = receivedText.substring(end + 1);
                }
            }
        });

        FirmwareUpdate.getInstance().startUpdate(new OnCommandResponseListener() {
            @Override
            public void command(byte[] data, int state, int percent) {
                DeviceLinkManager.getInstance().sendData(data.length, data);
                if (state == 4) {
                    updateHandler.sendEmptyMessage(1);
                } else if (percent >= 0) {
                    updateHandler.sendMessage(updateHandler.obtainMessage(0, percent, 0));
                }
            }

            @Override
            public void status(int statusCode, String msg) {
                updateHandler.sendMessage(updateHandler.obtainMessage(2, TextUtil.format2("(%d) %s", statusCode, msg)));
            }
        });
    }

    @Override
    public void finish() {
        // The screen stays while the receiver is being written.
        if (updating) {
            return;
        }

        super.finish();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.button_Download) {
            if (updated) {
                finish();
            } else if (!updating) {
                startUpdate();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_update);

        setVisibilityById(R.id.text_app_size, View.GONE);
        setVisibilityById(R.id.button_ignore, View.GONE);
        setVisibilityById(R.id.progressBar_Download, View.GONE);

        setTextById(R.id.text_version_new, getIntent().getStringExtra("Version"));
        setTextById(R.id.text_update_log, getIntent().getStringExtra("UpdateInfo"));
        setTextById(R.id.button_Download, getString(R.string.string_firmware_update));

        setClickListenerById(R.id.button_Download, this);
    }
}
