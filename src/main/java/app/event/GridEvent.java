/*
 * Bus event holding nine grid settings that its getters return exactly as the constructor received
 * them. The constructor assigns every field, so the 0.0 initializers on offset and tolerance never
 * show through. Nothing checks that index is below total or that rows and columns are positive.
 */
package app.event;

public class GridEvent {
    int index;
    int total;
    int rows;
    int columns;
    boolean reversed;
    double offset = 0.0;
    double tolerance = 0.0;
    boolean locked;
    int mode;

    public GridEvent(int index, int total, int rows, int columns, boolean reversed, double offset, double tolerance, boolean locked, int mode) {

        this.index = index;
        this.total = total;
        this.rows = rows;
        this.columns = columns;
        this.reversed = reversed;
        this.offset = offset;
        this.tolerance = tolerance;
        this.locked = locked;
        this.mode = mode;
    }

    public int getTotal() { return this.total; }
    public int getMode() { return this.mode; }
    public int getColumns() {
    	return this.columns;
	}
    public double getTolerance() { return this.tolerance; }
	public int getIndex() {
    	return this.index;
	}
    public int getRows() { return this.rows; }
    public double getOffset() { return this.offset; }
    public boolean getLocked() { return this.locked; }
    public boolean getReversed() { return this.reversed; }
}
