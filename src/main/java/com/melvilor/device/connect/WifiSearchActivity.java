/*
 * Lists nearby Wi-Fi networks and returns the one the user taps, with its SSID under WifiName and
 * its BSSID under WifiAddress, using result code 998. onCreate registers a receiver for Wi-Fi
 * state and scan-result broadcasts, draws the list from the last cached results, and calls
 * startScan. startScan turns Wi-Fi on if needed and resumes when the enabled broadcast arrives,
 * then checks location permission and location services before scanning. Each scan-results
 * broadcast rebuilds both lists in refreshList, the OK button scans again, and the receiver is
 * unregistered in finish() or onDestroy().
 */
package com.melvilor.device.connect;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.alpha.surpro.R;
import com.melvilor.base.CommonBaseActivity;
import com.melvilor.base.widget.CustomTextViewListLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class WifiSearchActivity extends CommonBaseActivity implements View.OnClickListener {

    /**
     * Orders ConnectTarget entries by port, which refreshList fills with the signal level,
     * strongest first: levels -50 and -70 compare as -1, so -50 comes first.
     */
    public class WifiSignalComparator implements Comparator {

        @Override
        public int compare(final Object x, final Object y) {
            int p1 = ((ConnectTarget) x).port;
            int p2 = ((ConnectTarget) y).port;

            if (p1 < p2) {
                return 1;
            } else if (p1 == p2) {
                return 0;
            } else {
                return -1;
            }
        }
    }

    /**
     * Reads the outer waitingForWifiEnable flag, so only an enable that startScan requested leads
     * to a scan.
     */
    public class WifiStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, final Intent intent) {

            if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(intent.getAction())) {
                int state = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, -1);
                if (state == WifiManager.WIFI_STATE_ENABLED && waitingForWifiEnable) {
                    waitingForWifiEnable = false;
                    startScan();              // 真正开始扫描
                }
            }
            else if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(intent.getAction())) {
                refreshList();                // 刷新可用网络
            }
        }
    }

    private BroadcastReceiver wifiStateReceiver = null;
    /**
     * Set after asking the system to turn Wi-Fi on, and cleared by the receiver once the enabled
     * state is broadcast.
     */
    private boolean waitingForWifiEnable = false;

    // ① 检查并触发 Wi-Fi 开关
    private boolean ensureWifiEnabled() {
        // A second call while waiting returns false without another request, so startScan only
        // shows the toast.
        if (waitingForWifiEnable) {
            return false;                   // 等广播，不要重复操作
        }

        WifiManager wm = (WifiManager)
                getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        if (null != wm && !wm.isWifiEnabled()) {
            wm.setWifiEnabled(true);
            waitingForWifiEnable = true;    // 防重复
            return false;                   // 先返回，等广播再继续
        }
        // Also true when no WifiManager is available; startScan then handles the null manager.
        return true;   // 已开着可立即扫描
    }

    private boolean checkLocationPermission() {
        // Requests coarse location with request code 101 and returns false, so the current
        // startScan call stops there.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                    101);
            return false;
        }
        return true;
    }

    private void returnWifiResult(final String strName, final String strAddress) {

        Intent intent = new Intent();
        intent.putExtra("WifiName", strName);
        intent.putExtra("WifiAddress", strAddress);
        setResult(998, intent);
        finish();
    }

    private void setupReceivers() {
        setClickListenerById(R.id.button_OK, this);

        if (null == wifiStateReceiver) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
            intentFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);

            wifiStateReceiver = new WifiStateReceiver();
            registerReceiver(wifiStateReceiver, intentFilter);
        }

        refreshList();
    }


    private boolean isLocationEnabled(Context context) {
        // Below API 23 no location check is made; from 23 on, only the network provider is
        // consulted.
        if (Build.VERSION.SDK_INT < 23) {
            return true;
        } else {
            LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

            return locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        }
    }


    private void startScan() {
        if (!ensureWifiEnabled()) {
            clearTextById(R.string.toast_turning_on_wifi);
            return;
        }

        WifiManager wm = (WifiManager)
                getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        // Wi-Fi is checked first, then permission, then location services, so each call prompts
        // for at most one of them.
        if (!checkLocationPermission()) {
            return;
        }
        if (null == wm || !isLocationEnabled(this)) {
            clearTextById(R.string.toast_enable_location);
            startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
        } else {
            // Results come back through the receiver, which calls refreshList.
            wm.startScan();
        }
    }

    private void refreshList() {
        // scan complete
        @SuppressLint("WifiManagerLeak") WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        List<ScanResult> scanResults = wifiManager.getScanResults();
        WifiInfo wifiInfo = null;
        Intent intent = getIntent();
        // The connected network is shown only when the caller set DeviceConnect to true and
        // isWifiConnected agrees.
        boolean deviceConnectMode = intent.getBooleanExtra("DeviceConnect", false);
        if (deviceConnectMode && WifiConnectHelper.isWifiConnected(wifiManager)) {
            wifiInfo = wifiManager.getConnectionInfo();
        }

        CustomTextViewListLayout viewLayoutConnected = (CustomTextViewListLayout) findViewById(R.id.viewListLayoutConnected);
        viewLayoutConnected.clearValues();
        if (wifiInfo != null && wifiInfo.getBSSID() != null && wifiInfo.getSSID() != null) {
            viewLayoutConnected.setVisibility(View.VISIBLE);

            String strName = wifiInfo.getSSID();
            // WifiInfo returns the SSID in quotes, so the first and last characters are cut: "Lab"
            // becomes Lab. A shorter name adds no row while the section stays visible.
            if (strName.length() >= 2) {
                strName = strName.substring(1, strName.length() - 1);

                View viewConnect = LayoutInflater.from(this).inflate(R.layout.layout_gridview_bluetooth_item, null);

                ((TextView) viewConnect.findViewById(R.id.textView_Name)).setText(strName);
                ((TextView) viewConnect.findViewById(R.id.textView_Address)).setText(wifiInfo.getBSSID().toUpperCase());

                ((ImageView) viewConnect.findViewById(R.id.imageView_Icon)).setImageResource(R.drawable.icon_wifi_signal);

                viewConnect.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String strSelect = ((TextView) v.findViewById(R.id.textView_Name)).getText().toString();
                        String strSelectAdress = ((TextView) v.findViewById(R.id.textView_Address)).getText().toString();

                        returnWifiResult(strSelect, strSelectAdress);
                    }
                });

                viewLayoutConnected.addRowView(viewConnect);
            }
        } else {
            viewLayoutConnected.setVisibility(View.GONE);
        }

        // ensure there is no same name at list.
        List<ConnectTarget> targetList = new ArrayList<ConnectTarget>();
        for (ScanResult result : scanResults) {
            String ssid = result.SSID;
            // Results with no SSID are skipped.
            if (null == ssid || ssid.isEmpty()) {
                continue;
            }

            // The network already shown as connected is left out of the available list.
            if (null == wifiInfo || !wifiInfo.getSSID().equalsIgnoreCase("\"" + result.SSID + "\"")) {
                ConnectTarget target = null;
                // find the same target
                for (int i = 0; i < targetList.size(); i++) {
                    // name holds the SSID, address the BSSID, and port the level. Duplicate SSIDs,
                    // compared ignoring case, merge into the first entry seen, which keeps its
                    // BSSID.
                    if (targetList.get(i).name.equalsIgnoreCase(result.SSID)) {
                        target = targetList.get(i);
                        break;
                    }
                }

                // find same name with this result.
                if (null != target) {
                    // save strongest signal
                    if (target.port < result.level) {
                        target.port = result.level;
                    }
                    continue;
                }

                // A new SSID gets an entry with its BSSID in upper case and its level, which later
                // duplicates may raise.
                target = new ConnectTarget();
                target.name = result.SSID;
                target.address = result.BSSID.toUpperCase();
                target.port = result.level;
                targetList.add(target);
            }
        }

        // sort
        Collections.sort(targetList, new WifiSignalComparator());

        // The available list is cleared and rebuilt in sorted order on every refresh.
        CustomTextViewListLayout viewLayoutAvailable = (CustomTextViewListLayout) findViewById(R.id.viewListLayoutAvailable);
        viewLayoutAvailable.clearValues();

        // display available wifi list.
        for (int i = 0; i < targetList.size(); i++) {
            ConnectTarget wifiTarget = targetList.get(i);
            View viewConnect = LayoutInflater.from(this).inflate(R.layout.layout_gridview_bluetooth_item, null);

            View viewLine = viewConnect.findViewById(R.id.viewLine);
            // The divider follows the position in the sorted list, so the first entry has none.
            if (0 >= i) {
                viewLine.setVisibility(View.GONE);
            } else {
                viewLine.setVisibility(View.VISIBLE);
            }

            ((TextView) viewConnect.findViewById(R.id.textView_Name)).setText(wifiTarget.name);
            ((TextView) viewConnect.findViewById(R.id.textView_Address)).setText(wifiTarget.address);

            ImageView imageViewIcon = (ImageView) viewConnect.findViewById(R.id.imageView_Icon);
            // Levels map to five icons: -50 gives the full icon, -58 icon 4, -65 icon 3, -80 icon
            // 2 and -95 icon 1, while -100 or below gets no row.
            if (wifiTarget.port > -55) {
                imageViewIcon.setImageResource(R.drawable.icon_wifi_signal);
            } else if (wifiTarget.port > -60) {
                imageViewIcon.setImageResource(R.drawable.icon_wifi_signal_4);
            } else if (wifiTarget.port > -73) {
                imageViewIcon.setImageResource(R.drawable.icon_wifi_signal_3);
            } else if (wifiTarget.port > -88) {
                imageViewIcon.setImageResource(R.drawable.icon_wifi_signal_2);
            } else if (wifiTarget.port > -100) {
                imageViewIcon.setImageResource(R.drawable.icon_wifi_signal_1);
            } else {
                continue;
            }

            viewConnect.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String strSelect = ((TextView) v.findViewById(R.id.textView_Name)).getText().toString();
                    String strSelectAdress = ((TextView) v.findViewById(R.id.textView_Address)).getText().toString();

                    returnWifiResult(strSelect, strSelectAdress);
                }
            });

            viewLayoutAvailable.addRowView(viewConnect);
        }
    }

    private void unregisterWifiStateReceiver() {
        if (null != wifiStateReceiver) {
            // Nulled after unregistering, so a later finish() or onDestroy() does not unregister
            // twice.
            unregisterReceiver(wifiStateReceiver);
            wifiStateReceiver = null;
        }
    }

    @Override
    public void finish() {
        unregisterWifiStateReceiver();

        super.finish();
    }

    @Override
    protected void onDestroy() {
        // Also unregistered here for exits that never call finish(); the null check in
        // unregisterWifiStateReceiver makes the second call do nothing.
        unregisterWifiStateReceiver();

        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.button_OK) {
            startScan();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wifi_search);

        // Registering before startScan ensures the enable broadcast and the scan results it
        // triggers are received.
        setupReceivers();

        startScan();
    }

}
