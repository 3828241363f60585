/*
 * Collects a 28-digit activation code, which is typed, passed in the "ActivateCode" extra or
 * scanned from a QR code, and sends it through RegisterRequester. Scanning first checks for a
 * camera and the permission, then launches the ZXing scanner with ScanActivity, and
 * onActivityResult puts the scanned text, minus asterisks, back into the input. Submitting may
 * require two agreement check boxes and, when a licence already exists, a confirmation dialog. The
 * outcome arrives later as a TargetEvent or ConnectedEvent, both of which hide the waiting
 * indicator; success returns result code 100, and finish releases the requester.
 */
package com.melvilor.software;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.alpha.surpro.R;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.melvilor.base.AppHelper;
import com.melvilor.base.AppId;
import com.melvilor.base.CommonEventBaseActivity;
import com.melvilor.base.widget.CustomHexInputView;
import com.melvilor.base.widget.MessageDialog;
import com.melvilor.base.widget.MessageDialog.OnButtonClickListener;
import com.melvilor.setting.coordsystem.ScanActivity;

import app.event.ConnectedEvent;
import app.event.TargetEvent;
import app.advert.RegisterRequester;
import app.advert.ResultCode;

public class SoftwareActivateActivity extends CommonEventBaseActivity implements android.view.View.OnClickListener {

