/*
 * Works out a north/east/height offset between a GNSS point (latitude, longitude, height) and a
 * known grid point (north, east, height). It first converts the GNSS point to grid coordinates,
 * using either the coordinate-system parameters passed in the intent or the current ones, with a
 * fresh correction parameter. Points arrive in onActivityResult from the point library, map
 * selection or text survey. Each arrival refreshes its panel and, outside edit mode, recalculates.
 * The offset is returned to the caller with result code 998, and the edit-mode flag is saved to
 * SoftwareSettings on exit.
 */
package com.melvilor.setting.coordsystem;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;

import com.alpha.surpro.R;
import com.melvilor.base.AppHelper;
import com.melvilor.base.AngleFormat;
import com.melvilor.base.CommonBaseActivity;
import com.melvilor.base.TextUtil;
import com.melvilor.base.UnitType;
import com.melvilor.base.widget.CustomInputView;
import com.melvilor.base.widget.CustomTextViewListLayout;
import com.melvilor.coordconvert.CCoordinateConvert;
import com.melvilor.coordconvert.tagBLHCoord;
import com.melvilor.coordconvert.tagCoordinateSystemParameter;
import com.melvilor.coordconvert.tagCorrectParameter;
import com.melvilor.coordconvert.tagNEhCoord;
import com.melvilor.device.command.DeviceLinkManager;
import com.melvilor.project.ProjectManager;
import com.melvilor.project.data.PointLibraryActivityV2;
import com.melvilor.project.data.PointMode;
import com.melvilor.project.data.ProjectDatabase;
import com.melvilor.setting.correct.BaseCorrectCalculateResultActivity;
import com.melvilor.software.settings.SoftwareSettings;
import com.melvilor.software.settings.SystemConfig;
import com.melvilor.splash.MenuType;
import com.melvilor.survey.MainCadStakeoutActivity_Map;
import com.melvilor.survey.WorkMode;
import com.melvilor.survey.record.PointRecord3;
import com.melvilor.survey.record.TextPointSurveyActivity;

/**
 * State is held in the point fields plus offsetCoord, which stays null until a calculation gets
 * past its empty-point check.
 */
public class CorrectParameterCalculateActivity extends CommonBaseActivity implements OnClickListener {
	/**
	 * 坐标转换计算器.
	 */
	private CCoordinateConvert coordinateConvert = new CCoordinateConvert();

	/**
	 * 编辑已知坐标点坐标.
	 */
	private boolean editMode = false;

	/**
	 * GNSS点点名.
	 */
	public String gnssPointName = "";

	/**
	 * GNSS点坐标.
	 */
	public tagBLHCoord gnssPointCoord = new tagBLHCoord();
	
	/**
	 * 已知点点名.
	 */
	public String knownPointName = "";
	
	/**
	 * 已知点坐标.
	 */
	public tagNEhCoord knownPointCoord = new tagNEhCoord();

	/**
	 * 移动偏差值坐标.
	 */
	private tagNEhCoord offsetCoord = null;
	
