/*
 * Holds the CAD drawing options of the current project in one shared instance and moves them to
 * and from ConfigCad.ini in the project config folder. getInstance only builds the object with
 * built-in values, so a caller must call loadConfig to pick up the file. loadConfig first applies
 * app-wide settings, then overwrites each field from the file, and saveConfig writes every field
 * back under the same bracketed keys with version V1.0.2. Both go through one IniFile that
 * getIniInt and setIniInt also read and write, so extra integer keys set there sit in the same
 * object that saveConfig saves.
 */
package com.melvilor.project.config;

import com.melvilor.base.AppHelper;
import com.melvilor.base.IniFile;
import com.melvilor.base.UnitType;
import com.melvilor.project.ProjectManager;
import com.melvilor.survey.triangle.TriangleNetModel;

public class CadConfig
{
	private boolean 				enableSurvey;						// 打点使能
	private boolean 				enableInputName;					// 输入点名
	private boolean					polygonAutoMarkText;				// 面要素自动标注
	private UnitType				lengthUnit;							// 长度单位
	private int 					pointStyle;							// 图形点样式
	private long 					catchPointMode;				// 捕捉点
	private boolean 				saveCatchPoint;						// 若使能捕捉点保存
	private double 					pointSymbolSize;					// 点符号尺寸
	private boolean					usedElevationControl;				// 是否使能高程控制
	private String					elevationControlName;	//选择曲面
	private String					elevationControlFilePath;	//选择曲面文件
	private boolean					displayAllTriangle;	//显示曲面三角网

	/**
	 * Kept for the object's lifetime: loadConfig loads into it, saveConfig sets keys on it and
	 * saves it, and getIniInt/setIniInt use it directly.
	 */
	private IniFile		config;

	private static CadConfig 		instance = null;
	
	public CadConfig()
	{
		enableSurvey = false;
		enableInputName = true;
		polygonAutoMarkText = false;
		lengthUnit = UnitType.UNIT_TYPE_METER;
		pointStyle = 0;
		// Starting catch mode; loadConfig passes the current value as the fallback for
		// [CatchPointMode], so this value stays when the file does not supply one.
		catchPointMode = 0x022F;
		saveCatchPoint = false;
		pointSymbolSize = 0.0;
		usedElevationControl = false;
		elevationControlName = "";
		elevationControlFilePath = "";
		
		displayAllTriangle = false;		
		config = new IniFile();
	}

	/**
	 * Creates the shared instance on first call with constructor values only; nothing is read from
	 * disk here.
	 */
	static public CadConfig getInstance()
	{
		if (null == instance)
		{
			instance = new CadConfig();
		}
		return instance;
	}

	public boolean isFeatureAvailable()
	{
		return true;
	}
	
	public boolean isFeatureEnabled()
	{
		return true;
	}

	public long getCatchPointMode()
	{
		return catchPointMode;
	}

	/**
	 * Returns a new model on each call carrying the selected surface file path and name; changing
	 * it has no effect here until it is passed to setTriangleParam. The elevation-control switch
	 * is not part of it.
	 */
	public TriangleNetModel buildTriangleParam()
	{
		TriangleNetModel	triangleNetParam = new TriangleNetModel();
		triangleNetParam.filePath = this.elevationControlFilePath;
		triangleNetParam.surfaceName = this.elevationControlName;
		return triangleNetParam;
	}

	/**
	 * Reads straight from the IniFile, so the value reflects the last load or setIniInt, not any
	 * field of this class.
	 */
	public int getIniInt(String paramName, int defaultValue)
	{
		return config.getInt(paramName, defaultValue);
	}

	public UnitType getLengthUnit()
	{
		return lengthUnit;
	}

	/**
	 * Maps the stored style index to a drawing code: 1 and 2 both give 0x20, 3 gives 0x02, 4 gives
	 * 0x03, 5 gives 0x22, 6 gives 0x23, and 0 or any other value falls through to 0. For example,
	 * pointStyle 2 returns 0x20, the same as 1.
	 */
	public int getPointStyleCode()
	{
		if (this.pointStyle == 6)
		{
			return 0x23;
		}
		if (this.pointStyle == 5)
		{
			return 0x22;
		}
		if (this.pointStyle == 1 || this.pointStyle == 2 )
		{
			return 0x20;
		}
		if (this.pointStyle == 3)
		{
			return 0x02;
		}
		if (this.pointStyle == 4)
		{
			return 0x03;
		}
		return 0;
	}

	public int getPointStyle()
	{
		return pointStyle;
	}

	public double getPointSymbolSize()
	{
		return pointSymbolSize;
	}

	/**
	 * Sets the two fields that come from the app rather than the project file; loadConfig runs
	 * this first so they hold these values even when the file cannot be loaded.
	 */
	public void initFromAppSettings()
	{
		this.enableSurvey = AppHelper.getConfig().isSurveyEnabledByDefault();
		this.enableInputName = true;
	}

	public boolean isEnableInputName()
	{
		return enableInputName;
	}
	
	public boolean isEnableSurvey()
	{
		return enableSurvey;
	}
	
