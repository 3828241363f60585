/*
 * Shows a dialog-style screen for entering a share code made of digits and A–F, then asks the
 * ShareCodeReceiver singleton to resolve it. The request is asynchronous. Its outcome comes back
 * as DirtyEvent and SelectionEvent objects delivered to the onEventMainThread methods, which hide
 * the waiting indicator and either close the dialog or show a prompt. A "ShareCode" intent extra
 * pre-fills the code and submits it at once. The window is widened on creation and its previous
 * attributes are restored in onDestroy.
 */
package com.melvilor.cloud;

import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import com.alpha.surpro.R;
import com.melvilor.base.CommonEventBaseActivity;
import com.melvilor.base.widget.CustomShareCodeInputView;
import com.melvilor.software.settings.SystemConfig;

import app.event.DirtyEvent;
import app.event.SelectionEvent;
import app.advert.ResultCode;
import app.advert.ShareCodeReceiver;

public class InputShareCodeActivity extends CommonEventBaseActivity implements View.OnClickListener
{
	private WindowManager.LayoutParams savedLayoutParams = null;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_input_share_code);
		 
		initViews();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		
		SystemConfig.getInstance().getLanguageType().applyLocale(this);
		
		setContentView(R.layout.activity_input_share_code);
		
		initViews();
	}

	private void initViews()
	{	
		// button event
		setClickListenerById(R.id.button_OK, this);
		setClickListenerById(R.id.button_Cancel, this);
		
		// 带参数启动
		CustomShareCodeInputView inputShareCodeView = (CustomShareCodeInputView)findViewById(R.id.edit_share_code_input);
		inputShareCodeView.setInputCallback(new CustomShareCodeInputView.OnInputChangeListener()
		{
			@Override
			public void onInputChanged(boolean validInput)
			{
				setViewEnabled(R.id.button_OK, validInput);				
			}
		});
		
		// A supplied code is submitted by simulating an OK click, so the length check in onClick
		// still applies. initViews also runs after a configuration change, so the request is sent
		// again at that point.
		String codeId = getIntent().getStringExtra("ShareCode");
		if (null != codeId)
		{
			inputShareCodeView.setText(codeId);
			onClick(findViewById(R.id.button_OK));
		}
		
		adjustDialogWindow();
	}
	
	private void adjustDialogWindow()
	{
		Display display = getWindowManager().getDefaultDisplay();
		Point screenSize = new Point();
		display.getSize(screenSize);

		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// back up old parameters
		savedLayoutParams = new WindowManager.LayoutParams();
		savedLayoutParams.copyFrom(lp);

		// At 95% width, a 1080-pixel display gives a 1026-pixel dialog.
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
		// Digit key codes are contiguous: KEYCODE_7 minus KEYCODE_0 appends "7".
		if(keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9)
		{
			((CustomShareCodeInputView)findViewById(R.id.edit_share_code_input)).appendText(String.valueOf(keyCode - KeyEvent.KEYCODE_0));
		}
		else if(keyCode >= KeyEvent.KEYCODE_A && keyCode <= KeyEvent.KEYCODE_F)
		{
			((CustomShareCodeInputView)findViewById(R.id.edit_share_code_input)).appendText(String.format("%c", 'A' + keyCode - KeyEvent.KEYCODE_A));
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
			String codeId =((CustomShareCodeInputView)findViewById(R.id.edit_share_code_input)).getText();
			// Codes under six characters are ignored with no feedback.
			if (codeId.length() < 6)
				return;
			
			setWaitingVisible(true);
			// The reply does not come back from this call. It arrives later through the
			// onEventMainThread handlers.
			ShareCodeReceiver.getInstance().requestShareCode(codeId);			
		}
	}
	
	@Override
	public boolean isStandaloneMode()
	{
		return true;
	}

	/**
	 * A DirtyEvent is acted on only while the waiting layout is visible, meaning a request is
	 * pending. A non-null event whose getDirty is false is reported as a server timeout.
	 */
	public void onEventMainThread(DirtyEvent dirtyEvent)
	{
		if (findViewById(R.id.waittingLayout).getVisibility() == View.VISIBLE)
		{
			setWaitingVisible(false);
			
			if (dirtyEvent != null && !dirtyEvent.getDirty())
			{
				clearTextById(R.string.string_prompt_connect_server_overtime);
			}
		}
	}
	
	/**
	 * The waiting indicator is hidden for every selection. SUCCESS closes the dialog, and the two
	 * listed error codes show a prompt. Any other code leaves the dialog open with no message.
	 */
	public void onEventMainThread(SelectionEvent selectionEvent)
	{
		if (findViewById(R.id.waittingLayout).getVisibility() == View.VISIBLE)
		{
			setWaitingVisible(false);
		}
		
		if (selectionEvent.getSelection() == ResultCode.SUCCESS )
		{
			finish();
		}
		else if (selectionEvent.getSelection() == ResultCode.ERROR_FUNCTION_NO_SUPPORT )
		{
			showPromptDialog(getString(R.string.string_function_no_support));
		}
		else if (selectionEvent.getSelection() == ResultCode.ERROR_DATA_NO_EXIST)
		{
			clearTextById(R.string.string_share_code_no_vaild);
		}
	}
}
