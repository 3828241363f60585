/*
 * Bus event carrying one int priority; the constructor overwrites the -1 initializer.
 */
package app.event;

public class PriorityEvent {

    int priority = -1;

    public PriorityEvent(int priority) {
        this.priority = priority;
    }

    public int getPriority() {
        return priority;
    }
}
