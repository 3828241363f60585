/*
 * Holds the point-survey options of the current project in one shared instance that is reset and
 * loaded from ConfigPointSurvey.ini on first use. Several options are kept per work mode: the
 * default code type has separate slots for point, line-like, object-like and electric modes, and
 * the enter-confirm flag has its own slot for road stakeout, with getters and setters choosing the
 * slot from SurveyManager's current work mode at call time. The default point name lives in
 * ProjectManager for most app configs and here only for the others. Entity attributes are
 * persisted as a count plus numbered byte-string entries.
 */
package com.melvilor.project.config;

import app.dict.io.AttrItem;
import app.dict.io.AttributeFactory;
import com.melvilor.base.AppHelper;
import com.melvilor.base.ByteUtils;
import com.melvilor.base.IniFile;
import com.melvilor.base.TextUtil;
import com.melvilor.device.command.DeviceManager;
import com.melvilor.project.ProjectManager;
import com.melvilor.survey.SurveyManager;
import com.melvilor.survey.WorkMode;

import java.util.ArrayList;

public class PointSurveyConfig 
{
	private static PointSurveyConfig	 instance	= null;

	// 是否GIS野外采集模式
	protected boolean 					gisSaveSurveyPoint = false;
	protected boolean 					gisEnterAttribute = true;
	
	/**
	 * Used for every work mode except road stakeout, which uses surveyRoadEnterConfirm; see
	 * isEnterConfirmEnabled and setEnterConfirm.
	 */
	protected boolean 					surveyEnterConfirm = false;	// 是否启用测量确认键
	protected boolean 					surveyRoadEnterConfirm = true;

	
	protected boolean 					nameRepetition = true;		// 点名查重
	protected boolean 					detectNearestPoint = false;	// 寻找最近点
	protected double 					promptDistance = 0.2;		// 最近点提示距离

	protected boolean					enablePPK = false;			// 是否启动PPK功能
	protected boolean					pauseCodeLine = false;			// 是否暂停当前画线
	
	protected boolean					enableQuickCode = false;	// 是否启用快速编码按钮
	protected boolean					enableTextQuickCode = false;	// 是否使能文字编码
	protected boolean	 				enableImageMark = false;	// 是否启用图像测图
	protected boolean					autoFinishImageMark = false;	// 是否自动完成图像测图
	protected boolean                   enableSaveSurveyPoint = true;
	protected boolean                   textSaveSurveyPoint = true;

	private int							multipleSurveyCount = 2;	// 重复测量的次数
	private int							tpsFreeSetupSurveyCount = 0;	// 自由设站检查时检查点测量次数
	
	/**
	 * This flag and the two limits below are not read or written by loadConfig, saveConfig or
	 * resetDefaults, so they hold only for the life of this instance.
	 */
	private boolean						enableSurveyCheck = false;	// 是否启用检查测量
	private double						limitHorizontal = 0.0;	// 坐标限差
	private double						limitVertical = 0.0;		// 高程限差
	/**
	 * Used only when the app config is a mini survey base; otherwise the name is kept in
	 * ProjectManager.
	 */
	private String						defaultPointName= "Pt1";		// 默认点名
	private String						quickCodeList = "";		// 快速编码列表
	private String						textQuickCodeList = "";		// 文字快速编码列表
	
	protected int						pointNameAddStep = 1;		// 点名自增数，默认为1
	protected DefaultValueType			defaultNameType = DefaultValueType.DEFAULT_TYPE_STEP_ADD;
	protected DefaultValueType			defaultCodeType = DefaultValueType.DEFAULT_TYPE_SAME_PRE;
	/**
	 * One code-type slot per group of work modes; setDefaultCodeType and getCurrentCodeType pick
	 * the slot with the same switch.
	 */
	protected DefaultValueType			electricDefaultCodeType = DefaultValueType.DEFAULT_TYPE_SAME_PRE;
	protected DefaultValueType			stakePointDefaultCodeType = DefaultValueType.DEFAULT_TYPE_SAME_PRE;
	protected DefaultValueType			stakeLineDefaultCodeType = DefaultValueType.DEFAULT_TYPE_SAME_PRE;
	protected DefaultValueType			stakeObjectDefaultCodeType = DefaultValueType.DEFAULT_TYPE_SAME_PRE;
	/**
	 * Rebuilt from the file by loadConfig and written out in order by saveConfig; getAttributeList
	 * hands out this list itself when the feature check passes.
	 */
	protected ArrayList<AttrItem>				entityAttributes = new ArrayList<AttrItem>();
	
