/*
 * Builds the lists of entries shown in the main menu grid and turns a tapped entry into an Intent,
 * a dialog or a command sequence. Each builder picks entries from the app configuration
 * (AppHelper.getConfig()), the connected device model, its command type, tilt mode, laser type and
 * link type, and loadMenuItems hands the result to the shared CustomMenuGridAdapter. When an entry
 * is tapped, launchMenuItem asks resolveMenuIntent, which tries the project, device, survey and
 * tools groups in that order, limited by the currentMenuType that the last builder left behind.
 * Device entries go through the static buildMenuIntent, which other screens can also call.
 * isRepeatedClick gives callers a time-based debounce for double taps.
 */
package com.melvilor.splash;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import com.alpha.surpro.R;
import com.goodsurvey.tiltlaserlibrary.TiltLaserMethod;
import com.umeng.analytics.MobclickAgent;
import com.melvilor.base.AppHelper;
import com.melvilor.base.AppId;
import com.melvilor.base.MenuStyle;
import com.melvilor.base.TextUtil;
import com.melvilor.base.ToolsInputAngleActivity;
import com.melvilor.base.custom.CustomMenuGridAdapter;
import com.melvilor.base.custom.FileSelectActivity;
import com.melvilor.base.widget.CustomCheckButton;
import com.melvilor.base.widget.CustomEditTextLayout;
import com.melvilor.base.widget.MessageDialog;
import com.melvilor.coordconvert.ItrfType;
import com.melvilor.custom.AzimuthSurveyActivity;
import com.melvilor.custom.GnssMetrologyVerificationActivity;
import com.melvilor.custom.TpsMetrologyVerificationActivity;
import com.melvilor.device.command.CommandDeviceType;
import com.melvilor.device.command.CommandItem;
import com.melvilor.device.command.CommandParseType;
import com.melvilor.device.command.CommandSendActivity;
import com.melvilor.device.command.CommandType;
import com.melvilor.device.command.DeviceCommand;
import com.melvilor.device.command.DeviceLinkManager;
import com.melvilor.device.command.DeviceLinkType;
import com.melvilor.device.command.DeviceManager;
import com.melvilor.device.command.DeviceModel;
import com.melvilor.device.command.DirectionTypeRegistry;
import com.melvilor.device.command.FactoryType;
import com.melvilor.device.command.GecnCommand;
import com.melvilor.device.command.NtripCommandSender;
import com.melvilor.device.command.TiltSurveyDevice;
import com.melvilor.device.connect.DeviceConnectActivity;
import com.melvilor.device.connect.DeviceSettingConnectActivity;
import com.melvilor.device.connect.WifiConnectHelper;
import com.melvilor.device.laser.LaserAimCorrectionActivity_GoodSurvey;
import com.melvilor.device.laser.LaserAimCorrectionActivity_TX;
import com.melvilor.device.laser.LaserCalibrationActivity_GoodSurvey;
import com.melvilor.device.laser.LaserCalibrationActivity_TX;
import com.melvilor.device.laser.LaserRangingActivity;
import com.melvilor.device.ntrip.ConnectMode;
import com.melvilor.device.ntrip.NtripClient;
import com.melvilor.device.setting.BaseModeSettingActivity;
import com.melvilor.device.setting.CameraCalibrationActivity_Alpha;
import com.melvilor.device.setting.ComConfigSettingActivity;
import com.melvilor.device.setting.ComConfigSettingActivity_SV100;
import com.melvilor.device.setting.DeviceCorsLoginActivity;
import com.melvilor.device.setting.DeviceCorsLoginActivity_Tersus;
import com.melvilor.device.setting.DeviceInformationActivity;
import com.melvilor.device.setting.DeviceSettingActivity;
import com.melvilor.device.setting.DeviceWifiSettingActivity;
import com.melvilor.device.setting.DeviceWorkModeConfigManageActivity;
import com.melvilor.device.setting.EBubbleCalibrationActivity_South;
import com.melvilor.device.setting.EBubbleCalibrationActivity_Tersus;
import com.melvilor.device.setting.FunctionRegisterActivity;
import com.melvilor.device.setting.ImuCalibrationActivity_Alpha;
import com.melvilor.device.setting.InstrumentRegisterActivity;
import com.melvilor.device.setting.InstrumentRegisterActivity_ComNav;
import com.melvilor.device.setting.InstrumentRegisterActivity_TX;
import com.melvilor.device.setting.NmeaConfigSettingActivity_GoodSurvey;
import com.melvilor.device.setting.NmeaConfigSettingActivity_GuoQing;
import com.melvilor.device.setting.NmeaConfigSettingActivity_TX;
import com.melvilor.device.setting.NmeaConfigSettingActivity_Tersus;
import com.melvilor.device.setting.RecordStaticDataActivity_ComNav;
import com.melvilor.device.setting.RecordStaticDataActivity_GoodSurvey_K6;
import com.melvilor.device.setting.RecordStaticDataActivity_SV100;
import com.melvilor.device.setting.RecordStaticDataActivity_Unicode;
import com.melvilor.device.setting.RoverModeSettingActivity;
import com.melvilor.device.setting.SdkRegisterActivity_GoodSurvey;
import com.melvilor.device.setting.StaticSettingActivity;
import com.melvilor.device.setting.StaticSettingActivity_Alpha;
import com.melvilor.device.setting.StaticSettingActivity_HiTarget;
import com.melvilor.device.setting.StaticSettingActivity_ZX;
import com.melvilor.device.setting.TiltSurveyAccuracyTestActivity;
import com.melvilor.device.setting.TiltSurveyCalibrationActivity;
import com.melvilor.device.setting.WorkModeSettingActivity_Singular;
import com.melvilor.device.tps.command.TpsConnectManager;
import com.melvilor.device.tps.command.TpsDeviceCommand;
import com.melvilor.device.tps.setting.TpsFreeSetupSettingActivity;
import com.melvilor.device.tps.setting.TpsHeightTransferSettingActivity;
import com.melvilor.device.tps.setting.TpsOrientateToLineSettingActivity;
import com.melvilor.device.tps.setting.TpsOrientationSetupSettingActivity;
import com.melvilor.layer.LayerSettingActivity;
import com.melvilor.lineroadlib.RoadStakeType;
import com.melvilor.project.EntityCodeLibraryActivity;
import com.melvilor.project.FileManageActivity;
import com.melvilor.project.ProjectDetailsActivity;
import com.melvilor.project.ProjectManageActivity;
import com.melvilor.project.ProjectManager;
import com.melvilor.project.config.CadConfig;
import com.melvilor.project.data.PointLibraryActivityV2;
import com.melvilor.project.data.PointMode;
import com.melvilor.project.data.StakeoutPointManager;
import com.melvilor.project.format.DataFormatExportActivityV2;
import com.melvilor.project.format.DataFormatImportActivityV2;
import com.melvilor.project.format.DataFormatImportActivityV2;
import com.melvilor.project.format.FormatFieldList;
import com.melvilor.setting.SurveyRangeSettingActivity;
import com.melvilor.setting.coordsystem.CoordSystemManager2;
import com.melvilor.setting.coordsystem.EditCoordinateSystemActivity;
import com.melvilor.setting.coordsystem.SystemType;
import com.melvilor.setting.correct.BaseCorrectCalculateActivity;
import com.melvilor.setting.correct.BaseCorrectParameterCalculateActivity;
import com.melvilor.setting.correct.CalibrationModelSettingActivity;
import com.melvilor.setting.correct.GridToGroundCalculateActivity;
import com.melvilor.setting.correct.OffsetPointCorrectCalculateActivity;
import com.melvilor.setting.correct.TransformParameterActivity;
import com.melvilor.software.AboutProgramActivity;
import com.melvilor.software.CustomFunctionManageActivity;
import com.melvilor.software.CustomFunctionStore;
import com.melvilor.software.SunNavSimPayActivity;
import com.melvilor.software.TenantAppConfig;
import com.melvilor.software.settings.PilingCorrectConfig;
import com.melvilor.software.settings.DeviceConnectConfig;
import com.melvilor.software.settings.NtripCorsConfig;
import com.melvilor.software.settings.SystemConfig;
import com.melvilor.software.setting.SettingSoftwareActivity;
import com.melvilor.survey.LaserSurveyActivity_TX;
import com.melvilor.survey.MainCadStakeoutActivity;
import com.melvilor.survey.MainPointSurveyActivity;
import com.melvilor.survey.PhotoSurveyActivity_TX;
import com.melvilor.survey.curve.CurveLibraryActivity;
import com.melvilor.survey.display.FunctionDispatcher;
import com.melvilor.survey.display.FunctionType;
import com.melvilor.survey.electric.ElectricTowerStakeActivity;
import com.melvilor.survey.electric.PolylineLibraryActivity;
import com.melvilor.survey.piling.MainPilingStakeoutActivity;
import com.melvilor.survey.record.ControlPointSurveyActivity;
import com.melvilor.survey.record.TextPointSurveyActivity;
import com.melvilor.survey.record.TpsAngleOffsetPointSurveyActivity;
import com.melvilor.survey.record.TpsCylinderOffsetPointSurveyActivity;
import com.melvilor.survey.record.TpsDistanceOffsetPointSurveyActivity;
import com.melvilor.survey.record.TpsMultiplePointSurveyActivity;
import com.melvilor.survey.record.TpsPlaneOffsetPointSurveyActivity;
import com.melvilor.survey.record.TpsPointSurveyActivity;
import com.melvilor.survey.record.TpsRemoteHeightSurveyActivity;
import com.melvilor.survey.road.RoadBridgeLibraryManageActivity;
import com.melvilor.survey.road.RoadLibraryActivity;
import com.melvilor.survey.road.RoadManager;
import com.melvilor.survey.sample.SamplePlotLibraryActivity;
import com.melvilor.survey.stakeout.ExcavationLineLibraryActivity;
import com.melvilor.survey.stakeout.LineLibraryType;
import com.melvilor.survey.stakeout.StakeoutLineLibraryActivity;
import com.melvilor.survey.triangle.StakeTriangleController;
import com.melvilor.survey.triangle.TriangleLibraryActivity;
import com.melvilor.tools.FtpServiceActivity;
import com.melvilor.tools.ToolsABLineActivity;
import com.melvilor.tools.ToolsAreaCalculateActivity;
import com.melvilor.tools.ToolsAverageCalculateActivity;
import com.melvilor.tools.ToolsAzimuthAngleActivity;
import com.melvilor.tools.ToolsCalculatorActivity;
import com.melvilor.tools.ToolsCircleCenterCalculateActivity;
import com.melvilor.tools.ToolsEqualPointCalculateActivity;
import com.melvilor.tools.ToolsExtendPointCalculateActivity;
import com.melvilor.tools.ToolsFourKnownPointCalculateActivity;
import com.melvilor.tools.ToolsIncludedAngleActivity;
import com.melvilor.tools.ToolsOffSetAngleActivity;
import com.melvilor.tools.ToolsOffsetPointCalculateActivity;
import com.melvilor.tools.ToolsRefreshAdjustStationActivity;
import com.melvilor.tools.ToolsSpaceDistanceActivity;
import com.melvilor.tools.ToolsTecMapActivity;
import com.melvilor.tools.ToolsTecMapActivity_hu;
import com.melvilor.tools.ToolsTransformCoordinateActivity;
import com.melvilor.tools.ToolsTwoPointLineAngleCalculateActivity;
import com.melvilor.tools.ToolsTwoPointTwoAngleCalculateActivity;
import com.melvilor.tools.ToolsTwoPointTwoLineCalculateActivity;
import com.melvilor.tools.ToolsVolumeCalculateActivity;

import app.survey.config.RtkConfig;
import app.survey.config.DataLinkType;
import app.survey.config.NtripConfig;
import app.survey.config.ReceiverConfig;
import app.survey.config.TiltMode;
import app.survey.config.WorkMode;
import app.device.link.ConnectListener;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Instance methods share menuAdapter and currentMenuType, so a menu must be loaded through
 * loadMenuItems before launchMenuItem can resolve its entries correctly. The static builders and
 * buildMenuIntent only read global singletons such as DeviceManager, DeviceCommand and
 * DeviceLinkManager, so they can be called without an instance and give the same device entries
 * this menu shows.
 */
public class MainMenuController
{
	/**
	 * Group of the menu most recently built: MENU_TYPE_MAIN_PROJECT, MAIN_DEVICE, MAIN_SURVEY,
	 * MAIN_TOOLS, or MENU_TYPE_NULL for a mixed list. resolveMenuIntent uses it to decide which
	 * group switches to try, and MENU_TYPE_NULL opens all of them. While it is still null (no menu
	 * loaded yet) none of the group blocks match and every entry resolves to null.
	 */
	protected MenuType	currentMenuType = null;

	/**
	 * Created once in the constructor and reused for every menu; loadMenuItems only swaps its
	 * list, style and group flag. If construction threw it stays null: loadMenuItems and
	 * launchMenuItem then return early, while setMenuSelection, setMenuItemLongClickListener,
	 * getMenuColumnCount and getMenuItemCount use it without a check and so need a successfully
	 * built adapter.
	 */
	private CustomMenuGridAdapter menuAdapter = null;
	/**
	 * Host activity used as the Context for most Intents and as the starter for startActivity and
	 * startActivityForResult, so results from the settings and custom-function screens come back
	 * to this activity.
	 */
	private Activity activity = null;
	
	/**
	 * Time in milliseconds of the last tap accepted by isRepeatedClick; together with
	 * lastClickedType it forms the debounce state, and it is only updated when a tap is not
	 * treated as a repeat.
	 */
	private long	lastClickTime = 0;
	private MenuType lastClickedType = null;


	/**
	 * Package-private, so only code in this package can build a controller. An exception while
	 * creating the adapter is printed and swallowed, leaving menuAdapter null rather than failing
	 * the host activity.
	 */
	MainMenuController(Activity activity)
	{
		this.activity = activity;
		
		TiltLaserMethod.isActivated();
		
		try
		{
			menuAdapter = new CustomMenuGridAdapter();
		}
		catch (Exception e)
		{
			e.printStackTrace();	
		}
	}

	/**
	 * Builds the project group and marks currentMenuType as MENU_TYPE_MAIN_PROJECT, so
	 * resolveMenuIntent applies the project-load gate and the project switch to these entries. The
	 * insertion order is the display order. Example: on a TPS device with a local coordinate
	 * system, neither the conversion parameter, station calibration, grid-to-ground nor offset
	 * point entries are added, because all of them sit inside the non-TPS branches.
	 */
	protected ArrayList<MenuType>	buildProjectMenu()
	{
		currentMenuType = MenuType.MENU_TYPE_MAIN_PROJECT;
		
		ArrayList<MenuType>	listTitle = new ArrayList<MenuType>();
		listTitle.add(MenuType.MENU_TYPE_PROJECT_MANAGE);
		// The data-file entry is offered only for the two map configurations and the ZX and
		// AlphaGeo families; other configurations go straight from project management to the
		// GNSS-only entries.
		if (AppHelper.getConfig() == AppId.APP_ID_SURVEY_DI_MAP || AppHelper.getConfig() == AppId.APP_ID_SURVEY_CLOUD_MAP || 
				AppHelper.getConfig().isZxFamily() || AppHelper.getConfig().isAlphaGeo())
		{
			listTitle.add(MenuType.MENU_TYPE_PROJECT_FILE);
		}
		
		// Conversion parameters are only offered when the coordinate system type is
		// SYSTEM_TYPE_LOCAL, and station calibration only when the configuration is enabled; both
		// are skipped on TPS devices.
		if (!AppHelper.isTpsDevice())
		{
			if (CoordSystemManager2.getInstance().getSystemType() == SystemType.SYSTEM_TYPE_LOCAL)
			{
				listTitle.add(MenuType.MENU_TYPE_PROJECT_CALCULATE_CONVERT_PARAMETER);
			}
			
			if(AppHelper.getConfig().isEnabled())
			{
				listTitle.add(MenuType.MENU_TYPE_PROJECT_STATION_CALIBRATION);
			}
		}
		listTitle.add(MenuType.MENU_TYPE_PROJECT_COORDINATE_SYSTEM);
		listTitle.add(MenuType.MENU_TYPE_PROJECT_POINT_LIBRARY);
		listTitle.add(MenuType.MENU_TYPE_PROJECT_CODE_LIBRARY);

		listTitle.add(MenuType.MENU_TYPE_PROJECT_IMPORT);
		listTitle.add(MenuType.MENU_TYPE_PROJECT_EXPORT);
		listTitle.add(MenuType.MENU_TYPE_PROJECT_SURVEY_RANGE_SETTING);
		// Grid-to-ground needs a non-TPS, non-customizable configuration; offset point calibration
		// additionally needs an enabled configuration outside the ZX, TERSUS and compact-pad
		// families.
		if (!AppHelper.isTpsDevice() && !AppHelper.getConfig().isCustomizable())
		{
			listTitle.add(MenuType.MENU_TYPE_PROJECT_GRID_TO_GROUND);
			if(AppHelper.getConfig().isEnabled() && !AppHelper.getConfig().isZxFamily() && !AppHelper.getConfig().isTersusFamily() && !AppHelper.getConfig().isCompactPad())
			{
				listTitle.add(MenuType.MENU_TYPE_PROJECT_OFFSET_POINT_CALIBRATION);
			}
		}
		
		listTitle.add(MenuType.MENU_TYPE_SETTING_LAYERS);
		listTitle.add(MenuType.MENU_TYPE_SOFTWARE_SETTING);
		// The three payment and market entries appear only for the cloud map configuration in the
		// Chinese custom language; resolveMenuIntent checks the cloud map configuration again
		// before building their web pages.
		if (AppHelper.getConfig() == AppId.APP_ID_SURVEY_CLOUD_MAP && AppHelper.isChineseCustomLanguage())
		{
			listTitle.add(MenuType.MENU_TYPE_SOFTWARE_CORS_PAY);
			listTitle.add(MenuType.MENU_TYPE_SOFTWARE_MARKET);
			listTitle.add(MenuType.MENU_TYPE_SOFTWARE_SIM_PAY);
		}
		// Configurations reported by isCloudOrPro() do not get the about entry.
		if (!AppHelper.getConfig().isCloudOrPro())
		{
			listTitle.add(MenuType.MENU_TYPE_SOFTWARE_ABOUT);
		}
		
		return listTitle;
	}
	
	/**
	 * Public and static so other screens can list the same device entries without a controller;
	 * unlike buildDeviceMainMenu it does not touch currentMenuType. A TPS device gets the TPS
	 * list, anything else the GNSS list chosen by device model.
	 */
	public static ArrayList<MenuType>	getDeviceMenuTypes()
	{
		if (AppHelper.isTpsDevice())
		{
			return buildTpsDeviceMenu();
		}

		return buildDeviceMenuForModel();
	}

	/**
	 * The five TPS entries are fixed; each of them except communication is checked against the TPS
	 * connection in buildMenuIntent.
	 */
	private static ArrayList<MenuType>	buildTpsDeviceMenu()
	{
		ArrayList<MenuType>	listTitle = new ArrayList<MenuType>();
		listTitle.add(MenuType.MENU_TYPE_TPS_DEVICE_COMMUNICATION);
		listTitle.add(MenuType.MENU_TYPE_TPS_DEVICE_ORIENTATION);
		listTitle.add(MenuType.MENU_TYPE_TPS_DEVICE_AUTO_SETUP);
		listTitle.add(MenuType.MENU_TYPE_TPS_DEVICE_AXIS_LINE);
		listTitle.add(MenuType.MENU_TYPE_TPS_DEVICE_HEIGHT_TRANSFER);
		
		// The TPS settings entry appears only while the TPS link is offline or the instrument
		// command set uses DMS angles, and buildMenuIntent opens it without a connection check.
		if (TpsConnectManager.getInstance().isOffline() || TpsDeviceCommand.getInstance().usesDmsAngle())
		{
			listTitle.add(MenuType.MENU_TYPE_TPS_DEVICE_SETTING);
		}

		return listTitle;
	}

