package com.melvilor.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.melvilor.project.ProjectManager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.acra.ReportField;
import org.acra.collector.CrashReportData;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CrashReportSenderTest {

    @Test
    public void eachReportIsAppendedToTheLogOfTheCacheFolder() throws Exception {
        File log = new File(ProjectManager.getInstance().getCachePath(), "CrashReportData.log");
        log.delete();
        CrashReportSender sender = new CrashReportSender(RuntimeEnvironment.getApplication());
        for (String trace : new String[] {"java.lang.NullPointerException", "java.lang.IllegalStateException"}) {
            CrashReportData report = new CrashReportData();
            report.put(ReportField.APP_VERSION_NAME, "1.0");
            report.put(ReportField.STACK_TRACE, trace);
            sender.send(report);
        }
        String text = new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
        assertEquals(2, text.split("APP_VERSION_NAME=1.0\r\n").length - 1);
        assertTrue(text, text.indexOf("STACK_TRACE=java.lang.NullPointerException") < text.indexOf("STACK_TRACE=java.lang.IllegalStateException"));
    }
}
