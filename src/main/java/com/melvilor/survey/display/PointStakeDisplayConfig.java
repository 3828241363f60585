/*
 * Supplies the fixed default id lists for a point-stake screen: four display-item codes for
 * non-TPS mode, two display-item codes for TPS mode, and three function ids for its stake buttons.
 * Each getter builds a new list on every call, so a caller can keep or change the result without
 * affecting later calls.
 */
package com.melvilor.survey.display;

import java.util.ArrayList;

public class PointStakeDisplayConfig extends BaseDisplayConfig {

    @Override
    public ArrayList<Integer> getDisplayItemDefaults() {
        ArrayList<Integer> items = new ArrayList<>();
        items.add(DisplayItemType.DISPLAY_ITEM_TYPE_TPS_FRONT_BACK.getCode());
        items.add(DisplayItemType.DISPLAY_ITEM_TYPE_TARGET_AZIMUTH.getCode());
        items.add(DisplayItemType.DISPLAY_ITEM_TYPE_TPS_LEFT_RIGHT.getCode());
        items.add(DisplayItemType.DISPLAY_ITEM_TYPE_DESIGN_H.getCode());
        return items;
    }

    @Override
    public ArrayList<Integer> getStakeFunctionItems() {
        ArrayList<Integer> items = new ArrayList<>();
        items.add(FunctionType.FUNCTION_TYPE_SURVEY_SETTING.getId());
        items.add(FunctionType.FUNCTION_TYPE_STAKE_POINT_PRE.getId());
        items.add(FunctionType.FUNCTION_TYPE_STAKE_POINT_NEXT.getId());
        return items;
    }

    @Override
    public ArrayList<Integer> getTpsDisplayDefaults() {
        ArrayList<Integer> items = new ArrayList<>();
        items.add(DisplayItemType.DISPLAY_ITEM_TYPE_TPS_DISTANCE.getCode());
        items.add(DisplayItemType.DISPLAY_ITEM_TYPE_TPS_AZIMUTH_DIFF.getCode());
        return items;
    }

}
