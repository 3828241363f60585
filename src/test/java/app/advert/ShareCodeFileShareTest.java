package app.advert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import app.event.ColorEvent;
import app.event.SelectionEvent;

import com.alpha.surpro.R;
import com.melvilor.base.AppHelper;
import com.melvilor.base.IniFile;
import com.melvilor.base.TextUtil;
import com.melvilor.base.custom.FileItem;
import com.melvilor.base.custom.FileSelectActivity;
import com.melvilor.cloud.FunctionType;
import com.melvilor.cloud.ShareDataUploadActivity;
import com.melvilor.project.ProjectManager;
import com.melvilor.software.settings.SystemConfig;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import standin.CloudShareServer;
import standin.CodeServer;

@RunWith(RobolectricTestRunner.class)
public class ShareCodeFileShareTest {

  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  public static class Answers {
    final List<ColorEvent> shares = new CopyOnWriteArrayList<>();
    final List<ResultCode> lookups = new CopyOnWriteArrayList<>();

    public void onEvent(ColorEvent event) {
      shares.add(event);
    }

    public void onEvent(SelectionEvent event) {
      lookups.add(event.getSelection());
    }
  }

  private static void waitFor(BooleanSupplier done) throws InterruptedException {
    long end = System.currentTimeMillis() + 20000;
    while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
      Thread.sleep(10);
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }
  }

  private static void setCodeServer(String host, int port) {
    SystemConfig.getInstance().saveConfig();
    String path = ProjectManager.getInstance().getConfigPath() + "/ConfigSystem.ini";
    IniFile ini = new IniFile();
    ini.load(path);
    ini.setString("[CodeServerHost]", host);
    ini.setInt("[CodeServerPort]", port);
    ini.setInt("[CloudServerIndex]", 0);
    ini.save(path);
    SystemConfig.getInstance().loadConfig();
  }

  @Test
  public void aFilePickedInTheShareToolIsUploadedUnderACodeThatCancelWithdraws() throws Exception {
    CodeServer server = new CodeServer(folder.newFolder("server"), null, null);
    server.start(0);
    Answers answers = new Answers();
    EventBus.getDefault().register(answers);
    File picked = new File(ProjectManager.getInstance().getBasePath(), "shared_points.txt");
    try {
      setCodeServer("127.0.0.1", server.getPort());
      Files.write(picked.toPath(), "K1,3400020.500,500010.250,12.750\r\n".getBytes(StandardCharsets.US_ASCII));

      // the tools menu's share entry: all files, from the app's folder, in share mode
      Intent intent = new Intent(RuntimeEnvironment.getApplication(), FileSelectActivity.class);
      ArrayList<String> listFormat = new ArrayList<String>();
      listFormat.add(TextUtil.format2("%s(*.*)", AppHelper.getStringById(R.string.label_format_all_file)));
      intent.putStringArrayListExtra("FileFormatList", listFormat);
      intent.putExtra("RootPath", ProjectManager.getInstance().getBasePath());
      intent.putExtra("is_share_mode", true);
      FileSelectActivity screen = Robolectric.buildActivity(FileSelectActivity.class, intent).setup().get();
      ShadowActivity shadow = shadowOf(screen);
      // nothing picked: nothing is shared
      screen.findViewById(R.id.button_OK).performClick();
      assertNull(shadow.getNextStartedActivity());

      ListView list = screen.findViewById(R.id.listView_FilePath);
      int position = -1;
      for (int i = 0; i < list.getAdapter().getCount(); i++) {
        if (picked.getPath().equals(((FileItem) list.getAdapter().getItem(i)).path)) {
          position = i;
        }
      }
      list.performItemClick(null, position, position);
      // the picked row is marked, and a file outside the projects may be deleted from here
      assertTrue(list.getAdapter().getView(position, null, list).isActivated());
      assertEquals(View.VISIBLE, screen.findViewById(R.id.button_Delete).getVisibility());

      // without a network the file goes to the system's share chooser
      ConnectivityManager connectivity = (ConnectivityManager) screen.getSystemService(Context.CONNECTIVITY_SERVICE);
      NetworkInfo network = connectivity.getActiveNetworkInfo();
      shadowOf(connectivity).setActiveNetworkInfo(null);
      screen.findViewById(R.id.button_OK).performClick();
      Intent chooser = shadow.getNextStartedActivity();
      assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
      Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
      assertEquals(Intent.ACTION_SEND, send.getAction());
      assertNotNull(send.getParcelableExtra(Intent.EXTRA_STREAM));

      // with one it goes to the cloud upload screen
      shadowOf(connectivity).setActiveNetworkInfo(network);
      screen.findViewById(R.id.button_OK).performClick();
      Intent upload = shadow.getNextStartedActivity();
      assertEquals(ShareDataUploadActivity.class.getName(), upload.getComponent().getClassName());
      assertEquals(FunctionType.TYPE_FUNCTION_FILE.getCode(), upload.getIntExtra("ShareFunctionType", 0));
      assertEquals(picked.getPath(), upload.getStringExtra("ShareFilePath"));

      ShareDataUploadActivity uploading = Robolectric.buildActivity(ShareDataUploadActivity.class, upload).setup().get();
      TextView codeView = uploading.findViewById(R.id.textView_ShareCode);
      waitFor(() -> codeView.getVisibility() == View.VISIBLE);
      String shown = codeView.getText().toString();
      String code = shown.substring(shown.lastIndexOf(':') + 1).trim();
      assertEquals(6, code.length());
      File[] stored = new File(folder.getRoot(), "server/share").listFiles();
      assertEquals(1, stored.length);
      assertEquals(new String(Files.readAllBytes(picked.toPath())), new String(Files.readAllBytes(stored[0].toPath())));

      // cancel withdraws the code: asked for it, the server no longer knows it
      uploading.findViewById(R.id.button_Cancel).performClick();
      Thread.sleep(300);
      new ShareCodeReceiver().requestShareCode(code);
      waitFor(() -> !answers.lookups.isEmpty());
      assertEquals(ResultCode.ERROR_DATA_NO_EXIST, answers.lookups.get(0));

      // opening a folder drops the pick and the delete button: OK then shares nothing
      int projects = -1;
      for (int i = 0; i < list.getAdapter().getCount(); i++) {
        if (ProjectManager.getInstance().getProjectsPath().equals(((FileItem) list.getAdapter().getItem(i)).path)) {
          projects = i;
        }
      }
      list.performItemClick(null, projects, projects);
      assertEquals(View.GONE, screen.findViewById(R.id.button_Delete).getVisibility());
      screen.findViewById(R.id.button_OK).performClick();
      assertNull(shadow.getNextStartedActivity());
    } finally {
      EventBus.getDefault().unregister(answers);
      picked.delete();
      setCodeServer("", 0);
      server.stop();
    }
  }

  @Test
  public void aCancelAfterTheServerRedirectGoesBackToTheCodeServer() throws Exception {
    CodeServer server = new CodeServer(folder.newFolder("server"), null, null);
    server.start(0);
    CloudShareServer cloud = new CloudShareServer(folder.newFolder("cloud"));
    cloud.start(0);
    Answers answers = new Answers();
    EventBus.getDefault().register(answers);
    try {
      // no cloud share address of the settings: the code server takes the built-in one's place
      setCodeServer("127.0.0.1", server.getPort());
      ShareCodeSender sender = new ShareCodeSender(null);
      sender.startUpload(FunctionType.TYPE_FUNCTION_TEXT, "P1,10.0,20.0", "");
      waitFor(() -> !answers.shares.isEmpty());
      assertEquals(ResultCode.SUCCESS, answers.shares.get(0).getSource());
      String code = answers.shares.get(0).getHexColor();

      // the code server's answer names another cloud server: the data goes there
      sender.handleText(MessageCode.CODE_CLOUD_SHARE_MAKE_CODE_BACK,
          "0|" + Integer.parseInt(code, 16) + "|127.0.0.1:" + cloud.getPort() + "|share");
      waitFor(() -> answers.shares.size() > 1);

      // the cancel goes to the code server that made the code, not to a built-in host
      sender.cancelUpload();
      Thread.sleep(300);
      new ShareCodeReceiver().requestShareCode(code);
      waitFor(() -> !answers.lookups.isEmpty());
      sender.cancel();
      assertEquals(ResultCode.ERROR_DATA_NO_EXIST, answers.lookups.get(0));
    } finally {
      EventBus.getDefault().unregister(answers);
      setCodeServer("", 0);
      server.stop();
      cloud.stop();
    }
  }
}
