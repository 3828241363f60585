/*
 * Holds one stored GNSS survey point on top of the inherited location item: the raw fix, derived
 * geodetic and grid coordinates, and links to a coordinate record, a reference station, an antenna
 * correction and a transform. Each link is kept as a string key plus a cached object.
 * loadFromBytes restores only the keys, and the matching getters fetch the object from
 * ProjectDatabase on first use, so a round trip through toBytes and loadFromBytes carries keys,
 * not objects. correctPhasePosition recomputes the antenna height and moves the position for tilt
 * sensors. It then calls recalculateCoords to rebuild blhCoord and, for most sensor types,
 * blhToNeh to refresh neCoord. toBytes and loadFromBytes must keep the same field order and
 * widths.
 */
package com.melvilor.survey.record;

import com.alpha.surpro.R;
import com.melvilor.base.AppHelper;
import com.melvilor.base.AppId;
import com.melvilor.base.ByteUtils;
import com.melvilor.base.DebugFileManager;
import com.melvilor.base.NumberParser;
import com.melvilor.base.StringSplitter;
import com.melvilor.base.TextUtil;
import com.melvilor.coordconvert.ItrfType;
import com.melvilor.coordconvert.tagBLHCoord;
import com.melvilor.coordconvert.tagItrfParameter;
import com.melvilor.coordconvert.tagNEhCoord;
import com.melvilor.coordconvert.tagXYZCoord;
import com.melvilor.nmeaparse.FixType;
import com.melvilor.nmeaparse.SensorType;
import com.melvilor.nmeaparse.tagDateTime;
import com.melvilor.nmeaparse.tagGnssLocationItem;
import com.melvilor.nmeaparse.tagGnssRefStationItem;
import com.melvilor.project.ProjectManager;
import com.melvilor.project.data.ProjectDatabase;
import com.melvilor.setting.coordsystem.CoordSystemManager2;
import com.melvilor.software.settings.BaseCorrectData;
import com.melvilor.software.settings.PointPairRecord;
import app.survey.config.AntennaHeight;
import app.survey.config.AntennaType;
import app.survey.config.CoordRecord;

import java.io.UnsupportedEncodingException;
import java.sql.Date;
import java.util.Arrays;
import java.util.Calendar;

/**
 * clear() and copyFrom extend the base class versions, so every field declared here is reset or
 * copied together with the inherited fix data; recordId is the one field neither of them touches.
 */
public class GnssSurveyRecord extends tagGnssLocationItem {

	/**
	 * Not part of the byte layout: toBytes never writes it and loadFromBytes never reads it, so
	 * callers must keep it themselves.
	 */
	public long	recordId = -1;
	
	/**
	 * 点名称
	 */
	private String					description = "";

	/**
	 * Satellites in view
	 */
	protected int					visibleSatelliteCount = 0;
	
	/**
	 * Satellites used in the solution
	 */
	protected int					usedSatelliteCount = 0;
	
	/**
	 * 大地坐标
	 */
	protected tagBLHCoord			blhCoord = new tagBLHCoord();


	/**
	 * 坐标
	 */
	protected tagNEhCoord			neCoord = new tagNEhCoord();

	/**
	 * 时差(单位ms)
	 */
	protected int					timeOffset = 0;

	/**
	 * 基站坐标
	 */
	protected tagBLHCoord			baseCoord = null;

	/**
	 * 天线高
	 */
	protected double				geoidHeight = 0.0;

	/**
	 * 天线设置
	 */
	protected AntennaType			projectionType = AntennaType.Pole;

	/**
	 * 坐标系统
	 */
	private String 					coordSystemId = "";
	/**
	 * Cached coordinate record for coordSystemId, null until getCoordSystem looks it up or
	 * setCoordSystem copies one in. Only coordSystemId is serialized, and toBytes first refreshes
	 * that key from this object when one is present.
	 */
	protected CoordRecord			coordSystem = null;
	
	/**
	 * 参考站ID
	 */
	private String					refStationKey = "";
	/**
	 * Cached station for refStationKey, filled by getRefStation from the database or, when that
	 * finds nothing, rebuilt from the key's own fields; toBytes rewrites the key from it when it
	 * is set.
	 */
	protected tagGnssRefStationItem refStation = null;
	
	/**
	 * 天线高拼接
	 */
	private String 					antennaKey = "";
	/**
	 * Correction for antennaKey, where the key is the source's timeTag; getAntenna loads it lazily
	 * and it may stay null. recalculateCoords adds its correctOffset to blhCoord when
	 * hasCorrection() is true.
	 */
	public BaseCorrectData			antenna = null;
	
	/**
	 * ITRF参数
	 */
	public tagItrfParameter 		itrfParameter = null;
	
	/**
	 * 坐标转换参数
	 */
	private String 					coordTransformKey = "";
	/**
	 * Transform for coordTransformKey, where the key is the record's timestamp; getCoordTransform
	 * loads it by key when it is null and the key is not empty.
	 */
	public PointPairRecord 			coordTransform = null;

	/**
	 * 偏差值
	 */
	public tagNEhCoord				offsetCoord = new tagNEhCoord();
	
	/**
	 * The stored value is handed to AntennaHeight as the height value in correctPhasePosition, and
	 * toBytes writes it as a double.
	 */
	public void setGeoidHeight(double geoidHeight)
	{
		this.geoidHeight = geoidHeight;
	}

	/**
	 * Passed to AntennaHeight as the height type in correctPhasePosition; it is serialized through
	 * getCode() and read back with AntennaType.fromCode.
	 */
	public void setProjectionType(AntennaType projectionType)
	{
		this.projectionType = projectionType;
	}

	/**
	 * Keeps its own instance, created on first use and filled through copyFrom, rather than the
	 * caller's reference, and takes the key from that instance's timeTag. A null argument clears
	 * both the object and the key.
	 */
	public void setAntenna(BaseCorrectData antenna)
	{
		if (antenna != null)
		{
			if (null == this.antenna)
			{
				this.antenna = new BaseCorrectData();
			}
			
			this.antenna.copyFrom(antenna);
			
			this.antennaKey = this.antenna.timeTag;
		}
		else
		{
			this.antenna = null;
			this.antennaKey = "";
		}
	}
	
