/*
 * Holds the text-to-speech switches in one lazily created instance that loads ConfigTTS.ini from
 * the project config folder on first access. load applies resetDefaults and then overwrites each
 * flag from the file, with two reads that depend on other values. PromptRangeStakeout uses the
 * PromptStakeout value just read, and TtsEnableInsStatus depends on the app and the file version.
 * save writes all ten flags with version V1.0.1.
 */
package com.melvilor.software.settings;

import com.melvilor.base.AppHelper;
import com.melvilor.base.AppId;
import com.melvilor.base.IniFile;
import com.melvilor.project.ProjectManager;

public class TtsSettings {
  
  /**
   * Set only by getInstance, which also loads the file; a later change of project config path
   * needs an explicit load to reread it.
   */
  private static TtsSettings gInstance = null;
  
  /// <summary>
  /// 放样时TTS提示
  /// </summary>
  private boolean promptStakeout        = true;

  /// <summary>
  /// TTS按照范围划分
  /// </summary>
  private boolean promptRangeStakeout   = true;

  /// <summary>
  /// 提示点保存
  /// </summary>
  private boolean promptSavePoint       = true;

  /// <summary>
  /// 提示电量
  /// </summary>
  private boolean promptBatteryWarning  = false;
  
  /// <summary>
  /// 启用TTS
  /// </summary>
  private boolean ttsEnable             = false;

  /// <summary>
  /// 启用TTS提示解算状态
  /// </summary>
  private boolean ttsEnableSolutionStatus    = true;

  /// <summary>
  /// 启用TTS提示惯导状态
  /// </summary>
  private boolean ttsEnableInsStatus         = false;
  
  /// <summary>
  /// 启用TTS提示工作模式
  /// </summary>
  private boolean ttsEnableWorkMode          = true;

  /// <summary>
  /// 启用TTS提示数据链状态
  /// </summary>
  private boolean ttsEnableDataLink          = true;
  
  /// <summary>
  /// 启用TTS提示放样数据
  /// </summary>
  private boolean ttsEnableStakeout          = false;
  
  /// <summary>
  /// 配置文件
  /// </summary>
  private IniFile configFile    = new IniFile();

  public static TtsSettings getInstance()
  {
    if (null == gInstance)
    {
      gInstance = new TtsSettings();

      gInstance.load();
    }
    return gInstance;
  }
  
  /**
   * These values stay in place when the file is missing, and ttsEnableInsStatus keeps its false
   * here in the version case checked by load.
   */
  private void resetDefaults()
  {
    promptStakeout              = true;
    promptRangeStakeout         = true;
    promptSavePoint             = true;
    promptBatteryWarning        = false;
    
    ttsEnable                   = false;

    ttsEnableSolutionStatus     = true;
    ttsEnableInsStatus          = false;
    ttsEnableWorkMode           = true;
    ttsEnableDataLink           = true;

    ttsEnableStakeout           = false;
   }
  
  public boolean isPromptBatteryWarning()
  {
    return promptBatteryWarning;
  }
  
  public boolean isPromptRangeStakeout()
  {
    return promptRangeStakeout;
  }

  public boolean isPromptSavePoint()
  {
    return promptSavePoint;
  }
  
  public boolean isPromptStakeout()
  {
    return promptStakeout;
  }
  
  public boolean isTtsEnable()
  {
    return ttsEnable;
  }

  public boolean isTtsEnableDataLink()
  {
    return ttsEnableDataLink;
  }

  public boolean isTtsEnableInsStatus()
  {
    return ttsEnableInsStatus;
  }

  public boolean isTtsEnableSolutionStatus()
  {
    return ttsEnableSolutionStatus;
  }

  public boolean isTtsEnableStakeout()
  {
    return ttsEnableStakeout;
  }

  public boolean isTtsEnableWorkMode()
  {
    return ttsEnableWorkMode;
  }

