/*
 * Bus event carrying one int position, stored with no range check.
 */
package app.event;

public class PositionEvent {
    int position = 0;

    public PositionEvent(int position) {
        this.position = position;
    }

    public int getPosition() {
        return this.position;
    }
}
