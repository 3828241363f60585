/*
 * Shows the activation code from the "ActivationCode" extra as text and as a 512×512 QR image.
 * Long-pressing the image shares it, and tapping OK copies the code to the clipboard and closes
 * the screen. The bitmap is built once in initViews and kept in qrBitmap. The share path writes it
 * to a temp file under the project data path and wraps that file in a URI through getShareUri, and
 * finish recycles the bitmap.
 */
package com.melvilor.software;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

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

public class RegisterTransOutResultActivity extends CommonBaseActivity implements View.OnClickListener{

	private Bitmap qrBitmap = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_transout_result);
		
		initViews();
	}
	
	private void initViews(){
		setClickListenerById(R.id.button_GiveUp, this);
		setClickListenerById(R.id.button_OK, this);
		
		String strActivateCode = getIntent().getStringExtra("ActivationCode");
		setTextById(R.id.textView_Code, strActivateCode);
		
		MultiFormatWriter qr = new MultiFormatWriter();
		try {
			// The code is wrapped in asterisks ("ABC" becomes "*ABC*"), which
			// SoftwareActivateActivity strips after scanning; re-reading the UTF-8 bytes as
			// ISO-8859-1 turns each byte into exactly one character.
			BitMatrix nBitMatrix = qr.encode(new String(("*" + strActivateCode + "*").getBytes("UTF-8"), "ISO-8859-1"), BarcodeFormat.QR_CODE, 512, 512);
			BarcodeEncoder barcodeEncoder = new BarcodeEncoder();
			qrBitmap = barcodeEncoder.createBitmap(nBitMatrix);
		} catch (UnsupportedEncodingException e2) {
			e2.printStackTrace();
		} catch (WriterException nWriterException) {
			nWriterException.printStackTrace();
		}
		catch (Exception e) {
		}
		
		// qrBitmap stays null if encoding threw, so the image view is left empty and a long-press
		// does nothing.
		if (null != qrBitmap) {
			((ImageView) findViewById(R.id.imageView_QR)).setImageBitmap(qrBitmap);
		}
		
		((ImageView) findViewById(R.id.imageView_QR)).setOnLongClickListener(new View.OnLongClickListener() {
		    @Override
			public boolean onLongClick(View v) {
		    	if (null == qrBitmap) {
					return false;
		    	}
		    	Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("image/*");
				intent.setAction(Intent.ACTION_SEND);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// Each long-press rewrites the same temp file from the current bitmap before the
				// chooser opens.
				intent.putExtra(Intent.EXTRA_STREAM, getShareUri(RegisterTransOutResultActivity.this, new File(saveQrCodeToTempFile())));
				startActivity(Intent.createChooser(intent, getTitle()));
		        return false;
		    }
		});
	}

	private String saveQrCodeToTempFile() {
		if (null == qrBitmap) {
			return "";
		}

		// One fixed file name is reused, so any earlier image there is deleted and replaced.
		String strPhotoFullPath = String.format("%s/.register_code_temp", ProjectManager.getInstance().getDataPath());
		File fileFlowImage = new File(strPhotoFullPath);
		if (fileFlowImage.exists()) {
			fileFlowImage.delete();
		}
		try {
			BufferedOutputStream outputStream = new BufferedOutputStream(new FileOutputStream(fileFlowImage));
			
			// Written as JPEG at quality 100; the path is returned even if writing failed.
			qrBitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
			outputStream.flush();
			outputStream.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return strPhotoFullPath;
	}

	public static Uri getShareUri(Context context, File postFile) {
		// From Android N, file URIs can't be handed to other apps, so a FileProvider content URI
		// is used; this needs a provider whose authority equals the package name.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
		    return FileProvider.getUriForFile(context, context.getApplicationInfo().packageName, postFile);
		}
		else{
		    return Uri.fromFile(postFile);
		}
	}

	@Override
	public void finish() {
		// The drawable is cleared before recycle so the view never draws a recycled bitmap.
		if (null != qrBitmap) {
			((ImageView) findViewById(R.id.imageView_QR)).setImageDrawable(null);
			qrBitmap.recycle();
		}

		super.finish();
	}
	
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.button_OK) {
			ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
			ClipData data = ClipData.newPlainText("id", getTextById(R.id.textView_Code)); 
			cmb.setPrimaryClip(data);
			
			clearText(getString(R.string.toast_copy_finish));
			
			finish();
		}
	}
	
	
}
