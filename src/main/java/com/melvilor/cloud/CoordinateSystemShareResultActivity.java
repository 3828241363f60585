/*
 * Shows a coordinate system received as shared data and lets the user apply it, save it as a new
 * entry, or cancel. On create and on each configuration change the layout is inflated, and
 * loadShareData decodes the "DataContent" intent extra according to the "ShareFunctionType" extra.
 * It then fills the parameter panels through showCoordinateSystem or showRtcmCoordinateSystem.
 * Apply and Save As lock the device link and pass the work to ShareCodeReceiver. Busy state and
 * progress come back through setWaitingVisible and LevelEvent, and both are routed into
 * progressHandler. The overridden finish will not close the screen while the waiting layout is
 * visible.
 */
package com.melvilor.cloud;

import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.alpha.surpro.R;
import com.melvilor.base.AngleFormat;
import com.melvilor.base.CommonEventBaseActivity;
import com.melvilor.base.AppHelper;
import com.melvilor.base.TextUtil;
import com.melvilor.base.UnitType;
import com.melvilor.base.widget.CustomInputView;
import com.melvilor.base.widget.CustomTextViewListLayout;
import com.melvilor.base.widget.CustomWaittingLayout;
import com.melvilor.coordconvert.DatumType;
import com.melvilor.coordconvert.HorizontalTransformType;
import com.melvilor.coordconvert.ItrfType;
import com.melvilor.coordconvert.ProjectType;
import com.melvilor.coordconvert.VerticalTransformType;
import com.melvilor.coordconvert.tagCoordinateSystemParameter;
import com.melvilor.coordconvert.tagCorrectParameter;
import com.melvilor.coordconvert.tagDatumTransformParameter;
import com.melvilor.coordconvert.tagEllipsoidParameter;
import com.melvilor.coordconvert.tagHeightFitParameter;
import com.melvilor.coordconvert.tagHorizontalTransformParameter;
import com.melvilor.coordconvert.tagItrfParameter;
import com.melvilor.coordconvert.tagProjectParameter;
import com.melvilor.coordconvert.tagRtcmCoordinateSystemParameter;
import com.melvilor.coordconvert.tagVerticalBalancingParameter;
import com.melvilor.coordconvert.tagVerticalTransformParameter;
import com.melvilor.device.command.DeviceLinkManager;
import com.melvilor.project.ProjectManager;
import com.melvilor.setting.coordsystem.CoordSystemLabels;
import com.melvilor.setting.coordsystem.CoordSystemManager2;
import com.melvilor.setting.coordsystem.CoordinateSystemTemplate;
import com.melvilor.software.settings.SystemConfig;

import app.advert.ShareCodeReceiver;
import app.event.LevelEvent;

import java.io.File;

/**
 * The activity registers itself as the CoordSystemManager2 listener in onCreate and removes itself
 * in finish. It also acts as its own click listener for the three buttons, so any new button needs
 * a branch in onClick as well as a setClickListenerById call in loadShareData.
 */
