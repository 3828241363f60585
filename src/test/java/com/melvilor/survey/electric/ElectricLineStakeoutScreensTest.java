package com.melvilor.survey.electric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.alpha.surpro.R;
import com.melvilor.coordconvert.tagCoordinateSystemParameter;
import com.melvilor.lineroadlib.tagStakeResult;
import com.melvilor.project.ProjectManageActivity;
import com.melvilor.project.ProjectManager;
import com.melvilor.project.config.ElectricLineStakeoutConfig;
import com.melvilor.project.data.PointLibraryActivityV2;
import com.melvilor.setting.coordsystem.SystemType;
import com.melvilor.software.settings.StakeoutSettings;
import com.melvilor.survey.MainPointSurveyActivity;
import com.melvilor.survey.SurveyManager;
import com.melvilor.survey.WorkMode;
import com.melvilor.survey.display.FunctionDispatcher;
import com.melvilor.survey.display.FunctionType;
import com.melvilor.lineroadlib.RoadStakeType;
import com.melvilor.survey.stakeout.ElementStakeoutController;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class ElectricLineStakeoutScreensTest
{
	/** A new project and, through the polyline library's add screen, a line A-B-C running north. */
	static void projectWithLine(String project) throws Exception
	{
		ProjectManager manager = ProjectManager.getInstance();
		new File(manager.getProjectsPath()).mkdirs();
		Robolectric.buildActivity(ProjectManageActivity.class).setup();
		assertTrue(manager.createProject(manager.getProjectsPath(), project, "", "", "2026-01-02 03:04:05", SystemType.SYSTEM_TYPE_LOCAL, new tagCoordinateSystemParameter()));
		StakeoutSettings.getInstance().setAutoZoom(false);
		StakeoutSettings.getInstance().setArrowEnabled(false);

		Intent add = new Intent(RuntimeEnvironment.getApplication(), ElectricLineActivity.class)
				.putExtra("PolylineLibrary", true).putExtra("Position", -1);
		ElectricLineActivity edit = Robolectric.buildActivity(ElectricLineActivity.class, add).setup().get();
		String[] names = {"A", "B", "C"};
		for (int i = 0; i < 3; i++) {
			edit.onActivityResult(R.id.button_Add, 998, new Intent().putExtra("PointName", names[i])
					.putExtra("PointNorth", 1000.0 + 100 * i).putExtra("PointEast", 2000.0).putExtra("PointHeight", 10.0 + i));
		}
		((TextView) edit.findViewById(R.id.editText_Name)).setText("L1");
		((TextView) edit.findViewById(R.id.editText_StartMileage)).setText("0");
		edit.findViewById(R.id.button_OK).performClick();
		assertEquals(998, shadowOf(edit).getResultCode());
	}

	@Test
	public void electricLineSurveyAndTowerStakeout() throws Exception
	{
		projectWithLine("Power");

		// electric line screen: the line is picked from the polyline library
		ElectricLineActivity lineScreen = Robolectric.buildActivity(ElectricLineActivity.class).setup().get();
		lineScreen.toggleBatchMode();
		ShadowActivity.IntentForResult library = shadowOf(lineScreen).getNextStartedActivityForResult();
		assertEquals(PolylineLibraryActivity.class.getName(), library.intent.getComponent().getClassName());
		shadowOf(lineScreen).receiveResult(library.intent, 998, new Intent().putExtra("Position", 0));
		assertEquals(3, StakeoutDisplay.getInstance().getPointCount());

		// electric survey: 3 m east of the line at 50 m, the line is 3 m west, 10.5 high
		SurveyManager.getInstance().setWorkMode(WorkMode.WORK_MODE_ELECTRIC_SURVEY);
		tagStakeResult result = SurveyManager.getInstance().calculateStake(1050, 2003, 10);
		assertEquals("A_B", result.getName());
		assertEquals(50.0, result.getMileage(), 1e-6);
		assertEquals(3.0, result.getOffset(), 1e-6);
		assertEquals(0.0, result.getDeltaNorth(), 1e-6);
		assertEquals(-3.0, result.getDeltaEast(), 1e-6);
		assertEquals(0.5, result.getDeltaHeight(), 1e-6);
		// at 150 m on the second span
		result = SurveyManager.getInstance().calculateStake(1150, 1998, 11);
		assertEquals("B_C", result.getName());
		assertEquals(150.0, result.getMileage(), 1e-6);
		assertEquals(-2.0, result.getOffset(), 1e-6);

		// tower stakeout (menu): tower B, four points 10 m from the centre on the diagonals
		ElectricTowerStakeActivity tower = Robolectric.buildActivity(ElectricTowerStakeActivity.class).setup().get();
		tower.findViewById(R.id.viewListLayoutTowerPoint).findViewById(R.id.linearLayout_Content).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(tower).getNextStartedActivityForResult();
		assertEquals(ElectricLineActivity.class.getName(), pick.intent.getComponent().getClassName());
		shadowOf(tower).receiveResult(pick.intent, 998, new Intent().putExtra("Position", 1));
		tower.findViewById(R.id.viewListLayoutParameter).findViewById(R.id.linearLayout_Content).performClick();
		ShadowActivity.IntentForResult params = shadowOf(tower).getNextStartedActivityForResult();
		TowerCalculateParamActivity paramScreen = Robolectric.buildActivity(TowerCalculateParamActivity.class, params.intent).setup().get();
		((TextView) paramScreen.findViewById(R.id.editText_Length)).setText("10");
		((TextView) paramScreen.findViewById(R.id.editText_Width)).setText("0");
		paramScreen.findViewById(R.id.button_OK).performClick();
		shadowOf(tower).receiveResult(params.intent, 998, shadowOf(paramScreen).getResultIntent());

		// point A of the tower lies south-west of B: the leg list shows it at N 1100 - s, E 2000 - s
		double s = 10 / Math.sqrt(2);
		android.widget.GridView legs = tower.findViewById(R.id.gridView_DataList);
		android.view.ViewGroup labels = (android.view.ViewGroup) ((android.view.ViewGroup) legs.getAdapter()
				.getView(0, null, legs).findViewById(R.id.linearLayout_Value)).getChildAt(0);
		for (int i = 0; i < labels.getChildCount(); i++) {
			String[] label = ((TextView) labels.getChildAt(i)).getText().toString().split(":");
			if (label[0].equals(tower.getString(R.string.string_display_bar_north))) {
				assertEquals(1100 - s, Double.parseDouble(label[1]), 1e-3);
			} else if (label[0].equals(tower.getString(R.string.string_display_bar_east))) {
				assertEquals(2000 - s, Double.parseDouble(label[1]), 1e-3);
			}
		}

		// staking A starts the main screen in tower mode
		tower.onItemClicked(0);
		tower.findViewById(R.id.button_OK).performClick();
		Intent main = shadowOf(tower).getNextStartedActivity();
		assertEquals(MainPointSurveyActivity.class.getName(), main.getComponent().getClassName());
		assertEquals(WorkMode.WORK_MODE_STAKEOUT_TOWER.getCode(), main.getIntExtra("SurveyWordModeId", -1));
		SurveyManager.getInstance().setWorkMode(WorkMode.WORK_MODE_STAKEOUT_TOWER);
		result = SurveyManager.getInstance().calculateStake(1100 - s, 2000 - s, 11);
		assertEquals(10.0, result.getMileage(), 1e-6);
		assertEquals(0.0, result.getOffset(), 1e-6);
		assertEquals(0.0, result.getDistance(), 1e-6);
		// due south of B by s: 5 m along B-A, 5 m to its left, the foot half way to A
		result = SurveyManager.getInstance().calculateStake(1100 - s, 2000, 11);
		assertEquals(5.0, result.getMileage(), 1e-6);
		assertEquals(-5.0, result.getOffset(), 1e-6);
		assertEquals(s / 2, result.getDeltaNorth(), 1e-6);
		assertEquals(-s / 2, result.getDeltaEast(), 1e-6);
	}

	@Test
	public void slopeStakeoutAlongALineFromThePolylineLibrary() throws Exception
	{
		projectWithLine("Slope");
		// what an excavation stakeout before it leaves in the shared controller
		ElementStakeoutController.getInstance().setStakeType(RoadStakeType.ROAD_STAKE_TYPE_CONICAL_SLOPE);

		Intent menu = new Intent(RuntimeEnvironment.getApplication(), PolylineLibraryActivity.class)
				.putExtra("SurveyWordModeId", WorkMode.WORK_MODE_STAKEOUT_SLOPE.getCode());
		PolylineLibraryActivity library = Robolectric.buildActivity(PolylineLibraryActivity.class, menu).setup().get();
		library.openItem(0);
		Intent main = shadowOf(library).getNextStartedActivity();
		assertEquals(MainPointSurveyActivity.class.getName(), main.getComponent().getClassName());
		assertEquals(WorkMode.WORK_MODE_STAKEOUT_SLOPE.getCode(), main.getIntExtra("SurveyWordModeId", -1));
		SurveyManager.getInstance().setWorkMode(WorkMode.WORK_MODE_STAKEOUT_SLOPE);

		// slope stakeout stakes cross sections of the line: 4 m east of it at 120 m
		assertEquals(RoadStakeType.ROAD_STAKE_TYPE_CROSS_SECTION, ElementStakeoutController.getInstance().getStakeType());
		tagStakeResult result = SurveyManager.getInstance().calculateStake(1120, 2004, 11);
		assertEquals(120.0, result.getMileage(), 1e-6);
		// 4 m right of the line: +4, as in line, road and electric-line stakeout
		assertEquals(4.0, result.getOffset(), 1e-6);
		assertEquals(0.0, result.getDeltaNorth(), 1e-6);
		assertEquals(-4.0, result.getDeltaEast(), 1e-6);
	}

	@Test
	public void electricPointLibraryTheBrandOffers() throws Exception
	{
		projectWithLine("Points");
		Intent menu = new Intent(RuntimeEnvironment.getApplication(), MainPointSurveyActivity.class)
				.putExtra("SurveyWordModeId", WorkMode.WORK_MODE_ELECTRIC_SURVEY.getCode());
		MainPointSurveyActivity screen = Robolectric.buildActivity(MainPointSurveyActivity.class, menu).setup().get();

		// the brand in force, in English, has no DH point records: the plain point library opens
		ElectricLineStakeoutConfig.getInstance().setSurveyType(SurveyType.SURVEY_TYPE_DH);
		FunctionDispatcher.getInstance().executeFunction(FunctionType.FUNCTION_TYPE_ELECTRIC_POINT_LIBRARY.getId());
		assertEquals(PointLibraryActivityV2.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		// a custom electric function keeps its own point library
		ElectricLineStakeoutConfig.getInstance().setSurveyType(SurveyType.SURVEY_TYPE_CUSTOM_A1);
		FunctionDispatcher.getInstance().executeFunction(FunctionType.FUNCTION_TYPE_ELECTRIC_POINT_LIBRARY.getId());
		assertEquals(ElectricPointCustomLibraryActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aCustomElectricFunctionKeepsItsRemarkWhenEdited() throws Exception
	{
		projectWithLine("Functions");
		ElectricCustomManageActivity manage = Robolectric.buildActivity(ElectricCustomManageActivity.class).setup().get();

		// a new function "Pole" with the remark "line 7"
		manage.findViewById(R.id.button_Add).performClick();
		ShadowActivity.IntentForResult add = shadowOf(manage).getNextStartedActivityForResult();
		ElectricEntityEditActivity editor = Robolectric.buildActivity(ElectricEntityEditActivity.class, add.intent).setup().get();
		((TextView) editor.findViewById(R.id.editText_Name)).setText("Pole");
		((TextView) editor.findViewById(R.id.editText_Remark)).setText("line 7");
		editor.findViewById(R.id.button_OK).performClick();
		shadowOf(manage).receiveResult(add.intent, 998, shadowOf(editor).getResultIntent());
		int last = ElectricFunctionLibrary.getInstance().getFunctionCount() - 1;
		assertEquals("line 7", ElectricFunctionLibrary.getInstance().getFunction(last).getNote());

		// opened for editing and confirmed as it is, the function still has its remark
		manage.onItemClicked(last);
		manage.onItemEdit();
		ShadowActivity.IntentForResult edit = shadowOf(manage).getNextStartedActivityForResult();
		editor = Robolectric.buildActivity(ElectricEntityEditActivity.class, edit.intent).setup().get();
		editor.findViewById(R.id.button_OK).performClick();
		shadowOf(manage).receiveResult(edit.intent, 998, shadowOf(editor).getResultIntent());
		assertEquals("Pole", ElectricFunctionLibrary.getInstance().getFunction(last).getName());
		assertEquals("line 7", ElectricFunctionLibrary.getInstance().getFunction(last).getNote());
	}
}
