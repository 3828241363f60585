/*
 * Lets the user enter or pick a point's north, east and elevation, then stakes it against the
 * current road and shows the mileage, offset, direction, design height and cut or fill against the
 * cross-section. A point arrives by typing, by picking it from the point library or the map, by a
 * survey screen result, or by a live position or total-station reading. onActivityResult and the
 * two public fill methods write it into the point summary and the three edit fields and then call
 * updateStakeResult; typing calls it too. The boolean selectPointMode picks whether the edit
 * fields or the summary values are visible, and waitingForLocation links a device-survey tap to
 * the later fill call.
 */
package com.melvilor.survey.road;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.alpha.surpro.R;
import com.melvilor.base.AngleFormat;
import com.melvilor.base.AppHelper;
import com.melvilor.base.CommonV4Fragment;
import com.melvilor.base.MileageType;
import com.melvilor.base.TextUtil;
import com.melvilor.base.UnitType;
import com.melvilor.base.widget.CustomEditTextLayout;
import com.melvilor.base.widget.CustomInputView;
import com.melvilor.base.widget.CustomTextViewListLayout;
import com.melvilor.coordconvert.tagNEhCoord;
import com.melvilor.device.command.DeviceLinkManager;
import com.melvilor.device.location.LiveLocationCache;
import com.melvilor.device.location.SurveyPointLocator;
import com.melvilor.device.tps.command.SurveyModeManager;
import com.melvilor.lineroadlib.ErrorType;
import com.melvilor.lineroadlib.tagCrossSectionItem;
import com.melvilor.lineroadlib.tagSectionStakeResult;
import com.melvilor.lineroadlib.tagStakeResult;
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
import survey.geometry.PolarObservation;

public class RoadCheckInputCoordinateFragment extends CommonV4Fragment
{
    /**
     * Set when a device-survey tap is made in selectPointMode outside read-only mode; the first of
     * fillFromDeviceLocation or fillFromLocationSource to run clears it and uses the reading, and
     * while it is false both fill methods do nothing.
     */
    private boolean     waitingForLocation = false;

    /**
     * When true the three edit fields are shown and the summary values hidden, and typing restakes
     * the point; when false it is the other way round and typing does not restake. It is forced
     * true in read-only mode, otherwise it is loaded from and saved back to SoftwareSettings.
     */
    private boolean     selectPointMode = false;

    /**
     * Road model used for every stake calculation; defaults to the shared StakeRoadManager
     * instance and can be replaced through setRoadLineCalc.
     */
    private StakeRoadManager    roadLineCalc = null;

    /**
     * Read-only mode follows the system config flag: the mode toggle is disabled, and
     * device-survey taps always open a survey screen.
     */
    private boolean isReadOnlyMode() {
        return SystemConfig.getInstance().hasAutoSurveyAzimuth();
    }

    public RoadCheckInputCoordinateFragment()
    {
        roadLineCalc = StakeRoadManager.getInstance();
    }

