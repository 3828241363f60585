/*
 * Marker bus event with no getters; subscribers react to its class.
 */
package app.event;

public class SilentEvent
{
	public SilentEvent(boolean mute)
	{
		
	}
}
