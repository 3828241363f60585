package com.melvilor.project.format.track;

public class GpxExtensions
{
	public GpxExtensions() 
	{
	}

	// Extensions are not supported
	public String getValue() 
	{
		// Every call throws NullPointerException, because throwing null does so.
		throw null;
	}

}
