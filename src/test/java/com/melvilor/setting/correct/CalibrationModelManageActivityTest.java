package com.melvilor.setting.correct;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import com.alpha.surpro.R;
import com.melvilor.base.custom.BaseGridAdapter;
import com.melvilor.cloud.FunctionType;
import com.melvilor.project.ProjectManager;
import com.melvilor.software.settings.PilingCorrectConfig;
import com.melvilor.software.settings.SoftwareSettings;

@RunWith(RobolectricTestRunner.class)
public class CalibrationModelManageActivityTest {
    private static void target(CalibrationModelSettingActivity activity, String name, double north, double east, double height) {
        ((EditText) activity.findViewById(R.id.editText_Name)).setText(name);
        ((EditText) activity.findViewById(R.id.editText_TargetNorth)).setText(String.valueOf(north));
        ((EditText) activity.findViewById(R.id.editText_TargetEast)).setText(String.valueOf(east));
        ((EditText) activity.findViewById(R.id.editText_TargetElevation)).setText(String.valueOf(height));
    }

    /** Piling model library: a model saved from the piling setting under its name, edited in the library, kept, and picked back. */
    @Test
    public void modelSavedEditedAndPicked() throws Exception {
        SoftwareSettings.getInstance().setManualTargetInput(true);
        PilingCorrectConfig config = PilingCorrectConfig.getInstance();
        config.reset();
        config.name = "A";
        config.pointA.setNorth(1000);
        config.pointA.setEast(2000);
        config.pointA.setHeight(10);
        int before = CorrectManager.getInstance().getCount();

        CalibrationModelSettingActivity setting = Robolectric.buildActivity(CalibrationModelSettingActivity.class).setup().get();
        target(setting, "PILE2", 1030, 2040, 12.5);
        setting.findViewById(R.id.button_Save_As).performClick();
        assertEquals(before + 1, CorrectManager.getInstance().getCount());
        assertEquals("PILE2", CorrectManager.getInstance().getItem(before).code);

        // edited in the library: the target moves to twice the distance
        ActivityController<CalibrationModelManageActivity> controller = Robolectric.buildActivity(CalibrationModelManageActivity.class).setup();
        CalibrationModelManageActivity library = controller.get();
        ((BaseGridAdapter) ((GridView) library.findViewById(R.id.gridView_DataList)).getAdapter()).setSelectedPosition(before);
        library.onItemEdit();
        Intent edit = shadowOf(library).getNextStartedActivity();
        CalibrationModelSettingActivity editor = Robolectric.buildActivity(CalibrationModelSettingActivity.class, edit).setup().get();
        target(editor, "PILE2", 1060, 2080, 12.5);
        editor.findViewById(R.id.button_OK).performClick();
        assertEquals(998, shadowOf(editor).getResultCode());
        library.onActivityResult(R.id.button_Edit, 998, shadowOf(editor).getResultIntent());
        assertEquals(before + 1, CorrectManager.getInstance().getCount());

        library.openItem(before);
        assertEquals(998, shadowOf(library).getResultCode());
        controller.pause().stop().destroy();
        String stored = new String(Files.readAllBytes(new File(ProjectManager.getInstance().getConfigPath(), "CalibrationModelList.cfg").toPath()), StandardCharsets.UTF_8);
        assertTrue(stored, stored.contains("PILE2"));

        // picked on the piling setting, the library model is applied
        config.reset();
        CalibrationModelSettingActivity picking = Robolectric.buildActivity(CalibrationModelSettingActivity.class).setup().get();
        picking.onActivityResult(R.id.imageView_Select, 998, shadowOf(library).getResultIntent());
        picking.findViewById(R.id.button_OK).performClick();
        assertEquals(100, shadowOf(picking).getResultCode());
        assertEquals("PILE2", config.code);
        assertEquals(100, config.angle, 1e-6);
        assertEquals(2.5, config.heightDifference, 1e-6);
    }

    /** A shared model line without a code (timestamp first) is read field by field, its type from the flags. */
    @Test
    public void sharedModelWithoutCodeKeepsItsFields() {
        FunctionType.TYPE_FUNCTION_CALIBRATION_MODEL_ITEM.execute("20240102030405,512,A,1000.0000,2000.0000,10.0000,0.0000000000,,1030.0000,2040.0000,12.5000,2024-01-02 03:04:05,53.1301023542,50.0000,2.5000", "", false);
        PilingCorrectConfig config = PilingCorrectConfig.getInstance();
        assertEquals("20240102030405", config.timestamp);
        assertEquals(2, config.getType());
        assertEquals("A", config.name);
        assertEquals(1030, config.pointB.getNorth(), 1e-6);
        assertEquals(50, config.angle, 1e-6);
    }
}
