/*
 * Opens a UDP socket bound to localPort on the address of host, delivers each received datagram to
 * dataConsumer from ReceiveThread, and sends queued writes to host:remotePort from SendThread
 * through a second, unbound socket. open() binds on a background thread under lock and reports
 * onResult through statusListener. close() reports onConnectionLost when a socket exists, stops
 * both threads and closes the bound socket, which also ends the blocking receive. isOpen() is the
 * shared liveness test that keeps SendThread looping.
 */
package app.device.link;

import com.melvilor.base.NumberParser;
import com.melvilor.base.TextUtil;
import com.melvilor.device.command.DeviceLinkType;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

/**
 * UDP link implementation.
 */
public class UdpLink extends DataLink
{
    /**
     * Only the open runnable synchronizes on it, so overlapping attempts bind one after another.
     */
    private Object lock = new Object();

    protected String                host = "localhost";
    protected int                   localPort = 46434;
    protected int                   remotePort = 46435;

    private DatagramSocket          socket = null;
    private ReceiveThread           receiver = null;
    private SendThread              sender;

    /**
     * Set while an open attempt runs; open() returns silently while it is true.
     */
    boolean                         connecting = false;

    /**
     * Open the data link.
     */
    @Override
    public void open()
    {
        // A null host returns without any status callback, unlike a failed bind.
        if (host == null)
        {
            return;
        }

        if (connecting)
        {
            return;
        }

        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                // Bind the local UDP socket
                synchronized (lock)
                {
                    connecting = true;

                    DatagramSocket newSocket = null;
                    try
                    {
                        // host serves as the local bind address here and as the destination in
                        // SendThread, so binding fails unless it names an address of this device.
                        InetAddress socketAddress = InetAddress.getByName(host);
                        newSocket = new DatagramSocket(localPort, socketAddress);
                        socket = newSocket;

                        // The receiver starts before the sender and before onResult(true), so data
                        // can reach the consumer before the listener hears of success.
                        receiver = new ReceiveThread();
                        receiver.start();
                    }
                    catch (IOException e)
                    {
                        // Close the socket opened by this attempt
                        if (null != newSocket)
                        {
                            newSocket.close();
                            socket = null;
                        }

                        e.printStackTrace();

                        if (null != statusListener)
                        {
                            statusListener.onResult(false);
                        }

                        connecting = false;
                        return;
                    }

                    sender = new SendThread();
                    sender.start();

                    if (null != statusListener)
                    {
                        statusListener.onResult(true);
                    }

                    connecting = false;
                }
            }
        }).start();
    }

    /**
     * Close the data link.
     */
    @Override
    public void close()
    {
        // onConnectionLost fires only when a socket exists, so closing a link that never opened is
        // silent.
        if (null != statusListener && null != socket)
        {
            statusListener.onConnectionLost();
        }

        if (null != receiver)
        {
            receiver.interrupt();
            receiver = null;
        }

        if (null != sender)
        {
            sender.interrupt();
            sender = null;
        }

        try
        {
            // Closing the socket is what ends ReceiveThread's blocking receive, since interrupt()
            // alone does not unblock DatagramSocket.receive.
            if (null != socket)
            {
                socket.close();
                socket = null;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Get settings as string data.
     */
    @Override
    public String getSource()
    {
        // Same host:local:remote form that setSource parses.
        return TextUtil.format2("%s:%d:%d", host, localPort, remotePort);
    }

    @Override
    public DeviceLinkType getType()
    {
        return DeviceLinkType.NETWORK_UDP;
    }

    /**
     * Write bytes to data link.
     */
    @Override
    public boolean writeBytes(int dataLength, byte[] data)
    {
        if (null == socket)
        {
            return false;
        }

        // Copies the first dataLength bytes; a dataLength larger than data.length makes arraycopy
        // throw.
        byte[] sendData = new byte[dataLength];
        System.arraycopy(data, 0, sendData, 0, dataLength);

        if (null != sender && !sender.isInterrupted())
        {
            // true only means queued; later send errors are swallowed, so delivery is never
            // confirmed.
            return sender.enqueue(sendData);
        }

        return false;
    }

    /**
     * Set settings from string data.
     */
    @Override
    public boolean setSource(String settingSource)
    {
        // Exactly two colons are required, as in "localhost:46434:46435"; other forms leave all
        // three settings unchanged, and true is returned either way.
        String[] szValue = settingSource.split(":");
        if (3 == szValue.length)
        {
            host = szValue[0];
            localPort = NumberParser.parseInt(szValue[1]);
            remotePort = NumberParser.parseInt(szValue[2]);
        }
        return true;
    }

    public boolean isOpen()
    {
        return null != socket;
    }

    /**
     * Receive idle timeout in milliseconds for subclasses; 0, the value here, disables the check
     * in ReceiveThread.
     */
    protected int getIdleTimeout()
    {
        return 0;
    }

    private class SendThread extends Thread
    {
        List<byte[]> queue = new ArrayList<byte[]>();

        private Object queueLock = new Object();

        /**
         * Enqueue data to send.
         */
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

        /**
         * Data sending thread.
         */
        @Override
        public void run()
        {
            DatagramSocket sendSocket;
            InetAddress socketAddress;
            try
            {
                // An unbound socket gets an ephemeral local port, so packets leave from that port,
                // not localPort; host is resolved once, so later setSource changes do not reach a
                // running sender.
                sendSocket = new DatagramSocket();
                socketAddress = InetAddress.getByName(host);
            }
            catch (Exception e)
            {
                // If either step fails the thread ends quietly, and writes keep queueing until the
                // cap is reached.
                return;
            }

            while (isOpen() && !isInterrupted())
            {
                byte[] byteData = null;

                if (queue.size() > 0)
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
                        if (null != byteData && byteData.length > 0)
                        {
                            // Send data
                            DatagramPacket packet = new DatagramPacket(byteData, byteData.length, socketAddress, remotePort);
                            packet.setData(byteData, 0, byteData.length);
                            sendSocket.send(packet);
                        }
                    }
                    catch (Exception e)
                    {
                    }

                    continue;
                }

                try
                {
                    // Poll interval while the queue is empty, so a queued datagram waits up to
                    // about 50 ms before it is sent.
                    Thread.sleep(50);
                }
                catch (InterruptedException e)
                {
                    e.printStackTrace();
                    break;
                }
            }

            // Closes only the sending socket; the bound socket is closed by close().
            sendSocket.close();
        }
    }

    /**
     * Receiving thread.
     */
    class ReceiveThread extends Thread
    {
        /**
         * Receiving thread.
         */
        @Override
        public void run()
        {
            // Datagrams longer than 512 bytes are truncated to this buffer, and the buffer is
            // reused, so a consumer must copy the bytes before onData returns.
            byte[] message = new byte[512];
            DatagramPacket packet = new DatagramPacket(message, message.length);

            long nLastActiveTime = System.currentTimeMillis();

            {
                while (!isInterrupted())
                {
                    try
                    {
                        if (null == socket)
                        {
                            close();
                            break;
                        }

                        if (getIdleTimeout() > 0 && (System.currentTimeMillis() - nLastActiveTime) > getIdleTimeout())
                        {
                            close();
                            break;
                        }

                        nLastActiveTime = System.currentTimeMillis();

                        // Receive package.
                        socket.receive(packet);

                        // Zero-length datagrams are received but not forwarded.
                        if (packet.getLength() > 0)
                        {
                            if (null != dataConsumer)
                            {
                                dataConsumer.onData(packet.getLength(), packet.getData());
                            }
                        }
                    }
                    catch (IOException e)
                    {
                        // Only the current receiver closes the link, so one left over from before close() and
                        // a new open() leaves the new socket open.
                        if (receiver == this)
                        {
                            close();
                        }
                        break;
                    }
                }
            }
        }
    }
}
