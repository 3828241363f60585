/*
 * Shows one planned stake point's name, code, grid and geodetic coordinates and time, then lists
 * each stakeout record stored against it with its north, east and height differences, and draws
 * those records around the point. A caller sets the point in the static field before launching.
 * onCreate closes the screen at once if the field is null, and finish clears it, so a later launch
 * never shows an old point. updateViews fills every view in one pass and wires the OK button,
 * which only closes the screen.
 */
package com.melvilor.project.data;

import android.os.Bundle;
import android.view.View;

import com.alpha.surpro.R;
import com.melvilor.base.AngleFormat;
import com.melvilor.base.CommonBaseActivity;
import com.melvilor.base.NumberParser;
import com.melvilor.base.TextUtil;
import com.melvilor.base.UnitType;
import com.melvilor.base.widget.CustomTextViewListLayout;
import com.melvilor.coordconvert.tagBLHCoord;
import com.melvilor.coordconvert.tagNEhCoord;
import com.melvilor.project.ProjectManager;
import com.melvilor.software.settings.StakeoutSettings;
import com.melvilor.software.settings.SystemConfig;
import com.melvilor.survey.record.PointRecord3;

import java.util.ArrayList;

public class StakePointDetailsActivity extends CommonBaseActivity implements View.OnClickListener
{
	/**
	 * Read by updateViews and cleared in finish; must be non-null when onCreate runs.
	 */
	public static PointRecord3 stakePoint = null;

