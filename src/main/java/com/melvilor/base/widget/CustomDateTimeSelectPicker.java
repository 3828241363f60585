/*
 * Provides a six-wheel date and time picker whose current values live in NumberRange fields and
 * are mirrored into NumberPicker widgets. Wheel changes come back through onValueChange and update
 * the matching range. A year or month change recalculates the day maximum for leap years and month
 * lengths. setDateTime writes the ranges and then pushes all of them to the widgets through
 * applyRanges. getDateTime and getDateTimeString read the ranges back, not the widgets.
 */
package com.melvilor.base.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.NumberPicker;

import com.alpha.surpro.R;
import com.melvilor.base.TextUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Each range holds the bounds and current value for one wheel; the getters return these values.
 */
public class CustomDateTimeSelectPicker extends FrameLayout implements NumberPicker.OnValueChangeListener {
    NumberPicker yearPicker;
    NumberPicker monthPicker;
    NumberPicker dayPicker;
    NumberPicker hourPicker;
    NumberPicker minutePicker;
    NumberPicker secondPicker;

    NumberRange yearRange;
    NumberRange monthRange;
    NumberRange dayRange;
    NumberRange hourRange;
    NumberRange minuteRange;
    NumberRange secondRange;

    public CustomDateTimeSelectPicker(Context context) {
        this(context, null);
    }

    public CustomDateTimeSelectPicker(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomDateTimeSelectPicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Inflating with this as parent adds the layout as children, so findViewById below finds
        // the wheels.
        LayoutInflater.from(context).inflate(R.layout.layout_datetime_picker, this);

        yearPicker = findViewById(R.id.datePicker_year);
        monthPicker = findViewById(R.id.datePicker_month);
        dayPicker = findViewById(R.id.datePicker_day);

        hourPicker = findViewById(R.id.timePicker_hour);
        minutePicker = findViewById(R.id.timePicker_minute);
        secondPicker = findViewById(R.id.timePicker_second);
        // 设置监听事件
        yearPicker.setOnValueChangedListener(this);
        monthPicker.setOnValueChangedListener(this);
        dayPicker.setOnValueChangedListener(this);
        hourPicker.setOnValueChangedListener(this);
        minutePicker.setOnValueChangedListener(this);
        secondPicker.setOnValueChangedListener(this);

        // Starts at 2020-01-01 00:00:00, with years limited to 1970 through 2100.
        yearRange = new NumberRange(1970, 2100, 2020);
        monthRange = new NumberRange(1, 12, 1);
        dayRange = new NumberRange(1, 31, 1);
        hourRange = new NumberRange(0, 23, 0);
        minuteRange = new NumberRange(0, 59, 0);
        secondRange = new NumberRange(0, 59, 0);

        applyRanges();
    }


    public void setDateVisible(boolean bVisible)
    {
        yearPicker.setVisibility(bVisible ? View.VISIBLE : View.GONE);
        monthPicker.setVisibility(bVisible ? View.VISIBLE : View.GONE);
        dayPicker.setVisibility(bVisible ? View.VISIBLE : View.GONE);
    }


    public void setTimeVisible(boolean bVisible)
    {
        hourPicker.setVisibility(bVisible ? View.VISIBLE : View.GONE);
        minutePicker.setVisibility(bVisible ? View.VISIBLE : View.GONE);
        secondPicker.setVisibility(bVisible ? View.VISIBLE : View.GONE);
    }


    public Date getDateTime()
    {
        // The day is set to 1 first so that changing the year or month cannot roll over into the
        // next month. For example, on the 31st, setting February would otherwise move the date
        // into March before the real day is applied. Fields not set here, such as milliseconds,
        // come from the current time.
        Date date = new Date();
        date.setDate(1);
        date.setYear(getYear() - 1900);
        date.setMonth(getMonth() - 1);
        date.setDate(getDay());
        date.setHours(getHour());
        date.setMinutes(getMinute());
        date.setSeconds(getSecond());

        return date;
    }

    public String getDateTimeString()
    {
        return TextUtil.formatDate("yyyy-MM-dd HH:mm:ss", getDateTime());
    }