	/**
	 * Starts every GNSS device list with the communication entry, then appends the model-specific
	 * part. A model not listed in the switch keeps only that single entry. buildMenuIntent also
	 * calls this to count entries for MENU_TYPE_DEVICE_SETTING: a list of at most two entries
	 * sends the user straight to rover settings.
	 */
	private static ArrayList<MenuType>	buildDeviceMenuForModel()
	{
		ArrayList<MenuType>	listTitle = new ArrayList<MenuType>();
		
		listTitle.add(MenuType.MENU_TYPE_DEVICE_COMMUNICATION);
		
		// Switching on an enum throws NullPointerException when the value is null, so
		// getDeviceTypeValue must return a model for this method to work.
		DeviceModel deviceModel = DeviceLinkManager.getInstance().getDeviceTypeValue();
		switch (deviceModel)
		{
		// Models that share a builder get exactly the same entries; to give one model different
		// entries it has to be moved to its own case and builder.
		case TYPE_MODEL_GEO_RTK:
		case TYPE_MODEL_GEO_RTK_1:
		case TYPE_MODEL_GEO_RTK_2:
		case TYPE_MODEL_GEO_RTK_S321:
		case TYPE_MODEL_GEO_RTK_FOIF:
		case TYPE_MODEL_GEO_RTK_SR3:
			listTitle.addAll(buildGeoRtkMenu());
			break;
		case TYPE_MODEL_GEO_M1G2:
			listTitle.addAll(buildGeoM1g2Menu());
			break;
			
		// Handheld and local receivers share buildLocalGpsMenu, which offers rover mode only when
		// an external link is in use.
		case TYPE_MODEL_GPS_TB8_F9P:
		case TYPE_MODEL_HOWAY_P78P:
		case TYPE_MODEL_HOWAY_T38P:
		case TYPE_MODEL_SINGULAR_T8PRO:
		case TYPE_MODEL_SUNNAV_T200:
		case TYPE_MODEL_UNISTRING_UG905:
		case TYPE_MODEL_SOUTH_PAD:
		case TYPE_MODEL_PDA_LOVD:
		case TYPE_MODEL_LOCAL_GPS:
			listTitle.addAll(buildLocalGpsMenu());
			break;
							
		case TYPE_MODEL_FOIF_RTK_A30:
		case TYPE_MODEL_PENTAX_RTK_G5:
			listTitle.addAll(buildFoifPentaxMenu());
			break;
							
		case TYPE_MODEL_SOKKIA_RTK_GCX2_3:
		case TYPE_MODEL_SOKKIA_RTK_HIPERVR:
			listTitle.addAll(buildSokkiaMenu());
			break;
							
		case TYPE_MODEL_KQGEO_RTK_M8:
		case TYPE_MODEL_KQGEO_RTK_M8_MINI:
		case TYPE_MODEL_KQGEO_RTK_M8_PRO:
			listTitle.addAll(buildKqgeoMenu());
			break;
							
		case TYPE_MODEL_TRIMBLE_RTK_R2:
			listTitle.addAll(buildTrimbleMenu());
			break;
							
		case TYPE_MODEL_ZHD_RTK_V8_A8:
		case TYPE_MODEL_ZHD_RTK_IRTK5_A16:
		case TYPE_MODEL_ZHD_RTK_V30_A10:
		case TYPE_MODEL_ZHD_RTK_V60:
		case TYPE_MODEL_ZHD_RTK_V90_A12:
		case TYPE_MODEL_ZHD_RTK_V100:
		case TYPE_MODEL_ZHD_RTK_TS3:
			listTitle.addAll(buildZhdMenu());
			break;
							
		case TYPE_MODEL_TX_RTK:
		case TYPE_MODEL_TX_RTK_1:
			listTitle.addAll(buildTxRtkMenu());
			break;
							
		case TYPE_MODEL_GOOD_SURVEY_RTK_K6:
		case TYPE_MODEL_GOOD_SURVEY_RTK:
			listTitle.addAll(buildGoodSurveyMenu());
			break;

		case TYPE_MODEL_ZX_RTK:
			listTitle.addAll(buildZxRtkMenu());
			break;
			
		// NMEA-output receivers and several other models only get rover mode plus an optional
		// reset.
		case TYPE_MODEL_NMEA_FMI:
		case TYPE_MODEL_FGS_LITE:
		case TYPE_MODEL_HUACE_RTK:
		case TYPE_MODEL_NMEA0183:
		case TYPE_MODEL_GZG_GNSS_1:
		case TYPE_MODEL_GZG_GNSS_1P:
		case TYPE_MODEL_GZG_GNSS_1J:
		case TYPE_MODEL_GZG_GNSS_1JP:
		case TYPE_MODEL_EMLID_FORA_FIX2:
		case TYPE_MODEL_EMLID_REACH_RS2:
		case TYPE_MODEL_EMLID_REACH_RX:
		case TYPE_MODEL_EMLID_REACH_RS3:
		case TYPE_MODEL_EMLID_REACH_PDA:
		case TYPE_MODEL_PDA_TF6762:
		case TYPE_MODEL_EMLID_REACH_RS_M:
		case TYPE_MODEL_HUASI_GIM_MINI_4:
		case TYPE_MODEL_HUASI_GIM_MINI:
		case TYPE_MODEL_HUASI_GDM:
		case TYPE_MODEL_JIEBO_MINI_8:
		case TYPE_MODEL_NMEA_ZHD:
			listTitle.addAll(buildRoverResetMenu());
			break;
			
		case TYPE_MODEL_DA_DAO_RTK:
			listTitle.addAll(buildDaDaoRtkMenu());
			break;
			
		case TYPE_MODEL_ALLYNAV_RTK:
			listTitle.addAll(buildAllynavRtkMenu());
			break;
			
		case TYPE_MODEL_ALLYNAV_RTK_R10:
			listTitle.addAll(buildAllynavR10Menu());
			break;
			
		case TYPE_MODEL_COMNAV_RTK:
			listTitle.addAll(buildComnavRtkMenu());
			break;
							
		case TYPE_MODEL_SOUTH_RTK_HEX:
		case TYPE_MODEL_SOUTH_RTK_SIC_II:
		case TYPE_MODEL_SOUTH_RTK_SIC:
		case TYPE_MODEL_SOUTH_RTK_SIC_INS:
			listTitle.addAll(buildSouthRtkMenu());
			break;
							
		case TYPE_MODEL_SINGULAR_RTK_SV100:
		case TYPE_MODEL_SINGULAR_RTK_X1:
		case TYPE_MODEL_SINGULAR_RTK_E1:
			listTitle.addAll(buildSingularRtkMenu());
			break;
							
		case TYPE_MODEL_SINGULAR_RTK_P2:
			listTitle.addAll(buildSingularP2Menu());
			break;
							
		case TYPE_MODEL_SINGULAR_T8PRO_V2:
			listTitle.addAll(buildSingularT8ProV2Menu());
			break;
							
		case TYPE_MODEL_QXWZ_SDK:
			listTitle.addAll(buildQxwzMenu());
			break;
			
		case TYPE_MODEL_ALPHA_RTK:
			listTitle.addAll(buildAlphaRtkMenu());
			break;
			
		case TYPE_MODEL_TERSUS_RTK:
			listTitle.addAll(buildTersusMenu());
			break;
			
		case TYPE_MODEL_NORTH_RTK:
			listTitle.addAll(buildNorthRtkMenu());
			break;
			
		case TYPE_MODEL_ICEGPS_RTK:
			listTitle.addAll(buildIcegpsMenu());
			break;
			
		case TYPE_MODEL_GUOQING_RTK:
			listTitle.addAll(buildGuoqingMenu());
			break;
			
		case TYPE_MODEL_HI_TARGET_RTK:
		case TYPE_MODEL_ZHD_RTK_V200:
			listTitle.addAll(buildHiTargetMenu());
			break;
			
		// Unlisted models, including any added to DeviceModel later, fall here and keep only the
		// communication entry.
		default:
			break;
		}
		
		return listTitle;
	}

	/**
	 * Rover mode is always present; reset is added only when the current command set reports reset
	 * support, which buildMenuIntent relies on when it asks for the reset command list.
	 */
	private static ArrayList<MenuType>	buildRoverResetMenu()
	{
		ArrayList<MenuType>	listTitle = new ArrayList<MenuType>();
		
		listTitle.add(MenuType.MENU_TYPE_DEVICE_WORKING_MODE_ROVER);
		if (DeviceCommand.getInstance().isResetSupported())
		{
			listTitle.add(MenuType.MENU_TYPE_DEVICE_RESET);
		}
		
		return listTitle;
	}

	/**
	 * The entries depend on which command set drives the receiver. TYPE_COMMAND_GOOD_SURVEY gets
	 * base, static and a settings entry; TYPE_COMMAND_GOOD_SURVEY_K6 gets static recording for
	 * four configurations, laser ranging, NMEA settings and reset. Any other command type ends up
	 * with rover, the optional sensor and laser entries, information and registration, which is
	 * always last.
	 */
	private static ArrayList<MenuType>	buildGoodSurveyMenu()
	{
		ArrayList<MenuType>	listTitle = new ArrayList<MenuType>();

		listTitle.add(MenuType.MENU_TYPE_DEVICE_WORKING_MODE_ROVER);
		if (DeviceCommand.getInstance().getCommandType() == CommandType.TYPE_COMMAND_GOOD_SURVEY)
		{
			listTitle.add(MenuType.MENU_TYPE_DEVICE_WORKING_MODE_BASE);
			listTitle.add(MenuType.MENU_TYPE_DEVICE_WORKING_MODE_STATIC);
		}
		else if (DeviceCommand.getInstance().getCommandType() == CommandType.TYPE_COMMAND_GOOD_SURVEY_K6)
		{
			if (AppHelper.getConfig().isAlphaGeo() ||
					AppHelper.getConfig() == AppId.APP_ID_SURVEY_GOOD_SURVEY || 
					AppHelper.getConfig() == AppId.APP_ID_SURVEY_MERIDIAN ||
					AppHelper.getConfig() == AppId.APP_ID_SURVEY_MERIDIAN_NFIELD)
			{
				listTitle.add(MenuType.MENU_TYPE_DEVICE_STATIC_SURVEY);
			}
		}
		
		// Sensor adjustment is offered only when the tilt mode is TiltSurvey, matching the branch
		// buildMenuIntent takes for MENU_TYPE_DEVICE_ADJUST_SENSOR.
		if (DeviceManager.getInstance().getTiltMode() == TiltMode.TiltSurvey)
		{
			listTitle.add(MenuType.MENU_TYPE_DEVICE_ADJUST_SENSOR);
		}
		
		// Laser correction appears whenever some laser is reported; buildMenuIntent then chooses
		// the SDK calibration or command-set screen from the laser type.
		if (DeviceManager.getInstance().getLaserType() != CommandDeviceType.TYPE_NULL)
		{
			listTitle.add(MenuType.MENU_TYPE_DEVICE_LASER_CORRECTION);
		}
	
		listTitle.add(MenuType.MENU_TYPE_DEVICE_INFORMATION);
		if (DeviceCommand.getInstance().getCommandType() == CommandType.TYPE_COMMAND_GOOD_SURVEY)
		{
			listTitle.add(MenuType.MENU_TYPE_DEVICE_SETTING);
		}
		else if (DeviceCommand.getInstance().getCommandType() == CommandType.TYPE_COMMAND_GOOD_SURVEY_K6)
		{
			if (DeviceManager.getInstance().getLaserType() != CommandDeviceType.TYPE_NULL)
			{
				listTitle.add(MenuType.MENU_TYPE_TOOLS_LASER_RANGING);
			}
			listTitle.add(MenuType.MENU_TYPE_DEVICE_NMEA_SETTING);
			listTitle.add(MenuType.MENU_TYPE_DEVICE_RESET);
		}
		
		listTitle.add(MenuType.MENU_TYPE_DEVICE_REGISTER);
		return listTitle;
	}

	/**
	 * The rtkConfig remark acts as a list of supported work modes tested with substring matches;
	 * an empty or null remark is treated locally as supporting all three, without writing back to
	 * the config. Example: remark "ROVER|STATIC" gives rover (always added), static, but no base
	 * entry.
	 */
	private static ArrayList<MenuType>	buildGeoRtkMenu()
	{
		ArrayList<MenuType>	listTitle = new ArrayList<MenuType>();
		listTitle.add(MenuType.MENU_TYPE_DEVICE_WORKING_MODE_ROVER);
		String	strWorkModel = DeviceManager.getInstance().rtkConfig.remark;
		if (strWorkModel == null || strWorkModel.isEmpty())
		{
			strWorkModel = "BASE|ROVER|STATIC";
		}
		
		if (strWorkModel.contains("BASE"))
		{
			listTitle.add(MenuType.MENU_TYPE_DEVICE_WORKING_MODE_BASE);
		}
		
		if (strWorkModel.contains("STATIC"))
		{
			listTitle.add(MenuType.MENU_TYPE_DEVICE_WORKING_MODE_STATIC);
		}
		
		if (DeviceManager.getInstance().getTiltMode() == TiltMode.TiltSurvey)
		{
			listTitle.add(MenuType.MENU_TYPE_DEVICE_ADJUST_SENSOR);
		}
		
		listTitle.add(MenuType.MENU_TYPE_DEVICE_INFORMATION);
		listTitle.add(MenuType.MENU_TYPE_DEVICE_SETTING);
		
		// Work-mode configuration management is only for the cloud map configuration, as in the
		// other builders that offer it.
		if (AppHelper.getConfig() == AppId.APP_ID_SURVEY_CLOUD_MAP)
		{
			listTitle.add(MenuType.MENU_TYPE_DEVICE_CONFIG_MANAGE);
		}

		if (DeviceCommand.getInstance().isResetSupported())
		{
			listTitle.add(MenuType.MENU_TYPE_DEVICE_RESET);
		}
		
		listTitle.add(MenuType.MENU_TYPE_DEVICE_REGISTER);
		
		// The SIM payment entry is only added for PING_GIS, and buildMenuIntent returns null for
		// it in any other configuration.
		if (AppHelper.getConfig() == AppId.APP_ID_SURVEY_PING_GIS)
		{
			listTitle.add(MenuType.MENU_TYPE_DEVICE_SIM_PAY);
		}
		
		return listTitle;
	}
	
	private static ArrayList<MenuType>	buildNorthRtkMenu()
	{
		// Fixed rover and base entries with an optional reset; no information or settings entries
		// are offered for this model.
		ArrayList<MenuType>	listTitle = new ArrayList<MenuType>();
		listTitle.add(MenuType.MENU_TYPE_DEVICE_WORKING_MODE_ROVER);
		listTitle.add(MenuType.MENU_TYPE_DEVICE_WORKING_MODE_BASE);
		
		if (DeviceCommand.getInstance().isResetSupported())
		{
			listTitle.add(MenuType.MENU_TYPE_DEVICE_RESET);
		}

		return listTitle;
	}

	private static ArrayList<MenuType>	buildGuoqingMenu()
	{
		// Eight fixed entries with no capability checks, including reset even without
		// isResetSupported, and information placed last.
		ArrayList<MenuType>	listTitle = new ArrayList<MenuType>();
		listTitle.add(MenuType.MENU_TYPE_DEVICE_WORKING_MODE_ROVER);
		listTitle.add(MenuType.MENU_TYPE_DEVICE_WORKING_MODE_BASE);
		
		listTitle.add(MenuType.MENU_TYPE_DEVICE_ADJUST_SENSOR);
		
		listTitle.add(MenuType.MENU_TYPE_DEVICE_NMEA_SETTING);
		
		listTitle.add(MenuType.MENU_TYPE_DEVICE_SETTING);

		listTitle.add(MenuType.MENU_TYPE_DEVICE_RESET);
		
		listTitle.add(MenuType.MENU_TYPE_DEVICE_REGISTER);
	
		listTitle.add(MenuType.MENU_TYPE_DEVICE_INFORMATION);
		
		return listTitle;
	}
	
	//Hi-Target
	private static ArrayList<MenuType>	buildHiTargetMenu()
	{
		// Modes and sensor adjustment are fixed; the CORS login entry depends only on the Chinese
		// custom language, and buildMenuIntent then picks its dialog by command type.
		ArrayList<MenuType>	listTitle = new ArrayList<MenuType>();
		listTitle.add(MenuType.MENU_TYPE_DEVICE_WORKING_MODE_ROVER);
		listTitle.add(MenuType.MENU_TYPE_DEVICE_WORKING_MODE_BASE);
		listTitle.add(MenuType.MENU_TYPE_DEVICE_WORKING_MODE_STATIC);

		listTitle.add(MenuType.MENU_TYPE_DEVICE_ADJUST_SENSOR);

		if(AppHelper.isChineseCustomLanguage())
		{
			listTitle.add(MenuType.MENU_TYPE_DEVICE_CORS_LOGIN);
		}

		listTitle.add(MenuType.MENU_TYPE_DEVICE_SETTING);
		
		if (DeviceCommand.getInstance().isResetSupported())
		{
			listTitle.add(MenuType.MENU_TYPE_DEVICE_RESET);
		}
		listTitle.add(MenuType.MENU_TYPE_DEVICE_REGISTER);
	
		listTitle.add(MenuType.MENU_TYPE_DEVICE_INFORMATION);
		
		return listTitle;
	}
	
	//icegps
	private static ArrayList<MenuType>	buildIcegpsMenu()
	{
		// For CUSTOMIZE_A a communication-setting entry is added in front; this is
		// MENU_TYPE_DEVICE_SETTING_COMMUNICATION, separate from the MENU_TYPE_DEVICE_COMMUNICATION
		// entry buildDeviceMenuForModel already placed first.
		ArrayList<MenuType>	listTitle = new ArrayList<MenuType>();
		if (AppHelper.getConfig() == AppId.APP_ID_SURVEY_CUSTOMIZE_A)
		{
			listTitle.add(MenuType.MENU_TYPE_DEVICE_SETTING_COMMUNICATION);
		}
		
		listTitle.add(MenuType.MENU_TYPE_DEVICE_WORKING_MODE_ROVER);
		listTitle.add(MenuType.MENU_TYPE_DEVICE_WORKING_MODE_BASE);
		
		listTitle.add(MenuType.MENU_TYPE_DEVICE_ADJUST_SENSOR);
		
		// Wi-Fi configuration is likewise limited to the CUSTOMIZE_A configuration.
		if (AppHelper.getConfig() == AppId.APP_ID_SURVEY_CUSTOMIZE_A)
		{
			listTitle.add(MenuType.MENU_TYPE_DEVICE_WIFI_SETTING);
		}

		return listTitle;
	}

	/**
	 * Like buildGeoRtkMenu, but the base entry also needs at least one base data link type.
	 * Example: an empty remark becomes "BASE|ROVER|STATIC", yet with no base link types only rover
	 * and static are added.
	 */
	private static ArrayList<MenuType>	buildZxRtkMenu()
	{
		ArrayList<MenuType>	listTitle = new ArrayList<MenuType>();
		listTitle.add(MenuType.MENU_TYPE_DEVICE_WORKING_MODE_ROVER);
		String	strWorkModel = DeviceManager.getInstance().rtkConfig.remark;
		if (strWorkModel == null || strWorkModel.isEmpty())
		{
			strWorkModel = "BASE|ROVER|STATIC";
		}
		
		if (DeviceManager.getInstance().getDataLinkTypes(WorkMode.Base).size() > 0 && strWorkModel.contains("BASE"))
		{
			listTitle.add(MenuType.MENU_TYPE_DEVICE_WORKING_MODE_BASE);
		}
		
		if (strWorkModel.contains("STATIC"))
		{
			listTitle.add(MenuType.MENU_TYPE_DEVICE_WORKING_MODE_STATIC);
		}
		
		if (DeviceManager.getInstance().getTiltMode() == TiltMode.TiltSurvey)
		{
			listTitle.add(MenuType.MENU_TYPE_DEVICE_ADJUST_SENSOR);
		}

		// The CORS login entry is limited to the ZX_KPL configuration in the Chinese custom
		// language.
		if (AppHelper.isChineseCustomLanguage())
		{
			if (AppHelper.getConfig() == AppId.APP_ID_SURVEY_ZX_KPL_SURVEY)
			{
				listTitle.add(MenuType.MENU_TYPE_DEVICE_CORS_LOGIN);
			}
		}
		
		listTitle.add(MenuType.MENU_TYPE_DEVICE_INFORMATION);
		listTitle.add(MenuType.MENU_TYPE_DEVICE_SETTING);
		
		// Laser correction is added only when a laser type is reported; the reset and registration
		// entries follow it.
		if (DeviceManager.getInstance().getLaserType() != CommandDeviceType.TYPE_NULL)
		{
			listTitle.add(MenuType.MENU_TYPE_DEVICE_LASER_CORRECTION);
		}

		if (DeviceCommand.getInstance().isResetSupported())
		{
			listTitle.add(MenuType.MENU_TYPE_DEVICE_RESET);
		}
		
		listTitle.add(MenuType.MENU_TYPE_DEVICE_REGISTER);

		// Function registration is offered for the ZX family and the MERIDIAN configuration, and
		// buildMenuIntent opens it after the usual connection check.
		if (AppHelper.getConfig().isZxFamily() || AppHelper.getConfig() == AppId.APP_ID_SURVEY_MERIDIAN)
		{
			listTitle.add(MenuType.MENU_TYPE_DEVICE_FUNCTION_REGISTER);
		}
		
		return listTitle;
	}

	/**
	 * Same remark and base-link rules as buildZxRtkMenu, plus an NMEA settings entry and, when a
	 * laser is present, both laser correction and laser calibration.
	 */
	private static ArrayList<MenuType>	buildTxRtkMenu()
	{
		ArrayList<MenuType>	listTitle = new ArrayList<MenuType>();
		listTitle.add(MenuType.MENU_TYPE_DEVICE_WORKING_MODE_ROVER);
		String	strWorkModel = DeviceManager.getInstance().rtkConfig.remark;
		if (strWorkModel == null || strWorkModel.isEmpty())
		{
			strWorkModel = "BASE|ROVER|STATIC";
		}
		
		if (DeviceManager.getInstance().getDataLinkTypes(WorkMode.Base).size() > 0 && strWorkModel.contains("BASE"))
		{
			listTitle.add(MenuType.MENU_TYPE_DEVICE_WORKING_MODE_BASE);
		}
		
		if (strWorkModel.contains("STATIC"))
		{
			listTitle.add(MenuType.MENU_TYPE_DEVICE_WORKING_MODE_STATIC);
		}
		
		if (DeviceManager.getInstance().getTiltMode() == TiltMode.TiltSurvey)
		{
			listTitle.add(MenuType.MENU_TYPE_DEVICE_ADJUST_SENSOR);
		}

		// CORS login here needs the Chinese custom language and the Taixuan family, and is held
		// back for the cloud map configuration.
		if (AppHelper.isChineseCustomLanguage() && AppHelper.getConfig().isTaixuanFamily())
		{
			if (AppHelper.getConfig() != AppId.APP_ID_SURVEY_CLOUD_MAP)
			{
				listTitle.add(MenuType.MENU_TYPE_DEVICE_CORS_LOGIN);
			}
		}
		
		listTitle.add(MenuType.MENU_TYPE_DEVICE_INFORMATION);
		listTitle.add(MenuType.MENU_TYPE_DEVICE_SETTING);
		listTitle.add(MenuType.MENU_TYPE_DEVICE_NMEA_SETTING);
		
		if (DeviceManager.getInstance().getLaserType() != CommandDeviceType.TYPE_NULL)
		{
			listTitle.add(MenuType.MENU_TYPE_DEVICE_LASER_CORRECTION);
			listTitle.add(MenuType.MENU_TYPE_DEVICE_LASER_CALIBRATION);
		}
		
		if (AppHelper.getConfig() == AppId.APP_ID_SURVEY_CLOUD_MAP)
		{
			listTitle.add(MenuType.MENU_TYPE_DEVICE_CONFIG_MANAGE);
		}

		if (DeviceCommand.getInstance().isResetSupported())
		{
			listTitle.add(MenuType.MENU_TYPE_DEVICE_RESET);
		}
		
		listTitle.add(MenuType.MENU_TYPE_DEVICE_REGISTER);
	
		return listTitle;
	}

