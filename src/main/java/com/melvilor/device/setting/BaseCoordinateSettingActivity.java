/*
 * Edits the settings a base station starts with: the start mode, the start point, the base antenna
 * height, and a start-up limit. The start point is kept as the mark beneath the antenna. The
 * antenna settings are a working copy of AntennaConfig's base antenna. The start point can come
 * from the point library, from a device survey, or from the live position; the first two return
 * through onActivityResult. OK saves the antenna, adds its height back onto the mark, and returns
 * the mode, the coordinate text and the limit under result code 998.
 */
package com.melvilor.device.setting;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;

import com.alpha.surpro.R;
import com.melvilor.base.AngleFormat;
import com.melvilor.base.AppHelper;
import com.melvilor.base.CommonBaseActivity;
import com.melvilor.base.StringSplitter;
import com.melvilor.base.TextUtil;
import com.melvilor.base.UnitType;
import com.melvilor.base.widget.CustomEditTextLayout;
import com.melvilor.base.widget.CustomInputView;
import com.melvilor.base.widget.CustomTextViewLayoutSelect;
import com.melvilor.base.widget.CustomTextViewLayoutSelectEdit;
import com.melvilor.base.widget.CustomTextViewListLayout;
import com.melvilor.coordconvert.tagBLHCoord;
import com.melvilor.device.command.DeviceCommand;
import com.melvilor.device.location.LiveLocationCache;
import com.melvilor.project.ProjectManager;
import com.melvilor.project.data.PointLibraryActivityV2;
import com.melvilor.project.data.PointMode;
import com.melvilor.project.data.ProjectDatabase;
import com.melvilor.software.settings.AntennaConfig;
import com.melvilor.software.settings.SystemConfig;
import com.melvilor.survey.record.PointRecord3;
import com.melvilor.survey.record.TextBasePointSurveyActivity;

import app.survey.config.AntennaHeight;
import app.survey.config.AntennaType;
import app.survey.config.StartUpMode;

import java.util.ArrayList;

public class BaseCoordinateSettingActivity extends CommonBaseActivity implements View.OnClickListener {
  /**
   * Defaults to SINGLE. onCreate replaces it from the BaseStartUpType extra, and the mode selector
   * keeps it current afterwards.
   */
  private StartUpMode       startMode      = StartUpMode.SINGLE;
  private String            startPointName = "";
  /**
   * Holds the mark's position, with height in meters. The antenna height is taken off when a value
   * comes in through markHeight and is added back only on OK.
   */
  private tagBLHCoord       startCoordinate = new tagBLHCoord();
  /**
   * Used only to fill the limit field when the views are built. OK reads the field, not this
   * value, so a rebuild after a configuration change shows this value again.
   */
  private double            startUpLimit = 0.0;

	/**
	 * Working copy of the base antenna's height type, height value and antenna. AntennaConfig
	 * changes only through saveAntennaSettings.
	 */
	private AntennaHeight antennaSettings = new AntennaHeight();

