/*
 * Converts between geodetic BLH and grid NEh coordinates for two Romanian projection types,
 * passing code 70 or 30 to TransformSolver for the forward direction and to CoordResult for the
 * inverse. setProjection should run first: it picks the type, stores the project code in
 * ProjectionConstants and loads or drops the geoid file. The type defaults to Romania_30; any
 * other type makes both converters return false.
 */
package com.melvilor.setting.coordsystem;

import com.melvilor.base.NumberParser;
import com.melvilor.coordconvert.CGeoidFileConvert;
import com.melvilor.coordconvert.ProjectType;
import com.melvilor.coordconvert.tagBLHCoord;
import com.melvilor.coordconvert.tagNEhCoord;

public class RomaniaCoordConverter
{
	/**
	 * Optional geoid model; while it is null, heights come straight from the transform.
	 */
	private CGeoidFileConvert mclsGeoid = null;

	private TransformSolver	mclsTransformSolver	= new TransformSolver();
	private CoordResult		mclsCoordResult		= new CoordResult();

	private ProjectType			mProjectType		= ProjectType.ProjectType_Romania_30;

	public boolean	blhToNeh(tagBLHCoord BLHCoord, tagNEhCoord NEhCoord)
	{
		if (ProjectType.ProjectType_Romania_70 == mProjectType)
		{
			mclsTransformSolver.transform(BLHCoord.getLatitude(), BLHCoord.getLongitude(), BLHCoord.getHeight(), 70);
			NEhCoord.setNorth(mclsTransformSolver.getNorthing());
			NEhCoord.setEast(mclsTransformSolver.getEasting());
			NEhCoord.setHeight(mclsTransformSolver.getHeightOffset());
		}
		else if (ProjectType.ProjectType_Romania_30 == mProjectType)
		{
			mclsTransformSolver.transform(BLHCoord.getLatitude(), BLHCoord.getLongitude(), BLHCoord.getHeight(), 30);
			NEhCoord.setNorth(mclsTransformSolver.getNorthing());
			NEhCoord.setEast(mclsTransformSolver.getEasting());
			NEhCoord.setHeight(mclsTransformSolver.getHeightOffset());
		}
		else
		{
			return false;
		}

		// With a geoid loaded and a lookup returning 0, the height becomes the input ellipsoid
		// height minus the geoid value, replacing the solver's height; a failed lookup keeps the
		// solver's height.
		if (mclsGeoid != null)
		{
			double[] dHeightCorrect = new double[1];
			if (0 == mclsGeoid.getGeoidHeight(0, BLHCoord.getLatitude(), BLHCoord.getLongitude(), dHeightCorrect))
			{
				NEhCoord.setHeight(BLHCoord.getHeight() - dHeightCorrect[0]);
			}
		}
		return true;
	}


	public boolean	nehToBlh(tagNEhCoord NEhCoord, tagBLHCoord BLHCoord)
	{
		if (ProjectType.ProjectType_Romania_70 == mProjectType)
		{
			mclsCoordResult.convertToGeodetic(NEhCoord.getEast(), NEhCoord.getNorth(), NEhCoord.getHeight(), 70);
			BLHCoord.setLatitude(mclsCoordResult.getLatitude());
			BLHCoord.setLongitude(mclsCoordResult.getLongitude());
			BLHCoord.setHeight(mclsCoordResult.getHeight());
		}
		else if (ProjectType.ProjectType_Romania_30 == mProjectType)
		{
			mclsCoordResult.convertToGeodetic(NEhCoord.getEast(), NEhCoord.getNorth(), NEhCoord.getHeight(), 30);
			BLHCoord.setLatitude(mclsCoordResult.getLatitude());
			BLHCoord.setLongitude(mclsCoordResult.getLongitude());
			BLHCoord.setHeight(mclsCoordResult.getHeight());
		}
		else
		{
			return false;
		}

		return true;
	}


	/**
	 * Ratio of the mean radius to radius plus height. Example: height 637.1 gives
	 * 6371000/6371637.1, about 0.9999. A height within 1e-4 of zero, or a sum within 1e-4 of zero,
	 * returns 1.0.
	 */
	public double heightScaleFactor(double dHeight)
	{
		// 6.371E06: mean earth radius in metres
		double dR = dHeight + 6.371E06;

		if (Math.abs(dR) < 1E-4 || Math.abs(dHeight) < 1E-4)
		{
			return 1.0;
		}

		return 6.371E06 / dR;
	}


	/**
	 * Estimates the grid scale at a point: it offsets the point by 1e-6 each way on both axes,
	 * transforms both offset points and divides the distance between the results by the distance
	 * between the inputs, then multiplies by heightScaleFactor. Unknown project types and ratios
	 * below 1e-4 yield 1.0.
	 */
	public double pointScaleFactor(double dEast, double dNorth, double dHeight)
	{
		double dDelta = 1.0E-6;
		double dEast1 = dEast - dDelta;
		double dNorth1 = dNorth - dDelta;
		double dEast2 = dEast + dDelta;
		double dNorth2 = dNorth + dDelta;

		double dDist3D = NumberParser.calcDistance3D(dEast1, dNorth1, 0, dEast2, dNorth2, 0);

		tagNEhCoord NEh1 = new tagNEhCoord();
		tagNEhCoord NEh2 = new tagNEhCoord();

		if (ProjectType.ProjectType_Romania_70 == mProjectType)
		{
			mclsTransformSolver.transform(dEast1, dNorth1, 0, 70);
			NEh1.setNorth(mclsTransformSolver.getNorthing());
			NEh1.setEast(mclsTransformSolver.getEasting());
			NEh1.setHeight(mclsTransformSolver.getHeightOffset());

			mclsTransformSolver.transform(dEast2, dNorth2, 0, 70);
			NEh2.setNorth(mclsTransformSolver.getNorthing());
			NEh2.setEast(mclsTransformSolver.getEasting());
			NEh2.setHeight(mclsTransformSolver.getHeightOffset());
		}
		else if (ProjectType.ProjectType_Romania_30 == mProjectType)
		{
			mclsTransformSolver.transform(dEast1, dNorth1, 0, 30);
			NEh1.setNorth(mclsTransformSolver.getNorthing());
			NEh1.setEast(mclsTransformSolver.getEasting());
			NEh1.setHeight(mclsTransformSolver.getHeightOffset());

			mclsTransformSolver.transform(dEast2, dNorth2, 0, 30);
			NEh2.setNorth(mclsTransformSolver.getNorthing());
			NEh2.setEast(mclsTransformSolver.getEasting());
			NEh2.setHeight(mclsTransformSolver.getHeightOffset());
		}
		else
		{
			return 1.0;
		}

		double dScaleFactor = NumberParser.calcDistance(NEh1, NEh2) / dDist3D;

		if (Math.abs(dScaleFactor) < 1E-4)
		{
			return 1.0;
		}

		return dScaleFactor * heightScaleFactor(dHeight);
	}


	/**
	 * A non-empty path reuses any existing geoid object and loads the file into it; a null or
	 * empty path discards the geoid, so later conversions skip the height correction.
	 */
	public void setProjection(ProjectType mProjectType, int nProjectCode, String strGeoidFilePath)
	{
		this.mProjectType = mProjectType;
		ProjectionConstants.projectCode = nProjectCode;

		// geoid
		if (null != strGeoidFilePath && strGeoidFilePath.isEmpty() == false)
		{
			if (null == mclsGeoid)
			{
				mclsGeoid = new CGeoidFileConvert();
			}
			mclsGeoid.loadFile(strGeoidFilePath);
		}
		else
		{
			mclsGeoid = null;
		}
	}
}
