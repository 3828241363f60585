package com.melvilor.survey.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.Looper;
import android.view.View;

import com.alpha.surpro.R;
import com.melvilor.cad.mxcad.MxCadDrawPanelView;
import com.melvilor.coordconvert.tagBLHCoord;
import com.melvilor.coordconvert.tagNEhCoord;
import com.melvilor.nmeaparse.FixType;
import com.melvilor.software.settings.PointRecordParams;
import com.melvilor.software.settings.RecordPointConfig;
import com.melvilor.survey.MainPointSurveyActivity;
import com.melvilor.survey.WorkMode;
import com.melvilor.software.settings.DisplayInfoService;
import com.melvilor.survey.display.DisplayItemType;
import com.melvilor.survey.display.FunctionDispatcher;
import com.melvilor.survey.display.FunctionType;
import com.melvilor.survey.record.GisFeatureSurveyTest;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import static com.melvilor.layer.BackgroundFileLayersTest.openProject;

import app.shape.writer.ShapeBuilder;
import app.shape.writer.ShapeFileWriter;
import app.shape.writer.ShapePoint;

import com.melvilor.layer.BackgroundFileLayersTest;
import com.melvilor.layer.BgLayerSettingFragment;
import com.melvilor.layer.EditLayersConfigActivity;
import com.melvilor.layer.LayerManager;
import com.melvilor.layer.LayerSettingActivity;
import com.melvilor.layer.wfs.WfsService;
import com.melvilor.layer.wms.WmsLayerConfig;
import com.melvilor.layer.wms.WmsLayerManager;
import com.melvilor.layer.NetworkMapType;
import com.melvilor.base.CustomInputActivity;
import com.melvilor.base.IniFile;
import com.melvilor.software.settings.SystemConfig;
import com.melvilor.layer.wms.WmsService;
import android.widget.ListView;
import com.melvilor.project.ProjectManager;
import com.melvilor.setting.coordsystem.CoordSystemManager2;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Locale;

import org.robolectric.shadows.ShadowDialog;

import standin.MapServer;

import android.widget.TextView;
import androidx.viewpager.widget.ViewPager;

import com.melvilor.layer.WfsFileLayer;
import com.melvilor.layer.wfs.WfsLayer;
import com.melvilor.layer.wfs.WfsPointItem;
import com.melvilor.project.ProjectCreateActivity;
import com.melvilor.project.ProjectManageActivity;

