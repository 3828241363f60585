/*
 * Builds the basic receiver settings page and turns the user's edits into an ordered list of
 * device commands. initSettingViews fills the solution-type, GGA-rate and INS-rate selectors, the
 * aRTK check box, and the TTS, Wi-Fi and UGypsophila controls. Their values come from the
 * DeviceManager, DeviceLinkManager and SystemConfig singletons, and the active DeviceCommand
 * command type decides the labels and visibility. buildCommandList later reads the same views back
 * through rootView and compares them with stored state. It saves changed rates to SystemConfig and
 * emits CommandItem entries whose text, expected reply, retries and timeout depend on the command
 * type, so the views must exist before it is called.
 */
package com.melvilor.device.setting;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SeekBar;

import androidx.annotation.Nullable;

import com.alpha.surpro.R;
import com.melvilor.base.AppHelper;
import com.melvilor.base.CommonV4Fragment;
import com.melvilor.base.TextUtil;
import com.melvilor.base.widget.CustomCheckButton;
import com.melvilor.base.widget.CustomTextViewLayoutSelect;
import com.melvilor.device.command.DataLinkCommandSet;
import com.melvilor.device.command.CommandItem;
import com.melvilor.device.command.DeviceCommand;
import com.melvilor.device.command.CommandType;
import com.melvilor.device.command.DeviceLinkManager;
import com.melvilor.device.command.DeviceManager;
import com.melvilor.software.settings.SensorMode;
import com.melvilor.software.settings.SystemConfig;

import app.survey.config.ContinuousRtkType;
import app.survey.config.TiltMode;
import app.survey.config.WorkMode;

import java.util.ArrayList;

public class DeviceSettingBasicInfoFragment extends CommonV4Fragment
{
	
	@Nullable
	@Override
	public View onCreateView(
			LayoutInflater inflater, 
			@Nullable
			ViewGroup container, 
			Bundle savedInstanceState) 
	{
		// Returning the cached view keeps initSettingViews from running again, which would append
		// every selector label a second time.
		if(rootView != null)
		{
			return rootView;
		}
		
		// attachToRoot is false because the fragment framework adds the returned view to the
		// container itself.
		this.rootView = inflater.inflate(R.layout.layout_device_setting_basic_info, container, false);
		
		initSettingViews();
		
		return rootView;
	}
	
	/**
	 * Nothing to load here; initSettingViews reads all values directly from the singletons.
	 */
	@Override
	public void loadData()
	{
	}
	
	@Override
	public String getTitle()
	{
		return AppHelper.getStringById(R.string.title_basic_setting);
	}
	
	/**
	 * Replies are ignored at this level; the Alpha subclass overrides this to update its
	 * selectors.
	 */
	public void onCommandResponse(String strResponse)
	{
	}
		
	@Override
	public boolean isInputValid()
	{
		// Always true; every input is a fixed-choice selector, a check box or a seek bar.
		return true;
	}
			
	public void onSettingsChanged()
	{
	}
	
	public boolean hasUnsavedChanges()
	{
		// Always false; edits are detected only inside buildCommandList by comparing views with
		// stored state.
		return false;
	}
	
