package com.melvilor.tools;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.View;

import com.alpha.surpro.R;
import com.melvilor.base.CommonBaseActivity;
import com.melvilor.base.StorageUtils;
import com.melvilor.base.TextUtil;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;

import java.util.ArrayList;

/**
 * Serves the phone's storage over FTP while the screen is open: Start runs an FTP server on the
 * port typed, for the user and password typed, and shows the address to connect to; Stop or
 * closing the screen ends it.
 */
public class FtpServiceActivity extends CommonBaseActivity implements View.OnClickListener
{
	private FtpServer ftpServer = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ftp_service);
		setTitleText(getString(R.string.string_tools_ftp));

		setClickListenerById(R.id.button_Start, this);
		setClickListenerById(R.id.button_Stop, this);
		if (getTextById(R.id.editText_Port).isEmpty())
		{
			setTextById(R.id.editText_Port, "2121");
		}
		refreshState();
	}

	private void refreshState()
	{
		boolean running = null != ftpServer && !ftpServer.isStopped();
		setVisibilityById(R.id.button_Start, running ? View.GONE : View.VISIBLE);
		setVisibilityById(R.id.button_Stop, running ? View.VISIBLE : View.GONE);
		setTextById(R.id.textView_Address, running ? TextUtil.format2("ftp://%s:%s", getWifiAddress(), getTextById(R.id.editText_Port)) : "");
	}

	private String getWifiAddress()
	{
		WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		int ip = null != wifiManager ? wifiManager.getConnectionInfo().getIpAddress() : 0;
		return TextUtil.format2("%d.%d.%d.%d", ip & 0xff, (ip >> 8) & 0xff, (ip >> 16) & 0xff, (ip >> 24) & 0xff);
	}

	private void startServer()
	{
		String userName = getTextById(R.id.editText_User);
		String password = getTextById(R.id.editText_Password);
		int port = (int) getDoubleValueById(R.id.editText_Port);
		if (userName.isEmpty() || password.isEmpty() || port <= 0 || port > 65535)
		{
			showPromptById(R.string.string_prompt_input_value_error);
			return;
		}

		try
		{
			FtpServerFactory serverFactory = new FtpServerFactory();
			ListenerFactory listenerFactory = new ListenerFactory();
			listenerFactory.setPort(port);
			serverFactory.addListener("default", listenerFactory.createListener());

			BaseUser user = new BaseUser();
			user.setName(userName);
			user.setPassword(password);
			user.setHomeDirectory(StorageUtils.getPrimaryStorageRoot());
			ArrayList<Authority> authorities = new ArrayList<>();
			authorities.add(new WritePermission());
			user.setAuthorities(authorities);
			serverFactory.getUserManager().save(user);

			ftpServer = serverFactory.createServer();
			ftpServer.start();
		}
		catch (Exception e)
		{
			ftpServer = null;
			showPrompt(e.getMessage());
		}
	}

	private void stopServer()
	{
		if (null != ftpServer)
		{
			ftpServer.stop();
			ftpServer = null;
		}
	}

	@Override
	public void onClick(View v)
	{
		if (R.id.button_Start == v.getId())
		{
			startServer();
		}
		else if (R.id.button_Stop == v.getId())
		{
			stopServer();
		}
		refreshState();
	}

	@Override
	protected void onDestroy()
	{
		stopServer();
		super.onDestroy();
	}
}
