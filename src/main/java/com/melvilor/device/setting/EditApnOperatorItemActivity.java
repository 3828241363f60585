package com.melvilor.device.setting;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;

import com.alpha.surpro.R;
import com.melvilor.base.CommonBaseActivity;
import com.melvilor.base.widget.CustomInputView;
import com.melvilor.software.settings.SystemConfig;

/**
 * Edits one APN operator of ApnOperatorManager. The record is a RadioParams whose frequency,
 * spacing and fec fields hold the APN, user and password, as the data link screens read them.
 * It comes back in the ApnOperatorItem extra, with Position passed through, under result 998.
 */
public class EditApnOperatorItemActivity extends CommonBaseActivity implements View.OnClickListener
{
	private RadioParams operatorItem = new RadioParams();

	private void initViews()
	{
		setClickListenerById(R.id.button_OK, this);

		CustomInputView inputView = (CustomInputView) findViewById(R.id.inputViewCustom);
		if (null != inputView && SystemConfig.getInstance().isReady()) {
			bindInputView(R.id.editText_Name, inputView);
			bindInputView(R.id.editText_APN_Name, inputView);
			bindInputView(R.id.editText_APN_User, inputView);
			bindInputView(R.id.editText_APN_Password, inputView);
		}

		operatorItem.parseFrom(getIntent().getStringExtra("ApnOperatorItem"));

		setTextById(R.id.editText_Name, operatorItem.name);
		setTextById(R.id.editText_APN_Name, operatorItem.frequency);
		setTextById(R.id.editText_APN_User, operatorItem.spacing);
		setTextById(R.id.editText_APN_Password, operatorItem.fec);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_apn_operator_item);

		setTitleText(getString(R.string.title_operator_manage));
		initViews();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);

		SystemConfig.getInstance().getLanguageType().applyLocale(this);
		setContentView(R.layout.activity_edit_apn_operator_item);

		initViews();
	}

	@Override
	public void finish()
	{
		View inputView = findViewById(R.id.inputViewCustom);
		if (null != inputView && inputView.getVisibility() == View.VISIBLE) {
			inputView.setVisibility(View.GONE);
		} else {
			super.finish();
		}
	}

	@Override
	public void onClick(View v)
	{
		if (v.getId() == R.id.button_OK) {
			saveOperator();
		}
	}

	private void saveOperator()
	{
		// An empty name aborts the save, leaving the activity open with no result set.
		if (isTextEmpty(R.id.editText_Name)) {
			clearTextById(R.string.string_prompt_input_name_error);
			return;
		}

		operatorItem.name = getTextById(R.id.editText_Name);
		operatorItem.frequency = getTextById(R.id.editText_APN_Name);
		operatorItem.spacing = getTextById(R.id.editText_APN_User);
		operatorItem.fec = getTextById(R.id.editText_APN_Password);

		Intent intent = new Intent();
		intent.putExtra("ApnOperatorItem", operatorItem.toString());
		intent.putExtra("Position", getIntent().getIntExtra("Position", -1));
		setResult(998, intent);

		setVisibilityById(R.id.inputViewCustom, View.GONE);
		finish();
	}
}
