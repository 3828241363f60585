package app.event;

public class BusyEvent
{
	/**
	 * The wait argument is not stored, so receivers see only the event type.
	 */
	public BusyEvent(boolean wait)
	{
		
	}
}
