/*
 * Holds the app-wide system settings as a lazily created singleton that loads them from
 * ConfigSystem.ini in the project config directory and writes them back there. getInstance creates
 * the object and calls loadConfig once; loadConfig first applies resetDefaults and then reads each
 * key, reading some keys only when the file's [Version] string is past a given value. Many getters
 * do not return the stored field as is: they clamp ranges, map unsupported values to a fallback,
 * or override the setting by app id, license state, device model or connected device. saveConfig
 * writes the raw fields under the same keys loadConfig reads and stamps the file with its own
 * version string.
 */
package com.melvilor.software.settings;

import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Build;

import com.melvilor.base.AngleFormat;
import com.melvilor.base.AppHelper;
import com.melvilor.base.AppId;
import com.melvilor.base.EncodingHelper;
import com.melvilor.base.IniFile;
import com.melvilor.base.LanguageType;
import com.melvilor.base.MenuStyle;
import com.melvilor.base.MileageType;
import com.melvilor.base.UnitType;
import com.melvilor.device.command.DeviceCategory;
import com.melvilor.device.command.DeviceLinkManager;
import com.melvilor.device.command.DeviceManager;
import com.melvilor.device.ntrip.NtripServerManager;
import com.melvilor.device.tps.command.TpsConnectManager;
import com.melvilor.layer.LayerPoint;
import com.melvilor.layer.NetworkMapType;
import com.melvilor.project.CadDrawLibraryManager;
import com.melvilor.project.CodeLibraryManager;
import com.melvilor.project.ProjectManager;
import com.melvilor.project.format.DataFormatManager;
import com.melvilor.setting.coordsystem.GeoidFileStore;
import com.melvilor.setting.coordsystem.CoordinateSystemManager;
import com.melvilor.software.SoftwareAuthorization;
import com.melvilor.splash.MenuType;
import com.melvilor.survey.electric.ElectricFunctionLibrary;
import survey.geometry.AngleMode;
import survey.geometry.SurveyMode;
import survey.resource.LocalizedResourceManager;

/**
 * An instance made with new starts with the field initialisers and no file content, because only
 * getInstance calls loadConfig.
 */
public class SystemConfig {
	/**
	 * The encodings setTextEncoding accepts. The fallback "ANSI" is not in this list, so
	 * isTextEncodingUnsupported reports true for it and getEffectiveTextEncoding then uses the
	 * locale default.
	 */
	private String[]	encodings								= new String[] { "GB18030", "UNICODE", "EUC_KR", "UTF-8", "BIG5" };

	private boolean		ignoreAllVersion						= false;
	private String		ignoreVeVersion							= "";
	private String		serverSoftwareVersion					= "";
	private String		softwareAppUrl							= "";
	private String		softwareRegisterKeyId					= "";
	private String		softwareRegisterRemark					= "";
	private String		softwareContactRemark					= "";
	/**
	 * -1 is both the initial value and the value loadConfig uses when [SoftwareExpireDate] is
	 * absent.
	 */
	private int			softwareExpireDate						= -1;
	private boolean		disableCadStakeout						= false;
	/**
	 * A negative index selects the custom cloudServerAddress; getCloudServerIndex and
	 * getActiveCloudServerAddress both branch on the sign.
	 */
	private int			cloudServerIndex						= 0;
	private String		cloudServerAddress						= "";
	// empty host / port 0: the built-in code server and mail server are used
	private String		codeServerHost							= "";
	private int			codeServerPort							= 0;
	private String		mailServerHost							= "";
	private int			mailServerPort							= 0;
	// empty host / port 0: the online tile maps use their own hosts
	private String		tileServerHost							= "";
	private int			tileServerPort							= 0;
	/**
	 * loadConfig passes this initial value as the fallback for [StaticStakeoutServer], so an
	 * absent key keeps it.
	 */
	private String		staticStakeoutServer					= "203.0.113.10:9991";
	// the address of the hourly TEC map image (tools menu)
	private String		tecMapAddress							= "http://space.iggcas.ac.cn/TEC/TECmapData/TECMAPHOUR.jpg";
	private String		cloudEncrypted							= "";
	private int			effectiveTime							= 3600;
	private boolean		exportShareApp							= false;
	
	/**
	 * The setter and loadConfig store any int; only getGgaFrequency enforces the 20..1000 range,
	 * by rewriting the field.
	 */
	private int			ggaFrequency							= 1000;
	/**
	 * The setter and loadConfig store any int; only getInsFrequency enforces the 1..10 range, by
	 * rewriting the field.
	 */
	private int			insFrequency							= 5;

	private String		defaultFrequencyString					= "";
	private String		comNmea0183String						= "";
	private boolean		enableUGypsophila						= true;
	
	/**
	 * -1 is the initial, reset and load fallback value, and no method here checks it against a
	 * range.
	 */
	private int			coordinateSystemIndex					= -1;

	/**
	 * Returned by getDeviceType only when the app config is direct-connect and enabled; otherwise
	 * that getter ignores it.
	 */
	protected DeviceCategory	deviceType								= DeviceCategory.TYPE_GNSS;

	private NetworkMapType	networkMapType							= NetworkMapType.NETWORK_MAP_TYPE_NULL;

	private LayerPoint	mapCorrectParameter						= new LayerPoint();

	/**
	 * 1 equals ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, the same value resetDefaults assigns.
	 */
	private int			orientationScreen						= 1;
	private boolean		fullScreen								= false;

	private UnitType	lengthUnitType							= UnitType.UNIT_TYPE_METER;
	private int			distanceDecimal							= 3;
	private AngleFormat	angleFormatType							= AngleFormat.FORMAT_ANGLE_DU_FEN_MIAO_UNIT;
	private int			angleDecimal							= 4;
	private int			latLonDecimal							= 4;
	/**
	 * -1.0 is the initial value and the fallback loadConfig uses when [GridLineInterval] is
	 * absent.
	 */
	private double		gridLineInterval						= -1.0;

	private LanguageType	languageType						= LanguageType.LANGUAGE_TYPE_AUTO;
	private MenuStyle	menuType								= MenuStyle.MENU_TYPE_GRID;
	/**
	 * getBackgroundColor accepts only black or gray here and reports any other stored value as
	 * white.
	 */
	private int			backgroundColor							= Color.WHITE;
	/**
	 * getMxCadBackgroundColor accepts only white or gray here and reports any other stored value
	 * as black.
	 */
	private int			mxCadBackgroundColor							= Color.BLACK;
	private MileageType	mileageType								= MileageType.Mileage_TYPE_0;
	private String		textEncoding							= "ANSI";
	private String		mqttParamConfig							= "";
	private String		radioConfig								= "";

	private int			arithmeticType							= 0;
	
	private boolean		baseChangeUhfPrompt						= true;
	private boolean		baseChangeNetworkPrompt					= false;
	private boolean		autoSaveBaseCoordinate					= false;
	private int			locationServerMode						= 0;
	private SurveyMode		distanceSurveyMode						= SurveyMode.MODE_SURVEY_DISTANCE_PRECISION;
	private AngleMode			verticalAngleMode						= AngleMode.TYPE_VERTICAL;
	private int			autoSurveyAzimuthInterval				= 1000;
	private int			tpsLaserLevel							= 2;
	private int			autoMoveCenter							= 1;
	private double		extendPoleLength						= 0.12;
	private boolean		checkSoftwareUpdate						= true;
	private boolean		checkAdvertMsg							= true;

