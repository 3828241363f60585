package app.event;

/**
 * Progress of the tilt-sensor calibration: current and target angle of the active direction
 * (axis index 0-3, negative for none), the progress of the four directions and a label.
 */
public class ExtendedRecordEvent {
    private final double currentAngle;
    private final double targetAngle;
    private final int axisIndex;
    private final int progressA;
    private final int progressB;
    private final int progressC;
    private final int progressD;
    private final String label;

    public ExtendedRecordEvent(double currentAngle, double targetAngle, int axisIndex, int progressA, int progressB, int progressC, int progressD, String label) {
        this.currentAngle = currentAngle;
        this.targetAngle = targetAngle;
        this.axisIndex = axisIndex;
        this.progressA = progressA;
        this.progressB = progressB;
        this.progressC = progressC;
        this.progressD = progressD;
        this.label = label;
    }

    public double getCurrentAngle() {
        return currentAngle;
    }

    public double getTargetAngle() {
        return targetAngle;
    }

    public int getAxisIndex() {
        return axisIndex;
    }

    public int getProgressA() {
        return progressA;
    }

    public int getProgressB() {
        return progressB;
    }

    public int getProgressC() {
        return progressC;
    }

    public int getProgressD() {
        return progressD;
    }

    public String getLabel() {
        return label;
    }
}
