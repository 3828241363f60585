/*
 * Shows a total-station point held by TpsSurveyRecorder and lets the user edit its name, code and
 * target settings before saving it. onCreate takes the point record. initViews fills the fields,
 * copies the record's target correction into antennaTarget and calls refreshDetailViews, which
 * lists angles, distances, grid coordinates and station setup. Target changes come back from
 * TpsSurveyHeightSettingActivity into antennaTarget only and are previewed on a copy. savePoint
 * writes them into the record and recalculates it before asking the recorder for the record, then
 * renames the temporary photo to the record id and returns result 100.
 */
package com.melvilor.survey.record;

import android.content.Intent;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.alpha.surpro.R;
import com.melvilor.base.AngleFormat;
import com.melvilor.base.AppHelper;
import com.melvilor.base.CommonBaseActivity;
import com.melvilor.base.NumberParser;
import com.melvilor.base.PointType;
import com.melvilor.base.StorageUtils;
import com.melvilor.base.TextUtil;
import com.melvilor.base.UnitType;
import com.melvilor.base.widget.CustomEditTextCodeSpinner;
import com.melvilor.base.widget.CustomInputView;
import com.melvilor.base.widget.CustomTextViewListLayout;
import com.melvilor.cad.sketch.PhotoSketchActivity;
import com.melvilor.coordconvert.tagNEhCoord;
import com.melvilor.device.tps.setting.TpsSurveyHeightSettingActivity;
import com.melvilor.project.ProjectManager;
import com.melvilor.project.data.ProjectDatabase;
import com.melvilor.software.setting.ShortcutManager;
import com.melvilor.software.settings.Backsight;
import com.melvilor.software.settings.SystemConfig;
import com.melvilor.survey.SurveyManager;
import com.melvilor.survey.display.FunctionDispatcher;
import com.melvilor.survey.display.FunctionType;

import survey.geometry.PolarObservation;
import survey.geometry.TargetReading;
import survey.geometry.TargetType;

import java.util.ArrayList;

public class TpsPointSaveActivity extends CommonBaseActivity implements View.OnClickListener
{
	/**
	 * Point from TpsSurveyRecorder; detail rows and target settings apply only when it is a
	 * PointRecord. onCreate closes the screen when it is null.
	 */
	private BaseRecord						currentPoint	= null;
	/**
	 * Working copy of the target type, height and prism constant, edited here without touching the
	 * record until savePoint. When the point is not a PointRecord it stays a default
	 * TargetReading.
	 */
	private TargetReading					antennaTarget	= new TargetReading();

	/**
	 * Returns without closing when the recorder yields no record. Name and code are stored on the
	 * recorder first.
	 */
	private void savePoint()
	{
		String strPointName = getTextById(R.id.editText_Name);
		String strPointCode = getTextById(R.id.editText_Code);

		TpsSurveyRecorder.getInstance().setPointName(strPointName);
		TpsSurveyRecorder.getInstance().setPointCode(strPointCode);

		// The target is written back only when it differs: the type changed, or height or constant
		// moved by more than 0.0001. A stored 1.5000 against 1.5004 differs by 0.0004 and triggers
		// a recalculation, while 1.50005 does not. The write changes currentPoint in place, before
		// the recorder is asked for the record.
		if (currentPoint instanceof PointRecord)
		{
			PointRecord pPointRecord = (PointRecord) currentPoint;
			if (pPointRecord.gridCoord.correction.type != antennaTarget.type
					|| Math.abs(pPointRecord.gridCoord.correction.getDistance() - antennaTarget.getDistance()) > 0.0001
					|| Math.abs(pPointRecord.gridCoord.correction.getConstant() - antennaTarget.getConstant()) > 0.0001)
			{
				pPointRecord.gridCoord.correction.copyFrom(antennaTarget);

				pPointRecord.calculateCoordinates();
			}
		}

		PointRecord3 record = TpsSurveyRecorder.getInstance().getRecord();

		if (null == record)
		{
			return;
		}

		// 临时照片改名为记录号
		StorageUtils.moveFile(TextUtil.format2("%s/%d.jpg", ProjectManager.getInstance().getProjectImagesPath(), -1),
				TextUtil.format2("%s/%d.jpg", ProjectManager.getInstance().getProjectImagesPath(), record.recordId));

		// The placeholder photo <images>/-1.jpg, the id that onActivityResult checks, has been
		// moved to <images>/<recordId>.jpg. Result 100 reports a saved point to the caller.
		setResult(100);
		// Hidden first because finish only hides a visible input panel and returns.
		setVisibilityById(R.id.inputViewCustom, View.GONE);
		finish();
	}

