package com.melvilor.setting.correct;

import com.MxDraw.McGeMatrix3d;
import com.MxDraw.McGePoint3d;
import com.MxDraw.McGeVector3d;
import com.MxDraw.MxFunction;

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
 * The control points that register the open CAD drawing to the grid, kept beside the drawing
 * in "<drawing>.cpt", and the four parameters fitted to them.
 */
public class CorrectFileManager
{
	private static CorrectFileManager instance = null;

	private final ArrayList<CorrectControlPoint> points = new ArrayList<CorrectControlPoint>();

	private final CorrectParameters parameters = new CorrectParameters();

	private String filePath = "";

	public static CorrectFileManager getInstance()
	{
		if (null == instance)
		{
			instance = new CorrectFileManager();
		}

		return instance;
	}

	public String getFilePath()
	{
		return filePath;
	}

	/**
	 * Switches to another drawing and reads its control points.
	 */
	public void setFilePath(String path)
	{
		this.filePath = path == null ? "" : path;
		revert();
	}

	public String getFileName()
	{
		return new File(filePath).getName();
	}

	private String getPointFileName()
	{
		return filePath + ".cpt";
	}

	/**
	 * Drops unsaved changes: the points are read again from the drawing's point file.
	 */
	public void revert()
	{
		points.clear();
		File file = new File(getPointFileName());
		if (!filePath.isEmpty() && file.exists())
		{
			try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)))
			{
				String line;
				while ((line = reader.readLine()) != null)
				{
					if (!line.isEmpty())
					{
						CorrectControlPoint point = new CorrectControlPoint();
						point.parse(line);
						points.add(point);
					}
				}
			}
			catch (IOException e)
			{
				points.clear();
			}
		}
		calculate();
	}

	public boolean save()
	{
		if (filePath.isEmpty())
		{
			return false;
		}

		try (Writer writer = new OutputStreamWriter(new FileOutputStream(getPointFileName()), StandardCharsets.UTF_8))
		{
			for (CorrectControlPoint point : points)
			{
				writer.write(point.toString() + "\r\n");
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
		return points.size();
	}

	public CorrectControlPoint getPoint(int index)
	{
		return (index >= 0 && index < points.size()) ? points.get(index) : null;
	}

	public void addPoint(CorrectControlPoint point)
	{
		points.add(point);
		calculate();
	}

	public void setPoint(int index, CorrectControlPoint point)
	{
		if (index >= 0 && index < points.size())
		{
			points.set(index, point);
			calculate();
		}
	}

	public void removePoint(int index)
	{
		if (index >= 0 && index < points.size())
		{
			points.remove(index);
			calculate();
		}
	}

	public boolean isCorrectEnabled()
	{
		return !points.isEmpty();
	}

	public CorrectParameters getParameters()
	{
		return parameters;
	}

	/**
	 * Least-squares fit of the four parameters; one point gives a shift alone. Each point's rms is
	 * its distance from the fitted position.
	 */
	private void calculate()
	{
		int n = points.size();
		parameters.offsetNorth = 0;
		parameters.offsetEast = 0;
		parameters.rotation = 0;
		parameters.scale = 1;
		if (n == 0)
		{
			return;
		}

		double mx = 0, my = 0, mn = 0, me = 0;
		for (CorrectControlPoint p : points)
		{
			mx += p.mapNorth / n;
			my += p.mapEast / n;
			mn += p.knownNorth / n;
			me += p.knownEast / n;
		}

		double a = 1, b = 0;
		if (n > 1)
		{
			// with centred coordinates the normal equations separate: a = k cos r, b = k sin r
			double sxx = 0, sa = 0, sb = 0;
			for (CorrectControlPoint p : points)
			{
				double x = p.mapNorth - mx, y = p.mapEast - my, u = p.knownNorth - mn, v = p.knownEast - me;
				sxx += x * x + y * y;
				sa += x * u + y * v;
				sb += x * v - y * u;
			}
			if (sxx > 0)
			{
				a = sa / sxx;
				b = sb / sxx;
			}
		}

		parameters.scale = Math.hypot(a, b);
		parameters.rotation = Math.toDegrees(Math.atan2(b, a));
		parameters.offsetNorth = mn - (a * mx - b * my);
		parameters.offsetEast = me - (b * mx + a * my);

		for (CorrectControlPoint p : points)
		{
			double north = parameters.offsetNorth + a * p.mapNorth - b * p.mapEast;
			double east = parameters.offsetEast + b * p.mapNorth + a * p.mapEast;
			p.rms = Math.hypot(north - p.knownNorth, east - p.knownEast);
		}
	}

	/**
	 * Sets the drawing's user coordinate system so that it reads grid coordinates: the inverse of
	 * the fitted parameters, with the drawing's x and y as north and east.
	 */
	public void applyUcs()
	{
		double k = parameters.scale == 0 ? 1 : parameters.scale;
		double r = Math.toRadians(parameters.rotation);
		McGeVector3d xAxis = new McGeVector3d(Math.cos(r) / k, -Math.sin(r) / k, 0);
		McGeVector3d yAxis = new McGeVector3d(Math.sin(r) / k, Math.cos(r) / k, 0);
		McGePoint3d origin = new McGePoint3d(-(parameters.offsetNorth * xAxis.x + parameters.offsetEast * yAxis.x),
				-(parameters.offsetNorth * xAxis.y + parameters.offsetEast * yAxis.y), 0);

		McGeMatrix3d matrix = new McGeMatrix3d();
		matrix.setCoordSystem(origin, xAxis, yAxis, new McGeVector3d(0, 0, 1));
		MxFunction.setUcsMatrix(matrix);
	}
}
