package app.advert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.alpha.surpro.R;

import com.melvilor.base.AppHelper;
import com.melvilor.base.IniFile;
import com.melvilor.project.ProjectManager;
import com.melvilor.software.settings.SystemConfig;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.CodeServer;

@RunWith(RobolectricTestRunner.class)
public class ActivationManagerAdvertTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void theSplashAdvertIsFetchedOnTheTimerAndNoUpdateScreenOpensWithNothingNewer() throws Exception {
        ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", new File(folder.getRoot(), "splash.png"));
        File advert = folder.newFile("advert.properties");
        Files.write(advert.toPath(), "keyId=7\ntimeCount=4\nstartTime=20000101\nendTime=29991231\nadvertUrl=http://127.0.0.1/offer\nimage=splash.png\n"
                .getBytes(StandardCharsets.ISO_8859_1));
        CodeServer server = new CodeServer(folder.getRoot(), null, advert);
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

            // the main screen is up
            Activity front = Robolectric.buildActivity(Activity.class).setup().get();
            AppHelper.currentActivity = front;
            // the link manager's one-second tick asks for the advert after 15 s
            ActivationManager manager = new ActivationManager();
            for (int i = 0; i < 16; i++) {
                manager.onTimer();
            }
            AdvertManager.AdvertInfo info = null;
            for (int i = 0; i < 200 && info == null; i++) {
                Thread.sleep(25);
                info = manager.loadAdvert();
            }
            assertNotNull(info);
            assertEquals("http://127.0.0.1/offer", info.url);
            assertEquals(4, info.timeCount);
            // the same ticks checked the version (the seventh): with nothing newer on the server
            // the pad is told it is up to date and no update screen opens
            String latest = AppHelper.getStringById(R.string.toast_latest_version);
            for (int i = 0; i < 200 && !latest.equals(ShadowToast.getTextOfLatestToast()); i++) {
                Thread.sleep(25);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals(latest, ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(front).getNextStartedActivity());
            manager.cancelDownload();
        } finally {
            server.stop();
        }
    }
}
