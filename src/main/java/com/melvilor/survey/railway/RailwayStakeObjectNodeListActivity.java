/*
 * Shows the stake nodes that RailwayStakeManager keeps for railway stakeout and lets the user add,
 * delete and pick one. The collection is fetched once in onCreate from the manager and edited in
 * place, so additions and removals here act on the manager's collection. Nodes come back from
 * RailwayAddPegActivity either as a single mileage and offset or as a request for the manager's
 * design calculation, which adds many nodes at once. Closing goes through the overridden finish,
 * which releases the collection before the activity ends.
 */
package com.melvilor.survey.railway;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alpha.surpro.R;
import com.melvilor.base.AngleFormat;
import com.melvilor.base.MileageType;
import com.melvilor.base.TextUtil;
import com.melvilor.base.UnitType;
import com.melvilor.base.custom.CommonListActivity;
import com.melvilor.base.widget.CustomCheckButton;
import com.melvilor.lineroadlib.ErrorType;
import com.melvilor.lineroadlib.MakeType;
import com.melvilor.lineroadlib.RoadStakeType;
import com.melvilor.lineroadlib.tagStakeNode;
import com.melvilor.project.ProjectManager;
import com.melvilor.software.settings.SystemConfig;
import com.melvilor.survey.WorkMode;
import com.melvilor.survey.road.RoadLibraryActivity;

import java.util.ArrayList;

public class RailwayStakeObjectNodeListActivity  extends CommonListActivity implements View.OnClickListener
{
	/**
	 * Assigned in onCreate from RailwayStakeManager and null until then, a case that getDataSize
	 * guards against.
	 */
	private StakeNodeCollection stakeNodes = null;
	
	@Override
	public int getLayoutId()
	{
		return R.layout.activity_railway_stake_object_node_list;
	}
	
	@Override
	public int getHeaderLayoutId()
	{
		return R.layout.header_railway_stake_object_node_list;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		stakeNodes = RailwayStakeManager.getInstance().getStakeNodeCollection();
		if(stakeNodes.getCount() <= 0)
		{
	        // When the count is zero or below, the collection is also cleared before the first
	        // refreshList.
	        stakeNodes.clear();
		}
		
		bindClickListeners();
		
		setTextById(R.id.textView_Name, RailwayStakeManager.getInstance().getStakeName());
		
		CustomCheckButton chkButton = (CustomCheckButton)findViewById(R.id.checkButton_AutoSelected);
		// The auto-select box starts from the manager's stored flag, and the flag is written back
		// only when Stakeout is pressed.
		chkButton.setChecked(RailwayStakeManager.getInstance().isAutoSelected());

		refreshList();
	}
	
	private void bindClickListeners()
	{
		setClickListenerById(R.id.button_Add, this);
		setClickListenerById(R.id.button_Delete, this);
		setClickListenerById(R.id.button_Select, this);
		setClickListenerById(R.id.button_Stakeout, this);
		setClickListenerById(R.id.button_Back, this);
	}
	
	/**
	 * Row cells are name, mileage, offset, the two plan coordinates, height and azimuth, with
	 * lengths converted from meters to the project unit. For a node on the back side of a broken
	 * chain, the back label is appended to its mileage in brackets.
	 */
	@Override
	public ArrayList<String> getRowData(int index)
	{
		tagStakeNode node = stakeNodes.getNode(index);

		// 長度單位
		UnitType i_eDataModeLength = ProjectManager.getInstance().getLengthUnit();

		// 角度單位
		AngleFormat eAngleFormat = ProjectManager.getInstance().getAngleFormat();

		// 里程格式
		MileageType eMileageType = SystemConfig.getInstance().getMileageType();
		
		ArrayList<String> srcData = new ArrayList<String>();
		srcData.add(node.getName());
		srcData.add(eMileageType.format(node.getMileage()) + (node.isAfterMileage() ? String.format("(%s)", getString(R.string.string_stake_mileage_back)): ""));
		srcData.add(TextUtil.formatDouble(i_eDataModeLength.fromMeters(node.getOffset())));
		// North comes before East when the settings ask for it. getRowViews checks the same
		// setting, so each value stays under its own header view.
		if (SystemConfig.getInstance().isDisplayNorthFirst())
		{
			srcData.add(TextUtil.formatDouble(i_eDataModeLength.fromMeters(node.getNorth())));
			srcData.add(TextUtil.formatDouble(i_eDataModeLength.fromMeters(node.getEast())));
		}
		else
		{
			srcData.add(TextUtil.formatDouble(i_eDataModeLength.fromMeters(node.getEast())));
			srcData.add(TextUtil.formatDouble(i_eDataModeLength.fromMeters(node.getNorth())));
		}
		srcData.add(TextUtil.formatDouble(i_eDataModeLength.fromMeters(node.getHeight())));
		srcData.add(eAngleFormat.formatWithMode(node.getAzimuth()));

		return srcData;
	}

	@Override
	public ArrayList<TextView> getRowViews(View view)
	{
		ArrayList<TextView> listView = new ArrayList<TextView>();

		listView.add((TextView)view.findViewById(R.id.textView_Name));
		listView.add((TextView)view.findViewById(R.id.textView_Mileage));
		listView.add((TextView)view.findViewById(R.id.textView_Offset));

		if (SystemConfig.getInstance().isDisplayNorthFirst())
		{
			listView.add((TextView)view.findViewById(R.id.textView_North));
			listView.add((TextView)view.findViewById(R.id.textView_East));
		}
		else
		{
			listView.add((TextView)view.findViewById(R.id.textView_East));
			listView.add((TextView)view.findViewById(R.id.textView_North));
		}
		listView.add((TextView)view.findViewById(R.id.textView_Height));
		listView.add((TextView)view.findViewById(R.id.textView_Azimuth));
		
		return listView;
	}

