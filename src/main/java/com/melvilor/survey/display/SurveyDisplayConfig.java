/*
 * Keeps the survey screen's chosen display-item codes and function-button ids, and builds the
 * candidate lists those choices are drawn from, with subclasses supplying per-screen defaults. The
 * constructor fills the four selections from the abstract default getters. loadSettings later
 * refills them from a string of four semicolon-separated fields, and toString writes the
 * selections back in that same layout. The build, subtract and default-item methods read runtime
 * config and device flags, so their results can differ between calls.
 */
package com.melvilor.survey.display;

import com.melvilor.base.AppHelper;
import com.melvilor.base.TextUtil;
import com.melvilor.base.StringSplitter;
import com.melvilor.device.command.DeviceCommand;
import com.melvilor.device.command.DeviceManager;
import com.melvilor.device.command.CommandDeviceType;
import com.melvilor.device.tps.command.TpsDeviceCommand;
import com.melvilor.device.tps.command.TpsCommand;

import app.survey.config.TiltMode;

import java.util.ArrayList;

/**
 * Holds four id selections: display items and function buttons, each kept separately for non-TPS
 * and TPS mode. AppHelper.isTpsDevice() decides which pair the saved-item getters and setters act
 * on.
 */
public abstract class SurveyDisplayConfig {

	// 获取当前显示项目选择位
	protected ArrayList<Integer> m_listDisplayItem = new ArrayList<>();

	// 获取当前功能按钮选择位
	protected ArrayList<Integer> m_listFunctionItem = new ArrayList<>();

	// 获取当前全站仪显示选择位
	protected ArrayList<Integer> m_listTPSDisplayItem = new ArrayList<>();

	// 获取当前全站仪功能按钮选择位
	protected ArrayList<Integer> m_listTPSFunctionItem = new ArrayList<>();

	
	/**
	 * These overridden getters run before the subclass constructor body and its field
	 * initializers, so overrides can rely only on state that already exists. The returned lists
	 * become the live selections themselves, and loadSettings later clears and refills them in
	 * place.
	 */
	public SurveyDisplayConfig() {
        m_listDisplayItem = getDisplayItemDefaults();
        m_listTPSDisplayItem = getTpsDisplayDefaults();
        m_listFunctionItem = getFunctionItemDefaults();
        m_listTPSFunctionItem = getTpsFunctionDefaults();
    }
	
