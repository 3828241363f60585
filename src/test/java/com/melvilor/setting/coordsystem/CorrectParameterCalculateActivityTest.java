package com.melvilor.setting.coordsystem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.GridView;

import java.io.File;
import java.time.Duration;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import com.alpha.surpro.R;
import com.melvilor.base.widget.CustomAngleEditTextLayout;
import com.melvilor.base.widget.CustomTextViewLayoutSelect;
import com.melvilor.coordconvert.ProjectType;
import com.melvilor.coordconvert.tagCoordinateSystemParameter;
import com.melvilor.project.ProjectDetailsActivity;
import com.melvilor.project.ProjectManageActivity;
import com.melvilor.project.ProjectManager;
import com.melvilor.software.settings.SoftwareSettings;

@RunWith(RobolectricTestRunner.class)
public class CorrectParameterCalculateActivityTest {
    /**
     * British National Grid saved with the meridian 0 instead of -2, and carrying an old
     * correction of 5/6/7 m, which the calculation must not count.
     */
    private static final String BNG_SAVED = "OSGB36,UK,;Airy 1830,6377563.396,299.3249646;121,0,-100000,400000,0.9996012717,0,49,0,0,0,0,0;"
            + "0,0,0,0,0,0,0,0,0,0,0;0,0,0,0,0,0,0,;0,0,0,0,0,0,0,0,0,0,;5,6,7;0,2000,0,0,0,0;;";

