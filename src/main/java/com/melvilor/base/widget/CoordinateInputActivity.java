/*
 * Collects one point coordinate in one of three forms (north/east/height,
 * latitude/longitude/altitude or X/Y/Z) and hands it back to the caller as a result with code 998.
 * The launching intent sets which forms may be chosen, which one starts checked, its starting
 * values and whether a point name is asked for. A point can also be filled in from the point
 * library or the stakeout map; either returned value goes through the same OK path that validates
 * it and builds the result. Closing first hides the custom input view, so results are sent only
 * after that view is set to GONE.
 */
package com.melvilor.base.widget;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import com.alpha.surpro.R;
import com.melvilor.base.AngleFormat;
import com.melvilor.base.CommonBaseActivity;
import com.melvilor.base.NumberParser;
import com.melvilor.base.TextUtil;
import com.melvilor.coordconvert.CoordType;
import com.melvilor.coordconvert.tagBLHCoord;
import com.melvilor.coordconvert.tagNEhCoord;
import com.melvilor.coordconvert.tagXYZCoord;
import com.melvilor.project.data.PointLibraryActivityV2;
import com.melvilor.project.data.PointMode;
import com.melvilor.project.data.ProjectDatabase;
import com.melvilor.setting.coordsystem.CoordSystemManager2;
import com.melvilor.software.settings.SystemConfig;
import com.melvilor.survey.MainCadStakeoutActivity_Map;
import com.melvilor.survey.WorkMode;
import com.melvilor.survey.record.PointRecord3;

