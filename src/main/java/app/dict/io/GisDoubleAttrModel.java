package app.dict.io;

import java.io.ByteArrayOutputStream;

/**
 * Real-number attribute: a unit label, the decimals shown and the step added to the last value.
 */
public class GisDoubleAttrModel extends AttrItem {

    private String unit = "";
    private int decimals = 3;
    private double increment = 1;

    public GisDoubleAttrModel() {
        super(AttributeFactory.ENTITY_ATTRIBUTE_STYLE_DOUBLE);
        setLength(10);
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit == null ? "" : unit;
    }

    public int getDecimals() {
        return decimals;
    }

    public void setDecimals(int decimals) {
        this.decimals = decimals;
    }

    public double getIncrement() {
        return increment;
    }

    public void setIncrement(double increment) {
        this.increment = increment;
    }

    public void setDefaultValue(double value) {
        setDefaultValue(Double.toString(value));
    }

    @Override
    protected void writeExtra(ByteArrayOutputStream out) {
        writeString(out, unit);
        writeInt(out, decimals);
        writeDouble(out, increment);
    }

    @Override
    protected void readExtra(Reader reader) {
        unit = reader.readString();
        decimals = reader.readInt();
        increment = reader.readDouble();
    }
}
