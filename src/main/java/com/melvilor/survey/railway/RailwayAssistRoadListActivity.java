package com.melvilor.survey.railway;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alpha.surpro.R;
import com.melvilor.base.TextUtil;
import com.melvilor.base.custom.CommonListActivity;
import com.melvilor.project.ProjectManager;

import java.util.ArrayList;

/**
 * The side lines of the railway at the current mileage, left edges first, then the centre line,
 * then the right edges, with their offsets. OK stakes out along the picked line
 * (RailwayStakeManager.setAuxRoadIndex).
 */
public class RailwayAssistRoadListActivity extends CommonListActivity implements View.OnClickListener
{
	@Override
	public int getLayoutId()
	{
		return R.layout.activity_railway_assist_road_list;
	}

	@Override
	public int getHeaderLayoutId()
	{
		return R.layout.header_railway_assist_road_list;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setClickListenerById(R.id.button_OK, this);
		refreshList();
	}

	private int getLeftCount()
	{
		return RailwayStakeManager.getInstance().getRoadSectionCountOnSide(false);
	}

	/** Row index to side line index: -n .. -1 on the left, 0 the centre, 1 .. n on the right. */
	private int toAuxRoadIndex(int index)
	{
		return index - getLeftCount();
	}

	@Override
	public int getDataSize()
	{
		return getLeftCount() + 1 + RailwayStakeManager.getInstance().getRoadSectionCountOnSide(true);
	}

	@Override
	public ArrayList<String> getRowData(int index)
	{
		int nAuxRoad = toAuxRoadIndex(index);
		// The offset of the side line at the current mileage, as getAssistOffset gives it.
		double dOffset = 0.0;
		if (nAuxRoad != 0)
		{
			RailwayStakeManager manager = RailwayStakeManager.getInstance();
			boolean bAfter = manager.getCurrentNode() != null && manager.getCurrentNode().isAfterMileage();
			dOffset = manager.getSectionWidth(nAuxRoad > 0, Math.abs(nAuxRoad) - 1, manager.getCurrentMileage(), bAfter);
			dOffset = nAuxRoad < 0 ? -dOffset : dOffset;
		}

		ArrayList<String> srcData = new ArrayList<String>();
		srcData.add("" + (index + 1));
		srcData.add(nAuxRoad == 0 ? "0" : TextUtil.format2("%s%d", nAuxRoad < 0 ? "L" : "R", Math.abs(nAuxRoad)));
		srcData.add(TextUtil.formatDouble(ProjectManager.getInstance().getLengthUnit().fromMeters(dOffset)));
		return srcData;
	}

	@Override
	public ArrayList<TextView> getRowViews(View view)
	{
		ArrayList<TextView> listView = new ArrayList<TextView>();
		listView.add((TextView) view.findViewById(R.id.textView_ID));
		listView.add((TextView) view.findViewById(R.id.textView_Name));
		listView.add((TextView) view.findViewById(R.id.textView_Offset));
		return listView;
	}

	@Override
	public void deleteItem(int index)
	{
	}

	@Override
	public void onClick(View v)
	{
		if (R.id.button_OK == v.getId())
		{
			int index = getSelectedIndex();
			if (index < 0)
			{
				return;
			}
			RailwayStakeManager.getInstance().setAuxRoadIndex(toAuxRoadIndex(index));
			setResult(998);
			finish();
		}
	}
}
