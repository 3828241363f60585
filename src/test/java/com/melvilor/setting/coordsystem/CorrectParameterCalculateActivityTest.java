package com.melvilor.setting.coordsystem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import com.alpha.surpro.R;
import com.melvilor.base.widget.CustomAngleEditTextLayout;
import com.melvilor.coordconvert.tagCoordinateSystemParameter;
import com.melvilor.project.ProjectDetailsActivity;
import com.melvilor.project.ProjectManageActivity;
import com.melvilor.project.ProjectManager;
import com.melvilor.software.settings.SoftwareSettings;

@RunWith(RobolectricTestRunner.class)
public class CorrectParameterCalculateActivityTest {
    /**
     * British National Grid saved with the meridian 0 instead of -2, and carrying an old
     * correction of 5/6/7 m, which the calculation must not count.
     */
    private static final String BNG_SAVED = "OSGB36,UK,;Airy 1830,6377563.396,299.3249646;121,0,-100000,400000,0.9996012717,0,49,0,0,0,0,0;"
            + "0,0,0,0,0,0,0,0,0,0,0;0,0,0,0,0,0,0,;0,0,0,0,0,0,0,0,0,0,;5,6,7;0,2000,0,0,0,0;;";

    /** The screen a row of the page started for its result. */
    private static <T extends Activity> T started(Activity caller, Class<T> type) {
        ShadowActivity.IntentForResult next = shadowOf(caller).getNextStartedActivityForResult();
        assertEquals(type.getName(), next.intent.getComponent().getClassName());
        T screen = Robolectric.buildActivity(type, next.intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    /**
     * Project › Coordinate system, its correction page: the offset from a measured point to its
     * known grid coordinate, in the system as edited on the page (meridian -2 not saved yet).
     */
    @Test
    public void correctionFromMeasuredAndKnownPoint() {
        SoftwareSettings.getInstance().setCorrectEditMode(false);
        ProjectManager manager = ProjectManager.getInstance();
        new File(manager.getProjectsPath()).mkdirs();
        Robolectric.buildActivity(ProjectManageActivity.class).setup();
        tagCoordinateSystemParameter saved = new tagCoordinateSystemParameter();
        assertTrue(saved.fromString(BNG_SAVED));
        assertTrue(manager.createProject(manager.getProjectsPath(), "Corr", "", "", "2026-01-02 03:04:05", SystemType.SYSTEM_TYPE_LOCAL, saved));

        ProjectDetailsActivity details = Robolectric.buildActivity(ProjectDetailsActivity.class,
                new Intent().putExtra("CoordinateSystemEdit", true)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        details.findViewById(R.id.linearLayout_ProjectParam).findViewById(R.id.linearLayout_Content).performClick();
        EditCoordinateSystemParamItemActivity projection = started(details, EditCoordinateSystemParamItemActivity.class);
        ((CustomAngleEditTextLayout) projection.findViewById(R.id.editText_CentralMeridian)).setValue(-2);
        projection.findViewById(R.id.button_OK).performClick();
        details.onActivityResult(1630, shadowOf(projection).getResultCode(), shadowOf(projection).getResultIntent());

        details.findViewById(R.id.linearLayout_CorrectParam).findViewById(R.id.linearLayout_Content).performClick();
        EditCoordinateSystemParamItemActivity correct = started(details, EditCoordinateSystemParamItemActivity.class);
        correct.findViewById(R.id.button_Calculate).performClick();
        CorrectParameterCalculateActivity activity = started(correct, CorrectParameterCalculateActivity.class);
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
        // the project's saved system is left as it was
        assertEquals(5, CoordSystemManager2.getInstance().getCoordinateSystemParameter().getCorrectParameter().getNorth(), 0);
    }
}
