/*
 * Shows a receiver configuration that arrives as text in the launching intent and lets the user
 * apply it to the connected device, save it under a new name, or cancel. onCreate first checks the
 * share function type, then parses the text into shareConfig, and only then calls initViews, which
 * reads the parsed role to choose between a base view and a rover view. The update methods fill
 * the label lists from the parsed settings. Apply and save both end in sendConfigCommands, which
 * queues device commands and closes the activity once the waiting layout reports success.
 * shareConfig and dataLinkConfig are shared by all of these steps, and the save and apply paths
 * read the radio buttons and the rover data-link selector as the user left them.
 */
package com.melvilor.cloud;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;

import com.alpha.surpro.R;
import com.melvilor.base.AngleFormat;
import com.melvilor.base.AppHelper;
import com.melvilor.base.CommonBaseActivity;
import com.melvilor.base.TextUtil;
import com.melvilor.base.UnitType;
import com.melvilor.base.widget.CustomCommandWaittingLayout;
import com.melvilor.base.widget.CustomEditTextLayout;
import com.melvilor.base.widget.CustomTextViewLayoutSelect;
import com.melvilor.base.widget.CustomTextViewListLayout;
import com.melvilor.base.widget.MessageDialog;
import com.melvilor.device.command.CommandItem;
import com.melvilor.device.command.DeviceCommand;
import com.melvilor.device.command.NtripCommandSender;
import com.melvilor.device.ntrip.NtripClient;
import com.melvilor.device.setting.WorkModeConfigManager;
import com.melvilor.nmeaparse.FixType;
import com.melvilor.project.ProjectManager;
import com.melvilor.software.settings.AntennaConfig;
import com.melvilor.software.settings.NtripCorsConfig;

import app.survey.config.DataLinkType;
import app.survey.config.MeasureSetting;
import app.survey.config.ReceiverConfig;
import app.survey.config.RtkConfig;
import app.survey.config.BaseSettings;
import app.survey.config.WorkMode;

import java.util.ArrayList;

