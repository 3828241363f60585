package com.melvilor.device.ntrip;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.Build;

import com.melvilor.base.AppHelper;

/**
 * Keeps a network with internet access that sockets can be bound to, so that connections to
 * casters and servers do not go out through a receiver's Wi-Fi access point.
 */
public class NetworkBinder {
    private static NetworkBinder instance = null;

    private ConnectivityManager connectivityManager = null;
    private ConnectivityManager.NetworkCallback callback = null;
    private volatile Network network = null;

    public static synchronized NetworkBinder getInstance() {
        if (null == instance) {
            instance = new NetworkBinder();
        }
        return instance;
    }

    /**
     * Asks once for the network; getNetwork() gives it when the system has one.
     */
    public synchronized void requestNetwork() {
        if (null != callback || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP || null == AppHelper.currentActivity) {
            return;
        }

        try {
            connectivityManager = (ConnectivityManager) AppHelper.currentActivity.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkRequest request = new NetworkRequest.Builder()
                    .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                    .build();
            callback = new ConnectivityManager.NetworkCallback() {
                @Override
                public void onAvailable(Network available) {
                    network = available;
                }

                @Override
                public void onLost(Network lost) {
                    if (lost.equals(network)) {
                        network = null;
                    }
                }
            };
            connectivityManager.requestNetwork(request, callback);
            // Until the request is answered the default network serves.
            if (null == network && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                network = connectivityManager.getActiveNetwork();
            }
        } catch (Exception e) {
            callback = null;
        }
    }

    public Network getNetwork() {
        return network;
    }

    /**
     * Gives the network back; the next requestNetwork() asks again.
     */
    public synchronized void release() {
        if (null != callback && null != connectivityManager) {
            try {
                connectivityManager.unregisterNetworkCallback(callback);
            } catch (Exception e) {
            }
        }
        callback = null;
        network = null;
    }
}
