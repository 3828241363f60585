package com.melvilor.setting.coordsystem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.alpha.surpro.R;
import com.melvilor.coordconvert.CCoordinateConvert;
import com.melvilor.coordconvert.ItrfType;
import com.melvilor.coordconvert.tagBLHCoord;
import com.melvilor.coordconvert.tagCoordinateSystemParameter;
import com.melvilor.coordconvert.tagItrfParameter;
import com.melvilor.coordconvert.tagNEhCoord;

@RunWith(RobolectricTestRunner.class)
public class ITRFParameterActivityTest {
    private static tagNEhCoord atOrigin(tagItrfParameter itrf) {
        tagCoordinateSystemParameter system = new tagCoordinateSystemParameter();
        system.fromString("WGS84,,;WGS84,6378137,298.257223563;121,0,0,0,1,0,0,0,0,0,0,0;0,0,0,0,0,0,0,0,0,0,0;0,0,0,0,0,0,0,;0,0,0,0,0,0,0,0,0,0,;0,0,0;0,2000,0,0,0,0;;");
        if (itrf != null)
            system.setItrfParameter(itrf);
        CCoordinateConvert convert = new CCoordinateConvert();
        convert.setCoordinateSystemParameter(system);
        tagBLHCoord blh = new tagBLHCoord();
        tagNEhCoord neh = new tagNEhCoord();
        assertTrue(convert.blhToNeh(blh, neh));
        return neh;
    }

    /** ITRF/epoch page: ITRF2014 to ITRF2000 at epoch 2020 moves a point by the IERS 14 parameters. */
    @Test
    public void epochEditedAndFrameShiftApplied() {
        tagItrfParameter start = new tagItrfParameter();
        start.setType(ItrfType.TYPE_ITRF2014To2000);
        start.setEpoch(2015);
        ITRFParameterActivity activity = Robolectric.buildActivity(ITRFParameterActivity.class,
                new Intent().putExtra("ItrfParameter", start.toString())).setup().get();
        ((EditText) activity.findViewById(R.id.editText_ItrfEph)).setText("2020");
        activity.findViewById(R.id.button_OK).performClick();
        assertEquals(998, shadowOf(activity).getResultCode());
        tagItrfParameter itrf = new tagItrfParameter();
        assertTrue(itrf.parseString(shadowOf(activity).getResultIntent().getStringExtra("ItrfParameter")));
        assertEquals(ItrfType.TYPE_ITRF2014To2000, itrf.getType());
        assertEquals(2020, itrf.getEpoch(), 1e-9);

        // at 0N 0E: T + dT*10 years = (1.7, 2.2, -45.1) mm, D = 2.12 + 1.1 ppb of the 6378137 m radius
        tagNEhCoord plain = atOrigin(null), shifted = atOrigin(itrf);
        assertEquals(0.0017 + 3.22e-9 * 6378137, shifted.getHeight() - plain.getHeight(), 1e-4);
        assertEquals(0.0022, shifted.getEast() - plain.getEast(), 1e-4);
        assertEquals(-0.0451, shifted.getNorth() - plain.getNorth(), 1e-4);
    }
}
