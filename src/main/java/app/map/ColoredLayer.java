/*
 * A MapTransform that never reports rotation and fixes its point and line digit values when it is
 * constructed.
 */
package app.map;

public class ColoredLayer extends MapTransform {

    public ColoredLayer() {
        setPointDigits(0xffffffff);
        setLineDigits(0xff000000);
    }

    @Override
    public boolean isRotated() {
        return false;
    }
}
