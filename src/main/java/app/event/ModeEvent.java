/*
 * Marker bus event with no getters; subscribers react to its class.
 */
package app.event;

public class ModeEvent
{
	public ModeEvent(boolean bPrismModel)
	{
		
	}
}
