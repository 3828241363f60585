package com.melvilor.survey.stakeout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.alpha.surpro.R;
import com.melvilor.coordconvert.tagCoordinateSystemParameter;
import com.melvilor.lineroadlib.tagStakeResult;
import com.melvilor.project.ProjectManageActivity;
import com.melvilor.project.ProjectManager;
import com.melvilor.setting.coordsystem.SystemType;
import com.melvilor.software.settings.StakeoutSettings;
import com.melvilor.survey.MainPointSurveyActivity;
import com.melvilor.survey.SurveyManager;
import com.melvilor.survey.WorkMode;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class ExcavationLineStakeoutTest
{
	@Test
	public void excavationLineFromTheMapToItsStakeResult() throws Exception
	{
		ProjectManager manager = ProjectManager.getInstance();
		new File(manager.getProjectsPath()).mkdirs();
		Robolectric.buildActivity(ProjectManageActivity.class).setup();
		assertTrue(manager.createProject(manager.getProjectsPath(), "Pit", "", "", "2026-01-02 03:04:05", SystemType.SYSTEM_TYPE_LOCAL, new tagCoordinateSystemParameter()));
		StakeoutSettings.getInstance().setArrowEnabled(false);
		StakeoutSettings.getInstance().setAutoZoom(false);

		// the menu opens the library in excavation mode; a pit outline (N, E) picked on the map
		Intent menu = new Intent(RuntimeEnvironment.getApplication(), ExcavationLineLibraryActivity.class);
		menu.putExtra("SurveyWordModeId", WorkMode.WORK_MODE_STAKEOUT_EXCAVATION_LINE.getCode());
		ExcavationLineLibraryActivity library = Robolectric.buildActivity(ExcavationLineLibraryActivity.class, menu).setup().get();
		ShadowActivity shadow = shadowOf(library);
		Intent picked = new Intent().putExtra("PointCount", 4)
				.putExtra("CoordNorths", new double[] {0, 10, 10, 0})
				.putExtra("CoordEasts", new double[] {10, 10, 0, 0})
				.putExtra("CoordHeights", new double[] {100, 100, 100, 100});
		library.onActivityResult(R.id.button_Library, 998, picked);

		// the edit screen: name, offset 1 m, slope 0.5, start height 100
		ShadowActivity.IntentForResult edit = shadow.getNextStartedActivityForResult();
		assertEquals(EditExcavationLineItemActivity.class.getName(), edit.intent.getComponent().getClassName());
		EditExcavationLineItemActivity item = Robolectric.buildActivity(EditExcavationLineItemActivity.class, edit.intent).setup().get();
		((TextView) item.findViewById(R.id.editText_Name)).setText("Pit1");
		((TextView) item.findViewById(R.id.editText_ExcavationOffset)).setText("1");
		((TextView) item.findViewById(R.id.editText_ExcavationSlope)).setText("0.5");
		((TextView) item.findViewById(R.id.editText_ExcavationHeight)).setText("100");
		item.findViewById(R.id.button_OK).performClick();
		assertEquals(998, shadowOf(item).getResultCode());
		library.onActivityResult(edit.requestCode, 998, shadowOf(item).getResultIntent());
		ExcavationLineManager lines = ExcavationLineManager.getInstance();
		assertEquals(1, lines.size());
		assertEquals("Pit1", lines.get(0).name);
		assertEquals(4, lines.get(0).points.size());

		// leaving the library saves it to the project; it reads back the same
		library.finish();
		lines.loadConfig();
		assertEquals(1, lines.size());
		assertEquals(10.0, lines.get(0).points.get(0).y, 1e-9);

		// opening the line starts the survey screen in excavation mode
		Robolectric.buildActivity(ExcavationLineLibraryActivity.class, menu).setup().get().openItem(0);
		SurveyManager.getInstance().setWorkMode(WorkMode.WORK_MODE_STAKEOUT_EXCAVATION_LINE);

		// below the start height there is nothing to stake
		assertNull(SurveyManager.getInstance().calculateStake(-1, 11, 99));
		// at 104 the line lies 1 + 4 x 0.5 = 3 m outside the pit: the corner N 0, E 10 moves to N -3, E 13
		tagStakeResult result = SurveyManager.getInstance().calculateStake(-3, 13, 104);
		assertEquals(0.0, result.getDeltaNorth(), 1e-6);
		assertEquals(0.0, result.getDeltaEast(), 1e-6);
		assertEquals(-4.0, result.getDeltaHeight(), 1e-6);
		result = SurveyManager.getInstance().calculateStake(-5, 13, 104);
		assertEquals(2.0, result.getDeltaNorth(), 1e-6);
		assertEquals(0.0, result.getDeltaEast(), 1e-6);

		// the stake setting screen: offset 2 m to the left, slope 1
		ExcavationStakeSettingActivity setting = Robolectric.buildActivity(ExcavationStakeSettingActivity.class).setup().get();
		((TextView) setting.findViewById(R.id.editText_ExcavationOffset)).setText("2");
		((TextView) setting.findViewById(R.id.editText_ExcavationSlope)).setText("1");
		((android.widget.RadioButton) setting.findViewById(R.id.radio_excavation_left)).setChecked(true);
		setting.findViewById(R.id.button_OK).performClick();
		assertEquals(100, shadowOf(setting).getResultCode());
		assertEquals(-2.0, ElementStakeoutController.getInstance().getConicalScale(), 1e-6);
		assertEquals(1.0, ElementStakeoutController.getInstance().getConicalRatio(), 1e-6);
	}
}
