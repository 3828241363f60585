package com.melvilor.setting.coordsystem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.GridView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.alpha.surpro.R;
import com.melvilor.base.TextUtil;
import com.melvilor.base.UnitType;
import com.melvilor.base.widget.CustomTextViewLayoutSelect;
import com.melvilor.coordconvert.CCoordinateConvert;
import com.melvilor.coordconvert.DatumType;
import com.melvilor.coordconvert.ProjectType;
import com.melvilor.coordconvert.tagBLHCoord;
import com.melvilor.coordconvert.tagCoordinateSystemParameter;
import com.melvilor.coordconvert.tagNEhCoord;
import com.melvilor.software.settings.SystemConfig;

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

    /** Template details in a project in US feet: a Krovak template's scale factor 0.9999, shown once and as 0.9999. */
    @Test
    public void krovakDetailsShowTheScaleFactorOnceAsARatio() {
        SystemConfig config = SystemConfig.getInstance();
        UnitType unit = config.getLengthUnitType();
        config.setLengthUnitType(UnitType.UNIT_TYPE_FEET_USA);
        try {
            CoordinateSystemTemplate krovak = new CoordinateSystemTemplate();
            krovak.projectionName = "Krovak";
            krovak.projectionType = ProjectType.PRJ_KROVAK.getValue();
            krovak.scaleFactor = 0.9999;
            CoordinateSystemTemplateDetailActivity.template = krovak;
            CoordinateSystemTemplateDetailActivity details = Robolectric.buildActivity(CoordinateSystemTemplateDetailActivity.class).setup().get();
            List<String> shown = new ArrayList<>();
            GeoidFilePreviewActivityTest.texts(details.findViewById(R.id.linearLayout_ProjectParam), shown);
            assertEquals(shown.toString(), 1, Collections.frequency(shown, details.getString(R.string.string_projection_scale)));
            assertTrue(shown.toString(), shown.contains(TextUtil.formatDouble(0.9999, 10)));
        } finally {
            config.setLengthUnitType(unit);
            CoordinateSystemTemplateDetailActivity.template = null;
        }
    }
}
