/*
 * Lists the slope cross-section items for one side and one kind of road slope. The data lives in
 * StakeRoadManager's singleton, and the local list is only a copy fed to the grid adapter.
 * setSlopeOptions picks which side and kind are shown. Every add, edit and delete goes to the
 * manager and is followed by loadData, which refills the copy. EditSlopeCrossSectionItemActivity
 * does the editing, launched with both flags. Its result string is parsed here and stored with
 * 0xC2 for add or insert and 0xDE for replace.
 */
package com.melvilor.survey.road;

import android.content.Intent;

import com.alpha.surpro.R;
import com.melvilor.base.AppHelper;
import com.melvilor.base.CommonGridBaseFragment;
import com.melvilor.base.TextUtil;
import com.melvilor.base.custom.SlopeCrossSectionItemAdapter;
import com.melvilor.lineroadlib.tagSlopeCrossSectionItem;

import java.util.ArrayList;

public class RoadSlopeCrossSectionFragment extends CommonGridBaseFragment
{
	/**
	 * As getTitle shows, slopeRight selects the right side over the left and slopeFill selects
	 * fill over excavation. Both go into every manager call, so they decide which stored list this
	 * fragment reads and writes.
	 */
	private boolean								slopeRight					= false;
	private boolean								slopeFill					= false;
	
	/**
	 * A working copy of the manager's items for the current flags. It is refilled by loadData and
	 * never edited directly.
	 */
	private ArrayList<tagSlopeCrossSectionItem>	crossSectionItems	= new ArrayList<tagSlopeCrossSectionItem>();
	
	
	public void startAddItem()
	{
		Intent intent = new Intent(getContext(), EditSlopeCrossSectionItemActivity.class);
		
		intent.putExtra("SlopeFill", slopeFill);
		// The editor gets both flags so it knows which side and kind it is working on.
		intent.putExtra("SlopeRight", slopeRight);

		getActivity().startActivityForResult(intent, 0xC2);
	}

	/**
	 * Only stores the flags, so the grid shows the old side's items until loadData runs. The
	 * parameter order is (right, fill).
	 */
	public void setSlopeOptions(boolean slopeRight, boolean slopeFill)
	{
		this.slopeRight = slopeRight;
		this.slopeFill = slopeFill;
	}

	@Override
	public void onItemShare()
	{
		int position = this.selectionManager.getSelectedPosition();
		if (position < 0)
		{
			return;
		}

		Intent intent = new Intent(getContext(), EditSlopeCrossSectionItemActivity.class);
		intent.putExtra("SlopeFill", slopeFill);
		intent.putExtra("SlopeRight", slopeRight);
		// Sends the selected index under the add request code, so the manager receives an insert
		// at that position.
		intent.putExtra("Position", position);
		
		getActivity().startActivityForResult(intent, 0xC2);
	}
	

	@Override
	public void loadData()
	{
		if (null == this.rootView)
		{
			return;
		}
		
		// The list is cleared and refilled in place, one new item per index read from the manager,
		// so the object the adapter was built with stays the one shown. The count is asked for
		// again on each loop pass.
		this.crossSectionItems.clear();
        for (int i = 0; i < StakeRoadManager.getInstance().getSlopeCrossSectionCountOnSide(slopeRight, slopeFill); ++i)
        {
        	tagSlopeCrossSectionItem crossSectionItem = new tagSlopeCrossSectionItem();
        	
        	StakeRoadManager.getInstance().getSlopeCrossSectionItem(slopeRight, slopeFill, i, crossSectionItem);
        	
            this.crossSectionItems.add(crossSectionItem);
        }      
		
		// Clears the selection because indices may now refer to different items.
		this.selectionManager.setSelectedPosition(-1);
	}

	@Override
	public boolean isInputValid()
	{
		return true;
	}

