/*
 * Persists the inherited Backsight state to ConfigTpsOrientationSetup.ini in the project config
 * folder. That state covers the station point, backsight point, azimuths, offsets and an optional
 * list of backsight points. The instance is created and loaded on first getInstance; load resets
 * before reading, and save writes every key back with version V1.0.0. persistChange records the
 * current state in the project database and backup instead of the INI file.
 */
package com.melvilor.software.settings;

import com.melvilor.base.IniFile;
import com.melvilor.project.ProjectManager;
import com.melvilor.project.backup.BackupType;
import com.melvilor.project.backup.ProjectBackup;
import com.melvilor.project.data.ProjectDatabase;
import survey.geometry.SightGroup;

public class TpsOrientationSettings extends Backsight {

  private static TpsOrientationSettings gInstance = null;

  /**
   * 配置文件
   */
  private IniFile configFile    = new IniFile();

  public static TpsOrientationSettings getInstance()
  {
    if (null == gInstance)
    {
      gInstance = new TpsOrientationSettings();

      gInstance.load();
    }
    return gInstance;
  }

  public boolean load()
  {
    // Reset comes first, so a missing file leaves the reset values and returns false.
    reset();
    String filePath = ProjectManager.getInstance().getConfigPath() + "/ConfigTpsOrientationSetup.ini";
    if (!configFile.load(filePath))
    {
      return false;
    } 

    // 版本
    configFile.getString("[Version]");
    
    // 仪器方位记录标记
    fileTime      = configFile.getString("[KeyId]");

    // 测站点ID
    recordId   = configFile.getInt("[StationPointID]");

    // 测站点点名
    point.name    = configFile.getString("[StationPointName]");

    // 测站点坐标，北
    point.x   = configFile.getDouble("[StationCoordNorth]");

    // 测站点坐标，东
    point.y   = configFile.getDouble("[StationCoordEast]");

    // 测站点坐标，高程
    point.z   = configFile.getDouble("[StationCoordHeight]");

    // 测站仪器高
    targetHeight   = configFile.getDouble("[StationHeight]");

    // 后视方式
    type   = BacksightType.fromValue(configFile.getInt("[BackSightType]"));

    // 后视点点名
    aimPoint.name    = configFile.getString("[BackSightPointName]");

    // 后视点坐标，北
    aimPoint.x   = configFile.getDouble("[BackSightCoordNorth]");

    // 后视点坐标，东
    aimPoint.y   = configFile.getDouble("[BackSightCoordEast]");

    // 后视点坐标，高程
    aimPoint.z   = configFile.getDouble("[BackSightCoordHeight]");

    // 测站到后视点方位角
    azimuth    = configFile.getDouble("[DirectionAzimuth]");

    // 测量基准方位角
    correction    = configFile.getDouble("[DatumAzimuth]");

    // 测量基准距离
    distanceOffset    = configFile.getDouble("[DatumDistance]");

    // 反方位角
    faceFlag    = configFile.getBoolean("[BackwardAzimuth]");

    // 校正时间
    displayTime   = configFile.getString("[CorrectTime]");

    // The list is emptied for every backsight type, so only TYPE_POINT_LIST can end load with
    // entries.
    this.pointList.clear();
    // 后视点列表方式
    if (type ==BacksightType.TYPE_POINT_LIST)
    {
      // Keys are numbered from 0; a count of 3 reads [BackSight0PointName] through
      // [BackSight2CoordHeight], and a count of 0 or less adds nothing.
      int pointCount = configFile.getInt("[BackSightPointCount]");
      for (int i =0; i < pointCount; i++)
      {
        SightGroup sightGroup = new SightGroup();
        // Only the name and coordinates of each group are stored, so observations start from
        // initObservations(0, true) before the position is filled.
        sightGroup.initObservations(0, true);

        // 后视点点名
        sightGroup.position.name    = configFile.getString(String.format("[BackSight%dPointName]", i));

        // 后视点坐标，北
        sightGroup.position.x   = configFile.getDouble(String.format("[BackSight%dCoordNorth]", i));

        // 后视点坐标，东
        sightGroup.position.y   = configFile.getDouble(String.format("[BackSight%dCoordEast]", i));

        // 后视点坐标，高程
        sightGroup.position.z   = configFile.getDouble(String.format("[BackSight%dCoordHeight]", i));

        // Groups are new objects in file order, so list indexes match the numbers in the keys.
        pointList.add(sightGroup);
      }
    } 

    return true;
  }

  public boolean save()
  {
    String filePath = ProjectManager.getInstance().getConfigPath() + "/ConfigTpsOrientationSetup.ini";

    // load reads this version but does not act on it.
    configFile.setString("[Version]", "V1.0.0");

    // 仪器方位记录标记
    configFile.setString("[KeyId]", fileTime);

    // 测站点ID
    configFile.setLong("[StationPointID]", recordId);

    // 测站点点名
    configFile.setString("[StationPointName]", point.name);

    // 测站点坐标，北
    configFile.setDouble("[StationCoordNorth]", point.x);

    // 测站点坐标，东
    configFile.setDouble("[StationCoordEast]", point.y);

    // 测站点坐标，高程
    configFile.setDouble("[StationCoordHeight]", point.z);

    // 测站仪器高
    configFile.setDouble("[StationHeight]", targetHeight);

    // 后视方式
    configFile.setInt("[BackSightType]", type.getValue());

    // 后视点点名
    configFile.setString("[BackSightPointName]", aimPoint.name);

    // 后视点坐标，北
    configFile.setDouble("[BackSightCoordNorth]", aimPoint.x);

    // 后视点坐标，东
    configFile.setDouble("[BackSightCoordEast]", aimPoint.y);

    // 后视点坐标，高程
    configFile.setDouble("[BackSightCoordHeight]", aimPoint.z);

    // 测站到后视点方位角
    configFile.setDouble("[DirectionAzimuth]", azimuth);

    // 测量基准方位角
    configFile.setDouble("[DatumAzimuth]", correction);

    // 测量基准距离
    configFile.setDouble("[DatumDistance]", distanceOffset);

    // 反方位角
    configFile.setBoolean("[BackwardAzimuth]", faceFlag);

    // 校正时间
    configFile.setString("[CorrectTime]", displayTime);

    // For other backsight types no count or indexed keys are written here.
    if (type ==BacksightType.TYPE_POINT_LIST)
    {
      // 后视点列表方式
      configFile.setInt("[BackSightPointCount]", pointList.size());
      // Indexes follow list order from 0, matching what load reads back.
      for (int i =0; i < pointList.size(); i++)
      {
        SightGroup sightGroup = pointList.get(i);

        // 后视点点名
        configFile.setString(String.format("[BackSight%dPointName]", i), sightGroup.position.name);

        // 后视点坐标，北
        configFile.setDouble(String.format("[BackSight%dCoordNorth]", i), sightGroup.position.x);

        // 后视点坐标，东
        configFile.setDouble(String.format("[BackSight%dCoordEast]", i), sightGroup.position.y);

        // 后视点坐标，高程
        configFile.setDouble(String.format("[BackSight%dCoordHeight]", i), sightGroup.position.z);
      }
    } 

    return configFile.save(filePath);
  }

  /**
   * Writes to the project database first, then adds a TYPE_BACKUP_TPS_SETUP_CHANGE backup record;
   * the INI file is not touched, so save remains a separate call.
   */
  public void persistChange()
  {
    ProjectDatabase.getInstance().insertTpsOrientationSetup(this);
    ProjectBackup.getInstance().writeRecord(BackupType.TYPE_BACKUP_TPS_SETUP_CHANGE);
  }
}