	private boolean		displayNorthFirst						= true;
	private boolean		displaySurveyPoint						= true;
	private boolean		displayInputPoint						= true;
	private boolean		displayCalculatePoint					= true;
	private boolean		displayMapName							= true;
	private boolean		displayMapCode							= true;
	private boolean		displayMapHeight						= false;
	private int			labelNameColor							= 0;
	private int			labelCodeColor							= 0;
	private int			labelHeightColor						= 0;
	private int			pointColor								= Color.BLUE;
	private int			pointStyle								= 0;
	private double		pointSymbolSize							= 0.0;
	private double		pointTextHeight							= 0.0;

	/**
	 * getCoordinateSensorMode returns this only while the current device offers the mode.
	 */
	private SensorMode	coordinateSensorMode					= SensorMode.MODE_SENSOR_NULL;

	private double		defaultScale							= 0.3;

	/**
	 * The eight layout fractions start at -1.0f. Their setters accept only values strictly between
	 * 0 and 1, so -1 can come only from this initialiser or from loadConfig's -1.0 fallback.
	 */
	private float		shortcutPercentX						= -1.0f;
	private float		shortcutPercentY						= -1.0f;
	private float		surveyRecordPercentX					= -1.0f;
	private float		surveyRecordPercentY					= -1.0f;
	private float		textSurveyRecordPercentX				= -1.0f;
	private float		textSurveyRecordPercentY				= -1.0f;
	private float		controlSurveyRecordPercentX				= -1.0f;
	private float		controlSurveyRecordPercentY				= -1.0f;

	/**
	 * One IniFile object serves both loadConfig and saveConfig; saveConfig sets every key on it
	 * before saving to the path.
	 */
	private IniFile		iniFile									= new IniFile();

	/**
	 * The first call builds the instance and runs loadConfig, so settings reflect the file from
	 * then on; later calls return the same object without reloading. If the file cannot be read,
	 * the instance keeps the values from resetDefaults.
	 */
	public static SystemConfig getInstance() {
		if (null == m_Instance) {
			m_Instance = new SystemConfig();

			m_Instance.loadConfig();
		}

		return m_Instance;
	}

	/**
	 * Out-of-range values are written back to the field, not only returned. For example, a stored
	 * 10 becomes 1000, while 500 is returned unchanged.
	 */
	public int getGgaFrequency() {
		if (this.ggaFrequency < 20 || this.ggaFrequency > 1000) {
			this.ggaFrequency = 1000;
		}

		return this.ggaFrequency;
	}

	public void setGgaFrequency(int ggaFrequency) {
		this.ggaFrequency = ggaFrequency;
	}

	/**
	 * loadConfig falls back to 200 when [InsFrequency] is absent. That is above 10, so the first
	 * call here replaces it with 5.
	 */
	public int getInsFrequency() {
		if (this.insFrequency < 1 || this.insFrequency > 10) {
			this.insFrequency = 5;
		}
		
		return this.insFrequency;
	}

	public void setInsFrequency(int insFrequency) {
		this.insFrequency = insFrequency;
	}

	public boolean isExportShareApp() {
		return exportShareApp;
	}

	public void setExportShareApp(boolean exportShareApp) {
		this.exportShareApp = exportShareApp;
	}

	public String getDefaultFrequencyString() {
		return defaultFrequencyString;
	}

	public void setDefaultFrequencyString(String defaultFrequencyString) {
		this.defaultFrequencyString = defaultFrequencyString;
	}
	
	public String getComNmea0183String() {
		return comNmea0183String;
	}
	
	public void setComNmea0183String(String comNmea0183String) {
		this.comNmea0183String = comNmea0183String;
	}

	public boolean isEnableUGypsophila() {
		return enableUGypsophila;
	}

	public void setEnableUGypsophila(boolean enableUGypsophila) {
		this.enableUGypsophila = enableUGypsophila;
	}

	public String getMqttParamConfig() {
		return mqttParamConfig;
	}

	public void setMqttParamConfig(String mqttParamConfig) {
		this.mqttParamConfig = mqttParamConfig;
	}

	public void setRadioConfig(String radioConfig) {
		this.radioConfig = radioConfig;
	}

	/**
	 * The app config decides first: a config that is not direct-connect always gets GNSS, and a
	 * direct-connect config that is not enabled always gets TPS. The stored deviceType counts only
	 * when both checks pass.
	 */
	public DeviceCategory getDeviceType() {
		if (!AppHelper.getConfig().isDirectConnect()) {
			return DeviceCategory.TYPE_GNSS;
		}

		if (!AppHelper.getConfig().isEnabled()) {
			return DeviceCategory.TYPE_TPS;
		}

		return deviceType;
	}

	public void setDeviceType(DeviceCategory deviceType) {
		this.deviceType = deviceType;
	}

	public AngleMode getVerticalAngleMode() {
		return verticalAngleMode;
	}

	public void setVerticalAngleMode(AngleMode angleMode) {
		verticalAngleMode = angleMode;
	}

	public void setCheckSoftwareUpdate(boolean checkSoftwareUpdate) {
		this.checkSoftwareUpdate = checkSoftwareUpdate;
	}

	public boolean isCheckSoftwareUpdate() {
		return checkSoftwareUpdate;
	}
	
	public void setCheckAdvertMsg(boolean checkAdvertMsg) {
		this.checkAdvertMsg = checkAdvertMsg;
	}
	
	/**
	 * While the main expiry from SoftwareAuthorization is below 2099, this returns true whatever
	 * the stored flag says. The stored flag is used only from 2099 on.
	 */
	public boolean isCheckAdvertMsg() {
	    if (SoftwareAuthorization.getInstance().getMainExpiry() < 2099) {
	        return true;
        }
        
		return checkAdvertMsg;
	}

	/**
	 * Both values are set together, so one call fully replaces the previous ignore choice.
	 */
	public void setIgnoreVersion(boolean ignoreAllVersion, String ignoreVeVersion) {
		this.ignoreAllVersion = ignoreAllVersion;
		this.ignoreVeVersion = ignoreVeVersion;
	}

	public boolean isIgnoreAllVersion() {
		return ignoreAllVersion;
	}

	public String getIgnoreVeVersion() {
		return ignoreVeVersion;
	}

	public void setServerSoftwareVersion(String serverVersion) {
		serverSoftwareVersion = serverVersion;
	}

	public String getServerSoftwareVersion() {
		return serverSoftwareVersion;
	}

	/**
	 * A null URL or one shorter than 10 characters is stored as an empty string. For example,
	 * "abc" becomes "", while any string of 10 or more characters is kept.
	 */
	public void setSoftwareAppUrl(String appUrl) {
		softwareAppUrl = (null == appUrl || appUrl.length() < 10) ? "" : appUrl;
	}

	public String getSoftwareAppUrl() {
		return softwareAppUrl;
	}

	public void setSoftwareRegisterKeyId(String registerKeyId) {
		softwareRegisterKeyId = registerKeyId;
	}

	public String getSoftwareRegisterKeyId() {
		return softwareRegisterKeyId;
	}

	public void setSoftwareContactRemark(String remark) {
		softwareContactRemark = remark;
	}

	public String getSoftwareContactRemark() {
		return softwareContactRemark;
	}

