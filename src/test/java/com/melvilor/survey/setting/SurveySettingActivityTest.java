package com.melvilor.survey.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.viewpager.widget.ViewPager;

import com.alpha.surpro.R;
import com.melvilor.base.UnitType;
import com.melvilor.base.widget.CustomCheckButton;
import com.melvilor.base.widget.CustomTextViewLayoutSelectEdit;
import com.melvilor.coordconvert.tagCoordinateSystemParameter;
import com.melvilor.layer.BackgroundFileLayersTest;
import com.melvilor.project.ProjectManageActivity;
import com.melvilor.project.ProjectManager;
import com.melvilor.project.config.PilingStakeoutConfig;
import com.melvilor.project.config.PointStakeoutConfig;
import com.melvilor.setting.coordsystem.SystemType;
import com.melvilor.software.settings.RecordPointConfig;
import com.melvilor.software.settings.SystemConfig;
import com.melvilor.software.settings.StakeoutSettings;
import com.melvilor.survey.WorkMode;
import com.melvilor.testutil.Finger;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SurveySettingActivityTest
{
	private static SurveySettingActivity open(WorkMode mode)
	{
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SurveySettingActivity.class);
		intent.putExtra("SurveyWorkMode", mode.getCode());
		return Robolectric.buildActivity(SurveySettingActivity.class, intent).setup().get();
	}

	@Test
	public void pointStakeoutPageSavesAndReadsBack() throws Exception
	{
		ProjectManager manager = ProjectManager.getInstance();
		new File(manager.getProjectsPath()).mkdirs();
		Robolectric.buildActivity(ProjectManageActivity.class).setup();
		assertTrue(manager.createProject(manager.getProjectsPath(), "Setting", "", "", "2026-01-02 03:04:05", SystemType.SYSTEM_TYPE_LOCAL, new tagCoordinateSystemParameter()));

		// the point stakeout page follows the record page
		SurveySettingActivity activity = open(WorkMode.WORK_MODE_STAKEOUT_POINT);
		CustomCheckButton skip = activity.findViewById(R.id.checkButton_JumpOverStakedPoint);
		boolean skipped = PointStakeoutConfig.getInstance().isSkipStakedPoint();
		assertEquals(skipped, skip.isChecked());
		skip.setChecked(!skipped);
		((CustomTextViewLayoutSelectEdit) activity.findViewById(R.id.linearLayout_PromptRange)).acceptText("3");
		activity.findViewById(R.id.button_OK).performClick();
		assertEquals(100, shadowOf(activity).getResultCode());
		assertTrue(activity.isFinishing());

		// what was saved is read back from the project's files
		PointStakeoutConfig.getInstance().setSkipStakedPoint(skipped);
		StakeoutSettings.getInstance().setPromptRange(1.0);
		assertTrue(PointStakeoutConfig.getInstance().load());
		assertTrue(StakeoutSettings.getInstance().load());
		assertEquals(!skipped, PointStakeoutConfig.getInstance().isSkipStakedPoint());
		assertEquals(3.0, StakeoutSettings.getInstance().getPromptRange(), 1e-9);

		// the page shows the saved values; Default puts back the defaults, which OK saves
		activity = open(WorkMode.WORK_MODE_STAKEOUT_POINT);
		assertEquals(!skipped, ((CustomCheckButton) activity.findViewById(R.id.checkButton_JumpOverStakedPoint)).isChecked());
		((ViewPager) activity.findViewById(R.id.viewPager_Fragment)).setCurrentItem(1);
		activity.findViewById(R.id.button_Default).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_ok).performClick();
		activity.findViewById(R.id.button_OK).performClick();
		assertTrue(StakeoutSettings.getInstance().load());
		assertTrue(PointStakeoutConfig.getInstance().load());
		assertEquals(1.0, StakeoutSettings.getInstance().getPromptRange(), 1e-9);
		assertEquals(0.02, StakeoutSettings.getInstance().getRecordRange(), 1e-9);
		assertTrue(PointStakeoutConfig.getInstance().isSkipStakedPoint());
		assertFalse(StakeoutSettings.getInstance().isAutoEnterStakeCompass());
	}

	@Test
	@Config(qualifiers = "w360dp-h640dp-xhdpi")
	public void aFeetProjectKeepsTheStakeRangesWhenAPageIsOpenedAndSaved() throws Exception
	{
		BackgroundFileLayersTest.openProject("Feet");
		SystemConfig.getInstance().setLengthUnitType(UnitType.UNIT_TYPE_FEET_IOS);
		try
		{
			StakeoutSettings.getInstance().setPromptRange(1.0);
			StakeoutSettings.getInstance().setRecordRange(0.02);
			StakeoutSettings.getInstance().save();
			for (WorkMode mode : new WorkMode[] { WorkMode.WORK_MODE_STAKEOUT_POINT, WorkMode.WORK_MODE_STAKEOUT_LINE, WorkMode.WORK_MODE_STAKEOUT_OBJECT,
					WorkMode.WORK_MODE_STAKEOUT_ROAD, WorkMode.WORK_MODE_STAKEOUT_TRIANGLE, WorkMode.WORK_MODE_STAKEOUT_CATCH_POINT, WorkMode.WORK_MODE_ELECTRIC_SURVEY })
			{
				// 1 m and 0.02 m show as about 3.281 ft and 0.066 ft; OK untouched stores them again
				SurveySettingActivity activity = open(mode);
				Finger.tapText(activity, "OK");
				assertTrue(mode.name(), activity.isFinishing());
				assertTrue(StakeoutSettings.getInstance().load());
				assertEquals(mode.name(), 1.0, StakeoutSettings.getInstance().getPromptRange(), 1e-3);
				assertEquals(mode.name(), 0.02, StakeoutSettings.getInstance().getRecordRange(), 1e-3);
			}

			// the piling page keeps its own ranges
			PilingStakeoutConfig.getInstance().setPromptRange(1.0);
			PilingStakeoutConfig.getInstance().setStakeoutRecordRange(0.1);
			PilingStakeoutConfig.getInstance().save();
			SurveySettingActivity activity = open(WorkMode.WORK_MODE_STAKEOUT_PILING);
			Finger.tapText(activity, "OK");
			assertTrue(PilingStakeoutConfig.getInstance().load());
			assertEquals(1.0, PilingStakeoutConfig.getInstance().getPromptRange(), 1e-3);
			assertEquals(0.1, PilingStakeoutConfig.getInstance().getStakeoutRecordRange(), 1e-3);
		}
		finally
		{
			SystemConfig.getInstance().setLengthUnitType(UnitType.UNIT_TYPE_METER);
		}
	}

	@Test
	@Config(qualifiers = "w360dp-h640dp-xhdpi")
	public void controlPointPageSavesItsOwnPlaneLimit()
	{
		// the control group's plane limit is the one the control page shows and saves
		SurveySettingActivity activity = open(WorkMode.WORK_MODE_SURVEY_CONTROL_POINT);
		assertFalse(activity.findViewById(R.id.linearLayout_PlaneLimit).isShown());
		((CustomTextViewLayoutSelectEdit) activity.findViewById(R.id.linearLayout_Plane)).acceptText("0.05");
		Finger.tapText(activity, "OK");
		assertEquals(0.05, RecordPointConfig.getInstance().getControlCondition().planeTolerance, 1e-9);
	}
}
