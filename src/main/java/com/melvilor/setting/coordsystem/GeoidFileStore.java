package com.melvilor.setting.coordsystem;

import com.melvilor.project.ProjectManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * The registered geoid model files. One line a file in GeoidFileList.cfg: display name, a tab, the stored name
 * ("@/..." under the geoid folder).
 */
public class GeoidFileStore
{
	private static GeoidFileStore instance = null;

	private final ArrayList<CoordSystemChoice> items = new ArrayList<CoordSystemChoice>();

	public static GeoidFileStore getInstance()
	{
		if (null == instance)
		{
			instance = new GeoidFileStore();
			instance.reload();
		}

		return instance;
	}

	private String getFileName()
	{
		return ProjectManager.getInstance().getConfigPath() + "/GeoidFileList.cfg";
	}

	/**
	 * Reads the list again from its file; a missing file gives an empty list.
	 */
	public void reload()
	{
		items.clear();
		File file = new File(getFileName());
		if (!file.exists())
		{
			return;
		}

		try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)))
		{
			String line;
			while ((line = reader.readLine()) != null)
			{
				int tab = line.indexOf('\t');
				if (tab < 0)
				{
					continue;
				}

				CoordSystemChoice item = new CoordSystemChoice();
				item.displayName = line.substring(0, tab);
				item.rawName = line.substring(tab + 1);
				add(item);
			}
		}
		catch (IOException e)
		{
			items.clear();
		}
	}

	public boolean save()
	{
		try (Writer writer = new OutputStreamWriter(new FileOutputStream(getFileName()), StandardCharsets.UTF_8))
		{
			for (CoordSystemChoice item : items)
			{
				writer.write(item.displayName + "\t" + item.rawName + "\r\n");
			}
			return true;
		}
		catch (IOException e)
		{
			return false;
		}
	}

	public int getCount()
	{
		return items.size();
	}

	public CoordSystemChoice getItem(int index)
	{
		return (index >= 0 && index < items.size()) ? items.get(index) : null;
	}

	public void add(CoordSystemChoice item)
	{
		item.index = items.size();
		items.add(item);
	}

	/**
	 * The entry whose stored or resolved name is the path; null when none is.
	 */
	public CoordSystemChoice find(String path)
	{
		for (CoordSystemChoice item : items)
		{
			if (item.rawName.equalsIgnoreCase(path) || item.getResolvedName().equalsIgnoreCase(path))
			{
				return item;
			}
		}

		return null;
	}

	public void remove(String path)
	{
		CoordSystemChoice item = find(path);
		if (item != null)
		{
			items.remove(item);
			for (int i = 0; i < items.size(); i++)
			{
				items.get(i).index = i;
			}
		}
	}
}
