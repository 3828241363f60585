/*
 * Keeps the power-line stakeout settings, including a tower point, in a lazily created shared
 * instance. Its file is ConfigStakeElectricLine.ini in the project data folder, not the config
 * folder used by the other stakeout settings. load resets every field and reads the file. It does
 * not check the result of IniFile.load and always returns true. save writes the fields back,
 * encoding the tower point as one comma-separated string. getSurveyType can report a different
 * type than the one stored, depending on the app language.
 */
package com.melvilor.project.config;

import com.melvilor.base.AppHelper;
import com.melvilor.base.AppId;
import com.melvilor.base.IniFile;
import com.melvilor.base.StringSplitter;
import com.melvilor.base.TextUtil;
import com.melvilor.project.ProjectManager;
import com.melvilor.survey.electric.SurveyType;

import app.cad.entity.PointEntity;

import java.io.File;

public class ElectricLineStakeoutConfig 
{
	private static ElectricLineStakeoutConfig instance = null; 
	
	private String filePath;
	
	private SurveyType surveyType;

	/**
	 * Held for the object's life. setTowerPoint copies into it and getTowerPoint hands out this
	 * same object, so a caller changing the returned point changes the config.
	 */
	private PointEntity towerPoint;

	private int calculateType;		//	计算方式
	
	private double optionLength;	//	选点参数 - 模块长度
	
	private double optionWidth;		//	选点参数  - 模块间隔
	
	private IniFile		iniFile;
	
	public ElectricLineStakeoutConfig() 
	{	
		surveyType = SurveyType.SURVEY_TYPE_DH;		
		filePath = "";
		
		towerPoint = new PointEntity();

		calculateType = 0;
		optionLength = 50;
		optionWidth = 0;
		
		iniFile =  new IniFile();
	}
	
	public static  ElectricLineStakeoutConfig getInstance() 
	{		
		if (instance == null) 
		{
			instance = new ElectricLineStakeoutConfig();
		}
		
		return instance; 
	}
	
	public int getCalculateType() 
	{
		return calculateType;
	}

	public String getFilePath() 
	{
		return filePath;
	}

	public double getOptionLength() 
	{
		return optionLength;
	}

	public double getOptionWidth()
	{
		return optionWidth;
	}

	public PointEntity getTowerPoint() 
	{
		return towerPoint;
	}

	public SurveyType getSurveyType()
	{
		// When the language is not Chinese, and the app is not APP_ID_SURVEY_SINGULAR_PAD running
		// in Russian, the DH and SW types are reported as NULL. The stored field is unchanged, so
		// save still writes the original code.
		if (!AppHelper.isChineseLanguage()
				&& !(AppHelper.getConfig() == AppId.APP_ID_SURVEY_SINGULAR_PAD && AppHelper.isRussianLanguage()))
		{
			if(surveyType == SurveyType.SURVEY_TYPE_DH || surveyType == SurveyType.SURVEY_TYPE_SW )
			{
				return SurveyType.SURVEY_TYPE_NULL;
			}
			
		}
		
		return surveyType;
	}
	
	public void reset()
	{
		surveyType = SurveyType.SURVEY_TYPE_DH;
		
		filePath = "";
		
		calculateType = 0;
		optionLength = 50;
		optionWidth = 0;
		
		// The point is cleared field by field rather than replaced, which keeps the reference that
		// callers of getTowerPoint may already hold.
		towerPoint.name = "";
		towerPoint.x = 0.0;
		towerPoint.y = 0.0;
		towerPoint.z = 0.0;
	}
	
	public boolean load()
	{
		reset();
		
		String pathName = ProjectManager.getInstance().getProjectDataPath() + "/ConfigStakeElectricLine.ini";
		
		iniFile.load(pathName);
		
		filePath = iniFile.getString("[ElectricLineFilePath]");
		// A path whose file does not exist on disk is dropped, so getFilePath only returns a path
		// that existed at load time.
		File f =new File(filePath);  
		if(!f.exists())
		{
			filePath = "";
		}
		
		surveyType = SurveyType.fromCode(iniFile.getInt("[SurveyDataType]"));
		
		String strPoint = iniFile.getString("[StakeTowerEntityPoint]");
		
		StringSplitter stringSplitter = new StringSplitter();
		
		// The tower point is stored as name,x,y,z. For example, "T12,100.5,200.25,30.0" gives name
		// T12, x 100.5, y 200.25 and z 30.0.
		stringSplitter.split(strPoint, ",");
		
		towerPoint.name = stringSplitter.getString(0);
		towerPoint.x = stringSplitter.getDouble(1);
		towerPoint.y = stringSplitter.getDouble(2);
		towerPoint.z = stringSplitter.getDouble(3);
		
		calculateType = iniFile.getInt("[CalculateType]");

		optionLength = iniFile.getDouble("[OptionLength]");
		optionWidth = iniFile.getDouble("[OptionWidth]");
		// A length below 0.0001, zero or negative, becomes the default 50; the width has no such
		// floor.
		if(optionLength < 0.0001)
		{
			optionLength = 50;
		}
				
		return true;
	}
	
	public boolean save()
	{
		String pathName = ProjectManager.getInstance().getProjectDataPath() + "/ConfigStakeElectricLine.ini";
		
		iniFile.setString("[Version]", "V1.0.0");
		
		iniFile.setString("[ElectricLineFilePath]", filePath);
		
		iniFile.setInt("[SurveyDataType]", surveyType.getCode());
		
		// Coordinates are written with four decimals, so an x of 100.123456 is saved as 100.1235
		// and comes back rounded on the next load.
		String strPoint = TextUtil.format2("%s,%.4f,%.4f,%.4f", towerPoint.name, towerPoint.x , towerPoint.y ,towerPoint.z );
		
		iniFile.setString("[StakeTowerEntityPoint]", strPoint);
		
		iniFile.setInt("[CalculateType]", calculateType);
		
		iniFile.setDouble("[OptionLength]", optionLength);
		iniFile.setDouble("[OptionWidth]", optionWidth);

		
		return iniFile.save(pathName);
	}
	
	public void setCalculateType(int calculateType) 
	{
		this.calculateType = calculateType;
	}

	public void setFilePath(String filePath) 
	{
		this.filePath = filePath;
	}

	public void setOptionLength(double optionLength) 
	{
		this.optionLength = optionLength;
	}

	public void setOptionWidth(double optionWidth)
	{
		this.optionWidth = optionWidth;
	}

	public void setTowerPoint(PointEntity towerPoint) 
	{
		// Copies the values into the existing point instead of keeping a reference to the caller's
		// object.
		this.towerPoint.copyFrom(towerPoint);
	}
	
	public void setSurveyType(SurveyType surveyType)
	{
		this.surveyType = surveyType;
	}
}
