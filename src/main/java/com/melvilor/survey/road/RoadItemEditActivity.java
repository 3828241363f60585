package com.melvilor.survey.road;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;

import com.alpha.surpro.R;
import com.melvilor.base.CommonBaseActivity;
import com.melvilor.base.widget.CustomInputView;
import com.melvilor.software.settings.SystemConfig;

/**
 * Form shared by the road design item editors. The item travels as its string form under
 * getItemKey(); Position is echoed back. OK and Next both return result code 998, and Next also
 * sets NextItem.
 */
public abstract class RoadItemEditActivity extends CommonBaseActivity implements View.OnClickListener
{
	protected abstract int getLayoutId();

	protected abstract String getItemKey();

	/** The input fields bound to the custom keypad. */
	protected abstract int[] getInputIds();

	/** Fills the fields from the item's string form, or from defaults when it is null. */
	protected abstract void showItem(String strItem);

	/** The item's string form built from the fields, or null when a needed field is empty. */
	protected abstract String readItem();

	private void initViews()
	{
		setClickListenerById(R.id.button_Next, this);
		setClickListenerById(R.id.button_OK, this);

		CustomInputView inputView = (CustomInputView) findViewById(R.id.inputViewCustom);
		if (null != inputView && SystemConfig.getInstance().isReady())
		{
			for (int id : getInputIds())
			{
				bindInputView(id, inputView);
			}
		}

		String strItem = getIntent().getStringExtra(getItemKey());
		showItem((strItem != null && !strItem.isEmpty()) ? strItem : null);

		// Next is shown only when adding at the end, i.e. when no Position was passed.
		setVisibilityById(R.id.button_Next, getIntent().getIntExtra("Position", -1) < 0 ? View.VISIBLE : View.GONE);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(getLayoutId());

		initViews();
	}

	@Override
	public void finish()
	{
		// While the custom input is visible, finishing only hides it.
		View pInputView = findViewById(R.id.inputViewCustom);
		if (pInputView != null && pInputView.getVisibility() == View.VISIBLE)
		{
			pInputView.setVisibility(View.GONE);
		}
		else
		{
			super.finish();
		}
	}

	@Override
	public void onClick(View v)
	{
		if (R.id.button_OK == v.getId() || R.id.button_Next == v.getId())
		{
			String strItem = readItem();
			if (null == strItem)
			{
				return;
			}

			Intent intent = new Intent();
			intent.putExtra("Position", getIntent().getIntExtra("Position", -1));
			intent.putExtra(getItemKey(), strItem);
			intent.putExtra("NextItem", R.id.button_Next == v.getId());

			setResult(998, intent);
			setVisibilityById(R.id.inputViewCustom, View.GONE);
			finish();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);

		SystemConfig.getInstance().getLanguageType().applyLocale(this);

		setContentView(getLayoutId());
		initViews();
	}

	/** True when any of the fields is empty. */
	protected boolean isAnyEmpty(int... ids)
	{
		for (int id : ids)
		{
			if (isTextEmpty(id))
			{
				return true;
			}
		}
		return false;
	}
}
