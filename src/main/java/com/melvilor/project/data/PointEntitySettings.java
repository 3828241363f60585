/*
 * Plain mutable holder for an enabled flag, a PointEntity, two angle values and an optional
 * PointEntity2.
 */
package com.melvilor.project.data;

import app.cad.entity.PointEntity;
import app.cad.entity.PointEntity2;

public class PointEntitySettings
{
	public boolean	enabled			= true;
	
	public PointEntity	unitSetting		= new PointEntity();

	public double		angleValueA		= 0.0;
	public double		angleValueB		= 0.0;

	public PointEntity2	extraSetting	= null;
}
