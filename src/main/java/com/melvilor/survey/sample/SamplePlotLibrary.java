/*
 * Keeps sample plots in a list behind one lazily created shared instance and exposes lookup,
 * removal and count by index.
 */
package com.melvilor.survey.sample;

import com.melvilor.base.IniFile;

import java.util.ArrayList;

public class SamplePlotLibrary
{
	private static  SamplePlotLibrary instance = null;

	private ArrayList<SamplePlot>	plots;

	public SamplePlotLibrary()
	{
		plots = new ArrayList<>();

		new IniFile();
	}

	/**
	 * Creates the shared library on the first call and returns that same object on every later
	 * call.
	 */
	public static SamplePlotLibrary getInstance()
	{
		if (null == instance)
		{
			instance = new SamplePlotLibrary();
		}

		return instance;
	}

	public SamplePlot getPlot(int index)
	{
		return plots.get(index);
	}

	public boolean removePlot(int index)
	{
		plots.remove(index);
		return true;
	}

	public int getCount()
	{
		return plots.size();
	}
}
