/*
 * Builds the Bluetooth connect page, which offers only the BLE link type, and drives connect, stop
 * and debug through the ConnectionManager singleton. The connect state decides which buttons show:
 * SUCCESS shows debug and stop and locks the selectors, and any other state shows connect. The
 * saved Bluetooth setting is a "name|address" string. It is written after the Bluetooth search
 * returns through request code 1471, shown in the parameter row, and sent to the manager before
 * each connect.
 */
package com.melvilor.device.connect;

import com.melvilor.device.command.ConnectionManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.alpha.surpro.R;
import com.melvilor.base.AppHelper;
import com.melvilor.base.CommonV4Fragment;
import com.melvilor.base.TextUtil;
import com.melvilor.base.custom.BaseGridAdapter;
import com.melvilor.base.widget.CustomTextViewLayoutSelect;
import com.melvilor.base.widget.CustomTextViewListLayout;
import com.melvilor.base.widget.CustomWaittingLayout;
import com.melvilor.device.command.DeviceLinkType;
import com.melvilor.software.settings.DeviceConnectConfig;

import app.device.link.ConnectListener;

public class DeviceSettingConnectFragment extends CommonV4Fragment
    implements View.OnClickListener, BaseGridAdapter.ItemActionListener {
  // 全局变量
  private View.OnClickListener bluetoothSearchListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      // The view may not be built yet, and the selectors below are found inside it.
      if (null == rootView) {
        return;
      }
      CustomTextViewLayoutSelect customTextViewLayoutDeviceFactory = (CustomTextViewLayoutSelect) rootView.findViewById(R.id.linearLayout_DeviceFactory);
      CustomTextViewLayoutSelect customTextViewLayoutDeviceType = (CustomTextViewLayoutSelect) rootView.findViewById(R.id.linearLayout_ModelType);

      Intent intent = new Intent();
      intent.setClass(getContext(), BluetoothSearchActivity.class);
      // These selectors are hidden in initViews, but their selected ids are still passed to the
      // search.
      intent.putExtra("DeviceModelType", customTextViewLayoutDeviceType.getSelectedId());
      intent.putExtra("DeviceFactoryType", customTextViewLayoutDeviceFactory.getSelectedId());

      // The request goes through the activity. Its onActivityResult forwards the result to the
      // current page, where it is matched on 1471.
      getActivity().startActivityForResult(intent, 1471);
    }
  };

  protected void initViews() {
    setClickListener(R.id.button_Debug, this);
    setClickListener(R.id.button_Connect, this);
    setClickListener(R.id.button_Stop, this);

    if (rootView == null) {
      return;
    }

    // Model, factory and device type selectors are hidden on this page.
    setViewVisibility(R.id.linearLayout_ModelType, View.GONE);
    setViewVisibility(R.id.linearLayout_DeviceFactory, View.GONE);
    setViewVisibility(R.id.linearLayout_DeviceType, View.GONE);

    CustomTextViewLayoutSelect customTextViewLayoutConnectType = (CustomTextViewLayoutSelect) rootView.findViewById(R.id.linearLayout_ConnectType);
    // The connect type list holds only the BLE entry.
    customTextViewLayoutConnectType.clearItems();
    DeviceLinkType connectTypeBle = DeviceLinkType.BLUETOOTH_ICEGPS_BLE;
    customTextViewLayoutConnectType.addLabelWithId(connectTypeBle.getLabel(), connectTypeBle.getCode());
    customTextViewLayoutConnectType.setOnItemSelectListener(new CustomTextViewLayoutSelect.OnItemSelectListener() {

      @Override
      public void onItemSelected(View view, String szText, int nId) {
        // The assist link is made for the chosen type, with the command set of the connect
        // settings' model (ConnectionManager makes its link only here).
        ConnectionManager.getInstance().applyDeviceModel(DeviceConnectConfig.getInstance().getModelType());
        ConnectionManager.getInstance().setTransportTypeFlagged(DeviceLinkType.fromCode(nId), DeviceConnectConfig.getInstance().getBluetoothType());
        updateConnectParam(DeviceLinkType.fromCode(nId));
      }
    });
    customTextViewLayoutConnectType.selectById(connectTypeBle.getCode());

    updateButtons();
  }

  public void startConnect() {
    // Connecting starts only from the FAIL state, so a tap while connecting or connected does
    // nothing.
    if (ConnectionManager.getInstance().getConnectState() != ConnectListener.ConnectState.FAIL) {
      return;
    }

    // 连接新设备
    ConnectionManager.getInstance().sendCommandText(DeviceConnectConfig.getInstance().getSettingBluetooth());
    // The waiting layout stays up after a successful start. The link's enabled event hides it, or
    // the user taps it away.
    CustomWaittingLayout customWaittingLayout  = (CustomWaittingLayout) AppHelper.currentActivity.findViewById(R.id.waittingLayout);
    if (customWaittingLayout != null) {
      customWaittingLayout.setLabel(AppHelper.getStringById(R.string.string_prompt_connecting));
      customWaittingLayout.setVisibility(View.VISIBLE);
    }

    // 开始连接
    if (!ConnectionManager.getInstance().connect()) {
      if (customWaittingLayout != null) {
        customWaittingLayout.setVisibility(View.GONE);
      }
    }
  }

  @Override
  public void onItemOpen() {}

  @Override
  public void onItemChecked(int nResultID) {}

  @Override
  public void onItemEdit() {}

  @Override
  public void onItemDelete() {}

  @Override
  public void onItemClicked(int position) {}

  @Override
  public void onItemLongClicked(int position) {}

  @Override
  public void onSelectModeChanged() {}

  @Override
  public void onItemApply() {}

  @Override
  public void onSelectionChanged() {}

  @Override
  public void loadData() {}

  @Override
  public boolean isInputValid() {
    return true;
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    // Code 271 stores the BLE service, read and write UUIDs. Code 1471 stores the chosen device as
    // "name|address". A null intent, such as from a cancelled search, changes nothing.
    if (requestCode == 271 && data != null) {
      DeviceConnectConfig deviceConnectConfig = DeviceConnectConfig.getInstance();

      deviceConnectConfig.setBleServerUuid(data.getStringExtra("ServerUuid"));
      deviceConnectConfig.setBleReadUuid(data.getStringExtra("ReadUuid"));
      deviceConnectConfig.setBleWriteUuid(data.getStringExtra("WriteUuid"));
      deviceConnectConfig.save();

    } else if (requestCode == 1471 && data != null) {
      String bluetoothInfo = TextUtil.format2("%s|%s", data.getStringExtra("BluetoothName"), data.getStringExtra("BluetoothAddress"));
      DeviceConnectConfig.getInstance().setSettingBluetooth(bluetoothInfo);
      DeviceConnectConfig.getInstance().save();
      // The parameter row is rebuilt so it shows the device that was just saved.
      updateConnectParam(DeviceLinkType.BLUETOOTH_ICEGPS_BLE);
    }
  }

  @Override
  public void onClick(View view) {
    switch (view.getId()) {
      case R.id.button_Debug:
        openDebug();
        break;

      case R.id.button_Connect:
        startConnect();
        break;

      case R.id.button_Stop:
        stopConnect();
        break;

      default:
        break;
    }
  }

  @Override
  @Nullable
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
    // The built view is reused, so initViews and its listener setup run once per fragment.
    if (rootView != null) {
      return rootView;
    }

    rootView = inflater.inflate(R.layout.layout_device_connect, container, false);
    initViews();

    return rootView;
  }

  protected void openDebug() {
    // Debug opens only after a connection exists, otherwise a toast explains why.
    if (ConnectionManager.getInstance().getConnectState() == ConnectListener.ConnectState.FAIL) {
      AppHelper.showToast(AppHelper.getStringById(R.string.string_prompt_communication_not_connected));

      return;
    }

    Intent intent = new Intent();
    intent.setClass(getContext(), DebugIoSettingActivity.class);
    startActivity(intent);
  }

  @Override
  public String getTitle() {
    return AppHelper.getStringById(R.string.string_device_connect);
  }

  public void stopConnect() {
    // Stopping acts only in SUCCESS, then refreshes the buttons to the disconnected layout.
    if (ConnectionManager.getInstance().getConnectState() != ConnectListener.ConnectState.SUCCESS) {
      return;
    }

    // 关闭连接
    ConnectionManager.getInstance().disconnect();

    updateButtons();
  }

  public void updateButtons() {
    if (ConnectionManager.getInstance().getConnectState() == ConnectListener.ConnectState.SUCCESS) {
      setViewVisibility(R.id.button_Debug, View.VISIBLE);
      setViewVisibility(R.id.button_Connect, View.GONE);
      setViewVisibility(R.id.button_Stop, View.VISIBLE);

      setViewEnabled(R.id.linearLayout_ConnectType, false);
      setViewEnabled(R.id.linearLayout_ConnectParam, false);
    } else {
      setViewVisibility(R.id.button_Debug, View.GONE);
      setViewVisibility(R.id.button_Connect, View.VISIBLE);
      setViewVisibility(R.id.button_Stop, View.GONE);

      setViewEnabled(R.id.linearLayout_ConnectType, true);
      setViewEnabled(R.id.linearLayout_ConnectParam, true);
    }
  }

  public void updateConnectParam(DeviceLinkType type) {
    if (null == rootView) {
      return;
    }

    // 蓝牙参数格式为 "名称|地址"
    String[] btParam = DeviceConnectConfig.getInstance().getSettingBluetooth().split("\\|");
    String name = "";
    String address = "";
    // The setting must split into exactly two parts. "Base|X" gives name "Base" and address "X",
    // while "Base" or "A|B|C" leaves both blank.
    if (btParam != null && btParam.length == 2) {
      name = btParam[0];
      address = btParam[1];
    }

    CustomTextViewListLayout customLayoutParam = (CustomTextViewListLayout) rootView.findViewById(R.id.linearLayout_ConnectParam);
    // A tap on the parameter row opens the Bluetooth search.
    customLayoutParam.setOnClickListener(bluetoothSearchListener);
    // Old rows are cleared, so the list always holds the single row added below.
    customLayoutParam.clearValues();

    View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_gridview_bluetooth_item, null);
    TextView textView = (TextView) view.findViewById(R.id.textView_Name);
    textView.setText(name);

    textView = (TextView) view.findViewById(R.id.textView_Address);
    textView.setText(address);
    customLayoutParam.addRowView(view);
  }
}
