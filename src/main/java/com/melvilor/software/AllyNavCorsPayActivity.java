/*
 * Shows a renewal screen with a payment QR code. onCreate builds a payment URL from a clock-based
 * trade number, a fixed amount and term, and the device code from AllyNavNtripClient.
 * generateQrCode renders the URL into the bitmap held in qrBitmap. finish detaches that bitmap
 * from its ImageView and then frees it.
 */
package com.melvilor.software;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;

import com.alpha.surpro.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.journeyapps.barcodescanner.BarcodeEncoder;
import com.melvilor.base.CommonBaseActivity;
import com.melvilor.base.TextUtil;
import com.melvilor.device.ntrip.AllyNavNtripClient;

import java.io.UnsupportedEncodingException;

public class AllyNavCorsPayActivity extends CommonBaseActivity {
    private Bitmap qrBitmap = null;

    private void generateQrCode(String url) {
        // The bitmap is built only once; later calls keep the existing one.
        if (qrBitmap != null) {
            return;
        }

        MultiFormatWriter qrCodeWriter = new MultiFormatWriter();

        BitMatrix matrix = null;
        try {
            // CODE_128 ， QR_CODE
            matrix = qrCodeWriter.encode(new String(url.getBytes("UTF-8"), "ISO-8859-1"), BarcodeFormat.QR_CODE, 512, 512);
            qrBitmap = new BarcodeEncoder().createBitmap(matrix);
        }
        catch (UnsupportedEncodingException es) {
            es.printStackTrace();
        }
        catch (WriterException es) {
            es.printStackTrace();
        }
        catch (Exception es) {
        }

        // If encoding failed, qrBitmap stays null and the image and prompt keep their layout
        // visibility.
        if (qrBitmap != null) {
            ImageView imageView = (ImageView) findViewById(R.id.imageView_QR);
            imageView.setImageBitmap(qrBitmap); // 设置Bitmap
            imageView.setVisibility(View.VISIBLE);

            setVisibilityById(R.id.textView_Prompt, View.VISIBLE);
        }
    }

    private void bindOkButton() {
        setClickListenerById(R.id.button_OK, new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void finish() {
        setWaitingVisible(false);

        if (qrBitmap != null) {
            ((ImageView) findViewById(R.id.imageView_QR)).setImageDrawable(null);
            qrBitmap.recycle();
            qrBitmap = null;
        }

        super.finish();
    }

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_sunnav_sim_pay);
        setTitleText("帐号续费");

        setVisibilityById(R.id.textView_Pay, View.VISIBLE);


        bindOkButton();

        // Generate QR
        String tradeNo = String.valueOf(System.currentTimeMillis());

        int orderYears = 1; // years
        int orderAmount = 400;

        // The trade number is the last 8 digits of the millisecond clock, e.g. 1234567890123 gives
        // 67890123; the amount and years are fixed at 400 and 1.
        String url = TextUtil.format2(
                "https://pay.vendor.example/Qrcode.php?TradeNo=%s&Amount=%d&OrderName=流量费包一年&SN=%s&Years=%d&Platform=cht_six",
                tradeNo.length() > 8 ? tradeNo.substring(tradeNo.length() - 8) : tradeNo,
                orderAmount,
                AllyNavNtripClient.getDeviceCode(),
                orderYears);

        generateQrCode(url);
    }
}
