/*
 * Builds the status title bar of a survey screen from an inflated layout. The constructor shows
 * either a fixed title or the data-link indicator and battery, then fills the status fields and
 * binds click handlers. updateStatusInfo and updatePowerView read the device, location and project
 * singletons each time they run, so callers must call them to refresh the bar. Taps on the status
 * areas go through onClick to the GNSS state page, the mode setting page or the connection page,
 * chosen by link state and work mode. Back finishes the host Activity, which the context must be.
 */
package com.melvilor.base.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alpha.surpro.R;
import com.melvilor.base.AppHelper;
import com.melvilor.base.AppId;
import com.melvilor.base.TextUtil;
import com.melvilor.base.UnitType;
import com.melvilor.device.command.CommandType;
import com.melvilor.device.command.DeviceLinkType;
import com.melvilor.device.command.DeviceCommand;
import com.melvilor.device.command.DeviceLinkManager;
import com.melvilor.device.command.DeviceManager;
import com.melvilor.device.command.DirectionTypeRegistry;
import com.melvilor.device.connect.DeviceConnectActivity;
import com.melvilor.device.gnssinfo.GnssStateActivity;
import com.melvilor.device.location.LiveLocationCache;
import com.melvilor.device.location.LocationSolution;
import com.melvilor.device.setting.BaseModeSettingActivity;
import com.melvilor.device.setting.RoverModeSettingActivity;
import com.melvilor.device.setting.StaticSettingActivity;
import com.melvilor.device.tps.command.TpsCommand;
import com.melvilor.nmeaparse.tagSatelliteInfoListItem;
import com.melvilor.project.ProjectManager;
import com.melvilor.splash.MenuType;

import com.melvilor.draw.attrs.AttrIds;
import app.device.link.ConnectListener;
import app.survey.config.DataLinkType;
import app.survey.config.WorkMode;

public class CustomSurveyTitle extends FrameLayout implements View.OnClickListener
{

    public CustomSurveyTitle(@NonNull Context context, @Nullable AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    /**
     * Read by onStateAgeClick and set only through setStaticSetting; it is false while the
     * constructor body runs.
     */
    private boolean staticSettingMode = false;

    public CustomSurveyTitle(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);

        String strTitle = null;

        // Index 1 is a position within AttrIds.attrsFourth. A missing attribute leaves strTitle
        // null, which selects the status layout below.
        TypedArray a = context.obtainStyledAttributes(attrs, AttrIds.attrsFourth);
        strTitle = a.getString(1);
        a.recycle();

        LayoutInflater.from(context).inflate(R.layout.layout_survey_title, this);

        // On this app config the battery view's display style depends on whether the layout
        // includes the timer view.
        if (AppHelper.getConfig() == AppId.APP_ID_SURVEY_SINGULAR_PAD) {
            PowerView powerView = findViewById(R.id.powerView);
            powerView.setNewDisplay(findViewById(R.id.timerView_BlueRev) == null);
        }

        // With no title, the data-link indicator and battery are shown. With a title, both are
        // hidden and the title text is set instead.
        if (strTitle == null)
        {
            setWordModeVisibility(View.VISIBLE);
            updatePowerView();
        }
        else
        {
            ((TextView) findViewById(R.id.custom_title_text_title)).setText(strTitle);
            setWordModeVisibility(View.GONE);
            setPowerVisible(false);
        }

        // Fills the status fields once at construction; any later refresh needs an explicit call.
        updateStatusInfo();

        bindClickListeners();
    }

