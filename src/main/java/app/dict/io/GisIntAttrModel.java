package app.dict.io;

import java.io.ByteArrayOutputStream;

/**
 * Integer attribute: a unit label and the step added to the last value.
 */
public class GisIntAttrModel extends AttrItem {

    private String unit = "";
    private int increment = 1;

    public GisIntAttrModel() {
        super(AttributeFactory.ENTITY_ATTRIBUTE_STYLE_INT32);
        setLength(10);
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit == null ? "" : unit;
    }

    public int getIncrement() {
        return increment;
    }

    public void setIncrement(int increment) {
        this.increment = increment;
    }

    public void setDefaultValue(int value) {
        setDefaultValue(Integer.toString(value));
    }

    @Override
    protected void writeExtra(ByteArrayOutputStream out) {
        writeString(out, unit);
        writeInt(out, increment);
    }

    @Override
    protected void readExtra(Reader reader) {
        unit = reader.readString();
        increment = reader.readInt();
    }
}
