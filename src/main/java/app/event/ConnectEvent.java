package app.event;

/**
 * The receiver link was made (true) or lost (false).
 */
public class ConnectEvent {
    private final boolean success;

    public ConnectEvent(boolean success) {
        this.success = success;
    }

    public boolean getSuccess() {
        return success;
    }
}
