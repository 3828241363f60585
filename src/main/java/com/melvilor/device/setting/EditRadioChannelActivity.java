/*
 * Lets the user edit a named list of radio channel frequencies, passed in and returned as one
 * comma-separated string under the RadioChannel extra. initViews decides which channel fields
 * exist from the RadioConfig frequency count (at least 8) and the device's channel start index. It
 * then fills the visible fields in order from the RadioChannel parsed from the extra. On OK,
 * saveRadioChannel requires a name and writes the name followed by one value per visible channel
 * field, returned with result code 998. Because the string is built from field visibility, the
 * fields read back match the ones initViews filled.
 */
package com.melvilor.device.setting;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;

import com.alpha.surpro.R;
import com.melvilor.base.CommonBaseActivity;
import com.melvilor.base.TextUtil;
import com.melvilor.base.widget.CustomInputView;
import com.melvilor.device.command.DeviceCommand;
import com.melvilor.software.settings.SystemConfig;

import app.survey.config.RadioConfig;

public class EditRadioChannelActivity extends CommonBaseActivity implements View.OnClickListener
{

	/**
	 * This runs again after every setContentView, so visibility and values are rebuilt from the
	 * intent and device state each time.
	 */
	private void initViews()
	{
		setClickListenerById(R.id.button_OK, this);
		setVisibilityById(R.id.linearLayout_Title, View.GONE);

		// 自定义输入法
		CustomInputView inputView = (CustomInputView) findViewById(R.id.inputViewCustom);
		// The name field and all seventeen channel fields share one custom input view.
		if (null != inputView && SystemConfig.getInstance().isReady()) {
			bindInputView(R.id.editText_Name, inputView);
			bindInputView(R.id.editText_Channel0, inputView);
			bindInputView(R.id.editText_Channel1, inputView);
			bindInputView(R.id.editText_Channel2, inputView);
			bindInputView(R.id.editText_Channel3, inputView);
			bindInputView(R.id.editText_Channel4, inputView);
			bindInputView(R.id.editText_Channel5, inputView);
			bindInputView(R.id.editText_Channel6, inputView);
			bindInputView(R.id.editText_Channel7, inputView);
			bindInputView(R.id.editText_Channel8, inputView);
			bindInputView(R.id.editText_Channel9, inputView);
			bindInputView(R.id.editText_Channel10, inputView);
			bindInputView(R.id.editText_Channel11, inputView);
			bindInputView(R.id.editText_Channel12, inputView);
			bindInputView(R.id.editText_Channel13, inputView);
			bindInputView(R.id.editText_Channel14, inputView);
			bindInputView(R.id.editText_Channel15, inputView);
			bindInputView(R.id.editText_Channel16, inputView);
		}

		// Fewer than eight configured frequencies still gives eight channels.
		int nChannelCount = RadioConfig.getFrequencies().length;
		if (nChannelCount < 8) {
			nChannelCount = 8;
		}
		// Channel 0 is offered only when the device numbers its channels from 0.
		int nZeroChannel = DeviceCommand.getInstance().getChannelStartIndex();
		setVisibilityById(R.id.editText_Channel0, (0 == nZeroChannel) ? View.VISIBLE : View.GONE);
		// nFrequencySize is the highest channel number shown. With 16 frequencies and start index
		// 1 it is 16, giving channels 1 to 16. With start index 0 it is 15, giving channels 0 to
		// 15. With 8 frequencies it is 8 or 7, so channel 8 shows only when counting starts at 1.
		// Fields 1 to 7 are not toggled here.
		int nFrequencySize = nChannelCount - 1 + DeviceCommand.getInstance().getChannelStartIndex();
		setVisibilityById(R.id.editText_Channel8, (nFrequencySize >= 8) ? View.VISIBLE : View.GONE);
		setVisibilityById(R.id.editText_Channel9, (nFrequencySize >= 9) ? View.VISIBLE : View.GONE);
		setVisibilityById(R.id.editText_Channel10, (nFrequencySize >= 10) ? View.VISIBLE : View.GONE);
		setVisibilityById(R.id.editText_Channel11, (nFrequencySize >= 11) ? View.VISIBLE : View.GONE);
		setVisibilityById(R.id.editText_Channel12, (nFrequencySize >= 12) ? View.VISIBLE : View.GONE);
		setVisibilityById(R.id.editText_Channel13, (nFrequencySize >= 13) ? View.VISIBLE : View.GONE);
		setVisibilityById(R.id.editText_Channel14, (nFrequencySize >= 14) ? View.VISIBLE : View.GONE);
		setVisibilityById(R.id.editText_Channel15, (nFrequencySize >= 15) ? View.VISIBLE : View.GONE);
		setVisibilityById(R.id.editText_Channel16, (nFrequencySize >= 16) ? View.VISIBLE : View.GONE);

		String strChannelItem = getIntent().getStringExtra("RadioChannel");

		RadioChannel radioChannel = new RadioChannel();
		// With no extra, the fields are filled from a default RadioChannel.
		if(null != strChannelItem) {
			radioChannel.parseFrom(strChannelItem);
		}

		setTextById(R.id.editText_Name, radioChannel.name);
		// The name field is forced visible whatever the layout sets.
		setVisibilityById(R.id.editText_Name, View.VISIBLE);

		// Fields are filled only when at least eight frequencies were parsed; otherwise they keep
		// what the layout gives.
		if (radioChannel.frequencies.size() >= 8) {
			int index = 0;
			// When counting starts at 0, element 0 goes to channel 0, so channel k takes element
			// k. Otherwise channel k takes element k-1.
			if (0 == DeviceCommand.getInstance().getChannelStartIndex()) {
				setDistanceById(R.id.editText_Channel0, radioChannel.frequencies.get(0));
				index = 1;
			}
			setDistanceById(R.id.editText_Channel1, radioChannel.frequencies.get(index++));
			setDistanceById(R.id.editText_Channel2, radioChannel.frequencies.get(index++));
			setDistanceById(R.id.editText_Channel3, radioChannel.frequencies.get(index++));
			setDistanceById(R.id.editText_Channel4, radioChannel.frequencies.get(index++));
			setDistanceById(R.id.editText_Channel5, radioChannel.frequencies.get(index++));
			setDistanceById(R.id.editText_Channel6, radioChannel.frequencies.get(index++));
			setDistanceById(R.id.editText_Channel7, radioChannel.frequencies.get(index++));
			// These thresholds are the same as the visibility checks, so only visible fields are
			// filled, and list elements are used in order.
			if (nFrequencySize >= 8) setDistanceById(R.id.editText_Channel8, radioChannel.frequencies.get(index++));
			if (nFrequencySize >= 9) setDistanceById(R.id.editText_Channel9, radioChannel.frequencies.get(index++));
			if (nFrequencySize >= 10) setDistanceById(R.id.editText_Channel10, radioChannel.frequencies.get(index++));
			if (nFrequencySize >= 11) setDistanceById(R.id.editText_Channel11, radioChannel.frequencies.get(index++));
			if (nFrequencySize >= 12) setDistanceById(R.id.editText_Channel12, radioChannel.frequencies.get(index++));
			if (nFrequencySize >= 13) setDistanceById(R.id.editText_Channel13, radioChannel.frequencies.get(index++));
			if (nFrequencySize >= 14) setDistanceById(R.id.editText_Channel14, radioChannel.frequencies.get(index++));
			if (nFrequencySize >= 15) setDistanceById(R.id.editText_Channel15, radioChannel.frequencies.get(index++));
			if (nFrequencySize >= 16) setDistanceById(R.id.editText_Channel16, radioChannel.frequencies.get(index++));
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_radio_default_settings);

		// The title is set only at creation; onConfigurationChanged does not set it again.
		setTitleText(getString(R.string.string_radio_channel_setting));
		initViews();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);