	public void setSoftwareRegisterRemark(String remark) {
		softwareRegisterRemark = remark;
	}

	public String getSoftwareRegisterRemark() {
		return softwareRegisterRemark;
	}

	public void setSoftwareExpireDate(int expireDate) {
		softwareExpireDate = expireDate;
	}

	public int getSoftwareExpireDate() {
		return softwareExpireDate;
	}

	public void setDisableCadStakeout(boolean disable) {
		disableCadStakeout = disable;
	}

	public boolean isDisableCadStakeout() {
		return disableCadStakeout;
	}

	public void setCloudServerIndex(int serverIndex) {
		cloudServerIndex = serverIndex;
	}

	/**
	 * A negative index with an empty custom address reports 0. A negative index with a non-empty
	 * address is returned as is, which callers see as selecting the custom server.
	 */
	public int getCloudServerIndex() {
		if (cloudServerIndex < 0 && cloudServerAddress.isEmpty()) {
			return 0;
		}
		return cloudServerIndex;
	}

	public void setCloudServerAddress(String cloudServerAddress) {
		this.cloudServerAddress = cloudServerAddress;
	}

	/**
	 * The custom address counts as active only when the index is negative; for 0 or above this
	 * returns an empty string.
	 */
	public String getActiveCloudServerAddress() {
		if (cloudServerIndex < 0) {
			return cloudServerAddress;
		}
		return "";
	}

	public String getCodeServerHost() {
		return codeServerHost;
	}

	public int getCodeServerPort() {
		return codeServerPort;
	}

	public String getTileServerHost() {
		return tileServerHost;
	}

	public int getTileServerPort() {
		return tileServerPort;
	}

	public String getMailServerHost() {
		return mailServerHost;
	}

	public int getMailServerPort() {
		return mailServerPort;
	}

	public String getStaticStakeoutServer() {
		return staticStakeoutServer;
	}

	public String getTecMapAddress() {
		return tecMapAddress;
	}

	/**
	 * True returns the stored custom address whatever the index. False defers to
	 * getActiveCloudServerAddress, which gives "" unless the index is negative.
	 */
	public String getCloudServerAddress(boolean bCustomSever) {
		return bCustomSever ? cloudServerAddress : getActiveCloudServerAddress();
	}

	public void setCloudEncrypted(String encryptString) {
		cloudEncrypted = encryptString;
	}

	public String getCloudEncrypted() {
		return cloudEncrypted;
	}

	public void setEffectiveTime(int effectiveTime) {
		this.effectiveTime = effectiveTime;
	}

	public int getEffectiveTime() {
		return this.effectiveTime;
	}

	/**
	 * The stored mode is returned only if DeviceManager currently lists it among its sensor modes,
	 * so a mode saved for another device reads as MODE_SENSOR_NULL.
	 */
	public SensorMode getCoordinateSensorMode() {
		if (DeviceManager.getInstance().getSensorModes().contains(coordinateSensorMode)) {
			return coordinateSensorMode;
		}

		return SensorMode.MODE_SENSOR_NULL;
	}

	/**
	 * Link saving is switched on for INS and off for every other mode, so each call also updates
	 * DeviceLinkManager.
	 */
	public void setCoordinateSensorMode(SensorMode seneroMode) {
		coordinateSensorMode = seneroMode;

		DeviceLinkManager.getInstance().setSaveEnabled((coordinateSensorMode == SensorMode.MODE_SENSOR_INS));
	}

	public int getAngleDecimal() {
		return angleDecimal;
	}

	public void setAngleDecimal(int angleDecimal) {
		this.angleDecimal = angleDecimal;
	}

	public int getLatLonDecimal() {
		return latLonDecimal;
	}

	public void setLatLonDecimal(int latLonDecimal) {
		this.latLonDecimal = latLonDecimal;
	}

	public double getGridLineInterval() {
		return gridLineInterval;
	}

	public void setGridLineInterval(double gridLineInterval) {
		this.gridLineInterval = gridLineInterval;
	}

	/**
	 * Only white and gray pass through; every other stored value, including an unexpected int from
	 * the file, reads as black.
	 */
	public int getMxCadBackgroundColor() {
		return (mxCadBackgroundColor == Color.WHITE || mxCadBackgroundColor == Color.GRAY) ? mxCadBackgroundColor : Color.BLACK;
	}

	public void setMxCadBackgroundColor(int mxCadBackgroundColor) {
		this.mxCadBackgroundColor = mxCadBackgroundColor;
	}

	/**
	 * Uses the filtered colour, so stored black, gray or any unexpected value gives white, and
	 * only white gives black.
	 */
	public int getMxCadBackgroundContrastColor() {
		return (getMxCadBackgroundColor() == Color.BLACK || getMxCadBackgroundColor() == Color.GRAY) ? Color.WHITE : Color.BLACK;
	}


	/**
	 * The branches are tested in order and the first match wins. Some app ids force AUTO, three
	 * app ids map anything but English to a fixed language, legacy configs use the stored value,
	 * and a data-link group maps anything but Chinese (Taiwan) to Chinese.
	 */
	public LanguageType getLanguageType() {
		LanguageType _languageType = languageType;

		// The location-server app, and one other app id when it is licensed, always follow the
		// system locale.
		if (AppHelper.getConfig().equals(AppId.APP_ID_LOCATION_SERVER)
				|| (AppHelper.getConfig() == AppId.APP_ID_SURVEY_SOUTH_CH && AppHelper.getConfig().isLicensed())) {
			_languageType = LanguageType.LANGUAGE_TYPE_AUTO;
		} else if (AppHelper.getConfig() == AppId.APP_ID_SURVEY_CARTOCAD) {
			_languageType = (languageType != LanguageType.LANGUAGE_TYPE_ENGLISH) ? LanguageType.LANGUAGE_TYPE_ROMANIAN : languageType;
		} else if (AppHelper.getConfig() == AppId.APP_ID_SURVEY_GEOMATOS) {
			_languageType = (languageType != LanguageType.LANGUAGE_TYPE_ENGLISH) ? LanguageType.LANGUAGE_TYPE_FRENCH : languageType;
		} else if (AppHelper.getConfig() == AppId.APP_ID_SURVEY_K_PAD) {
			_languageType = (languageType != LanguageType.LANGUAGE_TYPE_ENGLISH) ? LanguageType.LANGUAGE_TYPE_KOREAN : languageType;
		} else if (AppHelper.getConfig().isLegacyType()) {
			_languageType = languageType;
		} else if (AppHelper.getConfig().getAppTag().equals("Android_Survey_Tersus") || AppHelper.getConfig() == AppId.APP_ID_SURVEY_TERSUS_BEIDOU
				|| (AppHelper.getConfig().hasDataLink() && (SoftwareAuthorization.getInstance().getFeatureFlags() & 0x2) <= 0)) {
			_languageType = (languageType == LanguageType.LANGUAGE_TYPE_CHINESE_TAIWAN) ? languageType : LanguageType.LANGUAGE_TYPE_CHINESE;
		} else {
			// In the remaining case, a language carried by AppHelper takes precedence over the
			// stored one, but only when extraText is present and that language is not AUTO.
			if (null != AppHelper.extraText && AppHelper.languageType != LanguageType.LANGUAGE_TYPE_AUTO) {
				_languageType = AppHelper.languageType;
			} else {
				_languageType = languageType;
			}
		}

		return _languageType;
	}

