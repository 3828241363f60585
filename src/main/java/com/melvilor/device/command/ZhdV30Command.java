/*
 * Builds the command queues for a device that runs one of two OEM command sets, chosen by the
 * oemType field. applyOemType stores the OEM and registers the matching parser. getInitialItems,
 * getBaseItems and getRoverItems then branch on that field, so it has to be set before the lists
 * are built, or the default TYPE_OEM_NOVATEL set is used. The TYPE_OEM_NOVATEL path emits text
 * commands that each expect @GEOK. The TYPE_OEM_TRIMBLE path packs its settings into hex strings
 * passed to buildHexCommand.
 */
package com.melvilor.device.command;

import com.alpha.surpro.R;
import com.melvilor.base.AppHelper;
import com.melvilor.base.NumberParser;
import com.melvilor.base.TextUtil;
import com.melvilor.nmeaparse.ParseType;
import app.survey.config.MeasureSetting;
import app.survey.config.OemType;
import app.survey.config.ReceiverConfig;
import app.survey.config.BaseSettings;

import java.util.ArrayList;

public class ZhdV30Command extends BaseCommand
{
  /**
   * Stays TYPE_OEM_NOVATEL until applyOemType changes it; any value other than the two handled
   * ones makes every OEM-specific branch add nothing.
   */
  protected OemType oemType = OemType.TYPE_OEM_NOVATEL;

  /**
   * ZhdV60Command overrides only this method.
   */
  @Override
  public CommandType getCommandType()
  {
    return CommandType.TYPE_COMMAND_ZHD_V30;
  }

