package com.melvilor.device.ota;

/**
 * Told by a firmware-update link what the receiver answered; each step of the transfer starts the
 * next one from here.
 */
public interface OtaListener {
    void onImageInfo(ImageInfo imageInfo);

    /**
     * The blocks from address on were erased (or not).
     */
    void onErase(int address, boolean ok);

    /**
     * A block was written; offset is where the next one starts.
     */
    void sendChunk(int address, int offset);

    /**
     * A block was sent for checking; offset is where the next one starts.
     */
    void verifyChunk(int address, int offset);

    /**
     * The receiver's check of the whole image.
     */
    void onVerify(boolean ok);

    /**
     * The receiver accepted the start command and leaves the updater.
     */
    void close();

    void keepAlive();
}
