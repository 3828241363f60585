/*
 * Callback base that receives incoming NTRIP bytes with their length, and connection state
 * changes.
 */
package com.melvilor.device.ntrip;

public abstract class NtripConnectionListener
{
    abstract public void onDataReceived(int size, byte[] data);

    abstract public void onStateChanged(NetworkState state);
}