  /**
   * Order matters here: the PromptRangeStakeout read passes the promptStakeout value just read as
   * its second getBoolean argument, so it must stay after the PromptStakeout read.
   */
  public boolean load()
  {
    // 先默认配置
    resetDefaults();
    
    String filePath = ProjectManager.getInstance().getConfigPath() + "/ConfigTTS.ini";
    // On a failed file load the defaults stay and false is returned.
    if (!configFile.load(filePath))
    {
      return false;
    } 

    // 版本
    String  fileVersion = configFile.getString("[Version]");

    // 放样时TTS提示
    promptStakeout = configFile.getBoolean("[PromptStakeout]");
    
    /// TTS按照范围划分
    promptRangeStakeout   = configFile.getBoolean("[PromptRangeStakeout]", promptStakeout);

    /// 提示点保存
    promptSavePoint       = configFile.getBoolean("[PromptSavePoint]");
    
    /// 提示电量
    promptBatteryWarning  = configFile.getBoolean("[PromptBatteryWarning]");

    // 启用TTS
    ttsEnable   = configFile.getBoolean("[TtsEnable]");

    // 启用TTS提示解算状态
    ttsEnableSolutionStatus    = configFile.getBoolean("[TtsEnableSolutionStatus]");

    // 启用TTS提示工作模式
    ttsEnableWorkMode          = configFile.getBoolean("[TtsEnableWorkMode]");

    // 启用TTS提示数据链状态
    ttsEnableDataLink          = configFile.getBoolean("[TtsEnableDataLink]");

    // 启用TTS提示惯导状态
    if ((AppHelper.getConfig() != AppId.APP_ID_SURVEY_CLOUD_MAP)
      || (fileVersion.compareTo("V1.0.0") > 0))
    {
      // Read for every app other than APP_ID_SURVEY_CLOUD_MAP. For that app it is read only when
      // the version sorts after V1.0.0 by String.compareTo: V1.0.1 from save qualifies, while
      // V1.0.0 or an empty version keeps false.
      ttsEnableInsStatus         = configFile.getBoolean("[TtsEnableInsStatus]");
    }
    
    // 启用TTS提示放样数据
    ttsEnableStakeout    = configFile.getBoolean("[TtsEnableStakeout]");
    return true;
  }

  public boolean save()
  {
    String filePath = ProjectManager.getInstance().getConfigPath() + "/ConfigTTS.ini";

    // Writing V1.0.1 makes the next load read TtsEnableInsStatus in every app.
    configFile.setString("[Version]", "V1.0.1");
    
    configFile.setBoolean("[PromptStakeout]", promptStakeout);
    configFile.setBoolean("[PromptRangeStakeout]", promptRangeStakeout);
    configFile.setBoolean("[PromptSavePoint]", promptSavePoint);
    configFile.setBoolean("[PromptBatteryWarning]", promptBatteryWarning);

    configFile.setBoolean("[TtsEnable]", ttsEnable);
    configFile.setBoolean("[TtsEnableSolutionStatus]", ttsEnableSolutionStatus);
    // Written in every app, even where load may skip reading it.
    configFile.setBoolean("[TtsEnableInsStatus]", ttsEnableInsStatus);
    configFile.setBoolean("[TtsEnableWorkMode]", ttsEnableWorkMode);
    configFile.setBoolean("[TtsEnableDataLink]", ttsEnableDataLink);
    configFile.setBoolean("[TtsEnableStakeout]", ttsEnableStakeout);
    return configFile.save(filePath);
  }

  public void setPromptBatteryWarning(boolean promptBatteryWarning)
  {
    this.promptBatteryWarning = promptBatteryWarning;
  }

  public void setPromptRangeStakeout(boolean promptRangeStakeout)
  {
    this.promptRangeStakeout = promptRangeStakeout;
  }

  public void setPromptSavePoint(boolean promptSavePoint)
  {
    this.promptSavePoint = promptSavePoint;
  }

  public void setPromptStakeout(boolean promptStakeout)
  {
    this.promptStakeout = promptStakeout;
  }
  
  public void setTtsEnableDataLink(boolean ttsEnableDataLink)
  {
    this.ttsEnableDataLink = ttsEnableDataLink;
  }

  public void setTtsEnable(boolean ttsEnable)
  {
    this.ttsEnable = ttsEnable;
  }

  public void setTtsEnableInsStatus(boolean ttsEnableInsStatus)
  {
    this.ttsEnableInsStatus = ttsEnableInsStatus;
  }

  public void setTtsEnableSolutionStatus(boolean ttsEnableSolutionStatus)
  {
    this.ttsEnableSolutionStatus = ttsEnableSolutionStatus;
  }

  public void setTtsEnableStakeout(boolean ttsEnableStakeout)
  {
    this.ttsEnableStakeout = ttsEnableStakeout;
  }
  
  public void setTtsEnableWorkMode(boolean ttsEnableWorkMode)
  {
    this.ttsEnableWorkMode = ttsEnableWorkMode;
  }

}
