/*
 * Prepares a device whose connection is a BluetoothTiltLink: getInitialItems pushes an output mode
 * and a club length straight to that link, pausing 500 ms before each call, then returns one item
 * carrying five CFGMSG lines. getHeightItems sends no commands and only forwards a height to the
 * same link. Any other link type skips the direct calls but still gets the same item list.
 */
package com.melvilor.device.command;

import com.alpha.surpro.R;
import com.melvilor.base.AppHelper;
import com.melvilor.software.settings.AntennaConfig;
import com.melvilor.software.settings.SensorMode;
import com.melvilor.software.settings.SystemConfig;
import app.device.link.BluetoothTiltLink;
import app.device.link.DataLink;
import app.survey.config.HeightMeasureMode;

import java.util.ArrayList;

public class NmeaGimMiniCommand extends BatteryStatusCommand
{

  @Override
  public CommandType getCommandType()
  {
    return CommandType.TYPE_COMMAND_NMEA_GIM_MINI;
  }

  @Override
  public ArrayList<CommandItem> getInitialItems()
  {
    DataLink btLink = DeviceLinkManager.getInstance().getConnection();
    if (btLink != null && btLink instanceof BluetoothTiltLink)
    {
      try
      {
        Thread.sleep(500);
      }
      catch (InterruptedException e)
      {
        // An interrupt during the pause is only logged, and setup carries on with the next step.
        e.printStackTrace();
      }

      // Mode 2 is chosen only for SensorMode.MODE_SENSOR_INS; any other value, including null,
      // sends 0.
      if(SystemConfig.getInstance().getCoordinateSensorMode() == SensorMode.MODE_SENSOR_INS)
      {
        ((BluetoothTiltLink) btLink).setOutputMode(2);
      }
      else
      {
        ((BluetoothTiltLink) btLink).setOutputMode(0);
      }

      try
      {
        Thread.sleep(500);
      }
      catch (InterruptedException e)
      {
        e.printStackTrace();
      }
      
      ((BluetoothTiltLink) btLink).setClubLength(AntennaConfig.getInstance().getCalculatedHeight());

    }
    
    ArrayList<CommandItem> commandItemList = new ArrayList<CommandItem>();

    CommandItem cmdItem = new CommandItem();
    // Five CFGMSG lines joined by CRLF travel as one item, with no CRLF after the last line.
    cmdItem.command = "$CFGMSG,0,0,1\r\n$CFGMSG,0,2,1\r\n$CFGMSG,0,3,1\r\n$CFGMSG,0,6,1\r\n$CFGMSG,0,7,1";
    cmdItem.retryCount = 3;
    cmdItem.timeout = -1;
    cmdItem.description = AppHelper.getStringById(R.string.command_function_set_data_output_list);
    commandItemList.add(cmdItem);

    
    return commandItemList;
  }

  @Override
  public ArrayList<CommandItem> getHeightItems(HeightMeasureMode heightMeasureMode, double clubHeight,
      double vHeight)
  {
    ArrayList<CommandItem> commandItemList = new ArrayList<CommandItem>();
    
    DataLink btLink = DeviceLinkManager.getInstance().getConnection();
    if (btLink != null && btLink instanceof BluetoothTiltLink)
    {
      ((BluetoothTiltLink) btLink).setClubLength(vHeight);
    }
    
    return commandItemList;
  }

  @Override
  public String readBattery()
  {
    return null;
  }

  @Override
  public int getPortIndex()
  {
    return 0;
  }

}
