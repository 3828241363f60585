package com.melvilor.survey.display;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import com.alpha.surpro.R;
import com.melvilor.base.AppHelper;
import com.melvilor.base.CustomInputActivity;
import com.melvilor.base.widget.CustomDialog;
import com.melvilor.base.widget.MessageDialog;
import com.melvilor.cad.symbol.PointStyleView;
import com.melvilor.device.tps.command.SurveyModeManager;
import com.melvilor.device.tps.command.TpsConnectManager;
import com.melvilor.device.tps.command.TpsDeviceCommand;
import com.melvilor.lineroadlib.RoadStakeType;
import com.melvilor.project.config.RailwayStakeoutConfig;
import com.melvilor.software.settings.SystemConfig;
import com.melvilor.software.settings.TpsAntennaSettings;
import com.melvilor.survey.railway.RailwayAssistRoadListActivity;
import com.melvilor.survey.railway.RailwaySkewObjectLibraryManageActivity;
import com.melvilor.survey.railway.RailwayStakeManager;
import com.melvilor.survey.railway.RailwayStakeObjectNodeListActivity;
import com.melvilor.survey.railway.RailwayStakeoutTransectSettingActivity;
import survey.geometry.TargetType;

import java.util.ArrayList;

public class FunctionDispatcher {
    public enum EventType {
        EVENT_TYPE_NULL(-1),
        EVENT_TYPE_ZOOM_ALL,
        EVENT_TYPE_MOVE_TO_CENTER,
        EVENT_TYPE_REFRESH_MAP,
        EVENT_TYPE_REFRESH_MENU,
        EVENT_TYPE_REFRESH_DISPLAY,
        EVENT_TYPE_REDRAW_MAP,
        EVENT_TYPE_REFRESH_ANTENNA,
        EVENT_TYPE_REFRESH_NAME_CODE;

        /**
         * Enum constructors cannot use the enum's own static fields, so the running value lives in
         * the nested Counter class.
         */
        EventType() {
            Counter.nextValue++;
        }

        /**
         * EVENT_TYPE_NULL(-1) leaves the counter at 0. Each following constant adds one, so
         * EVENT_TYPE_ZOOM_ALL leaves it at 1 and EVENT_TYPE_REFRESH_NAME_CODE at 8.
         */
        EventType(int value) {
            Counter.nextValue = value + 1;
        }

        // Running value for the sequential numbering of the constants
        private static class Counter {
            private static int nextValue;
        }
    }

    private FunctionActionListener listener = null;
    private boolean enabled = true;
    private long lastActionTime = 0;
    private static FunctionDispatcher instance = null;

