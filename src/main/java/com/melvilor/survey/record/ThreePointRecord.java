/*
 * Derives a target by intersecting the current aiming direction with the plane through three
 * stored polar observations. getValidGridCoord turns each observation into x, y, z coordinates and
 * takes a cross product to get the plane normal. It then casts a ray from the origin along
 * gridCoord's bearing and zenith angle and writes the hit distance back into gridCoord. toBytes
 * and fromBytes wrap the inherited base block in a type code and a length, followed by the three
 * observations in one field order that both methods must keep in step.
 */
package com.melvilor.survey.record;

import java.util.Arrays;

import com.melvilor.base.ByteUtils;
import survey.geometry.AngleMode;
import survey.geometry.PolarObservation;

/// 三点平面偏移记录:由三个观测点确定平面,计算观测方向与该平面的交点。

public class ThreePointRecord  extends AbstractSurveyRecord {
	/**
	 * These are the three observations that fix the plane. isComplete requires each one to report
	 * hasDrift before any intersection is computed.
	 */
	public PolarObservation pointA = new PolarObservation();
	public PolarObservation pointB = new PolarObservation();
	public PolarObservation pointC = new PolarObservation();
	
	@Override
	public byte[] toBytes() {
		byte[] bufferBase = super.toBytes();

		// 类型、基础数据长度、基础数据、三个观测点(模式 + 8个双精度值)
		byte bufferThree[] = new byte[bufferBase.length + 8 
		                              + 1*4 + 8*8
		                              + 1*4 + 8*8
		                              + 1*4 + 8*8
		                              ];
		// The layout is a type-code int, a base-length int and the base block. Each observation
		// then adds one mode int and eight doubles (68 bytes), so a base block of n bytes gives n
		// + 212 bytes.
		int nIndex = 0;
		ByteUtils.writeInt(getType().getCode(), bufferThree, nIndex);
		nIndex += 4;

		ByteUtils.writeInt(bufferBase.length, bufferThree, nIndex);
		nIndex += 4;

		if (bufferBase.length > 0) {
			System.arraycopy(bufferBase, 0, bufferThree, nIndex, bufferBase.length);
			nIndex += bufferBase.length;
		}

		// Each observation is written in the order mode, distance, horizontalDistance,
		// heightDifference, bearing, zenithAngle, accumulatedAngle, spin, drift, and fromBytes
		// reads it back in the same order.
		ByteUtils.writeInt(pointA.mode.getCode(), bufferThree, nIndex);
		nIndex += 4;

		ByteUtils.writeDouble(pointA.distance, bufferThree, nIndex);
		nIndex += 8;
		ByteUtils.writeDouble(pointA.horizontalDistance, bufferThree, nIndex);
		nIndex += 8;
		ByteUtils.writeDouble(pointA.heightDifference, bufferThree, nIndex);
		nIndex += 8;
		
		ByteUtils.writeDouble(pointA.bearing, bufferThree, nIndex);
		nIndex += 8;
		ByteUtils.writeDouble(pointA.zenithAngle, bufferThree, nIndex);
		nIndex += 8;
		ByteUtils.writeDouble(pointA.accumulatedAngle, bufferThree, nIndex);
		nIndex += 8;

		ByteUtils.writeDouble(pointA.spin, bufferThree, nIndex);
		nIndex += 8;
		ByteUtils.writeDouble(pointA.drift, bufferThree, nIndex);
		nIndex += 8;
		
		ByteUtils.writeInt(pointB.mode.getCode(), bufferThree, nIndex);
		nIndex += 4;
		
		ByteUtils.writeDouble(pointB.distance, bufferThree, nIndex);
		nIndex += 8;
		ByteUtils.writeDouble(pointB.horizontalDistance, bufferThree, nIndex);
		nIndex += 8;
		ByteUtils.writeDouble(pointB.heightDifference, bufferThree, nIndex);
		nIndex += 8;
		
		ByteUtils.writeDouble(pointB.bearing, bufferThree, nIndex);
		nIndex += 8;
		ByteUtils.writeDouble(pointB.zenithAngle, bufferThree, nIndex);
		nIndex += 8;
		ByteUtils.writeDouble(pointB.accumulatedAngle, bufferThree, nIndex);
		nIndex += 8;

		ByteUtils.writeDouble(pointB.spin, bufferThree, nIndex);
		nIndex += 8;
		ByteUtils.writeDouble(pointB.drift, bufferThree, nIndex);
		nIndex += 8;
		
		ByteUtils.writeInt(pointC.mode.getCode(), bufferThree, nIndex);
		nIndex += 4;
		
		ByteUtils.writeDouble(pointC.distance, bufferThree, nIndex);
		nIndex += 8;
		ByteUtils.writeDouble(pointC.horizontalDistance, bufferThree, nIndex);
		nIndex += 8;
		ByteUtils.writeDouble(pointC.heightDifference, bufferThree, nIndex);
		nIndex += 8;
		
		ByteUtils.writeDouble(pointC.bearing, bufferThree, nIndex);
		nIndex += 8;
		ByteUtils.writeDouble(pointC.zenithAngle, bufferThree, nIndex);
		nIndex += 8;
		ByteUtils.writeDouble(pointC.accumulatedAngle, bufferThree, nIndex);
		nIndex += 8;

		ByteUtils.writeDouble(pointC.spin, bufferThree, nIndex);
		nIndex += 8;
		ByteUtils.writeDouble(pointC.drift, bufferThree, nIndex);
		nIndex += 8;
		
		return bufferThree;
	}
	
