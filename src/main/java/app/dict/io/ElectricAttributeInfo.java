package app.dict.io;

import java.io.ByteArrayOutputStream;

/**
 * Text attribute (also the menu and multi-choice kinds, whose choices are its default value):
 * the step added to the trailing number of the last value, and the scan mode of its input.
 */
public class ElectricAttributeInfo extends AttrItem {

    private int increment = 1;
    private int scanMode = 0;

    public ElectricAttributeInfo() {
        super(AttributeFactory.ENTITY_ATTRIBUTE_STYLE_TEXT);
    }

    public int getIncrement() {
        return increment;
    }

    public void setIncrement(int increment) {
        this.increment = increment;
    }

    public int getScanMode() {
        return scanMode;
    }

    public void setScanMode(int scanMode) {
        this.scanMode = scanMode;
    }

    @Override
    protected void writeExtra(ByteArrayOutputStream out) {
        writeInt(out, increment);
        writeInt(out, scanMode);
    }

    @Override
    protected void readExtra(Reader reader) {
        increment = reader.readInt();
        scanMode = reader.readInt();
    }
}
