/*
 * Edits a receiver's mobile-data APN and VPN settings. initViews runs on create and again after a
 * configuration change. It wires the buttons and toggles, fills the APN fields from the device's
 * base link account, and sends the ZXVPN and ZXVPN_STATUS queries over the device link. Replies
 * arrive as RecordEvent and PairEvent, are packed into Bundles and posted to messageHandler, which
 * writes them into the views. OK queues three commands with NtripCommandSender and starts the
 * waiting layout, whose successful finish posts message 0 to close the page.
 */
package com.melvilor.device.setting;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;

import com.alpha.surpro.R;
import com.melvilor.base.AppHelper;
import com.melvilor.base.CommonEventBaseActivity;
import com.melvilor.base.TextUtil;
import com.melvilor.base.widget.CustomCheckButton;
import com.melvilor.base.widget.CustomCommandWaittingLayout;
import com.melvilor.base.widget.CustomInputView;
import com.melvilor.base.widget.CustomTextViewListLayout;
import com.melvilor.device.command.CommandItem;
import com.melvilor.device.command.DeviceLinkManager;
import com.melvilor.device.command.DeviceManager;
import com.melvilor.device.command.NtripCommandSender;
import com.melvilor.software.settings.SystemConfig;

import app.survey.config.DeviceAccount;
import app.event.PairEvent;
import app.event.RecordEvent;

import java.util.ArrayList;

public class VpnSettingActivity_ZX extends CommonEventBaseActivity implements View.OnClickListener {

  /**
   * Message codes: 0 closes the page, 1 fills the VPN fields and 2 fills the status list. The
   * Bundle keys must match the ones put in the two onEventMainThread handlers.
   */
  private Handler messageHandler = new Handler() {
    public void handleMessage(Message msg) {
      switch (msg.what) {
        // exit page
        case 0: {
          // Hiding the input view first matters: finish returns early while that view is visible,
          // so without this the page would only hide it.
          setVisibilityById(R.id.inputViewCustom, View.GONE);
          finish();
        } break;

        case 1: {
          setCheckedById(R.id.checkButton_Enable, msg.getData().getBoolean("Enable"));
          setTextById(R.id.editText_Vpn_IP, msg.getData().getString("IP"));
          setIntValue(R.id.editText_Vpn_Port, msg.getData().getInt("Port"));
          setTextById(R.id.editText_Vpn_Network, msg.getData().getString("Network"));
          setTextById(R.id.editText_Vpn_User, msg.getData().getString("User"));
          setTextById(R.id.editText_Vpn_Password, msg.getData().getString("Password"));
        } break;

        case 2: {
          // Clearing first makes each status reply replace the rows instead of appending two more.
          CustomTextViewListLayout layout = findViewById(R.id.linearLayout_State);
          layout.clearValues();
          layout.addTextView(getString(R.string.string_state), msg.getData().getString("Status"));
          layout.addTextView(getString(R.string.string_server_ip), msg.getData().getString("Address"));
        } break;

        default:
          break;
      }
    }
  };