	/**
	 * Reads the layout written by toBytes, moving currentPostion forward field by field. Each
	 * string is a four-byte length followed by that many UTF-8 bytes, and numbers are fixed-width
	 * ints, floats and doubles read through ByteUtils. Everything up to the antenna key is
	 * required. The transform key with the offset, the phase position, the base length with the
	 * heading, and the ITRF block are each read only when the buffer still has room for them.
	 */
	public void loadFromBytes(byte[] data) 
	{
		
		try 
		{
			int currentPostion = 0;
			
			int nameLength = ByteUtils.readInt(data, currentPostion);
			
			// A leading length larger than the whole buffer cannot be a name, so the load stops
			// before any field changes, and a line is appended to an error log named after today's
			// yyyyMMdd date.
			if (nameLength > data.length)
			{
				DebugFileManager.writeLog(
						TextUtil.formatDate("yyyyMMdd",  new Date(System.currentTimeMillis()))
						+ "_error.log", 
						TextUtil.format2("load data error, project create time:") 
						+ ProjectManager.getInstance().getCreateDateTime()
						);
				
				return;
			}
			
			// A zero length gives an empty description. In both cases the cursor then moves past
			// the four length bytes plus nameLength.
			if (nameLength > 0)
			{
				byte[]	byteDescription = Arrays.copyOfRange(data, currentPostion + 4, currentPostion + 4 + nameLength);
				
				description = new String(byteDescription, "UTF-8");
			}
			else
			{
				description = "";
			}
			
			currentPostion += nameLength +4;
			
			// The fixed position block is three doubles (24 bytes), followed by seven accuracy and
			// DOP floats (28 bytes), in the same order toBytes writes them.
			setLatitude(ByteUtils.readDouble(data, currentPostion));
			currentPostion += 8;
			
			setLongitude(ByteUtils.readDouble(data, currentPostion));
			currentPostion += 8;

			setAltitude(ByteUtils.readDouble(data, currentPostion));
			currentPostion += 8;
			
			setHrms(ByteUtils.readFloat(data, currentPostion));
			currentPostion += 4;

			setNrms(ByteUtils.readFloat(data, currentPostion));
			currentPostion += 4;

			setErms(ByteUtils.readFloat(data, currentPostion));
			currentPostion += 4;
			
			setVrms(ByteUtils.readFloat(data, currentPostion));
			currentPostion += 4;

			setPdop(ByteUtils.readFloat(data, currentPostion));
			currentPostion += 4;

			setHdop(ByteUtils.readFloat(data, currentPostion));
			currentPostion += 4;

			setVdop(ByteUtils.readFloat(data, currentPostion));
			currentPostion += 4;
			
			setSolutionType(FixType.fromValue(ByteUtils.readInt(data, currentPostion)));
			currentPostion += 4;
			
			
			// If these four bytes read as a float give less than 0.0001 (zero included), the same
			// bytes are read again as an int. The field therefore accepts either encoding, and the
			// cursor still moves by only four bytes.
			float ageOfDiff = ByteUtils.readFloat(data, currentPostion);
			
			if( ageOfDiff < 0.0001)
			{
				setAgeOfDiff(ByteUtils.readInt(data, currentPostion));
			}
			else
			{
				setAgeOfDiff(ageOfDiff);
			}
			
			currentPostion += 4;
			
			tagDateTime dateTime = new tagDateTime();
			
			// The date is packed as year*10000 + month*100 + day, and integer division and
			// remainders split it back. For example, a value whose last four digits are 0517 gives
			// month 5 and day 17.
			int datetimeTemp = ByteUtils.readInt(data, currentPostion);
			dateTime.setYear(datetimeTemp / 10000);
			dateTime.setMonth((datetimeTemp % 10000) / 100);
			dateTime.setDay(datetimeTemp % 100);
			
			currentPostion += 4;
			
			// The time is packed as hour*10000000 + minute*100000 + second*1000 + millisecond. For
			// example, 134530250 gives hour 13, minute 4530250/100000 = 45, second 30250/1000 = 30
			// and millisecond 250.
			datetimeTemp = ByteUtils.readInt(data, currentPostion);
			dateTime.setHour(datetimeTemp / 10000000);
			dateTime.setMinute((datetimeTemp % 10000000) / 100000);
			dateTime.setSecond((datetimeTemp % 100000) / 1000);
			dateTime.setMillisecond(datetimeTemp % 1000);
			
			setDateTime(dateTime);
			
			currentPostion += 4;
			setUndulation(ByteUtils.readFloat(data, currentPostion));
			
			currentPostion += 4;
			setVelocity(ByteUtils.readFloat(data, currentPostion));
			
			currentPostion += 4;
			setAzimuth(ByteUtils.readFloat(data, currentPostion));
			
			currentPostion += 4;			
			setSensorType(SensorType.fromValue(ByteUtils.readInt(data, currentPostion)));
			
			currentPostion += 4;
			setTiltState(ByteUtils.readInt(data, currentPostion));
			
			currentPostion += 4;			
			setSensorHRMS(ByteUtils.readDouble(data, currentPostion));
			
			currentPostion += 8;			
			setSensorVRMS(ByteUtils.readDouble(data, currentPostion));
			
			currentPostion += 8;
			
			// Both branches use 16 bytes, so the later offsets are the same for every sensor type.
			// The type tested here stores one angle followed by an eight-byte slot that toBytes
			// fills with 0.0; the other types store pitch, then roll. The sensor type must
			// therefore be read before this block.
			if( getSensorType() == SensorType.TYPE_SENSOR_UNICORE)
			{
				setSensorAngle(ByteUtils.readDouble(data, currentPostion));
				currentPostion += 8;
				
				// 跳过未使用的保留值
				currentPostion += 8;
			}
			else
			{
				setSensorPitch(ByteUtils.readDouble(data, currentPostion));
				currentPostion += 8;			
				
				setSensorRoll(ByteUtils.readDouble(data, currentPostion));
				currentPostion += 8;
			}			
			
			setSensorAzimuth(ByteUtils.readDouble(data, currentPostion));
			currentPostion += 8;
			
			setPhaseHeight(ByteUtils.readDouble(data, currentPostion));
			currentPostion += 8;
			
			// Each key string from here on uses the same length-then-bytes form, and the cursor
			// moves by nameLength after the prefix even when it is zero.
			nameLength = ByteUtils.readInt(data, currentPostion);
			currentPostion += 4;
			
			if (nameLength > 0)
			{
				byte[]	byteBaseId = Arrays.copyOfRange(data, currentPostion, currentPostion + nameLength);
				
				setBaseId(new String(byteBaseId, "UTF-8"));
			}
			else
			{
				setBaseId("");
			}
			currentPostion += nameLength;
			
			visibleSatelliteCount = ByteUtils.readInt(data, currentPostion);
			currentPostion += 4;
			
			usedSatelliteCount = ByteUtils.readInt(data, currentPostion);
			currentPostion += 4;
			
			// The geodetic and grid coordinates are restored as saved, not recomputed; only
			// recalculateCoords and blhToNeh derive them from the fix.
			blhCoord.setLatitude(ByteUtils.readDouble(data, currentPostion));
			currentPostion += 8;
			blhCoord.setLongitude(ByteUtils.readDouble(data, currentPostion));
			currentPostion += 8;
			blhCoord.setHeight(ByteUtils.readDouble(data, currentPostion));
			currentPostion += 8;
			
			neCoord.setNorth(ByteUtils.readDouble(data, currentPostion));
			currentPostion += 8;
			neCoord.setEast(ByteUtils.readDouble(data, currentPostion));
			currentPostion += 8;
			neCoord.setHeight(ByteUtils.readDouble(data, currentPostion));
			currentPostion += 8;
			
			timeOffset = ByteUtils.readInt(data, currentPostion);
			currentPostion += 4;
			
			// When there is no base coordinate, toBytes skips these 24 bytes. The coordinate is
			// kept only if isValid() accepts it; otherwise baseCoord becomes null.
			tagBLHCoord blhBase = new tagBLHCoord();
			blhBase.setLatitude(ByteUtils.readDouble(data, currentPostion));
			currentPostion += 8;
			blhBase.setLongitude(ByteUtils.readDouble(data, currentPostion));
			currentPostion += 8;
			blhBase.setHeight(ByteUtils.readDouble(data, currentPostion));
			currentPostion += 8;
			
			if( blhBase.isValid())
			{
				baseCoord = blhBase;
			}
			else
			{
				baseCoord = null;
			}
			
			geoidHeight = ByteUtils.readDouble(data, currentPostion);
			currentPostion += 8;
			
			projectionType = AntennaType.fromCode(ByteUtils.readInt(data, currentPostion));
			currentPostion += 4;
			
			// Only the key is restored here; getCoordSystem resolves the record from it when it is
			// needed.
			nameLength = ByteUtils.readInt(data, currentPostion);
			currentPostion += 4;
			
			if (nameLength > 0)
			{
				byte[]	byteProjectId = Arrays.copyOfRange(data, currentPostion, currentPostion + nameLength);
				
				coordSystemId = new String(byteProjectId, "UTF-8");
			}
			else
			{
				coordSystemId = "";
			}
			currentPostion += nameLength;
			
			nameLength = ByteUtils.readInt(data, currentPostion);
			currentPostion += 4;
			
			if (nameLength > 0)
			{
				byte[]	byteRefStationKeyId = Arrays.copyOfRange(data, currentPostion, currentPostion + nameLength);
				
				refStationKey = new String(byteRefStationKeyId, "UTF-8");
			}
			else
			{
				refStationKey = "";
			}
			
			currentPostion += nameLength;			
			
			nameLength = ByteUtils.readInt(data, currentPostion);
			currentPostion += 4;
			if (nameLength > 0)
			{
				byte[] byteAntennaKeyId = Arrays.copyOfRange(data, currentPostion, currentPostion + nameLength);
				
				antennaKey = new String(byteAntennaKeyId, "UTF-8");
			}
			else
			{
				antennaKey = "";
			}			
			currentPostion += nameLength;
			
			// This check needs four bytes for the transform key length plus 24 for the offset. A
			// buffer that ends right after the antenna key fails it, so the transform key is
			// cleared and the offset zeroed before returning.
			if( data.length < currentPostion + 4 + 24)
			{
				coordTransformKey = "";
				offsetCoord.setNorth(0.0);
				offsetCoord.setEast(0.0);
				offsetCoord.setHeight(0.0);
				return;
			}
			
			nameLength = ByteUtils.readInt(data, currentPostion);
			currentPostion += 4;
			
			if (nameLength > 0)
			{
				byte[]	byteCoordTransformKeyId = Arrays.copyOfRange(data, currentPostion, currentPostion + nameLength);
				
				coordTransformKey = new String(byteCoordTransformKeyId, "UTF-8");
			}
			else
			{
				coordTransformKey = "";
			}
			
			currentPostion += nameLength;
			
			offsetCoord.setNorth(ByteUtils.readDouble(data, currentPostion));
			currentPostion += 8;
			offsetCoord.setEast(ByteUtils.readDouble(data, currentPostion));
			currentPostion += 8;
			offsetCoord.setHeight(ByteUtils.readDouble(data, currentPostion));
			currentPostion += 8;
			
			// Phase position block of three doubles (24 bytes); when it is missing the load ends
			// and the phase fields keep their earlier values.
			if( data.length < currentPostion + 24)
			{
				return;
			}
			
			setPhaseLatitude(ByteUtils.readDouble(data, currentPostion));
			currentPostion += 8;
			
			setPhaseLongitude(ByteUtils.readDouble(data, currentPostion));
			currentPostion += 8;
			
			setPhaseAltitude(ByteUtils.readDouble(data, currentPostion));
			currentPostion += 8;
			
			// The base length and heading are two floats, eight bytes in all.
			if( data.length < currentPostion + 8)
			{
				return;
			}
			
			setBaseLength(ByteUtils.readFloat(data, currentPostion));
			currentPostion += 4;
			
			setHeading(ByteUtils.readFloat(data, currentPostion));
			currentPostion += 4;
			
			// With no bytes left, the type stays TYPE_ITRF_NULL, and the else branch below clears
			// itrfParameter.
			ItrfType itrfType = ItrfType.TYPE_ITRF_NULL;
			if( data.length > currentPostion)
			{
				itrfType = ItrfType.fromValue(ByteUtils.readInt(data, currentPostion));
				currentPostion += 4;
			}
			
			// After the type int come the epoch as a double, an input-velocity flag stored as 1 or
			// 0, and three float velocities; together with the type this is 28 bytes, matching
			// toBytes.
			if( itrfType != ItrfType.TYPE_ITRF_NULL)
			{
				itrfParameter = new tagItrfParameter();
				itrfParameter.setType(itrfType);
				itrfParameter.setEpoch(ByteUtils.readDouble(data, currentPostion));
				currentPostion += 8;
				// Any stored value other than 1 reads as false.
				itrfParameter.setInputVelocity(1 == ByteUtils.readInt(data, currentPostion) ? true : false);
				currentPostion += 4;
				
				itrfParameter.setVelocityX(ByteUtils.readFloat(data, currentPostion));
				currentPostion += 4;
				itrfParameter.setVelocityY(ByteUtils.readFloat(data, currentPostion));
				currentPostion += 4;
				itrfParameter.setVelocityZ(ByteUtils.readFloat(data, currentPostion));			
			}
			else
			{
				itrfParameter = null;
			}
			
		}
		catch (Exception e) 
		{
		}
	}
	