	/**
	 * Requires stakePoint to be non-null. Lengths are held in metres and shown in the project's
	 * length unit with that unit's suffix appended.
	 */
	protected void updateViews() 
	{
		setTextById(R.id.editText_Name, stakePoint.name);
		setTextById(R.id.editText_Code, stakePoint.code);

		UnitType unitType = ProjectManager.getInstance().getLengthUnit();

		tagNEhCoord stakeNehCoord = stakePoint.getNehCoord();
	
		setTextById(R.id.editText_North, TextUtil.formatDouble(unitType.fromMeters(stakeNehCoord.getNorth())) + unitType.getSuffix());
		setTextById(R.id.editText_East, TextUtil.formatDouble(unitType.fromMeters(stakeNehCoord.getEast())) + unitType.getSuffix());
		setTextById(R.id.editText_Height, TextUtil.formatDouble(unitType.fromMeters(stakeNehCoord.getHeight())) + unitType.getSuffix());

		tagBLHCoord stakeBlhCoord = stakePoint.getCoord();
		AngleFormat angleFormat = ProjectManager.getInstance().getLatLonFormat();
		setTextById(R.id.editText_Latitude, angleFormat.formatDirected(stakeBlhCoord.getLatitude(), AngleFormat.AXIS_NORTH_SOUTH));
		setTextById(R.id.editText_Longitude, angleFormat.formatDirected(stakeBlhCoord.getLongitude(), AngleFormat.AXIS_EAST_WEST));
		setTextById(R.id.editText_Altitude, TextUtil.formatDouble(unitType.fromMeters(stakeBlhCoord.getHeight())) + unitType.getSuffix());

		setTextById(R.id.editText_LocalDateTime, stakePoint.getDateTime().toString());

		// Records are looked up by the stake point's recordId; with an empty list the record list
		// and the map are both hidden, and the loop adds nothing.
		ArrayList<PointRecord3> listPointRecord = ProjectDatabase.getInstance().getStakeoutPointsByTarget(stakePoint.recordId);
		
		CustomTextViewListLayout listRecord = findViewById(R.id.linearLayout_Record);
		listRecord.setVisibility((listPointRecord.size() > 0) ? View.VISIBLE : View.GONE);

		// Starts far below any real distance, so the first record's distance always replaces it.
		double fRecordMax = -1e10;
		ArrayList<tagNEhCoord> listCoord = new ArrayList<>();
		for (int i = 0; i < listPointRecord.size(); i++)
		{
			PointRecord3 pointItem = listPointRecord.get(i);
			tagNEhCoord recordCoord = pointItem.getNehCoord();
			listCoord.add(recordCoord);

			// Only north and east go into this distance, so the height difference never decides
			// between centimetres and the project unit.
			double dis =  NumberParser.calcDistance(recordCoord.getNorth(), recordCoord.getEast(), stakeNehCoord.getNorth(), stakeNehCoord.getEast());
			fRecordMax = Math.max(dis, fRecordMax);

			listRecord.addDoubleTextView(getString(R.string.string_number), String.valueOf(i+1),
					getString(R.string.string_point_name), pointItem.name);
			// Differences of points closer than one metre are shown in centimetres
			String strValue;
			// Multiplying by 100 moves the value two decimal places, so two fewer decimals keep
			// the same precision: with 4 distance decimals, a north difference of 0.0123 m shows
			// as 1.23cm. This branch skips unitType, so it always shows centimetres.
			if (dis < 1.0) {
				strValue = TextUtil.formatDouble((recordCoord.getNorth() - stakeNehCoord.getNorth()) * 100.0, SystemConfig.getInstance().getDistanceDecimal()-2) + "cm";
			} else {
				strValue = TextUtil.formatDouble(unitType.fromMeters(recordCoord.getNorth() - stakeNehCoord.getNorth())) + unitType.getSuffix();
			}
			listRecord.addDoubleTextView(getString(R.string.string_northing), TextUtil.formatDouble(unitType.fromMeters(recordCoord.getNorth())) + unitType.getSuffix(),
					getString(R.string.string_display_bar_transect_diff_north), strValue);
			if (dis < 1.0) {
				strValue = TextUtil.formatDouble((recordCoord.getEast() - stakeNehCoord.getEast()) * 100.0, SystemConfig.getInstance().getDistanceDecimal()-2) + "cm";
			} else {
				strValue = TextUtil.formatDouble(unitType.fromMeters(recordCoord.getEast() - stakeNehCoord.getEast())) + unitType.getSuffix();
			}
			listRecord.addDoubleTextView(getString(R.string.string_easting), TextUtil.formatDouble(unitType.fromMeters(recordCoord.getEast())) + unitType.getSuffix(),
					getString(R.string.string_display_bar_transect_diff_east), strValue);
			if (dis < 1.0) {
				strValue = TextUtil.formatDouble((recordCoord.getHeight() - stakeNehCoord.getHeight()) * 100.0, SystemConfig.getInstance().getDistanceDecimal()-2) + "cm";
			} else {
				strValue = TextUtil.formatDouble(unitType.fromMeters(recordCoord.getHeight() - stakeNehCoord.getHeight())) + unitType.getSuffix();
			}
			listRecord.addDoubleTextView(getString(R.string.string_elevation), TextUtil.formatDouble(unitType.fromMeters(recordCoord.getHeight())) + unitType.getSuffix(),
					getString(R.string.string_display_bar_transect_diff_height), strValue);
			// Each record adds four two-column rows and one time row to the list, numbered from 1
			// in database order.
			listRecord.addTextView(TextUtil.format2("%s:%s", getString(R.string.string_display_bar_time), pointItem.getDateTime().toString()), "");
		}

		setVisibilityById(R.id.linearLayout_Map, (listPointRecord.size() > 0) ? View.VISIBLE : View.GONE);

		DrawCoordPointView drawPointView = findViewById(R.id.view_DrawPanel);
		// The drawing is centred on the stake point, and each record's grid coordinate is plotted
		// around it.
		drawPointView.setCenterCoord(stakeNehCoord);
		drawPointView.setPointDatas(listCoord);

		// The stakeout record range from the settings is passed to the view as its limit value.
		drawPointView.setLimitValue(StakeoutSettings.getInstance().getRecordRange());
		drawPointView.invalidate();

		setClickListenerById(R.id.button_OK, this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_stake_point_details);

		if (null == stakePoint)
		{
			finish();
			return;
		}

		updateViews();
		
		// Runs after updateViews, so the two fields are exchanged only once they hold their text.
		exchangeViewsById(R.id.editText_North, R.id.editText_East);
	}

	@Override
	public void finish()
	{
		// Clearing here also covers the early finish in onCreate and the OK button, so no path
		// leaves the old point in the static field.
		stakePoint = null;
		super.finish();
	}

	@Override
	public void onClick(View v)
	{
		if (v.getId() == R.id.button_OK)
		{
			finish();
		}
	}
}