import app.cad.entity.Point3D;
import app.gis.layer.GisLayerManager;
import app.map.MapTransform;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SurveyScreenMapTest
{

	/** The menu's point survey screen, its CAD view started, recording a point from fixed epochs. */
	private static ActivityController<MainPointSurveyActivity> pointSurvey() throws InterruptedException
	{
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainPointSurveyActivity.class);
		intent.putExtra("SurveyWordModeId", WorkMode.WORK_MODE_SURVEY.getCode());
		ActivityController<MainPointSurveyActivity> main = Robolectric.buildActivity(MainPointSurveyActivity.class, intent).setup();
		run(5);
		PointRecordParams params = RecordPointConfig.getInstance().getCurrentCondition();
		params.fixType = FixType.FIX_TYPE_FIXED;
		params.horizontalTolerance = 0.03;
		params.verticalTolerance = 0.05;
		params.pdopLimit = 3;
		params.minSatellites = 0;
		params.heightCorrection = 0;
		params.diffAge = 0;
		params.recordInterval = 1;
		return main;
	}

	/** Runs the main looper for the given quarter seconds, letting the CAD engine's thread post to it. */
	static void run(int quarters) throws InterruptedException
	{
		for (int i = 0; i < quarters; i++)
		{
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
		}
	}

	/** What the screen shows on a 720 x 1280 pad. */
	static Bitmap show(MainPointSurveyActivity main)
	{
		View root = main.getWindow().getDecorView();
		root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 720, 1280);
		Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		return bitmap;
	}

	/** Zoom all, as the map's button does: the view takes the survey's points. */
	static Bitmap zoomAll(MainPointSurveyActivity main) throws InterruptedException
	{
		show(main);
		FunctionDispatcher.getInstance().executeFunction(FunctionType.FUNCTION_TYPE_ZOOM_ALL.getId());
		run(8);
		return show(main);
	}

	/** Something is drawn (not the white drawing background) within 2 px of the grid point. */
	static boolean drawnAt(Bitmap screen, MxCadDrawPanelView panel, double north, double east)
	{
		Point p = panel.getScreenMapConvert().coordToScreen(north, east);
		int[] at = new int[2];
		panel.getLocationInWindow(at);
		for (int dx = -2; dx <= 2; dx++)
		{
			for (int dy = -2; dy <= 2; dy++)
			{
				int x = at[0] + p.x + dx;
				int y = at[1] + p.y + dy;
				if (x >= 0 && y >= 0 && x < screen.getWidth() && y < screen.getHeight() && (screen.getPixel(x, y) | 0xff000000) != Color.WHITE)
				{
					return true;
				}
			}
		}
		return false;
	}

	@Test
	public void recordedPointsShowOnTheMapBetweenTheBars() throws Exception
	{
		openProject("SurveyMap");
		MainPointSurveyActivity main = pointSurvey().get();
		tagNEhCoord[] points = { GisFeatureSurveyTest.recordPoint(30.0, 114.0), GisFeatureSurveyTest.recordPoint(30.0002, 114.0), GisFeatureSurveyTest.recordPoint(30.0002, 114.0003) };
		Bitmap screen = zoomAll(main);
		File png = new File("target/start/survey-map.png");
		png.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(png))
		{
			screen.compress(Bitmap.CompressFormat.PNG, 100, out);
		}

		// the map (the CAD view and the panel over it) fills the space between the info bar and the survey settings bar
		View panel = main.findViewById(R.id.view_DrawPanel);
		View cad = main.findViewById(R.id.mxdrawSurfaceView);
		int[] panelAt = new int[2];
		int[] infoAt = new int[2];
		int[] settingsAt = new int[2];
		panel.getLocationInWindow(panelAt);
		main.findViewById(R.id.custom_display_info_view).getLocationInWindow(infoAt);
		main.findViewById(R.id.linearLayout_SurveySettings).getLocationInWindow(settingsAt);
		assertEquals(infoAt[1] + main.findViewById(R.id.custom_display_info_view).getHeight(), panelAt[1]);
		assertEquals(settingsAt[1], panelAt[1] + panel.getHeight());
		assertEquals(720, panel.getWidth());
		assertTrue(panel.getHeight() > 1280 * 2 / 3);
		assertEquals(panel.getHeight(), cad.getHeight());
		for (tagNEhCoord point : points)
		{
			assertTrue(drawnAt(screen, (MxCadDrawPanelView) panel, point.getNorth(), point.getEast()));
		}
	}

	@Test
	public void displayBarShowsEachItemUnderItsLabel() throws Exception
	{
		openProject("SurveyBar");
		// the bar's items as its display settings page saves them
		DisplayInfoService.getInstance().getDisplayConfig(WorkMode.WORK_MODE_SURVEY).setSavedDisplayItems(new ArrayList<>(Arrays.asList(
				DisplayItemType.DISPLAY_ITEM_TYPE_LON.getCode(), DisplayItemType.DISPLAY_ITEM_TYPE_LAT.getCode())));
		MainPointSurveyActivity main = pointSurvey().get();
		GisFeatureSurveyTest.recordPoint(30.0, 114.0);
		show(main);
		// the texts the bar draws, each "label:value"
		List<String> texts = new ArrayList<>();
		main.findViewById(R.id.custom_display_info_view).draw(new Canvas(Bitmap.createBitmap(720, 400, Bitmap.Config.ARGB_8888))
		{
			@Override
			public void drawText(String text, float x, float y, Paint paint)
			{
				texts.add(text);
			}
		});
		String longitude = main.getString(R.string.string_display_bar_longitude) + ":";
		String latitude = main.getString(R.string.string_display_bar_latitude) + ":";
		assertTrue(texts.toString(), texts.stream().anyMatch(t -> t.startsWith(longitude) && t.contains("114") && t.endsWith("E")));
		assertTrue(texts.toString(), texts.stream().anyMatch(t -> t.startsWith(latitude) && t.contains("30") && t.endsWith("N")));
	}

	@Test
	public void importedAndFetchedBackgroundLayersShowOnTheSurveyMap() throws Exception
	{
		openProject("SurveyLayers");
		// the app's start makes the cache folder the fetched WFS answers are kept in
		new File(ProjectManager.getInstance().getCachePath()).mkdirs();
		// the survey: three points, the view zoomed to them
		ActivityController<MainPointSurveyActivity> survey = pointSurvey();
		MainPointSurveyActivity main = survey.get();
		tagNEhCoord[] points = { GisFeatureSurveyTest.recordPoint(30.0, 114.0), GisFeatureSurveyTest.recordPoint(30.0002, 114.0), GisFeatureSurveyTest.recordPoint(30.0002, 114.0003) };
		zoomAll(main);
		double minN = Math.min(points[0].getNorth(), Math.min(points[1].getNorth(), points[2].getNorth()));
		double minE = Math.min(points[0].getEast(), Math.min(points[1].getEast(), points[2].getEast()));
		double dN = Math.max(points[0].getNorth(), Math.max(points[1].getNorth(), points[2].getNorth())) - minN;
		double dE = Math.max(points[0].getEast(), Math.max(points[1].getEast(), points[2].getEast())) - minE;

		// inside the points' box: a point shapefile (x east, y north), and on the WFS server a parcel
		// (polygon) and a well (point), each type in an indented answer
		double[] well = { minN + 0.3 * dN, minE + 0.7 * dE };
		double[] wfsWell = { minN + 0.5 * dN, minE + 0.5 * dE };
		double[][] parcel = { { minN + 0.2 * dN, minE + 0.6 * dE }, { minN + 0.2 * dN, minE + 0.8 * dE }, { minN + 0.1 * dN, minE + 0.8 * dE } };
		File mapDir = new File(ProjectManager.getInstance().getMapPath());
		File wfsDir = new File(mapDir, "wfs");
		wfsDir.mkdirs();
		ShapeFileWriter writer = new ShapeFileWriter(11);
		ShapeBuilder shape = new ShapeBuilder(writer.getShapeType());
		shape.addPoint(new ShapePoint(well[1], well[0], 0));
		writer.addShape(shape);
		writer.write(new File(mapDir, "wells").getPath());
		String head = "<wfs:FeatureCollection xmlns:wfs=\"http://www.opengis.net/wfs\" xmlns:gml=\"http://www.opengis.net/gml\" xmlns:sop=\"http://example.org/sop\">\n";
		Files.write(new File(wfsDir, "parcels.gml").toPath(), (head + "<gml:featureMember>\n  <sop:parcels fid=\"parcels.1\">\n"
				+ "    <sop:ag_geom><gml:Polygon><gml:outerBoundaryIs><gml:LinearRing><gml:coordinates>" + lonLat(parcel[0]) + " " + lonLat(parcel[1]) + " " + lonLat(parcel[2]) + " " + lonLat(parcel[0])
				+ "</gml:coordinates></gml:LinearRing></gml:outerBoundaryIs></gml:Polygon></sop:ag_geom>\n    <sop:name>P1</sop:name>\n  </sop:parcels>\n</gml:featureMember>\n</wfs:FeatureCollection>\n").getBytes(StandardCharsets.UTF_8));
		Files.write(new File(wfsDir, "wells.gml").toPath(), (head + "<gml:featureMember>\n  <sop:wells fid=\"wells.7\">\n"
				+ "    <sop:ag_geom><gml:Point><gml:coordinates>" + lonLat(wfsWell) + "</gml:coordinates></gml:Point></sop:ag_geom>\n"
				+ "    <sop:name>W7</sop:name>\n  </sop:wells>\n</gml:featureMember>\n</wfs:FeatureCollection>\n").getBytes(StandardCharsets.UTF_8));
		MapServer server = new MapServer(wfsDir);
		server.start(0);
		try
		{
			// the background-layer screen: the shapefile imported, the WFS types added from the server's address
			LayerSettingActivity layers = BackgroundFileLayersTest.openBackgroundLayers();
			BackgroundFileLayersTest.pickFile(layers, new Intent().putExtra("RootPath", new File(mapDir, "wells.shp").getPath()));
			// and a DXF drawing (x east, y north): a fence running north at a fifth of the box's width
			double[] fence = { minN + 0.6 * dN, minN + 0.9 * dN, minE + 0.2 * dE };
			File drawing = new File(mapDir, "Fence.dxf");
			Files.write(drawing.toPath(), String.format(Locale.ROOT, "0\nSECTION\n2\nENTITIES\n0\nLINE\n8\n0\n10\n%.3f\n20\n%.3f\n30\n0\n11\n%.3f\n21\n%.3f\n31\n0\n0\nENDSEC\n0\nEOF\n",
					fence[2], fence[0], fence[2], fence[1]).getBytes(StandardCharsets.US_ASCII));
			BackgroundFileLayersTest.importDxf(layers, drawing);
			layers.findViewById(R.id.button_Download).performClick();
			Intent request = shadowOf(layers).getNextStartedActivityForResult().intent;
			WfsService service = new WfsService();
			service.parseUrl("http://127.0.0.1:" + server.getPort() + "/wfs");
			BackgroundFileLayersTest.deliver(layers, request, new Intent().putExtra("LayerName", "Cadastre")
					.putExtra("ServerUrl", service.getFeatureUrl("parcels,wells", 0)).putExtra("LayerConfig", ""));
			assertEquals(3, LayerManager.getInstance().getLayerCount());

			// back on the survey, the WFS features of the view fetched: both kept, so the clear-cache button shows
			survey.pause().resume();
			FunctionDispatcher.getInstance().executeFunction(FunctionType.FUNCTION_TYPE_DOWNLOAD_WFS.getId());
			ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_ok).performClick();
			View clearCache = main.findViewById(R.id.imageButton_ClearCache);
			assertEquals(View.GONE, clearCache.getVisibility());
			BackgroundFileLayersTest.waitFor(() -> clearCache.getVisibility() == View.VISIBLE);
			assertEquals(View.VISIBLE, clearCache.getVisibility());

			// each layer's feature is drawn where it lies
			Bitmap screen = show(main);
			MxCadDrawPanelView panel = (MxCadDrawPanelView) main.findViewById(R.id.view_DrawPanel);
			assertTrue(drawnAt(screen, panel, well[0], well[1]));
			assertTrue(drawnAt(screen, panel, wfsWell[0], wfsWell[1]));
			assertTrue(drawnAt(screen, panel, parcel[1][0], parcel[1][1]));
			assertTrue(drawnAt(screen, panel, (fence[0] + fence[1]) / 2, fence[2]));
		}
		finally
		{
			server.stop();
		}
	}

	/** "lon,lat" of a grid point, as GML coordinates. */
	private static String lonLat(double[] northEast)
	{
		tagBLHCoord blh = CoordSystemManager2.getInstance().nehToBlh(northEast[0], northEast[1], 0);
		return String.format(Locale.ROOT, "%.10f,%.10f", blh.getLongitude(), blh.getLatitude());
	}

	/** The colour of the survey map's middle once the network map's tiles there have come in (or 10 s passed). */
	private static int middleOfTheMap(MainPointSurveyActivity main, int expected) throws Exception
	{
		View panel = main.findViewById(R.id.view_DrawPanel);
		int colour = 0;
		for (int i = 0; i < 200 && colour != expected; i++)
		{
			run(2);
			Bitmap screen = show(main);
			int[] at = new int[2];
			panel.getLocationInWindow(at);
			colour = screen.getPixel(at[0] + panel.getWidth() / 2, at[1] + panel.getHeight() / 2) | 0xff000000;
		}
		return colour;
	}

	@Test
	public void networkMapOfTheChosenTypeLiesUnderTheSurvey() throws Exception
	{
		openProject("SurveyBaseMap");
		// the map server: an ortho photo (red) and a road map (blue), both over a 200 m box around the survey
		// (longitude 113.999 to 114.001, latitude 29.999 to 30.001; the points lie at 114.0-114.0003, 30.0-30.0002)
		File folder = new File(ProjectManager.getInstance().getMapPath(), "server");
		folder.mkdirs();
		writeImage(new File(folder, "ortho.png"), Color.RED);
		writeImage(new File(folder, "roads.png"), Color.BLUE);
		for (String name : new String[] { "ortho", "roads" })
		{
			Files.write(new File(folder, name + ".bbox").toPath(), "113.999 29.999 114.001 30.001".getBytes(StandardCharsets.UTF_8));
		}
		MapServer server = new MapServer(folder);
		server.start(0);
		try
		{
			// the WMS server list: its ortho layer, as the layer page keeps it
			WmsService service = new WmsService();
			service.parseUrl("http://127.0.0.1:" + server.getPort() + "/wms");
			WmsLayerConfig ortho = new WmsLayerConfig();
			ortho.name = "ortho";
			ortho.baseUrl = service.getBaseUrl();
			ortho.configUrl = service.buildGetMapUrl("&SRS=EPSG:4326&LAYERS=ortho");
			WmsLayerManager.getInstance().add(ortho);
			WmsLayerManager.getInstance().save();
			// the tile maps' server set to the stand-in, the Google tile map chosen: its tiles are of all layers (road map on top)
			String file = ProjectManager.getInstance().getConfigPath() + "/ConfigSystem.ini";
			SystemConfig.getInstance().setNetworkMapType(NetworkMapType.NETWORK_MAP_TYPE_GOOGLE_TILE_NORMAL);
			SystemConfig.getInstance().saveConfig();
			IniFile ini = new IniFile();
			ini.load(file);
			ini.setString("[TileServerHost]", "127.0.0.1");
			ini.setInt("[TileServerPort]", server.getPort());
			ini.save(file);
			SystemConfig.getInstance().loadConfig();

			ActivityController<MainPointSurveyActivity> survey = pointSurvey();
			MainPointSurveyActivity main = survey.get();
			GisFeatureSurveyTest.recordPoint(30.0, 114.0);
			GisFeatureSurveyTest.recordPoint(30.0002, 114.0);
			GisFeatureSurveyTest.recordPoint(30.0002, 114.0003);
			zoomAll(main);
			// the map's middle (the survey's, inside the server's box) shows the tiles the stand-in drew for the boxes asked
			assertEquals(Color.BLUE, middleOfTheMap(main, Color.BLUE));

			// the network map chosen again on the survey: the WMS ortho layer
			FunctionDispatcher.getInstance().executeFunction(FunctionType.FUNCTION_TYPE_NETWORK_MAP_DISPLAY.getId());
			Intent chooser = shadowOf(main).getNextStartedActivity();
			CustomInputActivity list = Robolectric.buildActivity(CustomInputActivity.class, chooser).setup().get();
			ListView items = list.findViewById(R.id.list_items);
			int wms = chooser.getStringArrayListExtra("valueList").indexOf("WMS[ortho]");
			items.performItemClick(null, wms, wms);
			assertEquals(NetworkMapType.NETWORK_MAP_TYPE_WMS_CUSTOM, SystemConfig.getInstance().getNetworkMapType());
			assertEquals(Color.RED, middleOfTheMap(main, Color.RED));
		}
		finally
		{
			server.stop();
			SystemConfig.getInstance().setNetworkMapType(NetworkMapType.NETWORK_MAP_TYPE_NULL);
			SystemConfig.getInstance().saveConfig();
		}
	}

	private static void writeImage(File file, int color) throws Exception
	{
		java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(8, 8, java.awt.image.BufferedImage.TYPE_INT_ARGB);
		for (int i = 0; i < 64; ++i)
		{
			image.setRGB(i % 8, i / 8, color);
		}
		javax.imageio.ImageIO.write(image, "png", file);
	}

	/**
	 * A project made in the project wizard with its defaults: without a fix, transverse Mercator
	 * about 114 on WGS84, k0 1, false easting 500000 (as the grid-to-ground test finds it).
	 */
	private static void wizardProject(String name)
	{
		new File(ProjectManager.getInstance().getProjectsPath()).mkdirs();
		Robolectric.buildActivity(ProjectManageActivity.class).setup();
		ProjectCreateActivity wizard = Robolectric.buildActivity(ProjectCreateActivity.class).setup().get();
		((TextView) wizard.findViewById(R.id.editText_ProjectName)).setText(name);
		wizard.findViewById(R.id.button_Next).performClick();
		// the page scroll ends on the next frame, which Robolectric does not draw
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		((ViewPager) wizard.findViewById(R.id.viewPager_Fragment)).computeScroll();
		wizard.findViewById(R.id.button_OK).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(wizard.isFinishing());
		// the project screen drops the last project's layers when it opens one
		GisLayerManager.getInstance().reset();
	}

	/** The survey map (laid out) panned to centre the grid point, a quarter metre a pixel. */
	private static Bitmap showAt(MainPointSurveyActivity main, double north, double east)
	{
		show(main);
		MapTransform map = ((MxCadDrawPanelView) main.findViewById(R.id.view_DrawPanel)).getScreenMapConvert();
		tagNEhCoord centre = new tagNEhCoord();
		centre.setNorth(north);
		centre.setEast(east);
		map.setCenter(centre);
		map.setScale(0.25);
		return show(main);
	}

	/**
	 * Each leg of the vertices ({north, east}) is drawn at its middle with the map centred on them,
	 * and nothing at the middle's mirror spot (north and east exchanged) with the map centred on the
	 * centre's mirror, where a drawing taking one for the other puts it.
	 */
	private static void legsDrawnWhereTheyLie(MainPointSurveyActivity main, double[][] vertices)
	{
		MxCadDrawPanelView panel = (MxCadDrawPanelView) main.findViewById(R.id.view_DrawPanel);
		double north = 0;
		double east = 0;
		for (double[] vertex : vertices)
		{
			north += vertex[0] / vertices.length;
			east += vertex[1] / vertices.length;
		}
		Bitmap screen = showAt(main, north, east);
		for (int i = 0; i + 1 < vertices.length; i++)
		{
			assertTrue("leg " + i, drawnAt(screen, panel, (vertices[i][0] + vertices[i + 1][0]) / 2, (vertices[i][1] + vertices[i + 1][1]) / 2));
		}
		Bitmap mirror = showAt(main, east, north);
		for (int i = 0; i + 1 < vertices.length; i++)
		{
			assertFalse("leg " + i + " mirrored", drawnAt(mirror, panel, (vertices[i][1] + vertices[i + 1][1]) / 2, (vertices[i][0] + vertices[i + 1][0]) / 2));
		}
	}

	@Test
	public void surveyedLineAndPolygonShowWhereTheyLie() throws Exception
	{
		wizardProject("SurveyFeatures");
		// the vertices' grid coordinates by hand (transverse Mercator series, Snyder 8-9/8-10, WGS84,
		// about 114): 30.5010N 114.3000E is N 3375690.862 E 528799.448, and so on
		double[][] line = { { 3375690.862, 528799.448 }, { 3375746.421, 528847.300 }, { 3375691.118, 528895.446 } };
		MainPointSurveyActivity main = GisFeatureSurveyTest.start(WorkMode.WORK_MODE_SURVEY_POLYLINE);
		GisFeatureSurveyTest.recordPoint(30.5010, 114.3000);
		GisFeatureSurveyTest.recordPoint(30.5015, 114.3005);
		GisFeatureSurveyTest.recordPoint(30.5010, 114.3010);
		// drawn while measured, and once saved and read back from the project
		legsDrawnWhereTheyLie(main, line);
		GisFeatureSurveyTest.finish(main);
		GisFeatureSurveyTest.finishFeature(main, "Fence");
		legsDrawnWhereTheyLie(main, line);

		// a polygon (30.5000-30.5004N, 114.3000-114.3005E), its ring closing at the first vertex
		double[][] ring = { { 3375580.000, 528799.742 }, { 3375580.128, 528847.742 }, { 3375624.473, 528847.624 }, { 3375624.345, 528799.625 }, { 3375580.000, 528799.742 } };
		main = GisFeatureSurveyTest.start(WorkMode.WORK_MODE_SURVEY_POLYGON);
		GisFeatureSurveyTest.recordPoint(30.5000, 114.3000);
		GisFeatureSurveyTest.recordPoint(30.5000, 114.3005);
		GisFeatureSurveyTest.recordPoint(30.5004, 114.3005);
		GisFeatureSurveyTest.recordPoint(30.5004, 114.3000);
		GisFeatureSurveyTest.finish(main);
		GisFeatureSurveyTest.finishFeature(main, "Field");
		legsDrawnWhereTheyLie(main, ring);
	}

	@Test
	public void importedShapefilePolylinesShowWhereTheyLie() throws Exception
	{
		wizardProject("SurveyFences");
		ActivityController<MainPointSurveyActivity> survey = pointSurvey();
		// two fences as ../shared/repro/map-layers.py writes them ({north, east}; the file's x is the east)
		double[][][] fences = { { { 3375650, 528850 }, { 3375700, 528950 }, { 3375650, 529050 } }, { { 3375820, 528850 }, { 3375820, 529050 } } };
		File mapDir = new File(ProjectManager.getInstance().getMapPath());
		mapDir.mkdirs();
		ShapeFileWriter writer = new ShapeFileWriter(3);
		for (double[][] fence : fences)
		{
			ShapeBuilder shape = new ShapeBuilder(writer.getShapeType());
			for (double[] vertex : fence)
			{
				shape.addPoint(new ShapePoint(vertex[1], vertex[0], 0));
			}
			writer.addShape(shape);
		}
		writer.write(new File(mapDir, "fences").getPath());
		// and a hedge in longitude and latitude: 114.3012E 30.5012N, 114.3018E 30.5012N, 114.3018E
		// 30.5016N, on the grid by hand (as the line survey's) N 3375713.341 E 528914.587,
		// N 3375713.495 E 528972.186, N 3375757.840 E 528972.067
		double[][] hedge = { { 3375713.341, 528914.587 }, { 3375713.495, 528972.186 }, { 3375757.840, 528972.067 } };
		writer = new ShapeFileWriter(3);
		ShapeBuilder shape = new ShapeBuilder(writer.getShapeType());
		shape.addPoint(new ShapePoint(114.3012, 30.5012, 0));
		shape.addPoint(new ShapePoint(114.3018, 30.5012, 0));
		shape.addPoint(new ShapePoint(114.3018, 30.5016, 0));
		writer.addShape(shape);
		writer.write(new File(mapDir, "hedge").getPath());

		// imported on the background-layer screen, then drawn on the survey map where they lie
		LayerSettingActivity layers = BackgroundFileLayersTest.openBackgroundLayers();
		BackgroundFileLayersTest.pickFile(layers, new Intent().putExtra("RootPath", new File(mapDir, "fences.shp").getPath()));
		BackgroundFileLayersTest.pickFile(layers, new Intent().putExtra("RootPath", new File(mapDir, "hedge.shp").getPath()));
		assertEquals(2, LayerManager.getInstance().getLayerCount());
		survey.pause().resume();
		for (double[][] fence : fences)
		{
			legsDrawnWhereTheyLie(survey.get(), fence);
		}
		legsDrawnWhereTheyLie(survey.get(), hedge);
	}

	/** A shapefile of the type at base (.shp, .shx), a record per shape of {y, x} vertices ({north, east} or {latitude, longitude}). */
	private static void writeShapes(File base, int type, double[][]... shapes) throws Exception
	{
		ShapeFileWriter writer = new ShapeFileWriter(type);
		for (double[][] vertices : shapes)
		{
			ShapeBuilder shape = new ShapeBuilder(writer.getShapeType());
			for (double[] vertex : vertices)
			{
				shape.addPoint(new ShapePoint(vertex[1], vertex[0], 0));
			}
			writer.addShape(shape);
		}
		writer.write(base.getPath());
	}

	/** The {x, y} of every vertex of a written polyline or polygon .shp, record after record (one part each). */
	private static double[][] shpVertices(File shp) throws Exception
	{
		ByteBuffer bytes = ByteBuffer.wrap(Files.readAllBytes(shp.toPath())).order(ByteOrder.LITTLE_ENDIAN);
		java.util.ArrayList<double[]> vertices = new java.util.ArrayList<>();
		int at = 100;
		while (at < bytes.limit())
		{
			// record header (big-endian number and length in 16-bit words), then type, box, parts, points
			int length = bytes.order(ByteOrder.BIG_ENDIAN).getInt(at + 4) * 2;
			bytes.order(ByteOrder.LITTLE_ENDIAN);
			int parts = bytes.getInt(at + 8 + 36);
			int points = bytes.getInt(at + 8 + 40);
			for (int k = 0; k < points; k++)
			{
				int xy = at + 8 + 44 + 4 * parts + 16 * k;
				vertices.add(new double[] { bytes.getDouble(xy), bytes.getDouble(xy + 8) });
			}
			at += 8 + length;
		}
		return vertices.toArray(new double[0][]);
	}

	/** The layer row's page exports its layer (Export, the file picker's answer): the {x, y} written. */
	private static double[][] exportedFromPage(LayerSettingActivity layers, int row, String name) throws Exception
	{
		// the layer's row opens its page; its Export (shown in the Singular pad build) asks for the file
		((BgLayerSettingFragment) layers.getSupportFragmentManager().getFragments().get(0)).onItemClicked(row);
		Intent page = shadowOf(layers).getNextStartedActivityForResult().intent;
		EditLayersConfigActivity config = Robolectric.buildActivity(EditLayersConfigActivity.class, page).setup().get();
		config.findViewById(R.id.button_Export).performClick();
		Intent picker = shadowOf(config).getNextStartedActivityForResult().intent;
		File out = new File(ProjectManager.getInstance().getExportPath(), name);
		out.getParentFile().mkdirs();
		shadowOf(config).receiveResult(picker, 998, new Intent().putExtra("RootPath", out.getPath()));
		return shpVertices(out);
	}

	/**
	 * Each {x, y} is among those written (the layer's load turns each line round, as the CAD
	 * line-invert does, so the order is not what is checked here).
	 */
	private static void assertWritten(double[][] xy, double[][] written, double tolerance)
	{
		assertEquals(xy.length, written.length);
		for (int i = 0; i < xy.length; i++)
		{
			boolean found = false;
			for (double[] vertex : written)
			{
				found |= Math.abs(vertex[0] - xy[i][0]) < tolerance && Math.abs(vertex[1] - xy[i][1]) < tolerance;
			}
			assertTrue("vertex " + i + " written at x " + xy[i][0] + ", y " + xy[i][1], found);
		}
	}

	@Test
	public void shapefilePolylinesExportedFromTheirLayerKeepEastAsX() throws Exception
	{
		wizardProject("ExportFences");
		ActivityController<MainPointSurveyActivity> survey = pointSurvey();
		// the fences of ../shared/repro/map-layers.py ({north, east}; the file's x is the east)
		double[][][] fences = { { { 3375650, 528850 }, { 3375700, 528950 }, { 3375650, 529050 } }, { { 3375820, 528850 }, { 3375820, 529050 } } };
		File mapDir = new File(ProjectManager.getInstance().getMapPath());
		mapDir.mkdirs();
		writeShapes(new File(mapDir, "fences"), 3, fences);
		LayerSettingActivity layers = BackgroundFileLayersTest.openBackgroundLayers();
		BackgroundFileLayersTest.pickFile(layers, new Intent().putExtra("RootPath", new File(mapDir, "fences.shp").getPath()));
		assertEquals(1, LayerManager.getInstance().getLayerCount());

		// a projected layer is written in longitude (x) and latitude (y); by hand, each vertex's latitude
		// and longitude solved from the transverse Mercator series (Snyder 8-9/8-10, WGS84, CM 114, k 1,
		// FE 500000) by Newton steps: N 3375650 E 528850 is 30.5006302042N 114.3005254556E, and so on
		double[][] lonLat = { { 114.3005254556, 30.5006302042 }, { 114.3015685176, 30.5010788079 }, { 114.3026087967, 30.5006253848 },
				{ 114.3005301701, 30.5021636357 }, { 114.3026135438, 30.5021588160 } };
		assertWritten(lonLat, exportedFromPage(layers, 0, "fences-out.shp"), 1e-8);

		// the same fences in latitude and longitude, drawn on the survey map (which projects them for
		// drawing), are written in grid east (x) and north (y): back at the fences' E/N
		writeShapes(new File(mapDir, "fences-ll"), 3, new double[][] { { 30.5006302042, 114.3005254556 }, { 30.5010788079, 114.3015685176 }, { 30.5006253848, 114.3026087967 } },
				new double[][] { { 30.5021636357, 114.3005301701 }, { 30.5021588160, 114.3026135438 } });
		BackgroundFileLayersTest.pickFile(layers, new Intent().putExtra("RootPath", new File(mapDir, "fences-ll.shp").getPath()));
		assertEquals(2, LayerManager.getInstance().getLayerCount());
		survey.pause().resume();
		showAt(survey.get(), 3375735, 528950);
		double[][] eastNorth = { { 528850, 3375650 }, { 528950, 3375700 }, { 529050, 3375650 }, { 528850, 3375820 }, { 529050, 3375820 } };
		assertWritten(eastNorth, exportedFromPage(layers, 1, "fences-ll-out.shp"), 1e-3);
	}

	@Test
	public void importedShapefilePolygonsShowWhereTheyLie() throws Exception
	{
		wizardProject("SurveyYards");
		ActivityController<MainPointSurveyActivity> survey = pointSurvey();
		File mapDir = new File(ProjectManager.getInstance().getMapPath());
		mapDir.mkdirs();
		// a yard ({north, east}; the file's x is the east), its ring closed
		double[][] yard = { { 3375600, 528900 }, { 3375600, 529000 }, { 3375640, 529000 }, { 3375640, 528900 }, { 3375600, 528900 } };
		writeShapes(new File(mapDir, "yards"), 5, yard);
		// and a plot in longitude and latitude (114.3012-114.3018E, 30.5012-30.5016N), on the grid by
		// hand as the WFS plot PL-7's corners
		double[][] plot = { { 3375713.341, 528914.587 }, { 3375713.495, 528972.186 }, { 3375757.840, 528972.067 }, { 3375757.686, 528914.469 }, { 3375713.341, 528914.587 } };
		writeShapes(new File(mapDir, "plots"), 5, new double[][] { { 30.5012, 114.3012 }, { 30.5012, 114.3018 }, { 30.5016, 114.3018 }, { 30.5016, 114.3012 }, { 30.5012, 114.3012 } });

		// imported on the background-layer screen, then drawn on the survey map where they lie
		LayerSettingActivity layers = BackgroundFileLayersTest.openBackgroundLayers();
		BackgroundFileLayersTest.pickFile(layers, new Intent().putExtra("RootPath", new File(mapDir, "yards.shp").getPath()));
		BackgroundFileLayersTest.pickFile(layers, new Intent().putExtra("RootPath", new File(mapDir, "plots.shp").getPath()));
		assertEquals(2, LayerManager.getInstance().getLayerCount());
		survey.pause().resume();
		legsDrawnWhereTheyLie(survey.get(), yard);
		legsDrawnWhereTheyLie(survey.get(), plot);
	}

	@Test
	public void fetchedWfsPlotsAreKeptAndShowWhereTheyLie() throws Exception
	{
		wizardProject("SurveyPlots");
		// the app's start makes the cache folder the fetched WFS answers are kept in
		new File(ProjectManager.getInstance().getCachePath()).mkdirs();
		ActivityController<MainPointSurveyActivity> survey = pointSurvey();
		MainPointSurveyActivity main = survey.get();
		// the server's plots as ../shared/repro/map-layers.py writes them: one type in its own
		// namespace, a polygon PL-7 and a point PL-8 inside it, one member a line
		File wfsDir = new File(ProjectManager.getInstance().getMapPath(), "wfs");
		wfsDir.mkdirs();
		String member = "<gml:featureMember><bar:plots><bar:pid>%s</bar:pid><bar:geom>%s</bar:geom></bar:plots></gml:featureMember>\n";
		Files.write(new File(wfsDir, "plots.gml").toPath(), ("<wfs:FeatureCollection xmlns:wfs=\"http://www.opengis.net/wfs\" xmlns:gml=\"http://www.opengis.net/gml\" xmlns:bar=\"http://bar\">\n"
				+ String.format(member, "PL-7", "<gml:Polygon><gml:outerBoundaryIs><gml:LinearRing><gml:coordinates>114.3012,30.5012 114.3018,30.5012 114.3018,30.5016 114.3012,30.5016 114.3012,30.5012</gml:coordinates></gml:LinearRing></gml:outerBoundaryIs></gml:Polygon>")
				+ String.format(member, "PL-8", "<gml:Point><gml:coordinates>114.3015,30.5014</gml:coordinates></gml:Point>")
				+ "</wfs:FeatureCollection>\n").getBytes(StandardCharsets.UTF_8));
		// the grid coordinates by hand (as the line survey's): PL-7's corners, PL-8 at N 3375735.590 E 528943.327
		double[][] ring = { { 3375713.341, 528914.587 }, { 3375713.495, 528972.186 }, { 3375757.840, 528972.067 }, { 3375757.686, 528914.469 }, { 3375713.341, 528914.587 } };
		MapServer server = new MapServer(wfsDir);
		server.start(0);
		try
		{
			// the background-layer screen's Download adds the type from the server's address
			LayerSettingActivity layers = BackgroundFileLayersTest.openBackgroundLayers();
			layers.findViewById(R.id.button_Download).performClick();
			Intent request = shadowOf(layers).getNextStartedActivityForResult().intent;
			WfsService service = new WfsService();
			service.parseUrl("http://127.0.0.1:" + server.getPort() + "/wfs");
			BackgroundFileLayersTest.deliver(layers, request, new Intent().putExtra("LayerName", "Plots")
					.putExtra("ServerUrl", service.getFeatureUrl("plots", 0)).putExtra("LayerConfig", ""));

			// the survey's WFS update, the map on the plot, fetches both plots: the clear-cache button shows
			survey.pause().resume();
			showAt(main, 3375735.590, 528943.327);
			FunctionDispatcher.getInstance().executeFunction(FunctionType.FUNCTION_TYPE_DOWNLOAD_WFS.getId());
			ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_ok).performClick();
			View clearCache = main.findViewById(R.id.imageButton_ClearCache);
			BackgroundFileLayersTest.waitFor(() -> clearCache.getVisibility() == View.VISIBLE);
			assertEquals(View.VISIBLE, clearCache.getVisibility());
			WfsLayer plots = ((WfsFileLayer) LayerManager.getInstance().getLayer(0)).getFeature(0);
			assertEquals(2, plots.getEntityCount());
			assertTrue(plots.getEntity(1) instanceof WfsPointItem);
			// their attribute in the type's namespace is the layer's field
			assertEquals(1, plots.getFieldCount());
			assertEquals("pid", plots.getFieldName(0));
			// the WFS items keep the north in the field easting
			assertEquals(3375735.590, ((Point3D) plots.getEntity(1).getElement(0)).easting, 0.005);
			assertEquals(528943.327, ((Point3D) plots.getEntity(1).getElement(0)).northing, 0.005);

			// PL-7's ring drawn where it lies, and PL-8's cross (the layer's border green) over its blue fill
			legsDrawnWhereTheyLie(main, ring);
			Bitmap screen = showAt(main, 3375735.590, 528943.327);
			MxCadDrawPanelView panel = (MxCadDrawPanelView) main.findViewById(R.id.view_DrawPanel);
			Point plot = panel.getScreenMapConvert().coordToScreen(3375735.590, 528943.327);
			int[] at = new int[2];
			panel.getLocationInWindow(at);
			int colour = screen.getPixel(at[0] + plot.x, at[1] + plot.y);
			assertTrue(Color.green(colour) > Color.blue(colour) + 50);
		}
		finally
		{
			server.stop();
		}
	}

	/** The green of the stand-in's aerial photo (maps/aerial.png of ../shared/repro/map-layers.py). */
	private static final int AERIAL = Color.rgb(20, 160, 60);

	/**
	 * The point survey of a new project, its three points (as the other tests here) zoomed to; the map
	 * stand-in on the port serves an aerial photo the size of ../shared/repro/map-layers.py's around them
	 * from its folder, the tile maps' server ([TileServerHost]/[TileServerPort]) set to it; no network
	 * map chosen yet.
	 */
	private static MainPointSurveyActivity aerialSurvey(String project, File folder, int port) throws Exception
	{
		openProject(project);
		// the photo covers 113.995-114.010 E, 29.995-30.005 N: from the survey (114.0-114.0003, 30.0-30.0002) at
		// least 0.005 deg of longitude (480 m at 30 N) and 0.0048 deg of latitude (530 m) each way, far more than
		// the map shows after zoom all (less than 100 m across)
		writeImage(new File(folder, "aerial.png"), AERIAL);
		Files.write(new File(folder, "aerial.bbox").toPath(), "113.995 29.995 114.010 30.005".getBytes(StandardCharsets.UTF_8));
		String file = ProjectManager.getInstance().getConfigPath() + "/ConfigSystem.ini";
		IniFile ini = new IniFile();
		ini.load(file);
		ini.setString("[TileServerHost]", "127.0.0.1");
		ini.setInt("[TileServerPort]", port);
		ini.save(file);
		SystemConfig.getInstance().loadConfig();

		MainPointSurveyActivity main = pointSurvey().get();
		GisFeatureSurveyTest.recordPoint(30.0, 114.0);
		GisFeatureSurveyTest.recordPoint(30.0002, 114.0);
		GisFeatureSurveyTest.recordPoint(30.0002, 114.0003);
		zoomAll(main);
		return main;
	}

	/** The survey's network-map button, the entry of that name picked in its list. */
	private static void chooseNetworkMap(MainPointSurveyActivity main, String entry)
	{
		FunctionDispatcher.getInstance().executeFunction(FunctionType.FUNCTION_TYPE_NETWORK_MAP_DISPLAY.getId());
		Intent chooser = shadowOf(main).getNextStartedActivity();
		CustomInputActivity list = Robolectric.buildActivity(CustomInputActivity.class, chooser).setup().get();
		int index = chooser.getStringArrayListExtra("valueList").indexOf(entry);
		((ListView) list.findViewById(R.id.list_items)).performItemClick(null, index, index);
	}

	/**
	 * The colours at the top, middle and bottom of the map's middle column (a tenth of its height in from
	 * each edge), drawn again until all three are the expected colour or 240 draws have passed: a map view
	 * draws a downloaded tile only on a later draw, as the device draws it after each tile comes in.
	 */
	private static int[] topMiddleBottom(MainPointSurveyActivity main, int expected) throws Exception
	{
		View panel = main.findViewById(R.id.view_DrawPanel);
		int[] colours = new int[3];
		for (int i = 0; i < 240 && !(colours[0] == expected && colours[1] == expected && colours[2] == expected); i++)
		{
			run(2);
			Bitmap screen = show(main);
			int[] at = new int[2];
			panel.getLocationInWindow(at);
			for (int k = 0; k < 3; k++)
			{
				colours[k] = screen.getPixel(at[0] + panel.getWidth() / 2, at[1] + panel.getHeight() * (1 + 4 * k) / 10) | 0xff000000;
			}
		}
		return colours;
	}

	@Test
	public void googleTileMapChosenOnTheSurveyFillsTheMap() throws Exception
	{
		File folder = Files.createTempDirectory("aerial").toFile();
		MapServer server = new MapServer(folder);
		server.start(0);
		try
		{
			MainPointSurveyActivity main = aerialSurvey("SurveyGoogleTiles", folder, server.getPort());
			// the satellite tiles: the map view's tile cache keeps tiles by map name, and the road map's tiles of this
			// place are networkMapOfTheChosenTypeLiesUnderTheSurvey's
			chooseNetworkMap(main, NetworkMapType.NETWORK_MAP_TYPE_GOOGLE_TILE_SATELLITE.getDisplayName());
			assertEquals(NetworkMapType.NETWORK_MAP_TYPE_GOOGLE_TILE_SATELLITE, SystemConfig.getInstance().getNetworkMapType());
			int[] colours = topMiddleBottom(main, AERIAL);
			assertEquals("top", AERIAL, colours[0]);
			assertEquals("middle", AERIAL, colours[1]);
			assertEquals("bottom", AERIAL, colours[2]);
		}
		finally
		{
			server.stop();
			SystemConfig.getInstance().setNetworkMapType(NetworkMapType.NETWORK_MAP_TYPE_NULL);
			SystemConfig.getInstance().saveConfig();
		}
	}

	@Test
	public void wmsLayerChosenOnTheSurveyFillsTheMap() throws Exception
	{
		File folder = Files.createTempDirectory("aerial").toFile();
		MapServer server = new MapServer(folder);
		server.start(0);
		try
		{
			MainPointSurveyActivity main = aerialSurvey("SurveyWms", folder, server.getPort());
			// the WMS server list (kept for all projects): the stand-in's layer, WMS 1.3.0 in EPSG:4326, as the layer page keeps it
			WmsService service = new WmsService();
			service.parseUrl("http://127.0.0.1:" + server.getPort() + "/wms");
			WmsLayerConfig aerial = new WmsLayerConfig();
			aerial.name = "aerial";
			aerial.baseUrl = service.getBaseUrl();
			aerial.configUrl = service.buildGetMapUrl("&CRS=EPSG:4326&LAYERS=aerial");
			WmsLayerManager.getInstance().add(aerial);
			WmsLayerManager.getInstance().save();
			chooseNetworkMap(main, "WMS[aerial]");
			assertTrue(SystemConfig.getInstance().getNetworkMapType().isWms());
			int[] colours = topMiddleBottom(main, AERIAL);
			assertEquals("top", AERIAL, colours[0]);
			assertEquals("middle", AERIAL, colours[1]);
			assertEquals("bottom", AERIAL, colours[2]);
		}
		finally
		{
			server.stop();
			SystemConfig.getInstance().setNetworkMapType(NetworkMapType.NETWORK_MAP_TYPE_NULL);
			SystemConfig.getInstance().saveConfig();
		}
	}
}
