/*
 * A three-wheel picker for hours, minutes and seconds, whose current values can be read back as
 * numbers or as zero-padded text. Each wheel has a TimeRange holding its bounds and value.
 * applyRanges pushes the ranges into the wheels, and onValueChange copies each wheel change back
 * into its range, so the getters read the ranges rather than the wheels.
 */
package com.melvilor.base.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.NumberPicker;

import com.alpha.surpro.R;

public class CustomTimeSelectPicker extends FrameLayout implements NumberPicker.OnValueChangeListener {

	/**
	 * Bounds and current value for one wheel; value is what the getters report.
	 */
	private class TimeRange {
		public int min;
		public int max;
		public int value;

		public TimeRange(int min, int max, int value) {
			this.min = min;
			this.max = max;
			this.value = value;
		}
	}

	public CustomTimeSelectPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		LayoutInflater layoutInflater = LayoutInflater.from(context);
		layoutInflater.inflate(R.layout.layout_time_picker, this);

		hourPicker = (NumberPicker)findViewById(R.id.timePicker_hour);
		minutePicker = (NumberPicker)findViewById(R.id.timePicker_minute);
		secondPicker = (NumberPicker)findViewById(R.id.timePicker_second);
		hourPicker.setOnValueChangedListener(this);
		minutePicker.setOnValueChangedListener(this);
		secondPicker.setOnValueChangedListener(this);
		
		// Hours run from 0 to 23 and minutes and seconds from 0 to 59, all starting at 0.
		hourRange = new TimeRange(0, 23, 0);
		minuteRange = new TimeRange(0, 59, 0);
		secondRange = new TimeRange(0, 59, 0);
		
		applyRanges();
	}

	TimeRange hourRange;
	TimeRange minuteRange;
	TimeRange secondRange;
	
	NumberPicker hourPicker;
	NumberPicker minutePicker;
	NumberPicker secondPicker;

	/**
	 * Pads values below 10 with one zero: 7 gives "07" and 12 gives "12".
	 */
	public static String formatTwoDigits(final int value) {
		return value < 10 ? "0" + value : "" + value;
	}

	private void applyRanges() {
		hourPicker.setMaxValue(hourRange.max);
		hourPicker.setMinValue(hourRange.min);
		hourPicker.setValue(hourRange.value);

		minutePicker.setMaxValue(minuteRange.max);
		minutePicker.setMinValue(minuteRange.min);
		minutePicker.setValue(minuteRange.value);

		secondPicker.setMaxValue(secondRange.max);
		secondPicker.setMinValue(secondRange.min);
		secondPicker.setValue(secondRange.value);
	}

	public int getHour() {
		return hourRange.value;
	}

	public String getHourFormatValue() {
		return formatTwoDigits(hourRange.value);
	}


	public int getMinute() {
		return minuteRange.value;
	}

	public String getMinuteFormatValue() {
		return formatTwoDigits(minuteRange.value);
	}


	public int getSecond() {
		return secondRange.value;
	}

	public String getSecondFormatValue() {
		return formatTwoDigits(secondRange.value);
	}

	public String getTimeString() {

		// Joins the three padded values with colons, so 9, 5 and 30 give "09:05:30".
		return new StringBuilder()
				.append(formatTwoDigits(hourRange.value)).append(':')
				.append(formatTwoDigits(minuteRange.value)).append(':')
				.append(formatTwoDigits(secondRange.value)).toString();
	}

	@Override
	public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
		// The wheel is found by its view id, and a change from any other picker is ignored.
		switch (picker.getId()) {
			case R.id.timePicker_hour:
				hourRange.value = newVal;
				break;
			case R.id.timePicker_minute:
				minuteRange.value = newVal;
				break;
			case R.id.timePicker_second:
				secondRange.value = newVal;
				break;
		}
	}
}
