/*
 * A variant of the initialization dialog that follows BoundsEvent values instead of a single
 * animation. The left, bottom and right fields pick a step and prompt, and the top field sets a
 * 0–100 bubble bar. showStep keeps at most one of two animations running, and step 0 shows the
 * first image stopped. setInitializing only tracks the flag, so the parent's DisconnectEvent path
 * still closes the dialog when the tilt state clears, but no longer starts an animation or sets
 * prompt text.
 */
package com.melvilor.device.setting;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.alpha.surpro.R;
import com.melvilor.device.location.LiveLocationCache;
import com.melvilor.nmeaparse.FixType;

import app.event.BoundsEvent;

public class TiltSurveyInitializeActivity_ComNav extends TiltSurveyInitializeActivity {

    ProgressBar bubbleProgressBar = null;

    /**
     * 0 means no animation is running, 1 the first, 2 the second. It starts at 0, so an early
     * showStep(0) does nothing.
     */
    protected int currentStep = 0;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_tilt_survey_initialize_comnav;
    }

    @Override
    protected void setInitializing(boolean bInitializing) {
        if (isInitializing == bInitializing) {
            return;
        }

        isInitializing = bInitializing;
    }

    /**
     * Stops the current step's animation before starting the new one; for example, going from 1 to
     * 2 stops the first and starts the second. Steps other than 1 or 2 start nothing, and only
     * step 2 hides the first image.
     */
    public void showStep(int step) {
        if (currentStep == step) {
            return;
        }

        final ImageView imageDrawable1 = (ImageView) findViewById(R.id.imageView_Drawable1);
        AnimationDrawable animationDrawable1 = (AnimationDrawable) imageDrawable1.getBackground();

        final ImageView imageDrawable2 = (ImageView) findViewById(R.id.imageView_Drawable2);
        AnimationDrawable animationDrawable2 = (AnimationDrawable) imageDrawable2.getBackground();

        if (currentStep == 1) {
            animationDrawable1.stop();
        } else if (currentStep == 2) {
            animationDrawable2.stop();
        }

        if (step == 1) {
            animationDrawable1.start();
        } else if (step == 2) {
            animationDrawable2.start();
        }

        setVisibilityById(R.id.imageView_Drawable1, step == 2 ? View.GONE : View.VISIBLE);
        setVisibilityById(R.id.imageView_Drawable2, step == 2 ? View.VISIBLE : View.GONE);

        currentStep = step;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate has already set this class's layout, so the bar is found here even when
        // the parent closed a duplicate instance.
        super.onCreate(savedInstanceState);

        bubbleProgressBar = (ProgressBar) findViewById(R.id.progressbar_bubble);

        bubbleProgressBar.setMax(100);
    }

    public void onEventMainThread(BoundsEvent boundsEvent) {
        if (boundsEvent == null) {
            return;
        }

        if (LiveLocationCache.getInstance().getSolutionType() == FixType.FIX_TYPE_FIXED || LiveLocationCache.getInstance().getSolutionType() == FixType.FIX_TYPE_PPP
                || LiveLocationCache.getInstance().getSolutionType() == FixType.FIX_TYPE_FIXED_TAP) { // fixed solution
            // Left 0 shows the first prompt with no animation, and left 1–3 take the step from
            // bottom (1 or 2). With left 4, right 0 means complete, a right value with bit 0x1000
            // set returns to step 1, and otherwise bottom decides as before. For example, left 4
            // with right 0x1003 gives step 1.
            if (boundsEvent.getLeft() == 0) {
                showStep(0);
                setTextById(R.id.textView_Prompt, getString(R.string.string_tilt_survey_initialize_prompt_comnav_1));
            } else if (boundsEvent.getLeft() == 1 || boundsEvent.getLeft() == 2 || boundsEvent.getLeft() == 3) {
                if (boundsEvent.getBottom() == 1) {
                    showStep(1);
                    setTextById(R.id.textView_Prompt, getString(R.string.string_tilt_survey_initialize_prompt_comnav_2));
                } else if (boundsEvent.getBottom() == 2) {
                    showStep(2);
                    setTextById(R.id.textView_Prompt, getString(R.string.string_tilt_survey_initialize_prompt_comnav_3));
                }
            } else if (boundsEvent.getLeft() == 4) {
                if (boundsEvent.getRight() == 0) {
                    showStep(0);
                    setTextById(R.id.textView_Prompt, getString(R.string.string_tilt_survey_initialize_finish));
                } else if ((boundsEvent.getRight() & 0x1000) > 0) {
                    showStep(1);
                    setTextById(R.id.textView_Prompt, getString(R.string.string_tilt_survey_initialize_prompt_comnav_2));
                } else {
                    if (boundsEvent.getBottom() == 1) {
                        showStep(1);
                        setTextById(R.id.textView_Prompt, getString(R.string.string_tilt_survey_initialize_prompt_comnav_2));
                    } else if (boundsEvent.getBottom() == 2) {
                        showStep(2);
                        setTextById(R.id.textView_Prompt, getString(R.string.string_tilt_survey_initialize_prompt_comnav_3));
                    } else {
                        showStep(0);
                    }
                }
            }
        } else {
            setTextById(R.id.textView_Prompt, getString(R.string.string_record_fixed_wait));
        }

        // Runs on every event, whether or not the solution is fixed. ProgressBar clamps values
        // outside 0–100.
        bubbleProgressBar.setProgress(boundsEvent.getTop());
    }
}
