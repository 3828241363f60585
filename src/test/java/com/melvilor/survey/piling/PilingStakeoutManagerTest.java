package com.melvilor.survey.piling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.alpha.surpro.R;
import com.melvilor.base.PointType;
import com.melvilor.coordconvert.tagCoordinateSystemParameter;
import com.melvilor.lineroadlib.tagStakeResult;
import com.melvilor.project.ProjectManageActivity;
import com.melvilor.project.ProjectManager;
import com.melvilor.project.data.PointLibraryActivityV2;
import com.melvilor.project.data.PointLibraryPointAddActivity;
import com.melvilor.project.data.ProjectDatabase;
import com.melvilor.project.data.StakeoutPointManager;
import com.melvilor.setting.coordsystem.SystemType;
import com.melvilor.software.settings.StakeoutSettings;
import com.melvilor.survey.SurveyManager;
import com.melvilor.survey.WorkMode;
import com.melvilor.survey.record.PointRecord3;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class PilingStakeoutManagerTest
{
	private static void pile(String name, double north, double east, double height)
	{
		PointRecord3 point = new PointRecord3(PointType.POINT_TYPE_INPUT_STAKE);
		point.name = name;
		// a pile of the project (piling not started)
		point.extraType = 0x10;
		point.plainRecord.neh.setNorth(north);
		point.plainRecord.neh.setEast(east);
		point.plainRecord.neh.setHeight(height);
		ProjectDatabase.getInstance().insertPoint(point);
	}

	@Test
	public void aPileAddedInThePilingPointListIsTheStakeoutTarget()
	{
		ProjectManager manager = ProjectManager.getInstance();
		new File(manager.getProjectsPath()).mkdirs();
		Robolectric.buildActivity(ProjectManageActivity.class).setup();
		assertTrue(manager.createProject(manager.getProjectsPath(), "PileList", "", "", "2026-01-02 03:04:05", SystemType.SYSTEM_TYPE_LOCAL, new tagCoordinateSystemParameter()));
		// the project's points loaded as opening it does
		StakeoutPointManager.getInstance().reloadFromSurvey();
		StakeoutSettings.getInstance().setAutoZoom(false);

		// The piling screen's target bar opens the piling point list; its Add button the point form.
		MainPilingStakeoutActivity piling = Robolectric.buildActivity(MainPilingStakeoutActivity.class).setup().get();
		piling.findViewById(R.id.linearLayout_ModeValue).performClick();
		ShadowActivity.IntentForResult list = shadowOf(piling).getNextStartedActivityForResult();
		PointLibraryActivityV2 library = Robolectric.buildActivity(PointLibraryActivityV2.class, list.intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		library.findViewById(R.id.button_Add).performClick();
		ShadowActivity.IntentForResult form = shadowOf(library).getNextStartedActivityForResult();
		PointLibraryPointAddActivity add = Robolectric.buildActivity(PointLibraryPointAddActivity.class, form.intent).setup().get();
		((TextView) add.findViewById(R.id.editText_Name)).setText("Z1");
		((TextView) add.findViewById(R.id.editText_North)).setText("100");
		((TextView) add.findViewById(R.id.editText_East)).setText("200");
		((TextView) add.findViewById(R.id.editText_Elevation)).setText("5");
		add.findViewById(R.id.button_OK).performClick();
		shadowOf(library).receiveResult(form.intent, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(piling).receiveResult(list.intent, 0, null);
		piling.finish();
		shadowOf(Looper.getMainLooper()).idle();

		// Stored once, as a pile not yet started. Back on the piling screen (from the menu again),
		// from 4 m south and 3 m west of it the stakeout guides to Z1: 4 m north, 3 m east, 5 m.
		Robolectric.buildActivity(MainPilingStakeoutActivity.class).setup();
		assertEquals(1, ProjectDatabase.getInstance().getAllNonDeletedPoints().size());
		assertEquals(0x10, ProjectDatabase.getInstance().getAllNonDeletedPoints().get(0).extraType & 0x30);
		tagStakeResult result = SurveyManager.getInstance().calculateStake(96, 197, 4);
		assertEquals("Z1", result.getName());
		assertEquals(4.0, result.getDeltaNorth(), 1e-9);
		assertEquals(3.0, result.getDeltaEast(), 1e-9);
		assertEquals(5.0, result.getDistance(), 1e-9);
	}

	@Test
	public void nearestPileIsStakedWithForwardAndRightGuides()
	{
		ProjectManager manager = ProjectManager.getInstance();
		new File(manager.getProjectsPath()).mkdirs();
		Robolectric.buildActivity(ProjectManageActivity.class).setup();
		assertTrue(manager.createProject(manager.getProjectsPath(), "Piling", "", "", "2026-01-02 03:04:05", SystemType.SYSTEM_TYPE_LOCAL, new tagCoordinateSystemParameter()));
		pile("Z1", 100, 200, 5);
		pile("Z2", 130, 200, 5);
		StakeoutSettings.getInstance().setAutoZoom(false);
		// the piling screen selects the pile nearest to the last position
		Robolectric.buildActivity(MainPilingStakeoutActivity.class).setup();
		assertEquals(WorkMode.WORK_MODE_STAKEOUT_PILING, SurveyManager.getInstance().getWorkMode());

		// facing north, 4 m south and 3 m west of Z1: it is 4 m ahead and 3 m right
		tagStakeResult result = SurveyManager.getInstance().calculateStake(96, 197, 4);
		assertEquals("Z1", result.getName());
		assertEquals(4.0, result.getDeltaNorth(), 1e-9);
		assertEquals(3.0, result.getDeltaEast(), 1e-9);
		assertEquals(1.0, result.getDeltaHeight(), 1e-9);
		assertEquals(5.0, result.getDistance(), 1e-9);
		assertEquals(4.0, result.getDeltaForward(), 1e-9);
		assertEquals(3.0, result.getDeltaRight(), 1e-9);

		// the next pile, 5 m ahead and 2 m to the left
		assertTrue(PilingStakeoutManager.getInstance().moveToNextPoint());
		result = SurveyManager.getInstance().calculateStake(125, 202, 5);
		assertEquals("Z2", result.getName());
		assertEquals(5.0, result.getDeltaForward(), 1e-9);
		assertEquals(-2.0, result.getDeltaRight(), 1e-9);
	}
}
