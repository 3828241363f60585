package com.melvilor.cloud;

import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;

class MulticastReceiver extends Thread
{
    public interface DataListener
    {
        /**
         * 收到组播数据时回调
         */
        void onReceive(String peerIP, byte[] buf, int length);
    }

    private String groupAddress = "224.0.0.1";
    private int port = 9990;

    //组播
    private volatile MulticastSocket socket = null;

    //stopReceiving已被调用
    private volatile boolean stopped = false;

    //数据接收回调
    private DataListener listener = null;

    /**
     * A Thread can be started only once, so a stopped receiver needs a new instance.
     */
    public void startReceiving()
    {
        if(isRunning())
        {
            return;
        }

        start();
    }

    /**
     * Closing the socket makes a blocked receive throw, and nulling it ends the loop in run. The
     * stopped flag covers a call made before run has created the socket.
     */
    public void stopReceiving()
    {
        stopped = true;
        if(socket != null)
        {
            try {
                socket.close();
            } catch (Exception e) {

            }
            socket = null;
        }

    }

    public int getPort()
    {
        return port;
    }

    public boolean isRunning()
    {
        return null != socket;
    }

    public void setListener(DataListener listener)
    {
        this.listener = listener;
    }

    public void run()
    {
        // One 1024-byte buffer is reused for every packet, so the listener must copy what it needs
        // before returning. Longer datagrams are cut to 1024 bytes.
        byte[] data = new byte[1024];

        DatagramPacket packet = null;

        try
        {
            InetAddress inetAddress = InetAddress.getByName(groupAddress);
            socket = new MulticastSocket(port);
            socket.joinGroup(inetAddress);

        } catch (Exception e) {
            e.printStackTrace();
        }

        // If stopReceiving ran while the socket was being created, it found nothing to close, so
        // the new socket is closed here and the loop is skipped.
        MulticastSocket created = socket;
        if (stopped && null != created)
        {
            try {
                created.close();
            } catch (Exception e) {

            }
            socket = null;
        }

        while (socket != null)
        {
            packet = null;
            try {
                packet = new DatagramPacket(data, data.length);
                MulticastSocket currentSocket = socket;
                if (null != currentSocket)
                {
                    currentSocket.receive(packet);
                }
            } catch (Exception e) {
                e.printStackTrace();
                packet = null;
            }

            if (null != packet && null != packet.getAddress())
            {
                if (null != listener)
                {
                    String peerIP = packet.getAddress().toString();
                    if (0 < peerIP.length())
                    {
                        peerIP = peerIP.substring(1);
                    }

                    listener.onReceive(peerIP, data, packet.getLength());
                }
            }
        }
    }
}
