package app.advert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import app.event.TargetEvent;

import com.melvilor.base.IniFile;
import com.melvilor.project.ProjectManager;
import com.melvilor.software.CheckUpdateActivity;
import com.melvilor.software.SoftwareActivateActivity;
import com.melvilor.software.SoftwareAuthorization;
import com.melvilor.software.settings.SystemConfig;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import de.greenrobot.event.EventBus;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.CodeServer;

@RunWith(RobolectricTestRunner.class)
public class CodeServerPacketClientTest {

  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  public static class Results {
    final List<ResultCode> codes = new CopyOnWriteArrayList<>();

    public void onEvent(TargetEvent event) {
      codes.add(event.getTarget());
    }
  }

  private static void waitFor(BooleanSupplier done) throws InterruptedException {
    long end = System.currentTimeMillis() + 5000;
    while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
      Thread.sleep(20);
    }
  }

  @Test
  public void activationIsRefusedAndTheUpdateCheckAnswersFromTheServer() throws Exception {
    File version = folder.newFile("version.properties");
    Files.write(version.toPath(), "version=99.1.0\nsize=2048\nurl=http://127.0.0.1/app.apk\nlog=fixes|more\n".getBytes(StandardCharsets.ISO_8859_1));
    CodeServer server = new CodeServer(folder.getRoot(), version, null);
    server.start(0);
    Results results = new Results();
    EventBus.getDefault().register(results);
    try {
      // the code server setting of ConfigSystem.ini takes the place of the built-in servers
      SystemConfig.getInstance().saveConfig();
      String path = ProjectManager.getInstance().getConfigPath() + "/ConfigSystem.ini";
      IniFile ini = new IniFile();
      ini.load(path);
      ini.setString("[CodeServerHost]", "127.0.0.1");
      ini.setInt("[CodeServerPort]", server.getPort());
      ini.save(path);
      SystemConfig.getInstance().loadConfig();

      // the activation screen, started with the code the scan or transfer screen passes
      Intent intent = new Intent(RuntimeEnvironment.getApplication(), SoftwareActivateActivity.class);
      intent.putExtra("ActivateCode", "4A3F00112233445566778899AABB");
      SoftwareActivateActivity screen = Robolectric.buildActivity(SoftwareActivateActivity.class, intent).setup().get();
      waitFor(() -> results.codes.size() >= 1);
      shadowOf(Looper.getMainLooper()).idle();
      // a licence server: the code is refused and nothing is registered
      assertEquals(ResultCode.ERROR_AUTH_CODE_INVALID, results.codes.get(0));
      assertFalse(SoftwareAuthorization.getInstance().isRegistered());
      assertFalse(screen.isFinishing());

      // the silent update check starts on the seventh tick of the timer
      VersionChecker checker = new VersionChecker();
      for (int i = 0; i < 7; ++i) {
        checker.onTimer();
      }
      waitFor(() -> !SystemConfig.getInstance().getServerSoftwareVersion().isEmpty());
      checker.cancel();
      assertEquals("99.1.0", SystemConfig.getInstance().getServerSoftwareVersion());
      assertEquals("http://127.0.0.1/app.apk", SystemConfig.getInstance().getSoftwareAppUrl());
      assertTrue(VersionChecker.hasNewVersion());
      shadowOf(Looper.getMainLooper()).idle();
      Intent update = shadowOf(screen).getNextStartedActivity();
      assertEquals(CheckUpdateActivity.class.getName(), update.getComponent().getClassName());
      assertEquals("99.1.0", update.getStringExtra("versionName"));
      assertEquals("fixes|more", update.getStringExtra("log"));
      assertEquals("2.00M", update.getStringExtra("size"));
    } finally {
      EventBus.getDefault().unregister(results);
      server.stop();
    }
  }
}
