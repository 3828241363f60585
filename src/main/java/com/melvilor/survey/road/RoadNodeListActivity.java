/*
 * Shows a read-only grid of the road nodes currently held by StakeRoadManager. setupAdapter hides
 * the normal function bar, attaches a StakeNodeAdapter over nodeList and fills it once. Every
 * action hook is empty, so the screen only displays nodes.
 */
package com.melvilor.survey.road;

import android.view.View;

import com.alpha.surpro.R;
import com.melvilor.base.AppHelper;
import com.melvilor.base.CommonGridBaseActivity;
import com.melvilor.base.custom.StakeNodeAdapter;
import com.melvilor.lineroadlib.tagStakeNode;

import java.util.ArrayList;

public class RoadNodeListActivity extends CommonGridBaseActivity
{
	private ArrayList<tagStakeNode>	nodeList = new ArrayList<>();
	
	@Override
	protected void setupAdapter() {
		setTitleText(AppHelper.getStringById(R.string.title_road_node_list));
		
		setVisibilityById(R.id.layout_function_normal, View.GONE);

		try {
			if (null == selectionManager) {
				selectionManager = new StakeNodeAdapter(this, this, nodeList);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		
		gridView.setAdapter(selectionManager);
		
		loadNodes();
	}

	@Override
	protected void onAddItem() 
	{
	}

	@Override
	protected void deleteItem(int position) 
	{
	}

	@Override
	protected void deleteItems(ArrayList<Integer> itemsToDelete) 
	{
	}

	@Override
	public void onItemEdit() 
	{
	}

	@Override
	protected void importItems() 
	{
	}

	@Override
	protected void exportItems() 
	{
	}
	
	@Override
	public void openItem(int position)
	{
	}

	@Override
	protected void confirmSelection() 
	{
	}

	@Override
	protected void toggleBatchMode() {
	}
	
	@Override
	protected void shareItems()
	{
	}
	
	/**
	 * Each index gets a fresh tagStakeNode that StakeRoadManager fills, so every row is a separate
	 * object. Runs once from setupAdapter, so nodeList is not cleared first; the selection is
	 * reset afterwards.
	 */
	private void loadNodes() {
		for (int i = 0; i < StakeRoadManager.getInstance().getRoadNodeCount(); ++i) {
			tagStakeNode stakeNode = new tagStakeNode();
			
			StakeRoadManager.getInstance().getRoadNodeItem(i, stakeNode);
			
			nodeList.add(stakeNode);
		}
		
		selectionManager.setSelectedPosition(-1);
	}
	
	@Override
	public void onItemShare() {
	};
}
