/*
 * A point entity with an integer flag field; bit 0x0002 marks the stake as done, and copyPointFrom
 * copies the flags as well.
 */
package app.cad.entity;

public class PointEntity2 extends PointEntity
{
    public int flags = 0;

   public boolean isStakeDone()
   {
       return (flags & 0x0002) > 0;   
   }
   
   public void copyPointFrom(PointEntity2 pRes)
   {
       super.copyFrom(pRes);
       flags = pRes.flags;
   }
   @Override
   public EntityType getEntityType() { return EntityType.ENTITY_TYPE_POINT; }
}