	/**
	 * Turns a comma-separated id string into a list, skipping empty pieces: "3,,5," gives [3, 5],
	 * because the middle empty piece is skipped and String.split drops the trailing one. An empty
	 * string returns an empty list, and null throws NullPointerException at isEmpty.
	 */
	private ArrayList<Integer> parseIds(String text) {
        ArrayList<Integer> ids = new ArrayList<>();
        if (text.isEmpty()) {
            return ids;
        }
        String[] parts = text.split(",");
        if (parts == null) {
            return ids;
        }
        for (int i = 0; i < parts.length; i++) {
            if (!parts[i].isEmpty()) {
                ids.add(com.melvilor.base.NumberParser.parseInt(parts[i]));
            }
        }
        return ids;
    }

	
	/**
	 * @brief 获取屏幕显示项目
	 **/
	protected ArrayList<Integer> getDisplayItems()
    {
        // Selects the full candidate set for the current mode (17 TPS codes or 22 non-TPS codes),
        // not the user's saved selection; subtractDisplayItems filters this set.
        if(AppHelper.isTpsDevice())
            return getTpsDisplayItems();
        else
            return getDefaultDisplayItems();
    }

	
	/**
	 * Builds every function id the user can pick from, in add order: a general map and survey
	 * group, then the mode-specific group, then tool entries. The CAD layer and pause-line ids
	 * need isCadLayerEnabled, and fifteen tool ids need lite mode to be off, so the list follows
	 * the flags at call time.
	 */
	public ArrayList<Integer> buildFunctionItems() {
        ArrayList<Integer> items = new ArrayList<>();
        items.add(FunctionType.FUNCTION_TYPE_ZOOM_IN.getId());
        items.add(FunctionType.FUNCTION_TYPE_ZOOM_OUT.getId());
        items.add(FunctionType.FUNCTION_TYPE_ZOOM_ALL.getId());
        items.add(FunctionType.FUNCTION_TYPE_SELECT_DISABLE.getId());
        items.add(FunctionType.FUNCTION_TYPE_MOVE_CENTER_AUTO.getId());
        items.add(FunctionType.FUNCTION_TYPE_POINT_ADD.getId());
        items.add(FunctionType.FUNCTION_TYPE_SCREEN_SURVEY.getId());
        items.add(FunctionType.FUNCTION_TYPE_POINT_SEARCH.getId());
        items.add(FunctionType.FUNCTION_TYPE_MX_CAD_CATCH.getId());
        items.add(FunctionType.FUNCTION_TYPE_SCREEN_CAD_TEXT.getId());
        items.add(FunctionType.FUNCTION_TYPE_SCREEN_NAVIGATION_POINT.getId());
        items.add(FunctionType.FUNCTION_TYPE_SCREEN_AREA_MEASURE.getId());
        items.add(FunctionType.FUNCTION_TYPE_SCREEN_DISTANCE_MEASURE.getId());
        items.add(FunctionType.FUNCTION_TYPE_SCREEN_ANGLE_MEASURE.getId());
        items.add(FunctionType.FUNCTION_TYPE_POINT_UNDO.getId());
        items.add(FunctionType.FUNCTION_TYPE_BG_LAYER.getId());
        items.add(FunctionType.FUNCTION_TYPE_MAP_BACKGROUND.getId());
        items.add(FunctionType.FUNCTION_TYPE_POINT_STYLE.getId());
        items.add(FunctionType.FUNCTION_TYPE_CAD_POINT_STYLE.getId());
        if (AppHelper.getConfig().isCadLayerEnabled()) {
            items.add(FunctionType.FUNCTION_TYPE_CAD_LAYER.getId());
        }
        items.add(FunctionType.FUNCTION_TYPE_NETWORK_MAP_DISPLAY.getId());
        items.add(FunctionType.FUNCTION_TYPE_CODE_LIBRARY.getId());
        items.add(FunctionType.FUNCTION_TYPE_MARK_SURVEY.getId());
        items.add(FunctionType.FUNCTION_TYPE_GRID_LINE.getId());
        items.add(FunctionType.FUNCTION_TYPE_AVERAGE_TO_LAST_POINT.getId());
        items.add(FunctionType.FUNCTION_TYPE_MOVE_LOCK.getId());
        // Same flag as the CAD layer check above, so these two ids are present or absent together.
        if (AppHelper.getConfig().isCadLayerEnabled()) {
            items.add(FunctionType.FUNCTION_TYPE_PAUSE_LINE.getId());
        }
        // The mode-specific group sits between the general and tool entries: TPS adds 8 to 10 ids,
        // otherwise getDefaultFunctionItems adds its device-dependent set.
        if (AppHelper.isTpsDevice()) {
            items.addAll(getTpsFunctionItems());
        } else {
            items.addAll(getDefaultFunctionItems());
        }
        items.add(FunctionType.FUNCTION_TYPE_TOOL_CALCULATOR.getId());
        items.add(FunctionType.FUNCTION_TYPE_TOOL_COORD_CONVERT.getId());
        items.add(FunctionType.FUNCTION_TYPE_TOOL_AREA_CALCULATE.getId());
        if (!AppHelper.getConfig().isLiteMode()) {
            items.add(FunctionType.FUNCTION_TYPE_CAD_TOOL_LINE_INVERT.getId());
            items.add(FunctionType.FUNCTION_TYPE_TOOL_AZIMUTH_DIST.getId());
            items.add(FunctionType.FUNCTION_TYPE_TOOL_ANGLE_OFFSET.getId());
            items.add(FunctionType.FUNCTION_TYPE_TOOL_SPACE_DIST.getId());
            items.add(FunctionType.FUNCTION_TYPE_TOOL_INTERSECT_ANGLE.getId());
            items.add(FunctionType.FUNCTION_TYPE_TOOL_COORD_CALCULATE_4PT.getId());
            items.add(FunctionType.FUNCTION_TYPE_TOOL_COORD_CALCULATE_2PT_2LINE.getId());
            items.add(FunctionType.FUNCTION_TYPE_TOOL_COORD_CALCULATE_2PT_2ANGLE.getId());
            items.add(FunctionType.FUNCTION_TYPE_TOOL_COORD_CALCULATE_2PT_LINE_ANGLE.getId());
            items.add(FunctionType.FUNCTION_TYPE_TOOL_COORD_CALCULATE_OFFSET_POINT.getId());
            items.add(FunctionType.FUNCTION_TYPE_TOOL_COORD_CALCULATE_EQUAL_POINT.getId());
            items.add(FunctionType.FUNCTION_TYPE_TOOL_COORD_CALCULATE_EXTEND_POINT.getId());
            items.add(FunctionType.FUNCTION_TYPE_CAD_DRAW_RECT_OFFSET.getId());
            items.add(FunctionType.FUNCTION_TYPE_CAD_DRAW_SQUARE_OFFSET.getId());
            items.add(FunctionType.FUNCTION_TYPE_CAD_TOOL_SUB_RECT.getId());
        }
        return items;
    }	

