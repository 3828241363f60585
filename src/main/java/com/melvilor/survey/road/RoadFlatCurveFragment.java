/*
 * Shows and edits a road's horizontal design data in one of three forms (element, intersect or
 * coordinate), with the form chosen from a selector at the top of the grid. The StakeRoadManager
 * singleton owns the data. The three lists here are per-row copies that loadData rebuilds, and it
 * fills only the list for the current design type. The form selector's listener stores the type in
 * the manager, sets the header's right button, then calls createAdapter, which binds the matching
 * adapter and calls loadData. Adding, inserting and editing start editor activities;
 * onActivityResult parses the returned item string, writes it into the manager and reloads.
 */
package com.melvilor.survey.road;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.alpha.surpro.R;
import com.melvilor.base.AppHelper;
import com.melvilor.base.CommonGridBaseFragment;
import com.melvilor.base.custom.ElementListAdapter;
import com.melvilor.base.custom.IntersectItemAdapter;
import com.melvilor.base.custom.CoordinateListAdapter;
import com.melvilor.base.widget.CustomLabelLayout;
import com.melvilor.base.widget.CustomTextViewLayoutSelect;
import com.melvilor.base.widget.MessageDialog;
import com.melvilor.lineroadlib.DesignType;
import com.melvilor.lineroadlib.tagCoordinateItem;
import com.melvilor.lineroadlib.tagElementItem;
import com.melvilor.lineroadlib.tagIntersectItem;

import java.util.ArrayList;

public class RoadFlatCurveFragment extends CommonGridBaseFragment 
{
	/**
	 * Copies of the manager's rows for each design type; the list for the active type is also the
	 * backing list of its adapter, so index i here matches row i in the manager.
	 */
	private ArrayList<tagIntersectItem> intersectItems = new ArrayList<tagIntersectItem>();
	private ArrayList<tagElementItem>   elementItems = new ArrayList<tagElementItem>();
	private ArrayList<tagCoordinateItem> coordinateItems = new ArrayList<tagCoordinateItem>();	
	
