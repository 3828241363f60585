/*
 * Collects the settings for railway cross-section stakeout: a mileage, stake interval, transect
 * length, calculation mode and whether the stake is chosen automatically. On OK, validateAndApply
 * checks the inputs, stores the transect length, rebuilds the manager's stake node list from a
 * fresh design calculation at zero offset, and saves the auto-select flag. When a manual mileage
 * falls on both sides of a broken chain, the user is first asked for a front or back choice.
 * applyStakeMileage then inserts a node at that mileage, marks it selected and closes with result
 * 100.
 */
package com.melvilor.survey.railway;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.alpha.surpro.R;
import com.melvilor.base.CommonBaseActivity;
import com.melvilor.base.CustomInputActivity;
import com.melvilor.base.MileageType;
import com.melvilor.base.TextUtil;
import com.melvilor.base.UnitType;
import com.melvilor.base.widget.CustomCheckButton;
import com.melvilor.base.widget.CustomTextViewLayoutSelect;
import com.melvilor.base.widget.CustomTextViewLayoutSelectEdit;
import com.melvilor.lineroadlib.ErrorType;
import com.melvilor.lineroadlib.MakeType;
import com.melvilor.lineroadlib.tagStakeNode;
import com.melvilor.project.ProjectManager;
import com.melvilor.software.settings.SystemConfig;

import java.util.ArrayList;