public class DeviceConfigShareResultActivity extends CommonBaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Holds the parsed shared configuration; it is filled once in onCreate and read by every
     * display, save and send step.
     */
    RtkConfig shareConfig = new RtkConfig();

    /**
     * Rover-side link settings. It stays null unless initViews builds a copy for a shared base
     * configuration or sendConfigCommands points it at a shared rover's link settings. The third
     * send branch and the rover part of the save dialog check it for null.
     */
    ReceiverConfig dataLinkConfig = null;

    /**
     * Builds the command list in one of three ways. Base checked sends base items. A shared rover
     * sends rover items. A shared base with the rover side chosen sends rover items built from the
     * base settings and the chosen link. If none of these match, the list stays null and nothing
     * is queued or shown.
     */
    private void sendConfigCommands() {

        ArrayList<CommandItem> commandItemArrayList = null;
        // The radio button is read here, not the shared role, so a shared base configuration can
        // still be applied as a rover when the user picks the rover button.
        if (((RadioButton) findViewById(R.id.radioButton_Base)).isChecked()) {
            commandItemArrayList =
                    DeviceCommand.getInstance().getBaseItems(shareConfig.baseSettings, shareConfig.linkSettings);
        } else if (shareConfig.role == WorkMode.Rover) {
            // This is plain assignment, so dataLinkConfig now refers to the same object as
            // shareConfig.linkSettings, and any later change made through it changes the shared
            // configuration too.
            dataLinkConfig = shareConfig.linkSettings;
            if (dataLinkConfig.workMode == DataLinkType.ExtendSource) {
                // The client is stopped before its settings change and started only after
                // setNtripConfig. The connection that starts therefore uses the shared host, port,
                // mount point and credentials.
                NtripClient.getInstance().stop();

                // The shared NTRIP settings are copied into the global CORS configuration and
                // saved as its default, so later sessions start from these values as well.
                NtripCorsConfig.getInstance().copyFrom(dataLinkConfig.ntripSettings);
                NtripCorsConfig.getInstance().saveDefault();

                NtripClient.getInstance().setNtripConfig(
                        dataLinkConfig.ntripSettings.selectConnectMode(shareConfig.role),
                        dataLinkConfig.ntripSettings.host,
                        dataLinkConfig.ntripSettings.port,
                        dataLinkConfig.ntripSettings.mountpoint,
                        dataLinkConfig.ntripSettings.username,
                        dataLinkConfig.ntripSettings.password,
                        dataLinkConfig.ntripSettings.nodeType,
                        dataLinkConfig.ntripSettings.coordType);

                NtripClient.getInstance().start();
                // Auto-connect is switched on only after a successful start call, for the
                // external-source link alone.
                NtripCorsConfig.getInstance().setAutoConnect(true);
            }
            commandItemArrayList =
                    DeviceCommand.getInstance().getRoverItems(shareConfig.roverSettings, shareConfig.linkSettings);
        } else if(null != dataLinkConfig){
            // In this case a base configuration was shared but the rover button is checked. The
            // link type comes from the rover selector, which initViews may have opened to a second
            // choice.
            CustomTextViewLayoutSelect editText_DataLink = (CustomTextViewLayoutSelect) findViewById(R.id.layoutSelect_RoverDataLink);
            // The chosen type is written into dataLinkConfig. This decides whether the NTRIP block
            // below runs and which link mode the rover commands carry.
            dataLinkConfig.workMode = DataLinkType.fromCode(editText_DataLink.getSelectedId());

            if (dataLinkConfig.workMode == DataLinkType.ExtendSource) {
                NtripClient.getInstance().stop();

                NtripCorsConfig.getInstance().copyFrom(dataLinkConfig.ntripSettings);
                NtripCorsConfig.getInstance().saveDefault();

                NtripClient.getInstance().setNtripConfig(
                        dataLinkConfig.ntripSettings.selectConnectMode(shareConfig.role),
                        dataLinkConfig.ntripSettings.host,
                        dataLinkConfig.ntripSettings.port,
                        dataLinkConfig.ntripSettings.mountpoint,
                        dataLinkConfig.ntripSettings.username,
                        dataLinkConfig.ntripSettings.password,
                        dataLinkConfig.ntripSettings.nodeType,
                        dataLinkConfig.ntripSettings.coordType);

                NtripClient.getInstance().start();
                NtripCorsConfig.getInstance().setAutoConnect(true);
            }

            commandItemArrayList =
                    DeviceCommand.getInstance().getRoverItems(shareConfig.baseSettings.toParams(), dataLinkConfig);
        }

        if (null != commandItemArrayList) {
            // The sender receives the whole list at once. The waiting layout then runs it and
            // reports back through commandWaitListener, whose success path closes the activity.
            NtripCommandSender.getInstance().setCommands(commandItemArrayList);

            CustomCommandWaittingLayout customCommandWaittingLayout =
                    (CustomCommandWaittingLayout) findViewById(R.id.commandWaittingLayout);
            customCommandWaittingLayout.setOnCommandListener(commandWaitListener);
            customCommandWaittingLayout.start();
        }

    }

    /**
     * Asks for a name, stores a new configuration built from what is currently selected, and then
     * applies it. The dialog view is inflated with AppHelper.currentActivity as context, not with
     * this activity's own reference.
     */
    private void showSaveConfigDialog() {

        LayoutInflater inflater = LayoutInflater.from(AppHelper.currentActivity);
        View view_name = inflater.inflate(R.layout.layout_input_name, null, false);

        MessageDialog messageDialog = new MessageDialog(AppHelper.currentActivity, view_name,
                AppHelper.getStringById(R.string.command_function_save_config),
                AppHelper.getStringById(R.string.button_ok),
                AppHelper.getStringById(R.string.button_cancel));
        messageDialog.setListener(new MessageDialog.OnButtonClickListener() {
            @Override
            public void onPositiveClick(View view, DialogInterface dialogInterface, int which) {
                // The name field is read from the dialog's own view, passed in as view, because it
                // is not part of the activity layout.
                EditText editText_name = (CustomEditTextLayout) view.findViewById(R.id.editText_Name);
                // A fresh RtkConfig is filled by copying, so the saved entry is kept apart from
                // shareConfig's objects. Any section that is not copied below keeps the defaults
                // of a new RtkConfig.
                RtkConfig deviceConfig = new RtkConfig();
                deviceConfig.title = editText_name.getText().toString();


                // The stored role follows the checked radio button, not the shared role. Example:
                // a shared base saved with Rover checked is stored as a rover.
                if (((RadioButton) findViewById(R.id.radioButton_Base)).isChecked()) {
                    deviceConfig.role = WorkMode.Base;
                    deviceConfig.baseSettings.copyFrom(shareConfig.baseSettings);
                    deviceConfig.linkSettings.copyFrom(shareConfig.linkSettings);
                } else {
                    deviceConfig.role = WorkMode.Rover;
                    deviceConfig.roverSettings.copyFrom(shareConfig.roverSettings);

                    if (shareConfig.role == WorkMode.Rover) {
                        deviceConfig.linkSettings.copyFrom(shareConfig.linkSettings);
                    } else if (null != dataLinkConfig){
                        // The selector is read again at save time, so the saved link mode matches
                        // what is shown even if the user changed it after the last display update.
                        dataLinkConfig.workMode = DataLinkType.fromCode(((CustomTextViewLayoutSelect) findViewById(R.id.layoutSelect_RoverDataLink)).getSelectedId());
                        deviceConfig.linkSettings.copyFrom(dataLinkConfig);
                    }
                }

                // commitChanges runs and the success message is shown only when save returns true.
                if(WorkModeConfigManager.getInstance().save(deviceConfig))
                {
                    WorkModeConfigManager.getInstance().commitChanges();
                    clearTextById(R.string.toast_save_succeed);
                }

                // Commands are sent whether or not the save succeeded, so saving always also
                // applies the configuration to the device.
                sendConfigCommands();
            }

            @Override
            public void onNegativeClick(View view, DialogInterface dialogInterface, int which) {

            }
        });

        messageDialog.show();
    }

    /**
     * Rebuilds the base data-link list from scratch. Up to three independent sections can add
     * rows: a network-based link, a radio link and an external serial link. If none adds a row,
     * the list is hidden. The first argument of addLabelTextView matches the number of non-empty
     * texts passed after it.
     */
    private void updateBaseDataLinkInfo(final ReceiverConfig deviceConfig) {

        CustomTextViewLayoutSelect editText_BaseDataLink = (CustomTextViewLayoutSelect) findViewById(R.id.layoutSelect_BaseDataLink);
        CustomTextViewListLayout customTextViewListLayout = (CustomTextViewListLayout) findViewById(R.id.linearLayout_BaseDataLink);
        // Clearing first lets the method run again without leaving duplicate rows.
        customTextViewListLayout.clearValues();

        boolean isVisible = false;

        // The link type comes from the base selector. initViews fills that selector with only the
        // shared mode, so it matches shareConfig.linkSettings.workMode.
        if (DataLinkType.fromCode(editText_BaseDataLink.getSelectedId()).isNetworkBased()) {
            isVisible = true;

            customTextViewListLayout.addLabelTextView(1, TextUtil.format2("%s:%s",
                            getString(R.string.string_connect_mode), deviceConfig.baseSettings.selectConnectMode(shareConfig.role).getDisplayName()),
                    "", "", "");

            // connect modes are matched by their ordinal
            switch (deviceConfig.baseSettings.selectConnectMode(shareConfig.role).ordinal()) {
                // These case numbers are enum positions. Reordering the connect-mode enum would
                // silently change which fields are shown for each mode.
                case 2:
                case 3:
                    customTextViewListLayout.addLabelTextView(2, TextUtil.format2("%s:%s",
                                    getString(R.string.string_server_ip), deviceConfig.baseSettings.host),
                            TextUtil.format2("%s:%d", getString(R.string.string_remote_port), deviceConfig.baseSettings.port),
                            "", "");

                    // The device command layer decides whether a user row is shown. Without it,
                    // only the masked password is listed. The password value itself is never
                    // displayed.
                    if (DeviceCommand.getInstance().needsAuth()) {
                        customTextViewListLayout.addLabelTextView(2, TextUtil.format2("%s:%s",
                                        getString(R.string.string_user), deviceConfig.baseSettings.mountpoint),
                                TextUtil.format2("%s:%s", getString(R.string.string_password), "******"),
                                "", "");
                    } else {
                        customTextViewListLayout.addLabelTextView(2,
                                TextUtil.format2("%s:%s", getString(R.string.string_password), "******"), "",
                                "", "");
                    }

                    customTextViewListLayout.addLabelTextView(1, TextUtil.format2("%s:%s",
                                    getString(R.string.string_base_ntrip_mount_point), deviceConfig.baseSettings.getMountPoint()),
                            "", "", "");
                    break;
                case 11:
                    customTextViewListLayout.addLabelTextView(1, TextUtil.format2("%s:%s",
                                    getString(R.string.string_base_ntrip_mount_point), deviceConfig.baseSettings.getMountPoint()),
                            "", "", "");
                    break;
                case 7:
                    customTextViewListLayout.addLabelTextView(2,
                            TextUtil.format2("%s:%d", getString(R.string.string_remote_port), deviceConfig.baseSettings.port),
                            "", "", "");
                    break;
                case 1:
                case 6:
                    customTextViewListLayout.addLabelTextView(2, TextUtil.format2("%s:%s",
                                    getString(R.string.string_server_ip), deviceConfig.baseSettings.host),
                            TextUtil.format2("%s:%d", getString(R.string.string_remote_port), deviceConfig.baseSettings.port),
                            "", "");
                    break;
                case 4:
                    customTextViewListLayout.addLabelTextView(2, TextUtil.format2("%s:%s",
                                    getString(R.string.string_server_ip), deviceConfig.baseSettings.host),
                            TextUtil.format2("%s:%d", getString(R.string.string_remote_port), deviceConfig.baseSettings.port),
                            "", "");

                    // Group and sub-group come from two different fields: getMountPoint() for the
                    // group and the raw mountpoint field for the sub-group.
                    customTextViewListLayout.addLabelTextView(2,
                            TextUtil.format2("%s:%s", getString(R.string.string_group_number),
                                    deviceConfig.baseSettings.getMountPoint()),
                            TextUtil.format2("%s:%s", getString(R.string.string_sub_group_number),
                                    deviceConfig.baseSettings.mountpoint), "",
                            "");
                    break;
                case 5:
                    customTextViewListLayout.addLabelTextView(2, TextUtil.format2("%s:%s",
                                    getString(R.string.string_server_ip), deviceConfig.baseSettings.host),
                            TextUtil.format2("%s:%d", getString(R.string.string_remote_port), deviceConfig.baseSettings.port),
                            "", "");

                    customTextViewListLayout.addLabelTextView(1, TextUtil.format2("%s:%s",
                                    getString(R.string.string_huace_base_id), deviceConfig.baseSettings.getMountPoint()),
                            "", "", "");
                    break;
                default:
                    break;
            }

            // The device command state is refreshed only when a network-based link was displayed.
            DeviceCommand.getInstance().refreshState();
        }

        // This branch follows the config's own workMode, not the selector. It can add radio rows
        // in addition to the network rows above.
        if (deviceConfig.workMode.usesUhfRadio()) {
            isVisible = true;
            customTextViewListLayout.addLabelTextView(2,
                    TextUtil.format2("%s:%d", getString(R.string.string_radio_channel), deviceConfig.networkSettings.channel),
                    TextUtil.format2("%s:%s", getString(R.string.string_radio_frequency),
                            TextUtil.formatFixed(deviceConfig.networkSettings.getFrequency(), 4, true)), "",
                    "");

            customTextViewListLayout.addLabelTextView(2,
                    TextUtil.format2("%s:%s", getString(R.string.string_radio_protocol),
                            deviceConfig.networkSettings.resolveDeviceType().getDisplayName()),
                    TextUtil.format2("%s:%s", getString(R.string.string_radio_power), deviceConfig.networkSettings.resolvePower().toString()), "",
                    "");
        }

        //add extend serial baudrate
        if (deviceConfig.workMode.isExternalLink() && DeviceCommand.getInstance().isExtendSerialEnabled()) {
            isVisible = true;
            customTextViewListLayout.addLabelTextView(1,
                    TextUtil.format2("%s:%d", getString(R.string.string_baud_rate), deviceConfig.radioSettings.baudRate), "", "",
                    "");

            boolean hardwareFlowControl = deviceConfig.radioSettings.enabled;
        }

        // The list is shown only if at least one section above added rows.
        customTextViewListLayout.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    /**
     * Fills the base basic-info list and then the start-mode section. Both lists are cleared
     * before they are filled, so a repeat call does not duplicate rows.
     */
    private void updateBaseBasicInfo(final BaseSettings surveyConfig) {

        CustomTextViewListLayout customTextViewListLayout = (CustomTextViewListLayout) findViewById(R.id.linearLayout_BaseBasicInfo);
        customTextViewListLayout.clearValues();

        customTextViewListLayout.addLabelTextView(2, TextUtil.format2("%s:%s", getString(R.string.string_base_id),
                surveyConfig.name), TextUtil.format2("%s:%s", getString(R.string.string_difference_mode),
                surveyConfig.resolveProtocol()), "", "");

        customTextViewListLayout.addLabelTextView(2, TextUtil.format2("%s:%d", getString(R.string.string_cut_angle),
                        surveyConfig.sampleInterval),
                TextUtil.format2("%s:%d", getString(R.string.string_base_start_delay_time),
                surveyConfig.elevationMask), "", "");

        customTextViewListLayout.addLabelTextView(2, TextUtil.format2("%s:%s", getString(R.string.string_pdop_limit),
                        TextUtil.formatDoubleAuto(surveyConfig.heightLimit, true)),
                getString(surveyConfig.useLocalCoord ? R.string.string_setting_ppk_enable : R.string.string_setting_ppk_disable), "",
                "");

        if (surveyConfig.useLocalCoord) {
            int nRawDataOutputInterval = surveyConfig.timeout;
            String intervalText = "";
            // Values above 1000 or at most zero are shown in whole seconds, and values from 1 to
            // 1000 as a rate. Examples: 2000 gives "2S", 1500 gives "1S" by integer division, 200
            // gives "5Hz", 1000 gives "1Hz", 0 gives "0S". The <= 0 test keeps zero out of the
            // division in the Hz branch.
            if (nRawDataOutputInterval > 1000 || nRawDataOutputInterval <= 0)
                intervalText = TextUtil.format2("%dS", nRawDataOutputInterval / 1000);
            else
                intervalText = TextUtil.format2("%dHz", 1000 / nRawDataOutputInterval);

            customTextViewListLayout.addLabelTextView(2,
                    TextUtil.format2("%s:%s", getString(R.string.string_display_bar_name), surveyConfig.pin),
                    TextUtil.format2("%s:%s", getString(R.string.string_collection_interval),
                            intervalText), "", "");
        }

        // The same local variable is reused for the start-mode list. Its title is set from the
        // mode label before the rows are rebuilt.
        customTextViewListLayout = (CustomTextViewListLayout) findViewById(R.id.linearLayout_BaseStartMode);
        customTextViewListLayout.setName(surveyConfig.mode.getLabel());
        customTextViewListLayout.clearValues();

        switch (surveyConfig.mode) {
            case SURVEY_POINT:
                customTextViewListLayout.setVisibility(View.VISIBLE);

                String solutionText = "";
                // A fix type other than these four leaves the solution text empty, and the row
                // still appears.
                if (FixType.FIX_TYPE_GPS == surveyConfig.pointRecord.fixType) {
                    solutionText = getString(R.string.string_solution_single);
                } else if (FixType.FIX_TYPE_DGPS == surveyConfig.pointRecord.fixType) {
                    solutionText = getString(R.string.string_solution_dgnss);
                } else if (FixType.FIX_TYPE_FRTK == surveyConfig.pointRecord.fixType) {
                    solutionText = getString(R.string.string_solution_float);
                } else if (FixType.FIX_TYPE_FIXED == surveyConfig.pointRecord.fixType) {
                    solutionText = getString(R.string.string_solution_fixed);
                }
                customTextViewListLayout.addLabelTextView(2, TextUtil.format2("%s:%s",
                                getString(R.string.string_record_solution_limit), solutionText),
                        TextUtil.format2("%s:%s", getString(R.string.string_record_pdop_limit),
                                TextUtil.formatDoubleAuto(surveyConfig.pointRecord.pdopLimit, true)), "", "");

                customTextViewListLayout.addLabelTextView(2, TextUtil.format2("%s:%s",
                                getString(R.string.string_record_hrms_limit), TextUtil.formatDoubleAuto(surveyConfig.pointRecord.horizontalTolerance, true)),
                        TextUtil.format2("%s:%s", getString(R.string.string_record_vrms_limit),
                                TextUtil.formatDoubleAuto(surveyConfig.pointRecord.verticalTolerance, true)), "", "");

                String delayText = TextUtil.formatInt(surveyConfig.pointRecord.minSatellites);
                // A value of zero or below is shown as the not-limited text instead of the number.
                if (surveyConfig.pointRecord.minSatellites <= 0) {
                    delayText = getString(R.string.string_not_limit);
                }
                customTextViewListLayout.addLabelTextView(2, TextUtil.format2("%s:%s",
                                getString(R.string.string_record_delay_limit), delayText),
                        TextUtil.format2("%s:%s", getString(R.string.string_record_average_count),
                                TextUtil.formatInt(surveyConfig.pointRecord.recordInterval)), "", "");
                break;
            case REPEAT:
                customTextViewListLayout.setVisibility(View.VISIBLE);

                // The coordinates and heights use the current project's length unit and
                // latitude/longitude format, so the same shared data can display differently in
                // different projects.
                UnitType unitType = ProjectManager.getInstance().getLengthUnit();
                AngleFormat angleFormat = ProjectManager.getInstance().getLatLonFormat();

                // The antenna height comes from the locally configured base antenna, not from the
                // shared data.
                double antennaHeight = AntennaConfig.getInstance().getBaseAntenna().calcHeightWith(null);

                customTextViewListLayout.addLabelTextView(2, TextUtil.format2("%s:%s",
                                getString(R.string.string_display_bar_latitude), angleFormat.formatWithDefaultDigits(surveyConfig.baseCoord.getLatitude(), AngleFormat.AXIS_NORTH_SOUTH, true)),
                        TextUtil.format2("%s:%s", getString(R.string.string_display_bar_altitude),
                                TextUtil.formatDoubleAuto(unitType.fromMeters(surveyConfig.baseCoord.getHeight()), true)), "", "");

                customTextViewListLayout.addLabelTextView(2,
                        TextUtil.format2("%s:%s", getString(R.string.string_display_bar_longitude),
                                angleFormat.formatWithDefaultDigits(surveyConfig.baseCoord.getLongitude(), AngleFormat.AXIS_EAST_WEST, true)),
                        TextUtil.format2("%s(%s):%s", getString(R.string.string_display_bar_antenna_height),
                                unitType.getSuffix(), TextUtil.formatDouble(unitType.fromMeters(antennaHeight))),
                        "", "");
                break;

            case SMARTBASE:
                customTextViewListLayout.setVisibility(View.VISIBLE);
                customTextViewListLayout.addLabelTextView(1, TextUtil.format2("%s:%s", getString(R.string.string_target_accuracy),
                                TextUtil.formatDoubleAuto(surveyConfig.pdopLimit, true)),
                        "", "", "");
                break;
            default:
                // For any other mode only the value rows are hidden. This method does not change
                // the section's own visibility in that case.
                customTextViewListLayout.setValueVisibility(View.GONE);
                break;
        }
    }

    /**
     * Rebuilds the rover data-link list based on the current selector value. For a shared base,
     * the ExtendSource choice shows ntripSettings and the Network choice shows baseSettings.
     * initViews filled the former from the latter, so both describe the same server. The list is
     * hidden when no case adds rows.
     */
    private void updateRoverDataLinkInfo(final ReceiverConfig deviceConfig) {
        CustomTextViewLayoutSelect editText_DataLink = (CustomTextViewLayoutSelect) findViewById(R.id.layoutSelect_RoverDataLink);
        CustomTextViewListLayout customTextViewListLayout = (CustomTextViewListLayout) findViewById(R.id.linearLayout_RoverDataLink);
        customTextViewListLayout.clearValues();

        boolean isVisible = false;

        switch (DataLinkType.fromCode(editText_DataLink.getSelectedId())) {
            case ExtendSource:
                isVisible = true;

                customTextViewListLayout.addLabelTextView(1, TextUtil.format2("%s:%s", getString(R.string.string_connect_mode),
                        deviceConfig.ntripSettings.selectConnectMode(shareConfig.role).getDisplayName()), "", "", "");

                // The heading above uses selectConnectMode(shareConfig.role), but the rows here
                // are chosen from the stored connectMode field directly.
                switch (deviceConfig.ntripSettings.connectMode) {
                    case CORS_CONNECT_MODE_NTRIP:
                        // This also writes the value into the separate mount-point edit field in
                        // the layout, not only into the list.
                        setTextById(R.id.layoutSelectEdit_MountPoint, deviceConfig.ntripSettings.password);

                        customTextViewListLayout.addLabelTextView(2, TextUtil.format2("%s:%s",
                                        getString(R.string.string_server_ip), deviceConfig.ntripSettings.host),
                                TextUtil.format2("%s:%d", getString(R.string.string_remote_port), deviceConfig.ntripSettings.port),
                                "", "");
                        customTextViewListLayout.addLabelTextView(2, TextUtil.format2("%s:%s",
                                        getString(R.string.string_user), deviceConfig.ntripSettings.mountpoint),
                                TextUtil.format2("%s:%s", getString(R.string.string_password), "******"),
                                "", "");
                        customTextViewListLayout.addLabelTextView(1,
                                TextUtil.format2("%s:%s", getString(R.string.string_ntrip_mount_point),
                                        deviceConfig.ntripSettings.password), "", "", "");
                        break;
                    case CORS_CONNECT_MODE_TCP:
                        customTextViewListLayout.addLabelTextView(2, TextUtil.format2("%s:%s",
                                        getString(R.string.string_server_ip), deviceConfig.ntripSettings.host),
                                TextUtil.format2("%s:%d", getString(R.string.string_remote_port), deviceConfig.ntripSettings.port),
                                "", "");
                        break;
                    // These modes show data type and system parameter rows but no server address
                    // or port.
                    case CORS_CONNECT_MODE_CMCC_TERSUS:
                    case CORS_CONNECT_MODE_CMCC_COLUD_MAP:
                    case CORS_CONNECT_MODE_CMCC_TAIXUAN:
                        customTextViewListLayout.addLabelTextView(1, TextUtil.format2("%s:%s",
                                        getString(R.string.string_data_type), deviceConfig.ntripSettings.nodeType.getDescription()),
                                "", "", "");
                        customTextViewListLayout.addLabelTextView(1, TextUtil.format2("%s:%s",
                                        getString(R.string.string_system_parameter), deviceConfig.ntripSettings.coordType.getName()),
                                "", "", "");
                        break;
                    case CORS_CONNECT_MODE_KPL:
                    case CORS_CONNECT_MODE_CMCC_ALLY_NAV:
                    case CORS_CONNECT_MODE_CMCC_ALPHA:
                    case CORS_CONNECT_MODE_CMCC_STONEX:
                    case CORS_CONNECT_MODE_CMCC_PING_GIS:
                        customTextViewListLayout.addLabelTextView(1, TextUtil.format2("%s:%s",
                                        getString(R.string.string_system_parameter), deviceConfig.ntripSettings.coordType.getName()),
                                "", "", "");
                        break;
                    case CORS_CONNECT_MODE_TERSUS_NET:
                        customTextViewListLayout.addLabelTextView(1,
                                TextUtil.format2("%s:%s", getString(R.string.string_ntrip_mount_point), deviceConfig.ntripSettings.password), "", "", "");
                        break;
                    case CORS_CONNECT_MODE_ZHD:
                        customTextViewListLayout.addLabelTextView(2, TextUtil.format2("%s:%s",
                                        getString(R.string.string_server_ip), deviceConfig.ntripSettings.host),
                                TextUtil.format2("%s:%d", getString(R.string.string_remote_port), deviceConfig.ntripSettings.port),
                                "", "");

                        customTextViewListLayout.addLabelTextView(2,
                                TextUtil.format2("%s:%s", getString(R.string.string_group_number),
                                        deviceConfig.ntripSettings.mountpoint),
                                TextUtil.format2("%s:%s", getString(R.string.string_sub_group_number),
                                        deviceConfig.ntripSettings.username), "",
                                "");
                        break;
                    case CORS_CONNECT_MODE_HUACE:
                        customTextViewListLayout.addLabelTextView(2, TextUtil.format2("%s:%s",
                                        getString(R.string.string_server_ip), deviceConfig.ntripSettings.host),
                                TextUtil.format2("%s:%d", getString(R.string.string_remote_port), deviceConfig.ntripSettings.port),
                                "", "");

                        customTextViewListLayout.addLabelTextView(1,
                                TextUtil.format2("%s:%s", getString(R.string.string_huace_base_id), deviceConfig.ntripSettings.password), "", "", "");
                        break;
                    default:
                        break;
                }
                break;
            case Network:
                isVisible = true;
                customTextViewListLayout.addLabelTextView(1, TextUtil.format2("%s:%s",
                                getString(R.string.string_connect_mode), deviceConfig.baseSettings.selectConnectMode(shareConfig.role).getDisplayName()),
                        "", "", "");

                // Here the same role-based connect mode decides both the heading and the rows,
                // unlike the external-source case.
                switch (deviceConfig.baseSettings.selectConnectMode(shareConfig.role)) {
                    case NTRIP:
                    case CUSTOM:
                        customTextViewListLayout.addLabelTextView(2, TextUtil.format2("%s:%s",
                                        getString(R.string.string_server_ip), deviceConfig.baseSettings.host),
                                TextUtil.format2("%s:%d", getString(R.string.string_remote_port), deviceConfig.baseSettings.port),
                                "", "");
                        customTextViewListLayout.addLabelTextView(2, TextUtil.format2("%s:%s",
                                        getString(R.string.string_user), deviceConfig.baseSettings.mountpoint),
                                TextUtil.format2("%s:%s", getString(R.string.string_password), "******"),
                                "", "");
                        // The mount point shown is savedMountPoint. For a shared base, initViews
                        // sets it from getMountPoint().
                        customTextViewListLayout.addLabelTextView(1,
                                TextUtil.format2("%s:%s", getString(R.string.string_ntrip_mount_point),
                                        deviceConfig.baseSettings.savedMountPoint), "", "", "");
                        break;
                    case CMCC_TERSUS:
                    case CMCC_HI_TARGET:
                        customTextViewListLayout.addLabelTextView(1, TextUtil.format2("%s:%s",
                                        getString(R.string.string_data_type), deviceConfig.baseSettings.nodeType.getDescription()),
                                "", "", "");
                        customTextViewListLayout.addLabelTextView(1, TextUtil.format2("%s:%s",
                                        getString(R.string.string_system_parameter), deviceConfig.baseSettings.coordType.getName()),
                                "", "", "");
                        break;
                    case TCP_CLIENT:
                    case PPP:
                        customTextViewListLayout.addLabelTextView(2, TextUtil.format2("%s:%s",
                                        getString(R.string.string_server_ip), deviceConfig.baseSettings.host),
                                TextUtil.format2("%s:%d", getString(R.string.string_remote_port), deviceConfig.baseSettings.port),
                                "", "");
                        break;

                    case CUSTOM2:
                        customTextViewListLayout.addLabelTextView(2, TextUtil.format2("%s:%s",
                                        getString(R.string.string_server_ip), deviceConfig.baseSettings.host),
                                TextUtil.format2("%s:%d", getString(R.string.string_remote_port), deviceConfig.baseSettings.port),
                                "", "");

                        customTextViewListLayout.addLabelTextView(2, TextUtil.format2("%s:%s",
                                        getString(R.string.string_group_number), deviceConfig.baseSettings.savedMountPoint),
                                TextUtil.format2("%s:%s", getString(R.string.string_sub_group_number),
                                        deviceConfig.baseSettings.mountpoint),
                                "", "");
                        break;
                    case CUSTOM3:
                        customTextViewListLayout.addLabelTextView(2, TextUtil.format2("%s:%s",
                                        getString(R.string.string_server_ip), deviceConfig.baseSettings.host),
                                TextUtil.format2("%s:%d", getString(R.string.string_remote_port), deviceConfig.baseSettings.port),
                                "", "");

                        customTextViewListLayout.addLabelTextView(1, TextUtil.format2("%s:%s",
                                        getString(R.string.string_huace_base_id), deviceConfig.baseSettings.savedMountPoint),
                                "", "", "");
                        break;
                    case NTRIP_ALLYNAV:
                        customTextViewListLayout.addLabelTextView(1, TextUtil.format2("%s:%s",
                                        getString(R.string.string_ntrip_mount_point), deviceConfig.baseSettings.savedMountPoint),
                                "", "", "");
                        break;
                    case TERSUS_NET:
                        customTextViewListLayout.addLabelTextView(1, TextUtil.format2("%s:%s",
                                        getString(R.string.string_ntrip_mount_point), deviceConfig.baseSettings.savedMountPoint),
                                "", "", "");
                        break;
                    default:
                        break;
                }

                // The GGA upload interval row appears only when the device command layer reports
                // support for it.
                if (DeviceCommand.getInstance().isGgaIntervalSupported()) {
                    customTextViewListLayout.addLabelTextView(1,
                            TextUtil.format2("%s:%d", getString(R.string.string_ntrip_gga_upload_interval),
                                    deviceConfig.baseSettings.updateInterval), "", "", "");
                }

                // As in the base list, the device command state is refreshed after a network link
                // is displayed.
                DeviceCommand.getInstance().refreshState();
                break;
            case UHF:
                isVisible = true;
                customTextViewListLayout.addLabelTextView(2,
                        TextUtil.format2("%s:%d", getString(R.string.string_radio_channel),
                                deviceConfig.networkSettings.channel),
                        TextUtil.format2("%s:%s", getString(R.string.string_radio_frequency),
                                TextUtil.formatFixed(deviceConfig.networkSettings.getFrequency(), 4, true)), "",
                        "");

                customTextViewListLayout.addLabelTextView(1,
                        TextUtil.format2("%s:%s", getString(R.string.string_radio_protocol),
                                deviceConfig.networkSettings.resolveDeviceType().getDisplayName()), "", "",
                        "");
                break;
            case ExtendSerialPort:
                // Without extend-serial support this case adds no rows, so the list ends up hidden
                // even though the link type is selected.
                if (DeviceCommand.getInstance().isExtendSerialEnabled()) {
                    isVisible = true;
                    customTextViewListLayout.addLabelTextView(1,
                            TextUtil.format2("%s:%d", getString(R.string.string_baud_rate),
                                    deviceConfig.radioSettings.baudRate), "", "", "");

                    boolean hardwareFlowControl = deviceConfig.radioSettings.enabled;
                }
                break;
            default:
                break;
        }

        customTextViewListLayout.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    /**
     * Fills the rover basic-info list. It uses the same interval-to-text conversion as the base
     * list, applied to maxRecords: 500 gives "2Hz", 3000 gives "3S", and 0 gives "0S" without
     * dividing by zero.
     */
    private void updateRoverBasicInfo(final MeasureSetting measureSetting) {
        boolean bUploadNMEA = false;
        // The flag copies autoSave. It decides both the enable/disable text in the first row and
        // whether the name and interval row is added.
        bUploadNMEA = measureSetting.autoSave;

        CustomTextViewListLayout customTextViewListLayout = (CustomTextViewListLayout) findViewById(R.id.linearLayout_RoverBasicInfo);
        customTextViewListLayout.clearValues();

        customTextViewListLayout.addLabelTextView(2, TextUtil.format2("%s:%d", getString(R.string.string_cut_angle), measureSetting.pollInterval),
                getString(measureSetting.autoSave ? R.string.string_setting_ppk_enable : R.string.string_setting_ppk_disable),
                "", "");

        if (bUploadNMEA) {
            int nRawDataOutputInterval = measureSetting.maxRecords;
            String intervalText = "";
            if (nRawDataOutputInterval > 1000 || nRawDataOutputInterval <= 0)
                intervalText = TextUtil.format2("%dS", nRawDataOutputInterval / 1000);
            else
                intervalText = TextUtil.format2("%dHz", 1000 / nRawDataOutputInterval);

            customTextViewListLayout.addLabelTextView(2,
                    TextUtil.format2("%s:%s", getString(R.string.string_display_bar_name), measureSetting.label),
                    TextUtil.format2("%s:%s", getString(R.string.string_collection_interval),
                            intervalText), "", "");
        }
    }

    /**
     * Bridges the waiting layout to the activity. Only a successful run closes the screen. A
     * failed or cancelled run leaves it open so the user can try again or cancel.
     */
    CustomCommandWaittingLayout.CommandListener commandWaitListener = new CustomCommandWaittingLayout.CommandListener() {
        @Override
        public void onCommandFinished(boolean success) {
            if (success && finishHandler != null) {
                // finish is reached through the handler rather than called here, so it runs as a
                // queued message on the handler's thread.
                finishHandler.sendEmptyMessage(0);
            }
        }

        @Override
        public void onCancel() {

        }
    };

    /**
     * Created during construction of the activity, so it is tied to the thread that built the
     * activity. Message code 0 closes the activity, and any other code is ignored.
     */
    private Handler finishHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0: {
                    finish();
                    break;
                }
            }
        }
    };

    /**
     * Sets up the screen from the parsed role. A base share shows both base and rover sections and
     * lets the user pick one. A rover share hides the choice and shows only the rover section. For
     * any other role only the buttons are wired, and dataLinkConfig stays null.
     */
    public void initViews() {
        ((RadioButton) findViewById(R.id.radioButton_Base)).setOnCheckedChangeListener(this);
        ((RadioButton) findViewById(R.id.radioButton_Rover)).setOnCheckedChangeListener(this);

        // The checked-change listeners were registered above, so the setChecked call below fires
        // onCheckedChanged and shows the base layout.
        if (shareConfig.role == WorkMode.Base) {
            setVisibilityById(R.id.layout_RadioGroup, View.VISIBLE);
            ((RadioButton) findViewById(R.id.radioButton_Base)).setChecked(true);

            //prepare base
            updateBaseBasicInfo(shareConfig.baseSettings);
            // The shared rover measurement settings are displayed as well, for when the user
            // switches to the rover button.
            updateRoverBasicInfo(shareConfig.roverSettings);

            CustomTextViewLayoutSelect editText_BaseDataLink = (CustomTextViewLayoutSelect) findViewById(R.id.layoutSelect_BaseDataLink);

            // The base selector gets only the shared mode and is disabled, so the base link cannot
            // be changed here.
            editText_BaseDataLink.addLabelWithId(shareConfig.linkSettings.workMode.getDisplayName(), shareConfig.linkSettings.workMode.getCode());
            editText_BaseDataLink.selectById(shareConfig.linkSettings.workMode.getCode());
            editText_BaseDataLink.setEnabled(false);
            updateBaseDataLinkInfo(shareConfig.linkSettings);


            //prepare rover
            dataLinkConfig = new ReceiverConfig();
            // The rover side edits this separate copy. Selector changes written into its workMode
            // therefore do not change shareConfig.linkSettings.
            dataLinkConfig.copyFrom(shareConfig.linkSettings);

            CustomTextViewLayoutSelect editText_DataLink = (CustomTextViewLayoutSelect) findViewById(R.id.layoutSelect_RoverDataLink);
            // The rover selector starts with the shared mode. It gets a second choice only in the
            // network case below.
            editText_DataLink.addLabelWithId(shareConfig.linkSettings.workMode.getDisplayName(), shareConfig.linkSettings.workMode.getCode());
            editText_DataLink.selectById(shareConfig.linkSettings.workMode.getCode());

            if (shareConfig.linkSettings.workMode == DataLinkType.Network) {
                // a network base link may also be received by the rover through an external source
                dataLinkConfig.baseSettings.savedMountPoint = dataLinkConfig.baseSettings.getMountPoint();
                // Copying the base network settings into the NTRIP settings lets the ExtendSource
                // choice show and use the same server details. savedMountPoint is set first so the
                // Network view shows getMountPoint().
                dataLinkConfig.ntripSettings.copyFrom(dataLinkConfig.baseSettings);

                editText_DataLink.addLabelWithId(DataLinkType.ExtendSource.getDisplayName(), DataLinkType.ExtendSource.getCode());
                // The selector is enabled only when there are two choices. In every other case it
                // holds one entry and is disabled.
                editText_DataLink.setEnabled(true);
            } else {
                editText_DataLink.setEnabled(false);
            }

            editText_DataLink.setOnItemSelectListener(new CustomTextViewLayoutSelect.OnItemSelectListener() {
                @Override
                public void onItemSelected(View view, String strValue, int nSelect) {
                    // Each selection change redraws the rover list from the same dataLinkConfig
                    // object. Only the selector value decides which settings are shown.
                    updateRoverDataLinkInfo(dataLinkConfig);
                }
            });

            updateRoverDataLinkInfo(dataLinkConfig);

        } else if (shareConfig.role == WorkMode.Rover) {
            // A shared rover configuration cannot be applied as a base, so the role choice is
            // hidden. Checking the rover button shows only the rover layout through
            // onCheckedChanged.
            setVisibilityById(R.id.layout_RadioGroup, View.GONE);
            ((RadioButton) findViewById(R.id.radioButton_Rover)).setChecked(true);

            CustomTextViewLayoutSelect editText_DataLink = (CustomTextViewLayoutSelect) findViewById(R.id.layoutSelect_RoverDataLink);
            editText_DataLink.addLabelWithId(shareConfig.linkSettings.workMode.getDisplayName(), shareConfig.linkSettings.workMode.getCode());
            editText_DataLink.selectById(shareConfig.linkSettings.workMode.getCode());
            // The selector holds only the shared link mode and is disabled, so sendConfigCommands
            // uses shareConfig.linkSettings unchanged.
            editText_DataLink.setEnabled(false);
            setVisibilityById(R.id.button_Save_As, shareConfig.linkSettings.workMode == shareConfig.linkSettings.workMode ? View.VISIBLE : View.GONE);

            updateRoverBasicInfo(shareConfig.roverSettings);
            // The shared link settings are passed directly. Because the selector holds the shared
            // mode, the matching settings are shown.
            updateRoverDataLinkInfo(shareConfig.linkSettings);
        }

        // The buttons are wired after the role branches, so the buttons respond for every role,
        // including one that matches neither branch.
        setClickListenerById(R.id.button_Apply, this);
        setClickListenerById(R.id.button_Save_As, this);
        setClickListenerById(R.id.button_Cancel, this);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only the button becoming checked acts. Without this check, the unchecked partner's
        // callback would hide the layout the checked button had just shown. The checked button
        // shows its own layout and hides the other.
        if (isChecked) {
            setVisibilityById(R.id.linearLayout_Base, buttonView.getId() == R.id.radioButton_Base ? View.VISIBLE : View.GONE);
            setVisibilityById(R.id.linearLayout_Rover, buttonView.getId() == R.id.radioButton_Rover ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Apply sends right away, Save As first asks for a name and then sends, and Cancel closes
        // without sending anything.
        if (v.getId() == R.id.button_Apply) {
            sendConfigCommands();
        } else if (v.getId() == R.id.button_Save_As) {
            showSaveConfigDialog();
        } else if (v.getId() == R.id.button_Cancel) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_config_share_result);

        // A missing extra falls back to the null function type, which then fails the check below.
        FunctionType functionType = FunctionType.fromCode(getIntent().getIntExtra("ShareFunctionType", FunctionType.TYPE_FUNCTION_NULL.getCode()));
        if(functionType != FunctionType.TYPE_FUNCTION_DEVICE_CONFIG && functionType != FunctionType.TYPE_FUNCTION_DEVICE_CONFIG_ITEM)
        {
            // Any other function type closes the screen and returns before parsing, so the parse
            // never runs on unrelated content.
            finish();
            return;
        }

        // Parsing has to come before initViews, because initViews and every update method read
        // shareConfig.role and its settings.
        shareConfig.parse(getIntent().getStringExtra("DataContent"));

        initViews();
    }
}