	private void initViews() {
  	setClickListenerById(R.id.linearLayout_Antenna, this);
    setClickListenerById(R.id.button_OK, this);

    CustomInputView customInputView = (CustomInputView)findViewById(R.id.inputViewCustom);
    if (null != customInputView) {
			// The height edits are tied to the custom input panel only when the panel exists and
			// SystemConfig is ready.
			if (SystemConfig.getInstance().isReady()) {
				bindInputView(R.id.editText_MeasureHeight, customInputView);
				bindInputView(R.id.editText_ExtendPoleLength, customInputView);
			}
		}

    // start mode select
    final CustomTextViewLayoutSelect layoutSelectModel = (CustomTextViewLayoutSelect) findViewById(R.id.layoutSelect_BaseStartMode);
    java.util.ArrayList<StartUpMode> listStartMode     = new java.util.ArrayList<StartUpMode>();
    listStartMode.add(StartUpMode.SINGLE);
    listStartMode.add(StartUpMode.REPEAT);
    listStartMode.add(StartUpMode.SMARTBASE);
    layoutSelectModel.clearItems();
    for (int i = 0; i < listStartMode.size(); ++i) {
      // Each entry's id is the mode's code, so the listener maps iValue back with
      // StartUpMode.fromCode.
      layoutSelectModel.addLabelWithId(listStartMode.get(i).getLabel(), listStartMode.get(i).getCode());
    }
    layoutSelectModel.setOnItemSelectListener(new CustomTextViewLayoutSelect.OnItemSelectListener() {
      @Override
      public void onItemSelected(View view, String sValue, int iValue) {
        startMode = StartUpMode.fromCode(iValue);
        // The start point and antenna rows show only in REPEAT mode, and the limit field only in
        // SMARTBASE. OK still returns the coordinate and the limit in every mode.
        setVisibilityById(R.id.linearLayout_StartPoint, startMode == StartUpMode.REPEAT? View.VISIBLE : View.GONE);
        setVisibilityById(R.id.linearLayout_Antenna, startMode == StartUpMode.REPEAT? View.VISIBLE : View.GONE);
				setVisibilityById(R.id.editText_StartUpLimit, startMode == StartUpMode.SMARTBASE? View.VISIBLE : View.GONE);
      }
    });


		// limit length input box
		CustomTextViewLayoutSelectEdit editStartUpLimit = (CustomTextViewLayoutSelectEdit) findViewById(R.id.editText_StartUpLimit);
		editStartUpLimit.addValueArray(new String[]{"0.02", "0.05", "0.1", "0.2", "0.3", "0.5"});
		editStartUpLimit.acceptText(TextUtil.formatDoubleAuto(startUpLimit, true));

    CustomTextViewListLayout layoutStartPoint = (CustomTextViewListLayout) findViewById(R.id.linearLayout_StartPoint);
    // Picking from the library needs an open project, while the location button on the same row is
    // set up in any case.
    if (ProjectManager.getInstance().isProjectOpened()) {
      layoutStartPoint.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          Intent intent = new Intent();
          intent.putExtra("PointLibraryMode", PointMode.MODE_SELECT_POINT.getValue());
          intent.setClass(BaseCoordinateSettingActivity.this, PointLibraryActivityV2.class);
          // The chosen point comes back through onActivityResult. For this request code, that
          // method only takes the point's name and coordinate.
          startActivityForResult(intent, R.id.button_GetLocationByLibrary);
        }
      });
    }

    // get Point from GPS
    layoutStartPoint.setOnRightClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        fillStartPointFromDevice();
      }
    });
    layoutStartPoint.setRightBackground(R.drawable.icon_location);
	}

  private void fillStartPointFromDevice() {
    // A device position is used only when the fix is recent. With a project open it is surveyed
    // into a point and returned through onActivityResult. Otherwise the live position is copied
    // directly, its altitude (the antenna's) brought down to the mark.
    if (LiveLocationCache.getInstance().isFixRecent()) {
      if (ProjectManager.getInstance().isProjectOpened()) {
        // The survey records under the base antenna, so the form's antenna is saved first.
        saveAntennaSettings();
        Intent intent = new Intent();
        intent.setClass(BaseCoordinateSettingActivity.this, TextBasePointSurveyActivity.class);
        startActivityForResult(intent, R.id.button_GetLocationByGPS);
      } else {
        startCoordinate.setLatitude(LiveLocationCache.getInstance().getLatitude());
        startCoordinate.setLongitude(LiveLocationCache.getInstance().getLongitude());
        startCoordinate.setHeight(markHeight(LiveLocationCache.getInstance().getAltitude()));

        refreshStartPointInfo();
      }
    } else {
      clearTextById(R.string.string_prompt_check_device_connection);
    }
  }

  /** The form's antenna becomes the base antenna. */
  private void saveAntennaSettings() {
		AntennaConfig.getInstance().getBaseAntenna().setHeightType(antennaSettings.getHeightType());
		AntennaConfig.getInstance().getBaseAntenna().setHeightValue(antennaSettings.getHeightValue());
		AntennaConfig.getInstance().setAntenna(antennaSettings.getAntenna());
		AntennaConfig.getInstance().save();
  }

  /** The mark's altitude under the form's antenna at {@code antennaAltitude}. */
  private double markHeight(double antennaAltitude) {
    // Takes off the calculated antenna height unless the DeviceCommand flag is enabled, in which
    // case the altitude is kept as it is. For example, an antenna at 105.20 m with a 1.80 m
    // antenna height puts the mark at 103.40 m. OK applies the inverse under the same condition.
    return antennaAltitude - (DeviceCommand.getInstance().isFlagEnabled() ? 0.0 : antennaSettings.getCalculatedHeight());
  }

  private void refreshMeasureTypeSelect() {
		setDistanceValue(R.id.editText_MeasureHeight, antennaSettings.getHeightValue());
    // The extension pole length lives in SystemConfig, not in the working copy. Its watcher writes
    // there at once, before OK is pressed.
    setDistanceValue(R.id.editText_ExtendPoleLength, SystemConfig.getInstance().getExtendPoleLength());
		setDistanceValue(R.id.textView_AntennaHeight, antennaSettings.getCalculatedHeight());

		final CustomTextViewLayoutSelect layoutSelect = (CustomTextViewLayoutSelect) findViewById(R.id.layoutSelect_MeasureType);
		layoutSelect.clearItems();

		// The selector is rebuilt from the types the working copy offers, each keyed by its code.
		ArrayList<AntennaType>	typeList		= antennaSettings.getAvailableTypes();
		for (int i = 0; i < typeList.size(); i++) {
			AntennaType type = typeList.get(i);
			layoutSelect.addLabelWithId(type.getLabel(), type.getCode());
		}
		layoutSelect.setOnItemSelectListener(new CustomTextViewLayoutSelect.OnItemSelectListener() {
			@Override
			public void onItemSelected(View view, String sValue, int iValue) {
				antennaSettings.setHeightType(AntennaType.fromCode(iValue));
        // The extension pole field shows only for AltimetryTablet, and the displayed antenna
        // height is recomputed for the new type.
        setVisibilityById(R.id.editText_ExtendPoleLength, antennaSettings.getHeightType() == AntennaType.AltimetryTablet? View.VISIBLE : View.GONE);
				setDistanceValue(R.id.textView_AntennaHeight, antennaSettings.getCalculatedHeight());
			}
		});

		// Selection happens after the listener is attached, and it shows the stored type as
		// selected.
		layoutSelect.selectById(antennaSettings.getHeightType().getCode());
	}

  private void refreshStartPointInfo() {
    final CustomTextViewLayoutSelect layoutSelectModel = (CustomTextViewLayoutSelect) findViewById(R.id.layoutSelect_BaseStartMode);

    layoutSelectModel.selectById(startMode.getCode());

    CustomTextViewListLayout layoutStartPoint = (CustomTextViewListLayout) findViewById(R.id.linearLayout_StartPoint);
    // The rows are cleared and rebuilt on each call, so repeated refreshes do not add rows on top
    // of the old ones.
    layoutStartPoint.clearValues();

    // The name row appears only after a point record has supplied a name.
    if (!startPointName.isEmpty()) {
      layoutStartPoint.addTextView(getString(R.string.string_name), startPointName);
    }

    UnitType      unitType   = ProjectManager.getInstance().getLengthUnit();
    AngleFormat   angleUnit  = ProjectManager.getInstance().getAngleFormat();
    layoutStartPoint.addTextView(getString(R.string.string_latitude), angleUnit.formatDirected(startCoordinate.getLatitude(), AngleFormat.AXIS_NORTH_SOUTH));
    layoutStartPoint.addTextView(getString(R.string.string_longitude), angleUnit.formatDirected(startCoordinate.getLongitude(), AngleFormat.AXIS_EAST_WEST));

    // Height is stored in meters and converted to the project's length unit only for display.
    layoutStartPoint.addTextView(getString(R.string.string_altitude), TextUtil.formatDouble(unitType.fromMeters(startCoordinate.getHeight())));
  }

	@Override
	public void finish() {

    // 如果数字输入面板显示,点击back键就先隐藏数字输入
	  View inputView = findViewById(R.id.inputViewCustom);
		if (null != inputView) {
			if (inputView.getVisibility() == View.VISIBLE) {
				inputView.setVisibility(View.GONE);
				return;
			}
		}

	  super.finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Handles both the library pick and the device survey. A result without ObjectID is looked
		// up as -1.
		if (998 != resultCode || null == data)
			return;

		PointRecord3 pointRecord = ProjectDatabase.getInstance().getPoint(data.getLongExtra("ObjectID", -1));
		if (null == pointRecord)
			return;

		tagBLHCoord   headBLH = pointRecord.getCoord();

		// get name of start point
		startPointName = pointRecord.name;
		// Only a device survey with a survey record carries antenna data. Its values replace the
		// working copy, and the selector is rebuilt so the shown height matches.
		if (R.id.button_GetLocationByGPS == requestCode && null != pointRecord.surveyRecord) {
			antennaSettings.setHeightType(pointRecord.surveyRecord.getProjectionType());
			antennaSettings.setHeightValue(pointRecord.surveyRecord.getGeoidHeight());
			antennaSettings.setAntenna(pointRecord.surveyRecord
        .getCoordSystem());
			refreshMeasureTypeSelect();
		}

		if (null != headBLH) {
      // The record's coordinate is copied as it is, without the antenna adjustment that markHeight
      // applies to live and intent positions.
      startCoordinate.copyFrom(headBLH);

			refreshStartPointInfo();
    }
	}

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.button_OK: {
				saveAntennaSettings();

        tagBLHCoord coordStart = new tagBLHCoord();
        coordStart.copyFrom(startCoordinate);
				// Turns the mark back into an antenna altitude using the form's current antenna.
				// For example, a mark at 103.40 m with a 1.80 m antenna height returns 105.20 m.
				// With the DeviceCommand flag enabled, the height is returned unchanged.
				coordStart.setHeight(startCoordinate.getHeight() + (DeviceCommand.getInstance().isFlagEnabled() ? 0.0 : antennaSettings.getCalculatedHeight()));

        Intent intent = new Intent();
				intent.putExtra("BaseStartUpType", startMode.getCode());
				intent.putExtra("StartCoordinate", coordStart.toString());
        // The limit is read from the field at this moment.
        intent.putExtra("StartUpLimit", getDoubleValueById(R.id.editText_StartUpLimit));
				// The input panel must be hidden first: otherwise finish would only hide a visible
				// panel and return, leaving the activity open.
				setVisibilityById(R.id.inputViewCustom, View.GONE);
        setResult(998, intent);
        finish();
      }
        break;
      default:
        break;
    }
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);

    // The layout is rebuilt under the configured locale and refilled from the fields, which hold
    // the state across the rebuild. The watchers are bound again because the views are new.
    SystemConfig.getInstance().getLanguageType().applyLocale(this);

    setContentView(R.layout.activity_base_coordinate_set);

		setTitleText(startMode.getLabel());

		initViews();

		refreshStartPointInfo();

		refreshMeasureTypeSelect();

		bindHeightWatchers();
  }

  private boolean bindHeightWatchers() {
		((CustomEditTextLayout)findViewById(R.id.editText_MeasureHeight)).addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}

			@Override
			public void afterTextChanged(Editable s) {
				// Typing updates the working copy at once and refreshes the computed antenna
				// height shown next to it.
				double heightValue = getConvertedValueById(R.id.editText_MeasureHeight);
				antennaSettings.setHeightValue(heightValue);
				setDistanceValue(R.id.textView_AntennaHeight, antennaSettings.getCalculatedHeight());
			}
		});

    ((CustomEditTextLayout)findViewById(R.id.editText_ExtendPoleLength)).addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {}

      @Override
      public void afterTextChanged(Editable s) {
        double heightValue = getConvertedValueById(R.id.editText_ExtendPoleLength);
        SystemConfig.getInstance().setExtendPoleLength(heightValue);
        setDistanceValue(R.id.textView_AntennaHeight, antennaSettings.getCalculatedHeight());
      }
    });
    return true;
	}

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_base_coordinate_set);
    // A missing mode falls back to SINGLE.
    startMode = StartUpMode.fromCode(getIntent().getIntExtra("BaseStartUpType", StartUpMode.SINGLE.getCode()));
    setTitleText(startMode.getLabel());

    startUpLimit = getIntent().getDoubleExtra("StartUpLimit", 0.0);

		// The working copy starts from the saved base antenna.
		antennaSettings.setHeightType(AntennaConfig.getInstance().getBaseAntenna().getHeightType());
		antennaSettings.setHeightValue(AntennaConfig.getInstance().getBaseAntenna().getHeightValue());
    antennaSettings.setAntenna(AntennaConfig.getInstance().getAntenna());

    // The coordinate arrives as latitude, longitude and antenna altitude separated by commas. The
    // third value is turned into the mark's height.
    String sValue = getIntent().getStringExtra("StartCoordinate");
    StringSplitter splitter = new StringSplitter();
    splitter.split(sValue, ",");
    startCoordinate.setLatitude(splitter.getDouble(0));
    startCoordinate.setLongitude(splitter.getDouble(1));
		startCoordinate.setHeight(markHeight(splitter.getDouble(2)));

		initViews();

		refreshStartPointInfo();

		refreshMeasureTypeSelect();

		// The watchers are attached last, after refreshMeasureTypeSelect has filled the height
		// fields, so they do not see that initial fill.
		bindHeightWatchers();
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // a device key fetches the start point while the start point list is shown
    if (AppHelper.isKnownDeviceCode(keyCode)) {
      CustomTextViewListLayout layoutStartPoint = (CustomTextViewListLayout) findViewById(R.id.linearLayout_StartPoint);
      if (layoutStartPoint.getVisibility() == View.VISIBLE) {
        // Returning true keeps the key from reaching the default handling.
        fillStartPointFromDevice();
        return true;
      }
    }
    return super.onKeyDown(keyCode, event);
  }
}
