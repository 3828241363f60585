/*
 * Finds the elevation offset as ellipsoidal height minus the geoid height that GeoidHeightQuery
 * reads from the project grid file.
 */
package com.melvilor.setting.coordsystem;

class OffsetCalculator {
	private double	offset;

	/**
	 * @brief 求出ElevationOffset
	 * @param localLatitude_deg
	 *            纬度
	 * @param localLongitude_deg
	 *            经度
	 * @param localElevation_m
	 *            大地高
	 */
	public int computeOffset(double localLatitude_deg, double localLongitude_deg, double localElevation_m) {
		GeoidHeightQuery geoidQuery = new GeoidHeightQuery(localLatitude_deg, localLongitude_deg,
				ProjectionConstants.getGridFileName());
		// Only a result of 0 counts as success; otherwise -1 is returned and offset keeps its
		// previous value. Example: height 100 m, geoid 25 m gives 75 m.
		if (0 == geoidQuery.calculate()) {
			offset = localElevation_m - geoidQuery.getGeoidHeight();
			return 0;
		}

		return -1;
	}

	public double getOffset() {
		return offset;
	}
}
