/*
 * Holds one survey project's settings and stores them as bracketed keys in a project file through
 * a single IniFile instance. load reads the file, or a ".temp" copy if the main file fails to
 * load, and save writes every field back under the same keys. reset restores the defaults and
 * clears the IniFile. The angle, lat/lon and length-unit getters return the project's own values
 * only when the app configuration reports hasMoreProjectParams; otherwise they return the global
 * SystemConfig values. The point-name and database getters substitute defaults for empty strings.
 */
package com.melvilor.project;

import com.melvilor.base.AngleFormat;
import com.melvilor.base.AppHelper;
import com.melvilor.base.AppId;
import com.melvilor.base.IniFile;
import com.melvilor.base.UnitType;
import com.melvilor.setting.coordsystem.SystemType;
import com.melvilor.software.settings.SystemConfig;

public class ProjectSettings {
	private String			fileDatabase = "";				//数据库文件

	private String			operator = "";					//测量员

	private String			remark = "";					//备注

	private String			createDateTime = "";			//创建日期时间

	private String			defaultPointName = "";			//默认点名称

	private String			saveBaseKeyId = "";				//默认保存的基准点ID

	//cad配置文件路径
	private String			cadMapFileConfig = "";

	//项目名称
	private String			projectName = "";

	//山区地图配置文件路径
	private String			MountainFileConfig = "";

	//是否激活文件加密
	private boolean		CoordinateSystemParEncrypt = false;

	//平面坐标系统当前要使用的类型
	private SystemType	UseCoordSystemType = SystemType.SYSTEM_TYPE_LOCAL;
	
	private AngleFormat	AngleFormatType = AngleFormat.FORMAT_ANGLE_DU_FEN_MIAO_UNIT;

	/**
	 * Field initializers run in declaration order, so this copies the angle format declared just
	 * above and both formats start out equal.
	 */
	private AngleFormat	LatLonFormatType = AngleFormatType;
	private UnitType	LengthUnitType = UnitType.UNIT_TYPE_METER;

	/**
	 * load, save and reset all go through this one instance, which carries the key/value state
	 * between those calls.
	 */
	private IniFile iniFile = new IniFile();

	public void setMountainFileConfig(String fileConfig)
	{
		MountainFileConfig = fileConfig;
	}

	public void setOperator(String strName)
	{
		this.operator = strName;
	}

	public void setRemark(String strName)
	{
		this.remark = strName;
	}

	public void setProjectName(String projectName)
	{
		this.projectName = projectName;
	}

	public void setUseCoordSystemType(SystemType useCoordSystemType)
	{
		this.UseCoordSystemType = useCoordSystemType;
	}

	
	public void reset()
	{
		operator = "";
		remark = "";
		createDateTime = "";

		//数据库文件
		fileDatabase = "";

		saveBaseKeyId = "";

		//默认点名称
		if (AppHelper.getConfig() == AppId.APP_ID_SURVEY_ART_GEO)
		{
			defaultPointName = "1";
		}
		else
		{
			defaultPointName = "Pt1";
		}

		//cad地图文件配置信息
		cadMapFileConfig = "";

		//山区地图文件配置信息
		MountainFileConfig = "";

		//项目名称
		projectName = "";

		CoordinateSystemParEncrypt = false;

		UseCoordSystemType = SystemType.SYSTEM_TYPE_LOCAL;

		AngleFormatType = AngleFormat.FORMAT_ANGLE_DU_FEN_MIAO_UNIT;
		// Keeps the lat/lon format equal to the angle format after a reset, as at construction.
		LatLonFormatType = AngleFormatType;
		LengthUnitType = UnitType.UNIT_TYPE_METER;

		iniFile.clear();
	}

	public AngleFormat getAngleFormat()
	{
		// Without extra project parameters the stored AngleFormatType is ignored, so
		// setAngleFormat has no visible effect through this getter.
		if (!AppHelper.getConfig().hasMoreProjectParams())
		{
			return SystemConfig.getInstance().getAngleFormatType();
		}

		return AngleFormatType;
	}

	public String getSaveBaseKeyId()
	{
		return saveBaseKeyId;
	}

	public String getCadMapFileConfig()
	{
		return cadMapFileConfig;
	}

	public String getCreateDateTime()
	{
		return createDateTime;
	}

	public String getDefaultPointName()
	{
		// An empty name, for example one read from an empty key by load, is replaced here by the
		// app-dependent default.
		if (defaultPointName.isEmpty())
		{
			return (AppHelper.getConfig() == AppId.APP_ID_SURVEY_ART_GEO) ? "1" : "Pt1";
		}
		return defaultPointName;
	}

	public String getFileDatabase()
	{
		// An empty path means the project uses the default database name "surveydata.db".
		if (fileDatabase.isEmpty())
			return "surveydata.db";

		return fileDatabase;
	}

	public AngleFormat getLatLonFormat()
	{
		// This falls back to SystemConfig's angle format, because no separate lat/lon format is
		// read from SystemConfig.
		if (!AppHelper.getConfig().hasMoreProjectParams())
		{
			return SystemConfig.getInstance().getAngleFormatType();
		}

		return LatLonFormatType;
	}

