/*
 * Holds one named level entry with a width, a count and a slope, stored as the comma-separated
 * string name,width,count,slope.
 */
package com.melvilor.survey.section;

import com.melvilor.base.StringSplitter;
import com.melvilor.base.TextUtil;

public class SectionLevel extends NamedSectionItem
{
	
	public double width;
	
	public int count;
	
	public double slope;
	

	
	public SectionLevel()
	{
		super();
		
		this.width = 0.0;
		this.count = 0;
		this.slope = 0;

	}
	
	public void parse(String strValue)
	{
		StringSplitter	stringSplitter = new StringSplitter();
		
		stringSplitter.split(strValue, ",");
	
		this.name = stringSplitter.getString(0);
	
		this.width = stringSplitter.getDouble(1);
		
		this.count = stringSplitter.getInt(2);
		
		this.slope = stringSplitter.getDouble(3);

	}
	
	@Override
	public String toString()
	{
		// Width and slope are written with four decimals, so finer values are rounded on a save
		// and parse round trip.
		return TextUtil.format2("%s,%.4f,%d,%.4f", this.name, this.width, this.count, this.slope);
	}
}
