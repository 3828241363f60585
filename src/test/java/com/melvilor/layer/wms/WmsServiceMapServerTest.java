package com.melvilor.layer.wms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.melvilor.survey.map.WmsTileSource;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.osmdroid.util.MapTileIndex;
import org.robolectric.RobolectricTestRunner;

import standin.MapServer;

@RunWith(RobolectricTestRunner.class)
public class WmsServiceMapServerTest {

  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  /** The tile at the zoom that holds the point, as the map asks for it. */
  private static long tileAt(double lon, double lat, int zoom) {
    int n = 1 << zoom;
    int x = (int) Math.floor((lon + 180) / 360 * n);
    double latRad = Math.toRadians(lat);
    int y = (int) Math.floor((1 - Math.log(Math.tan(latRad) + 1 / Math.cos(latRad)) / Math.PI) / 2 * n);
    return MapTileIndex.getTileIndex(zoom, x, y);
  }

  private static BufferedImage get(String url) throws Exception {
    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
    assertEquals(url, 200, connection.getResponseCode());
    assertEquals("image/png", connection.getContentType());
    try (InputStream in = connection.getInputStream()) {
      return ImageIO.read(in);
    }
  }

  @Test
  public void capabilitiesLayersAndTilesComeFromTheServer() throws Exception {
    BufferedImage red = new BufferedImage(8, 8, BufferedImage.TYPE_INT_ARGB);
    for (int i = 0; i < 64; ++i) {
      red.setRGB(i % 8, i / 8, 0xffff0000);
    }
    ImageIO.write(red, "png", new File(folder.getRoot(), "ortho.png"));
    Files.write(new File(folder.getRoot(), "ortho.bbox").toPath(), "114.0 30.0 115.0 31.0".getBytes(StandardCharsets.UTF_8));
    MapServer server = new MapServer(folder.getRoot());
    server.start(0);
    try {
      // as the add-server screen: the address typed in, then its capabilities
      WmsService service = new WmsService();
      service.parseUrl("http://127.0.0.1:" + server.getPort() + "/wms?SERVICE=WMS&REQUEST=GetCapabilities");
      HttpURLConnection connection = (HttpURLConnection) new URL(service.buildCapabilitiesUrl()).openConnection();
      try (InputStream in = connection.getInputStream()) {
        service.parseCapabilities(in);
      }
      assertNotNull(service.findLayerByName("ortho"));

      // the request the layer page builds for the chosen layer (CRS from 1.3.0 on), and the map's tiles from it
      WmsLayerConfig config = new WmsLayerConfig();
      config.name = "ortho";
      config.baseUrl = service.getBaseUrl();
      config.configUrl = service.buildGetMapUrl("&" + (service.getVersion().equals(WmsService.VERSION_1_3_0) ? "CRS" : "SRS") + "=EPSG:4326&LAYERS=ortho");
      WmsTileSource tiles = new WmsTileSource("ortho", config);
      String url = tiles.getTileURLString(tileAt(114.5, 30.5, 12));
      BufferedImage inside = get(url);
      assertEquals(256, inside.getWidth());
      assertEquals(url, 0xffff0000, inside.getRGB(128, 128));
      BufferedImage outside = get(tiles.getTileURLString(tileAt(10.5, 45.5, 12)));
      assertEquals(0, outside.getRGB(128, 128) >>> 24);
      assertTrue(config.configUrl, config.configUrl.contains("VERSION=" + service.getVersion()));
    } finally {
      server.stop();
    }
  }
}
