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
 * The ellipsoid library: the built-in ellipsoids (projectIndex below 0x100) followed by the user's
 * own, which are kept one a line ("name,a,1/f") in EllipsoidList.cfg.
 */
public class EllipsoidData
{
	private static final String[]	PRESETS		= { "Beijing54,6378245,298.3", "XiAn80,6378140,298.257", "WGS84,6378137,298.257223563", "CGCS2000,6378137,298.257222101" };

	private static EllipsoidData	instance	= null;

	private final ArrayList<ProjectionParameters> items = new ArrayList<ProjectionParameters>();

	public static EllipsoidData getInstance()
	{
		if (null == instance)
		{
			instance = new EllipsoidData();
		}

		return instance;
	}

	public EllipsoidData()
	{
		for (String preset : PRESETS)
		{
			items.add(create(preset, items.size()));
		}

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
				if (!line.trim().isEmpty())
				{
					add(create(line.trim(), 0));
				}
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	private static ProjectionParameters create(String text, int index)
	{
		ProjectionParameters item = new ProjectionParameters();
		item.parseString(text);
		item.projectIndex = index;
		return item;
	}

	private String getFileName()
	{
		return ProjectManager.getInstance().getConfigPath() + "/EllipsoidList.cfg";
	}

	public int getCount()
	{
		return items.size();
	}

	public ProjectionParameters get(int index)
	{
		return (index >= 0 && index < items.size()) ? items.get(index) : null;
	}

	/**
	 * A user ellipsoid: its projectIndex is 0x100 or more.
	 */
	public void add(ProjectionParameters item)
	{
		item.projectIndex = 0x100 + items.size();
		items.add(item);
	}

	/**
	 * Built-in ellipsoids are neither replaced nor removed.
	 */
	public void set(int index, ProjectionParameters item)
	{
		if (index < 0 || index >= items.size() || items.get(index).projectIndex < 0x100)
		{
			return;
		}

		item.projectIndex = items.get(index).projectIndex;
		items.set(index, item);
	}

	public void remove(int index)
	{
		if (index < 0 || index >= items.size() || items.get(index).projectIndex < 0x100)
		{
			return;
		}

		items.remove(index);
	}

	public boolean save()
	{
		try (Writer writer = new OutputStreamWriter(new FileOutputStream(getFileName()), StandardCharsets.UTF_8))
		{
			for (ProjectionParameters item : items)
			{
				if (item.projectIndex >= 0x100)
				{
					writer.write(item.toString() + "\r\n");
				}
			}
			return true;
		}
		catch (IOException e)
		{
			return false;
		}
	}
}
