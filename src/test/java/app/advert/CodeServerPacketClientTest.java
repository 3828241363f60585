package app.advert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import app.event.ColorEvent;
import app.event.TargetEvent;

import com.alpha.surpro.R;
import com.melvilor.base.AppHelper;
import com.melvilor.base.IniFile;
import com.melvilor.cloud.CompanyUploadTask;
import com.melvilor.cloud.FunctionType;
import com.melvilor.cloud.ImportShareDataActivity;
import com.melvilor.project.ProjectManager;
import com.melvilor.software.CheckUpdateActivity;
import com.melvilor.software.CustomerServiceCenterActivity;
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
    final List<ColorEvent> shares = new CopyOnWriteArrayList<>();

    public void onEvent(TargetEvent event) {
      codes.add(event.getTarget());
    }

    public void onEvent(ColorEvent event) {
      shares.add(event);
    }
  }

  private static void waitFor(BooleanSupplier done) throws InterruptedException {
    long end = System.currentTimeMillis() + 20000;
    while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
      Thread.sleep(20);
    }
  }

  @Test
  public void activationIsRefusedAndUpdateCompanyCardAndCloudShareAnswerFromTheServer() throws Exception {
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

      // the company card is kept for this pad: the upload's answer and a fresh screen's download
      // both bring it back
      String card = "Survey Co+Ann+0123+http://127.0.0.1/card";
      SystemConfig.getInstance().setSoftwareContactRemark("");
      CompanyUploadTask upload = new CompanyUploadTask();
      upload.sendCompanyUpload(card);
      waitFor(() -> !SystemConfig.getInstance().getSoftwareContactRemark().isEmpty());
      upload.cancel();
      assertEquals(card, SystemConfig.getInstance().getSoftwareContactRemark());
      SystemConfig.getInstance().setSoftwareContactRemark("");
      CustomerServiceCenterActivity service = Robolectric.buildActivity(CustomerServiceCenterActivity.class).setup().get();
      waitFor(() -> !SystemConfig.getInstance().getSoftwareContactRemark().isEmpty());
      shadowOf(Looper.getMainLooper()).idle();
      assertEquals(card, SystemConfig.getInstance().getSoftwareContactRemark());
      assertEquals("Survey Co", ((TextView) service.findViewById(R.id.textView_Company)).getText().toString());

      // the cloud share goes to the same address: the text shared under a new code comes back by it
      ShareCodeSender sender = new ShareCodeSender(null);
      sender.startUpload(FunctionType.TYPE_FUNCTION_TEXT, "P1,10.0,20.0", "");
      waitFor(() -> !results.shares.isEmpty());
      sender.cancel();
      assertEquals(ResultCode.SUCCESS, results.shares.get(0).getSource());
      AppHelper.currentActivity = screen;
      ShareCodeReceiver.getInstance().requestShareCode(results.shares.get(0).getHexColor());
      Intent[] opened = new Intent[1];
      waitFor(() -> {
        shadowOf(Looper.getMainLooper()).idle();
        return (opened[0] = shadowOf(screen).getNextStartedActivity()) != null;
      });
      ShareCodeReceiver.getInstance().cancel();
      assertEquals(ImportShareDataActivity.class.getName(), opened[0].getComponent().getClassName());
      assertEquals("P1,10.0,20.0", opened[0].getStringExtra("DataContent"));
    } finally {
      EventBus.getDefault().unregister(results);
      server.stop();
    }
  }
}
