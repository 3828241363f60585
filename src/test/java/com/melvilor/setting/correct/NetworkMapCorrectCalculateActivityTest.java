package com.melvilor.setting.correct;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import com.alpha.surpro.R;
import com.melvilor.layer.LayerPoint;
import com.melvilor.software.settings.SystemConfig;

@RunWith(RobolectricTestRunner.class)
public class NetworkMapCorrectCalculateActivityTest {
    /** Network-map correction: the shift between the point picked on the online map and the measured point. */
    @Test
    public void mapShiftFromPickedAndMeasuredPoint() {
        // the survey screen's map pick leaves the map point in the layer and opens the screen
        LayerPoint layer = NetworkMapCorrectCalculateActivity.networkLayer;
        layer.reset();
        layer.start.setLatitude(50.50001);
        layer.start.setLongitude(0.50002);
        NetworkMapCorrectCalculateActivity activity = Robolectric.buildActivity(NetworkMapCorrectCalculateActivity.class,
                new Intent().putExtra("ReturnToSurveyMain", true)).setup().get();

        // the measured point comes back from the point survey by its coordinates (not stored)
        activity.findViewById(R.id.linearLayout_GnssPoint).findViewById(R.id.imageButton_Func).performClick();
        ShadowActivity.IntentForResult survey = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(survey.intent, 998,
                new Intent().putExtra("Latitude", 50.5).putExtra("Longitude", 0.5).putExtra("Altitude", 12.0));
        // the shift on a plane about 0/0 on WGS84: 1e-5 degree of latitude and 2e-5 of longitude
        assertEquals(1.10574, layer.getNeOffset().getNorth(), 1e-4);
        assertEquals(2.22639, layer.getNeOffset().getEast(), 1e-4);
        activity.findViewById(R.id.button_OK).performClick();
        assertEquals(100, shadowOf(activity).getResultCode());

        // written to the settings file and read back from it
        SystemConfig.getInstance().getMapCorrectParameter().reset();
        SystemConfig.getInstance().loadConfig();
        LayerPoint saved = SystemConfig.getInstance().getMapCorrectParameter();
        assertEquals(50.5, saved.end.getLatitude(), 1e-12);
        assertEquals(0.50002, saved.start.getLongitude(), 1e-12);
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