    private void bindClickListeners()
    {
        // The data-link view is optional in the layout. The views bound below are required, and a
        // missing one throws NullPointerException here. linearLayout_Location2 is bound only by
        // setHeadingA.
        View dataLinkView = findViewById(R.id.linearLayout_DataLink);
        if (dataLinkView != null)
        {
            dataLinkView.setOnClickListener(this);
        }

        findViewById(R.id.linearLayout_sate).setOnClickListener(this);
        findViewById(R.id.linearLayout_rms).setOnClickListener(this);
        findViewById(R.id.linearLayout_state_age).setOnClickListener(this);
        findViewById(R.id.linearLayout_TpsDevice).setOnClickListener(this);
        findViewById(R.id.linearLayout_tps_angle).setOnClickListener(this);
        findViewById(R.id.button_Back).setOnClickListener(this);

        CustomTimerView timerView = (CustomTimerView) findViewById(R.id.timerView_BlueRev);
        if (timerView != null)
        {
            // These settings apply only when the layout includes the timer view.
            timerView.setDrawBackground(2);
            timerView.setTextColor(0xFFFFFFFF);
            timerView.setMode(98);
            timerView.setMaxValue(8000);
        }
    }

    private void onStateAgeClick()
    {
        // The connection page opens in static mode, or whenever the data-link view exists and is
        // not GONE. Otherwise the mode-setting path decides, and it still falls back to the
        // connection page when there is no connection.
        if (staticSettingMode || (findViewById(R.id.linearLayout_DataLink) != null
                && findViewById(R.id.linearLayout_DataLink).getVisibility() != View.GONE))
        {
            Intent intent = new Intent(this.getContext(), DeviceConnectActivity.class);
            intent.putExtra("GnssTextPoint", AppHelper.isTpsDevice());
            AppHelper.startActivityForResult(intent, MenuType.MENU_TYPE_DEVICE_COMMUNICATION.getCode());
        }
        else
        {
            openModeSettingOrConnect();
        }
    }

    // Opens the GNSS state page on the given tab when connected, otherwise the connection page
    private void openGnssState(int isTab)
    {
        if (ConnectListener.ConnectState.SUCCESS == DeviceLinkManager.getInstance().getConnectState())
        {
            Intent intent = new Intent(getContext(), GnssStateActivity.class);
            // onClick passes 0 for the RMS area, 1 for the heading area and 4 for the satellites
            // area.
            intent.putExtra("CurrentItem", isTab);
            this.getContext().startActivity(intent);
        } else
        {
            Intent intent = new Intent(this.getContext(), DeviceConnectActivity.class);
            intent.putExtra("GnssTextPoint", AppHelper.isTpsDevice());
            AppHelper.startActivityForResult(intent, MenuType.MENU_TYPE_DEVICE_COMMUNICATION.getCode());
        }
    }

    private void openModeSettingOrConnect()
    {
        // A mode page opens only with a successful connection whose type is not LOCAL; every other
        // case goes to the connection page.
        if (ConnectListener.ConnectState.SUCCESS == DeviceLinkManager.getInstance().getConnectState()
                && DeviceLinkManager.getInstance().getConnectionType() != DeviceLinkType.LOCAL)
        {
            Intent intent = null;
            // TPS devices always get the rover page. Otherwise the RTK role picks the static, base
            // or rover page, and any other role leaves intent null.
            if (AppHelper.isTpsDevice())
            {
                intent = new Intent(this.getContext(), RoverModeSettingActivity.class);
            } else
            {
                if (DeviceManager.getInstance().rtkConfig.role == WorkMode.Static)
                {
                    intent = new Intent(this.getContext(), StaticSettingActivity.class);
                } else if (DeviceManager.getInstance().rtkConfig.role == WorkMode.Base)
                {
                    intent = new Intent(this.getContext(), BaseModeSettingActivity.class);
                } else if (DeviceManager.getInstance().rtkConfig.role == WorkMode.Rover)
                {
                    intent = new Intent(this.getContext(), RoverModeSettingActivity.class);
                }
            }

            // A null intent starts nothing. Otherwise the context is cast to Activity, so it must
            // be one, and the page is not started through AppHelper as the connection page is.
            if (intent != null)
            {
                ((Activity) this.getContext()).startActivityForResult(intent, 1486);
            }
        } else
        {
            Intent intent = new Intent(this.getContext(), DeviceConnectActivity.class);
            intent.putExtra("GnssTextPoint", AppHelper.isTpsDevice());
            AppHelper.startActivityForResult(intent, MenuType.MENU_TYPE_DEVICE_COMMUNICATION.getCode());
        }
    }

