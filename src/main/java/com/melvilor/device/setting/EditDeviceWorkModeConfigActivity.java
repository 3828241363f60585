/*
 * Lets the user edit a receiver's work-mode configuration as base or rover: name, role, per-role
 * parameters, data link and base start position. All edits go to the working copy in deviceConfig,
 * which is returned serialized with result code 998. onCreate seeds deviceConfig from the device
 * manager, the CORS settings and an optional DeviceParameter extra, builds the selectors and
 * listeners, then fills the views from deviceConfig. Sub-screens for data-link parameters and
 * start position are started with a view id as request code, and onActivityResult parses their
 * extras back into deviceConfig before redrawing. The mount-point button opens a TCP link to the
 * configured caster, sends an NTRIP source-table request, and offers the STR records it parses as
 * a pick list through messageHandler.
 */
package com.melvilor.device.setting;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.view.View;
import android.widget.Button;

import com.alpha.surpro.R;
import com.melvilor.base.AngleFormat;
import com.melvilor.base.AppHelper;
import com.melvilor.base.AppId;
import com.melvilor.base.CommonBaseActivity;
import com.melvilor.base.CustomInputActivity;
import com.melvilor.base.StringSplitter;
import com.melvilor.base.TextUtil;
import com.melvilor.base.UnitType;
import com.melvilor.base.widget.CustomCheckButton;
import com.melvilor.base.widget.CustomEditTextLayout;
import com.melvilor.base.widget.CustomInputView;
import com.melvilor.base.widget.CustomTextViewLayoutSelect;
import com.melvilor.base.widget.CustomTextViewLayoutSelectEdit;
import com.melvilor.base.widget.CustomTextViewListLayout;
import com.melvilor.device.command.DeviceCommand;
import com.melvilor.device.command.DeviceManager;
import com.melvilor.device.command.CommandType;
import com.melvilor.device.location.LiveLocationCache;
import com.melvilor.device.ntrip.ConnectMode;
import com.melvilor.nmeaparse.FixType;
import com.melvilor.project.ProjectManager;
import com.melvilor.software.settings.NtripCorsConfig;
import com.melvilor.software.settings.RecordPointConfig;
import com.melvilor.software.settings.SystemConfig;

import app.device.link.DataListener;
import app.device.link.TcpLink;
import app.device.link.ConnectListener;
import app.survey.config.DataLinkType;
import app.survey.config.RtkConfig;
import app.survey.config.StartUpMode;
import app.survey.config.WorkMode;
import app.survey.config.MeasureSetting;
import app.survey.config.RadioConfig;
import app.survey.config.BaseSettings;
import app.survey.config.ReceiverConfig;

import java.util.ArrayList;

/**
 * Base and rover panels both edit the same deviceConfig.linkSettings object, so switching role
 * keeps one link type and one set of link parameters; only the selector of the visible role shows
 * it.
 */
public class EditDeviceWorkModeConfigActivity extends CommonBaseActivity implements View.OnClickListener {
  /**
   * Role passed in through the DeviceWordMode extra; when set, it becomes the role of a new
   * configuration and the Base/Rover selector is disabled so the role cannot be changed here.
   */
  private WorkMode initialWorkMode = null;
  /**
   * Working copy edited in place by every listener and sub-screen result; nothing leaves this
   * activity until saveDeviceParameter serializes it into the result intent.
   */
  private RtkConfig deviceConfig = new RtkConfig();
  /**
   * Created on the first mount-point request and reused, after close(), on later ones; finish()
   * closes it and sets it back to null.
   */
  private TcpLink ntripClient = null;
  /**
   * Collects the caster's reply across onData chunks until the source-table end marker appears;
   * emptied before each new connection.
   */
  private String sourceTableBuffer = "";

