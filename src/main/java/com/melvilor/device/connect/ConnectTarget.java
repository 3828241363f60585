package com.melvilor.device.connect;

/**
 * One device found by a Bluetooth or Wi-Fi search or kept in the recent-device list.
 */
public class ConnectTarget {

    public String name = "";

    public String address = "";

    public int port = 0;

    public int flags = 0;
}
