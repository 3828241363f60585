package com.melvilor.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.melvilor.base.CustomInputActivity;
import com.melvilor.base.widget.CustomTextViewLayoutSelectEdit;
import com.melvilor.software.settings.SystemConfig;
import com.melvilor.software.setting.SettingSoftwareActivity;
import com.melvilor.testutil.Finger;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/** The Project setting page and the pick lists it opens, by finger on a 720x1280 phone. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ProjectSettingOnPhoneTest {

    /** The settings screen as the menu entry starts it. */
    private static SettingSoftwareActivity openSettings() {
        Activity menu = Robolectric.buildActivity(Activity.class).setup().get();
        MainMenuController controller = new MainMenuController(menu);
        controller.loadMenuItems(MenuType.MENU_TYPE_MAIN_PROJECT);
        controller.launchMenuItem(MenuType.MENU_TYPE_SOFTWARE_SETTING);
        Intent intent = shadowOf(menu).getNextStartedActivityForResult().intent;
        SettingSoftwareActivity settings = Robolectric.buildActivity(SettingSoftwareActivity.class, intent).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        return settings;
    }

    /** Picks {@code value} by finger in the pick list {@code settings} opened, and hands the answer back. */
    private static void pick(SettingSoftwareActivity settings, String title, String value) {
        ShadowActivity.IntentForResult opened = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(CustomInputActivity.class.getName(), opened.intent.getComponent().getClassName());
        assertEquals(title, opened.intent.getStringExtra("title"));
        CustomInputActivity input = Robolectric.buildActivity(CustomInputActivity.class, opened.intent).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        Finger.tap(input.getWindow().getDecorView(), Finger.find(input.findViewById(com.alpha.surpro.R.id.list_items), value));
        // the list answers a tap once its pressed state has shown
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(input.isFinishing());
        shadowOf(settings).receiveResult(opened.intent, shadowOf(input).getResultCode(), shadowOf(input).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A finger drags from the middle of {@code from} 600 px up. */
    private static void swipeUp(Activity activity, View from) {
        View window = activity.getWindow().getDecorView();
        int[] at = new int[2];
        from.getLocationInWindow(at);
        float x = at[0] + from.getWidth() / 2f;
        float y = at[1] + from.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            window.dispatchTouchEvent(MotionEvent.obtain(now, now + 50 * i, MotionEvent.ACTION_MOVE, x, y - 60 * i, 0));
        }
        window.dispatchTouchEvent(MotionEvent.obtain(now, now + 2000, MotionEvent.ACTION_UP, x, y - 600, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theTextEncodingRowIsReachedAndItsChoiceSavedOnOk() {
        SystemConfig config = SystemConfig.getInstance();
        String encoding = config.getTextEncoding();
        boolean server = config.isLocationServerEnabled();
        try {
            SettingSoftwareActivity settings = openSettings();
            // no stray name field or code box under the buttons
            assertFalse(settings.findViewById(com.alpha.surpro.R.id.editText_Code).isShown());
            Finger.tapText(settings, "Text encoding");
            // ANSI first, then the configured GB18030, UNICODE, EUC_KR, UTF-8, BIG5
            pick(settings, "Text encoding", "UTF-8");
            // the last row lies below the page's fold: a finger drags the page up to reach it
            swipeUp(settings, settings.findViewById(com.alpha.surpro.R.id.layoutSelect_Text_Encoding));
            // whole, not squeezed under the tabs: a check box is 32 dp (64 px) high
            assertTrue(Finger.find(settings.getWindow().getDecorView(), "Location Server").getHeight() >= 64);
            Finger.tapText(settings, "Location Server");
            Finger.tapText(settings, "OK");
            assertTrue(settings.isFinishing());
            config.loadConfig();
            assertEquals("UTF-8", config.getTextEncoding());
            assertEquals(!server, config.isLocationServerEnabled());
        } finally {
            config.setTextEncoding(encoding);
            config.setEnableLocationServer(server ? 1 : 0);
            config.saveConfig();
        }
    }

    @Test
    public void aPresetIsPickedFromTheListUnderTheTypedValue() {
        SettingSoftwareActivity settings = openSettings();
        // the decimals page shows the typed value above the presets 2, 3 and 4
        Finger.tapText(settings, "Distance decimals");
        pick(settings, "Distance decimals", "4");
        assertEquals("4", ((CustomTextViewLayoutSelectEdit) settings.findViewById(com.alpha.surpro.R.id.layoutSelectEdit_Distance_Decimal)).getText());
    }
}
