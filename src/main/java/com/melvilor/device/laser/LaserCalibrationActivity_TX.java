package com.melvilor.device.laser;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.alpha.surpro.R;
import com.melvilor.base.CommonBaseActivity;
import com.melvilor.base.TextUtil;
import com.melvilor.base.widget.CustomCommandWaittingLayout;
import com.melvilor.device.command.CommandItem;
import com.melvilor.device.command.DeviceManager;
import com.melvilor.device.command.DeviceSettingCommand;
import com.melvilor.device.command.NtripCommandSender;

import java.util.ArrayList;

/**
 * Reads and writes the TX laser's extrinsic parameters, the nine '|' separated coefficients that
 * laser survey passes to VisualSurvey. The reply "#GET,LASER,EXTRINSICPARA,<values>" is parsed by
 * DeviceSettingCommand into laserExtrinsicParam, which this screen shows once the read finishes.
 */
public class LaserCalibrationActivity_TX extends CommonBaseActivity implements View.OnClickListener {

    CustomCommandWaittingLayout.CommandListener commandListener = new CustomCommandWaittingLayout.CommandListener() {

        @Override
        public void onCommandFinished(boolean bSuccess) {
            if (bSuccess && null != mHandler) {
                mHandler.sendEmptyMessage(0);
            }
        }

        @Override
        public void onCancel() {

        }
    };

    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0 && DeviceManager.getInstance() instanceof DeviceSettingCommand) {
                setTextById(R.id.editText_LaserParam, ((DeviceSettingCommand) DeviceManager.getInstance()).laserExtrinsicParam);
            }
        }
    };

    private CommandItem createItem(String sCommand, String sResponse) {
        CommandItem commandItem = new CommandItem();
        commandItem.command = sCommand;
        commandItem.response = sResponse;
        commandItem.retryCount = 3;
        commandItem.timeout = 5;
        commandItem.description = getString(R.string.main_menu_device_laser_calibration);
        return commandItem;
    }

    /**
     * Sets the parameters when sParam is not null, then always reads them back.
     */
    private void sendCommands(String sParam) {
        ArrayList<CommandItem> commandList = new ArrayList<>();
        if (sParam != null) {
            String sCommand = TextUtil.format2("SET,LASER,EXTRINSICPARA,%s", sParam);
            commandList.add(createItem(sCommand, TextUtil.format2("#%s,OK", sCommand)));
        }
        String sCommand = "GET,LASER,EXTRINSICPARA";
        commandList.add(createItem(sCommand, TextUtil.format2("#%s", sCommand)));
        NtripCommandSender.getInstance().setCommands(commandList);

        CustomCommandWaittingLayout customCommandWaittingLayout = (CustomCommandWaittingLayout) findViewById(R.id.commandWaittingLayout);
        customCommandWaittingLayout.setOnCommandListener(commandListener);
        customCommandWaittingLayout.start();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.button_Apply) {
            sendCommands(getTextById(R.id.editText_LaserParam).trim());
        }
    }

    @Override
    public void finish() {
        CustomCommandWaittingLayout customCommandWaittingLayout = (CustomCommandWaittingLayout) findViewById(R.id.commandWaittingLayout);
        if (customCommandWaittingLayout.getVisibility() == View.VISIBLE) {
            return;
        }
        customCommandWaittingLayout.setOnCommandListener(null);
        super.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_laser_calibration);

        setClickListenerById(R.id.button_Apply, this);
        sendCommands(null);
    }
}
