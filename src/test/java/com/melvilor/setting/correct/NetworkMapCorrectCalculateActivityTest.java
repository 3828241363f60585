package com.melvilor.setting.correct;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.alpha.surpro.R;
import com.melvilor.layer.LayerPoint;
import com.melvilor.software.settings.SystemConfig;

@RunWith(RobolectricTestRunner.class)
public class NetworkMapCorrectCalculateActivityTest {
    /** Network-map correction: the shift between the point picked on the online map and the measured point. */
    @Test
    public void mapShiftFromPickedAndMeasuredPoint() {
        LayerPoint layer = NetworkMapCorrectCalculateActivity.networkLayer;
        layer.reset();
        layer.name = "M1";
        layer.start.setLatitude(50.50001);
        layer.start.setLongitude(0.50002);
        layer.end.setLatitude(50.5);
        layer.end.setLongitude(0.5);

        NetworkMapCorrectCalculateActivity activity = Robolectric.buildActivity(NetworkMapCorrectCalculateActivity.class).setup().get();
        // the shift on a plane about 0/0 on WGS84: 1e-5 degree of latitude and 2e-5 of longitude
        assertEquals(1.10574, layer.getNeOffset().getNorth(), 1e-4);
        assertEquals(2.22639, layer.getNeOffset().getEast(), 1e-4);
        activity.findViewById(R.id.button_OK).performClick();
        assertEquals(100, shadowOf(activity).getResultCode());
        LayerPoint saved = SystemConfig.getInstance().getMapCorrectParameter();
        assertEquals(1e-5, saved.offset.getLatitude(), 1e-12);
        assertEquals(2e-5, saved.offset.getLongitude(), 1e-12);

        // the same point on the map and on the ground gives no shift
        layer.end.setLatitude(50.50001);
        layer.end.setLongitude(0.50002);
        Robolectric.buildActivity(NetworkMapCorrectCalculateActivity.class).setup();
        assertFalse(layer.hasOffset());
        assertEquals(0, layer.getNeOffset().getNorth(), 0);
    }
}
