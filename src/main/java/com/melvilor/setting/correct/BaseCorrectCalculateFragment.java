/*
 * Collects the two points a base correction is calculated from: a GNSS point in latitude,
 * longitude and height, and a known grid point in north, east and height. Picks return through
 * onActivityResult, under request code 1532 for the GNSS side and 1555 for the known side. Each
 * pick is written into m_baseCorrectData, and refreshInputViews redraws only the side that
 * changed. readInputData then merges the typed grid fields into the same object and returns it, or
 * returns null when either point is unset.
 */
package com.melvilor.setting.correct;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.alpha.surpro.R;
import com.melvilor.base.AngleFormat;
import com.melvilor.base.AppHelper;
import com.melvilor.base.CommonV4Fragment;
import com.melvilor.base.TextUtil;
import com.melvilor.base.UnitType;
import com.melvilor.base.widget.CustomInputView;
import com.melvilor.base.widget.CustomTextViewListLayout;
import com.melvilor.coordconvert.tagBLHCoord;
import com.melvilor.coordconvert.tagNEhCoord;
import com.melvilor.device.command.DeviceLinkManager;
import com.melvilor.nmeaparse.SensorType;
import com.melvilor.nmeaparse.tagGnssLocationItem;
import com.melvilor.nmeaparse.tagGnssRefStationItem;
import com.melvilor.project.ProjectManager;
import com.melvilor.project.data.PointLibraryActivityV2;
import com.melvilor.project.data.PointMode;
import com.melvilor.project.data.ProjectDatabase;
import com.melvilor.software.settings.BaseCorrectConfig;
import com.melvilor.software.settings.BaseCorrectData;
import com.melvilor.splash.MenuType;
import com.melvilor.survey.MainCadStakeoutActivity_Map;
import com.melvilor.survey.WorkMode;
import com.melvilor.survey.record.PointRecord3;
import com.melvilor.survey.record.TextPointSurveyActivity;

public class BaseCorrectCalculateFragment extends CommonV4Fragment
{	
	/**
	 * Working copy, seeded from BaseCorrectConfig in onCreateView. Every pick and every
	 * readInputData call writes into this one instance, and readInputData returns it by reference,
	 * so changes a caller makes also change the fragment's state.
	 */
	private BaseCorrectData		m_baseCorrectData	= new BaseCorrectData();
	
	private void initPointLayouts()
	{
		// The GNSS row has two routes that share request code 1532: the list button opens the
		// point library in survey-point select mode, and the function button starts a text point
		// survey. Both results land in the same branch of onActivityResult.
		CustomTextViewListLayout customTextViewLayoutGnssPoint = (CustomTextViewListLayout) rootView.findViewById(R.id.linearLayout_GnssPoint);
		customTextViewLayoutGnssPoint.setRightBackground(R.drawable.icon_list_select);
		customTextViewLayoutGnssPoint.setOnRightClickListener(new View.OnClickListener()
		{			
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent();				
				intent.putExtra("PointLibraryMode", PointMode.MODE_SELECT_SURVEY_POINT.getValue());
				intent.setClass(getContext(), PointLibraryActivityV2.class);
				getActivity().startActivityForResult(intent, 1532);
			}
		});
				
