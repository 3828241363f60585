// Stands in for the ESRI shapefile reader library the app links (org.nocrala javashapefilereader
// shape, not served by Maven Central): a .shp file that breaks the format.
package lib.gis.tools.data.esri.shape.reader.exception;

public class ShapeFormatException extends Exception {

	public ShapeFormatException(String message) {
		super(message);
	}
}
