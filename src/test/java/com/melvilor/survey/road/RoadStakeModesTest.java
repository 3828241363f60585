package com.melvilor.survey.road;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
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
import com.melvilor.lineroadlib.CrossSectionType;
import com.melvilor.lineroadlib.DesignType;
import com.melvilor.lineroadlib.ErrorType;
import com.melvilor.lineroadlib.MakeType;
import com.melvilor.lineroadlib.RoadStakeType;
import com.melvilor.lineroadlib.tagCrossSectionItem;
import com.melvilor.lineroadlib.tagElementItem;
import com.melvilor.lineroadlib.tagRoadSectionItem;
import com.melvilor.lineroadlib.tagStakeResult;
import com.melvilor.lineroadlib.tagVtcSectionItem;
import com.melvilor.project.ProjectManager;
import com.melvilor.testutil.Finger;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class RoadStakeModesTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** A 200 m line due north from (0,0), level at 100, one right lane 3.5 m wide at -2 %, saved and in the library. */
    private String saveRoadWithLane() {
        new File(ProjectManager.getInstance().getProjectConfigPath()).mkdirs();
        StakeRoadManager road = StakeRoadManager.getInstance();
        road.clear();
        road.setRoadDesignType(DesignType.DESIGN_TYPE_ELEMENT);
        RoadStakeoutTest.addElement(road, tagElementItem.ElementType.ELEMENT_TYPE_POINT, 0, 0, 0);
        RoadStakeoutTest.addElement(road, tagElementItem.ElementType.ELEMENT_TYPE_LINE, 200, 0, 0);
        assertEquals(ErrorType.SUCCEED, road.calculateElement());
        for (double m : new double[] {0, 200}) {
            tagVtcSectionItem pvi = new tagVtcSectionItem();
            pvi.setMileage(m);
            pvi.setHeight(100);
            road.addVtcSectionItem(pvi);
        }
        tagRoadSectionItem lane = new tagRoadSectionItem();
        lane.setWidth(3.5);
        lane.setSlope(-0.02);
        road.addRoadSectionItem(true, lane);
        String path = new File(folder.getRoot(), "lane.rob").getPath();
        assertTrue(road.saveFile(path));
        RoadLibrary.getInstance().getPaths().clear();
        RoadFileItem item = new RoadFileItem();
        item.name = "lane";
        item.filePath = path;
        RoadLibrary.getInstance().addItem(item);
        return path;
    }

    @Test
    public void transectStakeoutAgainstTheStandardSection() throws Exception {
        saveRoadWithLane();
        // Menu: road stakeout. With the brand in force the road opens in the stake mode last
        // chosen on the survey screen (kept in the road stakeout settings)
        com.melvilor.project.config.RoadStakeoutConfig.getInstance().setRoadStakeType(RoadStakeType.ROAD_STAKE_TYPE_TRANSECT);
        RoadLibraryActivity library = Robolectric.buildActivity(RoadLibraryActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), RoadLibraryActivity.class)).setup().get();
        library.onItemClicked(0);
        library.onItemApply();
        RoadDesignScreensTest.waitFor(library::isFinishing);
        Intent started = shadowOf(library).getNextStartedActivity();
        assertEquals(com.melvilor.survey.WorkMode.WORK_MODE_STAKEOUT_ROAD.getCode(), started.getIntExtra("SurveyWordModeId", -1));
        assertEquals(RoadStakeType.ROAD_STAKE_TYPE_TRANSECT, RoadManager.getInstance().getStakeType());
        com.melvilor.survey.MainPointSurveyActivity survey = Robolectric.buildActivity(com.melvilor.survey.MainPointSurveyActivity.class, started).setup().get();

        // the survey screen's target library: the transect list
        RoadManager.getInstance().getTransectList().clearSections();
        com.melvilor.survey.display.FunctionDispatcher.getInstance().executeFunction(
                com.melvilor.survey.display.FunctionType.FUNCTION_TYPE_STAKE_ROAD_TARGET_LIBRARY.getId());
        org.robolectric.shadows.ShadowActivity.IntentForResult listIntent = shadowOf(survey).getNextStartedActivityForResult();
        RoadStakeTransectNodeListActivity list = Robolectric.buildActivity(RoadStakeTransectNodeListActivity.class,
                listIntent.intent).setup().get();

        // one peg at 50, square to the line
        list.findViewById(R.id.button_Add).performClick();
        RoadCalcStakeNodeActivity peg = Robolectric.buildActivity(RoadCalcStakeNodeActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        ((TextView) peg.findViewById(R.id.editText_Name)).setText("T50");
        ((TextView) peg.findViewById(R.id.editText_Mileage)).setText("50");
        peg.findViewById(R.id.button_OK).performClick();
        assertEquals(998, shadowOf(peg).getResultCode());
        list.onActivityResult(R.id.button_Add, 998, shadowOf(peg).getResultIntent());
        assertEquals(1, RoadManager.getInstance().getTransectList().getSectionCount());
        list.onItemClicked(0);
        assertEquals(998, shadowOf(list).getResultCode());
        Intent picked = shadowOf(list).getResultIntent();
        assertEquals(RoadStakeType.ROAD_STAKE_TYPE_TRANSECT.getValue(), picked.getIntExtra("RoadStakeMode", -1));
        // the survey screen applies the pick
        shadowOf(survey).receiveResult(listIntent.intent, 998, picked);
        shadowOf(android.os.Looper.getMainLooper()).idle();

        RoadStakeout stakeout = RoadManager.getInstance();
        assertEquals(RoadStakeType.ROAD_STAKE_TYPE_TRANSECT, stakeout.getStakeType());
        // at (52, 2) and height 99.5: 2 m right of the line, where the lane lies at 100 - 0.04;
        // the transect at 50 runs east-west, so its point at 2 m right is (50, 2): 2 m south
        stakeout.calculateStakeResult(52, 2, 99.5);
        tagStakeResult result = stakeout.calculateStakeResult(52, 2, 99.5);
        assertNotNull(result);
        assertEquals(2.0, result.getOffset(), 1e-9);
        assertEquals(99.96, result.getDesignHeight(), 1e-9);
        assertEquals(0.46, result.getDeltaHeight(), 1e-9);
        assertEquals(-2.0, result.getDeltaNorth(), 1e-9);
        assertEquals(0.0, result.getDeltaEast(), 1e-9);
    }

    @Test
    public void conicalSlopeNodesAndStakeout() {
        String path = saveRoadWithLane();
        RoadStakeout stakeout = RoadManager.getInstance();
        assertTrue(stakeout.loadFile(path));

        // Survey screen, conical slope library: a cone at station 50, its top 4 m right of the line
        // at 105, 3 m high, slopes 1:1.5 both ways
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ConicalSlopeLibraryManageActivity.class);
        intent.putExtra("ReturnToSurveyMain", true);
        ConicalSlopeLibraryManageActivity library = Robolectric.buildActivity(ConicalSlopeLibraryManageActivity.class, intent).setup().get();
        library.findViewById(R.id.button_Add).performClick();
        EditConicalSlopeItemActivity edit = Robolectric.buildActivity(EditConicalSlopeItemActivity.class,
                shadowOf(library).getNextStartedActivity()).setup().get();
        ((com.melvilor.base.widget.CustomTextViewLayoutSelect) edit.findViewById(R.id.viewLayoutSelect_LocationType)).selectById(1);
        ((com.melvilor.base.widget.CustomTextViewLayoutSelect) edit.findViewById(R.id.viewLayoutSelect_SlopeMode)).selectById(1);
        int[] ids = {R.id.editText_Name, R.id.editText_Mileage, R.id.editText_TopOffset, R.id.editText_TopHeight,
                R.id.editText_Height, R.id.editText_SlopeHorizontal, R.id.editText_SlopeVertical};
        String[] values = {"C1", "50", "4", "105", "3", "1.5", "1.5"};
        for (int i = 0; i < ids.length; i++) {
            ((TextView) edit.findViewById(ids[i])).setText(values[i]);
        }
        edit.findViewById(R.id.button_OK).performClick();
        assertEquals(998, shadowOf(edit).getResultCode());
        library.onActivityResult(R.id.button_Add, 998, shadowOf(edit).getResultIntent());
        library.findViewById(R.id.button_OK).performClick();
        assertEquals(100, shadowOf(library).getResultCode());
        assertEquals(1, stakeout.getConicalSlopeCount());

        // Staking it: the top O (50, 4), the foot a quarter circle of 4.5 from A (54.5, 4) to B (50, 8.5)
        stakeout.setStakeType(RoadStakeType.ROAD_STAKE_TYPE_CONICAL_SLOPE);
        stakeout.setSlopeIndex(0);
        AbstractSectionList nodes = stakeout.getSlopeNodeList();
        // O, A, a node every metre along the 7.07 m foot, B
        assertEquals(10, nodes.getSectionCount());
        RoadSectionItem top = nodes.getSection(0);
        assertEquals("O", top.name);
        assertEquals(50.0, top.x, 1e-9);
        assertEquals(4.0, top.y, 1e-9);
        assertEquals(105.0, top.height, 1e-9);
        RoadSectionItem a = nodes.getSection(1);
        assertEquals(54.5, a.x, 1e-9);
        assertEquals(4.0, a.y, 1e-9);
        assertEquals(102.0, a.height, 1e-9);
        RoadSectionItem b = nodes.getSection(9);
        assertEquals(50.0, b.x, 1e-6);
        assertEquals(8.5, b.y, 1e-6);

        // standing at (54, 4.2) on 102.5 with A as the target
        stakeout.setSlopeNode(1);
        tagStakeResult result = stakeout.calculateStakeResult(54, 4.2, 102.5);
        assertNotNull(result);
        assertEquals("A", result.getName());
        assertEquals(0.5, result.getDeltaNorth(), 1e-9);
        assertEquals(-0.2, result.getDeltaEast(), 1e-9);
        assertEquals(-0.5, result.getDeltaHeight(), 1e-9);
    }

    @Test
    public void crossSectionStakeoutWithCustomTemplate() {
        // the road without its lane: cross sections come from a custom template
        RoadStakeout stakeout = RoadManager.getInstance();
        assertTrue(stakeout.loadFile(saveRoadWithLane()));
        stakeout.clearRoadSection(true);
        stakeout.clearRoadSection(false);
        stakeout.setStakeType(RoadStakeType.ROAD_STAKE_TYPE_CROSS_SECTION);

        // a template 3 m each side, its edges 0.5 m below the centre, picked in the survey
        // screen's cross-section library in road stakeout
        com.melvilor.survey.section.CrossSectionTemplate ditch = new com.melvilor.survey.section.CrossSectionTemplate();
        ditch.name = "ditch";
        ditch.sideWidth = 3;
        ditch.heightOffset = -0.5;
        com.melvilor.survey.section.CustomSlopeSectionManager templates = com.melvilor.survey.section.CustomSlopeSectionManager.getInstance();
        templates.addItem(ditch);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), com.melvilor.survey.section.CustomSectionManageActivity.class);
        intent.putExtra("SurveyWorkMode", com.melvilor.survey.WorkMode.WORK_MODE_STAKEOUT_ROAD.getCode());
        com.melvilor.survey.section.CustomSectionManageActivity library = Robolectric.buildActivity(
                com.melvilor.survey.section.CustomSectionManageActivity.class, intent).setup().get();
        library.openItem(templates.size() - 1);
        assertEquals(998, shadowOf(library).getResultCode());
        // as the survey screen applies the pick in road stakeout
        stakeout.setSectionData(templates.getItem(shadowOf(library).getResultIntent().getIntExtra("Position", -1)));

        // at (50, 2) on 99: the template section at station 50 runs from 100 at the centre to 99.5 at 3 m
        stakeout.calculateStakeResult(50, 2, 99);
        tagStakeResult result = stakeout.calculateStakeResult(50, 2, 99);
        assertNotNull(result);
        assertEquals("ditch", result.getName());
        assertEquals(100 - 0.5 * 2 / 3, result.getDesignHeight(), 1e-9);
        assertEquals(1 - 0.5 * 2 / 3, result.getDeltaHeight(), 1e-9);
    }

    @Test
    public void bridgeAddedInItsLibraryAndStaked() throws Exception {
        // the road being staked out: the lane road, due north from (0,0)
        assertTrue(RoadManager.getInstance().loadFile(saveRoadWithLane()));

        // Menu: bridge stakeout
        RoadBridgeLibraryManageActivity library = Robolectric.buildActivity(RoadBridgeLibraryManageActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), RoadBridgeLibraryManageActivity.class)).setup().get();

        // Add: bridge B1 square to the road at 50, 5 m before and after its axis, 6 m left and
        // right, the road on it at 105, cross slope 2 %
        library.findViewById(R.id.button_Add).performClick();
        EditRoadBridgeItemActivity edit = Robolectric.buildActivity(EditRoadBridgeItemActivity.class,
                shadowOf(library).getNextStartedActivity()).setup().get();
        int[] ids = {R.id.editText_Name, R.id.editText_Mileage, R.id.editText_Slope, R.id.editText_FrontWidth,
                R.id.editText_BackWidth, R.id.editText_LeftLength, R.id.editText_RightLength, R.id.editText_Elevation};
        String[] values = {"B1", "50", "2", "5", "5", "6", "6", "105"};
        for (int i = 0; i < ids.length; i++) {
            ((TextView) edit.findViewById(ids[i])).setText(values[i]);
        }
        edit.findViewById(R.id.button_OK).performClick();
        assertEquals(998, shadowOf(edit).getResultCode());
        library.onActivityResult(R.id.button_Add, 998, shadowOf(edit).getResultIntent());
        assertEquals(1, ((android.widget.GridView) library.findViewById(R.id.gridView_DataList)).getAdapter().getCount());

        // choose it and press OK: bridge stakeout on the road survey screen, from its first node
        library.onItemClicked(0);
        library.findViewById(R.id.button_OK).performClick();
        Intent started = shadowOf(library).getNextStartedActivity();
        assertEquals(com.melvilor.survey.WorkMode.WORK_MODE_STAKEOUT_ROAD.getCode(), started.getIntExtra("SurveyWordModeId", -1));
        RoadStakeout stakeout = RoadManager.getInstance();
        assertEquals(RoadStakeType.ROAD_STAKE_TYPE_SKEW_BRIDGE, stakeout.getStakeType());
        assertEquals("B1", stakeout.getBridgeItem().getName());
        assertEquals(1, stakeout.getRoadBridgeCount());

        // node 0, front left: 5 m on from (50,0) and 6 m to the left, at (55,-6) on 105 (the
        // bridge centred on the road); from (54,-5) on 104.5: 1 m north, 1 m west, 0.5 m up
        tagStakeResult result = stakeout.calculateStakeResult(54, -5, 104.5);
        assertNotNull(result);
        assertEquals(1.0, result.getDeltaNorth(), 1e-9);
        assertEquals(-1.0, result.getDeltaEast(), 1e-9);
        assertEquals(0.5, result.getDeltaHeight(), 1e-9);
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void batchPegsOfTheCrossSectionListKeepToTheChosenRange() {
        assertTrue(RoadManager.getInstance().loadFile(saveRoadWithLane()));
        RoadManager.getInstance().setStakeType(RoadStakeType.ROAD_STAKE_TYPE_CROSS_SECTION);
        RoadStakeCrossSectionNodeListActivity list = Robolectric.buildActivity(RoadStakeCrossSectionNodeListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), RoadStakeCrossSectionNodeListActivity.class)).setup().get();

        // Calculate: whole stations every 10 m from 50 to 100
        Finger.tapText(list, "Calculate");
        Intent calc = shadowOf(list).getNextStartedActivity();
        RoadCalcStakeNodeActivity peg = Robolectric.buildActivity(RoadCalcStakeNodeActivity.class, calc).setup().get();
        ((TextView) peg.findViewById(R.id.editText_StartMileage)).setText("50");
        ((TextView) peg.findViewById(R.id.editText_EndMileage)).setText("100");
        ((TextView) peg.findViewById(R.id.editText_Interval)).setText("10");
        ((com.melvilor.base.widget.CustomTextViewLayoutSelect) peg.findViewById(R.id.viewLayoutSelect_MakeType))
                .selectById(MakeType.MAKE_TYPE_INTEGRAL_MARK.getValue());
        Finger.tapText(peg, "OK");
        assertEquals(998, shadowOf(peg).getResultCode());
        shadowOf(list).receiveResult(calc, 998, shadowOf(peg).getResultIntent());

        // 50, 60, ... 100: not the 21 stations of the whole road
        CrossSectionList sections = RoadManager.getInstance().getCrossSectionList();
        assertEquals(6, sections.getSectionCount());
        assertEquals(50.0, sections.getSection(0).mileage, 1e-9);
        assertEquals(100.0, sections.getSection(5).mileage, 1e-9);
    }

    /**
     * Adds a peg at mileage 50 for each crossing angle through the list's add-peg screen, with the
     * offset typed in where the screen shows that field (point pegs; null for transects).
     */
    private static void addPegsAt50(Activity list, String offset, String... angles) {
        for (String angle : angles) {
            list.findViewById(R.id.button_Add).performClick();
            Intent add = shadowOf(list).getNextStartedActivity();
            RoadCalcStakeNodeActivity peg = Robolectric.buildActivity(RoadCalcStakeNodeActivity.class, add).setup().get();
            ((TextView) peg.findViewById(R.id.editText_Mileage)).setText("50");
            if (offset != null) {
                ((TextView) peg.findViewById(R.id.editText_Offset)).setText(offset);
            }
            ((TextView) peg.findViewById(R.id.editText_OffsetAngle)).setText(angle);
            peg.findViewById(R.id.button_OK).performClick();
            shadowOf(list).receiveResult(add, 998, shadowOf(peg).getResultIntent());
        }
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void transectPegsAtOneStationKeepEachAngleOnce() {
        assertTrue(RoadManager.getInstance().loadFile(saveRoadWithLane()));
        RoadManager.getInstance().setStakeType(RoadStakeType.ROAD_STAKE_TYPE_TRANSECT);
        RoadManager.getInstance().getTransectList().clearSections();
        RoadStakeTransectNodeListActivity list = Robolectric.buildActivity(RoadStakeTransectNodeListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), RoadStakeTransectNodeListActivity.class)).setup().get();

        // pegs at 50: square, skewed at 60, then square again
        addPegsAt50(list, null, "90", "60", "90");

        // the skewed transect is kept beside the square one, which is not stored twice
        AbstractSectionList transects = RoadManager.getInstance().getTransectList();
        assertEquals(2, transects.getSectionCount());
        assertEquals(60.0 + 90.0, transects.getSection(0).crossAngle + transects.getSection(1).crossAngle, 1e-9);
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void pointPegsAtOneStationAndOffsetKeepEachAngleOnce() {
        assertTrue(RoadManager.getInstance().loadFile(saveRoadWithLane()));
        RoadManager.getInstance().setStakeType(RoadStakeType.ROAD_STAKE_TYPE_POINT);
        RoadManager.getInstance().getPointList().clearSections();
        RoadStakePointNodeListActivity list = Robolectric.buildActivity(RoadStakePointNodeListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), RoadStakePointNodeListActivity.class)).setup().get();

        // pegs at 50, 2 m out: square, skewed at 60, then square again
        addPegsAt50(list, "2", "90", "60", "90");

        // the skewed peg is kept beside the square one, which is not stored twice
        AbstractSectionList points = RoadManager.getInstance().getPointList();
        assertEquals(2, points.getSectionCount());
        assertEquals(60.0 + 90.0, points.getSection(0).crossAngle + points.getSection(1).crossAngle, 1e-9);
    }

    @Test
    public void crossSectionsGivenByPointsFollowTheRoadLoadedNext() {
        // two lane roads whose cross sections are given by points, one section each: at 50, at 120
        String[] paths = new String[2];
        double[] stations = {50, 120};
        for (int i = 0; i < 2; i++) {
            saveRoadWithLane();
            StakeRoadManager road = StakeRoadManager.getInstance();
            road.setCrossSectionType(CrossSectionType.CROSS_SECTION_TYPE_POINT);
            tagCrossSectionItem section = new tagCrossSectionItem();
            section.setMileage(stations[i]);
            road.addCrossSectionItem(section);
            paths[i] = new File(folder.getRoot(), "road" + i + ".rob").getPath();
            assertTrue(road.saveFile(paths[i]));
            RoadFileItem item = new RoadFileItem();
            item.name = "road" + i;
            item.filePath = paths[i];
            RoadLibrary.getInstance().addItem(item);
        }

        // the stakeout's section list after one road, then the other
        RoadStakeout stakeout = RoadManager.getInstance();
        assertTrue(stakeout.loadFile(paths[0]));
        assertEquals(50.0, stakeout.getCrossSectionList().getSection(0).mileage, 1e-9);
        assertTrue(stakeout.loadFile(paths[1]));
        assertEquals(120.0, stakeout.getCrossSectionList().getSection(0).mileage, 1e-9);
        assertEquals(120.0, stakeout.getCrossSectionList().getSection(0).x, 1e-9);
    }

    @Test
    public void previousLineKeyStepsTheRoadStationBack() {
        RoadStakeout stakeout = RoadManager.getInstance();
        assertTrue(stakeout.loadFile(saveRoadWithLane()));
        // centre-line pegs one pile interval apart, standing at station 100
        stakeout.setStakeType(RoadStakeType.ROAD_STAKE_TYPE_POINT);
        stakeout.setStakeMode(1);
        stakeout.setStation(100);
        com.melvilor.survey.SurveyManager.getInstance().setWorkMode(com.melvilor.survey.WorkMode.WORK_MODE_STAKEOUT_ROAD);

        // the "previous line" key goes one peg back
        com.melvilor.survey.display.FunctionDispatcher.getInstance().executeFunction(
                com.melvilor.survey.display.FunctionType.FUNCTION_TYPE_STAKE_LINE_PRE.getId());
        assertEquals(100 - com.melvilor.project.config.RoadStakeoutConfig.getInstance().getRoadPileInterval(), stakeout.getStation(), 1e-9);
    }
}
