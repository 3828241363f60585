/*
 * Bus event carrying one locked flag, returned by getLocked.
 */
package app.event;

public class LockEvent  {

	boolean locked;

	public LockEvent(boolean locked) {
		this.locked = locked;
	}

	public boolean getLocked() {
		return locked;
	}
}
