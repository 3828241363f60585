package com.melvilor.layer.wms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.alpha.surpro.R;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.MapServer;

@RunWith(RobolectricTestRunner.class)
public class AddWmsServerActivityTest {

  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  @Test
  public void serverAddedByUrlListsItsLayersAndServesTiles() throws Exception {
    BufferedImage image = new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB);
    image.setRGB(1, 1, 0xff0000);
    ImageIO.write(image, "png", new File(folder.getRoot(), "orthophoto.png"));
    Files.write(new File(folder.getRoot(), "orthophoto.bbox").toPath(), "113.0 22.0 114.0 23.0".getBytes(StandardCharsets.US_ASCII));
    MapServer server = new MapServer(folder.getRoot());
    server.start(0);
    try {
      // the add-server screen, URL typed, connect pressed
      String url = "http://127.0.0.1:" + server.getPort() + "/geoserver/wms";
      Intent start = new Intent(RuntimeEnvironment.getApplication(), AddWmsServerActivity.class).putExtra("ServerUrl", url);
      AddWmsServerActivity screen = Robolectric.buildActivity(AddWmsServerActivity.class, start).setup().get();
      screen.findViewById(R.id.button_OK).performClick();
      for (int i = 0; i < 300 && !screen.isFinishing(); i++) {
        Thread.sleep(10);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
      }
      assertTrue(screen.isFinishing());
      assertEquals(WmsLayerSelectActivity.CONFIG_PAGE_RESULT_CODE, shadowOf(screen).getResultCode());
      assertEquals(url, shadowOf(screen).getResultIntent().getStringExtra("ServerUrl"));
      WmsService session = WmsLayerSelectActivity.wmsSession;
      assertNotNull(session);
      WmsLayer layer = session.findLayerByName("orthophoto");
      assertNotNull(layer);
      assertNull(session.findLayerByName("Orthophoto"));

      // a tile of that layer comes back as an image
      String tileUrl = session.buildGetMapUrl("&LAYERS=orthophoto&SRS=EPSG:4326") + "113.0,22.0,114.0,23.0";
      HttpURLConnection connection = (HttpURLConnection) new URL(tileUrl).openConnection();
      try (InputStream in = connection.getInputStream()) {
        BufferedImage tile = ImageIO.read(in);
        assertEquals(256, tile.getWidth());
        assertEquals(256, tile.getHeight());
      }
    } finally {
      server.stop();
    }
  }
}
