/*
 * Uses the phone's GPS as a link: open() subscribes to location updates and, from API 24, to NMEA
 * sentences, which are forwarded as bytes to dataConsumer. Outgoing bytes are queued for a
 * background thread that sends each buffer as a UDP datagram to a local port. open() reports
 * success only when the NMEA listener was registered, and only then sets nmeaActive and starts the
 * sender; close() undoes both steps.
 */
package app.device.link;

import android.content.Context;
import android.location.LocationManager;
import android.location.OnNmeaMessageListener;
import android.os.Build;

import com.melvilor.device.command.DeviceLinkType;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

public class LocalT8ProLink extends LocationLink {
    private UdpSenderThread udpThread = null;

    public LocalT8ProLink(Context context) {
        super(context);
    }

    @Override
    public void open() {
        boolean result = false;

        // GPS disabled, a missing location permission (SecurityException) or an API level below N
        // all leave result false.
        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            try {
                // Zero interval and zero distance ask for every fix without throttling.
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0L, 0f, locationListener);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    nmeaListener = new OnNmeaMessageListener() {
                        @Override
                        public void onNmeaMessage(String message, long timestamp) {
                            if (dataConsumer != null){
                                byte[] buffer = message.getBytes();
                                dataConsumer.onData(buffer.length, buffer);
                            }
                        }
                    };

                    locationManager.addNmeaListener((OnNmeaMessageListener) nmeaListener);
                    result = true;
                }

            } catch (java.lang.SecurityException ex) {
            }
        }

        if (result) {
            // nmeaActive keeps the sender loop running through isRunning().
            nmeaActive = true;
            udpThread = new UdpSenderThread();
            udpThread.start();
        }

        if (null != statusListener){
            statusListener.onResult(result);
        }
    }

    @Override
    public void close() {
        // Listeners are removed whether or not GPS is still enabled. Connection loss is always
        // reported.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && nmeaListener != null) {
            locationManager.removeNmeaListener((OnNmeaMessageListener) nmeaListener);
        }

        locationManager.removeUpdates(locationListener);

        // Interrupting the sender ends its loop, even while it sleeps.
        if (udpThread != null) {
            udpThread.interrupt();
            udpThread = null;
        }

        if (null != statusListener){
            statusListener.onConnectionLost();
        }
    }

    @Override
    public DeviceLinkType getType() {
        return DeviceLinkType.LOCAL_T8PRO;
    }

    @Override
    public boolean writeBytes(int iSize, byte[] buffer) {
        // Copies only the first iSize bytes; fails when open() did not start the sender.
        byte[] txt = new byte[iSize];
        System.arraycopy(buffer, 0, txt, 0, iSize);

        if (udpThread != null && !udpThread.isInterrupted()) {
            return udpThread.enqueue(txt);
        }

        return false;
    }

    /**
     * Reflects nmeaActive, set by a successful open(); the sender loop checks it on each pass.
     */
    public boolean isRunning(){
        return nmeaActive;
    }

    @Override
    public DataLink unwrap() {
        return this;
    }

    private class UdpSenderThread extends Thread {
        List<byte[]> queue = new ArrayList<byte[]>();
        private Object queueLock = new Object();

        /**
         * Refuses data once more than 600 buffers wait, so at most 601 are queued; unlike BleLink
         * the backlog is kept and the new buffer is dropped. Null or empty buffers are refused
         * too.
         */
        boolean enqueue(byte[] data) {
            synchronized (queueLock) {
                if (queue.size() > 600) {
                    return false;
                }

                if (data == null || data.length == 0){
                    return false;
                }

                queue.add(data);
                return true;
            }
        }

        @Override
        public void run() {
            DatagramSocket socket = null;
            InetAddress address = null;

            // Socket and target are set up on this thread; if either fails, the thread ends at
            // once.
            try {
                socket = new DatagramSocket();
                address = InetAddress.getByName("localhost");
            } catch (Exception ex) {
                if (socket != null) {
                    socket.close();
                }
                return;
            }

            while (isRunning() && !isInterrupted()) {
                byte[] sendData = null;
                // The unlocked size check only avoids taking the lock on an empty queue; the head
                // is taken after rechecking under queueLock.
                if (queue.size() > 0) {
                    synchronized (queueLock) {
                        if (queue.size() > 0) {
                            sendData = queue.get(0);
                            queue.remove(0);
                        }
                    }

                    // A failed send drops that buffer without notice and the loop moves on to the
                    // next one.
                    try {
                        if (sendData != null) {
                            if (sendData.length > 0) {
                                // Each buffer goes out as one datagram, in queue order.
                                DatagramPacket packet = new DatagramPacket(sendData, sendData.length, address, 46435);
                                packet.setData(sendData, 0, sendData.length);
                                socket.send(packet);
                            }
                        }
                    } catch (Exception ex){
                    }
                }
                else{
                    try {
                        // An empty queue is polled every 50 ms.
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        // Restores the interrupt flag and leaves the loop, so the socket is still
                        // closed below.
                        Thread.currentThread().interrupt();
                        break;
                    }
                }
            }

            socket.close();
        }
    }
}