  /**
   * Returns the inherited base items plus an FJ item, then the OEM-specific setup: a run of text
   * commands ending in protocol-specific log requests, or one hex command holding the protocol
   * choice and the base position. surveyConfig.protocol and surveyConfig.baseCoord must be
   * non-null on both OEM paths. Protocol is matched case-insensitively, and any string other than
   * CMR, RTCM23 or RTCM30 falls to the last branch.
   */
  @Override
  public ArrayList<CommandItem> getBaseItems(BaseSettings surveyConfig, ReceiverConfig receiverConfig)
  {
    // The superclass list is extended in place, so its items come before the ones added here.
    ArrayList<CommandItem> commandItemList = super.getBaseItems(surveyConfig, receiverConfig);
    
    CommandItem cmdItem = new CommandItem();
    cmdItem.retryCount = 3;
    cmdItem.timeout = 9;
    cmdItem.response = "@GEFJ";
    // The interval is written as two uppercase hex digits after the fixed 0A, so a sampleInterval
    // of 15 gives the payload "0A 0F ".
    cmdItem.command = buildCommand("FJ",TextUtil.format2("0A %02X ", surveyConfig.sampleInterval));
    cmdItem.description = AppHelper.getStringById(R.string.command_function_set_cut_off_angle);
    commandItemList.add(cmdItem);

    // The text path clears the fixed position and com2 logging, sets datum, undulation and the
    // com2 setting, fixes the new position, and only then appends the protocol's log requests.
    if (oemType == OemType.TYPE_OEM_NOVATEL)
    {
      cmdItem = new CommandItem();
      cmdItem.command = "fix none";
      cmdItem.retryCount = 3;
      // Timeouts vary per command in this class (2, 5 or 9 for text items, 30 for the large hex
      // blocks), while every item allows 3 retries.
      cmdItem.timeout = 5;
      cmdItem.response = "@GEOK";
      cmdItem.description = AppHelper.getStringById(R.string.command_function_set_base_mode);
      commandItemList.add(cmdItem);

      cmdItem = new CommandItem();
      cmdItem.command = "unlogall com2";
      cmdItem.retryCount = 3;
      cmdItem.timeout = 5;
      cmdItem.response = "@GEOK";
      cmdItem.description = AppHelper.getStringById(R.string.command_function_set_base_mode);
      commandItemList.add(cmdItem);

      cmdItem = new CommandItem();
      cmdItem.command = "datum wgs84";
      cmdItem.retryCount = 3;
      cmdItem.timeout = 2;
      cmdItem.response = "@GEOK";
      cmdItem.description = AppHelper.getStringById(R.string.command_function_set_base_mode);
      commandItemList.add(cmdItem);

      cmdItem = new CommandItem();
      cmdItem.command = "undulation table";
      cmdItem.retryCount = 3;
      cmdItem.timeout = 2;
      cmdItem.response = "@GEOK";
      cmdItem.description = AppHelper.getStringById(R.string.command_function_set_base_mode);
      commandItemList.add(cmdItem);
      
      cmdItem = new CommandItem();
      cmdItem.command = "com com2 19200";
      cmdItem.retryCount = 3;
      cmdItem.timeout = 5;
      cmdItem.response = "@GEOK";
      cmdItem.description = AppHelper.getStringById(R.string.command_function_set_base_mode);
      commandItemList.add(cmdItem);

      cmdItem = new CommandItem();
      // Latitude and longitude keep ten decimals and height four, so 31.2, 121.5 and 12.3 become
      // "fix position 31.2000000000 121.5000000000 12.3000"; here the coordinates stay in degrees,
      // unlike the hex path.
      cmdItem.command = TextUtil.format2("fix position %.10f %.10f %.4f", surveyConfig.baseCoord.getLatitude(), surveyConfig.baseCoord.getLongitude(),
          surveyConfig.baseCoord.getHeight());
      cmdItem.retryCount = 3;
      cmdItem.timeout = 5;
      cmdItem.response = "@GEOK";
      cmdItem.description = AppHelper.getStringById(R.string.command_function_set_base_mode);
      commandItemList.add(cmdItem);

      // CMR adds four com2 log requests, two with a trailing argument of 1 and two with 10.
      if(surveyConfig.protocol.equalsIgnoreCase("CMR"))
      {
        cmdItem = new CommandItem();
        cmdItem.command = "log com2 cmrobs ontime 1";
        cmdItem.retryCount = 3;
        cmdItem.timeout = 5;
        cmdItem.response = "@GEOK";
        cmdItem.description = AppHelper.getStringById(R.string.command_function_set_base_mode);
        commandItemList.add(cmdItem);

        cmdItem = new CommandItem();
        cmdItem.command = "log com2 cmrgloobs ontime 1";
        cmdItem.retryCount = 3;
        cmdItem.timeout = 5;
        cmdItem.response = "@GEOK";
        cmdItem.description = AppHelper.getStringById(R.string.command_function_set_base_mode);
        commandItemList.add(cmdItem);

        cmdItem = new CommandItem();
        cmdItem.command = "log com2 cmrref ontime 10";
        cmdItem.retryCount = 3;
        cmdItem.timeout = 5;
        cmdItem.response = "@GEOK";
        cmdItem.description = AppHelper.getStringById(R.string.command_function_set_base_mode);
        commandItemList.add(cmdItem);

        cmdItem = new CommandItem();
        cmdItem.command = "log com2 cmrddesc ontime 10";
        cmdItem.retryCount = 3;
        cmdItem.timeout = 5;
        cmdItem.response = "@GEOK";
        cmdItem.description = AppHelper.getStringById(R.string.command_function_set_base_mode);
        commandItemList.add(cmdItem);
      }
      else if(surveyConfig.protocol.equalsIgnoreCase("RTCM23"))
      {
        cmdItem = new CommandItem();
        cmdItem.command = "log com2 rtcm1819 ontime 1";
        cmdItem.retryCount = 3;
        cmdItem.timeout = 5;
        cmdItem.response = "@GEOK";
        cmdItem.description = AppHelper.getStringById(R.string.command_function_set_base_mode);
        commandItemList.add(cmdItem);

        cmdItem = new CommandItem();
        cmdItem.command = "log com2 rtcm24 ontime 10";
        cmdItem.retryCount = 3;
        cmdItem.timeout = 5;
        cmdItem.response = "@GEOK";
        cmdItem.description = AppHelper.getStringById(R.string.command_function_set_base_mode);
        commandItemList.add(cmdItem);
      }
      else if(surveyConfig.protocol.equalsIgnoreCase("RTCM30"))
      {
        cmdItem = new CommandItem();
        cmdItem.command = "log com2 rtcm1004 ontime 1";
        cmdItem.retryCount = 3;
        cmdItem.timeout = 5;
        cmdItem.response = "@GEOK";
        cmdItem.description = AppHelper.getStringById(R.string.command_function_set_base_mode);
        commandItemList.add(cmdItem);

        cmdItem = new CommandItem();
        cmdItem.command = "log com2 rtcm1012 ontime 1";
        cmdItem.retryCount = 3;
        cmdItem.timeout = 5;
        cmdItem.response = "@GEOK";
        cmdItem.description = AppHelper.getStringById(R.string.command_function_set_base_mode);
        commandItemList.add(cmdItem);

        cmdItem = new CommandItem();
        cmdItem.command = "log com2 rtcm1006 ontime 10";
        cmdItem.retryCount = 3;
        cmdItem.timeout = 5;
        cmdItem.response = "@GEOK";
        cmdItem.description = AppHelper.getStringById(R.string.command_function_set_base_mode);
        commandItemList.add(cmdItem);

        cmdItem = new CommandItem();
        cmdItem.command = "log com2 rtcm1008 ontime 10";
        cmdItem.retryCount = 3;
        cmdItem.timeout = 5;
        cmdItem.response = "@GEOK";
        cmdItem.description = AppHelper.getStringById(R.string.command_function_set_base_mode);
        commandItemList.add(cmdItem);
      }
      else
      {
        cmdItem = new CommandItem();
        cmdItem.command = "log com2 rtcm1074 ontime 1";
        cmdItem.retryCount = 3;
        cmdItem.timeout = 5;
        cmdItem.response = "@GEOK";
        cmdItem.description = AppHelper.getStringById(R.string.command_function_set_base_mode);
        commandItemList.add(cmdItem);

        cmdItem = new CommandItem();
        cmdItem.command = "log com2 rtcm1084 ontime 1";
        cmdItem.retryCount = 3;
        cmdItem.timeout = 5;
        cmdItem.response = "@GEOK";
        cmdItem.description = AppHelper.getStringById(R.string.command_function_set_base_mode);
        commandItemList.add(cmdItem);

        cmdItem = new CommandItem();
        cmdItem.command = "log com2 rtcm1124 ontime 1";
        cmdItem.retryCount = 3;
        cmdItem.timeout = 5;
        cmdItem.response = "@GEOK";
        cmdItem.description = AppHelper.getStringById(R.string.command_function_set_base_mode);
        commandItemList.add(cmdItem);

        cmdItem = new CommandItem();
        cmdItem.command = "log com2 rtcm1006 ontime 10";
        cmdItem.retryCount = 3;
        cmdItem.timeout = 5;
        cmdItem.response = "@GEOK";
        cmdItem.description = AppHelper.getStringById(R.string.command_function_set_base_mode);
        commandItemList.add(cmdItem);

        cmdItem = new CommandItem();
        cmdItem.command = "log com2 rtcm1008 ontime 10";
        cmdItem.retryCount = 3;
        cmdItem.timeout = 5;
        cmdItem.response = "@GEOK";
        cmdItem.description = AppHelper.getStringById(R.string.command_function_set_base_mode);
        commandItemList.add(cmdItem);
      }
    }
    else if (oemType == OemType.TYPE_OEM_TRIMBLE)
    {
      // Each branch sets the same first ten-byte group plus a second group that differs by
      // protocol; the last branch takes any protocol not matched above.
      String strHex = "";
      if(surveyConfig.protocol.equalsIgnoreCase("CMR"))
      {
        strHex = "07 08 FF 01 00 00 00 00 00 00 ";
        strHex += "07 08 02 01 03 00 02 00 00 00 ";
      }
      else if(surveyConfig.protocol.equalsIgnoreCase("RTCM23"))
      {
        strHex = "07 08 FF 01 00 00 00 00 00 00 ";
        strHex += "07 08 03 01 03 00 09 00 00 00 ";
      }
      else if(surveyConfig.protocol.equalsIgnoreCase("RTCM30"))
      {
        strHex = "07 08 FF 01 00 00 00 00 00 00 ";
        strHex += "07 08 03 01 03 00 21 00 00 00 ";
      }
      else
      {
        strHex = "07 08 FF 01 00 00 00 00 00 00 ";
        strHex += "07 08 03 01 03 00 31 00 00 00 ";
      }

      // base position: latitude and longitude in radians, then height
      strHex += "03 25 00 00 00 00 00 00 00 00 00 00 ";
      // Degrees are converted to radians before packing, so a latitude of 30 becomes about 0.5236.
      // Each byte from doubleToBytes is then appended as two hex digits and a space.
      byte[] byValue = NumberParser.doubleToBytes(surveyConfig.baseCoord.getLatitude() * Math.PI / 180);
      for (int i = 0; i < byValue.length; i++) strHex += TextUtil.format2("%02X ", byValue[i]);

      byValue = NumberParser.doubleToBytes(surveyConfig.baseCoord.getLongitude() * Math.PI / 180);
      for (int i = 0; i < byValue.length; i++) strHex += TextUtil.format2("%02X ", byValue[i]);

      // Height is packed as given, with no conversion.
      byValue = NumberParser.doubleToBytes(surveyConfig.baseCoord.getHeight());
      for (int i = 0; i < byValue.length; i++) strHex += TextUtil.format2("%02X ", byValue[i]);

      // The groups from here on are the same for every protocol and position.
      strHex += "00 00 00 ";

      strHex += "01 08 0A 00 63 00 00 01 00 00 ";

      strHex += "02 06 01 04 00 00 00 00 ";
      
      strHex += "17 04 00 00 00 01 ";
      strHex += "08 0C 00 00 00 00 00 00 00 00 00 00 00 00 ";

      cmdItem = new CommandItem();
      // The seven fixed bytes 00 00 00 03 00 01 00 precede the assembled groups, and
      // buildHexCommand gets 100 as its byte argument, as in every hex item in this class.
      cmdItem.command = buildHexCommand((byte)100,"00 00 00 03 00 01 00 " + strHex);
      cmdItem.retryCount = 3;
      // This gets 30, the longest timeout in the class.
      cmdItem.timeout = 30;
      cmdItem.response = "@GEOK";
      cmdItem.description = AppHelper.getStringById(R.string.command_function_set_base_mode);
      commandItemList.add(cmdItem);
    }

    // For an OEM type other than the two handled ones, the list holds only the inherited items and
    // the FJ item.
    return commandItemList;
  }

