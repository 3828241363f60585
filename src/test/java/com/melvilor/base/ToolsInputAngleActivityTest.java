package com.melvilor.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alpha.surpro.R;
import com.melvilor.base.widget.CustomAngleEditTextLayout;
import com.melvilor.base.widget.CustomTextViewLayoutSelect;
import com.melvilor.software.settings.SystemConfig;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class ToolsInputAngleActivityTest {

    private static void texts(View view, List<String> out) {
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    private static List<String> results(Activity screen) {
        List<String> out = new ArrayList<>();
        texts(screen.findViewById(R.id.linearLayout_Result), out);
        return out;
    }

    @Test
    public void anAngleTypedInOneFormatIsListedInTheOthersAndReturnedInDegrees() {
        RuntimeEnvironment.getApplication().getSharedPreferences("InputAngle_Config", 0).edit().clear().commit();
        // the tools menu's entry passes no value and no title
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ToolsInputAngleActivity.class);
        ToolsInputAngleActivity screen = Robolectric.buildActivity(ToolsInputAngleActivity.class, intent).setup().get();
        CustomAngleEditTextLayout edit = screen.findViewById(R.id.editText_InputAngle);
        // degrees-minutes-seconds is the first format
        assertEquals(AngleFormat.FORMAT_ANGLE_DU_FENMIAO, edit.getAngleFormatType());

        edit.setText("30.3000");
        List<String> shown = results(screen);
        assertTrue(shown.toString(), shown.contains(AngleFormat.FORMAT_ANGLE_DECIMAL_DU.formatWithMode(30.5)));
        assertTrue(shown.toString(), shown.contains(AngleFormat.FORMAT_ANGLE_RADIAN.formatWithMode(30.5)));
        // outside Chinese the gon formats are listed too
        assertTrue(shown.toString(), shown.contains(AngleFormat.FORMAT_ANGLE_G.formatWithMode(30.5)));

        // the format picked from the list shows the same angle in radians
        CustomTextViewLayoutSelect select = screen.findViewById(R.id.layoutSelect_FormatType);
        select.onIntentResult(new Intent().putExtra("selectedIndex", 2));
        assertEquals(AngleFormat.FORMAT_ANGLE_RADIAN, edit.getAngleFormatType());
        assertEquals(Math.toRadians(30.5), Double.parseDouble(edit.getText().toString()), 1e-6);

        // OK hands back degrees and the format is kept for the next time
        screen.findViewById(R.id.button_OK).performClick();
        ShadowActivity shadow = shadowOf(screen);
        assertEquals(998, shadow.getResultCode());
        assertEquals(30.5, shadow.getResultIntent().getDoubleExtra("AngleValue", 0), 1e-4);
        assertTrue(screen.isFinishing());
        ToolsInputAngleActivity again = Robolectric.buildActivity(ToolsInputAngleActivity.class, intent).setup().get();
        assertEquals(AngleFormat.FORMAT_ANGLE_RADIAN, ((CustomAngleEditTextLayout) again.findViewById(R.id.editText_InputAngle)).getAngleFormatType());
    }

    @Test
    public void anAngleHandedInIsListedInTheOtherFormatsAtOnce() {
        RuntimeEnvironment.getApplication().getSharedPreferences("InputAngle_Config", 0).edit().clear().commit();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ToolsInputAngleActivity.class);
        intent.putExtra("AngleValue", 30.5);
        ToolsInputAngleActivity screen = Robolectric.buildActivity(ToolsInputAngleActivity.class, intent).setup().get();
        // 30.5 degrees is 30 degrees 30 minutes, listed before the user edits anything
        assertTrue(results(screen).toString(), results(screen).contains("30:30:00.0000"));
    }

    @Test
    public void backFirstClosesTheKeypadThenLeavesKeepingTheFormat() {
        RuntimeEnvironment.getApplication().getSharedPreferences("InputAngle_Config", 0).edit().clear().commit();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ToolsInputAngleActivity.class);
        ToolsInputAngleActivity screen = Robolectric.buildActivity(ToolsInputAngleActivity.class, intent).setup().get();
        CustomAngleEditTextLayout edit = screen.findViewById(R.id.editText_InputAngle);
        CustomTextViewLayoutSelect select = screen.findViewById(R.id.layoutSelect_FormatType);
        select.onIntentResult(new Intent().putExtra("selectedIndex", 0));
        assertEquals(AngleFormat.FORMAT_ANGLE_DECIMAL_DU, edit.getAngleFormatType());

        // while the keypad shows, leaving (Back) only hides it and nothing is kept yet
        screen.findViewById(R.id.inputViewCustom).setVisibility(View.VISIBLE);
        screen.finish();
        assertFalse(screen.isFinishing());
        assertEquals(View.GONE, screen.findViewById(R.id.inputViewCustom).getVisibility());
        assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("InputAngle_Config", 0).contains("FormatType"));

        // the next one leaves without a result and keeps the format
        screen.finish();
        assertTrue(screen.isFinishing());
        assertFalse(shadowOf(screen).getResultCode() == 998);
        assertEquals(AngleFormat.FORMAT_ANGLE_DECIMAL_DU.getCode(),
                RuntimeEnvironment.getApplication().getSharedPreferences("InputAngle_Config", 0).getInt("FormatType", -1));
    }

    @Test
    public void secondsThatRoundToSixtyCarryIntoTheMinute() {
        RuntimeEnvironment.getApplication().getSharedPreferences("InputAngle_Config", 0).edit().clear().commit();
        SystemConfig.getInstance().setAngleDecimal(2);
        try {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), ToolsInputAngleActivity.class);
            ToolsInputAngleActivity screen = Robolectric.buildActivity(ToolsInputAngleActivity.class, intent).setup().get();
            CustomAngleEditTextLayout edit = screen.findViewById(R.id.editText_InputAngle);
            // 10 degrees 59 minutes 59.997 seconds shows with two decimals as 11:00:00.00
            edit.setText("10.5959997");
            assertTrue(results(screen).toString(), results(screen).contains("11:00:00.00"));
            // a field holding only spaces reads as no angle
            edit.setText("  ");
            assertTrue(results(screen).toString(), results(screen).contains("0:00:00.00"));
        } finally {
            SystemConfig.getInstance().setAngleDecimal(4);
        }
    }
}
