package com.melvilor.survey.triangle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.alpha.surpro.R;
import com.melvilor.lineroadlib.tagStakeResult;
import com.melvilor.project.format.TriangleFileFormat;

import java.io.File;
import java.io.FileWriter;

@RunWith(RobolectricTestRunner.class)
public class TriangleLibraryActivityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private static void waitFor(TriangleLibraryActivity activity, java.util.function.BooleanSupplier done) throws Exception {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void importDxfSurfaceAndStakeHeight() throws Exception {
        // One 3DFACE over the 10 x 10 square, corners at heights 1, 2, 3, 4 (DXF x east, y north)
        File dxf = folder.newFile("site.dxf");
        try (FileWriter w = new FileWriter(dxf)) {
            w.write("0\nSECTION\n2\nENTITIES\n0\n3DFACE\n8\n0\n10\n0\n20\n0\n30\n1\n11\n10\n21\n0\n31\n2\n12\n10\n22\n10\n32\n3\n13\n0\n23\n10\n33\n4\n0\nENDSEC\n0\nEOF\n");
        }
        new File(TriangleFileFormat.getInstance().getTempDir()).mkdirs();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TriangleLibraryActivity.class);
        intent.putExtra("ReturnToSurveyMain", true);
        TriangleLibraryActivity activity = Robolectric.buildActivity(TriangleLibraryActivity.class, intent).setup().get();
        int before = TriangleLibraryManager.getInstance().getItemCount();
        Intent picked = new Intent();
        picked.putExtra("RootPath", dxf.getPath());
        activity.onActivityResult(234, 998, picked);
        waitFor(activity, () -> TriangleLibraryManager.getInstance().getItemCount() == before + 1);
        TriangleNetModel surface = TriangleLibraryManager.getInstance().getItem(before);
        assertEquals("site", surface.surfaceName);

        android.widget.GridView gridView = activity.findViewById(R.id.gridView_DataList);
        waitFor(activity, () -> positionOf(gridView, surface) >= 0);
        activity.openItem(positionOf(gridView, surface));
        waitFor(activity, activity::isFinishing);
        assertEquals(100, shadowOf(activity).getResultCode());

