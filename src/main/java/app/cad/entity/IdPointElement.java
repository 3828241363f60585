/*
 * A 3D point typed as an id point, with an integer id that stays -1 until set.
 */
package app.cad.entity;

//只有一个点的id元素
public class IdPointElement extends Point3D {
    public int pointId = -1;

    @Override
    public ElementType getType() {
        return ElementType.ELEMENT_TYPE_ID_POINT;
    }
}
