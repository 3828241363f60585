package com.melvilor.device.laser;

import android.os.Bundle;
import android.view.View;

import com.alpha.surpro.R;
import com.melvilor.base.CommonEventBaseActivity;
import com.melvilor.base.TextUtil;
import com.melvilor.device.command.DataLinkCommandSet;
import com.melvilor.device.command.DeviceLinkManager;

import app.event.IntStringEvent;

/**
 * Shows the GoodSurvey laser's calibration record. "laser,9" asks for it, and GoodSurveyK6Command
 * posts the "$laser,9,..." reply as event 48, whose fields after the header are shown '|'
 * separated. Apply asks again.
 */
public class LaserCalibrationActivity_GoodSurvey extends CommonEventBaseActivity implements View.OnClickListener {

    private void requestCalibration() {
        DeviceLinkManager.getInstance().sendCommand(TextUtil.format2("%s\r\n", DataLinkCommandSet.addChecksum("laser,9")));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.button_Apply) {
            requestCalibration();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_laser_calibration);

        setViewEnabled(R.id.editText_LaserParam, false);
        setClickListenerById(R.id.button_Apply, this);
        requestCalibration();
    }

    public void onEventMainThread(IntStringEvent event) {
        if (event == null || event.getCode() != 48) {
            return;
        }

        // "$laser,9,a,b*cs" shows as "a|b"; the checksum after '*' is dropped.
        String strText = event.getText();
        if (strText.indexOf('*') > 0) {
            strText = strText.substring(0, strText.indexOf('*'));
        }
        String[] fields = strText.split(",");
        StringBuilder strParam = new StringBuilder();
        for (int i = 2; i < fields.length; i++) {
            if (strParam.length() > 0) {
                strParam.append('|');
            }
            strParam.append(fields[i].trim());
        }
        setTextById(R.id.editText_LaserParam, strParam.toString());
    }
}
