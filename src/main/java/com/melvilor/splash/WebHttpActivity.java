/*
 * Shows a web page in a `WebView`, taking the address from the intent extra "HttpUrl" and using
 * the page title as the activity title. Links with http or https schemes load in the same view,
 * while any other scheme is handed to the system through an ACTION_VIEW intent. `urlHistory` holds
 * at most one entry, the initial URL, and only while another page is shown. The overridden
 * `finish()` uses that entry to return to the initial page before really closing. The title bar's
 * back button bypasses this and closes at once, and its right button opens `currentUrl` outside
 * the app.
 */
package com.melvilor.splash;

import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alpha.surpro.R;
import com.melvilor.base.CommonBaseActivity;
import com.melvilor.base.widget.CustomActivityTitle;

import java.util.ArrayList;

public class WebHttpActivity extends CommonBaseActivity
{	
	/**
	 * Calls the superclass `finish` directly, so the history step in the overridden `finish()` is
	 * skipped.
	 */
	private void closeActivity()
	{
		super.finish();
	}
	
	private class TitleChromeClient extends WebChromeClient 
	{
		@Override
		public void onReceivedTitle(WebView view, String title) 
		{
			setTitleText(title);
			super.onReceivedTitle(view, title);
		}
	}
	
	private String initialUrl = "";
	private String currentUrl = "";
	private ArrayList<String> urlHistory = new ArrayList<>();
	
	/**
	 * Cancels any load that hits a certificate error, so such pages are not shown.
	 */
	private class UrlWebViewClient extends WebViewClient
	{
		@Override
	    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) 
		{
			handler.cancel();
		}
		
		 @Override
	    public boolean shouldOverrideUrlLoading(WebView view, String url)
	    {
			// Trace: the activity starts at A, and tapping B gives history [A]. Tapping C clears
			// the list and re-adds A, giving [A]. Tapping A itself leaves the list empty.
			try
			{
				if( url.startsWith("http:") || url.startsWith("https:") )
				{
					urlHistory.clear();
					if( !url.equalsIgnoreCase(initialUrl) )
					{
						urlHistory.add(initialUrl);
					}
					
					view.loadUrl(currentUrl = url);
				}
				else
				{
					Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(url));
					WebHttpActivity.this.startActivity(intent);
				}

				// Returning true tells the `WebView` the URL was handled here. If an exception
				// occurs, for example when no app can handle the intent, false lets the `WebView`
				// load the URL itself.
				return true;
			}
			catch(Exception ex)
			{
				return false;
			}
	    }
	}
	
	/**
	 * While history has an entry, this reloads that page and empties the list; only the next call
	 * really closes the activity.
	 */
	@Override
	public void finish()
	{
		if( this.urlHistory.size() > 0 )
		{
			String preUrl = this.urlHistory.get( this.urlHistory.size()-1 );
			this.urlHistory.remove( this.urlHistory.size()-1 );
			
			WebView webView = (WebView)findViewById(R.id.webView_Http);
			webView.loadUrl( this.currentUrl = preUrl );			
		}
		else
		{
			super.finish();			
		}
	}
	
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_http);
        
		CustomActivityTitle customTitleView = (CustomActivityTitle) findViewById(R.id.customActivityTitle);
		customTitleView.setOnBackClickListener( new View.OnClickListener() 
		{			
			@Override
			public void onClick(View v) 
			{
				closeActivity();
			}
		});
		
		customTitleView.setOnRightClickListener(new View.OnClickListener() 
		{
			
			@Override
			public void onClick(View v) 
			{				
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(currentUrl));			
				startActivity(intent);
			}
		});
		
        WebView webView = (WebView)findViewById(R.id.webView_Http);
        
        
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled( true );
		
		
		String strUrlAddress = getIntent().getStringExtra("HttpUrl");
		if(strUrlAddress.indexOf("http:") != 0 && strUrlAddress.indexOf("https:") != 0)
		{
			strUrlAddress = "http://" + strUrlAddress;
		}

		
		if(strUrlAddress.indexOf("https:") == 0)
		{
		}
		else
		{
		}

		settings.setDefaultTextEncodingName("UTF-8");
		//设置userAgent
		settings.setUserAgentString("User-Agent:Android");
		//允许javascript自动打开窗口
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		//不使用缓存
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		settings.setDomStorageEnabled(true);
		settings.setDatabaseEnabled(true);

		settings.setAllowFileAccess(false);
		settings.setSavePassword(true);
		//适配屏幕大小
		settings.setSupportZoom(true);
	    settings.setBuiltInZoomControls(true);
	    settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);  //支持内容重新布局      
		settings.setUseWideViewPort(true);
		
		// Both fields start at the same URL, which makes a later tap on that same URL leave the
		// history empty.
		currentUrl = strUrlAddress;
		initialUrl = strUrlAddress;
		webView.loadUrl(strUrlAddress);
		webView.setWebViewClient(new UrlWebViewClient());
		webView.setWebChromeClient(new TitleChromeClient());
    }
}
