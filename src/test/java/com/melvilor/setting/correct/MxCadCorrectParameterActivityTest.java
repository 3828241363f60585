package com.melvilor.setting.correct;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.MxDraw.MxFunction;
import com.alpha.surpro.R;

@RunWith(RobolectricTestRunner.class)
public class MxCadCorrectParameterActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** CAD drawing correction: control points register the drawing to the grid (4 parameters). */
    @Test
    public void drawingRegisteredToGridByControlPoints() throws Exception {
        String drawing = new File(folder.getRoot(), "site.dwg").getPath();
        CorrectFileManager.getInstance().setFilePath(drawing);
        MxCadCorrectParameterActivity activity = Robolectric.buildActivity(MxCadCorrectParameterActivity.class).setup().get();
        // "Next" with no point pairs is refused
        activity.findViewById(R.id.button_OK).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());

        double k = 1.001, r = Math.toRadians(30);
        double[][] map = { { 10, 20 }, { 110, 40 }, { 60, 150 } };
        for (double[] m : map) {
            CorrectControlPoint point = new CorrectControlPoint();
            point.mapNorth = m[0];
            point.mapEast = m[1];
            point.knownNorth = 1000 + k * (Math.cos(r) * m[0] - Math.sin(r) * m[1]);
            point.knownEast = 2000 + k * (Math.sin(r) * m[0] + Math.cos(r) * m[1]);
            activity.onActivityResult(R.id.button_Add, 998, new Intent().putExtra("Position", -1).putExtra("ControlPointItem", point.toString()));
        }
        CorrectParameters parameters = CorrectFileManager.getInstance().getParameters();
        assertEquals(30, parameters.rotation, 1e-6);
        assertEquals(k, parameters.scale, 1e-8);
        assertEquals(1000, parameters.offsetNorth, 1e-4);
        assertEquals(0, CorrectFileManager.getInstance().getPoint(2).rms, 1e-5);

        activity.findViewById(R.id.button_OK).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MxCadCorrectParameterResultActivity.class.getName(), next.getComponent().getClassName());
        MxCadCorrectParameterResultActivity result = Robolectric.buildActivity(MxCadCorrectParameterResultActivity.class, next).setup().get();
        result.findViewById(R.id.button_OK).performClick();
        assertEquals(100, shadowOf(result).getResultCode());
        activity.onActivityResult(R.id.button_OK, 100, null);
        assertEquals(100, shadowOf(activity).getResultCode());

        // the drawing now reads grid coordinates (the points are kept to 6 decimals), and the points stay beside it
        CorrectControlPoint second = CorrectFileManager.getInstance().getPoint(1);
        double[] grid = MxFunction.wcsToUcs(second.mapNorth, second.mapEast, 0);
        assertEquals(second.knownNorth, grid[0], 1e-5);
        assertEquals(second.knownEast, grid[1], 1e-5);
        CorrectFileManager.getInstance().setFilePath(drawing);
        assertEquals(3, CorrectFileManager.getInstance().getCount());
    }
}
