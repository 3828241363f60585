package com.melvilor.cad.three_dimensional;

/**
 * Bounds of a 3D scene (x north, y east, z height), each bound in a one-element array so the
 * entities can widen it in place, and the height exaggeration of the view.
 */
public class BoundingBox3D
{
	public double[] minX = new double[1];
	public double[] minY = new double[1];
	public double[] minZ = new double[1];
	public double[] maxX = new double[1];
	public double[] maxY = new double[1];
	public double[] maxZ = new double[1];
	public float heightScale = 1.0f;

	public void copyFrom(BoundingBox3D other)
	{
		minX[0] = other.minX[0];
		minY[0] = other.minY[0];
		minZ[0] = other.minZ[0];
		maxX[0] = other.maxX[0];
		maxY[0] = other.maxY[0];
		maxZ[0] = other.maxZ[0];
		heightScale = other.heightScale;
	}

	public boolean isSame(BoundingBox3D other)
	{
		return minX[0] == other.minX[0] && minY[0] == other.minY[0] && minZ[0] == other.minZ[0]
				&& maxX[0] == other.maxX[0] && maxY[0] == other.maxY[0] && maxZ[0] == other.maxZ[0]
				&& heightScale == other.heightScale;
	}
}
