/*
 * Bus event carrying one visibility flag, returned by getVisible.
 */
package app.event;

public class VisibleEvent  {

	boolean visible;

	public VisibleEvent(boolean visible) {
		this.visible = visible;
	}

	public boolean getVisible() {
		return visible;
	}
}
