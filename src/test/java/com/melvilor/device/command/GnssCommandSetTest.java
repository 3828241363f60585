package com.melvilor.device.command;

import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import app.survey.config.NtripSetting;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class GnssCommandSetTest {

  @Test
  public void roverNetworkSetupSendsTheCasterUserAndPassword() {
    NtripSetting caster = new NtripSetting();
    caster.host = "caster.example";
    caster.port = 2101;
    caster.username = "surveyor";
    caster.password = "secret";
    List<String> sent = new ArrayList<>();
    for (CommandItem item : new GnssCommandSet().getNtripItems(caster, caster.account, null)) {
      sent.add(item.command);
    }
    assertTrue(sent.toString(), sent.contains("SET,NETWORK.MOUNTPOINTUSER,surveyor"));
    assertTrue(sent.toString(), sent.contains("SET,NETWORK.MOUNTPOINTPASS,secret"));
  }
}
