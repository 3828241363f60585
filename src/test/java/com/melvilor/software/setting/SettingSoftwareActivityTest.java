package com.melvilor.software.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.alpha.surpro.R;
import com.melvilor.base.AngleFormat;
import com.melvilor.base.UnitType;
import com.melvilor.base.widget.CustomTextViewLayoutSelect;
import com.melvilor.software.settings.SystemConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingSoftwareActivityTest {

    @Test
    public void unitsAndAngleFormatAreSavedOnOk() {
        SystemConfig config = SystemConfig.getInstance();
        int angleDecimal = config.getAngleDecimal();
        SettingSoftwareActivity activity = Robolectric.buildActivity(SettingSoftwareActivity.class).setup().get();

        ((CustomTextViewLayoutSelect) activity.findViewById(R.id.layoutSelect_Length_Unit))
                .selectById(UnitType.UNIT_TYPE_FEET_USA.getValue());
        ((CustomTextViewLayoutSelect) activity.findViewById(R.id.layoutSelect_Angle_Format))
                .selectById(AngleFormat.FORMAT_ANGLE_DU_FEN_MIAO_COLON.getCode());
        activity.findViewById(R.id.button_OK).performClick();

        assertTrue(activity.isFinishing());
        assertEquals(100, shadowOf(activity).getResultCode());
        // read back from ConfigSystem.ini
        config.loadConfig();
        assertEquals(UnitType.UNIT_TYPE_FEET_USA, config.getLengthUnitType());
        assertEquals(AngleFormat.FORMAT_ANGLE_DU_FEN_MIAO_COLON, config.getAngleFormatType());
        // the decimals are kept as an offset from the format's own places
        assertEquals(angleDecimal, config.getAngleDecimal());
    }
}