	/**
	 * Wires every view of the inflated layout, so it must run after each setContentView;
	 * onConfigurationChanged calls it again after re-inflating.
	 */
	private void initViews()
	{
    	setVisibilityById(R.id.button_Clear, View.GONE);    	
        setClickListenerById(R.id.button_OK, this);
        setClickListenerById(R.id.button_Calculate, this);


		setTitleText(getString(R.string.main_menu_adjust_convert));
		
		//自定义输入键盘
		CustomInputView inputViewCustom = (CustomInputView)findViewById(R.id.inputViewCustom);
		// The custom keyboard is bound only when the layout contains it and SystemConfig reports
		// ready; otherwise the editors use the default input.
		if(null != inputViewCustom && SystemConfig.getInstance().isReady())
		{
			bindInputView(R.id.editText_Name, inputViewCustom);			
			bindInputView(R.id.editText_North, inputViewCustom);
			bindInputView(R.id.editText_East, inputViewCustom);
			bindInputView(R.id.editText_Elevation, inputViewCustom);
        }
		
		//坐标转换
		String strParameter = getIntent().getStringExtra("CoordinateSystemParameter");
		tagCoordinateSystemParameter coordinateSystem = null;
		// A non-empty parameter string in the intent takes precedence; otherwise the current
		// system from CoordSystemManager2 is used.
		if(strParameter != null && !strParameter.isEmpty())
		{
			coordinateSystem = new tagCoordinateSystemParameter();
			coordinateSystem.fromString(strParameter);
		}
		else
		{					
			coordinateSystem = CoordSystemManager2.getInstance().getCoordinateSystemParameter();
		}
		
		// Replaces whatever correction the parameters held with a new default one before the
		// converter gets them, so offsets are measured against that default correction rather than
		// an existing one.
		coordinateSystem.setCorrectParameter(new tagCorrectParameter());
		coordinateConvert.setCoordinateSystemParameter(coordinateSystem);	
		
		// In select-only mode the OK button and result panel are hidden; calculateCorrect then
		// sees the result panel as GONE and opens the separate result screen instead.
		setVisibilityById(R.id.button_OK, isSelectOnlyMode() ? View.GONE : View.VISIBLE);
		setVisibilityById(R.id.linearLayout_Result, isSelectOnlyMode() ? View.GONE : View.VISIBLE);

		//GNSS点
		CustomTextViewListLayout textViewListLayoutGnssPoint = (CustomTextViewListLayout)findViewById(R.id.linearLayout_GnssPoint);
		// In select-only mode only the right icon opens the point library; otherwise a click
		// anywhere on the row does.
		if(isSelectOnlyMode())
		{
			textViewListLayoutGnssPoint.setRightBackground(R.drawable.icon_list_select);
			textViewListLayoutGnssPoint.setOnRightClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.putExtra("PointLibraryMode",  PointMode.MODE_SELECT_SURVEY_POINT.getValue());
					intent.setClass(CorrectParameterCalculateActivity.this, PointLibraryActivityV2.class);
					// The layout id doubles as the request code, which is how onActivityResult
					// tells GNSS-point results from known-point results.
					startActivityForResult(intent, R.id.linearLayout_GnssPoint);		
				}
			});
		}
		else
		{
			textViewListLayoutGnssPoint.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.putExtra("PointLibraryMode",  PointMode.MODE_SELECT_SURVEY_POINT.getValue());
					intent.setClass(CorrectParameterCalculateActivity.this, PointLibraryActivityV2.class);
					startActivityForResult(intent, R.id.linearLayout_GnssPoint);		
				}
			});
		}
		
		textViewListLayoutGnssPoint.setFuncBackground(R.drawable.icon_location);
		// The function icon starts a text-mode survey whose returned point also comes back under
		// the GNSS request code.
		textViewListLayoutGnssPoint.setOnFuncClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startTextPointSurvey();			
			}
		});

		textViewListLayoutGnssPoint.setFunc2Background(R.drawable.icon_menu_select_point);
		// Map selection for the GNSS point uses WORK_MODE_SELECT_POINT, while the known point
		// below uses WORK_MODE_SELECT_MAP_POINT.
		textViewListLayoutGnssPoint.setOnFunc2ClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
    			Intent intent = new Intent();
    			intent.putExtra("SurveyWordModeId", WorkMode.WORK_MODE_SELECT_POINT.getCode());
    			intent.setClass(CorrectParameterCalculateActivity.this, MainCadStakeoutActivity_Map.class);
    			startActivityForResult(intent, R.id.linearLayout_GnssPoint);	
            }
        });

		
		//已知点
		final CustomTextViewListLayout textViewListLayoutKnownPoint = (CustomTextViewListLayout)findViewById(R.id.linearLayout_KnownPoint);
		textViewListLayoutKnownPoint.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("PointLibraryMode",  PointMode.MODE_SELECT_CONTROL_POINT.getValue());
				intent.setClass(CorrectParameterCalculateActivity.this, PointLibraryActivityV2.class);
				startActivityForResult(intent, R.id.linearLayout_KnownPoint);		
			}
		});

		// Outside select-only mode the right icon toggles edit mode, swapping the value display
		// for the four editors and showing the Calculate button only while editing.
		textViewListLayoutKnownPoint.setOnRightClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(isSelectOnlyMode())
				{
					Intent intent = new Intent();
					intent.putExtra("PointLibraryMode",  PointMode.MODE_SELECT_CONTROL_POINT.getValue());
					intent.setClass(CorrectParameterCalculateActivity.this, PointLibraryActivityV2.class);
					startActivityForResult(intent, R.id.linearLayout_KnownPoint);		
				}
				else
				{
					editMode = !editMode;
					
					CustomTextViewListLayout textViewListLayout = (CustomTextViewListLayout)findViewById(R.id.linearLayout_KnownPoint);

					textViewListLayout.setRightBackground(editMode? R.drawable.icon_select : R.drawable.icon_edit);
					textViewListLayout.setValueVisibility(editMode ? View.GONE : View.VISIBLE);			
					
					setVisibilityById(R.id.button_Calculate, editMode ? View.VISIBLE : View.GONE);
					
					setVisibilityById(R.id.editText_Name, editMode ? View.VISIBLE : View.GONE);
					setVisibilityById(R.id.editText_North, editMode ? View.VISIBLE : View.GONE);
					setVisibilityById(R.id.editText_East, editMode ? View.VISIBLE : View.GONE);
					setVisibilityById(R.id.editText_Elevation, editMode ? View.VISIBLE : View.GONE);
				}
			}
		});

		textViewListLayoutKnownPoint.setFunc2Background(R.drawable.icon_menu_select_point);
		textViewListLayoutKnownPoint.setOnFunc2ClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("SurveyWordModeId", WorkMode.WORK_MODE_SELECT_MAP_POINT.getCode());
				intent.setClass(CorrectParameterCalculateActivity.this, MainCadStakeoutActivity_Map.class);
				startActivityForResult(intent, R.id.linearLayout_KnownPoint);
			}
		});

		// Applies the initial editMode with the same visibility rules the toggle uses, so a
		// re-inflated layout matches the current mode.
		textViewListLayoutKnownPoint.setRightBackground(editMode? R.drawable.icon_select : R.drawable.icon_edit);
		textViewListLayoutKnownPoint.setValueVisibility(editMode ? View.GONE : View.VISIBLE);	
		
		setVisibilityById(R.id.button_Calculate, editMode ? View.VISIBLE : View.GONE);
		setVisibilityById(R.id.editText_Name, editMode ? View.VISIBLE : View.GONE);
		setVisibilityById(R.id.editText_North, editMode ? View.VISIBLE : View.GONE);
		setVisibilityById(R.id.editText_East, editMode ? View.VISIBLE : View.GONE);
		setVisibilityById(R.id.editText_Elevation, editMode ? View.VISIBLE : View.GONE);
		
		// Runs after the edit/select icon was set above, so select-only mode always ends with the
		// list icon.
		if(isSelectOnlyMode())
		{
			textViewListLayoutKnownPoint.setRightBackground(R.drawable.icon_list_select);				
		}
	}

    /**
     * Read on each call from the app config, not cached.
     */
    private boolean isSelectOnlyMode() {
		return AppHelper.getConfig().usesPointListSelect();
	}

	/**
	 * Result code 998 is set even when offsetCoord is null; the caller then gets an intent with no
	 * offset extras.
	 */
	private void finishWithOffset()
    {
    		Intent intent = new Intent();

		if (null != offsetCoord) 
		{
			intent.putExtra("OffsetNorth", offsetCoord.getNorth());
			intent.putExtra("OffsetEast", offsetCoord.getEast());
			intent.putExtra("OffsetHeight", offsetCoord.getHeight());			
		}
		
		// Hiding the keyboard first matters: the overridden finish() only hides a visible keyboard
		// and returns, so without this the screen would stay open.
		setVisibilityById(R.id.inputViewCustom, View.GONE);

		setResult(998, intent);
		finish();    	    	
    }
	
    /**
     * The offset is known minus converted GNSS, per axis, in meters; display values are converted
     * to the project length unit only when shown.
     */
    private void calculateCorrect() 
	{
		//偏差值
		offsetCoord = null;

		// In edit mode the typed values replace the known point before calculating, and
		// refreshDisplay echoes them back into the panel and editors.
		if (editMode) 
		{
			knownPointName = getTextById(R.id.editText_Name);
			knownPointCoord.setNorth(getConvertedValueById(R.id.editText_North));
			knownPointCoord.setEast(getConvertedValueById(R.id.editText_East));
			knownPointCoord.setHeight(getConvertedValueById(R.id.editText_Elevation));
			
			refreshDisplay(false, true);
		}
		
		// A point counts as unset when it has no name and its horizontal coordinates sum to nearly
		// zero. For example, an unnamed GNSS point at latitude 0, longitude 0 returns here,
		// leaving offsetCoord null. Grid coordinates use a looser 1e-4 threshold than angles.
		if ((gnssPointName.isEmpty() && Math.abs(gnssPointCoord.getLatitude()) + Math.abs(gnssPointCoord.getLongitude()) < 1e-10) ||
				(knownPointName.isEmpty() && Math.abs(knownPointCoord.getNorth()) + Math.abs(knownPointCoord.getEast()) < 1e-4))
		{
			return;
		}
		
		//计算点(GNSS点)
		tagNEhCoord pointXyz = new tagNEhCoord();				
		// Converts through the parameters set in initViews into a new object, so gnssPointCoord
		// itself is left untouched.
		coordinateConvert.blhToNeh(gnssPointCoord, pointXyz);	
				
		UnitType unitType = ProjectManager.getInstance().getLengthUnit();

		offsetCoord = new tagNEhCoord();
		// Example: known north 3000100.250 and converted north 3000100.000 give an offset north of
		// +0.250 m.
		offsetCoord.setNorth(knownPointCoord.getNorth() - pointXyz.getNorth());
		offsetCoord.setEast(knownPointCoord.getEast() - pointXyz.getEast());
		offsetCoord.setHeight(knownPointCoord.getHeight() - pointXyz.getHeight());	
		
		CustomTextViewListLayout textViewListLayout_result = (CustomTextViewListLayout)findViewById(R.id.linearLayout_Result);
		// Cleared first so repeated calculations replace the rows instead of appending more.
		textViewListLayout_result.clearValues();
		
		// Row order follows the north-first display setting; height is always last.
		if (SystemConfig.getInstance().isDisplayNorthFirst())
		{
			textViewListLayout_result.addTextView(getString(R.string.label_adjustment_value_north), TextUtil.formatDouble(unitType.fromMeters(offsetCoord.getNorth())));
			textViewListLayout_result.addTextView(getString(R.string.label_adjustment_value_east), TextUtil.formatDouble(unitType.fromMeters(offsetCoord.getEast())));				
		}
		else
		{
			textViewListLayout_result.addTextView(getString(R.string.label_adjustment_value_east), TextUtil.formatDouble(unitType.fromMeters(offsetCoord.getEast())));
			textViewListLayout_result.addTextView(getString(R.string.label_adjustment_value_north), TextUtil.formatDouble(unitType.fromMeters(offsetCoord.getNorth())));
		}
		textViewListLayout_result.addTextView(getString(R.string.label_adjustment_value_height), TextUtil.formatDouble(unitType.fromMeters(offsetCoord.getHeight())));
		
		// A hidden result panel means select-only mode, so the offset is shown in
		// BaseCorrectCalculateResultActivity, which is told this is not a base correction.
		if (textViewListLayout_result.getVisibility() == View.GONE) 
		{
			Intent intent = new Intent(this, BaseCorrectCalculateResultActivity.class);
			intent.putExtra("BaseCorrect", false);
			intent.putExtra("OffsetNorth", offsetCoord.getNorth());
			intent.putExtra("OffsetEast", offsetCoord.getEast());
			intent.putExtra("OffsetHeight", offsetCoord.getHeight());		
			
			// The mask keeps only the low 16 bits; 206 is unchanged by it, and onActivityResult
			// applies the same mask before comparing.
			startActivityForResult(intent, 0x0000ffff & 206);	
		}			
	}   

	/**
	 * 文本方式数据采集(GNSS点).
	 */
	private void startTextPointSurvey()
	{
		// When the device link check returns true, no survey screen is opened.
		if (DeviceLinkManager.getInstance().checkOverTime(MenuType.MENU_TYPE_SURVEY_POINT_SURVEY_TEXT)) 
		{
			return;
		}
		
		Intent intent = new Intent();
		// Asks the survey screen to return the measured point and prompt about saving it; the
		// result is handled as a GNSS point.
		intent.putExtra("ReturnSurveyPoint", true);		
		intent.putExtra("SavePointPrompt", true);
		intent.setClass(this, TextPointSurveyActivity.class);
		startActivityForResult(intent, R.id.linearLayout_GnssPoint);	
	}
	
    /**
     * 退出界面.
     * @return void
     */
    private void exitActivity()
    {
    	// The flag is saved even in select-only mode, where onCreate forced it to true.
    	SoftwareSettings.getInstance().setCorrectEditMode(editMode);
		SoftwareSettings.getInstance().save();

		super.finish();
    }

	/** 
	 * 刷新显示.
	 * @return void    
	 * @param bGnssPoint    GNSS点.
	 * @param bKnownPoint   已知点.
	 */
	private void refreshDisplay(boolean bGnssPoint, boolean bKnownPoint) 
	{				
		// Each flag rebuilds one panel from the fields, so callers refresh only the point that
		// changed.
		UnitType unitType = ProjectManager.getInstance().getLengthUnit();
		
		if (bGnssPoint) 
		{
			CustomTextViewListLayout textViewListLayout = (CustomTextViewListLayout)findViewById(R.id.linearLayout_GnssPoint);
			textViewListLayout.clearValues();
			
			textViewListLayout.addTextView(getString(R.string.string_name), gnssPointName);
			
			// An unset GNSS point shows empty latitude, longitude and altitude rows under the name
			// row, which is always added.
			if (gnssPointName.isEmpty() && Math.abs(gnssPointCoord.getLatitude()) + Math.abs(gnssPointCoord.getLongitude()) < 1e-10)
			{
				textViewListLayout.addTextView(getString(R.string.string_latitude), "");
				textViewListLayout.addTextView(getString(R.string.string_longitude), "");
				textViewListLayout.addTextView(getString(R.string.string_altitude), "");					
			}
			else
			{
				AngleFormat angleFormat = ProjectManager.getInstance().getAngleFormat();

				textViewListLayout.addTextView(getString(R.string.string_latitude), angleFormat.formatDirected(gnssPointCoord.getLatitude(), AngleFormat.AXIS_NORTH_SOUTH));
				textViewListLayout.addTextView(getString(R.string.string_longitude), angleFormat.formatDirected(gnssPointCoord.getLongitude(), AngleFormat.AXIS_EAST_WEST));
				textViewListLayout.addTextView(getString(R.string.string_altitude), TextUtil.formatDouble(unitType.fromMeters(gnssPointCoord.getHeight())));					
			}				
		}
			
		if (bKnownPoint) 
		{
			CustomTextViewListLayout textViewListLayout = (CustomTextViewListLayout)findViewById(R.id.linearLayout_KnownPoint);
			
			textViewListLayout.clearValues();

			// The name row appears only for named known points, while the name editor is always
			// synced, empty or not.
			if (!knownPointName.isEmpty()) 
			{
				textViewListLayout.addTextView(getString(R.string.string_name), knownPointName);
			}
			setTextById(R.id.editText_Name, knownPointName);
			
			// Unset known point: blank rows in the configured order and cleared editors, so edit
			// mode starts empty.
			if (knownPointName.isEmpty() && Math.abs(knownPointCoord.getNorth()) + Math.abs(knownPointCoord.getEast()) < 1e-4) 
			{
				if (SystemConfig.getInstance().isDisplayNorthFirst())
				{
					textViewListLayout.addTextView(getString(R.string.string_northing),  "");
					textViewListLayout.addTextView(getString(R.string.string_easting), "");				
				}
				else
				{
					textViewListLayout.addTextView(getString(R.string.string_easting), "");
					textViewListLayout.addTextView(getString(R.string.string_northing),  "");
				}
				textViewListLayout.addTextView(getString(R.string.string_elevation), "");			
				
				setTextById(R.id.editText_North, "");
				setTextById(R.id.editText_East, "");
				setTextById(R.id.editText_Elevation, "");
			}
			else
			{
				if (SystemConfig.getInstance().isDisplayNorthFirst())
				{
					textViewListLayout.addTextView(getString(R.string.string_northing),  TextUtil.formatDouble(unitType.fromMeters(knownPointCoord.getNorth())));
					textViewListLayout.addTextView(getString(R.string.string_easting), TextUtil.formatDouble(unitType.fromMeters(knownPointCoord.getEast())));				
				}
				else
				{
					textViewListLayout.addTextView(getString(R.string.string_easting), TextUtil.formatDouble(unitType.fromMeters(knownPointCoord.getEast())));
					textViewListLayout.addTextView(getString(R.string.string_northing),  TextUtil.formatDouble(unitType.fromMeters(knownPointCoord.getNorth())));
				}
				textViewListLayout.addTextView(getString(R.string.string_elevation), TextUtil.formatDouble(unitType.fromMeters(knownPointCoord.getHeight())));			
				
				// Keeps the editors in step with the displayed known point, so entering edit mode
				// starts from the current values.
				setDistanceValue(R.id.editText_North, knownPointCoord.getNorth());
				setDistanceValue(R.id.editText_East, knownPointCoord.getEast());
				setDistanceValue(R.id.editText_Elevation, knownPointCoord.getHeight());	
			}
		}
	}
	
	/**
	 * The first finish request while the keyboard is visible only hides it; the next one saves
	 * settings and closes the screen.
	 */
	@Override
    public void finish() {
		View view = findViewById(R.id.inputViewCustom);
    	if(null != view && View.VISIBLE == view.getVisibility())
		{
    		view.setVisibility(View.GONE);
    		return;
		}
    	
		exitActivity();
    }
    
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results from the result screen are matched by their masked request code and never reach
		// the point handling below.
		if(206 == (0x0000ffff & requestCode))
		{
			// Only result code 100 from the result screen closes this screen with the offset; any
			// other code leaves it open.
			if(100 == resultCode)
	    	{
				finishWithOffset();
	    	}
		}
		else
		{
			super.onActivityResult(requestCode, resultCode, data);
			// Point pickers report success with 998 and a data intent; anything else leaves both
			// points unchanged.
			if(998 == resultCode && null != data)
			{				
				if(R.id.linearLayout_KnownPoint == requestCode)		//控制点.
				{
					// A non-negative ObjectID refers to a stored point; otherwise raw coordinates
					// come in the extras and the point is unnamed, with missing extras read as
					// 0.0.
					long lPointID = data.getLongExtra("ObjectID", -1);
					if(0 <= lPointID)
					{
						PointRecord3 pointRecord = ProjectDatabase.getInstance().getPoint(lPointID);
						// An ID with no stored record leaves the previous known point, display and
						// offset as they were.
						if(null == pointRecord)
						{
							return;
						}
						
						//坐标
						tagNEhCoord coord = pointRecord.getNehCoord();
						
						knownPointName = pointRecord.name;
						knownPointCoord.setNorth(coord.getNorth());
						knownPointCoord.setEast(coord.getEast());
						knownPointCoord.setHeight(coord.getHeight());		
					}
					else
					{
						knownPointName = "";
						knownPointCoord.setNorth(data.getDoubleExtra("PointNorth", 0.0));
						knownPointCoord.setEast(data.getDoubleExtra("PointEast", 0.0));
						knownPointCoord.setHeight(data.getDoubleExtra("PointHeight", 0.0));

					}
										
					refreshDisplay(false, true);
				
					//计算矫正
					if (!editMode) 
					{
						calculateCorrect();
					}				
				}
				
				else if(R.id.linearLayout_GnssPoint == requestCode)		//GNSS点.
				{
					long lPointID = data.getLongExtra("ObjectID", -1);
					tagBLHCoord blhCoord;
					// Stored GNSS points keep their name; raw latitude, longitude and altitude
					// extras produce an unnamed point.
					if(0 <= lPointID)
					{
						PointRecord3 pointRecord = ProjectDatabase.getInstance().getPoint(lPointID);
						if(null == pointRecord)
						{
							return;
						}
						
						gnssPointName = pointRecord.name;		
						blhCoord = pointRecord.getCoord();
					}
					else
					{
						gnssPointName = "";			
						blhCoord = new tagBLHCoord();
						blhCoord.setLatitude(data.getDoubleExtra("Latitude", 0.0));
						blhCoord.setLongitude(data.getDoubleExtra("Longitude", 0.0));
						blhCoord.setHeight(data.getDoubleExtra("Altitude", 0.0));
					}
					
					// Copies into the existing field object rather than replacing it.
					gnssPointCoord.copyFrom(blhCoord);
					
					refreshDisplay(true, false);
															
					//计算矫正
					if (!editMode) 
					{
						calculateCorrect();
					}
				}
			}
		}
    }	

	@Override
    public void onClick(View v) {
    	switch (v.getId()) 
    	{
    	// OK calculates and then finishes regardless; if a point is unset, the caller receives 998
    	// without offset extras.
    	case R.id.button_OK:
    		calculateCorrect();		    			
			finishWithOffset();
    		break;
    	case R.id.button_Calculate:
    		calculateCorrect();		    			
    		break;
		default:
			break;
    	}
    }

    @Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
		// Field state survives the re-inflation, so the locale is reapplied, views are rebuilt and
		// both panels are refilled from the fields.
		SystemConfig.getInstance().getLanguageType().applyLocale(this);
		setContentView(R.layout.activity_correct_parameter_calculate);	
		
		initViews();
    	
    	// Called after every inflation, here and in onCreate, so the editor arrangement is the
    	// same on both paths.
    	exchangeViewsById(R.id.editText_North, R.id.editText_East);
		
		refreshDisplay(true, true);
	}

	@Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.activity_correct_parameter_calculate);

    	// Select-only mode always starts in edit mode; otherwise the mode saved by exitActivity is
    	// restored.
    	if(isSelectOnlyMode())
		{
			editMode = true;
		}
		else
		{
			editMode = SoftwareSettings.getInstance().isCorrectEditMode();			
		}

    	
    	initViews();
    	
    	exchangeViewsById(R.id.editText_North, R.id.editText_East);
		
		refreshDisplay(true, true);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// A recognised device key starts a text survey and consumes the event; other keys use the
    	// default handling.
    	if (AppHelper.isKnownDeviceCode(keyCode)) 
        {
        	startTextPointSurvey();
        	return true;
        }
    	
    	return super.onKeyDown(keyCode, event);	
    }
}
