// Stand-in for the Insta360 camera module's screen (vendor camera SDK, not available here).
package com.melvilor.instasdk;

import android.app.Activity;

public class Insta360CameraActivity extends Activity {
}
