package com.melvilor.software;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.alpha.surpro.R;
import com.google.zxing.integration.android.IntentIntegrator;
import com.melvilor.base.AppHelper;
import com.melvilor.base.IniFile;
import com.melvilor.base.custom.FileSelectActivity;
import com.melvilor.project.ProjectManager;
import com.melvilor.setting.coordsystem.ScanActivity;
import com.melvilor.software.settings.SystemConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.cert.X509Certificate;
import java.time.Duration;
import java.util.Arrays;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.Session;
import javax.mail.internet.MimeMessage;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import app.advert.ResultCode;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.CodeServer;
import standin.SmtpServer;

@RunWith(RobolectricTestRunner.class)
public class ServiceScreensTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** Sets a server of ConfigSystem.ini as a user would, and lets the app read it again. */
    private static void setServer(String key, int port) {
        SystemConfig.getInstance().saveConfig();
        String path = ProjectManager.getInstance().getConfigPath() + "/ConfigSystem.ini";
        IniFile ini = new IniFile();
        ini.load(path);
        ini.setString("[" + key + "Host]", "127.0.0.1");
        ini.setInt("[" + key + "Port]", port);
        ini.save(path);
        SystemConfig.getInstance().loadConfig();
    }

    /** Runs the main looper until a toast shows (at most 10 s). */
    private static String awaitToast() throws Exception {
        for (int i = 0; i < 200 && ShadowToast.getLatestToast() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        String text = ShadowToast.getTextOfLatestToast();
        ShadowToast.reset();
        return text;
    }

    private static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    private static String html(Part part) throws Exception {
        if (part.getContent() instanceof Multipart) {
            Multipart multipart = (Multipart) part.getContent();
            return html(multipart.getBodyPart(multipart.getCount() - 1));
        }
        return part.getContent().toString();
    }

    @Test
    public void feedbackIsMailedOverSslToEachReceiverTheLastWithTheFullReport() throws Exception {
        // the mail host stand-in speaks SMTPS, as MailSender connects for the feedback
        File keyStore = new File(folder.getRoot(), "smtp.p12");
        Process keytool = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(),
                "-genkeypair", "-alias", "smtp", "-keyalg", "EC", "-dname", "CN=127.0.0.1", "-validity", "2",
                "-storetype", "PKCS12", "-keystore", keyStore.getPath(), "-storepass", "standin").inheritIO().start();
        assertEquals(0, keytool.waitFor());
        SmtpServer smtp = new SmtpServer(folder.newFolder("mail"));
        smtp.start(0, keyStore, "standin".toCharArray());
        SSLContext platform = SSLContext.getDefault();
        SSLContext trusting = SSLContext.getInstance("TLS");
        trusting.init(null, new TrustManager[] { new X509TrustManager() {
            public void checkClientTrusted(X509Certificate[] chain, String authType) {
            }

            public void checkServerTrusted(X509Certificate[] chain, String authType) {
            }

            public X509Certificate[] getAcceptedIssuers() {
                return new X509Certificate[0];
            }
        } }, null);
        try {
            SSLContext.setDefault(trusting);
            setServer("MailServer", smtp.getPort());

            UserFeedbackActivity activity = Robolectric.buildActivity(UserFeedbackActivity.class).setup().get();
            View submit = activity.findViewById(R.id.button_submit);
            submit.performClick();
            assertEquals(activity.getString(R.string.toast_feedback_content_empty), awaitToast());
            type(activity, R.id.edit_content, "The stakeout line jumps");
            type(activity, R.id.edit_contact, "Li");
            submit.performClick();
            assertEquals(activity.getString(R.string.toast_feedback_email_empty), awaitToast());
            type(activity, R.id.edit_email, "li@example.org");

            // a file chosen in the file selector is attached
            File log = folder.newFile("survey.log");
            Files.write(log.toPath(), "epoch 1".getBytes(StandardCharsets.UTF_8));
            activity.findViewById(R.id.button_add_file).performClick();
            ShadowActivity shadow = shadowOf(activity);
            Intent select = shadow.peekNextStartedActivityForResult().intent;
            assertEquals(FileSelectActivity.class.getName(), select.getComponent().getClassName());
            shadow.receiveResult(select, 998, new Intent().putExtra("RootPath", log.getAbsolutePath()));

            submit.performClick();
            assertEquals(activity.getString(R.string.toast_feedback_succeed), awaitToast());
            assertTrue(activity.isFinishing());

            File[] mails = new File(folder.getRoot(), "mail").listFiles();
            Arrays.sort(mails);
            String[] receivers = AppHelper.getConfig().getJoinedText().split(",");
            assertEquals(receivers.length, mails.length);
            for (int i = 0; i < mails.length; i++) {
                String raw = new String(Files.readAllBytes(mails[i].toPath()), StandardCharsets.UTF_8);
                assertTrue(raw, raw.contains("X-Envelope-To: <" + receivers[i] + ">"));
                assertTrue(raw, raw.contains("filename=survey.log"));
                MimeMessage mail;
                try (InputStream in = new FileInputStream(mails[i])) {
                    mail = new MimeMessage(Session.getInstance(new Properties()), in);
                }
                assertTrue(mail.getSubject().endsWith(SoftwareAuthorization.getInstance().getSerialPrefix()));
                String text = html(mail);
                assertTrue(text, text.contains("The stakeout line jumps"));
                assertTrue(text, text.contains("li@example.org"));
                // only the last receiver gets the device details
                assertEquals(text, i == mails.length - 1, text.contains("FINGERPRINT"));
            }

            // the same content is not sent twice
            submit.performClick();
            assertEquals(activity.getString(R.string.toast_feedback_content_same), awaitToast());
        } finally {
            SSLContext.setDefault(platform);
            smtp.stop();
        }
    }

    @Test
    public void aScannedActivationCodeIsRefusedByTheCodeServer() throws Exception {
        CodeServer server = new CodeServer(folder.getRoot(), null, null);
        server.start(0);
        try {
            setServer("CodeServer", server.getPort());
            ShadowToast.reset();
            SoftwareActivateActivity activity = Robolectric.buildActivity(SoftwareActivateActivity.class).setup().get();
            ShadowActivity shadow = shadowOf(activity);
            View scan = activity.findViewById(R.id.button_QR_scan);
            assertFalse(activity.findViewById(R.id.button_Activation).isEnabled());

            // no camera; then a camera without the permission: the permission is asked for
            scan.performClick();
            assertEquals(activity.getString(R.string.toast_error_no_camera), awaitToast());
            ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
            shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
            scan.performClick();
            assertEquals(Manifest.permission.CAMERA, shadow.getLastRequestedPermission().requestedPermissions[0]);
            assertEquals(1234, shadow.getNextStartedActivityForResult().requestCode);

            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
            scan.performClick();
            ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
            assertEquals(ScanActivity.class.getName(), started.intent.getComponent().getClassName());
            assertEquals(IntentIntegrator.REQUEST_CODE, started.requestCode);
            // the code as RegisterTransOutResultActivity wraps it in its QR image
            shadow.receiveResult(started.intent, Activity.RESULT_OK,
                    new Intent().putExtra("SCAN_RESULT", "*0123456789ABCDEF0123456789AB*"));
            assertTrue(activity.findViewById(R.id.button_Activation).isEnabled());

            activity.findViewById(R.id.button_Activation).performClick();
            assertEquals(ResultCode.ERROR_AUTH_CODE_INVALID.getName(), awaitToast());
            assertEquals(View.GONE, activity.findViewById(R.id.waittingLayout).getVisibility());
            assertFalse(activity.isFinishing());
            assertEquals(0, SoftwareAuthorization.getInstance().getFeatureFlags());
        } finally {
            server.stop();
        }
    }

    @Test
    public void anUnreachableCodeServerEndsTheApplicationWithTheTimeoutPrompt() throws Exception {
        int port;
        try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = closed.getLocalPort();
        }
        setServer("CodeServer", port);
        ApplyForRegisterCodeActivity apply = Robolectric.buildActivity(ApplyForRegisterCodeActivity.class).setup().get();
        View waiting = apply.findViewById(R.id.waittingLayout);
        apply.findViewById(R.id.button_Apply).performClick();
        assertEquals(View.VISIBLE, waiting.getVisibility());
        for (int i = 0; i < 200 && waiting.getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, waiting.getVisibility());
        TextView prompt = ShadowDialog.getLatestDialog().findViewById(R.id.textView_Message);
        assertEquals(apply.getString(R.string.string_prompt_connect_server_overtime), prompt.getText().toString());
        assertFalse(apply.isFinishing());
    }

    @Test
    public void theCompanyCardNeedsANameAndAWayToCallAndIsUploaded() throws Exception {
        CodeServer server = new CodeServer(folder.getRoot(), null, null);
        server.start(0);
        try {
            setServer("CodeServer", server.getPort());
            SystemConfig.getInstance().setSoftwareContactRemark("");
            ShadowToast.reset();
            CustomerServiceCenterActivity activity = Robolectric.buildActivity(CustomerServiceCenterActivity.class).setup().get();
            assertEquals(View.VISIBLE, activity.findViewById(R.id.linearLayout_Edit).getVisibility());
            View submit = activity.findViewById(R.id.button_submit);
            submit.performClick();
            assertEquals("公司名和联系人不能同时为空！", awaitToast());
            type(activity, R.id.edit_company, "Survey Co");
            submit.performClick();
            assertEquals("联系电话和二维码链接不能同时为空！", awaitToast());
            type(activity, R.id.edit_telephone, "0123");
            submit.performClick();

            File[] uploads = null;
            for (int i = 0; i < 200 && (uploads == null || uploads.length == 0); i++) {
                Thread.sleep(25);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                uploads = new File(folder.getRoot(), "company").listFiles();
            }
            assertEquals(1, uploads.length);
            View waiting = activity.findViewById(R.id.waittingLayout);
            for (int i = 0; i < 200 && waiting.getVisibility() == View.VISIBLE; i++) {
                Thread.sleep(25);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            }
            assertEquals(View.GONE, waiting.getVisibility());
            assertEquals(SoftwareAuthorization.getInstance().getSerialPrefix() + "|" + AppHelper.getConfig().getCode() + "|Survey Co++0123+",
                    new String(Files.readAllBytes(uploads[0].toPath()), StandardCharsets.UTF_8));
        } finally {
            server.stop();
        }
    }

    @Test
    public void theCompanyCardShowsACompanyNameWithACommaWhole() {
        SystemConfig.getInstance().setSoftwareContactRemark("Acme, Inc+Bob+0123+");
        CustomerServiceCenterActivity activity = Robolectric.buildActivity(CustomerServiceCenterActivity.class).setup().get();
        assertEquals("Acme, Inc", ((TextView) activity.findViewById(R.id.textView_Company)).getText().toString());
        assertEquals("联系人：Bob", ((TextView) activity.findViewById(R.id.textView_Contact)).getText().toString());
        assertEquals("联系电话：0123", ((TextView) activity.findViewById(R.id.textView_Telephone)).getText().toString());
    }
}
