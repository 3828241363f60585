package com.melvilor.setting.correct;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.alpha.surpro.R;
import com.melvilor.base.widget.CustomAngleEditTextLayout;
import com.melvilor.coordconvert.tagCoordinateSystemParameter;
import com.melvilor.setting.coordsystem.CoordSystemManager2;
import com.melvilor.software.settings.ScaleFactorManager;

@RunWith(RobolectricTestRunner.class)
public class GridToGroundCalculateActivityTest {
    static final String BNG = "OSGB36,UK,;Airy 1830,6377563.396,299.3249646;121,-2,-100000,400000,0.9996012717,0,49,0,0,0,0,0;"
            + "0,0,0,0,0,0,0,0,0,0,0;0,0,0,0,0,0,0,;0,0,0,0,0,0,0,0,0,0,;0,0,0;0,2000,0,0,0,0;;";

    static void useBritishNationalGrid() {
        tagCoordinateSystemParameter system = new tagCoordinateSystemParameter();
        system.fromString(BNG);
        CoordSystemManager2.getInstance().setCoordinateSystemParameter(system);
    }

    @Test
    public void scalesOfAPointFromTheProjectSystem() {
        useBritishNationalGrid();
        GridToGroundCalculateActivity activity = Robolectric.buildActivity(GridToGroundCalculateActivity.class).setup().get();
        ((CustomAngleEditTextLayout) activity.findViewById(R.id.editText_Latitude)).setValue(50.5);
        ((CustomAngleEditTextLayout) activity.findViewById(R.id.editText_Longitude)).setValue(0.5);
        ((EditText) activity.findViewById(R.id.editText_Height)).setText("300");
        activity.findViewById(R.id.button_Calculate).performClick();

        ScaleFactorManager scale = ScaleFactorManager.getInstance();
        assertEquals(50.5, scale.coordinate.getLatitude(), 1e-8);
        // transverse Mercator point scale k0 (1 + (1 + C) A^2 / 2 + ...) on the Airy ellipsoid
        double a = 6377563.396, e2 = 2 / 299.3249646 - 1 / (299.3249646 * 299.3249646), ep2 = e2 / (1 - e2);
        double phi = Math.toRadians(50.5), A = Math.toRadians(2.5) * Math.cos(phi), C = ep2 * Math.cos(phi) * Math.cos(phi);
        double t = Math.tan(phi) * Math.tan(phi);
        double k = 0.9996012717 * (1 + (1 + C) * A * A / 2 + (5 - 4 * t + 42 * C + 13 * C * C - 28 * ep2) * Math.pow(A, 4) / 24);
        assertEquals(k, scale.gridScale, 1e-8);
        assertEquals(a / (a + 300), scale.pointScale, 1e-10);
        assertEquals(scale.gridScale * scale.pointScale, scale.combinedScale, 1e-10);

        // a point left at zero is no calibration: every scale returns to 1
        ((CustomAngleEditTextLayout) activity.findViewById(R.id.editText_Latitude)).setValue(0);
        ((CustomAngleEditTextLayout) activity.findViewById(R.id.editText_Longitude)).setValue(0);
        ((EditText) activity.findViewById(R.id.editText_Height)).setText("0");
        activity.findViewById(R.id.button_Calculate).performClick();
        assertEquals(1.0, scale.combinedScale, 0);
        assertEquals(1.0, scale.gridScale, 0);
    }
}