	/**
	 * A null argument and one whose type is TYPE_ITRF_NULL both clear the parameter, so
	 * recalculateCoords skips the ITRF step. Otherwise the values are copied into an instance this
	 * record owns, created on first use.
	 */
	public void setItrfParameter(tagItrfParameter itrfParameter)
	{
		if( null == itrfParameter || itrfParameter.getType() == ItrfType.TYPE_ITRF_NULL)
		{
			this.itrfParameter = null;
		}
		else
		{
			if( null == this.itrfParameter)
			{
				this.itrfParameter = new tagItrfParameter();
			}
			
			this.itrfParameter.copyFrom(itrfParameter);
		}
	}
	
	/**
	 * Keeps the caller's reference, so the caller and this record share one instance from then on.
	 */
	public void setNeCoord(tagNEhCoord neCoord)
	{
		this.neCoord = neCoord;
	}
	
	/**
	 * A null argument clears both the object and the key. Otherwise the values are copied into an
	 * owned PointPairRecord, and the key becomes its timestamp, which toBytes saves.
	 */
	public void setCoordTransform(PointPairRecord coordTransform)
	{
		if( null == coordTransform)
		{
			this.coordTransform = null;
			coordTransformKey = "";
		}
		else
		{
			if( null == this.coordTransform)
			{
				this.coordTransform = new PointPairRecord();
			}
			
			this.coordTransform.copyFrom(coordTransform);
			coordTransformKey = this.coordTransform.timestamp;		
		}
	}
	
	/**
	 * Must not be null, because toBytes encodes it with getBytes.
	 */
	public void setDescription(String description)
	{
		this.description = description;
	}
	
	/**
	 * Unlike the other setters, this always allocates a fresh copy.
	 */
	public void setRefStation(tagGnssRefStationItem refStation)
	{
		// A null argument clears the key as well. Otherwise the key is read from the argument, not
		// from the new copy.
		if( null == refStation)
		{
			this.refStation = null;
			refStationKey = "";
		}
		else
		{
			this.refStation = new tagGnssRefStationItem();
			this.refStation.set(refStation);
			
			refStationKey = refStation.getKeyId();
		}
	}
	
	public void setBaseCoord(tagBLHCoord baseCoord)
	{
		// Copies latitude, longitude and height into this record's own instance, created on first
		// use. A null argument clears it, and toBytes then writes no base coordinate.
		if (baseCoord != null) 
		{
			if( null == this.baseCoord)
			{
				this.baseCoord = new tagBLHCoord();
			}
			
			this.baseCoord.setLatitude(baseCoord.getLatitude());
			this.baseCoord.setLongitude(baseCoord.getLongitude());
			this.baseCoord.setHeight(baseCoord.getHeight());
		} 
		else
		{
			this.baseCoord = null;
		}
	}
	
	public void setUsedSatelliteCount(int usedSatelliteCount)
	{
		this.usedSatelliteCount = usedSatelliteCount;
	}
	
	public void setVisibleSatelliteCount(int visibleSatelliteCount)
	{
		this.visibleSatelliteCount = visibleSatelliteCount;
	}
	
	public void setBlhCoord(tagBLHCoord blhCoord)
	{
		// Keeps the caller's reference. recalculateCoords writes into it, except for
		// TYPE_SENSOR_INCLINE, where it replaces blhCoord with a new object; after that the
		// caller's instance no longer follows this record.
		this.blhCoord = blhCoord;
	}
	
	public void setTimeOffset(int timeOffset)
	{
		// Milliseconds that getLocalDateTime adds to the fix time.
		this.timeOffset = timeOffset;
	}
	
