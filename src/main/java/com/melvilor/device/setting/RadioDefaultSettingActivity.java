/*
 * Lets the user view and edit a radio channel frequency table and send it to the device. On
 * create, and again on each configuration change, initChannelViews fills up to seventeen edit
 * fields from the frequencies stored in RadioConfig. Channel 0 is shown only when the device
 * counts channels from zero, and channels 8 to 16 only as far as the table reaches. The title's
 * right button opens RadioChannelManageActivity, and a channel list it returns is written into the
 * same fields. OK copies the fields back into RadioConfig, queues the device's radio commands on
 * NtripCommandSender and starts the waiting layout; a successful run posts message 0 to
 * commandHandler, which closes the screen with result 100.
 */
package com.melvilor.device.setting;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.alpha.surpro.R;
import com.melvilor.base.CommonBaseActivity;
import com.melvilor.base.widget.CustomCommandWaittingLayout;
import com.melvilor.base.widget.CustomInputView;
import com.melvilor.base.widget.CustomLabelLayout;
import com.melvilor.device.command.CommandItem;
import com.melvilor.device.command.DeviceCommand;
import com.melvilor.device.command.NtripCommandSender;
import com.melvilor.software.settings.SystemConfig;

import app.survey.config.RadioConfig;

import java.util.ArrayList;

/**
 * The three channel routines share one mapping: the array slot iIndex advances by one for each
 * field used, and the highest channel number is length - 1 + getChannelStartIndex(), so the same
 * table fills fields 0..N-1 or 1..N depending on the device.
 */
public class RadioDefaultSettingActivity extends CommonBaseActivity implements View.OnClickListener{
    /**
     * Wires listeners and fills the fields from stored settings; it runs again after every
     * setContentView, so it must not assume earlier views still exist.
     */
    private void initChannelViews() {
        setClickListenerById(R.id.button_OK,this);

        CustomInputView inputView = (CustomInputView)findViewById(R.id.inputViewCustom);
        // The channel fields are handed to bindInputView with the shared CustomInputView only when
        // that view is in the layout and SystemConfig reports ready; otherwise they keep their
        // default input behaviour.
        if (null != inputView && SystemConfig.getInstance().isReady()) {
            bindInputView(R.id.editText_Channel0, inputView);
            bindInputView(R.id.editText_Channel1, inputView);
            bindInputView(R.id.editText_Channel2, inputView);
            bindInputView(R.id.editText_Channel3, inputView);
            bindInputView(R.id.editText_Channel4, inputView);
            bindInputView(R.id.editText_Channel5, inputView);
            bindInputView(R.id.editText_Channel6, inputView);
            bindInputView(R.id.editText_Channel7, inputView);
            bindInputView(R.id.editText_Channel8, inputView);
            bindInputView(R.id.editText_Channel9, inputView);
            bindInputView(R.id.editText_Channel10, inputView);
            bindInputView(R.id.editText_Channel11, inputView);
            bindInputView(R.id.editText_Channel12, inputView);
            bindInputView(R.id.editText_Channel13, inputView);
            bindInputView(R.id.editText_Channel14, inputView);
            bindInputView(R.id.editText_Channel15, inputView);
            bindInputView(R.id.editText_Channel16, inputView);
        }

        CustomLabelLayout customTitleLayout = (CustomLabelLayout) findViewById(R.id.linearLayout_Title);
        customTitleLayout.setOnRightClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RadioDefaultSettingActivity.this , RadioChannelManageActivity.class);

