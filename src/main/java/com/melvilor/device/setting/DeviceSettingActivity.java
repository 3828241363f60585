/*
 * Runs a device settings screen: a ViewPager with tabs holds one basic-info page, picked by device
 * family and command protocol, plus a network page when one is set. OK has each page validate its
 * input and build a list of CommandItem; the list goes to a sender singleton and the waiting
 * layout starts, and a successful finish sends handler message 0 to close the screen. Device query
 * replies arrive as IntStringEvent, become handler message 1 and reach the basic page. The Default
 * button shows only on the first page while the basic page reports unsaved changes.
 */
package com.melvilor.device.setting;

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
import com.melvilor.base.AppId;
import com.melvilor.base.CommonEventBaseFragmentActivity;
import com.melvilor.base.CommonFragmentAdapter;
import com.melvilor.base.CommonV4Fragment;
import com.melvilor.base.widget.CustomCommandWaittingLayout;
import com.melvilor.base.widget.CustomInputView;
import com.melvilor.device.command.CommandItem;
import com.melvilor.device.command.CommandType;
import com.melvilor.device.command.DeviceCommand;
import com.melvilor.device.command.NtripCommandSender;
import com.melvilor.device.tps.command.TpsCommandManager;
import com.melvilor.device.tps.setting.TpsDeviceSettingBasicInfoFragment;
import com.melvilor.software.settings.SystemConfig;

import app.event.IntStringEvent;

import java.util.ArrayList;

public class DeviceSettingActivity extends CommonEventBaseFragmentActivity implements View.OnClickListener, ViewPager.OnPageChangeListener
{

	private CommonFragmentAdapter               adapter        = null;

	private DeviceSettingBasicInfoFragment      basicInfoFragment        = null;
    private DeviceSettingNetworkInfoFragment networkInfoFragment = null;

