package com.melvilor.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.melvilor.project.ProjectManager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import org.acra.ACRA;
import org.acra.CrashReportDialog;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class CrashDialogTest {

    private static EditText firstEditText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = firstEditText(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** A crash as ACRA takes it from the app: the dialog it opens, shown. */
    private static AlertDialog crash(String message) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ACRA.getErrorReporter().handleException(new IllegalStateException(message));
        Intent intent = null;
        for (int i = 0; i < 200 && intent == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            intent = shadowOf(app).getNextStartedActivity();
            if (intent == null) {
                Thread.sleep(25);
            }
        }
        assertEquals(CrashReportDialog.class.getName(), intent.getComponent().getClassName());
        Robolectric.buildActivity(CrashReportDialog.class, intent).setup();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void theCrashDialogSendsTheReportWithTheUsersCommentOrDropsIt() throws Exception {
        File log = new File(ProjectManager.getInstance().getCachePath(), "CrashReportData.log");
        log.delete();

        AlertDialog dialog = crash("stakeout crashed");
        EditText comment = firstEditText(dialog.getWindow().getDecorView());
        assertNotNull(comment);
        comment.setText("lost the point");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < 200 && log.length() == 0; i++) {
            Thread.sleep(25);
        }
        String text = new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
        assertTrue(text, text.contains("USER_COMMENT=lost the point"));
        assertTrue(text, text.contains("java.lang.IllegalStateException: stakeout crashed"));

        // "cancel" drops the report: nothing is sent
        log.delete();
        dialog = crash("second crash");
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(300);
        assertFalse(log.exists());
    }
}
