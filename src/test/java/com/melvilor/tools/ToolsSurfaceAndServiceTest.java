package com.melvilor.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alpha.surpro.R;
import com.melvilor.base.AppHelper;
import com.melvilor.base.widget.CustomAngleEditTextLayout;
import com.melvilor.base.IniFile;
import com.melvilor.device.command.CommandSendActivity;
import com.melvilor.device.command.DeviceLinkManager;
import com.melvilor.device.command.DeviceLinkType;
import com.melvilor.device.command.DeviceModel;
import com.melvilor.device.location.LiveLocationCache;
import com.melvilor.setting.correct.BaseCorrectParameterCalculateActivity;
import com.melvilor.software.settings.PointRecordParams;
import com.melvilor.software.settings.RecordPointConfig;
import com.melvilor.nmeaparse.FixType;
import com.melvilor.survey.MainPointSurveyActivity;
import com.melvilor.survey.WorkMode;
import com.melvilor.survey.record.RecordBase;
import app.device.link.ConnectListener;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import standin.GnssReceiver;
import java.time.Duration;
import com.melvilor.base.PointType;
import com.melvilor.coordconvert.tagBLHCoord;
import com.melvilor.coordconvert.tagCoordinateSystemParameter;
import com.melvilor.nmeaparse.tagDateTime;
import com.melvilor.nmeaparse.tagGnssRefStationItem;
import com.melvilor.project.ProjectManageActivity;
import com.melvilor.project.ProjectManager;
import com.melvilor.project.data.ProjectDatabase;
import com.melvilor.setting.coordsystem.CoordSystemManager2;
import com.melvilor.setting.coordsystem.SystemType;
import com.melvilor.software.settings.BaseCorrectData;
import com.melvilor.software.settings.SoftwareSettings;
import com.melvilor.software.settings.SystemConfig;
import com.melvilor.survey.record.GnssSurveyRecord;
import com.melvilor.survey.record.PointRecord3;
import com.melvilor.survey.triangle.TriangleNetModel;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import android.os.Looper;
import android.widget.GridView;
import static org.robolectric.Shadows.shadowOf;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ToolsSurfaceAndServiceTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private static void type(Activity activity, int id, String text)
	{
		((TextView) activity.findViewById(id)).setText(text);
	}

	private static String text(Activity activity, int id)
	{
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static void collect(View view, List<String> texts)
	{
		if (view instanceof TextView)
		{
			if (view.getVisibility() == View.VISIBLE && ((TextView) view).getText().length() > 0)
			{
				texts.add(((TextView) view).getText().toString());
			}
		}
		else if (view instanceof ViewGroup)
		{
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
			{
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}

	@Test
	public void coordinateConversionGoesThereAndBack()
	{
		Activity activity = Robolectric.buildActivity(ToolsTransformCoordinateActivity.class).setup().get();
		((CustomAngleEditTextLayout) activity.findViewById(R.id.editText_Latitude)).setValue(30.5);
		((CustomAngleEditTextLayout) activity.findViewById(R.id.editText_Longitude)).setValue(114.25);
		type(activity, R.id.editText_Height, "20");
		activity.findViewById(R.id.button_ToPlane).performClick();
		String north = text(activity, R.id.editText_North);
		String east = text(activity, R.id.editText_East);
		assertTrue(north.length() > 0 && east.length() > 0);
		assertTrue(Math.abs(Double.parseDouble(north.replaceAll("[^0-9.\\-]", ""))) > 1000000);

		// Back from the plane: the same latitude and longitude.
		((CustomAngleEditTextLayout) activity.findViewById(R.id.editText_Latitude)).setValue(0);
		((CustomAngleEditTextLayout) activity.findViewById(R.id.editText_Longitude)).setValue(0);
		activity.findViewById(R.id.button_ToGeodetic).performClick();
		assertEquals(30.5, ((CustomAngleEditTextLayout) activity.findViewById(R.id.editText_Latitude)).getValue(), 1e-6);
		assertEquals(114.25, ((CustomAngleEditTextLayout) activity.findViewById(R.id.editText_Longitude)).getValue(), 1e-6);

		// Nothing to convert when a value is missing.
		type(activity, R.id.editText_East, "");
		((CustomAngleEditTextLayout) activity.findViewById(R.id.editText_Latitude)).setValue(1);
		activity.findViewById(R.id.button_ToGeodetic).performClick();
		assertEquals(1.0, ((CustomAngleEditTextLayout) activity.findViewById(R.id.editText_Latitude)).getValue(), 1e-9);
	}

	private static Intent typedPoint(String name, double north, double east)
	{
		return new Intent().putExtra("PointName", name).putExtra("PointNorth", north).putExtra("PointEast", east).putExtra("PointHeight", 0.0);
	}

	@Test
	public void areaAndPerimeterOfTypedPoints()
	{
		ToolsAreaCalculateActivity activity = Robolectric.buildActivity(ToolsAreaCalculateActivity.class).setup().get();
		activity.onActivityResult(194, 998, typedPoint("A", 0, 0));
		activity.onActivityResult(194, 998, typedPoint("B", 0, 20));
		// Two points make no area: nothing is shown.
		activity.findViewById(R.id.button_OK).performClick();
		assertNull(ShadowDialog.getLatestDialog());

		activity.onActivityResult(194, 998, typedPoint("C", 10, 20));
		activity.onActivityResult(194, 998, typedPoint("D", 10, 0));
		activity.findViewById(R.id.button_OK).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		List<String> shown = new ArrayList<>();
		collect(dialog.getWindow().getDecorView(), shown);
		String message = String.join("\n", shown);
		// A 10 x 20 rectangle: 60 m round, 200 m², 0.02 ha.
		assertTrue(message, message.contains("60.000"));
		assertTrue(message, message.contains("200.000000"));
		assertTrue(message, message.contains("0.020000"));
	}

	@Test
	public void hectaresOfTypedPointsInAFeetProject()
	{
		SystemConfig.getInstance().setLengthUnitType(com.melvilor.base.UnitType.UNIT_TYPE_FEET_IOS);
		try
		{
			ToolsAreaCalculateActivity activity = Robolectric.buildActivity(ToolsAreaCalculateActivity.class).setup().get();
			activity.onActivityResult(194, 998, typedPoint("A", 0, 0));
			activity.onActivityResult(194, 998, typedPoint("B", 0, 20));
			activity.onActivityResult(194, 998, typedPoint("C", 10, 20));
			activity.onActivityResult(194, 998, typedPoint("D", 10, 0));
			activity.findViewById(R.id.button_OK).performClick();
			List<String> shown = new ArrayList<>();
			collect(ShadowDialog.getLatestDialog().getWindow().getDecorView(), shown);
			String message = String.join("\n", shown);
			// 200 m² are 2152.78 ft², and still 0.02 ha
			assertTrue(message, message.contains("2152.78"));
			assertTrue(message, message.contains("0.020000ha"));
		}
		finally
		{
			SystemConfig.getInstance().setLengthUnitType(com.melvilor.base.UnitType.UNIT_TYPE_METER);
		}
	}

	@Test
	public void volumeOfASurfaceAboveAReferenceHeight() throws Exception
	{
		// One triangle over (N 0,E 0), (N 0,E 10), (N 10,E 10) at heights 1, 2, 3 (DXF x east, y north).
		File dxf = folder.newFile("heap.dxf");
		try (FileWriter w = new FileWriter(dxf))
		{
			w.write("0\nSECTION\n2\nENTITIES\n0\n3DFACE\n8\n0\n10\n0\n20\n0\n30\n1\n11\n10\n21\n0\n31\n2\n12\n10\n22\n10\n32\n3\n13\n10\n23\n10\n33\n3\n0\nENDSEC\n0\nEOF\n");
		}
		TriangleNetModel surface = new TriangleNetModel();
		assertTrue(surface.loadFile(dxf.getPath()));
		surface.surfaceName = "heap";
		surface.filePath = new File(folder.getRoot(), "heap.tin").getPath();
		assertTrue(surface.saveBinary());

		ToolsVolumeCalculateActivity activity = Robolectric.buildActivity(ToolsVolumeCalculateActivity.class).setup().get();
		activity.onActivityResult(R.id.viewListLayout_Calculate, 998, new Intent().putExtra("NetTriangleItem", surface.toString()));
		type(activity, R.id.editText_ReferenceHeight, "0");
		activity.findViewById(R.id.button_Calculate).performClick();
		List<String> shown = new ArrayList<>();
		collect(activity.findViewById(R.id.resultLayout_Result), shown);
		String result = String.join("|", shown);
		// 50 m² in plan, 50.4975 m² on the slope, 50 x mean height 2 = 100 m³ above 0, none below.
		assertTrue(result, result.contains("50.0000"));
		assertTrue(result, result.contains("50.4975"));
		assertTrue(result, result.contains("100.0000"));

		// Without a reference height nothing is calculated.
		type(activity, R.id.editText_ReferenceHeight, "");
		activity.findViewById(R.id.button_Calculate).performClick();
		shown.clear();
		collect(activity.findViewById(R.id.resultLayout_Result), shown);
		assertTrue(String.join("|", shown).contains("100.0000"));
	}

	@Test
	public void ftpServerLetsTheTypedUserIn() throws Exception
	{
		int port;
		try (ServerSocket probe = new ServerSocket(0))
		{
			port = probe.getLocalPort();
		}
		Activity activity = Robolectric.buildActivity(FtpServiceActivity.class).setup().get();
		type(activity, R.id.editText_Port, String.valueOf(port));
		type(activity, R.id.editText_User, "field");
		type(activity, R.id.editText_Password, "secret");
		activity.findViewById(R.id.button_Start).performClick();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.button_Stop).getVisibility());
		assertTrue(text(activity, R.id.textView_Address).endsWith(":" + port));

		try (Socket socket = new Socket("127.0.0.1", port))
		{
			socket.setSoTimeout(5000);
			BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "US-ASCII"));
			PrintWriter out = new PrintWriter(new OutputStreamWriter(socket.getOutputStream(), "US-ASCII"), true);
			assertTrue(in.readLine().startsWith("220"));
			out.print("USER field\r\n");
			out.flush();
			assertTrue(in.readLine().startsWith("331"));
			out.print("PASS wrong\r\n");
			out.flush();
			assertTrue(in.readLine().startsWith("530"));
			out.print("USER field\r\n");
			out.flush();
			assertTrue(in.readLine().startsWith("331"));
			out.print("PASS secret\r\n");
			out.flush();
			assertTrue(in.readLine().startsWith("230"));
		}

		activity.findViewById(R.id.button_Stop).performClick();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.button_Start).getVisibility());
		try (ServerSocket again = new ServerSocket(port))
		{
			// The port is free again once stopped.
		}
	}

	private static Intent geodetic(double latitude, double longitude)
	{
		return new Intent().putExtra("Latitude", latitude).putExtra("Longitude", longitude).putExtra("Altitude", 0.0);
	}

	@Test
	public void abLineHeadingAndLengthFromTwoPickedPoints()
	{
		SoftwareSettings.getInstance().setStartPointEditable(false);
		SoftwareSettings.getInstance().setEndPointEditable(false);
		ToolsABLineActivity activity = Robolectric.buildActivity(ToolsABLineActivity.class).setup().get();
		// A to B due north along the zone's central meridian (117°E): heading 0, 0.001° of
		// latitude at 30°N on the UTM grid (scale 0.9996).
		activity.onActivityResult(R.id.viewListLayoutStartPoint, 998, geodetic(30.0, 117.0));
		activity.onActivityResult(R.id.viewListLayoutEndPoint, 998, geodetic(30.001, 117.0));
		List<String> shown = new ArrayList<>();
		collect(activity.findViewById(R.id.linearLayout_Result), shown);
		assertEquals(4, shown.size());
		assertEquals("0°00′00.0000″", shown.get(1));
		assertEquals("110.808m", shown.get(3));

		// B to A the other way round: due south.
		activity.onActivityResult(R.id.viewListLayoutStartPoint, 998, geodetic(30.001, 117.0));
		activity.onActivityResult(R.id.viewListLayoutEndPoint, 998, geodetic(30.0, 117.0));
		shown.clear();
		collect(activity.findViewById(R.id.linearLayout_Result), shown);
		assertEquals("180°00′00.0000″", shown.get(1));

		// A point never picked leaves no result.
		activity.onActivityResult(R.id.viewListLayoutEndPoint, 998, geodetic(0, 0));
		shown.clear();
		collect(activity.findViewById(R.id.linearLayout_Result), shown);
		assertEquals(0, shown.size());
	}

	private static void waitFor(java.util.function.BooleanSupplier done) throws Exception
	{
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++)
		{
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}

	@Test
	public void adjustStationRefreshMovesTheGroupsPointsByTheNewCorrection() throws Exception
	{
		ProjectManager manager = ProjectManager.getInstance();
		String root = manager.getProjectsPath();
		new File(root).mkdirs();
		Robolectric.buildActivity(ProjectManageActivity.class).setup();
		assertTrue(manager.createProject(root, "Refresh", "", "", "2026-01-02 03:04:05", SystemType.SYSTEM_TYPE_LOCAL, new tagCoordinateSystemParameter()));

		// One RTK point measured from one reference station, with no base correction yet.
		PointRecord3 point = new PointRecord3(PointType.POINT_TYPE_SURVEY_SMOOTH);
		point.name = "R1";
		GnssSurveyRecord record = point.surveyRecord;
		record.setLatitude(30.0);
		record.setLongitude(114.0);
		record.setAltitude(10.0);
		tagDateTime time = new tagDateTime();
		time.setYear(2026);
		time.setMonth(1);
		time.setDay(2);
		time.setHour(3);
		record.setDateTime(time);
		point.surveyRecord.setRecordDateTime(time);
		tagGnssRefStationItem base = new tagGnssRefStationItem();
		base.setBaseId("0007");
		base.setLatitude(30.01);
		base.setLongitude(114.01);
		base.setDateTime(time);
		record.setRefStation(base);
		// Saved with the point, as the survey does.
		assertTrue(ProjectDatabase.getInstance().insertRefStation(base));
		record.recalculateCoords();
		record.setNeCoord(CoordSystemManager2.getInstance().blhToNeh(record.getBlhCoord().getLatitude(), record.getBlhCoord().getLongitude(), record.getBlhCoord().getHeight()));
		assertTrue(ProjectDatabase.getInstance().insertPoint(point) >= 0);
		tagBLHCoord before = new tagBLHCoord();
		before.copyFrom(ProjectDatabase.getInstance().getAllNonDeletedPoints().get(0).getCoord());
		double northBefore = ProjectDatabase.getInstance().getAllNonDeletedPoints().get(0).getNehCoord().getNorth();

		ToolsRefreshAdjustStationActivity activity = Robolectric.buildActivity(ToolsRefreshAdjustStationActivity.class).setup().get();
		GridView grid = activity.findViewById(R.id.gridView_DataList);
		waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 1);

		// The group opens the correction screen with its (still empty) correction.
		activity.onItemClicked(0);
		Intent open = shadowOf(activity).getNextStartedActivity();
		assertEquals(0, open.getIntExtra("Position", -1));
		assertTrue(open.hasExtra("BaseCorrectParameter"));

		// A new base correction of 0.0001° north comes back and is applied to the group's points.
		BaseCorrectData correction = new BaseCorrectData();
		correction.timeTag = "20260102040506";
		correction.baseName = "0007";
		correction.correctOffset.setLatitude(0.0001);
		activity.onActivityResult(R.id.button_Apply, 998, new Intent().putExtra("Position", 0).putExtra("BaseCorrectParameter", correction.toString()));
		waitFor(() -> "20260102040506".equals(ProjectDatabase.getInstance().getAllNonDeletedPoints().get(0).surveyRecord.getAntennaKey()));
		waitFor(() -> "20260102040506".equals(((BaseStationItem) grid.getAdapter().getItem(0)).getCorrectKey()));
		PointRecord3 after = ProjectDatabase.getInstance().getAllNonDeletedPoints().get(0);
		assertEquals(before.getLatitude() + 0.0001, after.getCoord().getLatitude(), 1e-9);
		assertEquals(before.getLongitude(), after.getCoord().getLongitude(), 1e-9);
		// The plane coordinate is worked out again from the corrected position.
		assertEquals(CoordSystemManager2.getInstance().blhToNeh(before.getLatitude() + 0.0001, before.getLongitude(), before.getHeight()).getNorth(),
				after.getNehCoord().getNorth(), 1e-6);
		assertTrue(Math.abs(after.getNehCoord().getNorth() - northBefore) > 1.0);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void tecMapShowsTheImageAtTheAddressOfTheSettings() throws Exception
	{
		// a 72 x 36 map, all red
		java.awt.image.BufferedImage map = new java.awt.image.BufferedImage(72, 36, java.awt.image.BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 72; x++) {
			for (int y = 0; y < 36; y++) {
				map.setRGB(x, y, 0xFF0000);
			}
		}
		File image = folder.newFile("tec.jpg");
		javax.imageio.ImageIO.write(map, "jpg", image);
		standin.TecMapServer server = new standin.TecMapServer(image);
		server.start(0);
		try {
			SystemConfig.getInstance().saveConfig();
			String path = ProjectManager.getInstance().getConfigPath() + "/ConfigSystem.ini";
			IniFile ini = new IniFile();
			ini.load(path);
			ini.setString("[TecMapAddress]", "http://127.0.0.1:" + server.getPort() + "/TEC/TECmapData/TECMAPHOUR.jpg");
			ini.save(path);
			SystemConfig.getInstance().loadConfig();

			// the tools menu's TEC map entry
			ToolsTecMapActivity screen = Robolectric.buildActivity(ToolsTecMapActivity.class).setup().get();
			// the map fills a view of its own size: its middle turns red once it is in
			View view = screen.findViewById(R.id.drawTecMapView);
			view.layout(0, 0, 72, 36);
			android.graphics.Bitmap shown = android.graphics.Bitmap.createBitmap(72, 36, android.graphics.Bitmap.Config.ARGB_8888);
			int middle = 0;
			for (int i = 0; i < 300 && android.graphics.Color.red(middle) < 200; i++) {
				Thread.sleep(10);
				shadowOf(Looper.getMainLooper()).idle();
				view.draw(new android.graphics.Canvas(shown));
				middle = shown.getPixel(36, 18);
			}
			assertTrue(Integer.toHexString(middle), android.graphics.Color.red(middle) > 200 && android.graphics.Color.green(middle) < 60 && android.graphics.Color.blue(middle) < 60);
		} finally {
			server.stop();
		}
	}

	/** Waits for a job that runs on the receiver's own time, the main looper's clock going along. */
	private static void waitForReceiver(java.util.function.BooleanSupplier done) throws Exception
	{
		long end = System.currentTimeMillis() + 30000;
		while (!done.getAsBoolean() && System.currentTimeMillis() < end)
		{
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		assertTrue(done.getAsBoolean());
	}

	@Test
	public void stationRefreshListsTheReceiversBaseAndShowsTheCorrectionAtThePoint() throws Exception
	{
		ProjectManager manager = ProjectManager.getInstance();
		new File(manager.getProjectsPath()).mkdirs();
		Robolectric.buildActivity(ProjectManageActivity.class).setup();
		// a plane whose central meridian passes through the site: grid north and east are the local ones there
		tagCoordinateSystemParameter plane = new tagCoordinateSystemParameter();
		plane.getProjectParameter().setCentralMeridian(114.25);
		assertTrue(manager.createProject(manager.getProjectsPath(), "Stations", "", "", "2026-01-02 03:04:05", SystemType.SYSTEM_TYPE_LOCAL, plane));
		PointRecordParams params = RecordPointConfig.getInstance().getCurrentCondition();
		params.fixType = FixType.FIX_TYPE_FIXED;
		params.minSatellites = 0;
		params.diffAge = 0;
		params.recordInterval = 1;

		// a fixed receiver working from base 7, on the connect page's TCP link
		GnssReceiver receiver = new GnssReceiver(30.5, 114.25, 20.0, 4, 0, 0);
		receiver.setBase("0007", 30.51, 114.26, 25.0);
		receiver.start(0);
		try
		{
			AppHelper.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
			DeviceLinkManager link = DeviceLinkManager.getInstance();
			link.initContext(RuntimeEnvironment.getApplication());
			link.setConnectionTypeWithFlags(DeviceLinkType.NETWORK_TCP, 115200);
			link.setDeviceType(DeviceModel.TYPE_MODEL_TX_RTK);
			link.sendSetting("127.0.0.1:" + receiver.getPort());
			assertTrue(link.connect());
			Intent[] send = new Intent[1];
			waitForReceiver(() -> send[0] != null || (send[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
			assertEquals(CommandSendActivity.class.getName(), send[0].getComponent().getClassName());
			Activity queries = Robolectric.buildActivity(CommandSendActivity.class, send[0]).setup().get();
			waitForReceiver(queries::isFinishing);
			waitForReceiver(() -> LiveLocationCache.getInstance().getRefStation() != null);
			assertEquals("7", LiveLocationCache.getInstance().getRefStation().getBaseId());

			// a point of the menu's point survey carries the base
			Intent survey = new Intent(RuntimeEnvironment.getApplication(), MainPointSurveyActivity.class);
			survey.putExtra("SurveyWordModeId", WorkMode.WORK_MODE_SURVEY.getCode());
			Robolectric.buildActivity(MainPointSurveyActivity.class, survey).setup();
			RecordBase.getInstance().resetRecord();
			waitForReceiver(() -> ProjectDatabase.getInstance().getAllNonDeletedPoints().size() == 1);
			PointRecord3 point = ProjectDatabase.getInstance().getAllNonDeletedPoints().get(0);
			assertEquals("7", point.surveyRecord.getRefStation().getBaseId());

			// the station refresh lists the base; its correction screen takes the point and its known coordinates,
			// 0.100 m north, 0.085 m west and 0.050 m above it
			ToolsRefreshAdjustStationActivity refresh = Robolectric.buildActivity(ToolsRefreshAdjustStationActivity.class).setup().get();
			GridView grid = refresh.findViewById(R.id.gridView_DataList);
			waitForReceiver(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 1);
			refresh.onItemClicked(0);
			BaseCorrectParameterCalculateActivity correct = Robolectric.buildActivity(BaseCorrectParameterCalculateActivity.class,
					shadowOf(refresh).getNextStartedActivityForResult().intent).setup().get();
			correct.findViewById(R.id.linearLayout_GnssPoint).findViewById(R.id.linearLayout_Content).performClick();
			ShadowActivity.IntentForResult pick = shadowOf(correct).getNextStartedActivityForResult();
			shadowOf(correct).receiveResult(pick.intent, 998, new Intent().putExtra("ObjectID", point.recordId));
			correct.findViewById(R.id.linearLayout_KnownPoint).findViewById(R.id.linearLayout_Content).performClick();
			pick = shadowOf(correct).getNextStartedActivityForResult();
			shadowOf(correct).receiveResult(pick.intent, 998, new Intent().putExtra("ObjectID", -1L)
					.putExtra("PointNorth", point.getNehCoord().getNorth() + 0.100)
					.putExtra("PointEast", point.getNehCoord().getEast() - 0.085)
					.putExtra("PointHeight", point.getNehCoord().getHeight() + 0.050));
			// shown at the point, the correction is the typed offset (at longitude 0 the east part
			// would lack cos(30.5 deg) = 0.862 and show -0.085 / 0.862 = -0.099)
			List<String> shown = new ArrayList<>();
			collect(correct.findViewById(R.id.linearLayout_Result), shown);
			assertTrue(shown.toString(), shown.contains("0.100m") && shown.contains("-0.085m") && shown.contains("0.050m"));
		}
		finally
		{
			DeviceLinkManager.getInstance().setReconnect(false);
			DeviceLinkManager.getInstance().disconnect();
			receiver.stop();
		}
	}
}
