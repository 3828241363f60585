package app.device.link;

import android.net.Network;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowNetwork;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * The host's part of Network.getByName, which the JVM lacks (Android resolves through the network's
 * own DNS): the name is resolved by the JVM. Registered for every test in robolectric.properties.
 */
@Implements(Network.class)
public class NetworkLookupShadow extends ShadowNetwork {

    @Implementation
    protected InetAddress getByName(String host) throws UnknownHostException {
        return InetAddress.getByName(host);
    }
}
