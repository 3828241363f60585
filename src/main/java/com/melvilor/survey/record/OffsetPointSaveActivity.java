/*
 * Shows an offset measurement held by the shared RecordBase and lets the user edit its name and
 * code before saving it. onCreate takes the current coordinate record and the offset record from
 * RecordBase. initViews fills the fields and calls refreshDetailViews, which lists BLH and NEh
 * coordinates, tilt-laser distances and the time. Saving pushes name and code back to RecordBase,
 * asks it for the record, renames the temporary photo to the record id and returns result 100. A
 * photo sketch and the code library can be opened from here and report back through
 * onActivityResult.
 */
package com.melvilor.survey.record;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.alpha.surpro.R;
import com.melvilor.base.AngleFormat;
import com.melvilor.base.AppHelper;
import com.melvilor.base.CommonBaseActivity;
import com.melvilor.base.PointType;
import com.melvilor.base.StorageUtils;
import com.melvilor.base.TextUtil;
import com.melvilor.base.UnitType;
import com.melvilor.base.widget.CustomEditTextCodeSpinner;
import com.melvilor.base.widget.CustomInputView;
import com.melvilor.base.widget.CustomTextViewListLayout;
import com.melvilor.cad.sketch.PhotoSketchActivity;
import com.melvilor.coordconvert.tagBLHCoord;
import com.melvilor.coordconvert.tagNEhCoord;
import com.melvilor.project.ProjectManager;
import com.melvilor.project.data.ProjectDatabase;
import com.melvilor.software.setting.ShortcutManager;
import com.melvilor.software.settings.SystemConfig;
import com.melvilor.survey.SurveyManager;
import com.melvilor.survey.display.FunctionDispatcher;
import com.melvilor.survey.display.FunctionType;

import java.util.ArrayList;

public class OffsetPointSaveActivity extends CommonBaseActivity implements View.OnClickListener
{
	/**
	 * Coordinate-system record from RecordBase.getCurrentRecord. Apart from the null check in
	 * onCreate, it is used only for the extra row in refreshDetailViews.
	 */
	private CoordSystemRecord		surveyPoint = null;
	/**
	 * Offset measurement being saved; every coordinate row is read from its blhCoord and nehCoord,
	 * and the photo record copies it. onCreate closes the screen when it is null, so later methods
	 * assume it is set.
	 */
	private OffsetRecordBase		pointData = null;

	/**
	 * Returns without closing when RecordBase yields no record, which leaves the screen open for
	 * another try. The edited name and code are stored on RecordBase before getRecord is called.
	 */
	private void savePoint()
	{
		String strPointName = getTextById(R.id.editText_Name);
		String strPointCode = getTextById(R.id.editText_Code);

		RecordBase.getInstance().setPointName(strPointName);
		RecordBase.getInstance().setPointCode(strPointCode);

		PointRecord3 record = RecordBase.getInstance().getRecord();

		if (null == record)
		{
			return;
		}

		// 临时照片改名为记录号
		StorageUtils.moveFile(TextUtil.format2("%s/%d.jpg", ProjectManager.getInstance().getProjectImagesPath(), -1),
				TextUtil.format2("%s/%d.jpg", ProjectManager.getInstance().getProjectImagesPath(), record.recordId));

		// The photo taken before saving sits under the placeholder id -1, the same id
		// onActivityResult checks. The move above gives it the record's id: for recordId 42,
		// <images>/-1.jpg becomes <images>/42.jpg. Result 100 tells the caller a point was saved.
		setResult(100);
		// The input panel is hidden first because finish only hides a visible panel and returns;
		// without this step the call would not close the screen.
		setVisibilityById(R.id.inputViewCustom, View.GONE);
		finish();
	}

