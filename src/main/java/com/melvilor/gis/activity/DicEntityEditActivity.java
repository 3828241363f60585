package com.melvilor.gis.activity;

import android.view.View;

import com.alpha.surpro.R;
import com.melvilor.base.widget.CustomTextViewLayoutSelect;
import com.melvilor.survey.electric.ElectricEntityEditActivity;

import app.cad.entity.EntityType;

/**
 * Edits one layer of a GIS dictionary: the CodeTable editor of the electric functions, with the
 * layer's drawing style shown and editable, and only the types a GIS layer takes.
 */
public class DicEntityEditActivity extends ElectricEntityEditActivity
{
	@Override
	protected void setupAdapter()
	{
		super.setupAdapter();
		setTitleText(getString(getIntent().getBooleanExtra("EditMode", false) ? R.string.title_gis_dic_template_edit : R.string.title_gis_dic_template_add));
		setVisibilityById(R.id.linearLayout_Style, View.VISIBLE);

		CustomTextViewLayoutSelect typeSelect = (CustomTextViewLayoutSelect) findViewById(R.id.layoutSelect_Type);
		int typeId = typeSelect.getSelectedId();
		typeSelect.clearItems();
		for (EntityType type : new EntityType[] {EntityType.ENTITY_TYPE_POINT, EntityType.ENTITY_TYPE_POLYLINE, EntityType.ENTITY_TYPE_POLYGON}) {
			typeSelect.addLabelWithId(type.getLabel(), type.getValue());
		}
		typeSelect.selectById(typeId);
	}
}
