/*
 * Holds a point's easting, northing and elevation and offers planar angle and distance helpers. A
 * Point3D can also serve as a direction vector measured from the origin.
 */
package app.cad.entity;

import com.melvilor.base.TextUtil;

public class Point3D extends BaseElement
{
	public double easting = 0.0;
	public double northing = 0.0; 
	public double elevation = 0.0;

	public Point3D() { }
	
	@Override
	public boolean isSame(BaseElement other) {
		if(this == other) {
			return true;
		}
		
		if( !(other instanceof Point3D)) {
			return false;
		}
		
		// Horizontal coordinates must match within 1e-10, while elevation allows a 0.0001
		// difference.
		if( Math.abs(easting - ((Point3D)other).easting)>1e-10 ) {
			return false;
		}
		if( Math.abs(northing - ((Point3D)other).northing)>1e-10 ) {
			return false;
		}

		if( Math.abs(elevation - ((Point3D)other).elevation)>0.0001 ) {
			return false;
		}
		
		return true;
	}
	
	@Override
	public ElementType getType() {
		return ElementType.ELEMENT_TYPE_POINT;
	}
	
	public double getAzimuth() {
		// Angle of the point taken as a vector, counterclockwise from the easting axis and folded
		// into 0 to 360: (1,1) gives 45, and (0,-1) gives -90, returned as 270.
		double dAzimuth = Math.atan2(northing, easting) * 180 / Math.PI;
		if( dAzimuth < 0) {
			return dAzimuth + 360;
		}
		return dAzimuth;
	}
	
	public double azimuthTo(BaseElement pDest) {
		// A target that is not a point yields 0 rather than an error; the distance methods do the
		// same.
		if( !(pDest instanceof Point3D) ) {
			return 0.0;
		}
		double dAzimuth = Math.atan2(((Point3D)pDest).northing - northing, ((Point3D)pDest).easting - easting) * 180 / Math.PI;
		if( dAzimuth < 0) {
			return dAzimuth + 360;
		}
		return dAzimuth;
	}	
	
	public double getDistance() {
		return Math.sqrt(Math.pow(easting, 2.0) + Math.pow(northing, 2.0));
	}

	public double distanceTo(BaseElement pTarget) {
		if( !(pTarget instanceof Point3D) ) {
			return 0.0;
		}
		
		double dDifferenceE = easting - ((Point3D)pTarget).easting;
		double dDifferenceN = northing - ((Point3D)pTarget).northing;
		
		// Planar distance only; elevation is ignored, unlike in distance3DTo.
		return Math.sqrt(Math.pow(dDifferenceE, 2.0) + Math.pow(dDifferenceN, 2.0));
	}

	public double distance3DTo(BaseElement pTarget) {
		if( !(pTarget instanceof Point3D) ) {
			return 0.0;
		}
		
		double dDifferenceE = easting - ((Point3D)pTarget).easting;
		double dDifferenceN = northing - ((Point3D)pTarget).northing;
		double dDifferenceZ = elevation - ((Point3D)pTarget).elevation;
		
		return Math.sqrt(Math.pow(dDifferenceE, 2.0) + Math.pow(dDifferenceN, 2.0) + Math.pow(dDifferenceZ, 2.0));
	}

	public void copyFrom(Point3D pt) {
		easting = pt.easting;
		northing = pt.northing;
		elevation = pt.elevation;		
	}
	
	@Override
	public String toString() {
		return TextUtil.format2("%.4f,%.4f,%.4f", easting, northing, elevation);
	}
	
}
