package com.melvilor.project.format;

import app.event.SimpleEventPoster;
import com.alpha.surpro.R;
import com.melvilor.base.AppHelper;
import com.melvilor.base.ByteUtils;
import com.melvilor.base.NumberParser;
import com.melvilor.base.TextFileAccess;
import com.melvilor.base.TextUtil;
import com.melvilor.base.UnitType;
import com.melvilor.coordconvert.tagBLHCoord;
import com.melvilor.coordconvert.tagNEhCoord;
import com.melvilor.nmeaparse.tagDateTime;
import com.melvilor.project.ProjectManager;
import com.melvilor.project.data.ProjectDatabase;
import com.melvilor.survey.record.CoordSystemRecord;
import com.melvilor.survey.record.PointRecord3;
import java.util.ArrayList;

// Writes project points out as DXF-style text, binary CRD, observation report,
// point list and XYZ list files.
public class FormatFieldList extends DataFormat
{
	protected static FormatFieldList instance = null;
	private ProjectDatabase		dataSet = null;
	private ArrayList<Long>		recordIds = new ArrayList<>();
	private boolean cancelled = false;
    
    /**
     * Creates the instance once; loadDefinitions runs only at that first creation.
     */
    public static FormatFieldList getInstance()
    {
        if(null == instance)
        {
            instance = new FormatFieldList();
            instance.loadDefinitions();
        }
        return instance;
    }
    
	/**
	 * Falls back to the ProjectDatabase singleton when no data set has been assigned.
	 */
	private ProjectDatabase getProjectData()
	{
		return (null == dataSet)?ProjectDatabase.getInstance():dataSet;
	}    
    
	/**
	 * Each point gets three text labels (name, height to 2 decimals, code) and a cell. All four
	 * are placed at the same E,N,H position in meters.
	 */
	private boolean exportDxf(ArrayList<Long> recordIds, String filename, String codepage)
	{
		TextFileAccess fileAccess = new TextFileAccess(filename);
		// An existing file is never overwritten. The export returns false and writes nothing.
		if(false == fileAccess.fileExists() && fileAccess.openForWrite())
		{
			int iDxfPercent = 0;
			for(int i = 0; i < recordIds.size() && false == cancelled; ++i)
			{
				// Progress is posted only when the whole percent changes. For example, with 250
				// records it is posted about every 2 to 3 records. An empty list never enters the
				// loop, so there is no division by zero.
				int percent = (i+1) * 100 / recordIds.size();
				if(iDxfPercent != percent)
				{
					iDxfPercent = percent;
					SimpleEventPoster.postLevel(iDxfPercent);
				}
				
				PointRecord3 pointRecord = getProjectData().getPoint(recordIds.get(i));
				tagNEhCoord	neh = pointRecord.getNehCoord();
				
				fileAccess.writeStringWithCharset("aa=0\r\nlv=615\r\nco=27\r\nwt=bylayer\r\nft=Tahoma\r\ntx=0.3\r\n", codepage);
				fileAccess.writeStringWithCharset("active txj LC ~textstyle active Tahoma_05_LC\r\n", codepage);
				fileAccess.writeStringWithCharset(TextUtil.format2("place text\r\n %s\r\n", pointRecord.name), codepage);
				fileAccess.writeStringWithCharset(TextUtil.format2("xy=%s,%s,%s\r\n", TextUtil.formatDouble(neh.getE()), TextUtil.formatDouble(neh.getN()), TextUtil.formatDouble(neh.getH())), codepage);
				
				fileAccess.writeStringWithCharset("lv=14\r\nco=bylayer\r\nwt=bylayer\r\nft=Tahoma\r\ntx=0.5\r\n", codepage);
				fileAccess.writeStringWithCharset("active txj LT ~textstyle active Tahoma_05_LT\r\n", codepage);
				fileAccess.writeStringWithCharset(TextUtil.format2("place text\r\n %.2f\r\n", neh.getH()), codepage);				
				fileAccess.writeStringWithCharset(TextUtil.format2("xy=%s,%s,%s\r\n", TextUtil.formatDouble(neh.getE()), TextUtil.formatDouble(neh.getN()), TextUtil.formatDouble(neh.getH())), codepage);
				
				fileAccess.writeStringWithCharset("lv=480\r\nco=6\r\nwt=bylayer\r\nft=Tahoma\r\ntx=0.5\r\n", codepage);
				fileAccess.writeStringWithCharset("active txj LB ~textstyle active Tahoma_05_LB\r\n", codepage);
				fileAccess.writeStringWithCharset(TextUtil.format2("place text\r\n %s\r\n", pointRecord.code), codepage);
				fileAccess.writeStringWithCharset(TextUtil.format2("xy=%s,%s,%s\r\n", TextUtil.formatDouble(neh.getE()), TextUtil.formatDouble(neh.getN()), TextUtil.formatDouble(neh.getH())), codepage);
				
				fileAccess.writeStringWithCharset("aa=0.000\r\nas=1\r\nac=pkt\r\nplace cell\r\n", codepage);
				fileAccess.writeStringWithCharset(TextUtil.format2("xy=%s,%s,%s\r\n", TextUtil.formatDouble(neh.getE()), TextUtil.formatDouble(neh.getN()), TextUtil.formatDouble(neh.getH())), codepage);
				
			}
			// This is written even after a cancel, but the file is then deleted anyway.
			fileAccess.writeStringWithCharset("aa=0\r\n", codepage);
			
			// Streams are closed before a possible delete, so the delete is not blocked by an open
			// handle.
			fileAccess.closeStreams();
			
			// A cancelled export leaves no partial file. A failed delete is ignored, and the
			// result is still false.
			if(cancelled)
			{
				try
				{
					fileAccess.deleteFile();
				}
				catch (Exception e)
				{	
				}				
			}

			return !cancelled;
		}
		
		return false;
	}
	
