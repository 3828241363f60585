package com.melvilor.custom;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;

import com.alpha.surpro.R;
import com.melvilor.base.CommonBaseActivity;
import com.melvilor.base.TextUtil;
import com.melvilor.base.custom.BaseGridAdapter;
import com.melvilor.base.widget.CustomTextViewListLayout;
import com.melvilor.coordconvert.tagNEhCoord;
import com.melvilor.project.data.PointLibraryActivityV2;
import com.melvilor.project.data.PointMode;
import com.melvilor.project.data.ProjectDatabase;
import com.melvilor.survey.record.PointRecord3;

import java.util.ArrayList;

/**
 * GNSS verification on a baseline field: for the known baseline length typed, the two end points
 * measured with the receiver are picked from the point library and their slope distance is added
 * to that baseline. Calculate compares each baseline's mean measured length with the known one
 * and gives the differences and their root mean square, in mm.
 */
public class GnssMetrologyVerificationActivity extends CommonBaseActivity implements View.OnClickListener, BaseGridAdapter.ItemActionListener
{
	private final ArrayList<TpsMetrologyVerificationActivity.BaselineItem> baselineItems = new ArrayList<>();
	private VerificationItemAdapter adapter = null;

	/** Root mean square (mm) of mean measured − known over the baselines with readings; -1 with none. */
	public static double getDifferenceRms(ArrayList<TpsMetrologyVerificationActivity.BaselineItem> items)
	{
		double sum = 0.0;
		int n = 0;
		for (TpsMetrologyVerificationActivity.BaselineItem item : items)
		{
			if (item.distanceList.size() > 0)
			{
				double difference = 1000.0 * (item.getMeanDistance() - item.knownDistance);
				sum += difference * difference;
				n++;
			}
		}
		return n > 0 ? Math.sqrt(sum / n) : -1.0;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gnss_metrology_verification);
		setTitleText(getString(R.string.title_tools2_gnss_verification));

		setClickListenerById(R.id.button_Library, this);
		setClickListenerById(R.id.button_Clear, this);
		setClickListenerById(R.id.button_Calculate, this);

		adapter = new VerificationItemAdapter(this, this, baselineItems);
		((GridView) findViewById(R.id.gridView_DataList)).setAdapter(adapter);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.button_Library:
		{
			if (getDoubleValueById(R.id.editText_KnownDistance) <= 0)
			{
				showPromptById(R.string.string_prompt_input_value_error);
				return;
			}
			// Cleared so that a selection from an earlier visit is not read back as this one.
			PointLibraryActivityV2.selectedPointIds = null;
			Intent intent = new Intent(this, PointLibraryActivityV2.class);
			intent.putExtra("PointLibraryMode", PointMode.MODE_SELECT_POINT_LIST.getValue());
			startActivityForResult(intent, R.id.button_Library);
		}
			break;

		case R.id.button_Clear:
			baselineItems.clear();
			adapter.notifyDataSetChanged();
			((CustomTextViewListLayout) findViewById(R.id.viewListLayoutResult)).clearValues();
			break;

		case R.id.button_Calculate:
		{
			double rms = getDifferenceRms(baselineItems);
			if (rms < 0)
			{
				showPromptById(R.string.string_prompt_tools2_baseline_count);
				return;
			}

			CustomTextViewListLayout resultLayout = (CustomTextViewListLayout) findViewById(R.id.viewListLayoutResult);
			resultLayout.clearValues();
			for (TpsMetrologyVerificationActivity.BaselineItem item : baselineItems)
			{
				if (item.distanceList.size() > 0)
				{
					resultLayout.addTextView(TextUtil.formatDouble(item.knownDistance, 4),
							TextUtil.format2("%.2fmm", 1000.0 * (item.getMeanDistance() - item.knownDistance)));
				}
			}
			resultLayout.addTextView(getString(R.string.string_tools2_difference_rms), TextUtil.format2("%.2fmm", rms));
		}
			break;

		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if (R.id.button_Library != requestCode || 998 != resultCode)
		{
			return;
		}

		ArrayList<Long> pointIds = PointLibraryActivityV2.selectedPointIds;
		PointLibraryActivityV2.selectedPointIds = null;
		if (null == pointIds || pointIds.size() != 2)
		{
			showPromptById(R.string.string_prompt_tools2_two_points);
			return;
		}

		PointRecord3 startRecord = ProjectDatabase.getInstance().getPoint(pointIds.get(0));
		PointRecord3 endRecord = ProjectDatabase.getInstance().getPoint(pointIds.get(1));
		if (null == startRecord || null == endRecord) return;
		tagNEhCoord start = startRecord.getNehCoord();
		tagNEhCoord end = endRecord.getNehCoord();
		double dN = end.getNorth() - start.getNorth();
		double dE = end.getEast() - start.getEast();
		double dH = end.getHeight() - start.getHeight();
		double distance = Math.sqrt(dN * dN + dE * dE + dH * dH);

		// A baseline of the same known length (within 0.1 mm) takes the reading; otherwise a new one is added.
		double knownDistance = getDoubleValueById(R.id.editText_KnownDistance);
		TpsMetrologyVerificationActivity.BaselineItem baseline = null;
		for (TpsMetrologyVerificationActivity.BaselineItem item : baselineItems)
		{
			if (Math.abs(item.knownDistance - knownDistance) < 0.0001)
			{
				baseline = item;
				break;
			}
		}
		if (null == baseline)
		{
			baseline = new TpsMetrologyVerificationActivity.BaselineItem();
			baseline.knownDistance = knownDistance;
			baselineItems.add(baseline);
		}
		baseline.distanceList.add(distance);
		adapter.notifyDataSetChanged();
	}
}
