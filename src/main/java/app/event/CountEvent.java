/*
 * Bus event carrying one int count, stored as given with no range check.
 */
package app.event;

public class CountEvent {
    int count = 0;

    public CountEvent(int count) {
        this.count = count;
    }

    public int getCount() {
        return this.count;
    }
}
