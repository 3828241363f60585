/*
 * Runs the device registration screen: it shows the connected device's identifier and expiry
 * field, and takes an authorization code that is typed or scanned, then sends it to the device as
 * a command list. Scanning first passes a camera-permission check, then a ZXing capture whose text
 * is cleaned in onActivityResult and put into the code field. submitActivation hands the commands
 * to NtripCommandSender and starts the waiting layout. bActivate, set there and by the
 * result-event handler, decides whether the waiting layout's finish callback may close the screen.
 * Closing goes through finishHandler and the overridden finish, which refuses while the waiting
 * layout is visible.
 */
package com.melvilor.device.setting;

import android.Manifest;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.alpha.surpro.R;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.melvilor.base.CommonEventBaseActivity;
import com.melvilor.base.NumberParser;
import com.melvilor.base.widget.CustomCommandWaittingLayout;
import com.melvilor.base.widget.CustomEditTextLayout;
import com.melvilor.base.widget.CustomHexInputView;
import com.melvilor.base.widget.CustomLabelLayout;
import com.melvilor.base.widget.MessageDialog;
import com.melvilor.device.command.DeviceManager;
import com.melvilor.device.command.CommandDeviceType;
import com.melvilor.device.command.CommandItem;
import com.melvilor.device.command.DeviceCommand;
import com.melvilor.device.command.CommandType;
import com.melvilor.device.command.DirectionTypeRegistry;
import com.melvilor.device.command.GoodSurveyK6Command;
import com.melvilor.device.command.NtripCommandSender;
import com.melvilor.setting.coordsystem.ScanActivity;

import app.event.ResultEvent;

import java.util.ArrayList;

public class InstrumentRegisterActivity extends CommonEventBaseActivity implements View.OnClickListener
{
	/**
	 * Created during field initialization on the UI thread, so its messages are handled there;
	 * message 0 queues a finish call instead of running it inside the dialog or command callback
	 * that asked for it.
	 */
	private Handler				finishHandler	= new Handler()
												{
													@Override
													public void handleMessage(Message msg)
													{
														switch (msg.what)
														{
														case 0:
															finish();
															break;

														default:
															break;
														}
													}
												};

