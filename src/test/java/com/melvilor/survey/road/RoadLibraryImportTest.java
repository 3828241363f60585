package com.melvilor.survey.road;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.alpha.surpro.R;
import com.melvilor.lineroadlib.DesignType;
import com.melvilor.lineroadlib.tagStakeNode;
import com.melvilor.project.ProjectManager;
import com.melvilor.project.format.FormatType;

import java.io.File;
import java.io.FileWriter;

@RunWith(RobolectricTestRunner.class)
public class RoadLibraryImportTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private File write(String name, String text) throws Exception {
        File f = folder.newFile(name);
        try (FileWriter w = new FileWriter(f)) {
            w.write(text);
        }
        return f;
    }

    /** Hands a picked file to the library as the import screen does, and waits for the outcome. */
    private static void importFile(RoadLibraryActivity library, FormatType format, File file) throws Exception {
        ShadowToast.reset();
        Intent picked = new Intent();
        picked.putExtra("FormatKeyId", format.getCode());
        picked.putExtra("RootPath", file.getPath());
        library.onActivityResult(R.id.button_Import, 998, picked);
        RoadDesignScreensTest.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
    }

    @Test
    public void intersectionFileAndRoadFileImported() throws Exception {
        new File(ProjectManager.getInstance().getRoadPath()).mkdirs();
        RoadLibraryActivity library = Robolectric.buildActivity(RoadLibraryActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), RoadLibraryActivity.class)).setup().get();
        RoadLibrary roads = RoadLibrary.getInstance();

        // intersection points name,N,E,R,Ls1,Ls2[,start mileage]: BP (0,0) at 1000, JD1 (100,0) R 50, EP (100,100)
        int before = roads.getItemCount();
        importFile(library, FormatType.FormatType_ROAD_SOUTH, write("route.ip", "BP,0,0,0,0,0,1000\nJD1,100,0,50,0,0\nEP,100,100,0,0,0\n"));
        assertEquals(library.getString(R.string.string_prompt_import_file_succeed), ShadowToast.getTextOfLatestToast());
        assertEquals(before + 1, roads.getItemCount());
        RoadFileItem item = roads.getItem(before);
        assertEquals("route", item.name);
        assertEquals(DesignType.DESIGN_TYPE_INTERSECT, item.designType);
        assertEquals(100 + 25 * Math.PI, item.totalLength, 1e-6);
        // saved as a road file of the project, which opens with the same alignment
        assertEquals(new File(ProjectManager.getInstance().getRoadPath(), "route.rob").getPath(), new File(item.getFullPath()).getPath());
        StakeRoadManager road = StakeRoadManager.getInstance();
        assertTrue(road.loadFile(item.getFullPath()));
        tagStakeNode node = new tagStakeNode();
        road.getNodeFormMileage(1100 + 25 * Math.PI, false, 0, 90, node);
        assertEquals(100.0, node.getNorth(), 1e-6);
        assertEquals(100.0, node.getEast(), 1e-6);

        // a .rob road file is registered where it lies; a file of no road is refused
        road.saveFile(new File(folder.getRoot(), "copy.rob").getPath());
        importFile(library, FormatType.FormatType_ROAD_ROB, new File(folder.getRoot(), "copy.rob"));
        assertEquals(before + 2, roads.getItemCount());
        assertEquals(new File(folder.getRoot(), "copy.rob").getPath(), roads.getItem(before + 1).getFilePath());
        importFile(library, FormatType.FormatType_ROAD_ROB, write("junk.rob", "not a road\n"));
        assertEquals(library.getString(R.string.note_import_fail), ShadowToast.getTextOfLatestToast());
        assertEquals(before + 2, roads.getItemCount());

        // the first route as chain-spacing data (start mileage, then name,E,N,R,Ls1,Ls2), ending in a blank line
        importFile(library, FormatType.FormatType_ROAD_SOUTH, write("spacing.dy", "1000\nBP,0,0,0,0,0\nJD1,0,100,50,0,0\nEP,100,100,0,0,0\n\n"));
        assertEquals(library.getString(R.string.string_prompt_import_file_succeed), ShadowToast.getTextOfLatestToast());
        assertEquals(before + 3, roads.getItemCount());
        assertEquals(100 + 25 * Math.PI, roads.getItem(before + 2).totalLength, 1e-6);
    }
}
