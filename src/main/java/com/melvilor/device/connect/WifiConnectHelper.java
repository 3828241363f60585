/*
 * Joins the device to a named Wi-Fi network in steps driven by callbacks. startConnect records
 * targetSsid and listener, registers a scan receiver on AppHelper.currentActivity and starts a
 * scan. The receiver looks for the target in the results and passes its capability string to
 * connectSavedOrScan, which either enables a saved secured network and reports onResult, or calls
 * onExistingConfig for an open or unsaved one. connect(password, capabilities) then adds a fresh
 * configuration and polls until the target is joined. reset clears the shared state and
 * unregisters the receiver.
 */
package com.melvilor.device.connect;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.util.Log;

import com.melvilor.base.AppHelper;

import java.util.List;

public class WifiConnectHelper {

    /**
     * Registered once by startConnect and reused by later calls until reset unregisters it.
     */
    private BroadcastReceiver scanReceiver = null;
    private String targetSsid = "";
    /**
     * Shared with the polling loop in connectToNetwork, which stops and reports nothing once reset
     * sets this to null; volatile makes that change visible to the polling thread.
     */
    private volatile WifiConnectListener listener = null;
    /**
     * Set when startConnect starts a scan; scan broadcasts that arrive while it is false are
     * ignored.
     */
    private boolean scanPending = false;

    public interface WifiConnectListener {
        void onBegin();

        void onResult(boolean success);

        void onExistingConfig(String ssid, String capabilities);
    }

    public enum WifiCipher {
        WIFI_CIPHER_WEP, WIFI_CIPHER_WPA, WIFI_CIPHER_NO_PASS
    }

    /**
     * 實際執行新增 / 啟用流程
     */
    private void connectToNetwork(String ssid,
                                       String password,
                                       String capabilities) {
        // buildConfiguration also removes any saved network with the same SSID, so the add below
        // starts with no saved entry for this SSID.
        WifiConfiguration cfg = buildConfiguration(ssid,
                password,
                parseCipher(capabilities));

        @SuppressLint("WifiManagerLeak") WifiManager wm = (WifiManager) AppHelper.currentActivity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        int netId = wm.addNetwork(cfg);
        // addNetwork returns -1 when the system rejects the configuration; in that case failure is
        // reported and no other network has been touched.
        if (netId == -1) {
            reportResult(false);
            return;
        }

        // 停用／移除其他已存 SSID
        for (WifiConfiguration c : wm.getConfiguredNetworks()) {
            if (c.networkId != netId) {
                wm.disableNetwork(c.networkId);
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    wm.removeNetwork(c.networkId);
                }
            }
        }

