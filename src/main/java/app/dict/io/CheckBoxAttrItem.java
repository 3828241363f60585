package app.dict.io;

/**
 * Yes/no attribute.
 */
public class CheckBoxAttrItem extends AttrItem {

    public CheckBoxAttrItem() {
        super(AttributeFactory.ENTITY_ATTRIBUTE_STYLE_CHECK_BOX);
        setLength(1);
    }
}
