package app.advert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import app.event.ColorEvent;

import com.alpha.surpro.R;
import com.melvilor.base.AppHelper;
import com.melvilor.base.IniFile;
import com.melvilor.base.widget.CustomShareCodeInputView;
import com.melvilor.cloud.FunctionType;
import com.melvilor.cloud.ImportShareDataActivity;
import com.melvilor.cloud.InputShareCodeActivity;
import com.melvilor.project.ProjectManager;
import com.melvilor.software.settings.SystemConfig;

import de.greenrobot.event.EventBus;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.CloudShareServer;

@RunWith(RobolectricTestRunner.class)
public class CloudShareCodeTest {

  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  public static class Uploads {
    final List<ColorEvent> events = new CopyOnWriteArrayList<>();

    public void onEvent(ColorEvent event) {
      events.add(event);
    }
  }

  private static void waitFor(BooleanSupplier done) throws InterruptedException {
    long end = System.currentTimeMillis() + 20000;
    while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
      Thread.sleep(20);
    }
  }

  @Test
  public void sharedTextComesBackByItsCode() throws Exception {
    CloudShareServer server = new CloudShareServer(folder.getRoot());
    server.start(0);
    Uploads uploads = new Uploads();
    EventBus.getDefault().register(uploads);
    try {
      // the custom cloud server of the settings; no code server in its place
      SystemConfig.getInstance().saveConfig();
      String path = ProjectManager.getInstance().getConfigPath() + "/ConfigSystem.ini";
      IniFile ini = new IniFile();
      ini.load(path);
      ini.setString("[CodeServerHost]", "");
      ini.setInt("[CloudServerIndex]", -1);
      ini.setString("[CloudServerAddress]", "127.0.0.1:" + server.getPort());
      ini.save(path);
      SystemConfig.getInstance().loadConfig();

      ShareCodeSender sender = new ShareCodeSender(null);
      sender.startUpload(FunctionType.TYPE_FUNCTION_TEXT, "P1,10.0,20.0|P2\r\nnext", "");
      waitFor(() -> !uploads.events.isEmpty());
      sender.cancel();
      assertEquals(ResultCode.SUCCESS, uploads.events.get(0).getSource());
      String code = uploads.events.get(0).getHexColor();
      assertEquals(6, code.length());

      // the receiving pad types the code into the share-code box, opened over the screen in front
      Activity front = Robolectric.buildActivity(Activity.class).setup().get();
      AppHelper.currentActivity = front;
      InputShareCodeActivity screen = Robolectric.buildActivity(InputShareCodeActivity.class).setup().get();
      ((CustomShareCodeInputView) screen.findViewById(R.id.edit_share_code_input)).appendText(code);
      screen.findViewById(R.id.button_OK).performClick();
      Intent next = null;
      long end = System.currentTimeMillis() + 20000;
      while (next == null && System.currentTimeMillis() < end) {
        Thread.sleep(20);
        shadowOf(Looper.getMainLooper()).idle();
        next = shadowOf(front).getNextStartedActivity();
      }
      ShareCodeReceiver.getInstance().cancel();
      assertNotNull(next);
      assertEquals(ImportShareDataActivity.class.getName(), next.getComponent().getClassName());
      assertEquals(FunctionType.TYPE_FUNCTION_TEXT.getCode(), next.getIntExtra("ShareFunctionType", 0));
      assertEquals("P1,10.0,20.0|P2\r\nnext", next.getStringExtra("DataContent"));
    } finally {
      EventBus.getDefault().unregister(uploads);
      server.stop();
    }
  }
}
