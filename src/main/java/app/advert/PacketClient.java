/*
 * Sends and receives framed messages over the inherited TCP link. Each frame has a 9-byte header
 * (byte 1, '#', '!', a flag byte, a compression byte, the message code, a zero, and a big-endian
 * body length), then the body, then two checksum bytes. sendMessage and sendBytes build frames and
 * pass them to sendOrQueue. While disconnected, frames are queued and the link is opened; the
 * status callback in the constructor flushes the queue once connected. Incoming bytes collect in
 * frameBuffer and are cut into checked frames. These go to handleBinary for file packages and to
 * handleText otherwise, both of which subclasses override.
 */
package app.advert;

import app.device.link.ConnectListener;
import app.device.link.DataLink;
import app.device.link.DataListener;
import app.device.link.TcpLink;

import com.melvilor.base.ByteQueue;
import com.melvilor.software.settings.SystemConfig;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;

/// <summary>
/// 一个通过Socket接口收发封包形式的数据的客户端。
/// 本客户端通过继承TcpLink类，从而具备了连接服务器的功能。
/// </summary>
public class PacketClient extends TcpLink
{
	// 组包缓冲区
	protected ByteQueue		frameBuffer		= new ByteQueue();

	// 网络是否已经连接好
	protected boolean		connected		= false;

	private ConnectListener	listener		= null;

	/**
	 * Frames written while disconnected, concatenated in send order; sent in one write on the next
	 * successful connect, dropped on a failed connect or cancel.
	 */
	private byte[]			pendingFrame	= null;

	public PacketClient()
	{
		initServer();

		useCodeServer();

		// Registered through super so this callback stays attached to the link; the overridden
		// setStatusListener only stores the outer listener that it forwards to.
		super.setStatusListener(new ConnectListener()
		{
			@Override
			public void onResult(boolean result)
			{
				connected = result;
				// Each connect result discards partly received frames, so bytes from an earlier
				// connection never join a new frame.
				frameBuffer.clear();
				if (!result)
				{
					pendingFrame = null;
				}

				if (listener != null)
				{
					listener.onResult(result);
				}

				// The queued frames go out after the outer listener has been told of the
				// connection.
				if (connected && pendingFrame != null)
				{
					writeBytes(pendingFrame.length, pendingFrame);
					pendingFrame = null;
				}
			}

			@Override
			public void onConnectionLost()
			{
				if (listener != null)
				{
					listener.onConnectionLost();
				}

				connected = false;
			}
		});

		super.setDataConsumer(new DataListener()
		{
			@Override
			public void onData(int length, byte[] buffer)
			{
				if (length <= 0)
				{
					return;
				}

				try
				{
					// 加入缓冲区
					frameBuffer.append(buffer, length);

					int highByte = 0;
					int lowByte = 0;

					// 開始解析
					while (frameBuffer.size() > 8)
					{
						// Resynchronises by dropping one byte at a time until the 1, '#', '!'
						// marker starts the buffer.
						if (frameBuffer.peek(0) != 1 || frameBuffer.peek(1) != '#' || frameBuffer.peek(2) != '!')
						{
							// 跳過第一個位元組
							frameBuffer.discard(1);
							continue;
						}

						// Flag byte: the low 3 bits pick the checksum mode and bits 3 to 5 the
						// body transform.
						int encryption = frameBuffer.peek(3) & 0x0ff;
						int compression = frameBuffer.peek(4);

						highByte = frameBuffer.peek(7) & 0x0ff;
						lowByte = frameBuffer.peek(8) & 0x0ff;
						// Example: length bytes 0x01 0x02 give a body of 258 bytes and a frame of
						// 9 + 258 + 2 = 269.
						int bodySize = (highByte << 8) | lowByte;
						int frameSize = 9 + bodySize + 2;

						byte[] rawData = new byte[frameSize + 128];

						// An incomplete frame stays in the buffer untouched until more data
						// arrives.
						if (frameBuffer.size() < frameSize)
						{
							break;
						}

						frameBuffer.read(rawData, frameSize);

						short oldCheckSum = checksum(encryption, rawData, frameSize - 2);

						// 校验和檢驗
						highByte = rawData[frameSize - 2] << 8;
						lowByte = rawData[frameSize - 1];
						short newCheckSum = (short) (highByte | lowByte);

						// The bad frame has already been read out, so it is discarded and scanning
						// continues.
						if (oldCheckSum != newCheckSum)
						{
							continue;
						}

						// 取消息码
						int messageCode = rawData[5] & 0x0ff;

						MessageCode errorCode = MessageCode.fromCode(messageCode);

						// File packages are passed on as raw body bytes, with no body transform
						// and no text decoding.
						if (errorCode == MessageCode.CODE_FILE_PACKAGE || errorCode == MessageCode.CODE_FILE_PACKAGE_BACK)
						{
							byte[] dataBuffer = new byte[bodySize];
							System.arraycopy(rawData, 9, dataBuffer, 0, bodySize);

							handleBinary(errorCode, dataBuffer);
						}
						else
						{
							String strPacketBody = "";

							if (bodySize > 0)
							{
								byte[] dataBuffer = new byte[bodySize];
								System.arraycopy(rawData, 9, dataBuffer, 0, bodySize);
								// 解码数据体内容
								decodeBody(encryption, dataBuffer);
								
								try
								{
									strPacketBody = new String(dataBuffer, 0, dataBuffer.length, "GB18030");
								}
								catch (UnsupportedEncodingException e)
								{
									e.printStackTrace();
								}
							}

							handleText(errorCode, strPacketBody);
						}
					}
				}
				catch (Exception ex)
				{
					ex.toString();
				}
			}
		});
	}