	/**
	 * Rebuilds the three detail lists from pointData. Each list is cleared first, so calling this
	 * again does not duplicate rows.
	 */
	public void refreshDetailViews()
	{
		UnitType unitType = ProjectManager.getInstance().getLengthUnit();
		AngleFormat angleFormat2 = ProjectManager.getInstance().getAngleFormat();
		// Latitude and longitude use the lat/lon format, while the tilt-laser azimuth below uses
		// the general angle format.
		AngleFormat angleFormat = ProjectManager.getInstance().getLatLonFormat();

		CustomTextViewListLayout listView = (CustomTextViewListLayout) findViewById(R.id.linearLayout_Coordinate);
		listView.clearValues();
		{

			tagBLHCoord blhCoord = pointData.blhCoord;
			tagNEhCoord nehCoord = pointData.nehCoord;

			String strLatitude = angleFormat.formatDirected(blhCoord.getLatitude(), AngleFormat.AXIS_NORTH_SOUTH);

			// Each row pairs a geodetic value with a grid value. With north-first display the rows
			// read Lat|N and Lon|E; otherwise they read Lat|E and Lon|N.
			if (SystemConfig.getInstance().isDisplayNorthFirst())
			{
				listView.addDoubleTextView(getString(R.string.string_lat), strLatitude, getString(R.string.string_n),
						TextUtil.formatDouble(unitType.fromMeters(nehCoord.getNorth())) + unitType.getSuffix());
			}
			else
			{
				listView.addDoubleTextView(getString(R.string.string_lat), strLatitude, getString(R.string.string_e),
						TextUtil.formatDouble(unitType.fromMeters(nehCoord.getEast())) + unitType.getSuffix());
			}

			strLatitude = angleFormat.formatDirected(blhCoord.getLongitude(), AngleFormat.AXIS_EAST_WEST);
			if (SystemConfig.getInstance().isDisplayNorthFirst())
			{
				listView.addDoubleTextView(getString(R.string.string_lon), strLatitude, getString(R.string.string_e),
						TextUtil.formatDouble(unitType.fromMeters(nehCoord.getEast())) + unitType.getSuffix());
			}
			else
			{
				listView.addDoubleTextView(getString(R.string.string_lon), strLatitude, getString(R.string.string_n),
						TextUtil.formatDouble(unitType.fromMeters(nehCoord.getNorth())) + unitType.getSuffix());
			}
			
			// Ellipsoidal height is paired with grid height; every length is converted from meters
			// to the project length unit and given its suffix.
			listView.addDoubleTextView(getString(R.string.string_alt), TextUtil.formatDouble(unitType.fromMeters(blhCoord.getHeight())) + unitType.getSuffix(), 
					getString(R.string.string_h),
					TextUtil.formatDouble(unitType.fromMeters(nehCoord.getHeight())) + unitType.getSuffix());
		}

		CustomTextViewListLayout listViewParam = (CustomTextViewListLayout) findViewById(R.id.linearLayout_Param);
		listViewParam.clearValues();
		{
			CoordSystemRecord surveyPoint = null;
			// Only a TiltLaserRecord adds parameter rows and makes this list visible. For other
			// offset records the list stays empty, at whatever visibility the layout gives it.
			if (pointData instanceof TiltLaserRecord)
			{
				surveyPoint = ((TiltLaserRecord) pointData).observation;
	
				listViewParam.setVisibility(View.VISIBLE);
	
				listViewParam.addDoubleTextView(getString(R.string.string_distance),
						TextUtil.formatDouble(unitType.fromMeters(((TiltLaserRecord) pointData).measuredDistance)) + unitType.getSuffix(),
						getString(R.string.string_azimuth), angleFormat2.formatWithMode(((TiltLaserRecord) pointData).getAzimuth()));
	
				listViewParam.addDoubleTextView(getString(R.string.string_offset_distance),
						TextUtil.formatDouble(unitType.fromMeters(((TiltLaserRecord) pointData).getHorizontalDistance())) + unitType.getSuffix(),
						getString(R.string.string_display_bar_height_diff),
						TextUtil.formatDouble(unitType.fromMeters(((TiltLaserRecord) pointData).getHeightDifference())) + unitType.getSuffix());
	
			}
		}

		CustomTextViewListLayout listViewOther = (CustomTextViewListLayout) findViewById(R.id.linearLayout_Other);
		listViewOther.setVisibility(View.VISIBLE);
		listViewOther.clearValues();
		{
			listViewOther.addTextView(getString(R.string.label_point_detail_localTime), pointData.dateTime.toString());

			// This surveyPoint is the field set in onCreate, since the local one above is scoped
			// to its block.
			if (null != surveyPoint)
			{
				listViewOther.addTextView(getString(R.string.string_instrument_serial_no), surveyPoint.getGeoidModelName());
			}
		}
	}