    /**
     * Every value is read fresh from the singletons on each call.
     */
    public void updateStatusInfo()
    {
        TextView textAge = (TextView) findViewById(R.id.textView_Age);
        TextView textState = (TextView) findViewById(R.id.textView_State);

        // Only for the ALPHA command type does a Static role replace the bar. The state shows the
        // static label, and the age, RMS and satellite views are hidden. The method then returns
        // before any other field or the heading section is touched. Other command types never
        // change RMS or satellite visibility here.
        if (DeviceCommand.getInstance().getCommandType() == CommandType.TYPE_COMMAND_ALPHA) {
            View vRms = findViewById(R.id.linearLayout_rms);
            View vSate = findViewById(R.id.linearLayout_sate);
            if (DeviceManager.getInstance().rtkConfig.role == WorkMode.Static) {
                textState.setText(AppHelper.getStringById(R.string.string_work_mode_static));
                textAge.setVisibility(View.GONE);
                vRms.setVisibility(View.GONE);
                vSate.setVisibility(View.GONE);
                return;
            } else {
                vRms.setVisibility(View.VISIBLE);
                vSate.setVisibility(View.VISIBLE);
            }
        }

        LiveLocationCache gpsTpsLocation = LiveLocationCache.getInstance();
        // Age is rounded up before formatting, so 2.1 shows as 3.
        textAge.setText(
                AppHelper.getStringById(R.string.main_survey_title_age) + TextUtil.formatDoubleAuto(Math.ceil(gpsTpsLocation.getAgeOfDiff()), true));
        if (ConnectListener.ConnectState.SUCCESS != DeviceLinkManager.getInstance().getConnectState())
        {
            textState.setText(AppHelper.getStringById(R.string.string_communication_disconnect));
            // When disconnected, the age stays visible only in layouts without the timer view.
            textAge.setVisibility(findViewById(R.id.timerView_BlueRev) == null ? View.VISIBLE : View.GONE);
        }
        else
        {
            textAge.setVisibility(View.VISIBLE);
            textState.setText(gpsTpsLocation.getSolutionDescription());
        }


        //卫星数
        tagSatelliteInfoListItem satelliteInfoListItem = gpsTpsLocation.getSatelliteInfo();
        int nSatInView = gpsTpsLocation.getGgaSatInView();
        int nSatInLock = gpsTpsLocation.getGgaSatInLock();
        // A GGA count of 0 or less falls back to the satellite info list, when that list exists.
        if (nSatInLock <= 0 && satelliteInfoListItem != null) {
            nSatInLock = satelliteInfoListItem.getSatInLock();
        }
        if (nSatInView <= 0 && satelliteInfoListItem != null) {
            nSatInView = satelliteInfoListItem.getSatInView();
        }

        TextView textViewSate = (TextView) findViewById(R.id.textView_sate);
        // With in-view 0 and lock 8 the text is 8. With lock 0, when DirectionTypeRegistry reports
        // HI_TARGET, the text is the in-view count alone. Otherwise it is lock/max(view, lock), so
        // lock 12 with view 20 gives 12/20, and lock 15 with view 10 gives 15/15.
        if (nSatInView == 0) {
            textViewSate.setText(String.valueOf(nSatInLock));
        } else if (nSatInLock == 0 && DirectionTypeRegistry.getInstance().getCommandType() == CommandType.TYPE_COMMAND_HI_TARGET) {
            textViewSate.setText(String.valueOf(nSatInView));
        } else {
            textViewSate.setText(nSatInLock + "/" + (nSatInView < nSatInLock ? nSatInLock : nSatInView));
        }


        //rms
        UnitType lengthUnit = ProjectManager.getInstance().getLengthUnit();
        String hrms = "";
        // Values under 0.0001 count as absent and show NA. Others are converted from meters to the
        // project length unit and shown with 3 decimals; VRMS and the heading section use the same
        // rule.
        if (gpsTpsLocation.getHrms() < 0.0001) {
            hrms = TextUtil.format2("%s: NA", AppHelper.getStringById(R.string.string_hrms));
        } else {
            hrms = TextUtil.format2("%s:%s", AppHelper.getStringById(R.string.string_hrms), TextUtil.formatDouble(lengthUnit.fromMeters(gpsTpsLocation.getHrms()), 3));
        }

        String vrms = "";
        if (gpsTpsLocation.getVrms() < 0.0001) {
            vrms = TextUtil.format2("%s: NA", AppHelper.getStringById(R.string.string_vrms));
        } else {
            vrms = TextUtil.format2("%s:%s", AppHelper.getStringById(R.string.string_vrms), TextUtil.formatDouble(lengthUnit.fromMeters(gpsTpsLocation.getVrms()), 3));
        }

        TextView viewHrms = (TextView) findViewById(R.id.textView_hrms);
        TextView viewVrms = (TextView) findViewById(R.id.textView_vrms);

        viewHrms.setText(hrms);
        viewVrms.setText(vrms);


        View vHeadingA = findViewById(R.id.linearLayout_Location2);
        // The heading section is refreshed only while it is visible, which setHeadingA toggles. It
        // reads LocationSolution rather than LiveLocationCache, and its age is hidden whenever
        // disconnected, whatever the timer view.
        if (vHeadingA != null && vHeadingA.getVisibility() == View.VISIBLE) {
            LocationSolution headingLocation = LocationSolution.getInstance();


            TextView viewAge = (TextView) findViewById(R.id.textView_Age2);
            TextView viewState = (TextView) findViewById(R.id.textView_State2);
            viewAge.setText(AppHelper.getStringById(R.string.main_survey_title_age) + TextUtil.formatDoubleAuto(Math.ceil(headingLocation.getAgeOfDiff()), true));
            if (ConnectListener.ConnectState.SUCCESS != DeviceLinkManager.getInstance().getConnectState()) {
                viewState.setText(AppHelper.getStringById(R.string.string_communication_disconnect));
                viewAge.setVisibility( View.GONE);
            } else {
                viewAge.setVisibility(View.VISIBLE);
                viewState.setText(headingLocation.getSolutionText());
            }


            //rms
            String hrmsA = "";
            if (headingLocation.getHrms() < 0.0001) {
                hrmsA = TextUtil.format2("%s: NA", AppHelper.getStringById(R.string.string_hrms));
            } else {
                hrmsA = TextUtil.format2("%s:%s", AppHelper.getStringById(R.string.string_hrms), TextUtil.formatDouble(lengthUnit.fromMeters(headingLocation.getHrms()), 3));
            }

            String vrmsA = "";
            if (headingLocation.getVrms() < 0.0001) {
                vrmsA = TextUtil.format2("%s: NA", AppHelper.getStringById(R.string.string_vrms));
            } else {
                vrmsA = TextUtil.format2("%s:%s", AppHelper.getStringById(R.string.string_vrms), TextUtil.formatDouble(lengthUnit.fromMeters(headingLocation.getVrms()), 3));
            }

            TextView viewHrmsA = (TextView) findViewById(R.id.textView_hrms2);
            TextView viewVrmsA = (TextView) findViewById(R.id.textView_vrms2);

            viewHrmsA.setText(hrmsA);
            viewVrmsA.setText(vrmsA);

        }
    }

