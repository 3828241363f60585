/*
 * Bus event holding two strings; postPair fills first from a and second from b.
 */
package app.event;

public class PairEvent  {
    String first;
    String second;

    public PairEvent(String first, String second) {
        this.first = first;
        this.second = second;
    }

    public String getSecond() {
        return second;
    }

    public String getFirst() {
        return first;
    }
}