        // 2 m north, 7 m east lies on the face through heights 1, 2, 3: 1 + 0.7 + 0.2
        tagStakeResult result = StakeTriangleController.getInstance().updateStakeResult(2, 7, 1.5);
        assertNotNull(result);
        assertEquals(1.9, result.getDesignHeight(), 1e-9);
        assertEquals(0.4, result.getDeltaHeight(), 1e-9);
    }

    @Test
    public void surfaceChosenFromTheSurveyScreenBecomesItsTarget() throws Exception {
        File dxf = folder.newFile("pad.dxf");
        try (FileWriter w = new FileWriter(dxf)) {
            w.write("0\nSECTION\n2\nENTITIES\n0\n3DFACE\n8\n0\n10\n0\n20\n0\n30\n1\n11\n10\n21\n0\n31\n2\n12\n10\n22\n10\n32\n3\n13\n0\n23\n10\n33\n4\n0\nENDSEC\n0\nEOF\n");
        }
        new File(TriangleFileFormat.getInstance().getTempDir()).mkdirs();
        // Menu: elevation stakeout, the survey screen in surface stakeout, its target opens the library
        org.robolectric.android.controller.ActivityController<com.melvilor.survey.MainPointSurveyActivity> survey =
                Robolectric.buildActivity(com.melvilor.survey.MainPointSurveyActivity.class,
                        new Intent(RuntimeEnvironment.getApplication(), com.melvilor.survey.MainPointSurveyActivity.class)
                                .putExtra("SurveyWordModeId", com.melvilor.survey.WorkMode.WORK_MODE_STAKEOUT_TRIANGLE.getCode())).setup();
        survey.get().findViewById(R.id.linearLayout_ModeValue).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(survey.get()).getNextStartedActivityForResult();
        assertEquals(TriangleLibraryActivity.class.getName(), started.intent.getComponent().getClassName());
        survey.pause();
        TriangleLibraryActivity library = Robolectric.buildActivity(TriangleLibraryActivity.class, started.intent).setup().get();
        int before = TriangleLibraryManager.getInstance().getItemCount();
        Intent picked = new Intent();
        picked.putExtra("RootPath", dxf.getPath());
        library.onActivityResult(234, 998, picked);
        waitFor(library, () -> TriangleLibraryManager.getInstance().getItemCount() == before + 1);
        TriangleNetModel surface = TriangleLibraryManager.getInstance().getItem(before);
        android.widget.GridView gridView = library.findViewById(R.id.gridView_DataList);
        waitFor(library, () -> positionOf(gridView, surface) >= 0);
        library.openItem(positionOf(gridView, surface));
        waitFor(library, library::isFinishing);
        assertEquals(100, shadowOf(library).getResultCode());

        // back on the survey screen the target is the surface
        shadowOf(survey.get()).receiveResult(started.intent, 100, null);
        survey.resume();
        shadowOf(Looper.getMainLooper()).idle();
        String target = ((android.widget.TextView) survey.get().findViewById(R.id.textView_ModeValue)).getText().toString();
        assertTrue(target, target.endsWith(":pad"));

        // 8 m north, 2 m east lies on the face through heights 1, 3, 4 (N E: 0 0, 10 10, 10 0):
        // 1 + 0.3 * 8 - 0.1 * 2 = 3.2, so 0.2 m above the rover on 3
        com.melvilor.survey.SurveyManager.getInstance().setWorkMode(com.melvilor.survey.WorkMode.WORK_MODE_STAKEOUT_TRIANGLE);
        tagStakeResult result = com.melvilor.survey.SurveyManager.getInstance().calculateStake(8, 2, 3);
        assertNotNull(result);
        assertEquals(3.2, result.getDesignHeight(), 1e-9);
        assertEquals(0.2, result.getDeltaHeight(), 1e-9);
    }

    @Test
    public void projectBringsItsRecentSurfacesBackWithTheirOwnNames() throws Exception {
        new File(TriangleFileFormat.getInstance().getTempDir()).mkdirs();
        TriangleLibraryActivity activity = Robolectric.buildActivity(TriangleLibraryActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TriangleLibraryActivity.class)).setup().get();
        String[] paths = new String[2];
        String[] names = {"hill", "pond"};
        for (int k = 0; k < 2; k++) {
            File dxf = folder.newFile(names[k] + ".dxf");
            try (FileWriter w = new FileWriter(dxf)) {
                w.write("0\nSECTION\n2\nENTITIES\n0\n3DFACE\n8\n0\n10\n0\n20\n0\n30\n1\n11\n10\n21\n0\n31\n2\n12\n10\n22\n10\n32\n3\n13\n0\n23\n10\n33\n4\n0\nENDSEC\n0\nEOF\n");
            }
            int before = TriangleLibraryManager.getInstance().getItemCount();
            ShadowToast.reset();
            activity.onActivityResult(234, 998, new Intent().putExtra("RootPath", dxf.getPath()));
            // the import's toast comes once the surface is added and its recent list saved
            waitFor(activity, () -> ShadowToast.getTextOfLatestToast() != null);
            assertEquals(before + 1, TriangleLibraryManager.getInstance().getItemCount());
            paths[k] = TriangleLibraryManager.getInstance().getItem(before).getFilePath();
        }

        // the device's library is gone; the project, opened again, still lists both surfaces
        new File(com.melvilor.project.ProjectManager.getInstance().getConfigPath() + "/ConfigTriangleLibrary.ini").delete();
        TriangleLibraryManager.getInstance().loadItems();
        TriangleLibraryManager.getInstance().loadRecentPaths();
        for (int k = 0; k < 2; k++) {
            TriangleNetModel surface = TriangleLibraryManager.getInstance().findItemByName(paths[k]);
            assertNotNull(paths[k], surface);
            assertEquals(names[k], surface.surfaceName);
        }
    }

    private static int positionOf(android.widget.GridView gridView, Object item) {
        android.widget.Adapter grid = gridView.getAdapter();
        for (int i = 0; grid != null && i < grid.getCount(); i++) {
            if (grid.getItem(i) == item) {
                return i;
            }
        }
        return -1;
    }
}
