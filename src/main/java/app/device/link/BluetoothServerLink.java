/*
 * Listens for one incoming RFCOMM connection on the inherited adapter and hands the client's
 * streams to the read and write threads inherited from BluetoothConnection. open creates the
 * server socket on the caller's thread, reports failure at once, and otherwise reports success and
 * waits in accept on a background thread. close notifies and clears statusListener before it
 * closes the sockets. The accept thread uses that cleared listener to tell a deliberate close from
 * an accept that failed on its own.
 */
package app.device.link;

import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

public class BluetoothServerLink extends BluetoothConnection
{
    /**
     * Set by open and closed but not cleared by close, so each open replaces it.
     */
    private BluetoothServerSocket   serverSocket = null;

    @Override
    public void open()
    {
        try
        {
            // Any exception here leaves serverSocket null, and the check below turns that into
            // onResult(false).
            serverSocket = adapter.listenUsingRfcommWithServiceRecord("btspp", UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
        }
        catch (SecurityException e)
        {
            e.printStackTrace();
        }
        catch (IllegalArgumentException e)
        {
            e.printStackTrace();
        }
        catch (Exception e)
        {
            e.toString();
        }

        if (serverSocket == null)
        {
            if (statusListener != null)
            {
                statusListener.onResult(false);
            }

            return;
        }

        new Thread(new Runnable()//在新线程里等待远程设备连接
        {
            @Override
            public void run()
            {
                try
                {
                    if (statusListener != null)
                    {
                        // true here means the socket is listening, not that a client has
                        // connected; no separate callback reports the connection.
                        statusListener.onResult(true);
                    }
                    // Blocks until a client connects or until close closes serverSocket, which
                    // makes accept throw into the outer catch.
                    socket = serverSocket.accept();

                    try
                    {
                        Log.e("debug", "蓝牙连接成功");              //获取远程客户端的输入流输出流
                        inputStream = socket.getInputStream();
                        outputStream = socket.getOutputStream();

                        readThread = new ReadThread();           //接收数据的线程
                        readThread.start();

                        // A write thread left from an earlier connection is interrupted, so only
                        // the new writer sends on this socket.
                        if (null != writeThread)
                        {
                            writeThread.interrupt();
                            writeThread = null;
                        }

                        writeThread = new WriteThread();             //发送数据的线程
                        writeThread.start();
                    }
                    catch (IOException e)
                    {
                        try
                        {                                           //关闭socket等
                            // If getting the streams fails, whatever was opened is closed and the
                            // fields are nulled, so a later close has nothing stale to close.
                            if (socket != null)
                                socket.close();
                            if (inputStream != null)
                                inputStream.close();
                            if (outputStream != null)
                                outputStream.close();
                        }
                        catch (IOException e1)
                        {
                            e1.printStackTrace();
                        }

                        socket = null;
                        inputStream = null;
                        outputStream = null;

                        e.printStackTrace();
                    }
                }
                catch (Exception e)
                {
                    // close() clears statusListener first, so a listener still set means accept()
                    // failed on its own and no connection will come.
                    if (statusListener != null)
                    {
                        statusListener.onConnectionLost();
                    }
                }

            }
        }).start();// 开启线程
    }

    @Override
    public void close()
    {
        // Notify first, then clear. A failing accept in the background thread then finds null and
        // does not report the loss a second time.
        if (statusListener != null)
        {
            statusListener.onConnectionLost();
        }
        statusListener = null;

        if (readThread != null)
        {
            readThread.interrupt();
            readThread = null;
        }

        try
        {
            if (serverSocket != null)
            {
                // Closing the server socket also unblocks a pending accept.
                serverSocket.close();
            }
        }
        catch (IOException e)
        {

        }

        if (socket != null)
        {
            try
            {
                // The three fields are nulled only if every close in this block succeeds; an
                // exception leaves them set.
                socket.close();
                if (inputStream != null)
                {
                    inputStream.close();
                }

                if (outputStream != null)
                {
                    outputStream.close();
                }

                inputStream = null;
                outputStream = null;
                socket = null;
            }
            catch (IOException ex)
            {
                ex.printStackTrace();
            }
            catch (Exception ex)
            {
                
            }
        }
    }
}
