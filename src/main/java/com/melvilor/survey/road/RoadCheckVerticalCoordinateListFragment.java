/*
 * Lists the stake nodes built by the road manager and lets the user choose how they are made: by
 * integral mark or integral space, at a chosen mileage interval. setupAdapter restores both
 * choices from RoadStakeoutConfig, attaches the grid adapter and starts a first calculation.
 * startCalculation saves the choices and runs designCalculate on a new thread. loadData later
 * copies the manager's nodes into the list the adapter was built with.
 */
package com.melvilor.survey.road;

import android.view.View;
import android.widget.RadioButton;

import com.alpha.surpro.R;
import com.melvilor.base.AppHelper;
import com.melvilor.base.CommonGridBaseFragment;
import com.melvilor.base.custom.StakeNodeAdapter;
import com.melvilor.base.widget.CustomInputView;
import com.melvilor.base.widget.CustomTextViewLayoutSelectEdit;
import com.melvilor.lineroadlib.MakeType;
import com.melvilor.lineroadlib.tagStakeNode;
import com.melvilor.project.config.RoadStakeoutConfig;

import java.util.ArrayList;

public class RoadCheckVerticalCoordinateListFragment extends CommonGridBaseFragment {
	/**
	 * This list object is the one passed to StakeNodeAdapter, and reloadStakeNodes refills it in
	 * place rather than replacing it.
	 */
	private ArrayList<tagStakeNode>	stakeNodes = new ArrayList<tagStakeNode>();
	private StakeRoadManager			roadDesign = null;
	
	public RoadCheckVerticalCoordinateListFragment() {
		// Defaults to the shared singleton; setRoadDesign can replace it, and the replacement
		// affects the next reloadStakeNodes or startCalculation.
		roadDesign = StakeRoadManager.getInstance();		
	}
		
	
	private void reloadStakeNodes() {
		stakeNodes.clear();
		// Another page's calculation may be rebuilding the same manager's nodes on its thread.
		synchronized (roadDesign) {
			// The count is read again on each pass, and each node is filled into a fresh object
			// through the out parameter of getRoadNodeItem.
			for (int i = 0; i < roadDesign.getRoadNodeCount(); ++i) {
				tagStakeNode m = new tagStakeNode();
				roadDesign.getRoadNodeItem(i, m);
				stakeNodes.add(m);
			}
		}

		// Positions from before the reload may now point at different nodes, so any selection is
		// cleared.
		selectionManager.setSelectedPosition(-1);
	}
	
	@Override
	public void setInputView(CustomInputView inputView) {
		super.setInputView(inputView);
		
		bindInputView(R.id.editText_Offset, inputView);
	}
	
	@Override
	protected void deleteItem(int index) {
	}

	@Override
	protected void deleteItems(ArrayList<Integer> deleteIDs) {
	}

	@Override
	protected void shareItems() {
	}
	
	@Override
	protected void setupAdapter() {
		
		// Only the integral-space case is set here; otherwise the radio keeps its layout state,
		// which startCalculation reads as integral mark.
		if (RoadStakeoutConfig.getInstance().getMakeType() == MakeType.MAKE_TYPE_INTEGRAL_SPACE) {
			((RadioButton) rootView.findViewById(R.id.radio_button_integral_space)).setChecked(true);
		}
		
		CustomTextViewLayoutSelectEdit editText = (CustomTextViewLayoutSelectEdit) rootView.findViewById(R.id.editText_Interval);
		String[] designIntervalValueArray = {"0.2", "0.5", "1", "2", "5", "10", "20", "25", "50", "100", "200"};
		
		editText.addValueArray(designIntervalValueArray);
		
		setDistanceValue(R.id.editText_Interval, RoadStakeoutConfig.getInstance().getMileageInterval());
		setInputView(inputView);

		setClickListener(R.id.button_Calculate, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startCalculation();
			}
		});
		
		try {
			// The adapter is built once and reused if setupAdapter runs again; if building it
			// throws, the grid gets no adapter and no first calculation starts.
			if (null == selectionManager) {
				selectionManager = new StakeNodeAdapter(getContext(), this, stakeNodes);
			}	
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		
		gridView.setAdapter(selectionManager);
		
		startCalculation();
	}

	public void startCalculation() {
				
		// Example: with integral space checked and 5 entered, the config saves
		// MAKE_TYPE_INTEGRAL_SPACE and 5.0 before the thread starts, so the next setupAdapter
		// restores both.
		MakeType makeType = MakeType.MAKE_TYPE_INTEGRAL_MARK;
		if (((RadioButton) rootView.findViewById(R.id.radio_button_integral_space)).isChecked()) {
			makeType = MakeType.MAKE_TYPE_INTEGRAL_SPACE;
		}
		
		double dInterval = getDistanceValue(R.id.editText_Interval);
		RoadStakeoutConfig.getInstance().setMakeType(makeType);
		RoadStakeoutConfig.getInstance().setMileageInterval(dInterval);
		RoadStakeoutConfig.getInstance().save();
		
		final double interval = dInterval;
		final MakeType finalMakeType = makeType;
		// The listener calls come from this worker thread: onBatchModeChanged(true) first, then
		// onCancelled once designCalculate returns.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				if (batchListener != null)
				{
					batchListener.onBatchModeChanged(true);
				}
				
				roadDesign.designCalculate(finalMakeType, interval, 0.0);
						
				if (batchListener != null) {
					batchListener.onCancelled();
				}
			}
		}).start();
	}
	
	public void setRoadDesign(StakeRoadManager roadDesign) {
		this.roadDesign = roadDesign;
	}
	
	/**
	 * 加载内容
	 */
	@Override
	public void loadData() {
		// Returns early when called before the layout exists.
		if (rootView == null) {
			return;
		}
		
		reloadStakeNodes();
	}


	@Override
	public String getTitle() {
		return AppHelper.getStringById(R.string.title_road_node_list);
	}

	@Override
	public boolean isInputValid() {
		return true;
	}

	@Override
	public void onItemEdit() {
	}

	@Override
	public void addItem() {
	}

	@Override
	public void onUpdateView() {
	}

	@Override
	protected int getLayoutId() {
		return R.layout.layout_road_check_coordinate_list;	
	}

}