	private IniFile		config;
	
	
	public PointSurveyConfig()
	{
		this.config = new IniFile();
	}
	
	/**
	 * Creates the instance once, applying resetDefaults before loadConfig so that a failed load
	 * still leaves known starting values.
	 */
	static public PointSurveyConfig getInstance()
	{
		if (null == instance)
		{
			instance = new PointSurveyConfig();
			instance.resetDefaults();
			instance.loadConfig();
		}
		return instance;
	}
	
	public boolean isAppFeatureEnabled()
	{
		return AppHelper.getConfig().isCompactPad();
	}
	
	/**
	 * Road stakeout has its own confirm flag, starting true; every other mode shares
	 * surveyEnterConfirm, starting false.
	 */
	public boolean isEnterConfirmEnabled()
	{
		if (SurveyManager.getInstance().getWorkMode() == WorkMode.WORK_MODE_STAKEOUT_ROAD)
		{
			return surveyRoadEnterConfirm;
		}
		else
		{
			return surveyEnterConfirm;
		}
	}

	public boolean isTextSaveEnabled()
	{
		return textSaveSurveyPoint;
	}

	/**
	 * The attribute list is cleared before the file is opened, so a failed load returns false with
	 * an empty list while every other field keeps its current value. Keys read with a second
	 * argument supply their own fallback, for example [MultipleSurveyCount] falls back to 2.
	 */
	public boolean loadConfig()
	{
		entityAttributes.clear();
		
		String	strThePath = ProjectManager.getInstance().getProjectConfigPath() + "/ConfigPointSurvey.ini";
		if (!config.load(strThePath))
		{
			return false;
		}

		enablePPK = config.getBoolean("[EnablePPK]");
		
		pauseCodeLine = config.getBoolean("[PauseCodeLine]");
		
		enableImageMark = config.getBoolean("[EnableImageMark]");
		
		autoFinishImageMark = config.getBoolean("[AutoFinishImageMark]");
		
		enableSaveSurveyPoint = config.getBoolean("[EnableSaveSurveyPoint]", true);
		
		textSaveSurveyPoint = config.getBoolean("[TextSaveSurveyPoint]", true);
		
		enableQuickCode = config.getBoolean("[EnableQuickCode]");

		enableTextQuickCode = config.getBoolean("[EnableTextQuickCode]");

		gisSaveSurveyPoint = config.getBoolean("[GisSaveSurveyPoint]");
		
		gisEnterAttribute = config.getBoolean("[GisEnterAttribute]", true);
		
		surveyEnterConfirm = config.getBoolean("[SurveyEnterConfirm]");

		surveyRoadEnterConfirm = config.getBoolean("[SurveyRoadEnterConfirm]", true);

		this.multipleSurveyCount = config.getInt("[MultipleSurveyCount]", 2);
		this.tpsFreeSetupSurveyCount = config.getInt("[TpsFreeSetupSurveyCount]", 0);

		this.pointNameAddStep = config.getInt("[PointNameAddStep]");
		this.defaultNameType = DefaultValueType.fromValue(config.getInt("[DefaultNameType]"));
		this.defaultCodeType = DefaultValueType.fromValue(config.getInt("[DefaultCodeType]"));
		// The four per-mode code types fall back to their current value, so a file without these
		// keys keeps the resetDefaults choice.
		this.electricDefaultCodeType = DefaultValueType.fromValue(config.getInt("[ElectricDefaultCodeType]", this.electricDefaultCodeType.getValue()));
		this.stakePointDefaultCodeType = DefaultValueType.fromValue(config.getInt("[StakePointDefaultCodeType]", this.stakePointDefaultCodeType.getValue()));
		this.stakeLineDefaultCodeType = DefaultValueType.fromValue(config.getInt("[StakeLineDefaultCodeType]", this.stakeLineDefaultCodeType.getValue()));
		this.stakeObjectDefaultCodeType = DefaultValueType.fromValue(config.getInt("[StakeObjectDefaultCodeType]", this.stakeObjectDefaultCodeType.getValue()));
		this.defaultPointName = config.getString("[DefaultPointName]");
		this.quickCodeList = config.getString("[QuickCodeList]");
		this.textQuickCodeList = config.getString("[TextQuickCodeList]");
		this.nameRepetition = config.getBoolean("[NameRepetition]");
		this.detectNearestPoint = config.getBoolean("[DetectNearestPoint]");
		this.promptDistance = config.getDouble("[PromptDistance]", 0.2) ;
		
		// Attributes are stored as [EntityAttribute1] to [EntityAttributeN], 1-based, with N taken
		// from [EntityAttributeCount]; keys beyond that count are not read.
		int count = config.getInt("[EntityAttributeCount]");
		for (int i = 0; i < count; ++i)
		{
			byte[]	data = ByteUtils.stringToBytes(config.getString(TextUtil.format2("[EntityAttribute%d]", i + 1)));
			// The first four bytes hold the attribute type code read below, so shorter or
			// undecodable entries are skipped and the remaining ones still load.
			if(data == null || data.length < 4)
			{
				continue;
			}
			int attributeType = ByteUtils.readInt(data, 0);
			// The factory picks the item class from the type code; an entry that yields no item is
			// dropped. fromBytes receives the whole array, type code included.
			AttrItem	item = AttributeFactory.fromCode(attributeType).createItem();
			if (null != item)
			{
				item.fromBytes(data);
				entityAttributes.add(item);
			}
		}

		return true;
	}
	
