/*
 * Shows the tilt-initialization prompt, alternating between two texts while bit 0x01 or 0x04 of
 * the tilt state is set, and closes with a spoken notice once both clear. Each valid call advances
 * blinkCounter. showState switches text and animation only when the chosen state differs from
 * promptState. With the GEO command type, a second prompt is made visible at most once per 5000
 * ms.
 */
package com.melvilor.device.setting;

import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.ImageView;

import com.alpha.surpro.R;
import com.melvilor.device.command.CommandType;
import com.melvilor.device.command.DeviceCommand;
import com.melvilor.software.setting.SpeechAnnouncer;

public class TiltSurveyInitializeActivity_HiTarget extends TiltSurveyInitializeActivity {
  private int blinkCounter = 0;

  protected int promptState = 0;

  @Override
  protected void handleTiltState(int state) {
    long nowTime = System.currentTimeMillis();

    if ((state & 0x05) > 0) {
      setInitializing((state & 0x05) > 0);
      if (DeviceCommand.getInstance().getCommandType() == CommandType.TYPE_COMMAND_GEO && ((nowTime - lastPromptTime) > 5000)) {
        lastPromptTime = nowTime;
        setVisibilityById(R.id.textView_Prompt2, View.VISIBLE);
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
      ++blinkCounter;

      // The remainder cycles through 0–9: remainders 4–9 give the animated state 2 and 0–3 the
      // still state 1. E.g. counts 1–3 show state 1, 4–9 show state 2, and 10–13 show state 1
      // again.
      if ((blinkCounter % 10) > 3) {
        showState(2);
      } else {
        showState(1);
      }
    } else {
      // Restarting at 0 means the next valid session begins with three calls in state 1.
      blinkCounter = 0;

      showState(0);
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
        setTextById(R.id.textView_Prompt, getString(R.string.string_tilt_survey_initialize_prompt_comnav_1));
        break;
      case 2:
        animationDrawable.start();
        setTextById(R.id.textView_Prompt, getString(R.string.string_tilt_survey_initialize_prompt));
        bAnimation = true;
        break;
      case 0:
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
}
