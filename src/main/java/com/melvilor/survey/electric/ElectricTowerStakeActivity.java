/*
 * Builds the stake points around a tower center and starts staking them out. setupAdapter makes
 * towerParam either from a registered layout for the configured tower point or from saved defaults
 * plus the route's chainage and bisector angle. refreshTowerView copies towerParam into the two
 * headers and into towerPoints, which the grid adapter shows. Choosing another center or new
 * parameters returns through onActivityResult, which rebuilds the layout and stores it in
 * ElectricLineRegistry; the registry is written to file on finish. confirmSelection turns the
 * points into lines from the center and either opens the survey screen or returns a result.
 */
package com.melvilor.survey.electric;

import android.content.Intent;
import android.view.View;

import com.alpha.surpro.R;
import com.melvilor.base.CommonGridBaseActivity;
import com.melvilor.base.TextUtil;
import com.melvilor.base.UnitType;
import com.melvilor.base.custom.CoordPointListAdapter;
import com.melvilor.base.widget.CustomTextViewListLayout;
import com.melvilor.lineroadlib.tagPolylineItem;
import com.melvilor.project.ProjectManager;
import com.melvilor.project.config.ElectricLineStakeoutConfig;
import com.melvilor.software.settings.SystemConfig;
import com.melvilor.survey.MainPointSurveyActivity;
import com.melvilor.survey.WorkMode;

import app.cad.entity.PointEntity;

import java.util.ArrayList;

public class ElectricTowerStakeActivity extends CommonGridBaseActivity {
	
	/**
	 * Set from the ReturnToSurveyMain extra; when true, confirmSelection returns result 100
	 * instead of opening the survey screen.
	 */
	private boolean							returnToMain = false;
	/**
	 * Working layout; buildLayout is called again after each change of center or parameters.
	 */
	private ElectricStakeoutLayout 	towerParam = null;			//铁塔参数

	/**
	 * The grid adapter keeps this same list, so it is refilled in place and never replaced.
	 */
	private ArrayList<PointEntity> 			towerPoints = new ArrayList<PointEntity>();	

	/**
	 * The header shows the center name with the heading in parentheses, then N, E and H in project
	 * units, with N or E first by the display setting; x is north and y is east.
	 */
	private void refreshTowerView()
	{
		final UnitType unitType = ProjectManager.getInstance().getLengthUnit();

		CustomTextViewListLayout viewListLayoutTowerName = (CustomTextViewListLayout)findViewById(R.id.viewListLayoutTowerPoint);
		viewListLayoutTowerName.clearValues();
		PointEntity centerPoint = this.towerParam.getCenter();
		if (centerPoint != null)
		{
			viewListLayoutTowerName.setName(TextUtil.format2("%s(%.4f)", centerPoint.name, unitType.fromMeters(this.towerParam.getHeading())));
			if (SystemConfig.getInstance().isDisplayNorthFirst())
			{
				viewListLayoutTowerName.addLabelTextView(3, 
						TextUtil.format2("%s:%.4f", getString(R.string.string_n), unitType.fromMeters(centerPoint.x)),
						TextUtil.format2("%s:%.4f", getString(R.string.string_e), unitType.fromMeters(centerPoint.y)),
						TextUtil.format2("%s:%.4f", getString(R.string.string_h), unitType.fromMeters(centerPoint.z)),
						"");
			}
			else
			{
				viewListLayoutTowerName.addLabelTextView(3, 
						TextUtil.format2("%s:%.4f", getString(R.string.string_e), unitType.fromMeters(centerPoint.y)),
						TextUtil.format2("%s:%.4f", getString(R.string.string_n), unitType.fromMeters(centerPoint.x)),
						TextUtil.format2("%s:%.4f", getString(R.string.string_h), unitType.fromMeters(centerPoint.z)),
						"");
			}
		}
		else
		{
			viewListLayoutTowerName.setName("");
		}
		
		CustomTextViewListLayout viewListTowerParameter = (CustomTextViewListLayout)findViewById(R.id.viewListLayoutParameter);
		viewListTowerParameter.clearValues();		
		// hasMarks selects the eight-point mode label, otherwise the four-point one.
		viewListTowerParameter.setName(this.towerParam.hasMarks() ? getString(R.string.string_tower_calculate_mode_eight) : getString(R.string.string_tower_calculate_mode_four));
		viewListTowerParameter.addLabelTextView(2, 
				TextUtil.format2("%s:%.4f", getString(R.string.string_length), unitType.fromMeters(this.towerParam.getSpacing())),
				TextUtil.format2("%s:%.4f", getString(R.string.string_width), unitType.fromMeters(this.towerParam.getOffset())),			
				"",
				"");

		
		// 更新铁塔点列表
		this.towerPoints.clear();
		// Copies the layout points in layout order; confirmSelection relies on this order when it
		// maps the grid selection to a line.
		for (int i = 0; i < this.towerParam.getPointCount(); ++i)
		{
			PointEntity electricPoint = this.towerParam.getPoint(i);
			this.towerPoints.add(electricPoint);
		}
		
		selectionManager.notifyDataSetChanged();
	}