	/**
	 * @brief 获取屏幕显示项目(按当前模式的默认值)
	 **/
	public ArrayList<Integer> getDisplayItemsByMode()
	{
		// Returns the subclass defaults, not the stored selection that getSavedDisplayItems
		// copies; the override's list is passed through with no copy made here.
		if(AppHelper.isTpsDevice())
			return getTpsDisplayDefaults();
		else
			return getDisplayItemDefaults();
	}

	/**
	 * @brief 获取屏幕功能按钮项目
	 **/
	public ArrayList<Integer> getFunctionItemsByMode()
	{
		// Same mode switch as getDisplayItemsByMode, over the function-button defaults, also
		// without copying.
		if(AppHelper.isTpsDevice())
			return getTpsFunctionDefaults();
		else
			return getFunctionItemDefaults();
	}

	/**
	 * Writes only the non-TPS display selection, whatever the mode, with commas between elements
	 * and none trailing: [3, 7, 12] gives "3,7,12" and an empty list gives "". This is the first
	 * field of toString.
	 */
	public String joinDisplayItems() {
        String result = "";
        for (int i = 0; i < m_listDisplayItem.size(); i++) {
            result += String.valueOf(m_listDisplayItem.get(i));
            if (i != m_listDisplayItem.size() - 1) {
                result += ",";
            }
        }
        return result;
    }

	/**
	 * Keeps the getDisplayItems candidates that are absent from removeItems, in candidate order:
	 * candidates [1, 2, 3, 4] minus [4, 2] gives [1, 3]. Ids compare by intValue, so equal values
	 * match even as distinct Integer objects, and removeItems entries that are not candidates are
	 * ignored.
	 */
	public ArrayList<Integer> subtractDisplayItems(ArrayList<Integer> removeItems) {
        ArrayList<Integer> result = new ArrayList<>();
        ArrayList<Integer> displayItems = getDisplayItems();
        for (int i = 0; i < displayItems.size(); i++) {
            boolean found = false;
            for (int j = 0; j < removeItems.size(); j++) {
                if (removeItems.get(j).intValue() == displayItems.get(i).intValue()) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                result.add(displayItems.get(i));
            }
        }
        return result;
    }	


	/**
	 * Called by the constructor, which keeps the returned list as the TPS display selection, and
	 * by loadSettings and getDisplayItemsByMode.
	 */
	protected abstract ArrayList<Integer> getTpsDisplayDefaults();

