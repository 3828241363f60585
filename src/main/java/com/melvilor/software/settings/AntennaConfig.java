/*
 * Keeps one shared antenna-height configuration: its own inherited height fields, two more
 * AntennaHeight records for the base, and a device CoordRecord, all stored in
 * ConfigAntennaParam.ini under the project manager's config path. getInstance builds the single
 * instance, applies defaults, then loads the file, so a missing or unreadable file leaves the
 * defaults in place. load and save map each field to one ini key, with the nested coordinate
 * records stored as their toString text and read back with CoordRecord.parse. setAntenna updates
 * the device record and saves at once, so any change through it is written to disk immediately.
 */
package com.melvilor.software.settings;

import app.survey.config.AntennaHeight;
import app.survey.config.AntennaType;
import app.survey.config.CoordRecord;
import com.melvilor.base.IniFile;
import com.melvilor.project.ProjectManager;

/**********************************************************************************/

public class AntennaConfig extends AntennaHeight
{

    // 单例
    private static AntennaConfig instance;

    // 基站信息
    private AntennaHeight baseAntenna;

    // 基站跑点
    private AntennaHeight baseInfoAntenna;

    // 设备信息
    private CoordRecord   deviceAntenna;

    // 配置文件
    private IniFile       iniFile;

    /**********************************************************************************/
    public static AntennaConfig getInstance()
    {
        if (instance == null)
        {
            instance = new AntennaConfig();
            // Defaults come before load because load returns false without touching any field when
            // the file cannot be read, leaving these values in effect.
            instance.initDefaults();
            instance.load();
        }
        return instance;
    }

    /**********************************************************************************/
    public AntennaConfig()
    {
        // Only empty holders are created here; heights and types are set by initDefaults, which
        // getInstance calls next, so constructing directly skips those defaults.
        baseAntenna = new AntennaHeight();
        baseInfoAntenna = new AntennaHeight();
        deviceAntenna = new CoordRecord();
        iniFile = new IniFile();
    }

    /**********************************************************************************/
    // 初始化默认天线高数据
    private void initDefaults()
    {
        // 仪器高
        heightType = AntennaType.Pole;
        // The measured antenna defaults to a pole of 1.8 with no antenna record.
        heightValue = 1.8;
        antenna = null;

        // New objects replace the base records, so references returned earlier by getBaseAntenna
        // or getBaseInfoAntenna stop tracking this config after each load.
        baseAntenna = new AntennaHeight();

        baseAntenna.setAntenna(new CoordRecord());
        baseAntenna.setHeightType(AntennaType.Upright);
        baseInfoAntenna = new AntennaHeight();

        baseInfoAntenna.setAntenna(new CoordRecord());
        // Only the base-info record gets an explicit height of 0.0; the base record keeps whatever
        // height a new AntennaHeight starts with.
        baseInfoAntenna.setHeightValue(0.0);
        baseInfoAntenna.setHeightType(AntennaType.Upright);;
    }

    /**********************************************************************************/
    @Override
    public void setAntenna(final CoordRecord antenna)
    {
        // A null argument resets the device record to an empty CoordRecord instead of keeping the
        // old values.
        if (antenna != null)
        {
            deviceAntenna.copyFrom(antenna);
        }
        else
        {
            deviceAntenna.copyFrom(new CoordRecord());
        }
        super.setAntenna(antenna);
        // Every call rewrites the whole file, and the result of save is ignored.
        save();
    }

    /**********************************************************************************/
    public AntennaHeight getBaseAntenna()
    {
        return baseAntenna;
    }

    /**********************************************************************************/
    public AntennaHeight getBaseInfoAntenna()
    {
        return baseInfoAntenna;
    }

    /**********************************************************************************/
    public CoordRecord getDeviceAntenna()
    {
        return deviceAntenna;
    }

    /**********************************************************************************/
    // 加载配置
    public boolean load()
    {
        String configFile = ProjectManager.getInstance().getConfigPath() + "/ConfigAntennaParam.ini";
        // On a failed read the method returns before initDefaults, so current values survive.
        if (!iniFile.load(configFile))
        {
            return false;
        }

        // Defaults are reapplied only once the file has been read; each key read below then
        // overwrites them.
        initDefaults();

        CoordRecord oAntennaConfig = new CoordRecord();

        heightValue = iniFile.getDouble("[MeasureHeight]");
        heightType = AntennaType.fromCode(iniFile.getInt("[MeasureType]"));
        baseAntenna.setHeightValue(iniFile.getDouble("[BaseMeasureHeight]"));
        baseAntenna.setHeightType(AntennaType.fromCode(iniFile.getInt("[BaseMeasureType]")));
        CoordRecord oBaseAntennaConfig = new CoordRecord();
        oBaseAntennaConfig.parse(iniFile.getString("[BaseAntennaInfo]"));
        baseAntenna.setAntenna(oBaseAntennaConfig);
        baseInfoAntenna.setHeightValue(iniFile.getDouble("[BaseInfoMeasureHeight]"));
        baseInfoAntenna.setHeightType(AntennaType.fromCode(iniFile.getInt("[BaseInfoMeasureType]")));

        oAntennaConfig.parse(iniFile.getString("[BaseInfoAntennaInfo]"));
        //  坐标
        baseInfoAntenna.setAntenna(oAntennaConfig);

        // Parsed into the existing object, so a reference from getDeviceAntenna stays valid across
        // loads, unlike the base records.
        deviceAntenna.parse(iniFile.getString("[DeviceInfoAntenna]"));

        // The inherited antenna is not restored from the file; only the device record is
        // persisted.
        antenna = null;
        return true;
    }

    /**********************************************************************************/
    // 保存配置
    public boolean save()
    {
        String configFile = ProjectManager.getInstance().getConfigPath() + "/ConfigAntennaParam.ini";
        iniFile.setString("[Version]", "V1.0.0");

        iniFile.setDouble("[MeasureHeight]", heightValue);
        iniFile.setInt("[MeasureType]", heightType.getCode());
        iniFile.setDouble("[BaseMeasureHeight]", baseAntenna.getHeightValue());
        iniFile.setInt("[BaseMeasureType]", baseAntenna.getHeightType().getCode());

        CoordRecord baseAntennaConfig = baseAntenna.getAntenna();
        iniFile.setString("[BaseAntennaInfo]", baseAntennaConfig.toString());

        iniFile.setDouble("[BaseInfoMeasureHeight]", baseInfoAntenna.getHeightValue());
        iniFile.setInt("[BaseInfoMeasureType]", baseInfoAntenna.getHeightType().getCode());
        CoordRecord baseInfoAntennaConfig = baseInfoAntenna.getAntenna();
        iniFile.setString("[BaseInfoAntennaInfo]", baseInfoAntennaConfig.toString());
        iniFile.setString("[DeviceInfoAntenna]", deviceAntenna.toString());

        // The result reflects only writing the file; all keys are set in memory first, in the same
        // names load reads.
        return iniFile.save(configFile);
    }

}
