package com.melvilor.survey.road;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.alpha.surpro.R;
import com.melvilor.lineroadlib.DesignType;
import com.melvilor.lineroadlib.ErrorType;
import com.melvilor.lineroadlib.VtcSectionCalcMode;
import com.melvilor.lineroadlib.tagElementItem;
import com.melvilor.lineroadlib.tagVtcSectionItem;

@RunWith(RobolectricTestRunner.class)
public class EditVerticalCurveItemActivityTest {

    @Test
    public void profileByRadiusOrCurveLength() {
        StakeRoadManager road = StakeRoadManager.getInstance();
        road.clear();
        road.setRoadDesignType(DesignType.DESIGN_TYPE_ELEMENT);
        RoadStakeoutTest.addElement(road, tagElementItem.ElementType.ELEMENT_TYPE_POINT, 0, 0, 0);
        RoadStakeoutTest.addElement(road, tagElementItem.ElementType.ELEMENT_TYPE_LINE, 400, 0, 0);
        assertEquals(ErrorType.SUCCEED, road.calculateElement());
        road.setVtcSectionCalcMode(VtcSectionCalcMode.VTC_SECTION_CALC_MODE_PARABOLA);

        // PVIs 0/100, 200/104 and 400/100; the middle one by a 200 m curve length (R 5000 at grades +-2 %)
        String[][] pvis = {{"0", "100", "0", ""}, {"200", "104", "", "200"}, {"400", "100", "0", ""}};
        for (String[] pvi : pvis) {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditVerticalCurveItemActivity.class);
            EditVerticalCurveItemActivity edit = Robolectric.buildActivity(EditVerticalCurveItemActivity.class, intent).setup().get();
            ((TextView) edit.findViewById(R.id.editText_Mileage)).setText(pvi[0]);
            ((TextView) edit.findViewById(R.id.editText_Height)).setText(pvi[1]);
            ((TextView) edit.findViewById(R.id.editText_Radius)).setText(pvi[2]);
            ((TextView) edit.findViewById(R.id.editText_CurveLength)).setText(pvi[3]);
            ((CheckBox) edit.findViewById(R.id.checkBox_CurveLengthMode)).setChecked(!pvi[3].isEmpty());
            edit.findViewById(R.id.button_OK).performClick();
            assertEquals(998, shadowOf(edit).getResultCode());
            tagVtcSectionItem item = new tagVtcSectionItem();
            item.parseString(shadowOf(edit).getResultIntent().getStringExtra("VtcSectionItem"));
            road.addVtcSectionItem(item);
        }
        assertEquals(103.0, road.getVtcSectionDesignHeight(200, false), 1e-9);
        assertEquals(102.75, road.getVtcSectionDesignHeight(150, false), 1e-9);
        assertEquals(101.0, road.getVtcSectionDesignHeight(50, false), 1e-9);
        assertEquals(101.0, road.getVtcSectionDesignHeight(350, false), 1e-9);
    }
}
