package com.melvilor.setting.correct;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.melvilor.coordconvert.tagControlPointItem;

@RunWith(RobolectricTestRunner.class)
public class ControlPointListEditorTest {
    /** The calibration's control points as the parameter screen keeps them between visits; broken lines are skipped. */
    @Test
    public void controlPointsKeptInTheProject() {
        tagControlPointItem item = new tagControlPointItem();
        item.setName("K1");
        item.setGlobalLatitude(50.5);
        item.setGlobalLongitude(0.5);
        item.setGlobalHeight(50);
        item.setLocalNorth(1000.123);
        item.setLocalEast(2000.456);
        item.setLocalHeight(48.5);
        item.setHorizontalUsed(true);
        item.setVerticalUsed(false);

        ControlPointListEditor editor = new ControlPointListEditor();
        editor.load(item.toString() + "\r\nnot a point\r\n\r\n" + item.toString().replace("K1", "K2"));
        assertEquals(2, editor.getPointCount());
        assertTrue(editor.savePoints());

        ControlPointListEditor stored = new ControlPointListEditor();
        assertTrue(stored.loadPoints());
        assertEquals(2, stored.getPointCount());
        tagControlPointItem second = new tagControlPointItem();
        assertTrue(stored.getPoint(1, second));
        assertEquals("K2", second.getName());
        assertEquals(2000.456, second.getLocalEast(), 1e-6);
        assertEquals(50.5, second.getGlobalLatitude(), 1e-9);
        assertTrue(second.isHorizontalUsed());
        assertEquals(false, second.isVerticalUsed());
    }
}
