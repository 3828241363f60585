package app.event;

public class BusyEvent
{
	private final boolean wait;

	public BusyEvent(boolean wait)
	{
		this.wait = wait;
	}

	/** Whether the wait overlay is to be shown. */
	public boolean getOverlay()
	{
		return wait;
	}
}