	/**
	 * The 22 non-TPS display candidates, fixed regardless of device or config.
	 */
	protected ArrayList<Integer> getDefaultDisplayItems() {
        ArrayList<Integer> items = new ArrayList<>();
        items.add(DisplayItemType.DISPLAY_ITEM_TYPE_NORTH.getCode());
        items.add(DisplayItemType.DISPLAY_ITEM_TYPE_EAST.getCode());
        items.add(DisplayItemType.DISPLAY_ITEM_TYPE_ELEVATION.getCode());
        items.add(DisplayItemType.DISPLAY_ITEM_TYPE_LON.getCode());
        items.add(DisplayItemType.DISPLAY_ITEM_TYPE_LAT.getCode());
        items.add(DisplayItemType.DISPLAY_ITEM_TYPE_ALT.getCode());
        items.add(DisplayItemType.DISPLAY_ITEM_TYPE_AntennaHeight.getCode());
        items.add(DisplayItemType.DISPLAY_ITEM_TYPE_FORWARD_AZIMUTH.getCode());
        items.add(DisplayItemType.DISPLAY_ITEM_TYPE_Velocity.getCode());
        items.add(DisplayItemType.DISPLAY_ITEM_TYPE_LocalTime.getCode());
        items.add(DisplayItemType.DISPLAY_ITEM_TYPE_RefStationDist.getCode());
        items.add(DisplayItemType.DISPLAY_ITEM_TYPE_RefStationDist_2D.getCode());
        items.add(DisplayItemType.DISPLAY_ITEM_TYPE_PointDistance.getCode());
        items.add(DisplayItemType.DISPLAY_ITEM_TYPE_PointHDiff.getCode());
        items.add(DisplayItemType.DISPLAY_ITEM_TYPE_PointVDiff.getCode());
        items.add(DisplayItemType.DISPLAY_ITEM_TYPE_NRMS.getCode());
        items.add(DisplayItemType.DISPLAY_ITEM_TYPE_ERMS.getCode());
        items.add(DisplayItemType.DISPLAY_ITEM_TYPE_PDOP.getCode());
        items.add(DisplayItemType.DISPLAY_ITEM_TYPE_HDOP.getCode());
        items.add(DisplayItemType.DISPLAY_ITEM_TYPE_VDOP.getCode());
        items.add(DisplayItemType.DISPLAY_ITEM_TYPE_INCLINE_ANGLE.getCode());
        items.add(DisplayItemType.DISPLAY_ITEM_TYPE_AZIMUTH_ANGLE.getCode());
        return items;
    }
	/**
	 * Non-TPS display defaults; the constructor keeps the returned list as the live selection, and
	 * getDisplayItemsByMode returns it outside TPS mode.
	 */
	protected abstract ArrayList<Integer> getDisplayItemDefaults();
	
	/**
	 * Lists the non-TPS mode-specific function ids: four survey ids always, then ids that depend
	 * on the tilt mode, camera type and device command support. These are queried on every call,
	 * so the result follows the device state at call time.
	 */
	protected ArrayList<Integer> getDefaultFunctionItems() {
        ArrayList<Integer> items = new ArrayList<>();
        items.add(FunctionType.FUNCTION_TYPE_OFFSET_POINT_SURVEY.getId());
        items.add(FunctionType.FUNCTION_TYPE_TEXT_POINT_SURVEY.getId());
        items.add(FunctionType.FUNCTION_TYPE_CONTROL_POINT_SURVEY.getId());
        items.add(FunctionType.FUNCTION_TYPE_CONTINUUM_POINT_SURVEY.getId());
        // The electron bubble id is added only for the two tilt modes tested here.
        if (DeviceManager.getInstance().getTiltMode() == TiltMode.TiltSurvey
                || DeviceManager.getInstance().getTiltMode() == TiltMode.Incline_South) {
            items.add(FunctionType.FUNCTION_TYPE_ELECTRON_BUBBLE.getId());
        }
        // Laser power needs a camera type other than TYPE_NULL; the open-camera id is checked only
        // inside this branch, so it needs that as well as isTxOrGoodSurveyType.
        if (DeviceManager.getInstance().getCameraType() != CommandDeviceType.TYPE_NULL) {
            items.add(FunctionType.FUNCTION_TYPE_LASER_POWER.getId());
            if (DeviceManager.getInstance().getCameraType().isTxOrGoodSurveyType()) {
                items.add(FunctionType.FUNCTION_TYPE_OPEN_CAMERA.getId());
            }
        }
        // The PPK and static-record ids both depend on isStaticRecordSupported, so they are added
        // together or not at all.
        if (DeviceCommand.getInstance().isStaticRecordSupported()) {
            items.add(FunctionType.FUNCTION_TYPE_PPK_SURVEY.getId());
        }
        if (DeviceCommand.getInstance().isStaticRecordSupported()) {
            items.add(FunctionType.FUNCTION_TYPE_DEVICE_STATIC_RECORD.getId());
        }
        if (DeviceCommand.getInstance().isResetSupported()) {
            items.add(FunctionType.FUNCTION_TYPE_DEVICE_RESET.getId());
        }
        return items;
    }
	/**
	 * Non-TPS function defaults; the constructor keeps the returned list as the live selection,
	 * and getFunctionItemsByMode returns it outside TPS mode.
	 */
	protected abstract ArrayList<Integer> getFunctionItemDefaults();
	
