/*
 * Runs a two-step IMU calibration. Start sends STEP1 and shows a disabled Next button. Status
 * events with code 96 are split on commas and shown as prompts. Stage value 2 enables Next, which
 * sends STEP2 and shows a disabled OK button. Stage value 4 enables OK, which closes the screen.
 */
package com.melvilor.device.setting;

import android.os.Bundle;
import android.view.View;

import com.alpha.surpro.R;
import com.melvilor.base.CommonEventBaseActivity;
import com.melvilor.base.StringSplitter;
import com.melvilor.device.command.DeviceLinkManager;

import app.event.IntStringEvent;

public class ImuCalibrationActivity_Alpha extends CommonEventBaseActivity implements View.OnClickListener
{
	
	private void bindClickListeners()
	{
		(findViewById(R.id.button_Start)).setOnClickListener(this);
		(findViewById(R.id.button_Next)).setOnClickListener(this);
		(findViewById(R.id.button_OK)).setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v)
	{
		switch(v.getId())
		{
		case R.id.button_Start:
			// Commands go over the device link as text ending in CR LF; each button hides itself
			// and shows the next one disabled until the device reports the matching stage.
			DeviceLinkManager.getInstance().sendCommand("A3,IMU,AT+CALIBRATE_MODE=STEP1\r\n");
			setVisibilityById( R.id.button_Start, View.GONE);
			setVisibilityById( R.id.button_Next, View.VISIBLE);
			setViewEnabled( R.id.button_Next, false);
			break;

		case R.id.button_Next:
			DeviceLinkManager.getInstance().sendCommand("A3,IMU,AT+CALIBRATE_MODE=STEP2\r\n");
			setVisibilityById( R.id.button_Next, View.GONE);
			setVisibilityById( R.id.button_OK, View.VISIBLE);
			setViewEnabled( R.id.button_OK, false);
			break;
		case R.id.button_OK:
			this.finish();
			break;

		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_imu_calibration);
		
		bindClickListeners();
	}

	public void onEventMainThread(IntStringEvent event)
	{
		if (null == event)
			return;
	
		// Only code 96 is handled. Field indexes start at 0: 1 is time, 2 and 3 temperature, 4 and
		// 5 standard deviation, 6 rotation angle, 8 stage number, 9 stage kind, 10 sample count,
		// 11 rotate flag, 12 failure reason and 13 status.
		if (event.getCode() == 96)
		{
			this.setTextById( R.id.textView_Prompt, event.getText());
			
			StringSplitter stringSplitter = new StringSplitter();
			stringSplitter.split(event.getText(), ",");
			
			this.setTextById( R.id.textView_Prompt1, "时间:" + stringSplitter.getString(1));
			
			this.setTextById( R.id.textView_Prompt2, String.format("温度:%s,%s", stringSplitter.getString(2), stringSplitter.getString(3)));
			
			this.setTextById( R.id.textView_Prompt3, String.format("标准差:%s,%s", stringSplitter.getString(4), stringSplitter.getString(5)));
			
			this.setTextById( R.id.textView_Prompt4, String.format("转动角度:%s", stringSplitter.getString(6)));
			
			String strPrompt = "";
			// Stage kind 0 to 4 chooses the prompt text. Kind 2 unlocks Next and kind 4 unlocks
			// OK, and any other value leaves the prompt empty.
			if (stringSplitter.getInt(9) == 0)
			{
				strPrompt = "温升判断阶段";
			}
			else if (stringSplitter.getInt(9) == 1)
			{
				strPrompt = "静态数据采集";
			}
			else if (stringSplitter.getInt(9) == 2)
			{
				this.setViewEnabled( R.id.button_Next, true);
				strPrompt = "静态数据采集完成，等待指令触发转台标定过程";
			}
			else if (stringSplitter.getInt(9) == 3)
			{
				strPrompt = "转台标定过程数据采集";
			}
			else if (stringSplitter.getInt(9) == 4)
			{
				this.setViewEnabled( R.id.button_OK, true);
				strPrompt = "转台数据采集完成";
			}
			
			this.setTextById( R.id.textView_Prompt5, String.format("阶段[%d]指示:%s", stringSplitter.getInt(8), strPrompt));
			
			// A rotate flag of 1 asks the user to turn the turntable 60 degrees; any other value
			// asks them to keep it still.
			this.setTextById( R.id.textView_Prompt6, String.format("样本数[%d],%s", stringSplitter.getInt(10), (stringSplitter.getInt(11) == 1)?"请转动转台60度":"请保持静止"));
			
			// A status of 1 shows the in-progress text. Any other status shows the failure text,
			// with reason codes 0 to 11 mapped to messages and an unknown code leaving the reason
			// empty.
			if (stringSplitter.getInt(13) == 1)
			{
				this.setTextById( R.id.textView_Prompt7, "标定中。。");
			}
			else if (stringSplitter.getInt(13) == 1)
			{
				this.setTextById( R.id.textView_Prompt7, "标定成功");
			}
			else
			{
				String strError = "";
				if (stringSplitter.getInt(12) == 0)
				{
					strError = "标定成功，无任何失败原因";
				}
				else if (stringSplitter.getInt(12) == 1)
				{
					strError = "标定结果核对不通过，判定为异常设备";
				}
				else if (stringSplitter.getInt(12) == 2)
				{
					strError = "参数存储失败";
				}
				else if (stringSplitter.getInt(12) == 3)
				{
					strError = "温升过大失败";
				}
				else if (stringSplitter.getInt(12) == 4)
				{
					strError = "数值计算错误";
				}
				else if (stringSplitter.getInt(12) == 5)
				{
					strError = "采集到异常数据";
				}
				else if (stringSplitter.getInt(12) == 6)
				{
					strError = "残差检测失败1";
				}
				else if (stringSplitter.getInt(12) == 7)
				{
					strError = "方差检测失败1";
				}
				else if (stringSplitter.getInt(12) == 8)
				{
					strError = "残差检测失败2";
				}
				else if (stringSplitter.getInt(12) == 9)
				{
					strError = "方差检测失败2";
				}
				else if (stringSplitter.getInt(12) == 10)
				{
					strError = "采集样本数量不足";
				}
				else if (stringSplitter.getInt(12) == 11)
				{
					strError = "标定过程超时";
				}
				
				this.setTextById( R.id.textView_Prompt7, String.format("标定失败--%s", strError));
			}

		}
	}
}