        // 啟用新網路並等待連線
        boolean success = wm.enableNetwork(netId, true);
        if (success) {
            int retry = 0;
            // Polls every 300 ms. The loop ends when the target is joined, when listener becomes
            // null, or at the check where ++retry reaches 11, about 3.3 s after the start. A
            // successful connection short-circuits before the increment, so retry stays at 10 or
            // less.
            do {
                try {
                    Thread.sleep(300);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            } while (!isConnectedTo(ssid) && null != listener && ++retry <= 10);

            // 逾時或已取消則視為失敗
            if (retry > 10 || null == listener) {
                success = false;
            } else {
                try {
                    Thread.sleep(800);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        reportResult(success);
    }

    /**
     * The listener may have been cleared during the wait; in that case no result is reported. It
     * is read once, so a clear between the check and the call cannot slip through.
     */
    private void reportResult(boolean success) {
        WifiConnectListener cb = listener;
        if (null != cb) {
            cb.onResult(success);
        }
    }
    /**
     * The SSID is stored in quotes, as WifiConfiguration expects for plain names: Lab becomes
     * "Lab".
     */
    private static WifiConfiguration buildConfiguration(String ssid,
                                                              String password,
                                                              WifiCipher cipher) {
        WifiConfiguration cfg = new WifiConfiguration();

        cfg.allowedAuthAlgorithms.clear();
        cfg.allowedGroupCiphers.clear();
        cfg.allowedKeyManagement.clear();
        cfg.allowedPairwiseCiphers.clear();

        /* 基本屬性 */
        cfg.SSID       = String.format("\"%s\"", ssid);

        // remove the same SSID, which has been saved
        WifiConfiguration tempConfig = findConfiguredNetwork(ssid);
        if (tempConfig != null) {
            WifiManager wm = (WifiManager) AppHelper.currentActivity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            wm.removeNetwork(tempConfig.networkId);
            wm.saveConfiguration();
        }

        if (cipher == WifiCipher.WIFI_CIPHER_NO_PASS) {
            cfg.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        } else if (cipher == WifiCipher.WIFI_CIPHER_WEP) {
            // The quoted WEP key 0 is taken as an ASCII passphrase and used as the transmit key.
            cfg.hiddenSSID = true;
            cfg.wepKeys[0] = String.format("\"%s\"", password);
            cfg.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
            cfg.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
            cfg.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            cfg.wepTxKeyIndex = 0;
        } else if (cipher == WifiCipher.WIFI_CIPHER_WPA) {
            cfg.hiddenSSID = true;
            // Both TKIP and CCMP are allowed for group and pairwise ciphers, so either kind of
            // access point matches.
            cfg.preSharedKey = String.format("\"%s\"", password);
            cfg.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
            cfg.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
            cfg.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
            cfg.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
            cfg.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
            cfg.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
            cfg.status = WifiConfiguration.Status.ENABLED;
        }
        return cfg;
    }

    /**
     * Checks run in order, so [WPA2-PSK-CCMP][WPS] maps to WPA because PSK is found before WPS is
     * tested. [WEP] gives WEP, and anything else, including an empty string, gives no password. A
     * null argument throws.
     */
    public static WifiCipher parseCipher(final String val) {
        if (val.contains("WEP")) {
            return WifiCipher.WIFI_CIPHER_WEP;
        } else if (val.contains("PSK")) {
            return WifiCipher.WIFI_CIPHER_WPA;
        } else if (val.contains("WPS")) {
            return WifiCipher.WIFI_CIPHER_NO_PASS;
        }
        return WifiCipher.WIFI_CIPHER_NO_PASS;
    }

    @SuppressLint("MissingPermission")
    private static WifiConfiguration findConfiguredNetwork(final String paramString) {
        List<WifiConfiguration> localList = ((WifiManager)AppHelper.currentActivity.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).getConfiguredNetworks();
        for (WifiConfiguration configuredNetwork : localList) {
            if ((configuredNetwork.SSID != null) && (configuredNetwork.SSID.equals("\"" + paramString + "\""))) {
                return configuredNetwork;
            }
        }

        return null;
    }

    @SuppressLint("MissingPermission")
    public static final boolean isWifiConnected(WifiManager wifiManager) {
        if (null == wifiManager) {
            return false;
        }

        WifiInfo info = wifiManager.getConnectionInfo();
        if (info != null && info.getSSID() != null) {
            info.getSSID().replace("\"", "");
            String mac = info.getBSSID();
            boolean hidden = mac != null && mac.contains("00:00:00:00:00");
            return !hidden;
        }
        return false;
    }

    @SuppressLint("MissingPermission")
    public static boolean isConnectedTo(String ssid) {
        @SuppressLint("WifiManagerLeak") WifiManager wifiManager = (WifiManager) AppHelper.currentActivity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        if (isWifiConnected(wifiManager)) {
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            if (wifiInfo != null && wifiInfo.getSSID() != null) {
                return wifiInfo.getSSID().equalsIgnoreCase("\"" + ssid + "\"");
            }
        }
        return false;
    }

    @SuppressLint("MissingPermission")
    public static boolean isOpenNetwork(final String paramString) {
        List<WifiConfiguration> localList = ((WifiManager)AppHelper.currentActivity.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).getConfiguredNetworks();

        for (WifiConfiguration configuredNetwork : localList) {
            if ((configuredNetwork.SSID != null) && (configuredNetwork.SSID.equals("\"" + paramString + "\""))) {
                boolean bOpen = true;
                if (configuredNetwork.preSharedKey != null) {
                    bOpen = false;
                }

                if (configuredNetwork.wepKeys[0] != null) {
                    bOpen = false;
                }

                return bOpen;
            }
        }

        return true;
    }

    /**
     * Enable a saved secured network, otherwise pass the SSID and capability to the listener.
     *
     * @param ssid SSID
     * @param cap Wifi capability
     */
    @SuppressLint("MissingPermission")
    public void connectSavedOrScan(final String ssid, final String cap) {
        // Open or unsaved networks go to onExistingConfig with the capability string, and nothing
        // is connected here; a saved secured network is enabled directly.
        if (isOpenNetwork(ssid)) {
            if (null != listener) {
                listener.onExistingConfig(ssid, cap);
            }
        } else {
            WifiManager wifiManager = (WifiManager) AppHelper.currentActivity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);

            boolean result = false;

            WifiConfiguration wifiConfig = findConfiguredNetwork(ssid);
            if (null != wifiConfig) {
                // The return value only says the enable request was accepted, not that the link is
                // up.
                result = wifiManager.enableNetwork(wifiConfig.networkId, true);
            }

            if (null != listener) {
                listener.onResult(result);
            }
        }
    }

    /**
     * release all resource.
     */
    public void reset() {
        targetSsid = "";
        listener = null;

        if (null != scanReceiver) {
            // Should run while AppHelper.currentActivity is still the activity startConnect
            // registered on, since unregisterReceiver on a different context throws
            // IllegalArgumentException.
            AppHelper.currentActivity.unregisterReceiver(scanReceiver);
            scanReceiver = null;
        }
    }

    /** 使用密碼連線 */
    public void connect(String password,
                                    String capabilities) {
        // Uses the SSID stored by startConnect, so startConnect must have stored a target and
        // reset must not have cleared it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            connectToNetwork(targetSsid, password, capabilities);
        } else {
            connectToNetwork(targetSsid, password, capabilities);
        }
    }

    /**
     * Start to search and connect the target SSID.
     * @param ssid SSID
     * @param wifiConnectListener callback
     */
    @SuppressLint("MissingPermission")
    public void startConnect(final String ssid, WifiConnectHelper.WifiConnectListener wifiConnectListener) {
        // onBegin fires even for an empty SSID or a target already joined; each of those reports
        // onResult at once without changing the stored state.
        if (null != wifiConnectListener) {
            wifiConnectListener.onBegin();
        }

        if ((null == ssid) || (ssid.isEmpty())) {
            if (null != wifiConnectListener) {
                wifiConnectListener.onResult(false);
            }

            return;
        }

        // if wifi connected with target ssid, return success
        if (isConnectedTo(ssid)) {
            if (null != wifiConnectListener) {
                wifiConnectListener.onResult(true);
            }

            return;
        }

        // Stored only after the early returns, so those calls leave any previous target and
        // listener in place.
        targetSsid = ssid;
        listener = wifiConnectListener;

        if (null == scanReceiver) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);

            scanReceiver = new WifiStateReceiver();
            AppHelper.currentActivity.registerReceiver(scanReceiver, intentFilter);

        }

