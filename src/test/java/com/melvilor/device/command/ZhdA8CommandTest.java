package com.melvilor.device.command;

import static org.junit.Assert.assertTrue;

import app.survey.config.BaseSettings;
import app.survey.config.ReceiverConfig;
import java.util.ArrayList;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ZhdA8CommandTest {

  @Test
  public void baseModePacketKeepsEachByteOfItsFixedRecords() {
    ArrayList<CommandItem> items = new ZhdA8Command().getBaseItems(new BaseSettings(), new ReceiverConfig());
    String packet = items.get(items.size() - 1).command;
    // the "17" record's last byte 01, then the "08" record of twelve zero bytes
    assertTrue(packet, packet.contains(" 17 04 00 00 00 01 08 0C 00 00 00 00 00 00 00 00 00 00 00 00 "));
  }
}
