package com.melvilor.setting.correct;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.alpha.surpro.R;
import com.melvilor.coordconvert.tagBLHCoord;
import com.melvilor.coordconvert.tagNEhCoord;
import com.melvilor.setting.coordsystem.CoordSystemManager2;
import com.melvilor.software.settings.BaseCorrectConfig;
import com.melvilor.software.settings.SoftwareSettings;

@RunWith(RobolectricTestRunner.class)
public class BaseCorrectParameterCalculateActivityTest {
    private static BaseCorrectParameterCalculateActivity calculate(double north, double east, double height) {
        BaseCorrectParameterCalculateActivity activity = Robolectric.buildActivity(BaseCorrectParameterCalculateActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.editText_Name)).setText("K1");
        ((EditText) activity.findViewById(R.id.editText_North)).setText(String.valueOf(north));
        ((EditText) activity.findViewById(R.id.editText_East)).setText(String.valueOf(east));
        ((EditText) activity.findViewById(R.id.editText_Elevation)).setText(String.valueOf(height));
        activity.findViewById(R.id.button_Calculate).performClick();
        activity.findViewById(R.id.button_OK).performClick();
        return activity;
    }

    /** Station calibration: a base position against the known grid point gives the shift every later point takes. */
    @Test
    public void baseShiftToKnownPoint() {
        GridToGroundCalculateActivityTest.useBritishNationalGrid();
        SoftwareSettings.getInstance().setCorrectEditMode(true);
        BaseCorrectConfig config = BaseCorrectConfig.getInstance();
        config.clear();
        config.baseName = "BASE";
        config.gnssCoord.setLatitude(50.5);
        config.gnssCoord.setLongitude(0.5);
        config.gnssCoord.setHeight(50);
        tagNEhCoord grid = CoordSystemManager2.getInstance().blhToNeh(50.5, 0.5, 50);

        // a shift of some 850 m is refused: nothing is stored and the screen stays
        BaseCorrectParameterCalculateActivity refused = calculate(grid.getNorth() + 600, grid.getEast() + 600, 50);
        assertFalse(refused.isFinishing());
        assertEquals("", config.pointName);

        BaseCorrectParameterCalculateActivity activity = calculate(grid.getNorth() + 0.3, grid.getEast() - 0.2, 50.1);
        assertTrue(activity.isFinishing());
        assertEquals("K1", config.pointName);
        tagBLHCoord shifted = new tagBLHCoord();
        shifted.setLatitude(50.5 + config.correctOffset.getLatitude());
        shifted.setLongitude(0.5 + config.correctOffset.getLongitude());
        shifted.setHeight(50 + config.correctOffset.getHeight());
        tagNEhCoord moved = new tagNEhCoord();
        CoordSystemManager2.getInstance().blhToNeh(shifted, moved);
        assertEquals(grid.getNorth() + 0.3, moved.getNorth(), 1e-4);
        assertEquals(grid.getEast() - 0.2, moved.getEast(), 1e-4);
        assertEquals(0.1, config.getCorrection().getHeight(), 1e-4);
    }
}
