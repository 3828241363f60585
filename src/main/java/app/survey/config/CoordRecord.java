/*
 * Holds a named point's northing, easting, elevation and scale factor, reads and writes them as a
 * five-field comma-separated string, and builds an underscore-joined key from the same values.
 * pointId is not part of the string, the key or copyFrom.
 */
package app.survey.config;

import com.melvilor.base.StringSplitter;
import com.melvilor.base.TextUtil;

public class CoordRecord {
    public int pointId = -1;
    
    public String pointName = "";
    
    public double northing = 0.0D;
    
    public double easting = 0.0D;
    
    public double elevation = 0.0D;
    
    public double scaleFactor = 0.0D;
    
    /**
     * An empty point name gives an empty key whatever the coordinates. Otherwise each number goes
     * through formatDouble with 4, so records whose numbers format alike share a key.
     */
    public String toKey() {
        if (this.pointName.isEmpty()) {
            return "";
        }
        return TextUtil.format2("%s_%s_%s_%s_%s", this.pointName, TextUtil.formatDouble(this.northing, 4), TextUtil.formatDouble(this.easting, 4), TextUtil.formatDouble(this.elevation, 4), TextUtil.formatDouble(this.scaleFactor, 4));
    }
    
    /**
     * There is no empty or null check. Fields 0 to 4 are read in the order toString writes them.
     */
    public void parse(String input) {
        StringSplitter splitter = new StringSplitter();
        splitter.split(input, ",");
        this.pointName = splitter.getString(0);
        this.northing = splitter.getDouble(1);
        this.easting = splitter.getDouble(2);
        this.elevation = splitter.getDouble(3);
        this.scaleFactor = splitter.getDouble(4);
    }
    
    public void copyFrom(CoordRecord other) {
        this.pointName = other.pointName;
        this.northing = other.northing;
        this.easting = other.easting;
        this.elevation = other.elevation;
        this.scaleFactor = other.scaleFactor;
    }
    
    @Override
    public String toString() {
        return TextUtil.format2("%s,%s,%s,%s,%s", this.pointName, TextUtil.formatDouble(this.northing, 4), TextUtil.formatDouble(this.easting, 4), TextUtil.formatDouble(this.elevation, 4), TextUtil.formatDouble(this.scaleFactor, 4));
    }
}
