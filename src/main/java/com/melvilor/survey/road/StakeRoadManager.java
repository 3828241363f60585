package com.melvilor.survey.road;

import com.melvilor.base.AppHelper;
import com.melvilor.lineroadlib.CStakeRoadManage;
import com.melvilor.lineroadlib.ErrorType;
import com.melvilor.lineroadlib.MakeType;
import com.melvilor.project.ProjectManager;

/**
 * Process-wide single instance over CStakeRoadManage, created on the first getInstance call.
 */
public class StakeRoadManager extends CStakeRoadManage {
	private static StakeRoadManager instance = null;

	public static StakeRoadManager getInstance() {
		if (instance == null) {
			instance = new StakeRoadManager();
		}
		return instance;
	}
	
	public int getDesignItemCount()
	{
		int nCount = 0;
		
		// Any design type not listed here leaves the count at 0.
		switch(getRoadDesignType())
		{
        case DESIGN_TYPE_INTERSECT:
        	nCount = getIntersectCount();
        	break;
        case DESIGN_TYPE_ELEMENT:
        	nCount = getElementCount();
        	break;
        case DESIGN_TYPE_COORDINATE:
        	nCount = getCoordinateCount();
        	break;
		}

		return nCount;
	}

	@Override
	public synchronized ErrorType designCalculate(MakeType sideType, double x, double y)
	{
		// Language and length unit are pushed before every calculation so its output follows the
		// current settings: 0 for Chinese, 2 for Korean, 1 otherwise. Pages calculate on worker
		// threads, several at once, so this holds the manager's lock; a page copying the nodes
		// takes it too, so as not to read them half rebuilt.
		setLanguage(AppHelper.isChineseLanguage() ? 0 : (AppHelper.isKoreanLanguage()?2:1));
		setLengthUnitType(ProjectManager.getInstance().getLengthUnit().getValue());
		
		return super.designCalculate(sideType, x, y);
	}
}
