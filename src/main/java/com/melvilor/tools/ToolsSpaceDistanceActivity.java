/*
 * Lets the user pick a start and an end point, each as latitude, longitude and height, and shows
 * the straight-line distance between them in the project length unit. Each point can come from the
 * point library, a survey screen, a map pick, typed fields or the live location cache. Results
 * from other activities are routed by request code, which is the id of that point's layout.
 * m_ptFrom and m_ptTo hold the current points: refreshPointViews copies them into the summary rows
 * and the typed fields, and calculateDistance reads the typed fields back only for a point in
 * manual mode.
 */
package com.melvilor.tools;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;

import app.cad.entity.PointEntity;
import app.event.DisconnectEvent;

import com.alpha.surpro.R;
import com.melvilor.base.AppHelper;
import com.melvilor.base.CommonEventBaseActivity;
import com.melvilor.base.AngleFormat;
import com.melvilor.base.NumberParser;
import com.melvilor.base.TextUtil;
import com.melvilor.base.UnitType;
import com.melvilor.base.widget.CustomInputView;
import com.melvilor.base.widget.CustomTextViewListLayout;
import com.melvilor.coordconvert.tagBLHCoord;
import com.melvilor.device.command.DeviceLinkManager;
import com.melvilor.device.location.LiveLocationCache;
import com.melvilor.project.ProjectManager;
import com.melvilor.project.data.PointLibraryActivityV2;
import com.melvilor.project.data.PointMode;
import com.melvilor.project.data.ProjectDatabase;
import com.melvilor.software.settings.SoftwareSettings;
import com.melvilor.software.settings.SystemConfig;
import com.melvilor.splash.MenuType;
import com.melvilor.survey.MainCadStakeoutActivity_Map;
import com.melvilor.survey.WorkMode;
import com.melvilor.survey.record.PointRecord3;
import com.melvilor.survey.record.TextPointSurveyActivity;

public class ToolsSpaceDistanceActivity extends CommonEventBaseActivity {
  /**
   * Pending request set by the start point's location button in manual mode; onEventMainThread
   * consumes it and fills the start point from the live location cache.
   */
  private boolean m_bStartSurvey = false;
  private boolean m_bEndSurvey   = false;

  /**
   * When true, the map-pick button is not offered for either point.
   */
  private boolean m_bReturnSurvey = false;
  /**
   * True when the start point is typed into the latitude, longitude and altitude fields instead of
   * shown as a read-only summary; onCreate forces it true while selection is locked, and finish
   * saves it to settings.
   */
  private boolean m_bStartInput   = false;
  private boolean m_bEndInput     = false;