public class CoordinateInputActivity extends CommonBaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);

    SystemConfig.getInstance().getLanguageType().applyLocale(this);

    setContentView(R.layout.activity_coordinate_input);

    // Must run after every setContentView so the north and east fields keep the same layout order
    // as in onCreate.
    exchangeViewsById(R.id.editText_North, R.id.editText_East);

    // 初始化界面
    initInputViews();
  }

  @Override
  public void finish() {
    // A back or close while the custom input view is showing only hides it; the next call really
    // finishes.
    View view = findViewById(R.id.inputViewCustom);
    if (view != null) {
        if (view.getVisibility() == View.VISIBLE) {
            view.setVisibility(View.GONE);
            return;
        }
    }

    super.finish();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_coordinate_input);

    exchangeViewsById(R.id.editText_North, R.id.editText_East);

    // 初始化界面
    initInputViews();
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    // Only results sent with code 998 are used; the same code is what this activity sends to its
    // own caller.
    if (resultCode != 998) {
      return;
    }

    switch (requestCode) {
      case R.id.linearLayout_Coordinate:
        if (data != null) {
          // A non-negative ObjectID means the point library returned a stored point; otherwise the
          // result came from the map and holds the coordinate itself.
          long nPointID = data.getLongExtra("ObjectID", -1);
          if (nPointID >= 0) {
            PointRecord3 point = ProjectDatabase.getInstance().getPoint(nPointID);
            if (point == null) {
              return;
            }

            // 设置点名
            setTextById(R.id.editText_Name, point.name);

            // The type is read from the radio buttons; XYZ is used when neither the NEH nor the
            // BLH button is checked.
            CoordType coordType = CoordType.TYPE_COORD_XYZ;
            if (((RadioButton) findViewById(R.id.radioButton_Neh)).isChecked()) {
              coordType = CoordType.TYPE_COORD_NEH;
            } else if( ((RadioButton) findViewById(R.id.radioButton_BLH)).isChecked()) {
              coordType = CoordType.TYPE_COORD_BLH;
            }
            if (coordType == CoordType.TYPE_COORD_NEH) {
              tagNEhCoord coord = point.getNehCoord();
              setDistanceValue(R.id.editText_North, coord.getNorth());
              setDistanceValue(R.id.editText_East, coord.getEast());
              setDistanceValue(R.id.editText_Elevation, coord.getHeight());
            } else {
              // BLH and XYZ both start from the stored geodetic coordinate; XYZ is derived from
              // it.
              tagBLHCoord coord = point.getCoord();
              if (coordType == CoordType.TYPE_COORD_BLH) {
                setAngleValueWithUnit(R.id.editText_Latitude, coord.getLatitude(), AngleFormat.AXIS_NORTH_SOUTH);
                setAngleValueWithUnit(R.id.editText_Longitude, coord.getLongitude(), AngleFormat.AXIS_EAST_WEST);
                setDistanceValue(R.id.editText_Altitude, coord.getHeight());
              } else {
                // One-element arrays act as out-parameters for blhToXyz.
                double[] x = new double[1];
                double[] y = new double[1];
                double[] z = new double[1];
                NumberParser.blhToXyz(coord.getLatitude(), coord.getLongitude(), coord.getHeight(), x, y, z);

                setDistanceValue(R.id.editText_X, x[0]);
                setDistanceValue(R.id.editText_Y, y[0]);
                setDistanceValue(R.id.editText_Z, z[0]);
              }
            }

            // 触发确认按键
            onClick(findViewById(R.id.button_OK));
          } else {
            // The map result is passed on as NEH without the range check, whatever type is checked
            // on screen.
            Intent intent = new Intent();
            intent.putExtra("CoordinateType", CoordType.TYPE_COORD_NEH.getValue());
            intent.putExtra("PointName", getTextById(R.id.editText_Name));
            intent.putExtra("Position", getIntent().getIntExtra("Position", -1));

            intent.putExtra("PointNorth", data.getDoubleExtra("PointNorth", 0.0));
            intent.putExtra("PointEast", data.getDoubleExtra("PointEast", 0.0));
            intent.putExtra("PointHeight", data.getDoubleExtra("PointHeight", 0.0));

            // Hiding the input view first lets the overridden finish close the activity instead of
            // only hiding it.
            setVisibilityById(R.id.inputViewCustom, View.GONE);
            setResult(998, intent);
            finish();
          }
        }
        break;

      default:
        break;
    }
  }

  private void initInputViews() {
    setClickListenerById(R.id.button_OK, this);

    CustomInputView customInputView = (CustomInputView) findViewById(R.id.inputViewCustom);
    if (customInputView != null) {
      // Fields are tied to the custom input view only once the system configuration is ready.
      if (SystemConfig.getInstance().isReady()) {
        bindInputView(R.id.editText_Name, customInputView);
        bindInputView(R.id.editText_Latitude, customInputView);
        bindInputView(R.id.editText_Longitude, customInputView);
        bindInputView(R.id.editText_Altitude, customInputView);
        bindInputView(R.id.editText_North, customInputView);
        bindInputView(R.id.editText_East, customInputView);
        bindInputView(R.id.editText_Elevation, customInputView);
        bindInputView(R.id.editText_X, customInputView);
        bindInputView(R.id.editText_Y, customInputView);
        bindInputView(R.id.editText_Z, customInputView);
      }
    }

    // The right button of this row opens the point library; its result comes back under this row's
    // id.
    CustomTextViewListLayout customLayout = ((CustomTextViewListLayout) findViewById(R.id.linearLayout_Coordinate));
    customLayout.setValueVisibility(View.GONE);
    customLayout.setOnRightClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Intent intent = new Intent();
        intent.putExtra("PointLibraryMode", PointMode.MODE_SELECT_POINT.getValue());

        intent.setClass(CoordinateInputActivity.this, PointLibraryActivityV2.class);
        startActivityForResult(intent, R.id.linearLayout_Coordinate);
      }
    });

    // Bit mask of allowed forms: 1 NEH, 2 BLH, 4 XYZ, default 1. For example, 3 shows the NEH and
    // BLH buttons and the radio group, while 4 shows only XYZ and hides the group.
    int nCoordType = getIntent().getIntExtra("VaildCoordType", 1);

    setVisibilityById(R.id.radioButton_Neh, (nCoordType & 1) > 0 ? View.VISIBLE : View.GONE);
    setVisibilityById(R.id.radioButton_BLH, (nCoordType & 2) > 0 ? View.VISIBLE : View.GONE);
    setVisibilityById(R.id.radioButton_XYZ, (nCoordType & 4) > 0 ? View.VISIBLE : View.GONE);

    // With a single allowed form there is nothing to choose, so the group is hidden.
    setVisibilityById(R.id.layout_RadioGroup, (nCoordType == 1 || nCoordType == 2 || nCoordType == 4) ? View.GONE : View.VISIBLE);
    // Picking a point from the map is offered only when NEH is the sole allowed form.
    if (nCoordType == 1) {
      customLayout.setFunc2Background(R.drawable.icon_menu_select_point);

      customLayout.setOnFunc2ClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View v) {
          Intent intent = new Intent();
          intent.putExtra("SurveyWordModeId", WorkMode.WORK_MODE_SELECT_POINT.getCode());
          intent.setClass(CoordinateInputActivity.this, MainCadStakeoutActivity_Map.class);
          startActivityForResult(intent, R.id.linearLayout_Coordinate);
        }
      });
    }

    // 输入名称
    setVisibilityById(R.id.editText_Name, getIntent().getBooleanExtra("InputName", false) ? View.VISIBLE : View.GONE);
    // The checked-change listeners are set before setChecked below, so the initial check shows the
    // matching fields.
    setTextById(R.id.editText_Name, getIntent().getStringExtra("PointName"));
    ((RadioButton) findViewById(R.id.radioButton_Neh)).setOnCheckedChangeListener(this);
    ((RadioButton) findViewById(R.id.radioButton_BLH)).setOnCheckedChangeListener(this);
    ((RadioButton) findViewById(R.id.radioButton_XYZ)).setOnCheckedChangeListener(this);

    // The starting form defaults to NEH when the intent gives no type.
    CoordType coordType = CoordType.fromValue(getIntent().getIntExtra("CoordinateType", CoordType.TYPE_COORD_NEH.getValue()));
    switch (coordType) {
      case TYPE_COORD_NEH:
        ((RadioButton) findViewById(R.id.radioButton_Neh)).setChecked(true);

        // 显示当前北坐标
        double north = getIntent().getDoubleExtra("PointNorth", 0.0);
        double east = getIntent().getDoubleExtra("PointEast", 0.0);
        double height = getIntent().getDoubleExtra("PointHeight", 0.0);

        // A point whose three values add up, in absolute terms, to no more than 0.0001 counts as
        // empty and leaves the fields as laid out; for example 0, 0, 0.00005 is not shown.
        if (Math.abs(north) + Math.abs(east) + Math.abs(height) > 0.0001) {
          setDistanceValue(R.id.editText_North, north);
          setDistanceValue(R.id.editText_East, east);
          setDistanceValue(R.id.editText_Elevation, height);
        }
        break;

      case TYPE_COORD_BLH:
        ((RadioButton) findViewById(R.id.radioButton_BLH)).setChecked(true);

        double latitude = getIntent().getDoubleExtra("Latitude", 0.0);
        double longitude = getIntent().getDoubleExtra("Longitude", 0.0);
        double altitude = getIntent().getDoubleExtra("Altitude", 0.0);

        if (Math.abs(latitude) + Math.abs(longitude) + Math.abs(altitude) > 0.0001) {
          setAngleValueWithUnit(R.id.editText_Latitude, latitude, AngleFormat.AXIS_NORTH_SOUTH);
          setAngleValueWithUnit(R.id.editText_Longitude, longitude, AngleFormat.AXIS_EAST_WEST);
          setDistanceValue(R.id.editText_Altitude, altitude);
        }
        break;

      case TYPE_COORD_XYZ:
        ((RadioButton) findViewById(R.id.radioButton_XYZ)).setChecked(true);

        double x = getIntent().getDoubleExtra("X", 0.0);
        double y = getIntent().getDoubleExtra("Y", 0.0);
        double z = getIntent().getDoubleExtra("Z", 0.0);

        if (Math.abs(x) + Math.abs(y) + Math.abs(z) > 0.0001) {
          setDistanceValue(R.id.editText_X, x);
          setDistanceValue(R.id.editText_Y, y);
          setDistanceValue(R.id.editText_Z, z);
        }
        break;

      default:
        break;
    }
  }

  @Override
  public void onClick(View v) {

    // Builds the result from the visible form; any failed check leaves the activity open.
    if (v.getId() == R.id.button_OK) {
      // The name is checked only when the caller asked for one.
      if (getIntent().getBooleanExtra("InputName", false)) {
        // 判断点名是否为空
        String pointName = getTextById(R.id.editText_Name);
        if (pointName == null || pointName.isEmpty()) {
          clearTextById(R.string.string_prompt_input_name_null);
          return;
        }
    
        if (TextUtil.containsIllegalChar(pointName)) {
          clearTextById(R.string.string_prompt_name_error);
          return;
        }
      }

      CoordType coordType = CoordType.TYPE_COORD_XYZ;
      if (((RadioButton) findViewById(R.id.radioButton_Neh)).isChecked()) {
        coordType = CoordType.TYPE_COORD_NEH;
      } else if( ((RadioButton) findViewById(R.id.radioButton_BLH)).isChecked()) {
        coordType = CoordType.TYPE_COORD_BLH;
      }

      Intent intent = new Intent();
      intent.putExtra("CoordinateType", coordType.getValue());
      intent.putExtra("PointName", getTextById(R.id.editText_Name));
      intent.putExtra("Position", getIntent().getIntExtra("Position", -1));
      if (coordType == CoordType.TYPE_COORD_NEH) {
        // The grid values are converted only to check that they map to a valid position; the
        // result still carries the values as entered.
        tagBLHCoord pointBLH = CoordSystemManager2.getInstance().nehToBlh(getConvertedValueById(R.id.editText_North),
                                                                getConvertedValueById(R.id.editText_East),
                                                                getConvertedValueById(R.id.editText_Elevation));

        // Accepted range is latitude −90 to 90 and longitude −180 to 360; anything else is
        // rejected with an error prompt.
        if (pointBLH.getLatitude() < -90.0 || pointBLH.getLatitude() > 90.0 || pointBLH.getLongitude() < -180.0 || pointBLH.getLongitude() > 360.0) {
          clearTextById(R.string.string_prompt_input_value_error);
          return;
        }

        intent.putExtra("PointNorth", getConvertedValueById(R.id.editText_North));
        intent.putExtra("PointEast", getConvertedValueById(R.id.editText_East));
        intent.putExtra("PointHeight", getConvertedValueById(R.id.editText_Elevation));

      } else if (coordType == CoordType.TYPE_COORD_BLH) {
        // Angles are checked for validity before they are read.
        if (!isAngleValid(R.id.editText_Latitude) || !isAngleValid(R.id.editText_Longitude)) {
          clearTextById(R.string.string_prompt_input_value_error);
          return;
        }
        
        intent.putExtra("Latitude", getAngleValue(R.id.editText_Latitude));
        intent.putExtra("Longitude", getAngleValue(R.id.editText_Longitude));
        intent.putExtra("Altitude", getConvertedValueById(R.id.editText_Altitude));

      } else if (coordType == CoordType.TYPE_COORD_XYZ) {
        // XYZ is checked the same way, by converting to latitude and longitude first.
        tagXYZCoord pointXYZ= new tagXYZCoord();
        pointXYZ.setX(getConvertedValueById(R.id.editText_X));
        pointXYZ.setY(getConvertedValueById(R.id.editText_Y));
        pointXYZ.setZ(getConvertedValueById(R.id.editText_Z));

        tagBLHCoord pointBLH = CoordSystemManager2.getInstance().xyzToBlh(pointXYZ);
        if (pointBLH.getLatitude() < -90.0 || pointBLH.getLatitude() > 90.0 || pointBLH.getLongitude() < -180.0 || pointBLH.getLongitude() > 360.0) {
          clearTextById(R.string.string_prompt_input_value_error);
          return;
        }

        intent.putExtra("X", getConvertedValueById(R.id.editText_X));
        intent.putExtra("Y", getConvertedValueById(R.id.editText_Y));
        intent.putExtra("Z", getConvertedValueById(R.id.editText_Z));
      }
  
      // Must precede finish, or the overridden finish would only hide this view and the activity
      // would stay open.
      setVisibilityById(R.id.inputViewCustom, View.GONE);
  
      // The result goes out with code 998.
      setResult(998, intent);
  
      finish();
    }
  }

  @Override
  public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    // Only the event of the newly checked button changes the layout; the unchecked event is
    // ignored.
    if (!isChecked) {
      return;
    }

    // Shows the three fields of the checked form and hides the other six.
    setVisibilityById(R.id.editText_North, buttonView.getId() == R.id.radioButton_Neh ? View.VISIBLE : View.GONE);
    setVisibilityById(R.id.editText_East, buttonView.getId() == R.id.radioButton_Neh ? View.VISIBLE : View.GONE);
    setVisibilityById(R.id.editText_Elevation, buttonView.getId() == R.id.radioButton_Neh ? View.VISIBLE : View.GONE);

    setVisibilityById(R.id.editText_Latitude, buttonView.getId() == R.id.radioButton_BLH ? View.VISIBLE : View.GONE);
    setVisibilityById(R.id.editText_Longitude, buttonView.getId() == R.id.radioButton_BLH ? View.VISIBLE : View.GONE);
    setVisibilityById(R.id.editText_Altitude, buttonView.getId() == R.id.radioButton_BLH ? View.VISIBLE : View.GONE);

    setVisibilityById(R.id.editText_X, buttonView.getId() == R.id.radioButton_XYZ ? View.VISIBLE : View.GONE);
    setVisibilityById(R.id.editText_Y, buttonView.getId() == R.id.radioButton_XYZ ? View.VISIBLE : View.GONE);
    setVisibilityById(R.id.editText_Z, buttonView.getId() == R.id.radioButton_XYZ ? View.VISIBLE : View.GONE);
  }
}