    /**
     * The values are replaced and the day maximum follows the new year and month.
     */
    public void setDateTime(Date date)
    {
        yearRange.value = date.getYear() + 1900;
        monthRange.value = date.getMonth() + 1;
        dayRange.value = date.getDate();
        // The day maximum is recalculated from the new year and month before the wheels are
        // updated.
        dayRange.max = daysInMonth(yearRange.value, monthRange.value);
        hourRange.value = date.getHours();
        minuteRange.value = date.getMinutes();
        secondRange.value = date.getSeconds();

        applyRanges();
    }

    public void setDateTime(String str)
    {
        // The full pattern is tried first. If parsing fails, the fallback pattern depends on
        // whether the date wheels are visible: date only when they are, time only when they are
        // not.
        SimpleDateFormat simpdateSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        try {
            setDateTime(simpdateSimpleDateFormat.parse(str));
        } catch (Exception e) {
            SimpleDateFormat simpdate2;
            if (yearPicker.getVisibility() == VISIBLE)
            {
                simpdate2 = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
            }
            else
            {
                simpdate2 = new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH);
            }
            try {
                setDateTime(simpdate2.parse(str));
            } catch (Exception e1) {
                e.printStackTrace();
            }
            e.printStackTrace();
        }
    }


    public int getYear() {
        return yearRange.value;
    }

    public int getMonth() {
        return monthRange.value;
    }

    public int getDay() {
        return dayRange.value;
    }

    public int getHour() {
        return hourRange.value;
    }

    public int getMinute() {
        return minuteRange.value;
    }

    public int getSecond() {
        return secondRange.value;
    }


    /**
     * For each wheel the bounds are set before the value, so the value is applied within its final
     * range.
     */
    private void applyRanges()
    {
        yearPicker.setMaxValue(yearRange.max);
        yearPicker.setMinValue(yearRange.min);
        yearPicker.setValue(yearRange.value);

        monthPicker.setMaxValue(monthRange.max);
        monthPicker.setMinValue(monthRange.min);
        monthPicker.setValue(monthRange.value);

        dayPicker.setMaxValue(dayRange.max);
        dayPicker.setMinValue(dayRange.min);
        dayPicker.setValue(dayRange.value);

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

    private void updateDayRange()
    {
        // If the current day is past the new month's end it resets to 1, not to the last day. For
        // example, the 31st followed by a switch to April gives day 1.
        dayRange.max = daysInMonth(yearPicker.getValue(), monthRange.value);
        if (dayRange.value > dayRange.max)
            dayRange.value = 1;

        dayPicker.setMaxValue(dayRange.max);
        dayPicker.setValue(dayRange.value);
    }

    /** 获取每月的总天数 */
    private int daysInMonth(int year, int month) {
        boolean isLeapYear = isLeapYear(year);
        // Months 4, 6, 9 and 11, and any value outside 1–12, fall through with 30 days.
        int days = 30;
        switch (month) {
            case 1:
            case 3:
            case 5:
            case 7:
            case 8:
            case 10:
            case 12:
                days = 31;
                break;
            case 2:
                if (isLeapYear) {
                    days = 29;
                } else {
                    days = 28;
                }
                break;
            case 4:
            case 6:
            case 9:
            case 11:
            default:
        }

        return days;
    }

    /** 判断是否是闰年 */
    private boolean isLeapYear(int year) {
        // Gregorian rule: for example 2000 is a leap year, 1900 is not, and 2024 is.
        return (year % 4 == 0 && year % 100 != 0) || (year % 400 == 0);
    }

    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int val) {
        // Wheels are told apart by resource id; only year and month changes affect the day limit.
        switch (picker.getId()) {
            case R.id.datePicker_year:
                yearRange.value = val;
                updateDayRange();

                break;
            case R.id.datePicker_month:
                monthRange.value = val;
                updateDayRange();

                break;
            case R.id.datePicker_day:
                dayRange.value = val;

                break;
            case R.id.timePicker_hour:
                hourRange.value = val;
                break;
            case R.id.timePicker_minute:
                minuteRange.value = val;

                break;
            case R.id.timePicker_second:
                secondRange.value = val;

                break;
            default:
                break;
        }
    }

    private class NumberRange
    {
        public int min;
        public int max;
        public int value;

        public NumberRange(int nMin, int nMax, int nValue)
        {
            min = nMin;
            max = nMax;
            value = nValue;
        }
    }
}
