/*
 * Bus event carrying one paused flag, returned by getPaused.
 */
package app.event;

public class PausedEvent {

    boolean paused = false;

    public PausedEvent(boolean paused) {
        this.paused = paused;
    }

    public boolean getPaused() {
        return this.paused;
    }
}
