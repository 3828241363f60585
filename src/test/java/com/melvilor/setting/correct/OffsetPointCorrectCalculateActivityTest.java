package com.melvilor.setting.correct;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.alpha.surpro.R;
import com.melvilor.base.TextUtil;
import com.melvilor.software.settings.OffsetPointCorrectConfig;

@RunWith(RobolectricTestRunner.class)
public class OffsetPointCorrectCalculateActivityTest {
    private static void texts(View view, List<String> out) {
        if (view instanceof TextView)
            out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                texts(((ViewGroup) view).getChildAt(i), out);
    }

    /** Offset-point calibration with the compass: the bearing and length from point A to point B. */
    @Test
    public void offsetFromPointAToPointB() {
        OffsetPointCorrectConfig config = OffsetPointCorrectConfig.getInstance();
        config.reset();
        config.flags = 2;
        config.name = "A";
        config.pointA.setNorth(1000);
        config.pointA.setEast(2000);
        config.pointA.setHeight(10);
        config.remark = "B";
        config.pointB.setNorth(1030);
        config.pointB.setEast(2040);
        config.pointB.setHeight(12.5);

        OffsetPointCorrectCalculateActivity activity = Robolectric.buildActivity(OffsetPointCorrectCalculateActivity.class).setup().get();
        activity.findViewById(R.id.button_Calculate).performClick();
        List<String> shown = new ArrayList<>();
        texts(activity.findViewById(R.id.linearLayout_Result), shown);
        int length = shown.indexOf(activity.getString(R.string.string_length));
        assertTrue(length >= 0);
        assertEquals(TextUtil.formatDouble(50.0), shown.get(length + 1));

        activity.findViewById(R.id.button_OK).performClick();
        assertEquals(100, shadowOf(activity).getResultCode());
        assertEquals(Math.toDegrees(Math.atan2(40, 30)), config.distance, 1e-8);
        assertEquals(50, config.angle, 1e-8);
        assertEquals(2.5, config.heightDifference, 1e-8);
    }
}
