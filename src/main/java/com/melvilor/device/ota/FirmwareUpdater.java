/*
 * Flashes a firmware file to the connected device through an AllyNavBleLink that reuses the
 * current connection's source. startUpdate opens the link on a background thread and retries a
 * failed open up to twice. Once connected it queries status, and onImageInfo picks the erase
 * address, parses the .bin or .hex file, checks it against the image type and requests an erase.
 * After a successful erase, sendChunk streams the blocks. When the end is reached, verifyChunk
 * re-sends them as check blocks and then requests a read; a passing onVerify sends the start
 * command. callback, cancelled and filePath are inherited state shared by all these steps.
 */
package com.melvilor.device.ota;

import android.content.Context;

import com.alpha.surpro.R;
import com.melvilor.base.AppHelper;
import com.melvilor.base.ByteUtils;
import com.melvilor.device.command.DeviceLinkManager;

import app.device.link.AllyNavBleLink;
import app.device.link.BleAllyNavDevice;
import app.device.link.ConnectListener;
import app.device.link.DataLink;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;

public class FirmwareUpdater  extends FirmwareUpgrader implements OtaListener{
    private AllyNavBleLink flashClient =null;
    /**
     * Holds the parsed image for the whole session. Both the send pass and the verify pass index
     * into its backing array.
     */
    private ByteBuffer firmwareBuffer = null;
    //重连计数，-1 代表不用重连
    private int retryCount =-1;

    public FirmwareUpdater(Context context) {
        flashClient = new AllyNavBleLink(context);
    }

    /**
     * Bytes 4 to 7 of the image are read as its size. A FULL image is accepted above 224 KB
     * (229376) or strictly between 16 KB and 64 KB, and a BOOT image below 224 KB. For example, a
     * FULL size of 32768 passes, while a FULL size of exactly 229376 fails.
     */
    private boolean isImageCompatible(ImageInfo imageInfo, ByteBuffer firmwareImage) {
        if (firmwareImage.capacity() < 8) {
            return false;
        }
        byte[] bytes = { firmwareImage.get(4), firmwareImage.get(5), firmwareImage.get(6),
                firmwareImage.get(7) };
        int imageSize = ByteUtils.readInt(bytes, 0);

        boolean compatible = false;
        if ((imageInfo.getType() == ImageType.FULL) && (imageSize > 224 * 1024)) {
            compatible = true;
        } else if ((imageInfo.getType() == ImageType.BOOT) && (imageSize < 224 * 1024)) {
            compatible = true;
        } else if ((imageInfo.getType() == ImageType.FULL) && (imageSize > 16 * 1024) && (imageSize < 64 *1024)){
            compatible = true;
        }

        return compatible;
    }

    @Override
    public void stop(){
        if (null != callback)
            callback.onUpdateAborted();
    }

    @Override
    public void onErase(int address, boolean ok) {
        if (!ok) {
            if (null != callback)
                callback.onUpdateFailed("Erase failed!");
        } else {
            if (null != callback)
                callback.onUpdateProgress("Send firmware",0);
            sendChunk(address, 0);
        }
    }

    @Override
    public void verifyChunk(int address, int offset) {
        if (cancelled) {
            if (null != callback)
                callback.onUpdateAborted();
            return;
        }
        byte[] firmware = firmwareBuffer.array();
        if (offset < firmware.length) {
            int blockLength = FirmwareBlockCodec.verifyBlockLength(firmware, offset);
            byte[] trunk = FirmwareBlockCodec.verifyBlock(address + offset, firmware, offset);
            offset += blockLength;
            flashClient.sendCheckChunk(offset, trunk);
            if (null != callback)
                callback.onUpdateProgress("Verify firmware",offset * 100/firmware.length);
        } else {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            flashClient.requestRead();
        }
    }

    @Override
    public void sendChunk(int address, int offset) {
        if (cancelled) {
            if (null != callback)
                callback.onUpdateAborted();
            return;
        }
        byte[] firmware = firmwareBuffer.array();
        if (offset < firmware.length) {
            int blockLength = FirmwareBlockCodec.sendBlockLength(firmware, offset);
            byte[] trunk = FirmwareBlockCodec.sendBlock(address + offset, firmware, offset);
            offset += blockLength;
            flashClient.sendDataChunk(offset, trunk);
            if (null != callback)
                callback.onUpdateProgress("Send firmware",offset * 100/firmware.length);
        } else {
            if (null != callback)
                callback.onUpdateProgress("Verify firmware",0);
            verifyChunk(address, 0);
        }
    }

    @Override
    public void onVerify(boolean ok) {
        if (!ok) {
            if (null != callback)
                callback.onUpdateFailed("Verify failed");
        }
        else {
            // Setting retryCount back to a non-negative value makes onConnectionLost ignore a link
            // drop from here on, so losing the link after the start command is not reported as an
            // abort.
            retryCount=0;
            flashClient.sendStartCommand();
        }
    }

