package com.melvilor.device.setting;

import android.os.Bundle;

import com.alpha.surpro.R;
import com.melvilor.base.CommonBaseActivity;
import com.melvilor.base.widget.CustomTextViewListLayout;
import com.melvilor.device.command.DeviceManager;

import java.util.ArrayList;

/**
 * The receiver's network state (module, addressing, signal) as its replies report it, opened by
 * the detail button of the rover data link.
 */
public class NetworkInformationActivity_Tersus extends CommonBaseActivity {

    private void refreshNetworkInfo() {
        ArrayList<String> listTitle = new ArrayList<>();
        ArrayList<String> listContent = new ArrayList<>();

        CustomTextViewListLayout layoutNetworkInfo = (CustomTextViewListLayout) findViewById(R.id.linearLayout_NetworkInfo);
        layoutNetworkInfo.clearValues();
        if (DeviceManager.getInstance().fillNetworkInfo(listTitle, listContent)) {
            for (int i = 0; i < listTitle.size(); i++) {
                layoutNetworkInfo.addTextView(listTitle.get(i), listContent.get(i));
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshNetworkInfo();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_network_information_tersus);
    }
}
