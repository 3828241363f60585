/*
 * A class whose one method, fail, never returns: throw null raises a NullPointerException.
 */
package app.event;

public class FaultEvent {

    public int fail() {
        throw null;
    }
}
