/*
 * Computes evenly spaced points on the straight line between a start point and an end point, shows
 * their coordinates and distances from the start, and saves them as calculated points. The two end
 * points are filled from several sources: typed coordinates, a point library pick, a map pick, a
 * survey activity result, or a survey observation delivered later through an event. Each source
 * writes into the `startPoint` and `endPoint` fields, and `refreshPointInfo` redraws them.
 * `calculatePoints` fills `resultPoints`. Saving reruns the calculation, asks
 * `InputPointInfoActivity` for a name and code, and then `onActivityResult` writes one database
 * record and raw-data lines per point. `finish` persists the two measure-point flags that choose
 * typed entry versus summary display.
 */
package com.melvilor.tools;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;

import com.alpha.surpro.R;
import com.melvilor.base.AppHelper;
import com.melvilor.base.CommonEventBaseActivity;
import com.melvilor.base.InputPointInfoActivity;
import com.melvilor.base.PointType;
import com.melvilor.base.TextUtil;
import com.melvilor.base.UnitType;
import com.melvilor.base.widget.CustomInputView;
import com.melvilor.base.widget.CustomTextViewListLayout;
import com.melvilor.coordconvert.CoordType;
import com.melvilor.coordconvert.tagBLHCoord;
import com.melvilor.coordconvert.tagNEhCoord;
import com.melvilor.device.command.DeviceLinkManager;
import com.melvilor.device.location.LiveLocationCache;
import com.melvilor.device.location.SurveyPointLocator;
import com.melvilor.device.tps.command.SurveyModeManager;
import com.melvilor.project.ProjectManager;
import com.melvilor.project.config.PointSurveyConfig;
import com.melvilor.project.data.PointLibraryActivityV2;
import com.melvilor.project.data.PointMode;
import com.melvilor.project.data.ProjectDatabase;
import com.melvilor.project.data.RawDataWriter;
import com.melvilor.project.data.StakeoutPointManager;
import com.melvilor.setting.coordsystem.CoordSystemManager2;
import com.melvilor.software.settings.SoftwareSettings;
import com.melvilor.software.settings.SystemConfig;
import com.melvilor.splash.MenuType;
import com.melvilor.survey.MainCadStakeoutActivity_Map;
import com.melvilor.survey.WorkMode;
import com.melvilor.survey.record.CalculateRecord;
import com.melvilor.survey.record.CalculateType;
import com.melvilor.survey.record.PointRecord3;
import com.melvilor.survey.record.TextPointSurveyActivity;
import com.melvilor.survey.record.TpsPointSurveyActivity;

import app.cad.entity.PointEntity;
import app.event.DisconnectEvent;
import app.event.StationEvent;

import java.util.ArrayList;
import java.util.Calendar;

public class ToolsEqualPointCalculateActivity extends CommonEventBaseActivity {

    /**
     * Interior points from the most recent `calculatePoints` call, holding `count - 1` entries.
     * The list is emptied at the start of every calculation, so a failed calculation leaves it
     * empty and `saveResultPoints` then stops before prompting. The save result handler reads it
     * by index to number the records.
     */
    ArrayList<PointEntity>	resultPoints = new ArrayList<>();

    // 开始测站为测量点
    private boolean         startMeasurePoint = false;

    // 结束测站为测量点
    private boolean         endMeasurePoint = false;
    
    //是否返回到测量主界面
    private boolean         returnSurveyMode = false;
    
    /**
     * The x field holds north, y holds east and z holds height; `onActivityResult` and the event
     * handlers map `getNorth`/`getEast`/`getHeight` in that order. A fresh entity is treated as
     * unset by `refreshPointInfo` when its plan coordinates sum to no more than 0.0001 in absolute
     * value.
     */
    private PointEntity startPoint = new PointEntity();
    private PointEntity endPoint   = new PointEntity();
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 设置内容视图
        setContentView(R.layout.activity_tools_equal_point_calculate);

        // Read only when the extra exists. When true, `setupViews` leaves the map-selection button
        // unwired on both rows.
        if (getIntent().hasExtra("ReturnToSurveyMain")) {
        	returnSurveyMode = getIntent().getBooleanExtra("ReturnToSurveyMain", false);
        }

        // Done before `setupViews` and repeated in the same order in `onConfigurationChanged`, so
        // both layouts are prepared identically before the listeners and values are applied.
        exchangeViewsById(R.id.editText_StartNorth, R.id.editText_StartEast);
        exchangeViewsById(R.id.editText_EndNorth, R.id.editText_EndEast);
        
        // When `isDeviceConnected` is true, both rows start in the edit-box mode regardless of the
        // stored preference. Otherwise the choices saved by `finish` on the last exit are
        // restored.
        if (isDeviceConnected()) {
        	endMeasurePoint = true;
        	startMeasurePoint = true;
        } else {
        	startMeasurePoint = SoftwareSettings.getInstance().isStartMeasurePoint();
        	endMeasurePoint = SoftwareSettings.getInstance().isEndMeasurePoint();
        }
        