    private boolean exportCrdBinary(ArrayList<Long> recordIds, String filename)
    {
		TextFileAccess	fileAccess = new TextFileAccess(filename);
		if(false == fileAccess.fileExists() && fileAccess.openForWrite())
		{
			tagDateTime	dateTime = NumberParser.parseDateTime(ProjectManager.getInstance().getTime());
			
			// The header is 104 bytes. Array slots not written stay zero, so only the date at
			// offset 8 and the title at offset 72 carry data.
			byte[]	headerData = new byte[74+30];
			// MM-dd-yyyy
			String	sDate = TextUtil.format2("%02d-%02d-%04d", dateTime.getMonth(), dateTime.getDay(), dateTime.getYear());
			byte[] bytesDate = sDate.getBytes();
			// The date string is always 10 bytes ("MM-dd-yyyy"), so it fills offsets 8 to 17.
			System.arraycopy(bytesDate, 0, headerData, 8, bytesDate.length);
			
			String sTitle = "New CRD Format2";
            byte[] bytesTitle = sTitle.getBytes();
            // The 15-byte title ends at offset 87, inside the 104-byte header.
            System.arraycopy(bytesTitle, 0, headerData, 72, bytesTitle.length);
            
            fileAccess.writeBytes(headerData, headerData.length);
            
			int iDxfPercent = 0;
			
			for(int i = 0; i < recordIds.size() && false == cancelled; ++i)
			{
				int percent = (i+1) * 100 / recordIds.size();
				if(iDxfPercent != percent)
				{
					iDxfPercent = percent;
					SimpleEventPoster.postLevel(iDxfPercent);
				}
				
				PointRecord3 pointRecord = getProjectData().getPoint(recordIds.get(i));
				tagNEhCoord	neh = pointRecord.getNehCoord();
				
				// Each record is 8+8+8+32+10 = 66 bytes: N, E and H as doubles, then code, then
				// name. Unused bytes stay zero.
				final int RECORD_LENGTH = 66;
				byte[]	writeBuffer = new byte[RECORD_LENGTH];
				int offset = 0;
				// N is written before E, and values stay in meters because no unit conversion is
				// applied here.
				ByteUtils.writeDouble(neh.getN(), writeBuffer, offset);
				offset += 8;
				ByteUtils.writeDouble(neh.getE(), writeBuffer, offset);
				offset += 8;
				ByteUtils.writeDouble(neh.getH(), writeBuffer, offset);
				offset += 8;
                byte[] bytesCode = pointRecord.code.getBytes();
                // Codes longer than 32 bytes are cut off so they cannot spill into the name field.
                System.arraycopy(bytesCode, 0, writeBuffer, offset, Math.min(32, bytesCode.length));
                offset += 32;
                byte[] bytesName = pointRecord.name.getBytes();
                // Names are cut to 10 bytes, which is exactly the rest of the 66-byte record.
                System.arraycopy(bytesName, 0, writeBuffer, offset, Math.min(10, bytesName.length));
				
				fileAccess.writeBytes(writeBuffer, RECORD_LENGTH);
			}
			
			fileAccess.closeStreams();
			
			if(cancelled)
			{
				try
				{
					fileAccess.deleteFile();
				}
				catch (Exception e)
				{
				}
			}
			
			return !cancelled;
		}

		return false;    	
    }

