/*
 * Persists the inherited TargetReading values (target type, the three target distances and the
 * prism constant) to ConfigTpsAntennaParam.ini in the project config folder. getInstance only
 * creates the instance, so load must be called before the values reflect the file.
 */
package com.melvilor.software.settings;

import com.melvilor.base.IniFile;
import com.melvilor.project.ProjectManager;
import survey.geometry.TargetReading;
import survey.geometry.TargetType;

public class TpsAntennaSettings extends TargetReading {

  /**
  * 配置文件
  */
  private IniFile configFile    = new IniFile();
  
  private static TpsAntennaSettings gInstance = null;

  public static TpsAntennaSettings getInstance()
  {
    if (null == gInstance)
    {
      gInstance = new TpsAntennaSettings();
    }
    return gInstance;
  }
  
  private void resetToDefaults()
  {
    reset();
  }
  
  public boolean load()
  {
    String filePath = ProjectManager.getInstance().getConfigPath() + "/ConfigTpsAntennaParam.ini";
    // The file is loaded before the reset, so a failed load returns false and keeps the current
    // values.
    if (!configFile.load(filePath))
    {
      return false;
    }

    resetToDefaults();

    // TargetMode holds the TargetType code written by save and is mapped back with fromCode.
    type = TargetType.fromCode(configFile.getInt("[TargetMode]"));

    // 棱镜
    prismDistance = configFile.getDouble("[PrismHeight]");

    // 反射片
    sheetDistance = configFile.getDouble("[SheetHeight]");

    // 无棱镜
    reflectorlessDistance = configFile.getDouble("[ReflectorHeight]");

    // 棱镜常数
    prismConstant = configFile.getDouble("[PrismConstant]");
    return true;
  }

  public boolean save()
  {
    String filePath = ProjectManager.getInstance().getConfigPath() + "/ConfigTpsAntennaParam.ini";

    // The version written here is not read by load.
    configFile.setString("[Version]", "V1.0.0");

    configFile.setInt("[TargetMode]", type.getCode());

    // 棱镜
    configFile.setDouble("[PrismHeight]", prismDistance);

    // 反射片
    configFile.setDouble("[SheetHeight]", sheetDistance);

    // 无棱镜
    configFile.setDouble("[ReflectorHeight]", reflectorlessDistance);

    // 棱镜常数
    configFile.setDouble("[PrismConstant]", prismConstant);
    return configFile.save(filePath);
  }
}
