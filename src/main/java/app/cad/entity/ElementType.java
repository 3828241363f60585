/*
 * Lists the element kinds as enum constants; each constructor updates a counter in a nested
 * holder, and the first constant's constructor resets it to zero.
 */
package app.cad.entity;

public enum ElementType {

	ELEMENT_TYPE_NULL(-1),
	ELEMENT_TYPE_POINT,
	ELEMENT_TYPE_LENGTH,	
	ELEMENT_TYPE_NUMBER,
	ELEMENT_TYPE_TEXT,
	ELEMENT_TYPE_ANGLE,
	ELEMENT_TYPE_SELECT_SOL,
	ELEMENT_TYPE_ID_POINT,
	ELEMENT_TYPE_TRANSECT_POINT;
	
	private ElementType()
	{
		ElementCounter.count ++;
	}
	
	private ElementType(int v)
	{
		ElementCounter.count = v + 1;
	}
	
	private static class ElementCounter
	{
		private static int count = 0;
	}
}
