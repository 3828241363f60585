/*
 * Minimal activity that only inflates the HTTP debug layout; its finish override simply defers to
 * the base class.
 */
package com.melvilor.software;

import android.os.Bundle;

import com.alpha.surpro.R;
import com.melvilor.base.CommonBaseActivity;

public class HttpDebugActivity extends CommonBaseActivity {

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_http_debug);
    }
}
