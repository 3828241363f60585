package com.melvilor.project.format;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import app.core.device.antenna.AntennaInfo;
import app.event.SimpleEventPoster;
import com.melvilor.base.AppHelper;
import com.melvilor.base.NumberParser;
import com.melvilor.base.PointType;
import com.melvilor.base.TextUtil;
import com.melvilor.coordconvert.tagBLHCoord;
import com.melvilor.coordconvert.tagNEhCoord;
import com.melvilor.nmeaparse.tagDateTime;
import com.melvilor.nmeaparse.tagGnssRefStationItem;
import com.melvilor.software.settings.BaseCorrectData;
import com.melvilor.survey.record.CoordSystemRecord;
import com.melvilor.survey.record.PointRecord3;
import com.melvilor.survey.stakeout.StakeoutElement;
import java.io.File;
import java.util.ArrayList;

/**
 * Writes the chosen points into a SQLite file with Antenna, Point, GPSCoordinate and Stakeout
 * tables, linked by a time-based GPSID string.
 */
public class FormatFieldList extends ProjectFormatBase {

	private boolean cancelled = false;

	/**
	 * Returns false on an empty list or on cancel. The file must not already hold these tables,
	 * because CREATE TABLE has no IF NOT EXISTS and fails on a second run against the same file.
	 */
	public boolean exportPoints(ArrayList<Long> listIndex, String strFullFileName) {
		if (listIndex.size() <= 0) {
			return false;
		}
		//	打开数据库，如果文件不存在就创建
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(strFullFileName, null);

		//	创建表

		db.execSQL("CREATE TABLE Antenna (ID CHAR NOT NULL,"
			+ "Type CHAR,"
			+ "H DOUBLE,"
			+ "R DOUBLE,"
			+ "HL1 DOUBLE,"
			+ "HL2 DOUBLE);");
		
		// ID is never put on insert, so SQLite assigns it. Rows in other tables refer to a point
		// by GPSID, not by this ID.
		db.execSQL("CREATE TABLE Point (ID INTEGER PRIMARY KEY,"
			+ "NAME CHAR,"
			+ "CODE CHAR,"
			+ "Latitude DOUBLE,"
			+ "Longitude DOUBLE,"
			+ "Altitude DOUBLE,"
			+ "North DOUBLE,"
			+ "East DOUBLE,"
			+ "Height DOUBLE,"
			+ "CoordinateType INT,"
			+ "PointType INT,"
			+ "DeleteSign INT,"
			+ "GPSID CHAR,"
			+ "EntityID INT64,"
			+ "NetConvertType INT,"
			+ "HostIMEI CHAR,"
			+ "TotalxyhDis DOUBLE DEFAULT 0,"
			+ "LastxyhDis DOUBLE DEFAULT 0,"
			+ "TotalspaceDis DOUBLE DEFAULT 0,"
			+ "LastspaceDis DOUBLE DEFAULT 0,"
			+ "ElevMask INT,"
			+ "StartTime CHAR,"
			+ "EndTime CHAR,"
			+ "EpochCount INT DEFAULT 1);");

		db.execSQL("CREATE TABLE GPSCoordinate (ID CHAR NOTStringL,"
			+ "Sub_Index INT,"
			+ "Sub_Total INT,"
			+ "RecordMode INT,"
			+ "WGS84Latitude DOUBLE,"
			+ "WGS84Longitude DOUBLE,"
			+ "WGS84Altitude DOUBLE,"
			+ "Undulation DOUBLE,"
			+ "BaseChangeCorrect_Latitude DOUBLE,"
			+ "BaseChangeCorrect_Longitude DOUBLE,"
			+ "BaseChangeCorrect_Altitude DOUBLE,"
			+ "Satellite_Locked INT,"
			+ "Satellite_Tracked INT,"
			+ "HRMS DOUBLE,"
			+ "VRMS DOUBLE,"
			+ "PDOP DOUBLE,"
			+ "HDOP DOUBLE,"
			+ "VDOP DOUBLE,"
			+ "Pos_State CHAR,"
			+ "Pos_Type INT,"
			+ "Pos_Delay INT,"
			+ "LocalDate DATETIME,"
			+ "LocalTime DATETIME,"
			+ "UTCDate DATETIME,"
			+ "UTCTime DATETIME,"
			+ "Velocity DOUBLE,"
			+ "Direction DOUBLE,"
			+ "DistancetoBase DOUBLE,"
			+ "InstrumentID CHAR,"
			+ "Antenna_MeasureMode INT,"
			+ "Antenna_MeasureHeight DOUBLE,"
			+ "Antenna_AntennaHeight DOUBLE,"
			+ "Base_ID CHAR,"
			+ "Base_Latitude DOUBLE,"
			+ "Base_Longitude DOUBLE,"
			+ "Base_Altitude DOUBLE,"
			+ "CompensationType INT,"
			+ "Pitch DOUBLE,"
			+ "Roll DOUBLE,"
			+ "Rot DOUBLE,"
			+ "GyroX DOUBLE,"
			+ "GyroY DOUBLE,"
			+ "GyroZ DOUBLE,"
			+ "MagneticX DOUBLE,"
			+ "MagneticY DOUBLE,"
			+ "MagneticZ DOUBLE,"
			+ "Magnetic2X DOUBLE,"
			+ "Magnetic2Y DOUBLE,"
			+ "Magnetic2Z DOUBLE,"
			+ "Yaw DOUBLE,"
			+ "Yaw2 DOUBLE,"
			+ "CorrectX DOUBLE,"
			+ "CorrectY DOUBLE,"
			+ "CorrectH DOUBLE,"
			+ "BaseChangeCorrect_CorrectX DOUBLE DEFAULT 0,"
			+ "BaseChangeCorrect_CorrectY DOUBLE DEFAULT 0,"
			+ "BaseChangeCorrect_CorrectH DOUBLE DEFAULT 0 ,"
			+ "HostIMEI CHAR,"
			+ "NRMS DOUBLE DEFAULT 0,"
			+ "ERMS DOUBLE DEFAULT 0,"
			+ "Base_SN CHAR,"
			+ "Base_Time CHAR,"
			+ "[LBPosType] INTEGER);");

		db.execSQL("CREATE TABLE Stakeout (ID INTEGER PRIMARY KEY,"
			+ "GPSID CHAR NOT NULL,"
			+ "WorkMode INTEGER NOT NULL,"
			+ "Target CHAR,"
			+ "Dx DOUBLE,"
			+ "Dy DOUBLE,"
			+ "Dh DOUBLE,"
			+ "Mileage DOUBLE,"
			+ "Distance DOUBLE,"
			+ "Sub_WorkMode INTEGER,"
			+ "Sub_Target CHAR,"
			+ "Sub_Dx DOUBLE,"
			+ "Sub_Dy DOUBLE,"
			+ "Sub_Dh DOUBLE,"
			+ "Sub_Mileage DOUBLE,"
			+ "Sub_Distance DOUBLE,"
			+ "Sub_HorizontalDis DOUBLE,"
			+ "SublineOffset INT,"
			+ "HostIMEI CHAR);");

		// 已写入的天线ID
		ArrayList<String> listAntenna = new ArrayList<>();

		int nCount = 0;
		int percentProgress = 0;
		// 循环点并存储数据到数据库，取消时中止
		double lTotalSpaceDis = 0.0;
		double lTotalxyhDis = 0.0;
		tagNEhCoord coordLast = null;

		// cancelled is checked before every point, so a cancel stops at a point boundary.
		for (int i = 0; i < listIndex.size() && !cancelled; i++)
		{
			++nCount;

			// Integer percent, posted only when it changes. For 3 points this posts 33, 66 and
			// 100.
			int percentProgressNew = (nCount*100/listIndex.size());
			if (percentProgress != percentProgressNew) {
				//	更新进度条
				SimpleEventPoster.postLevel(percentProgressNew);
				percentProgress = percentProgressNew;
			}

			PointRecord3 point = getProjectData().loadPoint(listIndex.get(i), true, false);

			tagNEhCoord coordNEh;
			String strGPSID;
			int nPointType;
			CoordSystemRecord coordSystemParameter;

			// 填写基本字段：点名、编码、WGS84坐标、投影平面坐标、坐标类型、点类型、删除标记
			try
			{
				tagBLHCoord coordBLH = point.getBLHCoord();
				coordNEh = point.getNEhCoord();

				tagDateTime dateTimeRecord = point.getRecordTime();
				// GPSID is the record time down to the millisecond: 8 digits, an underscore, then
				// 9 digits. Two points recorded in the same millisecond get the same GPSID, and
				// their GPSCoordinate and Stakeout rows can no longer be told apart.
				strGPSID = TextUtil.format2("%04d%02d%02d_%02d%02d%02d%03d", dateTimeRecord.getYear(), dateTimeRecord.getMonth(), dateTimeRecord.getDay(), dateTimeRecord.getHour(), dateTimeRecord.getMinute(), dateTimeRecord.getSecond(), dateTimeRecord.getMillisecond());
				ContentValues dbValues = new ContentValues();
				dbValues.put("NAME", point.name);
				dbValues.put("CODE", point.code);
				dbValues.put("Latitude", coordBLH.getLatitude());
				dbValues.put("Longitude", coordBLH.getLongitude());
				dbValues.put("Altitude", coordBLH.getAltitude());
				dbValues.put("North", coordNEh.getNorth());
				dbValues.put("East", coordNEh.getEast());
				dbValues.put("Height", coordNEh.getHeight());
				int nCoordType = point.getCoordType().getValue();
				dbValues.put("CoordinateType", nCoordType);
				nPointType = 0;
				// The base check runs before isGnssSurvey, so a base point gets 7 whatever
				// isGnssSurvey says for it. Types matching no branch stay 0. Only code 1 later
				// gets a GPSCoordinate row.
				if (point.getPointType() == PointType.POINT_TYPE_SURVEY_BASE)
				{
					nPointType = 7;
				}
				else if (point.getPointType().isGnssSurvey())
				{
					nPointType = 1;
				}
				else if (point.getPointType().isTpsSurvey())
				{
					nPointType = 8;
				}
				else if (point.getPointType() == PointType.POINT_TYPE_CALCULATE)
				{
					nPointType = 4;
				}
				else if (point.getPointType() == PointType.POINT_TYPE_INPUT)
				{
					nPointType = 3;
				}
				else if (point.getPointType() == PointType.POINT_TYPE_INPUT_CONTROL)
				{
					nPointType = 2;
				}
				else if (point.getPointType() == PointType.POINT_TYPE_SCREEN)
				{
					nPointType = 6;
				}

				coordSystemParameter = point.getSurveyData();

				dbValues.put("PointType",nPointType);
				dbValues.put("DeleteSign", 0);
				dbValues.put("GPSID", strGPSID);
				dbValues.put("EntityID", "");

				dbValues.put("NetConvertType", 0);
				dbValues.put("HostIMEI", (null != coordSystemParameter) ? coordSystemParameter.getInstrumentId() : "");

				double lxyhDis = 0;
				double lspaceDis = 0;
				// Only these four survey types get a leg distance, measured from the previously
				// exported point of any type. Every other point, and the first point, writes 0 but
				// still adds to the totals.
				if (point.getPointType() == PointType.POINT_TYPE_SURVEY_SMOOTH
							|| point.getPointType() == PointType.POINT_TYPE_SURVEY_PPK
							|| point.getPointType() == PointType.POINT_TYPE_SURVEY_CONTINUUM
							|| point.getPointType() == PointType.POINT_TYPE_SURVEY_AVERAGE)
				{
					if (null != coordLast)
					{
						// 计算和上一点的距离
						double lspaceDis2 = NumberParser.calcDistance(coordLast, coordNEh, true);
						double lxyhDis2 = NumberParser.calcDistance(coordLast, coordNEh, false);

						lxyhDis = lxyhDis2;
						lspaceDis = lspaceDis2;
					}

				}

				// Running totals over the whole export. Legs of 5.0 and then 3.0 give TotalxyhDis
				// values of 5.0 and then 8.0.
				lTotalSpaceDis += lspaceDis;
				lTotalxyhDis += lxyhDis;
				// 水平总距离
				// 本次水平距离
				// 总距离
				// 本次距离
				dbValues.put("TotalxyhDis", lTotalxyhDis);
				dbValues.put("LastxyhDis", lxyhDis);
				dbValues.put("TotalspaceDis", lTotalSpaceDis);
				dbValues.put("LastspaceDis", lspaceDis);

				dbValues.put("ElevMask", (null != coordSystemParameter) ? coordSystemParameter.getElevationMask() : 0);
				dbValues.put("StartTime", (null != coordSystemParameter) ? coordSystemParameter.getCorrectedDateTime().toString() : "");
				dbValues.put("EndTime", (null != coordSystemParameter) ? coordSystemParameter.getDateTime2().toString() : "");

				dbValues.put("EpochCount", (null != coordSystemParameter) ? coordSystemParameter.getEpochCount() : 1);

				db.insert("Point", null, dbValues);
			}
			catch (Exception e)
			{
				Log.d("debugd", "exportSurpadFile: " + e.toString());
				// A point whose Point row fails is skipped entirely and does not become coordLast.
				// The next leg is then measured from the last point that was written.
				continue;
			}

			// GNSS测量点另存GPS坐标数据
			if ((null != coordSystemParameter) && (nPointType == 1))
			{
				// GPSCoordinate rows are written only for points mapped to code 1 that carry
				// survey data.
				try
				{
					BaseCorrectData pBaseCorr = coordSystemParameter.getBaseCorrect();

					// Values go into SQL text rather than ContentValues, so strings are quoted
					// here and embedded quotes are doubled.
					String strID = "'" + strGPSID + "'";
					int Sub_Index = 1;						//	子ID索引
					int Sub_Total = 1;						//	总记录数量
					int RecordMode = 0;						//	记录方式
					// Types not listed here, such as averaged points, keep RecordMode 0.
					if (point.getPointType() == PointType.POINT_TYPE_SURVEY_SMOOTH)
					{
						RecordMode = 0;
					}
					else if (point.getPointType() == PointType.POINT_TYPE_SURVEY_CONTROL)
					{
						// 控制点
						RecordMode = 1;
					}
					else if (point.getPointType() == PointType.POINT_TYPE_SURVEY_CONTINUUM)
					{
						// 连续测量
						RecordMode = 3;
					}
					else if (point.getPointType() == PointType.POINT_TYPE_SURVEY_PPK)
					{
						RecordMode = 6;
					}
					else if (point.getPointType() == PointType.POINT_TYPE_SURVEY_BASE)
					{
						// 基站点
						RecordMode = -1;
					}

					double Latitude;							//	纬度
					double Longitude;							//	经度
					double Altitude;							//	高度
					double Undulation;

					Latitude = coordSystemParameter.getLatitude();
					Longitude = coordSystemParameter.getLongitude();
					Altitude = coordSystemParameter.getAltitude();

					Undulation = coordSystemParameter.getUndulation();

					double BaseChangeCorrect_Latitude = 0.0;
					double BaseChangeCorrect_Longitude = 0.0;
					double BaseChangeCorrect_Altitude = 0.0;
					if (null != pBaseCorr) {
						BaseChangeCorrect_Latitude = pBaseCorr.offsetBLH.getLatitude();
						BaseChangeCorrect_Longitude = pBaseCorr.offsetBLH.getLongitude();
						BaseChangeCorrect_Altitude = pBaseCorr.offsetBLH.getAltitude();
					}

					// Angles keep 16 decimals and lengths keep 6. This string fills seven columns
					// in one go, in the order of the insert's column list.
					String strGPSCoordinate = TextUtil.format2("%.16f,%.16f,%.6f,%.6f,%.16f,%.16f,%.6f",
							Latitude,
							Longitude,
							Altitude,
							Undulation,
							BaseChangeCorrect_Latitude,
							BaseChangeCorrect_Longitude,
							BaseChangeCorrect_Altitude);

					//	卫星信息、定位信息
					double HRMS = coordSystemParameter.getHrms();
					double VRMS = coordSystemParameter.getVrms();
					double PDOP = coordSystemParameter.getPdop();
					double HDOP = coordSystemParameter.getHdop();
					double VDOP = coordSystemParameter.getVdop();

					//	本地日期时间、UTC时间
					tagDateTime dtLocal = coordSystemParameter.getLocalDateTime();
					tagDateTime dtUTC = coordSystemParameter.getRecordDateTime();

					//	解状态
					String str1 = TextUtil.format2("%d,%d,%.4f,%.4f,%.4f,%.4f,%.4f,'%s',%d,%d,'%02d-%02d-%02d','%02d:%02d:%02d.%03d','%d-%02d-%02d','%02d:%02d:%02d.%03d'",
							coordSystemParameter.getSatelliteLocked(),
							coordSystemParameter.getSatelliteTracked(),
							HRMS,
							VRMS,
							PDOP,
							HDOP,
							VDOP,
							String.valueOf(coordSystemParameter.getPosState()).replace("'", "''"),
							coordSystemParameter.getSolutionType().getValue()
						   ,(int) coordSystemParameter.getAgeOfDiff(),
							dtLocal.getYear(), dtLocal.getMonth(), dtLocal.getDay(),
							dtLocal.getHour(), dtLocal.getMinute(), dtLocal.getSecond(), dtLocal.getMillisecond(),
							dtUTC.getYear(), dtUTC.getMonth(), dtUTC.getDay(),
							dtUTC.getHour(), dtUTC.getMinute(), dtUTC.getSecond(), dtUTC.getMillisecond());

					//	速度、方向、到基站距离
					String str2 = TextUtil.format2("%.4f,%.4f,%.4f",
							coordSystemParameter.getVelocity(),
							coordSystemParameter.getAzimuth(),
							coordSystemParameter.getDistanceToBase());

					//	流动站天线信息
					String str3 = TextUtil.format2("'%s',%d,%.4f,%.4f",
							coordSystemParameter.getInstrumentId().replace("'", "''"),
							coordSystemParameter.getAntennaMeasureMode().getValue(),
							coordSystemParameter.getAntennaMeasureHeight(),
							coordSystemParameter.getPhaseHeight());

					AntennaInfo antennaInfo = coordSystemParameter.getAntennaInfo();

					//	每个天线只写入一次
					if (listAntenna.indexOf(coordSystemParameter.getInstrumentId()) < 0 && !coordSystemParameter.getInstrumentId().isEmpty())
					{
						// The instrument ID is remembered so each instrument writes one Antenna
						// row per export. An empty ID never writes one.
						listAntenna.add(coordSystemParameter.getInstrumentId());
						db.execSQL(TextUtil.format2("insert into Antenna(ID,Type,H,R,HL1,HL2) values('"
								+ coordSystemParameter.getInstrumentId().replace("'", "''")
								+ "','" + String.valueOf(antennaInfo.type).replace("'", "''")
								+ "'," + antennaInfo.height
								+ "," + antennaInfo.radius
								+ "," + antennaInfo.heightL1
								+ "," + antennaInfo.heightL2 + ");"));
					}

					//	基站信息
					tagGnssRefStationItem pBaseConfigStationData = coordSystemParameter.getRefStation();

					// Base_ID is stored as a number parsed from the base ID text. Without a
					// reference station the four base fields are zeros.
					String str4 = TextUtil.format2("%d,%.16f,%.16f,%.16f",
							(null != pBaseConfigStationData) ? NumberParser.parseInt(pBaseConfigStationData.getBaseId()) : 0,
							(null != pBaseConfigStationData) ? pBaseConfigStationData.getLatitude() : 0.0,
							(null != pBaseConfigStationData) ? pBaseConfigStationData.getLongitude() : 0.0,
							(null != pBaseConfigStationData) ? pBaseConfigStationData.getAltitude() : 0.0);

					//	倾斜/陀螺仪信息
					String str5 = TextUtil.format2("%d,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s",
							0,
							TextUtil.formatDouble(coordSystemParameter.getSensorPitch(), 16),
							TextUtil.formatDouble(coordSystemParameter.getSensorRoll(), 16),
							TextUtil.formatDouble(coordSystemParameter.getSensorAzimuth(), 16),
							TextUtil.formatDouble(0.0, 16),
							TextUtil.formatDouble(0.0, 16),
							TextUtil.formatDouble(0.0, 16),
							TextUtil.formatDouble(0.0, 16),
							TextUtil.formatDouble(0.0, 16),
							TextUtil.formatDouble(0.0, 16),
							TextUtil.formatDouble(0.0, 16),
							TextUtil.formatDouble(0.0, 16),
							TextUtil.formatDouble(0.0, 16),
							TextUtil.formatDouble(0.0, 16),
							TextUtil.formatDouble(0.0, 16),
							TextUtil.formatDouble(0.0, 16),
							TextUtil.formatDouble(0.0, 16),
							TextUtil.formatDouble(0.0, 16));

					//	基站改正量
					tagNEhCoord coordCorrect = null != pBaseCorr ? pBaseCorr.getCorrectNEh() : null;
					// With no base correction, or no NEh correction in it, all three CorrectX/Y/H
					// values are 0.
					double CorrectX = coordCorrect != null ? coordCorrect.getNorth() : 0.0;
					double CorrectY = coordCorrect != null ? coordCorrect.getEast() : 0.0;
					double CorrectH = coordCorrect != null ? coordCorrect.getHeight() : 0.0;
					String strExtend = TextUtil.format2("%.4f,%.4f,%.4f", CorrectX, CorrectY, CorrectH);

					// The column list and the concatenated value pieces must stay in the same
					// order and count. Adding a column means changing both the list and the piece
					// that fills it.
					db.execSQL(TextUtil.format2("insert into %s(%s) values(%s);", "GPSCoordinate",
							"[ID],[Sub_Index],[Sub_Total],[RecordMode],[WGS84Latitude],[WGS84Longitude],[WGS84Altitude],[Undulation],[BaseChangeCorrect_Latitude],[BaseChangeCorrect_Longitude],[BaseChangeCorrect_Altitude],[Satellite_Locked],[Satellite_Tracked],[HRMS],[VRMS],[PDOP],[HDOP],[VDOP],[Pos_State],[Pos_Type],[Pos_Delay],[LocalDate],[LocalTime],[UTCDate],[UTCTime],[Velocity],[Direction],[DistancetoBase],[InstrumentID],[Antenna_MeasureMode],[Antenna_MeasureHeight],[Antenna_AntennaHeight],[Base_ID],[Base_Latitude],[Base_Longitude],[Base_Altitude],[CompensationType],[Pitch],[Roll],[Rot],[GyroX],[GyroY],[GyroZ],[MagneticX],[MagneticY],[MagneticZ],[Magnetic2X],[Magnetic2Y],[Magnetic2Z],[Yaw],[Yaw2],[CorrectX],[CorrectY],[CorrectH],[BaseChangeCorrect_CorrectX],[BaseChangeCorrect_CorrectY],[BaseChangeCorrect_CorrectH],[HostIMEI],[NRMS],[ERMS],[Base_SN],[Base_Time],[LBPosType]",
							TextUtil.format2("%s,%d,%d,%d,%s,%s,%s,%s,%s,%s,%s,'%s',%.4f,%.4f,'%s','%s',%d",
									strID,
									Sub_Index,
									Sub_Total,
									RecordMode,
									strGPSCoordinate,
									str1,
									str2,
									str3,
									str4,
									str5,
									strExtend,
									coordSystemParameter.getInstrumentId().replace("'", "''"),
									coordSystemParameter.getNrms(),
									coordSystemParameter.getErms(),
									String.valueOf(coordSystemParameter.getBaseSn()).replace("'", "''"),
									"",
									0)));
				}
				catch (Exception e) {
					Log.d("debugd", "exportSurpadFile: " + e.toString());
					// The failed point still becomes the leg start for the next point, but its
					// Stakeout row is skipped.
					coordLast = coordNEh;
					continue;
				}
			}

			// 保存放样点
			if ((null != point.stakeoutData))
			{
				try {

					StakeoutElement pStakeout = point.stakeoutData;

					// Numeric mode codes written for the stakeout element type. Unknown types
					// write 0. Only road sub-elements set a nonzero Sub_WorkMode.
					int WorkMode = 0;
					int Sub_WorkMode = 0;

					switch (pStakeout.elementType) {
						case TYPE_POINT:
						case TYPE_CATCH_POINT:
							WorkMode = 12;
							break;
						case TYPE_TRIANGLE:
							WorkMode = 27;
							break;
						case TYPE_LINE:
						case TYPE_LINE_POINT:
							WorkMode = 13;
							break;
						case TYPE_CURVE:
						case TYPE_CURVE_POINT:
							WorkMode = 14;
							break;
						case TYPE_ROAD:
						case TYPE_ROAD_POINT:
							WorkMode = 15;
							break;
						case TYPE_ROAD_TRANSECT:
						case TYPE_ROAD_TRANSECT_MID:
							WorkMode = 15;
							Sub_WorkMode = 3;
							break;
						case TYPE_ROAD_CROSS_SECTION:
							WorkMode = 15;
							Sub_WorkMode = 7;
							break;
						case TYPE_ROAD_ASSIST:
							WorkMode = 15;
							Sub_WorkMode = 8;
							break;
						case TYPE_ROAD_SKEW_BRIDGE:
							WorkMode = 15;
							Sub_WorkMode = 5;
							break;
						case TYPE_ROAD_SKEW_OBJECT:
							WorkMode = 15;
							Sub_WorkMode = 9;
							break;
						case TYPE_ELECTRIC_LINE:
							WorkMode = 16;
							break;
						case TYPE_ELECTRIC_TOWER:
							WorkMode = 17;
							break;
						case TYPE_ELECTRIC_ANGLE_BISECTOR:
							WorkMode = 19;
							break;
						default:
							WorkMode = 0;
							break;
					}

					String Target = pStakeout.label;
					double Dx = pStakeout.coordX;
					double Dy = pStakeout.coordY;
					double Dh = pStakeout.height;
					double Mileage = pStakeout.startDistance;
					double Distance = pStakeout.endDistance;

					// 仅在有子工作模式时记录子放样数据
					String Sub_Target = (Sub_WorkMode != 0) ? pStakeout.label : "";
					double Sub_Dx = (Sub_WorkMode != 0) ? pStakeout.subDx : 0.0;
					double Sub_Dy = (Sub_WorkMode != 0) ? pStakeout.subDy : 0.0;
					double Sub_Dh = (Sub_WorkMode != 0) ? pStakeout.subDh : 0.0;
					double Sub_Mileage = (Sub_WorkMode != 0) ? pStakeout.subMileage : 0.0;
					double Sub_Distance = (Sub_WorkMode != 0) ? pStakeout.subDistance : 0.0;
					double Sub_HorizontalDis = (Sub_WorkMode != 0) ? pStakeout.subHorizontalDis : 0.0;
					double Sub_SublineOff = (Sub_WorkMode != 0) ? pStakeout.sublineOffset : 0.0;

					// The target label has its quotes doubled. HostIMEI is filled only for points
					// that also got a GPSCoordinate row.
					String str1 = TextUtil.format2("'%s',%d,'%s',%.4f,%.4f,%.4f,%.4f,%.4f,%d,'%s',%.4f,%.4f,%.4f,%.4f,%.4f,%.4f,%d,'%s'", 
						strGPSID, 
						WorkMode, 
						String.valueOf(Target).replace("'", "''"), 
						Dx, 
						Dy, 
						Dh, 
						Mileage, 
						Distance, 
						Sub_WorkMode, 
						String.valueOf(Sub_Target).replace("'", "''"), 
						Sub_Dx, 
						Sub_Dy, 
						Sub_Dh, 
						Sub_Mileage, 
						Sub_Distance, 
						Sub_HorizontalDis, 
						Sub_SublineOff, 
						0,
						((null != coordSystemParameter) && (nPointType == 1)) ? coordSystemParameter.getInstrumentId() : "");

					// The null for ID lets SQLite assign the INTEGER PRIMARY KEY.
					db.execSQL(TextUtil.format2("insert into Stakeout(%s) values(null,%s);",
						"[ID],[GPSID],[WorkMode],[Target],[Dx],[Dy],[Dh],[Mileage],[Distance],[Sub_WorkMode],[Sub_Target],[Sub_Dx],[Sub_Dy],[Sub_Dh],[Sub_Mileage],[Sub_Distance],[Sub_HorizontalDis],[SublineOffset],[HostIMEI]",
						str1));
				}
				catch (Exception e)
				{
					Log.d("debugd", "exportSurpadFile: " + e.toString());
				}
			}

			// Reached after the point's Point row succeeded, including when its Stakeout insert
			// failed, so the next leg starts here.
			coordLast = coordNEh;
		}
		// Closed before any delete, so the file is no longer held open when it is removed.
		db.close();

		if (cancelled)
		{
			//	如果是取消操作，则删除文件
			try
			{
				// A cancelled export leaves no partial file. A failed delete is ignored.
				new File(strFullFileName).delete();
			}
			catch (Exception e)
			{
			}
		}
		else
		{
			AppHelper.logDebug(strFullFileName);
		}

		return cancelled ? false : true;
	}

}