  /**
   * x holds latitude, y longitude and z height; calculateDistance treats a point whose three
   * magnitudes sum below 1e-8 as unset.
   */
  private PointEntity m_ptFrom = new PointEntity();
  private PointEntity m_ptTo   = new PointEntity();

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_tools_space_distance_calculate);

    m_bReturnSurvey = getIntent().getBooleanExtra("ReturnToSurveyMain", false); // 返回到测量主界面

    // With selection locked, both points always use the typed fields and the saved preference is
    // ignored.
    if (isSelectionLocked()) {
      m_bStartInput = m_bEndInput = true;
    } else {
      m_bStartInput = SoftwareSettings.getInstance().isStartManualInput();
      m_bEndInput   = SoftwareSettings.getInstance().isEndManualInput();
    }

    initViews();
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);

    // The views are inflated again after the locale is reapplied, so every listener and visibility
    // must be set again. initViews ends by refilling the views from m_ptFrom and m_ptTo, which
    // replaces any typed text that no calculation has read yet.
    SystemConfig.getInstance().getLanguageType().applyLocale(this);
    setContentView(R.layout.activity_tools_space_distance_calculate);

    initViews();
  }

  private void initViews() {
    // 计算
    setClickListenerById(R.id.button_Calculate, new OnClickListener() {
      @Override
      public void onClick(View v) {
        // Passing true shows the invalid-input prompt when a point is unset; results from other
        // screens calculate silently instead.
        calculateDistance(true);
      }
    });

    // 键盘输入
    CustomInputView customInputView = (CustomInputView) findViewById(R.id.inputViewCustom);
    // The custom keyboard is attached to the six coordinate fields only when its view exists in
    // this layout and the system configuration is ready.
    if (customInputView != null && SystemConfig.getInstance().isReady()) {
      bindInputView(R.id.editText_StartLatitude, customInputView);
      bindInputView(R.id.editText_StartLongitude, customInputView);
      bindInputView(R.id.editText_StartAltitude, customInputView);

      bindInputView(R.id.editText_EndLatitude, customInputView);
      bindInputView(R.id.editText_EndLongitude, customInputView);
      bindInputView(R.id.editText_EndAltitude, customInputView);
    }

    // 始点
    CustomTextViewListLayout viewListLayout = (CustomTextViewListLayout) findViewById(R.id.viewListLayoutStartPoint);
    // The request code is the layout id, so onActivityResult knows the chosen point belongs to the
    // start.
    viewListLayout.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        Intent intent = new Intent();
        intent.putExtra("PointLibraryMode", PointMode.MODE_SELECT_POINT.getValue());
        intent.setClass(ToolsSpaceDistanceActivity.this, PointLibraryActivityV2.class);
        startActivityForResult(intent, R.id.viewListLayoutStartPoint);
      }
    });

    viewListLayout.setOnRightClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        // In locked mode the right button cannot leave manual mode, so it opens the point library
        // instead of toggling.
        if (isSelectionLocked()) {
          Intent intent = new Intent();
          intent.putExtra("PointLibraryMode", PointMode.MODE_SELECT_POINT.getValue());
          intent.setClass(ToolsSpaceDistanceActivity.this, PointLibraryActivityV2.class);
          startActivityForResult(intent, R.id.viewListLayoutStartPoint);
          return;
        }

        // Toggling switches between the read-only summary and the three edit fields; the fields
        // already hold the current point because refreshPointViews writes them.
        m_bStartInput = !m_bStartInput;

        CustomTextViewListLayout viewListLayout = (CustomTextViewListLayout) findViewById(R.id.viewListLayoutStartPoint);
        viewListLayout.setRightBackground(m_bStartInput ? R.drawable.icon_select : R.drawable.icon_edit);
        viewListLayout.setValueVisibility(m_bStartInput ? View.GONE : View.VISIBLE);

        setVisibilityById(R.id.editText_StartLatitude, m_bStartInput ? View.VISIBLE : View.GONE);
        setVisibilityById(R.id.editText_StartLongitude, m_bStartInput ? View.VISIBLE : View.GONE);
        setVisibilityById(R.id.editText_StartAltitude, m_bStartInput ? View.VISIBLE : View.GONE);
      }
    });

    // The location button is added only when AppHelper.isTpsDevice returns false.
    if (!AppHelper.isTpsDevice()) {
      viewListLayout.setFuncBackground(R.drawable.icon_location);
      viewListLayout.setOnFuncClickListener(new OnClickListener() {
        @Override
        public void onClick(View v) {
          // Stops here when checkOverTime returns true for the survey menu type.
          if (DeviceLinkManager.getInstance().checkOverTime(MenuType.MENU_TYPE_SURVEY_POINT_SURVEY_TEXT))
            return;

          // In unlocked manual mode the button only sets m_bStartSurvey, and onEventMainThread
          // fills the point later. Otherwise, locked mode included, a survey screen opens and its
          // result arrives through onActivityResult.
          if (m_bStartInput && !isSelectionLocked()) {
            m_bStartSurvey = true;
            return;
          }

          Intent intent = new Intent();
          intent.putExtra("ReturnSurveyPoint", true);
          intent.putExtra("SavePointPrompt", true);
          intent.setClass(ToolsSpaceDistanceActivity.this, TextPointSurveyActivity.class);
          startActivityForResult(intent, R.id.viewListLayoutStartPoint);
        }
      });
    }
    // Map picking is offered only when the screen was not opened with ReturnToSurveyMain.
    if (!m_bReturnSurvey) {
      viewListLayout.setFunc2Background(R.drawable.icon_menu_select_point);
      viewListLayout.setOnFunc2ClickListener(new OnClickListener() {
        @Override
        public void onClick(View v) {
          Intent intent = new Intent();
          intent.putExtra("SurveyWordModeId", WorkMode.WORK_MODE_SELECT_MAP_POINT.getCode());
          intent.setClass(ToolsSpaceDistanceActivity.this, MainCadStakeoutActivity_Map.class);
          startActivityForResult(intent, R.id.viewListLayoutStartPoint);
        }
      });
    }

    // Applies the restored or forced input mode to the start point's views, the same way a toggle
    // would.
    viewListLayout.setRightBackground(m_bStartInput ? R.drawable.icon_select : R.drawable.icon_edit);
    viewListLayout.setValueVisibility(m_bStartInput ? View.GONE : View.VISIBLE);
    setVisibilityById(R.id.editText_StartLatitude, m_bStartInput ? View.VISIBLE : View.GONE);
    setVisibilityById(R.id.editText_StartLongitude, m_bStartInput ? View.VISIBLE : View.GONE);
    setVisibilityById(R.id.editText_StartAltitude, m_bStartInput ? View.VISIBLE : View.GONE);

    // 终点
    viewListLayout = (CustomTextViewListLayout) findViewById(R.id.viewListLayoutEndPoint);
    viewListLayout.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        Intent intent = new Intent();
        intent.putExtra("PointLibraryMode", PointMode.MODE_SELECT_POINT.getValue());
        intent.setClass(ToolsSpaceDistanceActivity.this, PointLibraryActivityV2.class);
        startActivityForResult(intent, R.id.viewListLayoutEndPoint);
      }
    });

    // Mirrors the start point's right button, toggling m_bEndInput and the end fields.
    viewListLayout.setOnRightClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        if (isSelectionLocked()) {
          Intent intent = new Intent();
          intent.putExtra("PointLibraryMode", PointMode.MODE_SELECT_POINT.getValue());
          intent.setClass(ToolsSpaceDistanceActivity.this, PointLibraryActivityV2.class);
          startActivityForResult(intent, R.id.viewListLayoutEndPoint);
          return;
        }

        m_bEndInput = !m_bEndInput;

        CustomTextViewListLayout viewListLayout = (CustomTextViewListLayout) findViewById(R.id.viewListLayoutEndPoint);
        viewListLayout.setRightBackground(m_bEndInput ? R.drawable.icon_select : R.drawable.icon_edit);
        viewListLayout.setValueVisibility(m_bEndInput ? View.GONE : View.VISIBLE);

        setVisibilityById(R.id.editText_EndLatitude, m_bEndInput ? View.VISIBLE : View.GONE);
        setVisibilityById(R.id.editText_EndLongitude, m_bEndInput ? View.VISIBLE : View.GONE);
        setVisibilityById(R.id.editText_EndAltitude, m_bEndInput ? View.VISIBLE : View.GONE);
      }
    });

    if (!AppHelper.isTpsDevice()) {
      viewListLayout.setFuncBackground(R.drawable.icon_location);
      viewListLayout.setOnFuncClickListener(new OnClickListener() {
        @Override
        public void onClick(View v) {
          if (DeviceLinkManager.getInstance().checkOverTime(MenuType.MENU_TYPE_SURVEY_POINT_SURVEY_TEXT))
            return;

          // As for the start point, this sets m_bEndSurvey in unlocked manual mode and otherwise
          // opens the survey screen with the end layout id as request code.
          if (m_bEndInput && !isSelectionLocked()) {
            m_bEndSurvey = true;
            return;
          }

          Intent intent = new Intent();
          intent.putExtra("ReturnSurveyPoint", true);
          intent.putExtra("SavePointPrompt", true);
          intent.setClass(ToolsSpaceDistanceActivity.this, TextPointSurveyActivity.class);
          startActivityForResult(intent, R.id.viewListLayoutEndPoint);
        }
      });
    }
    if (!m_bReturnSurvey) {
      viewListLayout.setFunc2Background(R.drawable.icon_menu_select_point);
      viewListLayout.setOnFunc2ClickListener(new OnClickListener() {
        @Override
        public void onClick(View v) {
          Intent intent = new Intent();
          intent.putExtra("SurveyWordModeId", WorkMode.WORK_MODE_SELECT_MAP_POINT.getCode());
          intent.setClass(ToolsSpaceDistanceActivity.this, MainCadStakeoutActivity_Map.class);
          startActivityForResult(intent, R.id.viewListLayoutEndPoint);
        }
      });
    }

    viewListLayout.setRightBackground(m_bEndInput ? R.drawable.icon_select : R.drawable.icon_edit);
    viewListLayout.setValueVisibility(m_bEndInput ? View.GONE : View.VISIBLE);
    setVisibilityById(R.id.editText_EndLatitude, m_bEndInput ? View.VISIBLE : View.GONE);
    setVisibilityById(R.id.editText_EndLongitude, m_bEndInput ? View.VISIBLE : View.GONE);
    setVisibilityById(R.id.editText_EndAltitude, m_bEndInput ? View.VISIBLE : View.GONE);

    // In locked mode both right buttons get the list icon, which matches their point-library
    // behaviour.
    if (isSelectionLocked()) {
      viewListLayout = (CustomTextViewListLayout) findViewById(R.id.viewListLayoutStartPoint);
      viewListLayout.setRightBackground(R.drawable.icon_list_select);
      viewListLayout = (CustomTextViewListLayout) findViewById(R.id.viewListLayoutEndPoint);
      viewListLayout.setRightBackground(R.drawable.icon_list_select);
    }

    // Fills both summaries and both sets of edit fields from the stored points, so a layout
    // inflated again shows the current values.
    refreshPointViews(true, true);
  }

  /**
   * Locked when the system configuration reports auto survey azimuth; locked mode forces manual
   * input and makes the right buttons pick from the point library.
   */
  private boolean isSelectionLocked() {
    return SystemConfig.getInstance().hasAutoSurveyAzimuth();
  }

  /**
   * Reads manual points from their fields, rejects unset points, then shows the distance as the
   * only result row.
   */
  private void calculateDistance(boolean displayError) {
    // Typed values overwrite the stored point here, so a point picked earlier is replaced by
    // whatever its fields hold now.
    if (m_bStartInput) {
      m_ptFrom.x = getAngleValue(R.id.editText_StartLatitude);
      m_ptFrom.y = getAngleValue(R.id.editText_StartLongitude);
      m_ptFrom.z = getConvertedValueById(R.id.editText_StartAltitude);
    }

    if (m_bEndInput) {
      m_ptTo.x = getAngleValue(R.id.editText_EndLatitude);
      m_ptTo.y = getAngleValue(R.id.editText_EndLongitude);
      m_ptTo.z = getConvertedValueById(R.id.editText_EndAltitude);
    }

    double dPointStart[] = {m_ptFrom.x, m_ptFrom.y, m_ptFrom.z};
    // The sum of magnitudes tests for an all-zero point: (0, 0, 0) gives 0 and is rejected, while
    // latitude 0, longitude 0, height 5 gives 5 and passes. Either way the result row is cleared,
    // so no stale distance stays visible.
    if (Math.abs(dPointStart[0]) + Math.abs(dPointStart[1]) + Math.abs(dPointStart[2]) < 0.00000001) {
      CustomTextViewListLayout textViewListLayout = (CustomTextViewListLayout) findViewById(R.id.linearLayout_Result);
      textViewListLayout.clearValues();

      if (displayError) {
        // 坐标非法,请重新输入!
        clearTextById(R.string.string_prompt_input_value_error);
      }
      return;
    }

    double dPointEnd[] = {m_ptTo.x, m_ptTo.y, m_ptTo.z};
    // The same unset check for the end point, run only after the start point passed.
    if (Math.abs(dPointEnd[0]) + Math.abs(dPointEnd[1]) + Math.abs(dPointEnd[2]) < 0.00000001) {
      CustomTextViewListLayout textViewListLayout = (CustomTextViewListLayout) findViewById(R.id.linearLayout_Result);
      textViewListLayout.clearValues();

      if (displayError) {
        // 坐标非法,请重新输入!
        clearTextById(R.string.string_prompt_input_value_error);
      }
      return;
    }

    // calcDistance takes the raw latitude, longitude and height of both points; fromMeters below
    // treats the result as meters.
    double dDistance = NumberParser.calcDistance(m_ptFrom.x, m_ptFrom.y, m_ptFrom.z, m_ptTo.x, m_ptTo.y, m_ptTo.z);

    UnitType unitType = ProjectManager.getInstance().getLengthUnit();
    CustomTextViewListLayout textViewListLayout = (CustomTextViewListLayout) findViewById(R.id.linearLayout_Result);
    textViewListLayout.clearValues();
    textViewListLayout.addTextView(this.getString(R.string.string_vector),
        TextUtil.formatDouble(unitType.fromMeters(dDistance)) + unitType.getSuffix());
  }

  /**
   * Either flag can be false, so a result for one point leaves the other point's typed fields
   * untouched.
   */
  private void refreshPointViews(boolean refreshStart, boolean refreshEnd) {
    // Angles are shown in the project angle format with an N/S or E/W direction, and heights are
    // converted from meters to the project length unit.
    AngleFormat config = ProjectManager.getInstance().getAngleFormat();

    UnitType unitType = ProjectManager.getInstance().getLengthUnit();

    // 始点
    if (refreshStart) {
      CustomTextViewListLayout viewListLayout = (CustomTextViewListLayout) findViewById(R.id.viewListLayoutStartPoint);
      viewListLayout.clearValues();
      viewListLayout.addDoubleTextView(TextUtil.format2("%s:%s", this.getString(R.string.string_lat),
          config.formatDirected(m_ptFrom.x, AngleFormat.AXIS_NORTH_SOUTH)), "",
          TextUtil.format2("%s:%s", this.getString(R.string.string_name), m_ptFrom.name), "");
      viewListLayout.addDoubleTextView(TextUtil.format2("%s:%s", this.getString(R.string.string_lon),
          config.formatDirected(m_ptFrom.y, AngleFormat.AXIS_EAST_WEST)), "",
          TextUtil.format2("%s:%s", this.getString(R.string.string_elevation), TextUtil.formatDouble(unitType.fromMeters(m_ptFrom.z))), "");

      // 更新W/E,S/N输入框
      setAngleValueWithUnit(R.id.editText_StartLatitude, m_ptFrom.x, AngleFormat.AXIS_NORTH_SOUTH);
      // Writing the edit fields keeps them equal to the stored point, so a later switch to manual
      // mode or a calculation starts from the picked values.
      setAngleValueWithUnit(R.id.editText_StartLongitude, m_ptFrom.y, AngleFormat.AXIS_EAST_WEST);
      setDistanceValue(R.id.editText_StartAltitude, m_ptFrom.z);
    }

    // 终点
    if (refreshEnd) {
      CustomTextViewListLayout viewListLayout = (CustomTextViewListLayout) findViewById(R.id.viewListLayoutEndPoint);
      viewListLayout.clearValues();
      viewListLayout.addDoubleTextView(TextUtil.format2("%s:%s", this.getString(R.string.string_lat),
          config.formatDirected(m_ptTo.x, AngleFormat.AXIS_NORTH_SOUTH)), "", TextUtil.format2("%s:%s", this.getString(R.string.string_name), m_ptTo.name), "");
      viewListLayout.addDoubleTextView(TextUtil.format2("%s:%s", this.getString(R.string.string_lon),
          config.formatDirected(m_ptTo.y, AngleFormat.AXIS_EAST_WEST)), "",
          TextUtil.format2("%s:%s", this.getString(R.string.string_elevation), TextUtil.formatDouble(unitType.fromMeters(m_ptTo.z))), "");

      // 更新N/S,E/W输入框
      setAngleValueWithUnit(R.id.editText_EndLatitude, m_ptTo.x, AngleFormat.AXIS_NORTH_SOUTH);
      setAngleValueWithUnit(R.id.editText_EndLongitude, m_ptTo.y, AngleFormat.AXIS_EAST_WEST);
      setDistanceValue(R.id.editText_EndAltitude, m_ptTo.z);
    }
  }

  @Override
  public void finish() {
    // A back press while the custom keyboard is showing only hides the keyboard; the next back
    // press saves the settings and closes.
    View customInputView = findViewById(R.id.inputViewCustom);
    if (customInputView != null && customInputView.getVisibility() == View.VISIBLE) {
      // 如果键盘可见，就先关闭 键盘
      customInputView.setVisibility(View.GONE);
    } else {
      // 记录始点输入、终点输入的设置
      SoftwareSettings.getInstance().setStartManualInput(m_bStartInput);
      // The current input modes are saved as defaults for the next opening, including the values
      // forced true in locked mode.
      SoftwareSettings.getInstance().setEndManualInput(m_bEndInput);
      SoftwareSettings.getInstance().save();

      super.finish();
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    // Only result code 998 with data is handled; any other result, a cancel for example, leaves
    // both points unchanged.
    if (resultCode == 998 && data != null) {
      // An ObjectID of 0 or more names a database point; a missing ID defaults to -1, and the
      // coordinates then come from the extras.
      long nPointId = data.getLongExtra("ObjectID", -1);

      String strName = "";
      tagBLHCoord pt;

      if (nPointId >= 0) {
        PointRecord3 pointRecord = ProjectDatabase.getInstance().getPoint(nPointId);
        // An ID with no stored point leaves both points and views as they were.
        if (null == pointRecord) {
          return;
        }
        strName = pointRecord.name;
        pt = pointRecord.getCoord();
      } else {
        pt = new tagBLHCoord();
        // Missing extras default to 0; if all three are missing the point becomes (0, 0, 0), and
        // calculateDistance rejects it silently.
        pt.setLatitude(data.getDoubleExtra("Latitude", 0));
        pt.setLongitude(data.getDoubleExtra("Longitude", 0));
        pt.setHeight(data.getDoubleExtra("Altitude", 0));
      }

      // The request code is the layout id passed to startActivityForResult, which tells start and
      // end apart.
      if (R.id.viewListLayoutStartPoint == requestCode) {
        m_ptFrom.name = strName;
        m_ptFrom.x = pt.getLatitude();
        m_ptFrom.y = pt.getLongitude();
        m_ptFrom.z = pt.getHeight();

        refreshPointViews(true, false);
      } else if (R.id.viewListLayoutEndPoint == requestCode) {
        m_ptTo.name = strName;
        m_ptTo.x = pt.getLatitude();
        m_ptTo.y = pt.getLongitude();
        m_ptTo.z = pt.getHeight();

        refreshPointViews(false, true);
      }

      // Recalculates without an error prompt, so picking one point while the other is still unset
      // shows no message.
      calculateDistance(false);
    }
  }

  /**
   * Runs for a DisconnectEvent on the main thread and serves at most one pending live-location
   * request per event, start before end.
   */
  public void onEventMainThread(DisconnectEvent event) {
    if (null == event) {
      return;
    }

    // Consumes the start request and copies the cached latitude, longitude and altitude, with an
    // empty name.
    if (m_bStartSurvey) {
      m_bStartSurvey = false;

      m_ptFrom.name = "";
      m_ptFrom.x = LiveLocationCache.getInstance().getLatitude();
      m_ptFrom.y = LiveLocationCache.getInstance().getLongitude();
      m_ptFrom.z = LiveLocationCache.getInstance().getAltitude();

      refreshPointViews(true, false);
    } else if (m_bEndSurvey) {
      // The end request stays set while no raw coordinate is cached, so a later event can fill it.
      if (null == LiveLocationCache.getInstance().getRawCoord()) {
        return;
      }

      m_bEndSurvey = false;

      m_ptTo.name = "";
      m_ptTo.x = LiveLocationCache.getInstance().getLatitude();
      m_ptTo.y = LiveLocationCache.getInstance().getLongitude();
      m_ptTo.z = LiveLocationCache.getInstance().getAltitude();

      refreshPointViews(false, true);
    }
  }
}