	/**
	 * Message 0 closes the screen through the overridden finish(); message 1 carries a device
	 * query reply under the key "ConfigParam", which must match the key onEventMainThread writes.
	 */
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
            case 0:
				finish();
				break;
            case 1:
            {
				// 处理仪器返回的查询信息
				if (null != basicInfoFragment)
				{
					Bundle bundle = msg.getData();
					String strResponse = bundle.getString("ConfigParam");

					basicInfoFragment.onCommandResponse(strResponse);
				}
            }
				break;
			default:
				break;
			}
		}
	};

	private void initViews()
	{
	    setClickListenerById(R.id.button_OK, this);
        setClickListenerById(R.id.button_Default, this);
        
        setClickListenerById(R.id.button_ZXVPN, this);

        // The VPN button is only ever made visible here, for non-TPS ZX-family or Meridian configs
        // using the ZX protocol; otherwise it keeps its layout visibility.
        if ( !AppHelper.isTpsDevice())
        {
            if(AppHelper.getConfig().isZxFamily() || AppHelper.getConfig() == AppId.APP_ID_SURVEY_MERIDIAN)
            {
                if ( DeviceCommand.getInstance().getCommandType() == CommandType.TYPE_COMMAND_ZX)
                    setVisibilityById(R.id.button_ZXVPN, View.VISIBLE);
            }
        }

        CustomCommandWaittingLayout commandWaittingLayout = (CustomCommandWaittingLayout) findViewById(R.id.commandWaittingLayout);
        commandWaittingLayout.setOnCommandListener(new CustomCommandWaittingLayout.CommandListener() {
            @Override
            public void onCancel() {
            }

            @Override
            public void onCommandFinished(boolean reason) {
                // Only a successful run closes the screen; on failure the user stays here and can
                // edit and resend.
                if (reason) {
                    if ( null != handler)
                        handler.sendEmptyMessage(0);
                }
            }
        });

		adapter = new CommonFragmentAdapter(getSupportFragmentManager());
		    
        //定义页面
        if (AppHelper.isTpsDevice())
        {
            basicInfoFragment = new TpsDeviceSettingBasicInfoFragment();
        }
        else if(DeviceCommand.getInstance().getCommandType() == CommandType.TYPE_COMMAND_GEO)
        {
            basicInfoFragment = new DeviceSettingBasicInfoFragment_Geo();
        }
        else if(DeviceCommand.getInstance().getCommandType() == CommandType.TYPE_COMMAND_GUOQING)
        {
            basicInfoFragment = new DeviceSettingBasicInfoFragment_GuoQing();
        }
        else if(DeviceCommand.getInstance().getCommandType() == CommandType.TYPE_COMMAND_ZX)
        {
            basicInfoFragment = new DeviceSettingBasicInfoFragment_ZX();
        }
        else if(DeviceCommand.getInstance().getCommandType() == CommandType.TYPE_COMMAND_SINGULAR || DeviceCommand.getInstance().getCommandType() == CommandType.TYPE_COMMAND_SINGULAR_P2)
        {
            basicInfoFragment = new DeviceSettingBasicInfoFragment_SV100();
        }
        else if(DeviceCommand.getInstance().getCommandType() == CommandType.TYPE_COMMAND_ALPHA)
        {
            basicInfoFragment = new DeviceSettingBasicInfoFragment_Alpha();
        }
        else if(DeviceCommand.getInstance().getCommandType() == CommandType.TYPE_COMMAND_TERSUS)
        {
            basicInfoFragment = new DeviceSettingBasicInfoFragment_Tersus();
        }
        else
        {
            basicInfoFragment = new DeviceSettingBasicInfoFragment();
        }
        adapter.addFragment(basicInfoFragment);

		if(networkInfoFragment != null)
			adapter.addFragment(networkInfoFragment);
		
		final ViewPager vp = (ViewPager) findViewById(R.id.viewPager_Fragment);
		vp.setAdapter(adapter);

		//关联ViewPager页面的变化  
		vp.addOnPageChangeListener(this);
		
		final TabLayout tl = (TabLayout) findViewById(R.id.tabLayout_Fragment);
		tl.setupWithViewPager(vp);
		
        // With only the basic page there is a single tab, so the tab strip is hidden.
        if ( adapter.getCount() <= 1)
		    tl.setVisibility(View.GONE);
        
        // 输入面板定义
        CustomInputView inputView = (CustomInputView)findViewById(R.id.inputViewCustom);
        // The shared input panel is given to every page only when SystemConfig is ready; otherwise
        // pages get no panel here.
        if ( (null != inputView) && SystemConfig.getInstance().isReady())
		{
			// 设置输入面板
			for (int i = 0; i < adapter.getCount(); i++)
			{
				adapter.getItem(i).setInputView(inputView);
			}
		}

	}


    //启动ZX格式VPN设置页面
    private void startVpnSetting()
    {
        //启动下一个界面
        Intent intent = new Intent(DeviceSettingActivity.this, VpnSettingActivity_ZX.class);
        startActivity(intent);
    }
	
	@Override
	public void finish()
	{
		// 判断是否需要隐藏软键盘
		View inputViewCustom = findViewById(R.id.inputViewCustom);
		// A visible input panel is hidden and the close is cancelled, so back closes the panel
		// first and the screen only on a second press.
		if (null != inputViewCustom)
		{
            if (View.VISIBLE == inputViewCustom.getVisibility())
			{
                inputViewCustom.setVisibility(View.GONE);
				return;
			}
		}
		
		CustomCommandWaittingLayout commandWaittingLayout = (CustomCommandWaittingLayout) findViewById(R.id.commandWaittingLayout);
		// While the waiting layout is visible, commands are in progress and the screen refuses to
		// close.
		if ( null != commandWaittingLayout && commandWaittingLayout.getVisibility() == View.VISIBLE)
		{
			return;
		}
		// Detaches the completion listener before closing so that no later callback posts to this
		// activity's handler.
		commandWaittingLayout.setOnCommandListener(null);
		super.finish();
	}

	// 发送设置命令
	public void sendSettings()
	{
		ArrayList<CommandItem> commands = new ArrayList<>();
		
		// 检查并获取输入数据
		if(null != basicInfoFragment)
        {
            // Invalid basic input cancels the whole send, network commands included, and leaves
            // the screen open.
            if ( ! basicInfoFragment.isInputValid())
                return;

            commands.addAll(basicInfoFragment.buildCommandList());
        }

		if(null != networkInfoFragment)
		{
			// 检查VPN参数有效性，结果不影响发送
			networkInfoFragment.isInputValid();

			// 建立命令列表
			commands.addAll(networkInfoFragment.buildCommandList());
		}

		setVisibilityById(R.id.inputViewCustom, View.GONE);
		
		// With nothing to send the screen closes directly without starting the waiting layout.
		if (commands.size() <= 0)
		   finish();
		else
		{
			CustomCommandWaittingLayout commandWaittingLayout = (CustomCommandWaittingLayout) findViewById(R.id.commandWaittingLayout);
            // TPS commands go to TpsCommandManager, which is also handed to the waiting layout as
            // its send manager; other devices only load NtripCommandSender and do not call
            // setCommandSendManage.
            if (AppHelper.isTpsDevice())
            {
                TpsCommandManager.getInstance().setCommands(commands);
                commandWaittingLayout.setCommandSendManage(TpsCommandManager.getInstance());
            }
            else
            {
                NtripCommandSender.getInstance().setCommands(commands);
            }
			commandWaittingLayout.start();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		ViewPager vp = (ViewPager) findViewById(R.id.viewPager_Fragment);
		// The result goes to the page currently shown, whichever page started the request.
		final CommonV4Fragment fragmentView = adapter.getItem(vp.getCurrentItem());

		// Keeps only the low 16 bits, since the support FragmentActivity marks requests made from
		// a fragment in the upper bits; for example 0x00011234 becomes 0x1234, so it can match the
		// layout IDs below.
		requestCode &= 0xffff;
		fragmentView.onActivityResult(requestCode, resultCode, intent);	
		switch (requestCode)
		{
		case R.id.linearLayout_TiltSurvey:
			// After the tilt survey screen returns, the Default button is shown again only if the
			// first page is current and the basic page reports unsaved changes.
			setVisibilityById(
					R.id.button_Default,
					((0 == vp.getCurrentItem()) && (null != basicInfoFragment) && basicInfoFragment.hasUnsavedChanges()) ? View.VISIBLE : View.GONE);
			break;
		}
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
            case R.id.button_OK:
                /// 设置参数
                sendSettings();
                break;
            case R.id.button_Default:
            {
				ViewPager vp = (ViewPager) findViewById(R.id.viewPager_Fragment);
            	// Default acts only on the basic page and only while it is the current page.
            	if (0 == vp.getCurrentItem() && null != basicInfoFragment)
				{
					basicInfoFragment.onSettingsChanged();
				}
            }
			    break;
            case R.id.button_ZXVPN:
                startVpnSetting();
                break;

			default:
				break;
		}

	}
	
	@Override
	public void onPageScrollStateChanged(int state)
	{
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
	{
		// position is the page at the left edge during a scroll, so while dragging away from page
		// 0 the button still follows the basic page's unsaved state, and it hides once another
		// page leads.
		switch (position)
		{
		case 0:	// 基本信息界面
			setVisibilityById(
					R.id.button_Default,
					(null != basicInfoFragment && basicInfoFragment.hasUnsavedChanges()) ? View.VISIBLE : View.GONE);
			break;

		default:
			setVisibilityById(R.id.button_Default, View.GONE);
			break;
		}
	}

	@Override
	public void onPageSelected(int position)
	{
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		
        CustomInputView inputView = (CustomInputView)findViewById(R.id.inputViewCustom);
		if ( (null != inputView) && SystemConfig.getInstance().isReady())
		{
            // Hides the panel on each rotation; pages are then given the panel only in landscape
            // and null in portrait.
            inputView.setVisibility(View.GONE);
			
			CustomInputView virtualKeyBoardView = (AppHelper.getScreenOrientation() == Configuration.ORIENTATION_LANDSCAPE)? inputView : null;
			for (int i = 0; i < adapter.getCount(); i++)
            {
            	adapter.getItem(i).setInputView(virtualKeyBoardView);
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_device_setting);
        initViews();
	}

	public void onEventMainThread(IntStringEvent event)
	{
		// Only code 1 << 6 (64) is treated as a query reply; other codes are ignored.
		if ((null != event) && ((1 << 6) == event.getCode()))
		{
			Message msg = new Message();
			msg.what = 1;

			Bundle bundle = new Bundle();
			bundle.putString("ConfigParam", event.getText());
			msg.setData(bundle);

			// Going through the handler queues the reply, so the basic page receives it on a later
			// loop pass, not inside this event call.
			if (null != handler)
				handler.sendMessage(msg);
		}

	}

}
