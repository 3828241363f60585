package com.melvilor.software;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.alpha.surpro.R;
import com.melvilor.base.IniFile;
import com.melvilor.project.ProjectManager;
import com.melvilor.software.settings.SystemConfig;

import java.time.Duration;

import app.advert.ResultCode;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import standin.CodeServer;

@RunWith(RobolectricTestRunner.class)
public class SoftwareActivateActivityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** Points the code server setting at the stand-in. */
    private static void pointCodeServerAt(int port) {
        SystemConfig.getInstance().saveConfig();
        String path = ProjectManager.getInstance().getConfigPath() + "/ConfigSystem.ini";
        IniFile ini = new IniFile();
        ini.load(path);
        ini.setString("[CodeServerHost]", "127.0.0.1");
        ini.setInt("[CodeServerPort]", port);
        ini.save(path);
        SystemConfig.getInstance().loadConfig();
    }

    /** Runs the main looper until a toast shows (at most 10 s). */
    private static String awaitToast() throws Exception {
        for (int i = 0; i < 200 && ShadowToast.getLatestToast() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void theCodeServerRefusesActivationAndRegisterCodeApplication() throws Exception {
        CodeServer server = new CodeServer(folder.getRoot(), null, null);
        server.start(0);
        try {
            pointCodeServerAt(server.getPort());

            // a code passed by the caller (QR scan or link) is sent at once
            Intent intent = new Intent().putExtra("ActivateCode", "0123456789ABCDEF0123456789AB");
            ActivityController<SoftwareActivateActivity> activate =
                    Robolectric.buildActivity(SoftwareActivateActivity.class, intent).setup();
            assertEquals(ResultCode.ERROR_AUTH_CODE_INVALID.getName(), awaitToast());
            assertFalse(activate.get().isFinishing());
            assertEquals(0, SoftwareAuthorization.getInstance().getFeatureFlags());
            activate.pause().stop().destroy();

            ShadowToast.reset();
            ApplyForRegisterCodeActivity apply = Robolectric.buildActivity(ApplyForRegisterCodeActivity.class).setup().get();
            apply.findViewById(R.id.button_Apply).performClick();
            assertEquals(ResultCode.ERROR_APPLY_FAILED.getName(), awaitToast());
            assertFalse(apply.isFinishing());
        } finally {
            server.stop();
        }
    }
}
