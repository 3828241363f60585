/*
 * Connects to an NTRIP caster over TCP and moves data through two worker threads. open() connects
 * on the default route, while connect(Network) binds the socket to a given Android network and
 * caches the resolved address in NetworkLink.sharedParams under the host name. Once connected,
 * ReadThread passes incoming bytes to the listener, and WriteThread sends the text requests queued
 * by sendRequest. All of them report progress through the inherited state field, listener and
 * callback. isReady, which checks whether the socket is still open, is the loop condition for both
 * threads.
 */
package com.melvilor.device.ntrip;

import android.net.Network;
import android.os.Build;

import app.device.link.NetworkLink;

import com.melvilor.base.DebugFileManager;
import com.melvilor.device.command.CommandType;
import com.melvilor.device.command.DeviceCommand;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

public class NtripTcpConnection extends NtripConnection
{
	/**
	 * Replaced on each open or connect and set to null by disconnect. Both worker threads read it,
	 * so closing it ends their loops.
	 */
	private Socket socket = null;

	private InputStream	inputStream	= null;
	private OutputStream outputStream = null;
	
	private ReadThread readThread = null;
	
	private WriteThread writeThread = null;

	@Override
	public NtripMode getStatus() {
		return NtripMode.MODE_TCP;
	}

	/**
	 * Sets each stream to null after closing it, so a second call does nothing. Exceptions are
	 * only printed.
	 */
	private void closeStreams() {
		try
		{
			if(inputStream != null)
			{
				inputStream.close();
				inputStream = null;
			}
			
			if(outputStream != null)
			{
				outputStream.close();
				outputStream = null;
			}			
		} 
		catch (NullPointerException e)
		{
			e.printStackTrace();
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}
	
	@Override
	public void open() {
		
		// A second open while a connect is still in progress returns at once, so only one attempt
		// runs at a time.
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
			socket = new Socket();
			
			// Prefer the cached resolved address for this host
			String ipAddress = NetworkLink.sharedParams.get(host);
			if (ipAddress == null || ipAddress.isEmpty())
			{
				ipAddress = host;
			}
			// Waits up to 3000 ms for the connection to complete.
			socket.connect(new InetSocketAddress(ipAddress, port), 3000);
			
			inputStream = socket.getInputStream();
			outputStream = socket.getOutputStream();
			
			state = NetworkState.NETWORK_STATE_CONNECT_SUCCEED;
		}
		catch (UnknownHostException e) {
			state = NetworkState.NETWORK_STATE_CONNECT_ING;
			e.printStackTrace();
			
			new Thread(connectWaiter).start();
			return;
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
		try {
			if (true == socket.isConnected()) {
				// Any old reader is interrupted before a new one starts, so two readers never
				// compete for the same stream.
				if (readThread != null) {
					readThread.interrupt();
					readThread = null;
				}

				readThread = new ReadThread();
				readThread.start();

				if (writeThread != null) {
					writeThread.interrupt();
					writeThread = null;
				}

				// If the writer cannot start, the connection is torn down and the result is false,
				// even though the reader was already started.
				try {
					writeThread = new WriteThread();
					writeThread.start();
				} catch (Exception e) {
					if (callback != null) {
						callback.onResult(false);
					}
					disconnect();
					return;
				}

				if (callback != null) {
					callback.onResult(true);
				}
			} else if (true == socket.isClosed()) {
				/* Socket already closed, nothing to do */
			} else {
				try {
					socket.close();
				} catch (Exception e) {
				}
			}
		} catch (Exception e) {
			state = NetworkState.NETWORK_STATE_CONNECT_FAILLD;
		}

		if(listener != null)
		{
			listener.onStateChanged(state);		
		}
	}
	
	/**
	 * Unlike open(), this binds the socket to the given network, so traffic uses that network even
	 * when it is not the default route. No connect timeout is given here.
	 */
	@Override
	public void connect(Network network) {
		int SK_VERSION = Build.VERSION.SDK_INT;
		socket = new Socket();
		try {
			// Network.bindSocket exists only from Lollipop on. On older versions the socket uses
			// the default route.
			if (SK_VERSION >= Build.VERSION_CODES.LOLLIPOP)
			{
				network.bindSocket(socket);
			}
		}
		catch (Exception el) {
			el.printStackTrace();
			
			NetworkBinder.getInstance().release();
			
			if(callback != null)
			{
				callback.onResult(false);
			}
			return ;
		}
		
		try {
			boolean connected = false;
			
			// A cached address for this host, stored by an earlier successful lookup, is tried
			// first to skip DNS.
			String host1 = NetworkLink.sharedParams.get(this.host);
			
			if (host1 != null) {
				if (!host1.isEmpty()) {
					try {
						socket.connect(new InetSocketAddress(host1, this.port));

						connected = true;
					} catch (Exception e) {
						// A failed connect leaves the socket unusable, so a fresh one is created
						// and bound to the network again before the lookup below.
						socket = new Socket();
						try {
							if (SK_VERSION >= Build.VERSION_CODES.LOLLIPOP)
							{
								network.bindSocket(socket);
							}
						}
						catch (Exception el) {
						}
					}
				}
			}
			
			if (!connected)
			{
				try {
					// Resolves through the given network rather than the default resolver.
					InetAddress hostAddress = network.getByName(this.host);
					
					socket.connect(new InetSocketAddress(hostAddress, this.port));
					
					// Only a name that resolved to a different string is cached. A host given as a
					// literal IP resolves to itself and is not stored.
					if(!this.host.equals(hostAddress.getHostAddress()))
					{
						NetworkLink.sharedParams.put(this.host, hostAddress.getHostAddress());
					}
				} 
				catch (UnknownHostException e) {	
					// If network-specific lookup fails, the connect is retried with the plain host
					// name.
					socket.connect(new InetSocketAddress(this.host, this.port));
				}
			}
			
			inputStream = socket.getInputStream();
			outputStream = socket.getOutputStream();
		}
		catch (Exception el) {
			el.printStackTrace();
			
			if(callback != null)
			{
				callback.onResult(false);
			}
		}		
		{
			// Runs even after a failed connect; socket.isConnected() decides whether threads
			// start. Unlike open(), state becomes CONNECT_SUCCEED only after both threads start.
			try
			{
				if (true == socket.isConnected())
				{
					if(readThread != null)
					{
						readThread.interrupt();
						readThread = null;
					}
					
					readThread = new ReadThread();
					readThread.start();

					if(writeThread != null)
					{
						writeThread.interrupt();
						writeThread = null;
					}
					
					writeThread = new WriteThread();
					writeThread.start();

					if(callback != null)
					{
						callback.onResult(true);
					}
					
					state = NetworkState.NETWORK_STATE_CONNECT_SUCCEED;
				}
				else if (true == socket.isClosed())
				{
					/* Socket already closed, nothing to do */
				}
				else
				{
					try {
						socket.close();						
					}
					catch(Exception e)
					{}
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
	 * Stops both workers before closing the streams and the socket. It then always reports
	 * connection loss and ends in DISCONNECT_SUCCEED, even when nothing was open.
	 */
	@Override
	public void disconnect() {
		if(readThread != null)
		{
			readThread.interrupt();
			readThread = null;
		}
		
		if(writeThread != null)
		{
			writeThread.interrupt();
			writeThread = null;
		}
		
		closeStreams();

		if(socket != null && false == socket.isClosed())
		{
			try {
				socket.close();					
			} catch (Exception e) {
				e.printStackTrace();
			}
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

	/**
	 * True from socket creation until it is closed, including while a connect is still pending.
	 */
	@Override
	public boolean isReady() {
		if (socket == null)
		{
			return false;
		}
		
		try {
			return !socket.isClosed();
		}
		catch (Exception e)
		{
			return false;
		}
	}
	
	/**
	 * The request is logged before queuing. It returns true once the request is queued, not when
	 * it has been sent, and false when no writer is running.
	 */
	@Override
	public boolean sendRequest(String request)
	{
		DebugFileManager.writePacketLog(request);
		
		try {
			if(writeThread != null && false == writeThread.isInterrupted())
			{
				writeThread.enqueue(request);
				return true;
			}
		} 
		catch (Exception e) 
		{
		}

		return false;
	}

	/**
	 * This connection carries only text requests, so byte payloads are refused.
	 */
	@Override
	public boolean sendData(byte[] data)
	{
		return false;
	}
	
	/**
	 * Sends queued requests one at a time in arrival order. The lock guards the list against
	 * enqueue calls from other threads.
	 */
	private class WriteThread extends Thread {

		List<String> pendingCommands = new ArrayList<>();
		Object lock = new Object();

		void enqueue(String command)
		{
			synchronized (lock) {
				pendingCommands.add(command);
			}
		}
		
		@Override
		public void run() {
			// Checks the queue every 200 ms while it is empty. It stops once the socket closes or
			// the thread is interrupted.
			while (isReady() && !isInterrupted()) {
				if (pendingCommands.size() <= 0)
				{
					try {
						Thread.sleep(200);
					}
					catch (InterruptedException e) {
						e.printStackTrace();
					}
					continue;
				}

				String command = "";
				synchronized (lock) {
					command = pendingCommands.get(0);
					pendingCommands.remove(0);
				}
				
				try {
					if (socket != null && false == socket.isClosed()) {
						// getBytes() uses the platform default charset to encode the request.
						byte[] data = command.getBytes();
						outputStream.write(data);
						outputStream.flush();

						state = NetworkState.NETWORK_STATE_TXD;
					} else {
						state = NetworkState.NETWORK_STATE_NULL;
					}

					if (listener != null) {
						listener.onStateChanged(state);
					}
				} 
				catch (Exception e) {
					if (socket != null && false == socket.isClosed()) {
						try {
							socket.close();
						} catch (Exception e1) {
							e1.printStackTrace();
						}
						closeStreams();
					}

					state = NetworkState.NETWORK_STATE_SERVER_DISCONNECT;

					if (listener != null) {
						listener.onStateChanged(state);
					}
					
					e.printStackTrace();
					break;
				}
			}
		}
	}

	/**
	 * Reads until the stream ends or fails, and passes each chunk to the listener.
	 */
	private class ReadThread extends Thread {
		public void run() {
			byte[] b = new byte[4096];

			// Buffer size depends on the device command type: 800, 500 or 2048 bytes for the three
			// listed types, otherwise 4096.
			if (DeviceCommand.getInstance().getCommandType() == CommandType.TYPE_COMMAND_HI_TARGET)
			{
				b = new byte[800];
			}
			else if (DeviceCommand.getInstance().getCommandType() == CommandType.TYPE_COMMAND_ALPHA)
			{
				b = new byte[500];
			}
			else if (DeviceCommand.getInstance().getCommandType() == CommandType.TYPE_COMMAND_GOOD_SURVEY_K6)
			{
				b = new byte[2048];
			}
			
			while (isReady()) {
				int nRead = 0;
				try {
					if(null != inputStream)
					{
						nRead = inputStream.read(b);
					}
					
					if (nRead > 0) {
						state = NetworkState.NETWORK_STATE_RXD;
						
						if (listener != null) {
							listener.onStateChanged(state);
							// The same buffer is reused on the next read, so the listener must
							// copy or finish with the first nRead bytes before returning.
							listener.onDataReceived(nRead, b);
						}
					} else {
						// read returns -1 when the server closes the stream. A null inputStream
						// leaves nRead at 0. Both cases are treated as a server disconnect.
						if(socket != null && false == socket.isClosed())
						{
							socket.close();
							closeStreams();
						}
						
						state = NetworkState.NETWORK_STATE_SERVER_DISCONNECT;
						
						if (listener != null) {
							listener.onStateChanged(state);
						}
						break;
					}
				} 
				catch (Exception e) {
					if(socket != null && false == socket.isClosed())
					{
						try {
							socket.close();
						} catch (Exception e1) {
							e1.printStackTrace();
						}
						closeStreams();
					}

					state = NetworkState.NETWORK_STATE_SERVER_DISCONNECT;

					if (listener != null) {
						listener.onStateChanged(state);
					}

					e.printStackTrace();
					break;
				}
			}
		}
	}
}
