/*
 * Screen that switches the laser, triggers distance measurements through the device link and lists
 * the results. Every command is a "laser,N" string passed through addChecksum and ended with CRLF:
 * the checkbox sends 1 when checked and 2 when unchecked, OK sends 5, and finish sends 2.
 * Measurement events arrive in onEventMainThread and are packed into a message for resultHandler,
 * which adds a numbered row, hides the waiting indicator and sends "laser,2". When the checkbox is
 * ticked it then starts a thread that sends "laser,1" after two seconds, unless measuring was
 * cleared in the meantime.
 */
package com.melvilor.device.laser;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;

import com.alpha.surpro.R;
import com.melvilor.base.CommonEventBaseActivity;
import com.melvilor.base.StringSplitter;
import com.melvilor.base.TextUtil;
import com.melvilor.base.UnitType;
import com.melvilor.base.widget.CustomCheckButton;
import com.melvilor.base.widget.CustomTextViewListLayout;
import com.melvilor.device.command.DataLinkCommandSet;
import com.melvilor.device.command.DeviceLinkManager;
import com.melvilor.device.setting.DeviceSettings;
import com.melvilor.project.ProjectManager;

import app.event.MeasurementEvent;

public class LaserRangingActivity extends CommonEventBaseActivity implements View.OnClickListener
{

	private void initViews()
	{
		setClickListenerById(R.id.button_Clear, this);
		setClickListenerById(R.id.button_OK, this);
		
		CustomCheckButton checkButton_Laser= (CustomCheckButton) findViewById(R.id.checkButton_Laser);
		// The listener is attached after the initial state is set, and measuring stays false until
		// the user toggles the box.
		checkButton_Laser.setChecked(DeviceSettings.laserEnabled);
		checkButton_Laser.setOnCheckedChangeListener(new CustomCheckButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(Button buttonView, boolean isChecked) {
				// measuring mirrors the checkbox; the delayed re-send in resultHandler reads it,
				// and finish clears it.
				measuring = isChecked;
				
				// For example, checking the box builds "laser,1", adds the checksum, then appends
				// CRLF.
				DeviceLinkManager.getInstance().sendCommand(TextUtil.format2("%s\r\n", DataLinkCommandSet.addChecksum(TextUtil.format2("laser,%d", isChecked?1:2))));
			}
		});
	}
	
	/**
	 * Volatile because the delayed thread in resultHandler reads it off the UI thread.
	 */
	private volatile boolean measuring = false;
	
	private void startMeasure()
	{ 
		setWaitingVisible(true);
		// Nothing is awaited here; the waiting indicator is hidden when the measurement arrives in
		// resultHandler.
		DeviceLinkManager.getInstance().sendCommand(TextUtil.format2("%s\r\n", DataLinkCommandSet.addChecksum(TextUtil.format2("laser,%d", 5))));
	}

	@Override
	public void finish()
	{
		// "laser,2" turns the laser off, checked or not; clearing the flag afterwards makes any
		// pending delayed thread skip its "laser,1".
		DeviceLinkManager.getInstance().sendCommand(TextUtil.format2("%s\r\n", DataLinkCommandSet.addChecksum("laser,2")));
		measuring = false;
		super.finish();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_laser_ranging);
		
		initViews();
	}

	@Override
    public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_Clear:
		{
			CustomTextViewListLayout listResult = (CustomTextViewListLayout) findViewById(R.id.linearLayout_Result);

			// Row labels use the current count plus one, so numbering restarts at 1 after
			// clearing.
			listResult.clearValues();
		}
			break;
		case R.id.button_OK:
		{
			startMeasure();
		}
			break;

		default:
			break;
		}
    }

	/**
	 * Created with no Looper argument during activity construction, so messages are handled on the
	 * main thread and may touch views.
	 */
	Handler resultHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				{
                    String laserContent = msg.getData().getString("LaserValue");
                    final StringSplitter stringSplitter = new StringSplitter();
                    stringSplitter.split(laserContent, "\\|");
                    
                    final UnitType lengthUnit = ProjectManager.getInstance().getLengthUnit();
                    
					CustomTextViewListLayout listResult = (CustomTextViewListLayout) findViewById(R.id.linearLayout_Result);

					// The shown distance is the event value plus the split field at index 6, in
					// metres, then converted to the project unit; for example 12.30 plus 0.15
					// gives 12.45 m. New rows go to the top, so with two rows the next is labelled
					// with 3.
					listResult.insertTextView(0, TextUtil.format2("%s%d", getString(R.string.string_distance), listResult.getCount() + 1), TextUtil.formatDouble(lengthUnit.fromMeters(msg.getData().getDouble("Length")+stringSplitter.getDouble(6))) + lengthUnit.getSuffix());

					setWaitingVisible(false);
					
					// The laser is switched off after every reading, ticked or not.
					DeviceLinkManager.getInstance().sendCommand(TextUtil.format2("%s\r\n", DataLinkCommandSet.addChecksum("laser,2")));
					
					// The tick decides whether a thread starts; the thread itself checks
					// measuring, which the checkbox and finish update.
					if (((CustomCheckButton) findViewById(R.id.checkButton_Laser)).isChecked()) {
                        new Thread(new Runnable() {
                            
                            @Override
                            public void run() {
                                try {
                                    // An interrupted sleep is ignored and the check below still
                                    // runs.
                                    Thread.sleep(2000L);
                                }
                                catch (Exception e) {
                                }
                                
                                // If the box was unticked or the screen finished within the two
                                // seconds, "laser,1" is not sent.
                                if (measuring)
                                {
                                    DeviceLinkManager.getInstance().sendCommand(TextUtil.format2("%s\r\n", DataLinkCommandSet.addChecksum("laser,1")));
                                }
                            }
                        }).start();
                    }
					
				}
				break;
			default:
				break;
			}
		};
	};
	
	// 接收设备测量的距离
	public void onEventMainThread(MeasurementEvent event) {
		if (null == event) {
			return;
		}

		// what 1 is the only code resultHandler acts on.
		Message msg = new Message(); // 创建Message 对象

		msg.what = 1;

		Bundle bl = new Bundle();
		bl.putDouble("Length", event.getValue());
		bl.putString("LaserValue", event.getLabel());
		msg.setData(bl);
		if (null != resultHandler) {
			resultHandler.sendMessage(msg);
		}

		if (null != resultHandler) {
			resultHandler.sendEmptyMessage(6);
		}
	}
}
