/*
 * A section list ordered by mileage and crossing angle, stored in an ".rtb" file under the project
 * config folder.
 */
package com.melvilor.survey.road;

import com.melvilor.project.ProjectManager;

public class HorizontalSectionList extends AbstractSectionList {

	/**
	 * Orders by mileage only, within 0.001. At an equal mileage the same crossing angle returns
	 * the match's index without inserting, and a different angle goes after that mileage's sections.
	 */
	@Override
	public int findInsertIndex(RoadSectionItem sectionItem) 
	{
		int insertIndex = -1;

		for (int i = 0; i < sections.size(); ++i)
		{
			RoadSectionItem sectionItemTemp = sections.get(i);

			// Example: sections at 5, 10 (angle 90) and 12, and a new item at 10 with angle 45.
			// Index 1 matches the mileage but not the angle, and 12 exceeds 10.001, so the item is
			// inserted at 2.
			if (sectionItemTemp.mileage > sectionItem.mileage + 0.001)
			{
				insertIndex = i;
				break;
			} else
			{
				if (Math.abs(sectionItemTemp.mileage - sectionItem.mileage) < 0.001)
				{
					if (Math.abs(sectionItemTemp.crossAngle - sectionItem.crossAngle) < 0.001)
					{
						return i;
					}
				}
			}
		}
		
		return insertSection(insertIndex, sectionItem);
	}
	
    public void loadSections()
    {
    	String strRoadPathName = RoadManager.getInstance().getRoadFilePath();
		if(strRoadPathName.isEmpty())
		{
			return;
		}
		
		// The load path is built the same way as the save path, so both use one file. An empty
		// road path skips loading and leaves the list as it was.
		String strFilePathName = strRoadPathName.replace(ProjectManager.getInstance().getRoadPath(), ProjectManager.getInstance().getProjectConfigPath()) + ".rtb";

		loadFromFile(strFilePathName);
    }

    public void saveSections()
    {
    	String strRoadPathName = RoadManager.getInstance().getRoadFilePath();
		if(strRoadPathName.isEmpty())
		{
			return;
		}
		
		String strFilePathName = strRoadPathName.replace(ProjectManager.getInstance().getRoadPath(), ProjectManager.getInstance().getProjectConfigPath()) + ".rtb";

		saveToFile(strFilePathName);
    }
}
