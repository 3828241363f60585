package com.melvilor.survey.stakeout;

import android.os.Bundle;
import android.view.View;

import com.alpha.surpro.R;
import com.melvilor.base.CommonBaseActivity;
import com.melvilor.base.TextUtil;
import com.melvilor.base.widget.CustomTextViewLayoutSelect;

/**
 * Division of the active line in mountain stakeout: the number of segments, the segment lengths
 * ('|' separated slope distances, empty for equal segments) and a side line (0 none, 1 or 2 for
 * the two sides) at the side offset. OK rebuilds the stake nodes.
 */
public class MountainStakeSettingActivity extends CommonBaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_mountain_stake_setting);

		initViews();
	}

	private void initViews() {
		StakeoutController controller = StakeoutController.getInstance();

		setTextById(R.id.editText_SegmentCount, TextUtil.formatInt(controller.getSegmentCount()));
		setTextById(R.id.editText_SegmentRatios, controller.getSegmentRatios());

		CustomTextViewLayoutSelect selectSide = (CustomTextViewLayoutSelect) findViewById(R.id.viewLayoutSelect_Side);
		selectSide.addLabelWithId(getString(R.string.string_none), 0);
		selectSide.addLabelWithId(getString(R.string.string_left), 1);
		selectSide.addLabelWithId(getString(R.string.string_right), 2);
		selectSide.selectById(controller.getSide());

		setDistanceValue(R.id.editText_SideOffset, controller.getSideOffset());

		setClickListenerById(R.id.button_Cancel, this);
		setClickListenerById(R.id.button_OK, this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.button_OK) {
			StakeoutController controller = StakeoutController.getInstance();
			controller.setSegmentCount(getIntValueById(R.id.editText_SegmentCount));
			controller.setSegmentRatios(getTextById(R.id.editText_SegmentRatios));
			controller.setSide(((CustomTextViewLayoutSelect) findViewById(R.id.viewLayoutSelect_Side)).getSelectedId());
			controller.setSideOffset(getConvertedValueById(R.id.editText_SideOffset));
			controller.rebuildNodes();
		}

		finish();
	}
}