    private void showPointStylePicker() {
        LayoutInflater inflater = LayoutInflater.from(AppHelper.currentActivity);
        View layoutView = inflater.inflate(R.layout.layout_point_style_select, null);

        CustomDialog customDialog = new CustomDialog(AppHelper.currentActivity, R.style.CommonDialog);
        customDialog.addContentView(layoutView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        customDialog.setOnCancelListener(
                new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface arg0) {
                        if (customDialog != null) {
                            customDialog.dismiss();
                        }
                        // Both cancel and click re-apply immersive mode after the dialog closes.
                        MessageDialog.applyImmersiveToActivity();
                    }
                }
        );

        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v instanceof PointStyleView) {
                    // The style is saved before the redraw event, so the map is drawn with the new
                    // style.
                    SystemConfig.getInstance().setPointStyle(((PointStyleView) v).getPointStyle());
                    SystemConfig.getInstance().saveConfig();

                    if (listener != null) {
                        listener.handleEvent(EventType.EVENT_TYPE_REDRAW_MAP);
                    }
                }
                // Any click closes the dialog. Only a PointStyleView click changes the style.
                if (customDialog != null) {
                    customDialog.dismiss();
                }
                MessageDialog.applyImmersiveToActivity();
            }
        };

        PointStyleView pointStyleView;
        // Each view shows style N and is marked selected when it matches the saved style. Style 1
        // is hidden but still set up the same way.
        pointStyleView = layoutView.findViewById(R.id.pointStyleView0);
        pointStyleView.setPointStyle(0, true);
        pointStyleView.setSelected(SystemConfig.getInstance().getPointStyle() == 0);
        pointStyleView.setOnClickListener(onClickListener);

        pointStyleView = layoutView.findViewById(R.id.pointStyleView1);
        pointStyleView.setVisibility(View.GONE);
        pointStyleView.setPointStyle(1, true);
        pointStyleView.setSelected(SystemConfig.getInstance().getPointStyle() == 1);
        pointStyleView.setOnClickListener(onClickListener);

        pointStyleView = layoutView.findViewById(R.id.pointStyleView2);
        pointStyleView.setPointStyle(2, true);
        pointStyleView.setSelected(SystemConfig.getInstance().getPointStyle() == 2);
        pointStyleView.setOnClickListener(onClickListener);

        pointStyleView = layoutView.findViewById(R.id.pointStyleView3);
        pointStyleView.setPointStyle(3, true);
        pointStyleView.setSelected(SystemConfig.getInstance().getPointStyle() == 3);
        pointStyleView.setOnClickListener(onClickListener);

        pointStyleView = layoutView.findViewById(R.id.pointStyleView4);
        pointStyleView.setPointStyle(4, true);
        pointStyleView.setSelected(SystemConfig.getInstance().getPointStyle() == 4);
        pointStyleView.setOnClickListener(onClickListener);

        pointStyleView = layoutView.findViewById(R.id.pointStyleView5);
        pointStyleView.setPointStyle(5, true);
        pointStyleView.setSelected(SystemConfig.getInstance().getPointStyle() == 5);
        pointStyleView.setOnClickListener(onClickListener);

        pointStyleView = layoutView.findViewById(R.id.pointStyleView6);
        pointStyleView.setPointStyle(6, true);
        pointStyleView.setSelected(SystemConfig.getInstance().getPointStyle() == 6);
        pointStyleView.setOnClickListener(onClickListener);

        customDialog.show();
    }

    private void showStakeoutModeMenu() {
        final ArrayList<RoadStakeType> typeList = new ArrayList<>();

        // Labels and typeList are filled in step, so a row index in vecValue is the same index in
        // typeList. Reordering one without the other opens the wrong mode.
        ArrayList<String> vecValue = new ArrayList<>();
        vecValue.add(AppHelper.getStringById(R.string.main_menu_survey_road_stakeout_point));
        typeList.add(RoadStakeType.ROAD_STAKE_TYPE_POINT);

        vecValue.add(AppHelper.getStringById(R.string.main_menu_survey_road_stakeout_line));
        typeList.add(RoadStakeType.ROAD_STAKE_TYPE_WAY);

        vecValue.add(AppHelper.getStringById(R.string.main_menu_survey_road_stakeout_cross_section));
        typeList.add(RoadStakeType.ROAD_STAKE_TYPE_TRANSECT);

        vecValue.add(AppHelper.getStringById(R.string.string_road_stakeout_skew_bridge));
        typeList.add(RoadStakeType.ROAD_STAKE_TYPE_SKEW_BRIDGE);

        vecValue.add(AppHelper.getStringById(R.string.string_road_stakeout_assist_road));
        typeList.add(RoadStakeType.ROAD_STAKE_TYPE_ASSIST_ROAD);

        vecValue.add(AppHelper.getStringById(R.string.string_road_stakeout_skew_object));
        typeList.add(RoadStakeType.ROAD_STAKE_TYPE_SKEW_OJBECT);

        // This is -1 when the current stake type is not one of the listed modes.
        int nSelectIndex = typeList.indexOf(RailwayStakeManager.getInstance().getStakeType());

        CustomInputActivity.ResultListener resultListener = new CustomInputActivity.ResultListener() {
            @Override
            public void onResult(String strInput, int resultCode) {
                // Menu and display refresh only when the stake manager accepts the new type.
                if (RailwayStakeManager.getInstance().setStakeType(typeList.get(resultCode))) {
                    if (null != listener) {
                        listener.handleEvent(EventType.EVENT_TYPE_REFRESH_MENU);
                        listener.handleEvent(EventType.EVENT_TYPE_REFRESH_DISPLAY);
                    }
                }

                // The distance limit and target index are reset on every selection, even when the
                // type was not accepted.
                RailwayStakeoutConfig.getInstance().setMaxDistance(1e10);
                RailwayStakeoutConfig.getInstance().setTargetIndex(0);

                Intent intent;
                switch (typeList.get(resultCode)) {
                    case ROAD_STAKE_TYPE_POINT:
                        intent = new Intent(AppHelper.currentActivity, RailwayStakeObjectNodeListActivity.class);
                        AppHelper.startActivity(intent);
                        break;

                    case ROAD_STAKE_TYPE_TRANSECT:
                        intent = new Intent(AppHelper.currentActivity, RailwayStakeoutTransectSettingActivity.class);
                        AppHelper.startActivity(intent);
                        break;

                    case ROAD_STAKE_TYPE_ASSIST_ROAD:
                        intent = new Intent(AppHelper.currentActivity, RailwayAssistRoadListActivity.class);
                        AppHelper.startActivity(intent);
                        break;

                    case ROAD_STAKE_TYPE_SKEW_OJBECT:
                        intent = new Intent(AppHelper.currentActivity, RailwaySkewObjectLibraryManageActivity.class);
                        AppHelper.startActivity(intent);
                        break;

                    // Line and skew-bridge modes open no follow-up screen.
                    default:
                        break;
                }
            }
        };

        CustomInputActivity.InputIntentBuilder builder = new CustomInputActivity.InputIntentBuilder(AppHelper.currentActivity);
        builder.title(AppHelper.getStringById(R.string.string_stakeout_mode));
        builder.mode(2);
        builder.valueList(vecValue);
        builder.selectedIndex(nSelectIndex);
        builder.listener(resultListener);
        builder.show();
    }

    private void showReflectorTypeMenu() {
        ArrayList<String> vecValue = new ArrayList<>();
        vecValue.add(AppHelper.getStringById(R.string.string_tps_reflector_type_prism));
        vecValue.add(AppHelper.getStringById(R.string.string_tps_reflector_type_sheet));
        vecValue.add(AppHelper.getStringById(R.string.string_tps_reflector_type_null));
        vecValue.add(AppHelper.getStringById(R.string.string_tps_reflector_type_remote_prism));

        CustomInputActivity.ResultListener resultListener = new CustomInputActivity.ResultListener() {
            @Override
            public void onResult(String strInput, int resultCode) {
                // The entries above must stay in TargetType code order, because the chosen row
                // index is turned straight into a TargetType here and getCode() selects the
                // initial row below.
                TargetType targetType = TargetType.fromCode(resultCode);
                TpsAntennaSettings.getInstance().reflectorType = targetType;
                TpsAntennaSettings.getInstance().save();

                final String strCommandText = TpsDeviceCommand.getInstance().getTypeCommand(targetType);
                // With no command text for the type, the setting is still saved and the antenna
                // refresh still fires, but nothing goes to the device.
                if (null != strCommandText) {
                    // Survey mode is set to null and 250 ms pass before the type command is sent.
                    // If interrupted, the trace is printed and the command is still sent.
                    SurveyModeManager.getInstance().setNullMode();

                    try {
                        Thread.sleep(250);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    TpsConnectManager.getInstance().sendText(strCommandText);
                }

                if (null != listener) {
                    listener.handleEvent(EventType.EVENT_TYPE_REFRESH_ANTENNA);
                }
            }
        };

        CustomInputActivity.InputIntentBuilder builder = new CustomInputActivity.InputIntentBuilder(AppHelper.currentActivity);
        builder.title(AppHelper.getStringById(R.string.main_menu_device_tps_prism_setting));
        builder.mode(2);
        builder.valueList(vecValue);
        builder.selectedIndex(TpsAntennaSettings.getInstance().reflectorType.getCode());
        builder.listener(resultListener);
        builder.show();
    }

}
