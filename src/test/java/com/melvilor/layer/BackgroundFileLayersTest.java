package com.melvilor.layer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.alpha.surpro.R;
import com.melvilor.cad.mxcad.MxCadFileSelectActivity;
import com.melvilor.coordconvert.tagCoordinateSystemParameter;
import com.melvilor.coordconvert.tagNEhCoord;
import com.melvilor.layer.tilecache.TileLayer;
import com.melvilor.project.ProjectManageActivity;
import com.melvilor.project.ProjectManager;
import com.melvilor.setting.coordsystem.SystemType;

import app.cad.entity.CadLayer;
import app.map.MapTransform;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class BackgroundFileLayersTest
{
	public static void openProject(String name)
	{
		ProjectManager manager = ProjectManager.getInstance();
		String root = manager.getProjectsPath();
		new File(root).mkdirs();
		Robolectric.buildActivity(ProjectManageActivity.class).setup();
		assertTrue(manager.createProject(root, name, "", "", "2026-01-02 03:04:05", SystemType.SYSTEM_TYPE_LOCAL, new tagCoordinateSystemParameter()));
	}

	public static void waitFor(BooleanSupplier done) throws InterruptedException
	{
		for (int i = 0; i < 600 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
	}

	public static LayerSettingActivity openBackgroundLayers()
	{
		Intent menu = new Intent(RuntimeEnvironment.getApplication(), LayerSettingActivity.class).putExtra("BgLayer", true);
		return Robolectric.buildActivity(LayerSettingActivity.class, menu).setup().get();
	}

	/** The background-layer tab's import: its file picker answers with the chosen file. */
	public static void pickFile(LayerSettingActivity screen, Intent answer) throws InterruptedException
	{
		BgLayerSettingFragment tab = (BgLayerSettingFragment) screen.getSupportFragmentManager().getFragments().get(0);
		tab.openCadImport();
		deliver(screen, shadowOf(screen).getNextStartedActivityForResult().intent, answer);
	}

	/** Hands the picker's answer back and waits until the import's worker has added (and saved) the layer or refused it. */
	public static void deliver(LayerSettingActivity screen, Intent request, Intent answer) throws InterruptedException
	{
		shadowOf(screen).receiveResult(request, 998, answer);
		shadowOf(Looper.getMainLooper()).idle();
		waitFor(() -> screen.findViewById(R.id.waittingLayout).getVisibility() != View.VISIBLE);
	}

	/** The import's CAD picker opens the drawing in the CAD engine, reads its layers and blocks and answers with it. */
	public static void importDxf(LayerSettingActivity screen, File dxf) throws InterruptedException
	{
		BgLayerSettingFragment tab = (BgLayerSettingFragment) screen.getSupportFragmentManager().getFragments().get(0);
		tab.openCadImport();
		ShadowActivity shadow = shadowOf(screen);
		Intent request = shadow.getNextStartedActivityForResult().intent;
		assertEquals(MxCadFileSelectActivity.class.getName(), request.getComponent().getClassName());

		MxCadFileSelectActivity picker = Robolectric.buildActivity(MxCadFileSelectActivity.class, request).setup().get();
		((TextView) picker.findViewById(R.id.editText_Name)).setText(dxf.getName());
		picker.findViewById(R.id.button_OK).performClick();
		waitFor(() -> picker.isFinishing() || ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		if (!picker.isFinishing()) {
			// the drawing reaches outside the shown area: the prompt offers all of it
			ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_ok).performClick();
			waitFor(picker::isFinishing);
		}
		assertEquals(998, shadowOf(picker).getResultCode());
		Intent answer = shadowOf(picker).getResultIntent();
		assertEquals(dxf.getPath(), answer.getStringExtra("RootPath"));

		deliver(screen, request, answer);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void dxfDrawingPickedOnTheCadPickerBecomesABackgroundLayer() throws Exception
	{
		openProject("DxfLayers");
		File mapDir = new File(ProjectManager.getInstance().getMapPath());
		mapDir.mkdirs();
		String dxf = "0\nSECTION\n2\nTABLES\n0\nTABLE\n2\nLAYER\n0\nLAYER\n2\nFence\n62\n1\n70\n0\n0\nENDTAB\n0\nENDSEC\n"
				+ "0\nSECTION\n2\nENTITIES\n"
				+ "0\nLINE\n8\nFence\n10\n500000.0\n20\n3400000.0\n30\n0.0\n11\n500010.0\n21\n3400020.0\n31\n0.0\n"
				+ "0\nPOINT\n8\nFence\n10\n500005.0\n20\n3400005.0\n30\n1.5\n"
				+ "0\nENDSEC\n0\nEOF\n";
		File site = new File(mapDir, "Site.dxf");
		Files.write(site.toPath(), dxf.getBytes(StandardCharsets.US_ASCII));

		LayerManager layers = LayerManager.getInstance();
		int before = layers.getLayerCount();
		importDxf(openBackgroundLayers(), site);
		assertEquals(before + 1, layers.getLayerCount());
		DxfMapLayer layer = (DxfMapLayer) layers.getLayer(before);
		assertEquals("Site", layer.displayName);
		assertEquals(2, fenceEntities(layer));
		// the drawing's extent (drawing x is the east, y the north), as the CAD layers give it and
		// as the tile layer below does: north range, then east range
		double[] minNorth = {0}, maxNorth = {0}, minEast = {0}, maxEast = {0};
		assertTrue(layer.intersectsBox(minNorth, maxNorth, minEast, maxEast, false));
		assertEquals(3400000.0, minNorth[0], 1e-6);
		assertEquals(3400020.0, maxNorth[0], 1e-6);
		assertEquals(500000.0, minEast[0], 1e-6);
		assertEquals(500010.0, maxEast[0], 1e-6);

		// drawn on a 480 x 640 map centred on N 3400010, E 500005 at 0.1 m a pixel, a point lands at
		// x = 240 + (E - 500005) / 0.1, y = 320 - (N - 3400010) / 0.1: the line's ends at (190, 420)
		// and (290, 220), a quarter along it (215, 370); its east-west mirror would pass (265, 370)
		MapTransform map = new MapTransform();
		map.setViewBounds(new Rect(0, 0, 480, 640));
		map.setScale(0.1);
		tagNEhCoord centre = new tagNEhCoord();
		centre.setNorth(3400010);
		centre.setEast(500005);
		map.setCenter(centre);
		Bitmap shown = Bitmap.createBitmap(480, 640, Bitmap.Config.ARGB_8888);
		layer.drawSymbol(new Canvas(shown), map, 1f, map.getViewBox());
		assertTrue(painted(shown, 215, 370));
		assertTrue(painted(shown, 265, 270));
		assertFalse(painted(shown, 265, 370));

		// kept in the project's list: read again from its cache at the next start
		assertTrue(layers.loadLayers());
		assertEquals(2, fenceEntities((DxfMapLayer) layers.getLayer(before)));
	}

	@Test
	public void dxfLayerHiddenOnTheBackgroundTabSaysItIsHidden() throws Exception
	{
		openProject("DxfHidden");
		File mapDir = new File(ProjectManager.getInstance().getMapPath());
		mapDir.mkdirs();
		File site = new File(mapDir, "Plot.dxf");
		Files.write(site.toPath(), ("0\nSECTION\n2\nENTITIES\n0\nPOINT\n8\n0\n10\n500005.0\n20\n3400005.0\n30\n1.5\n"
				+ "0\nENDSEC\n0\nEOF\n").getBytes(StandardCharsets.US_ASCII));
		LayerManager layers = LayerManager.getInstance();
		int before = layers.getLayerCount();
		LayerSettingActivity screen = openBackgroundLayers();
		importDxf(screen, site);
		DxfMapLayer layer = (DxfMapLayer) layers.getLayer(before);
		assertTrue(layer.isVisible());

		// the layer's eye on the background tab hides it
		((BgLayerSettingFragment) screen.getSupportFragmentManager().getFragments().get(0)).onDisplayClick(before);
		assertFalse(layer.isVisible());
	}

	/** Whether the pixel or one next to it is drawn on. */
	private static boolean painted(Bitmap bitmap, int x, int y)
	{
		for (int dx = -1; dx <= 1; dx++) {
			for (int dy = -1; dy <= 1; dy++) {
				if (Color.alpha(bitmap.getPixel(x + dx, y + dy)) != 0) {
					return true;
				}
			}
		}
		return false;
	}

	private static int fenceEntities(DxfMapLayer layer)
	{
		for (int i = 0; i < layer.getEntityCount(); i++) {
			CadLayer cad = layer.getEntity(i);
			if ("Fence".equals(cad.getTypeName())) {
				return cad.getEntityCount();
			}
		}
		return -1;
	}

	private static void writeLittle(FileOutputStream out, int size, ByteBufferFiller filler) throws Exception
	{
		ByteBuffer b = ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
		filler.fill(b);
		out.write(b.array());
	}

	private interface ByteBufferFiller
	{
		void fill(ByteBuffer b);
	}

	@Test
	public void tilePackagePickedAsABackgroundLayerGivesItsExtent() throws Exception
	{
		openProject("TileLayers");
		File mapDir = new File(ProjectManager.getInstance().getMapPath());
		mapDir.mkdirs();
		// the package's description: version; top-left north,east; cols,rows,cell size; tile size; levels; per level rows,cols,size per pixel
		File gcp = new File(mapDir, "ortho.gcp");
		Files.write(gcp.toPath(), "1\r\n3400100,500000\r\n2,1,100,100\r\n256,256\r\n1\r\n1,2,0.390625,0.390625\r\n".getBytes(StandardCharsets.US_ASCII));
		// the tiles: a header, the level's offset (from its own slot), then cols, rows, one (offset,length) a tile
		byte[] tile = {1, 2, 3, 4};
		try (FileOutputStream out = new FileOutputStream(new File(mapDir, "ortho.GCPS"))) {
			out.write(new byte[24]);
			writeLittle(out, 8, b -> b.putLong(8));
			writeLittle(out, 24, b -> b.putInt(2).putInt(1).putInt(16).putInt(tile.length).putInt(16 + tile.length).putInt(tile.length));
			out.write(tile);
			out.write(tile);
		}

		LayerManager layers = LayerManager.getInstance();
		int before = layers.getLayerCount();
		LayerSettingActivity screen = openBackgroundLayers();
		pickFile(screen, new Intent().putExtra("RootPath", gcp.getPath()));
		assertEquals(before + 1, layers.getLayerCount());
		TileLayer layer = (TileLayer) layers.getLayer(before);
		assertEquals("ortho", layer.displayName);
		// one row of two 100 m cells, down and right from the top-left corner
		double[] minNorth = {0}, maxNorth = {0}, minEast = {0}, maxEast = {0};
		assertTrue(layer.intersectsBox(minNorth, maxNorth, minEast, maxEast, false));
		assertEquals(3400000.0, minNorth[0], 1e-6);
		assertEquals(3400100.0, maxNorth[0], 1e-6);
		assertEquals(500000.0, minEast[0], 1e-6);
		assertEquals(500200.0, maxEast[0], 1e-6);
		// a hidden layer adds nothing
		layer.visible = false;
		assertFalse(layer.intersectsBox(minNorth, maxNorth, minEast, maxEast, false));
		layer.visible = true;

		// a description with too few lines is refused
		File bad = new File(mapDir, "bad.gcp");
		Files.write(bad.toPath(), "1\r\n3400100,500000\r\n".getBytes(StandardCharsets.US_ASCII));
		pickFile(screen, new Intent().putExtra("RootPath", bad.getPath()));
		assertEquals(before + 1, layers.getLayerCount());
	}

	@Test
	public void twoPointLineInAVectorTextFileIsKept() throws Exception
	{
		openProject("WktLayers");
		File mapDir = new File(ProjectManager.getInstance().getMapPath());
		mapDir.mkdirs();
		File fence = new File(mapDir, "fence.txt");
		Files.write(fence.toPath(), "LINESTRING(3400000 500000, 3400010 500020)\n".getBytes(StandardCharsets.UTF_8));
		LayerManager layers = LayerManager.getInstance();
		int before = layers.getLayerCount();
		LayerSettingActivity screen = openBackgroundLayers();
		pickFile(screen, new Intent().putExtra("RootPath", fence.getPath()));
		assertEquals(before + 1, layers.getLayerCount());
		VectorFileLayer layer = (VectorFileLayer) layers.getLayer(before);
		assertFalse(layer.isPolygonal());
		assertEquals(1, layer.getFeatureCount());
	}

	@Test
	public void kmzWithoutEntriesIsRefused() throws Exception
	{
		openProject("KmzLayers");
		File mapDir = new File(ProjectManager.getInstance().getMapPath());
		mapDir.mkdirs();
		// an empty zip archive: its end record only
		File empty = new File(mapDir, "empty.kmz");
		byte[] end = new byte[22];
		end[0] = 'P';
		end[1] = 'K';
		end[2] = 5;
		end[3] = 6;
		Files.write(empty.toPath(), end);
		LayerManager layers = LayerManager.getInstance();
		int before = layers.getLayerCount();
		pickFile(openBackgroundLayers(), new Intent().putExtra("RootPath", empty.getPath()));
		assertEquals(before, layers.getLayerCount());
	}
}
