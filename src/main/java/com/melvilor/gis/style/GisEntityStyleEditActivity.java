package com.melvilor.gis.style;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.alpha.surpro.R;
import com.melvilor.base.CommonBaseActivity;

import app.cad.entity.EntityType;

/**
 * Edits the drawing style of a layer: "EntityType" (value) picks the kind, "EntityStyle" holds
 * the style's bytes; OK returns result 998 with the edited "EntityStyle".
 */
public class GisEntityStyleEditActivity extends CommonBaseActivity implements View.OnClickListener
{
	private GisStyle style = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gis_entity_style_edit);
		setTitleText(getString(R.string.title_gis_entity_style));

		Intent intent = getIntent();
		style = GisStyle.parse(intent.getByteArrayExtra("EntityStyle"));
		if (style == null)
		{
			style = GisStyle.create(EntityType.fromValue(intent.getIntExtra("EntityType", EntityType.ENTITY_TYPE_POINT.getValue())));
		}
		if (style == null)
		{
			finish();
			return;
		}

		LinearLayout styleLayout = (LinearLayout) findViewById(R.id.layout_style);
		styleLayout.addView(style.createView(this));

		setClickListenerById(R.id.button_OK, this);
		setClickListenerById(R.id.button_Cancel, this);
	}

	@Override
	public void onClick(View v)
	{
		if (v.getId() == R.id.button_OK)
		{
			Intent data = new Intent();
			data.putExtra("EntityStyle", style.toBytes());
			setResult(998, data);
		}
		finish();
	}
}
