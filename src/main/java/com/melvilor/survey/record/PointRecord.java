/*
 * Holds one polar observation (gridCoord) measured from an orientation setup (a Backsight), and
 * links that setup by the name kept in pointName. toBytes and fromBytes share one layout: a
 * length-prefixed base record, the angle mode, a zero int, eight observation doubles, a
 * length-prefixed UTF-8 name and the target correction. calculateCoordinates projects the
 * observation from the setup station into north/east/height and converts the result to BLH.
 * getPointData loads the setup from ProjectDatabase by name when none is held.
 */
package com.melvilor.survey.record;

import com.melvilor.base.ByteUtils;
import com.melvilor.nmeaparse.tagDateTime;
import com.melvilor.project.data.ProjectDatabase;
import com.melvilor.setting.coordsystem.CoordSystemManager2;
import com.melvilor.software.settings.Backsight;

import java.util.Arrays;
import survey.geometry.AngleMode;
import survey.geometry.PolarObservation;
import survey.geometry.TargetType;

public class PointRecord extends BaseRecord {

	public PolarObservation gridCoord = new PolarObservation(); // 极坐标

	protected String pointName = "";
	/**
	 * Kept in step with pointName: setPointData sets the name from this setup's fileTime.
	 */
	protected Backsight point = null;

	@Override
	public byte[] toBytes() {
		// The name is refreshed from the held setup before writing, so the bytes carry the setup's
		// current fileTime.
		if (null != point)
			pointName = point.fileTime;

		byte[] bytesBase = super.toBytes();
		byte[] bytesPointName = null;

		try {
			bytesPointName = pointName.getBytes("UTF-8"); // 实际数据使用UTF-8保存
		} catch (Exception e) {
		}

		// Fixed part is 108 bytes: eleven doubles (88) plus five ints (20) for the base length,
		// mode, zero word, name length and target type.
		byte[] bytesData = new byte[4 + bytesBase.length + 4 + bytesPointName.length + 3 * 3 * 8 + 7 * 4];

		int nIndex = 0;
		ByteUtils.writeInt(bytesBase.length, bytesData, nIndex);
		nIndex += 4;
		if (bytesBase.length > 0) {
			System.arraycopy(bytesBase, 0, bytesData, nIndex, bytesBase.length);
			nIndex += bytesBase.length;
		}

		ByteUtils.writeInt(gridCoord.mode.getCode(), bytesData, nIndex);
		nIndex += 4;
		// Zero word; fromBytes skips it together with the mode.
		ByteUtils.writeInt(0, bytesData, nIndex);
		nIndex += 4;
		ByteUtils.writeDouble(gridCoord.distance, bytesData, nIndex);
		nIndex += 8;
		ByteUtils.writeDouble(gridCoord.horizontalDistance, bytesData, nIndex);
		nIndex += 8;
		ByteUtils.writeDouble(gridCoord.heightDifference, bytesData, nIndex);
		nIndex += 8;
		ByteUtils.writeDouble(gridCoord.bearing, bytesData, nIndex);
		nIndex += 8;
		ByteUtils.writeDouble(gridCoord.zenithAngle, bytesData, nIndex);
		nIndex += 8;
		ByteUtils.writeDouble(gridCoord.accumulatedAngle, bytesData, nIndex);
		nIndex += 8;

		ByteUtils.writeDouble(gridCoord.spin, bytesData, nIndex);
		nIndex += 8;
		ByteUtils.writeDouble(gridCoord.drift, bytesData, nIndex);
		nIndex += 8;

		ByteUtils.writeInt(bytesPointName.length, bytesData, nIndex);
		nIndex += 4;
		if (bytesPointName.length > 0) {
			System.arraycopy(bytesPointName, 0, bytesData, nIndex, bytesPointName.length);
			nIndex += bytesPointName.length;
		}

		// The target correction follows the name, with its type code first and then three doubles.
		ByteUtils.writeInt(gridCoord.correction.type.getCode(), bytesData, nIndex);
		nIndex += 4;
		ByteUtils.writeDouble(gridCoord.correction.getDistance(), bytesData, nIndex);
		nIndex += 8;
		ByteUtils.writeDouble(gridCoord.correction.prismConstant, bytesData, nIndex);
		nIndex += 8;
		ByteUtils.writeDouble(gridCoord.correction.auxValue, bytesData, nIndex);

		return bytesData;
	}

	@Override
	public tagDateTime getDateTime() {
		return this.dateTime;
	}

	@Override
	public void copyFrom(BaseRecord record) {
		// When the source holds a setup, setPointData copies it into this record's own Backsight
		// and takes its name. When it holds none, the name is cleared and then copied from the
		// source.
		super.copyFrom(record);

		if (record instanceof PointRecord) {
			gridCoord.copyFrom(((PointRecord) record).gridCoord);
			setPointData(((PointRecord) record).point);
			if (null == ((PointRecord) record).point)
				pointName = ((PointRecord) record).pointName;
		}
	}

