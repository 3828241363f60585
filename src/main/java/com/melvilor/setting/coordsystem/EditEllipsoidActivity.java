/*
 * Edits one ellipsoid's name, semi-major axis and inverse flattening, prefilled from the
 * EllipsoidParam extra. On OK it returns them serialized under the same key with result code 998,
 * echoing the caller's Position. Both onCreate and onConfigurationChanged inflate the layout and
 * then run initViews.
 */
package com.melvilor.setting.coordsystem;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;

import com.alpha.surpro.R;
import com.melvilor.base.CommonBaseActivity;
import com.melvilor.base.TextUtil;
import com.melvilor.base.widget.CustomInputView;
import com.melvilor.coordconvert.tagEllipsoidParameter;
import com.melvilor.software.settings.SystemConfig;

public class EditEllipsoidActivity extends CommonBaseActivity implements View.OnClickListener
{
	private void initViews()
	{
		setClickListenerById(R.id.button_OK, this);

		CustomInputView customInputView = (CustomInputView) findViewById(R.id.inputViewCustom);
		if (null != customInputView && SystemConfig.getInstance().isReady())
		{
			bindInputView(R.id.editText_Ellipsoid_Name, customInputView);
			bindInputView(R.id.editText_EllipsoidA, customInputView);
			bindInputView(R.id.editText_EllipsoidF, customInputView);
		}

		String strEllipsoidParam = getIntent().getStringExtra("EllipsoidParam");
		// An absent or empty string leaves the fields blank.
		if (null != strEllipsoidParam && strEllipsoidParam.length() > 0)
		{
			tagEllipsoidParameter ellipsoidParameter = new tagEllipsoidParameter();
			ellipsoidParameter.parseString(strEllipsoidParam);

			setTextById(R.id.editText_Ellipsoid_Name, ellipsoidParameter.getName());
			// The axis goes through the base class's distance setter, matching
			// getConvertedValueById on OK. Inverse flattening is written with formatFixed using
			// the argument 10 and read back as a plain double.
			setDistanceValue(R.id.editText_EllipsoidA, ellipsoidParameter.getSemiMajorAxis());
			setTextById(R.id.editText_EllipsoidF, TextUtil.formatFixed(ellipsoidParameter.getInverseFlattening(), 10, true));
		}
	}

	@Override
	public void finish()
	{
		View widgetInputView = findViewById(R.id.inputViewCustom);
		// A visible custom keyboard is dismissed instead of closing; the next finish closes the
		// activity.
		if (null != widgetInputView && widgetInputView.getVisibility() == View.VISIBLE)
		{
			widgetInputView.setVisibility(View.GONE);
			return;
		}

		super.finish();
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.button_OK:
			tagEllipsoidParameter ellipsoidParameter = new tagEllipsoidParameter();
			ellipsoidParameter.setName(getTextById(R.id.editText_Ellipsoid_Name));
			ellipsoidParameter.setSemiMajorAxis(getConvertedValueById(R.id.editText_EllipsoidA));
			ellipsoidParameter.setInverseFlattening(getDoubleValueById(R.id.editText_EllipsoidF));

			Intent intent = new Intent();
			// -1 is returned when the caller gave no Position.
			intent.putExtra("Position", getIntent().getIntExtra("Position", -1));
			intent.putExtra("EllipsoidParam", ellipsoidParameter.toString());
			setResult(998, intent);

			// 关闭输入法
			setVisibilityById(R.id.inputViewCustom, View.GONE);

			// The keyboard was hidden just before; otherwise this finish would only dismiss it and
			// leave the activity open with the result already set.
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);

		// The locale is applied before re-inflating so the new layout uses the configured
		// language. initViews then refills the fields from the launching intent, not from what was
		// typed.
		SystemConfig.getInstance().getLanguageType().applyLocale(this);

		setContentView(R.layout.activity_ellipsoid_item);

		// 初始化各控件
		initViews();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_ellipsoid_item);

		// 初始化各控件
		initViews();
	}
}
