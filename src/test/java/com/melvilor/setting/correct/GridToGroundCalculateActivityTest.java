package com.melvilor.setting.correct;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.alpha.surpro.R;
import com.melvilor.base.widget.CustomAngleEditTextLayout;
import com.melvilor.coordconvert.tagCoordinateSystemParameter;
import com.melvilor.coordconvert.tagNEhCoord;
import com.melvilor.project.ProjectCreateActivity;
import com.melvilor.project.ProjectManager;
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

    /** A project made in the wizard with its defaults converts on a real ellipsoid and projection. */
    @Test
    public void freshProjectOfTheWizardGivesGridCoordinates() {
        new File(ProjectManager.getInstance().getProjectsPath()).mkdirs();
        ProjectCreateActivity wizard = Robolectric.buildActivity(ProjectCreateActivity.class).setup().get();
        ((TextView) wizard.findViewById(R.id.editText_ProjectName)).setText("Fresh");
        wizard.findViewById(R.id.button_Next).performClick();
        // the page scroll ends on the next frame, which Robolectric does not draw
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ((ViewPager) wizard.findViewById(R.id.viewPager_Fragment)).computeScroll();
        wizard.findViewById(R.id.button_OK).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(wizard.isFinishing());

        // no fix: WGS84, transverse Mercator about 114 (the 3-degree zone's fallback), k0 1, false
        // easting 500000. Snyder's series (Map Projections, 8-9/8-10) on WGS84 for 30.5N 114.3E:
        // N 3375580.000, E 528799.743; 10 m north (dlat 10/110850 deg) moves N 10.001, E -0.027
        tagNEhCoord neh = CoordSystemManager2.getInstance().blhToNeh(30.5, 114.3, 50);
        assertEquals(3375580.000, neh.getNorth(), 0.005);
        assertEquals(528799.743, neh.getEast(), 0.005);
        tagNEhCoord north = CoordSystemManager2.getInstance().blhToNeh(30.5 + 10 / 110850.0, 114.3, 50);
        assertEquals(10.001, north.getNorth() - neh.getNorth(), 0.001);
        assertEquals(-0.027, north.getEast() - neh.getEast(), 0.001);

        // grid to ground: elevation factor a/(a+h) = 6378137/6378187 = 0.9999921608, grid scale
        // k0 (1 + (1+C)A^2/2 + ...) = 1.0000102277
        GridToGroundCalculateActivity activity = Robolectric.buildActivity(GridToGroundCalculateActivity.class).setup().get();
        ((CustomAngleEditTextLayout) activity.findViewById(R.id.editText_Latitude)).setValue(30.5);
        ((CustomAngleEditTextLayout) activity.findViewById(R.id.editText_Longitude)).setValue(114.3);
        ((EditText) activity.findViewById(R.id.editText_Height)).setText("50");
        activity.findViewById(R.id.button_Calculate).performClick();
        assertEquals(0.9999921608, ScaleFactorManager.getInstance().pointScale, 1e-10);
        assertEquals(1.0000102277, ScaleFactorManager.getInstance().gridScale, 1e-9);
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
