/*
 * Level-panel variant of the survey display configuration. It overrides the lists of display-item
 * codes and function ids that SurveyDisplayConfig exposes. The full-list methods extend the
 * parent's lists, while the default methods build new fixed lists. A separate Tps group of methods
 * gives the display defaults, function defaults and function items for that set.
 */
package com.melvilor.survey.display;

import java.util.ArrayList;

public class LevelPanelConfig extends SurveyDisplayConfig
{
    @Override
    public ArrayList<Integer> getDisplayItems()
    {
        // Starts from the parent's list and appends four codes, so the parent's entries come first
        // and these follow in the order added.
        ArrayList<Integer> value = super.getDisplayItems();

        value.add(DisplayItemType.DISPLAY_ITEM_TYPE_TARGET.getCode());
        
        value.add(DisplayItemType.DISPLAY_ITEM_TYPE_Detal_H.getCode());
        
        value.add(DisplayItemType.DISPLAY_ITEM_TYPE_HEIGHT_DIFF.getCode());
        value.add(DisplayItemType.DISPLAY_ITEM_TYPE_DESIGN_H.getCode());

        return value;
    }

    @Override
    public ArrayList<Integer> buildFunctionItems()
    {
        // Copies the parent's function items into a new list and neither adds nor removes any, so
        // the content matches the parent's.
        ArrayList<Integer> value = new ArrayList<>();
        value.addAll(super.buildFunctionItems());
        
        return value;
    }

    @Override
    public ArrayList<Integer> getDisplayItemDefaults()
    {
        // Six defaults are built without consulting the parent, running from target to antenna
        // height; the order added is the order returned.
        ArrayList<Integer> value = new ArrayList<>();
        value.add(DisplayItemType.DISPLAY_ITEM_TYPE_TARGET.getCode());
        value.add(DisplayItemType.DISPLAY_ITEM_TYPE_ELEVATION.getCode());
        value.add(DisplayItemType.DISPLAY_ITEM_TYPE_NORTH.getCode());
        value.add(DisplayItemType.DISPLAY_ITEM_TYPE_EAST.getCode());
        value.add(DisplayItemType.DISPLAY_ITEM_TYPE_Detal_H.getCode());
        value.add(DisplayItemType.DISPLAY_ITEM_TYPE_AntennaHeight.getCode());
        return value;
    }

    @Override
    protected ArrayList<Integer> getFunctionItemDefaults()
    {
        // Four default function ids are used: auto move-to-centre, zoom all, network map display
        // and electronic bubble.
        ArrayList<Integer> value = new ArrayList<>();
        value.add(FunctionType.FUNCTION_TYPE_MOVE_CENTER_AUTO.getId());
        value.add(FunctionType.FUNCTION_TYPE_ZOOM_ALL.getId());
        value.add(FunctionType.FUNCTION_TYPE_NETWORK_MAP_DISPLAY.getId());
        value.add(FunctionType.FUNCTION_TYPE_ELECTRON_BUBBLE.getId());

        return value;
    }

    @Override
    public ArrayList<Integer> getStakeFunctionItems()
    {
        // Stakeout functions are fixed at survey settings and point library, with no device or
        // mode checks.
        ArrayList<Integer> stakeoutFunctionItems = new ArrayList<Integer>();
        stakeoutFunctionItems.add(FunctionType.FUNCTION_TYPE_SURVEY_SETTING.getId());
        stakeoutFunctionItems.add(FunctionType.FUNCTION_TYPE_POINT_LIBRARY.getId());
        return stakeoutFunctionItems;
    }

    @Override
    protected ArrayList<Integer> getTpsDisplayDefaults()
    {
        // Tps display defaults hold four codes: target, elevation, the height offset and height
        // difference.
        ArrayList<Integer> value = new ArrayList<>();
        value.add(DisplayItemType.DISPLAY_ITEM_TYPE_TARGET.getCode());
        value.add(DisplayItemType.DISPLAY_ITEM_TYPE_ELEVATION.getCode());
        value.add(DisplayItemType.DISPLAY_ITEM_TYPE_Detal_H.getCode());
        value.add(DisplayItemType.DISPLAY_ITEM_TYPE_HEIGHT_DIFF.getCode());
        return value;
    }

    @Override
    protected ArrayList<Integer> getTpsFunctionDefaults()
    {
        ArrayList<Integer> value = new ArrayList<>();
        value.add(FunctionType.FUNCTION_TYPE_MOVE_CENTER_AUTO.getId());
        value.add(FunctionType.FUNCTION_TYPE_ZOOM_ALL.getId());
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
