package com.melvilor.survey.curve;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.alpha.surpro.R;
import com.melvilor.base.widget.CustomTextViewLayoutSelect;
import com.melvilor.lineroadlib.tagStakeResult;
import com.melvilor.project.ProjectManager;
import com.melvilor.software.settings.StakeoutSettings;
import com.melvilor.survey.MainPointSurveyActivity;
import com.melvilor.survey.SurveyManager;
import com.melvilor.survey.WorkMode;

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

    @Test
    public void curveAddedInTheLibraryStakedWithItsHeights() throws Exception {
        File dir = new File(ProjectManager.getInstance().getProjectConfigPath());
        dir.mkdirs();
        new File(dir, "CurveLibrary.txt").delete();
        // Menu: curve stakeout
        CurveLibraryActivity library = Robolectric.buildActivity(CurveLibraryActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CurveLibraryActivity.class)).setup().get();

        // Add: a straight curve from (0,0) at height 10 to (100,0) at height 20, from mileage 0
        library.findViewById(R.id.button_Add).performClick();
        EditCurveItemActivity edit = Robolectric.buildActivity(EditCurveItemActivity.class,
                shadowOf(library).getNextStartedActivity()).setup().get();
        ((CustomTextViewLayoutSelect) edit.findViewById(R.id.viewLayoutSelect_Type)).selectById(CurveType.CURVE_TYPE_LINE.getValue());
        int[] ids = {R.id.editText_Name, R.id.editText_Mileage, R.id.editText_StartNorth, R.id.editText_StartEast,
                R.id.editText_StartHeight, R.id.editText_EndNorth, R.id.editText_EndEast, R.id.editText_EndHeight};
        String[] values = {"L1", "0", "0", "0", "10", "100", "0", "20"};
        for (int i = 0; i < ids.length; i++) {
            ((TextView) edit.findViewById(ids[i])).setText(values[i]);
        }
        edit.findViewById(R.id.button_OK).performClick();
        assertEquals(998, shadowOf(edit).getResultCode());
        library.onActivityResult(R.id.button_Add, 998, shadowOf(edit).getResultIntent());
        assertEquals(1, StakeoutCurveController.getInstance().getCurveCount());

        // choose it and press OK: the curve stakeout screen opens
        library.onItemClicked(0);
        library.findViewById(R.id.button_OK).performClick();
        Intent started = shadowOf(library).getNextStartedActivity();
        assertEquals(MainPointSurveyActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(WorkMode.WORK_MODE_STAKEOUT_CURVE.getCode(), started.getIntExtra("SurveyWordModeId", -1));

        // 3 m right of the curve at 50 on 12: the peg at 50 (every 25 m) lies 3 m west on
        // 10 + 50/100 * 10 = 15, so 3 m of fill
        StakeoutSettings.getInstance().setArrowEnabled(true);
        SurveyManager.getInstance().setWorkMode(WorkMode.WORK_MODE_STAKEOUT_CURVE);
        tagStakeResult result = SurveyManager.getInstance().calculateStake(50, 3, 12);
        assertEquals(50.0, result.getMileage(), 1e-6);
        assertEquals(3.0, result.getOffset(), 1e-6);
        assertEquals(15.0, result.getDesignHeight(), 1e-6);
        assertEquals(0.0, result.getDeltaNorth(), 1e-6);
        assertEquals(-3.0, result.getDeltaEast(), 1e-6);
        assertEquals(3.0, result.getDeltaHeight(), 1e-6);
    }
}
