/*
 * Shows an attribute form for a custom electric point and saves it with the current survey record.
 * onCreate picks the record source. On a total-station device it uses the recorder's record and a
 * TargetReading copy. Otherwise it uses the current RecordBase record and an AntennaHeight built
 * from it, and the activity finishes unless one of the two is found. initAntennaSetting fills the
 * settings summary and wires the buttons, and the settings screens answer through onActivityResult
 * with request code 1421. savePoint checks the form and the name, then savePointData writes any
 * changed settings back into the record, hands the text record to the recorder and closes.
 */
package com.melvilor.survey.electric;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.alpha.surpro.R;
import com.google.android.material.tabs.TabLayout;
import com.melvilor.base.AppHelper;
import com.melvilor.base.CommonBaseFragmentActivity;
import com.melvilor.base.CommonFragmentAdapter;
import com.melvilor.base.TextUtil;
import com.melvilor.base.UnitType;
import com.melvilor.base.widget.CustomInputView;
import com.melvilor.base.widget.MessageDialog;
import com.melvilor.base.widget.NoScrollViewPager;
import com.melvilor.coordconvert.tagNEhCoord;
import com.melvilor.device.tps.setting.TpsSurveyHeightSettingActivity;
import com.melvilor.gis.activity.GisEntityItemInfoFragment;
import com.melvilor.gis.activity.GisEntityItemPreViewFragment;
import com.melvilor.nmeaparse.SensorType;
import com.melvilor.project.ProjectManager;
import com.melvilor.project.config.ElectricLineStakeoutConfig;
import com.melvilor.project.config.PointSurveyConfig;
import com.melvilor.project.data.StakeoutPointManager;
import com.melvilor.setting.SettingRoverAntennaActivity;
import com.melvilor.software.settings.SystemConfig;
import com.melvilor.survey.record.BaseRecord;
import com.melvilor.survey.record.CoordSystemRecord;
import com.melvilor.survey.record.PointRecord;
import com.melvilor.survey.record.RecordBase;
import com.melvilor.survey.record.TpsSurveyRecorder;

import app.cad.entity.Point3D;
import app.gis.attr.input.TextAttrPanel;
import app.dict.io.CodeTable;
import app.survey.config.AntennaHeight;
import app.survey.config.AntennaType;
import app.survey.config.CoordRecord;
import survey.geometry.TargetReading;
import survey.geometry.TargetType;

import java.util.ArrayList;

