/*
 * Lists the road cross-section items on one side of the road held by the shared StakeRoadManager,
 * and adds, edits and deletes them and edits their super items through separate activities. Each
 * change is written to StakeRoadManager first, then loadData rebuilds sectionItems, the list given
 * to the adapter, from it. Edit screens are started with request codes 194 (add or insert), 222
 * (edit) and 196 (super items). onActivityResult applies a result only when its code is 998 and it
 * carries data.
 */
package com.melvilor.survey.road;

import android.content.Intent;

import com.alpha.surpro.R;
import com.melvilor.base.AppHelper;
import com.melvilor.base.CommonGridBaseFragment;
import com.melvilor.base.custom.RoadSectionListAdapter;
import com.melvilor.base.custom.RoadSectionTableAdapter;
import com.melvilor.lineroadlib.tagRoadSectionItem;
import com.melvilor.lineroadlib.tagSuperHighItem;
import com.melvilor.lineroadlib.tagSuperWidenItem;

import java.util.ArrayList;

public class RoadSectionFragment extends CommonGridBaseFragment 
{
	// 右侧(true)/左侧(false)
	private boolean rightSide = false;
	
	/**
	 * Filled with new objects read from StakeRoadManager for the current side; changes must also
	 * go through the manager to last past the next loadData.
	 */
	private ArrayList<tagRoadSectionItem> 		sectionItems = new ArrayList<tagRoadSectionItem>();

