package com.melvilor.base;

import com.melvilor.project.ProjectManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Debug logs. Raw device data goes to the file named by AppHelper.defaultText while that is set
 * (empty: logging off); text lines go to a named log file, a relative name being taken in the
 * cache folder; packet messages go, time-stamped, next to the raw log.
 */
public class DebugFileManager
{
	/** Appends bytes to the file; nothing is written for an empty name. */
	public static synchronized boolean appendToLogFile(String filePath, byte[] data, int length)
	{
		if (filePath == null || filePath.isEmpty() || data == null || length <= 0)
		{
			return false;
		}
		try (FileOutputStream stream = new FileOutputStream(filePath, true))
		{
			stream.write(data, 0, Math.min(length, data.length));
			return true;
		}
		catch (IOException e)
		{
			return false;
		}
	}

	/** Appends a line to the log file. */
	public static boolean writeLog(String fileName, String text)
	{
		if (fileName == null || fileName.isEmpty())
		{
			return false;
		}
		String filePath = new File(fileName).isAbsolute() ? fileName : ProjectManager.getInstance().getCachePath() + "/" + fileName;
		if (!new File(fileName).isAbsolute())
		{
			new File(filePath).getParentFile().mkdirs();
		}
		byte[] data = (text + "\r\n").getBytes(StandardCharsets.UTF_8);
		return appendToLogFile(filePath, data, data.length);
	}

	/** A time-stamped line next to the raw data log, while that log is on. */
	public static boolean writePacketLog(String text)
	{
		if (AppHelper.defaultText == null || AppHelper.defaultText.isEmpty())
		{
			return false;
		}
		String time = new SimpleDateFormat("HH:mm:ss.SSS", Locale.ENGLISH).format(new Date());
		return writeLog(AppHelper.defaultText + ".log", time + " " + text);
	}
}