	/**
	 * Rebuilds the coordinate and station lists. Rows appear only for a PointRecord; for any other
	 * record the coordinate list is just cleared.
	 */
	public void refreshDetailViews()
	{
		UnitType unitType = ProjectManager.getInstance().getLengthUnit();
		AngleFormat angleFormat = ProjectManager.getInstance().getAngleFormat();

		CustomTextViewListLayout listView = (CustomTextViewListLayout) findViewById(R.id.linearLayout_Coordinate);
		listView.clearValues();
		if (currentPoint instanceof PointRecord)
		{
			PointRecord pPointRecord = (PointRecord) currentPoint;

			// 目标设置有变化时用副本重新计算
			if (pPointRecord.gridCoord.correction.type != antennaTarget.type
					|| Math.abs(pPointRecord.gridCoord.correction.getDistance() - antennaTarget.getDistance()) > 0.0001
					|| Math.abs(pPointRecord.gridCoord.correction.getConstant() - antennaTarget.getConstant()) > 0.0001)
			{
				// Uses the same 0.0001 test as savePoint, but here a copy is recalculated. The
				// preview then shows the new target without changing the stored record.
				pPointRecord = new PointRecord();
				pPointRecord.copyFrom(currentPoint);
				pPointRecord.gridCoord.correction.copyFrom(antennaTarget);
				pPointRecord.calculateCoordinates();
			}

			PolarObservation polarObservation = pPointRecord.getValidGridCoord();
			tagNEhCoord neh = pPointRecord.getNeCoord();

			// Observation rows need both a valid grid observation and an NEh coordinate; without
			// them only the time and station rows are shown.
			if (null != polarObservation && null != neh)
			{
				// The displayed horizontal angle is the bearing plus the record's offset,
				// normalized by NumberParser.
				double dHA = NumberParser.normalizeAngle(polarObservation.getBearing() + pPointRecord.getOffset());

				listView.addDoubleTextView("VA:",
						angleFormat.formatSigned(polarObservation.getAdjustedAngle(), AngleFormat.MODE_DEFAULT, 1, true), "HA:", angleFormat.formatSigned(dHA, AngleFormat.MODE_DEFAULT, 1, true));

				// Rows read VA|HA, then SD and HD paired with N and E in the order set by
				// north-first display, then VD|H. Lengths are converted from meters to the project
				// unit.
				if (SystemConfig.getInstance().isDisplayNorthFirst())
				{
					listView.addDoubleTextView("SD:", TextUtil.formatDouble(unitType.fromMeters(polarObservation.distance)) + unitType.getSuffix(),
							getString(R.string.string_n) + ":", TextUtil.formatDouble(unitType.fromMeters(neh.getNorth())) + unitType.getSuffix());
				}
				else
				{
					listView.addDoubleTextView("SD:", TextUtil.formatDouble(unitType.fromMeters(polarObservation.distance)) + unitType.getSuffix(),
							getString(R.string.string_e) + ":", TextUtil.formatDouble(unitType.fromMeters(neh.getEast())) + unitType.getSuffix());
				}

				if (SystemConfig.getInstance().isDisplayNorthFirst())
				{
					listView.addDoubleTextView("HD:", TextUtil.formatDouble(unitType.fromMeters(polarObservation.horizontalDistance)) + unitType.getSuffix(),
							getString(R.string.string_e) + ":", TextUtil.formatDouble(unitType.fromMeters(neh.getEast())) + unitType.getSuffix());
				}
				else
				{
					listView.addDoubleTextView("HD:", TextUtil.formatDouble(unitType.fromMeters(polarObservation.horizontalDistance)) + unitType.getSuffix(),
							getString(R.string.string_n) + ":", TextUtil.formatDouble(unitType.fromMeters(neh.getNorth())) + unitType.getSuffix());
				}
				
				listView.addDoubleTextView("VD:", TextUtil.formatDouble(unitType.fromMeters(polarObservation.heightDifference)) + unitType.getSuffix(),
						getString(R.string.string_h) + ":", TextUtil.formatDouble(unitType.fromMeters(neh.getHeight())) + unitType.getSuffix());

			}

			// The time is taken from the original record, even when a recalculated copy is shown.
			listView.addTextView(getString(R.string.label_point_detail_localTime), currentPoint.getDateTime().toString());

			CustomTextViewListLayout listViewParam = (CustomTextViewListLayout) findViewById(R.id.linearLayout_Param);
			listViewParam.clearValues();

			// Station setup of the shown record: point.x is listed as northing, point.y as
			// easting, point.z as elevation and targetHeight as instrument height.
			Backsight backpoint = pPointRecord.getPointData();
			listViewParam.addTextView(getString(R.string.string_station_setup_point), backpoint.point.name);

			if (SystemConfig.getInstance().isDisplayNorthFirst())
			{
				listViewParam.addDoubleTextView(getString(R.string.string_northing), TextUtil.formatDouble(unitType.fromMeters(backpoint.point.x)) + unitType.getSuffix(),
						getString(R.string.string_easting), TextUtil.formatDouble(unitType.fromMeters(backpoint.point.y)) + unitType.getSuffix());
			}
			else
			{
				listViewParam.addDoubleTextView(getString(R.string.string_easting), TextUtil.formatDouble(unitType.fromMeters(backpoint.point.y)) + unitType.getSuffix(),
						getString(R.string.string_northing), TextUtil.formatDouble(unitType.fromMeters(backpoint.point.x)) + unitType.getSuffix());
			}

			listViewParam.addDoubleTextView(getString(R.string.string_elevation), TextUtil.formatDouble(unitType.fromMeters(backpoint.point.z)) + unitType.getSuffix(),
					getString(R.string.string_instrument_height), TextUtil.formatDouble(unitType.fromMeters(backpoint.targetHeight)) + unitType.getSuffix());

			listViewParam.addTextView(getString(R.string.string_station_setup_point_time), backpoint.displayTime);

			// The last row shows the corrected azimuth from the station setup in the default angle
			// format.
			listViewParam.addTextView(getString(R.string.string_azimuth_diff), angleFormat.formatDefault(backpoint.getCorrectedAzimuth(), true));
		}
	}

