/*
 * Bus event with no fields; subscribers react to its class alone.
 */
package app.event;

public class CancelEvent {

    public CancelEvent()
    {

    }
}
