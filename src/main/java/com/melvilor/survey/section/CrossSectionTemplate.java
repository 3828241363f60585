/*
 * Turns a template of slope lines into a full cross-section at a given mileage. The core nodes
 * come either from the road's own section at that mileage, minus its slope and platform nodes, or
 * from one made-up centre node. Each slope line is then stacked outward on both sides of that
 * core. The slope list is the inherited items list under another name, so both names see the same
 * edits. The template also converts to and from a semicolon-separated string through toString and
 * parse.
 */
package com.melvilor.survey.section;

import com.melvilor.base.StringSplitter;
import com.melvilor.base.TextUtil;
import com.melvilor.lineroadlib.SectionNodeType;
import com.melvilor.lineroadlib.tagCrossSectionItem;
import com.melvilor.lineroadlib.tagSectionNode;
import com.melvilor.lineroadlib.tagSlopeItem;
import com.melvilor.survey.road.RoadManager;

import java.util.ArrayList;

public class CrossSectionTemplate extends SlopeSectionList
{
	// 是否横断面文件导入
	public boolean fromRoad;

	// 修正边桩点宽度
	public double sideWidth;

	// 修正高程正负
	public double heightOffset;

	// 坡度线集合
	public ArrayList<tagSlopeItem> slopes;

	public CrossSectionTemplate()
	{
		name = "";
		fromRoad = false;
		sideWidth = 0.0;
		heightOffset = 0.0;
		// Aliases rather than copies, so clearing slopes in parse or copyFrom also empties items.
		slopes = items;
	}

	/// 横断面模板生成完整横断面数据
	public tagCrossSectionItem buildSection(double roadMileage, boolean isForward, double startDistance, double designElevation)
	{
		// Nodes are kept ordered by offset from left to right: left-side slope nodes are inserted
		// at the front and right-side ones are appended at the end.
		ArrayList<tagSectionNode> listSection1 = new ArrayList<>();
		tagCrossSectionItem sectionItem = null;

		// 先从现有的路面模板中导入数据，如果失败，本地生成一个点
		// 添加一个虚拟起点
		if (this.fromRoad)
		{
			sectionItem = RoadManager.getInstance().getCrossSectionItemByMileage(roadMileage, isForward);

			for (int i = 0; i < sectionItem.getSectionCount(); i++)
			{
				tagSectionNode sectionNode = sectionItem.getSectionNode(i);
				if (sectionNode.getNodeType() != SectionNodeType.TYPE_SLOPE && sectionNode.getNodeType() != SectionNodeType.TYPE_PLATFORM)
				{
					listSection1.add(sectionNode);
				}
			}
			// The road item is emptied so it can be reused as the result object; the nodes kept
			// from it live on in listSection1 and are added back at the end.
			sectionItem.clear();
		}			

		// Reached when the template is not from road data or the road section held only slope and
		// platform nodes; a single node at offset 0 and the design elevation then becomes the
		// core.
		if (listSection1.size() <= 0)
		{
			tagSectionNode sectionNode0 = new tagSectionNode();
			sectionNode0.setNodeType(SectionNodeType.TYPE_NULL);
			sectionNode0.setOffset(0.0);
			sectionNode0.setHeight(designElevation);
			listSection1.add(sectionNode0);
		}


		if (!this.fromRoad)
		{
			// The side-width correction applies only to locally built cores. Example: sideWidth
			// 3.5, heightOffset -0.2 and design elevation 100 give nodes at -3.5 (99.8), 0 (100)
			// and 3.5 (99.8).
			if (Math.abs(this.sideWidth) > 0.0001 || Math.abs(this.heightOffset) > 0.0001)
			{
				tagSectionNode sectionNode = new tagSectionNode();
				sectionNode.setNodeType(SectionNodeType.TYPE_NULL);
				sectionNode.setOffset(-this.sideWidth);
				sectionNode.setHeight(this.heightOffset + listSection1.get(0).getHeight());
				listSection1.add(0, sectionNode);

				
				tagSectionNode sectionNode1 = new tagSectionNode();
				sectionNode1.setNodeType(SectionNodeType.TYPE_NULL);
				sectionNode1.setOffset(this.sideWidth);
				sectionNode1.setHeight(this.heightOffset + listSection1.get(listSection1.size() - 1).getHeight());
				listSection1.add(sectionNode1);
			}
		}

		
		
		
		// Each slope starts from the current leftmost node. Example: from -3.5 at 99.8, a slope of
		// width 2 and height -1 adds a node at -5.5 and 98.8, and the next slope starts from
		// there, so list order runs from the core outward.
		for (int i = 0; i < this.slopes.size(); i++)
		{
			tagSectionNode sectionNode = listSection1.get(0);
			tagSlopeItem slopeItem = this.slopes.get(i);

			tagSectionNode sectionNode1 = new tagSectionNode();
			sectionNode1.setNodeType(slopeItem.getMode());
			sectionNode1.setHeight(sectionNode.getHeight() + slopeItem.getSlopeHeight());
			sectionNode1.setOffset(sectionNode.getOffset() - slopeItem.getWidth());
			listSection1.add(0, sectionNode1);
		}

		// The right side mirrors the left with the same slope list, adding the width instead of
		// subtracting it, so both sides get the same height changes.
		for (int i = 0; i < this.slopes.size(); i++)
		{
			tagSectionNode sectionNode = listSection1.get(listSection1.size() - 1);
			tagSlopeItem slopeItem = this.slopes.get(i);

			tagSectionNode sectionNode1 = new tagSectionNode();
			sectionNode1.setNodeType(slopeItem.getMode());
			sectionNode1.setHeight(sectionNode.getHeight() + slopeItem.getSlopeHeight());
			sectionNode1.setOffset(sectionNode.getOffset() + slopeItem.getWidth());
			listSection1.add(sectionNode1);
		}


		if (sectionItem == null)
		{
			sectionItem = new tagCrossSectionItem();
		}

		sectionItem.setMileage(roadMileage);
		sectionItem.setForward(isForward);
		sectionItem.setOffset(startDistance);
		sectionItem.setHeight(designElevation);
		
		for (int i = 0; i < listSection1.size(); i++)
		{
			sectionItem.addSectionNode(listSection1.get(i));
		}



		return sectionItem;
	}

