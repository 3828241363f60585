package app.event;

/**
 * Holds two labels in order, first and second.
 */
public class LabelPairEvent {
    private final String first;
    private final String second;

    public LabelPairEvent(String first, String second) {
        this.first = first;
        this.second = second;
    }

    public String getFirst() {
        return first;
    }

    public String getSecond() {
        return second;
    }
}
