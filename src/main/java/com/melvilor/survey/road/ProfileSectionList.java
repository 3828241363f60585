/*
 * A section list stored in an ".rpb" file under the project config folder, keeping the parent's
 * ordering by mileage, alternating offset direction and angle.
 */
package com.melvilor.survey.road;

import com.melvilor.project.ProjectManager;

public class ProfileSectionList extends AbstractSectionList {
	
    public void loadSections()
    {
    	// An empty road path skips loading, so any earlier sections stay in place.
    	String strRoadPathName = RoadManager.getInstance().getRoadFilePath();
		if(strRoadPathName.isEmpty())
		{
			return;
		}
		
		String strFilePathName = strRoadPathName.replace(ProjectManager.getInstance().getRoadPath(), ProjectManager.getInstance().getProjectConfigPath()) + ".rpb";

		loadFromFile(strFilePathName);
    }

    public void saveSections()
    {
    	String strRoadPathName = RoadManager.getInstance().getRoadFilePath();
		if(strRoadPathName.isEmpty())
		{
			return;
		}
		
		String strFilePathName = strRoadPathName.replace(ProjectManager.getInstance().getRoadPath(), ProjectManager.getInstance().getProjectConfigPath()) + ".rpb";

		saveToFile(strFilePathName);
    }
}
