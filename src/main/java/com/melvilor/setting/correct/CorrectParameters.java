package com.melvilor.setting.correct;

/**
 * Four parameters from drawing to grid: N = offsetNorth + scale(cos r x - sin r y),
 * E = offsetEast + scale(sin r x + cos r y), rotation in degrees.
 */
public class CorrectParameters
{
	public double offsetNorth = 0.0;
	public double offsetEast = 0.0;
	public double rotation = 0.0;
	public double scale = 1.0;

	public void load(CorrectParameters other)
	{
		this.offsetNorth = other.offsetNorth;
		this.offsetEast = other.offsetEast;
		this.rotation = other.rotation;
		this.scale = other.scale;
	}
}
