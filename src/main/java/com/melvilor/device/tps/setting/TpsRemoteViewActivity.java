/*
 * Opens a network link to a remote stakeout server and shows the angles and stakeout offsets it
 * streams back. The host, port and two more fields come from the "DataContent" extra, split on
 * colons. Incoming bytes are collected in a ByteQueue and cut into lines, and parseData turns each
 * line into screen updates. Connection status callbacks go through a handler to update the state
 * text and the login button. Closing the screen closes the link.
 */
package com.melvilor.device.tps.setting;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;

import com.alpha.surpro.R;
import com.melvilor.base.AngleFormat;
import com.melvilor.base.ByteQueue;
import com.melvilor.base.CommonBaseActivity;
import com.melvilor.base.StringSplitter;
import com.melvilor.base.TextUtil;
import com.melvilor.base.UnitType;
import com.melvilor.project.ProjectManager;
import com.melvilor.software.SoftwareAuthorization;
import com.melvilor.survey.StakeoutAlarmManager;

import app.device.link.ConnectListener;
import app.device.link.DataListener;
import app.device.link.NtripClientLink;
import survey.geometry.AngleMode;

public class TpsRemoteViewActivity extends CommonBaseActivity {

	/**
	 * Opened in onCreate and again from the login button, and closed in finish.
	 */
	private NtripClientLink client = new NtripClientLink();

	private ByteQueue packetParser = new ByteQueue();

	/**
	 * Status callbacks only send message 0. The handler then reads isConnected to set the state
	 * text and shows the login button only while disconnected.
	 */
	private Handler messageHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				setTextById(R.id.textViewState, client.isConnected() ? getString(R.string.string_prompt_connect_success) : getString(R.string.string_prompt_connect_failed));
				setVisibilityById(R.id.button_Login, client.isConnected() ? View.GONE : View.VISIBLE);
				setViewEnabled(R.id.button_Login, true);
				break;

