/*
 * An abstract contract for a touch-driven element: down, drag and up callbacks at x, y, plus hit
 * tests by point, by rectangle and by circle radius.
 */
package app.map;

public abstract class GestureHandler
{
    public abstract boolean onDown(float x, float y);
    public abstract void onDrag(float x, float y);
    public abstract boolean onUp(float x, float y);
    public abstract boolean isInRect(float rectX, float rectY, float x, float y);
    public abstract boolean isHit(float x, float y);
    public abstract boolean isInCircle(float x, float y, float hitRadius);
}