	/**
	 * Recomputes the antenna height from the height type, the stored height value and the
	 * coordinate record, and stores it as the phase height. It then corrects the position
	 * according to the sensor type. The calculator is built from the current fields, so the
	 * setters for them must run first.
	 */
	public void correctPhasePosition() 
	{
		AntennaHeight calculator = new AntennaHeight();
		calculator.setHeightType(projectionType );
		calculator.setHeightValue(getGeoidHeight());
		calculator.setAntenna(getCoordSystem());
		
		// heightTemp holds the change from the old phase height and is used only by the final
		// branch. For example, an old phase height of 1.8 and a new one of 2.0 give 0.2, so both
		// stored heights drop by 0.2.
		double heightTemp = getPhaseHeight();
		heightTemp = calculator.getCalculatedHeight() - heightTemp;
		
		setPhaseHeight(calculator.getCalculatedHeight());
		
		// 修正天线高
		if (getSensorType() == SensorType.TYPE_SENSOR_TILT_COMVAV) 
		{
			// The horizontal offset of the antenna is the phase height times |sin tilt|, split
			// into east (sin of the azimuth) and north (cos of the azimuth); the vertical offset
			// is minus the phase height times cos tilt. For example, height 2, tilt 30° and
			// azimuth 90° give deltaX 1.0, deltaY 0.0 and deltaH about -1.732.
			double ptichAngleRad = getSensorAzimuth() * Math.PI / 180.0f;
			double rollAngleRad = getSensorAngle() * Math.PI / 180.0f;

			double deltaX = getPhaseHeight()
					* Math.abs(Math.sin(rollAngleRad)) * Math.sin(ptichAngleRad);
			double deltaY = getPhaseHeight()
					* Math.abs(Math.sin(rollAngleRad)) * Math.cos(ptichAngleRad);
			double deltaH = -getPhaseHeight() * Math.cos(rollAngleRad);
			
			// 计算坐标偏差
			double[] deltaXYZ = new double[3];
			deltaXYZ[0] = deltaX;
			deltaXYZ[1] = deltaY;
			deltaXYZ[2] = deltaH;

			// 切换到经纬度偏差值
			double m = getPhaseLongitude() * Math.PI / 180.0f;
			double p = getPhaseLatitude() * Math.PI / 180.0f;

			// Curvature terms at the phase latitude turn the metre offsets into angle offsets: f2
			// scales north, and r2 with cos of latitude scales east. If h is near zero, both terms
			// become zero.
			double h2 = 1 - 0.0066943799901413165 * (Math.sin(p) * Math.sin(p));
			double h = Math.sqrt(h2);
			double f2 = Math.abs(h) > 0.0001 ? 6335439.3272928195 / (h * h * h)
					: 0;
			double r2 = Math.abs(h) > 0.0001 ? 6378137.0f / h : 0;

			double cosP = Math.cos(p);
			// The correction is skipped when cos of latitude is near zero or either term plus the
			// altitude is near zero, since each would be a divisor; the position then stays
			// unchanged.
			if( cosP > 0.00000001 
				&& Math.abs(r2 + getPhaseAltitude()) > 0.00000001
				&& Math.abs(f2 + getPhaseAltitude()) > 0.00000001)
			{
				double deltaL = deltaXYZ[0] / cosP
						/ (r2 + getPhaseAltitude());
				double deltaP = deltaXYZ[1] / (f2 + getPhaseAltitude());
	
				double newL = m + deltaL;
				double newP = p + deltaP;
				
				// The new position is written back in degrees. recalculateCoords then rebuilds
				// blhCoord, and blhToNeh, given the fix date, refreshes neCoord.
				setLongitude(newL * 180.0 / Math.PI);
				setLatitude(newP * 180.0 / Math.PI);
				setAltitude(getPhaseAltitude() + deltaH);			
	
				recalculateCoords();
				
				tagDateTime dt = getDateTime();
				CoordSystemManager2.getInstance().blhToNeh(blhCoord, neCoord,
						dt.getYear(), dt.getMonth(), dt.getDay());
			}
		}
		else if (getSensorType() == SensorType.TYPE_SENSOR_TILT) 
		{
			// Builds the pole direction from pitch, roll and azimuth. beta is its horizontal
			// bearing, atan2(tiltE, tiltN), and alpha is its elevation. With pitch and roll both
			// zero, tiltE and tiltN are zero, both guards give π/2, and the offset becomes purely
			// vertical: deltaZ equals minus the phase height.
			double pitch = this.getSensorPitch() * Math.PI / 180.0f;
			double roll = this.getSensorRoll() * Math.PI / 180.0f;
			double azimuth = this.getSensorAzimuth() * Math.PI / 180.0f;

			double tiltE = -Math.cos(azimuth) * Math.sin(roll) + Math.sin(azimuth)
					* Math.sin(pitch) * Math.cos(roll);
			double tiltN = Math.sin(azimuth) * Math.sin(roll) + Math.cos(azimuth)
					* Math.sin(pitch) * Math.cos(roll);
			double tiltV = Math.cos(pitch) * Math.cos(roll);

			double beta = Math.abs(tiltN) > 1e-15 ? Math.atan2(tiltE, tiltN)
					: Math.PI / 2.0f;
			double alpha = Math.abs(tiltN * tiltN + tiltE * tiltE) > 1e-15 ? Math
					.atan(tiltV / Math.sqrt(tiltN * tiltN + tiltE * tiltE))
					: Math.PI / 2.0f;

			double deltaX = getPhaseHeight() * Math.cos(alpha) * Math.cos(beta);
			double deltaY = getPhaseHeight() * Math.cos(alpha) * Math.sin(beta);
			double deltaZ = -getPhaseHeight() * Math.sin(alpha);

			double B = getPhaseLatitude() * Math.PI / 180.0f;
			double L = getPhaseLongitude() * Math.PI / 180.0f;

			// Rotates the local offset into Cartesian components at the phase latitude and
			// longitude, with deltaX, deltaY and deltaZ acting as north, east and up. blhToXyz
			// returns the Cartesian position in pB, pL and pH despite their names, and the sums go
			// back through xyzToBlh into the same arrays.
			double deltaN = -Math.sin(B) * Math.cos(L) * deltaX - Math.sin(L)
					* deltaY + Math.cos(B) * Math.cos(L) * deltaZ;
			double deltaE = -Math.sin(B) * Math.sin(L) * deltaX + Math.cos(L)
					* deltaY + Math.cos(B) * Math.sin(L) * deltaZ;
			double deltadZ = Math.cos(B) * deltaX + Math.sin(B) * deltaZ;

			double pL[] = new double[1];
			double pB[] = new double[1];
			double pH[] = new double[1];			
			NumberParser.blhToXyz(getPhaseLatitude(), getPhaseLongitude(), getPhaseAltitude(), pB, pL, pH);
			
			pB[0] += deltaN;
			pL[0] += deltaE;
			pH[0] += deltadZ;
			
			NumberParser.xyzToBlh(pB[0], pL[0], pH[0], pB, pL, pH);
			
			// recalculateCoords must come after the new position is stored, so that blhCoord, and
			// through blhToNeh also neCoord, reflect it.
			setLatitude(pB[0]);
			setLongitude(pL[0]);
			setAltitude(pH[0]);
			
			recalculateCoords();
			
			tagDateTime dt = getDateTime();
			CoordSystemManager2.getInstance().blhToNeh(blhCoord, neCoord,
					dt.getYear(), dt.getMonth(), dt.getDay());
		}
		else if (getSensorType() == SensorType.TYPE_SENSOR_UNICORE || (getSensorType() == SensorType.TYPE_SENSOR_TILT_EMILID) || (getSensorType() == SensorType.TYPE_SENSOR_TILT_ICEGPS) || (getSensorType() == SensorType.TYPE_SENSOR_TILT_TERSUS)) 
		{
			// 这些传感器不做修正
		}
		else if(getSensorType() == SensorType.TYPE_SENSOR_TILT_EMILID)
		{
			double centerAngleRad = getTiltAzimuth() * Math.PI / 180.0f;
			double azimuth = getSensorAzimuth() * Math.PI / 180.0f;

			double tiltE = -getPhaseHeight() * Math.sin(centerAngleRad)
					* Math.sin(azimuth);
			double tiltN = -getPhaseHeight() * Math.sin(centerAngleRad)
					* Math.cos(azimuth);
			double tiltV = -getPhaseHeight() * Math.cos(centerAngleRad);

			double B = getPhaseLatitude() * Math.PI / 180.0f;
			double L = getPhaseLongitude() * Math.PI / 180.0f;

			double deltaN = -Math.sin(B) * Math.cos(L) * tiltN - Math.sin(L)
					* tiltE + Math.cos(B) * Math.cos(L) * tiltV;
			double deltaE = -Math.sin(B) * Math.sin(L) * tiltN + Math.cos(L)
					* tiltE + Math.cos(B) * Math.sin(L) * tiltV;
			double deltadZ = Math.cos(B) * tiltN + Math.sin(B) * tiltV;

			double pL[] = new double[1];
			double pB[] = new double[1];
			double pH[] = new double[1];			
			NumberParser.blhToXyz(getPhaseLatitude(), getPhaseLongitude(), getPhaseAltitude(), pB, pL, pH);
			
			pB[0] += deltaN;
			pL[0] += deltaE;
			pH[0] += deltadZ;
			
			double la[] = new double[1];
			double lb[] = new double[1];
			double lh[] = new double[1];
			
			NumberParser.xyzToBlh(pB[0], pL[0], pH[0], la, lb, lh);
			
			setLatitude(la[0]);
			setLongitude(lb[0]);
			setAltitude(lh[0]);
		}
		else if (getSensorType() == SensorType.TYPE_SENSOR_INCLINE)
		{
			// For this type the tilt step is in recalculateCoords, so this branch only rebuilds
			// the coordinates and converts them to the grid.
			tagDateTime dt = getDateTime();
			recalculateCoords();
			
			CoordSystemManager2.getInstance().blhToNeh(blhCoord, neCoord,
					dt.getYear(), dt.getMonth(), dt.getDay());
		}
		else
		{
			// Sensors without tilt handling only shift the stored heights by the change in phase
			// height; the horizontal values stay as they are.
			blhCoord.setHeight(blhCoord.getHeight() - heightTemp);
			neCoord.setHeight(neCoord.getHeight() - heightTemp);	
		}
	}

