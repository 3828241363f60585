/*
 * A cross-section list with two sources, chosen on every call by RoadManager's cross-section type.
 * In design mode it acts as its parent list and is stored in a ".rcb" file. In any other mode,
 * counts and items come from RoadManager's road data, and edits, saving and loading do nothing,
 * with the insert methods returning -1. Items built from road data are cached one at a time.
 */
package com.melvilor.survey.road;

import com.melvilor.lineroadlib.CrossSectionType;
import com.melvilor.lineroadlib.ErrorType;
import com.melvilor.lineroadlib.tagCrossSectionItem;
import com.melvilor.lineroadlib.tagStakeNode;
import com.melvilor.lineroadlib.tagStakeResult;
import com.melvilor.project.ProjectManager;

public class CrossSectionList extends HorizontalSectionList {	
	/**
	 * The last item built from road data and its index, where -1 means none; only clearSections
	 * resets them.
	 */
	private RoadSectionItem sectionItemCache = null;
	private int nCacheSectionIndex = -1;
	
	/**
	 * In design mode the mileage is mapped to its key mileage for the given side, and the section
	 * with the smallest absolute mileage gap wins, or -1 if the list is empty. In other modes
	 * RoadManager does the lookup.
	 */
	private int findNearestIndex(double dMileage, boolean bLeft)
	{
		if (RoadManager.getInstance().getCrossSectionType() == CrossSectionType.CROSS_SECTION_TYPE_DESIGN)
		{
			double dKmCrossSectionMileage = RoadManager.getInstance().getKeyMileage(dMileage, bLeft);
			int nFindIndex = -1;	
			double dMinDistance = 1000000000.0;

			for (int i = 0; i < sections.size(); ++i)
			{
				RoadSectionItem sectionItem = sections.get(i);

				double d = Math.abs(dKmCrossSectionMileage - sectionItem.mileage);
				if (dMinDistance > d)
				{
					dMinDistance = d;
					nFindIndex = i;
				}
			}

			return nFindIndex;
		} else
		{
			return RoadManager.getInstance().getNearestCrossSectionIndex(dMileage, bLeft);
		}
	}
	
	@Override
	public int insertSection(int nIndex, RoadSectionItem sectionItem)
	{
		if (RoadManager.getInstance().getCrossSectionType() == CrossSectionType.CROSS_SECTION_TYPE_DESIGN)
		{
			return super.insertSection(nIndex, sectionItem);
		}
		
		return -1;
	}
	
	@Override
	public void appendSection(RoadSectionItem sectionItem)
	{
		if (RoadManager.getInstance().getCrossSectionType() == CrossSectionType.CROSS_SECTION_TYPE_DESIGN)
		{
			super.appendSection(sectionItem);
		}
	}
	
	@Override
	public RoadSectionItem getSection(int nIndex) 
	{		
		if (RoadManager.getInstance().getCrossSectionType() == CrossSectionType.CROSS_SECTION_TYPE_DESIGN)
		{
			return super.getSection(nIndex);
		}
		else
		{
			// Asking for the same index again returns the same object built before, without asking
			// RoadManager again.
			if (nCacheSectionIndex == nIndex)
			{
				return sectionItemCache;
			}
			
			if (nIndex >= 0 && nIndex < getSectionCount())
			{
				tagCrossSectionItem crossSectionItem = new tagCrossSectionItem();
				RoadManager.getInstance().getCrossSectionItem(nIndex, crossSectionItem);

				tagStakeNode stakeNode = new tagStakeNode();
				// The item is the stake node at the section's mileage with zero offset and the
				// section's crossing angle; crossAngle is set on the item separately.
				RoadManager.getInstance().getNodeFormMileage(crossSectionItem.getMileage(), crossSectionItem.isAfterMileage(), 0.0, crossSectionItem.getCrossAngle(), stakeNode);

				nCacheSectionIndex = nIndex;
				sectionItemCache = new RoadSectionItem();
				sectionItemCache.setNode(stakeNode);
				sectionItemCache.crossAngle = crossSectionItem.getCrossAngle();
				
				return sectionItemCache;
			}
			
			return null;
		}
	}

