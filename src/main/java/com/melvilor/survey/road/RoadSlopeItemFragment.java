/*
 * Holds the ordered slope items for one side of a road and shows them twice: in a grid through
 * SlopeItemAdapter, which is also the selection manager, and as a drawing in the layout's
 * DrawSlopeItemView. Adding, inserting and editing open RoadSlopeItemEditActivity with the fill
 * and side flags. onActivityResult parses the returned item text and inserts, appends or replaces
 * it in the local list. loadData then pushes the list and flags to the drawing. When the editor
 * returns NextItem, another add starts at once.
 */
package com.melvilor.survey.road;

import android.content.Intent;

import com.alpha.surpro.R;
import com.melvilor.base.AppHelper;
import com.melvilor.base.CommonGridBaseFragment;
import com.melvilor.base.custom.SlopeItemAdapter;
import com.melvilor.lineroadlib.tagSlopeItem;

import java.util.ArrayList;

public class RoadSlopeItemFragment extends CommonGridBaseFragment
{
	/**
	 * Both flags go to the editor, the drawing and, for slopeFill, the adapter. Here slopeRight
	 * defaults to true.
	 */
	private boolean				slopeFill	= false;
	private boolean				slopeRight	= true;
	
	/**
	 * Changed only in place, so the adapter, the drawing and getSlopeItems callers all hold this
	 * same object.
	 */
	private ArrayList<tagSlopeItem>	slopeItems = new ArrayList<tagSlopeItem>();
	
	
	public ArrayList<tagSlopeItem> getSlopeItems()
	{
		return slopeItems;
	}

	public void startAddItem()
	{
		Intent intent = new Intent(getContext(), RoadSlopeItemEditActivity.class);
		
		intent.putExtra("SlopeFill", slopeFill);
		intent.putExtra("SlopeRight", slopeRight);
		// The mode of the current last item goes out as SlopeType so the editor can preselect the
		// other type. With an empty list nothing is sent and the editor preselects slope.
		if (this.slopeItems.size() > 0)
        {
            intent.putExtra("SlopeType", this.slopeItems.get(this.slopeItems.size() - 1).getMode().getValue());
        }

		getActivity().startActivityForResult(intent, 0xC2);
	}

	/**
	 * Unlike a plain copy, this also redraws through loadData, which does nothing before the view
	 * exists.
	 */
	public void setSlopeItems(ArrayList<tagSlopeItem> slopeItems)
	{
        this.slopeItems.clear();
        this.slopeItems.addAll(slopeItems);
        
        loadData();
	}

	@Override
	public void onItemShare()
	{
		int position = this.selectionManager.getSelectedPosition();
		if (position < 0)
		{
			return;
		}

		Intent intent = new Intent(getContext(), RoadSlopeItemEditActivity.class);
		intent.putExtra("SlopeFill", slopeFill);
		intent.putExtra("SlopeRight", slopeRight);
		// Passing the selected index under the add request code makes the returned item insert
		// before the selected row. The editor also hides Next in this case.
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
		
        // Each call gives the drawing the current flags and the list object itself.
        DrawSlopeItemView slopeItemView = (DrawSlopeItemView) this.rootView.findViewById(R.id.slopeItemView);
        slopeItemView.setDrawOptions(slopeFill, slopeRight);
        slopeItemView.setSlopeItems(this.slopeItems);
		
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

		tagSlopeItem slopeItem = (tagSlopeItem) this.selectionManager.getItem(position);
		
		Intent intent = new Intent(getContext(), RoadSlopeItemEditActivity.class);
		
		intent.putExtra("SlopeFill", slopeFill);
		intent.putExtra("SlopeRight", slopeRight);
		intent.putExtra("Position", position);
		// Only edits send the item text, which the editor parses to fill its form.
		intent.putExtra("SlopeItem", slopeItem.toString());
		
		getActivity().startActivityForResult(intent, 0xDE);
	}

	@Override
	public String getTitle()
	{
		return AppHelper.getStringById(R.string.title_road_slope);
	}

	@Override
	public void onUpdateView()
	{
	}
	
	@Override
	protected int getLayoutId()
	{
		// This layout includes the slopeItemView that loadData and selectPosition look up.
		return R.layout.fragment_slope_item_library;
	}
	
	@Override
	protected void setupAdapter()
	{
		SlopeItemAdapter slopeItemAdapter;
		try
		{
			slopeItemAdapter = new SlopeItemAdapter(getContext(), this, this.slopeItems);
			
			this.selectionManager = slopeItemAdapter;
			// The adapter learns the fill flag at creation, and setSlopeOptions keeps it in step
			// afterwards.
			slopeItemAdapter.setSlopeFill(slopeFill);
		}
		catch (Exception e)
		{
			// On failure the error is printed and the grid gets no adapter and no drawing.
			e.printStackTrace();
			
			return;
		}
		
		this.gridView.setAdapter(slopeItemAdapter);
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

			tagSlopeItem slopeItem = new tagSlopeItem();

			slopeItem.parseString(data.getStringExtra("SlopeItem"));
			
			if (requestCode == 0xC2)
			{
				// With 4 items, Position 2 inserts before the third item. Position -1, from a
				// plain add, or 4 appends.
				if (postion >= 0 && postion < this.slopeItems.size())
				{
					this.slopeItems.add(postion, slopeItem);
				}
				else
					this.slopeItems.add(slopeItem);
			}
			else if (requestCode == 0xDE)
			{
				// An edit overwrites the item at the returned Position, keeping the count.
				this.slopeItems.set(postion, slopeItem);
			}
			
			loadData();

            // 自动添加下一项
            if  (data.getBooleanExtra("NextItem", false))
            {
                // A chained add runs after the new item was appended, so SlopeType is now that
                // item's mode and the editor offers the other type next.
                startAddItem();
            }			
		}
	}

	@Override
	protected void deleteItem(int position)
	{
		this.slopeItems.remove(position);
	}

	@Override
	protected void deleteItems(ArrayList<Integer> selectPositions)
	{
		// Removes the highest listed positions first, so ascending input keeps the remaining
		// indices valid, then redraws once.
		for (int i = selectPositions.size() - 1; i >= 0; --i)
		{
			this.slopeItems.remove(selectPositions.get(i).intValue());
		}
		
		loadData();
	}
	
    /**
     * The parameter order is (fill, right), the reverse of
     * RoadSlopeCrossSectionFragment.setSlopeOptions. The adapter is updated only once setupAdapter
     * has set it. The drawing picks up the flags at the next loadData.
     */
    public void setSlopeOptions(boolean slopeFill, boolean slopeRight)
    {
        this.slopeFill = slopeFill;
        this.slopeRight = slopeRight;
        
        if (null != this.selectionManager)
        {
        	((SlopeItemAdapter)this.selectionManager).setSlopeFill(slopeFill);
        }
    }
    
	@Override
	protected void selectPosition(int position)
	{
		// After the base class handles the selection, the same index is passed to the drawing.
		// This is skipped while there is no view.
		super.selectPosition(position);
		
        if (null == this.rootView)
        {
        	return;
        }
        
        DrawSlopeItemView slopeItemView = (DrawSlopeItemView) this.rootView.findViewById(R.id.slopeItemView);
        slopeItemView.setSelectPosition(position);
	}
}
