/*
 * Shows a road design from StakeRoadManager in a DrawRoadDesignView and lets the user switch
 * between flat curve, vertical curve and cross-section drawings. loadData binds the drawing to the
 * current design and sets up the radio buttons. Checking a button calls onCheckedChanged, which
 * turns that button into a drawing mode and shows only the controls the mode uses. setRoadDesign
 * and setViewType both rerun loadData, which does nothing until onCreateView has inflated
 * rootView, so values set earlier take effect when onCreateView calls loadData at its end. The
 * cross-section mileage comes from a typed mileage field or from a list of stored mileages,
 * depending on the design's cross-section type.
 */
package com.melvilor.survey.road;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import androidx.annotation.Nullable;

import com.alpha.surpro.R;
import com.melvilor.base.AppHelper;
import com.melvilor.base.CommonV4Fragment;
import com.melvilor.base.MileageType;
import com.melvilor.base.widget.CustomEditTextLayout;
import com.melvilor.base.widget.CustomInputView;
import com.melvilor.base.widget.CustomTextViewLayoutSelect;
import com.melvilor.base.widget.CustomToolMenu;
import com.melvilor.base.widget.ToolMenuClickListener;
import com.melvilor.lineroadlib.CrossSectionType;
import com.melvilor.lineroadlib.tagCrossSectionItem;
import com.melvilor.software.settings.SystemConfig;
import com.melvilor.survey.DrawRoadDesignView;
import com.melvilor.survey.display.FunctionType;

public class RoadPreviewFragment extends CommonV4Fragment implements CompoundButton.OnCheckedChangeListener
{
	/**
	 * Starts as the shared StakeRoadManager instance, set in the constructor; setRoadDesign can
	 * replace it and reloads the view.
	 */
	private StakeRoadManager roadDesign = null;
	// 0/1: flat curve without/with nodes, 2: vertical curve, 3: cross section, otherwise all available views
	private int			viewType = -1;
	
	public RoadPreviewFragment()
	{
		roadDesign = StakeRoadManager.getInstance();
	}
	
	
	/**
	 * Swaps the design and reloads at once; before the view exists loadData returns early, and
	 * onCreateView reloads later.
	 */
	public void setRoadDesign(StakeRoadManager exRoadDesign)
	{
		roadDesign = exRoadDesign;
		
		loadData();
	}
	
	@Override
	public void setInputView(CustomInputView inputPoint)
	{
		super.setInputView(inputPoint);
		// onCreateView calls this again after inflating, passing inputView, so the mileage field
		// is bound once it exists.
		bindInputView(R.id.editText_Mileage, inputPoint);
	}

