/*
 * Shows or collects the company contact details kept as one "+"-joined string in SystemConfig's
 * software contact remark. With no remark, the edit layout is shown and onCreate requests the
 * details from the server. With a remark, the display layout shows company, contact and telephone,
 * plus a QR bitmap built from the fourth part. Submissions and downloads go through
 * UploadResultCallback, which forwards each result code to resultHandler on the main thread; code
 * 2 reruns setupViews to re-read the remark. A ZXing scanner, gated by a camera check, can fill
 * the QR field.
 */
package com.melvilor.software;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.alpha.surpro.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.journeyapps.barcodescanner.BarcodeEncoder;
import com.melvilor.base.AppHelper;
import com.melvilor.base.CommonBaseActivity;
import com.melvilor.base.StringSplitter;
import com.melvilor.base.TextUtil;
import com.melvilor.base.widget.CustomActivityTitle;
import com.melvilor.base.widget.MessageDialog;
import com.melvilor.cloud.CompanyUploadTask;
import com.melvilor.cloud.FunctionType;
import com.melvilor.cloud.ShareDataUploadActivity;
import com.melvilor.setting.coordsystem.ScanActivity;
import com.melvilor.software.settings.SystemConfig;

import app.advert.MessageCode;
import app.device.link.ConnectListener;

import java.io.UnsupportedEncodingException;

public class CustomerServiceCenterActivity extends CommonBaseActivity {

    /**
     * Bitmap owned by this activity; it is recycled before each regeneration and in finish.
     */
    private Bitmap qrBitmap = null;


    /**
     * Returns true only if a camera exists and the CAMERA permission is granted. Otherwise it
     * shows a message or requests the permission with code 1234, which onRequestPermissionsResult
     * handles. The scan is not started, so the user taps again after granting.
     */
    private boolean checkCameraPermission() {
        if (Camera.getNumberOfCameras() == 0) {
            clearText(getString(R.string.toast_error_no_camera));
            return false;
        }

        if (ContextCompat.checkSelfPermission(CustomerServiceCenterActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(CustomerServiceCenterActivity.this, new String[]{Manifest.permission.CAMERA}, 1234);
            return false;
        }

        return true;
    }

    private void setupViews() {
        setClickListenerById(R.id.button_submit, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitCompanyInfo();
            }
        });

