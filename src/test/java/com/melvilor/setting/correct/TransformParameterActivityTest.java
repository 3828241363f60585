package com.melvilor.setting.correct;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.alpha.surpro.R;
import com.melvilor.base.widget.CustomTextViewLayoutSelect;
import com.melvilor.coordconvert.CCoordinateSystemManage;
import com.melvilor.coordconvert.DatumType;
import com.melvilor.coordconvert.HorizontalTransformType;
import com.melvilor.coordconvert.VerticalTransformType;
import com.melvilor.coordconvert.tagControlPointItem;
import com.melvilor.coordconvert.tagCoordinateSystemParameter;
import com.melvilor.coordconvert.tagNEhCoord;
import com.melvilor.project.ProjectManageActivity;
import com.melvilor.project.ProjectManager;
import com.melvilor.setting.coordsystem.CoordSystemManager2;
import com.melvilor.setting.coordsystem.SystemType;

@RunWith(RobolectricTestRunner.class)
public class TransformParameterActivityTest {
    private static final String BNG = "OSGB36,UK,;Airy 1830,6377563.396,299.3249646;121,-2,-100000,400000,0.9996012717,0,49,0,0,0,0,0;"
            + "0,0,0,0,0,0,0,0,0,0,0;0,0,0,0,0,0,0,;0,0,0,0,0,0,0,0,0,0,;0,0,0;0,2000,0,0,0,0;;";

    /** Local grid: the projected grid rotated 0.5 degree about (100000, 500000), scaled 1.0002, shifted; heights 1.5 m lower. */
    private static double[] local(tagNEhCoord grid) {
        double rotation = Math.toRadians(0.5), scale = 1.0002;
        double dn = grid.getNorth() - 100000, de = grid.getEast() - 500000;
        return new double[] { 1000 + scale * (Math.cos(rotation) * dn - Math.sin(rotation) * de),
                2000 + scale * (Math.sin(rotation) * dn + Math.cos(rotation) * de), grid.getHeight() - 1.5 };
    }

    /** Site calibration: control points added on the screen, a 4-parameter and height fit computed and applied to the project. */
    @Test
    public void calibrationComputedAndApplied() {
        ProjectManager manager = ProjectManager.getInstance();
        new File(manager.getProjectsPath()).mkdirs();
        Robolectric.buildActivity(ProjectManageActivity.class).setup();
        tagCoordinateSystemParameter system = new tagCoordinateSystemParameter();
        assertTrue(system.fromString(BNG));
        assertTrue(manager.createProject(manager.getProjectsPath(), "Calibration", "", "", "2026-01-02 03:04:05", SystemType.SYSTEM_TYPE_LOCAL, system));

        TransformParameterActivity activity = Robolectric.buildActivity(TransformParameterActivity.class).setup().get();
        double[][] positions = { { 50.50, 0.50 }, { 50.52, 0.53 }, { 50.49, 0.56 } };
        for (int i = 0; i < positions.length; i++) {
            double[] ne = local(CoordSystemManager2.getInstance().blhToNeh(positions[i][0], positions[i][1], 50));
            tagControlPointItem item = new tagControlPointItem();
            item.setName("K" + i);
            item.setGlobalLatitude(positions[i][0]);
            item.setGlobalLongitude(positions[i][1]);
            item.setGlobalHeight(50);
            item.setLocalNorth(ne[0]);
            item.setLocalEast(ne[1]);
            item.setLocalHeight(ne[2]);
            item.setHorizontalUsed(true);
            item.setVerticalUsed(true);
            activity.onActivityResult(R.id.button_Add, 998, new Intent().putExtra("ControlPointItem", item.toString()));
        }
        assertEquals(3, activity.getDataSize());

        // Calculate opens the settings; its OK starts the fit
        activity.findViewById(R.id.button_OK).performClick();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(TransformParameterSettingActivity.class.getName(), settings.getComponent().getClassName());
        TransformParameterSettingActivity setting = Robolectric.buildActivity(TransformParameterSettingActivity.class, settings).setup().get();
        ((CustomTextViewLayoutSelect) setting.findViewById(R.id.viewLayoutSelect_Datum_Mode)).selectById(DatumType.TYPE_DATUM_NULL.getValue());
        ((CustomTextViewLayoutSelect) setting.findViewById(R.id.viewLayoutSelect_Horizontal_Mode)).selectById(HorizontalTransformType.TYPE_HORIZONTAL_FOUR.getValue());
        ((CustomTextViewLayoutSelect) setting.findViewById(R.id.layoutSelect_Vertical_Mode)).selectById(VerticalTransformType.TYPE_VERTUCAL_FIX_HEIGHT.getValue());
        setting.findViewById(R.id.button_OK).performClick();
        assertEquals(998, shadowOf(setting).getResultCode());
        activity.onActivityResult(R.id.button_Setting, 998, shadowOf(setting).getResultIntent());
        Intent result = shadowOf(activity).getNextStartedActivity();
        assertNotNull(result);
        assertEquals(TransformParameterResultActivity.class.getName(), result.getComponent().getClassName());

        // applied from the result screen: the project converts into the local grid and keeps it
        double[] expected = local(CoordSystemManager2.getInstance().blhToNeh(50.51, 0.52, 50));
        activity.onActivityResult(R.id.button_Calculate, 100, null);
        tagNEhCoord converted = CoordSystemManager2.getInstance().blhToNeh(50.51, 0.52, 50);
        assertEquals(expected[0], converted.getNorth(), 1e-3);
        assertEquals(expected[1], converted.getEast(), 1e-3);
        assertEquals(48.5, converted.getHeight(), 1e-3);
        CCoordinateSystemManage file = new CCoordinateSystemManage();
        assertTrue(file.loadFile(manager.getProjectPath() + "/coordparam.sys"));
        assertEquals(HorizontalTransformType.TYPE_HORIZONTAL_FOUR, file.getCoordinateSystemParameter().getHorizontalParameter().getType());
        assertEquals(1.0002, file.getCoordinateSystemParameter().getHorizontalParameter().getScale(), 1e-9);
    }
}
