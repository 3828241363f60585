package com.melvilor.setting.coordsystem;

import app.event.SimpleEventPoster;

import com.melvilor.coordconvert.CCoordinateConvert;
import com.melvilor.coordconvert.CCoordinateSystemManage;
import com.melvilor.coordconvert.CRtcm31Convert;
import com.melvilor.coordconvert.HorizontalTransformType;
import com.melvilor.coordconvert.tagBLHCoord;
import com.melvilor.coordconvert.tagCoordinateSystemParameter;
import com.melvilor.coordconvert.tagItrfParameter;
import com.melvilor.coordconvert.tagNEhCoord;
import com.melvilor.coordconvert.tagProjectParameter;
import com.melvilor.coordconvert.tagRtcmCoordinateSystemParameter;
import com.melvilor.coordconvert.tagXYZCoord;
import com.melvilor.project.ProjectManager;
import com.melvilor.project.data.RawDataWriter;
import com.melvilor.software.SoftwareAuthorization;

/**
 * The coordinate system of the open project: the local parameters kept in the project's
 * coordparam.sys, or the parameters received as RTCM 1021-1027 (SystemType). All conversions of
 * the app between WGS84 BLH and project NEh go through here.
 */
public class CoordSystemManager2
{
	public interface CoordinateSystemListener
	{
		void setWaitingVisible(boolean busy);
	}

	private static CoordSystemManager2 instance = null;

	private SystemType systemType = SystemType.SYSTEM_TYPE_LOCAL;

	private final tagCoordinateSystemParameter parameter = new tagCoordinateSystemParameter();

	private final tagRtcmCoordinateSystemParameter rtcmParameter = new tagRtcmCoordinateSystemParameter();

	private final CCoordinateConvert convert = new CCoordinateConvert();

	private final CRtcm31Convert rtcmConvert = new CRtcm31Convert();

	// holds the encrypt flag, limit date and password of the project's parameter file
	private final CCoordinateSystemManage systemFile = new CCoordinateSystemManage();

	private CoordinateSystemListener listener = null;

	private String paramFilePath = "";

	private double referenceLatitude = 0;
	private double referenceLongitude = 0;

	public static CoordSystemManager2 getInstance()
	{
		if (null == instance)
		{
			instance = new CoordSystemManager2();
		}

		return instance;
	}

	// an empty system is plain WGS84 in transverse Mercator
	private static final String DEFAULT_SYSTEM = "WGS84,,;WGS84,6378137,298.257223563;121,0,0,500000,0.9996,0,0,0,0,0,0,0;0,0,0,0,0,0,0,0,0,0,0;0,0,0,0,0,0,0,;0,0,0,0,0,0,0,0,0,0,;0,0,0;0,2000,0,0,0,0;;";

	private CoordSystemManager2()
	{
		parameter.fromString(DEFAULT_SYSTEM);
		convert.setCoordinateSystemParameter(parameter);
	}

	public void setListener(CoordinateSystemListener listener)
	{
		this.listener = listener;
	}

	public SystemType getSystemType()
	{
		return systemType;
	}

	/**
	 * Called when a project opens: reads the project's parameter file. An encrypted file stays
	 * unread until isValid gets its password.
	 */
	public void setSystemType(SystemType type)
	{
		this.systemType = type;
		this.paramFilePath = ProjectManager.getInstance().getProjectPath() + "/coordparam.sys";

		if (systemFile.loadFile(paramFilePath))
		{
			setCoordinateSystemParameter(systemFile.getCoordinateSystemParameter());
		}
		else
		{
			// a missing file, or an encrypted one before its password, leaves no earlier system
			// (nor the encryption of an earlier project's file, which the next save would copy)
			systemFile.setEncrypt(false);
			parameter.fromString(DEFAULT_SYSTEM);
			convert.setCoordinateSystemParameter(parameter);
		}
	}

	public String getName()
	{
		if (isRtcm())
		{
			return "RTCM";
		}

		return parameter.getName();
	}

	private boolean isRtcm()
	{
		return systemType == SystemType.SYSTEM_TYPE_RTCM && rtcmParameter.isValid();
	}

	public tagCoordinateSystemParameter getCoordinateSystemParameter()
	{
		return parameter;
	}

	public void setCoordinateSystemParameter(tagCoordinateSystemParameter value)
	{
		if (value != parameter)
		{
			parameter.copyFrom(value);
		}
		convert.setCoordinateSystemParameter(parameter);
	}

	public tagProjectParameter getProjectParameter()
	{
		if (isRtcm())
		{
			return rtcmParameter.getProjectParam();
		}

		return parameter.getProjectParameter();
	}

	public tagRtcmCoordinateSystemParameter getRtcmCoordinateSystemParameter()
	{
		return rtcmParameter;
	}

	public void setRtcmCoordinateSystemParameter(tagRtcmCoordinateSystemParameter value)
	{
		if (value != rtcmParameter)
		{
			rtcmParameter.assign(value);
		}
		rtcmConvert.setParameter(rtcmParameter);
	}

