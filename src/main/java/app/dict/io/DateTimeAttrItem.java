package app.dict.io;

import java.io.ByteArrayOutputStream;

/**
 * Date/time attribute written in one DateFormatType.
 */
public class DateTimeAttrItem extends AttrItem {

    private DateFormatType dateFormatType = DateFormatType.DATE_TIME;

    public DateTimeAttrItem() {
        super(AttributeFactory.ENTITY_ATTRIBUTE_STYLE_DATETIME);
        setLength(20);
    }

    public DateFormatType getDateFormatType() {
        return dateFormatType;
    }

    public void setDateFormatType(DateFormatType dateFormatType) {
        this.dateFormatType = dateFormatType;
    }

    @Override
    protected void writeExtra(ByteArrayOutputStream out) {
        writeInt(out, dateFormatType.getId());
    }

    @Override
    protected void readExtra(Reader reader) {
        dateFormatType = DateFormatType.fromId(reader.readInt());
    }
}