	/**
	 * @brief 获取当前功能按钮选择位(用于保存选择)
	 **/
	public String joinFunctionItems() {
        // Writes the non-TPS function selection in the same comma format as joinDisplayItems, even
        // on a TPS device; it becomes the second field of toString.
        String result = "";
        for (int i = 0; i < m_listFunctionItem.size(); i++) {
            result += String.valueOf(m_listFunctionItem.get(i));
            if (i != m_listFunctionItem.size() - 1) {
                result += ",";
            }
        }
        return result;
    }
	
	public abstract ArrayList<Integer> getStakeFunctionItems();

	/**
	 * Same filtering as subtractDisplayItems, but over buildFunctionItems, so the result also
	 * reflects the CAD, lite-mode and device flags at call time. For example, with CAD layers
	 * disabled the CAD layer and pause-line ids are absent whether or not removeItems lists them.
	 */
	public ArrayList<Integer> subtractFunctionItems(ArrayList<Integer> removeItems) {
        ArrayList<Integer> result = new ArrayList<>();
        ArrayList<Integer> buildItems = buildFunctionItems();
        for (int i = 0; i < buildItems.size(); i++) {
            boolean found = false;
            for (int j = 0; j < removeItems.size(); j++) {
                if (removeItems.get(j).intValue() == buildItems.get(i).intValue()) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                result.add(buildItems.get(i));
            }
        }
        return result;
    }

	
	/**
	 * @brief 获取当前显示项目选择位(用于保存选择)
	 **/
	public ArrayList<Integer> getSavedDisplayItems() {
        // Copies the current mode's display selection element by element into a new list, so
        // changing the result leaves the stored selection as it is; setSavedDisplayItems, by
        // contrast, stores the caller's list without copying.
        ArrayList<Integer> items = new ArrayList<>();
        if (AppHelper.isTpsDevice()) {
            for (int i = 0; i < m_listTPSDisplayItem.size(); i++) {
                items.add(m_listTPSDisplayItem.get(i));
            }
        } else {
            for (int i = 0; i < m_listDisplayItem.size(); i++) {
                items.add(m_listDisplayItem.get(i));
            }
        }
        return items;
    }

	/**
	 * @brief 获取当前功能按钮选择位(用于保存选择)
	 **/
	public ArrayList<Integer> getSavedFunctionItems() {
        // Same copying rule as getSavedDisplayItems, for the current mode's function selection.
        ArrayList<Integer> items = new ArrayList<>();
        if (AppHelper.isTpsDevice()) {
            for (int i = 0; i < m_listTPSFunctionItem.size(); i++) {
                items.add(m_listTPSFunctionItem.get(i));
            }
        } else {
            for (int i = 0; i < m_listFunctionItem.size(); i++) {
                items.add(m_listFunctionItem.get(i));
            }
        }
        return items;
    }

	/**
	 * @brief 获取功能类型列表
	 **/
	public ArrayList<FunctionType> getToolbarFunctions() {
        // Returns FunctionType constants rather than ids, and reads neither the selection lists
        // nor the TPS mode: fifteen entries always, plus the CAD layer entry when
        // isCadLayerEnabled is true.
        ArrayList<FunctionType> toolbar = new ArrayList<>();
        toolbar.add(FunctionType.FUNCTION_TYPE_POINT_SURVEY);
        toolbar.add(FunctionType.FUNCTION_TYPE_POINT_LIBRARY);
        toolbar.add(FunctionType.FUNCTION_TYPE_SURVEY_SETTING);
        toolbar.add(FunctionType.FUNCTION_TYPE_ANTENNA_SETTING);
        toolbar.add(FunctionType.FUNCTION_TYPE_CODE_LIBRARY);
        toolbar.add(FunctionType.FUNCTION_TYPE_CODE_LIBRARY_SELECT);
        toolbar.add(FunctionType.FUNCTION_TYPE_ZOOM_IN);
        toolbar.add(FunctionType.FUNCTION_TYPE_ZOOM_OUT);
        toolbar.add(FunctionType.FUNCTION_TYPE_ZOOM_ALL);
        toolbar.add(FunctionType.FUNCTION_TYPE_STAKE_COMPASS);
        if (AppHelper.getConfig().isCadLayerEnabled()) {
            toolbar.add(FunctionType.FUNCTION_TYPE_CAD_LAYER);
        }
        toolbar.add(FunctionType.FUNCTION_TYPE_NETWORK_MAP_DISPLAY);
        toolbar.add(FunctionType.FUNCTION_TYPE_DEVICE_RESET);
        toolbar.add(FunctionType.FUNCTION_TYPE_TOOL_COORD_CONVERT);
        toolbar.add(FunctionType.FUNCTION_TYPE_TOOL_AREA_CALCULATE);
        toolbar.add(FunctionType.FUNCTION_TYPE_TOOL_ANGLE_CONVERT);
        return toolbar;
    }

