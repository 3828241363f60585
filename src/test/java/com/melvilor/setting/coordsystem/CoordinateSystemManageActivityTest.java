package com.melvilor.setting.coordsystem;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.alpha.surpro.R;
import com.melvilor.coordconvert.tagCoordinateSystemParameter;

@RunWith(RobolectricTestRunner.class)
public class CoordinateSystemManageActivityTest {
    private static final String BNG = "OSGB36,UK,;Airy 1830,6377563.396,299.3249646;121,-2,-100000,400000,0.9996012717,0,49,0,0,0,0,0;"
            + "0,0,0,0,0,0,0,0,0,0,0;0,0,0,0,0,0,0,;0,0,0,0,0,0,0,0,0,0,;0,0,0;0,2000,0,0,0,0;;";

    /** Coordinate-system library for a new project: a system added from the editor is listed once and chosen as the local system. */
    @Test
    public void addedSystemChosenForNewProject() {
        CoordinateSystemManageActivity activity = Robolectric.buildActivity(CoordinateSystemManageActivity.class,
                new Intent().putExtra("NewProject", true)).setup().get();
        int before = CoordinateSystemManager.getInstance().getParameterCount();
        Intent added = new Intent().putExtra("CoordinateSystemParameter", BNG);
        activity.onActivityResult(R.id.button_Add, 998, added);
        activity.onActivityResult(R.id.button_Add, 998, added);
        assertEquals(before + 1, CoordinateSystemManager.getInstance().getParameterCount());

        // the list holds the RTCM 1021-1027 row first, then every system
        GridView grid = (GridView) activity.findViewById(R.id.gridView_DataList);
        assertEquals(before + 2, grid.getAdapter().getCount());
        activity.openItem(before + 1);
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(998, shadowOf(activity).getResultCode());
        assertEquals(SystemType.SYSTEM_TYPE_LOCAL.getCode(), result.getIntExtra("CoordinateSystemType", -1));
        tagCoordinateSystemParameter chosen = new tagCoordinateSystemParameter();
        chosen.fromString(result.getStringExtra("CoordinateSystemParameter"));
        assertEquals("OSGB36", chosen.getName());
        assertEquals(400000, chosen.getProjectParameter().getFalseEasting(), 1e-9);

        activity.openItem(0);
        assertEquals(SystemType.SYSTEM_TYPE_RTCM.getCode(), shadowOf(activity).getResultIntent().getIntExtra("CoordinateSystemType", -1));
    }
}
