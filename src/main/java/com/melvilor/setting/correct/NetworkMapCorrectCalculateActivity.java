/*
 * Computes a north/east offset between a point picked on a network map and a measured point, and
 * stores it as the map correction in SystemConfig. Both points live in the static networkLayer,
 * start for the map point and end for the measured point, so they remain between openings of this
 * screen. The layer is seeded from the saved correction only while it is still zero. Measured
 * points come back through onActivityResult from the point library, the text point survey or the
 * survey main screen. With ReturnToSurveyMain set, picking instead closes this screen with result
 * 998 and a select mode for the caller. Each new point refreshes the display and recalculates, and
 * OK copies the layer into the config and saves it.
 */
package com.melvilor.setting.correct;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;

import com.alpha.surpro.R;
import com.melvilor.base.AngleFormat;
import com.melvilor.base.AppHelper;
import com.melvilor.base.CommonBaseActivity;
import com.melvilor.base.TextUtil;
import com.melvilor.base.UnitType;
import com.melvilor.base.widget.CustomTextViewListLayout;
import com.melvilor.coordconvert.tagBLHCoord;
import com.melvilor.coordconvert.tagNEhCoord;
import com.melvilor.device.command.DeviceLinkManager;
import com.melvilor.layer.LayerPoint;
import com.melvilor.project.ProjectManager;
import com.melvilor.project.data.PointLibraryActivityV2;
import com.melvilor.project.data.PointMode;
import com.melvilor.project.data.ProjectDatabase;
import com.melvilor.software.settings.SystemConfig;
import com.melvilor.splash.MenuType;
import com.melvilor.survey.MainPointSurveyActivity;
import com.melvilor.survey.display.FunctionType;
import com.melvilor.survey.WorkMode;
import com.melvilor.survey.record.PointRecord3;
import com.melvilor.survey.record.TextPointSurveyActivity;

