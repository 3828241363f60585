/*
 * Appends text to a file named after the open project in the project data directory, encoded with
 * the configured text encoding. writeRawData writes a ".raw" file and writeRw5Data writes a ".rw5"
 * file; the two methods are otherwise the same. Both return without writing when no project is
 * open or when AppHelper.isChineseLanguage() reports true. getInstance creates the single instance
 * on first call.
 */
package com.melvilor.project.data;

import com.melvilor.base.AppHelper;
import com.melvilor.base.DebugFileManager;
import com.melvilor.base.TextUtil;
import com.melvilor.project.ProjectManager;
import com.melvilor.software.settings.SystemConfig;

import java.io.UnsupportedEncodingException;

public class RawDataWriter
{
	private static RawDataWriter instance;

	public static RawDataWriter getInstance()
	{
		if(null == instance)
		{
			instance = new RawDataWriter();
		}
		
		return instance;
	}
	
	public void writeRawData(String data)
	{
		if(!ProjectManager.getInstance().isProjectOpened())
		{
			return;
		}
		
		if(AppHelper.isChineseLanguage())
		{
			return;
		}
		
		String rawFileName = ProjectManager.getInstance().getOpenProjectName();
		
		// Keeps only the text before the first dot, and only when that dot is past index 0.
		// "site.v2" becomes "site", giving "<dataPath>/site.raw", while ".hidden" stays whole.
		if(rawFileName.indexOf('.') > 0)
		{
			rawFileName = rawFileName.substring(0, rawFileName.indexOf('.'));
		}
		
		String rawFile = TextUtil.format2("%s/%s.raw", ProjectManager.getInstance().getProjectDataPath(), rawFileName);
		
		try
		{
			byte[] buffer = data.getBytes(SystemConfig.getInstance().getEffectiveTextEncoding());
			
			if (buffer == null)
			{
				return;
			}
			
			DebugFileManager.appendToLogFile(rawFile, buffer, buffer.length);
		} 
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
	}	
	
	
	
	public void writeRw5Data(String data)
	{
		if(!ProjectManager.getInstance().isProjectOpened())
		{
			return;
		}
		
		if(AppHelper.isChineseLanguage())
		{
			return;
		}
		
		String rawFileName = ProjectManager.getInstance().getOpenProjectName();
		
		if(rawFileName.indexOf('.') > 0)
		{
			rawFileName = rawFileName.substring(0, rawFileName.indexOf('.'));
		}
		
		// The same project-name trimming as writeRawData applies here; only the extension differs.
		String rawFile = TextUtil.format2("%s/%s.rw5", ProjectManager.getInstance().getProjectDataPath(), rawFileName);
		
		try
		{
			byte[] buffer = data.getBytes(SystemConfig.getInstance().getEffectiveTextEncoding());
			
			if (buffer == null)
			{
				return;
			}
			
			DebugFileManager.appendToLogFile(rawFile, buffer, buffer.length);
		} 
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
	}
}
