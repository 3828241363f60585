package com.melvilor.device.setting;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.os.Bundle;
import android.view.View;

import com.alpha.surpro.R;
import com.melvilor.base.CommonEventBaseActivity;
import com.melvilor.base.widget.CustomCommandWaittingLayout;
import com.melvilor.base.widget.CustomEditTextLayout;
import com.melvilor.base.widget.CustomHexInputView;
import com.melvilor.device.command.CommandItem;
import com.melvilor.device.command.DeviceCommand;
import com.melvilor.device.command.DeviceManager;
import com.melvilor.device.command.NtripCommandSender;

import app.event.ResultEvent;

import java.util.ArrayList;

/**
 * Registration screen of the TX receivers: shows the receiver's PID and expiry date and sends a
 * register code ("FUN..." codes register functions) to the receiver.
 */
public class InstrumentRegisterActivity_TX extends CommonEventBaseActivity implements View.OnClickListener
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_instrument_register_tx);

		setTitleText(getString(R.string.main_menu_device_register));
		setClickListenerById(R.id.button_Activation, this);
		setClickListenerById(R.id.button_Copy, this);
		setVisibilityById(R.id.button_Activation_Online, View.GONE);

		CustomEditTextLayout instrumentId = (CustomEditTextLayout) findViewById(R.id.editText_InstrumentID);
		instrumentId.setLabel(getString(R.string.string_instrument_serial_no));
		instrumentId.setTextSafely(DeviceManager.getInstance().deviceInfo.stationName);
		showExpireDate();
	}

	// siteNote holds the EXPIREDATE reply with its dashes removed
	private void showExpireDate()
	{
		setTextById(R.id.editText_register_time, DeviceManager.getInstance().deviceInfo.siteNote);
	}

	@Override
	public void onClick(View v)
	{
		if (v.getId() == R.id.button_Activation)
		{
			String strCode = ((CustomHexInputView) findViewById(R.id.edit_auth_code)).getValue(true);
			if (strCode.isEmpty())
			{
				showPromptById(R.string.string_prompt_registration_code_null);
				return;
			}
			ArrayList<CommandItem> commandArray = DeviceCommand.getInstance().getRegisterCommands(strCode);
			NtripCommandSender.getInstance().setCommands(commandArray);
			((CustomCommandWaittingLayout) findViewById(R.id.commandWaittingLayout)).start();
		}
		else if (v.getId() == R.id.button_Copy)
		{
			ClipboardManager cmb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
			cmb.setPrimaryClip(ClipData.newPlainText("id", DeviceManager.getInstance().deviceInfo.stationName));
			showPrompt(getString(R.string.toast_copy_finish));
		}
	}

	public void onEventMainThread(ResultEvent event)
	{
		if (event == null)
		{
			return;
		}
		switch (event.getResult())
		{
		case CODE_ACTIVATION_SUCCESS:
			showExpireDate();
			showPromptDialog(getString(R.string.string_prompt_device_register_success));
			break;
		case CODE_ACTIVATION_FAILED:
			showPromptDialog(getString(R.string.string_prompt_device_register_failed));
			break;
		default:
			break;
		}
	}

	@Override
	public void finish()
	{
		// 等待命令结束的时候不能返回
		if (findViewById(R.id.commandWaittingLayout).getVisibility() == View.VISIBLE)
		{
			return;
		}
		super.finish();
	}
}
