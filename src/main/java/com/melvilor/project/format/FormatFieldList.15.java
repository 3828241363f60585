package com.melvilor.project.format;

import com.melvilor.base.AngleFormat;
import com.melvilor.base.TextFileAccess;
import com.melvilor.base.TextUtil;
import com.melvilor.base.UnitType;
import com.melvilor.cloud.FunctionType;
import com.melvilor.coordconvert.tagBLHCoord;
import com.melvilor.coordconvert.tagCoordinateSystemParameter;
import com.melvilor.coordconvert.tagNEhCoord;
import com.melvilor.coordconvert.tagRtcmCoordinateSystemParameter;
import com.melvilor.nmeaparse.tagGnssRefStationItem;
import com.melvilor.project.CodeLibrary;
import com.melvilor.project.CodeLibraryManager;
import com.melvilor.project.ProjectManager;
import com.melvilor.project.StyledFeature;
import com.melvilor.project.data.ProjectDatabase;
import com.melvilor.setting.coordsystem.CoordSystemLabels;
import com.melvilor.setting.coordsystem.CoordSystemManager2;
import com.melvilor.setting.coordsystem.SystemType;
import com.melvilor.survey.record.CoordSystemRecord;
import com.melvilor.survey.record.PointRecord3;

import java.util.ArrayList;
import java.util.Collections;

//现场记录数据导出
public class FormatFieldList extends DataFormat 
{
	/**
	 * The loops check this between points. Once it is true they stop, and the written file is
	 * removed.
	 */
	private boolean	m_bCancelTask	= false;
	
	@Override 
	public FunctionType getFunctionType()
	{
		return FunctionType.TYPE_FUNCTION_FORMAT_POINT_EXPORT;
	}

	@Override 
	public FormatCategory getFormatType()
	{
		return FormatCategory.FORMAT_TYPE_SURVEY_DATA_EXPORT;
	}
	