public class ElectricPointCustomSaveActivity 
		extends CommonBaseFragmentActivity 
		implements ViewPager.OnPageChangeListener {
	
	/**
	 * Holds the pager's pages; onCreate adds only infoFragment, so the tab strip is hidden.
	 */
	private CommonFragmentAdapter		fragmentAdapter = null;
	
	
	/**
	 * Current record from RecordBase, set only on non-TPS devices; when it is null the TPS
	 * branches run everywhere else.
	 */
	private CoordSystemRecord 		pointRecord = null;
	/**
	 * Editable copy of the record's height type, height value and antenna, created only when
	 * pointRecord is set; the settings screen result updates it.
	 */
	private AntennaHeight	 			antennaInfo = null;
	/**
	 * Record taken from TpsSurveyRecorder on TPS devices; only a PointRecord gets its target
	 * correction compared and recomputed.
	 */
	private BaseRecord					recordItem = null;
	/**
	 * Target settings copied from the PointRecord correction, or left at defaults for other record
	 * types; edited by the height settings screen.
	 */
	private TargetReading 				targetInfo = null;
	/**
	 * Entity returned by the custom function; its fields define the form and it supplies the title
	 * name.
	 */
	private	CodeTable					gisEntity = null;
	/**
	 * Form page whose values become the texts of the saved ElectricTextRecord.
	 */
	private	GisEntityItemInfoFragment 	infoFragment = null;
	
	/**
	 * Saving goes ahead only when infoFragment.isAllEmpty() returns true; otherwise the error
	 * prompt is spoken and nothing is stored.
	 */
	private void savePoint()
	{
		if (!infoFragment.isAllEmpty())
		{
			//"属性输入错误"
			speakText(getString(R.string.string_prompt_input_value_error));
			return;
		}

		ArrayList<String> values = infoFragment.getValues();
		
		// The record's texts are replaced by the form values in form order, and getPointName reads
		// the point name from these texts.
		final ElectricTextRecord textRecord = new ElectricTextRecord();
		textRecord.texts.clear();
		textRecord.texts.addAll(values);
		
		
		String strPointName = textRecord.getPointName();
		if (strPointName == null || strPointName.isEmpty())
		{
			//"请输入点名"
			AppHelper.showToast(AppHelper.getStringById(R.string.string_prompt_input_name_null));
			return;
		}
		
		if (TextUtil.containsIllegalChar(strPointName))
		{
			//"点名中包含非法字符"
			AppHelper.showToast(AppHelper.getStringById(R.string.string_prompt_name_error));
			return;
		}
		
        //名称重复确认
        boolean isNameRepetition = PointSurveyConfig.getInstance().isNameRepetition() && StakeoutPointManager.getInstance().containsPointName(strPointName);
        if (isNameRepetition)
        {
            // Continue saves anyway; cancel does nothing, so the form stays open for a new name.
            // textRecord is final so the listener can capture it.
            MessageDialog messageDlg = new MessageDialog(AppHelper.currentActivity, R.string.string_prompt,
            		R.string.string_prompt_point_name_repetition_prompt,
            		R.string.button_continue,
            		R.string.button_cancel);
            messageDlg.setListener(new MessageDialog.OnButtonClickListener() {
                
                @Override
                public void onPositiveClick(View button, DialogInterface dialog, int which) {
                	savePointData(textRecord);
                }
                
                @Override
                public void onNegativeClick(View button, DialogInterface dialog, int which) {
                }
            });
            
            messageDlg.show();
        }
        else
        {
        	savePointData(textRecord);
        }
	}
	
	/**
	 * Writes edited settings back into the record only when they differ, so an untouched record is
	 * not recomputed. Doubles count as equal within 1e-4: a stored height of 1.80000 against an
	 * entered 1.80005 differs by 5e-5 and is left alone. The antenna is compared by its toString
	 * text.
	 */
	private void savePointData(final ElectricTextRecord textRecord)
	{
		if (pointRecord != null)
        {
        	if (pointRecord.getProjectionType() != antennaInfo.getHeightType()
        		|| Math.abs(pointRecord.getGeoidHeight() - antennaInfo.getHeightValue()) > 1e-4
        		|| !pointRecord.getCoordSystem().toString().equals(antennaInfo.getAntenna().toString()))
        	{
        		pointRecord.setProjectionType(antennaInfo.getHeightType());
        		pointRecord.setGeoidHeight(antennaInfo.getHeightValue());
        		pointRecord.setCoordSystem(antennaInfo.getAntenna());
        		
        		// Called once after all three setters, so the recomputation uses the new type,
        		// height and antenna together.
        		pointRecord.correctPhasePosition();
        	}
        	
        	// The text record must be attached before getRecord so the record is produced with
        	// these attribute texts.
        	RecordBase.getInstance().setBaseAntenna(textRecord);
            RecordBase.getInstance().getRecord();
	    }
	    else
	    {
	        // TPS path; a record that is not a PointRecord skips the correction check and is
	        // passed on as it is.
	        if (recordItem instanceof PointRecord)
	        {
	        	PointRecord pointRecord2 = (PointRecord)recordItem;
	        	if (		pointRecord2.gridCoord.correction.type != targetInfo.type
	        			||	Math.abs(pointRecord2.gridCoord.correction.getDistance() - targetInfo.getDistance()) > 1e-4
	        			||	Math.abs(pointRecord2.gridCoord.correction.getConstant() - targetInfo.getConstant()) > 1e-4)
	        	{
	        		// The correction is overwritten first, then the coordinates are recalculated
	        		// from it.
	        		pointRecord2.gridCoord.correction.copyFrom(targetInfo);
	        		pointRecord2.calculateCoordinates();
	        	}
	        }
	        TpsSurveyRecorder.getInstance().setBaseAntenna(textRecord);
	        TpsSurveyRecorder.getInstance().getRecord();
	    }
		
	    // The input view is hidden first because the overridden finish() only hides a visible
	    // input view and keeps the activity open.
	    setVisibilityById(R.id.inputViewCustom, View.GONE);		
		finish();
	}
	
	/**
	 * Acts like a back step: with the custom input view visible, the first call just hides it; the
	 * next call really finishes.
	 */
	@Override
	public void finish()
	{
        View inputViewCustom = findViewById(R.id.inputViewCustom);
        if (inputViewCustom != null && inputViewCustom.getVisibility() == View.VISIBLE) 
        {
        	inputViewCustom.setVisibility(View.GONE);
            return;
        }

        super.finish();
	}
	
	/**
	 * Fills the antenna or target summary and sets the click handlers. With the antenna type
	 * shown, the text is height, unit suffix and type label in brackets. Otherwise it is the
	 * entered height, a plus sign and the calculated minus entered height, then the suffix; an
	 * entered 1.50 m with a calculated 1.56 m reads roughly 1.5+0.06 m, with digits set by the
	 * TextUtil formatters.
	 */
	public void initAntennaSetting()
	{
		final UnitType unitType = ProjectManager.getInstance().getLengthUnit();

		if (pointRecord != null)
		{
			//天线高或坐标系
			String antennaValue = AppHelper.getConfig().isAntennaTypeDisplayed()
					? TextUtil.format2("%s%s[%s]", TextUtil.formatDoubleAuto(unitType.fromMeters(antennaInfo.getHeightValue()), true),
												   unitType.getSuffix(),
												   antennaInfo.getHeightType().getLabel())
					: TextUtil.format2("%s+%s%s",
										TextUtil.formatDoubleAuto(unitType.fromMeters(antennaInfo.getHeightValue()), true),
										TextUtil.formatDouble(unitType.fromMeters(antennaInfo.getCalculatedHeight() - antennaInfo.getHeightValue())),
										unitType.getSuffix());
			setTextById(R.id.textView_AntennaValue, antennaValue);
			
			if (pointRecord.getSensorType().getValue() >= SensorType.TYPE_SENSOR_INCLINE.getValue())
			{
				//外接高精度倾斜仪或者惯导模块时,天线高设置无效
				setEnabledById(R.id.linearLayout_Antenna, false);
			}

			setClickListenerById(R.id.linearLayout_Antenna, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					// These extra keys must match those read back in onActivityResult, and both
					// settings screens share request code 1421.
					intent.putExtra("AntennaMeasureType", antennaInfo.getHeightType().getCode());
					intent.putExtra("AntennaMeasureHeight", antennaInfo.getHeightValue());
					intent.putExtra("AntennaInfo", antennaInfo.getAntenna().toString());
					intent.setClass(ElectricPointCustomSaveActivity.this, SettingRoverAntennaActivity.class);
					startActivityForResult(intent, 1421);
				}
			});
		}
		else
		{
			// Target type name, target height in project units, and for prism types the prism
			// constant in mm, all joined by commas.
			String strValue = targetInfo.type.getDisplayName() + "," + TextUtil.formatDoubleAuto(unitType.fromMeters(targetInfo.getDistance()), true) +unitType.getSuffix();

			if (targetInfo.type == TargetType.TYPE_TARGET_PRISM || targetInfo.type == TargetType.TYPE_TARGET_REMOTE_PRISM) {
				strValue += "," + TextUtil.formatDoubleAuto(targetInfo.getConstant(), true) + "mm";
			}
			setTextById(R.id.textView_AntennaValue, strValue);
			
			setClickListenerById(R.id.linearLayout_Antenna, new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.putExtra("TargetMode", targetInfo.type.getCode());
					intent.putExtra("TargetHeight", targetInfo.getDistance());
					intent.putExtra("PrismConstant", targetInfo.prismConstant);					
					intent.setClass(ElectricPointCustomSaveActivity.this, TpsSurveyHeightSettingActivity.class);
					startActivityForResult(intent, 1421);
				}
			});
			
		}
		
		// Hides the input view first so that finish() closes the activity instead of only hiding
		// the view.
		setClickListenerById(R.id.button_Cancel, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			    setVisibilityById(R.id.inputViewCustom, View.GONE);
				finish();
			}
		});
		
		setClickListenerById(R.id.button_OK, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			    savePoint();
			}
		});
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the low 16 bits are compared, because request codes started from a fragment carry
		// the fragment index in the upper bits; 1421 passes through unchanged.
		int responseCode = requestCode & 0xFFFF;
		if (1421 == responseCode)
		{
			// Without result data the current settings are kept.
			if (null == data)
			{
				return;
			}

			final UnitType unitType = ProjectManager.getInstance().getLengthUnit();
			
			String strValue;
			// Branches on the same choice onCreate made: antennaInfo exists only for a RecordBase
			// record, targetInfo only on TPS.
			if (antennaInfo != null)
			{
				// A missing extra falls back to code 0 and height 0.0.
				antennaInfo.setHeightType(AntennaType.fromCode(data.getIntExtra("AntennaMeasureType", 0)));
				antennaInfo.setHeightValue(data.getDoubleExtra("AntennaMeasureHeight", 0.0));
				CoordRecord coordSystem = new CoordRecord();
				coordSystem.parse(data.getStringExtra("AntennaInfo"));
				antennaInfo.setAntenna(coordSystem);
				
				String antennaValue = AppHelper.getConfig().isAntennaTypeDisplayed() 
						? TextUtil.format2("%s%s[%s]", TextUtil.formatDoubleAuto(unitType.fromMeters(antennaInfo.getHeightValue()), true),
								unitType.getSuffix(),
								antennaInfo.getHeightType().getLabel())
								: TextUtil.format2("%s+%s%s",
										TextUtil.formatDoubleAuto(unitType.fromMeters(antennaInfo.getHeightValue()), true),
										TextUtil.formatDouble(unitType.fromMeters(antennaInfo.getCalculatedHeight() - antennaInfo.getHeightValue())),
										unitType.getSuffix());
				setTextById(R.id.textView_AntennaValue, antennaValue);
			}
			else
			{
				// A missing mode falls back to a prism target.
				targetInfo.type = TargetType.fromCode(data.getIntExtra("TargetMode", TargetType.TYPE_TARGET_PRISM.getCode()));
				targetInfo.setDistance(data.getDoubleExtra("TargetHeight", 0.0));
				targetInfo.prismConstant = data.getDoubleExtra("PrismConstant", 0.0);
				
				strValue = targetInfo.type.getDisplayName() + "," + TextUtil.formatDoubleAuto(unitType.fromMeters(targetInfo.getDistance()), true) +unitType.getSuffix();
				if (targetInfo.type == TargetType.TYPE_TARGET_PRISM || targetInfo.type == TargetType.TYPE_TARGET_REMOTE_PRISM) {
					strValue += "," + TextUtil.formatDoubleAuto(targetInfo.getConstant(), true) + "mm";
				}
				
				setTextById(R.id.textView_AntennaValue, strValue);				
			}
			return;
		}
		
		// Any other request is first offered to the ZXing barcode parser, which returns non-null
		// only for its own scan request; the scanned text is queued as pending input for
		// TextAttrPanel.
		com.google.zxing.integration.android.IntentResult scanResultFromInputTool = com.google.zxing.integration.android.IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
		if (null != scanResultFromInputTool) {
			TextAttrPanel.setPendingText(scanResultFromInputTool.getContents());
			return;
		}
		
		// Remaining results go to the base class and then to the visible page, using the masked
		// request code.
		super.onActivityResult(requestCode, resultCode, data);

		ViewPager viewPager = (ViewPager) findViewById(R.id.viewPager_Fragment);
		fragmentAdapter.getItem(viewPager.getCurrentItem()).onActivityResult(responseCode, resultCode, data);
	}	
	
	/**
	 * On each configuration change the custom input view is hidden. Pages keep it only in
	 * landscape; in portrait they are given null, which detaches it. Nothing is done while
	 * SystemConfig is not ready.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		if (!SystemConfig.getInstance().isReady()) {
			return;
		}

        
        CustomInputView inputViewCustom = (CustomInputView)findViewById(R.id.inputViewCustom);
        if (inputViewCustom!=null)
        {
        	inputViewCustom.setVisibility(View.GONE);
        	if (AppHelper.getScreenOrientation() != Configuration.ORIENTATION_LANDSCAPE)
        	{
        		inputViewCustom = null;
        	}
        	
        	for (int i = 0; i < fragmentAdapter.getCount(); ++i)
        	{
        		fragmentAdapter.getItem(i).setInputView(inputViewCustom);
        	}

        }
	}	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		

		setContentView(R.layout.activity_electric_point_save_fragment);
		
		ElectricFunctionLibrary electricFunctionLibrary = ElectricFunctionLibrary.getInstance();
		// The offset from the custom survey type code selects the custom function: the custom base
		// code itself gives index 0.
		ElectricPointEntity entity = electricFunctionLibrary.getCustomFunction(ElectricLineStakeoutConfig.getInstance().getSurveyType().getCode() - SurveyType.SURVEY_TYPE_CUSTOM.getCode());
		
		gisEntity = entity;
		if (gisEntity == null)
		{
			finish();
			return; 
		}
		
		// TPS devices take the recorder's record and a target copy. Other devices take the
		// RecordBase record, whose height type, height and antenna seed antennaInfo.
		if (AppHelper.isTpsDevice()) {
			recordItem = TpsSurveyRecorder.getInstance().getPointRecord();
			targetInfo = new TargetReading();
			if (recordItem instanceof PointRecord)
			{
				PointRecord pointRecord2 = (PointRecord)recordItem;
				targetInfo.copyFrom(pointRecord2.gridCoord.correction);
			}
			else
			{
				setVisibilityById(R.id.linearLayout_SurveySettings, View.GONE);
			}
		} else {
			pointRecord = RecordBase.getInstance().getCurrentRecord();
			if (pointRecord != null)
			{
				antennaInfo = new AntennaHeight();
				antennaInfo.setHeightType(pointRecord.getProjectionType());
				antennaInfo.setHeightValue(pointRecord.getGeoidHeight());			
				antennaInfo.setAntenna(pointRecord.getCoordSystem());
			}
		}
		
		// Neither record is available, so there is nothing to save.
		if (pointRecord == null && recordItem == null)
		{
			finish();
			return;
		}
		
		//标题
		String strTitle = TextUtil.format2("%s-%s", getString(R.string.string_electric_point), gisEntity.getName());
		setTitleText(strTitle);

		fragmentAdapter = new CommonFragmentAdapter(getSupportFragmentManager());
		
		infoFragment = new GisEntityItemInfoFragment();
		infoFragment.setEntity(gisEntity);
		fragmentAdapter.addFragment(infoFragment);
		
		if (pointRecord != null)
		{
			// The form is pre-filled from whichever record is active, and its coordinate comes
			// from that record's NE coordinate when one exists.
			infoFragment.setValues(entity.getPointDisplayValues(pointRecord));
			tagNEhCoord neCoord = pointRecord.getNeCoord();
			if (neCoord != null) {
				Point3D coordinate = new Point3D();
				coordinate.easting = neCoord.getNorth();
				coordinate.northing = neCoord.getEast();
				coordinate.elevation = neCoord.getHeight();
				infoFragment.setCoordinate(coordinate);
			} else {
				infoFragment.setCoordinate(null);
			}
		}
		else
		{
			infoFragment.setValues(entity.getRecordDisplayValues(recordItem));
			tagNEhCoord neCoord = recordItem.getNeCoord();
			if (neCoord != null) {
				Point3D coordinate = new Point3D();
				coordinate.easting = neCoord.getNorth();
				coordinate.northing = neCoord.getEast();
				coordinate.elevation = neCoord.getHeight();
				infoFragment.setCoordinate(coordinate);
			} else {
				infoFragment.setCoordinate(null);
			}
		}
		
		ViewPager viewPager = (ViewPager) findViewById(R.id.viewPager_Fragment);
		viewPager.setAdapter(fragmentAdapter);
		viewPager.addOnPageChangeListener(this);
		
		TabLayout tab = (TabLayout) findViewById(R.id.tabLayout_Fragment);
		tab.setupWithViewPager(viewPager);
		
		// A single page needs no tabs.
		if (fragmentAdapter.getCount() <= 1) {
			tab.setVisibility(View.GONE);
		}
		
        
        // Same attachment as onConfigurationChanged, but done only when SystemConfig is ready.
        CustomInputView inputViewCustom = (CustomInputView)findViewById(R.id.inputViewCustom);
        if (inputViewCustom!=null && SystemConfig.getInstance().isReady())
        {
        	for (int i = 0; i < fragmentAdapter.getCount(); ++i)
        	{
        		fragmentAdapter.getItem(i).setInputView(inputViewCustom);
        	}

        }
        
        // Runs last because it reads pointRecord, antennaInfo and targetInfo, which are set above.
        initAntennaSetting();
	}
	
	/**
	 * Device-specific hardware keys act as the OK button; any other key goes to the default
	 * handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (AppHelper.isKnownDeviceCode(keyCode))
		{
			savePoint();
			return true;
		}
		
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onPageScrollStateChanged(int arg0) {
		
	}

	/**
	 * Swiping is locked while the current page is a preview fragment; the layout's pager must be a
	 * NoScrollViewPager for this cast.
	 */
	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		NoScrollViewPager viewPager =(NoScrollViewPager)findViewById(R.id.viewPager_Fragment);		
		viewPager.setNoScroll(fragmentAdapter.getItem(viewPager.getCurrentItem()) instanceof GisEntityItemPreViewFragment);		
	}

	@Override
	public void onPageSelected(int arg0) {

	}
}
