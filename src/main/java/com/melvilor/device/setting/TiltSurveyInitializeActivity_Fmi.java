/*
 * Shows the tilt-initialization screen with two animated images and finishes once neither bit 0x01
 * nor 0x04 is set in the tilt state. setInitializing acts only on transitions: entering resets the
 * images and starts both animations, and leaving stops them and hides the second prompt. While bit
 * 0x20000000 is set, handleTiltState swaps image 1 for image 2 once, stamping lastPromptTime, and
 * swaps back after 3000 ms. Because lastPromptTime stays non-zero, the swap does not repeat until
 * setInitializing resets it to 0.
 */
package com.melvilor.device.setting;

import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.ImageView;

import com.alpha.surpro.R;
import com.melvilor.software.setting.SpeechAnnouncer;

public class TiltSurveyInitializeActivity_Fmi extends TiltSurveyInitializeActivity
{
  @Override
  protected void handleTiltState(int state) {
    if ((state & 0x05) > 0) {
      // The outer test already holds, so this always passes true; the equality guard in
      // setInitializing turns repeat calls into no-ops.
      setInitializing((state & 0x05) > 0);
      if ((state & 0x05) > 0) {
        if ((state & 0x20000000) > 0) {
          if (((ImageView)this.findViewById(R.id.imageView_Drawable1)).getVisibility() == View.VISIBLE) {
            if (lastPromptTime <= 0) {
              lastPromptTime = System.currentTimeMillis();
              setVisibilityById(R.id.imageView_Drawable1, View.GONE);
              setVisibilityById(R.id.imageView_Drawable2, View.VISIBLE);
            }
          } else {
            // E.g. if image 2 was shown at t=10000 ms, image 1 returns on the first call after
            // t=13000 ms.
            if (System.currentTimeMillis() - lastPromptTime > 3000) {
              setVisibilityById(R.id.imageView_Drawable1, View.VISIBLE);
              setVisibilityById(R.id.imageView_Drawable2, View.GONE);
            }
          }

          setTextById(R.id.textView_Prompt, getString(R.string.string_tilt_survey_initialize_prompt_1));
        } else {
          setTextById(R.id.textView_Prompt, getString(R.string.string_tilt_survey_initialize_prompt));
        }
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
    if (isInitializing == valid) {
      return;
    }

    setVisibilityById(R.id.imageView_Drawable1, View.VISIBLE);
    setVisibilityById(R.id.imageView_Drawable2, View.GONE);
    lastPromptTime = 0;

    ImageView imageView1 = findViewById(R.id.imageView_Drawable1);
    AnimationDrawable animationDrawable1 = (AnimationDrawable) (imageView1).getBackground();
    ImageView imageView2 = findViewById(R.id.imageView_Drawable2);
    AnimationDrawable animationDrawable2 = (AnimationDrawable) (imageView2).getBackground();

    if (valid) {
      animationDrawable1.start();
      animationDrawable2.start();
      setTextById(R.id.textView_Prompt, getString(R.string.string_tilt_survey_initialize_prompt));
    } else {
      setTextById(R.id.textView_Prompt, getString(R.string.string_record_fixed_wait));
    }

    // Only reached on a true-to-false change, since equal values return early above.
    if (isInitializing) {
      setVisibilityById(R.id.textView_Prompt2, View.GONE);
      animationDrawable1.stop();
      animationDrawable2.stop();
    }
    isInitializing = valid;
  }

  @Override
  protected int getLayoutResId() {
    return R.layout.activity_tilt_survey_initialize_zx;
  }
}
