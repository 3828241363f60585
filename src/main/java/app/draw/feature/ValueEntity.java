/*
 * A polyline-based entity that shows an area and a length set from outside instead of computing
 * them from its vertices: the area is the first label with default formatting, the length is the
 * second label with 10 decimals, and its entity type is ENTITY_TYPE_NULL.
 */
package app.draw.feature;

import com.melvilor.base.TextUtil;

import app.cad.entity.EntityType;

public class ValueEntity extends PolylineEntity
{
    protected double m_dArea = 0.0;
    protected double m_dLength = 0.0;

    @Override
    public String getSecondLabel()
    {
        return TextUtil.formatDouble(m_dLength, 10);
    }

    @Override
    public String getFirstLabel()
    {
        return TextUtil.formatDouble(m_dArea);
    }

    @Override
    public EntityType getEntityType()
    {
        return EntityType.ENTITY_TYPE_NULL;
    }

    public double getArea()
    {
        return m_dArea;
    }

    public void setLength(double dLength)
    {
        m_dLength = dLength;
    }

    public void setArea(double dArea)
    {
        m_dArea = dArea;
    }

}
