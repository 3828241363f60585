/*
 * Edits one line element of a polyline and returns it to the caller as a string. Its endpoints can
 * come from the point library, a map pick, a survey screen, a live total-station measurement or
 * typed fields. initViews builds every widget and listener from the intent extras. In edit mode it
 * also parses the incoming item into m_PolylineItem. The four boolean fields decide which endpoint
 * editors are shown and which point a measurement event fills. saveLineItem checks the form and
 * copies it into the item, then finishes with result code 998. onActivityResult and the two event
 * handlers write picked or measured coordinates into the item and redraw the summary views.
 */
package com.melvilor.survey.stakeout;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.alpha.surpro.R;
import com.melvilor.base.AppHelper;
import com.melvilor.base.CommonEventBaseActivity;
import com.melvilor.base.TextUtil;
import com.melvilor.base.UnitType;
import com.melvilor.base.widget.CustomCheckButton;
import com.melvilor.base.widget.CustomInputView;
import com.melvilor.base.widget.CustomLabelLayout;
import com.melvilor.base.widget.CustomTextViewLayoutSelect;
import com.melvilor.base.widget.CustomTextViewListLayout;
import com.melvilor.coordconvert.tagNEhCoord;
import com.melvilor.device.command.DeviceLinkManager;
import com.melvilor.device.location.LiveLocationCache;
import com.melvilor.device.location.SurveyPointLocator;
import com.melvilor.device.tps.command.SurveyModeManager;
import com.melvilor.lineroadlib.tagPolylineItem;
import com.melvilor.lineroadlib.tagPolylineItem.InputType;
import com.melvilor.project.ProjectManager;
import com.melvilor.project.data.PointLibraryActivityV2;
import com.melvilor.project.data.PointMode;
import com.melvilor.project.data.ProjectDatabase;
import com.melvilor.software.settings.SoftwareSettings;
import com.melvilor.software.settings.SystemConfig;
import com.melvilor.splash.MenuType;
import com.melvilor.survey.MainCadStakeoutActivity_Map;
import com.melvilor.survey.WorkMode;
import com.melvilor.survey.record.PointRecord3;
import com.melvilor.survey.record.TextPointSurveyActivity;
import com.melvilor.survey.record.TpsPointSurveyActivity;

import app.event.DisconnectEvent;
import app.event.StationEvent;

