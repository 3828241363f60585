/*
 * Manages the super-widen items of a road section as a local list shown in a grid through
 * SuperWidenItemAdapter, which doubles as the selection manager. EditSuperWidenItemActivity is
 * launched for adding, inserting before the selection and editing. Its result string is parsed in
 * onActivityResult and written into the list. Request code 0xC2 inserts or appends, 0xDE replaces,
 * and only result code 998 counts. When the editor reports NextItem, a new add starts right away.
 */
package com.melvilor.survey.road;

import android.content.Intent;

import com.alpha.surpro.R;
import com.melvilor.base.AppHelper;
import com.melvilor.base.CommonGridBaseFragment;
import com.melvilor.base.custom.SuperWidenItemAdapter;
import com.melvilor.lineroadlib.tagSuperWidenItem;

import java.util.ArrayList;

public class RoadSectionSuperWidenFragment extends CommonGridBaseFragment
{
	/**
	 * Changed only in place, through clear, addAll, add, set and remove, so the adapter and
	 * getSuperWidenItems callers keep seeing the same object.
	 */
	private ArrayList<tagSuperWidenItem>		superWidenItems	= new ArrayList<tagSuperWidenItem>();

	
	public ArrayList<tagSuperWidenItem> getSuperWidenItems()
	{
		return superWidenItems;
	}

	public void startAddItem()
	{
		Intent intent = new Intent(getContext(), EditSuperWidenItemActivity.class);
		
		// No Position is sent, so the -1 default later makes the result append.
		getActivity().startActivityForResult(intent, 0xC2);
	}

	public void setSuperWidenItems(ArrayList<tagSuperWidenItem> superWidenItems)
	{
		this.superWidenItems.clear();
		
		// The caller's list is copied element by element, so later edits here change only this
		// fragment's list.
		this.superWidenItems.addAll(superWidenItems);
	}

	@Override
	public void onItemShare()
	{
		int position = this.selectionManager.getSelectedPosition();
		if (position < 0)
		{
			return;
		}

		Intent intent = new Intent(getContext(), EditSuperWidenItemActivity.class);
		// The selected index goes out under the add request code, so the returned item is inserted
		// before the selected row. Nothing starts while no row is selected.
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
		
		// Drops any selection after data changes; skipped until the fragment's view exists.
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

		tagSuperWidenItem item = (tagSuperWidenItem) this.selectionManager.getItem(position);
		
		Intent intent = new Intent(getContext(), EditSuperWidenItemActivity.class);
		
		intent.putExtra("Position", position);
		// The selected item is sent as text and is rebuilt with parseString when the result
		// arrives.
		intent.putExtra("SuperWidenItem", item.toString());
		
		getActivity().startActivityForResult(intent, 0xDE);
	}

	@Override
	public String getTitle()
	{
		return AppHelper.getStringById(R.string.title_road_add_width);
	}

	@Override
	public void onUpdateView()
	{
	}
	
	
	@Override
	protected void setupAdapter()
	{
		SuperWidenItemAdapter superWidenAdapter;
		try
		{
			superWidenAdapter = new SuperWidenItemAdapter(getContext(), this, this.superWidenItems);
			
			this.selectionManager = superWidenAdapter;
		}
		catch (Exception e)
		{
			// A failed adapter construction is only logged, leaving the grid without an adapter.
			e.printStackTrace();
			
			return;
		}
		
		this.gridView.setAdapter(superWidenAdapter);
		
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

		if (resultCode == 998 && null != data && (requestCode == 0xC2 || requestCode == 0xDE))
		{
			int postion = data.getIntExtra("Position", -1);

			tagSuperWidenItem item = new tagSuperWidenItem();

			item.parseString(data.getStringExtra("SuperWidenItem"));

			if (requestCode == 0xC2)
			{
				// With 2 items, Position 0 inserts at the front and Position 2 or -1 appends,
				// because only 0 to size-1 counts as inside the list.
				if (postion >= 0 && postion < this.superWidenItems.size())
				{
					this.superWidenItems.add(postion, item);
				}
				else
				{
					this.superWidenItems.add(item);
				}
			}
			else if (requestCode == 0xDE)
			{
				// A replace keeps the list size and overwrites the item at the returned Position.
				this.superWidenItems.set(postion, item);
			}
			
			loadData();

            // 自动添加下一项
            if  (data.getBooleanExtra("NextItem", false))
            {
                startAddItem();
            }			
		}
	}

	@Override
	protected void deleteItem(int position)
	{
		this.superWidenItems.remove(position);
	}

	@Override
	protected void deleteItems(ArrayList<Integer> selectPositions)
	{
		// Works backwards through the positions, so for ascending input each removal leaves the
		// lower indices still to be removed unchanged.
		for (int i = selectPositions.size() - 1; i >= 0; --i)
		{
			this.superWidenItems.remove(selectPositions.get(i).intValue());
		}
		
		loadData();		
	}
}
