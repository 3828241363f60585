package com.melvilor.cloud;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;

class MulticastSender extends Thread
{
    private String address = "255.255.255.255";
    private int port = 9990;
    private String message = "";

    /**
     * The message is stored before start so that run reads it. Because a Thread starts only once,
     * each instance can send one message.
     */
    public void send(final String message)
    {
        this.message = message;
        start();
    }

    public void run()
    {
        try
        {
            byte[] data = null;

            try {
                data = message.getBytes("GB18030");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                return;
            }

            MulticastSocket socket = new MulticastSocket();
            try {
                InetAddress ia = InetAddress.getByName(address);
                DatagramPacket packet = new DatagramPacket(data, data.length, ia, port);
                socket.send(packet);
            } finally {
                socket.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
