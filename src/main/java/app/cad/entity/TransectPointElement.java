/*
 * An identified point typed as a transect point, carrying station, offset and height.
 */
package app.cad.entity;

public class TransectPointElement extends IdPointElement
{
    public double station = 0.0;
    public double offset = 0.0;
    public double height = 0.0;

    @Override
    public ElementType getType() {
        return ElementType.ELEMENT_TYPE_TRANSECT_POINT;
    }
}
