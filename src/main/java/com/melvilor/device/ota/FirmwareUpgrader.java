package com.melvilor.device.ota;

/**
 * Common part of the ways a receiver's firmware is updated: the file, the callback and the
 * cancel request the transfer checks.
 */
public abstract class FirmwareUpgrader {
    protected UpdateCallback callback = null;
    protected String filePath = "";
    protected volatile boolean cancelled = false;
    protected volatile boolean running = false;

    public abstract void startUpdate(String filePath, UpdateCallback callback);

    public void stop() {
    }

    /**
     * Leaves the receiver in its boot loader, ready for another attempt.
     */
    public void enterBootloader() {
    }

    public void cancel() {
        cancelled = true;
    }
}