public class EditLineItemActivity   extends CommonEventBaseActivity
   implements
       View.OnClickListener
{
	/**
	 * Set when a measurement is requested for the start point while its fields are in edit mode.
	 * The next StationEvent or DisconnectEvent with a coordinate clears it and fills the start
	 * point.
	 */
	private boolean m_bGetStartPoint = false;
	/**
	 * End-point counterpart of m_bGetStartPoint. The event handlers test it only when
	 * m_bGetStartPoint is false, so a pending start request is served first.
	 */
	private boolean m_bGetEndPoint = false;

	//单点输入方式
	private boolean m_bEndPointEdit = false;
	/**
	 * When true, the start point shows editable name/N/E/H fields instead of the read-only
	 * summary, and saveLineItem reads those fields. It is loaded in onCreate and written back to
	 * SoftwareSettings in finish, so the choice persists between sessions.
	 */
	private boolean m_bStartPointEdit = false;

	/**
	 * The element being built or edited. Coordinates are stored in meters and converted to the
	 * project length unit only for display. It is serialised with toString for the result intent
	 * and rebuilt with parseString in edit mode.
	 */
	private tagPolylineItem	m_PolylineItem	= new tagPolylineItem();

	/**
	 * When the config limits point input, both endpoints are forced into edit mode in onCreate,
	 * and the right-hand button opens the point library instead of toggling edit mode.
	 */
	private boolean isInputLimited()
	{
		return AppHelper.getConfig().isPointInputLimited();
	}

	/**
	 * Redraws the summary list and the edit fields for the selected endpoints from m_PolylineItem,
	 * so both views always match the model. Callers pass only the side they changed.
	 */
	private void refreshStartAndEndView(boolean bStart, boolean bEnd)
	{
		// The item holds meters. fromMeters converts each value for the summary, so a stored 1000
		// m northing is shown as the converted figure in the project unit.
		final UnitType iDistanceUnit = ProjectManager.getInstance().getLengthUnit();

		if (bStart)
		{
			CustomTextViewListLayout viewListLayout = (CustomTextViewListLayout) findViewById(R.id.viewListLayoutStartPoint);
			viewListLayout.clearValues();
			// Row order follows the north-first display setting. The name always pairs with the
			// first coordinate and the elevation with the second, so only the two coordinate
			// labels swap places.
			if(SystemConfig.getInstance().isDisplayNorthFirst())
			{
				viewListLayout.addDoubleTextView(TextUtil.format2("%s:%s", getString(R.string.string_northing), TextUtil.formatDouble(iDistanceUnit.fromMeters(m_PolylineItem.getStartNorth()))), "",
						TextUtil.format2("%s:%s", getString(R.string.string_name), m_PolylineItem.getStartName()), "");
				viewListLayout.addDoubleTextView(TextUtil.format2("%s:%s", getString(R.string.string_easting), TextUtil.formatDouble(iDistanceUnit.fromMeters(m_PolylineItem.getStartEast()))), "",
						TextUtil.format2("%s:%s", getString(R.string.string_elevation), TextUtil.formatDouble(iDistanceUnit.fromMeters(m_PolylineItem.getStartHeight()))), "");
			}
			else
			{
				viewListLayout.addDoubleTextView(TextUtil.format2("%s:%s", getString(R.string.string_easting), TextUtil.formatDouble(iDistanceUnit.fromMeters(m_PolylineItem.getStartEast()))), "",
						TextUtil.format2("%s:%s", getString(R.string.string_name), m_PolylineItem.getStartName()), "");
				viewListLayout.addDoubleTextView(TextUtil.format2("%s:%s", getString(R.string.string_northing), TextUtil.formatDouble(iDistanceUnit.fromMeters(m_PolylineItem.getStartNorth()))), "",
						TextUtil.format2("%s:%s", getString(R.string.string_elevation), TextUtil.formatDouble(iDistanceUnit.fromMeters(m_PolylineItem.getStartHeight()))), "");
			}
			
			// The hidden edit fields are also filled, so switching to edit mode shows the current
			// values rather than stale ones.
			setTextById(R.id.editText_StartName,   m_PolylineItem.getStartName());
			setDistanceValue(R.id.editText_StartNorth,  m_PolylineItem.getStartNorth());
			setDistanceValue(R.id.editText_StartEast,   m_PolylineItem.getStartEast());
			setDistanceValue(R.id.editText_StartElevation, m_PolylineItem.getStartHeight());
		}

		if (bEnd)
		{
			CustomTextViewListLayout viewListLayout = (CustomTextViewListLayout) findViewById(R.id.viewListLayoutEndPoint);
			viewListLayout.clearValues();
			if(SystemConfig.getInstance().isDisplayNorthFirst())
			{
				viewListLayout.addDoubleTextView(TextUtil.format2("%s:%s", getString(R.string.string_northing), TextUtil.formatDouble(iDistanceUnit.fromMeters(m_PolylineItem.getEndNorth()))), "",
						TextUtil.format2("%s:%s", getString(R.string.string_name), m_PolylineItem.getEndName()), "");
				viewListLayout.addDoubleTextView(TextUtil.format2("%s:%s", getString(R.string.string_easting), TextUtil.formatDouble(iDistanceUnit.fromMeters(m_PolylineItem.getEndEast()))), "",
						TextUtil.format2("%s:%s", getString(R.string.string_elevation), TextUtil.formatDouble(iDistanceUnit.fromMeters(m_PolylineItem.getEndHeight()))), "");
			}
			else
			{
				viewListLayout.addDoubleTextView(TextUtil.format2("%s:%s", getString(R.string.string_easting), TextUtil.formatDouble(iDistanceUnit.fromMeters(m_PolylineItem.getEndEast()))), "",
						TextUtil.format2("%s:%s", getString(R.string.string_name), m_PolylineItem.getEndName()), "");
				viewListLayout.addDoubleTextView(TextUtil.format2("%s:%s", getString(R.string.string_northing), TextUtil.formatDouble(iDistanceUnit.fromMeters(m_PolylineItem.getEndNorth()))), "",
						TextUtil.format2("%s:%s", getString(R.string.string_elevation), TextUtil.formatDouble(iDistanceUnit.fromMeters(m_PolylineItem.getEndHeight()))), "");
			}

			setTextById(R.id.editText_EndName, m_PolylineItem.getEndName());
			setDistanceValue(R.id.editText_EndNorth, m_PolylineItem.getEndNorth());
			setDistanceValue(R.id.editText_EndEast, m_PolylineItem.getEndEast());
			setDistanceValue(R.id.editText_EndElevation, m_PolylineItem.getEndHeight());
		}
	}

	/**
	 * Validates the form and returns the element to the caller. Typed start fields are used only
	 * in edit mode with auto-connect unchecked. Typed end fields are used only in edit mode when
	 * the low nibble of the input type is two-point. Any failed check shows a prompt and returns
	 * without finishing, leaving earlier setter calls applied to m_PolylineItem.
	 */
	private void saveLineItem()
	{
		//保存更新起点坐标
		if (m_bStartPointEdit && !((CustomCheckButton) findViewById(R.id.checkButton_AutoConnectLine)).isChecked())
		{
			String strPointName = getTextById(R.id.editText_StartName);
			// An empty or null name blocks the save, because the name becomes part of the default
			// element name below.
			if (strPointName==null || strPointName.isEmpty())
			{
				showPromptById(R.string.string_prompt_input_name_null);
				return;
			}
			if(TextUtil.containsIllegalChar(strPointName))
			{
				showPromptById(R.string.string_prompt_name_error);
				return;
			}
			
			// Coordinates are read only after the name checks pass, so a bad name leaves the start
			// point of the item unchanged.
			m_PolylineItem.setStartName(getTextById(R.id.editText_StartName));
			m_PolylineItem.setStartNorth(getConvertedValueById(R.id.editText_StartNorth));
			m_PolylineItem.setStartEast(getConvertedValueById(R.id.editText_StartEast));
			m_PolylineItem.setStartHeight(getConvertedValueById(R.id.editText_StartElevation));
		}

		//保存更新终点坐标
		if (m_bEndPointEdit && InputType.fromValue(((CustomTextViewLayoutSelect) findViewById(R.id.layoutSelect_InputType)).getSelectedId() & 0x0F) == InputType.TYPE_START_END)
		{
			// Same checks as for the start name. The end block runs only for the two-point type,
			// since the other types derive the end from azimuth and length.
			String strPointName = getTextById(R.id.editText_EndName);
			if (strPointName==null || strPointName.isEmpty())
			{
				showPromptById(R.string.string_prompt_input_name_null);
				return;
			}
			if(TextUtil.containsIllegalChar(strPointName))
			{
				showPromptById(R.string.string_prompt_name_error);
				return;
			}

			m_PolylineItem.setEndName(getTextById(R.id.editText_EndName));
			m_PolylineItem.setEndNorth(getConvertedValueById(R.id.editText_EndNorth));
			m_PolylineItem.setEndEast(getConvertedValueById(R.id.editText_EndEast));
			m_PolylineItem.setEndHeight(getConvertedValueById(R.id.editText_EndElevation));
		}

		// With no element name entered, one is built from the endpoint names. For example, start
		// "P1" and end "P2" give "P1_P2". If either endpoint name is empty, the save is refused
		// instead.
		if (isTextEmpty(R.id.editText_Name))
		{
			if (m_PolylineItem.getStartName().isEmpty() || m_PolylineItem.getEndName().isEmpty())
			{
				showPromptById(R.string.string_prompt_input_name_null);
				return;
			}

			setTextById(R.id.editText_Name, TextUtil.format2("%s_%s", m_PolylineItem.getStartName(), m_PolylineItem.getEndName()));
		}

		// The final element name is checked for illegal characters even when it was generated from
		// the endpoint names.
		if(TextUtil.containsIllegalChar(getTextById(R.id.editText_Name)))
		{
			showPromptById(R.string.string_prompt_name_error);
			return;
		}

		m_PolylineItem.setConnectPoint(getCheckedById(R.id.checkButton_AutoConnectLine));
		m_PolylineItem.setName(getTextById(R.id.editText_Name));
		if (m_PolylineItem.getName().isEmpty())
		{
			// Fallback when the name field still yields empty: the name is composed from
			// editText_Name1 and editText_Name joined by an underscore.
			m_PolylineItem.setName(TextUtil.format2("%s_%s",getTextById(R.id.editText_Name1),getTextById(R.id.editText_Name)));
		}
		m_PolylineItem.setMileage(getConvertedValueById(R.id.editText_Mileage));

		CustomTextViewLayoutSelect layoutSelect = (CustomTextViewLayoutSelect)findViewById(R.id.layoutSelect_InputType);
		// The full selected id, including the high nibble, is stored as the input type. Elsewhere
		// only the low nibble (& 0x0F) is compared against the base types.
		m_PolylineItem.setInputType(InputType.fromValue(layoutSelect.getSelectedId()));
		
		// For every type except two-point, length, azimuth and height difference come from the
		// form. Lengths of 0.0001 or less are rejected as zero.
		if (m_PolylineItem.getInputType()!=InputType.TYPE_START_END)
		{
			m_PolylineItem.setLength(getConvertedValueById(R.id.editText_Length));
			if (m_PolylineItem.getLength() <= 0.0001)
			{
				showPromptById(R.string.toast_input_length);
				return;
			}
			double dAzimuth = getAngleValue(R.id.editText_Azimuth);
			// A non-zero high nibble marks the bearing variant. The entered angle is then a
			// quadrant bearing and is turned into a whole-circle azimuth. With 30 entered, SE
			// gives 150, SW gives 210, NW gives 330, and NE or no choice keeps 30.
			if ((layoutSelect.getSelectedId()&0x00F0)>0)
			{
				if (getCheckedById(R.id.radio_button_SE))
				{
					m_PolylineItem.setAzimuth(180.0 - dAzimuth);
				}
				else if (getCheckedById(R.id.radio_button_SW))
				{
					m_PolylineItem.setAzimuth(180.0 + dAzimuth);
				}
				else if (getCheckedById(R.id.radio_button_NW))
				{
					m_PolylineItem.setAzimuth(360.0 - dAzimuth);
				}
				else
				{
					m_PolylineItem.setAzimuth(dAzimuth);
				}
			}
			else
			{
				m_PolylineItem.setAzimuth(dAzimuth);
			}
			m_PolylineItem.setHeightDiff(getConvertedValueById(R.id.editText_HeightDiff));
		}
		else
		{
			// For two-point input the length is not entered but taken from the item, so an element
			// whose endpoints coincide (length 0.0001 or less) is refused.
			if (m_PolylineItem.getLength() <= 0.0001)
			{
				showPromptById(R.string.string_prompt_input_value_error);
				return;
			}
		}

		Intent intent = new Intent();
		// The caller's Position is echoed back, or -1 if it was absent, so the caller knows which
		// element to replace.
		intent.putExtra("Position", getIntent().getIntExtra("Position", -1));
		intent.putExtra("PolylineItem", m_PolylineItem.toString());
		// Parallel-line extras are added only when that box is checked. The caller can tell a
		// plain save by their absence.
		if (getCheckedById(R.id.checkButton_AddParallelLine))
		{
			intent.putExtra("LineInterval", getDoubleValueById(R.id.editText_Interval));
			intent.putExtra("LineRightNum", getIntValueById(R.id.editText_Right));
			intent.putExtra("LineLeftNum", getIntValueById(R.id.editText_Left));
		}

		//返回
		setResult(998, intent);

		// The custom input view is hidden first, because the overridden finish only hides that
		// view and returns while it is visible.
		setVisibilityById(R.id.inputViewCustom, View.GONE);
		finish();
	}
	
	/**
	 * Receives points from the library, map, and survey screens, all started with the endpoint
	 * view id as request code. Only result code 998 with data is handled.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		super.onActivityResult(requestCode, resultCode, intent);
		
		if(998 == resultCode)
		{
			if(intent!=null)
			{
				// An ObjectID of 0 or more means a stored point, loaded from the project database.
				// If the lookup fails, nothing changes. Otherwise raw coordinates are read from
				// extras, each defaulting to 0.0, and the name stays empty.
				final long lPointId = intent.getLongExtra("ObjectID", -1);
				String strPointName = "";
				tagNEhCoord pointCoord = new tagNEhCoord();
				if (lPointId >= 0)
				{
					PointRecord3 selectPoint = ProjectDatabase.getInstance().getPoint(lPointId);
					if(selectPoint==null)
					{
						return;
					}

					strPointName = selectPoint.name;
					pointCoord = selectPoint.getNehCoord();
				}
				else
				{
					pointCoord.setNorth(intent.getDoubleExtra("PointNorth", 0.0));
					pointCoord.setEast(intent.getDoubleExtra("PointEast", 0.0));
					pointCoord.setHeight(intent.getDoubleExtra("PointHeight", 0.0));
				}
				
				// The request code is the id of the endpoint view that launched the screen, which
				// tells start from end. Any other code updates neither point but still reaches the
				// naming step below.
				if(R.id.viewListLayoutStartPoint == requestCode)
				{
					m_PolylineItem.setStartName(strPointName);

					m_PolylineItem.setStartNorth(pointCoord.getNorth());
					m_PolylineItem.setStartEast(pointCoord.getEast());
					m_PolylineItem.setStartHeight(pointCoord.getHeight());

					refreshStartAndEndView(true, false);
				}
				else if(R.id.viewListLayoutEndPoint == requestCode)
				{
					m_PolylineItem.setEndName(strPointName);

					m_PolylineItem.setEndNorth(pointCoord.getNorth());
					m_PolylineItem.setEndEast(pointCoord.getEast());
					m_PolylineItem.setEndHeight(pointCoord.getHeight());

					refreshStartAndEndView(false, true);
				}

				// Fills an empty element name from the two endpoint names once both are known. A
				// name the user already typed is kept.
				if (getTextById(R.id.editText_Name).isEmpty() && !m_PolylineItem.getStartName().isEmpty() && !m_PolylineItem.getEndName().isEmpty())
				{
					setTextById(R.id.editText_Name, TextUtil.format2("%s_%s", m_PolylineItem.getStartName(), m_PolylineItem.getEndName()));
				}
			}
		}
	}

	/**
	 * Builds the whole form from the launching intent and the current edit flags. It is run from
	 * onCreate and again from onConfigurationChanged after the layout is replaced, so it must work
	 * on a fresh view tree each time.
	 */
	private void initViews()
	{
		// Position is the index of the element in the caller's list. Index 0 hides the
		// auto-connect option below.
		final int iMileageIndex 		= getIntent().getIntExtra("Position", -1);
		final boolean bEditMode 		= getIntent().getBooleanExtra("EditMode", false);
		final double dStartMileage 	= getIntent().getDoubleExtra("StartMileage", 0.0);
		final boolean bAddParallel 		= getIntent().getBooleanExtra("AddParallelLine", false);

		((CustomLabelLayout) findViewById(R.id.labelLayout_Azimuth)).setLabel(getString(R.string.string_azimuth) + "+" + getString(R.string.string_length));

        ((CustomCheckButton)findViewById(R.id.checkButton_AutoConnectLine)).setOnCheckedChangeListener(new CustomCheckButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(Button button, boolean isChecked)
            {
            	// The start section is hidden when auto-connect is checked or the type is end
            	// point plus azimuth and length, because neither case uses a typed start point.
            	final InputType inputType = InputType.fromValue(((CustomTextViewLayoutSelect)findViewById(R.id.layoutSelect_InputType)).getSelectedId() & 0x0F);
                setVisibilityById(R.id.linearLayoutStartPoint, (isChecked || inputType ==InputType.TYPE_END_AZIMUTH_LENGTH) ? View.GONE : View.VISIBLE);
            }
		});
        if (iMileageIndex == 0)
        {
            ((CustomCheckButton) findViewById(R.id.checkButton_AutoConnectLine)).setVisibility(View.GONE);
        }

		CustomInputView customInputView = (CustomInputView)findViewById(R.id.inputViewCustom);
		// Fields are bound to the custom input view only when it exists in the layout and the
		// system config is ready. Otherwise they keep default input.
		if(customInputView!=null && SystemConfig.getInstance().isReady())
		{
			bindInputView(R.id.editText_Name, customInputView);

			bindInputView(R.id.editText_Mileage, customInputView);

			bindInputView(R.id.editText_StartName, customInputView);
			bindInputView(R.id.editText_StartNorth, customInputView);
			bindInputView(R.id.editText_StartEast, customInputView);
			bindInputView(R.id.editText_StartElevation, customInputView);
			bindInputView(R.id.editText_Azimuth, customInputView);
			bindInputView(R.id.editText_Length, customInputView);
			bindInputView(R.id.editText_HeightDiff, customInputView);

			bindInputView(R.id.editText_EndName, customInputView);
			bindInputView(R.id.editText_EndNorth, customInputView);
			bindInputView(R.id.editText_EndEast, customInputView);
			bindInputView(R.id.editText_EndElevation, customInputView);

			bindInputView(R.id.editText_Interval, customInputView);
			bindInputView(R.id.editText_Right, customInputView);
			bindInputView(R.id.editText_Left, customInputView);
		}

		CustomTextViewLayoutSelect layoutSelect = (CustomTextViewLayoutSelect)findViewById(R.id.layoutSelect_InputType);
		layoutSelect.addLabelWithId(getString(R.string.title_input_type_two_point), InputType.TYPE_START_END.getValue());
		layoutSelect.addLabelWithId(getString(R.string.title_input_type_start_point_length_angle), InputType.TYPE_START_AZIMUTH_LENGTH.getValue());
		// The bearing option is offered only when the config enables bearing input. Its id carries
		// the high-nibble flag tested elsewhere.
		if (AppHelper.getConfig().isBearingInputEnabled())
		{
			layoutSelect.addLabelWithId(getString(R.string.title_input_type_start_point_length_bearing), InputType.TYPE_START_BEARING_LENGTH.getValue());
		}
		layoutSelect.setOnItemSelectListener(new CustomTextViewLayoutSelect.OnItemSelectListener()
		{

			@Override
			public void onItemSelected(View view, String strText, int iIndex)
			{
				// iIndex is the item id. The low nibble picks which sections show: start/end point
				// views, or the azimuth, length and height-difference fields. The high nibble
				// shows the NE/SE/SW/NW radio group.
				InputType inputType = InputType.fromValue(iIndex&0x0F);
				CustomCheckButton customCheckButton = (CustomCheckButton)findViewById(R.id.checkButton_AutoConnectLine);
				setVisibilityById(R.id.linearLayoutStartPoint, (customCheckButton.isChecked() || inputType==InputType.TYPE_END_AZIMUTH_LENGTH) ? View.GONE : View.VISIBLE);
				setVisibilityById(R.id.linearLayoutEndPoint, inputType==InputType.TYPE_START_AZIMUTH_LENGTH ? View.GONE : View.VISIBLE);
				setVisibilityById(R.id.labelLayout_Azimuth, inputType==InputType.TYPE_START_AZIMUTH_LENGTH ? View.VISIBLE : View.GONE);
				setVisibilityById(R.id.radioGroup_Bearing, (iIndex&0xF0)>0 ? View.VISIBLE : View.GONE);
				setVisibilityById(R.id.editText_Azimuth, inputType==InputType.TYPE_START_AZIMUTH_LENGTH ? View.VISIBLE : View.GONE);
				setVisibilityById(R.id.editText_Length, inputType==InputType.TYPE_START_AZIMUTH_LENGTH ? View.VISIBLE : View.GONE);
				setVisibilityById(R.id.editText_HeightDiff, inputType==InputType.TYPE_START_AZIMUTH_LENGTH ? View.VISIBLE : View.GONE);
			}
		});
		// Default selection for a new element. The item's own input type is selected again after
		// refreshStartAndEndView near the end of this method.
		layoutSelect.selectById(InputType.TYPE_START_END.getValue());
		
		CustomTextViewListLayout viewListLayout = (CustomTextViewListLayout) findViewById(R.id.viewListLayoutStartPoint);
		// Tapping the start summary always opens the point library in select mode. The result
		// returns through onActivityResult with this view's id.
		viewListLayout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent();
				intent.putExtra("PointLibraryMode", PointMode.MODE_SELECT_POINT.getValue());
				intent.setClass(EditLineItemActivity.this, PointLibraryActivityV2.class);
				startActivityForResult(intent, R.id.viewListLayoutStartPoint);
			}
		});
		viewListLayout.setOnRightClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The right button toggles between the summary and the editable fields. When input
				// is limited, edit mode is fixed on, so the button opens the point library
				// instead.
				if (isInputLimited())
				{
					Intent intent = new Intent();
					intent.putExtra("PointLibraryMode", PointMode.MODE_SELECT_POINT.getValue());
					intent.setClass(EditLineItemActivity.this, PointLibraryActivityV2.class);
					startActivityForResult(intent, R.id.viewListLayoutStartPoint);
				}
				else
				{
					m_bStartPointEdit = !m_bStartPointEdit;

					CustomTextViewListLayout viewListLayout = (CustomTextViewListLayout) findViewById(R.id.viewListLayoutStartPoint);
					viewListLayout.setRightBackground(m_bStartPointEdit ? R.drawable.icon_select : R.drawable.icon_edit);
					viewListLayout.setValueVisibility(m_bStartPointEdit ? View.GONE : View.VISIBLE);
					setVisibilityById(R.id.editText_StartName, m_bStartPointEdit ? View.VISIBLE : View.GONE);
					setVisibilityById(R.id.editText_StartNorth, m_bStartPointEdit ? View.VISIBLE : View.GONE);
					setVisibilityById(R.id.editText_StartEast, m_bStartPointEdit ? View.VISIBLE : View.GONE);
					setVisibilityById(R.id.editText_StartElevation, m_bStartPointEdit ? View.VISIBLE : View.GONE);
				}
			}
		});

		if (AppHelper.isTpsDevice())
		{
			viewListLayout.setFuncBackground(R.drawable.icon_tps);
			viewListLayout.setOnFuncClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// A true result from checkOverTime aborts the measurement request.
					if(DeviceLinkManager.getInstance().checkOverTime(MenuType.MENU_TYPE_SURVEY_POINT_SURVEY_TPS))
					{
						return;
					}

					// In edit mode a direct distance measurement is started, and the result
					// arrives in onEventMainThread(StationEvent). Otherwise the TPS survey screen
					// is opened and returns its point through onActivityResult.
					if (m_bStartPointEdit && !isInputLimited())
					{
						m_bGetStartPoint = true;
						SurveyModeManager.getInstance().startDistanceSurvey();
					}
					else
					{
						Intent intent = new Intent();
						intent.putExtra("ReturnSurveyPoint", true);
						intent.setClass(EditLineItemActivity.this, TpsPointSurveyActivity.class);
						startActivityForResult(intent, R.id.viewListLayoutStartPoint);
					}
				}
			});
		}
		else
		{
			viewListLayout.setFuncBackground(R.drawable.icon_location);
			viewListLayout.setOnFuncClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					if (DeviceLinkManager.getInstance().checkOverTime(MenuType.MENU_TYPE_SURVEY_POINT_SURVEY_TEXT))
					{
						return;
					}

					// In edit mode only the flag is set. The start point is filled by the next
					// StationEvent or DisconnectEvent that yields a coordinate.
					if (m_bStartPointEdit && !isInputLimited())
					{
						m_bGetStartPoint = true;
					}
					else
					{
						Intent intent = new Intent();
						intent.putExtra("ReturnSurveyPoint", true);
						intent.putExtra("SavePointPrompt", true);
						intent.setClass(EditLineItemActivity.this, TextPointSurveyActivity.class);
						startActivityForResult(intent, R.id.viewListLayoutStartPoint);
					}
				}
			});
		}
		// The second function button picks a point on the stakeout map in map-select mode.
		viewListLayout.setFunc2Background(R.drawable.icon_menu_select_point);
		viewListLayout.setOnFunc2ClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent();
				intent.putExtra("SurveyWordModeId", WorkMode.WORK_MODE_SELECT_MAP_POINT.getCode());
				intent.setClass(EditLineItemActivity.this, MainCadStakeoutActivity_Map.class);
				startActivityForResult(intent, R.id.viewListLayoutStartPoint);
			}
		});

		// Syncs the start editors with the flag loaded in onCreate. The toggle listener repeats
		// this each time it flips the flag.
		viewListLayout = (CustomTextViewListLayout) findViewById(R.id.viewListLayoutStartPoint);
		viewListLayout.setRightBackground(m_bStartPointEdit ? R.drawable.icon_select : R.drawable.icon_edit);
		viewListLayout.setValueVisibility(m_bStartPointEdit ? View.GONE : View.VISIBLE);
		setVisibilityById(R.id.editText_StartName, m_bStartPointEdit ? View.VISIBLE : View.GONE);
		setVisibilityById(R.id.editText_StartNorth, m_bStartPointEdit ? View.VISIBLE : View.GONE);
		setVisibilityById(R.id.editText_StartEast, m_bStartPointEdit ? View.VISIBLE : View.GONE);
		setVisibilityById(R.id.editText_StartElevation, m_bStartPointEdit ? View.VISIBLE : View.GONE);


		viewListLayout = (CustomTextViewListLayout)findViewById(R.id.viewListLayoutEndPoint);
		viewListLayout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent();
				intent.putExtra("PointLibraryMode", PointMode.MODE_SELECT_POINT.getValue());
				intent.setClass(EditLineItemActivity.this, PointLibraryActivityV2.class);
				startActivityForResult(intent, R.id.viewListLayoutEndPoint);
			}
		});
		viewListLayout.setOnRightClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (isInputLimited())
				{
					Intent intent = new Intent();
					intent.putExtra("PointLibraryMode", PointMode.MODE_SELECT_POINT.getValue());
					intent.setClass(EditLineItemActivity.this, PointLibraryActivityV2.class);
					startActivityForResult(intent, R.id.viewListLayoutEndPoint);
				}
				else
				{
					m_bEndPointEdit = !m_bEndPointEdit;

					CustomTextViewListLayout viewListLayout = (CustomTextViewListLayout) findViewById(R.id.viewListLayoutEndPoint);
					viewListLayout.setRightBackground(m_bEndPointEdit ? R.drawable.icon_select : R.drawable.icon_edit);

					viewListLayout.setValueVisibility(m_bEndPointEdit ? View.GONE : View.VISIBLE);
					setVisibilityById(R.id.editText_EndName, m_bEndPointEdit ? View.VISIBLE : View.GONE);
					setVisibilityById(R.id.editText_EndNorth, m_bEndPointEdit ? View.VISIBLE : View.GONE);
					setVisibilityById(R.id.editText_EndEast, m_bEndPointEdit ? View.VISIBLE : View.GONE);
					setVisibilityById(R.id.editText_EndElevation, m_bEndPointEdit ? View.VISIBLE : View.GONE);
				}
			}
		});

		if (AppHelper.isTpsDevice())
		{
			viewListLayout.setFuncBackground(R.drawable.icon_tps);
			viewListLayout.setOnFuncClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					if(DeviceLinkManager.getInstance().checkOverTime(MenuType.MENU_TYPE_SURVEY_POINT_SURVEY_TPS))
					{
						return;
					}

					// End-point counterpart of the start measurement request.
					if (m_bEndPointEdit && !isInputLimited())
					{
						m_bGetEndPoint = true;
						SurveyModeManager.getInstance().startDistanceSurvey();
					}
					else
					{
						Intent intent = new Intent();
						intent.putExtra("ReturnSurveyPoint", true);
						intent.setClass(EditLineItemActivity.this, TpsPointSurveyActivity.class);
						startActivityForResult(intent, R.id.viewListLayoutEndPoint);
					}
				}
			});
		}
		else
		{
			viewListLayout.setFuncBackground(R.drawable.icon_location);
			viewListLayout.setOnFuncClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					if (DeviceLinkManager.getInstance().checkOverTime(MenuType.MENU_TYPE_SURVEY_POINT_SURVEY_TEXT))
					{
						return;
					}

					if (m_bEndPointEdit && !isInputLimited())
					{
						m_bGetEndPoint = true;
					}
					else
					{
						Intent intent = new Intent();
						intent.putExtra("ReturnSurveyPoint", true);
						intent.putExtra("SavePointPrompt", true);
						intent.setClass(EditLineItemActivity.this, TextPointSurveyActivity.class);
						startActivityForResult(intent, R.id.viewListLayoutEndPoint);
					}
				}
			});
		}

		viewListLayout.setFunc2Background(R.drawable.icon_menu_select_point);
		viewListLayout.setOnFunc2ClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent();
				intent.putExtra("SurveyWordModeId", WorkMode.WORK_MODE_SELECT_MAP_POINT.getCode());
				intent.setClass(EditLineItemActivity.this, MainCadStakeoutActivity_Map.class);
				startActivityForResult(intent, R.id.viewListLayoutEndPoint);
			}
		});

		// Syncs the end editors with m_bEndPointEdit, as was done for the start point.
		viewListLayout = (CustomTextViewListLayout)findViewById(R.id.viewListLayoutEndPoint);
		viewListLayout.setRightBackground(m_bEndPointEdit ? R.drawable.icon_select : R.drawable.icon_edit);
		viewListLayout.setValueVisibility(m_bEndPointEdit ? View.GONE : View.VISIBLE);
		setVisibilityById(R.id.editText_EndName, m_bEndPointEdit ? View.VISIBLE : View.GONE);
		setVisibilityById(R.id.editText_EndNorth, m_bEndPointEdit ? View.VISIBLE : View.GONE);
		setVisibilityById(R.id.editText_EndEast, m_bEndPointEdit ? View.VISIBLE : View.GONE);
		setVisibilityById(R.id.editText_EndElevation, m_bEndPointEdit ? View.VISIBLE : View.GONE);

		// With limited input, the right icon becomes a list-select icon, matching the
		// library-opening behaviour of the right button.
		if (isInputLimited())
		{
			((CustomTextViewListLayout) findViewById(R.id.viewListLayoutStartPoint)).setRightBackground(R.drawable.icon_list_select);
			((CustomTextViewListLayout) findViewById(R.id.viewListLayoutEndPoint)).setRightBackground(R.drawable.icon_list_select);
		}

		if (bEditMode)
		{
			// In edit mode the caller's serialised item is loaded before the fields and endpoint
			// views are filled from it.
			m_PolylineItem.parseString(getIntent().getStringExtra("PolylineItem"));
			
			((CustomCheckButton)findViewById(R.id.checkButton_AutoConnectLine)).setChecked(m_PolylineItem.getConnectPoint());
			setTextById(R.id.editText_Name,	m_PolylineItem.getName());
			setDistanceValue(R.id.editText_Mileage,	m_PolylineItem.getMileage());
			
			// Stored bearing types 1 to 4 check NE, SE, SW, NW in that order. Any other value
			// leaves the radio group as it is.
			int iBearingType = m_PolylineItem.getBearingType();
			if (iBearingType==4)
			{
				 setCheckedById(R.id.radio_button_NW, true);
			}
			else if (iBearingType==3)
			{
				setCheckedById(R.id.radio_button_SW, true);
			}
			else if (iBearingType==2)
			{
				setCheckedById(R.id.radio_button_SE, true);
			}
			else if (iBearingType==1)
			{
				setCheckedById(R.id.radio_button_NE, true);
			}
			
			setAngleValue(R.id.editText_Azimuth, m_PolylineItem.getAzimuth());
			setDistanceValue(R.id.editText_Length,	m_PolylineItem.getLengthValue());
			setDistanceValue(R.id.editText_HeightDiff,	m_PolylineItem.getHeightDiff());
		}
		else
		{
			// A new element starts at the caller's StartMileage (default 0.0) with a zero azimuth.
			setDistanceValue(R.id.editText_Mileage,	dStartMileage);
			setAngleValue(R.id.editText_Azimuth, 0.0);
		}
		
		setClickListenerById(R.id.button_OK, this);
		
		// Both endpoint views are drawn from the item. For a new element the input type is then
		// selected again from the item's default type.
		refreshStartAndEndView(true, true);
		
		((CustomTextViewLayoutSelect)findViewById(R.id.layoutSelect_InputType)).selectById(m_PolylineItem.getInputType().getValue());
		
		//批量新增线元
        ((CustomCheckButton) findViewById(R.id.checkButton_AddParallelLine)).setOnCheckedChangeListener(new CustomCheckButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(Button button, boolean isChecked)
            {
                // The interval and left/right count fields show only while the parallel-line box
                // is checked. The box itself shows only when the caller passed AddParallelLine.
                setVisibilityById(R.id.editText_Interval, isChecked ? View.VISIBLE : View.GONE);
                setVisibilityById(R.id.editText_Right, isChecked ? View.VISIBLE : View.GONE);

                setVisibilityById(R.id.editText_Left, isChecked ? View.VISIBLE : View.GONE);
            }
		});
		((CustomCheckButton) findViewById(R.id.checkButton_AddParallelLine)).setVisibility(bAddParallel?View.VISIBLE:View.GONE);
		
		// Default parallel-line setup: spacing of 10 with 5 lines on each side.
		setDistanceById(R.id.editText_Interval, 10.0);
		setIntValue(R.id.editText_Right, 5);
		setIntValue(R.id.editText_Left,		5);
	}

	/**
	 * Reapplies the locale and rebuilds the layout. The current item is written into the launching
	 * intent first, so initViews restores the unsaved edits when it parses it in edit mode.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);

		SystemConfig.getInstance().getLanguageType().applyLocale(this);
		setContentView(R.layout.activity_line_element);

		getIntent().putExtra("PolylineItem", m_PolylineItem.toString());
		initViews();
	}

	/**
	 * The edit flags must be set before initViews, which reads them to decide which endpoint
	 * editors to show.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_line_element);
		
		if (isInputLimited())
		{
			m_bStartPointEdit = true;
			m_bEndPointEdit = true;
		}
		else
		{
			m_bStartPointEdit = SoftwareSettings.getInstance().isStartPointEdit();
			m_bEndPointEdit = SoftwareSettings.getInstance().isEndPointEdit();
		}

		initViews();
		focusView(R.id.editText_Name);
	}
	
	@Override
	public void onClick(View v)
	{
		if (v.getId() == R.id.button_OK)
		{
			saveLineItem();
		}
	}

	/**
	 * Handles a total-station observation. A missing event or observation shows a survey-failed
	 * prompt. A null result from measureDistance is ignored without clearing the pending flag.
	 */
	public void onEventMainThread(StationEvent event)	
	{
		if (event == null || event.getObservation() == null)
		{
			showPromptById(R.string.string_prompt_survey_failed);
			return;
		}
		
		tagNEhCoord pScrCoord = SurveyPointLocator.getInstance().measureDistance(event.getObservation());
		if(pScrCoord==null)
		{
			return;
		}
		
		// Clearing the flag first means one measurement fills only one point. The measured point
		// has no name, so the endpoint name is reset to empty.
		if(m_bGetStartPoint)
		{
			m_bGetStartPoint = false;

			m_PolylineItem.setStartName("");
			m_PolylineItem.setStartNorth(pScrCoord.getNorth());
			m_PolylineItem.setStartEast(pScrCoord.getEast());
			m_PolylineItem.setStartHeight(pScrCoord.getHeight());

			refreshStartAndEndView(true, false);
		}
		else if(m_bGetEndPoint)
		{
			m_bGetEndPoint = false;

			m_PolylineItem.setEndName("");
			m_PolylineItem.setEndNorth(pScrCoord.getNorth());
			m_PolylineItem.setEndEast(pScrCoord.getEast());
			m_PolylineItem.setEndHeight(pScrCoord.getHeight());

			refreshStartAndEndView(false, true);
		}
	}

	/**
	 * Fills a pending endpoint from the cached raw location when a DisconnectEvent arrives.
	 * Nothing happens if no cached coordinate exists.
	 */
	public void onEventMainThread(DisconnectEvent e)
	{
		if(e==null)
		{
			return;
		}

		tagNEhCoord pScrCoord = LiveLocationCache.getInstance().getRawCoord();
		if(pScrCoord==null)
		{
			return;
		}

		if(m_bGetStartPoint)
		{
			m_bGetStartPoint = false;

			m_PolylineItem.setStartName("");
			m_PolylineItem.setStartNorth(pScrCoord.getNorth());
			m_PolylineItem.setStartEast(pScrCoord.getEast());
			m_PolylineItem.setStartHeight(pScrCoord.getHeight());

			refreshStartAndEndView(true, false);
		}
		else if(m_bGetEndPoint)
		{
			m_bGetEndPoint = false;

			m_PolylineItem.setEndName("");
			m_PolylineItem.setEndNorth(pScrCoord.getNorth());
			m_PolylineItem.setEndEast(pScrCoord.getEast());
			m_PolylineItem.setEndHeight(pScrCoord.getHeight());

			refreshStartAndEndView(false, true);
		}
	}

	/**
	 * Acts as a two-step close. While the custom input view is visible, the first call only hides
	 * it. Otherwise the endpoint edit flags are saved to SoftwareSettings before the activity
	 * closes.
	 */
	@Override
	public void finish()
	{
		View mInputViewCustom = findViewById(R.id.inputViewCustom);
		if(mInputViewCustom!=null && mInputViewCustom.getVisibility()==View.VISIBLE)
		{
			mInputViewCustom.setVisibility(View.GONE);
			return;
		}

		SoftwareSettings.getInstance().setStartPointEdit(m_bStartPointEdit);
		SoftwareSettings.getInstance().setEndPointEdit(m_bEndPointEdit);
		SoftwareSettings.getInstance().save();
		
		super.finish();
	}
}
