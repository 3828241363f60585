package com.melvilor.device.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.alpha.surpro.R;
import com.melvilor.base.CustomInputActivity;
import com.melvilor.device.command.DeviceLinkManager;
import com.melvilor.device.command.DeviceModel;
import com.melvilor.device.command.NtripCommandSender;
import com.melvilor.testutil.Finger;

import java.time.Duration;

import app.event.EventPoster;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/** The Singular receiver's work mode screen, reached by finger. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class WorkModeSettingActivitySingularTest {

  @Test
  public void applyingABaseSendsTheHemisphereOfEachAxis() {
    WorkModeSettingActivity_Singular screen = Robolectric.buildActivity(WorkModeSettingActivity_Singular.class,
        new Intent(RuntimeEnvironment.getApplication(), WorkModeSettingActivity_Singular.class)).setup().visible().get();
    // the receiver's reply to the type-7 query: base, repeat start, ID BASE1, 30.5 N 114.25 W, 20 m, no PPS
    EventPoster.postIndexedName(7, "1;1;0;BASE1;30.5;-114.25;20.0;0");
    shadowOf(Looper.getMainLooper()).idle();

    Finger.tapText(screen, "Apply");
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));

    // the frame's text: AA 55, six header bytes, then the 48-byte payload, whose byte 20 is the
    // latitude's letter and byte 32 the longitude's
    String[] frame = NtripCommandSender.getInstance().getCurrentCommand().command.split(" ");
    assertEquals('N', (char) Integer.parseInt(frame[8 + 20], 16));
    assertEquals('W', (char) Integer.parseInt(frame[8 + 32], 16));
  }

  @Test
  public void backPressedWhileCommandsRunLeavesTheSurveyPointStartWorking() {
    // a ComNav receiver, whose base start modes include Survey point start
    DeviceLinkManager.getInstance().setDeviceType(DeviceModel.TYPE_MODEL_COMNAV_RTK);
    WorkModeSettingActivity_Singular screen = Robolectric.buildActivity(WorkModeSettingActivity_Singular.class,
        new Intent(RuntimeEnvironment.getApplication(), WorkModeSettingActivity_Singular.class)).setup().visible().get();
    EventPoster.postIndexedName(7, "1;1;0;BASE1;30.5;114.25;20.0;0");
    shadowOf(Looper.getMainLooper()).idle();

    // Apply, then back while the commands are still being sent; the screen stays
    Finger.tapText(screen, "Apply");
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    View waiting = screen.findViewById(R.id.commandWaittingLayout);
    assertEquals(View.VISIBLE, waiting.getVisibility());
    // the back key's finish (Robolectric's onBackPressed marks the screen finished without it)
    screen.finish();
    shadowOf(Looper.getMainLooper()).idle();
    assertFalse(screen.isFinishing());
    Finger.tap(screen.getWindow().getDecorView(), Finger.find(waiting, "Cancel"));
    shadowOf(Looper.getMainLooper()).idle();

    // a survey point start then averages the base position, its progress shown
    Finger.tapText(screen, "Base start mode");
    ShadowActivity.IntentForResult opened = shadowOf(screen).getNextStartedActivityForResult();
    CustomInputActivity list = Robolectric.buildActivity(CustomInputActivity.class, opened.intent).setup().windowFocusChanged(true).get();
    Finger.tap(list.getWindow().getDecorView(), Finger.find(list.findViewById(R.id.list_items), "Survey point start"));
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    shadowOf(screen).receiveResult(opened.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
    shadowOf(Looper.getMainLooper()).idle();
    Finger.tapText(screen, "Apply");
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(View.VISIBLE, screen.findViewById(R.id.linearLayout_Progress).getVisibility());
  }
}
