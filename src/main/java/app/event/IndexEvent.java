/*
 * Bus event carrying one int index, stored with no range check.
 */
package app.event;

public class IndexEvent {
    int index = 0;

    public IndexEvent(int index) {
        this.index = index;
    }

    public int getIndex() {
        return this.index;
    }
}
