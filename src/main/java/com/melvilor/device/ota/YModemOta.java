/*
 * Uploads a firmware file with the YModem library over a second link instance, opened against the
 * same source as the manager's current connection. startUpdate wires the link's data to the modem
 * and its status to a retry policy, then opens the link on a worker thread. When the link opens,
 * the handler starts the transfer: it hashes the file with MD5 and builds a sender whose frames
 * are written to the link. retryCount is 0 to 2 while connecting and -1 once connected; it decides
 * whether a failed open is retried and whether a lost link aborts.
 */
package com.melvilor.device.ota;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.alpha.surpro.R;
import com.bw.yml.YModem;
import com.bw.yml.YModemListener;
import com.melvilor.base.AppHelper;
import com.melvilor.device.command.DeviceLinkManager;

import app.device.link.BleLink;
import app.device.link.DataLink;
import app.device.link.DataListener;
import app.device.link.ConnectListener;

import java.io.File;
import java.io.FileInputStream;
import java.math.BigInteger;
import java.security.MessageDigest;

public class YModemOta extends FirmwareUpgrader
{
	/**
	 * A BLE link when the manager holds a BleAlphaLink, otherwise a new Bluetooth connection; this
	 * is a separate object from the manager's link.
	 */
	private DataLink connection = null;
	private YModem modem = null;
	
	public YModemOta(Context context)
	{
		if (DeviceLinkManager.getInstance().getConnection() instanceof app.device.link.BleAlphaLink)
		{
			connection = new BleLink(context);
		}
		else
		{
			connection = new app.device.link.BluetoothConnection();
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message message)
		{
			switch (message.what)
			{
			case 0:
				startYModemTransfer();
				break;

			default:
				break;
			}
		}
	};
	
	/**
	 * Set by the first incoming bytes; until then, frames produced by the modem are dropped.
	 */
	private boolean dataSent = false;
	private int retryCount = -1;

	private void startYModemTransfer()
	{
		dataSent = false;
		File file = new File(filePath);
		
		MessageDigest messageDigest = null;
		byte[] buf = new byte[1024];
		try
		{
			// 获取文件MD5值
			messageDigest = MessageDigest.getInstance("MD5");

			// 通过这个下面的就能生成MD5,生成一个128位的byte[]数组
			FileInputStream in = new FileInputStream(file);
			
			while (true)
			{
				int reallen = in.read(buf, 0, 1024);
				if (reallen == -1)
				{
					break;
				}
				messageDigest.update(buf, 0, reallen);
			}

			in.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		// Stays empty if MessageDigest could not be created.
		String MD5 = "";
		if (messageDigest != null)
		{
			// BigInteger drops leading zero nibbles, so the digest is zero-padded to 32 hex digits.
			MD5 = String.format("%032x", new BigInteger(1, messageDigest.digest()));
		}
		
		// Assigned to the field only after start(); onData checks the field, so device bytes
		// received before that are not forwarded.
		YModem modem = new YModem.Builder().with(AppHelper.appContext)
				.filePath(filePath)
				.fileName(file.getName())
				.checkMd5(MD5)
				.sendSize(1024)
				.callback(new YModemListener()
				{
					@Override
					public void onDataReady(final byte[] data)
					{
						if (dataSent)
						{
							connection.writeBytes(data.length, data);
						}
					}

					@Override
					public void onSuccess()
					{
						if (null != callback)
						{
							callback.onUpdateFinished();
						}
					}

					@Override
					public void onFailed(final String errorInfo)
					{
						if (null != callback)
						{
							callback.onUpdateFailed(errorInfo);
						}
					}

					@Override
					public void onProgress(final int progress, final int total)
					{
						// For example, 512 of 2048 reports 25.
						float current = (float)progress / (float)total;
						if (null != callback)
						{
							callback.onUpdateProgress("Send firmware", (int)(current * 100));
						}

					}
				}).build();

		modem.start();
		this.modem = modem;
	}

	@Override
	public void stop()
	{
		// The link is closed before the modem is stopped and cleared, so late data is not fed to
		// it.
		connection.close();

		if (this.modem != null)
		{
			this.modem .stop();
			this.modem = null;
		}
	}
	
	@Override
	public void enterBootloader()
	{
		// The boot command goes through the manager's own connection, not the transfer link.
		DataLink currentConnection = DeviceLinkManager.getInstance().getConnection();
		if (null != currentConnection)
		{
			currentConnection.writeText("A3,CMD,101\r\n");
		}
	}

	@Override
	public void startUpdate(String filePath, UpdateCallback callback)
	{
		this.callback = callback;
		this.running = false;

		DataLink currentConnection = DeviceLinkManager.getInstance().getConnection();
		
		if (null == currentConnection)
		{
			if (null != this.callback)
			{
				this.callback.onUpdateFailed("Device Connection failed!");
			}
			return;
		}

		if (null != this.callback)
		{
			this.callback.onUpdateProgress(AppHelper.getStringById(R.string.string_prompt_connecting), 0);
		}

		retryCount = 0;
		this.filePath = filePath;
		
		// Closed before the source is changed, so the next open uses the new source.
		connection.close();
		connection.setSource(currentConnection.getSource());
		// receive data from the device
		connection.setDataConsumer(new DataListener()
		{
			@Override
			public void onData(int dataLength, byte[] bytes)
			{
				if (modem != null && dataLength > 0)
				{
					byte[] data = new byte[dataLength];
					System.arraycopy(bytes, 0, data, 0, dataLength);
					modem.onReceiveData(data);

					dataSent = true;
				}
			}

		});

		connection.setStatusListener(new ConnectListener(){

			@Override
			public void onConnectionLost()
			{
				// Losses are ignored while connecting (retryCount >= 0); after a successful open
				// they report an abort.
				if (retryCount >= 0)
				{
					return;
				}
				
				if (null != callback)
				{
					callback.onUpdateAborted();
				}
			}

			@Override
			public void onResult(boolean isOpen)
			{
				if (isOpen)
				{
					// -1 marks the link as connected, so a later failed open reports failure at
					// once.
					retryCount = -1;
					if (null != callback)
					{
						callback.onUpdateProgress(AppHelper.getStringById(R.string.string_prompt_connecting), 80);
					}
					if (null != callback)
					{
						callback.onUpdateProgress("Send firmware", 0);
					}
					
					handler.sendEmptyMessage(0);
				}
				else
				{
					// Failed opens are retried twice: count 0 to 1 shows 30%, 1 to 2 shows 60%,
					// and a third failure at 2 reports failure.
					if (retryCount < 0 || retryCount >= 2 || running)
					{
						if (null != callback)
						{
							callback.onUpdateFailed("Device Connection failed!");
						}
					}
					else
					{
						retryCount++;
						if (null != callback)
						{
							callback.onUpdateProgress(AppHelper.getStringById(R.string.string_prompt_connecting), retryCount * 30);
						}
						
						// Close, a one-second pause and reopen run on a worker thread rather than
						// the callback's thread.
						new Thread(new Runnable()
						{
							@Override
							public void run()
							{
								// Do network action in this function
								connection.close();
								
								try
								{
									Thread.sleep(1000);
								}
								catch (InterruptedException e)
								{
									e.printStackTrace();
								}
								connection.open();
							}
						}).start();
					}
				}
			}});


		// First open attempt; its result arrives through onResult.
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				// Do network action in this function
				connection.open();
			}
		}).start();
	}
}
