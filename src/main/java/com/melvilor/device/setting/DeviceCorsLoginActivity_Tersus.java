package com.melvilor.device.setting;

/**
 * Receiver CORS login for the Tersus apps, whose connect modes the common CORS login screen
 * already covers.
 */
public class DeviceCorsLoginActivity_Tersus extends DeviceCorsLoginActivity {
}