		SystemConfig.getInstance().getLanguageType().applyLocale(this);
		setContentView(R.layout.activity_radio_default_settings);

		initViews();
	}

	/**
	 * While the custom input view is visible, a finish call only hides it; the next call closes
	 * the screen.
	 */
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
			saveRadioChannel();
		}
	}

	private void saveRadioChannel()
	{
		// An empty name stops the save with no result set and leaves the screen open.
		if (isTextEmpty(R.id.editText_Name)) {
			clearTextById(R.string.string_prompt_input_name_error);
			return;
		}

		// 仅保存可见的信道
		String strChannelItem = getTextById(R.id.editText_Name);
		// Each value is added only if its field is visible, so the string holds one value per
		// visible field in channel order. With start index 1 and 8 channels, it reads name then
		// eight values for channels 1 to 8.
		if (View.VISIBLE == getVisibilityById(R.id.editText_Channel0)) {
			strChannelItem += TextUtil.format2(",%s", TextUtil.formatDoubleAuto(getDoubleValueById(R.id.editText_Channel0), true));
		}
		// Channels 1 to 7 are always written, because initViews never hides them.
		strChannelItem += TextUtil
				.format2(",%s,%s,%s,%s,%s,%s,%s", TextUtil.formatDoubleAuto(getDoubleValueById(R.id.editText_Channel1), true),
							  TextUtil.formatDoubleAuto(getDoubleValueById(R.id.editText_Channel2), true),
							  TextUtil.formatDoubleAuto(getDoubleValueById(R.id.editText_Channel3), true),
							  TextUtil.formatDoubleAuto(getDoubleValueById(R.id.editText_Channel4), true),
							  TextUtil.formatDoubleAuto(getDoubleValueById(R.id.editText_Channel5), true),
							  TextUtil.formatDoubleAuto(getDoubleValueById(R.id.editText_Channel6), true),
							  TextUtil.formatDoubleAuto(getDoubleValueById(R.id.editText_Channel7), true));
		// These checks mirror the nFrequencySize thresholds in initViews.
		if (View.VISIBLE == getVisibilityById(R.id.editText_Channel8)) {
			strChannelItem += TextUtil.format2(",%s", TextUtil.formatDoubleAuto(getDoubleValueById(R.id.editText_Channel8), true));
		}
		if (View.VISIBLE == getVisibilityById(R.id.editText_Channel9)) {
			strChannelItem += TextUtil.format2(",%s", TextUtil.formatDoubleAuto(getDoubleValueById(R.id.editText_Channel9), true));
		}
		if (View.VISIBLE == getVisibilityById(R.id.editText_Channel10)) {
			strChannelItem += TextUtil.format2(",%s", TextUtil.formatDoubleAuto(getDoubleValueById(R.id.editText_Channel10), true));
		}
		if (View.VISIBLE == getVisibilityById(R.id.editText_Channel11)) {
			strChannelItem += TextUtil.format2(",%s", TextUtil.formatDoubleAuto(getDoubleValueById(R.id.editText_Channel11), true));
		}
		if (View.VISIBLE == getVisibilityById(R.id.editText_Channel12)) {
			strChannelItem += TextUtil.format2(",%s", TextUtil.formatDoubleAuto(getDoubleValueById(R.id.editText_Channel12), true));
		}
		if (View.VISIBLE == getVisibilityById(R.id.editText_Channel13)) {
			strChannelItem += TextUtil.format2(",%s", TextUtil.formatDoubleAuto(getDoubleValueById(R.id.editText_Channel13), true));
		}
		if (View.VISIBLE == getVisibilityById(R.id.editText_Channel14)) {
			strChannelItem += TextUtil.format2(",%s", TextUtil.formatDoubleAuto(getDoubleValueById(R.id.editText_Channel14), true));
		}
		if (View.VISIBLE == getVisibilityById(R.id.editText_Channel15)) {
			strChannelItem += TextUtil.format2(",%s", TextUtil.formatDoubleAuto(getDoubleValueById(R.id.editText_Channel15), true));
		}
		if (View.VISIBLE == getVisibilityById(R.id.editText_Channel16)) {
			strChannelItem += TextUtil.format2(",%s", TextUtil.formatDoubleAuto(getDoubleValueById(R.id.editText_Channel16), true));
		}

		Intent returnIntent = new Intent();
		returnIntent.putExtra("RadioChannel", strChannelItem);
		this.setResult(998, returnIntent);

		// Hiding the input view first lets finish close the screen in one call.
		setVisibilityById(R.id.inputViewCustom, View.GONE);

		finish();
	}
}