	@Override
	public void onItemEdit()
	{
		int position = this.selectionManager.getSelectedPosition();
		if (position < 0)
		{
			return;
		}

		tagSlopeCrossSectionItem item = (tagSlopeCrossSectionItem) this.selectionManager.getItem(position);
		
		Intent intent = new Intent(getContext(), EditSlopeCrossSectionItemActivity.class);
		
		intent.putExtra("SlopeFill", slopeFill);
		intent.putExtra("SlopeRight", slopeRight);
		intent.putExtra("Position", position);
		// Only an edit sends the item text; adds and inserts start the editor empty.
		intent.putExtra("SlopeCrossSectionItem", item.toString());
		
		getActivity().startActivityForResult(intent, 0xDE);
	}

	@Override
	public String getTitle()
	{
        // There is one branch per flag pair. Each joins the side text (left or right) and the kind
        // text (excavation or fill) with a dash, so left and fill gives the left string, a dash,
        // then the fill string.
        if (!slopeRight && !slopeFill)
        {
            return TextUtil.format2("%s-%s", AppHelper.getStringById(R.string.string_left),
                    AppHelper.getStringById(R.string.string_road_slope_excavation));
        }
        else if (!slopeRight && slopeFill)
        {
            return TextUtil.format2("%s-%s", AppHelper.getStringById(R.string.string_left),
                    AppHelper.getStringById(R.string.string_road_slope_fill));
        }
        else if (slopeRight && !slopeFill)
        {
            return TextUtil.format2("%s-%s", AppHelper.getStringById(R.string.string_right),
                    AppHelper.getStringById(R.string.string_road_slope_excavation));
        }
        else
        {
            return TextUtil.format2("%s-%s", AppHelper.getStringById(R.string.string_right),
                    AppHelper.getStringById(R.string.string_road_slope_fill));
        }		
	}

	@Override
	public void onUpdateView()
	{
	}
	
	
	@Override
	protected void setupAdapter()
	{
		SlopeCrossSectionItemAdapter slopeCrossSectionAdapter;
		
		try
		{
			slopeCrossSectionAdapter = new SlopeCrossSectionItemAdapter(getContext(), this, this.crossSectionItems);
			
			this.selectionManager = slopeCrossSectionAdapter;
		}
		catch (Exception e)
		{
			// If the adapter cannot be built, the error is printed and the grid stays without an
			// adapter or data.
			e.printStackTrace();
			
			return;
		}
		
		this.gridView.setAdapter(slopeCrossSectionAdapter);
		
		loadData();
	}

	@Override
	protected void shareItems()
	{

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		// Acts only on result code 998 with data for one of the two request codes.
		if (resultCode == 998 && null != data && (requestCode == 0xC2 || requestCode == 0xDE))
		{
			int postion = data.getIntExtra("Position", -1);

			tagSlopeCrossSectionItem item = new tagSlopeCrossSectionItem();

			item.parseString(data.getStringExtra("SlopeCrossSectionItem"));

			if (requestCode == 0xC2)
			{
				// Position is passed straight to the manager, including -1 when the editor returns
				// none, so addSlopeCrossSectionItemAt decides where such an item goes.
				StakeRoadManager.getInstance().addSlopeCrossSectionItemAt(slopeRight, slopeFill, item, postion);
			}
			else if (requestCode == 0xDE)
			{
				// A replace writes the parsed item over the manager's item at Position for the
				// current side and kind.
				StakeRoadManager.getInstance().setSlopeCrossSectionItem(slopeRight, slopeFill, postion, item);
			}
			
			// Reloads from the manager so the grid reflects the stored state rather than a local
			// change.
			loadData();
		}
	}

	@Override
	protected void deleteItem(int position)
	{
		StakeRoadManager.getInstance().removeSlopeCrossSectionItem(slopeRight, slopeFill, position);
		
		// Reloads right after the single delete so the grid copy matches the manager again.
		loadData();
	}

	@Override
	protected void deleteItems(ArrayList<Integer> selectPositions)
	{
		// Deletes from the last listed index backwards, so for ascending positions each manager
		// removal doesn't shift the indices still to be removed.
		for (int i = selectPositions.size() - 1; i >= 0; --i)
		{
			StakeRoadManager.getInstance().removeSlopeCrossSectionItem(slopeRight, slopeFill, selectPositions.get(i).intValue());
		}
		
		loadData();
	}
}