	@Override
	public void copyFrom(BaseRecord record) {
		super.copyFrom(record);

		// A source of any other record type supplies only the base fields, and the three
		// observations keep their current values.
		if (record instanceof ThreePointRecord) {
			ThreePointRecord source = (ThreePointRecord)record;
			pointA.copyFrom(source.pointA);
			pointB.copyFrom(source.pointB);
			pointC.copyFrom(source.pointC);
		}
	}

	@Override
	public void fromBytes(byte[] bufferData) {
		// Any exception ends decoding where it occurs and is swallowed, so the fields after that
		// point keep the values they held.
		try {
			// Decoding starts at offset 4, which skips the type code without checking it.
			int nIndex = 4;
			
			int nL = ByteUtils.readInt(bufferData, nIndex);
			nIndex += 4;
			// The base block is decoded from its own slice, and a length of 0 skips that step.
			if (nL > 0) {
				super.fromBytes(Arrays.copyOfRange(bufferData, nIndex, nIndex + nL));
			}
			nIndex += nL;
			
			// Each observation is first seeded from gridCoord, so anything copyFrom carries beyond
			// the serialized fields comes from gridCoord. The reads below then overwrite the
			// stored fields.
			pointA.copyFrom(gridCoord);
			pointB.copyFrom(gridCoord);
			pointC.copyFrom(gridCoord);
			
			pointA.mode = AngleMode.fromCode(ByteUtils.readInt(bufferData, nIndex));
			nIndex += 4;

			pointA.distance = ByteUtils.readDouble(bufferData, nIndex);
			nIndex += 8;
			pointA.horizontalDistance = ByteUtils.readDouble(bufferData, nIndex);
			nIndex += 8;
			pointA.heightDifference = ByteUtils.readDouble(bufferData, nIndex);
			nIndex += 8;
			
			pointA.bearing = ByteUtils.readDouble(bufferData, nIndex);
			nIndex += 8;
			pointA.zenithAngle = ByteUtils.readDouble(bufferData, nIndex);
			nIndex += 8;
			pointA.accumulatedAngle = ByteUtils.readDouble(bufferData, nIndex);
			nIndex += 8;

			pointA.spin = ByteUtils.readDouble(bufferData, nIndex);
			nIndex += 8;
			pointA.drift = ByteUtils.readDouble(bufferData, nIndex);
			nIndex += 8;
			
			pointB.mode = AngleMode.fromCode(ByteUtils.readInt(bufferData, nIndex));
			nIndex += 4;

			pointB.distance = ByteUtils.readDouble(bufferData, nIndex);
			nIndex += 8;
			pointB.horizontalDistance = ByteUtils.readDouble(bufferData, nIndex);
			nIndex += 8;
			pointB.heightDifference = ByteUtils.readDouble(bufferData, nIndex);
			nIndex += 8;
			
			pointB.bearing = ByteUtils.readDouble(bufferData, nIndex);
			nIndex += 8;
			pointB.zenithAngle = ByteUtils.readDouble(bufferData, nIndex);
			nIndex += 8;
			pointB.accumulatedAngle = ByteUtils.readDouble(bufferData, nIndex);
			nIndex += 8;

			pointB.spin = ByteUtils.readDouble(bufferData, nIndex);
			nIndex += 8;
			pointB.drift = ByteUtils.readDouble(bufferData, nIndex);
			nIndex += 8;
			
			pointC.mode = AngleMode.fromCode(ByteUtils.readInt(bufferData, nIndex));
			nIndex += 4;

			pointC.distance = ByteUtils.readDouble(bufferData, nIndex);
			nIndex += 8;
			pointC.horizontalDistance = ByteUtils.readDouble(bufferData, nIndex);
			nIndex += 8;
			pointC.heightDifference = ByteUtils.readDouble(bufferData, nIndex);
			nIndex += 8;
			
			pointC.bearing = ByteUtils.readDouble(bufferData, nIndex);
			nIndex += 8;
			pointC.zenithAngle = ByteUtils.readDouble(bufferData, nIndex);
			nIndex += 8;
			pointC.accumulatedAngle = ByteUtils.readDouble(bufferData, nIndex);
			nIndex += 8;

			pointC.spin = ByteUtils.readDouble(bufferData, nIndex);
			nIndex += 8;
			pointC.drift = ByteUtils.readDouble(bufferData, nIndex);
			
		} catch (Exception e) {
		}
	}
	
