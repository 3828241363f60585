package com.melvilor.setting;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.alpha.surpro.R;
import com.melvilor.base.CommonGridBaseActivity;
import com.melvilor.base.TextUtil;
import com.melvilor.base.UnitType;
import com.melvilor.base.custom.CommonListAdapter;
import com.melvilor.base.widget.CustomInputView;
import com.melvilor.base.widget.CustomTextViewLayoutSelect;
import com.melvilor.project.ProjectManager;
import com.melvilor.software.settings.AntennaConfig;

import app.survey.config.AntennaHeight;
import app.survey.config.AntennaType;
import app.survey.config.CoordRecord;

import java.util.ArrayList;

/**
 * Antenna height editor: measure type, measured height and antenna, with the recently used heights
 * as a list. Started with the "AntennaMeasureType", "AntennaMeasureHeight" and "AntennaInfo"
 * extras it hands the values back under the same keys; started without them it edits AntennaConfig.
 */
public class SettingRoverAntennaActivity extends CommonGridBaseActivity
{
	private ArrayList<String>		usedDescriptions	= new ArrayList<String>();
	private ArrayList<AntennaType>	availableTypes		= new ArrayList<AntennaType>();
	private CoordRecord				antennaInfo			= new CoordRecord();
	private boolean					isConfigMode		= false;

	@Override
	protected int getLayoutId()
	{
		return R.layout.activity_setting_rover_antenna;
	}

	@Override
	protected void setupAdapter()
	{
		setTitleText(getString(R.string.string_antenna_height));

		if (selectionManager == null)
		{
			selectionManager = new CommonListAdapter(this, this, usedDescriptions);
		}
		gridView.setAdapter(selectionManager);
		reloadUsedList();

		AntennaHeight antennaHeight = new AntennaHeight();
		isConfigMode = !getIntent().hasExtra("AntennaMeasureType");
		if (isConfigMode)
		{
			antennaHeight.setHeightType(AntennaConfig.getInstance().getHeightType());
			antennaHeight.setHeightValue(AntennaConfig.getInstance().getHeightValue());
			antennaInfo.copyFrom(AntennaConfig.getInstance().getAntenna());
		}
		else
		{
			antennaHeight.setHeightType(AntennaType.fromCode(getIntent().getIntExtra("AntennaMeasureType", 0)));
			antennaHeight.setHeightValue(getIntent().getDoubleExtra("AntennaMeasureHeight", 0.0));
			antennaInfo.parse(getIntent().getStringExtra("AntennaInfo"));
		}
		antennaHeight.setAntenna(antennaInfo);

		// Only the types the connected receiver supports are offered.
		availableTypes = antennaHeight.getAvailableTypes();
		CustomTextViewLayoutSelect typeSelect = (CustomTextViewLayoutSelect) findViewById(R.id.layoutSelect_MeasureType);
		typeSelect.clearItems();
		for (AntennaType type : availableTypes)
		{
			typeSelect.addLabelWithId(type.getLabel(), type.getCode());
		}
		typeSelect.setOnItemSelectListener(new CustomTextViewLayoutSelect.OnItemSelectListener()
		{
			@Override
			public void onItemSelected(View view, String stringValue, int key)
			{
				((ImageView) findViewById(R.id.imageView_AntennaImage)).setImageResource(AntennaType.fromCode(key).getIconResId());
			}
		});
		selectType(antennaHeight.getHeightType());

		setDistanceValue(R.id.editText_MeasureHeight, antennaHeight.getHeightValue());
		setTextById(R.id.textView_Antenna, antennaInfo.pointName);

		setClickListenerById(R.id.linearLayout_Antenna, new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent();
				intent.setClass(SettingRoverAntennaActivity.this, AntennaParamManageActivity.class);
				startActivityForResult(intent, R.id.linearLayout_Antenna);
			}
		});

		CustomInputView customInputView = (CustomInputView) findViewById(R.id.inputViewCustom);
		if (customInputView != null)
		{
			bindInputView(R.id.editText_MeasureHeight, customInputView);
		}
	}

	private void selectType(AntennaType type)
	{
		// A type the receiver does not support falls back to the first one offered.
		((CustomTextViewLayoutSelect) findViewById(R.id.layoutSelect_MeasureType)).selectById(type.getCode());
	}

	private void reloadUsedList()
	{
		usedDescriptions.clear();
		UnitType unitType = ProjectManager.getInstance().getLengthUnit();
		for (int i = 0; i < UsedAntennaManager.getInstance().getCount(); i++)
		{
			AntennaHeight used = UsedAntennaManager.getInstance().getUsedAntenna(i);
			usedDescriptions.add(used.getHeightType().getLabel() + "," + TextUtil.formatDoubleAuto(unitType.fromMeters(used.getHeightValue()), true) + unitType.getSuffix());
		}
		selectionManager.notifyDataSetChanged();
	}

	@Override
	protected void confirmSelection()
	{
		AntennaType type = AntennaType.fromCode(((CustomTextViewLayoutSelect) findViewById(R.id.layoutSelect_MeasureType)).getSelectedId());
		double heightValue = getConvertedValueById(R.id.editText_MeasureHeight);

		AntennaHeight used = new AntennaHeight();
		used.setHeightType(type);
		used.setHeightValue(heightValue);
		if (UsedAntennaManager.getInstance().addUsedAntenna(used))
		{
			UsedAntennaManager.getInstance().saveUsedAntennas();
		}

		if (isConfigMode)
		{
			AntennaConfig.getInstance().setHeightType(type);
			AntennaConfig.getInstance().setHeightValue(heightValue);
			// setAntenna also writes the config file.
			AntennaConfig.getInstance().setAntenna(antennaInfo);
		}

		Intent intent = new Intent();
		intent.putExtra("AntennaMeasureType", type.getCode());
		intent.putExtra("AntennaMeasureHeight", heightValue);
		intent.putExtra("AntennaInfo", antennaInfo.toString());
		setResult(998, intent);

		setVisibilityById(R.id.inputViewCustom, View.GONE);
		finish();
	}

	@Override
	public void openItem(int position)
	{
		AntennaHeight used = UsedAntennaManager.getInstance().getUsedAntenna(position);
		selectType(used.getHeightType());
		setDistanceValue(R.id.editText_MeasureHeight, used.getHeightValue());
	}

	@Override
	protected void deleteItem(int position)
	{
		UsedAntennaManager.getInstance().removeUsedAntenna(position);
		UsedAntennaManager.getInstance().saveUsedAntennas();
		reloadUsedList();
	}

	@Override
	protected void deleteItems(ArrayList<Integer> itemList)
	{
	}

	@Override
	protected void onAddItem()
	{
	}

	@Override
	protected void importItems()
	{
	}

	@Override
	protected void exportItems()
	{
	}

	@Override
	protected void toggleBatchMode()
	{
	}

	@Override
	protected void shareItems()
	{
	}

	@Override
	public void finish()
	{
		View inputViewLayout = findViewById(R.id.inputViewCustom);
		// The first back press only closes an open input panel.
		if (inputViewLayout != null && inputViewLayout.getVisibility() == View.VISIBLE)
		{
			inputViewLayout.setVisibility(View.GONE);
			return;
		}

		super.finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (R.id.linearLayout_Antenna == requestCode && 998 == resultCode && data != null)
		{
			antennaInfo.parse(data.getStringExtra("AntennaInfo"));
			setTextById(R.id.textView_Antenna, antennaInfo.pointName);
			return;
		}

		super.onActivityResult(requestCode, resultCode, data);
	}
}
