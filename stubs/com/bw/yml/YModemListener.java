// Replacement for the YModem library's listener: frames to send, progress and the outcome.
package com.bw.yml;

public interface YModemListener {
  void onDataReady(byte[] data);

  void onProgress(int currentSent, int total);

  void onSuccess();

  void onFailed(String reason);
}