        setClickListenerById(R.id.button_QR_scan, new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (checkCameraPermission()) {
                    // Starts a scan in the app's ScanActivity with beep and torch off. Request
                    // code 0; the result is parsed in onActivityResult.
                    IntentIntegrator builder = new IntentIntegrator(CustomerServiceCenterActivity.this);
                    builder.setBeepEnabled(false);
                    builder.setCaptureActivity(ScanActivity.class);
                    builder.setRequestCode(0);
                    builder.setTorchEnabled(false);
                    builder.initiateScan();
                }
            }
        });

        String companyInfo = SystemConfig.getInstance().getSoftwareContactRemark();

        CustomActivityTitle customActivityTitle = (CustomActivityTitle) findViewById(R.id.customActivityTitle);
        customActivityTitle.setOnRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareCompanyInfo();
            }
        });

        // An empty remark means there is nothing stored yet, so the edit form shows and sharing is
        // disabled.
        if (companyInfo.isEmpty()) {
            setVisibilityById(R.id.linearLayout_Edit, View.VISIBLE);
            setVisibilityById(R.id.linearLayout_Display, View.GONE);

            customActivityTitle.setRightButtonEnable(false);
        } else {
            setVisibilityById(R.id.linearLayout_Edit, View.GONE);
            setVisibilityById(R.id.linearLayout_Display, View.VISIBLE);

            customActivityTitle.setRightButtonEnable(true);

            StringSplitter stringSplitter = new StringSplitter();
            // Splitting "C+P+T+Q" gives parts 0 company, 1 contact, 2 telephone and 3 QR text. A
            // '+' inside any field would split as well.
            stringSplitter.split(companyInfo, "\\+");

            // setupViews runs again on configuration changes and after result 2, so any previous
            // bitmap is released before a new one is made.
            if (null != qrBitmap) {
                qrBitmap.recycle();
                qrBitmap = null;
            }

            MultiFormatWriter writer = new MultiFormatWriter();
            try {
                // The UTF-8 bytes are read back as ISO-8859-1, one character per byte, so the QR
                // writer encodes the raw UTF-8 bytes. A two-byte character such as "é" becomes two
                // Latin-1 characters. The image is 512 by 512.
                BitMatrix bitMatrix = writer.encode(new String(stringSplitter.getString(3).getBytes("UTF-8"), "ISO-8859-1"), BarcodeFormat.QR_CODE,
                        512, 512);
                BarcodeEncoder barcodeEncoder = new BarcodeEncoder();
                qrBitmap = barcodeEncoder.createBitmap(bitMatrix);

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (WriterException e) {
                e.printStackTrace();
            } catch (Exception e) {
            }

            setTextById(R.id.textView_Company, stringSplitter.getString(0));
            setTextById(R.id.textView_Contact, "联系人：" + stringSplitter.getString(1));
            // An empty contact or telephone part hides its row instead of showing a bare label.
            if (stringSplitter.getString(1).isEmpty()) {
                setVisibilityById(R.id.textView_Contact, View.GONE);
            }
            setTextById(R.id.textView_Telephone, "联系电话：" + stringSplitter.getString(2));
            if (stringSplitter.getString(2).isEmpty()) {
                setVisibilityById(R.id.textView_Telephone, View.GONE);
            }

            if (null != qrBitmap) {
                ImageView imageView = (ImageView) findViewById(R.id.imageView_QR);
                imageView.setImageBitmap(qrBitmap);
            }

        }
    }

    private void submitCompanyInfo() {
        String strCompany = getTextById(R.id.edit_company);
        String strContact = getTextById(R.id.edit_contact);
        String strTelephone = getTextById(R.id.edit_telephone);
        String strQR = getTextById(R.id.edit_QR);

        // Needs a company or a contact, and a telephone or a QR link. Company "A" with only QR "x"
        // passes and joins to "A+++x".
        if (strCompany.isEmpty() && strContact.isEmpty()) {
            clearText("公司名和联系人不能同时为空！");
            return;
        }

        if (strTelephone.isEmpty() && strQR.isEmpty()) {
            clearText("联系电话和二维码链接不能同时为空！");
            return;
        }

        String companyInfo = TextUtil.format2("%s+%s+%s+%s", strCompany, strContact, strTelephone, strQR);

        UploadResultCallback uploadTask = new UploadResultCallback();

        uploadTask.setStatusListener(new ConnectListener() {

            @Override
            public void onResult(boolean isSucsess) {
                // Only failures are reported here, as message 0; other outcomes arrive through
                // onUploadResult.
                if (!isSucsess) {
                    resultHandler.sendEmptyMessage(0);
                }
            }

            @Override
            public void onConnectionLost() {

            }
        });

        uploadTask.sendCompanyUpload(companyInfo);
        // The waiting indicator stays until resultHandler receives a message.
        setWaitingVisible(true);
    }

    private void shareCompanyInfo() {
        // 调起分享界面
        Intent intent = new Intent();
        intent.setClass(this, ShareDataUploadActivity.class);
        intent.putExtra("ShareFunctionType", FunctionType.TYPE_FUNCTION_COMPANY_INFO.getCode());

        // 直接携带分享数据内容
        intent.putExtra("ShareContent", SystemConfig.getInstance().getSoftwareContactRemark());
        startActivity(intent);
    }

    @Override
    public void finish() {
        // Detaches the bitmap from the ImageView before recycling, so the view does not hold a
        // recycled bitmap.
        if (null != qrBitmap) {
            ImageView imageView = (ImageView) findViewById(R.id.imageView_QR);
            imageView.setImageBitmap(null);
            qrBitmap.recycle();
        }
        super.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Non-null contents means a scan result filled the QR field; any other result goes to
        // super.
        IntentResult intentResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        String contents = null != intentResult ? intentResult.getContents() : null;
        if (null != contents) {
            setTextById(R.id.edit_QR, contents);
            return;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Reapplies the locale, inflates the layout again and reruns setupViews so the new views
        // get their listeners and data.
        SystemConfig.getInstance().getLanguageType().applyLocale(this);
        setContentView(R.layout.activity_customer_service_center);

        setupViews();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_service_center);

        setupViews();

        // Requests a download only when no remark is stored. The message is the serial prefix and
        // the config code joined by '|'.
        if (SystemConfig.getInstance().getSoftwareContactRemark().isEmpty()) {
            UploadResultCallback uploadTask = new UploadResultCallback();

            uploadTask.sendMessage(MessageCode.CODE_MESS_COMPANY_DOWNLOAD,
                    TextUtil.format2("%s|%d", SoftwareAuthorization.getInstance().getSerialPrefix(),
                            AppHelper.getConfig().getCode()));
        }
    }

    @SuppressLint("HandlerLeak")
    private Handler resultHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // 0 means the connection failed, 1 the submit failed, and 2 success, which rebuilds
            // the views from the remark.
            switch (msg.what) {
                case 0:
                    clearTextById(R.string.string_prompt_connect_failed);
                    setWaitingVisible(false);
                    break;
                case 1:
                    clearText("提交失败！");
                    setWaitingVisible(false);
                    break;
                case 2:
                    setWaitingVisible(false);

                    setupViews();
                    break;
                default:
                    break;
            }

        }

    };

    /**
     * An inner class so it can reach resultHandler; UI work then runs on the main thread, where
     * the handler was created.
     */
    public class UploadResultCallback extends CompanyUploadTask {
        @Override
        protected void onUploadResult(int result) {
            resultHandler.sendEmptyMessage(result);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1234:
                // Handles only the camera request. A grant returns quietly; a denial offers a
                // dialog that opens this app's settings page, or a toast on cancel.
                if (permissions.length > 0) {
                    if (permissions[0].equals(Manifest.permission.CAMERA)) {
                        if (grantResults.length > 0
                                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                            return;
                        }
                        MessageDialog messageDialog = new MessageDialog(this, R.string.string_permission_dialog_title,
                                R.string.string_permission_dialog_message_camera, R.string.button_setting, R.string.button_cancel, false);
                        messageDialog.setListener(new MessageDialog.OnButtonClickListener() {
                            @Override
                            public void onPositiveClick(View v, DialogInterface dialog, int id) {
                                Uri packageUri = Uri.parse("package:" + getPackageName());
                                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageUri);
                                startActivity(intent);
                            }

                            @Override
                            public void onNegativeClick(View v, DialogInterface dialog, int id) {
                                clearText(getString(R.string.toast_error_no_camera_permission));
                            }
                        });
                        messageDialog.show();
                    }
                }
                break;

            default:
                break;
        }
    }
}