	/**
	 * Writes every persisted field plus the attribute list; no version key is written. Returns the
	 * result of IniFile.save.
	 */
	public boolean saveConfig()
	{
		String	strThePath = ProjectManager.getInstance().getProjectConfigPath() + "/ConfigPointSurvey.ini";

		config.setBoolean("[EnablePPK]", enablePPK);		
		config.setBoolean("[PauseCodeLine]", pauseCodeLine);
		config.setBoolean("[EnableImageMark]", enableImageMark);
		config.setBoolean("[AutoFinishImageMark]", autoFinishImageMark);
		config.setBoolean("[EnableSaveSurveyPoint]", enableSaveSurveyPoint);
		config.setBoolean("[TextSaveSurveyPoint]", textSaveSurveyPoint);
		config.setBoolean("[EnableQuickCode]", enableQuickCode);
		config.setBoolean("[EnableTextQuickCode]", enableTextQuickCode);
		
		config.setBoolean("[GisSaveSurveyPoint]", gisSaveSurveyPoint);
		
		config.setBoolean("[GisEnterAttribute]", gisEnterAttribute);

		config.setBoolean("[SurveyEnterConfirm]", surveyEnterConfirm);

		config.setBoolean("[SurveyRoadEnterConfirm]", surveyRoadEnterConfirm);

		config.setInt("[PointNameAddStep]", this.pointNameAddStep);
		config.setInt("[MultipleSurveyCount]", this.multipleSurveyCount);
		config.setInt("[TpsFreeSetupSurveyCount]", this.tpsFreeSetupSurveyCount);
		
		config.setInt("[DefaultNameType]", this.defaultNameType.getValue());
		config.setInt("[DefaultCodeType]", this.defaultCodeType.getValue());
		config.setInt("[ElectricDefaultCodeType]", this.electricDefaultCodeType.getValue());
		config.setInt("[StakePointDefaultCodeType]", this.stakePointDefaultCodeType.getValue());
		config.setInt("[StakeLineDefaultCodeType]", this.stakeLineDefaultCodeType.getValue());
		config.setInt("[StakeObjectDefaultCodeType]", this.stakeObjectDefaultCodeType.getValue());
		config.setString("[DefaultPointName]", this.defaultPointName);
		config.setString("[QuickCodeList]", this.quickCodeList);
		config.setString("[TextQuickCodeList]", this.textQuickCodeList);
		config.setBoolean("[NameRepetition]", this.nameRepetition);
		config.setBoolean("[DetectNearestPoint]", this.detectNearestPoint);
		config.setDouble("[PromptDistance]", this.promptDistance) ;

		// Count first, then each item's bytes as a string under the same 1-based keys loadConfig
		// reads; three items give [EntityAttribute1] to [EntityAttribute3] with count 3.
		config.setInt("[EntityAttributeCount]", entityAttributes.size());
		for (int i = 0; i < entityAttributes.size(); ++i)
		{
			byte[] attributeData = entityAttributes.get(i).toBytes();
			config.setString(TextUtil.format2("[EntityAttribute%d]", i+1), ByteUtils.bytesToString(attributeData));
		}
		
		return config.save(strThePath);
	}
	