	/**
	 * Rebuilds blhCoord from the current latitude, longitude and altitude in a fixed order: the
	 * ITRF conversion, then the antenna correction offset, then the height or tilt step. Each step
	 * works on the result of the one before, so changing the order changes the output.
	 */
	public void recalculateCoords()
	{
		blhCoord.setLatitude(getLatitude());
		blhCoord.setLongitude(getLongitude());
		blhCoord.setHeight(getAltitude());
		
		// 使用ITRF参数
		if( getItrfParameter() != null)
		{
			tagDateTime dateTime = getDateTime();
			tagBLHCoord toPointCoord = new tagBLHCoord();
			// The converted point is copied in only when convertItrf reports success; otherwise
			// the raw position is kept.
			if( CoordSystemManager2.getInstance().convertItrf( blhCoord, toPointCoord, getItrfParameter(), dateTime.getYear(), dateTime.getMonth(), dateTime.getDay()))
			{
				blhCoord.copyFrom(toPointCoord);
			}
		}
		
		// 叠加天线高拼接数据
		{
			// getAntenna may load the correction by key at this point. A null result, or one
			// without a correction, leaves blhCoord unchanged.
			BaseCorrectData correct = getAntenna();
			if (correct != null && correct.hasCorrection()) 
			{
				blhCoord.setLatitude(blhCoord.getLatitude() + correct.correctOffset.getLatitude());
				blhCoord.setLongitude(blhCoord.getLongitude() + correct.correctOffset.getLongitude());
				blhCoord.setHeight(blhCoord.getHeight() + correct.correctOffset.getHeight());
			}
		}
		
		// 修正天线高
		if (getSensorType() == SensorType.TYPE_SENSOR_INCLINE) 
		{
			// Uses the same tilt geometry as the TILT branch of correctPhasePosition, but
			// evaluates it at the current latitude and longitude and applies it through the
			// Cartesian conversions of CoordSystemManager2.
			double pitch = this.getSensorPitch() * Math.PI / 180.0f;
			double roll = this.getSensorRoll() * Math.PI / 180.0f;
			double azimuth = this.getSensorAzimuth() * Math.PI / 180.0f;

			double tiltE = -Math.cos(azimuth) * Math.sin(roll) + Math.sin(azimuth)
					* Math.sin(pitch) * Math.cos(roll);
			double tiltN = Math.sin(azimuth) * Math.sin(roll) + Math.cos(azimuth)
					* Math.sin(pitch) * Math.cos(roll);
			double tiltV = Math.cos(pitch) * Math.cos(roll);

			double beta = Math.abs(tiltN) > 1e-15 ? Math.atan2(tiltE, tiltN)
					: Math.PI / 2.0f;
			double alpha = Math.abs(tiltN * tiltN + tiltE * tiltE) > 1e-15 ? Math
					.atan(tiltV / Math.sqrt(tiltN * tiltN + tiltE * tiltE))
					: Math.PI / 2.0f;

			double deltaX = getPhaseHeight() * Math.cos(alpha) * Math.cos(beta);
			double deltaY = getPhaseHeight() * Math.cos(alpha) * Math.sin(beta);
			double deltaZ = -getPhaseHeight() * Math.sin(alpha);

			double B = getLatitude() * Math.PI / 180.0f;
			double L = getLongitude() * Math.PI / 180.0f;

			double deltaN = -Math.sin(B) * Math.cos(L) * deltaX - Math.sin(L)
					* deltaY + Math.cos(B) * Math.cos(L) * deltaZ;
			double deltaE = -Math.sin(B) * Math.sin(L) * deltaX + Math.cos(L)
					* deltaY + Math.cos(B) * Math.sin(L) * deltaZ;
			double deltadZ = Math.cos(B) * deltaX + Math.sin(B) * deltaZ;

			tagXYZCoord xyzCoord = CoordSystemManager2.getInstance().blhToXyz(blhCoord);
			xyzCoord.setX(xyzCoord.getX() + deltaN);
			xyzCoord.setY(xyzCoord.getY() + deltaE);
			xyzCoord.setZ(xyzCoord.getZ() + deltadZ);

			// Replaces blhCoord with a new object instead of writing into the existing one.
			blhCoord = CoordSystemManager2.getInstance().xyzToBlh(xyzCoord);
		}
		else if (getSensorType() == SensorType.TYPE_SENSOR_TILT || getSensorType() == SensorType.TYPE_SENSOR_TILT_COMVAV || getSensorType() == SensorType.TYPE_SENSOR_UNICORE || (getSensorType() == SensorType.TYPE_SENSOR_TILT_TERSUS) || (getSensorType() == SensorType.TYPE_SENSOR_TILT_EMILID))
		{
			// Bit 0x02 of the tilt state decides the height step for the tilt types listed. For
			// example, state 3 has the bit set and the height stays as it is; state 1 does not, so
			// the phase height is subtracted.
			if ((getTiltState() & 0x02) > 0) 
			{
			} 
			else 
			{
				blhCoord.setHeight(blhCoord.getHeight() - getPhaseHeight());
			}
		}
		else if (getSensorType() == SensorType.TYPE_SENSOR_TILT_ICEGPS)
		{
		}
		else
		{
			// All other sensor types, TYPE_SENSOR_NULL included, lower the height by the phase
			// height.
			blhCoord.setHeight(blhCoord.getHeight() - getPhaseHeight());
		}
	}
	
	/**
	 * Looks the record up by coordSystemId on the first call and caches it. When the database
	 * returns null, an empty CoordRecord is cached instead, so this method never returns null,
	 * even for an empty id.
	 */
	public CoordRecord getCoordSystem()
	{
		if( null == coordSystem)
		{
			if( null == (coordSystem = ProjectDatabase.getInstance().getAntennaInfo(coordSystemId)))
			{
				coordSystem = new CoordRecord();
			}
		}
		
		return coordSystem;
	}
	
	public double getGeoidHeight()
	{
		return geoidHeight; 
	}
	
	/**
	 * Resets each field declared here along with the base data. The cached objects and their keys
	 * are both emptied, so the getters have nothing left to reload until new keys are set.
	 */
	@Override
	public void clear()
	{
		super.clear();
		description = "";
		visibleSatelliteCount = 0;
		usedSatelliteCount = 0;
		blhCoord.setLatitude(0.0);
		blhCoord.setLongitude(0.0);
		blhCoord.setHeight(0.0);
		
		neCoord.setNorth(0.0);
		neCoord.setEast(0.0);
		neCoord.setHeight(0.0);
		
		timeOffset = 0;
		
		baseCoord = null;
		
		geoidHeight = 0.0f;
		
		projectionType = AntennaType.Pole;
		
		coordSystemId = "";
		coordSystem = null;
		
		refStationKey = "";
		refStation = null;
		
		antennaKey = "";
		antenna = null;
		
		itrfParameter = null;
		
		coordTransformKey = "";
		coordTransform = null;
		
		offsetCoord.setNorth(0.0);
		offsetCoord.setEast(0.0);
		offsetCoord.setHeight(0.0);
	}
	
	public AntennaType getProjectionType()
	{
		return projectionType;
	}
	
	/**
	 * Returns the tilt direction in degrees. Three sensor types report it directly as the sensor
	 * azimuth. The remaining types derive it from pitch, roll and azimuth with the same vector
	 * used by the TILT correction, and all but one of them then subtract 180°.
	 */
	public double getTiltAzimuth() 
	{
		if (getSensorType() == SensorType.TYPE_SENSOR_NULL || (getSensorType() == SensorType.TYPE_SENSOR_TILT_ICEGPS)) 
		{
			return 0.0;
		} 
		
		double azimuth = 0;
		
		if (getSensorType() == SensorType.TYPE_SENSOR_TILT_COMVAV) 
		{
			azimuth = getSensorAzimuth();
		} 
		else if (getSensorType() == SensorType.TYPE_SENSOR_UNICORE)
		{
			azimuth = getSensorAzimuth();
		} 
		else if (getSensorType() == SensorType.TYPE_SENSOR_TILT_EMILID)
		{
			azimuth = getSensorAzimuth();
		}
		else
		{
			double pitch = getSensorPitch() * Math.PI / 180.0f;
			double roll = getSensorRoll() * Math.PI / 180.0f;
			double mAzimuth = getSensorAzimuth() * Math.PI / 180.0f;

			double tiltN = Math.sin(mAzimuth) * Math.sin(roll) + Math.cos(mAzimuth)
					* Math.sin(pitch) * Math.cos(roll);
			double tiltE = -Math.cos(mAzimuth) * Math.sin(roll) + Math.sin(mAzimuth)
					* Math.sin(pitch) * Math.cos(roll);
	
			if( (getSensorType() == SensorType.TYPE_SENSOR_TILT_TERSUS))
			{
				azimuth = Math.abs(tiltN) > 1e-15 ? Math.atan2(tiltE, tiltN) * 180.0 / Math.PI : 0.0;
			}
			else
			{
				// For example, an atan2 bearing of 90° becomes -90° here and 270° after the wrap
				// below; a tiny tiltN gives 0.0 with no shift.
				azimuth = Math.abs(tiltN) > 1e-15 ? Math.atan2(tiltE, tiltN) * 180.0 / Math.PI - 180.0 : 0.0;
			}
		}

		// A single wrap of 360° is applied, so results are in range only for inputs within one
		// extra turn. For example, -30 becomes 330 and 370 becomes 10, while exactly 360 is
		// returned unchanged.
		if (azimuth > 360.0) 
		{
			azimuth -= 360.0;
		} 
		else if (azimuth < 0.0) 
		{
			azimuth += 360.0;
		}

		return azimuth;
	}
	
