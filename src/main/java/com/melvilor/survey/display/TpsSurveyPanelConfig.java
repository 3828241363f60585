/*
 * Stakeout-panel variant of the survey display configuration whose lists depend on the device
 * kind, the app config, the current stakeout mode and the device connection. Function items place
 * point library, point extraction, next row and auto stake zoom ahead of the parent's items. Some
 * parent entries are then stripped, and CAD catch, coordinate-system and refresh entries are
 * appended. Stakeout functions gain point-navigation entries only in mode 1. The toolbar adds
 * previous, next and least point functions after the parent's toolbar entries.
 */
package com.melvilor.survey.display;

import com.melvilor.device.command.DeviceManager;
import com.melvilor.base.AppHelper;
import com.melvilor.device.command.DeviceCommand;
import com.melvilor.device.command.CommandType;
import com.melvilor.survey.stakeout.StakeoutController;

import java.util.ArrayList;

public class TpsSurveyPanelConfig extends SurveyDisplayConfig
{
    @Override
    public ArrayList<Integer> getDisplayItems()
    {
        // Target, distance and 3D distance are always added. A Tps device then adds three Tps
        // codes, while other devices add only target azimuth, so the list is two codes longer on a
        // Tps device.
        ArrayList<Integer> value = super.getDisplayItems();

        value.add(DisplayItemType.DISPLAY_ITEM_TYPE_TARGET.getCode());

        value.add(DisplayItemType.DISPLAY_ITEM_TYPE_DISTANCE.getCode());
        value.add(DisplayItemType.DISPLAY_ITEM_TYPE_DISTANCE_3D.getCode());
        if (AppHelper.isTpsDevice())
        {
            value.add(DisplayItemType.DISPLAY_ITEM_TYPE_TPS_DISTANCE.getCode());
            value.add(DisplayItemType.DISPLAY_ITEM_TYPE_TPS_AZIMUTH.getCode());
            value.add(DisplayItemType.DISPLAY_ITEM_TYPE_TPS_AZIMUTH_DIFF.getCode());
        } else
        {
            value.add(DisplayItemType.DISPLAY_ITEM_TYPE_TARGET_AZIMUTH.getCode());
        }

        value.add(DisplayItemType.DISPLAY_ITEM_TYPE_TPS_FRONT_BACK.getCode());
        value.add(DisplayItemType.DISPLAY_ITEM_TYPE_TPS_LEFT_RIGHT.getCode());

        value.add(DisplayItemType.DISPLAY_ITEM_TYPE_Detal_N.getCode());
        value.add(DisplayItemType.DISPLAY_ITEM_TYPE_Detal_E.getCode());
        value.add(DisplayItemType.DISPLAY_ITEM_TYPE_Detal_H.getCode());

        value.add(DisplayItemType.DISPLAY_ITEM_TYPE_HEIGHT_DIFF.getCode());
        value.add(DisplayItemType.DISPLAY_ITEM_TYPE_DESIGN_H.getCode());
        value.add(DisplayItemType.DISPLAY_ITEM_TYPE_SLOPE_1.getCode());
        value.add(DisplayItemType.DISPLAY_ITEM_TYPE_SLOPE_2.getCode());

        return value;
    }

    @Override
    public ArrayList<Integer> buildFunctionItems()
    {
        // Adding four ids to a new list before merging the parent's items puts them at the front
        // of the result.
        ArrayList<Integer> value = new ArrayList<>();

        value.add(FunctionType.FUNCTION_TYPE_POINT_LIBRARY.getId());
        value.add(FunctionType.FUNCTION_TYPE_MX_EXTRACT_POINT.getId());
        value.add(FunctionType.FUNCTION_TYPE_NEXT_ROW.getId());
        value.add(FunctionType.FUNCTION_TYPE_ZOOM_STAKE_AUTO.getId());
        value.addAll(super.buildFunctionItems());

        // Removals run after the merge, so they apply to ids from either source. remove(Object)
        // matches by value, not index, and takes only the first occurrence.
        value.remove((Object) FunctionType.FUNCTION_TYPE_BG_LAYER.getId());
        value.remove((Object) FunctionType.FUNCTION_TYPE_NETWORK_MAP_DISPLAY.getId());
        // The CAD text screen entry is removed unless the app config reports itself as basic.
        if (!AppHelper.getConfig().isBasic())
        {
            value.remove((Object) FunctionType.FUNCTION_TYPE_SCREEN_CAD_TEXT.getId());
        }
        // The CAD catch, UCS, WCS-UCS, WCS and refresh ids are appended after the removals, so
        // they always end the list.
        value.add(FunctionType.FUNCTION_TYPE_MX_CAD_CATCH.getId());
        value.add(FunctionType.FUNCTION_TYPE_MX_CAD_UCS.getId());
        value.add(FunctionType.FUNCTION_TYPE_MX_CAD_WCS_UCS.getId());
        value.add(FunctionType.FUNCTION_TYPE_MX_CAD_WCS.getId());
        value.add(FunctionType.FUNCTION_TYPE_MX_REFRESH.getId());

        return value;
    }

