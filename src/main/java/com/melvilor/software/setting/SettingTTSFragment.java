/*
 * Lets the user configure spoken prompts. The page binds ten checkboxes to the TtsSettings
 * singleton, shows the current speech engine name and offers two volume sliders. Views and
 * listeners are set up once in initViews when the layout is first inflated. loadData then copies
 * stored flags into the checkboxes, and isInputValid writes them back, switches SpeechAnnouncer on
 * or off and persists them with save. Volume changes bypass that flow and go straight to the
 * system AudioManager as a slider moves.
 */
package com.melvilor.software.setting;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SeekBar;

import androidx.annotation.Nullable;

import com.alpha.surpro.R;
import com.melvilor.base.AppHelper;
import com.melvilor.base.AppId;
import com.melvilor.base.CommonV4Fragment;
import com.melvilor.base.widget.CustomCheckButton;
import com.melvilor.base.widget.CustomEventLayout;
import com.melvilor.software.settings.TtsSettings;

public class SettingTTSFragment extends CommonV4Fragment {
    @Override
	public String getTitle() {
		return AppHelper.getStringById(R.string.label_voice_prompt_settings);
	}

    /**
     * Attaches all listeners and sets up the sliders. It is called only from onCreateView on first
     * inflation, so it runs once per inflated view.
     */
    private void initViews()
    {
        final AudioManager audioManager = (AudioManager)getContext().getSystemService(Context.AUDIO_SERVICE);

        this.setClickListener(R.id.eventLayout_tts_setting, new OnClickListener() {
            @Override
            public void onClick(View v) {

                // Opens the system text-to-speech settings screen; 1059 is the request code that
                // onActivityResult checks to rebuild the engine on return.
                Intent intent = new Intent("com.android.settings.TTS_SETTINGS");
                getActivity().startActivityForResult(intent, 1059);
            }
        });

        rootView.findViewById(R.id.eventLayout_tts_setting).setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // A long press queues a fixed test phrase on the announcer.
                SpeechAnnouncer.getInstance().enqueue("TTS测试");
                return true;
            }
        });

        ((CustomCheckButton) rootView.findViewById(R.id.checkButton_tts_enable)).setOnCheckedChangeListener(new CustomCheckButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final Button buttonView, final boolean bIsChecked) {
                // The detailed options show or hide as soon as the master switch changes, before
                // anything is saved.
                setViewVisibility(R.id.linearLayout_tts, (bIsChecked) ? View.VISIBLE : View.GONE);
            }
        });

        updateTtsEventText();

        // The GNSS prompt group is hidden on TPS devices.
        setViewVisibility(R.id.linearLayout_Gnss, (AppHelper.isTpsDevice() ? View.GONE : View.VISIBLE));

        SeekBar toneSeekBar = (SeekBar) rootView.findViewById(R.id.seekbar_volume_tone);
        SeekBar ttsSeekBar = (SeekBar) rootView.findViewById(R.id.seekbar_volume_tts);

        // The range and starting point come from the system stream, so each slider step is one
        // volume step.
        toneSeekBar.setMax(audioManager.getStreamMaxVolume( AudioManager.STREAM_SYSTEM ));

        toneSeekBar.setProgress(audioManager.getStreamVolume( AudioManager.STREAM_SYSTEM ));

        toneSeekBar.setOnSeekBarChangeListener( new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {}

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}

            // Applies each change immediately, including changes not made by the user. The ringer
            // is first forced to normal, and the stream volume is then set with no flags, so no
            // system volume panel is shown.
            @Override
            public void onProgressChanged(SeekBar seekBar,int progress, boolean fromUser) {
                AudioManager audioManager = (AudioManager) getContext().getSystemService( Context.AUDIO_SERVICE );

                try {
                    if( audioManager.getRingerMode() != AudioManager.RINGER_MODE_NORMAL )
                    {
                        audioManager.setRingerMode( AudioManager.RINGER_MODE_NORMAL );
                    }

                    audioManager.setStreamVolume( AudioManager.STREAM_SYSTEM, progress, 0 );

                }catch(Exception excepi){}

            }
        });

        // The speech slider drives the music stream in the same way the tone slider drives the
        // system stream.
        ttsSeekBar.setMax(audioManager.getStreamMaxVolume( AudioManager.STREAM_MUSIC ));

        ttsSeekBar.setProgress(audioManager.getStreamVolume( AudioManager.STREAM_MUSIC ));

        ttsSeekBar.setOnSeekBarChangeListener( new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {}

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}

            @Override
            public void onProgressChanged(SeekBar seekBar,int progress, boolean fromUser) {
                AudioManager audioManager = (AudioManager) getContext().getSystemService( Context.AUDIO_SERVICE );

                try {
                    if( audioManager.getRingerMode() != AudioManager.RINGER_MODE_NORMAL )
                    {
                        audioManager.setRingerMode( AudioManager.RINGER_MODE_NORMAL );
                    }

                    audioManager.setStreamVolume( AudioManager.STREAM_MUSIC, progress, 0 );

                }catch(Exception excepi){}

            }
        });
    }

    /**
     * Shows the announcer's current engine name in the settings row; does nothing before the view
     * exists.
     */
    private void updateTtsEventText() {
        if (null == this.rootView)
            return;

        CustomEventLayout eventLayout = (CustomEventLayout) this.rootView.findViewById(R.id.eventLayout_tts_setting);
        eventLayout.setValueText(SpeechAnnouncer.getInstance().getEngineName());
    }

    /**
     * Saves every checkbox to TtsSettings and always returns true; save runs last, after all
     * setters.
     */
    @Override
    public boolean isInputValid() {
        if (this.rootView == null) {
            return true;
        }

        CustomCheckButton checkButtonEnable = (CustomCheckButton) this.rootView.findViewById(R.id.checkButton_tts_enable);
        TtsSettings.getInstance().setTtsEnable(checkButtonEnable.isChecked());

        // The announcer follows the switch right away. When it is enabled, the engine is created
        // again and the row text refreshed, so the row shows the engine now in use.
        SpeechAnnouncer.getInstance().setEnabled(checkButtonEnable.isChecked());

        if (checkButtonEnable.isChecked()) {
            SpeechAnnouncer.getInstance().createTts();

            updateTtsEventText();
        }

        CustomCheckButton check_report_work_mode = (CustomCheckButton) this.rootView.findViewById(R.id.check_report_work_mode);
        TtsSettings.getInstance().setTtsEnableWorkMode(check_report_work_mode.isChecked());

        CustomCheckButton check_report_solution_status = (CustomCheckButton) this.rootView.findViewById(R.id.check_report_solution_status);
        TtsSettings.getInstance().setTtsEnableSolutionStatus(check_report_solution_status.isChecked());

        CustomCheckButton check_report_stakeout = (CustomCheckButton) this.rootView.findViewById(R.id.check_report_stakeout);
        TtsSettings.getInstance().setTtsEnableStakeout(check_report_stakeout.isChecked());

        CustomCheckButton check_report_ins_status = (CustomCheckButton) this.rootView.findViewById(R.id.check_report_ins_status);
        TtsSettings.getInstance().setTtsEnableInsStatus(check_report_ins_status.isChecked());

        CustomCheckButton check_report_data_link = (CustomCheckButton) this.rootView.findViewById(R.id.check_report_data_link);
        TtsSettings.getInstance().setTtsEnableDataLink(check_report_data_link.isChecked());

        CustomCheckButton check_prompt_stakeout = (CustomCheckButton) this.rootView.findViewById(R.id.check_prompt_stakeout);
        TtsSettings.getInstance().setPromptStakeout(check_prompt_stakeout.isChecked());

        CustomCheckButton check_prompt_range = (CustomCheckButton) this.rootView.findViewById(R.id.check_prompt_range);
        TtsSettings.getInstance().setPromptRangeStakeout(check_prompt_range.isChecked());

        CustomCheckButton check_prompt_save_point = (CustomCheckButton) this.rootView.findViewById(R.id.check_prompt_save_point);
        TtsSettings.getInstance().setPromptSavePoint(check_prompt_save_point.isChecked());

        CustomCheckButton check_prompt_battery_warning = (CustomCheckButton) this.rootView.findViewById(R.id.check_prompt_battery_warning);
        TtsSettings.getInstance().setPromptBatteryWarning(check_prompt_battery_warning.isChecked());

        // Persists all the flags set above in one call.
        TtsSettings.getInstance().save();

        return true;
    }

    /**
     * Copies the stored flags into the checkboxes, then hides rows that do not apply to the
     * running configuration.
     */
    @Override
    public void loadData() {
        if (this.rootView == null) {
            return;
        }

        ((CustomCheckButton) this.rootView.findViewById(R.id.checkButton_tts_enable)).setChecked(TtsSettings.getInstance().isTtsEnable());

        ((CustomCheckButton) this.rootView.findViewById(R.id.check_report_work_mode)).setChecked(TtsSettings.getInstance().isTtsEnableWorkMode());

        ((CustomCheckButton) this.rootView.findViewById(R.id.check_report_solution_status)).setChecked(TtsSettings.getInstance().isTtsEnableSolutionStatus());

        ((CustomCheckButton) this.rootView.findViewById(R.id.check_report_stakeout)).setChecked(TtsSettings.getInstance().isTtsEnableStakeout());

        ((CustomCheckButton) this.rootView.findViewById(R.id.check_report_ins_status)).setChecked(TtsSettings.getInstance().isTtsEnableInsStatus());

        ((CustomCheckButton) this.rootView.findViewById(R.id.check_report_data_link)).setChecked(TtsSettings.getInstance().isTtsEnableDataLink());

        ((CustomCheckButton) this.rootView.findViewById(R.id.check_prompt_stakeout)).setChecked(TtsSettings.getInstance().isPromptStakeout());

        ((CustomCheckButton) this.rootView.findViewById(R.id.check_prompt_range)).setChecked(TtsSettings.getInstance().isPromptRangeStakeout());

        ((CustomCheckButton) this.rootView.findViewById(R.id.check_prompt_save_point)).setChecked(TtsSettings.getInstance().isPromptSavePoint());

        ((CustomCheckButton) this.rootView.findViewById(R.id.check_prompt_battery_warning)).setChecked(TtsSettings.getInstance().isPromptBatteryWarning());

        // The location server configuration, and one configuration when licensed, hide the basic
        // info group and the INS status and stakeout reports; the hidden checkboxes are still read
        // and saved by isInputValid.
        if (AppHelper.getConfig() == AppId.APP_ID_LOCATION_SERVER
            || ((AppHelper.getConfig() == AppId.APP_ID_SURVEY_SOUTH_CH) && AppHelper.getConfig().isLicensed())) {
            setViewVisibility(R.id.linearLayout_BasicInfo, View.GONE);
            setViewVisibility(R.id.check_report_ins_status, View.GONE);
            setViewVisibility(R.id.check_report_stakeout, View.GONE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the low 16 bits are compared, so a request code that carries extra upper bits still
        // matches 1059.
        switch (requestCode & 0x0000FFFF) {
            case 1059: {
                // Returning from the system TTS screen rebuilds the engine and refreshes the
                // engine name shown in the row.
                SpeechAnnouncer.getInstance().createTts();

                updateTtsEventText();
            }
            break;

            default:
                break;
        }
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {


        // Reuses the existing view, so initViews and the listeners it adds run only for the first
        // inflation.
        if (null != this.rootView) {
            return rootView;
        }

        this.rootView = inflater.inflate(R.layout.activity_tts_setting, container, false);

        initViews();

        return rootView;
    }

}
