package com.melvilor.survey.road;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import com.alpha.surpro.R;
import com.melvilor.base.widget.CustomTextViewLayoutSelect;
import com.melvilor.lineroadlib.DesignType;
import com.melvilor.lineroadlib.tagCoordinateItem;
import com.melvilor.lineroadlib.tagStakeNode;
import com.melvilor.project.ProjectManager;
import com.melvilor.survey.section.CustomSectionItemActivity;
import com.melvilor.testutil.Finger;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class RoadDesignScreensTest {

    static void waitFor(java.util.function.BooleanSupplier done) throws Exception {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /** Fills the item editor the flat curve page started, presses Next or OK and hands the result back. */
    private static void enterItem(DesignFlatCurveActivity design, int[] ids, String[] values, boolean next) {
        Intent started = shadowOf(design).getNextStartedActivity();
        Class<? extends Activity> editor = started.getComponent().getClassName().endsWith("EditCrossPointActivity")
                ? EditCrossPointActivity.class : EditCoordinateElementActivity.class;
        Activity edit = Robolectric.buildActivity(editor, started).setup().get();
        for (int i = 0; i < ids.length; i++) {
            ((TextView) edit.findViewById(ids[i])).setText(values[i]);
        }
        if (edit instanceof EditCoordinateElementActivity && !started.getBooleanExtra("StartPoint", false)) {
            ((CustomTextViewLayoutSelect) edit.findViewById(R.id.viewLayoutSelect_LineType)).selectById(Integer.parseInt(values[values.length - 1]));
            ((CustomTextViewLayoutSelect) edit.findViewById(R.id.viewLayoutSelect_Direction)).selectById(1);
        }
        edit.findViewById(next ? R.id.button_Next : R.id.button_OK).performClick();
        assertEquals(998, shadowOf(edit).getResultCode());
        design.onActivityResult(194, 998, shadowOf(edit).getResultIntent());
    }

    private static DesignFlatCurveActivity openFlatCurve(RoadDesignActivity road, DesignType type) {
        road.findViewById(R.id.linearLayout_FlatCurve).performClick();
        DesignFlatCurveActivity design = Robolectric.buildActivity(DesignFlatCurveActivity.class,
                shadowOf(road).getNextStartedActivity()).setup().get();
        ((CustomTextViewLayoutSelect) design.findViewById(R.id.linearLayout_Type)).selectById(type.getValue());
        design.findViewById(R.id.button_Add).performClick();
        return design;
    }

    private static void calculate(DesignFlatCurveActivity design) throws Exception {
        design.findViewById(R.id.button_OK).performClick();
        waitFor(() -> shadowOf(design).peekNextStartedActivity() != null);
        Intent check = shadowOf(design).getNextStartedActivity();
        assertEquals(RoadCheckCalculateActivity.class.getName(), check.getComponent().getClassName());
        assertTrue(check.getBooleanExtra("FlatCurve", false));
        design.finish();
    }

    private static RoadDesignActivity newRoad() {
        new File(ProjectManager.getInstance().getRoadPath()).mkdirs();
        StakeRoadManager.getInstance().clear();
        return Robolectric.buildActivity(RoadDesignActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), RoadDesignActivity.class)).setup().get();
    }

    /** Saves under a name as the road design screen does and returns the file it wrote. */
    private static String save(RoadDesignActivity road, String name) {
        ((TextView) road.findViewById(R.id.editText_Name)).setText(name);
        road.findViewById(R.id.button_OK).performClick();
        assertEquals(998, shadowOf(road).getResultCode());
        return shadowOf(road).getResultIntent().getStringExtra("filePath");
    }

    @Test
    public void flatCurveByIntersectionSavedAndReopened() throws Exception {
        RoadDesignActivity road = newRoad();
        DesignFlatCurveActivity design = openFlatCurve(road, DesignType.DESIGN_TYPE_INTERSECT);
        int[] start = {R.id.editText_Name, R.id.editText_Mileage, R.id.editText_North, R.id.editText_East};
        int[] vertex = {R.id.editText_Name, R.id.editText_North, R.id.editText_East, R.id.editText_Radius,
                R.id.editText_SpiralIn, R.id.editText_SpiralOut};
        // BP (0,0) at 1000, JD1 (100,0) with R 50 and no spirals, EP (100,100)
        enterItem(design, start, new String[] {"BP", "1000", "0", "0"}, true);
        enterItem(design, vertex, new String[] {"JD1", "100", "0", "50", "0", "0"}, true);
        enterItem(design, vertex, new String[] {"EP", "100", "100", "0", "0", "0"}, false);
        assertEquals(3, StakeRoadManager.getInstance().getIntersectCount());
        calculate(design);

        // A right turn of 90 degrees: tangents of 50, the arc from 1050 to 1050 + 25 pi around (50,50)
        StakeRoadManager manager = StakeRoadManager.getInstance();
        tagStakeNode node = new tagStakeNode();
        manager.getNodeFormMileage(1050 + 12.5 * Math.PI, false, 0, 90, node);
        assertEquals(50 + 50 * Math.sqrt(0.5), node.getNorth(), 1e-6);
        assertEquals(50 - 50 * Math.sqrt(0.5), node.getEast(), 1e-6);
        assertEquals(1100 + 25 * Math.PI, manager.getEndMileage(), 1e-6);

        String path = save(road, "ip1");
        assertEquals(new File(ProjectManager.getInstance().getRoadPath(), "ip1.rob").getPath(), new File(path).getPath());
        manager.clear();
        assertTrue(manager.loadFile(path));
        assertEquals(DesignType.DESIGN_TYPE_INTERSECT, manager.getRoadDesignType());
        assertEquals("ip1", manager.getRoadName());
        manager.getNodeFormMileage(1025, false, 0, 90, node);
        assertEquals(25.0, node.getNorth(), 1e-6);
        assertEquals(1100 + 25 * Math.PI, manager.getEndMileage(), 1e-6);

        // a second new road of the same name goes to ip1_1.rob
        road = newRoad();
        assertTrue(manager.loadFile(path));
        assertTrue(save(road, "ip1").endsWith("ip1_1.rob"));
    }

    @Test
    public void sokkiaIntersectionFileImported() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "sokkia.txt");
        java.nio.file.Files.write(file.toPath(), "ST 1000\nBP 0  0\nIP 100  0  50 0 0\nEP 100  100\n".getBytes());
        assertTrue(com.melvilor.project.format.FlatCurveImporter.getInstance().importFileByFormat(
                com.melvilor.project.format.FormatType.FormatType_ROAD_SOKKIA.getCode(), file.getPath()));
        StakeRoadManager manager = StakeRoadManager.getInstance();
        assertEquals(3, manager.getIntersectCount());
        com.melvilor.lineroadlib.tagIntersectItem item = new com.melvilor.lineroadlib.tagIntersectItem();
        manager.getIntersectItem(0, item);
        assertEquals(1000.0, item.getMileage(), 1e-9);
        manager.getIntersectItem(1, item);
        assertEquals(100.0, item.getNorth(), 1e-9);
        assertEquals(50.0, item.getRadius(), 1e-9);
        manager.getIntersectItem(2, item);
        assertEquals(100.0, item.getEast(), 1e-9);
    }

    @Test
    public void flatCurveByCoordinates() throws Exception {
        RoadDesignActivity road = newRoad();
        DesignFlatCurveActivity design = openFlatCurve(road, DesignType.DESIGN_TYPE_COORDINATE);
        int[] start = {R.id.editText_Mileage, R.id.editText_North, R.id.editText_East};
        int[] item = {R.id.editText_North, R.id.editText_East, R.id.editText_Radius, R.id.editText_Length};
        // start (0,0) at 1000; from (100,0) a right circle of R 100 to (200,100); that end point
        enterItem(design, start, new String[] {"1000", "0", "0"}, true);
        enterItem(design, item, new String[] {"100", "0", "100", "0", String.valueOf(tagCoordinateItem.CoordinateType.COORDINATE_TYPE_CIRCLE.getValue())}, true);
        enterItem(design, item, new String[] {"200", "100", "0", "0", String.valueOf(tagCoordinateItem.CoordinateType.COORDINATE_TYPE_POINT.getValue())}, false);
        assertEquals(3, StakeRoadManager.getInstance().getCoordinateCount());
        calculate(design);

        // a line of 100 then a quarter circle around (100,100): 1000 + 100 + 50 pi in all
        StakeRoadManager manager = StakeRoadManager.getInstance();
        assertEquals(1100 + 50 * Math.PI, manager.getEndMileage(), 1e-6);
        tagStakeNode node = new tagStakeNode();
        manager.getNodeFormMileage(1100 + 25 * Math.PI, false, 0, 90, node);
        assertEquals(100 + 100 * Math.sqrt(0.5), node.getNorth(), 1e-6);
        assertEquals(100 - 100 * Math.sqrt(0.5), node.getEast(), 1e-6);
        // 5 m to the right there lies nearer the centre
        manager.getNodeFormMileage(1100 + 25 * Math.PI, false, 5, 90, node);
        assertEquals(100 + 95 * Math.sqrt(0.5), node.getNorth(), 1e-6);
        assertEquals(100 - 95 * Math.sqrt(0.5), node.getEast(), 1e-6);
    }

    /** Fills an item editor started by a page, presses OK and returns its result. */
    private static Intent editItem(Intent started, Class<? extends Activity> editor, int[] ids, String... values) {
        Activity edit = Robolectric.buildActivity(editor, started).setup().get();
        for (int i = 0; i < ids.length; i++) {
            ((TextView) edit.findViewById(ids[i])).setText(values[i]);
        }
        edit.findViewById(R.id.button_OK).performClick();
        assertEquals(998, shadowOf(edit).getResultCode());
        return shadowOf(edit).getResultIntent();
    }

    @Test
    public void standardSectionWithSuperElevationAndWidening() throws Exception {
        // a 200 m line due north from (0,0)
        RoadDesignActivity road = newRoad();
        StakeRoadManager manager = StakeRoadManager.getInstance();
        manager.setRoadDesignType(DesignType.DESIGN_TYPE_ELEMENT);
        RoadStakeoutTest.addElement(manager, com.melvilor.lineroadlib.tagElementItem.ElementType.ELEMENT_TYPE_POINT, 0, 0, 0);
        RoadStakeoutTest.addElement(manager, com.melvilor.lineroadlib.tagElementItem.ElementType.ELEMENT_TYPE_LINE, 200, 0, 0);
        assertEquals(com.melvilor.lineroadlib.ErrorType.SUCCEED, manager.calculateElement());

        road.findViewById(R.id.linearLayout_RoadSection).performClick();
        DesignRoadSectionActivity design = Robolectric.buildActivity(DesignRoadSectionActivity.class,
                shadowOf(road).getNextStartedActivity()).setup().get();
        // the left page: one lane 3.5 m wide at -2 %
        design.findViewById(R.id.button_Add).performClick();
        Intent lane = editItem(shadowOf(design).getNextStartedActivity(), EditRoadSectionItemActivity.class,
                new int[] {R.id.editText_Width, R.id.editText_Slope}, "3.5", "-2");
        design.onActivityResult(194, 998, lane);
        assertEquals(1, manager.getRoadSectionCountOnSide(false));

        // its super-elevation from -2 % at 100 to +4 % at 200, its widening from 0 at 100 to 1 m at 200
        RoadSectionFragment left = null;
        for (androidx.fragment.app.Fragment f : design.getSupportFragmentManager().getFragments()) {
            if (f instanceof RoadSectionFragment && !((RoadSectionFragment) f).isRightSide()) {
                left = (RoadSectionFragment) f;
            }
        }
        left.editSuperItems(0);
        EditRoadSectionSuperItemActivity supers = Robolectric.buildActivity(EditRoadSectionSuperItemActivity.class,
                shadowOf(design).getNextStartedActivity()).setup().get();
        int[] ids = {R.id.editText_Mileage, R.id.editText_Value};
        String[][] highs = {{"100", "-2"}, {"200", "4"}};
        for (String[] h : highs) {
            supers.findViewById(R.id.button_Add).performClick();
            supers.onActivityResult(0xc2, 998, editItem(shadowOf(supers).getNextStartedActivity(), EditSuperHighItemActivity.class, ids, h));
        }
        ((androidx.viewpager.widget.ViewPager) supers.findViewById(R.id.viewPager_Fragment)).setCurrentItem(1);
        String[][] widens = {{"100", "0"}, {"200", "1"}};
        for (String[] w : widens) {
            supers.findViewById(R.id.button_Add).performClick();
            supers.onActivityResult(0xc2, 998, editItem(shadowOf(supers).getNextStartedActivity(), EditSuperWidenItemActivity.class, ids, w));
        }
        supers.findViewById(R.id.button_OK).performClick();
        design.onActivityResult(196, 998, shadowOf(supers).getResultIntent());

        // at 50 the lane falls 2 % over 3.5 m; at 150 it is 4 m wide and rises 1 %
        tagStakeNode node = new tagStakeNode();
        manager.getNodeFormMileage(50, false, -3.5, 90, node);
        double centre = manager.getVtcSectionDesignHeight(50, false);
        assertEquals(centre - 0.07, node.getHeight(), 1e-9);
        assertEquals(-3.5, node.getEast(), 1e-9);
        manager.getNodeFormMileage(150, false, -3.5, 90, node);
        assertEquals(centre + 0.035, node.getHeight(), 1e-9);
        assertEquals(4.0, manager.getSectionWidth(false, -1, 150, false), 1e-9);
        assertEquals(0.0, manager.getSectionWidth(true, -1, 150, false), 1e-9);

        // saved and reopened, the section keeps its lists
        String path = save(road, "sec1");
        manager.clear();
        assertTrue(manager.loadFile(path));
        manager.getNodeFormMileage(150, false, -3.5, 90, node);
        assertEquals(centre + 0.035, node.getHeight(), 1e-9);
    }

    @Test
    public void fillSlopeDesignedAndSaved() throws Exception {
        // a 200 m line due north, level at 100, with a right lane 3.5 m at -2 %
        RoadDesignActivity road = newRoad();
        StakeRoadManager manager = StakeRoadManager.getInstance();
        manager.setRoadDesignType(DesignType.DESIGN_TYPE_ELEMENT);
        RoadStakeoutTest.addElement(manager, com.melvilor.lineroadlib.tagElementItem.ElementType.ELEMENT_TYPE_POINT, 0, 0, 0);
        RoadStakeoutTest.addElement(manager, com.melvilor.lineroadlib.tagElementItem.ElementType.ELEMENT_TYPE_LINE, 200, 0, 0);
        assertEquals(com.melvilor.lineroadlib.ErrorType.SUCCEED, manager.calculateElement());
        for (double m : new double[] {0, 200}) {
            com.melvilor.lineroadlib.tagVtcSectionItem pvi = new com.melvilor.lineroadlib.tagVtcSectionItem();
            pvi.setMileage(m);
            pvi.setHeight(100);
            manager.addVtcSectionItem(pvi);
        }
        com.melvilor.lineroadlib.tagRoadSectionItem lane = new com.melvilor.lineroadlib.tagRoadSectionItem();
        lane.setWidth(3.5);
        lane.setSlope(-0.02);
        manager.addRoadSectionItem(true, lane);

        // slope data, the right fill page: from station 0 a slope 2 m down at 1:1.5
        road.findViewById(R.id.linearLayout_SlopeData).performClick();
        DesignSlopeCrossSectionActivity design = Robolectric.buildActivity(DesignSlopeCrossSectionActivity.class,
                shadowOf(road).getNextStartedActivity()).setup().get();
        ((androidx.viewpager.widget.ViewPager) design.findViewById(R.id.viewPager_Fragment)).setCurrentItem(3);
        design.findViewById(R.id.button_Add).performClick();
        EditSlopeCrossSectionItemActivity item = Robolectric.buildActivity(EditSlopeCrossSectionItemActivity.class,
                shadowOf(design).getNextStartedActivity()).setup().get();
        ((TextView) item.findViewById(R.id.editText_Mileage)).setText("0");
        item.findViewById(R.id.button_Add).performClick();
        RoadSlopeItemEditActivity slope = Robolectric.buildActivity(RoadSlopeItemEditActivity.class,
                shadowOf(item).getNextStartedActivity()).setup().get();
        ((android.widget.RadioButton) slope.findViewById(R.id.radio_button_slope)).setChecked(true);
        ((android.widget.RadioButton) slope.findViewById(R.id.radio_slope_down)).setChecked(true);
        ((TextView) slope.findViewById(R.id.editText_Elevation)).setText("2");
        ((TextView) slope.findViewById(R.id.editText_Slope_N)).setText("1.5");
        slope.findViewById(R.id.button_OK).performClick();
        item.onActivityResult(0xC2, 998, shadowOf(slope).getResultIntent());
        item.findViewById(R.id.button_OK).performClick();
        assertEquals(998, shadowOf(item).getResultCode());
        design.onActivityResult(0xC2, 998, shadowOf(item).getResultIntent());
        assertEquals(1, manager.getSlopeCrossSectionCountOnSide(true, true));

        // the section at 50: lane edge (3.5, 99.93), slope foot 3 m further out and 2 m lower
        String path = save(road, "slope1");
        manager.clear();
        assertTrue(manager.loadFile(path));
        com.melvilor.lineroadlib.tagCrossSectionItem section = manager.getRoadCrossSectionItem(50, false, 100, 6);
        assertEquals(1, section.getRightSlopeCount());
        assertEquals(6.5, section.getRightSlopeNode(0).getOffset(), 1e-9);
        assertEquals(97.93, section.getRightSlopeNode(0).getHeight(), 1e-9);
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void slopeItemTypeSwitchedBackByFinger() {
        // a cross-section template's Add opens the slope item editor
        CustomSectionItemActivity template = Robolectric.buildActivity(CustomSectionItemActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CustomSectionItemActivity.class)).setup().get();
        Finger.tapText(template, "Add");
        RoadSlopeItemEditActivity slope = Robolectric.buildActivity(RoadSlopeItemEditActivity.class,
                shadowOf(template).getNextStartedActivity()).setup().get();

        // platform, then slope again: a slope 2 m down at 1:1.5
        Finger.tapText(slope, "Platform");
        Finger.tapText(slope, "Slope");
        ((TextView) slope.findViewById(R.id.editText_Elevation)).setText("2");
        ((TextView) slope.findViewById(R.id.editText_Slope_N)).setText("1.5");
        Finger.tapText(slope, "Down");
        Finger.tapText(slope, "OK");
        assertEquals(998, shadowOf(slope).getResultCode());
        com.melvilor.lineroadlib.tagSlopeItem item = new com.melvilor.lineroadlib.tagSlopeItem();
        item.parseString(shadowOf(slope).getResultIntent().getStringExtra("SlopeItem"));
        assertEquals(com.melvilor.lineroadlib.SectionNodeType.TYPE_SLOPE, item.getMode());
        assertEquals(2.0, item.getSlopeHeight(), 1e-9);
        assertEquals(-1.5, item.getSlopeRatio(), 1e-9);
    }

    /** Fills the element editor the flat curve page started; type and direction only for elements. */
    private static void enterElement(DesignFlatCurveActivity design, int type, int[] ids, String[] values, boolean next) {
        EditElementActivity edit = Robolectric.buildActivity(EditElementActivity.class,
                shadowOf(design).getNextStartedActivity()).setup().get();
        if (type >= 0) {
            ((CustomTextViewLayoutSelect) edit.findViewById(R.id.viewLayoutSelect_LineType)).selectById(type);
            ((CustomTextViewLayoutSelect) edit.findViewById(R.id.viewLayoutSelect_Direction)).selectById(1);
        }
        for (int i = 0; i < ids.length; i++) {
            ((TextView) edit.findViewById(ids[i])).setText(values[i]);
        }
        edit.findViewById(next ? R.id.button_Next : R.id.button_OK).performClick();
        assertEquals(998, shadowOf(edit).getResultCode());
        design.onActivityResult(194, 998, shadowOf(edit).getResultIntent());
    }

    @Test
    public void flatCurveByElements() throws Exception {
        RoadDesignActivity road = newRoad();
        DesignFlatCurveActivity design = openFlatCurve(road, DesignType.DESIGN_TYPE_ELEMENT);
        // start (0,0) at 0; a line of 100 due east; a spiral of 50 from a straight (the editor's
        // infinite start radius) into R 200 to the right; its circle of 50
        enterElement(design, -1, new int[] {R.id.editText_Name, R.id.editText_Mileage, R.id.editText_North, R.id.editText_East},
                new String[] {"BP", "0", "0", "0"}, true);
        enterElement(design, com.melvilor.lineroadlib.tagElementItem.ElementType.ELEMENT_TYPE_LINE.getValue(),
                new int[] {R.id.editText_Azimuth, R.id.editText_Length}, new String[] {"90", "100"}, true);
        enterElement(design, com.melvilor.lineroadlib.tagElementItem.ElementType.ELEMENT_TYPE_EASE.getValue(),
                new int[] {R.id.editText_Length, R.id.editText_EndRadius}, new String[] {"50", "200"}, false);
        StakeRoadManager manager = StakeRoadManager.getInstance();
        assertEquals(3, manager.getElementCount());
        calculate(design);

        // the end of the spiral lies as in the element road of the stakeout test, turned to the east:
        // 149.921931 along and 2.081008 to the right (south)
        assertEquals(150.0, manager.getEndMileage(), 1e-9);
        tagStakeNode node = new tagStakeNode();
        manager.getNodeFormMileage(150, false, 0, 90, node);
        assertEquals(149.921931, node.getEast(), 1e-5);
        assertEquals(-2.081008, node.getNorth(), 1e-5);
        assertEquals(90 + Math.toDegrees(50.0 / 400), node.getAzimuth(), 1e-6);
    }
}
