package com.melvilor.survey;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import com.MxDraw.MxFunction;
import com.alpha.surpro.R;
import com.melvilor.base.AppHelper;
import com.melvilor.base.PointType;
import com.melvilor.base.TextUtil;
import com.melvilor.base.UnitType;
import com.melvilor.base.widget.CustomCompass;
import com.melvilor.base.widget.CustomItemListLayout;
import com.melvilor.base.widget.CustomTimerView;
import com.melvilor.base.widget.CustomWaittingLayout;
import com.melvilor.base.widget.MessageDialog;
import com.melvilor.base.widget.ToolMenuClickListener;
import com.melvilor.cad.mxcad.CadCommandType;
import com.melvilor.cad.mxcad.CadSettings;
import com.melvilor.cad.mxcad.MxCadDrawPanelView;
import com.melvilor.cad.mxcad.MxCadEventBaseActivity;
import com.melvilor.cad.sketch.PhotoSketchActivity;
import com.melvilor.coordconvert.tagBLHCoord;
import com.melvilor.coordconvert.tagNEhCoord;
import com.melvilor.device.command.DeviceLinkManager;
import com.melvilor.device.tps.setting.TpsSetupPointSaveActivity;
import com.melvilor.layer.LayerManager;
import com.melvilor.lineroadlib.RoadStakeType;
import com.melvilor.lineroadlib.tagStakeNode;
import com.melvilor.project.ProjectManager;
import com.melvilor.project.config.CadConfig;
import com.melvilor.project.config.PointSurveyConfig;
import com.melvilor.project.config.RoadStakeoutConfig;
import com.melvilor.project.data.AveragePointEditActivity;
import com.melvilor.project.data.CadDataManager;
import com.melvilor.project.data.ControlPointEditActivity;
import com.melvilor.project.data.OffsetPointEditActivity;
import com.melvilor.project.data.PointLibraryPointAddActivity;
import com.melvilor.project.data.ProjectDatabase;
import com.melvilor.project.data.SaveBasePointActivity;
import com.melvilor.project.data.StakeoutPointManager;
import com.melvilor.project.data.SurveyPointEditActivity;
import com.melvilor.project.data.TpsPointEditActivity;
import com.melvilor.setting.coordsystem.CoordinateSystemManager;
import com.melvilor.setting.correct.CorrectFileManager;
import com.melvilor.setting.correct.MxCadCorrectParameterActivity;
import com.melvilor.setting.correct.NetworkMapCorrectCalculateActivity;
import com.melvilor.software.settings.AntennaConfig;
import com.melvilor.software.settings.SensorMode;
import com.melvilor.software.settings.StakeoutSettings;
import com.melvilor.software.settings.SystemConfig;
import com.melvilor.software.settings.TpsAntennaSettings;
import com.melvilor.survey.display.FunctionDispatcher;
import com.melvilor.survey.display.FunctionType;
import com.melvilor.survey.curve.StakeoutCurveController;
import com.melvilor.survey.record.CoordSystemRecord;
import com.melvilor.survey.record.RecordBase;
import com.melvilor.survey.record.RecordViewCallback;
import com.melvilor.survey.record.SmoothSurveyRecord;
import com.melvilor.survey.record.TpsPointSaveActivity;
import com.melvilor.survey.record.TpsSurveyRecorder;
import com.melvilor.survey.road.AbstractSectionList;
import com.melvilor.survey.road.CrossSectionList;
import com.melvilor.survey.road.HorizontalSectionList;
import com.melvilor.survey.road.RoadManager;
import com.melvilor.survey.road.RoadSectionItem;
import com.melvilor.survey.stakeout.LineStakeout;
import com.melvilor.survey.stakeout.StakeoutController;
import com.melvilor.survey.triangle.StakeTriangleController;
import com.melvilor.tools.ToolsCalculatePointSaveActivity;
import app.cad.entity.EntityRecord;
import app.cad.entity.EntityType;
import app.cad.entity.PointEntity;
import app.cad.tools.ToolManager;
import app.gis.layer.GisLayerManager;
import app.cad.entity.IdPointElement;
import app.draw.feature.PointFeature;
import com.melvilor.gis.activity.GisEntityItemSaveInfoActivity;
import com.melvilor.layer.NetworkMapType;
import com.melvilor.layer.wms.WmsLayerManager;
import com.melvilor.survey.map.AutonaviTileSource;
import com.melvilor.survey.map.BaiduMapAdapter;
import com.melvilor.survey.map.GoogleMapAdapter;
import com.melvilor.survey.map.GoogleTileSource;
import com.melvilor.survey.map.KakaoMapController;
import com.melvilor.survey.map.MapController;
import com.melvilor.survey.map.NaverMapController;
import com.melvilor.survey.map.OsmMapAdapter;
import com.melvilor.survey.map.WmsTileSource;
import com.melvilor.survey.map.YandexMapController;
import org.osmdroid.tileprovider.tilesource.ITileSource;
import org.osmdroid.tileprovider.tilesource.TileSourceFactory;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import app.map.MapTransform;
import app.map.MeasureOverlay;
import app.survey.config.AntennaHeight;
import survey.geometry.TargetType;
import java.io.File;
import java.util.ArrayList;
import android.graphics.drawable.Drawable;
import android.util.Log;
import com.MxDraw.McDb3DPolyline;
import com.MxDraw.McDbArc;
import com.MxDraw.McDbBlockReference;
import com.MxDraw.McDbBlockTableRecord;
import com.MxDraw.McDbCircle;
import com.MxDraw.McDbEllipse;
import com.MxDraw.McDbLine;
import com.MxDraw.McDbMText;
import com.MxDraw.McDbPoint;
import com.MxDraw.McDbPolyline;
import com.MxDraw.McDbSpline;
import com.MxDraw.McDbText;
import com.MxDraw.McGePoint3d;
import com.melvilor.base.CustomInputActivity;
import com.melvilor.survey.stakeout.ElementStakeoutController;
import com.melvilor.survey.stakeout.StakeoutManager;
import app.cad.entity.BoundedEntity;
import app.cad.entity.CadCircle;
import app.cad.entity.CadEllipse;
import app.cad.entity.CadLine;
import app.cad.entity.CadPointElement;
import app.cad.entity.CadTextEntity;
import app.cad.entity.MTextEntity;
import app.cad.entity.PointEntity2;
import app.cad.entity.PolylineElement;
import android.graphics.Rect;
import android.text.InputType;
import android.view.Window;
import android.widget.EditText;
import com.umeng.analytics.MobclickAgent;
import com.melvilor.base.AppId;
import com.melvilor.base.widget.CustomSurveyTitle;
import com.melvilor.device.laser.FloatWindowManager;
import com.melvilor.device.location.LiveLocationCache;
import com.melvilor.project.CodeLibraryManager;
import com.melvilor.software.settings.OffsetPointCorrectConfig;
import com.melvilor.splash.ProgramApplication;
import com.melvilor.survey.setting.SurveySettingActivity;
import app.cad.entity.ElementType;
import java.util.HashMap;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.LinearLayout;
import com.melvilor.base.widget.CustomCheckButton;
import com.melvilor.base.widget.CustomDropDownSpinner;
import com.melvilor.base.widget.CustomEditText;
import com.melvilor.base.widget.CustomEditTextLayout;
import com.melvilor.base.widget.CustomInfoView;
import com.melvilor.device.command.DeviceManager;
import com.melvilor.nmeaparse.FixType;
import com.melvilor.project.config.CadStakeoutConfig;
import com.melvilor.survey.section.CustomSectionManageActivity;
import com.melvilor.survey.stakeout.ExcavationStakeSettingActivity;
import app.cad.entity.DrawableElement;
import app.survey.config.TiltMode;
import android.widget.RelativeLayout;
import com.melvilor.base.NumberParser;
import com.melvilor.base.widget.CustomStakeoutCompass;
import com.melvilor.lineroadlib.tagSectionStakeResult;
import com.melvilor.lineroadlib.tagStakeResult;
import com.melvilor.project.config.DefaultValueType;
import com.melvilor.survey.display.DisplayItemFormatter;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.MotionEvent;
import com.melvilor.base.widget.CustomInputView;
import com.melvilor.base.widget.CustomToolMenu;
import com.melvilor.base.widget.CustomToolMenuHorizontal;
import com.melvilor.device.location.LocationState;
import com.melvilor.device.location.SurveyPointLocator;
import com.melvilor.project.data.PointLibraryActivityV2;
import com.melvilor.survey.stakeout.MountainStakeSettingActivity;
import app.cad.tools.SelectionHistory;
import com.MxDraw.McDbLayerTableRecord;
import com.MxDraw.MxLibDraw;
import com.melvilor.cad.activity.CadEntityInfoActivity;
import com.melvilor.cad.mxcad.MxCadEntity;
import com.melvilor.cad.mxcad.MxCadPointCollector;
import com.melvilor.layer.EntityItemDetailActivity;
import com.melvilor.layer.ShapefileLayer;
import com.melvilor.layer.WfsFileLayer;
import com.melvilor.layer.wfs.WfsLayer;
import com.melvilor.project.CodeLibrary;
import com.melvilor.project.StyledFeature;
import com.melvilor.survey.record.PointRecord3;
import app.cad.entity.BlockReferenceEntity;
import app.cad.entity.CadBlockEntity;
import app.cad.entity.CadArcEntity;
import app.cad.entity.CadLayer;
import app.cad.entity.EntityBehavior;
import app.cad.entity.Point3D;
import app.cad.entity.PolylineElement2;
import app.cad.entity.SplineElement;
import app.event.SimpleEventPoster;
import android.net.Uri;
import android.os.Bundle;
import com.melvilor.device.command.CommandDeviceType;
import com.melvilor.device.command.CommandType;
import com.melvilor.device.command.DeviceCommand;
import com.melvilor.device.tps.command.TpsDeviceCommand;
import com.melvilor.setting.coordsystem.GeoidFileStore;
import com.melvilor.software.settings.DisplayInfoService;
import com.melvilor.survey.display.FunctionDispatcher.EventType;
import com.melvilor.survey.record.OffsetPointSaveActivity;
import com.melvilor.survey.record.SurveyPointSaveActivity;
import app.cad.entity.AngleElement;
import app.cad.entity.BaseElement;
import app.cad.entity.CountElement;
import app.cad.entity.LengthElement;
import app.cad.entity.TextElement;
import org.cocos2dx.lib.Cocos2dxActivity;
import android.content.res.AssetManager;
import android.view.ViewStub;
import com.MxDraw.McDbEntity;
import com.MxDraw.MrxDbgSelSet;
import com.MxDraw.MrxDbgUiPrPoint;
import com.melvilor.base.EncodingHelper;
import com.melvilor.base.TextFileAccess;
import com.melvilor.base.widget.CustomListItemRow;
import com.melvilor.project.CadDrawLibrary;
import com.melvilor.project.CadDrawLibraryManager;
import app.cad.entity.RectEntity;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import android.widget.CheckBox;
import com.melvilor.survey.stakeout.MountainStakeNextRowActivity;
import org.cocos2dx.lib.Cocos2dxEditBox;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.ResizeLayout;
import com.MxDraw.MxDrawActivity;
import com.melvilor.base.widget.CustomEditTextCodeSpinner;
import com.melvilor.software.SoftwareAuthorization;
import com.melvilor.splash.MenuType;
import com.melvilor.survey.section.CrossSectionTemplate;
import com.melvilor.survey.section.CustomSlopeSectionManager;
import android.graphics.Color;
import android.view.KeyEvent;
import com.melvilor.project.ProjectDetailsActivity;
import com.melvilor.setting.coordsystem.CoordSystemManager2;
import com.melvilor.setting.coordsystem.SystemType;
import com.melvilor.software.setting.ShortcutManager;
import com.melvilor.survey.curve.CurveLibraryActivity;
import com.melvilor.survey.display.SurveyDisplayConfig;
import com.melvilor.survey.stakeout.LineLibraryType;
import com.melvilor.survey.stakeout.StakeoutLineLibraryActivity;
import com.melvilor.survey.triangle.TriangleLibraryActivity;
import app.event.ShowEvent;
import app.survey.config.AntennaType;
import com.melvilor.base.AngleFormat;
import com.melvilor.device.command.DataLinkCommandSet;
import com.melvilor.device.laser.CameraFloatLayout;
import com.melvilor.device.setting.DeviceSettings;
import com.melvilor.software.settings.TpsOrientationSettings;
import com.melvilor.survey.record.TiltLaserRecord;
import app.advert.TpsClient;
import app.event.BearingEvent;
import app.event.CoordinateEvent;
import app.event.CountEvent;
import app.event.DisconnectEvent;
import app.event.LevelEvent;
import app.event.MeasurementEvent;
import app.event.RefreshEvent;
import app.event.StationEvent;
import survey.geometry.PolarObservation;
import survey.geometry.SurveyMode;

/**
 * Stakeout screen built on the CAD drawing view. Most of its UI work runs through messageHandler
 * below, one case per msg.what code.
 */
public class MainCadStakeoutActivity extends MxCadEventBaseActivity implements View.OnClickListener, ToolMenuClickListener, FunctionDispatcher.FunctionActionListener, RecordViewCallback, DrawPanelView.DrawPanelCallback {

  private CompassSensorListener orientationListener ;

  /**
   * Cleared while a drawing is opening or regenerating (cases 48, 49, 56, 59) and set again once
   * it finishes (cases 50, 51, 57).
   */
  private boolean autoRecordEnabled = false ;

  protected boolean busy = false ;

  private ArrayList<WorkMode> workModeStack = new ArrayList<>();

  private MxCadDrawPanelView drawPanel = null;

  private FunctionType functionType = FunctionType.FUNCTION_TYPE_NULL;

  private boolean electronBubbleOff = false;
  
  /**
   * Case 53 stores a System.currentTimeMillis() value here, the time of the last scale change.
   */
  private long  lastClickTime = 0 ;
  
  private float currentScale = 0.0f ;

  /**
   * Case 53 stores the document length of one view unit here, so the next message can tell a zoom
   * from a pan.
   */
  private double currentCoordinate = 0.0 ;
  
  /** Handle of the entity the CAD engine last reported selected (selectModified), 0 for none. */
  private long lastEntityHandle = 0 ;
  
  boolean closing = false ;

  private boolean optionEnabled = false ;

  private int pendingMessageCount = 0;

  private int lastRecordIcon = -1 ;

  private long lastSelectedId = 0 ;

  private boolean autoSelectEnabled = false ;

  /**
   * The handler is built in a field initializer, so it is bound to the thread that creates the
   * activity. Worker threads (case 60) post result codes back here instead of touching views
   * themselves.
   */
  private Handler messageHandler = new Handler()
  {
      @Override
      public void handleMessage(Message msg)
      {
        switch(msg.what)
        {
          // 记录完成
          case 0:
          {
            // The record button and progress bar are reset before any save path runs, so they are
            // reset even when the function returns early at the null-statistics check.
            ImageButton imageButtonRecord = (ImageButton) findViewById(R.id.imageButton_Record);
            imageButtonRecord.setSelected(false);

            updateRecordButton();
            setViewVisibility(R.id.linearLayout_Progress, View.GONE);

            // In TPS mode the point is saved directly, with no limit check and no switch of
            // recorder.
            if (AppHelper.isTpsDevice())
            {
              startPointSave() ;
              break;
            }

            // Any non-smooth recorder is replaced with a fresh SmoothSurveyRecord before its
            // statistics are read.
            if (RecordBase.getInstance() != null && RecordBase.getInstance().getSurveyConfig() != PointRecordMode.POINT_RECORD_MODE_SMOOTH) {
              RecordBase.setInstance(new SmoothSurveyRecord());
            }

            CoordSystemRecord record = RecordBase.getInstance().getCurrentRecord();
            // With no statistics nothing is saved. Only the button and progress resets above have
            // taken effect.
            if (record == null) {
              return ;
            }
            // The prompt appears only for smooth survey points whose plane or height maximum is
            // over its limit, and never on a virtual connection. Every other case falls through to
            // startPointSave() below.
            if ((RecordBase.getInstance().getPointType() == PointType.POINT_TYPE_SURVEY_SMOOTH && (record.getPlanarOffset() > record.getHorizontalSigma() || record.getOffsetZ() > record.getVerticalSigma()))
                    && !DeviceLinkManager.getInstance().getConnectionType().isDemo()) {
              View view = LayoutInflater.from(AppHelper.currentActivity).inflate(R.layout.layout_stakeout_limit_prompt, null, false);

              TextView textViewInfo = (TextView) view.findViewById(R.id.textView_LimitPrompt);
              textViewInfo.setText(R.string.string_prompt_record_limit_prompt);

              TextView textViewValue = (TextView) view.findViewById(R.id.textView_Prompt);
              textViewValue.setVisibility(View.VISIBLE);

              UnitType unitType = ProjectManager.getInstance().getLengthUnit();
              // Limits and maxima are held in meters and shown in the project unit, two lines
              // joined by CRLF. For example, a plane maximum of 0.03 m in a foot project shows as
              // about 0.098 with the foot suffix.
              String value = TextUtil.format2("%s:%s%s\r\n%s:%s%s",
                  AppHelper.getStringById(R.string.string_plane_diff_max), TextUtil.formatDouble(unitType.fromMeters(record.getPlanarOffset())), unitType.getSuffix(),
                  AppHelper.getStringById(R.string.string_height_diff_max), TextUtil.formatDouble(unitType.fromMeters(record.getOffsetZ())), unitType.getSuffix()) ;
              textViewValue.setText(value);

              // Continue saves the point anyway. Cancel does nothing, so the point is dropped.
              MessageDialog messageDialog = new MessageDialog(AppHelper.currentActivity, view, AppHelper.getStringById(R.string.string_prompt), AppHelper.getStringById(R.string.button_continue), AppHelper.getStringById(R.string.button_cancel));
              messageDialog.setListener(new MessageDialog.OnButtonClickListener() {

                @Override
                public void onPositiveClick(View clickView, DialogInterface dialog, int which) {
                  startPointSave() ;
                }

                @Override
                public void onNegativeClick(View clickView, DialogInterface dialog, int which) {
                }
              });
              messageDialog.show();
              break;
            }

            startPointSave() ;
            break;
          }

          // 记录中断
          case 1:
          {
            // Interruption path: the smooth recorder is restored and the button reset, but nothing
            // is saved.
            if (RecordBase.getInstance() != null && RecordBase.getInstance().getSurveyConfig() != PointRecordMode.POINT_RECORD_MODE_SMOOTH) {
              RecordBase.setInstance(new SmoothSurveyRecord());
            }

            ImageButton imageButtonRecord2 = (ImageButton) findViewById(R.id.imageButton_Record);
            imageButtonRecord2.setSelected(false);

            updateRecordButton();
            setViewVisibility(R.id.linearLayout_Progress, View.GONE);
            break;
          }

          case 2:
            refreshNameAndCode();
            break ;

          case 3:
          {
            CustomTimerView timerView = ((CustomTimerView) findViewById(R.id.timerView));
            // The Continue button is shown only when the sender marks the state "Valid". Otherwise
            // it is removed from layout.
            timerView.setPromptTextString(msg.getData().getString("Error"));

            setViewVisibility(R.id.button_Continue, msg.getData().getBoolean("Valid") ? View.VISIBLE : View.GONE);
            break;
          }

          case 4:
          {
            CustomTimerView timerView = ((CustomTimerView) findViewById(R.id.timerView));
            // "Index" drives the timer position and "Message" its caption.
            timerView.setPosValue(msg.getData().getInt("Index"));
            timerView.setPromptTextString(msg.getData().getString("Message"));
            break;
          }
          
          case 5:
          {
            setViewVisibility(R.id.button_Continue, View.INVISIBLE);
            break;
          }

          // 是否保存最后一个记录点
          case MESSAGE_TPS_SAVE_AND_RECORD_POINT:
          {
            // The dialog cannot be cancelled, so the user must either save or discard the last
            // recorded point.
            MessageDialog messageDialog = new MessageDialog(AppHelper.currentActivity, R.string.string_prompt, R.string.string_prompt_message_save_last_record_point, R.string.button_ok, R.string.button_cancel);

            messageDialog.setCancelable(false);

            messageDialog.setListener(new MessageDialog.OnButtonClickListener() {

              @Override
              public void onPositiveClick(View clickView, DialogInterface dialog, int which) {
                // When the TPS save page is enabled, saving is left to that page. Its result comes
                // back under the point-survey function id, and the photo sketch step here is
                // skipped.
                if (PointSurveyConfig.getInstance().isTypeSelectable() && PointSurveyConfig.getInstance().isEnterConfirmEnabled()) {
                  Intent intent = new Intent(AppHelper.currentActivity, TpsPointSaveActivity.class);
                  startActivityForResult(intent, FunctionType.FUNCTION_TYPE_POINT_SURVEY.getId());
                  return;
                }

                // The last point is read before refreshNameAndCode() runs, so the sketch is tied to
                // that point.
                PointRecord3 pointRecord = TpsSurveyRecorder.getInstance().getRecord();
                refreshNameAndCode();
                if (pointRecord != null && PointSurveyConfig.getInstance().isEnableImageMark()) {
                  Intent intent = new Intent(AppHelper.currentActivity, PhotoSketchActivity.class);
                  intent.putExtra("AutoFinish", PointSurveyConfig.getInstance().isAutoFinishImageMark());
                  // The point reaches PhotoSketchActivity through a static field, so it must be
                  // set before the activity starts.
                  PhotoSketchActivity.currentRecord = pointRecord;
                  startActivityForResult(intent, 233);
                }
              }

              @Override
              public void onNegativeClick(View clickView, DialogInterface dialog, int which) {
                // Discard path: the recorder's pending last point is cleared so it is not offered
                // again.
                TpsSurveyRecorder.getInstance().reset();
              }
            });

            messageDialog.show();
            break;
          }

          case 8:
            refreshFunctionPanel() ;
            break ;

          case 10:
            setWaitingVisible(true);
            break ;

          case 11:
          {
            ((CustomWaittingLayout) findViewById(R.id.waittingLayout)).setLabel(TextUtil.format2("%s%d",
                getString(R.string.toast_wait), msg.getData().getInt("Progress")) + "%");
            break ;
          }

          // 13: the WFS update with its export option (the default); the export it names is not
          // in the tree, so it ends as the plain update does.
          case 13:
          case 12:
          {
            setWaitingVisible(false);
            // The clear-cache button is visible only while the layer manager still holds a cache.
            setViewVisibility(R.id.imageButton_ClearCache, LayerManager.getInstance().hasWfsFeatures() ? View.VISIBLE : View.GONE);
            drawPanel.invalidate();
            break ;
          }

          case 14:
          case 15:
            setWaitingVisible(false);
            break ;
            
          //更新点码
          case 17:
          {
            // A null result leaves the code field untouched.
            String value = msg.getData().getString("resultValue");
            if (value != null) {
              boolean isAddValue = msg.getData().getBoolean("addCode", false);
              // With addCode set, a non-empty existing code is kept and the new one appended after
              // "/". For example, "A1" plus "B2" gives "A1/B2". An empty field simply takes the
              // new value.
              if (isAddValue) {
                String code = getViewText(R.id.editText_Code);
                if (!code.isEmpty()) {
                  value = code + "/" + value;
                }
              }

              setViewText(R.id.editText_Code, value);
            }
            break;
          }
            
          //修改天线高或棱镜偏心距后更新显示
          case 18:
          {
            UnitType unitType = ProjectManager.getInstance().getLengthUnit();
            AntennaHeight antennaHeight = AntennaConfig.getInstance();
          
            // If the measure-height row is visible, only its edit field is refreshed. Otherwise
            // the antenna icon and summary text are rebuilt.
            if (findViewById(R.id.linearLayout_MeasureHeight).getVisibility() == View.VISIBLE) {
              antennaHeight.getHeightType().getLabel() ;
              setViewUnitValue(R.id.editText_MeasureHeight, antennaHeight.getHeightValue());
            }
            else {
              ImageView imageView = (ImageView)findViewById(R.id.imageView_AntennaImage);
              String info = null;
              if (AppHelper.isTpsDevice()) {
                TargetType targetType = TpsAntennaSettings.getInstance().type;
                imageView.setBackgroundResource(targetType.getIconResId());
                info = TextUtil.formatDoubleAuto(unitType.fromMeters(TpsAntennaSettings.getInstance().getDistance()), true) + unitType.getSuffix();
                // The prism constant is appended only for prism and remote-prism targets, and
                // always in mm whatever the project unit.
                if (targetType == TargetType.TYPE_TARGET_PRISM || targetType == TargetType.TYPE_TARGET_REMOTE_PRISM) {
                  info += "," + TextUtil.formatDoubleAuto(TpsAntennaSettings.getInstance().getConstant(), true) + "mm";
                }
              }
              else {
                imageView.setBackgroundResource(antennaHeight.getHeightType().getIconResId());
                
                // Vertical correction shows the measured height alone. Antenna correction shows
                // measured height plus the difference to the antenna height. For example, 1.800 m
                // measured and 1.865 m antenna height give the measured value "+0.065" with the
                // unit suffix.
                if (AppHelper.getConfig().isVerticalCorrection()) {
                  //垂直修正模式
                  info = TextUtil.format2("%s%s", TextUtil.formatDoubleAuto(unitType.fromMeters(antennaHeight.getHeightValue()), true), unitType.getSuffix());
                }
                else {
                  //天线修正模式
                  info = TextUtil.format2("%s+%s%s", TextUtil.formatDoubleAuto(unitType.fromMeters(antennaHeight.getHeightValue()), true),
                      TextUtil.formatDouble(unitType.fromMeters((antennaHeight.getCalculatedHeight() - antennaHeight.getHeightValue()))), unitType.getSuffix());
                }
              }
              setViewText(R.id.textView_AntennaValue, info);
            }
            
            {
              // The compact antenna label is refreshed in both branches above.
              ImageView imageView2 = (ImageView) findViewById(R.id.imageView_Antenna);
              if (AppHelper.isTpsDevice()) {
                imageView2.setBackgroundResource(TpsAntennaSettings.getInstance().type.getIconResId());
                String info = TextUtil.format2("%s%s",
                    TextUtil.formatDoubleAuto(unitType.fromMeters(TpsAntennaSettings.getInstance().getDistance()), true),
                    unitType.getSuffix());
                setViewText(R.id.textView_Antenna, info);
              } else {
                imageView2.setBackgroundResource(antennaHeight.getHeightType().getIconResId());

                String info = TextUtil.format2("%s%s", TextUtil.formatDoubleAuto(unitType.fromMeters(antennaHeight.getHeightValue()), true),
                    unitType.getSuffix());
                setViewText(R.id.textView_Antenna, info);
              }
            }

            break;
          }

          case 19:
          {
            // Pushes the current name and code fields into the recorder, clears its description
            // and restarts recording.
            RecordBase.getInstance().setPointName(getViewText(R.id.editText_Name));

            RecordBase.getInstance().setPointCode(getViewText(R.id.editText_Code));

            RecordBase.getInstance().setPointNote("");

            RecordBase.getInstance().resetRecord();
            break;
          }

          case 20:
          {
            // The edited point arrives through a static field. That field is cleared after use so
            // a later message cannot apply it again.
            PointRecord3 pointRecord = PointLibraryPointAddActivity.editPoint;
            if (pointRecord != null) {
              tagNEhCoord dPoint = pointRecord.getNehCoord();
              onDataPointEdited(pointRecord.recordId, pointRecord.name, dPoint.getNorth(), dPoint.getEast(), dPoint.getHeight());
              PointLibraryPointAddActivity.editPoint = null;
            }

            // The name field always moves on to the next point name, whether or not a point was
            // returned.
            setViewText(R.id.editText_Name, SurveyManager.getInstance().getPointName());
            break ;
          }

          case 21:
            refreshSelectionButtons();
            break ;

          case 22:
          {
            handleEvent(FunctionDispatcher.EventType.EVENT_TYPE_REFRESH_MENU);
            handleEvent(FunctionDispatcher.EventType.EVENT_TYPE_REFRESH_DISPLAY);

            //测图视图
            if (getWorkMode() == WorkMode.WORK_MODE_CAD_EDIT)
            {
              // The compass is locked north-up only in survey mode without TPS.
              boolean isSurveryMode = CadConfig.getInstance().isEnableSurvey();
              boolean isParallax = isSurveryMode && !AppHelper.isTpsDevice();

              CustomCompass customCompass = (CustomCompass) findViewById(R.id.compassState);
              customCompass.setNorthUp(isParallax);

              setViewVisibility(R.id.custom_title_text_title, isSurveryMode ? View.GONE : View.VISIBLE);

              setViewVisibility(R.id.linearLayout_RTK, isSurveryMode ? View.VISIBLE : View.GONE);

              setViewVisibility(R.id.imageButton_Record, isSurveryMode ? View.VISIBLE : View.INVISIBLE);

              View insStateLayout = findViewById(R.id.linearLayout_ins_state);
              // Views already GONE stay GONE. Only visible ones toggle between VISIBLE and
              // INVISIBLE, which keeps their layout space.
              if (insStateLayout.getVisibility() != View.GONE) {
                insStateLayout.setVisibility(isSurveryMode ? View.VISIBLE : View.INVISIBLE);
              }

              View imuButton = findViewById(R.id.imageButton_Imu);
              if (imuButton.getVisibility() != View.GONE) {
                imuButton.setVisibility(isSurveryMode ? View.VISIBLE : View.INVISIBLE);
              }

              View saveButton = findViewById(R.id.imageButton_Save);
              if (saveButton.getVisibility() != View.GONE) {
                saveButton.setVisibility(isSurveryMode ? View.VISIBLE : View.INVISIBLE);
              }
              updateButtonWords();
            }
            break;
          }

          case 23:
          {
            PointRecord3 pointRecord = ProjectDatabase.getInstance().getPoint(msg.getData().getLong("ObjectID", -1L));
            if (pointRecord != null) {
              tagNEhCoord dPoint = pointRecord.getNehCoord();
              onDataPointEdited(pointRecord.recordId, pointRecord.name, dPoint.getNorth(), dPoint.getEast(), dPoint.getHeight());
            }
            break ;
          }

          case 24:
          {
            ((CustomItemListLayout)findViewById(R.id.linearLayout_ItemList)).setFunctionId(EntityType.ENTITY_TYPE_NULL.getValue());
            break ;
          }

          // 编辑页面返回后更新点数据
          case 25:
          {
            // Each edit page hands back its point through its own static field. The field matching
            // the type is read and then nulled, so a repeated message cannot update the point
            // twice. A missing "PointType" extra is read as value 0.
            PointType pointType = PointType.fromValue(msg.getData().getInt("PointType", 0));
            PointRecord3 pointRecord;
            // Check order matters. GNSS survey types come first, with control and base split out
            // inside that branch. TPS setup is tested before the general isTps() branch.
            // Anything unmatched falls back to the point-library page.
            if (pointType.isSurvey()) {
              if (pointType == PointType.POINT_TYPE_SURVEY_CONTROL) {
                pointRecord = ControlPointEditActivity.controlPointData;
                ControlPointEditActivity.controlPointData = null;
              } else if (pointType == PointType.POINT_TYPE_SURVEY_BASE) {
                pointRecord = SaveBasePointActivity.editingPoint;
                SaveBasePointActivity.editingPoint = null;
              } else {
                pointRecord = SurveyPointEditActivity.editingPoint;
                SurveyPointEditActivity.editingPoint = null;
              }
            } else if (pointType == PointType.POINT_TYPE_SURVEY_AVERAGE) {
              pointRecord = AveragePointEditActivity.averagePoint;
              AveragePointEditActivity.averagePoint = null;
            } else if (pointType == PointType.POINT_TYPE_TPS_SETUP) {
              pointRecord = TpsSetupPointSaveActivity.pendingPoint;
              TpsSetupPointSaveActivity.pendingPoint = null;
            } else if (pointType.isTps()) {
              pointRecord = TpsPointEditActivity.pointData;
              TpsPointEditActivity.pointData = null;
            } else if (pointType.isOffset()) {
              pointRecord = OffsetPointEditActivity.editingPoint;
              OffsetPointEditActivity.editingPoint = null;
            } else if (pointType == PointType.POINT_TYPE_CALCULATE) {
              pointRecord = ToolsCalculatePointSaveActivity.pendingPoint;
              ToolsCalculatePointSaveActivity.pendingPoint = null;
            } else {
              pointRecord = PointLibraryPointAddActivity.editPoint;
              PointLibraryPointAddActivity.editPoint = null;
            }
            if (pointRecord != null) {
              ProjectDatabase.getInstance().updatePoint(pointRecord);
            }
            break ;
          }

          // 道路放样方式选择
          case 32:
          {
            // Without an extra, the position is -1 and the mode falls back to the way mode.
            boolean autoSelected = msg.getData().getBoolean("AutoSelected", false) ;
            int position = msg.getData().getInt("SelectedPosition", -1);
            RoadStakeType roadMode = RoadStakeType.fromValue(msg.getData().getInt("RoadStakeMode", RoadStakeType.ROAD_STAKE_TYPE_WAY.getValue()));

            // The chosen road mode is saved to config and applied to the road manager before any
            // index is set.
            RoadStakeoutConfig.getInstance().setRoadStakeType(roadMode);
            RoadStakeoutConfig.getInstance().save() ;
            
            RoadManager.getInstance().setStakeType(roadMode);
            
            switch (roadMode) {
              case ROAD_STAKE_TYPE_POINT:
                // Point mode turns the arrow display off, and the menu is refreshed only when it
                // actually changed.
                if (StakeoutSettings.getInstance().isArrowEnabled()) {
                  StakeoutSettings.getInstance().setArrowEnabled(false);
                  handleEvent(FunctionDispatcher.EventType.EVENT_TYPE_REFRESH_MENU);
                }
                
                // When the selection was automatic, the current index is kept and the stake is not
                // recalculated.
                if (!autoSelected)
                {
                  RoadManager.getInstance().setPointIndex(position);
                  RoadManager.getInstance().refreshStake() ;
                }
                break ;
              case ROAD_STAKE_TYPE_CROSS_SECTION:
                if (!autoSelected) {
                  RoadManager.getInstance().setSectionIndex(position);
                  RoadManager.getInstance().refreshStake();
                }
                break;
              case ROAD_STAKE_TYPE_TRANSECT:
                if (!autoSelected) {
                  RoadManager.getInstance().setTransectIndex(position);
                  RoadManager.getInstance().refreshStake();
                }
                break;
              default:
                break;
            }

            handleEvent(FunctionDispatcher.EventType.EVENT_TYPE_REFRESH_MENU) ;
            handleEvent(FunctionDispatcher.EventType.EVENT_TYPE_REFRESH_DISPLAY) ;
            break;
          }

          // 指定里程放样
          case 34:
          {
            // Stakeout at a given mileage always turns the arrow display off first.
            if (StakeoutSettings.getInstance().isArrowEnabled()) {
              StakeoutSettings.getInstance().setArrowEnabled(false);
              handleEvent(FunctionDispatcher.EventType.EVENT_TYPE_REFRESH_MENU);
            }

            switch (SurveyManager.getInstance().getWorkMode()) {
              case WORK_MODE_STAKEOUT_ROAD: {
                RoadStakeType roadMode = RoadStakeType.fromValue(msg.getData().getInt("RoadStakeMode", RoadStakeType.ROAD_STAKE_TYPE_WAY.getValue()));

                double mileage = msg.getData().getDouble("Mileage", 0);
                boolean afterMileage = msg.getData().getBoolean("AfterMileage", false);

                // The offset angle defaults to 90 when the sender omits it.
                double offsetAngle = msg.getData().getDouble("OffsetAngle", 90);
                double offset = msg.getData().getDouble("Offset", 0);
                boolean saveData = msg.getData().getBoolean("SaveToList", false);
                String pointName = msg.getData().getString("PointName");

                tagStakeNode aimStake = new tagStakeNode();
                // The stake node is computed into aimStake, then copied into a new section item
                // together with the same offset angle.
                RoadManager.getInstance().getNodeFormMileage(mileage, afterMileage, offset, offsetAngle, aimStake);
                aimStake.setName(pointName);
                RoadSectionItem data = new RoadSectionItem();
                data.type = 4;
                data.setNode(aimStake);
                data.crossAngle = offsetAngle;
                // Runs after setStakeNode(), so it reads the north and east held by the item at
                // that point.
                data.height = RoadManager.getInstance().getHeightAt(data.x, data.y);

                switch (roadMode) {
                  case ROAD_STAKE_TYPE_POINT: {
                    AbstractSectionList stakeList = RoadManager.getInstance().getPointList();
                    // Without SaveToList the item is computed but not stored, and the current
                    // index stays as it was.
                    if (saveData) {
                      int index = stakeList.findInsertIndex(data);
                      RoadManager.getInstance().setPointIndex(index);
                    }
                    break;
                  }

                  case ROAD_STAKE_TYPE_CROSS_SECTION: {
                    // Cross-section and transect stakeout clear the stakeout-enabled flag and
                    // refresh the menu only if it was set.
                    if (RoadStakeoutConfig.getInstance().isStakeoutEnabled()) {
                      RoadStakeoutConfig.getInstance().setStakeoutEnabled(false);
                      handleEvent(FunctionDispatcher.EventType.EVENT_TYPE_REFRESH_MENU);
                    }

                    CrossSectionList crossSectionList = RoadManager.getInstance().getCrossSectionList();
                    if (saveData) {
                      int index = crossSectionList.findInsertIndex(data);
                      RoadManager.getInstance().setSectionIndex(index);
                    }
                    break;
                  }

                  case ROAD_STAKE_TYPE_TRANSECT: {
                    if (RoadStakeoutConfig.getInstance().isStakeoutEnabled()) {
                      RoadStakeoutConfig.getInstance().setStakeoutEnabled(false);
                      handleEvent(FunctionDispatcher.EventType.EVENT_TYPE_REFRESH_MENU);
                    }

                    AbstractSectionList horizontalList = RoadManager.getInstance().getTransectList();
                    if (saveData) {
                      int index = horizontalList.findInsertIndex(data);
                      RoadManager.getInstance().setTransectIndex(index);
                    }
                    break;
                  }
                  default:
                    break;
                }
                break;
              }
              case WORK_MODE_STAKEOUT_LINE: {
                double mileage = msg.getData().getDouble("Mileage", 0);
                double offset = msg.getData().getDouble("Offset", 0);
                String pointName = msg.getData().getString("PointName");

                LineStakeout.getInstance().addStakeNodeNamed(pointName, mileage, offset);
                break;
              }
              case WORK_MODE_STAKEOUT_CURVE: {
                double mileage = msg.getData().getDouble("Mileage", 0);
                double offset = msg.getData().getDouble("Offset", 0);
                String pointName = msg.getData().getString("PointName");

                StakeoutCurveController.getInstance().addNamedNode(pointName, mileage, offset);
                break;
              }
              default:
                break;
            }
            break;
          }

          case 47:
            openMountainStakeSetting();
            break ;

          case 48:
          {
            // Recording is allowed again here. If the user chooses to reopen the last file, it is
            // turned off until cases 50 or 51 run.
            autoRecordEnabled = true;
            CadDataManager.getInstance().resetEntityStates();
            setWaitingVisible(false);

            setViewText(R.id.editText_Name, "");
            setViewVisibility(R.id.inputViewCustom, View.GONE);

            registerOrientationSensor(!AppHelper.isTpsDevice()) ;

            // An empty stored path always starts a new drawing. Otherwise the user chooses between
            // reopening that file and starting new.
            if (CorrectFileManager.getInstance().getFilePath().isEmpty()) {
              MxFunction.doCommand(CadCommandType.COMMAND_TYPE_CAD_NEW.getCode());
            }
            else {
              MessageDialog dlg = new MessageDialog(AppHelper.currentActivity, getString(R.string.string_prompt), getString(R.string.string_prompt_cad_open_last_cad_file), getString(R.string.button_yes), getString(R.string.button_no));
              dlg.setListener(new MessageDialog.OnButtonClickListener() {

                @Override
                public void onPositiveClick(View clickView, DialogInterface dialog, int which) {
                  autoRecordEnabled = false;
                  setWaitingVisible(true);
                  if (SystemConfig.getInstance().isAutoMoveCenter())
                  {
                    FunctionDispatcher.getInstance().executeFunction(FunctionType.FUNCTION_TYPE_MOVE_CENTER_CANCEL.getId());
                  }

                  CorrectFileManager.getInstance().save();
                  MxFunction.doCommand(CadCommandType.COMMAND_TYPE_CAD_OPEN.getCode());
                }

                @Override
                public void onNegativeClick(View clickView, DialogInterface dialog, int which) {
                  // Declining clears the stored path and reloads project config before the new
                  // drawing is created.
                  CorrectFileManager.getInstance().setFilePath("");
                  ProjectManager.getInstance().reloadConfig();

                  CorrectFileManager.getInstance().save();
                  MxFunction.doCommand(CadCommandType.COMMAND_TYPE_CAD_NEW.getCode());
                }
              });
              dlg.show();
            }
            break;
          }

          case 49:
          {
            String rootPath = msg.getData().getString("RootPath");
            MxFunction.asyncOpenBufferFile(rootPath);

            autoRecordEnabled = false;
            setWaitingVisible(true);
            // A different file is stored and the config reloaded. Reopening the same file keeps
            // the config but drops the cached UCS matrix and refreshes the view.
            if (!rootPath.equals(CorrectFileManager.getInstance().getFilePath())) {
              CorrectFileManager.getInstance().setFilePath(rootPath) ;

              ProjectManager.getInstance().reloadConfig();
            }
            else {
              CadSettings.ucsMatrix = null ;
              drawPanel.updateViewFromSelection();
            }

            CorrectFileManager.getInstance().save();
            break;
          }

          case MESSAGE_CAD_OPEN_SUCCESS:
          {
            if (AppHelper.isCadUnitEnabled())
            {
              if (!CorrectFileManager.getInstance().getFilePath().isEmpty())
              {
                File file = new File(CorrectFileManager.getInstance().getFilePath());

                CadConfig.getInstance().getIniInt(TextUtil.format2("Unit_%s", file.getName()), -1);
              }

              CadConfig.getInstance().getLengthUnit();
            }

            if (getWorkMode() == WorkMode.WORK_MODE_STAKEOUT_MOUNTAIN)
            {
              StakeoutPointManager.getInstance().getStakePoints() ;
            }
            else if (CorrectFileManager.getInstance().getFilePath().isEmpty())
            {
              CadDataManager.getInstance().redrawLayers();
            }

            // OSMODE is masked to its low 16 bits. For example, a catch mode of 0x12345 is sent as
            // 0x2345.
            MxFunction.setSysVarLong("PDMODE", CadConfig.getInstance().getPointStyleCode());
            MxFunction.setSysVarLong("OSMODE", CadConfig.getInstance().getCatchPointMode() & 0xffffL);

            // Resetting the last scale makes the next scale check treat the view as fresh.
            CadSettings.lastScale = 0.0;

            // The selection-based view is used only when no pending range was applied.
            if (!MxCadDrawPanelView.applyPendingRange())
              drawPanel.updateViewFromSelection();

            if (CadSettings.ucsEnabled) {
              CadSettings.ucsMatrix = MxFunction.getUcsMatrix() ;
            }
            else {
              CadSettings.ucsMatrix = null;
            }

            handleEvent(FunctionDispatcher.EventType.EVENT_TYPE_REFRESH_MENU);

            // When correction is enabled, the current UCS matrix is always taken, overriding the
            // null set just above when UCS is off.
            if (CorrectFileManager.getInstance().isCorrectEnabled())
            {
              CadSettings.ucsMatrix = MxFunction.getUcsMatrix();

              drawPanel.updateViewFromSelection();

              handleEvent(FunctionDispatcher.EventType.EVENT_TYPE_REFRESH_MAP);
            }

            //重新定位
            if(CorrectFileManager.getInstance().getFilePath().isEmpty())
            {
              drawPanel.locateTarget() ;
            }
            else
            {
              drawPanel.invalidate() ;
            }

            setWaitingVisible(false);

            autoRecordEnabled = true;

            // The INS confirmation dialog is shown only in INS sensor mode and never in a select
            // mode.
            if (SystemConfig.getInstance().getCoordinateSensorMode() == SensorMode.MODE_SENSOR_INS && !getWorkMode().isSelectMode())
            {
              DeviceLinkManager.getInstance().showAffirmDialog() ;
            }
            break ;
          }

          case MESSAGE_CAD_OPEN_FAIL:
          {
            // The stored drawing path is cleared. Layers are redrawn except in mountain stakeout.
            CorrectFileManager.getInstance().setFilePath("") ;

            if (getWorkMode() != WorkMode.WORK_MODE_STAKEOUT_MOUNTAIN)
              CadDataManager.getInstance().redrawLayers() ;

            ProjectManager.getInstance().reloadConfig();

            CorrectFileManager.getInstance().save();

            // The saved range is cleared before locateTarget() runs, so the view moves to the
            // target rather than a stale range.
            drawPanel.clearSavedRange();

            drawPanel.locateTarget() ;

            setWaitingVisible(false);

            autoRecordEnabled = true;
            break ;
          }

          case MESSAGE_CAD_DRAW_CLOSE:
            CadSettings.lastScale = 0.0;
            // Case 63 is queued as a new message, so it runs after this one returns rather than
            // inside it.
            if (messageHandler != null) {
              messageHandler.sendEmptyMessage(63);
            }
            break;

          //缩放后刷新
          case 53:
          {
            // Document length of one view unit, used as the current scale.
            double scale = MxFunction.viewLongToDoc(1.0) ;

            if (StakeoutSettings.getInstance().isAutoZoom())
            {
              FunctionDispatcher.getInstance().executeFunction(FunctionType.FUNCTION_TYPE_ZOOM_STAKE_AUTO.getId()) ;
            }
            else
            {
              // Only when auto move center is mode 1: an unchanged scale counts as a pan, and the
              // view recenters only if more than 100 ms have passed since the last scale change. A
              // changed scale just records the time. For example, a zoom at t=0 followed by a pan
              // message at t=50 ms does not recenter, but one at t=150 ms does.
              if (SystemConfig.getInstance().getAutoMoveCenter() == 1)
              {
                if( Math.abs(currentCoordinate-scale) < 1e-10)
                {
                  if(System.currentTimeMillis() - lastClickTime > 100)
                    drawPanel.moveToCurrentLocation();
                }
                else
                {
                  lastClickTime = System.currentTimeMillis();
                }
              }
              
              drawPanel.invalidate();             
            }

            // The map center is updated from the screen center on every message, in both branches
            // above.
            tagNEhCoord convert = drawPanel.getScreenMapConvert().getCenter();
            tagBLHCoord bhlPoint = CoordSystemManager2.getInstance().nehToBlh(convert.getNorth(), convert.getEast(), convert.getHeight());
            CoordSystemManager2.getInstance().setReferencePoint(bhlPoint.getLatitude(), bhlPoint.getLongitude());

            // Stored last, so the next message compares against this scale.
            currentCoordinate = scale ;
            break;
          }

          case 54:
          {
            // Sent after the selection changes: the select bar shows or hides with it.
            refreshSelectionButtons();
            updateStakeoutDisplay();
            drawPanel.invalidate();
            break ;
          }

          case 55:
            drawPanel.invalidate();
            break ;
            
          case 56:
          {
            // Cases 56 and 59 start a regen with recording off and the wait view shown. Case 57
            // undoes both.
            autoRecordEnabled = false;

            setWaitingVisible(true) ;

            MxFunction.sendStringToExecute("Mx_RegenEx") ;
            break ;
          }

          case MESSAGE_REGEN_COMPLETED: {
            autoRecordEnabled = true;

            setWaitingVisible(false);

            drawPanel.invalidate();
            break;
          }
          
          case MESSAGE_KEY_UP_6:
            finish();
            break;

          case 59:
          {
            int bgColor = drawPanel.getScreenMapConvert().getPointDigits();
            // The ARGB int is split into red, green and blue. For example, 0xFF336699 gives 51,
            // 102, 153, and alpha is dropped.
            MxFunction.setViewColor((bgColor >> 16) & 0xFF, (bgColor >> 8) & 0xFF, bgColor & 0xFF);

            autoRecordEnabled = false;

            setWaitingVisible(true) ;

            MxFunction.sendStringToExecute("Mx_RegenEx") ;
          
            break ;
          }

          case 60:
          {
            // A null path does nothing. Otherwise the export runs off the UI thread and reports
            // back as 80 on success or 81 on failure.
            String fileName = msg.getData().getString("RootPath") ;
            
            if(fileName != null)
            {
              setWaitingVisible(true);
              
              new Thread(new Runnable() {  
                  @Override
                  public void run() {    
                      messageHandler.sendEmptyMessage(exportDrawingToFile(fileName) ? 80 : 81);
                  }  
              }).start(); 
            }
            
            break ;
          }

          case 62:
            drawPanel.updateViewFromSelection();
            break ;

          case 63:
            setWaitingVisible(false);
            saveAndFinish();
            displayScaleChange();
            break ;

          //地图坐标转换成屏幕坐标
          case 64:
          {
            tagNEhCoord geoPoint = new tagNEhCoord() ;
            geoPoint.setNorth(msg.getData().getDouble("PointNorth"));
            geoPoint.setEast(msg.getData().getDouble("PointEast"));
            geoPoint.setHeight(msg.getData().getDouble("PointHeight"));
                
            // The map point is converted to screen pixels, and each work mode below handles the
            // tap. The first matching mode wins.
            Point point = drawPanel.getScreenMapConvert().coordToScreen(geoPoint.getNorth(), geoPoint.getEast());
                
            if (getWorkMode() == WorkMode.WORK_MODE_CAD_FUNCTION) {
              // In CAD function mode, an active tool or an entity being drawn takes the tapped
              // point. Otherwise the tap selects what lies under it.
              if (ToolManager.getInstance().hasTool() || CadDataManager.getInstance().hasEntity()) {
                drawPanel.clickSelectPoint(point.x, point.y);
              } else {
                drawPanel.clickSelectEntity(point.x, point.y);
              }
              break;
            }

            if (getWorkMode() == WorkMode.WORK_MODE_STAKEOUT_MOUNTAIN) {
              // A non-negative controller mode selects a stakeout point. Otherwise nearby points
              // are offered in a list, and with none near, the picked object is used.
              if (StakeoutController.getInstance().getMode() >= 0) {
                selectStakeoutPointAt(point.x, point.y);
              } else {
                ArrayList<PointEntity> findPoints = StakeoutPointManager.getInstance()
                        .findPointsNear(new PointF(point.x, point.y),
                                        drawPanel.getScreenMapConvert());
                if (findPoints.size() > 0) {
                  showSelectionDialog(findPoints, new CustomInputActivity.ResultListener() { public void onResult(String selectName, int index) {
                    PointEntity selectEntity = findPoints.get(index);
                    EntityRecord objectData = new EntityRecord();
                    objectData.bounds = selectEntity;
                    objectData.geometry = StakeoutPointManager.getInstance();

                    CadDataManager.getInstance().setSelectedPoint(objectData);
                    MxFunction.doCommand(CadCommandType.COMMAND_TYPE_CAD_CLEAR_MX_SELECT.getCode());

                    // Case 54 refreshes the stakeout display after the selection changes.
                    if (messageHandler != null) {
                      messageHandler.sendEmptyMessage(54);
                    }
                  }});
                } else {
                  EntityRecord pickedObject = getPickedObject(true);
                  CadDataManager.getInstance().setSelectedPoint(pickedObject);

                  if (messageHandler != null) {
                    messageHandler.sendEmptyMessage(54);
                  }
                }
              }
              break;
            }

            if (getWorkMode() == WorkMode.WORK_MODE_STAKEOUT_OBJECT
                    || getWorkMode() == WorkMode.WORK_MODE_STAKEOUT_POINT
                    || getWorkMode() == WorkMode.WORK_MODE_STAKEOUT_CATCH_POINT) {
              onStakeoutTouch(point.x, point.y);
              break;
            }

            if (getWorkMode().isSelectMode()) {
              if (getWorkMode() == WorkMode.WORK_MODE_SELECT_MAP_POINT_LIST
                      || getWorkMode() == WorkMode.WORK_MODE_SELECT_MAP_POINT_RANGE) {
                onEntityClicked(null, point.x, point.y);
              } else {
                drawPanel.clickSelectEntity(point.x, point.y);
              }
            }
            break ;
          }

          //查找最近的待放样点
          case 65:
          {
            PointEntity targetPoint = null;

            long clickID = msg.getData().getLong("PointID") ;

            double north = msg.getData().getDouble("PointNorth") ;
            double east = msg.getData().getDouble("PointEast") ;
            double height = msg.getData().getDouble("PointHeight") ;

            // With elevation control on, the received height is always replaced by the
            // triangulated value, before either path below.
            if (CadConfig.getInstance().isUsedElevationControl()) {
              height = StakeTriangleController.getInstance().calcDeltaAt(north, east);
            }

            //捕捉点获取地图点
            if(clickID < 0 && CadConfig.getInstance().isSaveCatchPoint())
            {
              tagNEhCoord pointXY = new tagNEhCoord() ;
              pointXY.setNorth(north);
              pointXY.setEast(east);
              pointXY.setHeight(height);

              // The match tolerance is 4 dp converted to map length. The test uses the sum of the
              // north and east differences. For example, with a 0.5 tolerance, differences of 0.2
              // and 0.2 give 0.4 and match.
              double dis = MapTransform.getInstance().toMapLengthY(AppHelper.dpToPx(4));
              ArrayList<PointEntity2> stakePoints = StakeoutPointManager.getInstance().getStakePoints();

              for (int i = 0; i < stakePoints.size(); i++) {
                targetPoint = stakePoints.get(i);
                // The first point within tolerance wins, not the nearest. Each miss resets
                // targetPoint, so it is null if nothing matched.
                if (Math.abs(targetPoint.x - pointXY.getNorth()) + Math.abs(targetPoint.y - pointXY.getEast()) < dis) {
                  break;
                } else
                  targetPoint = null;
              }

              // Plain points are searched only when no stake point matched.
              if (null == targetPoint) {
                ArrayList<PointEntity> points = StakeoutPointManager.getInstance().getPoints();

                for (int i = 0; i < points.size(); i++) {
                  targetPoint = points.get(i);
                  if (Math.abs(targetPoint.x - pointXY.getNorth()) + Math.abs(targetPoint.y - pointXY.getEast()) < dis) {
                    break;
                  } else
                    targetPoint = null;
                }
              }

              //添加此点
              if (null == targetPoint)
              {
                PointEntity2 pointEntity = new PointEntity2();
                targetPoint = pointEntity;
                targetPoint.name = TextUtil.nextSerialName(StakeoutPointManager.getInstance().getLastStakePointName(), PointSurveyConfig.getInstance().getPointNameAddStep());

                targetPoint.x = pointXY.getNorth();
                targetPoint.y = pointXY.getEast();
                targetPoint.z = pointXY.getHeight();
                pointEntity.flags = 1;

                StakeoutPointManager.getInstance().addPoint(targetPoint);
              }
            } else {
              targetPoint = new PointEntity();
              targetPoint.x = north;
              targetPoint.y = east;
              targetPoint.z = height;
            }

            onPointSelectedForStake(targetPoint) ;
            break ;
          }

          case 66:
            // In the pick cases below, coordinates are used only with snapping on. With
            // point catching still on, the pick command is issued again for the next point.
            if (CadSettings.initialized) {
              double north = msg.getData().getDouble("PointNorth");
              double east = msg.getData().getDouble("PointEast");
              double height = msg.getData().getDouble("PointHeight");

              drawPanel.selectCatchPoint(north, east, height);
            }

            if (drawPanel.isScreenCatchCadPoint()) {
              MxFunction.doThreadCommand(CadCommandType.COMMAND_TYPE_CAD_SELECT_SCREEN_POINT.getCode());
            }
            break;

          case 67:
            if (CadSettings.initialized) {
              double north = msg.getData().getDouble("PointNorth");
              double east = msg.getData().getDouble("PointEast");
              double height = msg.getData().getDouble("PointHeight");
              if (CadConfig.getInstance().isUsedElevationControl()) {
                height = StakeTriangleController.getInstance().calcDeltaAt(north, east);
              }

              drawPanel.showAddTextDialog(north, east, height);
            }

            if (drawPanel.isScreenCatchCadPoint()) {
              MxFunction.doThreadCommand(CadCommandType.COMMAND_TYPE_CAD_SELECT_CAD_TEXT_POINT.getCode());
            }
            break;

          // 添加面积点
          case 68:
            if (CadSettings.initialized) {
              double north = msg.getData().getDouble("PointNorth");
              double east = msg.getData().getDouble("PointEast");
              double height = msg.getData().getDouble("PointHeight");

              drawPanel.addPointSnapped(north, east, height);
            }

            if (drawPanel.isScreenCatchCadPoint()) {
              MxFunction.doThreadCommand(CadCommandType.COMMAND_TYPE_CAD_SELECT_AREA_MEASURE_POINT.getCode());
            }
            break;

          // 添加距离点
          case 69:
            if (CadSettings.initialized) {
              double north = msg.getData().getDouble("PointNorth");
              double east = msg.getData().getDouble("PointEast");
              double height = msg.getData().getDouble("PointHeight");

              // Distance and angle measures stop picking once the overlay has enough points and
              // finish instead. Here the continue check sits inside the snap check.
              drawPanel.addPointSnappedMirror(north, east, height);
              if (drawPanel.isScreenCatchCadPoint()) {
                if (!MeasureOverlay.getInstance().hasEnoughPoints()) {
                  MxFunction.doThreadCommand(CadCommandType.COMMAND_TYPE_CAD_SELECT_DISTANCE_MEASURE_POINT.getCode());
                } else {
                  drawPanel.setScreenCatchCadPoint(false);
                }
              }
            }
            break;

          // 添加角度点
          case 70:
            if (CadSettings.initialized) {
              double north = msg.getData().getDouble("PointNorth");
              double east = msg.getData().getDouble("PointEast");
              double height = msg.getData().getDouble("PointHeight");

              drawPanel.addPoint(north, east, height);

              if (drawPanel.isScreenCatchCadPoint()) {
                if (!MeasureOverlay.getInstance().hasEnoughPoints()) {
                  MxFunction.doThreadCommand(CadCommandType.COMMAND_TYPE_CAD_SELECT_ANGLE_MEASURE_POINT.getCode());
                } else {
                  drawPanel.setScreenCatchCadPoint(false);
                }
              }
            }
            break;

          case 71:
            if (CadSettings.initialized) {
              double north = msg.getData().getDouble("PointNorth");
              double east = msg.getData().getDouble("PointEast");
              double height = msg.getData().getDouble("PointHeight");

              drawPanel.navigateToPoint("", north, east, height);
            }
            break;

          case 72:
          {
            double north = msg.getData().getDouble("PointNorth");
            double east = msg.getData().getDouble("PointEast");
            double height = msg.getData().getDouble("PointHeight");

            // Plain map-point selection returns the coordinates to the caller with result code 998
            // and leaves this screen.
            if (functionType == FunctionType.FUNCTION_TYPE_NULL && getWorkMode() == WorkMode.WORK_MODE_SELECT_MAP_POINT) {
              Intent intent = new Intent();

              intent.putExtra("PointNorth", north);
              intent.putExtra("PointEast", east);
              intent.putExtra("PointHeight", height);

              setResult(998, intent);

              returnStart();
              return ;
            }

            Intent intent = new Intent();
            intent.putExtra("ReturnToSurveyMain", true);
            intent.putExtra("SelectFinish", true);
            // Only the two functions below start a page. Any other function type returns without
            // starting one.
            switch (functionType) {
              case FUNCTION_TYPE_NETWORK_MAP_DISPLAY: {
                tagBLHCoord dPoint = CoordSystemManager2.getInstance().nehToBlh(north, east, height);

                // Select-point mode sets the end point and clears the layer name. Map-point mode
                // sets the start point.
                if (getWorkMode() == WorkMode.WORK_MODE_SELECT_POINT) {
                  NetworkMapCorrectCalculateActivity.networkLayer.name = "";
                  NetworkMapCorrectCalculateActivity.networkLayer.end.copyFrom(dPoint);
                } else if (getWorkMode() == WorkMode.WORK_MODE_SELECT_MAP_POINT) {
                  NetworkMapCorrectCalculateActivity.networkLayer.start.copyFrom(dPoint);
                }

                intent.setClass(AppHelper.currentActivity, NetworkMapCorrectCalculateActivity.class);
                break;
              }
              case FUNCTION_TYPE_MX_CAD_UCS: {
                intent.setClass(AppHelper.currentActivity, MxCadCorrectParameterActivity.class);
                intent.putExtra("PointNorth", north);
                intent.putExtra("PointEast", east);
                intent.putExtra("PointHeight", height);

                break;
              }
              default:
                return;
            }

            // The request code is the function id, so the result can be matched back to this
            // function.
            startActivityForResult(intent, functionType.getId());
            break;
          }

          // 切换到捕捉点放样状态
          case 78:
            applyWorkMode(WorkMode.WORK_MODE_STAKEOUT_CATCH_POINT);
            break;
            
          case 79: {
            // The bottom menu is reset before switching to object stakeout.
            resetBottomMenu();

            applyWorkMode(WorkMode.WORK_MODE_STAKEOUT_OBJECT);
            setWaitingVisible(false);
            break;
          }
          
          case 80:
          {
            showInputById(R.string.string_prompt_export_file_succeed);
            break ;
          }
            
          case 81:
          {
            showInputById(R.string.string_prompt_export_file_failed);
            break ;
          }

          case 82:
          {
            // Both save outcomes leave this screen after the toast.
            showInputById(R.string.toast_save_succeed);
            returnStart();
            break ;
          }

          case 83:
          {
            showInputById(R.string.toast_save_failed);
            returnStart();
            break ;
          }

          default:
            break;
        }
      }
    } ;
    private boolean isInitialized = false;
    private boolean isMeasuring = false;
    private boolean isTouchMoved = false;

    private EntityRecord getPickedObject(boolean textSelectable) {
        // Each pick is used once. The handle is cleared before any lookup, so the next call
        // returns null until a new entity is picked, even if this lookup fails.
        long nChangeHandle = lastEntityHandle;
        if (nChangeHandle != 0L) {
            lastEntityHandle = 0L;
            // A record CadDataManager already holds for this handle is returned first, so no new
            // wrapper is built over it.
            EntityRecord cachedRecord = CadDataManager.getInstance().findEntityById(nChangeHandle);
            if (cachedRecord != null) {
                return cachedRecord;
            }
            String typeName = MxFunction.getTypeName(nChangeHandle);
            int entityType = -1;
            // The native type name is mapped to an internal code. Unknown names keep -1 and end up
            // in the default branch, as does McDbProxyEntity's 12.
            switch (typeName) {
                case "McDbArc":
                    entityType = 5;
                    break;
                case "McDbPolyline":
                    entityType = 1;
                    break;
                case "McDbBlockReference":
                    entityType = 10;
                    break;
                case "McDb3dPolyline":
                    entityType = 2;
                    break;
                case "McDbCircle":
                    entityType = 4;
                    break;
                case "McDbLine":
                    entityType = 0;
                    break;
                case "McDbText":
                    entityType = 8;
                    break;
                case "McDbSpline":
                    entityType = 3;
                    break;
                case "McDbEllipse":
                    entityType = 6;
                    break;
                case "McDbProxyEntity":
                    entityType = 12;
                    break;
                case "McDbHatch":
                    entityType = 11;
                    break;
                case "McDbMText":
                    entityType = 7;
                    break;
                case "McDbPoint":
                    entityType = 9;
                    break;
                default:
                    break;
            }
            BoundedEntity entity;
            switch (entityType) {
                case 0:
                    entity = new CadLine(new McDbLine(nChangeHandle));
                    break;
                case 1:
                    entity = new PolylineElement(new McDbPolyline(nChangeHandle));
                    break;
                case 2:
                    entity = new PolylineElement(new McDb3DPolyline(nChangeHandle));
                    break;
                case 3:
                    entity = new PolylineElement(new McDbSpline(nChangeHandle));
                    break;
                case 4:
                    entity = new CadCircle(new McDbCircle(nChangeHandle));
                    break;
                case 5:
                    entity = new CadArcEntity(new McDbArc(nChangeHandle));
                    break;
                case 6:
                    entity = new CadEllipse(new McDbEllipse(nChangeHandle));
                    break;
                case 7:
                    // Text, multiline text, points and block references are wrapped only when
                    // textSelectable is true. Otherwise the pick yields null.
                    if (textSelectable) {
                        entity = new MTextEntity(new McDbMText(nChangeHandle));
                        break;
                    }
                    entity = null;
                    break;
                case 8:
                    if (textSelectable) {
                        entity = new CadTextEntity(new McDbText(nChangeHandle));
                        break;
                    }
                    entity = null;
                    break;
                case 9:
                    if (textSelectable) {
                        entity = new CadPointElement(new McDbPoint(nChangeHandle));
                        break;
                    }
                    entity = null;
                    break;
                case 10:
                    if (textSelectable) {
                        McDbBlockReference reference = new McDbBlockReference(nChangeHandle);
                        McDbBlockTableRecord record = new McDbBlockTableRecord(reference.blockTableRecord());
                        long[] allEntity = record.getAllEntity();
                        // block contents are only loaded for blocks with fewer than 200 entities
                        CadBlockEntity blockRecord = allEntity != null && allEntity.length < 200 ? new CadBlockEntity(record) : null;
                        entity = new BlockReferenceEntity(reference, blockRecord);
                        break;
                    }
                    entity = null;
                    break;
                case 11:
                    // Hatches are never returned as a pickable entity.
                    entity = null;
                    break;
                default:
                    {
                        Log.d("debugd", typeName + ": " + nChangeHandle);
                        entity = null;
                        break;
                    }
            }
            // A returned record always has both bounds and geometry set, and geometry keeps the
            // original handle.
            if (entity != null) {
                EntityRecord entityRecord = new EntityRecord();
                entityRecord.bounds = entity;
                entityRecord.geometry = new MxCadEntity(nChangeHandle);
                return entityRecord;
            }
        }
        return null;
    }

    private void showSelectionDialog(ArrayList<PointEntity> list, CustomInputActivity.ResultListener listener) {
        // With one candidate no dialog is shown, and the listener gets index 0 at once. Callers
        // pass a non-empty list.
        if (list.size() == 1) {
            if (listener != null) listener.onResult(list.get(0).name, 0);
            return;
        }
        ArrayList<String> labels = new ArrayList<>();
        // Labels keep list order, so the index the listener receives maps back to the same entry
        // in list.
        for (int i = 0; i < list.size(); i++) {
            labels.add(list.get(i).name);
        }

        CustomInputActivity.InputIntentBuilder builder = new CustomInputActivity.InputIntentBuilder(AppHelper.currentActivity);
        builder.title(AppHelper.getStringById(R.string.cad_element_type_select_point));
        builder.mode(2);
        builder.valueList(labels);
        builder.listener(listener);
        builder.show();
    }

    private void selectStakeoutPointAt(float x, float y) {
        ArrayList<PointEntity> points = StakeoutPointManager.getInstance().findPointsNear( new PointF(x, y), drawPanel.getScreenMapConvert());
        // Stakeout points near the tap take precedence over a picked CAD entity. The pending
        // handle is dropped so it is not applied later.
        if(points.size() > 0) {
            showSelectionDialog(points, new CustomInputActivity.ResultListener() {
                @Override
                public void onResult(String result, int selectedIndex) {
                    // The dialog is asynchronous, so the controller mode is read when the user
                    // chooses, not when the tap happened.
                    PointEntity nearestPoint = points.get(selectedIndex);
                    // Line mode wins over the mode value. Outside line mode only mode 0 (start
                    // point) and mode 2 (end point) accept a point, and other modes ignore it.
                    if (StakeoutController.getInstance().isLineMode()) {
                        StakeoutController.getInstance().setOffsetByPoint(nearestPoint);
                    } else if (StakeoutController.getInstance().getMode() == 0) {
                        StakeoutController.getInstance().setStartPoint(nearestPoint);
                    } else if (StakeoutController.getInstance().getMode() == 2) {
                        StakeoutController.getInstance().setEndPoint(nearestPoint);
                    }
                }
            });

            lastEntityHandle = 0;
            return;
        }

        //是否选中CAD点
        if (lastEntityHandle != 0) {
            long nChangeHandle = lastEntityHandle;
            lastEntityHandle = 0;
            PointEntity nearestPoint = null;
            String typeName = MxFunction.getTypeName(nChangeHandle);
            switch (typeName) {
                case "McDbPoint": {
                    McDbPoint mcDbPoint = new McDbPoint(nChangeHandle);
                    McGePoint3d position = mcDbPoint.position();
                    // Only X and Y are converted to UCS. wcsToUcs gets 0.0 for Z, and Z keeps its
                    // WCS value.
                    if (CadSettings.ucsEnabled) {
                        double[] mcGePoint3d = MxFunction.wcsToUcs(position.x, position.y, 0.0);
                        position.x = mcGePoint3d[0];
                        position.y = mcGePoint3d[1];
                    }
                    nearestPoint = new PointEntity();
                    // The axes are swapped here: PointEntity.x takes the drawing's Y and
                    // PointEntity.y takes its X. The same swap appears in the block reference
                    // branch, so both must change together.
                    nearestPoint.x = position.y;
                    nearestPoint.y = position.x;
                    nearestPoint.z = position.z;
                }
                break;
                case "McDbBlockReference": {
                    McDbBlockReference blockReference = new McDbBlockReference(nChangeHandle);
                    McGePoint3d position = blockReference.position();
                    if (CadSettings.ucsEnabled) {
                        double[] mcGePoint3d = MxFunction.wcsToUcs(position.x, position.y, 0.0);
                        position.x = mcGePoint3d[0];
                        position.y = mcGePoint3d[1];
                    }
                    nearestPoint = new PointEntity();
                    nearestPoint.x = position.y;
                    nearestPoint.y = position.x;
                    nearestPoint.z = position.z;
                }
                break;

            }

            // Entity types other than points and block references leave nearestPoint null, and the
            // controller is not touched.
            if (nearestPoint != null) {
                if (StakeoutController.getInstance().isLineMode()) {
                    StakeoutController.getInstance().setOffsetByPoint(nearestPoint);
                } else if (StakeoutController.getInstance().getMode() == 0) {
                    StakeoutController.getInstance().setStartPoint(nearestPoint);
                } else if (StakeoutController.getInstance().getMode() == 2) {
                    StakeoutController.getInstance().setEndPoint(nearestPoint);
                }
            }
        }
    }

    private void onStakeoutTouch(float x, float y) {
        //是否选中测量控制点
        if (SurveyManager.getInstance().getWorkMode() == WorkMode.WORK_MODE_STAKEOUT_POINT) {
            PointF touchPoint = new PointF(x, y);
            ArrayList<PointEntity> points = StakeoutPointManager.getInstance().findPointsNear( touchPoint, drawPanel.getScreenMapConvert());
            // With no stakeout point near the tap, nothing happens. The picked CAD handle is not
            // consulted in this mode.
            if(points.size() > 0) {
                showSelectionDialog(points, new CustomInputActivity.ResultListener() {
                    @Override
                    public void onResult(String result, int selectedIndex) {
                        PointEntity nearestPoint = points.get(selectedIndex);
                        confirmStakeoutObject(nearestPoint);
                    }
                });
            }
        } else if(SurveyManager.getInstance().getWorkMode() == WorkMode.WORK_MODE_STAKEOUT_CATCH_POINT) {
            // A nearby CAD entity takes precedence. The picked handle is only used as a fallback,
            // and using it clears it.
            EntityRecord point = CadDataManager.getInstance().findEntityRecordAt(new PointF(x, y), drawPanel.getScreenMapConvert());
            if(point == null) {
                point = getPickedObject(true);
            }

            PointEntity pointStakeout = StakeoutManager.getInstance().getStakePoint();
            // Catch-point mode only accepts editable entities. Object mode below only accepts
            // non-editable ones.
            if(point != null && point.bounds != null && point.bounds.isEditable()) {
                PointEntity pointGeometry = point.bounds.getSnapper();
                // Nothing is offered when no stake point is set yet. It is also skipped when the
                // tapped snap point lies within 0.0001 in plan of the current one, so tapping the
                // current target does not prompt again.
                if(pointStakeout != null && pointGeometry != null && pointStakeout.distance2d(pointGeometry) > 0.0001) {
                    // The candidate is held in CadDataManager rather than captured in the
                    // listener. The callback re-reads it and does nothing if the selection was
                    // cleared meanwhile.
                    CadDataManager.getInstance().setSelectedPoint(point);
                    drawPanel.invalidate();

                    MessageDialog dlg = new MessageDialog(AppHelper.currentActivity, R.string.string_prompt, R.string.dialog_message_stakeout_this_object, R.string.button_ok, R.string.button_cancel);
                    // The dialog cannot be dismissed by back or an outside tap, so one of the two
                    // buttons always runs and clears the selection.
                    dlg.setCancelable(false);
                    dlg.setListener(new MessageDialog.OnButtonClickListener() {
                        @Override
                        public void onPositiveClick(View view, DialogInterface dialog, int id) {
                            EntityRecord pointSelected = CadDataManager.getInstance().getSelectedPoint();
                            if(pointSelected == null) {
                                return;
                            }

                            CadDataManager.getInstance().clearSelection();

                            StakeoutManager.getInstance().setStakePoint(pointSelected.bounds.getSnapper());
                            drawPanel.invalidate();
                        }

                        @Override
                        public void onNegativeClick(View view, DialogInterface dialog, int id) {
                            CadDataManager.getInstance().clearSelection();
                            drawPanel.invalidate();
                        }
                    });
                    dlg.show();
                }
            }
        } else if (SurveyManager.getInstance().getWorkMode() == WorkMode.WORK_MODE_STAKEOUT_OBJECT &&
                ElementStakeoutController.getInstance().getStakeType() == RoadStakeType.ROAD_STAKE_TYPE_POINT) {

            // A tap on a stake node of the current object is handled first and ends the touch.
            // Entity selection is then skipped.
            if (ElementStakeoutController.getInstance().selectStakeNode(new PointF(x, y), drawPanel.getScreenMapConvert())) {
                drawPanel.invalidate();
                return;
            }

            EntityRecord pointSelected = CadDataManager.getInstance().findEntityRecordAt(new PointF(x, y), drawPanel.getScreenMapConvert());
            if(pointSelected == null) {
                pointSelected = getPickedObject(true);
            }

            if(pointSelected != null && pointSelected.bounds != null && !pointSelected.bounds.isEditable() &&
                    pointSelected.bounds != ElementStakeoutController.getInstance().getLineData()) {
                CadDataManager.getInstance().setSelectedPoint(pointSelected);
                drawPanel.invalidate();

                MessageDialog dlg = new MessageDialog(AppHelper.currentActivity, R.string.string_prompt, R.string.dialog_message_stakeout_this_object, R.string.button_ok, R.string.button_cancel);
                dlg.setCancelable(false);
                dlg.setListener(new MessageDialog.OnButtonClickListener() {
                    @Override
                    public void onPositiveClick(View view, DialogInterface dialog, int id) {
                        EntityRecord pointSelected = CadDataManager.getInstance().getSelectedPoint();
                        if(pointSelected == null) {
                            return;
                        }

                        CadDataManager.getInstance().clearSelection();

                        ElementStakeoutController.getInstance().setLineData(pointSelected.bounds);
                        drawPanel.invalidate();
                    }

                    @Override
                    public void onNegativeClick(View view, DialogInterface dialog, int id) {
                        CadDataManager.getInstance().clearSelection();
                        drawPanel.invalidate();
                    }
                });
                dlg.show();
            }
        }
    }

    private void confirmStakeoutObject(PointEntity nearestPoint) {
        PointEntity2 currentStakeoutPoint = StakeoutPointManager.getInstance().getSelectedPoint();
        // 如果点了已经在放样的点，就不提示了
        if (currentStakeoutPoint == null || nearestPoint != currentStakeoutPoint) {
            String stakeOutThisObject = AppHelper.getStringById(R.string.dialog_message_stakeout_object);
            String showMessageText = TextUtil.format2(stakeOutThisObject, nearestPoint.getName());
            MessageDialog commandDialog = new MessageDialog(AppHelper.currentActivity, AppHelper.getStringById(R.string.string_prompt), showMessageText, AppHelper.getStringById(R.string.button_ok), AppHelper.getStringById(R.string.button_cancel));
            commandDialog.setListener(new MessageDialog.OnButtonClickListener() {
                @Override
                public void onPositiveClick(View v, DialogInterface dialog, int id) {
                    onStakeoutPoint(nearestPoint);
                }

                @Override
                public void onNegativeClick(View v, DialogInterface dialog, int id) {}
            });
            commandDialog.show();
        }
    }

    private void setFunctionInfoIcon(int nIconId) {
        // Reads the function-info text view and shows the given icon to its left.
        TextView textViewFunctionInfo = (TextView) findViewById(R.id.text_function_info);
        try {
            Drawable drawable = getResources().getDrawable(nIconId);
            // The icon is drawn as a 40 dp square. setCompoundDrawables uses the drawable's bounds
            // as given, so bounds must be set first.
            int drawableSize = (int)AppHelper.dpToPx(MainCadStakeoutActivity.this, 40);
            drawable.setBounds(0, 0, drawableSize, drawableSize);
            textViewFunctionInfo.setCompoundDrawables(drawable, null, null, null);
        }
        catch (Exception e) {
            textViewFunctionInfo.setCompoundDrawables(null, null, null, null);
        }
    }

	private boolean			flagM = false;

	private void applyWorkMode(WorkMode mode) {
		SurveyManager.getInstance().setWorkMode(mode);
		GisLayerManager.getInstance().setWorkMode(mode);
		GisLayerManager.getInstance().loadLayers();

		// The local stack never holds the same mode twice in a row. Re-entering the current mode
		// adds nothing, so the size check on the top menu is not inflated.
		if (workModeStack.size() > 0) {
			if (mode != workModeStack.get(workModeStack.size() - 1)) {
				workModeStack.add(mode);
			}
		} else {
			workModeStack.add(mode);
		}

		// 顶部菜单开关
		if (AppHelper.getConfig() == AppId.APP_ID_SURVEY_K_PAD) {
			setViewVisibility(R.id.linearLayout_MenuTop, mode == WorkMode.WORK_MODE_STAKEOUT_MOUNTAIN ? View.VISIBLE : View.GONE);
		} else {
			// Outside the K pad config, the top menu shows for mountain stakeout, or once more
			// than one mode has been entered and the mode is not plain map point selection.
			setViewVisibility(R.id.linearLayout_MenuTop, (mode != WorkMode.WORK_MODE_STAKEOUT_MOUNTAIN && (workModeStack.size() <= 1 || mode == WorkMode.WORK_MODE_SELECT_MAP_POINT)) ? View.GONE : View.VISIBLE);
		}

		// Analytics are reported only after the app has initialized, and never for select modes.
		if (ProgramApplication.initialized && !mode.isSelectMode()) {
			HashMap<String, String> hashEvent = new HashMap<>();
			hashEvent.put("mode", mode.toString());
			MobclickAgent.onEvent(this, "survey", hashEvent);
		}

		// CAD鼠标处理
		if (WorkMode.WORK_MODE_STAKEOUT_POINT == mode) {
			drawPanel.setClickMode(ScreenClickMode.MODE_CLICK_STAKE_POINT_SELECT);
		} else {
			drawPanel.pushClickMode(ScreenClickMode.MODE_CLICK_STAKE_POINT_SELECT);
		}

		if (WorkMode.WORK_MODE_STAKEOUT_LINE == mode) {
			drawPanel.setClickMode(ScreenClickMode.MODE_CLICK_STAKE_LINE_SELECT);
		} else {
			// Line selection is popped only when it is the current click mode, so other modes on
			// the stack are left alone.
			if (ScreenClickMode.MODE_CLICK_STAKE_LINE_SELECT == drawPanel.getScreenClickMode()) {
				drawPanel.popClickMode();
			}
		}

		if (WorkMode.WORK_MODE_STAKEOUT_OBJECT == mode) {
			drawPanel.setClickMode(ScreenClickMode.MODE_CLICK_STAKE_OBJECT_SELECT);
		} else {
			drawPanel.pushClickMode(ScreenClickMode.MODE_CLICK_STAKE_OBJECT_SELECT);
		}

		if (mode == WorkMode.WORK_MODE_CAD_EDIT) {
			drawPanel.setClickMode(ScreenClickMode.MODE_CLICK_SCREEN_SELECT_ENTITY);
		} else {
			drawPanel.pushClickMode(ScreenClickMode.MODE_CLICK_SCREEN_SELECT_ENTITY);
		}

		// Leaving screen point selection turns off screen CAD point catching before the MX catch
		// mode is set, so the two catch paths are not both active.
		if (mode == WorkMode.WORK_MODE_CAD_FUNCTION || mode == WorkMode.WORK_MODE_STAKEOUT_MOUNTAIN || mode == WorkMode.WORK_MODE_STAKEOUT_CATCH_POINT) {
			if (ScreenClickMode.MODE_CLICK_SCREEN_SELECT_POINT == drawPanel.getScreenClickMode()) {
				drawPanel.popClickMode();
				drawPanel.setScreenCatchCadPoint(false);
			}
			drawPanel.setClickMode(ScreenClickMode.MODE_CLICK_MX_CAD_CATCH_STAKE_POINT);
		} else {
			drawPanel.pushClickMode(ScreenClickMode.MODE_CLICK_MX_CAD_CATCH_STAKE_POINT);
		}

		CustomCompass compass = findViewById(R.id.compassState);

		// Info点击事件
		View infoPanel = findViewById(R.id.custom_display_info_view);
		// The info panel opens survey settings for the current work mode on every config except
		// the singular pad. The result comes back under the survey setting function id.
		if (AppHelper.getConfig() != AppId.APP_ID_SURVEY_SINGULAR_PAD) {
			infoPanel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(MainCadStakeoutActivity.this, SurveySettingActivity.class);
					intent.putExtra("SurveyWorkMode", getWorkMode().getCode());
					intent.putExtra("DisplayView", true);
					startActivityForResult(intent, FunctionType.FUNCTION_TYPE_SURVEY_SETTING.getId());
				}
			});
		}

		// 添加事件
		setViewClickListener(R.id.linearLayout_FunctionValue, this);

		setViewClickListener(R.id.button_function_cancel, this);
		setViewClickListener(R.id.button_function_undo, this);
		setViewClickListener(R.id.button_function_value_ok, this);
		setViewClickListener(R.id.button_function_value_library, this);
		setViewClickListener(R.id.button_function_finish, this);

		setViewClickListener(R.id.button_selected_cancel, this);
		setViewClickListener(R.id.button_selected_extract, this);
		setViewClickListener(R.id.button_selected_details, this);
		setViewClickListener(R.id.button_selected_delete, this);
		setViewClickListener(R.id.button_selected_edit, this);
		setViewClickListener(R.id.button_selected_distance, this);
		setViewClickListener(R.id.button_selected_stakeout, this);

		if (mode == WorkMode.WORK_MODE_STAKEOUT_OBJECT) {
			// With enter confirmation on, the record row is hidden in object stakeout.
			setViewVisibility(R.id.linearLayout_Record, PointSurveyConfig.getInstance().isEnterConfirmEnabled() ? View.GONE : View.VISIBLE);
			setViewVisibility(R.id.linearLayout_Road, View.VISIBLE);
			setViewVisibility(R.id.linearLayout_SurveySettings, View.GONE);

			initStakeoutControls();
		} else if (mode.isSelectMode()) {
			compass.setNorthUp(false);
			// This runs after every click mode step above, so in select modes screen point
			// selection is the final click mode.
			drawPanel.setClickMode(ScreenClickMode.MODE_CLICK_SCREEN_SELECT_POINT);

			setViewVisibility(R.id.linearLayout_Right, View.GONE);
			setViewText(R.id.custom_title_text_title, getString(R.string.title_coordinate_select));
			if (infoPanel.getVisibility() == View.VISIBLE) {
				infoPanel.setVisibility(View.GONE);
				setViewVisibility(R.id.custom_title_text_title, View.VISIBLE);
				setViewVisibility(R.id.linearLayout_RTK, View.GONE);
				setViewVisibility(R.id.linearLayout_SurveySettings, View.GONE);
				setViewVisibility(R.id.linearLayout_Record, View.GONE);
				setViewVisibility(R.id.imageButton_Record, View.INVISIBLE);
				setViewVisibility(R.id.linearLayout_Road, View.GONE);
				View insState = findViewById(R.id.linearLayout_ins_state);
				// Views already GONE stay GONE. Only shown ones become INVISIBLE, which keeps
				// their space and lets the restore branch bring back just these.
				if(insState.getVisibility() != View.GONE) insState.setVisibility(View.INVISIBLE);
				View imuBtn = findViewById(R.id.imageButton_Imu);
				if(imuBtn.getVisibility() != View.GONE) imuBtn.setVisibility(View.INVISIBLE);
				View saveLineBtn = findViewById(R.id.imageButton_Save);
				if(saveLineBtn.getVisibility() != View.GONE) saveLineBtn.setVisibility(View.INVISIBLE);
				updateButtonWords();
			}
			
			// The multi-select buttons, including OK, are wired only for point list and range
			// selection.
			if (getWorkMode() == WorkMode.WORK_MODE_SELECT_MAP_POINT_LIST || getWorkMode() == WorkMode.WORK_MODE_SELECT_MAP_POINT_RANGE) {
				setViewClickListener(R.id.button_multi_selected_cancel, this);
				setViewClickListener(R.id.button_multi_selected_undo, this);
				setViewClickListener(R.id.button_multi_selected_delete, this);
				setViewClickListener(R.id.button_multi_selected_reverse, this);

				setViewVisibility(R.id.button_multi_selected_ok, View.VISIBLE);
				setViewClickListener(R.id.button_multi_selected_ok, this);
			}

			// In select modes the stakeout button confirms the chosen point, so it is labelled OK.
			setViewText(R.id.button_selected_stakeout, getString(R.string.button_ok));

		} else {
			// Drops the screen point selection left by an earlier select mode, so map clicks go
			// back to the stakeout handlers.
			if (ScreenClickMode.MODE_CLICK_SCREEN_SELECT_POINT == drawPanel.getScreenClickMode()) {
				drawPanel.popClickMode();
			}

			if (mode == WorkMode.WORK_MODE_CAD_FUNCTION || mode == WorkMode.WORK_MODE_STAKEOUT_MOUNTAIN) {
				setViewVisibility(R.id.linearLayout_Right, View.VISIBLE);

				setViewClickListener(R.id.button_multi_selected_cancel, this);
				setViewClickListener(R.id.button_multi_selected_undo, this);
				// In CAD function and mountain modes the undo button clears, so it is relabelled.
				setViewText(R.id.button_multi_selected_undo, getString(R.string.button_clear));

				setViewClickListener(R.id.button_multi_selected_delete, this);
				setViewClickListener(R.id.button_multi_selected_reverse, this);
			}

			setViewVisibility(R.id.linearLayout_Road, View.GONE);
			compass.setNorthUp(!AppHelper.isTpsDevice());
			if (infoPanel.getVisibility() == View.GONE) {
				infoPanel.setVisibility(View.VISIBLE);
				setViewVisibility(R.id.custom_title_text_title, View.GONE);
				setViewVisibility(R.id.linearLayout_RTK, View.VISIBLE);
				setViewVisibility(R.id.linearLayout_SurveySettings, View.VISIBLE);

				setViewVisibility(R.id.imageButton_Record, View.VISIBLE);
				View insState1 = findViewById(R.id.linearLayout_ins_state);
				// Restores only the views that the select branch made INVISIBLE. GONE views stay
				// hidden.
				if(insState1.getVisibility() != View.GONE) insState1.setVisibility(View.VISIBLE);
				View imuBtn1 = findViewById(R.id.imageButton_Imu);
				if(imuBtn1.getVisibility() != View.GONE) imuBtn1.setVisibility(View.VISIBLE);
				View saveLineBtn1 = findViewById(R.id.imageButton_Save);
				if(saveLineBtn1.getVisibility() != View.GONE) saveLineBtn1.setVisibility(View.VISIBLE);
				updateButtonWords();
			}
			setViewVisibility(R.id.linearLayout_SurveySettings, View.VISIBLE);
			setViewVisibility(R.id.linearLayout_Record, View.VISIBLE);
		}

		refreshNameAndCode();
		handleEvent(FunctionDispatcher.EventType.EVENT_TYPE_REFRESH_MENU);
		handleEvent(FunctionDispatcher.EventType.EVENT_TYPE_REFRESH_DISPLAY);

		UnitType unitType = ProjectManager.getInstance().getLengthUnit();
		AntennaHeight antennaHeight = AntennaConfig.getInstance();

		// 天线高
		if (findViewById(R.id.linearLayout_MeasureHeight).getVisibility() == View.VISIBLE) {
			antennaHeight.getHeightType().getLabel();
			setViewUnitValue(R.id.editText_MeasureHeight, antennaHeight.getHeightValue());
		} else {
			// 天线高
			ImageView imageView = findViewById(R.id.imageView_AntennaImage);
			String antennaString;
			if (AppHelper.isTpsDevice()) {								//TPS专用处理
				TargetType targetType = TpsAntennaSettings.getInstance().type;
				imageView.setBackgroundResource(targetType.getIconResId());
				antennaString = TextUtil.formatDoubleAuto(unitType.fromMeters(TpsAntennaSettings.getInstance().getDistance()), true) + unitType.getSuffix();
				// Only prism targets carry a prism constant, and it is always shown in millimetres
				// whatever the project unit.
				if (targetType == TargetType.TYPE_TARGET_PRISM || targetType == TargetType.TYPE_TARGET_REMOTE_PRISM) {
					antennaString += ("," + TextUtil.formatDoubleAuto(TpsAntennaSettings.getInstance().getConstant(), true) + "mm");
				}
			} else {
				imageView.setBackgroundResource(antennaHeight.getHeightType().getIconResId());
				if (AppHelper.getConfig().isAntennaTypeDisplayed()) {
					  antennaString = TextUtil.format2("%s%s[%s]", TextUtil.formatDoubleAuto(unitType.fromMeters(antennaHeight.getHeightValue()), true), unitType.getSuffix(), antennaHeight.getHeightType().getLabel());
				} else {
					// Shows the entered height plus the correction to the calculated height. For
					// example, 1.500 entered and 1.562 calculated show 1.5 followed by a 0.062
					// correction, both in project units.
					antennaString = TextUtil.format2("%s+%s%s", TextUtil.formatDoubleAuto(unitType.fromMeters(antennaHeight.getHeightValue()), true), TextUtil.formatDouble(unitType.fromMeters(antennaHeight.getCalculatedHeight() - antennaHeight.getHeightValue())), unitType.getSuffix());
				}
			}
			setViewText(R.id.textView_AntennaValue, antennaString);
		}

		// 天线高
		{
			ImageView imageView = findViewById(R.id.imageView_Antenna);
			String antennaString = "";
			if (AppHelper.isTpsDevice()) {		//TPS专用处理
				imageView.setBackgroundResource(TpsAntennaSettings.getInstance().type.getIconResId());
				antennaString = TextUtil.format2("%s%s", TextUtil.formatDoubleAuto(unitType.fromMeters(TpsAntennaSettings.getInstance().getDistance()), true), unitType.getSuffix());
			} else {
				imageView.setBackgroundResource(antennaHeight.getHeightType().getIconResId());
				antennaString = TextUtil.format2("%s%s", TextUtil.formatDoubleAuto(unitType.fromMeters(antennaHeight.getHeightValue()), true), unitType.getSuffix());
			}
			setViewText(R.id.textView_Antenna, antennaString);
		}
	}

	private void updateFunctionValueInput(ElementType elementType) {
		EditText editTextValue = findViewById(R.id.text_function_value);
		if (editTextValue == null)
			return;
		
		String value = editTextValue.getText().toString();

		switch (elementType) {
			case ELEMENT_TYPE_LENGTH:
			case ELEMENT_TYPE_ANGLE:
				editTextValue.setVisibility(View.VISIBLE);
				editTextValue.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);

				try {
					// Text that does not parse for the new numeric type is cleared. Empty text
					// also throws here, which leaves it empty. An integer type clears a decimal
					// such as 1.5.
					Double.valueOf(value);
				} catch (NumberFormatException e) {
					editTextValue.setText("");
				}
				break;
			case ELEMENT_TYPE_NUMBER:
				editTextValue.setVisibility(View.VISIBLE);
				editTextValue.setInputType(InputType.TYPE_CLASS_NUMBER);

				try {
					Integer.valueOf(value);
				} catch (NumberFormatException e) {
					editTextValue.setText("");
				}
				break;
			case ELEMENT_TYPE_TEXT:
				editTextValue.setVisibility(View.VISIBLE);
				editTextValue.setInputType(InputType.TYPE_CLASS_TEXT);
				break;
			default:				
				editTextValue.setVisibility(View.GONE);				
				editTextValue.setInputType(InputType.TYPE_CLASS_TEXT);
				break;
		}

		// The OK button follows the value box, so types with no typed value show no OK button.
		setViewVisibility(R.id.button_function_value_ok, editTextValue.getVisibility());
		setViewVisibility(R.id.button_function_value_library, (elementType == ElementType.ELEMENT_TYPE_POINT) ? View.VISIBLE : View.GONE);
		// Skip is always hidden here. refreshFunctionPanel may show it again afterwards, so that
		// call has to come after this one.
		setViewVisibility(R.id.button_function_value_skip, View.GONE);
	}

	/**
	 * 保存功能界面控件的相关状态并关闭界面
	 */
	private void saveAndFinish() {
		// A laser that is still switched on is handled by running the laser power function before
		// leaving.
		if (FunctionType.FUNCTION_TYPE_LASER_POWER.isLaserEnabled()) {
			FunctionDispatcher.getInstance().executeFunction(FunctionType.FUNCTION_TYPE_LASER_POWER.getId());
		}

		drawPanel.clearSavedRange();
		PointSurveyConfig.getInstance().setEnableSurveyCheck(false);
		CodeLibraryManager.getInstance().load();
		FloatWindowManager.getInstance().hideFloat(this);

		// 记录按钮的位置
		ImageButton btnRecord = findViewById(R.id.imageButton_Record);
		Rect rectgle= new Rect();
		Window window= getWindow();
		window.getDecorView().getWindowVisibleDisplayFrame(rectgle);
		// Stores the record button's centre as a fraction of the visible window frame. The centre
		// is cut to a whole pixel before dividing, so left 900 and right 1001 give 950, and a 1000
		// px wide frame gives 0.95.
		float percentX = (float)((btnRecord.getRight() + btnRecord.getLeft())/ 2 )/ rectgle.width();
		float percentY = (float)((btnRecord.getBottom() + btnRecord.getTop())/ 2 ) / rectgle.height();

		SystemConfig.getInstance().setSurveyRecordPercentX(percentX);
		SystemConfig.getInstance().setSurveyRecordPercentY(percentY);
		SystemConfig.getInstance().saveConfig();

		// Callbacks and listeners are detached before finishing, so the shared managers no longer
		// call into this activity.
		if (RecordBase.getInstance() != null) {
			RecordBase.getInstance().setViewCallback(null);
		}
		
		TpsSurveyRecorder.getInstance().setViewCallback(null);

		// Puts the location cache back on the general offset correction config when stakeout ends.
		LiveLocationCache.getInstance().setCoordTransform(OffsetPointCorrectConfig.getInstance());
		
		FunctionDispatcher.getInstance().setListener(null);
		drawPanel.setPanelCallback(null);
		
		// Stake points are saved and entity states reset before the activity closes.
		StakeoutPointManager.getInstance().saveStakePoints();
		CadDataManager.getInstance().resetEntityStates();
		
		super.finish();
	}

	/**
	 * 刷新功能浮窗
	 */
	private void refreshFunctionPanel() {
		drawPanel.invalidate();

		// 绘图工具浮窗
		if (ToolManager.getInstance().hasTool()) {
			setViewVisibility(R.id.linearLayout_FunctionValue, View.VISIBLE);

			updateFunctionValueInput(ToolManager.getInstance().getElementType());
            if (ToolManager.getInstance().isReady()) {
                setViewVisibility(R.id.button_function_finish, View.VISIBLE);
            } else {
                setViewVisibility(R.id.button_function_finish, View.GONE);
            }

			// Rectangle and two-point angle tools show skip instead of the library button once
			// exactly one element has been entered.
			if ((ToolManager.getInstance().getEntityType() == EntityType.ENTITY_TYPE_RECT_DRAW || ToolManager.getInstance().getEntityType() == EntityType.ENTITY_TYPE_TOOLS_RECT_OFFSET_POINT ||
					ToolManager.getInstance().getEntityType() == EntityType.ENTITY_TYPE_TOOLS_2PT_LINE_ANGLE) &&
					ToolManager.getInstance().getElementCount() == 1) {
				setViewVisibility(R.id.button_function_value_library, View.GONE);
				setViewVisibility(R.id.button_function_value_skip, View.VISIBLE);
			}

			if (ToolManager.getInstance().hasProgress()) {
				setViewVisibility(R.id.button_function_undo, View.VISIBLE);
			} else {
				setViewVisibility(R.id.button_function_undo, View.GONE);
			}
			
			setViewText(R.id.text_function_info, ToolManager.getInstance().getPromptText(this));
		}
		// 编辑浮窗
		else if (CadDataManager.getInstance().hasEntity()) {
			setViewVisibility(R.id.linearLayout_FunctionValue, View.VISIBLE);
			
			updateFunctionValueInput(CadDataManager.getInstance().getEntityType());
            if (CadDataManager.getInstance().isEntityEditable()) {
                setViewVisibility(R.id.button_function_finish, View.VISIBLE);
            } else {
                setViewVisibility(R.id.button_function_finish, View.GONE);
            }

			if (CadDataManager.getInstance().hasEditedVertices()) {
				setViewVisibility(R.id.button_function_undo, View.VISIBLE);
			} else {
				setViewVisibility(R.id.button_function_undo, View.GONE);
			}

			// Unsaved entity edits replace the entity description with the finish prompt.
			if(CadDataManager.getInstance().hasPendingChanges()){
				setViewText(R.id.text_function_info, getString(R.string.cad_entity_state_finish));
			} else {
				setViewText(R.id.text_function_info, CadDataManager.getInstance().getEntityDescription(this));
			}
		}
		// GIS feature being measured: Finish once it has enough vertices
		else if (getWorkMode().isGisMode() && GisLayerManager.getInstance().hasCurrentEntityList()) {
			setViewVisibility(R.id.linearLayout_FunctionValue, View.GONE);
			setViewVisibility(R.id.button_function_undo, View.GONE);
			setViewVisibility(R.id.button_function_finish, GisLayerManager.getInstance().hasRedoable() ? View.VISIBLE : View.GONE);
			setViewText(R.id.text_function_info, GisLayerManager.getInstance().getCurrentLayer().getName());
		} else {
			setViewVisibility(R.id.linearLayout_FunctionValue, View.GONE);
		}
	}

	/**
	 * 更新name和code显示
	 */
	private void refreshNameAndCode() {
		setViewTextEx(R.id.editText_Name, SurveyManager.getInstance().getPointName(), true);
		setViewTextEx(R.id.editText_Code, SurveyManager.getInstance().getPointCode(), true);
	}

	private void refreshTitleAndCompass() {
		CustomCompass compass = findViewById(R.id.compassState);
		compass.invalidate();

		CustomSurveyTitle title = findViewById(R.id.customActivityTitle);
		title.updateStatusInfo();

		updateRecordButton();
		updateDisplayBar();
	}

	/**
	 * 刷新选中点按钮
	 */
	private void refreshSelectionButtons() {
		EntityRecord entityRecord = CadDataManager.getInstance().getSelectedPoint();

		if (entityRecord != null) {
			setViewVisibility(R.id.linearLayout_SelectButton, View.VISIBLE);
			if (entityRecord.geometry.isVisible()) {
				if ((entityRecord.bounds instanceof CadCircle) || (entityRecord.bounds instanceof CadPointElement)) {
					setViewVisibility(R.id.button_selected_extract, View.VISIBLE);
				} else {
					setViewVisibility(R.id.button_selected_extract, View.GONE);
				}

				// Only MX CAD entities can be edited or deleted here. For other visible entities
				// both buttons are hidden.
				if(entityRecord.geometry instanceof MxCadEntity){
					// Any polyline can be edited except a plain CadLine.
					if((entityRecord.bounds instanceof PolylineElement) && !(entityRecord.bounds instanceof CadLine)){
						setViewVisibility(R.id.button_selected_edit, View.VISIBLE);
					} else {
						setViewVisibility(R.id.button_selected_edit, View.GONE);
					}
					
					setViewVisibility(R.id.button_selected_delete, View.VISIBLE);
				} else {
					setViewVisibility(R.id.button_selected_edit, View.GONE);
					setViewVisibility(R.id.button_selected_delete, View.GONE);
				}
			} else {
				// A selected entity whose geometry is hidden can always be deleted, but never
				// extracted.
				setViewVisibility(R.id.button_selected_delete, View.VISIBLE);
				setViewVisibility(R.id.button_selected_extract, View.GONE);

				if((entityRecord.bounds instanceof PolylineElement) && !(entityRecord.bounds instanceof CadLine)){
					setViewVisibility(R.id.button_selected_edit, View.VISIBLE);
				} else {
					setViewVisibility(R.id.button_selected_edit, View.GONE);
				}
			}

			if (getWorkMode() == WorkMode.WORK_MODE_CAD_FUNCTION) {
				// Distance is offered only in CAD function mode, for point entities, on basic
				// configs.
				setViewVisibility(R.id.button_selected_distance, (entityRecord.bounds instanceof PointEntity) && AppHelper.getConfig().isBasic() ? View.VISIBLE : View.GONE);
			} else {
				setViewVisibility(R.id.button_selected_distance, View.GONE);
			}
		} else {
			// With nothing selected, the MX selection is cleared as well, so the drawing does not
			// keep a highlight the buttons no longer show.
			MxFunction.doCommand(CadCommandType.COMMAND_TYPE_CAD_CLEAR_MX_SELECT.getCode());
			setViewVisibility(R.id.linearLayout_SelectButton, View.GONE);
		}

		if (findViewById(R.id.linearLayout_SelectButton).getVisibility() == View.VISIBLE) {			// 选择浮窗
			setViewVisibility(R.id.linearLayout_MenuBottom, View.GONE);

			// Layouts without the custom area hide recording and settings while the selection
			// panel is open.
			if (findViewById(R.id.linearLayout_Custom) == null) {
				setViewVisibility(R.id.linearLayout_Record, View.GONE);
				setViewVisibility(R.id.linearLayout_SurveySettings, View.GONE);
			}

			// Only on a white background (-1). Each taller panel height is
			// recorded, so the message is sent once per increase and not on every refresh.
			if(getDrawPanel().getScreenMapConvert().getPointDigits() == -1 && currentScale < drawPanel.getHeight()) {
				currentScale = drawPanel.getHeight();
				if (messageHandler != null) messageHandler.sendEmptyMessage(59);
			}
		} else {
			if(findViewById(R.id.linearLayout_Function).getVisibility() == View.VISIBLE){
				setViewVisibility(R.id.linearLayout_MenuBottom, View.GONE);
			} else {
				setViewVisibility(R.id.linearLayout_MenuBottom, View.VISIBLE);
			}

			if (getWorkMode() == WorkMode.WORK_MODE_STAKEOUT_OBJECT) {
				setViewVisibility(R.id.linearLayout_Record, PointSurveyConfig.getInstance().isEnterConfirmEnabled() ? View.GONE : View.VISIBLE);
				setViewVisibility(R.id.linearLayout_SurveySettings, View.GONE);
			} else {
				setViewVisibility(R.id.linearLayout_Record, View.VISIBLE);
				setViewVisibility(R.id.linearLayout_SurveySettings, View.VISIBLE);
			}
		}
	}

	/**
	 * CAD stakeout screen. Stake mode, offset type and mileage type are three linked dropdowns:
	 * choosing a mode refills offset types, and choosing an offset type refills mileage types.
	 */

  private void initStakeoutControls() {
    setViewVisibility(R.id.editText_Offset, View.VISIBLE);
    setViewVisibility(R.id.linearLayout_RoadBridge, View.GONE);

    // 桩间距设置
    setViewClickListener(R.id.imageButton_Setting, new View.OnClickListener() {
      public void onClick(View v) {
        // While the move lock is active, taps on these controls do nothing.
        if (FunctionType.FUNCTION_TYPE_MOVE_LOCK.isActive()) {
          return;
        }

        LinearLayout linearlayoutMessage = (LinearLayout)(getLayoutInflater().inflate(R.layout.layout_pile_interval, null));
        final CustomCheckButton checkButtonI = (CustomCheckButton)linearlayoutMessage.findViewById(R.id.checkButton_IncludeKeyPoint);
        checkButtonI.setChecked(CadStakeoutConfig.getInstance().isIncludeKeyPoint());
        final CustomEditTextLayout editTextI = (CustomEditTextLayout)linearlayoutMessage.findViewById(R.id.editText_PileInterval);
        // Shown with the project's distance decimal places.
        editTextI.setFormattedUnitValue(CadStakeoutConfig.getInstance().getStakePileInterval(), SystemConfig.getInstance().getDistanceDecimal());

        MessageDialog messageDialog = new MessageDialog(AppHelper.currentActivity, linearlayoutMessage, getString(R.string.title_setting), getString(R.string.button_ok), getString(R.string.button_no));
        messageDialog.setListener(new MessageDialog.OnButtonClickListener() {
          @Override
          public void onPositiveClick(View btn, DialogInterface dialog, int which) {
            // Settings are stored only on OK. Cancel discards the edited values.
            CadStakeoutConfig.getInstance().setIncludeKeyPoint(checkButtonI.isChecked());
            CadStakeoutConfig.getInstance().setStakePileInterval(editTextI.getUnitDoubleValue());
            CadStakeoutConfig.getInstance().save();
          }

          @Override
          public void onNegativeClick(View btn, DialogInterface dialog, int which) {}
        });
        messageDialog.show();
      }
    });

    // 里程定位
    findViewById(R.id.linearLayout_Mileage).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (FunctionType.FUNCTION_TYPE_MOVE_LOCK.isActive()) {
          return;
        }

        // Only point stakeout offers node picking. Other stake types ignore the tap.
        switch (ElementStakeoutController.getInstance().getStakeType()) {
          case ROAD_STAKE_TYPE_POINT: {
            ArrayList<tagStakeNode>         stakeNodeList = new ArrayList<>();
            ElementStakeoutController.getInstance().copyStakeNodes(stakeNodeList);

            ArrayList<String> strStakeNodeList = new ArrayList<>();
            for (int i = 0; i < stakeNodeList.size(); i++) {
              strStakeNodeList.add(stakeNodeList.get(i).getName());
            }

            CustomInputActivity.InputIntentBuilder builder = new CustomInputActivity.InputIntentBuilder(AppHelper.currentActivity);
            builder.title(AppHelper.getStringById(R.string.cad_element_type_select_point));
            builder.mode(2);
            builder.valueList(strStakeNodeList);
            builder.listener(new CustomInputActivity.ResultListener() {
              @Override
              public void onResult(String description, int nPos) {
                // nPos indexes the name list, which was built in the same order as the copied
                // stake nodes, so it is also the node index.
                ElementStakeoutController.getInstance().selectNode(nPos);
              }
            });
            builder.show();
          }
          break;
          default:
            break;
        }
      }
    });

    // 边坡设置
    findViewById(R.id.linearLayout_StakeItem).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (FunctionType.FUNCTION_TYPE_MOVE_LOCK.isActive()) {
          return;
        }
        switch(ElementStakeoutController.getInstance().getStakeType())
        {
          case ROAD_STAKE_TYPE_CROSS_SECTION:
          {
            Intent intent = new Intent(AppHelper.currentActivity, CustomSectionManageActivity.class);
            intent.putExtra("SurveyWorkMode", SurveyManager.getInstance().getWorkMode().getCode());
            // The function id doubles as the request code, so the result can be matched when it
            // comes back.
            startActivityForResult(intent, FunctionType.FUNCTION_TYPE_STAKE_CUSTOM_CROSS_SECTION_LIBRARY.getId());
          }
            break;
          case ROAD_STAKE_TYPE_CONICAL_SLOPE:
          {
            // Excavation settings open without a result callback.
            final Intent intent = new Intent(AppHelper.currentActivity, ExcavationStakeSettingActivity.class);
            startActivity(intent);
          }
            break;
          default:
            break;
        }
      }
    });


    ((CustomEditText)findViewById(R.id.editText_Mileage)).addTextChangedListener(new TextWatcher() {
      @Override
      public void afterTextChanged(Editable arg0) {
        // Runs on every text change, so the interval is re-applied after each keystroke, including
        // on partial input.
        ElementStakeoutController.getInstance().applyInterval(getViewUnitValue(R.id.editText_Mileage));
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {}
    });
    setViewUnitValue(R.id.editText_Mileage, ElementStakeoutController.getInstance().getStakeDistance());



    ((CustomEditText)findViewById(R.id.editText_Offset)).addTextChangedListener(new TextWatcher() {
      @Override
      public void afterTextChanged(Editable arg0) {
        // Like the mileage field, every edit pushes the offset straight to the controller.
        ElementStakeoutController.getInstance().setOffsetValue(getViewUnitValue(R.id.editText_Offset));
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {}
    });
    setViewUnitValue(R.id.editText_Offset, ElementStakeoutController.getInstance().getOffsetValue());

    CustomDropDownSpinner customDropDownSpinnerMileageType = (CustomDropDownSpinner) findViewById(R.id.dropDownSpinnerMileageType);
    customDropDownSpinnerMileageType.clear();
    customDropDownSpinnerMileageType.setOnSelectListener(new CustomDropDownSpinner.OnSelectListener() {
      @Override
      public void onSelected(View view, String strText, int id) {
        // Mileage types 1, 3 and 4 take a typed value. Only type 1 also has the pile-interval
        // settings button. Type 2 uses the node picker instead.
        setViewVisibility(R.id.editText_Mileage, (id == 1 || id == 3 || id == 4) ? View.VISIBLE : View.GONE);
        setViewVisibility(R.id.imageButton_Setting, (id == 1) ? View.VISIBLE : View.GONE);
        setViewVisibility(R.id.linearLayout_Mileage, (id == 2) ? View.VISIBLE : View.GONE);
        ElementStakeoutController.getInstance().setLayoutMode(id);

        // The offset row exists only for point stakeout and is hidden while offset mode is 0.
        if (ElementStakeoutController.getInstance().getStakeType() == RoadStakeType.ROAD_STAKE_TYPE_POINT) {
          setViewVisibility(R.id.linearLayout_Offset, ElementStakeoutController.getInstance().getOffsetMode() == 0 ? View.GONE : View.VISIBLE);
        }
      }
    });
    customDropDownSpinnerMileageType.setSelectedId(ElementStakeoutController.getInstance().getEffectiveLayoutMode());

    CustomDropDownSpinner customDropDownSpinnerStakeType = (CustomDropDownSpinner) findViewById(R.id.dropDownSpinnerStakeType);
    customDropDownSpinnerStakeType.setOnSelectListener(new CustomDropDownSpinner.OnSelectListener() {


      @Override
      public void onSelected(View view, String strText, int id) {
        if (ElementStakeoutController.getInstance().getStakeType() == RoadStakeType.ROAD_STAKE_TYPE_POINT) {
          setViewVisibility(R.id.linearLayout_Offset, (id == 0) ? View.GONE : View.VISIBLE);
        }

        ElementStakeoutController.getInstance().setOffsetMode(id);

        CustomDropDownSpinner customDropDownSpinnerMileageType = (CustomDropDownSpinner) findViewById(R.id.dropDownSpinnerMileageType);
        customDropDownSpinnerMileageType.clear();
        // Offset mode 3 has no mileage type 0. Mileage type 2 (pick a node) is offered only when
        // there are several stakes. The item ids stay fixed, so the visibility rules in the
        // mileage listener still apply.
        if(3 != id)
        {
          customDropDownSpinnerMileageType.addItem(getString(R.string.string_pile_type_0), 0);
        }
        customDropDownSpinnerMileageType.addItem(getString(R.string.string_pile_type_1), 1);
        if (ElementStakeoutController.getInstance().hasMultipleStakes()) {
          customDropDownSpinnerMileageType.addItem(getString(R.string.string_pile_type_3), 2);
        }
        customDropDownSpinnerMileageType.addItem(getString(R.string.string_pile_type_4), 3);
        customDropDownSpinnerMileageType.addItem(getString(R.string.string_pile_type_5), 4);

        // The list was just rebuilt, so the effective mode is selected again against the new
        // items.
        customDropDownSpinnerMileageType.setSelectedId(ElementStakeoutController.getInstance().getEffectiveLayoutMode());

        CustomDropDownSpinner customDropDownSpinnerOffsetType = (CustomDropDownSpinner) findViewById(R.id.dropDownSpinnerOffsetType);
        customDropDownSpinnerOffsetType.clear();
        customDropDownSpinnerOffsetType.addItem(getString(R.string.string_offset_distance), 0);
        // Only one offset type is ever added here, so the dropdown arrow is always hidden.
        customDropDownSpinnerOffsetType.setHideImageView(customDropDownSpinnerOffsetType.getItemCount() == 1);
        customDropDownSpinnerOffsetType.setSelectedId(0);
      }
    });
    customDropDownSpinnerStakeType.setSelectedId(ElementStakeoutController.getInstance().getOffsetMode());

    CustomDropDownSpinner customDropDownSpinnerStakeMode = (CustomDropDownSpinner) findViewById(R.id.dropDownSpinnerStakeMode);
    customDropDownSpinnerStakeMode.clear();
    customDropDownSpinnerStakeMode.addItem(getString(R.string.main_menu_survey_road_stakeout_point), RoadStakeType.ROAD_STAKE_TYPE_POINT.getValue());
    // Point-only configurations offer just point stakeout. Excavation stakeout also needs the line
    // data to be a closed polyline.
    if (!AppHelper.getConfig().isRoadStakePointOnly()) {
      customDropDownSpinnerStakeMode.addItem(getString(R.string.main_menu_survey_slope_stakeout), RoadStakeType.ROAD_STAKE_TYPE_CROSS_SECTION.getValue());

      DrawableElement entity = ElementStakeoutController.getInstance().getLineData();
      if (entity instanceof PolylineElement) {
        if (((PolylineElement)entity).isClosed())
          customDropDownSpinnerStakeMode.addItem(getString(R.string.main_menu_survey_excavation_stakeout), RoadStakeType.ROAD_STAKE_TYPE_CONICAL_SLOPE.getValue());
      }
    }
    customDropDownSpinnerStakeMode.setOnSelectListener(new CustomDropDownSpinner.OnSelectListener() {
      @Override
      public void onSelected(View view, String strText, int id) {
        // Item ids were added as RoadStakeType values, so the id maps straight back to the stake
        // type.
        RoadStakeType stakeType = RoadStakeType.fromValue(id);
        ElementStakeoutController.getInstance().setStakeType(stakeType);
        CustomDropDownSpinner moStakeType = (CustomDropDownSpinner)findViewById(R.id.dropDownSpinnerStakeType);
        // Both dependent dropdowns are emptied. For cross-section and conical-slope modes they
        // stay empty and are hidden or replaced by the stake-item row.
        moStakeType.clear();
        CustomDropDownSpinner moMileageType = (CustomDropDownSpinner)findViewById(R.id.dropDownSpinnerMileageType);
        moMileageType.clear();
        switch (stakeType) {
          case ROAD_STAKE_TYPE_POINT: {
            moStakeType.addItem(getString(R.string.string_stake_type_0), 0);
            moStakeType.addItem(getString(R.string.string_stake_type_1), 1);
            moStakeType.addItem(getString(R.string.string_stake_type_2), 2);
            moStakeType.addItem(getString(R.string.string_stake_type_3), 3);
            // Four items are always added here, so the dropdown is always visible and a selection
            // is always made.
            moStakeType.setVisibility(moStakeType.getItemCount() > 0 ? View.VISIBLE : View.GONE);
            if (moStakeType.getItemCount() > 0) {
              moStakeType.setSelectedId(ElementStakeoutController.getInstance().getOffsetMode());
            }
            setViewVisibility(R.id.linearLayout_Offset, (ElementStakeoutController.getInstance().getOffsetMode() == 0) ? View.GONE : View.VISIBLE);
            setViewVisibility(R.id.dropDownSpinnerStakeType, View.VISIBLE);
            setViewVisibility(R.id.linearLayout_RoadMileage, View.VISIBLE);
            setViewVisibility(R.id.linearLayout_StakeItem, View.GONE);
          }
            break;
          case ROAD_STAKE_TYPE_CROSS_SECTION:
          case ROAD_STAKE_TYPE_CONICAL_SLOPE:
          {
            setViewVisibility(R.id.dropDownSpinnerStakeType, View.GONE);
            setViewVisibility(R.id.linearLayout_RoadMileage, View.GONE);
            setViewVisibility(R.id.linearLayout_StakeItem, View.VISIBLE);
          }
            break;
          default:
            break;
        }

        // Runs after the visibility changes so the stake info matches the chosen mode.
        ElementStakeoutController.getInstance().updateStakeInfo();
      }
    });

    // The initial selection is made last, after all three dropdown listeners are registered.
    customDropDownSpinnerStakeMode.setSelectedId(ElementStakeoutController.getInstance().getStakeType().getValue());


  }

  //更新信息面板
  private void updateDisplayBar() {
    ((CustomInfoView) findViewById(R.id.custom_display_info_view)).invalidate();

    String source = "";
    switch (getWorkMode()) {
      case WORK_MODE_SURVEY:
        source = "";
        break;
      case WORK_MODE_STAKEOUT_POINT:
        source = TextUtil.format2("%s:", getString(R.string.string_display_bar_target));
        if (StakeoutPointManager.getInstance().getSelectedPoint() != null) {
          source += StakeoutPointManager.getInstance().getSelectedPoint().getName();
        }
        break;
      case WORK_MODE_STAKEOUT_LINE:
        source = TextUtil.format2("%s:", getString(R.string.string_display_bar_target));
        if (LineStakeout.getInstance().getActiveLine() != null) {
          source +=
              LineStakeout.getInstance().getActiveLine().getName();

          if (LineStakeout.getInstance().getCurrentNode() != null) {
            source += TextUtil.format2("(%s)", LineStakeout.getInstance().getCurrentNode().getName());
          }
        }
        break;
      case WORK_MODE_STAKEOUT_CURVE:
        source = TextUtil.format2("%s:", getString(R.string.string_display_bar_target));
        if (StakeoutCurveController.getInstance().getCurrentDesign() != null) {
          source += StakeoutCurveController.getInstance().getCurrentDesign().name;

          if (StakeoutCurveController.getInstance().getCurrentStakeNode() != null) {
            source +=
                TextUtil.format2("(%s)", StakeoutCurveController.getInstance().getCurrentStakeNode().getName());
          }
        }
        break;
      case WORK_MODE_STAKEOUT_TRIANGLE:
        source = TextUtil.format2("%s:", getString(R.string.string_display_bar_target));
        if (StakeTriangleController.getInstance().getCurrentItem() != null) {
          source += StakeTriangleController.getInstance().getCurrentItem().surfaceName;
        }
        break;
      case WORK_MODE_SURVEY_GIS:
      case WORK_MODE_SURVEY_POLYLINE:
      case WORK_MODE_CUSTOM_FUNCTION:
      case WORK_MODE_SURVEY_POLYGON:
        source = FunctionType.FUNCTION_TYPE_GIS_ENTITY_LIBRARY.getTitle();
        break;
      default:
        // Modes not listed above show the current CAD layer name.
        source = String.format("%s:%s", getString(R.string.label_map_layer), CadDataManager.getInstance().getCurrentLayer().getTypeName());
        break;
    }

    setViewText(R.id.textView_ModeValue, source);

    // The measure-height row is always hidden here.
    setViewVisibility(R.id.linearLayout_MeasureHeight, View.GONE);
  }

  /**
   * Icon precedence: recording shows stop. A TPS device shows the TPS icon. Otherwise, without a
   * recent valid fix the icon stays invalid. A positive tilt state picks one of the INS icons.
   * NMEA output picks the INS-false icon. After that the solution type decides fixed, float or
   * single.
   */
  private void updateRecordButton() {
    int iBtnId = R.drawable.main_menu_survey_record_invalid;
    ImageButton imageButton = (ImageButton) findViewById(R.id.imageButton_Record);
    if (imageButton.isSelected()) {
      iBtnId = R.drawable.main_menu_survey_record_stop;
    } else {
      if (AppHelper.isTpsDevice()) {
        setViewVisibility(R.id.linearLayout_ins_state, View.GONE);
        setViewVisibility(R.id.imageButton_Imu, View.GONE);
        // Follows the record button. INVISIBLE rather than GONE keeps the row's layout space when
        // recording is hidden.
        setViewVisibility(R.id.imageButton_Save, (getViewVisibility(R.id.imageButton_Record) == View.VISIBLE) ? View.VISIBLE : View.INVISIBLE);
        
        iBtnId = R.drawable.main_menu_survey_record_tps;
      } else {
        int nTiltState = LiveLocationCache.getInstance().getTiltState();
        
        setViewVisibility(R.id.imageButton_Save, View.GONE);
        // The IMU button appears only when the electronic bubble is off and the device is in
        // tilt-survey mode.
        if (electronBubbleOff && DeviceManager.getInstance().getTiltMode() == TiltMode.TiltSurvey) {
          setViewVisibility(R.id.imageButton_Imu, (getViewVisibility(R.id.imageButton_Record) == View.VISIBLE) ? View.VISIBLE : View.INVISIBLE);
        } else {
          setViewVisibility(R.id.imageButton_Imu, View.GONE);
        }
        if (nTiltState > 0) {
          setViewVisibility(R.id.linearLayout_ins_state, (getViewVisibility(R.id.imageButton_Record) == View.VISIBLE) ? View.VISIBLE : View.INVISIBLE);
        } else {
          setViewVisibility(R.id.linearLayout_ins_state, View.GONE);
        }

        // Caches the last tilt state so the status text is only rebuilt when it changes. The cache
        // starts at 0, so a state of 0 at startup never sets the text.
        if (pendingMessageCount != nTiltState) {
          pendingMessageCount = nTiltState;
          setViewText(R.id.text_ins_state, LiveLocationCache.getInstance().getInsStatusText(nTiltState));
        }
        
        if (LiveLocationCache.getInstance().isFixRecent() && LiveLocationCache.getInstance().getSolutionType() != FixType.FIX_TYPE_INVALID) {
          FixType nSolutionType = LiveLocationCache.getInstance().getSolutionType();
          if (nTiltState > 0) {
            // Bit 0x8000 is tested before 0x0002, so a state with both bits set shows the center
            // icon.
            if ((nTiltState & 0x8000) > 0) {
              iBtnId = R.drawable.main_menu_survey_ins_center;
            } else if ((nTiltState & 0x0002) > 0) {
              iBtnId = R.drawable.main_menu_survey_ins_true;
            } else {
              iBtnId = R.drawable.main_menu_survey_ins_false;
            }
          } else {
            if (DeviceLinkManager.getInstance().isNmeaRunning()) {
              iBtnId = R.drawable.main_menu_survey_ins_false;
            } else if (FixType.FIX_TYPE_FIXED == nSolutionType
                || nSolutionType == FixType.FIX_TYPE_PPP
                || nSolutionType == FixType.FIX_TYPE_FIXED_TAP) {
              iBtnId = R.drawable.main_menu_survey_record_fix;
            } else if (FixType.FIX_TYPE_FRTK == nSolutionType
                || nSolutionType == FixType.FIX_TYPE_FRTK_TAP
                || nSolutionType == FixType.FIX_TYPE_DGPS) {
              iBtnId = R.drawable.main_menu_survey_record_float;
            } else {
              iBtnId = R.drawable.main_menu_survey_record_sigle;
            }
          }
        } else {
          // With no recent valid fix the INS row is hidden even if the tilt state made it visible
          // above.
          setViewVisibility(R.id.linearLayout_ins_state, View.GONE);
        }
      }
    }

    // 图标未变化时不重复设置
    if (lastRecordIcon != iBtnId) {
      lastRecordIcon = iBtnId;
      imageButton.setImageDrawable(getDrawable(iBtnId));
    }
    updateButtonWords();
  }

  /** Each button's word shows only while its button does. */
  private void updateButtonWords() {
    setViewVisibility(R.id.textView_Record, getViewVisibility(R.id.imageButton_Record));
    setViewVisibility(R.id.textView_Imu, getViewVisibility(R.id.imageButton_Imu));
    setViewVisibility(R.id.textView_Save, getViewVisibility(R.id.imageButton_Save));
  }

  /**
   * Asks before deleting the given element. Points are marked deleted in the project database. Any
   * other element must be a BoundedEntity or the cast fails.
   */
  private void confirmDeleteRecordPoint(final DrawableElement entity) {
    final MessageDialog dialog = new MessageDialog(this, R.string.string_prompt, R.string.string_prompt_message_delete_record_point, R.string.button_ok, R.string.button_cancel);
    dialog.setListener(new MessageDialog.OnButtonClickListener() {
      @Override
      public void onPositiveClick(View btn, DialogInterface dialog2, int which) {
        // With a null element the dialog still closes, but nothing is deleted.
        if (null == entity) {
          return;
        }

        if (entity instanceof PointEntity) {
          ProjectDatabase.getInstance().markPointDeleted(entity.getEntityId());
        } else {
          CadDataManager.getInstance().deleteEntity((BoundedEntity) entity);
        }
        // Selection is cleared before the redraw so the deleted element is not drawn as selected.
        // Then the bottom menu is reset.
        CadDataManager.getInstance().clearSelection();
        drawPanel.invalidate();

        resetBottomMenu();
      }

      @Override
      public void onNegativeClick(View btn, DialogInterface dialog2, int which) {}
    });

    dialog.show();
  }

	/**
	 * Main CAD stakeout screen: a CAD draw panel with a stakeout compass, delta readouts and a record
	 * button the user can drag. The readouts switch between two layouts (icon mode and text mode) and
	 * between section results and point results.
	 */
    
    /**
     * Refreshes the compass and delta readouts from the current stake result. With no result, the
     * compass target is zeroed and the three icon-mode values show "?". The text-mode fields are
     * left as they were.
     */
    private void updateStakeoutDisplay()
    {
        tagStakeResult stake = DisplayItemFormatter.getInstance().getStakeResult();
        if(null == stake)
        {
            ((CustomStakeoutCompass) findViewById(R.id.compassStakeout)).setTarget(0.0f, 0.0);
            setViewText(R.id.text_des_deltaX, "?");
            setViewText(R.id.text_des_deltaY, "?");
            setViewText(R.id.text_des_deltaH, "?");
            return;
            
        }

        // 设置放样点里程或桩号
        DefaultValueType defaultValueType = PointSurveyConfig.getInstance().getCurrentCodeType();
        // The code field follows the target mileage of the active work mode. Object mode writes it
        // only when the stake type is point. Any other mode, or a null node or section, leaves the
        // field unchanged.
        if(defaultValueType == DefaultValueType.DEFAULT_TYPE_TARGET_MILEAGE)
        {
            if(getWorkMode() == WorkMode.WORK_MODE_STAKEOUT_ROAD)
            {
                RoadSectionItem item = RoadManager.getInstance().getStakePoint();
                if(null != item)
                {
                    setViewText(R.id.editText_Code, TextUtil.formatDouble(ProjectManager.getInstance().getLengthUnit().fromMeters(item.mileage)));
                }
            }
            else if(getWorkMode() == WorkMode.WORK_MODE_STAKEOUT_LINE)
            {
                LineStakeout lineStakeout = LineStakeout.getInstance();
                tagStakeNode stakeNode = lineStakeout.getCurrentNode();
                
                if(null != stakeNode)
                {
                    setViewText(R.id.editText_Code, TextUtil.formatDouble(ProjectManager.getInstance().getLengthUnit().fromMeters(stakeNode.getMileage())));
                }
            }
            else if(getWorkMode() == WorkMode.WORK_MODE_STAKEOUT_CURVE)
            {
                tagStakeNode stakeNode = StakeoutCurveController.getInstance().getCurrentStakeNode();
                
                if(null != stakeNode)
                {
                    setViewText(R.id.editText_Code, TextUtil.formatDouble(ProjectManager.getInstance().getLengthUnit().fromMeters(stakeNode.getMileage())));
                }
            }
            else if(getWorkMode() == WorkMode.WORK_MODE_STAKEOUT_OBJECT)
            {
                if (ElementStakeoutController.getInstance().getStakeType() == RoadStakeType.ROAD_STAKE_TYPE_POINT)
                {
                    tagStakeNode stakeNode = ElementStakeoutController.getInstance().getCurrentStakeNode();
                    
                    if(null != stakeNode)
                    {
                        setViewText(R.id.editText_Code, TextUtil.formatDouble(ProjectManager.getInstance().getLengthUnit().fromMeters(stakeNode.getMileage())));
                    }
                }
            }            
        }
        else if(defaultValueType == DefaultValueType.DEFAULT_TYPE_STAKE_MILEAGE)
        {
            // Stake-mileage mode takes the mileage of the stake result itself, not of the selected
            // target.
            setViewText(R.id.editText_Code, TextUtil.formatDouble(ProjectManager.getInstance().getLengthUnit().fromMeters(stake.getMileage())));
        }
        
        // All distances are kept in meters and converted with fromMeters only for display.
        // Direction comes from the label or icon, so each shown value is the absolute value.
        UnitType unitType = ProjectManager.getInstance().getLengthUnit();

        // When the draw panel has section stakeout active, the readouts come from a section
        // result. Only object and road modes supply one. In other modes it stays null and the
        // values show "?".
        if (drawPanel.isStakeoutActive())
        {
            tagSectionStakeResult sectionResult = null;

            WorkMode workMode = SurveyManager.getInstance().getWorkMode();
            switch (workMode)
            {
            case WORK_MODE_STAKEOUT_OBJECT:
                sectionResult = ElementStakeoutController.getInstance().getSectionStakeResult();
                break;
            case WORK_MODE_STAKEOUT_ROAD:
                sectionResult = RoadManager.getInstance().getSectionStakeResult();
                break;
            default:
                break;
            }
            
            if (StakeoutSettings.getInstance().isDisplayStakeIconMode())
            {
                // With no section result, sectionUp stays 0. The up-move label and icon are then
                // shown next to a "?" value.
                double sectionUp = 0.0f;
                if (null != sectionResult)
                {
                    sectionUp = sectionResult.getDetalUp();
                }

                ImageView ivLoc = (ImageView) findViewById(R.id.img_direction_north);
                if (sectionUp >= 0.0f)
                {
                    ivLoc.setImageResource(R.drawable.icon_to_north);
                    setViewText(R.id.text_des_titleX, getString(R.string.string_display_bar_to_up_move));
                }
                else
                {
                    ivLoc.setImageResource(R.drawable.icon_to_south);
                    setViewText(R.id.text_des_titleX, getString(R.string.string_display_bar_to_down_move));
                }
                if (null != sectionResult)
                {
                    setViewText(R.id.text_des_deltaX,
                            TextUtil.format2("%s%s", TextUtil.formatDouble(unitType.fromMeters(Math.abs(sectionUp))), unitType.getSuffix()));
                }
                else
                {
                    setViewText(R.id.text_des_deltaX, "?");
                }

                ivLoc = (ImageView) findViewById(R.id.img_direction_east);

                // bCut selects between the two icon sets for fill/cut. It stays true unless a fill
                // result exists and its angle falls strictly inside 0–90 or 180–270. An angle of
                // exactly 0, 90, 180 or 270 keeps bCut true.
                boolean bCut = true;
                // 无填挖结果时沿用上下偏差的方向
                double sectionFill = sectionUp;

                if (null != sectionResult && sectionResult.getFillIndex() > 0)
                {
                    // The angle is the azimuth from the origin to the point (DetalH, DetalR) as
                    // computed by calcAzimuth. Only its quadrant is used here.
                    double angle = NumberParser.calcAzimuth(0.0f, 0.0f, sectionResult.getDetalH(), sectionResult.getDetalR());
                    if ((angle > 0.0f && angle < 90.0f) || (angle > 180.0f && angle < 270.0f))
                    {
                        bCut = false;
                    }
                    sectionFill = sectionResult.getDetalFill();
                }
                // Only the icon depends on bCut. The title text depends only on the sign of
                // sectionFill. For example, sectionFill = 0.2 with bCut false shows
                // icon_to_cut_more under the cut-more title.
                if (sectionFill >= 0.0f)
                {
                    ivLoc.setImageResource(bCut ? R.drawable.icon_to_fill_less : R.drawable.icon_to_cut_more);
                    setViewText(R.id.text_des_titleY, getString(R.string.string_display_bar_to_cut_more));
                }
                else
                {
                    ivLoc.setImageResource(bCut ? R.drawable.icon_to_fill_more : R.drawable.icon_to_cut_less);
                    setViewText(R.id.text_des_titleY, getString(R.string.string_display_bar_to_cut_less));
                }

                // A fill index of 0 or less means no fill value. The icon still follows the sign
                // of sectionUp, but the value shows "?".
                if (null != sectionResult && sectionResult.getFillIndex() > 0)
                {
                    setViewText(R.id.text_des_deltaY,
                            TextUtil.format2("%s%s", TextUtil.formatDouble(unitType.fromMeters(Math.abs(sectionFill))), unitType.getSuffix()));
                }
                else
                {
                    setViewText(R.id.text_des_deltaY, "?");
                }

                // A missing section result counts as 0, which shows the right-move icon and title.
                // The value is still "?" because the right index is also checked.
                double sectionRight = (null == sectionResult) ? 0.0 : sectionResult.getDetalRight();
                ivLoc = (ImageView) findViewById(R.id.img_direction_height);
                if (sectionRight >= 0.0f)
                {
                    ivLoc.setImageResource(R.drawable.icon_to_east);
                    setViewText(R.id.text_des_titleH, getString(R.string.string_display_bar_right_move));
                }
                else
                {
                    ivLoc.setImageResource(R.drawable.icon_to_west);
                    setViewText(R.id.text_des_titleH, getString(R.string.string_display_bar_left_move));
                }

                // The right value is shown only when a right index exists (greater than 0).
                // Otherwise the value shows "?".
                if (null != sectionResult && sectionResult.getRightIndex() > 0)
                {
                    setViewText(R.id.text_des_deltaH, TextUtil.format2("%s%s", TextUtil.formatDouble(unitType.fromMeters(Math.abs(sectionRight))), unitType.getSuffix()));
                }
                else
                {
                    setViewText(R.id.text_des_deltaH, "?");
                }
            }
            else
            {
                double sectionUp = 0.0f;
                if (null != sectionResult)
                {
                    sectionUp = sectionResult.getDetalUp();
                }
                String strDesH = TextUtil.format2("%s:%s", getString(sectionUp >= 0.0f ? R.string.string_display_bar_to_up_move : R.string.string_display_bar_to_down_move),
                        (null != sectionResult) ? TextUtil.formatDouble(unitType.fromMeters(Math.abs(sectionUp))) : "?");
                setViewText(R.id.text_des_deltaNorth, strDesH);

                // Unlike icon mode, the text-mode fill label defaults to 0 and does not fall back
                // to sectionUp. When the fill index is 0 or less, the value is "?".
                double sectionFill = 0.0f;
                if (null != sectionResult)
                {
                    sectionFill = sectionResult.getDetalFill();
                }
                setViewText(R.id.text_des_deltaEast, TextUtil.format2("%s:%s",
                        getString(sectionFill >= 0.0f ? R.string.string_display_bar_to_cut_more : R.string.string_display_bar_to_cut_less),
                        (null != sectionResult && sectionResult.getFillIndex() > 0) ? TextUtil.formatDouble(unitType.fromMeters(Math.abs(sectionFill))) : "?"));

                double sectionRight = 0.0f;
                if (null != sectionResult)
                {
                    sectionRight = sectionResult.getDetalRight();
                }
                String strDesHeight = TextUtil.format2("%s:%s",
                        getString(sectionRight >= 0.0f ? R.string.string_display_bar_right_move : R.string.string_display_bar_left_move),
                        (null != sectionResult && sectionResult.getRightIndex() > 0) ? TextUtil.formatDouble(unitType.fromMeters(Math.abs(sectionRight))) : "?");
                setViewText(R.id.text_des_deltaHeight, strDesHeight);
            }
        }
        else
        {
            // Point stakeout (no active section). Icon mode writes the title and value views. Text
            // mode writes the combined label:value views.
            if (StakeoutSettings.getInstance().isDisplayStakeIconMode())
            {
                // A non-negative height delta is shown as fill, a negative one as cut. The value
                // is the absolute height delta.
                double delta = stake.getDeltaHeight();
                
                ImageView ivLoc = (ImageView) findViewById(R.id.img_direction_height);
                if (delta >= 0.0f)
                {
                    ivLoc.setImageResource(R.drawable.icon_to_fill);
                    setViewText(R.id.text_des_titleH, getString(R.string.string_display_bar_to_fill));
                }
                else
                {
                    ivLoc.setImageResource(R.drawable.icon_to_cut);
                    setViewText(R.id.text_des_titleH, getString(R.string.string_display_bar_to_cut));
                }
                setViewText(R.id.text_des_deltaH, TextUtil.format2("%s%s", TextUtil.formatDouble(unitType.fromMeters(Math.abs(delta))), unitType.getSuffix()));
                
                // Road point stakeout on a non-TPS device shows mileage and offset deltas instead
                // of direction deltas. Both are negated when stakeout is set to forward. For
                // example, a mileage delta of 1.5 with forward set becomes -1.5, which shows
                // "backward 1.5".
                if(getWorkMode() == WorkMode.WORK_MODE_STAKEOUT_ROAD && RoadManager.getInstance().getStakeType() == RoadStakeType.ROAD_STAKE_TYPE_POINT
                        && !AppHelper.isTpsDevice())
                {
                    delta = stake.getDeltaMileage() * (RoadStakeoutConfig.getInstance().isStakeoutForward() ? -1 : 1);
                    
                    ivLoc = (ImageView) findViewById(R.id.img_direction_north);
                    if (delta >= 0.0f)
                    {
                        ivLoc.setImageResource(R.drawable.icon_to_front);
                        setViewText(R.id.text_des_titleX, getString(R.string.string_display_bar_forward));
                    }
                    else
                    {
                        ivLoc.setImageResource(R.drawable.icon_to_back);
                        setViewText(R.id.text_des_titleX, getString(R.string.string_display_bar_backward));
                    }
                    setViewText(R.id.text_des_deltaX, TextUtil.format2("%s%s",  TextUtil.formatDouble(unitType.fromMeters(Math.abs(delta))), unitType.getSuffix()));
                    
                    delta = stake.getOffsetDiff() * (RoadStakeoutConfig.getInstance().isStakeoutForward() ? -1 : 1);
                    
                    ivLoc = (ImageView) findViewById(R.id.img_direction_east);
                    if (delta >= 0.0f)
                    {
                        ivLoc.setImageResource(R.drawable.icon_to_right);
                        setViewText(R.id.text_des_titleY, getString(R.string.string_display_bar_right));
                    }
                    else
                    {
                        ivLoc.setImageResource(R.drawable.icon_to_left);
                        setViewText(R.id.text_des_titleY, getString(R.string.string_display_bar_left));
                    }
                    setViewText(R.id.text_des_deltaY, TextUtil.format2("%s%s", TextUtil.formatDouble(unitType.fromMeters(Math.abs(delta))), unitType.getSuffix()));
                }
                else
                {
                    // 导航提示样式
                    if(StakeoutSettings.getInstance().shouldPromptDirection())
                    {
                        // On TPS devices the forward/back and left/right icons are swapped, but
                        // the titles are not. Keep the title text tied to the sign of the delta,
                        // not to the icon.
                        delta = stake.getDeltaForward();
                        
                        ivLoc = (ImageView) findViewById(R.id.img_direction_north);
                        
                        if (delta >= 0.0f)
                        {
                            if(AppHelper.isTpsDevice())
                            {
                                ivLoc.setImageResource(R.drawable.icon_to_back);
                            }
                            else
                            {
                                ivLoc.setImageResource(R.drawable.icon_to_front);
                            }
                            
                            setViewText(R.id.text_des_titleX, getString(R.string.string_display_bar_forward));
                        }
                        else
                        {
                            if(AppHelper.isTpsDevice())
                            {

                                ivLoc.setImageResource(R.drawable.icon_to_front);
                            }
                            else
                            {
                                ivLoc.setImageResource(R.drawable.icon_to_back);
                            }
                            setViewText(R.id.text_des_titleX, getString(R.string.string_display_bar_backward));
                        }
                        
                        setViewText(R.id.text_des_deltaX, TextUtil.format2("%s%s", TextUtil.formatDouble(unitType.fromMeters(Math.abs(delta))), unitType.getSuffix()));
                        
                        delta = stake.getDeltaRight();
                        
                        ivLoc = (ImageView) findViewById(R.id.img_direction_east);

                        if (delta >= 0.0f)
                        {
                            if(AppHelper.isTpsDevice())
                            {
                                ivLoc.setImageResource(R.drawable.icon_to_left);
                            }
                            else
                            {
                                ivLoc.setImageResource(R.drawable.icon_to_right);
                            }
                            setViewText(R.id.text_des_titleY, getString(R.string.string_display_bar_right));
                        }
                        else
                        {
                            if(AppHelper.isTpsDevice())
                            {
                                ivLoc.setImageResource(R.drawable.icon_to_right);
                            }
                            else
                            {
                                ivLoc.setImageResource(R.drawable.icon_to_left);
                            }
                            setViewText(R.id.text_des_titleY, getString(R.string.string_display_bar_left));
                        }
                        setViewText(R.id.text_des_deltaY, TextUtil.format2("%s%s", TextUtil.formatDouble(unitType.fromMeters(Math.abs(delta))), unitType.getSuffix()));
                    }
                    else
                    {
                        // The corrected-azimuth setting chooses both the north/east deltas here
                        // and the compass azimuth below. Changing one without the other would make
                        // the arrows and the compass disagree.
                        delta = StakeoutSettings.getInstance().isCorrectedAzimuth() ? stake.getCorrectedDeltaNorth() : stake.getDeltaNorth();
                        
                        ivLoc = (ImageView) findViewById(R.id.img_direction_north);
                        if (delta >= 0.0f)
                        {
                            ivLoc.setImageResource(R.drawable.icon_to_north);
                            setViewText(R.id.text_des_titleX, getString(R.string.string_display_bar_to_north));
                        }
                        else
                        {
                            ivLoc.setImageResource(R.drawable.icon_to_south);
                            setViewText(R.id.text_des_titleX, getString(R.string.string_display_bar_to_south));
                        }
                        setViewText(R.id.text_des_deltaX, TextUtil.format2("%s%s", TextUtil.formatDouble(unitType.fromMeters(Math.abs(delta))), unitType.getSuffix()));
                        
                        delta = StakeoutSettings.getInstance().isCorrectedAzimuth() ? stake.getCorrectedDeltaEast() : stake.getDeltaEast();
                        
                        ivLoc = (ImageView) findViewById(R.id.img_direction_east);
                        if (delta >= 0.0f)
                        {
                            ivLoc.setImageResource(R.drawable.icon_to_east);
                            setViewText(R.id.text_des_titleY, getString(R.string.string_display_bar_to_east));
                        }
                        else
                        {
                            ivLoc.setImageResource(R.drawable.icon_to_west);
                            setViewText(R.id.text_des_titleY, getString(R.string.string_display_bar_to_west));
                        }
                        setViewText(R.id.text_des_deltaY, TextUtil.format2("%s%s", TextUtil.formatDouble(unitType.fromMeters(Math.abs(delta))), unitType.getSuffix()));
                    }
                }
            }
            else
            {
                // Text mode uses the same sign rules as icon mode: height non-negative is fill,
                // forward/right non-negative, north/east non-negative. Here the label and the
                // value are joined as "label:value".
                double delta = stake.getDeltaHeight();
                
                setViewText(R.id.text_des_deltaHeight,
                        TextUtil.format2("%s:%s", getString(delta >= 0.0f ? R.string.string_display_bar_to_fill : R.string.string_display_bar_to_cut),
                        TextUtil.formatDouble(unitType.fromMeters(Math.abs(delta)))));
                
                // 导航提示样式
                if(StakeoutSettings.getInstance().shouldPromptDirection())
                {
                    delta = stake.getDeltaForward();
                    setViewText(R.id.text_des_deltaNorth,
                            TextUtil.format2("%s:%s", delta >= 0.0f ? getString(R.string.string_display_bar_forward) : getString(R.string.string_display_bar_backward),
                            TextUtil.formatDouble(unitType.fromMeters(Math.abs(delta)))));
                    
                    delta = stake.getDeltaRight();
                    setViewText(R.id.text_des_deltaEast,
                            TextUtil.format2("%s:%s", delta >= 0.0f ? getString(R.string.string_display_bar_right) : getString(R.string.string_display_bar_left),
                            TextUtil.formatDouble(unitType.fromMeters(Math.abs(delta)))));
                }
                else
                {
                    delta = StakeoutSettings.getInstance().isCorrectedAzimuth() ? stake.getCorrectedDeltaNorth() : stake.getDeltaNorth();
                    setViewText(R.id.text_des_deltaNorth,
                            TextUtil.format2("%s:%s", delta >= 0.0f ? getString(R.string.string_display_bar_to_north) : getString(R.string.string_display_bar_to_south),
                            TextUtil.formatDouble(unitType.fromMeters(Math.abs(delta)))));
                    
                    delta = StakeoutSettings.getInstance().isCorrectedAzimuth() ? stake.getCorrectedDeltaEast() : stake.getDeltaEast();
                    setViewText(R.id.text_des_deltaEast,
                            TextUtil.format2("%s:%s", delta >= 0.0f ? getString(R.string.string_display_bar_to_east) : getString(R.string.string_display_bar_to_west),
                            TextUtil.formatDouble(unitType.fromMeters(Math.abs(delta)))));
                }
            }
            
            // The compass is updated only in point stakeout. While section stakeout is active it
            // keeps its last target.
            CustomStakeoutCompass compass = (CustomStakeoutCompass) findViewById(R.id.compassStakeout);
            if (StakeoutSettings.getInstance().isCorrectedAzimuth())
            {
                compass.setTarget((float) stake.getCorrectedAzimuth(), stake.getDistance());
            }
            else
            {
                compass.setTarget((float) stake.getAzimuth(), stake.getDistance());
            }
        }
    }
    
    private WorkMode getWorkMode()
    {
        return SurveyManager.getInstance().getWorkMode();
    }

    /**
     * Makes the record button draggable inside its parent. The listener consumes every touch
     * event, so a press that never becomes a drag is turned into onClick on ACTION_UP.
     */
    private void setupRecordButtonDrag()
    {
        final ImageButton recordButton = (ImageButton) findViewById(R.id.imageButton_Record);
        recordButton.setOnTouchListener(new View.OnTouchListener()
        {
            // Raw screen coordinates of the last accepted move. Deltas are measured from these.
            float lastRawX;
            float lastRawY;
            // Current centre of the button in the parent's coordinates.
            float buttonX;
            float buttonY;
            final int buttonSize = getResources().getDimensionPixelSize(R.dimen.main_record_button_size);
            final int buttonHalfSize = buttonSize / 2;
            // One layout-params object is reused for every move and reset through setMargins.
            final RelativeLayout.LayoutParams buttonLayoutParams = new RelativeLayout.LayoutParams(buttonSize, buttonSize);
            boolean dragged = false;

            @Override
            public boolean onTouch(View view, android.view.MotionEvent event)
            {
                final View parent = (View) recordButton.getParent();
                
                switch (event.getAction())
                {
                case android.view.MotionEvent.ACTION_DOWN:
                {
                    lastRawX = event.getRawX();
                    lastRawY = event.getRawY();
                    dragged = false;
                    // The sum of two ints is halved with integer division before it is widened to
                    // float, so an odd sum loses 0.5.
                    buttonX = (recordButton.getLeft() + recordButton.getRight()) / 2;
                    buttonY = (recordButton.getTop() + recordButton.getBottom()) / 2;
                    // Pressed state is set by hand because the consumed events never reach the
                    // default click handling.
                    recordButton.setPressed(true);
                    break;
                }
                case android.view.MotionEvent.ACTION_MOVE:
                {
                    float dx = event.getRawX() - lastRawX;
                    float dy = event.getRawY() - lastRawY;
                    // Movement must exceed 8 raw pixels on either axis before a drag starts. The
                    // reference point is reset at that moment, so the 8-pixel slop does not jump
                    // the button.
                    if (!dragged && (Math.abs(dx) > 8 || Math.abs(dy) > 8))
                    {
                        dragged = true;
                        lastRawX = event.getRawX();
                        lastRawY = event.getRawY();
                    }
                    // Below the threshold the touch is swallowed, and it can still end as a click.
                    if (!dragged)
                    {
                        return true;
                    }
                    
                    // 不允许超出左右上下边界
                    if(buttonX + dx < buttonHalfSize)
                    {
                        return true;
                    }
                    
                    if(parent.getWidth() - (buttonX + dx) < buttonHalfSize)
                    {
                        return true;
                    }
                    
                    if(buttonY + dy < buttonHalfSize)
                    {
                        return true;
                    }
                    
                    if(parent.getHeight() - (buttonY + dy) < buttonHalfSize)
                    {
                        return true;
                    }
                    
                    buttonY += dy;
                    buttonX += dx;
                    
                    // buttonSize / 2 is integer division, so an odd size puts the left edge half a
                    // pixel off the centre.
                    float marginLeft = buttonX - buttonSize / 2;
                    float marginTop = 0;
                    float marginRight = 0;
                    float marginBottom = 0;

                    // If a margin would be negative, the opposite margin is set so that the
                    // remaining span is centred on buttonX: marginRight = width - 2 * buttonX
                    // leaves a span of 2 * buttonX. The vertical branch does the same with
                    // buttonY.
                    if (marginLeft < 0)
                    {
                        marginLeft = 0;
                        marginRight = parent.getWidth() - (buttonX) * 2;
                    }
                    else
                    {
                        marginRight = parent.getWidth() - (buttonX + buttonSize / 2);
                        if (marginRight < 0)
                        {
                            marginRight = 0;
                            marginLeft = parent.getWidth() - (parent.getWidth() - buttonX) * 2;
                        }
                    }

                    marginTop = buttonY - buttonSize / 2;
                    if (marginTop < 0)
                    {
                        marginTop = 0;
                        marginBottom = parent.getHeight() - (buttonY) * 2;
                    }
                    else
                    {
                        marginBottom = parent.getHeight() - (buttonY + buttonSize / 2);
                        if (marginBottom < 0)
                        {
                            marginBottom = 0;
                            marginTop = parent.getHeight() - (parent.getHeight() - buttonY) * 2;
                        }
                    }

                    // If the horizontal and vertical spans differ, both are cut to the smaller one
                    // and centred on (buttonX, buttonY), which keeps the button square. For
                    // example, parent 1000x600, size 60, centre (500, 300) gives margins
                    // 470/270/470/270 and spans of 60 and 60.
                    if ((parent.getWidth() - marginLeft - marginRight) != (parent.getHeight() - marginTop - marginBottom))
                    {
                        float minSize = Math.min((parent.getWidth() - marginLeft - marginRight), (parent.getHeight() - marginTop - marginBottom));
                        float radius = minSize / 2.0f;
                        marginLeft = buttonX - radius;
                        marginRight = parent.getWidth() - (buttonX + radius);
                        marginTop = buttonY - radius;
                        marginBottom = parent.getHeight() - (buttonY + radius);
                    }

                    buttonLayoutParams.setMargins((int) marginLeft, (int) marginTop, (int) marginRight, (int) marginBottom);
                    recordButton.setLayoutParams(buttonLayoutParams);

                    // The reference point is advanced only after a move has been applied.
                    lastRawX = event.getRawX();
                    lastRawY = event.getRawY();
                    break;
                }
                case android.view.MotionEvent.ACTION_UP:
                {
                    // Release without a drag counts as a tap on the record button.
                    if (!dragged)
                    {
                        // 未拖动时按点击处理
                        onClick(recordButton);
                    }
                    recordButton.setPressed(false);
                    break;
                }
                default:
                    break;
                }
                return true;
            }
        });
    }
    private float touchPosition = 0.0f;

    private boolean recordButtonLaidOut = false;
    private boolean viewsReady = false;

    /**
     * Positions the record button once; the flag makes later calls return at once. The centre
     * comes from configured fractions of the visible window frame. For example, with 0.5 × 1080
     * wide and a 120 px button, the centre is 540, the left margin 480 and the right margin 1080 −
     * 600 = 480.
     */
    private void layoutRecordButton() {
        if (recordButtonLaidOut) return;

        ImageButton recordButton = (ImageButton) findViewById(R.id.imageButton_Record);
        if (recordButton == null) return;

        int sizePx = getResources().getDimensionPixelSize(R.dimen.main_record_button_size);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(sizePx, sizePx);

        // 计算按钮中心位置
        Rect visibleDisplayFrame = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(visibleDisplayFrame);
        float xcenter = SystemConfig.getInstance().getSurveyRecordPercentX() * visibleDisplayFrame.width();
        float ycenter = SystemConfig.getInstance().getSurveyRecordPercentY() * visibleDisplayFrame.height();

        // 设置margin
        float w = recordButton.getWidth();
        // Margins are applied only after the button has a measured width and both centre fractions
        // gave positive values; otherwise the button keeps its layout from the XML.
        if (w > 0 && xcenter > 0 && ycenter > 0) {
            float m = w / 2.0f;
            float l = xcenter - m;
            float t = ycenter - m;
            float r = visibleDisplayFrame.width() - (xcenter + m);
            float b = visibleDisplayFrame.height() - (ycenter + m);

            // 边距不小于0
            if (!(l > 0)) {
                l = 0;
            }

            if (!(t > 0)) {
                t = 0;
            }

            if (!(r > 0)) {
                r = 0;
            }

            if (!(b > 0)) {
                b = 0;
            }

            lp.setMargins((int) l, (int) t, (int) r, (int) b);

            recordButton.setLayoutParams(lp);
            recordButton.forceLayout();
        }

        // Read-only modes remove the button. CAD edit mode uses INVISIBLE so the layout keeps its
        // space when survey is disabled. The neighbouring views follow the same flag only if
        // nothing else has made them GONE.
        if (getWorkMode().isReadOnly()) {
            recordButton.setVisibility(View.GONE);
        } else {
            if (getWorkMode() != WorkMode.WORK_MODE_CAD_EDIT) {
                recordButton.setVisibility(View.VISIBLE);
            } else {
                boolean enable = CadConfig.getInstance().isEnableSurvey();
                recordButton.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);

                {
                    View layout = findViewById(R.id.linearLayout_ins_state);
                    if (layout.getVisibility() != View.GONE) {
                        layout.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
                    }
                }

                {
                    View button = findViewById(R.id.imageButton_Imu);
                    if (button.getVisibility() != View.GONE) {
                        button.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
                    }
                }

                {
                    View button = findViewById(R.id.imageButton_Save);
                    if (button.getVisibility() != View.GONE) {
                        button.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
                    }
                }
            }
        }
        updateButtonWords();

        // Set even when the margins were skipped because the button was not yet measured, so later
        // calls never place it again.
        recordButtonLaidOut = true;
    }

    /**
     * The lengths passed to new String must match the byte array lengths (14, 10, 11, 16); a
     * larger length throws. The bytes are decoded with the platform default charset.
     */
    public static void initCadLibrary() {
        // 公司名称
        byte[] text_1 = new byte[]{69, 120, 97, 109, 112, 108, 101, 67, 111, 109, 112, 97, 110, 121};

        // 产品名称
        byte[] text_2 = new byte[]{69, 120, 97, 109, 112, 108, 101, 65, 112, 112};

        // 联系电话
        byte[] text_3 = new byte[]{48, 48, 48, 48, 48, 48, 48, 48, 48, 48, 48};

        // 授权码
        byte[] text_5 = new byte[]{89, 79, 85, 82, 95, 76, 73, 67, 69, 78, 83, 69, 95, 75, 69, 89};

        MxFunction.initMxDraw(true, new String(text_1, 0, 14), new String(text_2, 0, 10), new String(text_3, 0, 11),
                new String(text_5, 0, 16)
        );
    }

    /**
     * state only controls whether the listener is created. Once it exists, every call registers it
     * again with all three sensors.
     */
    private void registerOrientationSensor(boolean state)
    {
        if (orientationListener == null && state)
        {
            orientationListener = new CompassSensorListener(this, new CompassSensorListener.HeadingListener() {
                @Override
                public void onHeadingChanged(float roll, float azimuth, float pitch) {
                    // Heading updates are ignored unless auto record is on, and they are never
                    // applied on a TPS device.
                    if (autoRecordEnabled && !AppHelper.isTpsDevice()) {
                        OffsetPointCorrectConfig.getInstance().setHeading(roll);

                        // 更新测量姿态方位角
                        CustomStakeoutCompass customCompass = findViewById(R.id.compassStakeout);
                        // CadSettings.rotation is in radians. For example, rotation 0.5236 is 30°,
                        // so azimuth 100 gives fieldAzimuth 70.
                        LocationState.fieldAzimuth = azimuth - CadSettings.rotation * 180.0 / 3.141592653589793;

                        CustomCompass compassState = findViewById(R.id.compassState);

                        boolean bCompassVisible = false;
                        // While a draw is pending, the small state compass is shown instead of the
                        // stakeout compass, and bCompassVisible stays false. With auto move centre
                        // mode 2 it takes the negated device heading truncated to whole degrees;
                        // otherwise it takes azimuth.
                        if (drawPanel.isPendingDraw()) {
                            if (compassState.getVisibility() == View.GONE) {
                                compassState.setVisibility(View.VISIBLE);
                            }

                            compassState.setHeading((SystemConfig.getInstance().getAutoMoveCenter() == 2) ? (int) -(AppHelper.isTpsDevice() ?
                                    SurveyPointLocator.getInstance().getRecord().getTotalHeight() : LiveLocationCache.getInstance().getHeading()) : azimuth
                            );
                            bCompassVisible = false;
                        } else {
                            // Outside a TPS device the heading is always the live location
                            // heading, truncated to whole degrees.
                            float heading = -azimuth;
                            bCompassVisible = drawPanel.shouldShowFooter();
                            if (AppHelper.isTpsDevice()) {
                                if (SystemConfig.getInstance().getAutoMoveCenter() == 2) {
                                    heading = (int) SurveyPointLocator.getInstance().getRecord().getTotalHeight();
                                }

                            } else {
                                heading = (int) LiveLocationCache.getInstance().getHeading();
                            }
                            // Wraps a negative heading into the 0–360 range given to the panel,
                            // e.g. −30 becomes 330.
                            float sensorAzimuth = heading < 0 ? heading + 360 : heading;

                            customCompass.setHeading(-heading);
                            drawPanel.setSensorAzimuth(sensorAzimuth);

                            if (compassState.getVisibility() == View.VISIBLE) {
                                compassState.setVisibility(View.GONE);
                            }
                        }


                        View buttonStakeoutCompass = findViewById(R.id.imageButton_Compass);
                        {
                            // With auto-enter enabled and a target set, the toggle button is
                            // hidden and the compass shows. Otherwise the button shows, and the
                            // compass appears only if the display setting is on.
                            if (bCompassVisible) {
                                if (StakeoutSettings.getInstance().isAutoEnterStakeCompass() && customCompass.hasTarget()) {
                                    if (buttonStakeoutCompass.getVisibility() == View.VISIBLE) {
                                        buttonStakeoutCompass.setVisibility(View.GONE);
                                    }
                                } else {
                                    if (buttonStakeoutCompass.getVisibility() == View.GONE) {
                                        buttonStakeoutCompass.setVisibility(View.VISIBLE);
                                    }

                                    if (!StakeoutSettings.getInstance().isDisplayStakeCompass()) {
                                        bCompassVisible = false;
                                    }
                                }

                            } else {
                                if (buttonStakeoutCompass.getVisibility() == View.VISIBLE) {
                                    buttonStakeoutCompass.setVisibility(View.GONE);
                                }
                            }
                        }

                        // 根据指针状态，设置测稿罗盘的显隐
                        {
                            if (bCompassVisible) {
                                if (customCompass.getVisibility() == View.GONE) {
                                    customCompass.setVisibility(View.VISIBLE);
                                }
                            } else {
                                if (customCompass.getVisibility() == View.VISIBLE) {
                                    customCompass.setVisibility(View.GONE);
                                }
                            }
                        }

                        // The image compass follows fieldAzimuth only while it is on screen.
                        CustomCompass imageCompass = (CustomCompass) findViewById(R.id.imageView_ImageCompass);
                        if (imageCompass.getVisibility() == View.VISIBLE) {
                            imageCompass.setHeading((float) LocationState.fieldAzimuth);
                        }
                    }
                }
            });

        }

        // getDefaultSensor returns null on a device without that sensor. The orientation sensor is
        // registered alongside the accelerometer and magnetometer.
        if (orientationListener != null) {
            SensorManager sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
            Sensor sensorA = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            Sensor sensorM = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
            Sensor sensorO = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);

            sensorManager.registerListener(orientationListener, sensorA, SensorManager.SENSOR_DELAY_NORMAL);
            sensorManager.registerListener(orientationListener, sensorM, SensorManager.SENSOR_DELAY_NORMAL);
            sensorManager.registerListener(orientationListener, sensorO, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }
	
	private void initViews() {
        // Cleared before the views are wired.
        viewsReady = false;

        setViewClickListener(R.id.linearLayout_Antenna, this);
        setViewClickListener(R.id.linearLayout_AntennaSetting, this);
        setViewClickListener(R.id.linearLayout_ModeValue, this);
        setViewClickListener(R.id.button_Continue, this);

        {
            ImageButton imageButton = (ImageButton) findViewById(R.id.imageButton_Imu);
            imageButton.setOnClickListener(this);
            imageButton.setImageResource(SystemConfig.getInstance().getCoordinateSensorMode().getIconRes());

            // 增加存储按钮
            ImageButton imageButtonSave = (ImageButton) findViewById(R.id.imageButton_Save);
            imageButtonSave.setOnClickListener(this);
            imageButtonSave.setBackgroundResource(PointSurveyConfig.getInstance().isEnableSaveSurveyPoint() ? R.drawable.selector_main_button_select : R.drawable.selector_main_button);
        }

        {
            // 输入控件
            CustomInputView customInputView = (CustomInputView) findViewById(R.id.inputViewCustom);
            // Fields are bound to the custom input view only when it exists and the system config
            // is ready; otherwise they keep their default input.
            if (customInputView != null && SystemConfig.getInstance().isReady()) {
                bindInputView(R.id.editText_Name, customInputView);
                {
                    bindInputView(R.id.editText_Code, customInputView);
                }
                bindInputView(R.id.editText_Mileage, customInputView);
                bindInputView(R.id.editText_Offset, customInputView);
                {
                    bindInputView(R.id.editText_MeasureHeight, customInputView);
                }
                {
                    bindInputView(R.id.text_function_value, customInputView);
                }
            }
        }

        // 放样信息view
        CustomInfoView customInfoView = (CustomInfoView) findViewById(R.id.custom_display_info_view);
        // Landscape fits the stakeout info in one row; portrait needs two.
        customInfoView.setRowCount(AppHelper.getScreenOrientation() == Configuration.ORIENTATION_LANDSCAPE ? 1 : 2);
        setViewClickListener(R.id.layout_des_direction, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On a TPS device the direction display cannot be switched between icon and text
                // mode.
                if (AppHelper.isTpsDevice()) {
                    return;
                }

                // The setting is flipped before the layouts change, and the min and max layouts
                // are always shown opposite each other.
                boolean en = !StakeoutSettings.getInstance().isDisplayStakeIconMode();
                StakeoutSettings.getInstance().setDisplayStakeIconMode(en);
                setViewVisibility(R.id.layout_des_direction_min, en ? View.GONE : View.VISIBLE);
                setViewVisibility(R.id.layout_des_direction_max, en ? View.VISIBLE : View.GONE);

                updateStakeoutDisplay();
            }
        });

        // The initial state is read from the same setting the tap handler toggles, so both paths
        // agree.
        setViewVisibility(R.id.layout_des_direction_min, StakeoutSettings.getInstance().isDisplayStakeIconMode() ? View.GONE : View.VISIBLE);
        setViewVisibility(R.id.layout_des_direction_max, StakeoutSettings.getInstance().isDisplayStakeIconMode() ? View.VISIBLE : View.GONE);

        // 增加底部快捷菜单按钮
         CustomToolMenuHorizontal toolMenuHorizontalBottom = (CustomToolMenuHorizontal) findViewById(R.id.tool_menu_bottom);
         toolMenuHorizontalBottom.setTransparentBackground(AppHelper.getConfig()== AppId.APP_ID_SURVEY_SINGULAR_PAD);
         toolMenuHorizontalBottom.setToolMenuClickListener(this);

        // 增加左侧快捷菜单按钮
        CustomToolMenu toolMenuLeft = (CustomToolMenu) findViewById(R.id.tool_menu_left);
        toolMenuLeft.setTransparentBackground(AppHelper.getConfig()== AppId.APP_ID_SURVEY_SINGULAR_PAD);
        toolMenuLeft.setToolMenuClickListener(this);

        // 增加顶部快捷菜单按钮
        CustomToolMenuHorizontal toolMenuHorizontalTop = (CustomToolMenuHorizontal) findViewById(R.id.tool_menu_top);
        toolMenuHorizontalTop.setToolMenuClickListener(this);

        // 罗盘按钮
        ImageButton imageButtonCompass = (ImageButton) findViewById(R.id.imageButton_Compass);
        {
            // Shows the cancel icon while the stakeout compass is displayed, and the compass icon
            // otherwise; toggleCompass uses the same rule.
            Bitmap bitmap = StakeoutSettings.getInstance().isDisplayStakeCompass() ? AppHelper.loadBitmap(R.drawable.icon_item_cancel) : AppHelper.loadBitmap(R.drawable.icon_menu_compass);

            imageButtonCompass.setImageDrawable(new BitmapDrawable(bitmap));
            imageButtonCompass.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    toggleCompass();
                }
            });
        }

        findViewById(R.id.linearLayout_MenuLeftRight).setOnTouchListener(new View.OnTouchListener()
        {
            public boolean onTouch(View view , MotionEvent event)
            {
               // A touch here first clears any active function and consumes the event. When no
               // function is active the touch passes through.
               if (getFunctionType() != FunctionType.FUNCTION_TYPE_NULL)
               {
                   setFunctionType(FunctionType.FUNCTION_TYPE_NULL);
                   return true;
               }
               return false;
            }
        });
       
        drawPanel = (MxCadDrawPanelView) findViewById(R.id.view_DrawPanel);
        // 0 is fully transparent ARGB, so whatever lies behind the panel stays visible.
        drawPanel.setBackgroundColor(0);
        drawPanel.setPanelCallback(this);

        // 初始化标题栏
        CustomSurveyTitle customSurveyTitle = (CustomSurveyTitle) findViewById(R.id.customActivityTitle);
        customSurveyTitle.setWordModeVisibility(View.VISIBLE);
        {
            customSurveyTitle.setDeviceMode(AppHelper.isTpsDevice());
        }

        setupRecordButtonDrag();
    }

    private void toggleCompass() {
        // The setting is saved straight away, so the choice persists before the icon is updated.
        StakeoutSettings.getInstance().setDisplayStakeCompass(!StakeoutSettings.getInstance().isDisplayStakeCompass());
        StakeoutSettings.getInstance().save();

        Bitmap bitmap = StakeoutSettings.getInstance().isDisplayStakeCompass() ? AppHelper.loadBitmap(R.drawable.icon_item_cancel) : AppHelper.loadBitmap(R.drawable.icon_menu_compass);
        ImageButton imageButtonCompass = (ImageButton) findViewById(R.id.imageButton_Compass);
        imageButtonCompass.setImageDrawable(new BitmapDrawable(bitmap));
    }

    /**
     * Opens only with an active line, no offset line and not in line mode; otherwise the request
     * is silently ignored.
     */
    private void openMountainStakeSetting() {
        if (StakeoutController.getInstance().hasOffsetLine()) {
            return;
        }

        if (StakeoutController.getInstance().isLineMode()) {
            return;
        }

        if (StakeoutController.getInstance().getActiveLine() == null)
        {
            return;
        }

        Intent mountainStakeSettingIntent = new Intent(this, MountainStakeSettingActivity.class);
        startActivity(mountainStakeSettingIntent);
    }

    private void exitMultiSelect() {
        // Does nothing unless the multi-select toolbar is showing.
        View toolbar = findViewById(R.id.linearLayout_MultiSelectButton);
        if (toolbar.getVisibility() == View.VISIBLE) {
            // The click mode is popped only when multi-select is on top, so another mode left on
            // the stack is not removed.
            if (ScreenClickMode.MODE_CLICK_SCREEN_MULTI_SELECT == drawPanel.getScreenClickMode()) {
                drawPanel.popClickMode();
                handleEvent(FunctionDispatcher.EventType.EVENT_TYPE_REFRESH_MENU);
            }

            MxFunction.sendStringToExecute("");
            MxFunction.doCommand(CadCommandType.COMMAND_TYPE_CAD_CLEAR_MX_SELECT.getCode());
            // Cleared after the CAD selection, so the history and the drawing both end up empty
            // before the redraw.
            SelectionHistory.getInstance().clear();
            drawPanel.invalidate();

            {
                // 隐藏多选工具条
                setViewVisibility(R.id.linearLayout_MultiSelectButton, View.GONE);
                // 显示主界面底部工具条
                setViewVisibility(R.id.linearLayout_MenuBottom, View.VISIBLE);
            }

            // 根据工作模式显示记录和设置工具条
            if (getWorkMode().isReadOnly())
            {
                setViewVisibility(R.id.linearLayout_Record, View.GONE);
                setViewVisibility(R.id.linearLayout_SurveySettings, View.GONE);
            }
            else {
                setViewVisibility(R.id.linearLayout_Record, View.VISIBLE);
                setViewVisibility(R.id.linearLayout_SurveySettings, View.VISIBLE);
            }
        }
    }

    /**
     * Deletion runs on a new background thread after confirmation. Cancel does nothing, and the
     * panel is not redrawn here.
     */
    private void confirmDeleteSelected() {
        MessageDialog messageDialog = new MessageDialog(this, R.string.string_prompt, R.string.dialog_message_delete_select_items, R.string.button_ok, R.string.button_cancel);
        messageDialog.setListener(new MessageDialog.OnButtonClickListener() {
            @Override
            public void onPositiveClick(View v, DialogInterface dialog, int which) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        SelectionHistory.getInstance().deleteSelected();
                    }
                }).start();
            }

            @Override
            public void onNegativeClick(View v, DialogInterface dialog, int which) {
            }
        });
        messageDialog.show();
    }

    /**
     * Ids are copied in selection order before the history is cleared, since clearing first would
     * leave nothing to copy. An existing g list is emptied rather than replaced.
     */
    private void returnSelectedPoints() {
        //record selected points for return
        ArrayList<PointEntity> selectedPoints = SelectionHistory.getInstance().getSelectedObjects();
        if (PointLibraryActivityV2.selectedPointIds == null) {
            PointLibraryActivityV2.selectedPointIds = new ArrayList<>();
        }
        else {
            PointLibraryActivityV2.selectedPointIds.clear();
        }

        for (int k=0; k< selectedPoints.size(); ++k) {
            PointLibraryActivityV2.selectedPointIds.add(selectedPoints.get(k).getEntityId());
        }

        // Result code 998 is what the caller receives along with the ids in g.
        setResult(998);

        SelectionHistory.getInstance().clear();
        returnStart();
    }

    private void undoEdit() {
        SelectionHistory.getInstance().restoreLevel();
        drawPanel.invalidate();
    }
    /**
     * Confirming discards pending records, if a RecordBase instance exists, and closes the screen
     * only when exit is true. Cancel leaves recording untouched.
     */
    private void confirmStopRecording(boolean exit) {
        MessageDialog messageDialog = new MessageDialog(
                this,
                R.string.string_prompt,
                R.string.string_prompt_message_recording_point,
                R.string.button_ok,
                R.string.button_cancel);

        messageDialog.setListener(new MessageDialog.OnButtonClickListener() {
            @Override
            public void onPositiveClick(View v, DialogInterface dialog, int which) {
                if (RecordBase.getInstance() != null) {
                    RecordBase.getInstance().discardRecords();
                }
                
                if (exit) {
                    finish();
                }
            }

            @Override
            public void onNegativeClick(View v, DialogInterface dialog, int which) {
            }
        });

        messageDialog.show();
    }
    private void redoEdit() {
        SelectionHistory.getInstance().undo();
        drawPanel.invalidate();
    }

   private void loadProjectData() {
       confirmDeleteRecordPoint(CadDataManager.getInstance().getSelectedObject());
    }

	/**
	 * CAD 放样/测量界面。
	 */
    protected boolean               isDeleteRecordEnabled = false;

    private int                     clickCount = 0;

    private void startEditSelectedEntity() {
        EntityRecord entryRecord = CadDataManager.getInstance().getSelectedPoint();
        // A null selection returns without any action. Non-point entities open an info screen with
        // request code FUNCTION_TYPE_STAKE_OBJECT instead of a point editor.
        if (entryRecord == null || entryRecord.bounds.getEntityType() != EntityType.ENTITY_TYPE_POINT) {
            if (entryRecord != null) {
                // 非点实体：图层要素用要素详情界面，其余用 CAD 实体信息界面
                EntityBehavior entity = entryRecord.geometry;
                if (entity instanceof ShapefileLayer
                        || entity instanceof WfsFileLayer
                        || entity instanceof WfsLayer) {
                    Intent dlg = new Intent(this, EntityItemDetailActivity.class);
                    dlg.putExtra("MxCadInfo", true);
                    startActivityForResult(dlg, FunctionType.FUNCTION_TYPE_STAKE_OBJECT.getId());
                } else {
                    Intent dlg = new Intent(this, CadEntityInfoActivity.class);
                    dlg.putExtra("MxCadInfo", true);
                    startActivityForResult(dlg, FunctionType.FUNCTION_TYPE_STAKE_OBJECT.getId());
                }
            }
            return;
        }

        if (!(entryRecord.bounds instanceof PointEntity)) {
            return;
        }
        PointEntity point = (PointEntity) entryRecord.bounds;
        // A non-positive id means there is no ProjectDatabase record for this point, so its fields
        // are passed as extras instead. editPoint is cleared so the add screen does not pick up a
        // record left from an earlier edit.
        if (point.getEntityId() <= 0) {
            PointLibraryPointAddActivity.editPoint = null;
            Intent dlg = new Intent();
            dlg.setClass(this, PointLibraryPointAddActivity.class);
            dlg.putExtra("EditMode", true);
            dlg.putExtra("StakePoint", true);
            dlg.putExtra("PointName",  point.name);
            dlg.putExtra("PointNorth", point.x);
            dlg.putExtra("PointEast",  point.y);
            dlg.putExtra("PointHeight",point.z);
            dlg.putExtra("PointCode",  point.blockName);
            startActivityForResult(dlg, 222);
        } else {
            PointRecord3 pointData = ProjectDatabase.getInstance().getPoint(point.getEntityId());
            // Control and base points are checked only inside the survey branch, and average
            // points only outside it. Each editor receives its record through a static field
            // before it starts, and all of them use request code 222.
            if (pointData.getPointType().isSurvey()) {
                if (pointData.getPointType() == PointType.POINT_TYPE_SURVEY_CONTROL) {
                    ControlPointEditActivity.controlPointData = pointData;
                    Intent dlg = new Intent();
                    dlg.setClass(this, ControlPointEditActivity.class);
                    startActivityForResult(dlg, 222);
                } else if (pointData.getPointType() == PointType.POINT_TYPE_SURVEY_BASE) {
                    SaveBasePointActivity.editingPoint = pointData;
                    Intent dlg = new Intent();
                    dlg.setClass(this, SaveBasePointActivity.class);
                    startActivityForResult(dlg, 222);
                } else {
                    SurveyPointEditActivity.editingPoint = pointData;
                    Intent dlg = new Intent();
                    dlg.setClass(this, SurveyPointEditActivity.class);
                    startActivityForResult(dlg, 222);
                }
            } else {
                if (pointData.getPointType() == PointType.POINT_TYPE_SURVEY_AVERAGE) {
                    AveragePointEditActivity.averagePoint = pointData;
                    Intent dlg = new Intent();
                    dlg.setClass(this, AveragePointEditActivity.class);
                    startActivityForResult(dlg, 222);
                } else if (pointData.getPointType() == PointType.POINT_TYPE_TPS_SETUP) {
                    TpsSetupPointSaveActivity.pendingPoint = pointData;
                    Intent dlg = new Intent();
                    dlg.setClass(this, TpsSetupPointSaveActivity.class);
                    startActivityForResult(dlg, 222);
                } else if (pointData.getPointType().isTps()) {
                    TpsPointEditActivity.pointData = pointData;
                    Intent dlg = new Intent();
                    dlg.setClass(this, TpsPointEditActivity.class);
                    startActivityForResult(dlg, 222);
                } else if (pointData.getPointType().isOffset()) {
                    OffsetPointEditActivity.editingPoint = pointData;
                    Intent dlg = new Intent();
                    dlg.setClass(this, OffsetPointEditActivity.class);
                    startActivityForResult(dlg, 222);
                } else if (pointData.getPointType() == PointType.POINT_TYPE_CALCULATE) {
                    ToolsCalculatePointSaveActivity.pendingPoint = pointData;
                    Intent dlg = new Intent();
                    dlg.setClass(this, ToolsCalculatePointSaveActivity.class);
                    startActivityForResult(dlg, 222);
                } else {
                    PointLibraryPointAddActivity.editPoint = pointData;
                    Intent dlg = new Intent();
                    dlg.setClass(this, PointLibraryPointAddActivity.class);
                    startActivityForResult(dlg, 222);
                }
            }
        }
    }

    /**
     * 以选中的点为起点测量两点距离。
     */
    private void measureSelectedPointDistance() {
        EntityRecord entryRecord = CadDataManager.getInstance().getSelectedPoint();
        if (entryRecord == null || entryRecord.bounds.getEntityType() != EntityType.ENTITY_TYPE_POINT) {
            return;
        }

        if (!(entryRecord.bounds instanceof PointEntity)) {
            return;
        }
        PointEntity point = (PointEntity) entryRecord.bounds;
        // 取消之前的选择
        onEntityClicked(null, 0, 0);
        FunctionDispatcher.getInstance().executeFunction(
                FunctionType.FUNCTION_TYPE_CAD_TOOL_MEASURE_OBJECT_DISTANCE.getId());

        onDataPointEdited(point.getEntityId(),point.name, point.x, point.y, point.z);
    }

    //---------------------------------------------------
    /**
     * 选择实体并进入编辑/确认模式。
     */
    private void selectEntity(BoundedEntity point) {
        if (point == null) {
            return;
        }
        // The editing entity is set before the selection is cleared.
        CadDataManager.getInstance().setEditingEntity(point);
        CadDataManager.getInstance().clearSelection();

        setViewVisibility(R.id.linearLayout_SelectButton, View.GONE);
        setViewVisibility(R.id.linearLayout_Function, View.VISIBLE);
        setViewVisibility(R.id.linearLayout_MenuBottom, View.GONE);

        // 保持始终可点击选择
        drawPanel.setClickMode(ScreenClickMode.MODE_CLICK_SCREEN_SELECT_POINT);

        setViewText(R.id.text_function_value, "");
        setFunctionInfoIcon(CadDataManager.getInstance().getEntityIconRes());
        refreshFunctionPanel();
        handleEvent(FunctionDispatcher.EventType.EVENT_TYPE_REFRESH_MENU);
    }

    /**
     * Extraction is offered only for block references, circles and splines whose geometry is an
     * MxCadEntity. Other selections, or none, return without a prompt.
     */
    private void extractPointsFromEntity() {
        final EntityRecord selectedEntityData = CadDataManager.getInstance().getSelectedPoint();
        if (selectedEntityData == null) return;
        DrawableElement entity = selectedEntityData.bounds;
        if (entity instanceof BlockReferenceEntity
                || entity instanceof CadCircle
                || entity instanceof SplineElement) {
            if (selectedEntityData.geometry instanceof MxCadEntity) {
                MessageDialog msgDialog = new MessageDialog(this, R.string.string_prompt, R.string.string_prompt_extract_point,
                        R.string.button_ok, R.string.button_cancel);
                msgDialog.setListener(new MessageDialog.OnButtonClickListener() {
                    @Override
                    public void onPositiveClick(View button, DialogInterface dialog, int which) {
                        // The native handle is read on the calling thread, before the worker
                        // thread starts.
                        long entityHandle = ((BoundedEntity) selectedEntityData.bounds).getNativeObject();
                        resetBottomMenu();

                        // 在后台线程中提取实体上的点
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                SimpleEventPoster.postCount(10);

                                // Collection runs on the worker thread. Points are added one at a
                                // time and saved once, and only when at least one point was found.
                                // The prompt appends the count, e.g. "--5".
                                ArrayList<PointEntity> pointList = MxCadPointCollector.getInstance().collectLayerPoints(entityHandle);
                                for (int i = 0; i < pointList.size(); ++i) {
                                    StakeoutPointManager.getInstance().addPoint(pointList.get(i));
                                }
                                if (pointList.size() > 0) {
                                    StakeoutPointManager.getInstance().saveStakePoints();
                                    AppHelper.showPromptMessage(AppHelper.getStringById(R.string.string_extract_succeeded) + "--" + pointList.size(), true);
                                } else {
                                    AppHelper.showPromptMessage(AppHelper.getStringById(R.string.string_extract_failed), true);
                                }
                                SimpleEventPoster.postCount(15);
                            }
                        }).start();
                    }

                    @Override
                    public void onNegativeClick(View button, DialogInterface dialog, int which) {

                    }
                });
                msgDialog.show();
            }
        }
    }

    /**
     * Confirms the current selection. In select modes the selection is returned to the caller;
     * otherwise it switches to point, snap-point or object stakeout. A null selection or null
     * bounds does nothing.
     */
    private void confirmSelection() {
        final EntityRecord selectedEntityData = CadDataManager.getInstance().getSelectedPoint();
        if (selectedEntityData == null || selectedEntityData.bounds == null) {
            return;
        }

        resetBottomMenu();
        if (selectedEntityData.bounds instanceof PointEntity) {
            // 选择了一个点。如果处于选点模式，返回点信息；
            // 否则切换到点放样模式。
            if (getWorkMode().isSelectMode()) {
                PointEntity point = (PointEntity) selectedEntityData.bounds;
                Intent intent = new Intent();
                intent.putExtra("ObjectID", point.getEntityId());
                intent.putExtra("PointName", point.name);
                intent.putExtra("PointNorth", point.x);
                intent.putExtra("PointEast", point.y);
                intent.putExtra("PointHeight", point.z);
                // Every pick result in this method uses result code 998, carrying ObjectID, name
                // and north/east/height extras.
                setResult(998, intent);
                returnStart();
                return;
            }

            // 如果箭头当前处于开启状态，则先关闭它
            if (StakeoutSettings.getInstance().isArrowEnabled()) {
                StakeoutSettings.getInstance().setArrowEnabled(false);
                FunctionDispatcher.getInstance().refreshMenu();
            }

            // 选择一个待放样的点，并切换到（单点）放样模式。
            if (selectedEntityData.bounds instanceof PointEntity2) {
                StakeoutPointManager.getInstance().selectStakePoint((PointEntity2) selectedEntityData.bounds);
            } else {
                StakeoutPointManager.getInstance().selectPointById(selectedEntityData.bounds.getEntityId());
            }
            applyWorkMode(WorkMode.WORK_MODE_STAKEOUT_POINT);
            handleEvent(FunctionDispatcher.EventType.EVENT_TYPE_REFRESH_NAME_CODE);
        } else {
            if ((getWorkMode() == WorkMode.WORK_MODE_SELECT_MAP_POINT_RANGE)
                                    || (getWorkMode() == WorkMode.WORK_MODE_SELECT_MAP_POINT_LIST)
            ) {
                Intent intent = new Intent();
                // A non-polyline selection still returns 998, but with no coordinate extras.
                if (selectedEntityData.bounds instanceof PolylineElement) {
                    PolylineElement polyLine = (PolylineElement) selectedEntityData.bounds;
                    double[] mfNorth = new double[polyLine.getElementCount()];
                    double[] mfEast = new double[polyLine.getElementCount()];
                    double[] mfHeight = new double[polyLine.getElementCount()];
                    for (int i = 0; i < polyLine.getElementCount(); ++i) {
                        Point3D point = (Point3D) polyLine.getElement(i);
                        mfNorth[i] = point.northing;
                        mfEast[i] = point.easting;
                        mfHeight[i] = point.elevation;
                    }

                    // The three arrays run in parallel: index i in each holds the north, east and
                    // height of vertex i.
                    intent.putExtra("PointCount", polyLine.getElementCount());
                    intent.putExtra("CoordNorths", mfNorth);
                    intent.putExtra("CoordEasts", mfEast);
                    intent.putExtra("CoordHeights", mfHeight);
                }

                setResult(998, intent);
                returnStart();
                return;
            }

            if (getWorkMode().isSelectMode())
            {
                // When there is no snap point, nothing is returned and the screen stays in select
                // mode.
                PointEntity basePoint = selectedEntityData.bounds.getSnapper();
                if (basePoint != null) {
                    Intent intent = new Intent();
                    intent.putExtra("ObjectID", basePoint.getEntityId());
                    intent.putExtra("PointName", basePoint.name);
                    intent.putExtra("PointNorth", basePoint.x);
                    intent.putExtra("PointEast", basePoint.y);
                    intent.putExtra("PointHeight", basePoint.z);
                    setResult(998, intent);
                    returnStart();
                }

                return;
            }

            // Editable entities stake their snap point, and only when one exists. Other entities
            // are staked as a line in object stakeout mode.
            if (selectedEntityData.bounds.isEditable()) {
                PointEntity basePoint = selectedEntityData.bounds.getSnapper();
                if (basePoint != null) {
                    StakeoutManager.getInstance().setStakePoint(basePoint);
                    applyWorkMode(WorkMode.WORK_MODE_STAKEOUT_CATCH_POINT);
                }
            } else {
                // 选择了一个待放样的线。
                ElementStakeoutController.getInstance().setLineData(selectedEntityData.bounds);
                ElementStakeoutController.getInstance().setStakeType(RoadStakeType.ROAD_STAKE_TYPE_POINT);

                // Node matching happens only when the record has an anchor. Without one, object
                // stakeout starts with the controller's default node.
                if (selectedEntityData.anchor != null) {
                    ElementStakeoutController.getInstance().setLayoutMode(2);
                    ElementStakeoutController.getInstance().setOffsetValue(0.0);
                    ArrayList<tagStakeNode> nodeList = new ArrayList<>();
                    ElementStakeoutController.getInstance().copyStakeNodes(nodeList);
                    // 定位到与点击位置重合的放样节点
                    for (int i = 0; i < nodeList.size(); ++i) {
                        tagStakeNode node = nodeList.get(i);
                        // A node matches when the north and east differences added together are
                        // under 0.001. For example, a node at (100.0004, 200.0005) against an
                        // anchor at (100, 200) gives 0.0009 and matches. Only the first matching
                        // node is selected.
                        if (Math.abs(node.getNorth() - selectedEntityData.anchor.northing) + Math.abs(node.getEast() - selectedEntityData.anchor.easting) < 0.001) {
                            ElementStakeoutController.getInstance().selectNode(i);
                            break;
                        }
                    }
                }

                // 切换到对象放样模式
                applyWorkMode(WorkMode.WORK_MODE_STAKEOUT_OBJECT);
            }
        }
    }

    /**
     * Draws the stake points and every layer holding entities into the native drawing, then writes
     * it to filename. Returns true only when the write succeeds.
     */
    private boolean exportDrawingToFile(String filename) {
        ArrayList<PointEntity> pointList = StakeoutPointManager.getInstance().getPoints();

        ArrayList<CadLayer> layerList = new ArrayList<>();
        for (int i = 0; i < CadDataManager.getInstance().getLayerCount(); ++i) {
            CadLayer layer = CadDataManager.getInstance().getLayer(i);
            if (layer.getEntityCount() > 0) {
                layerList.add(layer);
            }
        }

        if (pointList.size() > 0 || layerList.size() >= 0) {
            // 先检查一个名为 SurveyPoint 的图层是否存在。
            boolean bExistLayer = false;
            ArrayList<String> lstAllLayerName = new ArrayList<>();
            // Layer names are read once, before any layer is added. A null result leaves the list
            // empty, so SurveyPoint is added.
            long[] lAllLayer = MxFunction.getAllLayer();
            if (lAllLayer != null) {
                for (int i = 0; i < lAllLayer.length; ++i) {
                    McDbLayerTableRecord layerRecord = new McDbLayerTableRecord(lAllLayer[i]);
                    lstAllLayerName.add(layerRecord.getName());
                }
            }

            for (int i = 0; i < lstAllLayerName.size(); ++i) {
                if (lstAllLayerName.get(i).equals("SurveyPoint")) {
                    bExistLayer = true;
                    break;
                }
            }

            if (!bExistLayer) {
                // The draw color is set before addLayer is called.
                MxLibDraw.setDrawColor(new long[]{0, 0, 255});
                MxLibDraw.addLayer("SurveyPoint");
            }

            // 已绘制的编码及其颜色
            ArrayList<String> lstBlockName = new ArrayList<>();
            ArrayList<Integer> lstBlockColor = new ArrayList<>();
            if (pointList != null && pointList.size() > 0) {
                for (int i = 0; i < pointList.size(); ++i) {
                    PointEntity basePoint = pointList.get(i);

                    // The layer name is set again for every point, since drawing a code symbol
                    // happens between points.
                    MxLibDraw.setLayerName("SurveyPoint");
                    for (int j = 0; j < lstAllLayerName.size(); ++j) {
                        if ("SurveyPoint".equals(lstAllLayerName.get(j))) {
                            MxLibDraw.setDrawColor(new long[]{0, 0, 255});
                            break;
                        }
                    }

                    double drawingTextHeight = SystemConfig.getInstance().getPointTextHeight();
                    if (drawingTextHeight < 0.0001) {
                        // A configured height below 0.0001, including zero, falls back to 12sp
                        // converted to a map distance at the current screen scale.
                        drawingTextHeight = getDrawPanel().getScreenMapConvert().toMapLengthY(AppHelper.spToPx(12));
                    }
                    // Points with an empty code skip the style lookup and symbol drawing but are
                    // still drawn and labelled.
                    if (!basePoint.blockName.isEmpty()) {
                        // The symbol is drawn and the color recorded only for the first point
                        // carrying each code. lstBlockName and lstBlockColor are appended
                        // together, so the same index refers to the same code in both lists.
                        boolean bExistBlockName = false;
                        for (int j = 0; j < lstBlockName.size(); ++j) {
                            if (lstBlockName.get(j).equals(basePoint.blockName)) {
                                bExistBlockName = true;
                                break;
                            }
                        }

                        StyledFeature styleValue = null;
                        CodeLibrary codeLibrary = CodeLibraryManager.getInstance().getCurrentLibrary();
                        if (codeLibrary != null) {
                            styleValue = codeLibrary.findFeature(basePoint.blockName);
                            if (styleValue != null) {
                                double[] dsXoffset = new double[1];
                                double[] dsYoffset = new double[1];
                                CadBlockEntity pPen = styleValue.pen;

                                if (pPen != null) {
                                    // 按编码符号的范围确定文字高度
                                    if (pPen.clipToRect(dsXoffset, dsYoffset,
                                            new double[1], new double[1], false)) {
                                        // The text height becomes one third of the difference
                                        // between the two values returned by clipToRect. For
                                        // example, 0 and 3 give a height of 1. The fallback height
                                        // stays in place when clipToRect returns false.
                                        drawingTextHeight = (dsYoffset[0] - dsXoffset[0]) / 3;
                                    }

                                    if (!bExistBlockName) {
                                        styleValue.pen.drawEntity(true, 0);
                                    }
                                }

                                if (!bExistBlockName) {
                                    lstBlockName.add(basePoint.blockName);
                                    lstBlockColor.add(styleValue.lineColor);
                                }
                            }
                        }
                    }

                    basePoint.drawEntity(true, 0);

                    String strText = "";
                    int nLineCharCount = 0;
                    // 点名称
                    if (SystemConfig.getInstance().isDisplayMapName()) {
                        strText += basePoint.name;
                        // nLineCharCount ends up as the longest line's character count, and the
                        // MText width is that count times the text height. For example, name "P12"
                        // gives 4, code "TREE01" gives 7 and height "12.345" gives 6, so the count
                        // is 7; at height 0.5 the width is 3.5.
                        nLineCharCount += basePoint.name.length() + 1;
                    }

                    // code
                    if (SystemConfig.getInstance().isDisplayMapCode()) {
                        if (!strText.isEmpty()) {
                            // "\P" is the MText paragraph break, so the name, code and height each
                            // sit on their own line.
                            strText += "\\P";
                        }
                        strText += basePoint.blockName;
                        nLineCharCount = Math.max(nLineCharCount, basePoint.blockName.length() + 1);
                    }

                    // 高程
                    if (SystemConfig.getInstance().isDisplayMapHeight()) {
                        if (!strText.isEmpty()) {
                            strText += "\\P";
                        }
                        String strHeight = TextUtil.formatDouble(basePoint.z, SystemConfig.getInstance().getDistanceDecimal());
                        strText += strHeight;
                        nLineCharCount = Math.max(nLineCharCount, strHeight.length());
                    }

                    // Raw newlines are replaced with "_" so that only the "\P" breaks split the
                    // text into lines.
                    strText = strText.replace("\n", "_");

                    // A code without a style in the current library has no entry here, so the draw
                    // color keeps whatever value was last set.
                    int nIndex = lstBlockName.indexOf(basePoint.blockName);
                    if (nIndex >= 0) {
                        int nColor = lstBlockColor.get(nIndex);
                        // This unpacks a packed 0xRRGGBB code color into separate channels. For
                        // example, 0x3366CC becomes {51, 102, 204}.
                        MxLibDraw.setDrawColor(new long[]{(nColor >> 16) & 0xff, (nColor >> 8) & 0xff, nColor & 0xff});
                    }
                    // Drawing X is the east value (y) and drawing Y is the north value (x),
                    // because points keep north in x and east in y, as the PointNorth and
                    // PointEast extras show.
                    long forDrawObjectText = MxLibDraw.drawMText(roundToUnitPrecision(basePoint.y), roundToUnitPrecision(basePoint.x), strText, drawingTextHeight);
                    McDbMText mText = new McDbMText(forDrawObjectText);
                    McGePoint3d pt = mText.location();
                    pt.z = roundToUnitPrecision(basePoint.z);
                    mText.setLocation(pt);
                    mText.setTextHeight(roundToUnitPrecision(drawingTextHeight));
                    mText.setWidth(roundToUnitPrecision(drawingTextHeight * nLineCharCount));
                    mText.setRotation(0);
                    mText.setAttachment(4);
                }
            }

            // 绘制各图层中的实体
            for (int i = 0; i < layerList.size(); ++i) {
                CadLayer entityLayer = layerList.get(i);
                String strLayerName = entityLayer.getTypeName();

                //检查图层是否存在
                boolean bExistLayer2 = false;
                for (int j = 0; j < lstAllLayerName.size(); ++j) {
                    if (lstAllLayerName.get(j).equals(strLayerName)) {
                        bExistLayer2 = true;
                        break;
                    }
                }

                //如果不存在，则添加图层
                if (!bExistLayer2) {
                    int nColor = entityLayer.getTypeCode();
                    MxLibDraw.setDrawColor(new long[]{(nColor >> 16) & 0xff, (nColor >> 8) & 0xff, nColor & 0xff});
                    MxLibDraw.addLayer(strLayerName);
                }

                // Each layer's entities are drawn under the layer's type name.
                MxLibDraw.setLayerName(strLayerName);
                //画几何图形
                for (int j = 0; j < entityLayer.getEntityCount(); ++j) {
                    DrawableElement entity = entityLayer.getEntity(j);
                    // Entities that fail isValid2 are neither drawn nor labelled.
                    if (!entity.isValid2()) {
                        continue;
                    }
                    entity.drawEntity(true, 0);

                    if(entity instanceof PolylineElement2){
                        PolylineElement2 pl = ((PolylineElement2)entity);
                        Point3D pt = pl.getMidPoint();
                        if(null != pt){//绘制名称和编码
                            double drawingTextHeight = SystemConfig.getInstance().getPointTextHeight();
                            if (drawingTextHeight < 0.0001) {
                                drawingTextHeight = getDrawPanel().getScreenMapConvert().toMapLengthY(AppHelper.spToPx(12));
                            }
                            MxLibDraw.setDrawColor(new long[]{0, 0, 0});
                            if(!pl.getName().isEmpty()) {
                                // The name and the code are placed at the same midpoint and differ
                                // only in vertical mode.
                                long forDrawObjectText = MxLibDraw.drawText(roundToUnitPrecision(pt.easting), roundToUnitPrecision(pt.northing), roundToUnitPrecision(drawingTextHeight), pl.getName());
                                McDbText mText = new McDbText(forDrawObjectText);
                                McGePoint3d location = mText.position();
                                location.z = pt.elevation;
                                mText.setPosition(location);
                                mText.setHeight(roundToUnitPrecision(drawingTextHeight));
                                mText.setWidthFactor(1.0);
                                mText.setRotation(0);
                                mText.setHorizontalMode(1);
                                mText.setVerticalMode(1);
                            }
                            if(!pl.getCode().isEmpty()) {
                                long forDrawObjectText = MxLibDraw.drawText(roundToUnitPrecision(pt.easting), roundToUnitPrecision(pt.northing), roundToUnitPrecision(drawingTextHeight), pl.getCode());
                                McDbText mText = new McDbText(forDrawObjectText);
                                McGePoint3d location = mText.position();
                                location.z = roundToUnitPrecision(pt.elevation);
                                mText.setPosition(location);
                                mText.setHeight(roundToUnitPrecision(drawingTextHeight));
                                mText.setWidthFactor(1.0);
                                mText.setRotation(0);
                                mText.setHorizontalMode(1);
                                mText.setVerticalMode(3);
                            }
                        }

                    }
                }
            }

            // 写入文件
            if (MxFunction.writeFile(filename)) {
                AppHelper.logDebug(filename);
                return true;
            }
        }
        return false;
    }

	//CAD界面

    private long m_lRecordStartTime = 0L;
    private boolean stateFlag = false;

    /**
     * Reset priority is an active tool, then an entity being edited, then plain CAD mode, then
     * everything else. Only plain CAD mode hides the bottom menu.
     */
    private void resetBottomMenu()
    {
        m_lRecordStartTime = 0;
        if (ToolManager.getInstance().hasTool())
        {
            handleCommand(EntityType.ENTITY_TYPE_NULL);

            onEntityClicked(null, 0, 0);

            setViewVisibility(R.id.linearLayout_MenuBottom, View.VISIBLE);
        }
        else if(CadDataManager.getInstance().hasEntity())
        {
            // The edited entity is restored before the panel is cleared, so unconfirmed changes
            // are dropped instead of kept.
            CadDataManager.getInstance().restoreEditingEntity();
            setFunctionType(FunctionType.FUNCTION_TYPE_NULL);
            startDrawingEntity(EntityType.ENTITY_TYPE_NULL);

            onEntityClicked(null, 0, 0);

            exitMultiSelect();
            setViewVisibility(R.id.linearLayout_MenuBottom, View.VISIBLE);
        }
        else if(getWorkMode().isCadMode())
        {
            CadDataManager.getInstance().setSelectedPoint(null);

            onEntityClicked(null, 0, 0);

            setViewVisibility(R.id.linearLayout_MenuBottom, View.GONE);
            setViewVisibility(R.id.linearLayout_SelectButton, View.GONE);
            exitMultiSelect();
        }
        else
        {
            onEntityClicked(null, 0, 0);

            exitMultiSelect();
            // Cancel drops the GIS feature being measured (its points stay in the point table).
            if (getWorkMode().isGisMode() && GisLayerManager.getInstance().hasCurrentEntityList())
            {
                GisLayerManager.getInstance().clearEditing();
                setViewVisibility(R.id.linearLayout_Function, View.GONE);
            }
            setViewVisibility(R.id.linearLayout_MenuBottom, View.VISIBLE);
        }
    }

    private void confirmFunctionValue(boolean isAccess)
    {
        if(ToolManager.getInstance().isReady())
        {
            // A visible OK button means a typed value may still be pending. It is applied before
            // the tool finishes, and a rejected value returns early so the tool stays open for
            // correction.
            if(findViewById(R.id.button_function_value_ok).getVisibility() == View.VISIBLE)
            {
                if(!applyFunctionValue())
                {
                    return;
                }
            }

            ToolManager.getInstance().finishTool();
            handleCommand(EntityType.ENTITY_TYPE_NULL);
            
            setViewVisibility(R.id.linearLayout_MenuBottom, View.VISIBLE);
        }
        else if(CadDataManager.getInstance().hasEntity())
        {
            BoundedEntity entity = CadDataManager.getInstance().getCurrentEntity();
            int nOldColor = entity.getColor();

            boolean bChanged = CadDataManager.getInstance().finishEditing(isAccess);

            // The panel is closed and the menu reset first. Only if the edit changed something is
            // the panel reopened for the same entity type, so editing continues on the resulting
            // entity.
            startDrawingEntity(EntityType.ENTITY_TYPE_NULL);
            resetBottomMenu();

            if(entity != null && bChanged)
            {
                startDrawingEntity(entity.getEntityType());

                BoundedEntity entityNew = CadDataManager.getInstance().getCurrentEntity();
                if (entityNew != null )
                {
                    entityNew.setColor(nOldColor);
                }
            }
        }
        else if (getWorkMode().isGisMode() && GisLayerManager.getInstance().hasRedoable())
        {
            openGisAttributeForm();
        }
    }
    
    private boolean applyFunctionValue()
    {
        if(ToolManager.getInstance().hasTool() || CadDataManager.getInstance().hasEntity())
        {
            ElementType type = ElementType.ELEMENT_TYPE_NULL;
            if(ToolManager.getInstance().hasTool())
            {
                type = ToolManager.getInstance().getElementType();
            }
            else if(CadDataManager.getInstance().hasEntity())
            {
                type = CadDataManager.getInstance().getEntityType();
            }

            BaseElement element = null;

            if(type == ElementType.ELEMENT_TYPE_TEXT)
            {
                element = new TextElement();
                ((TextElement)element).label = getViewText(R.id.text_function_value);
                if(((TextElement)element).label.isEmpty())
                {
                    showInputText(getString(R.string.string_prompt_input_can_not_none));
                    return false;
                }

                ((TextElement)element).height = SystemConfig.getInstance().getPointTextHeight();
                // A configured text height below 0.0001 counts as unset. The fallback is 14sp
                // converted to map length at the current zoom, so the label draws at a readable
                // screen size.
                if(((TextElement)element).height < 0.0001)
                {
                    ((TextElement)element).height = getDrawPanel().getScreenMapConvert().toMapLengthY(AppHelper.spToPx(this, 14));
                }
            }
            else if(type == ElementType.ELEMENT_TYPE_LENGTH)
            {
                String strValue = getViewText(R.id.text_function_value);
                if(strValue.isEmpty())
                {
                    showInputText(getString(R.string.string_prompt_input_can_not_none));
                    return false;
                }

                element = new LengthElement();

                ((LengthElement)element).length = ProjectManager.getInstance().getLengthUnit().toMeters(NumberParser.parseDouble(strValue));
            }
            else if(type == ElementType.ELEMENT_TYPE_ANGLE)
            {
                String strValue = getViewText(R.id.text_function_value);
                if(strValue.isEmpty())
                {
                    showInputText(getString(R.string.string_prompt_input_can_not_none));
                    return false;
                }

                element = new AngleElement();
                ((AngleElement)element).angle = NumberParser.parseDouble(strValue);
            }
            else if(type == ElementType.ELEMENT_TYPE_NUMBER)
            {
                String strValue = getViewText(R.id.text_function_value);
                if(strValue.isEmpty())
                {
                    showInputText(getString(R.string.string_prompt_input_can_not_none));
                    return false;
                }

                element = new CountElement();
                ((CountElement)element).count = NumberParser.parseInt(strValue);
            }

            // An element type outside these four adds nothing, yet the method still returns true,
            // so confirmFunctionValue goes on to finish the tool.
            if(element != null)
            {
                if(ToolManager.getInstance().hasTool())
                {
                    ToolManager.getInstance().addElement(element);
                    
                    refreshFunctionPanel();
                    
                    setViewText(R.id.text_function_value, ToolManager.getInstance().getDisplayText());
                }
                else if(CadDataManager.getInstance().hasEntity())
                {
                    CadDataManager.getInstance().canApplyOption(element);
                    
                    refreshFunctionPanel();
                }
            }
        }

        return true;
    }

    private void showFunctionValue()
    {
        if(ToolManager.getInstance().hasTool())
        {
            BaseElement element = ToolManager.getInstance().getLastElement();
            // The last element is removed whatever its type. The field is then refilled so the
            // value can be edited and confirmed again. An AngleElement, or no element, leaves the
            // field text as it was.
            ToolManager.getInstance().removeLastElement();

            if(element instanceof CountElement)
            {
                setViewText(R.id.text_function_value, TextUtil.formatInt(((CountElement)element).count));
            }
            else if(element instanceof LengthElement)
            {
                setViewText(R.id.text_function_value, TextUtil.formatDoubleAuto(ProjectManager.getInstance().getLengthUnit().fromMeters(((LengthElement)element).length), true));
            }
            else if(element instanceof TextElement)
            {
                setViewText(R.id.text_function_value, TextUtil.formatTrimmed(((TextElement)element).label, true));
            }

            refreshFunctionPanel();
        }
        else if(CadDataManager.getInstance().hasEntity())
        {
            CadDataManager.getInstance().clearSelection();

            refreshFunctionPanel();
        }
    }

    /**
     * Returns false when the correction file cannot be written. Only a successful path is logged.
     */
    private boolean saveCorrectionFile()
    {
        String strPathName = CorrectFileManager.getInstance().getFilePath();
        if (MxFunction.writeFile(strPathName))
        {
            AppHelper.logDebug(strPathName);

            return true;
        }
        
        return false;
    }

    private void startPointSave()
    {
        // The save dialog opens only when the point type is selectable and enter-confirm is on.
        // Otherwise the current record is taken directly and at most the sketch screen opens.
        if(PointSurveyConfig.getInstance().isTypeSelectable()
                && PointSurveyConfig.getInstance().isEnterConfirmEnabled())
        {
            Intent record = null;
            if(AppHelper.isTpsDevice())
            {
                record = new Intent(AppHelper.currentActivity, TpsPointSaveActivity.class);
            }
            else if((DeviceCommand.getInstance().getCommandType() == CommandType.TYPE_COMMAND_GOOD_SURVEY 
                    || DeviceCommand.getInstance().getCommandType() == CommandType.TYPE_COMMAND_GOOD_SURVEY_K6
                    || DeviceCommand.getInstance().getCommandType() == CommandType.TYPE_COMMAND_TX)
                   && RecordBase.getInstance().getHeight() > 0.0001)
            {
                record =  new Intent(AppHelper.currentActivity, OffsetPointSaveActivity.class);
            }
            else
            {
                record = new Intent(AppHelper.currentActivity, SurveyPointSaveActivity.class);
            }

            // The function id serves as the request code, so the result can be matched to point
            // survey.
            startActivityForResult(record, FunctionType.FUNCTION_TYPE_POINT_SURVEY.getId());
        }
        else
        {
            PointRecord3 point = null;
            if (AppHelper.isTpsDevice()) {
                point = TpsSurveyRecorder.getInstance().getRecord();
            } else {
                point = RecordBase.getInstance().getRecord();
            }

            // Name and code are refreshed even when no record was obtained.
            refreshNameAndCode();

            if (point != null && PointSurveyConfig.getInstance().isEnableImageMark()) {
                //start sketch edit
                Intent intentSketch = new Intent(AppHelper.currentActivity, PhotoSketchActivity.class);
                intentSketch.putExtra("AutoFinish", PointSurveyConfig.getInstance().isAutoFinishImageMark());
                // The record goes to the sketch screen through a static field, not the intent, so
                // it must be set before the activity starts.
                PhotoSketchActivity.currentRecord = point;
                // 233 is the request code the result for the sketch screen comes back with.
                startActivityForResult(intentSketch, 233);
            }
        }
    }
    
    // 导航
    @Override
    public void onNavigationTarget(String pointNO, double dNorth, double dEast, double dHeigth) {
        // Map apps take latitude and longitude, so the projected north/east/height goes through
        // the current coordinate system first.
        tagBLHCoord blh = CoordSystemManager2.getInstance().nehToBlh(dNorth, dEast, dHeigth);

        try {
            Uri mUri = Uri.parse("google.navigation:q=" + blh.getLatitude() + "," + blh.getLongitude());
            Intent mIntent = new Intent(Intent.ACTION_VIEW,mUri);

            // If Google Maps is disabled or nothing handles the navigation URI, a plain geo: URI
            // is tried. If that also resolves to no activity, nothing is started.
            if(AppHelper.isGoogleMapsDisabled() ||
                    mIntent.resolveActivity(Cocos2dxActivity.getContext().getPackageManager()) == null) {
                mUri = Uri.parse("geo:" + blh.getLatitude() + "," + blh.getLongitude());
                mIntent = new Intent(Intent.ACTION_VIEW,mUri);
                if(mIntent.resolveActivity(Cocos2dxActivity.getContext().getPackageManager()) != null) {
                    startActivity(mIntent);
                }
            } else {
                // Pinning the package sends the intent straight to Maps without a chooser.
                mIntent.setPackage("com.google.android.apps.maps");
                startActivity(mIntent);
            }

        }
        catch (Exception e)
        {

        }

    }

    @Override
    public void showMessage(boolean isValid, String strMessage) {
        // The UI update is posted through messageHandler so it runs on the handler's thread. With
        // no handler the message is dropped.
        Message msg = new Message();
        msg.what = 3; // 标识消息的标识(相当于Intent的Action)
        Bundle bundle = new Bundle(); // 存放数据
        bundle.putBoolean("Valid", isValid);
        bundle.putString("Error", strMessage);
        msg.setData(bundle);
        if (messageHandler != null) {
            messageHandler.sendMessage(msg);// 向Handler发送消息，更新UI
        }
    }

    @Override
    public void refreshView() {
        setViewVisibility(R.id.linearLayout_Progress, View.GONE);
        ((ImageButton)findViewById(R.id.imageButton_Record)).setSelected(false);
        updateRecordButton();
    }

    @Override
    public void onStakeoutPoint(PointEntity pointEntity)
    {
        // 放样界面选择了放样点
        if(StakeoutSettings.getInstance().isArrowEnabled())
        {
            // Picking a stakeout point turns the arrow option off, and the menu is refreshed so
            // its state matches.
            StakeoutSettings.getInstance().setArrowEnabled(false);
            FunctionDispatcher.getInstance().refreshMenu();
        }
        
        // A PointEntity2 is selected as is; any other point is selected by its record id
        // (loaded from the database as a stake point).
        if(pointEntity instanceof PointEntity2)
        {
            StakeoutPointManager.getInstance().selectStakePoint((PointEntity2) pointEntity);
        }
        else
        {
            StakeoutPointManager.getInstance().selectPointById(pointEntity.getEntityId());
        }

        // 放样模式
        if(getWorkMode() == WorkMode.WORK_MODE_SURVEY)
        {
            applyWorkMode(WorkMode.WORK_MODE_STAKEOUT_POINT);
        }
        
        handleEvent(EventType.EVENT_TYPE_REFRESH_NAME_CODE);
        handleEvent(EventType.EVENT_TYPE_REDRAW_MAP);
    }

    @Override
    public void handleEvent(EventType type)
    {
        switch (type)
        {
            case EVENT_TYPE_ZOOM_ALL:
                if (drawPanel != null) {
                    drawPanel.locateTarget();
                }
                break;

            case EVENT_TYPE_MOVE_TO_CENTER:
                if (drawPanel != null) {
                    drawPanel.moveToCurrentLocation();
                }
                break;

            case EVENT_TYPE_REDRAW_MAP:
                getDrawPanel().getScreenMapConvert().notifyUpdated();
                break;

            case EVENT_TYPE_REFRESH_MAP:
                getDrawPanel().getScreenMapConvert().notifyRefresh();
                updateStakeoutDisplay();
                break;
            case EVENT_TYPE_REFRESH_MENU:
                {
                    // While the move lock is active, name, code and the info view cannot be
                    // edited.
                    boolean bActive = !FunctionType.FUNCTION_TYPE_MOVE_LOCK.isActive();
                    setViewEnabled(R.id.editText_Name, bActive);
                    setViewEnabled(R.id.editText_Code, bActive);
                    setViewEnabled(R.id.custom_display_info_view, bActive);

                    // The road controls are toggled only while the road panel is shown.
                    if(getViewVisibility(R.id. linearLayout_Road) == View.VISIBLE)
                    {
                        setViewEnabled(R.id.dropDownSpinnerStakeMode, bActive);
                        setViewEnabled(R.id.dropDownSpinnerStakeType, bActive);
                        setViewEnabled(R.id.dropDownSpinnerMileageType, bActive);
                        setViewEnabled(R.id.dropDownSpinnerOffsetType, bActive);
                        setViewEnabled(R.id.editText_Offset, bActive);
                        setViewEnabled(R.id.editText_Mileage, bActive);
                    }

                    // 显示窗口字段信息
                    SurveyDisplayConfig currentDisplay = DisplayInfoService.getInstance().getDisplayConfig(getWorkMode());

                    // 底部菜单
                    CustomToolMenuHorizontal fragmentBottom = ((CustomToolMenuHorizontal) findViewById(R.id.tool_menu_bottom));
                    fragmentBottom.clearItems();
                    ArrayList<Integer> listFunction = currentDisplay.getSavedFunctionItems();
                    for (int i = 0; i < listFunction.size(); ++i) {
                        fragmentBottom.addItem(FunctionType.fromId(listFunction.get(i)));
                    }
                    fragmentBottom.refresh();


                    // 顶部菜单
                    CustomToolMenuHorizontal fragmentHorizontal = ((CustomToolMenuHorizontal) findViewById(R.id.tool_menu_top));
                    fragmentHorizontal.clearItems();
                    fragmentHorizontal.addItem(FunctionType.FUNCTION_TYPE_CLOSE);
                    // Pile items appear only in mountain stakeout.
                    if(getWorkMode() == WorkMode.WORK_MODE_STAKEOUT_MOUNTAIN)
                    {
                        fragmentHorizontal.addItem(FunctionType.FUNCTION_TYPE_START_PILE);
                        fragmentHorizontal.addItem(FunctionType.FUNCTION_TYPE_MID_PILE);
                        fragmentHorizontal.addItem(FunctionType.FUNCTION_TYPE_END_PILE);
                    }
                    fragmentHorizontal.refresh();
                    
                    if (getWorkMode() == WorkMode.WORK_MODE_CAD_EDIT)
                    {
                        boolean isBackgroundWhite = CadConfig.getInstance().isEnableSurvey();
                        ((CustomCompass)findViewById(R.id.compassState)).setNorthUp(isBackgroundWhite);
                        setViewVisibility(R.id.custom_title_text_title, isBackgroundWhite ? View.GONE : View.VISIBLE);
                        
                        setViewVisibility(R.id.linearLayout_RTK, isBackgroundWhite ? View.VISIBLE : View.GONE);
                        setViewVisibility(R.id.imageButton_Record, isBackgroundWhite ? View.VISIBLE : View.INVISIBLE);

                        {
                            View viewINS_State = findViewById(R.id.linearLayout_ins_state);
                            // Views already GONE stay GONE, so their availability set elsewhere is
                            // not overridden. INVISIBLE is used instead of GONE to keep the layout
                            // from shifting when the background changes.
                            if(viewINS_State.getVisibility() != View.GONE)
                            {
                                viewINS_State.setVisibility(isBackgroundWhite ? View.VISIBLE : View.INVISIBLE);
                            }

                            View viewImu = findViewById(R.id.imageButton_Imu);
                            if(viewImu.getVisibility() != View.GONE)
                            {
                                viewImu.setVisibility(isBackgroundWhite ? View.VISIBLE : View.INVISIBLE);
                            }

                            View viewSave = findViewById(R.id.imageButton_Save);
                            if(viewSave.getVisibility() != View.GONE)
                            {
                                viewSave.setVisibility(isBackgroundWhite ? View.VISIBLE : View.INVISIBLE);
                            }
                            updateButtonWords();
                        }
                    }
                    
                    if(getWorkMode() == WorkMode.WORK_MODE_STAKEOUT_ROAD
                            || getWorkMode() == WorkMode.WORK_MODE_STAKEOUT_OBJECT)
                    {
                        // With enter-confirm on, the record panel is hidden in road and object
                        // stakeout.
                        setViewVisibility(R.id.linearLayout_Record, PointSurveyConfig.getInstance().isEnterConfirmEnabled() ? View.GONE : View.VISIBLE);
                    }                    

                    // 左侧菜单
                    CustomToolMenu leftMenu = (CustomToolMenu) findViewById(R.id.tool_menu_left);
                    leftMenu.clearFunctions();

                    ArrayList<Integer> listLeftFunction = currentDisplay.getStakeFunctionItems();
                    if(!getWorkMode().isCadMode())
                    {
                        if(DeviceManager.getInstance().getTiltMode() == TiltMode.TiltSurvey
                                && !electronBubbleOff)
                        {
                            // The bubble is removed first so it can never appear twice. With at
                            // least three entries it goes into the third slot, for example
                            // [A,B,C,D] becomes [A,B,bubble,C,D]. Otherwise it is appended.
                            listLeftFunction.remove(Integer.valueOf(FunctionType.FUNCTION_TYPE_ELECTRON_BUBBLE.getId()));
                            if(listLeftFunction.size() >= 3)
                            {
                                listLeftFunction.add(2, FunctionType.FUNCTION_TYPE_ELECTRON_BUBBLE.getId());        
                            }
                            else
                            {
                                listLeftFunction.add(FunctionType.FUNCTION_TYPE_ELECTRON_BUBBLE.getId());            
                            }
                        }
                        else
                        {
                            listLeftFunction.remove(Integer.valueOf(FunctionType.FUNCTION_TYPE_ELECTRON_BUBBLE.getId()));
                        }

                        // Laser power is offered only when a device type is set.
                        if(DeviceManager.getInstance().getDeviceType() == CommandDeviceType.TYPE_NULL)
                        {
                            listLeftFunction.remove(Integer.valueOf(FunctionType.FUNCTION_TYPE_LASER_POWER.getId()));
                        }
                    }
                    
                    // Entries the current device or app does not support are skipped rather than
                    // shown disabled.
                    for (int i = 0; i < listLeftFunction.size(); ++i)
                    {
                        FunctionType functionType = FunctionType.fromId(listLeftFunction.get(i));
                        if((functionType == FunctionType.FUNCTION_TYPE_TPS_MEASURE_MODE && !TpsDeviceCommand.getInstance().needsPolling())
                                || (functionType == FunctionType.FUNCTION_TYPE_OPEN_CAMERA && !DeviceManager.getInstance().getDeviceType().isTxOrGoodSurveyType())
                                || ((functionType == FunctionType.FUNCTION_TYPE_PPK_SURVEY || functionType == FunctionType.FUNCTION_TYPE_DEVICE_STATIC_RECORD)&& !DeviceCommand.getInstance().isStaticRecordSupported())
                                || (functionType == FunctionType.FUNCTION_TYPE_DEVICE_RESET && !DeviceCommand.getInstance().isResetSupported())
                                || (functionType == FunctionType.FUNCTION_TYPE_CAD_LAYER && !AppHelper.getConfig().isCadLayerEnabled()))
                        {
                            continue;
                        }

                        leftMenu.addFunction(FunctionType.fromId(listLeftFunction.get(i)));
                    }
                    leftMenu.updateView();
                }
                break;

            case EVENT_TYPE_REFRESH_ANTENNA:
                if (messageHandler != null)
                {
                    messageHandler.sendEmptyMessage(18);
                }
                break;
                
            case EVENT_TYPE_REFRESH_NAME_CODE:
            {
                if (messageHandler != null)
                {
                    messageHandler.sendEmptyMessage(2);
                }

                updateDisplayBar();
            }
                break;

            case EVENT_TYPE_REFRESH_DISPLAY:
            {
                SurveyDisplayConfig currentDisplay = DisplayInfoService.getInstance().getDisplayConfig(getWorkMode());
                CustomInfoView customInfoView = (CustomInfoView) findViewById(R.id.custom_display_info_view);
                customInfoView.setItems(currentDisplay.getSavedDisplayItems());

                setViewVisibility(R.id.layout_des_direction, SurveyManager.getInstance().isShowDirection() ? View.VISIBLE : View.GONE);
                setViewVisibility(R.id.imageView_ImageCompass,
                        AppHelper.getConfig() == AppId.APP_ID_SURVEY_K_PAD && !AppHelper.isTpsDevice()
                                ? getViewVisibility(R.id.layout_des_direction) : View.GONE);

                updateDisplayBar();
            }
                break;

            default:
                break;
        }
    }

    // 菜单栏处理
    @Override
    public void handleCommand(EntityType entityType)
    {
        // The command is set on ToolManager before the panels are updated, since getFunctionIcon
        // and refreshFunctionPanel read from it.
        ToolManager.getInstance().setToolType(entityType);

        if (entityType == EntityType.ENTITY_TYPE_NULL)
        {
            // A null command returns to entity selection. If an entity is being edited, the screen
            // switches to point selection and the function panel stays open.
            drawPanel.setClickMode(ScreenClickMode.MODE_CLICK_TOOLS_SELECT_ENTITY);
            
            if(CadDataManager.getInstance().hasEntity())
            {
                setViewVisibility(R.id.linearLayout_Function, View.VISIBLE);

                drawPanel.setClickMode(ScreenClickMode.MODE_CLICK_SCREEN_SELECT_POINT);

                setFunctionInfoIcon(CadDataManager.getInstance().getEntityIconRes());

                refreshFunctionPanel();
            }
            else
            {
                setViewVisibility(R.id.linearLayout_Record, View.VISIBLE);
                setViewVisibility(R.id.linearLayout_SurveySettings, View.VISIBLE);
                setViewVisibility(R.id.linearLayout_Function, View.GONE);
            }
        }
        else if (entityType == EntityType.ENTITY_TYPE_MULTI_DELETE)
        {
            // Multi-delete toggles: a second press leaves multi-select.
            if(ScreenClickMode.MODE_CLICK_SCREEN_MULTI_SELECT == drawPanel.getScreenClickMode())
            {
                exitMultiSelect();
            }
            else
            {
                drawPanel.setClickMode(ScreenClickMode.MODE_CLICK_SCREEN_MULTI_SELECT);
                setViewVisibility(R.id.linearLayout_MultiSelectButton, View.VISIBLE);
                MxFunction.doThreadCommand(CadCommandType.COMMAND_TYPE_CAD_USER_SELECT.getCode());
                setViewVisibility(R.id.linearLayout_Record, View.GONE);
                
                // Layouts without linearLayout_Custom also hide settings and the bottom menu
                // during multi-select.
                if (findViewById(R.id.linearLayout_Custom) == null)
                {
                    setViewVisibility(R.id.linearLayout_SurveySettings, View.GONE);
                    setViewVisibility(R.id.linearLayout_MenuBottom, View.GONE);
                }
            }
        }
        else
        {
            setViewVisibility(R.id.linearLayout_Function, View.VISIBLE);
            setViewVisibility(R.id.linearLayout_SelectButton, View.GONE);
            // Starting a drawing tool discards any entity edit in progress.
            CadDataManager.getInstance().restoreEditingEntity();

            exitMultiSelect();
            
            drawPanel.setClickMode(ScreenClickMode.MODE_CLICK_TOOLS_SELECT_ENTITY);

            setViewText(R.id.text_function_value, "");

            setFunctionInfoIcon(ToolManager.getInstance().getIconResId());

            exitMultiSelect();

            refreshFunctionPanel();
        }

        // The function panel and the bottom menu are never shown together.
        if (findViewById(R.id.linearLayout_Function).getVisibility() == View.VISIBLE)
        {
            setViewVisibility(R.id.linearLayout_MenuBottom, View.GONE);
        }

        // The menu is rebuilt last so it reflects the new command state.
        handleEvent(EventType.EVENT_TYPE_REFRESH_MENU);
    }

    /**
     * Marks the record button as active and replaces the continue button with the collection
     * progress timer.
     */
    @Override
    public void updateProgress(int step, int maxStep)
    {
        ((ImageButton) findViewById(R.id.imageButton_Record)).setSelected(true);
        updateRecordButton();

        setViewVisibility(R.id.button_Continue, View.GONE);
        setViewVisibility(R.id.linearLayout_Progress, View.VISIBLE);
        CustomTimerView customTimerView = (CustomTimerView) findViewById(R.id.timerView);
        customTimerView.setDrawBackground(-2);

        customTimerView.setMode(step);
        customTimerView.setMaxValue(maxStep);
        customTimerView.setPromptTextString(AppHelper.getStringById(R.string.string_start_collect));
    }

	/**
	 * Activity for CAD stakeout. It builds the function menu, applies draw-library templates to the
	 * entity being drawn, and turns CAD command events into messages for messageHandler.
	 */

    private boolean activityStarted = false;
    protected boolean cadFileLoaded = false;
    private FunctionType lastFunctionType = FunctionType.FUNCTION_TYPE_NULL;
    private boolean clickPending = false;
    private float lastTouchDistance = 0.0F;

    /**
     * Reports the menu's function id only while the menu panel is visible. A hidden or
     * not-yet-inflated menu reads as FUNCTION_TYPE_NULL.
     */
    @Override
    public FunctionType getFunctionType() {
        View v = findViewById(R.id.layout_menu_content);
        if (v != null && v.getVisibility() == View.VISIBLE) {
            CustomItemListLayout itemListLayout = (CustomItemListLayout) findViewById(R.id.linearLayout_ItemList);
            return FunctionType.fromId(itemListLayout.getFunctionId());
        }

        return FunctionType.FUNCTION_TYPE_NULL;
    }

    @Override
    public void setFunctionType(FunctionType functionType) {
        // Does nothing in any work mode other than CAD function and survey.
        if (getWorkMode() != WorkMode.WORK_MODE_CAD_FUNCTION && getWorkMode() != WorkMode.WORK_MODE_SURVEY) {
            return;
        }

        // Ids in the CAD entity range index the current draw library. START + 3 selects record 3,
        // which matches the ids assigned when the draw menu is filled below.
        if (functionType.getId() >= FunctionType.FUNCTION_TYPE_CAD_ENTITY_START.getId()
                && functionType.getId() <= FunctionType.FUNCTION_TYPE_CAD_ENTITY_END.getId()) {
            CadDrawLibrary drawLibrary = CadDrawLibraryManager.getInstance().getCurrentLibrary();
            if (drawLibrary != null) {
                com.melvilor.project.EntityRecord entityRecord;

                entityRecord = drawLibrary.getRecord(functionType.getId() - FunctionType.FUNCTION_TYPE_CAD_ENTITY_START.getId());
                if (entityRecord != null) {
                    if (!entityRecord.code.isEmpty()) {
                        CadDataManager.getInstance().setCurrentLayerByName(entityRecord.code, entityRecord.index);
                    }

                    startDrawingEntity(entityRecord.entityType);

                    BoundedEntity boundedEntity = CadDataManager.getInstance().getCurrentEntity();
                    // Index 0 leaves the entity's own color unchanged. A non-zero index is used
                    // both as the layer color index above and as the entity color.
                    if (boundedEntity != null && entityRecord.index != 0) {
                        boundedEntity.setColor(entityRecord.index);
                    }
                    if (boundedEntity instanceof PolylineElement) {
                        PolylineElement polyline = (PolylineElement)boundedEntity;
                        polyline.setSpacing(entityRecord.height);
                        polyline.setStyle(entityRecord.sortOrder);
                    } else if (boundedEntity instanceof SplineElement) {
                        SplineElement spline = (SplineElement)boundedEntity;
                        spline.setSpacing(entityRecord.height);
                        spline.setStyle(entityRecord.sortOrder);
                    } else if (boundedEntity instanceof RectEntity) {
                        RectEntity rect = (RectEntity)boundedEntity;
                        rect.setSpacing(entityRecord.height);
                        rect.setStyle(entityRecord.sortOrder);
                    }
                }
            }
            // An entity pick only changes the drawing setup. It never opens or refreshes the menu.
            return;
        }

        ViewStub viewStub = (ViewStub) findViewById(R.id.view_stub_function_menu);
        // The flag makes sure the stub is inflated only once, because a ViewStub cannot be
        // inflated a second time.
        if (viewStub != null && !autoSelectEnabled) {
            autoSelectEnabled = true;
            viewStub.inflate();
        }

        View v = findViewById(R.id.layout_menu_content);
        if (v == null) {
            return;
        }

        if (functionType != FunctionType.FUNCTION_TYPE_NULL) {
            v.setVisibility(View.VISIBLE);
            CustomItemListLayout itemListLayout = (CustomItemListLayout) findViewById(R.id.linearLayout_ItemList);
            // The item list is rebuilt only when a different function is shown. Asking for the
            // same function again keeps the existing items.
            if (itemListLayout.getFunctionId() != functionType.getId()) {
                // Four columns in landscape, two in portrait.
                final int columnCount = AppHelper.getScreenOrientation() == Configuration.ORIENTATION_LANDSCAPE ? 4 : 2;

                itemListLayout.setColumnCount(columnCount);
                itemListLayout.setFunctionId(functionType.getId());
                // The listener is attached only while the list is still empty, so later rebuilds
                // keep the first listener. clearItems below runs after this check.
                if (itemListLayout.getItemCount() <= 0) {
                    itemListLayout.setOnClickListener(new CustomListItemRow.ItemClickListener() {
                        @Override
                        public void onItemClick(String title, int keyId) {
                            // 正常按钮命令
                            FunctionDispatcher.getInstance().executeFunction(keyId);

                            // Selecting any item runs its command and then closes the menu through
                            // the NULL branch.
                            setFunctionType(FunctionType.FUNCTION_TYPE_NULL);
                        }

                        @Override
                        public void onItemLongClick(String title, int keyId) {
                        }
                    });
                }
                itemListLayout.clearItems();

                switch (functionType) {
                    case FUNCTION_TYPE_CAD_DRAW:
                        CadDrawLibrary drawLibrary;
                        drawLibrary = CadDrawLibraryManager.getInstance().getCurrentLibrary();
                        if (drawLibrary != null) {
                            com.melvilor.project.EntityRecord entityRecord;

                            for (int i = 0; i < drawLibrary.getCount(); i++) {
                                entityRecord = drawLibrary.getRecord(i);

                                // The item id is START + i, so the decode at the top of this
                                // method maps it back to record i.
                                itemListLayout.addItem(entityRecord.name, entityRecord.entityType.getIcon(),
                                        FunctionType.FUNCTION_TYPE_CAD_ENTITY_START.getId() + i);
                            }
                        }

                        if (getWorkMode() == WorkMode.WORK_MODE_SURVEY) {
                            itemListLayout.addFunctionItem(FunctionType.FUNCTION_TYPE_CAD_LAYER);
                        }
                        itemListLayout.addFunctionItem(FunctionType.FUNCTION_TYPE_CAD_DRAW_SETTING);
                        break;

                    case FUNCTION_TYPE_CAD_TOOLS:
                        itemListLayout.addFunctionItem(FunctionType.FUNCTION_TYPE_CAD_TOOL_2CIRCLE_INTERSECT_POINT);
                        itemListLayout.addFunctionItem(FunctionType.FUNCTION_TYPE_CAD_TOOL_4POINT_INTERSECT_POINT);
                        itemListLayout.addFunctionItem(FunctionType.FUNCTION_TYPE_CAD_TOOL_OBJECT_INTERSECT_POINT);
                        itemListLayout.addFunctionItem(FunctionType.FUNCTION_TYPE_CAD_TOOL_LINE_OFFSET_POINT);
                        itemListLayout.addFunctionItem(FunctionType.FUNCTION_TYPE_CAD_TOOL_ENTITY_OFFSET);
                        itemListLayout.addFunctionItem(FunctionType.FUNCTION_TYPE_CAD_TOOL_LINE_DIVIDE_POINT);
                        itemListLayout.addFunctionItem(FunctionType.FUNCTION_TYPE_CAD_TOOL_DISTANCE_POINT);
                        itemListLayout.addFunctionItem(FunctionType.FUNCTION_TYPE_CAD_TOOL_LINE_INVERT);
                        itemListLayout.addFunctionItem(FunctionType.FUNCTION_TYPE_CAD_TOOL_LINE_EXTEND);
                        itemListLayout.addFunctionItem(FunctionType.FUNCTION_TYPE_CAD_TOOL_AREA_DIVISION_POINT);
                        itemListLayout.addFunctionItem(FunctionType.FUNCTION_TYPE_CAD_TOOL_RECT_OFFSET_POINT);
                        break;

                    default:
                        break;
                }
                itemListLayout.refresh();
            }
        } else {
            v.setVisibility(View.GONE);
        }

        // Sent on every path that gets past the early returns, including the one that hides the
        // menu.
        handleEvent(FunctionDispatcher.EventType.EVENT_TYPE_REFRESH_MENU);
    }

    @Override
    public void showCollecting(int count, String message) {
        // Message 4 carries the count under "Index" and the text under "Message". If there is no
        // handler, the update is dropped.
        final Message msg = new Message();
        msg.what = 4;

        Bundle data = new Bundle();
        data.putInt("Index", count);
        data.putString("Message", message);

        msg.setData(data);

        if (messageHandler != null)
            messageHandler.sendMessage(msg);
    }

    @Override
    public void hideProgress() {
        final Message msg = new Message();
        msg.what = 5;

        if (messageHandler != null)
            messageHandler.sendMessage(msg);
    }

    // Converts a meter value to the CAD length unit, rounded to the configured number of decimals
    protected double roundToUnitPrecision(double x) {
        double value = CadConfig.getInstance().getLengthUnit().fromMeters(x);

        double decimal = SystemConfig.getInstance().getDistanceDecimal();
        // Rounds half away from zero at the configured decimals. With 2 decimals, -1.235 becomes
        // 0.01 × (long)(123.5 + 0.5) × -1 = -1.24. A setting outside 1..4 returns the converted
        // value unrounded.
        if (decimal == 1) {
            return 0.1 * (long) (0.5 + Math.abs(value) * 10) * (value < 0 ? -1 : 1);
        }
        if (decimal == 2) {
            return 0.01 * (long) (0.5 + Math.abs(value) * 100) * (value < 0 ? -1 : 1);
        }
        if (decimal == 3) {
            return 0.001 * (long) (0.5 + Math.abs(value) * 1000) * (value < 0 ? -1 : 1);
        }
        if (decimal == 4) {
            return 0.0001 * (long) (0.5 + Math.abs(value) * 10000) * (value < 0 ? -1 : 1);
        }

        return value;
    }

    @Override
    public void notifyValue(double value, String message) {
        // For non-point stake types only the message is shown, and an empty message falls back to
        // the settings label. The message must not be null here.
        if (ElementStakeoutController.getInstance().getStakeType() != RoadStakeType.ROAD_STAKE_TYPE_POINT) {
            if (message.isEmpty()) {
                this.setViewText(R.id.textView_StakeItem, getString(R.string.button_setting));
            } else {
                this.setViewText(R.id.textView_StakeItem, message);
            }
        } else {
            // For point stake, layout mode 2 shows the message as text. Every other mode writes
            // the numeric value into the mileage field.
            if (ElementStakeoutController.getInstance().getEffectiveLayoutMode() == 2) {
                this.setViewText(R.id.textView_Mileage, message);
            } else {
                this.setViewUnitValue(R.id.editText_Mileage, value);
            }
        }
    }

    @Override
    public void commandEvent(int commandType) {
        CadCommandType commandId = CadCommandType.fromCode(commandType);
        switch (commandId) {
            case COMMAND_TYPE_CAD_OPEN: // Open CAD file
                MxFunction.asyncOpenBufferFile(CorrectFileManager.getInstance().getFilePath());
                break;

            case COMMAND_TYPE_CAD_NEW: // Create a new CAD file
            {
                // Get the project cache path
                final String projectCadFileName = ProjectManager.getInstance().getCachePath() + "/empty.dxf";

                final String textEncoding = SystemConfig.getInstance().getEffectiveTextEncoding();

                try {
                    // 获取基准数据边界
                    double[] minX = new double[1];
                    double[] maxX = new double[1];
                    double[] minY = new double[1];
                    double[] maxY = new double[1];

                    // The bounds are stored before the widening below, so CadDataManager keeps the
                    // unwidened extents.
                    boolean result = StakeoutPointManager.getInstance().intersectsBox(minX, minY, maxX, maxY, false);
                    CadDataManager.getInstance().mergeExtent(minX, maxX, minY, maxY, result);

                    // A span under 0.1 is widened by 1 on each side, so the new drawing never has
                    // zero size. With minX = maxX = 100, the extent becomes 99..101.
                    if (maxX[0] - minX[0] < 0.1) {
                        minX[0] -= 1;
                        maxX[0] += 1;
                    }

                    if (maxY[0] - minY[0] < 0.1) {
                        minY[0] -= 1;
                        maxY[0] += 1;
                    }

                    TextFileAccess accessFile = new TextFileAccess(projectCadFileName);
                    // Open for writing
                    if (accessFile.openForWrite()) {
                        BufferedReader reader = null;
                        try {
                        // 读取DXF模板文件
                        AssetManager assetManager = AppHelper.currentActivity.getResources().getAssets();
                        InputStreamReader inputStreamReader = new InputStreamReader(assetManager.open("empty.dxf"));
                        reader = new BufferedReader(inputStreamReader);

                        // 读取DXF模板文件，并写入CAD文件
                        String readBuffer;
                        do {
                            // 读取DXF模板文件的一行数据
                            readBuffer = reader.readLine();
                            if (readBuffer == null) {
                                break;
                            }

                            // The template's code-page line is replaced with the name of the
                            // configured text encoding. Every line is written in that same
                            // encoding.
                            if (readBuffer.equals("ANSI_936")) {

                                readBuffer = EncodingHelper.convertEncoding(textEncoding);
                            }

                            // 写入CAD文件
                            accessFile.writeStringWithCharset(readBuffer + "\r\n", textEncoding);

                            // After an extent or limit header, the template's next four lines
                            // (code 10, value, code 20, value) are skipped and rewritten. Code 10
                            // gets the north (Y) value and code 20 the east (X) value, and %03d
                            // pads the codes to "010" and "020". Headers that share these
                            // four-line groups must keep that layout.
                            if (readBuffer.equals("$EXTMIN") || readBuffer.equals("$LIMMIN")) {
                                reader.readLine();
                                reader.readLine();
                                reader.readLine();
                                reader.readLine();
                                accessFile.writeStringWithCharset(TextUtil.format2("%03d\r\n%s\r\n%03d\r\n%s\r\n", 10, minY[0], 20, minX[0]), textEncoding);
                            } else if (readBuffer.equals("$EXTMAX") || readBuffer.equals("$LIMMAX")) {
                                reader.readLine();
                                reader.readLine();
                                reader.readLine();
                                reader.readLine();
                                accessFile.writeStringWithCharset(TextUtil.format2("%03d\r\n%s\r\n%03d\r\n%s\r\n", 10, maxY[0], 20, maxX[0]), textEncoding);
                            }
                        } while (true);
                        } finally {
                            if (reader != null) {
                                reader.close();
                            }
                            accessFile.closeStreams();
                        }
                    }
                } catch (Exception ignored) {
                }

                // 打开文件
                MxFunction.asyncOpenFile(projectCadFileName);
            }
            break;
            case COMMAND_TYPE_CAD_LENGTH_UNIT:
                if (messageHandler != null)
                    messageHandler.sendEmptyMessage(62);
                break;

            case COMMAND_TYPE_CAD_CLOSE: // Close CAD
            {
                // The flag is set before newFile so that it is already set when that call runs.
                closing = true;
                MxFunction.newFile();
            }
            break;

            // 屏幕取点
            case COMMAND_TYPE_CAD_SELECT_SCREEN_POINT:
            case COMMAND_TYPE_CAD_SELECT_NAVIGATION_POINT:
            case COMMAND_TYPE_CAD_SELECT_CAD_TEXT_POINT:
            case COMMAND_TYPE_CAD_SELECT_CALIBRATION_POINT:
            case COMMAND_TYPE_CAD_SELECT_AREA_MEASURE_POINT:
            case COMMAND_TYPE_CAD_SELECT_DISTANCE_MEASURE_POINT:
            case COMMAND_TYPE_CAD_SELECT_ANGLE_MEASURE_POINT:
            case COMMAND_TYPE_CAD_SELECT_POINT_STAKE:
                {
                    // 命令行提示：选择位置点
                    // Create the point input
                    MrxDbgUiPrPoint pFunction = new MrxDbgUiPrPoint();

                    pFunction.setOffsetInputPostion(true);

                    // Obtain the input point
                    if (commandId == CadCommandType.COMMAND_TYPE_CAD_SELECT_CALIBRATION_POINT
                            || (commandId == CadCommandType.COMMAND_TYPE_CAD_SELECT_POINT_STAKE
                                    && (CadConfig.getInstance().getCatchPointMode() & 0x00010000L) <= 0)) {
                        // Touch type 8 applies to calibration picks, and to point-stake picks
                        // while catch-mode bit 0x00010000 is clear.
                        pFunction.setToucheType(8L);
                    }
                    // Any result other than 1 ends the command without sending a message.
                    if (pFunction.go() != 1)
                    {
                        return;
                    }

                    // Selected point
                    McGePoint3d pt = pFunction.value();

                    // Calibration points keep raw drawing coordinates in drawing units. All other
                    // picks are converted to meters, through the UCS when it is enabled. Z is
                    // converted but never passed through the UCS transform.
                    if (commandId != CadCommandType.COMMAND_TYPE_CAD_SELECT_CALIBRATION_POINT) {
                        if (CadSettings.ucsEnabled) {
                            UnitType unitType = CadConfig.getInstance().getLengthUnit();
                            double[] cooord = MxFunction.wcsToUcs(pt.x, pt.y, 0);
                            pt.x = unitType.toMeters(cooord[0]);
                            pt.y = unitType.toMeters(cooord[1]);
                            pt.z = unitType.toMeters(pt.z);
                        } else {
                            // 距离量纲换算到内部单位(米)
                            UnitType unitType = CadConfig.getInstance().getLengthUnit();
                            pt.x = unitType.toMeters(pt.x);
                            pt.y = unitType.toMeters(pt.y);

                            pt.z = unitType.toMeters(pt.z);
                        }
                    }

                    // Each pick command maps to its own message code for the handler. Point stake
                    // also sends PointID -1.
                    Message msg = new Message();
                    if (commandId == CadCommandType.COMMAND_TYPE_CAD_SELECT_SCREEN_POINT) {
                        msg.what = 66;
                    } else if (commandId == CadCommandType.COMMAND_TYPE_CAD_SELECT_CAD_TEXT_POINT) {
                        msg.what = 67;
                    } else if (commandId == CadCommandType.COMMAND_TYPE_CAD_SELECT_CALIBRATION_POINT) {
                        msg.what = 72;
                    } else if (commandId == CadCommandType.COMMAND_TYPE_CAD_SELECT_NAVIGATION_POINT) {
                        msg.what = 71;
                    } else if (commandId == CadCommandType.COMMAND_TYPE_CAD_SELECT_AREA_MEASURE_POINT) {
                        msg.what = 68;
                    }
                    else if (commandId == CadCommandType.COMMAND_TYPE_CAD_SELECT_ANGLE_MEASURE_POINT) {
                        msg.what = 70;
                    } else if (commandId == CadCommandType.COMMAND_TYPE_CAD_SELECT_DISTANCE_MEASURE_POINT) {
                        msg.what = 69;
                    } else if (commandId == CadCommandType.COMMAND_TYPE_CAD_SELECT_POINT_STAKE) {
                        msg.what = 65;
                        msg.getData().putLong("PointID", -1);
                    }

                    // North comes from y and east from x.
                    msg.getData().putDouble("PointNorth", pt.y);
                    msg.getData().putDouble("PointEast", pt.x);
                    msg.getData().putDouble("PointHeight", pt.z);

                    if (messageHandler != null) {
                        messageHandler.sendMessage(msg);
                    }
                }
                break;

            // 强制刷新
            case COMMAND_TYPE_CAD_REGEN_EX: {
                if (messageHandler != null)
                    messageHandler.sendEmptyMessage(56);
            }
            break;

            case COMMAND_TYPE_CAD_ZOOM_ALL: {
                // Message 55 after a view change redraws the screen.
                MxCadDrawPanelView.zoomToRange();

                if (messageHandler != null)
                    messageHandler.sendEmptyMessage(55);
            }
            break;

            case COMMAND_TYPE_CAD_ZOOM_IN: {
                MxCadDrawPanelView.zoomInRange();

                if (messageHandler != null)
                    messageHandler.sendEmptyMessage(55);
            }
            break;

            case COMMAND_TYPE_CAD_ZOOM_OUT: {
                MxCadDrawPanelView.zoomOutRange();

                if (messageHandler != null)
                    messageHandler.sendEmptyMessage(55);
            }
            break;

            case COMMAND_TYPE_CAD_MOVE_CENTER: {
                drawPanel.moveToCurrentLocation();

                if (messageHandler != null)
                    messageHandler.sendEmptyMessage(55);
            }
            break;

            case COMMAND_TYPE_CAD_MOVE_NEH: {
                drawPanel.moveToPendingCoord();

                if (messageHandler != null)
                    messageHandler.sendEmptyMessage(55);
            }
            break;

            case COMMAND_TYPE_CAD_ZOOM_ROTATION:
                if (MxCadDrawPanelView.alignRotation()) {
                    // Refresh
                    if (messageHandler != null)
                        messageHandler.sendEmptyMessage(55);
                }
                break;

            case COMMAND_TYPE_CAD_CLEAR_SELECT:
                // The screen is refreshed only if a point was actually selected.
                if (CadDataManager.getInstance().getSelectedPoint() != null) {
                    CadDataManager.getInstance().setSelectedPoint(null);
                    // 刷新屏幕上的点位
                    if (messageHandler != null)
                        messageHandler.sendEmptyMessage(54);
                }
                break;

            case COMMAND_TYPE_CAD_CLEAR_MX_SELECT:
                MxFunction.clearSelect();
                break;

            case COMMAND_TYPE_CAD_EXPLODE: {
                EntityRecord record = CadDataManager.getInstance().getSelectedPoint();
                if (record == null) {
                    break;
                }

                try {
                    MxCadEntity warpEntity = (MxCadEntity) record.geometry;
                    McDbEntity pEntity = warpEntity.getNativeEntity();
                    long[] pEntityArr = pEntity.explode();

                    // The original entity is deleted only when explode returns more than one
                    // piece. With zero or one piece it stays. The selection is cleared in both
                    // cases, and also after an exception.
                    if (pEntityArr != null && pEntityArr.length > 1) {
                        MxFunction.deleteObject(pEntity.m_lId);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                CadDataManager.getInstance().setSelectedPoint(null);

                // 刷新屏幕上的点位
                if (messageHandler != null) {
                    messageHandler.sendEmptyMessage(54);
                }
            }
            break;

            case COMMAND_TYPE_CAD_DRAW: {
                if (messageHandler != null) {
                    messageHandler.sendEmptyMessage(55);
                }
            } break;

            // 删除选择的测量数据
            case COMMAND_TYPE_CAD_DELETE_OBJECT:
            {
                EntityRecord record = CadDataManager.getInstance().getSelectedPoint();
                if (record == null) {
                    break;
                }

                // The selected record's bounds must be a BoundedEntity, or this cast throws.
                CadDataManager.getInstance().deleteEntity((BoundedEntity)record.bounds);
                CadDataManager.getInstance().clearSelection();

                if (messageHandler != null)
                    messageHandler.sendEmptyMessage(54);
            }
            break;

            case COMMAND_TYPE_CAD_USER_SELECT: {
                MrxDbgSelSet pSelectionSet = new MrxDbgSelSet();
                pSelectionSet.userSelect();
                ArrayList<Long> selection = new ArrayList<>();

                for (int i = 0; i < pSelectionSet.size(); i++) {
                    selection.add(pSelectionSet.at(i));
                }

                SelectionHistory.getInstance().setPendingIds(selection);
                // Blocks the calling thread, polling every 20 ms, while the panel stays in
                // multi-select mode. Whenever the history empties, the CAD selection is cleared,
                // the screen redrawn and the user asked again. New ids are appended to the same
                // list, so earlier picks are passed along again.
                while (drawPanel.getScreenClickMode() == ScreenClickMode.MODE_CLICK_SCREEN_MULTI_SELECT) {
                    if (SelectionHistory.getInstance().getCount() > 0) {
                    } else {
                        MxFunction.clearSelect();
                        messageHandler.sendEmptyMessage(55);

                        pSelectionSet.userSelect();
                        for (int i = 0; i < pSelectionSet.size(); i++) {
                            selection.add(pSelectionSet.at(i));
                        }
                        SelectionHistory.getInstance().setPendingIds(selection);
                    }

                    try {
                        Thread.sleep(20);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
            break;

            default:
                break;
        }
    }

	/**
	 * Stakeout screen on the MxDraw CAD view. It handles entity taps, point picks, function buttons
	 * and recording callbacks, and a work-mode stack controls what each tap and each back press does.
	 */
    
    @Override
    public boolean createInterfaceLayout() {
        // Without a manual start no layout is set and false is returned.
        if (!busy) {
            return false;
        }

        this.setContentView(R.layout.activity_main_cad_stakeout);
        ResizeLayout layout = (ResizeLayout) this.findViewById(R.id.mxdrawResizeLayout);
        Cocos2dxGLSurfaceView view = (Cocos2dxGLSurfaceView) this.findViewById(R.id.mxdrawSurfaceView);

        initInterfaceLayout(layout, (Cocos2dxEditBox) findViewById(R.id.mxdrawEditText), view);
        return true;
    }

    @Override
    public void onRecordFinished() {
        // Recording callbacks only post a message (1 here, 2 on reset). Work is skipped when the
        // handler is null.
        Message msg = new Message();
        msg.what = 1;
        if (null != messageHandler) {
            messageHandler.sendMessage(msg);
        }
    }

    @Override
    public void displayScaleChange() {
        if (null != messageHandler) {
            messageHandler.sendEmptyMessage(53);
        }
    }

    private boolean bActionPending = false;
    
	@Override
	public void finish() {
		View inputView = findViewById(R.id.inputViewCustom);
		if (inputView != null &&  inputView.getVisibility() == View.VISIBLE) {
			inputView.setVisibility(View.GONE);
			
			return;
		}
		
		if (getFunctionType() != FunctionType.FUNCTION_TYPE_NULL) {
			setFunctionType(FunctionType.FUNCTION_TYPE_NULL);
			return;
		}

        if (getWorkMode() == WorkMode.WORK_MODE_STAKEOUT_MOUNTAIN) {
            // A mode of 0 or more means a mountain stakeout task is running. Line mode is left
            // first, and only then is the user asked to end the task.
            if (StakeoutController.getInstance().getMode() >= 0) {
                if (StakeoutController.getInstance().isLineMode()) {
                    StakeoutController.getInstance().setLineMode(false);
                    return;
                }
                else {
                    MessageDialog dlg = new MessageDialog(this, R.string.string_prompt,
                            R.string.string_prompt_end_current_task,
                            R.string.button_ok,
                            R.string.button_cancel,
                            false);
                    dlg.setCancelable(true);
                    dlg.setListener(new MessageDialog.OnButtonClickListener() {
                        @Override
                        public void onPositiveClick(View v, DialogInterface dialog, int which) {
                            StakeoutController.getInstance().reset();

                            // Calls finish() again after the reset so the remaining back steps run
                            // with the stakeout controller cleared.
                            finish();
                        }

                        @Override
                        public void onNegativeClick(View v, DialogInterface dialog, int which) {
                        }
                    });
                    dlg.show();

                    return;
                }
            }
        }

        if (CadDataManager.getInstance().getSelectedPoint() != null) {
            CadDataManager.getInstance().setSelectedPoint(null);
            if (null != messageHandler) {
                messageHandler.sendEmptyMessage(54);
            }
            return;
        }

        // When a select-point mode was opened for a correction function, back returns to that
        // function's screen. The function id is the request code, and functionType is cleared so
        // the next back press does not do this again.
        if (getWorkMode().isSelectMode() && functionType != FunctionType.FUNCTION_TYPE_NULL) {
            Intent intent = new Intent();
            intent.putExtra("ReturnToSurveyMain", true);
            switch (functionType) {
                case FUNCTION_TYPE_NETWORK_MAP_DISPLAY:
                    intent.setClass(AppHelper.currentActivity, NetworkMapCorrectCalculateActivity.class);
                    break;
                case FUNCTION_TYPE_MX_CAD_UCS:
                    intent.setClass(AppHelper.currentActivity, MxCadCorrectParameterActivity.class);
                    break;

                default:
                    intent = null;
                    break;
            }

            if (intent != null) {
                AppHelper.startActivityForResult(intent, functionType.getId());
                functionType = FunctionType.FUNCTION_TYPE_NULL;
                return;
            }
        }

        RecordBase recorder = RecordBase.getInstance();
        if (recorder != null) {
            // A continuous recording that is still running has to be stopped, with confirmation,
            // before the screen can be left.
            if (recorder.getSurveyConfig() == PointRecordMode.POINT_RECORD_MODE_CONTINUUM) {
                if (recorder.getRecordState() != RecordState.RECORD_STATE_NULL) {
                    confirmStopRecording(true);
                    return;
                }
            }
        }

        if (findViewById(R.id.linearLayout_Function).getVisibility() == View.VISIBLE
                || findViewById(R.id.linearLayout_SelectButton).getVisibility() == View.VISIBLE
                || findViewById(R.id.linearLayout_MultiSelectButton).getVisibility() == View.VISIBLE
        ) {
            resetBottomMenu();
            return;
        }

        // workModeStack works as a stack whose last entry is the current mode. The first entry is
        // never removed, so the list always keeps at least one mode to reapply.
        if (workModeStack.size() > 1) {
            workModeStack.remove(workModeStack.size() - 1);
            applyWorkMode(workModeStack.get(workModeStack.size() - 1));

            return;
        }
        
        if (drawPanel.isScreenCatchCadPoint()) {
        	drawPanel.setScreenCatchCadPoint(false);
        	
        	return;
        }

        // Back is ignored while an asynchronous CAD operation runs.
        if (MxFunction.isAsyncRunning())
        {
        	return;
        }
        
        // When the auto move center setting is 2, back cancels it instead of leaving.
        if (SystemConfig.getInstance().getAutoMoveCenter() == 2)
        {
    		FunctionDispatcher.getInstance().executeFunction(FunctionType.FUNCTION_TYPE_MOVE_CENTER_CANCEL.getId());
        	return;
        }

        // The exit prompt appears only when a correction file is open and no point is being
        // selected. Choosing no keeps the screen open.
        if (!CorrectFileManager.getInstance().getFilePath().isEmpty() && !getWorkMode().isSelectMode())
        {
            LinearLayout textEntryView = (LinearLayout)getLayoutInflater().inflate(R.layout.layout_custom_exit_cad_dialog, null);
            final CheckBox checkBox = (CheckBox)textEntryView.findViewById(R.id.checkBox_Save);
            // The save option is shown only when the drawing has been modified. The positive
            // branch checks isModifyed() again, so a hidden checkbox never triggers a save.
            checkBox.setVisibility(MxFunction.isModifyed() ? View.VISIBLE : View.GONE);

            MessageDialog dlg = new MessageDialog(this,
                    textEntryView,
                    getString(R.string.string_prompt),
                    getString(R.string.button_yes),
                    getString(R.string.button_no));

            dlg.setListener(new MessageDialog.OnButtonClickListener(){

                @Override
                public void onPositiveClick(View v, DialogInterface dialog, int which)
                {
                    // Saving runs on a worker thread behind the waiting indicator. The result
                    // comes back through messageHandler as 82 on success or 83 on failure, and
                    // that handler decides what happens next.
                    if (checkBox.isChecked() && MxFunction.isModifyed())
                    {
                        setWaitingVisible(true);
                        // 开启线程保存数据
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                messageHandler.sendEmptyMessage(saveCorrectionFile() ? 82 : 83);
                            }
                        }).start();
                    }
                    else
                    {
                        returnStart();
                    }
                }

                @Override
                public void onNegativeClick(View v, DialogInterface dialog, int which){
                    
                }
            });
            dlg.show();
        }
        else
        {
        	returnStart();
        }
    }
	
    
    @Override
	public void onToolMenuClick(View v, int functionId) {
    	if (FunctionType.FUNCTION_TYPE_NEXT_ROW.getId() == functionId) {
            // Next row needs an active line.
            if (StakeoutController.getInstance().getActiveLine() == null) {
                return;
            }

            startActivity(new Intent(this, MountainStakeNextRowActivity.class));
            return;
        }

        if (FunctionType.FUNCTION_TYPE_CLOSE.getId() == functionId) {
            if (getWorkMode() == WorkMode.WORK_MODE_STAKEOUT_MOUNTAIN) {
                // In mountain stakeout, close does nothing unless a task is running.
                if (StakeoutController.getInstance().getMode() < 0) {
                    return;
                }
            }

            MessageDialog dlg = new MessageDialog(this, R.string.string_prompt,
                    R.string.string_prompt_end_current_task,
                    R.string.button_ok,
                    R.string.button_cancel,
                    false);
            dlg.setListener(new MessageDialog.OnButtonClickListener() {
                @Override
                public void onPositiveClick(View v, DialogInterface dialog, int which) {
                    if (getWorkMode() == WorkMode.WORK_MODE_STAKEOUT_MOUNTAIN) {
                        StakeoutController.getInstance().reset();
                        handleEvent(FunctionDispatcher.EventType.EVENT_TYPE_REFRESH_MENU);
                    }
                    else {
                        // Outside mountain stakeout, closing pops one work mode but never the last
                        // one.
                        if (workModeStack.size() > 1) {
                            workModeStack.remove(workModeStack.size() - 1);
                            applyWorkMode(workModeStack.get(workModeStack.size() - 1));
                        }
                    }
                }

                @Override
                public void onNegativeClick(View v, DialogInterface dialog, int which) {
                }
            });
            dlg.show();
            return;
        }

        // In mountain stakeout, mode 0 is the start pile, 1 the mid pile and 2 the end pile. Mid
        // pile needs an active line and end pile needs a start point; without them the click does
        // nothing.
        if (getWorkMode() == WorkMode.WORK_MODE_STAKEOUT_MOUNTAIN) {
            // The mode is read before the change, so the refresh below runs only when the mode
            // really changed.
            int nMode = StakeoutController.getInstance().getMode();

            if (FunctionType.FUNCTION_TYPE_START_PILE.getId() == functionId) {
                StakeoutController.getInstance().setMode(0);
            }
            else if (FunctionType.FUNCTION_TYPE_MID_PILE.getId() == functionId) {
                if (StakeoutController.getInstance().getActiveLine() == null) {
                    return;
                }

                StakeoutController.getInstance().setMode(1);
            }
            else if (FunctionType.FUNCTION_TYPE_END_PILE.getId() == functionId) {
                if (StakeoutController.getInstance().getStartPoint() == null) {
                    return;
                }

                StakeoutController.getInstance().setMode(2);
            }

            if (nMode != StakeoutController.getInstance().getMode()) {
                handleEvent(FunctionDispatcher.EventType.EVENT_TYPE_REFRESH_MENU);

                //  释放选择的测量点
                CadDataManager.getInstance().setSelectedPoint(null);
                if (null != messageHandler) {
                    messageHandler.sendEmptyMessage(54);
                }

                // Entering mid pile mode outside line mode also posts message 47.
                if (StakeoutController.getInstance().getMode() == 1
                            && !StakeoutController.getInstance().isLineMode()) {
                    if (null != messageHandler) {
                        messageHandler.sendEmptyMessage(47);
                    }
                }
            }
        }

    	// Every click that gets past the checks above is still passed to the dispatcher, including
    	// the pile buttons already handled here.
    	FunctionDispatcher.getInstance().executeFunction(functionId);
	}
    
    @Override
    public void onEntityClicked(EntityRecord entity, float screenX, float screenY) {
        if (entity == null) {
            // A tap on empty space while the active tool waits for extra input goes to the tool as
            // a screen point. It is not used to pick an entity.
            if (ToolManager.getInstance().needsExtraInput()) {
                lastEntityHandle = 0;
                ToolManager.getInstance().handleTap(
                        new PointF(screenX, screenY),
                        drawPanel.getScreenMapConvert());
                refreshFunctionPanel();
                setViewText(R.id.text_function_value, ToolManager.getInstance().getDisplayText());
                if (null != messageHandler) {
                    messageHandler.sendEmptyMessage(54);
                }
                return;
            }

            entity = getPickedObject(true);
        }

        // A click on an entity clears the engine's picked handle.
        lastEntityHandle = 0;

        if (null != entity && ToolManager.getInstance().hasTool()) {
            if (!ToolManager.getInstance().isReady()) {
                // Only a tool that is not ready takes a new input. A bounded entity becomes its
                // base entity, and a point entity's north, east and height are copied into a new
                // Point3D element.
                if (entity.bounds instanceof BoundedEntity) {
                    ToolManager.getInstance().setBaseEntity((BoundedEntity) entity.bounds);
                }
                else if (entity.bounds instanceof PointEntity) {
                    Point3D pt = new Point3D();
                    pt.easting = ((PointEntity) entity.bounds).x;
                    pt.northing = ((PointEntity) entity.bounds).y;
                    pt.elevation = ((PointEntity) entity.bounds).z;
                    ToolManager.getInstance().addElement(pt);
                }

                refreshFunctionPanel();
                setViewText(R.id.text_function_value, ToolManager.getInstance().getDisplayText());
                if (null != messageHandler) {
                    messageHandler.sendEmptyMessage(54);
                }
            }
        }
        else {
            if (drawPanel.isSelectNodeStake() && getWorkMode() == WorkMode.WORK_MODE_CAD_FUNCTION) {
                if (entity != null) {
                    Point3D pt = null;
                    // Editable entities give their anchor point. Other entities give the point
                    // found inside the map range under the tap, passed as pos[0], pos[2], pos[1],
                    // pos[3].
                    if (entity.bounds.isEditable()) {
                        pt = entity.bounds.getAnchorPoint();
                    }
                    else {
                        float scale = drawPanel.getScreenMapConvert().getSymbolSize();
                        double[] pos = drawPanel.getScreenMapConvert().getSelectionBox(screenX, screenY, scale);
                        pt = entity.bounds.getPointAt(pos[0], pos[2], pos[1], pos[3]);
                    }

                    if (null != pt) {
                        PointEntity point1 = new PointEntity();
                        point1.x = pt.northing;
                        point1.y = pt.easting;
                        point1.z = pt.elevation;
                        StakeoutManager.getInstance().setStakePoint(point1);
                        // 通知放样
                        if (null != messageHandler) {
                            // Message 78 starts staking the picked node point.
                            messageHandler.sendEmptyMessage(78);
                        }
                    }
                }
                return;
            }


            if (getWorkMode() == WorkMode.WORK_MODE_SELECT_MAP_POINT_RANGE
                    || getWorkMode() == WorkMode.WORK_MODE_SELECT_MAP_POINT_LIST) {
                if (getViewVisibility(R.id.linearLayout_MultiSelectButton) != View.VISIBLE &&  getViewVisibility(R.id.linearLayout_SelectButton) != View.VISIBLE) {
                    // Multi-select modes accept only polylines. Range mode also needs the polyline
                    // to be closed, and a pick is taken only while neither selection bar is shown.
                    if (entity != null
                            && entity.bounds instanceof PolylineElement
							&& (getWorkMode() == WorkMode.WORK_MODE_SELECT_MAP_POINT_LIST || ((PolylineElement) entity.bounds).isClosed()))
                    {
                        setViewVisibility(R.id.linearLayout_SelectButton, View.VISIBLE);

                        // Edit, delete and details are hidden because this bar only confirms a
                        // selection for these modes.
                        setViewVisibility(R.id.button_selected_edit, View.GONE);

                        setViewVisibility(R.id.button_selected_delete, View.GONE);

                        setViewVisibility(R.id.button_selected_details, View.GONE);
                        
                        CadDataManager.getInstance().setSelectedPoint(entity);

                        drawPanel.invalidate();
                    }
                }
                return;
            }

            // In select-point modes, clicks on anything but a point are ignored. In other modes
            // the clicked entity, or null, replaces the current selection.
            if (entity != null && entity.bounds.getEntityType() != EntityType.ENTITY_TYPE_POINT) {
                if (getWorkMode().isSelectMode()) {
                    return;
                }
            }

            CadDataManager.getInstance().setSelectedPoint(entity);
            if (null != messageHandler) {
                messageHandler.sendEmptyMessage(54);
            }
        }
    }


	@Override
	public void onRecordReset() {
        Message msg = new Message();
        msg.what = 2;
        if (null != messageHandler) {
            messageHandler.sendMessage(msg);
        }
	}

    @Override
    public void startDrawingEntity(EntityType objType) {
        String strCode = getViewText(R.id.editText_Code);
        CadDataManager.getInstance().createEntity(objType, strCode);
        
        if (objType == EntityType.ENTITY_TYPE_NULL) {
            setViewVisibility(R.id.linearLayout_Function, View.GONE);

            // ENTITY_TYPE_NULL pushes the select click mode, while a real entity type replaces the
            // current click mode.
            drawPanel.pushClickMode(ScreenClickMode.MODE_CLICK_SCREEN_SELECT_POINT);
        }
        else {
            setViewVisibility(R.id.linearLayout_Function, View.VISIBLE);

            drawPanel.setClickMode(ScreenClickMode.MODE_CLICK_SCREEN_SELECT_POINT);

            setViewText(R.id.text_function_value, "");
            setFunctionInfoIcon(CadDataManager.getInstance().getEntityIconRes());

            refreshFunctionPanel();
        }

        // The bottom menu is hidden while the function panel is shown, so the two never appear
        // together.
        if (findViewById(R.id.linearLayout_Function).getVisibility() == View.VISIBLE) {
            setViewVisibility(R.id.linearLayout_MenuBottom, View.GONE);
        }

        handleEvent(FunctionDispatcher.EventType.EVENT_TYPE_REFRESH_MENU);
    }

    @Override
    public void onDataPointEdited(long pointId, String pointName, double north, double east, double height) {
        // The active tool takes the point first. Otherwise it goes to an entity under construction
        // that has no pending changes. Only after that is it treated as a point selection.
        if (ToolManager.getInstance().hasTool()) {
            Point3D pt = new Point3D();
            pt.easting = north;
            pt.northing = east;
            pt.elevation = height;
            ToolManager.getInstance().addElement(pt);

            refreshFunctionPanel();
            setViewText(R.id.text_function_value, ToolManager.getInstance().getDisplayText());
        }
        else {
            if (CadDataManager.getInstance().hasEntity() && !CadDataManager.getInstance().hasPendingChanges()) {
                Point3D pt = new Point3D();
                pt.easting = north;
                pt.northing = east;
                pt.elevation = height;
                CadDataManager.getInstance().getCurrentEntity().addElement(pt);

                refreshFunctionPanel();
            } else if (getWorkMode().isSelectMode()) {
                if (getWorkMode() == WorkMode.WORK_MODE_SELECT_MAP_POINT_LIST
                        || getWorkMode() == WorkMode.WORK_MODE_SELECT_MAP_POINT_RANGE) {
                    // A point is added to the multi-selection only once, and only while the
                    // single-selection bar is hidden.
                    if (pointId >= 0
                            && getViewVisibility(R.id.linearLayout_SelectButton) != View.VISIBLE) {
                    	
                    	PointEntity entityPoint = StakeoutPointManager.getInstance().findPointById(pointId);
                    	if (entityPoint != null && !SelectionHistory.getInstance().isSelected(entityPoint)) {
                    		SelectionHistory.getInstance().select(entityPoint);
                    	}

                    	drawPanel.invalidate();

                        setViewVisibility(R.id.linearLayout_MultiSelectButton, View.VISIBLE);
                    }
                } else if (functionType == FunctionType.FUNCTION_TYPE_NULL
                        && (pointId >= 0 || getWorkMode() == WorkMode.WORK_MODE_SELECT_MAP_POINT)) {
                    Intent intentResult = new Intent();
                    intentResult.putExtra("ObjectID", pointId);
                    intentResult.putExtra("PointName", pointName);
                    intentResult.putExtra("PointNorth", north);
                    intentResult.putExtra("PointEast", east);
                    intentResult.putExtra("PointHeight", height);
                    setResult(998, intentResult);
                    returnStart();
                }
            }
        }
    }

    /**
     * CAD 屏幕取点时回调
     */
    @Override
    public void onPointSelectedForStake(final PointEntity stakePoint) {
        if (getWorkMode().isSelectMode()) {
            if (getWorkMode() == WorkMode.WORK_MODE_SELECT_MAP_POINT_LIST
                    || getWorkMode() == WorkMode.WORK_MODE_SELECT_MAP_POINT_RANGE) {
                if (stakePoint.getEntityId() >= 0
                        && getViewVisibility(R.id.linearLayout_SelectButton) != View.VISIBLE) {
                    if (stakePoint != null
                            && !SelectionHistory.getInstance().isSelected(stakePoint)) {
                        SelectionHistory.getInstance().select(stakePoint);
                    }

                    drawPanel.invalidate();

                    setViewVisibility(R.id.linearLayout_MultiSelectButton, View.VISIBLE);
                }
            }
            else if (functionType == FunctionType.FUNCTION_TYPE_NULL
                    && (stakePoint.getEntityId() >= 0 || getWorkMode() == WorkMode.WORK_MODE_SELECT_MAP_POINT)) {
                Intent intentResult = new Intent();
                intentResult.putExtra("ObjectID", stakePoint.getEntityId());
                intentResult.putExtra("PointName", stakePoint.name);
                intentResult.putExtra("PointNorth", stakePoint.x);
                intentResult.putExtra("PointEast", stakePoint.y);
                intentResult.putExtra("PointHeight", stakePoint.z);
                setResult(998, intentResult);
                returnStart();
            }

            return;
        }

        // In mountain stakeout the picked point sets the line offset in line mode. Otherwise it
        // becomes the start point in mode 0 or the end point in mode 2. Mode 1 and a negative mode
        // leave the controller unchanged.
        if (getWorkMode() == WorkMode.WORK_MODE_STAKEOUT_MOUNTAIN) {
            if (StakeoutController.getInstance().getMode() >= 0) {
                if (StakeoutController.getInstance().isLineMode()) {
                    StakeoutController.getInstance().setOffsetByPoint(stakePoint);
                }
                else {
                    if (StakeoutController.getInstance().getMode() == 0) {
                        StakeoutController.getInstance().setStartPoint(stakePoint);
                    }
                    else if (StakeoutController.getInstance().getMode() == 2) {
                        StakeoutController.getInstance().setEndPoint(stakePoint);
                    }
                }
            }
        }
        else {
            StakeoutManager.getInstance().setStakePoint(stakePoint);

            // Switches to catch-point mode only when not already in it.
            if (getWorkMode() != WorkMode.WORK_MODE_STAKEOUT_CATCH_POINT) {
                applyWorkMode(WorkMode.WORK_MODE_STAKEOUT_CATCH_POINT);
            }
        }

        drawPanel.invalidate();

        // Screen point catching ends after each pick, so each catch yields one point.
        drawPanel.setScreenCatchCadPoint(false);
    }

    @Override
    public DrawPanelView getDrawPanel() {
        return drawPanel;
    }

	/**
	 * Map stakeout screen on top of the CAD view. The work-mode stack keeps the chain of modes
	 * entered, with the base mode at index 0, so a temporary mode can be popped to get back to the one
	 * beneath it.
	 */

	/**
	 * Handles CAD engine lifecycle messages. On app init it configures the engine, then marks CAD
	 * as ready. On scene start it only sets the cursor rect width.
	 */
	@Override
	public void mcrxEntryPoint(int msgId) {
		super.mcrxEntryPoint(msgId);
		if (msgId == MxDrawActivity.kInitAppMsg)// 初始化应用程序.最基本的一条消息
		{
			// 初始化CAD和图库
			initCadLibrary();
			// 设置画面刷新周期
			MxFunction.setAnimationInterval(0.05f);
			// 空闲时停止刷新
			MxFunction.enableIdleStopRefresh(true);
			// 禁用自动创建注释图层
			MxFunction.setAutoCreateCommentLayer(false);

			// 上下工具栏设置不显示
			MxFunction.setShowUpToolBar(false);
			MxFunction.setShowDownToolBar(false);
			// 不显示返回按钮
			MxFunction.setShowReturnButton(false);

			// 允许选择实体
			MxFunction.enableSelect(true);
			// 禁用网格编辑
			MxFunction.enableGridEdit(false);
			// 不显示提示信息
			MxFunction.setShowTip(false);

			// 启用块实例
			MxFunction.enableBlockInstance(true);

			// 最大绘制文字数量
			MxFunction.setMaxDrawTextNum(600000);
			// 设置背景颜色
			int color = getDrawPanel().getScreenMapConvert().getPointDigits();
			// Splits the packed panel colour into its red, green and blue bytes; alpha is dropped.
			// For example, 0xFF336699 gives 0x33, 0x66 and 0x99.
			MxFunction.setViewColor((color >> 16) & 0xff,
					(color >> 8) & 0xff,
					color & 0xff);
			// 禁用弹出工具栏
			MxFunction.enablePopToolbar(false);
			// 禁用内置命令行工具条
			MxFunction.disabledCommandToolbar(true);
			// 设置读取文件内容选项
			MxFunction.setReadFileContent(68432);
			// 不显示标题
			MxFunction.setShowTitle(false);
			// 捕捉时使用 Z 值
			MxFunction.setOsnapZValue(true);
			// 保存时保留 Z 值
			MxFunction.setSaveZValue(true);
			// 导出 DWG 文件版本
			MxFunction.setSaveDwgVersion(27);
			// 非中文环境下使用 TTF 字体
			if (!AppHelper.isChineseLanguage())
			{
				MxFunction.enableTTF(true);
				MxFunction.useUtf8StringFormat(true);
				MxFunction.useTTFReplaceShx(true);
			}

			MxFunction.is64Bit();
			MxFunction.setAutoRegen(true);

			// 启用异步模式
			MxFunction.setAsyncMode(true);
			// 禁用高精度选择
			MxFunction.setHighPrecisionSelect(false);
			// 触摸抬起后再判断实体选取
			MxFunction.setTouchReleaseSelect(true);
			MxFunction.setAuditDatabase(false);

            // Set only after every engine option above has been applied, so code reading the flag
            // sees a fully configured engine.
            CadSettings.initialized = true;

			if (messageHandler != null)
			{
				// Message 48 follows init by 500 ms and is skipped entirely when no handler
				// exists.
				messageHandler.sendEmptyMessageDelayed(48, 500);
			}
		}
		else if (msgId == MxDrawActivity.kStartScene)
		{
			MxFunction.setCursorRectWidth(1.8);
		}
	}

	private int counter = 0;


	/**
	 * Routes each sub-screen result. Most outcomes are posted to messageHandler as numbered
	 * messages rather than handled here. Every send checks the handler for null, so a missing
	 * handler silently drops the result.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Leaving the angle entry without result 998 and data ends the pending TPS recording. A
		// confirmed entry leaves it running.
		if (requestCode == FunctionType.FUNCTION_TYPE_TPS_OFFLINE_ENTER_ANGLE.getId())
		{
			if (resultCode != 998 || data == null)
			{
				TpsSurveyRecorder.getInstance().stopRecording();
			}
			return;
		}
		else if (requestCode == FunctionType.FUNCTION_TYPE_TPS_OFFLINE_ENTER_DISTANCE.getId())
		{
			if (resultCode != 998 || data == null)
			{
				TpsSurveyRecorder.getInstance().stopRecording();
			}
			return;
		}
		else if (requestCode == MenuType.MENU_TYPE_DEVICE_COMMUNICATION.getCode())
		{
			((CustomSurveyTitle)findViewById(R.id.customActivityTitle)).setDeviceMode(AppHelper.isTpsDevice());
			updateRecordButton();

			handleEvent(FunctionDispatcher.EventType.EVENT_TYPE_REFRESH_MENU);
			handleEvent(FunctionDispatcher.EventType.EVENT_TYPE_REFRESH_DISPLAY);

			if (messageHandler != null)
			{
				messageHandler.sendEmptyMessage(18);
			}

			// A non-zero answer from the authorization check for the current mode's function code
			// sends the user back through returnStart.
			if (0 != SoftwareAuthorization.getInstance().getAllowedFunctions(getWorkMode().getFunctionCode()))
			{
				returnStart();
			}
			return;
		}
		else if (requestCode == FunctionType.FUNCTION_TYPE_MX_SAVE_SA.getId())
		{
			if (resultCode == 998 && data != null)
			{
				Message msg = new Message();
				msg.what = 60;
				Bundle b = new Bundle();
				b.putString("RootPath",
						data.getStringExtra("RootPath"));
				msg.setData(b);
				if (messageHandler != null)
				{
					messageHandler.sendMessage(msg);
				}
			}
			return;
		}
		else
		{
			// Only codes not handled above reach the superclass; the earlier branches return
			// without calling it.
			super.onActivityResult(requestCode, resultCode, data);

			// 取请求码的低 16 位
			final int requestIndex = requestCode & 0x0ffff;
			if (233 == requestIndex)
			{
				PhotoSketchActivity.currentRecord = null;
				return;
			}

			// Result 100 from the point library switches to point stakeout and refreshes the name,
			// code and display bar.
			if (requestCode == FunctionType.FUNCTION_TYPE_POINT_LIBRARY.getId())
			{
				if (resultCode == 100)
				{
					applyWorkMode(WorkMode.WORK_MODE_STAKEOUT_POINT);
					refreshNameAndCode();
					updateDisplayBar();
				}

				return;
			}
			else if (requestCode == FunctionType.FUNCTION_TYPE_POINT_SEARCH.getId())
			{
				if (null != data)
				{
					final ArrayList<PointEntity> results = StakeoutPointManager.getInstance()
							.searchPoints(data.getIntExtra("FindMode", 0), data.getStringExtra("FindValue"));
					// An empty search result shows no list and changes nothing.
					if (results.size() > 0)
					{
						drawPanel.showItemChooser(results,
								new CustomInputActivity.ResultListener() {

									@Override
									public void onResult(	String result,
															int index) {
										// The index refers to the captured results list, in the
										// same order it was shown.
										PointEntity point = results.get(index);

										tagNEhCoord centerPoint = new tagNEhCoord();
										centerPoint.setNorth(point.x);
										centerPoint.setEast(point.y);
										centerPoint.setHeight(point.z);

										drawPanel.moveToCoord(centerPoint);

										if (getWorkMode() == WorkMode.WORK_MODE_STAKEOUT_POINT)
										{
											// PointEntity2 items are selected as objects; other
											// points are looked up by id.
											if (point instanceof PointEntity2) {
												StakeoutPointManager.getInstance().selectStakePoint((PointEntity2) point);
											} else {
												StakeoutPointManager.getInstance().selectPointById(point.getEntityId());
											}
										}
										else if (getWorkMode() == WorkMode.WORK_MODE_CAD_FUNCTION
												|| (getWorkMode() == WorkMode.WORK_MODE_STAKEOUT_MOUNTAIN && StakeoutController.getInstance()
														.getMode() < 0))
										{
											// Wraps the found point as a clicked entity so it goes
											// through the normal click path. The screen position
											// is passed as 0,0.
											final EntityRecord entityRecord = new EntityRecord();
											entityRecord.geometry = StakeoutPointManager.getInstance();
											entityRecord.bounds = point;

											onEntityClicked(entityRecord, 0.0f, 0.0f);
										}
									}
								});
					}
				}
				return;
			}
			else if (requestCode == FunctionType.FUNCTION_TYPE_NETWORK_MAP_DISPLAY.getId())
			{
				if (resultCode == 998 && data != null)
				{
					WorkMode workModeNew = WorkMode.fromCode(data.getIntExtra("SurveyWordModeId", WorkMode.WORK_MODE_NULL.getCode()));

					if (workModeNew != WorkMode.WORK_MODE_NULL)
					{
						if (getWorkMode() == WorkMode.WORK_MODE_SELECT_MAP_POINT || getWorkMode() == WorkMode.WORK_MODE_SELECT_POINT)
						{
							// When the current mode is a temporary selection, it is removed first
							// so the new mode replaces it rather than stacking on top. This
							// assumes the stack is not empty.
							workModeStack.remove(workModeStack.size() - 1);
						}

						applyWorkMode(workModeNew);

						functionType = FunctionType.FUNCTION_TYPE_NETWORK_MAP_DISPLAY;
					}
				}
				else
				{
					functionType = FunctionType.FUNCTION_TYPE_NULL;
					// Keeps the base mode. For example, the stack [A, B] becomes [A] and A is
					// applied; a single-entry stack is left unchanged.
					if (workModeStack.size() > 1)
					{
						workModeStack.remove(workModeStack.size() - 1);
						applyWorkMode(workModeStack.get(workModeStack.size() - 1));
					}
				}

				handleEvent(FunctionDispatcher.EventType.EVENT_TYPE_REDRAW_MAP);
				return;
			}
			else if (requestCode == FunctionType.FUNCTION_TYPE_MX_CAD_UCS.getId())
			{
				if (resultCode == 998 && data != null)
				{
					WorkMode workModeNew = WorkMode.fromCode(data.getIntExtra("SurveyWordModeId", WorkMode.WORK_MODE_NULL.getCode()));

					if (workModeNew != WorkMode.WORK_MODE_NULL)
					{
						applyWorkMode(workModeNew);

						functionType = FunctionType.FUNCTION_TYPE_MX_CAD_UCS;
					}

					handleEvent(FunctionDispatcher.EventType.EVENT_TYPE_REDRAW_MAP);
				}
				else
				{
					setViewText(R.id.button_selected_stakeout, getString(R.string.button_stakeout));

					functionType = FunctionType.FUNCTION_TYPE_NULL;
					if (workModeStack.size() > 1)
					{
						workModeStack.remove(workModeStack.size() - 1);
						applyWorkMode(workModeStack.get(workModeStack.size() - 1));
					}

					// Even without a confirmed new mode, result 100 means the UCS changed. The
					// matrix is stored and the view is rebuilt after the previous mode is
					// restored.
					if (resultCode == 100)
					{
						CadSettings.ucsMatrix = MxFunction.getUcsMatrix();

						drawPanel.updateViewFromSelection();
					}
				}

				handleEvent(FunctionDispatcher.EventType.EVENT_TYPE_REDRAW_MAP);
				return;
			}
			else if (requestCode == FunctionType.FUNCTION_TYPE_TPS_REMOTE_VIEW.getId())
			{
				handleEvent(FunctionDispatcher.EventType.EVENT_TYPE_REFRESH_MENU);
			}
			else if (1486 == requestIndex)
			{
				((CustomSurveyTitle)findViewById(R.id.customActivityTitle)).setWordModeVisibility(View.VISIBLE);

				return;
			}
			else if (requestCode == FunctionType.FUNCTION_TYPE_SURVEY_GIS.getId())
			{
				// 998: the attribute form saved the feature (or dropped a point feature's point);
				// measuring goes on with the next feature.
				if (resultCode == 998 && !GisLayerManager.getInstance().hasCurrentEntities())
				{
					setViewVisibility(R.id.linearLayout_Function, View.GONE);
					setViewVisibility(R.id.linearLayout_MenuBottom, View.VISIBLE);
				}
				drawPanel.invalidate();
				return;
			}

			if (1111 == requestIndex)
			{
				((CustomEditTextCodeSpinner) findViewById(R.id.editText_Code)).reloadCodes();

				if (data != null)
				{
					Message msg = new Message();
					msg.what = 17;
					Bundle b = new Bundle();
					b.putString("resultValue",
							data.getStringExtra("resultValue"));
					b.putBoolean("addCode",
							data.getBooleanExtra("addCode", false));
					msg.setData(b);
					if (messageHandler != null)
					{
						messageHandler.sendMessage(msg);
					}
				}

				return;
			}
			else if (1421 == requestIndex)
			{
				if (messageHandler != null)
				{
					messageHandler.sendEmptyMessage(18);
				}
				return;
			}
			else if (213 == requestIndex && resultCode == 100)
			{
				if (messageHandler != null)
				{
					messageHandler.sendEmptyMessage(19);
				}
				return;
			}
			else if (194 == requestIndex && resultCode == 998)
			{
				if (messageHandler != null)
				{
					messageHandler.sendEmptyMessage(20);
				}
				return;
			}
			else if (FunctionType.FUNCTION_TYPE_CAD_LAYER.getId() == requestCode && (getWorkMode() == WorkMode.WORK_MODE_CAD_EDIT
					|| getWorkMode() == WorkMode.WORK_MODE_CAD_FUNCTION || getWorkMode() == WorkMode.WORK_MODE_STAKEOUT_CATCH_POINT))
			{
				if (messageHandler != null)
				{
					messageHandler.sendEmptyMessage(21);
				}
				return;
			}
			else if (FunctionType.FUNCTION_TYPE_MX_CAD_OPEN.getId() == requestCode && resultCode == 998)
			{
				Message msg = new Message();
				msg.what = 49;
				Bundle b = new Bundle();
				b.putString("RootPath",
						data.getStringExtra("RootPath"));
				msg.setData(b);
				if (messageHandler != null)
				{
					messageHandler.sendMessage(msg);
				}
				return;
			}
			else if (FunctionType.FUNCTION_TYPE_CAD_DRAW_SETTING.getId() == requestCode)
			{
				if (messageHandler != null)
				{
					messageHandler.sendEmptyMessage(24);
				}
				return;
			}
			else if (requestCode == FunctionType.FUNCTION_TYPE_SURVEY_SETTING.getId())
			{
				if (resultCode == 100 || resultCode == 998)
				{
					if (messageHandler != null)
					{
						messageHandler.sendEmptyMessage(22);
					}

					if (drawPanel.isScreenCatchCadPoint())
					{
						drawPanel.setScreenCatchCadPoint(false);
					}
				}

				// Rebuilds the view only when a correction file name is set.
				if (resultCode == 998 && !CorrectFileManager.getInstance().getFileName().isEmpty())
				{
					drawPanel.updateViewFromSelection();
				}
				return;
			}
			else if (requestCode == FunctionType.FUNCTION_TYPE_POINT_LIBRARY_SELECT.getId() && resultCode == 998)
			{
				Message msg = new Message();
				msg.what = 23;
				Bundle b = new Bundle();
				b.putLong("ObjectID",
						data.getLongExtra("ObjectID", -1));
				msg.setData(b);
				if (messageHandler != null)
				{
					messageHandler.sendMessage(msg);
				}
				return;
			}
			else if (requestCode == FunctionType.FUNCTION_TYPE_TEXT_POINT_SURVEY.getId())
			{
				// 刷新界面上的点名和编码
				refreshNameAndCode();

				if (resultCode == 998)
				{
					Message msg = new Message();
					msg.what = 23;
					Bundle b = new Bundle();
					b.putLong("ObjectID",
							data.getLongExtra("ObjectID", -1));
					msg.setData(b);
					if (messageHandler != null)
					{
						messageHandler.sendMessage(msg);
					}
				}
				return;
			}

			// Request codes from 512 to 767 and from 896 to 1023 are treated like point survey
			// results. This block does not return, so the result handling below still runs.
			if (requestCode == FunctionType.FUNCTION_TYPE_POINT_SURVEY.getId() || requestCode == FunctionType.FUNCTION_TYPE_CONTROL_POINT_SURVEY.getId()
					|| (requestCode >= 512 && requestCode < 768) || requestCode == FunctionType.FUNCTION_TYPE_TPS_SURVEY.getId()
					|| (requestCode >= 896 && requestCode < 1024))
			{
				// 刷新界面上的点名和编码
				refreshNameAndCode();
			}
			else if (requestCode == FunctionType.FUNCTION_TYPE_AR_STAKEOUT.getId())
			{
				if (messageHandler != null)
				{
					messageHandler.sendEmptyMessage(22);
				}
			}

			// Only result 998 with data reaches the per-request handling. Any other outcome goes
			// to the clearing branch below.
			if (resultCode == 998 && data != null)
			{
				// Either updates the selected CAD point in place with the returned values, or
				// forwards the point type as message 25.
				if (requestIndex == 222)
				{
					if (data.getBooleanExtra("StakePoint", false))
					{
						EntityRecord selected = CadDataManager.getInstance().getSelectedPoint();
						if (selected != null)
						{
							DrawableElement element = selected.bounds;
							if (element instanceof PointEntity)
							{
								((PointEntity) element).name = data.getStringExtra("PointName");
								((PointEntity) element).blockName = data.getStringExtra("PointCode");

								((PointEntity) element).x = data.getDoubleExtra("PointNorth", 0.0);
								((PointEntity) element).y = data.getDoubleExtra("PointEast", 0.0);
								((PointEntity) element).z = data.getDoubleExtra("PointHeight", 0.0);
							}
						}
					}
					else
					{
						Message msg = new Message();
						msg.what = 25;
						Bundle b = new Bundle();
						b.putInt("PointType", data.getIntExtra("PointType", 0));
						msg.setData(b);
						if (messageHandler != null)
						{
							messageHandler.sendMessage(msg);
						}
					}
				}
				else if (requestCode == FunctionType.FUNCTION_TYPE_STAKE_ROAD.getId())
				{
					Message msg = new Message();
					msg.what = 32;
					Bundle b = new Bundle();
					b.putBoolean("AutoSelected",
							data.getBooleanExtra("AutoSelected", false));
					b.putInt("SelectedPosition",
							data.getIntExtra("SelectedPosition",
									-1));
					b.putInt("RoadStakeMode",
							data.getIntExtra("RoadStakeMode",
									RoadStakeType.ROAD_STAKE_TYPE_WAY.getValue()));
					msg.setData(b);
					if (messageHandler != null)
					{
						messageHandler.sendMessage(msg);
					}
				}
				else if (requestCode == FunctionType.FUNCTION_TYPE_STAKE_OBJECT.getId())
				{
					DrawableElement drawable = CadDataManager.getInstance().getSelectedObject();

					resetBottomMenu();

					// With no selected object, the reset menu is redrawn and nothing is staked.
					if (drawable == null)
					{
						drawPanel.invalidate();
						return;
					}

					if (data.getBooleanExtra("StakeCentrePoint", false))
					{
						Point3D point3D = drawable.getAnchorPoint();
						if (null != point3D)
						{
							// The anchor point is staked as a single point named "C".
							PointEntity point = new PointEntity();
							point.name = "C";
							point.x = point3D.easting;
							point.y = point3D.northing;
							point.z = point3D.elevation;

							StakeoutManager.getInstance().setStakePoint(point);
							applyWorkMode(WorkMode.WORK_MODE_STAKEOUT_CATCH_POINT);
						}
					}
					else
					{
						// Line data must be set before the node is selected, because the node
						// index from "Position" refers to that line. The index defaults to 0.
						ElementStakeoutController.getInstance().setLineData(drawable);
						ElementStakeoutController.getInstance().setStakeType(RoadStakeType.ROAD_STAKE_TYPE_POINT);
						ElementStakeoutController.getInstance().setLayoutMode(2);
						ElementStakeoutController.getInstance().setOffsetValue(0.0);
						ElementStakeoutController.getInstance().selectNode(data.getIntExtra("Position", 0));
						applyWorkMode(WorkMode.WORK_MODE_STAKEOUT_OBJECT);
					}
				}
				else if (requestCode == FunctionType.FUNCTION_TYPE_STAKE_ADD_PEG.getId())
				{
					Message msg = new Message();
					msg.what = 34;
					Bundle b = new Bundle();
					b.putDouble("Mileage",
							data.getDoubleExtra("Mileage",
									0.0));
					b.putDouble("Offset", data.getDoubleExtra("Offset", 0.0));
					b.putString("PointName",
							data.getStringExtra("PointName"));
					b.putInt("RoadStakeMode",
							data.getIntExtra("RoadStakeMode",
									RoadStakeType.ROAD_STAKE_TYPE_WAY.getValue()));
					b.putBoolean("AfterMileage",
							data.getBooleanExtra("AfterMileage",
									false));
					b.putDouble("OffsetAngle",
							data.getDoubleExtra("OffsetAngle",
									0.0));
					b.putBoolean("SaveToList",
							data.getBooleanExtra("SaveToList",
									false));
					msg.setData(b);
					if (messageHandler != null)
					{
						messageHandler.sendMessage(msg);
					}
				}
				else if (requestCode == FunctionType.FUNCTION_TYPE_STAKE_CUSTOM_CROSS_SECTION_LIBRARY.getId())
				{
					WorkMode workMode = WorkMode.fromCode(data.getIntExtra("SurveyWorkMode", getWorkMode().getCode()));

					int position = data.getIntExtra("Position", -1);

					CrossSectionTemplate template = CustomSlopeSectionManager.getInstance().getItem(position);

					// Only object and road stakeout use the chosen template; other modes ignore
					// it.
					switch (workMode)
					{
					case WORK_MODE_STAKEOUT_OBJECT:
						ElementStakeoutController.getInstance().setSection(template);
						break;
					case WORK_MODE_STAKEOUT_ROAD:
						RoadManager.getInstance().setSectionData(template);
						break;
					default:
						break;
					}

					handleEvent(FunctionDispatcher.EventType.EVENT_TYPE_REFRESH_MENU);
					handleEvent(FunctionDispatcher.EventType.EVENT_TYPE_REFRESH_DISPLAY);
				}
			}
			else
			{
				// This branch compares the full request code, not the masked index. On a cancelled
				// or data-less return, it clears every static point holder used by the editing
				// screens, so the next editor does not start from a leftover point.
				if (222 == requestCode)
				{
					ControlPointEditActivity.controlPointData = null;
					SaveBasePointActivity.editingPoint = null;
					OffsetPointEditActivity.editingPoint = null;
					TpsPointEditActivity.pointData = null;
					TpsSetupPointSaveActivity.pendingPoint = null;

					// 测绘
					SurveyPointEditActivity.editingPoint = null;

					// 点库
					PointLibraryPointAddActivity.editPoint = null;

					// 工具集
					ToolsCalculatePointSaveActivity.pendingPoint = null;
				}
			}
			return;
		}
	}

	/**
	 * Stakeout and survey screen built on the CAD view. It handles clicks, hardware keys, CAD
	 * callbacks and record callbacks, and sends most follow-up work through messageHandler as message
	 * codes.
	 */
    /**
     * Handler message codes. Codes 0 and 48 are also posted in this class, so any new code must
     * not reuse those values.
     */
    private static final int MESSAGE_TPS_SAVE_AND_RECORD_POINT = 6;

    private static final int MESSAGE_CAD_OPEN_SUCCESS          = 50;
    private static final int MESSAGE_CAD_OPEN_FAIL             = 51;
    private static final int MESSAGE_CAD_DRAW_CLOSE            = 52;
    private static final int MESSAGE_REGEN_COMPLETED           = 57;
    private static final int MESSAGE_KEY_UP_6                  = 58;

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.linearLayout_ModeValue:
                switch (getWorkMode())
                {
                    case WORK_MODE_SURVEY_POLYLINE:
                    case WORK_MODE_SURVEY_POLYGON:
                    case WORK_MODE_SURVEY_GIS:
                    case WORK_MODE_CUSTOM_FUNCTION:
                        FunctionDispatcher.getInstance().executeFunction(FunctionType.FUNCTION_TYPE_GIS_ENTITY_LIBRARY.getId());
                        break;
                    case WORK_MODE_STAKEOUT_POINT:
                        FunctionDispatcher.getInstance().executeFunction(FunctionType.FUNCTION_TYPE_POINT_LIBRARY.getId());
                        break;
                    case WORK_MODE_STAKEOUT_LINE: {
                        Intent intent = new Intent(this, StakeoutLineLibraryActivity.class);
                        intent.putExtra("LineLibraryType", LineLibraryType.LineLibraryType_Lines.getValue());
                        intent.putExtra("ReturnToSurveyMain", true);
                        // The line and curve libraries are started for a result, using the
                        // survey-setting function id as the request code. The triangle library is
                        // started without a result.
                        startActivityForResult(intent, FunctionType.FUNCTION_TYPE_SURVEY_SETTING.getId());
                    }
                    break;
                    case WORK_MODE_STAKEOUT_CURVE: {
                        Intent intent = new Intent(this, CurveLibraryActivity.class);
                        intent.putExtra("ReturnToSurveyMain", true);
                        startActivityForResult(intent, FunctionType.FUNCTION_TYPE_SURVEY_SETTING.getId());
                    }
                    break;
                    case WORK_MODE_STAKEOUT_TRIANGLE: {
                        Intent intent = new Intent(this, TriangleLibraryActivity.class);
                        intent.putExtra("ReturnToSurveyMain", true);
                        startActivityForResult(intent, FunctionType.FUNCTION_TYPE_SURVEY_SETTING.getId());
                    }
                    break;
                    default:
                        FunctionDispatcher.getInstance().executeFunction(FunctionType.FUNCTION_TYPE_CAD_LAYER.getId());
                        break;
                }
                break;
            case R.id.linearLayout_FunctionValue: {
                // A current entity with no elements always takes the draw function. This check
                // comes before the tool and toggle branches.
                if (CadDataManager.getInstance().getCurrentEntity() != null
                        && CadDataManager.getInstance().getCurrentEntity().getElementCount() <= 0)
                {
                    setFunctionType(FunctionType.FUNCTION_TYPE_CAD_DRAW);
                }
                else if (ToolManager.getInstance().getEntityType() != EntityType.ENTITY_TYPE_NULL
                        && !ToolManager.getInstance().hasProgress())
                {
                    if (getWorkMode() == WorkMode.WORK_MODE_CAD_FUNCTION) {
                        setFunctionType(FunctionType.FUNCTION_TYPE_CAD_TOOLS);
                    }
                }
                else
                {
                    // With no entity or tool pending, the click toggles between no function and
                    // GIS survey.
                    if (getFunctionType() != FunctionType.FUNCTION_TYPE_NULL)
                    {
                        setFunctionType(FunctionType.FUNCTION_TYPE_NULL);
                    }
                    else
                    {
                        setFunctionType(FunctionType.FUNCTION_TYPE_SURVEY_GIS);
                    }
                }
            }
            break;
            case R.id.imageButton_Imu:
                FunctionDispatcher.getInstance().executeFunction(FunctionType.FUNCTION_TYPE_ELECTRON_BUBBLE.getId());
                ImageButton buttonImu = (ImageButton) findViewById(R.id.imageButton_Imu);
                buttonImu.setImageResource(SystemConfig.getInstance().getCoordinateSensorMode().getIconRes());
                break;
            case R.id.imageButton_Record: {
                // 存储
                if (AppHelper.isTpsDevice()) {
                    if (TpsSurveyRecorder.getInstance().getRecordState() != RecordState.RECORD_STATE_NULL) {
                        TpsSurveyRecorder.getInstance().stopRecording();
                    } else {
                        FunctionDispatcher.getInstance().saveRecord(PointRecordMode.POINT_RECORD_MODE_TPS_SURVEY);
                    }

                } else {
                    // On other devices, pressing during a record discards it.
                    // RecordBase.getInstance() can be null, which counts as not recording.
                    if (RecordBase.getInstance() != null && RecordBase.getInstance().getRecordState() != RecordState.RECORD_STATE_NULL) {
                        RecordBase.getInstance().discardRecords();
                    } else {
                        FunctionDispatcher.getInstance().saveRecord(PointRecordMode.POINT_RECORD_MODE_SMOOTH);
                    }
                }

                break;
            }
            case R.id.imageButton_Save: {
                // 记录测量点
                FunctionDispatcher.getInstance().executeFunction(FunctionType.FUNCTION_TYPE_TPS_SAVE_SURVEY_POINT.getId());
                // The background is read after the function has run, so it shows the updated
                // enable state.
                ImageButton buttonRecord = (ImageButton) findViewById(R.id.imageButton_Save);
                buttonRecord.setBackgroundResource(PointSurveyConfig.getInstance().isEnableSaveSurveyPoint() ? R.drawable.selector_main_button_select : R.drawable.selector_main_button);


                // The save-and-record message is posted only when getPointRecord() returns an object
                // and saving is enabled.
                if (TpsSurveyRecorder.getInstance().getPointRecord() != null && PointSurveyConfig.getInstance().isEnableSaveSurveyPoint()) {
                    messageHandler.sendEmptyMessage(MESSAGE_TPS_SAVE_AND_RECORD_POINT);
                }
            }
            break;
            case R.id.button_selected_edit: {
                selectEntity((BoundedEntity) CadDataManager.getInstance().getSelectedObject());
            }
            break;
            case R.id.button_selected_delete: {
                // CAD删除
                loadProjectData();
            }
            break;
            case R.id.button_selected_details: {
                // CAD查看
                startEditSelectedEntity();
            }
            break;
            case R.id.button_selected_distance: {
                // CAD测量边长
                measureSelectedPointDistance();
            }
            break;
            case R.id.button_selected_extract:
                extractPointsFromEntity();
                break;
            case R.id.button_multi_selected_ok:
                // 多选
                returnSelectedPoints();
                break;
            case R.id.button_multi_selected_cancel:
                exitMultiSelect();
                break;
            case R.id.button_multi_selected_reverse:
                //多选
                undoEdit();
                break;
            case R.id.button_multi_selected_undo:
                //多选
                redoEdit();
                break;
            case R.id.button_multi_selected_delete:
                confirmDeleteSelected();
                break;
            case R.id.button_selected_stakeout:
            // CAD放样
            confirmSelection();
            break;
            case R.id.button_selected_cancel:
                resetBottomMenu();
                break;
            case R.id.button_function_value_ok:
                applyFunctionValue();
                break;
            case R.id.button_function_value_skip:
                // Skip passes a null element to the active tool. The panel and prompt text are
                // then refreshed from the tool's new state. Without an active tool the click does
                // nothing.
                if (ToolManager.getInstance().hasTool())
                {
                    ToolManager.getInstance().addElement(null);

                    refreshFunctionPanel();

                    setViewText(R.id.text_function_value, ToolManager.getInstance().getDisplayText());
                }
                break;
            case R.id.button_function_finish:
                confirmFunctionValue(false);
                break;
            case R.id.button_function_undo:
                showFunctionValue();
                break;
            case R.id.button_function_cancel:
            {
                resetBottomMenu();
            }
            break;
            case R.id.button_function_value_library: {
                FunctionDispatcher.getInstance().executeFunction(FunctionType.FUNCTION_TYPE_POINT_LIBRARY_SELECT.getId()); // 点库
            }
            break;
            case R.id.button_Continue:
                // With an RTCM coordinate system and an invalid current parameter, the coordinate
                // system editor opens instead of the record being resumed.
                if (ProjectManager.getInstance().getUseCoordSystemType() == SystemType.SYSTEM_TYPE_RTCM
                        && !CoordSystemManager2.getInstance().getCoordinateSystemParameter().isValid())
                {
                    Intent wizardIntent = new Intent(this, ProjectDetailsActivity.class);
                    wizardIntent.putExtra("CoordinateSystemEdit", true);
                    startActivity(wizardIntent);
                }
                else
                {
                    if (RecordBase.getInstance() != null) {
                        RecordBase.getInstance().resumeRecording();
                    }
                }
                break;
            case R.id.linearLayout_Antenna: {
                // 天线
                if (findViewById(R.id.linearLayout_MeasureHeight).getVisibility() == View.VISIBLE) {
                    ArrayList<AntennaType> antennaTypes = AntennaConfig.getInstance().getAvailableTypes();
                    ArrayList<String> antennaHeightNames = new ArrayList<String>();
                    for (int i = 0; i < antennaTypes.size(); ++i) {
                        antennaHeightNames.add(antennaTypes.get(i).getLabel());
                    }

                    // indexOf returns -1 when the current measure type is not in the list.
                    int iDefault = antennaTypes.indexOf(AntennaConfig.getInstance().getHeightType());
                    CustomInputActivity.ResultListener resultListener = new CustomInputActivity.ResultListener() {
                        @Override
                        public void onResult(String value, int index) {
                            // The names list was built in the same order as antennaTypes, so the
                            // returned index selects the matching type.
                            AntennaConfig.getInstance().setHeightType(antennaTypes.get(index));
                            setViewText(R.id.textView_AntennaValue, AntennaConfig.getInstance().getHeightType().getLabel());

                            ImageView imageAntenna = (ImageView) findViewById(R.id.imageView_Antenna);
                            imageAntenna.setBackgroundResource(AntennaConfig.getInstance().getHeightType().getIconResId());
                        }
                    };

                    CustomInputActivity.InputIntentBuilder inputIntentBuilder = new CustomInputActivity.InputIntentBuilder(AppHelper.currentActivity);
                    inputIntentBuilder.title(AppHelper.getStringById(R.string.string_antenna_measure_type));
                    inputIntentBuilder.mode(2);
                    inputIntentBuilder.valueList(antennaHeightNames);
                    inputIntentBuilder.selectedIndex(iDefault);
                    inputIntentBuilder.listener(resultListener);
                    inputIntentBuilder.show();
                } else {
                    if (AppHelper.isTpsDevice())
                    {
                        FunctionDispatcher.getInstance().executeFunction(FunctionType.FUNCTION_TYPE_TPS_ANTENNA_SETTING.getId());
                    }
                    else
                    {
                        FunctionDispatcher.getInstance().executeFunction(FunctionType.FUNCTION_TYPE_ANTENNA_SETTING.getId());
                    }
                }
            }
            break;
            case R.id.linearLayout_AntennaSetting: {
                if (AppHelper.isTpsDevice())
                {
                    FunctionDispatcher.getInstance().executeFunction(FunctionType.FUNCTION_TYPE_TPS_ANTENNA_SETTING.getId());
                }
                else
                {
                    FunctionDispatcher.getInstance().executeFunction(FunctionType.FUNCTION_TYPE_ANTENNA_SETTING.getId());
                }
            }
            break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);

        SystemConfig.getInstance().getLanguageType().applyLocale(this);

        // After the layout is rebuilt, the view setup from onCreate is repeated: compass
        // backgrounds, code spinner anchor, views and current work mode.
        createInterfaceLayout();

        ((CustomCompass) findViewById(R.id.compassState)).setDrawBackground(Color.WHITE);
        ((CustomStakeoutCompass) findViewById(R.id.compassStakeout)).setDrawBackground(Color.WHITE);
        ((CustomEditTextCodeSpinner) findViewById(R.id.editText_Code)).setAnchorView(findViewById(R.id.customActivityTitle));

        initViews();

        applyWorkMode(getWorkMode());

        updateRecordButton();

        requestViewFocus(R.id.editText_Name);
        setViewVisibility(R.id.inputViewCustom, View.GONE);
        flagM = false;

        layoutRecordButton();

        // Progress is restored only while a smooth record is running. The instance may be null.
        if (RecordBase.getInstance() != null && RecordBase.getInstance().getRecordState() != RecordState.RECORD_STATE_NULL) {
            this.updateProgress(RecordBase.getInstance().getMinCount(), RecordBase.getInstance().getRecordCount());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so it is already true while the base class creates the
        // activity.
        busy = true;
        setEnableVirtualButton(true);

        super.onCreate(savedInstanceState);

        // With CadSettings.initialized on, each of the three text options is the inverse of
        // isChineseLanguage(): all on for a non-Chinese UI, all off for a Chinese one.
        if (CadSettings.initialized) {
            MxFunction.enableTTF(!AppHelper.isChineseLanguage());
            MxFunction.useUtf8StringFormat(!AppHelper.isChineseLanguage());
            MxFunction.useTTFReplaceShx(!AppHelper.isChineseLanguage());
            MxFunction.setReadFileContent(68432);
        }

        ((CustomCompass) findViewById(R.id.compassState)).setDrawBackground(Color.WHITE);
        ((CustomStakeoutCompass) findViewById(R.id.compassStakeout)).setDrawBackground(Color.WHITE);
        StakeoutSettings.getInstance().setDisplayStakeIconMode(true);

        setWaitingVisible(true);

        electronBubbleOff = false;

        ((CustomEditTextCodeSpinner) findViewById(R.id.editText_Code)).setAnchorView(findViewById(R.id.customActivityTitle));

        initViews();

        FunctionDispatcher.getInstance().setListener(this);

        // 设置测量工作状态
        applyWorkMode(WorkMode.fromCode(getIntent().getIntExtra("SurveyWordModeId", WorkMode.WORK_MODE_SURVEY.getCode())));

        // 设置测量点偏心
        if (OffsetPointCorrectConfig.getInstance().isValid()) {
            LiveLocationCache.getInstance().setCoordTransform(OffsetPointCorrectConfig.getInstance());
        }

        // 创建记录点
        if (RecordBase.getInstance() == null || RecordBase.getInstance().getSurveyConfig() != PointRecordMode.POINT_RECORD_MODE_SMOOTH)
        {
            RecordBase.setInstance(new SmoothSurveyRecord());
        }
        RecordBase.getInstance().setViewCallback(this);
        TpsSurveyRecorder.getInstance().setViewCallback(this);
        SurveyPointLocator.getInstance().reset();

        updateRecordButton();

        // Posts message 48 after 500 ms, only when the handler exists and CadSettings.initialized is on.
        if (messageHandler != null && CadSettings.initialized) {
            messageHandler.sendEmptyMessageDelayed(48, 500);
        }

        loadNetworkMap();
    }

    // The view of the network map, under the drawing panel.
    private View networkMapView = null;

    /**
     * Builds the map of the network-map choice and hands it to the drawing panel, its view under
     * the panel (over the CAD view); with no choice the panel has no base map.
     */
    private void loadNetworkMap() {
        ViewGroup mapFrame = (ViewGroup) drawPanel.getParent();
        if (networkMapView != null) {
            mapFrame.removeView(networkMapView);
            networkMapView = null;
        }
        drawPanel.releaseBaseMap();

        final NetworkMapType mapType = SystemConfig.getInstance().getNetworkMapType();
        ITileSource tileSource = null;
        switch (mapType) {
            case NETWORK_MAP_TYPE_OSM_NORMAL:
                tileSource = TileSourceFactory.MAPNIK;
                break;
            case NETWORK_MAP_TYPE_GOOGLE_TILE_NORMAL:
                tileSource = new GoogleTileSource(mapType.getDisplayName(), GoogleTileSource.ROADMAP_URLS);
                break;
            case NETWORK_MAP_TYPE_GOOGLE_TILE_SATELLITE:
                tileSource = new GoogleTileSource(mapType.getDisplayName(), GoogleTileSource.SATELLITE_URLS);
                break;
            case NETWORK_MAP_TYPE_AutoNavi_NORMAL:
                tileSource = new AutonaviTileSource(mapType.getDisplayName(), AutonaviTileSource.roadHosts);
                break;
            case NETWORK_MAP_TYPE_AutoNavi_SATELLITE:
                tileSource = new AutonaviTileSource(mapType.getDisplayName(), AutonaviTileSource.satelliteHosts);
                break;
            default:
                if (mapType.isWms()) {
                    tileSource = new WmsTileSource(mapType.getDisplayName(), WmsLayerManager.getInstance().get(mapType.getCode() - NetworkMapType.NETWORK_MAP_TYPE_WMS_CUSTOM.getCode()));
                }
                break;
        }

        MapController map = null;
        if (tileSource != null) {
            org.osmdroid.views.MapView osmView = new org.osmdroid.views.MapView(this);
            osmView.setTileSource(tileSource);
            networkMapView = osmView;
            map = new OsmMapAdapter(osmView);
        } else if (mapType.isBaidu()) {
            com.baidu.mapapi.map.MapView baiduView = new com.baidu.mapapi.map.MapView(this);
            networkMapView = baiduView;
            map = new BaiduMapAdapter(baiduView.getMap());
        } else if (mapType.isKakao()) {
            net.daum.mf.map.api.MapView kakaoView = new net.daum.mf.map.api.MapView(this);
            networkMapView = kakaoView;
            map = new KakaoMapController(kakaoView);
        } else if (mapType.isMapKit()) {
            com.yandex.mapkit.mapview.MapView yandexView = new com.yandex.mapkit.mapview.MapView(this);
            networkMapView = yandexView;
            map = new YandexMapController(yandexView);
        } else if (mapType.isNaver()) {
            com.naver.maps.map.MapView naverView = new com.naver.maps.map.MapView(this);
            networkMapView = naverView;
            naverView.getMapAsync(new com.naver.maps.map.OnMapReadyCallback() {
                @Override
                public void onMapReady(com.naver.maps.map.NaverMap naverMap) {
                    drawPanel.setMap(new NaverMapController(naverMap));
                }
            });
        } else if (mapType.isGoogle()) {
            com.google.android.gms.maps.MapView googleView = new com.google.android.gms.maps.MapView(this);
            googleView.onCreate(null);
            networkMapView = googleView;
            googleView.getMapAsync(new com.google.android.gms.maps.OnMapReadyCallback() {
                @Override
                public void onMapReady(com.google.android.gms.maps.GoogleMap googleMap) {
                    googleMap.setMapType(mapType == NetworkMapType.NETWORK_MAP_TYPE_GOOGLE_SATELLITE
                            ? com.google.android.gms.maps.GoogleMap.MAP_TYPE_SATELLITE : com.google.android.gms.maps.GoogleMap.MAP_TYPE_NORMAL);
                    drawPanel.setMap(new GoogleMapAdapter(googleMap));
                }
            });
        }

        if (networkMapView != null) {
            mapFrame.addView(networkMapView, mapFrame.indexOfChild(drawPanel), new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        if (map != null) {
            drawPanel.setMap(map);
            // the map takes the panel's view at once
            drawPanel.getScreenMapConvert().notifyUpdated();
        }
    }

    public void onEventMainThread(ShowEvent showEvent) {
        ((CustomSurveyTitle) findViewById(R.id.customActivityTitle)).updatePowerView();
    }

    @Override
    public boolean onKeyDown(int kc, KeyEvent ke) {
        // Known device keys start a record only when none is in progress. The key is consumed
        // either way, so a second press never falls through to other handling.
        if (AppHelper.isKnownDeviceCode(kc)) {
            if (AppHelper.isTpsDevice()) {
                if (TpsSurveyRecorder.getInstance().getRecordState() == RecordState.RECORD_STATE_NULL) {
                    FunctionDispatcher.getInstance().saveRecord(PointRecordMode.POINT_RECORD_MODE_TPS_SURVEY);
                }

            } else
            {
                if (RecordBase.getInstance() == null || RecordBase.getInstance().getRecordState() == RecordState.RECORD_STATE_NULL) {
                    FunctionDispatcher.getInstance().saveRecord(PointRecordMode.POINT_RECORD_MODE_SMOOTH);
                }
            }
            return true;
        }
        else
        {
            // Shortcuts are looked up only among the toolbar functions of the current work mode.
            SurveyDisplayConfig surveyDisplayConfig = DisplayInfoService.getInstance().getDisplayConfig(SurveyManager.getInstance().getWorkMode());

            FunctionType iFunction = ShortcutManager.getInstance().findFunctionByKey(kc, surveyDisplayConfig.getToolbarFunctions());
            if (iFunction != FunctionType.FUNCTION_TYPE_NULL)
            {
                // The compass shortcut does something only while the compass button exists and is
                // visible.
                if (iFunction == FunctionType.FUNCTION_TYPE_STAKE_COMPASS) {
                    // 电子罗盘
                    ImageButton buttonCompass = (ImageButton) findViewById(R.id.imageButton_Compass);
                    if (buttonCompass != null && buttonCompass.getVisibility() == View.VISIBLE) {
                        toggleCompass();
                    }
                }
                else
                {
                    FunctionDispatcher.getInstance().executeFunction(iFunction.getId());
                }

                return true;
            }

            // TAB switches focus between the name and code fields.
            if (KeyEvent.KEYCODE_TAB == kc)
            {
                CustomEditText editTextName = (CustomEditText) findViewById(R.id.editText_Name);
                if (editTextName.isInputFocused())
                {
                    requestViewFocus(R.id.editText_Code);
                }
                else
                {
                    editTextName.requestFocus();
                }
                return true;
            }
            else if (KeyEvent.KEYCODE_ENTER == kc)
            {
                CustomEditText editTextName = (CustomEditText) findViewById(R.id.editText_Name);
                if (editTextName.isInputFocused())
                {
                    requestViewFocus(R.id.editText_Code);
                    return true;
                }
            }
        }
        return super.onKeyDown(kc, ke);
    }


    @Override
    public void onKeyReleased(int kc) {
        // Only key code 6 is handled. Its handling is posted to messageHandler instead of running
        // here.
        if (6 == kc)
        {
            if (messageHandler != null) {
                messageHandler.sendEmptyMessage(MESSAGE_KEY_UP_6);
            }
        }
    }

    @Override
    public void onPause() {
        // The listener is unregistered on every pause and registered again in onResume, so the
        // sensor is not listened to while the screen is in the background.
        if (null != orientationListener) {
            SensorManager sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
            sensorManager.unregisterListener(orientationListener);
        }

        super.onPause();
    }

    @Override
    public void onResume() {
        registerOrientationSensor(false);

        super.onResume();
        // FunctionDispatcher holds a single listener, so this screen takes it back each time it
        // resumes.
        FunctionDispatcher.getInstance().setListener(this);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        layoutRecordButton();
    }

    // 打开图纸视图显示
    @Override
    public void openComplete(boolean openSuccess) {
        // Collected points are cleared on every completion, including a completion that happens
        // during closing.
        MxCadPointCollector.getInstance().clearEntries();

        if (closing) {
            if (messageHandler != null) {
                messageHandler.sendEmptyMessage(MESSAGE_CAD_DRAW_CLOSE);
            }
        } else {
            if (messageHandler != null) messageHandler.sendEmptyMessage(openSuccess ? MESSAGE_CAD_OPEN_SUCCESS : MESSAGE_CAD_OPEN_FAIL);
        }
    }

    @Override
    public void onCoordClicked(double northing, double easting, double elevation)
    {
        // The new name follows the last stakeout point name, advanced by the configured step.
        String pointName = TextUtil.nextSerialName(StakeoutPointManager.getInstance().getLastPointName(), PointSurveyConfig.getInstance().getPointNameAddStep());

        // 添加至点库
        tagBLHCoord blh = CoordSystemManager2.getInstance().nehToBlh(northing, easting, elevation);

        // This static field is reset before launch so that a value left from an earlier launch is
        // not seen by the add screen.
        PointLibraryPointAddActivity.editPoint = null;

        // 显示属性对话框
        Intent intentEdit = new Intent();
        intentEdit.setClass(this, PointLibraryPointAddActivity.class);
        intentEdit.putExtra("PointLibrary", false);
        intentEdit.putExtra("PointName", pointName);
        intentEdit.putExtra("PointNorth", northing);
        intentEdit.putExtra("PointEast", easting);
        intentEdit.putExtra("PointHeight", elevation);
        intentEdit.putExtra("Latitude", blh.getLatitude());
        intentEdit.putExtra("Longitude", blh.getLongitude());
        intentEdit.putExtra("Altitude", blh.getHeight());
        // The northing, easting and height values are passed along with their BLH conversion, so
        // the add screen gets both forms of the clicked point.
        startActivityForResult(intentEdit, 194);
    }

    @Override
    public void onRecordSaved()
    {
        // Message 0 is posted to messageHandler instead of the views being updated in this
        // callback.
        Message message = new Message();
        message.what = 0;
        if (messageHandler != null) {
            messageHandler.sendMessage(message);
        }
    }

    @Override
    public void regenComplete() {
        if (messageHandler != null) {
            messageHandler.sendEmptyMessage(MESSAGE_REGEN_COMPLETED);
        }
    }

    @Override
    public boolean returnStart() {
        // Auto recording is turned off first so nothing is recorded while the drawing closes.
        // Returning true reports that the return was handled here.
        autoRecordEnabled = false;
        setWaitingVisible(true);
        MxFunction.inValidPaint();

        // Entities are saved before the work mode is reset and the close command runs, so the
        // close does not happen before the save.
        CadDataManager.getInstance().saveEntities();

        SurveyManager.getInstance().setWorkMode(WorkMode.WORK_MODE_NULL);
        MxFunction.doCommand(CadCommandType.COMMAND_TYPE_CAD_CLOSE.getCode());
        return true;
    }

    // 选择图元改变
    @Override
    public void selectModified(long id) {
        // With CadSettings.initialized off, selection changes are ignored entirely and the selection is left
        // as it is.
        if (!CadSettings.initialized) {
            return;
        }

        // Id 0, a panel in editing, and the point-stakeout and point-select modes always clear the
        // CAD selection.
        if (id != 0 && !drawPanel.isEditing() && getWorkMode() != WorkMode.WORK_MODE_STAKEOUT_POINT
                && getWorkMode() != WorkMode.WORK_MODE_SELECT_POINT
                && getWorkMode() != WorkMode.WORK_MODE_SELECT_MAP_POINT
        ) {
            lastEntityHandle = id;
            // In CAD function and mountain stakeout modes, a selected block reference (type name
            // "McDbBlockReference", any case) stays selected. Every other type is cleared.
            if (getWorkMode() == WorkMode.WORK_MODE_CAD_FUNCTION || getWorkMode() == WorkMode.WORK_MODE_STAKEOUT_MOUNTAIN) {
                final String strBlockName = MxFunction.getTypeName(id);
                if (!strBlockName.equalsIgnoreCase("McDbBlockReference")) {
                    MxFunction.doCommand(CadCommandType.COMMAND_TYPE_CAD_CLEAR_MX_SELECT.getCode());
                }
            } else {
                MxFunction.doCommand(CadCommandType.COMMAND_TYPE_CAD_CLEAR_MX_SELECT.getCode());
            }
        } else {
            MxFunction.doCommand(CadCommandType.COMMAND_TYPE_CAD_CLEAR_MX_SELECT.getCode());
        }
    }

	/**
	 * CAD-based stakeout screen. It turns CAD taps into coordinate messages, routes measured positions
	 * to CAD tools or stakeout, and reacts to device and laser events on the main thread.
	 */

    @Override
    public int touchesEvent(int type, double dx, double dy) {
        // Only the listed modes pick a handler code below. Every other mode except MOVE falls
        // through to the generic code 64 branch.
        if (drawPanel.getScreenClickMode() == ScreenClickMode.MODE_CLICK_SCREEN_POINT || drawPanel.getScreenClickMode() == ScreenClickMode.MODE_CLICK_SCREEN_NAVIGATION_POINT ||
                drawPanel.getScreenClickMode() == ScreenClickMode.MODE_CLICK_SCREEN_CAD_TEXT ||
                drawPanel.getScreenClickMode() == ScreenClickMode.MODE_CLICK_TOOLS_AREA_MEASURE ||
                drawPanel.getScreenClickMode() == ScreenClickMode.MODE_CLICK_TOOLS_DISTANCE_MEASURE ||
                drawPanel.getScreenClickMode() == ScreenClickMode.MODE_CLICK_TOOLS_ANGLE_MEASURE) {
            PointEntity point = null;
            // In SCREEN_POINT mode the raw tap position is used. The other modes snap to an
            // existing point entity when one is found.
            if (drawPanel.getScreenClickMode() != ScreenClickMode.MODE_CLICK_SCREEN_POINT) {
                // The map converter takes northing before easting, so dy is passed first. This
                // matches PointEntity, where x holds northing and y holds easting.
                Point p = this.drawPanel.getScreenMapConvert().coordToScreen(dy, dx);
                point = drawPanel.findPointAt(new PointF(p.x, p.y), 0.0, true, true, false);
            }
            double dEasting = 0.0;
            double dNorthing = 0.0;
            double dHeight = 0.0;
            // Height is known only for a snapped point. Taps converted from screen coordinates
            // keep a height of 0.
            if (point != null) {
                dNorthing = point.x;
                dEasting = point.y;
                dHeight = point.z;
            } else if (CadSettings.ucsEnabled) {
                UnitType lenUnit = CadConfig.getInstance().getLengthUnit();
                double[] dxy = MxFunction.wcsToUcs(dx, dy, 0.0);
                dEasting = lenUnit.toMeters(dxy[0]);
                dNorthing = lenUnit.toMeters(dxy[1]);
            } else {
                UnitType lenUnit = CadConfig.getInstance().getLengthUnit();
                dEasting = lenUnit.toMeters(dx);
                dNorthing = lenUnit.toMeters(dy);
            }

            // Each accepted mode gets its own handler code: 66 point, 67 text, 71 navigation, 68
            // area, 69 distance, 70 angle. The three bundle keys are the same for all of them.
            Message msg = new Message();
            if (drawPanel.getScreenClickMode() == ScreenClickMode.MODE_CLICK_SCREEN_POINT) {
                msg.what = 66;
            }
            if (drawPanel.getScreenClickMode() == ScreenClickMode.MODE_CLICK_SCREEN_CAD_TEXT) {
                msg.what = 67;
            }
            if (drawPanel.getScreenClickMode() == ScreenClickMode.MODE_CLICK_SCREEN_NAVIGATION_POINT) {
                msg.what = 71;
            }
            if (drawPanel.getScreenClickMode() == ScreenClickMode.MODE_CLICK_TOOLS_AREA_MEASURE) {
                msg.what = 68;
            }
            if (drawPanel.getScreenClickMode() == ScreenClickMode.MODE_CLICK_TOOLS_CAD_CALIBRATION) {
                msg.what = 72;
            }
            if (drawPanel.getScreenClickMode() == ScreenClickMode.MODE_CLICK_TOOLS_DISTANCE_MEASURE) {
                msg.what = 69;
            }
            if (drawPanel.getScreenClickMode() == ScreenClickMode.MODE_CLICK_TOOLS_ANGLE_MEASURE) {
                msg.what = 70;
            }
            msg.getData().putDouble("PointNorth", dNorthing);
            msg.getData().putDouble("PointEast", dEasting);
            msg.getData().putDouble("PointHeight", dHeight);

            // With no handler attached, the tap is silently dropped.
            if (null != this.messageHandler) {
                this.messageHandler.sendMessage(msg);
            }
        } else if (drawPanel.getScreenClickMode() != ScreenClickMode.MODE_CLICK_SCREEN_MOVE) {
            double dEasting = 0.0;
            double dNorthing = 0.0;
            if (CadSettings.ucsEnabled) {
                UnitType lenUnit = CadConfig.getInstance().getLengthUnit();
                double[] dxy = MxFunction.wcsToUcs(dx, dy, 0.0);
                dEasting = lenUnit.toMeters(dxy[0]);
                dNorthing = lenUnit.toMeters(dxy[1]);
            } else {
                UnitType lenUnit = CadConfig.getInstance().getLengthUnit();
                dEasting = lenUnit.toMeters(dx);
                dNorthing = lenUnit.toMeters(dy);
            }

            Message msg = new Message();
            msg.what = 64;
            msg.getData().putDouble("PointNorth", dNorthing);
            msg.getData().putDouble("PointEast", dEasting);
            msg.getData().putDouble("PointHeight", 0.0);
            if (null != this.messageHandler) {
                this.messageHandler.sendMessage(msg);
            }
        }

        // The return value is always 0, whatever the mode.
        return 0;
    }


    /**
     * Exactly one consumer takes each position, checked in this order: an active CAD tool, then
     * the CAD entity workflow (only if it has no pending changes), then mountain stakeout.
     */
    @Override
    public void updatePosition(long id, double dNorthing, double dEasting, double dHeight) {
        if (ToolManager.getInstance().hasTool()) {
            Point3D pt = new Point3D();
            pt.easting = dNorthing;
            pt.northing = dEasting;
            pt.elevation = dHeight;

            double offsetDistance = 0;
            // For the two-point two-line tool with the laser locked, the stored tilt-laser
            // observation replaces the given coordinate, and its horizontal distance is kept. If
            // the record or laser offset is missing, the passed-in position is used unchanged.
            if (DeviceSettings.laserLocked) {
                if (ToolManager.getInstance().getEntityType() == EntityType.ENTITY_TYPE_TOOLS_2PT_2LINE) {
                    PointRecord3 pointRecord = ProjectDatabase.getInstance().getPoint(id);
                    if (pointRecord != null && pointRecord.offsetRecord != null
                            && pointRecord.offsetRecord instanceof TiltLaserRecord) {
                        tagNEhCoord coordNeh = ((TiltLaserRecord) pointRecord.offsetRecord).observation.getNeCoord();
                        pt.easting = coordNeh.getNorth();
                        pt.northing = coordNeh.getEast();
                        pt.elevation = coordNeh.getHeight();
                        offsetDistance = ((TiltLaserRecord) pointRecord.offsetRecord).getHorizontalDistance();
                    }
                }
            }
            ToolManager.getInstance().addElement(pt);

            // add the measured horizontal distance as a length element
            if (offsetDistance > 1e-4) {
                // offsetDistance stays 0 unless a tilt-laser record was found, so distances of
                // 1e-4 or less add no length element.
                LengthElement la = new LengthElement();
                la.length = offsetDistance;
                ToolManager.getInstance().addElement(la);
            }

            refreshFunctionPanel();

            setViewText(R.id.text_function_value, ToolManager.getInstance().getDisplayText());
        } else if (CadDataManager.getInstance().hasEntity() && !CadDataManager.getInstance().hasPendingChanges()) {
            Point3D pt = new Point3D();
            pt.easting = dNorthing;
            pt.northing = dEasting;
            pt.elevation = dHeight;

            CadDataManager.getInstance().canApplyOption(pt);
            if (messageHandler != null) {
                messageHandler.sendEmptyMessage(8);
            }
        } else if (this.getWorkMode() == WorkMode.WORK_MODE_STAKEOUT_MOUNTAIN) {
            if (StakeoutController.getInstance().isLineMode()) {
                PointEntity pt = new PointEntity();
                pt.name = "";
                pt.x = dNorthing;
                pt.y = dEasting;
                pt.z = dHeight;
                StakeoutController.getInstance().setOffsetByPoint(pt);
                StakeoutController.getInstance().setMode(1);
                handleEvent(FunctionDispatcher.EventType.EVENT_TYPE_REFRESH_MENU);
            } else if (StakeoutController.getInstance().getMode() == 0) {
                // If a start point already exists, only its elevation is replaced. Its plan
                // position is kept.
                if (StakeoutController.getInstance().getStartPoint() == null) {
                    PointEntity pt = new PointEntity();
                    pt.name = "";
                    pt.x = dNorthing;
                    pt.y = dEasting;
                    pt.z = dHeight;
                    StakeoutController.getInstance().setStartPoint(pt);
                } else {
                    StakeoutController.getInstance().setStartElevation(dHeight);
                }
                StakeoutController.getInstance().setMode(2);
                handleEvent(FunctionDispatcher.EventType.EVENT_TYPE_REFRESH_MENU);
            } else if (StakeoutController.getInstance().getMode() == 2) {
                // If an end point already exists, only its elevation is replaced.
                if (StakeoutController.getInstance().getEndPoint() == null) {
                    PointEntity pt = new PointEntity();
                    pt.name = "";
                    pt.x = dNorthing;
                    pt.y = dEasting;
                    pt.z = dHeight;
                    StakeoutController.getInstance().setEndPoint(pt);
                } else {
                    StakeoutController.getInstance().setEndElevation(dHeight);
                }
                StakeoutController.getInstance().setMode(1);
                handleEvent(FunctionDispatcher.EventType.EVENT_TYPE_REFRESH_MENU);

                // Code 47 is posted only once both ends have been captured.
                messageHandler.sendEmptyMessage(47);
            }
        } else if (this.getWorkMode().isGisMode()) {
            addGisVertex(id, dNorthing, dEasting, dHeight);
        }
    }

    /**
     * In the GIS modes each recorded point (id: its row in the layer's point table) is the next
     * vertex of the feature being measured in the current layer. A point feature is complete
     * with its point, so its attribute form opens at once; a line or polygon waits for Finish.
     */
    private void addGisVertex(long id, double dNorthing, double dEasting, double dHeight) {
        GisLayerManager layers = GisLayerManager.getInstance();
        if (layers.getCurrentLayer() == null) {
            return;
        }
        if (!layers.hasCurrentEntityList()) {
            layers.loadEditingLayer();
        }

        // A feature's vertex keeps the north in its field easting and the east in northing, as
        // the features draw, hit-test and stake them (the CAD entities' convention).
        IdPointElement vertex = new IdPointElement();
        vertex.pointId = (int) id;
        vertex.easting = dNorthing;
        vertex.northing = dEasting;
        vertex.elevation = dHeight;
        if (!layers.addPoint(vertex)) {
            return;
        }

        if (layers.getCurrentEntities() instanceof PointFeature) {
            openGisAttributeForm();
        } else {
            setViewVisibility(R.id.linearLayout_Function, View.VISIBLE);
            setViewVisibility(R.id.linearLayout_MenuBottom, View.GONE);
            refreshFunctionPanel();
        }
    }

    /** The attribute form of the measured feature; its OK saves the feature in the layer. */
    private void openGisAttributeForm() {
        Intent intent = new Intent(this, GisEntityItemSaveInfoActivity.class);
        intent.putExtra("FinishEntity", true);
        startActivityForResult(intent, FunctionType.FUNCTION_TYPE_SURVEY_GIS.getId());
    }

    /**
     * Handles a new live position. Nothing happens unless autoRecordEnabled is set.
     */
    public void onEventMainThread(DisconnectEvent event) {
        if(!autoRecordEnabled){
            return;
        }

        if (event == null) {
            return;
        }

        // while locked, resend the laser command at most every 2 seconds
        if (DeviceManager.getInstance().getDeviceType() == CommandDeviceType.TYPE_GOOD_SURVEY_SDK) {
            if (DeviceSettings.laserLocked) {
                if ((System.currentTimeMillis() - lastSelectedId) > 2000) {
                    lastSelectedId = System.currentTimeMillis();
                    DeviceLinkManager.getInstance().sendCommand(TextUtil.format2("%s\r\n", DataLinkCommandSet.addChecksum("laser,5")));
                }
            } else {
                // While unlocked the timestamp is kept current. After locking, the first resend
                // therefore waits a full 2 seconds.
                lastSelectedId = System.currentTimeMillis();
            }
        }


        boolean isRefreshImage = false;
        if (this.getWorkMode() == WorkMode.WORK_MODE_CAD_EDIT) {
            if (CadConfig.getInstance().isEnableSurvey()) {
                isRefreshImage = true;
                refreshTitleAndCompass();
            }
        } else if(!this.getWorkMode().isTpsMode()) {
            // Only a valid fix feeds the stake calculation. The title, compass and stakeout
            // display still refresh without one.
            if (LiveLocationCache.getInstance().isFixRecent() && LiveLocationCache.getInstance().getSolutionType() != FixType.FIX_TYPE_INVALID) {
                tagNEhCoord coord = LiveLocationCache.getInstance().getNeCoord();

                // The preview line is updated before calculateStake, using the same coordinate.
                if (this.getWorkMode() == WorkMode.WORK_MODE_STAKEOUT_MOUNTAIN && StakeoutController.getInstance().isLineMode()) {
                    StakeoutController.getInstance().updatePreviewLine(coord);
                }

                SurveyManager.getInstance().calculateStake(coord.getNorth(), coord.getEast(), coord.getHeight());
            }

            refreshTitleAndCompass();

            updateStakeoutDisplay();

            isRefreshImage = true;
        }

        // refresh drawPanel
        if (this.drawPanel != null) {
            // Follow-location takes precedence. It asks the panel to update on every event, even
            // when no redraw was flagged.
            if (SystemConfig.getInstance().isAutoMoveCenter()) {
                drawPanel.updateLocationIfIdle();
            } else if (isRefreshImage) {
                drawPanel.invalidate();
            }
        }
    }

    public void onEventMainThread(MeasurementEvent event) {
        if (event == null) {
            return;
        }

        // Measurements below 0.0001 are dropped for every device type before any state changes.
        if (event.getValue() < 0.0001) {
            return;
        }

        if (DeviceManager.getInstance().getDeviceType() == CommandDeviceType.TYPE_GIM_MINI) {
            showInputText(TextUtil.format2("Distance: %.3fm" ,event.getValue()));

            // For this device the distance becomes an antenna offset only in smooth mode while
            // nothing is recording.
            if (RecordBase.getInstance().getSurveyConfig() == PointRecordMode.POINT_RECORD_MODE_SMOOTH && RecordBase.getInstance().getRecordState() == RecordState.RECORD_STATE_NULL) {
                RecordBase.getInstance().setAntennaOffset(event.getValue(),0, 0, 0);
                RecordBase.getInstance().resetRecord();
            }
        } else {
            if (DeviceManager.getInstance().getDeviceType() == CommandDeviceType.TYPE_GOOD_SURVEY_SDK) {
                // Each measurement postpones the periodic laser resend by 2 seconds, even one
                // rejected just below for being under 0.05.
                lastSelectedId = System.currentTimeMillis();

                if (event.getValue() < 0.05) {
                    return;
                }

                RecordBase.getInstance().setHeight(event.getValue(), event.getLabel());

                if (LiveLocationCache.currentRecord != null) {
                    LiveLocationCache.currentRecord.configure(CommandDeviceType.TYPE_GOOD_SURVEY_SDK, event.getValue(), event.getLabel());
                    refreshTitleAndCompass();
                }
            } else if (DeviceManager.getInstance().getDeviceType() == CommandDeviceType.TYPE_GOOD_SURVEY) // goodsurvey sdk
            {
                // Kind 262 signals the locked state. The lock flag follows it, and the menu
                // refreshes only when the flag actually changes.
                if (DeviceSettings.laserLocked && event.getKind() != 262) { // 解除锁定
                    DeviceSettings.laserLocked = false;

                    handleEvent(FunctionDispatcher.EventType.EVENT_TYPE_REFRESH_MENU);
                } else if (!DeviceSettings.laserLocked && event.getKind() == 262) { // 锁定成功
                    DeviceSettings.laserLocked = true;

                    handleEvent(FunctionDispatcher.EventType.EVENT_TYPE_REFRESH_MENU);
                }

                // Kind 0 is a successful range. It stores the offset, sends the "laser,1" command,
                // forces the lock on and requests a camera frame. Kinds not listed show nothing.
                switch (event.getKind()) {
                    case 0: // 测距成功
                        RecordBase.getInstance().setAntennaOffset(event.getValue(), event.getOffset(), event.getScale(), event.getTolerance());
                        DeviceLinkManager.getInstance().sendCommand(TextUtil.format2("%s\r\n", DataLinkCommandSet.addChecksum("laser,1")));
                        DeviceSettings.laserLocked = true;

                        // The previous image is cleared before the capture flag is set, so an
                        // older frame is not used for this measurement.
                        CameraFloatLayout.capturedJpeg = null;
                        CameraFloatLayout.captureNextFrame = true;

                        showInputText(TextUtil.format2("%.3f,%.3f,%.3f,%.3f" ,event.getValue(), event.getOffset(), event.getScale(), event.getTolerance()));
                        break;
                    case 262:
                        showInputText(getString(R.string.string_laser_error_262));
                        break;
                    case 101:
                        showInputText(getString(R.string.string_laser_error_101));
                        break;
                    case 102:
                        showInputText(getString(R.string.string_laser_error_102));
                        break;
                    case 201:
                        showInputText(getString(R.string.string_laser_error_201));
                        break;
                    case 202:
                        showInputText(getString(R.string.string_laser_error_202));
                        break;
                    case 203:
                        showInputText(getString(R.string.string_laser_error_203));
                        break;
                    case 301:
                        showInputText(getString(R.string.string_laser_error_301));
                        break;
                    case 302:
                        showInputText(getString(R.string.string_laser_error_302));
                        break;
                    case 401:
                        showInputText(getString(R.string.string_laser_error_401));
                        break;
                    case 402:
                        showInputText(getString(R.string.string_laser_error_402));
                        break;
                }
            } else if (DeviceManager.getInstance().getDeviceType() == CommandDeviceType.TYPE_TX) // tx sdk
            {
                // For this device, kind 0 is success and known failure kinds map to message
                // strings. Any unlisted kind shows the generic 401 message.
                switch (event.getKind()) {
                    case 0:
                        RecordBase.getInstance().setAntennaOffset(event.getValue(), 0, 0, 0);

                        if (LiveLocationCache.currentRecord != null) {
                            LiveLocationCache.currentRecord.configure(CommandDeviceType.TYPE_TX, event.getValue(), "");
                            refreshTitleAndCompass();
                        }

                        // A camera frame is requested only in smooth mode while nothing is
                        // recording.
                        if (RecordBase.getInstance().getSurveyConfig() == PointRecordMode.POINT_RECORD_MODE_SMOOTH && RecordBase.getInstance().getRecordState() == RecordState.RECORD_STATE_NULL) {
                            CameraFloatLayout.capturedJpeg = null;
                            CameraFloatLayout.captureNextFrame = true;
                        }
                        break;
                    case 1:
                        showInputById(R.string.string_laser_error_203);
                        break;
                    case 2:
                        showInputById(R.string.string_laser_error_404);
                        break;
                    case 3:
                        showInputById(R.string.string_laser_error_302);
                        break;
                    case 4:
                        showInputById(R.string.string_laser_error_301);
                        break;
                    case 5:
                        showInputById(R.string.string_laser_error_405);
                        break;
                    case 6:
                        showInputById(R.string.string_laser_error_406);
                        break;
                    case 7:
                        showInputById(R.string.string_laser_error_201);
                        break;
                    case 8:
                        showInputById(R.string.string_laser_error_101);
                        break;
                    case 9:
                        showInputById(R.string.string_laser_error_102);
                        break;
                    case 15:
                        showInputById(R.string.string_laser_error_407);
                        break;
                    default:
                        showInputById(R.string.string_laser_error_401);
                        break;
                }
            }
        }
    }

    /**
     * Shows vertical and corrected horizontal angles, then passes the corrected azimuth to the
     * client. Nothing happens unless autoRecordEnabled is set.
     */
    public void onEventMainThread(BearingEvent event) {
        if(!autoRecordEnabled){
            return;
        }

        if (event == null) {
            return;
        }

        AngleFormat angleFormat = ProjectManager.getInstance().getAngleFormat();
        setViewText(R.id.textView_v_angle, TextUtil.format2("VA:%s",angleFormat.formatSigned(event.getDirection(),AngleFormat.MODE_DEFAULT, 1, true)));

        // The orientation correction is added before normalizing, so the displayed and sent
        // azimuth include it.
        double dAzimuth = NumberParser.normalizeAngle(event.getAzimuth() + TpsOrientationSettings.getInstance().getCorrectedAzimuth());
        setViewText(R.id.textView_h_angle, TextUtil.format2("HA:%s",angleFormat.formatSigned(dAzimuth,AngleFormat.MODE_DEFAULT, 1, true)));


        TpsClient.getInstance().sendAngle(dAzimuth, event.getAngle());

        // The display bar is refreshed only when the locator reports a change.
        if(SurveyPointLocator.getInstance().setPosition(event.getOffset(), event.getAngle())) {
            updateDisplayBar();
        }

        if (drawPanel != null) {
            drawPanel.invalidate();
        }

        // Without a survey mode the deltas have no meaning, so "?" is shown instead.
        if(SurveyPointLocator.getInstance().getMode() == SurveyMode.MODE_SURVEY_NULL) {
            setViewText(R.id.text_des_deltaX, "?");
            setViewText(R.id.text_des_deltaY, "?");
            setViewText(R.id.text_des_deltaH, "?");
        }
    }

    public void onEventMainThread(CoordinateEvent event) {
        if(!autoRecordEnabled){
            return;
        }

        if(event == null) {
            return;
        }

        CustomCompass compass = (CustomCompass) findViewById(R.id.compassState);
        // Hidden compasses are skipped. Each view is updated only while visible.
        if (compass.getVisibility() == View.VISIBLE) {
            compass.setHeading((float) event.getHeading());
        }

        CustomCompass magneticCompass = (CustomCompass) findViewById(R.id.imageView_ImageCompass);
        if (magneticCompass.getVisibility() == View.VISIBLE) {
            magneticCompass.setHeading((float) event.getHeading());
        }
    }

    public void onEventMainThread(StationEvent event) {
        if(!autoRecordEnabled){
            return;
        }

        // Angles are always displayed from the raw observation. The recording filter applies only
        // to the coordinate and stake calculation.
        if (event != null && event.getObservation() != null) {
            PolarObservation polar = event.getObservation();
            AngleFormat angleFormat = ProjectManager.getInstance().getAngleFormat();
            setViewText(R.id.textView_v_angle, TextUtil.format2("VA:%s",angleFormat.formatSigned(polar.getZenithAngle(),AngleFormat.MODE_DEFAULT, 1, true)));

            double dAzimuth = NumberParser.normalizeAngle(polar.getBearing() + TpsOrientationSettings.getInstance().getCorrectedAzimuth());

            setViewText(R.id.textView_h_angle, TextUtil.format2("HA:%s",angleFormat.formatSigned(dAzimuth, AngleFormat.MODE_DEFAULT, 1, true)));

            if (TpsSurveyRecorder.getInstance().getRecordState() == RecordState.RECORD_STATE_RECORDING) {
                polar = TpsSurveyRecorder.getInstance().collectSample(polar);
                // The filter may reject an observation. In that case no stake result or redraw
                // follows.
                if (polar == null) {
                    return;
                }
            }

            tagNEhCoord coordNeh = SurveyPointLocator.getInstance().measureDistance(polar);
            if (coordNeh != null) {
                tagStakeResult stakeResult = SurveyManager.getInstance().calculateStake(coordNeh.getNorth(), coordNeh.getEast(), coordNeh.getHeight());
                updateStakeoutDisplay();

                updateDisplayBar();

                TpsClient.getInstance().sendStakeResult(stakeResult);

                if (drawPanel != null) {
                    drawPanel.invalidate();
                }
            }
        } else {
            // A missing observation aborts an active recording with a failure message. Outside
            // recording it is ignored.
            if (TpsSurveyRecorder.getInstance().getRecordState() == RecordState.RECORD_STATE_RECORDING) {
                showInputById(R.string.string_prompt_survey_failed);
                TpsSurveyRecorder.getInstance().stopRecording();
            }
        }
    }

    public void onEventMainThread(RefreshEvent event) {
        if(!autoRecordEnabled){
            return;
        }

        // A save is started only when the recorder is idle. TPS devices use TPS survey mode,
        // others use smooth mode, which is also used when no RecordBase instance exists.
        if (AppHelper.isTpsDevice()) {
            if (TpsSurveyRecorder.getInstance().getRecordState() == RecordState.RECORD_STATE_NULL) {
                FunctionDispatcher.getInstance().saveRecord(PointRecordMode.POINT_RECORD_MODE_TPS_SURVEY);
            }
        } else {
            if (RecordBase.getInstance() == null ||
                    (RecordBase.getInstance().getRecordState() == RecordState.RECORD_STATE_NULL)) {
                FunctionDispatcher.getInstance().saveRecord(PointRecordMode.POINT_RECORD_MODE_SMOOTH);
            }
        }
    }

    public void onEventMainThread(CountEvent event) {
        // Only counts 10 to 15 inclusive are forwarded. The count itself is used as the handler
        // code.
        if(event == null || event.getCount() < 10 || event.getCount() > 15){
            return;
        }
        if (null != this.messageHandler) {
            this.messageHandler.sendEmptyMessage(event.getCount());
        }
    }

    /**
     * The level is forwarded under code 11, in the "Progress" key.
     */
    public void onEventMainThread(LevelEvent event) {
        if (event == null) {
            return;
        }

        Bundle bundle = new Bundle();
        bundle.putInt("Progress", event.getLevel());
        Message msg = new Message();
        msg.what = 11;
        msg.setData(bundle);
        this.messageHandler.sendMessage(msg);

    }

    @Override
    public void onLayerChanged() {
        // the network-map choice changed
        loadNetworkMap();
    }

    @Override
    public void commandEnded(String command) {

    }

    @Override
    public void onTouchFinished() {

    }
}
