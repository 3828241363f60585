package com.melvilor.setting.correct;

import com.melvilor.project.ProjectManager;
import com.melvilor.software.settings.PointPairRecord;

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
 * The library of calibration models (piling), one toString() line a model in the config
 * folder's CalibrationModelList.cfg.
 */
public class CorrectManager
{
	private static CorrectManager instance = null;

	private final ArrayList<PointPairRecord> models = new ArrayList<PointPairRecord>();

	public static CorrectManager getInstance()
	{
		if (null == instance)
		{
			instance = new CorrectManager();
			instance.load();
		}

		return instance;
	}

	private String getFileName()
	{
		return ProjectManager.getInstance().getConfigPath() + "/CalibrationModelList.cfg";
	}

	private void load()
	{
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
				if (line.isEmpty())
				{
					continue;
				}
				PointPairRecord model = new PointPairRecord();
				model.parse(line);
				models.add(model);
			}
		}
		catch (IOException e)
		{
			models.clear();
		}
	}

	public boolean save()
	{
		try (Writer writer = new OutputStreamWriter(new FileOutputStream(getFileName()), StandardCharsets.UTF_8))
		{
			for (PointPairRecord model : models)
			{
				writer.write(model.toString() + "\r\n");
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
		return models.size();
	}

	public PointPairRecord getItem(int index)
	{
		return (index >= 0 && index < models.size()) ? models.get(index) : null;
	}

	/**
	 * A copy of the model is added; false when an equal model is already in the library.
	 */
	public boolean add(PointPairRecord model)
	{
		for (PointPairRecord item : models)
		{
			if (item.equalsResult(model))
			{
				return false;
			}
		}

		PointPairRecord copy = new PointPairRecord();
		copy.copyFrom(model);
		models.add(copy);
		return true;
	}

	public void remove(int index)
	{
		if (index >= 0 && index < models.size())
		{
			models.remove(index);
		}
	}
}
