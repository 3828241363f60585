/*
 * Holds one stakeout configuration (name, scale, angle, tolerance, points) and converts it to and
 * from positional comma-separated text: name, an empty field, scale, angle, tolerance, point
 * count, then name, x, y, z for each point. toString writes four decimals, three for tolerance,
 * for example "A,,1.0000,0.0000,0.500,1,P1,1.0000,2.0000,3.0000". Because fields are positional, a
 * name containing a comma shifts every later field.
 */
package com.melvilor.survey.stakeout;

import app.cad.entity.PointEntity;
import com.melvilor.base.StringSplitter;
import com.melvilor.base.TextUtil;

import java.util.ArrayList;

/**
 * 
 * 放样配置的详细信息类
 *
 */
public class StakeoutSetting {
	/**
	 * 名称
	 */
	public String name = "";

	/**
	 * 缩放比例数
	 */
	public double scale = 1.0f;

	/**
	 * 角度
	 */
	public double angle = 0.0f;

	/**
	 * 容差
	 */
	public double tolerance = 0.5;

	/**
	 * 点数组
	 */
	public ArrayList<PointEntity> points = new ArrayList<>();

	/**
	 * 根据参数设置信息
	 * @param sSettings 参数设置信息
	 */
	public void parseSettings(String sSettings) {
		// Null or empty input leaves all current values unchanged.
		if (sSettings == null || sSettings.isEmpty()) {
			return;
		}

		StringSplitter stringSplitter = new StringSplitter();
		stringSplitter.split(sSettings, ",");
		// points_name,,scale,angle,tolerance,points_count,point1_name,x,y,z,point2_name,x,y,z

		int i = 0;
		this.name = stringSplitter.getString(i++);
		// Skips the empty second field, which toString always writes.
		++i;
		this.scale = stringSplitter.getDouble(i++);
		this.angle = stringSplitter.getDouble(i++);
		this.tolerance = stringSplitter.getDouble(i++);

		int nPointsCount = stringSplitter.getInt(i++);

		// Points are replaced rather than appended, and the stated count sets how many groups of
		// four fields are read.
		this.points.clear();

		for (int j = 0; j < nPointsCount; ++j) {
			PointEntity point = new PointEntity();

			point.name = stringSplitter.getString(i++);
			point.x = stringSplitter.getDouble(i++);
			point.y = stringSplitter.getDouble(i++);
			point.z = stringSplitter.getDouble(i++);

			points.add(point);
		}
	}

	@Override
	public String toString() {
		String sSettings = TextUtil.format2("%s,,%.4f,%.4f,%.3f,%d", name, scale, angle, tolerance, points.size());

		for (int i = 0; i < points.size(); ++i) {
			final PointEntity point = points.get(i);

			sSettings += TextUtil.format2(",%s,%.4f,%.4f,%.4f", point.name, point.x, point.y, point.z);
		}

		return sSettings;
	}
}
