package com.melvilor.device.command;

import static org.junit.Assert.assertTrue;

import app.survey.config.DeviceSettings;
import app.survey.config.HeightMeasureMode;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AllynavCommandSetTest {

  @Test
  public void staticSetupSendsTheEnteredHeightBesideTheCalculatedOne() {
    DeviceManager.getInstance().deviceInfo.stationName = "AL31K8";
    DeviceManager.getInstance().deviceInfo.baseInfo.elevation = 0.0842;
    DeviceSettings settings = new DeviceSettings();
    settings.heightSettings.setMode(HeightMeasureMode.UPRIGHT_FORM_MEASEURING_LINE);
    settings.heightSettings.setHeight(1.5);
    List<String> sent = new ArrayList<>();
    for (CommandItem item : new AllynavCommandSet().getDeviceItems(settings)) {
      sent.add(item.command);
    }
    // type 0 (upright to the measuring line), entered 1.5, pole length, computed 1.5 + 0.0842
    assertTrue(sent.toString(), sent.toString().matches(".*SET ANT PARA 0 1\\.5 \\S+ 1\\.5842[,\\]].*"));
  }
}
