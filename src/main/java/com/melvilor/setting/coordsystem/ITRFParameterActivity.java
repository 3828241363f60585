/*
 * Edits an ITRF parameter set: the type, its epoch and an optional X/Y/Z velocity. The caller
 * passes the parameter as a string in the ItrfParameter extra, and initViews parses it into a
 * tagItrfParameter and fills the widgets. The OK button builds a new tagItrfParameter from the
 * widgets, returns its string form under the same extra with result code 998, and finishes. While
 * the custom input view is showing, finish only hides it, so the first finish request closes that
 * input view.
 */
package com.melvilor.setting.coordsystem;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.alpha.surpro.R;
import com.melvilor.base.CommonBaseActivity;
import com.melvilor.base.widget.CustomCheckButton;
import com.melvilor.base.widget.CustomInputView;
import com.melvilor.base.widget.CustomTextViewLayoutSelect;
import com.melvilor.coordconvert.ItrfType;
import com.melvilor.coordconvert.tagItrfParameter;
import com.melvilor.software.settings.SystemConfig;

public class ITRFParameterActivity extends CommonBaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_setting_coord_system_itrf);

		initViews();
	}

	@Override
	public void finish() {
		View inputView = findViewById(R.id.inputViewCustom);
		if (null != inputView && inputView.getVisibility() == View.VISIBLE) {
			inputView.setVisibility(View.GONE);
		} else {
			super.finish();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Re-applies the locale and rebuilds the layout. initViews then reloads values from the
		// launching intent, so edits not yet confirmed with OK are replaced by the intent's
		// values.
		super.onConfigurationChanged(newConfig);

		SystemConfig.getInstance().getLanguageType().applyLocale(this);
		setContentView(R.layout.activity_setting_coord_system_itrf);

		initViews();
	}

	private void initViews() {
		setClickListenerById(R.id.button_OK, this);

		CustomInputView inputView = (CustomInputView) findViewById(R.id.inputViewCustom);

		// Fields are bound to the custom input view only when it is in the layout and the system
		// configuration is ready.
		if (null != inputView && SystemConfig.getInstance().isReady()) {
			bindInputView(R.id.editText_ItrfEph, inputView);

			bindInputView(R.id.editText_VelocityX, inputView);
			bindInputView(R.id.editText_VelocityY, inputView);
			bindInputView(R.id.editText_VelocityZ, inputView);
		}

		tagItrfParameter structItrfParameter = new tagItrfParameter();
		String strItrfParameter = getIntent().getStringExtra("ItrfParameter");
		// Without the extra, the widgets show the defaults of a freshly constructed
		// tagItrfParameter.
		if (null != strItrfParameter) {
			structItrfParameter.parseString(strItrfParameter);
		}

		CustomCheckButton checkButton = (CustomCheckButton) findViewById(R.id.checkButton_InputVelocity);
		checkButton.setOnCheckedChangeListener(new CustomCheckButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(Button button, boolean isChecked) {
				// The three velocity fields appear only while the velocity check button is on.
				setVisibilityById(R.id.editText_VelocityX,  isChecked ? View.VISIBLE : View.GONE);
				setVisibilityById(R.id.editText_VelocityY,  isChecked ? View.VISIBLE : View.GONE);
				setVisibilityById(R.id.editText_VelocityZ,  !isChecked ? View.GONE : View.VISIBLE);
			}
		});
		checkButton.setChecked(structItrfParameter.isInputVelocity());

		CustomTextViewLayoutSelect selectView = (CustomTextViewLayoutSelect) findViewById(R.id.viewLayoutSelect_Irtf_Type);
		selectView.clearItems();
		for (ItrfType itType : ItrfType.class.getEnumConstants()) {
			// Only types from TYPE_ITRF_NULL up to, but not including, TYPE_ITRF2000ToETRF2000 are
			// offered. Each is keyed by its enum value, so onClick can map the selected id back
			// with fromValue.
			if (itType.getValue() >= ItrfType.TYPE_ITRF_NULL.getValue() && itType.getValue() < ItrfType.TYPE_ITRF2000ToETRF2000.getValue()) {
				selectView.addLabelWithId(CoordSystemLabels.getItrfTypeName(itType), itType.getValue());
			}
		}

		selectView.setOnItemSelectListener(
				new CustomTextViewLayoutSelect.OnItemSelectListener() {
					@Override
					public void onItemSelected(View view, String selectItem, int id) {
						// The epoch field shows only for types strictly between NULL and CUSTOM,
						// and the velocity block is hidden for NULL or lower. For example,
						// choosing CUSTOM hides the epoch but shows the velocity block, while
						// choosing NULL hides both.
						setVisibilityById(R.id.editText_ItrfEph, id > ItrfType.TYPE_ITRF_NULL.getValue() && id < ItrfType.TYPE_ITRF_CUSTOM.getValue()? View.VISIBLE : View.GONE);
						setVisibilityById(R.id.linearLayout_Velocity, id <= ItrfType.TYPE_ITRF_NULL.getValue()? View.GONE : View.VISIBLE);
					}
				});

		selectView.selectById(structItrfParameter.getType().getValue());

		setFormattedValue(R.id.editText_ItrfEph, structItrfParameter.getEpoch(), 6);

		setFormattedValue(R.id.editText_VelocityX, structItrfParameter.getVelocityX(), 6);
		setFormattedValue(R.id.editText_VelocityY, structItrfParameter.getVelocityY(), 6);
		setFormattedValue(R.id.editText_VelocityZ, structItrfParameter.getVelocityZ(), 6);
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.button_OK) {
			CustomTextViewLayoutSelect selectView =
					(CustomTextViewLayoutSelect) findViewById(R.id.viewLayoutSelect_Irtf_Type);
			tagItrfParameter structItrfParameter = new tagItrfParameter();
			structItrfParameter.setType(ItrfType.fromValue(selectView.getSelectedId()));

			// Every field is read whether it is visible or not, so hidden epoch and velocity
			// values are still stored in the returned parameter.
			structItrfParameter.setEpoch(getDoubleValueById(R.id.editText_ItrfEph));

			structItrfParameter.setInputVelocity(getCheckedById(R.id.checkButton_InputVelocity));
			structItrfParameter.setVelocityX(getDoubleValueById(R.id.editText_VelocityX));
			structItrfParameter.setVelocityY(getDoubleValueById(R.id.editText_VelocityY));
			structItrfParameter.setVelocityZ(getDoubleValueById(R.id.editText_VelocityZ));

			Intent intent = new Intent();
			intent.putExtra("ItrfParameter", structItrfParameter.toString());
			setResult(998, intent);

			// The input view must be hidden first, because otherwise the finish override would
			// only hide it and leave the activity open.
			setVisibilityById(R.id.inputViewCustom, View.GONE);
			finish();
		}
	}

}
