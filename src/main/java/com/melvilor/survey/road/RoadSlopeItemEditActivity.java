/*
 * Edits one road slope item as either a slope, given by elevation and a ratio N, or a platform,
 * given by width and a slope in percent, and previews it in a DrawSlopeItemView as values change.
 * onCreate reads the fill and side flags from the intent and then calls initViews. initViews wires
 * the listeners and fills the form from a SlopeItem string, or preselects a type from SlopeType.
 * On OK or Next, onClick checks the required fields and builds the item with the same sign rules
 * as updateSlopeItemView. It returns the item text with Position and NextItem under result code
 * 0x3E6 and closes.
 */
package com.melvilor.survey.road;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import com.alpha.surpro.R;
import com.melvilor.base.CommonBaseActivity;
import com.melvilor.base.widget.CustomEditTextLayout;
import com.melvilor.base.widget.CustomInputView;
import com.melvilor.lineroadlib.tagSlopeItem;
import com.melvilor.software.settings.SystemConfig;

import java.util.ArrayList;

public class RoadSlopeItemEditActivity extends CommonBaseActivity implements android.view.View.OnClickListener
{
	/**
	 * Set from the intent in onCreate. slopeFill flips the sign of every stored ratio and picks
	 * the preselected direction, while slopeRight is used only for the preview drawing.
	 */
	private boolean	slopeFill		= false;
	private boolean	slopeRight		= true;
	
