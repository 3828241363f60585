/*
 * Pad-panel variant of the survey display configuration whose lists vary with the device kind and
 * app configuration reported by AppHelper. The full display items append either Tps distance and
 * azimuth codes or plain distance and azimuth codes, depending on isTpsDevice. A common tail of
 * front/back, left/right, offsets, heights and slopes follows. Function items take the parent's
 * list and strip layer, background and map entries, plus the CAD text entry unless the config is
 * basic. Default display items differ for one app id, and AR stakeout is offered only on non-Tps
 * devices.
 */
package com.melvilor.survey.display;

import com.melvilor.base.AppHelper;
import com.melvilor.base.AppId;

import java.util.ArrayList;

public class PadPanelConfig extends SurveyDisplayConfig
{
    @Override
    public ArrayList<Integer> getDisplayItems()
    {
        // On a Tps device the three Tps codes are added; otherwise distance, 3D distance and
        // target azimuth are. Either way, three codes come before the front/back and left/right
        // codes.
        ArrayList<Integer> value = super.getDisplayItems();

        if (AppHelper.isTpsDevice())
        {
            value.add(DisplayItemType.DISPLAY_ITEM_TYPE_TPS_DISTANCE.getCode());
            value.add(DisplayItemType.DISPLAY_ITEM_TYPE_TPS_AZIMUTH.getCode());
            value.add(DisplayItemType.DISPLAY_ITEM_TYPE_TPS_AZIMUTH_DIFF.getCode());
        } else
        {
            value.add(DisplayItemType.DISPLAY_ITEM_TYPE_DISTANCE.getCode());
            value.add(DisplayItemType.DISPLAY_ITEM_TYPE_DISTANCE_3D.getCode());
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
        // The Object cast selects remove(Object), so each id is matched by value rather than taken
        // as an index. Each call drops only the first match and does nothing when the id is
        // absent.
        ArrayList<Integer> value = super.buildFunctionItems();

        // 移除功能列表中不必要的项目
        value.remove((Object) FunctionType.FUNCTION_TYPE_BG_LAYER.getId());
        value.remove((Object) FunctionType.FUNCTION_TYPE_CAD_LAYER.getId());

        value.remove((Object) FunctionType.FUNCTION_TYPE_MAP_BACKGROUND.getId());
        value.remove((Object) FunctionType.FUNCTION_TYPE_NETWORK_MAP_DISPLAY.getId());
        // The CAD text screen entry survives only when the app config reports itself as basic.
        if (!AppHelper.getConfig().isBasic())
        {
            value.remove((Object) FunctionType.FUNCTION_TYPE_SCREEN_CAD_TEXT.getId());
        }

        return value;
    }

    @Override
    public ArrayList<Integer> getDisplayItemDefaults()
    {
        ArrayList<Integer> value = new ArrayList<>();
        // The K pad app id gets eight defaults covering north, east, elevation, two azimuths,
        // design height, height difference and distance. Every other config gets four: front/back,
        // target azimuth, left/right and the first slope.
        if (AppHelper.getConfig() == AppId.APP_ID_SURVEY_K_PAD)
        {
            value.add(DisplayItemType.DISPLAY_ITEM_TYPE_NORTH.getCode());
            value.add(DisplayItemType.DISPLAY_ITEM_TYPE_EAST.getCode());
            value.add(DisplayItemType.DISPLAY_ITEM_TYPE_ELEVATION.getCode());

            value.add(DisplayItemType.DISPLAY_ITEM_TYPE_FORWARD_AZIMUTH.getCode());
            value.add(DisplayItemType.DISPLAY_ITEM_TYPE_TARGET_AZIMUTH.getCode());

            value.add(DisplayItemType.DISPLAY_ITEM_TYPE_DESIGN_H.getCode());
            value.add(DisplayItemType.DISPLAY_ITEM_TYPE_HEIGHT_DIFF.getCode());

            value.add(DisplayItemType.DISPLAY_ITEM_TYPE_DISTANCE.getCode());
        } else
        {
            value.add(DisplayItemType.DISPLAY_ITEM_TYPE_TPS_FRONT_BACK.getCode());
            value.add(DisplayItemType.DISPLAY_ITEM_TYPE_TARGET_AZIMUTH.getCode());
            value.add(DisplayItemType.DISPLAY_ITEM_TYPE_TPS_LEFT_RIGHT.getCode());
            value.add(DisplayItemType.DISPLAY_ITEM_TYPE_SLOPE_1.getCode());
        }

        return value;
    }

    @Override
    protected ArrayList<Integer> getFunctionItemDefaults()
    {
        // The default function set here swaps the network map entry for CAD catch, next to
        // centring, zoom all and the electronic bubble.
        ArrayList<Integer> value = new ArrayList<>();
        value.add(FunctionType.FUNCTION_TYPE_MOVE_CENTER_AUTO.getId());
        value.add(FunctionType.FUNCTION_TYPE_ZOOM_ALL.getId());
        value.add(FunctionType.FUNCTION_TYPE_MX_CAD_CATCH.getId());
        value.add(FunctionType.FUNCTION_TYPE_ELECTRON_BUBBLE.getId());

        return value;
    }

    @Override
    public ArrayList<Integer> getStakeFunctionItems()
    {
        ArrayList<Integer> stakeoutFunctionItems = new ArrayList<Integer>();
        stakeoutFunctionItems.add(FunctionType.FUNCTION_TYPE_SURVEY_SETTING.getId());
        stakeoutFunctionItems.add(FunctionType.FUNCTION_TYPE_POINT_LIBRARY.getId());
        // AR stakeout is appended only when the device is not a Tps device, giving three entries
        // there and two otherwise.
        if (!AppHelper.isTpsDevice())
        {
            stakeoutFunctionItems.add(FunctionType.FUNCTION_TYPE_AR_STAKEOUT.getId());
        }

        return stakeoutFunctionItems;
    }

    @Override
    protected ArrayList<Integer> getTpsDisplayDefaults()
    {
        // Tps display defaults are just Tps distance and Tps azimuth difference.
        ArrayList<Integer> value = new ArrayList<>();
        value.add(DisplayItemType.DISPLAY_ITEM_TYPE_TPS_DISTANCE.getCode());
        value.add(DisplayItemType.DISPLAY_ITEM_TYPE_TPS_AZIMUTH_DIFF.getCode());
        return value;
    }

    @Override
    protected ArrayList<Integer> getTpsFunctionDefaults()
    {
        ArrayList<Integer> value = new ArrayList<>();
        value.add(FunctionType.FUNCTION_TYPE_MOVE_CENTER_AUTO.getId());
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
