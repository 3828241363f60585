package com.melvilor.device.setting;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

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
}
