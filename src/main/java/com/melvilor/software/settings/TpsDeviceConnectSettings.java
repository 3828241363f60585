/*
 * Supplies DeviceConnectConfig with the TPS device category, the file name
 * ConfigTpsDeviceConnect.ini and priority 2, and keeps one lazily created instance that runs load
 * on first access.
 */
package com.melvilor.software.settings;

import com.melvilor.device.command.DeviceCategory;

public class TpsDeviceConnectSettings extends DeviceConnectConfig
{
  private static TpsDeviceConnectSettings gInstance = null;
  
  public static TpsDeviceConnectSettings getInstance()
  {
    if (null == gInstance)
    {
      gInstance = new TpsDeviceConnectSettings();
      gInstance.load();
    }
    
    return gInstance;
  }
  
  @Override
  public DeviceCategory getDeviceCategory()
  {
    return DeviceCategory.TYPE_TPS;
  }
  
  @Override
  protected String getConfigFileName()
  {
    return "ConfigTpsDeviceConnect.ini";
  }

  @Override
  public int getPriority()
  {
    return 2;
  }

}