	private void initViews()
	{
		setClickListenerById(R.id.button_Next, this);
		setClickListenerById(R.id.button_OK, this);
		
		CustomInputView inputViewCustom = (CustomInputView) findViewById(R.id.inputViewCustom);
		// The number fields are bound to the custom input view only when that view is in the
		// layout and SystemConfig reports ready; otherwise they are left unbound.
		if (null != inputViewCustom && SystemConfig.getInstance().isReady())
		{
            bindInputView(R.id.editText_Width, inputViewCustom);
            bindInputView(R.id.editText_Slope, inputViewCustom);
            bindInputView(R.id.editText_Elevation, inputViewCustom);
            bindInputView(R.id.editText_Slope_N, inputViewCustom);
        }
        RadioButton radioButtonPlatform = (RadioButton) this.findViewById(R.id.radio_button_platform);
        // Checking the platform radio shows width and slope percent and hides elevation and N, and
        // unchecking it does the opposite. These listeners are attached before the initial
        // setCheckedById calls further down, so those calls also update visibility and the preview
        // whenever they change a button's state.
        radioButtonPlatform.setOnCheckedChangeListener(new RadioButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                setVisibilityById(R.id.editText_Width, isChecked ? View.VISIBLE : View.GONE);
                setVisibilityById(R.id.linearLayout_Slope, isChecked ? View.VISIBLE : View.GONE);
                
                setVisibilityById(R.id.editText_Elevation, !isChecked ? View.VISIBLE : View.GONE);
                setVisibilityById(R.id.linearLayout_Slope_N, !isChecked ? View.VISIBLE : View.GONE);
                
                updateSlopeItemView();
            }
        });
        
		CustomEditTextLayout customEditTextLayoutSlope = (CustomEditTextLayout) findViewById(R.id.editText_Slope);
		// The platform slope field takes a percentage, which is scaled by 0.01 when the item is
		// built.
		customEditTextLayoutSlope.setUnit("%");

        RadioButton radioButtonSlopeDown = (RadioButton) this.findViewById(R.id.radio_slope_down);
        radioButtonSlopeDown.setOnCheckedChangeListener(new RadioButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                updateSlopeItemView();
            }
        });

        RadioButton radioButtonPlatformDown = (RadioButton) this.findViewById(R.id.radio_platform_down);
        radioButtonPlatformDown.setOnCheckedChangeListener(new RadioButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                updateSlopeItemView();
            }
        });
        
		// Each edit of a value field refreshes the preview, so the drawing follows the typed
		// numbers.
		CustomEditTextLayout editTextSlopeElevation = (CustomEditTextLayout) findViewById(R.id.editText_Elevation);
		editTextSlopeElevation.setOnTextChanged(new CustomEditTextLayout.TextChangeListener()
		{
			@Override
			public void onChanged()
			{
				updateSlopeItemView();
			}
		});
		
		CustomEditTextLayout editTextSlopeN = (CustomEditTextLayout) findViewById(R.id.editText_Slope_N);
		editTextSlopeN.setOnTextChanged(new CustomEditTextLayout.TextChangeListener()
		{
			@Override
			public void onChanged()
			{
				updateSlopeItemView();
			}
		});
		
		CustomEditTextLayout editTextSlopeWidth = (CustomEditTextLayout) findViewById(R.id.editText_Width);
		editTextSlopeWidth.setOnTextChanged(new CustomEditTextLayout.TextChangeListener()
		{
			@Override
			public void onChanged()
			{
				updateSlopeItemView();
			}
		});
		
		CustomEditTextLayout editTextSlope = (CustomEditTextLayout) findViewById(R.id.editText_Slope);
		editTextSlope.setOnTextChanged(new CustomEditTextLayout.TextChangeListener()
		{
			@Override
			public void onChanged()
			{
				updateSlopeItemView();
			}
		});
		
        // For fill, down is preselected for both slope and platform. A loaded item below overrides
        // this from its stored sign.
        if (slopeFill)
        {
        	setCheckedById(R.id.radio_slope_down, true);
        	setCheckedById(R.id.radio_platform_down, true);
        }
		
		String slopeItemString = getIntent().getStringExtra("SlopeItem");
		// An item passed for editing takes priority over the SlopeType default handled in the else
		// branch.
		if (null != slopeItemString && !slopeItemString.isEmpty())
		{
			tagSlopeItem slopeItem = new tagSlopeItem();
			slopeItem.parseString(slopeItemString);

			if (slopeItem.getMode() == com.melvilor.lineroadlib.SectionNodeType.TYPE_SLOPE)
			{
				setCheckedById(R.id.radio_button_slope, true);
				
				setDistanceValue(R.id.editText_Elevation, slopeItem.getSlopeHeight());
				
				// Recovers the direction by undoing the fill flip. For example, a fill slope
				// stored as +1.5 gives -1 × 1.5 < 0, so down is checked and N shows 1.5. A ratio
				// of exactly 0 counts as up.
				if ((slopeFill?-1:1) * slopeItem.getSlopeRatio() < 0.0)
                {
                	setCheckedById(R.id.radio_slope_down, true);
                }
                else
                {
                	setCheckedById(R.id.radio_slope_up, true);
                }
				setDistanceById(R.id.editText_Slope_N, Math.abs(slopeItem.getSlopeRatio()));
			}
			else if (slopeItem.getMode() == com.melvilor.lineroadlib.SectionNodeType.TYPE_PLATFORM)
			{
				setCheckedById(R.id.radio_button_platform, true);
				
				setDistanceValue(R.id.editText_Width, slopeItem.getWidth());
				
                // The same sign rule as for slopes. For example, an excavation platform stored as
                // -0.02 gives 1 × -0.02 < 0, so down is checked.
                if ((slopeFill?-1:1) * slopeItem.getSlopeRatio() < 0.0)
                {
                	setCheckedById(R.id.radio_platform_down, true);
                }
                else
                {
                	setCheckedById(R.id.radio_platform_up, true);
                }
                // The stored fraction is shown as a percent, so 0.02 becomes 2.
                setDistanceById(R.id.editText_Slope, Math.abs(slopeItem.getSlopeRatio()) * 100.0);
			}
		}
		else
		{
			// 默认选中类型
			com.melvilor.lineroadlib.SectionNodeType defaultSlopeMode = com.melvilor.lineroadlib.SectionNodeType
					.fromValue(getIntent().getIntExtra("SlopeType", com.melvilor.lineroadlib.SectionNodeType.TYPE_NULL.getValue()));
			// SlopeType carries the mode the caller sends, and the opposite type is preselected.
			// After a slope, platform is checked; in every other case, including no SlopeType
			// (TYPE_NULL), slope is checked.
			if (defaultSlopeMode == com.melvilor.lineroadlib.SectionNodeType.TYPE_SLOPE)
            {
            	setCheckedById(R.id.radio_button_platform, true);
            }
            else
            {
            	setCheckedById(R.id.radio_button_slope, true);
            }
		}
		
		// Next shows only when no Position came in, which means a plain add. Editing or inserting
		// at a position offers OK alone.
		setVisibilityById(R.id.button_Next, getIntent().getIntExtra("Position", -1) < 0 ? View.VISIBLE : View.GONE);
	}
    
    

	/**
	 * Builds a one-item list from the current form on every field or radio change and hands it to
	 * the preview. It uses the same formulas as onClick but skips the empty-field checks.
	 */
	private void updateSlopeItemView()
	{
		DrawSlopeItemView drawSlopeItemView = (DrawSlopeItemView) this.findViewById(R.id.slopeItemView);
    	drawSlopeItemView.setDrawOptions(slopeFill, slopeRight);
    	
        ArrayList<tagSlopeItem> slopeItems = new ArrayList<tagSlopeItem>();
        
        tagSlopeItem slopeItem = new tagSlopeItem();
        
        slopeItem.setMode(getCheckedById(R.id.radio_button_platform) ? com.melvilor.lineroadlib.SectionNodeType.TYPE_PLATFORM : com.melvilor.lineroadlib.SectionNodeType.TYPE_SLOPE);
		
        if (slopeItem.getMode() == com.melvilor.lineroadlib.SectionNodeType.TYPE_SLOPE)
        {  
        	slopeItem.setSlopeHeight(getConvertedValueById(R.id.editText_Elevation));
            // Both fill and down multiply the ratio by -1. For example, N 1.5 down on excavation
            // stores -1.5, while the same input on fill stores +1.5.
            slopeItem.setSlopeRatio((slopeFill?-1:1) * getDoubleValueById(R.id.editText_Slope_N) * (getCheckedById(R.id.radio_slope_down)?-1:1));
        }
        else if (slopeItem.getMode() == com.melvilor.lineroadlib.SectionNodeType.TYPE_PLATFORM)
        {
        	slopeItem.setWidth(getConvertedValueById(R.id.editText_Width));
            // The percent is scaled by 0.01, so 2 % down on excavation stores -0.02 and 2 % down
            // on fill stores +0.02.
            slopeItem.setSlopeRatio((slopeFill?-1:1) * getDoubleValueById(R.id.editText_Slope) * (getCheckedById(R.id.radio_platform_down)?-1:1) * 0.01);
        }

        slopeItems.add(slopeItem);
        
        drawSlopeItemView.setSlopeItems(slopeItems);
	}

	@Override
	public void finish()
	{
		// 若输入状态 退出输入框 返回编辑状态
		View inputViewCustom = findViewById(R.id.inputViewCustom);
		// When the custom input panel is showing, the first finish or back only hides it and the
		// activity stays; a second call really closes.
		if (null != inputViewCustom && inputViewCustom.getVisibility() == View.VISIBLE)
		{
			inputViewCustom.setVisibility(View.GONE);
			return;
		}
		
		super.finish();
	}

	@Override
	public void onClick(View view)
	{
		if (view.getId() == R.id.button_OK || view.getId() == R.id.button_Next)
		{
			tagSlopeItem slopeItem = new tagSlopeItem();

			Intent intent = new Intent();

			slopeItem.setMode(getCheckedById(R.id.radio_button_platform) ? com.melvilor.lineroadlib.SectionNodeType.TYPE_PLATFORM : com.melvilor.lineroadlib.SectionNodeType.TYPE_SLOPE);
			
			if (slopeItem.getMode() == com.melvilor.lineroadlib.SectionNodeType.TYPE_SLOPE)
			{
				// A slope needs both elevation and N. On an empty field, clearTextById gets the
				// prompt string id and the activity stays open without a result.
				if (isTextEmpty(R.id.editText_Elevation) || isTextEmpty(R.id.editText_Slope_N))
				{
					clearTextById(R.string.string_prompt_input_can_not_none);
					return;
				}
				
				slopeItem.setSlopeHeight(getConvertedValueById(R.id.editText_Elevation));
                slopeItem.setSlopeRatio((slopeFill?-1:1) * getDoubleValueById(R.id.editText_Slope_N) * (getCheckedById(R.id.radio_slope_down) ? -1 : 1));
			}
			else if (slopeItem.getMode() == com.melvilor.lineroadlib.SectionNodeType.TYPE_PLATFORM)
			{
				// A platform requires only the width; its slope percent field isn't checked.
				if (isTextEmpty(R.id.editText_Width))
				{
					clearTextById(R.string.string_prompt_input_can_not_none);
					return;
				}
				
				slopeItem.setWidth(getConvertedValueById(R.id.editText_Width));
                slopeItem.setSlopeRatio((slopeFill?-1:1) * getDoubleValueById(R.id.editText_Slope) * (getCheckedById(R.id.radio_platform_down) ? -1 : 1) * 0.01);
			}

			// Position is echoed back unchanged, or -1 when none came in, so the list fragment
			// knows whether to insert, append or replace.
			intent.putExtra("Position", getIntent().getIntExtra("Position", -1));
			intent.putExtra("SlopeItem", slopeItem.toString());
			// True only for the Next button, which asks the list fragment to start another add
			// after storing this item.
			intent.putExtra("NextItem", R.id.button_Next == view.getId());

			// 0x3E6 equals 998, the result code the list fragments accept.
			setResult(0x3E6, intent);

			// The panel is hidden first because the overridden finish would otherwise only close
			// the panel and keep the activity open.
			setVisibilityById(R.id.inputViewCustom, View.GONE);
			
			finish();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		
		// On a configuration change, the locale is applied again and the layout inflated anew.
		// initViews then refills the fresh views from the intent, just as onCreate does.
		SystemConfig.getInstance().getLanguageType().applyLocale(this);
		
		setContentView(R.layout.activity_road_slope_item_edit);
		initViews();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_road_slope_item_edit);

		// These flags must be read before initViews, which uses slopeFill for preselection and
		// sign handling. slopeRight defaults to true when absent.
		slopeFill = getIntent().getBooleanExtra("SlopeFill", false);
		slopeRight = getIntent().getBooleanExtra("SlopeRight", true);
		
		initViews();
	}
}
