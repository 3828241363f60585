/*
 * Bus event carrying one connection flag, read back through getConnected.
 */
package app.event;

public class ConnectedEvent {

	boolean connected;

	public ConnectedEvent(boolean connected) {
		this.connected = connected;
	}

	public boolean getConnected() {
		return connected;
	}
}
