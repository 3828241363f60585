/*
 * Screen shown while a device link is being opened: it starts the connection on creation and
 * closes itself once a LockEvent reports the result. Tapping the waiting layout cancels instead,
 * turning reconnect off and disconnecting. The static isActive flag is true from onCreate to
 * onDestroy.
 */
package com.melvilor.device.connect;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.alpha.surpro.R;
import com.melvilor.base.CommonEventBaseActivity;
import com.melvilor.base.widget.CustomWaittingLayout;
import com.melvilor.device.command.DeviceLinkManager;

import app.event.LockEvent;

public class ConnectWarningActivity extends CommonEventBaseActivity {

    @Override
    public boolean isStandaloneMode() {
        return true;
    }

    @Override
    public void finish() {
        // Any finish request, back navigation included, is ignored while the waiting layout is
        // visible, so callers must hide it first.
        if (((CustomWaittingLayout)findViewById(R.id.waittingLayout)).getVisibility() == View.VISIBLE) {
            return;
        }
        super.finish();
    }

    // Set while this activity is alive.
    public static boolean isActive = false;

    @Override
    protected void onCreate(Bundle bundle) {
        isActive = true;
        super.onCreate(bundle);
        setContentView(R.layout.activity_connect_warning);

        CustomWaittingLayout layout = (CustomWaittingLayout)findViewById(R.id.waittingLayout);
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DeviceLinkManager.getInstance().setReconnect(false);
                DeviceLinkManager.getInstance().disconnect();
                setWaitingVisible(false);
                ConnectWarningActivity.this.finish();
            }
        });

        DeviceLinkManager.getInstance().connect();
    }

    /**
     * Left empty without calling super, so a new intent sent to a running instance changes
     * nothing.
     */
    @Override
    protected void onNewIntent(Intent intent) {
    }

    @Override
    public void onDestroy() {
        isActive = false;
        super.onDestroy();
    }

    public void onEventMainThread(LockEvent locktEvent) {
        setWaitingVisible(false);
        // A locked result counts as success: reconnect is enabled and the screen closes with no
        // message. Otherwise the failure text depends on whether the link type is local.
        if (locktEvent.getLocked() == true) {
            DeviceLinkManager.getInstance().setReconnect(true);
            finish();
            return;
        }

        if (DeviceLinkManager.getInstance().getConnectionType().isLocal()) {
            clearText(getString(R.string.toast_internal_gps_not_enabled));
        } else {
            clearText(getString(R.string.string_prompt_connection_failed));
        }
        finish();
    }

}
