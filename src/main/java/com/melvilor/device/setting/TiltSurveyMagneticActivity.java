/*
 * Shows a narrowed, dimmed dialog with an animated magnetic prompt. It shares the static
 * TiltSurveyInitializeActivity.isActive flag so that only one tilt dialog is open: it closes at
 * once if the flag is set, otherwise sets it and clears it on its own close paths. Closing via OK
 * records closedTime. Closing on a DisconnectEvent after the 0x400 tilt bit clears resets
 * closedTime to 0. applyDialogWindow keeps a copy of the original window attributes in wlp for
 * onDestroy to restore.
 */
package com.melvilor.device.setting;

import android.graphics.Point;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.alpha.surpro.R;
import com.melvilor.base.CommonEventBaseActivity;
import com.melvilor.device.location.LiveLocationCache;

import app.event.DisconnectEvent;

public class TiltSurveyMagneticActivity extends CommonEventBaseActivity implements View.OnClickListener {
  /**
   * Time in ms of the last OK close, or 0 after a close on disconnect.
   */
  public static long closedTime = 0;

  private WindowManager.LayoutParams wlp = null;

  private void applyDialogWindow() {
    final WindowManager mWindowManager = getWindowManager();
    final Display display = mWindowManager.getDefaultDisplay();
    final Point outSize = new Point();
    display.getSize(outSize);

    WindowManager.LayoutParams lp = getWindow().getAttributes();
    wlp = new WindowManager.LayoutParams();
    wlp.copyFrom(lp);

    // E.g. a 1080 px wide display gives a 972 px window.
    lp.width = (int) (outSize.x * 0.9);
    lp.dimAmount = 0.2f;

    getWindow().setAttributes(lp);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // do not finish on touch outside
    setFinishOnTouchOutside(false);
    setContentView(R.layout.activity_tilt_survey_magnetic);

    if (TiltSurveyInitializeActivity.isActive) {
      // super.finish skips the override below, so neither closedTime nor the flag held by the
      // dialog already open changes.
      super.finish();
      return;
    }
    TiltSurveyInitializeActivity.isActive = true;

    ImageView imageView = (ImageView) findViewById(R.id.imageView_Drawable);
    AnimationDrawable animationDrawable = (AnimationDrawable) (imageView).getBackground();
    animationDrawable.start();

    setClickListenerById(R.id.button_OK, this);

    // resize window
    applyDialogWindow();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // wlp stays null when onCreate returned early before applyDialogWindow.
    if (wlp != null) {
      getWindow().setAttributes(wlp);
    }
  }

  @Override
  public void finish() {
    // save time
    closedTime = System.currentTimeMillis();
    TiltSurveyInitializeActivity.isActive = false;
    super.finish();
  }

  @Override
  public boolean isStandaloneMode() {
    return true;
  }

  @Override
  public void onClick(View v) {

    switch (v.getId()) {
      case R.id.button_OK:
        finish();
        break;
      default:
        break;
    }
  }

  public void onEventMainThread(DisconnectEvent event) {
    if (null == event) {
      return;
    }


    int tiltState = LiveLocationCache.getInstance().getTiltState();

    // magnetic flag still set: keep the dialog open
    if ((tiltState & 0x00000400) > 0) {
      return;
    }

    // reset closed time
    closedTime = 0;
    TiltSurveyInitializeActivity.isActive = false;
    // Calls super.finish so the override does not overwrite the zeroed closedTime with the current
    // time.
    super.finish();
  }
}
