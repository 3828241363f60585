/*
 * Keeps a named, typed list of slope items and stores it as a comma-separated string of the name,
 * the type, the item count and then each item.
 */
package com.melvilor.survey.section;

import com.melvilor.base.StringSplitter;
import com.melvilor.base.TextUtil;
import com.melvilor.lineroadlib.SectionNodeType;
import com.melvilor.lineroadlib.tagSlopeItem;

import java.util.ArrayList;

public class SlopeSectionList extends NamedSectionItem
{
	
	public int type;
	
	public ArrayList<tagSlopeItem> items;
	
	
	public SlopeSectionList()
	{
		super();
		
		this.type = 0;
		
		this.items = new ArrayList<>();
	}
	
	/**
	 * Counts only items whose mode is TYPE_SLOPE; items of other modes stay in the list but are
	 * not counted.
	 */
	public int countSlopes()
	{
		int n = 0;
		for (int i = 0; i < this.items.size(); i++)
		{
			if (this.items.get(i).getMode() == SectionNodeType.TYPE_SLOPE)
			{
				n++;
			}
		}
		return n;
	}
	
	

	
	public void parse(String strValue)
	{
		StringSplitter	stringSplitter = new StringSplitter();
		
		stringSplitter.split(strValue, ",");
	
		this.name = stringSplitter.getString(0);
	
		this.type = stringSplitter.getInt(1);
	
		this.items.clear();
		
		// The stored count, not the number of fields, decides how many items are read, starting at
		// field 3.
		int nCount = stringSplitter.getInt(2);
		
		for (int i = 0; i < nCount; ++i)
		{
			tagSlopeItem slopeItem = new tagSlopeItem();
			
			slopeItem.parseString(stringSplitter.getString(i + 3));
			
			this.items.add(slopeItem);
		}

	}
	
	@Override
	public String toString()
	{
		String strValue = TextUtil.format2("%s,%d,%d", this.name, this.type, this.items.size());
		for (int i = 0; i < this.items.size(); ++i)
		{
			// Items are joined with commas, so an item string that contains a comma would split
			// into extra fields when parsed.
			strValue += TextUtil.format2(",%s", this.items.get(i).toString());
		}
		
		return strValue;
	}
}
