package com.melvilor.base.custom;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.alpha.surpro.R;
import com.melvilor.base.TextUtil;
import com.melvilor.base.UnitType;
import com.melvilor.software.settings.SystemConfig;
import com.melvilor.survey.road.RoadSectionItem;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CrossSectionAdapter2Test
{
	@Test
	public void aFeetProjectShowsTheSectionCoordinatesInFeet()
	{
		SystemConfig.getInstance().setLengthUnitType(UnitType.UNIT_TYPE_FEET_IOS);
		try
		{
			boolean northFirst = SystemConfig.getInstance().isDisplayNorthFirst();
			RoadSectionItem item = new RoadSectionItem();
			item.name = "K0+100";
			item.x = 1000.0;
			item.y = 2000.0;
			ArrayList<RoadSectionItem> items = new ArrayList<>();
			items.add(item);
			CrossSectionAdapter2 adapter = new CrossSectionAdapter2(RuntimeEnvironment.getApplication(), null, items);

			View cell = adapter.getView(0, null, new FrameLayout(RuntimeEnvironment.getApplication()));
			ViewGroup row = (ViewGroup) ((ViewGroup) cell.findViewById(R.id.linearLayout_Value)).getChildAt(0);
			String north = ((TextView) row.getChildAt(northFirst ? 0 : 1)).getText().toString();
			String east = ((TextView) row.getChildAt(northFirst ? 1 : 0)).getText().toString();

			// 1000 m and 2000 m north and east read about 3280.840 ft and 6561.680 ft
			assertEquals(TextUtil.formatDouble(1000.0 / 0.3048), north.substring(north.indexOf(':') + 1));
			assertEquals(TextUtil.formatDouble(2000.0 / 0.3048), east.substring(east.indexOf(':') + 1));
		}
		finally
		{
			SystemConfig.getInstance().setLengthUnitType(UnitType.UNIT_TYPE_METER);
		}
	}
}