    public void updatePowerView()
    {
        PowerView powerView = (PowerView) findViewById(R.id.powerView);
        if (powerView != null)
        {
            boolean bCharging = false;
            String powerValue = null;
            // TPS devices report only a power note from TpsCommand, so charging stays false for
            // them.
            if (AppHelper.isTpsDevice())
            {
                powerValue = TpsCommand.getInstance().label.note;
            } else
            {
                bCharging = DeviceManager.getInstance().deviceInfo.charging;
                powerValue = DeviceManager.getInstance().deviceInfo.power;
            }

            powerView.setBatteryInfo(powerValue, bCharging);
            powerView.invalidate();
        }
    }

    /**
     * true also hides the data-link view and makes the state/age tap open the connection page.
     * false asks setWordModeVisibility to show the view, which still hides it for roles other than
     * Rover and Base.
     */
    public void setStaticSetting(boolean staticSetting)
    {
        this.staticSettingMode = staticSetting;
        setWordModeVisibility(staticSetting ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.button_Back:
                // The custom input view in the current activity is hidden before the host Activity
                // is finished.
                if (AppHelper.currentActivity != null)
                {
                    View viewInput = AppHelper.currentActivity.findViewById(R.id.inputViewCustom);
                    if (viewInput != null)
                    {
                        viewInput.setVisibility(View.GONE);
                    }
                }
                ((Activity) this.getContext()).finish();
                break;
            case R.id.linearLayout_rms:
                openGnssState(0);
                break;
            // This case can fire only after setHeadingA has bound the listener.
            case R.id.linearLayout_Location2:
                openGnssState(1);
                break;
            case R.id.linearLayout_sate:
                openGnssState(4);
                break;
            case R.id.linearLayout_DataLink:
                openModeSettingOrConnect();
                break;
            case R.id.linearLayout_state_age:
            {
                onStateAgeClick();
                break;
            }
            // Both TPS areas open the connection page without the isTpsDevice extra that the other
            // paths add.
            case R.id.linearLayout_TpsDevice:
            case R.id.linearLayout_tps_angle:
            {
                Intent intent2 = new Intent(this.getContext(), DeviceConnectActivity.class);
                AppHelper.startActivityForResult(intent2, MenuType.MENU_TYPE_DEVICE_COMMUNICATION.getCode());
                break;
            }
            default:
                break;
        }
    }

