package app.cad.entity;

//数量元素
public class CountElement extends BaseElement
{
    public int count = 0;

    @Override
    public ElementType getType() {
        return ElementType.ELEMENT_TYPE_NUMBER;
    }

    @Override
    public boolean isSame(BaseElement pElem) {
        return this == pElem;
    }
}
