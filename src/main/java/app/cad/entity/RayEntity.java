package app.cad.entity;

import com.melvilor.lineroadlib.tagStakeNode;

/**
 * 射线（CAD）：基点和方向向量同直线，只从基点向方向一侧延伸。
 */
public class RayEntity extends XLine
{
	@Override
	public EntityType getEntityType() {
		return EntityType.ENTITY_TYPE_CAD_RAY;
	}

	@Override
	protected Point3D getStartPoint() {
		tagStakeNode stakeNode = new tagStakeNode();
		if(!fillStakeNode(getStartStation(), 0, stakeNode)) {
			return null;
		}

		Point3D pt = new Point3D();
		pt.easting = stakeNode.getNorth();
		pt.northing = stakeNode.getEast();
		pt.elevation = stakeNode.getHeight();
		return pt;
	}
}
