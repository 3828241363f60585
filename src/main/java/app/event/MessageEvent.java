/*
 * Bus event carrying one message string, returned exactly as given.
 */
package app.event;

public class MessageEvent {

	String message;

	public MessageEvent(String message) {
		this.message = message;
	}

	public String getMessage() {
		return message;
	}
}
