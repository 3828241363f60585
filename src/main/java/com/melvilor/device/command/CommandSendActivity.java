package com.melvilor.device.command;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.alpha.surpro.R;
import com.melvilor.base.CommonBaseActivity;
import com.melvilor.base.widget.CustomCommandWaittingLayout;

/**
 * Shows the waiting layout while the receiver's command queue is sent and closes when the sending
 * finishes or is cancelled.
 */
public class CommandSendActivity extends CommonBaseActivity {
    private boolean connectSuccess = false;

    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (0 == msg.what) {
                CommandSendActivity.this.finish();
            }
        }
    };

    @Override
    public void finish() {
        // 命令发送中不允许关闭
        CustomCommandWaittingLayout waittingLayout = (CustomCommandWaittingLayout) findViewById(R.id.commandWaittingLayout);
        if (View.VISIBLE == waittingLayout.getVisibility()) {
            return;
        }
        waittingLayout.setOnCommandListener(null);

        super.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_command_send);

        // Set when the queue holds the startup commands of a link just opened: cancelling them
        // closes the link.
        connectSuccess = getIntent().getBooleanExtra("ConnectSuccess", false);

        CustomCommandWaittingLayout waittingLayout = (CustomCommandWaittingLayout) findViewById(R.id.commandWaittingLayout);

        waittingLayout.setCommandSendManage(NtripCommandSender.getInstance());
        waittingLayout.setOnCommandListener(new CustomCommandWaittingLayout.CommandListener() {

            @Override
            public void onCommandFinished(boolean result) {
                if (null != CommandSendActivity.this.handler) {
                    CommandSendActivity.this.handler.sendEmptyMessage(0);
                }
            }

            @Override
            public void onCancel() {
                if (connectSuccess) {
                    DeviceLinkManager.getInstance().disconnect();
                }

                if (null != CommandSendActivity.this.handler) {
                    CommandSendActivity.this.handler.sendEmptyMessage(0);
                }
            }
        });

        waittingLayout.start(true, connectSuccess);
    }
}