	/**
	 * Modes and sensor adjustment are fixed. Factory reset is always appended, unlike the normal
	 * reset, which still depends on isResetSupported.
	 */
	private static ArrayList<MenuType>	buildTersusMenu()
	{
		ArrayList<MenuType>	listTitle = new ArrayList<MenuType>();
		listTitle.add(MenuType.MENU_TYPE_DEVICE_WORKING_MODE_ROVER);
		listTitle.add(MenuType.MENU_TYPE_DEVICE_WORKING_MODE_BASE);
		listTitle.add(MenuType.MENU_TYPE_DEVICE_WORKING_MODE_STATIC);
		listTitle.add(MenuType.MENU_TYPE_DEVICE_ADJUST_SENSOR);
		
		// Bubble calibration, CORS login and the TAP entry are only added for the TERSUS family
		// configuration; other configurations using this receiver skip straight to settings.
		if (AppHelper.getConfig().isTersusFamily())
		{
			listTitle.add(MenuType.MENU_TYPE_DEVICE_EBUBBLE_CALIBRATION);
			if (AppHelper.isChineseCustomLanguage())
			{
				listTitle.add(MenuType.MENU_TYPE_DEVICE_CORS_LOGIN);
			}
			// TAP is not offered while the receiver is configured as a base.
			if (DeviceManager.getInstance().rtkConfig.role != WorkMode.Base)
			{
				// TAP is only offered outside version range [1, 2)
				float version = TiltSurveyDevice.firmwareVersion;
				// Example: firmware 0.9 or 2.0 adds the entry, 1.0 or 1.5 does not.
				if (version < 1.0F || version >= 2.0F)
				{
					listTitle.add(MenuType.MENU_TYPE_DEVICE_TERSUS_TAP);
				}
			}
		}
		
		listTitle.add(MenuType.MENU_TYPE_DEVICE_SETTING);
		listTitle.add(MenuType.MENU_TYPE_DEVICE_NMEA_SETTING);
		
		if (DeviceCommand.getInstance().isResetSupported())
		{
			listTitle.add(MenuType.MENU_TYPE_DEVICE_RESET);
		}
		
		listTitle.add(MenuType.MENU_TYPE_DEVICE_RESET_FACTORY);
		listTitle.add(MenuType.MENU_TYPE_DEVICE_REGISTER);
		listTitle.add(MenuType.MENU_TYPE_DEVICE_INFORMATION);
		
		return listTitle;
	}

	//本地GPS
	private static ArrayList<MenuType>	buildLocalGpsMenu()
	{
		// Starts empty, so together with the communication entry the model list has one or two
		// entries. Rover mode needs an external link: LOCAL and UNKNOWN connection types add
		// nothing.
		ArrayList<MenuType>	listTitle = new ArrayList<MenuType>();
		
		if (DeviceLinkManager.getInstance().getConnectionType() != DeviceLinkType.LOCAL && DeviceLinkManager.getInstance().getConnectionType() != DeviceLinkType.UNKNOWN)
		{
			listTitle.add(MenuType.MENU_TYPE_DEVICE_WORKING_MODE_ROVER);
		}
		
		return listTitle;
	}


	//Sokkia菜单项
	private static ArrayList<MenuType>	buildSokkiaMenu()
	{
		// Three fixed entries with no capability checks.
		ArrayList<MenuType>	listTitle = new ArrayList<MenuType>();
		
		listTitle.add(MenuType.MENU_TYPE_DEVICE_WORKING_MODE_ROVER);
		listTitle.add(MenuType.MENU_TYPE_DEVICE_WORKING_MODE_BASE);
		listTitle.add(MenuType.MENU_TYPE_DEVICE_INFORMATION);
		
		return listTitle;
	}

	private static ArrayList<MenuType>	buildKqgeoMenu()
	{
		// All three work modes, information, an optional reset and registration, with no checks on
		// tilt or laser.
		ArrayList<MenuType>	listTitle = new ArrayList<MenuType>();
		
		listTitle.add(MenuType.MENU_TYPE_DEVICE_WORKING_MODE_ROVER);
		listTitle.add(MenuType.MENU_TYPE_DEVICE_WORKING_MODE_BASE);
		listTitle.add(MenuType.MENU_TYPE_DEVICE_WORKING_MODE_STATIC);
		listTitle.add(MenuType.MENU_TYPE_DEVICE_INFORMATION);
		if (DeviceCommand.getInstance().isResetSupported())
		{
			listTitle.add(MenuType.MENU_TYPE_DEVICE_RESET);
		}
		listTitle.add(MenuType.MENU_TYPE_DEVICE_REGISTER);
		
		return listTitle;
	}

	private static ArrayList<MenuType>	buildZhdMenu()
	{
		// Rover and base with an optional reset and information last; no static mode is offered.
		ArrayList<MenuType>	listTitle = new ArrayList<MenuType>();
		
		listTitle.add(MenuType.MENU_TYPE_DEVICE_WORKING_MODE_ROVER);
		listTitle.add(MenuType.MENU_TYPE_DEVICE_WORKING_MODE_BASE);
		if (DeviceCommand.getInstance().isResetSupported())
		{
			listTitle.add(MenuType.MENU_TYPE_DEVICE_RESET);
		}
		listTitle.add(MenuType.MENU_TYPE_DEVICE_INFORMATION);
		
		return listTitle;
	}
	
	private static ArrayList<MenuType>	buildSouthRtkMenu()
	{
		// CUSTOMIZE_B gets a reduced list of rover, base and information; every other
		// configuration gets the full list.
		ArrayList<MenuType>	listTitle = new ArrayList<MenuType>();
		
		if (AppHelper.getConfig() == AppId.APP_ID_SURVEY_CUSTOMIZE_B)
		{
			listTitle.add(MenuType.MENU_TYPE_DEVICE_WORKING_MODE_ROVER);
			listTitle.add(MenuType.MENU_TYPE_DEVICE_WORKING_MODE_BASE);
			listTitle.add(MenuType.MENU_TYPE_DEVICE_INFORMATION);
		}
		else
		{
			listTitle.add(MenuType.MENU_TYPE_DEVICE_WORKING_MODE_ROVER);
			listTitle.add(MenuType.MENU_TYPE_DEVICE_WORKING_MODE_BASE);
			listTitle.add(MenuType.MENU_TYPE_DEVICE_WORKING_MODE_STATIC);
			// Either tilt mode adds sensor adjustment; buildMenuIntent maps TiltSurvey to the
			// accuracy test and Incline_South to the bubble calibration.
			if (DeviceManager.getInstance().getTiltMode() == TiltMode.TiltSurvey || DeviceManager.getInstance().getTiltMode() == TiltMode.Incline_South)
			{
				listTitle.add(MenuType.MENU_TYPE_DEVICE_ADJUST_SENSOR);
			}
			if (AppHelper.getConfig() == AppId.APP_ID_SURVEY_CLOUD_MAP)
			{
				listTitle.add(MenuType.MENU_TYPE_DEVICE_CONFIG_MANAGE);
			}
			listTitle.add(MenuType.MENU_TYPE_DEVICE_INFORMATION);
			if (DeviceManager.getInstance().isSettingSupported())
			{
				listTitle.add(MenuType.MENU_TYPE_DEVICE_SETTING);
			}
			listTitle.add(MenuType.MENU_TYPE_DEVICE_REGISTER);
		}
		
		return listTitle;
	}

	/**
	 * Writes "ROVER" into the shared rtkConfig remark when it is empty, so the change outlives
	 * this call; the base entry then stays hidden until something else puts BASE into the remark.
	 * This differs from buildGeoRtkMenu, which only assumes all modes locally.
	 */
	private static ArrayList<MenuType>	buildGeoM1g2Menu()
	{
		ArrayList<MenuType>	listTitle = new ArrayList<MenuType>();
		
		listTitle.add(MenuType.MENU_TYPE_DEVICE_WORKING_MODE_ROVER);
		
		if (DeviceManager.getInstance().rtkConfig.remark == null || DeviceManager.getInstance().rtkConfig.remark.isEmpty())
		{
			DeviceManager.getInstance().rtkConfig.remark = "ROVER";
		}
		if (DeviceManager.getInstance().rtkConfig.remark.contains("BASE"))
		{
			listTitle.add(MenuType.MENU_TYPE_DEVICE_WORKING_MODE_BASE);
		}
		
		listTitle.add(MenuType.MENU_TYPE_DEVICE_INFORMATION);
		
		return listTitle;
	}

	private static ArrayList<MenuType>	buildFoifPentaxMenu()
	{
		// Four fixed entries, with registration last.
		ArrayList<MenuType>	listTitle = new ArrayList<MenuType>();
		
		listTitle.add(MenuType.MENU_TYPE_DEVICE_WORKING_MODE_ROVER);
		listTitle.add(MenuType.MENU_TYPE_DEVICE_WORKING_MODE_BASE);
		listTitle.add(MenuType.MENU_TYPE_DEVICE_INFORMATION);
		
		listTitle.add(MenuType.MENU_TYPE_DEVICE_REGISTER);
		
		return listTitle;
	}
	
	//singular菜单项
	private static ArrayList<MenuType>	buildSingularRtkMenu()
	{
		// Rover and base follow the work modes the device reports; static recording and COM
		// settings are always offered, and settings only when isSettingSupported is true.
		ArrayList<MenuType>	listTitle = new ArrayList<MenuType>();
		
		if (DeviceManager.getInstance().getSupportedWorkModes().contains(WorkMode.Rover))
		{
			listTitle.add(MenuType.MENU_TYPE_DEVICE_WORKING_MODE_ROVER);
		}
		if (DeviceManager.getInstance().getSupportedWorkModes().contains(WorkMode.Base))
		{
			listTitle.add(MenuType.MENU_TYPE_DEVICE_WORKING_MODE_BASE);
		}
		listTitle.add(MenuType.MENU_TYPE_DEVICE_STATIC_SURVEY);
		if (DeviceManager.getInstance().getTiltMode() == TiltMode.TiltSurvey)
		{
			listTitle.add(MenuType.MENU_TYPE_DEVICE_ADJUST_SENSOR);
		}
		listTitle.add(MenuType.MENU_TYPE_DEVICE_COM_SETTING);
		if (DeviceManager.getInstance().isSettingSupported())
		{
			listTitle.add(MenuType.MENU_TYPE_DEVICE_SETTING);
		}
		listTitle.add(MenuType.MENU_TYPE_DEVICE_REGISTER);
		listTitle.add(MenuType.MENU_TYPE_DEVICE_INFORMATION);
		
		return listTitle;
	}

	//singular菜单项
	private static ArrayList<MenuType>	buildSingularP2Menu()
	{
		// Rover only, with optional sensor adjustment and settings, and information last.
		ArrayList<MenuType>	listTitle = new ArrayList<MenuType>();
		
		listTitle.add(MenuType.MENU_TYPE_DEVICE_WORKING_MODE_ROVER);
		if (DeviceManager.getInstance().getTiltMode() == TiltMode.TiltSurvey)
		{
			listTitle.add(MenuType.MENU_TYPE_DEVICE_ADJUST_SENSOR);
		}
		if (DeviceManager.getInstance().isSettingSupported())
		{
			listTitle.add(MenuType.MENU_TYPE_DEVICE_SETTING);
		}
		listTitle.add(MenuType.MENU_TYPE_DEVICE_INFORMATION);
		
		return listTitle;
	}

	//singular菜单项
	private static ArrayList<MenuType>	buildSingularT8ProV2Menu()
	{
		// Rover mode needs an external link, as in buildLocalGpsMenu; static recording depends on
		// the saved factory type, not on the live command set.
		ArrayList<MenuType>	listTitle = new ArrayList<MenuType>();
		
		if (DeviceLinkManager.getInstance().getConnectionType() != DeviceLinkType.LOCAL && DeviceLinkManager.getInstance().getConnectionType() != DeviceLinkType.UNKNOWN)
		{
			listTitle.add(MenuType.MENU_TYPE_DEVICE_WORKING_MODE_ROVER);
		}
		
		if (DeviceConnectConfig.getInstance().getFactoryType() == FactoryType.TYPE_FACTORY_SINGULAR)
		{
			listTitle.add(MenuType.MENU_TYPE_DEVICE_STATIC_SURVEY);
		}
		
		return listTitle;
	}
	
	private static ArrayList<MenuType>	buildQxwzMenu()
	{
		// All three modes and information; configuration management only for cloud map.
		ArrayList<MenuType> listTitle = new ArrayList<MenuType>();
		listTitle.add(MenuType.MENU_TYPE_DEVICE_WORKING_MODE_ROVER);
		listTitle.add(MenuType.MENU_TYPE_DEVICE_WORKING_MODE_BASE);
		listTitle.add(MenuType.MENU_TYPE_DEVICE_WORKING_MODE_STATIC);
		if (AppHelper.getConfig() == AppId.APP_ID_SURVEY_CLOUD_MAP)
		{
			listTitle.add(MenuType.MENU_TYPE_DEVICE_CONFIG_MANAGE);
		}
		listTitle.add(MenuType.MENU_TYPE_DEVICE_INFORMATION);
		return listTitle;
	}
	
	private static ArrayList<MenuType>	buildTrimbleMenu()
	{
		// Rover, an optional reset and information.
		ArrayList<MenuType>	listTitle = new ArrayList<MenuType>();
		listTitle.add(MenuType.MENU_TYPE_DEVICE_WORKING_MODE_ROVER);
		if (DeviceCommand.getInstance().isResetSupported())
		{
			listTitle.add(MenuType.MENU_TYPE_DEVICE_RESET);
		}
		listTitle.add(MenuType.MENU_TYPE_DEVICE_INFORMATION);
		return listTitle;
	}

	private static ArrayList<MenuType>	buildAlphaRtkMenu()
	{
		// Fixed modes, sensor adjustment, registration, settings and information; the CORS login
		// entry needs DI_MAP in the Chinese custom language.
		ArrayList<MenuType>	listTitle = new ArrayList<MenuType>();
		
		listTitle.add(MenuType.MENU_TYPE_DEVICE_WORKING_MODE_ROVER);
		
		listTitle.add(MenuType.MENU_TYPE_DEVICE_WORKING_MODE_BASE);
		
		listTitle.add(MenuType.MENU_TYPE_DEVICE_WORKING_MODE_STATIC);
	
		listTitle.add(MenuType.MENU_TYPE_DEVICE_ADJUST_SENSOR);		
		
		if (AppHelper.isChineseCustomLanguage())
		{
			if (AppHelper.getConfig() == AppId.APP_ID_SURVEY_DI_MAP)
			{
				listTitle.add(MenuType.MENU_TYPE_DEVICE_CORS_LOGIN);
			}
		}
		
		listTitle.add(MenuType.MENU_TYPE_DEVICE_REGISTER);
		listTitle.add(MenuType.MENU_TYPE_DEVICE_SETTING);

		listTitle.add(MenuType.MENU_TYPE_DEVICE_INFORMATION);

		return listTitle;
	}

	private static ArrayList<MenuType>	buildComnavRtkMenu()
	{
		// Static recording is always offered; COM settings only for the compact-pad family.
		ArrayList<MenuType> listTitle = new ArrayList<MenuType>();
		
		listTitle.add(MenuType.MENU_TYPE_DEVICE_WORKING_MODE_ROVER);
		listTitle.add(MenuType.MENU_TYPE_DEVICE_WORKING_MODE_BASE);
		listTitle.add(MenuType.MENU_TYPE_DEVICE_STATIC_SURVEY);
		if (AppHelper.isChineseCustomLanguage() && AppHelper.getConfig() == AppId.APP_ID_SURVEY_DI_MAP)
		{
			listTitle.add(MenuType.MENU_TYPE_DEVICE_CORS_LOGIN);
		}

		listTitle.add(MenuType.MENU_TYPE_DEVICE_SETTING);
		
		if (AppHelper.getConfig().isCompactPad())
		{
			listTitle.add(MenuType.MENU_TYPE_DEVICE_COM_SETTING);
		}

		if (AppHelper.getConfig() == AppId.APP_ID_SURVEY_CLOUD_MAP)
		{
			listTitle.add(MenuType.MENU_TYPE_DEVICE_CONFIG_MANAGE);
		}

		if (DeviceCommand.getInstance().isResetSupported())
		{
			listTitle.add(MenuType.MENU_TYPE_DEVICE_RESET);
		}
		
		// The parse-type test comes first so the cast to GecnCommand only runs for
		// PARSE_TYPE_COMNAV; registration then also needs at least one function reported by the
		// receiver.
		if (DeviceManager.getInstance().getParseType() == CommandParseType.PARSE_TYPE_COMNAV && ((GecnCommand)DeviceManager.getInstance()).getFunctionNumber() > 0)
		{
			listTitle.add(MenuType.MENU_TYPE_DEVICE_REGISTER);
		}

		listTitle.add(MenuType.MENU_TYPE_DEVICE_INFORMATION);
		return listTitle;
	}
	
	private static ArrayList<MenuType>	buildDaDaoRtkMenu()
	{
		// Rover and base, with sensor adjustment only in TiltSurvey mode.
		ArrayList<MenuType>	listTitle = new ArrayList<MenuType>();
		
		listTitle.add(MenuType.MENU_TYPE_DEVICE_WORKING_MODE_ROVER);
		listTitle.add(MenuType.MENU_TYPE_DEVICE_WORKING_MODE_BASE);
		
		if (DeviceManager.getInstance().getTiltMode() == TiltMode.TiltSurvey)
		{
			listTitle.add(MenuType.MENU_TYPE_DEVICE_ADJUST_SENSOR);
		}

		return listTitle;
	}
	
	private static ArrayList<MenuType>	buildAllynavRtkMenu()
	{
		// Sensor adjustment and settings are shown only while the receiver role is Rover; a
		// base-configured receiver gets modes, an optional reset and information.
		ArrayList<MenuType>	listTitle = new ArrayList<MenuType>();
		listTitle.add(MenuType.MENU_TYPE_DEVICE_WORKING_MODE_ROVER);
		
		listTitle.add(MenuType.MENU_TYPE_DEVICE_WORKING_MODE_BASE);
		
		listTitle.add(MenuType.MENU_TYPE_DEVICE_WORKING_MODE_STATIC);

		if (DeviceManager.getInstance().getTiltMode() == TiltMode.TiltSurvey && DeviceManager.getInstance().rtkConfig.role == WorkMode.Rover)
		{
			listTitle.add(MenuType.MENU_TYPE_DEVICE_ADJUST_SENSOR);
		}

		if (DeviceManager.getInstance().rtkConfig.role == WorkMode.Rover)
		{
			listTitle.add(MenuType.MENU_TYPE_DEVICE_SETTING);
		}
		
		if (DeviceCommand.getInstance().isResetSupported())
		{
			listTitle.add(MenuType.MENU_TYPE_DEVICE_RESET);
		}
		
		listTitle.add(MenuType.MENU_TYPE_DEVICE_INFORMATION);
		
		return listTitle;
	}
	
	private static ArrayList<MenuType>	buildAllynavR10Menu()
	{
		// Static recording requires a Bluetooth link and no tilt mode, matching the Bluetooth
		// condition buildMenuIntent uses to pick the static recording screen for
		// TYPE_COMMAND_ALLYNAV_R10.
		ArrayList<MenuType>	listTitle = new ArrayList<MenuType>();
		
		listTitle.add(MenuType.MENU_TYPE_DEVICE_WORKING_MODE_ROVER);
		if (DeviceLinkManager.getInstance().getConnectionType() == DeviceLinkType.BLUETOOTH)
		{
			if (DeviceManager.getInstance().getTiltMode() == TiltMode.None)
			{
				listTitle.add(MenuType.MENU_TYPE_DEVICE_STATIC_SURVEY);
			}
		}
		if (DeviceManager.getInstance().getTiltMode() == TiltMode.TiltSurvey)
		{
			listTitle.add(MenuType.MENU_TYPE_DEVICE_ADJUST_SENSOR);		
		}
		
		listTitle.add(MenuType.MENU_TYPE_DEVICE_INFORMATION);

		return listTitle;
	}
	
	/**
	 * The static builders cannot set the instance field, so this wrapper records the device group
	 * before delegating.
	 */
	private ArrayList<MenuType>	buildDeviceMainMenu()
	{
		currentMenuType = MenuType.MENU_TYPE_MAIN_DEVICE;
		return getDeviceMenuTypes();
	}
	
