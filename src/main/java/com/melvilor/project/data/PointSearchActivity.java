/*
 * Shows a small search dialog where the user picks a match mode (all, name or code) and types a
 * value, then returns both to the caller. The window is widened on creation, and its earlier
 * attributes are put back when the activity is destroyed.
 */
package com.melvilor.project.data;

import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import com.alpha.surpro.R;
import com.melvilor.base.AppHelper;
import com.melvilor.base.CommonBaseActivity;
import com.melvilor.base.widget.CustomTextViewLayoutSelect;

public class PointSearchActivity extends CommonBaseActivity implements View.OnClickListener
{
	/**
	 * Holds a copy of the window attributes taken before resizing, which onDestroy restores. It
	 * stays null if resizing never ran.
	 */
	private WindowManager.LayoutParams windowParams = null;

	@Override
	public boolean isStandaloneMode()
	{
		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_point_search);

		this.initQuerySelect();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();

		if (windowParams != null)
			this.getWindow().setAttributes(windowParams);
	}

	private void initQuerySelect()
	{
		CustomTextViewLayoutSelect querySelectView = findViewById(R.id.linearLayout_Query);
		querySelectView.setLabelVisibility(View.GONE);
		// Mode ids are 3 for all, 1 for name and 2 for code. Name is selected first, and the
		// chosen id is the value returned.
		querySelectView.addLabelWithId(AppHelper.getStringById(R.string.string_all), 3);
		querySelectView.addLabelWithId(AppHelper.getStringById(R.string.string_name), 1);
        querySelectView.addLabelWithId(AppHelper.getStringById(R.string.string_code), 2);

		querySelectView.selectById(1);

        setClickListenerById(R.id.button_Cancel, this);
		setClickListenerById(R.id.button_OK, this);

		adjustWindowSize();
	}

	private void adjustWindowSize()
	{
		Display display = getWindowManager().getDefaultDisplay();
		Point pointSize = new Point();
		display.getSize(pointSize);

		WindowManager.LayoutParams windowParam = this.getWindow().getAttributes();

		windowParams = new WindowManager.LayoutParams();
		windowParams.copyFrom(windowParam);

		// Width becomes 95 percent of the display width, so 1080 pixels gives 1026, with a light
		// 0.2 dim behind the window.
		windowParam.width = (int) (pointSize.x * 0.95);
		windowParam.dimAmount = 0.2f;

		this.getWindow().setAttributes(windowParam);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.button_Cancel:
		{
			finish();
		}
		break;
		case R.id.button_OK:
		{
			// An empty value keeps the dialog open and focuses the input. Otherwise FindMode and
			// FindValue go back with result code 998.
			if (this.isTextEmpty(R.id.editText_Select))
			{
				focusView(R.id.editText_Select);
				clearTextById(R.string.string_prompt_input_can_not_none);

				break;
			}

			CustomTextViewLayoutSelect querySelectView = (CustomTextViewLayoutSelect) findViewById(R.id.linearLayout_Query);

			Intent intent = new Intent();

			intent.putExtra("FindMode", querySelectView.getSelectedId());
			intent.putExtra("FindValue", this.getTextById(R.id.editText_Select));

			setResult(998, intent);

			finish();
		}
			break;
		}
	}
}
