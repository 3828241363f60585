/*
 * Sends and receives NTRIP data over UDP using one DatagramSocket and two worker threads. open()
 * creates an unbound-to-network socket, while connect(Network) binds it to a given Android
 * network. Then SendThread transmits whatever packet sendData last set, and ReceiveThread forwards
 * each datagram to the listener. Text requests are not supported here; data goes through sendData
 * only.
 */
package com.melvilor.device.ntrip;

import android.net.Network;
import android.os.Build;

import androidx.annotation.RequiresApi;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;

public class NtripUdpClient extends NtripConnection
{
	private DatagramSocket socket = null;
	
	private ReceiveThread receiveThread = null;
	
	private SendThread sendThread = null;

	@Override
	public NtripMode getStatus() {
		return NtripMode.MODE_UDP;
	}

	/**
	 * Creating a datagram socket opens no link to the server, so success here means only that a
	 * local socket exists.
	 */
	@Override
	public void open() {
		
		if (NetworkState.NETWORK_STATE_CONNECT_ING == state)
		{
			return;
		}

		state = NetworkState.NETWORK_STATE_CONNECT_ING;
		
		if(listener != null)
		{
			listener.onStateChanged(state);		
		}
		
		try {
			socket = new DatagramSocket();
			
			state = NetworkState.NETWORK_STATE_CONNECT_SUCCEED;
		}
		catch (IOException e) {
			state = NetworkState.NETWORK_STATE_CONNECT_ING;
			e.printStackTrace();
			
			new Thread(connectWaiter).start();
			return;
		}	
		catch (Exception e) {
			state = NetworkState.NETWORK_STATE_CONNECT_FAILLD;
			e.printStackTrace();
			
			if(callback != null)
			{
				callback.onResult(false);
			}
		}	
			// A thread is created only when none exists or the old one was interrupted, so
			// repeated calls do not start duplicates.
			if(sendThread ==null || sendThread.isInterrupted())
			{
				sendThread = new SendThread();
				sendThread.start();
			}

			if(receiveThread == null || receiveThread.isInterrupted())
			{
				receiveThread = new ReceiveThread();
				receiveThread.start();
			}

			if(callback != null)
			{
				callback.onResult(true);
			}
			
			if(listener != null)
			{
				listener.onStateChanged(state);		
			}
	}
	
	/**
	 * Binds the new socket to the given network so datagrams use it. Workers start only when the
	 * socket is bound.
	 */
	@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP_MR1)
	@Override
	public void connect(Network network) {
		try
		{
			socket = new DatagramSocket();
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
			{
				network.bindSocket(socket);
			}
			
			state = NetworkState.NETWORK_STATE_CONNECT_SUCCEED;
		} 
		catch (SocketException e) 
		{
			e.printStackTrace();
		}
		catch (Exception e1)
		{
			e1.printStackTrace();
			NetworkBinder.getInstance().release();

			if(callback != null)
			{
				callback.onResult(false);
			}
			return ;
		}
		
		{
			try
			{
				if (true == socket.isBound())
				{
					if(sendThread ==null || sendThread.isInterrupted())
					{
						sendThread = new SendThread();
						sendThread.start();
					}

					if(receiveThread == null || receiveThread.isInterrupted())
					{
						receiveThread = new ReceiveThread();
						receiveThread.start();
					}

					if(callback != null)
					{
						callback.onResult(true);
					}
				}
				else if (true == socket.isClosed())
				{
					socket.close();
				}						
			}
			catch (Exception e) 
			{
				state = NetworkState.NETWORK_STATE_CONNECT_FAILLD;
			}

			if(listener != null)
			{
				listener.onStateChanged(state);		
			}
		}
	}

	/**
	 * Stops both workers and closes the socket. It then always reports connection loss and ends in
	 * DISCONNECT_SUCCEED.
	 */
	@Override
	public void disconnect() {
		if(receiveThread != null)
		{
			receiveThread.interrupt();
			receiveThread = null;
		}
		
		if(sendThread != null)
		{
			sendThread.interrupt();
			sendThread = null;
		}

		if(socket !=null)
		{
			socket.close();
			socket = null;
		}
		
		if(callback != null)
		{
			callback.onConnectionLost();
		}
		
		state = NetworkState.NETWORK_STATE_DISCONNECT_SUCCEED;
		
		if(listener != null)
		{
			listener.onStateChanged(state);		
		}
	}

	@Override
	public boolean isReady() {
		// True while a socket exists and has not been closed.
		return socket == null ? false : !socket.isClosed();
	}
	
	/**
	 * Only raw bytes go through sendData, so text requests are refused.
	 */
	@Override
	public boolean sendRequest(String request)
	{
		return false;
	}
	
	/**
	 * Returns true once the packet is handed to SendThread, before it is actually sent.
	 */
	@Override
	public boolean sendData(byte[] data)
	{
		if (sendThread == null || sendThread.isInterrupted())
		{
			return false;
		}

		sendThread.setPacket(data);
		return true;
	}
	
	/**
	 * Holds one pending packet. A new setPacket call replaces any packet not yet sent, so only the
	 * latest data is transmitted.
	 */
	private class SendThread extends Thread 
	{
		Object lock = new Object();
		DatagramPacket sendpacket;
		/**
		 * The host is resolved on every call. If resolution fails, the previous packet is left in
		 * place.
		 */
		void setPacket(byte[] data)
		{
			synchronized (lock) {
				try {
					sendpacket = new DatagramPacket(data, data.length, InetAddress.getByName(host), port);
				} 
				catch (UnknownHostException e) {
					e.printStackTrace();
				} 
				catch (Exception e) {
				}				
			}
		}

		@Override
		public void run() {
			while(!isInterrupted())
			{
				// Spins without sleeping until a packet is set.
				if (sendpacket == null)
				{
					continue;
				}
				
				// Losing the socket triggers a full disconnect. That interrupts this thread and
				// ends the loop.
				if(socket == null || !socket.isBound())
				{
					disconnect();
					continue;
				}
				
				synchronized (lock) {
					try {
						// The packet is cleared only after a successful send. After an IOException
						// it stays set and is retried on the next pass.
						socket.send(sendpacket);
						
						sendpacket = null;
					}
					catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
	
	private class ReceiveThread extends Thread {
		public void run() {
			byte[] b = new byte[4096];

			DatagramPacket packet = null;
			try {
				// The same packet and buffer are reused for every receive. The listener gets the
				// backing array and must use only the first getLength() bytes.
				packet = new DatagramPacket(b, b.length, InetAddress.getByName(host), port);
			} catch (Exception e) {
				e.printStackTrace();
				return ;
			}
			
			while (socket !=null && socket.isBound() && !isInterrupted()) {
				try {
					socket.receive(packet);
					
					// A zero-length datagram is treated as the server disconnecting: the socket is
					// closed and the loop ends.
					if (packet.getLength() > 0) {
						if (listener != null) {
							state = NetworkState.NETWORK_STATE_RXD;
							listener.onStateChanged(state);
							listener.onDataReceived(packet.getLength(), packet.getData());
						}
					} else {
						if(!socket.isClosed())
						{
							socket.close();
							
							if (listener != null) {
								state = NetworkState.NETWORK_STATE_SERVER_DISCONNECT;
								listener.onStateChanged(state);
							}
						}
						break;
					}
				} 
				catch (IOException e) {
					e.printStackTrace();
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
}