	/**
	 * Set by submitActivation and by the failure and expiry events, cleared only by onCancel and
	 * the success event; while it is true, onCommandFinished ignores the waiting layout's result.
	 */
	private boolean				bActivate		= false;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_instrument_register);

		initViews();
	}

	/**
	 * 检查摄像头权限
	 * 
	 * @return boolean true: 权限打开 false: 权限未打开
	 */
	private boolean checkCameraPermission()
	{
		/*
		 * 有些设备上没有摄像头
		 */
		if (Camera.getNumberOfCameras() == 0)
		{
			showPrompt(getString(R.string.toast_error_no_camera));
			return false;
		}

		if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
		{
			// Request code 1234 must match the one tested in onRequestPermissionsResult; returning
			// false means the scan does not start now, so the user taps again after granting.
			ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.CAMERA }, 1234);
			return false;
		}

		return true;
	}

	/**
	 * 处理返回的摄像头权限结果
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
	{
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		// Only the camera request from checkCameraPermission is handled; a grant returns silently,
		// and a denial opens a dialog leading to the app's settings page or, on cancel, a
		// no-permission prompt.
		if (requestCode == 1234 && permissions.length > 0 && permissions[0].equals("android.permission.CAMERA"))
		{
			if (grantResults.length > 0 && (grantResults[0] == PackageManager.PERMISSION_GRANTED))
			{
				return;
			}

			MessageDialog cMessageDialog = new MessageDialog(this, R.string.string_permission_dialog_title, R.string.string_permission_dialog_message_camera, R.string.button_setting, R.string.button_cancel, false);
			cMessageDialog.setListener(new MessageDialog.OnButtonClickListener()
			{
				@Override
				public void onPositiveClick(View v, DialogInterface dlg, int nButton)
				{
					// The "package:" URI makes the settings intent open this app's own details
					// page, where the camera permission can be switched on.
					Uri uri = Uri.parse("package:" + getPackageName());
					Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, uri);
					startActivity(intent);
				}

				@Override
				public void onNegativeClick(View v, DialogInterface dlg, int nButton)
				{
					showPrompt(getString(R.string.toast_error_no_camera_permission));
				}
			});
			cMessageDialog.show();
		}
	}

	private void initViews()
	{
		setClickListenerById(R.id.button_Activation, this);
		setClickListenerById(R.id.button_Copy, this);

		CustomLabelLayout cUserCode = (CustomLabelLayout) findViewById(R.id.linearLayout_Code);
		cUserCode.setOnRightClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				if (checkCameraPermission())
				{
					IntentIntegrator cIntentIntegrator = new IntentIntegrator(InstrumentRegisterActivity.this);
					// The capture uses the app's ScanActivity on camera 0, with free rotation and
					// no beep; its result arrives in onActivityResult.
					cIntentIntegrator.setOrientationLocked(false);
					cIntentIntegrator.setCaptureActivity(ScanActivity.class);
					cIntentIntegrator.setCameraId(0);
					cIntentIntegrator.setBeepEnabled(false);
					cIntentIntegrator.initiateScan();
				}
			}
		});

		CustomCommandWaittingLayout cCustomCommandWaittingLayout = (CustomCommandWaittingLayout) findViewById(R.id.commandWaittingLayout);
		cCustomCommandWaittingLayout.setOnCommandListener(new CustomCommandWaittingLayout.CommandListener()
		{

			@Override
			public void onCancel()
			{
				bActivate = false;
			}

			@Override
			public void onCommandFinished(boolean bSuccess)
			{
				// During a normal activation submitActivation has set bActivate, so this returns
				// early and the screen is closed from the CODE_ACTIVATION_SUCCESS dialog instead.
				if (bActivate)
				{
					return;
				}

				if (bSuccess)
				{
					// 激活成功，返回
					if (finishHandler != null)
					{
						finishHandler.sendEmptyMessage(0);
					}
				}
			}
		});

		// 有效期文本显示
		if (NumberParser.parseInt(DeviceManager.getInstance().deviceInfo.ownerName) <= 20000000)
		{
			// ownerName is parsed as an integer; values up to 20000000, such as "1500", show the
			// not-enabled text, while larger ones such as "20000001" are shown unchanged.
			setTextById(R.id.editText_register_time, getString(R.string.SYS_FS_NOT_ENABLED));
		} else
		{
			setTextById(R.id.editText_register_time, DeviceManager.getInstance().deviceInfo.ownerName.toString());
		}

		// In OEM mode the ID field is relabeled as the GNSS serial number and filled from the
		// rover's siteLabel, the functionality row shows siteRemark, and the expiry field is
		// hidden.
		if(DeviceManager.getInstance().isOemMode())
		{
			setTitleText(getString(R.string.main_menu_device_register_oem));
			setTextById(R.id.labelRegisterInfo, getString(R.string.title_register_info_oem));

			CustomEditTextLayout cCustomEditTextLayout = (CustomEditTextLayout) findViewById(R.id.editText_InstrumentID);
			cCustomEditTextLayout.setLabel(getString(R.string.string_gnss_serial_no));
			cCustomEditTextLayout.setTextSafely(DeviceManager.getInstance().deviceInfo.roverInfo.siteLabel);

			setVisibilityById(R.id.Layout_functionality, View.VISIBLE);
			setVisibilityById(R.id.editText_register_time, View.GONE);
			setTextById(R.id.Layout_functionality, DeviceManager.getInstance().deviceInfo.roverInfo.siteRemark);
		}
		else
		{
			setTitleText(getString(R.string.main_menu_device_register));

			CustomEditTextLayout cCustomEditTextLayout = (CustomEditTextLayout) findViewById(R.id.editText_InstrumentID);
			cCustomEditTextLayout.setLabel(getString(R.string.string_instrument_serial_no));
			cCustomEditTextLayout.setTextSafely(DeviceManager.getInstance().deviceInfo.instrumentId);

			setVisibilityById(R.id.Layout_functionality, View.GONE);
			setVisibilityById(R.id.editText_register_time, View.VISIBLE);

			// The state row is made visible only for the ALPHA command type; for other types it
			// keeps the layout's own visibility.
			if(DeviceCommand.getInstance().getCommandType() == CommandType.TYPE_COMMAND_ALPHA)
			{
				setVisibilityById(R.id.editText_State, View.VISIBLE);
				setTextById(R.id.editText_State, DeviceManager.getInstance().deviceInfo.state);
			}
		}
	}

	@Override
	public void onClick(View v)
	{
		if (v.getId() == R.id.button_Activation)
		{
			submitActivation();
		}
		else if (v.getId() == R.id.button_Copy)
		{
			ClipboardManager cmb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
			// Copies the instrument ID as currently shown, under the clip label "id".
			cmb.setPrimaryClip(ClipData.newPlainText("id", getTextById(R.id.editText_InstrumentID)));

			showPrompt(getString(R.string.toast_copy_finish));
		}
	}

	public void onEventMainThread(ResultEvent event)
	{
		if (event == null)
		{
			return;
		}

		// Codes other than the three cases below are ignored.
		switch (event.getResult())
		{
		case CODE_ACTIVATION_SUCCESS:
			bActivate = false;

			if(DeviceManager.getInstance().getCameraType() == CommandDeviceType.TYPE_GOOD_SURVEY_SDK)
			{
				// With the GoodSurvey SDK camera type, GoodSurveyK6Command.release() is called
				// once activation succeeds, before the prompt appears.
				GoodSurveyK6Command.release();
			}

			MessageDialog cMessageDialog = new MessageDialog(this, getString(R.string.string_prompt), getString(R.string.string_prompt_device_register_success), getString(R.string.button_ok), null);
			// The dialog cannot be cancelled, so it stays until OK queues the finish through
			// finishHandler.
			cMessageDialog.setCancelable(false);
			cMessageDialog.setListener(new MessageDialog.OnButtonClickListener()
			{
				@Override
				public void onPositiveClick(View v, DialogInterface dlg, int nButton)
				{
					// 激活成功，返回
					if (finishHandler != null)
					{
						finishHandler.sendEmptyMessage(0);
					}
				}

				@Override
				public void onNegativeClick(View v, DialogInterface dlg, int nButton)
				{
				}
			});
			cMessageDialog.show();
			break;

		case CODE_ACTIVATION_OVERTIME:
			// Expiry keeps bActivate set, refreshes the expiry field with the same 20000000
			// threshold as initViews, then shows the expired-code prompt.
			bActivate = true;
			if (NumberParser.parseInt(DeviceManager.getInstance().deviceInfo.ownerName) <= 20000000)
			{
				setTextById(R.id.editText_register_time, getString(R.string.SYS_FS_NOT_ENABLED));
			} else
			{
				setTextById(R.id.editText_register_time, DeviceManager.getInstance().deviceInfo.ownerName);
			}
			showPromptDialog(getString(R.string.SYS_REGISTRATION_CODE_EXPIRED));
			break;

		case CODE_ACTIVATION_FAILED:
			bActivate = true;
			showPromptDialog(getString(R.string.string_prompt_device_register_failed));
			break;

		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// parseActivityResult returns null for results that do not come from the ZXing scan, and
		// getContents is null for a cancelled scan; both go to the base class.
		IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
		if (scanResult != null && scanResult.getContents() != null)
		{
			// Example: "*license update AB:12 34*" loses its asterisks and then its leading
			// prefix, giving "AB:12 34"; for the Hi-Target command type only the part after the
			// last colon is kept and spaces are removed, giving "1234".
			String strValue = scanResult.getContents().replace("*", "");

			// The prefix is removed only when the text starts with it, though replace then drops
			// every occurrence of it.
			if (strValue.indexOf("license update ") == 0)
			{
				strValue = strValue.replace("license update ", "");
			}

			// This reads the command type from DirectionTypeRegistry, not DeviceCommand; a colon
			// at index 0 does not trigger the split.
			if (DirectionTypeRegistry.getInstance().getCommandType() == CommandType.TYPE_COMMAND_HI_TARGET && strValue.indexOf(':') > 0)
			{
				strValue = strValue.substring(strValue.lastIndexOf(':') + 1);
				strValue = strValue.replace(" ", "");
			}
			((CustomHexInputView) findViewById(R.id.edit_auth_code)).setText(strValue);
		} else
		{
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	private void submitActivation()
	{
		String strAuthCode = ((CustomHexInputView) findViewById(R.id.edit_auth_code)).getValue(true);
		if (strAuthCode.isEmpty())
		{
			showPromptById(R.string.string_prompt_registration_code_null);
			return;
		}

		// OEM mode builds the list with getOemRegisterCommands; a null list from either builder
		// means nothing is sent and the waiting layout never starts.
		ArrayList<CommandItem> commandArray = null;
		if(DeviceManager.getInstance().isOemMode())
		{
			commandArray = DeviceCommand.getInstance().getOemRegisterCommands(strAuthCode);
		}
		else
		{
			commandArray = DeviceCommand.getInstance().getRegisterCommands(strAuthCode);
		}

		if (commandArray != null)
		{
			NtripCommandSender.getInstance().setCommands(commandArray);

			// bActivate is raised before start so that the waiting layout's finish callback does
			// not close the screen on its own.
			bActivate = true;
			((CustomCommandWaittingLayout) findViewById(R.id.commandWaittingLayout)).start();
		}
	}

	@Override
	public void finish()
	{
		// 等待命令结束的时候不能返回
		CustomCommandWaittingLayout cCustomCommandWaittingLayout = (CustomCommandWaittingLayout) findViewById(R.id.commandWaittingLayout);
		// Every finish request, including the one queued by finishHandler, is dropped while the
		// waiting layout is visible.
		if (cCustomCommandWaittingLayout.getVisibility() == View.VISIBLE)
		{
			return;
		}
		//解除绑定响应回调
		cCustomCommandWaittingLayout.setOnCommandListener(null);

		// Reached only when no command wait is on screen.
		super.finish();
	}
}