	public String getAntennaKey()
	{
		return antennaKey;
	}
	
	/**
	 * Loads by antennaKey only when nothing is cached and the key is not empty. The result can
	 * still be null when the database has no match, and each later call then tries again.
	 */
	public BaseCorrectData getAntenna()
	{
		if( null == antenna)
		{
			if( !antennaKey.isEmpty())
			{
				antenna = ProjectDatabase.getInstance().getBaseChangeCorrect(antennaKey);
			}
		}
		
		return antenna;
	}
	
	/**
	 * Serializes in the order loadFromBytes reads. The keys for the coordinate record and the
	 * reference station are refreshed from the cached objects first, so the saved keys match them.
	 * Returns null only if UTF-8 is reported as unsupported.
	 */
	public byte[]  toBytes() 
	{
		if( coordSystem != null)
		{
			coordSystemId = coordSystem.toKey();
		}
		
		if( refStation != null)
		{
			refStationKey = refStation.getKeyId();
		}
		
		byte[] byteNameBuffer;
		byte[] byteBaseId;
		byte[] byteProjectId;
		byte[] byteRefStationKeyId;
		byte[] byteAntennaKeyId;
		byte[] byteCoordTransformKeyId;
		try 
		{
			byteNameBuffer = description.getBytes("UTF-8");
			byteBaseId = getBaseId().getBytes("UTF-8");
			byteProjectId = coordSystemId.getBytes("UTF-8");
			byteRefStationKeyId = refStationKey.getBytes("UTF-8");
			byteAntennaKeyId = antennaKey.getBytes("UTF-8");
			byteCoordTransformKeyId = coordTransformKey.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) 
		{
			return null;
		}
		
		// The size is each encoded string plus the fixed numeric widths, with 4 bytes for the ITRF
		// tail when there is no parameter and 28 when there is one.
		byte[] outputBytes = new byte[ byteNameBuffer.length + 272
			+ byteBaseId.length
			+ byteProjectId.length
			+ byteRefStationKeyId.length
			+ byteAntennaKeyId.length
			+ 20
			+ byteCoordTransformKeyId.length
			+ 28 + 24 + 8
			+ (null == itrfParameter ? 4 : 28)
		];

		int currentPostion = 0;

		ByteUtils.writeInt(byteNameBuffer.length, outputBytes, currentPostion);
		currentPostion += 4;
		
		if( byteNameBuffer.length > 0)
		{
			System.arraycopy(byteNameBuffer, 0, outputBytes, currentPostion, byteNameBuffer.length);
			currentPostion += byteNameBuffer.length;
		}
		
		ByteUtils.writeDouble(getLatitude(), outputBytes, currentPostion);
		currentPostion += 8;
		ByteUtils.writeDouble(getLongitude(), outputBytes, currentPostion);
		currentPostion += 8;
		ByteUtils.writeDouble(getAltitude(), outputBytes, currentPostion);
		currentPostion += 8;
		
		ByteUtils.writeFloat( getHrms(), outputBytes, currentPostion);
		currentPostion += 4;
		
		ByteUtils.writeFloat( getNrms(), outputBytes, currentPostion);
		currentPostion += 4;
		
		ByteUtils.writeFloat( getErms(), outputBytes, currentPostion);
		currentPostion += 4;
		
		ByteUtils.writeFloat( getVrms(), outputBytes, currentPostion);
		currentPostion += 4;

		ByteUtils.writeFloat( getPdop(), outputBytes, currentPostion);
		currentPostion += 4;
		
		ByteUtils.writeFloat( getHdop(), outputBytes, currentPostion);
		currentPostion += 4;
		
		ByteUtils.writeFloat( getVdop(), outputBytes, currentPostion);
		currentPostion += 4;
		
		ByteUtils.writeInt( getSolutionType().getValue(), outputBytes, currentPostion);
		currentPostion += 4;
		
		ByteUtils.writeFloat( getAgeOfDiff(), outputBytes, currentPostion);
		currentPostion += 4;
		
		tagDateTime dateTime = getDateTime();
		// Packs the date as year*10000 + month*100 + day and the time as hour*10000000 +
		// minute*100000 + second*1000 + millisecond. For example, 13:45:30.250 becomes 134530250,
		// and even 23:59:59.999 fits in an int.
		ByteUtils.writeInt( dateTime.getYear() * 10000 + dateTime.getMonth() * 100 + dateTime.getDay(), outputBytes, currentPostion);
		currentPostion += 4;
		
		ByteUtils.writeInt( dateTime.getHour() * 10000000 + dateTime.getMinute() * 100000 + dateTime.getSecond() * 1000 + dateTime.getMillisecond(), outputBytes, currentPostion);
		currentPostion += 4;
		
		ByteUtils.writeFloat( getUndulation(), outputBytes, currentPostion);
		currentPostion += 4;
		
		ByteUtils.writeFloat( getVelocity(), outputBytes, currentPostion);
		currentPostion += 4;
		
		ByteUtils.writeFloat( getAzimuth(), outputBytes, currentPostion);
		currentPostion += 4;     
		
		ByteUtils.writeInt( getSensorType().getValue(), outputBytes, currentPostion);
		currentPostion += 4;	
		
		ByteUtils.writeInt( getTiltState(), outputBytes, currentPostion);
		currentPostion += 4;	
		
		ByteUtils.writeDouble( getSensorHRMS(), outputBytes, currentPostion);
		currentPostion += 8;	
		
		ByteUtils.writeDouble( getSensorVRMS(), outputBytes, currentPostion);
		currentPostion += 8;	
		
		// Mirrors the load: one sensor type writes its angle and a 0.0 filler, the others write
		// pitch and roll, and both take 16 bytes.
		if( getSensorType() == SensorType.TYPE_SENSOR_UNICORE)
		{
			ByteUtils.writeDouble( getSensorAngle(), outputBytes, currentPostion);
			currentPostion += 8;
			
			ByteUtils.writeDouble( 0.0, outputBytes, currentPostion);
			currentPostion += 8;
		}
		else
		{
			ByteUtils.writeDouble( getSensorPitch(), outputBytes, currentPostion);
			currentPostion += 8;
	
			ByteUtils.writeDouble( getSensorRoll(), outputBytes, currentPostion);
			currentPostion += 8;
		}
		
		ByteUtils.writeDouble( getSensorAzimuth(), outputBytes, currentPostion);
		currentPostion += 8;
		
		ByteUtils.writeDouble( getPhaseHeight(), outputBytes, currentPostion);
		currentPostion += 8;
		
		ByteUtils.writeInt( byteBaseId.length, outputBytes, currentPostion);
		currentPostion += 4;
		
		if( byteBaseId.length > 0)
		{
			System.arraycopy(byteBaseId, 0, outputBytes, currentPostion, byteBaseId.length);
			currentPostion += byteBaseId.length;
		}
		
		ByteUtils.writeInt( visibleSatelliteCount, outputBytes, currentPostion);
		currentPostion += 4;
		
		ByteUtils.writeInt( usedSatelliteCount, outputBytes, currentPostion);
		currentPostion += 4;
		
		ByteUtils.writeDouble(blhCoord.getLatitude(), outputBytes, currentPostion);
		currentPostion += 8;		
		
		ByteUtils.writeDouble(blhCoord.getLongitude(), outputBytes, currentPostion);
		currentPostion += 8;		

		ByteUtils.writeDouble(blhCoord.getHeight(), outputBytes, currentPostion);
		currentPostion += 8;		
		
		ByteUtils.writeDouble(neCoord.getNorth(), outputBytes, currentPostion);
		currentPostion += 8;		
		
		ByteUtils.writeDouble(neCoord.getEast(), outputBytes, currentPostion);
		currentPostion += 8;		
		
		ByteUtils.writeDouble(neCoord.getHeight(), outputBytes, currentPostion);
		currentPostion += 8;		
		
		ByteUtils.writeInt(timeOffset, outputBytes, currentPostion);
		currentPostion += 4;	
		
		// Without a base coordinate the 24 bytes are skipped and keep the array's zeros, which
		// loadFromBytes then tests with isValid().
		if( baseCoord != null)
		{
			ByteUtils.writeDouble(baseCoord.getLatitude(), outputBytes, currentPostion);
			currentPostion += 8;		
			
			ByteUtils.writeDouble(baseCoord.getLongitude(), outputBytes, currentPostion);
			currentPostion += 8;	
		
			ByteUtils.writeDouble(baseCoord.getHeight(), outputBytes, currentPostion);
			currentPostion += 8;	
		}
		else
		{
			currentPostion += 24;
		}		
		
		ByteUtils.writeDouble(geoidHeight, outputBytes, currentPostion);
		currentPostion += 8;
		
		ByteUtils.writeInt( projectionType.getCode(), outputBytes, currentPostion);
		currentPostion += 4;
		
		ByteUtils.writeInt( byteProjectId.length, outputBytes, currentPostion);
		currentPostion += 4;
		
		if( byteProjectId.length > 0)
		{
			System.arraycopy(byteProjectId, 0, outputBytes, currentPostion, byteProjectId.length);
			currentPostion += byteProjectId.length;			
		}
		
		ByteUtils.writeInt( byteRefStationKeyId.length, outputBytes, currentPostion);
		currentPostion += 4;
		
		if( byteRefStationKeyId.length > 0)
		{
			System.arraycopy(byteRefStationKeyId, 0, outputBytes, currentPostion, byteRefStationKeyId.length);
			currentPostion += byteRefStationKeyId.length;			
		}
		
		ByteUtils.writeInt( byteAntennaKeyId.length, outputBytes, currentPostion);
		currentPostion += 4;
		
		if( byteAntennaKeyId.length > 0)
		{
			System.arraycopy(byteAntennaKeyId, 0, outputBytes, currentPostion, byteAntennaKeyId.length);
			currentPostion += byteAntennaKeyId.length;			
		}
		
		ByteUtils.writeInt( byteCoordTransformKeyId.length, outputBytes, currentPostion);
		currentPostion += 4;
		
		if( byteCoordTransformKeyId.length > 0)
		{
			System.arraycopy(byteCoordTransformKeyId, 0, outputBytes, currentPostion, byteCoordTransformKeyId.length);
			currentPostion += byteCoordTransformKeyId.length;			
		}
		
		ByteUtils.writeDouble(offsetCoord.getNorth(), outputBytes, currentPostion);
		currentPostion += 8;
		ByteUtils.writeDouble(offsetCoord.getEast(), outputBytes, currentPostion);
		currentPostion += 8;
		ByteUtils.writeDouble(offsetCoord.getHeight(), outputBytes, currentPostion);
		currentPostion += 8;
		
		ByteUtils.writeDouble(getPhaseLatitude(), outputBytes, currentPostion);
		currentPostion += 8;

		ByteUtils.writeDouble(getPhaseLongitude(), outputBytes, currentPostion);
		currentPostion += 8;
		
		ByteUtils.writeDouble(getPhaseAltitude(), outputBytes, currentPostion);
		currentPostion += 8;
		
		ByteUtils.writeFloat( getBaseLength(), outputBytes, currentPostion);
		currentPostion += 4;
		
		ByteUtils.writeFloat( getHeading(), outputBytes, currentPostion);
		currentPostion += 4;
		
		// ITRF参数
		{
			// Optional tail: the type, the epoch, the velocity flag as 1 or 0, and three
			// velocities narrowed to float. When there is no parameter, only a zero int is written
			// in place of the type.
			if( itrfParameter != null)
			{
				ByteUtils.writeInt( itrfParameter.getType().getValue(), outputBytes, currentPostion);
				currentPostion += 4;
				
				ByteUtils.writeDouble(itrfParameter.getEpoch(), outputBytes, currentPostion);
				currentPostion += 8;
				
				ByteUtils.writeInt( itrfParameter.isInputVelocity() ? 1 : 0, outputBytes, currentPostion);
				currentPostion += 4;
				
				ByteUtils.writeFloat( (float)itrfParameter.getVelocityX(), outputBytes, currentPostion);
				currentPostion += 4;
				
				ByteUtils.writeFloat( (float)itrfParameter.getVelocityY(), outputBytes, currentPostion);
				currentPostion += 4;
				
				ByteUtils.writeFloat( (float)itrfParameter.getVelocityZ(), outputBytes, currentPostion);
			}
			else
			{
				ByteUtils.writeInt( 0, outputBytes, currentPostion);
			}
		}
		
		return outputBytes;
	}
	
