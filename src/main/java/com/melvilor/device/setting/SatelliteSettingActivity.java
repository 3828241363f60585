package com.melvilor.device.setting;

import android.os.Bundle;
import android.view.View;

import com.alpha.surpro.R;
import com.melvilor.base.CommonBaseActivity;
import com.melvilor.base.widget.CustomCommandWaittingLayout;
import com.melvilor.base.widget.CustomTextViewLayoutSelect;
import com.melvilor.device.command.CommandItem;
import com.melvilor.device.command.DeviceCommand;
import com.melvilor.device.command.DeviceManager;
import com.melvilor.device.command.NtripCommandSender;

import app.survey.config.GnssConfig;
import app.survey.config.GnssOption;

import java.util.ArrayList;

/**
 * Chooses the satellite systems the receiver tracks, and the system mode where the receiver
 * offers one. The choice is sent as DeviceCommand.getGnssItems; the command set stores it.
 */
public class SatelliteSettingActivity extends CommonBaseActivity implements View.OnClickListener
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_satellite_setting);
		setTitleText(getString(R.string.command_function_set_used_sate));

		GnssConfig gnssConfig = DeviceManager.getInstance().gnssConfig;
		setCheckedById(R.id.checkBox_GPS, gnssConfig.gpsEnabled);
		setCheckedById(R.id.checkBox_GLN, gnssConfig.glonassEnabled);
		setCheckedById(R.id.checkBox_BD, gnssConfig.beidouEnabled);
		setCheckedById(R.id.checkBox_GAL, gnssConfig.galileoEnabled);
		setCheckedById(R.id.checkBox_SBAS, gnssConfig.sbasEnabled);
		setCheckedById(R.id.checkBox_QZSS, gnssConfig.qzssEnabled);
		setCheckedById(R.id.checkBox_IGNSS, gnssConfig.irnssEnabled);

		// The mode row is shown only when the receiver lists its own options.
		ArrayList<GnssOption> options = DeviceManager.getInstance().getGnssOptions();
		CustomTextViewLayoutSelect modeSelect = (CustomTextViewLayoutSelect) findViewById(R.id.layoutSelect_WorkMode);
		for (GnssOption option : options)
		{
			modeSelect.addLabelWithId(option.getName(), option.getValue());
		}
		modeSelect.selectById(gnssConfig.mode);
		modeSelect.setVisibility(options.size() > 0 ? View.VISIBLE : View.GONE);

		setClickListenerById(R.id.button_OK, this);
	}

	@Override
	public void onClick(View v)
	{
		if (v.getId() == R.id.button_OK)
		{
			sendGnssConfig();
		}
	}

	private void sendGnssConfig()
	{
		GnssConfig gnssConfig = new GnssConfig();
		gnssConfig.copyFrom(DeviceManager.getInstance().gnssConfig);
		gnssConfig.gpsEnabled = getCheckedById(R.id.checkBox_GPS);
		gnssConfig.glonassEnabled = getCheckedById(R.id.checkBox_GLN);
		gnssConfig.beidouEnabled = getCheckedById(R.id.checkBox_BD);
		gnssConfig.galileoEnabled = getCheckedById(R.id.checkBox_GAL);
		gnssConfig.sbasEnabled = getCheckedById(R.id.checkBox_SBAS);
		gnssConfig.qzssEnabled = getCheckedById(R.id.checkBox_QZSS);
		gnssConfig.irnssEnabled = getCheckedById(R.id.checkBox_IGNSS);
		if (getVisibilityById(R.id.layoutSelect_WorkMode) == View.VISIBLE)
		{
			gnssConfig.mode = ((CustomTextViewLayoutSelect) findViewById(R.id.layoutSelect_WorkMode)).getSelectedId();
		}

		ArrayList<CommandItem> commandItems = DeviceCommand.getInstance().getGnssItems(gnssConfig);
		if (null == commandItems || commandItems.isEmpty())
		{
			finish();
			return;
		}

		NtripCommandSender.getInstance().setCommands(commandItems);

		CustomCommandWaittingLayout layout = (CustomCommandWaittingLayout) findViewById(R.id.commandWaittingLayout);
		layout.setOnCommandListener(new CustomCommandWaittingLayout.CommandListener()
		{
			@Override
			public void onCommandFinished(boolean result)
			{
				// A failed send keeps the screen open so the choice can be sent again.
				if (result)
				{
					finish();
				}
			}

			@Override
			public void onCancel()
			{
			}
		});
		layout.start();
	}

	@Override
	public void finish()
	{
		CustomCommandWaittingLayout layout = (CustomCommandWaittingLayout) findViewById(R.id.commandWaittingLayout);
		// Leaving is blocked while the commands are being sent.
		if (layout.getVisibility() == View.VISIBLE)
		{
			return;
		}

		layout.setOnCommandListener(null);

		super.finish();
	}
}