                // The title layout's resource id doubles as the request code, and onActivityResult
                // matches on that same id.
                RadioDefaultSettingActivity.this.startActivityForResult(intent, R.id.linearLayout_Title);
            }
        });

        CustomCommandWaittingLayout commandWaittingLayout = (CustomCommandWaittingLayout) findViewById(R.id.commandWaittingLayout);
        commandWaittingLayout.setOnCommandListener(new CustomCommandWaittingLayout.CommandListener() {
            @Override
            public void onCommandFinished(boolean bCommandResult) {
                // Only a successful command run closes the screen; a failed or cancelled run
                // leaves the user on the page with their values.
                if (bCommandResult) {
                    commandHandler.sendEmptyMessage(0);
                }
            }

            @Override
            public void onCancel() {
            }
        });

        double[] dataRadio = RadioConfig.getFrequencies();
        // A null table or one with fewer than 8 entries leaves every field as the layout defines
        // it, with channel 0 and channels 8 to 16 still in their layout visibility.
        if (null != dataRadio && dataRadio.length >= 8) {
            int iIndex = 0;
            // Channel 0 is only shown when the device numbers its channels from zero
            if (DeviceCommand.getInstance().getChannelStartIndex() == 0) {
                setVisibilityById(R.id.editText_Channel0, View.VISIBLE);

                setFormattedValue(R.id.editText_Channel0, dataRadio[iIndex++], 4);
            }

            setFormattedValue(R.id.editText_Channel1, dataRadio[iIndex++], 4);
            setFormattedValue(R.id.editText_Channel2, dataRadio[iIndex++], 4);
            setFormattedValue(R.id.editText_Channel3, dataRadio[iIndex++], 4);
            setFormattedValue(R.id.editText_Channel4, dataRadio[iIndex++], 4);
            setFormattedValue(R.id.editText_Channel5, dataRadio[iIndex++], 4);
            setFormattedValue(R.id.editText_Channel6, dataRadio[iIndex++], 4);
            setFormattedValue(R.id.editText_Channel7, dataRadio[iIndex++], 4);

            // Worked example: 10 stored frequencies with start index 1 give 10 - 1 + 1 = 10, so
            // fields 8, 9 and 10 are shown, filled from slots 7, 8 and 9; with start index 0 the
            // total is 9, and fields 0 to 9 use slots 0 to 9.
            int nTotalChannel = dataRadio.length - 1 + DeviceCommand.getInstance().getChannelStartIndex();

            if (nTotalChannel >= 8) {
                setVisibilityById(R.id.editText_Channel8, View.VISIBLE);

                setFormattedValue(R.id.editText_Channel8, dataRadio[iIndex++], 4);
            }
            if (nTotalChannel >= 9) {
                setVisibilityById(R.id.editText_Channel9, View.VISIBLE);

                setFormattedValue(R.id.editText_Channel9, dataRadio[iIndex++], 4);
            }
            if (nTotalChannel >= 10) {
                setVisibilityById(R.id.editText_Channel10, View.VISIBLE);

                setFormattedValue(R.id.editText_Channel10, dataRadio[iIndex++], 4);
            }
            if (nTotalChannel >= 11) {
                setVisibilityById(R.id.editText_Channel11, View.VISIBLE);

                setFormattedValue(R.id.editText_Channel11, dataRadio[iIndex++], 4);
            }
            if (nTotalChannel >= 12) {
                setVisibilityById(R.id.editText_Channel12, View.VISIBLE);

                setFormattedValue(R.id.editText_Channel12, dataRadio[iIndex++], 4);
            }
            if (nTotalChannel >= 13) {
                setVisibilityById(R.id.editText_Channel13, View.VISIBLE);

                setFormattedValue(R.id.editText_Channel13, dataRadio[iIndex++], 4);
            }
            if (nTotalChannel >= 14) {
                setVisibilityById(R.id.editText_Channel14, View.VISIBLE);

                setFormattedValue(R.id.editText_Channel14, dataRadio[iIndex++], 4);
            }
            if (nTotalChannel >= 15) {
                setVisibilityById(R.id.editText_Channel15, View.VISIBLE);

                setFormattedValue(R.id.editText_Channel15, dataRadio[iIndex++], 4);
            }

            if (nTotalChannel >= 16) {
                setVisibilityById(R.id.editText_Channel16, View.VISIBLE);

                setFormattedValue(R.id.editText_Channel16, dataRadio[iIndex++], 4);
            }
        }
    }

    /**
     * Created on the main thread as a field, so handleMessage runs on the UI thread and may touch
     * views; message 0 is posted only by the successful-command callback.
     */
    private Handler commandHandler = new Handler() {
        // 指定如何处理消息
        @Override
        public void handleMessage(Message msg) {
            // 那一条命令成功
            if (msg.what == 0) {
                // The input view is hidden first because finish() refuses to close while it is
                // visible.
                setVisibilityById(R.id.inputViewCustom, View.GONE);

                // Result 100 tells the caller that the new frequencies were sent to the device.
                setResult(100);
                finish();
            }
        }
    };

    /**
     * Reads the fields back into a new frequency array, stores it, and starts sending the device
     * commands built from it.
     */
    private void submitChannelValues() {
        double[] storedRadio = RadioConfig.getFrequencies();
        int nTotalChannel = (null == storedRadio) ? 0 : storedRadio.length;
        // The array always has at least 8 slots, because channels 1 to 7 (plus 0 when counting
        // from zero) are read unconditionally; a null or short stored table is padded with zeros.
        if (nTotalChannel <= 8) {
            nTotalChannel = 8;
        }
        double[] dataRadio = new double[nTotalChannel];

        int iIndex = 0;

        if (DeviceCommand.getInstance().getChannelStartIndex() == 0) {
            dataRadio[iIndex++] = getDoubleValueById(R.id.editText_Channel0);
        }

         dataRadio[iIndex++] = getDoubleValueById(R.id.editText_Channel1);
         dataRadio[iIndex++] = getDoubleValueById(R.id.editText_Channel2);
         dataRadio[iIndex++] = getDoubleValueById(R.id.editText_Channel3);
         dataRadio[iIndex++] = getDoubleValueById(R.id.editText_Channel4);
         dataRadio[iIndex++] = getDoubleValueById(R.id.editText_Channel5);
         dataRadio[iIndex++] = getDoubleValueById(R.id.editText_Channel6);
         dataRadio[iIndex++] = getDoubleValueById(R.id.editText_Channel7);

        // Worked example: a padded length of 8 with start index 1 gives 8 - 1 + 1 = 8, so field 8
        // fills slot 7 and the array is full; with start index 0 it gives 7 and no extra field is
        // read.
        nTotalChannel -= 1;
        nTotalChannel += DeviceCommand.getInstance().getChannelStartIndex();

        if (nTotalChannel >= 8) {
            dataRadio[iIndex++] = getDoubleValueById(R.id.editText_Channel8);
        }
        if (nTotalChannel >= 9) {
            dataRadio[iIndex++] = getDoubleValueById(R.id.editText_Channel9);
        }
        if (nTotalChannel >= 10) {
            dataRadio[iIndex++] = getDoubleValueById(R.id.editText_Channel10);
        }
        if (nTotalChannel >= 11) {
            dataRadio[iIndex++] = getDoubleValueById(R.id.editText_Channel11);
        }
        if (nTotalChannel >= 12) {
            dataRadio[iIndex++] = getDoubleValueById(R.id.editText_Channel12);
        }
        if (nTotalChannel >= 13) {
            dataRadio[iIndex++] = getDoubleValueById(R.id.editText_Channel13);
        }
        if (nTotalChannel >= 14) {
            dataRadio[iIndex++] = getDoubleValueById(R.id.editText_Channel14);
        }
        if (nTotalChannel >= 15) {
            dataRadio[iIndex++] = getDoubleValueById(R.id.editText_Channel15);
        }

        if (nTotalChannel >= 16) {
            dataRadio[iIndex++] = getDoubleValueById(R.id.editText_Channel16);
        }

        // The frequencies are stored through the static setter, while the fresh instance is the
        // one passed to getRadioItems.
        RadioConfig radioConfig = new RadioConfig();
        RadioConfig.setFrequencies(dataRadio);

        ArrayList<CommandItem> commandList = DeviceCommand.getInstance().getRadioItems(radioConfig);
        // If no command list is produced, nothing is queued, the waiting layout never starts and
        // the screen stays open.
        if (null != commandList) {
            NtripCommandSender.getInstance().setCommands(commandList);

            CustomCommandWaittingLayout commandWaittingLayout =
                    (CustomCommandWaittingLayout) findViewById(R.id.commandWaittingLayout);
            commandWaittingLayout.start();
        }
    }

    /**
     * Closing is refused in two cases: an open input view is hidden instead, and a command still
     * running in the waiting layout blocks the close until it finishes.
     */
    @Override
    public void finish() {
        View viewInput = findViewById(R.id.inputViewCustom);
        if (null != viewInput && viewInput.getVisibility() == View.VISIBLE) {
            viewInput.setVisibility(View.GONE);
            return;
        }

        CustomCommandWaittingLayout commandWaittingLayout =
                (CustomCommandWaittingLayout) findViewById(R.id.commandWaittingLayout);
        if (commandWaittingLayout.getVisibility() == View.VISIBLE) {
            return;
        }

        // The command listener is cleared so that a result arriving after the screen closes no
        // longer posts to commandHandler.
        commandWaittingLayout.setOnCommandListener(null);

        super.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 998 is the result code RadioChannelManageActivity returns when the user picks a channel
        // set; any other code leaves the fields unchanged.
        if (resultCode == 998) {
            switch (requestCode) {
                case R.id.linearLayout_Title:
                    if (null == data) {
                        return;
                    }
                    // The chosen set arrives as a string in the "RadioChannel" extra, which
                    // RadioChannel.parseFrom turns into its frequencies list.
                    String strRadioChannel = data.getStringExtra("RadioChannel");

                    RadioChannel radioChannel = new RadioChannel();
                    radioChannel.parseFrom(strRadioChannel);

                    // A returned set with fewer than 8 frequencies is ignored, matching the
                    // minimum used when loading and submitting.
                    if (radioChannel.frequencies.size() >= 8) {
                        int iIndex = 0;

                        if (DeviceCommand.getInstance().getChannelStartIndex() == 0) {
                            setFormattedValue(R.id.editText_Channel0, radioChannel.frequencies.get(iIndex++), 4);
                        }

                        setFormattedValue(R.id.editText_Channel1, radioChannel.frequencies.get(iIndex++), 4);

                        setFormattedValue(R.id.editText_Channel2, radioChannel.frequencies.get(iIndex++), 4);

                        setFormattedValue(R.id.editText_Channel3, radioChannel.frequencies.get(iIndex++), 4);

                        setFormattedValue(R.id.editText_Channel4, radioChannel.frequencies.get(iIndex++), 4);

                        setFormattedValue(R.id.editText_Channel5, radioChannel.frequencies.get(iIndex++), 4);

                        setFormattedValue(R.id.editText_Channel6, radioChannel.frequencies.get(iIndex++), 4);

                        setFormattedValue(R.id.editText_Channel7, radioChannel.frequencies.get(iIndex++), 4);

                        int nTotalChannel = radioChannel.frequencies.size() - 1;
                        nTotalChannel += DeviceCommand.getInstance().getChannelStartIndex();

                        // Only the text is set here; each field keeps the visibility
                        // initChannelViews gave it, based on the stored table rather than the
                        // returned one.
                        if (nTotalChannel >= 8) {
                            setFormattedValue(R.id.editText_Channel8, radioChannel.frequencies.get(iIndex++), 4);
                        }
                        if (nTotalChannel >= 9) {
                            setFormattedValue(R.id.editText_Channel9, radioChannel.frequencies.get(iIndex++), 4);
                        }
                        if (nTotalChannel >= 10) {
                            setFormattedValue(R.id.editText_Channel10, radioChannel.frequencies.get(iIndex++), 4);
                        }
                        if (nTotalChannel >= 11) {
                            setFormattedValue(R.id.editText_Channel11, radioChannel.frequencies.get(iIndex++), 4);
                        }
                        if (nTotalChannel >= 12) {
                            setFormattedValue(R.id.editText_Channel12, radioChannel.frequencies.get(iIndex++), 4);
                        }
                        if (nTotalChannel >= 13) {
                            setFormattedValue(R.id.editText_Channel13, radioChannel.frequencies.get(iIndex++), 4);
                        }
                        if (nTotalChannel >= 14) {
                            setFormattedValue(R.id.editText_Channel14, radioChannel.frequencies.get(iIndex++), 4);
                        }
                        if (nTotalChannel >= 15) {
                            setFormattedValue(R.id.editText_Channel15, radioChannel.frequencies.get(iIndex++), 4);
                        }

                        if (nTotalChannel >= 16) {
                            setFormattedValue(R.id.editText_Channel16, radioChannel.frequencies.get(iIndex++), 4);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Only the OK button is handled; other clicks reach this listener but do nothing.
        switch(v.getId()) {
            case R.id.button_OK:
                submitChannelValues();
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The saved language is applied again before the layout is inflated, so the rebuilt views
        // use its strings.
        SystemConfig.getInstance().getLanguageType().applyLocale(this);

        // Inflating again replaces all views, and initChannelViews then refills them from stored
        // settings, so edits not yet submitted are lost.
        setContentView(R.layout.activity_radio_default_settings);

        initChannelViews();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initChannelViews, which looks up all its views by id.
        setContentView(R.layout.activity_radio_default_settings);
        initChannelViews();
    }
}
