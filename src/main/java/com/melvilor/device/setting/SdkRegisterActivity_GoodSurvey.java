/*
 * Lets the user enter an activation code, by typing it or scanning it with the camera, and pass it
 * to TiltLaserMethod.setActivateCode. The library callback packs its result into a Message, and
 * activateHandler then either closes the screen on success or shows a prompt for the failure
 * reason. Scanning first goes through checkCameraAvailable. When that check has to ask for camera
 * permission, the scan does not start, and onRequestPermissionsResult only deals with a denial, so
 * after granting the user taps scan again.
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
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.alpha.surpro.R;
import com.goodsurvey.tiltlaserlibrary.TiltLaserMethod;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.melvilor.base.AppHelper;
import com.melvilor.base.CommonBaseActivity;
import com.melvilor.base.widget.CustomLabelLayout;
import com.melvilor.base.widget.MessageDialog;
import com.melvilor.setting.coordsystem.ScanActivity;

public class SdkRegisterActivity_GoodSurvey extends CommonBaseActivity implements View.OnClickListener {
    /**
     * Returns true only when the device has a camera and the permission is already granted. With
     * no camera it shows a toast, and without permission it starts the request; both return false,
     * so the caller skips the scan on this tap.
     */
    private boolean checkCameraAvailable() {
        if(Camera.getNumberOfCameras() == 0) {
            clearText(getString(R.string.toast_error_no_camera));
            return false;
        }

        if(ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // The request code 1234 must match the check in onRequestPermissionsResult, or the
            // denial dialog will not be shown.
            ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.CAMERA}, 1234);
            return false;
        }

        return true;
    }

    private void setupListeners() {
        setClickListenerById(R.id.button_Activation, this);

        CustomLabelLayout linearLayoutCode = findViewById(R.id.linearLayout_Code);
        linearLayoutCode.setOnRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(checkCameraAvailable()) {
                    // The ZXing integrator starts ScanActivity for a result, using camera 0, no
                    // beep and an unlocked orientation. The scanned text comes back through
                    // onActivityResult.
                    IntentIntegrator intentIntegrator = new IntentIntegrator(SdkRegisterActivity_GoodSurvey.this);
                    intentIntegrator.setOrientationLocked(false);
                    intentIntegrator.setCaptureActivity(ScanActivity.class);
                    intentIntegrator.setCameraId(0);
                    intentIntegrator.setBeepEnabled(false);
                    intentIntegrator.initiateScan();
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sdk_register_goodsurvey);

        setupListeners();
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.button_Activation) {
            startActivation();
        }
    }

    /**
     * Reads the code box; an empty code shows a prompt and returns without calling the library.
     */
    private void startActivation()
    {
        String code = getTextById(R.id.edit_auth_code);
        if (code.isEmpty()) {
            clearTextById(R.string.string_prompt_registration_code_null);
            return;
        }

        // The callback copies its two values into a Bundle under the keys "success" and "error",
        // which are the keys activateHandler reads. Sending the Message hands the work to
        // activateHandler's thread, so finish() and the prompts do not run inside the callback.
        TiltLaserMethod.setActivateCode(AppHelper.currentActivity, code, new TiltLaserMethod.ActivateCallback() {
            @Override
            public void callback(boolean success, String reason) {
                Bundle bundle = new Bundle();
                bundle.putBoolean("success", success);
                bundle.putString("error", reason);
                Message message = new Message();
                message.what = 0;
                message.setData(bundle);
                activateHandler.sendMessage(message);
            }
        });
    }

    /**
     * A no-argument Handler binds to the Looper of the thread that builds the activity. It handles
     * only what 0. On success it closes the screen; otherwise a reason of "1" or "2" gets a fixed
     * message, and any other reason is added to a general failure message.
     */
    private Handler activateHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    boolean success = msg.getData().getBoolean("success");
                    if (success) {
                        finish();
                    }
                    else {
                        String error = msg.getData().getString("error");
                        if (error.equals("1")) {
                            AppHelper.showPrompt("Invalid activation code!");
                        }
                        else if (error.equals("2")) {
                            AppHelper.showPrompt("The activation code has already been used!");
                        }
                        else {
                            AppHelper.showPrompt("Activation failed -- " + error);
                        }
                    }

                    break;
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // parseActivityResult returns null for results that did not come from the scanner. A scan
        // with contents fills the code box and returns early; a cancelled scan or any other result
        // goes on to super.
        IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        if(scanResult != null && scanResult.getContents() !=null) {
            setTextById(R.id.edit_auth_code, scanResult.getContents());
            return;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only the camera request is handled here. A grant needs no action because the user taps
        // scan again. A denial opens a dialog whose positive button opens this package's
        // app-details settings page and whose negative button shows a toast.
        if (requestCode == 1234) {
            if ((permissions.length > 0) && permissions[0].equals(Manifest.permission.CAMERA)) {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Camera permission granted, nothing more to do
                } else {
                    MessageDialog dialog = new MessageDialog(this, R.string.string_permission_dialog_title, R.string.string_permission_dialog_message_camera,
                            R.string.button_setting, R.string.button_cancel, false);
                    dialog.setListener(new MessageDialog.OnButtonClickListener() {
                        @Override
                        public void onPositiveClick(View buttonView, DialogInterface dialog, int which) {
                            Uri packageURI = Uri.parse("package:" + getPackageName());
                            Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
                            startActivity(intent);
                        }

                        @Override
                        public void onNegativeClick(View buttonView, DialogInterface dialog, int which) {
                            clearText(getString(R.string.toast_error_no_camera_permission));

                        }
                    });
                    dialog.show();
                }
                return;
            }
        }
    }
}
