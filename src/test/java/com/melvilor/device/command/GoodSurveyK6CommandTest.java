package com.melvilor.device.command;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class GoodSurveyK6CommandTest {

  @Test
  public void antennaReplyKeepsTheHeightAndTheScaleFactorApart() {
    GoodSurveyK6Command k6 = new GoodSurveyK6Command();
    k6.parseResponse("$get_antenna,K6,0.1300,0.0000,0.0850,0.0300");
    assertEquals(0.0850, k6.deviceInfo.baseInfo.elevation, 1e-9);
    assertEquals(0.0300, k6.deviceInfo.baseInfo.scaleFactor, 1e-9);
  }
}
