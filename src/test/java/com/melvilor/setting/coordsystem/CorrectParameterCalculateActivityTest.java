package com.melvilor.setting.coordsystem;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.alpha.surpro.R;
import com.melvilor.software.settings.SoftwareSettings;

@RunWith(RobolectricTestRunner.class)
public class CorrectParameterCalculateActivityTest {
    /** British National Grid carrying an old correction of 5/6/7 m, which the calculation must not count. */
    private static final String BNG_CORRECTED = "OSGB36,UK,;Airy 1830,6377563.396,299.3249646;121,-2,-100000,400000,0.9996012717,0,49,0,0,0,0,0;"
            + "0,0,0,0,0,0,0,0,0,0,0;0,0,0,0,0,0,0,;0,0,0,0,0,0,0,0,0,0,;5,6,7;0,2000,0,0,0,0;;";

    /** Correction page: the offset from a measured point to its known grid coordinate. */
    @Test
    public void correctionFromMeasuredAndKnownPoint() {
        SoftwareSettings.getInstance().setCorrectEditMode(false);
        CorrectParameterCalculateActivity activity = Robolectric.buildActivity(CorrectParameterCalculateActivity.class,
                new Intent().putExtra("CoordinateSystemParameter", BNG_CORRECTED)).setup().get();
        activity.onActivityResult(R.id.linearLayout_GnssPoint, 998,
                new Intent().putExtra("Latitude", 50.5).putExtra("Longitude", 0.5).putExtra("Altitude", 12.0));
        // 50.5N 0.5E is N 69740.50, E 577274.99 on the grid (EPSG Guidance Note 7-2)
        activity.onActivityResult(R.id.linearLayout_KnownPoint, 998,
                new Intent().putExtra("PointNorth", 69740.80).putExtra("PointEast", 577274.79).putExtra("PointHeight", 12.5));
        activity.findViewById(R.id.button_OK).performClick();

        assertEquals(998, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(0.30, result.getDoubleExtra("OffsetNorth", 0), 0.01);
        assertEquals(-0.20, result.getDoubleExtra("OffsetEast", 0), 0.01);
        assertEquals(0.5, result.getDoubleExtra("OffsetHeight", 0), 1e-6);
    }
}