	public void setAutoFinishImageMark(boolean b)
	{
		autoFinishImageMark = b;
	}
	
	/**
	 * Stores into the slot for the current work mode: point stakeout has one, line, curve and road
	 * stakeout share one, object, slope and excavation-line stakeout share one, electric survey
	 * has its own, and every other mode uses defaultCodeType. Must stay in step with
	 * getCurrentCodeType.
	 */
	public void setDefaultCodeType(DefaultValueType codeType)
	{
		switch (SurveyManager.getInstance().getWorkMode())
		{
		case WORK_MODE_STAKEOUT_POINT:
			this.stakePointDefaultCodeType = codeType;
			break;
		case WORK_MODE_STAKEOUT_LINE:
			this.stakeLineDefaultCodeType = codeType;
			break;
		case WORK_MODE_STAKEOUT_CURVE:
			this.stakeLineDefaultCodeType = codeType;
			break;
		case WORK_MODE_STAKEOUT_ROAD:
			this.stakeLineDefaultCodeType = codeType;
			break;
		case WORK_MODE_STAKEOUT_OBJECT:
			this.stakeObjectDefaultCodeType = codeType;
			break;
		case WORK_MODE_STAKEOUT_SLOPE:
			this.stakeObjectDefaultCodeType = codeType;
			break;
		case WORK_MODE_STAKEOUT_EXCAVATION_LINE:
			this.stakeObjectDefaultCodeType = codeType;
			break;
		case WORK_MODE_ELECTRIC_SURVEY:
			this.electricDefaultCodeType = codeType;
			break;
		default:
			this.defaultCodeType = codeType;
			break;
		}
	}

	/**
	 * For app configs that are not a mini survey base the name goes to ProjectManager, which then
	 * reloads its config; otherwise it is only kept here. getPointName reads from the same place.
	 */
	public void setDefaultPointName(String strPointName)
	{
		if(AppHelper.getConfig().isNotMiniSurveyBase())
		{
			ProjectManager.getInstance().setDefaultPointName(strPointName);
			
			ProjectManager.getInstance().reloadConfig();
		}
		else
		{
			this.defaultPointName = strPointName;
		}
	}

	public void setDetectNearestPoint(boolean b)
	{
		this.detectNearestPoint = b;
	}
	
	public void setEnableImageMark(boolean b)
	{
		this.enableImageMark = b;
	}
	
	public void setEnableSurveyCheck(boolean enable)
	{
		this.enableSurveyCheck = enable;
	}
	
	public void setEnablePPK(boolean enable)
	{
		this.enablePPK = enable;
	}
	
	public void setEnableQuickCode(boolean b)
	{
		enableQuickCode =  b;
	}
	
	public void setEnableSaveSurveyPoint(boolean b)
	{
		enableSaveSurveyPoint = b;
	}
	
	public void setEnableTextQuickCode(boolean b)
	{
		enableTextQuickCode =  b;
	}
	
	public void setTpsFreeSetupSurveyCount(int count)
	{
		this.tpsFreeSetupSurveyCount = count;
	}
	
	public void setGisEnterAttribute(boolean b)
	{
		this.gisEnterAttribute = b;
	}
	
	public void setGisSaveSurveyPoint(boolean b)
	{
		this.gisSaveSurveyPoint = b;
	}

