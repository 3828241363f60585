/*
 * Specializes BleLink for one device type. It reports its own link type and service UUID, keeps
 * one extra GATT characteristic found during discovery, and queues one-byte keep-alive writes to
 * it through the inherited send thread.
 */
package app.device.link;

import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;

import com.melvilor.device.command.DeviceLinkType;

import java.util.UUID;

public class BleAllyNavDevice extends BleLink {
    private BluetoothGattCharacteristic characteristic = null;

    public BleAllyNavDevice(Context context) {
        super(context);
    }

    /**
     * Characteristics the superclass accepts pass through. Otherwise the single
     * service/characteristic pair checked here is only stored for keep-alives, and false is still
     * returned for it.
     */
    @Override
    protected boolean acceptCharacteristic(String serviceUUID, String charUUID, BluetoothGattCharacteristic characteristic) {
        if (super.acceptCharacteristic(serviceUUID, charUUID, characteristic)) {
            return true;
        } else {
            if (serviceUUID.equals("0000ffe0-0000-1000-8000-00805f9b34fb") && charUUID.equals("0000ffe3-0000-1000-8000-00805f9b34fb")) {
                this.characteristic = characteristic;
            }

            return false;
        }
    }

    /**
     * Queues the byte only while a send thread exists and is not interrupted. Any exception while
     * queuing is dropped, and true is returned either way.
     */
    public boolean sendKeepAlive() {
        try {
            if (this.sendThread != null && !this.sendThread.isInterrupted()) {
                byte[] data = new byte[]{-120};
                this.characteristic.setValue(data);
                this.sendThread.enqueueWrite(data, this.characteristic);
            }
        } catch (Exception e) {
        }

        return true;
    }

    @Override
    public void close() {
        super.close();
        this.characteristic = null;
    }

    @Override
    public DeviceLinkType getType() {
        return DeviceLinkType.BLUETOOTH_ALLY_NAV_BLE;
    }

    @Override
    protected UUID getServiceUuid() {
        return UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
    }
}