public class NetworkMapCorrectCalculateActivity extends CommonBaseActivity
    implements OnClickListener {

  /**
   * Static, so its points persist after this activity finishes and are shared by every instance;
   * the Clear button resets it.
   */
  public static LayerPoint networkLayer = new LayerPoint();

  /**
   * Read once in onCreate; it decides whether the pick buttons close this screen with result 998
   * or start a picking activity from here.
   */
  boolean returnToSurveyMain = false;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // 设置布局文件
    this.setContentView(R.layout.activity_calculate_correct_network_map);

    returnToSurveyMain = getIntent().getBooleanExtra("ReturnToSurveyMain", false);

    initButtons();

    // The saved correction is loaded only into an all-zero layer, so points picked during an
    // earlier visit are not overwritten.
    if (NetworkMapCorrectCalculateActivity.networkLayer.isZero()
        && SystemConfig.getInstance().getMapCorrectParameter().hasOffset()) {
      NetworkMapCorrectCalculateActivity.networkLayer.copyFrom(
          SystemConfig.getInstance().getMapCorrectParameter());
    }
    refreshDisplay();
    calculateResult();
  }

  private void initButtons() {
    // 设置按钮监听
    this.setClickListenerById(R.id.button_Clear, this);
    this.setClickListenerById(R.id.button_OK, this);

    // 设置"网络地图点"按钮属性
    CustomTextViewListLayout textViewListLayout =
        (CustomTextViewListLayout) findViewById(R.id.linearLayout_Map);
    // The same actions are bound either to a right-hand icon or to the whole row, depending on the
    // configured position of select buttons, so the two branches must be kept alike when one
    // changes.
    if (isPointSelectEnabled()) {
      textViewListLayout.setRightBackground(R.drawable.icon_menu_select_point);
      textViewListLayout.setOnRightClickListener(
          new OnClickListener() {

            @Override
            public void onClick(View v) {
              // With ReturnToSurveyMain, the pick is left to the caller: this screen closes with
              // result 998, the map-point select mode and the network-map function type. Otherwise
              // MainPointSurveyActivity is started from here under the map row's request code.
              if (returnToSurveyMain) {
                Intent intent = new Intent();
                intent.putExtra(
                    "SurveyWordModeId", WorkMode.WORK_MODE_SELECT_MAP_POINT.getCode());
                intent.putExtra(
                    "FunctionType", FunctionType.FUNCTION_TYPE_NETWORK_MAP_DISPLAY.getId());
                setResult(998, intent);
                finish();
              } else {
                Intent intent = new Intent();
                intent.putExtra(
                    "SurveyWordModeId", WorkMode.WORK_MODE_SELECT_MAP_POINT.getCode());
                intent.setClass(NetworkMapCorrectCalculateActivity.this, MainPointSurveyActivity.class);
                startActivityForResult(intent, R.id.linearLayout_Map);
              }
            }
          });
    } else {
      textViewListLayout.setOnClickListener(
          new OnClickListener() {

            @Override
            public void onClick(View v) {
              if (returnToSurveyMain) {
                Intent intent = new Intent();
                intent.putExtra(
                    "SurveyWordModeId", WorkMode.WORK_MODE_SELECT_MAP_POINT.getCode());
                intent.putExtra(
                    "FunctionType", FunctionType.FUNCTION_TYPE_NETWORK_MAP_DISPLAY.getId());
                setResult(998, intent);
                finish();
              } else {
                Intent intent = new Intent();
                intent.putExtra(
                    "SurveyWordModeId", WorkMode.WORK_MODE_SELECT_MAP_POINT.getCode());
                intent.setClass(NetworkMapCorrectCalculateActivity.this, MainPointSurveyActivity.class);
                startActivityForResult(intent, R.id.linearLayout_Map);
              }
            }
          });
    }

    // 设置"实测点"按钮属性
    textViewListLayout = (CustomTextViewListLayout) findViewById(R.id.linearLayout_GnssPoint);
    // As with the map row, the point library opens in survey-point select mode, from either the
    // right icon or the row. Its result arrives under the measured-point request code.
    if (isPointSelectEnabled()) {
      textViewListLayout.setRightBackground(R.drawable.icon_list_select);
      textViewListLayout.setOnRightClickListener(
          new OnClickListener() {

            @Override
            public void onClick(View v) {
              Intent intent = new Intent();
              intent.putExtra("PointLibraryMode", PointMode.MODE_SELECT_SURVEY_POINT.getValue());
              intent.setClass(NetworkMapCorrectCalculateActivity.this, PointLibraryActivityV2.class);
              startActivityForResult(intent, R.id.linearLayout_GnssPoint);
            }
          });
    } else {
      textViewListLayout.setOnClickListener(
          new OnClickListener() {

            @Override
            public void onClick(View v) {
              Intent intent = new Intent();
              intent.putExtra("PointLibraryMode", PointMode.MODE_SELECT_SURVEY_POINT.getValue());
              intent.setClass(NetworkMapCorrectCalculateActivity.this, PointLibraryActivityV2.class);
              startActivityForResult(intent, R.id.linearLayout_GnssPoint);
            }
          });
    }

    // The location icon starts a text point survey whose result comes back under the same request
    // code as a library pick.
    textViewListLayout.setFuncBackground(R.drawable.icon_location);
    textViewListLayout.setOnFuncClickListener(
        new OnClickListener() {

          @Override
          public void onClick(View v) {

            openTextPointSurvey();
          }
        });

    textViewListLayout.setFunc2Background(R.drawable.icon_menu_select_point);
    textViewListLayout.setOnFunc2ClickListener(
        new OnClickListener() {

          @Override
          public void onClick(View v) {
            // Picks a point on the survey main screen in point select mode rather than map-point
            // mode; outside ReturnToSurveyMain, the result is read as a measured point.
            if (returnToSurveyMain) {
              Intent intent = new Intent();
              intent.putExtra(
                  "SurveyWordModeId", WorkMode.WORK_MODE_SELECT_POINT.getCode());
              intent.putExtra(
                  "FunctionType", FunctionType.FUNCTION_TYPE_NETWORK_MAP_DISPLAY.getId());
              setResult(998, intent);
              finish();
            } else {
              Intent intent = new Intent();
              intent.putExtra(
                  "SurveyWordModeId", WorkMode.WORK_MODE_SELECT_POINT.getCode());
              intent.setClass(
                  NetworkMapCorrectCalculateActivity.this, MainPointSurveyActivity.class);
              startActivityForResult(intent, R.id.linearLayout_GnssPoint);
            }
          }
        });

    // 设置修正结果
    CustomTextViewListLayout layoutResult =
        (CustomTextViewListLayout) findViewById(R.id.linearLayout_Result);
    // Starts the result area empty; refreshDisplay fills it only when an offset exists.
    layoutResult.clearValues();
  }

  private boolean isPointSelectEnabled() {
    return AppHelper.getConfig().isSelectButtonOnRight();
  }

  @Override
  public void finish() {
    super.finish();
  }

  /**
   * Copies the layer, including its computed offset, into the config before saving, then returns
   * result 100.
   */
  private void saveAndFinish() {
    SystemConfig.getInstance()
        .getMapCorrectParameter()
        .copyFrom(NetworkMapCorrectCalculateActivity.networkLayer);
    SystemConfig.getInstance().saveConfig();

    this.setResult(100);
    finish();
  }

  private void calculateResult() {
    // By Java precedence this returns when the start point is unset, or when the name is empty and
    // the end point is also unset. A point counts as unset when |latitude| + |longitude| < 1e-10,
    // so latitude 0 with longitude 0 is treated as unset.
    if (NetworkMapCorrectCalculateActivity.networkLayer.name.isEmpty()
            && Math.abs(NetworkMapCorrectCalculateActivity.networkLayer.end.getLatitude())
                    + Math.abs(NetworkMapCorrectCalculateActivity.networkLayer.end.getLongitude())
                < 1e-10
        || Math.abs(NetworkMapCorrectCalculateActivity.networkLayer.start.getLatitude())
                + Math.abs(NetworkMapCorrectCalculateActivity.networkLayer.start.getLongitude())
            < 1e-10) {
      return;
    }

    // update offset
    if (!NetworkMapCorrectCalculateActivity.networkLayer.updateOffset()) {
      // When updateOffset reports failure the prompt is shown, and whatever getNeOffset returns is
      // still displayed below.
      clearTextById(R.string.string_prompt_coordinate_point_equal_error);
    }

    // Offsets are held in meters and converted to the project length unit only for display.
    UnitType pointUnit = ProjectManager.getInstance().getLengthUnit();
    tagNEhCoord coordNEh = NetworkMapCorrectCalculateActivity.networkLayer.getNeOffset();

    CustomTextViewListLayout layoutResult =
        (CustomTextViewListLayout) findViewById(R.id.linearLayout_Result);
    layoutResult.clearValues();
    // The config's north-first flag decides which of the two rows comes first.
    if (SystemConfig.getInstance().isDisplayNorthFirst()) {
      layoutResult.addTextView(
          getString(R.string.label_adjustment_value_north),
          TextUtil.formatDouble(pointUnit.fromMeters(coordNEh.getNorth())));
      layoutResult.addTextView(
          getString(R.string.label_adjustment_value_east),
          TextUtil.formatDouble(pointUnit.fromMeters(coordNEh.getEast())));
    } else {
      layoutResult.addTextView(
          getString(R.string.label_adjustment_value_east),
          TextUtil.formatDouble(pointUnit.fromMeters(coordNEh.getEast())));
      layoutResult.addTextView(
          getString(R.string.label_adjustment_value_north),
          TextUtil.formatDouble(pointUnit.fromMeters(coordNEh.getNorth())));
    }
  }

  private void openTextPointSurvey() {
    // When checkOverTime reports true, the survey is not opened.
    if (DeviceLinkManager.getInstance().checkOverTime(MenuType.MENU_TYPE_SURVEY_POINT_SURVEY_TEXT)) {
      return;
    }

    Intent intent = new Intent();
    // The result goes through onActivityResult in the same way as a point library pick, so both
    // sources fill the measured point.
    intent.putExtra("ReturnSurveyPoint", true);
    intent.putExtra("SavePointPrompt", true);
    intent.setClass(this, TextPointSurveyActivity.class);
    startActivityForResult(intent, R.id.linearLayout_GnssPoint);
  }

  private void refreshDisplay() {
    // 设置显示角度的格式
    AngleFormat angleFormat = ProjectManager.getInstance().getAngleFormat();

    // "网络地图控制点"坐标显示
    CustomTextViewListLayout textViewListLayout =
        (CustomTextViewListLayout) findViewById(R.id.linearLayout_Map);
    textViewListLayout.clearValues();
    // An unset map point still gets latitude and longitude rows, with empty values.
    if (Math.abs(NetworkMapCorrectCalculateActivity.networkLayer.start.getLatitude())
            + Math.abs(NetworkMapCorrectCalculateActivity.networkLayer.start.getLongitude())
        < 1e-10) {
      textViewListLayout.addTextView(getString(R.string.string_latitude), "");
      textViewListLayout.addTextView(getString(R.string.string_longitude), "");
    } else {
      textViewListLayout.addTextView(
          getString(R.string.string_latitude),
          angleFormat.formatDirected(
              NetworkMapCorrectCalculateActivity.networkLayer.start.getLatitude(),
              AngleFormat.AXIS_NORTH_SOUTH));
      textViewListLayout.addTextView(
          getString(R.string.string_longitude),
          angleFormat.formatDirected(
              NetworkMapCorrectCalculateActivity.networkLayer.start.getLongitude(),
              AngleFormat.AXIS_EAST_WEST));
    }

    // "实测点"坐标显示
    textViewListLayout = (CustomTextViewListLayout) findViewById(R.id.linearLayout_GnssPoint);
    textViewListLayout.clearValues();

    // The name row is always shown, and it is empty when the point came from raw coordinates.
    textViewListLayout.addTextView(
        getString(R.string.string_name), NetworkMapCorrectCalculateActivity.networkLayer.name);
    if (Math.abs(NetworkMapCorrectCalculateActivity.networkLayer.end.getLatitude())
            + Math.abs(NetworkMapCorrectCalculateActivity.networkLayer.end.getLongitude())
        < 1e-10) {
      textViewListLayout.addTextView(getString(R.string.string_latitude), "");
      textViewListLayout.addTextView(getString(R.string.string_longitude), "");
    } else {
      textViewListLayout.addTextView(
          getString(R.string.string_latitude),
          angleFormat.formatDirected(
              NetworkMapCorrectCalculateActivity.networkLayer.end.getLatitude(),
              AngleFormat.AXIS_NORTH_SOUTH));
      textViewListLayout.addTextView(
          getString(R.string.string_longitude),
          angleFormat.formatDirected(
              NetworkMapCorrectCalculateActivity.networkLayer.end.getLongitude(),
              AngleFormat.AXIS_EAST_WEST));
    }

    // Shows the stored offset only when hasOffset; it does not recompute the offset, which
    // calculateResult does.
    tagNEhCoord coordNEh = NetworkMapCorrectCalculateActivity.networkLayer.getNeOffset();

    // 设置修正结果
    CustomTextViewListLayout layoutResult =
        (CustomTextViewListLayout) findViewById(R.id.linearLayout_Result);
    layoutResult.clearValues();

    if (NetworkMapCorrectCalculateActivity.networkLayer.hasOffset()) {
      UnitType pointUnit = ProjectManager.getInstance().getLengthUnit();
      if (SystemConfig.getInstance().isDisplayNorthFirst()) {
        layoutResult.addTextView(
            getString(R.string.label_adjustment_value_north),
            TextUtil.formatDouble(pointUnit.fromMeters(coordNEh.getNorth())) + pointUnit.getSuffix());
        layoutResult.addTextView(
            getString(R.string.label_adjustment_value_east),
            TextUtil.formatDouble(pointUnit.fromMeters(coordNEh.getEast())) + pointUnit.getSuffix());
      } else {
        layoutResult.addTextView(
            getString(R.string.label_adjustment_value_east),
            TextUtil.formatDouble(pointUnit.fromMeters(coordNEh.getEast())) + pointUnit.getSuffix());
        layoutResult.addTextView(
            getString(R.string.label_adjustment_value_north),
            TextUtil.formatDouble(pointUnit.fromMeters(coordNEh.getNorth())) + pointUnit.getSuffix());
      }
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
    super.onActivityResult(requestCode, resultCode, intent);

    // Only result 998 with data is handled; any other result keeps the current points.
    if (998 == resultCode) {
      if (intent == null) {
        return;
      }

      if (requestCode == R.id.linearLayout_GnssPoint) {
        String strName = "";
        tagBLHCoord pointGnss = new tagBLHCoord();

        // An ObjectID of 0 or more names a stored point, whose name and coordinate are read from
        // the project database. Otherwise latitude, longitude and altitude come as extras and the
        // name stays empty.
        long lPointID = intent.getLongExtra("ObjectID", -1);

        if (lPointID >= 0) {
          PointRecord3 pointRecord = ProjectDatabase.getInstance().getPoint(lPointID);
          if (pointRecord == null) {
            return;
          }
          strName = pointRecord.name;
          pointGnss = pointRecord.getCoord();
        } else {
          pointGnss.setLatitude(intent.getDoubleExtra("Latitude", 0.0));
          pointGnss.setLongitude(intent.getDoubleExtra("Longitude", 0.0));
          pointGnss.setHeight(intent.getDoubleExtra("Altitude", 0.0));
        }

        // Looks the same ObjectID up again and stops when a stored point's record is gone; a point
        // returned by its coordinates (no ObjectID) is taken as it came.
        PointRecord3 pointCheck =
            ProjectDatabase.getInstance().getPoint(intent.getLongExtra("ObjectID", -1));
        if (lPointID >= 0 && pointCheck == null) {
          return;
        }

        // Only latitude and longitude are copied into the end point; the height read above is not
        // used here.
        NetworkMapCorrectCalculateActivity.networkLayer.name = strName;
        NetworkMapCorrectCalculateActivity.networkLayer.end.setLatitude(pointGnss.getLatitude());
        NetworkMapCorrectCalculateActivity.networkLayer.end.setLongitude(pointGnss.getLongitude());
        refreshDisplay();
        calculateResult();
      }
    }
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.button_OK:
        {
          saveAndFinish();
        }
        break;
      case R.id.button_Calculate:
        {
          calculateResult();
        }
        break;
      case R.id.button_Clear:
        {
          // Result 100 is set before the reset, so leaving afterwards by any path still returns
          // 100. Both the layer and the config's correction are reset in memory.
          this.setResult(100);
          NetworkMapCorrectCalculateActivity.networkLayer.reset();
          SystemConfig.getInstance().getMapCorrectParameter().reset();

          refreshDisplay();
        }
        break;
      default:
        break;
    }
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // Known device keys start a text point survey and are consumed; all other keys go to the
    // default handling.
    if (AppHelper.isKnownDeviceCode(keyCode)) {
      this.openTextPointSurvey();

      return true;
    }

    return super.onKeyDown(keyCode, event);
  }
}