		customTextViewLayoutGnssPoint.setFuncBackground(R.drawable.icon_location);
		customTextViewLayoutGnssPoint.setOnFuncClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				startTextPointSurvey();
			}
		});
		
		CustomTextViewListLayout customTextViewLayoutKnownPoint = (CustomTextViewListLayout) rootView.findViewById(R.id.linearLayout_KnownPoint);
		customTextViewLayoutKnownPoint.setValueVisibility(View.GONE);
		customTextViewLayoutKnownPoint.setRightBackground(R.drawable.icon_list_select);
		customTextViewLayoutKnownPoint.setOnRightClickListener(new View.OnClickListener()
		{			
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent();				
				intent.putExtra("PointLibraryMode", PointMode.MODE_SELECT_CONTROL_POINT.getValue());
				intent.setClass(getContext(), PointLibraryActivityV2.class);
				getActivity().startActivityForResult(intent, 1555);
			}
		});
		// Map selection reuses request code 1555, so a point picked on the map is handled the same
		// way as one picked from the control point library.
		customTextViewLayoutKnownPoint.setFunc2Background(R.drawable.icon_menu_select_point);
		customTextViewLayoutKnownPoint.setOnFunc2ClickListener(new View.OnClickListener()
		{			
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent();				
				intent.putExtra("SurveyWordModeId", WorkMode.WORK_MODE_SELECT_MAP_POINT.getCode());
				intent.setClass(getContext(), MainCadStakeoutActivity_Map.class);
				getActivity().startActivityForResult(intent, 1555);
			}
		});
	}
	
	private void startTextPointSurvey()
	{
		if(DeviceLinkManager.getInstance().checkOverTime(MenuType.MENU_TYPE_SURVEY_POINT_SURVEY_TEXT))
		{
			return;
		}

		Intent intent = new Intent();
		intent.putExtra("ReturnSurveyPoint", true);
		intent.putExtra("ControlPoint", true);
		intent.putExtra("SavePointPrompt", true);
		intent.setClass(getContext(), TextPointSurveyActivity.class);
		// Because the request code matches the library pick, whatever the survey returns is read
		// by the same GNSS branch of onActivityResult.
		getActivity().startActivityForResult(intent, 1532);
	}	

	/**
	 * Redraws the GNSS list when bGnss is set and the known-point fields when bRef is set. Callers
	 * pass only the side they just changed, so typing on the other side is not overwritten.
	 */
	private void refreshInputViews(boolean bGnss, boolean bRef)
	{
		UnitType unitType = ProjectManager.getInstance().getLengthUnit();
		
		if(bGnss)
		{
			CustomTextViewListLayout customTextViewListLayoutGnss = (CustomTextViewListLayout) rootView.findViewById(R.id.linearLayout_GnssPoint);
			// The list is rebuilt from scratch each time, so a base ID row from a previous pick
			// does not linger.
			customTextViewListLayoutGnss.clearValues();
			customTextViewListLayoutGnss.addTextView(getString(R.string.string_name), m_baseCorrectData.baseName);
			
			// A side counts as unset when its name is empty and |lat|+|lon| is below 1e-10. For
			// example, name "" at latitude 0 and longitude 0 shows blank rows, while a named point
			// at 0,0 still shows its coordinates. Height is not part of the test.
			if(m_baseCorrectData.baseName.isEmpty() && Math.abs(m_baseCorrectData.gnssCoord.getLatitude()) + Math.abs(m_baseCorrectData.gnssCoord.getLongitude()) < 1e-10)
			{
				customTextViewListLayoutGnss.addTextView(getString(R.string.string_latitude), "");
				customTextViewListLayoutGnss.addTextView(getString(R.string.string_longitude), "");
				customTextViewListLayoutGnss.addTextView(getString(R.string.string_altitude), "");
			}
			else
			{
				AngleFormat angleFormat = ProjectManager.getInstance().getAngleFormat();
				
				tagGnssRefStationItem baseStation = ProjectDatabase.getInstance().getRefStation(m_baseCorrectData.remark);
				if(null != baseStation)
				{
					customTextViewListLayoutGnss.addTextView(getString(R.string.string_base_id_show), baseStation.getBaseId());
				}
				customTextViewListLayoutGnss.addTextView(getString(R.string.string_latitude), angleFormat.formatDirected(m_baseCorrectData.gnssCoord.getLatitude(), AngleFormat.AXIS_NORTH_SOUTH));
				customTextViewListLayoutGnss.addTextView(getString(R.string.string_longitude), angleFormat.formatDirected(m_baseCorrectData.gnssCoord.getLongitude(), AngleFormat.AXIS_EAST_WEST));			
				customTextViewListLayoutGnss.addTextView(getString(R.string.string_altitude), TextUtil.formatDouble(unitType.fromMeters(m_baseCorrectData.gnssCoord.getHeight())) + unitType.getSuffix());
			}
		}
		
		if(bRef)
		{
			setTextValue(R.id.editText_Name, m_baseCorrectData.pointName);		
			
			// Grid coordinates use a looser 1e-4 threshold. With an empty name, north 0.00003 and
			// east 0.00004 sum to 0.00007, so the fields are cleared instead of showing near-zero
			// values.
			if(m_baseCorrectData.pointName.isEmpty() && Math.abs(m_baseCorrectData.knownCoord.getNorth()) + Math.abs(m_baseCorrectData.knownCoord.getEast()) < 1e-4)
			{
				setTextValue(R.id.editText_North, "");
				setTextValue(R.id.editText_East, "");
				setTextValue(R.id.editText_Elevation, "");
			}
			else
			{
				setDistanceValue(R.id.editText_North, m_baseCorrectData.knownCoord.getNorth());
				setDistanceValue(R.id.editText_East, m_baseCorrectData.knownCoord.getEast());
				setDistanceValue(R.id.editText_Elevation, m_baseCorrectData.knownCoord.getHeight());
			}
		}
	}

	@Override
	public String getTitle()
	{
		return AppHelper.getStringById(R.string.button_calculate);
	}

	@Override
	public void setInputView(CustomInputView inputView)
	{
		super.setInputView(inputView);
		bindInputView(R.id.editText_Name, inputView);
		bindInputView(R.id.editText_North, inputView);
		bindInputView(R.id.editText_East, inputView);
		bindInputView(R.id.editText_Elevation, inputView);
	}

	@Override
	public void loadData()
	{
		
	}

	@Override
	public boolean isInputValid()
	{		
		return true;
	}		
	
	public BaseCorrectData readInputData()
	{
		// Typed values overwrite the last picked known point, so an edit made after a pick wins.
		// The name is taken as typed.
		m_baseCorrectData.pointName					= getTextValue(R.id.editText_Name);
		m_baseCorrectData.knownCoord.setNorth(getDistanceValue(R.id.editText_North));
		m_baseCorrectData.knownCoord.setEast(getDistanceValue(R.id.editText_East));				
		m_baseCorrectData.knownCoord.setHeight(getDistanceValue(R.id.editText_Elevation));
		
		// These are the same emptiness tests as in refreshInputViews. Null means the GNSS point or
		// the known point has neither a name nor a non-zero horizontal position.
		if (m_baseCorrectData.baseName.isEmpty() && Math.abs(m_baseCorrectData.gnssCoord.getLatitude()) + Math.abs(m_baseCorrectData.gnssCoord.getLongitude())< 1e-10)
			return null;
		
		if (m_baseCorrectData.pointName.isEmpty() && Math.abs(m_baseCorrectData.knownCoord.getNorth()) + Math.abs(m_baseCorrectData.knownCoord.getEast()) < 1e-4)
			return null;
		
		return m_baseCorrectData;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 998 with a data intent is handled; any other result leaves the stored
		// points unchanged.
		if (998 != resultCode || null == data)
			return;

		// only the lower 16 bits carry the request code
		switch (requestCode & 0xFFFF)
		{
			case 1532:
			{
				// An ObjectID of 0 or more refers to a stored point. A missing or negative ID
				// means raw coordinates came back in extras.
				long objectID = data.getLongExtra("ObjectID", -1);
				if (objectID >= 0)
				{
					PointRecord3 point = ProjectDatabase.getInstance().getPoint(objectID);
					// If the point no longer exists, the method returns without refreshing, and
					// the previous GNSS point stays in place.
					if (null == point)
						return;
					
					m_baseCorrectData.baseName				= point.name;
					
					
					tagGnssLocationItem locationItem = point.surveyRecord;
					// A point with a survey record takes its raw GNSS position. For example,
					// altitude 105.20 with phase height 0.10 gives 105.10 when the sensor type
					// qualifies, and 105.20 otherwise.
					if (null != locationItem)
					{
						m_baseCorrectData.gnssCoord.setLatitude(locationItem.getLatitude());
						m_baseCorrectData.gnssCoord.setLongitude(point.surveyRecord.getLongitude());
						// the phase height is removed for sensor types up to the bubble type
						m_baseCorrectData.gnssCoord.setHeight(point.surveyRecord.getAltitude() - (point.surveyRecord.getSensorType().getValue() <= SensorType.TYPE_SENSOR_BUBBLE.getValue() ? point.surveyRecord.getPhaseHeight() : 0.0));
					
						tagGnssRefStationItem baseStation = point.surveyRecord.getRefStation();
						if (null != baseStation)
						{
							// The station key is kept in remark and the station is stored in the
							// project database. This lets refreshInputViews and the parameter page
							// find it by that key, and the base ID row appears only when the
							// lookup succeeds.
							m_baseCorrectData.remark = baseStation.getKeyId();
							ProjectDatabase.getInstance().insertRefStation(baseStation);
						}
						else
						{
							m_baseCorrectData.remark = "";
						}
					}
					else
					{
						tagBLHCoord blhCoord = point.getCoord();
						
						m_baseCorrectData.gnssCoord.setLatitude(blhCoord.getLatitude());
						m_baseCorrectData.gnssCoord.setLongitude(blhCoord.getLongitude());
						m_baseCorrectData.gnssCoord.setHeight(blhCoord.getHeight());
						
						m_baseCorrectData.remark = "";
					}
				}
				else
				{
					m_baseCorrectData.baseName				= "";
					// Raw coordinates arrive unnamed and default to 0.0 when an extra is missing.
					// If both latitude and longitude come back as 0, the side reads as unset.
					m_baseCorrectData.gnssCoord.setLatitude(data.getDoubleExtra("OrgLatitude", 0.0));
					m_baseCorrectData.gnssCoord.setLongitude(data.getDoubleExtra("OrgLongitude", 0.0));
					m_baseCorrectData.gnssCoord.setHeight(data.getDoubleExtra("OrgAltitude", 0.0));
					
					m_baseCorrectData.remark = "";
				}
				
				refreshInputViews(true, false);
				break;
			}

			case 1555:
			{
				long objectID = data.getLongExtra("ObjectID", -1);
				
				if (objectID >= 0)
				{
					PointRecord3 point = ProjectDatabase.getInstance().getPoint(objectID);
					if (null == point)
						return;
					
					m_baseCorrectData.pointName				= point.name;
					tagNEhCoord pointNEhCoord				= point.getNehCoord();
					m_baseCorrectData.knownCoord.setNorth(pointNEhCoord.getNorth());
					m_baseCorrectData.knownCoord.setEast(pointNEhCoord.getEast());
					m_baseCorrectData.knownCoord.setHeight(pointNEhCoord.getHeight());
				}
				else
				{
					m_baseCorrectData.pointName				= "";
					m_baseCorrectData.knownCoord.setNorth(data.getDoubleExtra("PointNorth", 0.0));
					m_baseCorrectData.knownCoord.setEast(data.getDoubleExtra("PointEast", 0.0));
					m_baseCorrectData.knownCoord.setHeight(data.getDoubleExtra("PointHeight", 0.0));
				}
				refreshInputViews(false, true);
				break;
			}
				
			default:
				break;
		}			

	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState)
	{
		// A cached view is returned without re-seeding from BaseCorrectConfig, so earlier picks
		// survive view recreation.
		if (null != rootView)
		{
			return rootView;
		}
		rootView = inflater.inflate(R.layout.layout_base_correct_calculate, container, false);

		m_baseCorrectData.copyFrom(BaseCorrectConfig.getInstance());
		
		initPointLayouts();
		
		setInputView(inputView);
		
		bindViewPair(R.id.editText_North, R.id.editText_East);
		
		refreshInputViews(true, true);
		
		return rootView;
	}
		
}
