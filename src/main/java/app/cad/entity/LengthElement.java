/*
 * Carries one length value, default 1.0, and is the same element only as itself.
 */
package app.cad.entity;

//长度元素
public class LengthElement extends BaseElement
{
    public double length = 1.0;

    @Override
    public ElementType getType() {
        return ElementType.ELEMENT_TYPE_LENGTH;
    }

    @Override
    public boolean isSame(BaseElement pElem) {
        return this == pElem;
    }
}
