/*
 * Shows the ellipsoid settings layout and registers itself as the OK button's click listener. Its
 * click and item-selection handlers have empty bodies, so pressing OK or selecting an item does
 * nothing here.
 */
package com.melvilor.setting.coordsystem;

import android.os.Bundle;
import android.view.View;

import com.alpha.surpro.R;
import com.melvilor.base.CommonBaseActivity;
import com.melvilor.base.widget.CustomTextViewLayoutSelect;

public class EllipsoidActivity extends CommonBaseActivity implements View.OnClickListener, CustomTextViewLayoutSelect.OnItemSelectListener
{
	public EllipsoidActivity()
	{
		new EllipsoidData();
	}

	private void initViews()
	{
		setClickListenerById(R.id.button_OK, this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.layout_fragment_setting_coord_system_ellipsoid);

		// 初始化各控件
		initViews();
	}

	@Override
	public void onItemSelected(View view, String strText, int nPos)
	{
	}

	@Override
	public void onClick(View v)
	{
	}
}