	@Override
	public int findNearestSection(double x, double y) 
	{
		if (RoadManager.getInstance().getCrossSectionType() == CrossSectionType.CROSS_SECTION_TYPE_DESIGN)
		{
			return super.findNearestSection(x, y);
		}
		

		tagStakeResult stakeResult = new tagStakeResult();
		// The point is first turned into a mileage and a side, and a failed calculation gives -1.
		if (ErrorType.SUCCEED != RoadManager.getInstance().stakeCalculate(x, y, 0.0, stakeResult))
		{
			return -1;
		}
		
		return findNearestIndex(stakeResult.getMileage(), stakeResult.isLeft());
	}
	
	@Override
	public int findInsertIndex(RoadSectionItem sectionItem)
	{
		if (RoadManager.getInstance().getCrossSectionType() == CrossSectionType.CROSS_SECTION_TYPE_DESIGN)
		{
			int insertIndex = -1;

			// Mileage alone decides here, so any section within 0.001 returns its index whatever
			// its angle. A new item at 10.0005 against sections 5, 10 and 12 returns 1.
			for (int i = 0; i < sections.size(); ++i)
			{
				RoadSectionItem sectionItemTemp = sections.get(i);

				if (sectionItemTemp.mileage > sectionItem.mileage + 0.001)
				{
					insertIndex = i;
					break;
				} else
				{
					if (Math.abs(sectionItemTemp.mileage - sectionItem.mileage) < 0.001)
					{
						return i;
					}
				}
			}

			return insertSection(insertIndex, sectionItem);
		}
		
		return -1;
	}

	@Override
	public void removeSection(int nIndex)
	{
		if (RoadManager.getInstance().getCrossSectionType() == CrossSectionType.CROSS_SECTION_TYPE_DESIGN)
		{
			super.removeSection(nIndex);
		}
	}

	@Override
	public void clearSections()
	{
		// The cache is dropped in both modes, even when the list itself is left alone.
		nCacheSectionIndex = -1;
		sectionItemCache = null;
		if (RoadManager.getInstance().getCrossSectionType() == CrossSectionType.CROSS_SECTION_TYPE_DESIGN)
		{
			super.clearSections();
		}
	}

	@Override
	public int getSectionCount()
	{
		if (RoadManager.getInstance().getCrossSectionType() == CrossSectionType.CROSS_SECTION_TYPE_DESIGN)
		{
			return super.getSectionCount();
		}
		else
		{
			return RoadManager.getInstance().getCrossSectionCount();
		}
	}
	
    @Override
    public void loadSections()
    {
		if (RoadManager.getInstance().getCrossSectionType() == CrossSectionType.CROSS_SECTION_TYPE_DESIGN)
		{
	    	String strRoadPathName = RoadManager.getInstance().getRoadFilePath();
			// With no road file the list stays as it was, because loadFromFile, which clears it,
			// is never reached.
			if(strRoadPathName.isEmpty())
			{
				return;
			}
			
			// The road folder part of the path is swapped for the project config folder, so R/a
			// becomes C/a.rcb when R and C are the two folders.
			String strFilePathName = strRoadPathName.replace(ProjectManager.getInstance().getRoadPath(), ProjectManager.getInstance().getProjectConfigPath()) + ".rcb";

			loadFromFile(strFilePathName);
		}
    }

    @Override
    public void saveSections()
    {
		if (RoadManager.getInstance().getCrossSectionType() == CrossSectionType.CROSS_SECTION_TYPE_DESIGN)
		{
	    	String strRoadPathName = RoadManager.getInstance().getRoadFilePath();
			if (strRoadPathName.isEmpty())
			{
				return;
			}
			
			String strFilePathName = strRoadPathName.replace(ProjectManager.getInstance().getRoadPath(), ProjectManager.getInstance().getProjectConfigPath()) + ".rcb";

			saveToFile(strFilePathName);
		}
    }
}