	/**
	 * Must run once per inflated view, because labels are appended to the selectors rather than
	 * replaced.
	 */
	private void initSettingViews()
	{
		CustomTextViewLayoutSelect solutionTypeLayoutSelect = (CustomTextViewLayoutSelect) rootView.findViewById(R.id.layoutSelect_SolutionType);
		// Defaults to shown; only a negative RTK quality on TERSUS, or the fallback branch, hides
		// the selector.
		boolean bIsShowSolution = true;
		if (DeviceCommand.getInstance().getCommandType() == CommandType.TYPE_COMMAND_COMNAV)
		{
			// COMNAV ids are 1 for strict and 0 for normal, preselected from DeviceLinkManager's
			// arithmetic type.
			solutionTypeLayoutSelect.addLabelWithId(AppHelper.getStringById(R.string.string_solution_type_strict), 1);
			solutionTypeLayoutSelect.addLabelWithId(AppHelper.getStringById(R.string.string_solution_type_normal), 0);
			solutionTypeLayoutSelect.selectById(DeviceLinkManager.getInstance().getArithmeticType());
		}
		else if (DeviceCommand.getInstance().getCommandType() == CommandType.TYPE_COMMAND_TERSUS)
		{
			// TERSUS ids 0 to 2 are sent verbatim as the rtkqual argument in buildCommandList.
			solutionTypeLayoutSelect.addLabelWithId(AppHelper.getStringById(R.string.string_solution_type_rapid_fix), 0);
			solutionTypeLayoutSelect.addLabelWithId(AppHelper.getStringById(R.string.string_solution_type_extreme_reliable), 1);
			solutionTypeLayoutSelect.addLabelWithId(AppHelper.getStringById(R.string.string_solution_type_balance), 2);
			solutionTypeLayoutSelect.selectById(DeviceManager.getInstance().getRtkQuality());
			
			// A negative RTK quality hides the selector, and buildCommandList then sends no
			// rtkqual command either.
			if (DeviceManager.getInstance().getRtkQuality() >= 0)
			{
				bIsShowSolution = true;
			}
			else
			{
				bIsShowSolution = false;
			}
		}
		else
		{
			// Other command types get a single normal entry, but the selector stays hidden, so
			// buildCommandList never reads it.
			solutionTypeLayoutSelect.addLabelWithId(AppHelper.getStringById(R.string.string_solution_type_normal), 0);
			bIsShowSolution = false;
		}
		
		solutionTypeLayoutSelect.setVisibility(bIsShowSolution ? View.VISIBLE : View.GONE);
		
		CustomTextViewLayoutSelect ecSelectGGA = (CustomTextViewLayoutSelect) rootView.findViewById(R.id.editText_GGAFrequency);
		// GGA ids are output periods in milliseconds, not rates: 1HZ is 1000 and 5HZ is 200.
		// buildCommandList divides by 1000.0 to get seconds, so 200 becomes 0.2.
		ecSelectGGA.addLabelWithId("1HZ", 1000);
		ecSelectGGA.setVisibility(View.VISIBLE);
		ecSelectGGA.addLabelWithId("2HZ", 500);
		ecSelectGGA.addLabelWithId("5HZ", 200);
		if (DeviceCommand.getInstance().getCommandType() == CommandType.TYPE_COMMAND_HI_TARGET
				|| DeviceCommand.getInstance().getCommandType() == CommandType.TYPE_COMMAND_TX
				|| DeviceCommand.getInstance().getCommandType() == CommandType.TYPE_COMMAND_GOOD_SURVEY
		)
		{
			// The 10HZ entry (100 ms) is offered only for HI_TARGET, TX and GOOD_SURVEY; TX also
			// gets 20HZ (50 ms) below.
			ecSelectGGA.addLabelWithId("10HZ", 100);
		}
		
		if (DeviceCommand.getInstance().getCommandType() == CommandType.TYPE_COMMAND_TX)
		{
			ecSelectGGA.addLabelWithId("20HZ", 50);
		}
		// Preselects the stored period, so an untouched selector produces no GGA rate command
		// later.
		ecSelectGGA.selectById(SystemConfig.getInstance().getGgaFrequency());
		
		// The selector is hidden only when GGA output is off and the command type is none of the
		// six listed; those six keep it even with output disabled.
		if (!DeviceManager.getInstance().isGgaOutputEnabled() && DeviceCommand.getInstance().getCommandType() != CommandType.TYPE_COMMAND_TX
				&& DeviceCommand.getInstance().getCommandType() != CommandType.TYPE_COMMAND_HI_TARGET
				&& DeviceCommand.getInstance().getCommandType() != CommandType.TYPE_COMMAND_ALLYNAV
				&& DeviceCommand.getInstance().getCommandType() != CommandType.TYPE_COMMAND_COMNAV
				&& DeviceCommand.getInstance().getCommandType() != CommandType.TYPE_COMMAND_GOOD_SURVEY
				&& DeviceCommand.getInstance().getCommandType() != CommandType.TYPE_COMMAND_GOOD_SURVEY_K6
		)
		{
			ecSelectGGA.setVisibility(View.GONE);
		}
		
		CustomTextViewLayoutSelect ecSelectINS = (CustomTextViewLayoutSelect) rootView.findViewById(R.id.editText_InsFrequency);
		// INS ids are rates in Hz, unlike the GGA periods; buildCommandList takes 1.0 / id, so 5
		// becomes a 0.2 s period.
		ecSelectINS.addLabelWithId("1HZ", 1);
		ecSelectINS.addLabelWithId("5HZ", 5);
		if (DeviceCommand.getInstance().getCommandType() == CommandType.TYPE_COMMAND_TX
				|| DeviceCommand.getInstance().getCommandType() == CommandType.TYPE_COMMAND_GOOD_SURVEY
		)
		{
			ecSelectINS.addLabelWithId("10HZ", 10);
		}
		ecSelectINS.selectById(SystemConfig.getInstance().getInsFrequency());

		// The INS selector is only switched to visible here: in tilt-survey mode on a command type
		// outside the excluded list. Otherwise it keeps the layout's visibility.
		if(DeviceManager.getInstance().getTiltMode() == TiltMode.TiltSurvey
				&& DeviceCommand.getInstance().getCommandType() != CommandType.TYPE_COMMAND_SOUTH_SIC_INS
				&& DeviceCommand.getInstance().getCommandType() != CommandType.TYPE_COMMAND_TERSUS
				&& DeviceCommand.getInstance().getCommandType() != CommandType.TYPE_COMMAND_HI_TARGET
				&& DeviceCommand.getInstance().getCommandType() != CommandType.TYPE_COMMAND_ALLYNAV
				&& DeviceCommand.getInstance().getCommandType() != CommandType.TYPE_COMMAND_GOOD_SURVEY
				&& DeviceCommand.getInstance().getCommandType() != CommandType.TYPE_COMMAND_GOOD_SURVEY_K6
		)
		{
			ecSelectINS.setVisibility(View.VISIBLE);
		}

		if (DeviceCommand.getInstance().getCommandType() == CommandType.TYPE_COMMAND_TX)
		{
			// The UGypsophila box is loaded only for TX, matching the only branch of
			// buildCommandList that reads it.
			setCheckedValue(R.id.checkBox_UGypsophila, SystemConfig.getInstance().isEnableUGypsophila());
		}

		// 支持固定解的终端显示aRtkSet
		if (DeviceManager.getInstance().rtkConfig.role == WorkMode.Rover && DeviceManager.getInstance().getContinuousRtkType().getCode() >= ContinuousRtkType.TYPE_CONT_RTK_ARTK.getCode())
		{
			// Reached only for a rover whose continuous-RTK type code is at least the aRTK code.
			// The box's visibility is what buildCommandList checks before sending aRTK commands.
			CustomCheckButton checkButton = (CustomCheckButton) rootView.findViewById(R.id.checkButton_aRtk);
			checkButton.setChecked(DeviceManager.getInstance().isArtkEnabled());
			checkButton.setVisibility(View.VISIBLE);

			// For XFILL the same box is relabelled by text substitution, which happens only if its
			// label contains "aRTK".
			if(DeviceManager.getInstance().getContinuousRtkType() == ContinuousRtkType.TYPE_CONT_RTK_XFILL)
			{
				String strText = checkButton.getText().toString();
				if(strText.contains("aRTK"))
				{
					checkButton.setText(strText.replace("aRTK", "xFill"));
				}
			}
		}
		
		if(DeviceCommand.getInstance().getCommandType() == CommandType.TYPE_COMMAND_GOOD_SURVEY) 
		{
			CustomCheckButton checkButton = (CustomCheckButton) rootView.findViewById(R.id.checkBox_tts);
			// The volume row follows the TTS box, and buildCommandList sends a volume change only
			// while that row is visible.
			checkButton.setOnCheckedChangeListener(new CustomCheckButton.OnCheckedChangeListener()
			{
				@Override
				public void onCheckedChanged(Button customButton, boolean bChecked)
				{
					setViewVisibility(R.id.linearLayout_Volume, bChecked ? View.VISIBLE : View.GONE);
				}
			});
			
			SeekBar seekBarVolume = (SeekBar) rootView.findViewById(R.id.seekbar_volume_tts);
			// Range 0 to 100, seeded from the device's stored TTS volume.
			seekBarVolume.setMax(100);
			seekBarVolume.setProgress(DeviceManager.getInstance().deviceInfo.ttsVolume);
		}
		
		// The checked state is set for every command type, but the box becomes visible only when
		// TTS is supported; only TX and GOOD_SURVEY read it back.
		setCheckedValue(R.id.checkBox_tts, DeviceManager.getInstance().deviceInfo.ttsEnabled);
		if(DeviceManager.getInstance().isTtsSupported())
		{
			this.setViewVisibility(R.id.checkBox_tts, View.VISIBLE);
		}
		
		// Same pattern as TTS; only the TX branch of buildCommandList reads the Wi-Fi box.
		setCheckedValue(R.id.checkBox_wifi, DeviceManager.getInstance().deviceInfo.wifiEnabled);
		if(DeviceManager.getInstance().isWifiSupported())
		{
			this.setViewVisibility(R.id.checkBox_wifi, View.VISIBLE);
		}
	}