  /**
   * Stores the OEM for later list building and, when a listener is attached, registers
   * GNSS_PARSE_BINARY_NOVATEL or GNSS_PARSE_ASCII_ZHD for it. Other OEM values are stored but
   * register nothing, a null listener still lets the field change, and a null oemType is stored
   * and then throws NullPointerException at the switch.
   */
  @Override
  public void applyOemType(OemType oemType)
  {
    this.oemType = oemType;
    switch (oemType)
    {
      case TYPE_OEM_NOVATEL:
        if(listener != null) listener.addNmeaListener(ParseType.GNSS_PARSE_BINARY_NOVATEL);
        break;
      case TYPE_OEM_TRIMBLE:
        if(listener != null) listener.addNmeaListener(ParseType.GNSS_PARSE_ASCII_ZHD);
        break;
    }
  }

  /**
   * Returns the startup output list for the current OEM, or an empty list for any other value. The
   * text path clears com1 logging, sends FJ with an empty payload, then requests bestposb,
   * psrdopb, rangecmpb, gpgsv and refstationb on com1.
   */
  @Override
  public ArrayList<CommandItem> getInitialItems()
  {
    ArrayList<CommandItem> commandItemList = new ArrayList<CommandItem>();
    if (oemType == OemType.TYPE_OEM_NOVATEL)
    {
      CommandItem cmdItem = new CommandItem();
      cmdItem.command = "unlogall com1";
      cmdItem.retryCount = 3;
      cmdItem.timeout = 9;
      cmdItem.response = "@GEOK";
      cmdItem.description = AppHelper.getStringById(R.string.command_function_set_bestPosa_output);
      commandItemList.add(cmdItem);

      cmdItem = new CommandItem();
      cmdItem.command = buildCommand("FJ","");
      cmdItem.retryCount = 3;
      cmdItem.timeout = 9;
      cmdItem.response = "@GEFJ";
      cmdItem.description = AppHelper.getStringById(R.string.command_function_set_getall_output);
      commandItemList.add(cmdItem);

      cmdItem = new CommandItem();
      cmdItem.command = "log com1 bestposb ontime 1";
      cmdItem.retryCount = 3;
      cmdItem.timeout = 9;
      cmdItem.response = "@GEOK";
      cmdItem.description = AppHelper.getStringById(R.string.command_function_set_bestPosa_output);
      commandItemList.add(cmdItem);

      cmdItem = new CommandItem();
      cmdItem.command = "log com1 psrdopb ontime 1";
      cmdItem.retryCount = 3;
      cmdItem.timeout = 5;
      cmdItem.response = "@GEOK";
      cmdItem.description = AppHelper.getStringById(R.string.command_function_set_bestPosa_output);
      commandItemList.add(cmdItem);

      cmdItem = new CommandItem();
      cmdItem.command = "log com1 rangecmpb ontime 1";
      cmdItem.retryCount = 3;
      cmdItem.timeout = 9;
      cmdItem.response = "@GEOK";
      cmdItem.description = AppHelper.getStringById(R.string.command_function_set_bestPosa_output);
      commandItemList.add(cmdItem);

      cmdItem = new CommandItem();
      // gpgsv uses 5 where the other log requests here use 1.
      cmdItem.command = "log com1 gpgsv ontime 5";
      cmdItem.retryCount = 3;
      cmdItem.timeout = 9;
      cmdItem.response = "@GEOK";
      cmdItem.description = AppHelper.getStringById(R.string.command_function_set_bestPosa_output);
      commandItemList.add(cmdItem);

      cmdItem = new CommandItem();
      cmdItem.command = "log com1 refstationb ontime 1";
      cmdItem.retryCount = 3;
      cmdItem.timeout = 5;
      cmdItem.response = "@GEOK";
      cmdItem.description = AppHelper.getStringById(R.string.command_function_set_bestPosa_output);
      commandItemList.add(cmdItem);
    }
    else if (oemType == OemType.TYPE_OEM_TRIMBLE)
    {
      // The hex path sends the same empty-payload FJ item, then a single hex item made of eight
      // groups that each start with 07 08.
      CommandItem cmdItem = new CommandItem();
      cmdItem.command = buildCommand("FJ","");
      cmdItem.retryCount = 3;
      cmdItem.timeout = 9;
      cmdItem.response = "@GEFJ";
      cmdItem.description = AppHelper.getStringById(R.string.command_function_set_getall_output);
      commandItemList.add(cmdItem);

      cmdItem = new CommandItem();
      String strHex = "07 08 FF 00 00 00 00 00 00 00 ";
      strHex += "07 08 06 00 03 00 00 00 00 00 ";
      strHex += "07 08 08 00 03 00 00 00 00 00 ";
      strHex += "07 08 12 00 05 00 00 00 00 00 ";
      strHex += "07 08 26 00 03 00 00 00 00 00 ";
      strHex += "07 08 0D 00 03 00 00 00 00 00 ";
      strHex += "07 08 0C 00 03 00 00 00 00 00 ";
      strHex += "07 08 29 00 03 00 00 00 00 00 ";
      cmdItem.command = buildHexCommand((byte)100,"00 00 00 03 00 01 00 " + strHex);
      cmdItem.retryCount = 3;
      cmdItem.timeout = 9;
      cmdItem.response = "@GEOK";
      cmdItem.description = AppHelper.getStringById(R.string.command_function_set_bestPosa_output);
      commandItemList.add(cmdItem);
    }
    return commandItemList;
  }

