/*
 * Opens and runs a serial-style RFCOMM Bluetooth link to one remote device whose address comes
 * from a "name|address" source string. open() connects on a background thread, then starts a
 * ReadThread that passes incoming bytes to dataConsumer and a WriteThread that drains a queue
 * filled by writeBytes(). The connect thread and the ReadThread both synchronize on the same lock,
 * so reading can only begin once the connect attempt has released it. On a read IOException the
 * ReadThread swaps in a freshly connected socket through reconnect(), and close() stops both
 * threads and drops the socket and streams.
 */
package app.device.link;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import com.melvilor.base.AppHelper;
import com.melvilor.base.DebugFileManager;
import com.melvilor.base.TextUtil;
import com.melvilor.device.command.CommandType;
import com.melvilor.device.command.DeviceCommand;
import com.melvilor.device.command.DeviceLinkType;
import com.melvilor.device.command.DirectionTypeRegistry;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * statusListener and dataConsumer are inherited from DataLink; this class only reads them, except
 * close(), which sets statusListener to null.
 */
public class BluetoothConnection extends DataLink {

    /**
     * Held by the connect thread for its whole attempt and by the ReadThread for its whole loop,
     * so a new connect attempt waits until any running read loop has ended.
     */
    protected Object lock = new Object();
    protected BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    protected BluetoothSocket socket = null;

    /**
     * Both are filled only by setSource(); an empty address makes open() report failure and
     * getSource() return "".
     */
    String name = "";
    String address = "";

    /**
     * The ReadThread is created per successful connect; the WriteThread is replaced on each
     * connect, and its loop ends by itself once socket becomes null.
     */
    ReadThread readThread = null;
    protected WriteThread writeThread = null;

    /**
     * Taken from the current socket and replaced after a reconnect; the WriteThread and ReadThread
     * read these fields directly, so they always follow the latest socket.
     */
    InputStream inputStream = null;
    OutputStream outputStream = null;

