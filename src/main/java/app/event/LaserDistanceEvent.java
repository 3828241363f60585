package app.event;

/**
 * A distance measured by the laser of the receiver, with its description and the device status
 * (0 when valid).
 */
public class LaserDistanceEvent {
    private final double distance;
    private final String description;
    private final int status;

    public LaserDistanceEvent(double distance, String description, int status) {
        this.distance = distance;
        this.description = description;
        this.status = status;
    }

    public double getDistance() {
        return distance;
    }

    public String getDescription() {
        return description;
    }

    public int getStatus() {
        return status;
    }
}