	/**
	 * Returns commands in send order: solution type, GGA rate, TX INS rate, COMNAV BESTPOSB
	 * logging, aRTK/xFill, TX voice and Wi-Fi, GOOD_SURVEY TTS, then TX UGypsophila. The list is
	 * empty when nothing applies. SystemConfig and DeviceManager are updated while the list is
	 * built, not after the device answers.
	 */
	public ArrayList<CommandItem> buildCommandList()
	{
		ArrayList<CommandItem> commandItemList = new ArrayList<CommandItem>();

		boolean bFrequencyGGAChange = false;
		boolean bFrequencyINSChange = false;
		CommandItem commandItem = null;
		
		CustomTextViewLayoutSelect solutionTypeLayoutSelect = (CustomTextViewLayoutSelect) rootView.findViewById(R.id.layoutSelect_SolutionType);
		// Only a visible selector is read. Its choice goes to DeviceLinkManager except on TERSUS,
		// where it is sent as an rtkqual command below.
		if (solutionTypeLayoutSelect.getVisibility() == View.VISIBLE)
		{
			if (DeviceCommand.getInstance().getCommandType() != CommandType.TYPE_COMMAND_TERSUS)
			{
				DeviceLinkManager.getInstance().setNmeaMode(solutionTypeLayoutSelect.getSelectedId());
			}
		}
		
		CustomTextViewLayoutSelect ecSelectGGA = (CustomTextViewLayoutSelect) rootView.findViewById(R.id.editText_GGAFrequency);
		// Comparing before the setter runs lets the flag record a real change.
		if (SystemConfig.getInstance().getGgaFrequency() != ecSelectGGA.getSelectedId())
		{
			SystemConfig.getInstance().setGgaFrequency(ecSelectGGA.getSelectedId());
			bFrequencyGGAChange = true;
		}
		
		CustomTextViewLayoutSelect ecSelectINS = (CustomTextViewLayoutSelect) rootView.findViewById(R.id.editText_InsFrequency);
		if (SystemConfig.getInstance().getInsFrequency() != ecSelectINS.getSelectedId())
		{
			SystemConfig.getInstance().setInsFrequency(ecSelectINS.getSelectedId());
			bFrequencyINSChange = true;
		}
		// Saved once for both rates, even when neither changed.
		SystemConfig.getInstance().saveConfig();

		/////////////////////////////////////////////////////////////////////////////////////////////////////////
		// 更新全部相关命令
		if (DeviceCommand.getInstance().getCommandType() == CommandType.TYPE_COMMAND_TX)
		{
			// TX always resends both rates, whether or not they changed.
			bFrequencyGGAChange = true;
			bFrequencyINSChange = true;
		}

		if (DeviceCommand.getInstance().getCommandType() == CommandType.TYPE_COMMAND_COMNAV)
		{
			commandItem = new CommandItem();

			// The deadreckon value follows DeviceLinkManager's arithmetic type: 1 selects 59, and
			// any other value selects 32.
			if (DeviceLinkManager.getInstance().getArithmeticType() == 1)
			{
				// 严格模式
				commandItem.command = "set rtkdeadreckon 59";
			}
			else
			{
				// 普通模式
				commandItem.command = "set rtkdeadreckon 32";
			}

			commandItem.response = "@GECNOK;";
			commandItem.retryCount = 2;
			commandItem.timeout = -1;

			commandItem.description = AppHelper.getStringById(R.string.command_function_solving_setting);

			commandItemList.add(commandItem);
		}
		else if(DeviceCommand.getInstance().getCommandType() == CommandType.TYPE_COMMAND_TERSUS)
		{
			// Uses the same negative-quality guard as the visibility check, so a hidden selector
			// never produces rtkqual; choosing balance (id 2) yields "rtkqual 2".
			if(DeviceManager.getInstance().getRtkQuality() >= 0)
			{
				commandItem = new CommandItem();
				commandItem.command = TextUtil.format2("rtkqual %d", solutionTypeLayoutSelect.getSelectedId());
				commandItem.response = "#rtkqual";
				commandItem.retryCount = 2;
				commandItem.timeout = -1;
				commandItem.description = AppHelper.getStringById(R.string.command_function_solving_setting);
	
				commandItemList.add(commandItem);
			}
		}
		
		// For SOUTH_SIC_II and SOUTH_SIC_INS the command is also skipped when device GGA output is
		// off or the coordinate sensor mode is INS. Command and expected reply carry the same
		// seconds value, e.g. 500 ms gives 0.5.
		if (bFrequencyGGAChange && (DeviceCommand.getInstance().getCommandType() == CommandType.TYPE_COMMAND_SOUTH_SIC_II || DeviceCommand.getInstance().getCommandType() == CommandType.TYPE_COMMAND_SOUTH_SIC_INS)
				&& DeviceManager.getInstance().isGgaOutputEnabled())
		{
			if(SystemConfig.getInstance().getCoordinateSensorMode() != SensorMode.MODE_SENSOR_INS)
			{
				commandItem = new CommandItem();
		
				commandItem.command = TextUtil.format2("#sic,,set,gnss.nmea.gga,%s", TextUtil.formatDouble(SystemConfig.getInstance().getGgaFrequency()/1000.0));
				commandItem.response = TextUtil.format2("SIC,,SET,GNSS.NMEA.GGA,%s,OK", TextUtil.formatDouble(SystemConfig.getInstance().getGgaFrequency()/1000.0));
				commandItem.retryCount = 3;
				commandItem.timeout = 5;
		
				commandItem.description = AppHelper.getStringById(R.string.command_function_set_bestPosa_output);
		
				commandItemList.add(commandItem);
			}
		}
		else if (bFrequencyGGAChange && DeviceCommand.getInstance().getCommandType() == CommandType.TYPE_COMMAND_HI_TARGET)
		{
			commandItem = new CommandItem();

			commandItem.command = TextUtil.format2("HLOG COM1 GNPOS %s", TextUtil.formatDoubleAuto(SystemConfig.getInstance().getGgaFrequency() / 1000.0, true));
			// The HI_TARGET reply is expected as the "<LOG " prefix only.
			commandItem.response = "<LOG ";
			commandItem.retryCount = 3;
			commandItem.timeout = 5;

			commandItem.description = AppHelper.getStringById(R.string.command_function_set_bestPosa_output);

			commandItemList.add(commandItem);
		}
		else if (bFrequencyGGAChange && DeviceCommand.getInstance().getCommandType() == CommandType.TYPE_COMMAND_TX)
		{
			// 设置TX输出频率
			commandItem = new CommandItem();

			commandItem.command = TextUtil.format2("LOG,GGA,ONTIME,%s", TextUtil.formatDoubleAuto(SystemConfig.getInstance().getGgaFrequency() / 1000.0, true));
			// TX replies echo the command text between "#" and ",OK".
			commandItem.response = TextUtil.format2("#%s,OK", commandItem.command);
			commandItem.retryCount = 3;
			commandItem.timeout = 5;

			commandItem.description = AppHelper.getStringById(R.string.command_function_set_bestPosa_output);

			commandItemList.add(commandItem);
		}
		else if (bFrequencyGGAChange && DeviceCommand.getInstance().getCommandType() == CommandType.TYPE_COMMAND_ALLYNAV)
		{
			// 设置GGA输出频率
			commandItem = new CommandItem();

			// ALLYNAV logs GGA on COM2 and expects a fixed acknowledgement rather than an echo.
			commandItem.command = TextUtil.format2("LOG COM2 GPGGA ONTIME %s", TextUtil.formatDoubleAuto(SystemConfig.getInstance().getGgaFrequency() / 1000.0, true));
			commandItem.response = "@GEAN00;";
			commandItem.retryCount = 3;
			commandItem.timeout = 5;

			commandItem.description = AppHelper.getStringById(R.string.command_function_set_bestPosa_output);

			commandItemList.add(commandItem);
		}
		else if (bFrequencyGGAChange && 
				(DeviceCommand.getInstance().getCommandType() == CommandType.TYPE_COMMAND_GOOD_SURVEY
					|| DeviceCommand.getInstance().getCommandType() == CommandType.TYPE_COMMAND_GOOD_SURVEY_K6
				)
			)
		{
			// 设置GGA输出频率
			commandItem = new CommandItem();
			
			// The checksum is added after the period has been formatted into the text.
			commandItem.command = TextUtil.format2("hc_gnss_nmea,set,gpgga,%s", TextUtil.formatDoubleAuto(SystemConfig.getInstance().getGgaFrequency() / 1000.0, true));
			commandItem.command = DataLinkCommandSet.addChecksum(commandItem.command);
			commandItem.response = "$hc_gnss_nmea";
			commandItem.retryCount = 3;
			commandItem.timeout = 5;
			
			commandItem.description = AppHelper.getStringById(R.string.command_function_set_bestPosa_output);
			
			commandItemList.add(commandItem);
		}
		
		// Sent on every TX build, since the flag was forced true above; 10 Hz becomes a period of
		// 1.0 / 10 = 0.1.
		if (bFrequencyINSChange && DeviceCommand.getInstance().getCommandType() == CommandType.TYPE_COMMAND_TX)
		{
			// 设置TX输出频率
			commandItem = new CommandItem();

			commandItem.command = "LOG,INS.NAVI,ONTIME," + TextUtil.formatDoubleAuto(1.0 / SystemConfig.getInstance().getInsFrequency(), true);
			commandItem.response = TextUtil.format2("#%s,OK", commandItem.command);
			commandItem.timeout = 3;
			commandItem.retryCount = 5;

			commandItem.description = AppHelper.getStringById(R.string.command_function_sensor_setting);

			commandItemList.add(commandItem);
		}
		
		if(DeviceCommand.getInstance().getCommandType() == CommandType.TYPE_COMMAND_COMNAV) 
		{
			// 设置BESTPOSB输出频率
			commandItem = new CommandItem();
			// COMNAV always gets this item. In INS sensor mode the position, tilt-compensation and
			// tilt-status logs share the period 1.0 / insFrequency; otherwise BESTPOSB uses the
			// GGA period. Both forms end with SAVECONFIG, joined by CRLF into one command.
			if(SystemConfig.getInstance().getCoordinateSensorMode() == SensorMode.MODE_SENSOR_INS)
			{
				commandItem.command = TextUtil.format2("LOG BESTPOSB ONTIME %s\r\nlog tiltcompensationparab ontime %s\r\nlog tiltsensorstatusb ontime %s\r\nSAVECONFIG", 
							TextUtil.formatDoubleAuto(1.0 / SystemConfig.getInstance().getInsFrequency(), true),
							TextUtil.formatDoubleAuto(1.0 / SystemConfig.getInstance().getInsFrequency(), true),
							TextUtil.formatDoubleAuto(1.0 / SystemConfig.getInstance().getInsFrequency(), true));
				
				commandItem.response = "@GECNOK;";
				commandItem.retryCount = 2;
				commandItem.timeout = -1;
			}	
			else
			{
				commandItem.command = TextUtil.format2("LOG BESTPOSB ONTIME %s\r\nSAVECONFIG", 
						TextUtil.formatDoubleAuto(SystemConfig.getInstance().getGgaFrequency()/1000.0, true));
			
				commandItem.response = "@GECNOK;";
				commandItem.retryCount = 2;
				commandItem.timeout = -1;
			}
			
			commandItem.description = AppHelper.getStringById(R.string.command_function_set_bestPosa_output);
			
			commandItemList.add(commandItem);			
		}
		
		CustomCheckButton checkButton = (CustomCheckButton) rootView.findViewById(R.id.checkButton_aRtk);
		// Acts only when the aRTK box was shown and its state differs from the device's.
		if (checkButton.getVisibility() == View.VISIBLE && checkButton.isChecked() != DeviceManager.getInstance().isArtkEnabled())
		{
			// Only SOUTH_SIC_II and SOUTH_SIC_INS have commands here; for other types a change
			// produces nothing.
			if (DeviceCommand.getInstance().getCommandType() == CommandType.TYPE_COMMAND_SOUTH_SIC_II || DeviceCommand.getInstance().getCommandType() == CommandType.TYPE_COMMAND_SOUTH_SIC_INS)
			{
				commandItem = new CommandItem();

				// Checked maps to RTX L-band tracking and xFill ON; unchecked maps to ALL and OFF.
				commandItem.command = TextUtil.format2("#sic,,set,gnss.satellite.track.lband,%s", checkButton.isChecked() ? "RTX" : "ALL");
				commandItem.response = "SIC,,SET,GNSS.SATELLITE.TRACK.LBAND";
				commandItem.retryCount = 3;
				commandItem.timeout = 5;

				commandItem.description = AppHelper.getStringById(R.string.command_function_set_fxed_life);
				commandItem.description = commandItem.description.replace("aRTK", "xFill");

				commandItemList.add(commandItem);

				commandItem = new CommandItem();

				commandItem.command = TextUtil.format2("#sic,,set,gnss.xfill.enable,%s", checkButton.isChecked() ? "ON" : "OFF");
				commandItem.response = "SIC,,SET,GNSS.XFILL.ENABLE";
				commandItem.retryCount = 3;
				commandItem.timeout = 5;

				commandItem.description = AppHelper.getStringById(R.string.command_function_set_fxed_life);
				commandItem.description = commandItem.description.replace("aRTK", "xFill");
				commandItemList.add(commandItem);

				commandItem = new CommandItem();

				// A final get of the xFill state follows the two sets.
				commandItem.command = "#sic,,get,gnss.xfill.enable";
				commandItem.response = "SIC,,GET,GNSS.XFILL.ENABLE,OK";
				commandItem.retryCount = 3;
				commandItem.timeout = 0;

				commandItem.description = AppHelper.getStringById(R.string.command_function_set_getall_output);

				commandItemList.add(commandItem);
			}

		}
		
		// 更新tts语音
		if(DeviceCommand.getInstance().getCommandType() == CommandType.TYPE_COMMAND_TX) 
		{
			// 更新tts语音
			if(DeviceManager.getInstance().deviceInfo.ttsEnabled != getCheckedValue(R.id.checkBox_tts))
			{
				// Each TX set is followed by a matching GET. Enabling sends "SET,VOICE,ENABLE" and
				// expects "#SET,VOICE,ENABLE,OK", then sends "GET,VOICE" and expects "#GET,VOICE".
				commandItem = new CommandItem();

				commandItem.command = "SET,VOICE," + (getCheckedValue(R.id.checkBox_tts) ? "ENABLE" : "DISABLE");
				commandItem.response = TextUtil.format2("#%s,OK", commandItem.command);
				commandItem.timeout = 3;
				commandItem.retryCount = 5;

				commandItem.description = AppHelper.getStringById(R.string.command_function_set_tts);

				commandItemList.add(commandItem);
				
				//更新状态
				commandItem = new CommandItem();

				commandItem.command = "GET,VOICE";
				commandItem.response = TextUtil.format2("#%s", commandItem.command);
				commandItem.timeout = 3;
				commandItem.retryCount = 5;

				commandItem.description = AppHelper.getStringById(R.string.command_function_set_tts);
				commandItemList.add(commandItem);
			}
			
			// 更新wifi设置
			if(DeviceManager.getInstance().deviceInfo.wifiEnabled != getCheckedValue(R.id.checkBox_wifi))
			{
				commandItem = new CommandItem();

				// Checked puts WLAN0 into AP mode; unchecked disables it.
				commandItem.command = "SET,WLAN0," + (getCheckedValue(R.id.checkBox_wifi) ? "AP" : "DISABLE");
				commandItem.response = TextUtil.format2("#%s,OK", commandItem.command);
				commandItem.timeout = 3;
				commandItem.retryCount = 5;

				commandItem.description = AppHelper.getStringById(R.string.command_function_set_wifi);

				commandItemList.add(commandItem);

				//更新wifi状态
				commandItem = new CommandItem();

				commandItem.command = "GET,WLAN0";
				commandItem.response = TextUtil.format2("#%s", commandItem.command);
				commandItem.timeout = 3;
				commandItem.retryCount = 5;

				commandItem.description = AppHelper.getStringById(R.string.command_function_set_wifi);
				commandItemList.add(commandItem);
			}
		}
		
		//更新tts语音
		if(DeviceCommand.getInstance().getCommandType() == CommandType.TYPE_COMMAND_GOOD_SURVEY) 
		{
			// GOOD_SURVEY maps checked to 1 and unchecked to 2. deviceInfo.ttsEnabled is updated
			// as soon as the item is queued, so a second build without further edits adds nothing.
			if(DeviceManager.getInstance().deviceInfo.ttsEnabled != getCheckedValue(R.id.checkBox_tts))
			{
				// 设置TTS状态
				commandItem = new CommandItem();

				commandItem.command = "JSJSY," + (getCheckedValue(R.id.checkBox_tts) ? "1" : "2");
				commandItem.command = DataLinkCommandSet.addChecksum(commandItem.command);
				commandItem.response = "$JSJSY";
				commandItem.timeout = 3;
				commandItem.retryCount = 5;

				commandItem.description = AppHelper.getStringById(R.string.command_function_set_tts);

				commandItemList.add(commandItem);
				
				//保留设置状态
				DeviceManager.getInstance().deviceInfo.ttsEnabled = getCheckedValue(R.id.checkBox_tts);
			}
			
			// The volume row is shown or hidden by the TTS box listener set up in
			// initSettingViews.
			if(this.rootView.findViewById(R.id.linearLayout_Volume).getVisibility() == View.VISIBLE)
			{
				SeekBar seekBarVolume = (SeekBar) rootView.findViewById(R.id.seekbar_volume_tts);

				if(seekBarVolume.getProgress() != DeviceManager.getInstance().deviceInfo.ttsVolume)
				{
					// 设置TTS音量
					commandItem = new CommandItem();
		
					commandItem.command = TextUtil.format2("set_rtk_volume,%d", seekBarVolume.getProgress());
					commandItem.command = DataLinkCommandSet.addChecksum(commandItem.command);
					commandItem.response = "$set_rtk_volume";
					commandItem.timeout = 3;
					commandItem.retryCount = 5;
		
					commandItem.description = AppHelper.getStringById(R.string.command_function_set_tts);
		
					commandItemList.add(commandItem);
					
					// The stored volume is updated right away, so the same value is not queued
					// twice.
					DeviceManager.getInstance().deviceInfo.ttsVolume = seekBarVolume.getProgress();
				}
			}
		}
		
		// The change is saved to config before its command is built. Enabling stops SAU logging
		// with UNLOG,SAU, and disabling restarts it with ONTIME,1.
		if (DeviceCommand.getInstance().getCommandType() == CommandType.TYPE_COMMAND_TX && getCheckedValue(R.id.checkBox_UGypsophila).booleanValue() != SystemConfig.getInstance().isEnableUGypsophila())
		{
			SystemConfig.getInstance().setEnableUGypsophila(getCheckedValue(R.id.checkBox_UGypsophila));
			SystemConfig.getInstance().saveConfig();
			if (SystemConfig.getInstance().isEnableUGypsophila())
			{
				commandItem = new CommandItem();

				commandItem.command = "UNLOG,SAU";
				commandItem.response = TextUtil.format2("#%s,OK", commandItem.command);
				commandItem.retryCount = 3;
				commandItem.timeout = 9;

				commandItem.description = AppHelper.getStringById(R.string.command_function_set_data_output_list);

				commandItemList.add(commandItem);
			}
			else
			{
				commandItem = new CommandItem();

				commandItem.command = "LOG,SAU,ONTIME,1";
				commandItem.response = TextUtil.format2("#%s,OK", commandItem.command);
				commandItem.retryCount = 3;
				commandItem.timeout = 9;

				commandItem.description = AppHelper.getStringById(R.string.command_function_set_data_output_list);

				commandItemList.add(commandItem);
			}
		}

		return commandItemList;
	}
}
