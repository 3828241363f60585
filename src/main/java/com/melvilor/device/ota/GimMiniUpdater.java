package com.melvilor.device.ota;

import android.content.Context;

import com.alpha.surpro.R;
import com.melvilor.base.AppHelper;
import com.melvilor.device.command.DeviceLinkManager;

import app.device.link.BluetoothOtaLink;
import app.device.link.ConnectListener;
import app.device.link.DataLink;

import java.io.File;
import java.nio.ByteBuffer;

/**
 * Firmware update of the GIM mini receivers over their BLE update service: the image area is
 * read, erased, and the file is written in chunks; the receiver's notifications pace the writes.
 */
public class GimMiniUpdater extends FirmwareUpgrader implements OtaListener {
    private BluetoothOtaLink otaLink = null;
    private ByteBuffer firmwareBuffer = null;

    public GimMiniUpdater(Context context) {
        otaLink = new BluetoothOtaLink(context);
    }

    @Override
    public void stop() {
        otaLink.close();
        if (null != callback)
            callback.onUpdateAborted();
    }

    @Override
    public void onImageInfo(ImageInfo imageInfo) {
        firmwareBuffer = null;
        try {
            if (filePath.toUpperCase().endsWith(".BIN"))
                firmwareBuffer = FirmwareFileParser.parseBin(new File(filePath));
            else if (filePath.toUpperCase().endsWith(".HEX"))
                firmwareBuffer = FirmwareFileParser.parseHex(new File(filePath));
        } catch (Exception e) {
            firmwareBuffer = null;
        }
        if (null == firmwareBuffer) {
            if (null != callback)
                callback.onUpdateFailed("Parse file failed");
            return;
        }

        // The file must fit in the image area the receiver reports.
        if (null == imageInfo || firmwareBuffer.capacity() > imageInfo.getSize()) {
            if (null != callback)
                callback.onUpdateFailed("Image file is illegal!");
            return;
        }

        if (null != callback)
            callback.onUpdateProgress("start erase block", 0);
        otaLink.eraseBlock(imageInfo.getStartAddress(), firmwareBuffer.capacity());
    }

    @Override
    public void onErase(int address, boolean ok) {
        if (!ok) {
            if (null != callback)
                callback.onUpdateFailed("Erase failed!");
            return;
        }
        if (null != callback)
            callback.onUpdateProgress("Send firmware", 0);
        otaLink.startSendFirmware();
        sendChunk(address, 0);
    }

    @Override
    public void sendChunk(int address, int offset) {
        if (cancelled) {
            stop();
            return;
        }
        byte[] firmware = firmwareBuffer.array();
        if (offset < firmware.length) {
            int length = Math.min(otaLink.getWriteChunkSize(), firmware.length - offset);
            byte[] chunk = new byte[length];
            System.arraycopy(firmware, offset, chunk, 0, length);
            offset += length;
            otaLink.writeChunk(offset, chunk);
            if (null != callback)
                callback.onUpdateProgress("Send firmware", offset * 100 / firmware.length);
        } else {
            if (null != callback)
                callback.onUpdateFinished();
        }
    }

    @Override
    public void verifyChunk(int address, int offset) {
    }

    @Override
    public void onVerify(boolean ok) {
        if (!ok) {
            if (null != callback)
                callback.onUpdateFailed("Verify failed");
        }
    }

    @Override
    public void close() {
        otaLink.close();
    }

    @Override
    public void keepAlive() {
    }

    @Override
    public void startUpdate(String updateFile, UpdateCallback callback) {
        this.callback = callback;
        cancelled = false;
        DataLink linker = DeviceLinkManager.getInstance().getConnection();
        if (null == linker) {
            if (null != this.callback)
                this.callback.onUpdateFailed("Device Connection failed!");
            return;
        }

        if (null != this.callback)
            this.callback.onUpdateProgress(AppHelper.getStringById(R.string.string_prompt_connecting), 0);

        filePath = updateFile;
        otaLink.close();
        otaLink.setSource(linker.getSource());
        otaLink.setUpdateListener(this);
        otaLink.setStatusListener(new ConnectListener() {
            @Override
            public void onResult(boolean connected) {
                if (connected) {
                    if (null != GimMiniUpdater.this.callback)
                        GimMiniUpdater.this.callback.onUpdateProgress("Get ImageInfo", 0);
                    otaLink.requestImageInfo();
                } else {
                    if (null != GimMiniUpdater.this.callback)
                        GimMiniUpdater.this.callback.onUpdateFailed("Device Connection failed!");
                }
            }

            @Override
            public void onConnectionLost() {
            }
        });

        new Thread(new Runnable() {
            @Override
            public void run() {
                otaLink.open();
            }
        }).start();
    }
}
