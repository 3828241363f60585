package app.device.link;

/**
 * Consumer for data received from the link layer.
 */
public abstract class DataListener
{
    /**
     * Only the first dataLength bytes of data are valid. Callers may pass a longer buffer that
     * they reuse.
     */
    public abstract void onData(int dataLength, byte[] data);
}
