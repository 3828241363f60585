package com.melvilor.software.settings;

import com.melvilor.base.IniFile;
import com.melvilor.project.ProjectManager;
import com.melvilor.project.backup.BackupType;
import com.melvilor.project.backup.ProjectBackup;

/**
 * Grid to ground of the current project: the calibration point and its scales, kept in the
 * project's ConfigGridToGround.ini.
 */
public class ScaleFactorManager extends GeodeticCalibration
{
  private static ScaleFactorManager instance = null;

  private final IniFile iniFile = new IniFile();

  public static ScaleFactorManager getInstance()
  {
    if (null == instance)
    {
      instance = new ScaleFactorManager();
    }

    return instance;
  }

  public boolean isEnabled()
  {
    return hasScaleCorrection();
  }

  /**
   * Recomputes the scales with the current coordinate system; changed scales are saved and
   * recorded in the backup.
   */
  public void refresh()
  {
    GeodeticCalibration previous = new GeodeticCalibration();
    previous.copyFrom(this);
    updateScale();
    if (isSameAs(previous))
    {
      timestamp = previous.timestamp;
      return;
    }

    save();
    notifyChanged();
  }

  public boolean load()
  {
    reset();
    if (!iniFile.load(ProjectManager.getInstance().getProjectConfigPath() + "/ConfigGridToGround.ini"))
    {
      return false;
    }

    fromString(iniFile.getString("[GridToGround]"));
    return true;
  }

  public boolean save()
  {
    iniFile.setString("[GridToGround]", toString());
    return iniFile.save(ProjectManager.getInstance().getProjectConfigPath() + "/ConfigGridToGround.ini");
  }

  public void notifyChanged()
  {
    ProjectBackup.getInstance().writeRecord(BackupType.TYPE_BACKUP_GRID_TO_GROUND_CHANGE);
  }
}
