package com.melvilor.project.format;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.alpha.surpro.R;
import com.melvilor.base.PointType;
import com.melvilor.base.UnitType;
import com.melvilor.cloud.FunctionType;
import com.melvilor.coordconvert.tagCoordinateSystemParameter;
import com.melvilor.nmeaparse.tagDateTime;
import com.melvilor.nmeaparse.tagGnssRefStationItem;
import com.melvilor.lineroadlib.tagRoadSectionItem;
import com.melvilor.project.ProjectManageActivity;
import com.melvilor.project.ProjectManager;
import com.melvilor.project.data.ProjectDatabase;
import com.melvilor.setting.coordsystem.CoordSystemManager2;
import com.melvilor.setting.coordsystem.SystemType;
import com.melvilor.software.settings.SystemConfig;
import com.melvilor.survey.record.PointRecord3;
import com.melvilor.survey.road.DesignRoadSectionActivity;
import com.melvilor.survey.road.RoadDesignActivity;
import com.melvilor.survey.road.StakeRoadManager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class SectionImportAndSurveyReportTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private static void openProject(String name)
	{
		ProjectManager manager = ProjectManager.getInstance();
		String root = manager.getProjectsPath();
		new File(root).mkdirs();
		Robolectric.buildActivity(ProjectManageActivity.class).setup();
		assertTrue(manager.createProject(root, name, "ann", "", "2026-01-02 03:04:05", SystemType.SYSTEM_TYPE_LOCAL, new tagCoordinateSystemParameter()));
	}

	@Test
	public void crossSectionFileImportedFromTheRoadSectionScreen() throws Exception
	{
		openProject("Sections");
		new File(ProjectManager.getInstance().getRoadPath()).mkdirs();
		StakeRoadManager.getInstance().clear();
		RoadDesignActivity road = Robolectric.buildActivity(RoadDesignActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), RoadDesignActivity.class)).setup().get();
		road.findViewById(R.id.linearLayout_RoadSection).performClick();
		DesignRoadSectionActivity design = Robolectric.buildActivity(DesignRoadSectionActivity.class,
				shadowOf(road).getNextStartedActivity()).setup().get();

		// the import screen opened for the standard cross-section type hands the picked file back
		design.findViewById(R.id.button_Import).performClick();
		ShadowActivity designShadow = shadowOf(design);
		Intent importRequest = designShadow.getNextStartedActivityForResult().intent;
		DataFormatImportActivityV2 importer = Robolectric.buildActivity(DataFormatImportActivityV2.class, importRequest).setup().get();
		importer.findViewById(R.id.button_OK).performClick();
		ShadowActivity importShadow = shadowOf(importer);
		Intent picker = importShadow.getNextStartedActivityForResult().intent;
		int formatKeyId = picker.getIntExtra("FormatKeyId", -1);
		assertEquals(FormatType.FormatType_FIX_CSV1.getCode(), formatKeyId);
		File file = folder.newFile("sections.csv");
		// name, width, slope, elevation difference; the header row is passed over
		Files.write(file.toPath(), "Name,Width,Slope,Diff\r\nLane,3.5,-2,0\r\nShoulder,1.25,-4,-0.05\r\n".getBytes(SystemConfig.getInstance().getEffectiveTextEncoding()));
		importShadow.receiveResult(picker, 998, new Intent().putExtra("RootPath", file.getPath()).putExtra("FormatKeyId", formatKeyId));
		assertTrue(importer.isFinishing());
		assertEquals(998, importShadow.getResultCode());

		designShadow.receiveResult(importRequest, 998, importShadow.getResultIntent());
		StakeRoadManager manager = StakeRoadManager.getInstance();
		for (int i = 0; i < 300 && manager.getRoadSectionCountOnSide(false) < 2; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
		// the page shown first is the left side: the file replaces its sections
		assertEquals(2, manager.getRoadSectionCountOnSide(false));
		tagRoadSectionItem shoulder = new tagRoadSectionItem();
		manager.getRoadSectionItem(false, 1, shoulder);
		assertEquals("Shoulder", shoulder.getName());
		assertEquals(1.25, shoulder.getWidth(), 1e-9);
		assertEquals(-4, shoulder.getSlope(), 1e-9);
		assertEquals(-0.05, shoulder.getHeightDiff(), 1e-9);

		// in feet, widths and height differences are converted, the slope (a percentage) is not
		RoadStandardSectionFormat format = RoadStandardSectionFormat.getInstance();
		File feet = folder.newFile("feet.csv");
		Files.write(feet.toPath(), "Lane,10,-2,1\r\n".getBytes(StandardCharsets.US_ASCII));
		format.setHeightDatum(UnitType.UNIT_TYPE_FEET_IOS);
		try {
			assertTrue(format.importFile(formatKeyId, feet.getPath()));
		} finally {
			format.setHeightDatum(null);
		}
		tagRoadSectionItem lane = format.getItems().get(0);
		assertEquals(3.048, lane.getWidth(), 1e-9);
		assertEquals(-2, lane.getSlope(), 1e-9);
		assertEquals(0.3048, lane.getHeightDiff(), 1e-9);

		// a file with no row of numbers imports nothing
		File empty = folder.newFile("none.csv");
		Files.write(empty.toPath(), "Name,Width,Slope,Diff\r\n".getBytes(StandardCharsets.US_ASCII));
		assertFalse(RoadStandardSectionFormat.getInstance().importFile(formatKeyId, empty.getPath()));
	}

	@Test
	public void crossSectionFileSavedAsUtf16LittleEndianImportsEveryRow() throws Exception
	{
		// Notepad's "Unicode": FF FE, then two bytes a character, low byte first
		File file = folder.newFile("sections16.csv");
		Files.write(file.toPath(), "\uFEFFName,Width,Slope,Diff\r\n车道,3.5,-2,0\r\nShoulder,1.25,-4,-0.05\r\n".getBytes(StandardCharsets.UTF_16LE));
		RoadStandardSectionFormat format = RoadStandardSectionFormat.getInstance();
		assertTrue(format.importFile(FormatType.FormatType_FIX_CSV1.getCode(), file.getPath()));
		assertEquals(2, format.getItems().size());
		assertEquals("车道", format.getItems().get(0).getName());
		assertEquals(3.5, format.getItems().get(0).getWidth(), 1e-9);
		assertEquals("Shoulder", format.getItems().get(1).getName());
		assertEquals(-0.05, format.getItems().get(1).getHeightDiff(), 1e-9);
	}

	@Test
	public void superWideningFileSavedAsUtf16ImportsEveryRow() throws Exception
	{
		// mileage and width (the change type left out) after a header, in UTF-16 with its byte-order mark
		File file = folder.newFile("widen16.csv");
		Files.write(file.toPath(), "Mileage,Width\r\n100,0.5\r\n120.25,0.75\r\n".getBytes(StandardCharsets.UTF_16));
		RoadSuperWidenFormat format = RoadSuperWidenFormat.getInstance();
		assertTrue(format.loadItems(FormatType.FormatType_FIX_CSV1.getCode(), file.getPath()));
		assertEquals(2, format.getItems().size());
		assertEquals(100, format.getItems().get(0).getMileage(), 1e-9);
		assertEquals(120.25, format.getItems().get(1).getMileage(), 1e-9);
		assertEquals(0.75, format.getItems().get(1).getWidth(), 1e-9);
	}

	@Test
	public void superElevationSlopeIsNotALength() throws Exception
	{
		// mileage, slope, change type in a feet project: the mileage is converted, the slope is not
		RoadSuperHighFormat format = RoadSuperHighFormat.getInstance();
		File feet = folder.newFile("super.csv");
		Files.write(feet.toPath(), "100,-0.02,0\r\n".getBytes(StandardCharsets.US_ASCII));
		format.setHeightDatum(UnitType.UNIT_TYPE_FEET_IOS);
		try {
			assertTrue(format.importFile(FormatType.FormatType_FIX_CSV1.getCode(), feet.getPath()));
			assertEquals(30.48, format.getItems().get(0).getMileage(), 1e-9);
			assertEquals(-0.02, format.getItems().get(0).getSlope(), 1e-12);

			// and it is written back as it was read
			File out = new File(folder.getRoot(), "super-out.csv");
			assertTrue(format.checkValue(FormatType.FormatType_FIX_CSV1.getCode(), out.getPath()));
			String text = new String(Files.readAllBytes(out.toPath()), SystemConfig.getInstance().getEffectiveTextEncoding());
			assertEquals("100.000,-0.020,0,\r\n", text);
		} finally {
			format.setHeightDatum(null);
		}
	}

	@Test
	public void htmlReportListsTheSurveyedPoints() throws Exception
	{
		openProject("SurveyReport");
		PointRecord3 point = new PointRecord3(PointType.POINT_TYPE_SURVEY_SMOOTH);
		point.name = "G7";
		point.code = "MH";
		point.surveyRecord.setLatitude(30.0);
		point.surveyRecord.setLongitude(114.0);
		point.surveyRecord.setAltitude(10.0);
		tagDateTime time = new tagDateTime();
		time.setYear(2026);
		time.setMonth(1);
		time.setDay(2);
		time.setHour(3);
		point.surveyRecord.setDateTime(time);
		point.surveyRecord.setRecordDateTime(time);
		tagGnssRefStationItem base = new tagGnssRefStationItem();
		base.setBaseId("0042");
		base.setDateTime(time);
		point.surveyRecord.setRefStation(base);
		assertTrue(ProjectDatabase.getInstance().insertRefStation(base));
		point.surveyRecord.recalculateCoords();
		point.surveyRecord.setNeCoord(CoordSystemManager2.getInstance().blhToNeh(30.0, 114.0, 10.0));
		assertTrue(ProjectDatabase.getInstance().insertPoint(point) >= 0);
		double north = point.getNehCoord().getNorth();

		FormatFieldList formats = FormatFieldList.getInstance();
		formats.clearSelection();
		File dir = new File(ProjectManager.getInstance().getProjectExportPath());
		dir.mkdirs();
		File html = new File(dir, "survey.html");
		assertTrue(formats.checkValue(FormatType.FormatType_DOL_HTML.getCode(), html.getPath()));
		String page = new String(Files.readAllBytes(html.toPath()), StandardCharsets.UTF_8);
		// the survey part has one table for the point: its name, code, grid north and base
		assertTrue(page, page.contains(">G7</td>") && page.contains(">MH</td>"));
		assertTrue(page, page.contains(com.melvilor.base.TextUtil.formatDouble(north, 4)));
		assertTrue(page, page.contains(">0042</td>"));
		assertTrue(page, page.trim().endsWith("</html>"));
	}

	@Test
	public void sharedPointListTypedWithFullWidthCommasIsReceived() throws Exception
	{
		openProject("SharedPoints");
		// what a share code brings for the point library: name, code, N, E, H, coordinate kind
		FunctionType.TYPE_FUNCTION_POINT_LIST.execute("K9，WALL，3400020.5，500010.25，12.75，NEH\n", "", false);
		PointRecord3 received = null;
		for (long id : ProjectDatabase.getInstance().getAllPointIds()) {
			PointRecord3 point = ProjectDatabase.getInstance().getPoint(id);
			if ("K9".equals(point.name)) {
				received = point;
			}
		}
		assertTrue(received != null);
		assertEquals("WALL", received.code);
		assertEquals(3400020.5, received.getNehCoord().getNorth(), 1e-6);
		assertEquals(500010.25, received.getNehCoord().getEast(), 1e-6);
		assertEquals(12.75, received.getNehCoord().getHeight(), 1e-6);
	}
}
