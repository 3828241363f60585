/*
 * Shows a local HTML control-point report. It reads the file path from the launching intent's
 * "filePath" extra and loads that file into a WebView with JavaScript turned on.
 */
package com.melvilor.survey.record;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.webkit.WebView;

import com.alpha.surpro.R;
import com.melvilor.base.CommonBaseActivity;

@SuppressLint("SetJavaScriptEnabled")
public class ControlPointReportActivity extends CommonBaseActivity
{
	WebView reportWebView = null;
	
	String filePath;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.html_control_point_report);
		
		filePath = this.getIntent().getStringExtra("filePath");
		
		reportWebView = (WebView) findViewById(R.id.webViewReportHtml);
		reportWebView.getSettings().setJavaScriptEnabled(true);
		
		// The path is turned into a file URL, so it must be an absolute path such as
		// /sdcard/report.html.
		reportWebView.loadUrl("file://" + filePath);
	}
}
