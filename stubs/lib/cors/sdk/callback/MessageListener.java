// Stand-in for the Stonex CORS SDK's session callback.
package lib.cors.sdk.callback;

public interface MessageListener {
  void onMessage(String code);

  void onDataReceived(String id, byte[] data);
}
