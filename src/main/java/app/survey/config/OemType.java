/*
 * OEM types whose constructors only advance a shared counter. An explicit code sets the counter to
 * code + 1, and a missing code increments it. No code is stored on the constants.
 */
package app.survey.config;

public enum OemType 
{
	TYPE_OEM_NULL(-1),
	TYPE_OEM_NOVATEL(0),
	TYPE_OEM_TRIMBLE,
	TYPE_OEM_COMPASS,
	;
	
	private static class OemCodeCounter
	{
		private static int nextValue = 0;
	}

	private OemType()
	{
		++OemCodeCounter.nextValue;
	}

	private OemType(int code)
	{
		OemCodeCounter.nextValue = code + 1;
	}

}