    @Override
    public void open() {
        // Only an address containing a colon is tried, e.g. "00:11:22:33:44:55"; anything else
        // reports false at once without starting a thread.
        if (address.length() != 0 && address.contains(":")) {
            setLabel("start connecting....:" + getType().toString());
            try {
                // An address that getRemoteDevice rejects throws into the outer catch, which sets
                // the label and reports failure.
                BluetoothDevice device = adapter.getRemoteDevice(address);
                // All blocking work (discovery pause, connect, retries) runs here so open()
                // returns immediately; the result arrives later through statusListener.onResult.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        setLabel("thread connect start...");

                        boolean connectResult = false;

                        // The ReadThread started inside this block also synchronizes on lock, so
                        // it waits here until the connect thread leaves the block.
                        synchronized (lock) {
                            try {
                                socket = createSocket(device);
                                if (socket != null) {
                                    boolean connectChanged = false;
                                    long timeStart = System.currentTimeMillis();

                                    try {
                                        setLabel("bluetooth pair....");

                                        // Discovery is started, left running for about one second,
                                        // then cancelled before the first connect() call; only
                                        // this first attempt does it, and the retries go straight
                                        // to connect().
                                        adapter.startDiscovery();
                                        try {
                                            Thread.sleep(1000);
                                        } catch (InterruptedException e) {
                                        }
                                        adapter.cancelDiscovery();

                                        setLabel("bluetooth connecting....");
                                        socket.connect();
                                        connectChanged = true;
                                    } catch (Exception e) {
                                        setLabel("connect failed...." + e.toString());

                                        try {
                                            socket.close();
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                        }
                                    }

                                    // Up to three connect() calls, each retry on a new socket, 1 s apart.
                                    if (!connectChanged) {
                                        try {
                                            Thread.sleep(1000);
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }

                                        try {
                                            socket = createSocket(device);
                                            socket.connect();
                                            connectChanged = true;
                                        } catch (Exception ex) {
                                            setLabel("connect2 failed...." + ex.toString());

                                            try {
                                                socket.close();
                                            } catch (Exception exc) {
                                                exc.printStackTrace();
                                            }
                                        }
                                    }

                                    if (!connectChanged) {
                                        try {
                                            Thread.sleep(1000);
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }

                                        try {
                                            socket = createSocket(device);
                                            socket.connect();
                                            connectChanged = true;
                                        } catch (Exception ex) {
                                            setLabel("connect3 failed...." + ex.toString());

                                            try {
                                                socket.close();
                                            } catch (Exception exc) {
                                                exc.printStackTrace();
                                            }
                                        }
                                    }

                                    if (!connectChanged) {
                                        socket = null;

                                        try {
                                            // Pads a failed attempt to about six seconds: if the
                                            // three tries took 2500 ms, it sleeps 3500 ms; at 5000
                                            // ms or more it does not sleep at all.
                                            long timeSpend = System.currentTimeMillis() - timeStart;
                                            if (timeSpend < 5000) {
                                                Thread.sleep(6000 - timeSpend);
                                            }
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }

                                        if (statusListener != null) {
                                            statusListener.onResult(false);
                                        }
                                        // Returning here skips the report at the end of run(), so
                                        // the listener receives false only once for this path.
                                        return;
                                    } else {
                                        try {
                                            // GET STREAMS
                                            inputStream = socket.getInputStream();
                                            outputStream = socket.getOutputStream();

                                            // start ReadThread
                                            readThread = new ReadThread();
                                            readThread.start();
                                            setLabel("start readThread....");

                                            // An earlier WriteThread is interrupted before the new
                                            // one starts, so only one thread drains a queue at a
                                            // time; its queued bytes are not carried over.
                                            if (writeThread != null) {
                                                writeThread.interrupt();
                                                writeThread = null;
                                            }
                                            writeThread = new WriteThread();
                                            writeThread.start();
                                            if (statusListener != null) {
                                                try {
                                                    // A short pause lets the new threads start before
                                                    // the listener is told the result of
                                                    // socket.isConnected().
                                                    Thread.sleep(150);
                                                } catch (InterruptedException e) {
                                                }
                                                statusListener.onResult(socket.isConnected());
                                            }
                                            setLabel("connect succeed.");

                                            connectResult = true;
                                        } catch (Exception e) {
                                            try {
                                                if (socket != null) {
                                                    socket.close();
                                                }
                                                if (inputStream != null) {
                                                    inputStream.close();
                                                }
                                                if (outputStream != null) {
                                                    outputStream.close();
                                                }
                                            } catch (Exception ex) {
                                                ex.printStackTrace();
                                            }

                                            setLabel("start ReadThread failed....");

                                            socket = null;
                                            inputStream = null;
                                            outputStream = null;

                                            e.printStackTrace();
                                        }

                                    }
                                } else {
                                    setLabel("create socket failed....");
                                }
                            } catch (Exception e) {
                                setLabel("connect Exception:" + e.toString());

                                // close() sets statusListener to null, so after this path the
                                // failure report at the end of run() is skipped.
                                close();
                            }
                        }

                        // Reached when createSocket returned null or the stream setup failed; on
                        // success onResult was already sent inside the lock.
                        if (!connectResult) {
                            if (statusListener != null) {
                                statusListener.onResult(connectResult);
                            }
                        }
                    }
                }).start();
            } catch (Exception e) {
                // Catches failures before the thread starts, such as getRemoteDevice rejecting the
                // address.
                setLabel("Exception:" + e.toString());
                if (statusListener != null) {
                    statusListener.onResult(false);
                }
            }
        } else {
            if (statusListener != null) {
                statusListener.onResult(false);
            }
        }
    }

    @Override
    public void close() {
        // onConnectionLost fires only while a socket exists, so calling close() twice, or on a
        // link that never connected, sends no second notice.
        if (statusListener != null && socket != null) {
            statusListener.onConnectionLost();

            setLabel("connect disConnect!");
        }
        // Clearing the listener stops any in-flight connect thread or ReadThread from sending
        // further results after the link was closed.
        statusListener = null;

        // stop read thread
        if (readThread != null) {
            readThread.interrupt();
            readThread = null;
        }

        if (writeThread != null) {
            writeThread.interrupt();
            writeThread = null;
        }

        // Interrupting does not unblock inputStream.read(); closing the socket makes the pending
        // read throw, and with socket already null the ReadThread then ends through its
        // close-and-break branch.
        if (socket != null) {
            try {
                socket.close();
                if (inputStream != null) {
                    inputStream.close();
                }
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
            }
            inputStream = null;
            outputStream = null;
            socket = null;
        }
    }

    @Override
    public String getSource() {
        // Mirrors setSource(): name "dev" and address "00:11:22:33:44:55" give
        // "dev|00:11:22:33:44:55".
        if (address.length() == 0) {
            return "";
        }
        return TextUtil.format2("%s|%s", name, address);
    }

    @Override
    public void setLabel(String text) {

    }

    @Override
    public DeviceLinkType getType() {
        return DeviceLinkType.BLUETOOTH;
    }

    @Override
    public boolean writeBytes(int length, byte[] buffer) {
        // Returns false when the stream is not open, length is zero or negative, no WriteThread
        // exists, or the queue is full; true only means the bytes were queued, not sent.
        if ((outputStream != null) && (length > 0)) {
            try {
                byte[] dataByte = new byte[length];
                // Copies the first length bytes so the caller may reuse its buffer; a length
                // larger than buffer makes arraycopy throw, which is caught and gives false.
                System.arraycopy(buffer, 0, dataByte, 0, length);

                if (writeThread != null && !writeThread.isInterrupted()) {
                    return writeThread.enqueue(dataByte);
                }
            } catch (Exception ex) {
                setLabel("sendData:" + ex.toString());
            }
        }

        return false;
    }

    @Override
    public boolean setSource(String source) {
        // Exactly two parts are required: "dev|00:11" sets name "dev" and address "00:11"; "a|b|c"
        // fails, and "dev|" fails too because split drops the trailing empty string, leaving one
        // part.
        String[] sourceList = source.split("\\|");
        if (sourceList.length == 2) {
            name = sourceList[0];
            address = sourceList[1];

            return true;
        }

        return false;
    }

    protected class WriteThread extends Thread {
        /**
         * FIFO of byte chunks, guarded by queueLock; each chunk is written with one write() and
         * flush().
         */
        List<byte[]> queue = new ArrayList<>();
        Object queueLock = new Object();

        public void clearQueue() {
            synchronized (queueLock) {
                queue.clear();
            }
        }

        boolean enqueue(byte[] data) {
            synchronized (queueLock) {
                // The check runs before adding, so the queue can hold 601 chunks; a full queue
                // rejects new data instead of blocking the caller.
                if (queue.size() > 600) {
                    return false;
                }

                if (data != null && data.length != 0) {
                    queue.add(data);
                    return true;
                }

                return false;
            }
        }

        @Override
        public void run() {
            // Runs only while socket is non-null, so after close() or a failed connect nulls it,
            // the thread exits even without an interrupt.
            while (isSocketOpen() && !isInterrupted()) {
                // Unlocked size() is only a quick check; the size is tested again under queueLock
                // before removing, and bytes stays null if the queue emptied meanwhile.
                if (socket != null && queue.size() > 0) {
                    byte[] bytes = null;

                    synchronized (queueLock) {
                        if (queue.size() > 0) {
                            bytes = queue.get(0);
                            queue.remove(0);
                        }
                    }

                    try {
                        if (socket.isConnected() && bytes != null && bytes.length > 0) {
                            outputStream.write(bytes);
                            outputStream.flush();

                            // For this command type each chunk is followed by a 130 ms pause,
                            // pacing writes to the device; other types write back to back.
                            if (DirectionTypeRegistry.getInstance().getCommandType() == CommandType.TYPE_COMMAND_ALPHA) {
                                Thread.sleep(130);
                            }
                        }
                    } catch (Exception e) {
                        setLabel("sendData Thread:" + e.toString());
                        // An interrupt during the pacing sleep clears the flag, so it is set again
                        // to end the loop; other write errors only drop the current chunk.
                        if (e instanceof InterruptedException) {
                            interrupt();
                        }
                    }
                } else {
                    try {
                        // Catching InterruptedException clears the interrupt flag, so it is set
                        // again and the loop stops.
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        interrupt();
                    }
                }
            }
        }
    }

    // READ THREAD
    class ReadThread extends Thread {
        @Override
        public void run() {
            int bytesReceived;
            // One buffer is reused for every read, so dataConsumer.onData must use or copy the
            // bytes before returning; the next read overwrites them.
            final byte[] buffer = new byte[1024];

            setLabel("ReadThread: start");

            // enter IO loop
            synchronized (lock) {
                while (!isInterrupted()) {
                    try {
                        if (inputStream != null) {
                            bytesReceived = inputStream.read(buffer);

                            // read() returns -1 at end of stream, which takes the else branch and
                            // closes the link.
                            if ((bytesReceived > 0) && (bytesReceived <= 1024)) {
                                try {
                                    if (dataConsumer != null) {
                                        dataConsumer.onData(bytesReceived, buffer);
                                    }
                                } catch (Exception ex) {
                                    // A consumer exception does not stop reading; it is appended
                                    // to a log file named from the current date in yyyyMMdd form
                                    // followed by "_error.log".
                                    DebugFileManager.writeLog(TextUtil.formatDate("yyyyMMdd", new Date(System.currentTimeMillis())) + "_error.log", ex.toString());
                                }

                                if (bytesReceived <= 0) {
                                    try {
                                        Thread.sleep(20);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }
                            } else {
                                setLabel("read error disconnect(device).");
                                close();

                                break;
                            }
                        } else {
                            break;
                        }
                    } catch (IOException e) {
                        // The old socket and streams are closed first, then reconnect() blocks
                        // this thread until a new socket connects or close() nulls socket.
                        setLabel("read IOException disconnect(device)." + e.toString());
                        if (socket != null) {
                            try {
                                socket.close();
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }

                            try {
                                inputStream.close();
                                outputStream.close();
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }

                            // The check after reconnect catches close() having run on another
                            // thread while reconnecting; a socket obtained too late is closed
                            // instead of installed.
                            BluetoothSocket newSocket = reconnect();
                            // drop the new socket if the link was closed meanwhile
                            if (newSocket == null || socket == null) {
                                if (newSocket != null) {
                                    try {
                                        newSocket.close();
                                    } catch (Exception ex) {
                                    }
                                }

                                close();

                                break;
                            } else {
                                setLabel("reconnect success");

                                // Replacing the fields lets the WriteThread, which reads socket
                                // and outputStream on each pass, continue on the new link without
                                // restarting.
                                socket = newSocket;
                                try {
                                    inputStream = socket.getInputStream();
                                    outputStream = socket.getOutputStream();
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }

                                try {
                                    // After a reconnect, stale queued data is dropped and the
                                    // device init command is queued first; TPS devices never get
                                    // here because reconnect() returns null for them.
                                    if (!AppHelper.isTpsDevice()) {
                                        String strInit = DeviceCommand.getInstance().getInitCommand();
                                        if (strInit != null && !strInit.isEmpty() && writeThread != null) {
                                            writeThread.clearQueue();
                                            writeThread.enqueue(strInit.getBytes());
                                        }
                                    }
                                } catch (Exception exp) {
                                }
                            }
                        } else {
                            close();

                            break;
                        }
                    } catch (Exception e) {
                        setLabel("read Exception disconnect(device)." + e.toString());

                        close();

                        break;
                    }
                }
            }

            setLabel("ReadThread: end");
        }
    }

    protected BluetoothSocket reconnect() {
        if (AppHelper.isTpsDevice()) {
            return null;
        }

        // With 50 ms per pass, the first attempt comes on the 20th pass, after 19 sleeps of about
        // 950 ms; each later attempt waits 40 passes, about two seconds plus connect time.
        int count = 20;
        // Loops until a connect succeeds or another thread nulls socket through close(), which
        // makes it return null.
        while (socket != null) {
            count--;

            if (count <= 0) {
                count = 40;

                try {
                    setLabel("IOException reConnect");

                    BluetoothDevice device = adapter.getRemoteDevice(address);
                    BluetoothSocket newSocket = createSocket(device);
                    if (newSocket != null) {
                        newSocket.connect();
                        return newSocket;
                    }
                } catch (Exception ex) {
                    setLabel("reconnect failed:" + ex.toString());
                }
            }


            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
            }
        }

        return null;
    }

    /**
     * Returns null when RFCOMM socket creation throws an IOException; the local variable shadows
     * the socket field, so the field is not touched here.
     */
    protected BluetoothSocket createSocket(final BluetoothDevice device) {
        BluetoothSocket socket = null;
        try {
            // serial port profile UUID
            final UUID uuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
            socket = device.createRfcommSocketToServiceRecord(uuid);
        } catch (IOException e) {
            return null;
        }

        return socket;
    }

    public boolean isSocketOpen() {
        // Only tests for a non-null socket, not whether it is still connected; the WriteThread
        // loop uses it as its run condition.
        return (socket != null);
    }
}
