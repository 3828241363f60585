/*
 * Computes and exports an AB line between two geographic points, point A (start) and point B
 * (end), and shows the azimuth and distance between them after projecting both onto UTM on WGS84.
 * Each point comes from the point library, the map, a live survey or typed input. Every source is
 * another activity started with the row's view id as request code, and onActivityResult routes the
 * returned coordinates into startPoint or endPoint, refreshes that row and recalculates silently.
 * Export first asks FileSelectActivity for a target path, then writes an INI description or a
 * shapefile on a worker thread and reports the outcome through messageHandler. The per-point
 * editable flags persist through SoftwareSettings between sessions.
 */
package com.melvilor.tools;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alpha.surpro.R;
import com.map.shapelib.CDbfWriter;
import com.melvilor.base.AppHelper;
import com.melvilor.base.AppId;
import com.melvilor.base.CommonEventBaseActivity;
import com.melvilor.base.NumberParser;
import com.melvilor.base.TextFileAccess;
import com.melvilor.base.TextUtil;
import com.melvilor.base.AngleFormat;
import com.melvilor.base.UnitType;
import com.melvilor.base.custom.FileSelectActivity;
import com.melvilor.base.widget.CustomInputView;
import com.melvilor.base.widget.CustomTextViewListLayout;
import com.melvilor.base.widget.MessageDialog;
import com.melvilor.cloud.FunctionType;
import com.melvilor.cloud.ShareDataUploadActivity;
import com.melvilor.coordconvert.CCoordinateConvert;
import com.melvilor.coordconvert.ProjectType;
import com.melvilor.coordconvert.tagBLHCoord;
import com.melvilor.coordconvert.tagEllipsoidParameter;
import com.melvilor.coordconvert.tagNEhCoord;
import com.melvilor.coordconvert.tagProjectParameter;
import com.melvilor.device.command.DeviceLinkManager;
import com.melvilor.device.location.LiveLocationCache;
import com.melvilor.nmeaparse.tagGnssRefStationItem;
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

import app.cad.entity.PointEntity;
import app.event.DisconnectEvent;
import app.gis.layer.GisLayerManager;
import app.shape.writer.ShapeBuilder;
import app.shape.writer.ShapeFileWriter;
import app.shape.writer.ShapePoint;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

/**
 * Screen state lives in fields rather than in views, so setupViews can rebuild the whole layout
 * after a configuration change and refill it from startPoint, endPoint and the editable flags.
 */
public class ToolsABLineActivity extends CommonEventBaseActivity {
  /**
   * Set by a location tap in editable mode when point-list selection is off; the next
   * DisconnectEvent consumes it and fills point A from LiveLocationCache.
   */
  private boolean        pendingStartGpsFix = false;
  /**
   * Counterpart of pendingStartGpsFix for point B; the event handler checks the start flag first,
   * so this one is handled only when no start request is pending.
   */
  private boolean        pendingEndGpsFix   = false;

  /**
   * Read once from the launching intent; when true, neither row offers the map point-picking
   * button.
   */
  private boolean        returnToSurveyMain = false;
  /**
   * When true, point A is read from its edit fields at calculate and export time, and those fields
   * replace the summary row on screen.
   */
  private boolean        startPointEditable = false;
  private boolean        endPointEditable   = false;

  /**
   * x holds latitude, y longitude and z height, as fed into tagBLHCoord below; all three near zero
   * means the point has not been set.
   */
  private PointEntity    startPoint         = new PointEntity();
  private PointEntity    endPoint           = new PointEntity();

  /**
   * Reference station of the most recently picked database point, or null; both points share it,
   * so whichever point was picked last decides the base position written to the INI file.
   */
  private tagGnssRefStationItem baseStationItem = null;

