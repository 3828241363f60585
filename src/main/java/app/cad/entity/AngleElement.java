/*
 * Carries one angle value, default 0.0, and counts as the same element only as itself, never by
 * equal value.
 */
package app.cad.entity;

//角度元素
public class AngleElement extends BaseElement {
    public double   angle = 0.0;   //!< 角度
    
    @Override
    public ElementType getType() {
        return ElementType.ELEMENT_TYPE_ANGLE;
    }
    
    @Override
    public boolean isSame(BaseElement pElem) {
        return this == pElem;
    }
}
