package app.event;

/**
 * Registration state of the receiver (0: the registration is to be submitted).
 */
public class RegisterStateEvent {
    private final int state;

    public RegisterStateEvent(int state) {
        this.state = state;
    }

    public int getState() {
        return state;
    }
}