	public UnitType getLengthUnit()
	{
		// The length unit follows the same rule as the angle formats: the global unit applies
		// unless the configuration has extra project parameters.
		if (!AppHelper.getConfig().hasMoreProjectParams())
		{
			return SystemConfig.getInstance().getLengthUnitType();
		}

		return LengthUnitType;
	}

	public String getMountainFileConfig()
	{
		return MountainFileConfig;
	}

	public String getOperator()
	{
		return operator;
	}

	public String getRemark()
	{
		return remark;
	}

	public String getProjectName()
	{
		return projectName;
	}

	public SystemType getUseCoordSystemType()
	{
		return UseCoordSystemType;
	}

	public boolean isCoordinateSystemParEncrypt()
	{
		return CoordinateSystemParEncrypt;
	}

	//读Project文件
	public boolean load(String strProjectFileName)
	{
		// For "a.prj" the method tries "a.prj" and then "a.prj.temp". If both loads fail it
		// returns false and leaves every field unchanged.
		if (false == iniFile.load(strProjectFileName) && false == iniFile.load(strProjectFileName + ".temp"))
			return false;
	
		CoordinateSystemParEncrypt = false;
		iniFile.getString("[Version]");

		fileDatabase = iniFile.getString("[FileDatabase]");
		operator = iniFile.getString("[Operator]");
		remark = iniFile.getString("[Remark]");
		createDateTime = iniFile.getString("[CreateDateTime]");
		defaultPointName = iniFile.getString("[DefaultPointName]");

		saveBaseKeyId = iniFile.getString("[SaveBaseKeyId]");

		cadMapFileConfig = iniFile.getString("[CadMapFileConfig]");

		MountainFileConfig = iniFile.getString("[MountainFileConfig]");

		// The current AngleFormatType code is passed as the fallback, so a file without this key
		// keeps the format in effect before load.
		AngleFormatType = AngleFormat.fromCode(iniFile.getInt("[AngleFormatType]", AngleFormatType.getCode()));

		// The fallback here is the angle format assigned on the line above, so these two reads
		// must stay in this order.
		LatLonFormatType = AngleFormat.fromCode(iniFile.getInt("[LatLonFormatType]", AngleFormatType.getCode()));

		// No fallback code is passed here, unlike the two angle formats.
		LengthUnitType = UnitType.fromValue(iniFile.getInt("[LengthUnitType]"));

		CoordinateSystemParEncrypt = iniFile.getBoolean("[CoordinateSystemParEncrypt]");

		UseCoordSystemType = SystemType.fromCode(iniFile.getInt("[UseCoordSystemType]"));

		return true;
	}

	//存Project文件
	public boolean save(String strProjectFileName)
	{
		// A fixed version string is written on every save.
		iniFile.setString("[Version]", "V1.0.0");

		iniFile.setString("[FileDatabase]", fileDatabase);

		iniFile.setString("[Operator]", operator);

		iniFile.setString("[Remark]", remark);

		iniFile.setString("[CreateDateTime]", createDateTime);

		iniFile.setString("[DefaultPointName]", defaultPointName);

		iniFile.setString("[SaveBaseKeyId]", saveBaseKeyId);

		iniFile.setString("[CadMapFileConfig]", cadMapFileConfig);

		iniFile.setString("[MountainFileConfig]", MountainFileConfig);

		iniFile.setInt("[AngleFormatType]", AngleFormatType.getCode());

		iniFile.setInt("[LatLonFormatType]", LatLonFormatType.getCode());

		iniFile.setInt("[LengthUnitType]", LengthUnitType.getValue());

		iniFile.setBoolean("[CoordinateSystemParEncrypt]", CoordinateSystemParEncrypt);

		iniFile.setInt("[UseCoordSystemType]", UseCoordSystemType.getCode());
	
		// Every field has already been written into iniFile before this call, so the returned
		// value reports only the file write.
		return iniFile.save(strProjectFileName);
	}

	/**
	 * Only the general angle format changes here; LatLonFormatType stays as it was and is set
	 * separately by setLatLonFormat.
	 */
	public void setAngleFormat(AngleFormat angleFormat)
	{
		AngleFormatType = angleFormat;
	}

	public void setSaveBaseKeyId(String baseKeyId)
	{
		this.saveBaseKeyId = baseKeyId;
	}

	public void setCadMapFileConfig(String cadMapFileConfig)
	{
		this.cadMapFileConfig = cadMapFileConfig;
	}

	public void setCoordinateSystemParEncrypt(boolean coordinateSystemParEncrypt)
	{
		this.CoordinateSystemParEncrypt = coordinateSystemParEncrypt;
	}

	public void setCreateDateTime(String createDateTime)
	{
		this.createDateTime = createDateTime;
	}

	public void setDefaultPointName(String defaultPointName)
	{
		this.defaultPointName = defaultPointName;
	}

	public void setFileDatabase(String fileDatabase)
	{
		this.fileDatabase = fileDatabase;
	}

	public void setLatLonFormat(AngleFormat latLonFormat)
	{
		LatLonFormatType = latLonFormat;
	}

	public void setLengthUnit(UnitType lengthUnit)
	{
		LengthUnitType = lengthUnit;
	}
}
