/*
 * Base for an NTRIP link: subclasses do the actual connect, send and status work, and this class
 * holds the shared host, port, state and two observers. Callers set host, port and a listener,
 * then run connectWaiter. connectWaiter waits for NetworkBinder to supply a network and hands it
 * to the subclass's connect(Network). If the state is still connecting when the waiter ends, it
 * marks the attempt failed and notifies both the ConnectListener and the NtripConnectionListener.
 */
package com.melvilor.device.ntrip;

import android.net.Network;

import app.survey.config.CoordinateSystemType;
import app.survey.config.RtcmNodeType;
import app.device.link.ConnectListener;

public abstract class NtripConnection
{
    protected String host = "";

    protected int port = 0;

    /**
     * Starts at NETWORK_STATE_NULL. connectWaiter reports a failure only when this is still
     * NETWORK_STATE_CONNECT_ING after its loop.
     */
    protected NetworkState state = NetworkState.NETWORK_STATE_NULL;

    protected NtripConnectionListener listener = null;

    protected ConnectListener callback = null;

    // Waits up to 3 seconds for a network, then connects or reports failure
    protected Runnable connectWaiter = new Runnable()
    {
        @Override
        public void run()
        {
            long nStampStart = System.currentTimeMillis();
            // Polls every 200 ms and requests a network on each pass, so about 15 tries fit in
            // 3000 ms. The thread sleeps throughout, so it stays blocked for up to that long.
            while (System.currentTimeMillis() - nStampStart < 3000)
            {
                if (null == NetworkBinder.getInstance().getNetwork())
                {
                    NetworkBinder.getInstance().requestNetwork();
                    try
                    {
                        Thread.sleep(200);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
                else
                {
                    connect(NetworkBinder.getInstance().getNetwork());
                    break;
                }
            }

            // This runs whether or not a network arrived. If connect already moved the state away
            // from connecting, nothing is reported here.
            if (state == NetworkState.NETWORK_STATE_CONNECT_ING)
            {
                state = NetworkState.NETWORK_STATE_CONNECT_FAILLD;
                if (callback != null)
                {
                    callback.onResult(false);
                }
                if (listener != null)
                {
                    listener.onStateChanged(state);
                }                
            }
        }
    };

    public boolean isConnecting()
    {
        return state == NetworkState.NETWORK_STATE_CONNECT_ING;
    }

    abstract public void connect(Network network);

    abstract public void disconnect();

    abstract public void open();

    abstract public boolean sendRequest(String request);

    abstract public boolean sendData(byte[] data);

    public void onStart()
    {
    }

    /**
     * Empty in this class; a subclass may override it.
     */
    public void setCallback(RtcmNodeType type)
    {
    }
    
    /**
     * Empty in this class; a subclass may override it.
     */
    public void setResultListener(CoordinateSystemType coordinateSystemType)
    {
    }

    abstract public boolean isReady();

    abstract public NtripMode getStatus();

    public void setListener(NtripConnectionListener listener)
    {
        this.listener = listener;
    }

    public void setHostPort(String host, int port)
    {
        this.host = host;
        this.port = port;
    }
}
