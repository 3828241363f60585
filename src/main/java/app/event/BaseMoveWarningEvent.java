package app.event;

/**
 * The base station was seen to move; carries nothing.
 */
public class BaseMoveWarningEvent {
}
