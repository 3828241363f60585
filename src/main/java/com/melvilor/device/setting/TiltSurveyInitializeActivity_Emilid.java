/*
 * Drives the tilt-initialization prompt from the tilt state word. While bit 0x01 or 0x04 is set,
 * it shows one of three prompts; otherwise it announces completion and closes. showState remembers
 * the last state in promptState and returns early on repeats. It keeps isInitializing true only
 * while the animated prompt (state 2) is running, and stops the animation when leaving it.
 */
package com.melvilor.device.setting;

import android.graphics.drawable.AnimationDrawable;
import android.widget.ImageView;

import com.alpha.surpro.R;
import com.melvilor.software.setting.SpeechAnnouncer;

public class TiltSurveyInitializeActivity_Emilid extends TiltSurveyInitializeActivity
{
  protected int promptState = 0;

  @Override
  protected void handleTiltState(int state) {
    // Mask 0x05 tests bits 0x01 and 0x04: e.g. 0x05 or 0x04 gives state 2, 0x01 gives state 1, and
    // 0x02 finishes.
    if ((state & 0x05) > 0) {
      if ((state & 0x04) > 0) {
        showState(2);
      } else {
        showState(1);
      }
    } else {
      // finish
      SpeechAnnouncer.getInstance().enqueue(getString(R.string.string_tilt_survey_initialize_finish));

      lastExitTime = 0;
      // Clearing isActive lets another tilt dialog that checks this shared flag open again.
      isActive = false;
      super.finish();
    }
  }

  @Override
  protected void setInitializing(boolean valid) {
    if (!valid) {
      showState(0);
    }
  }

  public void showState(int state) {
    if (promptState == state) {
      return;
    }
    boolean bAnimation = false;

    ImageView imageView = findViewById(R.id.imageView_Drawable);
    AnimationDrawable animationDrawable = (AnimationDrawable) (imageView).getBackground();

    switch (state) {
      case 0:
        setTextById(R.id.textView_Prompt, getString(R.string.string_record_fixed_wait));
        break;
      case 1:
        setTextById(R.id.textView_Prompt, getString(R.string.string_tilt_survey_initialize_prompt_wait));
        break;
      case 2:
        animationDrawable.start();
        setTextById(R.id.textView_Prompt, getString(R.string.string_tilt_survey_initialize_prompt_emilid));
        bAnimation = true;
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
}
