/*
 * Bus event carrying one dirty flag, read back through getDirty.
 */
package app.event;

public class DirtyEvent  {

	boolean dirty;

	public DirtyEvent(boolean dirty) {
		this.dirty = dirty;
	}

	public boolean getDirty() {
		return dirty;
	}
}
