package com.melvilor.survey.triangle;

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
import com.melvilor.lineroadlib.tagStakeResult;

@RunWith(RobolectricTestRunner.class)
public class AddElevationControlActivityTest {

    @Test
    public void planeByThreePointsStakeout() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddElevationControlActivity.class);
        intent.putExtra("DataType", 3);
        intent.putExtra("Position", 2);
        AddElevationControlActivity activity = Robolectric.buildActivity(AddElevationControlActivity.class, intent).setup().get();
        // datum (0,0,10), first point 100 m north at 12 (2 %), second 20 m along and 10 m right at 10.9 (cross 5 %)
        String[][] input = {{"P"}, {"0", "0", "10"}, {"100", "0", "12"}, {"20", "10", "10.9"}};
        int[][] ids = {{R.id.editText_Name}, {R.id.editText_DatumNorth, R.id.editText_DatumEast, R.id.editText_DatumHeight},
                {R.id.editText_FirstNorth, R.id.editText_FirstEast, R.id.editText_FirstHeight},
                {R.id.editText_SecondNorth, R.id.editText_SecondEast, R.id.editText_SecondHeight}};
        for (int i = 0; i < ids.length; i++) {
            for (int j = 0; j < ids[i].length; j++) {
                ((TextView) activity.findViewById(ids[i][j])).setText(input[i][j]);
            }
        }
        activity.findViewById(R.id.button_OK).performClick();
        assertEquals(998, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(2, result.getIntExtra("Position", -1));

        TriangleNetModel plane = new TriangleNetModel();
        plane.parseString(result.getStringExtra("NetTriangleItem"));
        assertEquals(3, plane.sourceType);
        StakeTriangleController stake = StakeTriangleController.getInstance();
        stake.setCurrentItem(plane);
        // 50 m along and 10 m left: 10 + 1 - 0.5
        tagStakeResult stakeResult = stake.updateStakeResult(50, -10, 11);
        assertNotNull(stakeResult);
        assertEquals(10.5, stakeResult.getDesignHeight(), 1e-6);
        assertEquals(-0.5, stakeResult.getDeltaHeight(), 1e-6);
        stake.setCurrentItem(null);
        assertNull(stake.updateStakeResult(50, -10, 11));
    }
}