public class CoordinateSystemShareResultActivity extends CommonEventBaseActivity implements View.OnClickListener, CoordSystemManager2.CoordinateSystemListener
{
	// 更新进度条
	@SuppressLint("HandlerLeak")
	private Handler progressHandler = new Handler()
	{
		// All view changes for busy state and progress go through this handler. Message 1 shows
		// the waiting layout, message 2 ends busy and closes the screen, and message 3 updates the
		// percentage label. The code numbers here must match what setWaitingVisible and
		// onEventMainThread send.
		@Override
		public void handleMessage(Message msg)
		{
			// The views are looked up again on every message rather than cached.
			// onConfigurationChanged calls setContentView, which replaces every view, so a cached
			// reference would point at a detached layout.
			switch (msg.what)
			{
			// The label is reset to the plain wait text here. A stale percentage from an earlier
			// run is not shown when a new busy period starts; case 3 appends the number again once
			// progress arrives.
			case 1:
				CustomWaittingLayout customWaittingLayout = (CustomWaittingLayout)findViewById(R.id.waittingLayout);
				customWaittingLayout.setLabel(getString(R.string.toast_wait));
				customWaittingLayout.setVisibility(View.VISIBLE);
				break;
			// This is the end of a busy period that Apply or Save As started in onClick. The steps
			// run in a fixed order: unlock, hide the waiting layout, hide the input view, then
			// finish. Both visibility changes must come before finish, because the overridden
			// finish returns early while either view is visible.
			case 2:
				// Releases the lock that onClick took before calling executeShareAction. This is
				// the only place in this class that unlocks it.
				DeviceLinkManager.getInstance().setLocked(false);
				
				customWaittingLayout = (CustomWaittingLayout)findViewById(R.id.waittingLayout);
				// The waiting layout must be GONE before finish is called, because finish ignores
				// the request while this view is VISIBLE.
				customWaittingLayout.setVisibility(View.GONE);

				// If the input view were still visible, finish would only hide it and return. The
				// screen would then stay open after the work completed.
				setVisibilityById(R.id.inputViewCustom, View.GONE);
				
				CoordinateSystemShareResultActivity.this.finish();
				break;
			// Progress update posted by onEventMainThread. The value is read from the "Progress"
			// key of the message bundle, so both sides must use the same key string.
			case 3:
			{
				// getInt returns 0 when the key is missing. A message without the bundle entry
				// therefore shows the label with 0 appended.
				int nLevel = msg.getData().getInt("Progress");

				customWaittingLayout = (CustomWaittingLayout)findViewById(R.id.waittingLayout);
				// The wait text, the level and a literal percent sign are joined. For example, a
				// level of 45 produces the wait text followed by "45%". The percent sign is
				// appended outside format2, so it never passes through the format string.
				customWaittingLayout.setLabel(TextUtil.format2("%s%d", getString(R.string.toast_wait), nLevel) + "%");
			}
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * The busy flag is not handled here directly; it is turned into a handler message. true
	 * becomes code 1, which shows the waiting layout, and false becomes code 2, which unlocks,
	 * hides the views and closes the screen. Because the view work happens in handleMessage, this
	 * method can be called from any thread that can reach the handler.
	 */
	@Override
	public void setWaitingVisible(boolean bBusy)
	{
		// sendEmptyMessage only queues the message, so the views change once the handler's looper
		// processes it, not before this call returns.
		progressHandler.sendEmptyMessage(bBusy ? 1 : 2);
	}
	
	/**
	 * Left empty: nothing on this screen is refreshed when the base class reports a data change.
	 */
	@Override
	protected void onDataChanged()
	{

	}
	
	/**
	 * Rebuilds the whole screen for the new configuration. Without the steps below, the locale,
	 * the click listeners and the panel contents would not match the new layout.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);

		{
			// The locale is applied before setContentView, so the inflated layout and any
			// getString calls in loadShareData resolve in the configured language.
			SystemConfig.getInstance().getLanguageType().applyLocale(this);
			
			// Inflating again discards every earlier view, including the filled panels and the
			// button listeners. The input view and waiting layout also lose their visibility,
			// which finish checks.
			setContentView(R.layout.activity_coordinate_system_share_result);
			
			// The intent is parsed again and the panels are rebuilt from scratch. This is why
			// loadShareData also sets the click listeners and binds the input view, not only the
			// data.
			loadShareData();
		}
	}
	
	/**
	 * Startup order: inflate the layout, register as the coordinate system listener, then load and
	 * show the shared data. loadShareData may call finish for an unknown share type; in that case
	 * the listener registered here is removed again in finish.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_coordinate_system_share_result);
		
		// The registration is undone in finish, where the listener is set to null before the
		// activity closes.
		CoordSystemManager2.getInstance().setListener(this);
		
		// Runs the same routine that onConfigurationChanged uses. Setup logic added there keeps
		// both paths consistent.
		loadShareData();
	}
	
	/**
	 * Sets the button listeners and binds the name input, then decodes the intent payload and
	 * chooses a display routine. The "ShareFunctionType" extra selects how the "DataContent"
	 * string is parsed. Both coordinate system function types share one branch, the RTCM type has
	 * its own branch, and every other code closes the screen.
	 */
	private void loadShareData()
	{
		// The listeners must be set on every call, because after setContentView the buttons are
		// new views without listeners.
		setClickListenerById(R.id.button_Apply, this);
		setClickListenerById(R.id.button_Save_As, this);
		setClickListenerById(R.id.button_Cancel, this);
		
		// The input view is bound to the system name field only when it exists in the layout and
		// SystemConfig reports ready. Otherwise the name field stays unbound.
		CustomInputView inputView = (CustomInputView) findViewById(R.id.inputViewCustom);
		if (null != inputView)
		{
			if (SystemConfig.getInstance().isReady())
			{
				bindInputView(R.id.editText_SystemName, inputView);
			}
		}
		
		// A missing extra falls back to the code of TYPE_FUNCTION_NULL. That value reaches the
		// default branch of the switch below and closes the screen.
		FunctionType functionType = FunctionType.fromCode(getIntent().getIntExtra("ShareFunctionType", FunctionType.TYPE_FUNCTION_NULL.getCode()));
		switch (functionType)
		{
		// Both item kinds carry a full coordinate system parameter string and share one branch.
		case TYPE_FUNCTION_COORDINATE_SYSTEM:
		case TYPE_FUNCTION_COORDINATE_SYSTEM_ITEM:
			{
				tagCoordinateSystemParameter coordinateSystemParameter = new tagCoordinateSystemParameter();
				// fromString fills the freshly created parameter object from the shared text.
				// Fields the text does not set keep their constructor values.
				coordinateSystemParameter.fromString(getIntent().getStringExtra("DataContent"));
				
				// Runs between parsing and display, so any change it makes to the grid file
				// settings is what the panels show.
				CoordinateSystemTemplate.applyKrovakGridFiles(coordinateSystemParameter);

				showCoordinateSystem(coordinateSystemParameter);
			}
			break;
		// RTCM data uses a separate parameter type with its own parse method, parseString. It is
		// shown by a routine that fills only the ellipsoid, projection and datum panels.
		case TYPE_FUNCTION_COORDINATE_SYSTEM_RTCM:
		{
			tagRtcmCoordinateSystemParameter rtcmCoordinateSystemParamter = new tagRtcmCoordinateSystemParameter();
			// The variable name keeps its spelling; it holds the parsed RTCM coordinate system.
			rtcmCoordinateSystemParamter.parseString(getIntent().getStringExtra("DataContent"));
			
			showRtcmCoordinateSystem(rtcmCoordinateSystemParamter);
		}
			break;
		// An unrecognised share type leaves nothing to show, so the screen closes straight away
		// through the overridden finish.
		default:
			finish();
			break;
		}

	}
	
	/**
	 * Fills each parameter panel in turn: ellipsoid, ITRF, projection, datum, horizontal, vertical
	 * and correction. The same CustomTextViewListLayout variable is reassigned to each panel, and
	 * each section clears that panel before adding rows. Lengths are stored in meters and
	 * converted to the project length unit with its suffix in the label. Rows that come in
	 * north/east pairs follow SystemConfig's north-first setting. Sections whose type is null are
	 * hidden, except where a grid or geoid file keeps them visible.
	 */
	public void showCoordinateSystem(tagCoordinateSystemParameter pCoordinateSystem)
	{
		// Three display formats are read once from the project. The length unit converts meters
		// for every distance row, the lat/lon format is used for the meridian, latitude and
		// parallel values, and the general angle format is used for the grid angle, azimuth and
		// horizontal rotation.
		UnitType unitType = ProjectManager.getInstance().getLengthUnit();
		AngleFormat angleFormat = ProjectManager.getInstance().getLatLonFormat();
		AngleFormat angleFormatSpeed = ProjectManager.getInstance().getAngleFormat();

		// The name field is made visible here because showRtcmCoordinateSystem hides it. On a
		// fresh layout, the last routine called decides its state.
		setVisibilityById(R.id.editText_SystemName, View.VISIBLE);
		setTextById(R.id.editText_SystemName, pCoordinateSystem.getName());

		// Ellipsoid Parameter
		tagEllipsoidParameter pEllipsoidParam = pCoordinateSystem.getEllipsoidParameter();
		
		CustomTextViewListLayout customTextViewListLayout = (CustomTextViewListLayout)findViewById(R.id.linearLayout_EllipsoidParam);
		// Clearing first keeps rows from piling up when the same panel is filled more than once.
		customTextViewListLayout.clearValues();
		customTextViewListLayout.setName(pEllipsoidParam.getName());
		// Both values go into the labels of a double row, and the value slots are left empty. The
		// semi-major axis is printed with 6 decimals and the inverse flattening with 10.
		customTextViewListLayout.addDoubleTextView(TextUtil.format2("%s:%s", AppHelper.getStringById(R.string.string_ellipsoid_axis), TextUtil.formatFixed(pEllipsoidParam.getSemiMajorAxis(), 6, true)), "",
				TextUtil.format2("%s:%s", "1/f", TextUtil.formatFixed(pEllipsoidParam.getInverseFlattening(), 10, true)), "");

		// ITRF Parameter
		boolean bShowTitleITRF = false;
		tagItrfParameter pItrfParam = pCoordinateSystem.getItrfParameter();
		
		// The ITRF panel is cleared before the language check. When one of the special titles
		// below is used, the panel shows only that title and no epoch or velocity rows.
		customTextViewListLayout = (CustomTextViewListLayout)findViewById(R.id.linearLayout_ITRFParam);
		customTextViewListLayout.clearValues();

		// Special titles apply only under the Chinese custom language, and only when the type
		// matches and the epoch equals 2000 within 0.0001. For example, 2000.00005 counts as 2000,
		// but 2000.01 does not; in the second case the panel falls through to the generic name and
		// rows below.
		if (AppHelper.isChineseCustomLanguage())
		{
			if (pItrfParam.getType() == ItrfType.TYPE_ITRF2014To2000 && Math.abs(pItrfParam.getEpoch() - 2000) < 0.0001)
			{
				customTextViewListLayout.setName("RTX->CGCS2000");
				bShowTitleITRF = true;
			}
			else if (pItrfParam.getType() == ItrfType.TYPE_ITRF2008To2000 && Math.abs(pItrfParam.getEpoch() - 2000) < 0.0001)
			{
				customTextViewListLayout.setName("中国精度->CGCS2000");
				bShowTitleITRF = true;
			}
		}
		
		// The generic path uses the label of the ITRF type as the title. Rows are added only for a
		// non-null type.
		if (!bShowTitleITRF)
		{
			customTextViewListLayout.setName(CoordSystemLabels.getItrfTypeName(pItrfParam.getType()));

			if (pItrfParam.getType() != ItrfType.TYPE_ITRF_NULL)
			{
				// With velocity input, the epoch and three velocity components are laid out two
				// per row. Otherwise only the epoch row is added.
				if (pItrfParam.isInputVelocity())
				{
					customTextViewListLayout.addDoubleTextView(getString(R.string.string_src_ellipsoid_itrf_eph), TextUtil.formatDouble(pItrfParam.getEpoch()), 
							"Vx(mm)", TextUtil.formatDouble(pItrfParam.getVelocityX()));
					customTextViewListLayout.addDoubleTextView("Vy(mm)", TextUtil.formatDouble(pItrfParam.getVelocityY()), 
							"Vz(mm)", TextUtil.formatDouble(pItrfParam.getVelocityZ()));
				}
				else
				{
					customTextViewListLayout.addTextView(getString(R.string.string_src_ellipsoid_itrf_eph), TextUtil.formatDouble(pItrfParam.getEpoch()));
				}
			}
		}
		// Visibility depends only on the type. A special-title panel is therefore shown, and a
		// null-type panel is hidden even though its name was set above.
		customTextViewListLayout.setVisibility((pItrfParam.getType() != ItrfType.TYPE_ITRF_NULL) ?  View.VISIBLE : View.GONE);

		// Projection Parameter
		tagProjectParameter pProjectParam = pCoordinateSystem.getProjectParameter();
		
		// The projection panel is always shown. Which rows it gets depends only on the projection
		// type in the switch below.
		customTextViewListLayout = (CustomTextViewListLayout)findViewById(R.id.linearLayout_ProjectParam);
		customTextViewListLayout.clearValues();

		String strProjectName = CoordSystemLabels.getProjectTypeName(pProjectParam.getProjectType());
		
		// A UTM projection whose false northing is 10,000,000 m within 0.0001 gets the south label
		// appended to its name. For example, a false northing of 10000000.0 adds the suffix, while
		// 0.0 leaves the plain name.
		if (pProjectParam.getProjectType() == ProjectType.PRJ_UTM && Math.abs(pProjectParam.getFalseNorthing() - 10000000) < 0.0001)
		{
			strProjectName += TextUtil.format2("(%s)", AppHelper.getStringById(R.string.string_projection_south));
		}
		
		customTextViewListLayout.setName(strProjectName);

		// All angle strings are prepared before the switch, whether or not the chosen case uses
		// them. The values are formatted signed, with 6 decimals, on the axis given by each call.
		String strLongitude = angleFormat.formatSigned(pProjectParam.getCentralMeridian(), AngleFormat.AXIS_EAST_WEST, 6, true);
		String strLatititude = angleFormat.formatSigned(pProjectParam.getOriginLatitude(), AngleFormat.AXIS_NORTH_SOUTH, 6, true);
		String strParallel1 = angleFormat.formatSigned(pProjectParam.getStandardParallel1(), AngleFormat.AXIS_NORTH_SOUTH, 6, true);
		String strParallel2 = angleFormat.formatSigned(pProjectParam.getStandardParallel2(), AngleFormat.AXIS_NORTH_SOUTH, 6, true);
		// The grid angle and azimuth use the general angle format rather than the lat/lon format,
		// and the default mode rather than a compass axis.
		String strGridAngle = angleFormatSpeed.formatSigned(pProjectParam.getGridAngle(), AngleFormat.MODE_DEFAULT, 6, true);
		String strAzimuth = angleFormatSpeed.formatSigned(pProjectParam.getAzimuth(), AngleFormat.MODE_DEFAULT, 6, true);

		// Each case lists the rows that belong to that projection type. The north-first branches
		// only swap the order of the false northing and false easting rows. A new projection type
		// without its own case gets the default rows.
		switch (pProjectParam.getProjectType())
		{
		// UTM shows only the central meridian. Its other constants are not listed here.
		case PRJ_UTM:
			customTextViewListLayout.addTextView(getString(R.string.string_projection_central_meridian), strLongitude);
			break;
		// The transverse Mercator family adds the scale with 10 decimals and the projection height
		// with 4. Unlike the Cassini and default cases, this height is shown without unit
		// conversion or a unit suffix.
		case PRJ_TRANSVERSE_MERCATOR:
		case PRJ_TRANSVERSE_MERCATOR_SOUTH:
		case ProjectType_Gauss_3:
		case ProjectType_Gauss_6:
			customTextViewListLayout.addTextView(getString(R.string.string_projection_central_meridian), strLongitude);
			if (SystemConfig.getInstance().isDisplayNorthFirst())
			{
				customTextViewListLayout.addTextView(TextUtil.format2("%s(%s)", getString(R.string.string_projection_false_northing), unitType.getSuffix()), TextUtil.formatDouble(unitType.fromMeters(pProjectParam.getFalseNorthing())));
				customTextViewListLayout.addTextView(TextUtil.format2("%s(%s)", getString(R.string.string_projection_false_easting), unitType.getSuffix()), TextUtil.formatDouble(unitType.fromMeters(pProjectParam.getFalseEasting())));
			}
			else
			{
				customTextViewListLayout.addTextView(TextUtil.format2("%s(%s)", getString(R.string.string_projection_false_easting), unitType.getSuffix()), TextUtil.formatDouble(unitType.fromMeters(pProjectParam.getFalseEasting())));
				customTextViewListLayout.addTextView(TextUtil.format2("%s(%s)", getString(R.string.string_projection_false_northing), unitType.getSuffix()), TextUtil.formatDouble(unitType.fromMeters(pProjectParam.getFalseNorthing())));
			}
			customTextViewListLayout.addTextView(getString(R.string.string_projection_scale), TextUtil.formatDouble(pProjectParam.getScale(), 10));
			// The height row passes the stored value straight to formatDouble, so it is not
			// converted out of meters.
			customTextViewListLayout.addTextView(getString(R.string.string_projection_projection_height), TextUtil.formatDouble(pProjectParam.getProjectionHeight(), 4));
			customTextViewListLayout.addTextView(getString(R.string.string_projection_reference_latitude), strLatititude);
			break;
		// These types share the central meridian, false origin, scale and reference latitude rows,
		// but have no height row.
		case PRJ_STERE:
		case PRJ_STEREA:
		case PRJ_LAMBERT_CONFORMAL_CONIC_1SP:
			customTextViewListLayout.addTextView(getString(R.string.string_projection_central_meridian), strLongitude);
			if (SystemConfig.getInstance().isDisplayNorthFirst())
			{
				customTextViewListLayout.addTextView(TextUtil.format2("%s(%s)", getString(R.string.string_projection_false_northing), unitType.getSuffix()), TextUtil.formatDouble(unitType.fromMeters(pProjectParam.getFalseNorthing())));
				customTextViewListLayout.addTextView(TextUtil.format2("%s(%s)", getString(R.string.string_projection_false_easting), unitType.getSuffix()), TextUtil.formatDouble(unitType.fromMeters(pProjectParam.getFalseEasting())));
			}
			else
			{
				customTextViewListLayout.addTextView(TextUtil.format2("%s(%s)", getString(R.string.string_projection_false_easting), unitType.getSuffix()), TextUtil.formatDouble(unitType.fromMeters(pProjectParam.getFalseEasting())));
				customTextViewListLayout.addTextView(TextUtil.format2("%s(%s)", getString(R.string.string_projection_false_northing), unitType.getSuffix()), TextUtil.formatDouble(unitType.fromMeters(pProjectParam.getFalseNorthing())));
			}
			customTextViewListLayout.addTextView(getString(R.string.string_projection_scale), TextUtil.formatDouble(pProjectParam.getScale(), 10));
			customTextViewListLayout.addTextView(getString(R.string.string_projection_reference_latitude), strLatititude);
			break;
		// The two-standard-parallel case has no central meridian row. The longitude value is shown
		// under the reference longitude label instead, followed by both parallels.
		case PRJ_LAMBERT_CONFORMAL_CONIC_2SP:
			if (SystemConfig.getInstance().isDisplayNorthFirst())
			{
				customTextViewListLayout.addTextView(TextUtil.format2("%s(%s)", getString(R.string.string_projection_false_northing), unitType.getSuffix()), TextUtil.formatDouble(unitType.fromMeters(pProjectParam.getFalseNorthing())));
				customTextViewListLayout.addTextView(TextUtil.format2("%s(%s)", getString(R.string.string_projection_false_easting), unitType.getSuffix()), TextUtil.formatDouble(unitType.fromMeters(pProjectParam.getFalseEasting())));
			}
			else
			{
				customTextViewListLayout.addTextView(TextUtil.format2("%s(%s)", getString(R.string.string_projection_false_easting), unitType.getSuffix()), TextUtil.formatDouble(unitType.fromMeters(pProjectParam.getFalseEasting())));
				customTextViewListLayout.addTextView(TextUtil.format2("%s(%s)", getString(R.string.string_projection_false_northing), unitType.getSuffix()), TextUtil.formatDouble(unitType.fromMeters(pProjectParam.getFalseNorthing())));
			}
			customTextViewListLayout.addTextView(getString(R.string.string_projection_reference_longitude), strLongitude);
			customTextViewListLayout.addTextView(getString(R.string.string_projection_reference_latitude), strLatititude);
			customTextViewListLayout.addTextView(getString(R.string.string_projection_parallel1), strParallel1);
			customTextViewListLayout.addTextView(getString(R.string.string_projection_parallel2), strParallel2);
			break;
		// For this type, the first standard parallel is shown under the single parallel label, and
		// the azimuth is shown as well.
		case PRJ_KROVAK:
			if (SystemConfig.getInstance().isDisplayNorthFirst())
			{
				customTextViewListLayout.addTextView(TextUtil.format2("%s(%s)", getString(R.string.string_projection_false_northing), unitType.getSuffix()), TextUtil.formatDouble(unitType.fromMeters(pProjectParam.getFalseNorthing())));
				customTextViewListLayout.addTextView(TextUtil.format2("%s(%s)", getString(R.string.string_projection_false_easting), unitType.getSuffix()), TextUtil.formatDouble(unitType.fromMeters(pProjectParam.getFalseEasting())));
			}
			else
			{
				customTextViewListLayout.addTextView(TextUtil.format2("%s(%s)", getString(R.string.string_projection_false_easting), unitType.getSuffix()), TextUtil.formatDouble(unitType.fromMeters(pProjectParam.getFalseEasting())));
				customTextViewListLayout.addTextView(TextUtil.format2("%s(%s)", getString(R.string.string_projection_false_northing), unitType.getSuffix()), TextUtil.formatDouble(unitType.fromMeters(pProjectParam.getFalseNorthing())));
			}
			customTextViewListLayout.addTextView(getString(R.string.string_projection_scale), TextUtil.formatDouble(pProjectParam.getScale(), 10));
			customTextViewListLayout.addTextView(getString(R.string.string_projection_reference_longitude), strLongitude);
			customTextViewListLayout.addTextView(getString(R.string.string_projection_reference_latitude), strLatititude);
			customTextViewListLayout.addTextView(getString(R.string.string_projection_parallel), strParallel1);
			customTextViewListLayout.addTextView(getString(R.string.string_projection_azimuth), strAzimuth);
			break;
		// The two Mercator variants produce the same false origin and scale rows in both inner
		// branches. They then share the reference longitude and latitude rows, and only PRJ_OMERC
		// adds grid angle and azimuth.
		case PRJ_OMERC:
		case PRJ_SOMERC:
			if (pProjectParam.getProjectType() == ProjectType.PRJ_SOMERC)
			{
				if (SystemConfig.getInstance().isDisplayNorthFirst())
				{
					customTextViewListLayout.addTextView(TextUtil.format2("%s(%s)", getString(R.string.string_projection_false_northing), unitType.getSuffix()), TextUtil.formatDouble(unitType.fromMeters(pProjectParam.getFalseNorthing())));
					customTextViewListLayout.addTextView(TextUtil.format2("%s(%s)", getString(R.string.string_projection_false_easting), unitType.getSuffix()), TextUtil.formatDouble(unitType.fromMeters(pProjectParam.getFalseEasting())));
				}
				else
				{
					customTextViewListLayout.addTextView(TextUtil.format2("%s(%s)", getString(R.string.string_projection_false_easting), unitType.getSuffix()), TextUtil.formatDouble(unitType.fromMeters(pProjectParam.getFalseEasting())));
					customTextViewListLayout.addTextView(TextUtil.format2("%s(%s)", getString(R.string.string_projection_false_northing), unitType.getSuffix()), TextUtil.formatDouble(unitType.fromMeters(pProjectParam.getFalseNorthing())));
				}
				customTextViewListLayout.addTextView(getString(R.string.string_projection_scale), TextUtil.formatDouble(pProjectParam.getScale(), 10));
			}
			else
			{
				if (SystemConfig.getInstance().isDisplayNorthFirst())
				{
					customTextViewListLayout.addTextView(TextUtil.format2("%s(%s)", getString(R.string.string_projection_false_northing), unitType.getSuffix()), TextUtil.formatDouble(unitType.fromMeters(pProjectParam.getFalseNorthing())));
					customTextViewListLayout.addTextView(TextUtil.format2("%s(%s)", getString(R.string.string_projection_false_easting), unitType.getSuffix()), TextUtil.formatDouble(unitType.fromMeters(pProjectParam.getFalseEasting())));
				}
				else
				{
					customTextViewListLayout.addTextView(TextUtil.format2("%s(%s)", getString(R.string.string_projection_false_easting), unitType.getSuffix()), TextUtil.formatDouble(unitType.fromMeters(pProjectParam.getFalseEasting())));
					customTextViewListLayout.addTextView(TextUtil.format2("%s(%s)", getString(R.string.string_projection_false_northing), unitType.getSuffix()), TextUtil.formatDouble(unitType.fromMeters(pProjectParam.getFalseNorthing())));
				}
				customTextViewListLayout.addTextView(getString(R.string.string_projection_scale), TextUtil.formatDouble(pProjectParam.getScale(), 10));
			}
			customTextViewListLayout.addTextView(getString(R.string.string_projection_reference_longitude), strLongitude);
			customTextViewListLayout.addTextView(getString(R.string.string_projection_reference_latitude), strLatititude);
			// Only the oblique Mercator shows grid angle and azimuth
			if (pProjectParam.getProjectType() == ProjectType.PRJ_OMERC)
			{
				customTextViewListLayout.addTextView(getString(R.string.string_projection_grid_angle), strGridAngle);
				customTextViewListLayout.addTextView(getString(R.string.string_projection_azimuth), strAzimuth);
			}
			break;
			
		// These two types add no rows, so their panel shows only the projection name.
		case ProjectType_Romania_70:
		case ProjectType_Romania_30:
			break;
			
		// Cassini shows a unit-converted projection height with 6 decimals in place of a scale
		// row.
		case PRJ_CASSINI:
			customTextViewListLayout.addTextView(getString(R.string.string_projection_central_meridian), strLongitude);
			if (SystemConfig.getInstance().isDisplayNorthFirst())
			{
				customTextViewListLayout.addTextView(TextUtil.format2("%s(%s)", getString(R.string.string_projection_false_northing), unitType.getSuffix()), TextUtil.formatDouble(unitType.fromMeters(pProjectParam.getFalseNorthing())));
				customTextViewListLayout.addTextView(TextUtil.format2("%s(%s)", getString(R.string.string_projection_false_easting), unitType.getSuffix()), TextUtil.formatDouble(unitType.fromMeters(pProjectParam.getFalseEasting())));
			}
			else
			{
				customTextViewListLayout.addTextView(TextUtil.format2("%s(%s)", getString(R.string.string_projection_false_easting), unitType.getSuffix()), TextUtil.formatDouble(unitType.fromMeters(pProjectParam.getFalseEasting())));
				customTextViewListLayout.addTextView(TextUtil.format2("%s(%s)", getString(R.string.string_projection_false_northing), unitType.getSuffix()), TextUtil.formatDouble(unitType.fromMeters(pProjectParam.getFalseNorthing())));
			}
			customTextViewListLayout.addTextView(TextUtil.format2("%s(%s)", getString(R.string.string_projection_projection_height), unitType.getSuffix()), TextUtil.formatDouble(unitType.fromMeters(pProjectParam.getProjectionHeight()), 6));
			customTextViewListLayout.addTextView(getString(R.string.string_projection_reference_latitude), strLatititude);
			break;
		// The fallback adds the central meridian, false origin, scale, unit-converted height and
		// reference latitude rows.
		default:
			customTextViewListLayout.addTextView(getString(R.string.string_projection_central_meridian), strLongitude);
			if (SystemConfig.getInstance().isDisplayNorthFirst())
			{
				customTextViewListLayout.addTextView(TextUtil.format2("%s(%s)", getString(R.string.string_projection_false_northing), unitType.getSuffix()), TextUtil.formatDouble(unitType.fromMeters(pProjectParam.getFalseNorthing())));
				customTextViewListLayout.addTextView(TextUtil.format2("%s(%s)", getString(R.string.string_projection_false_easting), unitType.getSuffix()), TextUtil.formatDouble(unitType.fromMeters(pProjectParam.getFalseEasting())));
			}
			else
			{
				customTextViewListLayout.addTextView(TextUtil.format2("%s(%s)", getString(R.string.string_projection_false_easting), unitType.getSuffix()), TextUtil.formatDouble(unitType.fromMeters(pProjectParam.getFalseEasting())));
				customTextViewListLayout.addTextView(TextUtil.format2("%s(%s)", getString(R.string.string_projection_false_northing), unitType.getSuffix()), TextUtil.formatDouble(unitType.fromMeters(pProjectParam.getFalseNorthing())));
			}
			customTextViewListLayout.addTextView(getString(R.string.string_projection_scale), TextUtil.formatDouble(pProjectParam.getScale(), 10));
			customTextViewListLayout.addTextView(TextUtil.format2("%s(%s)", getString(R.string.string_projection_projection_height), unitType.getSuffix()), TextUtil.formatDouble(unitType.fromMeters(pProjectParam.getProjectionHeight()), 6));
			customTextViewListLayout.addTextView(getString(R.string.string_projection_reference_latitude), strLatititude);
			break;
		}
		
		
		// Datum Parameter
		tagDatumTransformParameter pDatumParam = pCoordinateSystem.getDatumParameter();
		
		// Unlike the other panels, this one is cleared only in the visible branch. A null datum
		// hides the panel and leaves its old rows in place.
		customTextViewListLayout = (CustomTextViewListLayout)findViewById(R.id.linearLayout_DatumParam);
		
		// The three shifts are shown for every non-null datum type, converted from meters into the
		// project length unit with 6 fixed decimals.
		if (pDatumParam.getType() != DatumType.TYPE_DATUM_NULL)
		{
			customTextViewListLayout.setVisibility(View.VISIBLE);
			customTextViewListLayout.clearValues();
			customTextViewListLayout.setName(CoordSystemLabels.getDatumTypeName(pDatumParam.getType()));
			
			customTextViewListLayout.addTextView(TextUtil.format2("%s(%s)", getString(R.string.string_seven_parameter_dx), unitType.getSuffix()), TextUtil.formatFixed(unitType.fromMeters(pDatumParam.getDx()), 6, true));
			customTextViewListLayout.addTextView(TextUtil.format2("%s(%s)", getString(R.string.string_seven_parameter_dy), unitType.getSuffix()), TextUtil.formatFixed(unitType.fromMeters(pDatumParam.getDy()), 6, true));
			customTextViewListLayout.addTextView(TextUtil.format2("%s(%s)", getString(R.string.string_seven_parameter_dz), unitType.getSuffix()), TextUtil.formatFixed(unitType.fromMeters(pDatumParam.getDz()), 6, true));
			
			// Molodensky shows only the shifts. Every other non-null type also gets three
			// rotations and a scale.
			if (pDatumParam.getType() != DatumType.TYPE_DATUM_MOLODENSKY && pDatumParam.getType() != DatumType.TYPE_DATUM_NULL)
			{
				// Each rotation is multiplied by 3600 before display. For example, a stored 0.0001
				// is printed as 0.360000.
				customTextViewListLayout.addTextView(getString(R.string.string_seven_parameter_rx), TextUtil.formatFixed(pDatumParam.getRx() * 3600, 6, true));
				customTextViewListLayout.addTextView(getString(R.string.string_seven_parameter_ry), TextUtil.formatFixed(pDatumParam.getRy() * 3600, 6, true));
				customTextViewListLayout.addTextView(getString(R.string.string_seven_parameter_rz), TextUtil.formatFixed(pDatumParam.getRz() * 3600, 6, true));
				// The scale is multiplied by 1e6 before display. For example, a stored 2.5e-6 is
				// shown as 2.5 with 10 fixed decimals.
				customTextViewListLayout.addTextView(getString(R.string.string_seven_parameter_k), TextUtil.formatFixed((pDatumParam.getScale() * 1e6), 10, true));
			}
			
			// The origin-based Bursa and Helmert types add the rotation origin X0, Y0 and Z0 as
			// three further length rows.
			if (pDatumParam.getType() == DatumType.TYPE_DATUM_BURSA_ORIGIN || pDatumParam.getType() == DatumType.TYPE_DATUM_HELMERT_ORIGIN)
			{
				customTextViewListLayout.addTextView(TextUtil.format2("%s(%s)", getString(R.string.string_seven_parameter_x0), unitType.getSuffix()), TextUtil.formatFixed(unitType.fromMeters(pDatumParam.getX0()), 6, true));
				customTextViewListLayout.addTextView(TextUtil.format2("%s(%s)", getString(R.string.string_seven_parameter_y0), unitType.getSuffix()), TextUtil.formatFixed(unitType.fromMeters(pDatumParam.getY0()), 6, true));
				customTextViewListLayout.addTextView(TextUtil.format2("%s(%s)", getString(R.string.string_seven_parameter_z0), unitType.getSuffix()), TextUtil.formatFixed(unitType.fromMeters(pDatumParam.getZ0()), 6, true));
			}
		}
		else
		{
			customTextViewListLayout.setVisibility(View.GONE);
		}
		
		// 校正参数
		tagHorizontalTransformParameter pHorizontalParam = pCoordinateSystem.getHorizontalParameter();
		
		// The horizontal panel is cleared and named from its type before visibility is decided.
		// The grid file row added further down therefore goes into a freshly cleared panel.
		customTextViewListLayout = (CustomTextViewListLayout)findViewById(R.id.linearLayout_HorizontalParam);
		customTextViewListLayout.clearValues();
		customTextViewListLayout.setName(CoordSystemLabels.getHorizontalTypeName(pHorizontalParam.getType()));
		
		// Visibility has three cases. A non-null type shows the panel with its transform rows. A
		// null type with a grid file and a grid file mode of 0 or less leaves visibility unchanged
		// in the empty branch, so the grid file block below can show it. Any other case hides the
		// panel.
		if (pHorizontalParam.getType() != HorizontalTransformType.TYPE_HORIZONTAL_NULL)
		{
			customTextViewListLayout.setVisibility(View.VISIBLE);
			if (SystemConfig.getInstance().isDisplayNorthFirst())
			{
				customTextViewListLayout.addTextView(TextUtil.format2("%s(%s)", getString(R.string.string_horizontal_parameter_north), unitType.getSuffix()), TextUtil.formatDouble(unitType.fromMeters(pHorizontalParam.getNorthOffset()), 6));
				customTextViewListLayout.addTextView(TextUtil.format2("%s(%s)", getString(R.string.string_horizontal_parameter_east), unitType.getSuffix()), TextUtil.formatDouble(unitType.fromMeters(pHorizontalParam.getEastOffset()), 6));
			}
			else
			{
				customTextViewListLayout.addTextView(TextUtil.format2("%s(%s)", getString(R.string.string_horizontal_parameter_east), unitType.getSuffix()), TextUtil.formatDouble(unitType.fromMeters(pHorizontalParam.getEastOffset()), 6));
				customTextViewListLayout.addTextView(TextUtil.format2("%s(%s)", getString(R.string.string_horizontal_parameter_north), unitType.getSuffix()), TextUtil.formatDouble(unitType.fromMeters(pHorizontalParam.getNorthOffset()), 6));
			}
			
			// The rotation uses the general angle format's own mode rather than a signed axis
			// format.
			String strCa = angleFormatSpeed.formatWithMode(pHorizontalParam.getRotation());
			customTextViewListLayout.addTextView(getString(R.string.string_horizontal_parameter_ca), strCa);
			// The scale is printed with 18 fixed decimals, so very small differences from 1 remain
			// visible.
			customTextViewListLayout.addTextView(getString(R.string.string_horizontal_parameter_k), TextUtil.formatFixed(pHorizontalParam.getScale(), 18, true));
			
			// Only the TGO type adds the transform origin north and east rows, in the north-first
			// order.
			if (pHorizontalParam.getType() == HorizontalTransformType.TYPE_HORIZONTAL_TGO)
			{
				if (SystemConfig.getInstance().isDisplayNorthFirst())
				{
					customTextViewListLayout.addTextView(TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_horizontal_parameter_org_north), unitType.getSuffix()), TextUtil.formatDouble(unitType.fromMeters(pHorizontalParam.getOriginNorth()), 6));
					customTextViewListLayout.addTextView(TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_horizontal_parameter_org_east), unitType.getSuffix()), TextUtil.formatDouble(unitType.fromMeters(pHorizontalParam.getOriginEast()), 6));
				}
				else
				{
					customTextViewListLayout.addTextView(TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_horizontal_parameter_org_east), unitType.getSuffix()), TextUtil.formatDouble(unitType.fromMeters(pHorizontalParam.getOriginEast()), 6));
					customTextViewListLayout.addTextView(TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_horizontal_parameter_org_north), unitType.getSuffix()), TextUtil.formatDouble(unitType.fromMeters(pHorizontalParam.getOriginNorth()), 6));
				}
			}
		}
		else if (pHorizontalParam.getGridFile().length() > 0 && pProjectParam.getGridFileMode() <= 0)
		{
			
		}
		else
		{
			// This is reached for a null type with no usable grid file. The grid file condition
			// below is then false as well, so the panel stays hidden.
			customTextViewListLayout.setVisibility(View.GONE);
		}
		
		// The same condition as the empty branch above, checked again so that the file row can be
		// added for both null and non-null types. The grid file mode comes from the projection
		// parameter, not from the horizontal parameter.
		if (pHorizontalParam.getGridFile().length() > 0 && pProjectParam.getGridFileMode() <= 0)
		{
			// With no transform type, the type name title is hidden, and the panel shows only the
			// grid file row.
			if (pHorizontalParam.getType() == HorizontalTransformType.TYPE_HORIZONTAL_NULL)
			{
				customTextViewListLayout.hideName();
			}
			customTextViewListLayout.setVisibility(View.VISIBLE);
			
			// Only the last path segment is displayed. For example, "dir/grid.bin" is shown as
			// "grid.bin".
			File file = new File(pHorizontalParam.getGridFile());
			customTextViewListLayout.addTextView(getString(R.string.title_grid_file), file.getName());
		}
		
		// Geoid Parameter
		tagVerticalTransformParameter pVerticalParam = pCoordinateSystem.getVerticalParameter();
		
		// The vertical panel follows the same pattern as the horizontal one: clear, name by mode,
		// then transform rows, or a geoid file row, or hidden.
		customTextViewListLayout = (CustomTextViewListLayout)findViewById(R.id.linearLayout_VerticalParam);
		customTextViewListLayout.clearValues();
		customTextViewListLayout.setName(CoordSystemLabels.getVerticalTypeName(pVerticalParam.getMode()));

		// For a non-null mode, the rows depend on the mode. Fixed height shows only A0; plane and
		// strip add A1, A2 and the origin; surface adds A3 to A5 as well; TGO shows the balancing
		// rows.
		if (pVerticalParam.getMode() != VerticalTransformType.TYPE_VERTUCAL_NULL)
		{
			customTextViewListLayout.setVisibility(View.VISIBLE);
			
			tagHeightFitParameter pHeightFitParameter = pVerticalParam.getHeightFit();
			
			// A0 is a length and is converted to the project unit. A1 to A5 below are shown
			// unconverted.
			if (pVerticalParam.getMode() == VerticalTransformType.TYPE_VERTUCAL_FIX_HEIGHT || pVerticalParam.getMode() == VerticalTransformType.TYPE_VERTUCAL_PLANE
					|| pVerticalParam.getMode() == VerticalTransformType.TYPE_VERTUCAL_STRIP || pVerticalParam.getMode() == VerticalTransformType.TYPE_VERTUCAL_SURFACE)
			{
				customTextViewListLayout.addTextView(TextUtil.format2("%s(%s)", getString(R.string.string_height_fitting_parameter_a0), unitType.getSuffix()), TextUtil.formatFixed(unitType.fromMeters(pHeightFitParameter.getA0()), 6, true));
			}
			
			
			// A1 and A2 are printed with 10 decimals. The surface-only terms get 15, because their
			// values are typically much smaller.
			if (pVerticalParam.getMode() == VerticalTransformType.TYPE_VERTUCAL_PLANE || pVerticalParam.getMode() == VerticalTransformType.TYPE_VERTUCAL_STRIP
					|| pVerticalParam.getMode() == VerticalTransformType.TYPE_VERTUCAL_SURFACE)
			{
				customTextViewListLayout.addTextView(getString(R.string.string_height_fitting_parameter_a1), TextUtil.formatFixed(pHeightFitParameter.getA1(), 10, true));
				customTextViewListLayout.addTextView(getString(R.string.string_height_fitting_parameter_a2), TextUtil.formatFixed(pHeightFitParameter.getA2(), 10, true));
				
				if (pVerticalParam.getMode() == VerticalTransformType.TYPE_VERTUCAL_SURFACE)
				{
					customTextViewListLayout.addTextView(getString(R.string.string_height_fitting_parameter_a3), TextUtil.formatFixed(pHeightFitParameter.getA3(), 15, true));
					customTextViewListLayout.addTextView(getString(R.string.string_height_fitting_parameter_a4), TextUtil.formatFixed(pHeightFitParameter.getA4(), 15, true));
					customTextViewListLayout.addTextView(getString(R.string.string_height_fitting_parameter_a5), TextUtil.formatFixed(pHeightFitParameter.getA5(), 15, true));
				}
				
				if (SystemConfig.getInstance().isDisplayNorthFirst())
				{
					customTextViewListLayout.addTextView(TextUtil.format2("%s(%s)", getString(R.string.string_horizontal_parameter_org_north), unitType.getSuffix()),  TextUtil.formatFixed(unitType.fromMeters(pHeightFitParameter.getOriginNorth()), 6, true));
					customTextViewListLayout.addTextView(TextUtil.format2("%s(%s)", getString(R.string.string_horizontal_parameter_org_east), unitType.getSuffix()),  TextUtil.formatFixed(unitType.fromMeters(pHeightFitParameter.getOriginEast()), 6, true));
				}
				else
				{
					customTextViewListLayout.addTextView(TextUtil.format2("%s(%s)", getString(R.string.string_horizontal_parameter_org_east), unitType.getSuffix()),  TextUtil.formatFixed(unitType.fromMeters(pHeightFitParameter.getOriginEast()), 6, true));
					customTextViewListLayout.addTextView(TextUtil.format2("%s(%s)", getString(R.string.string_horizontal_parameter_org_north), unitType.getSuffix()),  TextUtil.formatFixed(unitType.fromMeters(pHeightFitParameter.getOriginNorth()), 6, true));
				}
			}
			
			// TGO uses the balancing parameter instead of the height fit. The slopes are
			// multiplied by 1e6, so a stored 3e-6 is shown as 3.000000.
			if (pVerticalParam.getMode() == VerticalTransformType.TYPE_VERTUCAL_TGO)
			{
				tagVerticalBalancingParameter pVerticalBalancingParam = pVerticalParam.getVerBalancing();
				
				customTextViewListLayout.addTextView(TextUtil.format2("%s(%s)", getString(R.string.string_vertical_parameter_dh), unitType.getSuffix()), TextUtil.formatFixed(unitType.fromMeters(pVerticalBalancingParam.getDh()), 6, true));
				
				if (SystemConfig.getInstance().isDisplayNorthFirst())
				{
					customTextViewListLayout.addTextView(getString(R.string.string_vertical_parameter_north_slope), TextUtil.formatFixed(pVerticalBalancingParam.getNorthSlope() * 1e6, 6, true));
					customTextViewListLayout.addTextView(getString(R.string.string_vertical_parameter_east_slope), TextUtil.formatFixed(pVerticalBalancingParam.getEastSlope() * 1e6, 6, true));
					
					customTextViewListLayout.addTextView(TextUtil.format2("%s(%s)", getString(R.string.string_horizontal_parameter_org_north), unitType.getSuffix()), TextUtil.formatFixed(unitType.fromMeters(pVerticalBalancingParam.getOriginNorth()), 6, true));
					customTextViewListLayout.addTextView(TextUtil.format2("%s(%s)", getString(R.string.string_horizontal_parameter_org_east), unitType.getSuffix()), TextUtil.formatFixed(unitType.fromMeters(pVerticalBalancingParam.getOriginEast()), 6, true));
				}
				else
				{
					customTextViewListLayout.addTextView(getString(R.string.string_vertical_parameter_east_slope), TextUtil.formatFixed(pVerticalBalancingParam.getEastSlope() * 1e6, 6, true));
					customTextViewListLayout.addTextView(getString(R.string.string_vertical_parameter_north_slope), TextUtil.formatFixed(pVerticalBalancingParam.getNorthSlope() * 1e6, 6, true));
					
					customTextViewListLayout.addTextView(TextUtil.format2("%s(%s)", getString(R.string.string_horizontal_parameter_org_east), unitType.getSuffix()), TextUtil.formatFixed(unitType.fromMeters(pVerticalBalancingParam.getOriginEast()), 6, true));
					customTextViewListLayout.addTextView(TextUtil.format2("%s(%s)", getString(R.string.string_horizontal_parameter_org_north), unitType.getSuffix()), TextUtil.formatFixed(unitType.fromMeters(pVerticalBalancingParam.getOriginNorth()), 6, true));
				}
			}
		}
		else if (pVerticalParam.getGeoidFile().length() > 0 && pProjectParam.getGridFileMode() <= 0)
		{
			
		}
		else
		{
			// This is reached for a null mode with no usable geoid file, so the geoid block below
			// does not run and the panel stays hidden.
			customTextViewListLayout.setVisibility(View.GONE);
		}
		
		// The geoid file row is gated by the projection's grid file mode, just like the horizontal
		// grid file row. When the mode is null, the title is hidden.
		if (pVerticalParam.getGeoidFile().length() > 0 && pProjectParam.getGridFileMode() <= 0)
		{
			if (pVerticalParam.getMode() == VerticalTransformType.TYPE_VERTUCAL_NULL)
			{
				customTextViewListLayout.hideName();
			}
			customTextViewListLayout.setVisibility(View.VISIBLE);
			
			File file = new File(pVerticalParam.getGeoidFile());
			customTextViewListLayout.addTextView(getString(R.string.title_geoid_file), file.getName());
		}
		
		// 校正参数
		tagCorrectParameter pCorrectParam = pCoordinateSystem.getCorrectParameter();
		customTextViewListLayout = (CustomTextViewListLayout)findViewById(R.id.linearLayout_CorrectParam);
		
		// The panel is shown only when the sum of the absolute north, east and height corrections
		// exceeds 0.0001. For example, a north of 0.00005 with zero east and height stays hidden,
		// while a north of 0.001 is shown.
		if (Math.abs(pCorrectParam.getNorth()) + Math.abs(pCorrectParam.getEast()) + Math.abs(pCorrectParam.getHeight()) > 0.0001)
		{
			customTextViewListLayout.setVisibility(View.VISIBLE);
			customTextViewListLayout.clearValues();

			// All three correction values are converted from meters. Only the order of north and
			// east follows the north-first setting, and height always comes last.
			if (SystemConfig.getInstance().isDisplayNorthFirst())
			{
				customTextViewListLayout.addTextView(TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_correct_parameter_north), unitType.getSuffix()), TextUtil.formatDouble(unitType.fromMeters(pCorrectParam.getNorth())));
				customTextViewListLayout.addTextView(TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_correct_parameter_east), unitType.getSuffix()), TextUtil.formatDouble(unitType.fromMeters(pCorrectParam.getEast())));
			}
			else
			{
				customTextViewListLayout.addTextView(TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_correct_parameter_east), unitType.getSuffix()), TextUtil.formatDouble(unitType.fromMeters(pCorrectParam.getEast())));
				customTextViewListLayout.addTextView(TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_correct_parameter_north), unitType.getSuffix()), TextUtil.formatDouble(unitType.fromMeters(pCorrectParam.getNorth())));
			}
			customTextViewListLayout.addTextView(TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_correct_parameter_height), unitType.getSuffix()), TextUtil.formatDouble(unitType.fromMeters(pCorrectParam.getHeight())));
		}
		else
		{
			customTextViewListLayout.setVisibility(View.GONE);
		}
	}
	
	// RTCM 原始坐标系, 仅供显示
	public void showRtcmCoordinateSystem(tagRtcmCoordinateSystemParameter coordinateSystemParameter)
	{
		// Fills only the ellipsoid, projection and datum panels from the RTCM parameter; the ITRF,
		// horizontal, vertical and correction panels are not touched here. The projection rows
		// match showCoordinateSystem case for case, but every angle here uses the project's
		// general angle format, including the meridian and latitudes.
		UnitType unitType = ProjectManager.getInstance().getLengthUnit();
		AngleFormat angleFormatSpeed = ProjectManager.getInstance().getAngleFormat();
		
		// The name field is hidden because this view is display only and offers no name to edit.
		setVisibilityById(R.id.editText_SystemName, View.GONE);
		
		// Ellipsoid Parameter
		tagEllipsoidParameter pEllipsoidParam = coordinateSystemParameter.getTargetEllipsoidParam();
		
		// The ellipsoid shown is the target ellipsoid of the RTCM parameter, laid out in the same
		// double row as in showCoordinateSystem.
		CustomTextViewListLayout customTextViewListLayout = (CustomTextViewListLayout)findViewById(R.id.linearLayout_EllipsoidParam);
		customTextViewListLayout.clearValues();
		customTextViewListLayout.setName(pEllipsoidParam.getName());
		customTextViewListLayout.addDoubleTextView(TextUtil.format2("%s:%s", AppHelper.getStringById(R.string.string_ellipsoid_axis), TextUtil.formatFixed(pEllipsoidParam.getSemiMajorAxis(), 6, true)), "",
				TextUtil.format2("%s:%s", "1/f", TextUtil.formatFixed(pEllipsoidParam.getInverseFlattening(), 10, true)), "");
		
		
		// Projection Parameter
		tagProjectParameter pProjectParam = coordinateSystemParameter.getProjectParam();
		
		// The south label rule is the same as in showCoordinateSystem: UTM with a false northing
		// of 10,000,000 m within 0.0001.
		customTextViewListLayout = (CustomTextViewListLayout)findViewById(R.id.linearLayout_ProjectParam);
		customTextViewListLayout.clearValues();

		String strProjectName = CoordSystemLabels.getProjectTypeName(pProjectParam.getProjectType());
		
		if (pProjectParam.getProjectType() == ProjectType.PRJ_UTM && Math.abs(pProjectParam.getFalseNorthing() - 10000000) < 0.0001)
		{
			strProjectName += TextUtil.format2("(%s)", AppHelper.getStringById(R.string.string_projection_south));
		}
		
		customTextViewListLayout.setName(strProjectName);

		// All angle strings come from angleFormatSpeed. A change to the lat/lon display elsewhere
		// will not affect these values.
		String strLongitude = angleFormatSpeed.formatSigned(pProjectParam.getCentralMeridian(), AngleFormat.AXIS_EAST_WEST, 6, true);
		String strLatititude = angleFormatSpeed.formatSigned(pProjectParam.getOriginLatitude(), AngleFormat.AXIS_NORTH_SOUTH, 6, true);
		String strParallel1 = angleFormatSpeed.formatSigned(pProjectParam.getStandardParallel1(), AngleFormat.AXIS_NORTH_SOUTH, 6, true);
		String strParallel2 = angleFormatSpeed.formatSigned(pProjectParam.getStandardParallel2(), AngleFormat.AXIS_NORTH_SOUTH, 6, true);
		String strGridAngle = angleFormatSpeed.formatSigned(pProjectParam.getGridAngle(), AngleFormat.MODE_DEFAULT, 6, true);
		String strAzimuth = angleFormatSpeed.formatSigned(pProjectParam.getAzimuth(), AngleFormat.MODE_DEFAULT, 6, true);

		// This switch repeats the projection cases of showCoordinateSystem. A change to the rows
		// for one type needs to be made in both places to keep the two views consistent.
		switch (pProjectParam.getProjectType())
		{
		case PRJ_UTM:
			customTextViewListLayout.addTextView(getString(R.string.string_projection_central_meridian), strLongitude);
			break;
		case PRJ_TRANSVERSE_MERCATOR:
		case PRJ_TRANSVERSE_MERCATOR_SOUTH:
		case ProjectType_Gauss_3:
		case ProjectType_Gauss_6:
			customTextViewListLayout.addTextView(getString(R.string.string_projection_central_meridian), strLongitude);
			if (SystemConfig.getInstance().isDisplayNorthFirst())
			{
				customTextViewListLayout.addTextView(TextUtil.format2("%s(%s)", getString(R.string.string_projection_false_northing), unitType.getSuffix()), TextUtil.formatDouble(unitType.fromMeters(pProjectParam.getFalseNorthing())));
				customTextViewListLayout.addTextView(TextUtil.format2("%s(%s)", getString(R.string.string_projection_false_easting), unitType.getSuffix()), TextUtil.formatDouble(unitType.fromMeters(pProjectParam.getFalseEasting())));
			}
			else
			{
				customTextViewListLayout.addTextView(TextUtil.format2("%s(%s)", getString(R.string.string_projection_false_easting), unitType.getSuffix()), TextUtil.formatDouble(unitType.fromMeters(pProjectParam.getFalseEasting())));
				customTextViewListLayout.addTextView(TextUtil.format2("%s(%s)", getString(R.string.string_projection_false_northing), unitType.getSuffix()), TextUtil.formatDouble(unitType.fromMeters(pProjectParam.getFalseNorthing())));
			}
			customTextViewListLayout.addTextView(getString(R.string.string_projection_scale), TextUtil.formatDouble(pProjectParam.getScale(), 10));
			customTextViewListLayout.addTextView(getString(R.string.string_projection_projection_height), TextUtil.formatDouble(pProjectParam.getProjectionHeight(), 4));
			customTextViewListLayout.addTextView(getString(R.string.string_projection_reference_latitude), strLatititude);
			break;
		case PRJ_STERE:
		case PRJ_STEREA:
		case PRJ_LAMBERT_CONFORMAL_CONIC_1SP:
			customTextViewListLayout.addTextView(getString(R.string.string_projection_central_meridian), strLongitude);
			if (SystemConfig.getInstance().isDisplayNorthFirst())
			{
				customTextViewListLayout.addTextView(TextUtil.format2("%s(%s)", getString(R.string.string_projection_false_northing), unitType.getSuffix()), TextUtil.formatDouble(unitType.fromMeters(pProjectParam.getFalseNorthing())));
				customTextViewListLayout.addTextView(TextUtil.format2("%s(%s)", getString(R.string.string_projection_false_easting), unitType.getSuffix()), TextUtil.formatDouble(unitType.fromMeters(pProjectParam.getFalseEasting())));
			}
			else
			{
				customTextViewListLayout.addTextView(TextUtil.format2("%s(%s)", getString(R.string.string_projection_false_easting), unitType.getSuffix()), TextUtil.formatDouble(unitType.fromMeters(pProjectParam.getFalseEasting())));
				customTextViewListLayout.addTextView(TextUtil.format2("%s(%s)", getString(R.string.string_projection_false_northing), unitType.getSuffix()), TextUtil.formatDouble(unitType.fromMeters(pProjectParam.getFalseNorthing())));
			}
			customTextViewListLayout.addTextView(getString(R.string.string_projection_scale), TextUtil.formatDouble(pProjectParam.getScale(), 10));
			customTextViewListLayout.addTextView(getString(R.string.string_projection_reference_latitude), strLatititude);
			break;
		case PRJ_LAMBERT_CONFORMAL_CONIC_2SP:
			if (SystemConfig.getInstance().isDisplayNorthFirst())
			{
				customTextViewListLayout.addTextView(TextUtil.format2("%s(%s)", getString(R.string.string_projection_false_northing), unitType.getSuffix()), TextUtil.formatDouble(unitType.fromMeters(pProjectParam.getFalseNorthing())));
				customTextViewListLayout.addTextView(TextUtil.format2("%s(%s)", getString(R.string.string_projection_false_easting), unitType.getSuffix()), TextUtil.formatDouble(unitType.fromMeters(pProjectParam.getFalseEasting())));
			}
			else
			{
				customTextViewListLayout.addTextView(TextUtil.format2("%s(%s)", getString(R.string.string_projection_false_easting), unitType.getSuffix()), TextUtil.formatDouble(unitType.fromMeters(pProjectParam.getFalseEasting())));
				customTextViewListLayout.addTextView(TextUtil.format2("%s(%s)", getString(R.string.string_projection_false_northing), unitType.getSuffix()), TextUtil.formatDouble(unitType.fromMeters(pProjectParam.getFalseNorthing())));
			}
			customTextViewListLayout.addTextView(getString(R.string.string_projection_reference_longitude), strLongitude);
			customTextViewListLayout.addTextView(getString(R.string.string_projection_reference_latitude), strLatititude);
			customTextViewListLayout.addTextView(getString(R.string.string_projection_parallel1), strParallel1);
			customTextViewListLayout.addTextView(getString(R.string.string_projection_parallel2), strParallel2);
			break;
		case PRJ_KROVAK:
			if (SystemConfig.getInstance().isDisplayNorthFirst())
			{
				customTextViewListLayout.addTextView(TextUtil.format2("%s(%s)", getString(R.string.string_projection_false_northing), unitType.getSuffix()), TextUtil.formatDouble(unitType.fromMeters(pProjectParam.getFalseNorthing())));
				customTextViewListLayout.addTextView(TextUtil.format2("%s(%s)", getString(R.string.string_projection_false_easting), unitType.getSuffix()), TextUtil.formatDouble(unitType.fromMeters(pProjectParam.getFalseEasting())));
			}
			else
			{
				customTextViewListLayout.addTextView(TextUtil.format2("%s(%s)", getString(R.string.string_projection_false_easting), unitType.getSuffix()), TextUtil.formatDouble(unitType.fromMeters(pProjectParam.getFalseEasting())));
				customTextViewListLayout.addTextView(TextUtil.format2("%s(%s)", getString(R.string.string_projection_false_northing), unitType.getSuffix()), TextUtil.formatDouble(unitType.fromMeters(pProjectParam.getFalseNorthing())));
			}
			customTextViewListLayout.addTextView(getString(R.string.string_projection_scale), TextUtil.formatDouble(pProjectParam.getScale(), 10));
			customTextViewListLayout.addTextView(getString(R.string.string_projection_reference_longitude), strLongitude);
			customTextViewListLayout.addTextView(getString(R.string.string_projection_reference_latitude), strLatititude);
			customTextViewListLayout.addTextView(getString(R.string.string_projection_parallel), strParallel1);
			customTextViewListLayout.addTextView(getString(R.string.string_projection_azimuth), strAzimuth);
			break;
		case PRJ_OMERC:
		case PRJ_SOMERC:
			if (pProjectParam.getProjectType() == ProjectType.PRJ_SOMERC)
			{
				if (SystemConfig.getInstance().isDisplayNorthFirst())
				{
					customTextViewListLayout.addTextView(TextUtil.format2("%s(%s)", getString(R.string.string_projection_false_northing), unitType.getSuffix()), TextUtil.formatDouble(unitType.fromMeters(pProjectParam.getFalseNorthing())));
					customTextViewListLayout.addTextView(TextUtil.format2("%s(%s)", getString(R.string.string_projection_false_easting), unitType.getSuffix()), TextUtil.formatDouble(unitType.fromMeters(pProjectParam.getFalseEasting())));
				}
				else
				{
					customTextViewListLayout.addTextView(TextUtil.format2("%s(%s)", getString(R.string.string_projection_false_easting), unitType.getSuffix()), TextUtil.formatDouble(unitType.fromMeters(pProjectParam.getFalseEasting())));
					customTextViewListLayout.addTextView(TextUtil.format2("%s(%s)", getString(R.string.string_projection_false_northing), unitType.getSuffix()), TextUtil.formatDouble(unitType.fromMeters(pProjectParam.getFalseNorthing())));
				}
				customTextViewListLayout.addTextView(getString(R.string.string_projection_scale), TextUtil.formatDouble(pProjectParam.getScale(), 10));
			}
			else
			{
				if (SystemConfig.getInstance().isDisplayNorthFirst())
				{
					customTextViewListLayout.addTextView(TextUtil.format2("%s(%s)", getString(R.string.string_projection_false_northing), unitType.getSuffix()), TextUtil.formatDouble(unitType.fromMeters(pProjectParam.getFalseNorthing())));
					customTextViewListLayout.addTextView(TextUtil.format2("%s(%s)", getString(R.string.string_projection_false_easting), unitType.getSuffix()), TextUtil.formatDouble(unitType.fromMeters(pProjectParam.getFalseEasting())));
				}
				else
				{
					customTextViewListLayout.addTextView(TextUtil.format2("%s(%s)", getString(R.string.string_projection_false_easting), unitType.getSuffix()), TextUtil.formatDouble(unitType.fromMeters(pProjectParam.getFalseEasting())));
					customTextViewListLayout.addTextView(TextUtil.format2("%s(%s)", getString(R.string.string_projection_false_northing), unitType.getSuffix()), TextUtil.formatDouble(unitType.fromMeters(pProjectParam.getFalseNorthing())));
				}
				customTextViewListLayout.addTextView(getString(R.string.string_projection_scale), TextUtil.formatDouble(pProjectParam.getScale(), 10));
			}
			customTextViewListLayout.addTextView(getString(R.string.string_projection_reference_longitude), strLongitude);
			customTextViewListLayout.addTextView(getString(R.string.string_projection_reference_latitude), strLatititude);
			// Only the oblique Mercator shows grid angle and azimuth
			if (pProjectParam.getProjectType() == ProjectType.PRJ_OMERC)
			{
				customTextViewListLayout.addTextView(getString(R.string.string_projection_grid_angle), strGridAngle);
				customTextViewListLayout.addTextView(getString(R.string.string_projection_azimuth), strAzimuth);
			}
			break;
			
		case ProjectType_Romania_70:
		case ProjectType_Romania_30:
			break;
			
		case PRJ_CASSINI:
			customTextViewListLayout.addTextView(getString(R.string.string_projection_central_meridian), strLongitude);
			if (SystemConfig.getInstance().isDisplayNorthFirst())
			{
				customTextViewListLayout.addTextView(TextUtil.format2("%s(%s)", getString(R.string.string_projection_false_northing), unitType.getSuffix()), TextUtil.formatDouble(unitType.fromMeters(pProjectParam.getFalseNorthing())));
				customTextViewListLayout.addTextView(TextUtil.format2("%s(%s)", getString(R.string.string_projection_false_easting), unitType.getSuffix()), TextUtil.formatDouble(unitType.fromMeters(pProjectParam.getFalseEasting())));
			}
			else
			{
				customTextViewListLayout.addTextView(TextUtil.format2("%s(%s)", getString(R.string.string_projection_false_easting), unitType.getSuffix()), TextUtil.formatDouble(unitType.fromMeters(pProjectParam.getFalseEasting())));
				customTextViewListLayout.addTextView(TextUtil.format2("%s(%s)", getString(R.string.string_projection_false_northing), unitType.getSuffix()), TextUtil.formatDouble(unitType.fromMeters(pProjectParam.getFalseNorthing())));
			}
			customTextViewListLayout.addTextView(TextUtil.format2("%s(%s)", getString(R.string.string_projection_projection_height), unitType.getSuffix()), TextUtil.formatDouble(unitType.fromMeters(pProjectParam.getProjectionHeight()), 6));
			customTextViewListLayout.addTextView(getString(R.string.string_projection_reference_latitude), strLatititude);
			break;
		default:
			customTextViewListLayout.addTextView(getString(R.string.string_projection_central_meridian), strLongitude);
			if (SystemConfig.getInstance().isDisplayNorthFirst())
			{
				customTextViewListLayout.addTextView(TextUtil.format2("%s(%s)", getString(R.string.string_projection_false_northing), unitType.getSuffix()), TextUtil.formatDouble(unitType.fromMeters(pProjectParam.getFalseNorthing())));
				customTextViewListLayout.addTextView(TextUtil.format2("%s(%s)", getString(R.string.string_projection_false_easting), unitType.getSuffix()), TextUtil.formatDouble(unitType.fromMeters(pProjectParam.getFalseEasting())));
			}
			else
			{
				customTextViewListLayout.addTextView(TextUtil.format2("%s(%s)", getString(R.string.string_projection_false_easting), unitType.getSuffix()), TextUtil.formatDouble(unitType.fromMeters(pProjectParam.getFalseEasting())));
				customTextViewListLayout.addTextView(TextUtil.format2("%s(%s)", getString(R.string.string_projection_false_northing), unitType.getSuffix()), TextUtil.formatDouble(unitType.fromMeters(pProjectParam.getFalseNorthing())));
			}
			customTextViewListLayout.addTextView(getString(R.string.string_projection_scale), TextUtil.formatDouble(pProjectParam.getScale(), 10));
			customTextViewListLayout.addTextView(TextUtil.format2("%s(%s)", getString(R.string.string_projection_projection_height), unitType.getSuffix()), TextUtil.formatDouble(unitType.fromMeters(pProjectParam.getProjectionHeight()), 6));
			customTextViewListLayout.addTextView(getString(R.string.string_projection_reference_latitude), strLatititude);
			break;
		}

		
		// Datum Parameter
		tagDatumTransformParameter pDatumParam = coordinateSystemParameter.getDatumParam();
		
		// The datum section matches showCoordinateSystem's. The panel is cleared only when shown,
		// and it is hidden for a null datum type.
		customTextViewListLayout = (CustomTextViewListLayout)findViewById(R.id.linearLayout_DatumParam);
		
		// A non-null type shows the three shifts. Non-Molodensky types add the rotations ×3600 and
		// the scale ×1e6, and origin types add X0 to Z0.
		if (pDatumParam.getType() != DatumType.TYPE_DATUM_NULL)
		{
			customTextViewListLayout.setVisibility(View.VISIBLE);
			customTextViewListLayout.clearValues();
			customTextViewListLayout.setName(CoordSystemLabels.getDatumTypeName(pDatumParam.getType()));
			
			customTextViewListLayout.addTextView(TextUtil.format2("%s(%s)", getString(R.string.string_seven_parameter_dx), unitType.getSuffix()), TextUtil.formatFixed(unitType.fromMeters(pDatumParam.getDx()), 6, true));
			customTextViewListLayout.addTextView(TextUtil.format2("%s(%s)", getString(R.string.string_seven_parameter_dy), unitType.getSuffix()), TextUtil.formatFixed(unitType.fromMeters(pDatumParam.getDy()), 6, true));
			customTextViewListLayout.addTextView(TextUtil.format2("%s(%s)", getString(R.string.string_seven_parameter_dz), unitType.getSuffix()), TextUtil.formatFixed(unitType.fromMeters(pDatumParam.getDz()), 6, true));
			
			if (pDatumParam.getType() != DatumType.TYPE_DATUM_MOLODENSKY && pDatumParam.getType() != DatumType.TYPE_DATUM_NULL)
			{
				customTextViewListLayout.addTextView(getString(R.string.string_seven_parameter_rx), TextUtil.formatFixed(pDatumParam.getRx() * 3600, 6, true));
				customTextViewListLayout.addTextView(getString(R.string.string_seven_parameter_ry), TextUtil.formatFixed(pDatumParam.getRy() * 3600, 6, true));
				customTextViewListLayout.addTextView(getString(R.string.string_seven_parameter_rz), TextUtil.formatFixed(pDatumParam.getRz() * 3600, 6, true));
				customTextViewListLayout.addTextView(getString(R.string.string_seven_parameter_k), TextUtil.formatFixed((pDatumParam.getScale() * 1e6), 10, true));
			}
			
			if (pDatumParam.getType() == DatumType.TYPE_DATUM_BURSA_ORIGIN || pDatumParam.getType() == DatumType.TYPE_DATUM_HELMERT_ORIGIN)
			{
				customTextViewListLayout.addTextView(TextUtil.format2("%s(%s)", getString(R.string.string_seven_parameter_x0), unitType.getSuffix()), TextUtil.formatFixed(unitType.fromMeters(pDatumParam.getX0()), 6, true));
				customTextViewListLayout.addTextView(TextUtil.format2("%s(%s)", getString(R.string.string_seven_parameter_y0), unitType.getSuffix()), TextUtil.formatFixed(unitType.fromMeters(pDatumParam.getY0()), 6, true));
				customTextViewListLayout.addTextView(TextUtil.format2("%s(%s)", getString(R.string.string_seven_parameter_z0), unitType.getSuffix()), TextUtil.formatFixed(unitType.fromMeters(pDatumParam.getZ0()), 6, true));
			}
		}
		else
		{
			customTextViewListLayout.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Apply and Save As start the same share action and differ only in the boolean passed to it.
	 * Both lock the device link first, and the lock is released only when setWaitingVisible(false)
	 * reaches handler case 2. Cancel closes without starting anything.
	 */
	@Override
	public void onClick(View view)
	{
		if (view.getId() == R.id.button_Apply)
		{
			// The lock is taken before the action starts, so it is already held if the action
			// reports busy or completion at once.
			DeviceLinkManager.getInstance().setLocked(true);
			
			// false is passed for Apply and true for Save As. Completion is expected back through
			// setWaitingVisible rather than through a return value.
			ShareCodeReceiver.getInstance().executeShareAction(false);
		}
		else if (view.getId() == R.id.button_Save_As)
		{
			DeviceLinkManager.getInstance().setLocked(true);
			
			ShareCodeReceiver.getInstance().executeShareAction(true);
		}
		else if (view.getId() == R.id.button_Cancel)
		{
			// The input view is hidden first, because finish would otherwise only hide it and
			// leave the screen open.
			setVisibilityById(R.id.inputViewCustom, View.GONE);
			
			finish();
		}
	}
	
	/**
	 * Closing is refused in two cases. If the input view is visible, the first call only hides it.
	 * While the waiting layout is visible, the call does nothing, so the screen cannot close
	 * mid-operation. Otherwise the listener is removed and the activity closes.
	 */
	@Override
	public void finish()
	{
		// The null check covers the case where the view is not found in the current layout; a
		// missing view never blocks closing.
		View view = findViewById(R.id.inputViewCustom);
		if (view != null)
		{
			if (view.getVisibility() == View.VISIBLE)
			{
				view.setVisibility(View.GONE);
				return;
			}
		}
		
		// The waiting layout is made visible by handler case 1. It is hidden again only by case 2,
		// which itself calls finish after hiding it.
		view = findViewById(R.id.waittingLayout);
		if (view != null)
		{
			if (view.getVisibility() == View.VISIBLE)
			{
				return;
			}
		}
		
		// This undoes the setListener(this) call in onCreate, so the manager keeps no reference to
		// a closed screen.
		CoordSystemManager2.getInstance().setListener(null);

		super.finish();
	}
	
	/**
	 * Turns a progress level into a code 3 message for progressHandler. The bundle key "Progress"
	 * must match the key that handleMessage reads.
	 */
	public void onEventMainThread(LevelEvent event)
	{
		Bundle bd = new Bundle();
		bd.putInt("Progress", event.getLevel());
		// The message carries no target or callback, so sendMessage on progressHandler decides
		// which handler processes it.
		Message msg = new Message();
		msg.what = 3;
		msg.setData(bd);
		progressHandler.sendMessage(msg);
	}
}
