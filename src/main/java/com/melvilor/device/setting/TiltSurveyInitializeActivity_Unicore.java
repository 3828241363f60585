/*
 * Unpacks the tilt state word into a title, a progress bar and one of five prompts, and finishes
 * with a spoken notice once bits 0x01 and 0x04 are both clear. onCreate must run before
 * handleTiltState, since the progress bar is looked up there. showState switches text only when
 * the state differs from promptState. It runs the animation for states 2 and 3 and keeps
 * isInitializing equal to whether the animation runs.
 */
package com.melvilor.device.setting;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.alpha.surpro.R;
import com.melvilor.software.setting.SpeechAnnouncer;

public class TiltSurveyInitializeActivity_Unicore extends TiltSurveyInitializeActivity {

  private ProgressBar progressBar = null;

  /**
   * Starting at -1 makes a first showState(-1) a no-op.
   */
  protected int promptState = -1;

  @Override
  protected void handleTiltState(int state) {
    if ((state & 0x05) > 0) {
      // Bit 0x10000000 selects the calibration title instead of the initialize title.
      if ((state & 0x10000000) != 0) {
        setTextById(R.id.custom_title_text_title, getString(R.string.string_tilt_survey_calibration));
      } else {
        setTextById(R.id.custom_title_text_title, getString(R.string.string_tilt_survey_initialize));
      }

      // bits 16..23 carry the progress
      progressBar.setProgress((state & 0x00FF0000) >> 16);

      // Bits 24–25 give promptType; e.g. 0x02000001 yields 2. Any non-zero value wins over bit
      // 0x04 (state 3) and bit 0x10 (state -1); with none of these set, the state is 0.
      int promptType = (state >> 24) & 0x000000003;
      if (promptType > 0) {
        showState(promptType);
      } else if ((state & 0x04) > 0) {
        showState(3);
      } else if ((state & 0x10) > 0) {
        showState(-1);
      } else {
        showState(0);
      }

    } else {
      // finish
      SpeechAnnouncer.getInstance().enqueue(getString(R.string.string_tilt_survey_initialize_finish));

      lastExitTime = 0;
      isActive = false;
      super.finish();
    }
  }

  @Override
  protected void setInitializing(boolean valid) {
    if (valid) {
      // Passing promptState back makes showState return at once, so only the false branch changes
      // the display.
      showState(promptState);
    } else {
      showState(-1);
    }
  }

  public void showState(int state) {
    if (promptState == state) {
      return;
    }

    boolean bAnimation = false;
    ImageView imageView = (ImageView) findViewById(R.id.imageView_Drawable);
    AnimationDrawable animationDrawable = (AnimationDrawable) (imageView).getBackground();

    switch (state) {
      case 1:
        setTextById(R.id.textView_Prompt, getString(R.string.string_tilt_survey_initialize_prompt_unicore_1));
        break;
      case 2:
        animationDrawable.start();
        setTextById(R.id.textView_Prompt, getString(R.string.string_tilt_survey_initialize_prompt_unicore_2));
        bAnimation = true;
        break;
      case 3:
        animationDrawable.start();
        setTextById(R.id.textView_Prompt, getString(R.string.string_tilt_survey_initialize_prompt_unicore_3));
        bAnimation = true;
        break;
      case 0:
        setTextById(R.id.textView_Prompt, getString(R.string.toast_wait));
        break;
      case -1:
        setTextById(R.id.textView_Prompt, getString(R.string.string_record_fixed_wait));
        break;

      default:
        break;
    }

    if (isInitializing && !bAnimation) {
      animationDrawable.stop();
    }
    isInitializing = bAnimation;

    promptState = state;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    progressBar = findViewById(R.id.progressbar_bubble);
    // E.g. a state of 0x00320001 sets progress to 0x32 = 50, half of this maximum.
    progressBar.setMax(100);
    progressBar.setVisibility(View.VISIBLE);
  }
}