			default:
				break;
			}
		}
	};

	private void parseData(String strData) {
		if (strData == null || strData.isEmpty()) {
			return;
		}

		StringSplitter stringSplitter = new StringSplitter();
		stringSplitter.split(strData, ",");

		if (stringSplitter.getString(0).equals("@TPANGLE")) {
			// Fields are 1 horizontal angle, 2 vertical angle and 3 angle mode code. In horizontal
			// mode 90 is subtracted from the vertical angle, so 95 is shown as 5.
			AngleMode angleMode = AngleMode.fromCode(stringSplitter.getInt(3));
			double hAngle = stringSplitter.getDouble(1);
			double vAngle = stringSplitter.getDouble(2);
			if (angleMode == AngleMode.TYPE_HORIZONTAL) {
				vAngle -= 90.0;
			}

			AngleFormat angleFormat = ProjectManager.getInstance().getAngleFormat();
			setTextById(R.id.textView_h_angle, TextUtil.format2("HA:%s", angleFormat.formatSigned(hAngle, AngleFormat.MODE_DEFAULT, 1, true)));
			setTextById(R.id.textView_v_angle, TextUtil.format2("VA:%s", angleFormat.formatSigned(vAngle, AngleFormat.MODE_DEFAULT, 1, true)));
		} else if (stringSplitter.getString(0).equals("@TPSTAKE")) { // 返回数据
			UnitType lengthUnit = ProjectManager.getInstance().getLengthUnit();
			setTextById(R.id.textView_Target, TextUtil.format2("%s:%s", getString(R.string.string_display_bar_target), stringSplitter.getString(1)));

			// The distance is the planar length of fields 2 and 3. For example, dx 3 and dy −4
			// give 5.
			double d = Math.sqrt(stringSplitter.getDouble(2) * stringSplitter.getDouble(2) + stringSplitter.getDouble(3) * stringSplitter.getDouble(3));
			setTextById(R.id.textView_Distance, TextUtil.format2("%s:%s", getString(R.string.string_display_bar_distance), TextUtil.formatDouble(lengthUnit.fromMeters(d))));

			// 闹铃
			StakeoutAlarmManager.getInstance().alertDefault(10);

			double dx = stringSplitter.getDouble(2);
			ImageView imageViewX = (ImageView) findViewById(R.id.img_direction_north);
			// The sign picks the arrow and the label, and the magnitude is shown. Zero counts as
			// forward, right or fill, so dx 3 shows forward 3 and dy −4 shows left 4.
			if (dx >= 0) {
				imageViewX.setImageResource(R.drawable.icon_to_front);
				setTextById(R.id.text_des_titleX, getString(R.string.string_display_bar_forward));
			} else {
				imageViewX.setImageResource(R.drawable.icon_to_back);
				setTextById(R.id.text_des_titleX, getString(R.string.string_display_bar_backward));
			}
			setTextById(R.id.text_des_deltaX, TextUtil.format2("%s%s", TextUtil.formatDouble(lengthUnit.fromMeters(Math.abs(dx))), lengthUnit.getSuffix()));

			double dy = stringSplitter.getDouble(3);
			ImageView imageViewY = (ImageView) findViewById(R.id.img_direction_east);
			if (dy >= 0) {
				imageViewY.setImageResource(R.drawable.icon_to_right);
				setTextById(R.id.text_des_titleY, getString(R.string.string_display_bar_right));
			} else {
				imageViewY.setImageResource(R.drawable.icon_to_left);
				setTextById(R.id.text_des_titleY, getString(R.string.string_display_bar_left));
			}
			setTextById(R.id.text_des_deltaY, TextUtil.format2("%s%s", TextUtil.formatDouble(lengthUnit.fromMeters(Math.abs(dy))), lengthUnit.getSuffix()));

			double dh = stringSplitter.getDouble(4);
			ImageView imageViewH = (ImageView) findViewById(R.id.img_direction_height);
			if (dh >= 0) {
				imageViewH.setImageResource(R.drawable.icon_to_fill);
				setTextById(R.id.text_des_titleH, getString(R.string.string_display_bar_to_fill));
			} else {
				imageViewH.setImageResource(R.drawable.icon_to_cut);
				setTextById(R.id.text_des_titleH, getString(R.string.string_display_bar_to_cut));
			}
			setTextById(R.id.text_des_deltaH, TextUtil.format2("%s%s", TextUtil.formatDouble(lengthUnit.fromMeters(Math.abs(dh))), lengthUnit.getSuffix()));

			DrawTpsRemoteView drawTpsRemoteView = (DrawTpsRemoteView) findViewById(R.id.drawTpsRemoteView);
			// Passes fields 5, 6, 8 and 9 with dx and dy to the drawing view.
			drawTpsRemoteView.setAngles(stringSplitter.getDouble(5), stringSplitter.getDouble(6), stringSplitter.getDouble(8), stringSplitter.getDouble(9), stringSplitter.getDouble(2),
					stringSplitter.getDouble(3));
		}
	}

	@Override
	public void finish() {

		client.close();

		super.finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_tps_remote_view);

		String strRemoteConfig = this.getIntent().getStringExtra("DataContent");
		StringSplitter strConfig = new StringSplitter();
		strConfig.split(strRemoteConfig, ":");

		String strServerIp = strConfig.getString(0);
		int nPort = strConfig.getInt(1);

		// If the config has no host, a fixed default host and port are used.
		if (strServerIp.isEmpty()) {
			strServerIp = "tps.server.example";
			nPort = 4070;
		}

		// The source string is host:port:field2:serial prefix:field3.
		client.setSource(TextUtil.format2("%s:%d:%s:%s:%s", strServerIp, nPort, strConfig.getString(2), SoftwareAuthorization.getInstance().getSerialPrefix(), strConfig.getString(3)));
		client.setStatusListener(new ConnectListener() {
			@Override
			public void onResult(boolean success) {
				messageHandler.sendEmptyMessage(0);
			}

			@Override
			public void onConnectionLost() {
				messageHandler.sendEmptyMessage(0);
			}
		});

		client.open();
		setTextById(R.id.textViewState, "");
		// The login button stays disabled until a status callback sends message 0 to re-enable it.
		setViewEnabled(R.id.button_Login, false);

		client.setDataConsumer(new DataListener() {
			@Override
			public void onData(int nLength, byte[] byteBuffer) {
				packetParser.append(byteBuffer, nLength);

				String strData = null;
				// Reads lines until readLine returns null, so every line in one chunk is parsed in
				// order.
				while ((strData = packetParser.readLine(false)) != null) {
					parseData(strData);
				}
			}
		});

		setClickListenerById(R.id.button_Login, new OnClickListener() {
			@Override
			public void onClick(View v) {
				setTextById(R.id.textViewState, "");
				setViewEnabled(R.id.button_Login, false);
				client.open();
			}
		});

	}
}