    /*!
     TPS 模式或者RTK模式切换

     @param bTpsMode 是否为TPS显示模式
     */
    public void setDeviceMode(boolean bTpsMode)
    {
        findViewById(R.id.linearLayout_RTK).setVisibility(bTpsMode ? View.GONE : View.VISIBLE);
        findViewById(R.id.linearLayout_TPS).setVisibility(bTpsMode ? View.VISIBLE : View.GONE);
        View autoView = findViewById(R.id.linearLayout_TpsDevice);
        autoView.setVisibility(bTpsMode ? View.VISIBLE : View.GONE);

        // In TPS mode the TpsDevice view stays visible only when the title text is empty and Back
        // is not GONE. Call setTitle and setBackVisible before this method so the check sees their
        // final state.
        if(bTpsMode) {
            TextView titleView = (TextView) findViewById(R.id.custom_title_text_title);
            View backView = findViewById(R.id.button_Back);
            if(!titleView.getText().toString().isEmpty() || backView.getVisibility() == View.GONE) {
                autoView.setVisibility(View.GONE);
            }
        }

    }

    public void setHeadingA(boolean bEnable) {
        View location2 = findViewById(R.id.linearLayout_Location2);
        if(location2 != null) {
            location2.setVisibility(bEnable ? View.VISIBLE : View.GONE);
            // The listener is bound even when hiding; the Location2 case in onClick depends on
            // this call.
            location2.setOnClickListener(this);
        }
    }

    public void setPowerVisible(boolean bVisible)
    {
        // Assumes the layout has a powerView; the constructor calls this for titled bars.
        findViewById(R.id.powerView).setVisibility(bVisible ? View.VISIBLE : View.GONE);
    }

    public void setBackVisible(boolean bVisible)
    {
        findViewById(R.id.button_Back).setVisibility(bVisible ? View.VISIBLE : View.GONE);
    }

