/*
 * Shows a dialog-style window that first waits for a fixed solution, then for the tilt state to
 * clear bits 1 and 4. At that point it announces completion by speech and closes itself. Each
 * DisconnectEvent refreshes the solution text. With a fixed, PPP or fixed-tap solution, the event
 * passes the tilt state to handleTiltState; with any other solution it drops back to the wait
 * prompt. Subclasses change the layout and the animation handling by overriding getLayoutResId and
 * setInitializing.
 */
package com.melvilor.device.setting;

import android.graphics.Point;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.alpha.surpro.R;
import com.melvilor.base.CommonEventBaseActivity;
import com.melvilor.device.command.CommandType;
import com.melvilor.device.command.DeviceCommand;
import com.melvilor.device.location.LiveLocationCache;
import com.melvilor.nmeaparse.FixType;
import com.melvilor.software.setting.SpeechAnnouncer;

import app.event.DisconnectEvent;

/**
 * Dialog that guides tilt-survey initialization and closes once the receiver reports it complete.
 * <p>Subclasses must lay out {@link R.id#textView_SolutionStates} and {@link R.id#textView_Prompt}
 * inside the content view returned by {@link #getLayoutResId()}.</p>
 */
public class TiltSurveyInitializeActivity extends CommonEventBaseActivity implements View.OnClickListener {

    /**
     * Static, so shared across instances: it holds the time of the last manual close in
     * milliseconds, or 0 after initialization completed on its own.
     */
    public static long lastExitTime = 0;
    /**
     * Set in onCreate and cleared on either kind of exit. An instance created while it is true
     * closes at once.
     */
    public static boolean isActive = false;
    private WindowManager.LayoutParams mOriginalWindowParams = null;

    protected boolean isInitializing = false;
    protected long lastPromptTime = 0;

    protected int getLayoutResId() {
        return R.layout.activity_tilt_survey_initialize;
    }

    /**
     * Sizes the activity-style dialog to ~90% width and dims the background.
     */
    private void setWindowLayout() {
        Display display = this.getWindowManager().getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);

        Window window = this.getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();

        // The attributes are copied before being changed, so onDestroy can put the window back as
        // it was.
        mOriginalWindowParams = new WindowManager.LayoutParams();
        mOriginalWindowParams.copyFrom(layoutParams);

        // For example, a 1080-pixel-wide display gives a 972-pixel window.
        layoutParams.width = (int) (point.x * 0.9);
        layoutParams.dimAmount = 0.20f;
        this.getWindow().setAttributes(layoutParams);
    }

    protected void handleTiltState(int tiltState) {
        long nowTime = System.currentTimeMillis();

        // Bit 1 or bit 4 set means still initializing; for example, state 5 keeps waiting and
        // state 2 completes. The extra prompt shows at most once every 5 seconds, and only for the
        // GEO command type.
        if ((tiltState & (1 | 4)) > 0) {
            setInitializing(true);
            if (DeviceCommand.getInstance().getCommandType() == CommandType.TYPE_COMMAND_GEO && nowTime - lastPromptTime > 5000) {
                lastPromptTime = nowTime;
                setVisibilityById(R.id.textView_Prompt2, View.VISIBLE);
            }
        } else {
            SpeechAnnouncer.getInstance().enqueue(getString(R.string.string_tilt_survey_initialize_finish));
            lastExitTime = 0;
            isActive = false;
            // Calling super.finish bypasses this class's finish override, so lastExitTime stays 0
            // instead of taking the current time.
            super.finish();
        }
    }

    /**
     * Acts only on a change of state. Entering the initializing state starts the animation, sets
     * the initialization prompt and restarts the prompt timer. Leaving it shows the wait prompt.
     * The old value is checked before the update, so the extra prompt is hidden and the animation
     * stopped only when leaving the initializing state.
     */
    protected void setInitializing(boolean bInitializing) {
        if (isInitializing == bInitializing) {
            return;
        }

        final ImageView imageDrawable = (ImageView) findViewById(R.id.imageView_Drawable);
        AnimationDrawable animationDrawable = (AnimationDrawable) imageDrawable.getBackground();

        if (bInitializing) {
            animationDrawable.start();
            setTextById(R.id.textView_Prompt, getString(R.string.string_tilt_survey_initialize_prompt));
            lastPromptTime = System.currentTimeMillis();
        } else {
            setTextById(R.id.textView_Prompt, getString(R.string.string_record_fixed_wait));
        }

        if (isInitializing) {
            setVisibilityById(R.id.textView_Prompt2, View.GONE);
            animationDrawable.stop();
        }

        isInitializing = bInitializing;
    }

    @Override
    public void finish() {
        lastExitTime = System.currentTimeMillis();
        isActive = false;

        super.finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_OK:
                this.finish();
                break;

            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFinishOnTouchOutside(false);
        setContentView(getLayoutResId());

        // A duplicate instance closes right after its layout is set. Using super.finish leaves
        // isActive true for the instance already showing.
        if (isActive) {
            super.finish();
            return;
        }

        isActive = true;

        setTextById(R.id.textView_Prompt, getString(R.string.string_record_fixed_wait));
        setVisibilityById(R.id.textView_Prompt2, View.GONE);

        setClickListenerById(R.id.button_OK, this);

        setWindowLayout();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (this.mOriginalWindowParams != null) {
            getWindow().setAttributes(this.mOriginalWindowParams);
        }
    }

    public void onEventMainThread(DisconnectEvent disconnectEvent) {
        if (disconnectEvent == null) {
            return;
        }

        LiveLocationCache deviceStates = LiveLocationCache.getInstance();

        setTextById(R.id.textView_SolutionStates, deviceStates.getSolutionDescription());
        if (deviceStates.getSolutionType() == FixType.FIX_TYPE_FIXED || deviceStates.getSolutionType() == FixType.FIX_TYPE_PPP
                || deviceStates.getSolutionType() == FixType.FIX_TYPE_FIXED_TAP) { // fixed solution
            handleTiltState(deviceStates.getTiltState());
        } else {
            setInitializing(false);
        }
    }

    @Override
    public boolean isStandaloneMode() {
        return true;
    }
}
