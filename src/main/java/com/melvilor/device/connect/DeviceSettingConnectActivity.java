/*
 * Hosts the Bluetooth connect settings page in a pager and manages its overlays. These are the
 * waiting layout, the command waiting layout and the input panel. An EnabledEvent is turned into
 * handler message 1, which hides the waiting layout and either refreshes the fragment's buttons or
 * prompts that the connection failed. A confirmed command sends message 0, which calls finish.
 * finish returns early while any overlay is visible, so back presses close the input panel first
 * and do nothing while a wait is shown.
 */
package com.melvilor.device.connect;

import com.melvilor.device.command.ConnectionManager;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.alpha.surpro.R;
import com.google.android.material.tabs.TabLayout;
import com.melvilor.base.AppHelper;
import com.melvilor.base.CommonEventBaseFragmentActivity;
import com.melvilor.base.CommonFragmentAdapter;
import com.melvilor.base.CommonV4Fragment;
import com.melvilor.base.widget.CustomCommandWaittingLayout;
import com.melvilor.base.widget.CustomInputView;
import com.melvilor.base.widget.CustomWaittingLayout;
import com.melvilor.software.settings.SystemConfig;

import app.event.EnabledEvent;

public class DeviceSettingConnectActivity extends CommonEventBaseFragmentActivity {
  // 全局变量
  private CommonFragmentAdapter pagerAdapter;

  private DeviceSettingConnectFragment connectFragment = null;

  /**
   * Message 0 closes the activity. Message 1 carries a "success" boolean taken from an
   * EnabledEvent.
   */
  private Handler handler =
      new Handler() {

        @Override
        public void handleMessage(Message msg) {
          switch (msg.what) {
            case 0:
              finish();
              break;

            case 1:
              // 隐藏锁定等待界面
              setWaitingVisible(false);

              if (msg.getData().getBoolean("success")) {
                if (null != connectFragment) {
                  connectFragment.updateButtons();
                }
              } else {
                DeviceSettingConnectActivity.this.showPrompt(getString(R.string.string_prompt_connection_failed));
              }
              break;
          }
        }
      };

  /** 初始化界面 */
  private void initViews() {
    pagerAdapter = new CommonFragmentAdapter(getSupportFragmentManager());

    connectFragment = new DeviceSettingConnectFragment();
    pagerAdapter.addFragment(connectFragment);

    ViewPager viewPager = (ViewPager) findViewById(R.id.viewPager_Fragment);
    viewPager.setAdapter(pagerAdapter);

    TabLayout tabLayout = (TabLayout) findViewById(R.id.tabLayout_Fragment);
    tabLayout.setupWithViewPager(viewPager);
    // With only the connect fragment added above, the count is 1, so the tab bar is hidden.
    if (pagerAdapter.getCount() <= 1) {
      tabLayout.setVisibility(View.GONE);
    }

    // 输入面板关联各个输入界面
    CustomInputView inputView = (CustomInputView) findViewById(R.id.inputViewCustom);
    // Fragments get the input panel only once the system config is ready. onConfigurationChanged
    // later sets or clears it by orientation.
    if (inputView != null && SystemConfig.getInstance().isReady()) {
      for (int i = 0; i < pagerAdapter.getCount(); ++i) {
        CommonV4Fragment fragment = pagerAdapter.getItem(i);
        fragment.setInputView(inputView);
      }
    }

    CustomWaittingLayout waittingLayout = (CustomWaittingLayout) findViewById(R.id.waittingLayout);
    // A tap on the waiting layout cancels the attempt. It hides the layout, disconnects, and asks
    // the fragment to stop, which acts only in the SUCCESS state.
    waittingLayout.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            setWaitingVisible(false);
            ConnectionManager.getInstance().disconnect();
            if (null != connectFragment) {
              connectFragment.stopConnect();
            }
          }
        });

    CustomCommandWaittingLayout commandWaittingLayout = (CustomCommandWaittingLayout) findViewById(R.id.commandWaittingLayout);
    commandWaittingLayout.setOnCommandListener(new CustomCommandWaittingLayout.CommandListener() {
      @Override
      public void onCommandFinished(boolean confirmed) {
        // Only a confirmed command closes the activity, by posting message 0.
        if (confirmed && null != handler) {
          handler.sendEmptyMessage(0);
        }
      }

      @Override
      public void onCancel() {
        if (null != connectFragment) {
          connectFragment.stopConnect();
        }
      }
    });
  }

  @Override
  protected void setWaitingVisible(boolean bShow) {
    setVisibilityById(R.id.waittingLayout, bShow ? View.VISIBLE : View.GONE);
  }

  @Override
  public void finish() {
    View view = findViewById(R.id.inputViewCustom);
    // A visible input panel is hidden instead of closing the activity, so the first back press
    // only closes the panel.
    if (null != view && view.getVisibility() == View.VISIBLE) {
      view.setVisibility(View.GONE);
      return;
    }

    View viewWaittingLayout = findViewById(R.id.waittingLayout);
    // The activity stays open while either waiting layout is shown.
    if (viewWaittingLayout.getVisibility() == View.VISIBLE) {
      return;
    }

    CustomCommandWaittingLayout commandWaittingLayout = (CustomCommandWaittingLayout) findViewById(R.id.commandWaittingLayout);
    if (commandWaittingLayout.getVisibility() == View.VISIBLE) {
      return;
    }

    // The command listener is removed before finishing, so a later command result can't post
    // message 0 to a closing activity.
    commandWaittingLayout.setOnCommandListener(null);

    super.finish();
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    ViewPager viewPager = (ViewPager) findViewById(R.id.viewPager_Fragment);
    CommonV4Fragment fragment = pagerAdapter.getItem(viewPager.getCurrentItem());
    // The mask keeps the low 16 bits of the request code. 1471 stays 1471 and any higher bits are
    // dropped before the current page compares its codes.
    fragment.onActivityResult(requestCode & 0xffff, resultCode, data);
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);

    // 输入面板关联各个输入界面
    CustomInputView inputView = (CustomInputView) findViewById(R.id.inputViewCustom);
    if (inputView != null && SystemConfig.getInstance().isReady()) {
      // The panel is hidden on every rotation. Pages keep it only in landscape and get null in
      // portrait.
      inputView.setVisibility(View.GONE);
      if (AppHelper.getScreenOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
        for (int i = 0; i < pagerAdapter.getCount(); ++i) {
          CommonV4Fragment fragment = pagerAdapter.getItem(i);
          fragment.setInputView(inputView);
        }
      } else {
        for (int i = 0; i < pagerAdapter.getCount(); ++i) {
          CommonV4Fragment fragment = pagerAdapter.getItem(i);
          fragment.setInputView(null);
        }
      }
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_device_connect);
    initViews();
  }

  /** EventBus */
  public void onEventMainThread(EnabledEvent event) {
    if (event == null) return;

    // The event is passed on as message 1, so the UI update runs through the same handler path as
    // the other messages.
    Message message = new Message();
    Bundle bundle = new Bundle();
    bundle.putBoolean("success", event.getEnabled());
    message.what = 1;
    message.setData(bundle);
    if (null != handler) {
      handler.sendMessage(message);
    }
  }
}
