/*
 * Bus event carrying one int number, returned unchanged by getNumber.
 */
package app.event;

public class NumberEvent {
    int number;
    public NumberEvent(int number) {
        this.number = number;
    }

    public int getNumber() {
        return this.number;
    }
}
