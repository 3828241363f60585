/*
 * Base AppCompat activity that applies the configured screen orientation and locale before the
 * window is built, keeps the screen on and full screen, and registers itself as AppHelper's
 * current activity. It uses the static paused flag and service intent held by CommonBaseActivity,
 * so both activity families share one background-service cycle: onStop starts SoftwareService when
 * the app was left and the location server is enabled, and the next onStart stops it. finish is
 * intercepted while the waiting overlay is visible, so the first back press only hides the
 * overlay.
 */
package com.melvilor.base;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.alpha.surpro.R;
import com.melvilor.software.SoftwareService;
import com.melvilor.software.settings.SystemConfig;

public class CommonAppCompatActivity extends AppCompatActivity {
  protected void initActivityState() {
    AppHelper.currentActivity = this;
    setRequestedOrientation(SystemConfig.getInstance().getOrientationScreen());
    SystemConfig.getInstance().getLanguageType().applyLocale(this);
  }

  protected void showPromptById(int nTextId) {
    AppHelper.showToastMessage(AppHelper.getStringById(nTextId), true);
  }

  protected void showPrompt(String strPrompt) {
    AppHelper.showToastMessage(strPrompt, true);
  }

  protected void setVisibilityById(int nId, int nVisibility) {
    View waitView = findViewById(nId);
    if (waitView != null) {
      waitView.setVisibility(nVisibility);
    }
  }

  protected void hideWaiting() {
    setWaitingVisible(false);
  }

  protected void setWaitingVisible(boolean visible) {
    View commandWaitingView = findViewById(R.id.waittingLayout);
    if (commandWaitingView != null) {
      commandWaitingView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
  }

  @Override
  public void finish() {
    View commandWaitingView = findViewById(R.id.waittingLayout);
    // The activity finishes only when the layout has no waiting overlay or it is not shown;
    // otherwise the call just hides the overlay and the activity stays open.
    if (commandWaitingView == null || commandWaitingView.getVisibility() != View.VISIBLE) {
      super.finish();
    } else {
      hideWaiting();
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // Runs before super.onCreate so the orientation and locale are already in effect when the
    // layout is inflated.
    initActivityState();
    super.onCreate(savedInstanceState);
    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

    requestWindowFeature(Window.FEATURE_NO_TITLE);
  }

  @Override
  protected void onPause() {
    CommonBaseActivity.paused = true;
    super.onPause();
  }

  @Override
  protected void onResume() {
    CommonBaseActivity.paused = false;
    super.onResume();
    // Set again on every resume so AppHelper.currentActivity follows whichever activity is in the
    // foreground.
    AppHelper.currentActivity = this;
  }

  @Override
  protected void onStart() {
    // stop the background service started when the app was left
    if (CommonBaseActivity.serviceIntent != null) {
      stopService(CommonBaseActivity.serviceIntent);
      CommonBaseActivity.serviceIntent = null;
    }

    super.onStart();
  }

  @Override
  protected void onStop() {
    // start the background service when the app is left
    if (CommonBaseActivity.paused && CommonBaseActivity.isServiceEnabled()) {
      try {
        CommonBaseActivity.serviceIntent = new Intent(this, SoftwareService.class);
        startService(CommonBaseActivity.serviceIntent);
      } catch (Exception e) {
        // A failed start keeps no intent, so the next onStart has nothing to stop.
        CommonBaseActivity.serviceIntent = null;
      }
    }

    super.onStop();
  }

}
