package com.melvilor.device.ota;

/**
 * Told how a firmware update goes.
 */
public interface UpdateCallback {
    void onUpdateProgress(String message, int progress);

    void onUpdateFinished();

    void onUpdateFailed(String errorMessage);

    /**
     * The update was stopped or cancelled before it finished.
     */
    void onUpdateAborted();
}
