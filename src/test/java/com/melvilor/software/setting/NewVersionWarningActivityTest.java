package com.melvilor.software.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.alpha.surpro.R;
import com.melvilor.base.IniFile;
import com.melvilor.project.ProjectManager;
import com.melvilor.software.AboutProgramActivity;
import com.melvilor.software.CheckUpdateActivity;
import com.melvilor.software.settings.SystemConfig;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import app.advert.ActivationManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import standin.CodeServer;

@RunWith(RobolectricTestRunner.class)
public class NewVersionWarningActivityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void aNewerVersionOnTheServerOpensTheUpdateScreen() throws Exception {
        File version = folder.newFile("version.properties");
        Files.write(version.toPath(), "version=99.1.0\nsize=2048\nurl=http://127.0.0.1/app.apk\nlog=fixes\n"
                .getBytes(StandardCharsets.ISO_8859_1));
        CodeServer server = new CodeServer(folder.getRoot(), version, null);
        server.start(0);
        try {
            SystemConfig.getInstance().saveConfig();
            String path = ProjectManager.getInstance().getConfigPath() + "/ConfigSystem.ini";
            IniFile ini = new IniFile();
            ini.load(path);
            ini.setString("[CodeServerHost]", "127.0.0.1");
            ini.setInt("[CodeServerPort]", server.getPort());
            ini.save(path);
            SystemConfig.getInstance().loadConfig();
            // the session may have been made (and connected) by an earlier test of this sandbox
            ActivationManager.getInstance().cancel();
            ActivationManager.getInstance().setServer("127.0.0.1", server.getPort());

            // the about screen's "new version" button
            AboutProgramActivity about = Robolectric.buildActivity(AboutProgramActivity.class).setup().get();
            ShadowActivity shadow = shadowOf(about);
            about.findViewById(R.id.button_New_Version).performClick();
            Intent warning = shadow.getNextStartedActivity();
            assertEquals(NewVersionWarningActivity.class.getName(), warning.getComponent().getClassName());
            NewVersionWarningActivity activity = Robolectric.buildActivity(NewVersionWarningActivity.class, warning).setup().get();
            Intent update = null;
            for (int i = 0; i < 200 && update == null; i++) {
                Thread.sleep(25);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                update = shadow.getNextStartedActivity();
            }
            assertTrue(activity.isFinishing());
            assertEquals(CheckUpdateActivity.class.getName(), update.getComponent().getClassName());
            assertEquals("99.1.0", update.getStringExtra("versionName"));
            assertEquals("http://127.0.0.1/app.apk", update.getStringExtra("versionUrl"));
            assertEquals("2.00M", update.getStringExtra("size"));
            assertFalse(update.getBooleanExtra("mustUpdate", true));
        } finally {
            server.stop();
        }
    }
}