	public void setLanguageType(LanguageType languageType) {
		// Setting the same value again returns before the locale change and the reloads.
		if (this.languageType.equals(languageType)) {
			return;
		}

		// The locale is applied to the current activity before the field changes.
		languageType.applyLocale(AppHelper.currentActivity);

		// The field is stored before the reloads, so any of them that calls getLanguageType sees
		// the new value; the stored field is not what getLanguageType returns for every app id.
		this.languageType = languageType;

		// Reload the language dependent resources
		LocalizedResourceManager.getInstance().reload();
		
		CodeLibraryManager.getInstance().load();
		
		ElectricFunctionLibrary.getInstance().loadFromFile();
		
		CadDrawLibraryManager.getInstance().load();
		
		GeoidFileStore.getInstance().reload();
		
		CoordinateSystemManager.getInstance().loadUserParameters();
		
		NtripServerManager.getInstance().loadFromConfig();
		
		DataFormatManager.releaseAll();
	}

	/**
	 * The location-server app, and one other app id when it is licensed, always use the list menu.
	 * Otherwise any licensed or piling config uses the simple grid, and only the rest use the
	 * stored style.
	 */
	public MenuStyle getMenuType() {
		MenuStyle _menuType = menuType;

		if (AppHelper.getConfig().equals(AppId.APP_ID_LOCATION_SERVER)
				|| (AppHelper.getConfig() == AppId.APP_ID_SURVEY_SOUTH_CH && AppHelper.getConfig().isLicensed())) {
			_menuType = MenuStyle.MENU_TYPE_LIST;
		} else if (AppHelper.getConfig().isLicensed() || AppHelper.getConfig().isPiling()) {
			_menuType = MenuStyle.MENU_TYPE_GRID_SIMPLE;
		} else {
			_menuType = menuType;
		}

		return _menuType;
	}

	public void setMenuType(MenuStyle menuType) {
		this.menuType = menuType;
	}

	/**
	 * Only black and gray pass through; every other stored value reads as white.
	 */
	public int getBackgroundColor() {
		return backgroundColor == Color.BLACK || backgroundColor == Color.GRAY ? backgroundColor : Color.WHITE;
	}

	public void setBackgroundColor(int backgroundColor) {
		this.backgroundColor = backgroundColor;
	}

	/**
	 * 获取背景色对比色
	 * 
	 * @return 对比色
	 */
	public int getBackgroundContrastColor() {
		// Reads the raw field rather than getBackgroundColor, with the same result: black or gray
		// gives white, and anything else gives black.
		return backgroundColor == Color.BLACK || backgroundColor == Color.GRAY ? Color.WHITE : Color.BLACK;
	}

	/**
	 * The stored mileage type applies only with metre units; any other length unit reads as
	 * Mileage_TYPE_0.
	 */
	public MileageType getMileageType() {
		if (lengthUnitType == UnitType.UNIT_TYPE_METER) {
			return mileageType;
		}
		return MileageType.Mileage_TYPE_0;
	}

	public void setMileageType(MileageType mileageType) {
		this.mileageType = mileageType;
	}
	
	public int getArithmeticType() {
		return this.arithmeticType;
	}
	
	public void setArithmeticType(int arithmeticType) {
		this.arithmeticType = arithmeticType;
	}

	public String getTextEncoding() {
		return textEncoding;
	}

	/**
	 * A name not in encodings, including null, is replaced by "ANSI". loadConfig assigns the field
	 * directly, so a file value skips this check.
	 */
	public void setTextEncoding(String textEncoding) {
		for (String c : encodings) {
			if (c.equals(textEncoding)) {
				this.textEncoding = textEncoding;
				return;
			}
		}

		this.textEncoding = "ANSI";
	}

	/**
	 * Returns true when the current name is not in encodings; for example "ANSI" or any unknown
	 * string read from the file.
	 */
	public boolean isTextEncodingUnsupported() {
		boolean bFound = true;
		for (String c : encodings) {
			if (textEncoding.equals(c)) {
				bFound = false;
				break;
			}
		}

		return bFound;
	}

	/**
	 * An unsupported name falls back to the default encoding for AppHelper's locale; a listed name
	 * is returned as stored.
	 */
	public String getEffectiveTextEncoding() {
		if (isTextEncodingUnsupported()) {
			return EncodingHelper.getDefaultEncoding(AppHelper.getLocale());
		}

		return textEncoding;
	}

	/**
	 * Returns a copy, so callers that change the array do not change the accepted list.
	 */
	public String[] getEncodings() {
		String[] encodingsReturn = new String[encodings.length];
		System.arraycopy(encodings, 0, encodingsReturn, 0, encodings.length);
		return encodingsReturn;
	}

	public boolean isFullScreen() {
		return fullScreen;
	}

	public void setFullScreen(boolean fullScreen) {
		this.fullScreen = fullScreen;
	}

