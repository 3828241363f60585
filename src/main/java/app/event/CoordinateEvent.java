package app.event;

/**
 * Pitch and heading of the instrument in degrees, pitch first.
 */
public class CoordinateEvent {
    private final double pitch;
    private final double heading;

    public CoordinateEvent(double pitch, double heading) {
        this.pitch = pitch;
        this.heading = heading;
    }

    public double getPitch() {
        return pitch;
    }

    public double getHeading() {
        return heading;
    }
}
