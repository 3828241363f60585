/*
 * Bus event holding a point's coordinates; the constructor takes y before x.
 */
package app.event;

public class PointEvent {
    double y = 0.0;
    double x = 0.0;
    public PointEvent(double y, double x) {
        this.y = y;
        this.x = x;
    }

    public double getX() {
        return this.x;
    }
    public double getY() {
        return this.y;
    }
}
