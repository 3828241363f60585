package com.melvilor.device.command;

/**
 * One command of the send queue: the text sent, the reply text that ends it, the seconds left to
 * wait for that reply (below 0: no reply awaited), the re-send period in seconds and the label
 * shown while it runs.
 */
public class CommandItem {
    public String command = "";
    public String response = "";
    public int timeout;
    public int retryCount;
    public String description = "";
}
