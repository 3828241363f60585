/*
 * Hosts the device connection screen, made of a pager holding one page chosen from the intent
 * extras, two waiting overlays and a main-thread Handler that carries most UI reactions. Event-bus
 * callbacks (onEventMainThread) and onDeviceInfo turn events into numbered messages. The handler
 * then updates the connect page, speaks prompts, or starts the command overlay after a successful
 * link. A successful command run posts message 0 to close the screen, and finish refuses to close
 * while an overlay is visible, saving the connection configs only on the way out. The static
 * isActive flag marks whether the screen is up.
 */
package com.melvilor.device.connect;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.alpha.surpro.R;
import com.google.android.material.tabs.TabLayout;
import com.melvilor.base.AppHelper;
import com.melvilor.base.AppId;
import com.melvilor.base.CommonEventBaseFragmentActivity;
import com.melvilor.base.CommonFragmentAdapter;
import com.melvilor.base.widget.CustomActivityTitle;
import com.melvilor.base.widget.CustomCommandWaittingLayout;
import com.melvilor.base.widget.CustomInputView;
import com.melvilor.base.widget.CustomWaittingLayout;
import com.melvilor.device.command.DeviceLinkType;
import com.melvilor.device.command.DeviceLinkManager;
import com.melvilor.device.command.DeviceModel;
import com.melvilor.device.command.NtripCommandSender;
import com.melvilor.device.ntrip.MountPointManager;
import com.melvilor.device.setting.BluetoothNetworkFragment;
import com.melvilor.device.setting.DeviceInformationActivity;
import com.melvilor.device.tps.command.TpsCommandManager;
import com.melvilor.device.tps.command.TpsConnectManager;
import com.melvilor.software.settings.DeviceConnectConfig;
import com.melvilor.software.settings.SystemConfig;
import com.melvilor.software.settings.TpsDeviceConnectSettings;

import app.device.link.BluetoothTiltLink;
import app.device.link.ConnectListener;
import app.device.link.DataLink;
import app.survey.config.WorkMode;
import app.event.VisibleEvent;
import app.event.MessageEvent;
import app.event.SaveEvent;
import app.event.ExitEvent;
import app.event.OverlayEvent;
import app.event.BusyEvent;
import app.event.LockEvent;
import app.event.ModeEvent;
import app.event.FeatureEvent;

public class DeviceConnectActivity extends CommonEventBaseFragmentActivity implements ViewPager.OnPageChangeListener
{
    /**
     * Set true in onCreate and false only in finish once every close check passes; being static,
     * it is shared across instances.
     */
    public static boolean isActive       = false;
    
    private CommonFragmentAdapter fragmentAdapter = null;

    /**
     * setupViews creates at most one of connectFragment and settingMenuFragment; the handler and
     * callbacks null-check them, so each message only touches the page that exists.
     */
    private DeviceConnectFragment    connectFragment   = null;
    private BluetoothNetworkFragment bluetoothFragment = null;
    private DeviceSettingMenuFragment settingMenuFragment  = null;
    
    /**
     * Builds the pager, then wires the two waiting overlays, whose callbacks feed back into the
     * connect page and messageHandler.
     */
    private void setupViews()
    {
        fragmentAdapter = new CommonFragmentAdapter(getSupportFragmentManager());

        // Exactly one page is created. "DeviceSetting" selects the settings menu, "GnssTextPoint"
        // selects the GNSS connect page, and anything else selects the page of the device type in force.
        if (getIntent().getBooleanExtra("DeviceSetting", false))
        {
            settingMenuFragment = new DeviceSettingMenuFragment();
        }
        else if (getIntent().getBooleanExtra("GnssTextPoint", false))
        {
            connectFragment = new GnssDeviceConnectFragment();
        }
        else
        {
            connectFragment = AppHelper.isTpsDevice() ? new DeviceConnectFragment() : new GnssDeviceConnectFragment();
        }
        
        if (connectFragment != null)
        {
            fragmentAdapter.addFragment(connectFragment);
        }

        if (settingMenuFragment != null)
        {
            fragmentAdapter.addFragment(settingMenuFragment);
        }
        
        ViewPager viewPager = (ViewPager)findViewById(R.id.viewPager_Fragment);
        viewPager.setAdapter(fragmentAdapter);

        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabLayout_Fragment);
        viewPager.addOnPageChangeListener(this);
        tabLayout.setupWithViewPager(viewPager);
        
