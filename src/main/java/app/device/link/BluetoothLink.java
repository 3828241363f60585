/*
 * Connects to a BLE peripheral by address, enables indications on one characteristic, and passes
 * each value the device pushes to dataConsumer; writes go out through a second characteristic of
 * the same service. open() only starts connectGatt, and the anonymous BluetoothGattCallback drives
 * the rest in order: a connected state starts service discovery, and discovery looks up the
 * service, the notify characteristic and its descriptor. A short-lived thread then enables
 * notification and writes the descriptor. statusListener gets onResult(true) once that write is
 * issued, onResult(false) on failures along the way, and onConnectionLost from close(). isReady()
 * gates writeBytes, and every GATT step is skipped on API level 17 and below, which have no GATT
 * API.
 */
package app.device.link;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Build;

import com.melvilor.base.TextUtil;
import com.melvilor.device.command.DeviceLinkType;

import java.util.UUID;

/**
 * BLE Link over Bluetooth 4.
 */
public class BluetoothLink extends DataLink
{
    /**
     * Looked up on the notify characteristic in onServicesDiscovered; if it is absent, setup is
     * reported as failed and the link never becomes ready.
     */
    private static final UUID descriptorUuid      = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"); /* --- BLE透传描述 --- */
    /**
     * The service must expose both characteristics below; writeBytes looks up the write
     * characteristic on this same service object.
     */
    private static final UUID serviceUuid         = UUID.fromString("3ab10100-f831-4395-b29d-570977d5bf94"); /* --- BLE透传服务 --- */
    private static final UUID characteristicUuid  = UUID.fromString("3ab10101-f831-4395-b29d-570977d5bf94"); /* --- BLE透传通知特征 --- */
    private static final UUID writeCharacteristicUuid  = UUID.fromString("3ab10109-f831-4395-b29d-570977d5bf94"); /* --- BLE透传写入特征 --- */

    private Context             context         = null;

    /**
     * Taken once at construction; on a device without Bluetooth this is null, so getRemoteDevice
     * throws inside open()'s try block and open() reports onResult(false).
     */
    private BluetoothAdapter    adapter         = BluetoothAdapter.getDefaultAdapter();
    /**
     * Set only after discovery finds service, characteristic and descriptor; it is half of the
     * isReady() test and the source of the write characteristic.
     */
    private BluetoothGattService gattService    = null;
    /**
     * Handle from connectGatt; close() disconnects, closes and clears it, and the callbacks reach
     * it through this field rather than through their own parameter.
     */
    private BluetoothGatt       gatt            = null;

    /**
     * Stays null on API 17 and below, where initCallback returns before building it.
     */
    private BluetoothGattCallback gattCallback          = null;

    private BluetoothGattCharacteristic characteristic = null;

    /**
     * Filled only by setSource from a "name|address" string; deviceAddress is what open() connects
     * to, deviceName is only echoed by getSource().
     */
    String deviceName   = "";
    String deviceAddress= "";


    public BluetoothLink(Context context)
    {
        super();
        this.context = context;

        // The callback is built once here, so every later open() reuses the same instance and its
        // reference to this link.
        initCallback();
    }

