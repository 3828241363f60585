/*
 * Runs a feedback screen that collects a message, a contact, an email field and attached files,
 * then mails a report with the attachments to each configured receiver. submitFeedback checks the
 * input in order and hands two report texts to sendFeedbackEmail. sendFeedbackEmail sends on a
 * worker thread, which posts codes 0 to 3 to messageHandler so that the button label and the
 * messages are updated on the main thread. attachFiles is shared with AttachFileAdapter and with
 * DraftSnapshot. After a successful send the snapshot stores the fields so an unchanged resubmit
 * is refused, and the submitting flag blocks a new submit while a send is running. An NFC intent
 * can also fill the content field with tag payloads.
 */
package com.melvilor.software;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.os.StrictMode;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.alpha.surpro.R;
import com.melvilor.base.AppHelper;
import com.melvilor.base.CommonBaseActivity;
import com.melvilor.base.StringSplitter;
import com.melvilor.base.TextUtil;
import com.melvilor.base.custom.FileSelectActivity;
import com.melvilor.device.command.DeviceLinkManager;
import com.melvilor.device.command.DeviceManager;

import app.mail.MailSender;

import java.io.File;
import java.util.ArrayList;

public class UserFeedbackActivity extends CommonBaseActivity implements View.OnClickListener, AttachFileAdapter.AttachListener
{
	private AttachFileAdapter		adapter					= null;
	
	/**
	 * Owned by this activity but handed to AttachFileAdapter, which removes from it directly; the
	 * same instance is read when sending and snapshotting.
	 */
	private ArrayList<File> 		attachFiles				= new ArrayList<File>();
	
	private DraftSnapshot 	draft							= new DraftSnapshot();
	
	/**
	 * Written by the worker thread in sendFeedbackEmail and read on the main thread by
	 * submitFeedback.
	 */
	private boolean		submitting							= false;
	
	
	@Override
	protected boolean hasCommandReady()
	{
		return true;
	}
	
	/**
	 * Builds the CRLF-separated report. bFull adds the extra expiry fields, device identifiers,
	 * screen metrics and the build fingerprint. The host serial and firmware lines appear only
	 * when those values are non-null and non-empty. The message body is followed by three line
	 * breaks before the contact lines; the value passed as telephone fills the email line.
	 */
	private String buildReportText(String adviceContent, String contact, String telephone, boolean bFull)
	{
        String strMessage = "";
        strMessage += TextUtil.format2("软件名称: %s(%s)\r\n", AppHelper.getConfig().getDisplayName(), AppHelper.getLocale().getLanguage());
        strMessage += TextUtil.format2("软件版本: %s\r\n", AppHelper.getVersionName());
        if (bFull)
        {
	        strMessage += TextUtil.format2("到期时间: %d:%d:%d:%d\r\n", SoftwareAuthorization.getInstance().getMainExpiry(), SoftwareAuthorization.getInstance().getSubExpiry(), SoftwareAuthorization.getInstance().getFlagFour(), SoftwareAuthorization.getInstance().getFlagEight());
        }
        else
        {
	        strMessage += TextUtil.format2("到期时间: %d\r\n", SoftwareAuthorization.getInstance().getMainExpiry());
        }
        
        strMessage += TextUtil.format2("安装设备: %s\r\n", android.os.Build.MODEL);
        strMessage += TextUtil.format2("设备厂家: %s\r\n", android.os.Build.BRAND);
        strMessage += TextUtil.format2("系统版本: %s(%d)\r\n", android.os.Build.VERSION.RELEASE, android.os.Build.VERSION.SDK_INT);
        
        strMessage += TextUtil.format2("设备ID: %s\r\n", SoftwareAuthorization.getInstance().getSerialPrefix());
        if (bFull)
        {
	        strMessage += TextUtil.format2("设备信息: %s,%s,%s,%s\r\n", SoftwareAuthorization.getInstance().getDeviceImeis(), SoftwareAuthorization.getInstance().getSerialNumber(), SoftwareAuthorization.getInstance().getLicenseOwner(), AppHelper.getUuid());
	        strMessage += TextUtil.format2("设备尺寸: %.2f,%d,%d,%d\r\n", 
					this.getResources().getDimension(R.dimen.label_test_size),
					this.getResources().getDisplayMetrics().densityDpi,
					this.getResources().getDisplayMetrics().widthPixels,
					this.getResources().getDisplayMetrics().heightPixels);
	        strMessage += TextUtil.format2("FINGERPRINT: %s\r\n", android.os.Build.FINGERPRINT);
        }

        {
        	strMessage += "\r\n";
            strMessage += TextUtil.format2("主机类型: %s\r\n", DeviceLinkManager.getInstance().getDeviceTypeValue().toString());
            String strDeviceSnNumber = DeviceManager.getInstance().deviceInfo.serialNumber;
            if (null != strDeviceSnNumber && !strDeviceSnNumber.isEmpty())
            {
            	strMessage += TextUtil.format2("主机串号: %s\r\n", strDeviceSnNumber);
            }
            String strFirmwareInfo = DeviceManager.getInstance().deviceInfo.firmwareVersion;
            if (null != strFirmwareInfo && !strFirmwareInfo.isEmpty())
            {
            	strMessage += TextUtil.format2("固件版本: %s\r\n", strFirmwareInfo);
            }
        }
        
		strMessage += "\r\n反馈内容:\r\n";
        strMessage += adviceContent;
        strMessage += "\r\n\r\n\r\n";

        strMessage += TextUtil.format2("联系人: %s\r\n", contact);
        strMessage += TextUtil.format2("电子邮箱: %s\r\n\r\n", telephone);
        
		return strMessage;
	}
	
