/*
 * Shows a QR code built from a text result that arrives as a TextEvent, polling PilingManager for
 * it while waiting. onCreate shows a waiting indicator and starts a once-per-second handler loop
 * (message 1). On ticks 0 and 5 the loop calls requestData. When retryCount reaches 10 it stops
 * with a failure prompt, roughly nine seconds in. onEventMainThread sets retryCount to -1, which
 * stops the loop, and posts message 2 carrying the text. Handling message 2 encodes the text into
 * a 512×512 bitmap and shows it. finish cancels pending messages and recycles the bitmap.
 */
package com.melvilor.software;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import com.alpha.surpro.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.journeyapps.barcodescanner.BarcodeEncoder;
import com.melvilor.base.CommonEventBaseActivity;
import com.melvilor.survey.piling.PilingManager;

import app.event.TextEvent;

import java.io.UnsupportedEncodingException;

public class SunNavSimPayActivity extends CommonEventBaseActivity
{

	/**
	 * Non-null means the code is already drawn; showQrCode then returns early, so a second event
	 * cannot replace it.
	 */
	private Bitmap	qrBitmap	= null;
	/**
	 * Counts polling ticks from 0; -1 marks that a result arrived and makes the next tick skip all
	 * work.
	 */
	private int retryCount  = 0 ;

	@SuppressLint("HandlerLeak")
	private Handler	handler						= new Handler()
												{
													@Override
													public void handleMessage(Message msg)
													{
														switch (msg.what)
														{
														case 1:

															if (retryCount >= 0)
															{
																if ((retryCount % 5) == 0 && PilingManager.getInstance() !=null)
																{
																	PilingManager.getInstance().requestData();
																}

																++retryCount;
																if (retryCount >= 10)
																{		
																	clearTextById(R.string.string_prompt_message_get_failed);
													
																	setWaitingVisible(false);
																	return;
																}

																handler.sendEmptyMessageDelayed(1, 1000);
															}

															break;

														case 2:
														{
															Bundle b = msg.getData();
															String pairKey = b.getString("Result");

															showQrCode(pairKey);

															setWaitingVisible(false);

														}
															break;
														}
													}
												};

	
	private void showQrCode(String pairKey)
	{
		if (qrBitmap != null)
		{
			return;
		}

		MultiFormatWriter qrCodeWriter = new MultiFormatWriter();
		String joinUrl;
		try
		{
			// Re-reading the UTF-8 bytes as ISO-8859-1 gives one char per byte, so the encoder's
			// default Latin-1 output writes the original UTF-8 bytes.
			joinUrl = new String(pairKey.getBytes("UTF-8"), "ISO-8859-1");

			BitMatrix bitMatrix = qrCodeWriter.encode(joinUrl, BarcodeFormat.QR_CODE, 512, 512);

			// 2、将2维码内容画在bitmap中
			qrBitmap = new BarcodeEncoder().createBitmap(bitMatrix);
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
		catch (WriterException e)
		{
			e.printStackTrace();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			clearTextById(R.string.string_prompt_message_get_failed);
		}

		// 3、将bitmap设置到ImageView中
		if (qrBitmap != null)
		{
			ImageView imageViewQR = findViewById(R.id.imageView_QR);
			imageViewQR.setImageBitmap(qrBitmap);
			imageViewQR.setVisibility(View.VISIBLE);

			setVisibilityById(R.id.textView_Prompt, View.VISIBLE);
		}
	}

	private void setupListeners()
	{
		setClickListenerById(R.id.button_OK, new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				finish();
			}
		});

	}

	@Override
	public void finish()
	{
		setWaitingVisible(false);

		// Drops any pending tick so the loop cannot call requestData or touch views after the
		// screen closes.
		handler.removeCallbacksAndMessages(null);

		if (qrBitmap != null)
		{
			ImageView imageViewQR = findViewById(R.id.imageView_QR);
			if (imageViewQR != null)
			{
				// The image is detached before recycle so the view never draws a recycled bitmap.
				imageViewQR.setImageDrawable(null);
			}
			qrBitmap.recycle();
			qrBitmap = null;
		}

		super.finish();

	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_sunnav_sim_pay);

		setupListeners();

		setWaitingVisible(true);

		// The first tick runs at once with retryCount 0, so the first request goes out without
		// delay.
		handler.sendEmptyMessage(1);
	}

	public void onEventMainThread(TextEvent event)
	{
		// A null event is ignored and the polling loop keeps running.
		if (event == null)
		{
			return;
		}

		retryCount  = -1 ;

		Message msg = new Message();
		msg.what = 2;
		Bundle bundle = new Bundle();
		bundle.putString("Result", event.getText());
		msg.setData(bundle);

		if (handler != null)
		{
			handler.sendMessage(msg);
		}
	}

}