	/**
	 * Piling configs always get landscape, whatever is stored.
	 */
	public int getOrientationScreen() {
		if (AppHelper.getConfig().isPiling()) {
			return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
		}

		String deviceModel = Build.MODEL;
		// On the three listed device models the stored field itself is overwritten with landscape,
		// so a later saveConfig writes landscape too.
		if ("ALPHA_Y".equalsIgnoreCase(deviceModel) || "FOIF_TSPAD".equalsIgnoreCase(deviceModel) || "Alpha_T_Android".equalsIgnoreCase(deviceModel)) {
			orientationScreen = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
		}

		// Only full-sensor and landscape pass through; any other stored value reads as portrait.
		// For example, a stored SCREEN_ORIENTATION_SENSOR is returned as portrait.
		return (orientationScreen == ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR ||
                orientationScreen == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                ? orientationScreen
                : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	public void setOrientationScreen(int orientationScreen) {
		this.orientationScreen = orientationScreen;
	}

	public float getShortcutPercentX() {
		return shortcutPercentX;
	}

	/**
	 * An out-of-range value such as 0, 1 or -1 is ignored and the previous fraction stays; the
	 * other five fraction setters below use the same check.
	 */
	public void setShortcutPercentX(float percentX) {
		if (percentX > 0.0f && percentX < 1.0f) {
			shortcutPercentX = percentX;
		}
	}

	public float getShortcutPercentY() {
		return shortcutPercentY;
	}

	public void setShortcutPercentY(float percentY) {
		if (percentY > 0.0f && percentY < 1.0f) {
			shortcutPercentY = percentY;
		}
	}

	public float getSurveyRecordPercentX() {
		return surveyRecordPercentX;
	}

	public void setSurveyRecordPercentX(float percentX) {
		if (percentX > 0.0f && percentX < 1.0f) {
			surveyRecordPercentX = percentX;
		}
	}

	public float getSurveyRecordPercentY() {
		return surveyRecordPercentY;
	}

	public void setSurveyRecordPercentY(float percentY) {
		if (percentY > 0.0f && percentY < 1.0f) {
			surveyRecordPercentY = percentY;
		}
	}

	public float getTextSurveyRecordPercentX() {
		return textSurveyRecordPercentX;
	}

	public void setTextSurveyRecordPercentX(float percentX) {
		if (percentX > 0.0f && percentX < 1.0f) {
			textSurveyRecordPercentX = percentX;
		}
	}

	public float getTextSurveyRecordPercentY() {
		return textSurveyRecordPercentY;
	}

	public void setTextSurveyRecordPercentY(float percentY) {
		if (percentY > 0.0f && percentY < 1.0f) {
			textSurveyRecordPercentY = percentY;
		}
	}

	public float getControlSurveyRecordPercentX() {
		return controlSurveyRecordPercentX;
	}

	public void setControlSurveyRecordPercentX(float percentX) {
		if (percentX > 0.0f && percentX < 1.0f) {
			controlSurveyRecordPercentX = percentX;
		}
	}

	public float getControlSurveyRecordPercentY() {
		return controlSurveyRecordPercentY;
	}

	public void setControlSurveyRecordPercentY(float percentY) {
		if (percentY > 0.0f && percentY < 1.0f) {
			controlSurveyRecordPercentY = percentY;
		}
	}

	public int getPointColor() {
		return pointColor;
	}

	public void setPointColor(int pointColor) {
		this.pointColor = pointColor;
	}

	public int getPointStyle() {
		return pointStyle;
	}

	public void setPointStyle(int pointStyle) {
		this.pointStyle = pointStyle;
	}

	public double getPointSymbolSize() {
		return pointSymbolSize;
	}

	public void setPointSymbolSize(double pointSymbolSize) {
		this.pointSymbolSize = pointSymbolSize;
	}

	public double getPointTextHeight() {
		return pointTextHeight;
	}

	public void setPointTextHeight(double pointTextHeight) {
		this.pointTextHeight = pointTextHeight;
	}

	// 是否显示测量点
	public boolean isDisplaySurveyPoint() {
		return displaySurveyPoint;
	}

	public void setDisplaySurveyPoint(boolean displaySurveyPoint) {
		this.displaySurveyPoint = displaySurveyPoint;
	}

	// 是否显示已知坐标点
	public boolean isDisplayInputPoint() {
		return displayInputPoint;
	}

	public void setDisplayInputPoint(boolean displayInputPoint) {
		this.displayInputPoint = displayInputPoint;
	}

	public boolean isDisplayCalculatePoint() {
		return displayCalculatePoint;
	}

	public void setDisplayCalculatePoint(boolean displayCalculatePoint) {
		this.displayCalculatePoint = displayCalculatePoint;
	}

	public boolean isDisplayMapName() {
		return displayMapName;
	}

	public void setDisplayMapName(boolean displayMapName) {
		this.displayMapName = displayMapName;
	}

	public boolean isDisplayMapCode() {
		return displayMapCode;
	}

	public void setDisplayMapCode(boolean displayMapCode) {
		this.displayMapCode = displayMapCode;
	}

	public boolean isDisplayMapHeight() {
		return displayMapHeight;
	}

	public void setDisplayMapHeight(boolean displayMapHeight) {
		this.displayMapHeight = displayMapHeight;
	}

	public boolean isDisplayNorthFirst() {
		return displayNorthFirst;
	}

	public int getLabelNameColor() {
		return labelNameColor;
	}

	public void setLabelNameColor(int labelNameColor) {
		this.labelNameColor = labelNameColor;
	}

	public int getLabelCodeColor() {
		return labelCodeColor;
	}

	public void setLabelCodeColor(int labelCodeColor) {
		this.labelCodeColor = labelCodeColor;
	}

	public int getLabelHeightColor() {
		return labelHeightColor;
	}

	public void setLabelHeightColor(int labelHeightColor) {
		this.labelHeightColor = labelHeightColor;
	}

	public void setDisplayNorthFirst(boolean north) {
		this.displayNorthFirst = north;
	}

	public double getDefaultScale() {
		return defaultScale;
	}

	public UnitType getLengthUnitType() {
		return lengthUnitType;
	}

	public void setLengthUnitType(UnitType lengthUnitType) {
		this.lengthUnitType = lengthUnitType;
	}

	public int getDistanceDecimal() {
		return distanceDecimal;
	}

	public void setDistanceDecimal(int distanceDecimal) {
		this.distanceDecimal = distanceDecimal;
	}

	public AngleFormat getAngleFormatType() {
		return angleFormatType;
	}

	public void setAngleFormatType(AngleFormat angleFormatType) {
		this.angleFormatType = angleFormatType;
	}

	public SurveyMode getDistanceSurveyMode() {
		return distanceSurveyMode;
	}

	public void setDistanceSurveyMode(SurveyMode distanceSurveyMode) {
		this.distanceSurveyMode = distanceSurveyMode;
	}

	public int getTpsLaserLevel() {
		return tpsLaserLevel;
	}

	public void setTpsLaserLevel(int tpsLaserLevel) {
		this.tpsLaserLevel = tpsLaserLevel;
	}

	/**
	 * Tests the stored interval, not getAutoSurveyAzimuthInterval, so the fast-survey override of
	 * 500 does not affect this result.
	 */
	public boolean hasAutoSurveyAzimuth() {
		return autoSurveyAzimuthInterval > 0;
	}

	public int getAutoSurveyAzimuthInterval() {
		// When the connected total station reports fast survey, the interval is fixed at 500 and
		// the stored value is ignored.
		if (TpsConnectManager.getInstance().getDeviceType().isFastSurvey()) {
			return 500;
		}

		return autoSurveyAzimuthInterval;
	}

	public void setAutoSurveyAzimuthInterval(int autoSurveyAzimuthInterval) {
		this.autoSurveyAzimuthInterval = autoSurveyAzimuthInterval;
	}

	public boolean isAutoMoveCenter() {
		return autoMoveCenter != 0;
	}

	public int getAutoMoveCenter() {
		return autoMoveCenter;
	}

	public void setAutoMoveCenter(int autoMoveCenter) {
		// On a licensed config, mode 2 is stored as 0. For example, a licensed config setting 2
		// leaves isAutoMoveCenter false, while an unlicensed config keeps 2.
		autoMoveCenter = (autoMoveCenter == 2 && AppHelper.getConfig().isLicensed()) ? 0 : autoMoveCenter;

		this.autoMoveCenter = autoMoveCenter;
	}

	public double getExtendPoleLength() {
		return extendPoleLength;
	}

	public void setExtendPoleLength(double extendPoleLength) {
		this.extendPoleLength = extendPoleLength;
	}

	public LayerPoint getMapCorrectParameter() {
		return mapCorrectParameter;
	}

	public NetworkMapType getNetworkMapType() {
		// A map type that is not among the currently available types reads as
		// NETWORK_MAP_TYPE_NULL; the stored field is left unchanged.
		return NetworkMapType.availableMapTypes().contains(networkMapType) ? networkMapType : NetworkMapType.NETWORK_MAP_TYPE_NULL;
	}

	public void setNetworkMapType(NetworkMapType networkMapType) {
		this.networkMapType = networkMapType;
	}

	public boolean isBaseChangeNetworkPrompt() {
		return baseChangeNetworkPrompt;
	}

	public void setBaseChangeNetworkPrompt(boolean baseChangeNetworkPrompt) {
		this.baseChangeNetworkPrompt = baseChangeNetworkPrompt;
	}
	
	public boolean isBaseChangeUhfPrompt() {
		return baseChangeUhfPrompt;
	}

	public void setBaseChangeUhfPrompt(boolean baseChangeUhfPrompt) {
		this.baseChangeUhfPrompt = baseChangeUhfPrompt;
	}
	
	public boolean isSaveBaseCoordinate() {
		return autoSaveBaseCoordinate;
	}

	public void setAutoSaveBaseCoordinate(boolean autoSaveBaseCoordinate) {
		this.autoSaveBaseCoordinate = autoSaveBaseCoordinate;
	}

	public int getCoordinateSystemIndex() {
		return coordinateSystemIndex;
	}

	public void setCoordinateSystemIndex(int coordinateSystemIndex) {
		this.coordinateSystemIndex = coordinateSystemIndex;
	}


	public boolean isLocationServerEnabled() {
		// Any mode above 0 counts as enabled, so the forced 3 below also enables the server.
		return getLocationServerMode() > 0;
	}

	public int getLocationServerMode() {
		// For the location-server app and one other app id, the stored mode is ignored and the
		// result depends only on the authorization.
		if (AppHelper.getConfig().equals(AppId.APP_ID_LOCATION_SERVER) || AppHelper.getConfig() == AppId.APP_ID_SURVEY_SOUTH_CH) {
			// If no functions are allowed for MENU_TYPE_NULL, the result is mode 3; otherwise it
			// is 0.
			if (SoftwareAuthorization.getInstance().getAllowedFunctions(MenuType.MENU_TYPE_NULL) <= 0) {
				return 3;
			}
			return 0;
		}

		// Piling configs never enable the location server.
		if(AppHelper.getConfig().isPiling()) {
			return 0;
		}

		return locationServerMode;
	}

	public void setEnableLocationServer(int sockType) {
		this.locationServerMode = sockType;
	}

	/**
	 * Assigned only inside getInstance.
	 */
	private static SystemConfig	m_Instance	= null;

	/**
	 * Returns false when the file cannot be loaded; the fields then hold the resetDefaults values
	 * plus the current values of any fields that resetDefaults does not touch.
	 */
	public boolean loadConfig() {		
		// Runs first so the fields resetDefaults covers start from defaults before the file is
		// read, whether or not the load succeeds.
		resetDefaults();
		
		String strFileName = ProjectManager.getInstance().getConfigPath() + "/ConfigSystem.ini";
		if (false == iniFile.load(strFileName)) {
			return false;
		}

		// Versions compare as strings, character by character; for example "V1.2.4" is below
		// "V1.2.5", so the gates below work on that ordering.
		String strVersion = iniFile.getString("[Version]");

		deviceType = DeviceCategory.fromValue(iniFile.getInt("[DeviceType]"));

		ggaFrequency = iniFile.getInt("[GGAFrequency]");
			
		insFrequency = iniFile.getInt("[InsFrequency]", 200);

		exportShareApp = iniFile.getBoolean("[ExportShareApp]", AppHelper.getConfig().isExportShareAppDefault());

		// The frequency string is read only from files newer than V1.0.0. Some app ids then clear
		// it for older files, and for several app ids exportShareApp is forced true. For example,
		// a file marked V1.2.4 for a non-special app gets exportShareApp true, since V1.2.4 is
		// below V1.2.5.
		if (strVersion.compareTo("V1.0.0") > 0) {
			defaultFrequencyString = iniFile.getString("[DefaultFrequencyString]");
			if (AppHelper.getConfig() == AppId.APP_ID_SURVEY_TERSUS) {
				if (strVersion.compareTo("V1.2.3") < 0) {
					defaultFrequencyString = "";
				}

				if (strVersion.compareTo("V1.2.6") < 0) {
					exportShareApp = true;
				}
			} else if (AppHelper.getConfig() == AppId.APP_ID_SURVEY_QXWZ) {
				if (strVersion.compareTo("V1.2.7") < 0) {
					defaultFrequencyString = "";
				}
			} else {
				if (strVersion.compareTo("V1.2.5") < 0) {
					exportShareApp = true;
				}
			}
		}
		
		comNmea0183String = iniFile.getString("[ComNmea0183String]");
		
		enableUGypsophila = iniFile.getBoolean("[EnableUGypsophila]", true);
		
		coordinateSystemIndex = iniFile.getInt("[CoordinateSystemIndex]", -1);

		baseChangeUhfPrompt = iniFile.getBoolean("[BaseChangeUhfPrompt]");

		baseChangeNetworkPrompt = iniFile.getBoolean("[BaseChangeNetworkPrompt]");

		autoSaveBaseCoordinate = iniFile.getBoolean("[AutoSaveBaseCoordinate]");

		locationServerMode = iniFile.getInt("[EnableLocationServer]");

		distanceSurveyMode = SurveyMode.fromCode(iniFile.getInt("[DistanceSurveyMode]"));

		verticalAngleMode = AngleMode.fromCode(iniFile.getInt("[VerticalAngleMode]"));

		autoSurveyAzimuthInterval = iniFile.getInt("[AutoSurveyAzimuthInterval]", 1000);

		tpsLaserLevel = iniFile.getInt("[TpsLaserLevel]", 2);

		networkMapType = NetworkMapType.fromCode(iniFile.getInt("[NetworkMapType]"));

		mapCorrectParameter.parse(iniFile.getString("[MapCorrectParameter]"));

		fullScreen = iniFile.getBoolean("[FullScreen]");

		orientationScreen = iniFile.getInt("[OrientationScreen]");

		checkSoftwareUpdate = iniFile.getBoolean("[CheckSoftwareUpdate]");
		
		checkAdvertMsg = iniFile.getBoolean("[CheckCheckAdvertMsg]");

		// Files up to V1.1.0 keep the resetDefaults arithmetic type; newer files without the key
		// get 1.
		if (strVersion.compareTo("V1.1.0") > 0) {
			arithmeticType = iniFile.getInt("[ArithmeticType]", 1);
		}

		lengthUnitType = UnitType.fromValue(iniFile.getInt("[LengthUnitType]"));

		distanceDecimal = iniFile.getInt("[DistanceDecimal]");

		// The current format's code is the fallback, which is the reset default because
		// resetDefaults ran just before.
		angleFormatType = AngleFormat.fromCode(iniFile.getInt("[AngleFormatType]", angleFormatType.getCode()));

		angleDecimal = iniFile.getInt("[AngleDecimal]");

		latLonDecimal = iniFile.getInt("[LatLonDecimal]");

		gridLineInterval = iniFile.getDouble("[GridLineInterval]", -1.0);

		languageType = LanguageType.fromCode(iniFile.getInt("[LanguageType]"));

		// Assigned without the setTextEncoding check; unsupported names are handled later by
		// getEffectiveTextEncoding.
		textEncoding = iniFile.getString("[TextEncoding]");

		mqttParamConfig = iniFile.getString("[MQTTParamConfig]");
		radioConfig = iniFile.getString("[RadioConfig]");

		mileageType = MileageType.fromValue(iniFile.getInt("[MileageType]"));

		menuType = MenuStyle.fromValue(iniFile.getInt("[MenuStyle]"));

		backgroundColor = iniFile.getInt("[BackgroundColor]");

		// Piling configs whose file is V1.2.1 or older get a white CAD background regardless of
		// the file; all other cases read the key, falling back to the current value.
		if(AppHelper.getConfig().isPiling()){
			if(strVersion.compareTo("V1.2.1") > 0){
				mxCadBackgroundColor = iniFile.getInt("[MxCadBackgroundColor]", mxCadBackgroundColor);
			}else{
				mxCadBackgroundColor = Color.WHITE; 
			}
		}else{
			mxCadBackgroundColor = iniFile.getInt("[MxCadBackgroundColor]", mxCadBackgroundColor);
		}

		ignoreAllVersion = iniFile.getBoolean("[IgnoreAllVersion]", false);

		ignoreVeVersion = iniFile.getString("[IgnoreVeVersion]");

		softwareAppUrl = iniFile.getString("[SoftwareAppURL]");

		serverSoftwareVersion = iniFile.getString("[ServerSoftwareVersion]");

		softwareRegisterKeyId = iniFile.getString("[SoftwareRegisterKeyId]");

		softwareRegisterRemark = iniFile.getString("[SoftwareRegisterRemark]");

		softwareContactRemark = iniFile.getString("[SoftwareContactRemark]");

		softwareExpireDate = iniFile.getInt("[SoftwareExpireDate]", -1);

		disableCadStakeout = iniFile.getBoolean("[DisableCadStakeout]");

		cloudServerIndex = iniFile.getInt("[CloudServerIndex]");

		cloudServerAddress = iniFile.getString("[CloudServerAddress]");

		codeServerHost = iniFile.getString("[CodeServerHost]");

		codeServerPort = iniFile.getInt("[CodeServerPort]");

		mailServerHost = iniFile.getString("[MailServerHost]");

		mailServerPort = iniFile.getInt("[MailServerPort]");

		tileServerHost = iniFile.getString("[TileServerHost]");

		tileServerPort = iniFile.getInt("[TileServerPort]");

		staticStakeoutServer = iniFile.getString("[StaticStakeoutServer]", staticStakeoutServer);

		tecMapAddress = iniFile.getString("[TecMapAddress]", tecMapAddress);

		cloudEncrypted = iniFile.getString("[CloudEncrypted]");

		effectiveTime = iniFile.getInt("[EffectiveTime]", 3600);

		autoMoveCenter = iniFile.getInt("[AutoMoveCenter]");

		// The pole length is read only from files past an app-specific version (V1.2.7 for one app
		// id, V1.2.0 otherwise). Older files keep the app-specific default set by resetDefaults.
		if (AppHelper.getConfig() == AppId.APP_ID_SURVEY_MERIDIAN) {
			if (strVersion.compareTo("V1.2.7") > 0) {
				extendPoleLength = iniFile.getDouble("[ExtendPoleLength]");
			}
		} else {
			if (strVersion.compareTo("V1.2.0") > 0) {
				extendPoleLength = iniFile.getDouble("[ExtendPoleLength]");
			}
		}

		displayNorthFirst = iniFile.getBoolean("[DisplayNorthFirst]");

		displaySurveyPoint = iniFile.getBoolean("[DisplaySurveyPoint]", true);

		displayInputPoint = iniFile.getBoolean("[DisplayInputPoint]", true);

		displayCalculatePoint = iniFile.getBoolean("[DisplayCalculatePoint]", true);

		displayMapName = iniFile.getBoolean("[DisplayMapName]");

		displayMapCode = iniFile.getBoolean("[DisplayMapCode]");

		displayMapHeight = iniFile.getBoolean("[DisplayMapHeight]");

		labelNameColor = iniFile.getInt("[LabelNameColor]");

		labelCodeColor = iniFile.getInt("[LabelCodeColor]");

		labelHeightColor = iniFile.getInt("[LabelHeightColor]");

		pointColor = iniFile.getInt("[PointColor]", Color.BLUE);

		pointStyle = iniFile.getInt("[PointStyle]");

		pointSymbolSize = iniFile.getDouble("[PointSymbolSize]");

		pointTextHeight = iniFile.getDouble("[PointTextHeight]");

		coordinateSensorMode = SensorMode.fromValue(iniFile.getInt("[CoordinateSensorMode]"));

		// The eight fractions are read as doubles with -1.0 as the fallback and narrowed to float.
		// They bypass the setters, so any stored number is accepted as is.
		shortcutPercentX = (float) iniFile.getDouble("[ShortcutPercentX]", -1.0);

		shortcutPercentY = (float) iniFile.getDouble("[ShortcutPercentY]", -1.0);

		surveyRecordPercentX = (float) iniFile.getDouble("[SurveyRecordPercentX]", -1.0);

		surveyRecordPercentY = (float) iniFile.getDouble("[SurveyRecordPercentY]", -1.0);

		textSurveyRecordPercentX = (float) iniFile.getDouble("[TextSurveyRecordPercentX]", -1.0);

		textSurveyRecordPercentY = (float) iniFile.getDouble("[TextSurveyRecordPercentY]", -1.0);

		controlSurveyRecordPercentX = (float) iniFile.getDouble("[ControlSurveyRecordPercentX]", -1.0);

		controlSurveyRecordPercentY = (float) iniFile.getDouble("[ControlSurveyRecordPercentY]", -1.0);

		return true;
	}

	/**
	 * Writes raw fields, not getter-adjusted values; for example an insFrequency of 200 is saved
	 * as 200 even though getInsFrequency reports 5. Returns the result of iniFile.save.
	 */
	public boolean saveConfig() {
		String strFileName = ProjectManager.getInstance().getConfigPath() + "/ConfigSystem.ini";

		// This version string is past every gate in loadConfig, so a file saved here has all of
		// its version-gated keys read back.
		iniFile.setString("[Version]", "V1.2.8");

		iniFile.setInt("[DeviceType]", deviceType.getValue());
		
		iniFile.setInt("[GGAFrequency]", ggaFrequency);

		iniFile.setInt("[InsFrequency]", insFrequency);

		iniFile.setBoolean("[ExportShareApp]", exportShareApp);

		iniFile.setString("[DefaultFrequencyString]", defaultFrequencyString);

		iniFile.setString("[ComNmea0183String]", comNmea0183String);
		
		iniFile.setBoolean("[EnableUGypsophila]", enableUGypsophila);

		iniFile.setInt("[CoordinateSystemIndex]", coordinateSystemIndex);

		iniFile.setBoolean("[BaseChangeUhfPrompt]", baseChangeUhfPrompt);

		iniFile.setBoolean("[BaseChangeNetworkPrompt]", baseChangeNetworkPrompt);

		iniFile.setBoolean("[AutoSaveBaseCoordinate]", autoSaveBaseCoordinate);

		iniFile.setInt("[EnableLocationServer]", locationServerMode);

		iniFile.setInt("[DistanceSurveyMode]", distanceSurveyMode.getCode());

		iniFile.setInt("[VerticalAngleMode]", verticalAngleMode.getCode());

		iniFile.setInt("[AutoSurveyAzimuthInterval]", autoSurveyAzimuthInterval);

		iniFile.setInt("[TpsLaserLevel]", tpsLaserLevel);

		iniFile.setInt("[NetworkMapType]", networkMapType.getCode());

		iniFile.setString("[MapCorrectParameter]", mapCorrectParameter.toString());

		iniFile.setBoolean("[FullScreen]", fullScreen);

		iniFile.setInt("[OrientationScreen]", orientationScreen);

		iniFile.setBoolean("[CheckSoftwareUpdate]", checkSoftwareUpdate);

		// The key name must match the one in loadConfig exactly, or the advert flag would not
		// round-trip.
		iniFile.setBoolean("[CheckCheckAdvertMsg]", checkAdvertMsg);

		iniFile.setInt("[ArithmeticType]", arithmeticType);

		iniFile.setInt("[LengthUnitType]", lengthUnitType.getValue());

		iniFile.setInt("[DistanceDecimal]", distanceDecimal);

		iniFile.setInt("[AngleFormatType]", angleFormatType.getCode());

		iniFile.setInt("[AngleDecimal]", angleDecimal);

		iniFile.setInt("[LatLonDecimal]", latLonDecimal);

		iniFile.setDouble("[GridLineInterval]", gridLineInterval);

		iniFile.setInt("[LanguageType]", languageType.getCode());

		iniFile.setString("[TextEncoding]", textEncoding);

		iniFile.setString("[MQTTParamConfig]", mqttParamConfig);
		iniFile.setString("[RadioConfig]", radioConfig);

		iniFile.setInt("[MileageType]", mileageType.getValue());

		iniFile.setInt("[MenuStyle]", menuType.getValue());

		iniFile.setInt("[BackgroundColor]", backgroundColor);

		iniFile.setInt("[MxCadBackgroundColor]", mxCadBackgroundColor);

		iniFile.setBoolean("[IgnoreAllVersion]", ignoreAllVersion);

		iniFile.setString("[IgnoreVeVersion]", ignoreVeVersion);

		iniFile.setString("[SoftwareAppURL]", softwareAppUrl);

		iniFile.setString("[ServerSoftwareVersion]", serverSoftwareVersion);

		iniFile.setString("[SoftwareRegisterKeyId]", softwareRegisterKeyId);

		iniFile.setString("[SoftwareRegisterRemark]", softwareRegisterRemark);

		iniFile.setString("[SoftwareContactRemark]", softwareContactRemark);

		iniFile.setInt("[SoftwareExpireDate]", softwareExpireDate);

		iniFile.setBoolean("[DisableCadStakeout]", disableCadStakeout);

		iniFile.setInt("[CloudServerIndex]", cloudServerIndex);

		iniFile.setString("[CloudServerAddress]", cloudServerAddress);

		iniFile.setString("[CodeServerHost]", codeServerHost);

		iniFile.setInt("[CodeServerPort]", codeServerPort);

		iniFile.setString("[MailServerHost]", mailServerHost);

		iniFile.setInt("[MailServerPort]", mailServerPort);

		iniFile.setString("[TileServerHost]", tileServerHost);

		iniFile.setInt("[TileServerPort]", tileServerPort);

		iniFile.setString("[StaticStakeoutServer]", staticStakeoutServer);

		iniFile.setString("[TecMapAddress]", tecMapAddress);

		iniFile.setString("[CloudEncrypted]", cloudEncrypted);

		iniFile.setInt("[EffectiveTime]", effectiveTime);

		iniFile.setInt("[AutoMoveCenter]", autoMoveCenter);

		iniFile.setDouble("[ExtendPoleLength]", extendPoleLength);

		iniFile.setBoolean("[DisplayNorthFirst]", displayNorthFirst);

		iniFile.setBoolean("[DisplaySurveyPoint]", displaySurveyPoint);

		iniFile.setBoolean("[DisplayInputPoint]", displayInputPoint);

		iniFile.setBoolean("[DisplayCalculatePoint]", displayCalculatePoint);

		iniFile.setBoolean("[DisplayMapName]", displayMapName);

		iniFile.setBoolean("[DisplayMapCode]", displayMapCode);

		iniFile.setBoolean("[DisplayMapHeight]", displayMapHeight);

		iniFile.setInt("[LabelNameColor]", labelNameColor);

		iniFile.setInt("[LabelCodeColor]", labelCodeColor);

		iniFile.setInt("[LabelHeightColor]", labelHeightColor);

		iniFile.setInt("[PointColor]", pointColor);

		iniFile.setInt("[PointStyle]", pointStyle);

		iniFile.setDouble("[PointSymbolSize]", pointSymbolSize);

		iniFile.setDouble("[PointTextHeight]", pointTextHeight);

		iniFile.setInt("[CoordinateSensorMode]", coordinateSensorMode.getValue());

		iniFile.setDouble("[ShortcutPercentX]", shortcutPercentX);

		iniFile.setDouble("[ShortcutPercentY]", shortcutPercentY);

		iniFile.setDouble("[SurveyRecordPercentX]", surveyRecordPercentX);

		iniFile.setDouble("[SurveyRecordPercentY]", surveyRecordPercentY);

		iniFile.setDouble("[TextSurveyRecordPercentX]", textSurveyRecordPercentX);

		iniFile.setDouble("[TextSurveyRecordPercentY]", textSurveyRecordPercentY);

		iniFile.setDouble("[ControlSurveyRecordPercentX]", controlSurveyRecordPercentX);

		iniFile.setDouble("[ControlSurveyRecordPercentY]", controlSurveyRecordPercentY);

		return iniFile.save(strFileName);
	}

	/**
	 * Resets only a subset of the fields; the display flags, colours, server settings and layout
	 * fractions keep whatever they held before. Some defaults depend on the app id.
	 */
	public void resetDefaults() {
		ggaFrequency = 1000;
		
		insFrequency = 5;

		enableUGypsophila = true;

		locationServerMode = 0;

		coordinateSystemIndex = -1;

		// The reset value is true, unlike the false field initialiser; loadConfig replaces it from
		// the file or the app config's default.
		exportShareApp = true;

		defaultFrequencyString = "";

		comNmea0183String = "";

		networkMapType = NetworkMapType.NETWORK_MAP_TYPE_NULL;

		orientationScreen = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

		coordinateSensorMode = SensorMode.MODE_SENSOR_NULL;

		mapCorrectParameter.reset();

		if (AppHelper.getConfig() == AppId.APP_ID_SURVEY_ART_GEO) {
			menuType = MenuStyle.MENU_TYPE_LIST;
		} else {
			menuType = MenuStyle.MENU_TYPE_GRID;
		}

		if (AppHelper.getConfig().isCompactPad()) {
			arithmeticType = 1;
		} else {
			arithmeticType = 0;
		}

		fullScreen = false;

		angleFormatType = AngleFormat.FORMAT_ANGLE_DU_FEN_MIAO_UNIT;

		lengthUnitType = UnitType.UNIT_TYPE_METER;

		distanceDecimal = 3;

		angleDecimal = 4;

		latLonDecimal = 4;

		gridLineInterval = -1.0;
		
		if (AppHelper.getConfig() == AppId.APP_ID_SURVEY_ALLYNAV || AppHelper.getConfig() == AppId.APP_ID_SURVEY_ALLYNAV_LOGO) {
			extendPoleLength = 0.125;
		}
		else if (AppHelper.getConfig() == AppId.APP_ID_SURVEY_MERIDIAN) {
	    extendPoleLength = 0.13;
		}
		else {
			extendPoleLength = 0.12;
		}

		// The three listed device models are switched to full screen and the TPS device type on
		// every reset, before the file is read, so file values can still replace both.
		String deviceModel = Build.MODEL;
		if ("ALPHA_Y".equalsIgnoreCase(deviceModel) || "FOIF_TSPAD".equalsIgnoreCase(deviceModel) || "Alpha_T_Android".equalsIgnoreCase(deviceModel)) {
			setFullScreen(true);
			deviceType = DeviceCategory.TYPE_TPS;
		}
	}

	/**
	 * Always reports true; it checks no state.
	 */
	public boolean isReady() {
		return true;
	}
}