	protected void initViews()
	{
		// 点号标签///////////////////////////////////////////////////////////
		setTextById(R.id.editText_Name, TpsSurveyRecorder.getInstance().getPointName());

		// 编码标签///////////////////////////////////////////////////////////
		setTextById(R.id.editText_Code, TpsSurveyRecorder.getInstance().getPointCode());

		// A non-empty point note locks the code field.
		if (!TpsSurveyRecorder.getInstance().getPointNote().isEmpty())
		{
			//编码已经固定，则禁止修改编码
			setViewEnabled(R.id.editText_Code, false);
		}

		// 绑定自定义输入面板
		CustomInputView inputView = (CustomInputView) findViewById(R.id.inputViewCustom);
		if (null != inputView)
		{
			// The custom input panel is bound only once SystemConfig is ready.
			if (SystemConfig.getInstance().isReady())
			{
				bindInputView(R.id.editText_Name, inputView);
				bindInputView(R.id.editText_Code, inputView);
			}
		}

		setClickListenerById(R.id.linearLayout_Antenna, this);

		setClickListenerById(R.id.button_ImageNote, this);

		setClickListenerById(R.id.button_OK, this);

		// 没有摄像头时隐藏拍照按钮
		if (Camera.getNumberOfCameras() == 0)
		{
			// The photo button is hidden on devices that report no camera.
			setVisibilityById(R.id.button_ImageNote, View.GONE);
		}

		{
			// 显示分组///////////////////////////////////////////////////////
			if (currentPoint instanceof PointRecord)
			{
				// Only a PointRecord shows the survey settings group and seeds antennaTarget from
				// its correction. Rerunning initViews after a configuration change therefore
				// resets any unsaved target choice.
				setVisibilityById(R.id.linearLayout_SurveySettings, View.VISIBLE);

				antennaTarget.copyFrom(((PointRecord) currentPoint).gridCoord.correction);
			}

			UnitType unitType = ProjectManager.getInstance().getLengthUnit();

			// The label is the type name plus the height converted from meters to the project
			// unit. Prism and remote prism also show the prism constant, in millimetres and
			// without conversion.
			String strTargetHeight = antennaTarget.type.getDisplayName() + "," + TextUtil.formatDoubleAuto(unitType.fromMeters(antennaTarget.getDistance()), true) + unitType.getSuffix();
			if (TargetType.TYPE_TARGET_PRISM == antennaTarget.type || TargetType.TYPE_TARGET_REMOTE_PRISM == antennaTarget.type)
			{
				strTargetHeight += "," + TextUtil.formatDoubleAuto(antennaTarget.getConstant(), true) + "mm";
			}

			setTextById(R.id.textView_AntennaValue, strTargetHeight);
		}

		{
			// 显示详情///////////////////////////////////////////////////////
			refreshDetailViews();
		}
	}

