/*
 * A point entity that adds a piling settings record and a flag test, and reports itself as
 * ENTITY_TYPE_POINT.
 */
package app.cad.entity;

import com.melvilor.survey.piling.PilingInfoRecord;

public class PointElement extends PointEntity2
{
	public PilingInfoRecord settings = new PilingInfoRecord();

	public boolean isFlagged(){
		// Tests bit 5 (value 32): << binds tighter than &, so flags 0x20 gives true and 0x1F gives
		// false.
		return (flags & 0x1 << 5) > 0;
	}

	@Override
	public EntityType getEntityType() {
		return EntityType.ENTITY_TYPE_POINT;
	}

	@Override
	public void copyPointFrom(PointEntity2 source) {
		super.copyPointFrom(source);
	}
}