	//设置管理对象
	private RegisterRequester	activationManager	= new RegisterRequester();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_software_activation);
		
		initViews();
		
		String strCode = getIntent().getStringExtra("ActivateCode");
		// onClick is called directly here, so submission runs even though the Activation button
		// starts out disabled.
		if (null != strCode && !strCode.isEmpty()) {
			((CustomHexInputView)findViewById(R.id.edit_auth_code)).setText(strCode);
			onClick(findViewById(R.id.button_Activation));
		}
	}

	private void initViews() {
		setClickListenerById(R.id.button_Activation, this);
		setClickListenerById(R.id.button_QR_scan, this);
		
		// The agreement links and check boxes appear only for a Chinese UI on the two listed app
		// ids; submitActivationCode checks the boxes only while this layout is visible.
		if (AppHelper.isChineseLanguage() && (AppHelper.getConfig() == AppId.APP_ID_SURVEY_ALLYNAV || AppHelper.getConfig() == AppId.APP_ID_SURVEY_ALLYNAV_LOGO)) {
			setVisibilityById(R.id.linearLayout_Protocol, View.VISIBLE);
			
			TextView textViewProtocol = (TextView) findViewById(R.id.textView_Protocol);
			textViewProtocol.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
			textViewProtocol.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(SoftwareActivateActivity.this, TextViewDisplayActivity.class);
					// DataType 0 is sent from the protocol link and 1 from the policy link below.
					intent.putExtra("DataType", 0);
					startActivity(intent);
				}
			});
			
			
			TextView textViewPolicy = (TextView) findViewById(R.id.textView_Policy);
			textViewPolicy.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
			textViewPolicy.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(SoftwareActivateActivity.this, TextViewDisplayActivity.class);
					intent.putExtra("DataType", 1);
					startActivity(intent);
				}
			});
		}
		
		CustomHexInputView editRegisterCode = (CustomHexInputView) findViewById(R.id.edit_auth_code);
		// The button stays disabled until the input holds exactly 28 characters; onLengthChanged
		// enables it at 28 and disables it at any other length.
		setViewEnabled(R.id.button_Activation, false);
		editRegisterCode.setInputThreshold(28);
		editRegisterCode.setInputCallback(new CustomHexInputView.InputCallback() {
			
			@Override
			public void onLengthChanged(int length) {
				setViewEnabled(R.id.button_Activation, 28 == length);
			}
			
			@Override
			public void onFull() {
			}
		});
	}

	@Override
	public void finish() {
		activationManager.release();
		super.finish();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);

		if (null != scanResult && null != scanResult.getContents()) {
			// The generator in RegisterTransOutResultActivity wraps codes in asterisks, so every
			// asterisk is removed before filling the field.
			String strCode = scanResult.getContents().replace("*", "");

			((CustomHexInputView) findViewById(R.id.edit_auth_code)).setText(strCode);
		}
		else {
			// Results that are not scan results, or scans with no contents, are passed to the base
			// class.
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	private void submitActivationCode() {
		// Both check boxes must be ticked whenever the agreement section is visible; otherwise a
		// prompt is shown and nothing is sent.
		if (View.VISIBLE == getVisibilityById(R.id.linearLayout_Protocol) && (!getCheckedById(R.id.checkbox_Protocol) || !getCheckedById(R.id.checkbox_Policy))) {
			clearText("请先认真阅读并同意用户协议和隐私政策！");
			return;
		}

		String strActivateCode = ((CustomHexInputView) findViewById(R.id.edit_auth_code)).getValue(true);
		
		if (strActivateCode.isEmpty()) {
			clearTextById(R.string.string_prompt_registration_code_null);
			return;
		}

		// the first hex digit of the code carries the feature flags
		int nFeatures = 0;
		try {
			// A non-hex first character leaves nFeatures at 0.
			nFeatures = Integer.parseInt(String.valueOf(strActivateCode.charAt(0)), 16);
		}catch (Exception e) {
		}

		int nLicence = SoftwareAuthorization.getInstance().getFeatureFlags();
		// An existing licence (flags > 0) asks for confirmation when the new code's first digit is
		// 0 or odd. With flags 3, a code starting with "5" asks first, while one starting with "A"
		// (10, bit 0 clear) is sent straight away.
		if (nLicence > 0 && (nFeatures == 0 || (nFeatures & 1) > 0)) {

			MessageDialog messageDialog = new MessageDialog(SoftwareActivateActivity.this, getString(R.string.string_prompt), getString(R.string.string_register_info_exist), getString(R.string.button_ok), getString(R.string.button_cancel));

			messageDialog.setListener(new OnButtonClickListener() {

				@Override
				public void onPositiveClick(View view, DialogInterface dialog, int which) {
					// The waiting indicator stays up until a TargetEvent or a failed
					// ConnectedEvent arrives.
					setWaitingVisible(true);
					activationManager.sendActivate(strActivateCode);
				}

				@Override
				public void onNegativeClick(View view, DialogInterface dialog, int which) {
				}
			});
			messageDialog.show();
			return;
		}

		setWaitingVisible(true);
		activationManager.sendActivate(strActivateCode);
	}
	
	private boolean checkCameraAvailable() {
		if (0 == Camera.getNumberOfCameras()) {
			clearText(getString(R.string.toast_error_no_camera));
			return false;
		}

		if (PackageManager.PERMISSION_GRANTED != ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)) {
			// Returns false after requesting, so no scan starts now; the user taps scan again once
			// permission is granted.
			ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.CAMERA }, 1234);
			return false;
		}

		return true;
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.button_Activation) {
			submitActivationCode();
		}
		else if (view.getId() == R.id.button_QR_scan) {
			if (!checkCameraAvailable()) {
				return;
			}
			
			IntentIntegrator qr_builder = new IntentIntegrator(this);
			qr_builder.setOrientationLocked(false);

			qr_builder.setCaptureActivity(ScanActivity.class);
			
			// Uses camera 0 with no beep and free rotation; the result comes back through
			// onActivityResult.
			qr_builder.setCameraId(0);
			qr_builder.setBeepEnabled(false);

			qr_builder.initiateScan();
		}
	}
	
	/**
	 * A lost connection ends the wait and shows a server-timeout prompt; a successful connection
	 * is ignored here.
	 */
	public void onEventMainThread(ConnectedEvent event) {
		if (!event.getConnected()) {
			setWaitingVisible(false);
			AppHelper.showPromptMessage(getString(R.string.string_prompt_connect_server_overtime), true);
		}
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		if (1234 == requestCode && permissions.length > 0 && permissions[0].equals(Manifest.permission.CAMERA)) {
			// Only a denial for request code 1234 shows a dialog, which either opens the app's
			// settings page or shows a no-permission toast.
			if (!(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
				MessageDialog messageDialog = new MessageDialog(SoftwareActivateActivity.this, R.string.string_permission_dialog_title, R.string.string_permission_dialog_message_camera, R.string.button_setting, R.string.button_cancel, false);

				messageDialog.setListener(new OnButtonClickListener() {

					@Override
					public void onPositiveClick(View view, DialogInterface dialog, int which) {
						Uri packageURI = Uri.parse("package:" + getPackageName());
						Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
						startActivity(intent);
					}

					@Override
					public void onNegativeClick(View view, DialogInterface dialog, int which) {
						clearText(getString(R.string.toast_error_no_camera_permission));
					}
				});
				messageDialog.show();
			}
		}
	}

	public void onEventMainThread(TargetEvent event) {
		// Failures show the result's name; success sets result code 100 for the caller and closes
		// the screen.
		if (event.getTarget() != ResultCode.SUCCESS) {
			clearText(event.getTarget().getName());
		}
		
		setWaitingVisible(false);
		
		if (event.getTarget() == ResultCode.SUCCESS) {
			setResult(100);
			finish();
		}
	}
	
}
