package com.melvilor.device.connect;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.alpha.surpro.R;
import com.melvilor.base.AppHelper;
import com.melvilor.base.CommonV4Fragment;
import com.melvilor.base.NumberParser;
import com.melvilor.base.TextUtil;
import com.melvilor.base.widget.CustomTextViewLayoutSelect;
import com.melvilor.base.widget.CustomTextViewListLayout;
import com.melvilor.base.widget.CustomWaittingLayout;
import com.melvilor.base.widget.MessageDialog;
import com.melvilor.device.command.DeviceCategory;
import com.melvilor.device.command.DeviceLinkType;
import com.melvilor.device.command.DeviceModel;
import com.melvilor.device.command.FactoryType;
import com.melvilor.device.tps.command.TpsConnectManager;
import com.melvilor.software.settings.DeviceConnectConfig;
import com.melvilor.software.settings.TpsDeviceConnectSettings;

import java.util.ArrayList;

import app.device.link.ConnectListener;

/**
 * The connect page: factory, model, link type and the link's parameter, and the buttons to
 * connect, disconnect and open the debug console. This class drives the total station
 * (TpsConnectManager); GnssDeviceConnectFragment overrides the hooks for the GNSS receiver.
 */
public class DeviceConnectFragment extends CommonV4Fragment implements View.OnClickListener {
  private static final int REQUEST_BLUETOOTH = 1471;
  private static final int REQUEST_WIFI = 1472;
  private static final int REQUEST_DEMO = 1473;

  // Used by ConnectHandler while the phone joins the receiver's Wi-Fi
  WifiConnectHelper wifiConnectHelper = null;
  final ConnectHandler connectHandler = new ConnectHandler(this);

  // ---- hooks, total station by default ----

  protected boolean isTpsDevice() {
    return true;
  }

  protected void openDebug() {
    if (TpsConnectManager.getInstance().getConnectState() == ConnectListener.ConnectState.FAIL) {
      AppHelper.showToast(AppHelper.getStringById(R.string.string_prompt_communication_not_connected));
      return;
    }

    Intent intent = new Intent();
    intent.setClass(getContext(), DebugTpsIoDataActivity.class);
    startActivity(intent);
  }

  protected void configureConnection(
      DeviceModel deviceModel, DeviceLinkType connectionType, String deviceInfo, int baudRate) {
    TpsConnectManager.getInstance().setConnectionType(connectionType);
    TpsConnectManager.getInstance().setDeviceType(deviceModel);
    TpsConnectManager.getInstance().sendCommandString(deviceInfo);
  }

  protected void disconnectDevice() {
    TpsConnectManager.getInstance().disconnect();
  }

  protected boolean startConnect() {
    return TpsConnectManager.getInstance().connect();
  }

  protected DeviceConnectConfig getConnectConfig() {
    return TpsDeviceConnectSettings.getInstance();
  }

  protected boolean isReconnect() {
    return false;
  }

  private ConnectListener.ConnectState getConnectState() {
    return isTpsDevice()
        ? TpsConnectManager.getInstance().getConnectState()
        : com.melvilor.device.command.DeviceLinkManager.getInstance().getConnectState();
  }

  // ---- page ----

  @Override
  @Nullable
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
    if (rootView != null) {
      return rootView;
    }

    rootView = inflater.inflate(R.layout.layout_device_connect, container, false);
    initViews();