	@Override
	public void fromBytes(byte[] data) {

		try {

			int index = 0;
			int nBytes = ByteUtils.readInt(data, index);
			index += 4;

			// A base length of zero skips the superclass parse, but the index still advances by
			// that length.
			if (nBytes > 0) {
				byte[] bytesBase = Arrays.copyOfRange(data, index, index + nBytes);
				super.fromBytes(bytesBase);
			}
			index += nBytes;

			gridCoord.mode = AngleMode.fromCode(ByteUtils.readInt(data, index));
			index += 4 + 4;

			gridCoord.distance = ByteUtils.readDouble(data, index);
			index += 8;
			gridCoord.horizontalDistance = ByteUtils.readDouble(data, index);
			index += 8;
			gridCoord.heightDifference = ByteUtils.readDouble(data, index);
			index += 8;
			gridCoord.bearing = ByteUtils.readDouble(data, index);
			index += 8;
			gridCoord.zenithAngle = ByteUtils.readDouble(data, index);
			index += 8;
			gridCoord.accumulatedAngle = ByteUtils.readDouble(data, index);
			index += 8;

			gridCoord.spin = ByteUtils.readDouble(data, index);
			index += 8;
			gridCoord.drift = ByteUtils.readDouble(data, index);
			index += 8;

			nBytes = ByteUtils.readInt(data, index);
			index += 4;

			if (nBytes > 0) {
				pointName = new String(Arrays.copyOfRange(data, index, index + nBytes), "UTF-8");
			} else {
				pointName = "";
			}
			index += nBytes;

			gridCoord.correction.type = TargetType.fromCode(ByteUtils.readInt(data, index));
			index += 4;
			gridCoord.correction.setDistance(ByteUtils.readDouble(data, index));
			index += 8;
			gridCoord.correction.prismConstant = ByteUtils.readDouble(data, index);
			index += 8;
			gridCoord.correction.auxValue = ByteUtils.readDouble(data, index);

		} catch (Exception e) {
		}
	}

	public void calculateCoordinates() {
		// 最终点坐标计算
		PolarObservation gridPoint = getValidGridCoord();
		// Nothing changes unless a setup is held and the observation passes hasDrift.
		if (null != point && null != gridPoint) {
			// The corrected slope distance adds the target constant minus drift, scaled by 0.001,
			// to the measured distance.
			double dDis = gridPoint.distance + (gridPoint.correction.getConstant() - gridPoint.drift) * 0.001;

			double t = (gridPoint.bearing + getOffset()) * Math.PI / 180;
			double a = gridPoint.getZenithAngle() * Math.PI / 180;

			// When the setup's face flag differs from the observation's backward flag, the
			// direction is turned by 180 degrees.
			if (point.faceFlag != gridPoint.isBackward()) {
				t += Math.PI;
			}

			// Horizontal distance is |sin(zenith)| times slope distance, e.g. bearing 90, zero
			// offset, zenith 90 and distance 100 give t = π/2, north unchanged and east plus 100.
			double dHorDis = Math.abs(Math.sin(a) * dDis);

			neCoord.setNorth(point.point.x + Math.cos(t) * dHorDis);
			neCoord.setEast(point.point.y + Math.sin(t) * dHorDis);
			// Height adds station height, target height and the observed height difference, then
			// subtracts the correction distance.
			neCoord.setHeight(point.point.z + point.targetHeight + gridPoint.getHeightDifference() - gridPoint.correction.getDistance());

			blhCoord = CoordSystemManager2.getInstance().nehToBlh(neCoord.getNorth(), neCoord.getEast(), neCoord.getHeight()); // 转为 BLH
		}
	}

	//////////////////////////////////////////////////////////////////////
	// 取得定向角
	public double getOffset() {
		// Orientation angle in degrees added to the bearing; it is 0 when no setup is held.
		if (null == point)
			return 0.0;

		return point.getCorrectedAzimuth();
	}

	public PolarObservation getValidGridCoord() {
		if (!gridCoord.hasDrift())
			return null;

		return gridCoord;
	}

	public double getTotalHeight() {
		return gridCoord.getBearing() + getOffset();
	}
	////////////////////////////////////////////////////////////////////////////

	public Backsight getPointData() {
		// On a failed lookup an empty Backsight is stored, so later calls skip the database and
		// the result is never null.
		if (null == point) {
			point = ProjectDatabase.getInstance().getTpsOrientationSetup(pointName);
			if (null == point)
				point = new Backsight();
		}

		return this.point;
	}

	public void setPointData(Backsight point) {
		if (null != point) {
			// The given setup is copied into this record's own instance, reusing it when present,
			// so the caller's object is not shared. Passing null clears both the setup and the
			// name.
			if (null == this.point) {
				this.point = new Backsight();
			}

			this.point.copyFrom(point);
			this.pointName = this.point.fileTime;
		} else {
			this.point = null;
			this.pointName = "";
		}
	}

}
