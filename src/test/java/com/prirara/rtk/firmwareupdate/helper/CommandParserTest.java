package com.prirara.rtk.firmwareupdate.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.prirara.rtk.firmwareupdate.info.DeviceRegistration;

import org.junit.Test;

public class CommandParserTest {

  @Test
  public void receiverRepliesGiveTheirValues() {
    assertEquals("2.1.5", CommandParser.parseAppVersion("@GNSS,GET,DEVICE.INFO.APP_VER,OK,2.1.5*3C").getValue());
    assertEquals("SN12345", CommandParser.parseSerialNumber("@GNSS,GET,device.info.sn,OK,SN12345*11\r").getValue());
    // another key, or too few fields, gives nothing
    assertNull(CommandParser.parseAppVersion("@GNSS,GET,DEVICE.INFO.SN,OK,SN12345*11"));
    assertNull(CommandParser.parseSerialNumber("@GNSS,GET,OK"));

    assertTrue(CommandParser.parseDeviceInfo("@GNSS,GET,DEVICE.INFO,OK,A|B*00").isOk());
    assertFalse(CommandParser.parseDeviceInfo("@GNSS,GET,DEVICE.INFO,FAIL,A|B*00").isOk());

    // result, value and what follows are the fields after the answer
    DeviceRegistration registration = CommandParser.parseDeviceRegistration("@GNSS,SET,DEVICE.REGI,OK,1,ABCD,20261231*5A");
    assertEquals("1", registration.getResult());
    assertEquals("ABCD", registration.getValue());
    assertEquals("20261231", registration.getExtra());
    assertNull(CommandParser.parseDeviceRegistration("@GNSS,SET,DEVICE.REGI,OK,1"));
  }

  @Test
  public void updateStepAnswersAreOkOnlyWithOk() {
    assertTrue(CommandParser.parseStartAck("#PTAX,UPDATE,START,OK*1F").isOk());
    assertFalse(CommandParser.parseDataAck("#PTAX,UPDATE,DATA,3,ERROR*4B").isOk());
    assertTrue(CommandParser.parseEndAck("#PTAX,UPDATE,END,OK*22").isOk());
  }
}