    /**
     * 根据输入数据，获取放样结果数据并显示点位
     */
    private void updateStakeResult()
    {
        if (rootView == null)
        {
            return;
        }

        CustomTextViewListLayout stakeResultLayout = (CustomTextViewListLayout) rootView.findViewById(R.id.viewListLayout_Result);

        if (stakeResultLayout == null)
        {
            return;
        }

        stakeResultLayout.clearValues();

        if (this.getTextValue(R.id.editText_North).isEmpty() || this.getTextValue(R.id.editText_East).isEmpty())
        {
            stakeResultLayout.setVisibility(View.GONE);
            return;
        }

        double elevation = this.getDistanceValue(R.id.editText_Elevation);

        tagStakeResult stakeResult = new tagStakeResult();
        if (ErrorType.SUCCEED != roadLineCalc.stakeCalculate(getDistanceValue(R.id.editText_North), getDistanceValue(R.id.editText_East), elevation, stakeResult))
        {
            stakeResultLayout.setVisibility(View.GONE);
            return;
        }
        stakeResultLayout.setVisibility(View.VISIBLE);

        stakeResultLayout.clearValues();

        String strDoubleMileage = "";
        // A mileage that occurs twice on the road gets a bracketed tag after it, chosen by
        // isAfterMileage, so the two matching stations can be told apart.
        if (roadLineCalc.isDoubleMileage(stakeResult.getMileage()))
        {
            strDoubleMileage = TextUtil.format2("[%s]", stakeResult.isAfterMileage() ? AppHelper.getStringById(R.string.string_mileage_back) : AppHelper.getStringById(R.string.string_mileage_front));
        }

        UnitType    lengthUnit = ProjectManager.getInstance().getLengthUnit();
        AngleFormat angleFormat = ProjectManager.getInstance().getAngleFormat();

        MileageType mileageType = SystemConfig.getInstance().getMileageType();
        stakeResultLayout.addTextView(AppHelper.getStringById(R.string.string_display_bar_mileage), TextUtil.format2("%s%s", mileageType.format(stakeResult.getMileage()), strDoubleMileage));
        stakeResultLayout.addTextView(AppHelper.getStringById(R.string.string_display_bar_offset), TextUtil.formatDouble(lengthUnit.fromMeters(stakeResult.getOffset())));
        stakeResultLayout.addTextView(AppHelper.getStringById(R.string.string_road_direction), angleFormat.formatWithMode(stakeResult.getLineAzimuth()));

        // 绘制断面
        DrawCrossSectionItemView itemView = (DrawCrossSectionItemView)rootView.findViewById(R.id.sectionItemView);

        // The stored section for this mileage is used when there is one, with its node types
        // reset; otherwise the road builds one from the mileage, elevation and offset.
        tagCrossSectionItem     sectionItem = roadLineCalc.getCrossSectionItemByMileage(stakeResult.getMileage(), stakeResult.isAfterMileage());
        if(sectionItem == null)
        {
            // 没有断面时，生成默认断面
            sectionItem = roadLineCalc.getRoadCrossSectionItem(stakeResult.getMileage(), stakeResult.isAfterMileage(), elevation, stakeResult.getOffset());
        }
        else
        {
            sectionItem.resetNodeType();
        }
        itemView.setDisplayText(true);
        itemView.setCrossSectionItem(sectionItem);

        // 显示断面差
        if ((sectionItem == null) || (sectionItem.getSectionCount() < 2))
        {
            itemView.setVisibility(View.GONE);

            double designHeightTem = roadLineCalc.getVtcSectionDesignHeight(stakeResult.getMileage(), stakeResult.isAfterMileage());

            stakeResultLayout.addTextView(this.getString(R.string.string_display_bar_design_height), TextUtil.formatDouble(lengthUnit.fromMeters(designHeightTem)));

            stakeResultLayout.addTextView(AppHelper.getStringById(R.string.string_display_bar_height_diff), TextUtil.formatDouble(lengthUnit.fromMeters(designHeightTem - elevation)));
        }
        else
        {
            itemView.setVisibility(View.VISIBLE);

            // 显示设计高
            double designHeightTem = roadLineCalc.getVtcSectionDesignHeight(stakeResult.getMileage(), stakeResult.isAfterMileage());

            stakeResultLayout.addTextView(this.getString(R.string.string_display_bar_road_design_height), TextUtil.formatDouble(lengthUnit.fromMeters(designHeightTem)));

            // 显示超欠高
            tagSectionStakeResult delataHeightResult = new tagSectionStakeResult();
            // The section result gives the design height at this offset and the signed up, fill
            // and right differences shown below.
            sectionItem.stakeCalculate(stakeResult.getOffset(), elevation, delataHeightResult);

            stakeResultLayout.addTextView(AppHelper.getStringById(R.string.string_display_bar_design_height), TextUtil.formatDouble(lengthUnit.fromMeters(delataHeightResult.getDesignHeight())));

            // The sign selects the direction label and the absolute value is printed: a vertical
            // difference of -0.15 is shown under the downward label as 0.15.
            stakeResultLayout.addTextView(this.getString(R.string.string_display_bar_to_section),
                    TextUtil.format2("[%s]%s",
                            this.getString(delataHeightResult.getDetalUp() < 0.0 ? R.string.string_display_bar_to_down_move : R.string.string_display_bar_to_up_move),
                            TextUtil.formatDouble(lengthUnit.fromMeters(Math.abs(delataHeightResult.getDetalUp())))));

            // Fill and right lines appear only when the matching index is above zero, and both use
            // the same slope-distance caption.
            if(delataHeightResult.getFillIndex() > 0)
            {
                stakeResultLayout.addTextView(this.getString(R.string.string_display_bar_to_slope_distance),
                        TextUtil.format2("[%s]%s",
                                this.getString(delataHeightResult.getDetalFill() < 0.0 ? R.string.string_display_bar_to_cut_less : R.string.string_display_bar_to_cut_more),
                                TextUtil.formatDouble(lengthUnit.fromMeters(Math.abs(delataHeightResult.getDetalFill())))));
            }

            if(delataHeightResult.getRightIndex() > 0)
            {
                stakeResultLayout.addTextView(this.getString(R.string.string_display_bar_to_slope_distance),
                        TextUtil.format2("[%s]%s",
                                this.getString(delataHeightResult.getDetalRight() < 0.0 ? R.string.string_display_bar_left_move : R.string.string_display_bar_right_move),
                                TextUtil.formatDouble(lengthUnit.fromMeters(Math.abs(delataHeightResult.getDetalRight())))));
            }

            // The coordinate object is used as a 2D point on the section drawing: its north holds
            // the elevation and its east the offset, which places the current point over the
            // profile.
            tagNEhCoord offsetHeight = new tagNEhCoord();
            offsetHeight.setNorth(elevation);
            offsetHeight.setEast(stakeResult.getOffset());
            itemView.setCurOffsetHeight(offsetHeight);
        }
    }