        WifiManager wifiManager = (WifiManager)AppHelper.currentActivity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // Without a WifiManager there is no scan, and connectSavedOrScan runs at once with an
        // empty capability string.
        if (null != wifiManager) {
            scanPending = true;
            wifiManager.startScan();
        } else {
            connectSavedOrScan(ssid, "");
        }
    }

    /**
     * Inner class reading the helper's targetSsid, listener and scanPending.
     */
    public class WifiStateReceiver extends BroadcastReceiver {
        @Override
        @SuppressLint("MissingPermission")
        public void onReceive(final Context context, final Intent intent) {

            if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(intent.getAction())) {
                if (!scanPending) {
                    return; // 尚未發起掃描則忽略
                }

                WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

                List<ScanResult> results = wifiManager.getScanResults();

                for (int i = 0; i < results.size(); i++) {
                    ScanResult result = results.get(i);

                    // ScanResult.SSID has no quotes, so the plain target is compared,
                    // case-sensitively; the first matching result decides, and no match reports
                    // failure.
                    if (targetSsid.equals(result.SSID)) {
                        connectSavedOrScan(targetSsid, result.capabilities);
                        return;
                    }
                }
                // 未找到目标 SSID
                if (listener != null) listener.onResult(false);
            } else if (WifiManager.ACTION_WIFI_NETWORK_SUGGESTION_POST_CONNECTION.equals(intent.getAction())) {
                Log.d("debugd", "onReceive: ACTION_WIFI_NETWORK_SUGGESTION_POST_CONNECTION");
            }
        }
    }
}
