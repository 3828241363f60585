package com.melvilor.survey.road;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import com.alpha.surpro.R;
import com.melvilor.lineroadlib.DesignType;
import com.melvilor.lineroadlib.ErrorType;
import com.melvilor.lineroadlib.tagElementItem;
import com.melvilor.lineroadlib.tagStakeNode;
import com.melvilor.project.format.FormatType;
import com.melvilor.testutil.Finger;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class DesignBrokenChainActivityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** The road: start (0,0) due north, a 300 m line, no broken chains yet. */
    private static StakeRoadManager line300() {
        StakeRoadManager road = StakeRoadManager.getInstance();
        road.clear();
        road.setRoadDesignType(DesignType.DESIGN_TYPE_ELEMENT);
        RoadStakeoutTest.addElement(road, tagElementItem.ElementType.ELEMENT_TYPE_POINT, 0, 0, 0);
        RoadStakeoutTest.addElement(road, tagElementItem.ElementType.ELEMENT_TYPE_LINE, 300, 0, 0);
        assertEquals(ErrorType.SUCCEED, road.calculateElement());
        return road;
    }

    @Test
    public void brokenChainsShiftAndRepeatMileage() {
        StakeRoadManager road = line300();

        DesignBrokenChainActivity design = Robolectric.buildActivity(DesignBrokenChainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DesignBrokenChainActivity.class)).setup().get();
        design.findViewById(R.id.button_Add).performClick();
        // a long chain (100 -> 150), then with Next a short one (250 -> 230)
        String[][] chains = {{"100", "150"}, {"250", "230"}};
        for (String[] chain : chains) {
            Intent add = shadowOf(design).getNextStartedActivity();
            EditBrokenChainItemActivity edit = Robolectric.buildActivity(EditBrokenChainItemActivity.class, add).setup().get();
            ((TextView) edit.findViewById(R.id.editText_BeforeMileage)).setText(chain[0]);
            ((TextView) edit.findViewById(R.id.editText_AfterMileage)).setText(chain[1]);
            edit.findViewById(chain == chains[0] ? R.id.button_Next : R.id.button_OK).performClick();
            assertEquals(998, shadowOf(edit).getResultCode());
            design.onActivityResult(R.id.button_Add, 998, shadowOf(edit).getResultIntent());
        }
        design.findViewById(R.id.button_OK).performClick();
        assertEquals(100, shadowOf(design).getResultCode());

        // Station 200 lies 150 m along; 240 twice, at 190 and (after the short chain) 210 m along;
        // the road ends at 330.
        assertEquals(2, road.getBrokenChainCount());
        tagStakeNode node = new tagStakeNode();
        road.getNodeFormMileage(200, false, 0, 90, node);
        assertEquals(150.0, node.getNorth(), 1e-9);
        assertFalse(road.isDoubleMileage(200));
        assertTrue(road.isDoubleMileage(240));
        road.getNodeFormMileage(240, false, 0, 90, node);
        assertEquals(190.0, node.getNorth(), 1e-9);
        road.getNodeFormMileage(240, true, 0, 90, node);
        assertEquals(210.0, node.getNorth(), 1e-9);
        assertEquals(330.0, road.getEndMileage(), 1e-9);
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void importedBrokenChainsAreListedAndKept() throws Exception {
        StakeRoadManager road = line300();

        DesignBrokenChainActivity design = Robolectric.buildActivity(DesignBrokenChainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DesignBrokenChainActivity.class)).setup().visible().get();
        // Import, and the import screen hands back a before/after file with two chains
        Finger.tapText(design, "Import");
        Intent pick = shadowOf(design).getNextStartedActivityForResult().intent;
        File chains = folder.newFile("chains.csv");
        Files.write(chains.toPath(), "Before,After\r\n100,150\r\n250,230\r\n".getBytes("UTF-8"));
        Intent picked = new Intent();
        picked.putExtra("FormatKeyId", FormatType.FormatType_FIX_CSV1.getCode());
        picked.putExtra("RootPath", chains.getPath());
        shadowOf(design).receiveResult(pick, 998, picked);
        shadowOf(Looper.getMainLooper()).idle();

        // both chains are listed, and OK hands them to the road
        assertEquals(2, ((GridView) design.findViewById(R.id.gridView_DataList)).getChildCount());
        Finger.tapText(design, "OK");
        assertEquals(100, shadowOf(design).getResultCode());
        assertEquals(2, road.getBrokenChainCount());
        assertTrue(road.isDoubleMileage(240));
    }
}
