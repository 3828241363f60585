/*
 * Marker bus event with no getters; subscribers react to its class.
 */
package app.event;

public class ProfileEvent 
{
	public ProfileEvent(int nIndex, String strFileName)
	{
		
	}
}
