/*
 * Shows one read-only table row per transect feature held by RailwayManager: ordinal, mileage,
 * center height, point count and the second label. The mileage is parsed from the feature's first
 * label and the height is taken from its center point, so both depend on how the features were
 * labeled and filled. deleteItem is empty, so the list is not changed from here.
 */
package com.melvilor.survey.railway;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alpha.surpro.R;
import com.melvilor.base.MileageType;
import com.melvilor.base.NumberParser;
import com.melvilor.base.TextUtil;
import com.melvilor.base.custom.CommonListActivity;
import com.melvilor.software.settings.SystemConfig;

import app.draw.feature.DrawFeature;
import app.cad.entity.TransectPointElement;

import java.util.ArrayList;

public class RailwayTransectListManageActivity  extends CommonListActivity
{
	@Override
	public int getLayoutId()
	{
		return R.layout.activity_railway_transect_list_manage;
	}
	
	@Override
	public int getHeaderLayoutId()
	{
		return R.layout.header_railway_transect_list;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		refreshList();
	}
	
	@Override
	public ArrayList<String> getRowData(int index)
	{
		// 里程格式
		MileageType eMileageType = SystemConfig.getInstance().getMileageType();
	
		DrawFeature transectFeature = RailwayManager.getInstance().getFeature(index);
		// height of the center point (offset near zero), 0 when there is none
		double	tempHeight = 0.0;
		for(int i = 0; i < transectFeature.getElementCount(); ++i)
		{
			// Each element of a transect feature must be a TransectPointElement for this cast to
			// succeed.
			TransectPointElement	centerPointElement = (TransectPointElement)transectFeature.getElement(i);
			// The first point within 0.1 of zero offset counts as the center. For example, offsets
			// -5, 0.05 and 5 pick the second point's elevation.
			if(Math.abs(centerPointElement.offset) < 0.1)
			{
				tempHeight = centerPointElement.elevation;
				break;
			}
		}
		
		// The first label holds the mileage as text and is parsed to a number before it is
		// formatted.
		double	tempMileage = NumberParser.parseDouble(transectFeature.getFirstLabel());
		
		ArrayList<String> srcData = new ArrayList<String>();
		srcData.add("" + (index + 1));
		srcData.add(eMileageType.format(tempMileage));

		srcData.add(TextUtil.formatDouble(tempHeight));
		srcData.add(TextUtil.formatInt(transectFeature.getElementCount()));
		// The second label goes into the view named textView_Angle, as listed in getRowViews.
		srcData.add(transectFeature.getSecondLabel());


		return srcData;
	}

	@Override
	public ArrayList<TextView> getRowViews(View view)
	{
		ArrayList<TextView> listView = new ArrayList<TextView>();

		listView.add((TextView)view.findViewById(R.id.textView_ID));
		listView.add((TextView)view.findViewById(R.id.textView_Mileage));
		listView.add((TextView)view.findViewById(R.id.textView_Height));
		listView.add((TextView)view.findViewById(R.id.textView_Count));
		listView.add((TextView)view.findViewById(R.id.textView_Angle));
		
		return listView;
	}

	@Override
	public void deleteItem(int index)
	{
	}

	@Override
	public int getDataSize()
	{
		return RailwayManager.getInstance().getCount();
	}
}
