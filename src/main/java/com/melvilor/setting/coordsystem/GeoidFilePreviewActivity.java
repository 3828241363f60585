/*
 * Shows the extent and grid spacing of one geoid file. onCreate reads the "FilePathName" extra and
 * calls startPreview, which shows the waiting overlay and loads the file on a new thread. The
 * thread posts 0 or 1 to previewHandler. Message 0 fills the value rows from the parsed header,
 * and message 1 shows a failure prompt. OK returns result 100, and Cancel closes without setting a
 * result.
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
import com.melvilor.coordconvert.CGeoidFileConvert;
import com.melvilor.coordconvert.tagGeoidHeader;
import com.melvilor.project.ProjectManager;

public class GeoidFilePreviewActivity extends CommonBaseActivity implements View.OnClickListener
{
	/**
	 * Filled by the worker thread and read by showPreviewValues only after message 0, so the
	 * header is parsed before it is shown.
	 */
	private CGeoidFileConvert	geoidConvert = new CGeoidFileConvert();

	@SuppressLint("HandlerLeak")
	private Handler previewHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
	    {
	        switch (msg.what)
	        {
	            case 0:
	            	showPreviewValues();
	            	
	    			setWaitingVisible(false);
	            	break;
	            case 1:
    				clearText(getString(R.string.toast_preview_failed));
	    			setWaitingVisible(false);
	            	break;
	            default:
	                break;
	        }
	        super.handleMessage(msg);
	    }};

	/**
	 * The rows are cleared first so a repeated call does not add duplicates.
	 */
	private void showPreviewValues()
	{
		AngleFormat angleFormat = ProjectManager.getInstance().getLatLonFormat();
		tagGeoidHeader tagGeoidHeader = this.geoidConvert.getHeader();
		
		CustomRowValueListLayout	rowValueLayout = (CustomRowValueListLayout) findViewById(R.id.valueListLayout_Value);
		rowValueLayout.setVisibility(View.VISIBLE);
		rowValueLayout.clearValues();
		// type 0: grid in plane coordinates, otherwise in latitude / longitude
		if (tagGeoidHeader.getCoordType() == 0)
		{
			// Plane extents and spacings are taken as meters and converted to the project length
			// unit before formatting.
			UnitType	unitType = ProjectManager.getInstance().getLengthUnit();
			rowValueLayout.addTextView(this.getString(R.string.string_min_north), TextUtil.formatDouble(unitType.fromMeters(tagGeoidHeader.getMinNorth())));
			rowValueLayout.addTextView(this.getString(R.string.string_max_north), TextUtil.formatDouble(unitType.fromMeters(tagGeoidHeader.getMaxNorth())));
			rowValueLayout.addTextView(this.getString(R.string.string_min_east), TextUtil.formatDouble(unitType.fromMeters(tagGeoidHeader.getMinEast())));
			rowValueLayout.addTextView(this.getString(R.string.string_max_east), TextUtil.formatDouble(unitType.fromMeters(tagGeoidHeader.getMaxEast())));
			rowValueLayout.addTextView(this.getString(R.string.string_spacing_north), TextUtil.formatDouble(unitType.fromMeters(tagGeoidHeader.getSpacingNorth())));
			rowValueLayout.addTextView(this.getString(R.string.string_spacing_east), TextUtil.formatDouble(unitType.fromMeters(tagGeoidHeader.getSpacingEast())));
		}
		else
		{
			// Latitude limits are formatted with north/south direction and longitude limits with
			// east/west; the two spacings use MODE_DEFAULT.
			rowValueLayout.addTextView(this.getString(R.string.string_min_latitude), angleFormat.formatDirected(tagGeoidHeader.getMinNorth(), AngleFormat.AXIS_NORTH_SOUTH));
			rowValueLayout.addTextView(this.getString(R.string.string_max_latitude), angleFormat.formatDirected(tagGeoidHeader.getMaxNorth(), AngleFormat.AXIS_NORTH_SOUTH));
			rowValueLayout.addTextView(this.getString(R.string.string_min_longitude), angleFormat.formatDirected(tagGeoidHeader.getMinEast(), AngleFormat.AXIS_EAST_WEST));
			rowValueLayout.addTextView(this.getString(R.string.string_max_longitude), angleFormat.formatDirected(tagGeoidHeader.getMaxEast(), AngleFormat.AXIS_EAST_WEST));
			rowValueLayout.addTextView(this.getString(R.string.string_spacing_latitude), angleFormat.formatDirected(tagGeoidHeader.getSpacingNorth(), AngleFormat.MODE_DEFAULT));
			rowValueLayout.addTextView(this.getString(R.string.string_spacing_longitude), angleFormat.formatDirected(tagGeoidHeader.getSpacingEast(), AngleFormat.MODE_DEFAULT));
		}
	}

	private void startPreview(final String filePathName)
	{
		// The load runs off the UI thread; only its success flag is sent back, and the handler
		// reads the header.
		new Thread(new Runnable()
		{
			public void run()
			{
				boolean bPreview = geoidConvert.loadFile(filePathName);
		        previewHandler.sendEmptyMessage(bPreview ? 0 : 1);
			}
		}).start();
		
		// The overlay is shown right after the thread starts; the handler hides it on either
		// outcome.
		setWaitingVisible(true);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.button_OK:
				// Result 100 marks a confirmed preview; Cancel leaves the default result.
				setResult(100);
				finish();
				break;

			case R.id.button_Cancel:
				finish();
				break;

			default:
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_import_preview);

		this.setClickListenerById(R.id.button_Cancel, this);
		this.setClickListenerById(R.id.button_OK, this);
		
		Intent intent = getIntent();
		startPreview(intent.getStringExtra("FilePathName"));
	}
}
