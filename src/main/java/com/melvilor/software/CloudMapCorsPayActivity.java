/*
 * Shows renewal payment instructions: two URLs rendered as 512x512 QR code images and three
 * HTML-formatted prompts, two of them with tappable links. onCreate sets the layout and calls
 * initPaymentPrompts, which encodes each URL and fills the text views. The encoded bitmaps are
 * kept in fields so that a long press can write one to a cache file and offer it through the
 * system share chooser, and so that finish can detach and recycle them.
 */
package com.melvilor.software;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.alpha.surpro.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.journeyapps.barcodescanner.BarcodeEncoder;
import com.melvilor.base.CommonBaseActivity;
import com.melvilor.project.ProjectManager;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;

public class CloudMapCorsPayActivity extends CommonBaseActivity {
	
	/**
	 * Stay null when encoding fails; the save and finish methods check for null before using them.
	 */
	private Bitmap	qrBitmap1 = null;
	private Bitmap	qrBitmap2 = null;
	
	private void showFirstQrCode(String qr) {

		MultiFormatWriter writer = new MultiFormatWriter();
		try{
			// ZXing encodes a String as ISO-8859-1 by default, so this round trip places the UTF-8
			// bytes of the URL into the code unchanged.
			BitMatrix bitMatrix = writer.encode(new String(qr.getBytes("UTF-8"), "ISO-8859-1"), BarcodeFormat.QR_CODE, 512, 512);
			BarcodeEncoder  barcode = new BarcodeEncoder ();
			qrBitmap1 = barcode.createBitmap(bitMatrix); 
			
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} 
		catch (WriterException e){
			e.printStackTrace();
		}
		catch (Exception e) {
			
		}

		// The image, prompt and long-press share are set up only when a bitmap was produced.
		if (qrBitmap1 != null){
			ImageView imgView = (ImageView) findViewById(R.id.imageView_QR);
			if (imgView != null) {
				imgView.setImageBitmap(qrBitmap1);
				imgView.setVisibility(View.VISIBLE);
				setVisibilityById(R.id.textView_Prompt, View.VISIBLE);
			}			
			
			
			imgView.setOnLongClickListener(new View.OnLongClickListener() {
				
				@Override
	            public boolean onLongClick(View v) {

	                // Long press writes the bitmap to a cache file, wraps it in a shareable Uri
	                // and opens the chooser; returning false leaves the long click unconsumed.
	                Intent shareIntent = new Intent();
	                shareIntent.setType("image/*");
	                shareIntent.setAction(Intent.ACTION_SEND);
	                shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	                shareIntent.putExtra(Intent.EXTRA_STREAM, getShareUri(CloudMapCorsPayActivity.this, new File(saveFirstQrToFile())));
	                startActivity(Intent.createChooser(shareIntent, getTitle()));
	                return false;
	            }
	        });
		}
	
	}
	
	/**
	 * Same steps as showFirstQrCode, but for the second bitmap field and image view.
	 */
	private void showSecondQrCode(String qr) {

		MultiFormatWriter writer = new MultiFormatWriter();
		try{
			BitMatrix bitMatrix = writer.encode(new String(qr.getBytes("UTF-8"), "ISO-8859-1"), BarcodeFormat.QR_CODE, 512, 512);
			BarcodeEncoder  barcode = new BarcodeEncoder ();
			qrBitmap2 = barcode.createBitmap(bitMatrix); 
			
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} 
		catch (WriterException e){
			e.printStackTrace();
		}
		catch (Exception e) {
			
		}

		if (qrBitmap2 != null){
			ImageView imgView = (ImageView) findViewById(R.id.imageView_QR2);
			if (imgView != null) {
				imgView.setImageBitmap(qrBitmap2);
				imgView.setVisibility(View.VISIBLE);
				setVisibilityById(R.id.textView_Prompt, View.VISIBLE);
			}			
			
			
			imgView.setOnLongClickListener(new View.OnLongClickListener() {
				
				@Override
	            public boolean onLongClick(View v) {

	                Intent shareIntent = new Intent();
	                shareIntent.setType("image/*");
	                shareIntent.setAction(Intent.ACTION_SEND);
	                shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	                shareIntent.putExtra(Intent.EXTRA_STREAM, getShareUri(CloudMapCorsPayActivity.this, new File(saveSecondQrToFile())));
	                startActivity(Intent.createChooser(shareIntent, getTitle()));
	                return false;
	            }
	        });
		}
	
	}
	