	/**
	 * Inverse of displayAllTriangle, which is the value persisted as [DisplayAllTriangle].
	 */
	public boolean isHideAllTriangle()
	{
		return !displayAllTriangle;
	}
	
	public boolean isPolygonAutoMarkText()
	{
		return polygonAutoMarkText;
	}

	public boolean isSaveCatchPoint()
	{
		return saveCatchPoint;
	}
	
	public boolean isUsedElevationControl()
	{
		return usedElevationControl;
	}
	
	/**
	 * Returns false if the file cannot be loaded; then only the two fields set by
	 * initFromAppSettings change and every other field keeps its current value.
	 */
	public boolean loadConfig()
	{
		initFromAppSettings();

		String strThePath = ProjectManager.getInstance().getProjectConfigPath() + "/ConfigCad.ini";
		if (!config.load(strThePath))
		{
			return false;
		}
		String strVersion = config.getString("[Version]");			
		this.enableSurvey = config.getBoolean("[EnableSurvey]");
		// Versions are compared with String.compareTo, that is character by character. For files
		// older than V1.0.2 the app-wide survey default wins: a "V1.0.1" file holding false still
		// turns enableSurvey on when survey is enabled by default.
		if (strVersion.compareTo("V1.0.2") < 0 && AppHelper.getConfig().isSurveyEnabledByDefault())
		{
			this.enableSurvey = true;
		}

		// [EnableInputName] is read only from files newer than V1.0.0; for V1.0.0 the value stays
		// true as set by initFromAppSettings.
		if (strVersion.compareTo("V1.0.0") > 0) 
		{
			this.enableInputName = config.getBoolean("[EnableInputName]");
		}

		this.polygonAutoMarkText = config.getBoolean("[PolygonAutoMarkText]");			
		this.pointStyle = config.getInt("[PointStyle]");
		this.catchPointMode = config.getLong("[CatchPointMode]", this.catchPointMode);
		this.saveCatchPoint = config.getBoolean("[SaveCatchPoint]");
		this.pointSymbolSize = config.getDouble("[PointSymbolSize]");
		this.lengthUnit = UnitType.fromValue(config.getInt("[LengthUnitType]"));
		this.usedElevationControl = config.getBoolean("[UsedElevationControl]");
		this.elevationControlName = config.getString("[ElevationControlName]");
		this.elevationControlFilePath = config.getString("[ElevationControlFilePath]");

		this.displayAllTriangle = config.getBoolean("[DisplayAllTriangle]");
		
		return true;
	}
	
	/**
	 * Writes version V1.0.2, so a file saved here skips the pre-V1.0.2 survey override on the next
	 * load. Returns the result of IniFile.save.
	 */
	public boolean saveConfig()
	{
		String strThePath = ProjectManager.getInstance().getProjectConfigPath() + "/ConfigCad.ini";
		
		config.setString("[Version]", "V1.0.2");
		config.setBoolean("[EnableSurvey]", this.enableSurvey);
		config.setBoolean("[EnableInputName]", this.enableInputName);
		config.setBoolean("[PolygonAutoMarkText]", this.polygonAutoMarkText);
		config.setInt("[PointStyle]", this.pointStyle);
		config.setLong("[CatchPointMode]", this.catchPointMode);
		config.setBoolean("[SaveCatchPoint]", this.saveCatchPoint);
		config.setDouble("[PointSymbolSize]", this.pointSymbolSize);
		config.setInt("[LengthUnitType]", this.lengthUnit.getValue());
		config.setBoolean("[UsedElevationControl]", this.usedElevationControl);
		config.setString("[ElevationControlName]", this.elevationControlName);
		config.setString("[ElevationControlFilePath]", this.elevationControlFilePath);
		
		config.setBoolean("[DisplayAllTriangle]", this.displayAllTriangle);
		
		return config.save(strThePath);
	}
	
	public void setCatchPointMode(long mode)
	{
		this.catchPointMode = mode;
	}
	
	public void setTriangleParam(TriangleNetModel triangleNetParam)
	{
		this.elevationControlName = triangleNetParam.surfaceName;
		this.elevationControlFilePath = triangleNetParam.filePath;
	}
	
	public void setEnableInputName(boolean b)
	{
		this.enableInputName = b;
	}
	
	public void setEnableSurvey(boolean b)
	{
		this.enableSurvey = b;
	}

	/**
	 * The argument means hide, so true stores displayAllTriangle as false.
	 */
	public void setHideAllTriangle(boolean bDebug)
	{
		this.displayAllTriangle = !bDebug;
	}
	
	public void setIniInt(String strKeyName, int value)
	{
		config.setInt(strKeyName, value);
	}

	public void setLengthUnit(UnitType unit)
	{
		this.lengthUnit = unit;
	}

	public void setPointStyle(int style)
	{
		this.pointStyle = style;
	}
	
	public void setPointSymbolSize(double symbolSize)
	{
		this.pointSymbolSize = symbolSize;
	}
	
	public void setPolygonAutoMarkText(boolean b)
	{
		this.polygonAutoMarkText = b;
	}
	
	public void setSaveCatchPoint(boolean b)
	{
		this.saveCatchPoint = b;
	}
	
	public void setUsedElevationControl(boolean b)
	{
		this.usedElevationControl = b;
	}
}
