/*
 * Lets the user pick a triangulated surface and a reference level, computes positive and negative
 * volumes against it, and exports the result. The reference is a typed elevation, a stored point's
 * height or a second surface. Pickers are started with the widget id as request code, and
 * onActivityResult stores each selection in fields. calculateVolume reads those fields and the
 * widgets, runs CTriangleNetCalculate and fills the results list. exportResult recomputes before
 * handing the figures to VolumePreviewFormat and opening the export screen.
 */
package com.melvilor.tools;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import com.alpha.surpro.R;
import com.melvilor.base.AppHelper;
import com.melvilor.base.CommonBaseActivity;
import com.melvilor.base.StorageUtils;
import com.melvilor.base.TextUtil;
import com.melvilor.base.UnitType;
import com.melvilor.base.widget.CustomInputView;
import com.melvilor.base.widget.CustomLabelTextView;
import com.melvilor.base.widget.CustomTextViewLayoutSelect;
import com.melvilor.base.widget.CustomTextViewListLayout;
import com.melvilor.coordconvert.tagNEhCoord;
import com.melvilor.project.ProjectManager;
import com.melvilor.project.data.PointLibraryActivityV2;
import com.melvilor.project.data.PointMode;
import com.melvilor.project.data.ProjectDatabase;
import com.melvilor.project.format.DataFormatExportActivityV2;
import com.melvilor.project.format.VolumePreviewFormat;
import com.melvilor.software.settings.SystemConfig;
import com.melvilor.survey.record.PointRecord3;
import com.melvilor.survey.triangle.TriangleLibraryActivity;
import com.melvilor.survey.triangle.TriangleNetModel;
import com.melvilor.trianglelib.CTriangleNetCalculate;

import app.cad.entity.PointEntity;

public class ToolsVolumeCalculateActivity extends CommonBaseActivity implements View.OnClickListener
{
	/**
	 * Main surface chosen through the calculate list; it is filled in onActivityResult and
	 * reloaded from its file on each calculation.
	 */
	private TriangleNetModel mainTriangleNet = new TriangleNetModel();
	/**
	 * Reference point for elevation type 1. Only its name and z are checked and used, while x and
	 * y hold east and north.
	 */
	private PointEntity referencePoint = new PointEntity();
	/**
	 * Reference surface for elevation type 2; its minimum elevation becomes the reference height
	 * for both surfaces.
	 */
	private TriangleNetModel referenceTriangleNet = new TriangleNetModel();
	
