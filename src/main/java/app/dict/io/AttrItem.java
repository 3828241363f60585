package app.dict.io;

import com.melvilor.base.ByteUtils;
import com.melvilor.survey.display.DisplayItemType;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * One attribute (field) of a GIS layer: its kind, name, alias, how it is entered, where its
 * default comes from and the field length in exported tables.
 * Byte form: kind code, then the common fields, then the fields of the kind (writeExtra).
 */
public abstract class AttrItem {

    AttributeFactory kind;
    private String name = "";
    private String alias = "";
    private EnterType enterType = EnterType.ENTER_TYPE_NORMAL;
    private DefaultType defaultType = DefaultType.DEFAULT_TYPE_NULL;
    private String defaultValue = "";
    private DisplayItemType displayItemType = DisplayItemType.DISPLAY_ITEM_TYPE_NULL;
    private int length = 50;

    protected AttrItem(AttributeFactory kind) {
        this.kind = kind;
    }

    public AttributeFactory getAttributeType() {
        return kind;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name == null ? "" : name;
    }

    /** The label shown for the attribute: its alias, or its name when it has none. */
    public String getAlias() {
        return alias.isEmpty() ? name : alias;
    }

    public void setAlias(String alias) {
        this.alias = alias == null ? "" : alias;
    }

    public EnterType getEnterType() {
        return enterType;
    }

    public void setEnterType(EnterType enterType) {
        this.enterType = enterType;
    }

    public DefaultType getDefaultType() {
        return defaultType;
    }

    public void setDefaultType(DefaultType defaultType) {
        this.defaultType = defaultType;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue == null ? "" : defaultValue;
    }

    public DisplayItemType getDisplayItemType() {
        return displayItemType;
    }

    public void setDisplayItemType(DisplayItemType displayItemType) {
        this.displayItemType = displayItemType;
    }

    public int getLength() {
        return length;
    }

    public void setLength(int length) {
        this.length = length;
    }

    protected static void writeInt(ByteArrayOutputStream out, int value) {
        byte[] b = new byte[4];
        ByteUtils.writeInt(value, b, 0);
        out.write(b, 0, 4);
    }

    protected static void writeDouble(ByteArrayOutputStream out, double value) {
        byte[] b = new byte[8];
        ByteUtils.writeDouble(value, b, 0);
        out.write(b, 0, 8);
    }

    protected static void writeString(ByteArrayOutputStream out, String value) {
        byte[] b = value.getBytes(StandardCharsets.UTF_8);
        writeInt(out, b.length);
        out.write(b, 0, b.length);
    }

    /** Reads the fields of a byte form in order; a short form throws IndexOutOfBoundsException. */
    protected static class Reader {
        private final byte[] data;
        private int pos;

        Reader(byte[] data, int pos) {
            this.data = data;
            this.pos = pos;
        }

        public int readInt() {
            if (pos + 4 > data.length) {
                throw new IndexOutOfBoundsException();
            }
            int value = ByteUtils.readInt(data, pos);
            pos += 4;
            return value;
        }

        public double readDouble() {
            if (pos + 8 > data.length) {
                throw new IndexOutOfBoundsException();
            }
            double value = ByteUtils.readDouble(data, pos);
            pos += 8;
            return value;
        }

        public byte[] readBytes() {
            int len = readInt();
            if (len < 0 || pos + len > data.length) {
                throw new IndexOutOfBoundsException();
            }
            byte[] value = java.util.Arrays.copyOfRange(data, pos, pos + len);
            pos += len;
            return value;
        }

        public String readString() {
            return new String(readBytes(), StandardCharsets.UTF_8);
        }
    }

    protected void writeExtra(ByteArrayOutputStream out) {
    }

    protected void readExtra(Reader reader) {
    }

    public byte[] toBytes() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        writeInt(out, kind.getCode());
        writeString(out, name);
        writeString(out, alias);
        writeInt(out, enterType.getValue());
        writeInt(out, defaultType.getValue());
        writeString(out, defaultValue);
        writeInt(out, displayItemType.getCode());
        writeInt(out, length);
        writeExtra(out);
        return out.toByteArray();
    }

    /** Reads a byte form written by toBytes; returns false (keeping what was read) when it is cut short. */
    public boolean fromBytes(byte[] data) {
        if (data == null) {
            return false;
        }
        try {
            Reader reader = new Reader(data, 4);
            name = reader.readString();
            alias = reader.readString();
            enterType = EnterType.fromValue(reader.readInt());
            defaultType = DefaultType.fromValue(reader.readInt());
            defaultValue = reader.readString();
            DisplayItemType type = DisplayItemType.fromCode(reader.readInt());
            displayItemType = type == null ? DisplayItemType.DISPLAY_ITEM_TYPE_NULL : type;
            length = reader.readInt();
            readExtra(reader);
        } catch (IndexOutOfBoundsException e) {
            return false;
        }
        return true;
    }
}