	@Override
	public void loadData()
	{
		if ( null==rootView )
		{
			return;
		}
		
		DrawRoadDesignView drawView = (DrawRoadDesignView)rootView.findViewById(R.id.drawRoadDesignView);
		drawView.setRoadDesign(roadDesign);
		// updateBounds is also the zoom-all action, so each reload refits the drawing to the
		// design.
		drawView.updateBounds();	
		
		// View types 0 to 3 each show and check a single radio button; the listener is attached
		// before setChecked, so a change in checked state runs onCheckedChanged and sets the
		// drawing mode.
		if ( 0 == viewType )
		{
			RadioButton radioButton = (RadioButton)(rootView.findViewById(R.id.radioButton_FlatCurve));
			radioButton.setOnCheckedChangeListener(this);
			radioButton.setChecked(true);
			radioButton.setVisibility(View.VISIBLE);
			
			// Types 0 and 1 both use flat-curve mode 0 and differ only in whether nodes are drawn:
			// 0 hides them, 1 shows them.
			drawView.setDisplayNode(false);
		}
		else if ( 1 == viewType )
		{
			RadioButton radioButton = (RadioButton)(rootView.findViewById(R.id.radioButton_FlatCurve));
			radioButton.setOnCheckedChangeListener(this);
			radioButton.setChecked(true);
			radioButton.setVisibility(View.VISIBLE);
			
			drawView.setDisplayNode(true);
		}
		else if ( 2 == viewType )
		{
			RadioButton radioButton = (RadioButton)(rootView.findViewById(R.id.radioButton_VerticalCurve));
			radioButton.setOnCheckedChangeListener(this);
			radioButton.setChecked(true);
			radioButton.setVisibility(View.VISIBLE);
		}
		else 
		if ( 3 == viewType )
		{
			RadioButton radioButton = (RadioButton)(rootView.findViewById(R.id.radioButton_CrossSection));
			radioButton.setOnCheckedChangeListener(this);
			radioButton.setChecked(true);
			radioButton.setVisibility(View.VISIBLE);
		}
		else
		{
			// Any other view type, including the initial -1, starts on the flat curve and adds the
			// vertical-curve and cross-section buttons only when the design has data for them.
			RadioButton radioButton = (RadioButton)(rootView.findViewById(R.id.radioButton_FlatCurve));
			radioButton.setOnCheckedChangeListener(this);
			radioButton.setChecked(true);
			radioButton.setVisibility(View.VISIBLE);
			
			if ( null != roadDesign )
			{
				// The mileage field starts at the design's start mileage, which is where the
				// design cross-section drawing first lands when mode 2 is chosen.
				setDistanceValue(R.id.editText_Mileage, roadDesign.getStartMileage());
				
				if ( roadDesign.getVtcSectionCount() > 0 )
				{
					setViewVisibility(R.id.layout_RadioGroup, View.VISIBLE);
					
					radioButton = (RadioButton)(rootView.findViewById(R.id.radioButton_VerticalCurve));
					radioButton.setOnCheckedChangeListener(this);
					radioButton.setVisibility(View.VISIBLE);
				}

				// Cross sections count as available for a design-type cross section when road
				// sections plus slope cross sections exceed zero (0 road and 2 slope sections
				// gives 2 > 0), and for a point-type cross section when it has at least one cross
				// section.
				if ( (roadDesign.getCrossSectionType()== CrossSectionType.CROSS_SECTION_TYPE_DESIGN && roadDesign.getRoadSectionCount() + roadDesign.getSlopeCrossSectionCount() > 0 )
						|| (roadDesign.getCrossSectionType()==CrossSectionType.CROSS_SECTION_TYPE_POINT && roadDesign.getCrossSectionCount() > 0))
				{
					setViewVisibility(R.id.layout_RadioGroup, View.VISIBLE);
					
					radioButton = (RadioButton)(rootView.findViewById(R.id.radioButton_CrossSection));
					radioButton.setOnCheckedChangeListener(this);
					radioButton.setVisibility(View.VISIBLE);
					
					if ( roadDesign.getCrossSectionType()== CrossSectionType.CROSS_SECTION_TYPE_DESIGN)
					{
						CustomEditTextLayout inputMileage = (CustomEditTextLayout)rootView.findViewById(R.id.editText_Mileage);
						// Each edit of the mileage rechecks whether the typed value is a double
						// mileage, to show or hide the front/back selector, and then redraws; the
						// mode is 2 only while the cross-section button is checked, otherwise the
						// drawing returns to mode 0.
						inputMileage.addTextChangedListener(new TextWatcher()
					    {	
							@Override
							public void onTextChanged(CharSequence s, int start, int before, int count)
							{
								DrawRoadDesignView drawView = (DrawRoadDesignView)rootView.findViewById(R.id.drawRoadDesignView);
								RadioButton radioButton = (RadioButton)(rootView.findViewById(R.id.radioButton_CrossSection));

								setViewVisibility(R.id.layoutSelect_MileageType, radioButton.isChecked() && roadDesign.isDoubleMileage(getDistanceValue(R.id.editText_Mileage))? View.VISIBLE: View.GONE);
								
								if  ( null != drawView )
								{
									CustomTextViewLayoutSelect mileageType = (CustomTextViewLayoutSelect)rootView.findViewById(R.id.layoutSelect_MileageType);
									drawView.setMode((radioButton.isChecked() ? 2 : 0), getDistanceValue(R.id.editText_Mileage), (1 == mileageType.getSelectedId()));								
								}
							}
							
							@Override
							public void beforeTextChanged(CharSequence s, int start, int count, int after)
							{
							}
							
							@Override
							public void afterTextChanged(Editable s)
							{
							}
					    });	
						
						CustomTextViewLayoutSelect singleSelect = (CustomTextViewLayoutSelect)rootView.findViewById(R.id.layoutSelect_MileageType);
						// Builds the front/back choice with ids 0 and 1 in that order and starts
						// on front; setMode receives true only for id 1, the back label.
						singleSelect.clearItems();
						singleSelect.addLabel(getString(R.string.string_mileage_front));
						singleSelect.addLabel(getString(R.string.string_mileage_back));
						singleSelect.selectById(0);
						singleSelect.setOnItemSelectListener(new CustomTextViewLayoutSelect.OnItemSelectListener()
						{					
							@Override
							public void onItemSelected(View view, String text, int id)
							{
								DrawRoadDesignView drawView = (DrawRoadDesignView)rootView.findViewById(R.id.drawRoadDesignView);
								RadioButton radioButton = (RadioButton)(rootView.findViewById(R.id.radioButton_CrossSection));
								
								if  ( null != drawView )
								{
									drawView.setMode((radioButton.isChecked() ? 2 : 0), getDistanceValue(R.id.editText_Mileage), (1 == id));								
								}
							}
						});
					}
					else
					{
						// Point-type cross sections are picked from a list of their stored
						// mileages, formatted with the configured mileage type. A single item
						// object is refilled for each index, since its mileage is formatted before
						// the next call.
						CustomTextViewLayoutSelect singleSelect = (CustomTextViewLayoutSelect)rootView.findViewById(R.id.layoutSelect_Mileage);
						singleSelect.clearItems();

						MileageType mileageType = SystemConfig.getInstance().getMileageType();
						tagCrossSectionItem stdItem = new tagCrossSectionItem();
						for ( int i = 0; i < roadDesign.getCrossSectionCount(); ++i)
						{
							roadDesign.getCrossSectionItem(i, stdItem);
							singleSelect.addLabel(mileageType.format(stdItem.getMileage()));
						}
						singleSelect.selectById(0);
						singleSelect.setOnItemSelectListener(new CustomTextViewLayoutSelect.OnItemSelectListener()
						{					
							@Override
							public void onItemSelected(View view, String text, int id)
							{
								DrawRoadDesignView drawView = (DrawRoadDesignView)rootView.findViewById(R.id.drawRoadDesignView);
								RadioButton radioButton = (RadioButton)(rootView.findViewById(R.id.radioButton_CrossSection));
								
								if  ( null != drawView )
								{
									// getDistanceValue reads the selected label of the list back
									// as the mileage; these sections always pass false for the
									// front/back flag.
									drawView.setMode((radioButton.isChecked() ? 2 : 0), getDistanceValue(R.id.layoutSelect_Mileage), false);	
								}
							}
						});
					}
				}
			}
		}
	}
		
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
	{
		// Only the newly checked button is handled; unchecking events are ignored.
		if ( isChecked )
		{
			// Modes are 0 flat curve, 1 vertical curve, 2 design cross section and 3 point cross
			// section; an unmatched button falls back to 0.
			int nMode = 0;
			
			if ( buttonView.getId() == R.id.radioButton_FlatCurve )
			{
				nMode = 0;
			}
			else if ( buttonView.getId() == R.id.radioButton_VerticalCurve )
			{
				nMode = 1;
			}
			else
			if ( buttonView.getId() == R.id.radioButton_CrossSection )
			{
				nMode = (roadDesign.getCrossSectionType()== CrossSectionType.CROSS_SECTION_TYPE_DESIGN ? 2 : 3);
			}
			
			DrawRoadDesignView drawView = (DrawRoadDesignView)rootView.findViewById(R.id.drawRoadDesignView);
			if ( 2 == nMode )
			{
				CustomTextViewLayoutSelect mType = (CustomTextViewLayoutSelect)rootView.findViewById(R.id.layoutSelect_MileageType);
				drawView.setMode(nMode, getDistanceValue(R.id.editText_Mileage), (1 == mType.getSelectedId()));
			}
			else
			if ( 3 == nMode )
			{
				// The drawing gets mode 2 for point cross sections too, at the mileage chosen in
				// the list, with the flag false.
				drawView.setMode(2, getDistanceValue(R.id.layoutSelect_Mileage), false);	
			}
			else
			{
				drawView.setMode(nMode, 0.0, false);	
			}
			
			
			// Zoom tools appear only in flat-curve mode. The typed mileage appears only in mode 2,
			// and its front/back selector also needs a double mileage. The mileage list appears
			// only in mode 3.
			setViewVisibility(R.id.tool_menu_left, (0==nMode?View.VISIBLE:View.GONE));
			
			setViewVisibility(R.id.editText_Mileage, (2==nMode ? View.VISIBLE : View.GONE));
			setViewVisibility(R.id.layoutSelect_MileageType, (2==nMode&& roadDesign.isDoubleMileage(getDistanceValue(R.id.editText_Mileage)) ? View.VISIBLE : View.GONE));
			
			setViewVisibility(R.id.layoutSelect_Mileage, (3==nMode ? View.VISIBLE : View.GONE));
		}
	}

	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState)
	{
		// Reuses the already inflated view, so listeners and fields set up earlier are not built
		// twice.
		if ( null != rootView )
		{
			return rootView;
		}
		
		rootView = inflater.inflate(R.layout.layout_road_design_mapview, container, false);
		
		this.setInputView(inputView);
		
		CustomToolMenu toolMenu = (CustomToolMenu)rootView.findViewById(R.id.tool_menu_left);
	    // Zoom-all refits the drawing with updateBounds, zoom in and out call the view's zoomIn
	    // and zoomOut, and other function ids are ignored.
	    toolMenu.setToolMenuClickListener(new ToolMenuClickListener()
	    {
			@Override
			public void onToolMenuClick(View v, int nFunctionId)
			{
				DrawRoadDesignView drawView = (DrawRoadDesignView)rootView.findViewById(R.id.drawRoadDesignView);
				
				switch (FunctionType.fromId(nFunctionId))
				{
					case FUNCTION_TYPE_ZOOM_ALL:
						drawView.updateBounds();
						break;
					case FUNCTION_TYPE_ZOOM_IN:
						drawView.zoomIn();
						break;
					case FUNCTION_TYPE_ZOOM_OUT:
						drawView.zoomOut();
						break;
					default:
						break;
				}
			}
	    });
	    toolMenu.addFunction(FunctionType.FUNCTION_TYPE_ZOOM_ALL);
	    toolMenu.addFunction(FunctionType.FUNCTION_TYPE_ZOOM_IN);
	    toolMenu.addFunction(FunctionType.FUNCTION_TYPE_ZOOM_OUT);
	    toolMenu.updateView();
		
		// loadData runs last because it looks up views inside rootView.
		loadData();

		return rootView;
	}

	@Override
	public boolean isInputValid()
	{
		return true;
	}


	@Override
	public String getTitle()
	{
		return AppHelper.getStringById(R.string.stakeout_map_preview);
	}

	public void setDrawEnabled(boolean bEnabled)
	{
		// Before inflation there is no drawing view, so the call is dropped rather than
		// remembered.
		if ( null == rootView )
		{
			return;
		}
		
		DrawRoadDesignView drawView = (DrawRoadDesignView)rootView.findViewById(R.id.drawRoadDesignView);
		drawView.setDisplayDraw(bEnabled);
	}

	/**
	 * Stores the type that loadData reads and reloads at once.
	 */
	public void setViewType(int nViewType)
	{
		viewType = nViewType;
		
		loadData();
	}
}
