/*
 * Keeps one client TCP socket to host:port and moves bytes both ways on background threads:
 * ReadThread polls the input stream and hands each chunk to dataConsumer, while WriteThread drains
 * a queue filled by writeBytes. open() connects on a new thread under lock. If that attempt fails
 * with an I/O error and shouldResolveHost() allows it, connectSocket leaves waitingForNetwork set
 * and starts networkWaitTask; the later onNetworkAvailable call then makes a network-bound attempt
 * that also caches the resolved address in sharedParams. Both paths end in startStreams, which
 * starts the threads and reports through statusListener.
 */
package app.device.link;

import android.net.Network;
import android.os.Build;

import com.melvilor.base.NumberParser;
import com.melvilor.base.TextUtil;
import com.melvilor.device.command.DeviceLinkType;
import com.melvilor.device.ntrip.NetworkBinder;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

/**
 * TCP/IP link implementation.
 */
public class TcpLink extends NetworkLink
{
    /// Writing Thread object
    private WriteThread writer;

    /// Access lock
    protected Object lock = new Object();
    /// Target host name or IP
    protected String host = "192.168.10.1";
    /// Target host port
    protected int port = 9000;

    /// Socket instance
    protected Socket socket = null;

    /**
     * Set by startStreams and cleared by close() or by WriteThread after a write error; ReadThread
     * closes the link as soon as it finds inputStream null.
     */
    private InputStream inputStream = null;
    private OutputStream outputStream = null;

    /// Reading Thread instance
    protected ReadThread reader = null;

    protected void notifyStatus(boolean status)
    {
        if (null != statusListener)
        {
            statusListener.onResult(status);
        }
    }

    protected void notifyDisconnected()
    {
        if (null != statusListener)
        {
            statusListener.onConnectionLost();
        }
    }

    protected void notifyData(int dataLength, byte[] data)
    {
        if (null != dataConsumer)
        {
            dataConsumer.onData(dataLength, data);
        }
    }

    public class ReadThread extends Thread
    {
        ReadThread()
        {
        }

        @Override
        public void run()
        {
            // One buffer is reused for every read, so a consumer must copy the bytes before onData
            // returns; the next read overwrites them.
            int nBufferLength = getBufferSize();
            byte[] szData = new byte[nBufferLength];

            long nLastActiveTime = System.currentTimeMillis();

            // The lock is held for the whole read loop, so a connect runnable started by open()
            // waits until this reader has ended.
            synchronized (lock)
            {
                while (!isInterrupted())
                {
                    if (inputStream == null)
                    {
                        close();
                        return;
                    }

                    try
                    {
                        // available() is polled instead of blocking in read(), so the loop can
                        // notice interrupts and the idle timeout; each empty poll sleeps
                        // getSleepInterval() ms, 5 by default.
                        if (inputStream.available() <= 0)
                        {
                            int nTimeOut = getReadTimeout();
                            // Example: with the default 10000 ms, if nothing is available for more
                            // than 10 s after the last read, the link is closed; a timeout of 0
                            // never expires.
                            if (nTimeOut > 0 && (System.currentTimeMillis() - nLastActiveTime) > nTimeOut)
                            {
                                close();
                                return;
                            }

                            Thread.sleep(getSleepInterval());
                            continue;
                        }
                    }
                    catch (InterruptedException e)
                    {
                        // An interrupt() from close() usually lands in the sleep and ends the loop
                        // here without closing a second time.
                        break;
                    }
                    catch (Exception e)
                    {
                        close();
                        break;
                    }

                    try
                    {
                        nLastActiveTime = System.currentTimeMillis();

                        int bytes = inputStream.read(szData);

                        // read returns -1 at end of stream, so a peer that closes the connection
                        // takes this branch and the link is closed.
                        if (bytes <= 0 || bytes > nBufferLength)
                        {
                            close();
                            return;
                        }

                        notifyData(bytes, szData);
                    }
                    catch (IOException e)
                    {
                        close();
                        break;
                    }
                }
            }
        }
    }