	/**
	 * Resolves the station through getRefStation, which also caches it, and measures from the
	 * phase position. Returns 0.0 when no station can be found.
	 */
	public double getRefStationDistance()
	{
		refStation = getRefStation();
		if( null == refStation)
		{
			return 0.0;
		}
		
		return NumberParser.calcDistance(getPhaseLatitude(), getPhaseLongitude(), getPhaseAltitude(), refStation.getLatitude(), refStation.getLongitude(), refStation.getAltitude() );
	}
	
	/**
	 * Two sensor types report the angle directly. Otherwise it is acos(cos pitch × cos roll) in
	 * degrees: pitch 30° and roll 0° give 30°, and pitch and roll both 0 give 0.
	 */
	public double getTiltAngle() 
	{
		if (getSensorType() == SensorType.TYPE_SENSOR_NULL) 
		{
			return 0.0;
		}
		else if( getSensorType() == SensorType.TYPE_SENSOR_UNICORE)
		{
			return getSensorAngle();
		}
		else if( getSensorType() == SensorType.TYPE_SENSOR_TILT_EMILID)
		{
			return getSensorAngle();
		}

		double pitch = getSensorPitch() * Math.PI / 180;
		double roll = getSensorRoll() * Math.PI / 180;

		return Math.acos(Math.cos(pitch) * Math.cos(roll)) * 180.0 / Math.PI;
	}
	
	public tagItrfParameter getItrfParameter()
	{
		return this.itrfParameter;
	}
	
	/**
	 * Rebuilds the fix time in a Calendar, adds timeOffset milliseconds and reads the fields back,
	 * so the offset can carry over into hours, days or months. For example, an offset of 3600000
	 * moves 23:30 to 00:30 on the next day. The milliseconds are copied from the fix time, not
	 * from the shifted value.
	 */
	public tagDateTime getLocalDateTime()
	{
		tagDateTime dateTime = getDateTime();
		
		int dateTimeYear = dateTime.getYear();
		int dateTimeMonth = dateTime.getMonth();
		int dateTimeDay = dateTime.getDay();
		int dateTimeHour = dateTime.getHour();
		int dateTimeMinute = dateTime.getMinute();
		int dateTimeSecond = dateTime.getSecond();
		
		Calendar nowTime = Calendar.getInstance();

		// Calendar counts months from zero, hence the -1 here and the +1 when the fields are read
		// back.
		nowTime.set(dateTimeYear,
				dateTimeMonth - 1,
				dateTimeDay,
				dateTimeHour,
				dateTimeMinute,
				dateTimeSecond);
		
		nowTime.setTimeInMillis(nowTime.getTime().getTime() + timeOffset);

		Calendar calendar = Calendar.getInstance();
		calendar.setTime(new Date(nowTime.getTime().getTime()));	
		
		tagDateTime localDateTime = new tagDateTime();
		localDateTime.setYear(calendar.get(Calendar.YEAR));
		localDateTime.setMonth(calendar.get(Calendar.MONTH) + 1);
		localDateTime.setDay(calendar.get(Calendar.DAY_OF_MONTH));
		localDateTime.setHour(calendar.get(Calendar.HOUR_OF_DAY));
		localDateTime.setMinute(calendar.get(Calendar.MINUTE));
		localDateTime.setSecond(calendar.get(Calendar.SECOND));
		localDateTime.setMillisecond(dateTime.getMillisecond());
		
		return localDateTime;
	}
	
