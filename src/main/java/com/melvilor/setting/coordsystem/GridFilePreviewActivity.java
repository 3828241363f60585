/*
 * Loads the grid file named by the "FilePathName" extra on a background thread and lists its
 * header extent and spacing. verifyGridFile starts the thread and shows the waiting indicator. The
 * thread posts a success or failure message to messageHandler, which fills the value list from
 * gridConverter's header and hides the indicator. The header is read only after loadFile has
 * succeeded. OK finishes with result 100, and Cancel finishes without setting a result.
 */
package com.melvilor.setting.coordsystem;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.alpha.surpro.R;
import com.melvilor.base.AngleFormat;
import com.melvilor.base.CommonBaseActivity;
import com.melvilor.base.TextUtil;
import com.melvilor.base.UnitType;
import com.melvilor.base.widget.CustomRowValueListLayout;
import com.melvilor.coordconvert.CGridFileConvert;
import com.melvilor.coordconvert.tagGridHeader;
import com.melvilor.project.ProjectManager;

public class GridFilePreviewActivity extends CommonBaseActivity implements View.OnClickListener
{
	private static final int MESSAGE_VERIFY_SUCCESS = 0;
	private static final int MESSAGE_VERIFY_FAILED = 1;

	/**
	 * Written by the worker thread in loadFile and read by the handler afterwards; the message is
	 * sent only after the load returns, so the read always follows the load.
	 */
	private CGridFileConvert gridConverter = new CGridFileConvert();
	
	@SuppressLint("HandlerLeak")
	private Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MESSAGE_VERIFY_SUCCESS:
				showGridHeader();
				GridFilePreviewActivity.this.setWaitingVisible(false);
				break;

			case MESSAGE_VERIFY_FAILED:
				clearText(getString(R.string.toast_preview_failed));
				GridFilePreviewActivity.this.setWaitingVisible(false);
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	private void showGridHeader() 
	{
		tagGridHeader gridHeader = this.gridConverter.getHeader();

		CustomRowValueListLayout rvListLayoutValue = (CustomRowValueListLayout) findViewById(R.id.valueListLayout_Value);
		rvListLayoutValue.setVisibility(View.VISIBLE);
		// Clearing first keeps repeated calls from adding the rows twice.
		rvListLayoutValue.clearValues();

		// type 0: planar grid, otherwise geographic grid in arc seconds
		if (gridHeader.getGridType() == 0) {
			// Planar values are held in meters and shown in the project length unit.
			UnitType unitTypeLength = ProjectManager.getInstance().getLengthUnit();
			rvListLayoutValue.addTextView(getString(R.string.string_min_north), TextUtil.formatDouble(unitTypeLength.fromMeters(gridHeader.getMinNorth())));
			rvListLayoutValue.addTextView(getString(R.string.string_max_north), TextUtil.formatDouble(unitTypeLength.fromMeters(gridHeader.getMaxNorth())));

			rvListLayoutValue.addTextView(getString(R.string.string_min_east), TextUtil.formatDouble(unitTypeLength.fromMeters(gridHeader.getMinEast())));
			rvListLayoutValue.addTextView(getString(R.string.string_max_east), TextUtil.formatDouble(unitTypeLength.fromMeters(gridHeader.getMaxEast())));
			
			rvListLayoutValue.addTextView(getString(R.string.string_spacing_north), TextUtil.formatDouble(unitTypeLength.fromMeters(gridHeader.getSpacingNorth())));
			rvListLayoutValue.addTextView(getString(R.string.string_spacing_east), 	TextUtil.formatDouble(unitTypeLength.fromMeters(gridHeader.getSpacingEast())));
		} else {
			AngleFormat angleFormat = ProjectManager.getInstance().getAngleFormat();
			// Geographic values are in arc seconds, so dividing by 3600 gives degrees: 180000
			// becomes 50.
			rvListLayoutValue.addTextView(getString(R.string.string_min_latitude), angleFormat.formatDirected(gridHeader.getMinNorth() / 3600.0d, AngleFormat.AXIS_NORTH_SOUTH));
			rvListLayoutValue.addTextView(getString(R.string.string_max_latitude), angleFormat.formatDirected(gridHeader.getMaxNorth() / 3600.0d, AngleFormat.AXIS_NORTH_SOUTH));

			rvListLayoutValue.addTextView(getString(R.string.string_min_longitude), angleFormat.formatDirected(gridHeader.getMinEast() / 3600.0d, AngleFormat.AXIS_EAST_WEST));
			rvListLayoutValue.addTextView(getString(R.string.string_max_longitude), angleFormat.formatDirected(gridHeader.getMaxEast() / 3600.0d, AngleFormat.AXIS_EAST_WEST));

			// Spacing uses MODE_DEFAULT instead of a north/south or east/west axis constant.
			rvListLayoutValue.addTextView(getString(R.string.string_spacing_latitude), angleFormat.formatDirected(gridHeader.getSpacingNorth() / 3600.0d, AngleFormat.MODE_DEFAULT));

			rvListLayoutValue.addTextView(getString(R.string.string_spacing_longitude), angleFormat.formatDirected(gridHeader.getSpacingEast() / 3600.0d, AngleFormat.MODE_DEFAULT));
		}

	}

	private void verifyGridFile(final String filePath) {
		new Thread(new Runnable()
		{
			@Override
			public void run() {
				// loadFile runs off the UI thread, and its boolean result decides which message is
				// sent.
				GridFilePreviewActivity.this.messageHandler.sendEmptyMessage(GridFilePreviewActivity.this.gridConverter.loadFile(filePath) ? MESSAGE_VERIFY_SUCCESS : MESSAGE_VERIFY_FAILED);
			}
		}).start();
		// The indicator stays up until the handler gets either message.
		setWaitingVisible(true);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_Cancel:
			finish();
			break;

		case R.id.button_OK:
			setResult(100);
			finish();
			break;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_import_preview);
		setClickListenerById(R.id.button_Cancel, this);
		setClickListenerById(R.id.button_OK, this);

		Intent intent = getIntent();
		String filePath = intent.getStringExtra("FilePathName");

		verifyGridFile(filePath);
	}
}