	//工厂调试 菜单项
	private ArrayList<MenuType>	buildFactoryCalibrationMenu()
	{
		// MENU_TYPE_NULL lets resolveMenuIntent try every group, which this mixed list needs: the
		// device entries resolve through buildMenuIntent and the about entry through the project
		// switch.
		currentMenuType = MenuType.MENU_TYPE_NULL;
		ArrayList<MenuType>	listTitle = new ArrayList<MenuType>();
		listTitle.add(MenuType.MENU_TYPE_DEVICE_COMMUNICATION);
		listTitle.add(MenuType.MENU_TYPE_DEVICE_WORKING_MODE_ROVER);
		listTitle.add(MenuType.MENU_TYPE_DEVICE_ADJUST_SENSOR);
		listTitle.add(MenuType.MENU_TYPE_DEVICE_CAMERA_CALIBRATION);
		listTitle.add(MenuType.MENU_TYPE_DEVICE_IMU_CALIBRATION);
		listTitle.add(MenuType.MENU_TYPE_DEVICE_INFORMATION);

		listTitle.add(MenuType.MENU_TYPE_SOFTWARE_ABOUT);
		
		return listTitle;
	}
	
	//标准版 菜单项
	private ArrayList<MenuType>	buildStandardSoftwareMenu()
	{
		// A fixed cross-group list for licensed configurations; MENU_TYPE_NULL makes
		// resolveMenuIntent look up each entry in whichever group handles it.
		currentMenuType = MenuType.MENU_TYPE_NULL;
		ArrayList<MenuType>	listTitle = new ArrayList<MenuType>();
		listTitle.add(MenuType.MENU_TYPE_PROJECT_MANAGE);
		listTitle.add(MenuType.MENU_TYPE_PROJECT_COORDINATE_SYSTEM);
		listTitle.add(MenuType.MENU_TYPE_PROJECT_STATION_CALIBRATION);
		listTitle.add(MenuType.MENU_TYPE_DEVICE_COMMUNICATION);
		listTitle.add(MenuType.MENU_TYPE_DEVICE_SETTING);
		listTitle.add(MenuType.MENU_TYPE_PROJECT_CALCULATE_CONVERT_PARAMETER);

		// CORS login is added only for the Chinese custom language, the TYPE_COMMAND_ALPHA command
		// set and the DI_MAP configuration together.
		if (AppHelper.isChineseCustomLanguage())
		{
			if (DeviceCommand.getInstance().getCommandType() == CommandType.TYPE_COMMAND_ALPHA)
			{
				if (AppHelper.getConfig() == AppId.APP_ID_SURVEY_DI_MAP)
				{
					listTitle.add(MenuType.MENU_TYPE_DEVICE_CORS_LOGIN);
				}
			}
		}
		listTitle.add(MenuType.MENU_TYPE_SURVEY_POINT_SURVEY);
		listTitle.add(MenuType.MENU_TYPE_SURVEY_POLYGON_SURVEY);

		listTitle.add(MenuType.MENU_TYPE_SURVEY_POINT_STATEOUT);
		// CAD stakeout is hidden for piling configurations, here and in the other survey lists.
		if (AppHelper.getConfig().isNotPiling())
		{
			listTitle.add(MenuType.MENU_TYPE_CAD_STAKEOUT_FUNCTION);
		}
		listTitle.add(MenuType.MENU_TYPE_SURVEY_LINE_STATEOUT);
		listTitle.add(MenuType.MENU_TYPE_PROJECT_POINT_LIBRARY);
		listTitle.add(MenuType.MENU_TYPE_TOOLS_AREA);
		listTitle.add(MenuType.MENU_TYPE_TOOLS_VOLUME);

		listTitle.add(MenuType.MENU_TYPE_SOFTWARE_SETTING);
		if (AppHelper.getConfig() == AppId.APP_ID_SURVEY_CLOUD_MAP && AppHelper.isChineseCustomLanguage())
		{
			listTitle.add(MenuType.MENU_TYPE_SOFTWARE_CORS_PAY);
			listTitle.add(MenuType.MENU_TYPE_SOFTWARE_MARKET);
			listTitle.add(MenuType.MENU_TYPE_SOFTWARE_SIM_PAY);
		}
		if (!AppHelper.getConfig().isCloudOrPro())
		{
			listTitle.add(MenuType.MENU_TYPE_SOFTWARE_ABOUT);
		}
		
		return listTitle;
	}

	private ArrayList<MenuType>	buildTersusSoftwareMenu()
	{
		// Twelve fixed entries mixing project, device, survey and software items, with no runtime
		// checks.
		currentMenuType = MenuType.MENU_TYPE_NULL;
		ArrayList<MenuType>	listTitle = new ArrayList<MenuType>();
		listTitle.add(MenuType.MENU_TYPE_PROJECT_MANAGE);
		listTitle.add(MenuType.MENU_TYPE_PROJECT_COORDINATE_SYSTEM);
		listTitle.add(MenuType.MENU_TYPE_PROJECT_CALCULATE_CONVERT_PARAMETER);
		listTitle.add(MenuType.MENU_TYPE_DEVICE_COMMUNICATION);
		listTitle.add(MenuType.MENU_TYPE_DEVICE_WORKING_MODE_ROVER);
		listTitle.add(MenuType.MENU_TYPE_DEVICE_INFORMATION);
		listTitle.add(MenuType.MENU_TYPE_DEVICE_ADJUST_SENSOR);
		listTitle.add(MenuType.MENU_TYPE_SURVEY_POINT_SURVEY);
		listTitle.add(MenuType.MENU_TYPE_SURVEY_POINT_STATEOUT);
		listTitle.add(MenuType.MENU_TYPE_DEVICE_REGISTER);
		listTitle.add(MenuType.MENU_TYPE_SOFTWARE_SETTING);
		listTitle.add(MenuType.MENU_TYPE_SOFTWARE_ABOUT);
		
		return listTitle;
	}

	//定位版 菜单项
	private ArrayList<MenuType>	buildLocationServerMenu()
	{
		// Device entries from getDeviceMenuTypes followed by software settings and about;
		// resolveMenuIntent starts the settings screen with FragmentType 2 for the same
		// configurations that load this list.
		currentMenuType = MenuType.MENU_TYPE_NULL;
		ArrayList<MenuType>	listTitle = new ArrayList<MenuType>();
				
		listTitle.addAll(getDeviceMenuTypes());

		listTitle.add(MenuType.MENU_TYPE_SOFTWARE_SETTING);

		listTitle.add(MenuType.MENU_TYPE_SOFTWARE_ABOUT);
		
		return listTitle;
	}

	private ArrayList<MenuType>	buildPilingMenu()
	{
		// Fixed piling list; the piling entry is checked in resolveMenuIntent, which opens the
		// model settings first when the piling correction is not valid.
		currentMenuType = MenuType.MENU_TYPE_NULL;
		ArrayList<MenuType>	listTitle = new ArrayList<MenuType>();
		listTitle.add(MenuType.MENU_TYPE_PROJECT_MANAGE);
		listTitle.add(MenuType.MENU_TYPE_PROJECT_CALCULATE_CONVERT_PARAMETER);
		listTitle.add(MenuType.MENU_TYPE_PROJECT_COORDINATE_SYSTEM);
		listTitle.add(MenuType.MENU_TYPE_PROJECT_STATION_CALIBRATION);
		listTitle.add(MenuType.MENU_TYPE_SURVEY_POINT_SURVEY);
		listTitle.add(MenuType.MENU_TYPE_PROJECT_POINT_LIBRARY);
		listTitle.add(MenuType.MENU_TYPE_SURVEY_POINT_STATEOUT);
		listTitle.add(MenuType.MENU_TYPE_SURVEY_PILING);
		listTitle.add(MenuType.MENU_TYPE_PROJECT_PILING_SETTING);
		listTitle.add(MenuType.MENU_TYPE_SOFTWARE_SETTING);
		// SIM payment is added only for the SUNNAV piling configuration in the Chinese custom
		// language, and resolveMenuIntent opens SunNavSimPayActivity for it.
		if (AppHelper.getConfig() == AppId.APP_ID_PILING_SUNNAV && AppHelper.isChineseCustomLanguage())
		{
			listTitle.add(MenuType.MENU_TYPE_SOFTWARE_SIM_PAY);
		}
		listTitle.add(MenuType.MENU_TYPE_SOFTWARE_ABOUT);
		
		return listTitle;
	}

	//轻量版 菜单项
	private ArrayList<MenuType>	buildMiniSurveyMenu()
	{
		// Cross-group list, so MENU_TYPE_NULL; sensor adjustment is only added in TiltSurvey mode.
		currentMenuType = MenuType.MENU_TYPE_NULL;
		ArrayList<MenuType>	listTitle = new ArrayList<MenuType>();
		
		listTitle.add(MenuType.MENU_TYPE_PROJECT_MANAGE);
		listTitle.add(MenuType.MENU_TYPE_PROJECT_COORDINATE_SYSTEM);
		listTitle.add(MenuType.MENU_TYPE_PROJECT_STATION_CALIBRATION);

		listTitle.add(MenuType.MENU_TYPE_SURVEY_POINT_SURVEY);
		listTitle.add(MenuType.MENU_TYPE_PROJECT_POINT_LIBRARY);
		listTitle.add(MenuType.MENU_TYPE_SURVEY_POLYGON_SURVEY);
		listTitle.add(MenuType.MENU_TYPE_SURVEY_POINT_STATEOUT);
		listTitle.add(MenuType.MENU_TYPE_SURVEY_LINE_STATEOUT);
		if (AppHelper.getConfig().isNotPiling())
		{
			listTitle.add(MenuType.MENU_TYPE_CAD_STAKEOUT_FUNCTION);
		}
		listTitle.add(MenuType.MENU_TYPE_PROJECT_CALCULATE_CONVERT_PARAMETER);
		
		if (DeviceManager.getInstance().getTiltMode() == TiltMode.TiltSurvey)
		{
			listTitle.add(MenuType.MENU_TYPE_DEVICE_ADJUST_SENSOR);
		}
		listTitle.add(MenuType.MENU_TYPE_SOFTWARE_SETTING);
		listTitle.add(MenuType.MENU_TYPE_SOFTWARE_ABOUT);
		
		return listTitle;
	}
	
	private ArrayList<MenuType>	buildSurveyMenu()
	{
		// Marks the survey group. TERSUS family configurations take the early branch and return
		// their own list, so none of the TPS, custom, road or electric rules below apply to them.
		currentMenuType = MenuType.MENU_TYPE_MAIN_SURVEY;
		
		ArrayList<MenuType>	listTitle = new ArrayList<MenuType>();
		
		if (AppHelper.getConfig().isTersusFamily())
		{
			listTitle.add(MenuType.MENU_TYPE_SURVEY_POINT_SURVEY);
			listTitle.add(MenuType.MENU_TYPE_SURVEY_CONTROL_POINT_SURVEY);
			
			listTitle.add(MenuType.MENU_TYPE_SURVEY_POINT_STATEOUT);
			listTitle.add(MenuType.MENU_TYPE_SURVEY_LINE_STATEOUT);
			listTitle.add(MenuType.MENU_TYPE_SURVEY_ELEVATION_STATEOUT);
			AppHelper.getConfig().isBasic();
			if (AppHelper.getConfig().isNotPiling())
			{
				listTitle.add(MenuType.MENU_TYPE_CAD_STAKEOUT_FUNCTION);
			}
			listTitle.add(MenuType.MENU_TYPE_SURVEY_CURVE_STATEOUT);
			listTitle.add(MenuType.MENU_TYPE_SURVEY_ROAD_STATEOUT);
			listTitle.add(MenuType.MENU_TYPE_SURVEY_ELECTRIC);
			listTitle.add(MenuType.MENU_TYPE_SURVEY_TOWER_STAKEOUT);
			
			if (AppHelper.isChineseCustomLanguage())
			{
				listTitle.add(MenuType.MENU_TYPE_SURVEY_MOUNTAIN_STATEOUT);
			}
			
			// Each stored custom function whose modified flag is set becomes the menu code
			// MENU_TYPE_CUSTOM_FUNCTION_START plus its index; resolveMenuIntent subtracts the same
			// base to select it. Example: of four functions, indices 1 and 3 modified give START+1
			// and START+3. The index must stay within MENU_TYPE_CUSTOM_FUNCTION_END for
			// resolveMenuIntent to recognise the entry.
			for (int i = 0; i < CustomFunctionStore.getInstance().getCount(); i++)
			{
				if (CustomFunctionStore.getInstance().getFunction(i).modified)
				{
					listTitle.add(MenuType.fromCode(MenuType.MENU_TYPE_CUSTOM_FUNCTION_START.getCode() + i));
				}
			}
			// The management entry always follows the custom functions, so users can add functions
			// even when none is modified.
			listTitle.add(MenuType.MENU_TYPE_CUSTOM_FUNCTION);
			
			return listTitle;
		}
		
		listTitle.add(MenuType.MENU_TYPE_SURVEY_POINT_SURVEY);
		// TPS devices get the TPS point survey, and the offset and remote-height variants unless
		// the configuration is a compact pad.
		if (AppHelper.isTpsDevice())
		{
			listTitle.add(MenuType.MENU_TYPE_SURVEY_POINT_SURVEY_TPS);
			if (!AppHelper.getConfig().isCompactPad())
			{
				listTitle.add(MenuType.MENU_TYPE_SURVEY_TPS_MULTIPLE_SURVEY);
				listTitle.add(MenuType.MENU_TYPE_SURVEY_TPS_ANGLE_OFFSET);
				listTitle.add(MenuType.MENU_TYPE_SURVEY_TPS_DISTANCE_OFFSET);
				listTitle.add(MenuType.MENU_TYPE_SURVEY_TPS_PLANE_OFFSET);
				listTitle.add(MenuType.MENU_TYPE_SURVEY_TPS_CYLINDER_OFFSET);
				listTitle.add(MenuType.MENU_TYPE_SURVEY_TPS_REMOTE_HEIGHT);
			}
		}
		else
		{
			listTitle.add(MenuType.MENU_TYPE_SURVEY_POINT_SURVEY_TEXT);
			listTitle.add(MenuType.MENU_TYPE_SURVEY_CONTROL_POINT_SURVEY);
			// Photo or laser survey needs the TX command set, a camera, the Chinese custom
			// language and a serial number longer than five characters whose characters at indices
			// 1 and 2 are not "14", "19" or "31". Example: "A14567" is excluded, "A20567" passes.
			// The configuration then picks photo survey for the two Taixuan IDs or laser survey
			// for cloud map.
			if (DeviceCommand.getInstance().getCommandType() == CommandType.TYPE_COMMAND_TX && DeviceManager.getInstance().isCameraSupported())
			{
				if (AppHelper.isChineseCustomLanguage())
				{
					String	strSN = DeviceManager.getInstance().deviceInfo.serialNumber;
					if (strSN.length() > 5)
					{
						if (!strSN.substring(1, 3).equals("14") && !strSN.substring(1, 3).equals("19") && !strSN.substring(1, 3).equals("31"))
						{
							if (AppHelper.getConfig() == AppId.APP_ID_SURVEY_TAIXUAN_GONGTU || AppHelper.getConfig() == AppId.APP_ID_SURVEY_TAIXUAN)
							{
								listTitle.add(MenuType.MENU_TYPE_DEVICE_PHOTO_SURVEY);
							}
							else if (AppHelper.getConfig() == AppId.APP_ID_SURVEY_CLOUD_MAP)
							{
								listTitle.add(MenuType.MENU_TYPE_DEVICE_LASER_SURVEY);
							}
						}
					}
				}
			}
		}
		
		//自定义部分功能
		if (AppHelper.getConfig() == AppId.APP_ID_SURVEY_CUSTOMIZE && AppHelper.isChineseCustomLanguage())
		{
			// Two metrology verification entries for the CUSTOMIZE configuration in the Chinese
			// custom language; resolveMenuIntent maps them to the GNSS and TPS verification
			// screens.
			listTitle.add(MenuType.MENU_TYPE_SURVEY_CUSTOM_1);
			listTitle.add(MenuType.MENU_TYPE_SURVEY_CUSTOM_2);
		}
		
		listTitle.add(MenuType.MENU_TYPE_SURVEY_POINT_STATEOUT);
		AppHelper.getConfig().isBasic();
		if (AppHelper.getConfig().isNotPiling())
		{
			listTitle.add(MenuType.MENU_TYPE_CAD_STAKEOUT_FUNCTION);
		}
		listTitle.add(MenuType.MENU_TYPE_SURVEY_LINE_STATEOUT);
		listTitle.add(MenuType.MENU_TYPE_SURVEY_CURVE_STATEOUT);
		// Customizable configurations drop polyline and polygon survey, and below also electric,
		// tower, mountain and custom-function entries.
		if (!AppHelper.getConfig().isCustomizable())
		{
			listTitle.add(MenuType.MENU_TYPE_SURVEY_POLYLINE_SURVEY);
			listTitle.add(MenuType.MENU_TYPE_SURVEY_POLYGON_SURVEY);
		}
		
		listTitle.add(MenuType.MENU_TYPE_SURVEY_ELEVATION_STATEOUT);
		
		// isXSurveyC configurations get four road entries that work against the road loaded in
		// RoadManager; all others get a single road stakeout entry that opens the road library.
		if (AppHelper.getConfig().isXSurveyC())
		{
			//公路菜单
			listTitle.add(MenuType.MENU_TYPE_SURVEY_ROAD_DESIGN);
			listTitle.add(MenuType.MENU_TYPE_SURVEY_ROAD_STATEOUT);
			listTitle.add(MenuType.MENU_TYPE_SURVEY_ROAD_POINT_STATEOUT);
			listTitle.add(MenuType.MENU_TYPE_SURVEY_ROAD_TRANSECT_SURVEY);
		}
		else
		{
			listTitle.add(MenuType.MENU_TYPE_SURVEY_ROAD_STATEOUT);
		}
		
		if (!AppHelper.getConfig().isCustomizable())
		{
			listTitle.add(MenuType.MENU_TYPE_SURVEY_ELECTRIC);
			listTitle.add(MenuType.MENU_TYPE_SURVEY_TOWER_STAKEOUT);
			
			// Mountain stakeout is limited to the listed families and configurations; slope and
			// excavation stakeout additionally need cloud map or the ZX family.
			if ((AppHelper.getConfig().isTaixuanFamily())
				|| (AppHelper.getConfig() == AppId.APP_ID_SURVEY_DI_MAP) || AppHelper.getConfig().isCompactPad() || AppHelper.getConfig() == AppId.APP_ID_SURVEY_GUOQING_SURMAP || AppHelper.getConfig().isZxFamily())
			{
				listTitle.add(MenuType.MENU_TYPE_SURVEY_MOUNTAIN_STATEOUT);
				if (AppHelper.getConfig() == AppId.APP_ID_SURVEY_CLOUD_MAP || AppHelper.getConfig().isZxFamily())
				{
					listTitle.add(MenuType.MENU_TYPE_SURVEY_SLOPE_STATEOUT);
					listTitle.add(MenuType.MENU_TYPE_SURVEY_EXCAVATION_STATEOUT);
				}
			}

			for (int i = 0; i < CustomFunctionStore.getInstance().getCount(); i++)
			{
				if (CustomFunctionStore.getInstance().getFunction(i).modified)
				{
					listTitle.add(MenuType.fromCode(MenuType.MENU_TYPE_CUSTOM_FUNCTION_START.getCode() + i));
				}
			}
			listTitle.add(MenuType.MENU_TYPE_CUSTOM_FUNCTION);
		}
		
		return listTitle;
	}
	