    public void setWordModeVisibility(int nVisible)
    {
        View viewDataLink = findViewById(R.id.linearLayout_DataLink);
        if(viewDataLink == null) {return;}
        // Roles other than Rover and Base force GONE, whatever the caller asked.
        if (DeviceManager.getInstance().rtkConfig.role != WorkMode.Rover && DeviceManager.getInstance().rtkConfig.role != WorkMode.Base)
        {
            nVisible = View.GONE;
        }
        viewDataLink.setVisibility(nVisible);

        // For any value other than VISIBLE only the container changes, and the timer and icon keep
        // their previous state.
        if (nVisible == View.VISIBLE)
        {
            View timerView = findViewById(R.id.timerView_BlueRev);
            ImageView imageView = (ImageView) findViewById(R.id.imageView_DataLink);
            // LOCAL or UNKNOWN links show no indicator. The icon is GONE beside a timer view and
            // INVISIBLE otherwise, so it keeps its space.
            if (DeviceLinkManager.getInstance().getConnectionType() == DeviceLinkType.LOCAL
                    || DeviceLinkManager.getInstance().getConnectionType() == DeviceLinkType.UNKNOWN)
            {
                if (timerView != null)
                {
                    timerView.setVisibility(View.GONE);
                }
                imageView.setVisibility(timerView != null? View.GONE : View.INVISIBLE);
            }
            else if (DeviceManager.getInstance().rtkConfig.linkSettings.workMode == DataLinkType.ExtendSource)
            {
                // The icon_rover_bluetooth drawable replaces the timer for the QXWZ command type,
                // for the TAIXUAN and ALPHA_SURPRO configs, or when the layout has no timer view.
                // Otherwise the timer is shown and the icon hidden.
                if (DeviceCommand.getInstance().getCommandType() == CommandType.TYPE_COMMAND_QXWZ
                        || AppHelper.getConfig() == AppId.APP_ID_SURVEY_TAIXUAN
                        || AppHelper.getConfig() == AppId.APP_ID_SURVEY_ALPHA_SURPRO
                        || timerView == null)
                {
                    if (timerView != null)
                    {
                        timerView.setVisibility(View.GONE);
                    }
                    imageView.setVisibility(View.VISIBLE);
                    imageView.setImageDrawable(getContext().getDrawable(R.drawable.icon_rover_bluetooth));
                } else
                {
                    if(timerView != null) {
                        timerView.setVisibility(View.VISIBLE);
                    }
                    imageView.setVisibility(View.GONE);
                }

            } else if (DeviceManager.getInstance().rtkConfig.linkSettings.workMode == DataLinkType.Network)
            {
                if(timerView != null) {
                    timerView.setVisibility(View.GONE);
                }
                imageView.setVisibility(View.VISIBLE);
                // Network, UHF and ExtendSerialPort links each show an icon, with a separate base
                // drawable when the role is Base.
                if (DeviceManager.getInstance().rtkConfig.role == WorkMode.Base)
                {
                    imageView.setImageDrawable(getContext().getDrawable(R.drawable.icon_base_network));
                }
                else
                {
                    imageView.setImageDrawable(getContext().getDrawable(R.drawable.icon_network));
                }
            } else if (DeviceManager.getInstance().rtkConfig.linkSettings.workMode == DataLinkType.UHF)
            {
                if(timerView != null) {
                    timerView.setVisibility(View.GONE);
                }
                imageView.setVisibility(View.VISIBLE);
                if (DeviceManager.getInstance().rtkConfig.role == WorkMode.Base)
                {
                    imageView.setImageDrawable(getContext().getDrawable(R.drawable.icon_base_uhf));
                }
                else
                {
                    imageView.setImageDrawable(getContext().getDrawable(R.drawable.icon_uhf));
                }
            } else if (DeviceManager.getInstance().rtkConfig.linkSettings.workMode == DataLinkType.ExtendSerialPort)
            {
                if(timerView != null) {
                    timerView.setVisibility(View.GONE);
                }
                imageView.setVisibility(View.VISIBLE);
                if (DeviceManager.getInstance().rtkConfig.role == WorkMode.Base)
                {
                    imageView.setImageDrawable(getContext().getDrawable(R.drawable.icon_base_big_uhf));
                }
                else
                {
                    imageView.setImageDrawable(getContext().getDrawable(R.drawable.icon_big_uhf));
                }
            } else
            {
                // Any other data-link type is shown like a LOCAL link.
                if(timerView != null) {
                    timerView.setVisibility(View.GONE);
                }
                imageView.setVisibility(timerView != null? View.GONE : View.INVISIBLE);
            }
        }
    }

    /**
     * The title text also decides, in setDeviceMode, whether the TpsDevice view appears.
     */
    public void setTitle(String strTitle)
    {
        ((TextView) findViewById(R.id.custom_title_text_title)).setText(strTitle);
    }
}