    /**
     * Returns false only when it has handed over to networkWaitTask, leaving waitingForNetwork
     * set; otherwise it has already started the streams or reported onResult(false), and returns
     * true.
     */
    protected boolean connectSocket(String szAddress, int nPort, boolean bRetryNetwork)
    {
        // Stays true only when the connection failed and waiting for a network is allowed
        boolean result = bRetryNetwork;
        boolean isSuccess = false;

        try
        {
            socket = new Socket();
            String szResolveAddress = szAddress;
            if (bRetryNetwork)
            {
                // When resolution is allowed, a numeric address cached by onNetworkAvailable
                // replaces the host name.
                String szParseAddress = sharedParams.get(szAddress);
                if (null != szParseAddress && !szParseAddress.isEmpty())
                {
                    szResolveAddress = szParseAddress;
                }
            }
            // The connect attempt gives up after getConnectTimeout() ms (3000 unless overridden).
            socket.connect(new InetSocketAddress(szResolveAddress, nPort), getConnectTimeout());

            isSuccess = true;
            result = false;
        }
        catch (UnknownHostException e)
        {
            // DNS and I/O failures keep result as passed in, so with resolution allowed they fall
            // through to the network wait instead of reporting failure.
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            // Any other exception, such as a port outside 0 to 65535 rejected by
            // InetSocketAddress, reports failure at once without waiting.
            result = false;
        }

        // Example: shouldResolveHost() is true and the connect times out after 3000 ms, so result
        // stays true, networkWaitTask starts and false is returned; with shouldResolveHost() false
        // the same timeout reports onResult(false).
        if (result)
        {
            (new Thread(networkWaitTask)).start();
            return false;
        }

        if (isSuccess)
        {
            startStreams();
        }
        else
        {
            notifyStatus(false);
        }

        return true;
    }

    @Override
    public void open()
    {
        // A null host reports failure synchronously; no thread is started.
        if (null == host)
        {
            notifyStatus(false);
            return;
        }

        // While a connect or network wait is pending, a second open() reports success at once
        // instead of starting another attempt.
        if (waitingForNetwork)
        {
            notifyStatus(true);
            return;
        }

        Runnable runable = new Runnable()
        {
            @Override
            public void run()
            {
                synchronized (lock)
                {
                    // Set before connecting so a concurrent open() sees the pending attempt;
                    // cleared here only when connectSocket finished on its own, otherwise by
                    // onNetworkAvailable.
                    waitingForNetwork = true;

                    if (connectSocket(host, port, shouldResolveHost()))
                    {
                        waitingForNetwork = false;
                    }
                }
            }
        };

        new Thread(runable).start();
    }

