/*
 * Lets the user choose which point types and which time range should filter a point list, starting
 * from the filter the caller passed in and handing the new one back. The incoming PointTypeFilter
 * is a comma-separated list of type values that checks the matching boxes among the six.
 * StartDateTime and EndDateTime switch on the date range. On OK, the checked boxes and, if the
 * range is enabled, the two time strings are written back with result code 998. The linearLayout2
 * section is hidden when no project is open.
 */
package com.melvilor.project.data;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.alpha.surpro.R;
import com.melvilor.base.AppHelper;
import com.melvilor.base.CommonBaseActivity;
import com.melvilor.base.PointType;
import com.melvilor.base.StringSplitter;
import com.melvilor.base.TextUtil;
import com.melvilor.base.widget.CustomDateTimeSelectPicker;
import com.melvilor.base.widget.CustomTextViewLayoutEdit;
import com.melvilor.base.widget.MessageDialog;

import java.util.ArrayList;
import java.util.Date;

public class PointSelectedOptionActivity extends CommonBaseActivity implements View.OnClickListener
{
	/**
	 * Holds a copy of the window attributes taken before adjustDialogSize changes them.
	 */
	private WindowManager.LayoutParams windowParams = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_point_option_selected);

		this.initFilterOptions();
	}

	private void initFilterOptions()
	{
		AppHelper.getConfig().refreshConfig();

		if (!com.melvilor.project.ProjectManager.getInstance().isProjectOpened())
			this.setVisibilityById(R.id.linearLayout2, View.GONE);

		ArrayList<PointType> pointTypeList = new ArrayList<>();

		String pointTypeFilter = getIntent().getStringExtra("PointTypeFilter");
		// A missing or empty filter leaves the list empty, and an empty list later checks every
		// box through select all.
		if (pointTypeFilter != null && !pointTypeFilter.isEmpty())
		{
			StringSplitter splitter = new StringSplitter();
			int size = splitter.split(pointTypeFilter, ",");
			for (int i = 0; i < size; i++)
			{
				// Each piece is read as an integer and turned into a PointType, and duplicates are
				// kept.
				pointTypeList.add(PointType.fromValue(splitter.getInt(i)));
			}

		}

		// Stays true only if all six types appear in the incoming filter, so select all starts
		// checked exactly in that case.
		boolean bAllCheck = true;

		if (pointTypeList.contains(PointType.POINT_TYPE_SURVEY))
		{
			this.setCheckedById(R.id.checkBox_SurveyPoint, true);
        }
        else
        {
			bAllCheck = false;
        }

		if (pointTypeList.contains(PointType.POINT_TYPE_SURVEY_CONTROL))
		{
			this.setCheckedById(R.id.checkBox_ControlPoint, true);
        } else
        {
            bAllCheck = false;
        }

		if (pointTypeList.contains(PointType.POINT_TYPE_TPS_SURVEY))
		{
			this.setCheckedById(R.id.checkBox_TpsPoint, true);
        } else
        {
            bAllCheck = false;
        }

		if (pointTypeList.contains(PointType.POINT_TYPE_TPS_SETUP))
		{
			this.setCheckedById(R.id.checkBox_SetupPoint, true);
        } else
        {
            bAllCheck = false;
        }

		if (pointTypeList.contains(PointType.POINT_TYPE_INPUT))
		{
			this.setCheckedById(R.id.checkBox_InputPoint, true);
        } else
        {
            bAllCheck = false;
        }

		if (pointTypeList.contains(PointType.POINT_TYPE_CALCULATE))
		{
			this.setCheckedById(R.id.checkBox_CalculatePoint, true);
        } else
        {
            bAllCheck = false;
        }

		CheckBox checkBox = (CheckBox)findViewById(R.id.checkBox_DateTime);
		// This listener is registered before the time is applied, so checking the box below also
		// enables both time fields.
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				setViewEnabled(R.id.textViewStartTime, isChecked);
				setViewEnabled(R.id.textViewEndTime, isChecked);
			}
		});

		String szStartTime = getIntent().getStringExtra("StartDateTime");
		String szEndTime = getIntent().getStringExtra("EndDateTime");
		// Both times must be present to enable the range. Otherwise the fields show today from
		// 00:00:00 to 23:59:59, and this code leaves the box unchecked.
		if (szStartTime != null && !szStartTime.isEmpty() && szEndTime != null && !szEndTime.isEmpty())
		{
			checkBox.setChecked(true);
		}
		else
		{
			szStartTime = TextUtil.formatDate("yyyy-MM-dd 00:00:00", new Date(System.currentTimeMillis()));
			szEndTime = TextUtil.formatDate("yyyy-MM-dd 23:59:59", new Date(System.currentTimeMillis()));
		}

		this.setTextById(R.id.textViewStartTime, szStartTime);
		this.setTextById(R.id.textViewEndTime, szEndTime);

		checkBox = (CheckBox)findViewById(R.id.checkBox_SelectAll);
		// The state is set before the listener is attached, so it does not overwrite the
		// individual boxes. The later setChecked(true) for an empty filter does fire the listener
		// and checks all six.
		checkBox.setChecked(bAllCheck);
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				setCheckedById(R.id.checkBox_SurveyPoint, isChecked);
				setCheckedById(R.id.checkBox_ControlPoint, isChecked);
				setCheckedById(R.id.checkBox_TpsPoint, isChecked);
				setCheckedById(R.id.checkBox_SetupPoint, isChecked);
				setCheckedById(R.id.checkBox_InputPoint, isChecked);
				setCheckedById(R.id.checkBox_CalculatePoint, isChecked);
			}
		});
		if(pointTypeList.size() <= 0)
			checkBox.setChecked(true);

		((CustomTextViewLayoutEdit)findViewById(R.id.textViewStartTime)).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Each time field opens a picker seeded with its current text and writes the
				// picked value back only on OK.
				final CustomDateTimeSelectPicker  picker = new CustomDateTimeSelectPicker(PointSelectedOptionActivity.this);
				picker.setDateTime(getTextById(R.id.textViewStartTime));
				MessageDialog messageDialog = new MessageDialog(PointSelectedOptionActivity.this, picker, getString(R.string.string_select_time), getString(R.string.button_ok), getString(R.string.button_cancel));
				messageDialog.setListener(new MessageDialog.OnButtonClickListener()
				{
					@Override
					public void onPositiveClick(View button, DialogInterface dialog, int which)
					{
						setTextById(R.id.textViewStartTime, picker.getDateTimeString());
					}

					@Override
					public void onNegativeClick(View button, DialogInterface dialog, int which)
					{

					}
				});

				messageDialog.show();
			}
		});

		((CustomTextViewLayoutEdit)findViewById(R.id.textViewEndTime)).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Same flow as the start time field, for the end time.
				final CustomDateTimeSelectPicker  picker = new CustomDateTimeSelectPicker(PointSelectedOptionActivity.this);
				picker.setDateTime(getTextById(R.id.textViewEndTime));
				MessageDialog messageDialog = new MessageDialog(PointSelectedOptionActivity.this, picker, getString(R.string.string_select_time), getString(R.string.button_ok), getString(R.string.button_cancel));
				messageDialog.setListener(new MessageDialog.OnButtonClickListener()
				{
					@Override
					public void onPositiveClick(View button, DialogInterface dialog, int which)
					{
						setTextById(R.id.textViewEndTime, picker.getDateTimeString());
					}

					@Override
					public void onNegativeClick(View button, DialogInterface dialog, int which)
					{

					}
				});

				messageDialog.show();
			}
		});

		setClickListenerById(R.id.button_Cancel, this);
		setClickListenerById(R.id.button_OK, this);

		adjustDialogSize();
	}

	private void adjustDialogSize()
	{
		Display display = getWindowManager().getDefaultDisplay();
		Point pointSize = new Point();
		display.getSize(pointSize);

		// Height is capped at 95 percent of the display only when title plus content is taller, so
		// a 1920-pixel display caps at 1824. Width is always set to 95 percent.
		double mdiaHeight = (pointSize.y * 0.95);

		WindowManager.LayoutParams windowParam = this.getWindow().getAttributes();

		windowParams = new WindowManager.LayoutParams();
		windowParams.copyFrom(windowParam);

		View view0 = findViewById(R.id.customActivityTitle);
		View view1 = findViewById(R.id.linearLayout_Content);

		if(view0.getHeight() + view1.getHeight() > mdiaHeight)
		{
			windowParam.height = (int)mdiaHeight;
		}

		windowParam.width = (int) (pointSize.x * 0.95);
		windowParam.dimAmount = 0.2f;

		this.getWindow().setAttributes(windowParam);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.button_OK:
		{
			// Types are collected in fixed checkbox order: survey, control, TPS, setup, input,
			// calculate.
			ArrayList<PointType> pointTypeList = new ArrayList<>();
			if(this.getCheckedById(R.id.checkBox_SurveyPoint))
				pointTypeList.add(PointType.POINT_TYPE_SURVEY);
            if(this.getCheckedById(R.id.checkBox_ControlPoint))
                pointTypeList.add(PointType.POINT_TYPE_SURVEY_CONTROL);
			if(this.getCheckedById(R.id.checkBox_TpsPoint))
				pointTypeList.add(PointType.POINT_TYPE_TPS_SURVEY);
			if(this.getCheckedById(R.id.checkBox_SetupPoint))
				pointTypeList.add(PointType.POINT_TYPE_TPS_SETUP);
			if(this.getCheckedById(R.id.checkBox_InputPoint))
				pointTypeList.add(PointType.POINT_TYPE_INPUT);
			if(this.getCheckedById(R.id.checkBox_CalculatePoint))
				pointTypeList.add(PointType.POINT_TYPE_CALCULATE);

			String szPointTypeFilter = "";
			// When all six boxes are checked the filter stays empty, the same form that checks
			// every box on the next open. Otherwise the values are joined with commas in checkbox
			// order.
			if (pointTypeList.size() < 6)
			{
				for (int i = 0; i < pointTypeList.size(); i++)
				{
					if (!szPointTypeFilter.isEmpty())
					{
						szPointTypeFilter += ",";
					}

					szPointTypeFilter += TextUtil.formatInt(pointTypeList.get(i).getValue());
				}
			}

			Intent intent = new Intent();

			intent.putExtra("PointTypeFilter", szPointTypeFilter);

			// Times are sent only when the date range box is checked, so leaving it unchecked
			// returns no time extras.
			if (this.getCheckedById(R.id.checkBox_DateTime))
			{
				intent.putExtra("StartDateTime", this.getTextById(R.id.textViewStartTime));
				intent.putExtra("EndDateTime", this.getTextById(R.id.textViewEndTime));
			}

			setResult(998, intent);

			finish();
		}
			break;
		case R.id.button_Cancel:
		{
			// Cancel finishes without setting a result here.
			finish();
		}
		break;
		}
	}
}
