package com.melvilor.survey.road;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import com.alpha.surpro.R;
import com.melvilor.base.TextUtil;
import com.melvilor.base.widget.CustomTextViewLayoutSelect;
import com.melvilor.lineroadlib.DesignType;
import com.melvilor.lineroadlib.tagElementItem;
import com.melvilor.project.config.RoadStakeoutConfig;
import com.melvilor.software.settings.SoftwareSettings;
import com.melvilor.software.settings.SystemConfig;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RoadCheckScreensTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** The road of the design screens: start (0,0) due north, line 100, spiral 50 into R 200 (right). */
    private static RoadCheckCalculateActivity openCheck() {
        StakeRoadManager road = StakeRoadManager.getInstance();
        road.clear();
        road.setRoadDesignType(DesignType.DESIGN_TYPE_ELEMENT);
        RoadStakeoutTest.addElement(road, tagElementItem.ElementType.ELEMENT_TYPE_POINT, 0, 0, 0);
        RoadStakeoutTest.addElement(road, tagElementItem.ElementType.ELEMENT_TYPE_LINE, 100, 0, 0);
        RoadStakeoutTest.addElement(road, tagElementItem.ElementType.ELEMENT_TYPE_EASE, 50, 0, 200);
        // the design screen's Check button starts it without extras
        return Robolectric.buildActivity(RoadCheckCalculateActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), RoadCheckCalculateActivity.class)).setup().get();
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

    private static String shown(View page) {
        StringBuilder out = new StringBuilder();
        texts(page.findViewById(R.id.viewListLayout_Result), out);
        return out.toString();
    }

    private static View page(RoadCheckCalculateActivity check, Class<?> type) {
        for (androidx.fragment.app.Fragment f : check.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f.getView();
            }
        }
        throw new AssertionError(type.getName());
    }

    @Test
    public void mileageOffsetToCoordinatesAndBack() {
        SoftwareSettings.getInstance().setSelectPointMode(true);
        RoadCheckCalculateActivity check = openCheck();

        // 5 m left of station 50 lies at (50, -5)
        View byMileage = page(check, RoadCheckInputMileageOffsetFragment.class);
        ((RadioButton) byMileage.findViewById(R.id.radio_button_left)).setChecked(true);
        ((TextView) byMileage.findViewById(R.id.editText_Offset)).setText("5");
        ((TextView) byMileage.findViewById(R.id.editText_Mileage)).setText("50");
        String result = shown(byMileage);
        assertTrue(result, result.contains("|" + TextUtil.formatDouble(50.0) + "|"));
        assertTrue(result, result.contains("|" + TextUtil.formatDouble(-5.0) + "|"));

        // the end of the spiral (149.921931, 2.081008) is station 150 on the line
        ((CustomTextViewLayoutSelect) check.findViewById(R.id.layoutSelect_CalculateMode)).selectById(3);
        View byCoordinate = page(check, RoadCheckInputCoordinateFragment.class);
        ((TextView) byCoordinate.findViewById(R.id.editText_North)).setText("149.921931");
        ((TextView) byCoordinate.findViewById(R.id.editText_East)).setText("2.081008");
        result = shown(byCoordinate);
        assertTrue(result, result.contains("|" + SystemConfig.getInstance().getMileageType().format(150) + "|"));
        assertTrue(result, result.contains("|" + TextUtil.formatDouble(0.0) + "|"));
    }

    @Test
    public void batchMileageListExportedAsCsv() throws Exception {
        RoadCheckCalculateActivity check = openCheck();
        // one 3.5 m lane on the right side only
        com.melvilor.lineroadlib.tagRoadSectionItem lane = new com.melvilor.lineroadlib.tagRoadSectionItem();
        lane.setWidth(3.5);
        lane.setSlope(-0.02);
        StakeRoadManager.getInstance().addRoadSectionItem(true, lane);
        ((CustomTextViewLayoutSelect) check.findViewById(R.id.layoutSelect_CalculateMode)).selectById(4);
        View batch = page(check, RoadCheckMultiMileageListFragment.class);
        ((com.melvilor.base.widget.CustomTextViewLayoutSelectEdit) batch.findViewById(R.id.editText_Interval)).acceptText("50");
        ((TextView) batch.findViewById(R.id.editText_Offset)).setText("0");
        batch.findViewById(R.id.button_Calculate).performClick();
        // the page lists the four pegs once the calculation's end has reloaded it (the export writes that list)
        RoadDesignScreensTest.waitFor(() -> ((GridView) batch.findViewById(R.id.gridView_DataList)).getAdapter().getCount() == 4);

        // Export: the file picker returns the path under request 225
        check.findViewById(R.id.button_Export).performClick();
        assertEquals(225, shadowOf(check).getNextStartedActivityForResult().requestCode);
        File csv = new File(folder.getRoot(), "nodes.csv");
        Intent picked = new Intent();
        picked.putExtra("RootPath", csv.getPath());
        Dialog before = ShadowDialog.getLatestDialog();
        check.onActivityResult(225, 998, picked);
        // written once the screen offers to share it
        RoadDesignScreensTest.waitFor(() -> ShadowDialog.getLatestDialog() != before && shadowOf(check).getNextStartedActivity() == null
                && check.findViewById(R.id.waittingLayout).getVisibility() == View.GONE);

        // a title line and the pegs 0, 50, 100, 150: station, offset, north, east, height, ...
        List<String> lines = Files.readAllLines(csv.toPath(), Charset.forName(SystemConfig.getInstance().getEffectiveTextEncoding()));
        assertEquals(5, lines.size());
        String mileage = SystemConfig.getInstance().getMileageType().format(50);
        assertTrue(lines.get(2), lines.get(2).startsWith(mileage + ",0.0,50.0,0.0,"));
        assertTrue(lines.get(4), lines.get(4).startsWith(SystemConfig.getInstance().getMileageType().format(150) + ",0.0,149.92193"));
        // the last two columns: width left (none), width right (3.5)
        String[] peg = lines.get(2).split(",", -1);
        assertEquals(8, peg.length);
        assertEquals("", peg[6]);
        assertEquals(3.5, Double.parseDouble(peg[7]), 1e-9);
    }

    @Test
    public void batchCheckRecordsFromFileExportedAsCsv() throws Exception {
        RoadCheckCalculateActivity check = openCheck();
        ((CustomTextViewLayoutSelect) check.findViewById(R.id.layoutSelect_CalculateMode)).selectById(5);
        View batch = page(check, RoadCheckMultiCoordinateListFragment.class);

        // Import: name, north, east, height, code; P1 5 m left of station 50, P2 the end of the spiral
        File points = folder.newFile("points.csv");
        Files.write(points.toPath(), "Name,N,E,H,Code\r\nP1,50,-5,0,\r\nP2,149.921931,2.081008,0,\r\n".getBytes("UTF-8"));
        check.findViewById(R.id.button_Import).performClick();
        assertEquals(234, shadowOf(check).getNextStartedActivityForResult().requestCode);
        Intent format = new Intent();
        format.putExtra("FormatKeyId", com.melvilor.project.format.FormatType.FormatType_SURVEY_NEH.getCode());
        format.putExtra("RootPath", points.getPath());
        check.onActivityResult(234, 998, format);
        android.widget.GridView grid = (android.widget.GridView) batch.findViewById(R.id.gridView_DataList);
        RoadDesignScreensTest.waitFor(() -> grid.getAdapter().getCount() == 2
                && check.findViewById(R.id.waittingLayout).getVisibility() == View.GONE);

        check.findViewById(R.id.button_Export).performClick();
        assertEquals(225, shadowOf(check).getNextStartedActivityForResult().requestCode);
        File csv = new File(folder.getRoot(), "checks.csv");
        Intent picked = new Intent();
        picked.putExtra("RootPath", csv.getPath());
        Dialog before = ShadowDialog.getLatestDialog();
        check.onActivityResult(225, 998, picked);
        // written once the screen offers to share it
        RoadDesignScreensTest.waitFor(() -> ShadowDialog.getLatestDialog() != before
                && check.findViewById(R.id.waittingLayout).getVisibility() == View.GONE);

        // station, offset, design north, east, height, direction
        List<String> lines = Files.readAllLines(csv.toPath(), Charset.forName(SystemConfig.getInstance().getEffectiveTextEncoding()));
        assertEquals(3, lines.size());
        String[] p1 = lines.get(1).split(",");
        assertEquals(SystemConfig.getInstance().getMileageType().format(50), p1[0]);
        assertEquals(-5.0, Double.parseDouble(p1[1]), 1e-6);
        assertEquals(50.0, Double.parseDouble(p1[2]), 1e-6);
        assertEquals(-5.0, Double.parseDouble(p1[3]), 1e-6);
        String[] p2 = lines.get(2).split(",");
        assertEquals(SystemConfig.getInstance().getMileageType().format(150), p2[0]);
        assertEquals(0.0, Double.parseDouble(p2[1]), 1e-5);
        assertEquals(149.921931, Double.parseDouble(p2[2]), 1e-5);
        assertEquals(2.081008, Double.parseDouble(p2[3]), 1e-5);
    }

    @Test
    public void verticalNodeListFollowsTheProfile() throws Exception {
        // a straight road 400 m long, PVIs 0/100, 200/104 (parabola, curve length 200) and 400/100
        StakeRoadManager road = StakeRoadManager.getInstance();
        road.clear();
        road.setRoadDesignType(DesignType.DESIGN_TYPE_ELEMENT);
        RoadStakeoutTest.addElement(road, tagElementItem.ElementType.ELEMENT_TYPE_POINT, 0, 0, 0);
        RoadStakeoutTest.addElement(road, tagElementItem.ElementType.ELEMENT_TYPE_LINE, 400, 0, 0);
        road.setVtcSectionCalcMode(com.melvilor.lineroadlib.VtcSectionCalcMode.VTC_SECTION_CALC_MODE_PARABOLA);
        double[][] pvis = {{0, 100, 0}, {200, 104, 200}, {400, 100, 0}};
        for (double[] pvi : pvis) {
            com.melvilor.lineroadlib.tagVtcSectionItem item = new com.melvilor.lineroadlib.tagVtcSectionItem();
            item.setMileage(pvi[0]);
            item.setHeight(pvi[1]);
            item.setCurveLength(pvi[2]);
            item.setCurveLengthMode(pvi[2] > 0);
            road.addVtcSectionItem(item);
        }

        // pegs every 50 m (the page calculates on opening with the stored interval)
        RoadStakeoutConfig.getInstance().setMakeType(com.melvilor.lineroadlib.MakeType.MAKE_TYPE_INTEGRAL_MARK);
        RoadStakeoutConfig.getInstance().setMileageInterval(50);
        // the vertical design screen's Check button
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RoadCheckCalculateActivity.class);
        intent.putExtra("VerticalCurve", true);
        RoadCheckCalculateActivity check = Robolectric.buildActivity(RoadCheckCalculateActivity.class, intent).setup().get();
        View vertical = page(check, RoadCheckVerticalCoordinateListFragment.class);
        android.widget.GridView grid = (android.widget.GridView) vertical.findViewById(R.id.gridView_DataList);
        RoadDesignScreensTest.waitFor(() -> grid.getAdapter().getCount() == 9
                && check.findViewById(R.id.waittingLayout).getVisibility() == View.GONE);
        double[] heights = {100, 101, 102, 102.75, 103, 102.75, 102, 101, 100};
        for (int i = 0; i < heights.length; i++) {
            com.melvilor.lineroadlib.tagStakeNode node = (com.melvilor.lineroadlib.tagStakeNode) grid.getAdapter().getItem(i);
            assertEquals(50.0 * i, node.getMileage(), 1e-9);
            assertEquals("" + node.getMileage(), heights[i], node.getHeight(), 1e-9);
        }

        // the plain node list screen lists the same nodes
        RoadNodeListActivity list = Robolectric.buildActivity(RoadNodeListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), RoadNodeListActivity.class)).setup().get();
        android.widget.GridView nodes = (android.widget.GridView) list.findViewById(R.id.gridView_DataList);
        assertEquals(9, nodes.getAdapter().getCount());
        assertEquals(102.75, ((com.melvilor.lineroadlib.tagStakeNode) nodes.getAdapter().getItem(3)).getHeight(), 1e-9);
    }
}
