/*
 * Shows a dialog-style screen where the user enters a numeric download code, then looks that code
 * up on a cloud server and hands the file details back to the caller. Pressing OK with at least
 * four characters shows the waiting indicator and calls requestDownloadInfo. That method queues an
 * OkHttp request off the main thread, and its callback posts a Message to messageHandler: what 1
 * carries the response body and what 2 carries error text. The handler then either reports an
 * invalid code or returns the file fields as result extras and finishes. savedLayoutParams holds
 * the window attributes from before the dialog was widened, and onDestroy puts them back.
 */
package com.melvilor.cloud;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import com.alpha.surpro.R;
import com.melvilor.base.CommonBaseActivity;
import com.melvilor.base.widget.CustomDownloadCodeInputView;
import com.melvilor.software.settings.SystemConfig;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public class InputDownloadCodeActivity  extends CommonBaseActivity implements View.OnClickListener
{
	private WindowManager.LayoutParams savedLayoutParams = null;
	
	private void requestDownloadInfo(String codeId)
	{
		String uri = String.format("https://cloud.vendor.example/api/cloud/info/get_by_id/%s", codeId);
		// A custom cloud server address ("host:port", as used by the share client) replaces the
		// default host.
		String strServerAddress = SystemConfig.getInstance().getActiveCloudServerAddress();
		// An empty address keeps the default HTTPS URL. A non-empty one replaces the whole URL,
		// including the scheme.
		if (strServerAddress.length() > 0)
		{
			uri = String.format("http://%s/api/cloud/info/get_by_id/%s", strServerAddress, codeId);
		}
		
		final Request request = new Request.Builder().url(uri).build();
		final Call downloadcall = new OkHttpClient().newCall(request);

		downloadcall.enqueue(new Callback() {  
              

			@Override  
			public void onFailure(Call call, IOException e) {
				Bundle bundle = new Bundle();
				bundle.putString("errorMessage", 
									getString(R.string.string_prompt_connect_server_overtime));
				
				Message message = new Message();  
				message.what = 2;  
				message.setData(bundle);
				messageHandler.sendMessage(message);
			}
              
			@Override  
			public void onResponse(Call call, Response response) throws IOException {
				// In OkHttp, isSuccessful means a 2xx status. string() reads the whole body, which
				// must happen here on the background thread.
				if (response.isSuccessful())
				{
					String data = response.body().string();
					
					Bundle bundle = new Bundle();
					bundle.putString("Message", data);	

					Message message = new Message();  
					message.what = 1;  
					message.setData(bundle);
					messageHandler.sendMessage(message);
				}
				else
				{
					Bundle bundle = new Bundle();
					bundle.putString("errorMessage", 
										getString(R.string.SYS_GPRS_CONNECT_ERROR));
					// The body is never read on this branch, so the response is closed explicitly.
					response.close();
					
					Message message = new Message();  
					message.what = 2;  
					message.setData(bundle);
					messageHandler.sendMessage(message);	            	
				}
			}  
		});		
	}
	
	/**
	 * The no-argument Handler binds to the looper of the thread that creates the activity, the
	 * main thread, so handleMessage can update views.
	 */
	@SuppressLint("HandlerLeak")
	private Handler messageHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1: { //  http Get request finish.
				setWaitingVisible(false);
				
				try {
					String data = msg.getData().getString("Message");
					// Malformed JSON throws here. The catch block then shows the exception text
					// instead of returning a result.
					JSONObject jsonObject = new JSONObject(data);     

				 	// The code counts as invalid only when all three fields are null or absent. If
				 	// any one is present, the other two are read with getString, which throws for
				 	// an absent key and lands in the catch.
				 	if(jsonObject.isNull("realname") && jsonObject.isNull("name") && jsonObject.isNull("suffix"))
				 	{
				 		clearTextById(R.string.string_share_code_no_vaild);						
				 	}
				 	else
				 	{
				 		Intent returnIntent = new Intent();
				        returnIntent.putExtra("realname", jsonObject.getString("realname"));
				        returnIntent.putExtra("suffix", jsonObject.getString("suffix"));
				        returnIntent.putExtra("name", jsonObject.getString("name"));
				        // time is optional, so a null or absent value becomes an empty string.
				        returnIntent.putExtra("time", jsonObject.isNull("time") ? "" : jsonObject.getString("time"));
				        
				        // The caller receives result code 998 with the four extras.
				        setResult(998, returnIntent);   
				        finish();
				 	}
				}
				catch(Exception e)
				{
					clearText(e.toString());
				}
				
				break;
			}
			case 2: // http request failed.
			{
				String errorMessage = msg.getData().getString("errorMessage");
				clearText(errorMessage);
				
				setWaitingVisible(false);
				break;				
			}
			}
		}
	};	
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_input_download_code);
		 
		initViews();
	}
	
	@Override
	public  void onConfigurationChanged(Configuration newConfig) 
	{
		super.onConfigurationChanged(newConfig);
		
		SystemConfig.getInstance().getLanguageType().applyLocale(this);
		
		setContentView(R.layout.activity_input_download_code);
		
		initViews();
	}

	/**
	 * Runs after every setContentView, both at creation and after a configuration change, because
	 * inflating the layout again drops the earlier listeners. The OK button is enabled only while
	 * the input view reports valid input.
	 */
	private void initViews()
	{	
		// button event
		setClickListenerById(R.id.button_OK, this);
		setClickListenerById(R.id.button_Cancel, this);
		
		((CustomDownloadCodeInputView)findViewById(R.id.edit_download_code_input)).setInputCallback(new CustomDownloadCodeInputView.InputCallback()
		{
			
			@Override
			public void onInputChanged(boolean validInput)
			{
				setViewEnabled(R.id.button_OK, validInput);				
			}
		});
		
		adjustDialogWindow();
	}
	
	/**
	 * Widens the window to 95% of the display width. For example, a 1080-pixel-wide display gives
	 * 1026. The original attributes are copied first so onDestroy can restore them.
	 */
	private void adjustDialogWindow()
	{
		Display display = getWindowManager().getDefaultDisplay();
		Point screenSize = new Point();
		display.getSize(screenSize);

		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// back up old parameters
		savedLayoutParams = new WindowManager.LayoutParams();
		savedLayoutParams.copyFrom(lp);

		lp.width = (int) (screenSize.x*0.95);
		lp.dimAmount = 0.2f;
		getWindow().setAttributes(lp);
	}	

	@Override
	protected void onDestroy()
	{
		super.onDestroy();

		if (savedLayoutParams != null) 
		{
			// restore old parameters
			getWindow().setAttributes(savedLayoutParams);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// The digit key codes are contiguous, so KEYCODE_5 minus KEYCODE_0 appends "5". The event
		// still reaches super.
		if(keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9)
		{
			((CustomDownloadCodeInputView)findViewById(R.id.edit_download_code_input)).appendText(String.valueOf(keyCode - KeyEvent.KEYCODE_0));
		}
				
		return super.onKeyDown(keyCode, event);
	}
	

	@Override
	public void onClick(View v)
	{
		if (v.getId() == R.id.button_Cancel)
		{
			finish();
		}
		else if (v.getId() == R.id.button_OK)
		{
			String codeId =((CustomDownloadCodeInputView)findViewById(R.id.edit_download_code_input)).getText();
			// Codes shorter than four characters are ignored silently, with no request and no
			// message.
			if (codeId.length() < 4)
				return;
			
			setWaitingVisible(true);
			requestDownloadInfo(codeId);			
		}
	}
	
	@Override
	public boolean isStandaloneMode()
	{
		return true;
	}
}
