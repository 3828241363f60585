/*
 * Shows a waiting overlay while ActivationManager runs a version check, and closes when an
 * ActiveEvent arrives or the overlay is tapped. Because finish() is blocked while the overlay is
 * visible, both exit paths hide it first.
 */
package com.melvilor.software.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.alpha.surpro.R;
import com.melvilor.base.CommonEventBaseActivity;
import com.melvilor.base.widget.CustomWaittingLayout;

import app.advert.ActivationManager;
import app.event.ActiveEvent;

/**
 * 新版本提示
 */
public class NewVersionWarningActivity extends CommonEventBaseActivity {

    /**
     * Intents delivered to this running instance are ignored.
     */
    @Override
    protected void onNewIntent(Intent intent) {
    }

    @Override
    public void finish() {
        // Any close request through finish() does nothing while the overlay is visible.
        if (((CustomWaittingLayout) findViewById(R.id.waittingLayout)).getVisibility() == View.VISIBLE) {
            return;
        }
        super.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_connect_warning);

        CustomWaittingLayout waittingLayout = (CustomWaittingLayout) findViewById(R.id.waittingLayout);
        waittingLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                setWaitingVisible(false);
                finish();
            }
        });

        waittingLayout.setLabel(getString(R.string.toast_wait));

        ActivationManager.getInstance().requestVersionCheck(false);
    }

    public void onEventMainThread(ActiveEvent event) {
        // An inactive result adds the server-timeout prompt. In every case the overlay is then
        // hidden so that finish() can close the screen.
        if (!event.getActive()) {
            clearText(getString(R.string.string_prompt_connect_server_overtime));
        }

        setWaitingVisible(false);

        finish();
    }

    @Override
    public boolean isStandaloneMode() {
        return true;
    }
}