	/**
	 * Mode 0 sums and mode 1 XORs the bytes, keeping only the low 8 bits in the high byte, so the
	 * low byte is 0. A sum of 0x1234 gives 0x3400. Other modes give 0.
	 */
	private short checksum(int encryption, byte[] buffer, int size)
	{
		int checkSum = 0;
		int mode = encryption & 0x7;
		switch (mode)
		{
			case 0x0:
				for (int i = 0; i < size; ++i)
				{
					checkSum += buffer[i];
				}
				checkSum = (checkSum & 0xFF) << 8;
				break;
			case 0x01:
				for (int i = 0; i < size; ++i)
				{
					checkSum ^= buffer[i];
				}
				checkSum = (checkSum & 0xFF) << 8;
				break;
			default:
				break;
		}

		return (short) checkSum;
	}

	private byte[] encodeBody(int encryption, byte[] body)
	{
		// Mode 1 rotates each byte right by p = (i % 11) % 6 + 1, so p runs 1..6, 1..5 and repeats
		// every 11 bytes. Byte 0x81 at i = 0 becomes 0xC0.
		int mode = (encryption & 0x38) >> 3;
		if (mode == 1)
		{
			for (int i = 0; i < body.length; ++i)
			{
				int p = i % 11;
				p %= 6;
				++p;

				int c = (int) body[i] & 0x0ff;
				int c1 = c >> p;
				int c2 = (c << (8 - p)) & 0x0ff;

				c = c1 | c2;

				body[i] = (byte) c;
			}
		}

		return body;
	}