	@Override
	public PolarObservation getValidGridCoord() {
		// Distances are zeroed first, so when null is returned gridCoord holds zero distances
		// instead of an earlier result.
		gridCoord.distance = 0.0;
		gridCoord.horizontalDistance = 0.0;
		gridCoord.heightDifference = 0.0;
		if (!isComplete()) {
			return null;
		}

		// 将三个观测点的极坐标转换为直角坐标
		double L_A = this.pointA.distance + (this.pointA.correction.getConstant() - this.pointA.drift) * 0.001;
		// L_A adds (constant - drift) scaled by 0.001 to the measured distance. getBearing and
		// getZenithAngle are in degrees and are converted to radians here.
		double alphA_A = this.pointA.getBearing() * Math.PI / 180.0;
		double theta_A = this.pointA.getZenithAngle() * Math.PI / 180.0;

		// The horizontal part is H = |L sin(zenith)|, giving x = H cos(bearing), y = H
		// sin(bearing) and z = L cos(zenith). For example, L = 10 with bearing 90° and zenith 90°
		// gives x ≈ 0, y = 10 and z ≈ 0.
		double H_A = Math.abs(L_A * Math.sin(theta_A));
		double Tx_A = H_A * Math.cos(alphA_A);
		double Ty_A = H_A * Math.sin(alphA_A);
		double Tz_A = L_A * Math.cos(theta_A);

		double L_B = this.pointB.distance + (this.pointB.correction.getConstant() - this.pointB.drift) * 0.001;
		double alphA_B = this.pointB.getBearing() * Math.PI / 180.0;
		double theta_B = this.pointB.getZenithAngle() * Math.PI / 180.0;

		double H_B = Math.abs(L_B * Math.sin(theta_B));
		double Tx_B = H_B * Math.cos(alphA_B);
		double Ty_B = H_B * Math.sin(alphA_B);
		double Tz_B = L_B * Math.cos(theta_B);

		double L_C = this.pointC.distance + (this.pointC.correction.getConstant() - this.pointC.drift) * 0.001;
		double alphA_C = this.pointC.getBearing() * Math.PI / 180.0;
		double theta_C = this.pointC.getZenithAngle() * Math.PI / 180.0;

		double H_C = Math.abs( L_C * Math.sin(theta_C));
		double Tx_C = H_C * Math.cos(alphA_C);
		double Ty_C = H_C * Math.sin(alphA_C);
		double Tz_C = L_C * Math.cos(theta_C);

		{
			// 将靶标坐标转换为平面方程
			// ax + by + cz + D = 0
			double a = (Ty_B - Ty_A) * (Tz_C - Tz_A) - (Tz_B - Tz_A) * (Ty_C - Ty_A);
			// (a, b, c) is the cross product (B - A) x (C - A), which is the normal of the plane,
			// and d makes point A satisfy the plane equation.
			double b = (Tx_C - Tx_A) * (Tz_B - Tz_A) - (Tx_B - Tx_A) * (Tz_C - Tz_A);
			double c = (Tx_B - Tx_A) * (Ty_C - Ty_A) - (Tx_C - Tx_A) * (Ty_B - Ty_A);
			double d = -(a * Tx_A + b * Ty_A + c * Tz_A);

			double fDeterminant = 1.0E-5;
			// If every normal component is below 1.0E-5, the three points are nearly collinear or
			// coincident and define no plane.
			if (Math.abs(a) < fDeterminant && Math.abs(b) < fDeterminant && Math.abs(c) < fDeterminant) {
				return null;
			}

			// 取第一点的观测数据, 保留当前的方位角和天顶距
			double bearing = gridCoord.bearing;
			double zenithAngle = gridCoord.zenithAngle;
			gridCoord.copyFrom(pointA);
			gridCoord.bearing = bearing;
			gridCoord.zenithAngle = zenithAngle;

			// With S as bearing and Z as zenith, the unit direction is (|sin Z| cos S, |sin Z| sin
			// S, cos Z). For example, the plane z = -2 has normal (0, 0, 1) and d = 2, and a
			// zenith of 135° then gives t = -2 / -0.7071 = 2.828.
			double SA_x = gridCoord.getBearing() * Math.PI / 180.0;
			double TZ_x = gridCoord.getZenithAngle() * Math.PI / 180.0;

			// 沿观测方向的射线与平面求交: t = -D / (a*x + b*y + c*z)
			double t = (-d) / (Math.abs(Math.sin(TZ_x)) * Math.cos(SA_x) * a + Math.abs(Math.sin(TZ_x)) * Math.sin(SA_x) * b + Math.cos(TZ_x) * c);
			// An intersection at or behind the origin, meaning t below 1.0E-4, yields null.
			if (t < 1.0E-4) {
				return null;
			}

			// 计算点到平面距离
			double DIST_PC = Math.abs(d) / Math.sqrt(a * a + b * b + c * c);

			// Subtracts the same 0.001-scaled correction that was added to each L, so distance
			// becomes the raw reading that corrects to t.
			gridCoord.distance = t - (gridCoord.correction.getConstant() - gridCoord.drift) * 0.001;
			double theta = gridCoord.getZenithAngle() * Math.PI / 180.0;

			// Continuing the example with zero correction and drift gives horizontalDistance =
			// 2.828 * 0.7071 = 2.0 and heightDifference = 2.828 * -0.7071 = -2.0.
			gridCoord.horizontalDistance = gridCoord.distance * Math.abs(Math.sin(theta));
			gridCoord.heightDifference = gridCoord.distance * Math.cos(theta);
			return gridCoord;
		}
	}

	/**
	 * toBytes writes this code as its first int, and fromBytes skips it.
	 */
	public OffsetType getType() {
		return OffsetType.TYPE_OFFSET_PLANE;
	}

	public boolean isComplete() {
		return pointA.hasDrift() && pointB.hasDrift() && pointC.hasDrift();
	}

}
