/*
 * Marker bus event with no getters; subscribers react to its class.
 */
package app.event;

public class StringArrayPairEvent {
    public StringArrayPairEvent(String[] s, String[] e) {
    }
}
