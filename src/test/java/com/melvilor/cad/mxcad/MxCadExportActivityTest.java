package com.melvilor.cad.mxcad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.alpha.surpro.R;
import com.melvilor.base.PointType;
import com.melvilor.base.widget.CustomCheckButton;
import com.melvilor.coordconvert.tagCoordinateSystemParameter;
import com.melvilor.project.ProjectManageActivity;
import com.melvilor.project.ProjectManager;
import com.melvilor.project.data.ProjectDatabase;
import com.melvilor.project.data.StakeoutPointManager;
import com.melvilor.setting.coordsystem.SystemType;
import com.melvilor.survey.record.PointRecord3;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
		// As the survey data export starts it for a CAD format: the path already chosen.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MxCadExportActivity.class).putExtra("RootPath", target.getPath());
		MxCadExportActivity activity = Robolectric.buildActivity(MxCadExportActivity.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		((CustomCheckButton) activity.findViewById(R.id.checkButton_CadMap)).setChecked(false);
		((CustomCheckButton) activity.findViewById(R.id.checkButton_PointLibrary)).setChecked(true);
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

	private static boolean MxFunction_isBusy()
	{
		return com.MxDraw.MxFunction.isAsyncRunning();
	}
}
