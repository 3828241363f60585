package com.melvilor.layer.wfs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.MapServer;

@RunWith(RobolectricTestRunner.class)
public class WfsServiceMapServerTest {

  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  @Test
  public void featureTypesAndFeaturesComeFromTheServer() throws Exception {
    String member = "<gml:featureMember><app:wells><app:name>%s</app:name></app:wells></gml:featureMember>\n";
    Files.write(new File(folder.getRoot(), "wells.gml").toPath(), ("<wfs:FeatureCollection xmlns:wfs=\"http://www.opengis.net/wfs\""
        + " xmlns:gml=\"http://www.opengis.net/gml\" xmlns:app=\"http://example.org/app\">\n"
        + String.format(member, "W1") + String.format(member, "W2") + String.format(member, "W3")
        + "</wfs:FeatureCollection>\n").getBytes(StandardCharsets.UTF_8));
    MapServer server = new MapServer(folder.getRoot());
    server.start(0);
    try {
      WfsService service = new WfsService();
      service.parseUrl("http://127.0.0.1:" + server.getPort() + "/geoserver/ows?key=abc&REQUEST=GetMap");
      HttpURLConnection connection = (HttpURLConnection) new URL(service.getCapabilitiesUrl()).openConnection();
      try (InputStream in = connection.getInputStream()) {
        service.parseCapabilities(in);
      }
      assertEquals(1, service.getLayers().size());
      assertEquals("wells", service.getLayers().get(0).getName());
      assertEquals(1, service.getLayersByTitle("wells").size());

      connection = (HttpURLConnection) new URL(service.getFeatureUrl("wells", 2)).openConnection();
      String gml;
      try (InputStream in = connection.getInputStream()) {
        gml = new String(in.readAllBytes(), StandardCharsets.UTF_8);
      }
      assertTrue(gml, gml.contains("W1") && gml.contains("W2") && !gml.contains("W3"));
    } finally {
      server.stop();
    }
  }
}
