package com.melvilor.setting.correct;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.alpha.surpro.R;
import com.melvilor.software.settings.PilingCorrectConfig;
import com.melvilor.software.settings.SoftwareSettings;

@RunWith(RobolectricTestRunner.class)
public class CalibrationModelSettingActivityTest {
    private static CalibrationModelSettingActivity setTarget(double north, double east, double height) {
        CalibrationModelSettingActivity activity = Robolectric.buildActivity(CalibrationModelSettingActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.editText_Name)).setText("PILE1");
        ((EditText) activity.findViewById(R.id.editText_TargetNorth)).setText(String.valueOf(north));
        ((EditText) activity.findViewById(R.id.editText_TargetEast)).setText(String.valueOf(east));
        ((EditText) activity.findViewById(R.id.editText_TargetElevation)).setText(String.valueOf(height));
        activity.findViewById(R.id.button_OK).performClick();
        return activity;
    }

    /** Piling calibration: the bearing, length and height difference from the device point A to the target B. */
    @Test
    public void pilingModelFromTwoPoints() {
        SoftwareSettings.getInstance().setManualTargetInput(true);
        PilingCorrectConfig config = PilingCorrectConfig.getInstance();
        config.reset();
        config.name = "A";
        config.pointA.setNorth(1000);
        config.pointA.setEast(2000);
        config.pointA.setHeight(10);

        // a target on the device point gives no model and stores nothing
        CalibrationModelSettingActivity refused = setTarget(1000, 2000, 12);
        assertFalse(refused.isFinishing());
        assertEquals("", config.code);

        CalibrationModelSettingActivity activity = setTarget(1030, 2040, 12.5);
        assertTrue(activity.isFinishing());
        assertEquals(100, shadowOf(activity).getResultCode());
        assertEquals("PILE1", config.code);
        assertEquals(Math.toDegrees(Math.atan2(40, 30)), config.distance, 1e-8);
        assertEquals(50, config.angle, 1e-8);
        assertEquals(2.5, config.heightDifference, 1e-8);
    }
}