  /**
   * Sets up the base data-link selector and its summary panel: picking a link type stores it in
   * linkSettings.workMode and rebuilds the summary rows, and tapping the panel opens the parameter
   * editor for that type.
   */
  private void initBaseDataLinkView() {
    {
      CustomTextViewLayoutSelect baseDataLinkLayoutSelect = (CustomTextViewLayoutSelect) findViewById(R.id.layoutSelect_BaseDataLink);
      baseDataLinkLayoutSelect.setOnItemSelectListener(new CustomTextViewLayoutSelect.OnItemSelectListener() {
        @Override
        public void onItemSelected(View layoutSelect, String text, int id) {
          // This is the same linkSettings object the rover listener writes, so a base selection
          // also changes what the rover panel shows.
          ReceiverConfig baseDeviceLink = deviceConfig.linkSettings;

          baseDeviceLink.workMode = DataLinkType.fromCode(id);

          CustomTextViewListLayout linearLayout_BaseDataLinkContent = (CustomTextViewListLayout) findViewById(R.id.linearLayout_BaseDataLink);
          // Rows are cleared first because this listener runs on every selection and each branch
          // below only appends rows.
          linearLayout_BaseDataLinkContent.clearValues();

          // Each matching category turns these flags on; if none does, both the panel and the
          // mount-point field end up hidden, for example an external link without extended-serial
          // support shows nothing.
          boolean bShowContent = false;
          boolean bShowMountPoint = false;

          // The three category checks are separate ifs rather than else-ifs, so a link type that
          // passes more than one check gets rows from each.
          if (baseDeviceLink.workMode.isNetworkBased()) {
            bShowContent = true;

            linearLayout_BaseDataLinkContent.addLabelTextView(1,
                TextUtil.format2("%s:%s", getString(R.string.string_connect_mode),
                    baseDeviceLink.baseSettings.selectConnectMode(WorkMode.Base).getDisplayName()), "", "", "");
            // cases are ordinals of the base connect mode
            switch (baseDeviceLink.baseSettings.selectConnectMode(WorkMode.Base).ordinal()) {
              // Ordinals 2 and 3 show host and port, then a credentials row when the device needs
              // auth or a masked password row otherwise, and reveal the base mount-point field
              // filled from getMountPoint().
              case 2:
              case 3: {
                linearLayout_BaseDataLinkContent.addLabelTextView(2,
                    TextUtil.format2("%s:%s", getString(R.string.string_server_ip), baseDeviceLink.baseSettings.host),
                    TextUtil.format2("%s:%d", getString(R.string.string_remote_port), baseDeviceLink.baseSettings.port), "", "");
                if (DeviceCommand.getInstance().needsAuth()) {
                  linearLayout_BaseDataLinkContent.addLabelTextView(2,
                      TextUtil.format2("%s:%s", getString(R.string.string_user), baseDeviceLink.baseSettings.mountpoint),
                      TextUtil.format2("%s:%s", getString(R.string.string_password), "******"), "", "");
                } else {
                  linearLayout_BaseDataLinkContent.addLabelTextView(2, TextUtil.format2("%s:%s", getString(R.string.string_password), "******"), "", "", "");
                }
                bShowMountPoint = true;
                setTextById(R.id.editText_BaseMountPoint, baseDeviceLink.baseSettings.getMountPoint());
              }
                break;
              // Ordinal 7 shows the remote port alone, without a host.
              case 7: {
                linearLayout_BaseDataLinkContent.addLabelTextView(2,
                    TextUtil.format2("%s:%d", getString(R.string.string_remote_port), baseDeviceLink.baseSettings.port), "", "", "");
              }
                break;
              // Ordinal 11 adds no rows but still reveals and fills the mount-point field.
              case 11: {
                bShowMountPoint = true;
                setTextById(R.id.editText_BaseMountPoint, baseDeviceLink.baseSettings.getMountPoint());
              }
                break;
              // Ordinals 1 and 6 show host and port only; an ordinal with no case adds nothing
              // after the connect-mode row.
              case 1:
              case 6: {
                linearLayout_BaseDataLinkContent.addLabelTextView(2,
                    TextUtil.format2("%s:%s", getString(R.string.string_server_ip), baseDeviceLink.baseSettings.host),
                    TextUtil.format2("%s:%d", getString(R.string.string_remote_port), baseDeviceLink.baseSettings.port), "", "");
              }
                break;
              // Ordinal 4 follows host and port with a group and sub-group row taken from
              // getMountPoint() and mountpoint.
              case 4: {
                linearLayout_BaseDataLinkContent.addLabelTextView(2,
                    TextUtil.format2("%s:%s", getString(R.string.string_server_ip), baseDeviceLink.baseSettings.host),
                    TextUtil.format2("%s:%d", getString(R.string.string_remote_port), baseDeviceLink.baseSettings.port), "", "");
                linearLayout_BaseDataLinkContent.addLabelTextView(2,
                    TextUtil.format2("%s:%s", getString(R.string.string_group_number), baseDeviceLink.baseSettings.getMountPoint()),
                    TextUtil.format2("%s:%s", getString(R.string.string_sub_group_number), baseDeviceLink.baseSettings.mountpoint), "", "");
              }
                break;
              // Ordinal 5 follows host and port with a single-column base id row taken from
              // getMountPoint().
              case 5: {
                linearLayout_BaseDataLinkContent.addLabelTextView(2,
                    TextUtil.format2("%s:%s", getString(R.string.string_server_ip), baseDeviceLink.baseSettings.host),
                    TextUtil.format2("%s:%d", getString(R.string.string_remote_port), baseDeviceLink.baseSettings.port), "", "");
                linearLayout_BaseDataLinkContent.addLabelTextView(1,
                    TextUtil.format2("%s:%s", getString(R.string.string_huace_base_id), baseDeviceLink.baseSettings.getMountPoint()), "", "", "");
              }
                break;
              default:
                break;
            }

            DeviceCommand.getInstance().refreshState();
          }

          if (baseDeviceLink.workMode.usesUhfRadio()) {
            bShowContent = true;

            // The channel shows as its number unless the app family check passes and the channel
            // is the last index of the frequency table; with 8 frequencies, channel 7 is labelled
            // custom instead of 7.
            String strChannel = String.valueOf(baseDeviceLink.networkSettings.channel);
            if (AppHelper.getConfig().isTersusFamily()) {
              int nChannelCount = RadioConfig.getFrequencies().length;
              if (baseDeviceLink.networkSettings.channel == nChannelCount - 1) {
                strChannel = getString(R.string.string_custom);
              }
            }

            // The frequency is formatted with 4 fixed decimals next to the channel label.
            linearLayout_BaseDataLinkContent.addLabelTextView(2,
                TextUtil.format2("%s:%s", getString(R.string.string_radio_channel), strChannel),
                TextUtil.format2("%s:%s", getString(R.string.string_radio_frequency), TextUtil.formatFixed(baseDeviceLink.networkSettings.getFrequency(), 4, true)),
                "", "");
            // The power column is added only when the device reports more than one radio power;
            // with zero or one, the row carries the protocol alone.
            if (1 >= DeviceManager.getInstance().getRadioPowers().size()) {
              linearLayout_BaseDataLinkContent.addLabelTextView(2,
                  TextUtil.format2("%s:%s", getString(R.string.string_radio_protocol), baseDeviceLink.networkSettings.resolveDeviceType().getDisplayName()), "", "",
                  "");
            } else {
              linearLayout_BaseDataLinkContent.addLabelTextView(2,
                  TextUtil.format2("%s:%s", getString(R.string.string_radio_protocol), baseDeviceLink.networkSettings.resolveDeviceType().getDisplayName()),
                  TextUtil.format2("%s:%s", getString(R.string.string_radio_power), baseDeviceLink.networkSettings.resolvePower().toString()), "", "");
            }
          }

          // External-link details appear only while extended serial is enabled; otherwise this
          // category adds no rows and leaves the panel hidden unless another check showed it.
          if (baseDeviceLink.workMode.isExternalLink()) {
            if (DeviceCommand.getInstance().isExtendSerialEnabled()) {
              bShowContent = true;

              linearLayout_BaseDataLinkContent.addLabelTextView(1,
                  TextUtil.format2("%s:%d", getString(R.string.string_baud_rate), baseDeviceLink.radioSettings.baudRate), "", "", "");
            }
          }

          // The base mount-point field is an edit box outside the summary panel, so it is toggled
          // on its own; saveDeviceParameter reads it only while it is visible.
          linearLayout_BaseDataLinkContent.setVisibility(bShowContent ? View.VISIBLE : View.GONE);
          setVisibilityById(R.id.editText_BaseMountPoint, bShowMountPoint ? View.VISIBLE : View.GONE);
        }
      });

      // The base selector offers Network, UHF and ExtendSerialPort, each keyed by its code so
      // fromCode in the listener maps the selected id back to the type.
      ArrayList<DataLinkType> listLinkType = new ArrayList<DataLinkType>();
      listLinkType.add(DataLinkType.Network);
      listLinkType.add(DataLinkType.UHF);
      listLinkType.add(DataLinkType.ExtendSerialPort);

      for (int i = 0; i < listLinkType.size(); ++i) {
        DataLinkType value = listLinkType.get(i);
        baseDataLinkLayoutSelect.addLabelWithId(value.getDisplayName(), value.getCode());
      }

    }

    {
      CustomTextViewListLayout linearLayout_BaseDataLinkContent = (CustomTextViewListLayout) findViewById(R.id.linearLayout_BaseDataLink);
      // Tapping the summary opens the base link editor with the current type code and a serialized
      // copy of each parameter group that type uses; the view id doubles as request code so
      // onActivityResult knows which editor returned.
      linearLayout_BaseDataLinkContent.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          ReceiverConfig baseDataLink = deviceConfig.linkSettings;
          Intent intent = new Intent(EditDeviceWorkModeConfigActivity.this, EditBaseDataLinkParamActivity.class);

          intent.putExtra("WorkModeConfig", true);
          intent.putExtra("DataLinkType", baseDataLink.workMode.getCode());

          if (baseDataLink.workMode.isNetworkBased()) {
            intent.putExtra("NetworkParam", baseDataLink.baseSettings.toString());
          }

          if (baseDataLink.workMode.usesUhfRadio()) {
            intent.putExtra("UHFParam", baseDataLink.networkSettings.toString());
          }

          if (baseDataLink.workMode.isExternalLink()) {
            intent.putExtra("ExtRadioParam", baseDataLink.radioSettings.toString());
          }

          // LONGLINK sends its own extra on top of the category-based ones; onActivityResult
          // parses the same LongBluetoothParam key back.
          switch (baseDataLink.workMode) {
            case LONGLINK: {
              intent.putExtra("LongBluetoothParam", baseDataLink.storageSettings.toString());
            }
              break;
            default:
              break;
          }

          startActivityForResult(intent, R.id.linearLayout_BaseDataLink);
        }
      });
    }
  }

  /**
   * Fills the base-parameter controls with preset choices, wires the start-mode and PPK listeners,
   * then builds the base data-link controls.
   */
  private void initBaseParamView() {
    ArrayList<String> baseDifModes = DeviceManager.diffTypes;

    CustomTextViewLayoutSelect difLayoutSelect = (CustomTextViewLayoutSelect) findViewById(R.id.layoutSelect_BaseDifMode);
    difLayoutSelect.clearItems();
    for (int i = 0; i < baseDifModes.size(); ++i) {
      difLayoutSelect.addLabel(baseDifModes.get(i));
    }

    // With zero or one differential type there is nothing to choose, so the selector is hidden;
    // showBaseParam still writes the stored protocol into it and saveDeviceParameter reads it
    // back.
    if (baseDifModes.size() <= 1) {
      difLayoutSelect.setVisibility(View.GONE);
    }

    {
      CustomTextViewLayoutSelectEdit editPDOP = (CustomTextViewLayoutSelectEdit) findViewById(R.id.editText_BasePDOP);
      // Preset choices for the PDOP field; saveDeviceParameter reads the field back as a double
      // into baseSettings.heightLimit.
      String[] arrayPDOP = { "0.5", "1.0", "2.0", "3.0", "5.0", "10.0", "15.0", "20.0", "50.0", "99.9" };
      editPDOP.addValueArray(arrayPDOP);
    }

    {
      CustomTextViewLayoutSelectEdit editMaskAngle = (CustomTextViewLayoutSelectEdit) findViewById(R.id.editText_BaseCutAngle);
      // Preset choices for the base cut-angle field; saveDeviceParameter reads it back as an int
      // into baseSettings.sampleInterval.
      String[] arrayMaskAngle = { "1", "2", "3", "5", "10", "15", "20", "25", "30", "35", "40", "45" };
      editMaskAngle.addValueArray(arrayMaskAngle);
    }

    {
      CustomTextViewLayoutSelectEdit editDelay = (CustomTextViewLayoutSelectEdit) findViewById(R.id.editText_BaseDelay);
      // Preset choices for the delay field; saveDeviceParameter reads it back as an int into
      // baseSettings.elevationMask.
      String[] arrayDelay = { "1", "2", "3", "5", "10", "15", "20", "25", "30", "60", "120", "180" };
      editDelay.addValueArray(arrayDelay);
    }

    {
      CustomTextViewLayoutSelect editRecordInterval = (CustomTextViewLayoutSelect) findViewById(R.id.layoutSelect_PPKRecordInterval);

      // Each id is the record period in milliseconds: 60s is 60000, 1HZ is 1000, 10HZ is 1000 / 10
      // = 100 and 100HZ is 10. saveDeviceParameter stores the selected id in baseSettings.timeout
      // and showBaseParam selects by it.
      editRecordInterval.addLabelWithId("60s", 60000);
      editRecordInterval.addLabelWithId("30s", 30000);
      editRecordInterval.addLabelWithId("15s", 15000);
      editRecordInterval.addLabelWithId("10s", 10000);
      editRecordInterval.addLabelWithId("5s", 5000);
      editRecordInterval.addLabelWithId("2s", 2000);
      editRecordInterval.addLabelWithId("1HZ", 1000);
      editRecordInterval.addLabelWithId("2HZ", 500);
      editRecordInterval.addLabelWithId("5HZ", 200);
      editRecordInterval.addLabelWithId("10HZ", 100);
      editRecordInterval.addLabelWithId("20HZ", 50);
      editRecordInterval.addLabelWithId("50HZ", 20);
      editRecordInterval.addLabelWithId("100HZ", 10);
    }

    {
      CustomTextViewLayoutSelect baseStartMode = (CustomTextViewLayoutSelect) findViewById(R.id.layoutSelect_BaseStartMode);

      // Three start modes are offered, so the disable check below only takes effect if this list
      // shrinks to one or fewer.
      ArrayList<StartUpMode> arrayStartupMode = new ArrayList<StartUpMode>();
      arrayStartupMode.add(StartUpMode.SINGLE);
      arrayStartupMode.add(StartUpMode.REPEAT);
      arrayStartupMode.add(StartUpMode.SURVEY_POINT);

      baseStartMode.clearItems();

      for (int i = 0; i < arrayStartupMode.size(); ++i) {
        baseStartMode.addLabelWithId(arrayStartupMode.get(i).getLabel(), arrayStartupMode.get(i).getCode());
      }

      if (arrayStartupMode.size() <= 1) {
        baseStartMode.setEnabled(false);
      }

      baseStartMode.setOnItemSelectListener(new CustomTextViewLayoutSelect.OnItemSelectListener() {
        @Override
        public void onItemSelected(View layoutSelect, String text, int id) {
          // The start mode is stored at once, so openBaseStartPositionSetting and onActivityResult
          // see the new mode before anything is saved.
          deviceConfig.baseSettings.mode = StartUpMode.fromCode(id);

          CustomTextViewListLayout baseStartPosition = (CustomTextViewListLayout) findViewById(R.id.linearLayout_BaseStartPosition);
          baseStartPosition.clearValues();

          // The summary depends on the mode: survey point shows the recording conditions, repeat
          // shows the stored base coordinate, smart base shows pdopLimit as target accuracy, and
          // any other mode hides the panel.
          if (deviceConfig.baseSettings.mode == StartUpMode.SURVEY_POINT) {
            baseStartPosition.setVisibility(View.VISIBLE);

            String strFinePrecision = "";
            // A solution type other than these four leaves the solution-limit text empty.
            if (FixType.FIX_TYPE_GPS == deviceConfig.baseSettings.pointRecord.fixType) {
              strFinePrecision = getString(R.string.string_solution_single);
            } else if (FixType.FIX_TYPE_DGPS == deviceConfig.baseSettings.pointRecord.fixType) {
              strFinePrecision = getString(R.string.string_solution_dgnss);
            } else if (FixType.FIX_TYPE_FRTK == deviceConfig.baseSettings.pointRecord.fixType) {
              strFinePrecision = getString(R.string.string_solution_float);
            } else if (FixType.FIX_TYPE_FIXED == deviceConfig.baseSettings.pointRecord.fixType) {
              strFinePrecision = getString(R.string.string_solution_fixed);
            }

            baseStartPosition.addLabelTextView(2,
                TextUtil.format2("%s:%s", getString(R.string.string_record_solution_limit), strFinePrecision),
                TextUtil.format2("%s:%s", getString(R.string.string_record_pdop_limit), TextUtil.formatDoubleAuto(deviceConfig.baseSettings.pointRecord.pdopLimit, true)),
                "", "");

            baseStartPosition.addLabelTextView(2,
                TextUtil.format2("%s:%s", getString(R.string.string_record_hrms_limit), TextUtil.formatDoubleAuto(deviceConfig.baseSettings.pointRecord.horizontalTolerance, true)),
                TextUtil.format2("%s:%s", getString(R.string.string_record_vrms_limit), TextUtil.formatDoubleAuto(deviceConfig.baseSettings.pointRecord.verticalTolerance, true)),
                "", "");

            baseStartPosition.addLabelTextView(2,
                TextUtil.format2("%s:%s", getString(R.string.string_record_delay_limit), TextUtil.formatInt(deviceConfig.baseSettings.pointRecord.minSatellites)), TextUtil
                    .format2("%s:%s", getString(R.string.string_record_average_count), TextUtil.formatInt(deviceConfig.baseSettings.pointRecord.recordInterval)),
                "", "");
          } else if (deviceConfig.baseSettings.mode == StartUpMode.REPEAT) {
            baseStartPosition.setVisibility(View.VISIBLE);

            // Height is converted from metres into the project length unit and latitude and
            // longitude use the project angle format, so only the display follows project settings
            // while baseCoord keeps its stored values.
            UnitType nUnit = ProjectManager.getInstance().getLengthUnit();

            AngleFormat angleFormat = ProjectManager.getInstance().getAngleFormat();

            baseStartPosition.addLabelTextView(2, TextUtil.format2("%s:%s", getString(R.string.string_display_bar_latitude),
                angleFormat.formatWithDefaultDigits(deviceConfig.baseSettings.baseCoord.getLatitude(), AngleFormat.AXIS_NORTH_SOUTH, true)), TextUtil.format2("%s:%s",
                getString(R.string.string_display_bar_altitude), TextUtil.formatDoubleAuto(nUnit.fromMeters(deviceConfig.baseSettings.baseCoord.getHeight()), true)),
                "", "");

            baseStartPosition
                .addLabelTextView(2,
                    TextUtil.format2("%s:%s", getString(R.string.string_display_bar_longitude),
                        angleFormat.formatWithDefaultDigits(deviceConfig.baseSettings.baseCoord.getLongitude(), AngleFormat.AXIS_EAST_WEST, true)),
                    "", "", "");
          } else if (deviceConfig.baseSettings.mode == StartUpMode.SMARTBASE) {
            baseStartPosition.setVisibility(View.VISIBLE);
            baseStartPosition.addLabelTextView(1, TextUtil.format2("%s:%s", getString(R.string.string_target_accuracy),
                TextUtil.formatDoubleAuto(deviceConfig.baseSettings.pdopLimit, true)), "", "", "");
          } else {
            baseStartPosition.setVisibility(View.GONE);
          }
        }
      });

      CustomTextViewListLayout linearLayout_BaseStartPosition = (CustomTextViewListLayout) findViewById(R.id.linearLayout_BaseStartPosition);
      // Tapping the start summary opens whichever editor matches the current start mode.
      linearLayout_BaseStartPosition.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          openBaseStartPositionSetting();
        }
      });
    }

    {
      // checkButton_PPK, layoutSelect_PPKRecordInterval
      CustomCheckButton checkButton_PPK = (CustomCheckButton) findViewById(R.id.checkButton_PPK);
      // The PPK point name and record interval show only while the PPK check is on; their values
      // stay in the hidden controls and are still saved.
      checkButton_PPK.setOnCheckedChangeListener(new CustomCheckButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(Button button, boolean isChecked) {
          setVisibilityById(R.id.editText_PPKPointName, isChecked ? View.VISIBLE : View.GONE);
          setVisibilityById(R.id.layoutSelect_PPKRecordInterval, isChecked ? View.VISIBLE : View.GONE);
        }
      });
    }

    initBaseDataLinkView();
  }

  /**
   * Rover counterpart of initBaseDataLinkView; it switches on the exact link type instead of
   * category checks, and for ExtendSource it shows rows from ntripSettings instead of
   * baseSettings.
   */
  private void initRoverDataLinkView() {
    {
      CustomTextViewLayoutSelect roverDataLinkLayoutSelect = (CustomTextViewLayoutSelect) findViewById(R.id.layoutSelect_RoverDataLink);
      roverDataLinkLayoutSelect.setOnItemSelectListener(new CustomTextViewLayoutSelect.OnItemSelectListener() {
        @Override
        public void onItemSelected(View layoutSelect, String text, int id) {
          // Writes the same linkSettings.workMode the base panel uses.
          ReceiverConfig roverdeviceLink = deviceConfig.linkSettings;
          roverdeviceLink.workMode = DataLinkType.fromCode(id);

          CustomTextViewListLayout linearLayout_RoverDataLinkContent = (CustomTextViewListLayout) findViewById(R.id.linearLayout_RoverDataLink);
          linearLayout_RoverDataLinkContent.clearValues();

          boolean bShowContent = false;
          boolean bShowMountPoint = false;

          switch (roverdeviceLink.workMode) {
            default:
              break;
            case Network: {
              bShowContent = true;
              linearLayout_RoverDataLinkContent.addLabelTextView(1,
                  TextUtil.format2("%s:%s", getString(R.string.string_connect_mode),
                      roverdeviceLink.baseSettings.selectConnectMode(WorkMode.Rover).getDisplayName()), "", "", "");

              // For the rover, the mount point lives in baseSettings.password; NTRIP and CUSTOM
              // preload it into the mount-point field and add host, port and a masked credentials
              // row.
              switch (roverdeviceLink.baseSettings.selectConnectMode(WorkMode.Rover)) {
                case NTRIP:
                case CUSTOM: {
                  bShowMountPoint = true;
                  setTextById(R.id.editText_MountPoint, roverdeviceLink.baseSettings.password);

                  linearLayout_RoverDataLinkContent.addLabelTextView(2,
                      TextUtil.format2("%s:%s", getString(R.string.string_server_ip), roverdeviceLink.baseSettings.host),
                      TextUtil.format2("%s:%d", getString(R.string.string_remote_port), roverdeviceLink.baseSettings.port), "", "");
                  linearLayout_RoverDataLinkContent.addLabelTextView(2,
                      TextUtil.format2("%s:%s", getString(R.string.string_user), roverdeviceLink.baseSettings.mountpoint),
                      TextUtil.format2("%s:%s", getString(R.string.string_password), "******"), "", "");
                }
                  break;
                // These two modes add no rows beyond the connect mode but still reveal and fill
                // the mount-point field.
                case TERSUS_NET:
                case NTRIP_ALLYNAV: {
                  bShowMountPoint = true;
                  setTextById(R.id.editText_MountPoint, roverdeviceLink.baseSettings.password);
                }
                  break;
                case PPP:
                case TCP_CLIENT: {
                  linearLayout_RoverDataLinkContent.addLabelTextView(2,
                      TextUtil.format2("%s:%s", getString(R.string.string_server_ip), roverdeviceLink.baseSettings.host),
                      TextUtil.format2("%s:%d", getString(R.string.string_remote_port), roverdeviceLink.baseSettings.port), "", "");
                }
                  break;
                // CUSTOM2 shows password and mountpoint as group and sub-group after host and
                // port.
                case CUSTOM2: {
                  linearLayout_RoverDataLinkContent.addLabelTextView(2,
                      TextUtil.format2("%s:%s", getString(R.string.string_server_ip), roverdeviceLink.baseSettings.host),
                      TextUtil.format2("%s:%d", getString(R.string.string_remote_port), roverdeviceLink.baseSettings.port), "", "");
                  linearLayout_RoverDataLinkContent.addLabelTextView(2,
                      TextUtil.format2("%s:%s", getString(R.string.string_group_number), roverdeviceLink.baseSettings.password),
                      TextUtil.format2("%s:%s", getString(R.string.string_sub_group_number), roverdeviceLink.baseSettings.mountpoint), "", "");
                }
                  break;
                // CUSTOM3 shows password as the base id after host and port.
                case CUSTOM3: {
                  linearLayout_RoverDataLinkContent.addLabelTextView(2,
                      TextUtil.format2("%s:%s", getString(R.string.string_server_ip), roverdeviceLink.baseSettings.host),
                      TextUtil.format2("%s:%d", getString(R.string.string_remote_port), roverdeviceLink.baseSettings.port), "", "");
                  linearLayout_RoverDataLinkContent.addLabelTextView(1,
                      TextUtil.format2("%s:%s", getString(R.string.string_huace_base_id), roverdeviceLink.baseSettings.password), "", "", "");
                }
                  break;
                default:
                  break;
              }

              // The GGA upload interval row shows baseSettings.timeout and is added for every
              // network connect mode when the device supports it.
              if (DeviceCommand.getInstance().isGgaIntervalSupported()) {
                linearLayout_RoverDataLinkContent.addLabelTextView(1,
                    TextUtil.format2("%s:%d", getString(R.string.string_ntrip_gga_upload_interval), roverdeviceLink.baseSettings.timeout), "", "", "");
              }

              DeviceCommand.getInstance().refreshState();

            }
              break;
            case UHF: {
              bShowContent = true;

              String strChannel = String.valueOf(roverdeviceLink.networkSettings.channel);
              if (AppHelper.getConfig().isTersusFamily()) {
                int nChannelCount = RadioConfig.getFrequencies().length;
                if (roverdeviceLink.networkSettings.channel == nChannelCount - 1) {
                  strChannel = getString(R.string.string_custom);
                }
              }

              linearLayout_RoverDataLinkContent.addLabelTextView(2, TextUtil.format2("%s:%s", getString(R.string.string_radio_channel), strChannel),
                  TextUtil.format2("%s:%s", getString(R.string.string_radio_frequency), TextUtil.formatFixed(roverdeviceLink.networkSettings.getFrequency(), 4, true)),
                  "", "");
              linearLayout_RoverDataLinkContent.addLabelTextView(1,
                  TextUtil.format2("%s:%s", getString(R.string.string_radio_protocol), roverdeviceLink.networkSettings.resolveDeviceType().getDisplayName()), "", "", "");
            }
              break;
            // ExtendSource reads the same kinds of values from ntripSettings, which onCreate
            // seeded from the global CORS configuration; the panel is shown for every connect mode
            // here, including ones without a case.
            case ExtendSource: {
              linearLayout_RoverDataLinkContent.addLabelTextView(1,
                  TextUtil.format2("%s:%s", getString(R.string.string_connect_mode), roverdeviceLink.ntripSettings.connectMode.getDisplayName()), "", "", "");
              switch (roverdeviceLink.ntripSettings.connectMode) {
                case CORS_CONNECT_MODE_NTRIP: {
                  bShowMountPoint = true;
                  setTextById(R.id.editText_MountPoint, roverdeviceLink.ntripSettings.password);

                  linearLayout_RoverDataLinkContent.addLabelTextView(2,
                      TextUtil.format2("%s:%s", getString(R.string.string_server_ip), roverdeviceLink.ntripSettings.host),
                      TextUtil.format2("%s:%d", getString(R.string.string_remote_port), roverdeviceLink.ntripSettings.port), "", "");
                  linearLayout_RoverDataLinkContent.addLabelTextView(2,
                      TextUtil.format2("%s:%s", getString(R.string.string_user), roverdeviceLink.ntripSettings.mountpoint),
                      TextUtil.format2("%s:%s", getString(R.string.string_password), "******"), "", "");
                }
                  break;
                case CORS_CONNECT_MODE_NTRIP_ALLYNAV:
                case CORS_CONNECT_MODE_TERSUS_NET: {
                  bShowMountPoint = true;
                  setTextById(R.id.editText_MountPoint, roverdeviceLink.ntripSettings.password);
                }
                  break;
                case CORS_CONNECT_MODE_TCP: {
                  linearLayout_RoverDataLinkContent.addLabelTextView(2,
                      TextUtil.format2("%s:%s", getString(R.string.string_server_ip), roverdeviceLink.ntripSettings.host),
                      TextUtil.format2("%s:%d", getString(R.string.string_remote_port), roverdeviceLink.ntripSettings.port), "", "");
                }
                  break;
                case CORS_CONNECT_MODE_ZHD: {
                  linearLayout_RoverDataLinkContent.addLabelTextView(2,
                      TextUtil.format2("%s:%s", getString(R.string.string_server_ip), roverdeviceLink.ntripSettings.host),
                      TextUtil.format2("%s:%d", getString(R.string.string_remote_port), roverdeviceLink.ntripSettings.port), "", "");
                  linearLayout_RoverDataLinkContent.addLabelTextView(2,
                      TextUtil.format2("%s:%s", getString(R.string.string_group_number), roverdeviceLink.ntripSettings.mountpoint),
                      TextUtil.format2("%s:%s", getString(R.string.string_sub_group_number), roverdeviceLink.ntripSettings.username), "", "");
                }
                  break;
                case CORS_CONNECT_MODE_HUACE: {
                  linearLayout_RoverDataLinkContent.addLabelTextView(2,
                      TextUtil.format2("%s:%s", getString(R.string.string_server_ip), roverdeviceLink.ntripSettings.host),
                      TextUtil.format2("%s:%d", getString(R.string.string_remote_port), roverdeviceLink.ntripSettings.port), "", "");
                  linearLayout_RoverDataLinkContent.addLabelTextView(1,
                      TextUtil.format2("%s:%s", getString(R.string.string_huace_base_id), roverdeviceLink.ntripSettings.password), "", "", "");
                }
                  break;
                default:
                  break;

              }

              bShowContent = true;
            }
              break;
            // The baud rate shows only while extended serial is enabled; otherwise the panel stays
            // hidden.
            case ExtendSerialPort: {
              if (DeviceCommand.getInstance().isExtendSerialEnabled()) {
                bShowContent = true;

                linearLayout_RoverDataLinkContent.addLabelTextView(1,
                    TextUtil.format2("%s:%d", getString(R.string.string_baud_rate), roverdeviceLink.radioSettings.baudRate), "", "", "");
              }
            }
              break;
          }

          linearLayout_RoverDataLinkContent.setVisibility(bShowContent ? View.VISIBLE : View.GONE);
          // The rover toggles linearLayout_MountPoint, a different view from the base mount-point
          // field.
          setVisibilityById(R.id.linearLayout_MountPoint, bShowMountPoint ? View.VISIBLE : View.GONE);
        }
      });

      ArrayList<DataLinkType> listLinkType = new ArrayList<DataLinkType>();
      listLinkType.add(DataLinkType.Network);
      listLinkType.add(DataLinkType.UHF);

      // Whichever branch runs, the loop below skips ExtendSerialPort, so the rover selector always
      // lists Network, UHF and ExtendSource in that order.
      if (DeviceCommand.getInstance().getCommandType() == CommandType.TYPE_COMMAND_ALLYNAV
          || DeviceCommand.getInstance().getCommandType() == CommandType.TYPE_COMMAND_ALLYNAV_R10) {
        listLinkType.add(DataLinkType.ExtendSource);
      } else {
        listLinkType.add(DataLinkType.ExtendSerialPort);

        listLinkType.add(DataLinkType.ExtendSource);
      }
      for (int i = 0; i < listLinkType.size(); ++i) {
        DataLinkType value = listLinkType.get(i);

        if (DataLinkType.ExtendSerialPort == value) {
          continue;
        }

        roverDataLinkLayoutSelect.addLabelWithId(value.getDisplayName(), value.getCode());
      }

    }

    {
      CustomTextViewListLayout linearLayout_RoverDataLinkContent = (CustomTextViewListLayout) findViewById(R.id.linearLayout_RoverDataLink);
      // Same pattern as the base panel, plus ExtendSource sends ntripSettings under
      // BluetoothParam; each key must match the one parsed in onActivityResult.
      linearLayout_RoverDataLinkContent.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          ReceiverConfig roverDataLink = deviceConfig.linkSettings;
          Intent intent = new Intent(EditDeviceWorkModeConfigActivity.this, EditRoverDataLinkParamActivity.class);

          intent.putExtra("WorkModeConfig", true);
          intent.putExtra("DataLinkType", roverDataLink.workMode.getCode());

          if (roverDataLink.workMode.isNetworkBased()) {
            intent.putExtra("NetworkParam", roverDataLink.baseSettings.toString());
          }

          if (roverDataLink.workMode.usesUhfRadio()) {
            intent.putExtra("UHFParam", roverDataLink.networkSettings.toString());
          }

          if (roverDataLink.workMode.isExternalLink()) {
            intent.putExtra("ExtRadioParam", roverDataLink.radioSettings.toString());
          }

          switch (roverDataLink.workMode) {
            case LONGLINK: {
              intent.putExtra("LongBluetoothParam", roverDataLink.storageSettings.toString());
            }
              break;
            case ExtendSource:
              intent.putExtra("BluetoothParam", roverDataLink.ntripSettings.toString());
              break;
            default:
              break;
          }
          startActivityForResult(intent, R.id.linearLayout_RoverDataLink);
        }
      });
    }
  }

  /**
   * Mirrors initBaseParamView for the rover: mask-angle presets, PPK interval ids in milliseconds,
   * the PPK visibility toggle, then the data-link controls.
   */
  private void initRoverParamView() {

    {
      // Read back by saveDeviceParameter as an int into roverSettings.pollInterval.
      CustomTextViewLayoutSelectEdit editMaskAngle = (CustomTextViewLayoutSelectEdit) findViewById(R.id.editText_RoverCutAngle);
      String[] arrayMaskAngle = { "1", "2", "3", "5", "10", "15", "20", "25", "30", "35", "40", "45" };
      editMaskAngle.addValueArray(arrayMaskAngle);
    }

    {
      CustomTextViewLayoutSelect spinnerRecordInterval = (CustomTextViewLayoutSelect) findViewById(R.id.layoutSelect_RoverPPKRecordInterval);
      // Same millisecond ids as the base list, for example 2HZ is 1000 / 2 = 500; the selected id
      // is stored in roverSettings.maxRecords.
      spinnerRecordInterval.addLabelWithId("60s", 60000);
      spinnerRecordInterval.addLabelWithId("30s", 30000);
      spinnerRecordInterval.addLabelWithId("15s", 15000);
      spinnerRecordInterval.addLabelWithId("10s", 10000);
      spinnerRecordInterval.addLabelWithId("5s", 5000);
      spinnerRecordInterval.addLabelWithId("2s", 2000);
      spinnerRecordInterval.addLabelWithId("1HZ", 1000);
      spinnerRecordInterval.addLabelWithId("2HZ", 500);
      spinnerRecordInterval.addLabelWithId("5HZ", 200);
      spinnerRecordInterval.addLabelWithId("10HZ", 100);
      spinnerRecordInterval.addLabelWithId("20HZ", 50);
      spinnerRecordInterval.addLabelWithId("50HZ", 20);
      spinnerRecordInterval.addLabelWithId("100HZ", 10);
    }

    {
      CustomCheckButton checkButton_PPK = (CustomCheckButton) findViewById(R.id.checkButton_RoverPPK);
      checkButton_PPK.setOnCheckedChangeListener(new CustomCheckButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(Button button, boolean isChecked) {
          setVisibilityById(R.id.editText_RoverPPKPointName, isChecked ? View.VISIBLE : View.GONE);
          setVisibilityById(R.id.layoutSelect_RoverPPKRecordInterval, isChecked ? View.VISIBLE : View.GONE);
        }
      });
    }

    initRoverDataLinkView();
  }

  /**
   * Builds every control and listener; it reads initialWorkMode, so onCreate sets that first, and
   * onConfigurationChanged calls it again after re-inflating the layout.
   */
  private void initWorkModeView() {
    // Both buttons route to onClick: OK saves, and the mount-point button fetches the caster's
    // list.
    setClickListenerById(R.id.button_MountPoint, this);
    setClickListenerById(R.id.button_OK, this);

    {
      CustomInputView inputViewCustom = (CustomInputView) findViewById(R.id.inputViewCustom);
      // The shared input view is bound to the text fields only when the layout contains it and the
      // system config is ready.
      if (inputViewCustom != null && SystemConfig.getInstance().isReady()) {
        bindInputView(R.id.editText_Name, inputViewCustom);

        bindInputView(R.id.editText_RoverPPKPointName, inputViewCustom);

        bindInputView(R.id.editText_MountPoint, inputViewCustom);
        bindInputView(R.id.editText_BaseID, inputViewCustom);
        bindInputView(R.id.editText_PPKPointName, inputViewCustom);
        bindInputView(R.id.editText_BaseMountPoint, inputViewCustom);
      }
    }

    {
      CustomTextViewLayoutSelect layoutSelect_BaseRover = (CustomTextViewLayoutSelect) findViewById(R.id.layoutSelect_WorkMode);
      layoutSelect_BaseRover.addLabelWithId(WorkMode.Base.getLabel(), WorkMode.Base.getCode());
      layoutSelect_BaseRover.addLabelWithId(WorkMode.Rover.getLabel(), WorkMode.Rover.getCode());

      layoutSelect_BaseRover.setOnItemSelectListener(new CustomTextViewLayoutSelect.OnItemSelectListener() {
        @Override
        public void onItemSelected(View layoutSelect, String text, int id) {
          // Exactly one role panel stays visible, and the link selector of the newly shown role is
          // resynced to the shared link type.
          setVisibilityById(R.id.linearLayout_RoverMode, (id == WorkMode.Rover.getCode()) ? View.VISIBLE : View.GONE);
          setVisibilityById(R.id.linearLayout_BaseMode, (id == WorkMode.Base.getCode()) ? View.VISIBLE : View.GONE);

          refreshDataLinkText();
        }
      });

      // Locked when a role was passed in; onCreate also forces that role onto a new configuration.
      layoutSelect_BaseRover.setEnabled((null == initialWorkMode) ? true : false);
    }

    // Rover controls are built before base controls; each init ends by building its own data-link
    // selector.
    initRoverParamView();

    initBaseParamView();
  }

  /**
   * Fetches the caster's mount-point list for the current link settings; the reply arrives through
   * the listeners set here and reaches the screen as handler messages.
   */
  private void connectNtripServer() {
    // Listeners are attached only once; later taps close the old connection and reopen the same
    // client with the current source.
    if (null == ntripClient) {

      ntripClient = new TcpLink();

      ntripClient.setStatusListener(new ConnectListener() {
        @Override
        public void onResult(boolean bSuccess) {
          // On connect, the request from buildNtripRequest is written at once; a failed connect
          // posts message 1, which hides the waiting view and shows the failure prompt.
          if (bSuccess) {
            ntripClient.writeText(buildNtripRequest());
          } else {
            messageHandler.sendEmptyMessage(1);
          }
        }

        @Override
        public void onConnectionLost() {
        }
      });

      ntripClient.setDataConsumer(new DataListener() {
        @Override
        public void onData(int length, byte[] buffer) {
          // Bytes are decoded with the platform default charset and appended, since one response
          // can arrive in several chunks.
          String response = new String(buffer, 0, length);

          sourceTableBuffer += response;
          // Parsing starts once the end-of-table marker is in the buffer; a marker at index 0 does
          // not trigger it.
          if (sourceTableBuffer.indexOf("ENDSOURCETABLE") > 0) {
            parseMountPointList(sourceTableBuffer);
          }
        }
      });

    } else {
      ntripClient.close();
    }

    ReceiverConfig baseDataLink = deviceConfig.linkSettings;

    // Only Network and ExtendSource carry a caster address; any other link type, or an empty host,
    // returns before opening, so no waiting view is shown.
    if (baseDataLink.workMode == DataLinkType.Network) {
      if (baseDataLink.baseSettings.host.isEmpty()) {
        return;
      }

      // The source is host:port, so a host with port 2101 becomes host:2101.
      ntripClient.setSource(TextUtil.format2("%s:%d", deviceConfig.linkSettings.baseSettings.host, deviceConfig.linkSettings.baseSettings.port));
    } else if (baseDataLink.workMode == DataLinkType.ExtendSource) {
      if (baseDataLink.ntripSettings.host.isEmpty()) {
        return;
      }

      ntripClient.setSource(TextUtil.format2("%s:%d", deviceConfig.linkSettings.ntripSettings.host, deviceConfig.linkSettings.ntripSettings.port));
    } else {
      return;
    }

    // The buffer is reset before opening so text from an earlier request cannot reach the parser.
    sourceTableBuffer = "";

    // Message 0 shows the waiting view; messages 1 and 2 hide it again.
    messageHandler.sendEmptyMessage(0);

    ntripClient.open();
  }

  /**
   * Checks the name, copies the selected role's controls into deviceConfig, and returns it
   * serialized as DeviceParameter with result code 998; a failed check leaves the screen open and
   * saves nothing.
   */
  private void saveDeviceParameter() {
    String deviceName = getTextById(R.id.editText_Name);
    if (deviceName.isEmpty()) {
      // An empty name stops the save and passes the null-name prompt resource to clearTextById.
      clearTextById(R.string.string_prompt_input_name_null);
      return;
    }

    if (TextUtil.containsIllegalChar(deviceName)) {
      clearTextById(R.string.string_prompt_name_error);
      return;
    }

    deviceConfig.title = deviceName;

    CustomTextViewLayoutSelect layoutSelect_BaseRover = (CustomTextViewLayoutSelect) findViewById(R.id.layoutSelect_WorkMode);
    // The role comes from the selector, so only that role's fields are read below; the other
    // role's settings keep the values loaded in onCreate.
    deviceConfig.role = WorkMode.fromCode(layoutSelect_BaseRover.getSelectedId());

    if (deviceConfig.role == WorkMode.Base) {
      deviceConfig.baseSettings.name = getTextById(R.id.editText_BaseID);

      CustomTextViewLayoutSelect baseDifMode = (CustomTextViewLayoutSelect) findViewById(R.id.layoutSelect_BaseDifMode);
      deviceConfig.baseSettings.protocol = baseDifMode.getText();
      // Field-to-setting pairing as stored: cut-angle field into sampleInterval, PDOP field into
      // heightLimit, delay field into elevationMask; showBaseParam uses the same pairing in
      // reverse.
      deviceConfig.baseSettings.sampleInterval = getIntValueById(R.id.editText_BaseCutAngle);
      deviceConfig.baseSettings.heightLimit = getDoubleValueById(R.id.editText_BasePDOP);
      deviceConfig.baseSettings.elevationMask = getIntValueById(R.id.editText_BaseDelay);
      deviceConfig.baseSettings.useLocalCoord = getCheckedById(R.id.checkButton_PPK);
      deviceConfig.baseSettings.pin = getTextById(R.id.editText_PPKPointName);
      CustomTextViewLayoutSelect layoutSelect_PPKRecordInterval = (CustomTextViewLayoutSelect) findViewById(R.id.layoutSelect_PPKRecordInterval);

      // The selected id is the record period in milliseconds, so 5s gives 5000.
      deviceConfig.baseSettings.timeout = layoutSelect_PPKRecordInterval.getSelectedId();

      ReceiverConfig baseDataLink = deviceConfig.linkSettings;

      CustomEditTextLayout editText_BaseMountPoint = (CustomEditTextLayout) findViewById(R.id.editText_BaseMountPoint);
      // The field is read only while visible, so a connect mode that hides it keeps the stored
      // mountPoint; either way password is then set to mountPoint.
      if (editText_BaseMountPoint.getVisibility() == View.VISIBLE) {
        baseDataLink.baseSettings.mountPoint = editText_BaseMountPoint.getText().toString();
      }

      baseDataLink.baseSettings.password = baseDataLink.baseSettings.mountPoint;
    } else if (deviceConfig.role == WorkMode.Rover) {
      deviceConfig.roverSettings.pollInterval = getIntValueById(R.id.editText_RoverCutAngle);
      deviceConfig.roverSettings.autoSave = getCheckedById(R.id.checkButton_RoverPPK);
      deviceConfig.roverSettings.pin = getTextById(R.id.editText_RoverPPKPointName);
      CustomTextViewLayoutSelect layoutSelect_PPKRecordInterval = (CustomTextViewLayoutSelect) findViewById(R.id.layoutSelect_RoverPPKRecordInterval);
      deviceConfig.roverSettings.maxRecords = layoutSelect_PPKRecordInterval.getSelectedId();

      ReceiverConfig roverDataLink = deviceConfig.linkSettings;

      // The rover mount point goes into the password of whichever settings group the link type
      // uses; other link types leave both untouched.
      if (roverDataLink.workMode == DataLinkType.Network) {
        roverDataLink.baseSettings.password = getTextById(R.id.editText_MountPoint);
      }

      if (roverDataLink.workMode == DataLinkType.ExtendSource) {
        roverDataLink.ntripSettings.password = getTextById(R.id.editText_MountPoint);
      }

    }

    Intent it = new Intent();
    it.putExtra("DeviceParameter", deviceConfig.toString());
    // ParamKeyId is echoed back unchanged, or -1 when the caller gave none, so the caller can
    // match the result to its request.
    it.putExtra("ParamKeyId", getIntent().getIntExtra("ParamKeyId", -1));

    setResult(998, it);

    // Hiding the input view first matters: finish() only hides a visible input view and returns,
    // so without this the save would not close the screen.
    setVisibilityById(R.id.inputViewCustom, View.GONE);

    finish();
  }

  /**
   * Survey-point mode opens the recording-condition editor; every other mode opens the coordinate
   * editor with the mode code, pdopLimit and the stored coordinate. The result comes back under
   * the start panel's view id.
   */
  private void openBaseStartPositionSetting() {
    Intent intent = new Intent();

    if (deviceConfig.baseSettings.mode == StartUpMode.SURVEY_POINT) {
      intent.setClass(EditDeviceWorkModeConfigActivity.this, BasePointStoreConditionActivity.class);

      intent.putExtra("RecordStoreCondition", deviceConfig.baseSettings.pointRecord.toString());
    } else {
      intent.setClass(EditDeviceWorkModeConfigActivity.this, BaseCoordinateSettingActivity.class);

      intent.putExtra("BaseStartUpType", deviceConfig.baseSettings.mode.getCode());
      intent.putExtra("StartUpLimit", deviceConfig.baseSettings.pdopLimit);
      intent.putExtra("StartCoordinate", deviceConfig.baseSettings.baseCoord.toString());
    }

    startActivityForResult(intent, R.id.linearLayout_BaseStartPosition);
  }

  /**
   * 基站参数显示
   */
  private void showBaseParam() {
    // 基站参数
    BaseSettings baseParam = deviceConfig.baseSettings;

    // Writes deviceConfig.baseSettings into the base controls with the same pairing
    // saveDeviceParameter reads back, then selects the start mode and link type by their codes.
    setTextById(R.id.editText_BaseID, baseParam.name);

    CustomTextViewLayoutSelect baseDifMode = (CustomTextViewLayoutSelect) findViewById(R.id.layoutSelect_BaseDifMode);
    baseDifMode.acceptText(baseParam.protocol);

    setTextById(R.id.editText_BaseCutAngle, TextUtil.formatInt(baseParam.sampleInterval));
    setTextById(R.id.editText_BasePDOP, TextUtil.formatDoubleAuto(baseParam.heightLimit, true));
    setTextById(R.id.editText_BaseDelay, TextUtil.formatInt(baseParam.elevationMask));

    setCheckedById(R.id.checkButton_PPK, baseParam.useLocalCoord);
    setTextById(R.id.editText_PPKPointName, baseParam.pin);

    CustomTextViewLayoutSelect layoutSelect_PPKRecordInterval = (CustomTextViewLayoutSelect) findViewById(R.id.layoutSelect_PPKRecordInterval);
    // Selected by the stored millisecond id, so a stored 200 selects 5HZ.
    layoutSelect_PPKRecordInterval.selectById(baseParam.timeout);

    CustomTextViewLayoutSelect baseStartMode = (CustomTextViewLayoutSelect) findViewById(R.id.layoutSelect_BaseStartMode);
    baseStartMode.selectById(baseParam.mode.getCode());

    refreshDataLinkText();
  }

  /**
   * Base and rover share deviceConfig.linkSettings, so only the selector of the currently chosen
   * role is set to the link-type code; with neither role selected nothing changes.
   */
  private void refreshDataLinkText() {
    CustomTextViewLayoutSelect layoutSelect_BaseRover = (CustomTextViewLayoutSelect) findViewById(R.id.layoutSelect_WorkMode);
    WorkMode deviceMode = WorkMode.fromCode(layoutSelect_BaseRover.getSelectedId());
    if (deviceMode == WorkMode.Rover) {
      CustomTextViewLayoutSelect roverDataLinkLayoutSelect = (CustomTextViewLayoutSelect) findViewById(R.id.layoutSelect_RoverDataLink);
      roverDataLinkLayoutSelect.selectById(deviceConfig.linkSettings.workMode.getCode());
    } else if (deviceMode == WorkMode.Base) {
      CustomTextViewLayoutSelect baseDataLinkLayoutSelect = (CustomTextViewLayoutSelect) findViewById(R.id.layoutSelect_BaseDataLink);
      baseDataLinkLayoutSelect.selectById(deviceConfig.linkSettings.workMode.getCode());
    }
  }

  /**
   * 流动站参数显示
   */
  private void showRoverParam() {
    // Fills the rover controls from roverSettings, the reverse of the rover branch in
    // saveDeviceParameter; a maxRecords of 1000 selects 1HZ.
    MeasureSetting roverParam = deviceConfig.roverSettings;

    setTextById(R.id.editText_RoverCutAngle, TextUtil.formatInt(roverParam.pollInterval));
    setCheckedById(R.id.checkButton_RoverPPK, roverParam.autoSave);
    setTextById(R.id.editText_RoverPPKPointName, roverParam.pin);

    CustomTextViewLayoutSelect layoutSelect_PPKRecordInterval = (CustomTextViewLayoutSelect) findViewById(R.id.layoutSelect_RoverPPKRecordInterval);
    layoutSelect_PPKRecordInterval.selectById(roverParam.maxRecords);

    refreshDataLinkText();
  }

  /**
   * Pushes deviceConfig into all controls after hiding features the device lacks; called at the
   * end of onCreate and after each configuration change.
   */
  private void updateViewsFromConfig() {
    setTextById(R.id.editText_Name, deviceConfig.title);

    ((CustomTextViewLayoutSelect) findViewById(R.id.layoutSelect_WorkMode)).selectById(deviceConfig.role.getCode());

    // Without PPK support both PPK flags are forced off in deviceConfig itself, so a later save
    // cannot return them as on.
    if (!DeviceCommand.getInstance().isPpkSupported()) {
      deviceConfig.roverSettings.autoSave = false;
      deviceConfig.baseSettings.useLocalCoord = false;

      setVisibilityById(R.id.linearLayout_RoverPPK, View.GONE);
      setVisibilityById(R.id.linearLayout_BasePPK, View.GONE);
    }

    // A hidden delay or PDOP field still holds the value from showBaseParam, and
    // saveDeviceParameter still reads it.
    if (!DeviceCommand.getInstance().isSupportDelayStartup()) {
      setVisibilityById(R.id.editText_BaseDelay, View.GONE);
    }

    if (!DeviceCommand.getInstance().isSupportPdop()) {
      setVisibilityById(R.id.editText_BasePDOP, View.GONE);
    }

    // 流动站
    showRoverParam();

    // 基准站
    showBaseParam();

    // Both show methods already resync the link selector; this last call leaves it matching the
    // role selected above.
    refreshDataLinkText();
  }

  /**
   * Turns connection events into view changes: 0 shows the waiting view, 1 hides it with the
   * connect-failure prompt, 2 hides it and offers the parsed mount points. The no-argument Handler
   * is bound to the looper of the thread that creates the activity.
   */
  private Handler messageHandler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      super.handleMessage(msg);

      switch (msg.what) {
        case 0: {
          setWaitingVisible(true);
        }
          break;
        case 1: {
          setWaitingVisible(false);

          clearTextById(R.string.string_prompt_connect_failed);
        }
          break;
        case 2: {
          setWaitingVisible(false);

          Bundle listMountPoint = msg.getData();
          ArrayList<String> arrayMountPoint = listMountPoint.getStringArrayList("MountPointArrayList");

          // An empty list gets its own prompt instead of an empty pick list.
          if (arrayMountPoint.size() <= 0) {
            clearTextById(R.string.string_prompt_get_mount_point_failed);
            break;
          }

          // The picked value goes into the rover mount-point field; saveDeviceParameter later
          // copies it into the matching password field.
          CustomInputActivity.InputIntentBuilder builderInput = new CustomInputActivity.InputIntentBuilder(EditDeviceWorkModeConfigActivity.this);
          builderInput.mode(2);
          builderInput.valueList(arrayMountPoint);
          builderInput.title(getString(R.string.string_ntrip_mount_point));
          builderInput.listener(new CustomInputActivity.ResultListener() {
            @Override
            public void onResult(String value, int req) {
              setTextById(R.id.editText_MountPoint, value);
            }
          });
          builderInput.show();
        }
          break;
        default:
          break;
      }

    }
  };

  /**
   * Builds an HTTP/1.0 request for the caster root, which in NTRIP returns the source table. The
   * credentials join the mountpoint and username fields of the active settings group with a colon
   * and are Base64-encoded without line breaks, so a:b becomes YTpi. Link types with no caster get
   * an empty string.
   */
  public String buildNtripRequest() {
    String authStr = "";

    if (deviceConfig.linkSettings.workMode == DataLinkType.Network) {
      authStr = deviceConfig.linkSettings.baseSettings.mountpoint + ":" + deviceConfig.linkSettings.baseSettings.username;
    } else if (deviceConfig.linkSettings.workMode == DataLinkType.ExtendSource) {
      authStr = deviceConfig.linkSettings.ntripSettings.mountpoint + ":" + deviceConfig.linkSettings.ntripSettings.username;
    } else {
      return "";
    }

    byte[] authBytes = authStr.getBytes();
    String userPassword = Base64.encodeToString(authBytes, Base64.NO_WRAP);

    String request = "GET / HTTP/1.0\r\n";
    request += TextUtil.format2("User-Agent: NTRIP %s/%s\r\n", AppHelper.getConfig().getDisplayName(), AppHelper.getVersionName());
    request += "Accept: */*\r\n";
    request += "Connection: close\r\n";

    // A Pos header with 8-decimal latitude and longitude is added only for two specific app ids,
    // and only when the live location cache reports a recent solution whose type is not invalid.
    if ((AppHelper.getConfig() == AppId.APP_ID_SURVEY_ALLYNAV || AppHelper.getConfig() == AppId.APP_ID_SURVEY_ALLYNAV_LOGO)
        && LiveLocationCache.getInstance().isFixRecent() && (LiveLocationCache.getInstance().getSolutionType() != FixType.FIX_TYPE_INVALID)) {
      request += TextUtil.format2("Pos: %.8f,%.8f\r\n", LiveLocationCache.getInstance().getLatitude(), LiveLocationCache.getInstance().getLongitude());
    }

    request += "Authorization: Basic ";
    request += userPassword;
    // The empty line after the Authorization header ends the HTTP header block.
    request += "\r\n\r\n";

    return request;
  }

  /**
   * Splits the source table into lines and keeps the second semicolon-separated field of each line
   * containing STR;, which in an NTRIP source table is the mount point; the list is then posted as
   * message 2.
   */
  public void parseMountPointList(String strMountPoint) {
    // 解析挂载点
    if (strMountPoint.indexOf("\r\n") < 0) {
      strMountPoint = strMountPoint.replace("\r", "\n");
      strMountPoint = strMountPoint.replace("\n\n", "\n");
      strMountPoint = strMountPoint.replace("\n", "\r\n");
    }
    String[] arraySplit = strMountPoint.split("\r\n");
    ArrayList<String> arrayMountPoint = new ArrayList<String>();

    for (int i = 0; i < arraySplit.length; ++i) {
      if (null != arraySplit[i] && 0 < arraySplit[i].length()) {
        String data_buf = arraySplit[i];
        // STR; may appear anywhere in the line; a line with fewer than two fields is skipped, so
        // STR; alone adds nothing.
        int nIndex = data_buf.indexOf("STR;");
        if (-1 != nIndex) {
          String[] arraySplit2 = data_buf.split(";");
          if (arraySplit2.length >= 2) {
            arrayMountPoint.add(arraySplit2[1]);
          }
        }
      }
    }

    // The list travels in a Bundle so messageHandler can build the pick list on its own thread.
    Bundle msgBundle = new Bundle();
    msgBundle.putStringArrayList("MountPointArrayList", arrayMountPoint);
    Message myMsg = new Message();
    myMsg.what = 2;
    myMsg.setData(msgBundle);
    messageHandler.sendMessage(myMsg);
  }

  /**
   * While the input view is visible, a finish() call only hides it and returns; the next call
   * closes the NTRIP client and really finishes.
   */
  @Override
  public void finish() {
    View v = findViewById(R.id.inputViewCustom);
    if (null != v && View.VISIBLE == v.getVisibility()) {
      (v).setVisibility(View.GONE);
      return;
    }

    if (null != ntripClient) {
      ntripClient.close();
      ntripClient = null;
    }

    super.finish();
  }

  /**
   * Only result code 998, the code saveDeviceParameter also sets, is processed; request codes are
   * the view ids used when each editor was started, and results with null data are ignored.
   */
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    if (998 == resultCode) {
      switch (requestCode) {
        case R.id.linearLayout_BaseDataLink: {
          if (null != data) {
            ReceiverConfig baseDeviceLink = deviceConfig.linkSettings;
            // Each category parses its own extra, with the same keys the base panel's click
            // listener put into the intent.
            if (baseDeviceLink.workMode.isNetworkBased()) {
              baseDeviceLink.baseSettings.parse(data.getStringExtra("NetworkParam"));
            }

            if (baseDeviceLink.workMode.usesUhfRadio()) {
              baseDeviceLink.networkSettings.parseFrom(data.getStringExtra("UHFParam"));
            }

            if (baseDeviceLink.workMode.isExternalLink()) {
              baseDeviceLink.radioSettings.parse(data.getStringExtra("ExtRadioParam"));
            }

            switch (baseDeviceLink.workMode) {
              case LONGLINK: {
                baseDeviceLink.storageSettings.parse(data.getStringExtra("LongBluetoothParam"));
              }
                break;
              default:
                break;
            }

            refreshDataLinkText();
          }
        }
          break;
        case R.id.linearLayout_BaseStartPosition: {
          if (null != data) {
            if (deviceConfig.baseSettings.mode == StartUpMode.SURVEY_POINT) {
              deviceConfig.baseSettings.pointRecord.parse(data.getStringExtra("RecordStoreCondition"));
            } else {
              // Defaults: a missing start type becomes SINGLE and a missing limit becomes 0.
              deviceConfig.baseSettings.mode =
                  StartUpMode.fromCode(data.getIntExtra("BaseStartUpType", StartUpMode.SINGLE.getCode()));
              deviceConfig.baseSettings.pdopLimit = data.getDoubleExtra("StartUpLimit", 0);

              String strCoord = data.getStringExtra("StartCoordinate");
              // StartCoordinate is split on commas as latitude, longitude and height, so
              // 1.5,2.5,3.0 sets latitude 1.5, longitude 2.5 and height 3.0.
              StringSplitter spl = new StringSplitter();
              spl.split(strCoord, ",");
              deviceConfig.baseSettings.baseCoord.setLatitude(spl.getDouble(0));
              deviceConfig.baseSettings.baseCoord.setLongitude(spl.getDouble(1));
              deviceConfig.baseSettings.baseCoord.setHeight(spl.getDouble(2));
            }

            // showBaseParam redraws the base controls, including the start mode and link type.
            showBaseParam();
          }
        }
          break;
        case R.id.linearLayout_RoverDataLink: {
          if (null != data) {
            ReceiverConfig roverDataLink = deviceConfig.linkSettings;

            // Only the group matching the current link type is parsed, unlike the base handler's
            // category checks.
            switch (roverDataLink.workMode) {
              case ExtendSource: {
                roverDataLink.ntripSettings.parse(data.getStringExtra("BluetoothParam"));
              }
                break;
              case LONGLINK: {
                roverDataLink.storageSettings.parse(data.getStringExtra("LongBluetoothParam"));
              }
                break;
              case Network:
                roverDataLink.baseSettings.parse(data.getStringExtra("NetworkParam"));
                break;
              case UHF:
                roverDataLink.networkSettings.parseFrom(data.getStringExtra("UHFParam"));
                break;
              case ExtendSerialPort:
                roverDataLink.radioSettings.parse(data.getStringExtra("ExtRadioParam"));
                break;
              default:
                break;
            }

            // The mount point typed on this screen is applied after parsing, so it wins over
            // whatever password the returned parameters carried.
            if (roverDataLink.workMode == DataLinkType.Network) {
              roverDataLink.baseSettings.password = getTextById(R.id.editText_MountPoint);
            } else if (roverDataLink.workMode == DataLinkType.ExtendSource) {
              roverDataLink.ntripSettings.password = getTextById(R.id.editText_MountPoint);
            }

            refreshDataLinkText();
          }
        }
          break;
        default:
          break;
      }

    }

  }

  @Override
  public void onClick(View v) {
    // Only OK and the mount-point button are registered with this listener in initWorkModeView.
    switch (v.getId()) {
      case R.id.button_OK: {
        saveDeviceParameter();
      }
        break;
      case R.id.button_MountPoint: {
        connectNtripServer();
      }
        break;
      default:
        break;
    }
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);

    // The language is re-applied before the layout is re-inflated so the new views pick up the
    // chosen locale.
    SystemConfig.getInstance().getLanguageType().applyLocale(this);

    setContentView(R.layout.activity_device_work_mode_config_edit);

    // Controls are rebuilt and then refilled from deviceConfig, so the new views show what
    // deviceConfig holds at this point.
    initWorkModeView();

    updateViewsFromConfig();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_device_work_mode_config_edit);

    // 角色
    int deviceWord = getIntent().getIntExtra("DeviceWordMode", -1);
    // A negative or missing DeviceWordMode leaves initialWorkMode null and the role selector
    // enabled; it is set before initWorkModeView because that method reads it to lock the
    // selector.
    if (0 <= deviceWord) {
      initialWorkMode = WorkMode.fromCode(deviceWord);
    }

    initWorkModeView();

    // Seeding order matters: device defaults first, then the global CORS settings into
    // ntripSettings, then a passed DeviceParameter string that overrides both.
    deviceConfig.copyFrom(DeviceManager.getInstance().rtkConfig);

    deviceConfig.linkSettings.ntripSettings.copyFrom(NtripCorsConfig.getInstance());

    String strParam = getIntent().getStringExtra("DeviceParameter");
    if (null != strParam && !strParam.isEmpty()) {
      deviceConfig.parse(strParam);
    } else {
      // For a new configuration the base recording conditions come from the global point-recording
      // config, and the role from initialWorkMode when one was given.
      deviceConfig.baseSettings.pointRecord.copyFrom(RecordPointConfig.getInstance().getBaseCondition());
      if (null != initialWorkMode) {
        deviceConfig.role = initialWorkMode;
      }
    }

    // these connect modes are replaced by plain NTRIP
    {
      // Only the settings group of the current link type is remapped; a listed mode stored in the
      // other group is kept as it is.
      ReceiverConfig baseDeviceLink = deviceConfig.linkSettings;
      if (baseDeviceLink.workMode == DataLinkType.ExtendSource) {
        ConnectMode connectMode = baseDeviceLink.ntripSettings.connectMode;
        if (connectMode == ConnectMode.CORS_CONNECT_MODE_CMCC_ALLY_NAV
            || connectMode == ConnectMode.CORS_CONNECT_MODE_CMCC_ALPHA
            || connectMode == ConnectMode.CORS_CONNECT_MODE_CMCC_STONEX
            || connectMode == ConnectMode.CORS_CONNECT_MODE_CMCC_PING_GIS
            || connectMode == ConnectMode.CORS_CONNECT_MODE_CMCC_TERSUS
            || connectMode == ConnectMode.CORS_CONNECT_MODE_CMCC_TAIXUAN
            || connectMode == ConnectMode.CORS_CONNECT_MODE_CMCC_COLUD_MAP
            || connectMode == ConnectMode.CORS_CONNECT_MODE_KPL
            || connectMode == ConnectMode.CORS_CONNECT_MODE_NTRIP_JIEBO) {
          baseDeviceLink.ntripSettings.connectMode = ConnectMode.CORS_CONNECT_MODE_NTRIP;
        }
      } else if (baseDeviceLink.workMode == DataLinkType.Network) {
        ConnectMode connectMode = baseDeviceLink.baseSettings.connectMode;
        if (connectMode == ConnectMode.CMCC_HI_TARGET || connectMode == ConnectMode.CMCC_TERSUS
            || connectMode == ConnectMode.CMCC_TAIXUAN || connectMode == ConnectMode.KPL_KWAPPS) {
          baseDeviceLink.baseSettings.connectMode = ConnectMode.NTRIP;
        }
      }
    }

    // Views are filled last, once deviceConfig holds its final values.
    updateViewsFromConfig();

  }
}