    /**
     * Header and rows use the platform default charset via getBytes, unlike the exports that take
     * a codepage.
     */
    private boolean exportObservationReport(ArrayList<Long> recordIds, String filename)
    {
		TextFileAccess	fileAccess = new TextFileAccess(filename);
		if(false == fileAccess.fileExists() && fileAccess.openForWrite())
		{
			String sText = TextUtil.format2("%s: %s                %s: %s\r\n\r\n",
					AppHelper.getStringById(R.string.label_project_name), ProjectManager.getInstance().getProjectName2(),
					AppHelper.getStringById(R.string.label_operator), ProjectManager.getInstance().getOperator());
			byte[]	writeData = sText.getBytes();
			fileAccess.writeBytes(writeData, writeData.length);
			
			sText = TextUtil.format2("%s\r\n", ProjectManager.getInstance().getProjectName2());
			writeData = sText.getBytes();
			fileAccess.writeBytes(writeData, writeData.length);
			
			// The column order here matches the row format below, including the dd/mm/yyyy date.
			String sTitle = "           Pkt.Nr  Ant/H\u00f6  K/L  PA  VA  Ko/kl dd/mm/yyyy  hh:mm:ss     X           Y          Z         PQ      LQ    HQ    Ant.Ser.Nr.\r\n\r\n";
			byte[]	writeTitle = sTitle.getBytes();
			fileAccess.writeBytes(writeTitle, writeTitle.length);
			
			// These are single-element arrays used as output parameters for convertCoord.
			double[] pX = new double[1];
			double[] pY = new double[1];
			double[] pZ = new double[1];

			int iDxfPercent = 0;
			for(int i = 0; i < recordIds.size() && false == cancelled; ++i)
			{
				int percent = (i+1) * 100 / recordIds.size();
				if(iDxfPercent != percent)
				{
					iDxfPercent = percent;
					SimpleEventPoster.postLevel(iDxfPercent);
				}
				
				PointRecord3 pointRecord = getProjectData().getPoint(recordIds.get(i));
				CoordSystemRecord surveyDataRecord = pointRecord.getSurveyData();
				// Points without survey data are skipped silently, so the report can have fewer
				// rows than recordIds.
				if(null != surveyDataRecord)
				{
					tagBLHCoord blh = surveyDataRecord.getBlhCoord();
					NumberParser.convertCoord(blh.getLatitude(), blh.getLongitude(), blh.getAltitude(), pX, pY, pZ);
					
					tagDateTime dateTime = surveyDataRecord.getDateTime(); 
					// X, Y and Z are converted from the stored BLH, not taken from the point's
					// NEh.
					sText = TextUtil.format2("%18s %6.3f               MEAS %02d/%02d/%d  %02d:%02d:%02d %.3f %.3f %.3f  %.3f  %.3f  %.3f  %s\r\n",
							pointRecord.name,
							surveyDataRecord.getPhaseHeight(),
							dateTime.getDay(),
							dateTime.getMonth(),
							dateTime.getYear(),
							dateTime.getHour(),
							dateTime.getMinute(),
							dateTime.getSecond(),
							pX[0],
							pY[0],
							pZ[0],
							surveyDataRecord.getPdop(),
							surveyDataRecord.getHdop(),
							surveyDataRecord.getVdop(),
							surveyDataRecord.getGeoidModelName());

					writeData = sText.getBytes();
					fileAccess.writeBytes(writeData, writeData.length);
				}
			}

			fileAccess.closeStreams();
			
			if(cancelled)
			{
				try
				{
					fileAccess.deleteFile();
				}
				catch (Exception e)
				{
				}
			}
			
			return !cancelled;
		}
		else
		{
			return false;
		}
    }