	/**
	 * Sums the lengths of all attachments against 20 MiB (20971520 bytes); a total of exactly that
	 * size passes. A file that no longer exists adds a length of 0.
	 */
	private boolean isAttachmentsOverLimit()
	{
        long lLength = 0;
        
        for (File att : attachFiles)
        {
            lLength += att.length();
        }
        
        if (lLength > 1024 * 1024 * 20)
        {
			return true;
		}
		
		return false;
	}
    
	@SuppressLint("HandlerLeak")
	private Handler messageHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            // The worker posts 0 first, then 2 on success or 3 on failure, and always 1 last. On
            // success finish() runs before 1 arrives.
            switch (msg.what)
            {
			case 0:
				setTextById(R.id.button_submit, getString(R.string.button_submiting));			
				break;
            case 1:
            	setTextById(R.id.button_submit, getString(R.string.button_submit));
            	break;
            case 2:
            	clearText(getString(R.string.toast_feedback_succeed));
            	finish();
            	break;
            case 3:
            	clearText(getString(R.string.toast_feedback_fail));
            	break;
            default:
            	break;
            }
        }
    };
    
    private void submitFeedback()
    {
        // Refuses a second submit while the worker is still sending.
        if (submitting)
        {
        	clearText(getString(R.string.button_submiting));
        	
        	return;
        }
        
    	String adviceContent = getTextById(R.id.edit_content);
		String contact = getTextById(R.id.edit_contact);
		String telephone = getTextById(R.id.edit_email);
		
		if (adviceContent.isEmpty())
		{
			clearText(getString(R.string.toast_feedback_content_empty));
        	return;
		}
		
		if (telephone.isEmpty())
		{
			clearText(getString(R.string.toast_feedback_email_empty));
        	return;
		}
		
		if (!isNetworkConnected())
		{
			clearText(getString(R.string.string_prompt_connect_server_failed));
        	return;
		}
		
		// Must stay after the empty-content check. Before the first snapshot its file list is
		// null, and only the mismatch between the stored empty content and the non-empty field
		// keeps isSameAsDraft from reaching that list.
		if (draft.isSameAsDraft())
		{
			clearText(getString(R.string.toast_feedback_content_same));
        	return;
		}
		
		if (isAttachmentsOverLimit())
		{
			clearText(getString(R.string.toast_feedback_file_over_size));
        	return;
		}
		
		String strSubject = AppHelper.getAppName() + "意见反馈-----" + SoftwareAuthorization.getInstance().getSerialPrefix();
        
		// The short text omits the extra identifiers; sendFeedbackEmail sends the full one to one
		// receiver only.
		String strMessage = buildReportText(adviceContent, contact, telephone, false);
		String strMessageInfo = buildReportText(adviceContent, contact, telephone, true);
		
		sendFeedbackEmail(strSubject, strMessage, strMessageInfo);
    }
    
    private void sendFeedbackEmail(final String strSubject, final String strMessage, final String strMessageInfo)
    {
		// Both policies only log violations (penaltyLog), so disk or network access on this thread
		// is reported but not stopped.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
		.detectDiskReads().detectDiskWrites().detectNetwork().penaltyLog().build();
		StrictMode.setThreadPolicy(policy);
		StrictMode.VmPolicy vmpolicy = new StrictMode.VmPolicy.Builder()
		.detectLeakedSqlLiteObjects().detectLeakedClosableObjects().penaltyLog().build();
		StrictMode.setVmPolicy(vmpolicy);

		// 配置您的邮箱服务器地址、发件地址和密码
		byte[] strSmtp = {0x73,0x6D,0x74,0x70,0x2E,0x65,0x78,0x6D,0x61,0x69,0x6C,0x2E,0x71,0x71,0x2E,0x63,0x6F,0x6D       };
		// Each array is read as a fixed-length string in the platform default charset; the count
		// must not exceed the array length, or the String constructor throws.
		final String mailHost = new String(strSmtp, 0, 18);
		
		byte[] strSender = {0x68,0x65,0x6C,0x70,0x64,0x65,0x73,0x6B,0x40,0x76,0x65,0x6E,0x64,0x6F,0x72,0x2E,0x65,0x78,0x61,0x6D,0x70,0x6C,0x65    };
		final String EMAIL_FROM = new String(strSender, 0, 23);
		
		byte[] strPassword = { 0x59,0x4F,0x55,0x52,0x5F,0x53,0x4D,0x54,0x50,0x5F,0x50,0x41,0x53,0x53,0x57,0x44 };
		final String password = new String(strPassword, 0, 16);
		
		final MailSender mailSender = new MailSender(mailHost, EMAIL_FROM, password, true); // 初始化发送邮件的邮箱和密码
		try 
		{
			// Paths are collected on the main thread before the worker starts, so the worker never
			// reads attachFiles itself.
			final ArrayList<String> attachFileList = new ArrayList<String>();
			for (File file : attachFiles)
			{
				attachFileList.add(file.getAbsolutePath());
			}
			
			new Thread()
			{
				@Override
				public void run()
				{
					try
					{
						submitting = true;
						messageHandler.sendEmptyMessage(0);

						final StringSplitter splitterAddress = new StringSplitter();
						// Receivers come from the comma-joined config text with empty entries
						// removed. With no receivers the loop sends nothing and success is still
						// posted.
						splitterAddress.split(AppHelper.getConfig().getJoinedText(), ",");
						splitterAddress.removeEmpty();
						
						// the last receiver gets the full report
						for(int i = 0; i < splitterAddress.getCount(); ++i)
						{
							// Every receiver but the last gets the short text; the last one gets
							// the full text. For example, with three receivers, indices 0 and 1
							// get strMessage and index 2 gets strMessageInfo. Any exception stops
							// the remaining sends and posts 3.
							if (i != splitterAddress.getCount() - 1)
							{
								mailSender.sendWithAttachments(strSubject, strMessage, attachFileList, EMAIL_FROM, splitterAddress.getString(i));
							}
							else
							{
								mailSender.sendWithAttachments(strSubject, strMessageInfo, attachFileList, EMAIL_FROM, splitterAddress.getString(i));
							}
						}
						
						messageHandler.sendEmptyMessage(2);
						draft.takeSnapshot();
					}
					catch (Exception e)
					{
						e.printStackTrace();
						messageHandler.sendEmptyMessage(3);
					}
					finally
					{
						submitting = false;
						// Runs on success and on failure alike, so the button label is always
						// restored.
						messageHandler.sendEmptyMessage(1);
					}
				}
			}.start();
		}
		catch (Exception e)
		{
			// Reached only if building the path list or starting the thread throws; send errors
			// are handled inside the worker.
			e.printStackTrace();
			clearText(getString(R.string.toast_feedback_fail));
		}
    }
    
    private void openFileSelector()
    {
        Intent intent = new Intent(this, FileSelectActivity.class);
    	intent.putExtra("InputNameEnable", false);
    	// The button id doubles as the request code; onActivityResult matches on the same id.
    	startActivityForResult(intent, R.id.button_add_file);
    }
    
	@Override
	public void onClick(View v) 
	{
		switch (v.getId())
		{
		// 确定
		case R.id.button_submit:			
			submitFeedback();
			break;
			
		case R.id.button_add_file:
			openFileSelector();
			break;
			
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_user_feedback);
		
		setClickListenerById(R.id.button_submit, this);
		setClickListenerById(R.id.button_add_file, this);
		
		adapter = new AttachFileAdapter(this, attachFiles);
		adapter.setListener(this);
		
		ListView attachListView = (ListView)findViewById(R.id.list_attach_file);	
		attachListView.setAdapter(adapter);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		switch(requestCode)
		{
		case R.id.button_add_file:
		{
			// 998 is the result code this screen expects from FileSelectActivity, with the chosen
			// path in the "RootPath" extra. A path that does not exist is ignored, and the same
			// path can be added twice.
			if (resultCode == 998)
			{
				if (intent == null)
				{
					return;
				}
			
				String strFileName = intent.getStringExtra("RootPath");
				File file = new File(strFileName);
				if (file.exists())
				{
					attachFiles.add(file);
					// Resizes the list for the new count before the adapter redraws its rows.
					updateAttachListHeight();
					
					adapter.notifyDataSetChanged();
				}
			}
			break;
		}
		default:
			break;
		}

		super.onActivityResult(requestCode, resultCode, intent);
	}
	
	@Override
	protected void onNewIntent(Intent intent)
	{
		setIntent(intent);
		
		String action = intent.getAction();

		// Only the three NFC discovery actions are handled; other intents leave the content field
		// untouched.
		if (NfcAdapter.ACTION_TAG_DISCOVERED.equals(action) 
				|| NfcAdapter.ACTION_TECH_DISCOVERED.equals(action)
				|| NfcAdapter.ACTION_NDEF_DISCOVERED.equals(action))             
		{
		    Parcelable[] rawMsgs = intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
	         
	        String strMessageText = "";
	        
	        // Without an NDEF extra the text stays empty, and the content field is still
	        // overwritten with it.
	        if (rawMsgs != null)
			{
	            NdefMessage[] msgs = new NdefMessage[rawMsgs.length];
	            for (int i = 0; i < rawMsgs.length; i++) 
	            {
	                msgs[i] = (NdefMessage) rawMsgs[i];
	                
	                NdefRecord[] recs = msgs[i].getRecords();
	                
	                for (NdefRecord rec : recs)
	                {
	                    byte[] payload = rec.getPayload();
	                    // Each record's payload is written twice: first as text in the default
	                    // charset, then as space-separated hex bytes. For example, a payload of
	                    // bytes 0x41 0x42 gives "AB" and then "41 42 ".
	                    strMessageText += "[Nfc]:" + new String(payload) + "\r\n";
	                    strMessageText += "[X2]:";
	                    for (int k = 0; k < payload.length; ++k)
	                    {
	                    	strMessageText += String.format("%02X ", payload[k]);
	                    }
	                    strMessageText += "\r\n";
	                }
	            }
			}
	        
	        setTextById(R.id.edit_content, strMessageText);
		}
		
	}

	/**
	 * Stores the content, the contact and the attachment paths from the last successful send. The
	 * email field is not part of the snapshot.
	 */
	private class DraftSnapshot
	{
		String content = "";
		String contact = "";
		ArrayList<File> files = null;
		
		void takeSnapshot()
		{
	    	content = getTextById(R.id.edit_content);
			contact = getTextById(R.id.edit_contact);
			
			// A new list of File objects built from the paths, so later changes to attachFiles do
			// not alter the stored state.
			files = new ArrayList<File>();
			for (File file : attachFiles)
			{
				File file2 = new File(file.getAbsolutePath());
				files.add(file2);
			}
		}
		
		boolean isSameAsDraft()
		{
			String strContent = getTextById(R.id.edit_content);
			String strContact = getTextById(R.id.edit_contact);
			if (!contact.equals(strContact) || !content.equals(strContent))
			{
				return false;
			}
			
			// Counts must match, and then each stored path must appear somewhere in the current
			// list. Duplicates can hide a difference: a stored [a, a] against a current [a, b]
			// passes both checks and counts as the same.
			if (files.size() != attachFiles.size())
			{
				return false;
			}
			
			for (File file : files)
			{
				boolean bSame = false;
				for (File file2 : attachFiles)
				{
					if (file.getAbsolutePath().equals(file2.getAbsolutePath()))
					{
						bSame = true;
					}
				}
				if (!bSame)
				{
					return false;
				}
			}
			
			return true;
		}
	}

	/**
	 * 获取网络状态情况
	 * @return 网络可用返回true,其他返回false    
	 */
	private boolean isNetworkConnected()
	{
		boolean bConnected = false;
		ConnectivityManager cm = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		if (null == cm) 
		{
			return false;
		}
		// Reports connected as soon as any network reports the CONNECTED state; a null manager or
		// an empty array gives false.
		NetworkInfo[] netInfo = cm.getAllNetworkInfo();
		if (netInfo != null && netInfo.length > 0) {
			for (int i = 0; i < netInfo.length; i++) {
				if (netInfo[i].getState() == NetworkInfo.State.CONNECTED) {
					bConnected = true;
					break;
				}
			}
		}
		return bConnected;
	}
	
	private void updateAttachListHeight()
	{
		ListView attachListView = (ListView)findViewById(R.id.list_attach_file);
		ViewGroup.LayoutParams params = attachListView.getLayoutParams();
		// Gives each row 48 dp, so three files give 144 dp converted to pixels; an empty list
		// collapses to height 0.
		params.height = (int) AppHelper.dpToPx(48 * attachFiles.size());
		attachListView.setLayoutParams(params);
	}

	@Override
	public void onAttachListChanged()
	{
		// Called by the adapter after a removal and before it refreshes, so the height already
		// matches the smaller list.
		updateAttachListHeight();
	}

}
