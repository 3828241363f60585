package com.melvilor.setting.coordsystem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.melvilor.setting.coordsystem.CorrectParameterCalculateActivityTest.started;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.GridView;

import androidx.viewpager.widget.ViewPager;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import com.alpha.surpro.R;
import com.melvilor.base.LanguageType;
import com.melvilor.coordconvert.ProjectType;
import com.melvilor.coordconvert.tagCoordinateSystemParameter;
import com.melvilor.project.ProjectDetailsActivity;
import com.melvilor.project.ProjectManageActivity;
import com.melvilor.project.ProjectManager;
import com.melvilor.software.settings.SystemConfig;
import com.melvilor.testutil.Finger;

@RunWith(RobolectricTestRunner.class)
public class CoordinateSystemManageActivityTest {
    private static final String BNG = "OSGB36,UK,;Airy 1830,6377563.396,299.3249646;121,-2,-100000,400000,0.9996012717,0,49,0,0,0,0,0;"
            + "0,0,0,0,0,0,0,0,0,0,0;0,0,0,0,0,0,0,;0,0,0,0,0,0,0,0,0,0,;0,0,0;0,2000,0,0,0,0;;";
    private static final String GAUSS = "Beijing54,CN,;Krassovsky,6378245,298.3;800,117,0,500000,1,0,0,0,0,0,0,0;"
            + "0,0,0,0,0,0,0,0,0,0,0;0,0,0,0,0,0,0,;0,0,0,0,0,0,0,0,0,0,;0,0,0;0,2000,0,0,0,0;;";

    /** Coordinate-system library for a new project: a system added from the editor is listed once and chosen as the local system. */
    @Test
    public void addedSystemChosenForNewProject() {
        CoordinateSystemManageActivity activity = Robolectric.buildActivity(CoordinateSystemManageActivity.class,
                new Intent().putExtra("NewProject", true)).setup().get();
        int before = CoordinateSystemManager.getInstance().getParameterCount();
        Intent added = new Intent().putExtra("CoordinateSystemParameter", BNG);
        activity.onActivityResult(R.id.button_Add, 998, added);
        activity.onActivityResult(R.id.button_Add, 998, added);
        assertEquals(before + 1, CoordinateSystemManager.getInstance().getParameterCount());

        // the list holds the RTCM 1021-1027 row first, then every system
        GridView grid = (GridView) activity.findViewById(R.id.gridView_DataList);
        assertEquals(before + 2, grid.getAdapter().getCount());
        activity.openItem(before + 1);
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(998, shadowOf(activity).getResultCode());
        assertEquals(SystemType.SYSTEM_TYPE_LOCAL.getCode(), result.getIntExtra("CoordinateSystemType", -1));
        tagCoordinateSystemParameter chosen = new tagCoordinateSystemParameter();
        chosen.fromString(result.getStringExtra("CoordinateSystemParameter"));
        assertEquals("OSGB36", chosen.getName());
        assertEquals(400000, chosen.getProjectParameter().getFalseEasting(), 1e-9);

        activity.openItem(0);
        assertEquals(SystemType.SYSTEM_TYPE_RTCM.getCode(), shadowOf(activity).getResultIntent().getIntExtra("CoordinateSystemType", -1));
    }

