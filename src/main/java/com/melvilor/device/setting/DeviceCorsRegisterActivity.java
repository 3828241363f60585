/*
 * Lets the user redeem a code for the connected device's CORS service and copy a register ID. The
 * screen shows the device serial number and, for one app build, the current expiry date, and takes
 * the code either typed or read by a barcode scan that first passes a camera permission check. The
 * serial and code are posted as a form by OkHttp in the background, and each reply is turned into
 * a Handler message. Message 0 means success, and message 1 carries an errorMessage string. The
 * Handler then clears the waiting indicator and either shows the error or refreshes the expiry
 * date and closes the screen.
 */
package com.melvilor.device.setting;

import android.Manifest;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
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
import android.view.View.OnClickListener;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.alpha.surpro.R;
import com.melvilor.base.AppHelper;
import com.melvilor.base.AppId;
import com.melvilor.base.CommonBaseActivity;
import com.melvilor.base.widget.CustomEditTextLayout;
import com.melvilor.base.widget.CustomHexInputView;
import com.melvilor.base.widget.CustomLabelLayout;
import com.melvilor.base.widget.MessageDialog;
import com.melvilor.device.command.DeviceManager;
import com.melvilor.device.ntrip.CmccNtripClient;
import com.melvilor.setting.coordsystem.ScanActivity;

import java.io.IOException;

import okhttp3.Response;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.json.JSONObject;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

public class DeviceCorsRegisterActivity extends CommonBaseActivity implements OnClickListener {
	/**
	 * Built with no Looper argument while the activity is being constructed, so it runs on the
	 * main thread. This lets the OkHttp callbacks, which run on a background thread, touch the
	 * views safely.
	 */
	private Handler resultHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 0:
				setWaitingVisible(false);

				showPromptDialog("兑换成功！");

				// Success invalidates the old expiry date, so it is queried again before the
				// screen closes.
				CmccNtripClient.queryExpireDate();

				finish();
				break;

			case 1:
				setWaitingVisible(false);

				Bundle b = msg.getData();
				// The key must match the one the callbacks in submitRedeemCode put into the
				// Bundle.
				String strError = b.getString("errorMessage");