	/**
	 * Appends a fixed suffix, hashes the UTF-8 bytes with MD5 and returns 32 lower-case hex
	 * digits, padding each byte to two digits (0x0a gives "0a"). Returns "" if hashing fails.
	 */
	public static String md5Hex(String src)
	{
		try
		{
			src += "SALT_PLACEHOLDER";

			MessageDigest digest = MessageDigest.getInstance("MD5");
			byte[] strByte = src.getBytes("UTF-8");

			byte[] md5Byte = digest.digest(strByte);
			StringBuilder hexValue = new StringBuilder(md5Byte.length * 2);

			for (byte b : md5Byte)
			{
				int val = ((int) b) & 0xff;
				if (val < 0x10)
				{
					hexValue.append("0");
				}

				hexValue.append(Integer.toHexString(val));
			}

			return hexValue.toString();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return "";
	}

	private byte[] decodeBody(int encryption, byte[] body)
	{
		// Rotates left by the same p that encodeBody used: 0xC0 at i = 0 gives 0x81 again.
		int mode = (encryption & 0x38) >> 3;

		if (mode == 1)
		{
			for (int i = 0; i < body.length; ++i)
			{
				int p = i % 11;
				p %= 6;
				++p;

				int c = (int) body[i] & 0x0ff;
				int c1 = (c << p) & 0x0ff;
				int c2 = c >> (8 - p);

				c = c1 | c2;

				body[i] = (byte) c;
			}
		}

		return body;
	}

	// 未连接时缓存数据帧并发起连接，连接成功后再发送
	private boolean sendOrQueue(byte[] frame)
	{
		// Returns true without sending while disconnected. open is called for every queued frame,
		// and the frame is written once the status callback reports a connection.
		if (!connected)
		{

			if (pendingFrame == null)
			{
				pendingFrame = frame;
			}
			else
			{
				byte[] merged = new byte[pendingFrame.length + frame.length];
				System.arraycopy(pendingFrame, 0, merged, 0, pendingFrame.length);
				System.arraycopy(frame, 0, merged, pendingFrame.length, frame.length);
				pendingFrame = merged;
			}
			open();
		}
		else
		{
			return super.writeBytes(frame.length, frame);
		}

		return true;
	}

	/**
	 * A set code server takes the place of every built-in server; the cloud share address the
	 * user set (initServer of the cloud clients) stays.
	 */
	protected void useCodeServer()
	{
		String cloudServer = SystemConfig.getInstance().getActiveCloudServerAddress();
		// Compares against the host and port that initServer has just set, so it must run after
		// it.
		if (!SystemConfig.getInstance().getCodeServerHost().isEmpty() && !cloudServer.equals(String.format("%s:%d", host, port)))
		{
			host = SystemConfig.getInstance().getCodeServerHost();
			port = SystemConfig.getInstance().getCodeServerPort();
		}
	}

	protected void initServer()
	{
		// Sets the default host from this byte array, using the platform default charset, and a
		// fixed port; useCodeServer and setServer may replace both.
		byte[] png = new byte[]{(byte) 0x63, (byte) 0x6F, (byte) 0x64, (byte) 0x65, (byte) 0x2E, (byte) 0x73, (byte) 0x65, (byte) 0x72, (byte) 0x76, (byte) 0x65, (byte) 0x72, (byte) 0x2E, (byte) 0x65, (byte) 0x78, (byte) 0x61, (byte) 0x6D, (byte) 0x70, (byte) 0x6C, (byte) 0x65, };

		String encryptedData = new String(png, 0, png.length);
		host = String.format("%s", encryptedData);

		port = 5316;
	}

	protected boolean handleText(MessageCode errorCode, String text)
	{
		return false;
	}

	protected boolean handleBinary(MessageCode errorCode, byte[] body)
	{
		return false;
	}

	public boolean sendMessage(MessageCode msgCode, String strBody)
	{
		byte[] bodyBytes = null;
		try
		{
			bodyBytes = DataLink.parseHexText(strBody.getBytes("GB18030"));
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
			return false;
		}

		// Flag 0x9 selects XOR checksum and the rotating body transform, which receivers undo with
		// decodeBody.
		encodeBody(0x9, bodyBytes);

		int frameSize = 1 + 1 + 1 + 1 + 1 + 1 + 1 + 2 + bodyBytes.length + 2;
		byte[] frame = new byte[frameSize];

		frame[0] = 1;
		frame[1] = '#';
		frame[2] = '!';
		frame[3] = (byte) 0x9;
		frame[4] = 3;
		frame[5] = (byte) msgCode.getCode();
		frame[6] = 0;
		// Only the low 16 bits of the length are written, so the receiving parser sees at most
		// 65535 body bytes.
		frame[7] = (byte) ((bodyBytes.length & 0x0FF00) >> 8);
		frame[8] = (byte) (bodyBytes.length & 0x0FF);

		System.arraycopy(bodyBytes, 0, frame, 1 + 1 + 1 + 1 + 1 + 1 + 1 + 2, bodyBytes.length);

		short checkSum = checksum(0x9, frame, frameSize - 2);

		frame[frameSize - 2] = (byte) ((checkSum & 0x0ff00) >> 8);
		frame[frameSize - 1] = (byte) (checkSum & 0x0ff);

		return sendOrQueue(frame);
	}

	protected boolean sendBytes(MessageCode msgCode, byte[] bodyBytes)
	{
		// Flag 0x1 selects XOR checksum with body mode 0, so the bytes go out unrotated.
		encodeBody(0x1, bodyBytes);

		int frameSize = 1 + 1 + 1 + 1 + 1 + 1 + 1 + 2 + bodyBytes.length + 2;
		byte[] frame = new byte[frameSize];

		frame[0] = 1;
		frame[1] = '#';
		frame[2] = '!';
		frame[3] = (byte) 0x1;
		frame[4] = 3;
		frame[5] = (byte) msgCode.getCode();
		frame[6] = 0;
		frame[7] = (byte) ((bodyBytes.length & 0x0FF00) >> 8);
		frame[8] = (byte) (bodyBytes.length & 0x0FF);

		System.arraycopy(bodyBytes, 0, frame, 1 + 1 + 1 + 1 + 1 + 1 + 1 + 2, bodyBytes.length);

		short checkSum = checksum(0x1, frame, frameSize - 2);

		frame[frameSize - 2] = (byte) ((checkSum & 0x0ff00) >> 8);
		frame[frameSize - 1] = (byte) (checkSum & 0x0ff);

		return sendOrQueue(frame);
	}

	/// <summary>
	/// 停止收发，断开连接
	/// </summary>
	public void cancel()
	{
		// Cleared before closing, so a later reconnect does not send frames queued before cancel.
		pendingFrame = null;
		close();
	}

	public void setServer(String host, int port)
	{
		// An empty host is ignored and leaves the current server in place.
		if (host.isEmpty())
			return;

		this.host = host;
		this.port = port;
	}

	@Override
	public void setStatusListener(ConnectListener listener)
	{
		this.listener = listener;
	}

	/// <summary>
	/// 定时回调，由子类实现
	/// </summary>
	public void onTimer()
	{

	}

	@Override
	protected int getConnectTimeout()
	{
		return 5000;
	}
}