	/**
	 * @brief 获取屏幕显示项目TPS (默认)
	 **/
	protected ArrayList<Integer> getTpsDisplayItems() {
        // The 17 TPS display candidates, fixed; getDisplayItems uses this list in TPS mode.
        ArrayList<Integer> items = new ArrayList<>();
        items.add(DisplayItemType.DISPLAY_ITEM_TYPE_TPS_NORTH.getCode());
        items.add(DisplayItemType.DISPLAY_ITEM_TYPE_TPS_EAST.getCode());
        items.add(DisplayItemType.DISPLAY_ITEM_TYPE_TPS_HEIGHT.getCode());
        items.add(DisplayItemType.DISPLAY_ITEM_TYPE_TPS_HA.getCode());
        items.add(DisplayItemType.DISPLAY_ITEM_TYPE_TPS_VA.getCode());
        items.add(DisplayItemType.DISPLAY_ITEM_TYPE_TPS_SD.getCode());
        items.add(DisplayItemType.DISPLAY_ITEM_TYPE_TPS_HD.getCode());
        items.add(DisplayItemType.DISPLAY_ITEM_TYPE_TPS_VD.getCode());
        items.add(DisplayItemType.DISPLAY_ITEM_TYPE_TPS_STATION_COORD_NORTH.getCode());
        items.add(DisplayItemType.DISPLAY_ITEM_TYPE_TPS_STATION_COORD_EAST.getCode());
        items.add(DisplayItemType.DISPLAY_ITEM_TYPE_TPS_STATION_COORD_HEIGHT.getCode());
        items.add(DisplayItemType.DISPLAY_ITEM_TYPE_TPS_INSTRUMENT_HEIGHT.getCode());
        items.add(DisplayItemType.DISPLAY_ITEM_TYPE_TPS_DIRECTION_ANGLE.getCode());
        items.add(DisplayItemType.DISPLAY_ITEM_TYPE_TPS_ANGLE_DIFF.getCode());
        items.add(DisplayItemType.DISPLAY_ITEM_TYPE_TPS_TARGET_TYPE.getCode());
        items.add(DisplayItemType.DISPLAY_ITEM_TYPE_TPS_TARGET_HEIGHT.getCode());
        items.add(DisplayItemType.DISPLAY_ITEM_TYPE_TPS_PRISM_CONSTANT.getCode());
        return items;
    }

	/**
	 * Eight ids always, plus the measure-mode id when TpsDeviceCommand reports it supported and
	 * the laser id when TpsCommand's channel is above zero, giving 8 to 10 ids in all.
	 */
	protected ArrayList<Integer> getTpsFunctionItems() {
        ArrayList<Integer> items = new ArrayList<>();
        items.add(FunctionType.FUNCTION_TYPE_TPS_SURVEY.getId());
        items.add(FunctionType.FUNCTION_TYPE_TPS_MULTIPLE_SURVEY.getId());
        items.add(FunctionType.FUNCTION_TYPE_TPS_ANGLE_OFFSET.getId());
        items.add(FunctionType.FUNCTION_TYPE_TPS_DISTANCE_OFFSET.getId());
        items.add(FunctionType.FUNCTION_TYPE_TPS_PLANE_OFFSET.getId());
        items.add(FunctionType.FUNCTION_TYPE_TPS_CYLINDER_OFFSET.getId());
        items.add(FunctionType.FUNCTION_TYPE_TPS_REMOTE_HEIGHT.getId());
        if (TpsDeviceCommand.getInstance().isMeasureModeSupported()) {
            items.add(FunctionType.FUNCTION_TYPE_TPS_MEASURE_MODE.getId());
        }
        items.add(FunctionType.FUNCTION_TYPE_TPS_REFLECTOR.getId());
        if (TpsCommand.getInstance().getChannel() > 0) {
            items.add(FunctionType.FUNCTION_TYPE_TPS_LASER.getId());
        }
        return items;
    }
	
