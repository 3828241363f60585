/*
 * Behaves as the select-list fragment except that its search runs through
 * searchPointIdsWithoutMask with the constant 48 as the third argument.
 */
package com.melvilor.project.data;

import android.annotation.SuppressLint;

@SuppressLint("ValidFragment")
public class PointLibrarySelectPilingListFragment extends PointLibrarySelectListFragment
{
	public PointLibrarySelectPilingListFragment(PointProgressCallback callback)
	{
		super(callback);
	}

	@Override
	protected void queryWith(QueryType queryType, String keyString)
	{
		showPointIds(ProjectDatabase.getInstance().searchPointIdsWithoutMask(queryType, keyString, 48));
	}
}