    @Override
    public ArrayList<Integer> getDisplayItemDefaults()
    {
        // Only distance and 3D distance are shown by default outside the Tps set.
        ArrayList<Integer> value = new ArrayList<>();
        value.add(DisplayItemType.DISPLAY_ITEM_TYPE_DISTANCE.getCode());
        value.add(DisplayItemType.DISPLAY_ITEM_TYPE_DISTANCE_3D.getCode());
        return value;
    }

    @Override
    protected ArrayList<Integer> getFunctionItemDefaults()
    {
        ArrayList<Integer> value = new ArrayList<>();
        value.add(FunctionType.FUNCTION_TYPE_MOVE_CENTER_AUTO.getId());
        value.add(FunctionType.FUNCTION_TYPE_ZOOM_STAKE_AUTO.getId());
        value.add(FunctionType.FUNCTION_TYPE_ZOOM_ALL.getId());
        value.add(FunctionType.FUNCTION_TYPE_MX_CAD_CATCH.getId());
        value.add(FunctionType.FUNCTION_TYPE_ELECTRON_BUBBLE.getId());

        return value;
    }

    @Override
    public ArrayList<Integer> getStakeFunctionItems()
    {
        ArrayList<Integer> stakeoutFunctionItems = new ArrayList<Integer>();
        // Open and survey settings are always present. In any stakeout mode other than 1, the list
        // holds just these two.
        stakeoutFunctionItems.add(FunctionType.FUNCTION_TYPE_MX_CAD_OPEN.getId());
        stakeoutFunctionItems.add(FunctionType.FUNCTION_TYPE_SURVEY_SETTING.getId());
        // In mode 1, least point is added off Tps devices, previous and next are always added, and
        // AR stakeout is added off Tps devices only when connected with a command type other than
        // GEO. For example, a connected non-Tps device with a non-GEO command type gets six
        // entries.
        if (StakeoutController.getInstance().getMode() == 1)
        {
            if (!AppHelper.isTpsDevice())
            {
                stakeoutFunctionItems.add(FunctionType.FUNCTION_TYPE_STAKE_POINT_LEAST.getId());
            }
            stakeoutFunctionItems.add(FunctionType.FUNCTION_TYPE_STAKE_POINT_PRE.getId());
            stakeoutFunctionItems.add(FunctionType.FUNCTION_TYPE_STAKE_POINT_NEXT.getId());
            if (!AppHelper.isTpsDevice() && (DeviceManager.getInstance().isConnected() && DeviceCommand.getInstance().getCommandType() != CommandType.TYPE_COMMAND_GEO))
            {
                stakeoutFunctionItems.add(FunctionType.FUNCTION_TYPE_AR_STAKEOUT.getId());
            }
        }

        return stakeoutFunctionItems;
    }

    @Override
    public ArrayList<FunctionType> getToolbarFunctions()
    {
        // The three point-navigation functions are appended after the parent's toolbar functions,
        // in the order previous, next, least.
        ArrayList<FunctionType> toolbarFunctions = super.getToolbarFunctions();

        toolbarFunctions.add(FunctionType.FUNCTION_TYPE_STAKE_POINT_PRE);
        toolbarFunctions.add(FunctionType.FUNCTION_TYPE_STAKE_POINT_NEXT);
        toolbarFunctions.add(FunctionType.FUNCTION_TYPE_STAKE_POINT_LEAST);

        return toolbarFunctions;
    }

    @Override
    protected ArrayList<Integer> getTpsDisplayDefaults()
    {
        // Tps display defaults combine the two Tps codes with distance and 3D distance, four in
        // all.
        ArrayList<Integer> value = new ArrayList<>();
        value.add(DisplayItemType.DISPLAY_ITEM_TYPE_TPS_DISTANCE.getCode());
        value.add(DisplayItemType.DISPLAY_ITEM_TYPE_TPS_AZIMUTH_DIFF.getCode());
        value.add(DisplayItemType.DISPLAY_ITEM_TYPE_DISTANCE.getCode());
        value.add(DisplayItemType.DISPLAY_ITEM_TYPE_DISTANCE_3D.getCode());
        return value;
    }

    @Override
    protected ArrayList<Integer> getTpsFunctionDefaults()
    {
        // The Tps function defaults mirror the plain defaults but put the Tps measure mode in
        // place of the electronic bubble.
        ArrayList<Integer> value = new ArrayList<>();
        value.add(FunctionType.FUNCTION_TYPE_MOVE_CENTER_AUTO.getId());
        value.add(FunctionType.FUNCTION_TYPE_ZOOM_STAKE_AUTO.getId());
        value.add(FunctionType.FUNCTION_TYPE_ZOOM_ALL.getId());
        value.add(FunctionType.FUNCTION_TYPE_MX_CAD_CATCH.getId());
        value.add(FunctionType.FUNCTION_TYPE_TPS_MEASURE_MODE.getId());

        return value;
    }

    @Override
    protected ArrayList<Integer> getTpsFunctionItems()
    {
        // Extends the parent's Tps function list by appending the remote view id last.
        ArrayList<Integer> value = super.getTpsFunctionItems();

        value.add(FunctionType.FUNCTION_TYPE_TPS_REMOTE_VIEW.getId());

        return value;
    }
}