    /**
     * Links the three coordinate edit fields to the shared input view after the base class has
     * stored it; onCreateView calls this once the fields exist.
     */
    @Override
    public void setInputView(CustomInputView inputView)
    {
        super.setInputView(inputView);

        bindInputView(R.id.editText_North, inputView);
        bindInputView(R.id.editText_East, inputView);
        bindInputView(R.id.editText_Elevation, inputView);
    }

    /**
     * Handles results from the point library, the map picker and both survey screens, all started
     * with request code 2442 from the host activity. Only result code 998 with a data intent is
     * used.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == 998)
        {
            if (data != null)
            {
                tagNEhCoord inputCoord;
                // An ObjectID of zero or more is looked up in the project database, and an unknown
                // ID ends the handler with nothing changed; otherwise the raw coordinate extras
                // are read, each 0 when absent, and the point name stays empty.
                long lPointID = data.getLongExtra("ObjectID", -1L);
                String strPointName = "";
                if (lPointID >= 0)
                {
                    PointRecord3 point = ProjectDatabase.getInstance().getPoint(lPointID);
                    if (point == null)
                    {
                        return;
                    }

                    strPointName = point.name;
                    inputCoord = point.getNehCoord();
                }
                else
                {
                    inputCoord = new tagNEhCoord();
                    inputCoord.setNorth(data.getDoubleExtra("PointNorth", 0.000));
                    inputCoord.setEast(data.getDoubleExtra("PointEast", 0.000));
                    inputCoord.setHeight(data.getDoubleExtra("PointHeight", 0.000));

                }

                // 选择
                if (2442 == (requestCode & 0x0000FFFF))
                {
                    UnitType lengthUnit = ProjectManager.getInstance().getLengthUnit();

                    CustomTextViewListLayout pointLayout = rootView.findViewById(R.id.viewListLayoutPoint);
                    pointLayout.clearValues();

                    // The summary puts north first or east first depending on the config flag;
                    // name and elevation sit in the second column. The same layout is built in the
                    // two fill methods and as empty labels in setupInputViews.
                    if (SystemConfig.getInstance().isDisplayNorthFirst())
                    {
                        pointLayout.addDoubleTextView(TextUtil.format2("%s:%s", getString(R.string.string_northing), TextUtil.formatDouble(lengthUnit.fromMeters(inputCoord.getNorth()))), "",
                                TextUtil.format2("%s:%s", getString(R.string.string_name), strPointName), "");
                        pointLayout.addDoubleTextView(TextUtil.format2("%s:%s", getString(R.string.string_easting), TextUtil.formatDouble(lengthUnit.fromMeters(inputCoord.getEast()))), "",
                                TextUtil.format2("%s:%s", getString(R.string.string_elevation), TextUtil.formatDouble(lengthUnit.fromMeters(inputCoord.getHeight()))), "");
                    }
                    else
                    {
                        pointLayout.addDoubleTextView(TextUtil.format2("%s:%s", getString(R.string.string_easting), TextUtil.formatDouble(lengthUnit.fromMeters(inputCoord.getEast()))), "",
                                TextUtil.format2("%s:%s", getString(R.string.string_name), strPointName), "");
                        pointLayout.addDoubleTextView(TextUtil.format2("%s:%s", getString(R.string.string_northing), TextUtil.formatDouble(lengthUnit.fromMeters(inputCoord.getNorth()))), "",
                                TextUtil.format2("%s:%s", getString(R.string.string_elevation), TextUtil.formatDouble(lengthUnit.fromMeters(inputCoord.getHeight()))), "");
                    }

                    // Writing the edit fields also fires the text watcher, which restakes in
                    // selectPointMode, and the explicit call below covers the other mode.
                    setDistanceValue(R.id.editText_North, inputCoord.getNorth());
                    setDistanceValue(R.id.editText_East, inputCoord.getEast());
                    setDistanceValue(R.id.editText_Elevation, inputCoord.getHeight());

                    updateStakeResult();
                }
            }
        }
    }

    /**
     * The root view is kept between calls, so the listeners and entered values are set up only on
     * the first call and a recreated view returns the same instance.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState)
    {
        if (rootView != null)
        {
            return rootView;
        }

        rootView = inflater.inflate(R.layout.layout_road_check_input_coordinate, container, false);

        // Read-only mode forces selectPointMode on, which shows the edit fields, without touching
        // the saved setting.
        if (isReadOnlyMode()){
            selectPointMode = true;
        } else {
            this.selectPointMode = SoftwareSettings.getInstance().isSelectPointMode();
        }

        setupInputViews();

        setInputView(inputView);
        return rootView;
    }

    @Override
    public String getTitle()
    {
        return AppHelper.getStringById(R.string.string_check_type_coordinate);
    }

    /**
     * Needs rootView to be inflated. Sets up the point summary's buttons, its starting look and
     * the empty labels, then attaches one text watcher to all three coordinate fields.
     */
    public void setupInputViews()
    {
        {
            CustomTextViewListLayout pointLayout = (CustomTextViewListLayout) rootView.findViewById(R.id.viewListLayoutPoint);

            // Tapping the summary opens the point library in select mode; its result comes back
            // through onActivityResult.
            pointLayout.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // 选择点库
                    Intent intent = new Intent();
                    intent.putExtra("PointLibraryMode", PointMode.MODE_SELECT_POINT.getValue());
                    intent.setClass(getContext(), PointLibraryActivityV2.class);

                    getActivity().startActivityForResult(intent, 2442);
                }
            });

            // In read-only mode the right button opens the point library as well. Otherwise it
            // flips selectPointMode, saves it right away and repeats the icon and visibility
            // updates made below in setupInputViews, so both places must stay in step.
            pointLayout.setOnRightClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view) {
                    if (isReadOnlyMode()) {
                        Intent intent = new Intent();
                        intent.putExtra("PointLibraryMode", PointMode.MODE_SELECT_POINT.getValue());
                        intent.setClass(getContext(), PointLibraryActivityV2.class);

                        getActivity().startActivityForResult(intent, 2442);
                    } else {
                        selectPointMode = !selectPointMode;
                        SoftwareSettings.getInstance().setSelectPointMode(selectPointMode);
                        SoftwareSettings.getInstance().save();
                        CustomTextViewListLayout pointLayout = (CustomTextViewListLayout) rootView.findViewById(R.id.viewListLayoutPoint);
                        pointLayout.setRightBackground(selectPointMode ? R.drawable.icon_select : R.drawable.icon_edit);
                        pointLayout.setValueVisibility(selectPointMode ? View.GONE : View.VISIBLE);
                        setViewVisibility(R.id.editText_North, selectPointMode ? View.VISIBLE : View.GONE);
                        setViewVisibility(R.id.editText_East, selectPointMode ? View.VISIBLE : View.GONE);
                        setViewVisibility(R.id.editText_Elevation, selectPointMode ? View.VISIBLE : View.GONE);
                    }
                }
            });
            // 全站仪测点
            if(AppHelper.isTpsDevice())
            {
                pointLayout.setFuncBackground(R.drawable.icon_tps);
                pointLayout.setOnFuncClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        if (DeviceLinkManager.getInstance().checkOverTime(MenuType.MENU_TYPE_SURVEY_POINT_SURVEY_TPS))
                        {
                            return;
                        }

                        // Outside selectPointMode, or in read-only mode, a full survey screen is
                        // opened and its point comes back through onActivityResult. Otherwise only
                        // the flag is set and a distance measurement is started, and
                        // fillFromLocationSource later turns the observation into the point.
                        if (!selectPointMode || isReadOnlyMode())
                        {
                            Intent intent = new Intent();
                            intent.putExtra("ReturnSurveyPoint", true);
                            intent.setClass(getContext(), TpsPointSurveyActivity.class);

                            getActivity().startActivityForResult(intent, 2442);
                        }
                        else
                        {
                            // 测量输入点坐标
                            waitingForLocation = true;
                            SurveyModeManager.getInstance().startDistanceSurvey();
                        }
                    }
                });
            }
            else
            {
                pointLayout.setFuncBackground(R.drawable.icon_location);
                pointLayout.setOnFuncClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view) {
                        if (DeviceLinkManager.getInstance().checkOverTime(MenuType.MENU_TYPE_SURVEY_POINT_SURVEY_TEXT)) {
                            return;
                        }

                        // In selectPointMode outside read-only mode only the flag is set here,
                        // with no measurement started, and the next fillFromDeviceLocation call
                        // takes the current raw position.
                        if (!selectPointMode || isReadOnlyMode()) {
                            Intent intent = new Intent();
                            intent.putExtra("ReturnSurveyPoint", true);
                            intent.putExtra("SavePointPrompt", true);
                            intent.setClass(getContext(), TextPointSurveyActivity.class);

                            getActivity().startActivityForResult(intent, 2442);
                        } else {
                            // 测量输入点坐标
                            waitingForLocation = true;
                        }
                    }
                });
            }

            // The second function button opens the map in map-point-select mode, with its result
            // handled like the others.
            pointLayout.setFunc2Background(R.drawable.icon_menu_select_point);
            pointLayout.setOnFunc2ClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent();
                    intent.putExtra("SurveyWordModeId", WorkMode.WORK_MODE_SELECT_MAP_POINT.getCode());
                    intent.setClass(getContext(), MainCadStakeoutActivity_Map.class);

                    getActivity().startActivityForResult(intent, 2442);
                }
            });

            // Starting look for the current mode; read-only mode then overrides the right icon,
            // since its right button opens the library instead of toggling.
            pointLayout.setRightBackground(selectPointMode ? R.drawable.icon_select : R.drawable.icon_edit);
            pointLayout.setValueVisibility(selectPointMode ? View.GONE : View.VISIBLE);
            setViewVisibility(R.id.editText_North, selectPointMode ? View.VISIBLE : View.GONE);
            setViewVisibility(R.id.editText_East, selectPointMode ? View.VISIBLE : View.GONE);
            setViewVisibility(R.id.editText_Elevation, selectPointMode ? View.VISIBLE : View.GONE);
            if (isReadOnlyMode()) {
                pointLayout.setRightBackground(R.drawable.icon_list_select);
            }
            // The starting summary rows show labels with empty values in the order later filled by
            // onActivityResult and the fill methods.
            if (SystemConfig.getInstance().isDisplayNorthFirst())
            {
                pointLayout.addDoubleTextView(TextUtil.format2("%s:%s", getString(R.string.string_northing), ""), "", TextUtil.format2("%s:%s", getString(R.string.string_name), ""), "");
                pointLayout.addDoubleTextView(TextUtil.format2("%s:%s", getString(R.string.string_easting), ""), "", TextUtil.format2("%s:%s", getString(R.string.string_elevation), ""), "");
            }
            else
            {

                pointLayout.addDoubleTextView(TextUtil.format2("%s:%s", getString(R.string.string_easting), ""), "", TextUtil.format2("%s:%s", getString(R.string.string_name), ""), "");
                pointLayout.addDoubleTextView(TextUtil.format2("%s:%s", getString(R.string.string_northing), ""), "", TextUtil.format2("%s:%s", getString(R.string.string_elevation), ""), "");
            }
        }

        {
            // One watcher serves all three fields, and only onTextChanged acts: each keystroke
            // restakes the point, but only in selectPointMode, when the fields are visible.
            TextWatcher inputChangeListener = new TextWatcher()
            {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2)
                {
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2)
                {
                    if (selectPointMode)
                    {
                        updateStakeResult();
                    }
                }

                @Override
                public void afterTextChanged(Editable editable)
                {

                }
            };

            CustomEditTextLayout north = (CustomEditTextLayout) rootView.findViewById(R.id.editText_North);
            north.addTextChangedListener(inputChangeListener);
            CustomEditTextLayout east = (CustomEditTextLayout) rootView.findViewById(R.id.editText_East);
            east.addTextChangedListener(inputChangeListener);
            CustomEditTextLayout height = (CustomEditTextLayout) rootView.findViewById(R.id.editText_Elevation);
            height.addTextChangedListener(inputChangeListener);
        }
    }

    /**
     * Returns true in every case, since missing or unusable coordinates just hide the results in
     * updateStakeResult.
     */
    @Override
    public boolean isInputValid()
    {
        return true;
    }

    @Override
    public void loadData()
    {
    }

    /**
     * Replaces the road model; takes effect from the next updateStakeResult call and does not
     * redraw the results already shown.
     */
    public void setRoadLineCalc(StakeRoadManager calc)
    {
        roadLineCalc = calc;
    }

    // 使用当前定位坐标填充输入点
    public void fillFromDeviceLocation()
    {
        if (waitingForLocation)
        {
            waitingForLocation = false;

            tagNEhCoord neh = LiveLocationCache.getInstance().getRawCoord();
            if (neh != null)
            {
                UnitType lengthUnit = ProjectManager.getInstance().getLengthUnit();

                CustomTextViewListLayout pointLayout = rootView.findViewById(R.id.viewListLayoutPoint);
                pointLayout.clearValues();
                if (SystemConfig.getInstance().isDisplayNorthFirst())
                {
                    pointLayout.addDoubleTextView(TextUtil.format2("%s:%s", getString(R.string.string_northing), TextUtil.formatDouble(lengthUnit.fromMeters(neh.getNorth()))), "",
                            TextUtil.format2("%s:%s", getString(R.string.string_name), ""), "");
                    pointLayout.addDoubleTextView(TextUtil.format2("%s:%s", getString(R.string.string_easting), TextUtil.formatDouble(lengthUnit.fromMeters(neh.getEast()))), "",
                            TextUtil.format2("%s:%s", getString(R.string.string_elevation), TextUtil.formatDouble(lengthUnit.fromMeters(neh.getHeight()))), "");
                }
                else
                {
                    pointLayout.addDoubleTextView(TextUtil.format2("%s:%s", getString(R.string.string_easting), TextUtil.formatDouble(lengthUnit.fromMeters(neh.getEast()))), "",
                            TextUtil.format2("%s:%s", getString(R.string.string_name), ""), "");
                    pointLayout.addDoubleTextView(TextUtil.format2("%s:%s", getString(R.string.string_northing), TextUtil.formatDouble(lengthUnit.fromMeters(neh.getNorth()))), "",
                            TextUtil.format2("%s:%s", getString(R.string.string_elevation), TextUtil.formatDouble(lengthUnit.fromMeters(neh.getHeight()))), "");
                }

                // Writing the fields is followed by an explicit restake, as in onActivityResult.
                setDistanceValue(R.id.editText_North, neh.getNorth());
                setDistanceValue(R.id.editText_East, neh.getEast());
                setDistanceValue(R.id.editText_Elevation, neh.getHeight());

                updateStakeResult();
            }
        }
    }

    // 根据全站仪观测数据填充输入点
    public void fillFromLocationSource(PolarObservation observation)
    {
        if (waitingForLocation)
        {
            waitingForLocation = false;

            tagNEhCoord neh = SurveyPointLocator.getInstance().measureDistance(observation);
            if (neh != null)
            {
                UnitType lengthUnit = ProjectManager.getInstance().getLengthUnit();

                CustomTextViewListLayout pointLayout = rootView.findViewById(R.id.viewListLayoutPoint);
                pointLayout.clearValues();
                if (SystemConfig.getInstance().isDisplayNorthFirst())
                {
                    pointLayout.addDoubleTextView(TextUtil.format2("%s:%s", getString(R.string.string_northing), TextUtil.formatDouble(lengthUnit.fromMeters(neh.getNorth()))), "",
                            TextUtil.format2("%s:%s", getString(R.string.string_name), ""), "");
                    pointLayout.addDoubleTextView(TextUtil.format2("%s:%s", getString(R.string.string_easting), TextUtil.formatDouble(lengthUnit.fromMeters(neh.getEast()))), "",
                            TextUtil.format2("%s:%s", getString(R.string.string_elevation), TextUtil.formatDouble(lengthUnit.fromMeters(neh.getHeight()))), "");
                }
                else
                {
                    pointLayout.addDoubleTextView(TextUtil.format2("%s:%s", getString(R.string.string_easting), TextUtil.formatDouble(lengthUnit.fromMeters(neh.getEast()))), "",
                            TextUtil.format2("%s:%s", getString(R.string.string_name), ""), "");
                    pointLayout.addDoubleTextView(TextUtil.format2("%s:%s", getString(R.string.string_northing), TextUtil.formatDouble(lengthUnit.fromMeters(neh.getNorth()))), "",
                            TextUtil.format2("%s:%s", getString(R.string.string_elevation), TextUtil.formatDouble(lengthUnit.fromMeters(neh.getHeight()))), "");
                }

                // The computed coordinate goes into the fields, then the point is restaked at once
                // whatever the mode.
                setDistanceValue(R.id.editText_North, neh.getNorth());
                setDistanceValue(R.id.editText_East, neh.getEast());
                setDistanceValue(R.id.editText_Elevation, neh.getHeight());

                updateStakeResult();
            }
        }
    }
}