	@Override
	public void finish()
	{
		// A visible custom input panel absorbs one finish call by hiding itself.
		View InputView = findViewById(R.id.inputViewCustom);
		if (null != InputView)
		{
			if (View.VISIBLE == InputView.getVisibility())
			{
				InputView.setVisibility(View.GONE);
				return;
			}
		}

		super.finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		//目标高回调设置
		if (1421 == (0x0000FFFF & requestCode))
		{
			// The target settings request (low 16 bits equal to 1421) is handled before
			// super.onActivityResult and returns without calling it. A missing result leaves
			// antennaTarget unchanged.
			if (null == data)
			{
				return;
			}

			// Absent extras fall back to a prism with height 0 and constant 0. Only antennaTarget
			// changes here; the record itself is updated in savePoint.
			antennaTarget.type = TargetType.fromCode(data.getIntExtra("TargetMode", TargetType.TYPE_TARGET_PRISM.getCode()));
			antennaTarget.setDistance(data.getDoubleExtra("TargetHeight", 0.0));
			antennaTarget.prismConstant = data.getDoubleExtra("PrismConstant", 0.0);

			// The preview is recomputed on a copy, and the target label is rebuilt the same way as
			// in initViews.
			refreshDetailViews();

			UnitType unitType = ProjectManager.getInstance().getLengthUnit();

			String strTargetHeight = antennaTarget.type.getDisplayName() + ","
					+ TextUtil.formatDoubleAuto(unitType.fromMeters(antennaTarget.getDistance()), true) + unitType.getSuffix();
			if (TargetType.TYPE_TARGET_PRISM == antennaTarget.type || TargetType.TYPE_TARGET_REMOTE_PRISM == antennaTarget.type)
			{
				strTargetHeight += "," + TextUtil.formatDoubleAuto(antennaTarget.getConstant(), true) + "mm";
			}

			setTextById(R.id.textView_AntennaValue, strTargetHeight);

			return;
		}

		//其他回调
		super.onActivityResult(requestCode, resultCode, data);

		// On the photo sketch's return, result 100 badges the button when a photo exists under
		// placeholder id -1. The static currentRecord is cleared on every return.
		if (R.id.button_ImageNote == requestCode)
		{
			if (100 == resultCode)
			{
				Button button = (Button) findViewById(R.id.button_ImageNote);
				//已有照片时按钮加标记
				if (ProjectDatabase.getInstance().hasPointImage(-1L))
				{
					button.setText(TextUtil.appendDotBadge(getString(R.string.button_image_note)));
				}
				else
				{
					button.setText(getString(R.string.button_image_note));
				}
			}

			PhotoSketchActivity.currentRecord = null;
			return;
		}

		// lower 16 bit is request code
		if ((requestCode & 0x0000FFFF) == 1111)
		{
			// Code library return, matched when the low 16 bits equal 1111 (0x457). Codes are
			// reloaded even without data. With addCode a non-empty code is extended: TREE and
			// FENCE give TREE/FENCE.
			CustomEditTextCodeSpinner codeSpinner = (CustomEditTextCodeSpinner) findViewById(R.id.editText_Code);
			codeSpinner.reloadCodes();

			if (null != data)
			{
				String strCode = data.getStringExtra("resultValue");
				if (null != strCode)
				{
					if (data.getBooleanExtra("addCode", false))
					{
						String strOldCode = getTextById(R.id.editText_Code);
						if (!strOldCode.isEmpty())
						{
							strCode = strOldCode + "/" + strCode;
						}
					}

					setTextById(R.id.editText_Code, strCode);
				}
			}

		}
	}
	
