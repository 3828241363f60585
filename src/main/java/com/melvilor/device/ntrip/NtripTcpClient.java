package com.melvilor.device.ntrip;

import com.melvilor.base.TextUtil;

import app.device.link.ConnectListener;
import app.device.link.NtripServerLink;

/**
 * Sends the base's corrections from the phone to a caster as an NTRIP server (SOURCE request on
 * the mount point).
 */
public class NtripTcpClient {
    private static NtripTcpClient instance = null;

    private final NtripServerLink link = new NtripServerLink();
    private String host = "";
    private int port = 0;
    private String password = "";
    private String mountPoint = "";
    private volatile boolean connected = false;
    private ConnectListener callback = null;

    public static synchronized NtripTcpClient getInstance() {
        if (null == instance) {
            instance = new NtripTcpClient();
        }
        return instance;
    }

    private NtripTcpClient() {
        link.setStatusListener(new ConnectListener() {
            @Override
            public void onResult(boolean success) {
                connected = success;
                if (null != callback) {
                    callback.onResult(success);
                }
            }

            @Override
            public void onConnectionLost() {
                connected = false;
                if (null != callback) {
                    callback.onConnectionLost();
                }
            }
        });
    }

    public void setHost(String host) {
        this.host = host;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setMountPoint(String mountPoint) {
        this.mountPoint = mountPoint;
    }

    /**
     * Told of the connect result and of a lost connection.
     */
    public void setCallback(ConnectListener callback) {
        this.callback = callback;
    }

    public void connect() {
        link.close();
        link.setSource(TextUtil.format2("%s:%d:%s:%s", host, port, mountPoint, password));
        link.open();
    }

    public void disconnect() {
        connected = false;
        link.close();
    }

    public boolean isConnected() {
        return connected;
    }

    public boolean sendData(int length, byte[] data) {
        return connected && link.writeBytes(length, data);
    }
}