    private void initCallback()
    {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR1) {
          return;
        }
        gattCallback = new BluetoothGattCallback() {
            @Override
            public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic)
            {
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                  return;
                }
                log("有数据返回！");
                // The whole value array is passed, so dataLength always equals its length; after
                // setup, this is how indicated data reaches the consumer.
                byte[] value = characteristic.getValue();
                if (null != dataConsumer)
                {
                    dataConsumer.onData(value.length, value);
                }
            }

            @Override
            public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status)
            {
                // Successful reads go to the consumer exactly like pushed values; failed reads are
                // dropped without any notice.
                if (status == BluetoothGatt.GATT_SUCCESS)
                {
                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                      return;
                    }
                    byte[] value = characteristic.getValue();

                    if (null != dataConsumer)
                    {
                        dataConsumer.onData(value.length, value);
                    }
                }
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status)
            {
                // 写入结果返回方法
                if (status == BluetoothGatt.GATT_SUCCESS)
                {
                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                      return;
                    }
                    log("写入成功" + new String(characteristic.getValue()));

                }
            }

            @Override
            public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState)
            {
                // Only STATE_CONNECTED continues setup; any other state, including a drop after
                // setup, tears the link down through close(), which reports onConnectionLost only
                // if gatt was still set.
                if (newState == BluetoothProfile.STATE_CONNECTED)
                {
                    // 连接成功，开始搜索服务
                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                      return;
                    }
                    // discoverServices() runs as the argument of log(); log() discards it, but
                    // deleting this line would stop discovery and the link would never become
                    // ready.
                    log("启动服务发现:" + BluetoothLink.this.gatt.discoverServices());
                }
                else
                {
                    close();
                }
            }

            @Override
            public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status)
            {
                // 描述读取返回方法
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                  return;
                }
                log("描述符-----读----status=" + status);

                // Only builds a hex string for the log; this callback is reached through the
                // readDescriptor call in onDescriptorWrite.
                final byte[] data = descriptor.getValue();

                final StringBuilder stringBuilder = new StringBuilder(data.length);
                for (byte byteChar : data)
                    stringBuilder.append(TextUtil.format2("%02x", byteChar));
                log("descriptor.value=" + stringBuilder.toString());
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status)
            {
                // 描述写入返回方法
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                  return;
                }
                log("描述符----写-----state=" + (status == BluetoothGatt.GATT_SUCCESS) + "   value=" + new String(descriptor.getValue()));

                // Reading back the written descriptor only feeds the log in onDescriptorRead;
                // nothing else waits for it.
                BluetoothLink.this.gatt.readDescriptor(descriptor);
            }

            @Override
            public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status)
            {
                log("onReadRemoteRssi");
            }

            @Override
            public void onReliableWriteCompleted(BluetoothGatt gatt, int status)
            {
                log("onReliableWriteCompleted");

            }

            @Override
            public void onServicesDiscovered(BluetoothGatt gatt, int status)
            {
                if (status == BluetoothGatt.GATT_SUCCESS)
                {
                    // 关键代码，搜索服务成功后的逻辑
                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                      return;
                    }
                    log("成功发现服务, status=" + status);

                    // Each lookup is skipped once an earlier one returns null, so a missing
                    // service, characteristic or descriptor all end in the same failure branch
                    // below.
                    gattService = BluetoothLink.this.gatt.getService(serviceUuid);
                    characteristic = null == gattService ? null : gattService.getCharacteristic(characteristicUuid);
                    final BluetoothGattDescriptor descriptor = null == characteristic ? null : characteristic.getDescriptor(descriptorUuid);
                    if (null == descriptor)
                    {
                        // Clearing gattService keeps isReady() false, so writeBytes refuses to
                        // send on a half-set-up link; the GATT connection itself stays open.
                        gattService = null;
                        if (null != statusListener)
                        {
                            statusListener.onResult(false);
                        }
                        return;
                    }

                    // Runs on a new thread, so this callback returns before the descriptor is
                    // written.
                    new Thread(new Runnable(){

                        @Override
                        public void run()
                        {
                            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                              return;
                            }
                            // Writing ENABLE_INDICATION_VALUE asks the peripheral to send
                            // indications, while setCharacteristicNotification enables local
                            // delivery to onCharacteristicChanged; both are needed for data to
                            // arrive.
                            descriptor.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
                            // The field is copied and checked because close() may have cleared it
                            // between discovery and this thread running.
                            final BluetoothGatt linkGatt = BluetoothLink.this.gatt;
                            if (null != linkGatt)
                            {
                                linkGatt.setCharacteristicNotification(descriptor.getCharacteristic(), true);
                                linkGatt.writeDescriptor(descriptor);
                                log("writeDescriptor....");
                                // Success is reported as soon as writeDescriptor is issued, before
                                // onDescriptorWrite confirms the write.
                                if (null != statusListener)
                                {
                                    statusListener.onResult(true);
                                }
                            }
                        }
                    }).start();
                }
                else
                {
                    log("服务发现失败，错误码为:" + status);
                    if (null != statusListener)
                    {
                        statusListener.onResult(false);
                    }
                }
            }

        };
    }

    @Override
    public void open()
    {
        // Calling open() on a ready link does not reconnect: it closes the link, which fires
        // onConnectionLost, and then reports onResult(false).
        if (isReady())
        {
            close();

            if (null != statusListener)
            {
                statusListener.onResult(false);
            }

            return;
        }

        // On API 17 and below open() returns without any status callback.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR1)
        {
          return;
        }

        try
        {
            BluetoothDevice device = adapter.getRemoteDevice(deviceAddress);
            // autoConnect is false, so this is one direct attempt; its outcome arrives later in
            // onConnectionStateChange, not here.
            gatt = device.connectGatt(context, false, gattCallback);
        }
        catch (Exception e)
        {
            // getRemoteDevice rejects a malformed address, for example an empty deviceAddress when
            // setSource was never called, and that ends here.
            gatt = null;
        }

        // A null handle covers both a thrown exception and connectGatt returning null.
        if (null == gatt)
        {
            // Connect error
            if (null != statusListener)
            {
                statusListener.onResult(false);
            }

            return;
        }
    }

    @Override
    public void close()
    {
        // Does nothing once gatt is null, so repeated calls fire onConnectionLost at most once per
        // connection.
        if (null != gatt)
        {
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR1)
            {
              return;
            }

            // Errors from disconnect or close are ignored so the handle is still dropped and the
            // listener still told.
            try
            {
                gatt.disconnect();
                gatt.close();
            }
            catch (Exception e)
            {
            }

            gatt = null;

            if (null != statusListener)
            {
                statusListener.onConnectionLost();
            }
        }
    }

    @Override
    public String getSource()
    {
        // Produces the same "name|address" form that setSource parses, so the pair round-trips.
        return TextUtil.format2("%s|%s", this.deviceName, this.deviceAddress);
    }

    @Override
    public DeviceLinkType getType()
    {
        return DeviceLinkType.BLUETOOTH_LAICA;
    }

    @Override
    public boolean writeBytes(int dataLength, byte[] data)
    {
        // Before onServicesDiscovered succeeds, or after close(), every write returns false.
        if (!isReady())
        {
            return false;
        }

        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR1)
        {
            return false;
        }

        BluetoothGattCharacteristic writeCharacteristic = gattService.getCharacteristic(writeCharacteristicUuid);
        if (null == writeCharacteristic)
        {
            return false;
        }

        // Copies the first dataLength bytes; a dataLength larger than data.length makes arraycopy
        // throw.
        byte[] sendData = new byte[dataLength];
        System.arraycopy(data, 0, sendData, 0, dataLength);
        writeCharacteristic.setValue(sendData);
        // The return value only says whether the write was started; the result arrives in
        // onCharacteristicWrite, which only logs it.
        return gatt.writeCharacteristic(writeCharacteristic); // 向特征值写入
    }

    @Override
    public boolean setSource(String settingSource)
    {
        // The pipe is escaped because split takes a regular expression; an unescaped "|" would
        // split between every character.
        String[] szValue = settingSource.split("\\|");
        // Exactly one separator is required: "A|B" sets both fields, while "A" or "A|B|C" returns
        // false and leaves them unchanged.
        if (2 == szValue.length)
        {
            deviceName = szValue[0];
            deviceAddress = szValue[1];
            return true;
        }
        return false;
    }

    public boolean isReady()
    {
        return null != gattService && null != gatt;
    }

    private void log(String string)
    {
        // Logging is disabled.
    }
}