public class RailwayStakeoutTransectSettingActivity extends CommonBaseActivity implements View.OnClickListener, CustomCheckButton.OnCheckedChangeListener
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_stakeout_railway_cross_sect_setting);
		
		RailwayStakeManager stakeManager = RailwayStakeManager.getInstance();
		
		// The line's start and end mileages bound both the displayed range and the manual mileage
		// check.
		final double fMinMileage = stakeManager.getStartMileage();
		final double fMaxMileage = stakeManager.getEndMileage();
		
		setClickListenerById(R.id.button_OK, this);
		
		// 显示单位
		UnitType i_eDataModeLength = ProjectManager.getInstance().getLengthUnit();
		MileageType eMileageType = SystemConfig.getInstance().getMileageType();
		
		double fCurrentMileage = stakeManager.getCurrentMileage();
		double fTransectLength = stakeManager.getTransectLength();
		
		String strMileageRange = TextUtil.format2(" %s～%s", eMileageType.format(fMinMileage), eMileageType.format(fMaxMileage) );
		
		// A stored mileage outside the range is replaced by the start. For example, start 1000,
		// end 2000 and current 2500 show 1000.
		if(fCurrentMileage < fMinMileage || fCurrentMileage > fMaxMileage)
		{
			fCurrentMileage = fMinMileage;
		}
		setDistanceValue(R.id.editText_Mileage, fCurrentMileage);

		CustomTextViewLayoutSelectEdit	intervalEdit = (CustomTextViewLayoutSelectEdit)findViewById(R.id.editText_Interval);
		String[]	arrayIntervalContent = { "2", "5", "10", "20", "25", "50", "100", "200" };
		intervalEdit.addValueArray(arrayIntervalContent);
		// Stored values are in meters and are shown in the project length unit; the preset strings
		// are offered as written.
		intervalEdit.acceptText( TextUtil.formatDouble(i_eDataModeLength.fromMeters(stakeManager.getInterval())) );

		CustomTextViewLayoutSelectEdit	transectLengthEdit = (CustomTextViewLayoutSelectEdit)findViewById(R.id.editText_TransectLength);
		String[]	transectLengthIntervalContent = { "25", "50", "100", "200", "500", "1000" };
		transectLengthEdit.addValueArray(transectLengthIntervalContent);
		transectLengthEdit.acceptText( TextUtil.formatDouble(i_eDataModeLength.fromMeters(fTransectLength)));

		CustomCheckButton chkAutoSelected = (CustomCheckButton)findViewById(R.id.checkButton_AutoSelected);
		// The listener is attached before setChecked, so the initial state already hides or shows
		// the mileage field.
		chkAutoSelected.setOnCheckedChangeListener(this);
		chkAutoSelected.setChecked(stakeManager.isAutoSelected());
		
		setTextById(R.id.editText_Range, strMileageRange);
		
	    CustomTextViewLayoutSelect layoutSelect = (CustomTextViewLayoutSelect)findViewById(R.id.layoutSelect_CalculateMode);
	    layoutSelect.addLabelWithId(getString(R.string.string_make_type_integral_mark), MakeType.MAKE_TYPE_INTEGRAL_MARK.getValue());
	    layoutSelect.addLabelWithId(getString(R.string.string_make_type_integral_space), MakeType.MAKE_TYPE_INTEGRAL_SPACE.getValue());
	    // Integral-mark mode is selected each time the screen opens; no saved mode is read back
	    // from the manager.
	    layoutSelect.selectById(MakeType.MAKE_TYPE_INTEGRAL_MARK.getValue());
	}
	
	private void validateAndApply()
	{
		// Only the interval and transect length fields are checked for empty text here; the
		// mileage field is not part of this check.
		if(isTextEmpty(R.id.editText_Interval) || isTextEmpty(R.id.editText_TransectLength))
		{
			clearTextById(R.string.string_prompt_input_can_not_none);
			return;
		}
		
		double fMileage = getConvertedValueById(R.id.editText_Mileage);
		double fInterval = ((CustomTextViewLayoutSelectEdit)findViewById(R.id.editText_Interval)).getUnitDoubleValue();
		double fTransectLength = ((CustomTextViewLayoutSelectEdit)findViewById(R.id.editText_TransectLength)).getUnitDoubleValue();
		
		MakeType makeType = MakeType.fromValue(((CustomTextViewLayoutSelect)findViewById(R.id.layoutSelect_CalculateMode)).getSelectedId());
		
		// Transect length and interval must each be at least 0.1 in the values returned by
		// getUnitDoubleValue.
		if(fTransectLength < 0.1)
		{
			clearTextById(R.string.string_prompt_normal_length_more_than_0);
			return;
		}
		
		boolean autoSelectStake = ((CustomCheckButton)findViewById(R.id.checkButton_AutoSelected)).isChecked();
		
		if(!autoSelectStake)
		{
			double fMinMileage = RailwayStakeManager.getInstance().getStartMileage();
			double fMaxMileage = RailwayStakeManager.getInstance().getEndMileage();

			// A manual mileage may lie up to 0.001 outside the range: with start 1000, 999.9995
			// passes and 999.998 is rejected. In auto mode the range is not checked.
			if((fMileage - fMinMileage < -0.001) || (fMileage - fMaxMileage > 0.001))
			{
				clearTextById(R.string.string_prompt_mileage_out_of_range);
				return;
			}
		}
		
		if(fInterval < 0.1)
		{
			clearTextById(R.string.string_prompt_stake_peg_Interval_more_than_0);
			return;
		}
		
		RailwayStakeManager stakeManager = RailwayStakeManager.getInstance();
		stakeManager.setTransectLength(fTransectLength);
		
		StakeNodeCollection	stakeNodeList = stakeManager.getStakeNodeList();
		// The old list is cleared before recalculation, so nodes from an earlier run are not kept.
		// If the calculation fails, the list stays empty.
		stakeNodeList.clear();
		
		// The design runs at offset 0.0, and every resulting node is appended in the order
		// produced.
		if( ErrorType.SUCCEED == stakeManager.designCalculate(makeType, fInterval, 0.0) )
		{
			for(int i = 0; i< stakeManager.getRoadNodeCount(); ++i)
			{
				tagStakeNode	stakeNode = new tagStakeNode();
				stakeManager.getRoadNodeItem(i, stakeNode);
				
				stakeNodeList.appendNode(stakeNode);
			}
		}
		
		RailwayStakeManager.getInstance().setAutoSelected(autoSelectStake);

		// In auto mode, or when the mileage is not double, the node is applied at once on the
		// front side. A double mileage needs the user's front or back choice first.
		if (autoSelectStake || !RailwayStakeManager.getInstance().isDoubleMileage(fMileage))
		{
			applyStakeMileage(false);
			
			setResult(100);
			finish();
		}
		else
		{
			ArrayList<String> forwardBackwardList = new ArrayList<String>();
			forwardBackwardList.add(getString(R.string.string_stake_mileage_front));
			forwardBackwardList.add(getString(R.string.string_stake_mileage_back));
			
			Intent intent =  new Intent();
			intent.putExtra("title", getString(R.string.title_stake_mileage_is_double));
			intent.putExtra("mode", 2);
			intent.putStringArrayListExtra("valueList", forwardBackwardList);
			intent.putExtra("SelectedValue", "");
			intent.setClass(this, CustomInputActivity.class);
			
			startActivityForResult(intent, R.id.button_OK);
		}
	}
	
	/**
	 * Computes the node at the entered mileage on the chosen broken-chain side, with offset 0.0
	 * and 90.0 as the fourth argument. It inserts the node with addNode and stores the returned
	 * position as the selected index, so it must run after the list is rebuilt.
	 */
	private void applyStakeMileage(boolean bBack)
	{
		double fMileage = getConvertedValueById(R.id.editText_Mileage);

		StakeNodeCollection stakeNodeList;

		stakeNodeList = RailwayStakeManager.getInstance().getStakeNodeList();

		tagStakeNode	railStakeNode = new tagStakeNode();
		RailwayStakeManager.getInstance().getNodeFormMileage(fMileage, bBack, 0.0, 90.0, railStakeNode);
		
		int selectIndex = stakeNodeList.addNode(bBack, railStakeNode);
		RailwayStakeManager.getInstance().setSelectedIndex(selectIndex);
		
		setResult(100);
		finish();
	}
	
	@Override
	public void onCheckedChanged(Button buttonView, boolean isChecked)
	{
		// The hidden field keeps its value, and applyStakeMileage still reads that value in auto
		// mode.
		if(isChecked)
		{
			setVisibilityById(R.id.editText_Mileage, View.GONE);
		}
		else
		{
			setVisibilityById(R.id.editText_Mileage, View.VISIBLE);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		
		if(resultCode == 998 && requestCode == R.id.button_OK)
		{
			int i = data.getIntExtra("selectedIndex", 0);
			// The chooser lists front first and back second, so position 1 means back. A missing
			// selectedIndex defaults to 0, the front side.
			applyStakeMileage(i == 1);
		}
	}

	@Override
	public void onClick(View v)
	{
		if(R.id.button_OK == v.getId())
		{
			validateAndApply();
		}
	}
}