	@Override
	protected void setupAdapter()
	{
		try
		{
			if ( AppHelper.getConfig().hasAutoSurveyAzimuth() )
			{
				selectionManager = new RoadSectionTableAdapter(getContext(), this, sectionItems);
			}
			else
			{
				selectionManager = new RoadSectionTableAdapter(getContext(), this, sectionItems);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			// If the adapter cannot be created, the grid gets no adapter and no data is loaded.
			return;
		}
		
		gridView.setAdapter(selectionManager);		
		
		loadData();
	}

	@Override
	public void loadData()
	{
		if ( null==rootView )
		{
			return;
		}
		
		// Rebuilt from scratch for the current side, so rightSide must be set before this runs.
		sectionItems.clear();
		
		for ( int i = 0; i < StakeRoadManager.getInstance().getRoadSectionCountOnSide(rightSide); ++i )
		{
			tagRoadSectionItem sectionItem = new tagRoadSectionItem();
			StakeRoadManager.getInstance().getRoadSectionItem(rightSide, i, sectionItem);
			
			sectionItems.add(sectionItem);
		}
		
		// Clears the selection, since a rebuilt list may put different items at the old positions.
		selectionManager.setSelectedPosition(-1);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		
		//返回碼不等於998則不進行處理
		if ( resultCode != 998 || data == null )
		{
			return;
		}
		
		// request codes: 194 add/insert, 222 edit, 196 super items
		if ( 194 == requestCode 
				|| 222 == requestCode )
		{
			// Position defaults to -1 when the extra is missing, which is the case for results
			// started by appendItem.
			int nEditPosition = data.getIntExtra("Position", -1);
			
			tagRoadSectionItem item = new tagRoadSectionItem();
			item.parseString(data.getStringExtra("RoadSectionItem"));
			
			if ( 194 == requestCode )
			{
				StakeRoadManager.getInstance().addRoadSectionItemAt(rightSide, item, nEditPosition);
			}
			else if ( 222 == requestCode )
			{
				// The edit is applied by copying name, type, style, width, slope and height
				// difference onto the listed item, which is then written back at the same
				// position.
				tagRoadSectionItem sectionItem = (tagRoadSectionItem)selectionManager.getItem(nEditPosition);
				sectionItem.setName(item.getName());
				sectionItem.setType(item.getType());
				sectionItem.setStyle(item.getStyle());
				sectionItem.setWidth(item.getWidth());
				sectionItem.setSlope(item.getSlope());
				sectionItem.setHeightDiff(item.getHeightDiff());
				
				StakeRoadManager.getInstance().setRoadSectionItem(rightSide, nEditPosition, sectionItem);
			}
			loadData();
			
			// NextItem opens the add screen again right after saving, so items can be entered one
			// after another.
			if ( data.getBooleanExtra("NextItem", false) )
			{
				appendItem();
			}
		}
		else if ( 196 == requestCode)
		{
			int nEditPosition = data.getIntExtra("Position", -1);
			
			// Both super lists are cleared first, so a missing or empty array in the result leaves
			// that list empty rather than unchanged.
			tagRoadSectionItem sectionItem = (tagRoadSectionItem)selectionManager.getItem(nEditPosition);
			sectionItem.clearSuperHighItems();
			
			String[] superHighItems = data.getStringArrayExtra("SuperHighItems");
			if ( superHighItems != null && superHighItems.length > 0)
			{
				for (int i = 0; i < superHighItems.length; ++i)
				{
					tagSuperHighItem superHighItem = new tagSuperHighItem();
					superHighItem.parseString(superHighItems[i]);
					
					sectionItem.addSuperHighItem(superHighItem);
				}
			}
			
			sectionItem.clearSuperWidenItems();
			String[] widenItems = data.getStringArrayExtra("SuperWidenItems");
			if ( widenItems != null && widenItems.length > 0)
			{
				for (int i = 0; i < widenItems.length; ++i)
				{
					tagSuperWidenItem widenItem = new tagSuperWidenItem();
					widenItem.parseString(widenItems[i]);
					
					sectionItem.addSuperWidenItem(widenItem);
				}
			}
			
			StakeRoadManager.getInstance().setRoadSectionItem(rightSide, nEditPosition, sectionItem);
			loadData();
		}
	}
	
	public boolean isRightSide()
	{
		return rightSide;
	}


	@Override
	protected void deleteItem(int nDeletePosition)
	{
		StakeRoadManager.getInstance().removeRoadSectionItem(rightSide, nDeletePosition);
		
		loadData();
	}
	
	@Override
	protected void deleteItems(ArrayList<Integer> deleteItems)
	{
		// Walks backward so that, for positions in ascending order, each removal leaves the
		// earlier indices valid. Deleting [1, 3] removes 3 and then 1; removing 1 first would
		// shift the old item 3 to index 2.
		for (int i = deleteItems.size()-1; i >= 0; --i)
		{
			StakeRoadManager.getInstance().removeRoadSectionItem(rightSide, deleteItems.get(i));	
		}
		
		loadData();
	}

	
	@Override
	public void editSuperItems(int nItem)
	{
		tagRoadSectionItem sectionItem = (tagRoadSectionItem)selectionManager.getItem(nItem);	
		
		Intent intent = new Intent(getContext(), EditRoadSectionSuperItemActivity.class);
		intent.putExtra("Position", nItem);
		// Arrays are attached only when non-empty; the 196 handler treats a missing array as an
		// empty list.
		if ( sectionItem.getSuperHighItemCount() > 0 )
		{
			String[] strItems = new String[sectionItem.getSuperHighItemCount()];
			for ( int i = 0; i < sectionItem.getSuperHighItemCount(); ++i)
			{
				strItems[i] = sectionItem.getSuperHighItem(i).toString();
			}
			intent.putExtra("SuperHighItems", strItems);
		}
		if ( sectionItem.getSuperWidenItemCount() > 0 )
		{
			String[] strItems = new String[sectionItem.getSuperWidenItemCount()];
			for ( int i = 0; i < sectionItem.getSuperWidenItemCount(); ++i)
			{
				strItems[i] = sectionItem.getSuperWidenItem(i).toString();
			}
			intent.putExtra("SuperWidenItems", strItems);
		}
		
		intent.putExtra("RoadSectionItem", sectionItem.toString());
		
	    getActivity().startActivityForResult(intent, 196);        
	}

	
	@Override
	public String getTitle()
	{
		return AppHelper.getStringById(rightSide ? R.string.title_road_cross_section_right : R.string.title_road_cross_section_left);
	}

	@Override
	public boolean isInputValid()
	{
		return true;
	}

	public void setRightSide(boolean rightSide)
	{
		this.rightSide = rightSide;
	}
	
	/**
	 * Starts the add screen with no Position extra, so the result arrives with position -1.
	 */
	public void appendItem()
	{
		Intent intent = new Intent(getContext(), EditRoadSectionItemActivity.class);
		
	    getActivity().startActivityForResult(intent, 194);        
	}

	@Override
	public void onItemShare()
	{
		int nEditPosition = selectionManager.getSelectedPosition();
		if ( nEditPosition < 0 )
		{
			return;
		}		

		// Uses the same 194 code as appendItem, but passes the selected position, so the result
		// goes to addRoadSectionItemAt at that position.
		Intent intent = new Intent(getContext(), EditRoadSectionItemActivity.class);
		intent.putExtra("Position", nEditPosition);
		
	    getActivity().startActivityForResult(intent, 194);        
	}

	@Override
	public void onItemEdit()
	{
		int nEditPosition = selectionManager.getSelectedPosition();
		if ( nEditPosition < 0 )
		{
			return;
		}
		
		tagRoadSectionItem item = (tagRoadSectionItem) selectionManager.getItem(nEditPosition);
		
		Intent intent = new Intent(getContext(), EditRoadSectionItemActivity.class);
		intent.putExtra("Position", nEditPosition);
		intent.putExtra("RoadSectionItem", item.toString());
		
	    getActivity().startActivityForResult(intent, 222);        
	}

	@Override
	protected void shareItems()
	{
	}

	@Override
	public void editSelectedSuperItems()
	{
		int nEditPosition = selectionManager.getSelectedPosition();
		if ( nEditPosition < 0 )
		{
			return;
		}
		
		editSuperItems(nEditPosition);
	}

	public boolean toggleSide()
	{
		// Returns false without any change when the current side has no sections. Otherwise it
		// calls resetSymmetrySection with the opposite side; rightSide itself is not changed.
		if ( StakeRoadManager.getInstance().getRoadSectionCountOnSide(rightSide) <= 0 )
		{
			return false;
		}

		StakeRoadManager.getInstance().resetSymmetrySection(!rightSide);
		
		return true;
	}


}
