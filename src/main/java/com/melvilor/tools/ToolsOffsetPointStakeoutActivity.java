package com.melvilor.tools;

import com.melvilor.project.data.StakeoutPointManager;

/**
 * The offset point calculation, opened from the stakeout screen: the saved point becomes the
 * selected stakeout point and the screen returns result 100, as the point library does.
 */
public class ToolsOffsetPointStakeoutActivity extends ToolsOffsetPointCalculateActivity
{
	@Override
	protected void onPointSaved(long pointId)
	{
		StakeoutPointManager.getInstance().addPointById(pointId);
		if (StakeoutPointManager.getInstance().selectPointById(pointId))
		{
			setResult(100);
			finish();
		}
	}
}
