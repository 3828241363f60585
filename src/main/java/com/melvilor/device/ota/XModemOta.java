/*
 * Drives an XMODEM-style firmware upload over the Bluetooth link held by DeviceLinkManager,
 * sending 128-byte blocks that each end in a CRC16. startUpdate installs a data listener and
 * starts a handler loop that pokes the device every two seconds until a text reply moves the int
 * state field. Once waitingForBlocks is set, the listener stops matching text and reacts to single
 * 'C', ACK and NAK bytes instead. blockBuffer and blockIndex are shared by loadBlock and
 * sendBlock, and together they decide which packet is sent next.
 */
package com.melvilor.device.ota;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

import com.alpha.surpro.R;
import com.bw.yml.CRC16;
import com.melvilor.base.AppHelper;
import com.melvilor.device.command.DeviceLinkManager;

import app.device.link.DataListener;

import java.io.File;
import java.io.FileInputStream;

public class XModemOta extends FirmwareUpgrader
{
	/**
	 * Stays null unless the manager's connection is a BluetoothConnection; every write checks it,
	 * so a null link only skips the writes.
	 */
	private app.device.link.BluetoothConnection connection = null;

	public XModemOta()
	{
		if (DeviceLinkManager.getInstance().getConnection() instanceof app.device.link.BluetoothConnection)
		{
			connection = (app.device.link.BluetoothConnection)DeviceLinkManager.getInstance().getConnection();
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
			// Posted when "Execute The New Program" arrives in state 3, after the closing block
			// was sent; it writes "3" and reports success.
			case 4:
				if (connection != null)
				{
					connection.writeText("3");
				}
					
				if (null != callback)
				{
					callback.onUpdateFinished();
				}
				break;
				
			// Posted on the same text when a NAK has set state 2; it makes the same write but
			// reports an abort.
			case 3:
				if (connection != null)
				{
					connection.writeText("3");
				}
					
				if (null != callback)
				{
					callback.onUpdateAborted();
				}
				break;
				
			// Clearing blockBuffer makes the next 'C' send the header block built in sendBlock
			// instead of file data.
			case 2:
				blockBuffer = null;
				waitingForBlocks = true;
				break;
				
			// State 1 records that "1" was written; only in that state does "Waiting for the file
			// to be sent" open the block phase.
			case 1:
				if (connection != null)
				{
					connection.writeText("1");
				}
				state = 1;
				if (null != callback)
				{
					callback.onUpdateProgress("Send firmware", 0);
				}
				break;
				
			case 0:
				// Polling runs only while state is 0 and reposts itself every 2000 ms; any
				// recognised reply sets state to -1 and ends it. Device text containing '$' sets
				// btbootPending, so the next poll sends the boot command once instead of a
				// backspace.
				if (state == 0)
				{
					if (connection != null)
					{
						if (btbootPending)
						{
							connection.writeText("btboot\r\n");
						}
						else
						{
							connection.writeText("\b");
						}
						btbootPending = false;
					}
					
					handler.sendEmptyMessageDelayed(0, 2000);
				}
				break;
				
			case -1:
				if (state == 0)
				{
					if (connection != null)
					{
						connection.writeText("btboot\r\n");
					}
				}
				break;				
			}
		}
	};

	private boolean waitingForBlocks = false;
	/**
	 * -1 ignores text replies, 0 is polling, 1 means the command was sent, 2 means a NAK was seen,
	 * 3 means the closing block was sent.
	 */
	private int state = -1;
	/**
	 * loadBlock reads offset blockIndex*128 and then increments, so packet n carries file bytes
	 * (n-1)*128 to n*128-1; 0 after the end means EOT is due, and -1 means EOT was sent.
	 */
	private int blockIndex = 0;
	byte[] blockBuffer = null;
	private boolean btbootPending = false;

	/**
	 * Called on every ACK. For a 300-byte file, packets 1 and 2 are full, packet 3 holds 44 bytes
	 * plus 84 pad bytes of 0x1A, and the fourth call finds 384 >= 300. It then leaves a freshly
	 * allocated buffer and index 0, so the next sendBlock emits EOT.
	 */
	private void loadBlock()
	{
		if (blockIndex < 0)
		{
			return ;
		}
		
		blockBuffer = new byte[128];
		
		try
		{
			File file = new File(filePath);
			
			if (blockIndex * 128 >= file.length())
			{
				blockIndex = 0;
				return;
			}
			
			float progress = (float)(blockIndex * 128) / (float)file.length();
			if (null != callback)
			{
				callback.onUpdateProgress("Send firmware", (int)(progress * 100));
			}
			
			FileInputStream inoutStream = new FileInputStream(file);
			inoutStream.skip(blockIndex * 128);
			// Only the last block can be shorter than 128 bytes.
			int size = (int)(file.length() - blockIndex * 128);
			if (size > 128)
			{
				size = 128;
			}
			inoutStream.read(blockBuffer, 0, size);
			inoutStream.close();
			
			while (size < 128)
			{
				blockBuffer[size] = (byte)0x1A;
				size++;
			}
		}
		catch (Exception e)
		{
		}
		
		// Early returns skip this step, so the end-of-file reset to 0 is kept.
		blockIndex++;
	}
	
	private void sendBlock()
	{
		File file = new File(filePath);

		// Frame layout: SOH, packet number, its complement, 128 data bytes, then the CRC high byte
		// and low byte.
		byte[] data = new byte[133];
		data[0] = 1;		// Send data block header(SOH)
		
		// Header block 0 holds the name, a zero byte left by the new array as separator, the
		// decimal size, and a space. Index 0 makes the next ACK load offset 0 as packet 1.
		if (null == blockBuffer)
		{
			blockIndex = 0;
			
			blockBuffer = new byte[128];
			byte[] fileName = file.getName().getBytes();
			System.arraycopy(fileName, 0, blockBuffer, 0, fileName.length);
			byte[] fileSize = String.format("%d", file.length()).getBytes();
			System.arraycopy(fileSize, 0, blockBuffer, fileName.length + 1 , fileSize.length);
			blockBuffer[fileName.length + 1 + fileSize.length] = 0x20;
		}
		else if (blockIndex == 0)
		{
			// -1 makes the following 'C' send the closing block.
			blockIndex = -1;
			byte[] terminalData = {4};
			if (connection != null)
			{
				connection.writeBytes(1, terminalData);
			}
			
			if (null != callback)
			{
				callback.onUpdateProgress("Send firmware", 100);
			}
			
			return ;
		}
		else if (blockIndex < 0)
		{
			// The closing block is numbered 0; state 3 lets the device's final text report
			// success, and clearing waitingForBlocks returns the listener to text matching.
			blockIndex = 0;
			waitingForBlocks = false;
			state = 3;
		}
		
		data[1] = (byte) (blockIndex & 0xff);
		// Complement byte, for example 1 gives 0xFE.
		data[2] = (byte) (~data[1]);

		System.arraycopy(blockBuffer, 0, data, 3, blockBuffer.length);
		CRC16 crc = new CRC16();
		short value = (short) crc.calcCRC(blockBuffer);
		data[131] = (byte) ((value >> 8) & 0xFF);
		data[132] = (byte) (value & 0xFF);
		
		if (connection != null)
		{
			connection.writeBytes(data.length, data);
		}		
	}

	@Override
	public void stop()
	{
		// Detaching the listener and resetting state stops both the polling loop and block
		// handling.
		DeviceLinkManager.getInstance().setDataListener(null);
		state = -1;
		waitingForBlocks = false;
		blockBuffer = null;
	}
	
	@Override
	public void enterBootloader()
	{
		// -1 makes a pending poll message stop instead of reposting.
		state = -1;
		
		if (connection != null)
		{
			connection.writeText("btboot\r\n");
		}
	}



	@Override
	public void startUpdate(String filePath, UpdateCallback callback)
	{
		this.callback = callback;
		this.running = false;
		
		if (null == connection)
		{
			if (null != callback)
			{
				callback.onUpdateFailed("Device Connection failed!");
			}
			return;
		}
		
		if (null != callback)
		{
			callback.onUpdateProgress(AppHelper.getStringById(R.string.string_prompt_connecting), 0);
		}
		
		// Kept at -1 while the listener is installed, so replies are ignored until polling starts
		// below.
		this.state = -1;
		this.filePath = filePath;
		
		DeviceLinkManager.getInstance().setDataListener(new DataListener(){

			@Override
			public void onData(int dataLength, byte[] data) 
			{
				if (state >= 0 && dataLength > 0)
				{
					String inString = new String(data, 0, dataLength);
					int start = inString.lastIndexOf("$");
					
					if (start >= 0)
					{
						btbootPending = true;
					}
					else if (inString.indexOf("Execute The New Program") >= 0)
					{
						// While polling, this text leads to writing "1" 500 ms later; after a NAK
						// or the closing block, it ends the update.
						if (state == 0)
						{
							handler.sendEmptyMessageDelayed(1, 500);
						}
						else if (state == 2)
						{
							handler.sendEmptyMessage(3);
						}
						else if (state == 3)
						{
							handler.sendEmptyMessage(4);
						}
						
						state = -1;
					}
					else if (inString.indexOf("Waiting for the file to be sent") >= 0)
					{
						if (state == 1)
						{
							handler.sendEmptyMessage(2);
						}
						
						state = -1;
					}
					else if (inString.equals("C") && state == 0)
					{
						handler.sendEmptyMessage(2);
						
						state = -1;
					}
				}
				else if (waitingForBlocks)
				{
					if (dataLength > 0)
					{
						// Each byte is handled separately because one read may hold several
						// replies.
						for (int i = 0; i < dataLength; ++i)
						{
							if (data[i] == 'C')
							{
								sendBlock();
							}
							else if (data[i] == 6)
							{
								loadBlock();
								// After the header's ACK the index is 1, so packet 1 waits for the
								// receiver's next 'C'; at end of file the index is 0, so EOT also
								// waits for a 'C'.
								if (blockIndex > 1)
								{
									sendBlock();
								}
							}
							else if (data[i] == 21)
							{
								// A NAK triggers no resend; it only records state 2, so later text
								// reports an abort.
								state = 2;
							}
						}
					}
				}
			}			
		});


		if (null != callback)
		{
			callback.onUpdateProgress(AppHelper.getStringById(R.string.toast_wait), 0);
		}

		// Starts the two-second polling loop.
		state = 0;
		handler.sendEmptyMessage(0);
	}
}
