package app.event;

/**
 * A job has completed; carries nothing.
 */
public class CompletionEvent {
}
