/*
 * Shows a waiting screen while TpsConnectManager connects, and closes when an OverlayEvent reports
 * the outcome, marking the manager connected on success. While the waiting layout is visible,
 * finish() does nothing, so the screen is left either by tapping that layout, which cancels the
 * attempt, or by the event.
 */
package com.melvilor.device.connect;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.alpha.surpro.R;
import com.melvilor.base.CommonEventBaseActivity;
import com.melvilor.base.widget.CustomWaittingLayout;
import com.melvilor.device.tps.command.TpsConnectManager;

import app.event.OverlayEvent;

public class TpsConnectWarningActivity  extends CommonEventBaseActivity {

    /**
     * True from onCreate until onDestroy, and readable from elsewhere without an instance.
     */
    public static boolean isVisible = false;

    @Override
    public boolean isStandaloneMode() {
        return true;
    }

    @Override
    public void finish() {
        // 若正在等待連線回應，忽略返回事件
        CustomWaittingLayout viewWaitting = (CustomWaittingLayout) findViewById(R.id.waittingLayout);
        if (View.VISIBLE == viewWaitting.getVisibility()) {
            return;
        }

        super.finish();
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        isVisible = true;

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_connect_warning);

        CustomWaittingLayout viewWaitting = (CustomWaittingLayout) findViewById(R.id.waittingLayout);
        viewWaitting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TpsConnectManager.getInstance().setConnected(false);
                TpsConnectManager.getInstance().disconnect();
                // Called before finish(), whose early return depends on the waiting layout's
                // visibility.
                setWaitingVisible(false);

                finish();
            }
        });

        // 開始連線
        TpsConnectManager.getInstance().connect();
    }

    @Override
    public void onDestroy() {
        isVisible = false;

        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // 忽略新的 Intent
    }

    public void onEventMainThread(OverlayEvent event) {
        // Runs first in both branches so that the finish() calls below are not ignored.
        setWaitingVisible(false);

        if (event.getOverlay()) {
            TpsConnectManager.getInstance().setConnected(true);

            finish();
        } else {
            clearText(getString(R.string.string_prompt_connection_failed));

            finish();
        }
    }
}
