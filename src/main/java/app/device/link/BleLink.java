/*
 * Carries data over a BLE GATT connection to a device given as name and address. open() checks
 * preconditions and calls doConnect, which starts connectGatt and a watchdog thread; the shared
 * gattCallback then discovers services, picks the write and notify characteristics through
 * acceptCharacteristic, and requests a larger MTU. Finding the write characteristic starts a
 * SendThread, which first enables notifications one characteristic at a time and only then accepts
 * queued writes. The connect result is reported from onServicesDiscovered or from
 * SendThread.onDescriptorWritten. Notifications and successful reads go to dataConsumer, while
 * writeBytes splits outgoing data into mtuSize chunks queued for the send thread.
 */
package app.device.link;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.melvilor.base.TextUtil;
import com.melvilor.device.command.DeviceLinkType;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class BleLink extends DataLink {
    /**
     * Non-null means isConnected() is true, even before services are discovered; SendThread.run
     * loops only while it stays set.
     */
    protected BluetoothGatt gatt = null;
    protected Context context = null;
    protected BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    protected SendThread sendThread = null;

    /**
     * Built once by initCallback in the constructor and passed to every connectGatt call; it stays
     * null at or below API 17.
     */
    protected BluetoothGattCallback gattCallback = null;
    /**
     * Set by acceptCharacteristic to the first characteristic whose UUID matches getWriteUuid;
     * doConnect's watchdog, close() and the disconnect callback treat its presence as a usable
     * link.
     */
    protected BluetoothGattCharacteristic writeCharacteristic = null;
    /**
     * Characteristics still waiting for notifications to be enabled; SendThread removes the head
     * as each is handled and refuses writes until the list is empty.
     */
    protected List<BluetoothGattCharacteristic> notifyCharacteristics = new ArrayList<>();

    /**
     * Guards notifyCharacteristics and SendThread's pending lists, which are touched from the GATT
     * callback thread, the send thread and writers.
     */
    private Object lock = new Object();
    /**
     * Largest chunk writeBytes puts in one characteristic write; starts at 20 and is replaced when
     * an MTU request succeeds.
     */
    protected int mtuSize = 20;

    String deviceName = "";
    /**
     * Filled by setSource; the address is what connectGatt uses and what BleAlphaLink's scan
     * matches.
     */
    String deviceAddress = "";

    /**
     * Ordered so that connectionState < STATE_CONNECTED means not yet ready, as BleAlphaLink
     * relies on.
     */
    protected static final int STATE_DISCONNECTED = 0;
    protected static final int STATE_CONNECTING = 1;
    protected static final int STATE_CONNECTED = 2;
    protected int connectionState = STATE_DISCONNECTED;

    public BleLink(Context context) {
        this.context = context;
        initCallback();
    }

    @Override
    public void open() {
        // Calling open() on a link that already holds a GATT handle tears it down and reports
        // failure instead of reconnecting.
        if (isConnected()) {
            close();
            if (null != statusListener){
                statusListener.onResult(false);
            }
            return;
        }

        // Callbacks are never built at or below API 17, so the link cannot work there.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR1){
            if (null != statusListener){
                statusListener.onResult(false);
            }
            return;
        }

        if (bluetoothAdapter == null) {
            if (null != statusListener){
                statusListener.onResult(false);
            }
            return;
        }

        // Reset before connecting so watchers such as BleAlphaLink's loop start from DISCONNECTED.
        connectionState = STATE_DISCONNECTED;

        doConnect();
    }

    @Override
    public void close() {
        // At or below API 17 close() does nothing, state included.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR1){
            return;
        }

        connectionState = STATE_DISCONNECTED;
        // Interrupting the send thread ends its loop; run() would also exit once gatt is null.
        if (sendThread != null){
            sendThread.interrupt();
            sendThread = null;
        }

        if (gatt != null) {
            try{
                gatt.disconnect();
                gatt.close();
            }catch (Exception e){
                setLabel("close:" + e.toString());
            }
            gatt = null;
        }

        // Connection loss is reported only if the write characteristic had been found; closing a
        // link that never got that far stays silent.
        if (writeCharacteristic != null){
            writeCharacteristic = null;
            if (null != statusListener){
                statusListener.onConnectionLost();
            }
        }
    }

    @Override
    public void setLabel(String txt) {
        Log.e("testBLE", txt);
    }

    public boolean isConnected() {
        return gatt != null;
    }

    @Override
    public String getSource() {
        // The source string has the shape name|address, the same shape setSource parses.
        return TextUtil.format2("%s|%s", deviceName, deviceAddress);
    }

    @Override
    public boolean setSource(String sourceString) {
        // split drops trailing empty parts, so "name|" yields one part and fails, while "|x"
        // yields two and sets an empty name; a name containing '|' also fails.
        String[] strParam = sourceString.split("\\|");
        if (strParam.length != 2) {
            return false;
        }

        deviceName = strParam[0];
        deviceAddress = strParam[1];
        return true;
    }

    @Override
    public DeviceLinkType getType() {
        return DeviceLinkType.BLUETOOTH_BLE;
    }

    @Override
    public boolean writeBytes(int iSize, byte[] buffer) {
        if (!isConnected()) {
            return false;
        }

        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR1){
            return false;
        }

        try {
            // sendThread exists only after the write characteristic was found, so writes before
            // service discovery fail.
            if (sendThread != null && !sendThread.isInterrupted()) {
                int offset = 0;
                while (true) {
                    int iSubSize = iSize - offset;
                    if (iSubSize <= 0) {
                        return true;
                    }
                    if (iSubSize > mtuSize) {
                        iSubSize = mtuSize;
                    }

                    byte[] txt = new byte[iSubSize];

                    System.arraycopy(buffer, offset, txt, 0, iSubSize);

                    if (!sendThread.enqueueWrite(txt, writeCharacteristic)) { // 写入蓝牙缓冲区
                        return false;
                    }
                    // Chunks of at most mtuSize, e.g. 50 bytes at mtuSize 20 go as 20, 20, 10.
                    // Returns false without a send thread, on exceptions, and when
                    // enqueueWrite rejects a chunk.
                    offset += iSubSize;
                }
            }
            return false;
        } catch (Exception ex) {
            setLabel("sendData:"+ex.toString());
            return false;
        }
    }

    public void logBytes(String tag, byte[] data) {
        StringBuilder sb = new StringBuilder();
        // Null data logs only the tag.
        if (data != null) {
            for (int j = 0; j < data.length; j++) {
                sb.append(TextUtil.format2("%02X ", data[j]));
            }
        }
        Log.e("testBLE", tag + sb.toString());
    }

    /**
     * Called for each characteristic during service discovery; the return value decides whether it
     * joins notifyCharacteristics. Only the first write-UUID match, in any service, claims
     * writeCharacteristic and replaces any running SendThread with a fresh one. If
     * getServiceUuid() returns null every characteristic is accepted; otherwise only the notify
     * UUID inside the service UUID.
     */
    protected boolean acceptCharacteristic(String serviceUuid, String characteristicUuid, BluetoothGattCharacteristic characteristic){

        if (characteristicUuid.equals(getWriteUuid().toString()) && null == this.writeCharacteristic){
            this.writeCharacteristic = characteristic;

            if (sendThread != null){
                sendThread.interrupt();
                sendThread = null;
            }
            sendThread = new SendThread();
            sendThread.start();
        }

        return getServiceUuid() == null ||
                (serviceUuid.equals(getServiceUuid().toString()) && characteristicUuid.equals(getNotifyUuid().toString()));
    }

    // 蓝牙数据接收异步回调
    protected boolean handleCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        // Only the notify characteristic's value reaches dataConsumer; the return value tells
        // callers whether it was consumed.
        if (getNotifyUuid().equals(characteristic.getUuid())) {
            final byte[] value = characteristic.getValue();
            if (dataConsumer != null) {
                dataConsumer.onData(value.length, value);
            }
            return true;
        }
        return false;
    }

    protected boolean handleCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        // A successful read of the notify characteristic is delivered just like a notification.
        if (status == BluetoothGatt.GATT_SUCCESS){
            return handleCharacteristicChanged(gatt, characteristic);
        }
        return false;
    }

    // 异步写回调后，启动新一轮的写操作
    protected boolean handleCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        // Every write completion, of any characteristic and any status, pushes the next queued
        // chunk at once, so writes are paced by acknowledgements as well as by SendThread's idle
        // timer.
        if (sendThread != null) {
            sendThread.writeNext();
        }

        if (getWriteUuid().equals(characteristic.getUuid())) {
            return true;
        }
        setLabel("writeUUID:" + characteristic.getUuid().toString());
        return false;
    }

    /**
     * Logging only; onDescriptorWrite calls it before acting on the status.
     */
    protected void logDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        setLabel("描述符:" + descriptor.getUuid().toString() + "--写-----state=" + (status == BluetoothGatt.GATT_SUCCESS));
        byte[] data = descriptor.getValue();
        StringBuilder sb = new StringBuilder(data.length);
        for (byte byteChar : data)
            sb.append(TextUtil.format2("%02x", byteChar));
        setLabel("descriptor.value=" + sb.toString());
    }

    protected void doConnect() {
        setLabel("connect:" + getType().toString());

        try{
            gatt = bluetoothAdapter.getRemoteDevice(deviceAddress).connectGatt(context, false, gattCallback);
        }catch (Exception e){
            gatt = null;
        }

        // A failed connectGatt is reported at once; this class does not retry.
        if (null == gatt){
            if (null != statusListener){
                statusListener.onResult(false);
            }
            return;
        }

        // Watchdog: polls every 10 ms up to 500 times, about five seconds, until the write
        // characteristic appears or close() clears the handle.
        new Thread(new Runnable() {
            @Override
            public void run() {
                int n = 0;
                while(++n <= 500) {
                    if (null != writeCharacteristic || null == gatt){
                        break;
                    }

                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                // n exceeds 500 only when the loop ran out; the link is then closed and reported
                // failed, unless it was already closed meanwhile.
                if (n > 500){
                    if (null != gatt){
                        close();
                        if (null != statusListener){
                            statusListener.onResult(false);
                        }
                    }
                }
            }
        }).start();
    }

    /**
     * Overridable; if getServiceUuid() returns null, acceptCharacteristic takes every
     * characteristic as a notify candidate.
     */
    protected UUID getServiceUuid() {
        return UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
    }

    protected UUID getNotifyUuid() {
        return UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");
    }

    protected UUID getWriteUuid() {
        return UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb");
    }

    /**
     * Builds the single callback object that receives GATT events for every handle this link
     * opens.
     */
    protected void initCallback()
    {
        if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR1)
        {
            return;
        }

        gattCallback = new BluetoothGattCallback() {

            // 连接状态改变回调
            @Override
            public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
                switch (newState) {
                    case BluetoothProfile.STATE_CONNECTED:
                        if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR1)
                        {
                            return;
                        }
                        // Internal CONNECTING means the GATT link is up but services are not yet
                        // discovered. A disconnect of the current handle closes a ready link.
                        connectionState = STATE_CONNECTING;
                        // Discovery runs on the handle held in the field, not on the callback's
                        // argument; its boolean result is only logged.
                        setLabel("启动服务发现:"+BleLink.this.gatt.discoverServices());
                        break;
                    case BluetoothProfile.STATE_DISCONNECTED:
                        // Events for a handle already replaced, such as the one BleAlphaLink drops
                        // before reconnecting, are ignored.
                        if (gatt == BleLink.this.gatt && writeCharacteristic != null) {
                            close();
                        }
                        break;
                }
            }

            @Override
            public void onReadRemoteRssi(BluetoothGatt gatt, int rssi,
                                         int status) {
                setLabel("onReadRemoteRssi");
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt gatt, int status) {
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR1)
                    {
                        return;
                    }
                    // Set before the characteristics are checked, so a device without the write
                    // characteristic is briefly CONNECTED until close() resets it.
                    connectionState = STATE_CONNECTED;
                    setLabel("成功发现服务, requestMtu=512");
                    // The MTU reply arrives later through onMtuChanged, so writes made before it
                    // still use the earlier chunk size.
                    gatt.requestMtu(512);

                    List<BluetoothGattService> listBluetoothGattService = gatt.getServices();
                    if (listBluetoothGattService == null)
                        return;

                    // 寻找指定UUID的特征值
                    synchronized (lock){
                        // Cleared under lock because the send thread trims the same list under
                        // that lock.
                        BleLink.this.notifyCharacteristics.clear();
                    }
                    for (BluetoothGattService bluetoothGattService : listBluetoothGattService) {
                        String serviceString = bluetoothGattService.getUuid().toString();
                        setLabel("Service:"+serviceString);

                        List<BluetoothGattCharacteristic> listBluetoothGattCharacteristic = bluetoothGattService.getCharacteristics();
                        if (listBluetoothGattCharacteristic == null)
                            continue;

                        for (BluetoothGattCharacteristic c : listBluetoothGattCharacteristic) {
                            String characteristicString = c.getUuid().toString();

                            if (BleLink.this.gattCallback == null){
                                break;
                            }

                            setLabel("UUID:"+characteristicString);

                            if (acceptCharacteristic(serviceString, characteristicString, c)){
                                setLabel(c.getUuid().toString());
                                notifyCharacteristics.add(c);
                            }
                        }
                    }

                    // Without a write characteristic nothing can be sent, so the link is closed
                    // and reported failed.
                    if (null == writeCharacteristic){
                        close();

                        if (null != statusListener){
                            statusListener.onResult(false);
                        }

                        return;
                    }

                    // With no notify characteristics the result is reported here; otherwise
                    // SendThread.onDescriptorWritten reports it after the last one is enabled or
                    // given up.
                    if (notifyCharacteristics.size() <= 0){

                        if (null != statusListener){
                            statusListener.onResult(true);
                        }
                    }
                } else {
                    setLabel("服务发现失败，错误码为:" + status);
                    close();

                    if (null != statusListener){
                        statusListener.onResult(false);
                    }
                }
            }

            // 特征值写回调
            @Override
            public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
               handleCharacteristicWrite(gatt, characteristic, status);
            }

            // 特征值读回调
            @Override
            public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
               handleCharacteristicRead(gatt, characteristic, status);
            }

            // 蓝牙数据接收异步回调
            @Override
            public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
                if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR1)
                {
                    return;
                }
                handleCharacteristicChanged(gatt, characteristic);
            }

            @Override
            public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
                if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR1)
                {
                    return;
                }
                setLabel("描述符:" + descriptor.getUuid().toString() + "--读----status="
                        + (status == BluetoothGatt.GATT_SUCCESS));

                byte[] data = descriptor.getValue();
                StringBuilder sb = new StringBuilder(data.length);
                for (byte byteChar : data)
                    sb.append(TextUtil.format2("%02x", byteChar));
                setLabel("descriptor.value=" + sb.toString());
            }

            // 监听描述符写入回调
            @Override
            public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR1){
                    return;
                }
                logDescriptorWrite(gatt, descriptor, status);

                // Only a successful write moves on to the next characteristic; a failed one waits
                // for SendThread.run's retry timeout.
                if (status == BluetoothGatt.GATT_SUCCESS){
                    if (null != sendThread){
                        sendThread.onDescriptorWritten();
                    }
                }

            }

            // 设置最大传输单元回调
            @Override
            public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
                super.onMtuChanged(gatt, mtu, status);
                setLabel("Mtu status = " + status + "  mtu = " + mtu);
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    // Success: the payload is the MTU less the 3-byte ATT header, e.g. 247 gives
                    // 244. Failure: retry with the payload halved, capped at 323, e.g. 512 -> 163
                    // -> 83 -> 43 -> 23. Retries stop once the next request would fall below 23.
                    mtuSize = mtu - 3;
                } else {
                    int nextMTU = (mtu <= 323? mtu: 323);
                    nextMTU = (nextMTU - 3) / 2 + 3;
                    if (nextMTU >= 23) {
                        setLabel("onMtuChanged, requestMtu="+nextMTU);
                        gatt.requestMtu(nextMTU);
                    }
                }
            }

            // 可靠写操作成功回调
            @Override
            public void onReliableWriteCompleted(BluetoothGatt gatt, int status) {
                setLabel("onReliableWriteCompleted");
            }
        };
    }

    /**
     * Idle passes SendThread waits between timer-driven writes; each idle pass sleeps 10 ms, so 5
     * gives about 40 ms after a write.
     */
    protected int getWriteInterval(){
        return 5;
    }

    // 如果有描述符，在收到服务发现后，发送enableNotification, 收到descriptor write, 如果有指令，即开始发送指令。
    protected class SendThread extends Thread {
        /**
         * Parallel queues: the same index in both lists holds one chunk and the characteristic it
         * is written to.
         */
        private List<byte[]> pendingData = new ArrayList<byte[]>();
        private List<BluetoothGattCharacteristic> pendingCharacteristics = new ArrayList<BluetoothGattCharacteristic>();

        /**
         * Starts at the interval so the first queued chunk can go out on the first pass.
         */
        private int idleCounter = getWriteInterval();
        /**
         * Starts at 100, so run() makes its first enableNotify after about 100 more passes,
         * roughly one second when idle; enableNotify resets it to 0 for the full 200-pass timeout.
         */
        private int retryCounter = 100;

        /**
         * Timeouts counted for the current notify characteristic; reset when one is handled.
         */
        private int retryCount = 0;

        /**
         * Marks the head of notifyCharacteristics as done, after a successful descriptor write or
         * after retries run out, then enables the next, or reports success and calls
         * onSendComplete once the list is empty.
         */
        void onDescriptorWritten(){
            retryCount = 0;

            synchronized (lock){
                if (notifyCharacteristics.size() > 0){
                    notifyCharacteristics.remove(0);
                }
            }

            if (notifyCharacteristics.size() > 0){
                enableNotify();
            }
            else{
                if (null != statusListener){
                    statusListener.onResult(true);
                }
                onSendComplete();
            }
        }

        /**
         * Fails for a null characteristic, while notifications are still being set up, or for
         * empty data. A backlog above 200 chunks is discarded before the new chunk is added, so
         * the new one is accepted and the older ones dropped.
         */
        public boolean enqueueWrite(byte[] data, BluetoothGattCharacteristic characteristic) {
            if (characteristic == null)
                return false;

            synchronized (lock) {
                if (pendingData.size() > 200) {
                    pendingData.clear();
                    pendingCharacteristics.clear();
                }
            }
            if (notifyCharacteristics.size() > 0){
                return false;
            }

            if (data == null || data.length == 0){
                return false;
            }

            synchronized (lock) {
                pendingData.add(data);
                pendingCharacteristics.add(characteristic);
            }
            return true;
        }

        // 当发送数据时，先进writeNext处理（当sendThread收到数据，或者收到回复信息）
        // 如果收到反馈，则继续将后续指令发送出去。
        void writeNext(){
            // Resetting idleCounter restarts the timer whether or not anything is sent, so each
            // write acknowledgement also delays the next timer-driven write.
            idleCounter = 0;

            if (gatt == null)
                return;

            byte[] data = null;
            BluetoothGattCharacteristic characteristic = null;

            synchronized (lock) {
                if (pendingData.size() > 0) {
                    try {
                        data = pendingData.get(0);
                        characteristic = pendingCharacteristics.get(0);

                        pendingData.remove(0);
                        pendingCharacteristics.remove(0);
                    } catch (Exception e) {
                        characteristic = null;
                    }
                }
            }

            if (data != null && characteristic != null) {
                characteristic.setValue(data); // 设置特征的数据
                // If the stack refuses the write, for example while another GATT operation is
                // pending, the chunk goes back to the front and is retried on the next trigger.
                if (!gatt.writeCharacteristic(characteristic)) {
                    synchronized (lock) {
                        pendingData.add(0, data);
                        pendingCharacteristics.add(0, characteristic);
                    }
                }
            }
        }

        // 对列表中第一个特征值使能notify。
        void enableNotify(){
            // Restarts the 200-pass timeout for this attempt.
            retryCounter = 0;
            synchronized (lock){
                if (notifyCharacteristics.size() > 0) {
                    try{
                        BluetoothGattCharacteristic characteristic = notifyCharacteristics.get(0);
                        setLabel("setCharacteristicNotification:"+characteristic.getUuid().toString());
                        // A characteristic without descriptors gets nothing written and no
                        // notification set; it is dropped only when the retry timeout gives up on
                        // it.
                        if (characteristic.getDescriptors().size() != 0){
                            BluetoothGattDescriptor descriptor = characteristic.getDescriptors().get(0);
                            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);

                            if (gatt != null)
                                gatt.writeDescriptor(descriptor);

                            if (gatt != null)
                                gatt.setCharacteristicNotification(characteristic, true);
                        }
                    }catch (Exception e){
                    }
                }
            }
        }

        // 自定义发送数据线程：有数据时，直接发
        @Override
        public void run() {
            setLabel("SendStringThread Start");
            // Runs until the handle is cleared or the thread is interrupted by close() or by a
            // newer SendThread.
            while (isConnected() && !isInterrupted()) {
                idleCounter++;

                // The size is read without the lock; writeNext takes the head under it.
                if (idleCounter >= getWriteInterval() && pendingData.size() > 0) {
                    writeNext();
                }
                else {
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                if (notifyCharacteristics.size() > 0){
                    retryCounter++;

                    // Each timeout, about two seconds of idle passes, adds to retryCount: below 3
                    // the enable is sent again, at 3 the characteristic is given up and handled as
                    // if written.
                    if (retryCounter > 200){
                        retryCount++;
                        if (retryCount < 3){
                            enableNotify();
                        }
                        else{
                            onDescriptorWritten();
                        }
                    }
                }
            }
            setLabel("SendStringThread End");
        }
    }

    /**
     * Hook run once notifications are set up; empty here.
     */
    protected void onSendComplete(){

    }
}
