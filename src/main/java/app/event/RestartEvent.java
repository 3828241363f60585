package app.event;

/**
 * A restart is asked for; carries nothing.
 */
public class RestartEvent {
}