    /** The screen a row of the page started for its result. */
    static <T extends Activity> T started(Activity caller, Class<T> type) {
        ShadowActivity.IntentForResult next = shadowOf(caller).getNextStartedActivityForResult();
        assertEquals(type.getName(), next.intent.getComponent().getClassName());
        T screen = Robolectric.buildActivity(type, next.intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    /**
     * Project › Coordinate system, its correction page: the offset from a measured point to its
     * known grid coordinate, in the system as edited on the page (meridian -2 not saved yet).
     */
    @Test
    public void correctionFromMeasuredAndKnownPoint() {
        SoftwareSettings.getInstance().setCorrectEditMode(false);
        ProjectManager manager = ProjectManager.getInstance();
        new File(manager.getProjectsPath()).mkdirs();
        Robolectric.buildActivity(ProjectManageActivity.class).setup();
        tagCoordinateSystemParameter saved = new tagCoordinateSystemParameter();
        assertTrue(saved.fromString(BNG_SAVED));
        assertTrue(manager.createProject(manager.getProjectsPath(), "Corr", "", "", "2026-01-02 03:04:05", SystemType.SYSTEM_TYPE_LOCAL, saved));

        ProjectDetailsActivity details = Robolectric.buildActivity(ProjectDetailsActivity.class,
                new Intent().putExtra("CoordinateSystemEdit", true)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        details.findViewById(R.id.linearLayout_ProjectParam).findViewById(R.id.linearLayout_Content).performClick();
        EditCoordinateSystemParamItemActivity projection = started(details, EditCoordinateSystemParamItemActivity.class);
        ((CustomAngleEditTextLayout) projection.findViewById(R.id.editText_CentralMeridian)).setValue(-2);
        projection.findViewById(R.id.button_OK).performClick();
        details.onActivityResult(1630, shadowOf(projection).getResultCode(), shadowOf(projection).getResultIntent());

        details.findViewById(R.id.linearLayout_CorrectParam).findViewById(R.id.linearLayout_Content).performClick();
        EditCoordinateSystemParamItemActivity correct = started(details, EditCoordinateSystemParamItemActivity.class);
        correct.findViewById(R.id.button_Calculate).performClick();
        CorrectParameterCalculateActivity activity = started(correct, CorrectParameterCalculateActivity.class);
        activity.onActivityResult(R.id.linearLayout_GnssPoint, 998,
                new Intent().putExtra("Latitude", 50.5).putExtra("Longitude", 0.5).putExtra("Altitude", 12.0));
        // 50.5N 0.5E is N 69740.50, E 577274.99 on the grid (EPSG Guidance Note 7-2)
        activity.onActivityResult(R.id.linearLayout_KnownPoint, 998,
                new Intent().putExtra("PointNorth", 69740.80).putExtra("PointEast", 577274.79).putExtra("PointHeight", 12.5));
        activity.findViewById(R.id.button_OK).performClick();

        assertEquals(998, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(0.30, result.getDoubleExtra("OffsetNorth", 0), 0.01);
        assertEquals(-0.20, result.getDoubleExtra("OffsetEast", 0), 0.01);
        assertEquals(0.5, result.getDoubleExtra("OffsetHeight", 0), 1e-6);
        // the project's saved system is left as it was
        assertEquals(5, CoordSystemManager2.getInstance().getCoordinateSystemParameter().getCorrectParameter().getNorth(), 0);
    }

    /** Swipes the editor's pages to the left, one page a swipe, until the page is shown. */
    private static void swipeTo(Activity editor, int page) {
        ViewPager pages = editor.findViewById(R.id.viewPager_Fragment);
        Canvas canvas = new Canvas(Bitmap.createBitmap(pages.getRootView().getWidth(), pages.getRootView().getHeight(), Bitmap.Config.ARGB_8888));
        float w = pages.getWidth();
        float y = pages.getHeight() / 2f;
        for (int left = 0; pages.getCurrentItem() < page && left < 20; left++) {
            long t = SystemClock.uptimeMillis();
            pages.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, w - 5, y, 0));
            for (int i = 1; i <= 10; i++) {
                pages.dispatchTouchEvent(MotionEvent.obtain(t, t + 16 * i, MotionEvent.ACTION_MOVE, w - 5 - i * w * 0.06f, y, 0));
            }
            pages.dispatchTouchEvent(MotionEvent.obtain(t, t + 176, MotionEvent.ACTION_UP, w - 5 - 10 * w * 0.06f, y, 0));
            // the pager settles on the frames drawn after the finger lifts
            for (int i = 0; i < 200 && pages.getScrollX() % pages.getWidth() != 0; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
                pages.getRootView().draw(canvas);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(page, pages.getCurrentItem());
    }

    /**
     * Project › Coordinate system, its library's Add: the whole-system editor opens, a system is
     * filled in on its pages (WGS84, UTM zone 50) and its correction page calculates in that
     * system, not in the project's (British National Grid).
     */
    @Test
    public void correctionInTheSystemFilledInTheLibraryEditor() {
        SoftwareSettings.getInstance().setCorrectEditMode(false);
        ProjectManager manager = ProjectManager.getInstance();
        new File(manager.getProjectsPath()).mkdirs();
        Robolectric.buildActivity(ProjectManageActivity.class).setup();
        tagCoordinateSystemParameter saved = new tagCoordinateSystemParameter();
        assertTrue(saved.fromString(BNG_SAVED));
        assertTrue(manager.createProject(manager.getProjectsPath(), "Library", "", "", "2026-01-02 03:04:05", SystemType.SYSTEM_TYPE_LOCAL, saved));

        // the menu's Project › Coordinate system, its library
        ProjectDetailsActivity details = Robolectric.buildActivity(ProjectDetailsActivity.class,
                new Intent().putExtra("CoordinateSystemEdit", true)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        details.findViewById(R.id.imageView_Select).performClick();
        CoordinateSystemManageActivity library = started(details, CoordinateSystemManageActivity.class);
        int before = CoordinateSystemManager.getInstance().getParameterCount();
        library.findViewById(R.id.button_Add).performClick();
        EditCoordinateSystemActivity editor = started(library, EditCoordinateSystemActivity.class);

        ((EditText) editor.findViewById(R.id.editText_Name)).setText("WGS84 / UTM 50N");
        editor.findViewById(R.id.linearLayout_EllipsoidParam).findViewById(R.id.linearLayout_Content).performClick();
        EllipsoidManageActivity ellipsoids = started(editor, EllipsoidManageActivity.class);
        GridView grid = ellipsoids.findViewById(R.id.gridView_DataList);
        // the built-in WGS84, third of the library
        grid.getAdapter().getView(2, null, grid).findViewById(R.id.grid_item_layout).performClick();
        grid.getAdapter().getView(2, null, grid).findViewById(R.id.button_Apply).performClick();
        editor.onActivityResult(1508, shadowOf(ellipsoids).getResultCode(), shadowOf(ellipsoids).getResultIntent());

        swipeTo(editor, 1);
        ((CustomTextViewLayoutSelect) editor.findViewById(R.id.viewLayoutSelect_Project_Type)).selectById(ProjectType.PRJ_UTM.getValue());
        // zone 50, central meridian 117
        ((CustomTextViewLayoutSelect) editor.findViewById(R.id.layoutSelect_CentralMeridian)).selectById(117);

        swipeTo(editor, 5);
        editor.findViewById(R.id.button_Calculate).performClick();
        CorrectParameterCalculateActivity activity = started(editor, CorrectParameterCalculateActivity.class);
        activity.onActivityResult(R.id.linearLayout_GnssPoint, 998,
                new Intent().putExtra("Latitude", 30.5).putExtra("Longitude", 114.3).putExtra("Altitude", 12.0));
        // 30.5N 114.3E is N 3377291.909, E 240859.736 in UTM zone 50 on WGS84 (Snyder, Map
        // Projections, 8-9/8-10); the known point lies 0.3 m north and 0.2 m west of it
        activity.onActivityResult(R.id.linearLayout_KnownPoint, 998,
                new Intent().putExtra("PointNorth", 3377292.209).putExtra("PointEast", 240859.536).putExtra("PointHeight", 12.5));
        activity.findViewById(R.id.button_OK).performClick();
        assertEquals(998, shadowOf(activity).getResultCode());
        editor.onActivityResult(206, 998, shadowOf(activity).getResultIntent());

        // the editor's OK hands the system to the library, which keeps it
        editor.findViewById(R.id.button_OK).performClick();
        assertEquals(998, shadowOf(editor).getResultCode());
        library.onActivityResult(R.id.button_Add, 998, shadowOf(editor).getResultIntent());
        assertEquals(before + 1, CoordinateSystemManager.getInstance().getParameterCount());
        tagCoordinateSystemParameter added = CoordinateSystemManager.getInstance().getAllParameters().get(before);
        assertEquals("WGS84 / UTM 50N", added.getName());
        assertEquals(6378137, added.getEllipsoidParameter().getSemiMajorAxis(), 1e-6);
        assertEquals(117, added.getProjectParameter().getCentralMeridian(), 1e-9);
        assertEquals(0.30, added.getCorrectParameter().getNorth(), 0.01);
        assertEquals(-0.20, added.getCorrectParameter().getEast(), 0.01);
        assertEquals(0.5, added.getCorrectParameter().getHeight(), 1e-6);
    }
}