	/**
	 * Picks the adapter class that matches the stored design type and binds it to the grid over
	 * that type's list; any exception while choosing stops before the grid or the data are
	 * touched.
	 */
	private void createAdapter()
	{
		try
		{
			switch (StakeRoadManager.getInstance().getRoadDesignType()) 
			{
			case DESIGN_TYPE_ELEMENT:
				selectionManager = new ElementListAdapter(getContext(), this, elementItems);
				break;
			case DESIGN_TYPE_INTERSECT:
				selectionManager = new IntersectItemAdapter(getContext(), this, intersectItems);
				break;
			case DESIGN_TYPE_COORDINATE:
				selectionManager = new CoordinateListAdapter(getContext(), this, coordinateItems);
				break;
			default:
				selectionManager = new ElementListAdapter(getContext(), this, elementItems);
				return;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return;
		}

		
		gridView.setAdapter(selectionManager);
		
		// The adapter holds the list object itself, so filling the list after binding is enough to
		// show the rows.
		loadData();		
	}
	
	/**
	 * Asks for confirmation, then has the manager reset the element azimuths and reloads the rows
	 * so the grid shows the new values.
	 */
	private void showResetAzimuthDialog()
	{
		MessageDialog dialog = new MessageDialog(getContext(), R.string.string_prompt, R.string.toast_reset_road_element_azimuth, 
				R.string.button_ok, R.string.button_cancel);
		dialog.setListener(new MessageDialog.OnButtonClickListener()
		{
			@Override
			public void onPositiveClick(View v, DialogInterface fragment, int userData)
			{
				// Only the manager's data changes here, so the local copies are stale until
				// loadData runs.
				StakeRoadManager.getInstance().resetElementAzimuth();
				loadData();				
			}
	
			@Override
			public void onNegativeClick(View v, DialogInterface fragment, int userData)
			{
			}
		});
		dialog.show();
		return;		
	}
	
	/**
	 * After confirmation, swaps the north and east values of every intersect row and every
	 * coordinate row in the manager, whichever design type is active, then reloads.
	 */
	private void showSwitchDialog()
	{
		MessageDialog dialog = new MessageDialog(getContext(), R.string.string_prompt, R.string.toast_switch_north_east, 
				R.string.button_ok, R.string.button_cancel);
		dialog.setListener(new MessageDialog.OnButtonClickListener()
		{
			@Override
			public void onPositiveClick(View v, DialogInterface fragment, int userData)
			{
				//经过点反转
				for (int i = 0; i < StakeRoadManager.getInstance().getIntersectCount(); ++i)
				{
					// Each row is read into a fresh object, swapped and written back at the same
					// index, so the row count stays the same.
					tagIntersectItem intersectItem = new tagIntersectItem();
					StakeRoadManager.getInstance().getIntersectItem(i , intersectItem);
					double fTemp = intersectItem.getNorth();
					intersectItem.setNorth(intersectItem.getEast());
					intersectItem.setEast(fTemp);

					StakeRoadManager.getInstance().setIntersectItem(i, intersectItem);
				}
				
				//坐标反转
				for (int i = 0; i < StakeRoadManager.getInstance().getCoordinateCount(); ++i)
				{
					tagCoordinateItem coordinateElementItem = new tagCoordinateItem();
					StakeRoadManager.getInstance().getCoordinateItem(i, coordinateElementItem);
					double fTemp = coordinateElementItem.getNorth();
					coordinateElementItem.setNorth(coordinateElementItem.getEast());
					coordinateElementItem.setEast(fTemp);

					StakeRoadManager.getInstance().setCoordinateItem(i, coordinateElementItem);
				}
				
				loadData();
			}
	
			@Override
			public void onNegativeClick(View v, DialogInterface fragment, int userData)
			{
			}
		});
		dialog.show();
		return;		
	}
	
	/**
	 * Opens the editor for the row at nIndex with request code 222, which onActivityResult treats
	 * as replacing a row. The row travels as its toString form, and the "StartPoint" flag is true
	 * only for row 0.
	 */
	private void editItem(int nIndex)
	{
		if (nIndex < 0)
		{
			return;
		}
		
		switch (StakeRoadManager.getInstance().getRoadDesignType()) 
		{
		case DESIGN_TYPE_ELEMENT:
			{
				tagElementItem elementItem = (tagElementItem)selectionManager.getItem(nIndex);
				
				Intent intent = new Intent(getContext(), EditElementActivity.class);
				intent.putExtra("StartPoint", (nIndex == 0) ? true : false);
				intent.putExtra("Position", nIndex);
				intent.putExtra("ElementItem", elementItem.toString());
				
				getActivity().startActivityForResult(intent, 222);				
			}
			break;
		case DESIGN_TYPE_INTERSECT:
			{
				tagIntersectItem intersectItem = (tagIntersectItem)selectionManager.getItem(nIndex);
				
				Intent intent = new Intent(getContext(), EditCrossPointActivity.class);
				intent.putExtra("StartPoint", (nIndex == 0) ? true : false);
				intent.putExtra("Position", nIndex);
				intent.putExtra("IntersectItem", intersectItem.toString());
				
				getActivity().startActivityForResult(intent, 222);				
			}
			break;
		case DESIGN_TYPE_COORDINATE:
			{
				tagCoordinateItem coordinateElementItem = (tagCoordinateItem)selectionManager.getItem(nIndex);
				
				Intent intent = new Intent(getContext(), EditCoordinateElementActivity.class);
				intent.putExtra("StartPoint", (nIndex == 0) ? true : false);
				intent.putExtra("Position", nIndex);
				intent.putExtra("CoordinateItem", coordinateElementItem.toString());
				
				getActivity().startActivityForResult(intent, 222);				
			}
			break;
		}
	}
	
	/**
	 * Opens an empty editor with request code 194, which onActivityResult treats as an insert. No
	 * "Position" extra is sent, so the result comes back with whatever position the editor
	 * returns, or -1 if it sends none.
	 */
	public void addItem()
	{
		switch (StakeRoadManager.getInstance().getRoadDesignType()) 
		{
		case DESIGN_TYPE_ELEMENT:
		{
			Intent intent = new Intent(getContext(), EditElementActivity.class);
			// In element mode, a non-empty list sends the last element's end azimuth and text so
			// the new element can continue from it; an empty list marks the new item as the start
			// point.
			intent.putExtra("StartPoint", (elementItems.size()== 0) ? true : false);
			if (elementItems.size() > 0)
			{
				intent.putExtra("Azimuth", StakeRoadManager.getInstance().getElementEndAzimuth(elementItems.size()-1));
				intent.putExtra("PreElementItem", elementItems.get(elementItems.size()-1).toString());
			}
			
			getActivity().startActivityForResult(intent, 194);				
		}
		break;
	case DESIGN_TYPE_INTERSECT:
		{
			Intent intent = new Intent(getContext(), EditCrossPointActivity.class);
			intent.putExtra("StartPoint", (intersectItems.size()== 0) ? true : false);
			
			getActivity().startActivityForResult(intent, 194);				
		}
		break;
	case DESIGN_TYPE_COORDINATE:
{
		Intent intent = new Intent(getContext(), EditCoordinateElementActivity.class);
		intent.putExtra("StartPoint", (coordinateItems.size()== 0) ? true : false);
		
		getActivity().startActivityForResult(intent, 194);				
	}
	break;
		}
	}
		
	/**
	 * Marks the given type in the selector; before the view exists there is nothing to select, so
	 * the call is ignored.
	 */
	public void selectDesignType(DesignType designType)
	{
		if (null == rootView)
		{
			return;
		}
		
		CustomTextViewLayoutSelect designTypeSelect = (CustomTextViewLayoutSelect) rootView.findViewById(R.id.linearLayout_Type);
		designTypeSelect.selectById(designType.getValue());	
	}
		
	/**
	 * Outside selection mode, tapping the first element row opens its editor directly; every other
	 * tap, and every tap in selection mode, goes to the base class.
	 */
	@Override
	public void onItemClicked(int nSelectIndex)
	{
		if(selectionManager.isSelectionMode())
		{
			super.onItemClicked(nSelectIndex);		
		}
		else
		{
			if (StakeRoadManager.getInstance().getRoadDesignType() == DesignType.DESIGN_TYPE_ELEMENT && nSelectIndex == 0)
			{			
				editItem(nSelectIndex);
			}
			else
			{
				super.onItemClicked(nSelectIndex);		
			}
		}
	}
	
	@Override
	public void onItemEdit()
	{
		// A negative position (nothing selected) is ignored by editItem.
		editItem(selectionManager.getSelectedPosition());
	}
	
	@Override
	public String getTitle()
	{							
		return AppHelper.getStringById(R.string.string_design_data);
	}
	
	/**
	 * Starts an insert at the selected row with request code 194, passing "Position" so
	 * onActivityResult adds the new item at that index.
	 */
	@Override
	public void onItemShare() 
	{
		int nSelectIndex = selectionManager.getSelectedPosition();
		if (nSelectIndex < 0)
		{
			return;
		}
		
		switch (StakeRoadManager.getInstance().getRoadDesignType()) 
		{
		case DESIGN_TYPE_ELEMENT:
			{
				// The first element can't have anything inserted before it, because the editor
				// needs the preceding element's end azimuth and text; with the row at index 3
				// selected, row 2's azimuth and text are sent.
				if (nSelectIndex < 1)
				{
					return;
				}
				
				Intent intent = new Intent(getContext(), EditElementActivity.class);
				intent.putExtra("StartPoint", false);
				intent.putExtra("Position", nSelectIndex);
				intent.putExtra("Azimuth", StakeRoadManager.getInstance().getElementEndAzimuth(nSelectIndex - 1));
				intent.putExtra("PreElementItem", elementItems.get(nSelectIndex - 1).toString());
				
				getActivity().startActivityForResult(intent, 194);				
			}
			break;
		case DESIGN_TYPE_INTERSECT:
			{
				Intent intent = new Intent(getContext(), EditCrossPointActivity.class);
				intent.putExtra("StartPoint", (nSelectIndex == 0) ? true : false);
				intent.putExtra("Position", nSelectIndex);
				
				getActivity().startActivityForResult(intent, 194);				
			}
			break;
		case DESIGN_TYPE_COORDINATE:
{
			Intent intent = new Intent(getContext(), EditCoordinateElementActivity.class);
			intent.putExtra("StartPoint", (nSelectIndex == 0) ? true : false);
			intent.putExtra("Position", nSelectIndex);
			
			getActivity().startActivityForResult(intent, 194);				
		}
		break;
		}
	}
	
	@Override
	public boolean isInputValid()
	{
		return true;
	}

	/**
	 * Accepts only results with code 998 and a non-null intent that answer request 194 (insert at
	 * "Position") or 222 (replace at "Position"). Each one is parsed from the type's string extra
	 * and written into the manager, then the rows are reloaded.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)  
	{
		super.onActivityResult(requestCode, resultCode, data);
		
		if (resultCode == 998)
		{
			if (null == data)
			{
				return;
			}
			
			if (requestCode != 194 && requestCode != 222)
			{
				return;
			}
			
			int nPosition = data.getIntExtra("Position", -1);
			
			switch (StakeRoadManager.getInstance().getRoadDesignType()) 
			{
			case DESIGN_TYPE_ELEMENT:
				{
					tagElementItem elementItem = new tagElementItem();
					elementItem.parseString(data.getStringExtra("ElementItem"));
					
					if (requestCode == 194)
					{
						// The first element added to an empty road sets the road's start mileage
						// from that element.
						if (StakeRoadManager.getInstance().getElementCount() <= 0)
						{
							StakeRoadManager.getInstance().setStartMileage(elementItem.getMileage());
						}
						
						StakeRoadManager.getInstance().addElementItemAt(elementItem, nPosition);
					}
					else if (requestCode == 222)
					{
						// Editing row 0 moves the road's start mileage to the edited element's
						// mileage.
						if (0 == nPosition)
						{
							StakeRoadManager.getInstance().setStartMileage(elementItem.getMileage());
						}
						StakeRoadManager.getInstance().setElementItem(nPosition, elementItem);
					}					
				}
				break;
			case DESIGN_TYPE_INTERSECT:
				{
					tagIntersectItem intersectItem = new tagIntersectItem();
					intersectItem.parseString(data.getStringExtra("IntersectItem"));

					if (requestCode == 194)
					{
						StakeRoadManager.getInstance().addIntersectItemAt(intersectItem, nPosition);
					}
					else if (requestCode == 222)
					{
						StakeRoadManager.getInstance().setIntersectItem(nPosition, intersectItem);
					}			
				}
				break;
			case DESIGN_TYPE_COORDINATE:
				{
					tagCoordinateItem coordinateElementItem = new tagCoordinateItem();
					coordinateElementItem.parseString(data.getStringExtra("CoordinateItem"));
					
					// In coordinate mode, position 0 sets the start mileage for both inserts and
					// edits.
					if (0 == nPosition)
					{
						StakeRoadManager.getInstance().setStartMileage(coordinateElementItem.getMileage());
					}
					
					if (requestCode == 194)
					{
						StakeRoadManager.getInstance().addCoordinateItemAt(coordinateElementItem, nPosition);
					}
					else if (requestCode == 222)
					{
						StakeRoadManager.getInstance().setCoordinateItem(nPosition, coordinateElementItem);
					}	
				}
				break;
			}
		
			loadData();
			
			// When the editor asks for the next item, a new add is started right after this one is
			// stored, so items can be entered one after another.
			if (data.getBooleanExtra("NextItem", false))
			{
				addItem();
			}
		}
	}
	
	@Override
	public void onUpdateView() 
	{	
	}
	
	/**
	 * Removes the row from the manager and from the local copy at the same index, which keeps the
	 * two in step without a reload.
	 */
	@Override
	protected void deleteItem(int nIndex) 
	{
		switch (StakeRoadManager.getInstance().getRoadDesignType()) 
		{
		case DESIGN_TYPE_ELEMENT:
			{
				StakeRoadManager.getInstance().removeElementItem(nIndex);
				elementItems.remove(nIndex);							
			}
			break;
		case DESIGN_TYPE_INTERSECT:
			{
				StakeRoadManager.getInstance().removeIntersectItem(nIndex);
				intersectItems.remove(nIndex);				
			}
			break;
		case DESIGN_TYPE_COORDINATE:
			{
				StakeRoadManager.getInstance().removeCoordinateItem(nIndex);
				coordinateItems.remove(nIndex);				
			}
			break;
		}		
	}
	
	/**
	 * Removes rows from the last listed position to the first, so when positions are in ascending
	 * order, each removal leaves the lower indices still valid. In element mode, row 0 is kept
	 * unless it is the only row left. For example, with three rows and positions [0, 1, 2], rows 2
	 * and 1 go first, the size drops to 1, and row 0 is removed. With positions [0, 2], row 2
	 * goes, two rows remain, and row 0 is kept.
	 */
	@Override
	protected void deleteItems(ArrayList<Integer> listPosition) 
	{
		switch (StakeRoadManager.getInstance().getRoadDesignType()) 
		{
		case DESIGN_TYPE_ELEMENT:
			{
				for (int i = listPosition.size() - 1; i >= 0; -- i)
				{
					if ((listPosition.get(i) != 0)
							||elementItems.size() <= 1)
					{
						StakeRoadManager.getInstance().removeElementItem(listPosition.get(i).intValue());
						// The int cast picks remove(int index); removing by Integer would look for
						// an equal object instead.
						elementItems.remove((int)listPosition.get(i));		
					}
				}
			}
			break;
		case DESIGN_TYPE_INTERSECT:
			{
				for (int i = listPosition.size() - 1; i >= 0; -- i)
				{
					StakeRoadManager.getInstance().removeIntersectItem(listPosition.get(i).intValue());
					intersectItems.remove((int)listPosition.get(i));
				}
			}
			break;
		case DESIGN_TYPE_COORDINATE:
			{
				for (int i = listPosition.size() - 1; i >= 0; -- i)
				{
					StakeRoadManager.getInstance().removeCoordinateItem(listPosition.get(i).intValue());
					coordinateItems.remove((int)listPosition.get(i));
				}
			}
			break;
		}		
		
		// Clears the selection because the removed indices no longer refer to the same rows.
		selectionManager.setSelectedPosition(-1);
	}
	
	@Override
	protected void shareItems()
	{				
	}

	/**
	 * Does nothing until the view exists. All three lists are cleared first, so a list for an
	 * inactive type never keeps rows from an earlier mode.
	 */
	@Override
	public void loadData() 
	{
		if (null == rootView)
		{
			return;
		}
		
		intersectItems.clear();	
		elementItems.clear();	
		coordinateItems.clear();	
		
		switch (StakeRoadManager.getInstance().getRoadDesignType()) 
		{
		case DESIGN_TYPE_ELEMENT:
			{
				// The count is read from the manager on every pass, and each row is copied into a
				// new object through the get method's output parameter.
				for (int i = 0; i < StakeRoadManager.getInstance().getElementCount(); ++i)
				{
					tagElementItem elementItem = new tagElementItem();
					StakeRoadManager.getInstance().getElementItem(i , elementItem);
					
					elementItems.add(elementItem);
				}
			}
			break;
		case DESIGN_TYPE_INTERSECT:
			{
				for (int i = 0; i < StakeRoadManager.getInstance().getIntersectCount(); ++i)
				{
					tagIntersectItem intersectItem = new tagIntersectItem();
					StakeRoadManager.getInstance().getIntersectItem(i , intersectItem);
					intersectItems.add(intersectItem);
				}
			}
			break;
		case DESIGN_TYPE_COORDINATE:
			{
				for (int i = 0; i < StakeRoadManager.getInstance().getCoordinateCount(); ++i)
				{
					tagCoordinateItem coordinateElementItem = new tagCoordinateItem();
					StakeRoadManager.getInstance().getCoordinateItem(i, coordinateElementItem);
					
					coordinateItems.add(coordinateElementItem);
				}
			}
			break;
		}
		
		
		// Clears the selection after a reload, since old positions may point at different or
		// missing rows.
		selectionManager.setSelectedPosition(-1);
	}
	
	/**
	 * Builds the design type selector with one label per type, keyed by each type's value, so the
	 * id received in onItemSelected can be mapped back with fromValue.
	 */
	@Override
	protected void setupAdapter()
	{
		CustomTextViewLayoutSelect designTypeSelect = (CustomTextViewLayoutSelect) rootView.findViewById(R.id.linearLayout_Type);			
		designTypeSelect.setVisibility(View.VISIBLE);
		designTypeSelect.setTitle(getContext().getString(R.string.label_road_design_type));
		designTypeSelect.addLabelWithId(RoadFileItem.getDesignTypeName(DesignType.DESIGN_TYPE_ELEMENT), DesignType.DESIGN_TYPE_ELEMENT.getValue());
		designTypeSelect.addLabelWithId(RoadFileItem.getDesignTypeName(DesignType.DESIGN_TYPE_INTERSECT), DesignType.DESIGN_TYPE_INTERSECT.getValue());
		designTypeSelect.addLabelWithId(RoadFileItem.getDesignTypeName(DesignType.DESIGN_TYPE_COORDINATE), DesignType.DESIGN_TYPE_COORDINATE.getValue());
		designTypeSelect.setOnItemSelectListener(new CustomTextViewLayoutSelect.OnItemSelectListener() 
		{
			@Override
			public void onItemSelected(View view, String strText, int nID)
			{
				DesignType designType = DesignType.fromValue(nID);
				
				// The manager stores the type before createAdapter runs, because createAdapter and
				// loadData read it back from there.
				StakeRoadManager.getInstance().setRoadDesignType(designType);
				
				CustomLabelLayout labelList = (CustomLabelLayout) rootView.findViewById(R.id.labelList);
				// The header's right button resets azimuths in element mode and swaps north and
				// east in the other two modes; any other type clears its click listener.
				if (designType == DesignType.DESIGN_TYPE_ELEMENT)
				{
					labelList.setRightBackground(R.drawable.icon_refresh);
					labelList.setOnRightClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							showResetAzimuthDialog();
						}
					});
				}
				else if (designType == DesignType.DESIGN_TYPE_INTERSECT
						|| designType == DesignType.DESIGN_TYPE_COORDINATE)
				{
					labelList.setRightBackground(R.drawable.icon_switch);
					labelList.setOnRightClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							showSwitchDialog();
						}
					});
				}
				else
				{
					labelList.setOnRightClickListener(null);
				}
				
				createAdapter();
			}
		});	
		
		// Marks the type already stored in the manager as the selected label, so the selector
		// matches the data that is loaded.
		designTypeSelect.selectById(StakeRoadManager.getInstance().getRoadDesignType().getValue());		
	}
}
