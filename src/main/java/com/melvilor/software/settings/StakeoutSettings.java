/*
 * Holds stakeout display and prompt options in one lazily created instance that loads
 * ConfigStakeout.ini from the project config folder on first access. load starts from
 * resetDefaults and then overwrites fields from the file. save writes the fields back with version
 * V1.1.0, which load must see before it restores stakeoutReference. Several getters override the
 * stored flag on TPS devices, so what a caller reads can differ from what was saved.
 */
package com.melvilor.software.settings;

import app.cad.entity.PointEntity;
import com.melvilor.base.AppHelper;
import com.melvilor.base.IniFile;
import com.melvilor.base.StringSplitter;
import com.melvilor.base.TextUtil;
import com.melvilor.project.ProjectManager;
import com.melvilor.survey.PhotoStakeoutActivity_TX;

public class StakeoutSettings {

  /**
   * Created and loaded only by getInstance; a later change of project config path needs an
   * explicit load to reread the file.
   */
  private static StakeoutSettings gInstance = null;

  /// <summary>
  /// 提示距离
  /// </summary>
  private double promptRange              = 1.0;

  /// <summary>
  /// 放样记录阈值
  /// </summary>
  private double recordRange              = 0.02;

  private boolean autoZoom                           = false;

  /// <summary>
  /// 是否方位角校正
  /// </summary>
  private boolean correctedAzimuth                   = true;

  /// <summary>
  /// 放样图标显示模式
  /// </summary>
  private boolean displayStakeIconMode               = true;

  /**
   * Neither read in load nor written in save, so it holds only what setArrowEnabled gave it during
   * the process.
   */
  private boolean arrowEnabled                       = false;

  // 放样时是否显示电子罗盘
  private boolean displayStakeCompass                = false;

  // 是否自动进入放样罗盘
  private boolean autoEnterStakeCompass              = false;
  
  /// <summary>
  /// 放样是否进行方向提示
  /// </summary>
  private boolean stakeoutPromptDirection             = false;
  
  /// <summary>
  /// 放样AR距离
  /// </summary>
  private double arDistance                = 5.0;  
 
  /// <summary>
  /// 放样基准方向
  /// </summary>
  private DirectionType stakeoutReference  = DirectionType.TYPE_PDA_COMPASS;
 
  /// <summary>
  /// 基准坐标点
  /// </summary>
  private PointEntity referenceCoordinates = new PointEntity();
  
  /// <summary>
  /// 配置文件
  /// </summary>
  private IniFile configFile    = new IniFile();

  /**
   * The first call also runs load, so the file is read before any getter returns.
   */
  public static StakeoutSettings getInstance()
  {
    if (null == gInstance)
    {
      gInstance = new StakeoutSettings();

      gInstance.load();
    }
    return gInstance;
  }

  public double getPromptRange()
  {
    return promptRange;
  }

  public double getArDistance()
  {
    return arDistance;
  }
  public double getRecordRange()
  {
    return recordRange;
  }

 
  public DirectionType getStakeoutReference()
  {
    return stakeoutReference;
  }
  
  public void setStakeoutReference(DirectionType value)
  {
    stakeoutReference  = value;
  }
  
  /**
   * displayStakeIconMode, arrowEnabled, displayStakeCompass, autoEnterStakeCompass and arDistance
   * keep their current values; the reference point, including blockName, is cleared in place.
   */
  public void resetDefaults()
  {
    promptRange         = 1.0;
    recordRange         = 0.02;
    stakeoutPromptDirection               = false;
    stakeoutReference   = DirectionType.TYPE_PDA_COMPASS;
    autoZoom            = false;
    correctedAzimuth    = true;
    referenceCoordinates.name = "";
    referenceCoordinates.blockName = "";
    referenceCoordinates.x = 0.0;
    referenceCoordinates.y = 0.0;
    referenceCoordinates.z = 0.0;
  }

  public boolean isAutoEnterStakeCompass()
  {
    return autoEnterStakeCompass;
  }
  
  /**
   * On a TPS device the arrow is always reported off, whatever was set.
   */
  public boolean isArrowEnabled()
  {
    if (AppHelper.isTpsDevice())
    {
      return false;
    }

    return arrowEnabled;
  }

  public boolean isAutoZoom()
  {
    return autoZoom;
  }
  
  public boolean isCorrectedAzimuth()
  {
    return correctedAzimuth;
  }

  /**
   * On a TPS device the compass is always reported off.
   */
  public boolean isDisplayStakeCompass()
  {
    if (AppHelper.isTpsDevice())
    {
      return false;
    }
    return displayStakeCompass;
  }

  /**
   * On a TPS device icon mode is always reported on.
   */
  public boolean isDisplayStakeIconMode()
  {
    if (AppHelper.isTpsDevice())
    {
      return true;
    }
    return displayStakeIconMode;
  }

  public boolean isStakeoutPromptDirection()
  {
    return stakeoutPromptDirection;
  }
  
  /**
   * Also true when SystemConfig returns 2 from getAutoMoveCenter; only otherwise does the stored
   * stakeoutPromptDirection decide.
   */
  public boolean shouldPromptDirection()
  {
    // 当前Tps设备时，自动方向提示
    if (AppHelper.isTpsDevice() || (SystemConfig.getInstance().getAutoMoveCenter() == 2))
    {
      return true;
    }

    return stakeoutPromptDirection;
  }