	@Override
	public void onClick(View v)
	{
		if (v.getId() == R.id.button_OK)
		{
			savePoint();
		}
		else if (v.getId() == R.id.button_ImageNote)
		{
			Intent intent = new Intent(TpsPointSaveActivity.this, PhotoSketchActivity.class);

			// The sketch gets a new laser-survey record holding a copy of currentPoint and the
			// name, code and work mode as typed, passed through the static currentRecord.
			PointRecord3 record = new PointRecord3(PointType.POINT_TYPE_LASER_SURVEY);
			record.tpsRecord.copyFrom(currentPoint);
			record.name = getTextById(R.id.editText_Name);
			record.code = getTextById(R.id.editText_Code);
			record.workMode = SurveyManager.getInstance().getWorkMode();

			//设置拍照的图片输出的记录里
			PhotoSketchActivity.currentRecord = record;

			startActivityForResult(intent, R.id.button_ImageNote);
		}
		else if (R.id.linearLayout_Antenna == v.getId())
		{
			// The current target values go out under the same keys that onActivityResult reads
			// back for request 1421.
			Intent intent = new Intent();

			intent.putExtra("TargetMode", antennaTarget.type.getCode());
			intent.putExtra("TargetHeight", antennaTarget.getDistance());
			intent.putExtra("PrismConstant", antennaTarget.prismConstant);
			intent.setClass(this, TpsSurveyHeightSettingActivity.class);

			startActivityForResult(intent, 1421);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);

		// The locale is reapplied and the layout rebuilt. initViews reloads name and code from the
		// recorder, replacing any unsaved typed text.
		SystemConfig.getInstance().getLanguageType().applyLocale(this);

		setContentView(R.layout.activity_tps_point_edit);

		initViews();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_tps_point_edit);

		setTitleText(getString(R.string.title_measurement_point_information));

		// Without a point there is nothing to show, so the screen closes before initViews runs.
		currentPoint = TpsSurveyRecorder.getInstance().getPointRecord();
		if (null == currentPoint)
		{
			finish();
			return;
		}

		initViews();

		focusView(R.id.editText_Name);
	}

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
		// A recognized device key saves at once. Otherwise only the code library shortcut is
		// dispatched, and every other key uses the default handling.
		if (AppHelper.isKnownDeviceCode(keyCode))
		{
			savePoint();
			return true;
		}

		ArrayList<FunctionType> listKnownCode = new ArrayList<>();
		listKnownCode.add(FunctionType.FUNCTION_TYPE_CODE_LIBRARY);
		FunctionType functionDef = ShortcutManager.getInstance().findFunctionByKey(keyCode, listKnownCode);
		if (FunctionType.FUNCTION_TYPE_NULL != functionDef)
		{
			FunctionDispatcher.getInstance().executeFunction(functionDef.getId());

			return true;
		}

		return super.onKeyDown(keyCode, event);
    }	
}