	/**
	 * Results of the last calculateVolume, read by exportResult after it recomputes. Both are
	 * reset to 0 at the start of every calculation.
	 */
	private double	negativeVolume = 0.0;
	private double	positiveVolume = 0.0;


	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_tools_volume_calculate);
		
		initViews();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		
		// Re-applies the chosen language before re-inflating the layout in this same activity. The
		// fields keep their selections, while initViews resets the widget labels to none.
		SystemConfig.getInstance().getLanguageType().applyLocale(this);
		
		setContentView(R.layout.activity_tools_volume_calculate);
		
		initViews();
	}


	private void initViews()
	{
		setClickListenerById(R.id.button_Export, this);
		setClickListenerById(R.id.button_Calculate, this);

		CustomInputView customInputView = (CustomInputView) findViewById(R.id.inputViewCustom);
		// The custom keypad is bound only if it exists in the layout and the system config is
		// ready.
		if (null != customInputView && SystemConfig.getInstance().isReady())
		{
			bindInputView(R.id.editText_Length, customInputView);
			bindInputView(R.id.editText_Side_Length, customInputView);
			bindInputView(R.id.editText_ReferenceHeight, customInputView);
		}
		
		CustomTextViewListLayout viewListLayout = (CustomTextViewListLayout) findViewById(R.id.viewListLayout_Calculate);
		viewListLayout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				Intent intent = new Intent(ToolsVolumeCalculateActivity.this, TriangleLibraryActivity.class);
				intent.putExtra("SelectedMode", true);
				// The view id doubles as the request code, so onActivityResult can tell the three
				// pickers apart.
				startActivityForResult(intent, R.id.viewListLayout_Calculate);
			}
		});
		
		viewListLayout.setName(getString(R.string.string_none));
		viewListLayout.clearValues();
		viewListLayout.addRowView(new CustomLabelTextView(this));

		CustomTextViewLayoutSelect layoutSelectCalculateMode = (CustomTextViewLayoutSelect) findViewById(R.id.layoutSelect_CalculateMode);
		layoutSelectCalculateMode.setOnItemSelectListener(new CustomTextViewLayoutSelect.OnItemSelectListener()
		{
			@Override
			public void onItemSelected(View view, String item, int id)
			{
				// Mode 1 shows the length and side-length inputs and any other mode hides them.
				// Both are zeroed on every change so a stale value is not carried over.
				setVisibilityById(R.id.editText_Length, (1 == id) ? View.VISIBLE : View.GONE);
				
				setVisibilityById(R.id.editText_Side_Length, (1 == id) ? View.VISIBLE : View.GONE);
				
				setDistanceValue(R.id.editText_Length, 0.0);
				setDistanceValue(R.id.editText_Side_Length, 0.0);
			}
		});
		
		// Only mode 0 is registered here, so the length inputs stay hidden.
		layoutSelectCalculateMode.addLabelWithId(getString(R.string.string_triangulation_mode), 0);
		layoutSelectCalculateMode.selectById(0);
		
		CustomTextViewLayoutSelect layoutSelectElevationType = (CustomTextViewLayoutSelect) findViewById(R.id.layoutSelect_ElevationType);
		layoutSelectElevationType.setOnItemSelectListener(new CustomTextViewLayoutSelect.OnItemSelectListener()
		{
			@Override
			public void onItemSelected(View view, String item, int id)
			{
				// Exactly one reference input is visible: id 0 the typed height, 1 the point
				// picker, 2 the surface picker.
				setVisibilityById(R.id.editText_ReferenceHeight, (0 == id) ? View.VISIBLE : View.GONE);

				setVisibilityById(R.id.viewListLayout_ReferencePoint, (1 == id) ? View.VISIBLE : View.GONE);

				setVisibilityById(R.id.viewListLayout_ReferencePolygon, (2 == id) ? View.VISIBLE : View.GONE);
			}
		});
		layoutSelectElevationType.addLabelWithId(getString(R.string.string_input_reference_elevation), 0);
		layoutSelectElevationType.addLabelWithId(getString(R.string.string_input_reference_point), 1);
		layoutSelectElevationType.addLabelWithId(getString(R.string.string_input_reference_polygon), 2);
		layoutSelectElevationType.selectById(0);
		
		CustomTextViewListLayout viewListLayoutReferencePoint = (CustomTextViewListLayout) findViewById(R.id.viewListLayout_ReferencePoint);
		viewListLayoutReferencePoint.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				Intent intentPointLibrary = new Intent();
				// Opens the point library in selection mode; the picked point's id comes back as
				// ObjectID.
				intentPointLibrary.putExtra("PointLibraryMode", PointMode.MODE_SELECT_POINT.getValue());
				intentPointLibrary.setClass(ToolsVolumeCalculateActivity.this, PointLibraryActivityV2.class);
				startActivityForResult(intentPointLibrary, R.id.viewListLayout_ReferencePoint);
			}
		});
		viewListLayoutReferencePoint.hideTitle();
		viewListLayoutReferencePoint.setName(getString(R.string.string_none));
		viewListLayoutReferencePoint.clearValues();
		viewListLayoutReferencePoint.addRowView(new CustomLabelTextView(this));
		
		CustomTextViewListLayout viewListLayoutReferencePolygon = (CustomTextViewListLayout) findViewById(R.id.viewListLayout_ReferencePolygon);
		viewListLayoutReferencePolygon.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				Intent intent = new Intent(ToolsVolumeCalculateActivity.this, TriangleLibraryActivity.class);
				intent.putExtra("SelectedMode", true);
				startActivityForResult(intent, R.id.viewListLayout_ReferencePolygon);
			}
		});
		
		viewListLayoutReferencePolygon.hideTitle();
		
		viewListLayoutReferencePolygon.setName(getString(R.string.string_none));
		viewListLayoutReferencePolygon.clearValues();
		viewListLayoutReferencePolygon.addRowView(new CustomLabelTextView(this));
	}
	
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		
        // 998 is the result code a picker sends with a selection. Any other code, or missing data,
        // leaves the current choice untouched.
        if (998 == resultCode && null != data)
        {
        	switch (requestCode)
			{
				case R.id.viewListLayout_Calculate:
				{
					// Replaces the main surface with the serialized item from the picker. The list
					// then shows the file path and, when the surface is not flat, its height
					// range.
					mainTriangleNet.parseString(data.getStringExtra("NetTriangleItem"));
					
					CustomTextViewListLayout viewListLayoutReferencePolygon = (CustomTextViewListLayout) findViewById(R.id.viewListLayout_Calculate);
					viewListLayoutReferencePolygon.setName(mainTriangleNet.surfaceName);
					viewListLayoutReferencePolygon.clearValues();
					CustomLabelTextView labelTextView = new CustomLabelTextView(this);
					labelTextView.setColoredText(StorageUtils.toDisplayPath(mainTriangleNet.getFilePath()), Color.GRAY);
					viewListLayoutReferencePolygon.addRowView(labelTextView);
					// Heights differing by no more than 1e-4 m count as flat, and the min/max row
					// is skipped. Shown heights are converted from meters to the project length
					// unit.
					if (mainTriangleNet.maxElevation - mainTriangleNet.minElevation > 1.0e-4)
					{
						UnitType unitType = ProjectManager.getInstance().getLengthUnit();
						CustomLabelTextView labelMinMax = new CustomLabelTextView(this);
						labelMinMax.setColoredTexts(
								TextUtil.format2("%s:%.4f%s", AppHelper.getStringById(R.string.string_min_height), unitType.fromMeters(mainTriangleNet.minElevation), unitType.getSuffix()),
								TextUtil.format2("%s:%.4f%s", AppHelper.getStringById(R.string.string_max_height), unitType.fromMeters(mainTriangleNet.maxElevation), unitType.getSuffix()), Color.GRAY);
						viewListLayoutReferencePolygon.addRowView(labelMinMax);
					}
				}
					break;
					
				case R.id.viewListLayout_ReferencePolygon:
				{
					referenceTriangleNet.parseString(data.getStringExtra("NetTriangleItem"));
					
					CustomTextViewListLayout viewListLayoutReferencePolygon = (CustomTextViewListLayout) findViewById(R.id.viewListLayout_ReferencePolygon);
					viewListLayoutReferencePolygon.setName(referenceTriangleNet.surfaceName);
					viewListLayoutReferencePolygon.clearValues();
					CustomLabelTextView labelTextView = new CustomLabelTextView(this);
					labelTextView.setColoredText(StorageUtils.toDisplayPath(referenceTriangleNet.getFilePath()), Color.GRAY);
					viewListLayoutReferencePolygon.addRowView(labelTextView);
				}
					break;
					
				case R.id.viewListLayout_ReferencePoint:
				{
					// A missing ObjectID defaults to -1. If no point is found, the previous
					// reference point stays.
					PointRecord3 pointRecord3 = ProjectDatabase.getInstance().getPoint(data.getLongExtra("ObjectID", -1));
					
					if (null != pointRecord3)
					{
						referencePoint.name = pointRecord3.name;
						tagNEhCoord coordNEh = pointRecord3.getNehCoord();
						// East goes to x, north to y and height to z.
						referencePoint.x = coordNEh.getEast();
						referencePoint.y = coordNEh.getNorth();
						referencePoint.z = coordNEh.getHeight();
						
						CustomTextViewListLayout viewListLayoutReferencePoint = (CustomTextViewListLayout) findViewById(R.id.viewListLayout_ReferencePoint);
						viewListLayoutReferencePoint.setName(referencePoint.name);
						viewListLayoutReferencePoint.clearValues();
						viewListLayoutReferencePoint.addColoredTextView(getString(R.string.string_elevation), TextUtil.formatDouble(referencePoint.z), Color.GRAY);
					}
				}
					break;
					
				default:
					return;
			}
        }
	}


	@Override
	public void finish()
	{
		// Back first closes the custom keypad if it is showing and keeps the screen open.
		View inputViewCustom = findViewById(R.id.inputViewCustom);
		if (null != inputViewCustom && View.VISIBLE == inputViewCustom.getVisibility())
		{
			inputViewCustom.setVisibility(View.GONE);
			return;
		}
		
		super.finish();
	}
	
	@Override
	public void onClick(View view)
	{
		switch (view.getId())
		{
			case R.id.button_Export:
				exportResult();
				break;
				
			case R.id.button_Calculate:
				calculateVolume();
				break;
				
			default:
				break;
		}
	}
	
	private boolean calculateVolume()
	{
		negativeVolume = 0.0;
		positiveVolume = 0.0;
		
		// Reloading from file picks up changes made to the surface since it was selected. Each
		// failure before the main calculation passes the fail string to clearTextById and returns
		// false with both volumes at 0.
		if (!mainTriangleNet.reloadFromFile())
		{
			clearTextById(R.string.string_offset_point_calculate_fail);
			return false;
		}
		
		CustomTextViewLayoutSelect selectCalculateMode = (CustomTextViewLayoutSelect) findViewById(R.id.layoutSelect_CalculateMode);

		// Mode 1 needs both lengths above 1e-4 in converted units.
		if (1 == selectCalculateMode.getSelectedId() && (getConvertedValueById(R.id.editText_Length) < 1e-4 || getConvertedValueById(R.id.editText_Side_Length) < 1e-4))
		{
			clearTextById(R.string.string_offset_point_calculate_fail);
			return false;
		}
		
		CustomTextViewLayoutSelect selectElevationType = (CustomTextViewLayoutSelect) findViewById(R.id.layoutSelect_ElevationType);
		
		double referenceValue = 0.0;

		if (0 == selectElevationType.getSelectedId())
		{
			if (isTextEmpty(R.id.editText_ReferenceHeight))
			{
				clearTextById(R.string.string_offset_point_calculate_fail);
				return false;
			}
			
			referenceValue = getConvertedValueById(R.id.editText_ReferenceHeight);
		}
		else if (1 == selectElevationType.getSelectedId())
		{
			// Only a point with an empty name and a height within 1e-4 of zero is treated as not
			// chosen. A named point at height 0 is accepted.
			if (referencePoint.name.isEmpty() && Math.abs(referencePoint.z) < 1e-4)
			{
				clearTextById(R.string.string_offset_point_calculate_fail);
				return false;
			}
			
			referenceValue = referencePoint.z;
		}
		else if (2 == selectElevationType.getSelectedId())
		{
			if (!referenceTriangleNet.reloadFromFile())
			{
				clearTextById(R.string.string_offset_point_calculate_fail);
				return false;
			}

			// With a reference surface, both surfaces are measured against the reference surface's
			// lowest height, and the difference is taken below.
			referenceValue = referenceTriangleNet.minElevation;
		}
		
		// One-element arrays act as out parameters: the code below reads the positive volume from
		// volume1 and the negative volume from volume2.
		double[] volume1 = new double[1];
		double[] volume2 = new double[1];
		
		CTriangleNetCalculate triangulationNetCalculate = new CTriangleNetCalculate();
		triangulationNetCalculate.setCalculateMode(selectCalculateMode.getSelectedId());
		triangulationNetCalculate.setReferenceHeight(referenceValue);
		// Lengths are passed in every mode; outside mode 1 they were zeroed by the mode listener.
		triangulationNetCalculate.setLength(getConvertedValueById(R.id.editText_Length));
		triangulationNetCalculate.setSideLength(getConvertedValueById(R.id.editText_Side_Length));
		
		// Triangles are copied one by one from the model into the calculator.
		for (int index = 0; index < mainTriangleNet.getTriangleCount(); ++index)
		{
			triangulationNetCalculate.addTriangle(mainTriangleNet.getTriangle(index));
		}

		if (!triangulationNetCalculate.calculate(volume1, volume2))
		{
			clearTextById(R.string.string_offset_point_calculate_fail);
			return false;
		}

		negativeVolume = volume2[0];
		positiveVolume = volume1[0];
		
		// Both surfaces are measured against the same plane, so subtracting the reference results
		// leaves only the volume between the two surfaces.
		if (2 == selectElevationType.getSelectedId())
		{
			// 等基准面体积
			triangulationNetCalculate.clearTriangles();

			for (int index = 0; index < referenceTriangleNet.getTriangleCount(); ++index)
			{
				triangulationNetCalculate.addTriangle(referenceTriangleNet.getTriangle(index));
			}
			
			if (!triangulationNetCalculate.calculate(volume1, volume2))
			{
				clearTextById(R.string.string_offset_point_calculate_fail);
				return false;
			}

			// A negative remainder on the negative side is dropped to 0, and a negative positive
			// volume is moved into the negative volume. Example: main 120/10 and reference 50/30
			// give 70 and -20, ending as positive 70, negative 0. Main 40/5 and reference 60/5
			// give -20 and 0, ending as positive 0, negative 20.
			negativeVolume -= volume2[0];
			positiveVolume -= volume1[0];
			
			// 移除无效挖填方
			if (negativeVolume < 0.0)
			{
				negativeVolume = 0.0;
				positiveVolume += Math.abs(0.0);
			}
			
			if (positiveVolume < 0.0)
			{
				negativeVolume += Math.abs(positiveVolume);
				positiveVolume = 0.0;
			}

			// 填挖方序列调整
			if (negativeVolume < 0.0)
			{
				double dTemp = positiveVolume;
				positiveVolume = Math.abs(negativeVolume);
				negativeVolume = Math.abs(dTemp);
			}
		}

		
		UnitType unitType = ProjectManager.getInstance().getLengthUnit();
		
		// 输出结果
		CustomTextViewListLayout viewListLayoutResult = (CustomTextViewListLayout) findViewById(R.id.resultLayout_Result);
		viewListLayoutResult.clearValues();
		// Areas are the main surface's plan (2D) and surface (3D) areas. Net volume is the
		// absolute difference of positive and negative volume, e.g. 70 and 0 give 70.
		viewListLayoutResult.addTextView(getString(R.string.string_area), TextUtil.format2("%.4f%s", mainTriangleNet.area2D, unitType.getAreaSuffix()));
		viewListLayoutResult.addTextView(getString(R.string.string_surface_area), TextUtil.format2("%.4f%s", mainTriangleNet.area3D, unitType.getAreaSuffix()));
		viewListLayoutResult.addTextView(getString(R.string.string_positive_volume), TextUtil.format2("%.4f%s", positiveVolume, unitType.getVolumeSuffix()));
		viewListLayoutResult.addTextView(getString(R.string.string_negative_volume), TextUtil.format2("%.4f%s", negativeVolume, unitType.getVolumeSuffix()));
		viewListLayoutResult.addTextView(getString(R.string.string_net_volume), TextUtil.format2("%.4f%s", Math.abs(positiveVolume - negativeVolume), unitType.getVolumeSuffix()));
		
		return true;
	}
	
	private void exportResult()
	{
		// Recomputes first so the exported figures match the current inputs; nothing is exported
		// if the calculation fails.
		if (!calculateVolume())
		{
			return;
		}
		

		double referenceValue = 0.0;

		CustomTextViewLayoutSelect selectElevationType = (CustomTextViewLayoutSelect) findViewById(R.id.layoutSelect_ElevationType);
		
		// The reference value mirrors calculateVolume for types 0 and 1. For the surface type it
		// stays 0.0, and only the selected id is passed with it.
		if (0 == selectElevationType.getSelectedId())
		{			
			referenceValue = getConvertedValueById(R.id.editText_ReferenceHeight);
		}
		else if (1 == selectElevationType.getSelectedId())
		{
			referenceValue = referencePoint.z;
		}
		
		// The export screen is opened only after the shared format holds the reference, surface
		// and volumes; its format type code goes in the intent.
		VolumePreviewFormat.getInstance().setReference(selectElevationType.getSelectedId(), referenceValue);
		VolumePreviewFormat.getInstance().setTriangle(this.mainTriangleNet);
		VolumePreviewFormat.getInstance().setVolumes(negativeVolume, positiveVolume);
		
		Intent intentExportFile = new Intent();
		intentExportFile.setClass(ToolsVolumeCalculateActivity.this, DataFormatExportActivityV2.class);
		intentExportFile.putExtra("DataFormatType", VolumePreviewFormat.getInstance().getFormatType().getCode());
		
		startActivity(intentExportFile);
	}
	
}