	private ArrayList<MenuType>	buildToolsMenu()
	{
		// Marks the tools group. Coordinate conversion and station refresh are the only tools that
		// resolveMenuIntent gates on an open project.
		currentMenuType = MenuType.MENU_TYPE_MAIN_TOOLS;
		
		ArrayList<MenuType>	listTitle = new ArrayList<MenuType>();
		listTitle.add(MenuType.MENU_TYPE_TOOLS_COORD_CONVERSION);
		listTitle.add(MenuType.MENU_TYPE_TOOLS_ANGLE_CONVERSION);
		listTitle.add(MenuType.MENU_TYPE_TOOLS_AREA);
		listTitle.add(MenuType.MENU_TYPE_TOOLS_VOLUME);
		listTitle.add(MenuType.MENU_TYPE_TOOLS_SHARE);
		listTitle.add(MenuType.MENU_TYPE_TOOLS_CALCULATOR);
		// The AB line tool is only for the compact-pad family; station refresh is skipped on TPS
		// devices.
		if (AppHelper.getConfig().isCompactPad())
		{
			listTitle.add(MenuType.MENU_TYPE_TOOLS_AB_LINE);
		}
		
		listTitle.add(MenuType.MENU_TYPE_TOOLS_CIRCLE_CENTER);
		listTitle.add(MenuType.MENU_TYPE_TOOLS_AVERAGE);
		if (!AppHelper.isTpsDevice())
		{
			listTitle.add(MenuType.MENU_TYPE_TOOLS_ADJUST_STATION_REFRESH);
		}
		listTitle.add(MenuType.MENU_TYPE_TOOLS_AZIMUTH_DIST);
		listTitle.add(MenuType.MENU_TYPE_TOOLS_ANGLE_OFFSET);
		listTitle.add(MenuType.MENU_TYPE_TOOLS_SPACE_DIST);
		listTitle.add(MenuType.MENU_TYPE_TOOLS_INTERSECT_ANGLE);
		listTitle.add(MenuType.MENU_TYPE_TOOLS_COORD_CALCULATE_4PT);
		listTitle.add(MenuType.MENU_TYPE_TOOLS_COORD_CALCULATE_2PT_2LINE);
		listTitle.add(MenuType.MENU_TYPE_TOOLS_COORD_CALCULATE_2PT_2ANGLE);
		listTitle.add(MenuType.MENU_TYPE_TOOLS_COORD_CALCULATE_2PT_LINE_ANGLE);
		listTitle.add(MenuType.MENU_TYPE_TOOLS_COORD_CALCULATE_OFFSET_POINT);
		listTitle.add(MenuType.MENU_TYPE_TOOLS_COORD_CALCULATE_EXTEND_POINT);
		listTitle.add(MenuType.MENU_TYPE_TOOLS_COORD_CALCULATE_EQUAL_POINT);

		//电离层
		if (AppHelper.getConfig().isAlphaGeo() && (
				AppHelper.getLocale().getLanguage().equals("hu") || AppHelper.getLocale().getLanguage().equals("pl")))
		{
			// The TEC map entry is offered under three separate conditions; resolveMenuIntent
			// chooses the screen by locale first, then by configuration.
			listTitle.add(MenuType.MENU_TYPE_TOOLS_TEC_MAP);
		}
		else if (AppHelper.isChineseCustomLanguage() && AppHelper.getConfig() == AppId.APP_ID_SURVEY_GEO_POSITION)
		{
			listTitle.add(MenuType.MENU_TYPE_TOOLS_TEC_MAP);
		}
		else if (AppHelper.isChineseLanguage() && AppHelper.getConfig() == AppId.APP_ID_SURVEY_DI_MAP)
		{
			// This branch tests isChineseLanguage rather than isChineseCustomLanguage, unlike the
			// branch above it.
			listTitle.add(MenuType.MENU_TYPE_TOOLS_TEC_MAP);
		}
		
		return listTitle;
	}

	/**
	 * Shows the not-connected toast and returns false unless the TPS link reports SUCCESS; callers
	 * return null so the tap opens nothing.
	 */
	private static boolean	checkTpsConnected()
	{
		if (ConnectListener.ConnectState.SUCCESS != TpsConnectManager.getInstance().getConnectState())
		{
			AppHelper.showToast(AppHelper.getStringById(R.string.string_prompt_communication_not_connected));
			return false;
		}
		
		return true;
	}
	
	/**
	 * Same check for the GNSS device link. Every device entry except communication, communication
	 * setting, SIM payment outside PING_GIS and TPS entries runs this before doing anything else,
	 * so an unconnected tap shows only this toast.
	 */
	private static boolean	checkCommunicationConnected()
	{
		if (ConnectListener.ConnectState.SUCCESS != DeviceLinkManager.getInstance().getConnectState())
		{
			AppHelper.showToast(AppHelper.getStringById(R.string.string_prompt_communication_not_connected));
			return false;
		}
		
		return true;
	}

	/**
	 * Shows the load-project toast and returns false when no project is open; resolveMenuIntent
	 * calls it before the project, survey and tools entries that need one.
	 */
	private boolean	checkProjectLoaded()
	{
		if (!ProjectManager.getInstance().isProjectOpened())
		{
			AppHelper.showToast(AppHelper.getStringById(R.string.string_prompt_load_project));
			return false;
		}
		
		return true;
	}
	
