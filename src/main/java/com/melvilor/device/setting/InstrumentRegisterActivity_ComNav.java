/*
 * Runs the registration screen variant that shows the instrument ID, registration ID, expiry and
 * device state, and accepts an authorization code that is typed or scanned. Scanning passes a
 * camera-permission check and a ZXing capture, whose text is trimmed in onActivityResult.
 * submitActivation sends the register commands through NtripCommandSender and starts the waiting
 * layout with bActivate cleared. A successful finish then posts CODE_ACTIVATION_SUCCESS, which
 * comes back to onEventMainThread and shows the success dialog. finishHandler and the overridden
 * finish close the screen only once the waiting layout is hidden.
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
import com.melvilor.base.widget.CustomLabelLayout;
import com.melvilor.base.widget.MessageDialog;
import com.melvilor.device.command.DeviceManager;
import com.melvilor.device.command.CommandItem;
import com.melvilor.device.command.DeviceCommand;
import com.melvilor.device.command.NtripCommandSender;
import com.melvilor.setting.coordsystem.ScanActivity;

import app.event.ActivationCode;
import app.event.EventPoster;
import app.event.ResultEvent;

import java.util.ArrayList;

public class InstrumentRegisterActivity_ComNav extends CommonEventBaseActivity implements View.OnClickListener
{

	/**
	 * Built during field initialization on the UI thread; message 0 queues finish so that it runs
	 * after the dialog callback that sent it.
	 */
	private Handler	finishHandler	= new Handler()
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
	 * Cleared by submitActivation and onCancel, set by CODE_ACTIVATION_FAILED; while it is set,
	 * the waiting layout's finish result is ignored.
	 */
	private boolean	bActivate		= false;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_instrument_register_comnav);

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
			// Request code 1234 has to match the check in onRequestPermissionsResult; after a
			// grant, the scan waits for another tap.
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

		// A grant needs no action; a denial of this request opens a dialog leading to the app's
		// settings page or, on cancel, a no-permission prompt.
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
		cUserCode.setOnRightClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v)
			{
				if (checkCameraPermission())
				{
					IntentIntegrator cIntentIntegrator = new IntentIntegrator(InstrumentRegisterActivity_ComNav.this);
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
				// After a failure event bActivate stays set, so later command results are ignored
				// until the user cancels or submits again.
				if (bActivate)
				{
					return;
				}

				if (bSuccess)
				{
					// 激活成功，返回
					EventPoster.postResult(ActivationCode.CODE_ACTIVATION_SUCCESS);
				}
			}
		});

		// 有效期文本显示
		if (NumberParser.parseInt(DeviceManager.getInstance().deviceInfo.ownerName) <= 20000000)
		{
			// Values parsed from ownerName at or below 20000000, such as "0", show the not-enabled
			// text; larger ones are shown unchanged.
			setTextById(R.id.editText_register_time, getString(R.string.SYS_FS_NOT_ENABLED));
		} else
		{
			setTextById(R.id.editText_register_time, DeviceManager.getInstance().deviceInfo.ownerName);
		}
		// These fields are filled from DeviceManager's deviceInfo; the state row is then hidden
		// when the state text is empty.
		setTextById(R.id.editText_InstrumentID, DeviceManager.getInstance().deviceInfo.instrumentId);
		setTextById(R.id.editText_RegisterID, DeviceManager.getInstance().deviceInfo.registrationCode);
		setTextById(R.id.editText_State, DeviceManager.getInstance().deviceInfo.state);

		if(DeviceManager.getInstance().deviceInfo.state.isEmpty())
		{
			setVisibilityById(R.id.editText_State, View.GONE);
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
			// Copies the registration ID rather than the instrument ID, under the clip label "id".
			cmb.setPrimaryClip(ClipData.newPlainText("id", getTextById(R.id.editText_RegisterID)));

			showPrompt(getString(R.string.toast_copy_finish));
		}
	}

	public void onEventMainThread(ResultEvent event)
	{
		if (event == null)
		{
			return;
		}

		// Only success and failure are handled; any other result code, including an expiry code,
		// is ignored.
		switch (event.getResult())
		{
		case CODE_ACTIVATION_SUCCESS:
			bActivate = false;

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

		case CODE_ACTIVATION_FAILED:
			// Setting bActivate makes the waiting layout's later finish callback do nothing, so no
			// success event follows a failure.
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
		IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
		// Non-scan results and cancelled scans, whose contents are null, go to the base class.
		if (scanResult != null && scanResult.getContents() != null)
		{
			String strValue = scanResult.getContents();

			// If "FUNCTION" appears anywhere, only the part after the last colon is kept, so
			// "FUNCTION:AB12" becomes "AB12"; with no colon, lastIndexOf gives -1 and the whole
			// text stays.
			if(strValue.indexOf("FUNCTION")>=0)
			{
				strValue = strValue.substring(strValue.lastIndexOf(':') + 1);
			}

			setTextById(R.id.edit_auth_code, strValue);
		} else
		{
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	private void submitActivation()
	{
		// The code is read as plain text; empty input stops with a prompt before any command is
		// built.
		String strAuthCode = getTextById(R.id.edit_auth_code);
		if (strAuthCode.isEmpty())
		{
			showPromptById(R.string.string_prompt_registration_code_null);
			return;
		}

		ArrayList<CommandItem> commandArray = DeviceCommand.getInstance().getRegisterCommands(strAuthCode);
		// A null list from getRegisterCommands means nothing is sent and the waiting layout is not
		// started.
		if (commandArray != null)
		{
			NtripCommandSender.getInstance().setCommands(commandArray);

			// Clearing bActivate lets onCommandFinished post the success event when the commands
			// complete successfully.
			bActivate = false;
			((CustomCommandWaittingLayout) findViewById(R.id.commandWaittingLayout)).start();
		}
	}

	@Override
	public void finish()
	{
		// 等待命令结束的时候不能返回
		CustomCommandWaittingLayout cCustomCommandWaittingLayout = (CustomCommandWaittingLayout) findViewById(R.id.commandWaittingLayout);
		// Any finish request, including the handler's, is dropped while the waiting layout is
		// visible.
		if (cCustomCommandWaittingLayout.getVisibility() == View.VISIBLE)
		{
			return;
		}
		//解除绑定响应回调
		cCustomCommandWaittingLayout.setOnCommandListener(null);

		// Runs only after the listener has been detached, so no later command callback reaches
		// this activity.
		super.finish();
	}
}
