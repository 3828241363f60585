package com.melvilor.survey.stakeout;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.alpha.surpro.R;
import com.melvilor.layer.BackgroundFileLayersTest;
import com.melvilor.testutil.Finger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The excavation stake settings (activity_stakeout_excavation_setting.xml) on a 720x1280 phone:
 * the form scrolls above OK, so the offset, slope and height fields lie in the window rather than
 * at y=1280 and past it, and the side radio and OK are no longer at 0 px.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ExcavationStakeSettingPhoneTest
{
	@Test
	public void offsetToTheLeftAndSlopeSetByFinger() throws Exception
	{
		BackgroundFileLayersTest.openProject("PitPhone");
		// the CAD stakeout's conical-slope entry starts the screen without a result callback
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExcavationStakeSettingActivity.class);
		Activity setting = Robolectric.buildActivity(ExcavationStakeSettingActivity.class, intent).setup().visible().get();
		((TextView) setting.findViewById(R.id.editText_ExcavationOffset)).setText("2");
		((TextView) setting.findViewById(R.id.editText_ExcavationSlope)).setText("1");
		Finger.tapText(setting, "Left offset");
		Finger.tapText(setting, "OK");
		// offset 2 m to the left is -2, slope 1
		assertEquals(100, shadowOf(setting).getResultCode());
		assertEquals(-2.0, ElementStakeoutController.getInstance().getConicalScale(), 1e-6);
		assertEquals(1.0, ElementStakeoutController.getInstance().getConicalRatio(), 1e-6);

		// opened again on the left offset, a finger turns it back to the right
		setting = Robolectric.buildActivity(ExcavationStakeSettingActivity.class, intent).setup().visible().get();
		Finger.tapText(setting, "Right offset");
		Finger.tapText(setting, "OK");
		assertEquals(2.0, ElementStakeoutController.getInstance().getConicalScale(), 1e-6);
	}
}
