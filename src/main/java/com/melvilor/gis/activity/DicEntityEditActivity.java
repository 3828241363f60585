package com.melvilor.gis.activity;

import android.view.View;

import com.alpha.surpro.R;
import com.melvilor.survey.electric.ElectricEntityEditActivity;

/**
 * Edits one layer of a GIS dictionary: the CodeTable editor of the electric functions, with the
 * layer's drawing style shown and editable.
 */
public class DicEntityEditActivity extends ElectricEntityEditActivity
{
	@Override
	protected void setupAdapter()
	{
		super.setupAdapter();
		setTitleText(getString(getIntent().getBooleanExtra("EditMode", false) ? R.string.title_gis_dic_template_edit : R.string.title_gis_dic_template_add));
		setVisibilityById(R.id.linearLayout_Style, View.VISIBLE);
	}
}