	/**
	 * Only removes the node from the shared collection; no redraw happens here.
	 */
	@Override
	public void deleteItem(int index)
	{
		stakeNodes.removeNode(index);
	}
	
	/**
	 * Releases the shared collection on every close, whether from Stakeout, Back or any other
	 * finish call, before the activity ends.
	 */
	@Override
	public void finish()
	{
		stakeNodes.release();
		super.finish();
	}

	@Override
	public int getDataSize()
	{
		// Returns 0 while stakeNodes has not yet been assigned, so the collection is not touched
		// before onCreate sets it.
		if(null == stakeNodes)
		{
			return 0;
		}
		
		return stakeNodes.getCount();
	}
	
	@Override
	public void onClick(View v)
	{
		if(R.id.button_Add == v.getId())
		{
			Intent intent =  new Intent();
			intent.setClass(this, RailwayAddPegActivity.class);
			startActivityForResult(intent, R.id.button_Add);
		}
		else if(R.id.button_Delete == v.getId())
		{
			deleteSelected();
		}
		else if(R.id.button_Stakeout == v.getId())
		{
			// The checkbox state is saved first, so the manager holds the mode whether or not a
			// row is then required.
			CustomCheckButton chkAutoSelected = (CustomCheckButton)findViewById(R.id.checkButton_AutoSelected);
			RailwayStakeManager.getInstance().setAutoSelected(chkAutoSelected.isChecked());
			// With auto-select on, no row is needed. Otherwise a selected index is stored, and
			// with no selection (a negative index) the method stops here with a prompt and the
			// screen stays open.
			if(!chkAutoSelected.isChecked())
			{
				int	iSelectedPosition = getSelectedIndex();
				if (iSelectedPosition < 0)
				{
					clearTextById(R.string.string_prompt_select_item);
					return;
				}
				
				RailwayStakeManager.getInstance().setSelectedIndex(iSelectedPosition);
			}
			
			finish();
		}
		else if(R.id.button_Select == v.getId())
		{
			Intent intent =  new Intent(this, RoadLibraryActivity.class);
			// Opens the road library in the railway stakeout work mode with the point stake type.
			intent.putExtra("SurveyWordModeId", WorkMode.WORK_MODE_STAKEOUT_RAILWAY);
			intent.putExtra("RoadStakeMode", RoadStakeType.ROAD_STAKE_TYPE_POINT.getValue());
			startActivityForResult(intent, R.id.button_Select);
		}
		else if(R.id.button_Back == v.getId())
		{
			finish();
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (resultCode == 998)
		{
			if(requestCode == R.id.button_Add)
			{
				if(data == null)
				{
					return;
				}
				
				// A missing AddPegMode counts as 0, the single-stake path.
				int addPegMode = data.getIntExtra("AddPegMode", 0);
				
				// 依里程、壹線加樁
				if(0 == addPegMode)
				{
					double fMileage = data.getDoubleExtra("Mileage", 0.0);
					double fOffset = data.getDoubleExtra("Offset", 0.0);
					String name= data.getStringExtra("PointName");
					boolean	brokenChainAfter = data.getBooleanExtra("BrokenChainAfter", false);

					tagStakeNode	railStakeNode = new tagStakeNode();
					// The node is computed at the given mileage on the chosen broken-chain side
					// and at the given offset, with 90.0 as the fourth argument, and is then given
					// the user's name.
					RailwayStakeManager.getInstance().getNodeFormMileage(fMileage, brokenChainAfter, fOffset, 90.0, railStakeNode);
					railStakeNode.setName(name);
					
					// The single node goes in through addNode, together with its broken-chain
					// side, rather than through appendNode.
					stakeNodes.addNode(brokenChainAfter, railStakeNode);
					
					refreshList();	
				}
				// 等距加樁，一次加多樁
				else if(1 == addPegMode)
				{
					double	startMileage = data.getDoubleExtra("StartMileage", 0.0);
					double	endMileage = data.getDoubleExtra("EndMileage", 0.0);
					double	interval = data.getDoubleExtra("Interval", 0.0);
					double	fOffset = data.getDoubleExtra("Offset", 0.0);
					MakeType makeType = MakeType.fromValue(data.getIntExtra("MakeType", 0));
					
					// Nothing is added unless the design calculation returns SUCCEED.
					if( ErrorType.SUCCEED == RailwayStakeManager.getInstance().designCalculate(makeType, interval, fOffset) )
					{
						// When the list already holds nodes, each new node is inserted with
						// addNode using its own after-mileage flag. Into an empty list, nodes are
						// appended in the order the manager produced them.
						boolean brokenChainAfter = (stakeNodes.getCount() > 0);
						for(int i = 0; i< RailwayStakeManager.getInstance().getRoadNodeCount(); ++i)
						{
							tagStakeNode	railStakeNode = new tagStakeNode();
							RailwayStakeManager.getInstance().getRoadNodeItem(i, railStakeNode);
							// Mileage can drop after a broken chain, so later stakes may
							// still be in range.
							if(railStakeNode.getMileage() < startMileage || railStakeNode.getMileage() > endMileage)
							{
								// The range check is inclusive. For example, with start 100 and
								// end 200, nodes at 100, 150 and 200 are kept and a node at 250 is
								// skipped.
								continue;
							}
							
							if(brokenChainAfter)
							{
								stakeNodes.addNode(railStakeNode.isAfterMileage(), railStakeNode);
							}
							else
							{
								stakeNodes.appendNode(railStakeNode);
							}
						}
						
						refreshList();
					}
				}
			}
		}
	}
}