	public void setMultipleSurveyCount(int count)
	{
		this.multipleSurveyCount = count;
	}

	public void setDefaultNameType(DefaultValueType nameType)
	{
		this.defaultNameType = nameType;
	}
	
	public void setNameRepetition(boolean b)
	{
		this.nameRepetition = b;
	}

	public void setLimitHorizontal(double fLimit)
	{
		this.limitHorizontal = fLimit;
	}
	
	public void setLimitVertical(double fLimit)
	{
		this.limitVertical = fLimit;
	}
	
	public void setPauseCodeLine(boolean bPause)
	{
		this.pauseCodeLine = bPause;
	}
	
	public void setPointNameAddStep(int addStep)
	{
		this.pointNameAddStep = addStep;
	}
	
	public void setPromptDistance(double fDistance)
	{
		this.promptDistance = fDistance;
	}

	/**
	 * Starts from defaultCodeType and replaces it with the slot for the current work mode, using
	 * the same grouping as setDefaultCodeType.
	 */
	public DefaultValueType getCurrentCodeType()
	{
		DefaultValueType codeType = this.defaultCodeType;
		
		switch (SurveyManager.getInstance().getWorkMode())
		{
		case WORK_MODE_STAKEOUT_POINT:
			codeType = this.stakePointDefaultCodeType;
			break;
		case WORK_MODE_STAKEOUT_LINE:
			codeType = this.stakeLineDefaultCodeType;
			break;
		case WORK_MODE_STAKEOUT_CURVE:
			codeType = this.stakeLineDefaultCodeType;
			break;
		case WORK_MODE_STAKEOUT_ROAD:
			codeType = this.stakeLineDefaultCodeType;
			break;
		case WORK_MODE_STAKEOUT_OBJECT:
			codeType = this.stakeObjectDefaultCodeType;
			break;
		case WORK_MODE_STAKEOUT_SLOPE:
			codeType = this.stakeObjectDefaultCodeType;
			break;
		case WORK_MODE_STAKEOUT_EXCAVATION_LINE:
			codeType = this.stakeObjectDefaultCodeType;
			break;
		case WORK_MODE_ELECTRIC_SURVEY:
			codeType = this.electricDefaultCodeType;
			break;
		default:
			break;
		}
		
		// A stored type missing from SurveyManager's code type list yields EMPTY; the stored slot
		// itself is left unchanged.
		if (!SurveyManager.getInstance().getCodeTypeList().contains(codeType))
		{
			return DefaultValueType.DEFAULT_TYPE_EMPTY;
		}
		return codeType;
	}

	public void setQuickCodeList(String quickCodeList)
	{
		this.quickCodeList = quickCodeList;
	}

	public String getPointName()
	{
		if(AppHelper.getConfig().isNotMiniSurveyBase())
		{
			return ProjectManager.getInstance().getDefaultPointName();
		}
		else
		{
			// An empty stored name falls back to Pt1, the same value resetDefaults sets.
			if(this.defaultPointName.isEmpty())
			{
				return "Pt1";
			}
			else
			{
				return this.defaultPointName;
			}
		}
	}

	/**
	 * Writes the same slot that isEnterConfirmEnabled reads for the current work mode.
	 */
	public void setEnterConfirm(boolean enterConfirm)
	{
		if (SurveyManager.getInstance().getWorkMode() == WorkMode.WORK_MODE_STAKEOUT_ROAD)
		{
			surveyRoadEnterConfirm = enterConfirm;
		}
		else
		{
			surveyEnterConfirm = enterConfirm;
		}
	}

	/**
	 * When the feature check fails a new empty list is returned, so anything a caller adds to it
	 * is neither kept nor saved; otherwise the live list is returned and edits to it are written
	 * by saveConfig.
	 */
	public ArrayList<AttrItem> getAttributeList()
	{
		if (!isAppFeatureEnabled())
		{
			return new ArrayList<AttrItem>();
		}
		return entityAttributes;
	}

	public void setTextQuickCodeList(String textQuickCodeList)
	{
		this.textQuickCodeList = textQuickCodeList;
	}
	
	public int getTpsFreeSetupSurveyCount()
	{
		return tpsFreeSetupSurveyCount;
	}

