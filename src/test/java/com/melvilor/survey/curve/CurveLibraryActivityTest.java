package com.melvilor.survey.curve;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.melvilor.lineroadlib.tagStakeResult;
import com.melvilor.project.ProjectManager;

import java.io.File;
import java.io.FileWriter;

@RunWith(RobolectricTestRunner.class)
public class CurveLibraryActivityTest {

    @Test
    public void circleByThreePointsStakeout() throws Exception {
        // A quarter circle of radius 100 through (0,0), (70.7107,29.2893) and (100,100), centre (0,100);
        // then three points on one line, which give no curve.
        File dir = new File(ProjectManager.getInstance().getProjectConfigPath());
        dir.mkdirs();
        try (FileWriter w = new FileWriter(new File(dir, "CurveLibrary.txt"))) {
            w.write("C1,0,18,A,0,0,0,B,70.7107,29.2893,0,E,100,100,0,0,0,0,0,0,0\n");
            w.write("C2,0,18,A,0,0,0,B,50,50,0,E,100,100,0,0,0,0,0,0,0\n");
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CurveLibraryActivity.class);
        intent.putExtra("ReturnToSurveyMain", true);
        CurveLibraryActivity activity = Robolectric.buildActivity(CurveLibraryActivity.class, intent).setup().get();
        StakeoutCurveController curve = StakeoutCurveController.getInstance();
        assertEquals(2, curve.getCurveCount());
        activity.openItem(0);
        assertEquals(50 * Math.PI, curve.getEndStation(), 1e-3);

        // 95 m from the centre at the middle of the arc: 5 m right (inside the right turn) at 25 pi
        double c = 95 * Math.sqrt(0.5);
        tagStakeResult result = curve.calculateResult(c, 100 - c, 0);
        assertNotNull(result);
        assertEquals(25 * Math.PI, result.getMileage(), 1e-3);
        assertEquals(5.0, result.getOffset(), 1e-3);

        // no curve through three points on a line: nothing to stake, no fault
        curve.setIndex(1);
        assertEquals(0.0, curve.getEndStation(), 0);
        assertNull(curve.getCurrentStakeNode());
    }
}
