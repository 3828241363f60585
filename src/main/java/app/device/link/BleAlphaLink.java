/*
 * Connects to a BLE device by address and falls back to LE scanning when the direct GATT
 * connection does not come up. doConnect starts connectGatt and a watchdog thread that polls the
 * inherited connectionState for about ten seconds and restarts a scan on a fixed schedule. When
 * the scan sees the target, connectToFoundDevice drops the current handle and connects again. The
 * scanning and connecting flags are shared by the caller, the watchdog and the scan callback.
 */
package app.device.link;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;

import com.melvilor.device.command.DeviceLinkType;

public class BleAlphaLink extends BleLink {
    /**
     * True from doConnect until close(); the watchdog loop ends as soon as it turns false.
     */
    private volatile boolean connecting = false;
    /**
     * True while a scan is wanted; connectToFoundDevice ignores scan results when false, and the
     * flag decides whether stopScan is attempted.
     */
    private volatile boolean scanning = false;
    public BleAlphaLink(Context context) {
        super(context);
    }

    @Override
    public void close() {
        // Scanning is cleared and stopped before the GATT is released, so a late scan result
        // cannot open a new connection after close.
        if (scanning){
            scanning = false;
            try {
                bluetoothAdapter.getBluetoothLeScanner().stopScan(scanCallback);
            }catch (Exception e){}
        }
        connecting = false;
        super.close();
    }

    ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            // Matches only the address from setSource; repeated results for it do nothing more
            // because connectToFoundDevice clears scanning on the first.
            if(result.getDevice().getAddress().equals(deviceAddress)){
                connectToFoundDevice();
            }
        }
    };

    @Override
    public DeviceLinkType getType() {
        return DeviceLinkType.BLUETOOTH_BLE_ALPHA;
    }

    @Override
    protected boolean handleCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        // Unlike BleLink, a write acknowledgement does not call writeNext, so queued chunks leave
        // only on SendThread's timer.
        if (getWriteUuid().equals(characteristic.getUuid())){
            return true;
        }
        setLabel("writeUUID:"+characteristic.getUuid().toString());

        return false;
    }

    @Override
    protected void doConnect() {
        // scanning is set before any scan runs, so the first scheduled retry calls stopScan before
        // startScan.
        scanning = true;
        connecting = true;
        try{
            // Unlike BleLink.doConnect, a null handle is not reported here; the loop below keeps
            // retrying through scans.
            gatt = bluetoothAdapter.getRemoteDevice(deviceAddress).connectGatt(context, false, gattCallback);
        }catch (Exception e){
            gatt = null;
        }
        setLabel("doConnect:"+deviceAddress);
        new Thread(new Runnable() {
            @Override
            public void run() {
                int n = 0;
                // Up to 100 passes of about 100 ms each, so roughly ten seconds before giving up.
                while(++n <= 100) {
                    if (connectionState == STATE_CONNECTED){
                        if (scanning){
                            scanning = false;
                            try {
                                bluetoothAdapter.getBluetoothLeScanner().stopScan(scanCallback);
                            } catch (Exception e){
                            }
                        }
                        break;
                    }
                    if (!connecting){
                        break;
                    }

                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    // Retry schedule: DISCONNECTED restarts the scan at n = 10, 45 and 80;
                    // CONNECTING restarts it at n = 35 and 70.
                    if (connectionState == STATE_DISCONNECTED&& n % 35 == 10 ||
                            connectionState == STATE_CONNECTING&& n % 35 == 0){
                        if (scanning){
                            try {
                                bluetoothAdapter.getBluetoothLeScanner().stopScan(scanCallback);

                                Thread.sleep(100);
                            } catch (Exception e){
                                e.printStackTrace();
                            }

                        }
                        setLabel("TryConnect: "+n);
                        scanning = true;
                        try {
                            bluetoothAdapter.getBluetoothLeScanner().startScan(scanCallback);
                        } catch (Exception e){
                        }
                    }
                }

                setLabel("run: end");

                // A link that is not CONNECTED when the loop ends, by timeout or because close()
                // cleared connecting, is closed and reported failed.
                if (connectionState < STATE_CONNECTED){
                    close();

                    setLabel("onConnectCallBack: false");
                    if (null != statusListener){
                        statusListener.onResult(false);
                    }

                }
            }
        }).start();
    }

    /**
     * Runs on the scan callback thread and blocks it for 200 ms when an old handle exists.
     */
    private void connectToFoundDevice() {
        if (!scanning) {
            return;
        }
        if (connectionState == STATE_CONNECTED){
            return;
        }

        setLabel("scanFinish");

        scanning = false;
        try {
            bluetoothAdapter.getBluetoothLeScanner().stopScan(scanCallback);
        } catch (Exception e){
        }
        // The old handle is closed first; its later disconnect callback is ignored by BleLink
        // because it no longer matches the gatt field.
        if (gatt != null) {
            try {
                gatt.disconnect();
                gatt.close();
            }catch (Exception e){
            }
            gatt = null;
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        try{
            gatt = bluetoothAdapter.getRemoteDevice(deviceAddress).connectGatt(context, false, gattCallback);
        }catch (Exception e){
            gatt = null;
        }
    }

    @Override
    protected int getWriteInterval() {
        // Ten idle SendThread passes, about 90 ms of sleeping, between timer-driven writes.
        return 10;
    }
}