    return rootView;
  }

  protected void initViews() {
    setClickListener(R.id.button_Debug, this);
    setClickListener(R.id.button_Connect, this);
    setClickListener(R.id.button_Stop, this);
    setViewVisibility(R.id.linearLayout_DeviceType, View.GONE);

    reloadList();
  }

  /**
   * Fills the factory, model and link type lists from the saved configuration.
   */
  public void reloadList() {
    if (null == rootView) {
      return;
    }

    final DeviceConnectConfig config = getConnectConfig();
    final DeviceCategory category = isTpsDevice() ? DeviceCategory.TYPE_TPS : DeviceCategory.TYPE_GNSS;

    CustomTextViewLayoutSelect factorySelect = (CustomTextViewLayoutSelect) rootView.findViewById(R.id.linearLayout_DeviceFactory);
    factorySelect.clearItems();
    for (FactoryType factoryType : AppHelper.getConfig().getFactoryTypesFor(category)) {
      factorySelect.addLabelWithId(factoryType.getDisplayName(), factoryType.getCode());
    }
    factorySelect.setOnItemSelectListener(new CustomTextViewLayoutSelect.OnItemSelectListener() {
      @Override
      public void onItemSelected(View view, String szText, int nId) {
        FactoryType factoryType = FactoryType.fromCode(nId);
        if (factoryType != config.getFactoryType()) {
          config.setFactoryType(factoryType);
          config.save();
        }
        loadModels(factoryType, category);
      }
    });
    factorySelect.selectById(config.getFactoryType().getCode());

    refreshState();
  }

  private void loadModels(FactoryType factoryType, DeviceCategory category) {
    final DeviceConnectConfig config = getConnectConfig();
    CustomTextViewLayoutSelect modelSelect = (CustomTextViewLayoutSelect) rootView.findViewById(R.id.linearLayout_ModelType);
    modelSelect.clearItems();
    ArrayList<DeviceModel> models = factoryType.getModels(category);
    for (DeviceModel model : models) {
      modelSelect.addLabelWithId(model.getDisplayName(factoryType), model.getCode());
    }
    modelSelect.setOnItemSelectListener(new CustomTextViewLayoutSelect.OnItemSelectListener() {
      @Override
      public void onItemSelected(View view, String szText, int nId) {
        DeviceModel model = DeviceModel.fromCode(nId);
        if (model != config.getModelType()) {
          config.setModelType(model);
          config.save();
        }
        loadLinkTypes(model);
      }
    });
    DeviceModel selected = config.getModelType();
    modelSelect.selectById(models.contains(selected) || models.isEmpty() ? selected.getCode() : models.get(0).getCode());
  }

  private void loadLinkTypes(DeviceModel model) {
    final DeviceConnectConfig config = getConnectConfig();
    CustomTextViewLayoutSelect linkSelect = (CustomTextViewLayoutSelect) rootView.findViewById(R.id.linearLayout_ConnectType);
    linkSelect.clearItems();
    ArrayList<DeviceLinkType> linkTypes = model.getConnectionTypes();
    for (DeviceLinkType linkType : linkTypes) {
      linkSelect.addLabelWithId(linkType.getLabel(), linkType.getCode());
    }
    linkSelect.setOnItemSelectListener(new CustomTextViewLayoutSelect.OnItemSelectListener() {
      @Override
      public void onItemSelected(View view, String szText, int nId) {
        DeviceLinkType linkType = DeviceLinkType.fromCode(nId);
        if (linkType != config.getLinkerType()) {
          config.setLinkerType(linkType);
          config.save();
        }
        updateConnectParam(linkType);
      }
    });
    DeviceLinkType selected = config.getLinkerType();
    if (!linkTypes.contains(selected) && !linkTypes.isEmpty()) {
      selected = linkTypes.get(0);
    }
    linkSelect.selectById(selected.getCode());
  }

  /**
   * Selects a link type of the current model, as the activity asks before a Bluetooth search.
   */
  public void setConnectionType(DeviceLinkType linkType) {
    if (null == rootView) {
      return;
    }
    CustomTextViewLayoutSelect linkSelect = (CustomTextViewLayoutSelect) rootView.findViewById(R.id.linearLayout_ConnectType);
    linkSelect.selectById(linkType.getCode());
  }

  /**
   * Shows the parameter of the link type and what a tap on it opens.
   */
  public void updateConnectParam(final DeviceLinkType linkType) {
    if (null == rootView) {
      return;
    }

    DeviceConnectConfig config = getConnectConfig();
    CustomTextViewListLayout paramLayout = (CustomTextViewListLayout) rootView.findViewById(R.id.linearLayout_ConnectParam);
    paramLayout.clearValues();
    paramLayout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        editConnectParam(linkType);
      }
    });

    String name;
    String address;
    if (linkType.isBluetooth()) {
      name = config.getBluetoothName();
      address = config.getBluetoothAddress();
    } else if (linkType.isWifi()) {
      name = config.getWifiName();
      address = config.getWifiAddress();
    } else if (linkType == DeviceLinkType.NETWORK_TCP) {
      name = config.getTcpIp();
      address = TextUtil.formatInt(config.getTcpPort());
    } else if (linkType == DeviceLinkType.NETWORK_UDP) {
      name = config.getUdpIp();
      address = TextUtil.format2("%d:%d", config.getUdpRevPort(), config.getUdpSendPort());
    } else if (linkType == DeviceLinkType.USB) {
      name = config.getUsbName();
      address = TextUtil.formatInt(config.getUsbBaud());
    } else if (linkType.isCom()) {
      name = config.getComName();
      address = TextUtil.formatInt(config.getComBaud());
    } else if (linkType.isDemo()) {
      name = config.getDemoDeviceConfig();
      address = "";
    } else {
      return;
    }

    View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_gridview_bluetooth_item, null);
    ((TextView) view.findViewById(R.id.textView_Name)).setText(name);
    ((TextView) view.findViewById(R.id.textView_Address)).setText(address);
    paramLayout.addRowView(view);
  }

  private void editConnectParam(DeviceLinkType linkType) {
    if (getConnectState() != ConnectListener.ConnectState.FAIL) {
      return;
    }

    if (linkType.isBluetooth()) {
      startSearch();
    } else if (linkType.isWifi()) {
      Intent intent = new Intent();
      intent.setClass(getContext(), WifiSearchActivity.class);
      startActivityForResult(intent, REQUEST_WIFI);
    } else if (linkType.isDemo()) {
      Intent intent = new Intent();
      intent.setClass(getContext(), DemoActivity.class);
      intent.putExtra("DemoDeviceConfig", getConnectConfig().getDemoDeviceConfig());
      startActivityForResult(intent, REQUEST_DEMO);
    } else if (linkType == DeviceLinkType.NETWORK_TCP) {
      editTcpAddress();
    }
  }

  /**
   * Asks for the receiver's "host:port".
   */
  private void editTcpAddress() {
    final DeviceConnectConfig config = getConnectConfig();
    final EditText editText = new EditText(getContext());
    editText.setText(TextUtil.format2("%s:%d", config.getTcpIp(), config.getTcpPort()));
    MessageDialog dialog = new MessageDialog(AppHelper.currentActivity, editText,
        DeviceLinkType.NETWORK_TCP.getLabel(), AppHelper.getStringById(R.string.button_ok),
        AppHelper.getStringById(R.string.button_cancel));
    dialog.setListener(new MessageDialog.OnButtonClickListener() {
      @Override
      public void onPositiveClick(View v, DialogInterface dialogInterface, int button) {
        String[] fields = editText.getText().toString().trim().split(":");
        if (fields.length == 2 && !fields[0].isEmpty() && NumberParser.parseInt(fields[1]) > 0) {
          config.setTcpIp(fields[0]);
          config.setTcpPort(NumberParser.parseInt(fields[1]));
          config.save();
          updateConnectParam(DeviceLinkType.NETWORK_TCP);
        }
      }

      @Override
      public void onNegativeClick(View v, DialogInterface dialogInterface, int button) {
      }
    });
    dialog.show();
  }

  /**
   * Opens the Bluetooth device search.
   */
  public void startSearch() {
    if (null == rootView) {
      return;
    }
    CustomTextViewLayoutSelect factorySelect = (CustomTextViewLayoutSelect) rootView.findViewById(R.id.linearLayout_DeviceFactory);
    CustomTextViewLayoutSelect modelSelect = (CustomTextViewLayoutSelect) rootView.findViewById(R.id.linearLayout_ModelType);

    Intent intent = new Intent();
    intent.setClass(getContext(), BluetoothSearchActivity.class);
    intent.putExtra("DeviceModelType", modelSelect.getSelectedId());
    intent.putExtra("DeviceFactoryType", factorySelect.getSelectedId());
    startActivityForResult(intent, REQUEST_BLUETOOTH);
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (data == null) {
      return;
    }

    DeviceConnectConfig config = getConnectConfig();
    if (requestCode == REQUEST_BLUETOOTH) {
      config.setBluetoothName(data.getStringExtra("BluetoothName"));
      config.setBluetoothAddress(data.getStringExtra("BluetoothAddress"));
      config.setBluetoothType(data.getIntExtra("BluetoothType", config.getBluetoothType()));
    } else if (requestCode == REQUEST_WIFI) {
      config.setWifiName(data.getStringExtra("WifiName"));
      config.setWifiAddress(data.getStringExtra("WifiAddress"));
    } else if (requestCode == REQUEST_DEMO) {
      config.setDemoDeviceConfig(data.getStringExtra("DemoDeviceConfig"));
    } else {
      return;
    }
    config.save();
    updateConnectParam(config.getLinkerType());
  }

  /**
   * The parameter text the link of the type reads (its setSource format).
   */
  private String buildConnectInfo(DeviceLinkType linkType) {
    DeviceConnectConfig config = getConnectConfig();
    if (linkType.isBluetooth()) {
      return TextUtil.format2("%s|%s", config.getBluetoothName(), config.getBluetoothAddress());
    } else if (linkType.isWifi()) {
      return TextUtil.format2("%s|%s", config.getWifiName(), config.getWifiAddress());
    } else if (linkType == DeviceLinkType.NETWORK_TCP) {
      return TextUtil.format2("%s:%d", config.getTcpIp(), config.getTcpPort());
    } else if (linkType == DeviceLinkType.NETWORK_UDP) {
      return TextUtil.format2("%s:%d:%d", config.getUdpIp(), config.getUdpRevPort(), config.getUdpSendPort());
    } else if (linkType == DeviceLinkType.USB) {
      return TextUtil.format2("%s|%d", config.getUsbName(), config.getUsbBaud());
    } else if (linkType.isCom()) {
      return TextUtil.format2("%s|%d", config.getComName(), config.getComBaud());
    } else if (linkType.isDemo()) {
      return config.getDemoDeviceConfig();
    }
    return "";
  }

  private void connect() {
    if (getConnectState() != ConnectListener.ConnectState.FAIL) {
      return;
    }

    DeviceConnectConfig config = getConnectConfig();
    DeviceLinkType linkType = config.getLinkerType();

    // The phone first joins the receiver's access point; ConnectHandler connects afterwards.
    if (linkType.isWifi() && !WifiConnectHelper.isConnectedTo(config.getWifiName())) {
      wifiConnectHelper = new WifiConnectHelper();
      wifiConnectHelper.startConnect(config.getWifiName(), new WifiConnectHelper.WifiConnectListener() {
        @Override
        public void onBegin() {
          connectHandler.sendEmptyMessage(0);
        }

        @Override
        public void onResult(boolean success) {
          connectHandler.sendEmptyMessage(success ? 1 : 2);
        }

        @Override
        public void onExistingConfig(String ssid, String capabilities) {
          Message msg = connectHandler.obtainMessage(3);
          Bundle bundle = new Bundle();
          bundle.putString("ssid", ssid);
          bundle.putString("capabilities", capabilities);
          msg.setData(bundle);
          connectHandler.sendMessage(msg);
        }
      });
      return;
    }

    configureConnection(config.getModelType(), linkType, buildConnectInfo(linkType), config.getComBaud());
    connectDevice();
  }

  /**
   * Starts the connection configured; the waiting layout shows until the result arrives.
   */
  void connectDevice() {
    CustomWaittingLayout waittingLayout = (CustomWaittingLayout) AppHelper.currentActivity.findViewById(R.id.waittingLayout);
    if (waittingLayout != null) {
      waittingLayout.setLabel(AppHelper.getStringById(R.string.string_prompt_connecting));
      waittingLayout.setVisibility(View.VISIBLE);
    }

    if (!startConnect() && waittingLayout != null) {
      waittingLayout.setVisibility(View.GONE);
    }
    refreshState();
  }

  public void refreshDevices() {
    refreshState();
  }

  /**
   * Connected: Debug and Disconnect, the choices locked. Otherwise: Connect, the choices open.
   */
  public void refreshState() {
    boolean connected = getConnectState() == ConnectListener.ConnectState.SUCCESS;
    setViewVisibility(R.id.button_Debug, connected ? View.VISIBLE : View.GONE);
    setViewVisibility(R.id.button_Connect, connected ? View.GONE : View.VISIBLE);
    setViewVisibility(R.id.button_Stop, connected ? View.VISIBLE : View.GONE);

    setViewEnabled(R.id.linearLayout_DeviceFactory, !connected);
    setViewEnabled(R.id.linearLayout_ModelType, !connected);
    setViewEnabled(R.id.linearLayout_ConnectType, !connected);
    setViewEnabled(R.id.linearLayout_ConnectParam, !connected);
  }

  public void release() {
    if (wifiConnectHelper != null) {
      wifiConnectHelper.reset();
      wifiConnectHelper = null;
    }
  }

  @Override
  public void onClick(View view) {
    switch (view.getId()) {
      case R.id.button_Debug:
        openDebug();
        break;

      case R.id.button_Connect:
        connect();
        break;

      case R.id.button_Stop:
        disconnectDevice();
        refreshState();
        break;

      default:
        break;
    }
  }

  @Override
  public String getTitle() {
    return AppHelper.getStringById(R.string.string_device_connect);
  }

  @Override
  public void loadData() {}

  @Override
  public boolean isInputValid() {
    return true;
  }
}
