/*
 * Holds four integer rectangle edges, set in the constructor and read back unchanged; nothing
 * checks that left is at most right or top at most bottom.
 */
package app.event;

public class BoundsEvent {
    int left = 0;
    int top = 0;
    int right = 0;
    int bottom = 0;

    public BoundsEvent(int left, int top, int right, int bottom) {

        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    public int getLeft() { return this.left; }
    public int getRight() { return this.right; }
    public int getBottom() { return this.bottom; }
    public int getTop() { return this.top; }
}
