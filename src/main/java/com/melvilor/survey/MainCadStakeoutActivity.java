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
import com.melvilor.survey.record.SurveyPointRecord;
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
import app.core.entity.StakePointEntity;
import app.cad.tools.ToolManager;
import app.map.MapTransform;
import app.map.MeasureOverlay;
import app.survey.config.AntennaHeight;
import survey.geometry.TargetType;
import java.io.File;
import java.util.ArrayList;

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
  
  private long  lastClickTime = 0 ;
  
  private float currentScale = 0.0f ;

  /**
   * Case 53 stores the document length of one view unit here, so the next message can tell a zoom
   * from a pan.
   */
  private double currentCoordinate = 0.0 ;
  
  /**
   * Case 53 stores a System.currentTimeMillis() value here, the time of the last scale change, not
   * an entity handle.
   */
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

            refreshRecordButton();
            setViewVisibility(R.id.linearLayout_Progress, View.GONE);

            // In TPS mode the point is saved directly, with no limit check and no switch of
            // recorder.
            if (AppHelper.isTpsMode())
            {
              startPointSave() ;
              break;
            }

            // Any non-smooth recorder is replaced with a fresh SmoothSurveyRecord before its
            // statistics are read.
            if (RecordBase.getInstance() != null && RecordBase.getInstance().getRecordMode() != PointRecordMode.POINT_RECORD_MODE_SMOOTH) {
              RecordBase.setInstance(new SmoothSurveyRecord());
            }

            CoordSystemRecord record = RecordBase.getInstance().getRecordStatistics();
            // With no statistics nothing is saved. Only the button and progress resets above have
            // taken effect.
            if (record == null) {
              return ;
            }
            // The prompt appears only for smooth survey points whose plane or height maximum is
            // over its limit, and never on a virtual connection. Every other case falls through to
            // startPointSave() below.
            if ((RecordBase.getInstance().getPointType() == PointType.POINT_TYPE_SURVEY_SMOOTH && (record.getPlaneDiffMax() > record.getPlaneDiffLimit() || record.getHeightDiffMax() > record.getHeightDiffLimit()))
                    && !DeviceLinkManager.getInstance().getConnectionType().isVirtual()) {
              View view = LayoutInflater.from(AppHelper.currentActivity).inflate(R.layout.layout_stakeout_limit_prompt, null, false);

              TextView textViewInfo = (TextView) view.findViewById(R.id.textView_LimitPrompt);
              textViewInfo.setText(R.string.string_prompt_record_limit_prompt);

              TextView textViewValue = (TextView) view.findViewById(R.id.textView_Prompt);
              textViewValue.setVisibility(View.VISIBLE);

              UnitType unitType = ProjectManager.getInstance().getUnitType();
              // Limits and maxima are held in meters and shown in the project unit, two lines
              // joined by CRLF. For example, a plane maximum of 0.03 m in a foot project shows as
              // about 0.098 with the foot suffix.
              String value = TextUtil.format("%s:%s%s\r\n%s:%s%s",
                  AppHelper.getStringById(R.string.string_plane_diff_max), TextUtil.formatDouble(unitType.fromMeters(record.getPlaneDiffMax())), unitType.getSuffix(),
                  AppHelper.getStringById(R.string.string_height_diff_max), TextUtil.formatDouble(unitType.fromMeters(record.getHeightDiffMax())), unitType.getSuffix()) ;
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
              messageDialog.showDialog();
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
            if (RecordBase.getInstance() != null && RecordBase.getInstance().getRecordMode() != PointRecordMode.POINT_RECORD_MODE_SMOOTH) {
              RecordBase.setInstance(new SmoothSurveyRecord());
            }

            ImageButton imageButtonRecord2 = (ImageButton) findViewById(R.id.imageButton_Record);
            imageButtonRecord2.setSelected(false);

            refreshRecordButton();
            setViewVisibility(R.id.linearLayout_Progress, View.GONE);
            break;
          }

          case 2:
            saveRecordPoint();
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
          case 6:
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
                if (PointSurveyConfig.getInstance().isTpsRecordEnabled() && PointSurveyConfig.getInstance().isSavePageEnabled()) {
                  Intent intent = new Intent(AppHelper.currentActivity, TpsPointSaveActivity.class);
                  startActivityForResult(intent, FunctionType.FUNCTION_TYPE_POINT_SURVEY.getId());
                  return;
                }

                // The last point is read before saveRecordPoint() runs, so the sketch is tied to
                // that point.
                SurveyPointRecord pointRecord = TpsSurveyRecorder.getInstance().getLastPoint();
                saveRecordPoint();
                if (pointRecord != null && PointSurveyConfig.getInstance().isPhotoSketchEnabled()) {
                  Intent intent = new Intent(AppHelper.currentActivity, PhotoSketchActivity.class);
                  intent.putExtra("AutoFinish", PointSurveyConfig.getInstance().isSketchAutoFinish());
                  // The point reaches PhotoSketchActivity through a static field, so it must be
                  // set before the activity starts.
                  PhotoSketchActivity.sketchPoint = pointRecord;
                  startActivityForResult(intent, 233);
                }
              }

              @Override
              public void onNegativeClick(View clickView, DialogInterface dialog, int which) {
                // Discard path: the recorder's pending last point is cleared so it is not offered
                // again.
                TpsSurveyRecorder.getInstance().clearLastPoint();
              }
            });

            messageDialog.showDialog();
            break;
          }

          case 8:
            refreshConnectState() ;
            break ;

          case 10:
            setWaitingVisible(true);
            break ;

          case 11:
          {
            ((CustomWaittingLayout) findViewById(R.id.waittingLayout)).setLabel(TextUtil.format("%s%d",
                getString(R.string.toast_wait), msg.getData().getInt("Progress")) + "%");
            break ;
          }

          case 12:
          {
            setWaitingVisible(false);
            // The clear-cache button is visible only while the layer manager still holds a cache.
            setViewVisibility(R.id.imageButton_ClearCache, LayerManager.getInstance().hasCache() ? View.VISIBLE : View.GONE);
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
            UnitType unitType = ProjectManager.getInstance().getUnitType();
            AntennaHeight antennaHeight = AntennaConfig.getInstance();
          
            // If the measure-height row is visible, only its edit field is refreshed. Otherwise
            // the antenna icon and summary text are rebuilt.
            if (findViewById(R.id.linearLayout_MeasureHeight).getVisibility() == View.VISIBLE) {
              antennaHeight.getMeasureType().refresh() ;
              setEditTextValue(R.id.editText_MeasureHeight, antennaHeight.getMeasureHeight());
            }
            else {
              ImageView imageView = (ImageView)findViewById(R.id.imageView_AntennaImage);
              String info = null;
              if (AppHelper.isTpsMode()) {
                TargetType targetType = TpsAntennaSettings.getInstance().targetType;
                imageView.setBackgroundResource(targetType.getIconResId());
                info = TextUtil.formatDoubleAuto(unitType.fromMeters(TpsAntennaSettings.getInstance().getTargetHeight()), true) + unitType.getSuffix();
                // The prism constant is appended only for prism and remote-prism targets, and
                // always in mm whatever the project unit.
                if (targetType == TargetType.TYPE_TARGET_PRISM || targetType == TargetType.TYPE_TARGET_REMOTE_PRISM) {
                  info += "," + TextUtil.formatDoubleAuto(TpsAntennaSettings.getInstance().getPrismConstant(), true) + "mm";
                }
              }
              else {
                imageView.setBackgroundResource(antennaHeight.getMeasureType().getIconResId());
                
                // Vertical correction shows the measured height alone. Antenna correction shows
                // measured height plus the difference to the antenna height. For example, 1.800 m
                // measured and 1.865 m antenna height give the measured value "+0.065" with the
                // unit suffix.
                if (AppHelper.getDeviceConfig().isVerticalCorrection()) {
                  //垂直修正模式
                  info = TextUtil.format("%s%s", TextUtil.formatDoubleAuto(unitType.fromMeters(antennaHeight.getMeasureHeight()), true), unitType.getSuffix());
                }
                else {
                  //天线修正模式
                  info = TextUtil.format("%s+%s%s", TextUtil.formatDoubleAuto(unitType.fromMeters(antennaHeight.getMeasureHeight()), true),
                      TextUtil.formatDouble(unitType.fromMeters((antennaHeight.getAntennaHeight() - antennaHeight.getMeasureHeight()))), unitType.getSuffix());
                }
              }
              setViewText(R.id.textView_AntennaValue, info);
            }
            
            {
              // The compact antenna label is refreshed in both branches above.
              ImageView imageView2 = (ImageView) findViewById(R.id.imageView_Antenna);
              if (AppHelper.isTpsMode()) {
                imageView2.setBackgroundResource(TpsAntennaSettings.getInstance().targetType.getIconResId());
                String info = TextUtil.format("%s%s",
                    TextUtil.formatDoubleAuto(unitType.fromMeters(TpsAntennaSettings.getInstance().getTargetHeight()), true),
                    unitType.getSuffix());
                setViewText(R.id.textView_Antenna, info);
              } else {
                imageView2.setBackgroundResource(antennaHeight.getMeasureType().getIconResId());

                String info = TextUtil.format("%s%s", TextUtil.formatDoubleAuto(unitType.fromMeters(antennaHeight.getMeasureHeight()), true),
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
            RecordBase.getInstance().setName(getViewText(R.id.editText_Name));

            RecordBase.getInstance().setCode(getViewText(R.id.editText_Code));

            RecordBase.getInstance().setDescription("");

            RecordBase.getInstance().resetRecord();
            break;
          }

          case 20:
          {
            // The edited point arrives through a static field. That field is cleared after use so
            // a later message cannot apply it again.
            SurveyPointRecord pointRecord = PointLibraryPointAddActivity.editPoint;
            if (pointRecord != null) {
              tagNEhCoord dPoint = pointRecord.getCoord();
              onDataPointEdited(pointRecord.id, pointRecord.name, dPoint.getN(), dPoint.getE(), dPoint.getH());
              PointLibraryPointAddActivity.editPoint = null;
            }

            // The name field always moves on to the next point name, whether or not a point was
            // returned.
            setViewText(R.id.editText_Name, SurveyManager.getInstance().getNextPointName());
            break ;
          }

          case 21:
            performPointSave();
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
              boolean isParallax = isSurveryMode && !AppHelper.isTpsMode();

              CustomCompass customCompass = (CustomCompass) findViewById(R.id.compassState);
              customCompass.setNorthUp(isParallax);

              setViewVisibility(R.id.custom_title_text_title, isSurveryMode ? View.GONE : View.VISIBLE);

              setViewVisibility(R.id.linearLayout_RTK, isSurveryMode ? View.VISIBLE : View.GONE);

              setViewVisibility(R.id.imageButton_Record, isSurveryMode ? View.VISIBLE : View.INVISIBLE);

              View v1 = (View) findViewById(R.id.linearLayout_ins_state);
              // Views already GONE stay GONE. Only visible ones toggle between VISIBLE and
              // INVISIBLE, which keeps their layout space.
              if (v1.getVisibility() != View.GONE) {
                v1.setVisibility(isSurveryMode ? View.VISIBLE : View.INVISIBLE);
              }

              View v2 = (View) findViewById(R.id.imageButton_Imu);
              if (v2.getVisibility() != View.GONE) {
                v2.setVisibility(isSurveryMode ? View.VISIBLE : View.INVISIBLE);
              }

              View v3 = (View) findViewById(R.id.imageButton_Save);
              if (v3.getVisibility() != View.GONE) {
                v3.setVisibility(isSurveryMode ? View.VISIBLE : View.INVISIBLE);
              }
            }
            break;
          }

          case 23:
          {
            SurveyPointRecord pointRecord = ProjectDatabase.getInstance().findPointById(msg.getData().getLong("ObjectID", -1L));
            if (pointRecord != null) {
              tagNEhCoord dPoint = pointRecord.getCoord();
              onDataPointEdited(pointRecord.id, pointRecord.name, dPoint.getN(), dPoint.getE(), dPoint.getH());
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
            SurveyPointRecord pointRecord;
            // Check order matters. GNSS survey types come first, with control and base split out
            // inside that branch. TPS setup is tested before the general isTpsType() branch.
            // Anything unmatched falls back to the point-library page.
            if (pointType.isGnssSurveyType()) {
              if (pointType == PointType.POINT_TYPE_SURVEY_CONTROL) {
                pointRecord = ControlPointEditActivity.editPoint;
                ControlPointEditActivity.editPoint = null;
              } else if (pointType == PointType.POINT_TYPE_SURVEY_BASE) {
                pointRecord = SaveBasePointActivity.savePoint;
                SaveBasePointActivity.savePoint = null;
              } else {
                pointRecord = SurveyPointEditActivity.editPoint;
                SurveyPointEditActivity.editPoint = null;
              }
            } else if (pointType == PointType.POINT_TYPE_SURVEY_AVERAGE) {
              pointRecord = AveragePointEditActivity.editPoint;
              AveragePointEditActivity.editPoint = null;
            } else if (pointType == PointType.POINT_TYPE_TPS_SETUP) {
              pointRecord = TpsSetupPointSaveActivity.savePoint;
              TpsSetupPointSaveActivity.savePoint = null;
            } else if (pointType.isTpsType()) {
              pointRecord = TpsPointEditActivity.editPoint;
              TpsPointEditActivity.editPoint = null;
            } else if (pointType.isOffsetType()) {
              pointRecord = OffsetPointEditActivity.editPoint;
              OffsetPointEditActivity.editPoint = null;
            } else if (pointType == PointType.POINT_TYPE_CALCULATE) {
              pointRecord = ToolsCalculatePointSaveActivity.savePoint;
              ToolsCalculatePointSaveActivity.savePoint = null;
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
            
            RoadManager.getInstance().setStakeMode(roadMode);
            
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
                  RoadManager.getInstance().calculateStake() ;
                }
                break ;
              case ROAD_STAKE_TYPE_CROSS_SECTION:
                if (!autoSelected) {
                  RoadManager.getInstance().setCrossSectionIndex(position);
                  RoadManager.getInstance().calculateStake();
                }
                break;
              case ROAD_STAKE_TYPE_TRANSECT:
                if (!autoSelected) {
                  RoadManager.getInstance().setTransectIndex(position);
                  RoadManager.getInstance().calculateStake();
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
                RoadManager.getInstance().calcStakeNode(mileage, afterMileage, offset, offsetAngle, aimStake);
                aimStake.setName(pointName);
                RoadSectionItem data = new RoadSectionItem();
                data.dataCode = 4;
                data.setStakeNode(aimStake);
                data.offsetAngle = offsetAngle;
                // Runs after setStakeNode(), so it reads the north and east held by the item at
                // that point.
                data.height = RoadManager.getInstance().calcDesignHeight(data.north, data.east);

                switch (roadMode) {
                  case ROAD_STAKE_TYPE_POINT: {
                    AbstractSectionList stakeList = RoadManager.getInstance().getPointList();
                    // Without SaveToList the item is computed but not stored, and the current
                    // index stays as it was.
                    if (saveData) {
                      int index = stakeList.add(data);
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
                      int index = crossSectionList.add(data);
                      RoadManager.getInstance().setCrossSectionIndex(index);
                    }
                    break;
                  }

                  case ROAD_STAKE_TYPE_TRANSECT: {
                    if (RoadStakeoutConfig.getInstance().isStakeoutEnabled()) {
                      RoadStakeoutConfig.getInstance().setStakeoutEnabled(false);
                      handleEvent(FunctionDispatcher.EventType.EVENT_TYPE_REFRESH_MENU);
                    }

                    HorizontalSectionList horizontalList = RoadManager.getInstance().getTransectList();
                    if (saveData) {
                      int index = horizontalList.add(data);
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

            clearEditText(R.id.editText_Name);
            setViewVisibility(R.id.inputViewCustom, View.GONE);

            updateSurveyViews(!AppHelper.isTpsMode()) ;

            // An empty stored path always starts a new drawing. Otherwise the user chooses between
            // reopening that file and starting new.
            if (CorrectFileManager.getInstance().getFilePath().isEmpty()) {
              MxFunction.doCommand(CadCommandType.COMMAND_TYPE_CAD_NEW.getValue());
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
                  MxFunction.doCommand(CadCommandType.COMMAND_TYPE_CAD_OPEN.getValue());
                }

                @Override
                public void onNegativeClick(View clickView, DialogInterface dialog, int which) {
                  // Declining clears the stored path and reloads project config before the new
                  // drawing is created.
                  CorrectFileManager.getInstance().setFilePath("");
                  ProjectManager.getInstance().reloadConfig();

                  CorrectFileManager.getInstance().save();
                  MxFunction.doCommand(CadCommandType.COMMAND_TYPE_CAD_NEW.getValue());
                }
              });
              dlg.showDialog();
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

          case 50:
          {
            if (AppHelper.isCadUnitEnabled())
            {
              if (!CorrectFileManager.getInstance().getFilePath().isEmpty())
              {
                File file = new File(CorrectFileManager.getInstance().getFilePath());

                CadConfig.getInstance().getIniInt(TextUtil.format("Unit_%s", file.getName()), -1);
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

          case 51:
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

          case 52:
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
                  if(System.currentTimeMillis() - lastEntityHandle > 100)
                    drawPanel.moveToCenter();
                }
                else
                {
                  lastEntityHandle = System.currentTimeMillis();
                }
              }
              
              drawPanel.invalidate();             
            }

            // The map center is updated from the screen center on every message, in both branches
            // above.
            tagNEhCoord convert = drawPanel.getScreenMapConvert().getCenterCoord();
            tagBLHCoord bhlPoint = CoordinateSystemManager.getInstance().toBLH(convert.getN(), convert.getE(), convert.getH());
            CoordinateSystemManager.getInstance().updateMapCenter(bhlPoint.getLatitude(), bhlPoint.getLongitude());

            // Stored last, so the next message compares against this scale.
            currentCoordinate = scale ;
            break;
          }

          case 54:
          {
            refreshStakeoutDisplay();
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

          case 57: {
            autoRecordEnabled = true;

            setWaitingVisible(false);

            drawPanel.invalidate();
            break;
          }
          
          case 58:
            finish();
            break;

          case 59:
          {
            int bgColor = drawPanel.getScreenMapConvert().getBackgroundColor();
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
            onDrawingScaleChanged();
            break ;

          //地图坐标转换成屏幕坐标
          case 64:
          {
            tagNEhCoord geoPoint = new tagNEhCoord() ;
            geoPoint.setN(msg.getData().getDouble("PointNorth"));
            geoPoint.setE(msg.getData().getDouble("PointEast"));
            geoPoint.setH(msg.getData().getDouble("PointHeight"));
                
            // The map point is converted to screen pixels, and each work mode below handles the
            // tap. The first matching mode wins.
            Point point = drawPanel.getScreenMapConvert().mapToScreen(geoPoint.getN(), geoPoint.getE());
                
            if (getWorkMode() == WorkMode.WORK_MODE_CAD_FUNCTION) {
              // In CAD function mode, an active tool or existing entity means selection. Otherwise
              // the tap picks a map point.
              if (ToolManager.getInstance().hasTool() || CadDataManager.getInstance().hasEntity()) {
                drawPanel.selectAt(point.x, point.y);
              } else {
                drawPanel.pickMapPointAt(point.x, point.y);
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
                  showSelectionDialog(findPoints, (selectName, index) -> {
                    PointEntity selectEntity = findPoints.get(index);
                    EntityRecord objectData = new EntityRecord();
                    objectData.bounds = selectEntity;
                    objectData.geometry = StakeoutPointManager.getInstance();

                    CadDataManager.getInstance().setSelectedPoint(objectData);
                    MxFunction.doCommand(CadCommandType.COMMAND_TYPE_CAD_CLEAR_MX_SELECT.getValue());

                    // Case 54 refreshes the stakeout display after the selection changes.
                    if (messageHandler != null) {
                      messageHandler.sendEmptyMessage(54);
                    }
                  });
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
                drawPanel.selectAt(point.x, point.y);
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
              pointXY.setN(north);
              pointXY.setE(east);
              pointXY.setH(height);

              // The match tolerance is 4 dp converted to map length. The test uses the sum of the
              // north and east differences. For example, with a 0.5 tolerance, differences of 0.2
              // and 0.2 give 0.4 and match.
              double dis = MapTransform.getInstance().toMapLengthY(AppHelper.dpToPx(4));
              ArrayList<StakePointEntity> stakePoints = StakeoutPointManager.getInstance().getStakePoints();

              for (int i = 0; i < stakePoints.size(); i++) {
                targetPoint = stakePoints.get(i);
                // The first point within tolerance wins, not the nearest. Each miss resets
                // targetPoint, so it is null if nothing matched.
                if (Math.abs(targetPoint.north - pointXY.getN()) + Math.abs(targetPoint.east - pointXY.getE()) < dis) {
                  break;
                } else
                  targetPoint = null;
              }

              // Plain points are searched only when no stake point matched.
              if (null == targetPoint) {
                ArrayList<PointEntity> points = StakeoutPointManager.getInstance().getPoints();

                for (int i = 0; i < points.size(); i++) {
                  targetPoint = points.get(i);
                  if (Math.abs(targetPoint.north - pointXY.getN()) + Math.abs(targetPoint.east - pointXY.getE()) < dis) {
                    break;
                  } else
                    targetPoint = null;
                }
              }

              //添加此点
              if (null == targetPoint)
              {
                StakePointEntity pointEntity = new StakePointEntity();
                targetPoint = pointEntity;
                targetPoint.name = TextUtil.nextSerialName(StakeoutPointManager.getInstance().getLastStakePointName(), PointSurveyConfig.getInstance().getPointNameAddStep());

                targetPoint.north = pointXY.getN();
                targetPoint.east = pointXY.getE();
                targetPoint.height = pointXY.getH();
                pointEntity.flags = 1;

                StakeoutPointManager.getInstance().addPoint(targetPoint);
              }
            } else {
              targetPoint = new PointEntity();
              targetPoint.north = north;
              targetPoint.east = east;
              targetPoint.height = height;
            }

            onPointSelectedForStake(targetPoint) ;
            break ;
          }

          case 66:
            // In the pick cases below, coordinates are used only with snapping on. With
            // continue-select on, the pick command is issued again for the next point.
            if (CadSettings.snapEnabled) {
              double north = msg.getData().getDouble("PointNorth");
              double east = msg.getData().getDouble("PointEast");
              double height = msg.getData().getDouble("PointHeight");

              drawPanel.selectCatchPoint(north, east, height);
            }

            if (drawPanel.isContinueSelect()) {
              MxFunction.doThreadCommand(CadCommandType.COMMAND_TYPE_CAD_SELECT_SCREEN_POINT.getValue());
            }
            break;

          case 67:
            if (CadSettings.snapEnabled) {
              double north = msg.getData().getDouble("PointNorth");
              double east = msg.getData().getDouble("PointEast");
              double height = msg.getData().getDouble("PointHeight");
              if (CadConfig.getInstance().isUsedElevationControl()) {
                height = StakeTriangleController.getInstance().calcDeltaAt(north, east);
              }

              drawPanel.setTextPoint(north, east, height);
            }

            if (drawPanel.isContinueSelect()) {
              MxFunction.doThreadCommand(CadCommandType.COMMAND_TYPE_CAD_SELECT_CAD_TEXT_POINT.getValue());
            }
            break;

          // 添加面积点
          case 68:
            if (CadSettings.snapEnabled) {
              double north = msg.getData().getDouble("PointNorth");
              double east = msg.getData().getDouble("PointEast");
              double height = msg.getData().getDouble("PointHeight");

              drawPanel.addPointSnapped(north, east, height);
            }

            if (drawPanel.isContinueSelect()) {
              MxFunction.doThreadCommand(CadCommandType.COMMAND_TYPE_CAD_SELECT_AREA_MEASURE_POINT.getValue());
            }
            break;

          // 添加距离点
          case 69:
            if (CadSettings.snapEnabled) {
              double north = msg.getData().getDouble("PointNorth");
              double east = msg.getData().getDouble("PointEast");
              double height = msg.getData().getDouble("PointHeight");

              // Distance and angle measures stop picking once the overlay has enough points and
              // finish instead. Here the continue check sits inside the snap check.
              drawPanel.addPointSnappedMirror(north, east, height);
              if (drawPanel.isContinueSelect()) {
                if (!MeasureOverlay.getInstance().hasEnoughPoints()) {
                  MxFunction.doThreadCommand(CadCommandType.COMMAND_TYPE_CAD_SELECT_DISTANCE_MEASURE_POINT.getValue());
                } else {
                  drawPanel.finishMeasure();
                }
              }
            }
            break;

          // 添加角度点
          case 70:
            if (CadSettings.snapEnabled) {
              double north = msg.getData().getDouble("PointNorth");
              double east = msg.getData().getDouble("PointEast");
              double height = msg.getData().getDouble("PointHeight");

              drawPanel.addPoint(north, east, height);

              if (drawPanel.isContinueSelect()) {
                if (!MeasureOverlay.getInstance().hasEnoughPoints()) {
                  MxFunction.doThreadCommand(CadCommandType.COMMAND_TYPE_CAD_SELECT_ANGLE_MEASURE_POINT.getValue());
                } else {
                  drawPanel.finishMeasure();
                }
              }
            }
            break;

          case 71:
            if (CadSettings.snapEnabled) {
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
                tagBLHCoord dPoint = CoordinateSystemManager.getInstance().toBLH(north, east, height);

                // Select-point mode sets the end point and clears the layer name. Map-point mode
                // sets the start point.
                if (getWorkMode() == WorkMode.WORK_MODE_SELECT_POINT) {
                  NetworkMapCorrectCalculateActivity.networkLayer.name = "";
                  NetworkMapCorrectCalculateActivity.networkLayer.end.setCoord(dPoint);
                } else if (getWorkMode() == WorkMode.WORK_MODE_SELECT_MAP_POINT) {
                  NetworkMapCorrectCalculateActivity.networkLayer.start.setCoord(dPoint);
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
            showToast(R.string.string_prompt_export_file_succeed);
            break ;
          }
            
          case 81:
          {
            showToast(R.string.string_prompt_export_file_failed);
            break ;
          }

          case 82:
          {
            // Both save outcomes leave this screen after the toast.
            showToast(R.string.toast_save_succeed);
            returnStart();
            break ;
          }

          case 83:
          {
            showToast(R.string.toast_save_failed);
            returnStart();
            break ;
          }

          default:
            break;
        }
      }
    } ;
}
