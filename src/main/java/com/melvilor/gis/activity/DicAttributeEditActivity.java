package com.melvilor.gis.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.alpha.surpro.R;
import com.melvilor.base.CommonBaseActivity;
import com.melvilor.base.widget.CustomTextViewLayoutSelect;

import app.cad.entity.EntityType;
import app.dict.io.AttrItem;
import app.dict.io.AttributeFactory;
import app.gis.attr.input.AttrInputView;
import app.gis.attr.input.CheckBoxAttrInput;
import app.gis.attr.input.DateTimeAttrInput;
import app.gis.attr.input.GisDoubleAttrView;
import app.gis.attr.input.GisFileAttrView;
import app.gis.attr.input.GisIntAttrView;
import app.gis.attr.input.GisMenuAttrView;
import app.gis.attr.input.GisMultiCheckAttrView;
import app.gis.attr.input.TextAttrPanel;

/**
 * Edits one attribute of a layer: its kind (when adding), name and alias, and the settings of its
 * kind. In: "EntityType" (value), "EditMode", "Position", "AttrType" and "ValueBytes" (the item's
 * byte form). OK (or "next", which asks for another one) returns result 998 with "AttrType",
 * "ValueBytes", "Position" and "NextItem".
 */
public class DicAttributeEditActivity extends CommonBaseActivity implements View.OnClickListener
{
	private static final int[] TYPE_LABELS = {
			R.string.string_gis_attr_type_0, R.string.string_gis_attr_type_1, R.string.string_gis_attr_type_2,
			R.string.string_gis_attr_type_3, R.string.string_gis_attr_type_4, R.string.string_gis_attr_type_5,
			R.string.string_gis_attr_type_6, R.string.string_gis_attr_type_7 };

	private EntityType entityType = EntityType.ENTITY_TYPE_POINT;

	private AttrItem attrItem = null;

	private AttrInputView inputView = null;

	private AttrInputView createInputView(AttrItem item)
	{
		switch (item.getAttributeType())
		{
		case ENTITY_ATTRIBUTE_STYLE_INT32:
			return new GisIntAttrView(item);
		case ENTITY_ATTRIBUTE_STYLE_DOUBLE:
			return new GisDoubleAttrView(item);
		case ENTITY_ATTRIBUTE_STYLE_DATETIME:
			return new DateTimeAttrInput(item);
		case ENTITY_ATTRIBUTE_STYLE_MENU:
			return new GisMenuAttrView(item);
		case ENTITY_ATTRIBUTE_STYLE_FILE:
			return new GisFileAttrView(item);
		case ENTITY_ATTRIBUTE_STYLE_CHECK_BOX:
			return new CheckBoxAttrInput(item);
		case ENTITY_ATTRIBUTE_STYLE_MUL_CHECK_BOX:
			return new GisMultiCheckAttrView(item);
		default:
			return new TextAttrPanel(item);
		}
	}

	/** Shows the settings of the item's kind. */
	private void showItem(AttrItem item)
	{
		attrItem = item;
		inputView = createInputView(item);
		LinearLayout content = (LinearLayout) findViewById(R.id.linearLayout_Content);
		content.removeAllViews();
		content.addView(inputView.createEditView(this, entityType));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dic_attribute_edit);

		Intent intent = getIntent();
		entityType = EntityType.fromValue(intent.getIntExtra("EntityType", EntityType.ENTITY_TYPE_POINT.getValue()));
		boolean editMode = intent.getBooleanExtra("EditMode", false);

		AttrItem item = AttributeFactory.fromCode(intent.getIntExtra("AttrType",
				AttributeFactory.ENTITY_ATTRIBUTE_STYLE_TEXT.getCode())).createItem();
		if (editMode)
		{
			item.fromBytes(intent.getByteArrayExtra("ValueBytes"));
		}

		CustomTextViewLayoutSelect typeSelect = (CustomTextViewLayoutSelect) findViewById(R.id.layoutSelect_Type);
		typeSelect.clearItems();
		for (AttributeFactory kind : AttributeFactory.values())
		{
			typeSelect.addLabelWithId(getString(TYPE_LABELS[kind.getCode()]), kind.getCode());
		}
		typeSelect.selectById(item.getAttributeType().getCode());
		// The kind of an existing attribute stays, since its values are stored in that kind.
		typeSelect.setEnabled(!editMode);
		typeSelect.setOnItemSelectListener(new CustomTextViewLayoutSelect.OnItemSelectListener() {
			@Override
			public void onItemSelected(View view, String title, int id) {
				AttrItem newItem = AttributeFactory.fromCode(id).createItem();
				newItem.setName(getTextById(R.id.editText_Name));
				newItem.setAlias(getTextById(R.id.editText_Alias));
				showItem(newItem);
			}
		});

		setTextById(R.id.editText_Name, item.getName());
		setTextById(R.id.editText_Alias, editMode && !item.getAlias().equals(item.getName()) ? item.getAlias() : "");
		setVisibilityById(R.id.button_Next, editMode ? View.GONE : View.VISIBLE);
		showItem(item);

		setClickListenerById(R.id.button_OK, this);
		setClickListenerById(R.id.button_Next, this);
		setClickListenerById(R.id.button_Cancel, this);
	}

	@Override
	public void onClick(View v)
	{
		if (v.getId() == R.id.button_Cancel)
		{
			finish();
			return;
		}
		String name = getTextById(R.id.editText_Name).trim();
		if (name.isEmpty())
		{
			clearTextById(R.string.string_prompt_input_name_null);
			return;
		}
		AttrItem item = inputView.applyToItem();
		if (item == null)
		{
			item = attrItem;
		}
		item.setName(name);
		item.setAlias(getTextById(R.id.editText_Alias).trim());

		Intent data = new Intent();
		data.putExtra("Position", getIntent().getIntExtra("Position", -1));
		data.putExtra("AttrType", item.getAttributeType().getCode());
		data.putExtra("ValueBytes", item.toBytes());
		data.putExtra("NextItem", v.getId() == R.id.button_Next);
		setResult(998, data);
		finish();
	}
}
