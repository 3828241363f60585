/*
 * Sets the offset for the next row in mountain stakeout inside a window sized like a dialog. The
 * offset is entered as a magnitude with a left or right side, persisted as "Offset" in the
 * "MountainConfig" preferences, and added to StakeoutController's current offset. A right-side
 * click on the offset label switches the controller to line mode, zeroes the stored offset and
 * closes. adjustWindowSize widens the window and keeps the original attributes, which onDestroy
 * restores.
 */
package com.melvilor.survey.stakeout;

import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import com.alpha.surpro.R;
import com.melvilor.base.AppHelper;
import com.melvilor.base.CommonBaseActivity;
import com.melvilor.base.TextUtil;
import com.melvilor.base.UnitType;
import com.melvilor.base.widget.CustomEditTextLayout;
import com.melvilor.base.widget.CustomLabelLayout;
import com.melvilor.project.ProjectManager;

public class MountainStakeNextRowActivity extends CommonBaseActivity implements View.OnClickListener {

	/**
	 * This holds a copy of the window attributes taken before resizing. It stays null until
	 * adjustWindowSize runs.
	 */
	private WindowManager.LayoutParams originalWindowParams = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_mountain_stake_next_row);
		
		initViews();
	}
	
	
	private void initViews() {
		((CustomLabelLayout)findViewById(R.id.labelLayout_Offset)).setOnRightClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				StakeoutController.getInstance().setLineMode(true);
				
				SharedPreferences settings = AppHelper.currentActivity.getApplication().getSharedPreferences("MountainConfig", MODE_PRIVATE);
				SharedPreferences.Editor ed = settings.edit();
				ed.putFloat("Offset", 0.0f);
				ed.commit();
				
				finish();
			}
		});
		
		SharedPreferences mySharedPreferences = AppHelper.currentActivity.getApplication().getSharedPreferences("MountainConfig", MODE_PRIVATE);   		
		// The stored offset is signed; its sign picks the side radio button when the controller
		// has no offset line.
		double dStoreOffset = mySharedPreferences.getFloat("Offset", 0.0f);
				
		
		if (StakeoutController.getInstance().hasOffsetLine())
		{
			CheckBox checkButton =(CheckBox)findViewById(R.id.checkButton_Multiple);
			checkButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					setVisibilityById(R.id.linearLayout_Param, isChecked ? View.VISIBLE : View.GONE);
				}
			});
			checkButton.setVisibility(View.VISIBLE);
			checkButton.setChecked(true);
			
			UnitType unitOffset = ProjectManager.getInstance().getLengthUnit();
			// The current controller offset is shown as "+magnitude" converted to the project's
			// length unit; a positive offset selects right, and zero or negative selects left.
			setTextById(R.id.textView_Add, "+" + TextUtil.formatDouble(unitOffset.fromMeters(Math.abs(StakeoutController.getInstance().getOffset()))) + unitOffset.getSuffix());
			
			if (StakeoutController.getInstance().getOffset() > 0.0)
			{
				setCheckedById(R.id.radio_button_right, true);
            }
			else
			{
				setCheckedById(R.id.radio_button_left, true);
			}
			
			if (Math.abs(dStoreOffset) < 0.0001)
			{
				// With nothing stored, the controller's own offset prefills the field.
				dStoreOffset = StakeoutController.getInstance().getOffset();
			}
		}
		else
		{
			if (dStoreOffset > 0.0)
			{
				setCheckedById(R.id.radio_button_right, true);
            }
			else
			{
				setCheckedById(R.id.radio_button_left, true);
			}
		}
		
		// Offsets within 0.0001 of zero leave the field empty.
		if (Math.abs(dStoreOffset) > 0.0001)
		{
			setDistanceValue(R.id.editText_Offset, Math.abs(dStoreOffset));
		}
		
		setClickListenerById(R.id.button_Cancel, MountainStakeNextRowActivity.this);
		setClickListenerById(R.id.button_OK, MountainStakeNextRowActivity.this);
		
		adjustWindowSize();
	}

	   private void  adjustWindowSize() {
		   // 获取屏幕尺寸
		   Display display = getWindowManager().getDefaultDisplay();
		   Point size = new Point();
		   display.getSize(size);
	
		    // 获取 Window 的布局参数，并保存原始参数以便销毁时恢复
		   WindowManager.LayoutParams params = getWindow().getAttributes();
		   originalWindowParams = new WindowManager.LayoutParams();
		   originalWindowParams.copyFrom(params);
		   
		    // 设置新的宽度
		    params.width = (int) (size.x * 0.95);
		    params.dimAmount = 0.2f; // 设置变暗程度
		    getWindow().setAttributes(params);
		}
	@Override
	protected void onDestroy() {
	    super.onDestroy();
	    if (originalWindowParams != null) {
	        getWindow().setAttributes(originalWindowParams);
	    }
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_OK:
			{
				double dOffset = ((CustomEditTextLayout)findViewById(R.id.editText_Offset)).getDoubleValue();
				
				RadioButton radioButtonLeft = (RadioButton)findViewById(R.id.radio_button_left);
				if (radioButtonLeft.isChecked())
				{
					dOffset *= -1.0;
				}
				
				SharedPreferences mySharedPreferences = AppHelper.currentActivity.getApplication().getSharedPreferences("MountainConfig", MODE_PRIVATE);   		
				SharedPreferences.Editor ed = mySharedPreferences.edit();
				// Only the entered step is stored, not the resulting total offset.
				ed.putFloat("Offset", (float)dOffset);
				ed.commit();

				// The chosen side signs both the step and the existing magnitude. With a current
				// offset of -3 and 2 entered on the left, the result is -2 + 3 × -1 = -5; on the
				// right it is 2 + 3 = 5.
				StakeoutController.getInstance().setOffset(dOffset + Math.abs(StakeoutController.getInstance().getOffset()) * (radioButtonLeft.isChecked()?-1:1));
				
				finish();
			}
			break;
		case R.id.button_Cancel:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public boolean isStandaloneMode() {
		return true;
	}
}
