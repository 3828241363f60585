package com.melvilor.device.setting;

import static org.junit.Assert.assertEquals;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;

import com.melvilor.device.command.DeviceManager;
import com.melvilor.testutil.Finger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The device registration screen, reached by finger. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class InstrumentRegisterActivityTest {

  @Test
  public void copyPutsTheShownInstrumentSerialOnTheClipboard() {
    // the serial number the connected receiver reported
    DeviceManager.getInstance().deviceInfo.instrumentId = "SN2024A17";
    InstrumentRegisterActivity screen = Robolectric.buildActivity(InstrumentRegisterActivity.class,
        new Intent(RuntimeEnvironment.getApplication(), InstrumentRegisterActivity.class)).setup().visible().get();

    Finger.tapText(screen, "Copy");

    ClipboardManager clipboard = (ClipboardManager) screen.getSystemService(Context.CLIPBOARD_SERVICE);
    assertEquals("SN2024A17", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
  }
}