    @Override
    public void onImageInfo(ImageInfo imageinfo) {
        boolean ok = true;
        boolean shouldErase = true;

        if (null == imageinfo) {
            if (null != callback)
                callback.onUpdateFailed("ImageInfo is NULL");
            return;
        }

        int eraseStartAddress = 0;
        int eraseLength = 0;
        if (imageinfo.getType() == ImageType.FULL) {
            // FULL images take the erase address from the device; BOOT images read it from the
            // firmware file itself.
            eraseStartAddress = imageinfo.getStartAddress();
        } else if (imageinfo.getType() == ImageType.BOOT) {
            //Parse erase start address from the boot firmware file
            try {
                eraseStartAddress = FirmwareFileParser.parseEraseAddress(new File(filePath));
            } catch (IOException e) {
                ok = false;
                if (null != callback)
                    callback.onUpdateFailed("Failed to parse erase start address");
            }
        } else {
            ok = false;
            shouldErase = false;
            if (null != callback)
                callback.onUpdateFailed("Current ImageInfo illegal");
        }

        if (ok) {
            if (null != callback)
                callback.onUpdateProgress("Parse file",0);
            firmwareBuffer = null;
            try {
                // The extension check ignores case. Any other extension leaves firmwareBuffer
                // null, which is reported below as a parse failure.
                if (filePath.toUpperCase().endsWith(".BIN"))
                    firmwareBuffer = FirmwareFileParser.parseBin(new File(filePath));
                else if (filePath.toUpperCase().endsWith(".HEX"))
                    firmwareBuffer = FirmwareFileParser.parseHex(new File(filePath));
            } catch (Exception e) {
                ok = false;
                firmwareBuffer = null;
            }
            if (null ==firmwareBuffer) {
                ok = false;
                if (null != callback)
                    callback.onUpdateFailed("Parse file failed");
            } else {
                eraseLength = firmwareBuffer.capacity();

                if (!isImageCompatible(imageinfo,firmwareBuffer)){
                    shouldErase =false;
                    ok=false;
                    if (null != callback)
                        callback.onUpdateFailed("Image file is illegal!");
                }
            }
        }
        if (ok && shouldErase) {
            if (null != callback)
                callback.onUpdateProgress("start erase block",0);
            // Block count rounds up: 10000 bytes with a 4096-byte block gives (10000 + 4095) /
            // 4096 = 3.
            int length = (eraseLength  + imageinfo.getBlockSize() - 1) /imageinfo.getBlockSize();
            flashClient.sendWriteCommand(eraseStartAddress, length);
        }
    }

    @Override
    public void close() {
        flashClient.close();
    }

    @Override
    public void keepAlive(){
        // Only a BleAllyNavDevice connection receives keep-alives; for any other link type this
        // does nothing.
        DataLink dataLink = DeviceLinkManager.getInstance().getConnection();
        if (dataLink instanceof BleAllyNavDevice){
            ((BleAllyNavDevice) dataLink).sendKeepAlive();
        }
    }

    @Override
    public void startUpdate(String updateFile, UpdateCallback callback) {
        this.callback = callback;
        cancelled = false;
        DataLink linker = DeviceLinkManager.getInstance().getConnection();
        // The updater needs the existing device connection, because the flash link reuses its
        // source.
        if (null == linker){
            if (null != this.callback){
                this.callback.onUpdateFailed("Device Connection failed!");
            }
            return;
        }

        if (null != this.callback)
            this.callback.onUpdateProgress(AppHelper.getStringById(R.string.string_prompt_connecting),0);

        // Zero allows reconnection. Later failures increment it, so the open gets at most two
        // retries before the update fails.
        retryCount=0;
        filePath = updateFile;
        // Closing first tears down any earlier session before the new source and listener are set.
        flashClient.close();
        flashClient.setSource(linker.getSource());
        flashClient.setListener(this);
        flashClient.setStatusListener(new ConnectListener() {
            @Override
            public void onResult(boolean connected) {
                if (connected) {
                    // Setting -1 stops any further reconnect attempts and makes a later connection
                    // loss report an abort.
                    retryCount=-1;
                    if (null != FirmwareUpdater.this.callback)
                        FirmwareUpdater.this.callback.onUpdateProgress(AppHelper.getStringById(R.string.string_prompt_connecting),80);
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if (null != FirmwareUpdater.this.callback)
                        FirmwareUpdater.this.callback.onUpdateProgress("Get ImageInfo",0);
                    flashClient.sendStatusQuery();
                } else {
                    // Each retry shows 30 or 60 percent connecting progress, then closes the link,
                    // waits 3 seconds and reopens it on a new thread.
                    if ((0 <= retryCount) && (2 > retryCount) && !cancelled){
                        retryCount++;
                        if (null != FirmwareUpdater.this.callback)
                            FirmwareUpdater.this.callback.onUpdateProgress(AppHelper.getStringById(R.string.string_prompt_connecting),retryCount*30);
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                flashClient.close();
                                try {
                                    Thread.sleep(3000);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                flashClient.open();
                            }
                        }).start();
                    }
                    else {
                        if (null != FirmwareUpdater.this.callback)
                            FirmwareUpdater.this.callback.onUpdateFailed("Device Connection failed!");
                    }
                }
            }

            @Override
            public void onConnectionLost() {
                // While retryCount is 0 or more, during connecting or after a passed verify, a
                // lost connection is ignored.
                if(0 <= retryCount)
                    return;
                if (null != FirmwareUpdater.this.callback)
                    FirmwareUpdater.this.callback.onUpdateAborted();
            }
        });


        // open runs on its own thread, and the result comes back through the status listener set
        // above.
        new Thread(new Runnable() {
            @Override
            public void run() {
                flashClient.open();
            }
        }).start();

    }
}