				clearText(strError);
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Returns true only when a camera exists and CAMERA is already granted. Otherwise it starts
	 * the request and returns false, so the user has to tap the scan icon again after granting.
	 */
	private boolean checkCameraPermission() {
		if (Camera.getNumberOfCameras() == 0) {
			clearText(getString(R.string.toast_error_no_camera));
			return false;
		}

		if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
			// Request code 1234 is matched again in onRequestPermissionsResult.
			ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.CAMERA }, 1234);
			return false;
		}

		return true;
	}

	private void initViews() {
		setClickListenerById(R.id.button_Activation, this);
		setClickListenerById(R.id.button_Copy, this);

		CustomLabelLayout labelLayoutCode = findViewById(R.id.linearLayout_Code);
		labelLayoutCode.setOnRightClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				if (checkCameraPermission()) {
					IntentIntegrator scanIntentBuilder = new IntentIntegrator(DeviceCorsRegisterActivity.this);
					scanIntentBuilder.setOrientationLocked(false);
					scanIntentBuilder.setCaptureActivity(ScanActivity.class);
					// Camera index 0 is the first camera the device reports.
					scanIntentBuilder.setCameraId(0);
					scanIntentBuilder.setBeepEnabled(false);
					scanIntentBuilder.initiateScan();
				}
			}
		});

		CustomEditTextLayout editTextLayoutID = findViewById(R.id.editText_InstrumentID);
		editTextLayoutID.setLabel(getString(R.string.string_instrument_serial_no));
		editTextLayoutID.setTextSafely(DeviceManager.getInstance().deviceInfo.serialNumber);

		// Only the APP_ID_SURVEY_DI_MAP build shows the stored expiry date; every other build
		// leaves the field empty.
		setTextById(R.id.editText_DateTime, (AppHelper.getConfig() == AppId.APP_ID_SURVEY_DI_MAP) ? CmccNtripClient.getExpireDate()
						: "");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_device_cors_register);

		initViews();
	}

	@Override
	public void finish() {
		super.finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
		// parseActivityResult returns null for request codes that are not the scanner's. A null
		// content means the scan was cancelled. Both cases fall through to the base class.
		IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
		if (scanResult != null && scanResult.getContents() != null) {
			CustomHexInputView editTextAuthCode = findViewById(R.id.edit_auth_code);
			editTextAuthCode.setText(scanResult.getContents());
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	private void submitRedeemCode() {
		CustomHexInputView editTextAuthCode = findViewById(R.id.edit_auth_code);
		String strRedeemCode = editTextAuthCode.getValue(true);
		// The check runs before setWaitingVisible(true), so an empty code never leaves the
		// indicator showing.
		if (strRedeemCode.isEmpty()) {
			clearText("请输入兑换码");
			return;
		}

		setWaitingVisible(true);

		FormBody.Builder formBuilder = new FormBody.Builder();
		formBuilder.add("serialNumber", DeviceManager.getInstance().deviceInfo.serialNumber);
		formBuilder.add("redeemCode", strRedeemCode);
		FormBody formBody = formBuilder.build();

		Request.Builder requestBuilder = new Request.Builder();
		requestBuilder.url("https://api.cors-service.example/v1/cors/redeem_device");
		requestBuilder.post(formBody);
		Request request = requestBuilder.build();

		// A new client is built for each submission, and nothing is shared between calls.
		OkHttpClient httpClient = new OkHttpClient();
		Call call = httpClient.newCall(request);

		// enqueue returns at once. Its callbacks run off the main thread, so they only build
		// Messages for resultHandler.
		call.enqueue(new Callback() {
			@Override
			public void onFailure(Call arg0, IOException arg1) {
				Bundle b = new Bundle();
				b.putString("errorMessage", "连接服务器失败！");

				Message msg = new Message();
				msg.what = 1;
				msg.setData(b);

				resultHandler.sendMessage(msg);
			}

			@Override
			public void onResponse(Call arg0, Response response) throws IOException {
				// A non-2xx status gets a fixed server error text. A 2xx body is parsed as JSON
				// whose integer code 0 means success.
				if (response.isSuccessful()) {
					String strState = response.body().string();
					try {
						JSONObject jsonA = new JSONObject(strState);

						// Example: {"code":3,"msg":"used"} sends message 1 with "used". A body
						// with no code or msg key, or one that is not JSON, throws and reaches the
						// catch below.
						if (jsonA.getInt("code") == 0) {

							resultHandler.sendEmptyMessage(0);
						} else {
							Bundle b = new Bundle();
							b.putString("errorMessage", jsonA.getString("msg"));

							Message msg = new Message();
							msg.what = 1;
							msg.setData(b);

							resultHandler.sendMessage(msg);
						}
					} catch (Exception e) {
						Bundle b = new Bundle();
						// The exception's own text becomes the message shown to the user.
						b.putString("errorMessage", e.toString());

						Message msg = new Message();
						msg.what = 1;
						msg.setData(b);

						resultHandler.sendMessage(msg);
					}

				} else {
					Bundle b = new Bundle();
					b.putString("errorMessage", "服务器错误！");

					Message msg = new Message();
					msg.what = 1;
					msg.setData(b);

					resultHandler.sendMessage(msg);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.button_Activation) {
			submitRedeemCode();
		} else if (v.getId() == R.id.button_Copy) {
			ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);

			// The clip is labelled "id" and holds the text of the register ID field.
			ClipData clip = ClipData.newPlainText("id", getTextById(R.id.editText_RegisterID));
			clipboard.setPrimaryClip(clip);

			clearText(getString(R.string.toast_copy_finish));
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Only a denial is handled here. On a grant nothing runs, and the scan waits for the next
		// tap.
		if (requestCode == 1234) {
			if (permissions.length > 0 && permissions[0].equals(Manifest.permission.CAMERA)) {
				if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
					MessageDialog messageDialog = new MessageDialog(this, R.string.string_permission_dialog_title,
									R.string.string_permission_dialog_message_camera,
									R.string.button_setting,
									R.string.button_cancel,
									false);

					messageDialog.setListener(new MessageDialog.OnButtonClickListener() {

						@Override
						public void onPositiveClick(View button, DialogInterface dialog, int id) {
							// Opens this app's system details page, where the user can turn the
							// camera permission on by hand.
							Uri packageURI = Uri.parse("package:" + getPackageName());
							Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
							startActivity(intent);
						}

						@Override
						public void onNegativeClick(View button, DialogInterface dialog, int id) {

							clearText(getString(R.string.toast_error_no_camera_permission));
						}
					});

					messageDialog.show();
				}
			}
		}
	}
}
