package com.melvilor.survey.triangle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.alpha.surpro.R;
import com.melvilor.base.widget.CustomTextViewLayoutSelect;
import com.melvilor.project.format.TriangleFileFormat;
import com.melvilor.tools.ToolsVolumeCalculateActivity;

import java.io.File;
import java.io.FileWriter;

@RunWith(RobolectricTestRunner.class)
public class TriangleSurfaceScreensTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private static void waitFor(java.util.function.BooleanSupplier done) throws Exception {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private File write(String name, String text) throws Exception {
        File f = folder.newFile(name);
        try (FileWriter w = new FileWriter(f)) {
            w.write(text);
        }
        return f;
    }

    private static TriangleLibraryActivity openLibrary() {
        new File(TriangleFileFormat.getInstance().getTempDir()).mkdirs();
        return Robolectric.buildActivity(TriangleLibraryActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TriangleLibraryActivity.class)).setup().get();
    }

    /** Imports a file as the file picker hands it back, and returns the new surface (or null). */
    private static TriangleNetModel importFile(TriangleLibraryActivity library, File file) throws Exception {
        TriangleLibraryManager manager = TriangleLibraryManager.getInstance();
        int before = manager.getItemCount();
        ShadowToast.reset();
        Intent picked = new Intent();
        picked.putExtra("RootPath", file.getPath());
        library.onActivityResult(234, 998, picked);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        if (manager.getItemCount() == before) {
            assertEquals(library.getString(R.string.string_prompt_import_file_failed), ShadowToast.getTextOfLatestToast());
            return null;
        }
        TriangleNetModel surface = manager.getItem(before);
        assertTrue(surface.reloadFromFile());
        return surface;
    }

    @Test
    public void landXmlAndSjwSurfacesImportedDwgRefused() throws Exception {
        TriangleLibraryActivity library = openLibrary();
        // two faces over the 10 x 10 square (N E H), a third marked i="1" is left out
        File xml = write("ground.xml", "<?xml version=\"1.0\"?><LandXML><Units><Metric linearUnit=\"meter\"/></Units><Surfaces>"
                + "<Surface name=\"ground\"><Definition surfType=\"TIN\"><Pnts><P id=\"1\">0 0 1</P><P id=\"2\">0 10 2</P>"
                + "<P id=\"3\">10 10 3</P><P id=\"4\">10 0 4</P></Pnts><Faces><F>1 2 3</F><F>1 3 4</F><F i=\"1\">2 3 4</F></Faces>"
                + "</Definition></Surface></Surfaces></LandXML>");
        TriangleNetModel surface = importFile(library, xml);
        assertEquals("ground", surface.surfaceName);
        assertEquals(2, surface.getTriangleCount());
        assertEquals(3.0, surface.getTriangle(1).getZ2(), 0);
        assertEquals(4.0, surface.getTriangle(1).getZ3(), 0);

        surface = importFile(library, write("pegs.sjw", "pegs\n0,0,1,10,0,2,0,10,3\n"));
        assertEquals(1, surface.getTriangleCount());
        assertEquals(2.0, surface.getTriangle(0).getZ2(), 0);

        // a binary DWG drawing is not read
        assertEquals(null, importFile(library, write("plan.dwg", "AC1027\u0000binary")));
    }

    @Test
    public void newSurfaceFromPointsTriangulatedAndSaved() throws Exception {
        TriangleLibraryActivity library = openLibrary();
        int before = TriangleLibraryManager.getInstance().getItemCount();
        library.findViewById(R.id.button_Add).performClick();
        Intent started = shadowOf(library).getNextStartedActivity();
        // button_Add may first offer the surface kinds; the editor is the triangle file one
        if (!EditTriangleFileActivity.class.getName().equals(started.getComponent().getClassName())) {
            started = new Intent(library, EditTriangleFileActivity.class);
            EditTriangleFileActivity.triangleFileData = null;
        }
        EditTriangleFileActivity editor = Robolectric.buildActivity(EditTriangleFileActivity.class, started).setup().get();

        // the corners of the 10 x 10 square and its centre, picked from the point library
        Intent picked = new Intent();
        picked.putExtra("PointCount", 5);
        picked.putExtra("CoordNorths", new double[] {0, 10, 10, 0, 5});
        picked.putExtra("CoordEasts", new double[] {0, 0, 10, 10, 5});
        picked.putExtra("CoordHeights", new double[] {1, 1, 1, 1, 3});
        editor.onActivityResult(237, 998, picked);
        waitFor(() -> {
            for (androidx.fragment.app.Fragment f : editor.getSupportFragmentManager().getFragments()) {
                if (f instanceof com.melvilor.setting.CoordinateListFragment
                        && ((com.melvilor.setting.CoordinateListFragment) f).getCoordinates().size() == 5) {
                    return editor.findViewById(R.id.waittingLayout).getVisibility() == View.GONE;
                }
            }
            return false;
        });

        ((TextView) editor.findViewById(R.id.editText_Name)).setText("mound");
        editor.findViewById(R.id.button_OK).performClick();
        // the lists changed: OK first turns to the preview, whose page callback triangulates
        editor.onPageScrolled(2, 0f, 0);
        TriangleNetPreview3DFragment preview = null;
        for (androidx.fragment.app.Fragment f : editor.getSupportFragmentManager().getFragments()) {
            if (f instanceof TriangleNetPreview3DFragment) {
                preview = (TriangleNetPreview3DFragment) f;
            }
        }
        final TriangleNetPreview3DFragment shown = preview;
        waitFor(() -> shown.getTriangles() != null && shown.getTriangles().size() == 4
                && editor.findViewById(R.id.waittingLayout).getVisibility() == View.GONE);
        editor.findViewById(R.id.button_OK).performClick();
        assertEquals(998, shadowOf(editor).getResultCode());
        library.onActivityResult(R.id.button_Add, 998, null);
        assertEquals(before + 1, TriangleLibraryManager.getInstance().getItemCount());

        TriangleNetModel surface = TriangleLibraryManager.getInstance().getItem(before);
        assertEquals("mound", surface.surfaceName);
        assertTrue(surface.reloadFromFile());
        assertEquals(4, surface.getTriangleCount());
        assertEquals(100.0, surface.area2D, 1e-9);
    }

    @Test
    public void cutAndFillAgainstPlane() throws Exception {
        TriangleLibraryActivity library = openLibrary();
        // one 3DFACE over the 10 x 10 square, corners at heights 1, 2, 3, 4 (two triangles)
        TriangleNetModel surface = importFile(library, write("site.dxf",
                "0\nSECTION\n2\nENTITIES\n0\n3DFACE\n8\n0\n10\n0\n20\n0\n30\n1\n11\n10\n21\n0\n31\n2\n12\n10\n22\n10\n32\n3\n13\n0\n23\n10\n33\n4\n0\nENDSEC\n0\nEOF\n"));

        ToolsVolumeCalculateActivity volume = Robolectric.buildActivity(ToolsVolumeCalculateActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ToolsVolumeCalculateActivity.class)).setup().get();
        // the surface chosen in the library, the plane at height 2
        Intent chosen = new Intent();
        chosen.putExtra("NetTriangleItem", surface.toString());
        volume.onActivityResult(R.id.viewListLayout_Calculate, 998, chosen);
        ((TextView) volume.findViewById(R.id.editText_ReferenceHeight)).setText("2");
        volume.findViewById(R.id.button_Calculate).performClick();

        // triangle (1,2,3): 50/6 above and below; triangle (1,3,4): 50*4/9 + 50*2/3 above, 50/18 below
        StringBuilder shown = new StringBuilder();
        texts(volume.findViewById(R.id.resultLayout_Result), shown);
        String result = shown.toString();
        assertTrue(result, result.contains("100.0000"));
        assertTrue(result, result.contains("44.4444"));
        assertTrue(result, result.contains("11.1111"));
        assertTrue(result, result.contains("33.3333"));
    }

    @Test
    public void fillUpToAReferenceNetAbove() throws Exception {
        TriangleLibraryActivity library = openLibrary();
        // the ground flat at 1.5 over the 10 x 10 square; the design rising from 1 (south) to 3 (north)
        TriangleNetModel ground = importFile(library, write("flat.dxf",
                "0\nSECTION\n2\nENTITIES\n0\n3DFACE\n8\n0\n10\n0\n20\n0\n30\n1.5\n11\n10\n21\n0\n31\n1.5\n12\n10\n22\n10\n32\n1.5\n13\n0\n23\n10\n33\n1.5\n0\nENDSEC\n0\nEOF\n"));
        TriangleNetModel design = importFile(library, write("design.dxf",
                "0\nSECTION\n2\nENTITIES\n0\n3DFACE\n8\n0\n10\n0\n20\n0\n30\n1\n11\n10\n21\n0\n31\n1\n12\n10\n22\n10\n32\n3\n13\n0\n23\n10\n33\n3\n0\nENDSEC\n0\nEOF\n"));

        ToolsVolumeCalculateActivity volume = Robolectric.buildActivity(ToolsVolumeCalculateActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ToolsVolumeCalculateActivity.class)).setup().get();
        volume.onActivityResult(R.id.viewListLayout_Calculate, 998, new Intent().putExtra("NetTriangleItem", ground.toString()));
        ((CustomTextViewLayoutSelect) volume.findViewById(R.id.layoutSelect_ElevationType)).selectById(2);
        volume.onActivityResult(R.id.viewListLayout_ReferencePolygon, 998, new Intent().putExtra("NetTriangleItem", design.toString()));
        volume.findViewById(R.id.button_Calculate).performClick();

        // the design lies 0.5 above the ground on average: 50 to fill, none to cut
        StringBuilder shown = new StringBuilder();
        texts(volume.findViewById(R.id.resultLayout_Result), shown);
        assertTrue(shown.toString(), shown.toString().contains("50.0000"));
    }

    private static void texts(View view, StringBuilder out) {
        if (view instanceof TextView) {
            out.append(((TextView) view).getText()).append('|');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
