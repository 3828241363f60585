/*
 * Selects PARSE_TYPE_PENTAX parsing and, after the inherited initialize(), overwrites the name,
 * elevation, scaleFactor, easting and northing of deviceInfo.baseInfo with fixed values.
 */
package com.melvilor.device.command;

import app.survey.config.CoordRecord;

public class PentaxCommand extends BasePentaxCommand
{
  @Override
  public CommandParseType getParseType()
  {
    return CommandParseType.PARSE_TYPE_PENTAX;
  }

  @Override
  public void initialize()
  {
    super.initialize();

    //G5 antenna
    CoordRecord antennaHeight = deviceInfo.baseInfo;
    // Modifies deviceInfo.baseInfo in place; 0.08600000000000001 is 0.086 as a double.
    antennaHeight.pointName = "Pentax G5";
    antennaHeight.elevation = 0.08600000000000001;
    antennaHeight.scaleFactor = 0.09;
    antennaHeight.easting = 0.056;
    antennaHeight.northing = 0.097;
  }
}
