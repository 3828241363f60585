package com.melvilor.survey.railway;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import com.alpha.surpro.R;
import com.melvilor.base.widget.CustomTextViewLayoutSelect;
import com.melvilor.base.widget.CustomTextViewLayoutSelectEdit;
import com.melvilor.lineroadlib.DesignType;
import com.melvilor.lineroadlib.ErrorType;
import com.melvilor.lineroadlib.MakeType;
import com.melvilor.lineroadlib.RoadStakeType;
import com.melvilor.lineroadlib.tagElementItem;
import com.melvilor.lineroadlib.tagStakeResult;
import com.melvilor.project.ProjectManager;
import com.melvilor.testutil.Finger;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class RailwayStakeoutTransectSettingActivityTest {

    /** The line: start (0,0) due north, 100 m straight. */
    static RailwayStakeManager straightLine() {
        RailwayStakeManager line = RailwayStakeManager.getInstance();
        line.clear();
        line.setRoadDesignType(DesignType.DESIGN_TYPE_ELEMENT);
        for (tagElementItem.ElementType type : new tagElementItem.ElementType[] {tagElementItem.ElementType.ELEMENT_TYPE_POINT, tagElementItem.ElementType.ELEMENT_TYPE_LINE}) {
            tagElementItem e = new tagElementItem();
            e.setType(type);
            e.setLength(100);
            line.addElementItem(e);
        }
        assertEquals(ErrorType.SUCCEED, line.calculateElement());
        return line;
    }

    @Test
    public void transectAtMileage() {
        RailwayStakeManager line = straightLine();
        line.setStakeType(RoadStakeType.ROAD_STAKE_TYPE_TRANSECT);

        RailwayStakeoutTransectSettingActivity screen = Robolectric.buildActivity(RailwayStakeoutTransectSettingActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), RailwayStakeoutTransectSettingActivity.class)).setup().get();
        ((TextView) screen.findViewById(R.id.editText_Mileage)).setText("50");
        ((CustomTextViewLayoutSelectEdit) screen.findViewById(R.id.editText_Interval)).acceptText("20");
        ((CustomTextViewLayoutSelect) screen.findViewById(R.id.layoutSelect_CalculateMode)).selectById(MakeType.MAKE_TYPE_INTEGRAL_SPACE.getValue());
        screen.findViewById(R.id.button_OK).performClick();
        assertEquals(100, shadowOf(screen).getResultCode());

        // pegs at 0, 20, 40, 60, 80, 100 and the one asked for at 50, which is selected
        assertEquals(7, line.getStakeNodeList().getCount());
        assertEquals(50.0, line.getCurrentMileage(), 1e-9);
        // From (40,3) the transect at 50 is 10 ahead, at the same offset.
        tagStakeResult result = line.calculateStakeResult(40, 3, 0);
        assertEquals(10.0, result.getDeltaForward(), 1e-9);
        assertEquals(10.0, result.getDeltaNorth(), 1e-9);
        assertEquals(0.0, result.getDeltaEast(), 1e-9);
    }

    @Test
    public void transectMakeTypePreselected() {
        RailwayStakeManager line = straightLine();
        RailwayStakeoutTransectSettingActivity screen = Robolectric.buildActivity(RailwayStakeoutTransectSettingActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), RailwayStakeoutTransectSettingActivity.class)).setup().get();
        // OK without touching the make-type selector: integral marks every 25 m
        ((TextView) screen.findViewById(R.id.editText_Mileage)).setText("30");
        ((CustomTextViewLayoutSelectEdit) screen.findViewById(R.id.editText_Interval)).acceptText("25");
        assertEquals(MakeType.MAKE_TYPE_INTEGRAL_MARK.getValue(),
                ((CustomTextViewLayoutSelect) screen.findViewById(R.id.layoutSelect_CalculateMode)).getSelectedId());
        screen.findViewById(R.id.button_OK).performClick();
        assertEquals(100, shadowOf(screen).getResultCode());
        // 0, 25, 50, 75, 100 and 30
        assertEquals(6, line.getStakeNodeList().getCount());
    }

    /** The skew object editor with its name, edge points and width point (north, east) typed in. */
    private static EditSkewObjectActivity typedSkewObject(String... inputs) {
        EditSkewObjectActivity edit = Robolectric.buildActivity(EditSkewObjectActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), EditSkewObjectActivity.class)).setup().get();
        int[] ids = {R.id.editText_Name, R.id.editText_Edge1North, R.id.editText_Edge1East, R.id.editText_Edge2North,
                R.id.editText_Edge2East, R.id.editText_WidthNorth, R.id.editText_WidthEast};
        for (int i = 0; i < ids.length; i++) {
            ((TextView) edit.findViewById(ids[i])).setText(inputs[i]);
        }
        return edit;
    }

    @Test
    public void skewObjectFromItsPoints() {
        straightLine();
        SkewObjectLibrary library = SkewObjectLibrary.getInstance();
        int before = library.getCount();
        // edges (50,-10) and (60,10), width point (48,-9); then two edges at one point
        String[][] inputs = {{"C1", "50", "-10", "60", "10", "48", "-9"}, {"C2", "50", "0", "50", "0", "48", "-9"}};
        int[] results = new int[2];
        for (int k = 0; k < 2; k++) {
            EditSkewObjectActivity edit = typedSkewObject(inputs[k]);
            edit.findViewById(R.id.button_OK).performClick();
            results[k] = shadowOf(edit).getResultCode();
        }
        assertEquals(998, results[0]);
        assertEquals(0, results[1]);
        assertEquals(before + 1, library.getCount());
        SkewObject object = library.getObject(before);
        // axis at azimuth atan(20/10) crossing the line at 55, sqrt(500) long, the width point 50 / sqrt(500) to its right
        assertEquals(55.0, object.mileage, 1e-9);
        assertEquals(Math.toDegrees(Math.atan2(20, 10)), object.angle, 1e-9);
        assertEquals(Math.sqrt(500), object.distance, 1e-9);
        assertEquals(50 / Math.sqrt(500), object.width, 1e-9);
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void skewObjectNamedWithACommaReadBackFromTheProject() {
        straightLine();
        new File(ProjectManager.getInstance().getProjectConfigPath()).mkdirs();
        // the culvert of skewObjectFromItsPoints, named with a comma
        EditSkewObjectActivity edit = typedSkewObject("Culvert, km 0+055", "50", "-10", "60", "10", "48", "-9");
        Finger.tapText(edit, "OK");
        assertEquals(998, shadowOf(edit).getResultCode());

        // the project is opened again: the library reads its file
        SkewObjectLibrary library = SkewObjectLibrary.getInstance();
        assertTrue(library.load());
        SkewObject object = library.getObject(library.getCount() - 1);
        assertEquals("Culvert, km 0+055", object.description);
        assertEquals(55.0, object.mileage, 1e-4);
        assertEquals(Math.sqrt(500), object.distance, 1e-4);
        assertEquals(60.0, object.getEdgePoint2().x, 1e-4);
        assertEquals(-9.0, object.getWidthPoint().y, 1e-4);
    }
}