	/**
	 * Writes one CRLF-ended line per surveyed point, grouped by station in ascending order. Within
	 * a group, points keep their database order. Returns false if the file already exists, cannot
	 * be opened, the project has no points, or the export is cancelled.
	 */
	public boolean exportSurveyPoints(final ArrayList<Long> pointIndexList, String strFileName, String strEncode)
	{
		TextFileAccess textFile = new TextFileAccess(strFileName);
		// An existing file is never overwritten.
		if (textFile.fileExists())
		{
			return false;
		}

		if (!textFile.openForWrite())
		{
			return false;
		}
		
		String strEOL = "\r\n";
		
		textFile.writeStringWithCharset("좌표계,타원체,투영원점,지오이드,지역좌표\r\n", strEncode);
		// A local system describes the header from its own parameters. Any other system uses the
		// RTCM frame and leaves the grid column empty.
		if (ProjectManager.getInstance().getUseCoordSystemType() == SystemType.SYSTEM_TYPE_LOCAL)
		{
			tagCoordinateSystemParameter tagLocalCorrdParameter = CoordSystemManager2.getInstance().getCoordSystemParameter();
			
			String strGridFileName = tagLocalCorrdParameter.getGridFile().getPath();
			// Keeps only the text after the last '/'. For example, "grid/geoid.bin" becomes
			// "geoid.bin". A path whose only '/' is at index 0 stays unchanged.
			if (strGridFileName.lastIndexOf('/') > 0)
			{
				strGridFileName = strGridFileName.substring(strGridFileName.lastIndexOf('/') + 1);
			}
			
			// Projection type 1 writes an empty grid column.
			if (tagLocalCorrdParameter.getProjection().getProjectionType() == 1)
			{
				strGridFileName = "";
			}
			
			strGridFileName = TextUtil.format2("%s,%s,동부원점,%s,사용안함%s%s", CoordSystemLabels.getLabel(tagLocalCorrdParameter.getProjection().getType()), tagLocalCorrdParameter.getDatum().getName(), strGridFileName, strEOL, strEOL); 
			textFile.writeStringWithCharset(strGridFileName, strEncode);
		}
		else
		{
			tagRtcmCoordinateSystemParameter tagRtcmFrame = CoordSystemManager2.getInstance().getRtcmCoordSystemParameter();
			
			String strGridFileName = TextUtil.format2("%s,%s,동부원점,%s,사용안함%s%s", CoordSystemLabels.getLabel(tagRtcmFrame.getProjectParam().getType()), tagRtcmFrame.getTargetEllipsoidParam().getName(), "", strEOL, strEOL);
			textFile.writeStringWithCharset(strGridFileName, strEncode);
		}

		//write the column header
		textFile.writeStringWithCharset("스테이션,종단점,횡단점,코드명,코드,X(N),Y(E),Z(H),안테나고,지오이드고,위도,경도,타원체고,PDOP,HDOP,VDOP,HRMS,VRMS,측정횟수,솔루션,위성수,관측시작 시간,관측종료 시간,메모,Stn,방향,오프셋,높이,기준국,X(N),Y(E),Z(H),지오이드고,위도,경도,타원체고,RTK Type,RTK IP,RTK Port,RTK Mount\r\n", strEncode);

		ArrayList<PointRecord3> pointList = ProjectDatabase.getInstance().getAllPoints();
		if (pointList.size() <= 0)
		{
			return false;
		}

		// collect the distinct stations
		ArrayList<Double> bufSatation = new ArrayList<Double>();
		// Stations closer than 1e-4 count as one, and the first value seen is kept. For example,
		// 100.00003 joins 100.0 rather than starting a new group.
		for(int i = 0; i < pointList.size() && !m_bCancelTask; ++i)
		{
			PointRecord3 bufPoint = pointList.get(i);
			
			boolean b_Exist = false;
			for(int j = 0; j < bufSatation.size(); ++j)
			{
				if (Math.abs(bufSatation.get(j) - bufPoint.stakeoutData.station) < 1e-4)
				{
					b_Exist = true;
					break;
				}
			}
			if (!b_Exist)
			{
				bufSatation.add(bufPoint.stakeoutData.station);
			}
		}
		// Sorting the stations fixes the output order of the groups.
		Collections.sort(bufSatation);
		
		UnitType unitType = ProjectManager.getInstance().getLengthUnit();
		AngleFormat angleFormat = ProjectManager.getInstance().getAngleFormat();
		CodeLibrary codeLibrary = CodeLibraryManager.getInstance().getCodeLibrary();
		
		// Each station rescans every point, so the work grows with stations times points.
		for (int i = 0; i < bufSatation.size() && !m_bCancelTask; ++i)
		{
			double fSatation = bufSatation.get(i);

			int j = 0;
			
			boolean bFirst = true;
			for(int k = 0; k < pointList.size() && !m_bCancelTask; ++k)
			{
				PointRecord3 bufPoint = pointList.get(k);
				
				// only the points of the current station
				if (!(Math.abs(fSatation - bufPoint.stakeoutData.station) < 1e-4))
					continue;
				
				String strExportCoord = "";
				String strDiameter = "";
				
				String strCodeLibrary = "";
				if ((codeLibrary != null) && !bufPoint.code.isEmpty())
				{
					StyledFeature codeFeature = codeLibrary.findFeature(bufPoint.code);
					if (codeFeature != null)
					{
						strCodeLibrary = codeFeature.name;
					}
				}
				
				CoordSystemRecord surveyData = bufPoint.getSurveyData();
				// Points without survey data write no row and do not advance j.
				if (surveyData != null)
				{
					tagNEhCoord neh = bufPoint.getNehCoord();
					tagBLHCoord blh = bufPoint.getCoord();
					tagGnssRefStationItem tagBaseBItem = surveyData.getRefStation();
					
					double fConvergence = CoordSystemManager2.getInstance().getConvergence(blh.d(), blh.e());

					// the station is written only on the first row of its group
					strExportCoord = String.format("%s,%s,%s,%s,%s,%.4f,%.4f,%.4f,%.4f,", j++ > 0 ? "" : (bFirst ? TextUtil.formatDoubleAuto(unitType.fromMeters(fSatation), true) : ""), "", 
							bufPoint.name, strCodeLibrary, bufPoint.code,
							unitType.fromMeters(neh.e()), unitType.fromMeters(neh.c()), unitType.fromMeters(neh.d()),
							unitType.fromMeters(surveyData.getGeoidHeight()));

					strExportCoord += String.format("%.4f,%s,%s,%.4f,%.4f,%.4f,%.4f,%.4f,%.4f,%d,%s,%d,%s,%s,%s,%.4f,%s,%.4f,%.4f,",
							unitType.fromMeters(fConvergence),
							angleFormat.formatWithMode(blh.d()),
							angleFormat.formatWithMode(blh.e()),
							unitType.fromMeters(blh.b()),
							surveyData.getPdop(),
							surveyData.getHdop(),
							surveyData.getVdop(),
							unitType.fromMeters(surveyData.getHrms()),
							unitType.fromMeters(surveyData.getVrms()),
							surveyData.getScaleFactor(),
							surveyData.getSolution(),
							surveyData.getGgaSatInLock(),
							surveyData.getCorrectedDateTime().toString(),
							surveyData.getDateTime2().toString(),
							strDiameter,
							unitType.fromMeters(bufPoint.stakeoutData.distance), 
							((bufPoint.stakeoutData.offset < 0) ? "좌" : "우"), unitType.fromMeters(Math.abs(bufPoint.stakeoutData.offset)),
							unitType.fromMeters(bufPoint.stakeoutData.height)
							);
							
					if (tagBaseBItem != null)
					{
						double fConvergenceB = CoordSystemManager2.getInstance().getConvergence(tagBaseBItem.getLatitude(), tagBaseBItem.getLongitude());
						
						tagNEhCoord nehBase = CoordSystemManager2.getInstance().getLocalCoord(tagBaseBItem.getLatitude(), tagBaseBItem.getLongitude(), tagBaseBItem.getAltitude());
						
						strExportCoord += String.format("%s,%.4f,%.4f,%.4f,%.4f,%s,%s,%.4f,",
							tagBaseBItem.getBaseId(),
							unitType.fromMeters(nehBase.e()),
							unitType.fromMeters(nehBase.c()),
							unitType.fromMeters(nehBase.d()),
							unitType.fromMeters(fConvergenceB),
							angleFormat.formatWithMode(tagBaseBItem.getLatitude()),
							angleFormat.formatWithMode(tagBaseBItem.getLongitude()),
							unitType.fromMeters(tagBaseBItem.getAltitude()));
					}
					else
					{
						// A row without a reference station gets eight empty fields, so the
						// columns after it stay aligned.
						strExportCoord += ",,,,,,,,"; 
					}
					
					strExportCoord += String.format("%s,%s,%s,%s\r\n", "", "", "", surveyData.getSiteName());
					
					textFile.writeStringWithCharset(strExportCoord, strEncode);
					
					bFirst = false;
				}
			}
		}
		
		
		textFile.closeStreams();
		
		// A cancelled export deletes the partial file. A failed delete is ignored, and false is
		// still returned.
		if (m_bCancelTask)
		{
			try
			{
				textFile.deleteFile();
			}
			catch (Exception e)
			{
			}
		}
		
		return !m_bCancelTask;
	}
}
