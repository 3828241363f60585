/*
 * Shows the command-waiting layout bound to TpsCommandManager and closes once the layout reports
 * that the command run finished or was cancelled. Closing goes through a handler message, and
 * finish refuses while the layout is still visible, so the screen cannot close during a send. The
 * ConnectSuccess extra decides whether cancelling also drops the connection.
 */
package com.melvilor.device.tps.command;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.alpha.surpro.R;
import com.melvilor.base.CommonBaseActivity;
import com.melvilor.base.widget.CustomCommandWaittingLayout;

public class TpsCommandSendActivity extends CommonBaseActivity {
    private boolean connectSuccess = false;

    /**
     * Only message 0 is acted on; both listener callbacks send it to close the screen.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (0 == msg.what) {
                TpsCommandSendActivity.this.finish();
            }
        }
    };

    @Override
    public void finish() {
        // This also blocks the default Back handling and the handler's own close request while the
        // layout is visible.
        CustomCommandWaittingLayout waittingLayout = (CustomCommandWaittingLayout) findViewById(R.id.commandWaittingLayout);
        // 命令发送中不允许关闭
        if (View.VISIBLE == waittingLayout.getVisibility()) {
            return;
        }
        // Clears the listener before closing so later callbacks no longer reach this activity.
        waittingLayout.setOnCommandListener(null);

        super.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_command_send);

        connectSuccess = getIntent().getBooleanExtra("ConnectSuccess", false);

        CustomCommandWaittingLayout waittingLayout = (CustomCommandWaittingLayout) findViewById(R.id.commandWaittingLayout);

        waittingLayout.setCommandSendManage(TpsCommandManager.getInstance());
        waittingLayout.setOnCommandListener(new CustomCommandWaittingLayout.CommandListener() {

            @Override
            public void onCommandFinished(boolean result) {
                if (null != TpsCommandSendActivity.this.handler) {
                    TpsCommandSendActivity.this.handler.sendEmptyMessage(0);
                }
            }

            @Override
            public void onCancel() {
                // Disconnects and marks the link not connected only when the caller reported a
                // successful connection.
                if (connectSuccess) {
                    TpsConnectManager.getInstance().disconnect();
                    TpsConnectManager.getInstance().setConnected(false);
                }

                if (null != TpsCommandSendActivity.this.handler) {
                    TpsCommandSendActivity.this.handler.sendEmptyMessage(0);
                }
            }
        });

        waittingLayout.start(true, connectSuccess);
    }
}
