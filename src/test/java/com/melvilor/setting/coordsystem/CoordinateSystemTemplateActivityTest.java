package com.melvilor.setting.coordsystem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.alpha.surpro.R;
import com.melvilor.base.widget.CustomTextViewLayoutSelect;
import com.melvilor.coordconvert.CCoordinateConvert;
import com.melvilor.coordconvert.DatumType;
import com.melvilor.coordconvert.ProjectType;
import com.melvilor.coordconvert.tagBLHCoord;
import com.melvilor.coordconvert.tagCoordinateSystemParameter;
import com.melvilor.coordconvert.tagNEhCoord;

@RunWith(RobolectricTestRunner.class)
public class CoordinateSystemTemplateActivityTest {
    private static tagCoordinateSystemParameter pick(String key) throws InterruptedException {
        CoordinateSystemTemplateActivity activity = Robolectric.buildActivity(CoordinateSystemTemplateActivity.class, new Intent()).setup().get();
        CustomTextViewLayoutSelect country = (CustomTextViewLayoutSelect) activity.findViewById(R.id.layoutSelect_Country);
        for (int i = 0; i < 300 && country.getCount() == 0; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // "all" and one entry per country of the asset
        assertTrue(country.getCount() > 5);
        ((EditText) activity.findViewById(R.id.editText_Key)).setText(key);
        // the first row found is picked, then its apply takes the template
        GridView grid = activity.findViewById(R.id.gridView_DataList);
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.grid_item_layout).performClick();
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.button_Apply).performClick();
        assertEquals(998, shadowOf(activity).getResultCode());
        tagCoordinateSystemParameter system = new tagCoordinateSystemParameter();
        assertTrue(system.fromString(shadowOf(activity).getResultIntent().getStringExtra("CoordinateSystemParameter")));
        return system;
    }

    /** Templates by country: a national system picked from the Projections.csv asset converts as published. */
    @Test
    public void templatePickedFromTheAsset() throws Exception {
        tagCoordinateSystemParameter utm = pick("UTM zone 32N");
        assertEquals("ETRS89 / UTM zone 32N", utm.getName());
        // TM rows with UTM zone parameters are read as UTM
        assertEquals(ProjectType.PRJ_UTM, utm.getProjectParameter().getProjectType());
        assertEquals(6378137, utm.getEllipsoidParameter().getSemiMajorAxis(), 1e-6);
        assertTrue(utm.isValid());
        CCoordinateConvert convert = new CCoordinateConvert();
        convert.setCoordinateSystemParameter(utm);
        tagBLHCoord blh = new tagBLHCoord();
        blh.setLatitude(52);
        blh.setLongitude(9);
        tagNEhCoord neh = new tagNEhCoord();
        assertTrue(convert.blhToNeh(blh, neh));
        assertEquals(500000, neh.getEast(), 1e-3);
        assertEquals(5761038.21, neh.getNorth(), 0.01);

        // rows with a datum shift: arc seconds and ppm as the templates keep them
        tagCoordinateSystemParameter bng = pick("british national");
        assertEquals(ProjectType.PRJ_TRANSVERSE_MERCATOR, bng.getProjectParameter().getProjectType());
        assertEquals(299.3249646, bng.getEllipsoidParameter().getInverseFlattening(), 1e-6);
        assertEquals(DatumType.TYPE_DATUM_BURSA, bng.getDatumParameter().getType());
        assertEquals(-0.8421 / 3600, bng.getDatumParameter().getRz(), 1e-12);
        assertEquals(20.4894e-6, bng.getDatumParameter().getScale(), 1e-12);
    }
}