  /**
   * Created on the thread that constructs the activity, so its messages run on the UI thread; the
   * export worker posts 1 when it starts, 7 on success and 8 on failure.
   */
  private Handler        messageHandler     = new Handler() {
                                              @Override
                                              public void handleMessage(Message msg) {
                                                switch (msg.what) {
                                                case 1:
                                                  // Shows the waiting indicator while the export
                                                  // thread is writing.
                                                  setWaitingVisible(true);
                                                  break;
                                                case 7: {
                                                  setWaitingVisible(false);

                                                  // Only the INI branch fills this path, so a
                                                  // successful shapefile export arrives with an empty
                                                  // path and falls to the plain success prompt.
                                                  Bundle bundle = msg.getData();
                                                  String strPath = bundle.getString("FileSharePath");

                                                  if (null != strPath && strPath.length() > 0) {
                                                    LayoutInflater inflater = getLayoutInflater();
                                                    LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.layout_custom_affirm_dialog, null);
                                                    TextView messageView = (TextView) layout.findViewById(R.id.textView_Message);
                                                    messageView.setText(R.string.string_prompt_export_file_and_share);

                                                    final CheckBox checkBox = (CheckBox) layout.findViewById(R.id.checkBox_Affirm);
                                                    // The checkbox starts from the stored share
                                                    // preference; a changed choice is saved only when
                                                    // the user confirms with yes.
                                                    checkBox.setChecked(SystemConfig.getInstance().isExportShareApp());
                                                    checkBox.setText(getString(R.string.string_share_third_party_software));

                                                    MessageDialog pathDialog = new MessageDialog(ToolsABLineActivity.this, layout, ToolsABLineActivity.this.getString(R.string.string_prompt),
                                                                                                 ToolsABLineActivity.this.getString(R.string.button_yes), ToolsABLineActivity.this.getString(R.string.button_no));
                                                    pathDialog.setListener(new MessageDialog.OnButtonClickListener() {

                                                      @Override
                                                      public void onPositiveClick(View v, DialogInterface dialog, int which) {
                                                        // Writing only on change avoids saving the config
                                                        // when the box was left as it was.
                                                        if (SystemConfig.getInstance().isExportShareApp() != checkBox.isChecked()) {
                                                          SystemConfig.getInstance().setExportShareApp(checkBox.isChecked());
                                                          SystemConfig.getInstance().saveConfig();
                                                        }

                                                        // With sharing to other apps switched off the file
                                                        // goes to the in-app upload screen; otherwise the
                                                        // system chooser receives a content URI for the
                                                        // file.
                                                        if (!SystemConfig.getInstance().isExportShareApp()) {
                                                          Intent intent = new Intent();
                                                          intent.setClass(ToolsABLineActivity.this, ShareDataUploadActivity.class);
                                                          intent.putExtra("ShareFunctionType", FunctionType.TYPE_FUNCTION_FILE.getCode());
                                                          intent.putExtra("ShareFilePath", strPath);
                                                          startActivity(intent);
                                                        } else {
                                                          Intent intent = new Intent(Intent.ACTION_SEND);
                                                          intent.setType("*/*");
                                                          intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.button_share));
                                                          intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                          intent.putExtra(Intent.EXTRA_STREAM, AppHelper.getFileUri(ToolsABLineActivity.this, new File(strPath)));
                                                          startActivity(Intent.createChooser(intent, getTitle()));
                                                        }
                                                      }

                                                      // Declining leaves the exported file where it is and
                                                      // does nothing else.
                                                      @Override
                                                      public void onNegativeClick(View v, DialogInterface dialog, int which) {
                                                      }
                                                    });

                                                    pathDialog.show();

                                                  } else {
                                                    clearTextById(R.string.string_prompt_export_file_succeed);
                                                  }

                                                }
                                                  break;
                                                case 8:
                                                  // Failure covers a write error and also any chosen
                                                  // path whose extension is neither .ini nor .shp.
                                                  clearTextById(R.string.string_prompt_export_file_failed);
                                                  setWaitingVisible(false);
                                                  break;
                                                }
                                              }
                                            };

  /**
   * Binds every listener and sets visibility from the current field values; it runs from onCreate
   * and again after each configuration change, because setContentView replaces all views. Each row
   * launches other activities with its own view id as request code, which onActivityResult uses to
   * tell point A from point B.
   */
  private void setupViews() {
    // Only the compact pad configuration shows the description, in Chinese or English depending on
    // the app language.
    if (AppHelper.getConfig().isCompactPad()) {
      setTextById(R.id.textView_Prompt, AppHelper.isChineseLanguage() ? "说明：此功能专为Fieldmark农业解决方案而设计。 给定A点和B点的坐标，将这两个点生成AB直线。"
          : "Description:This function is designed for Fieldmark agricultural solutions. Given the coordinates of Point A and Point B, the AB straight line will be generated from these two points.");
    }

    setClickListenerById(R.id.button_Calculate, new View.OnClickListener() {
      public void onClick(View v) {
        calculateAbLine(true);
      }
    });

    setClickListenerById(R.id.button_Export, new View.OnClickListener() {
      public void onClick(View v) {
        startExportFileSelect();
      }
    });

    CustomInputView inputViewCustom = (CustomInputView) findViewById(R.id.inputViewCustom);
    // The custom keypad is attached to the eight point fields only when that view exists and the
    // system config reports ready.
    if (null != inputViewCustom && SystemConfig.getInstance().isReady()) {
      bindInputView(R.id.editText_StartName, inputViewCustom);
      bindInputView(R.id.editText_StartLatitude, inputViewCustom);
      bindInputView(R.id.editText_StartLongitude, inputViewCustom);
      bindInputView(R.id.editText_StartAltitude, inputViewCustom);

      bindInputView(R.id.editText_EndName, inputViewCustom);
      bindInputView(R.id.editText_EndLatitude, inputViewCustom);
      bindInputView(R.id.editText_EndLongitude, inputViewCustom);
      bindInputView(R.id.editText_EndAltitude, inputViewCustom);
    }

    /// start point init
    CustomTextViewListLayout viewListLayoutStartPoint = (CustomTextViewListLayout) findViewById(R.id.viewListLayoutStartPoint);
    // Tapping the row body opens the point library in select mode, whatever the editable state.
    viewListLayoutStartPoint.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Intent intent = new Intent();
        intent.putExtra("PointLibraryMode", PointMode.MODE_SELECT_POINT.getValue());
        intent.setClass(ToolsABLineActivity.this, PointLibraryActivityV2.class);
        startActivityForResult(intent, R.id.viewListLayoutStartPoint);
      }
    });
    viewListLayoutStartPoint.setOnRightClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // When point-list selection is on, the right icon is another library shortcut; otherwise
        // it toggles between the summary row and the four edit fields, and the calculate button
        // stays visible while either point is editable.
        if (!isDeviceConnected()) {
          startPointEditable = !startPointEditable;

          CustomTextViewListLayout customTextViewListLayout = (CustomTextViewListLayout) findViewById(R.id.viewListLayoutStartPoint);
          customTextViewListLayout.setRightBackground(startPointEditable ? R.drawable.icon_select : R.drawable.icon_edit);
          customTextViewListLayout.setValueVisibility(startPointEditable ? View.GONE : View.VISIBLE);

          setVisibilityById(R.id.editText_StartName, startPointEditable ? View.VISIBLE : View.GONE);
          setVisibilityById(R.id.editText_StartLatitude, startPointEditable ? View.VISIBLE : View.GONE);
          setVisibilityById(R.id.editText_StartLongitude, startPointEditable ? View.VISIBLE : View.GONE);
          setVisibilityById(R.id.editText_StartAltitude, startPointEditable ? View.VISIBLE : View.GONE);
          setVisibilityById(R.id.button_Calculate, startPointEditable || endPointEditable ? View.VISIBLE : View.GONE);
        } else {
          Intent intent = new Intent();
          intent.putExtra("PointLibraryMode", PointMode.MODE_SELECT_POINT.getValue());
          intent.setClass(ToolsABLineActivity.this, PointLibraryActivityV2.class);
          startActivityForResult(intent, R.id.viewListLayoutStartPoint);
        }
      }
    });
    // The location button is not offered on TPS devices.
    if (!AppHelper.isTpsDevice()) {
      viewListLayoutStartPoint.setFuncBackground(R.drawable.icon_location);
      viewListLayoutStartPoint.setOnFuncClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // When checkOverTime returns true the tap is dropped before any flag is set or activity
          // started.
          if (DeviceLinkManager.getInstance().checkOverTime(MenuType.MENU_TYPE_SURVEY_POINT_SURVEY_TEXT)) {
            return;
          }

          // In editable mode with point-list selection off, the fix is deferred: the flag waits
          // for the next DisconnectEvent, which copies the live location into point A.
          if (startPointEditable && !isDeviceConnected()) {
            pendingStartGpsFix = true;
          } else {
            Intent intent = new Intent();
            // The survey screen is asked to return the measured point and to prompt for saving it;
            // its result arrives in onActivityResult just like a library pick.
            intent.putExtra("ReturnSurveyPoint", true);
            intent.putExtra("SavePointPrompt", true);
            intent.setClass(ToolsABLineActivity.this, TextPointSurveyActivity.class);
            startActivityForResult(intent, R.id.viewListLayoutStartPoint);
          }
        }
      });
    }

    // Map picking is offered only when the screen was not opened with ReturnToSurveyMain.
    if (!returnToSurveyMain) {
      viewListLayoutStartPoint.setFunc2Background(R.drawable.icon_menu_select_point);
      viewListLayoutStartPoint.setOnFunc2ClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          Intent intent = new Intent();
          intent.putExtra("SurveyWordModeId", WorkMode.WORK_MODE_SELECT_MAP_POINT.getCode());
          intent.setClass(ToolsABLineActivity.this, MainCadStakeoutActivity_Map.class);
          startActivityForResult(intent, R.id.viewListLayoutStartPoint);
        }
      });
    }

    // Initial icon and field visibility mirror the toggle handler, so a rebuilt layout shows the
    // same mode as before the rebuild.
    viewListLayoutStartPoint.setRightBackground(startPointEditable ? R.drawable.icon_select : R.drawable.icon_edit);
    viewListLayoutStartPoint.setValueVisibility(startPointEditable ? View.GONE : View.VISIBLE);

    setVisibilityById(R.id.editText_StartName, startPointEditable ? View.VISIBLE : View.GONE);
    setVisibilityById(R.id.editText_StartLatitude, startPointEditable ? View.VISIBLE : View.GONE);
    setVisibilityById(R.id.editText_StartLongitude, startPointEditable ? View.VISIBLE : View.GONE);
    setVisibilityById(R.id.editText_StartAltitude, startPointEditable ? View.VISIBLE : View.GONE);

    /// end point init
    CustomTextViewListLayout viewListLayoutEndPoint = (CustomTextViewListLayout) findViewById(R.id.viewListLayoutEndPoint);
    // The end row repeats the start row's wiring with endPointEditable, pendingEndGpsFix and its
    // own request code.
    viewListLayoutEndPoint.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Intent intent = new Intent();
        intent.putExtra("PointLibraryMode", PointMode.MODE_SELECT_POINT.getValue());
        intent.setClass(ToolsABLineActivity.this, PointLibraryActivityV2.class);
        startActivityForResult(intent, R.id.viewListLayoutEndPoint);
      }
    });

    viewListLayoutEndPoint.setOnRightClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (!isDeviceConnected()) {
          endPointEditable = !endPointEditable;

          CustomTextViewListLayout customTextViewListLayout = (CustomTextViewListLayout) findViewById(R.id.viewListLayoutEndPoint);
          customTextViewListLayout.setRightBackground(endPointEditable ? R.drawable.icon_select : R.drawable.icon_edit);
          customTextViewListLayout.setValueVisibility(endPointEditable ? View.GONE : View.VISIBLE);

          setVisibilityById(R.id.editText_EndName, endPointEditable ? View.VISIBLE : View.GONE);
          setVisibilityById(R.id.editText_EndLatitude, endPointEditable ? View.VISIBLE : View.GONE);
          setVisibilityById(R.id.editText_EndLongitude, endPointEditable ? View.VISIBLE : View.GONE);
          setVisibilityById(R.id.editText_EndAltitude, endPointEditable ? View.VISIBLE : View.GONE);
          setVisibilityById(R.id.button_Calculate, startPointEditable || endPointEditable ? View.VISIBLE : View.GONE);
        } else {
          Intent intent = new Intent();
          intent.putExtra("PointLibraryMode", PointMode.MODE_SELECT_POINT.getValue());
          intent.setClass(ToolsABLineActivity.this, PointLibraryActivityV2.class);
          startActivityForResult(intent, R.id.viewListLayoutEndPoint);
        }
      }
    });

    if (!AppHelper.isTpsDevice()) {
      viewListLayoutEndPoint.setFuncBackground(R.drawable.icon_location);
      viewListLayoutEndPoint.setOnFuncClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          if (DeviceLinkManager.getInstance().checkOverTime(MenuType.MENU_TYPE_SURVEY_POINT_SURVEY_TEXT)) {
            return;
          }

          if (endPointEditable && !isDeviceConnected()) {
            pendingEndGpsFix = true;
          } else {
            Intent intent = new Intent();
            intent.putExtra("ReturnSurveyPoint", true);
            intent.putExtra("SavePointPrompt", true);
            intent.setClass(ToolsABLineActivity.this, TextPointSurveyActivity.class);
            startActivityForResult(intent, R.id.viewListLayoutEndPoint);
          }
        }
      });
    }

    if (!returnToSurveyMain) {
      viewListLayoutEndPoint.setFunc2Background(R.drawable.icon_menu_select_point);
      viewListLayoutEndPoint.setOnFunc2ClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          Intent intent = new Intent();
          intent.putExtra("SurveyWordModeId", WorkMode.WORK_MODE_SELECT_MAP_POINT.getCode());
          intent.setClass(ToolsABLineActivity.this, MainCadStakeoutActivity_Map.class);
          startActivityForResult(intent, R.id.viewListLayoutEndPoint);
        }
      });
    }

    viewListLayoutEndPoint.setRightBackground(endPointEditable ? R.drawable.icon_select : R.drawable.icon_edit);
    viewListLayoutEndPoint.setValueVisibility(endPointEditable ? View.GONE : View.VISIBLE);

    setVisibilityById(R.id.editText_EndName, endPointEditable ? View.VISIBLE : View.GONE);
    setVisibilityById(R.id.editText_EndLatitude, endPointEditable ? View.VISIBLE : View.GONE);
    setVisibilityById(R.id.editText_EndLongitude, endPointEditable ? View.VISIBLE : View.GONE);
    setVisibilityById(R.id.editText_EndAltitude, endPointEditable ? View.VISIBLE : View.GONE);

    // With point-list selection on, both right icons show a list symbol, overriding the edit or
    // select icon set above, because there the icon opens the library.
    if (isDeviceConnected()) {
      viewListLayoutStartPoint.setRightBackground(R.drawable.icon_list_select);
      viewListLayoutEndPoint.setRightBackground(R.drawable.icon_list_select);
    }

    setVisibilityById(R.id.button_Calculate, startPointEditable || endPointEditable ? View.VISIBLE : View.GONE);

    // Fills both summary rows and edit fields from the stored points, which restores their values
    // after a rebuild.
    refreshPointViews(true, true);
  }

  /**
   * Reports whether the app config uses point-list selection; when true, onCreate forces both
   * points editable, the right icon opens the library instead of toggling, and location taps are
   * never deferred.
   */
  private boolean isDeviceConnected() {
    return AppHelper.getConfig().usesPointListSelect();
  }

  /**
   * Recomputes azimuth and distance from A to B into the result list; prompt decides whether
   * invalid input shows an error, so recalculations triggered by a pick stay silent.
   */
  private void calculateAbLine(boolean prompt) {
    // Edit fields override stored values only for points in editable mode; names are not read
    // because the result does not use them.
    if (startPointEditable) {
      startPoint.x = getAngleValue(R.id.editText_StartLatitude);
      startPoint.y = getAngleValue(R.id.editText_StartLongitude);
      startPoint.z = getConvertedValueById(R.id.editText_StartAltitude);
    }

    if (endPointEditable) {
      endPoint.x = getAngleValue(R.id.editText_EndLatitude);
      endPoint.y = getAngleValue(R.id.editText_EndLongitude);
      endPoint.z = getConvertedValueById(R.id.editText_EndAltitude);
    }

    // A point whose absolute coordinates sum below 1e-8 counts as unset, for example a fresh
    // PointEntity or a raw pick with no coordinate extras; the result list is cleared so stale
    // figures never sit beside new input.
    if (Math.abs(startPoint.x) + Math.abs(startPoint.y) + Math.abs(startPoint.z) < 0.00000001) {
      CustomTextViewListLayout viewListLayoutResult = (CustomTextViewListLayout) findViewById(R.id.linearLayout_Result);
      viewListLayoutResult.clearValues();
      if (prompt) {
        clearTextById(R.string.string_prompt_input_value_error);
      }
      return;
    }

    if (Math.abs(endPoint.x) + Math.abs(endPoint.y) + Math.abs(endPoint.z) < 0.00000001) {
      CustomTextViewListLayout viewListLayoutResult = (CustomTextViewListLayout) findViewById(R.id.linearLayout_Result);
      viewListLayoutResult.clearValues();
      if (prompt) {
        clearTextById(R.string.string_prompt_input_value_error);
      }
      return;
    }

    // / get Center Meridian
    double dCenterMeridian = (startPoint.y + endPoint.y) / 2.0;
    // Snaps the midpoint longitude to the centre of its 6-degree zone, mirrored for negative
    // values: 116.3 gives int(19.38)=19, then 19.5, then 117; -75.2 gives int(12.53)=12, then
    // -12.5, then -75.
    dCenterMeridian = 6.0 * (dCenterMeridian < 0 ? (-((int) (-dCenterMeridian / 6.0) + 0.5)) : ((int) (dCenterMeridian / 6.0) + 0.5));

    // A fresh converter per call keeps this projection separate from the project's own coordinate
    // system.
    CCoordinateConvert coordinateConvert = new CCoordinateConvert();

    tagProjectParameter projectParameter = coordinateConvert.getProjectParameter();
    // UTM settings with 500000 false easting, 0.9996 scale and zero false northing around the zone
    // centre found above.
    projectParameter.setProjectType(ProjectType.PRJ_UTM);
    projectParameter.setCentralMeridian(dCenterMeridian);
    projectParameter.setOriginLatitude(0.0);
    projectParameter.setFalseEasting(500000.0);
    projectParameter.setScale(0.9996);
    projectParameter.setFalseNorthing(0.0);
    projectParameter.setOriginLongitude(0.0);
    projectParameter.setStandardParallel1(0.0);
    projectParameter.setStandardParallel2(0.0);
    coordinateConvert.setProjectParameter(projectParameter);

    // WGS84 ellipsoid constants for the geographic-to-grid conversion.
    tagEllipsoidParameter ellipsoid = new tagEllipsoidParameter();
    ellipsoid.setName("WGS84");
    ellipsoid.setSemiMajorAxis(6378137.0);

    ellipsoid.setInverseFlattening(298.257223563);

    coordinateConvert.setEllipsoidParameter(ellipsoid);
    coordinateConvert.setEllipsoidParameter(ellipsoid);

    // One BLH object is reused for both conversions, so each point's latitude, longitude and
    // height must be set just before its own blhToNeh call.
    tagBLHCoord tagBlhCoord = new tagBLHCoord();
    tagNEhCoord tagStartNEh = new tagNEhCoord();
    tagNEhCoord tagEndNEh = new tagNEhCoord();

    tagBlhCoord.setLatitude(startPoint.x);
    tagBlhCoord.setLongitude(startPoint.y);
    tagBlhCoord.setHeight(startPoint.z);
    coordinateConvert.blhToNeh(tagBlhCoord, tagStartNEh);

    tagBlhCoord.setLatitude(endPoint.x);
    tagBlhCoord.setLongitude(endPoint.y);
    tagBlhCoord.setHeight(endPoint.z);
    coordinateConvert.blhToNeh(tagBlhCoord, tagEndNEh);

    AngleFormat angleFormat = ProjectManager.getInstance().getAngleFormat();

    UnitType lengthUnitType = ProjectManager.getInstance().getLengthUnit();

    CustomTextViewListLayout viewListLayoutResult = (CustomTextViewListLayout) findViewById(R.id.linearLayout_Result);
    viewListLayoutResult.clearValues();
    // Azimuth is taken on the projected plane from A's north and east to B's, then formatted with
    // the project angle format.
    viewListLayoutResult.addTextView(getString(R.string.string_azimuth),
        angleFormat.formatWithMode(NumberParser.calcAzimuth(tagStartNEh.getNorth(), tagStartNEh.getEast(), tagEndNEh.getNorth(), tagEndNEh.getEast())));
    // The distance between the projected points is treated as meters and converted to the project
    // length unit before its suffix is appended.
    viewListLayoutResult.addTextView(getString(R.string.string_distance), TextUtil.formatDouble(lengthUnitType.fromMeters(NumberParser.calcDistance(tagStartNEh, tagEndNEh, true))) + lengthUnitType.getSuffix());
  }

  /**
   * Validates both points and opens the file chooser; the actual write happens only after the
   * chooser returns to onActivityResult with the button_Export request code.
   */
  private void startExportFileSelect() {
    // Unlike calculateAbLine this also reads the names, since they feed the default file name and
    // the shapefile Name attribute.
    if (startPointEditable) {
      startPoint.name = getTextById(R.id.editText_StartName);
      startPoint.x = getAngleValue(R.id.editText_StartLatitude);
      startPoint.y = getAngleValue(R.id.editText_StartLongitude);
      startPoint.z = getConvertedValueById(R.id.editText_StartAltitude);
    }

    if (endPointEditable) {
      endPoint.name = getTextById(R.id.editText_EndName);
      endPoint.x = getAngleValue(R.id.editText_EndLatitude);
      endPoint.y = getAngleValue(R.id.editText_EndLongitude);
      endPoint.z = getConvertedValueById(R.id.editText_EndAltitude);
    }

    // Same all-zero test as calculateAbLine, so an export never starts without two set points.
    if (Math.abs(startPoint.x) + Math.abs(startPoint.y) + Math.abs(startPoint.z) < 0.00000001) {
      clearTextById(R.string.string_prompt_input_value_error);
      return;
    }

    if (Math.abs(endPoint.x) + Math.abs(endPoint.y) + Math.abs(endPoint.z) < 0.00000001) {
      clearTextById(R.string.string_prompt_input_value_error);
      return;
    }

    // 初始化格式列表
    final ArrayList<String> arrayFormatComboBox = new ArrayList<>();
    // Format entries are listed INI first, then shapefile; the extension of the path chosen later
    // selects the writer.
    arrayFormatComboBox.add(TextUtil.format2("%s(*.ini)", getString(R.string.string_tools_ab_line)));
    arrayFormatComboBox.add(TextUtil.format2("%s(*.shp)", getString(R.string.label_format_name_gis_blh_shp)));

    Intent intent = new Intent();
    // The geo-survey app exports into the project export folder, any other app into the general
    // export path.
    if (AppHelper.getConfig() == AppId.APP_ID_SURVEY_FOR_GEO) {
      intent.putExtra("RootPath", ProjectManager.getInstance().getProjectExportPath());
    } else {
      intent.putExtra("RootPath", ProjectManager.getInstance().getExportPath());
    }
    intent.putStringArrayListExtra("FileFormatList", arrayFormatComboBox);
    intent.putExtra("DefaultPrefix", 3);
    // Default name wraps both point names, so points A1 and B1 give "(A1-B1)".
    intent.putExtra("DefaultFileName", TextUtil.format2("(%s-%s)", startPoint.name, endPoint.name));
    intent.putExtra("InputNameEnable", true);
    intent.setClass(this, FileSelectActivity.class);
    startActivityForResult(intent, R.id.button_Export);
  }

  /**
   * Writes the INI form of the AB line, replacing any existing file; returns false only when the
   * file cannot be opened for writing. It uses startPoint and endPoint as they stand, so
   * startExportFileSelect must have refreshed them from the edit fields first.
   */
  private boolean writeIniFile(String file) {
    TextFileAccess sFile = new TextFileAccess(file);
    if (sFile.fileExists()) {
      sFile.deleteFile();
    }

    if (sFile.openForWrite()) {
      // Each section ends with CRLF line breaks and a blank line.
      sFile.writeString("[General]\r\nCorrectionSource=15\r\nState=2\r\n\r\n");
      // Latitude and longitude are written with ten decimals, for example 30.1234567891.
      sFile.writeString(TextUtil.format2("[APoint]\r\nLatitude=%.10f\r\nLongitude=%.10f\r\n\r\n", startPoint.x, startPoint.y));
      sFile.writeString(TextUtil.format2("[BPoint]\r\nLatitude=%.10f\r\nLongitude=%.10f\r\n\r\n", endPoint.x, endPoint.y));

      double dLatitude = 0.0;
      double dLongitude = 0.0;
      double dHeight = 0.0;

      // Without a reference station from the last picked point, the base position is written as
      // zeros.
      if (null != baseStationItem) {
        dLatitude = baseStationItem.getLatitude();
        dLongitude = baseStationItem.getLongitude();
        dHeight = baseStationItem.getAltitude();
      }

      // The base position always uses the degree-minute-second angle format with six decimals,
      // regardless of the project format.
      final AngleFormat angleFormat = AngleFormat.FORMAT_ANGLE_DU_FEN_MIAO_dms;
      // The height sign is written apart from its magnitude, so -12.3 becomes "-" followed by
      // 12.3000.
      sFile.writeString(TextUtil.format2("[BasePoint]\r\nPosition=\"@ByteArray({W84,%s,%s,%s%.4f})\"\r\n", angleFormat.formatAngle(dLatitude, AngleFormat.AXIS_NORTH_SOUTH, 6, false, true),
          angleFormat.formatAngle(dLongitude, AngleFormat.AXIS_EAST_WEST, 6, false, true), (dHeight >= 0.0) ? "+" : "-", Math.abs(dHeight)));

      sFile.closeStreams();
      return true;
    }

    return false;
  }

  /**
   * Writes the AB line as a .shp, .shx, .dbf and .prj set with one two-vertex shape and one
   * attribute record holding the name and projected length; returns false only when the shape
   * write throws.
   */
  private boolean exportShapefile(String shapeFile) {
    // Drops the four-character extension, so "/data/ab.shp" becomes "/data/ab", the base for all
    // four sibling files.
    shapeFile = shapeFile.substring(0, shapeFile.length() - 4);
    
    /// 检测数据文件
    if((new File(shapeFile + ".shp")).exists()) {
      (new File(shapeFile + ".shp")).delete();
    }
    // Like the .shp above, leftover .shx, .dbf and .prj files are removed so parts of an older
    // export do not mix with the new set.
    if((new File(shapeFile + ".shx")).exists()) {
      (new File(shapeFile + ".shx")).delete();
    }
    if((new File(shapeFile + ".dbf")).exists()) {
      (new File(shapeFile + ".dbf")).delete();
    }
    if((new File(shapeFile + ".prj")).exists()) {
      (new File(shapeFile + ".prj")).delete();
    }
    
    /// 获取中央子午线
    double dCenterMeridian = (startPoint.y + endPoint.y) / 2.0;
    // Same zone-centre rule as calculateAbLine, so a midpoint longitude of 8.9 gives int(1.48)=1,
    // then 1.5, then 9.
    dCenterMeridian = 6.0 * (dCenterMeridian < 0 ? (-((int) (-dCenterMeridian / 6.0) + 0.5)) : ((int) (dCenterMeridian / 6.0) + 0.5));

    CCoordinateConvert coordinateConvert = new CCoordinateConvert();

    tagProjectParameter projectParameter = coordinateConvert.getProjectParameter();
    projectParameter.setProjectType(ProjectType.PRJ_UTM);
    projectParameter.setCentralMeridian(dCenterMeridian);
    projectParameter.setOriginLatitude(0.0);
    projectParameter.setFalseEasting(500000.0);
    projectParameter.setScale(0.9996);
    projectParameter.setFalseNorthing(0.0);
    projectParameter.setOriginLongitude(0.0);
    projectParameter.setStandardParallel1(0.0);
    projectParameter.setStandardParallel2(0.0);
    coordinateConvert.setProjectParameter(projectParameter);

    /// 设置椭球
    tagEllipsoidParameter ellipsoid = new tagEllipsoidParameter();
    ellipsoid.setName("WGS84");
    ellipsoid.setSemiMajorAxis(6378137.0);

    ellipsoid.setInverseFlattening(298.257223563);

    coordinateConvert.setEllipsoidParameter(ellipsoid);
    coordinateConvert.setEllipsoidParameter(ellipsoid);

    // The projected coordinates here serve only the Length attribute; the shape vertices keep the
    // geographic values.
    tagBLHCoord tagBlhCoord = new tagBLHCoord();
    tagNEhCoord tagStartNEh = new tagNEhCoord();
    tagNEhCoord tagEndNEh = new tagNEhCoord();

    tagBlhCoord.setLatitude(startPoint.x);
    tagBlhCoord.setLongitude(startPoint.y);
    tagBlhCoord.setHeight(startPoint.z);
    coordinateConvert.blhToNeh(tagBlhCoord, tagStartNEh);

    tagBlhCoord.setLatitude(endPoint.x);
    tagBlhCoord.setLongitude(endPoint.y);
    tagBlhCoord.setHeight(endPoint.z);
    coordinateConvert.blhToNeh(tagBlhCoord, tagEndNEh);

    /// 创建文件
    int shapeType = 13;
    // The builder below takes its type from this writer, so builder and file agree on the shape
    // type.
    ShapeFileWriter shapeFileWriter = new ShapeFileWriter(shapeType);

    // ready info for dbf.., should be written to create table
    CDbfWriter dbfWriter = new CDbfWriter();
    // The .dbf is created first, and both fields must be defined before any attribute value is
    // written.
    dbfWriter.create(shapeFile + ".dbf");

    String strInCharSet = SystemConfig.getInstance().getEffectiveTextEncoding();
    byte byDbfBuffer[] = null;
    try {
      // Field names are encoded with the configured text encoding, the same one used for the name
      // value below.
      byDbfBuffer = "Name".getBytes(strInCharSet);
    } catch (UnsupportedEncodingException e2) {
    }
    // Name becomes field 0 and Length field 1; these indices are what writeStringAttribute and
    // writeDoubleAttribute use below.
    dbfWriter.addField(byDbfBuffer, byDbfBuffer.length, 0, 32, 8);

    try {
      byDbfBuffer = "Length".getBytes(strInCharSet);
    } catch (UnsupportedEncodingException e2) {
    }
    dbfWriter.addField(byDbfBuffer, byDbfBuffer.length, 2, 10, 8);
      
    ShapeBuilder shapeBuilder = new ShapeBuilder(shapeFileWriter.getShapeType());

    // Vertices are passed as (y, x, z), that is longitude before latitude, then height.
    shapeBuilder.addPoint(new ShapePoint(startPoint.y, startPoint.x, startPoint.z));
    shapeBuilder.addPoint(new ShapePoint(endPoint.y, endPoint.x, endPoint.z));

    // Both vertices sit in one builder, so the file holds a single shape running from A to B.
    shapeFileWriter.addShape(shapeBuilder);

    // The Name attribute joins the two point names, so A1 and B1 give "A1-B1".
    String strName = TextUtil.format2("%s-%s", startPoint.name, endPoint.name);
    if (!strName.isEmpty()) {
      try {
        byDbfBuffer = strName.getBytes(strInCharSet);
        dbfWriter.writeStringAttribute(0, 0, byDbfBuffer, byDbfBuffer.length);
      } catch (UnsupportedEncodingException e2) {
      }
    }

    // Record 0, field 1 receives the projected A-to-B distance, not converted to the project
    // length unit.
    dbfWriter.writeDoubleAttribute(0, 1, NumberParser.calcDistance(tagStartNEh, tagEndNEh, true));
    // The .dbf is closed before the shape write, so it stays on disk even when that write fails.
    dbfWriter.close();
    
    /// 保存文件
    try {
      shapeFileWriter.write(shapeFile);
    } catch (IOException e) {
      return false;
    }

    /// 保存prj文件
    GisLayerManager.writeWgs84Projection(shapeFile + ".prj");
    
    // Logs the four file paths for debugging.
    AppHelper.logDebug(shapeFile + ".shp");
    AppHelper.logDebug(shapeFile + ".shx");
    AppHelper.logDebug(shapeFile + ".dbf");
    AppHelper.logDebug(shapeFile + ".prj");

    return true;
  }
  
  /**
   * A visible custom keypad absorbs the first finish request: it is hidden and the activity stays
   * open. Otherwise the editable flags are saved so the next launch restores the same modes.
   */
  @Override
  public void finish() {
    View view = findViewById(R.id.inputViewCustom);
    if (null != view && view.getVisibility() == View.VISIBLE) {
      view.setVisibility(View.GONE);
      return;
    }

    SoftwareSettings.getInstance().setStartPointEditable(startPointEditable);
    SoftwareSettings.getInstance().setEndPointEditable(endPointEditable);
    SoftwareSettings.getInstance().save();

    super.finish();
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
    super.onActivityResult(requestCode, resultCode, intent);

    // Only results with code 998 that carry an intent are handled; any other result changes
    // nothing.
    if (998 == resultCode && null != intent) {
      // Export runs on a plain worker thread so file writing does not block the UI; all UI work
      // goes back through messageHandler.
      if (R.id.button_Export == requestCode) {
        final String rootPath = intent.getStringExtra("RootPath");
        if (null != rootPath) {
          new Thread(new Runnable() {
            @Override
            public void run() {
              messageHandler.sendEmptyMessage(1);

              boolean bResult = false;

              String shareFilePath = "";

              // The extension test ignores case, so ".SHP" also selects the shapefile writer; any
              // other extension leaves bResult false and reports failure.
              if (rootPath.toLowerCase().endsWith(".ini")) {
                bResult = writeIniFile(rootPath);
                // Only the INI path is handed on for sharing.
                shareFilePath = rootPath;

              } else if (rootPath.toLowerCase().endsWith(".shp")) {
                bResult = exportShapefile(rootPath);
              }

              Bundle bundle = new Bundle();
              bundle.putString("FileSharePath", shareFilePath);

              Message msg = new Message();
              msg.what = bResult ? 7 : 8;
              msg.setData(bundle);
              messageHandler.sendMessage(msg);
            }
          }).start();
        }
        return;
      }

      // A point comes back either as a database row id in ObjectID or as raw Latitude, Longitude
      // and Altitude extras; an id below zero selects the raw form, where a missing extra reads as
      // 0.0.
      long lPointId = intent.getLongExtra("ObjectID", -1);
      String pointName = "";
      tagBLHCoord	tagBlhCoord = new tagBLHCoord();
      if (lPointId >= 0) {
        PointRecord3 pointRecord = ProjectDatabase.getInstance().getPoint(lPointId);
        // An id with no stored record returns at once, leaving both points and the base station
        // untouched.
        if (pointRecord == null)
          return;

        pointName = pointRecord.name;
        tagBlhCoord = pointRecord.getCoord();
        // The picked record's reference station replaces baseStationItem; a record without one, or
        // a raw coordinate pick, clears it.
        if (null != pointRecord.surveyRecord && null != pointRecord.surveyRecord.getRefStation()) {
          baseStationItem = pointRecord.surveyRecord.getRefStation();
        } else {
          baseStationItem = null;
        }
      } else {
        baseStationItem = null;
        
        tagBlhCoord.setLatitude(intent.getDoubleExtra("Latitude", 0.0));
        tagBlhCoord.setLongitude(intent.getDoubleExtra("Longitude", 0.0));
        tagBlhCoord.setHeight(intent.getDoubleExtra("Altitude", 0.0));
      }

      // The request code, which is the row's view id, decides which point receives the result;
      // other request codes still reach the recalculation below.
      if (R.id.viewListLayoutStartPoint == requestCode) {
        startPoint.name = pointName;
        startPoint.x = tagBlhCoord.getLatitude();
        startPoint.y = tagBlhCoord.getLongitude();
        startPoint.z = tagBlhCoord.getHeight();
        refreshPointViews(true, false);
      } else if (R.id.viewListLayoutEndPoint == requestCode) {
        endPoint.name = pointName;
        endPoint.x = tagBlhCoord.getLatitude();
        endPoint.y = tagBlhCoord.getLongitude();
        endPoint.z = tagBlhCoord.getHeight();
        refreshPointViews(false, true);
      }

      // Silent recalculation: while the other point is still unset, the result list is only
      // cleared, with no error prompt.
      calculateAbLine(false);
    }

  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    // The locale is reapplied before re-inflating so the new views use the app language;
    // setupViews then rebinds everything and redisplays the stored points.
    super.onConfigurationChanged(newConfig);
    SystemConfig.getInstance().getLanguageType().applyLocale(this);

    setContentView(R.layout.activity_tools_ab_line);
    setupViews();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_tools_ab_line);

    returnToSurveyMain = getIntent().getBooleanExtra("ReturnToSurveyMain", false);

    // With point-list selection on, both points are forced editable; otherwise the modes saved by
    // finish are restored.
    if (isDeviceConnected()) {
      startPointEditable = endPointEditable = true;
    } else {
      startPointEditable = SoftwareSettings.getInstance().isStartPointEditable();
      endPointEditable = SoftwareSettings.getInstance().isEndPointEditable();
    }

    setupViews();
  }

  /**
   * Completes a deferred location request: on each non-null DisconnectEvent the pending point,
   * start before end, takes the cached live position with an empty name and the line is
   * recalculated silently. Only one pending request is consumed per event.
   */
  @SuppressWarnings("unused")
  public void onEventMainThread(DisconnectEvent disconnectEvent) {
    if (null == disconnectEvent) {
      return;
    }

    if (pendingStartGpsFix) {
      pendingStartGpsFix = false;

      startPoint.name = "";
      startPoint.x = LiveLocationCache.getInstance().getLatitude();
      startPoint.y = LiveLocationCache.getInstance().getLongitude();
      startPoint.z = LiveLocationCache.getInstance().getAltitude();

      refreshPointViews(true, false);
      calculateAbLine(false);
    } else if (pendingEndGpsFix) {
      pendingEndGpsFix = false;

      endPoint.name = "";
      endPoint.x = LiveLocationCache.getInstance().getLatitude();
      endPoint.y = LiveLocationCache.getInstance().getLongitude();
      endPoint.z = LiveLocationCache.getInstance().getAltitude();

      refreshPointViews(false, true);
      calculateAbLine(false);
    }

  }

  /**
   * Rewrites the summary row and the edit fields of the chosen points from startPoint and
   * endPoint, so both views show the same values. Latitude and longitude use the project lat/lon
   * format along their north-south or east-west axis, and height is converted from meters to the
   * project length unit.
   */
  private void refreshPointViews(boolean refreshStartPoint, boolean refreshEndPoint) {
    AngleFormat angleFormat = ProjectManager.getInstance().getLatLonFormat();
    UnitType unitType = ProjectManager.getInstance().getLengthUnit();
    if (refreshStartPoint) {
      CustomTextViewListLayout customTextViewListLayout = (CustomTextViewListLayout) findViewById(R.id.viewListLayoutStartPoint);
      customTextViewListLayout.clearValues();
      customTextViewListLayout.addDoubleTextView(TextUtil.format2("%s:%s", getString(R.string.string_lat), angleFormat.formatDirected(startPoint.x, AngleFormat.AXIS_NORTH_SOUTH)), "",
          TextUtil.format2("%s:%s", getString(R.string.string_name), startPoint.name), "");
      customTextViewListLayout.addDoubleTextView(TextUtil.format2("%s:%s", getString(R.string.string_lon), angleFormat.formatDirected(startPoint.y, AngleFormat.AXIS_EAST_WEST)), "",
          TextUtil.format2("%s:%s", getString(R.string.string_elevation), TextUtil.formatDouble(unitType.fromMeters(startPoint.z))), "");

      // The edit fields are refilled too, so switching a row to edit mode starts from the current
      // point rather than from earlier text.
      setAngleValueWithUnit(R.id.editText_StartLatitude, startPoint.x, AngleFormat.AXIS_NORTH_SOUTH);
      setAngleValueWithUnit(R.id.editText_StartLongitude, startPoint.y, AngleFormat.AXIS_EAST_WEST);
      setDistanceValue(R.id.editText_StartAltitude, startPoint.z);
    }

    if (refreshEndPoint) {
      CustomTextViewListLayout customTextViewListLayout = (CustomTextViewListLayout) findViewById(R.id.viewListLayoutEndPoint);
      customTextViewListLayout.clearValues();
      customTextViewListLayout.addDoubleTextView(TextUtil.format2("%s:%s", getString(R.string.string_lat), angleFormat.formatDirected(endPoint.x, AngleFormat.AXIS_NORTH_SOUTH)), "",
          TextUtil.format2("%s:%s", getString(R.string.string_name), endPoint.name), "");
      customTextViewListLayout.addDoubleTextView(TextUtil.format2("%s:%s", getString(R.string.string_lon), angleFormat.formatDirected(endPoint.y, AngleFormat.AXIS_EAST_WEST)), "",
          TextUtil.format2("%s:%s", getString(R.string.string_elevation), TextUtil.formatDouble(unitType.fromMeters(endPoint.z))), "");

      setAngleValueWithUnit(R.id.editText_EndLatitude, endPoint.x, AngleFormat.AXIS_NORTH_SOUTH);
      setAngleValueWithUnit(R.id.editText_EndLongitude, endPoint.y, AngleFormat.AXIS_EAST_WEST);
      setDistanceValue(R.id.editText_EndAltitude, endPoint.z);
    }
  }

}
