/*
 * Registers a device feature. The user types or scans a registration code, and the code is sent to
 * the device as one SET,FEATURE_CODE command through NtripCommandSender while
 * CustomCommandWaittingLayout shows progress. registerPending is set on submit, cleared by cancel
 * or by a success ResultEvent, and set again by a failure or expiry event. The layout's finished
 * callback closes the screen only after pending has been cleared and the command succeeded. Camera
 * scanning goes through a permission check and the zxing IntentIntegrator, and the scanned text
 * lands in the code field through onActivityResult.
 */
package com.melvilor.device.setting;

import android.Manifest;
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
import com.melvilor.base.AppHelper;
import com.melvilor.base.CommonEventBaseActivity;
import com.melvilor.base.TextUtil;
import com.melvilor.base.widget.CustomCommandWaittingLayout;
import com.melvilor.base.widget.CustomLabelLayout;
import com.melvilor.base.widget.MessageDialog;
import com.melvilor.device.command.CommandItem;
import com.melvilor.device.command.NtripCommandSender;
import com.melvilor.setting.coordsystem.ScanActivity;

import app.event.ResultEvent;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.util.ArrayList;

public class FunctionRegisterActivity extends CommonEventBaseActivity implements View.OnClickListener
{
	/// 是否正在注册过程中的锁
	private boolean registerPending = false;

