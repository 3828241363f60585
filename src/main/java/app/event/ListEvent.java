/*
 * Marker bus event with no getters; subscribers react to its class.
 */
package app.event;

public class ListEvent {
    public ListEvent(String[] list) {
    }
}
