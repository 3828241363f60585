/*
 * Behaves as the select-list fragment except that its search runs through
 * searchPointIdsWithoutMask with the constant 15 as the third argument.
 */
package com.melvilor.project.data;

import android.annotation.SuppressLint;

@SuppressLint("ValidFragment")
public class PointLibrarySelectStakeListFragment extends PointLibrarySelectListFragment
{
	public PointLibrarySelectStakeListFragment(PointProgressCallback callback)
	{
		super(callback);
	}

	@Override
	protected void queryWith(QueryType queryType, String keyString)
	{
		showPointIds(ProjectDatabase.getInstance().searchPointIdsWithoutMask(queryType, keyString, 15));
	}
}
