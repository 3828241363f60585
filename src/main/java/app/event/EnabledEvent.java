/*
 * Bus event carrying one enabled flag, read back through getEnabled.
 */
package app.event;

public class EnabledEvent  {

	boolean enabled;

	public EnabledEvent(boolean enabled) {
		this.enabled = enabled;
	}

	public boolean getEnabled() {
		return enabled;
	}
}