	public tagNEhCoord getNeCoord()
	{
		return neCoord;
	}
	
	/**
	 * Loads by coordTransformKey only when nothing is cached and the key is not empty; the result
	 * may still be null.
	 */
	public PointPairRecord getCoordTransform()
	{
		if( null == coordTransform)
		{
			if( !coordTransformKey.isEmpty())
			{
				coordTransform = ProjectDatabase.getInstance().getOffsetPointCorrect(coordTransformKey);
			}
		}
		
		return coordTransform;
	}
	
	/**
	 * Unlike getRefStationDistance, this measures from the current latitude, longitude and
	 * altitude, and passes true to calcDistance.
	 */
	public double getRefStationSlopeDistance()
	{
		refStation = getRefStation();
		if( null == refStation)
		{
			return 0.0;
		}
		
		return NumberParser.calcDistance(getLatitude(), getLongitude(), getAltitude(), refStation.getLatitude(), refStation.getLongitude(), refStation.getAltitude(), true );
	}
	
	public String getDescription()
	{
		return description;
	}
	
	/**
	 * Looks the key up in the database first. When that finds nothing, the key itself is split on
	 * '_', and fields 0 to 4 become the base id, diff type, latitude, longitude and altitude, with
	 * the local fix time as the station time. An empty key leaves the result null.
	 */
	public tagGnssRefStationItem getRefStation()
	{
		if( null == refStation)
		{
			if( !refStationKey.isEmpty())
			{	
				if( null == (refStation = ProjectDatabase.getInstance().getRefStation(refStationKey)))
				{
					StringSplitter	keySplitter = new StringSplitter();
					keySplitter.split(refStationKey, "_");
					
					refStation = new tagGnssRefStationItem();
					
					refStation.setBaseId(keySplitter.getString(0));
					refStation.setDiffType(keySplitter.getInt(1));
					refStation.setLatitude(keySplitter.getDouble(2));
					refStation.setLongitude(keySplitter.getDouble(3));
					refStation.setAltitude(keySplitter.getDouble(4));
					
					refStation.setDateTime(getLocalDateTime());
				}
			}
		}
		
		return refStation;
	}
	
	public String getRefStationKey()
	{
		return refStationKey;
	}
	
	public tagBLHCoord getBaseCoord()
	{
		return baseCoord;
	}
	
	public int getUsedSatelliteCount()
	{
		return usedSatelliteCount;
	}
	
	public int getVisibleSatelliteCount()
	{
		return visibleSatelliteCount;
	}
	
	/**
	 * Maps the fix type to a localized label. The TAP variants add "(TAP)" to the float or fixed
	 * label, and types not listed show their numeric value.
	 */
	public String getSolutionDescription()
	{
		String	strDescription;
		
		switch(getSolutionType())
		{
		case FIX_TYPE_NO_DATA:
			strDescription = AppHelper.getStringById(R.string.string_solution_no_data);
			break;
		case FIX_TYPE_INVALID:
			strDescription = AppHelper.getStringById(R.string.string_solution_no_signal);
			break;
		case FIX_TYPE_GPS:
			strDescription = AppHelper.getStringById(R.string.string_solution_single);
			break;
		case FIX_TYPE_DGPS:
			strDescription = AppHelper.getStringById(R.string.string_solution_dgnss);
			break;
		case FIX_TYPE_FRTK:
			strDescription = AppHelper.getStringById(R.string.string_solution_float);
			break;
		case FIX_TYPE_FRTK_TAP:
			strDescription = AppHelper.getStringById(R.string.string_solution_float) + "(TAP)";
			break;
		case FIX_TYPE_FIXED:
			strDescription = AppHelper.getStringById(R.string.string_solution_fixed);
			break;
		case FIX_TYPE_FIXED_TAP:
			strDescription = AppHelper.getStringById(R.string.string_solution_fixed) + "(TAP)";
			break;
		case FIX_TYPE_FIXEDPOS:
			strDescription = AppHelper.getStringById(R.string.string_solution_base);
			break;
		case FIX_TYPE_OUTDATE:
			strDescription = AppHelper.getStringById(R.string.string_device_expired);
			break;
		case FIX_TYPE_PPP_CONVERGING:
			strDescription = AppHelper.getStringById(R.string.string_solution_ppp_converging);
			break;
		case FIX_TYPE_PPP:
			strDescription = AppHelper.getStringById(R.string.string_solution_ppp);
			break;
		case FIX_TYPE_RESERVED_T:
			strDescription = AppHelper.getStringById(R.string.string_total_station_point);
			break;
		default:
			strDescription = String.valueOf(getSolutionType().getValue());
			break;
		}
		
		// For one app configuration, records whose base id equals the fixed string get a "K"
		// prefix.
		if( AppHelper.getConfig() == AppId.APP_ID_SURVEY_TAIXUAN_KPL )
		{
			if( getBaseId().equals("9988") )
			{
				strDescription = "K" + strDescription;
			}
		}
		
		return strDescription;
	}
	
	public tagBLHCoord getBlhCoord()
	{
		return blhCoord;
	}
	
	public int getTimeOffset()
	{
		return timeOffset;
	}

	/**
	 * Copies the inherited fix through set, then copies each field declared here into instances
	 * this record owns. The linked objects are fetched through the source's getters, which may
	 * first load them into the source from the database, so the copy receives objects and not only
	 * keys; the keys are then rebuilt from the copies. A null source leaves this record unchanged.
	 */
	public void copyFrom(GnssSurveyRecord pSource)
	{
		if( null == pSource)
		{
			return;
		}
		
		super.set(pSource);
		
		description = pSource.description;
		
		visibleSatelliteCount = pSource.visibleSatelliteCount;
		usedSatelliteCount = pSource.usedSatelliteCount;
		
		blhCoord.copyFrom(pSource.blhCoord);
		neCoord.copyFrom(pSource.neCoord);
		timeOffset = pSource.timeOffset;
		
		if( pSource.baseCoord != null)
		{
			baseCoord = new tagBLHCoord();
			baseCoord.copyFrom(pSource.baseCoord);
		}
		else
		{
			baseCoord = null;
		}
		
		geoidHeight = pSource.geoidHeight;
		
		projectionType = pSource.projectionType;
		
		if( pSource.getCoordSystem() != null)
		{
			if( coordSystem == null)
			{
				coordSystem = new CoordRecord();
			}
			coordSystem.copyFrom(pSource.coordSystem);
			
			coordSystemId = coordSystem.toKey();
		}
		else
		{
			coordSystem = null;
			coordSystemId = "";
		}
		
		if( pSource.getRefStation() != null)
		{
			if( null == refStation)
			{
				refStation = new tagGnssRefStationItem();
			}
			
			refStation.set(pSource.refStation);
			refStationKey = refStation.getKeyId();
		}
		else
		{
			refStation = null;
			refStationKey = "";
		}
		
		if( pSource.getAntenna() != null)
		{
			if( null == antenna)
			{
				antenna = new BaseCorrectData();
			}
			
			antenna.copyFrom(pSource.antenna);
			
			antennaKey = antenna.timeTag;
		}
		else
		{
			antenna = null;
			antennaKey = "";
		}
		
		if( pSource.itrfParameter != null)
		{
			if( null == itrfParameter)
			{
				itrfParameter = new tagItrfParameter();
			}
			
			itrfParameter.copyFrom(pSource.itrfParameter);
		}
		else
		{
			itrfParameter = null;
		}
		
		if( pSource.getCoordTransform() != null)
		{
			if( null == coordTransform)
			{
				coordTransform = new PointPairRecord();
			}
			
			coordTransform.copyFrom(pSource.coordTransform);
			coordTransformKey = coordTransform.timestamp;
		}
		else
		{
			coordTransform = null;
			coordTransformKey = "";
		}
		
		offsetCoord.copyFrom(pSource.offsetCoord);
	}
	
	/**
	 * Copies the argument into an owned CoordRecord and derives coordSystemId from toKey(), so the
	 * key that toBytes saves matches the record. A null argument clears both.
	 */
	public void setCoordSystem(CoordRecord coordSystem)
	{
		if( null == coordSystem)
		{
			this.coordSystem = null;
			coordSystemId = "";
		}
		else
		{
			if( null == this.coordSystem)
			{
				this.coordSystem = new CoordRecord();
			}
			
			this.coordSystem.copyFrom(coordSystem);
			coordSystemId = this.coordSystem.toKey();
		}
	}
}
