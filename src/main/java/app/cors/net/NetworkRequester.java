/*
 * Asks the system ConnectivityManager for a cellular network with internet access and passes its
 * state changes to a NetworkListener. Each onAvailable and onLost from the system callback is
 * forwarded. Exceptions raised while building or registering the request go to onError.
 */
package app.cors.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.Build;

/**
 * 请求蜂窝网络
 */

public class NetworkRequester {
    /**
     * 申请蜂窝网络
     */
    public static void requestCellularNetwork(final Context context, final NetworkListener listener) {
        // Runs outside the try, so a null context throws to the caller instead of reaching
        // onError.
        final ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        try {
            // Below Lollipop, nothing is requested and no listener method is ever called.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                NetworkRequest.Builder builder = new NetworkRequest.Builder();
                builder.addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
                builder.addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR);
                NetworkRequest request = builder.build();

                // The callback stays registered with the system after this method returns.
                connectivityManager.requestNetwork(request, new ConnectivityManager.NetworkCallback() {
                    @Override
                    public void onAvailable(Network network) {
                        super.onAvailable(network);
                        // The listener may be null; it is checked on each call.
                        if (listener != null) listener.onAvailable(network);
                    }

                    @Override
                    public void onLost(Network network) {
                        super.onLost(network);
                        if (listener != null) listener.onLost(network);
                    }
                });
            }
        } catch (Exception e) {
            // Only exceptions thrown while the request is being set up arrive here.
            if (listener != null) listener.onError(e);
        }
    }

    public interface NetworkListener {
        void onAvailable(Network network);

        void onLost(Network network);

        void onError(Exception e);
    }
}
