package com.melvilor.survey.road;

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

import com.melvilor.lineroadlib.DesignType;
import com.melvilor.lineroadlib.ErrorType;
import com.melvilor.lineroadlib.RoadStakeType;
import com.melvilor.lineroadlib.tagElementItem;
import com.melvilor.lineroadlib.tagStakeResult;
import com.melvilor.project.ProjectManager;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class RoadStakeoutTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    static void addElement(StakeRoadManager road, tagElementItem.ElementType type, double length, double r0, double r1) {
        tagElementItem e = new tagElementItem();
        e.setType(type);
        e.setLength(length);
        e.setStartRadius(r0);
        e.setEndRadius(r1);
        e.setDirectionR(true);
        road.addElementItem(e);
    }

    /** A road designed and saved as the design screens do: start (0,0) due north, line 100, spiral 50 into R 200. */
    static String saveRoad(File dir) {
        StakeRoadManager road = StakeRoadManager.getInstance();
        road.clear();
        road.setRoadDesignType(DesignType.DESIGN_TYPE_ELEMENT);
        addElement(road, tagElementItem.ElementType.ELEMENT_TYPE_POINT, 0, 0, 0);
        addElement(road, tagElementItem.ElementType.ELEMENT_TYPE_LINE, 100, 0, 0);
        addElement(road, tagElementItem.ElementType.ELEMENT_TYPE_EASE, 50, 0, 200);
        assertEquals(ErrorType.SUCCEED, road.calculateElement());
        String path = new File(dir, "r1.rob").getPath();
        assertTrue(road.saveFile(path));
        return path;
    }

    @Test
    public void centreLineStakeoutFromLibrary() throws Exception {
        new File(ProjectManager.getInstance().getProjectConfigPath()).mkdirs();
        String path = saveRoad(folder.getRoot());
        RoadLibrary.getInstance().getPaths().clear();
        RoadFileItem item = new RoadFileItem();
        item.name = "r1";
        item.filePath = path;
        RoadLibrary.getInstance().addItem(item);

        // the road survey screen, open and listening, opens the road library (centre line)
        org.robolectric.android.controller.ActivityController<com.melvilor.survey.MainPointSurveyActivity> survey =
                Robolectric.buildActivity(com.melvilor.survey.MainPointSurveyActivity.class,
                        new Intent(RuntimeEnvironment.getApplication(), com.melvilor.survey.MainPointSurveyActivity.class)
                                .putExtra("SurveyWordModeId", com.melvilor.survey.WorkMode.WORK_MODE_STAKEOUT_ROAD.getCode())).setup();
        survey.pause();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RoadLibraryActivity.class);
        intent.putExtra("RoadStakeMode", RoadStakeType.ROAD_STAKE_TYPE_WAY.getValue());
        intent.putExtra("ReturnToSurveyMain", true);
        RoadLibraryActivity activity = Robolectric.buildActivity(RoadLibraryActivity.class, intent).setup().get();
        // Apply loads the road off the UI thread; the survey screen hears of it on the main thread
        activity.onItemClicked(0);
        for (int i = 0; i < 100 && !activity.isFinishing(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(activity.isFinishing());
        assertEquals(100, shadowOf(activity).getResultCode());

        RoadStakeout stakeout = RoadManager.getInstance();
        assertEquals(RoadStakeType.ROAD_STAKE_TYPE_WAY, stakeout.getStakeType());
        // 5 m right of the line at 50, then at the end of the spiral (149.921931, 2.081008)
        tagStakeResult result = stakeout.calculateStakeResult(50, 5, 0);
        assertNotNull(result);
        assertEquals(50.0, result.getMileage(), 1e-9);
        assertEquals(5.0, result.getOffset(), 1e-9);
        result = stakeout.calculateStakeResult(149.921931, 2.081008, 0);
        assertEquals(150.0, result.getMileage(), 1e-5);
        assertEquals(0.0, result.getOffset(), 1e-5);

        // 10 m before the start (0,0) and 3 m east: out of range (offset 1e10), the way leads
        // back to the start: 10 m north, 3 m west, sqrt(109) m
        result = stakeout.calculateStakeResult(-10, 3, 0);
        assertTrue(result.getOffset() > 1e9);
        assertEquals(10.0, result.getDeltaNorth(), 1e-9);
        assertEquals(-3.0, result.getDeltaEast(), 1e-9);
        assertEquals(Math.sqrt(109), result.getDistance(), 1e-9);
    }
}
