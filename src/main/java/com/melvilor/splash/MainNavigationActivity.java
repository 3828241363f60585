/*
 * Main screen of the app. It requests runtime permissions and shows a splash with an optional
 * advert and countdown. It then initialises device services, reopens the last project on a worker
 * thread, builds the tabbed menu grid and auto-connects a GNSS receiver or total station from
 * saved settings. Event-bus callbacks (onEventMainThread), worker threads and the handler itself
 * post integer codes to the handler, so view work runs on the main thread. The splash hides only
 * after the countdown (message 15, once a second) has ended and project loading has reported back
 * through message 3 or 4. exitApp disconnects, unregisters receivers, saves the shortcut position
 * and ends the process.
 */
package com.melvilor.splash;

import android.Manifest;
import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.os.Vibrator;
import android.provider.Settings;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alpha.surpro.R;
import com.baidu.mapapi.SDKInitializer;
import com.devecent.zx_bluetooth.ZxBluetoothManager;
import com.fmi.theia.LibARCore;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.qx.wz.device.QxDeviceManager;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.melvilor.base.AngleFormat;
import com.melvilor.base.AppHelper;
import com.melvilor.base.AppId;
import com.melvilor.base.CommonBaseActivity;
import com.melvilor.base.CommonEventBaseActivity;
import com.melvilor.base.CrashReportSender;
import com.melvilor.base.CustomFunctionReceiver;
import com.melvilor.base.LanguageType;
import com.melvilor.base.MenuStyle;
import com.melvilor.base.NumberParser;
import com.melvilor.base.StorageUtils;
import com.melvilor.base.StringSplitter;
import com.melvilor.base.TextUtil;
import com.melvilor.base.custom.CustomMenuGridAdapter;
import com.melvilor.base.widget.CustomCommandTextView;
import com.melvilor.base.widget.CustomDialog;
import com.melvilor.base.widget.CustomEventLayout;
import com.melvilor.base.widget.CustomItemListLayout;
import com.melvilor.base.widget.CustomListItemRow;
import com.melvilor.base.widget.CustomSurveyTitle;
import com.melvilor.base.widget.CustomTimerView;
import com.melvilor.base.widget.CustomWaittingLayout;
import com.melvilor.base.widget.MessageDialog;
import com.melvilor.base.widget.PowerView;
import com.melvilor.cloud.DownloadShareDataActivity;
import com.melvilor.cloud.PointProjectDownloadActivity;
import com.melvilor.cloud.ShareDataUploadActivity;
import com.melvilor.custom.AzimuthSurveyActivity;
import com.melvilor.device.command.CommandItem;
import com.melvilor.device.command.CommandType;
import com.melvilor.device.command.DeviceTypeEnum;
import com.melvilor.device.command.ConnectionManager;
import com.melvilor.device.command.DeviceCommand;
import com.melvilor.device.command.DeviceLinkManager;
import com.melvilor.device.command.DeviceLinkType;
import com.melvilor.device.command.DeviceManager;
import com.melvilor.device.command.DeviceModel;
import com.melvilor.device.command.CommandDeviceType;
import com.melvilor.device.command.DirectionTypeRegistry;
import com.melvilor.device.command.FactoryType;
import com.melvilor.device.command.NtripCommandSender;
import com.melvilor.device.connect.ConnectWarningActivity;
import com.melvilor.device.connect.DeviceConnectActivity;
import com.melvilor.device.connect.NfcDeviceConnector;
import com.melvilor.device.connect.TpsConnectWarningActivity;
import com.melvilor.device.laser.LaserAimCorrectionActivity_TX;
import com.melvilor.device.location.LiveLocationCache;
import com.melvilor.device.location.QxwzLocation;
import com.melvilor.device.setting.CompassCalibrationActivity;
import com.melvilor.device.setting.DeviceCorsLoginActivity;
import com.melvilor.device.setting.TiltSurveyInitializeActivity;
import com.melvilor.device.setting.TiltSurveyInitializeActivity_ComNav;
import com.melvilor.device.setting.TiltSurveyInitializeActivity_Emilid;
import com.melvilor.device.setting.TiltSurveyInitializeActivity_Fmi;
import com.melvilor.device.setting.TiltSurveyInitializeActivity_HiTarget;
import com.melvilor.device.setting.TiltSurveyInitializeActivity_Unicore;
import com.melvilor.device.setting.TiltSurveyMagneticActivity;
import com.melvilor.device.tps.command.TpsCommand;
import com.melvilor.device.tps.command.TpsCommandManager;
import com.melvilor.device.tps.command.TpsConnectManager;
import com.melvilor.device.tps.command.TpsDeviceCommand;
import com.melvilor.nmeaparse.FixType;
import com.melvilor.project.CodeLibraryManager;
import com.melvilor.project.ProjectCreateActivity;
import com.melvilor.project.ProjectManageActivity;
import com.melvilor.project.ProjectManager;
import com.melvilor.project.data.CadDataManager;
import com.melvilor.project.data.StakeoutPointManager;
import com.melvilor.setting.coordsystem.CoordSystemManager2;
import com.melvilor.setting.coordsystem.SystemType;
import com.melvilor.setting.correct.BaseCorrectParameterCalculateActivity;
import com.melvilor.software.AboutProgramActivity;
import com.melvilor.software.CustomFunctionStore;
import com.melvilor.software.CustomerServiceCenterActivity;
import com.melvilor.software.SoftwareAuthorization;
import com.melvilor.software.SoftwareVideoActivity;
import com.melvilor.software.TenantAppConfig;
import com.melvilor.software.UserFeedbackActivity;
import com.melvilor.software.settings.AntennaConfig;
import com.melvilor.software.settings.DeviceConnectConfig;
import com.melvilor.software.settings.MenuConfigManager;
import com.melvilor.software.settings.SystemConfig;
import com.melvilor.software.settings.TpsDeviceConnectSettings;
import com.melvilor.software.settings.TpsOrientationSettings;
import com.melvilor.software.setting.NewVersionWarningActivity;
import com.melvilor.software.setting.SettingSoftwareActivity;
import com.melvilor.software.setting.SpeechAnnouncer;
import com.melvilor.survey.MainPointSurveyActivity;
import com.melvilor.survey.PhotoSurveyActivity_TX;
import com.melvilor.survey.StakeoutAlarmManager;
import com.melvilor.survey.SurveyManager;
import com.melvilor.survey.display.FunctionDispatcher;
import com.melvilor.survey.display.FunctionType;
import com.melvilor.survey.piling.PilingManager;
import com.melvilor.survey.railway.RailwayManager;
import com.melvilor.survey.record.TextPointSurveyActivity;
import com.melvilor.survey.record.TiltLaserRecord;
import com.melvilor.tools.QrCodeHelper;

import app.advert.ActivationManager;
import app.advert.AdvertManager;
import app.advert.TpsClient;
import app.advert.VersionChecker;
import app.survey.config.WorkMode;
import app.device.link.ConnectListener;
import app.event.BaseMoveWarningEvent;
import app.event.BusyEvent;
import app.event.ConnectEvent;
import app.event.CountEvent;
import app.event.DisconnectEvent;
import app.event.EventPoster;
import app.event.ExitEvent;
import app.event.FeatureEvent;
import app.event.LabelPairEvent;
import app.event.LaserDistanceEvent;
import app.event.MeasurementEvent;
import app.event.ModeEvent;
import app.event.NameEvent;
import app.event.PausedEvent;
import app.event.PriorityEvent;
import app.event.RegisterStateEvent;
import app.event.SaveEvent;
import app.event.ShowEvent;
import app.event.SimpleEventPoster;
import app.event.EnabledEvent;
import app.event.TaggedLabelEvent;
import app.event.TickEvent;
import app.gis.layer.GisLayerManager;
import app.cors.net.RegisterService;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * Acts as its own touch listener for the menu grid, forwarding events to a GestureDetector for
 * fling and long-press handling. It is also the click listener for most panel buttons and the
 * checked-change listener for the five main-tab radio buttons.
 */
public class MainNavigationActivity extends CommonEventBaseActivity implements View.OnTouchListener, GestureDetector.OnGestureListener, View.OnClickListener, CompoundButton.OnCheckedChangeListener
{
	/**
	 * Grid showing the current tab's menu items. It is assigned in initMenuViews and again in
	 * selectMainMenu, and its layout manager is replaced whenever the menu style or orientation
	 * changes.
	 */
	private RecyclerView menuRecycler = null;
	/**
	 * Replaced on every refreshMenuAdapter call by whatever menuController.loadMenuItems returns.
	 * The drag callback below moves items inside whichever adapter is current.
	 */
	private CustomMenuGridAdapter menuAdapter = null;
	/**
	 * Created once and kept across configuration changes. It holds the display mode that
	 * switchMenuMode sets and onConfigurationChanged restores.
	 */
	private MainMenuController menuController = null;
	/**
	 * The selected main tab. It stays null until initDeviceServices selects the project tab, and
	 * updateNewVersionBadge does nothing while it is null.
	 */
	private MenuType currentMenuType = null;
	private GestureDetector gestureDetector = null;
	/**
	 * Registered only for the SUNNAV and TAIXUAN configs. Both exitApp and onDestroy unregister it
	 * and set it to null, so it is never unregistered twice.
	 */
	private CustomFunctionReceiver customFunctionReceiver = null;
	/**
	 * Non-null only while a name-based Bluetooth discovery is running. Every unregister path sets
	 * it back to null, and connectLinkerFromSettings tests for null so it never registers a second
	 * receiver.
	 */
	private BroadcastReceiver bluetoothReceiver = null;
	/**
	 * Makes startMainFlow run once, although both onCreate and onRequestPermissionsResult may call
	 * it.
	 */
	private boolean initialized = false;
	/**
	 * Seconds left on the splash. Advert timeCount replaces the default of 2. Setting it to -1
	 * skips the remaining countdown, and -5 marks the splash as finished, so later message 15
	 * ticks fail the greater-than -5 test and do nothing. Example with the default: after 1 s,
	 * message 15 takes it to 1 and reschedules. After 2 s it reaches 0 and dismissal is tried. If
	 * loading is not done yet, message 3 or 4 later sends 15 again, taking it to -1 and
	 * dismissing.
	 */
	private int splashCountdown = 2;
	/**
	 * Set by message 3 or 4 once project loading has finished. Message 15 will not hide the splash
	 * until this is true, and onResume checks the clipboard only after it is set.
	 */
	private boolean splashReady = false;
	/**
	 * Ensures the splash-dismiss block runs only once, which also means auto-connect runs only
	 * once.
	 */
	private boolean splashDismissed = false;
	/**
	 * Created and registered with QxDeviceManager only when ProgramApplication.isQxAppId() is
	 * true. onDestroy unregisters it.
	 */
	private QxwzLocation qxwzLocation = null;
	
	/**
	 * Request code passed to requestPermissions and matched in onRequestPermissionsResult.
	 */
	private int permissionRequestCode = 101;
	