	//name;fromRoad;;sideWidth;heightOffset;slopeCount;slope1;slope2;...;
	public void parse(String strTemplateString)
	{
		// Expected layout: name;fromRoad;(empty);sideWidth;heightOffset;slopeCount;slope1;...; so
		// a slope string cannot contain a semicolon.
		StringSplitter stringSplitter = new StringSplitter();
		
		stringSplitter.split(strTemplateString, ";");
        
		int pos = 0;
		
		this.name = stringSplitter.getString(0);

        this.fromRoad = stringSplitter.getBoolean(1);

        this.slopes.clear();

        // A non-empty third field stops parsing after name and fromRoad, leaving the slopes empty
        // and sideWidth and heightOffset at their previous values.
        if (!stringSplitter.getString(2).isEmpty())
        {
			return;
        }
            
        this.sideWidth = stringSplitter.getDouble(3);
        this.heightOffset = stringSplitter.getDouble(4);

		pos = 6;
		// Slopes are read from field 6 on, as many as the stored count says.
		int count = stringSplitter.getInt(5);
		for(int i = 0; i < count; i++)
		{
			tagSlopeItem item = new tagSlopeItem();
			item.parseString(stringSplitter.getString(pos++));

			this.slopes.add(item);
		}
	}
	
	
	public void copyFrom(CrossSectionTemplate crossSectionTemplate)
	{		
		this.name = crossSectionTemplate.name;
		
		this.fromRoad = crossSectionTemplate.fromRoad;
		
		this.sideWidth = crossSectionTemplate.sideWidth;
		this.heightOffset = crossSectionTemplate.heightOffset;
		this.slopes.clear();
		for (int i = 0; i < crossSectionTemplate.slopes.size(); ++i)
		{
			// The same tagSlopeItem objects are added, so both templates share them and a change
			// to a slope in one shows in the other.
			this.slopes.add(crossSectionTemplate.slopes.get(i));
		}			
	}
	

	@Override
	public String toString()
	{
		// Writes the layout parse reads, with fromRoad as 1 or 0 and an empty third field.
		String strValue = TextUtil.format2("%s;%d;;%s;%s;%d;", this.name, this.fromRoad ? 1 : 0,
				TextUtil.formatDouble(this.sideWidth), TextUtil.formatDouble(this.heightOffset), this.slopes.size());
		
		for (int i = 0; i < this.slopes.size(); ++i)
		{
			strValue += TextUtil.format2("%s;", this.slopes.get(i).toString());
		}
		
		return strValue;
	}
}
