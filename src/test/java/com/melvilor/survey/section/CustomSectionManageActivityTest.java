package com.melvilor.survey.section;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.alpha.surpro.R;
import com.melvilor.lineroadlib.SectionNodeType;
import com.melvilor.survey.WorkMode;
import com.melvilor.survey.road.RoadSlopeItemEditActivity;

@RunWith(RobolectricTestRunner.class)
public class CustomSectionManageActivityTest {

    @Test
    public void newTemplateWithSlopeChosenForStakeout() {
        // the survey screen's cross-section library entry, in line stakeout
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CustomSectionManageActivity.class);
        intent.putExtra("SurveyWorkMode", WorkMode.WORK_MODE_STAKEOUT_LINE.getCode());
        CustomSectionManageActivity library = Robolectric.buildActivity(CustomSectionManageActivity.class, intent).setup().get();
        int before = CustomSlopeSectionManager.getInstance().size();

        library.findViewById(R.id.button_Add).performClick();
        Intent add = shadowOf(library).getNextStartedActivity();
        // the ground is no road here: no road-section choice
        assertFalse(add.getBooleanExtra("SupportRoadSection", true));
        CustomSectionItemActivity template = Robolectric.buildActivity(CustomSectionItemActivity.class, add).setup().get();
        ((TextView) template.findViewById(R.id.editText_Name)).setText("ditch");
        ((TextView) template.findViewById(R.id.editText_Offset)).setText("4");
        ((TextView) template.findViewById(R.id.editText_HeightDiff)).setText("-0.5");

        // without a slope it is refused
        template.findViewById(R.id.button_OK).performClick();
        assertFalse(template.isFinishing());

        // one slope 2 m down at 1:1.5
        template.findViewById(R.id.button_Add).performClick();
        RoadSlopeItemEditActivity slope = Robolectric.buildActivity(RoadSlopeItemEditActivity.class,
                shadowOf(template).getNextStartedActivity()).setup().get();
        ((android.widget.RadioButton) slope.findViewById(R.id.radio_button_slope)).setChecked(true);
        ((android.widget.RadioButton) slope.findViewById(R.id.radio_slope_down)).setChecked(true);
        ((TextView) slope.findViewById(R.id.editText_Elevation)).setText("2");
        ((TextView) slope.findViewById(R.id.editText_Slope_N)).setText("1.5");
        slope.findViewById(R.id.button_OK).performClick();
        assertEquals(998, shadowOf(slope).getResultCode());
        template.onActivityResult(194, 998, shadowOf(slope).getResultIntent());

        template.findViewById(R.id.button_OK).performClick();
        assertEquals(998, shadowOf(template).getResultCode());
        library.onActivityResult(R.id.button_Add, 998, shadowOf(template).getResultIntent());

        assertEquals(before + 1, CustomSlopeSectionManager.getInstance().size());
        CrossSectionTemplate saved = CustomSlopeSectionManager.getInstance().getItem(before);
        assertEquals("ditch", saved.name);
        assertEquals(4.0, saved.sideWidth, 1e-9);
        assertEquals(-0.5, saved.heightOffset, 1e-9);
        assertEquals(1, saved.slopes.size());
        assertEquals(SectionNodeType.TYPE_SLOPE, saved.slopes.get(0).getMode());
        assertEquals(2.0, saved.slopes.get(0).getSlopeHeight(), 1e-9);
        assertEquals(1.5, Math.abs(saved.slopes.get(0).getSlopeRatio()), 1e-9);

        // picking it hands its position back to the survey screen
        library.openItem(before);
        assertTrue(library.isFinishing());
        assertEquals(998, shadowOf(library).getResultCode());
        assertEquals(before, shadowOf(library).getResultIntent().getIntExtra("Position", -1));
        assertEquals(WorkMode.WORK_MODE_STAKEOUT_LINE.getCode(), shadowOf(library).getResultIntent().getIntExtra("SurveyWorkMode", 0));
    }
}
