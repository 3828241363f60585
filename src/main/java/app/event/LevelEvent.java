/*
 * Bus event carrying one int level, returned unchanged by getLevel.
 */
package app.event;

public class LevelEvent {
    int level = 0;

    public LevelEvent(int level) {
        this.level = level;
    }

    public int getLevel() {
        return this.level;
    }
}