        setupViews();
        
        // A count of 2 divides the line in half, giving a single midpoint. This is the smallest
        // count `calculatePoints` accepts.
        setTextById(R.id.editText_Count, "2");
	}

    /**
     * These pending flags are set when a survey is requested for a row, and cleared by the first
     * `StationEvent`, or `DisconnectEvent` with a coordinate, that fills that row. Both handlers
     * test start before end, so if both are pending, the first observation goes to the start
     * point.
     */
    private boolean startPointSurveyPending = false;
	private boolean endPointSurveyPending = false;

    /**
     * Wires both point rows, the calculate and save buttons, and the custom keyboard, then redraws
     * both points from the fields. It is called again after `setContentView` in
     * `onConfigurationChanged`, so listeners must attach to freshly inflated views. The
     * coordinates survive because they live in `startPoint`/`endPoint`, not in the views.
     */
    private void setupViews() {
        setClickListenerById(
            R.id.button_Calculate,
            new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    calculatePoints();
                }
            });

        setClickListenerById(
            R.id.button_Save,
            new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    saveResultPoints();
                }
            });

        // 获取自定义软键盘
        CustomInputView inputViewCustom = (CustomInputView) findViewById(R.id.inputViewCustom);
        // The custom keyboard is bound to the six coordinate boxes only when the layout contains
        // it and `SystemConfig` reports ready. Otherwise the boxes keep their default input.
        if (null != inputViewCustom && SystemConfig.getInstance().isReady()) {
            bindInputView(R.id.editText_StartNorth, inputViewCustom);
            bindInputView(R.id.editText_StartEast, inputViewCustom);
            bindInputView(R.id.editText_StartElevation, inputViewCustom);
            
            bindInputView(R.id.editText_EndNorth, inputViewCustom);
            bindInputView(R.id.editText_EndEast, inputViewCustom);
            bindInputView(R.id.editText_EndElevation, inputViewCustom);
        }

        {
            // Each launch from this row uses the row's view id as the request code.
            // `onActivityResult` compares against that id to decide whether a returned point
            // becomes the start or end point.
            CustomTextViewListLayout customRow = (CustomTextViewListLayout) findViewById(R.id.viewListLayoutStartPoint);

            // 开始测站从点库中选择
            customRow.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent it = new Intent();
                        it.putExtra("PointLibraryMode", PointMode.MODE_SELECT_POINT.getValue());
                        it.setClass(ToolsEqualPointCalculateActivity.this, PointLibraryActivityV2.class);
                        startActivityForResult(it, R.id.viewListLayoutStartPoint);
                    }
                });

            // 开始测站以测量方式采集
            customRow.setOnRightClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // When `isDeviceConnected` is true, the right button opens the point
                        // library instead of toggling the mode. The flags set true in `onCreate`
                        // then stay true.
                        if (isDeviceConnected()) {
                            Intent it = new Intent();
                            it.putExtra("PointLibraryMode", PointMode.MODE_SELECT_POINT.getValue());
                            it.setClass(ToolsEqualPointCalculateActivity.this, PointLibraryActivityV2.class);
                            startActivityForResult(it, R.id.viewListLayoutStartPoint);
                        } else {
                        	// Toggles between typed entry (flag true: the three edit boxes are
                        	// shown and the summary values hidden) and summary display. The same
                        	// four view updates appear at the end of this block for the initial
                        	// state and must stay consistent with them.
                        	startMeasurePoint = !startMeasurePoint;

                            CustomTextViewListLayout customRow = (CustomTextViewListLayout) findViewById(R.id.viewListLayoutStartPoint);

            				customRow.setRightBackground((startMeasurePoint) ? R.drawable.icon_select : R.drawable.icon_edit);
            				customRow.setValueVisibility(startMeasurePoint ? View.GONE : View.VISIBLE);

            				setVisibilityById(R.id.editText_StartNorth, startMeasurePoint ? View.VISIBLE : View.GONE);
            				setVisibilityById(R.id.editText_StartEast, startMeasurePoint ? View.VISIBLE : View.GONE);
            				setVisibilityById(R.id.editText_StartElevation, startMeasurePoint ? View.VISIBLE : View.GONE);
                        }
                    }
                });

            if (AppHelper.isTpsDevice()) {
                customRow.setFuncBackground(R.drawable.icon_tps);
                customRow.setOnFuncClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                        	// A true result from `checkOverTime` aborts the click with no other
                        	// action.
                        	if (DeviceLinkManager.getInstance().checkOverTime(MenuType.MENU_TYPE_SURVEY_POINT_SURVEY_TPS)) {
                        		return;
                        	}

                            // In edit-box mode while not connected, the distance survey is started
                            // directly. The coordinate then arrives asynchronously through
                            // `onEventMainThread(StationEvent)`. Otherwise the survey screen is
                            // opened and its result returns through `onActivityResult` with
                            // resultCode 998.
                            if (startMeasurePoint && !isDeviceConnected()) {
                            	startPointSurveyPending = true;

                            	SurveyModeManager.getInstance().startDistanceSurvey();
                                return;
                            }
                            
                            Intent it = new Intent();
                            it.putExtra("ReturnSurveyPoint", true);
                            it.setClass(ToolsEqualPointCalculateActivity.this, TpsPointSurveyActivity.class);
                            startActivityForResult(it, R.id.viewListLayoutStartPoint);
                        }
                    });
            } else {
                customRow.setFuncBackground(R.drawable.icon_location);
                customRow.setOnFuncClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                        	if (DeviceLinkManager.getInstance().checkOverTime(MenuType.MENU_TYPE_SURVEY_POINT_SURVEY_TEXT)) {
                        		return;
                        	}
                        	
                            // Unlike the other branch, nothing is started here; the row is only
                            // marked pending. It gets a coordinate only when a later
                            // `StationEvent` or `DisconnectEvent` reaches this activity.
                            if (startMeasurePoint && !isDeviceConnected()) {
                            	startPointSurveyPending = true;
                                return;
                            }
                            
                            Intent it = new Intent();
                            it.putExtra("ReturnSurveyPoint", true);
                            it.putExtra("SavePointPrompt", true);
                            it.setClass(ToolsEqualPointCalculateActivity.this, TextPointSurveyActivity.class);
                            startActivityForResult(it, R.id.viewListLayoutStartPoint);
                        }
                    });
            }
            
            // The map-selection button is installed only when this screen was not opened with
            // `ReturnToSurveyMain` true. The map activity is asked to run in point-selection work
            // mode.
            if (!returnSurveyMode) {
                customRow.setFunc2Background(R.drawable.icon_menu_select_point);
                customRow.setOnFunc2ClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent it = new Intent();
                            it.putExtra("SurveyWordModeId", WorkMode.WORK_MODE_SELECT_MAP_POINT.getCode());
                            it.setClass(ToolsEqualPointCalculateActivity.this, MainCadStakeoutActivity_Map.class);
                            startActivityForResult(it, R.id.viewListLayoutStartPoint);
                        }
                    });
            }

            // Initial appearance for the start row: select icon and edit boxes in edit-box mode,
            // edit icon and value summary otherwise.
            customRow.setRightBackground((startMeasurePoint) ? R.drawable.icon_select : R.drawable.icon_edit);
            customRow.setValueVisibility(startMeasurePoint ? View.GONE : View.VISIBLE);

            setVisibilityById(R.id.editText_StartNorth, startMeasurePoint ? View.VISIBLE : View.GONE);
            setVisibilityById(R.id.editText_StartEast, startMeasurePoint ? View.VISIBLE : View.GONE);
            setVisibilityById(R.id.editText_StartElevation, startMeasurePoint ? View.VISIBLE : View.GONE);
        }

        {
            // This mirrors the start-row block with end-row ids, `endMeasurePoint` and
            // `endPointSurveyPending`. Any change to one block needs the matching change in the
            // other.
            CustomTextViewListLayout customRow = (CustomTextViewListLayout) findViewById(R.id.viewListLayoutEndPoint);

            // 结束测站从点库中选择
            customRow.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent it = new Intent();
                        it.putExtra("PointLibraryMode", PointMode.MODE_SELECT_POINT.getValue());
                        it.setClass(ToolsEqualPointCalculateActivity.this, PointLibraryActivityV2.class);
                        startActivityForResult(it, R.id.viewListLayoutEndPoint);
                    }
                });

            // 结束测站选择通过测量采点的方式获得
            customRow.setOnRightClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (isDeviceConnected()) {
                            Intent it = new Intent();
                            it.putExtra("PointLibraryMode", PointMode.MODE_SELECT_POINT.getValue());
                            it.setClass(ToolsEqualPointCalculateActivity.this, PointLibraryActivityV2.class);
                            startActivityForResult(it, R.id.viewListLayoutEndPoint);
                        } else {
                        	endMeasurePoint = !endMeasurePoint;

                            CustomTextViewListLayout customRow = (CustomTextViewListLayout) findViewById(R.id.viewListLayoutEndPoint);

            				customRow.setRightBackground((endMeasurePoint) ? R.drawable.icon_select : R.drawable.icon_edit);
            				customRow.setValueVisibility(endMeasurePoint ? View.GONE : View.VISIBLE);

            				setVisibilityById(R.id.editText_EndNorth, endMeasurePoint ? View.VISIBLE : View.GONE);
            				setVisibilityById(R.id.editText_EndEast, endMeasurePoint ? View.VISIBLE : View.GONE);
            				setVisibilityById(R.id.editText_EndElevation, endMeasurePoint ? View.VISIBLE : View.GONE);
                        }
                    }
                });

            if (AppHelper.isTpsDevice()) {
                customRow.setFuncBackground(R.drawable.icon_tps);
                customRow.setOnFuncClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                        	if (DeviceLinkManager.getInstance().checkOverTime(MenuType.MENU_TYPE_SURVEY_POINT_SURVEY_TPS)) {
                        		return;
                        	}

                            if (endMeasurePoint && !isDeviceConnected()) {
                            	endPointSurveyPending = true;

                            	SurveyModeManager.getInstance().startDistanceSurvey();
                                return;
                            }
                            
                            Intent it = new Intent();
                            it.putExtra("ReturnSurveyPoint", true);
                            it.setClass(ToolsEqualPointCalculateActivity.this, TpsPointSurveyActivity.class);
                            startActivityForResult(it, R.id.viewListLayoutEndPoint);
                        }
                    });
            } else {
                customRow.setFuncBackground(R.drawable.icon_location);
                customRow.setOnFuncClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                        	if (DeviceLinkManager.getInstance().checkOverTime(MenuType.MENU_TYPE_SURVEY_POINT_SURVEY_TEXT)) {
                        		return;
                        	}

                        	if ( endMeasurePoint && !isDeviceConnected()) {
                        		endPointSurveyPending = true;
                                return;
                            }

                        	Intent it = new Intent();
                            it.putExtra("ReturnSurveyPoint", true);
                            it.putExtra("SavePointPrompt", true);
                            it.setClass(ToolsEqualPointCalculateActivity.this, TextPointSurveyActivity.class);
                            startActivityForResult(it, R.id.viewListLayoutEndPoint);
                        }
                    });
            }
            
            if (!returnSurveyMode) {
                customRow.setFunc2Background(R.drawable.icon_menu_select_point);
                customRow.setOnFunc2ClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent it = new Intent();
                            it.putExtra("SurveyWordModeId", WorkMode.WORK_MODE_SELECT_MAP_POINT.getCode());
                            it.setClass(ToolsEqualPointCalculateActivity.this, MainCadStakeoutActivity_Map.class);
                            startActivityForResult(it, R.id.viewListLayoutEndPoint);
                        }
                    });
            }

            // The condition is written negated, but the resulting icon choice is the same as for
            // the start row.
            customRow.setRightBackground((!endMeasurePoint) ? R.drawable.icon_edit : R.drawable.icon_select);
            customRow.setValueVisibility(endMeasurePoint ? View.GONE : View.VISIBLE);

            setVisibilityById(R.id.editText_EndNorth, endMeasurePoint ? View.VISIBLE : View.GONE);
            setVisibilityById(R.id.editText_EndEast, endMeasurePoint ? View.VISIBLE : View.GONE);
            setVisibilityById(R.id.editText_EndElevation, endMeasurePoint ? View.VISIBLE : View.GONE);
        }
        
        // Runs after both row blocks so that it replaces their right-button icons with the list
        // icon, matching the point-library action those buttons take in this state.
        if (isDeviceConnected()) {
            {
                CustomTextViewListLayout customRow = (CustomTextViewListLayout) findViewById(R.id.viewListLayoutStartPoint);
                customRow.setRightBackground(R.drawable.icon_list_select);
            }

            {
                CustomTextViewListLayout customRow = (CustomTextViewListLayout) findViewById(R.id.viewListLayoutEndPoint);
                customRow.setRightBackground(R.drawable.icon_list_select);
            }
        }
        
        // Fills both summaries and, where the points are set, the edit boxes. This matters after a
        // configuration change, because the new views start empty.
        refreshPointInfo(true, true);
    }
    
    /**
     * Returns the app configuration's `usesPointListSelect` flag. A true value forces both rows
     * into edit-box mode, redirects the right buttons to the point library, and bypasses the
     * pending-survey path in the function buttons.
     */
    private boolean isDeviceConnected() {
        return AppHelper.getConfig().usesPointListSelect();
    }
    
    /**
     * In edit-box mode the typed values replace the stored point before calculating, converted by
     * `getConvertedValueById`. Point k of N - 1 is `start + (end - start) * k / N` on each axis.
     * Example: start (0, 0, 10), end (30, 40, 20), count 5 gives horizontal distance 50 and points
     * (6, 8, 12), (12, 16, 14), (18, 24, 16), (24, 32, 18), at mileages 10, 20, 30 and 40.
     */
    private void calculatePoints() {
    	if (startMeasurePoint) {
    		startPoint.x = getConvertedValueById(R.id.editText_StartNorth);
    		startPoint.y = getConvertedValueById(R.id.editText_StartEast);
    		startPoint.z = getConvertedValueById(R.id.editText_StartElevation);
    	}
    	
    	if (endMeasurePoint) {
    		endPoint.x = getConvertedValueById(R.id.editText_EndNorth);
    		endPoint.y = getConvertedValueById(R.id.editText_EndEast);
    		endPoint.z = getConvertedValueById(R.id.editText_EndElevation);
    	}
    	
        // 水平距离
        double dHA = this.startPoint.distance2d(this.endPoint);
        // Number of equal segments, not number of output points.
        int intPointCount = getIntValueById(R.id.editText_Count);

        resultPoints.clear();

        // Rejects end points that coincide in plan, closer than 0.0001 horizontally, even if their
        // heights differ, and counts below 2. `resultPoints` has already been cleared, so a
        // following save stops.
        if (dHA < 0.0001 || intPointCount < 2) {
            this.clearTextById(R.string.string_calculation_error);
            return;
        }

        UnitType uniType = ProjectManager.getInstance().getLengthUnit();

        CustomTextViewListLayout customTextLayout = (CustomTextViewListLayout) findViewById(R.id.linearLayout_Result);
        customTextLayout.clearValues();

        // Starts at 1 and stops before `intPointCount`, so the start and end points themselves are
        // never produced.
        for (int i = 1; i < intPointCount; ++i) {
            PointEntity newPoint = new PointEntity();

            // Temporary sequence names. They are not used when saving, because `onActivityResult`
            // names records from the name entered by the user.
            newPoint.name = TextUtil.format2("%d", i);
            newPoint.blockName = "";
            // The product is taken in double arithmetic before dividing, so there is no integer
            // truncation even though `i` and `intPointCount` are ints.
            newPoint.x = startPoint.x + (endPoint.x - startPoint.x) * i / intPointCount;
            newPoint.y = startPoint.y + (endPoint.y - startPoint.y) * i / intPointCount;
            newPoint.z = startPoint.z + (endPoint.z - startPoint.z) * i / intPointCount;

            resultPoints.add(newPoint);

            // With a single midpoint the mileage label carries no index. Otherwise each block is
            // labelled with its point number, for example mileage label followed by 3.
            if (intPointCount == 2) {
                // Mileage is the horizontal distance from the start point, `i * dHA / N`,
                // converted from meters into the project length unit. The coordinates below go
                // through the same conversion.
                customTextLayout.addTextView(getString(R.string.string_mileage), TextUtil.formatDouble(uniType.fromMeters(i * dHA / intPointCount)) + uniType.getSuffix());
                if (SystemConfig.getInstance().isDisplayNorthFirst()) {
                    customTextLayout.addTextView(getString(R.string.string_northing), TextUtil.formatDouble(uniType.fromMeters(newPoint.x)) + uniType.getSuffix());
                    customTextLayout.addTextView(getString(R.string.string_easting), TextUtil.formatDouble(uniType.fromMeters(newPoint.y)) + uniType.getSuffix());
                } else {
                    customTextLayout.addTextView(getString(R.string.string_easting), TextUtil.formatDouble(uniType.fromMeters(newPoint.y)) + uniType.getSuffix());
                    customTextLayout.addTextView(getString(R.string.string_northing), TextUtil.formatDouble(uniType.fromMeters(newPoint.x)) + uniType.getSuffix());
                }
                customTextLayout.addTextView(getString(R.string.string_elevation), TextUtil.formatDouble(uniType.fromMeters(newPoint.z)) + uniType.getSuffix());
            } else {
                customTextLayout.addTextView(TextUtil.format2("%s%d", getString(R.string.string_mileage), i), TextUtil.formatDouble(uniType.fromMeters(i * dHA / intPointCount)) + uniType.getSuffix());
                if (SystemConfig.getInstance().isDisplayNorthFirst()) {
                    customTextLayout.addTextView(getString(R.string.string_northing), TextUtil.formatDouble(uniType.fromMeters(newPoint.x)) + uniType.getSuffix());
                    customTextLayout.addTextView(getString(R.string.string_easting), TextUtil.formatDouble(uniType.fromMeters(newPoint.y)) + uniType.getSuffix());
                } else {
                    customTextLayout.addTextView(getString(R.string.string_easting), TextUtil.formatDouble(uniType.fromMeters(newPoint.y)) + uniType.getSuffix());
                    customTextLayout.addTextView(getString(R.string.string_northing), TextUtil.formatDouble(uniType.fromMeters(newPoint.x)) + uniType.getSuffix());
                }
                customTextLayout.addTextView(getString(R.string.string_elevation), TextUtil.formatDouble(uniType.fromMeters(newPoint.z)) + uniType.getSuffix());
            }
        }
    }

    /**
     * Recalculates first, so the saved points always reflect the current edit boxes and count, not
     * an earlier Calculate press. It proposes the next serial name after the last stakeout point
     * name, using the configured step. The dialog result comes back under request code
     * `button_Save`.
     */
    private void  saveResultPoints() {
    	calculatePoints();
    	
        if (resultPoints.size() <= 0) return;

    	Intent it = new Intent();
    	it.putExtra("PointName", TextUtil.nextSerialName(StakeoutPointManager.getInstance().getLastPointNameOf(), PointSurveyConfig.getInstance().getPointNameAddStep()));
		it.putExtra("PointCode", "");
		it.setClass(this, InputPointInfoActivity.class);
		startActivityForResult(it, R.id.button_Save);
    }
    
    /**
     * The boolean parameters shadow the fields of the same names, which is why the coordinates are
     * read through `this.startPoint` and `this.endPoint`. Each flag redraws one row's two-line
     * summary in the configured north/east order.
     */
    private void refreshPointInfo(boolean startPoint, boolean endPoint) {
        final UnitType uniType = ProjectManager.getInstance().getLengthUnit();
        if (startPoint) {
            CustomTextViewListLayout customTextLayout = (CustomTextViewListLayout) findViewById(R.id.viewListLayoutStartPoint);
            customTextLayout.clearValues();
            if (SystemConfig.getInstance().isDisplayNorthFirst()) {
                customTextLayout.addDoubleTextView(
                        TextUtil.format2("%s:%s", getString(R.string.string_n), TextUtil.formatDouble(uniType.fromMeters(this.startPoint.x))),
                        "",
                        TextUtil.format2("%s:%s", getString(R.string.string_name), this.startPoint.name),
                        "");
                customTextLayout.addDoubleTextView(
                        TextUtil.format2("%s:%s", getString(R.string.string_e), TextUtil.formatDouble(uniType.fromMeters(this.startPoint.y))),
                        "",
                        TextUtil.format2("%s:%s", getString(R.string.string_elevation), TextUtil.formatDouble(uniType.fromMeters(this.startPoint.z))),
                        "");
            } else {
                customTextLayout.addDoubleTextView(
                        TextUtil.format2("%s:%s", getString(R.string.string_e), TextUtil.formatDouble(uniType.fromMeters(this.startPoint.y))),
                        "",
                        TextUtil.format2("%s:%s", getString(R.string.string_name), this.startPoint.name),
                        "");
                customTextLayout.addDoubleTextView(
                        TextUtil.format2("%s:%s", getString(R.string.string_n), TextUtil.formatDouble(uniType.fromMeters(this.startPoint.x))),
                        "",
                        TextUtil.format2("%s:%s", getString(R.string.string_elevation), TextUtil.formatDouble(uniType.fromMeters(this.startPoint.z))),
                        "");
            }

            // The edit boxes are overwritten only when the point has non-zero plan coordinates. A
            // never-set point, at 0,0 by default, therefore leaves whatever the user typed.
            if (Math.abs(this.startPoint.x) + Math.abs(this.startPoint.y) > 0.0001) {
            	setDistanceValue(R.id.editText_StartNorth, this.startPoint.x);
            	setDistanceValue(R.id.editText_StartEast, this.startPoint.y);
            	setDistanceValue(R.id.editText_StartElevation, this.startPoint.z);
            }
        }

        if (endPoint) {
            CustomTextViewListLayout customTextLayout = (CustomTextViewListLayout) findViewById(R.id.viewListLayoutEndPoint);
            customTextLayout.clearValues();
            if (SystemConfig.getInstance().isDisplayNorthFirst()) {
                customTextLayout.addDoubleTextView(
                        TextUtil.format2("%s:%s", getString(R.string.string_n), TextUtil.formatDouble(uniType.fromMeters(this.endPoint.x))),
                        "",
                        TextUtil.format2("%s:%s", getString(R.string.string_name), this.endPoint.name),
                        "");
                customTextLayout.addDoubleTextView(
                        TextUtil.format2("%s:%s", getString(R.string.string_e), TextUtil.formatDouble(uniType.fromMeters(this.endPoint.y))),
                        "",
                        TextUtil.format2("%s:%s", getString(R.string.string_elevation), TextUtil.formatDouble(uniType.fromMeters(this.endPoint.z))),
                        "");
            } else {
                customTextLayout.addDoubleTextView(
                        TextUtil.format2("%s:%s", getString(R.string.string_e), TextUtil.formatDouble(uniType.fromMeters(this.endPoint.y))),
                        "",
                        TextUtil.format2("%s:%s", getString(R.string.string_name), this.endPoint.name),
                        "");
                customTextLayout.addDoubleTextView(
                        TextUtil.format2("%s:%s", getString(R.string.string_n), TextUtil.formatDouble(uniType.fromMeters(this.endPoint.x))),
                        "",
                        TextUtil.format2("%s:%s", getString(R.string.string_elevation), TextUtil.formatDouble(uniType.fromMeters(this.endPoint.z))),
                        "");
            }
            
            if (Math.abs(this.endPoint.x) + Math.abs(this.endPoint.y) > 0.0001) {
            	setDistanceValue(R.id.editText_EndNorth, this.endPoint.x);
            	setDistanceValue(R.id.editText_EndEast, this.endPoint.y);
            	setDistanceValue(R.id.editText_EndElevation, this.endPoint.z);
            }
        }
    }

    /**
     * When the custom keyboard is visible, the first close request only hides it and the activity
     * stays open. The measure-point flags are saved only on an actual close.
     */
    @Override
    public void finish() {
        View customInputView = findViewById(R.id.inputViewCustom);
        if (null != customInputView) {
            final int nVisibility = customInputView.getVisibility();
            if (View.VISIBLE == nVisibility) {
                customInputView.setVisibility(View.GONE);
                return;
            }
        }
        
        SoftwareSettings.getInstance().setStartMeasurePoint(this.startMeasurePoint);
        SoftwareSettings.getInstance().setEndMeasurePoint(this.endMeasurePoint);
        SoftwareSettings.getInstance().save();
        
        super.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The result code is not checked here; any non-null data returned for the save request
        // triggers the write loop.
        if (R.id.button_Save == requestCode && null != data) {
            String pointName = data.getStringExtra("PointName");
            String pointCode = data.getStringExtra("PointCode");

            // Recomputed from the current fields. Because `resultPoints.size() + 1` equals the
            // segment count N, `value1` equals the displayed mileage of each point. Example: with
            // N 5 and distance 50, `value1` is 10, 20, 30, 40.
            double dHA = this.startPoint.distance2d(this.endPoint);
            for (int i = 0; i < resultPoints.size(); i++) {
                PointEntity point = resultPoints.get(i);

                PointRecord3 pointRecord = new PointRecord3();
                pointRecord.setPointType(PointType.POINT_TYPE_CALCULATE);
                pointRecord.name = pointName;
                pointRecord.code = pointCode;

                // The cast relies on `plainRecord` being a `CalculateRecord` once the point type
                // has been set to `POINT_TYPE_CALCULATE` above.
                CalculateRecord calculateRecord = (CalculateRecord) pointRecord.plainRecord;
                calculateRecord.coordType = CoordType.TYPE_COORD_NEH;
                calculateRecord.neh.setNorth(point.x);
                calculateRecord.neh.setEast(point.y);
                calculateRecord.neh.setHeight(point.z);
                // Geodetic coordinates are derived from the plane coordinates through the current
                // coordinate system, so the saved record carries both forms.
                tagBLHCoord blh = CoordSystemManager2.getInstance().nehToBlh(point.x, point.y, point.z);
                calculateRecord.blh.copyFrom(blh);   

                calculateRecord.calcType = CalculateType.TYPE_CALCULATE_OFFSET_POINT;
                // Every record receives references to the same two field objects as its source
                // points.
                calculateRecord.points.add(startPoint);
                calculateRecord.points.add(endPoint);
                calculateRecord.value1 = dHA * (i + 1) / (resultPoints.size() + 1);
                calculateRecord.value2 = 0.0;

                ProjectDatabase.getInstance().insertPoint(pointRecord);

                // 保存原始数据文档
                {
                    // A date and time header is written to the RW5 stream before each point, while
                    // the `GS` point line goes to both streams. The header is formatted from two
                    // separate `Calendar.getInstance()` reads.
                    String strRawStoreData = TextUtil.format2("--DT%s\r\n--TM%s\r\n", TextUtil.formatDate("MM-dd-yyyy", Calendar.getInstance().getTime()), TextUtil.formatDate("HH:mm:ss", Calendar.getInstance().getTime()));

                    RawDataWriter.getInstance().writeRw5Data(strRawStoreData);

                    tagNEhCoord nehNew = calculateRecord.neh;

                    // Coordinates are written in meters with four decimals, straight from the
                    // record, not converted to the display unit.
                    String strLine = TextUtil.format2("GS,PN%s,N %.4f,E %.4f,EL%.4f,--%s\r\n", pointName, nehNew.getNorth(), nehNew.getEast(), nehNew.getHeight(), calculateRecord.calcType.getLabel());
                    RawDataWriter.getInstance().writeRawData(strLine);
                    RawDataWriter.getInstance().writeRw5Data(strLine);

                    RawDataWriter.getInstance().writeRawData("Initialization time 0,00s\r\n");
                }

                // The first record uses the name from the dialog, and each later one takes the
                // next serial name by the configured step.
                pointName = TextUtil.nextSerialName(pointName, PointSurveyConfig.getInstance().getPointNameAddStep());
            }

            this.clearTextById(R.string.toast_succeed_save_to_library);
         
		} else if (998 == resultCode && null != data) {
            // A non-negative `ObjectID` identifies a stored point to load. Otherwise the
            // coordinates come from the `PointNorth`/`PointEast`/`PointHeight` extras, each
            // defaulting to 0.0, with an empty name.
            long lPointID = data.getLongExtra("ObjectID", -1);
            String strName;
            tagNEhCoord pointCoord;

            if (lPointID >= 0) {
                PointRecord3 pointRecord = ProjectDatabase.getInstance().getPoint(lPointID);
                // An id that no longer resolves to a record leaves both points unchanged.
                if (null == pointRecord) return;
                strName = pointRecord.name;
                pointCoord = pointRecord.getNehCoord();

            } else {
                strName = "";
                pointCoord = new tagNEhCoord();
                pointCoord.setNorth(data.getDoubleExtra("PointNorth", 0.0));
                pointCoord.setEast(data.getDoubleExtra("PointEast", 0.0));
                pointCoord.setHeight(data.getDoubleExtra("PointHeight", 0.0));
            }

            // The request code, which is the row's view id, routes the picked point. A 998 result
            // with any other request code is read but assigned to neither row.
            if (R.id.viewListLayoutStartPoint == requestCode) {
                this.startPoint.name = strName;
                this.startPoint.x = pointCoord.getNorth();
                this.startPoint.y = pointCoord.getEast();
                this.startPoint.z = pointCoord.getHeight();

                this.refreshPointInfo(true, false);
            } else if (R.id.viewListLayoutEndPoint == requestCode) {
                this.endPoint.name = strName;
                this.endPoint.x = pointCoord.getNorth();
                this.endPoint.y = pointCoord.getEast();
                this.endPoint.z = pointCoord.getHeight();

                this.refreshPointInfo(false, true);
            }
        }
    }
    
    /**
     * The layout is rebuilt in the newly applied language with the same setup steps as `onCreate`.
     * The points, flags and pending surveys are kept in fields, but the count box is reset to 2.
     */
    @Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		//多语言转换
		SystemConfig.getInstance().getLanguageType().applyLocale(this);

		// 设置内容视图
        setContentView(R.layout.activity_tools_equal_point_calculate);
        
        exchangeViewsById(R.id.editText_StartNorth, R.id.editText_StartEast);
        exchangeViewsById(R.id.editText_EndNorth, R.id.editText_EndEast);

        //设置基本参数
        setupViews();
        
        setTextById(R.id.editText_Count, "2");
		
	}
	
	// **************************************** handle surveyed event ****************************************

	public void onEventMainThread(StationEvent event) {
		if (null == event || null == event.getObservation()) {
			this.clearTextById(R.string.string_prompt_survey_failed);
			return;
		}

		// The observation is turned into plane coordinates. A null result is ignored silently,
		// again keeping the pending request open.
		tagNEhCoord pointNEh = SurveyPointLocator.getInstance().measureDistance(event.getObservation());
		if (null == pointNEh) {
			return;
		}

		// Only one row is filled per event, start first. A second observation is needed to fill a
		// pending end point.
		if (startPointSurveyPending) {
			startPointSurveyPending = false;

			startPoint.name = "";
	    	startPoint.x = pointNEh.getNorth();
	    	startPoint.y = pointNEh.getEast();
	    	startPoint.z = pointNEh.getHeight();
	    	
	    	refreshPointInfo(true, false);
		}
		else if (endPointSurveyPending) {
			endPointSurveyPending = false;

			endPoint.name = "";
	    	endPoint.x = pointNEh.getNorth();
	    	endPoint.y = pointNEh.getEast();
	    	endPoint.z = pointNEh.getHeight();
	    	
	    	refreshPointInfo(false, true);
		}
	}
	
	/**
	 * This path also completes a pending survey, using the cached raw coordinate at that moment.
	 * If none is cached, the flag stays set, and both points keep an empty name, as in the
	 * `StationEvent` path.
	 */
	public void onEventMainThread(DisconnectEvent event) {
        if (null == event) {
            return;
        }

        if (startPointSurveyPending) {
            tagNEhCoord pointCoord =
                LiveLocationCache.getInstance().getRawCoord();
            if (null == pointCoord) {
                return;
            }

            startPointSurveyPending = false;
            startPoint.name = "";
	    	startPoint.x = pointCoord.getNorth();
	    	startPoint.y = pointCoord.getEast();
	    	startPoint.z = pointCoord.getHeight();
	    	
	    	refreshPointInfo(true, false);
        } else if (endPointSurveyPending) {
            tagNEhCoord pointCoord =
                LiveLocationCache.getInstance().getRawCoord();
            if (null == pointCoord) {
                return;
            }

            endPointSurveyPending = false;
            endPoint.name = "";
	    	endPoint.x = pointCoord.getNorth();
	    	endPoint.y = pointCoord.getEast();
	    	endPoint.z = pointCoord.getHeight();
	    	
	    	refreshPointInfo(false, true);
        }
    }
}
