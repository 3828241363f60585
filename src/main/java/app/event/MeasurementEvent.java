/*
 * Bus event carrying a kind, value, offset, scale, tolerance and label, filled by one of three
 * constructors. Fields a constructor does not set keep their initial 0, 0.0 or empty-string
 * values.
 */
package app.event;

public class MeasurementEvent {
    int kind = 0;
    String label = "";
	double value = 0.0;
    double offset = 0.0;
    double scale = 0.0;
    double tolerance = 0.0;

	public MeasurementEvent(double value) {
        this.kind = 0;
		this.value = value;
        this.offset = 0.0;
        this.scale = 0.0;
        this.tolerance = 0.0;
	}

    public double getOffset()
    {
        return this.offset;
    }

    public double getScale()
    {
        return this.scale;
    }

    public double getTolerance()
    {
        return this.tolerance;
    }

    public  int getKind()
    {
        return this.kind;
    }

    public String getLabel() {
        return this.label;
    }

    public double getValue() {
        return this.value;
    }

	public MeasurementEvent(int kind, double value, double offset, double scale, double tolerance) {
        this.kind = kind;
        this.value = value;
        this.offset = offset;
        this.scale = scale;
        // Near-zero tolerances fall back to 0.051: 0.00005 or -0.00005 become 0.051, while 0.2 or
        // -0.3 pass through unchanged.
        this.tolerance = (Math.abs(tolerance) < 0.0001) ? 0.051 : tolerance;
	}

	public MeasurementEvent(int kind, double value, String label) {
        this.kind = kind;
        this.value = value;
        this.label = label;
	}
}
