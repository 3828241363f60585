package com.melvilor.survey.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.alpha.surpro.R;
import com.melvilor.coordconvert.tagBLHCoord;
import com.melvilor.device.location.LiveLocationCache;
import com.melvilor.project.data.ProjectDatabase;
import com.melvilor.survey.LaserSurveyActivity_TX;
import com.melvilor.testutil.Finger;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The photo and laser survey screen (activity_photo_survey_tx.xml) on a 720x1280 phone.
 * The receiver and its laser are TiltLaserRecordTest's: the TX receiver at 30.5 N 114.25 E, 20 m, its
 * laser 30 degrees down to the east at a target 10 m away (8.660254 m east, 5 m down).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LaserSurveyPhoneTest {

  /** The TX receiver and its laser, connected as TiltLaserRecordTest connects them. */
  private final TiltLaserRecordTest laser = new TiltLaserRecordTest();

  @After
  public void disconnect() throws Exception {
    laser.disconnect();
  }

  /**
   * The screen as the menu's laser survey entry opens it (MainMenuController, MENU_TYPE_DEVICE_LASER_SURVEY
   * with a TX receiver) shows the point's name and N/E/H below the camera panel, on the screen; a finger
   * on the record button records the point the laser hits: 9.02117e-5 deg of longitude east, 15 m.
   */
  @Test
  public void laserSurveyFitsAPhoneAndRecordsByFinger() throws Exception {
    laser.connect();
    Activity survey = Robolectric.buildActivity(LaserSurveyActivity_TX.class,
        new Intent(RuntimeEnvironment.getApplication(), LaserSurveyActivity_TX.class)).setup().visible().get();
    TiltLaserRecordTest.waitFor(() -> (LiveLocationCache.getInstance().getTiltState() & 2) != 0);
    View window = survey.getWindow().getDecorView();
    for (int id : new int[] {R.id.editText_Name, R.id.editText_North, R.id.editText_East, R.id.editText_Height}) {
      View field = survey.findViewById(id);
      int[] at = new int[2];
      field.getLocationInWindow(at);
      assertTrue(field + " at y=" + at[1] + ", " + field.getHeight() + " px high",
          field.isShown() && field.getHeight() >= 40 && at[1] + field.getHeight() <= window.getHeight());
    }
    ((TextView) survey.findViewById(R.id.editText_Name)).setText("F1");
    Finger.tap(window, survey.findViewById(R.id.imageButton_Record));
    PointRecord3[] saved = new PointRecord3[1];
    TiltLaserRecordTest.waitFor(() -> {
      for (PointRecord3 point : ProjectDatabase.getInstance().getAllNonDeletedPoints()) {
        if ("F1".equals(point.name)) {
          saved[0] = point;
        }
      }
      return saved[0] != null;
    });
    assertNotNull(saved[0]);
    tagBLHCoord blh = ((TiltLaserRecord) saved[0].offsetRecord).blhCoord;
    assertEquals(TiltLaserRecordTest.LAT_TX, blh.getLatitude(), 1e-8);
    assertEquals(TiltLaserRecordTest.LON_TX + 9.02117e-5, blh.getLongitude(), 1e-8);
    assertEquals(15.0, blh.getHeight(), 0.002);
  }
}
