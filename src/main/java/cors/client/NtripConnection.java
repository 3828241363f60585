/*
 * Holds one TCP socket to an NTRIP caster, opened either as a plain socket or through a given
 * Android Network. connect blocks and runs off the main thread; on success it starts a read loop
 * thread that passes each received chunk to the listener and reports when the server closes. send
 * writes strings on a shared executor. setServer and setListener come before connect, since the
 * read loop calls the listener without a null check.
 */
package cors.client;

import android.net.Network;
import android.os.Build;

import app.cors.net.CachedExecutors;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

import static cors.client.CommandManager.error;

public class NtripConnection {
	private static final String TAG = "h";

	private String host = "";
	private int port = 0;
	private InputStream input;
	private OutputStream output;
	private Socket socket = null;
	/**
	 * Volatile because disconnect and the read loop run on different threads; false ends the loop.
	 */
	private volatile boolean running = true;
	private NetworkState state = NetworkState.NETWORK_STATE_NULL;
	private ConnectionListener listener = null;

	Runnable readThread = new Runnable() {

		@Override
		public void run() {
			byte[] sourcedata = new byte[8 * 1024];
			while (running) {
				try {
					// Reads up to 8 KB; each chunk is copied into an array of exactly readSize
					// bytes so the listener may keep it after the buffer is reused.
					int readSize = input.read(sourcedata);
					if (readSize > 0) {
						//抛出差分数据
						byte[] data = new byte[readSize];
						System.arraycopy(sourcedata, 0, data, 0, readSize);
						listener.onData(readSize, data);

					} else {
						//从网络收到空包，说明断开
						if (socket != null && socket.isClosed() == false) {
							socket.close();
							input.close();
							output.close();

							socket = null;

							running = false;
							state = NetworkState.NETWORK_STATE_SERVER_DISCONNECT;
							listener.onState(state);

						}
					}
				} catch (Exception e) {
                    error(TAG, "Cors接收数据异常：" + e.getMessage(), e);
					// A read error, including the one thrown when disconnect closes the socket,
					// ends the loop without a state report.
					break;
				}
			}

		}
	};

	public void disconnect() {
		if (socket == null) {
			return;
		}
		// Only a socket that connected or is already closed is torn down; running is cleared first
		// so the read loop exits.
		if (socket.isClosed() || socket.isConnected()) {
			try {
				running = false;
				socket.close();
				input.close();
				output.close();
				socket = null;
				state = NetworkState.NETWORK_STATE_DISCONNECT_SUCCEED;
				listener.onState(state);

			} catch (Exception e) {
                error(TAG, "断开连接异常：" + e.getMessage(), e);
			}
		}
	}

	public void connect(boolean mobileNetwork, Network net) {
		state = NetworkState.NETWORK_STATE_CONNECT_ING;

		try {


			if (!mobileNetwork || net == null) {
				socket = new Socket();
				// Plain socket with a 10 s connect timeout; the Network path uses that network's
				// socket factory with no explicit timeout.
				socket.connect(new InetSocketAddress(host, port), 10000); // 10 second timeout
			} else {
				//通过指定的网络创建连接
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					socket = net.getSocketFactory().createSocket(host, port);
				}
			}

			input = socket.getInputStream();
			output = socket.getOutputStream();

			state = NetworkState.NETWORK_STATE_CONNECT_SUCCEED;

		} catch (Exception e) {
			state = NetworkState.NETWORK_STATE_CONNECT_FAILLD;
            error(TAG, "连接异常：" + e.getMessage(), e);
		}

		// The listener hears the result before the read loop starts.
		if (listener != null) {
			listener.onState(state);
		}

		if (socket != null && socket.isConnected()) {
			//开始监听Socket接口收到的数据
			running = true;
			new Thread(readThread).start();
		}
	}

	public void send(final String data) {
		if (socket == null || output == null) {
			return;
		}

		// Writes on the executor so callers never block on the network; each string gets CRLF
		// appended, then TXD or NULL is reported.
		CachedExecutors.getExecutor().execute(new Runnable() {
			@Override
			public void run() {
				try {
					if (socket.isConnected()) {
						output.write(data.getBytes());
						output.write("\r\n".getBytes());
						output.flush();
						state = NetworkState.NETWORK_STATE_TXD;
					} else {
						state = NetworkState.NETWORK_STATE_NULL;
					}

					if (listener != null) {
						listener.onState(state);
					}
				} catch (Exception e) {
                    error(TAG, "发送数据异常：" + e.getMessage(), e);
				}
			}
		});
	}

	public void setServer(String host, int port) {
		this.host = host;
		this.port = port;
	}

	interface ConnectionListener {
		void onState(NetworkState state);

		void onData(int readSize, byte[] data);
	}

	public void setListener(ConnectionListener listener) {
		this.listener = listener;
	}
}