  private void initViews() {
    setClickListenerById(R.id.button_Default, this);
    setClickListenerById(R.id.button_OK, this);

    CustomInputView inputView = (CustomInputView) findViewById(R.id.inputViewCustom);
    // Fields get the custom input view only when it exists and SystemConfig reports ready;
    // otherwise they are left unbound.
    if ((null != inputView) && SystemConfig.getInstance().isReady()) {
      bindInputView(R.id.editText_APN_Name, inputView);
      bindInputView(R.id.editText_APN_User, inputView);
      bindInputView(R.id.editText_APN_Password, inputView);

      bindInputView(R.id.editText_Vpn_IP, inputView);
      bindInputView(R.id.editText_Vpn_Port, inputView);
      bindInputView(R.id.editText_Vpn_Network, inputView);
      bindInputView(R.id.editText_Vpn_User, inputView);
      bindInputView(R.id.editText_Vpn_Password, inputView);
    }

    DeviceAccount deviceAccountData = new DeviceAccount();
    deviceAccountData.copyFrom(DeviceManager.getInstance().rtkConfig.linkSettings.baseSettings.account);
    // The APN fields reuse the base link account: host as APN name, account as user, and password
    // as password.
    setTextById(R.id.editText_APN_Name, deviceAccountData.host);
    setTextById(R.id.editText_APN_User, deviceAccountData.account);
    setTextById(R.id.editText_APN_Password, deviceAccountData.password);


    ((CustomTextViewListLayout) findViewById(R.id.linearLayout_APN)).setValueVisibility(View.GONE);
    ((CustomTextViewListLayout) findViewById(R.id.linearLayout_APN)).setOnRightClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Intent subIntent = new Intent(VpnSettingActivity_ZX.this, ApnOperatorManageActivity.class);
        // onActivityResult checks for this request code, R.id.linearLayout_APN, before taking the
        // chosen operator.
        startActivityForResult(subIntent, R.id.linearLayout_APN);
      }
    });

    ((CustomCheckButton) findViewById(R.id.checkButton_Enable))
        .setOnCheckedChangeListener(new CustomCheckButton.OnCheckedChangeListener() {
          @Override
          public void onCheckedChanged(Button button, boolean bChecked) {
            // The VPN fields are editable only while VPN is checked; the box is set checked right
            // after this, so they start enabled.
            setViewEnabled(R.id.editText_Vpn_IP, bChecked);
            setViewEnabled(R.id.editText_Vpn_Port, bChecked);
            setViewEnabled(R.id.editText_Vpn_Network, bChecked);
            setViewEnabled(R.id.editText_Vpn_User, bChecked);
            setViewEnabled(R.id.editText_Vpn_Password, bChecked);
          }
        });

    ((CustomCheckButton) findViewById(R.id.checkButton_Enable)).setChecked(true);

    ((CustomCheckButton) findViewById(R.id.checkButton_GPRS_Enable))
      .setOnCheckedChangeListener(new CustomCheckButton.OnCheckedChangeListener() {
          @Override
          public void onCheckedChanged(Button button, boolean bChecked) {
            // The GPRS box shows or hides the APN list and its three fields; its initial state
            // comes from the account's enabled flag.
            setVisibilityById(R.id.linearLayout_APN, bChecked ? View.VISIBLE : View.GONE);
            setVisibilityById(R.id.editText_APN_Name, bChecked ? View.VISIBLE : View.GONE);
            setVisibilityById(R.id.editText_APN_User, bChecked ? View.VISIBLE : View.GONE);
            setVisibilityById(R.id.editText_APN_Password, bChecked ? View.VISIBLE : View.GONE);
          }
        });
    ((CustomCheckButton) findViewById(R.id.checkButton_GPRS_Enable)).setChecked(DeviceManager.getInstance().rtkConfig.linkSettings.baseSettings.account.enabled);

    ((CustomCommandWaittingLayout) findViewById(R.id.commandWaittingLayout))
        .setOnCommandListener(new CustomCommandWaittingLayout.CommandListener() {
          @Override
          public void onCommandFinished(boolean bSuccessful) {
            // Only success posts the exit message; a failed run leaves the page open, and cancel
            // does nothing.
            if (bSuccessful) {
              if (null != messageHandler) {
                messageHandler.sendEmptyMessage(0);
              }
            }
          }

          @Override
          public void onCancel() {}
        });

    // Both queries go in one send, separated by CRLF; their answers come back as the RecordEvent
    // and PairEvent handled below.
    DeviceLinkManager.getInstance().sendCommand("GET,ZXVPN\r\n"
              + "GET,ZXVPN_STATUS\r\n");
  }

  /**
   * Only fills the form, and the APN fields keep their current values; nothing reaches the device
   * until OK is pressed.
   */
  private void fillDefaultValues() {
    setCheckedById(R.id.checkButton_GPRS_Enable, true);
    setCheckedById(R.id.checkButton_Enable, true);
    setTextById(R.id.editText_Vpn_IP, "vpn.example");
    setTextById(R.id.editText_Vpn_Port, "8222");
    setTextById(R.id.editText_Vpn_Network, "TEST");
    setTextById(R.id.editText_Vpn_User, "vpn_user");
    setTextById(R.id.editText_Vpn_Password, "VPN_PASSWORD_PLACEHOLDER");

  }

  private void saveSettings() {
    ArrayList<CommandItem> listCommand = new ArrayList<>();

    CommandItem apnSetItem = new CommandItem();
    // E.g. GPRS on with name "apn", user "u" and password "p" gives "SET,MOBILE,ENABLE,apn,u,p",
    // and the expected reply is "#SET,MOBILE,ENABLE,apn,u,p,OK".
    apnSetItem.command = TextUtil.format2("SET,MOBILE,%s,%s,%s,%s",
      getCheckedById(R.id.checkButton_GPRS_Enable)? "ENABLE": "DISABLE",
      getTextById(R.id.editText_APN_Name),
      getTextById(R.id.editText_APN_User),
      getTextById(R.id.editText_APN_Password));
    apnSetItem.response = TextUtil.format2("#%s,OK", apnSetItem.command);
    // Each of the three items allows 3 retries with a timeout value of 9.
    apnSetItem.retryCount = 3;
    apnSetItem.timeout = 9;
    apnSetItem.description = AppHelper.getStringById(R.string.command_function_set_apn);
    listCommand.add(apnSetItem);

    CommandItem apnGetItem = new CommandItem();
    // Reads the APN settings back after setting them, expecting "#GET,MOBILE", and reuses the
    // set-APN description.
    apnGetItem.command = TextUtil.format2("GET,MOBILE");
    apnGetItem.response = TextUtil.format2("#%s", apnGetItem.command);
    apnGetItem.retryCount = 3;
    apnGetItem.timeout = 9;
    apnGetItem.description = AppHelper.getStringById(R.string.command_function_set_apn);
    listCommand.add(apnGetItem);

    // the password is sent hex-encoded
    byte[] textDataArray = getTextById(R.id.editText_Vpn_Password).getBytes();
    String szPasswordHex = "";
    // Each byte becomes two lowercase hex digits, e.g. "ab" becomes "6162"; an empty password
    // gives an empty field. The bytes come from getBytes with the platform default charset.
    for (int i = 0; i < textDataArray.length; ++i) {
      szPasswordHex += TextUtil.format2("%02x", textDataArray[i]);
    }


    CommandItem powerSetItem = new CommandItem();
    // The port is sent as an integer through %d, the other fields as typed, and the password as
    // the hex string built above.
    powerSetItem.command = TextUtil.format2("SET,ZXVPN,%s,%s,%d,%s,%s,%s",
      getCheckedById(R.id.checkButton_Enable)? "ENABLE": "DISABLE",
      getTextById(R.id.editText_Vpn_IP),
      getIntValueById(R.id.editText_Vpn_Port),
      getTextById(R.id.editText_Vpn_Network),
      getTextById(R.id.editText_Vpn_User),
      szPasswordHex);
    powerSetItem.response = TextUtil.format2("#%s,OK", powerSetItem.command);
    powerSetItem.retryCount = 3;
    powerSetItem.timeout = 9;
    powerSetItem.description = AppHelper.getStringById(R.string.command_function_set_vpn);
    listCommand.add(powerSetItem);

    // The three items are handed over in the order APN set, APN read-back, VPN set.
    NtripCommandSender.getInstance().setCommands(listCommand);

    ((CustomCommandWaittingLayout) findViewById(R.id.commandWaittingLayout)).start();
  }

  /**
   * Back and close both go through here: the first press only hides a visible input view, and
   * closing is refused while the waiting layout is visible.
   */
  @Override
  public void finish() {
    // input layout is visible
    View view = findViewById(R.id.inputViewCustom);
    if ((null != view) && (view.getVisibility() == View.VISIBLE)) {
      view.setVisibility(View.GONE);
      return;
    }

    CustomCommandWaittingLayout layout = (CustomCommandWaittingLayout) findViewById(R.id.commandWaittingLayout);
    if (layout.getVisibility() == View.VISIBLE) {
      return;
    }

    // Dropping the listener keeps a late command result from posting another exit message.
    layout.setOnCommandListener(null);
    super.finish();
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    // Only result code 998 for the APN request is used. The returned string is parsed by
    // RadioParams, whose frequency, spacing and fec fields go to APN name, user and password.
    if (998 == resultCode) {
      if ((null != data) && (requestCode == R.id.linearLayout_APN)) {
        RadioParams radioParams = new RadioParams();
        radioParams.parseFrom(data.getStringExtra("ApnOperatorItem"));

        setTextById(R.id.editText_APN_Name, radioParams.frequency);
        setTextById(R.id.editText_APN_User, radioParams.spacing);
        setTextById(R.id.editText_APN_Password, radioParams.fec);
      }
    }
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.button_Default:
        fillDefaultValues();
        break;

      case R.id.button_OK:
        saveSettings();
        break;

      default:
        break;
    }
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    // The layout is rebuilt after the language is applied, so initViews runs again. Listeners are
    // rewired, the APN fields are reloaded from the account and both queries are re-sent; values
    // typed into the old views are lost.
    super.onConfigurationChanged(newConfig);

    // 获取当前语言设置
    SystemConfig.getInstance().getLanguageType().applyLocale(this);

    setContentView(R.layout.activity_zxvpn_setting);

    initViews();
  }


  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_zxvpn_setting);

    // view init
    initViews();
  }

  /**
   * Maps the VPN reply onto the form (valid to Enable, name to IP, index to Port, code to Network,
   * note to User, description to Password) and delivers it as message 1 for messageHandler to
   * apply.
   */
  public void onEventMainThread(RecordEvent event) {
    if (null == event) {
      return;
    }

    Bundle bundle = new Bundle();
    bundle.putBoolean("Enable", event.getValid());
    bundle.putString("IP", event.getName());
    bundle.putInt("Port", event.getIndex());
    bundle.putString("Network", event.getCode());
    bundle.putString("User", event.getNote());
    bundle.putString("Password", event.getDescription());

    Message message = new Message();
    message.what = 1;
    message.setData(bundle);

    messageHandler.sendMessage(message);
  }

  /**
   * For the status reply, first is the state text and second is the server address; both are shown
   * through message 2.
   */
  public void onEventMainThread(PairEvent event) {
    if (null == event) {
      return;
    }

    Bundle bundle = new Bundle();
    bundle.putString("Status", event.getFirst());
    bundle.putString("Address", event.getSecond());

    Message message = new Message();
    message.what = 2;
    message.setData(bundle);

    messageHandler.sendMessage(message);
  }
}