	/**
	 * Maps a device entry to its screen, choosing the Activity from the command type, tilt mode,
	 * laser type or configuration. A null result can mean the link is down (toast shown), no
	 * screen fits the current command set, or the entry acted in place: a dialog was shown or a
	 * function was dispatched. Entries not handled here return null through the default case,
	 * which lets resolveMenuIntent continue with the survey and tools groups.
	 */
	public static Intent	buildMenuIntent(Context context, MenuType menuItem)
	{
		Intent	intent = null;
		
		switch (menuItem)
		{
		// Both communication entries open the same connection screen without a connection check,
		// since they are how a connection gets made.
		case MENU_TYPE_TPS_DEVICE_COMMUNICATION:
		case MENU_TYPE_DEVICE_COMMUNICATION:									//通信端口设置
			intent = new Intent(context, DeviceConnectActivity.class);
			break;

		case MENU_TYPE_DEVICE_SETTING_COMMUNICATION:							//设置通信端口
			intent = new Intent(context, DeviceSettingConnectActivity.class);
			break;

		// TX receivers are split by serial number: indexOf("T09") == 0 means the serial starts
		// with that prefix. Example: "T0912345" opens RecordStaticDataActivity_Unicode, "T1012345"
		// the ZX static screen. Command sets not listed fall back to StaticSettingActivity.
		case MENU_TYPE_DEVICE_WORKING_MODE_STATIC:				//静态模式
			if (!checkCommunicationConnected())
			{
				return null;
			}
			
			if (DeviceCommand.getInstance().getCommandType() == CommandType.TYPE_COMMAND_TX)
			{
				if (DeviceManager.getInstance().deviceInfo.serialNumber.indexOf("T09") == 0)
				{
					intent = new Intent(context, RecordStaticDataActivity_Unicode.class);
				}
				else
				{
					intent = new Intent(context, StaticSettingActivity_ZX.class);
				}
			}
			else if (DeviceCommand.getInstance().getCommandType() == CommandType.TYPE_COMMAND_ZX ||
					DeviceCommand.getInstance().getCommandType() == CommandType.TYPE_COMMAND_TERSUS)
			{
				intent = new Intent(context, StaticSettingActivity_ZX.class);
			}
			else if (DeviceCommand.getInstance().getCommandType() == CommandType.TYPE_COMMAND_HI_TARGET)
			{
				intent = new Intent(context, StaticSettingActivity_HiTarget.class);
			}
			else if (DeviceCommand.getInstance().getCommandType() == CommandType.TYPE_COMMAND_ALPHA)
			{
				intent = new Intent(context, StaticSettingActivity_Alpha.class);
			}
			else
			{
				intent = new Intent(context, StaticSettingActivity.class);
			}
			break;

		// For command sets without their own recording screen the static-record function is
		// dispatched directly, and intent stays null, so the caller launches nothing further.
		case MENU_TYPE_DEVICE_STATIC_SURVEY:				//静态采集
			if (!checkCommunicationConnected())
			{
				return null;
			}
			
			if (DeviceCommand.getInstance().getCommandType() == CommandType.TYPE_COMMAND_COMNAV)
			{
				intent = new Intent(context, RecordStaticDataActivity_ComNav.class);
			}
			else if (DeviceCommand.getInstance().getCommandType() == CommandType.TYPE_COMMAND_SINGULAR)
			{
				intent = new Intent(context, RecordStaticDataActivity_SV100.class);
			}
			else if (DeviceCommand.getInstance().getCommandType() == CommandType.TYPE_COMMAND_GOOD_SURVEY_K6)
			{
				intent = new Intent(context, RecordStaticDataActivity_GoodSurvey_K6.class);
			}
			else if (DeviceCommand.getInstance().getCommandType() == CommandType.TYPE_COMMAND_ALLYNAV_R10 &&
					DeviceLinkManager.getInstance().getConnectionType() == DeviceLinkType.BLUETOOTH)
			{
				intent = new Intent(context, RecordStaticDataActivity_Unicode.class);
			}
			else if (DeviceCommand.getInstance().getCommandType() == CommandType.TYPE_COMMAND_SINGULAR_T8PRO)
			{
				intent = new Intent(context, RecordStaticDataActivity_Unicode.class);
			}
			else
			{
				FunctionDispatcher.getInstance().executeFunction(FunctionType.FUNCTION_TYPE_DEVICE_STATIC_RECORD.getId());
			}
			break;

		case MENU_TYPE_DEVICE_NMEA_SETTING:											//nmea 设置
			if (!checkCommunicationConnected())
			{
				return null;
			}
			
			// The command type here comes from DirectionTypeRegistry rather than DeviceCommand;
			// any type other than the four listed leaves intent null.
			if (DirectionTypeRegistry.getInstance().getCommandType() == CommandType.TYPE_COMMAND_GOOD_SURVEY_K6)
			{
				intent = new Intent(context, NmeaConfigSettingActivity_GoodSurvey.class);
			}
			else if (DirectionTypeRegistry.getInstance().getCommandType() == CommandType.TYPE_COMMAND_TERSUS)
			{
				intent = new Intent(context, NmeaConfigSettingActivity_Tersus.class);
			}
			else if (DirectionTypeRegistry.getInstance().getCommandType() == CommandType.TYPE_COMMAND_TX)
			{
				intent = new Intent(context, NmeaConfigSettingActivity_TX.class);
			}
			else if (DirectionTypeRegistry.getInstance().getCommandType() == CommandType.TYPE_COMMAND_GUOQING)
			{
				intent = new Intent(context, NmeaConfigSettingActivity_GuoQing.class);
			}
			break;

		case MENU_TYPE_DEVICE_WORKING_MODE:				//工作模式
			if (!checkCommunicationConnected())
			{
				return null;
			}

			intent = new Intent(context, WorkModeSettingActivity_Singular.class);
			break;

		case MENU_TYPE_DEVICE_WORKING_MODE_ROVER:			//Rover模式
			if (!checkCommunicationConnected())
			{
				return null;
			}
			
			intent = new Intent(context, RoverModeSettingActivity.class);
			break;

		case MENU_TYPE_DEVICE_WORKING_MODE_BASE:			//Base模式
			if (!checkCommunicationConnected())
			{
				return null;
			}
			
			intent = new Intent(context, BaseModeSettingActivity.class);
			break;
			
		// TYPE_COMMAND_SINGULAR receivers get their own COM settings screen; every other command
		// set uses the generic one.
		case MENU_TYPE_DEVICE_COM_SETTING:			//设置
			if (!checkCommunicationConnected())
			{
				return null;
			}
			if (DeviceCommand.getInstance().getCommandType() == CommandType.TYPE_COMMAND_SINGULAR)
			{
				intent = new Intent(context, ComConfigSettingActivity_SV100.class);
			}
			else
			{
				intent = new Intent(context, ComConfigSettingActivity.class);
			}
			break;

		// TX and COMNAV command sets have their own registration screens; the rest share
		// InstrumentRegisterActivity.
		case MENU_TYPE_DEVICE_REGISTER:			//设备注册
			if (!checkCommunicationConnected())
			{
				return null;
			}
			if (DeviceCommand.getInstance().getCommandType() == CommandType.TYPE_COMMAND_TX)
			{
				intent = new Intent(context, InstrumentRegisterActivity_TX.class);
			}
			else if (DeviceCommand.getInstance().getCommandType() == CommandType.TYPE_COMMAND_COMNAV)
			{
				intent = new Intent(context, InstrumentRegisterActivity_ComNav.class);
			}
			else
			{
				intent = new Intent(context, InstrumentRegisterActivity.class);
			}

			break;
		case MENU_TYPE_DEVICE_FUNCTION_REGISTER:			//功能注册
			if (!checkCommunicationConnected())
			{
				return null;
			}
			intent = new Intent(context, FunctionRegisterActivity.class);
			break;

		// Asks for confirmation and returns null, so nothing is launched; the reset itself happens
		// only if the user confirms.
		case MENU_TYPE_DEVICE_RESET:			//定位芯片复位
			if (!checkCommunicationConnected())
			{
				return null;
			}
			MessageDialog dialog = new MessageDialog(context, 	R.string.string_prompt, 
																R.string.string_prompt_message_receiver_to_reposition, 
																R.string.button_ok, 
																R.string.button_cancel);
			dialog.setListener(new MessageDialog.OnButtonClickListener()
			{
				@Override
				public void onPositiveClick(View v, DialogInterface dialog, int which)
				{
					// The command set supplies the reset sequence; a null or empty list sends
					// nothing, otherwise NtripCommandSender queues the items and starts sending
					// them.
					ArrayList<CommandItem> ntripCommands = DeviceCommand.getInstance().getResetCommands();
					if (ntripCommands != null && ntripCommands.size() > 0)
					{												
						NtripCommandSender.getInstance().setCommands(ntripCommands);
						NtripCommandSender.getInstance().startSending();
					}
				}
				
				@Override
				public void onNegativeClick(View v, DialogInterface dialog, int which)
				{
					
				}
			});
			dialog.show();
			break;
			
		case MENU_TYPE_DEVICE_RESET_FACTORY:			//RESET FACTORY
			if (!checkCommunicationConnected())
			{
				return null;
			}
			// dialog was declared in the MENU_TYPE_DEVICE_RESET case; all cases of a switch share
			// one scope, so later cases reassign it without a declaration, and the declaring case
			// must stay textually above them for this to compile.
			dialog = new MessageDialog(	context, 
										R.string.string_prompt, 
										R.string.string_prompt_message_reset_factory, 
										R.string.button_ok, 
										R.string.button_cancel);
			dialog.setListener(new MessageDialog.OnButtonClickListener()
			{
				@Override
				public void onPositiveClick(View v, DialogInterface dialog, int which)
				{
					// The factory reset string, terminated with CR LF, is written straight to the
					// link rather than queued through NtripCommandSender, so no response is waited
					// for or retried.
					DeviceLinkManager.getInstance().sendCommand("factoryrst"+"\r\n");
				}
				
				@Override
				public void onNegativeClick(View v, DialogInterface dialog, int which)
				{
					
				}
			});
			dialog.show();
			
			break;

		// TiltSurvey opens the accuracy test and Incline_South the bubble calibration; any other
		// tilt mode shows a toast and returns null.
		case MENU_TYPE_DEVICE_ADJUST_SENSOR:		//角度传感器标定(倾斜仪测试)
			if (!checkCommunicationConnected())
			{
				return null;
			}
			if (DeviceManager.getInstance().getTiltMode() == TiltMode.TiltSurvey)
			{
				intent = new Intent(context, TiltSurveyAccuracyTestActivity.class);
			}
			else if (DeviceManager.getInstance().getTiltMode() == TiltMode.Incline_South)
			{
				intent = new Intent(context, EBubbleCalibrationActivity_South.class);
			}
			else
			{
				AppHelper.showToast(AppHelper.getStringById(R.string.string_prompt_sensor_measurements_not_exist));
			}
			break;
			
		case MENU_TYPE_DEVICE_SETTING:			//设置
			if (!checkCommunicationConnected())
			{
				return null;
			}

			// For licensed configurations, when the connection screen is not already active, the
			// number of model entries decides the target. Example: a local receiver over Bluetooth
			// gives two entries, communication and rover, and opens rover settings; a receiver
			// with five entries opens the connection screen with the DeviceSetting flag.
			// Unlicensed configurations, or an already active connection screen, open
			// DeviceSettingActivity.
			if (AppHelper.getConfig().isLicensed() && !DeviceConnectActivity.isActive)
			{
				if (buildDeviceMenuForModel().size() <= 2)
				{
					intent = new Intent(context, RoverModeSettingActivity.class);
				}
				else
				{
					intent = new Intent(context, DeviceConnectActivity.class);
					intent.putExtra("DeviceSetting", true);
				}
			}
			else
			{
				intent = new Intent(context, DeviceSettingActivity.class);
			}

			break;
			
		case MENU_TYPE_DEVICE_WIFI_SETTING:			//WIFI配置
			if (!checkCommunicationConnected())
			{
				return null;
			}

			intent = new Intent(context, DeviceWifiSettingActivity.class);
			break;

		// Only runs the connection check; intent stays null in either case.
		case MENU_TYPE_SURVEY_CUSTOM_5:
			if (!checkCommunicationConnected())
			{
				return null;
			}
			break;
			
		// Four outcomes: a login screen for the listed configurations, a login screen for the
		// TERSUS family, a confirmation dialog that queues receiver commands for the TERSUS,
		// HI_TARGET and ALPHA command sets, and otherwise a dialog that starts or reports the
		// NTRIP_JIEBO connect mode. Every dialog branch leaves intent null.
		case MENU_TYPE_DEVICE_CORS_LOGIN:			//CORS登陆
			if (!checkCommunicationConnected())
			{
				return null;
			}

			if (AppHelper.getConfig() == AppId.APP_ID_SURVEY_DI_MAP || AppHelper.getConfig() == AppId.APP_ID_SURVEY_ZX_KPL_SURVEY || AppHelper.getConfig().isTaixuanFamily())
			{
				intent = new Intent(context, DeviceCorsLoginActivity.class);
			}
			else if (AppHelper.getConfig().isTersusFamily())
			{
				intent = new Intent(context, DeviceCorsLoginActivity_Tersus.class);
			}
			else if (DirectionTypeRegistry.getInstance().getCommandType() == CommandType.TYPE_COMMAND_TERSUS ||
					DirectionTypeRegistry.getInstance().getCommandType() == CommandType.TYPE_COMMAND_HI_TARGET || 
					DirectionTypeRegistry.getInstance().getCommandType() == CommandType.TYPE_COMMAND_ALPHA)
			{
				// The dialog layout is inflated from AppHelper.currentActivity rather than the
				// passed context. The radio group for choosing the link is shown only for the
				// TERSUS command set and preselects Network when the current link work mode is
				// Network, Bluetooth otherwise.
				View view = LayoutInflater.from(AppHelper.currentActivity).inflate(R.layout.layout_cors_login, null, false);
				
				View radioGroup = view.findViewById(R.id.radioGroup_Setting);
				if (DirectionTypeRegistry.getInstance().getCommandType() == CommandType.TYPE_COMMAND_TERSUS)
				{
					radioGroup.setVisibility(View.VISIBLE);
					if (DeviceManager.getInstance().rtkConfig.linkSettings.workMode == DataLinkType.Network)
					{
						RadioButton radioButton_Network = (RadioButton)view.findViewById(R.id.radioButton_Network);
						radioButton_Network.setChecked(true);
					}
					else
					{
						RadioButton radioButton_Bluetooth = (RadioButton)view.findViewById(R.id.radioButton_Bluetooth);
						radioButton_Bluetooth.setChecked(true);
					}
				}
				
				dialog = new MessageDialog(context, view, 	AppHelper.getStringById(R.string.string_prompt), 
															AppHelper.getStringById(R.string.button_yes), 
															AppHelper.getStringById(R.string.button_no));
				dialog.setListener(new MessageDialog.OnButtonClickListener()
				{
					@Override
					public void onPositiveClick(View v, DialogInterface dialog, int which)
					{
						// For TERSUS the current rtkConfig is copied so the shared configuration
						// is not changed while the commands are built; the copy is forced to Rover
						// and its link settings follow the radio choice. The Network choice only
						// edits the copy, while the other choice also reconfigures the phone-side
						// NtripClient.
						ArrayList<CommandItem>  listNtripCommand = new ArrayList<CommandItem>();
						CommandItem commandItem = null;
						if (DirectionTypeRegistry.getInstance().getCommandType() == CommandType.TYPE_COMMAND_TERSUS)
						{
							RadioButton radioButton_Network = (RadioButton)view.findViewById(R.id.radioButton_Network);
							RtkConfig receiverConfig = new RtkConfig();
							receiverConfig.copyFrom(DeviceManager.getInstance().rtkConfig);
							receiverConfig.role = WorkMode.Rover;
							String strRoverLink;
							String strRoverMode;
							if (radioButton_Network.isChecked())
							{
								ReceiverConfig linkSettings = receiverConfig.linkSettings;
								linkSettings.workMode = DataLinkType.Network;
								linkSettings.baseSettings.connectMode = ConnectMode.CMCC_TERSUS;
								// The link command embeds 8001 and the RTCM name of the current
								// base node type, e.g. "roverlink cors CMCC 8001 " followed by
								// that name and "   1"; the pda variant below has the same shape.
								strRoverLink = TextUtil.format2(  "roverlink cors CMCC %d %s   1", 
																8001, 
																DeviceManager.getInstance().rtkConfig.linkSettings.baseSettings.nodeType.getRtcmName());
								strRoverMode = "cors";
							}
							else
							{
								ReceiverConfig linkSettings = receiverConfig.linkSettings;
								linkSettings.workMode = DataLinkType.ExtendSource;
								linkSettings.ntripSettings.connectMode = ConnectMode.CORS_CONNECT_MODE_CMCC_TERSUS;
								strRoverLink = TextUtil.format2(  "roverlink pda CMCC %d %s   1", 
																8001, 
																DeviceManager.getInstance().rtkConfig.linkSettings.baseSettings.nodeType.getRtcmName());
								
								// The client is stopped before its config is replaced and started
								// only afterwards; the new settings are also saved to
								// NtripCorsConfig and auto connect is enabled so the saved
								// connection is used again.
								NtripClient.getInstance().stop();
								NtripCorsConfig.getInstance().copyFrom(receiverConfig.linkSettings.ntripSettings);
								NtripCorsConfig.getInstance().saveDefault();
								NtripConfig ntripSettings = receiverConfig.linkSettings.ntripSettings;
								NtripClient.getInstance().setNtripConfig(	ntripSettings.selectConnectMode(receiverConfig.role), 
																			ntripSettings.host, 
																			ntripSettings.port, 
																			ntripSettings.mountpoint, 
																			ntripSettings.username, 
																			ntripSettings.password, 
																			ntripSettings.nodeType,
																			ntripSettings.coordType);
								NtripClient.getInstance().start();

								NtripCorsConfig.getInstance().setAutoConnect(true);
								strRoverMode = "pda";
							}
							
							// Both commands carry the response prefix to wait for, three retries
							// and a timeout of 9, and the same description; the link command is
							// queued before the mode command, which names the same link kind, cors
							// or pda.
							commandItem = new CommandItem();
							commandItem.command = strRoverLink;
							commandItem.response = "<roverlink";
							commandItem.retryCount = 3;
							commandItem.timeout = 9;
							commandItem.description = AppHelper.getStringById(R.string.command_function_set_rover_mode);
							listNtripCommand.add(commandItem);
							
							commandItem = new CommandItem();
							commandItem.command = TextUtil.format2("mode rover %s", strRoverMode);
							commandItem.response = "<mode-rover";
							commandItem.retryCount = 3;
							commandItem.timeout = 9;
							commandItem.description = AppHelper.getStringById(R.string.command_function_set_rover_mode);
							listNtripCommand.add(commandItem);
							
							// Only on a demo connection is the edited copy written back to the
							// shared rtkConfig; on a real link the shared config is not changed in
							// this method.
							if (DeviceLinkManager.getInstance().getConnectionType().isDemo())
							{
								DeviceManager.getInstance().rtkConfig.copyFrom(receiverConfig);
							}
						}
						else if (DirectionTypeRegistry.getInstance().getCommandType() == CommandType.TYPE_COMMAND_HI_TARGET)
						{
							// The two mode commands are sent only when the receiver is not already
							// a rover; the data-link command then uses the current base coordinate
							// type name and node name, followed by the HLOG DLK query.
							if (DeviceManager.getInstance().rtkConfig.role != WorkMode.Rover)
							{
								commandItem = new CommandItem();
								commandItem.command = "HSET MODE ROVER";
								commandItem.retryCount = 3;
								commandItem.timeout = 9;
								commandItem.response = "<SET ";
								commandItem.description = AppHelper.getStringById(R.string.command_function_set_rover_mode);
								listNtripCommand.add(commandItem);
								
								commandItem = new CommandItem();
								commandItem.command = "HLOG MODE";
								commandItem.retryCount = 3;
								commandItem.timeout = 9;
								commandItem.response = "<LOG ";
								commandItem.description = AppHelper.getStringById(R.string.command_function_set_getall_output);
								listNtripCommand.add(commandItem);
							}
			
							commandItem = new CommandItem();
							commandItem.command = TextUtil.format2(  "HSET DLK SVRS CMCC %s %s",
															DeviceManager.getInstance().rtkConfig.linkSettings.baseSettings.coordType.getName(), 
															DeviceManager.getInstance().rtkConfig.linkSettings.baseSettings.nodeType.getNodeName());
							commandItem.response = "<SET ";
							commandItem.retryCount = 3;
							commandItem.timeout = 9;
							commandItem.description = AppHelper.getStringById(R.string.command_function_set_cur_dataLink_network);
							listNtripCommand.add(commandItem);
							
							commandItem = new CommandItem();
							commandItem.command = "HLOG DLK";
							commandItem.response = "<LOG ";
							commandItem.retryCount = 3;
							commandItem.timeout = 9;
							commandItem.description = AppHelper.getStringById(R.string.command_function_set_getall_output);
							listNtripCommand.add(commandItem);
						}
						
						// The command screen is opened only when commands were queued; for the
						// ALPHA command set the list stays empty, so confirming does nothing.
						if (listNtripCommand.size()> 0)
						{
							NtripCommandSender.getInstance().setCommands(listNtripCommand);
							Intent sendIntent = new Intent();
			                sendIntent.setClass(AppHelper.currentActivity, CommandSendActivity.class);
			                AppHelper.startActivity(sendIntent);
						}
					}
					
					@Override
					public void onNegativeClick(View v, DialogInterface dialog, int which)
					{
						
					}
				});
				dialog.show();
			}
			else if (NtripClient.getInstance().getConnectMode() == ConnectMode.CORS_CONNECT_MODE_NTRIP_JIEBO && NtripClient.getInstance().isProtocolActive())
			{
				// With NTRIP_JIEBO already active the dialog only informs, and passes null for the
				// negative button text.
				dialog = new MessageDialog(	context, 	AppHelper.getStringById(R.string.string_prompt), 
															"一键固定已启动！", 
															AppHelper.getStringById(R.string.button_yes), 
															null);
				dialog.setListener(new MessageDialog.OnButtonClickListener()
				{
					@Override
					public void onPositiveClick(View v, DialogInterface dialog, int which)
					{
					}
					
					@Override
					public void onNegativeClick(View v, DialogInterface dialog, int which)
					{
						
					}
				});
				dialog.show();
			}
			else
			{
				dialog = new MessageDialog(	context, 	AppHelper.getStringById(R.string.string_prompt), 
															"是否启动一键固定？", 
															AppHelper.getStringById(R.string.button_yes), 
															AppHelper.getStringById(R.string.button_no));
				// Confirming switches the saved CORS settings to the NTRIP_JIEBO connect mode and
				// restarts the client, following the same stop, save, configure, start order as
				// the TERSUS branch.
				dialog.setListener(new MessageDialog.OnButtonClickListener()
				{
					@Override
					public void onPositiveClick(View v, DialogInterface dialog, int which)
					{
						NtripClient.getInstance().stop();
						// The new NtripConfig starts as a copy of the saved settings, so only
						// connectMode differs; the connect mode handed to the client comes from
						// selectConnectMode for the Rover role.
						NtripConfig ntripSettings = new NtripConfig();
						ntripSettings.copyFrom(NtripCorsConfig.getInstance());
						ntripSettings.connectMode = ConnectMode.CORS_CONNECT_MODE_NTRIP_JIEBO;
						NtripCorsConfig.getInstance().copyFrom(ntripSettings);
						NtripCorsConfig.getInstance().saveDefault();
						NtripClient.getInstance().setNtripConfig(	ntripSettings.selectConnectMode(WorkMode.Rover), 
																	ntripSettings.host, 
																	ntripSettings.port, 
																	ntripSettings.mountpoint, 
																	ntripSettings.username, 
																	ntripSettings.password, 
																	ntripSettings.nodeType,ntripSettings.coordType);
						NtripClient.getInstance().start();
					}
					
					@Override
					public void onNegativeClick(View v, DialogInterface dialog, int which)
					{
						
					}
				});
				dialog.show();
			}
			break;
			
		// Builds a dialog for turning TAP on or off and editing the ITRF parameters of the
		// coordinate system; the changes are written and the commands sent only when the user
		// confirms.
		case MENU_TYPE_DEVICE_TERSUS_TAP:
			if (!checkCommunicationConnected())
			{
				return null;
			}

			// Declared final because the anonymous listeners below capture it to show and hide its
			// child views.
			final View contentView = LayoutInflater.from(AppHelper.currentActivity).inflate(R.layout.layout_tab_setting, null, false);
			
			RadioButton button = (RadioButton)contentView.findViewById(R.id.radioButton_TurnOn);
			// Turning TAP on shows the ITRF parameter group; turning it off hides it.
			button.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
			{
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
				{
					contentView.findViewById(R.id.linearLayout_ITRFParam).setVisibility(isChecked ? View.VISIBLE : View.GONE);
				}
			});

			CustomCheckButton buttonIrtfType = (CustomCheckButton)contentView.findViewById(R.id.checkButton_Irtf_Type);
			// Checking the ITRF type shows the velocity section.
			buttonIrtfType.setOnCheckedChangeListener(new CustomCheckButton.OnCheckedChangeListener()
			{
				@Override
				public void onCheckedChanged(Button buttonView, boolean isChecked)
				{
					contentView.findViewById(R.id.editText_ItrfEph);
					
					contentView.findViewById(R.id.linearLayout_Velocity).setVisibility(isChecked ? View.VISIBLE : View.GONE);
				}
			});
			
			CustomCheckButton buttonInputVelocity = (CustomCheckButton)contentView.findViewById(R.id.checkButton_InputVelocity);
			// The three velocity fields are shown only while custom velocity input is checked.
			buttonInputVelocity.setOnCheckedChangeListener(new CustomCheckButton.OnCheckedChangeListener()
			{
				@Override
				public void onCheckedChanged(Button buttonView, boolean isChecked)
				{
					contentView.findViewById(R.id.editText_VelocityX).setVisibility(isChecked ? View.VISIBLE : View.GONE);
					contentView.findViewById(R.id.editText_VelocityY).setVisibility(isChecked ? View.VISIBLE : View.GONE);
					contentView.findViewById(R.id.editText_VelocityZ).setVisibility(isChecked ? View.VISIBLE : View.GONE);
				}
			});

			CustomEditTextLayout editText_ItrfEph = (CustomEditTextLayout) contentView.findViewById(R.id.editText_ItrfEph);
			// The fields are filled from the stored ITRF parameters after the listeners are
			// attached, so setting the check states below updates visibility through the listeners
			// wherever a state changes.
			editText_ItrfEph.setTextSafely(TextUtil.formatDouble(CoordSystemManager2.getInstance().getCoordinateSystemParameter().getItrfParameter().getEpoch()));

			buttonInputVelocity.setChecked(CoordSystemManager2.getInstance().getCoordinateSystemParameter().getItrfParameter().isInputVelocity());
			buttonIrtfType.setChecked(CoordSystemManager2.getInstance().getCoordinateSystemParameter().getItrfParameter().getType() == ItrfType.TYPE_ITRF2014To1997_TAP);

			CustomEditTextLayout editText_VelocityX = (CustomEditTextLayout) contentView.findViewById(R.id.editText_VelocityX);
			editText_VelocityX.setTextSafely(TextUtil.formatDoubleAuto(CoordSystemManager2.getInstance().getCoordinateSystemParameter().getItrfParameter().getVelocityX(), true));

			CustomEditTextLayout editText_VelocityY = (CustomEditTextLayout) contentView.findViewById(R.id.editText_VelocityY);
			editText_VelocityY.setTextSafely(TextUtil.formatDoubleAuto(CoordSystemManager2.getInstance().getCoordinateSystemParameter().getItrfParameter().getVelocityY(), true));

			CustomEditTextLayout editText_VelocityZ = (CustomEditTextLayout) contentView.findViewById(R.id.editText_VelocityZ);
			editText_VelocityZ.setTextSafely(TextUtil.formatDoubleAuto(CoordSystemManager2.getInstance().getCoordinateSystemParameter().getItrfParameter().getVelocityZ(), true));
			
			// TAP counts as on only with the TAP link work mode and the Rover role together.
			// Android calls the RadioButton listener only when setChecked changes the state, so if
			// it stays unchecked the ITRF group keeps its layout-defined visibility.
			button.setChecked(DeviceManager.getInstance().rtkConfig.linkSettings.workMode == DataLinkType.TAP && DeviceManager.getInstance().rtkConfig.role == WorkMode.Rover);
			
			// The dialog is built on AppHelper.currentActivity, not on the context passed to
			// buildMenuIntent.
			dialog = new MessageDialog(AppHelper.currentActivity, contentView, AppHelper.getStringById(R.string.string_link_tap), AppHelper.getStringById(R.string.button_ok), AppHelper.getStringById(R.string.button_cancel));
			dialog.setListener(new MessageDialog.OnButtonClickListener()
			{
				@Override
				public void onPositiveClick(View v, DialogInterface dialog, int which)
				{
					// The current TAP state is read again at confirmation time, so commands are
					// sent only for an actual change. Example: TAP already on and left on saves
					// the parameters but queues no commands and opens no send screen.
					boolean currentTapOpened = (DeviceManager.getInstance().rtkConfig.linkSettings.workMode == DataLinkType.TAP && DeviceManager.getInstance().rtkConfig.role == WorkMode.Rover);
					
					ArrayList<CommandItem>  listNtripCommand = new ArrayList<CommandItem>();
					CommandItem commandItem = null;

					if (((RadioButton)contentView.findViewById(R.id.radioButton_TurnOn)).isChecked())
					{
						CustomCheckButton button = ((CustomCheckButton)contentView.findViewById(R.id.checkButton_Irtf_Type));
						// An unchecked type checkbox stores TYPE_ITRF_NULL; all fields are written
						// and then saved together through CoordSystemManager2.save.
						CoordSystemManager2.getInstance().getCoordinateSystemParameter().getItrfParameter().setType(button.isChecked() ? ItrfType.TYPE_ITRF2014To1997_TAP : ItrfType.TYPE_ITRF_NULL);
						
						CustomEditTextLayout editText = ((CustomEditTextLayout)contentView.findViewById(R.id.editText_ItrfEph));
						CoordSystemManager2.getInstance().getCoordinateSystemParameter().getItrfParameter().setEpoch(editText.getDoubleValue());
						
						CustomCheckButton checkCustomParam = ((CustomCheckButton)contentView.findViewById(R.id.checkButton_InputVelocity));
						CoordSystemManager2.getInstance().getCoordinateSystemParameter().getItrfParameter().setInputVelocity(checkCustomParam.isChecked());

						CustomEditTextLayout velocityX = ((CustomEditTextLayout)contentView.findViewById(R.id.editText_VelocityX));
						CoordSystemManager2.getInstance().getCoordinateSystemParameter().getItrfParameter().setVelocityX(velocityX.getDoubleValue());

						CustomEditTextLayout velocityY = ((CustomEditTextLayout)contentView.findViewById(R.id.editText_VelocityY));
						CoordSystemManager2.getInstance().getCoordinateSystemParameter().getItrfParameter().setVelocityY(velocityY.getDoubleValue());

						CustomEditTextLayout velocityZ = (CustomEditTextLayout)contentView.findViewById(R.id.editText_VelocityZ);
						CoordSystemManager2.getInstance().getCoordinateSystemParameter().getItrfParameter().setVelocityZ(velocityZ.getDoubleValue());

						CoordSystemManager2.getInstance().save();

						if (!currentTapOpened)
						{
							// Two commands switch the receiver to TAP: the link first, then the
							// rover mode, each with three retries.
							commandItem = new CommandItem();
							commandItem.command = TextUtil.format2("roverlink tap");
							commandItem.response = "<roverlink";
							commandItem.retryCount = 3;
							commandItem.timeout = 9;
							commandItem.description = AppHelper.getStringById(R.string.command_function_set_rover_mode);
							listNtripCommand.add(commandItem);
							
							commandItem = new CommandItem();
							commandItem.command = TextUtil.format2("mode rover %s", "tap");
							commandItem.response = "<mode-rover";
							commandItem.retryCount = 3;
							commandItem.timeout = 9;
							commandItem.description = AppHelper.getStringById(R.string.command_function_set_rover_mode);
							listNtripCommand.add(commandItem);
							
							// On a demo link no receiver applies the change, so role, link mode
							// and NMEA mode 1 are set locally.
							if (DeviceLinkManager.getInstance().getConnectionType().isDemo())
							{
								DeviceManager.getInstance().rtkConfig.role = WorkMode.Rover;
								DeviceManager.getInstance().rtkConfig.linkSettings.workMode = DataLinkType.TAP;
								DeviceLinkManager.getInstance().setNmeaMode(1);
							}
						}
					}
					else
					{
						if (currentTapOpened)
						{
							// Turning TAP off sends a single idle command, and on a demo link the
							// role is cleared and NMEA mode set back to 0.
							commandItem = new CommandItem();
							commandItem.command = "mode idle";
							commandItem.response = "<mode-idle";
							commandItem.retryCount = 3;
							commandItem.timeout = 9;
							commandItem.description = AppHelper.getStringById(R.string.command_function_set_rover_mode);
							listNtripCommand.add(commandItem);
							
							if (DeviceLinkManager.getInstance().getConnectionType().isDemo())
							{
								DeviceManager.getInstance().rtkConfig.role = WorkMode.NULL;
								DeviceLinkManager.getInstance().setNmeaMode(0);
							}
						}
					}
					
					// The send screen opens only when commands were queued, through
					// AppHelper.startActivity rather than the passed context.
					if (listNtripCommand.size()> 0)
					{
						NtripCommandSender.getInstance().setCommands(listNtripCommand);
						Intent sendIntent = new Intent();
		                sendIntent.setClass(AppHelper.currentActivity, CommandSendActivity.class);
		                AppHelper.startActivity(sendIntent);
					}
				}
				
				@Override
				public void onNegativeClick(View v, DialogInterface dialog, int which)
				{
					
				}
			});
			dialog.show();
			break;
			

		case MENU_TYPE_DEVICE_CONFIG_MANAGE:			//工作模式配置管理
			if (!checkCommunicationConnected())
			{
				return null;
			}

			// Work-mode configuration management needs only a connection; no command-type check is
			// made.
			intent = new Intent(context, DeviceWorkModeConfigManageActivity.class);
			break;

		case MENU_TYPE_DEVICE_LASER_CORRECTION:			//仪器对中杆校准
			if (!checkCommunicationConnected())
			{
				return null;
			}

			// With the SDK laser type the calibration screen is used once the SDK reports
			// activation, and the registration screen otherwise; the break inside this branch
			// leaves the switch, so the command-type choice below is skipped.
			if (DeviceManager.getInstance().getLaserType() == CommandDeviceType.TYPE_GOOD_SURVEY_SDK)
			{
				if (TiltLaserMethod.isActivated())
				{
					intent = new Intent(context, LaserCalibrationActivity_GoodSurvey.class);
				}
				else
				{
					intent = new Intent(context, SdkRegisterActivity_GoodSurvey.class);
				}
				break;
			}
			else if (DeviceLinkManager.getInstance().getConnectionType() == DeviceLinkType.BLUETOOTH)
			{
				// Over Bluetooth the phone must also be on the Wi-Fi network matched to the device
				// serial number; otherwise the system Wi-Fi settings are opened when a handler
				// exists, and null is returned either way.
				if (!WifiConnectHelper.isConnectedTo(DeviceManager.getInstance().deviceInfo.serialNumber))
				{
					//提示wifi校准信息
					Intent intent1 = new Intent();
					intent1.setAction(android.provider.Settings.ACTION_WIFI_SETTINGS);
					
					// resolveActivity returns null when no app handles the Wi-Fi settings action,
					// which avoids the exception startActivity would throw.
					if (intent1.resolveActivity(AppHelper.currentActivity.getPackageManager()) != null)
					{
						AppHelper.startActivity(intent1);
					}
					return null;
				}
			}
			
			// Only the GOOD_SURVEY and TX command sets have a laser correction screen; other
			// command sets leave intent null.
			if (DeviceCommand.getInstance().getCommandType() == CommandType.TYPE_COMMAND_GOOD_SURVEY)
			{
				intent = new Intent(context, LaserAimCorrectionActivity_GoodSurvey.class);
			}
			else if (DeviceCommand.getInstance().getCommandType() == CommandType.TYPE_COMMAND_TX)
			{
				intent = new Intent(context, LaserAimCorrectionActivity_TX.class);
			}
			
			break;

		case MENU_TYPE_DEVICE_LASER_CALIBRATION:			//激光校准
			if (!checkCommunicationConnected())
			{
				return null;
			}

			// Same SDK activation rule as laser correction; without the SDK laser only TX
			// receivers get a calibration screen.
			if (DeviceManager.getInstance().getLaserType() == CommandDeviceType.TYPE_GOOD_SURVEY_SDK)
			{
				if (TiltLaserMethod.isActivated())
				{
					intent = new Intent(context, LaserCalibrationActivity_GoodSurvey.class);
				}
				else
				{
					intent = new Intent(context, SdkRegisterActivity_GoodSurvey.class);
				}
				break;
			}
			
			if (DeviceCommand.getInstance().getCommandType() == CommandType.TYPE_COMMAND_TX)
			{
				intent = new Intent(context, LaserCalibrationActivity_TX.class);
			}
			
			break;

		case MENU_TYPE_TOOLS_LASER_RANGING:			//激光测距
			if (!checkCommunicationConnected())
			{
				return null;
			}
			// Laser ranging needs only a connection check.
			intent = new Intent(context, LaserRangingActivity.class);
			break;

		case MENU_TYPE_DEVICE_INFORMATION:			//接收机信息
			if (!checkCommunicationConnected())
			{
				return null;
			}

			intent = new Intent(context, DeviceInformationActivity.class);
			
			break;
			
		case MENU_TYPE_DEVICE_SIM_PAY:
			// Outside PING_GIS this entry returns null without a connection check; inside, the
			// device serial number is placed into a web page address and opened in WebHttpActivity
			// through the HttpUrl extra.
			if (AppHelper.getConfig() == AppId.APP_ID_SURVEY_PING_GIS)
			{
				if (!checkCommunicationConnected())
				{
					return null;
				}				
				
				String strHttp = String.format("https://securelink.whtyiot.com/esim-wx-client/jiou-h5/index.html?openId=YOUR_OPEN_ID&type=JO&traderId=YOUR_TRADER_ID&SN=%s&abc=123#/searchResult", DeviceManager.getInstance().deviceInfo.serialNumber);
				intent = new Intent(AppHelper.currentActivity, WebHttpActivity.class);
				intent.putExtra("HttpUrl", strHttp);
			}
			break;
			
		case MENU_TYPE_DEVICE_CAMERA_CALIBRATION:			//相机校准
			if (!checkCommunicationConnected())
			{
				return null;
			}
			// Camera support gates both camera and IMU calibration with the same toast, and only
			// TYPE_COMMAND_ALPHA has screens for them; other command sets end with a null intent
			// and no message.
			if (!DeviceManager.getInstance().isCameraSupported())
			{
				AppHelper.showToast(AppHelper.getStringById(R.string.toast_device_not_support));
				return null;
			}
			if (DeviceCommand.getInstance().getCommandType() == CommandType.TYPE_COMMAND_ALPHA)
			{
				intent = new Intent(context, CameraCalibrationActivity_Alpha.class);
			}
			break;
		case MENU_TYPE_DEVICE_IMU_CALIBRATION:			//IMU校准
			if (!checkCommunicationConnected())
			{
				return null;
			}
			if (!DeviceManager.getInstance().isCameraSupported())
			{
				AppHelper.showToast(AppHelper.getStringById(R.string.toast_device_not_support));
				return null;
			}
			if (DeviceCommand.getInstance().getCommandType() == CommandType.TYPE_COMMAND_ALPHA)
			{
				intent = new Intent(context, ImuCalibrationActivity_Alpha.class);
			}
			break;
		case MENU_TYPE_DEVICE_EBUBBLE_CALIBRATION:			//电子气泡校准
			if (!checkCommunicationConnected())
			{
				return null;
			}
			// Bubble calibration depends on the parse type, not the command type; only
			// PARSE_TYPE_TERSUS opens a screen.
			if (DeviceManager.getInstance().getParseType() == CommandParseType.PARSE_TYPE_TERSUS)
			{
				intent = new Intent(context, EBubbleCalibrationActivity_Tersus.class);
			}
			
			break;

		// TPS entries check the TPS link instead of the GNSS link.
		case MENU_TYPE_TPS_DEVICE_ORIENTATION:
			if (!checkTpsConnected())
			{
				return null;
			}
			intent = new Intent(context, TpsOrientationSetupSettingActivity.class);
			break;

		case MENU_TYPE_TPS_DEVICE_AUTO_SETUP:
			if (!checkTpsConnected())
			{
				return null;
			}
			intent = new Intent(context, TpsFreeSetupSettingActivity.class);
			break;

		case MENU_TYPE_TPS_DEVICE_AXIS_LINE:
			if (!checkTpsConnected())
			{
				return null;
			}
			intent = new Intent(context, TpsOrientateToLineSettingActivity.class);
			break;

		case MENU_TYPE_TPS_DEVICE_HEIGHT_TRANSFER:
			if (!checkTpsConnected())
			{
				return null;
			}
			intent = new Intent(context, TpsHeightTransferSettingActivity.class);
			break;

		// TPS settings open without any connection check, matching buildTpsDeviceMenu, which shows
		// the entry while offline.
		case MENU_TYPE_TPS_DEVICE_SETTING:
			intent = new Intent(context, DeviceSettingActivity.class);
			break;
				
		// Unhandled entries return null so resolveMenuIntent can try the later groups.
		default:
			break;
		}
		
