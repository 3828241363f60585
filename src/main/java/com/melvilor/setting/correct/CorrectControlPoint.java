package com.melvilor.setting.correct;

import java.util.Locale;

/**
 * One control point of a CAD drawing correction: the point picked on the drawing (map north and
 * east, the drawing's x and y) and its known grid coordinate, with the residual of the fit.
 */
public class CorrectControlPoint
{
	public double mapNorth = 0.0;
	public double mapEast = 0.0;
	public double knownNorth = 0.0;
	public double knownEast = 0.0;
	public double rms = 0.0;

	@Override
	public String toString()
	{
		return String.format(Locale.ROOT, "%.6f,%.6f,%.6f,%.6f", mapNorth, mapEast, knownNorth, knownEast);
	}

	/**
	 * Reads the form toString writes; a short or broken record leaves the point unchanged.
	 */
	public void parse(String text)
	{
		String[] values = text == null ? new String[0] : text.split(",");
		if (values.length < 4)
		{
			return;
		}

		try
		{
			double[] v = new double[4];
			for (int i = 0; i < 4; i++)
			{
				v[i] = Double.parseDouble(values[i].trim());
			}
			mapNorth = v[0];
			mapEast = v[1];
			knownNorth = v[2];
			knownEast = v[3];
		}
		catch (NumberFormatException e)
		{
			// keeps the previous values
		}
	}
}
