package com.melvilor.layer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.alpha.surpro.R;
import com.melvilor.coordconvert.tagCoordinateSystemParameter;
import com.melvilor.project.ProjectManageActivity;
import com.melvilor.project.ProjectManager;
import com.melvilor.project.data.CadDataManager;
import com.melvilor.setting.coordsystem.SystemType;

import com.melvilor.layer.wfs.WfsService;

import app.cad.entity.CadLayer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import standin.MapServer;

@RunWith(RobolectricTestRunner.class)
public class LayerSettingScreensTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private static void openProject(String name)
	{
		ProjectManager manager = ProjectManager.getInstance();
		String root = manager.getProjectsPath();
		new File(root).mkdirs();
		Robolectric.buildActivity(ProjectManageActivity.class).setup();
		assertTrue(manager.createProject(root, name, "", "", "2026-01-02 03:04:05", SystemType.SYSTEM_TYPE_LOCAL, new tagCoordinateSystemParameter()));
	}

	private static void waitFor(BooleanSupplier done) throws InterruptedException
	{
		for (int i = 0; i < 600 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
	}

	/** The background-layer tab's import: the file picker answers with the chosen file. */
	private static void pickFile(LayerSettingActivity screen, String path) throws Exception
	{
		BgLayerSettingFragment tab = (BgLayerSettingFragment) screen.getSupportFragmentManager().getFragments().get(0);
		tab.openCadImport();
		ShadowActivity shadow = shadowOf(screen);
		Intent picker = shadow.getNextStartedActivityForResult().intent;
		shadow.receiveResult(picker, 998, new Intent().putExtra("RootPath", path));
	}

	@Test
	public void vectorTextFilesBecomeBackgroundLayersKeptInTheProject() throws Exception
	{
		openProject("Layers");
		LayerManager layers = LayerManager.getInstance();
		int before = layers.getLayerCount();
		File mapDir = new File(ProjectManager.getInstance().getMapPath());
		mapDir.mkdirs();
		File site = new File(mapDir, "site.v2.txt");
		Files.write(site.toPath(), ("POLYGON((3400000 500000, 3400000 500010, 3400010 500010, 3400010 500000, 3400000 500000))\n"
				+ "not wkt\n"
				+ "LINESTRING(3400000 500000, 3400005 500005, 3400010 500000)\n").getBytes(StandardCharsets.UTF_8));
		File roads = new File(mapDir, "roads.txt");
		Files.write(roads.toPath(), "LINESTRING(3400020 500000, 3400025 500005, 3400030 500000)\n".getBytes(StandardCharsets.UTF_8));
		File empty = new File(mapDir, "empty.txt");
		Files.write(empty.toPath(), "nothing here\n".getBytes(StandardCharsets.UTF_8));

		Intent menu = new Intent(RuntimeEnvironment.getApplication(), LayerSettingActivity.class).putExtra("BgLayer", true);
		LayerSettingActivity screen = Robolectric.buildActivity(LayerSettingActivity.class, menu).setup().get();
		pickFile(screen, site.getPath());
		waitFor(() -> layers.getLayerCount() == before + 1);
		assertEquals(before + 1, layers.getLayerCount());
		VectorFileLayer layer = (VectorFileLayer) layers.getLayer(before);
		assertEquals("site", layer.displayName);
		assertTrue(layer.isPolygonal());
		assertNotNull(layer.getFeature(1));
		pickFile(screen, roads.getPath());
		waitFor(() -> layers.getLayerCount() == before + 2);
		// the same file twice and a file without geometry are refused
		pickFile(screen, site.getPath());
		pickFile(screen, empty.getPath());
		for (int i = 0; i < 100; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
		assertEquals(before + 2, layers.getLayerCount());

		// order and style are kept in the project's layer list
		layers.getLayer(before).fillTransparency = 30;
		assertTrue(layers.moveLayerDown(before));
		assertTrue(layers.loadLayers());
		assertEquals(before + 2, layers.getLayerCount());
		assertEquals("roads", layers.getLayer(before).displayName);
		assertEquals("site", layers.getLayer(before + 1).displayName);
		assertEquals(30, layers.getLayer(before + 1).fillTransparency);
		assertTrue(layers.removeLayer(before));
		assertTrue(layers.loadLayers());
		assertEquals(before + 1, layers.getLayerCount());
		assertEquals("site", layers.getLayer(before).displayName);
	}

	@Test
	public void cadLayerMadeOnTheFormIsStoredInTheProject() throws Exception
	{
		openProject("CadLayers");
		LayerSettingActivity screen = Robolectric.buildActivity(LayerSettingActivity.class).setup().get();
		CADLayerSettingFragment tab = (CADLayerSettingFragment) screen.getSupportFragmentManager().getFragments().get(0);
		tab.openCreateLayer();
		ShadowActivity shadow = shadowOf(screen);
		Intent create = shadow.getNextStartedActivityForResult().intent;
		CreateCadLayerActivity form = Robolectric.buildActivity(CreateCadLayerActivity.class, create).setup().get();
		// no name: the form stays
		((TextView) form.findViewById(R.id.editText_Name)).setText("");
		form.findViewById(R.id.button_OK).performClick();
		assertFalse(form.isFinishing());
		((TextView) form.findViewById(R.id.editText_Name)).setText("Fence");
		form.findViewById(R.id.button_OK).performClick();
		assertTrue(form.isFinishing());
		assertEquals(998, shadowOf(form).getResultCode());
		shadow.receiveResult(create, 998, shadowOf(form).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();

		CadDataManager cad = CadDataManager.getInstance();
		assertNotNull(findLayer(cad, "Fence"));
		// read back from the project database
		cad.reloadFromDatabase();
		CadLayer stored = findLayer(cad, "Fence");
		assertNotNull(stored);
		assertTrue(stored.isVisible3());
		assertNull(findLayer(cad, "Wall"));
	}

	private static CadLayer findLayer(CadDataManager cad, String name)
	{
		for (int i = 0; i < cad.getLayerCount(); i++) {
			if (name.equals(cad.getLayer(i).getTypeName())) {
				return cad.getLayer(i);
			}
		}
		return null;
	}

	@Test
	public void wfsLayerFromTheDownloadScreenFetchesAndKeepsItsFeatures() throws Exception
	{
		openProject("WfsLayers");
		File maps = folder.newFolder("maps");
		String member = "<gml:featureMember><sop:wells fid=\"wells.%d\"><sop:ag_geom><gml:Point><gml:coordinates>%s</gml:coordinates></gml:Point></sop:ag_geom><sop:name>%s</sop:name></sop:wells></gml:featureMember>\n";
		Files.write(new File(maps, "wells.gml").toPath(), ("<wfs:FeatureCollection xmlns:wfs=\"http://www.opengis.net/wfs\""
				+ " xmlns:gml=\"http://www.opengis.net/gml\" xmlns:sop=\"http://example.org/sop\">\n"
				+ String.format(member, 1, "117.1,31.2", "W1") + String.format(member, 2, "117.2,31.3", "W2")
				+ "</wfs:FeatureCollection>\n").getBytes(StandardCharsets.UTF_8));
		MapServer server = new MapServer(maps);
		server.start(0);
		try {
			LayerManager layers = LayerManager.getInstance();
			int before = layers.getLayerCount();
			Intent menu = new Intent(RuntimeEnvironment.getApplication(), LayerSettingActivity.class).putExtra("BgLayer", true);
			LayerSettingActivity screen = Robolectric.buildActivity(LayerSettingActivity.class, menu).setup().get();
			screen.findViewById(R.id.button_Download).performClick();
			ShadowActivity shadow = shadowOf(screen);
			Intent download = shadow.getNextStartedActivityForResult().intent;
			// what the WFS screen returns for the picked feature type
			WfsService service = new WfsService();
			service.parseUrl("http://127.0.0.1:" + server.getPort() + "/geoserver/ows?SERVICE=WFS&REQUEST=GetCapabilities");
			shadow.receiveResult(download, 998, new Intent().putExtra("LayerName", "Wells")
					.putExtra("ServerUrl", service.getFeatureUrl("wells", 0)).putExtra("LayerConfig", "wells,wells"));
			waitFor(() -> layers.getLayerCount() == before + 1);
			WfsFileLayer wfs = (WfsFileLayer) layers.getLayer(before);
			assertEquals("Wells", wfs.displayName);
			assertEquals(1, wfs.getFeatureCount());
			assertTrue(layers.hasWfsLayer());

			// the map's view asks for the features in its bounds; they are cached for the next start
			// (in the cache folder the start screen's advert check makes)
			new File(ProjectManager.getInstance().getCachePath()).mkdirs();
			layers.updateWfsBounds(3400000, 3500000, 400000, 600000);
			assertEquals(2, wfs.getTotalCount());
			assertTrue(layers.loadLayers());
			assertEquals(2, ((WfsFileLayer) layers.getLayer(before)).getTotalCount());
		} finally {
			server.stop();
		}
	}
}
