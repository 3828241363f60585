package app.mail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.melvilor.base.IniFile;
import com.melvilor.project.ProjectManager;
import com.melvilor.software.settings.SystemConfig;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.SmtpServer;

@RunWith(RobolectricTestRunner.class)
public class MailSenderSmtpTest {

  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  @Test
  public void feedbackWithAttachmentGoesToTheMailHostOfTheSettings() throws Exception {
    SmtpServer smtp = new SmtpServer(folder.newFolder("mail"));
    smtp.start(0, null, null);
    try {
      // the mail host setting of ConfigSystem.ini takes the place of the built-in host
      SystemConfig.getInstance().saveConfig();
      String path = ProjectManager.getInstance().getConfigPath() + "/ConfigSystem.ini";
      IniFile ini = new IniFile();
      ini.load(path);
      ini.setString("[MailServerHost]", "127.0.0.1");
      ini.setInt("[MailServerPort]", smtp.getPort());
      ini.save(path);
      SystemConfig.getInstance().loadConfig();

      File log = folder.newFile("log.txt");
      Files.write(log.toPath(), "line 1".getBytes(StandardCharsets.UTF_8));
      ArrayList<String> files = new ArrayList<>();
      files.add(log.getAbsolutePath());
      files.add(new File(folder.getRoot(), "missing.txt").getAbsolutePath());
      MailSender sender = new MailSender("smtp.invalid", "from@example.org", "pw", false);
      sender.sendWithAttachments("Feedback", "it works", files, "from@example.org", "a@example.org");

      File[] mails = new File(folder.getRoot(), "mail").listFiles();
      assertEquals(1, mails.length);
      String mail = new String(Files.readAllBytes(mails[0].toPath()), StandardCharsets.UTF_8);
      assertTrue(mail, mail.contains("X-Envelope-To: <a@example.org>"));
      assertTrue(mail, mail.contains("Subject: Feedback"));
      assertTrue(mail, mail.contains("filename=log.txt"));
      assertTrue(mail, mail.contains("<pre>it works</pre>"));
    } finally {
      smtp.stop();
    }
  }
}
