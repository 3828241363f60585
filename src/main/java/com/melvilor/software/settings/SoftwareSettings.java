package com.melvilor.software.settings;

import com.melvilor.base.IniFile;
import com.melvilor.project.ProjectManager;

/**
 * Input choices the calculation and setup screens remember between visits (manual entry or point
 * selection), kept in ConfigSoftware.ini under the project config path and loaded on first access.
 */
public class SoftwareSettings {

  private static SoftwareSettings gInstance = null;

  private boolean correctEditMode = false;
  private boolean manualTargetInput = false;
  private boolean selectPointMode = false;
  private boolean startPointEdit = false;
  private boolean endPointEdit = false;
  private boolean startMeasurePoint = false;
  private boolean endMeasurePoint = false;
  private boolean startManualInput = false;
  private boolean endManualInput = false;
  private boolean startPointEditable = false;
  private boolean endPointEditable = false;
  private boolean setupPointManual = false;
  private boolean backSightPointManual = false;
  private boolean cloudServiceEnabled = true;

  private IniFile configFile = new IniFile();

  public static SoftwareSettings getInstance()
  {
    if (null == gInstance)
    {
      gInstance = new SoftwareSettings();

      gInstance.load();
    }
    return gInstance;
  }

  public boolean load()
  {
    String filePath = ProjectManager.getInstance().getConfigPath() + "/ConfigSoftware.ini";
    if (!configFile.load(filePath))
    {
      return false;
    }

    correctEditMode = configFile.getBoolean("[CorrectEditMode]", correctEditMode);
    manualTargetInput = configFile.getBoolean("[ManualTargetInput]", manualTargetInput);
    selectPointMode = configFile.getBoolean("[SelectPointMode]", selectPointMode);
    startPointEdit = configFile.getBoolean("[StartPointEdit]", startPointEdit);
    endPointEdit = configFile.getBoolean("[EndPointEdit]", endPointEdit);
    startMeasurePoint = configFile.getBoolean("[StartMeasurePoint]", startMeasurePoint);
    endMeasurePoint = configFile.getBoolean("[EndMeasurePoint]", endMeasurePoint);
    startManualInput = configFile.getBoolean("[StartManualInput]", startManualInput);
    endManualInput = configFile.getBoolean("[EndManualInput]", endManualInput);
    startPointEditable = configFile.getBoolean("[StartPointEditable]", startPointEditable);
    endPointEditable = configFile.getBoolean("[EndPointEditable]", endPointEditable);
    setupPointManual = configFile.getBoolean("[SetupPointManual]", setupPointManual);
    backSightPointManual = configFile.getBoolean("[BackSightPointManual]", backSightPointManual);
    cloudServiceEnabled = configFile.getBoolean("[CloudServiceEnabled]", cloudServiceEnabled);
    return true;
  }

  public boolean save()
  {
    String filePath = ProjectManager.getInstance().getConfigPath() + "/ConfigSoftware.ini";
    configFile.setBoolean("[CorrectEditMode]", correctEditMode);
    configFile.setBoolean("[ManualTargetInput]", manualTargetInput);
    configFile.setBoolean("[SelectPointMode]", selectPointMode);
    configFile.setBoolean("[StartPointEdit]", startPointEdit);
    configFile.setBoolean("[EndPointEdit]", endPointEdit);
    configFile.setBoolean("[StartMeasurePoint]", startMeasurePoint);
    configFile.setBoolean("[EndMeasurePoint]", endMeasurePoint);
    configFile.setBoolean("[StartManualInput]", startManualInput);
    configFile.setBoolean("[EndManualInput]", endManualInput);
    configFile.setBoolean("[StartPointEditable]", startPointEditable);
    configFile.setBoolean("[EndPointEditable]", endPointEditable);
    configFile.setBoolean("[SetupPointManual]", setupPointManual);
    configFile.setBoolean("[BackSightPointManual]", backSightPointManual);
    configFile.setBoolean("[CloudServiceEnabled]", cloudServiceEnabled);
    return configFile.save(filePath);
  }

  public boolean isCorrectEditMode()
  {
    return correctEditMode;
  }

  public void setCorrectEditMode(boolean correctEditMode)
  {
    this.correctEditMode = correctEditMode;
  }

  public boolean isManualTargetInput()
  {
    return manualTargetInput;
  }

  public void setManualTargetInput(boolean manualTargetInput)
  {
    this.manualTargetInput = manualTargetInput;
  }

  public boolean isSelectPointMode()
  {
    return selectPointMode;
  }

  public void setSelectPointMode(boolean selectPointMode)
  {
    this.selectPointMode = selectPointMode;
  }

  public boolean isStartPointEdit()
  {
    return startPointEdit;
  }

  public void setStartPointEdit(boolean startPointEdit)
  {
    this.startPointEdit = startPointEdit;
  }

  public boolean isEndPointEdit()
  {
    return endPointEdit;
  }

  public void setEndPointEdit(boolean endPointEdit)
  {
    this.endPointEdit = endPointEdit;
  }

  public boolean isStartMeasurePoint()
  {
    return startMeasurePoint;
  }

  public void setStartMeasurePoint(boolean startMeasurePoint)
  {
    this.startMeasurePoint = startMeasurePoint;
  }

  public boolean isEndMeasurePoint()
  {
    return endMeasurePoint;
  }

  public void setEndMeasurePoint(boolean endMeasurePoint)
  {
    this.endMeasurePoint = endMeasurePoint;
  }

  public boolean isStartManualInput()
  {
    return startManualInput;
  }

  public void setStartManualInput(boolean startManualInput)
  {
    this.startManualInput = startManualInput;
  }

  public boolean isEndManualInput()
  {
    return endManualInput;
  }

  public void setEndManualInput(boolean endManualInput)
  {
    this.endManualInput = endManualInput;
  }

  public boolean isStartPointEditable()
  {
    return startPointEditable;
  }

  public void setStartPointEditable(boolean startPointEditable)
  {
    this.startPointEditable = startPointEditable;
  }

  public boolean isEndPointEditable()
  {
    return endPointEditable;
  }

  public void setEndPointEditable(boolean endPointEditable)
  {
    this.endPointEditable = endPointEditable;
  }

  public boolean isSetupPointManual()
  {
    return setupPointManual;
  }

  public void setSetupPointManual(boolean setupPointManual)
  {
    this.setupPointManual = setupPointManual;
  }

  public boolean isBackSightPointManual()
  {
    return backSightPointManual;
  }

  public void setBackSightPointManual(boolean backSightPointManual)
  {
    this.backSightPointManual = backSightPointManual;
  }

  public void setCloudServiceEnabled(boolean cloudServiceEnabled)
  {
    this.cloudServiceEnabled = cloudServiceEnabled;
  }
}