    @Override
    public void close()
    {
        // onConnectionLost fires before teardown and only when a socket exists, so closing a link
        // that never connected is silent.
        if (null != socket)
        {
            notifyDisconnected();
        }

        // Threads are interrupted before the socket closes; clearing the fields lets close() be
        // called again, including from ReadThread itself, without effect.
        if (null != reader)
        {
            reader.interrupt();
            reader = null;
        }

        if (null != writer)
        {
            writer.interrupt();
            writer = null;
        }

        try
        {
            if (null != socket)
            {
                socket.close();
                socket = null;
            }

            if (null != inputStream)
            {
                inputStream.close();
                inputStream = null;
            }

            if (null != outputStream)
            {
                outputStream.close();
                outputStream = null;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public String getSource()
    {
        // Same host:port form that setSource parses.
        return TextUtil.format2("%s:%d", host, port);
    }

    @Override
    public DeviceLinkType getType()
    {
        return DeviceLinkType.NETWORK_TCP;
    }

    @Override
    public boolean writeBytes(int dataLength, byte[] data)
    {
        // outputStream is null before startStreams and after close() or a failed write, so writes
        // are refused then.
        if (null == outputStream)
        {
            return false;
        }

        // Copies the first dataLength bytes; a dataLength larger than data.length makes arraycopy
        // throw.
        byte[] sendData = new byte[dataLength];
        System.arraycopy(data, 0, sendData, 0, dataLength);

        if (null != writer && !writer.isInterrupted())
        {
            // Returns false when the queue already holds more than 600 buffers or dataLength is 0;
            // true only means queued, since WriteThread sends later.
            return writer.enqueue(sendData);
        }

        return false;
    }

    @Override
    public boolean setSource(String settingSource)
    {
        // Splits on every colon, so anything but exactly one colon, such as a bare host or an IPv6
        // literal, leaves host and port unchanged; true is returned in every case.
        String[] szValue = settingSource.split(":");
        if (2 == szValue.length)
        {
            host = szValue[0];
            port = NumberParser.parseInt(szValue[1]);
        }
        return true;
    }

    // -----------------------------------------------------------------------------------
    // Network availability events

    @Override
    public void onNetworkAvailable(final Network network)
    {
        boolean isSuccess = false;

        int nSdkVersion = Build.VERSION.SDK_INT;

        // Ignored unless a connect attempt is waiting, so a network event with nothing pending
        // opens no socket.
        if (!waitingForNetwork)
        {
            return;
        }


        // A fresh socket replaces the one from the failed attempt, and from API 21 it is bound to
        // the given network so its traffic uses that network.
        socket = new Socket();

        if (nSdkVersion >= Build.VERSION_CODES.LOLLIPOP)
        {
            try
            {
                network.bindSocket(socket);
            }
            catch (Exception e)
            {
                e.printStackTrace();

                // If binding fails the attempt ends: NetworkBinder is released, failure is
                // reported and the wait is cleared.
                NetworkBinder.getInstance().release();
                notifyStatus(false);
                waitingForNetwork = false;
                return;
            }
        }

        try
        {
            // The address cached from an earlier resolution of this host is tried first.
            String szParseAddress = sharedParams.get(host);
            if (null != szParseAddress && !szParseAddress.isEmpty())
            {
                try
                {
                    socket.connect(new InetSocketAddress(szParseAddress, port), getConnectTimeout());

                    isSuccess = true;
                }
                catch (Exception e)
                {
                    // After a failed connect, a new bound socket is prepared for the name lookup
                    // below.
                    socket = new Socket();
                    if (nSdkVersion >= Build.VERSION_CODES.LOLLIPOP)
                    {
                        try
                        {
                            network.bindSocket(socket);
                        }
                        catch (Exception e2)
                        {
                        }
                    }
                }
            }

            if (!isSuccess)
            {
                try
                {
                    // Resolves through the given network rather than the default one; when the
                    // result differs from host, as it does when host is a name, the numeric form
                    // is cached for later connectSocket and onNetworkAvailable calls.
                    InetAddress socketAddress = network.getByName(host);
                    socket.connect(new InetSocketAddress(socketAddress, port), getConnectTimeout());

                    if (!host.equals(socketAddress.getHostAddress()))
                    {
                        sharedParams.put(host, socketAddress.getHostAddress());
                    }

                    isSuccess = true;
                }
                catch (UnknownHostException e)
                {
                    // If that network cannot resolve the name, one last attempt lets
                    // InetSocketAddress resolve it through the default resolver; an exception here
                    // ends in the outer catch as failure.
                    socket.connect(new InetSocketAddress(host, port), getConnectTimeout());

                    isSuccess = true;
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        // waitingForNetwork is cleared on both outcomes, so the next open() starts a new attempt.
        if (isSuccess)
        {
            startStreams();

            waitingForNetwork = false;
        }
        else
        {
            notifyStatus(false);

            waitingForNetwork = false;
        }
    }

    /**
     * Called right after a connect; the reader starts before the writer, and the final onResult
     * reflects isConnected(), so a null socket reports false.
     */
    protected void startStreams()
    {
        if (null != socket)
        {
            try
            {
                inputStream = socket.getInputStream();
                outputStream = socket.getOutputStream();
                reader = new ReadThread();
                reader.start();
            }
            catch (IOException e)
            {
                // Failing to get either stream closes the socket and reports failure, skipping the
                // final notify.
                try
                {
                    if (null != socket)
                    {
                        socket.close();
                    }
                }
                catch (IOException e2)
                {
                    e2.printStackTrace();
                }

                socket = null;
                e.printStackTrace();

                notifyStatus(false);
                return;
            }

            // A new WriteThread starts with an empty queue; buffers still queued in the replaced
            // writer are dropped with it.
            if (null != socket && socket.isConnected())
            {
                if (null != writer)
                {
                    writer.interrupt();
                    writer = null;
                }

                writer = new WriteThread();
                writer.start();
            }
            else
            {
                if (null != socket && !socket.isClosed())
                {
                    try
                    {
                        socket.close();
                    }
                    catch (IOException e)
                    {
                    }
                }
            }
        }

        notifyStatus(isConnected());
    }

    public boolean isConnected()
    {
        // True for any socket object that is not closed, even one not yet connected; WriteThread
        // loops on this, so a socket closed by close() or a write error ends the writer.
        if (null != socket)
        {
            try
            {
                if (!socket.isClosed())
                {
                    return true;
                }
            }
            catch (Exception e)
            {
                return false;
            }

        }
        return false;
    }

    public boolean isConnecting()
    {
        // Also true during the network wait that follows a failed attempt.
        return waitingForNetwork;
    }

    /**
     * Connect timeout in milliseconds.
     */
    protected int getConnectTimeout()
    {
        return 3000;
    }

    /**
     * Idle timeout of the reading thread in milliseconds; 0 disables it.
     */
    protected int getReadTimeout()
    {
        return 10000;
    }

    /**
     * Reading buffer size
     */
    protected int getBufferSize()
    {
        return 1024;
    }

    /**
     * Thread sleep interval in milliseconds while no data is available for reading.
     */
    protected int getSleepInterval()
    {
        return 5;
    }

    /**
     * Sub class override: disable the cached host address and the wait for a network.
     */
    protected boolean shouldResolveHost()
    {
        return true;
    }

    private class WriteThread extends Thread
    {
        List<byte[]> queue = new ArrayList<byte[]>();
        private Object queueLock = new Object();

        boolean enqueue(byte[] o)
        {
            synchronized (queueLock)
            {
                // Refusing only above 600 lets the queue reach 601 buffers before enqueue starts
                // returning false.
                if (queue.size() > 600)
                {
                    return false;
                }

                if (null == o || o.length == 0)
                {
                    return false;
                }

                queue.add(o);
            }
            return true;
        }

        @Override
        public void run()
        {
            while (isConnected() && !isInterrupted())
            {
                byte[] byteData = null;

                // size() is read here without queueLock as a quick check, then confirmed under the
                // lock before removing.
                if (null != socket && queue.size() > 0)
                {
                    synchronized (queueLock)
                    {
                        if (queue.size() > 0)
                        {
                            byteData = queue.get(0);
                            queue.remove(0);
                        }
                    }


                    try
                    {
                        if (!socket.isClosed() && null != byteData && byteData.length > 0)
                        {
                            // Each buffer is written and flushed on its own, in enqueue order.
                            outputStream.write(byteData);
                            outputStream.flush();
                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();

                        // A write error closes socket and streams without notifying; isConnected()
                        // then turns false and this loop ends, and ReadThread, finding inputStream
                        // null, calls close(), which reports onConnectionLost.
                        try
                        {
                            if (!socket.isClosed())
                            {
                                socket.close();
                                if (null != inputStream)
                                {
                                    inputStream.close();
                                    inputStream = null;
                                }

                                if (null != outputStream)
                                {
                                    outputStream.close();
                                    outputStream = null;
                                }
                            }
                        }
                        catch (Exception e1)
                        {
                            e1.printStackTrace();
                        }
                    }

                    continue;
                }

                try
                {
                    // Poll interval while the queue is empty, so a queued write waits up to about
                    // 5 ms.
                    Thread.sleep(5);
                }
                catch (InterruptedException e)
                {
                    e.printStackTrace();
                    break;
                }
            }
        }
    }
}
