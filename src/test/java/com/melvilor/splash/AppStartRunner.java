package com.melvilor.splash;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.melvilor.base.IniFile;
import com.melvilor.device.tps.TpsBluetoothBridge;
import com.melvilor.project.ProjectManager;
import com.melvilor.software.settings.SystemConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowBuild;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import standin.CodeServer;

/**
 * Starts the app as its host does, under Robolectric: the code-server stand-in on a free port of
 * 127.0.0.1 (set as the code server in ConfigSystem.ini), the application, then the launcher activity
 * with its permissions granted; lets the splash run out and writes what the screen shows to
 * target/start/ (main-menu.png, and the screen each later start opens).
 * Run: mvn -q test -Dtest=AppStartRunner
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStartRunner {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File out = new File("target/start");
        out.mkdirs();
        startOnTotalStationController();
        startCodeServer(out);
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);

        Activity main = Robolectric.buildActivity(MainNavigationActivity.class).setup().get();
        run(10);
        write(main, new File(out, "main-menu.png"));
        Intent next;
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            System.out.println("started: " + next.getComponent().getClassName());
        }
    }

    /**
     * With -Dstart.tps=<port>: the app on a total-station controller (Build.MODEL ALPHA_Y, so it
     * starts in total-station mode) and the host's Bluetooth socket joined to the total-station
     * stand-in listening on that port.
     */
    static void startOnTotalStationController() throws Exception {
        String port = System.getProperty("start.tps");
        if (port != null) {
            ShadowBuild.setModel("ALPHA_Y");
            SystemConfig.getInstance().loadConfig();
            TpsBluetoothBridge.start(Integer.parseInt(port));
        }
    }

    /** The code-server stand-in on a free port, set as the app's code server. */
    static void startCodeServer(File folder) throws Exception {
        CodeServer codeServer = new CodeServer(folder, null, null);
        codeServer.start(0);
        pointCodeServerAt(codeServer.getPort());
    }

    /** The app's own setting of the code server, as a user would set it, read again by the app. */
    static void pointCodeServerAt(int port) {
        String file = ProjectManager.getInstance().getConfigPath() + "/ConfigSystem.ini";
        new File(file).getParentFile().mkdirs();
        if (!new File(file).exists()) {
            SystemConfig.getInstance().saveConfig();
        }
        IniFile ini = new IniFile();
        ini.load(file);
        ini.setString("[CodeServerHost]", "127.0.0.1");
        ini.setInt("[CodeServerPort]", port);
        ini.save(file);
        SystemConfig.getInstance().loadConfig();
    }

    /** Runs the main looper for the given seconds of app time, letting background threads post to it. */
    static void run(int seconds) throws InterruptedException {
        for (int i = 0; i < seconds * 4; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        }
    }

    static void write(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream stream = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("wrote " + file);
    }
}
