/*
 * Edits one standard road section item through a form with name, width, slope and height
 * difference fields. loadData copies the item given to setSectionItem into the fields, and
 * buildSectionItem reads them back into a new item. Slope is kept as a fraction in the item and
 * shown as a percentage. A name selector offers preset labels, and the chosen label is copied into
 * the name field when its result comes back through onActivityResult.
 */
package com.melvilor.survey.road;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alpha.surpro.R;
import com.melvilor.base.AppHelper;
import com.melvilor.base.CommonV4Fragment;
import com.melvilor.base.widget.CustomEditTextLayout;
import com.melvilor.base.widget.CustomInputView;
import com.melvilor.base.widget.CustomTextViewLayout;
import com.melvilor.base.widget.CustomTextViewLayoutSelect;
import com.melvilor.lineroadlib.tagRoadSectionItem;

public class RoadSectionItemFragment extends CommonV4Fragment
{
	private tagRoadSectionItem sectionItem = null;

	@Override
	public void setInputView(CustomInputView inputPoint)
	{
		super.setInputView(inputPoint);
		bindInputView(R.id.editText_Name, inputPoint);
		bindInputView(R.id.editText_Width, inputPoint);
		bindInputView(R.id.editText_Slope, inputPoint);
		bindInputView(R.id.editText_HeightDiff, inputPoint);
	}

	@Override
	public void loadData()
	{
		// Needs both the inflated view and an item; otherwise nothing is filled.
		if ( null==rootView || null== sectionItem)
		{
			return;
		}
		
		setTextValue(R.id.editText_Name, sectionItem.getName());
		setDistanceValue(R.id.editText_Width, sectionItem.getWidth());
		// Slope is shown as a percentage, so a stored 0.02 appears as 2.
		setDoubleText(R.id.editText_Slope, sectionItem.getSlope()*100.0);
		setDistanceValue(R.id.editText_HeightDiff, sectionItem.getHeightDiff());
	}
	
	public tagRoadSectionItem buildSectionItem()
	{
		double dItemWidth = getDistanceValue(R.id.editText_Width);
		// A width below 0.0001, zero and negative included, returns null; 0.00005 gives null.
		if ( dItemWidth < 0.0001 )
		{
			return null;
		}
		
		tagRoadSectionItem sectionItem = new tagRoadSectionItem();
		
		sectionItem.setName(getTextValue(R.id.editText_Name));
		sectionItem.setWidth(dItemWidth);
		// Percent back to fraction: an entry of 2 is stored as 0.02. Only name, width, slope and
		// height difference are set here; other fields keep what a new tagRoadSectionItem holds.
		sectionItem.setSlope(getDoubleValue(R.id.editText_Slope)*0.01);
		sectionItem.setHeightDiff(getDistanceValue(R.id.editText_HeightDiff));
		
		return sectionItem;
				
	}

	@Override
	@Nullable
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
	{
		// Returns the view already inflated, so the fields and selector are not set up twice.
		if ( null != rootView )
		{
			return rootView;
		}
		
		rootView = inflater.inflate(R.layout.layout_road_standard_section_item, container, false);

		initNameSelector();
		
		this.setInputView(inputView);
		
		
		return rootView;
	}

	@Override
	public boolean isInputValid()
	{
		return true;
	}

	public void initNameSelector()
	{
		CustomTextViewLayoutSelect singleSelect = (CustomTextViewLayoutSelect)rootView.findViewById(R.id.layoutSelect_Name);
		// The list starts with an empty label ahead of the seven preset names, and the selector's
		// text is then set to empty.
		singleSelect.addLabel("");
		singleSelect.addLabel(AppHelper.getStringById(R.string.string_road_cross_section_name_label_1));
		singleSelect.addLabel(AppHelper.getStringById(R.string.string_road_cross_section_name_label_2));
		singleSelect.addLabel(AppHelper.getStringById(R.string.string_road_cross_section_name_label_3));
		singleSelect.addLabel(AppHelper.getStringById(R.string.string_road_cross_section_name_label_4));
		singleSelect.addLabel(AppHelper.getStringById(R.string.string_road_cross_section_name_label_5));
		singleSelect.addLabel(AppHelper.getStringById(R.string.string_road_cross_section_name_label_6));
		singleSelect.addLabel(AppHelper.getStringById(R.string.string_road_cross_section_name_label_7));
		
		singleSelect.acceptText("");
		
		CustomEditTextLayout inputSlope = (CustomEditTextLayout)rootView.findViewById(R.id.editText_Slope);
		// The slope field is labelled % to match the percent scaling in loadData and
		// buildSectionItem.
		inputSlope.setUnit("%");
	}

	
	public void setSectionItem(tagRoadSectionItem sectionItem)
	{
		this.sectionItem = sectionItem;
		
		isInputValid();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		// The request code is mapped back to a view id to recognise the name selector's result.
		// The chosen text goes into the name field and the selector is reset to empty, so it works
		// as a picker rather than holding a value.
		if ( R.id.layoutSelect_Name == CustomTextViewLayout.lookupMappedValue(requestCode) )
		{
			CustomTextViewLayoutSelect singleSelect = (CustomTextViewLayoutSelect)rootView.findViewById(R.id.layoutSelect_Name);
			setTextValue(R.id.editText_Name, singleSelect.getText());
			singleSelect.acceptText("");
		}
	}
	
	@Override
	public String getTitle()
	{
		return AppHelper.getStringById(R.string.title_road_standard_section);
	}

}