	/**
	 * @brief 获取全站仪功能按钮默认项目
	 **/	
	protected abstract ArrayList<Integer> getTpsFunctionDefaults();

	/**
	 * Produces the string that loadSettings reads: the non-TPS display, non-TPS function, TPS
	 * display and TPS function selections, joined by semicolons. Display [1, 2], function [5], an
	 * empty TPS display list and TPS function [8] give "1,2;5;;8".
	 */
	@Override
    public String toString() {
        return TextUtil.format2("%s;%s;%s;%s",
                joinDisplayItems(), joinFunctionItems(),
                joinTpsDisplayItems(), joinTpsFunctionItems());
    }

	/**
	 * @brief 获取当前全站仪显示选择位(用于保存选择)
	 **/
	public String joinTpsDisplayItems() {
        // Third field of toString, in the same comma format, written whatever the current mode.
        String result = "";
        for (int i = 0; i < m_listTPSDisplayItem.size(); i++) {
            result += String.valueOf(m_listTPSDisplayItem.get(i));
            if (i != m_listTPSDisplayItem.size() - 1) {
                result += ",";
            }
        }
        return result;
    }
	
	/**
	 * @brief 获取当前全站仪功能按钮选择位(用于保存选择)
	 **/
	public String joinTpsFunctionItems() {
        // Fourth field of toString, in the same comma format.
        String result = "";
        for (int i = 0; i < m_listTPSFunctionItem.size(); i++) {
            result += String.valueOf(m_listTPSFunctionItem.get(i));
            if (i != m_listTPSFunctionItem.size() - 1) {
                result += ",";
            }
        }
        return result;
    }

	/**
	 * Parses toString's layout: "3,5;7,9;11;13" with allowForMode true gives display [3, 5],
	 * function [7, 9], TPS display [11] and TPS function [13]. With allowForMode false, the last
	 * two fields are ignored and the TPS lists get the subclass defaults. Lists are refilled in
	 * place, so a list stored by a setSaved method is changed too.
	 */
	public void loadSettings(String settings, boolean allowForMode) {
        // An empty string leaves all four lists as they were, keeping the constructor defaults or
        // an earlier load.
        if (settings.isEmpty()) {
            return;
        }
        StringSplitter parts = new StringSplitter();
        parts.split(settings, ";");
        m_listDisplayItem.clear();
        m_listDisplayItem.addAll(parseIds(parts.getString(0)));
        m_listFunctionItem.clear();
        m_listFunctionItem.addAll(parseIds(parts.getString(1)));
        // Integer.valueOf makes this remove(Object), which takes out only the first element equal
        // to the move-center-cancel id; remove(int) would instead treat the id as an index.
        m_listFunctionItem.remove(Integer.valueOf(FunctionType.FUNCTION_TYPE_MOVE_CENTER_CANCEL.getId()));
        if (allowForMode) {
            m_listTPSDisplayItem.clear();
            m_listTPSDisplayItem.addAll(parseIds(parts.getString(2)));
            m_listTPSFunctionItem.clear();
            m_listTPSFunctionItem.addAll(parseIds(parts.getString(3)));
        } else {
            m_listTPSDisplayItem.clear();
            m_listTPSDisplayItem.addAll(getTpsDisplayDefaults());
            m_listTPSFunctionItem.clear();
            m_listTPSFunctionItem.addAll(getTpsFunctionDefaults());
        }
    }

	/**
	 * Stores the given list itself as the current mode's display selection, so later changes the
	 * caller makes to it show up in the selection and in toString; the other mode's list is
	 * untouched.
	 */
	public void setSavedDisplayItems(ArrayList<Integer> items) {
        if (AppHelper.isTpsDevice()) {
            m_listTPSDisplayItem = items;
        } else {
            m_listDisplayItem = items;
        }
    }

	/**
	 * Same mode switch and no-copy rule as setSavedDisplayItems, for the function buttons.
	 */
	public void setSavedFunctionItems(ArrayList<Integer> items) {
        if (AppHelper.isTpsDevice()) {
            m_listTPSFunctionItem = items;
        } else {
            m_listFunctionItem = items;
        }
    }	

    

}