	/**
	 * Fills the screen in layout order: first QR code, a bold heading, a linked instruction,
	 * second QR code, then a third link.
	 */
	private void initPaymentPrompts() {
		
		String qr1 = "https://mall.sncors.com/pagesOther/scanSN/scanSN";
		showFirstQrCode(qr1);
		
		TextView secondStore =((TextView)this.findViewById(R.id.textView_Prompt1));
		secondStore.setText(Html.fromHtml("<b>首次续费必须使用<font color=\"red\">微信</font>扫描<br>快速续费的两种方法：<b>\r\n"));

		//续费方式二点击链接进行跳转
		TextView starTextView = (TextView)this.findViewById(R.id.textView_Prompt2);
		String strPrompt2 = "一、打开微信扫一扫上图二维码，输入RTK主机头下方T开头的SN号，选择对应的续费时长支付后续费即成功。<br>"
							+ "二、<a href = \"https://mall.sncors.com/pagesOther/scanSN/scanSN\">点击此处续费</a>，跳转到续费商场，输入RTK主机头下方T开头的SN号，选择对应的续费时长支付后续费即成功。";
		starTextView.setText(Html.fromHtml(strPrompt2));
        //设置TextView可点击
		starTextView.setMovementMethod(LinkMovementMethod.getInstance());
		//第三张地址二维码扫描跳转显示
		String qr2 = "https://store.sncors.com/pagesOther/scanSN/scanSN";
		showSecondQrCode(qr2);
		
		TextView textView3 = (TextView)this.findViewById(R.id.textView_Prompt3);
		String strPrompt3 = "续费方式三：<a href = \"https://store.sncors.com/pagesOther/scanSN/scanSN\">点击此处续费</a>"; 
		textView3.setText(Html.fromHtml(strPrompt3));
		textView3.setMovementMethod(LinkMovementMethod.getInstance());
	}
	
	/**
	 * Returns "" when no bitmap exists; otherwise writes a JPEG at quality 100 and returns the
	 * path even if the write failed.
	 */
	private String saveFirstQrToFile() {
		if (null == qrBitmap1) {
			return "";
		}
		
		// Both save methods use this same hidden file name, so each share overwrites the
		// previously shared image.
		String strFileName = String.format("%s/.share_data_temp", ProjectManager.getInstance().getCachePath());
		
		File xFile = new File(strFileName);
		if (xFile.exists()) {
			xFile.delete();
		}

		try (BufferedOutputStream xOutputStream = new BufferedOutputStream(new FileOutputStream(xFile))) {
			qrBitmap1.compress(Bitmap.CompressFormat.JPEG, 100, xOutputStream);
			xOutputStream.flush();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return strFileName;
	}
	
	private String saveSecondQrToFile() {
		if (null == qrBitmap2) {
			return "";
		}
		
		String strFileName = String.format("%s/.share_data_temp", ProjectManager.getInstance().getCachePath());
		
		File xFile = new File(strFileName);
		if (xFile.exists()) {
			xFile.delete();
		}

		try (BufferedOutputStream xOutputStream = new BufferedOutputStream(new FileOutputStream(xFile))) {
			qrBitmap2.compress(Bitmap.CompressFormat.JPEG, 100, xOutputStream);
			xOutputStream.flush();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return strFileName;
	}
	
    /**
     * 根据文件获取Uri
     *
     * @param context 上下文
     * @param file    文件
     * @return Uri
     */
	public static Uri getShareUri(Context context, File file) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return FileProvider.getUriForFile(context, context.getApplicationInfo().packageName, file);
        }
        return Uri.fromFile(file);
    }
	
	@Override
	public void finish() {
		// Hides the waiting indicator before the screen closes.
		setWaitingVisible(false);
		
		ImageView imgView1 = (ImageView) findViewById(R.id.imageView_QR);
		if (imgView1 != null) {
			// Each image view is detached from its bitmap before the bitmap is recycled, since
			// drawing a recycled bitmap throws.
			imgView1.setImageDrawable(null);
		}
		if (null != qrBitmap1) {
			qrBitmap1.recycle();
		}
		
		ImageView imgView2 = (ImageView) findViewById(R.id.imageView_QR2);
		if (imgView2 != null) {
			imgView2.setImageDrawable(null);
		}
		if (null != qrBitmap2) {
			qrBitmap2.recycle();
		}
		
		super.finish();
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);

	    // The layout must be set before initPaymentPrompts looks up its views.
	    setContentView(R.layout.activity_cloud_map_cors_pay);
	    
	    initPaymentPrompts();
    }
}