    /** Project › Coordinate system, its library: a stored system's row selected, its Edit, the name changed in the editor, OK. */
    @Test
    public void storedSystemEditedFromItsRow() {
        ProjectManager manager = ProjectManager.getInstance();
        new File(manager.getProjectsPath()).mkdirs();
        Robolectric.buildActivity(ProjectManageActivity.class).setup();
        tagCoordinateSystemParameter bng = new tagCoordinateSystemParameter();
        assertTrue(bng.fromString(BNG));
        assertTrue(manager.createProject(manager.getProjectsPath(), "Edit", "", "", "2026-01-02 03:04:05", SystemType.SYSTEM_TYPE_LOCAL, bng));
        CoordinateSystemManager.getInstance().addParameter(bng);
        int count = CoordinateSystemManager.getInstance().getParameterCount();

        ProjectDetailsActivity details = Robolectric.buildActivity(ProjectDetailsActivity.class,
                new Intent().putExtra("CoordinateSystemEdit", true)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        details.findViewById(R.id.imageView_Select).performClick();
        CoordinateSystemManageActivity library = started(details, CoordinateSystemManageActivity.class);
        GridView grid = library.findViewById(R.id.gridView_DataList);
        // the stored system is the library's last row
        grid.getAdapter().getView(count - 1, null, grid).findViewById(R.id.grid_item_layout).performClick();
        grid.getAdapter().getView(count - 1, null, grid).findViewById(R.id.button_Edit).performClick();
        EditCoordinateSystemActivity editor = started(library, EditCoordinateSystemActivity.class);
        assertEquals("OSGB36", ((EditText) editor.findViewById(R.id.editText_Name)).getText().toString());
        ((EditText) editor.findViewById(R.id.editText_Name)).setText("OSGB36 / BNG");
        editor.findViewById(R.id.button_OK).performClick();
        assertEquals(998, shadowOf(editor).getResultCode());
        library.onActivityResult(R.id.button_Edit, 998, shadowOf(editor).getResultIntent());

        // the same entry, renamed; its grid values as stored (meridian -2, false easting 400000)
        assertEquals(count, CoordinateSystemManager.getInstance().getParameterCount());
        tagCoordinateSystemParameter edited = CoordinateSystemManager.getInstance().getAllParameters().get(count - 1);
        assertEquals("OSGB36 / BNG", edited.getName());
        assertEquals(-2, edited.getProjectParameter().getCentralMeridian(), 1e-9);
        assertEquals(400000, edited.getProjectParameter().getFalseEasting(), 1e-9);
    }

    /** Project › Coordinate system › the library › Add, a name typed, OK: the new system keeps the project's ellipsoid, not an empty one. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void systemAddedInLibraryKeepsAnEllipsoid() {
        ProjectManager manager = ProjectManager.getInstance();
        new File(manager.getProjectsPath()).mkdirs();
        Robolectric.buildActivity(ProjectManageActivity.class).setup();
        tagCoordinateSystemParameter bng = new tagCoordinateSystemParameter();
        assertTrue(bng.fromString(BNG));
        assertTrue(manager.createProject(manager.getProjectsPath(), "Add", "", "", "2026-01-02 03:04:05", SystemType.SYSTEM_TYPE_LOCAL, bng));
        int count = CoordinateSystemManager.getInstance().getParameterCount();

        ProjectDetailsActivity details = Robolectric.buildActivity(ProjectDetailsActivity.class,
                new Intent().putExtra("CoordinateSystemEdit", true)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Finger.tap(details.getWindow().getDecorView(), details.findViewById(R.id.imageView_Select));
        CoordinateSystemManageActivity library = started(details, CoordinateSystemManageActivity.class);
        Finger.tapText(library, "Add");
        EditCoordinateSystemActivity editor = started(library, EditCoordinateSystemActivity.class);
        // the name field takes the phone's own keyboard, not the app's keypad
        EditText name = editor.findViewById(R.id.editText_Name);
        Finger.tap(editor.getWindow().getDecorView(), name);
        name.setText("Mine");
        Finger.tapText(editor, "OK");
        library.onActivityResult(R.id.button_Add, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());

        assertEquals(count + 1, CoordinateSystemManager.getInstance().getParameterCount());
        tagCoordinateSystemParameter added = CoordinateSystemManager.getInstance().getAllParameters().get(count);
        assertEquals("Mine", added.getName());
        assertEquals(6377563.396, added.getEllipsoidParameter().getSemiMajorAxis(), 1e-6);
    }

    /** Chinese display language, Gauss not offered: a stored 3-degree Gauss system's projection page, OK: saved as transverse Mercator, meridian 117. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void gaussSystemSavedAsTransverseMercatorWhenGaussIsNotListed() {
        SystemConfig config = SystemConfig.getInstance();
        LanguageType language = config.getLanguageType();
        config.setLanguageType(LanguageType.LANGUAGE_TYPE_CHINESE);
        try {
            EditCoordinateSystemActivity editor = Robolectric.buildActivity(EditCoordinateSystemActivity.class, new Intent()
                    .putExtra("CoordSystemLibrary", true).putExtra("CoordinateSystemParameter", GAUSS)).setup().visible().get();
            ((ViewPager) editor.findViewById(R.id.viewPager_Fragment)).setCurrentItem(1, false);
            shadowOf(Looper.getMainLooper()).idle();
            Finger.tapText(editor, "OK");
            assertEquals(998, shadowOf(editor).getResultCode());
            tagCoordinateSystemParameter saved = new tagCoordinateSystemParameter();
            assertTrue(saved.fromString(shadowOf(editor).getResultIntent().getStringExtra("CoordinateSystemParameter")));
            assertEquals(ProjectType.PRJ_TRANSVERSE_MERCATOR, saved.getProjectParameter().getProjectType());
            assertEquals(117, saved.getProjectParameter().getCentralMeridian(), 1e-9);
        } finally {
            config.setLanguageType(language);
        }
    }
}