  public boolean load()
  {
    // Defaults are applied first, so a missing or unreadable file leaves the default values and
    // returns false.
    resetDefaults();
    // 判断文件是否存在
    String filePath = ProjectManager.getInstance().getConfigPath() + "/ConfigStakeout.ini";
    if (!configFile.load(filePath))
    {
      return false;
    } 

    // 版本
    String  fileVersion = configFile.getString("[Version]");

    // 提示距离
    promptRange   = configFile.getDouble("[PromptRange]");

    // 放样记录阈值
    recordRange   = configFile.getDouble("[StakeoutRecordRange]");

    // 自动缩放、方位角校正
    autoZoom    = configFile.getBoolean("[AutoZoom]");
    // Only CorrectedAzimuth passes its current value, true after resetDefaults, as the second
    // getBoolean argument.
    correctedAzimuth    = configFile.getBoolean("[CorrectedAzimuth]", correctedAzimuth);
    
    /// 图标显示、电子罗盘、方向提示
    displayStakeIconMode    = configFile.getBoolean("[DisplayStakeIconMode]");
    displayStakeCompass     = configFile.getBoolean("[DisplayStakeCompass]");
    autoEnterStakeCompass   = configFile.getBoolean("[AutoEnterStakeCompass]");
    stakeoutPromptDirection = configFile.getBoolean("[StakeoutPromptDirection]");
    
    /// 放样AR距离
    arDistance   = configFile.getDouble("[StakeoutArDistance]");
    
    // 放样基准方向
    if (fileVersion.compareTo("V1.0.0") > 0)
    {
      // Reached only when the version string sorts after V1.0.0 by String.compareTo. V1.1.0 from
      // save qualifies, while V1.0.0 or an empty version keeps the default reference.
      stakeoutReference = DirectionType.fromValue(configFile.getInt("[StakeoutReference]"));
      // TYPE_AR_AZIMUTH is not restored from the file; it becomes TYPE_PDA_COMPASS, although save
      // can write it.
      if (DirectionType.TYPE_AR_AZIMUTH == stakeoutReference)
      {
        stakeoutReference = DirectionType.TYPE_PDA_COMPASS;
      }
    }
    
    // 基准坐标点
    String temp = configFile.getString("[ReferenceCoordinates]");
    // The value has the form name,x,y,z as written by save; blockName is not part of it and stays
    // as resetDefaults left it.
    StringSplitter sp = new StringSplitter();
    sp.split(temp, ",");
    referenceCoordinates.name = sp.getString(0);
    referenceCoordinates.x = sp.getDouble(1);
    referenceCoordinates.y = sp.getDouble(2);
    referenceCoordinates.z = sp.getDouble(3);

    return true;
  }

  public boolean save()
  {
    String filePath = ProjectManager.getInstance().getConfigPath() + "/ConfigStakeout.ini";

    // V1.1.0 is what lets the next load read StakeoutReference.
    configFile.setString("[Version]", "V1.1.0");
    configFile.setDouble("[PromptRange]", promptRange);
    configFile.setDouble("[StakeoutRecordRange]", recordRange);

    configFile.setBoolean("[AutoZoom]", autoZoom);
    configFile.setBoolean("[CorrectedAzimuth]", correctedAzimuth);

    configFile.setBoolean("[DisplayStakeIconMode]", displayStakeIconMode);
    configFile.setBoolean("[DisplayStakeCompass]", displayStakeCompass);
    configFile.setBoolean("[AutoEnterStakeCompass]", autoEnterStakeCompass);
    // Unlike the other flags, this one is stored with setInt as 1 or 0, while load reads it with
    // getBoolean.
    configFile.setInt("[StakeoutPromptDirection]", stakeoutPromptDirection?1:0);
    configFile.setDouble("[StakeoutArDistance]", arDistance);
    configFile.setInt("[StakeoutReference]", stakeoutReference.getValue());

    // 基准坐标点
    configFile.setString("[ReferenceCoordinates]", TextUtil.format2("%s,%.4f,%.4f,%.4f",  referenceCoordinates.name,
                referenceCoordinates.x,
                referenceCoordinates.y,
                referenceCoordinates.z));

    // 保存
    return configFile.save(filePath);
  }

  public void setAutoEnterStakeCompass(boolean autoEnterStakeCompass)
  {
    this.autoEnterStakeCompass = autoEnterStakeCompass;
  }

  public void setArrowEnabled(boolean arrowEnabled)
  {
    this.arrowEnabled = arrowEnabled;
  }

  public void setAutoZoom(boolean autoZoom)
  {
    this.autoZoom = autoZoom;
  }

  public void setCorrectedAzimuth(boolean correctedAzimuth)
  {
    this.correctedAzimuth = correctedAzimuth;
  }

  public void setDisplayStakeCompass(boolean displayStakeCompass)
  {
    this.displayStakeCompass = displayStakeCompass;
  }

  public void setDisplayStakeIconMode(boolean displayStakeIconMode)
  {
    this.displayStakeIconMode = displayStakeIconMode;
  }

  public void setPromptRange(double promptRange)
  {
    this.promptRange = promptRange;
  }

  public void setStakeoutPromptDirection(boolean stakeoutPromptDirection)
  {
    this.stakeoutPromptDirection = stakeoutPromptDirection;
  }
  
  public void setArDistance(double distance)
  {
    this.arDistance   = distance;
    // Every call also clears the static PhotoStakeoutActivity_TX.stakeoutDataChanged flag.
    PhotoStakeoutActivity_TX.stakeoutDataChanged = false;
  }
  
  public void setRecordRange(double recordRange)
  {
    this.recordRange = recordRange;
  }
}
