/*
 * Sets up a total station's orientation by choosing a station point and a backsight, which can be
 * a point, a typed azimuth or a list of points. It then triggers instrument observations, shows
 * the resulting azimuth difference and saves it. All edits go into the working copy `orientation`,
 * taken from TpsOrientationSettings, and are only written back in applyAndSave. Pending flags,
 * selectedIndex and measuringPoint record which request is outstanding, so the two
 * onEventMainThread handlers know whether an arriving StationEvent or BearingEvent belongs to a
 * list row, the backsight, an azimuth read or an angle set. Those handlers post numeric codes to
 * messageHandler, which toggles the waiting overlay and refreshes views. Picked points come back
 * through onActivityResult, keyed by the view id used as request code, and leaving always runs
 * through finish and then exitSetting.
 */
package com.melvilor.device.tps.setting;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.alpha.surpro.R;
import com.melvilor.base.CommonGridEventBaseActivity;
import com.melvilor.base.AppHelper;
import com.melvilor.base.NumberParser;
import com.melvilor.base.TextUtil;
import com.melvilor.base.AngleFormat;
import com.melvilor.base.UnitType;
import com.melvilor.base.custom.PointResultAdapter;
import com.melvilor.base.widget.CoordinateInputActivity;
import com.melvilor.base.widget.CustomCommandWaittingLayout;
import com.melvilor.base.widget.CustomInputView;
import com.melvilor.base.widget.CustomLabelLayout;
import com.melvilor.base.widget.CustomTextViewLayoutSelect;
import com.melvilor.base.widget.CustomTextViewListLayout;
import com.melvilor.base.widget.CustomWaittingLayout;
import com.melvilor.base.widget.MessageDialog;
import com.melvilor.coordconvert.CoordType;
import com.melvilor.coordconvert.tagNEhCoord;
import com.melvilor.device.command.CommandItem;
import com.melvilor.device.command.CommandType;
import com.melvilor.device.command.DeviceLinkManager;
import com.melvilor.device.tps.command.SurveyModeManager;
import com.melvilor.device.tps.command.TpsCommand;
import com.melvilor.device.tps.command.TpsCommandManager;
import com.melvilor.device.tps.command.TpsConnectManager;
import com.melvilor.device.tps.command.TpsDeviceCommand;
import com.melvilor.project.data.PointLibraryActivityV2;
import com.melvilor.project.data.PointMode;
import com.melvilor.project.data.ProjectDatabase;
import com.melvilor.project.ProjectManager;
import com.melvilor.software.settings.Backsight;
import com.melvilor.software.settings.BacksightType;
import com.melvilor.software.settings.SoftwareSettings;
import com.melvilor.software.settings.SystemConfig;
import com.melvilor.software.settings.TpsAntennaSettings;
import com.melvilor.software.settings.TpsOrientationSettings;
import com.melvilor.survey.MainCadStakeoutActivity_Map;
import com.melvilor.survey.WorkMode;
import com.melvilor.survey.display.FunctionDispatcher;
import com.melvilor.survey.display.FunctionType;
import com.melvilor.survey.record.PointRecord3;
import com.melvilor.survey.record.TextPointSurveyActivity;

import survey.geometry.PolarObservation;
import survey.geometry.SightGroup;
import survey.geometry.SurveyMode;
import survey.geometry.TargetType;
import app.cad.entity.PointEntity;
import app.event.BearingEvent;
import app.event.StationEvent;

import java.util.ArrayList;
import java.util.Calendar;

/** 測站設置 */
public class TpsOrientationSetupSettingActivity extends CommonGridEventBaseActivity {
  /**
   * Chooses which event finishes a list-row observation: when true with a row selected, the next
   * BearingEvent adds an angle-only observation; when false, the next StationEvent adds a full
   * observation. It is set back to false after each list observation and in cancelCommand.
   */
  private boolean measuringPoint = false;
  /**
   * -1 means no list row is waiting. openItem sets it, and it is cleared again once the event is
   * consumed or the command is cancelled.
   */
  private int selectedIndex = -1;  // 正在觀測的列表項 Index

  /**
   * When true, the station (or backsight) coordinates are read from the three edit fields, not
   * from a picked point. Both flags are stored in SoftwareSettings by exitSetting.
   */
  private boolean setupPointManual = false;
  private boolean backSightPointManual = false;

  /**
   * Each flag marks the request the next instrument event answers: reading the azimuth into the
   * edit field, a distance backsight, an azimuth backsight, or reading the bearing before writing
   * a horizontal angle. Each is cleared when its event is handled and all are cleared in
   * cancelCommand.
   */
  private boolean azimuthReadPending = false;
  private boolean backSightSurveyPending = false;
  private boolean azimuthSurveyPending = false;
  private boolean angleSetPending = false;

  /**
   * Working copy of the orientation. Comparing it with TpsOrientationSettings through isSameAs
   * decides whether finish asks to apply and whether applyAndSave writes anything.
   */
  private Backsight orientation = new Backsight();

  @Override
  protected int getLayoutId() {
    return R.layout.activity_tps_orientation_setup_setting;
  }

  /**
   * The import, export, confirm, batch, share and select-mode hooks of the grid base class do
   * nothing on this screen.
   */
  @Override
  protected void importItems() {}

  @Override
  protected void exportItems() {}

  @Override
  protected void confirmSelection() {}

  @Override
  protected void toggleBatchMode() {}

  @Override
  protected void shareItems() {}

  @Override
  public void onSelectModeChanged() {}

