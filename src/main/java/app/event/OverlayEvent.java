/*
 * Bus event carrying one overlay flag, read through getOverlay.
 */
package app.event;

public class OverlayEvent
{
	boolean overlay;

	public OverlayEvent(boolean overlay)
	{
		this.overlay = overlay;
	}
	
	public boolean getOverlay()
	{
		return overlay;
	}
}
