package com.melvilor.base;

import android.content.Context;

import com.melvilor.project.ProjectManager;

import org.acra.ReportField;
import org.acra.collector.CrashReportData;
import org.acra.sender.ReportSender;
import org.acra.sender.ReportSenderException;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Map;

import app.mail.MailSender;

/**
 * Crash reports are not sent at once: each is appended to CrashReportData.log in the cache
 * folder, which the start screen mails (sendReportEmail) and deletes at the next start.
 */
public class CrashReportSender implements ReportSender
{
	private final Context context;

	public CrashReportSender(Context context)
	{
		this.context = context;
	}

	@Override
	public void send(CrashReportData report) throws ReportSenderException
	{
		StringBuilder builder = new StringBuilder();
		for (Map.Entry<ReportField, String> entry : report.entrySet())
		{
			builder.append(entry.getKey().toString()).append('=').append(entry.getValue()).append("\r\n");
		}
		builder.append("\r\n");

		// nothing else makes the cache folder
		StorageUtils.ensureDir(ProjectManager.getInstance().getCachePath());
		String fileName = TextUtil.format2("%s/CrashReportData.log", ProjectManager.getInstance().getCachePath());
		try (FileOutputStream stream = new FileOutputStream(fileName, true))
		{
			stream.write(builder.toString().getBytes(StandardCharsets.UTF_8));
		}
		catch (IOException e)
		{
			throw new ReportSenderException("crash report not written", e);
		}
	}

	/** Mails a report to the feedback receivers of the brand; without a subject one is made. */
	public static void sendReportEmail(String subject, String text)
	{
		// same mail account as the user feedback
		byte[] strSmtp = {0x73,0x6D,0x74,0x70,0x2E,0x65,0x78,0x6D,0x61,0x69,0x6C,0x2E,0x71,0x71,0x2E,0x63,0x6F,0x6D       };
		byte[] strSender = {0x68,0x65,0x6C,0x70,0x64,0x65,0x73,0x6B,0x40,0x76,0x65,0x6E,0x64,0x6F,0x72,0x2E,0x65,0x78,0x61,0x6D,0x70,0x6C,0x65    };
		byte[] strPassword = { 0x59,0x4F,0x55,0x52,0x5F,0x53,0x4D,0x54,0x50,0x5F,0x50,0x41,0x53,0x53,0x57,0x44 };
		String emailFrom = new String(strSender, 0, 23);

		if (subject == null || subject.isEmpty())
		{
			subject = TextUtil.format2("CrashReport %s V%s", AppHelper.getConfig().getAppTag(), AppHelper.getVersionName());
		}

		String receivers = AppHelper.getConfig().getJoinedText();
		if (receivers.isEmpty())
		{
			return;
		}
		try
		{
			MailSender mailSender = new MailSender(new String(strSmtp, 0, 18), emailFrom, new String(strPassword, 0, 16), true);
			mailSender.sendWithAttachments(subject, text, new ArrayList<String>(), emailFrom, receivers);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