	/**
	 * The decoder of the RTCM 1021-1027 messages in the correction stream.
	 */
	public CRtcm31Convert getRtcmData()
	{
		return rtcmConvert;
	}

	/**
	 * Correction-stream bytes: a received coordinate message updates the RTCM parameters and
	 * tells the open project screens (ShutdownEvent), which merge them into their page.
	 */
	public void applyData(byte[] data, int length)
	{
		if (rtcmConvert.inputData(data, length) != 0)
		{
			rtcmParameter.assign(rtcmConvert.getParameter());
			rtcmConvert.setParameter(rtcmParameter);
			SimpleEventPoster.postShutdown();
		}
	}

	/**
	 * Writes the current parameters to the project's parameter file.
	 */
	public boolean save()
	{
		return saveParamFile(paramFilePath);
	}

	public boolean saveParamFile(String path)
	{
		if (path == null || path.isEmpty())
		{
			return false;
		}

		this.paramFilePath = path;
		systemFile.setParameter(parameter);
		return systemFile.save(path);
	}

	public void saveProjectParameter(tagProjectParameter value)
	{
		parameter.setProjectParameter(value);
		convert.setCoordinateSystemParameter(parameter);
	}

	/**
	 * Saves the edited system on a worker thread; the listener shows the wait state meanwhile.
	 */
	public void applyProjectChanges()
	{
		final CoordinateSystemListener current = listener;
		if (current != null)
		{
			current.setWaitingVisible(true);
		}

		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				save();
				if (current != null)
				{
					current.setWaitingVisible(false);
				}
			}
		}).start();
	}

	/**
	 * Opens an encrypted parameter file with its password. A plain file is valid with any password.
	 */
	public boolean isValid(String password)
	{
		systemFile.setPassword(password);
		if (!systemFile.loadFile(paramFilePath))
		{
			return false;
		}

		setCoordinateSystemParameter(systemFile.getCoordinateSystemParameter());
		return true;
	}

	/**
	 * An encrypted system names the receivers it may be used with; an empty list allows any.
	 */
	public boolean isDeviceAllowed()
	{
		return !systemFile.isEncrypt() || systemFile.isDeviceAllowed(SoftwareAuthorization.getInstance().getSerialNumber());
	}

	public String getLimitDate()
	{
		return systemFile.getLimitDate();
	}

	/**
	 * False once the date is after the limit date of an encrypted system.
	 */
	public boolean checkDate(int year, int month, int day)
	{
		return !systemFile.isEncrypt() || systemFile.checkDate(year, month, day);
	}

	public boolean blhToNeh(tagBLHCoord blh, tagNEhCoord neh)
	{
		if (isRtcm())
		{
			return rtcmConvert.blhToNeh(blh, neh);
		}

		convert.setObservationDate(0, 0, 0);
		return convert.blhToNeh(blh, neh);
	}

	/**
	 * The date of the observation drives the ITRF epoch step.
	 */
	public boolean blhToNeh(tagBLHCoord blh, tagNEhCoord neh, int year, int month, int day)
	{
		if (isRtcm())
		{
			return rtcmConvert.blhToNeh(blh, neh);
		}

		convert.setObservationDate(year, month, day);
		return convert.blhToNeh(blh, neh);
	}

	public tagNEhCoord blhToNeh(double latitude, double longitude, double height)
	{
		tagBLHCoord blh = new tagBLHCoord();
		blh.setLatitude(latitude);
		blh.setLongitude(longitude);
		blh.setHeight(height);

		tagNEhCoord neh = new tagNEhCoord();
		blhToNeh(blh, neh);
		return neh;
	}

	public boolean nehToBlh(tagNEhCoord neh, tagBLHCoord blh)
	{
		if (isRtcm())
		{
			return rtcmConvert.nehToBlh(neh, blh);
		}

		convert.setObservationDate(0, 0, 0);
		return convert.nehToBlh(neh, blh);
	}

	public boolean nehToBlh(tagNEhCoord neh, tagBLHCoord blh, int year, int month, int day)
	{
		if (isRtcm())
		{
			return rtcmConvert.nehToBlh(neh, blh);
		}

		convert.setObservationDate(year, month, day);
		return convert.nehToBlh(neh, blh);
	}

	/**
	 * Transverse Mercator on WGS84 about the given meridian and origin latitude (scale 1, no
	 * false origin), for plane offsets around a position.
	 */
	public tagNEhCoord blhToNeh(tagBLHCoord blh, double centralMeridian, double originLatitude)
	{
		tagNEhCoord neh = new tagNEhCoord();
		localPlane(centralMeridian, originLatitude).blhToNeh(blh, neh);
		return neh;
	}

	public tagBLHCoord nehToBlh(tagNEhCoord neh, double centralMeridian, double originLatitude)
	{
		tagBLHCoord blh = new tagBLHCoord();
		localPlane(centralMeridian, originLatitude).nehToBlh(neh, blh);
		return blh;
	}

	private CCoordinateConvert localPlane(double centralMeridian, double originLatitude)
	{
		tagCoordinateSystemParameter plane = new tagCoordinateSystemParameter();
		plane.fromString("WGS84,,;WGS84,6378137,298.257223563;121,0,0,0,1,0,0,0,0,0,0,0;0,0,0,0,0,0,0,0,0,0,0;0,0,0,0,0,0,0,;0,0,0,0,0,0,0,0,0,0,;0,0,0;0,2000,0,0,0,0;;");
		plane.getProjectParameter().setCentralMeridian(centralMeridian);
		plane.getProjectParameter().setOriginLatitude(originLatitude);

		CCoordinateConvert planeConvert = new CCoordinateConvert();
		planeConvert.setCoordinateSystemParameter(plane);
		return planeConvert;
	}

	public tagBLHCoord nehToBlh(double north, double east, double height)
	{
		tagNEhCoord neh = new tagNEhCoord();
		neh.setNorth(north);
		neh.setEast(east);
		neh.setHeight(height);

		tagBLHCoord blh = new tagBLHCoord();
		nehToBlh(neh, blh);
		return blh;
	}

	public boolean blhToXyz(tagBLHCoord blh, tagXYZCoord xyz)
	{
		return convert.blhToXyz(blh, xyz);
	}

	public tagXYZCoord blhToXyz(tagBLHCoord blh)
	{
		tagXYZCoord xyz = new tagXYZCoord();
		convert.blhToXyz(blh, xyz);
		return xyz;
	}

	public boolean xyzToBlh(tagXYZCoord xyz, tagBLHCoord blh)
	{
		return convert.xyzToBlh(xyz, blh);
	}

	public tagBLHCoord xyzToBlh(tagXYZCoord xyz)
	{
		tagBLHCoord blh = new tagBLHCoord();
		convert.xyzToBlh(xyz, blh);
		return blh;
	}

	/**
	 * Combined grid and height scale at a WGS84 position.
	 */
	public double getScaleFactor(double latitude, double longitude, double height)
	{
		if (isRtcm())
		{
			return rtcmConvert.getScaleFactor(latitude, longitude, height);
		}

		return convert.getScaleFactor(latitude, longitude, height);
	}

	/**
	 * Height reduction R/(R+h) on the semi-major axis of the system's ellipsoid.
	 */
	public double getHeightScale(double height)
	{
		double radius = parameter.getEllipsoidParameter().getSemiMajorAxis();
		if (radius <= 0 || Math.abs(radius + height) < 1e-4)
		{
			return 1.0;
		}

		return radius / (radius + height);
	}

	/**
	 * The position the convergence angle is taken at.
	 */
	public void setReferencePoint(double latitude, double longitude)
	{
		this.referenceLatitude = latitude;
		this.referenceLongitude = longitude;
	}

	/**
	 * Meridian convergence in degrees at the reference point.
	 */
	public double getConvergenceAngle()
	{
		return convert.getConvergence(referenceLatitude, referenceLongitude);
	}

	/**
	 * Meridian convergence in degrees at a WGS84 position.
	 */
	public double getConvergenceAngle(double latitude, double longitude)
	{
		return convert.getConvergence(latitude, longitude);
	}

	/**
	 * The datum step alone: a WGS84 position on the ellipsoid of the current system (RTCM or
	 * local). The height passes through as 0.
	 */
	public boolean transformBlh(double latitude, double longitude, tagBLHCoord result)
	{
		tagBLHCoord blh = new tagBLHCoord();
		blh.setLatitude(latitude);
		blh.setLongitude(longitude);
		blh.setHeight(0);

		if (isRtcm())
		{
			return rtcmConvert.toLocalBlh(blh, result);
		}

		return convert.toLocalBlh(blh, result);
	}

	/**
	 * The ITRF step of a record's own parameter, for the record's date; false when it has none.
	 */
	public boolean convertItrf(tagBLHCoord blh, tagBLHCoord result, tagItrfParameter itrf, int year, int month, int day)
	{
		return convert.convertItrf(blh, result, itrf, year, month, day);
	}

	/**
	 * Rotation in degrees of the project grid against the projection grid (horizontal transform).
	 */
	public double getRotationAngle()
	{
		if (isRtcm() || parameter.getHorizontalParameter().getType() == HorizontalTransformType.TYPE_HORIZONTAL_NULL)
		{
			return 0.0;
		}

		return parameter.getHorizontalParameter().getRotation();
	}

	public void writeRawDataHeader()
	{
		RawDataWriter.getInstance().writeRawData("--Coordinate System: " + getName() + "\r\n");
		RawDataWriter.getInstance().writeRawData("--" + (isRtcm() ? rtcmParameter.toString() : parameter.toString()) + "\r\n");
	}
}