	public void setTextSaveSurveyPoint(boolean b)
	{
		this.textSaveSurveyPoint = b;
	}
	
	public boolean isTypeSelectable()
	{
		// Type choice is offered only when the work mode has no fixed point type and is neither
		// electric survey nor control point survey.
		return SurveyManager.getInstance().getWorkMode().hasFixedPointType() == false && SurveyManager.getInstance().getWorkMode() != WorkMode.WORK_MODE_ELECTRIC_SURVEY && SurveyManager.getInstance().getWorkMode() != WorkMode.WORK_MODE_SURVEY_CONTROL_POINT;
	}
	
	public int getMultipleSurveyCount()
	{
		return multipleSurveyCount;
	}

	public DefaultValueType getDefaultNameType()
	{
		return this.defaultNameType;
	}

	public double getLimitHorizontal()
	{
		return limitHorizontal;
	}
	
	public double getLimitVertical()
	{
		return limitVertical;
	}
	
	public int getPointNameAddStep()
	{
		return this.pointNameAddStep;
	}

	public double getPromptDistance()
	{
		return promptDistance;
	}

	public String getQuickCodeList()
	{
		return quickCodeList;
	}

	public String getTextQuickCodeList()
	{
		return textQuickCodeList;
	}

	/**
	 * Resets names, code types, attributes and most flags; autoFinishImageMark,
	 * enableSaveSurveyPoint, textSaveSurveyPoint, detectNearestPoint, promptDistance and both
	 * survey counts keep their current values.
	 */
	public void resetDefaults()
	{
		defaultPointName = "Pt1";
		this.pointNameAddStep = 1;
		this.defaultNameType = DefaultValueType.DEFAULT_TYPE_STEP_ADD;
		this.defaultCodeType = DefaultValueType.DEFAULT_TYPE_SAME_PRE;
		this.electricDefaultCodeType = DefaultValueType.DEFAULT_TYPE_SAME_PRE;
		this.stakePointDefaultCodeType = DefaultValueType.DEFAULT_TYPE_SAME_PRE;
		this.stakeLineDefaultCodeType = DefaultValueType.DEFAULT_TYPE_SAME_PRE;
		this.stakeObjectDefaultCodeType = DefaultValueType.DEFAULT_TYPE_SAME_PRE;

		entityAttributes.clear();
		enablePPK = false;
		enableQuickCode = false;
		quickCodeList = "";
		textQuickCodeList = "";
		nameRepetition = true;;
		
		gisSaveSurveyPoint = false;
		gisEnterAttribute = true;
		surveyEnterConfirm = false;
		surveyRoadEnterConfirm = true;
		enableImageMark = false;
		pauseCodeLine = false;
		enableTextQuickCode = false;
	}

	public boolean isAutoFinishImageMark()
	{
		return autoFinishImageMark;
	}

	public boolean isDetectNearestPoint()
	{
		return detectNearestPoint;
	}

	public boolean isEnableImageMark()
	{
		return enableImageMark;
	}

	public boolean isEnableSurveyCheck()
	{
		return enableSurveyCheck;
	}
	
	/**
	 * Returns false whenever the device lacks PPK support, whatever was stored; the stored flag
	 * itself is untouched and saveConfig still writes it.
	 */
	public boolean isEnablePPK()
	{
		if (!DeviceManager.getInstance().supportsPpk())
		{
			return false;
		}
		
		return enablePPK;
	}

	public boolean isEnableQuickCode()
	{
		return enableQuickCode;
	}
	
	public boolean isEnableSaveSurveyPoint()
	{
		return enableSaveSurveyPoint;
	}
	
	public boolean isEnableTextQuickCode()
	{
		return enableTextQuickCode;
	}
	
	public boolean isGisEnterAttribute()
	{
		return gisEnterAttribute;
	}
	
	public boolean isGisSaveSurveyPoint()
	{
		return gisSaveSurveyPoint;
	}

	public boolean isNameRepetition()
	{
		return nameRepetition;
	}
	
	public boolean isPauseCodeLine()
	{
		return pauseCodeLine;
	}
}
