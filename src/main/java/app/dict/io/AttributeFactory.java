package app.dict.io;

/**
 * The kinds of attribute a GIS layer can hold; the code is the first int of an item's byte form.
 */
public enum AttributeFactory {
    ENTITY_ATTRIBUTE_STYLE_INT32(0),
    ENTITY_ATTRIBUTE_STYLE_DOUBLE(1),
    ENTITY_ATTRIBUTE_STYLE_DATETIME(2),
    ENTITY_ATTRIBUTE_STYLE_MENU(3),
    ENTITY_ATTRIBUTE_STYLE_TEXT(4),
    ENTITY_ATTRIBUTE_STYLE_FILE(5),
    ENTITY_ATTRIBUTE_STYLE_CHECK_BOX(6),
    ENTITY_ATTRIBUTE_STYLE_MUL_CHECK_BOX(7);

    private final int code;

    AttributeFactory(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /** An unknown code gives the text kind. */
    public static AttributeFactory fromCode(int code) {
        for (AttributeFactory kind : values()) {
            if (kind.code == code) {
                return kind;
            }
        }
        return ENTITY_ATTRIBUTE_STYLE_TEXT;
    }

    /** A new item of this kind with its defaults. Menu and multi-choice items keep text values. */
    public AttrItem createItem() {
        switch (this) {
        case ENTITY_ATTRIBUTE_STYLE_INT32:
            return new GisIntAttrModel();
        case ENTITY_ATTRIBUTE_STYLE_DOUBLE:
            return new GisDoubleAttrModel();
        case ENTITY_ATTRIBUTE_STYLE_DATETIME:
            return new DateTimeAttrItem();
        case ENTITY_ATTRIBUTE_STYLE_FILE:
            return new GisFileAttrModel();
        case ENTITY_ATTRIBUTE_STYLE_CHECK_BOX:
            return new CheckBoxAttrItem();
        default:
            ElectricAttributeInfo item = new ElectricAttributeInfo();
            item.kind = this;
            return item;
        }
    }
}