  /**
   * Mirrors getBaseItems for rover setup: the inherited items, an FJ item built from
   * measureSetting.pollInterval, then OEM-specific setup with no position or protocol involved.
   */
  @Override
  public ArrayList<CommandItem> getRoverItems(MeasureSetting measureSetting, ReceiverConfig receiverConfig)
  {
    ArrayList<CommandItem> commandItemList = super.getRoverItems(measureSetting, receiverConfig);
    
    CommandItem cmdItem = new CommandItem();
    cmdItem.retryCount = 3;
    cmdItem.timeout = 9;
    cmdItem.response = "@GEFJ";
    // Same 0A-prefixed payload as in getBaseItems but taken from pollInterval, so 1 gives "0A 01
    // ".
    cmdItem.command = buildCommand("FJ",TextUtil.format2("0A %02X ", measureSetting.pollInterval));
    cmdItem.description = AppHelper.getStringById(R.string.command_function_set_cut_off_angle);
    commandItemList.add(cmdItem);

    if (oemType == OemType.TYPE_OEM_NOVATEL)
    {
      // The text path clears com2 logging, sets datum and undulation, sends fix none, sets the
      // com2 interface mode and the talker, then requests refstationb on com1.
      cmdItem = new CommandItem();
      cmdItem.command = "unlogall com2";
      cmdItem.retryCount = 3;
      cmdItem.timeout = 5;
      cmdItem.response = "@GEOK";
      cmdItem.description = AppHelper.getStringById(R.string.command_function_set_rover_mode);
      commandItemList.add(cmdItem);

      cmdItem = new CommandItem();
      cmdItem.command = "datum wgs84";
      cmdItem.retryCount = 3;
      cmdItem.timeout = 2;
      cmdItem.response = "@GEOK";
      cmdItem.description = AppHelper.getStringById(R.string.command_function_set_rover_mode);
      commandItemList.add(cmdItem);

      cmdItem = new CommandItem();
      cmdItem.command = "undulation table";
      cmdItem.retryCount = 3;
      cmdItem.timeout = 2;
      cmdItem.response = "@GEOK";
      cmdItem.description = AppHelper.getStringById(R.string.command_function_set_rover_mode);
      commandItemList.add(cmdItem);

      cmdItem = new CommandItem();
      cmdItem.command = "fix none";
      cmdItem.retryCount = 3;
      cmdItem.timeout = 9;
      cmdItem.response = "@GEOK";
      cmdItem.description = AppHelper.getStringById(R.string.command_function_set_rover_mode);
      commandItemList.add(cmdItem);

      cmdItem = new CommandItem();
      cmdItem.command = "interfacemode com2 auto novatel";
      cmdItem.retryCount = 3;
      cmdItem.timeout = 9;
      cmdItem.response = "@GEOK";
      cmdItem.description = AppHelper.getStringById(R.string.command_function_set_rover_mode);
      commandItemList.add(cmdItem);

      cmdItem = new CommandItem();
      cmdItem.command = "nmeatalker gp";
      cmdItem.retryCount = 3;
      cmdItem.timeout = 2;
      cmdItem.response = "@GEOK";
      cmdItem.description = AppHelper.getStringById(R.string.command_function_set_rover_mode);
      commandItemList.add(cmdItem);

      cmdItem = new CommandItem();
      cmdItem.command = "log com1 refstationb ontime 1";
      cmdItem.retryCount = 3;
      cmdItem.timeout = 5;
      cmdItem.response = "@GEOK";
      cmdItem.description = AppHelper.getStringById(R.string.command_function_set_rover_mode);
      commandItemList.add(cmdItem);
    }
    else if (oemType == OemType.TYPE_OEM_TRIMBLE)
    {
      // Opens with the same group as the base block, but its 01 08 and 17 04 groups differ from
      // that block and it carries no protocol or position groups.
      String strHex = "07 08 FF 01 00 00 00 00 00 00 ";
      
      strHex += "01 08 05 00 63 00 00 01 00 00 ";
      strHex += "02 06 01 04 00 00 00 00 ";
      strHex += "17 04 00 00 00 00 ";
      strHex += "08 0C 00 00 00 00 00 00 00 00 00 00 00 00 ";

      CommandItem cmdItem_1 = new CommandItem();
      cmdItem_1.command = buildHexCommand((byte)100,"00 00 00 03 00 01 00 " + strHex);
      cmdItem_1.retryCount = 3;
      // The first hex item has timeout 30, the second 9.
      cmdItem_1.timeout = 30;
      cmdItem_1.response = "@GEOK";
      cmdItem_1.description = AppHelper.getStringById(R.string.command_function_set_bestPosa_output);
      commandItemList.add(cmdItem_1);

      // Repeats, byte for byte, the TYPE_OEM_TRIMBLE output block from getInitialItems.
      CommandItem cmdItem_2 = new CommandItem();
      strHex = "07 08 FF 00 00 00 00 00 00 00 ";
      strHex += "07 08 06 00 03 00 00 00 00 00 ";
      strHex += "07 08 08 00 03 00 00 00 00 00 ";
      strHex += "07 08 12 00 05 00 00 00 00 00 ";
      strHex += "07 08 26 00 03 00 00 00 00 00 ";
      strHex += "07 08 0D 00 03 00 00 00 00 00 ";
      strHex += "07 08 0C 00 03 00 00 00 00 00 ";
      strHex += "07 08 29 00 03 00 00 00 00 00 ";
      cmdItem_2.command = buildHexCommand((byte)100,"00 00 00 03 00 01 00 " + strHex);
      cmdItem_2.retryCount = 3;
      cmdItem_2.timeout = 9;
      cmdItem_2.response = "@GEOK";
      cmdItem_2.description = AppHelper.getStringById(R.string.command_function_set_bestPosa_output);
      commandItemList.add(cmdItem_2);
    }
    // For other OEM values only the inherited items and the FJ item are returned.
    return commandItemList;
  }
}
