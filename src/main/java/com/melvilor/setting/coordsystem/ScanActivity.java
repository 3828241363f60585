/*
 * Scans a QR code with the ZXing capture screen and adds a title bar whose buttons go back or pick
 * an image from the gallery. A picked image's URI is turned into a file path and decoded by
 * QrCodeHelper. A successful decode is returned to the caller with RESULT_OK as SCAN_RESULT text,
 * format and raw bytes before the screen finishes. On a device without a camera the gallery opens
 * at once, and a cancelled or unresolvable pick closes the screen. Orientation, locale and
 * full-screen mode come from SystemConfig, and the static paused flag on CommonBaseActivity tracks
 * this screen's pause and resume.
 */
package com.melvilor.setting.coordsystem;

import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.alpha.surpro.R;
import com.google.zxing.Result;
import com.journeyapps.barcodescanner.CaptureActivity;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.melvilor.base.AppHelper;
import com.melvilor.base.CommonBaseActivity;
import com.melvilor.software.settings.SystemConfig;
import com.melvilor.tools.QrCodeHelper;

/**
 * 二维码扫描页面
 */
public class ScanActivity extends CaptureActivity implements View.OnClickListener {
    /**
     * Returns the DATA column of the first row, or null when there is no cursor, no rows or no
     * DATA column.
     */
    private String queryImagePath(Uri contentUri, String strSelection) {
        String strImagPath = null;
        Cursor cursor = this.getContentResolver().query(contentUri, null, strSelection, null, null);
        if (cursor != null) {
            int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            if (cursor.moveToFirst() && columnIndex >= 0) {
                strImagPath = cursor.getString(columnIndex);
            }
            // The cursor is closed whether or not a row was read.
            cursor.close();
        }

        return strImagPath;
    }

    private String resolveImagePath(Intent data) {
        Uri uri = data.getData();
        String strImagPath = null;

        // Three URI shapes are handled; any other leaves the path null, which the caller treats as
        // a failed pick.
        if (DocumentsContract.isDocumentUri(this, uri)) {
            // 如果是document类型的Uri，则通过document id处理
            String docId = DocumentsContract.getDocumentId(uri);

            if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
                // A media document id has the form type:number, for example image:42, which yields
                // the selection _id=42 against the external images table.
                String id = docId.split(":")[1]; // 解析出数字格式的id
                String selection = MediaStore.Images.Media._ID + "=" + id;

                strImagPath = queryImagePath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, selection);

            } else if ("com.android.providers.downloads.documents".equals(uri.getAuthority())) {
                try {
                    Uri contentUri =
                            ContentUris.withAppendedId(Uri.parse("content://downloads//public_downloads"), Long.valueOf(docId));
                    strImagPath = queryImagePath(contentUri, null);
                } catch (NumberFormatException e) {
                    // A non-numeric document id leaves the path null.
                }
            }

        } else if ("content".equalsIgnoreCase(uri.getScheme())) {
            // 如果是content类型的Uri，则使用普通方式处理
            strImagPath = queryImagePath(uri, null);
        } else if ("file".equalsIgnoreCase(uri.getScheme())) {
            // 如果是file类型的Uri，直接获取图片路径即可
            strImagPath = uri.getPath();
        }

        return strImagPath;
    }

    private void setScanResult(Result result) {
        Intent intent = new Intent();
        intent.putExtra("SCAN_RESULT", result.getText());
        // BarcodeFormat is an enum, so it travels as a Serializable extra.
        intent.putExtra("SCAN_RESULT_FORMAT", result.getBarcodeFormat());
        intent.putExtra("SCAN_RESULT_BYTES", result.getRawBytes());
        setResult(RESULT_OK, intent);
    }

    private void pickImageFromGallery() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_PICK);

        // 打开本地图片获取
        intent.setType("image/*");
        // The Import button's view id doubles as the request code that onActivityResult matches.
        startActivityForResult(intent, R.id.button_Import);
    }

    protected void applyScreenSettings() {
        setRequestedOrientation(SystemConfig.getInstance().getOrientationScreen());
        SystemConfig.getInstance().getLanguageType().applyLocale(this);
        if (SystemConfig.getInstance().isFullScreen()) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // These settings are applied before super.onCreate so that orientation, locale and
        // full-screen flags are in place before the capture layout is created.
        this.applyScreenSettings();

        super.onCreate(savedInstanceState);

        // The scanner view can only be found after super.onCreate has set the capture layout.
        DecoratedBarcodeView barcodeScannerView = (DecoratedBarcodeView) findViewById(R.id.zxing_barcode_scanner);
        // With a null parent the attach flag has no effect, so the title bar comes back unattached
        // and is then added to the scanner view.
        View layoutScanTitle = LayoutInflater.from(this).inflate(R.layout.layout_qr_scan_title, null, true);
        layoutScanTitle.findViewById(R.id.button_Back).setOnClickListener(this);
        layoutScanTitle.findViewById(R.id.button_Select).setOnClickListener(this);
        barcodeScannerView.addView(layoutScanTitle);

        if (Camera.getNumberOfCameras() <= 0) {
            // 没有摄像头时直接从图片中解析
            pickImageFromGallery();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // No data means the pick was cancelled. With a camera the scanner keeps running; without
        // one there is nothing left to do, so the screen closes.
        if (null == data) {
            if (Camera.getNumberOfCameras() <= 0) {
                finish();
            }
            return;
        }

        if (requestCode == R.id.button_Import) {
            String strImagPath = resolveImagePath(data);

            if (null == strImagPath || strImagPath.isEmpty()) {
                if (Camera.getNumberOfCameras() <= 0) {
                    finish();
                }
                return;
            }

            // A non-empty path is decoded from the image file. Success returns the result at once
            // and ends the screen.
            Result result = QrCodeHelper.getInstance().decodeImageFile(strImagPath);

            if (null != result) {
                setScanResult(result);

                finish();
                return;
            }

            // After a failed decode the screen stays open with a message, unlike the
            // unresolved-path case, which closes it when there is no camera.
            AppHelper.showToast(AppHelper.getStringById(R.string.string_prompt_scan_code_failed));
        } else if (requestCode == R.id.button_Export) {
            // This branch decodes a Bitmap carried in the data extra under the Export button's id
            // as request code. A missing bundle or a failed decode falls through to the
            // superclass.
            Bundle bundle = data.getExtras();
            if (bundle != null) {
                Bitmap bitmap = (Bitmap) bundle.getParcelable("data");

                Result result = QrCodeHelper.getInstance().decodeBitmap(bitmap);

                if (result != null) {
                    setScanResult(result);

                    finish();
                    return;
                }
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.button_Back) {
            finish();
        } else if (view.getId() == R.id.button_Select) {
            pickImageFromGallery();
        }
    }

    @Override
    protected void onPause() {
        // The shared static flag is updated before calling through to the superclass, and onResume
        // clears it the same way.
        CommonBaseActivity.paused = true;
        super.onPause();
    }

    @Override
    protected void onResume() {
        CommonBaseActivity.paused = false;
        super.onResume();
    }
}
