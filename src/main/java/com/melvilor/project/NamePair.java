/*
 * Pairs a key string with a value string; the no-argument constructor sets both empty.
 */
package com.melvilor.project;

public class NamePair
{
	public String key;
	
	public String value;
	
	public NamePair()
	{
		key = "";
		
		value = "";
	}
	
	public NamePair(String strKey, String strValue)
	{
		key = strKey;
		
		value = strValue;
	}
}
