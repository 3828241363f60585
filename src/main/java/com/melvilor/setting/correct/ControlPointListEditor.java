package com.melvilor.setting.correct;

import com.melvilor.coordconvert.CConvertParameterCalculate;
import com.melvilor.coordconvert.tagControlPointItem;
import com.melvilor.project.ProjectManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

/**
 * The control points of the project's parameter calculation, kept one toString() line a point in
 * the project's ControlPoint.txt, and the calculation over them.
 */
public class ControlPointListEditor extends CConvertParameterCalculate
{
	private static String getFileName()
	{
		return ProjectManager.getInstance().getProjectPath() + "/ControlPoint.txt";
	}

	/**
	 * Replaces the points by those of the text, one point a line; lines that don't parse are
	 * skipped.
	 */
	public void load(String text)
	{
		clearPoints();
		try (BufferedReader reader = new BufferedReader(new StringReader(text == null ? "" : text)))
		{
			addLines(reader);
		}
		catch (IOException e)
		{
			clearPoints();
		}
	}

	private void addLines(BufferedReader reader) throws IOException
	{
		String line;
		while ((line = reader.readLine()) != null)
		{
			tagControlPointItem item = new tagControlPointItem();
			if (!line.trim().isEmpty() && item.parseString(line.trim()))
			{
				addPoint(item);
			}
		}
	}

	public boolean loadPoints()
	{
		clearPoints();
		File file = new File(getFileName());
		if (!file.exists())
		{
			return false;
		}

		try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)))
		{
			addLines(reader);
			return true;
		}
		catch (IOException e)
		{
			return false;
		}
	}

	public boolean savePoints()
	{
		try (Writer writer = new OutputStreamWriter(new FileOutputStream(getFileName()), StandardCharsets.UTF_8))
		{
			tagControlPointItem item = new tagControlPointItem();
			for (int i = 0; i < getPointCount(); i++)
			{
				getPoint(i, item);
				writer.write(item.toString() + "\r\n");
			}
			return true;
		}
		catch (IOException e)
		{
			return false;
		}
	}
}