	@Override
	protected void setupAdapter() {
		
		// Builds the initial layout and binds the grid to towerPoints.
		this.returnToMain = getIntent().getBooleanExtra("ReturnToSurveyMain", false);

		CustomTextViewListLayout viewListLayoutTowerName = (CustomTextViewListLayout)findViewById(R.id.viewListLayoutTowerPoint);
		viewListLayoutTowerName.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ElectricTowerStakeActivity.this, ElectricLineActivity.class);
				intent.putExtra("SelectPoint", true);
				
				startActivityForResult(intent, R.id.viewListLayoutTowerPoint);	
			}
		});	
		viewListLayoutTowerName.clearValues();		
		
		//初始化
		PointEntity centerPoint = ElectricLineStakeoutConfig.getInstance().getTowerPoint();
		
		// A layout already registered for this center is copied and rebuilt as it is.
		ElectricStakeoutLayout towerLine = ElectricLineRegistry.getInstance().findLine(centerPoint);
		this.towerParam = new ElectricStakeoutLayout();
		if (towerLine != null)
		{
			this.towerParam.copyFrom(towerLine);
			this.towerParam.buildLayout();
		}
		else
		{
			this.towerParam.setSpacing(ElectricLineStakeoutConfig.getInstance().getOptionLength());
			this.towerParam.setOffset(ElectricLineStakeoutConfig.getInstance().getOptionWidth());
			// Calculate type 1 turns on marks, the eight-point mode.
			this.towerParam.setMarks(ElectricLineStakeoutConfig.getInstance().getCalculateType() == 1);
			
			// 检查中心点在当前路线上
			int nIndex = StakeoutDisplay.getInstance().indexOfPoint(centerPoint);
			if (nIndex >= 0)
			{
				this.towerParam.setCenter(centerPoint);
				this.towerParam.setHeading(StakeoutDisplay.getInstance().getChainageAt(nIndex));
				this.towerParam.setRotation(StakeoutDisplay.getInstance().getBisectorAngle(nIndex));
				this.towerParam.buildLayout();
			}
		}
		
		CustomTextViewListLayout viewListTowerParameter = (CustomTextViewListLayout)findViewById(R.id.viewListLayoutParameter);
		viewListTowerParameter.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ElectricTowerStakeActivity.this, TowerCalculateParamActivity.class);
				intent.putExtra("EightMode", towerParam.hasMarks());
				intent.putExtra("OALength", towerParam.getSpacing());
				intent.putExtra("Width", towerParam.getOffset());
				startActivityForResult(intent, R.id.viewListLayoutParameter);
			}
		});
		
		// The adapter is created only once.
		try {
			if (selectionManager == null) {
				selectionManager= new CoordPointListAdapter(this, this, towerPoints);
				selectionManager.setSelectionMode(false);
			}
		}
		catch (Exception e) {
			e.printStackTrace();
			return;
		}

		gridView.setAdapter(selectionManager);

		refreshTowerView();
	}
	
	@Override
	public void finish()
	{
		// The registry is written on every finish, so layout edits made here persist.
		ElectricLineRegistry.getInstance().saveToFile();
		
		super.finish();
	}

	@Override
    protected int getLayoutId() {
        return R.layout.activity_electric_tower_stakeout;
    }	
	
	public void onDataChanged()
	{

	}
	
	@Override
	protected void confirmSelection()
	{
		// The selection must exist before the stakeout lines are replaced.
		int nSelectIndex = selectionManager.getSelectedPosition();
		if (nSelectIndex < 0)
		{
			// "没有选择铁塔"
			clearTextById(R.string.string_tower_not_select);
			return;
		}
		
		// Earlier lines are cleared before the new set is added.
		ElectricLineStakeout.getInstance().clear();
		
		// 设置中心点
		PointEntity electricCenterPoint = this.towerParam.getCenter();
		ElectricLineStakeout.getInstance().setCurrentLine(electricCenterPoint);
		// 加载其他桩点
		for (int i = 0; i < this.towerParam.getPointCount(); ++i)
		{
			PointEntity stakeoutPoint = this.towerParam.getPoint(i);
			
			// Each line runs from the center to one layout point at mileage 0 and is named
			// center-point, e.g. T1-A for center T1 and point A.
			tagPolylineItem polyLineItem = new tagPolylineItem();
			polyLineItem.setMileage(0);
			polyLineItem.setStartName(this.towerParam.getCenter().name);
			polyLineItem.setEndName(stakeoutPoint.name);
			polyLineItem.setName(TextUtil.format2("%s-%s", polyLineItem.getStartName(), stakeoutPoint.name));
			polyLineItem.setStartNorth(electricCenterPoint.x);
			polyLineItem.setStartEast(electricCenterPoint.y);
			polyLineItem.setStartHeight(electricCenterPoint.z);
			polyLineItem.setEndNorth(stakeoutPoint.x);
			polyLineItem.setEndEast(stakeoutPoint.y);
			polyLineItem.setEndHeight(stakeoutPoint.z);
			ElectricLineStakeout.getInstance().add(polyLineItem);
			
		}
		
		// The grid index matches the line index because lines are added in the same order as
		// towerPoints.
		ElectricLineStakeout.getInstance().onLineSelected(nSelectIndex);
		
		StakeoutDisplay.getInstance().clearStakeResult();
		
		// Saving the center lets the next session reopen the same tower.
		ElectricLineStakeoutConfig.getInstance().setTowerPoint(electricCenterPoint);
		ElectricLineStakeoutConfig.getInstance().save();

		
		if (!returnToMain)
		{
			// 放样
			Intent intent = new Intent(this, MainPointSurveyActivity.class);				
			intent.putExtra("SurveyWordModeId", WorkMode.WORK_MODE_STAKEOUT_TOWER.getCode());
			startActivity(intent);
		}
		else
		{
			// Result code 100 tells the caller that a tower was selected.
			setResult(100);
		}
		
		finish();
	}	
	
	@Override
	public void onItemClicked(int position) {
		if (selectionManager.isSelectionMode()) {
			selectionManager.toggleSelection(position);
		} else {
			selectionManager.setSelectedPosition(position);
		}		
	}
	
	public void onRefresh()
	{

	}	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only result code 998 carries a choice; other results are ignored.
		if (resultCode == 998) {
			if (null == data)
			{
				return;
			}
			
			if (R.id.viewListLayoutTowerPoint == requestCode)
			{
				// Position indexes the route points; a missing extra gives -1.
				int nIndex = data.getIntExtra("Position", -1);
				PointEntity centerPoint = StakeoutDisplay.getInstance().getPoint(nIndex);
				
				// A registered layout for the new center is reused; otherwise only the center
				// changes and the current spacing and offset are kept. Heading and rotation are
				// always read again from the route.
				ElectricStakeoutLayout towerLine = ElectricLineRegistry.getInstance().findLine(centerPoint);
				if (towerLine != null)
				{
					this.towerParam.copyFrom(towerLine);
				}
				else
				{
					this.towerParam.setCenter(centerPoint);
				}
				double dHeading = StakeoutDisplay.getInstance().getChainageAt(nIndex);
				this.towerParam.setHeading(dHeading);
				double dRotation = StakeoutDisplay.getInstance().getBisectorAngle(nIndex);
				this.towerParam.setRotation(dRotation);
				
				this.towerParam.buildLayout();
				
				// The rebuilt layout is stored in the registry, and finish() writes it to file.
				ElectricLineRegistry.getInstance().updateLine(this.towerParam);
				
				refreshTowerView();
			}
			else if (R.id.viewListLayoutParameter == requestCode)
			{
				// Defaults when extras are missing are four-point mode, length 50.0 and width 0.0.
				// The values are also saved to the config, so a tower with no registered layout
				// starts from them.
				this.towerParam.setMarks(data.getBooleanExtra("EightMode", false));
				this.towerParam.setSpacing(data.getDoubleExtra("OALength", 50.0));
				this.towerParam.setOffset(data.getDoubleExtra("Width", 0.0));
				
				ElectricLineRegistry.getInstance().updateLine(this.towerParam);
				
				ElectricLineStakeoutConfig.getInstance().setCalculateType(this.towerParam.hasMarks() ? 1 : 0);
				ElectricLineStakeoutConfig.getInstance().setOptionLength(this.towerParam.getSpacing());
				ElectricLineStakeoutConfig.getInstance().setOptionWidth(this.towerParam.getOffset());
				ElectricLineStakeoutConfig.getInstance().save();

				this.towerParam.buildLayout();
				
				refreshTowerView();
			}

		}
	}	
	
	/**
	 * Adding, deleting, batch, import, export, share and open are not supported on this screen.
	 */
	@Override
	protected void onAddItem() {}

	@Override
	protected void deleteItem(int position) {}
	
	@Override
	protected void deleteItems(ArrayList<Integer> indices) {}
	
	@Override
	protected void toggleBatchMode() {}
	
	@Override
	protected void importItems() {}
	
	@Override
	protected void exportItems() {}
	
	@Override
	protected void shareItems() {}
	
	@Override
	public void openItem(int i) {}	
}
