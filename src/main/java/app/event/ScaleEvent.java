/*
 * Bus event carrying one float scale, returned unchanged by getScale.
 */
package app.event;

public class ScaleEvent {
    float scale = 0.0F;

    public ScaleEvent(float scale) {
        this.scale = scale;
    }

    public float getScale() {
        return this.scale;
    }
}