	protected void initViews()
	{
		// 点号标签
		setTextById(R.id.editText_Name, RecordBase.getInstance().getPointName());

		// 编码标签
		setTextById(R.id.editText_Code, RecordBase.getInstance().getPointCode());

		// A non-empty point note locks the code field, so the code cannot be edited.
		if (!RecordBase.getInstance().getPointNote().isEmpty())
		{
			//编码已经固定，则禁止修改编码
			setViewEnabled(R.id.editText_Code, false);
		}

		// 绑定自定义输入面板
		CustomInputView inputView = (CustomInputView) findViewById(R.id.inputViewCustom);
		if (null != inputView)
		{
			// The custom input panel is bound to the name and code fields only once SystemConfig
			// reports ready.
			if (SystemConfig.getInstance().isReady())
			{
				bindInputView(R.id.editText_Name, inputView);
				bindInputView(R.id.editText_Code, inputView);
			}
		}

		setClickListenerById(R.id.button_ImageNote, this);

		setClickListenerById(R.id.button_OK, this);

		{
			// 显示详情
			refreshDetailViews();
		}
	}

	@Override
	public void finish()
	{
		// A visible custom input panel absorbs one finish call by hiding itself; the next call
		// closes the activity.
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
		super.onActivityResult(requestCode, resultCode, data);

		// The photo sketch is started with the image button's id as its request code. On result
		// 100 the button gets a dot badge when a photo exists under placeholder id -1. The static
		// currentRecord is cleared on every return, so it is not held past this request.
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
			// Reached for the code library request. Masking keeps the low 16 bits, so 0x10457
			// matches because 0x0457 is 1111. The code list is reloaded even when no data comes
			// back.
			CustomEditTextCodeSpinner codeSpinner = (CustomEditTextCodeSpinner) findViewById(R.id.editText_Code);
			codeSpinner.reloadCodes();

			if (null != data)
			{
				String strCode = data.getStringExtra("resultValue");
				if (null != strCode)
				{
					// With addCode set, the chosen code is appended to a non-empty current code
					// with a slash: TREE plus FENCE gives TREE/FENCE. Otherwise the chosen code
					// replaces the field.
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
			Intent intent = new Intent(OffsetPointSaveActivity.this, PhotoSketchActivity.class);

			// The sketch works on a new laser-survey record. It is built from a copy of pointData
			// plus the name, code and work mode as currently typed, and is passed through the
			// static PhotoSketchActivity.currentRecord.
			PointRecord3 record = new PointRecord3(PointType.POINT_TYPE_LASER_SURVEY);
			record.offsetRecord.copyFrom(pointData);
			record.name = getTextById(R.id.editText_Name);
			record.code = getTextById(R.id.editText_Code);
			record.workMode = SurveyManager.getInstance().getWorkMode();

			//设置拍照的图片输出的记录里
			PhotoSketchActivity.currentRecord = record;

			startActivityForResult(intent, R.id.button_ImageNote);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);

		// The locale is reapplied and the layout rebuilt. initViews then reloads name and code
		// from RecordBase, so text that was typed but not saved is replaced.
		SystemConfig.getInstance().getLanguageType().applyLocale(this);

		setContentView(R.layout.activity_tps_point_edit);

		setTitleText(getString(R.string.title_measurement_point_information));

		initViews();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_tps_point_edit);

		setTitleText(getString(R.string.title_measurement_point_information));

		{
			surveyPoint = RecordBase.getInstance().getCurrentRecord();
			pointData = RecordBase.getInstance().getOffsetRecord();
			// Both records are required. When one is missing, the input panel is hidden so finish
			// is not swallowed, and the screen closes before initViews would read pointData.
			if (null == surveyPoint || null == pointData)
			{
				setVisibilityById(R.id.inputViewCustom, View.GONE);
				finish();
				return;
			}
		}

		initViews();

		focusView(R.id.editText_Name);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// A recognized device key saves at once. Otherwise only the code library shortcut is
		// looked up and run; every other key goes to the default handling.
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
