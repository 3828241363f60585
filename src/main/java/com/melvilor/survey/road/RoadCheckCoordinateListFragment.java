/*
 * Page that generates stake nodes along a road at a chosen mileage interval and lists them in a
 * grid. setupAdapter restores the mode and interval from RoadStakeoutConfig, wires the Calculate
 * button, attaches the adapter and starts one calculation straight away. startCalculate saves the
 * settings and runs designCalculate on a new thread, bracketing it with onBatchModeChanged(true)
 * and onCancelled. That lets the host show a waiting overlay and then call loadData, which copies
 * the manager's nodes into the list the adapter shows.
 */
package com.melvilor.survey.road;

import android.view.View;
import android.widget.RadioButton;

import com.alpha.surpro.R;
import com.melvilor.base.AppHelper;
import com.melvilor.base.CommonGridBaseFragment;
import com.melvilor.base.custom.StakeNodeAdapter;
import com.melvilor.base.widget.CustomTextViewLayoutSelectEdit;
import com.melvilor.lineroadlib.MakeType;
import com.melvilor.lineroadlib.tagStakeNode;
import com.melvilor.project.config.RoadStakeoutConfig;

import java.util.ArrayList;

public class RoadCheckCoordinateListFragment extends CommonGridBaseFragment
{
    /**
     * This list is refilled in place by loadStakeNodes and is the same object handed to the
     * adapter.
     */
    private ArrayList<tagStakeNode> stakeNodes = new ArrayList<tagStakeNode>();
	
    private StakeRoadManager roadData = null;
    
    public RoadCheckCoordinateListFragment()
    {
    	// Default manager until the host calls setRoadData.
    	roadData = StakeRoadManager.getInstance();
    }

    @Override
	public void clearSelection()
	{
	}
    
    private void loadStakeNodes()
    {
    	stakeNodes.clear();
    	

		// Another page's calculation may be rebuilding the same manager's nodes on its thread.
		synchronized (roadData)
		{
			for (int i = 0; i < roadData.getRoadNodeCount(); i++) 
			{
				// A fresh node is made for each index because getRoadNodeItem fills the object
				// passed to it.
				tagStakeNode rn = new tagStakeNode();
				
				roadData.getRoadNodeItem(i, rn);
				
				stakeNodes.add(rn);
			}
		}
		
		// -1 clears any selection, since an old position may now point at a different node.
		selectionManager.setSelectedPosition(-1);
    }

    public void startCalculate() 
    {
		MakeType makeType = MakeType.MAKE_TYPE_INTEGRAL_MARK;
		if(((RadioButton)rootView.findViewById(R.id.radio_button_integral_space)).isChecked())
		{
			makeType = MakeType.MAKE_TYPE_INTEGRAL_SPACE;
		}
		
		// Final so that the worker thread can capture it.
		final double mileageInterval = getDistanceValue(R.id.editText_Interval);
		
		// 保存配置
		RoadStakeoutConfig.getInstance().setMakeType(makeType);
		RoadStakeoutConfig.getInstance().setMileageInterval(mileageInterval);
		RoadStakeoutConfig.getInstance().save();
		
		final MakeType calcType = makeType;

		new Thread(new Runnable() 
		{

			@Override
			public void run() 
			{
				// The listener is optional; without one, the calculation runs with no overlay or
				// reload signal.
				if(batchListener != null)
				{
					batchListener.onBatchModeChanged(true);
				}
				
				roadData.designCalculate(calcType, mileageInterval, 0);

				if(batchListener != null)
				{
					// Signals that the calculation is done; the host answers with code 3, which
					// reloads this page.
					batchListener.onCancelled();
				}
			}
		}).start();
	}
    
    public void setRoadData(StakeRoadManager data)
    {
    	roadData = data;
    }

	@Override
	public void loadData()
	{
		// Does nothing until the view has been created.
		if (rootView == null) 
		{			
			return;			
		}
		
		loadStakeNodes();
	}

	@Override
	public boolean isInputValid()
	{
		return true;
	}

	@Override
	protected int getLayoutId() 
	{
		return R.layout.layout_road_check_coordinate_list;
	}

	@Override
	protected void setupAdapter() 
	{
		if( RoadStakeoutConfig.getInstance().getMakeType() == MakeType.MAKE_TYPE_INTEGRAL_SPACE )
		{
			((RadioButton)rootView.findViewById(R.id.radio_button_integral_space)).setChecked(true);
		}
		

		CustomTextViewLayoutSelectEdit customLayoutInterval = ((CustomTextViewLayoutSelectEdit) rootView.findViewById(R.id.editText_Interval));		
		// 4897 + 2 = 4899, which fits in 16 bits and so survives the host's requestCode & 0xFFFF
		// mask.
		customLayoutInterval.setRequestCode(4897 + 2);			
		customLayoutInterval.addValueArray(new String[]{"2","5","10","20","25","50","100","200"});
		setDistanceValue(R.id.editText_Interval, RoadStakeoutConfig.getInstance().getMileageInterval());

		setClickListener(R.id.button_Calculate, new View.OnClickListener() 
		{
			
			@Override
			public void onClick(View v) 
			{
				startCalculate();
			}
		});
		
		try
		{
			// The adapter is built once and reused if setupAdapter runs again.
			if (selectionManager == null) 
			{
				selectionManager = new StakeNodeAdapter(getContext(), this, stakeNodes);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			// When the adapter cannot be built, the grid is not attached and no first calculation
			// runs.
			return;
		}
		gridView.setAdapter(selectionManager);
		

		// 按当前设置计算并装载节点列表
		startCalculate();
	}

	@Override
	protected void deleteItem(int index) 
	{
	}

	@Override
	protected void deleteItems(ArrayList<Integer> selectedList) 
	{
	}

	@Override
	protected void shareItems() 
	{
	}

	@Override
	public void onUpdateView()
	{
	}

	@Override
	public String getTitle()
	{
		return AppHelper.getStringById(R.string.title_road_node_list);
	}

	@Override
	public void resetView()
	{
	}
}