	/**
	 * 检查并申请摄像头权限
	 */
	private boolean checkCameraPermission()
	{
		// 检查设备是否存在摄像头
		if (Camera.getNumberOfCameras() == 0)
		{
			// With no camera, the user sees a message and no scan starts.
			clearText(getString(R.string.toast_error_no_camera));
			return false;
		}

		// 检查并申请摄像头权限
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
		{
			// Request code 1234 is matched in onRequestPermissionsResult. Returning false means no
			// scan starts now, so the user must tap the scan icon again after granting.
			ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.CAMERA }, 1234);
			return false;
		}

		return true;
	}

	/**
	 * 权限申请回调
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
			@NonNull int[] grantResults)
	{
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		// Only handles this activity's own camera request, identified by code 1234 and the first
		// permission name.
		if (requestCode == 1234 && permissions.length > 0 && permissions[0].equals(Manifest.permission.CAMERA))
		{
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
			{
				// Once permission is granted nothing more happens here; the next tap on the scan
				// icon starts the scanner.
				return;
			}

			// 如果用户拒绝申请权限，则弹窗提示用户去设置中授权
			MessageDialog messageDialog = new MessageDialog(this, R.string.string_permission_dialog_title,
					R.string.string_permission_dialog_message_camera, R.string.button_setting,
					R.string.button_cancel, false);
			messageDialog.setListener(new MessageDialog.OnButtonClickListener()
			{
				@Override
				public void onPositiveClick(View view, DialogInterface dialog, int which)
				{
					// Opens this app's details page in system settings so the user can grant the
					// camera permission there.
					Uri packageURI = Uri.parse("package:" + getPackageName());
					Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
					startActivity(intent);
				}

				@Override
				public void onNegativeClick(View view, DialogInterface dialog, int which)
				{
					clearText(getString(R.string.toast_error_no_camera_permission));
				}
			});
			messageDialog.show();
		}
	}

	private void initLayout()
	{
		this.setClickListenerById(R.id.button_Activation, this);

		((CustomLabelLayout) findViewById(R.id.linearLayout_Code)).setOnRightClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The scanner is started only when a camera exists and permission is already
				// granted.
				final boolean isPermissionGranted = checkCameraPermission();
				if (isPermissionGranted)
				{
					// 跳转到ScanActivity扫描注册码
					IntentIntegrator builder = new IntentIntegrator(FunctionRegisterActivity.this);
					// Scans with ScanActivity on camera 0, without a beep and without an
					// orientation lock; the result comes back in onActivityResult.
					builder.setOrientationLocked(false);
					builder.setCaptureActivity(ScanActivity.class);
					builder.setCameraId(0);
					builder.setBeepEnabled(false);
					builder.initiateScan();
				}
			}
		});

		((CustomCommandWaittingLayout)this.findViewById(R.id.commandWaittingLayout)).setOnCommandListener(new CustomCommandWaittingLayout.CommandListener()
		{
			@Override
			public void onCancel()
			{
				// 注册被取消
				registerPending = false;
			}

			@Override
			public void onCommandFinished(boolean bSuccess)
			{
				// 注册过程完成, 退出本界面
				if (registerPending)
				{
					// 尚未收到注册成功的结果
					return;
				}

				// The screen closes only when the command succeeded and no result event has set
				// registerPending again.
				if (bSuccess)
				{
					if (finishHandler != null)
					{
						finishHandler.sendEmptyMessage(0);
					}
				}
			}
		});

		this.setTitleText(getString(R.string.main_menu_device_register_function));

		// 隐藏本界面不使用的控件
		this.setVisibilityById(R.id.labelRegisterInfo, View.GONE);
		this.setVisibilityById(R.id.editText_InstrumentID, View.GONE);
		this.setVisibilityById(R.id.button_Copy, View.GONE);
		this.setVisibilityById(R.id.editText_register_time, View.GONE);
		this.setVisibilityById(R.id.Layout_functionality, View.GONE);
		this.setVisibilityById(R.id.button_Activation_Online, View.GONE);
	}

	/**
	 * 提交激活码参数
	 */
	private void submitRegisterCode()
	{
		// An empty code shows a prompt and sends nothing.
		String registerCode = this.getTextById(R.id.edit_auth_code);
		if (registerCode.isEmpty())
		{
			this.clearTextById(R.string.string_prompt_registration_code_null);
			return;
		}

		ArrayList<CommandItem> commandItems = new ArrayList<CommandItem>();
		CommandItem commandItem = new CommandItem();

		// For example, code ABC gives the command "SET,FEATURE_CODE,ABC" and the expected reply
		// "#SET,FEATURE_CODE,ABC,OK", with 3 retries and a timeout value of 9.
		commandItem.command = TextUtil.format2("SET,FEATURE_CODE,%s", registerCode);
		commandItem.response = TextUtil.format2("#%s,OK", commandItem.command);
		commandItem.retryCount = 3;
		commandItem.timeout = 9;
		commandItem.description = AppHelper.getStringById(R.string.title_instrument_register);
		commandItems.add(commandItem);

		NtripCommandSender.getInstance().setCommands(commandItems);

		// The flag is set before start so a finished callback that arrives before the result event
		// does not close the screen.
		registerPending = true;
		((CustomCommandWaittingLayout)this.findViewById(R.id.commandWaittingLayout)).start();
	}

	/**
	 * 在UI线程中关闭本界面
	 */
	private Handler finishHandler = new Handler()
	{
		// The Handler is created with the activity, so finish runs on the main thread even when it
		// is triggered from a callback.
		@Override
		public void handleMessage(Message msg)
		{
			switch ((msg).what)
			{
				case 0:
				FunctionRegisterActivity.this.finish();
					
				default:
					break;
			}
		}
	};

	@Override
	public void finish()
	{
		CustomCommandWaittingLayout customCommandWaittingLayout = (CustomCommandWaittingLayout)this.findViewById(R.id.commandWaittingLayout);
		// While the command layout is visible, closing is refused so the registration cannot be
		// left half done.
		if (customCommandWaittingLayout.getVisibility() == View.VISIBLE)
		{
			return;
		}

		// Detaches the command listener so no callback reaches this activity after it closes.
		customCommandWaittingLayout.setOnCommandListener(null);

		super.finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// A scan result with content fills the code field; any other result is passed on to the
		// superclass.
		IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
		if (scanResult != null && scanResult.getContents() != null)
		{
			this.setTextById(R.id.edit_auth_code, scanResult.getContents());
		}
		else
		{
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.button_Activation:
			submitRegisterCode();
			break;

		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_instrument_register_tx);
		initLayout();
	}

	/**
	 * Maps the device's registration result to a prompt. Failure and expiry keep registerPending
	 * set so the layout's finished callback will not close the screen, and success clears it and
	 * closes the screen.
	 */
	public void onEventMainThread(ResultEvent event)
	{
		if (null == event)
			return;

		switch (event.getResult())
		{
		case CODE_ACTIVATION_FAILED: // 注册失败
			registerPending = true;
			clearTextById(R.string.string_prompt_device_register_failed);
			break;

		case CODE_ACTIVATION_OVERTIME: // 时间失效
			registerPending = true;
			clearTextById(R.string.SYS_REGISTRATION_CODE_EXPIRED);
			break;

		case CODE_ACTIVATION_SUCCESS:
			clearTextById(R.string.string_prompt_device_register_success);
			registerPending = false;
			
			/// 注册成功，本界面不会再有什么操作，应该直接返回上一级
			if (finishHandler != null)
			{
				finishHandler.sendEmptyMessage(0);
			}
			break;

		default:
			break;
		}
	}

}