  /**
   * Builds the whole screen: it restores the manual-entry mode, wires every button and picker,
   * fills the laser and backsight-type selectors, binds the backsight list adapter, and ends with
   * refreshPointViews(true, true) so both point panels, the azimuth, the station height and the
   * result show the working copy.
   */
  @Override
  protected void setupAdapter() {
    exchangeViewsById(R.id.editText_SetupNorth, R.id.editText_SetupEast);
    exchangeViewsById(R.id.editText_BackSightNorth, R.id.editText_BackSightEast);

    // Later edits change only this copy; the stored settings stay untouched until applyAndSave
    // copies it back.
    orientation.copyFrom(TpsOrientationSettings.getInstance());

    // 是否為指定測站模式
    if (isFixedSetupMode()) {
      // In fixed setup mode both points always use manual entry, whatever was saved, and their
      // right buttons open the point library instead of toggling entry mode.
      backSightPointManual = true;
      setupPointManual = true;
    } else {
      setupPointManual = SoftwareSettings.getInstance().isSetupPointManual();
      backSightPointManual = SoftwareSettings.getInstance().isBackSightPointManual();
    }

    // 從地圖選點
    CustomLabelLayout labelList = findViewById(R.id.labelList);
    labelList.setRightBackground(R.drawable.icon_menu_select_point);
    labelList.setOnRightClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        // The map pick returns with request code button_Add, so a picked point is appended to the
        // backsight list by the same onActivityResult branch as typed coordinates.
        Intent intentPickupMapPoint = new Intent();
        intentPickupMapPoint.putExtra("SurveyWordModeId", WorkMode.WORK_MODE_SELECT_MAP_POINT.getCode());
        intentPickupMapPoint.setClass(TpsOrientationSetupSettingActivity.this, MainCadStakeoutActivity_Map.class);
        startActivityForResult(intentPickupMapPoint, R.id.button_Add);
      }
    });

    //选择点
    labelList.setRightBackground(R.drawable.icon_list_select);
    // selectedPointIds is cleared before launching so that the button_Library branch of
    // onActivityResult only adds ids picked during this visit.
    labelList.setOnRightClickListener((View.OnClickListener) v -> {
      // 从点库选择多个点
      PointLibraryActivityV2.selectedPointIds = null;
      Intent intentPointLibrary = new Intent();
      intentPointLibrary.putExtra("PointLibraryMode", PointMode.MODE_SELECT_POINT_LIST.getValue());
      intentPointLibrary.setClass(this, PointLibraryActivityV2.class);
      startActivityForResult(intentPointLibrary, R.id.button_Library);
    });

    // 設站完成, 退出
    setClickListenerById(R.id.button_OK, new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // Only reachable once a result exists, since refreshResultView hides this button while
        // getCoord() is null.
        confirmSetupAngle();
      }
    });

    // 開始觀測
    setClickListenerById(R.id.button_Observe, new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // Validates the station and backsight, then asks before starting the instrument.
        checkAndConfirmBackSight();
      }
    });

    CustomInputView inputViewCustomLeft = findViewById(R.id.inputViewCustom1);
    // The on-screen keypads are bound only when their view exists and SystemConfig reports ready.
    // The left one serves the backsight and azimuth fields; the right one serves the station
    // height and station coordinates.
    if (inputViewCustomLeft != null && SystemConfig.getInstance().isReady()) {
      // 輸入後視點座標
      bindInputView(R.id.editText_BackSightNorth, inputViewCustomLeft);
      bindInputView(R.id.editText_BackSightEast, inputViewCustomLeft);
      bindInputView(R.id.editText_BackSightElevation, inputViewCustomLeft);

      bindInputView(R.id.editText_Azimuth, inputViewCustomLeft);
    }

    CustomInputView inputViewCustomRight = findViewById(R.id.inputViewCustom2);
    if (inputViewCustomRight != null && SystemConfig.getInstance().isReady()) {
      bindInputView(R.id.editText_StationHeight, inputViewCustomRight);

      // 輸入[設站點]座標
      bindInputView(R.id.editText_SetupNorth, inputViewCustomRight);
      bindInputView(R.id.editText_SetupEast, inputViewCustomRight);
      bindInputView(R.id.editText_SetupElevation, inputViewCustomRight);
    }

    //打開/關閉 激光指示(Laser Indicator)
    CustomTextViewLayoutSelect LayoutLaserLevel = findViewById(R.id.linearLayout_LaserLevel);
    LayoutLaserLevel.addLabelWithId(getString(R.string.string_laser_off), 0);
    // One label is added per available channel on top of "off". For example, a channel count of 2
    // gives off, level 1 and level 2, and with 0 only "off" exists and the selector keeps its
    // layout visibility.
    if (TpsCommand.getInstance().getChannel() > 0) {
      LayoutLaserLevel.addLabelWithId(getString(R.string.string_laser_level_1), 1);
    }

    if (TpsCommand.getInstance().getChannel() > 1) {
      LayoutLaserLevel.addLabelWithId(getString(R.string.string_laser_level_2), 2);
    }
    if (TpsCommand.getInstance().getChannel() > 2) {
      LayoutLaserLevel.addLabelWithId(getString(R.string.string_laser_level_3), 3);
    }
    if (TpsCommand.getInstance().getChannel() > 3) {
      LayoutLaserLevel.addLabelWithId(getString(R.string.string_laser_level_4), 4);
    }
    if (TpsCommand.getInstance().getChannel() > 0) {
      LayoutLaserLevel.setVisibility(View.VISIBLE);
    }
    LayoutLaserLevel.setOnItemSelectListener(new CustomTextViewLayoutSelect.OnItemSelectListener() {

      @Override
      public void onItemSelected(View view, String item, int value) {
        // Sends the device command for the chosen value, then writes the config only when the
        // value differs from the stored laser level, so re-selecting the same level causes no
        // save.
        TpsCommand.getInstance().setCount(value);
        TpsConnectManager.getInstance().sendText(TpsDeviceCommand.getInstance().getBatteryCommand(value));

        if (value != SystemConfig.getInstance().getTpsLaserLevel()) {
          SystemConfig.getInstance().setTpsLaserLevel(value);
          SystemConfig.getInstance().saveConfig();
        }
      }
    });

    // Shows the stored laser level as selected when the screen opens.
    LayoutLaserLevel.selectById(SystemConfig.getInstance().getTpsLaserLevel());

    // 命令等待
    CustomCommandWaittingLayout waittingLayout = findViewById(R.id.commandWaittingLayout);
    // The command layout runs whatever TpsCommandManager holds; messageHandler case 3 queues the
    // horizontal-angle command there before starting it.
    waittingLayout.setCommandSendManage(TpsCommandManager.getInstance());
    waittingLayout.setOnCommandListener(new CustomCommandWaittingLayout.CommandListener() {

      @Override
      public void onCommandFinished(boolean isSucceed) {
        SurveyModeManager.getInstance().stopTracking();

        // Only when the command succeeded is the stored correction overwritten with the azimuth.
        // The result is saved and the screen closes either way.
        if (isSucceed) {
          orientation.correction = orientation.getAzimuth();
        }
        applyAndSave();
      }

      // Cancelling only stops tracking: nothing is saved and the screen stays open.
      @Override
      public void onCancel() {
        SurveyModeManager.getInstance().stopTracking();
      }
    });

    //	輸入[觀測]天線高
    setClickListenerById(R.id.linearLayout_Antenna, new View.OnClickListener() {

      @Override
      public void onClick(View view) {
        // The antenna screen's result returns through the 1421 branch of onActivityResult, which
        // rebuilds the text below.
        FunctionDispatcher.getInstance().executeFunction(FunctionType.FUNCTION_TYPE_TPS_ANTENNA_SETTING.getId());
      }
    });

    UnitType unitType = ProjectManager.getInstance().getLengthUnit();
    // The text joins the target type name and the antenna height in the project length unit with
    // its suffix. For prism and remote prism targets it also adds the prism constant followed by
    // "mm".
    String strAntenna = TpsAntennaSettings.getInstance().type.getDisplayName() + "," + TextUtil.formatDoubleAuto(unitType.fromMeters(
        TpsAntennaSettings.getInstance().getDistance()), true) + unitType.getSuffix();

    if (TpsAntennaSettings.getInstance().type == TargetType.TYPE_TARGET_PRISM
        || TpsAntennaSettings.getInstance().type == TargetType.TYPE_TARGET_REMOTE_PRISM) {
      strAntenna += "," + TextUtil.formatDoubleAuto(TpsAntennaSettings.getInstance().getConstant(), true) + "mm";
    }
    this.setTextById(R.id.textView_AntennaValue, strAntenna);

    CustomWaittingLayout waittingLayout1 = findViewById(R.id.waittingLayout);
    waittingLayout1.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View view) {
        // Tapping the busy overlay cancels the outstanding request, the same as Back does in
        // finish.
        cancelCommand();
      }
    });

    // 讀取當前方位角
    setClickListenerById(R.id.imageView_Azimuth, new View.OnClickListener() {

      @Override
      public void onClick(View view) {
        // Clearing displayTime marks the shown result as stale. azimuthReadPending makes the next
        // BearingEvent copy its bearing into the azimuth field instead of changing the
        // orientation, and message 0 shows the waiting overlay.
        orientation.displayTime = "";
        refreshResultView();

        SurveyModeManager.getInstance().startAzimuthSurvey();

        azimuthReadPending = true;
        messageHandler.sendEmptyMessage(0);
      }
    });

    // 增加設站點
    CustomTextViewListLayout pointListLayoutSetupPoint = findViewById(R.id.viewListLayoutSetupPoint);
    pointListLayoutSetupPoint.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View view) {

        // The request code is the view id, so onActivityResult routes the chosen point to the
        // station.
        Intent intentPointLibrary = new Intent();
        intentPointLibrary.putExtra("PointLibraryMode", PointMode.MODE_SELECT_POINT.getValue());
        intentPointLibrary.setClass(TpsOrientationSetupSettingActivity.this, PointLibraryActivityV2.class);
        startActivityForResult(intentPointLibrary, R.id.viewListLayoutSetupPoint);
      }
    });

    pointListLayoutSetupPoint.setOnRightClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View view) {
        // In fixed setup mode the right button opens the library, because manual entry is forced;
        // otherwise it toggles between picked and typed coordinates.
        if (isFixedSetupMode()) {
          // 查看所有已存的点
          Intent intentPointLibrary = new Intent();
          intentPointLibrary.putExtra("PointLibraryMode", PointMode.MODE_SELECT_POINT.getValue());
          intentPointLibrary.setClass(TpsOrientationSetupSettingActivity.this, PointLibraryActivityV2.class);
          startActivityForResult(intentPointLibrary, R.id.viewListLayoutSetupPoint);

        } else {
          // Toggling swaps the icon and shows either the picked-point summary or the three
          // coordinate fields, never both.
          setupPointManual = !setupPointManual;

          CustomTextViewListLayout pointListLayout = findViewById(R.id.viewListLayoutSetupPoint);
          pointListLayout.setRightBackground(setupPointManual ? R.drawable.icon_select : R.drawable.icon_edit);
          pointListLayout.setValueVisibility(setupPointManual ? View.GONE : View.VISIBLE);

          setVisibilityById(R.id.editText_SetupNorth, setupPointManual ? View.VISIBLE : View.GONE);
          setVisibilityById(R.id.editText_SetupEast, setupPointManual ? View.VISIBLE : View.GONE);
          setVisibilityById(R.id.editText_SetupElevation, setupPointManual ? View.VISIBLE : View.GONE);
        }
      }
    });

    pointListLayoutSetupPoint.setFuncBackground(R.drawable.icon_menu_select_point);
    pointListLayoutSetupPoint.setOnFuncClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // A point picked on the map becomes the station through the viewListLayoutSetupPoint
        // branch of onActivityResult.
        Intent intentPickupMapPoint = new Intent();
        intentPickupMapPoint.putExtra("SurveyWordModeId", WorkMode.WORK_MODE_SELECT_MAP_POINT.getCode());
        intentPickupMapPoint.setClass(TpsOrientationSetupSettingActivity.this, MainCadStakeoutActivity_Map.class);
        startActivityForResult(intentPickupMapPoint, R.id.viewListLayoutSetupPoint);
      }
    });

    if (TpsDeviceCommand.getInstance().getCommandType() == CommandType.TYPE_COMMAND_TPS_FOIF_PAD
        || TpsDeviceCommand.getInstance().getCommandType() == CommandType.TYPE_COMMAND_TPS_ALPHA_PAD) {
      // The second function button is offered only for these two command types. It surveys a point
      // and returns it as the station, and onActivityResult then resets the station height to "0"
      // when TextSurveyPoint is set.
      pointListLayoutSetupPoint.setFunc2Background(R.drawable.icon_location);
      pointListLayoutSetupPoint.setOnFunc2ClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          Intent intentPointSurvey = new Intent();
          intentPointSurvey.putExtra("ReturnSurveyPoint", true);
          intentPointSurvey.putExtra("ControlPoint", true);
          intentPointSurvey.putExtra("SavePointPrompt", true);
          intentPointSurvey.setClass(TpsOrientationSetupSettingActivity.this, TextPointSurveyActivity.class);
          startActivityForResult(intentPointSurvey, R.id.viewListLayoutSetupPoint);
        }
      });
    }

    // Applies the restored manual-entry flag to the station panel the same way the toggle does.
    pointListLayoutSetupPoint.setRightBackground(setupPointManual ? R.drawable.icon_select : R.drawable.icon_edit);
    pointListLayoutSetupPoint.setValueVisibility(setupPointManual ? View.GONE : View.VISIBLE);

    setVisibilityById(R.id.editText_SetupNorth, setupPointManual ? View.VISIBLE : View.GONE);
    setVisibilityById(R.id.editText_SetupEast, setupPointManual ? View.VISIBLE : View.GONE);
    setVisibilityById(R.id.editText_SetupElevation, setupPointManual ? View.VISIBLE : View.GONE);

    // 增加 後視 點
    CustomTextViewListLayout pointListLayoutBackSightPoint = findViewById(R.id.viewListLayoutBackSightPoint);
    pointListLayoutBackSightPoint.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View view) {

        // Opens the library in single-select mode; the chosen point becomes the backsight point.
        Intent intentPointLibrary = new Intent();
        intentPointLibrary.putExtra("PointLibraryMode", PointMode.MODE_SELECT_POINT.getValue());
        intentPointLibrary.setClass(TpsOrientationSetupSettingActivity.this, PointLibraryActivityV2.class);
        startActivityForResult(intentPointLibrary, R.id.viewListLayoutBackSightPoint);
      }
    });

    pointListLayoutBackSightPoint.setOnRightClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View view) {
        // Same rule as the station panel: the library in fixed mode, otherwise a toggle of
        // backSightPointManual.
        if (isFixedSetupMode()) {
          // 查看所有已存的点
          Intent intentPointLibrary = new Intent();
          intentPointLibrary.putExtra("PointLibraryMode", PointMode.MODE_SELECT_POINT.getValue());
          intentPointLibrary.setClass(TpsOrientationSetupSettingActivity.this, PointLibraryActivityV2.class);
          startActivityForResult(intentPointLibrary, R.id.viewListLayoutBackSightPoint);

        } else {
          backSightPointManual = !backSightPointManual;

          CustomTextViewListLayout pointListLayout = findViewById(R.id.viewListLayoutBackSightPoint);
          pointListLayout.setRightBackground(backSightPointManual ? R.drawable.icon_select : R.drawable.icon_edit);
          pointListLayout.setValueVisibility(backSightPointManual ? View.GONE : View.VISIBLE);

          setVisibilityById(R.id.editText_BackSightNorth, backSightPointManual ? View.VISIBLE : View.GONE);
          setVisibilityById(R.id.editText_BackSightEast, backSightPointManual ? View.VISIBLE : View.GONE);
          setVisibilityById(R.id.editText_BackSightElevation, backSightPointManual ? View.VISIBLE : View.GONE);
        }
      }
    });

    // The backsight panel puts map picking on its second function button, while the station panel
    // uses the first.
    pointListLayoutBackSightPoint.setFunc2Background(R.drawable.icon_menu_select_point);
    pointListLayoutBackSightPoint.setOnFunc2ClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        Intent intentPickupMapPoint = new Intent();
        intentPickupMapPoint.putExtra("SurveyWordModeId", WorkMode.WORK_MODE_SELECT_MAP_POINT.getCode());
        intentPickupMapPoint.setClass(TpsOrientationSetupSettingActivity.this, MainCadStakeoutActivity_Map.class);
        startActivityForResult(intentPickupMapPoint, R.id.viewListLayoutBackSightPoint);
      }
    });

    // Applies the restored manual-entry flag to the backsight panel.
    pointListLayoutBackSightPoint.setRightBackground(
        backSightPointManual ? R.drawable.icon_select : R.drawable.icon_edit);
    pointListLayoutBackSightPoint.setValueVisibility(backSightPointManual ? View.GONE : View.VISIBLE);

    setVisibilityById(R.id.editText_BackSightNorth, backSightPointManual ? View.VISIBLE : View.GONE);
    setVisibilityById(R.id.editText_BackSightEast, backSightPointManual ? View.VISIBLE : View.GONE);
    setVisibilityById(R.id.editText_BackSightElevation, backSightPointManual ? View.VISIBLE : View.GONE);

    if (isFixedSetupMode()) {
      // Runs after the icons set above, so in fixed mode both right buttons end up with the list
      // icon.
      pointListLayoutSetupPoint.setRightBackground(R.drawable.icon_list_select);
      pointListLayoutBackSightPoint.setRightBackground(R.drawable.icon_list_select);
    }

    //后视类型
    CustomTextViewLayoutSelect LayoutBackSightType = findViewById(R.id.linearLayout_backsight_Type);
    // The three backsight types decide what is shown. Point shows the backsight panel, azimuth
    // shows the azimuth field, and point list shows the grid and the Add button but hides Observe,
    // because list rows are observed one by one through openItem.
    LayoutBackSightType.clearItems();
    LayoutBackSightType.addLabelWithId(
        BacksightType.TYPE_POINT.getDisplayName(),
        BacksightType.TYPE_POINT.getValue());
    LayoutBackSightType.addLabelWithId(
        BacksightType.TYPE_AZIMUTH.getDisplayName(),
        BacksightType.TYPE_AZIMUTH.getValue());
    LayoutBackSightType.addLabelWithId(
            BacksightType.TYPE_POINT_LIST.getDisplayName(),
            BacksightType.TYPE_POINT_LIST.getValue());

    LayoutBackSightType.selectById(orientation.type.getValue());

    setVisibilityById(R.id.linearLayout_BackSight, ((orientation.type == BacksightType.TYPE_POINT) ? View.VISIBLE : View.GONE));
    setVisibilityById(R.id.linearLayout_Azimuth, ((orientation.type == BacksightType.TYPE_AZIMUTH) ? View.VISIBLE : View.GONE));
    setVisibilityById(R.id.linearLayout_BackSightList,
        ((orientation.type == BacksightType.TYPE_POINT_LIST) ? View.VISIBLE : View.GONE));
    setVisibilityById(R.id.button_Add, ((orientation.type == BacksightType.TYPE_POINT_LIST) ? View.VISIBLE : View.GONE));
    setVisibilityById(R.id.button_Observe, ((orientation.type == BacksightType.TYPE_POINT_LIST) ? View.GONE : View.VISIBLE));

    LayoutBackSightType.setOnItemSelectListener(new CustomTextViewLayoutSelect.OnItemSelectListener() {

      @Override
      public void onItemSelected(View view, String item, int value) {
        // Changing the type stores it in the working copy and clears displayTime, because a result
        // computed under another type no longer applies.
        BacksightType type = BacksightType.fromValue(value);

        setVisibilityById(R.id.linearLayout_BackSight, ((type == BacksightType.TYPE_POINT) ? View.VISIBLE : View.GONE));
        setVisibilityById(R.id.linearLayout_Azimuth, ((type == BacksightType.TYPE_AZIMUTH) ? View.VISIBLE : View.GONE));
        setVisibilityById(R.id.linearLayout_BackSightList, ((type == BacksightType.TYPE_POINT_LIST) ? View.VISIBLE : View.GONE));
        setVisibilityById(R.id.button_Add, ((type == BacksightType.TYPE_POINT_LIST) ? View.VISIBLE : View.GONE));
        setVisibilityById(R.id.button_Observe, ((type == BacksightType.TYPE_POINT_LIST) ? View.GONE : View.VISIBLE));

        orientation.type = type;
        orientation.displayTime = "";
        refreshResultView();
      }
    });

    // 後視點列表
    try {
      // The selectionManager is created once and wraps orientation.pointList, so list edits go straight to
      // that list. If creation throws, the setup returns before the grid and point views are
      // filled.
      if (null == selectionManager) {
        selectionManager = new PointResultAdapter(this, this, orientation.pointList);
      }
    }
    catch (Exception e) {
      e.printStackTrace();
      return;
    }

    // The adapter shares orientation.pointList, so removals and additions made later are reflected
    // after notifyDataSetChanged or reloadBackSightList.
    gridView.setAdapter(selectionManager);

    refreshPointViews(true, true);
  }

  @Override
  public void finish() {
    // 隱藏鍵盤
    View view = findViewById(R.id.inputViewCustom1);
    if (null != view && view.getVisibility() == View.VISIBLE) {
      view.setVisibility(View.GONE);
      return;
    }

    // 隱藏鍵盤
    View viewRight = findViewById(R.id.inputViewCustom2);
    if (null != viewRight && viewRight.getVisibility() == View.VISIBLE) {
      viewRight.setVisibility(View.GONE);
      return;
    }

    // 關閉等待框
    View waittingLayout = findViewById(R.id.waittingLayout);
    if (null != waittingLayout && waittingLayout.getVisibility() == View.VISIBLE) {
      cancelCommand();
      return;
    }

    // 關閉命令等待框
    View commandWaittingLayout = findViewById(R.id.commandWaittingLayout);
    if (null != commandWaittingLayout && commandWaittingLayout.getVisibility() == View.VISIBLE) {
      hideWaiting();
      return;
    }

    // The apply prompt appears only when the working copy differs from the stored settings and a
    // coordinate result exists; answering No leaves without saving.
    if (!orientation.isSameAs(TpsOrientationSettings.getInstance()) && orientation.getCoord() != null) {
      MessageDialog dialog = new MessageDialog(this, R.string.string_prompt,
          R.string.string_prompt_apply_result, R.string.button_apply, R.string.button_no);
      dialog.setListener(new MessageDialog.OnButtonClickListener() {
        @Override
        public void onPositiveClick(View v, DialogInterface dlg, int which) {
          applyAndSave();
        }

        @Override
        public void onNegativeClick(View v, DialogInterface dlg, int which) {
          exitSetting();
        }
      });

      dialog.show();
      return;
    }

    exitSetting();
  }

  /**
   * Shows the OK button and the result panel only while orientation.getCoord() is non-null. It
   * then rebuilds the result rows from the working copy.
   */
  private void refreshResultView() {
    // 是否已有定向结果
    boolean bHaveSetupCoord = (orientation.getCoord() != null);
    this.setVisibilityById(R.id.button_OK, bHaveSetupCoord ? View.VISIBLE : View.GONE);
    this.setVisibilityById(R.id.viewListLayout_Result, bHaveSetupCoord ? View.VISIBLE : View.GONE);

    double dAzimuthDiff = orientation.getCorrectedAzimuth();
    // Wraps the corrected azimuth into [-180, 180]. For example, 350 becomes -10 and -190 becomes
    // 170, so small differences on either side of north read as small.
    while (dAzimuthDiff < -180.0) {
      dAzimuthDiff += 360.0;
    }
    while (dAzimuthDiff > 180.0) {
      dAzimuthDiff -= 360.0;
    }

    AngleFormat angleFormat = ProjectManager.getInstance().getAngleFormat();

    CustomTextViewListLayout layout = findViewById(R.id.viewListLayout_Result);
    layout.clearValues();

    layout.addTextView(getString(R.string.string_station_setup_point_time), orientation.displayTime);      // 采集时间
    layout.addTextView(getString(R.string.string_azimuth_diff), angleFormat.formatDefault(dAzimuthDiff, true));
    // The distance and height differences are only shown for a single backsight point. Their
    // values are in metres before unit conversion, and any absolute value above 0.03 turns red
    // (ARGB 0xffff0000). For example, 0.05 is red and -0.02 is black.
    if (orientation.type == BacksightType.TYPE_POINT) {
      UnitType unitType = ProjectManager.getInstance().getLengthUnit();
      layout.addColoredTextView(getString(R.string.string_distance_diff),
          TextUtil.formatDouble(unitType.fromMeters(orientation.getDistance())) + unitType.getSuffix(),
          (Math.abs(orientation.getDistance()) > 0.03) ? 0xffff0000 : 0xff000000); // 长度差距

      layout.addColoredTextView(getString(R.string.label_height_diff),
          TextUtil.formatDouble(unitType.fromMeters(orientation.getHeightDifference())) + unitType.getSuffix(),
          (Math.abs(orientation.getHeightDifference()) > 0.03) ? 0xffff0000 : 0xff000000); // 高差差距
    }
  }

  /**
   * Checks that a station is set and, for the point type, that a backsight is set, then asks to
   * start. Either an azimuth observation or a distance observation begins, depending on the type.
   */
  protected void checkAndConfirmBackSight() {
    // 检测是否可以开始定向观测
    if (setupPointManual) {
      // Typed coordinates clear the point name, so they are treated as an unnamed point.
      orientation.point.name = "";
      orientation.point.x = getConvertedValueById(R.id.editText_SetupNorth);
      orientation.point.y = getConvertedValueById(R.id.editText_SetupEast);
      orientation.point.z = getConvertedValueById(R.id.editText_SetupElevation);
    }

    // 测站点坐标是否设置
    if (orientation.point.name.isEmpty() && Math.abs(orientation.point.x) + Math.abs(orientation.point.y) < 0.0001) {
      // A point counts as unset when its name is empty and |x|+|y| < 0.0001. For example, typed
      // N=0, E=0 with any elevation stops here without starting an observation.
      clearTextById(R.string.string_prompt_setting_station);
      return;
    }

    if (orientation.type == BacksightType.TYPE_POINT) {
      if (backSightPointManual) {
        orientation.aimPoint.name = "";
        orientation.aimPoint.x = getConvertedValueById(R.id.editText_BackSightNorth);
        orientation.aimPoint.y = getConvertedValueById(R.id.editText_BackSightEast);
        orientation.aimPoint.z = getConvertedValueById(R.id.editText_BackSightElevation);
      }

      // 后视点坐标是否设置
      if (orientation.aimPoint.name.isEmpty() && Math.abs(orientation.aimPoint.x) + Math.abs(orientation.aimPoint.y) < 0.0001) {
        clearTextById(R.string.string_prompt_setting_backsight);
        return;
      }
    }

    // Both flags are cleared before the dialog, so an earlier unanswered request cannot claim the
    // event of this one.
    azimuthSurveyPending = false;
    backSightSurveyPending = false;
    //是否开始观测
    MessageDialog dialog = new MessageDialog(this, R.string.string_permission_dialog_title, R.string.string_prompt_confirm_backsight,
        R.string.button_ok, R.string.button_cancel);
    dialog.setListener(new MessageDialog.OnButtonClickListener() {
      @Override
      public void onPositiveClick(View v, DialogInterface dlg, int which) {
        // For the azimuth type, the typed azimuth is stored and the next BearingEvent sets the
        // correction. Every other type uses a coarse distance observation, whose StationEvent
        // fills the backsight result.
        if (orientation.type == BacksightType.TYPE_AZIMUTH) {
          orientation.azimuth = getAngleValue(R.id.editText_Azimuth);

          SurveyModeManager.getInstance().startAzimuthSurvey();
          azimuthSurveyPending = true;
        } else {
          SurveyModeManager.getInstance().startDistanceSurvey(SurveyMode.MODE_SURVEY_DISTANCE_SKETCHY);
          backSightSurveyPending = true;
        }
        messageHandler.sendEmptyMessage(0);
      }

      @Override
      public void onNegativeClick(View v, DialogInterface dlg, int which) {
      }
    });

    dialog.show();
  }

  /**
   * Does nothing without a result. If the corrected azimuth is larger than one arcsecond (1/3600
   * of a degree), the device is online and an angle command can be formatted, it offers to write a
   * horizontal angle to the instrument first. Otherwise it saves directly.
   */
  private void confirmSetupAngle() {
    if (orientation.getCoord() == null) {
      return;
    }

    // 方位角差超过 1 秒
    if (Math.abs(orientation.getCorrectedAzimuth()) > 0.0002777777777777778
        && (!TpsConnectManager.getInstance().isOffline())  // 非離線狀態
        && TpsDeviceCommand.getInstance().formatAngleCommand(0.0) != null) {
      // 是否对仪器设置水平角
      MessageDialog dialog = new MessageDialog(this, R.string.string_prompt,
          R.string.string_prompt_tps_set_angle, R.string.button_yes, R.string.button_no);
      dialog.setListener(new MessageDialog.OnButtonClickListener() {
        @Override
        public void onPositiveClick(View v, DialogInterface dlg, int which) {
          //设置水平角
          angleSetPending = true;

          SurveyModeManager.getInstance().startAzimuthSurvey();
          messageHandler.sendEmptyMessage(0);
        }

        @Override
        public void onNegativeClick(View v, DialogInterface dlg, int which) {
          applyAndSave();
        }
      });

      dialog.show();
      return;
    }

    applyAndSave();
  }

  /**
   * Takes the station height from its field, writes the working copy into the stored settings only
   * when they differ, and always exits afterwards.
   */
  public void applyAndSave() {
    orientation.targetHeight = getConvertedValueById(R.id.editText_StationHeight);

    if (!orientation.isSameAs(TpsOrientationSettings.getInstance())) {
      // A changed result gets a new fileTime only if it still carries the stored one. For example,
      // editing just the station height after loading keeps the old fileTime equal, so it is
      // restamped as the current time.
      if (orientation.fileTime.equals(TpsOrientationSettings.getInstance().fileTime)) {
        orientation.fileTime = TextUtil.formatDate("yyyyMMddHHmmss", Calendar.getInstance().getTime());
      }
      TpsOrientationSettings.getInstance().copyFrom(orientation);
      TpsOrientationSettings.getInstance().save();
      TpsOrientationSettings.getInstance().persistChange();
    }

    exitSetting();
  }

  /**
   * Turns the laser off when the device has channels, disables reconnect before disconnecting, and
   * stores the two manual-entry flags so the next visit starts in the same mode.
   */
  private void exitSetting() {
    if (TpsCommand.getInstance().getChannel() > 0) {
      TpsCommand.getInstance().setCount(0);
      TpsConnectManager.getInstance().sendText(TpsDeviceCommand.getInstance().getBatteryCommand(0));
    }

    // 关闭连接
    DeviceLinkManager.getInstance().setReconnect(false);
    DeviceLinkManager.getInstance().disconnect();

    //保存每条输入配置
    SoftwareSettings.getInstance().setSetupPointManual(setupPointManual);
    SoftwareSettings.getInstance().setBackSightPointManual(backSightPointManual);
    SoftwareSettings.getInstance().save();

    // Calls super.finish directly; calling this class's finish would run the overlay and
    // apply-prompt steps again.
    super.finish();
  }

  /**
   * A StationEvent carries a full observation. With a list row selected and measuringPoint false,
   * it is added to that row's group; otherwise, if a distance backsight is pending, it becomes the
   * backsight result. An event without an observation cancels everything.
   */
  public void onEventMainThread(StationEvent surveyEvent) {
    if(surveyEvent != null && !(surveyEvent.getObservation() == null)){
      if(selectedIndex >= 0 && measuringPoint == false){
        //后视点按序列
        SightGroup sightGroup = (SightGroup) selectionManager.getItem(selectedIndex);
        selectedIndex = -1;

        if (null != sightGroup) {
          sightGroup.addObservation(surveyEvent.getObservation());
        }

        if (null != sightGroup && sightGroup.isComplete()) {
          messageHandler.sendEmptyMessage(4);
        }
        else {
          messageHandler.sendEmptyMessage(5);
        }
      }else if(backSightSurveyPending){
        //后视点
        backSightSurveyPending = false;
        // fileTime and displayTime come from the same moment in two formats: one compact for
        // storage and one readable for the result row.
        orientation.fileTime = TextUtil.formatDate("yyyyMMddHHmmss", Calendar.getInstance().getTime());
        orientation.displayTime = TextUtil.formatDate("yyyy-MM-dd HH:mm:ss", Calendar.getInstance().getTime());

        // The correction is the observed bearing and the distance offset is the horizontal
        // distance. Every list row's result is reset because the orientation they were measured
        // against has changed.
        orientation.faceFlag = surveyEvent.getObservation().isBackward();
        orientation.correction = surveyEvent.getObservation().bearing;
        orientation.distanceOffset = surveyEvent.getObservation().getHorizontalDistance();
        orientation.observation.copyFrom(surveyEvent.getObservation());

        for (int i=0;i<  orientation.pointList.size();i++) {
          orientation.pointList.get(i).resetResult();
        }
        messageHandler.sendEmptyMessage(1);
      }

      // Tracking stops after any valid observation, including one that matched no pending request.
      SurveyModeManager.getInstance().stopTracking();
    }else{
      clearTextById(R.string.string_prompt_survey_failed);
      cancelCommand();
    }
  }

  /**
   * Branches are checked in a fixed order: list row with measuringPoint, then azimuth backsight,
   * then azimuth read, then angle set. Only the first that matches uses the event.
   */
  public void onEventMainThread(BearingEvent bearingEvent) {
    if(null == bearingEvent)
    {
      return;
    }
    if (selectedIndex >=0 && measuringPoint) {
      SurveyModeManager.getInstance().resetMode();

      // 后视点 重新采集
      SightGroup sightGroup = (SightGroup) selectionManager.getItem(selectedIndex);
      measuringPoint = false;
      selectedIndex = -1;

      if (null != sightGroup) {
        // Builds an angle-only observation: distance -1.0, the configured vertical-angle mode, the
        // event's offset as bearing and its angle as zenith.
        PolarObservation polarObservation = new PolarObservation();
        polarObservation.distance = -1.0;
        polarObservation.mode = SystemConfig.getInstance().getVerticalAngleMode();
        polarObservation.bearing = bearingEvent.getOffset();
        polarObservation.zenithAngle = bearingEvent.getAngle();

        sightGroup.addObservation(polarObservation);
      }

      if (null != sightGroup && sightGroup.isComplete()) {
        messageHandler.sendEmptyMessage(4);
      }
      else {
        messageHandler.sendEmptyMessage(5);
      }
    } else if (azimuthSurveyPending) {
      azimuthSurveyPending = false;
      SurveyModeManager.getInstance().resetMode();

      orientation.fileTime = TextUtil.formatDate("yyyyMMddHHmmss", Calendar.getInstance().getTime());
      orientation.displayTime = TextUtil.formatDate("yyyy-MM-dd HH:mm:ss", Calendar.getInstance().getTime());

      // An azimuth backsight has no face flag, no distance offset and no stored observation, only
      // the bearing as correction.
      orientation.faceFlag = false;
      orientation.correction = bearingEvent.getOffset();
      orientation.distanceOffset = 0.0;
      orientation.observation.reset();

      for (int i = 0; i <  orientation.pointList.size(); i++) {
        orientation.pointList.get(i).resetResult();
      }

      messageHandler.sendEmptyMessage(1);

    } else if (azimuthReadPending) {
      azimuthReadPending = false;
      SurveyModeManager.getInstance().resetMode();

      // Only the edit field changes. The orientation takes this value when Observe is confirmed
      // with the azimuth type.
      setAngleValue(R.id.editText_Azimuth, bearingEvent.getOffset());

      messageHandler.sendEmptyMessage(2);
    } else if (angleSetPending) {
      angleSetPending = false;

      Message message = new Message();

      message.what = 3;
      Bundle bundle = new Bundle();
      // The angle written equals the current bearing plus the corrected azimuth, normalized. For
      // example, 120.0 + 0.25 gives 120.25.
      bundle.putDouble("SetAzimuth", NumberParser.normalizeAngle(bearingEvent.getOffset() + orientation.getCorrectedAzimuth()));// 将校正量考虑在内
      message.setData(bundle);

      if (null != messageHandler) {
        messageHandler.sendMessage(message);
      }
    }
  }

  /**
   * Starts observing one list row. A group that is already complete is restarted with fresh
   * observations, then an angle or distance survey starts according to measuringPoint, and the
   * waiting overlay is shown.
   */
  @Override
  protected void openItem(int position) {
    if(position < 0)
    {
      return;
    }

    SightGroup sightGroup = (SightGroup) selectionManager.getItem(position);
    if(sightGroup.isComplete()){
      sightGroup.initObservations(0,true);
      selectionManager.notifyDataSetChanged();
    }
    //测量点
    if (measuringPoint) {
      SurveyModeManager.getInstance().startAzimuthSurvey();
    }
    else {
      SurveyModeManager.getInstance().startDistanceSurvey();
    }

    selectedIndex = position;
    messageHandler.sendEmptyMessage(0);
  }

  @Override
  public void onItemEdit() {
    // Uses the adapter's selected row; a negative position is ignored in editCoordinatePoint.
    editCoordinatePoint(selectionManager.getSelectedPosition());
  }

  @Override
  protected void deleteItems(ArrayList<Integer> selectedIndex) {
    // Removes from the end of the index list backwards. With ascending indices such as [1, 3], row
    // 3 goes first, so index 1 still names the same row.
    for (int i=selectedIndex.size()-1;i>=0;i--) {
      orientation.pointList.remove(selectedIndex.get(i).intValue());
    }
    // Recomputes only when something was removed.
    if(selectedIndex.size()>0){
      reloadBackSightList();
    }
  }

  @Override
  protected void deleteItem(int position) {
      orientation.pointList.remove(position);
      reloadBackSightList();
  }

  @Override
  protected void onAddItem() {
    // Coordinate entry with a name field. The result comes back as request code button_Add and is
    // appended to the list as a new group.
    Intent intentCoordinateInput = new Intent();
    intentCoordinateInput.putExtra("VaildCoordType", 1);
    intentCoordinateInput.putExtra("CoordinateType", CoordType.TYPE_COORD_NEH.getValue());
    intentCoordinateInput.putExtra("InputName", true);
    intentCoordinateInput.setClass(TpsOrientationSetupSettingActivity.this, CoordinateInputActivity.class);
    startActivityForResult(intentCoordinateInput, R.id.button_Add);
  }

  private boolean isFixedSetupMode() {
    return AppHelper.getConfig().usesPointListSelect();
  }

  /**
   * Recomputes the list azimuth only while the list panel is visible, and clears displayTime when
   * the calculation fails. The grid selection is cleared in every case.
   */
  private void reloadBackSightList() {
    if (getVisibilityById(R.id.linearLayout_BackSightList) == View.VISIBLE) {
      orientation.targetHeight = getConvertedValueById(R.id.editText_StationHeight);

      if (!orientation.calculatePointListAzimuth()) {
        orientation.displayTime = "";
      }

      refreshResultView();
    }

    selectionManager.setSelectedPosition(-1);
  }

  /**
   * Stops whichever instrument mode the outstanding request started: a reset for angle requests
   * and a tracking stop for distance requests. It then clears every flag and hides the waiting
   * overlay.
   */
  private void cancelCommand() {
    if (selectedIndex >= 0) {
      if (measuringPoint) {
        SurveyModeManager.getInstance().resetMode();
      }
      else {
        SurveyModeManager.getInstance().stopTrackingMode();
      }
    }

    if (backSightSurveyPending) {
      SurveyModeManager.getInstance().stopTrackingMode();
    }

    if (azimuthSurveyPending) {
      SurveyModeManager.getInstance().resetMode();
    }

    selectedIndex = -1;
    measuringPoint = false;
    azimuthReadPending = false;
    backSightSurveyPending = false;
    azimuthSurveyPending = false;
    angleSetPending = false;

    messageHandler.sendEmptyMessage(2);

    SurveyModeManager.getInstance().stopTracking();
  }

  /**
   * Redraws the station panel, the backsight panel or both from the working copy. Only when both
   * are requested does it also refill the azimuth, the station height and the result. Callers that
   * refresh one panel call refreshResultView themselves.
   */
  private void refreshPointViews(boolean needRefreshSetup, boolean needRefreshBackSight) {
    //展示默认单位
    UnitType unitType = ProjectManager.getInstance().getLengthUnit();

    if (needRefreshSetup) {
      CustomTextViewListLayout textViewSetup = findViewById(R.id.viewListLayoutSetupPoint);
      textViewSetup.clearValues();

      textViewSetup.addTextView(getString(R.string.string_name), orientation.point.name);

      //坐标为零
      if (orientation.point.name.isEmpty() && (Math.abs(orientation.point.x) + Math.abs(orientation.point.y) < 0.0001)) {
        if (SystemConfig.getInstance().isDisplayNorthFirst()) {
          // 北坐标在前
          textViewSetup.addTextView(getString(R.string.string_northing), "");
          textViewSetup.addTextView(getString(R.string.string_easting), "");
        } else {
          textViewSetup.addTextView(getString(R.string.string_easting), "");
          textViewSetup.addTextView(getString(R.string.string_northing), "");
        }

        textViewSetup.addTextView(getString(R.string.string_elevation), "");

        this.setTextById(R.id.editText_SetupNorth, "");
        this.setTextById(R.id.editText_SetupEast, "");
        this.setTextById(R.id.editText_SetupElevation, "");

      } else {
        // The row order follows the north-first display setting; x is shown as northing and y as
        // easting.
        if (SystemConfig.getInstance().isDisplayNorthFirst()) {
          // 北坐标在前
          textViewSetup.addTextView(getString(R.string.string_northing),
              TextUtil.formatDouble(unitType.fromMeters(orientation.point.x)));
          textViewSetup.addTextView(getString(R.string.string_easting),
              TextUtil.formatDouble(unitType.fromMeters(orientation.point.y)));
        } else {
          textViewSetup.addTextView(getString(R.string.string_easting),
              TextUtil.formatDouble(unitType.fromMeters(orientation.point.y)));
          textViewSetup.addTextView(getString(R.string.string_northing),
              TextUtil.formatDouble(unitType.fromMeters(orientation.point.x)));
        }

        textViewSetup.addTextView(getString(R.string.string_elevation),
            TextUtil.formatDouble(unitType.fromMeters(orientation.point.z)));

        this.setDistanceValue(R.id.editText_SetupNorth, orientation.point.x);
        this.setDistanceValue(R.id.editText_SetupEast, orientation.point.y);
        this.setDistanceValue(R.id.editText_SetupElevation, orientation.point.z);
      }
    }

    if (needRefreshBackSight) {
      CustomTextViewListLayout textViewBackSight = findViewById(R.id.viewListLayoutBackSightPoint);
      textViewBackSight.clearValues();

      textViewBackSight.addTextView(getString(R.string.string_name), orientation.aimPoint.name);

      if (orientation.aimPoint.name.isEmpty() && (Math.abs(orientation.aimPoint.x) + Math.abs(orientation.aimPoint.y) < 0.0001)) {

        if (SystemConfig.getInstance().isDisplayNorthFirst()) {
          // 北坐标在前
          textViewBackSight.addTextView(getString(R.string.string_northing), "");
          textViewBackSight.addTextView(getString(R.string.string_easting), "");
        } else {
          textViewBackSight.addTextView(getString(R.string.string_easting), "");
          textViewBackSight.addTextView(getString(R.string.string_northing), "");
        }

        textViewBackSight.addTextView(getString(R.string.string_elevation), "");

        this.setTextById(R.id.editText_BackSightNorth, "");
        this.setTextById(R.id.editText_BackSightEast, "");
        this.setTextById(R.id.editText_BackSightElevation, "");

      } else {
        if (SystemConfig.getInstance().isDisplayNorthFirst()) {
          // 北坐标在前
          textViewBackSight.addTextView(getString(R.string.string_northing),
              TextUtil.formatDouble(unitType.fromMeters(orientation.aimPoint.x)));
          textViewBackSight.addTextView(getString(R.string.string_easting),
              TextUtil.formatDouble(unitType.fromMeters(orientation.aimPoint.y)));
        } else {
          textViewBackSight.addTextView(getString(R.string.string_easting),
              TextUtil.formatDouble(unitType.fromMeters(orientation.aimPoint.y)));
          textViewBackSight.addTextView(getString(R.string.string_northing),
              TextUtil.formatDouble(unitType.fromMeters(orientation.aimPoint.x)));
        }

        textViewBackSight.addTextView(getString(R.string.string_elevation),
            TextUtil.formatDouble(unitType.fromMeters(orientation.aimPoint.z)));

        this.setDistanceValue(R.id.editText_BackSightNorth, orientation.aimPoint.x);
        this.setDistanceValue(R.id.editText_BackSightEast, orientation.aimPoint.y);
        this.setDistanceValue(R.id.editText_BackSightElevation, orientation.aimPoint.z);
      }
    }

    if (needRefreshSetup && needRefreshBackSight) {
      // The stored azimuth is normalized before it is shown signed in the project angle format.
      this.setTextById(R.id.editText_Azimuth, ProjectManager.getInstance().getAngleFormat()
          .formatSigned(NumberParser.normalizeAngle(orientation.azimuth), AngleFormat.MODE_DEFAULT, 1, true));
      this.setDistanceValue(R.id.editText_StationHeight, orientation.targetHeight);

      refreshResultView();
    }
  }

  /**
   * The row position is passed along so that the button_Edit result can replace that same row.
   */
  private void editCoordinatePoint(int pos) {
    if(pos < 0){return;}

    SightGroup sightItem = (SightGroup) selectionManager.getItem(pos);

    Intent intentCoordinateInput = new Intent();
    intentCoordinateInput.putExtra("VaildCoordType", 1);
    intentCoordinateInput.putExtra("CoordinateType", CoordType.TYPE_COORD_NEH.getValue());
    intentCoordinateInput.putExtra("InputName", true);
    intentCoordinateInput.putExtra("PointName", sightItem.position.name);
    intentCoordinateInput.putExtra("PointNorth", sightItem.position.x);
    intentCoordinateInput.putExtra("PointEast", sightItem.position.y);
    intentCoordinateInput.putExtra("PointHeight", sightItem.position.z);
    intentCoordinateInput.putExtra("Position", pos);
    intentCoordinateInput.setClass(TpsOrientationSetupSettingActivity.this, CoordinateInputActivity.class);
    startActivityForResult(intentCoordinateInput, R.id.button_Edit);
  }

  /**
   * Results are handled in order: offline angle or distance entry, the antenna screen, the
   * multi-point library, and finally single points with result code 998, routed by the request
   * code.
   */
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // 离线输入角度/距离: 返回取消时结束命令
    if (requestCode == FunctionType.FUNCTION_TYPE_TPS_OFFLINE_ENTER_ANGLE.getId()
        || requestCode == FunctionType.FUNCTION_TYPE_TPS_OFFLINE_ENTER_DISTANCE.getId()) {
      // An offline entry returning any result code other than 998, or no data, cancels the pending
      // request.
      if (resultCode != 998 || null == data) {
        cancelCommand();
      }
      return;
    }

    // 天线设置返回
    if (1421 == (requestCode & 0xffff)) {
      UnitType unitType = ProjectManager.getInstance().getLengthUnit();
      String strAntenna = TpsAntennaSettings.getInstance().type.getDisplayName() + "," + TextUtil.formatDoubleAuto(unitType.fromMeters(
          TpsAntennaSettings.getInstance().getDistance()), true) + unitType.getSuffix();

      if (TpsAntennaSettings.getInstance().type == TargetType.TYPE_TARGET_PRISM
          || TpsAntennaSettings.getInstance().type == TargetType.TYPE_TARGET_REMOTE_PRISM) {
        strAntenna += "," + TextUtil.formatDoubleAuto(TpsAntennaSettings.getInstance().getConstant(), true) + "mm";
      }
      this.setTextById(R.id.textView_AntennaValue, strAntenna);
      return;
    }

    super.onActivityResult(requestCode, resultCode, data);

    // Each selected record becomes a new group with fresh observations appended to the list. The
    // static ids are cleared afterwards so the next result does not add them again.
    if (requestCode == R.id.button_Library
            && PointLibraryActivityV2.selectedPointIds != null) {
      for (long recordId : PointLibraryActivityV2.selectedPointIds) {
        PointRecord3 pointRecord = ProjectDatabase.getInstance().getPoint(recordId);

        SightGroup newPoint = new SightGroup();
        newPoint.initObservations(0, true);
        newPoint.position.name = pointRecord.name;
        tagNEhCoord nehCoord = pointRecord.getNehCoord();
        newPoint.position.x = nehCoord.getNorth();
        newPoint.position.y = nehCoord.getEast();
        newPoint.position.z = nehCoord.getHeight();

        orientation.pointList.add(newPoint);
      }

      PointLibraryActivityV2.selectedPointIds = null;
      orientation.refreshPointList();
      reloadBackSightList();
      return;
    }

    if (resultCode == 998 && null != data) {
      // 庫點數據
      long recordId = data.getLongExtra("ObjectID", -1);
      String pointName = "";
      tagNEhCoord coordPoint = new tagNEhCoord();
      if (recordId >= 0) {
        PointRecord3 pointRecord = ProjectDatabase.getInstance().getPoint(recordId);
        // A record id with no database row leaves everything unchanged.
        if (null == pointRecord) {
          return;
        }
        pointName = pointRecord.name;
        coordPoint = pointRecord.getNehCoord();
      } else {
        pointName = data.getStringExtra("PointName");
        coordPoint.setNorth(data.getDoubleExtra("PointNorth", 0.0));
        coordPoint.setEast(data.getDoubleExtra("PointEast", 0.0));
        coordPoint.setHeight(data.getDoubleExtra("PointHeight", 0.0));
      }

      if (requestCode == R.id.viewListLayoutSetupPoint) {
        // Only the station keeps the record id; the backsight and list points store just name and
        // coordinates.
        orientation.recordId = recordId;
        orientation.point.name = pointName;
        orientation.point.x = coordPoint.getNorth();
        orientation.point.y = coordPoint.getEast();
        orientation.point.z = coordPoint.getHeight();
        orientation.displayTime = "";

        refreshPointViews(true, false);

        refreshResultView();

        // A station surveyed through TextPointSurveyActivity sets the station height field to "0".
        boolean textSurvey = data.getBooleanExtra("TextSurveyPoint", false);
        if (textSurvey) {
          this.setTextById(R.id.editText_StationHeight, "0");
        }
      } else if (requestCode == R.id.viewListLayoutBackSightPoint) {
        orientation.aimPoint.name = pointName;
        orientation.aimPoint.x = coordPoint.getNorth();
        orientation.aimPoint.y = coordPoint.getEast();
        orientation.aimPoint.z = coordPoint.getHeight();
        orientation.displayTime = "";

        refreshPointViews(false, true);

        refreshResultView();
      } else if (requestCode == R.id.button_Add || requestCode == R.id.button_Edit) {
        PointEntity pointTmp = new PointEntity();
        pointTmp.name = pointName;
        pointTmp.x = coordPoint.getNorth();
        pointTmp.y = coordPoint.getEast();
        pointTmp.z = coordPoint.getHeight();

        // Adding appends a new group; editing replaces the group at the returned position. Either
        // way the row's observations restart.
        if(requestCode == R.id.button_Add){
          SightGroup newPoint = new SightGroup();
          newPoint.initObservations(0, true);
          newPoint.position.copyFrom(pointTmp);
          orientation.pointList.add(newPoint);
        } else if (requestCode == R.id.button_Edit) {
          int position = data.getIntExtra("Position", -1);

          SightGroup newPoint = new SightGroup();
          newPoint.initObservations(0, true);
          newPoint.position.copyFrom(pointTmp);
          orientation.pointList.set(position, newPoint);
        }

        reloadBackSightList();
      }
    }
  }

  @Override
  public void onConfigurationChanged(Configuration config) {
    // The locale is applied again before the layout is re-inflated, so the rebuilt views use the
    // configured language.
    super.onConfigurationChanged(config);
    SystemConfig.getInstance().getLanguageType().applyLocale(this);

    setContentView(getLayoutId());
    initViews();
  }

  /**
   * The codes are: 0 shows waiting; 1 redraws the result and labels OK as apply; 2 hides waiting;
   * 3 writes the horizontal angle; 4 recomputes the list; 5 redraws the grid.
   */
  private Handler messageHandler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      switch (msg.what) {
        case 0:
          //显示等待界面
          setWaitingVisible(true);
          break;

        case 1: // 界面刷新
          refreshResultView();
          setTextById(R.id.button_OK, getString(R.string.button_apply));
          setWaitingVisible(false);
          break;

        case 2:
          setWaitingVisible(false);
          break;
        case 3:// 设置水平角
          // Waits 1 s, hides waiting, sets null mode and waits 250 ms. If the device defines a
          // second reply, it sends it and waits 100 ms. It then queues one angle command that
          // expects "@TPOK;" with 3 retries and a timeout of 9.
          try {
            Thread.sleep(1000);
          } catch (InterruptedException e) {
            e.printStackTrace();
          }
          setWaitingVisible(false);

          SurveyModeManager.getInstance().setNullMode();
          try {
            Thread.sleep(250);
          } catch (InterruptedException e) {
            e.printStackTrace();
          }

          if (null != TpsDeviceCommand.getInstance().getSecondReply()) {
            TpsConnectManager.getInstance().sendText(TpsDeviceCommand.getInstance().getSecondReply());
            try {
              Thread.sleep(100);
            } catch (InterruptedException e) {
              e.printStackTrace();
            }
          }

          ArrayList<CommandItem> commandList = new ArrayList<>();
          CommandItem commandItem = new CommandItem();
          commandItem.command = TpsDeviceCommand.getInstance().formatAngleCommand(msg.getData().getDouble("SetAzimuth"));
          commandItem.response = "@TPOK;";
          commandItem.retryCount = 3;
          commandItem.timeout = 9;
          commandItem.description = AppHelper.getStringById(R.string.command_function_set_horizontal_angle);

          commandList.add(commandItem);

          TpsCommandManager.getInstance().setCommands(commandList);

          CustomCommandWaittingLayout waittingLayout = findViewById(R.id.commandWaittingLayout);
          // Starting the layout runs the queued command; its onCommandFinished stores the azimuth
          // as correction on success and then saves and exits.
          waittingLayout.start();

          break;

        case 4:
          // A completed group changes the list azimuth, so it is recomputed instead of only
          // redrawn.
          reloadBackSightList();
          setWaitingVisible(false);
          break;

        case 5:
          selectionManager.notifyDataSetChanged();
          setWaitingVisible(false);
          break;

        default:
          break;
      }
    }
  };
}