		return intent;
	
	}

	/**
	 * Tries the project group, the device group through buildMenuIntent, the survey group and the
	 * tools group in that order; each runs only when currentMenuType is MENU_TYPE_NULL or that
	 * group, and the first non-null Intent is returned. Entries that start their own screen, such
	 * as software settings, custom function management and an invalid piling setup, return null
	 * after doing so. Example: MENU_TYPE_DEVICE_INFORMATION in the combined menu skips the project
	 * gate because its code is in the device range, gets null from the project switch, and is
	 * resolved by the device block.
	 */
	private Intent	resolveMenuIntent(MenuType	menuItem)
	{
		Intent	intent = null;
		
		if (currentMenuType == MenuType.MENU_TYPE_NULL || currentMenuType == MenuType.MENU_TYPE_MAIN_PROJECT)
		{
			// Project-load gate for the project group. PROJECT_MANAGE, SOFTWARE_SETTING and
			// SOFTWARE_ABOUT are exempt. Of the rest, items whose code lies outside the device
			// range (MENU_TYPE_DEVICE_COMMUNICATION to MENU_TYPE_DEVICE_SETTING_COMMUNICATION) are
			// checked, as in the survey group. The test depends on the numeric
			// codes of these two enum values, so renumbering MenuType changes which items are
			// gated.
			if (menuItem != MenuType.MENU_TYPE_PROJECT_MANAGE && menuItem != MenuType.MENU_TYPE_SOFTWARE_SETTING && menuItem != MenuType.MENU_TYPE_SOFTWARE_ABOUT
					&& (menuItem.getCode() < MenuType.MENU_TYPE_DEVICE_COMMUNICATION.getCode() || menuItem.getCode() > MenuType.MENU_TYPE_DEVICE_SETTING_COMMUNICATION.getCode()))
			{
				if (!checkProjectLoaded())
				{
					return null;
				}
			}
		}
		
		if (currentMenuType == MenuType.MENU_TYPE_NULL || currentMenuType == MenuType.MENU_TYPE_MAIN_PROJECT)
		{	
			// Shared by the payment and market entries; an empty value means no page is opened.
			String		URL = "";
			switch (menuItem)
			{
				case MENU_TYPE_PROJECT_MANAGE:													//项目管理
					intent = new Intent(activity, ProjectManageActivity.class);
					break;
					
				case MENU_TYPE_PROJECT_FILE:													//数据文件
					intent = new Intent(activity, FileManageActivity.class);
					break;

				case MENU_TYPE_PROJECT_POINT_LIBRARY:										//点库管理
					intent = new Intent(activity, PointLibraryActivityV2.class);
					break;

				case MENU_TYPE_PROJECT_COORDINATE_SYSTEM:										//坐标系统
					// TERSUS family configurations with a local coordinate system edit it
					// directly; all others open the project details in coordinate-system edit
					// mode.
					if (AppHelper.getConfig().isTersusFamily() && CoordSystemManager2.getInstance().getSystemType() == SystemType.SYSTEM_TYPE_LOCAL)
					{
						intent = new Intent(activity, EditCoordinateSystemActivity.class);
					}
					else
					{
						intent = new Intent(activity, ProjectDetailsActivity.class);
						intent.putExtra("CoordinateSystemEdit", true);
					}

					break;

				case MENU_TYPE_PROJECT_CODE_LIBRARY:											//编码库
					intent = new Intent(activity, EntityCodeLibraryActivity.class);
					break;
		
				case MENU_TYPE_PROJECT_EXPORT:
					intent = new Intent(activity, DataFormatExportActivityV2.class);
					// The export screen receives the currently selected format type code as
					// DataFormatType.
					intent.putExtra("DataFormatType", FormatFieldList.getInstance().getFormatType().getCode());
					break;
					
				case MENU_TYPE_PROJECT_IMPORT:
					if (AppHelper.getConfig().isNotMiniSurvey())
					{
						intent = new Intent(activity, DataFormatImportActivityV2.class);
					}
					else
					{
						intent = new Intent(activity, DataFormatImportActivityV2.class);
					}
					break;
					
				case MENU_TYPE_PROJECT_CALCULATE_CONVERT_PARAMETER:								//计算坐标转换参数
					intent = new Intent(activity, TransformParameterActivity.class);
					break;

				case MENU_TYPE_PROJECT_STATION_CALIBRATION:									//计算基准站校正参数
					// TERSUS family configurations use their own station calibration screen.
					if (AppHelper.getConfig().isTersusFamily())
					{
						intent = new Intent(activity, BaseCorrectCalculateActivity.class);
					}
					else
					{
						intent = new Intent(activity, BaseCorrectParameterCalculateActivity.class);
					}
					break;
	
				case MENU_TYPE_PROJECT_PILING_SETTING:
					// Piling model settings need a GNSS connection as well as the open project
					// checked above.
					if (!checkCommunicationConnected())
					{
						return null;
					}

					intent = new Intent(activity, CalibrationModelSettingActivity.class);
					break;
					
				case MENU_TYPE_PROJECT_GRID_TO_GROUND:
					intent = new Intent(activity, GridToGroundCalculateActivity.class);
					break;
	
				case MENU_TYPE_PROJECT_OFFSET_POINT_CALIBRATION:								//偏点校准
					// On TPS devices no intent is built, so this entry falls through to the later
					// groups.
					if (!AppHelper.isTpsDevice())
					{
						intent = new Intent(activity, OffsetPointCorrectCalculateActivity.class);
					}
					break;

				case MENU_TYPE_SETTING_LAYERS:
					intent = new Intent(activity, LayerSettingActivity.class);
					intent.putExtra("BgLayer", true);
					break;
	
				case MENU_TYPE_PROJECT_SURVEY_RANGE_SETTING:									//测量范围设置
					intent = new Intent(activity, SurveyRangeSettingActivity.class);
					break;
	
				case MENU_TYPE_SOFTWARE_SETTING:												//软件设置
					
					Intent fragmentIntent = new Intent(activity, SettingSoftwareActivity.class);
					// These two configuration conditions match the configurations that load
					// buildLocationServerMenu; they get FragmentType 2.
					if (AppHelper.getConfig() == AppId.APP_ID_LOCATION_SERVER || (AppHelper.getConfig() == AppId.APP_ID_SURVEY_SOUTH_CH && AppHelper.getConfig().isLicensed()))
					{
						fragmentIntent.putExtra("FragmentType", 2);
					}
					
					// Started for a result with the menu code as request code, so the host
					// activity can tell this result apart in onActivityResult. intent is then set
					// to null, and the method continues into the later groups, none of which has a
					// case for this entry.
					activity.startActivityForResult(fragmentIntent, MenuType.MENU_TYPE_SOFTWARE_SETTING.getCode());
					
					intent = null;
					break;
					
				case MENU_TYPE_SOFTWARE_CORS_PAY:
					if (AppHelper.getConfig() == AppId.APP_ID_SURVEY_CLOUD_MAP)
					{
						// The page address is filled with the device serial number and the NTRIP
						// server name.
						String	strHttp = TextUtil.format2("https://mall.shop-portal.example/pagesOther/scanSN/scanSN?sn=%s&expiredTime=%s", DeviceManager.getInstance().deviceInfo.serialNumber, NtripClient.getInstance().getServerName());
						
						if (!strHttp.isEmpty())
						{
							intent = new Intent(AppHelper.currentActivity, WebHttpActivity.class);
							intent.putExtra("HttpUrl", strHttp);
						}
					}
					break;
					
				case MENU_TYPE_SOFTWARE_SIM_PAY:
					if (AppHelper.getConfig() == AppId.APP_ID_SURVEY_CLOUD_MAP)
					{
						// A negative tenant id leaves URL empty, so no page opens; the SUNNAV
						// piling configuration opens a native payment screen instead.
						if (TenantAppConfig.getInstance().getTenantId() >= 0)
						{
							URL = TextUtil.format2("https://store.shop-portal.example/pagesBuy/simRenewal/index?tenantId=%d", TenantAppConfig.getInstance().getTenantId());
						}
						
						if (URL.isEmpty())
						{
							intent = null;
							break;
						}
						intent = new Intent(AppHelper.currentActivity, WebHttpActivity.class);
						intent.putExtra("HttpUrl", URL);
					}
					else if (AppHelper.getConfig() == AppId.APP_ID_PILING_SUNNAV)
					{
						intent = new Intent(activity, SunNavSimPayActivity.class);
					}
					break;
				case MENU_TYPE_SOFTWARE_MARKET:
					if (AppHelper.getConfig() == AppId.APP_ID_SURVEY_CLOUD_MAP)
					{
						// The mall address comes from the tenant configuration, with a built-in
						// default when it is empty; in any other configuration URL stays empty and
						// nothing opens.
						URL = TenantAppConfig.getInstance().getMallUrl();
						if (URL.isEmpty())
						{
							URL = "https://mall.shop-portal.example/?tenantId=9";
						}
					}
					if (!URL.isEmpty())
					{
						intent = new Intent(AppHelper.currentActivity, WebHttpActivity.class);
						intent.putExtra("HttpUrl", URL);
					}
					break;
					
				case MENU_TYPE_SOFTWARE_ABOUT:													//程序说明
					intent = new Intent(activity, AboutProgramActivity.class);
					break;
				default:
					break;
			}
			
			// A null intent here does not end the lookup: with MENU_TYPE_NULL the device, survey
			// and tools groups are still tried.
			if (intent != null)
			{
				return intent;
			}
		}
		
		if (currentMenuType == MenuType.MENU_TYPE_NULL || currentMenuType == MenuType.MENU_TYPE_MAIN_DEVICE)
		{
			// buildMenuIntent may already have shown a toast or dialog even when it returns null.
			intent = buildMenuIntent(activity, menuItem);
			
			if (intent != null)
			{
				// the overtime check only applies to the location server and licensed SOUTH_CH builds
				if (AppHelper.getConfig() == AppId.APP_ID_LOCATION_SERVER || (AppHelper.getConfig() == AppId.APP_ID_SURVEY_SOUTH_CH && AppHelper.getConfig().isLicensed()))
				{
					// The communication entry is exempt from checkOverTime; any other device
					// Intent is dropped when checkOverTime returns true for it.
					if (menuItem != MenuType.MENU_TYPE_DEVICE_COMMUNICATION && DeviceLinkManager.getInstance().checkOverTime(menuItem))
					{
						return null;
					}
				}
				
				return intent;
			}
		}

		if (currentMenuType == MenuType.MENU_TYPE_NULL || currentMenuType == MenuType.MENU_TYPE_MAIN_SURVEY)
		{
			// Everything outside the device code range needs an open project in this group,
			// including custom functions.
			if ((menuItem.getCode() < MenuType.MENU_TYPE_DEVICE_COMMUNICATION.getCode() || menuItem.getCode() > MenuType.MENU_TYPE_DEVICE_SETTING_COMMUNICATION.getCode()))
			{
				if (!checkProjectLoaded())
				{
					return null;
				}
			}
			
			// The stored function index is recovered by subtracting the base code. Example:
			// START+3 selects function 3 before the survey screen opens in custom-function mode.
			if (menuItem.getCode() >= MenuType.MENU_TYPE_CUSTOM_FUNCTION_START.getCode() && 
				menuItem.getCode() <= MenuType.MENU_TYPE_CUSTOM_FUNCTION_END.getCode())
			{
				intent = new Intent(activity, MainPointSurveyActivity.class);
				intent.putExtra("SurveyWordModeId", com.melvilor.survey.WorkMode.WORK_MODE_CUSTOM_FUNCTION.getCode());
				
				CustomFunctionStore.getInstance().setSelectedIndex(menuItem.getCode() - MenuType.MENU_TYPE_CUSTOM_FUNCTION_START.getCode());
			}
			else
			{
				switch (menuItem)
				{
				case MENU_TYPE_SURVEY_POINT_SURVEY:			//点测量
					// When elevation control is in use, the triangle parameters are loaded into
					// StakeTriangleController before the survey screen opens; the CAD edit and CAD
					// stakeout entries below do the same.
					if (CadConfig.getInstance().isUsedElevationControl())
					{
						StakeTriangleController.getInstance().setCurrentItem(CadConfig.getInstance().buildTriangleParam());
					}
					
					intent = new Intent(activity, MainPointSurveyActivity.class);
					intent.putExtra("SurveyWordModeId", com.melvilor.survey.WorkMode.WORK_MODE_SURVEY.getCode());
					break;
					
				case MENU_TYPE_CAD_EDIT_FUNCTION:
					if (CadConfig.getInstance().isUsedElevationControl())
					{
						StakeTriangleController.getInstance().setCurrentItem(CadConfig.getInstance().buildTriangleParam());
					}
					
					intent = new Intent(activity, MainPointSurveyActivity.class);
					intent.putExtra("SurveyWordModeId", com.melvilor.survey.WorkMode.WORK_MODE_CAD_EDIT.getCode());
					break;
					
				case MENU_TYPE_CAD_STAKEOUT_FUNCTION:			//CAD坐标放样
					if (CadConfig.getInstance().isUsedElevationControl())
					{
						StakeTriangleController.getInstance().setCurrentItem(CadConfig.getInstance().buildTriangleParam());
					}
					
					intent = new Intent(activity, MainCadStakeoutActivity.class);
					intent.putExtra("SurveyWordModeId", com.melvilor.survey.WorkMode.WORK_MODE_CAD_FUNCTION.getCode());
					break;
					
				case MENU_TYPE_SURVEY_MOUNTAIN_STATEOUT:
					intent = new Intent(activity, MainCadStakeoutActivity.class);
					intent.putExtra("SurveyWordModeId", com.melvilor.survey.WorkMode.WORK_MODE_STAKEOUT_MOUNTAIN.getCode());
					break;
					
				case MENU_TYPE_SURVEY_EXCAVATION_STATEOUT:			//基坑开挖
					intent = new Intent(activity, ExcavationLineLibraryActivity.class);
					intent.putExtra("SurveyWordModeId", com.melvilor.survey.WorkMode.WORK_MODE_STAKEOUT_EXCAVATION_LINE.getCode());
					break;

				case MENU_TYPE_SURVEY_SAMPLE_PLOT_STATEOUT:		//取样盘
					intent = new Intent(activity, SamplePlotLibraryActivity.class);
					break;
					
				case MENU_TYPE_SURVEY_SLOPE_STATEOUT:				//边坡放样
					intent = new Intent(activity, PolylineLibraryActivity.class);
					intent.putExtra("SurveyWordModeId", com.melvilor.survey.WorkMode.WORK_MODE_STAKEOUT_SLOPE.getCode());
					break;

				case MENU_TYPE_SURVEY_GEOPHYSICAL_STATEOUT:
					intent = new Intent(activity, StakeoutLineLibraryActivity.class);
					intent.putExtra("SurveyWordModeId", com.melvilor.survey.WorkMode.WORK_MODE_STAKEOUT_GEOPHYSICAL.getCode());
					break;

				case MENU_TYPE_SURVEY_GIS:
					intent = new Intent(activity, MainPointSurveyActivity.class);
					intent.putExtra("SurveyWordModeId", com.melvilor.survey.WorkMode.WORK_MODE_SURVEY_GIS.getCode());
					break;
					
				case MENU_TYPE_CUSTOM_FUNCTION:				//定制功能
					// The management screen is started for a result here and null is returned, so
					// launchMenuItem launches nothing more and the tools group is never reached.
					Intent menuIntent = new Intent(activity, CustomFunctionManageActivity.class);
					activity.startActivityForResult(menuIntent, MenuType.MENU_TYPE_CUSTOM_FUNCTION.getCode());
					return null;
					
				case MENU_TYPE_SURVEY_POLYLINE_SURVEY:			//多段线:多线测量
					intent = new Intent(activity, MainPointSurveyActivity.class);
					intent.putExtra("SurveyWordModeId", com.melvilor.survey.WorkMode.WORK_MODE_SURVEY_POLYLINE.getCode());
					break;
					
				case MENU_TYPE_SURVEY_POLYGON_SURVEY:			//多边形测量
					intent = new Intent(activity, MainPointSurveyActivity.class);
					intent.putExtra("SurveyWordModeId", com.melvilor.survey.WorkMode.WORK_MODE_SURVEY_POLYGON.getCode());
					break;
					
				case MENU_TYPE_SURVEY_PILING:				//桩位放样
					// An invalid piling correction sends the user to the model settings screen
					// with a toast, and the stakeout screen is not opened.
					if(!PilingCorrectConfig.getInstance().isValid())
					{
						AppHelper.showToast(AppHelper.getStringById(R.string.string_prompt_piling_model_setting_valid));
						intent = new Intent(activity, CalibrationModelSettingActivity.class);
						activity.startActivity(intent);
						return null;	
					}
					intent = new Intent(activity, MainPilingStakeoutActivity.class);
					break;
					
				case MENU_TYPE_SURVEY_POINT_SURVEY_TEXT:	//文本模式点测量
					intent = new Intent(activity, TextPointSurveyActivity.class);
					break;
					
				case MENU_TYPE_SURVEY_POINT_SURVEY_TPS:		//TPS点测量
					intent = new Intent(activity, TpsPointSurveyActivity.class);
					break;
					
				case MENU_TYPE_SURVEY_TPS_MULTIPLE_SURVEY:		//TPS多次测量
					intent = new Intent(activity, TpsMultiplePointSurveyActivity.class);
					break;

				case MENU_TYPE_SURVEY_TPS_ANGLE_OFFSET:		//TPS角度偏置
					intent = new Intent(activity, TpsAngleOffsetPointSurveyActivity.class);
					break;

				case MENU_TYPE_SURVEY_TPS_DISTANCE_OFFSET:	//TPS距离偏置
					intent = new Intent(activity, TpsDistanceOffsetPointSurveyActivity.class);
					break;

				case MENU_TYPE_SURVEY_TPS_PLANE_OFFSET:	//TPS平面偏置
					intent = new Intent(activity, TpsPlaneOffsetPointSurveyActivity.class);
					break;

				case MENU_TYPE_SURVEY_TPS_CYLINDER_OFFSET:	//TPS圆柱偏置
					intent = new Intent(activity, TpsCylinderOffsetPointSurveyActivity.class);
					break;

				case MENU_TYPE_SURVEY_TPS_REMOTE_HEIGHT:	//TPS remoteHeight
					intent = new Intent(activity, TpsRemoteHeightSurveyActivity.class);
					break;

				case MENU_TYPE_SURVEY_CONTROL_POINT_SURVEY:			//控制点测量
					intent = new Intent(activity, ControlPointSurveyActivity.class);
					break;
					
				case MENU_TYPE_DEVICE_PHOTO_SURVEY:			//图片模式测量
				{
					// A camera device on Bluetooth needs the Wi-Fi link matched to its serial
					// number first; only the TX command set has a photo survey screen.
					if (DeviceManager.getInstance().isCameraSupported() && DeviceLinkManager.getInstance().getConnectionType() == DeviceLinkType.BLUETOOTH && !WifiConnectHelper.isConnectedTo(DeviceManager.getInstance().deviceInfo.serialNumber))
					{
						//提示wifi校准信息
						Intent tmp = new Intent();
						tmp.setAction(android.provider.Settings.ACTION_WIFI_SETTINGS);
						
						if (tmp.resolveActivity(AppHelper.currentActivity.getPackageManager()) != null)
						{
							AppHelper.startActivity(tmp);
						}
						return null;
					}
					
					if (DeviceCommand.getInstance().getCommandType() == CommandType.TYPE_COMMAND_TX)
					{
						intent = new Intent(activity, PhotoSurveyActivity_TX.class);
					}
					
					break;
				}
				
					// The three custom entries map to the GNSS and TPS metrology verification
					// screens and to azimuth survey.
					case MENU_TYPE_SURVEY_CUSTOM_1:
						intent = new Intent(activity, GnssMetrologyVerificationActivity.class);
						
						break;
						
					case MENU_TYPE_SURVEY_CUSTOM_2:
						intent = new Intent(activity, TpsMetrologyVerificationActivity.class);
						break;
					case MENU_TYPE_SURVEY_CUSTOM_3:
						intent = new Intent(activity, AzimuthSurveyActivity.class);
						break;
					
					case MENU_TYPE_DEVICE_LASER_SURVEY:			//激光模式测量
					{
						// Same Wi-Fi gate as photo survey; only TX receivers get the laser survey
						// screen.
						if (DeviceManager.getInstance().isCameraSupported() && DeviceLinkManager.getInstance().getConnectionType() == DeviceLinkType.BLUETOOTH && !WifiConnectHelper.isConnectedTo(DeviceManager.getInstance().deviceInfo.serialNumber))
						{
							//提示wifi校准信息
							Intent tmp = new Intent();
							tmp.setAction(android.provider.Settings.ACTION_WIFI_SETTINGS);
							
							if (tmp.resolveActivity(AppHelper.currentActivity.getPackageManager()) != null)
							{
								AppHelper.startActivity(tmp);
							}
							return null;
						}
						
						if (DeviceCommand.getInstance().getCommandType() == CommandType.TYPE_COMMAND_TX)
						{
							intent = new Intent(activity, LaserSurveyActivity_TX.class);
						}
						break;
					}

				case MENU_TYPE_SURVEY_POINT_STATEOUT:						//点放样
					intent = null;
					// With a point already selected the survey screen opens straight in
					// point-stakeout mode; otherwise the selection is cleared with id -1 and the
					// point library opens in stakeout mode to pick one.
					if (StakeoutPointManager.getInstance().getSelectedPoint() != null)
					{
						intent = new Intent(activity, MainPointSurveyActivity.class);
						intent.putExtra("SurveyWordModeId", com.melvilor.survey.WorkMode.WORK_MODE_STAKEOUT_POINT.getCode());
					}

					if (intent == null)
					{
						StakeoutPointManager.getInstance().selectPointById(-1L);

						intent = new Intent(activity, PointLibraryActivityV2.class);
						intent.putExtra("PointLibraryMode", PointMode.MODE_POINT_STAKEOUT.getValue());
					}
					
					break;
					
				case MENU_TYPE_SURVEY_LINE_STATEOUT:		//线放样
					intent = new Intent(activity, StakeoutLineLibraryActivity.class);
					intent.putExtra("LineLibraryType", LineLibraryType.LineLibraryType_Lines.getValue());
					break;
				case MENU_TYPE_SURVEY_ELEVATION_STATEOUT:		//标高放样
					intent = new Intent(activity, TriangleLibraryActivity.class);
					break;

				case MENU_TYPE_SURVEY_CURVE_STATEOUT:			//曲线
					intent = new Intent(activity, CurveLibraryActivity.class);
					break;

				case MENU_TYPE_SURVEY_ROAD_DESIGN:
					intent = new Intent(activity, RoadLibraryActivity.class);
					break;

				case MENU_TYPE_SURVEY_ROAD_STATEOUT:				//公路放样 - 公路库
					// For isXSurveyC configurations a loaded road, meaning a non-empty road name,
					// goes straight to road stakeout with the WAY stake type; without one the
					// library opens in that mode. Other configurations always open the plain
					// library.
					if (AppHelper.getConfig().isXSurveyC())
					{
						if (!RoadManager.getInstance().getRoadName().isEmpty())
						{
							RoadManager.getInstance().setStakeType(RoadStakeType.ROAD_STAKE_TYPE_WAY);
							intent = new Intent(activity, MainPointSurveyActivity.class);
							intent.putExtra("SurveyWordModeId", com.melvilor.survey.WorkMode.WORK_MODE_STAKEOUT_ROAD.getCode());		
						}
						else
						{
							intent = new Intent(activity, RoadLibraryActivity.class);
							intent.putExtra("RoadStakeMode", RoadStakeType.ROAD_STAKE_TYPE_WAY.getValue());
						}
					}
					else
					{
						intent = new Intent(activity, RoadLibraryActivity.class);
					}
					break;
					
				case MENU_TYPE_SURVEY_ROAD_POINT_STATEOUT:				//中边桩放样 - 公路库
					// Side-stake stakeout needs both a loaded road and at least one section in its
					// point list; otherwise the library opens in POINT mode.
					if (!RoadManager.getInstance().getRoadName().isEmpty() && RoadManager.getInstance().getPointList().getSectionCount() > 0)
					{
						RoadManager.getInstance().setStakeType(RoadStakeType.ROAD_STAKE_TYPE_POINT);
						intent = new Intent(activity, MainPointSurveyActivity.class);
						intent.putExtra("SurveyWordModeId", com.melvilor.survey.WorkMode.WORK_MODE_STAKEOUT_ROAD.getCode());
					}
					else
					{
						intent = new Intent(activity, RoadLibraryActivity.class);
						intent.putExtra("RoadStakeMode", RoadStakeType.ROAD_STAKE_TYPE_POINT.getValue());
					}
					
					break;
				
				case MENU_TYPE_SURVEY_ROAD_TRANSECT_SURVEY:				//横断测量 - 公路库
				{
					// Transect survey likewise needs at least one transect section; otherwise the
					// library opens in TRANSECT mode.
					if (!RoadManager.getInstance().getRoadName().isEmpty() && RoadManager.getInstance().getTransectList().getSectionCount() > 0)
					{
						RoadManager.getInstance().setStakeType(RoadStakeType.ROAD_STAKE_TYPE_TRANSECT);
						intent = new Intent(activity, MainPointSurveyActivity.class);
						intent.putExtra("SurveyWordModeId", com.melvilor.survey.WorkMode.WORK_MODE_STAKEOUT_ROAD.getCode());
					}
					else
					{
						intent = new Intent(activity, RoadLibraryActivity.class);
						intent.putExtra("RoadStakeMode", RoadStakeType.ROAD_STAKE_TYPE_TRANSECT.getValue());
					}
					
					break;
				}
					
				case MENU_TYPE_SURVEY_ROAD_BRIDGE_STATEOUT:				//桥梁放样
					intent = new Intent(activity, RoadBridgeLibraryManageActivity.class);
					break;
					
				case MENU_TYPE_SURVEY_ELECTRIC:				//电线放样
					intent = new Intent(activity, MainPointSurveyActivity.class);
					intent.putExtra("SurveyWordModeId", com.melvilor.survey.WorkMode.WORK_MODE_ELECTRIC_SURVEY.getCode());
					break;

				case MENU_TYPE_SURVEY_TOWER_STAKEOUT:			//塔位放样
					intent = new Intent(activity, ElectricTowerStakeActivity.class);
					break;
					
				case MENU_TYPE_SURVEY_RAILWAY:		//铁路放样
					// Railway stakeout reuses the road library in WAY mode, adding the railway
					// work mode as SurveyMode.
					intent = new Intent(activity, RoadLibraryActivity.class);
					intent.putExtra("RoadStakeMode", RoadStakeType.ROAD_STAKE_TYPE_WAY.getValue());
					intent.putExtra("SurveyMode", com.melvilor.survey.WorkMode.WORK_MODE_STAKEOUT_RAILWAY.getCode());
					break;

				default:
					intent = null;
					break;
				}
			}
			
			if (intent != null)
			{
				// Unlike the device group, every survey Intent goes through checkOverTime
				// regardless of configuration.
				if (DeviceLinkManager.getInstance().checkOverTime(menuItem))
				{
					return null;
				}

				return intent;
			}
		}
		
		if (currentMenuType == MenuType.MENU_TYPE_NULL || currentMenuType == MenuType.MENU_TYPE_MAIN_TOOLS)
		{
			
			// Only coordinate conversion and station refresh need an open project; the other tools
			// open without one.
			if ((menuItem == MenuType.MENU_TYPE_TOOLS_COORD_CONVERSION || menuItem == MenuType.MENU_TYPE_TOOLS_ADJUST_STATION_REFRESH)
					&& !checkProjectLoaded())
			{
				return null;
			}
			
			switch (menuItem)
			{
			case MENU_TYPE_TOOLS_COORD_CONVERSION:				//坐标转换
				intent = new Intent(activity, ToolsTransformCoordinateActivity.class);
				break;

			case MENU_TYPE_TOOLS_ANGLE_CONVERSION:				//角度转换
				intent = new Intent(activity, ToolsInputAngleActivity.class);
				break;

			case MENU_TYPE_TOOLS_AREA:							//面积计算
				intent = new Intent(activity, ToolsAreaCalculateActivity.class);
				break;

			case MENU_TYPE_TOOLS_VOLUME:						//体积计算
				intent = new Intent(activity, ToolsVolumeCalculateActivity.class);
				break;
				
			case MENU_TYPE_TOOLS_AZIMUTH_DIST:					//方位角距离计算
				intent = new Intent(activity, ToolsAzimuthAngleActivity.class);
				break;

			case MENU_TYPE_TOOLS_ANGLE_OFFSET:					//角度偏移
				intent = new Intent(activity, ToolsOffSetAngleActivity.class);
				break;

			case MENU_TYPE_TOOLS_SPACE_DIST:					//空间距离
				intent = new Intent(activity, ToolsSpaceDistanceActivity.class);
				break;

			case MENU_TYPE_TOOLS_INTERSECT_ANGLE:				//夹角计算
				intent = new Intent(activity, ToolsIncludedAngleActivity.class);
				break;

			case MENU_TYPE_TOOLS_COORD_CALCULATE_4PT:			//四点定位
				intent = new Intent(activity, ToolsFourKnownPointCalculateActivity.class);
				break;

			case MENU_TYPE_TOOLS_COORD_CALCULATE_2PT_2LINE:		//两点两线定位
				intent = new Intent(activity, ToolsTwoPointTwoLineCalculateActivity.class);
				break;

			case MENU_TYPE_TOOLS_COORD_CALCULATE_2PT_2ANGLE:	//两点两角定位
				intent = new Intent(activity, ToolsTwoPointTwoAngleCalculateActivity.class);
				break;

			case MENU_TYPE_TOOLS_COORD_CALCULATE_2PT_LINE_ANGLE://两点线角定位
				intent = new Intent(activity, ToolsTwoPointLineAngleCalculateActivity.class);
				intent.putExtra("CalculateMode", 2);
				break;

			case MENU_TYPE_TOOLS_COORD_CALCULATE_OFFSET_POINT:	//偏置点坐标计算
				intent = new Intent(activity, ToolsOffsetPointCalculateActivity.class);
				break;

			case MENU_TYPE_TOOLS_COORD_CALCULATE_EXTEND_POINT:	//延长点
				intent = new Intent(activity, ToolsExtendPointCalculateActivity.class);
				break;

			case MENU_TYPE_TOOLS_COORD_CALCULATE_EQUAL_POINT:	//水平等分点
				intent = new Intent(activity, ToolsEqualPointCalculateActivity.class);
				break;

			case MENU_TYPE_TOOLS_CALCULATOR:					//计算器
				intent = new Intent(activity, ToolsCalculatorActivity.class);
				break;

			case MENU_TYPE_TOOLS_ADJUST_STATION_REFRESH:
				intent = new Intent(activity, ToolsRefreshAdjustStationActivity.class);
				break;

			case MENU_TYPE_TOOLS_TEC_MAP:			//电离层
				// Hungarian and Polish locales get their own TEC map screen before any
				// configuration is checked; DI_MAP opens a web page and other configurations the
				// default screen.
				if (AppHelper.getLocale().getLanguage().equals("hu") || AppHelper.getLocale().getLanguage().equals("pl"))
				{
					intent = new Intent(activity, ToolsTecMapActivity_hu.class);
				}
				else if (AppHelper.getConfig() == AppId.APP_ID_SURVEY_DI_MAP)
				{
					intent = new Intent(AppHelper.currentActivity, WebHttpActivity.class);
					intent.putExtra("HttpUrl", "https://pnt.10086.cn/onst/v1/sdkbackendfront/#/user/ionosphere");
				}
				else
				{
					intent = new Intent(activity, ToolsTecMapActivity.class);
				}
				break;

			case MENU_TYPE_TOOLS_FTP:
				intent = new Intent(activity, FtpServiceActivity.class);
				break;

			case MENU_TYPE_TOOLS_AB_LINE:			//AB线
				intent = new Intent(activity, ToolsABLineActivity.class);
				break;

			case MENU_TYPE_TOOLS_AVERAGE:			//平均
				intent = new Intent(activity, ToolsAverageCalculateActivity.class);
				break;

			case MENU_TYPE_TOOLS_CIRCLE_CENTER:			//多点定圆心
				intent = new Intent(activity, ToolsCircleCenterCalculateActivity.class);
				break;

			// Opens the tilt calibration screen with the FactoryCalibration flag set.
			case MENU_TYPE_TOOLS_ADJUST_SENSOR:
				intent = new Intent(activity, TiltSurveyCalibrationActivity.class);
				intent.putExtra("FactoryCalibration", true);
				break;

			case MENU_TYPE_TOOLS_SHARE:							//数据共享
				// The file selector opens in share mode at the project base path, with a single
				// all-files filter whose label comes from resources.
				intent = new Intent(activity, FileSelectActivity.class);
				ArrayList<String> listFormat = new ArrayList<String>();
				listFormat.add(TextUtil.format2("%s(*.*)", AppHelper.getStringById(R.string.label_format_all_file)));
				intent.putStringArrayListExtra("FileFormatList", listFormat);
				intent.putExtra("RootPath", ProjectManager.getInstance().getBasePath());
				intent.putExtra("is_share_mode", true);
				break;
				
			default:
				intent = null;
				break;
			}
			
			if (intent != null)
			{
				return intent;
			}
			
		}

		// No group produced an Intent, so the tap launches nothing.
		return null;
	}
	
	/**
	 * Returns true only when the same entry is tapped again more than 0 and less than 1200 ms
	 * after the last accepted tap; a repeat does not reset the timestamp. Example: A at 1000 is
	 * accepted, A at 1500 is a repeat, A at 2300 is accepted again (1300 ms). A different entry,
	 * an elapsed time of 0, or a clock that went backwards counts as a new tap.
	 */
	public boolean	isRepeatedClick(MenuType menuType)
	{
		long nTime = System.currentTimeMillis();
		long nElapseTime = nTime - lastClickTime;
		
		if (0 < nElapseTime && nElapseTime < 1200 && lastClickedType == menuType)
		{
			return true;
		}
		
		lastClickTime = nTime;
		lastClickedType = menuType;

		return false;
		
	}
	
	/**
	 * Does nothing without an activity or adapter, or when resolveMenuIntent gives null. Otherwise
	 * it logs a "survey" analytics event with the entry name once ProgramApplication.initialized
	 * is set, adds the entry title as the Name extra, and starts the screen. An exception in
	 * logging or starting is caught, so the tap just has no effect.
	 */
	public void launchMenuItem(MenuType menuType)
	{
		if (activity == null || menuAdapter == null)
		{
			return;
		}
		
		Intent intent = resolveMenuIntent(menuType);
		if (intent == null)
		{
			return;
		}
		
		try
		{
			if (ProgramApplication.initialized)
			{
				HashMap<String,String> map = new HashMap<String,String>();
				map.put("menu", menuType.toString());
				MobclickAgent.onEvent(AppHelper.currentActivity, "survey", map);
			}
			
			intent.putExtra("Name", menuType.getTitle());
			activity.startActivity(intent);
		}
		catch (Exception e)
		{
		}
	}
	
	/**
	 * Applies the menu style from SystemConfig on every call, then fills the adapter for the
	 * requested group. For MENU_TYPE_NULL the configuration checks run in order, so
	 * LOCATION_SERVER and FACTORY_CALIBRATION win over the licensed check, and the licensed check
	 * wins over piling. Returns the same shared adapter every time, or null when there is no
	 * adapter or no type.
	 */
	public CustomMenuGridAdapter loadMenuItems(MenuType menuType)
	{
		if (menuAdapter == null || menuType == null)
		{
			return null;
		}

		MenuStyle menuStyle = SystemConfig.getInstance().getMenuType();
		menuAdapter.setMenuStyle(menuStyle.getValue());
		
		switch (menuType)
		{
		case MENU_TYPE_NULL:
			if (AppHelper.getConfig() == AppId.APP_ID_LOCATION_SERVER)
			{
				// Single-list menus disable grouping; only the combined and per-group menus enable
				// it.
				menuAdapter.setGroupEnabled(false);
				menuAdapter.setMenuList(buildLocationServerMenu());
			}
			else if (AppHelper.getConfig() == AppId.APP_ID_FACTORY_CALIBRATION)
			{
				menuAdapter.setGroupEnabled(false);
				menuAdapter.setMenuList(buildFactoryCalibrationMenu());
			}
			else if (AppHelper.getConfig().isLicensed())
			{
				menuAdapter.setGroupEnabled(false);
				if (AppHelper.getConfig() == AppId.APP_ID_MINI_SURVEY_JIEBO)
				{
					menuAdapter.setMenuList(buildMiniSurveyMenu());
				}
				else if (AppHelper.getConfig() == AppId.APP_ID_SURVEY_SOUTH_CH)
				{
					menuAdapter.setMenuList(buildLocationServerMenu());
				}
				else if (AppHelper.getConfig().isTersusFamily())
				{
					menuAdapter.setMenuList(buildTersusSoftwareMenu());
				}
				else
				{
					menuAdapter.setMenuList(buildStandardSoftwareMenu());
				}
			}
			else if (AppHelper.getConfig().isPiling())
			{
				menuAdapter.setGroupEnabled(false);
				menuAdapter.setMenuList(buildPilingMenu());
			}
			else
			{
				menuAdapter.setGroupEnabled(true);
				// Each builder overwrites currentMenuType, and the device builder adds its entries
				// through buildDeviceMainMenu. After all four are built the field is reset to
				// MENU_TYPE_NULL so resolveMenuIntent tries every group for this combined list.
				ArrayList<MenuType>	listMenuTitle = buildProjectMenu();
				listMenuTitle.addAll(buildDeviceMainMenu());
				listMenuTitle.addAll(buildSurveyMenu());
				listMenuTitle.addAll(buildToolsMenu());
				currentMenuType = MenuType.MENU_TYPE_NULL;
				menuAdapter.setMenuList(listMenuTitle);
			}
			
			break;

		// Each per-group menu leaves currentMenuType at its own group through its builder, so only
		// that group's entries resolve.
		case MENU_TYPE_MAIN_PROJECT:
			menuAdapter.setGroupEnabled(true);
			menuAdapter.setMenuList(buildProjectMenu());
			break;

		case MENU_TYPE_MAIN_DEVICE:
			menuAdapter.setGroupEnabled(true);
			menuAdapter.setMenuList(buildDeviceMainMenu());
			break;

		case MENU_TYPE_MAIN_SURVEY:
			menuAdapter.setGroupEnabled(true);
			menuAdapter.setMenuList(buildSurveyMenu());
			break;

		case MENU_TYPE_MAIN_TOOLS:
			menuAdapter.setGroupEnabled(true);
			menuAdapter.setMenuList(buildToolsMenu());
			break;

		// Any other type leaves the adapter list unchanged apart from the style set above.
		default:
			break;
		}
	
		return menuAdapter;
	}
	
	// 0 normal, 1 editing the menu order, 2 the "more" page
	private int displayMode = 0;

	/**
	 * The value is stored as given without a range check; hasMenuItems treats every nonzero value
	 * as an active mode.
	 */
	public void setDisplayMode(int mode)
	{
		displayMode = mode;
	}

	public int getDisplayMode()
	{
		return displayMode;
	}

	/** Whether the menu is being edited or shows the "more" page. */
	public boolean	hasMenuItems()
	{
		// Any nonzero mode, both 1 and 2, counts as true.
		return displayMode != 0;
	}
	
	/**
	 * Both refresh and select pass the entry to the adapter and are skipped when no adapter was
	 * created.
	 */
	public void	refreshMenuItem(MenuType menuItem)
	{
		if (menuAdapter != null)
		{
			menuAdapter.refreshItem(menuItem);
		}
	}
	
	public void	selectMenuItem(MenuType menuItem)
	{
		if (menuAdapter != null)
		{
			menuAdapter.selectItem(menuItem);
		}
	}
	
	/**
	 * Unlike the two methods above, this and the following adapter calls have no null check and
	 * need an adapter that was built successfully.
	 */
	public void	setMenuSelection(int nPosition)
	{
		menuAdapter.setSelection(nPosition);
	}
	
	public void	setMenuItemLongClickListener(CustomMenuGridAdapter.MenuItemLongClickListener listener)
	{
		menuAdapter.setOnMenuItemLongClickListener(listener);
	}
	
	/**
	 * Column and item counts come from the adapter and reflect the list most recently set through
	 * loadMenuItems.
	 */
	public int getMenuColumnCount()
	{
		return menuAdapter.getColumnCount();
	}

	public int getMenuItemCount()
	{
		return menuAdapter.getItemCount();
	}
}
