/*
 * Bus event carrying one boolean, set by the constructor and read back through getActive.
 */
package app.event;

public class ActiveEvent {

	boolean active = false;

	public ActiveEvent(boolean active) {
		this.active = active;
	}

    public boolean getActive() {
        return active;
    }
}
