/*
 * Holds one decoded position: signed decimal-degree latitude and longitude, height, and the raw
 * sentence. PositionParser.parsePosition fills it and may reuse an instance the caller passes in.
 */
package app.cors.model;

public class GnssPosition {
    /**
     * South latitudes and west longitudes are negative, as set by the parser.
     */
    private double latitude;
    private double longitude;
    private double height;
    /**
     * The whole input sentence as passed to the parser, before it is split.
     */
    private String rawData;
    public String getRawData() {
        return rawData;
    }
    public double getHeight() {
        return height;
    }
    public double getLatitude() {
        return latitude;
    }
    public double getLongitude() {
        return longitude;
    }
    public void setRawData(String rawData) {
        this.rawData = rawData;
    }
    public void setHeight(double height) {
        this.height = height;
    }
    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }
    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }
    public void setStationId(String stationId) {

    }

    public void setDiffAge(double diffAge) {

    }

    public void setSatelliteCount(int satelliteCount) {

    }

    public void setHdop(double hdop) {

    }

    public void setSolutionType(int solutionType) {

    }

    public void setSolutionDescription(String solutionDescription) {

    }

    public void setTime(String time) {

    }
}