    private boolean exportPointList(ArrayList<Long> recordIds, String filename, String codepage)
    {
		TextFileAccess	fileAccess = new TextFileAccess(filename);
		if(false == fileAccess.fileExists() && fileAccess.openForWrite())
		{
			int iDxfPercent = 0;
			UnitType unitType = this.getUnitType();

			for(int i = 0; i < recordIds.size() && false == cancelled; ++i)
			{
				int percent = (i+1) * 100 / recordIds.size();
				if(iDxfPercent != percent)
				{
					iDxfPercent = percent;
					SimpleEventPoster.postLevel(iDxfPercent);
				}
				
				PointRecord3 pointRecord = getProjectData().getPoint(recordIds.get(i));
				tagNEhCoord	neh = pointRecord.getNehCoord();
				
				// Each row holds E, N, H converted from meters to the chosen unit with 4 decimals,
				// then the quoted code and two empty quoted fields.
				fileAccess.writeStringWithCharset(TextUtil.format2("%s   %.4f  %.4f  %.4f 0 \"%s\" \"\" \"\"\r\n", pointRecord.name, unitType.fromMeters(neh.getE()), unitType.fromMeters(neh.getN()), unitType.fromMeters(neh.getH()), pointRecord.code), codepage);
			}
			
			fileAccess.closeStreams();
			
			if(cancelled)
			{
				try
				{
					fileAccess.deleteFile();
				}
				catch (Exception e)
				{	
				}				
			}

			return !cancelled;
		}
		
		return false;
    }

    private boolean exportXyzList(ArrayList<Long> recordIds, String filename, String codepage)
    {
		TextFileAccess fileAccess = new TextFileAccess(filename);
		if(false == fileAccess.fileExists() && fileAccess.openForWrite())
		{
			int iDxfPercent = 0;
			UnitType unitType = this.getUnitType();

			for(int i = 0; i < recordIds.size() && false == cancelled; ++i)
			{
				int percent = (i+1) * 100 / recordIds.size();
				if(iDxfPercent != percent)
				{
					iDxfPercent = percent;
					SimpleEventPoster.postLevel(iDxfPercent);
				}
				
				PointRecord3 pointRecord = getProjectData().getPoint(recordIds.get(i));
				tagNEhCoord	neh = pointRecord.getNehCoord();

				// x holds N and y holds E, the reverse of the point list export.
				fileAccess.writeStringWithCharset(TextUtil.format2("%s %s x %s y %s z %s\r\n", pointRecord.name, pointRecord.code, TextUtil.formatDouble(unitType.fromMeters(neh.getN())), TextUtil.formatDouble( unitType.fromMeters(neh.getE())), TextUtil.formatDouble(unitType.fromMeters(neh.getH()))), codepage);
			}
			
			fileAccess.closeStreams();

			if(cancelled)
			{
				try
				{
					fileAccess.deleteFile();
				}
				catch (Exception e)
				{	
				}				
			}
			
			return !cancelled;
		}
		
		return false;
    }

}
