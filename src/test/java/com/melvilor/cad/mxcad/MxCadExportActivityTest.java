package com.melvilor.cad.mxcad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;

import com.alpha.surpro.R;
import com.melvilor.base.PointType;
import com.melvilor.base.widget.CustomCheckButton;
import com.melvilor.coordconvert.tagCoordinateSystemParameter;
import com.melvilor.project.ProjectManageActivity;
import com.melvilor.project.ProjectManager;
import com.melvilor.project.data.CadDataManager;
import com.melvilor.project.data.PointLibraryActivityV2;
import com.melvilor.project.data.ProjectDatabase;
import com.melvilor.project.data.StakeoutPointManager;
import com.melvilor.setting.coordsystem.SystemType;
import com.melvilor.survey.MainPointSurveyActivity;
import com.melvilor.survey.WorkMode;
import com.melvilor.survey.display.FunctionDispatcher;
import com.melvilor.survey.display.FunctionType;
import com.melvilor.survey.record.PointRecord3;
import com.melvilor.testutil.Finger;

import app.cad.entity.CadLayer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class MxCadExportActivityTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private static void waitFor(BooleanSupplier done) throws Exception
	{
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++)
		{
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}

	private MxCadExportActivity export(File target) throws Exception
	{
		return export(target, false, true);
	}

	private MxCadExportActivity export(File target, boolean cadMap, boolean pointLibrary) throws Exception
	{
		// As the survey data export starts it for a CAD format: the path already chosen.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MxCadExportActivity.class).putExtra("RootPath", target.getPath());
		MxCadExportActivity activity = Robolectric.buildActivity(MxCadExportActivity.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		((CustomCheckButton) activity.findViewById(R.id.checkButton_CadMap)).setChecked(cadMap);
		((CustomCheckButton) activity.findViewById(R.id.checkButton_PointLibrary)).setChecked(pointLibrary);
		activity.findViewById(R.id.button_Export).performClick();
		return activity;
	}

	@Test
	public void surveyPointsAreExportedToDxfAndDwgIsRefused() throws Exception
	{
		ProjectManager manager = ProjectManager.getInstance();
		String root = manager.getProjectsPath();
		new File(root).mkdirs();
		Robolectric.buildActivity(ProjectManageActivity.class).setup();
		assertTrue(manager.createProject(root, "Export", "", "", "2026-01-02 03:04:05", SystemType.SYSTEM_TYPE_LOCAL, new tagCoordinateSystemParameter()));
		PointRecord3 point = new PointRecord3(PointType.POINT_TYPE_INPUT);
		point.name = "K7";
		point.plainRecord.neh.setNorth(3400020.5);
		point.plainRecord.neh.setEast(500010.25);
		point.plainRecord.neh.setHeight(12.75);
		ProjectDatabase.getInstance().insertPoint(point);
		StakeoutPointManager.getInstance().reloadFromSurvey();

		File dxf = new File(folder.getRoot(), "survey.dxf");
		MxCadExportActivity activity = export(dxf);
		waitFor(() -> activity.isFinishing() || dxf.exists());
		waitFor(() -> shadowOf(activity).getResultCode() == 998);
		assertEquals(dxf.getPath(), shadowOf(activity).getResultIntent().getStringExtra("RootPath"));
		String text = new String(Files.readAllBytes(dxf.toPath()), StandardCharsets.ISO_8859_1);
		// The point sits at DXF x = east, y = north, with its name beside it.
		assertTrue(text.contains("POINT"));
		assertTrue(text.contains("500010.25"));
		assertTrue(text.contains("3400020.5"));
		assertTrue(text.contains("K7"));

		// A DWG target can't be written: nothing is made and no path goes back.
		File dwg = new File(folder.getRoot(), "survey.dwg");
		MxCadExportActivity refused = export(dwg);
		waitFor(() -> refused.findViewById(R.id.waittingLayout).getVisibility() != android.view.View.VISIBLE && !MxFunction_isBusy());
		Thread.sleep(50);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dwg.exists());
		assertFalse(shadowOf(refused).getResultCode() == 998);
	}

	private static long point(String name, double north, double east, double height)
	{
		PointRecord3 point = new PointRecord3(PointType.POINT_TYPE_INPUT);
		point.name = name;
		point.plainRecord.neh.setNorth(north);
		point.plainRecord.neh.setEast(east);
		point.plainRecord.neh.setHeight(height);
		return ProjectDatabase.getInstance().insertPoint(point);
	}

	/** The draw tool's vertices, each taken from the point library as its button does. */
	private static void draw(MainPointSurveyActivity screen, FunctionType tool, long... points)
	{
		FunctionDispatcher.getInstance().executeFunction(tool.getId());
		shadowOf(Looper.getMainLooper()).idle();
		for (long id : points)
		{
			screen.findViewById(R.id.button_function_value_library).performClick();
			Intent library = shadowOf(screen).getNextStartedActivityForResult().intent;
			assertEquals(PointLibraryActivityV2.class.getName(), library.getComponent().getClassName());
			shadowOf(screen).receiveResult(library, 998, new Intent().putExtra("ObjectID", id));
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(View.VISIBLE, screen.findViewById(R.id.button_function_finish).getVisibility());
		screen.findViewById(R.id.button_function_finish).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void aLineAndAPolylineDrawnWithTheCadEditToolsAreExportedWithEastAsX() throws Exception
	{
		ProjectManager manager = ProjectManager.getInstance();
		new File(manager.getProjectsPath()).mkdirs();
		Robolectric.buildActivity(ProjectManageActivity.class).setup();
		assertTrue(manager.createProject(manager.getProjectsPath(), "Drawn", "", "", "2026-01-02 03:04:05", SystemType.SYSTEM_TYPE_LOCAL, new tagCoordinateSystemParameter()));
		long a = point("A", 3400000, 500000, 10);
		long b = point("B", 3400030, 500040, 11);
		long c = point("C", 3400030, 500080, 12);

		// Main menu, CAD edit: a line A-C, then a polyline through A, B and C (three vertices).
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainPointSurveyActivity.class);
		intent.putExtra("SurveyWordModeId", WorkMode.WORK_MODE_CAD_EDIT.getCode());
		MainPointSurveyActivity screen = Robolectric.buildActivity(MainPointSurveyActivity.class, intent).setup().get();
		waitFor(() -> CadSettings.initialized);
		draw(screen, FunctionType.FUNCTION_TYPE_CAD_DRAW_LINE, a, c);
		draw(screen, FunctionType.FUNCTION_TYPE_CAD_DRAW_POLYLINE, a, b, c);
		CadLayer layer = CadDataManager.getInstance().getCurrentLayer();
		assertEquals(2, layer.getEntityCount());
		assertEquals(3, layer.getEntity(1).getElementCount());

		File dxf = new File(folder.getRoot(), "drawn.dxf");
		MxCadExportActivity activity = export(dxf, true, false);
		waitFor(() -> shadowOf(activity).getResultCode() == 998);
		String text = new String(Files.readAllBytes(dxf.toPath()), StandardCharsets.ISO_8859_1).replace("\r\n", "\n");
		// DXF x (groups 10/11) is the east, y (20/21) the north and z the height: A-C as a LINE,
		// A, B, C as the polyline's vertices.
		assertTrue(text.contains("LINE\n8\n0\n10\n500000\n20\n3400000\n30\n10\n11\n500080\n21\n3400030\n31\n12\n"));
		String polyline = text.substring(text.indexOf("POLYLINE"));
		assertTrue(polyline.contains("VERTEX\n8\n0\n10\n500000\n20\n3400000\n"));
		assertTrue(polyline.contains("VERTEX\n8\n0\n10\n500040\n20\n3400030\n"));
		assertTrue(polyline.contains("VERTEX\n8\n0\n10\n500080\n20\n3400030\n"));
	}

	@Test
	public void segmentLengthsAreExportedAtTheirSegments() throws Exception
	{
		ProjectManager manager = ProjectManager.getInstance();
		new File(manager.getProjectsPath()).mkdirs();
		Robolectric.buildActivity(ProjectManageActivity.class).setup();
		assertTrue(manager.createProject(manager.getProjectsPath(), "Lengths", "", "", "2026-01-02 03:04:05", SystemType.SYSTEM_TYPE_LOCAL, new tagCoordinateSystemParameter()));
		long a = point("A", 3400000, 500000, 10);
		long b = point("B", 3400030, 500040, 11);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainPointSurveyActivity.class);
		intent.putExtra("SurveyWordModeId", WorkMode.WORK_MODE_CAD_EDIT.getCode());
		MainPointSurveyActivity screen = Robolectric.buildActivity(MainPointSurveyActivity.class, intent).setup().get();
		waitFor(() -> CadSettings.initialized);
		draw(screen, FunctionType.FUNCTION_TYPE_CAD_DRAW_POLYLINE, a, b);

		// Exported with the lengths ticked: the 50 m label of A-B sits at its middle, x east, y north.
		File dxf = new File(folder.getRoot(), "lengths.dxf");
		MxCadExportActivity activity = Robolectric.buildActivity(MxCadExportActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), MxCadExportActivity.class).putExtra("RootPath", dxf.getPath())).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		((CustomCheckButton) activity.findViewById(R.id.checkButton_CadMap)).setChecked(true);
		((CustomCheckButton) activity.findViewById(R.id.checkButton_PointLibrary)).setChecked(false);
		((CheckBox) activity.findViewById(R.id.checkButton_Length)).setChecked(true);
		activity.findViewById(R.id.button_Export).performClick();
		waitFor(() -> shadowOf(activity).getResultCode() == 998);
		String text = new String(Files.readAllBytes(dxf.toPath()), StandardCharsets.ISO_8859_1).replace("\r\n", "\n");
		assertTrue(text.contains("\n10\n500020\n20\n3400015\n"));
	}

	@Test
	@Config(qualifiers = "w360dp-h640dp-xhdpi")
	public void aFingerOnPointLibraryHidesThePointOptions() throws Exception
	{
		// As the survey data export starts it for a CAD format, on a phone-sized screen.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MxCadExportActivity.class).putExtra("RootPath", new File(folder.getRoot(), "a.dxf").getPath());
		MxCadExportActivity activity = Robolectric.buildActivity(MxCadExportActivity.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(((CustomCheckButton) activity.findViewById(R.id.checkButton_PointLibrary)).isChecked());
		assertTrue(activity.findViewById(R.id.checkButton_Name).isShown());

		// Unticked, the point library's options (name, code, colours, digits...) go with it.
		Finger.tapText(activity, "Point Library");
		assertFalse(((CustomCheckButton) activity.findViewById(R.id.checkButton_PointLibrary)).isChecked());
		assertFalse(activity.findViewById(R.id.checkButton_Name).isShown());
		assertFalse(activity.findViewById(R.id.editText_TextHeight).isShown());
		Finger.find(activity.getWindow().getDecorView(), activity.getString(R.string.button_ok));
	}

	@Test
	public void settingsSavedByAnOlderVersionAreRestored() throws Exception
	{
		// An older save ends after the code colour (13 fields): CAD map on, point library off.
		RuntimeEnvironment.getApplication().getSharedPreferences("CADExport_Config", 0).edit()
				.putString("ExportDxfConfig", "1|0|0|1|0|0|0|7|0|1|0|0|0").commit();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MxCadExportActivity.class).putExtra("RootPath", new File(folder.getRoot(), "a.dxf").getPath());
		MxCadExportActivity activity = Robolectric.buildActivity(MxCadExportActivity.class, intent).setup().get();
		assertTrue(((CustomCheckButton) activity.findViewById(R.id.checkButton_CadMap)).isChecked());
		assertFalse(((CustomCheckButton) activity.findViewById(R.id.checkButton_PointLibrary)).isChecked());
	}

	private static boolean MxFunction_isBusy()
	{
		return com.MxDraw.MxFunction.isAsyncRunning();
	}
}