        // 自动隐藏滑动页签
        if (fragmentAdapter.getCount() <= 1)
        {
            tabLayout.setVisibility(View.GONE);
        }
        
        CustomInputView inputView = (CustomInputView) findViewById(R.id.inputViewCustom);
        if (inputView != null && SystemConfig.getInstance().isReady())
        {
            // Every page gets the shared input panel, but only when the layout has one and the
            // system config is ready.
            for (int i = 0; i < fragmentAdapter.getCount(); ++i)
            {
                fragmentAdapter.getItem(i).setInputView(inputView);
            }
        }
        
        CustomWaittingLayout waitLayout = (CustomWaittingLayout) findViewById(R.id.waittingLayout);
        // Tapping the waiting overlay cancels a connection in progress. It hides the overlay and
        // drops the link through the TPS manager when a TPS device is in force and GnssTextPoint
        // is not set, which is the same test that picked the page; otherwise it uses the generic
        // link manager. It then reloads the device list.
        waitLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                setWaitingVisible(false);
                
                if (AppHelper.isTpsDevice() && !getIntent().getBooleanExtra("GnssTextPoint", false))
                {
                    TpsConnectManager.getInstance().disconnect();
                }
                else
                {
                    DeviceLinkManager.getInstance().disconnect();
                }
                if (connectFragment != null)
                {
                    connectFragment.reloadList();
                }
            }
        });
        
        CustomCommandWaittingLayout commandWaitLayout = (CustomCommandWaittingLayout)findViewById(R.id.commandWaittingLayout);
        // Cancelling the command overlay only reloads the device list; a successful command run
        // posts message 0, which closes the screen unless it shows the settings menu.
        commandWaitLayout.setOnCommandListener(new CustomCommandWaittingLayout.CommandListener()
        {
            @Override
            public void onCancel()
            {
                if (connectFragment != null)
                {
                    connectFragment.reloadList();
                }
            }
            
            @Override
            public void onCommandFinished(boolean bSuccess)
            {
                if (bSuccess)
                {
                    if (messageHandler != null)
                    {
                        messageHandler.sendEmptyMessage(0);
                    }
                }
            }
        });
    }
    
    @Override
    protected void setWaitingVisible(boolean bShow)
    {
        setVisibilityById(R.id.waittingLayout, bShow ? View.VISIBLE : View.GONE);
    }

    /**
     * Codes are 0 close, 1 GNSS link result, 2 status text, 3 mount point list result, 4 start
     * Bluetooth search, 5 reload list, 6 refresh state, 7 refresh devices and 11 TPS link result.
     * Codes 1, 3 and 11 read a boolean under "success", and code 2 reads a string under "Status".
     */
    private Handler messageHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
            case 0: // 退出当前页面
            {
                // The settings-menu screen stays open after commands finish; only the connect page
                // closes.
                if (settingMenuFragment == null)
                {
                    finish();
                }
            }
            break;

            case 1: // 连接回调
            {
                setWaitingVisible(false);
                
                Bundle data = msg.getData();
                boolean bSuccess = data.getBoolean("success");
                
                if (bSuccess)
                {
                    // On success reconnect is enabled and the command overlay starts running the
                    // Ntrip command queue; its outcome returns through onCommandFinished.
                    DeviceLinkManager.getInstance().setReconnect(true);

                    if (connectFragment != null)
                    {
                        connectFragment.refreshDevices();
                    }

                    CustomCommandWaittingLayout commandWaitLayout = (CustomCommandWaittingLayout)findViewById(R.id.commandWaittingLayout);
                    commandWaitLayout.setCommandSendManage(NtripCommandSender.getInstance());
                    commandWaitLayout.start(bluetoothFragment == null, true);

                }
                else
                {
                    // A failed local link is treated as location being off, so the system location
                    // settings open after the prompt; other link types only speak the failure.
                    if (DeviceLinkManager.getInstance().getConnectionType().isLocal())
                    {
                        speakText(getString(R.string.toast_internal_gps_not_enabled));

                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivity(intent);
                    }
                    else
                    {
                        speakText(getString(R.string.string_prompt_connection_failed));
                    }
                }
            }
            break;
            
            case 2:
            {
                Bundle data = msg.getData();
                
                String strMessage = data.getString("Status");
                speakText(strMessage);
                
                if (bluetoothFragment != null)
                {
                    bluetoothFragment.updateCorsState();
                }
            }
            break;

            case 3: // mountpoint 实例
            {
                Bundle data = msg.getData();
                boolean bSuccess = data.getBoolean("success");

                if (bSuccess)
                {
                    // A fetched mount point list is saved before the prompt; in both outcomes the
                    // waiting overlay is hidden.
                    MountPointManager.getInstance().saveMountPointList();

                    speakResource(R.string.string_prompt_get_mount_point_list_succeeded);
                }
                else
                {
                    speakResource(R.string.string_prompt_get_mount_point_failed);
                }
                
                setWaitingVisible(false);
                
                if (bluetoothFragment != null)
                {
                    bluetoothFragment.setTimeoutExpired();
                }
            }
            break;

            case 4:
            {
                if (connectFragment != null)
                {
                    // onDeviceInfo posts this after storing the device's Bluetooth address, so the
                    // search runs with the saved target already in place.
                    connectFragment.setConnectionType(DeviceLinkType.BLUETOOTH);
                    connectFragment.startSearch();
                }
            }
            break;
            
            case 5:
            {
                if (connectFragment != null)
                {
                    connectFragment.reloadList();
                }
            }
            break;
            
            case 6:
            {
                if (connectFragment != null)
                {
                    connectFragment.refreshState();
                }
            }
            break;
            
            case 7:
            {
                if (connectFragment != null)
                {
                    connectFragment.refreshDevices();
                }
            }
            break;
            
            case 11: // TPS 连接回调
            {
                setWaitingVisible(false);
                
                Bundle data = msg.getData();
                boolean bSuccess = data.getBoolean("success");
                
                if (bSuccess)
                {
                    // Same flow as code 1 for TPS devices: the TPS manager is marked connected and
                    // the overlay runs the TPS command queue, with no location-settings step on
                    // failure.
                    TpsConnectManager.getInstance().setConnected(true);

                    if (connectFragment != null)
                    {
                        connectFragment.refreshDevices();
                    }

                    CustomCommandWaittingLayout commandWaitLayout = (CustomCommandWaittingLayout)findViewById(R.id.commandWaittingLayout);
                    commandWaitLayout.setCommandSendManage(TpsCommandManager.getInstance());
                    commandWaitLayout.start(true, true);
                }
                else
                {
                    {
                        speakText(getString(R.string.string_prompt_connection_failed));
                    }
                }
            }
            break;

            default:
                break;
            }
        }
    };

    @Override
    public void finish()
    {
        // As on the demo screen, a visible input panel is closed first and the activity stays
        // open.
        View inputView = findViewById(R.id.inputViewCustom);
        
        if (inputView != null && inputView.getVisibility() == View.VISIBLE)
        {
            inputView.setVisibility(View.GONE);
            
            return;
        }
        else
        {
            if (connectFragment != null)
            {
                connectFragment.release();
            }
            
            if (bluetoothFragment != null)
            {
                bluetoothFragment.syncNetworkBaseChanged();
            }
            
            CustomWaittingLayout waitLayout = (CustomWaittingLayout) findViewById(R.id.waittingLayout);
            // While either waiting overlay is visible the call returns without closing, so leaving
            // is blocked mid-connection and mid-command.
            if (waitLayout.getVisibility() == View.VISIBLE)
            {
                return;
            }
            
            CustomCommandWaittingLayout commandWaitLayout = (CustomCommandWaittingLayout)findViewById(R.id.commandWaittingLayout);
            if (commandWaitLayout.getVisibility() == View.VISIBLE)
            {
                return;
            }
            
            // Past both checks the command listener is detached, both connection configs are
            // saved, and isActive is cleared before the real finish.
            commandWaitLayout.setOnCommandListener(null);
            
            DeviceConnectConfig.getInstance().save();
            
            TpsDeviceConnectSettings.getInstance().save();
            
            isActive = false;
            
            super.finish();
        }
    }

    @Override
    public void onDeviceInfo(DeviceModel deviceModel, String strName, String strAddress)
    {
        // With a TPS device in force a reported device is ignored unless the screen was opened
        // with GnssTextPoint; a connect page is also required.
        if (AppHelper.isTpsDevice())
        {
            // TPS设备不需要刷新
            if (!getIntent().getBooleanExtra("GnssTextPoint", false))
            {
                return;
            }
        }
        
        if (null == connectFragment)
        {
            return;
        }
        
        // Acts only for a device model with special RTK connection and an empty Ntrip command
        // queue, so a device reported while commands are pending is ignored.
        if (deviceModel.isSpecialConnectionRtk() && NtripCommandSender.getInstance().getCommandCount() <= 0)
        {
            // In reconnect mode a device is left alone when it matches the saved address and the
            // last attempt did not fail. If the attempt failed or the address differs, the list is
            // reloaded and the new device becomes the target. For example, with saved address A
            // and state not FAIL, a report of A returns here, while a report of B switches to B.
            if (DeviceLinkManager.getInstance().isReconnect())
            {
                if (DeviceLinkManager.getInstance().getConnectState() == ConnectListener.ConnectState.FAIL || !strAddress.equals(DeviceConnectConfig.getInstance().getBluetoothAddress()))
                {
                    if (messageHandler != null)
                    {
                        messageHandler.sendEmptyMessage(5);
                    }
                }
                else
                {
                    return;
                }
            }
            
            // Stores the device as the Bluetooth target with type 0, then posts message 4 to start
            // the search on the connect page.
            DeviceConnectConfig.getInstance().setLinkerType(DeviceLinkType.BLUETOOTH);
            DeviceConnectConfig.getInstance().setBluetoothName(strName);
            DeviceConnectConfig.getInstance().setBluetoothAddress(strAddress);
            DeviceConnectConfig.getInstance().setBluetoothType(0);
            if (messageHandler != null)
            {
                messageHandler.sendEmptyMessage(4);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Keeps only the low 16 bits, so 0x10239 and 0x0239 both give 569, the request code
        // onCreate uses to start the device information screen.
        int nRequestCode = 0xFFFF & requestCode;

        if (569 == nRequestCode)
        {
            // The reply from that screen only refreshes the device list; it is passed neither to
            // super nor to the pages.
            messageHandler.sendEmptyMessage(7);
            return;
        }
        
        super.onActivityResult(requestCode, resultCode, data);
        
        ViewPager viewPager = (ViewPager) findViewById(R.id.viewPager_Fragment);
        // Other results go to the page currently shown in the pager, with the masked request code.
        fragmentAdapter.getItem(viewPager.getCurrentItem()).onActivityResult(nRequestCode, resultCode, data);
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        
        CustomInputView inputView = (CustomInputView) findViewById(R.id.inputViewCustom);
        if (inputView != null && SystemConfig.getInstance().isReady())
        {
            // The input panel is hidden on every configuration change. In any non-landscape
            // orientation the pages are handed null and lose the panel; in landscape they get it
            // back.
            inputView.setVisibility(View.GONE);
            
            if (AppHelper.getScreenOrientation() != Configuration.ORIENTATION_LANDSCAPE)
            {
                inputView = null;
            }
            
            for (int i = 0; i < fragmentAdapter.getCount(); ++i)
            {
                fragmentAdapter.getItem(i).setInputView(inputView);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // isActive is set before super.onCreate, so it is already true while the base class
        // initialises.
        isActive = true;
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_device_connect);

        setupViews();
        
        // Only for the APP_ID_MINI_SURVEY_JIEBO config the title's right button is enabled. It
        // opens device information in upgrade mode, and only when the current link is a
        // BluetoothTiltLink.
        if (AppHelper.getConfig() == AppId.APP_ID_MINI_SURVEY_JIEBO)
        {
            CustomActivityTitle customActivityTitle = (CustomActivityTitle)findViewById(R.id.customActivityTitle);
            customActivityTitle.setRightButtonEnable(true);
            customActivityTitle.setOnRightClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    
                    DataLink link = DeviceLinkManager.getInstance().getConnection();
                    if (link != null && (link instanceof BluetoothTiltLink))
                    {
                        Intent intent = new Intent(DeviceConnectActivity.this, DeviceInformationActivity.class);
                        intent.putExtra("Upgrade", true);

                        startActivityForResult(intent, 0x0239);
                    }
                }
            });
        }
    }
    
    public void onEventMainThread(SaveEvent event)
    {
        if (null == event)
        {
            return;
        }
        
        // Ignored while either connection warning screen is showing; otherwise it posts message 6
        // to refresh the connect page's state.
        if (ConnectWarningActivity.isActive || TpsConnectWarningActivity.isVisible)
        {
            return;
        }
        
        if (messageHandler != null)
        {
            messageHandler.sendEmptyMessage(6);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
    {
        ViewPager viewPager = (ViewPager) findViewById(R.id.viewPager_Fragment);
        // Reloads the settings menu's data whenever the pager scrolls with that menu as the
        // current page.
        if (fragmentAdapter.getItem(viewPager.getCurrentItem()) == settingMenuFragment)
        {
            settingMenuFragment.loadData();
        }
    }

    @Override
    public void onPageSelected(int arg0)
    {
    }

    @Override
    public void onPageScrollStateChanged(int arg0)
    {
    }


    public void onEventMainThread(ExitEvent event)
    {
        if (null == event)
        {
            return;
        }
        
        // Same handling as SaveEvent, so exit and save events both end in message 6.
        if (ConnectWarningActivity.isActive || TpsConnectWarningActivity.isVisible)
        {
            return;
        }
        
        if (messageHandler != null)
        {
            messageHandler.sendEmptyMessage(6);
        }
    }
    
    public void onEventMainThread(MessageEvent event)
    {
        // Status text is forwarded only when the Bluetooth network page exists; it travels as
        // message 2 under the key Status.
        if (event == null || bluetoothFragment == null)
        {
            return;
        }

        Message msg = new Message();
        Bundle data = new Bundle();
        data.putString("Status", event.getMessage());

        msg.what = 2;
        msg.setData(data);

        if (messageHandler != null)
        {
            messageHandler.sendMessage(msg);
        }
    }
    
    public void onEventMainThread(FeatureEvent event)
    {
        if (event == null || bluetoothFragment == null)
        {
            return;
        }

        // Only Rover features are passed on, with the event's index, to the Bluetooth network
        // page.
        if (event.getFeature() == WorkMode.Rover)
        {
            bluetoothFragment.notifyReceivedData(event.getIndex());
        }
    }
    
    public void onEventMainThread(VisibleEvent event)
    {
        if (event == null || bluetoothFragment == null)
        {
            return;
        }
        
        Message msg = new Message();
        Bundle data = new Bundle();
        // The event's visible flag becomes the success value of message 3, the mount point list
        // result.
        data.putBoolean("success", event.getVisible());

        msg.what = 3;
        msg.setData(data);

        if (messageHandler != null)
        {
            messageHandler.sendMessage(msg);
        }
    }
    
    public void onEventMainThread(LockEvent event)
    {
        if (null == event)
        {
            return;
        }
        
        Message msg = new Message();
        Bundle data = new Bundle();
        // The locked flag is the GNSS link result that message 1 reads.
        data.putBoolean("success", event.getLocked());

        msg.what = 1;
        msg.setData(data);

        if (messageHandler != null)
        {
            messageHandler.sendMessage(msg);
        }
    }
    
    public void onEventMainThread(OverlayEvent event)
    {
        if (null == event)
        {
            return;
        }
        
        Message msg = new Message();
        Bundle data = new Bundle();
        // The overlay flag is the TPS link result that message 11 reads.
        data.putBoolean("success", event.getOverlay());

        msg.what = 11;
        msg.setData(data);

        if (messageHandler != null)
        {
            messageHandler.sendMessage(msg);
        }
    }
    
    public void onEventMainThread(ModeEvent event)
    {
        if (null == event)
        {
            return;
        }
        
        // Mode events post message 7, which refreshes the connect page's device list.
        if (messageHandler != null)
        {
            messageHandler.sendEmptyMessage(7);
        }
    }

    public void onEventMainThread(BusyEvent event)
    {
        if (null == event)
        {
            return;
        }
        
        // Busy events post message 7 as well, refreshing the device list.
        if (messageHandler != null)
        {
            messageHandler.sendEmptyMessage(7);
        }
    }
}
