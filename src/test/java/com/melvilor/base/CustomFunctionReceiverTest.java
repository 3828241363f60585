package com.melvilor.base;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.melvilor.coordconvert.tagCoordinateSystemParameter;
import com.melvilor.setting.coordsystem.CoordSystemManager2;

@RunWith(RobolectricTestRunner.class)
public class CustomFunctionReceiverTest {
    /** British National Grid (EPSG Guidance Note 7-2 example: 50.5N 0.5E gives N 69740.50, E 577274.99). */
    private static final String BNG = "OSGB36,UK,;Airy 1830,6377563.396,299.3249646;121,-2,-100000,400000,0.9996012717,0,49,0,0,0,0,0;"
            + "0,0,0,0,0,0,0,0,0,0,0;0,0,0,0,0,0,0,;0,0,0,0,0,0,0,0,0,0,;0,0,0;0,2000,0,0,0,0;;";

    private static String transform(int type, String param, String list) {
        Application app = RuntimeEnvironment.getApplication();
        Intent request = new Intent("com.survey.request.COORD_TRANSFORM");
        request.putExtra("id", "req" + type);
        request.putExtra("TransformType", type);
        if (param != null)
            request.putExtra("TransformParam", param);
        request.putExtra("CoordinateList", list);
        // another app's broadcast reaches the receiver the manifest declares for the action
        app.sendBroadcast(request);
        shadowOf(Looper.getMainLooper()).idle();
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        Intent result = sent.get(sent.size() - 1);
        assertEquals("com.survey.result.COORD_TRANSFORM", result.getAction());
        assertEquals("req" + type, result.getStringExtra("id"));
        return result.getStringExtra("ResultCoordinateList");
    }

    @Test
    public void coordTransformBroadcastBothWays() {
        String grid = transform(0, BNG, "50.5,0.5,12,50.5,0.5,0");
        String[] values = grid.split(",");
        assertEquals(6, values.length);
        assertEquals(69740.50, Double.parseDouble(values[0]), 0.01);
        assertEquals(577274.99, Double.parseDouble(values[1]), 0.01);
        assertEquals(12, Double.parseDouble(values[2]), 1e-4);
        assertEquals(0, Double.parseDouble(values[5]), 1e-4);

        String geodetic = transform(1, BNG, values[0] + "," + values[1] + "," + values[2]);
        String[] back = geodetic.split(",");
        assertEquals(50.5, Double.parseDouble(back[0]), 1e-8);
        assertEquals(0.5, Double.parseDouble(back[1]), 1e-8);

        // without a parameter text the project's own coordinate system converts
        tagCoordinateSystemParameter project = new tagCoordinateSystemParameter();
        project.fromString(BNG);
        CoordSystemManager2.getInstance().setCoordinateSystemParameter(project);
        assertEquals(grid.substring(0, grid.indexOf(",", grid.indexOf(",") + 1)),
                transform(0, null, "50.5,0.5,12").substring(0, grid.indexOf(",", grid.indexOf(",") + 1)));
    }

    @Test
    public void coordTransformAnswersWithDecimalPointsUnderACommaLocale() {
        Locale before = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        try {
            String[] grid = transform(0, BNG, "50.5,0.5,12").split(",");
            assertEquals(3, grid.length);
            assertEquals(69740.50, Double.parseDouble(grid[0]), 0.01);
            String[] back = transform(1, BNG, "69740.50,577274.99,12").split(",");
            assertEquals(3, back.length);
            assertEquals(50.5, Double.parseDouble(back[0]), 1e-6);
        } finally {
            Locale.setDefault(before);
        }
    }
}
