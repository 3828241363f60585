package com.melvilor.device.ntrip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import android.content.Intent;
import android.widget.GridView;

import com.alpha.surpro.R;

import app.survey.config.CoordinateSystemType;
import app.survey.config.RtcmNodeType;
import standin.NtripCaster;

/**
 * The phone-side NTRIP client as the rover screen and the mount-point search drive it: the
 * caster's source table, then the login with the mount point.
 */
@RunWith(RobolectricTestRunner.class)
public class NtripClientTest {

  private static void waitFor(BooleanSupplier done) throws InterruptedException {
    long end = System.currentTimeMillis() + 20000;
    while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
      Thread.sleep(20);
    }
  }

  @Test
  public void mountPointsThenRefusedAndAcceptedLogin() throws Exception {
    NtripCaster caster = new NtripCaster("user", "secret", "BASE1", 30.5, 114.25, 20.0);
    caster.start(0);
    // the caster's server list is the screen on top, as when the rover screen opens it
    Robolectric.buildActivity(ServerIPManageActivity.class).setup();
    NtripClient client = NtripClient.getInstance();
    try {
      client.setNtripConfig(ConnectMode.CORS_CONNECT_MODE_NTRIP, "127.0.0.1", caster.getPort(), "user", "secret",
          "", RtcmNodeType.values()[0], CoordinateSystemType.values()[0]);
      client.requestMountPoint();
      waitFor(() -> MountPointManager.getInstance().getMountPointCount() > 0);
      assertEquals(Arrays.asList("BASE1"), MountPointManager.getInstance().getMountPointNames());
      // the caster closes the link after its source table
      waitFor(() -> !client.isProtocolActive());
      assertFalse(client.isProtocolActive());

      client.setNtripConfig(ConnectMode.CORS_CONNECT_MODE_NTRIP, "127.0.0.1", caster.getPort(), "user", "wrong",
          "BASE1", RtcmNodeType.values()[0], CoordinateSystemType.values()[0]);
      client.start();
      waitFor(() -> client.getLoginStatus() == 10);
      assertEquals(10, client.getLoginStatus());
      client.stop();

      client.setNtripConfig(ConnectMode.CORS_CONNECT_MODE_NTRIP, "127.0.0.1", caster.getPort(), "user", "secret",
          "BASE1", RtcmNodeType.values()[0], CoordinateSystemType.values()[0]);
      client.start();
      waitFor(() -> client.getLoginStatus() == 2);
      assertEquals(2, client.getLoginStatus());
      assertTrue(client.isStarted());
    } finally {
      client.stop();
      caster.stop();
    }
  }

  @Test
  @Config(qualifiers = "w360dp-h640dp-xhdpi")
  public void baseModeEditChangesTheRowEditedNotThePresetHiddenAboveIt() {
    NtripServerManager servers = NtripServerManager.getInstance();
    NtripConfig preset = new NtripConfig();
    preset.state = 0;
    preset.host = "Preset";
    NtripConfig mine = new NtripConfig();
    mine.host = "Mine";
    servers.presetServers.add(0, preset);
    servers.addServer(mine);
    try {
      // base mode hides the preset, so the custom server is the list's first row
      ServerIPManageActivity list = Robolectric.buildActivity(ServerIPManageActivity.class,
          new Intent().putExtra("BaseMode", true)).setup().get();
      GridView grid = list.findViewById(R.id.gridView_DataList);
      grid.getAdapter().getView(0, null, grid).findViewById(R.id.grid_item_layout).performClick();
      grid.getAdapter().getView(0, null, grid).findViewById(R.id.button_Edit).performClick();
      ShadowActivity.IntentForResult editing = shadowOf(list).getNextStartedActivityForResult();
      NtripConfig edited = new NtripConfig();
      edited.host = "Mine edited";
      shadowOf(list).receiveResult(editing.intent, 998, new Intent().putExtra("NtripServerItem", edited.toString())
          .putExtra("Position", editing.intent.getIntExtra("Position", -1)));
      assertEquals("Preset", preset.host);
      assertEquals("Mine edited", mine.host);
    } finally {
      servers.presetServers.remove(preset);
      servers.removeServer(mine);
    }
  }
}
