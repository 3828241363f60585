/*
 * Keeps one shared, ordered list of stakeout settings, one per text line, stored in
 * ExcavationLineLibrary.ini in the project config folder. Settings come in from that file through
 * loadConfig or from a string through parseLines. Both skip empty lines and hand each remaining
 * line to StakeoutSetting.parseSettings before appending it. saveConfig writes each setting's
 * toString text plus CRLF to a .temp file, then calls moveTo with the real file name.
 */
package com.melvilor.survey.stakeout;

import android.util.Log;

import com.melvilor.base.ByteQueue;
import com.melvilor.base.SafeBufferedReader;
import com.melvilor.base.TextFileAccess;
import com.melvilor.base.TextUtil;
import com.melvilor.project.ProjectManager;

import java.io.InputStreamReader;
import java.util.ArrayList;

public class ExcavationLineManager
{
	/**
	 * List order is the index space for get, set, insert and removeAt, and saveConfig writes the
	 * settings in this order.
	 */
	private ArrayList<StakeoutSetting> lines = new ArrayList<StakeoutSetting>();
	
	private static ExcavationLineManager instance = null;
	
	public static ExcavationLineManager getInstance()
	{
		// Created on the first call. Every later call returns the same object, so all callers
		// share one list.
		if(instance == null)
		{
			instance = new ExcavationLineManager();
		}
		
		return instance;
	}
	
	public void add(StakeoutSetting stakeoutSetting)
	{
		lines.add(stakeoutSetting);
	}
	
	public void insert(StakeoutSetting stakeoutSetting, int nPos)
	{
		lines.add(nPos, stakeoutSetting);
	}
	
	public void clear()
	{
		lines.clear();
	}
	
	public StakeoutSetting get(int nIndex)
	{
		// Any index outside the list, including every index on an empty list, gives null instead
		// of throwing.
		if(nIndex < 0 || nIndex >= size())
		{
			return null;
		}
		
		return lines.get(nIndex);
	}
	
	//解析定义文本
	public boolean parseLines(String strLines)
	{
		// getBytes uses the platform default charset before ByteQueue splits the text into lines.
		byte[] byteBuffer = strLines.getBytes();
		
		ByteQueue byteBufferQueue = new ByteQueue();
		byteBufferQueue.append(byteBuffer, byteBuffer.length);

		while (true)
		{
			String textLine = byteBufferQueue.readLine();
			if (textLine == null)
			{
				break;
			}

			if (textLine.isEmpty())
			{
				continue;
			}

			StakeoutSetting stakeoutSetting = new StakeoutSetting();
			stakeoutSetting.parseSettings(textLine);
			
			// No clear runs here, so parsed settings are appended after any existing entries.
			// loadConfig clears first.
			add(stakeoutSetting);			
		}

		return true;
	}
	
	public void loadConfig()
	{
		// 赋初值
		clear();

		// 打开文件
		String strFilename = ProjectManager.getInstance().getProjectConfigPath() + "/ExcavationLineLibrary.ini";

		// If the file cannot be opened, the list stays empty because clear has already run.
		InputStreamReader inputStreamReader = SafeBufferedReader.openReader(strFilename, "UTF-8");
		if (inputStreamReader == null)
		{
			return;
		}

		SafeBufferedReader safeBufferedReader = new SafeBufferedReader(inputStreamReader);

		String strLine;
		while ((strLine = safeBufferedReader.readLine()) != null)
		{
			if (strLine.isEmpty())
			{
				continue;
			}

			Log.d("debugd", "loadConfig: "+strLine);
			StakeoutSetting stakeoutSetting = new StakeoutSetting();
			stakeoutSetting.parseSettings(strLine);
			add(stakeoutSetting);
		}

		// 关闭文件
		safeBufferedReader.close();
	}
	
	public boolean removeAt(int nIndex)
	{
		lines.remove(nIndex);
		
		return true;
	}
	
	public void saveConfig()
	{
		String strFilename = ProjectManager.getInstance().getProjectConfigPath() + "/ExcavationLineLibrary.ini";

		// The real .ini is only touched by moveTo, after every line is written. If openForWrite
		// fails, the old file is left as it was.
		TextFileAccess file = new TextFileAccess(strFilename + ".temp");
		if (!file.openForWrite())
		{
			return;
		}

		for (int i = 0; i < size(); ++i)
		{
			StakeoutSetting stakeoutSetting = lines.get(i);

			Log.d("debugd", "saveConfig: "+stakeoutSetting.toString());
			file.writeStringWithCharset(TextUtil.format2("%s\r\n", stakeoutSetting.toString()), "UTF-8");
		}	

		file.moveTo(strFilename);
	}
	
	public void set(int nIndex, StakeoutSetting stakeoutSetting)
	{
		// An out-of-range index is ignored silently rather than extending the list.
		if(nIndex >= 0 && nIndex < lines.size())
		{
			lines.set(nIndex,  stakeoutSetting);
		}
	}
	
	public int size()
	{
		return lines.size();
	}
}