	/**
	 * Main-thread dispatcher keyed on msg.what. The handler is created while the activity is
	 * constructed on the main thread, so it runs on the main looper, and worker threads post codes
	 * here instead of touching views themselves. Codes 6, 7, 10 and 23 carry their data in the
	 * message Bundle. The others are empty signals.
	 */
	@SuppressLint("HandlerLeak")
	Handler	handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{			
			switch (msg.what)
			{
			// Posted from the worker thread started at the end of startMainFlow, so device-service
			// setup runs on the main thread after that lifecycle call has returned. For three
			// specific tablet models it also presets the total-station factory, model and linker,
			// so tryConnectTps has settings to use.
			case 0:
				{
					initDeviceServices();
															
					final String strModel = Build.MODEL;
					// Build.MODEL is compared ignoring case, so a model string that differs only
					// in letter case still matches.
					if ("Alpha_T_Android".equalsIgnoreCase(strModel))
					{
						TpsDeviceConnectSettings.getInstance().setFactoryType(FactoryType.TYPE_FACTORY_ALPHA);
						TpsDeviceConnectSettings.getInstance().setModelType(DeviceModel.TYPE_MODEL_TPS_ALPHA_PAD);
						TpsDeviceConnectSettings.getInstance().setLinkerType(DeviceLinkType.COM_ALPHA_TSPAD);
					}
					else if ("ALPHA_Y".equalsIgnoreCase(strModel))
					{
						TpsDeviceConnectSettings.getInstance().setFactoryType(FactoryType.TYPE_FACTORY_ALPHA_GEO);
						TpsDeviceConnectSettings.getInstance().setModelType(DeviceModel.TYPE_MODEL_TPS_FOIF_PAD);
						TpsDeviceConnectSettings.getInstance().setLinkerType(DeviceLinkType.COM_FOIF_TSPAD);
					}
					else if ("FOIF_TSPAD".equalsIgnoreCase(strModel))
					{
						AppHelper.getConfig().ordinal();
						TpsDeviceConnectSettings.getInstance().setFactoryType(FactoryType.TYPE_FACTORY_FOIF);
						TpsDeviceConnectSettings.getInstance().setModelType(DeviceModel.TYPE_MODEL_TPS_FOIF_PAD);
						TpsDeviceConnectSettings.getInstance().setLinkerType(DeviceLinkType.COM_FOIF_TSPAD);								
					}
				}
				break;
			// Posted by loadProjectsInBackground just before openLastProject runs. It shows the
			// waiting overlay until message 3 or 4 hides it.
			case 1:
				setWaitingVisible(true);
				break;
			// The last project opened. If a project is reported as open, the coordinate-system
			// password dialog is shown. Then the GIS, stakeout, CAD and railway data are reloaded
			// on a worker thread, which posts message 4 when done.
			case 2:
				if (ProjectManager.getInstance().isProjectOpened())
				{										
					showPasswordDialog();
				}

				// These reloads may be slow, so they run off the main thread. The label update and
				// splash release happen in message 4, back on the main thread.
				new Thread(new Runnable() 
				{
			        @Override
					public void run()
			        {
						GisLayerManager.getInstance().reset();
						StakeoutPointManager.getInstance().reloadFromSurvey();
						CadDataManager.getInstance().reloadFromDatabase();
						RailwayManager.getInstance().load();
						
						handler.sendEmptyMessage(4);
			        }
			    }).start();
			    break;
			// No project could be opened. Loading is still counted as finished, so the splash may
			// close. If the countdown has already reached zero, message 15 is sent at once so the
			// user does not wait for a tick that is no longer scheduled.
			case 3:
				setWaitingVisible(false);
				splashReady = true;
				if (splashCountdown <= 0)
				{
					this.sendEmptyMessage(15);
				}
										
				// The project-creation screen opens unless the config reports isServiceOpen, is a
				// licensed APP_ID_SURVEY_SOUTH_CH, or is one of the two GEO_POSITION ids.
				if (!AppHelper.getConfig().isServiceOpen() && !(AppHelper.getConfig() == AppId.APP_ID_SURVEY_SOUTH_CH && AppHelper.getConfig().isLicensed()) && AppHelper.getConfig() != AppId.APP_ID_SURVEY_GEO_POSITION  && AppHelper.getConfig() != AppId.APP_ID_SURVEY_GEO_POSITION_MUYA)
				{
					Intent intent = new Intent();
					intent.setClass(getApplicationContext(), ProjectCreateActivity.class);
					startActivity(intent);					
				}
				break;
			// Runs after the background data reload. It writes the project label, marks loading as
			// finished and releases the splash the same way as message 3. It then queues the
			// clipboard check, so a copied download link is handled only once data is loaded.
			case 4:
				{
					setWaitingVisible(false);
					
					String strProjectName = ProjectManager.getInstance().getOpenProjectName();
					// When no project name is reported, a K_PAD config on a local coordinate
					// system without a total station shows the coordinate-system name in brackets
					// instead. For example, an empty project name with frame "Local1" gives
					// "[Local1]". An empty frame name leaves the label as the empty project name.
					if (ProjectManager.getInstance().getOpenProjectName().isEmpty())
					{
						String strFrameName = "";
						if (ProjectManager.getInstance().getUseCoordSystemType() == SystemType.SYSTEM_TYPE_LOCAL && AppHelper.getConfig() == AppId.APP_ID_SURVEY_K_PAD && !AppHelper.isTpsDevice())
						{
							strFrameName = CoordSystemManager2.getInstance().getName();
						}

						if (!strFrameName.isEmpty() && !strFrameName.equals(strProjectName))
						{
							setTextById(R.id.textView_ProjectName, TextUtil.format2("%s[%s]", strProjectName, strFrameName));
						}
						else
						{
							setTextById(R.id.textView_ProjectName, strProjectName);
						}
					}
					else
					{
						setTextById(R.id.textView_ProjectName, TextUtil.format2("%s[%s]", strProjectName, ProjectManager.getInstance().getOpenProjectName()));
					}

					splashReady = true;
					if (splashCountdown <= 0)
					{
						this.sendEmptyMessage(15);
					}

					this.sendEmptyMessage(-1);
				}
				break;
			// Forwarded from a SaveEvent. While the splash countdown is still running this starts
			// the GNSS connection. Afterwards it only opens ConnectWarningActivity, and only when
			// the last attempt failed and no connect or warning screen is already active, which
			// avoids stacking warning screens.
			case 5:
				if (splashCountdown > 0)
				{
					DeviceLinkManager.getInstance().connect();
				}
				else
				{
					if (!ConnectWarningActivity.isActive && !TpsConnectWarningActivity.isVisible && !DeviceConnectActivity.isActive && DeviceLinkManager.getInstance().getConnectState() == ConnectListener.ConnectState.FAIL)
					{
						Intent intent = new Intent(getApplicationContext(), ConnectWarningActivity.class);
						startActivity(intent);
					}
				}
				break;
			// Forwarded from a FeatureEvent with the size of one data chunk and the bytes counted
			// in the current second. The gauge position wraps modulo 8000, which matches
			// setMaxValue(8000) in initMenuViews. For example, 7900 plus a 300-byte chunk gives
			// 200.
			case 6:
				{
					// The gauge is looked up in whichever activity is current, so any screen that
					// has a timerView_BlueRev visible gets the update, not only this one.
					CustomTimerView timerView = (CustomTimerView)AppHelper.currentActivity.findViewById(R.id.timerView_BlueRev);
					if (timerView != null && timerView.getVisibility() == View.VISIBLE)
					{
						blueRevCount += msg.getData().getInt("length");
						blueRevCount %= 8000;
						timerView.setPosValue(blueRevCount);
						String strText = String.format("%dB", msg.getData().getInt("totalLength"));
						timerView.setPromptTextString(strText);
					}
				}
				break;
			// Forwarded from a ConnectEvent. It rebuilds the menu and title for the new connection
			// state and clears positionValid, so the next RegisterStateEvent re-evaluates the
			// position. The analytics event is sent only after message 8 has initialised the SDK
			// and only for a successful connect.
			case 7:
				{
					refreshMenuAdapter(currentMenuType);
					positionValid = false;

					boolean bSuccess = msg.getData().getBoolean("success");

					refreshConnectionState();
					
					if (ProgramApplication.initialized && bSuccess)
					{					
						HashMap<String, String> mapEvent = new HashMap<String, String>();
						mapEvent.put("LinkerType", DeviceLinkManager.getInstance().getConnectionType().name());  
						mapEvent.put("DeviceModelType", DeviceLinkManager.getInstance().getDeviceTypeValue().toString());
						mapEvent.put("DeviceModel", TextUtil.format2("%s-%s", Build.MANUFACTURER, Build.MODEL));  
						MobclickAgent.onEvent(getApplicationContext(), "ConnectDevice", mapEvent);
					}
				}
				break;
			// Scheduled 4 to 9 s after device-service setup. Map-SDK privacy consent is set before
			// initialize, and analytics is configured before ProgramApplication.initialized is set
			// to true, which the connect handlers check before logging.
			case 8:
				{					
					SDKInitializer.setAgreePrivacy(getApplicationContext(), true);
					SDKInitializer.initialize(getApplicationContext());
					
					String strAppName = AppHelper.getConfig().getGroupCode();					
					UMConfigure.init(getApplicationContext(), strAppName, AppHelper.getConfig().getShortName(), UMConfigure.DEVICE_TYPE_PHONE, "");					
					MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);
					UMConfigure.setProcessEvent(true);
					
					ProgramApplication.initialized = true;
					
					HashMap<String, String> mapEvent = new HashMap<String, String>();
					mapEvent.put("appName", AppHelper.getConfig().getAppTag());  
					mapEvent.put("appVersion", AppHelper.getVersionName());  
					mapEvent.put("language", AppHelper.getLocale().getLanguage());  
					mapEvent.put("pdaModel", android.os.Build.MODEL);  
					mapEvent.put("pdaBoard", android.os.Build.BRAND);  
					mapEvent.put("pdaVersion", String.format("%s(%d)", android.os.Build.VERSION.RELEASE, android.os.Build.VERSION.SDK_INT));  
					MobclickAgent.onEvent(getApplicationContext(), "app", mapEvent);
					
					//报错日志
					final String strFileName = TextUtil.format2("%s/CrashReportData.log", ProjectManager.getInstance().getCachePath());
					// A crash log left in the project cache path by an earlier run is read whole,
					// sent on a worker thread because sending may block, and deleted. The delete
					// runs even when reading failed, so a log is not reprocessed on the next
					// start.
					File fileReport = new File(strFileName);
					if (fileReport.exists())
					{
						try
						{
							int nSize = Long.valueOf(fileReport.length()).intValue();
							byte[] buffer = new byte[nSize];
							FileInputStream fis = new FileInputStream(fileReport);
							fis.read(buffer);
							fis.close();
							final String logText = new String(buffer, 0, nSize);

							new Thread(new Runnable() 
							{
								@Override
								public void run()
								{
									CrashReportSender.sendReportEmail("", logText);
								}
							}).start();
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
						
						fileReport.delete();
					}					
				}
				break;
			// Forwarded from a TickEvent. It starts a connection through ConnectionManager.
			case 9:
				ConnectionManager.getInstance().connect();
				break;

			// Forwarded from a NameEvent with a file path, so the file gets registered with the
			// media scanner. Any exception is ignored because a failed scan does not affect the
			// app.
			case 10:
				try
				{
					StorageUtils.scanMediaFile(MainNavigationActivity.this, msg.getData().getString("FilePath"));					
				}
				catch (Exception e)
				{
					
				}
				
				break;
				
			// Splash tick. The count is decremented before it is tested. While it is still above
			// zero, the timer shows the new value and another tick is queued 1 s later. Once it
			// reaches zero or below, and is still above the -5 sentinel, the splash is finished.
			// For example, a 3-second advert shows 2, then 1, and on the third tick tries to
			// dismiss.
			case 15:
				if (--splashCountdown > 0)
				{
					CustomTimerView timerView = (CustomTimerView)findViewById(R.id.timerView);	
					timerView.setPosValue(splashCountdown);
					this.sendEmptyMessageDelayed(15, 1000);
				}
				else
				{
					if (splashCountdown > -5)
					{
						// CUSTOMIZE_B does not close the splash. It opens AzimuthSurveyActivity
						// with request 10000, and onActivityResult turns that result into message
						// 10000, which exits the app.
						if (AppHelper.getConfig() == AppId.APP_ID_SURVEY_CUSTOMIZE_B)
						{
							splashCountdown = -5;
							setVisibilityById(R.id.timerView, View.GONE);
							startActivityForResult(new Intent(getApplicationContext(), AzimuthSurveyActivity.class),10000);
							break;
						}
						else
						{
							// Dismissal waits for project loading. Messages 3 and 4 send this code
							// again once splashReady is set, and splashDismissed stops a second
							// run.
							if (splashDismissed || !splashReady)
							{
								break;
							}
							
							splashCountdown = -5;
							splashDismissed = true;
							setVisibilityById(R.id.linearLayout_Splash, View.GONE);
							// The link was locked in startMainFlow while the splash was up.
							// Unlocking here lets connection attempts go through once the main
							// screen is visible.
							DeviceLinkManager.getInstance().setLocked(false);
							
							if (AppHelper.getConfig() == AppId.APP_ID_SURVEY_CLOUD_MAP && AppHelper.isChineseCustomLanguage())
							{
								//请求公告消息
								TenantAppConfig.getInstance().requestNotice();
							}	

							//自动连接
					    	if (AppHelper.isTpsDevice())
					    	{
					    		tryConnectTps();
					    		break;
					    	}

							// The app config picks the receiver model used to decode NFC tag
							// payloads. It stays null for other configs, and also when
							// connectManager is null, in which case the NFC check is skipped and
							// saved settings are used.
							DeviceModel deviceType = null;
							if (connectManager != null)
							{								
								switch (AppHelper.getConfig())
								{
								case APP_ID_SURVEY_TERSUS:
								case APP_ID_MINI_SURVEY_TERSUS:
								case APP_ID_SURVEY_TERSUS_BEIDOU:
									deviceType = DeviceModel.TYPE_MODEL_TERSUS_RTK;
									break;
								case APP_ID_SURVEY_ALPHA_SURPRO:
								case APP_ID_SURVEY_ART_GEO:
								case APP_ID_SURVEY_FOR_GEO:
								case APP_ID_SURVEY_ALPHA_HORIZON:
								case APP_ID_SURVEY_ALPHA_SURVPAL:
									deviceType = DeviceModel.TYPE_MODEL_TX_RTK_1;
									break;
								case APP_ID_SURVEY_GEO_POSITION:
								case APP_ID_SURVEY_GEO_POSITION_MUYA:
									deviceType = DeviceModel.TYPE_MODEL_HI_TARGET_RTK;
									break;
								case APP_ID_SURVEY_SINGULAR_PAD:
									deviceType = DeviceModel.TYPE_UNKNOWN;
									break;
								default:
									break;
								}
							}
							
				    		if (deviceType != null)
				    		{
				    			// Only when the activity was launched by an NFC tag do the NDEF
				    			// messages in the launch intent get inspected for device
				    			// information.
				    			final Intent intent = getIntent();
								final String action = intent.getAction();
					            if (NfcAdapter.ACTION_TAG_DISCOVERED.equals(action) || NfcAdapter.ACTION_TECH_DISCOVERED.equals(action) || NfcAdapter.ACTION_NDEF_DISCOVERED.equals(action)) 
					            {									
									final Parcelable[] rawMsgs = intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
					            	if (rawMsgs != null) 
					            	{
										// Called when a tag payload decodes. It sets the factory
										// for the current config, and for the Tersus and
										// geo-position configs it also replaces the decoded model.
										// It then passes the result on to onDeviceSelected.
										NfcDeviceConnector.DeviceInfoListener mListener = new NfcDeviceConnector.DeviceInfoListener()
										{
											@Override
											public void onDeviceInfo(DeviceModel deviceModel, String factoryName, String options)
											{
												switch (AppHelper.getConfig())
												{
												case APP_ID_SURVEY_ALPHA_SURPRO:
												case APP_ID_SURVEY_ART_GEO:
												case APP_ID_SURVEY_FOR_GEO:
												case APP_ID_SURVEY_ALPHA_SURVPAL:
													DeviceConnectConfig.getInstance().setFactoryType(FactoryType.TYPE_FACTORY_GOOD_SURVEY);
													break;
												case APP_ID_SURVEY_ALPHA_HORIZON:
													DeviceConnectConfig.getInstance().setFactoryType(FactoryType.TYPE_FACTORY_HORIZON);
													break;
												case APP_ID_SURVEY_TERSUS:
												case APP_ID_MINI_SURVEY_TERSUS:
												case APP_ID_SURVEY_TERSUS_BEIDOU:
													DeviceConnectConfig.getInstance().setFactoryType(FactoryType.TYPE_FACTORY_TERSUS);
													deviceModel = DeviceModel.TYPE_MODEL_TERSUS_RTK;
													break;
												case APP_ID_SURVEY_GEO_POSITION:
												case APP_ID_SURVEY_GEO_POSITION_MUYA:
													DeviceConnectConfig.getInstance().setFactoryType(FactoryType.TYPE_FACTORY_GEO_POSITION);
													deviceModel = DeviceModel.TYPE_MODEL_HI_TARGET_RTK;
													break;
												case APP_ID_SURVEY_SINGULAR_PAD:
													DeviceConnectConfig.getInstance().setFactoryType(FactoryType.TYPE_FACTORY_SINGULAR);
													break;
												case APP_ID_SURVEY_ALPHA_TRUST:
													DeviceConnectConfig.getInstance().setFactoryType(FactoryType.TYPE_FACTORY_TRUST);
													break;
												default:
													break;
												}
												onDeviceSelected(deviceModel, factoryName, options);
											}
										};
						            	
						                for (int i = 0; i < rawMsgs.length; i++) 
						                {
						                    NdefMessage ndefMessage = (NdefMessage) rawMsgs[i];
						                    NdefRecord[] records = ndefMessage.getRecords();
						                    for (NdefRecord record : records) 
						                    {
						                    	byte[] nfcData = record.getPayload();
						                    	// The first record that
						                    	// NfcDeviceConnector.parseDeviceInfo accepts ends
						                    	// the handler. The return skips tryConnectLinker, so
						                    	// the tag's device is used instead of the saved one.
						                    	if (NfcDeviceConnector.parseDeviceInfo(deviceType, nfcData, nfcData.length, mListener))
						                    	{
						                    		return;
						                    	}
						                    }		        	    	
						                }
					        	    }
					            }
				    		}
				    		
							// Fallback when no NFC tag applies. It connects from saved settings,
							// but only if those settings are complete.
							tryConnectLinker();
						}
					}
				}
				break;
			// Reached through a CountEvent with count 16. It shows the waiting overlay with the
			// generic wait text.
			case 16:
				{
					CustomWaittingLayout waittingLayout = (CustomWaittingLayout)findViewById(R.id.waittingLayout);
					if (waittingLayout != null)
					{
						waittingLayout.setLabel(getString(R.string.toast_wait));
						waittingLayout.setVisibility(View.VISIBLE);
					}

				}
				break;
			// Reached through a CountEvent with count 17. It opens laser aim correction from the
			// current activity and hides the waiting overlay that count 16 showed.
			case 17:
				{
					Intent intent = new Intent(AppHelper.currentActivity, LaserAimCorrectionActivity_TX.class);
					startActivity(intent);					
					setWaitingVisible(false);
				}
				break;				
			case 18:
				{
					Intent intent = new Intent(AppHelper.currentActivity, PhotoSurveyActivity_TX.class);
					startActivity(intent);
					setWaitingVisible(false);
				}				
				break;
			case 20:
				setWaitingVisible(false);
				break;
			// Total-station counterpart of message 5, forwarded from a PausedEvent: connect during
			// the splash, otherwise warn once after a failed attempt.
			case 21:
				{
					if (splashCountdown > 0)
					{
						TpsConnectManager.getInstance().connect();
					}
					else
					{
						if (!ConnectWarningActivity.isActive && !TpsConnectWarningActivity.isVisible && !DeviceConnectActivity.isActive && TpsConnectManager.getInstance().getConnectState() == ConnectListener.ConnectState.FAIL)
						{
							Intent intent = new Intent(getApplicationContext(), TpsConnectWarningActivity.class);
							startActivity(intent);
						}
					}					
				}
				break;
			// Total-station counterpart of message 7, forwarded from a BusyEvent. Here the
			// "success" value comes from event.getOverlay(), and positionValid is left unchanged.
			case 23:
				{
					refreshMenuAdapter(currentMenuType);
			
					boolean bSuccess = msg.getData().getBoolean("success");
					refreshConnectionState();
					
					if (ProgramApplication.initialized && bSuccess)
					{					
						HashMap<String, String> mapEvent = new HashMap<String, String>();
						mapEvent.put("LinkerType", TpsConnectManager.getInstance().getDeviceStatus().name());  
						mapEvent.put("DeviceModelType", TpsConnectManager.getInstance().getDeviceType().toString());
						mapEvent.put("DeviceModel", TextUtil.format2("%s-%s", Build.MANUFACTURER, Build.MODEL));  
						MobclickAgent.onEvent(getApplicationContext(), "ConnectDevice", mapEvent);
					}
				}
				break;
			// Looks for a "download|" link on the clipboard.
			case -1:
				checkClipboardForDownload();
				break;
			// Posted from onActivityResult when the request-10000 activity returns. It closes the
			// analytics session and then shuts the app down.
			case 10000:
				MobclickAgent.onKillProcess(MainNavigationActivity.this.getApplication());
				exitApp();
				break;
			}	
		}		
	};

	/**
	 * Warning dialog for a base-station move. While it is showing, new BaseMoveWarningEvents are
	 * dropped, and both of its buttons set it back to null.
	 */
	private CustomDialog baseMoveDialog = null;
	/**
	 * Dialog opened for a LabelPairEvent with an empty first label. Its non-null state also tells
	 * later events to update it instead of opening another.
	 */
	private CustomDialog correctionDialog = null;
	private CustomDialog messageDialog = null;
	/**
	 * Text view inside whichever label dialog is open. Later events rewrite its text instead of
	 * creating a new dialog.
	 */
	private TextView messageView = null;

	/**
	 * Time of the last tilt-correction command batch, or of the last event in which the tilt
	 * conditions did not hold. Sends are at least 2500 ms apart.
	 */
	public long lastTiltPromptTime = 0;

	/**
	 * Current gauge position for message 6, always kept within 0 to 7999 by the modulo.
	 */
	int blueRevCount = 0;
	/**
	 * Bytes received during the wall-clock second that lastByteTime falls in. It is reset by the
	 * first FeatureEvent of each new second.
	 */
	int totalBytes = 0;
	long lastByteTime = 0;

	/**
	 * Error dialog for TaggedLabelEvents. While it is showing, further errors are appended as new
	 * lines of errorView.
	 */
	private CustomDialog errorDialog = null;
	private TextView errorView = null;
	/**
	 * Whether a non-zero position has already been seen for licence registration. It decides
	 * whether a state-1 RegisterStateEvent still needs to submit.
	 */
	private boolean positionValid = false;

	//菜单长按拖动排序
	ItemTouchHelper dragTouchHelper = new ItemTouchHelper(new ItemTouchHelper.Callback()
	{
		@Override
		public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder)
		{
			super.clearView(recyclerView, viewHolder);
			// Removes the red highlight that onSelectedChanged applied when the drag started.
			viewHolder.itemView.setBackgroundColor(0);
		}

		@Override
		public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder)
		{
			// ItemTouchHelper direction bits are UP 1, DOWN 2, LEFT 4 and RIGHT 8, so a grid
			// allows all four (15) and a list only up and down (3). GridLayoutManager extends
			// LinearLayoutManager, so the grid test must come first. Swipe flags are 0, so swiping
			// is disabled.
			int dragFlags = recyclerView.getLayoutManager() instanceof GridLayoutManager ? 15 : (recyclerView.getLayoutManager() instanceof LinearLayoutManager ? 3 : 0);
			return makeMovementFlags(dragFlags, 0);
		}

		@Override
		public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target)
		{
			int fromPosition = viewHolder.getAdapterPosition();
			int toPosition = target.getAdapterPosition();
			// Called for every step of a drag. The adapter moves the item at once, and returning
			// true tells the helper that the move was accepted.
			menuAdapter.moveItem(fromPosition, toPosition);
			return true;
		}

		@Override
		public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState)
		{
			// Any state other than 0 (idle) means a drag has just started. The item is marked red
			// and the phone vibrates for 70 ms.
			if (actionState != 0)
			{
				viewHolder.itemView.setBackgroundColor(Color.RED);
				((Vibrator)getSystemService(Context.VIBRATOR_SERVICE)).vibrate(70);
			}
			super.onSelectedChanged(viewHolder, actionState);
		}

		@Override
		public boolean isLongPressDragEnabled()
		{
			return true;
		}

		@Override
		public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction)
		{
		}
	});

	/**
	 * Set once positionShortcutButton has run, so the saved position is applied only once per
	 * activity instance, even though window focus changes many times.
	 */
	private boolean shortcutPositioned = false;

	/**
	 * Applies a menu display mode and rebuilds the adapter so the controller's new mode takes
	 * effect. Mode 1 attaches the drag helper. Mode 0 shows the display panel, and in mode 0 the
	 * exit button replaces the back button unless the app was started by another app (extraText
	 * set). Exactly one of the two buttons is visible.
	 */
	private void switchMenuMode(int mode)
	{
		menuController.setDisplayMode(mode);
		dragTouchHelper.attachToRecyclerView(mode == 1 ? menuRecycler : null);
		setVisibilityById(R.id.linearLayout_Display, mode == 0 ? View.VISIBLE : View.GONE);
		setVisibilityById(R.id.button_MenuBack, mode == 0 && AppHelper.extraText == null ? View.GONE : View.VISIBLE);
		setVisibilityById(R.id.button_Exit, mode == 0 && AppHelper.extraText == null ? View.VISIBLE : View.GONE);
		setVisibilityById(R.id.textView_ProjectName, mode == 0 && AppHelper.getConfig() != AppId.APP_ID_LOCATION_SERVER && !(AppHelper.getConfig() == AppId.APP_ID_SURVEY_SOUTH_CH && AppHelper.getConfig().isLicensed()) ? View.VISIBLE : View.GONE);
		refreshMenuAdapter(currentMenuType);
	}

	/**
	 * Non-cancelable, so the user has to acknowledge the coordinate-system expiry date.
	 */
	private void showLimitDateDialog(String strLimitDate)
	{
		String strMessage = TextUtil.format2("%s:%s", getString(R.string.string_coordinate_system_param_limit_date), strLimitDate);
		MessageDialog dialog = new MessageDialog(MainNavigationActivity.this, getString(R.string.string_prompt), strMessage, getString(R.string.button_ok), null);		
		dialog.setCancelable(false);
		dialog.show();
	}
	
	/**
	 * Checks the typed password against the open project's coordinate system. If the password is
	 * right but the device is not allowed, a device-limit error goes to clearText and the expiry
	 * dialog is not shown. A wrong password sends the password error to clearText instead.
	 */
	private void showPasswordDialog()
	{
        View passwordView = getLayoutInflater().inflate(R.layout.layout_dialog_password_input, null); 
		final EditText passwordInput = (EditText)passwordView.findViewById(R.id.edit_coordinate_password);
					
		MessageDialog dialog = new MessageDialog(MainNavigationActivity.this, passwordView, getString(R.string.string_input_password), getString(R.string.button_ok), getString(R.string.button_cancel));		
		dialog.setListener(new MessageDialog.OnButtonClickListener() {
			
			@Override
			public void onPositiveClick(View v, DialogInterface dialog, int which) 
			{
				final String password = passwordInput.getText().toString();
				
				if (ProjectManager.getInstance().isCoordSystemValid(password))
				{
					if(!CoordSystemManager2.getInstance().isDeviceAllowed())
					{
						clearText(getString(R.string.string_limit_device_error));
						return;
					}

					showLimitDateDialog(CoordSystemManager2.getInstance().getLimitDate());
				}
				else
				{
					clearText(getString(R.string.string_password_error));					
				}
			}
			@Override
			public void onNegativeClick(View v, DialogInterface dialog,	int which) 
			{
			}
		});
		dialog.show();
	}

	/**
	 * Runs once permissions are granted. It verifies the software check code, sets the layout,
	 * shows the splash and locks the device link. It then chooses an advert, starts the countdown
	 * and defers device-service setup through message 0. A failed check code ends the process
	 * before any of this happens.
	 */
	private void startMainFlow()
	{		
		if (initialized)
			return;

		if (!SoftwareAuthorization.getInstance().verifyCheckCode())
		{
			System.exit(0);
			finish();
			return;
		}

		initialized = true;

		applyWindowSettings();

		// onCreate may already have created connectManager when permissions were granted from the
		// start. It is wired to this activity as NFC listener only when hasCommandReady() is true.
		if (connectManager == null)
		{
			connectManager = new NfcDeviceConnector();
			if (hasCommandReady())
			{
				connectManager.setActivity(this);
				connectManager.setDeviceInfoListener(this);
			}
		}

		setContentView(R.layout.activity_main_navigation);

		setVisibilityById(R.id.linearLayout_Splash, View.VISIBLE);
		// Stays locked until message 15 dismisses the splash.
		DeviceLinkManager.getInstance().setLocked(true);
		setVisibilityById(R.id.textView_ProjectName, AppHelper.getConfig() != AppId.APP_ID_LOCATION_SERVER && !(AppHelper.getConfig() == AppId.APP_ID_SURVEY_SOUTH_CH && AppHelper.getConfig().isLicensed()) ? View.VISIBLE : View.GONE);

		// When no downloaded advert exists, some configs build a local splash instead. CLOUD_MAP
		// uses a tenant image, CUSTOMIZE_B an image from external storage, and K_PAD and
		// GEO_POSITION_MUYA a timed splash without an image. Each advert sets timeCount, the
		// countdown length in seconds.
		AdvertManager.AdvertInfo advertInfo = ActivationManager.getInstance().loadAdvert();
		if (advertInfo == null)
		{
			if (AppHelper.getConfig() == AppId.APP_ID_SURVEY_CLOUD_MAP)
			{
				if ((new File(TenantAppConfig.getInstance().getAppImagePath())).exists())
				{
					advertInfo = new AdvertManager.AdvertInfo();
					try
					{
						advertInfo.image = BitmapFactory.decodeFile(TenantAppConfig.getInstance().getAppImagePath());
						// The tenant slideshow length is in milliseconds, and values outside 2 to
						// 30 seconds fall back to 2. For example, 5000 ms gives 5 s, while 45000
						// ms (45 s) or 1000 ms (1 s) gives 2.
						advertInfo.timeCount = TenantAppConfig.getInstance().getSlideshowLength()/1000;

						if (advertInfo.timeCount < 2 || advertInfo.timeCount > 30)
							advertInfo.timeCount = 2;
					}
					catch (Exception e)
					{

					}

					// An image that failed to decode cancels the tenant advert, so the default
					// 2-second splash is used.
					if (advertInfo.image == null)
						advertInfo = null;
				}
			}
			else if (AppHelper.getConfig() == AppId.APP_ID_SURVEY_CUSTOMIZE_B)
			{
				advertInfo = new AdvertManager.AdvertInfo();
				advertInfo.timeCount = 5;
				try
				{
					advertInfo.image = BitmapFactory.decodeFile(StorageUtils.getExternalStorageRoot()+"/app_splash.png");
				}
				catch (Exception e)
				{
				}
			}
			else if (AppHelper.getConfig() == AppId.APP_ID_SURVEY_K_PAD)
			{
				advertInfo = new AdvertManager.AdvertInfo();
				advertInfo.timeCount = 4;
			}
			else if (AppHelper.getConfig() == AppId.APP_ID_SURVEY_GEO_POSITION_MUYA)
			{
				advertInfo = new AdvertManager.AdvertInfo();
				advertInfo.timeCount = 3;
			}
		}

		if (advertInfo != null)
		{
			ImageView imageView = (ImageView)findViewById(R.id.imageViewSplash);
			if (advertInfo.image != null)
			{
				imageView.setImageBitmap(advertInfo.image);
			}

			// The timer counts down from timeCount. With no image (as for K_PAD) it is hidden
			// below, but the countdown still runs.
			splashCountdown = advertInfo.timeCount;
			CustomTimerView timerView = (CustomTimerView)findViewById(R.id.timerView);
			timerView.setVisibility(View.VISIBLE);
			timerView.setMode(3);
			timerView.setMaxValue(splashCountdown);

			final String url = advertInfo.url;
			imageView.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// An advert without a link ignores taps. Otherwise a tap opens the page and
					// skips the rest of the countdown.
					if (url.isEmpty())
						return;

					try
					{
						Intent intent = new Intent(MainNavigationActivity.this, WebHttpActivity.class);
						intent.putExtra("HttpUrl", url);
						startActivity(intent);
					}
					catch (Exception e)
					{
					}

					// Setting -1 before posting message 15 makes the decrement land at -2. That is
					// still above the -5 sentinel, so dismissal runs at once if loading is done.
					splashCountdown = -1;
					handler.sendEmptyMessage(15);
				}
			});

			if (advertInfo.image == null)
			{
				timerView.setVisibility(View.GONE);
			}
			else
			{
				// CUSTOMIZE_B cannot skip the countdown by tapping the timer.
				if (AppHelper.getConfig() != AppId.APP_ID_SURVEY_CUSTOMIZE_B)
				{
					timerView.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							splashCountdown = -1;
							handler.sendEmptyMessage(15);
						}
					});
				}
			}
		}

		// When started by another app with an "app" extra, the splash is skipped on the first tick
		// and a back button is shown.
		if (AppHelper.extraText != null)
		{
			setVisibilityById(R.id.button_MenuBack, View.VISIBLE);

			splashCountdown = -1;
			this.handler.sendEmptyMessage(15);
		}
		else
		{
			// The first tick comes 1 s later, and message 15 reschedules itself from there.
			this.handler.sendEmptyMessageDelayed(15, 1000);

			// These two configs start connecting while the splash is still up, rather than waiting
			// for dismissal.
			if (AppHelper.getConfig() == AppId.APP_ID_SURVEY_CLOUD_MAP || AppHelper.getConfig() == AppId.APP_ID_SURVEY_CUSTOMIZE_B)
			{
				tryConnectLinker();
			}
		}

		// Posting from a new thread queues message 0 behind the main-thread work already pending,
		// so the heavy setup starts only after this lifecycle callback has returned.
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				handler.sendEmptyMessage(0);
			}
		}).start();
	}

	/**
	 * Shows or clears the new-version badge on the edge-menu entry and the About menu item. It
	 * does nothing until the views, controller and current tab exist.
	 */
	private void updateNewVersionBadge(boolean hasNewVersion)
	{
		CustomEventLayout eventLayout = (CustomEventLayout)findViewById(R.id.linearLayout_New_Version);
		if (eventLayout == null || menuController == null || currentMenuType == null)
		{
			return;
		}

		if (hasNewVersion)
		{
			eventLayout.setTitleText(TextUtil.appendNewBadge(getString(R.string.string_find_new_version)));
			menuController.selectMenuItem(MenuType.MENU_TYPE_SOFTWARE_ABOUT);
		}
		else
		{
			eventLayout.setTitleText(getString(R.string.string_find_new_version));
			menuController.refreshMenuItem(MenuType.MENU_TYPE_SOFTWARE_ABOUT);
		}

		refreshMenuAdapter(currentMenuType);
	}

	/**
	 * Asks for confirmation before exiting. The RTK power-off checkbox appears only when the
	 * device is connected and has a power-off command (for a total station, a stored first reply),
	 * and it is pre-checked for ALPHA_LEVEL_PRO. When another app launched this one, the prompt
	 * asks about going back to that app instead.
	 */
	private void showExitDialog()
	{
		LinearLayout exitLayout = (LinearLayout)getLayoutInflater().inflate(R.layout.layout_custom_exit_dialog, null);
		if (exitLayout == null)
		{
			exitApp();
			return;
		}

		final CheckBox powerOffCheckBox = (CheckBox)exitLayout.findViewById(R.id.checkBox_RtkPowerOff);
		if (AppHelper.extraText == null)
		{
			if (AppHelper.isTpsDevice())
			{
				if (ConnectListener.ConnectState.SUCCESS == TpsConnectManager.getInstance().getConnectState() && TpsDeviceCommand.getInstance().getFirstReply() != null)
				{
					powerOffCheckBox.setVisibility(View.VISIBLE);
				}
			}
			else if (ConnectListener.ConnectState.SUCCESS == DeviceLinkManager.getInstance().getConnectState() && DeviceCommand.getInstance().getPowerOffCommand() != null)
			{
				powerOffCheckBox.setVisibility(View.VISIBLE);
			}

			if (powerOffCheckBox.getVisibility() == View.VISIBLE && AppHelper.getConfig() == AppId.APP_ID_SURVEY_ALPHA_LEVEL_PRO)
			{
				powerOffCheckBox.setChecked(true);
			}
		}
		else
		{
			((TextView)exitLayout.findViewById(R.id.textView_Prompt)).setText(TextUtil.format2("%s[%s]?", getString(R.string.string_back_to), AppHelper.extraText));
		}

		MessageDialog dialog = new MessageDialog(this, exitLayout, getString(R.string.string_prompt), getString(R.string.button_yes), getString(R.string.button_no));
		dialog.setListener(new MessageDialog.OnButtonClickListener()
		{
			@Override
			public void onPositiveClick(View v, DialogInterface dialog, int which)
			{
				MobclickAgent.onKillProcess(getApplication());

				// Power-off goes out over the matching channel: the total-station link, the QX SDK
				// handler, or the GNSS link command. The 500 ms pause gives the command time to
				// leave before exitApp ends the process.
				if (powerOffCheckBox.isChecked())
				{
					if (AppHelper.isTpsDevice())
					{
						TpsConnectManager.getInstance().sendText(TpsDeviceCommand.getInstance().getFirstReply());
					}
					else if (DirectionTypeRegistry.getInstance().getCommandType() == CommandType.TYPE_COMMAND_QXWZ)
					{
						QxDeviceManager.getInstance().getNoCacheSendHandler().exeQxDevPwrOff(0);
					}
					else
					{
						DeviceLinkManager.getInstance().sendCommand(DeviceCommand.getInstance().getPowerOffCommand());
					}

					try
					{
						Thread.sleep(500);
					}
					catch (InterruptedException e)
					{
						e.printStackTrace();
					}
				}

				exitApp();
			}

			@Override
			public void onNegativeClick(View v, DialogInterface dialog, int which)
			{
			}
		});
		dialog.show();
	}

	/**
	 * Binds all main-screen views. It is called after setContentView, both from initDeviceServices
	 * and from onConfigurationChanged, because each new inflation yields views with no listeners.
	 */
	private void initMenuViews()
	{
		menuRecycler = (RecyclerView) findViewById(R.id.gridView_Menu);

		//选中菜单配置样式
		MenuStyle menuStyle = SystemConfig.getInstance().getMenuType();
		((CustomSurveyTitle)findViewById(R.id.linearLayout_Custom)).setBackVisible(false);
		// The column count depends on orientation, with landscape using the style's span count and
		// portrait its column count.
		if (AppHelper.getScreenOrientation() == Configuration.ORIENTATION_LANDSCAPE)
		{
			GridLayoutManager gridLayoutManager = new GridLayoutManager(this, menuStyle.getSpanCount());
			menuRecycler.setLayoutManager(gridLayoutManager);
		}
		else
		{
			GridLayoutManager gridLayoutManager = new GridLayoutManager(this, menuStyle.getColumnCount());
			menuRecycler.setLayoutManager(gridLayoutManager);
		}

		menuRecycler.setOnTouchListener(this);

		// The controller and gesture detector are created only once, so the menu mode and gesture
		// state survive re-binding after a configuration change.
		if (menuController == null)
			menuController = new MainMenuController(this);

		if (gestureDetector == null)
			gestureDetector = new GestureDetector(this, this);

		// Customizable configs keep the adapter's default long-press behaviour. Long-pressing MORE
		// offers to share the menu layout, and otherwise the grid enters drag mode 1 when the
		// controller reports no menu items.
		menuController.setMenuItemLongClickListener(new CustomMenuGridAdapter.MenuItemLongClickListener() {
			@Override
			public boolean onMenuItemLongClick(MenuType menuType)
			{
				if (AppHelper.getConfig().isCustomizable())
				{
					return false;
				}

				if (menuType == MenuType.MENU_TYPE_MORE)
				{
					onLongPress(null);
					return true;
				}

				if (!menuController.hasMenuItems())
				{
					switchMenuMode(1);
					return true;
				}

				return false;
			}
		});
		
		// Cloud and pro configs use the edge button and menu. The others use the sub button, which
		// is hidden for the location-server config and for a licensed SOUTH_CH.
		if (AppHelper.getConfig().isCloudOrPro())
		{
			setVisibilityById(R.id.linearLayout_EdgeButton, View.VISIBLE);
			setVisibilityById(R.id.linearLayout_SubButton, View.GONE);
		}
		else
		{
			setVisibilityById(R.id.linearLayout_EdgeButton, View.GONE);
			setVisibilityById(R.id.linearLayout_SubButton, AppHelper.getConfig() != AppId.APP_ID_LOCATION_SERVER && !(AppHelper.getConfig() == AppId.APP_ID_SURVEY_SOUTH_CH && AppHelper.getConfig().isLicensed()) ? View.VISIBLE : View.GONE);	
		}
		
		// Only CLOUD_MAP gets the floating shortcut button with its three children. Each child
		// hides all three children before it acts.
		if (AppHelper.getConfig() == AppId.APP_ID_SURVEY_CLOUD_MAP)
		{
			setClickListenerById(R.id.button_Shortcut, this);
			setClickListenerById(R.id.button_Shortcut_1, new View.OnClickListener() 
			{				
				@Override
				public void onClick(View v) 
				{
					setVisibilityById(R.id.button_Shortcut_1, View.GONE);
					setVisibilityById(R.id.button_Shortcut_2, View.GONE);
					setVisibilityById(R.id.button_Shortcut_3, View.GONE);

					// The CORS login shortcut does nothing unless the GNSS link is connected.
					if (DeviceLinkManager.getInstance().getConnectState() != ConnectListener.ConnectState.SUCCESS)
					{
						return;
					}
					
					if (AppHelper.getConfig() == AppId.APP_ID_SURVEY_DI_MAP || AppHelper.getConfig() == AppId.APP_ID_SURVEY_ZX_KPL_SURVEY || AppHelper.getConfig().isTaixuanFamily())
					{
						Intent intent = new Intent(MainNavigationActivity.this, DeviceCorsLoginActivity.class);
				        startActivity(intent);
					}
				}
			});
			setClickListenerById(R.id.button_Shortcut_2, new View.OnClickListener() {				
				@Override
				public void onClick(View v) 
				{
					setVisibilityById(R.id.button_Shortcut_1, View.GONE);
					setVisibilityById(R.id.button_Shortcut_2, View.GONE);
					setVisibilityById(R.id.button_Shortcut_3, View.GONE);

					FunctionDispatcher.getInstance().executeFunction(FunctionType.FUNCTION_TYPE_SHARE_CODE.getId());
				}
			});
			setClickListenerById(R.id.button_Shortcut_3, new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					setVisibilityById(R.id.button_Shortcut_1, View.GONE);
					setVisibilityById(R.id.button_Shortcut_2, View.GONE);
					setVisibilityById(R.id.button_Shortcut_3, View.GONE);

					Intent intent = new Intent(MainNavigationActivity.this, SoftwareVideoActivity.class);
					startActivity(intent);
				}
			});

			setupShortcutDragging();
		}

		((RadioButton)findViewById(R.id.radioButton_Project)).setOnCheckedChangeListener(this);
		((RadioButton)findViewById(R.id.radioButton_Device)).setOnCheckedChangeListener(this);
		((RadioButton)findViewById(R.id.radioButton_Totalstation)).setOnCheckedChangeListener(this);
		((RadioButton)findViewById(R.id.radioButton_Survey)).setOnCheckedChangeListener(this);
		((RadioButton)findViewById(R.id.radioButton_Tools)).setOnCheckedChangeListener(this);

		setClickListenerById(R.id.imageButton_CSC, new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MainNavigationActivity.this, CustomerServiceCenterActivity.class);
				startActivity(intent);
			}
		});

		CustomCommandTextView customCommandTextView = (CustomCommandTextView)findViewById(R.id.textView_CustomCommand);
		if (customCommandTextView != null)
		{
			// When a custom command starts, the power view is shown and the title and menu are
			// refreshed for it. When it stops, auto-reconnect is turned back on and the title and
			// connect prompt are hidden.
			customCommandTextView.setOnCommandListener(new CustomCommandTextView.CommandListener() 
			{				
				@Override
				public void onCommandStart() 
				{
					setVisibilityById(R.id.powerView, View.VISIBLE);
					refreshConnectionState();
					refreshMenuAdapter(currentMenuType);
				}
				@Override
				public void onCommandStop() 
				{
					DeviceLinkManager.getInstance().setReconnect(true);
					setVisibilityById(R.id.linearLayout_Custom, View.GONE);
					setVisibilityById(R.id.linearLayout_Connect, View.GONE);
				}
			});
		}

		if (AppHelper.getConfig() == AppId.APP_ID_SURVEY_MERIDIAN_NFIELD)
		{
			setTextById(R.id.radioButton_Project, getString(R.string.main_menu_home));			
		}

		setClickListenerById(R.id.linearLayout_Connect, this);
		setClickListenerById(R.id.linearLayout_EdgeButton, this);
		setClickListenerById(R.id.linearLayout_SubButton, this);
		setClickListenerById(R.id.linearLayout_EdgeMenu, this);
		setClickListenerById(R.id.linearLayout_SubMenu, this);
		setClickListenerById(R.id.linearLayout_ShareCode, this);
		setClickListenerById(R.id.linearLayout_Scan, this);
		setClickListenerById(R.id.linearLayout_Setting, this);
		setClickListenerById(R.id.linearLayout_Video, this);
		setClickListenerById(R.id.linearLayout_Share, this);
		setClickListenerById(R.id.linearLayout_Feedback, this);
		setClickListenerById(R.id.linearLayout_New_Version, this);
		setClickListenerById(R.id.linearLayout_About, this);

		// Tapping the project name opens project management only in configs where that is enabled.
		if (AppHelper.getConfig().isProjectManageEnabled())
		{
			setClickListenerById(R.id.textView_ProjectName, new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					Intent intent = new Intent(MainNavigationActivity.this, ProjectManageActivity.class);
					startActivity(intent);
				}
			});
		}

		setClickListenerById(R.id.button_MenuBack, this);
		setClickListenerById(R.id.button_Exit, this);
		
		String strProjectName = ProjectManager.getInstance().getOpenProjectName();
		if (ProjectManager.getInstance().getOpenProjectName().isEmpty())
		{
			String strFrameName = "";
			if (ProjectManager.getInstance().getUseCoordSystemType() == SystemType.SYSTEM_TYPE_LOCAL && AppHelper.getConfig() == AppId.APP_ID_SURVEY_K_PAD && !AppHelper.isTpsDevice())
			{
				strFrameName = CoordSystemManager2.getInstance().getName();
			}

			if (!strFrameName.isEmpty() && !strFrameName.equals(strProjectName))
			{
				setTextById(R.id.textView_ProjectName, TextUtil.format2("%s[%s]", strProjectName, strFrameName));
			}
			else
			{
				setTextById(R.id.textView_ProjectName, strProjectName);
			}
		}
		else
		{
			setTextById(R.id.textView_ProjectName, TextUtil.format2("%s[%s]", strProjectName, ProjectManager.getInstance().getOpenProjectName()));
		}
		
		// Sub-menu list of function shortcuts. Each row's value is a function id, which is passed
		// to FunctionDispatcher before the sub menu closes.
		CustomItemListLayout customItemListLayout = (CustomItemListLayout)findViewById(R.id.linearLayout_MenuList);
		customItemListLayout.setColumnCount(1);
		customItemListLayout.setOnClickListener(new CustomListItemRow.ItemClickListener() 
		{			
			@Override
			public void onItemLongClick(String strText, int nValue){}
			
			@Override
			public void onItemClick(String strText, int nValue) 
			{
				FunctionDispatcher.getInstance().executeFunction(nValue);
				setVisibilityById(R.id.linearLayout_SubMenu, View.GONE);
			}
		});
		customItemListLayout.clearItems();
		customItemListLayout.addFunctionItem(FunctionType.FUNCTION_TYPE_SHARE_CODE);
		customItemListLayout.addFunctionItem(FunctionType.FUNCTION_TYPE_QR_SCAN);
		if (AppHelper.getConfig() == AppId.APP_ID_SURVEY_DI_MAP)
		{
			customItemListLayout.addFunctionItem(FunctionType.FUNCTION_TYPE_DOWNLOAD_CODE);
		}
		customItemListLayout.refresh();

		// The gauge's maximum of 8000 matches the modulo used in message 6.
		CustomTimerView timerViewBlueRev = (CustomTimerView)findViewById(R.id.timerView_BlueRev);
		if (timerViewBlueRev != null)
		{
			timerViewBlueRev.setDrawBackground(2);
			timerViewBlueRev.setTextColor(Color.WHITE);
			timerViewBlueRev.setMode(98);
			timerViewBlueRev.setMaxValue(8000);
		}
	}

	//快捷按钮拖动
	private void setupShortcutDragging()
	{
		final ImageButton shortcutButton = (ImageButton)findViewById(R.id.button_Shortcut);
		if (shortcutButton == null)
		{
			return;
		}

		shortcutButton.setOnTouchListener(new View.OnTouchListener()
		{
			// Raw pointer position at the last accepted move, used to compute the incremental
			// delta.
			float lastRawX;
			float lastRawY;
			// Button centre in parent coordinates. It is updated only by accepted moves.
			float centerX;
			float centerY;
			final int buttonSize = getResources().getDimensionPixelSize(R.dimen.main_record_button_size);
			final int halfSize = buttonSize / 2;
			// A single params object, reused for every move.
			final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(buttonSize, buttonSize);
			boolean dragging = false;

			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				View parent = (View)shortcutButton.getParent();
				int action = event.getAction();
				if (action == MotionEvent.ACTION_DOWN)
				{
					lastRawX = event.getRawX();
					lastRawY = event.getRawY();
					dragging = false;
					// The centre is re-read from the current layout on each press, so a new drag
					// starts from where the button actually is.
					centerX = (shortcutButton.getLeft() + shortcutButton.getRight()) / 2;
					centerY = (shortcutButton.getTop() + shortcutButton.getBottom()) / 2;
					shortcutButton.setPressed(true);
				}
				else if (action == MotionEvent.ACTION_UP)
				{
					if (!dragging)
					{
						// No drag happened, so the release is treated as a click. The listener
						// returns true for all events, so the view's own click handling never
						// runs.
						onClick(shortcutButton);
					}
					shortcutButton.setPressed(false);
				}
				else if (action == MotionEvent.ACTION_MOVE)
				{
					float dx = event.getRawX() - lastRawX;
					float dy = event.getRawY() - lastRawY;
					// Drag starts only after more than 8 px in either axis. The raw reference is
					// reset at that point, so the button does not jump by the threshold.
					if (!dragging && (Math.abs(dx) > 8 || Math.abs(dy) > 8))
					{
						dragging = true;
						lastRawX = event.getRawX();
						lastRawY = event.getRawY();
					}

					if (dragging)
					{
						float newX = centerX + dx;
						// A move is rejected if the new centre would be closer than half the
						// button size to any parent edge. With a 100 px button in a 1000 px wide
						// parent, centres from 50 to 950 are allowed. A rejected move leaves
						// lastRawX and lastRawY unchanged, so the delta keeps growing from the
						// last accepted point.
						if (!(newX < halfSize) && !(parent.getWidth() - newX < halfSize))
						{
							float newY = centerY + dy;
							if (!(newY < halfSize) && !(parent.getHeight() - newY < halfSize))
							{
								centerY += dy;
								centerX += dx;

								// The margins place a buttonSize square centred on the tracked
								// point. Where one side would go negative it is set to 0, and the
								// opposite margin is sized to keep the centre. For example, a 1000
								// × 800 parent with a 100 px button centred at (500, 400) gets
								// margins 450, 350, 450 and 350.
								float left = centerX - buttonSize / 2;
								float top = 0;
								float right;
								if (left < 0)
								{
									right = parent.getWidth() - centerX * 2;
									left = 0;
								}
								else
								{
									right = parent.getWidth() - (centerX + buttonSize / 2);
									if (right < 0)
									{
										left = parent.getWidth() - (parent.getWidth() - centerX) * 2;
										right = 0;
									}
								}

								float topEdge = centerY - buttonSize / 2;
								float bottom;
								if (topEdge < 0)
								{
									bottom = parent.getHeight() - centerY * 2;
								}
								else
								{
									bottom = parent.getHeight() - (centerY + buttonSize / 2);
									if (bottom < 0)
									{
										top = parent.getHeight() - (parent.getHeight() - centerY) * 2;
										bottom = 0;
									}
									else
									{
										top = topEdge;
									}
								}

								//保持按钮为正方形
								float width = parent.getWidth() - left - right;
								float height = parent.getHeight() - top - bottom;
								// If rounding or clamping left a non-square box, all four margins
								// are rebuilt around the centre using half the smaller side, so
								// the button keeps square proportions.
								if (width != height)
								{
									float half = Math.min(width, height) / 2;
									right = parent.getWidth() - (centerX + half);
									top = centerY - half;
									bottom = parent.getHeight() - (centerY + half);
									left = centerX - half;
								}

								layoutParams.setMargins((int)left, (int)top, (int)right, (int)bottom);
								shortcutButton.setLayoutParams(layoutParams);
								lastRawX = event.getRawX();
								lastRawY = event.getRawY();
							}
						}
					}
				}
				return true;
			}
		});
	}

	//按保存的比例恢复快捷按钮位置
	private void positionShortcutButton()
	{
		if (shortcutPositioned)
		{
			return;
		}

		ImageButton shortcutButton = (ImageButton)findViewById(R.id.button_Shortcut);
		if (shortcutButton == null)
		{
			return;
		}

		int buttonSize = getResources().getDimensionPixelSize(R.dimen.main_record_button_size);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(buttonSize, buttonSize);
		Rect rect = new Rect();
		this.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
		float centerX = SystemConfig.getInstance().getShortcutPercentX() * rect.width();
		float centerY = SystemConfig.getInstance().getShortcutPercentY() * rect.height();
		float width = shortcutButton.getWidth();
		if (width > 0 && centerX > 0 && centerY > 0)
		{
			float half = width / 2;
			float left = centerX - half;
			if (!(left > 0))
			{
				left = 0;
			}
			float right = rect.width() - (centerX + half);
			if (!(right > 0))
			{
				right = 0;
			}
			float top = centerY - half;
			if (!(top > 0))
			{
				top = 0;
			}
			rect.height();
			layoutParams.setMargins((int)left, (int)top, (int)right, 0);
			shortcutButton.setLayoutParams(layoutParams);
			shortcutButton.forceLayout();
		}

		shortcutPositioned = true;
	}
	
	/**
	 * One-time setup run by message 0. The device singletons are created first and the link
	 * manager gets its context before the menu is built and the project tab selected. Message 8
	 * (map SDK and analytics) is delayed. Project loading then runs in the background, and
	 * config-specific broadcast receivers and the QX location listener are registered.
	 */
	private void initDeviceServices()
	{
		//初始化串口
		ZxBluetoothManager.getInstance().init();

		StakeoutAlarmManager.getInstance();

		NtripCommandSender.getInstance();
		
		//开启TPS通信
		TpsCommandManager.getInstance();
		TpsClient.getInstance();
		TpsConnectManager.getInstance().startOverTimeCheck();
		
		//注册连接设备管理
		DeviceLinkManager.getInstance().initContext(this);
		
		CustomFunctionStore.getInstance();

		PilingManager.init();

		LibARCore.init();
		
		//初始化菜单
		initMenuViews();
		this.selectMainMenu(MenuType.MENU_TYPE_MAIN_PROJECT);

		//延时初始化地图与统计
		Random random = new Random();
		// nextInt(5000) returns 0 to 4999, so the SDK setup starts between 4000 and 8999 ms later.
		this.handler.sendEmptyMessageDelayed(8, 4000 + random.nextInt(5000));
		
		//语音
		SpeechAnnouncer.getInstance().init(getApplicationContext());
		
		//编码库
		CodeLibraryManager.getInstance().load();

		loadProjectsInBackground();
		
		refreshConnectionState();	
    	loadSplashLogo();
    	
		if (AppHelper.getConfig() == AppId.APP_ID_SURVEY_SUNNAV)
		{
	        IntentFilter intentFilter = new IntentFilter();
	        intentFilter.addAction("com.survey.request.CUSTOM_FUNCTION");
	        customFunctionReceiver = new CustomFunctionReceiver();
	        registerReceiver(customFunctionReceiver, intentFilter);
		}
		else if (AppHelper.getConfig() == AppId.APP_ID_SURVEY_TAIXUAN)
		{
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("com.survey.request.location");
			customFunctionReceiver = new CustomFunctionReceiver();
			registerReceiver(customFunctionReceiver, intentFilter);
		}

        if(ProgramApplication.isQxAppId())
        {
        	qxwzLocation = new QxwzLocation();
            QxDeviceManager.getInstance().register(qxwzLocation);
        }
	}
		
	/**
	 * Opens the last project off the main thread and reports through the handler: message 1 first,
	 * then message 2 on success or 3 on failure. The location-server and CUSTOMIZE_B configs skip
	 * this step.
	 */
	private void loadProjectsInBackground()
	{
		if (AppHelper.getConfig() == AppId.APP_ID_LOCATION_SERVER || AppHelper.getConfig() == AppId.APP_ID_SURVEY_CUSTOMIZE_B)
		{
			return;
		}

		new Thread(new Runnable() 
		{
	        @Override
			public void run()
	        {
	        	handler.sendEmptyMessage(1);
				boolean result = (ProjectManager.getInstance().openLastProject());
				handler.sendEmptyMessage(result ? 2 : 3);
	        }
	    }).start();
	}
	

	/**
	 * CLOUD_MAP tries the tenant logo file. Other configs pass an empty path, which decodes to
	 * null. A null bitmap falls back to the bundled logo, and only that one gets a corner radius
	 * equal to its height, giving fully rounded ends.
	 */
	private void loadSplashLogo()
	{
		ImageView imageView = (ImageView)findViewById(R.id.imageView_logo);
		
		Bitmap roundBitmap = null;
        try
        {
        	String logoPath = "";
        	if (AppHelper.getConfig() == AppId.APP_ID_SURVEY_CLOUD_MAP)
			{
        		logoPath = TenantAppConfig.getInstance().getLogoImagePath();
			}

			roundBitmap = BitmapFactory.decodeFile(logoPath);
        }
        catch (Exception e)
        {
        }

        boolean defaultLogo = roundBitmap == null;
        if (defaultLogo)
        {
	        roundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.app_logo);
        }
        RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(getResources(), roundBitmap);
        if (defaultLogo)
        {
	        drawable.setCornerRadius(roundBitmap.getHeight());
        }
        drawable.setAntiAlias(true);
        imageView.setImageDrawable(drawable);
	}
	
	private boolean isSecondaryUser()
	{
		// Android assigns uids as user id × 100000 plus app id, so a non-zero quotient means the
		// app runs under a secondary user. For example, uid 1010123 gives user 10.
		return android.os.Process.myUid() / 100000 != 0;
	}
	
	/**
	 * Routes a decoded NFC device through the inherited onDeviceInfo, the same path used by
	 * connectManager's listener.
	 */
	private void onDeviceSelected(DeviceModel deviceModel, String factoryName, String options)
	{
		onDeviceInfo(deviceModel, factoryName, options);
	}
	
	/**
	 * 提交注册信息
	 * 
	 */
	private void submitLicenseRegistration()
	{
		if (DeviceManager.getInstance().deviceInfo.stationCode.isEmpty())
		{
			return;
		}

		try
		{		
			RegisterService.uploadRegisterInfo(DeviceManager.getInstance().deviceInfo.registrationCode, DeviceManager.getInstance().deviceInfo.stationCode, DeviceManager.getInstance().deviceInfo.stationAlias, DeviceManager.getInstance().deviceInfo.firmwareVersion, 
					LiveLocationCache.getInstance().getLatitude(), LiveLocationCache.getInstance().getLongitude(), DeviceManager.getInstance().deviceInfo.hardwareVersion, Build.BRAND,
					Build.MODEL, Build.VERSION.RELEASE, AppHelper.getVersionName(), new RegisterService.RegisterCallback()
					{									
						@Override
						public void onResult(String value)
						{
							String strCommands = TextUtil.format2("SET,REGISTER,%s\r\nGET,EXPIREDATE\r\n", value);
							DeviceLinkManager.getInstance().sendCommand(strCommands);
						}
					});
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		String url = "http://register.service.example/Service/GetPermissionCode?pid=" + DeviceManager.getInstance().deviceInfo.stationCode;
		Request.Builder builder = new Request.Builder();
		builder.url(url);
		Request request = builder.build();
		Call call = new OkHttpClient().newCall(request);
		// OkHttp runs the callback on its own thread. Only a successful response whose JSON "code"
		// is 200 sends the function string to the receiver. Parse errors and network failures are
		// ignored.
		call.enqueue(new Callback() 
        {
			@Override
			public void onResponse(Call call, Response response) throws IOException
            {
				if (response.isSuccessful())
				{
	                String strResult = response.body().string();
	                try
	                {
						JSONObject result = new JSONObject(strResult);
						int nCode = result.getInt("code");
						if(nCode  == 200)
						{
							String strFunction = result.getString("data");
							String strCommands = TextUtil.format2("SET,FUNCTION,%s\r\nGET,FUNCTION\r\nGET,FEATURES\r\n", strFunction);
							DeviceLinkManager.getInstance().sendCommand(strCommands);
						}
					}
	                catch (Exception e)
	                {
					}
				}
			}

			@Override
			public void onFailure(Call call, IOException exception) 
            {

			}
        });
	}

	/**
	 * True only when all runtime permissions the app requests are held. The three Bluetooth
	 * permissions count only on API 31 and later. onCreate and onResume use this to decide whether
	 * the main screen can run.
	 */
	@Override
	protected boolean isServiceRequired()
	{		
		return ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
			   ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE)       == PackageManager.PERMISSION_GRANTED &&
			   ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)  == PackageManager.PERMISSION_GRANTED &&
			   (Build.VERSION.SDK_INT < 31  || 
			   (ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT)  == PackageManager.PERMISSION_GRANTED &&
			   ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_SCAN)      == PackageManager.PERMISSION_GRANTED &&
		       ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_ADVERTISE) == PackageManager.PERMISSION_GRANTED));
	}
	
	//检测剪切板内容，查看是否为项目下载链接
	private void checkClipboardForDownload()
	{		
		try
		{
			ClipboardManager	clipboard = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);				
			ClipData clipData = clipboard.getPrimaryClip();
			if (clipData != null)
			{				
				for (int i = 0; i < clipData.getItemCount(); i++)
				{
					String strText = "" ;
					try 
					{
						// A non-text item throws here and leaves strText empty, so it is skipped.
						strText = clipData.getItemAt(i).getText().toString();
					}
					catch(Exception e)
					{
						
					}
					if (strText.indexOf("download|") == 0)
					{
						openProjectDownload(strText);
						clipboard.setPrimaryClip(ClipData.newPlainText(null, ""));
					}	
				}

			}
		}
		catch(Exception e)
		{
			
		}	
	}	
    
	/**
	 * Returns false without connecting when the saved settings lack the field the linker needs.
	 * Local-range models need a non-LOCAL linker with a COM name. Other models need a Bluetooth
	 * address for Bluetooth linkers and a Wi-Fi name for Wi-Fi linkers.
	 */
	private boolean tryConnectLinker()
	{
		if (DeviceConnectConfig.getInstance().getModelType().isLocalRange())
		{
			if (DeviceConnectConfig.getInstance().getLinkerType() == DeviceLinkType.LOCAL || DeviceConnectConfig.getInstance().getComName().isEmpty())
			{
				return false;
			}
		}
		else
		{
			if (DeviceConnectConfig.getInstance().getLinkerType().isBluetooth() && DeviceConnectConfig.getInstance().getBluetoothAddress().isEmpty())
			{
				return false;
			}

			if (DeviceConnectConfig.getInstance().getLinkerType().isWifi() && DeviceConnectConfig.getInstance().getWifiName().isEmpty())
			{
				return false;
			}
		}

		connectLinkerFromSettings();
		return true;
	}
	
	/**
	 * Connects the total station unless it uses Bluetooth with no saved address.
	 */
	private boolean tryConnectTps()
	{		
		if (TpsDeviceConnectSettings.getInstance().getLinkerType().isBluetooth() && TpsDeviceConnectSettings.getInstance().getBluetoothAddress().isEmpty())
		{
			return false;
		}
		
		connectTpsFromSettings();
		return true;
	}
	
	/**
	 * Maps a main tab to its radio button. The device tab uses the total-station button when a
	 * total station is active, and other menu types are ignored.
	 */
	private void setMenuRadioChecked(MenuType menuType, boolean bChecked)
	{
		if (menuType == null)
		{
			return;
		}
		
		View view = null;
		if (menuType == MenuType.MENU_TYPE_MAIN_PROJECT)
		{
			view = findViewById(R.id.radioButton_Project);
		}
		else if (menuType == MenuType.MENU_TYPE_MAIN_DEVICE)
		{
			if (AppHelper.isTpsDevice())
			{
				view = findViewById(R.id.radioButton_Totalstation);
			}
			else
			{
				view = findViewById(R.id.radioButton_Device);
			}
		}
		else if (menuType == MenuType.MENU_TYPE_MAIN_SURVEY)
		{
			view = findViewById(R.id.radioButton_Survey);
		}
		else if (menuType == MenuType.MENU_TYPE_MAIN_TOOLS)
		{
			view = findViewById(R.id.radioButton_Tools);
		}
		else
		{
			return;
		}
		
		if (view != null)
		{
			((RadioButton)view).setChecked(bChecked);
		}
	}

	/**
	 * Rebuilds the adapter for a tab. Licensed or piling configs, and the simple grid style,
	 * always show the flat list (MENU_TYPE_NULL) with the tab bar hidden. Otherwise the tab bar
	 * shows only while the controller reports no menu items. The click listener is attached again
	 * because each call may return a new adapter.
	 */
	private void refreshMenuAdapter(MenuType menuType)
	{
		if (menuController == null)
			return;

		if (AppHelper.getConfig().isLicensed() || AppHelper.getConfig().isPiling())
		{
			menuAdapter = menuController.loadMenuItems(MenuType.MENU_TYPE_NULL);
			setVisibilityById(R.id.linearLayout_Button, View.GONE);
		}
		else
		{
			MenuStyle menuStyle = SystemConfig.getInstance().getMenuType();
			if (menuStyle == MenuStyle.MENU_TYPE_GRID_SIMPLE)
			{
				menuAdapter = menuController.loadMenuItems(MenuType.MENU_TYPE_NULL);
				setVisibilityById(R.id.linearLayout_Button, View.GONE);
			}
			else
			{
				menuAdapter = menuController.loadMenuItems(menuType);
				setVisibilityById(R.id.linearLayout_Button, menuController.hasMenuItems() == false ? View.VISIBLE : View.GONE);
			}
		}
		
		if (menuAdapter != null)
		{
			menuAdapter.notifyDataSetChanged();
			menuRecycler.setAdapter(menuAdapter);

			menuAdapter.setOnMenuItemClickListener(new CustomMenuGridAdapter.MenuItemClickListener()
			{
                @Override
                public void onMenuItemClick(MenuType menuType)
                {
                    // The controller filters repeated taps, so a double tap does not launch an
                    // item twice.
                    if (menuController.isRepeatedClick(menuType))
                    {
                        return;
                    }

                    if (menuType == MenuType.MENU_TYPE_MORE)
                    {
                        switchMenuMode(2);
                    }
                    else
                    {
                        menuController.launchMenuItem(menuType);
                        menuAdapter.notifyDataSetChanged();
                    }
                }
            });
		}		
		
		((CustomSurveyTitle)findViewById(R.id.linearLayout_Custom)).setWordModeVisibility(View.VISIBLE);
	}

	/**
	 * Updates the status title for the active device kind. A visible custom-command view hides the
	 * title. For CLOUD_MAP without a connection, the title is replaced by the tap-to-connect
	 * prompt. A total station also gets a zero bearing posted.
	 */
	private void refreshConnectionState()
	{
		setVisibilityById(R.id.textView_Empty, View.INVISIBLE);
		setVisibilityById(R.id.linearLayout_Connect, View.GONE);

		CustomSurveyTitle surveyTitle = (CustomSurveyTitle)findViewById(R.id.linearLayout_Custom);		
		surveyTitle.setDeviceMode(AppHelper.isTpsDevice());
		surveyTitle.updateStatusInfo();
		surveyTitle.setVisibility(View.VISIBLE);

		if (AppHelper.isTpsDevice())
		{			
			EventPoster.postBearing(0.0, 0.0);

			if (getVisibilityById(R.id.textView_CustomCommand) == View.VISIBLE)
			{
				surveyTitle.setVisibility(View.GONE);
			}
			else if (TpsConnectManager.getInstance().getConnectState() != ConnectListener.ConnectState.SUCCESS && AppHelper.getConfig() == AppId.APP_ID_SURVEY_CLOUD_MAP)
			{
				setVisibilityById(R.id.textView_Empty, View.GONE);
				setVisibilityById(R.id.linearLayout_Connect, View.VISIBLE);
				surveyTitle.setVisibility(View.GONE);
			}
			else
			{
				surveyTitle.setVisibility(View.VISIBLE);
			}
		}
		else
		{
			LiveLocationCache.getInstance().updateVoiceStatus();
			DeviceLinkManager.getInstance().refreshReport();
	
			if (getVisibilityById(R.id.textView_CustomCommand) == View.VISIBLE)
			{
				surveyTitle.setVisibility(View.GONE);			
			}
			else if (DeviceLinkManager.getInstance().getConnectState() != ConnectListener.ConnectState.SUCCESS && AppHelper.getConfig() == AppId.APP_ID_SURVEY_CLOUD_MAP)
			{
				setVisibilityById(R.id.textView_Empty, View.GONE);
				setVisibilityById(R.id.linearLayout_Connect, View.VISIBLE);
				surveyTitle.setVisibility(View.GONE);
			}
			else
			{
				surveyTitle.setVisibility(View.VISIBLE);
			}
		}
	}
	
	/**
	 * Switches the main tab. The previous radio button is cleared before the new one is checked,
	 * and the total-station and device buttons are swapped by device kind. For CLOUD_MAP the
	 * shortcut button is shown only for the Chinese custom language, with its fan collapsed.
	 */
	private void selectMainMenu(MenuType mainMenuType)
	{
		if (mainMenuType == null)
			return;

		menuRecycler = (RecyclerView) findViewById(R.id.gridView_Menu);
		
		if(currentMenuType != mainMenuType)
		{
			setMenuRadioChecked(currentMenuType, false);
			currentMenuType = mainMenuType;
			setMenuRadioChecked(currentMenuType, true);
		}
		else
		{
			setMenuRadioChecked(currentMenuType, true);
		}
		
		setVisibilityById(R.id.radioButton_Totalstation, AppHelper.isTpsDevice() ? View.VISIBLE : View.GONE);		
		setVisibilityById(R.id.radioButton_Device, AppHelper.isTpsDevice() ? View.GONE : View.VISIBLE);

		if (AppHelper.getConfig() == AppId.APP_ID_SURVEY_CLOUD_MAP)
		{
			if (AppHelper.isChineseCustomLanguage())
			{
				setVisibilityById(R.id.button_Shortcut, View.VISIBLE);
			}
			else
			{
				setVisibilityById(R.id.button_Shortcut, View.GONE);
			}

			setVisibilityById(R.id.button_Shortcut_1, View.GONE);
			setVisibilityById(R.id.button_Shortcut_2, View.GONE);
			setVisibilityById(R.id.button_Shortcut_3, View.GONE);
		}

		refreshMenuAdapter(mainMenuType);		
	}
	
	/**
	 * Builds the GNSS connection string from saved settings and passes it to sendSetting. The
	 * model is applied first so its supported link types are known.
	 */
	private void connectLinkerFromSettings()
	{
		DeviceLinkManager.getInstance().setDeviceType(DeviceConnectConfig.getInstance().getModelType());
				
		DeviceLinkType type = DeviceConnectConfig.getInstance().getLinkerType();
		ArrayList<DeviceLinkType> labels = DeviceLinkManager.getInstance().getDeviceTypeValue().getConnectionTypes();
		// A saved link type that the model does not support falls back to its first supported
		// type. For example, a saved WIFI on a model supporting only BLUETOOTH and USB becomes
		// BLUETOOTH. An empty list keeps the saved type.
		if (!labels.contains(type) && labels.size() > 0)
		{
			type = labels.get(0);
		}
		DeviceLinkManager.getInstance().setConnectionTypeWithFlags(type, DeviceConnectConfig.getInstance().getBluetoothType());		
		
		String commandString = "";
		switch (type)
		{
		case BLUETOOTH:
		case BLUETOOTH_CUSTOM:
		case BLUETOOTH_COM:
		case BLUETOOTH_LAICA:
		case BLUETOOTH_BLE:
		case BLUETOOTH_BLE_ALPHA:
		case BLUETOOTH_BLE_CUSTOM:
		case BLUETOOTH_BLE_GIM:
		case BLUETOOTH_BLE_GDM:
		case BLUETOOTH_ALPHA_BLE:
		case BLUETOOTH_BLE_FMI:
		case BLUETOOTH_ICEGPS_BLE:
		case BLUETOOTH_ALLY_NAV_BLE:
		case BLUETOOTH_QXWZ_SDK:
	    	if (DeviceConnectConfig.getInstance().getBluetoothName().length() <= 0)
	    	{
	    		return;
			}

	    	// For these three BLE types, when the stored Bluetooth type has neither of its two low
	    	// bits set, the device is found by name instead. A receiver is registered, and the
	    	// adapter is either enabled (discovery then starts on STATE_ON) or starts discovering.
	    	// The method returns early, and the receiver sends the setting once it finds a match.
	    	if ((type == DeviceLinkType.BLUETOOTH_BLE_ALPHA || type == DeviceLinkType.BLUETOOTH_ALLY_NAV_BLE || type == DeviceLinkType.BLUETOOTH_BLE_FMI) && (DeviceConnectConfig.getInstance().getBluetoothType() & 3) <= 0)
	    	{
				IntentFilter	filter = new IntentFilter();
				filter.addAction(BluetoothDevice.ACTION_FOUND);
				filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
				filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
				if (bluetoothReceiver == null)
				{
					bluetoothReceiver = new BluetoothStateReceiver();
					this.registerReceiver(bluetoothReceiver, filter);
				}
				
				BluetoothAdapter	bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
				if (bluetoothAdapter != null)
				{
					if (!bluetoothAdapter.isEnabled())
					{
						bluetoothAdapter.enable();
					}
					else
					{
						bluetoothAdapter.startDiscovery();
					}				
				}
				
				return;
			}
	    	
			// Bluetooth targets are written as "name|address".
			commandString = TextUtil.format2("%s|%s", DeviceConnectConfig.getInstance().getBluetoothName(), DeviceConnectConfig.getInstance().getBluetoothAddress());
	    	break;
	    		
		case DEBUG:
			commandString = DeviceConnectConfig.getInstance().getDebugConfig();
			break;
			
		case DEMO:
		case DEMO_ZX:
		case DEMO_UNKNOWN:
		case DEMO_HEADING:
		case DEMO_SOUTH:
		case DEMO_QXWZ_SDK:
			commandString = DeviceConnectConfig.getInstance().getDemoDeviceConfig();
			break;

		case WIFI:
		case WIFI_QXWZ_SDK:
		case WIFI_ZX:
		case WIFI_GuoQing:
		case WIFI_ALPHA:
			commandString = TextUtil.format2("%s|%s", DeviceConnectConfig.getInstance().getWifiName(), DeviceConnectConfig.getInstance().getWifiAddress());
			break;
			
		case NETWORK_TCP:
			// TCP is "ip:port", and UDP adds the send port after the receive port, as
			// "ip:recv:send".
			commandString = TextUtil.format2("%s:%d", DeviceConnectConfig.getInstance().getTcpIp(), DeviceConnectConfig.getInstance().getTcpPort());
			break;
			
		case NETWORK_UDP:
			commandString = TextUtil.format2("%s:%d:%d", DeviceConnectConfig.getInstance().getUdpIp(), DeviceConnectConfig.getInstance().getUdpRevPort(), DeviceConnectConfig.getInstance().getUdpSendPort());
			break;

		case WIFI_GEOMAX:
	    	commandString = DeviceConnectConfig.getInstance().getTcpIp();
			break;
			
		case NETWORK_NTRIP_CLINT:
			// The NTRIP client mode uses a fixed host and port, plus the remote device id, the
			// serial prefix and the literal "debug".
			commandString = TextUtil.format2("%s:%d:%s:%s:%s", "debug.gnss.example", 4060, DeviceConnectConfig.getInstance().getRemoteDevice(), SoftwareAuthorization.getInstance().getSerialPrefix(), "debug");
			break;
			
		case USB:
	    	commandString = TextUtil.format2("%s|%d", DeviceConnectConfig.getInstance().getUsbName(), DeviceConnectConfig.getInstance().getUsbBaud());
			break;
			
		default:
	    	// Any other COM-type linker uses "comName|baud". Remaining types send an empty string.
	    	if (type.isCom())
	    	{
				commandString = TextUtil.format2("%s|%d", DeviceConnectConfig.getInstance().getComName(), DeviceConnectConfig.getInstance().getComBaud());
			}

	    	break;
		}
	
		DeviceLinkManager.getInstance().sendSetting(commandString);
		
		// For Wi-Fi, the save event is posted only if the saved SSID (compared ignoring case)
		// appears in the last scan results. Otherwise the method stops after sendSetting.
		if (type.isWifi())
		{
			WifiManager connMgr = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			
			List<ScanResult>  wifiScanResults = connMgr.getScanResults();
			boolean bFound = false;
			for (int i = 0; i < wifiScanResults.size(); i++)
			{
				if (wifiScanResults.get(i).SSID.equalsIgnoreCase(DeviceConnectConfig.getInstance().getWifiName()))
				{
					bFound = true;
					break;
				}
			}
			
			if (!bFound)
				return;
		}
		
		EventPoster.postSave();

		//自动重连
		if (AppHelper.getConfig().isServiceOpen())
		{
			DeviceLinkManager.getInstance().setReconnect(true);
		}
	}

	/**
	 * Total-station counterpart of connectLinkerFromSettings. It builds the same connection
	 * strings from the total-station settings, with no discovery or Wi-Fi scan check, and ends
	 * with postPaused(true) instead of a save event.
	 */
	private void connectTpsFromSettings()
	{
		DeviceConnectConfig settings = TpsDeviceConnectSettings.getInstance();

		TpsConnectManager.getInstance().setDeviceType(settings.getModelType());

		DeviceLinkType type = settings.getLinkerType();
		ArrayList<DeviceLinkType> labels =TpsConnectManager.getInstance().getDeviceType().getConnectionTypes();

		if (!labels.contains(type) && labels.size() > 0)
		{
			type = labels.get(0);
		}

		TpsConnectManager.getInstance().setConnectionTypeWithId(type, settings.getBluetoothType());

		String commandString = "";
		switch (type)
		{
			case BLUETOOTH:
			case BLUETOOTH_CUSTOM:
			case BLUETOOTH_COM:
			case BLUETOOTH_LAICA:
			case BLUETOOTH_BLE:
			case BLUETOOTH_BLE_ALPHA:
			case BLUETOOTH_BLE_CUSTOM:
			case BLUETOOTH_BLE_GIM:
			case BLUETOOTH_BLE_GDM:
			case BLUETOOTH_ALPHA_BLE:
			case BLUETOOTH_BLE_FMI:
			case BLUETOOTH_ICEGPS_BLE:
			case BLUETOOTH_ALLY_NAV_BLE:
			case BLUETOOTH_QXWZ_SDK:
				if (settings.getBluetoothName().length() <= 0)
				{
					return;
				}

				commandString = TextUtil.format2("%s|%s", settings.getBluetoothName(), settings.getBluetoothAddress());
				break;

			case DEBUG:
				commandString = settings.getDebugConfig();
				break;

			case DEMO:
			case DEMO_ZX:
			case DEMO_UNKNOWN:
			case DEMO_HEADING:
			case DEMO_SOUTH:
			case DEMO_QXWZ_SDK:
				commandString = settings.getDemoDeviceConfig();
				break;

			case WIFI:
			case WIFI_QXWZ_SDK:
			case WIFI_ZX:
			case WIFI_GuoQing:
			case WIFI_ALPHA:
				commandString = TextUtil.format2("%s|%s", settings.getWifiName(), settings.getWifiAddress());
				break;

			case NETWORK_TCP:
				commandString = TextUtil.format2("%s:%d", settings.getTcpIp(), settings.getTcpPort());
				break;

			case NETWORK_UDP:
				commandString = TextUtil.format2("%s:%d:%d", settings.getUdpIp(), settings.getUdpRevPort(), settings.getUdpSendPort());
				break;

			case WIFI_GEOMAX:
				commandString = settings.getTcpIp();
				break;

			case NETWORK_NTRIP_CLINT:
				commandString = TextUtil.format2("%s:%d:%s:%s:%s", "debug.gnss.example", 4060, settings.getRemoteDevice(), SoftwareAuthorization.getInstance().getSerialPrefix(), "debug");
				break;

			case USB:
				commandString = TextUtil.format2("%s|%d", settings.getUsbName(), settings.getUsbBaud());
				break;
			default:
				if (type.isCom())
				{
					commandString = TextUtil.format2("%s|%d", settings.getComName(), settings.getComBaud());
				}
				else
				{
					commandString = "";
				}
				break;
		}

		TpsConnectManager.getInstance().sendCommandString(commandString);
		SimpleEventPoster.postPaused(true);
	}
	
	/**
	 * Only DI_MAP handles download links. The text is split on '|', with field 1 as the project
	 * name and field 2 as the data location. For example, "download|Site A|x" opens the download
	 * screen for "Site A".
	 */
	private void openProjectDownload(String strDownload)
	{
		if (AppHelper.getConfig() != AppId.APP_ID_SURVEY_DI_MAP)
		{
			return;
		}
		
		StringSplitter	strSplitter = new StringSplitter();
		strSplitter.split(strDownload, "\\|");
		Intent intent = new Intent(this, PointProjectDownloadActivity.class);
   	 	intent.putExtra("ProjectName", strSplitter.getString(1));
   	 	intent.putExtra("DataUrl", strSplitter.getString(2));
		startActivity(intent);
	}
	
	/**
	 * Shutdown order: devices disconnect first, then downloads, clients, project and store close,
	 * then receivers and the NFC connector are released. A calling app is relaunched if there is
	 * one, and the shortcut position is saved before System.exit ends the process.
	 */
	private void exitApp()
	{
		DeviceLinkManager.getInstance().disconnect();
		TpsConnectManager.getInstance().disconnect();
		
		ActivationManager.getInstance().cancelDownload();		
		TpsClient.getInstance().close();

		PilingManager.release();

		ProjectManager.getInstance().closeProject();
		
		CustomFunctionStore.getInstance().close();
		
		if (customFunctionReceiver != null)
		{
			unregisterReceiver(customFunctionReceiver);		
			customFunctionReceiver = null;
		}

		if (connectManager != null)
		{
			connectManager.release();
			connectManager = null;
		}

		if (bluetoothReceiver != null)
		{
			unregisterReceiver(bluetoothReceiver);		
			bluetoothReceiver = null;
		}

		if (AppHelper.extraText != null)
		{
			try
			{
				final String packageName = "com.greenvalley.liplan";

				// The caller can name its package in a "package" extra. Without one, a default
				// package is launched.
				String strApp = getIntent().getStringExtra("package");
				if (strApp == null || strApp.isEmpty())
				{
					strApp = packageName;
				}

				Intent launchIntent = getPackageManager().getLaunchIntentForPackage(strApp);
				startActivity(launchIntent);
			}
			catch (Exception e)
			{

			}
		}

		ImageButton shortcutImageButton = (ImageButton)findViewById(R.id.button_Shortcut);
		if (shortcutImageButton != null)
		{
			//保存快捷按钮位置
			Rect rect = new Rect();
			this.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);

			// Each centre is averaged with integer division and then divided by the visible frame
			// size. For example, left 480 and right 600 in a 1080 px frame give 540 / 1080 = 0.5.
			float percentOfWidth = (float)((shortcutImageButton.getRight() + shortcutImageButton.getLeft())/2) / rect.width();
			float percentOfHeight = (float)((shortcutImageButton.getBottom() + shortcutImageButton.getTop())/2) / rect.height();

			SystemConfig.getInstance().setShortcutPercentX(percentOfWidth);
			SystemConfig.getInstance().setShortcutPercentY(percentOfHeight);
			SystemConfig.getInstance().saveConfig();
		}

		System.exit(0);
		finish();
	}
	
	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}
	/**
	 * Horizontal flings switch tabs cyclically, but only when the controller reports no menu
	 * items. A fling counts when it is longer than four touch slops and its horizontal distance
	 * exceeds twice its vertical distance. For codes 1 to 4, a right fling maps 2 to 1 and 1 to 4,
	 * while a left fling maps 1 to 2 and 4 to 1. Cloud and pro configs open the edge menu on a
	 * right fling instead.
	 */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		if (e1 == null || e2 == null)
		{
			return false;
		}

		if (menuController.hasMenuItems())
		{
			return false;
		}

		float fEventX = e2.getX() - e1.getX();
		float fEventY = e2.getY() - e1.getY();
		
		float limitLength = ViewConfiguration.get(this).getScaledTouchSlop() * 4;
		
		boolean bDxLarge = ((Math.abs(fEventY * 2) < Math.abs(fEventX)) ? true : false);
		if (fEventX > limitLength && bDxLarge)
		{
			if (AppHelper.getConfig().isCloudOrPro())
			{
			    onClick(findViewById(R.id.linearLayout_EdgeButton));
				return true;
			}

			int newTypeCode = (currentMenuType.getCode() + 6) % 4 + 1;
			selectMainMenu(MenuType.fromCode(newTypeCode));
			return true;
		}
		else if (fEventX < -limitLength && bDxLarge)
		{
			int newTypeCode = currentMenuType.getCode() % 4 + 1;
			selectMainMenu(MenuType.fromCode(newTypeCode));
			return true;
		}

		return false;
	}

	/**
	 * Back closes, in order, the sub menu, then the edge menu, then leaves a non-main menu mode.
	 * It is swallowed while the waiting overlay is visible. Only when nothing else applies does it
	 * show the exit dialog.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			View subMenu = findViewById(R.id.linearLayout_SubMenu);
			if (subMenu != null && subMenu.getVisibility() == View.VISIBLE)
			{
				subMenu.setVisibility(View.GONE);
				return true;
			}

			View edgeMenu = findViewById(R.id.linearLayout_EdgeMenu);
			if (edgeMenu != null && edgeMenu.getVisibility() == View.VISIBLE)
			{
				edgeMenu.setVisibility(View.GONE);
				return true;
			}

			View waittingLayout = findViewById(R.id.waittingLayout);
			if (waittingLayout != null && waittingLayout.getVisibility() == View.VISIBLE)
			{
				return true;
			}

			if (menuController != null && menuController.hasMenuItems())
			{
				switchMenuMode(0);
				return true;
			}

			showExitDialog();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Offers to upload the exported menu configuration as shared data. The request code is the
	 * share button's id.
	 */
	@Override
	public void onLongPress(MotionEvent e) 
	{
		if (menuController.hasMenuItems())
		{
			return;
		}
		
		MessageDialog dialog = new MessageDialog(this, R.string.string_prompt, R.string.string_prompt_share_main_menu, R.string.button_ok, R.string.button_cancel);		
		dialog.setListener(new MessageDialog.OnButtonClickListener()
		{
			@Override
			public void onPositiveClick(View v, DialogInterface dialog, int which)
			{				
				String strContent = MenuConfigManager.exportConfig().toString();
				Intent intent = new Intent();
				intent.setClass(MainNavigationActivity.this, ShareDataUploadActivity.class);
				intent.putExtra("ShareFunctionType", com.melvilor.cloud.FunctionType.TYPE_FUNCTION_MENU_CONFIG.getCode());
				intent.putExtra("ShareContent", strContent);
				startActivityForResult(intent, R.id.button_Share);
			}

			@Override
			public void onNegativeClick(View v, DialogInterface dialog,	int which)
			{
			}
		});
		dialog.show();
	}
	@Override
	public void onShowPress(MotionEvent e) {
	}
	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) 
	{
		return false;
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) 
	{
		// The detector's result decides whether the grid consumes the touch, so fling handling
		// does not block item taps.
		return gestureDetector.onTouchEvent(event);
	}

	/**
	 * Request 10000 goes straight to message 10000 before the base class sees it. The other
	 * results are matched by request code: download code, software settings, menu configuration
	 * and custom function. Anything else is treated as a possible QR scan.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (requestCode == 10000)
		{
			handler.sendEmptyMessage(10000);
			return;
		}

		super.onActivityResult(requestCode, resultCode, data);

		FunctionType downloadFunction = FunctionType.FUNCTION_TYPE_DOWNLOAD_CODE;
		if (downloadFunction.getId() == requestCode && data != null)
		{
			Intent intent = new Intent(this, DownloadShareDataActivity.class);
			intent.putExtra("filePath", "https://cloud.example/api/files");
			intent.putExtra("fileName", data.getStringExtra("name"));
			intent.putExtra("realName", data.getStringExtra("realname"));
			intent.putExtra("suffix", data.getStringExtra("suffix"));
			intent.putExtra("time", data.getStringExtra("time"));
			startActivity(intent);
		}
		else if (MenuType.MENU_TYPE_SOFTWARE_SETTING.getCode() == requestCode)
		{
			// Returning from settings may have changed the language, menu style or test-GPS
			// option. The edge-menu texts and sub-menu list are rebuilt, the GIS work mode is
			// reset, and the grid is re-laid only if the item layout differs from the new style.
			applyWindowSettings();

			setTextById(R.id.linearLayout_Scan, getString(R.string.button_scan_qr_code));
			setTextById(R.id.linearLayout_ShareCode, getString(R.string.string_share_code));
			setTextById(R.id.linearLayout_Setting, getString(R.string.main_menu_project_setting));
			setTextById(R.id.linearLayout_Share, getString(R.string.string_share_software));
			setTextById(R.id.linearLayout_Feedback, getString(R.string.string_feedback));
			setTextById(R.id.linearLayout_New_Version, getString(R.string.string_find_new_version));
			setTextById(R.id.linearLayout_About, getString(R.string.main_menu_project_about));

			CustomItemListLayout customItemListLayout = (CustomItemListLayout)findViewById(R.id.linearLayout_MenuList);
			customItemListLayout.clearItems();
			customItemListLayout.addFunctionItem(FunctionType.FUNCTION_TYPE_SHARE_CODE);
			customItemListLayout.addFunctionItem(FunctionType.FUNCTION_TYPE_QR_SCAN);
			if (AppHelper.getConfig() == AppId.APP_ID_SURVEY_DI_MAP)
			{
				customItemListLayout.addFunctionItem(downloadFunction);
			}
			customItemListLayout.refresh();

			GisLayerManager.getInstance().setWorkMode(com.melvilor.survey.WorkMode.WORK_MODE_NULL);

			MenuStyle menuStyle = SystemConfig.getInstance().getMenuType();
			if (menuAdapter != null && menuAdapter.getItemStyle() != menuStyle.getLayoutRes())
			{
				if (AppHelper.getScreenOrientation() == Configuration.ORIENTATION_LANDSCAPE)
				{
					menuRecycler.setLayoutManager(new GridLayoutManager(this, menuStyle.getSpanCount()));
				}
				else
				{
					menuRecycler.setLayoutManager(new GridLayoutManager(this, menuStyle.getColumnCount()));
				}
				selectMainMenu(currentMenuType);
			}

			if (SystemConfig.getInstance().isLocationServerEnabled())
			{
				DeviceLinkManager.getInstance().openTestGps();
			}
			else
			{
				DeviceLinkManager.getInstance().closeTestGps();
			}
			return;
		}
		else if (com.melvilor.cloud.FunctionType.TYPE_FUNCTION_MENU_CONFIG.getCode() == requestCode)
		{
			MenuStyle menuStyle = SystemConfig.getInstance().getMenuType();
			if (menuAdapter != null && menuAdapter.getItemStyle() != menuStyle.getLayoutRes())
			{
				if (AppHelper.getScreenOrientation() == Configuration.ORIENTATION_LANDSCAPE)
				{
					menuRecycler.setLayoutManager(new GridLayoutManager(this, menuStyle.getSpanCount()));
				}
				else
				{
					menuRecycler.setLayoutManager(new GridLayoutManager(this, menuStyle.getColumnCount()));
				}
				selectMainMenu(currentMenuType);
				updateNewVersionBadge(VersionChecker.hasNewVersion());
			}
			return;
		}
		else if (MenuType.MENU_TYPE_CUSTOM_FUNCTION.getCode() == requestCode)
		{
			selectMainMenu(currentMenuType);
			return;
		}

		//扫码结果
		IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
		if (scanResult != null)
		{
			String strContents = scanResult.getContents();
			if (strContents != null)
			{
				if (strContents.indexOf("download|") == 0)
				{
					openProjectDownload(strContents);
					return;
				}

				QrCodeHelper.getInstance().handleScanResult(strContents);
			}
		}
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();

		// Without the permissions, startMainFlow has not run and the views do not exist, so
		// nothing below is safe to call.
		if (!isServiceRequired())
		{
			return;
		}

		//不自动锁屏
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		//语言
		SystemConfig.getInstance().getLanguageType().applyLocale(this);

		setTextById(R.id.textView_Connect, getString(R.string.string_connect_device_click));
		if (AppHelper.getConfig() == AppId.APP_ID_SURVEY_MERIDIAN_NFIELD)
		{
			setTextById(R.id.radioButton_Project, getString(R.string.main_menu_home));			
		}
		else
		{
			setTextById(R.id.radioButton_Project, getString(R.string.main_menu_project));
		}
		setTextById(R.id.radioButton_Device, getString(R.string.main_menu_device));
		setTextById(R.id.radioButton_Totalstation, getString(R.string.main_menu_device));
		setTextById(R.id.radioButton_Survey, getString(R.string.main_menu_survey));
		setTextById(R.id.radioButton_Tools, getString(R.string.main_menu_tools));
		
		if (AppHelper.getConfig() == AppId.APP_ID_SURVEY_GEO_POSITION)
		{
		}
		
		selectMainMenu(currentMenuType);
		updateNewVersionBadge(VersionChecker.hasNewVersion());

		String strProjectName = ProjectManager.getInstance().getOpenProjectName();
		if (ProjectManager.getInstance().getOpenProjectName().isEmpty())
		{
			String strFrameName = "";
			if (ProjectManager.getInstance().getUseCoordSystemType() == SystemType.SYSTEM_TYPE_LOCAL && AppHelper.getConfig() == AppId.APP_ID_SURVEY_K_PAD && !AppHelper.isTpsDevice())
			{
				strFrameName = CoordSystemManager2.getInstance().getName();
			}

			if (!strFrameName.isEmpty() && !strFrameName.equals(strProjectName))
			{
				setTextById(R.id.textView_ProjectName, TextUtil.format2("%s[%s]", strProjectName, strFrameName));
			}
			else
			{
				setTextById(R.id.textView_ProjectName, strProjectName);
			}
		}
		else
		{
			setTextById(R.id.textView_ProjectName, TextUtil.format2("%s[%s]", strProjectName, ProjectManager.getInstance().getOpenProjectName()));
		}

		refreshConnectionState();

		//读取剪切板
		if (splashReady)
		{
			this.handler.sendEmptyMessage(-1);
		}
	}
	
	
	@Override
	@RequiresApi(api = Build.VERSION_CODES.O)
  	public void onCreate(Bundle savedInstanceState)
	{				
		// connectManager is created before super.onCreate only when permissions are already
		// granted and this is the task root. Otherwise startMainFlow creates it later.
		if (isServiceRequired() && isTaskRoot())
		{
			connectManager = new NfcDeviceConnector();
		}

		super.onCreate(savedInstanceState);

		// An instance that is not the root of its task is closed, so a second launch into an
		// existing task reuses the running screen.
		if (!isTaskRoot())
		{
			finish();
			return;
		}

		if (isSecondaryUser())
		{
			finish();
			return;
		}

		// A calling app passes its name in "app" and may pass a language code. A missing language
		// extra defaults to -1.
		AppHelper.extraText = getIntent().getStringExtra("app");
		AppHelper.languageType = LanguageType.fromLegacyCode(getIntent().getIntExtra("language", -1));
		// When permissions are missing, start-up continues in onRequestPermissionsResult.
		if (checkAndRequestPermissions())
		{
			startMainFlow();	
		}
	}

	/**
	 * Releases what the activity registered. Each receiver is set to null after unregistering, so
	 * a prior exitApp does not cause a second unregister.
	 */
	@Override
	protected void onDestroy()
	{
		if (customFunctionReceiver != null)
		{
			unregisterReceiver(customFunctionReceiver);
			customFunctionReceiver = null;
		}

		if (bluetoothReceiver != null)
		{
			unregisterReceiver(bluetoothReceiver);
			bluetoothReceiver = null;
		}

		SpeechAnnouncer.getInstance().shutdown();
		ZxBluetoothManager.getInstance().release();
				
		if (connectManager != null)
		{
			connectManager.release();
			connectManager = null;
		}

		if(qxwzLocation != null)
		{
			QxDeviceManager.getInstance().unregister(qxwzLocation);
		}
		
		super.onDestroy();
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();	
	}
	
	/**
	 * Re-inflates the layout for the new configuration with the splash hidden, rebinds all views,
	 * applies the orientation's column count, and restores the tab and the menu mode kept in the
	 * controller.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);

		//语言
		SystemConfig.getInstance().getLanguageType().applyLocale(this);

		setContentView(R.layout.activity_main_navigation);
		setVisibilityById(R.id.linearLayout_Splash, View.GONE);
		
		initMenuViews();

		updateNewVersionBadge(VersionChecker.hasNewVersion());

		MenuStyle menuStyle = SystemConfig.getInstance().getMenuType();
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
        {
    		GridLayoutManager gridLayoutManager = new GridLayoutManager(this, menuStyle.getSpanCount());
        	menuRecycler.setLayoutManager(gridLayoutManager);
        } 
        else
        {
    		GridLayoutManager gridLayoutManager = new GridLayoutManager(this, menuStyle.getColumnCount());
        	menuRecycler.setLayoutManager(gridLayoutManager);
        }

        selectMainMenu(currentMenuType);

		switchMenuMode(menuController.getDisplayMode());
		refreshConnectionState();
	}
		
	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		// Window focus comes after layout, so the shortcut button has a measured width when its
		// saved position is restored.
		super.onWindowFocusChanged(hasFocus);
				
		positionShortcutButton();
	}	
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
	{
		// Only the newly checked button acts. Its partner's uncheck event is ignored, so the tab
		// is not selected twice.
		if (!isChecked)
		{
			return;
		}
		
		MenuType menuType = null;
		switch (buttonView.getId())
		{
		case R.id.radioButton_Project:
			menuType = MenuType.MENU_TYPE_MAIN_PROJECT;
			break;
		case R.id.radioButton_Device:
		case R.id.radioButton_Totalstation:
			menuType = MenuType.MENU_TYPE_MAIN_DEVICE;
			break;
		case R.id.radioButton_Survey:
			menuType = MenuType.MENU_TYPE_MAIN_SURVEY;
			break;
		case R.id.radioButton_Tools:
			menuType = MenuType.MENU_TYPE_MAIN_TOOLS;
			break;
		default:
			break;
		}
				
		// An unknown id leaves menuType null, and selectMainMenu ignores null.
		this.selectMainMenu(menuType);
	}
	
	@Override
	public void onClick(View v) 
	{	
			switch (v.getId())
			{
			case R.id.button_Shortcut:
				// The visibility of the second shortcut child serves as the fan's open state. The
				// CORS child shows only while the GNSS link is connected.
				if (getVisibilityById(R.id.button_Shortcut_2) == View.GONE)
				{
					setVisibilityById(R.id.button_Shortcut_1, DeviceLinkManager.getInstance().getConnectState() == ConnectListener.ConnectState.SUCCESS ? View.VISIBLE : View.GONE);
					setVisibilityById(R.id.button_Shortcut_2, View.VISIBLE);
					setVisibilityById(R.id.button_Shortcut_3, View.VISIBLE);
				}
				else
				{
					setVisibilityById(R.id.button_Shortcut_1, View.GONE);
					setVisibilityById(R.id.button_Shortcut_2, View.GONE);
					setVisibilityById(R.id.button_Shortcut_3, View.GONE);
				}
				break;
				
			case R.id.linearLayout_Connect:
				Intent intent = new Intent(MainNavigationActivity.this, DeviceConnectActivity.class);
				startActivity(intent);
				break;
			
			case R.id.linearLayout_EdgeButton:
				{
					View viewMenu = findViewById(R.id.linearLayout_EdgeMenu);
					if (viewMenu.getVisibility() == View.VISIBLE)
					{
						viewMenu.setVisibility(View.GONE);
					}
					else
					{
						viewMenu.setVisibility(View.VISIBLE);
						if (AppHelper.getConfig() == AppId.APP_ID_SURVEY_CLOUD_MAP)
						{
							setVisibilityById(R.id.linearLayout_Company, View.VISIBLE);
							setVisibilityById(R.id.linearLayout_Video, AppHelper.isChineseLanguage() ? View.VISIBLE : View.GONE);
							setVisibilityById(R.id.linearLayout_Share, View.VISIBLE);
							setVisibilityById(R.id.linearLayout_Feedback, View.GONE);
							setVisibilityById(R.id.linearLayout_New_Version, View.GONE);

							TextView textViewCompany = (TextView)findViewById(R.id.textView_Company);
							textViewCompany.setText(TenantAppConfig.getInstance().getCompanyName());

							final String phoneNumber = TenantAppConfig.getInstance().getTelephone();
							// The phone number becomes a tel: link, and LinkMovementMethod makes
							// it tappable inside the TextView.
							String telephone = String.format("%s: <a href = \"tel:%s\">%s</a>", getString(R.string.label_phone), phoneNumber, phoneNumber);
							TextView textViewTelephone = (TextView)findViewById(R.id.textView_Telephone);
							textViewTelephone.setText(Html.fromHtml(telephone));
							textViewTelephone.setMovementMethod(LinkMovementMethod.getInstance());
						}
					}
				}
				break;
				
			case R.id.linearLayout_EdgeMenu:
				setVisibilityById(R.id.linearLayout_EdgeMenu, View.GONE);
				break;
			case R.id.linearLayout_SubMenu:
				setVisibilityById(R.id.linearLayout_SubMenu, View.GONE);
				break;
			case R.id.linearLayout_Scan:
				FunctionDispatcher.getInstance().executeFunction(FunctionType.FUNCTION_TYPE_QR_SCAN.getId());
				setVisibilityById(R.id.linearLayout_EdgeMenu, View.GONE);
				break;
				
			case R.id.linearLayout_ShareCode:
				FunctionDispatcher.getInstance().executeFunction(FunctionType.FUNCTION_TYPE_SHARE_CODE.getId());
				setVisibilityById(R.id.linearLayout_EdgeMenu, View.GONE);
				break;
				
			case R.id.linearLayout_Setting:
				Intent intentSetting = new Intent(this, SettingSoftwareActivity.class);
				// This request code lets onActivityResult recognise the return from settings and
				// re-apply language and menu style.
				startActivityForResult(intentSetting, MenuType.MENU_TYPE_SOFTWARE_SETTING.getCode());
				setVisibilityById(R.id.linearLayout_EdgeMenu, View.GONE);
				break;
			case R.id.linearLayout_Share:
				setVisibilityById(R.id.linearLayout_EdgeMenu, View.GONE);
				if (AppHelper.getConfig() == AppId.APP_ID_SURVEY_CLOUD_MAP)
				{
					Intent intent1 = new Intent(Intent.ACTION_SEND);
					intent1.setType("text/plain");
					intent1.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.button_share));
					intent1.putExtra(Intent.EXTRA_TEXT, "https://download.example/app/release.apk");
					startActivity(intent1);
				}
				break;
				
			case R.id.linearLayout_Video:
				Intent intentSnap = new Intent(this, SoftwareVideoActivity.class);
				startActivity(intentSnap);
				setVisibilityById(R.id.linearLayout_EdgeMenu, View.GONE);
				break;
				
			case R.id.linearLayout_Feedback:
				Intent intentFeedback = new Intent(this, UserFeedbackActivity.class);
				startActivity(intentFeedback);
				setVisibilityById(R.id.linearLayout_EdgeMenu, View.GONE);				
				break;
				
			case R.id.linearLayout_New_Version:
				Intent intentNew = new Intent(this, NewVersionWarningActivity.class);
				startActivity(intentNew);
				setVisibilityById(R.id.linearLayout_EdgeMenu, View.GONE);				
				break;
				
			case R.id.linearLayout_SubButton:
				{
					View viewMenu = findViewById(R.id.linearLayout_SubMenu);
					if (viewMenu.getVisibility() == View.VISIBLE)
					{
						viewMenu.setVisibility(View.GONE);
					}
					else
					{
						viewMenu.setVisibility(View.VISIBLE);
					}	
					break;
				}
								
			case R.id.linearLayout_About:
			{
				Intent intentAbout = new Intent(this, AboutProgramActivity.class);
				startActivity(intentAbout);
				
				setVisibilityById(R.id.linearLayout_EdgeMenu, View.GONE);				
				break;
			}
				
			case R.id.button_MenuBack:
            {
                if (menuController != null && menuController.hasMenuItems())
                {
                    switchMenuMode(0);
                }
                else
                {
                    showExitDialog();
                }
                break;
            }
			case R.id.button_Exit:
				showExitDialog();
				break;

			default:
				break;
			}
	}

	/**
	 * Returns true when nothing is missing. Otherwise it requests only the missing permissions
	 * (the Bluetooth ones from API 31) and returns false.
	 */
	private boolean checkAndRequestPermissions()
	{
		List<String> permissionList = new ArrayList<>();
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
		{
			permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		}
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED)
		{
			permissionList.add(Manifest.permission.READ_PHONE_STATE);
		}
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
		{
			permissionList.add(Manifest.permission.ACCESS_FINE_LOCATION);
		}
		if (Build.VERSION.SDK_INT >= 31)
		{
			if (ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED)
			{
				permissionList.add(Manifest.permission.BLUETOOTH_CONNECT);
			}
			if (ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_SCAN) != PackageManager.PERMISSION_GRANTED)
			{
				permissionList.add(Manifest.permission.BLUETOOTH_SCAN);
			}
			if (ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_ADVERTISE) != PackageManager.PERMISSION_GRANTED)
			{
				permissionList.add(Manifest.permission.BLUETOOTH_ADVERTISE);
			}
		}

		if (permissionList.size() > 0)
		{
			String[] permissions = permissionList.toArray(new String[permissionList.size()]);
			ActivityCompat.requestPermissions(this, permissions, permissionRequestCode);
			return false;
		}
		else
		{
			return true;
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
	{
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		// Any denied permission shows a non-cancelable dialog that either opens this app's system
		// settings page or exits. Full approval continues start-up.
		if (requestCode == permissionRequestCode && permissions.length > 0)
		{
			boolean permissionGranted = true;
			for (int result : grantResults)
			{
				if (result != PackageManager.PERMISSION_GRANTED)
				{
					permissionGranted = false;
					break;
				}
			}

			if (permissionGranted)
			{
				startMainFlow();
			}
			else
			{
				MessageDialog messageDialog = new MessageDialog(MainNavigationActivity.this, R.string.string_permission_dialog_title, R.string.string_permission_dialog_message, R.string.button_setting, R.string.button_exit, false);
				messageDialog.setListener(new MessageDialog.OnButtonClickListener() {

					@Override
					public void onPositiveClick(View v, DialogInterface dialog, int which) {
						Uri packageURI = Uri.parse("package:" + getPackageName());

						Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
						MainNavigationActivity.this.startActivity(intent);
					}

					@Override
					public void onNegativeClick(View v, DialogInterface dialog, int which) {

						exitApp();
					}
				});
				messageDialog.show();
			}
		}
	}

	/**
	 * Connection results go through handler message 7 with the success flag in the bundle.
	 */
	public void onEventMainThread(ConnectEvent event)
	{
		if (event == null)
		{
			return;
		}
		
		Message msg = new Message();
		Bundle data = new Bundle();
		data.putBoolean("success", event.getSuccess());
		msg.what = 7;
		msg.setData(data);
		this.handler.sendMessage(msg);
	}

	/**
	 * Total-station busy events go through message 23, with the overlay flag standing in as the
	 * success value.
	 */
	public void onEventMainThread(BusyEvent event)
	{
		if (event == null)
		{
			return;
		}

		Message msg = new Message();
		Bundle data = new Bundle();
		data.putBoolean("success", event.getOverlay());
		msg.what = 23;
		msg.setData(data);
		this.handler.sendMessage(msg);
	}
	
	public void onEventMainThread(ModeEvent event)
	{
		if (event == null)
		{
			return;
		}
		
		refreshConnectionState();
		refreshMenuAdapter(currentMenuType);
	}
	
	public void onEventMainThread(ExitEvent event)
	{
		if (event == null)
		{
			return;
		}
		
		refreshConnectionState();
		refreshMenuAdapter(currentMenuType);		
	}
	
	/**
	 * Shows a single non-cancelable base-move warning. Either button clears the field, so a later
	 * event can show the dialog again, and re-applies immersive mode.
	 */
	public void onEventMainThread(BaseMoveWarningEvent event)
	{
		if (event == null)
		{
			return;
		}

		if (baseMoveDialog != null && baseMoveDialog.isShowing())
		{
			return;
		}

		MessageDialog dialog = new MessageDialog(AppHelper.currentActivity, getString(R.string.string_prompt), getString(R.string.string_base_move_warning_prompt), null, getString(R.string.button_ok));
		dialog.setCancelable(false);
		dialog.setListener(new MessageDialog.OnButtonClickListener() {
			
			@Override
			public void onPositiveClick(View v, DialogInterface dialog, int which) 
			{
				if (baseMoveDialog != null && baseMoveDialog.isShowing())
				{
					baseMoveDialog.dismiss();
				}
				baseMoveDialog = null;

				MessageDialog.applyImmersiveToActivity();
			}

			@Override
			public void onNegativeClick(View v, DialogInterface dialog, int which) 
			{
				if (baseMoveDialog != null && baseMoveDialog.isShowing())
				{
					baseMoveDialog.dismiss();
				}
				baseMoveDialog = null;

				MessageDialog.applyImmersiveToActivity();
			}
		});
		
		baseMoveDialog = dialog.buildDialog();
		baseMoveDialog.show();
	}
	
	/**
	 * Two-label prompt. An empty first label, or a correction dialog that already exists, shows
	 * the second label in a recalibrate/ignore dialog. Otherwise the first label goes into a plain
	 * OK dialog. When the other label is also non-empty, a worker thread polls every 100 ms until
	 * the shown dialog's field is cleared, then posts a new label pair so the other label follows.
	 */
	public void onEventMainThread(final LabelPairEvent event)
	{
		if (event == null)
		{
			return;
		}

		if (event.getFirst().isEmpty() || this.correctionDialog != null)
		{
			if (!event.getSecond().isEmpty())
			{
				// A new text replaces the one in the open dialog instead of stacking a second
				// dialog.
				if (correctionDialog != null && correctionDialog.isShowing() && messageView != null)
				{
					messageView.setText(event.getSecond());
				}
				else
				{
					messageView = new TextView(this);
					messageView.setText(event.getSecond());
					messageView.setTextColor(Color.BLACK);
					messageView.setTextSize(18);

					MessageDialog dialog = new MessageDialog(AppHelper.currentActivity, messageView, getString(R.string.string_prompt), getString(R.string.button_recalibration), getString(R.string.button_ignore));
					dialog.setCancelable(false);
					dialog.setListener(new MessageDialog.OnButtonClickListener()
					{
						@Override
						public void onPositiveClick(View v, DialogInterface dialog, int which) {
							messageView = null;
							if (correctionDialog != null && correctionDialog.isShowing())
							{
								correctionDialog.dismiss();
							}
							correctionDialog = null;

							MessageDialog.applyImmersiveToActivity();

							// Recalibration reorders an existing calculation screen to the front
							// rather than starting a duplicate.
							Intent intent = new Intent(AppHelper.currentActivity, BaseCorrectParameterCalculateActivity.class);
							intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
							AppHelper.startActivity(intent);
						}

						@Override
						public void onNegativeClick(View v, DialogInterface dialog, int which) {
							messageView = null;
							if (correctionDialog != null && correctionDialog.isShowing())
							{
								correctionDialog.dismiss();
							}
							correctionDialog = null;

							MessageDialog.applyImmersiveToActivity();
						}
					});

					correctionDialog = dialog.buildDialog();
					correctionDialog.show();
				}

				if (!event.getFirst().isEmpty())
				{
					new Thread(new Runnable()
					{
						@Override
						public void run()
						{
							while (correctionDialog != null)
							{
								try
								{
									Thread.sleep(100);
								} catch (InterruptedException e)
								{
									e.printStackTrace();
								}
							}

							// Posted with an empty first label and the original first label as the
							// second, after the correction dialog has closed.
							EventPoster.postLabelPair("", event.getFirst());
						}
					}).start();
				}
			}
		}
		else
		{
			if (messageDialog != null && messageDialog.isShowing() && messageView != null)
			{
				messageView.setText(event.getFirst());
			}
			else
			{
				messageView = new TextView(this);
				messageView.setText(event.getFirst());
				messageView.setTextColor(Color.BLACK);
				messageView.setTextSize(18);

				MessageDialog dialog = new MessageDialog(AppHelper.currentActivity, messageView, getString(R.string.string_prompt), null, getString(R.string.button_ok));
				dialog.setCancelable(false);
				dialog.setListener(new MessageDialog.OnButtonClickListener()
				{
					@Override
					public void onPositiveClick(View v, DialogInterface dialog, int which) {
						messageView = null;
						if (messageDialog != null && messageDialog.isShowing())
						{
							messageDialog.dismiss();
						}
						messageDialog = null;

						MessageDialog.applyImmersiveToActivity();
					}

					@Override
					public void onNegativeClick(View v, DialogInterface dialog, int which) {
						messageView = null;
						if (messageDialog != null && messageDialog.isShowing())
						{
							messageDialog.dismiss();
						}
						messageDialog = null;

						MessageDialog.applyImmersiveToActivity();
					}
				});

				messageDialog = dialog.buildDialog();
				messageDialog.show();

				if (!event.getSecond().isEmpty())
				{
					new Thread(new Runnable()
					{
						@Override
						public void run()
						{
							while (messageDialog != null)
							{
								try
								{
									Thread.sleep(100);
								} catch (InterruptedException e)
								{
									e.printStackTrace();
								}
							}

							// Posted with the original second label as the first and an empty
							// second, after the message dialog has closed.
							EventPoster.postLabelPair(event.getSecond(), "");
						}
					}).start();
				}
			}
		}
	}

	/**
	 * Any MenuType posted on the bus rebuilds the project tab and checks its radio button.
	 */
	public void onEventMainThread(MenuType menuType)
	{
		MenuType projectMenuType = MenuType.MENU_TYPE_MAIN_PROJECT;
		refreshMenuAdapter(projectMenuType);
		setMenuRadioChecked(projectMenuType, true);
	}

	/**
	 * Save, tick and pause events are forwarded to handler messages 5, 9 and 21 respectively.
	 */
	public void onEventMainThread(SaveEvent event)
	{
		if (event == null)
		{
			return;
		}
		this.handler.sendEmptyMessage(5);
	}

	public void onEventMainThread(TickEvent event)
	{
		if (event == null)
		{
			return;
		}
		
		this.handler.sendEmptyMessage(9);	
	}

	public void onEventMainThread(PausedEvent event)
	{
		if (event == null)
		{
			return;
		}
		this.handler.sendEmptyMessage(21);
	}

	/**
	 * The file path travels in the bundle to message 10 for media scanning.
	 */
	public void onEventMainThread(NameEvent event)
	{
		Message msg = new Message();
		Bundle data = new Bundle();
		data.putString("FilePath", event.getName());
		msg.what = 10;
		msg.setData(data);
		this.handler.sendMessage(msg);
	}

	/**
	 * Refreshes the battery widget from the device's power string. "a|b" counts as the larger of
	 * the two parts, and otherwise any '%' is stripped. A value of 0 or less falls back to the
	 * phone's own battery capacity on API 21 and later. While not charging, a level from 1 to 19
	 * raises an alarm. For example, "35|12" gives 35 with no alarm, and "15%" gives 15, which
	 * alerts.
	 */
	public void onEventMainThread(ShowEvent event)
	{
		PowerView powerView = (PowerView)findViewById(R.id.powerView);
		if (powerView != null)
		{
			boolean bCharging = false;
			String strBatteryInfo = "";
			if (AppHelper.isTpsDevice())
			{
				strBatteryInfo = TpsCommand.getInstance().label.note;
			}
			else
			{
				bCharging = DeviceManager.getInstance().deviceInfo.charging;
				strBatteryInfo = DeviceManager.getInstance().deviceInfo.power;
			}

			powerView.setBatteryInfo(strBatteryInfo, bCharging);
			powerView.invalidate();

			if (!bCharging && strBatteryInfo != null && !strBatteryInfo.isEmpty())
			{
				int nPower = 0;
				if (strBatteryInfo.contains("|"))
				{
					String[] powerArray = strBatteryInfo.split("\\|");
					int nMain = (powerArray != null && powerArray.length > 0) ? NumberParser.parseInt(powerArray[0]) : 0;
					int nAuxiliary = (powerArray != null && powerArray.length > 1) ? NumberParser.parseInt(powerArray[1]) : 0;
					nPower = Math.max(nMain, nAuxiliary);
				}
				else
				{
					strBatteryInfo = strBatteryInfo.replace("%", "");
					nPower = NumberParser.parseInt(strBatteryInfo);
				}

				if (nPower <= 0)
				{
					try
					{
						BatteryManager manager = (BatteryManager) AppHelper.currentActivity.getSystemService(BATTERY_SERVICE);
						if (Build.VERSION.SDK_INT >= 21)
						{
							nPower = manager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
						}
					}
					catch (Exception e)
					{
					}
				}
				if (nPower > 0 && nPower < 20)
				{
					StakeoutAlarmManager.getInstance().alertByDistance(10, nPower);
				}
			}
		}
	}
		
	/**
	 * GNSS-only status handler. It re-queries the static mode, sends tilt-sensor commands,
	 * launches tilt or magnetic initialisation when the receiver's tilt state asks for it, and
	 * clears the suppress timestamps once those state bits clear.
	 */
	public void onEventMainThread(DisconnectEvent event)
	{
		if (event == null)
		{
			return;
		}

		if (AppHelper.isTpsDevice())
		{
			return;
		}

		CustomSurveyTitle surveyTitle = (CustomSurveyTitle)findViewById(R.id.linearLayout_Custom);
		surveyTitle.updateStatusInfo();
		
		if ((DeviceCommand.getInstance().getCommandType() == CommandType.TYPE_COMMAND_ZX || DeviceCommand.getInstance().getCommandType() == CommandType.TYPE_COMMAND_TX) && DeviceManager.getInstance().rtkConfig.role == WorkMode.Static)
		{
			int nCacheTime = DeviceManager.getInstance().rtkConfig.staticSettings.maxRange;
			if (nCacheTime > 0)
			{
				// In static mode the product is computed in int and then scaled to seconds. For
				// example, sortOrder 2 and timeout 10000 give 30 s, and with maxRange 10 that
				// exceeds 28, so GET,MODE is sent.
				double dStaticTime = (DeviceManager.getInstance().rtkConfig.staticSettings.sortOrder + 1) * DeviceManager.getInstance().rtkConfig.staticSettings.timeout;
				dStaticTime /= 1000;
				if (dStaticTime > 18 + nCacheTime)
				{
					String strCommands = "GET,MODE\r\n";
					DeviceLinkManager.getInstance().sendCommand(strCommands);
				}
			}
		}

		if (DirectionTypeRegistry.getInstance().getCommandType() == CommandType.TYPE_COMMAND_TX)
		{
			EventPoster.postRequest();
		}

		//倾斜改正
		int nTiltState = LiveLocationCache.getInstance().getTiltState();
		if (DeviceCommand.getInstance().getCommandType() == CommandType.TYPE_COMMAND_ALPHA && (DeviceManager.getInstance().getTiltSensorType() == DeviceTypeEnum.TYPE_UNICORE))
		{
			// For an ALPHA receiver with a Unicore tilt sensor: bit 0 set, bits 24 and 25 clear, a
			// fixed or PPP solution, and an empty command queue. Because the else branch keeps
			// refreshing the timestamp, the first batch is sent only after these conditions have
			// held for more than 2500 ms.
			if ((nTiltState&0x01) > 0 && (nTiltState >> 24 & 0x03) <= 0 && (LiveLocationCache.getInstance().getSolutionType() == FixType.FIX_TYPE_FIXED || LiveLocationCache.getInstance().getSolutionType() == FixType.FIX_TYPE_PPP || LiveLocationCache.getInstance().getSolutionType() == FixType.FIX_TYPE_FIXED_TAP) && NtripCommandSender.getInstance().getCommandCount() <= 0)
			{
				if (System.currentTimeMillis() - lastTiltPromptTime >  2500)
				{
					lastTiltPromptTime = System.currentTimeMillis();
					//需要发送指令
					ArrayList<CommandItem> commands = new ArrayList<CommandItem>();

					// Each command is retried up to 3 times with a timeout of 5, and expects an
					// "@GNSS,...,OK" echo or the LOG header as its reply.
					CommandItem item1 = new CommandItem();
					item1.command = "SET,DEVICE.SLANTMEAS,ON";
					item1.response = TextUtil.format2("@GNSS,%s,OK", "SET,DEVICE.SLANTMEAS,ON");
					item1.retryCount = 3;
					item1.timeout = 5;
					commands.add(item1);

					CommandItem item2 = new CommandItem();
					item2.command = "SET,IMU.SLANTAPB,ON";
					item2.response = TextUtil.format2("@GNSS,%s,OK", "SET,IMU.SLANTAPB,ON");
					item2.retryCount = 3;
					item2.timeout = 5;
					commands.add(item2);

					CommandItem item3 = new CommandItem();
					item3.command = "LOG,SLANTSTATUSB,ONTIME,1HZ";
					item3.response = "@GNSS,LOG,SLANTSTATUSB";
					item3.retryCount = 3;
					item3.timeout = 5;
					commands.add(item3);

					CommandItem item4 = new CommandItem();
					// The pole height comes from the antenna settings, and its expected reply
					// echoes the full command.
					item4.command = TextUtil.format2("SET,DEVICE.POLE_HEIGHT,%s", TextUtil.formatDoubleAuto(AntennaConfig.getInstance().getHeightValue(), true));
					item4.response = TextUtil.format2("@GNSS,%s,OK", item4.command);
					item4.retryCount = 3;
					item4.timeout = 5;
					commands.add(item4);

					NtripCommandSender.getInstance().setCommands(commands);
					NtripCommandSender.getInstance().startSending();
				}
			}
			else
			{
				lastTiltPromptTime = System.currentTimeMillis();
			}
		}

		//倾斜改正指令发送完毕后，再进行初始化倾斜信息
		if (NtripCommandSender.getInstance().getCommandCount() <= 0 && !DeviceLinkManager.getInstance().isActivityShown() && !TiltSurveyInitializeActivity.isActive && (nTiltState & 0x0405) > 0)
		{
			Intent intent = null;
			if ((nTiltState & 0x0400) > 0 && TiltSurveyMagneticActivity.closedTime <= 0)
			{
				intent = new Intent(AppHelper.currentActivity, TiltSurveyMagneticActivity.class);
			}
			else if ((nTiltState & 0x0005) > 0 && TiltSurveyInitializeActivity.lastExitTime <= 0 && (LiveLocationCache.getInstance().getSolutionType() == FixType.FIX_TYPE_FIXED || LiveLocationCache.getInstance().getSolutionType() == FixType.FIX_TYPE_PPP || LiveLocationCache.getInstance().getSolutionType() == FixType.FIX_TYPE_FIXED_TAP))
			{
				if (DeviceCommand.getInstance().getCommandType() == CommandType.TYPE_COMMAND_ZX || DeviceCommand.getInstance().getCommandType() == CommandType.TYPE_COMMAND_TX)
				{
					intent = new Intent(AppHelper.currentActivity, TiltSurveyInitializeActivity_Fmi.class);
				}
				else if (DeviceCommand.getInstance().getCommandType() == CommandType.TYPE_COMMAND_COMNAV)
				{
					intent = new Intent(AppHelper.currentActivity, TiltSurveyInitializeActivity_ComNav.class);
				}
				else if (DeviceCommand.getInstance().getCommandType() == CommandType.TYPE_COMMAND_HI_TARGET)
				{
					intent = new Intent(AppHelper.currentActivity, TiltSurveyInitializeActivity_HiTarget.class);
				}
				else if (DeviceCommand.getInstance().getCommandType() == CommandType.TYPE_COMMAND_EMLID_REACH_RS3)
				{
					intent = new Intent(AppHelper.currentActivity, TiltSurveyInitializeActivity_Emilid.class);
				}
				else if (DeviceCommand.getInstance().getCommandType() == CommandType.TYPE_COMMAND_ALPHA || DeviceCommand.getInstance().getCommandType() == CommandType.TYPE_COMMAND_SINGULAR || DeviceCommand.getInstance().getCommandType() == CommandType.TYPE_COMMAND_SINGULAR_P2)
				{
					if (DeviceManager.getInstance().getTiltSensorType() == DeviceTypeEnum.TYPE_UNICORE)
					{
						intent = new Intent(AppHelper.currentActivity, TiltSurveyInitializeActivity_Unicore.class);
					}
					else
					{
						intent = new Intent(AppHelper.currentActivity, TiltSurveyInitializeActivity.class);
					}
				}
				else
				{
					intent = new Intent(AppHelper.currentActivity, TiltSurveyInitializeActivity.class);
				}
			}

			if (intent != null)
			{
				// The screen is launched only while the user is on a point survey screen, so other
				// workflows are not interrupted.
				if (AppHelper.currentActivity instanceof MainPointSurveyActivity || AppHelper.currentActivity instanceof TextPointSurveyActivity)
				{
					startActivity(intent);
				}
			}
		}

		// Once the triggering bits clear, the suppress timestamps reset, so the prompt can appear
		// again the next time the bits are set.
		if ((nTiltState & 0x0400) <= 0)
		{
			TiltSurveyMagneticActivity.closedTime = 0;
		}

		if ((nTiltState & 0x0005) <= 0)
		{
			TiltSurveyInitializeActivity.lastExitTime = 0;
		}
	}

	/**
	 * Total-station angle display. The vertical angle is shown as reported, and the horizontal
	 * angle adds the corrected azimuth to the event's offset before NumberParser.normalizeAngle.
	 */
	public void onEventMainThread(MeasurementEvent event)
	{
		if (event == null)
		{
			return;
		}

		if (!AppHelper.isTpsDevice())
		{
			return;
		}
		
		AngleFormat angleFormat = ProjectManager.getInstance().getAngleFormat();
		setTextById(R.id.textView_v_angle, TextUtil.format2("VA:%s", angleFormat.formatSigned(event.getValue(), AngleFormat.MODE_DEFAULT, 1, true)));
		double dHeading = event.getOffset() + TpsOrientationSettings.getInstance().getCorrectedAzimuth();
		dHeading = NumberParser.normalizeAngle(dHeading);
		setTextById(R.id.textView_h_angle, TextUtil.format2("HA:%s", angleFormat.formatSigned(dHeading, AngleFormat.MODE_DEFAULT, 1, true)));
	}
	
	public void onEventMainThread(EnabledEvent event)
	{
		if (event == null)
		{
			return;
		}

		if (!SurveyManager.getInstance().isSurveyEnabled())
		{
			return;
		}
		
		// The static flag is set before the screen starts, so compass calibration opens at most
		// once per process.
		if (event.getEnabled() && !CompassCalibrationActivity.calibrated)
		{
			CompassCalibrationActivity.calibrated = true;
			Intent intent = new Intent(this, CompassCalibrationActivity.class);
			startActivity(intent);
		}
	}

	public void onEventMainThread(PriorityEvent event)
	{
		if (event == null)
		{
			return;
		}

		refreshMenuAdapter(currentMenuType);
	}
	
	/**
	 * Counts bytes per wall-clock second for the receive gauge, ignoring events whose feature
	 * differs from the configured RTK role. For example, chunks of 500 and 700 bytes within one
	 * second show 1200B, and the first chunk of the next second starts the total again.
	 */
	public void onEventMainThread(FeatureEvent event)
	{
		if (event == null)
		{
			return;
		}
		
		if (event.getFeature() != DeviceManager.getInstance().rtkConfig.role)
		{
			return;
		}

		if (lastByteTime/1000 == System.currentTimeMillis()/1000)
		{
			totalBytes += event.getIndex();

		}
		else
		{
			lastByteTime = System.currentTimeMillis();
			totalBytes = event.getIndex();				
		}
		
		Message msg = new Message();
		Bundle data = new Bundle();
		data.putInt("length", event.getIndex());
		data.putInt("totalLength", totalBytes);
		msg.what = 6;
		msg.setData(data);
		this.handler.sendMessage(msg);
	}
	
	public void onEventMainThread(CountEvent event)
	{
		if (event == null)
		{
			return;
		}
		
		// Only counts 16 to 20 reach the handler, which has cases for 16, 17, 18 and 20. A count
		// of 19 is dropped there.
		if (event.getCount() >= 16 && event.getCount() <= 20)
        {
            if (handler != null)
            {
                handler.sendEmptyMessage(event.getCount());
            }
		}
	}
	
	/**
	 * Error prompt. Tag 0 is ignored. In Chinese, tags 50 to 58 replace the event text with fixed
	 * Chinese piling and payment messages. A dialog that is already open gets the new error
	 * appended on a new line.
	 */
	public void onEventMainThread(TaggedLabelEvent event)
	{
		if (event == null || event.getTag() == 0)
		{
			return;
		}

		String strError = event.getLabel();

		if (AppHelper.isChineseLanguage())
		{
			switch (event.getTag())
			{
				case 50:
					strError = "打桩机设备不存在！";
					break;
				case 51:
					strError = "打桩事件解析错误！";
					break;
				case 52:
					strError = "打桩开始时间错误！";
					break;
				case 53:
					strError = "打桩开始时间或结束时间错误！";
					break;
				case 54:
					strError = "打桩状态错误！";
					break;
				case 55:
					strError = "打桩开始时间不能晚于结束时间！";
					break;
				case 56:
					strError = "打桩设备流量卡续费解析错误！";
					break;
				case 57:
					strError = "流量卡续费支付下单参数错误！";
					break;
				case 58:
					strError = "微信扫码支付下单失败！";
					break;
				default:
					break;
			}
		}

		if (errorDialog != null && errorDialog.isShowing() && errorView != null)
		{
			errorView.setText(errorView.getText().toString() + "\r\n" + strError);
		}
		else
		{
			errorView = new TextView(this);
			errorView.setText(strError);
			errorView.setTextColor(Color.BLACK);
			errorView.setTextSize(18);

			MessageDialog dialog = new MessageDialog(AppHelper.currentActivity, errorView, getString(R.string.string_prompt), null, getString(R.string.button_ok));
			dialog.setCancelable(false);
			dialog.setListener(new MessageDialog.OnButtonClickListener()
			{
				@Override
				public void onPositiveClick(View v, DialogInterface dialog, int which) {
					errorView = null;
					if (errorDialog != null && errorDialog.isShowing())
					{
						errorDialog.dismiss();
					}
					errorDialog = null;

					MessageDialog.applyImmersiveToActivity();
				}

				@Override
				public void onNegativeClick(View v, DialogInterface dialog, int which) {
					errorView = null;
					if (errorDialog != null && errorDialog.isShowing())
					{
						errorDialog.dismiss();
					}
					errorDialog = null;

					MessageDialog.applyImmersiveToActivity();
				}
			});

			errorDialog = dialog.buildDialog();
			errorDialog.show();
		}
	}

	/**
	 * Fills the pending tilt-laser record with a position snapshot and the measured distance.
	 * Readings below 0.0001 are ignored, as are readings below 0.05 for the SDK device type. The
	 * TX type requires status 0.
	 */
	public void onEventMainThread(LaserDistanceEvent event)
	{
		if (event == null || event.getDistance() < 0.0001)
		{
			return;
		}

		CommandDeviceType sdkType = DeviceManager.getInstance().getDeviceType();
		if (sdkType == CommandDeviceType.TYPE_GOOD_SURVEY_SDK)
		{
			if (event.getDistance() < 0.05)
			{
				return;
			}

			TiltLaserRecord record = CustomFunctionReceiver.laserRecord;
			if (record != null)
			{
				record.observation.copyFrom(LiveLocationCache.getInstance().buildSnapshot());
				CustomFunctionReceiver.laserRecord.configure(CommandDeviceType.TYPE_GOOD_SURVEY_SDK, event.getDistance(), event.getDescription());
			}
		}
		else if (DeviceManager.getInstance().getDeviceType() == CommandDeviceType.TYPE_TX && event.getStatus() == 0)
		{
			TiltLaserRecord record = CustomFunctionReceiver.laserRecord;
			if (record != null)
			{
				record.observation.copyFrom(LiveLocationCache.getInstance().buildSnapshot());
				CustomFunctionReceiver.laserRecord.configure(CommandDeviceType.TYPE_TX, event.getDistance(), "");
			}
		}
	}

	/**
	 * Decides when to submit licence registration. State 0 records whether a non-zero position is
	 * known and always submits. State 1 submits only the first time a non-zero position is seen
	 * with no queued commands. Other states submit unless commands are queued. A position counts
	 * as zero when |lat| + |lon| is at most 1e-08, for example at 0, 0.
	 */
	public void onEventMainThread(RegisterStateEvent event)
	{
		if (event == null)
		{
			return;
		}

		if (event.getState() == 0)
		{
			positionValid = false;
			if (Math.abs(LiveLocationCache.getInstance().getLatitude()) + Math.abs(LiveLocationCache.getInstance().getLongitude()) > 1e-08)
			{
				positionValid = true;
			}
		}
		else if (event.getState() == 1)
		{
			if (Math.abs(LiveLocationCache.getInstance().getLatitude()) + Math.abs(LiveLocationCache.getInstance().getLongitude()) < 1e-08)
			{
				return;
			}

			if (positionValid || NtripCommandSender.getInstance().getCommandCount() > 0)
			{
				return;
			}

			positionValid = true;
		}
		else if (NtripCommandSender.getInstance().getCommandCount() > 0)
		{
			return;
		}

		submitLicenseRegistration();
	}
	
	/**
	 * Name-based Bluetooth discovery for the BLE linkers. It stays registered until a device with
	 * the saved name is found or discovery finishes, and it starts discovery itself once an
	 * adapter that was switched on reports STATE_ON.
	 */
	public class BluetoothStateReceiver extends BroadcastReceiver
	{

		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			BluetoothAdapter	bluetoothAdapter = null;
		
			switch (action)
			{
			case BluetoothDevice.ACTION_FOUND:
				BluetoothDevice	device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				String strBluetoothName = device.getName();
				if (strBluetoothName == null)
				{
					return;
				}
				
				// On a name match, the link type is set with device.getType() as flags, the actual
				// name and address are sent as the setting, and the save event is posted. The
				// receiver then unregisters and cancels discovery so the scan does not keep
				// running.
				if (strBluetoothName.equalsIgnoreCase(DeviceConnectConfig.getInstance().getBluetoothName()))
				{
					DeviceLinkManager.getInstance().setConnectionTypeWithFlags(DeviceConnectConfig.getInstance().getLinkerType(), device.getType());
					DeviceLinkManager.getInstance().sendSetting(TextUtil.format2("%s|%s", device.getName(), device.getAddress()));
					EventPoster.postSave();
					
					if (bluetoothReceiver != null)
			        {
			        	unregisterReceiver(bluetoothReceiver);
			        	bluetoothReceiver = null;
			        	
			        	bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();	            
			            if(bluetoothAdapter != null && bluetoothAdapter.isDiscovering())
			            {
			            	bluetoothAdapter.cancelDiscovery();
			            }
			        }
				}
				break;
				
			case BluetoothAdapter.ACTION_DISCOVERY_FINISHED:		
				if (bluetoothReceiver != null)
				{
					unregisterReceiver(bluetoothReceiver);
					bluetoothReceiver = null;
				}
				break;
			case BluetoothAdapter.ACTION_STATE_CHANGED:
				int blueState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
	            switch (blueState) 
	            {
	            case BluetoothAdapter.STATE_ON:
	                // Discovery starts only if this receiver is still registered, meaning a name
	                // search is still pending.
	                if (bluetoothReceiver != null)
	                {                    	
	                	bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();	            
	                    if(bluetoothAdapter != null)
	                    {
	                    	bluetoothAdapter.startDiscovery();
	                    }
	                }
	                break;  
	            default:
	                break;  
	            }
	            break;
	        default:
	        	break;
	        }			
		}
	}
}
