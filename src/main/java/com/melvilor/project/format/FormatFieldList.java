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
import com.melvilor.base.AngleFormat;
import com.melvilor.coordconvert.CCoordinateConvert;
import com.melvilor.coordconvert.CRtcm31Convert;
import com.melvilor.coordconvert.DatumType;
import com.melvilor.coordconvert.HorizontalTransformType;
import com.melvilor.coordconvert.ItrfType;
import com.melvilor.coordconvert.ProjectType;
import com.melvilor.coordconvert.VerticalTransformType;
import com.melvilor.coordconvert.tagCoordinateSystemParameter;
import com.melvilor.coordconvert.tagCorrectParameter;
import com.melvilor.coordconvert.tagDatumTransformParameter;
import com.melvilor.coordconvert.tagEllipsoidParameter;
import com.melvilor.coordconvert.tagHeightFitParameter;
import com.melvilor.coordconvert.tagHorizontalTransformParameter;
import com.melvilor.coordconvert.tagItrfParameter;
import com.melvilor.coordconvert.tagProjectParameter;
import com.melvilor.coordconvert.tagRtcmCoordinateSystemParameter;
import com.melvilor.coordconvert.tagVerticalBalancingParameter;
import com.melvilor.coordconvert.tagVerticalTransformParameter;
import com.melvilor.nmeaparse.tagGnssRefStationItem;
import com.melvilor.survey.record.GnssSurveyRecord;
import com.melvilor.setting.coordsystem.CoordSystemLabels;
import com.melvilor.setting.coordsystem.CoordSystemManager2;
import com.melvilor.setting.coordsystem.RomaniaCoordConverter;
import com.melvilor.software.settings.BaseCorrectData;
import java.io.File;
import java.util.Calendar;
import com.melvilor.software.settings.Backsight;
import com.melvilor.survey.record.BaseRecord;
import com.melvilor.survey.record.PointRecord;
import survey.geometry.PolarObservation;
import com.melvilor.survey.stakeout.StakeoutPointType;
import jxl.Workbook;
import jxl.WorkbookSettings;
import jxl.write.Label;
import jxl.write.WritableCellFormat;
import jxl.write.WritableFont;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;
import jxl.write.WriteException;
import com.melvilor.software.settings.BacksightType;
import com.melvilor.survey.record.PointListRecord;
import app.cad.entity.PointEntity;
import jxl.format.Alignment;
import jxl.format.Colour;
import jxl.format.BorderLineStyle;
import jxl.format.Border;
import jxl.format.VerticalAlignment;
import com.melvilor.base.PointType;
import com.melvilor.software.settings.BaseCorrectConfig;
import java.util.TimeZone;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import com.melvilor.base.StorageUtils;
import com.melvilor.base.widget.NavigationMarkerDrawer;
import com.melvilor.project.data.CadDataManager;
import com.melvilor.project.data.StakeoutPointManager;
import com.melvilor.project.format.track.GpxTrack;
import com.melvilor.project.format.track.GpxTrackPoint;
import com.melvilor.project.format.track.GpxTrackSegment;
import com.melvilor.project.format.track.GpxWriter;
import com.melvilor.project.format.track.KmlWriter;
import com.melvilor.software.settings.SystemConfig;
import app.map.ColoredLayer;
import app.map.MapTransform;
import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import com.melvilor.coordconvert.tagXYZCoord;
import com.melvilor.project.CodeLibrary;
import com.melvilor.project.CodeLibraryManager;
import com.melvilor.project.StyledFeature;
import com.melvilor.survey.custom.AttributeCustomRecord;
import com.melvilor.survey.record.SurveyRecord;
import com.melvilor.survey.record.TiltLaserRecord;
import com.melvilor.survey.stakeout.StakeoutElement;
import android.util.Log;
import com.melvilor.base.DebugFileManager;
import java.util.Date;
import app.survey.config.CoordRecord;
import com.melvilor.project.config.PointSurveyConfig;
import com.melvilor.software.settings.DeviceConnectConfig;
import com.melvilor.cloud.FunctionType;
import com.melvilor.setting.coordsystem.SystemType;
import java.util.Collections;
import com.melvilor.base.AppId;
import com.map.shapelib.CDbfWriter;
import app.cad.entity.BoundedEntity;
import app.cad.entity.CadLayer;
import app.cad.entity.Point3D;
import app.cad.entity.PolylineElement2;
import app.gis.layer.GisLayerManager;
import app.shape.writer.ShapeBuilder;
import app.shape.writer.ShapeFileWriter;
import app.shape.writer.ShapePoint;
import java.io.FileInputStream;
import java.io.UnsupportedEncodingException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

// Writes project points out as DXF-style text, binary CRD, observation report,
// point list and XYZ list files.
public class FormatFieldList extends DataFormatManager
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
				fileAccess.writeStringWithCharset(TextUtil.format2("xy=%s,%s,%s\r\n", TextUtil.formatDouble(neh.getEast()), TextUtil.formatDouble(neh.getNorth()), TextUtil.formatDouble(neh.getHeight())), codepage);
				
				fileAccess.writeStringWithCharset("lv=14\r\nco=bylayer\r\nwt=bylayer\r\nft=Tahoma\r\ntx=0.5\r\n", codepage);
				fileAccess.writeStringWithCharset("active txj LT ~textstyle active Tahoma_05_LT\r\n", codepage);
				fileAccess.writeStringWithCharset(TextUtil.format2("place text\r\n %.2f\r\n", neh.getHeight()), codepage);				
				fileAccess.writeStringWithCharset(TextUtil.format2("xy=%s,%s,%s\r\n", TextUtil.formatDouble(neh.getEast()), TextUtil.formatDouble(neh.getNorth()), TextUtil.formatDouble(neh.getHeight())), codepage);
				
				fileAccess.writeStringWithCharset("lv=480\r\nco=6\r\nwt=bylayer\r\nft=Tahoma\r\ntx=0.5\r\n", codepage);
				fileAccess.writeStringWithCharset("active txj LB ~textstyle active Tahoma_05_LB\r\n", codepage);
				fileAccess.writeStringWithCharset(TextUtil.format2("place text\r\n %s\r\n", pointRecord.code), codepage);
				fileAccess.writeStringWithCharset(TextUtil.format2("xy=%s,%s,%s\r\n", TextUtil.formatDouble(neh.getEast()), TextUtil.formatDouble(neh.getNorth()), TextUtil.formatDouble(neh.getHeight())), codepage);
				
				fileAccess.writeStringWithCharset("aa=0.000\r\nas=1\r\nac=pkt\r\nplace cell\r\n", codepage);
				fileAccess.writeStringWithCharset(TextUtil.format2("xy=%s,%s,%s\r\n", TextUtil.formatDouble(neh.getEast()), TextUtil.formatDouble(neh.getNorth()), TextUtil.formatDouble(neh.getHeight())), codepage);
				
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
			tagDateTime	dateTime = NumberParser.parseDateTime(ProjectManager.getInstance().getCreateDateTime());
			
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
				ByteUtils.writeDouble(neh.getNorth(), writeBuffer, offset);
				offset += 8;
				ByteUtils.writeDouble(neh.getEast(), writeBuffer, offset);
				offset += 8;
				ByteUtils.writeDouble(neh.getHeight(), writeBuffer, offset);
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
					AppHelper.getStringById(R.string.label_project_name), ProjectManager.getInstance().getOpenProjectName(),
					AppHelper.getStringById(R.string.label_operator), ProjectManager.getInstance().getOperator());
			byte[]	writeData = sText.getBytes();
			fileAccess.writeBytes(writeData, writeData.length);
			
			sText = TextUtil.format2("%s\r\n", ProjectManager.getInstance().getOpenProjectName());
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
					NumberParser.blhToXyz(blh.getLatitude(), blh.getLongitude(), blh.getHeight(), pX, pY, pZ);
					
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
			UnitType unitType = this.getHeightDatum();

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
				fileAccess.writeStringWithCharset(TextUtil.format2("%s   %.4f  %.4f  %.4f 0 \"%s\" \"\" \"\"\r\n", pointRecord.name, unitType.fromMeters(neh.getEast()), unitType.fromMeters(neh.getNorth()), unitType.fromMeters(neh.getHeight()), pointRecord.code), codepage);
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
			UnitType unitType = this.getHeightDatum();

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
				fileAccess.writeStringWithCharset(TextUtil.format2("%s %s x %s y %s z %s\r\n", pointRecord.name, pointRecord.code, TextUtil.formatDouble(unitType.fromMeters(neh.getNorth())), TextUtil.formatDouble( unitType.fromMeters(neh.getEast())), TextUtil.formatDouble(unitType.fromMeters(neh.getHeight()))), codepage);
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
	 * Builds the point report in strFileName from the records behind arrayRecordListKey. Progress
	 * runs 0 to 30 while records load and from 30 upward while sections are written. Returns false
	 * only when cancelled is seen, and in that case the file is deleted. bExportBaseData adds the
	 * base correction, solution, satellite, base, survey point and undulation sections.
	 */
	private boolean exportReport(ArrayList<Long> arrayRecordListKey, String strFileName, String strFontPath, boolean bExportBaseData)
	{
		ArrayList<PointRecord3>  arrayRecord	= new ArrayList<PointRecord3>();
		int		iPos	= 0;
		int		iLoad	= 0;
		
		for (long key : arrayRecordListKey)
		{
			// A cancel seen while loading returns before the output file is created or opened.
			if (cancelled)
				return false;
			
			iPos++;
			// Loading takes the first 30 steps of progress. With 200 keys, the 100th gives 100 *
			// 30 / 200 = 15. An event is posted only when the integer value changes. An empty key
			// list never enters the loop, so the division never runs.
			int iLoadTemp = iPos * 30 / arrayRecordListKey.size();
			if (iLoad != iLoadTemp)
			{
				iLoad = iLoadTemp;
				SimpleEventPoster.postLevel(iLoad);
			}
			
			// Records keep the order of arrayRecordListKey. Every later section walks this list in
			// the same order.
			arrayRecord.add(getProjectData().getPoint(key));
		}
		
		// 长度单位
		UnitType		heightUnit 		= getHeightDatum();
		
		// 纬度经度单位
		AngleFormat	coordAngleFormat	= getOutputCoordSystem();

		// 方位角单位
		AngleFormat	orientateAngleFormat = getCoordSystem();
    	
    	// The three styles are built once and shared by every write in the report.
    	WritableCellFormat sheetHeader = null;
    	WritableCellFormat sheetSubHeader = null;
    	WritableCellFormat sheetText2 = null;
		// If this block throws, any style not built yet stays null and is still passed to the
		// writes below.
		try
		{
			sheetHeader = new WritableCellFormat(new WritableFont(
					WritableFont.ARIAL,
					10,
					WritableFont.BOLD));
			sheetHeader.setAlignment(Alignment.CENTRE);
			sheetHeader.setBackground(Colour.GRAY_25);
			
			sheetSubHeader = new WritableCellFormat(new WritableFont(
					WritableFont.ARIAL,
					10,
					WritableFont.BOLD));
			sheetSubHeader.setAlignment(Alignment.CENTRE);
			
			sheetText2 = new WritableCellFormat(new WritableFont(
					WritableFont.ARIAL,
					10));
			sheetText2.setAlignment(Alignment.LEFT);
		}
		catch (WriteException e1)
		{
			e1.printStackTrace();
		}
    	
		WritableWorkbook 		workbook = null;
		try 
		{
			WorkbookSettings properties = new WorkbookSettings();
			properties.setEncoding(strFontPath);
			
			File file = new File(strFileName);
			if(!file.exists())
			{
				file.createNewFile();
			}
			// 创建工作簿
			workbook = Workbook.createWorkbook(file);
			
			WritableSheet sheet0 = workbook.createSheet("Report", 0);
			
			// 标题
			int  nRow	= 0;
			int  nColumn = 0;
			sheet0.addCell(new Label(nColumn, nRow, AppHelper.getStringById(R.string.label_info), sheetHeader));
			// The column pair 0 and 1 matches the two-column label/value layout of the info block.
			// Later tables pass wider spans that match their own column counts.
			sheet0.mergeCells(nColumn, nRow, nColumn + 1, nRow);
			nRow++;
			
			// Each label/value pair puts the label in column 0 with nColumn++ and the value in
			// column 1 with nColumn--, which returns nColumn to 0. Every pair must keep the ++ and
			// -- balanced, or all later rows shift one column.
			sheet0.addCell(new Label(nColumn++, nRow, AppHelper.getStringById(R.string.label_project_name), sheetText2));
			sheet0.addCell(new Label(nColumn--, nRow, ProjectManager.getInstance().getOpenProjectName()));
			nRow++;
			sheet0.addCell(new Label(nColumn++, nRow, AppHelper.getStringById(R.string.label_operator), sheetText2));
			sheet0.addCell(new Label(nColumn--, nRow, ProjectManager.getInstance().getOperator()));
			nRow++;
			sheet0.addCell(new Label(nColumn++, nRow, AppHelper.getStringById(R.string.label_report_time), sheetText2));
			sheet0.addCell(new Label(nColumn--, nRow, TextUtil.formatDate("yyyy-MM-dd HH:mm:ss", Calendar.getInstance().getTime())));
			
			nRow++;
			sheet0.addCell(new Label(nColumn++, nRow, AppHelper.getStringById(R.string.string_angle_format), sheetText2));
			sheet0.addCell(new Label(nColumn--, nRow, orientateAngleFormat.getFormatName()));
			
			// The lat/lon format row is written only when the config shows that format, so the row
			// count above the parameter block varies.
			if (AppHelper.getConfig().isLatLonFormatVisible())
			{
				nRow++;
				sheet0.addCell(new Label(nColumn++, nRow, AppHelper.getStringById(R.string.string_latlon_format), sheetText2));
				sheet0.addCell(new Label(nColumn--, nRow, coordAngleFormat.getFormatName()));
			}
			
			nRow++;
			sheet0.addCell(new Label(nColumn++, nRow, AppHelper.getStringById(R.string.string_system_unit), sheetText2));
			sheet0.addCell(new Label(nColumn--, nRow, heightUnit.getSuffix()));
			
			// 空一行
			nRow++;
			nRow++;
			// 当前坐标系参数
			tagCoordinateSystemParameter  currentSystemParam = CoordSystemManager2.getInstance().getCoordinateSystemParameter();
			// With no current coordinate system, the whole parameter block is skipped and the
			// geodetic table follows the blank row.
			if (null != currentSystemParam)
			{
				sheet0.addCell(new Label(nColumn, nRow, AppHelper.getStringById(R.string.title_coordinate_system_parameter), sheetHeader));
				sheet0.mergeCells(nColumn, nRow, nColumn + 1, nRow);
				nRow++;
				
				// 椭球参数
				sheet0.addCell(new Label(nColumn, nRow, AppHelper.getStringById(R.string.title_ellipsoid_param), sheetSubHeader));
				nRow++;
				
				// 坐标系名称
				sheet0.addCell(new Label(nColumn++, nRow, AppHelper.getStringById(R.string.string_coordinate_system_name), sheetText2));
				sheet0.addCell(new Label(nColumn--, nRow, currentSystemParam.getName()));
				nRow++;
				
				//椭球参数
				tagEllipsoidParameter ellipsoidParameter = currentSystemParam.getEllipsoidParameter();
				
				// 参考椭球名称
				sheet0.addCell(new Label(nColumn++, nRow, AppHelper.getStringById(R.string.string_ellipsoid_name), sheetText2));
				sheet0.addCell(new Label(nColumn--, nRow, ellipsoidParameter.getName()));
				nRow++;
				
				// 长半径
				sheet0.addCell(new Label(nColumn++, nRow, AppHelper.getStringById(R.string.string_ellipsoid_axis), sheetText2));
				// The semi-major axis is a length, so it goes through heightUnit with 5 decimals.
				// Inverse flattening below has no unit and is written raw with 10 decimals.
				sheet0.addCell(new Label(nColumn--, nRow, TextUtil.formatDouble(heightUnit.fromMeters(ellipsoidParameter.getSemiMajorAxis()), 5)));
				nRow++;
				
				// 扁率
				sheet0.addCell(new Label(nColumn++, nRow, AppHelper.getStringById(R.string.string_ellipsoid_1_f), sheetText2));
				sheet0.addCell(new Label(nColumn--, nRow, TextUtil.formatDouble(ellipsoidParameter.getInverseFlattening(), 10)));
				nRow++;
				
				// 投影参数
				sheet0.addCell(new Label(nColumn, nRow, AppHelper.getStringById(R.string.title_project_param), sheetSubHeader));
				nRow++;
				
				tagProjectParameter	projectParameter = currentSystemParam.getProjectParameter();
				// 投影类型
				sheet0.addCell(new Label(nColumn++, nRow, AppHelper.getStringById(R.string.string_projection_type), sheetText2));
				sheet0.addCell(new Label(nColumn--, nRow, CoordSystemLabels.getProjectTypeName(projectParameter.getProjectType())));
				nRow++;
				
				// 中央子午线
				String  strDegree1 = coordAngleFormat.formatDirected(projectParameter.getCentralMeridian(), AngleFormat.AXIS_EAST_WEST);
				sheet0.addCell(new Label(nColumn++, nRow, AppHelper.getStringById(R.string.string_projection_central_meridian), sheetText2));
				sheet0.addCell(new Label(nColumn--, nRow, strDegree1));
				nRow++;
				
				// 北向加常数
				sheet0.addCell(new Label(nColumn++, nRow, AppHelper.getStringById(R.string.string_projection_false_northing), sheetText2));
				sheet0.addCell(new Label(nColumn--, nRow, TextUtil.formatDouble(heightUnit.fromMeters(projectParameter.getFalseNorthing()))));
				nRow++;
				
				// 东向加常数
				sheet0.addCell(new Label(nColumn++, nRow, AppHelper.getStringById(R.string.string_projection_false_easting), sheetText2));
				sheet0.addCell(new Label(nColumn--, nRow, TextUtil.formatDouble(heightUnit.fromMeters(projectParameter.getFalseEasting()))));
				nRow++;
				
				// 尺度比
				sheet0.addCell(new Label(nColumn++, nRow, AppHelper.getStringById(R.string.string_projection_scale), sheetText2));
				sheet0.addCell(new Label(nColumn--, nRow, TextUtil.formatDouble(projectParameter.getScale(), 10)));
				nRow++;
				
				// 投影高
				sheet0.addCell(new Label(nColumn++, nRow, AppHelper.getStringById(R.string.string_projection_projection_height), sheetText2));
				sheet0.addCell(new Label(nColumn--, nRow, TextUtil.formatDouble(heightUnit.fromMeters(projectParameter.getProjectionHeight()), 6)));
				nRow++;
				
				// 参考纬度
				String  strDegree2 = coordAngleFormat.formatDirected(projectParameter.getOriginLatitude(), AngleFormat.AXIS_NORTH_SOUTH);
				sheet0.addCell(new Label(nColumn++, nRow, AppHelper.getStringById(R.string.string_projection_reference_latitude), sheetText2));
				sheet0.addCell(new Label(nColumn--, nRow, strDegree2));
				nRow++;
				
				// ITRF
				tagItrfParameter itrfParameter = currentSystemParam.getItrfParameter();
				// The ITRF section appears only when a parameter exists and its type is not
				// TYPE_ITRF_NULL. The velocity rows are added only when velocity is enabled.
				if (null != itrfParameter && itrfParameter.getType() != ItrfType.TYPE_ITRF_NULL)
				{
					sheet0.addCell(new Label(nColumn, nRow, AppHelper.getStringById(R.string.title_itrf_param), sheetSubHeader));
					nRow++;
					
					// ITRF 类型
					String strItrfType = CoordSystemLabels.getItrfTypeName(itrfParameter.getType());
					sheet0.addCell(new Label(nColumn++, nRow, AppHelper.getStringById(R.string.label_itrf_type), sheetText2));
					sheet0.addCell(new Label(nColumn--, nRow, strItrfType));
					nRow++;
					
					// ITRF 历元
					sheet0.addCell(new Label(nColumn++, nRow, AppHelper.getStringById(R.string.label_src_ellipsoid_itrf_eph), sheetText2));
					sheet0.addCell(new Label(nColumn--, nRow, TextUtil.formatDouble(itrfParameter.getEpoch())));
					nRow++;
					
					// ITRF 速度
					if (itrfParameter.isInputVelocity())
					{
						// Vx
						sheet0.addCell(new Label(nColumn++, nRow, "Vx(mm)", sheetText2));
						sheet0.addCell(new Label(nColumn--, nRow, TextUtil.formatDouble(itrfParameter.getVelocityX())));
						nRow++;
						
						// Vy
						sheet0.addCell(new Label(nColumn++, nRow, "Vy(mm)", sheetText2));
						sheet0.addCell(new Label(nColumn--, nRow, TextUtil.formatDouble(itrfParameter.getVelocityY())));
						nRow++;
						
						// Vz
						sheet0.addCell(new Label(nColumn++, nRow, "Vz(mm)", sheetText2));
						sheet0.addCell(new Label(nColumn--, nRow, TextUtil.formatDouble(itrfParameter.getVelocityZ())));
						nRow++;
					}
				}
				
				
				// 基准转换参数
				tagDatumTransformParameter datumTransformParam = currentSystemParam.getDatumParameter();
				// The seven-parameter rows are written only for a datum type other than
				// TYPE_DATUM_NULL.
				if (datumTransformParam.getType() != DatumType.TYPE_DATUM_NULL)
				{
					sheet0.addCell(new Label(nColumn, nRow, AppHelper.getStringById(R.string.title_coord_system_datum_convert), sheetSubHeader));
					nRow++;
					
					// 基准转换类型
					String strDatumType = CoordSystemLabels.getDatumTypeName(datumTransformParam.getType());
					sheet0.addCell(new Label(nColumn++, nRow, AppHelper.getStringById(R.string.string_seven_parameter_mode), sheetText2));
					sheet0.addCell(new Label(nColumn--, nRow, strDatumType));
					nRow++;
					
					// DX
					sheet0.addCell(new Label(nColumn++, nRow, AppHelper.getStringById(R.string.string_seven_parameter_dx), sheetText2));
					sheet0.addCell(new Label(nColumn--, nRow, TextUtil.formatDouble(datumTransformParam.getDx(), 6)));
					nRow++;
					
					// DY
					sheet0.addCell(new Label(nColumn++, nRow, AppHelper.getStringById(R.string.string_seven_parameter_dy), sheetText2));
					sheet0.addCell(new Label(nColumn--, nRow, TextUtil.formatDouble(datumTransformParam.getDy(), 6)));
					nRow++;
					
					// DZ
					sheet0.addCell(new Label(nColumn++, nRow, AppHelper.getStringById(R.string.string_seven_parameter_dz), sheetText2));
					sheet0.addCell(new Label(nColumn--, nRow, TextUtil.formatDouble(datumTransformParam.getDz(), 6)));
					nRow++;
					
					// RX
					sheet0.addCell(new Label(nColumn++, nRow, AppHelper.getStringById(R.string.string_seven_parameter_rx), sheetText2));
					// The rotations are scaled by 3600 before display, so 0.0001 is written as
					// 0.36. The shifts above are written as stored, not converted through
					// heightUnit.
					sheet0.addCell(new Label(nColumn--, nRow, TextUtil.formatDouble(datumTransformParam.getRx() * 3600, 6)));
					nRow++;
					
					// RY
					sheet0.addCell(new Label(nColumn++, nRow, AppHelper.getStringById(R.string.string_seven_parameter_ry), sheetText2));
					sheet0.addCell(new Label(nColumn--, nRow, TextUtil.formatDouble(datumTransformParam.getRy() * 3600, 6)));
					nRow++;
					
					// RZ
					sheet0.addCell(new Label(nColumn++, nRow, AppHelper.getStringById(R.string.string_seven_parameter_rz), sheetText2));
					sheet0.addCell(new Label(nColumn--, nRow, TextUtil.formatDouble(datumTransformParam.getRz() * 3600, 6)));
					nRow++;
					
					// K
					sheet0.addCell(new Label(nColumn++, nRow, AppHelper.getStringById(R.string.string_seven_parameter_k), sheetText2));
					// The scale is multiplied by 1,000,000, so 0.0000025 appears as 2.5.
					sheet0.addCell(new Label(nColumn--, nRow, TextUtil.formatDouble(datumTransformParam.getScale() * 1000000, 10)));
					nRow++;
				}

				// 水平转换
				tagHorizontalTransformParameter horizontalTransformParam = currentSystemParam.getHorizontalParameter();
				if (horizontalTransformParam.getType() != HorizontalTransformType.TYPE_HORIZONTAL_NULL)
				{
					sheet0.addCell(new Label(nColumn, nRow, AppHelper.getStringById(R.string.title_coord_system_horizontal), sheetSubHeader));
					nRow++;

					// 北向平移
					sheet0.addCell(new Label(nColumn++, nRow, AppHelper.getStringById(R.string.string_horizontal_parameter_north), sheetText2));
					sheet0.addCell(new Label(nColumn--, nRow, TextUtil.formatDouble(heightUnit.fromMeters(horizontalTransformParam.getNorthOffset()), 6)));
					nRow++;

					// 东向平移
					sheet0.addCell(new Label(nColumn++, nRow, AppHelper.getStringById(R.string.string_horizontal_parameter_east), sheetText2));
					sheet0.addCell(new Label(nColumn--, nRow, TextUtil.formatDouble(heightUnit.fromMeters(horizontalTransformParam.getEastOffset()), 6)));
					nRow++;

					// 旋转角
					String  strDegreeCA = orientateAngleFormat.formatWithMode(horizontalTransformParam.getRotation());
					sheet0.addCell(new Label(nColumn++, nRow, AppHelper.getStringById(R.string.string_horizontal_parameter_ca), sheetText2));
					sheet0.addCell(new Label(nColumn--, nRow, strDegreeCA));
					nRow++;

					// K
					sheet0.addCell(new Label(nColumn++, nRow, AppHelper.getStringById(R.string.string_horizontal_parameter_k), sheetText2));
					// The horizontal scale keeps 18 decimals, far more than any other value in the
					// report.
					sheet0.addCell(new Label(nColumn--, nRow, TextUtil.formatDouble(horizontalTransformParam.getScale(), 18)));
					nRow++;

					// 旋转中心点坐标
					if (horizontalTransformParam.getType() == HorizontalTransformType.TYPE_HORIZONTAL_TGO)
					{
						sheet0.addCell(new Label(nColumn++, nRow, AppHelper.getStringById(R.string.string_horizontal_parameter_org_north), sheetText2));
						sheet0.addCell(new Label(nColumn--, nRow, TextUtil.formatDouble(heightUnit.fromMeters(horizontalTransformParam.getOriginNorth()), 6)));
						nRow++;

						// Y
						sheet0.addCell(new Label(nColumn++, nRow, AppHelper.getStringById(R.string.string_horizontal_parameter_org_east), sheetText2));
						sheet0.addCell(new Label(nColumn--, nRow, TextUtil.formatDouble(heightUnit.fromMeters(horizontalTransformParam.getOriginEast()), 6)));
						nRow++;
					}
				}
				
				// 垂直转换
				tagVerticalTransformParameter verticalTransformParam = currentSystemParam.getVerticalParameter();
				// Only these four vertical types print polynomial rows. FIX_HEIGHT writes a0
				// alone. PLANE and STRIP add a1, a2 and the origin N0/E0. SURFACE also adds a3 to
				// a5. TGO takes the balancing branch below, and any other type writes nothing
				// here.
				if (verticalTransformParam.getMode() == VerticalTransformType.TYPE_VERTUCAL_FIX_HEIGHT 
					|| verticalTransformParam.getMode() == VerticalTransformType.TYPE_VERTUCAL_PLANE 
					|| verticalTransformParam.getMode() == VerticalTransformType.TYPE_VERTUCAL_STRIP
					|| verticalTransformParam.getMode() == VerticalTransformType.TYPE_VERTUCAL_SURFACE)
				{
					sheet0.addCell(new Label(nColumn, nRow, CoordSystemLabels.getVerticalTypeName(verticalTransformParam.getMode()), sheetSubHeader));
					nRow++;
					
					// 高程拟合多项式参数
					tagHeightFitParameter heightFitParameter = verticalTransformParam.getHeightFit();
					
					// a0
					sheet0.addCell(new Label(nColumn++, nRow, AppHelper.getStringById(R.string.string_height_fitting_parameter_a0), sheetText2));
					// a0 is a height and goes through heightUnit. a1 to a5 are coefficients and
					// are written raw.
					sheet0.addCell(new Label(nColumn--, nRow, TextUtil.formatDouble(heightUnit.fromMeters(heightFitParameter.getA0()), 6)));
					nRow++;
					
					if (verticalTransformParam.getMode() != VerticalTransformType.TYPE_VERTUCAL_FIX_HEIGHT)
					{
						// a1
						sheet0.addCell(new Label(nColumn++, nRow, AppHelper.getStringById(R.string.string_height_fitting_parameter_a1), sheetText2));
						sheet0.addCell(new Label(nColumn--, nRow, TextUtil.formatDouble(heightFitParameter.getA1(), 10)));
						nRow++;
						
						// a2
						sheet0.addCell(new Label(nColumn++, nRow, AppHelper.getStringById(R.string.string_height_fitting_parameter_a2), sheetText2));
						sheet0.addCell(new Label(nColumn--, nRow, TextUtil.formatDouble(heightFitParameter.getA2(), 10)));
						nRow++;
						
						// 曲面拟合
						if (verticalTransformParam.getMode() == VerticalTransformType.TYPE_VERTUCAL_SURFACE)	
						{
							//a3
							sheet0.addCell(new Label(nColumn++, nRow, AppHelper.getStringById(R.string.string_height_fitting_parameter_a3), sheetText2));
							sheet0.addCell(new Label(nColumn--, nRow, TextUtil.formatDouble(heightFitParameter.getA3(), 15)));
							nRow++;
							
							//a4
							sheet0.addCell(new Label(nColumn++, nRow, AppHelper.getStringById(R.string.string_height_fitting_parameter_a4), sheetText2));
							sheet0.addCell(new Label(nColumn--, nRow, TextUtil.formatDouble(heightFitParameter.getA4(), 15)));
							nRow++;
							
							//a5
							sheet0.addCell(new Label(nColumn++, nRow, AppHelper.getStringById(R.string.string_height_fitting_parameter_a5), sheetText2));
							sheet0.addCell(new Label(nColumn--, nRow, TextUtil.formatDouble(heightFitParameter.getA5(), 15)));
							nRow++;
						}
						
						// 基准点X
						sheet0.addCell(new Label(nColumn++, nRow, AppHelper.getStringById(R.string.string_height_fitting_parameter_n0), sheetText2));
						sheet0.addCell(new Label(nColumn--, nRow, TextUtil.formatDouble(heightUnit.fromMeters(heightFitParameter.getOriginNorth()), 6)));
						nRow++;
						
						// 基准点Y
						sheet0.addCell(new Label(nColumn++, nRow, AppHelper.getStringById(R.string.string_height_fitting_parameter_e0), sheetText2));
						sheet0.addCell(new Label(nColumn--, nRow, TextUtil.formatDouble(heightUnit.fromMeters(heightFitParameter.getOriginEast()), 6)));
						nRow++;
					}
				}
				else if (verticalTransformParam.getMode() == VerticalTransformType.TYPE_VERTUCAL_TGO)
				{
					// 垂直平差
					sheet0.addCell(new Label(nColumn, nRow, AppHelper.getStringById(R.string.title_vertical_param), sheetSubHeader));
					
					tagVerticalBalancingParameter balancingParam = verticalTransformParam.getVerBalancing();
					nRow++;

					// dh
					sheet0.addCell(new Label(nColumn++, nRow, AppHelper.getStringById(R.string.string_vertical_parameter_dh), sheetText2));
					sheet0.addCell(new Label(nColumn--, nRow, TextUtil.formatDouble(heightUnit.fromMeters(balancingParam.getDh()), 6)));
					nRow++;

					// 北向倾斜
					sheet0.addCell(new Label(nColumn++, nRow, AppHelper.getStringById(R.string.string_vertical_parameter_north_slope), sheetText2));
					// The slopes are multiplied by 1,000,000, so 0.000003 is written as 3.
					sheet0.addCell(new Label(nColumn--, nRow, TextUtil.formatDouble(balancingParam.getNorthSlope() * 1000000, 6)));
					nRow++;

					// 东向倾斜
					sheet0.addCell(new Label(nColumn++, nRow, AppHelper.getStringById(R.string.string_vertical_parameter_east_slope), sheetText2));
					sheet0.addCell(new Label(nColumn--, nRow, TextUtil.formatDouble(balancingParam.getEastSlope() * 1000000, 6)));
					nRow++;

					// X
					sheet0.addCell(new Label(nColumn++, nRow, AppHelper.getStringById(R.string.string_horizontal_parameter_org_north), sheetText2));
					sheet0.addCell(new Label(nColumn--, nRow, TextUtil.formatDouble(heightUnit.fromMeters(balancingParam.getOriginNorth()), 6)));
					nRow++;

					// Y
					sheet0.addCell(new Label(nColumn++, nRow, AppHelper.getStringById(R.string.string_horizontal_parameter_org_east), sheetText2));
					sheet0.addCell(new Label(nColumn--, nRow, TextUtil.formatDouble(heightUnit.fromMeters(balancingParam.getOriginEast()), 6)));
					nRow++;
				}
				
				// 高程参数
				String strGeoHeightModelFileName = verticalTransformParam.getGeoidFile();
				// Only the text after the last '/' is kept: "/data/g.gsb" becomes "g.gsb". A name
				// with no slash is kept whole. A slash at index 0 is not past 0, so "/g.gsb" keeps
				// its slash.
				if (strGeoHeightModelFileName.lastIndexOf('/') > 0)
				{
					strGeoHeightModelFileName = strGeoHeightModelFileName.substring(strGeoHeightModelFileName.lastIndexOf('/') + 1);
				}
				
				// When the projection mode is 1, the name is blanked, so the geoid section below
				// is skipped.
				if (currentSystemParam.getProjectParameter().getGridFileMode() == 1)
				{
					strGeoHeightModelFileName = "";
				}
				
				if (strGeoHeightModelFileName.length() > 0)
				{
					sheet0.addCell(new Label(nColumn, nRow, AppHelper.getStringById(R.string.title_geoid_file), sheetSubHeader));
					nRow++;

					sheet0.addCell(new Label(nColumn++, nRow, AppHelper.getStringById(R.string.label_file), sheetText2));
					sheet0.addCell(new Label(nColumn--, nRow, strGeoHeightModelFileName));
					nRow++;
				}
								
				// 格网文件
				String strGridFileName = horizontalTransformParam.getGridFile();
				if (strGridFileName.lastIndexOf('/') > 0)
				{
					strGridFileName = strGridFileName.substring(strGridFileName.lastIndexOf('/') + 1);
				}
				
				// The same mode-1 rule blanks the grid file name and skips its section.
				if (currentSystemParam.getProjectParameter().getGridFileMode() == 1)
				{
					strGridFileName = "";
				}
				
				if (strGridFileName.length() > 0)
				{
					sheet0.addCell(new Label(nColumn, nRow, AppHelper.getStringById(R.string.title_grid_file), sheetSubHeader));
					nRow++;
					
					sheet0.addCell(new Label(nColumn++, nRow, AppHelper.getStringById(R.string.label_file), sheetText2));
					sheet0.addCell(new Label(nColumn--, nRow, strGridFileName));
					nRow++;
				}
				
				tagCorrectParameter correctParameter = currentSystemParam.getCorrectParameter();
				// The correction rows are written only when the correction is enabled. Every value
				// is a length and goes through heightUnit.
				if (correctParameter.isValid())
				{
					sheet0.addCell(new Label(nColumn, nRow, AppHelper.getStringById(R.string.title_correct_param), sheetSubHeader));
					nRow++;
	
					// 北向平移
					sheet0.addCell(new Label(nColumn++, nRow, AppHelper.getStringById(R.string.string_correct_parameter_north), sheetText2));
					sheet0.addCell(new Label(nColumn--, nRow, TextUtil.formatDouble(heightUnit.fromMeters(correctParameter.getNorth()), 6)));
					nRow++;
	
					// 东向平移
					sheet0.addCell(new Label(nColumn++, nRow, AppHelper.getStringById(R.string.string_correct_parameter_east), sheetText2));
					sheet0.addCell(new Label(nColumn--, nRow, TextUtil.formatDouble(heightUnit.fromMeters(correctParameter.getEast()), 6)));
					nRow++;
	
					// 垂直平移
					sheet0.addCell(new Label(nColumn++, nRow, AppHelper.getStringById(R.string.string_correct_parameter_height), sheetText2));
					sheet0.addCell(new Label(nColumn--, nRow, TextUtil.formatDouble(heightUnit.fromMeters(correctParameter.getHeight()), 6)));
					nRow++;
				}

			}
			
			// This section and the ones after it are written whether or not a coordinate system
			// exists. They start at column 0 because nColumn is back at 0 after the last pair.
			nRow++;
			// 大地坐标
			sheet0.addCell(new Label(nColumn, nRow, AppHelper.getStringById(R.string.label_coord_type_org_geodetic), sheetHeader));
			sheet0.mergeCells(nColumn, nRow, nColumn + 3, nRow);
			nRow++;
			// 点名
			sheet0.addCell(new Label(nColumn, nRow, AppHelper.getStringById(R.string.label_point_detail_name), sheetSubHeader));
			
			// 大地纬度
			sheet0.addCell(new Label(nColumn + 1, nRow, AppHelper.getStringById(R.string.label_point_detail_latitude), sheetSubHeader));
			
			// 大地经度
			sheet0.addCell(new Label(nColumn + 2, nRow, AppHelper.getStringById(R.string.label_point_detail_longitude), sheetSubHeader));
			
			// 大地高度
			sheet0.addCell(new Label(nColumn + 3, nRow, AppHelper.getStringById(R.string.label_point_detail_altitude), sheetSubHeader));
			
			// Data rows start right under the header. A skipped record does not advance
			// nRow_BLHData, so skips leave no blank rows.
			int  nRow_BLHData = nRow + 1;	
			int	 nPointNumBLH = 0;

			// The second phase budgets 5 passes per record, or 11 with base data. For example, 10
			// records with base data give 110, and step 55 gives 55 * 70 / 110 + 30 = 65.
			// nPointNumBLH is shared by every later loop, so the sections must keep their order.
			int   nTotalPointNum = arrayRecord.size() * 5;
			if (bExportBaseData)
			{
				nTotalPointNum += arrayRecord.size() * 6;
			}

			// A cancel stops each loop early. The partial output is still finished below and then
			// deleted at the end.
			for (int i = 0; i < arrayRecord.size() && !cancelled; i++)
			{
				nPointNumBLH++;
				// The step is counted before the skip test, so skipped records still move progress
				// forward.
				int iLoadTemp = nPointNumBLH * 70 / (nTotalPointNum) + 30;
				if (iLoad != iLoadTemp)
				{
					iLoad = iLoadTemp;
					SimpleEventPoster.postLevel(iLoad);
				}

				PointRecord3 pointRecord = arrayRecord.get(i);
				// A record with no survey, input or calculated data has nothing to place and is
				// left out of this table and the grid table.
				if (pointRecord.surveyRecord == null && pointRecord.plainRecord == null && pointRecord.offsetRecord == null)
					continue;

				tagBLHCoord  blhCoord = pointRecord.getCoord();

				// 点名、纬度、经度、大地高
				nColumn = 0;
				sheet0.addCell(new Label(nColumn++, nRow_BLHData, pointRecord.name, sheetText2));
				sheet0.addCell(new Label(nColumn++, nRow_BLHData, coordAngleFormat.formatDirected(blhCoord.getLatitude(), AngleFormat.AXIS_NORTH_SOUTH), sheetText2));
				sheet0.addCell(new Label(nColumn++, nRow_BLHData, coordAngleFormat.formatDirected(blhCoord.getLongitude(), AngleFormat.AXIS_EAST_WEST), sheetText2));
				sheet0.addCell(new Label(nColumn, nRow_BLHData, TextUtil.formatDouble(heightUnit.fromMeters(blhCoord.getHeight()), 4), sheetText2));
				nRow_BLHData++;
			}
			nRow = nRow_BLHData;
			nColumn = 0;
			
			nRow++;
			// 地图坐标
			sheet0.addCell(new Label(nColumn, nRow, AppHelper.getStringById(R.string.label_coord_type_local), sheetHeader));
			sheet0.mergeCells(nColumn, nRow, nColumn + 3, nRow);
			nRow++;
			// 点名
			sheet0.addCell(new Label(nColumn, nRow, AppHelper.getStringById(R.string.label_point_detail_name), sheetSubHeader));
			
			// 北向 N
			sheet0.addCell(new Label(nColumn + 1, nRow, AppHelper.getStringById(R.string.label_point_detail_north), sheetSubHeader));
			
			//  东向 E
			sheet0.addCell(new Label(nColumn + 2, nRow, AppHelper.getStringById(R.string.label_point_detail_east), sheetSubHeader));
			
			// 高程 Z
			sheet0.addCell(new Label(nColumn + 3, nRow, AppHelper.getStringById(R.string.label_point_detail_elevation), sheetSubHeader));

			int  nRow_NEhData = nRow + 1;
			for (int i = 0; i < arrayRecord.size() && !cancelled; i++)
			{
				nPointNumBLH++;
				int iLoadTemp = nPointNumBLH * 70 / (nTotalPointNum) + 30;
				if (iLoad != iLoadTemp)
				{
					iLoad = iLoadTemp;
					SimpleEventPoster.postLevel(iLoad);
				}

				PointRecord3 pointRecord = arrayRecord.get(i);
				if (pointRecord.surveyRecord == null && pointRecord.plainRecord == null && pointRecord.offsetRecord == null)
					continue;

				tagNEhCoord  nehCoord = pointRecord.getNehCoord();

				nColumn = 0;
				sheet0.addCell(new Label(nColumn++, nRow_NEhData, pointRecord.name, sheetText2));
				// Grid coordinates use formatFixed with 4 decimals, while the geodetic height
				// above uses formatDouble.
				sheet0.addCell(new Label(nColumn++, nRow_NEhData, TextUtil.formatFixed(heightUnit.fromMeters(nehCoord.getNorth()), 4, false), sheetText2));
				sheet0.addCell(new Label(nColumn++, nRow_NEhData, TextUtil.formatFixed(heightUnit.fromMeters(nehCoord.getEast()), 4, false), sheetText2));
				sheet0.addCell(new Label(nColumn, nRow_NEhData, TextUtil.formatFixed(heightUnit.fromMeters(nehCoord.getHeight()), 4, false), sheetText2));
				nRow_NEhData++;
			}
			nRow = nRow_NEhData;
			nColumn = 0;

			//-----  基线分量 ------------------------------------
			nRow++;
			sheet0.addCell(new Label(nColumn, nRow, AppHelper.getStringById(R.string.label_baseline_component), sheetHeader));
			sheet0.mergeCells(nColumn, nRow, nColumn + 3, nRow);
			nRow++;
			// 点名
			sheet0.addCell(new Label(nColumn, nRow, AppHelper.getStringById(R.string.label_point_detail_name), sheetSubHeader));

			sheet0.addCell(new Label(nColumn + 1, nRow, "dX", sheetSubHeader));
			sheet0.addCell(new Label(nColumn + 2, nRow, "dY", sheetSubHeader));
			sheet0.addCell(new Label(nColumn + 3, nRow, "dZ", sheetSubHeader));
			int  nRow_DxyzData = nRow + 1;
			for (int i = 0; i < arrayRecord.size() && !cancelled; i++)
			{
				nPointNumBLH++;
				int iLoadTemp = nPointNumBLH * 70 / (nTotalPointNum) + 30;
				if (iLoad != iLoadTemp)
				{
					iLoad = iLoadTemp;
					SimpleEventPoster.postLevel(iLoad);
				}

				PointRecord3 pointRecord = arrayRecord.get(i);
				GnssSurveyRecord  gnssSurveyRecord = pointRecord.getSurveyData();
				// A baseline needs both a GNSS record and its reference station. If either is
				// missing, no row is written for that record.
				if (gnssSurveyRecord == null)
					continue;

				tagBLHCoord  coordinateSystemRecord_Blh = pointRecord.getCoord();
				tagGnssRefStationItem refStationItem = gnssSurveyRecord.getRefStation();
				if (refStationItem == null)
					continue;

				nColumn = 0;
				sheet0.addCell(new Label(nColumn++, nRow_DxyzData, pointRecord.name, sheetText2));

				// One-element arrays receive the three outputs of each blhToXyz call.
				double[]  pXYZ = new double[1];
				double[]  pXYZ2 = new double[1];
				double[]  pXYZ3 = new double[1];
				double[]  pXYZ4 = new double[1];
				double[]  pXYZ5 = new double[1];
				double[]  pXYZ6 = new double[1];

				NumberParser.blhToXyz(coordinateSystemRecord_Blh.getLatitude(), coordinateSystemRecord_Blh.getLongitude(), coordinateSystemRecord_Blh.getHeight(), pXYZ, pXYZ2, pXYZ3);
				NumberParser.blhToXyz(refStationItem.getLatitude(), refStationItem.getLongitude(), refStationItem.getAltitude(), pXYZ4, pXYZ5, pXYZ6);

				// Each component is the point minus the reference station, in heightUnit with 4
				// decimals.
				sheet0.addCell(new Label(nColumn++, nRow_DxyzData, TextUtil.formatDouble(heightUnit.fromMeters(pXYZ[0] - pXYZ4[0]), 4), sheetText2));
				sheet0.addCell(new Label(nColumn++, nRow_DxyzData, TextUtil.formatDouble(heightUnit.fromMeters(pXYZ2[0] - pXYZ5[0]), 4), sheetText2));
				sheet0.addCell(new Label(nColumn, nRow_DxyzData, TextUtil.formatDouble(heightUnit.fromMeters(pXYZ3[0] - pXYZ6[0]), 4), sheetText2));
				nRow_DxyzData++;
			}

			nRow = nRow_DxyzData;
			nColumn = 0;
			//-----  解算精度 ------------------------------------
			nRow++;
			sheet0.addCell(new Label(nColumn, nRow, AppHelper.getStringById(R.string.label_coordinate_precision), sheetHeader));
			// The precision header is followed directly by the next section's blank row, with no
			// data rows of its own.
			sheet0.mergeCells(nColumn, nRow, nColumn + 3, nRow);
			nRow++;


			// ---- 基站校正
			if (bExportBaseData)
			{
				//基站校正
				nRow++;
				sheet0.addCell(new Label(nColumn, nRow, AppHelper.getStringById(R.string.label_base_correction), sheetHeader));
				sheet0.mergeCells(nColumn, nRow, nColumn + 3, nRow);
				nRow++;

				// 点名
				sheet0.addCell(new Label(nColumn, nRow, AppHelper.getStringById(R.string.label_point_detail_name), sheetSubHeader));
				sheet0.addCell(new Label(nColumn + 1, nRow, AppHelper.getStringById(R.string.label_point_detail_correction_lat), sheetSubHeader));
				sheet0.addCell(new Label(nColumn + 2, nRow, AppHelper.getStringById(R.string.label_point_detail_correction_lon), sheetSubHeader));
				sheet0.addCell(new Label(nColumn + 3, nRow, AppHelper.getStringById(R.string.label_point_detail_correction_alt), sheetSubHeader));

				// Base correction rows appear only for GNSS records that carry BaseCorrectData.
				int  nRow_BaseCorrection = nRow + 1;
				for (int i = 0; i < arrayRecord.size() && !cancelled; i++)
				{
					nPointNumBLH++;
					int iLoadTemp = nPointNumBLH * 70 / (nTotalPointNum) + 30;
					if (iLoad != iLoadTemp)
					{
						iLoad = iLoadTemp;
						SimpleEventPoster.postLevel(iLoad);
					}

					PointRecord3 pointRecord = arrayRecord.get(i);
					GnssSurveyRecord  gnssSurveyRecord = pointRecord.getSurveyData();
					if (gnssSurveyRecord == null)
						continue;

					BaseCorrectData  baseCorrectData = gnssSurveyRecord.getAntenna();
					if (baseCorrectData == null)
						continue;

					tagNEhCoord  nehCoord = baseCorrectData.getCorrection();
					nColumn = 0;
					sheet0.addCell(new Label(nColumn++, nRow_BaseCorrection, pointRecord.name, sheetText2));
					sheet0.addCell(new Label(nColumn++, nRow_BaseCorrection, TextUtil.formatDouble(heightUnit.fromMeters(nehCoord.getNorth())), sheetText2));
					sheet0.addCell(new Label(nColumn++, nRow_BaseCorrection, TextUtil.formatDouble(heightUnit.fromMeters(nehCoord.getEast())), sheetText2));
					sheet0.addCell(new Label(nColumn, nRow_BaseCorrection, TextUtil.formatDouble(heightUnit.fromMeters(nehCoord.getHeight())), sheetText2));
					nRow_BaseCorrection++;
				}

				nRow = nRow_BaseCorrection;
				nColumn = 0;

				// 解算状态
				nRow++;
				sheet0.addCell(new Label(nColumn, nRow, AppHelper.getStringById(R.string.label_solution_content), sheetHeader));
				sheet0.mergeCells(nColumn, nRow, nColumn + 5, nRow);
				nRow++;

				// 点名
				int nColumn2 = nColumn;
				sheet0.addCell(new Label(nColumn2, nRow, AppHelper.getStringById(R.string.label_point_detail_name), sheetSubHeader));
				sheet0.addCell(new Label(nColumn2 + 1, nRow, AppHelper.getStringById(R.string.label_point_detail_hrms), sheetSubHeader));
				sheet0.addCell(new Label(nColumn2 + 2, nRow, AppHelper.getStringById(R.string.label_point_detail_vrms), sheetSubHeader));
				sheet0.addCell(new Label(nColumn2 + 3, nRow, AppHelper.getStringById(R.string.label_point_detail_solution_state), sheetSubHeader));
				sheet0.addCell(new Label(nColumn2 + 4, nRow, AppHelper.getStringById(R.string.label_point_detail_storage_mode), sheetSubHeader));
				sheet0.addCell(new Label(nColumn2 + 5, nRow, AppHelper.getStringById(R.string.label_point_detail_diff_delay), sheetSubHeader));

				// This table and the next two advance nRow directly instead of through a separate
				// counter, with the same result.
				nRow++;
				for (int i = 0; i < arrayRecord.size() && !cancelled; i++)
				{
					nPointNumBLH++;
					int iLoadTemp = nPointNumBLH * 70 / (nTotalPointNum) + 30;
					if (iLoad != iLoadTemp)
					{
						iLoad = iLoadTemp;
						SimpleEventPoster.postLevel(iLoad);
					}

					PointRecord3 pointRecord = arrayRecord.get(i);
					// getGnssRecord is assigned to a CoordSystemRecord here and to a
					// GnssSurveyRecord elsewhere, so both types accept its result.
					CoordSystemRecord  coordinateSystemRecord_Blh = pointRecord.getSurveyData();
					if (coordinateSystemRecord_Blh == null)
						continue;

					nColumn = nColumn2;
					sheet0.addCell(new Label(nColumn++, nRow, pointRecord.name, sheetText2));
					sheet0.addCell(new Label(nColumn++, nRow, TextUtil.formatDouble(coordinateSystemRecord_Blh.getHrms()), sheetText2));
					sheet0.addCell(new Label(nColumn++, nRow, TextUtil.formatDouble(coordinateSystemRecord_Blh.getVrms()), sheetText2));
					sheet0.addCell(new Label(nColumn++, nRow, coordinateSystemRecord_Blh.getSolutionDescription(), sheetText2));
					sheet0.addCell(new Label(nColumn++, nRow, pointRecord.getPointType().getLabel(), sheetText2));
					// The differential age is rounded up, so 1.2 is written as 2.
					sheet0.addCell(new Label(nColumn, nRow, TextUtil.formatDoubleAuto(Math.ceil(coordinateSystemRecord_Blh.getAgeOfDiff()), true), sheetText2));

					nRow++;
				}

				// 卫星信息
				nRow++;
				sheet0.addCell(new Label(nColumn2, nRow, AppHelper.getStringById(R.string.label_satellite_information), sheetHeader));
				sheet0.mergeCells(nColumn2, nRow, nColumn2 + 3, nRow);
				nRow++;

				// 点名
				sheet0.addCell(new Label(nColumn2, nRow, AppHelper.getStringById(R.string.label_point_detail_name), sheetSubHeader));
				sheet0.addCell(new Label(nColumn2 + 1, nRow, AppHelper.getStringById(R.string.label_point_detail_solution_sate_num), sheetSubHeader));
				sheet0.addCell(new Label(nColumn2 + 2, nRow, AppHelper.getStringById(R.string.label_point_detail_tracked_sate_num), sheetSubHeader));
				sheet0.addCell(new Label(nColumn2 + 3, nRow, AppHelper.getStringById(R.string.label_point_detail_pdop), sheetSubHeader));

				nRow++;
				for (int i = 0; i < arrayRecord.size() && !cancelled; i++)
				{
					nPointNumBLH++;
					int iLoadTemp = nPointNumBLH * 70 / (nTotalPointNum) + 30;
					if (iLoad != iLoadTemp)
					{
						iLoad = iLoadTemp;
						SimpleEventPoster.postLevel(iLoad);
					}

					PointRecord3 pointRecord3 = arrayRecord.get(i);
					CoordSystemRecord  coordinateSystemRecord_Blh = pointRecord3.getSurveyData();
					if (coordinateSystemRecord_Blh == null)
						continue;

					nColumn = nColumn2;
					sheet0.addCell(new Label(nColumn++, nRow, pointRecord3.name, sheetText2));
					sheet0.addCell(new Label(nColumn++, nRow, TextUtil.formatInt(coordinateSystemRecord_Blh.getGgaSatInLock()), sheetText2));
					sheet0.addCell(new Label(nColumn++, nRow, TextUtil.formatInt(coordinateSystemRecord_Blh.getGgaSatInView()), sheetText2));
					sheet0.addCell(new Label(nColumn, nRow, TextUtil.formatDouble(coordinateSystemRecord_Blh.getPdop()), sheetText2));

					nRow++;
				}

				// 基站信息
				nRow++;
				sheet0.addCell(new Label(nColumn2, nRow, AppHelper.getStringById(R.string.string_base_information), sheetHeader));
				sheet0.mergeCells(nColumn2, nRow, nColumn2 + 4, nRow);
				nRow++;

				sheet0.addCell(new Label(nColumn2, nRow, AppHelper.getStringById(R.string.string_base_id_show), sheetSubHeader));
				sheet0.addCell(new Label(nColumn2 + 1, nRow, AppHelper.getStringById(R.string.label_point_detail_latitude), sheetSubHeader));
				sheet0.addCell(new Label(nColumn2 + 2, nRow, AppHelper.getStringById(R.string.label_point_detail_longitude), sheetSubHeader));
				sheet0.addCell(new Label(nColumn2 + 3, nRow, AppHelper.getStringById(R.string.label_point_detail_altitude), sheetSubHeader));
				sheet0.addCell(new Label(nColumn2 + 4, nRow, AppHelper.getStringById(R.string.label_point_detail_name), sheetSubHeader));
				sheet0.addCell(new Label(nColumn2 + 5, nRow, AppHelper.getStringById(R.string.string_display_bar_distance_to_base), sheetSubHeader));

				nRow++;
				for (int i = 0; i < arrayRecord.size() && !cancelled; i++)
				{
					nPointNumBLH++;
					int iLoadTemp = nPointNumBLH * 70 / (nTotalPointNum) + 30;
					if (iLoad != iLoadTemp)
					{
						iLoad = iLoadTemp;
						SimpleEventPoster.postLevel(iLoad);
					}

					PointRecord3 pointRecord3 = arrayRecord.get(i);
					GnssSurveyRecord  gnssSurveyRecord = pointRecord3.getSurveyData();
					if (gnssSurveyRecord == null)
						continue;

					tagGnssRefStationItem refStationItem = gnssSurveyRecord.getRefStation();
					if (refStationItem == null)
						continue;

					nColumn = nColumn2;
					// The base id is written without sheetText2, unlike the other cells in the
					// row.
					sheet0.addCell(new Label(nColumn++, nRow, refStationItem.getBaseId()));
					sheet0.addCell(new Label(nColumn++, nRow, coordAngleFormat.formatDirected(refStationItem.getLatitude(), AngleFormat.AXIS_NORTH_SOUTH), sheetText2));
					sheet0.addCell(new Label(nColumn++, nRow, coordAngleFormat.formatDirected(refStationItem.getLongitude(), AngleFormat.AXIS_EAST_WEST), sheetText2));
					sheet0.addCell(new Label(nColumn++, nRow, TextUtil.formatDouble(heightUnit.fromMeters(refStationItem.getAltitude()), 4), sheetText2));
					sheet0.addCell(new Label(nColumn++, nRow, pointRecord3.name, sheetText2));
					sheet0.addCell(new Label(nColumn, nRow, TextUtil.formatDouble(heightUnit.fromMeters(gnssSurveyRecord.getRefStationDistance()), 4), sheetText2));

					nRow++;
				}

				// 测点信息
				nRow++;
				sheet0.addCell(new Label(nColumn2, nRow, AppHelper.getStringById(R.string.label_survey_point_information), sheetHeader));
				sheet0.mergeCells(nColumn2, nRow, nColumn2 + 4, nRow);
				nRow++;

				sheet0.addCell(new Label(nColumn2, nRow, AppHelper.getStringById(R.string.label_point_detail_name), sheetSubHeader));
				sheet0.addCell(new Label(nColumn2 + 1, nRow, AppHelper.getStringById(R.string.label_point_detail_localTime), sheetSubHeader));
				sheet0.addCell(new Label(nColumn2 + 2, nRow, AppHelper.getStringById(R.string.label_point_detail_measuring_type), sheetSubHeader));
				sheet0.addCell(new Label(nColumn2 + 3, nRow, AppHelper.getStringById(R.string.label_point_detail_measuring_height), sheetSubHeader));
				sheet0.addCell(new Label(nColumn2 + 4, nRow, AppHelper.getStringById(R.string.label_point_detail_antenna_phase_center), sheetSubHeader));

				int  nRow_PointInfo = nRow + 1;
				for (int i = 0; i < arrayRecord.size() && !cancelled; i++)
				{
					nPointNumBLH++;
					int iLoadTemp = nPointNumBLH * 70 / (nTotalPointNum) + 30;
					if (iLoad != iLoadTemp)
					{
						iLoad = iLoadTemp;
						SimpleEventPoster.postLevel(iLoad);
					}

					PointRecord3 pointRecord3 = arrayRecord.get(i);
					CoordSystemRecord  coordinateSystemRecord = pointRecord3.getSurveyData();
					if (coordinateSystemRecord == null)
						continue;

					nColumn = nColumn2;
					sheet0.addCell(new Label(nColumn++, nRow_PointInfo, pointRecord3.name, sheetText2));
					sheet0.addCell(new Label(nColumn++, nRow_PointInfo, coordinateSystemRecord.getLocalDateTime().toString(), sheetText2));
					sheet0.addCell(new Label(nColumn++, nRow_PointInfo, coordinateSystemRecord.getProjectionType().getLabel(), sheetText2));
					sheet0.addCell(new Label(nColumn++, nRow_PointInfo, TextUtil.formatDouble(heightUnit.fromMeters(coordinateSystemRecord.getGeoidHeight())), sheetText2));
					sheet0.addCell(new Label(nColumn, nRow_PointInfo, TextUtil.formatDouble(heightUnit.fromMeters(coordinateSystemRecord.getPhaseHeight())), sheetText2));

					nRow_PointInfo++;
				}
				nRow = nRow_PointInfo;
				nColumn = 0;
			}

			// 尺度因子
			nRow++;
			sheet0.addCell(new Label(nColumn, nRow, AppHelper.getStringById(R.string.label_scale_correction_factor), sheetHeader));
			sheet0.mergeCells(nColumn, nRow, nColumn + 1, nRow);
			nRow++;
			// 点名
			sheet0.addCell(new Label(nColumn, nRow, AppHelper.getStringById(R.string.label_point_detail_name), sheetSubHeader));

			// 尺度因子
			sheet0.addCell(new Label(nColumn + 1, nRow, AppHelper.getStringById(R.string.label_point_detail_scale_factor), sheetSubHeader));

			int nRowScale = nRow + 1;
			// The converters are created lazily, at most once each, and reused across records.
			CCoordinateConvert  coordinateConvert = null;
			RomaniaCoordConverter  coordinateConvert_Romania = null;

			CRtcm31Convert rtcm31Convert = null;
			for (int i = 0; i < arrayRecord.size() && !cancelled; i++)
			{
				nPointNumBLH++;
				int iLoadTemp = nPointNumBLH * 70 / (nTotalPointNum) + 30;
				if (iLoad != iLoadTemp)
				{
					iLoad = iLoadTemp;
					SimpleEventPoster.postLevel(iLoad);
				}

				PointRecord3 pointRecord = arrayRecord.get(i);
				CoordSystemRecord  coordinateSystemRecord_Blh = pointRecord.getSurveyData();
				if (coordinateSystemRecord_Blh == null)
					continue;

				nColumn = 0;
				sheet0.addCell(new Label(nColumn++, nRowScale, pointRecord.name, sheetText2));

				tagBLHCoord  blh = pointRecord.getCoord();

				// Each record carries its own coordinate system, so the parameters are set again
				// for every record before its scale factor is read. RTCM parameters take
				// precedence over the stored coordinate system.
				tagRtcmCoordinateSystemParameter rtcmCoordSystemParam = coordinateSystemRecord_Blh.getRtcmCoordSystemParameter();
				if (rtcmCoordSystemParam != null)
				{
					if (rtcm31Convert == null)
					{
						rtcm31Convert = new CRtcm31Convert();
					}

					rtcm31Convert.setParameter(rtcmCoordSystemParam);
					double fscalefactor = rtcm31Convert.getScaleFactor(blh.getLatitude(), blh.getLongitude(), blh.getHeight());
					sheet0.addCell(new Label(nColumn++, nRowScale, TextUtil.formatDouble(fscalefactor, 10), sheetText2));
				}
				else
				{
					tagCoordinateSystemParameter  currentCoordSystemParam = coordinateSystemRecord_Blh.getLocalCoordSystemParameter();
					if (null != currentCoordSystemParam)
					{
						ProjectType projectType = currentCoordSystemParam.getProjectParameter().getProjectType();

						// Romania_70 and Romania_30 use RomaniaCoordConverter, initialised from
						// the extra projection parameters and the geoid file name. Every other
						// projection uses CCoordinateConvert.
						if (projectType == ProjectType.ProjectType_Romania_70 || projectType == ProjectType.ProjectType_Romania_30)
						{
							if (null == coordinateConvert_Romania)
							{
								coordinateConvert_Romania = new RomaniaCoordConverter();
							}

							coordinateConvert_Romania.setProjection(projectType, currentCoordSystemParam.getProjectParameter().getTransDatRoVersion(), currentCoordSystemParam.getVerticalParameter().getGeoidFile());

							double fscalefactor = coordinateConvert_Romania.pointScaleFactor(blh.getLatitude(), blh.getLongitude(), blh.getHeight());
							sheet0.addCell(new Label(nColumn++, nRowScale, TextUtil.formatDouble(fscalefactor, 10), sheetText2));
						}
						else
						{
							if (null == coordinateConvert)
							{
								coordinateConvert = new CCoordinateConvert();
							}

							coordinateConvert.setCoordinateSystemParameter(currentCoordSystemParam);

							double fscalefactor = coordinateConvert.getScaleFactor(blh.getLatitude(), blh.getLongitude(), blh.getHeight());
							sheet0.addCell(new Label(nColumn++, nRowScale, TextUtil.formatDouble(fscalefactor, 10), sheetText2));
						}
					}
				}
				// When a record has neither RTCM nor stored parameters, only its name is written,
				// and the row still advances.
				nRowScale++;
			}
			nRow = nRowScale;
			nColumn = 0;


			// 高程异常
			if (bExportBaseData)
			{
				// This pre-scan decides whether the undulation section appears at all. It neither
				// checks cancelled nor advances progress.
				boolean  bExistDeltaHeightOfEllipsoid = false;
				for (int i = 0; i < arrayRecord.size(); i++)
				{
					PointRecord3 pointRecord = arrayRecord.get(i);
					GnssSurveyRecord  gnssSurveyRecord = pointRecord.getSurveyData();
					if (gnssSurveyRecord == null)
					{
						continue;
					}

					if (gnssSurveyRecord.getBaseCoord() != null)
					{
						bExistDeltaHeightOfEllipsoid = true;
						break;
					}
				}

				if (bExistDeltaHeightOfEllipsoid)
				{
					nRow++;
					sheet0.addCell(new Label(nColumn, nRow, AppHelper.getStringById(R.string.label_earth_undulation), sheetHeader));
					sheet0.mergeCells(nColumn, nRow, nColumn + 1, nRow);
					nRow++;
					// 点名
					sheet0.addCell(new Label(nColumn, nRow, AppHelper.getStringById(R.string.label_point_detail_name), sheetSubHeader));

					// 高程异常
					sheet0.addCell(new Label(nColumn + 1, nRow, AppHelper.getStringById(R.string.label_earth_undulation), sheetSubHeader));

					// 写入高程异常
					int  nRowHeightOfEllipsoid = nRow + 1;
					for (int i = 0; i < arrayRecord.size() && !cancelled; i++)
					{
						nPointNumBLH++;
						int iLoadTemp = nPointNumBLH * 70 / (nTotalPointNum) + 30;
						if (iLoad != iLoadTemp)
						{
							iLoad = iLoadTemp;
							SimpleEventPoster.postLevel(iLoad);
						}

						PointRecord3 pointRecord = arrayRecord.get(i);
						GnssSurveyRecord  gnssSurveyRecord = pointRecord.getSurveyData();
						if (gnssSurveyRecord == null)
							continue;

						tagBLHCoord  deltaHeightOfEllipsoid = gnssSurveyRecord.getBaseCoord();
						if (deltaHeightOfEllipsoid == null)
							continue;

						nColumn = 0;
						sheet0.addCell(new Label(nColumn++, nRowHeightOfEllipsoid, pointRecord.name, sheetText2));
						// Only the height component of the delta is written, and it does not go
						// through heightUnit.
						sheet0.addCell(new Label(nColumn++, nRowHeightOfEllipsoid, TextUtil.formatDouble(deltaHeightOfEllipsoid.getHeight()), sheetText2));
						nRowHeightOfEllipsoid++;
					}
					nRow = nRowHeightOfEllipsoid;
				}
			}
			//--------------------------------------------------------------------------------------
			
			// 行高
			for(int i = 0; i < nRow; i++)
			{
				// nRow is one past the last row used, so the loop reaches every row written above
				// with the same value, 360.
				sheet0.setRowView(i, 360);
			}
			// Base data produces tables up to six columns wide (0 to 5). Without it, the widest
			// table has four columns, so only columns 0 to 3 get values.
			if (bExportBaseData)
			{
				sheet0.setColumnView(0, 12);
				sheet0.setColumnView(1, 20);
				sheet0.setColumnView(2, 18);
				sheet0.setColumnView(3, 12);
				sheet0.setColumnView(4, 10);
				sheet0.setColumnView(5, 10);
			}
			else
			{
				sheet0.setColumnView(0, 15);
				sheet0.setColumnView(1, 25);
				sheet0.setColumnView(2, 20);
				sheet0.setColumnView(3, 15);
			}
			
            workbook.write();
		} 
		catch(Exception e) 
		{
			e.printStackTrace();
		} 
		finally 
		{
			// This runs after both success and failure, so the workbook gets its final call even
			// when writing threw.
			if (workbook != null)
			{
				try 
				{
					workbook.close();
				} 
				catch (Exception e) 
				{
					e.printStackTrace();
				}
			}
		}
		
		// Failures caught above do not change the result. Only cancelled decides whether the file is
		// deleted and false is returned. Errors from the delete are ignored.
		if (cancelled)
		{
			try
			{
				File file = new File(strFileName);
				file.delete();	
			}
			catch(Exception e)
			{
			}
		}
		else
		{
			AppHelper.logDebug(strFileName);
		}
		
		return !cancelled;
	}

	/*-- method ----------------------------------------------------------------*\
	Name   : exportLssFile
	Param  : ArrayList<Long> arrayPointID                 - in -  
			 String strFilename
			 String filterPrefix
	Purpose: 导出LSS投影坐标文件
	Remark : 
	Return : boolean
	\*--------------------------------------------------------------------------*/
	private boolean exportLssFile(ArrayList<Long> arrayPointID, String strFilename, String filterPrefix) {
		// Returns false if the file exists, cannot be opened, or the export was cancelled.
		boolean bSucceed = true;

		TextFileAccess textFile = new TextFileAccess(strFilename);
		// Refuses to overwrite an existing file and reports failure without touching it.
		if (textFile.fileExists()) {
			return false;
		}

		if (textFile.openForWrite()) {
			textFile.writeStringWithCharset(TextUtil.format2("0, LSS load file converted from %s %s\r\n", AppHelper.getAppName(), AppHelper.getVersionName()), filterPrefix);
			textFile.writeStringWithCharset(TextUtil.format2("0, Created: %s\r\n", TextUtil.formatDate("MM/dd/yyyy HH:mm", Calendar.getInstance().getTime())), filterPrefix);
			textFile.writeStringWithCharset(TextUtil.format2("0, Project name: %s\r\n", ProjectManager.getInstance().getOpenProjectName()), filterPrefix);
			textFile.writeStringWithCharset(TextUtil.format2("1, DMS, VASD, METRES\r\n"), filterPrefix);

			// Coordinates are held in meters and converted to this unit when written.
			UnitType unitType = this.getHeightDatum();
			
			int nProgress = 0;
			for (int i = 0; i < arrayPointID.size() && !this.cancelled; i++)
			{
				// The loop runs only with a non-empty list, so the division is safe; a level is
				// posted only when the whole percent changes, e.g. 3 points post 33, 66, 100.
				int nPercent = (i + 1) * 100 / arrayPointID.size();
				if (nProgress != nPercent) {
					SimpleEventPoster.postLevel(nPercent);
					nProgress = nPercent;
				}
				
				//写入坐标文件
				PointRecord3 pR = getProjectData().getPoint(arrayPointID.get(i));
				
				tagNEhCoord pt = pR.getNehCoord();

				textFile.writeStringWithCharset(TextUtil.format2("21, %s, %.4f, %.4f, %.4f, %s\r\n",
						pR.name,
						unitType.fromMeters(pt.getNorth()), unitType.fromMeters(pt.getEast()), unitType.fromMeters(pt.getHeight()),
						pR.code),
						filterPrefix);
			}
			// The 9 end record is written even after a cancel, before the file is deleted.
			textFile.writeStringWithCharset(TextUtil.format2("9\r\n"), filterPrefix);
			textFile.closeStreams();
			// On cancel the partial file is closed, then deleted; a failed delete is ignored, but
			// the result is still false.
			if (this.cancelled)
			{
				bSucceed = false;
				try {
					textFile.deleteFile();
				} catch (Exception e) {
				}
			}
		}
		else
		{
			bSucceed = false;
		}

		return bSucceed;
	}

	/*-- method ----------------------------------------------------------------*\
	Name   : exportXyzFile
	Param  : ArrayList<Long> arrayPointID              - in -  
			 String strFilename
			 String filterPrefix
	Purpose: 导出XYZ投影坐标文件
	Remark : 
	Return : boolean
	\*--------------------------------------------------------------------------*/
	private boolean exportXyzFile(ArrayList<Long> arrayPointID, String strFilename, String filterPrefix) {
		boolean bSucceed = true;

		TextFileAccess textFile = new TextFileAccess(strFilename);
		if (textFile.fileExists()) {
			return false;
		}

		if (textFile.openForWrite()) {
			textFile.writeStringWithCharset(TextUtil.format2("XYZ-COORD-FILE ,V1.0,%s\r\n", TextUtil.formatDate("yyyy-MM-dd", Calendar.getInstance().getTime())), filterPrefix);
			textFile.writeStringWithCharset("                 ,                 ,\r\n", filterPrefix);

			UnitType unitType = this.getHeightDatum();

			int nProgress = 0;
			for (int i = 0; i < arrayPointID.size() && !this.cancelled; i++)
			{
				int nPercent = (i + 1) * 100 / arrayPointID.size();
				if (nProgress != nPercent) {
					SimpleEventPoster.postLevel(nPercent);
					nProgress = nPercent;
				}
				
				//写入坐标文件
				PointRecord3 pR = getProjectData().getPoint(arrayPointID.get(i));
					
				tagNEhCoord pt = pR.getNehCoord();
				
				//固定的点名宽度为12， 固定的编码宽度为8
				String pointName = pR.name;
				// Names shorter than 12 are padded to keep the columns aligned; longer names are
				// written in full, not cut.
				while (pointName.length() < 12)
				{
					pointName += " ";
				}
				
				String pointCode = pR.code;
				while (pointCode.length() < 8)
				{
					pointCode += " ";
				}

				// XYZ order is E, N, H, unlike the N, E, H order of the LSS file; the space flag
				// puts a space before non-negative values.
				textFile.writeStringWithCharset(TextUtil.format2("%s %11.4f% 11.4f% 11.4f %s  ,\r\n",
						pointName,
						unitType.fromMeters(pt.getEast()), unitType.fromMeters(pt.getNorth()), unitType.fromMeters(pt.getHeight()),
						pointCode),
						filterPrefix);
			}
			textFile.closeStreams();
			if (this.cancelled)
			{
				bSucceed = false;
				try {
					textFile.deleteFile();
				} catch (Exception e) {
				}
			}

		}
		else
		{
			bSucceed = false;
		}

		return bSucceed;
	}

	/*-- method ----------------------------------------------------------------*\
	Name   : exportSdr33File
	Param  : ArrayList<Long> arrayPointID              - in -  
			 String strFilename
	Purpose: 导出sdr33原始文件
	Remark : 
	Return : boolean
	\*--------------------------------------------------------------------------*/
	private boolean exportSdr33File(ArrayList<Long> arrayPointID, String strFilename) {
		boolean bSucceed = true;

		TextFileAccess textFile = new TextFileAccess(strFilename);
		if (textFile.fileExists()) {
			return false;
		}

		if (textFile.openForWrite()) {
			AppHelper.getVersionName();
			// Raw records are written with getBytes() in the platform default charset, not through
			// filterPrefix like the other exports.
			byte[] strRecord = TextUtil.format2("00NM%-16s%4s%-16s113111\r\n", "SDR33 V04-04.02", "", TextUtil.formatDate("dd-MMM-yy HH:mm", Calendar.getInstance().getTime())).getBytes();
			textFile.writeBytes(strRecord, strRecord.length);				//第一行 00

			strRecord = TextUtil.format2("10NM%-16s121111\r\n06NM%.8f\r\n", "JOB1", 1.0).getBytes();
			textFile.writeBytes(strRecord, strRecord.length);				//第二行 10  第三行 06

			// Sentinel far from any real factor, so the first observation always writes a 01
			// record; afterwards 01 is written again only when the factor moves by more than
			// 0.0001.
			double nFactor = -100000000;
			String strBackPoint = "";
			// Same sentinel idea for the 03 horizontal offset record.
			double nHOffset = -100000000;

			int nProgress = 0;
			for (int i = 0; i < arrayPointID.size() && !this.cancelled; i++) {
				int nPercent = (i + 1) * 100 / arrayPointID.size();
				if (nProgress != nPercent) {
					SimpleEventPoster.postLevel(nPercent);
					nProgress = nPercent;
				}
				
				PointRecord3 pR = getProjectData().getPoint(arrayPointID.get(i));
				BaseRecord baseRecord = pR.tpsRecord;
				// Only points whose tpsRecord is a PointRecord produce output; the others are
				// skipped but still advance the progress level.
				if (null != baseRecord && baseRecord instanceof PointRecord) {
					PointRecord pointRecord = (PointRecord) (baseRecord);
					PolarObservation polarObservation = pointRecord.getValidGridCoord();

					if (Math.abs(nFactor - polarObservation.correction.getConstant()) > 0.0001) {
						nFactor = polarObservation.correction.getConstant();
						strRecord = TextUtil.format2(
								"01NM:%-16s%6s%-16s%6s31%16s%16s%-16s\r\n"
								, "SET600 V32-00", "017040", "SET600 V32-00", "017040", "", "", TextUtil.formatDouble(nFactor))
										.getBytes();
						textFile.writeBytes(strRecord, strRecord.length);
					}

					// 测站记录只在后视变化时写入
					Backsight backsight = pointRecord.getPointData();
					// A 02 station record is written only when the backsight's fileTime differs
					// from the last one written, so consecutive shots from one setup share a
					// single station record.
					if (!strBackPoint.equals(backsight.fileTime)) {
						strBackPoint = backsight.fileTime;
						strRecord = TextUtil.format2("02TP%16s%-16s%-16s%-16s%-16s%-16s\r\n"
								, backsight.point.name, TextUtil.formatDouble(backsight.point.x), TextUtil.formatDouble(backsight.point.y), TextUtil.formatDouble(backsight.point.z), TextUtil.formatDouble(backsight.targetHeight), backsight.point.blockName)
								.getBytes();
						textFile.writeBytes(strRecord, strRecord.length);
					}

					if (Math.abs(nHOffset - polarObservation.correction.getDistance()) > 0.0001) {
						nHOffset = polarObservation.correction.getDistance();
						strRecord = TextUtil.format2("03NM%-16s\r\n", TextUtil.formatDouble(nHOffset)).getBytes();
						textFile.writeBytes(strRecord, strRecord.length);
					}

					//方向观测值
					strRecord = TextUtil.format2("09F1%16s%16s%-16s%-16s%-16s%-16s\r\n",
							backsight.point.name, pR.name,
							TextUtil.formatDouble(polarObservation.getSlopeDistance()),
							TextUtil.formatDouble(polarObservation.getZenithAngle(), 5), TextUtil.formatDouble(polarObservation.getBearing(), 5), pR.code)
							.getBytes();
					textFile.writeBytes(strRecord, strRecord.length);
				}
			}
			textFile.closeStreams();
			if (this.cancelled)
			{
				bSucceed = false;
				try {
					textFile.deleteFile();
				} catch (Exception e) {
				}
			}
		}
		else
		{
			bSucceed = false;
		}

		return bSucceed;
	}

	/**
	 * Export format for a stakeout point report workbook. The cancelled flag is checked between points
	 * in both passes and once more at the end.
	 */
	
	/**
	 * Writes one "Report" sheet: a project info block, the coordinate system parameters, then one
	 * row per stakeout point of TYPE_POINT. Progress runs 0–60 while points load and 60–100 while
	 * rows are written. Exceptions are only printed. The return value reflects cancellation alone,
	 * so a failed write still returns true.
	 */
	private boolean writeReport(ArrayList<Long> pointList, String strFile, String strTemplateFile)
	{
		int nCurrentLevel = 0;
		int nPreviousLevel = 0;

		ArrayList<PointRecord3>	listDetailPoint = new ArrayList<>();
		
		for (Long nIndex : pointList)
		{
			// Cancelling during loading returns before any file is created or opened.
			if(this.cancelled)
				return false;
			
			++nCurrentLevel;
			// Integer division gives 0..60 in whole steps. An event is posted only when the step
			// changes. With 200 points, points 1–3 give 0, point 4 gives 1, and the last point
			// gives 60. The size is non-zero here because the loop is iterating it.
			if(nCurrentLevel * 60 / pointList.size() != nPreviousLevel)
			{
				nPreviousLevel = nCurrentLevel * 60 / pointList.size();
				SimpleEventPoster.postLevel(nPreviousLevel);
			}

			PointRecord3	pointRecord = getProjectData().loadPoint(nIndex, true, false);

			// Only records with stakeout data of TYPE_POINT are kept. All others are dropped
			// before the sheet is built.
			if(pointRecord.stakeoutData != null)
			{
				if(pointRecord.stakeoutData.elementType == StakeoutPointType.TYPE_POINT)
					listDetailPoint.add(pointRecord);
			}
		}

        // Read once so every row of the report uses the same unit and angle formats.
        final UnitType nHeightUnit = getHeightDatum();
        final AngleFormat nAngleFormat = getOutputCoordSystem();
        final AngleFormat nCoordAngleFormat = getCoordSystem();

        WritableCellFormat	reportSheetHead = null;
        WritableCellFormat	reportSheetList = null;
        WritableCellFormat	reportSheet = null;

        // A failure building any format is only logged. Writing goes on with whichever formats
        // were built before it.
        try
        {
            final WritableFont style = new WritableFont(WritableFont.ARIAL, 10, WritableFont.BOLD);

            reportSheetHead = new WritableCellFormat(style);
            reportSheetHead.setAlignment(Alignment.CENTRE);
            reportSheetHead.setBackground(Colour.GRAY_25);

            final WritableFont styleList = new WritableFont(WritableFont.ARIAL, 10, WritableFont.BOLD);
            reportSheetList = new WritableCellFormat(styleList);
            reportSheetList.setAlignment(Alignment.CENTRE);

            final WritableFont stylebody = new WritableFont(WritableFont.ARIAL, 10);

            reportSheet = new WritableCellFormat(stylebody);
            reportSheet.setAlignment(Alignment.LEFT);
        }
        catch (WriteException e)
        {
            e.printStackTrace();
        }

        WritableWorkbook reportFile = null;

        try
		{
			WorkbookSettings properties = new WorkbookSettings();
			properties.setEncoding(strTemplateFile);

            // 生成Excel文件
            final File excelFile = new File(strFile);
			// An existing file is left in place, not deleted first.
			if (!excelFile.exists())
			{
				excelFile.createNewFile();
			}

            reportFile = Workbook.createWorkbook(excelFile);

            // 设置工作表名称
            WritableSheet reportTable = reportFile.createSheet("Report", 0);

            // nLine is always the next free row. Optional sections advance it only when written,
            // so later rows shift with the configuration.
            int nLine = 0;

            // The section title spans columns 0 and 1.
            reportTable.addCell(new Label(0, nLine, AppHelper.getStringById(R.string.label_info), reportSheetHead));
            reportTable.mergeCells(0, nLine, 1, nLine);
            ++nLine;

            reportTable.addCell(new Label(0, nLine, AppHelper.getStringById(R.string.label_project_name), reportSheet));
            final String strProjectName = ProjectManager.getInstance().getOpenProjectName();
            // Value cells in the info block carry no cell format, unlike their captions.
            reportTable.addCell(new Label(1, nLine, strProjectName));
            ++nLine;

            reportTable.addCell(new Label(0, nLine, AppHelper.getStringById(R.string.label_operator), reportSheet));
            reportTable.addCell(new Label(1, nLine, ProjectManager.getInstance().getOperator()));
            ++nLine;

            reportTable.addCell(new Label(0, nLine, AppHelper.getStringById(R.string.label_report_time), reportSheet));

            final String strDateTime = TextUtil.formatDate("yyyy-MM-dd HH:mm:ss", Calendar.getInstance().getTime());
            reportTable.addCell(new Label(1, nLine, strDateTime));
            ++nLine;


            // 输出角度格式
            reportTable.addCell(new Label(0, nLine, AppHelper.getStringById(R.string.string_angle_format), reportSheet));
            reportTable.addCell(new Label(1, nLine, nCoordAngleFormat.getFormatName()));
            ++nLine;

            //经纬度显示格式
            if(AppHelper.getConfig().isLatLonFormatVisible())
            {
                reportTable.addCell(new Label(0, nLine, AppHelper.getStringById(R.string.string_latlon_format), reportSheet));
                reportTable.addCell(new Label(1, nLine, nAngleFormat.getFormatName()));
                ++nLine;
            }

            // 系统单位
            reportTable.addCell(new Label(0, nLine, AppHelper.getStringById(R.string.string_system_unit), reportSheet));
            reportTable.addCell(new Label(1, nLine, nHeightUnit.getSuffix()));
            // Skipping two rows leaves one blank spacer row before the parameter block.
            nLine += 2;

            tagCoordinateSystemParameter param = CoordSystemManager2.getInstance().getCoordinateSystemParameter();
            // With no coordinate system parameter the whole block is skipped, but the point table
            // is still written.
            if (null != param)
            {
                reportTable.addCell(new Label(0, nLine, AppHelper.getStringById(R.string.title_coordinate_system_parameter), reportSheetHead));
                reportTable.mergeCells(0, nLine, 1, nLine);
                ++nLine;

                reportTable.addCell(new Label(0, nLine, AppHelper.getStringById(R.string.title_ellipsoid_param), reportSheetList));
                ++nLine;

                // 坐标系统
                reportTable.addCell(new Label(0, nLine, AppHelper.getStringById(R.string.string_coordinate_system_name), reportSheet));
                reportTable.addCell(new Label(1, nLine, param.getName()));
                ++nLine;

                //椭球参数
                {
                    final tagEllipsoidParameter ellipsoid = param.getEllipsoidParameter();

                    //椭球名称
                    reportTable.addCell(new Label(0, nLine, AppHelper.getStringById(R.string.string_ellipsoid_name), reportSheet));
                    reportTable.addCell(new Label(1, nLine, ellipsoid.getName()));
                    ++nLine;

                    //椭球参数
                    reportTable.addCell(new Label(0, nLine, AppHelper.getStringById(R.string.string_ellipsoid_axis), reportSheet));
                    // Lengths are stored in meters and shown in the chosen unit. Inverse
                    // flattening and scale are unitless and printed as stored.
                    reportTable.addCell(new Label(1, nLine, TextUtil.formatDouble(nHeightUnit.fromMeters(ellipsoid.getSemiMajorAxis()), 5)));
                    ++nLine;

                    reportTable.addCell(new Label(0, nLine, AppHelper.getStringById(R.string.string_ellipsoid_1_f), reportSheet));
                    reportTable.addCell(new Label(1, nLine, TextUtil.formatDouble(ellipsoid.getInverseFlattening(), 10)));
                    ++nLine;
                }

                // 投影平面参数
                reportTable.addCell(new Label(0, nLine, AppHelper.getStringById(R.string.title_project_param), reportSheetList));
                ++nLine;

                {
                    final tagProjectParameter project = param.getProjectParameter();

                    reportTable.addCell(new Label(0, nLine, AppHelper.getStringById(R.string.string_projection_type), reportSheet));
                    reportTable.addCell(new Label(1, nLine, CoordSystemLabels.getProjectTypeName(project.getProjectType())));
                    ++nLine;

                    // 中央经线
                    final String strCM = nAngleFormat.formatDirected(project.getCentralMeridian(), AngleFormat.AXIS_EAST_WEST);
                    reportTable.addCell(new Label(0, nLine, AppHelper.getStringById(R.string.string_projection_central_meridian), reportSheet));
                    reportTable.addCell(new Label(1, nLine, strCM));
                    ++nLine;

                    // 北加
                    reportTable.addCell(new Label(0, nLine, AppHelper.getStringById(R.string.string_projection_false_northing), reportSheet));
                    reportTable.addCell(new Label(1, nLine, TextUtil.formatDouble(nHeightUnit.fromMeters(project.getFalseNorthing()))));
                    ++nLine;

                    // 东加
                    reportTable.addCell(new Label(0, nLine, AppHelper.getStringById(R.string.string_projection_false_easting), reportSheet));
                    reportTable.addCell(new Label(1, nLine, TextUtil.formatDouble(nHeightUnit.fromMeters(project.getFalseEasting()))));
                    ++nLine;

                    // 比例
                    reportTable.addCell(new Label(0, nLine, AppHelper.getStringById(R.string.string_projection_scale), reportSheet));
                    reportTable.addCell(new Label(1, nLine, TextUtil.formatDouble(project.getScale(), 10)));
                    ++nLine;

                    // 投影面高程
                    reportTable.addCell(new Label(0, nLine, AppHelper.getStringById(R.string.string_projection_projection_height), reportSheet));
                    reportTable.addCell(new Label(1, nLine, TextUtil.formatDouble(nHeightUnit.fromMeters(project.getProjectionHeight()), 6)));
                    ++nLine;

                    // 参考纬线
                    {
                        final String strReferenceLatitude = nAngleFormat.formatDirected(project.getOriginLatitude(), AngleFormat.AXIS_NORTH_SOUTH);
                        reportTable.addCell(new Label(0, nLine, AppHelper.getStringById(R.string.string_projection_reference_latitude), reportSheet));
                        reportTable.addCell(new Label(1, nLine, strReferenceLatitude));
                        ++nLine;
                    }
                }

                // ITRF参数
                final tagItrfParameter itrf_param = param.getItrfParameter();
                if (null != itrf_param)
                {
                    // The ITRF section needs both a present parameter and a type other than NULL.
                    // Velocity rows are added only when hasVelocity() is true.
                    if (ItrfType.TYPE_ITRF_NULL != itrf_param.getType())
                    {
                        reportTable.addCell(new Label(0, nLine, AppHelper.getStringById(R.string.title_itrf_param), reportSheetList));
                        ++nLine;

                        // ITRF类型
                        {
                            final String strLabel = CoordSystemLabels.getItrfTypeName(itrf_param.getType());
                            reportTable.addCell(new Label(0, nLine, AppHelper.getStringById(R.string.label_itrf_type), reportSheet));
                            reportTable.addCell(new Label(1, nLine, strLabel));
                            ++nLine;
                        }

                        // 源椭球 或 ITRF历元
                        {
                            String strLabel = AppHelper.getStringById(R.string.label_src_ellipsoid_itrf_eph);
                            reportTable.addCell(new Label(0, nLine, strLabel, reportSheet));

                            // The epoch is printed as stored, with no unit conversion.
                            final String strInfo = TextUtil.formatDouble(itrf_param.getEpoch());
                            reportTable.addCell(new Label(1, nLine, strInfo));
                            ++nLine;
                        }

                        if (itrf_param.isInputVelocity())
                        {
                            {
                                // X轴速度
                                reportTable.addCell(new Label(0, nLine, "Vx(mm)", reportSheet));

                                final String strInfo = TextUtil.formatDouble(itrf_param.getVelocityX());
                                reportTable.addCell(new Label(1, nLine, strInfo));
                                ++nLine;
                            }
                            {
                                // Y轴速度
                                reportTable.addCell(new Label(0, nLine, "Vy(mm)", reportSheet));

                                final String strInfo = TextUtil.formatDouble(itrf_param.getVelocityY());
                                reportTable.addCell(new Label(1, nLine, strInfo));
                                ++nLine;
                            }
                            {
                                // Z轴速度
                                reportTable.addCell(new Label(0, nLine, "Vz(mm)", reportSheet));

                                final String strInfo = TextUtil.formatDouble(itrf_param.getVelocityZ());
                                reportTable.addCell(new Label(1, nLine, strInfo));
                                ++nLine;
                            }
                        }
                    }
                }

                // 基准转换参数
                final tagDatumTransformParameter datum_param = param.getDatumParameter();
                // The section appears only when a datum type is set. It always writes the mode row
                // plus seven values.
                if (datum_param.getType() != DatumType.TYPE_DATUM_NULL)
                {
                    reportTable.addCell(new Label(0, nLine, AppHelper.getStringById(R.string.title_coord_system_datum_convert), reportSheetList));
                    ++nLine;

                    {
                        final String strInfo = CoordSystemLabels.getDatumTypeName(datum_param.getType());
                        reportTable.addCell(new Label(0, nLine, AppHelper.getStringById(R.string.string_seven_parameter_mode), reportSheet));
                        reportTable.addCell(new Label(1, nLine, strInfo));
                        ++nLine;
                    }

                    {
                        // X轴移动(m)
                        reportTable.addCell(new Label(0, nLine, AppHelper.getStringById(R.string.string_seven_parameter_dx), reportSheet));

                        final String strInfo = TextUtil.formatDouble(datum_param.getDx(), 6);
                        reportTable.addCell(new Label(1, nLine, strInfo));
                        ++nLine;
                    }
                    {
                        // Y轴移动(m)
                        reportTable.addCell(new Label(0, nLine, AppHelper.getStringById(R.string.string_seven_parameter_dy), reportSheet));

                        final String strInfo = TextUtil.formatDouble(datum_param.getDy(), 6);
                        reportTable.addCell(new Label(1, nLine, strInfo));
                        ++nLine;
                    }
                    {
                        // Z轴移动(m)
                        reportTable.addCell(new Label(0, nLine, AppHelper.getStringById(R.string.string_seven_parameter_dz), reportSheet));

                        final String strInfo = TextUtil.formatDouble(datum_param.getDz(), 6);
                        reportTable.addCell(new Label(1, nLine, strInfo));
                        ++nLine;
                    }
                    {
                        // X轴旋转(")
                        reportTable.addCell(new Label(0, nLine, AppHelper.getStringById(R.string.string_seven_parameter_rx), reportSheet));

                        // The ×3600 gives the arc-seconds named in the label, e.g. a stored 0.0001
                        // prints as 0.360000.
                        final String strInfo = TextUtil.formatDouble(datum_param.getRx() * 3600, 6);
                        reportTable.addCell(new Label(1, nLine, strInfo));
                        ++nLine;
                    }
                    {
                        // Y轴旋转(")
                        reportTable.addCell(new Label(0, nLine, AppHelper.getStringById(R.string.string_seven_parameter_ry), reportSheet));

                        final String strInfo = TextUtil.formatDouble(datum_param.getRy() * 3600, 6);
                        reportTable.addCell(new Label(1, nLine, strInfo));
                        ++nLine;
                    }
                    {
                        // Z轴旋转(")
                        reportTable.addCell(new Label(0, nLine, AppHelper.getStringById(R.string.string_seven_parameter_rz), reportSheet));

                        final String strInfo = TextUtil.formatDouble(datum_param.getRz() * 3600, 6);
                        reportTable.addCell(new Label(1, nLine, strInfo));
                        ++nLine;
                    }
                    {
                        // 尺度差(ppm)
                        reportTable.addCell(new Label(0, nLine, AppHelper.getStringById(R.string.string_seven_parameter_k), reportSheet));

                        // The ×1e6 gives ppm, e.g. a stored 2.5e-6 prints as 2.5.
                        final String strInfo = TextUtil.formatDouble(datum_param.getScale() * 1.0e6, 10);
                        reportTable.addCell(new Label(1, nLine, strInfo));
                        ++nLine;
                    }
                }

                // 水平转换参数
                final tagHorizontalTransformParameter horizontal_param = param.getHorizontalParameter();
                // Four common rows are written for every non-NULL horizontal type.
                if (horizontal_param.getType() != HorizontalTransformType.TYPE_HORIZONTAL_NULL)
                {
                    reportTable.addCell(new Label(0, nLine, AppHelper.getStringById(R.string.title_coord_system_horizontal), reportSheetList));
                    ++nLine;

                    {
                        reportTable.addCell(new Label(0, nLine, AppHelper.getStringById(R.string.string_horizontal_parameter_north), reportSheet));

                        final String strInfo = TextUtil.formatDouble(nHeightUnit.fromMeters(horizontal_param.getNorthOffset()), 6);
                        reportTable.addCell(new Label(1, nLine, strInfo));
                        ++nLine;
                    }
                    {
                        reportTable.addCell(new Label(0, nLine, AppHelper.getStringById(R.string.string_horizontal_parameter_east), reportSheet));

                        final String strInfo = TextUtil.formatDouble(nHeightUnit.fromMeters(horizontal_param.getEastOffset()), 6);
                        reportTable.addCell(new Label(1, nLine, strInfo));
                        ++nLine;
                    }
                    {
                        // 子午线收敛角
                        reportTable.addCell(new Label(0, nLine, AppHelper.getStringById(R.string.string_horizontal_parameter_ca), reportSheet));

                        // The rotation uses the coordinate angle format, unlike the meridian and
                        // latitude above.
                        final String strInfo = nCoordAngleFormat.formatWithMode(horizontal_param.getRotation());
                        reportTable.addCell(new Label(1, nLine, strInfo));
                        ++nLine;
                    }
                    {
                        // 尺度因子
                        reportTable.addCell(new Label(0, nLine, AppHelper.getStringById(R.string.string_horizontal_parameter_k), reportSheet));

                        // The scale is printed with 18 decimals so tiny differences from 1 stay
                        // visible.
                        final String strInfo = TextUtil.formatDouble(horizontal_param.getScale(), 18);
                        reportTable.addCell(new Label(1, nLine, strInfo));
                        ++nLine;
                    }

                    // Only the TGO horizontal type adds the two origin rows after the four common
                    // ones.
                    if (horizontal_param.getType() == HorizontalTransformType.TYPE_HORIZONTAL_TGO)
                    {
                        {
                            // 网格参数(平面)(原点北坐标)
                            reportTable.addCell(new Label(0, nLine, AppHelper.getStringById(R.string.string_horizontal_parameter_org_north), reportSheet));

                            final String strInfo = TextUtil.formatDouble(nHeightUnit.fromMeters(horizontal_param.getOriginNorth()), 6);
                            reportTable.addCell(new Label(1, nLine, strInfo));
                            ++nLine;
                        }
                        {
                            // 网格参数(平面)(原点东坐标)
                            reportTable.addCell(new Label(0, nLine, AppHelper.getStringById(R.string.string_horizontal_parameter_org_east), reportSheet));

                            final String strInfo = TextUtil.formatDouble(nHeightUnit.fromMeters(horizontal_param.getOriginEast()), 6);
                            reportTable.addCell(new Label(1, nLine, strInfo));
                            ++nLine;
                        }
                    }
                }

                // 垂直转换参数
                final tagVerticalTransformParameter vertical_param = param.getVerticalParameter();
                // a0 is written for all four fitting modes. a1, a2 and the fitting origin are
                // written for every mode but fixed height. a3–a5 are written only for the surface
                // mode. TGO has its own block below, and any other mode writes nothing here.
                if ((vertical_param.getMode() == VerticalTransformType.TYPE_VERTUCAL_FIX_HEIGHT) || (vertical_param.getMode() == VerticalTransformType.TYPE_VERTUCAL_PLANE)
                        || (vertical_param.getMode() == VerticalTransformType.TYPE_VERTUCAL_STRIP) || (vertical_param.getMode() == VerticalTransformType.TYPE_VERTUCAL_SURFACE))
                {
                    reportTable.addCell(new Label(0, nLine, CoordSystemLabels.getVerticalTypeName(vertical_param.getMode()), reportSheetList));
                    ++nLine;

                    final tagHeightFitParameter height_fit = vertical_param.getHeightFit();
                    {
                        // 拟合高程异常参数a0
                        reportTable.addCell(new Label(0, nLine, AppHelper.getStringById(R.string.string_height_fitting_parameter_a0), reportSheet));

                        // a0 is converted like a length. a1–a5 are printed as stored, with 10 or
                        // 15 decimals.
                        final String strInfo = TextUtil.formatDouble(nHeightUnit.fromMeters(height_fit.getA0()), 6);
                        reportTable.addCell(new Label(1, nLine, strInfo));
                    }
                    ++nLine;

                    // Row order is a1, a2, then a3–a5 for surface only, then N0, E0. The origin
                    // rows always come last.
                    if (vertical_param.getMode() != VerticalTransformType.TYPE_VERTUCAL_FIX_HEIGHT)
                    {
                        {
                            // 拟合高程异常参数a1
                            reportTable.addCell(new Label(0, nLine, AppHelper.getStringById(R.string.string_height_fitting_parameter_a1), reportSheet));

                            final String strInfo = TextUtil.formatDouble(height_fit.getA1(), 10);
                            reportTable.addCell(new Label(1, nLine, strInfo));
                        }
                        ++nLine;

                        {
                            // 拟合高程异常参数a2
                            reportTable.addCell(new Label(0, nLine, AppHelper.getStringById(R.string.string_height_fitting_parameter_a2), reportSheet));

                            final String strInfo = TextUtil.formatDouble(height_fit.getA2(), 10);
                            reportTable.addCell(new Label(1, nLine, strInfo));
                        }
                        ++nLine;

                        if (vertical_param.getMode() == VerticalTransformType.TYPE_VERTUCAL_SURFACE)
                        {
                            {
                                // 拟合高程异常参数a3
                                reportTable.addCell(new Label(0, nLine, AppHelper.getStringById(R.string.string_height_fitting_parameter_a3), reportSheet));

                                final String strInfo = TextUtil.formatDouble(height_fit.getA3(), 15);
                                reportTable.addCell(new Label(1, nLine, strInfo));
                            }
                            ++nLine;
                            {
                                // 拟合高程异常参数a4
                                reportTable.addCell(new Label(0, nLine, AppHelper.getStringById(R.string.string_height_fitting_parameter_a4), reportSheet));

                                final String strInfo = TextUtil.formatDouble(height_fit.getA4(), 15);
                                reportTable.addCell(new Label(1, nLine, strInfo));
                            }
                            ++nLine;
                            {
                                // 拟合高程异常参数a5
                                reportTable.addCell(new Label(0, nLine, AppHelper.getStringById(R.string.string_height_fitting_parameter_a5), reportSheet));

                                final String strInfo = TextUtil.formatDouble(height_fit.getA5(), 15);
                                reportTable.addCell(new Label(1, nLine, strInfo));
                            }
                            ++nLine;
                        }

                        {
                            // 网格参数(拟合)(原点北坐标)[X0]
                            reportTable.addCell(new Label(0, nLine, AppHelper.getStringById(R.string.string_height_fitting_parameter_n0), reportSheet));

                            final String strInfo = TextUtil.formatDouble(nHeightUnit.fromMeters(height_fit.getOriginNorth()), 6);
                            reportTable.addCell(new Label(1, nLine, strInfo));
                        }
                        ++nLine;

                        {
                            // 网格参数(拟合)(原点东坐标)[Y0]
                            reportTable.addCell(new Label(0, nLine, AppHelper.getStringById(R.string.string_height_fitting_parameter_e0), reportSheet));

                            final String strInfo = TextUtil.formatDouble(nHeightUnit.fromMeters(height_fit.getOriginEast()), 6);
                            reportTable.addCell(new Label(1, nLine, strInfo));
                        }
                        ++nLine;
                    }
                }
                else if (vertical_param.getMode() == VerticalTransformType.TYPE_VERTUCAL_TGO)
                {
                    reportTable.addCell(new Label(0, nLine, AppHelper.getStringById(R.string.title_vertical_param), reportSheetList));

                    // 水准参数
                    final tagVerticalBalancingParameter verticalBalancing = vertical_param.getVerBalancing();
                    ++nLine;
                    {
                        reportTable.addCell(new Label(0, nLine, AppHelper.getStringById(R.string.string_vertical_parameter_dh), reportSheet));

                        final String strInfo = TextUtil.formatDouble(nHeightUnit.fromMeters(verticalBalancing.getDh()), 6);
                        reportTable.addCell(new Label(1, nLine, strInfo));
                        ++nLine;
                    }

                    {
                        reportTable.addCell(new Label(0, nLine, AppHelper.getStringById(R.string.string_vertical_parameter_north_slope), reportSheet));

                        // Slopes are scaled by 1e6 and not unit-converted, e.g. 1.2e-6 prints as
                        // 1.2.
                        final String strInfo = TextUtil.formatDouble(verticalBalancing.getNorthSlope() * 1e6, 6);
                        reportTable.addCell(new Label(1, nLine, strInfo));
                        ++nLine;
                    }
                    {
                        reportTable.addCell(new Label(0, nLine, AppHelper.getStringById(R.string.string_vertical_parameter_east_slope), reportSheet));

                        final String strInfo = TextUtil.formatDouble(verticalBalancing.getEastSlope() * 1e6, 6);
                        reportTable.addCell(new Label(1, nLine, strInfo));
                        ++nLine;
                    }

                    {
                        // 纵坐标
                        reportTable.addCell(new Label(0, nLine, AppHelper.getStringById(R.string.string_horizontal_parameter_org_north), reportSheet));

                        final String strInfo = TextUtil.formatDouble(nHeightUnit.fromMeters(verticalBalancing.getOriginNorth()), 6);
                        reportTable.addCell(new Label(1, nLine, strInfo));
                        ++nLine;
                    }
                    {
                        // 横坐标
                        reportTable.addCell(new Label(0, nLine, AppHelper.getStringById(R.string.string_horizontal_parameter_org_east), reportSheet));

                        final String strInfo = TextUtil.formatDouble(nHeightUnit.fromMeters(verticalBalancing.getOriginEast()), 6);
                        reportTable.addCell(new Label(1, nLine, strInfo));
                        ++nLine;
                    }
                }

                // Geoid文件名称
                {
                    String strGeoidFile = vertical_param.getGeoidFile();

                    // Only the part after the last '/' is shown, e.g. "maps/geo/a.ggf" becomes
                    // "a.ggf". The test is > 0, so a name whose only slash is at index 0 keeps
                    // that slash.
                    if (strGeoidFile.lastIndexOf('/') > 0)
                    {
                        strGeoidFile = strGeoidFile.substring(strGeoidFile.lastIndexOf('/') + 1);
                    }

                    // With projection mode 1 the name is blanked, so the section below is skipped
                    // whatever file is set.
                    if (param.getProjectParameter().getGridFileMode() == 1)
                    {
                        strGeoidFile = "";
                    }

                    // An empty name writes no section and uses no rows.
                    if (strGeoidFile.length() > 0)
                    {
                        reportTable.addCell(new Label(0, nLine, AppHelper.getStringById(R.string.title_geoid_file), reportSheetList));
                        ++nLine;

                        reportTable.addCell(new Label(0, nLine, AppHelper.getStringById(R.string.label_file), reportSheet));
                        reportTable.addCell(new Label(1, nLine, strGeoidFile));
                        ++nLine;
                    }
                }

                // Grid文件名称
                {
                    String strGridFile = horizontal_param.getGridFile();

                    // Same trimming as the geoid name: text after the last '/' when that slash is
                    // past index 0.
                    if (strGridFile.lastIndexOf('/') > 0)
                    {
                        strGridFile = strGridFile.substring(strGridFile.lastIndexOf('/') + 1);
                    }

                    if (param.getProjectParameter().getGridFileMode() == 1)
                    {
                        strGridFile = "";
                    }

                    if (strGridFile.length() > 0)
                    {
                        reportTable.addCell(new Label(0, nLine, AppHelper.getStringById(R.string.title_grid_file), reportSheetList));
                        ++nLine;

                        reportTable.addCell(new Label(0, nLine, AppHelper.getStringById(R.string.label_file), reportSheet));
                        reportTable.addCell(new Label(1, nLine, strGridFile));
                        ++nLine;
                    }
                }

                //三维改正参数
                final tagCorrectParameter correctParam = param.getCorrectParameter();
                // The 3D correction rows appear only when the correction is enabled. All three are
                // lengths converted from meters.
                if (correctParam.isValid())
                {
                    reportTable.addCell(new Label(0, nLine, AppHelper.getStringById(R.string.title_correct_param), reportSheetList));
                    ++nLine;
                    {
                        // X(N)轴移动
                        reportTable.addCell(new Label(0, nLine, AppHelper.getStringById(R.string.string_correct_parameter_north), reportSheet));

                        final String strInfo = TextUtil.formatDouble(nHeightUnit.fromMeters(correctParam.getNorth()), 6);
                        reportTable.addCell(new Label(1, nLine, strInfo));
                        ++nLine;
                    }
                    {
                        // Y(E)轴移动
                        reportTable.addCell(new Label(0, nLine, AppHelper.getStringById(R.string.string_correct_parameter_east), reportSheet));

                        final String strInfo = TextUtil.formatDouble(nHeightUnit.fromMeters(correctParam.getEast()), 6);
                        reportTable.addCell(new Label(1, nLine, strInfo));
                        ++nLine;
                    }
                    {
                        // Z轴移动
                        reportTable.addCell(new Label(0, nLine, AppHelper.getStringById(R.string.string_correct_parameter_height), reportSheet));

                        final String strInfo = TextUtil.formatDouble(nHeightUnit.fromMeters(correctParam.getHeight()), 6);
                        reportTable.addCell(new Label(1, nLine, strInfo));
                        ++nLine;
                    }
                }
            }

            // Blank spacer row between the parameter block and the point table.
            ++nLine;

            // 表头
            reportTable.addCell(new Label(0, nLine, AppHelper.getStringById(R.string.label_stake_survey_point), reportSheetHead));
            // Spans columns 0–22, the 23 header captions written below.
            reportTable.mergeCells(0, nLine, 22, nLine);
            ++nLine;

            // Column order here must match the fixed indices used per row: base fields 2–8, survey
            // fields 9–17, stakeout fields 18–22.
            int nColunmIndex  = 0;
            reportTable.addCell(new Label(nColunmIndex++, nLine, AppHelper.getStringById(R.string.label_point_detail_name), reportSheetList));
            reportTable.addCell(new Label(nColunmIndex++, nLine, AppHelper.getStringById(R.string.label_point_detail_code), reportSheetList));
            reportTable.addCell(new Label(nColunmIndex++, nLine, AppHelper.getStringById(R.string.label_point_detail_base_id), reportSheetList));
            reportTable.addCell(new Label(nColunmIndex++, nLine, AppHelper.getStringById(R.string.label_point_detail_base_latitude), reportSheetList));
            reportTable.addCell(new Label(nColunmIndex++, nLine, AppHelper.getStringById(R.string.label_point_detail_base_longitude), reportSheetList));
            reportTable.addCell(new Label(nColunmIndex++, nLine, AppHelper.getStringById(R.string.label_point_detail_base_altitude), reportSheetList));

            reportTable.addCell(new Label(nColunmIndex++, nLine, AppHelper.getStringById(R.string.label_point_detail_base_grid_azimuth), reportSheetList));
            reportTable.addCell(new Label(nColunmIndex++, nLine, AppHelper.getStringById(R.string.string_display_bar_distance_to_base), reportSheetList));
            reportTable.addCell(new Label(nColunmIndex++, nLine, AppHelper.getStringById(R.string.label_point_detail_base_height_diff), reportSheetList));
            reportTable.addCell(new Label(nColunmIndex++, nLine, AppHelper.getStringById(R.string.string_display_bar_antenna_height), reportSheetList));
            reportTable.addCell(new Label(nColunmIndex++, nLine, AppHelper.getStringById(R.string.string_record_epoch_number), reportSheetList));
            reportTable.addCell(new Label(nColunmIndex++, nLine, AppHelper.getStringById(R.string.label_point_detail_hrms), reportSheetList));
            reportTable.addCell(new Label(nColunmIndex++, nLine, AppHelper.getStringById(R.string.label_point_detail_vrms), reportSheetList));
            reportTable.addCell(new Label(nColunmIndex++, nLine, AppHelper.getStringById(R.string.label_point_detail_pdop), reportSheetList));
            reportTable.addCell(new Label(nColunmIndex++, nLine, AppHelper.getStringById(R.string.label_point_detail_solution_sate_num), reportSheetList));
            reportTable.addCell(new Label(nColunmIndex++, nLine, AppHelper.getStringById(R.string.label_point_detail_tracked_sate_num), reportSheetList));

            reportTable.addCell(new Label(nColunmIndex++, nLine, AppHelper.getStringById(R.string.label_point_detail_localDate), reportSheetList));
            reportTable.addCell(new Label(nColunmIndex++, nLine, AppHelper.getStringById(R.string.label_point_detail_localTime), reportSheetList));
            reportTable.addCell(new Label(nColunmIndex++, nLine, AppHelper.getStringById(R.string.string_project_remark), reportSheetList));
            reportTable.addCell(new Label(nColunmIndex++, nLine, AppHelper.getStringById(R.string.string_display_bar_target), reportSheetList));
            reportTable.addCell(new Label(nColunmIndex++, nLine, AppHelper.getStringById(R.string.string_display_bar_transect_diff_north), reportSheetList));
            reportTable.addCell(new Label(nColunmIndex++, nLine, AppHelper.getStringById(R.string.string_display_bar_transect_diff_east), reportSheetList));
            reportTable.addCell(new Label(nColunmIndex++, nLine, AppHelper.getStringById(R.string.string_display_bar_height_diff), reportSheetList));
            ++nLine;


            // Cancelling here only ends the rows early. The workbook is still finished and closed,
            // then deleted below.
            for (int i = 0; i < listDetailPoint.size() && !this.cancelled; ++i)
            {
                // An empty list never enters the loop, so this never divides by zero. For 4 points
                // this posts 70, 80, 90, 100. The last row always reaches 100.
                if ((i + 1) * 40 / listDetailPoint.size() + 60 != nPreviousLevel) {
                    nPreviousLevel = (i + 1) * 40 / listDetailPoint.size() + 60;
                    SimpleEventPoster.postLevel(nPreviousLevel);
                }

                PointRecord3 pointRecord = listDetailPoint.get(i);
                if (null == pointRecord.stakeoutData)
                    continue;


                // surveyData may be null. Then only name, code and the stakeout columns are
                // written for this point.
                CoordSystemRecord surveyData = pointRecord.getSurveyData();
                nColunmIndex = 0;

                // 点名
                reportTable.addCell(new Label(nColunmIndex++, nLine, pointRecord.name, reportSheet));
                // 编码
                reportTable.addCell(new Label(nColunmIndex++, nLine, pointRecord.code, reportSheet));

                if (surveyData != null) {
                    tagGnssRefStationItem refStationItem = surveyData.getRefStation();
                    // Without a base-station item the seven base columns stay empty, and the index
                    // is reset to 9 below.
                    if (null != refStationItem) {
                        // 基准站ID
                        reportTable.addCell(new Label(nColunmIndex++, nLine, refStationItem.getBaseId(), reportSheet));

                        // 基准站纬度
                        String strInfo = nAngleFormat.formatDirected(refStationItem.getLatitude(), AngleFormat.AXIS_NORTH_SOUTH);
                        reportTable.addCell(new Label(nColunmIndex++, nLine, strInfo, reportSheet));


                        // 基准站经度
                        strInfo = nAngleFormat.formatDirected(refStationItem.getLongitude(), AngleFormat.AXIS_EAST_WEST);
                        reportTable.addCell(new Label(nColunmIndex++, nLine, strInfo, reportSheet));

                        // 基准站高程
                        strInfo = TextUtil.formatDouble(nHeightUnit.fromMeters(refStationItem.getAltitude()), 4);
                        reportTable.addCell(new Label(nColunmIndex++, nLine, strInfo, reportSheet));

                        // 基准站图方位角
                        tagNEhCoord ehRef = CoordSystemManager2.getInstance().blhToNeh(refStationItem.getLatitude(), refStationItem.getLongitude(), refStationItem.getAltitude());
                        tagNEhCoord eh = CoordSystemManager2.getInstance().blhToNeh(surveyData.getLatitude(), surveyData.getLongitude(), surveyData.getAltitude());
                        // Both positions are projected into the current local grid first, so this
                        // is a grid azimuth. The surveyed point is passed first and the base
                        // second.
                        double fAzimuth = NumberParser.calcAzimuth(eh.getNorth(), eh.getEast(), ehRef.getNorth(), ehRef.getEast());
                        strInfo = nCoordAngleFormat.formatDirected(fAzimuth, AngleFormat.MODE_DEFAULT);
                        reportTable.addCell(new Label(nColunmIndex++, nLine, strInfo, reportSheet));

                        // 到基准站距离
                        strInfo = TextUtil.formatDouble(nHeightUnit.fromMeters(surveyData.getRefStationDistance()), 4);
                        reportTable.addCell(new Label(nColunmIndex++, nLine, strInfo, reportSheet));


                        // 基准站高差
                        strInfo = TextUtil.formatDouble(nHeightUnit.fromMeters(surveyData.getAltitude() - refStationItem.getAltitude()), 4);
                        reportTable.addCell(new Label(nColunmIndex++, nLine, strInfo, reportSheet));

                    }

                    // 无基准站信息时后续各列仍写在固定列
                    nColunmIndex = 9;

                    // 天线高
                    {
                        String strInfo = TextUtil.formatDouble(nHeightUnit.fromMeters(surveyData.getPhaseHeight()), 4);
                        reportTable.addCell(new Label(nColunmIndex++, nLine, strInfo, reportSheet));
                    }

                    // Epoch个数
                    reportTable.addCell(new Label(nColunmIndex++, nLine, TextUtil.formatInt(surveyData.getScaleFactor()), reportSheet));

                    // HRMS
                    {
                        String strInfo = TextUtil.formatDouble(surveyData.getHrms(), 4);
                        reportTable.addCell(new Label(nColunmIndex++, nLine, strInfo, reportSheet));
                    }

                    // VRMS
                    {
                        String strInfo = TextUtil.formatDouble(surveyData.getVrms(), 4);
                        reportTable.addCell(new Label(nColunmIndex++, nLine, strInfo, reportSheet));
                    }

                    // PDOP
                    reportTable.addCell(new Label(nColunmIndex++, nLine, TextUtil.formatDouble(surveyData.getPdop(), 4), reportSheet));

                    // 解算卫星数
                    reportTable.addCell(new Label(nColunmIndex++, nLine, TextUtil.formatInt(surveyData.getGgaSatInLock()), reportSheet));

                    // 追踪卫星数
                    reportTable.addCell(new Label(nColunmIndex++, nLine, TextUtil.formatInt(surveyData.getGgaSatInView()), reportSheet));

                    tagDateTime date = surveyData.getDateTime();

                    {
                        // Month and day are zero-padded to two digits, e.g. month 5, day 7 gives
                        // "-05-07".
                        String strInfo = TextUtil.format2("%d-%02d-%02d", date.getYear(), date.getMonth(), date.getDay());

                        // 日期
                        reportTable.addCell(new Label(nColunmIndex++, nLine, strInfo, reportSheet));
                    }
                    {
                        String strInfo = TextUtil.format2("%02d:%02d:%02d", date.getHour(), date.getMonth(), date.getSecond());

                        // 时间
                        reportTable.addCell(new Label(nColunmIndex++, nLine, strInfo, reportSheet));
                    }
                }

                // 放样结果固定从第18列开始
                nColunmIndex = 18;

                // 放样元素备注
                reportTable.addCell(new Label(nColunmIndex++, nLine, AppHelper.getStringById(R.string.string_stake_finish), reportSheet));

                // 放样元素名称
                reportTable.addCell(new Label(nColunmIndex++, nLine, pointRecord.stakeoutData.label, reportSheet));

                //纵距
                reportTable.addCell(new Label(nColunmIndex++, nLine, TextUtil.formatDouble(nHeightUnit.fromMeters(pointRecord.stakeoutData.coordX), 4), reportSheet));
                //横距
                reportTable.addCell(new Label(nColunmIndex++, nLine, TextUtil.formatDouble(nHeightUnit.fromMeters(pointRecord.stakeoutData.coordY), 4), reportSheet));
                //高差
                reportTable.addCell(new Label(nColunmIndex++, nLine, TextUtil.formatDouble(nHeightUnit.fromMeters(pointRecord.stakeoutData.height), 4), reportSheet));

                ++nLine;
            }


            for (int i = 0; i < nLine; ++i)
            {
                reportTable.setRowView(i, 360);
            }

            reportTable.setColumnView(0, 18);
            reportTable.setColumnView(1, 18);

            reportTable.setColumnView(2, 12);
            reportTable.setColumnView(3, 20);
            reportTable.setColumnView(4, 20);
            reportTable.setColumnView(5, 12);
            reportTable.setColumnView(6, 12);
            reportTable.setColumnView(7, 18);
            reportTable.setColumnView(8, 14);
            reportTable.setColumnView(9, 14);
            reportTable.setColumnView(10, 12);
            reportTable.setColumnView(11, 12);
            reportTable.setColumnView(12, 12);
            reportTable.setColumnView(13, 12);
            reportTable.setColumnView(14, 14);
            reportTable.setColumnView(15, 14);
            reportTable.setColumnView(16, 12);
            reportTable.setColumnView(17, 12);
            reportTable.setColumnView(18, 12);
            reportTable.setColumnView(19, 12);
            reportTable.setColumnView(20, 12);
            reportTable.setColumnView(21, 12);
            reportTable.setColumnView(22, 12);


            // 写出工作簿
            reportFile.write();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        } finally
        {
            // Close is attempted even after an exception. reportFile is still null when the
            // workbook was never created.
            try {
                if (null != reportFile) {
                    reportFile.close();
                }
            } catch (Exception ex2) {
                ex2.printStackTrace();
            }
        }

        // A cancelled run deletes whatever was written. Failures during the delete are swallowed.
        if (this.cancelled)
        {
            try
            {
                File output = new File(strFile);
                output.delete();
            } catch (Exception ex1)
            {
            }
        } else
        {
            AppHelper.logDebug(strFile);
        }

        return !this.cancelled;
    }

    /**
     * 导出全站仪测站报表
     */
    private boolean exportReportXls(ArrayList<Long> recordIds, String strPathFile, String strReportTemplateFile) {
        // listPoint stays index-aligned with recordIds. Both per-station passes below read it with
        // the same index j.
        ArrayList<PointRecord3> listPoint = new ArrayList<>();
        for (long id : recordIds) {
            listPoint.add(getProjectData().getPoint(id));
        }

        ArrayList<Backsight> listBackSight = new ArrayList<>();
        for (int i = 0; i < listPoint.size(); ++i) {
            PointRecord3 pointRecord = listPoint.get(i);
            if (null == pointRecord.tpsRecord || !(pointRecord.tpsRecord instanceof PointRecord)) {
                continue;
            }
            PointRecord record = (PointRecord) pointRecord.tpsRecord;
            Backsight pointData = record.getPointData();

            if (null == pointData) {
                continue;
            }

            boolean bSame = false;
            for (int j = 0; j < listBackSight.size(); ++j) {
                // Stations are told apart by the backsight fileTime. Only the first Backsight seen
                // for each fileTime is kept, so stations appear in the order their first point
                // occurs in recordIds.
                bSame = pointData.fileTime.equals(listBackSight.get(j).fileTime);
                if (bSame) {
                    break;
                }
            }

            if (!bSame) {
                listBackSight.add(pointData);
            }
        }

        // If no selected point carries station data, nothing is created on disk and the export
        // reports failure.
        if (listBackSight.size() <= 0) {
            return false;
        }

        UnitType unitType = getHeightDatum();
        AngleFormat angleFormat = getCoordSystem();


        WritableCellFormat sheetBoldBlack = null;
        WritableCellFormat sheetBlack = null;
        WritableCellFormat sheetGray = null;

        try {
            WritableFont style = new WritableFont(WritableFont.ARIAL, 10, WritableFont.BOLD);
            sheetBoldBlack = new WritableCellFormat(style);
            sheetBoldBlack.setAlignment(Alignment.CENTRE);
            sheetBoldBlack.setBackground(Colour.GRAY_25);

            style = new WritableFont(WritableFont.ARIAL, 10, WritableFont.BOLD);
            sheetBlack = new WritableCellFormat(style);
            sheetBlack.setAlignment(Alignment.CENTRE);
            
            style = new WritableFont(WritableFont.ARIAL, 10);
            sheetGray = new WritableCellFormat(style);
            sheetGray.setAlignment(Alignment.LEFT);
        } catch (WriteException e) {
            e.printStackTrace();
        }

        WritableWorkbook lasFile = null;

        // Create report:
        try {
            WorkbookSettings properties = new WorkbookSettings();
            properties.setEncoding(strReportTemplateFile);

            File file = new File(strPathFile);
            if(!file.exists()) {
                file.createNewFile();
            }
            lasFile = Workbook.createWorkbook(file);

            // create table:

            WritableSheet table = lasFile.createSheet("Report", 0);

            table.addCell(new Label(0, 0, AppHelper.getStringById(R.string.label_info), sheetBoldBlack));
            table.mergeCells(0, 0, 1, 0);
            table.addCell(new Label(0, 1, AppHelper.getStringById(R.string.label_project_name), sheetGray));
            String strValue = ProjectManager.getInstance().getOpenProjectName();
            table.addCell(new Label(1, 1, strValue));
            table.addCell(new Label(0, 2, AppHelper.getStringById(R.string.label_operator), sheetGray));
            strValue = ProjectManager.getInstance().getOperator();
            table.addCell(new Label(1, 2, strValue));
            table.addCell(new Label(0, 3, AppHelper.getStringById(R.string.label_report_time), sheetGray));
            strValue = TextUtil.formatDate("yyyy-MM-dd HH:mm:ss", Calendar.getInstance().getTime());
            table.addCell(new Label(1, 3, strValue));
            table.addCell(new Label(0, 4, AppHelper.getStringById(R.string.string_angle_format), sheetGray));
            table.addCell(new Label(1, 4, angleFormat.getFormatName()));
            table.addCell(new Label(0, 5, AppHelper.getStringById(R.string.string_system_unit), sheetGray));
            table.addCell(new Label(1, 5, unitType.getSuffix()));

            // Rows 0 to 5 hold the report header and row 6 stays empty. The first station block
            // starts below that.
            int row = 7;
            for (int i = 0; i < listBackSight.size(); ++i) {
                Backsight backsight = listBackSight.get(i);

                PointRecord3 pointSetup = null;
                // A negative recordId leaves pointSetup null, which sends this station to the
                // backsight branch below.
                if ( backsight.recordId >= 0) {
                    pointSetup = getProjectData().getPoint(backsight.recordId);
                }
                
                table.addCell(new Label(0, row, AppHelper.getStringById(R.string.label_format_export_name_tps_report), sheetBoldBlack));
                table.mergeCells(0, row, 4, row);
                ++row;

                // 基本信息
                table.addCell(new Label(0, row, AppHelper.getStringById(R.string.string_station_setup_point), sheetBlack));
                table.addCell(new Label(1, row, AppHelper.getStringById(R.string.label_point_detail_north), sheetBlack));
                table.addCell(new Label(2, row, AppHelper.getStringById(R.string.label_point_detail_east), sheetBlack));
                table.addCell(new Label(3, row, AppHelper.getStringById(R.string.label_point_detail_elevation), sheetBlack));
                table.addCell(new Label(4, row, AppHelper.getStringById(R.string.string_instrument_height), sheetBlack));
                ++row;
                table.addCell(new Label(0, row, backsight.point.name, sheetGray));
                // Coordinates, heights and distances throughout the report go through the project
                // unit and are printed with 4 decimals.
                table.addCell(new Label(1, row, TextUtil.formatDouble(unitType.fromMeters(backsight.point.x), 4), sheetGray));
                table.addCell(new Label(2, row, TextUtil.formatDouble(unitType.fromMeters(backsight.point.y), 4), sheetGray));
                table.addCell(new Label(3, row, TextUtil.formatDouble(unitType.fromMeters(backsight.point.z), 4), sheetGray));
                table.addCell(new Label(4, row, TextUtil.formatDouble(unitType.fromMeters(backsight.targetHeight), 4), sheetGray));
                ++row;
                // A blank row separates the setup point from the time line.
                ++row;

                table.addCell(new Label(0, row, AppHelper.getStringById(R.string.label_point_detail_localTime), sheetBlack));
                table.addCell(new Label(1, row, backsight.displayTime, sheetGray));
                ++row;
                // A blank row follows the time line before the backsight or resection section.
                ++row;

                // 后视点信息
                if (null != pointSetup && null != pointSetup.tpsRecord && pointSetup.tpsRecord instanceof PointListRecord) {
                    table.addCell(new Label(0, row, AppHelper.getStringById(R.string.string_resection_point), sheetBlack));
                    table.addCell(new Label(1, row, AppHelper.getStringById(R.string.label_point_detail_north), sheetBlack));
                    table.addCell(new Label(2, row, AppHelper.getStringById(R.string.label_point_detail_east), sheetBlack));
                    table.addCell(new Label(3, row, AppHelper.getStringById(R.string.label_point_detail_elevation), sheetBlack));
                    ++row;

                    PointListRecord temp = (PointListRecord) pointSetup.tpsRecord;
                    for (int j = 0; j < temp.entries.size(); ++j) {
                        PointEntity pointEntity = temp.entries.get(j);
                        table.addCell(new Label(0, row, pointEntity.name, sheetGray));
                        table.addCell(new Label(1, row, TextUtil.formatDouble(unitType.fromMeters(pointEntity.x), 4), sheetGray));
                        table.addCell(new Label(2, row, TextUtil.formatDouble(unitType.fromMeters(pointEntity.y), 4), sheetGray));
                        table.addCell(new Label(3, row, TextUtil.formatDouble(unitType.fromMeters(pointEntity.z), 4), sheetGray));
                        ++row;
                    }

                    table.addCell(new Label(0, row, AppHelper.getStringById(R.string.string_resection_point_survey_data), sheetBlack));
                    table.addCell(new Label(1, row, "VA", sheetBlack));
                    table.addCell(new Label(2, row, "HA", sheetBlack));
                    table.addCell(new Label(3, row, "SD", sheetBlack));
                    table.addCell(new Label(4, row, "HD", sheetBlack));
                    table.addCell(new Label(5, row, "VD", sheetBlack));
                    table.addCell(new Label(6, row, "Ph", sheetBlack));
                    ++row;

                    for (int j = 0; j < temp.points.size(); ++j) {
                        PolarObservation data = temp.points.get(j);
                        // Observation j is labelled with entry j, so each observation is matched
                        // to its known point by position alone.
                        table.addCell(new Label(0, row, temp.entries.get(j).name, sheetGray));
                        // Angles use the project angle format in its default mode.
                        table.addCell(new Label(1, row, angleFormat.formatPlain(data.getZenithAngle(), AngleFormat.MODE_DEFAULT, 0),
                                sheetGray));
                        table.addCell(new Label(2, row, angleFormat.formatPlain(data.getBearing(), AngleFormat.MODE_DEFAULT, 0),
                                sheetGray));
                        table.addCell(new Label(3, row, TextUtil.formatDouble(unitType.fromMeters(data.getSlopeDistance()), 4), sheetGray));
                        table.addCell(new Label(4, row, TextUtil.formatDouble(unitType.fromMeters(data.getHorizontalDistance()), 4), sheetGray));
                        table.addCell(new Label(5, row, TextUtil.formatDouble(unitType.fromMeters(data.getHeightDifference()), 4), sheetGray));
                        table.addCell(
                                new Label(6, row, TextUtil.formatDouble(unitType.fromMeters(data.correction.getDistance()), 4), sheetGray));
                        ++row;
                    }
                } else {
                    if (backsight.type == BacksightType.TYPE_POINT) {
                        table.addCell(new Label(0, row, AppHelper.getStringById(R.string.string_station_back_sight_point), sheetBlack));
                        table.addCell(new Label(1, row, AppHelper.getStringById(R.string.label_point_detail_north), sheetBlack));
                        table.addCell(new Label(2, row, AppHelper.getStringById(R.string.label_point_detail_east), sheetBlack));
                        ++row;

                        table.addCell(new Label(0, row, backsight.aimPoint.name, sheetGray));
                        table.addCell(new Label(1, row, TextUtil.formatDouble(unitType.fromMeters(backsight.aimPoint.x), 4), sheetGray));
                        table.addCell(new Label(2, row, TextUtil.formatDouble(unitType.fromMeters(backsight.aimPoint.y), 4), sheetGray));
                        ++row;

                        table.addCell(new Label(0, row, AppHelper.getStringById(R.string.string_station_back_sight_point_survey_data), sheetBlack));
                        table.addCell(new Label(1, row, "VA", sheetBlack));
                        table.addCell(new Label(2, row, "HA", sheetBlack));
                        table.addCell(new Label(3, row, "SD", sheetBlack));
                        table.addCell(new Label(4, row, "HD", sheetBlack));
                        table.addCell(new Label(5, row, "VD", sheetBlack));
                        ++row;

                        table.addCell(new Label(0, row, backsight.aimPoint.name, sheetGray));
                        table.addCell(new Label(1, row, angleFormat.formatPlain(backsight.observation.getZenithAngle(), AngleFormat.MODE_DEFAULT, 0), sheetGray));
                        table.addCell(new Label(2, row, angleFormat.formatPlain(backsight.observation.getBearing(), AngleFormat.MODE_DEFAULT, 0), sheetGray));
                        table.addCell(new Label(3, row, TextUtil.formatDouble(unitType.fromMeters(backsight.observation.getSlopeDistance()), 4), sheetGray));
                        table.addCell(new Label(4, row, TextUtil.formatDouble(unitType.fromMeters(backsight.observation.getHorizontalDistance()), 4), sheetGray));
                        table.addCell(new Label(5, row, TextUtil.formatDouble(unitType.fromMeters(backsight.observation.getHeightDifference()), 4), sheetGray));
                        table.addCell(new Label(6, row, TextUtil.formatDouble(unitType.fromMeters(backsight.observation.correction.getDistance()), 4), sheetGray));
                        ++row;
                    }
                }

                {
                    table.addCell(
                            new Label(0, row, AppHelper.getStringById(R.string.string_survey_point_result), sheetBlack));
                    table.addCell(new Label(1, row, AppHelper.getStringById(R.string.label_point_detail_north), sheetBlack));
                    table.addCell(new Label(2, row, AppHelper.getStringById(R.string.label_point_detail_east), sheetBlack));
                    table.addCell(new Label(3, row, AppHelper.getStringById(R.string.label_point_detail_elevation), sheetBlack));
                    ++row;

                    int lastProgress = 0;
                    for (int j = 0; j < recordIds.size() && !cancelled; ++j) {
                        // Progress for this pass runs from 0 to 50 using integer division, and a
                        // value is posted only when it changes. With 4 records it posts 12, 25,
                        // 37, 50. Both passes run again for every station, so the level restarts
                        // from 0 for each one.
                        if (lastProgress != (j + 1) * 50 / recordIds.size()) {
                            lastProgress = (j + 1) * 50 / recordIds.size();
                            SimpleEventPoster.postLevel(lastProgress);
                        }

                        PointRecord3 pointRecord3 = listPoint.get(j);
                        // Only points whose backsight fileTime matches the current station are
                        // listed. Every station therefore scans the whole selection, once here and
                        // once in the observation pass.
                        if (null == pointRecord3.tpsRecord
                                || !(pointRecord3.tpsRecord instanceof PointRecord)
                                || !(((PointRecord) pointRecord3.tpsRecord).getPointData().fileTime
                                        .equals(backsight.fileTime))) {
                            continue;
                        }

                        tagNEhCoord coord = pointRecord3.getNehCoord();

                        table.addCell(new Label(0, row, pointRecord3.name, sheetGray));
                        table.addCell(new Label(1, row, TextUtil.formatDouble(unitType.fromMeters(coord.getNorth()), 4), sheetGray));
                        table.addCell(new Label(2, row, TextUtil.formatDouble(unitType.fromMeters(coord.getEast()), 4), sheetGray));
                        table.addCell(new Label(3, row, TextUtil.formatDouble(unitType.fromMeters(coord.getHeight()), 4), sheetGray));

                        ++row;
                    }
                }

                // 水平角，斜距，垂直距离
                {
                    table.addCell(new Label(0, row, AppHelper.getStringById(R.string.string_survey_point_survey_data), sheetBlack));
                    table.addCell(new Label(1, row, "VA", sheetBlack));
                    table.addCell(new Label(2, row, "HA", sheetBlack));
                    table.addCell(new Label(3, row, "SD", sheetBlack));
                    table.addCell(new Label(4, row, "HD", sheetBlack));
                    table.addCell(new Label(5, row, "VD", sheetBlack));
                    table.addCell(new Label(6, row, "Ph", sheetBlack));
                    ++row;

                    int lastProgress = 50;
                    for (int j = 0; j < recordIds.size() && !cancelled; ++j) {
                        // The second pass fills 50 to 100 the same way. With 4 records it posts
                        // 62, 75, 87, 100.
                        if (lastProgress != 50 + (j + 1) * 50 / recordIds.size()) {
                            lastProgress = 50 + (j + 1) * 50 / recordIds.size();
                            SimpleEventPoster.postLevel(lastProgress);
                        }

                        PointRecord3 pointRecord3 = listPoint.get(j);
                        if (null == pointRecord3.tpsRecord
                                || !(pointRecord3.tpsRecord instanceof PointRecord)
                                || !(((PointRecord) pointRecord3.tpsRecord).getPointData().fileTime
                                        .equals(backsight.fileTime))) {
                            continue;
                        }

                        PolarObservation data = ((PointRecord) pointRecord3.tpsRecord).gridCoord;
                        table.addCell(new Label(0, row, pointRecord3.name, sheetGray));
                        table.addCell(new Label(1, row, angleFormat.formatPlain(data.getZenithAngle(), AngleFormat.MODE_DEFAULT, 0),
                                sheetGray));
                        table.addCell(new Label(2, row, angleFormat.formatPlain(data.getBearing(), AngleFormat.MODE_DEFAULT, 0),
                                sheetGray));
                        table.addCell(new Label(3, row, TextUtil.formatDouble(unitType.fromMeters(data.getSlopeDistance()), 4), sheetGray));
                        table.addCell(new Label(4, row, TextUtil.formatDouble(unitType.fromMeters(data.getHorizontalDistance()), 4), sheetGray));
                        table.addCell(new Label(5, row, TextUtil.formatDouble(unitType.fromMeters(data.getHeightDifference()), 4), sheetGray));
                        table.addCell(
                                new Label(6, row, TextUtil.formatDouble(unitType.fromMeters(data.correction.getDistance()), 4), sheetGray));
                        ++row;
                    }

                    // An empty row separates one station block from the next.
                    ++row;
                }
            }

            // 表格宽度
            table.setColumnView(0, 20);// set colum width for table
            table.setColumnView(1, 20);// set colum width for table
            table.setColumnView(2, 20);// set colum width for table
            table.setColumnView(3, 12);// set colum width for table
            table.setColumnView(4, 12);// set colum width for table
            table.setColumnView(5, 12);// set colum width for table
            table.setColumnView(6, 12);// set colum width for table

            // This runs only when every step above finished without an exception. The close in the
            // finally block runs either way.
            lasFile.write();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (lasFile != null) {
                try {
                    // The writer is closed even when building the table threw. A failure to close
                    // is only printed.
                    lasFile.close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }

        // A cancelled export deletes the partly written file instead of announcing it. A failure
        // to delete is ignored.
        if (cancelled) {
            try {
                new File(strPathFile).delete();
            } catch (Exception ex) {
            }
        } else {
            AppHelper.refreshFile(strPathFile);
        }

        // The result reflects only cancellation. Exceptions while writing are printed and
        // swallowed above, so a write that threw still returns true.
        return !cancelled;
    }

	/**
	 * Writes the selected points and the current coordinate system as one XML document with a JOBFile
	 * root element. The document has three sections in this order: FieldBook, Reductions, then
	 * Environment.
	 */


	/**
	 * Returns true only when the file was written and the export was not cancelled. An empty
	 * dataList still produces a document, with an empty FieldBook and empty Reductions.
	 */
	private boolean writeJobFile(ArrayList<Long> dataList, String filePath) {
		TextFileAccess file = new TextFileAccess(filePath);
		// Nothing is written when the path already exists or cannot be opened for writing. In both
		// cases the method returns false.
		if (file.fileExists() == false && file.openForWrite()) {
			try {
				// 创建DocumentBuilderFactory和DocumentBuilder对象
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				DocumentBuilder       builder  = factory.newDocumentBuilder();
				
				// 创建一个空的Document
				Document doc = builder.newDocument();
				doc.setXmlStandalone(true);
				
				// 添加根元素
				final Element jobFile = doc.createElement("JOBFile");
				jobFile.setAttribute("jobName", ProjectManager.getInstance().getOpenProjectName());				
				jobFile.setAttribute("version", "6.27");
				jobFile.setAttribute("product", AppHelper.getAppName());
				jobFile.setAttribute("productVersion", AppHelper.getVersionName());
				// The stored time stamp has a space between date and time, and the space becomes
				// 'T'. This assumes the string has exactly that one space separator.
				jobFile.setAttribute("TimeStamp", ProjectManager.getInstance().getCreateDateTime().replace(' ', 'T'));
				jobFile.setAttribute("xmlns:xsi", "http://www.w3.org/2001/XMLSchema-instance");
				jobFile.setAttribute("xsi:schemaLocation", "http://www.trimble.com/schema/JobXML/6_2 http://www.trimble.com/schema/JobXML/6_2/JobXMLSchema-6.27.xsd");
				
				String sGNSSReceiverSerialNumber = "";
				String sRtkBase = "";
				
				// These IDs start at -1, meaning no such record has been written yet.
				// referenceRecordId stays -1 until the first base point, so points exported before
				// any base get no ReferenceRecordID, RTK_Base or AntennaID.
				long antennaRecordId = -1;
				long equipmentRecordId = -1;
				long referenceRecordId = -1;

				// This holds the last phase height written as an AntennaRecord. The value -1.0
				// forces the next surveyed rover point to write a fresh AntennaRecord, because its
				// phase height will differ from -1.0 by more than the 0.0001 tolerance.
				double phaseHeight = -1.0;

				// Every record written to FieldBook takes the next value of this one counter, so
				// IDs are unique across all record kinds. Each ID is printed zero-padded to 8
				// digits, so 2 becomes "00000002". Values above 99999999 print wider than 8
				// digits.
				long dataId = 2;

				int iOldNumber = 0;
				
				// pointDatas and pointDataIds stay index-aligned with the loop index i. Each pass
				// adds exactly one entry to each list, whichever branch it takes. The Reductions
				// loop relies on this to give each point the same ID it had in FieldBook.
				ArrayList<PointRecord3>	pointDatas = new ArrayList<PointRecord3>();
				ArrayList<Long>	pointDataIds = new ArrayList<Long>();
				
				Element fieldBook = doc.createElement("FieldBook");
				for (int i = 0; i < dataList.size() && !cancelled; ++i) {
					// The first loop reports progress from 0 to 50 and the Reductions loop from 50
					// to 100. A level is posted only when its integer value changes. With 200
					// points, i = 3 gives 4 * 50 / 200 = 1. The division never runs on an empty
					// list because the loop body is never entered.
					int iNumber = (i + 1) * 50 / dataList.size();
					if (iOldNumber != iNumber) {
						SimpleEventPoster.postLevel(iNumber);
						iOldNumber = iNumber;
					}

					PointRecord3 pointRecord = getProjectData().getPoint(dataList.get(i));
					
					pointDatas.add(pointRecord);
					
					tagBLHCoord coord = pointRecord.getCoord();
					tagNEhCoord nehCoord = pointRecord.getNehCoord();

					final Element pointRecordElement = doc.createElement("PointRecord");

					final Element name = doc.createElement("Name");
					name.setTextContent(pointRecord.name);
					pointRecordElement.appendChild(name);

					final Element code = doc.createElement("Code");
					code.setTextContent(pointRecord.code);
					pointRecordElement.appendChild(code);

					final Element method = doc.createElement("Method");
					// The base point is tested first, so it gets "FromBase" whether or not
					// isSurvey() is also true for it.
					if(pointRecord.getPointType() == PointType.POINT_TYPE_SURVEY_BASE) {
						method.setTextContent("FromBase");
					}
					else if (pointRecord.getPointType().isSurvey()) {
						method.setTextContent("GpsStaticObservation");
					}
					else {
						method.setTextContent("Coordinates");						
					}
					pointRecordElement.appendChild(method);

					final Element surveyMethod = doc.createElement("SurveyMethod");
					// The base point is tested before isTps() and isSurvey(), so it always gets
					// "KeyedIn". The Reductions section repeats the same mapping, and the two must
					// stay in step.
					if(pointRecord.getPointType() == PointType.POINT_TYPE_SURVEY_BASE) {
						surveyMethod.setTextContent("KeyedIn");
					}
					else if (pointRecord.getPointType().isTps()) {
						surveyMethod.setTextContent("TPS");
					}
					else if (pointRecord.getPointType().isSurvey()) {
						surveyMethod.setTextContent("RTK");
					}
					else {
						surveyMethod.setTextContent("KeyedIn");						
					}
					pointRecordElement.appendChild(surveyMethod);

					final Element classification = doc.createElement("Classification");
					classification.setTextContent("Normal");
					pointRecordElement.appendChild(classification);

					final Element deleted = doc.createElement("Deleted");
					deleted.setTextContent("false");
					pointRecordElement.appendChild(deleted);
					
					final CoordSystemRecord surveyRecord = pointRecord.getSurveyData();

					// A point with no survey record gets only Name, Code, Method and ComputedGrid.
					// It creates no equipment, antenna or reference records and leaves the
					// phase-height and equipment tracking untouched.
					if (null == surveyRecord)
					{					
						final Element computedGrid = doc.createElement("ComputedGrid");

						final Element north = doc.createElement("North");
						north.setTextContent(String.format("%.4f", nehCoord.getNorth()));
						computedGrid.appendChild(north);

						final Element east = doc.createElement("East");
						east.setTextContent(String.format("%.4f", nehCoord.getEast()));
						computedGrid.appendChild(east);
						
						final Element elevation = doc.createElement("Elevation");
						elevation.setTextContent(String.format("%.4f", nehCoord.getHeight()));
						computedGrid.appendChild(elevation);
						
						// The ID is added before it is read back with get(i), which relies on the
						// alignment of pointDataIds with i.
						pointDataIds.add(dataId);
						
						pointRecordElement.setAttribute("ID", String.format("%08d", pointDataIds.get(i)));
						pointRecordElement.setAttribute("TimeStamp", pointRecord.getDateTime().toString().replace(' ', 'T'));
						
						pointRecordElement.appendChild(computedGrid);

						fieldBook.appendChild(pointRecordElement);

						++dataId;
					}
					else {
						
						// A base point's own PointRecord takes its ID before its equipment,
						// antenna and reference records do. It is also appended to FieldBook ahead
						// of them.
						if (pointRecord.getPointType() == PointType.POINT_TYPE_SURVEY_BASE) {
							///< wgs84 coord
							final Element wgs84 = doc.createElement("WGS84");
							
							final Element latitude = doc.createElement("Latitude");
							latitude.setTextContent(String.format("%.10f", coord.getLatitude()));
							wgs84.appendChild(latitude);
		
							final Element longitude = doc.createElement("Longitude");
							longitude.setTextContent(String.format("%.10f", coord.getLongitude()));
							wgs84.appendChild(longitude);
		
							final Element height = doc.createElement("Height");
							height.setTextContent(String.format("%.4f", coord.getHeight()));
							wgs84.appendChild(height);
							
							pointRecordElement.appendChild(wgs84);

							///< grid
							final Element computedGrid = doc.createElement("ComputedGrid");

							final Element north = doc.createElement("North");
							north.setTextContent(String.format("%.4f", nehCoord.getNorth()));
							computedGrid.appendChild(north);

							final Element east = doc.createElement("East");
							east.setTextContent(String.format("%.4f", nehCoord.getEast()));
							computedGrid.appendChild(east);
							
							final Element elevation = doc.createElement("Elevation");
							elevation.setTextContent(String.format("%.4f", nehCoord.getHeight()));
							computedGrid.appendChild(elevation);
							
							pointRecordElement.appendChild(computedGrid);
							
							pointDataIds.add(dataId);
							pointRecordElement.setAttribute("ID", String.format("%08d", pointDataIds.get(i)));
							pointRecordElement.setAttribute("TimeStamp", pointRecord.getDateTime().toString().replace(' ', 'T'));

							fieldBook.appendChild(pointRecordElement);

							++dataId;
						}

						// Every base point opens a new set of records: a GPSEquipmentRecord, then
						// an AntennaRecord, then a ReferenceRecord, each taking the next ID. The
						// point name is kept in sRtkBase and written as RTK_Base on the rover
						// points that follow.
						if (pointRecord.getPointType() == PointType.POINT_TYPE_SURVEY_BASE) {
							//! GNSSEquipment
							sRtkBase = pointRecord.name;

							long lGPSEquipmentRecordID = dataId;
							++dataId;

							// The ReceiverSerialNumber text is taken from getGeoidModelName().
							// Later rover points compare against this same value to decide whether
							// to write a new GPSEquipmentRecord.
							sGNSSReceiverSerialNumber = surveyRecord.getGeoidModelName();
							
							final Element gpsEquipmentRecord = doc.createElement("GPSEquipmentRecord");
							gpsEquipmentRecord.setAttribute("ID", String.format("%08d", lGPSEquipmentRecordID));
							gpsEquipmentRecord.setAttribute("TimeStamp", pointRecord.getDateTime().toString().replace(' ', 'T'));

							final Element receiverType = doc.createElement("ReceiverType");
							receiverType.setTextContent("");
							gpsEquipmentRecord.appendChild(receiverType);

							final Element receiverSerialNumber = doc.createElement("ReceiverSerialNumber");
							receiverSerialNumber.setTextContent(sGNSSReceiverSerialNumber);
							gpsEquipmentRecord.appendChild(receiverSerialNumber);

							final Element receiverFirmwareVersion = doc.createElement("ReceiverFirmwareVersion");
							receiverFirmwareVersion.setTextContent("");
							gpsEquipmentRecord.appendChild(receiverFirmwareVersion);

							final Element antennaType = doc.createElement("AntennaType");
							antennaType.setTextContent("AdV Null Antenna");
							gpsEquipmentRecord.appendChild(antennaType);

							final Element antennaSerialNumber = doc.createElement("AntennaSerialNumber");
							antennaSerialNumber.setTextContent("");
							gpsEquipmentRecord.appendChild(antennaSerialNumber);

							final Element antennaNumber = doc.createElement("AntennaNumber");
							antennaNumber.setTextContent("255");
							gpsEquipmentRecord.appendChild(antennaNumber);

							final Element antennaMeasurementMethod = doc.createElement("AntennaMeasurementMethod");
							antennaMeasurementMethod.setTextContent("Antenna Phase Center");
							gpsEquipmentRecord.appendChild(antennaMeasurementMethod);

							final Element antennaMethod = doc.createElement("AntennaMethod");
							antennaMethod.setTextContent("3");
							gpsEquipmentRecord.appendChild(antennaMethod);

							final Element antennaTapeAdjustment = doc.createElement("AntennaTapeAdjustment");
							antennaTapeAdjustment.setTextContent("0");
							gpsEquipmentRecord.appendChild(antennaTapeAdjustment);

							final Element antennaHorizontalOffset = doc.createElement("AntennaHorizontalOffset");
							antennaHorizontalOffset.setTextContent("0");
							gpsEquipmentRecord.appendChild(antennaHorizontalOffset);

							final Element antennaVerticalOffset = doc.createElement("AntennaVerticalOffset");
							antennaVerticalOffset.setTextContent("0");
							gpsEquipmentRecord.appendChild(antennaVerticalOffset);

							fieldBook.appendChild(gpsEquipmentRecord);


							///< AntennaRecord
							long lAntennaRecordID = dataId;
							++dataId;
							
							final Element pointAntennaRecord = doc.createElement("AntennaRecord");
							pointAntennaRecord.setAttribute("ID", String.format("%08d", lAntennaRecordID));
							pointAntennaRecord.setAttribute("TimeStamp", pointRecord.getDateTime().toString().replace(' ', 'T'));

							final Element measuredHeight = doc.createElement("MeasuredHeight");
							measuredHeight.setTextContent(TextUtil.formatDouble(surveyRecord.getGeoidHeight()));
							pointAntennaRecord.appendChild(measuredHeight);

							final Element measurementType = doc.createElement("MeasurementType");
							measurementType.setTextContent("Corrected");
							pointAntennaRecord.appendChild(measurementType);

							final Element gpsEquipmentID = doc.createElement("GPSEquipmentID");
							// dataId has been incremented twice since the equipment ID was taken,
							// once for the equipment record and once for the antenna record. So
							// dataId - 2 equals lGPSEquipmentRecordID: with an equipment ID of 10
							// and an antenna ID of 11, dataId is 12 here and 12 - 2 = 10.
							gpsEquipmentID.setTextContent(TextUtil.format2("%08d", dataId - 2));
							pointAntennaRecord.appendChild(gpsEquipmentID);

							final Element reducedHeight = doc.createElement("ReducedHeight");
							reducedHeight.setTextContent(TextUtil.formatDouble(surveyRecord.getPhaseHeight()));
							pointAntennaRecord.appendChild(reducedHeight);

							fieldBook.appendChild(pointAntennaRecord);


							//! Reference record
							referenceRecordId = dataId;
							++dataId;
							final Element pointReferenceRecord = doc.createElement("ReferenceRecord");
							pointReferenceRecord.setAttribute("ID", String.format("%08d", referenceRecordId));
							pointReferenceRecord.setAttribute("TimeStamp", pointRecord.getDateTime().toString().replace(' ', 'T'));

							final Element pointName = doc.createElement("PointName");
							pointName.setTextContent(pointRecord.name);
							pointReferenceRecord.appendChild(pointName);

							final Element antennaID = doc.createElement("AntennaID");
							antennaID.setTextContent(TextUtil.format2("%08d", lAntennaRecordID));
							pointReferenceRecord.appendChild(antennaID);

							fieldBook.appendChild(pointReferenceRecord);
							
							// The base's AntennaRecord ID stays local and is not stored in
							// antennaRecordId. Resetting phaseHeight makes the next rover write
							// its own AntennaRecord and set antennaRecordId before that rover's
							// AntennaID is emitted.
							phaseHeight = -1.0;

							equipmentRecordId = lGPSEquipmentRecordID;
						}
						else {
							// A new GPSEquipmentRecord is written only when the
							// getGeoidModelName() value changes from the last one written.
							// Consecutive rovers with the same value share one record.
							if (!sGNSSReceiverSerialNumber.equals(surveyRecord.getGeoidModelName())) {
								sGNSSReceiverSerialNumber = surveyRecord.getGeoidModelName();

								// The reset forces an AntennaRecord after the equipment change, so
								// that record names the new equipment ID rather than the old one.
								phaseHeight = -1.0;

								long lGPSEquipmentRecordID = dataId;
								++dataId;
								
								final Element gpsEquipmentRecord = doc.createElement("GPSEquipmentRecord");
								gpsEquipmentRecord.setAttribute("ID", String.format("%08d", lGPSEquipmentRecordID));
								gpsEquipmentRecord.setAttribute("TimeStamp", pointRecord.getDateTime().toString().replace(' ', 'T'));

								final Element receiverType = doc.createElement("ReceiverType");
								receiverType.setTextContent("");
								gpsEquipmentRecord.appendChild(receiverType);

								final Element receiverSerialNumber = doc.createElement("ReceiverSerialNumber");
								receiverSerialNumber.setTextContent(sGNSSReceiverSerialNumber);
								gpsEquipmentRecord.appendChild(receiverSerialNumber);

								final Element receiverFirmwareVersion = doc.createElement("ReceiverFirmwareVersion");
								receiverFirmwareVersion.setTextContent("");
								gpsEquipmentRecord.appendChild(receiverFirmwareVersion);

								final Element antennaType = doc.createElement("AntennaType");
								antennaType.setTextContent("AdV Null Antenna");
								gpsEquipmentRecord.appendChild(antennaType);

								final Element antennaSerialNumber = doc.createElement("AntennaSerialNumber");
								antennaSerialNumber.setTextContent("");
								gpsEquipmentRecord.appendChild(antennaSerialNumber);

								final Element antennaNumber = doc.createElement("AntennaNumber");
								antennaNumber.setTextContent("255");
								gpsEquipmentRecord.appendChild(antennaNumber);

								final Element antennaMeasurementMethod = doc.createElement("AntennaMeasurementMethod");
								antennaMeasurementMethod.setTextContent("Antenna Phase Center");
								gpsEquipmentRecord.appendChild(antennaMeasurementMethod);

								final Element antennaMethod = doc.createElement("AntennaMethod");
								antennaMethod.setTextContent("3");
								gpsEquipmentRecord.appendChild(antennaMethod);

								final Element antennaTapeAdjustment = doc.createElement("AntennaTapeAdjustment");
								antennaTapeAdjustment.setTextContent("0");
								gpsEquipmentRecord.appendChild(antennaTapeAdjustment);

								final Element antennaHorizontalOffset = doc.createElement("AntennaHorizontalOffset");
								antennaHorizontalOffset.setTextContent("0");
								gpsEquipmentRecord.appendChild(antennaHorizontalOffset);

								final Element antennaVerticalOffset = doc.createElement("AntennaVerticalOffset");
								antennaVerticalOffset.setTextContent("0");
								gpsEquipmentRecord.appendChild(antennaVerticalOffset);

								fieldBook.appendChild(gpsEquipmentRecord);

								equipmentRecordId = lGPSEquipmentRecordID;								
							}

							//! Antenna record
							if (Math.abs(phaseHeight - surveyRecord.getPhaseHeight()) > 0.0001) {
								phaseHeight = surveyRecord.getPhaseHeight();

								antennaRecordId = dataId;
								++dataId;
								
								final Element pointAntennaRecord = doc.createElement("AntennaRecord");
								pointAntennaRecord.setAttribute("ID", String.format("%08d", antennaRecordId));									
								pointAntennaRecord.setAttribute("TimeStamp", pointRecord.getDateTime().toString().replace(' ', 'T'));
	
								final Element measuredHeight = doc.createElement("MeasuredHeight");
								measuredHeight.setTextContent(TextUtil.formatDouble(surveyRecord.getGeoidHeight()));
								pointAntennaRecord.appendChild(measuredHeight);
	
								final Element measurementType = doc.createElement("MeasurementType");
								measurementType.setTextContent("Corrected");
								pointAntennaRecord.appendChild(measurementType);
	
								final Element gpsEquipmentID = doc.createElement("GPSEquipmentID");
								gpsEquipmentID.setTextContent(TextUtil.format2("%08d", equipmentRecordId));
								pointAntennaRecord.appendChild(gpsEquipmentID);
	
								final Element reducedHeight = doc.createElement("ReducedHeight");
								reducedHeight.setTextContent(TextUtil.formatDouble(surveyRecord.getPhaseHeight()));
								pointAntennaRecord.appendChild(reducedHeight);
	
								fieldBook.appendChild(pointAntennaRecord);
							}								

							//! RTK base & Delta ECEF
							tagGnssRefStationItem refStation = surveyRecord.getRefStation();
							// ECEFDeltas are written only when the survey record has a reference
							// station. Otherwise the point carries no baseline.
							if (null != refStation) {
								double[] dBaseX = new double[1];
								double[] dBaseY = new double[1];
								double[] dBaseZ = new double[1];

								double[] dPhaseX = new double[1];
								double[] dPhaseY = new double[1];
								double[] dPhaseZ = new double[1];

								// Base and phase-center positions are both converted from
								// latitude, longitude and height to Cartesian X, Y, Z. The
								// one-element arrays serve as output parameters. Each delta is the
								// phase position minus the base position.
								NumberParser.blhToXyz(refStation.getLatitude(), refStation.getLongitude(),
										refStation.getAltitude(), dBaseX, dBaseY, dBaseZ);
								NumberParser.blhToXyz(surveyRecord.getPhaseLatitude(), surveyRecord.getPhaseLongitude(),
										surveyRecord.getPhaseAltitude(), dPhaseX, dPhaseY, dPhaseZ);

								//! Delta ECEF
								final Element ECEFDeltas = doc.createElement("ECEFDeltas");

								final Element deltaX = doc.createElement("DeltaX");
								deltaX.setTextContent(String.format("%.4f", dPhaseX[0] - dBaseX[0]));
								ECEFDeltas.appendChild(deltaX);

								final Element deltaY = doc.createElement("DeltaY");
								deltaY.setTextContent(String.format("%.4f", dPhaseY[0] - dBaseY[0]));
								ECEFDeltas.appendChild(deltaY);

								final Element deltaZ = doc.createElement("DeltaZ");
								deltaZ.setTextContent(String.format("%.4f", dPhaseZ[0] - dBaseZ[0]));
								ECEFDeltas.appendChild(deltaZ);

								pointRecordElement.appendChild(ECEFDeltas);
							}

							// The ID, the base name and the antenna ID written here are whatever
							// the last base point and the last antenna-height change left behind.
							if (referenceRecordId > 0) {
								final Element referenceRecordID = doc.createElement("ReferenceRecordID");
								referenceRecordID.setTextContent(String.format("%08d", referenceRecordId));
								pointRecordElement.appendChild(referenceRecordID);
	
								final Element rtkBase = doc.createElement("RTK_Base");
								rtkBase.setTextContent(sRtkBase);
								pointRecordElement.appendChild(rtkBase);

								final Element antennaID = doc.createElement("AntennaID");
								antennaID.setTextContent(String.format("%08d", antennaRecordId));
								pointRecordElement.appendChild(antennaID);
							}								

							//! ComputedGrid
							final Element computedGrid = doc.createElement("ComputedGrid");

							final Element north = doc.createElement("North");
							north.setTextContent(String.format("%.4f", nehCoord.getNorth()));
							computedGrid.appendChild(north);

							final Element east = doc.createElement("East");
							east.setTextContent(String.format("%.4f", nehCoord.getEast()));
							computedGrid.appendChild(east);

							final Element elevation = doc.createElement("Elevation");
							elevation.setTextContent(String.format("%.4f", nehCoord.getHeight()));
							computedGrid.appendChild(elevation);

							pointRecordElement.appendChild(computedGrid);

							//! Precision
							final Element precision = doc.createElement("Precision");

							final Element horizontal = doc.createElement("Horizontal");
							horizontal.setTextContent(String.format("%.4f", surveyRecord.getHrms()));
							precision.appendChild(horizontal);

							final Element vertical = doc.createElement("Vertical");
							vertical.setTextContent(String.format("%.4f", surveyRecord.getVrms()));
							precision.appendChild(vertical);

							pointRecordElement.appendChild(precision);

							///< QualityControl1
							final Element qualityControl1 = doc.createElement("QualityControl1");
							final Element minimumNumberOfSatellites = doc.createElement("MinimumNumberOfSatellites");
							minimumNumberOfSatellites.setTextContent(String.format("%d", surveyRecord.getGgaSatInLock()));
							qualityControl1.appendChild(minimumNumberOfSatellites);

							final Element numberOfSatellites1 = doc.createElement("NumberOfSatellites");
							numberOfSatellites1.setTextContent(String.format("%d", surveyRecord.getGgaSatInView()));
							qualityControl1.appendChild(numberOfSatellites1);

							final Element relativeDOPs = doc.createElement("RelativeDOPs");
							relativeDOPs.setTextContent("false");
							qualityControl1.appendChild(relativeDOPs);

							final Element PDOP = doc.createElement("PDOP");
							PDOP.setTextContent(String.format("%.4f", surveyRecord.getPdop()));
							qualityControl1.appendChild(PDOP);

							final Element HDOP = doc.createElement("HDOP");
							HDOP.setTextContent(String.format("%.4f", surveyRecord.getHdop()));											
							qualityControl1.appendChild(HDOP);

							final Element VDOP = doc.createElement("VDOP");
							VDOP.setTextContent(String.format("%.4f", surveyRecord.getVdop()));
							qualityControl1.appendChild(VDOP);

							final Element PDOP_AtStore = doc.createElement("PDOP_AtStore");
							PDOP_AtStore.setTextContent(String.format("%.4f", surveyRecord.getPdop()));
							qualityControl1.appendChild(PDOP_AtStore);

							final Element HDOP_AtStore = doc.createElement("HDOP_AtStore");
							HDOP_AtStore.setTextContent(String.format("%.4f", surveyRecord.getHdop()));
							qualityControl1.appendChild(HDOP_AtStore);

							final Element VDOP_AtStore = doc.createElement("VDOP_AtStore");
							VDOP_AtStore.setTextContent(String.format("%.4f", surveyRecord.getVdop()));
							qualityControl1.appendChild(VDOP_AtStore);

							final Element numberOfPositionsUsed = doc.createElement("NumberOfPositionsUsed");
							// The count written is the product of getBaseFactor() and
							// getUnitFactor().
							numberOfPositionsUsed.setTextContent(String.format("%d", surveyRecord.getBaseFactor() * surveyRecord.getUnitFactor()));
							qualityControl1.appendChild(numberOfPositionsUsed);

							final Element HorizontalStandardDeviation = doc.createElement("HorizontalStandardDeviation");
							HorizontalStandardDeviation.setTextContent(String.format("%.4f", surveyRecord.getPlanarOffset()));
							qualityControl1.appendChild(HorizontalStandardDeviation);

							final Element VerticalStandardDeviation = doc.createElement("VerticalStandardDeviation");
							VerticalStandardDeviation.setTextContent(String.format("%.4f", surveyRecord.getOffsetZ()));
							qualityControl1.appendChild(VerticalStandardDeviation);

							int[] iWeek1 = new int[1];
							int[] iWeek2 = new int[1];
							double[] dSecond1 = new double[1];
							double[] dSecond2 = new double[1];

							// Start time comes from getCorrectedDateTime() and end time from
							// getEndDateTime(). Each is converted to a GPS week and seconds, with a
							// value built from the current calendar as the second argument. For
							// the end time that argument is lowered by 1000.
							NumberParser.toGpsWeekSecond(surveyRecord.getCorrectedDateTime(),
									NumberParser.getTimeZoneOffset(Calendar.getInstance()), iWeek1, dSecond1);
							NumberParser.toGpsWeekSecond(surveyRecord.getEndDateTime(),
									NumberParser.getTimeZoneOffset(Calendar.getInstance()) - 1000, iWeek2, dSecond2);

							final Element startTime = doc.createElement("StartTime");
							final Element startGPSWeek = doc.createElement("GPSWeek");
							startGPSWeek.setTextContent(String.format("%d", iWeek1[0]));
							startTime.appendChild(startGPSWeek);
							
							final Element startSeconds = doc.createElement("Seconds");
							startSeconds.setTextContent(String.format("%.3f", dSecond1[0]));
							startTime.appendChild(startSeconds);
							qualityControl1.appendChild(startTime);
							
							final Element endTime = doc.createElement("EndTime");
							final Element endGPSWeek = doc.createElement("GPSWeek");
							endGPSWeek.setTextContent(String.format("%d", iWeek2[0]));
							endTime.appendChild(endGPSWeek);
							
							final Element endSeconds = doc.createElement("Seconds");
							endSeconds.setTextContent(String.format("%.3f", dSecond2[0]));
							endTime.appendChild(endSeconds);
							qualityControl1.appendChild(endTime);

							final Element monitorStatus = doc.createElement("MonitorStatus");
							monitorStatus.setTextContent("NotMonitored");
							qualityControl1.appendChild(monitorStatus);

							final Element rtcmAge = doc.createElement("RTCMAge");
							rtcmAge.setTextContent(String.valueOf(surveyRecord.getAgeOfDiff()));
							qualityControl1.appendChild(rtcmAge);
							
							final Element warnings = doc.createElement("Warnings");
							final Element excessTiltWarning = doc.createElement("ExcessTiltWarning");
							excessTiltWarning.setTextContent("NotChecked");
							warnings.appendChild(excessTiltWarning);
							
							final Element excessTiltAtStorage = doc.createElement("ExcessTiltAtStorage");
							excessTiltAtStorage.setTextContent("NotChecked");
							warnings.appendChild(excessTiltAtStorage);
							
							final Element excessMovementWarning = doc.createElement("ExcessMovementWarning");
							excessMovementWarning.setTextContent("No");
							warnings.appendChild(excessMovementWarning);
							
							final Element excessMovementAtStorage = doc.createElement("ExcessMovementAtStorage");
							excessMovementAtStorage.setTextContent("No");
							warnings.appendChild(excessMovementAtStorage);
							
							final Element poorPrecisionsWarning = doc.createElement("PoorPrecisionsWarning");
							poorPrecisionsWarning.setTextContent("No");
							warnings.appendChild(poorPrecisionsWarning);
							
							final Element poorPrecisionsAtStorage = doc.createElement("PoorPrecisionsAtStorage");
							poorPrecisionsAtStorage.setTextContent("No");
							warnings.appendChild(poorPrecisionsAtStorage);

							final Element magneticDisturbanceWarning = doc.createElement("MagneticDisturbanceWarning");
							magneticDisturbanceWarning.setTextContent("NotChecked");
							warnings.appendChild(magneticDisturbanceWarning);
							
							final Element magneticDisturbanceAtStorage = doc.createElement("MagneticDisturbanceAtStorage");
							magneticDisturbanceAtStorage.setTextContent("NotChecked");
							warnings.appendChild(magneticDisturbanceAtStorage);
							
							final Element badEnvironmentWarning = doc.createElement("BadEnvironmentWarning");
							badEnvironmentWarning.setTextContent("No");
							warnings.appendChild(badEnvironmentWarning);
							
							final Element badEnvironmentAtStorage = doc.createElement("BadEnvironmentAtStorage");
							badEnvironmentAtStorage.setTextContent("No");
							warnings.appendChild(badEnvironmentAtStorage);
							
							qualityControl1.appendChild(warnings);
							
							pointRecordElement.appendChild(qualityControl1);

							///< QualityControl2
							final Element qualityControl2 = doc.createElement("QualityControl2");
							final Element numberOfSatellites2 = doc.createElement("NumberOfSatellites");
							numberOfSatellites2.setTextContent(String.format("%d", surveyRecord.getGgaSatInView()));
							qualityControl2.appendChild(numberOfSatellites2);

							final Element error_Scale = doc.createElement("ErrorScale");
							error_Scale.setTextContent("0");
							qualityControl2.appendChild(error_Scale);

							final Element vcv_xx = doc.createElement("VCVxx");
							vcv_xx.setTextContent("0");
							qualityControl2.appendChild(vcv_xx);
							
							final Element vcv_xy = doc.createElement("VCVxy");
							vcv_xy.setTextContent("0");
							qualityControl2.appendChild(vcv_xy);
							
							final Element vcv_xz = doc.createElement("VCVxz");
							vcv_xz.setTextContent("0");
							qualityControl2.appendChild(vcv_xz);
							
							final Element vcv_yy = doc.createElement("VCVyy");
							vcv_yy.setTextContent("0");
							qualityControl2.appendChild(vcv_yy);
							
							final Element vcv_yz = doc.createElement("VCVyz");
							vcv_yz.setTextContent("0");
							qualityControl2.appendChild(vcv_yz);
							
							final Element vcv_zz = doc.createElement("VCVzz");
							vcv_zz.setTextContent("0");
							qualityControl2.appendChild(vcv_zz);
							
							final Element unitVariance = doc.createElement("UnitVariance");
							unitVariance.setTextContent("1");
							qualityControl2.appendChild(unitVariance);								
							
							pointRecordElement.appendChild(qualityControl2);

							// The rover's PointRecord takes its ID last, after any equipment and
							// antenna records it triggered. It is appended after them, so every ID
							// it references belongs to an earlier element in FieldBook.
							pointDataIds.add(dataId);
							pointRecordElement.setAttribute("ID", String.format("%08d", pointDataIds.get(i)));
							pointRecordElement.setAttribute("TimeStamp", pointRecord.getDateTime().toString().replace(' ', 'T'));

							fieldBook.appendChild(pointRecordElement);									
							
							++dataId;
						}
					}
				}

				jobFile.appendChild(fieldBook);

				final Element reductions = doc.createElement("Reductions");
				for (int i = 0; i < pointDatas.size() && !cancelled; ++i) {
					// This loop continues the progress scale at 50, so its levels run from 51 up
					// to 100.
					int iNumber = (i + 1) * 50 / pointDatas.size() + 50;
					if (iOldNumber != iNumber) {
						SimpleEventPoster.postLevel(iNumber);
						iOldNumber = iNumber;
					}

					PointRecord3 pointRecord = pointDatas.get(i);

					tagBLHCoord coord = pointRecord.getCoord();
					tagNEhCoord nehCoord = pointRecord.getNehCoord();

					final Element reductionPoint = doc.createElement("Point");
	
					final Element id = doc.createElement("ID");
					// This reuses the ID given to the matching PointRecord in FieldBook, so both
					// sections name the same point by the same ID.
					id.setTextContent(String.format("%08d", pointDataIds.get(i)));
					reductionPoint.appendChild(id);

					final Element name = doc.createElement("Name");
					name.setTextContent(pointRecord.name);
					reductionPoint.appendChild(name);

					final Element code = doc.createElement("Code");
					code.setTextContent(pointRecord.code);
					reductionPoint.appendChild(code);

					final Element surveyMethod = doc.createElement("SurveyMethod");
					if(pointRecord.getPointType() == PointType.POINT_TYPE_SURVEY_BASE) {
						surveyMethod.setTextContent("KeyedIn");
					}
					else if (pointRecord.getPointType().isTps()) {
						surveyMethod.setTextContent("TPS");
					}
					else if (pointRecord.getPointType().isSurvey()) {
						surveyMethod.setTextContent("RTK");
					}
					else {
						surveyMethod.setTextContent("KeyedIn");						
					}
					reductionPoint.appendChild(surveyMethod);

					final Element classification = doc.createElement("Classification");
					classification.setTextContent("Normal");
					reductionPoint.appendChild(classification);

					// WGS84 coordinates appear in Reductions only for points whose type
					// isSurvey(). Grid coordinates are always written.
					if (pointRecord.getPointType().isSurvey()) {
						final Element wgs84 = doc.createElement("WGS84");

						final Element latitude = doc.createElement("Latitude");
						latitude.setTextContent(String.format("%.10f", coord.getLatitude()));
						wgs84.appendChild(latitude);

						final Element longitude = doc.createElement("Longitude");
						longitude.setTextContent(String.format("%.10f", coord.getLongitude()));
						wgs84.appendChild(longitude);

						final Element height = doc.createElement("Height");
						height.setTextContent(String.format("%.4f", coord.getHeight()));
						wgs84.appendChild(height);

						reductionPoint.appendChild(wgs84);
					}

					final Element grid = doc.createElement("Grid");

					final Element north = doc.createElement("North");
					north.setTextContent(String.format("%.4f", nehCoord.getNorth()));
					grid.appendChild(north);

					final Element east = doc.createElement("East");
					east.setTextContent(String.format("%.4f", nehCoord.getEast()));
					grid.appendChild(east);

					final Element elevation = doc.createElement("Elevation");
					elevation.setTextContent(String.format("%.4f", nehCoord.getHeight()));
					grid.appendChild(elevation);
					
					reductionPoint.appendChild(grid);

					reductions.appendChild(reductionPoint);
				}

				jobFile.appendChild(reductions);

				final Element environment = doc.createElement("Environment");
				
				final Element displaySettings = doc.createElement("DisplaySettings");
				environment.appendChild(displaySettings);
				

				final TimeZone timeZone = TimeZone.getDefault();
				
				final tagCoordinateSystemParameter coordParameter = CoordSystemManager2.getInstance().getCoordinateSystemParameter();

				final Element coordinateSystem = doc.createElement("CoordinateSystem");
				final Element systemName = doc.createElement("SystemName");
				systemName.setTextContent(coordParameter.getName());
				coordinateSystem.appendChild(systemName);

				final Element zoneName = doc.createElement("ZoneName");
				zoneName.setTextContent(timeZone.getDisplayName());
				coordinateSystem.appendChild(zoneName);
				
				final tagEllipsoidParameter ellipsoidParameter = coordParameter.getEllipsoidParameter();
				final Element datumName = doc.createElement("DatumName");
				datumName.setTextContent(ellipsoidParameter.getName());
				coordinateSystem.appendChild(datumName);
				
				final Element ellipsoid = doc.createElement("Ellipsoid");
				final Element earthRadius = doc.createElement("EarthRadius");
				earthRadius.setTextContent(String.format("%.4f", ellipsoidParameter.getSemiMajorAxis()));
				ellipsoid.appendChild(earthRadius);

				final Element flattening = doc.createElement("Flattening");
				// The XML carries flattening, while the parameter holds inverse flattening. An
				// inverse flattening of 298.257223563 is written as 0.003352810665. An inverse
				// flattening of 0 prints "Infinity".
				flattening.setTextContent(String.format("%.12f", 1 / ellipsoidParameter.getInverseFlattening()));
				ellipsoid.appendChild(flattening);
				coordinateSystem.appendChild(ellipsoid);

				final tagProjectParameter projectParameter = coordParameter.getProjectParameter();
				final Element projection = doc.createElement("Projection");
				final Element projectionType = doc.createElement("Type");
				// Three projection types get fixed names. Every other type uses the display name
				// from CoordSystemLabels.
				if (projectParameter.getProjectType() == ProjectType.PRJ_TRANSVERSE_MERCATOR) {
					projectionType.setTextContent("TransverseMercator");
				}
				else if (projectParameter.getProjectType() == ProjectType.PRJ_TRANSVERSE_MERCATOR_SOUTH) {
					projectionType.setTextContent("TransverseMercatorSouth");
				}
				else if (projectParameter.getProjectType() == ProjectType.PRJ_UTM) {
					projectionType.setTextContent("UTM");
				}
				else {
					projectionType.setTextContent(CoordSystemLabels.getProjectTypeName(projectParameter.getProjectType()));
				}
				projection.appendChild(projectionType);

				// projection parameters are chosen by the ordinal of the projection type; 147 and 148 write none
				int projectTypeIndex = projectParameter.getProjectType().ordinal();
				// The branches key on ProjectType.ordinal(), so reordering or inserting
				// ProjectType constants silently changes which parameter set each projection gets.
				switch (projectTypeIndex) {
				case 147:
				case 148:
					break;

				default:
					switch (projectTypeIndex) {
					case 62:
					{
						final Element centralLongitude = doc.createElement("CentralLongitude");
						centralLongitude.setTextContent(TextUtil.formatFixed(projectParameter.getCentralMeridian(), 10, true));
						projection.appendChild(centralLongitude);
						
						final Element centralLatitude = doc.createElement("CentralLatitude");
						centralLatitude.setTextContent(TextUtil.formatFixed(projectParameter.getOriginLatitude(), 10, true));
						projection.appendChild(centralLatitude);

						final Element falseEasting = doc.createElement("FalseEasting");
						falseEasting.setTextContent(TextUtil.formatFixed(projectParameter.getFalseEasting(), 4, true));
						projection.appendChild(falseEasting);
						
						final Element falseNorthing = doc.createElement("FalseNorthing");
						falseNorthing.setTextContent(TextUtil.formatFixed(projectParameter.getFalseNorthing(), 4, true));
						projection.appendChild(falseNorthing);

						final Element parallel1 = doc.createElement("Parallel1");
						parallel1.setTextContent(TextUtil.formatFixed(projectParameter.getStandardParallel1(), 10, true));
						projection.appendChild(parallel1);

						final Element parallel2 = doc.createElement("Parallel2");
						parallel2.setTextContent(TextUtil.formatFixed(projectParameter.getStandardParallel2(), 10, true));
						projection.appendChild(parallel2);
						
						final Element southAzimuth = doc.createElement("SouthAzimuth");
						southAzimuth.setTextContent("false");
						projection.appendChild(southAzimuth);
						
						final Element GridOrientation = doc.createElement("GridOrientation");
						GridOrientation.setTextContent("IncreasingNorthEast");
						projection.appendChild(GridOrientation);
						
						final Element ApplySeaLevelCorrection = doc.createElement("ApplySeaLevelCorrection");
						ApplySeaLevelCorrection.setTextContent("false");
						projection.appendChild(ApplySeaLevelCorrection);
					}
						break;

					case 113:
					{
						final Element centralLongitude = doc.createElement("CentralLongitude");
						centralLongitude.setTextContent(TextUtil.formatFixed(projectParameter.getCentralMeridian(), 10, true));
						projection.appendChild(centralLongitude);
						
						final Element centralLatitude = doc.createElement("CentralLatitude");
						centralLatitude.setTextContent(TextUtil.formatFixed(projectParameter.getOriginLatitude(), 10, true));
						projection.appendChild(centralLatitude);

						final Element falseEasting = doc.createElement("FalseEasting");
						falseEasting.setTextContent(TextUtil.formatFixed(projectParameter.getFalseEasting(), 4, true));
						projection.appendChild(falseEasting);
						
						final Element falseNorthing = doc.createElement("FalseNorthing");
						falseNorthing.setTextContent(TextUtil.formatFixed(projectParameter.getFalseNorthing(), 4, true));
						projection.appendChild(falseNorthing);
						
						final Element scale = doc.createElement("Scale");
						scale.setTextContent(TextUtil.formatFixed(projectParameter.getScale(), 8, true));
						projection.appendChild(scale);
						
						final Element southAzimuth = doc.createElement("SouthAzimuth");
						southAzimuth.setTextContent("false");
						projection.appendChild(southAzimuth);
						
						final Element GridOrientation = doc.createElement("GridOrientation");
						GridOrientation.setTextContent("IncreasingNorthEast");
						projection.appendChild(GridOrientation);
						
						final Element ApplySeaLevelCorrection = doc.createElement("ApplySeaLevelCorrection");
						ApplySeaLevelCorrection.setTextContent("false");
						projection.appendChild(ApplySeaLevelCorrection);
					}
						break;

					case 91:
					{
						final Element centralLongitude = doc.createElement("CentralLongitude");
						centralLongitude.setTextContent(TextUtil.formatFixed(projectParameter.getCentralMeridian(), 10, true));
						projection.appendChild(centralLongitude);
						
						final Element centralLatitude = doc.createElement("CentralLatitude");
						centralLatitude.setTextContent(TextUtil.formatFixed(projectParameter.getOriginLatitude(), 10, true));
						projection.appendChild(centralLatitude);
						
						final Element falseEasting = doc.createElement("FalseEasting");
						falseEasting.setTextContent(TextUtil.formatFixed(projectParameter.getFalseEasting(), 4, true));
						projection.appendChild(falseEasting);

						final Element falseNorthing = doc.createElement("FalseNorthing");
						falseNorthing.setTextContent(TextUtil.formatFixed(projectParameter.getFalseNorthing(), 4, true));
						projection.appendChild(falseNorthing);

						final Element scale = doc.createElement("Scale");
						scale.setTextContent(TextUtil.formatFixed(projectParameter.getScale(), 8, true));
						projection.appendChild(scale);

						final Element gridAngle = doc.createElement("GridAngle");
						gridAngle.setTextContent(TextUtil.formatFixed(projectParameter.getGridAngle(), 10, true));
						projection.appendChild(gridAngle);
						
						final Element azimuth = doc.createElement("Azimuth");
						azimuth.setTextContent(TextUtil.formatFixed(projectParameter.getAzimuth(), 10, true));
						projection.appendChild(azimuth);

						final Element southAzimuth = doc.createElement("SouthAzimuth");
						southAzimuth.setTextContent("false");
						projection.appendChild(southAzimuth);
						
						final Element GridOrientation = doc.createElement("GridOrientation");
						GridOrientation.setTextContent("IncreasingNorthEast");
						projection.appendChild(GridOrientation);

						final Element ApplySeaLevelCorrection = doc.createElement("ApplySeaLevelCorrection");
						ApplySeaLevelCorrection.setTextContent("false");
						projection.appendChild(ApplySeaLevelCorrection);					
					}
						break;

					// These cases and the default write Scale before FalseEasting. The cases above
					// write it after FalseEasting. Child order differs between the cases.
					case 61:
					case 114:
					case 115:
					{
						final Element centralLongitude = doc.createElement("CentralLongitude");
						centralLongitude.setTextContent(TextUtil.formatFixed(projectParameter.getCentralMeridian(), 10, true));
						projection.appendChild(centralLongitude);
						
						final Element centralLatitude = doc.createElement("CentralLatitude");
						centralLatitude.setTextContent(TextUtil.formatFixed(projectParameter.getOriginLatitude(), 10, true));
						projection.appendChild(centralLatitude);
						
						final Element scale = doc.createElement("Scale");
						scale.setTextContent(TextUtil.formatFixed(projectParameter.getScale(), 8, true));
						projection.appendChild(scale);

						final Element falseEasting = doc.createElement("FalseEasting");
						falseEasting.setTextContent(TextUtil.formatFixed(projectParameter.getFalseEasting(), 4, true));
						projection.appendChild(falseEasting);
						
						final Element falseNorthing = doc.createElement("FalseNorthing");
						falseNorthing.setTextContent(TextUtil.formatFixed(projectParameter.getFalseNorthing(), 4, true));
						projection.appendChild(falseNorthing);

						final Element southAzimuth = doc.createElement("SouthAzimuth");
						southAzimuth.setTextContent((projectParameter.getProjectType() == ProjectType.PRJ_TRANSVERSE_MERCATOR_SOUTH) ? "true" : "false");
						projection.appendChild(southAzimuth);
						
						final Element GridOrientation = doc.createElement("GridOrientation");
						GridOrientation.setTextContent("IncreasingNorthEast");
						projection.appendChild(GridOrientation);
						
						final Element ApplySeaLevelCorrection = doc.createElement("ApplySeaLevelCorrection");
						ApplySeaLevelCorrection.setTextContent("false");
						projection.appendChild(ApplySeaLevelCorrection);					
					}
						break;

					case 128:
					{
						final Element centralLongitude = doc.createElement("CentralLongitude");
						centralLongitude.setTextContent(TextUtil.formatFixed(projectParameter.getCentralMeridian(), 10, true));
						projection.appendChild(centralLongitude);
						
						final Element southAzimuth = doc.createElement("SouthAzimuth");
						// SouthAzimuth is "true" only when the false easting equals 10000000
						// within 0.0001. Any other false easting gives "false".
						southAzimuth.setTextContent((Math.abs(projectParameter.getFalseEasting() - 10000000.0) < 0.0001) ? "true" : "false");
						projection.appendChild(southAzimuth);
						
						final Element GridOrientation = doc.createElement("GridOrientation");
						GridOrientation.setTextContent("IncreasingNorthEast");
						projection.appendChild(GridOrientation);
						
						final Element ApplySeaLevelCorrection = doc.createElement("ApplySeaLevelCorrection");
						ApplySeaLevelCorrection.setTextContent("false");
						projection.appendChild(ApplySeaLevelCorrection);					
					}
						break;

					case 12:
					{
						final Element centralLongitude = doc.createElement("CentralLongitude");
						centralLongitude.setTextContent(TextUtil.formatFixed(projectParameter.getCentralMeridian(), 10, true));
						projection.appendChild(centralLongitude);
						
						final Element centralLatitude = doc.createElement("CentralLatitude");
						centralLatitude.setTextContent(TextUtil.formatFixed(projectParameter.getOriginLatitude(), 10, true));
						projection.appendChild(centralLatitude);
						
						final Element falseEasting = doc.createElement("FalseEasting");
						falseEasting.setTextContent(TextUtil.formatFixed(projectParameter.getFalseEasting(), 4, true));
						projection.appendChild(falseEasting);
						
						final Element falseNorthing = doc.createElement("FalseNorthing");
						falseNorthing.setTextContent(TextUtil.formatFixed(projectParameter.getFalseNorthing(), 4, true));
						projection.appendChild(falseNorthing);
						
						final Element southAzimuth = doc.createElement("SouthAzimuth");
						southAzimuth.setTextContent("false");
						projection.appendChild(southAzimuth);
						
						final Element projectionHeight = doc.createElement("ProjectionHeight");
						projectionHeight.setTextContent(TextUtil.formatFixed(projectParameter.getProjectionHeight(), 4, true));
						projection.appendChild(projectionHeight);
						
						final Element GridOrientation = doc.createElement("GridOrientation");
						GridOrientation.setTextContent("IncreasingNorthEast");
						projection.appendChild(GridOrientation);
						
						final Element ApplySeaLevelCorrection = doc.createElement("ApplySeaLevelCorrection");
						ApplySeaLevelCorrection.setTextContent("false");
						projection.appendChild(ApplySeaLevelCorrection);
					}
						break;

					case 51:
					{
						final Element centralLongitude = doc.createElement("CentralLongitude");
						centralLongitude.setTextContent(TextUtil.formatFixed(projectParameter.getCentralMeridian(), 10, true));
						projection.appendChild(centralLongitude);
						
						final Element centralLatitude = doc.createElement("CentralLatitude");
						centralLatitude.setTextContent(TextUtil.formatFixed(projectParameter.getOriginLatitude(), 10, true));
						projection.appendChild(centralLatitude);

						final Element falseEasting = doc.createElement("FalseEasting");
						falseEasting.setTextContent(TextUtil.formatFixed(projectParameter.getFalseEasting(), 4, true));
						projection.appendChild(falseEasting);
						
						final Element falseNorthing = doc.createElement("FalseNorthing");
						falseNorthing.setTextContent(TextUtil.formatFixed(projectParameter.getFalseNorthing(), 4, true));
						projection.appendChild(falseNorthing);

						final Element scale = doc.createElement("Scale");
						scale.setTextContent(TextUtil.formatFixed(projectParameter.getScale(), 8, true));
						projection.appendChild(scale);
						
						final Element parallel = doc.createElement("Parallel");
						parallel.setTextContent(TextUtil.formatFixed(projectParameter.getStandardParallel1(), 10, true));
						projection.appendChild(parallel);

						final Element azimuth = doc.createElement("Azimuth");
						azimuth.setTextContent(TextUtil.formatFixed(projectParameter.getAzimuth(), 10, true));
						projection.appendChild(azimuth);
						
						final Element southAzimuth = doc.createElement("SouthAzimuth");
						southAzimuth.setTextContent("false");
						projection.appendChild(southAzimuth);
						
						final Element GridOrientation = doc.createElement("GridOrientation");
						GridOrientation.setTextContent("IncreasingNorthEast");
						projection.appendChild(GridOrientation);
						
						final Element ApplySeaLevelCorrection = doc.createElement("ApplySeaLevelCorrection");
						ApplySeaLevelCorrection.setTextContent("false");
						projection.appendChild(ApplySeaLevelCorrection);					
					}
						break;

					default:
					{
						final Element centralLongitude = doc.createElement("CentralLongitude");
						centralLongitude.setTextContent(TextUtil.formatFixed(projectParameter.getCentralMeridian(), 10, true));
						projection.appendChild(centralLongitude);
						
						final Element centralLatitude = doc.createElement("CentralLatitude");
						centralLatitude.setTextContent(TextUtil.formatFixed(projectParameter.getOriginLatitude(), 10, true));
						projection.appendChild(centralLatitude);
						
						final Element scale = doc.createElement("Scale");
						scale.setTextContent(TextUtil.formatFixed(projectParameter.getScale(), 8, true));
						projection.appendChild(scale);

						final Element falseEasting = doc.createElement("FalseEasting");
						falseEasting.setTextContent(TextUtil.formatFixed(projectParameter.getFalseEasting(), 4, true));
						projection.appendChild(falseEasting);

						final Element falseNorthing = doc.createElement("FalseNorthing");
						falseNorthing.setTextContent(TextUtil.formatFixed(projectParameter.getFalseNorthing(), 4, true));
						projection.appendChild(falseNorthing);

						final Element projectionHeight = doc.createElement("ProjectionHeight");
						projectionHeight.setTextContent(TextUtil.formatFixed(projectParameter.getProjectionHeight(), 4, true));
						projection.appendChild(projectionHeight);

						final Element southAzimuth = doc.createElement("SouthAzimuth");
						southAzimuth.setTextContent((projectParameter.getProjectType() == ProjectType.PRJ_TRANSVERSE_MERCATOR_SOUTH) ? "true" : "false");
						projection.appendChild(southAzimuth);
						
						final Element GridOrientation = doc.createElement("GridOrientation");
						GridOrientation.setTextContent("IncreasingNorthEast");
						projection.appendChild(GridOrientation);

						final Element ApplySeaLevelCorrection = doc.createElement("ApplySeaLevelCorrection");
						ApplySeaLevelCorrection.setTextContent("false");
						projection.appendChild(ApplySeaLevelCorrection);					
					}
						break;
					}
					break;
				}
				
				coordinateSystem.appendChild(projection);

				final tagBLHCoord blhProjectLocation = BaseCorrectConfig.getInstance().gnssCoord;

				final Element localSite = doc.createElement("LocalSite");
				final Element type2 = doc.createElement("Type");
				type2.setTextContent("Grid");
				localSite.appendChild(type2);

				final Element ProjectLocationLatitude = doc.createElement("ProjectLocationLatitude");
				ProjectLocationLatitude.setTextContent(TextUtil.formatFixed(blhProjectLocation.getLatitude(), 10, true));
				localSite.appendChild(ProjectLocationLatitude);
				
				final Element ProjectLocationLongitude = doc.createElement("ProjectLocationLongitude");
				ProjectLocationLongitude.setTextContent(TextUtil.formatFixed(blhProjectLocation.getLongitude(), 10, true));
				localSite.appendChild(ProjectLocationLongitude);
				
				final Element ProjectLocationHeight = doc.createElement("ProjectLocationHeight");
				ProjectLocationHeight.setTextContent(TextUtil.formatFixed(blhProjectLocation.getHeight(), 10, true));
				localSite.appendChild(ProjectLocationHeight);

				coordinateSystem.appendChild(localSite);

				final tagDatumTransformParameter datumTransformParameter = coordParameter.getDatumParameter();
				
				final Element datum = doc.createElement("Datum");
				final Element type3 = doc.createElement("Type");
				// NULL maps to NoAdjustment with no parameters. MOLODENSKY maps to ThreeParameter,
				// which writes translations only. Every other datum type is written as
				// SevenParameter.
				if (datumTransformParameter.getType() == DatumType.TYPE_DATUM_NULL) {
					type3.setTextContent("NoAdjustment");
				}
				else if(datumTransformParameter.getType() == DatumType.TYPE_DATUM_MOLODENSKY) {
					type3.setTextContent("ThreeParameter");
				}
				else {
					type3.setTextContent("SevenParameter");					
				}
				datum.appendChild(type3);

				// The datum's EarthRadius and Flattening come from the same ellipsoid as the
				// projection above.
				if (datumTransformParameter.getType() != DatumType.TYPE_DATUM_NULL) {
					final Element direction = doc.createElement("Direction");
					direction.setTextContent("WGS84ToLocal");
					datum.appendChild(direction);
					
					final Element EarthRadius2 = doc.createElement("EarthRadius");
					EarthRadius2.setTextContent(String.format("%.4f", ellipsoidParameter.getSemiMajorAxis()));
					datum.appendChild(EarthRadius2);
					
					final Element Flattening2 = doc.createElement("Flattening");
					Flattening2.setTextContent(String.format("%.12f", 1 / ellipsoidParameter.getInverseFlattening()));
					datum.appendChild(Flattening2);
					
					final Element TranslationX = doc.createElement("TranslationX");
					TranslationX.setTextContent(TextUtil.formatFixed(datumTransformParameter.getDx(), 6, true));
					datum.appendChild(TranslationX);

					final Element TranslationY = doc.createElement("TranslationY");
					TranslationY.setTextContent(TextUtil.formatFixed(datumTransformParameter.getDy(), 6, true));
					datum.appendChild(TranslationY);
					
					final Element TranslationZ = doc.createElement("TranslationZ");
					TranslationZ.setTextContent(TextUtil.formatFixed(datumTransformParameter.getDz(), 6, true));
					datum.appendChild(TranslationZ);
					
					if (datumTransformParameter.getType() != DatumType.TYPE_DATUM_MOLODENSKY) {
						final Element RotationX = doc.createElement("RotationX");
						// Rotations are multiplied by 3600, so a stored 0.001 is written as
						// 3.600000.
						RotationX.setTextContent(TextUtil.formatFixed(datumTransformParameter.getRx() * 3600.0, 6, true));
						datum.appendChild(RotationX);
						
						final Element RotationY = doc.createElement("RotationY");
						RotationY.setTextContent(TextUtil.formatFixed(datumTransformParameter.getRy() * 3600.0, 6, true));
						datum.appendChild(RotationY);
						
						final Element RotationZ = doc.createElement("RotationZ");
						RotationZ.setTextContent(TextUtil.formatFixed(datumTransformParameter.getRz() * 3600.0, 6, true));
						datum.appendChild(RotationZ);
						
						final Element RotationXd = doc.createElement("RotationZ");
						RotationXd.setTextContent(TextUtil.formatFixed(datumTransformParameter.getRz() * 3600.0, 6, true));
						datum.appendChild(RotationXd);
						
						final Element Scale = doc.createElement("Scale");
						// The stored scale is a difference from one, and the written value adds
						// one back. A stored 0.000002 becomes 1.000002000000.
						Scale.setTextContent(TextUtil.formatFixed(1 + datumTransformParameter.getScale(), 12, true));
						datum.appendChild(Scale);
					}
				}
				coordinateSystem.appendChild(datum);

				final tagHorizontalTransformParameter horizontalTransformParameter = coordParameter.getHorizontalParameter();
				final Element horizontalAdjustment = doc.createElement("HorizontalAdjustment");
				final Element type4 = doc.createElement("Type");
				// Any horizontal transform type other than NULL is written as PlaneAdjustment with
				// the same six parameters.
				if (horizontalTransformParameter.getType() == HorizontalTransformType.TYPE_HORIZONTAL_NULL) {
					type4.setTextContent("NoAdjustment");
				}
				else {
					type4.setTextContent("PlaneAdjustment");
				}
				horizontalAdjustment.appendChild(type4);
				
				if (horizontalTransformParameter.getType() != HorizontalTransformType.TYPE_HORIZONTAL_NULL) {
					final Element OriginNorth = doc.createElement("OriginNorth");
					OriginNorth.setTextContent(TextUtil.formatFixed(horizontalTransformParameter.getOriginNorth(), 6, true));
					horizontalAdjustment.appendChild(OriginNorth);
					
					final Element OriginEast = doc.createElement("OriginEast");
					OriginEast.setTextContent(TextUtil.formatFixed(horizontalTransformParameter.getOriginEast(), 6, true));
					horizontalAdjustment.appendChild(OriginEast);

					final Element TranslationNorth = doc.createElement("TranslationNorth");
					TranslationNorth.setTextContent(TextUtil.formatFixed(horizontalTransformParameter.getNorthOffset(), 6, true));
					horizontalAdjustment.appendChild(TranslationNorth);

					final Element TranslationEast = doc.createElement("TranslationEast");
					TranslationEast.setTextContent(TextUtil.formatFixed(horizontalTransformParameter.getEastOffset(), 6, true));
					horizontalAdjustment.appendChild(TranslationEast);

					final Element Rotation = doc.createElement("Rotation");
					Rotation.setTextContent(TextUtil.formatFixed(horizontalTransformParameter.getRotation(), 12, true));
					horizontalAdjustment.appendChild(Rotation);

					final Element ScaleFactor = doc.createElement("ScaleFactor");
					ScaleFactor.setTextContent(TextUtil.formatFixed(horizontalTransformParameter.getScale(), 12, true));
					horizontalAdjustment.appendChild(ScaleFactor);
				}
				
				coordinateSystem.appendChild(horizontalAdjustment);

				final tagVerticalTransformParameter verticalTransformParameter = coordParameter.getVerticalParameter();
				final Element verticalAdjustment = doc.createElement("VerticalAdjustment");
				
				final Element type5 = doc.createElement("Type");
				if (verticalTransformParameter.getMode() == VerticalTransformType.TYPE_VERTUCAL_NULL) {
					type5.setTextContent("NoAdjustment");
				}
				else if(verticalTransformParameter.getMode() == VerticalTransformType.TYPE_VERTUCAL_TGO) {
					type5.setTextContent("InclinedPlane");
				}
				else {
					type5.setTextContent(CoordSystemLabels.getVerticalTypeName(verticalTransformParameter.getMode()));										
				}
				verticalAdjustment.appendChild(type5);
				
				// Only TGO writes parameters. Any other non-NULL vertical type is written with its
				// label as the Type and no parameters.
				switch (verticalTransformParameter.getMode()) {
				case TYPE_VERTUCAL_NULL:
					break;

				case TYPE_VERTUCAL_TGO:
				{
					final tagVerticalBalancingParameter verticalBalancingParameter = verticalTransformParameter.getVerBalancing();

					final Element OriginNorth = doc.createElement("OriginNorth");
					OriginNorth.setTextContent(TextUtil.formatFixed(verticalBalancingParameter.getOriginNorth(), 6, true));
					verticalAdjustment.appendChild(OriginNorth);
					
					final Element OriginEast = doc.createElement("OriginEast");
					OriginEast.setTextContent(TextUtil.formatFixed(verticalBalancingParameter.getOriginEast(), 6, true));
					verticalAdjustment.appendChild(OriginEast);

					final Element SlopeNorthPerUnit = doc.createElement("SlopeNorthPerUnit");
					SlopeNorthPerUnit.setTextContent(TextUtil.formatFixed(verticalBalancingParameter.getNorthSlope(), 10, true));
					verticalAdjustment.appendChild(SlopeNorthPerUnit);

					final Element SlopeEastPerUnit = doc.createElement("SlopeEastPerUnit");
					SlopeEastPerUnit.setTextContent(TextUtil.formatFixed(verticalBalancingParameter.getEastSlope(), 10, true));
					verticalAdjustment.appendChild(SlopeEastPerUnit);

					final Element ConstantAdjustment = doc.createElement("ConstantAdjustment");
					ConstantAdjustment.setTextContent(TextUtil.formatFixed(verticalBalancingParameter.getDh(), 6, true));
					verticalAdjustment.appendChild(ConstantAdjustment);
				}
					break;

				default:
					break;
				}

				coordinateSystem.appendChild(verticalAdjustment);

				environment.appendChild(coordinateSystem);

				// This local named TimeZone hides java.util.TimeZone for the rest of the block.
				// The zone object was captured earlier in timeZone for that reason, and later code
				// must use that variable.
				final Element TimeZone = doc.createElement("TimeZone");
				final Element ZoneName = doc.createElement("ZoneName");
				ZoneName.setTextContent(timeZone.getDisplayName());
				TimeZone.appendChild(ZoneName);
				
				final Element HoursToUTC = doc.createElement("HoursToUTC");
				// The raw offset is in milliseconds and leaves out daylight saving. Integer
				// division by 1000 gives whole seconds, then division by 3600.0 gives hours. An
				// offset of 19800000 ms becomes 19800 s and then 5.5.
				HoursToUTC.setTextContent(TextUtil.formatDoubleAuto(timeZone.getRawOffset() / 1000 / 3600.0, true));
				TimeZone.appendChild(HoursToUTC);

				environment.appendChild(TimeZone);
				
				jobFile.appendChild(environment);

				doc.appendChild(jobFile);

				
				Transformer transformer = TransformerFactory.newInstance().newTransformer();
				transformer.setOutputProperty("indent", "yes");
				// The indent amount is set through the Apache xslt output key. Without it,
				// "indent" alone adds line breaks but may use no indentation.
				transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
				transformer.setOutputProperty("encoding", "utf-8");
				
				// The document is serialized straight to filePath.
				transformer.transform(new DOMSource(doc), new StreamResult(filePath));
				
			} catch (ParserConfigurationException e) {
				e.printStackTrace();
				return false;
			} catch (TransformerConfigurationException e) {
				e.printStackTrace();
				return false;
			} catch (TransformerException e) {
				e.printStackTrace();
				return false;
			}

			AppHelper.logDebug(filePath);

			// After a cancel, both loops stop early and the partial document is still written to
			// disk, but the method returns false.
			return !cancelled;
		}
		
		return false;
	}

	/**
	 * Exports the project's point records as a GNSS report spreadsheet; cancelled is checked between
	 * records so an export can stop partway.
	 */

    /**
     * Holds the records of one group; their mean coordinate is the group's absolute coordinate in
     * the report.
     */
    class CoordAverager
    {
        public ArrayList<PointRecord3> records = new ArrayList<>();

        public tagNEhCoord averageCoord()
        {
            double n  = 0.0;
            double e  = 0.0;
            double h  = 0.0;

            for (int i = 0; i < records.size(); ++i) {
                tagNEhCoord coord = records.get(i).getNehCoord();
                // Each term is divided by the count, so the sum is the mean: N values 10.0 and
                // 12.0 give 5.0 + 6.0 = 11.0. With no records the loop never runs and the result
                // is 0, 0, 0.
                n += coord.getNorth() / records.size();
                e += coord.getEast() / records.size();
                h += coord.getHeight() / records.size();
            }

            tagNEhCoord coord = new tagNEhCoord();
            coord.setNorth(n);
            coord.setEast(e);
            coord.setHeight(h);

            return coord;
        }
    }

    // 导出GNSS报告
    private boolean exportControlReportXls(ArrayList<Long> dataIdArray, String strOutputFile, String strTemplateFile) {
        // Returns true unless cancelled is set; exceptions while writing are printed and do not
        // change the result.
        ArrayList<PointRecord3> dataArray = new ArrayList<>();
        int oldPercent = 0;
        int m          = 0;

        for (long id : dataIdArray) {
            // Cancelling while loading returns before any output file is touched.
            if (cancelled) {
                return false;
            }

            m++;
            // Loading fills 0–50 of the progress. Integer division, so 3 ids post 16, 33 and 50.
            // An empty id list never enters the loop, so there is no division by zero.
            int percent = m * 50 / dataIdArray.size();
            if (oldPercent != percent) {
                SimpleEventPoster.postLevel(percent);
                oldPercent = percent;
            }

            dataArray.add(getProjectData().getPoint(id));
        }

        UnitType unit = getHeightDatum();

        // 表头及单元格样式
        WritableCellFormat styleHeader = null;
        WritableCellFormat styleCellCenter = null;
        try {
            WritableFont.FontName fontName = WritableFont.ARIAL;
            styleHeader = new WritableCellFormat(new WritableFont(fontName, 10, WritableFont.BOLD));
            styleHeader.setAlignment(Alignment.CENTRE);
            styleHeader.setVerticalAlignment(VerticalAlignment.CENTRE);
            styleHeader.setBorder(Border.ALL, BorderLineStyle.THIN);
            styleHeader.setBackground(Colour.LIGHT_TURQUOISE);

            styleCellCenter = new WritableCellFormat(new WritableFont(fontName, 10));
            styleCellCenter.setAlignment(Alignment.CENTRE);
            styleCellCenter.setVerticalAlignment(VerticalAlignment.CENTRE);
        } catch (WriteException e) {
            e.printStackTrace();
        }

        WritableWorkbook xls = null;
        try {
            //打开Excel文档
            WorkbookSettings properties = new WorkbookSettings();
            properties.setEncoding(strTemplateFile);

            File xlsFile = new File(strOutputFile);
            // The output file is created if it does not already exist.
            if (!xlsFile.exists()) {
                xlsFile.createNewFile();
            }

            //  创建文档
            xls = Workbook.createWorkbook(xlsFile);

            //创建第一个工作表(sheet)
            WritableSheet sheet = xls.createSheet("Turkish", 0);
            sheet.mergeCells(15, 0, 17, 0);
            sheet.mergeCells(12, 0, 14, 0);

            sheet.mergeCells(0, 0, 0, 1);
            sheet.mergeCells(1, 0, 1, 1);
            sheet.mergeCells(2, 0, 2, 1);
            sheet.mergeCells(3, 0, 3, 1);
            sheet.mergeCells(4, 0, 4, 1);
            sheet.mergeCells(5, 0, 5, 1);
            sheet.mergeCells(6, 0, 6, 1);
            sheet.mergeCells(7, 0, 7, 1);
            sheet.mergeCells(8, 0, 8, 1);
            sheet.mergeCells(9, 0, 9, 1);
            sheet.mergeCells(10, 0, 10, 1);
            sheet.mergeCells(11, 0, 11, 1);

            {
                sheet.addCell(new Label(0, 0, "POINT NAME", styleHeader));
                sheet.addCell(new Label(1, 0, "SESSION NO", styleHeader));
                sheet.addCell(new Label(2, 0, "SESSION TIME(UTC)", styleHeader));
                sheet.addCell(new Label(3, 0, "EPOCHS", styleHeader));
                sheet.addCell(new Label(4, 0, "DATA COLLECT INTERVAL", styleHeader));
                sheet.addCell(new Label(5, 0, "SV NO", styleHeader));
                sheet.addCell(new Label(6, 0, "HRMS(m)", styleHeader));
                sheet.addCell(new Label(7, 0, "VRMS(m)", styleHeader));
                sheet.addCell(new Label(8, 0, "PDOP", styleHeader));
                sheet.addCell(new Label(9, 0, "SOLUTION", styleHeader));
                sheet.addCell(new Label(10, 0, "MOUNT POINT", styleHeader));

                sheet.addCell(new Label(11, 0, "ANTENNA HEIGHT", styleHeader));

                sheet.addCell(new Label(12, 0, "COORDINATES", styleHeader));

                String strTitle = "ABSOLUTE COORDINATES";
                // The absolute-coordinates title gets the current coordinate system name appended
                // only when a parameter is set.
                tagCoordinateSystemParameter para = CoordSystemManager2.getInstance().getCoordinateSystemParameter();
                if (null != para) {
                    strTitle += TextUtil.format2("(%s)", para.getName());
                }
                sheet.addCell(new Label(15, 0, strTitle, styleHeader));

                sheet.addCell(new Label(12, 1, "EASTING(Y)(m)", styleHeader));
                sheet.addCell(new Label(13, 1, "NORTHING(X)(m)", styleHeader));
                sheet.addCell(new Label(14, 1, "ELIPSOIDAL HEIGHT(H)(m)", styleHeader));

                sheet.addCell(new Label(15, 1, "EASTING(Y)(m)", styleHeader));
                sheet.addCell(new Label(16, 1, "NORTHING(X)(m)", styleHeader));
                sheet.addCell(new Label(17, 1, "ELIPSOIDAL HEIGHT(H)(m)", styleHeader));
            }

            // Rows 0 and 1 hold the two-line header, so data starts at row 2.
            int row      = 2;

            ArrayList<CoordAverager> averageDataArray = new ArrayList<>();
            // 获取点对应的平滑点(recordID-averageRecord, 去除propertyRecord)
            for (int i = 0; i < dataArray.size(); ++i) {
                if (cancelled) {
                    break;
                }

                // 取图形界面更新时机
                int percent = (i + 1) * 20 / dataArray.size() + 50;
                if (oldPercent != percent) {
                    SimpleEventPoster.postLevel(percent);
                    oldPercent = percent;
                }

                PointRecord3 pointRecord3 = dataArray.get(i);

                if (null != pointRecord3.averageRecord) {
                    // 如果是平滑点
                    CoordAverager averager = new CoordAverager();
                    for (int k = 0; k < pointRecord3.averageRecord.pointIds.size(); ++k) {
                        CoordSystemRecord serveyRecord = getProjectData().getBackupPoint(pointRecord3.averageRecord.pointIds.get(k));

                        PointRecord3 pointrecord3_2 = new PointRecord3();
                        // An averaged point expands to one row per listed survey record. Each copy
                        // keeps the parent's fields and is typed as smooth, but carries that
                        // session's survey record.
                        pointrecord3_2.copyFrom(pointRecord3);
                        pointrecord3_2.setPointType(PointType.POINT_TYPE_SURVEY_SMOOTH);
                        pointrecord3_2.surveyRecord = serveyRecord;

                        averager.records.add(pointrecord3_2);
                    }

                    averageDataArray.add(averager);
                } else if (null == pointRecord3.surveyRecord && null == pointRecord3.offsetRecord) {
                    // Points with neither a survey record nor an offset record are left out of the
                    // report.
                    continue;
                } else {
                    tagNEhCoord coord = pointRecord3.getNehCoord();
                    boolean    flag   = false;
                    for (int j = 0; j < averageDataArray.size(); ++j) {
                        CoordAverager averager           = averageDataArray.get(j);
                        PointRecord3  point3_base        = averager.records.get(0);
                        tagNEhCoord   coord_compare_base = point3_base.getNehCoord();
                        // A point joins the first group whose first record lies within 0.07 of it
                        // on N, E and H alike. Later records of the group are never compared, so
                        // the grouping depends on input order.
                        if (Math.abs(coord_compare_base.getNorth() - coord.getNorth()) < 0.07 && Math.abs(coord_compare_base.getEast() - coord.getEast()) < 0.07
                            && Math.abs(coord_compare_base.getHeight() - coord.getHeight()) < 0.07) {
                            // 精度小于7厘米
                            averager.records.add(dataArray.get(i));

                            flag = true;
                            break;
                        }
                    }

                    if (!flag) {
                        CoordAverager averager = new CoordAverager();
                        averager.records.add(dataArray.get(i));
                        averageDataArray.add(averager);
                    }
                }
            }

            // 计算需要创建的行数，以及表格融合格子的设置
            int nNeedAddLines = 0;
            // The total record count across groups is the divisor for the last progress stage.
            for (int i = 0; i < averageDataArray.size(); ++i) {
                nNeedAddLines += averageDataArray.get(i).records.size();
            }

            int k = 0;
            for (int i = 0; i < averageDataArray.size(); ++i) {
                if (cancelled) {
                    break;
                }

                CoordAverager averager        = averageDataArray.get(i);
                tagNEhCoord   averageCoord = averager.averageCoord();

                // The name is written once for the group only when every record in it has the same
                // name. Otherwise each row writes its own name.
                boolean isBlockNameMerge = true;
                for (int j = 1; j < averager.records.size(); ++j) {
                    PointRecord3 point3_base = averager.records.get(j - 1);
                    PointRecord3 point3_j      = averager.records.get(j);

                    if (!point3_base.name.equals(point3_j.name)) {
                        isBlockNameMerge = false;
                    }
                }

                if (averager.records.size() > 1) {
                    // 测量点可融合
                    if (isBlockNameMerge)
                        sheet.mergeCells(0, row, 0, row + averager.records.size() - 1);    // 测量点名称融合

                    // 坐标信息融合
                    sheet.mergeCells(15, row, 15, row + averager.records.size() - 1);
                    sheet.mergeCells(16, row, 16, row + averager.records.size() - 1);
                    sheet.mergeCells(17, row, 17, row + averager.records.size() - 1);
                }

                for (int j = 0; j < averager.records.size(); ++j) {
                    if (cancelled) {
                        break;
                    }

                    k++;

                    // 取图形界面更新时机
                    int percent = k * 30 / nNeedAddLines + 70;
                    if (oldPercent != percent) {
                        SimpleEventPoster.postLevel(percent);
                        oldPercent = percent;
                    }

                    //  记录
                    PointRecord3 point3 = averager.records.get(j);

                    CoordSystemRecord record = point3.getSurveyData();
                    if (null == record) {
                        continue;
                    }

                    tagNEhCoord coord = point3.getNehCoord();

                    if (!isBlockNameMerge || 0 == j) {
                        sheet.addCell(new Label(0, row, point3.name, styleCellCenter));
                    }

                    // Session numbers restart at 1 within each group.
                    sheet.addCell(new Label(1, row, TextUtil.formatInt(j + 1), styleCellCenter));

                    sheet.addCell(new Label(2, row, record.getRecordDateTime().toString(), styleCellCenter));
                    sheet.addCell(new Label(3, row, "" + record.getScaleFactor(), styleCellCenter));
                    sheet.addCell(new Label(4, row, "1", styleCellCenter));
                    sheet.addCell(new Label(5, row, "" + record.getGgaSatInLock(), styleCellCenter));
                    sheet.addCell(new Label(6, row, TextUtil.formatDouble(record.getHrms()), styleCellCenter));
                    sheet.addCell(new Label(7, row, TextUtil.formatDouble(record.getVrms()), styleCellCenter));
                    sheet.addCell(new Label(8, row, TextUtil.formatDouble(record.getPdop()), styleCellCenter));
                    sheet.addCell(new Label(9, row, record.getSolutionDescription(), styleCellCenter));
                    sheet.addCell(new Label(10, row, record.getSiteName(), styleCellCenter));
                    // The antenna height, like the coordinates below, is converted from meters to
                    // the current unit.
                    sheet.addCell(new Label(11, row, TextUtil.formatDouble(unit.fromMeters(record.getPhaseHeight()), 3), styleCellCenter));

                    sheet.addCell(new Label(12, row, TextUtil.formatDouble(unit.fromMeters(coord.getEast())), styleCellCenter));
                    sheet.addCell(new Label(13, row, TextUtil.formatDouble(unit.fromMeters(coord.getNorth())), styleCellCenter));
                    sheet.addCell(new Label(14, row, TextUtil.formatDouble(unit.fromMeters(coord.getHeight())), styleCellCenter));

                    // The averaged coordinate is written once per group, on its first row.
                    if (0 == j) {
                        // 第一个设定坐标信息
                        sheet.addCell(new Label(15, row, TextUtil.formatDouble(unit.fromMeters(averageCoord.getEast())), styleCellCenter));
                        sheet.addCell(new Label(16, row, TextUtil.formatDouble(unit.fromMeters(averageCoord.getNorth())), styleCellCenter));
                        sheet.addCell(new Label(17, row, TextUtil.formatDouble(unit.fromMeters(averageCoord.getHeight())), styleCellCenter));
                    }

                    row++;
                }
            }

            // 设定行高
            for (m = 0; m < row; ++m) {
                sheet.setRowView(m, 360);
            }

            // 设定列宽
            sheet.setColumnView(0, 12);
            sheet.setColumnView(1, 12);
            sheet.setColumnView(2, 32);
            sheet.setColumnView(3, 16);
            sheet.setColumnView(4, 24);
            sheet.setColumnView(5, 16);
            sheet.setColumnView(6, 16);
            sheet.setColumnView(7, 16);
            sheet.setColumnView(8, 16);
            sheet.setColumnView(9, 24);
            sheet.setColumnView(10, 24);
            sheet.setColumnView(11, 24);

            sheet.setColumnView(12, 24);
            sheet.setColumnView(13, 24);
            sheet.setColumnView(14, 24);

            sheet.setColumnView(15, 24);
            sheet.setColumnView(16, 24);
            sheet.setColumnView(17, 24);

            xls.write();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // This runs in finally, so xls.close() is reached whenever xls is non-null, even when
            // writing throws.
            if (xls != null) {
                try {
                    xls.close();
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
        }

        // A cancelled export deletes whatever file was written and returns false. Otherwise the
        // file is announced as created.
        if (cancelled) {
            try {
                new File(strOutputFile).delete();
            } catch (Exception e) {
            }
        } else {
            // 完成提示文件
            AppHelper.refreshFile(strOutputFile);
        }

        return !cancelled;
    }
    private boolean exportToGnssFile(ArrayList<Long> selectedRecordIds, String pathAndName) {
        String path = pathAndName.trim();
        if (path.isEmpty())
            return false;

        // The extremes start at ±1e10 so the first coordinate always replaces them. With an empty
        // selection they stay at these values, giving min greater than max.
        double minLongitude = +1.0e10;
        double maxLatitude = -1.0e10;
        double maxLongitude = -1.0e10;
        double minLatitude = +1.0e10;

        try {
            // Bounds are gathered in a separate first pass because GpxWriter takes them in its
            // constructor, before any point is written.
            for (int i = 0; i < selectedRecordIds.size(); i++) {
                if (cancelled)
                    return false;

                PointRecord3 pointData = getProjectData().getPoint(selectedRecordIds.get(i));

                tagBLHCoord blh = pointData.getCoord();
                minLatitude = Math.min(minLatitude, blh.getLatitude());
                maxLatitude = Math.max(maxLatitude, blh.getLatitude());
                minLongitude = Math.min(minLongitude, blh.getLongitude());
                maxLongitude = Math.max(maxLongitude, blh.getLongitude());
            }

            GpxWriter gpxWriter = new GpxWriter(path, "gnss", false, minLatitude, minLongitude,
                    maxLatitude, maxLongitude);
            gpxWriter.beginTrack();
            GpxTrack track = gpxWriter.getTrack();
            String fileName = path.substring(0, path.lastIndexOf('.'));
            fileName = fileName.substring(fileName.lastIndexOf('\\') + 1);
            if (!fileName.isEmpty())
                track.setName(fileName);

            track.beginSegment();
            GpxTrackSegment trackSegment = track.getSegment();

            int progressLevel = 0;
            for (int i = 0; i < selectedRecordIds.size() && !cancelled; i++) {
                // Integer percentage, posted only when it changes. With 3 records the levels are
                // 33, 66 and 100.
                if (progressLevel != (100 * (i + 1) / selectedRecordIds.size())) {
                    progressLevel = (100 * (i + 1) / selectedRecordIds.size());
                    SimpleEventPoster.postLevel(progressLevel);
                }

                PointRecord3 pointData = getProjectData().getPoint(selectedRecordIds.get(i));

                tagBLHCoord blh = pointData.getCoord();
                trackSegment.addPoint(blh.getLatitude(), blh.getLongitude());
                GpxTrackPoint trackPoint = trackSegment.getCurrentPoint();
                trackPoint.setElevation(getHeightDatum().fromMeters(blh.getHeight()));
                String time = pointData.getDateTime().toString();

                // Turns a space-separated date-time into the "dateTtimeZ" form used for GPX time
                // values.
                trackPoint.setTime(time.replace(" ", "T") + "Z");
            }

            gpxWriter.close();

        } catch (Exception e) {
            return false;
        }

        // A cancelled run may leave a partly written file, so it is removed and false is returned.
        if (cancelled) {
            try {
                File file = new File(path);
                file.delete();
            } catch (Exception fileException) {
            }
        } else {
            AppHelper.logDebug(path);
        }

        return !cancelled;
    }

    private boolean exportToTextFile(ArrayList<Long> selectedRecordIds, String pathAndName) {
        String path = pathAndName.trim();
        if (path.isEmpty())
            return false;

        KmlWriter kmlWriter = new KmlWriter();
        try {
            if (!kmlWriter.open(path, true))
                return false;

            int progressLevel = 0;
            for (int i = 0; i < selectedRecordIds.size() && !cancelled; i++) {
                if (progressLevel != (100 * (i + 1) / selectedRecordIds.size())) {
                    progressLevel = (100 * (i + 1) / selectedRecordIds.size());
                    SimpleEventPoster.postLevel(progressLevel);
                }
                PointRecord3 pointData = getProjectData().getPoint(selectedRecordIds.get(i));
                // Each point becomes one placemark with a single coordinate. The point code is
                // stored as its description.
                KmlWriter.Placemark curPlaceMark = kmlWriter.new Placemark();
                curPlaceMark.setName(pointData.name);
                curPlaceMark.setDescription(pointData.code);
                curPlaceMark.clearCoords();
                curPlaceMark.addCoord(pointData.getCoord());
                kmlWriter.writePlacemark(curPlaceMark);
            }
            kmlWriter.close();
        } catch (Exception fileException) {
            // Any failure while writing deletes the partial output before returning false.
            try {
                File file = new File(path);
                file.delete();
            } catch (Exception fileDelException) {

            }
            return false;
        }

        if (cancelled) {
            try {
                File file = new File(path);
                file.delete();
            } catch (Exception fileEx) {
            }
        } else {
            AppHelper.logDebug(path);
        }

        return !cancelled;
    }

    private boolean exportPhotos(ArrayList<Long> selectedRecordIds, String fileName) {
        // The ".jpg" suffix is stripped so the name can be used as a directory holding one file
        // per photo.
        fileName = fileName.replace(".jpg", "");

        StorageUtils.ensureDir(fileName);
        // A ".nomedia" file stops the Android media scanner from listing the exported copies in
        // galleries. A failure to create it is only logged.
        File noMediaFile = new File(fileName + "/.nomedia");
        if (!noMediaFile.exists()) {
            try {
                noMediaFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        int progressLevel = 0;
        for (int i = 0; i < selectedRecordIds.size() && !cancelled; i++) {
            if (progressLevel != (100 * (i + 1) / selectedRecordIds.size())) {
                progressLevel = (100 * (i + 1) / selectedRecordIds.size());
                SimpleEventPoster.postLevel(progressLevel);
            }

            PointRecord3 pointData = getProjectData().getPoint(selectedRecordIds.get(i));

            boolean isMulti_Photo = false;
            // Additional photos are stored as "<recordId>_<k>.jpg" for k from 9 down to 2. Each
            // one that exists is copied as "<name>-<k>.jpg".
            for (int k = 9; k >= 2; k--) {
                String sourceFileName = TextUtil.format2("%s/%d_%d.jpg", ProjectManager.getInstance().getProjectImagesPath(),
                        pointData.recordId, k);
                if ((new File(sourceFileName)).exists()) {
                    StorageUtils.copyFilePath(sourceFileName, TextUtil.format2("%s/%s-%d.jpg ", fileName, pointData.name, k));
                    isMulti_Photo = true;
                }
            }

            String sourceFileName = TextUtil.format2("%s/%d.jpg", ProjectManager.getInstance().getProjectImagesPath(),
                    pointData.recordId);
            if ((new File(sourceFileName)).exists()) {
                // If any additional photo was found, the main photo becomes "-1" so that all
                // copies share one numbering scheme.
                if (!isMulti_Photo)
                    StorageUtils.copyFilePath(sourceFileName, TextUtil.format2("%s/%s.jpg ", fileName, pointData.name));
                else
                    StorageUtils.copyFilePath(sourceFileName, TextUtil.format2("%s/%s-%d.jpg ", fileName, pointData.name, 1));
            }
        }

        // Cancelling removes the whole output directory, including photos already copied.
        if (cancelled) {
            StorageUtils.deleteRecursive(new File(fileName));
        }

        return !cancelled;
    }

    private boolean exportMapImage(String imageFileName) {
        boolean imageResult = true;
        // calculate boundary rect
        double[] l_E = new double[1];
        double[] l_N = new double[1];
        double[] r_E = new double[1];
        double[] r_N = new double[1];

        boolean needValid = StakeoutPointManager.getInstance().intersectsBox(l_E, l_N, r_E, r_N, false);
        // Returns false, with no file written, when neither stakeout points nor CAD data give a
        // usable extent.
        if (!CadDataManager.getInstance().mergeExtent(l_E, r_E, l_N, r_N, needValid))
            return false;

        double viewportWidthMeter = r_E[0] - l_E[0];
        double viewportHeightMeter = r_N[0] - l_N[0];

        // 4200 x 2970 is close to the √2 ratio of A-series paper. The orientation swaps to 2970 x
        // 4200 unless the extent is taller than it is wide.
        int iWidth = 4200;
        int iheight = 2970;
        if (!(viewportWidthMeter < viewportHeightMeter)) {
            iWidth = 2970;
            iheight = 4200;
        }

        Bitmap bitmap = Bitmap.createBitmap(iWidth, iheight, Bitmap.Config.RGB_565);
        Canvas canvas_temp = new Canvas(bitmap);

        MapTransform mapTransform1 = new ColoredLayer();
        mapTransform1.setViewBounds(canvas_temp.getClipBounds());
        mapTransform1.fitRange(l_E[0], r_E[0], l_N[0], r_N[0], 0.8, false);

        Paint dPaint = new Paint();
        dPaint.setAntiAlias(true);
        dPaint.setColor(mapTransform1.getPointDigits());
        dPaint.setStyle(Paint.Style.FILL);
        canvas_temp.drawRect(canvas_temp.getClipBounds(), dPaint);

        // This static flag affects drawing through NavigationMarkerDrawer. It is set only for the
        // layer and point drawing and is reset afterwards, so other views are not affected.
        NavigationMarkerDrawer.showNorth = true;

        // Integer division: with the shorter side 2970 the scale is 2970 / 480 = 6, not 6.19.
        float fLineScale = Math.min(canvas_temp.getWidth(), canvas_temp.getHeight()) / 480;
        CadDataManager.getInstance().drawLayers(canvas_temp, mapTransform1, fLineScale);

        StakeoutPointManager.getInstance().drawPoints(canvas_temp, mapTransform1, fLineScale);

        float fTextSize = 0;
        if (SystemConfig.getInstance().getPointTextHeight() > 0.0001) {
            // The configured point text height is scaled by 0.1 and converted to screen units.
            // When it is unset (not above 0.0001), the line scale is used instead.
            fTextSize = mapTransform1.toScreenLengthY(SystemConfig.getInstance().getPointTextHeight() * 0.1f);
        } else
            fTextSize = fLineScale;

        NavigationMarkerDrawer.showNorth = false;

        dPaint.setColor(mapTransform1.getLineDigits());
        dPaint.setTextSize(16 * fTextSize);
        dPaint.setTextAlign(Paint.Align.CENTER);
        // The baseline sits 1.2 text heights below the top, so the centred title is not clipped at
        // the image edge.
        canvas_temp.drawText(ProjectManager.getInstance().getOpenProjectName(), iWidth / 2, dPaint.getTextSize() * 1.2f, dPaint);

        if (bitmap == null)
            return false;

        BufferedOutputStream bos = null;
        try {
            bos = new BufferedOutputStream(new FileOutputStream(imageFileName));
            if (bitmap != null) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            }
            bos.flush();
            bos.close();

            AppHelper.logDebug(imageFileName);

            bitmap.recycle();
        } catch (Exception e) {
            e.printStackTrace();
            if (bos != null) {
                try {
                    bos.close();
                } catch (Exception closeEx) {
                    closeEx.printStackTrace();
                }
            }
            bitmap.recycle();
            imageResult = false;
        }

        return imageResult;
    }

    @Override
    public boolean supportsOptionA(int optionIndex) {
        switch (FormatType.fromCode(optionIndex)) {
            case FormatType_CAD:
            case FormatType_DWG:
            case FormatType_Transect_REPORT_CSV:
                return false;

            default:
                break;
        }

        // The answer depends on the selection held by the shared instance returned by getInstance,
        // not on this object's own selection.
        return getInstance().isSelectionEmpty();
	}

	/**
	 * Returns a new list on every call, in a fixed order: the general point fields first, then the
	 * total-station fields.
	 */
	public ArrayList<FormatField> getFormatFields() {
		ArrayList<FormatField> listField = new ArrayList<>();
		listField.add(FormatField.FORMAT_FIELD_NAME);
		listField.add(FormatField.FORMAT_FIELD_CODE);
		listField.add(FormatField.FORMAT_FIELD_NORTH);
		listField.add(FormatField.FORMAT_FIELD_EAST);
		listField.add(FormatField.FORMAT_FIELD_ELEVATION);
		listField.add(FormatField.FORMAT_FIELD_LOCAL_TIME);
		listField.add(FormatField.FORMAT_FIELD_POINT_TYPE);

		listField.add(FormatField.FORMAT_FIELD_TPS_S_DIST);
		listField.add(FormatField.FORMAT_FIELD_TPS_H_DIST);
		listField.add(FormatField.FORMAT_FIELD_TPS_V_DIFF);
		listField.add(FormatField.FORMAT_FIELD_TPS_H_ANGLE);
		listField.add(FormatField.FORMAT_FIELD_TPS_V_ANGLE);
		listField.add(FormatField.FORMAT_FIELD_TPS_TARGET_TYPE);
		listField.add(FormatField.FORMAT_FIELD_TPS_PRISM_CONSTANT);
		listField.add(FormatField.FORMAT_FIELD_TPS_TARGET_HEIGHT);
		listField.add(FormatField.FORMAT_FIELD_TPS_STATION_COORD_NORTH);
		listField.add(FormatField.FORMAT_FIELD_TPS_STATION_COORD_EAST);
		listField.add(FormatField.FORMAT_FIELD_TPS_STATION_COORD_HEIGHT);
		listField.add(FormatField.FORMAT_FIELD_TPS_INSTRUMENT_HEIGHT);
		return listField;
	}

    @Override
    public boolean supportsOptionC(int optionIndex) {
        // cases are FormatType ordinals
        switch (FormatType.fromCode(optionIndex).ordinal()) {
            case 3:
            case 1:
            case 43:
            case 20:
            case 35:
            case 36:
            case 5:
            case 46:
            case 7:
            case 8:
            case 9:
            case 14:
            case 22:
            case 52:
            case 47:
            case 51:
            case 33:
            case 32:
            case 42:
            case 44:
            case 15:
            case 21:
            case 26:
            case 38:
            case 17:
            case 25:
                return false;

            // For this format the answer depends on its configured fields: true only if at least
            // one latitude or longitude field (plain, reference or origin) is among them.
            case 89:
                ArrayList<FormatField> listField = findItem(optionIndex).parseFields();
                if (listField.contains(FormatField.FORMAT_FIELD_LATITUDE)
                        || listField.contains(FormatField.FORMAT_FIELD_LONGITUDE)
                        || listField.contains(FormatField.FORMAT_FIELD_REF_LATITUDE)
                        || listField.contains(FormatField.FORMAT_FIELD_REF_LONGITUDE)
                        || listField.contains(FormatField.FORMAT_FIELD_ORG_LATITUDE)
                        || listField.contains(FormatField.FORMAT_FIELD_ORG_LONGITUDE)) {
                    return true;
                }
                return false;

            default:
                break;
        }

        return true;
	}

	@Override
	public boolean supportsOptionD(int optionIndex) {
		switch (FormatType.fromCode(optionIndex)) {
		case FormatType_CAD:
		case FormatType_DWG:
		case FormatType_KML:
		case FormatType_KMZ:
		case FormatType_GPX:
		case FormatType_POINT_PS_PHOTO:
		case FormatType_CRD:
		case FormatType_SDR:
		case FormatType_CST:
		case FormatType_JXL:
		case FormatType_SHP_BLH:
		case FormatType_SHP_NEh:
		case FormatType_SURPAD_PD:
		case FormatType_PREVIEW_MAP:

			return false;

		default:
			break;
		}

		return true;
	}

    public boolean isSelectionEmpty() {
        return recordIds.isEmpty();
	}

    @Override
    public boolean supportsOptionE(int optionIndex) {
        switch (FormatType.fromCode(optionIndex)) {
            case FormatType_SDR:
            case FormatType_CST:
            case FormatType_CONTROL_REPORT_CSV:
            case FormatType_CONTROL_REPORT_XLS:
            case FormatType_GNSS_REPORT_XLS:
            case FormatType_SURVEY_POINT_TPS_CSV:
            case FormatType_SURVEY_POINT_CSV:
                return false;

            default:
                break;
        }

        return true;
    }

    /**
     * The given list is copied into this object, so later changes to the caller's list do not
     * affect it. A null list just clears the selection.
     */
    public void setSelection(ArrayList<Long> arrayList) {
        recordIds.clear();
        if (arrayList != null) {
            recordIds.addAll(arrayList);
        }
    }

    /**
     * Returns true only for the call that actually sets the flag. No method here resets it, so
     * every later export returns false.
     */
    public boolean cancel() {
        if (!cancelled) {
            cancelled = true;
            return true;
        }
        return false;
    }

    public void clearSelection() {
        recordIds.clear();
    }

	/**
	 * Writes the given points as separator-delimited text rows, in the column order chosen by a
	 * FormatConfig. Optionally it adds a header line and the current coordinate system parameters.
	 */

	/**
	 * Returns true only when the file was created, opened and fully written without cancellation.
	 */
	public boolean exportPoints(ArrayList<Long> listPointID, String strFileNameToSave, FormatConfig formatItem, String charsetName)
	{
		TextFileAccess textFileAccess = new TextFileAccess(strFileNameToSave);
    	// An existing file is never overwritten. The method returns false without writing.
    	if(!textFileAccess.fileExists())
    	{
	    	ArrayList<Integer>fieldIndexList = new ArrayList<>();
			ArrayList<FormatField> pointFieldList = getFields();

			ArrayList<FormatField> fieldList = formatItem.parseFields();

			// The position of each requested field in getFields() is its index into the per-point
			// value list. That list must be filled in exactly the getFields() order. A requested
			// field not found there gets no index, so it has a header title but no data column.
			for (int i = 0; i < fieldList.size(); i++)
			{
				for (int j = 0; j < pointFieldList.size(); j++)
				{
					// Fields are matched by reference, not by equals().
					if (fieldList.get(i) == pointFieldList.get(j))
					{
						fieldIndexList.add(j);
						break;
					}
				}
			}

			// Set when any XYZ field is requested, so that the XYZ conversion can be skipped
			// otherwise.
			boolean bHeightField = fieldList.contains(FormatField.FORMAT_FIELD_X) ||
					fieldList.contains(FormatField.FORMAT_FIELD_Y) ||
					fieldList.contains(FormatField.FORMAT_FIELD_Z);
			boolean bAntennaTypeField = fieldList.contains(FormatField.FORMAT_FIELD_ANTENNA_TYPE);

			boolean bHasCode = false;
			// When the code is the last column, '/' in codes is turned into ',' so that several
			// codes spill into trailing columns. An empty field list also satisfies this test,
			// because -1 equals size() - 1.
			if (fieldList.indexOf(FormatField.FORMAT_FIELD_CODE) == fieldList.size() -1)
			{
				bHasCode = true;
			}

			AngleFormat outputCoordAngleFormat = getOutputCoordSystem();
			AngleFormat nehAngleFormat = getCoordSystem();
			UnitType outputHeightUnit = getHeightDatum();

			ArrayList<String> listTempPoint = new ArrayList<>();

			if (textFileAccess.openForWrite())
	    	{
				SimpleEventPoster.postLevel(0);
				// 写入项目数据
				// //
				String strParameterTitle = "";
				// The title columns go once onto the header line, and the values are appended to
				// every data row. Both stay empty unless this is a survey-point CSV with
				// coordinate system export enabled and separator TYPE_0.
				String strParameter = "";
				boolean bAddTimeZone = false;
				if (FormatType.FormatType_SURVEY_POINT_CSV.getCode() == formatItem.formatId && AppHelper.getConfig().isExportCoordSystemEnabled() && formatItem.separator == FormatSeparator.TYPE_0)
				{
					tagCoordinateSystemParameter	coordinateSystemParameter = CoordSystemManager2.getInstance().getCoordinateSystemParameter();
					if (coordinateSystemParameter != null)
					{
						strParameterTitle += TextUtil.format2(",%s", AppHelper.getStringById(R.string.title_itrf_param));
						TextUtil.format2(",%s", CoordSystemLabels.getItrfTypeName(coordinateSystemParameter.getItrfParameter().getType()));

						strParameterTitle += TextUtil.format2(",%s,%s,%s,%s", AppHelper.getStringById(R.string.string_system_parameter), AppHelper.getStringById(R.string.string_ellipsoid_name), AppHelper.getStringById(R.string.string_ellipsoid_axis), AppHelper.getStringById(R.string.string_ellipsoid_1_f));
						strParameter += TextUtil.format2(",%s", coordinateSystemParameter.getName());
						tagEllipsoidParameter ellipsoidParameter = coordinateSystemParameter.getEllipsoidParameter();
						strParameter += TextUtil.format2(",%s,%s,%s", ellipsoidParameter.getName(), TextUtil.formatFixed(ellipsoidParameter.getSemiMajorAxis(), 6, true), TextUtil.formatFixed(ellipsoidParameter.getInverseFlattening(), 12, true));

						tagProjectParameter projectParameter = coordinateSystemParameter.getProjectParameter();
						strParameterTitle += TextUtil.format2(",%s", AppHelper.getStringById(R.string.string_projection_type));
						strParameter += TextUtil.format2(",%s", CoordSystemLabels.getProjectTypeName(projectParameter.getProjectType()));
						switch (projectParameter.getProjectType())
						{
							case PRJ_LAMBERT_CONFORMAL_CONIC_2SP:
								strParameterTitle += TextUtil.format2(",%s,%s,%s,%s,%s,%s", AppHelper.getStringById(R.string.string_projection_false_northing), AppHelper.getStringById(R.string.string_projection_false_easting), AppHelper.getStringById(R.string.string_projection_reference_longitude), AppHelper.getStringById(R.string.string_projection_reference_latitude), AppHelper.getStringById(R.string.string_projection_parallel), AppHelper.getStringById(R.string.string_projection_parallel2));
								strParameter += TextUtil.format2(",%s,%s,%s,%s,%s,%s", TextUtil.formatFixed(outputHeightUnit.fromMeters(projectParameter.getFalseNorthing()), 6, true), TextUtil.formatFixed(outputHeightUnit.fromMeters(projectParameter.getFalseEasting()), 6, true), outputCoordAngleFormat.formatDirected(projectParameter.getCentralMeridian(), AngleFormat.AXIS_EAST_WEST), outputCoordAngleFormat.formatDirected(projectParameter.getOriginLatitude(), AngleFormat.AXIS_NORTH_SOUTH), outputCoordAngleFormat.formatDirected(projectParameter.getStandardParallel1(), AngleFormat.AXIS_NORTH_SOUTH), outputCoordAngleFormat.formatDirected(projectParameter.getStandardParallel2(), AngleFormat.AXIS_NORTH_SOUTH));
								break;
							case PRJ_SOMERC:
								strParameterTitle += TextUtil.format2(",%s,%s,%s,%s,%s", AppHelper.getStringById(R.string.string_projection_false_northing), AppHelper.getStringById(R.string.string_projection_false_easting), AppHelper.getStringById(R.string.string_projection_scale), AppHelper.getStringById(R.string.string_projection_reference_longitude), AppHelper.getStringById(R.string.string_projection_reference_latitude));
								strParameter += TextUtil.format2(",%s,%s,%s,%s,%s", TextUtil.formatDouble(outputHeightUnit.fromMeters(projectParameter.getFalseNorthing())), TextUtil.formatDouble(outputHeightUnit.fromMeters(projectParameter.getFalseEasting())), TextUtil.formatDouble(projectParameter.getScale(), 10), outputCoordAngleFormat.formatDirected(projectParameter.getCentralMeridian(), AngleFormat.AXIS_EAST_WEST), outputCoordAngleFormat.formatDirected(projectParameter.getOriginLatitude(), AngleFormat.AXIS_NORTH_SOUTH));
								break;
							case PRJ_OMERC:
								strParameterTitle += TextUtil.format2(",%s,%s,%s,%s,%s,%s,%s", AppHelper.getStringById(R.string.string_projection_false_northing), AppHelper.getStringById(R.string.string_projection_false_easting), AppHelper.getStringById(R.string.string_projection_scale), AppHelper.getStringById(R.string.string_projection_reference_longitude), AppHelper.getStringById(R.string.string_projection_reference_latitude), AppHelper.getStringById(R.string.string_projection_azimuth), AppHelper.getStringById(R.string.string_projection_grid_angle));
								strParameter += TextUtil.format2(",%s,%s,%s,%s,%s,%s,%s", TextUtil.formatDouble(outputHeightUnit.fromMeters(projectParameter.getFalseNorthing())), TextUtil.formatDouble(outputHeightUnit.fromMeters(projectParameter.getFalseEasting())), TextUtil.formatDouble(projectParameter.getScale(), 10), outputCoordAngleFormat.formatDirected(projectParameter.getCentralMeridian(), AngleFormat.AXIS_EAST_WEST), outputCoordAngleFormat.formatDirected(projectParameter.getOriginLatitude(), AngleFormat.AXIS_NORTH_SOUTH), nehAngleFormat.formatWithMode(projectParameter.getAzimuth()), nehAngleFormat.formatWithMode(projectParameter.getGridAngle()));
								break;
							case PRJ_LAMBERT_CONFORMAL_CONIC_1SP:
							case PRJ_STERE:
							case PRJ_STEREA:
								strParameterTitle += TextUtil.format2(",%s,%s,%s,%s,%s", AppHelper.getStringById(R.string.string_projection_central_meridian), AppHelper.getStringById(R.string.string_projection_false_northing), AppHelper.getStringById(R.string.string_projection_false_easting), AppHelper.getStringById(R.string.string_projection_scale), AppHelper.getStringById(R.string.string_projection_reference_latitude));
								strParameter += TextUtil.format2(",%s,%s,%s,%s,%s", outputCoordAngleFormat.formatDirected(projectParameter.getCentralMeridian(), AngleFormat.AXIS_EAST_WEST), TextUtil.formatFixed(outputHeightUnit.fromMeters(projectParameter.getFalseNorthing()), 6, true), TextUtil.formatFixed(outputHeightUnit.fromMeters(projectParameter.getFalseEasting()), 6, true), TextUtil.formatDouble(projectParameter.getScale(), 10), outputCoordAngleFormat.formatDirected(projectParameter.getOriginLatitude(), AngleFormat.AXIS_NORTH_SOUTH));
								break;
							case PRJ_UTM:
								strParameterTitle += TextUtil.format2(",%s,%s", AppHelper.getStringById(R.string.string_projection_central_meridian), AppHelper.getStringById(R.string.string_projection_false_northing));
								strParameter += TextUtil.format2(",%s,%s", outputCoordAngleFormat.formatDirected(projectParameter.getCentralMeridian(), AngleFormat.AXIS_EAST_WEST), TextUtil.formatFixed(outputHeightUnit.fromMeters(projectParameter.getFalseNorthing()), 6, true));
								break;
							case PRJ_CASSINI:
								strParameterTitle += TextUtil.format2(",%s,%s,%s,%s", AppHelper.getStringById(R.string.string_projection_central_meridian), AppHelper.getStringById(R.string.string_projection_false_northing), AppHelper.getStringById(R.string.string_projection_false_easting), AppHelper.getStringById(R.string.string_projection_reference_latitude));
								strParameter += TextUtil.format2(",%s,%s,%s,%s", outputCoordAngleFormat.formatDirected(projectParameter.getCentralMeridian(), AngleFormat.AXIS_EAST_WEST), TextUtil.formatFixed(outputHeightUnit.fromMeters(projectParameter.getFalseNorthing()), 6, true), TextUtil.formatDouble(outputHeightUnit.fromMeters(projectParameter.getFalseEasting())), outputCoordAngleFormat.formatDirected(projectParameter.getOriginLatitude(), AngleFormat.AXIS_NORTH_SOUTH));
								break;
							case PRJ_KROVAK:
								strParameterTitle += TextUtil.format2(",%s,%s,%s,%s,%s,%s", AppHelper.getStringById(R.string.string_projection_false_northing), AppHelper.getStringById(R.string.string_projection_false_easting), AppHelper.getStringById(R.string.string_projection_scale), AppHelper.getStringById(R.string.string_projection_reference_longitude), AppHelper.getStringById(R.string.string_projection_reference_latitude), AppHelper.getStringById(R.string.string_projection_parallel));
								strParameter += TextUtil.format2(",%s,%s,%s,%s,%s,%s", TextUtil.formatFixed(outputHeightUnit.fromMeters(projectParameter.getFalseNorthing()), 6, true), TextUtil.formatFixed(outputHeightUnit.fromMeters(projectParameter.getFalseEasting()), 6, true), TextUtil.formatDouble(projectParameter.getScale(), 10), outputCoordAngleFormat.formatDirected(projectParameter.getCentralMeridian(), AngleFormat.AXIS_EAST_WEST), outputCoordAngleFormat.formatDirected(projectParameter.getOriginLatitude(), AngleFormat.AXIS_NORTH_SOUTH), outputCoordAngleFormat.formatDirected(projectParameter.getStandardParallel1(), AngleFormat.AXIS_NORTH_SOUTH));
								break;
							case ProjectType_Gauss_3:
							case ProjectType_Gauss_6:
							case PRJ_TRANSVERSE_MERCATOR:
							case PRJ_TRANSVERSE_MERCATOR_SOUTH:
								strParameterTitle += TextUtil.format2(",%s,%s,%s,%s,%s,%s", AppHelper.getStringById(R.string.string_projection_central_meridian), AppHelper.getStringById(R.string.string_projection_false_northing), AppHelper.getStringById(R.string.string_projection_false_easting), AppHelper.getStringById(R.string.string_projection_scale), AppHelper.getStringById(R.string.string_projection_projection_height), AppHelper.getStringById(R.string.string_projection_reference_latitude));
								strParameter += TextUtil.format2(",%s,%s,%s,%s,%s,%s", outputCoordAngleFormat.formatDirected(projectParameter.getCentralMeridian(), AngleFormat.AXIS_EAST_WEST), TextUtil.formatFixed(outputHeightUnit.fromMeters(projectParameter.getFalseNorthing()), 6, true), TextUtil.formatFixed(outputHeightUnit.fromMeters(projectParameter.getFalseEasting()), 6, true), TextUtil.formatDouble(projectParameter.getScale(), 10), TextUtil.formatFixed(outputHeightUnit.fromMeters(projectParameter.getProjectionHeight()), 6, true), outputCoordAngleFormat.formatDirected(projectParameter.getOriginLatitude(), AngleFormat.AXIS_NORTH_SOUTH));
								break;
							default:
								break;					
						}

						tagDatumTransformParameter datumParameter = coordinateSystemParameter.getDatumParameter();
						strParameterTitle += TextUtil.format2(",%s", AppHelper.getStringById(R.string.title_coord_system_datum_convert));
						strParameter += TextUtil.format2(",%s", CoordSystemLabels.getDatumTypeName(datumParameter.getType()));
						// Shift values are written only when a datum transform is set. Rotation
						// and scale are written only for types other than Molodensky.
						if (datumParameter.getType() != DatumType.TYPE_DATUM_NULL)
						{
							strParameterTitle += TextUtil.format2(",%s,%s,%s", AppHelper.getStringById(R.string.string_seven_parameter_dx), AppHelper.getStringById(R.string.string_seven_parameter_dy), AppHelper.getStringById(R.string.string_seven_parameter_dz));
							strParameter += TextUtil.format2(",%s,%s,%s", TextUtil.formatFixed(outputHeightUnit.fromMeters(datumParameter.getDx()), 6, true), TextUtil.formatFixed(outputHeightUnit.fromMeters(datumParameter.getDy()), 6, true), TextUtil.formatFixed(datumParameter.getDz(), 6, true));

							if (datumParameter.getType() != DatumType.TYPE_DATUM_MOLODENSKY)
							{
								strParameterTitle += TextUtil.format2(",%s,%s,%s,%s", AppHelper.getStringById(R.string.string_seven_parameter_rx), AppHelper.getStringById(R.string.string_seven_parameter_ry), AppHelper.getStringById(R.string.string_seven_parameter_rz), AppHelper.getStringById(R.string.string_seven_parameter_k));
								// The rotations are multiplied by 3600 and the scale by 1e6. For
								// example, a scale of 0.0000025 is written as 2.5.
								strParameter += TextUtil.format2(",%s,%s,%s,%s", TextUtil.formatFixed(datumParameter.getRx() * 3600.0, 6, true), TextUtil.formatFixed(datumParameter.getRy() * 3600.0, 6, true), TextUtil.formatFixed(datumParameter.getRz() * 3600.0, 6, true), TextUtil.formatFixed(datumParameter.getScale() * 1000000.0, 10, true));

								if (datumParameter.getType() == DatumType.TYPE_DATUM_BURSA_ORIGIN || datumParameter.getType() == DatumType.TYPE_DATUM_HELMERT_ORIGIN)
								{
									strParameterTitle += TextUtil.format2(",%s,%s,%s", AppHelper.getStringById(R.string.string_seven_parameter_dx), AppHelper.getStringById(R.string.string_seven_parameter_dy), AppHelper.getStringById(R.string.string_seven_parameter_dz));
									strParameter += TextUtil.format2(",%s,%s,%s", TextUtil.formatFixed(outputHeightUnit.fromMeters(datumParameter.getDx()), 6, true), TextUtil.formatFixed(outputHeightUnit.fromMeters(datumParameter.getDy()), 6, true), TextUtil.formatFixed(datumParameter.getDz(), 6, true));
								}
							}
						}

						tagHorizontalTransformParameter	transformParameter = coordinateSystemParameter.getHorizontalParameter();
						strParameterTitle += TextUtil.format2(",%s", AppHelper.getStringById(R.string.title_coord_system_horizontal));
						strParameter += TextUtil.format2(",%s", CoordSystemLabels.getHorizontalTypeName(transformParameter.getType()));
						if (transformParameter.getType() != HorizontalTransformType.TYPE_HORIZONTAL_NULL)
						{
							strParameterTitle += TextUtil.format2(",%s,%s,%s,%s", AppHelper.getStringById(R.string.string_horizontal_parameter_north), AppHelper.getStringById(R.string.string_horizontal_parameter_east), AppHelper.getStringById(R.string.string_horizontal_parameter_ca), AppHelper.getStringById(R.string.string_horizontal_parameter_k));
							strParameter += TextUtil.format2(",%s,%s,%s,%s", TextUtil.formatFixed(outputHeightUnit.fromMeters(transformParameter.getNorthOffset()), 6, true), TextUtil.formatFixed(outputHeightUnit.fromMeters(transformParameter.getEastOffset()), 6, true), nehAngleFormat.formatWithMode(transformParameter.getRotation()), TextUtil.formatFixed(transformParameter.getScale(), 16, true));

							// TGO transforms are written without origin north and east.
							if (transformParameter.getType() != HorizontalTransformType.TYPE_HORIZONTAL_TGO)
							{
								strParameterTitle += TextUtil.format2(",%s,%s", AppHelper.getStringById(R.string.string_horizontal_parameter_org_north), AppHelper.getStringById(R.string.string_horizontal_parameter_org_east));
								strParameter += TextUtil.format2(",%s,%s", TextUtil.formatFixed(outputHeightUnit.fromMeters(transformParameter.getOriginNorth()), 6, true), TextUtil.formatFixed(outputHeightUnit.fromMeters(transformParameter.getOriginEast()), 6, true));
							}
						}

						strParameterTitle += TextUtil.format2(",%s", AppHelper.getStringById(R.string.title_grid_file));
						String strGridFile = transformParameter.getGridFile();
						// The path is cut down to the file name only when a '/' appears after the
						// first character. For example, "/a/b/grid.gsb" becomes "grid.gsb".
						if (strGridFile.lastIndexOf('/') > 0)
						{
							strGridFile = strGridFile.substring(strGridFile.lastIndexOf('/') + 1);
						}
						// Coordinate mode 1 always writes the "none" label in place of the grid
						// file name.
						if (coordinateSystemParameter.getProjectParameter().getGridFileMode() == 1)
						{
							strGridFile = "";
						}
						strParameter += TextUtil.format2(",%s", strGridFile.isEmpty() ? AppHelper.getStringById(R.string.string_none) : strGridFile);

						tagVerticalTransformParameter	verticalParmeter = coordinateSystemParameter.getVerticalParameter();
						strParameterTitle += TextUtil.format2(",%s", AppHelper.getStringById(R.string.title_coord_system_vertical));
						strParameter += TextUtil.format2(",%s", CoordSystemLabels.getVerticalTypeName(verticalParmeter.getMode()));
						// TGO vertical transforms write balancing parameters. Other non-null types
						// write height-fitting coefficients, and the count depends on the type.
						if (verticalParmeter.getMode() != VerticalTransformType.TYPE_VERTUCAL_TGO)
						{
							if (verticalParmeter.getMode() != VerticalTransformType.TYPE_VERTUCAL_NULL)
							{
								tagHeightFitParameter	heightFitParameter = verticalParmeter.getHeightFit();
								strParameterTitle += TextUtil.format2(",%s", AppHelper.getStringById(R.string.string_height_fitting_parameter_a0));									
								strParameter += TextUtil.format2(",%s", TextUtil.formatFixed(outputHeightUnit.fromMeters(heightFitParameter.getA0()), 6, true));

								if (verticalParmeter.getMode() == VerticalTransformType.TYPE_VERTUCAL_PLANE || 
										verticalParmeter.getMode() == VerticalTransformType.TYPE_VERTUCAL_STRIP)
								{							
									strParameterTitle += TextUtil.format2(",%s,%s,%s,%s", AppHelper.getStringById(R.string.string_height_fitting_parameter_a1), AppHelper.getStringById(R.string.string_height_fitting_parameter_a2), AppHelper.getStringById(R.string.string_height_fitting_parameter_n0), AppHelper.getStringById(R.string.string_height_fitting_parameter_e0));
									strParameter += TextUtil.format2(",%s,%s,%s,%s", TextUtil.formatFixed(heightFitParameter.getA1(), 10, true), TextUtil.formatFixed(heightFitParameter.getA2(), 10, true), TextUtil.formatDouble(outputHeightUnit.fromMeters(heightFitParameter.getOriginNorth()), 6), TextUtil.formatDouble(outputHeightUnit.fromMeters(heightFitParameter.getOriginEast()), 6));
								}
								else if (verticalParmeter.getMode() == VerticalTransformType.TYPE_VERTUCAL_SURFACE)
								{
									strParameterTitle += TextUtil.format2(",%s,%s,%s,%s,%s,%s,%s", AppHelper.getStringById(R.string.string_height_fitting_parameter_a1), AppHelper.getStringById(R.string.string_height_fitting_parameter_a2), AppHelper.getStringById(R.string.string_height_fitting_parameter_a3), AppHelper.getStringById(R.string.string_height_fitting_parameter_a4), AppHelper.getStringById(R.string.string_height_fitting_parameter_a5), AppHelper.getStringById(R.string.string_height_fitting_parameter_n0), AppHelper.getStringById(R.string.string_height_fitting_parameter_e0));
									strParameter += TextUtil.format2(",%s,%s,%s,%s,%s,%s,%s", TextUtil.formatFixed(heightFitParameter.getA1(), 10, true), TextUtil.formatFixed(heightFitParameter.getA2(), 10, true), TextUtil.formatFixed(heightFitParameter.getA3(), 15, true), TextUtil.formatFixed(heightFitParameter.getA4(), 15, true), TextUtil.formatFixed(heightFitParameter.getA5(), 15, true), TextUtil.formatDouble(outputHeightUnit.fromMeters(heightFitParameter.getOriginNorth()), 6), TextUtil.formatDouble(outputHeightUnit.fromMeters(heightFitParameter.getOriginEast()), 6));
								}
							}
						}
						else
						{
							tagVerticalBalancingParameter verticalBalancingParameter = verticalParmeter.getVerBalancing();
							strParameterTitle += TextUtil.format2(",%s,%s,%s,%s,%s", AppHelper.getStringById(R.string.string_vertical_parameter_dh),AppHelper.getStringById(R.string.string_vertical_parameter_north_slope),AppHelper.getStringById(R.string.string_vertical_parameter_east_slope),AppHelper.getStringById(R.string.string_horizontal_parameter_org_north),AppHelper.getStringById(R.string.string_horizontal_parameter_org_east));
							// Slopes are multiplied by 1e6. For example, 0.0000012 is written as
							// 1.2.
							strParameter += TextUtil.format2(",%s,%s,%s,%s,%s", TextUtil.formatDouble(outputHeightUnit.fromMeters(verticalBalancingParameter.getDh()), 6), TextUtil.formatDouble(verticalBalancingParameter.getNorthSlope() * 1000000.0, 6), TextUtil.formatDouble(verticalBalancingParameter.getEastSlope() * 1000000.0, 6), TextUtil.formatDouble(outputHeightUnit.fromMeters(verticalBalancingParameter.getOriginNorth()), 6), TextUtil.formatDouble(outputHeightUnit.fromMeters(verticalBalancingParameter.getOriginEast()), 6));							
						}

						strParameterTitle += TextUtil.format2(",%s", AppHelper.getStringById(R.string.title_geoid_file));
						String strGeoidFile = verticalParmeter.getGeoidFile();
						if (strGeoidFile.lastIndexOf('/') > 0)
						{
							strGeoidFile = strGeoidFile.substring(strGeoidFile.lastIndexOf('/') + 1);
						}
						// Coordinate mode 1 always writes the "none" label in place of the geoid
						// file name.
						if (coordinateSystemParameter.getProjectParameter().getGridFileMode() == 1)
						{
							strGeoidFile = "";
						}
						strParameter += TextUtil.format2(",%s", strGeoidFile.isEmpty() ? AppHelper.getStringById(R.string.string_none) : strGeoidFile);
					}
					// Time zone suffixes depend only on the format, separator and export setting.
					// They are added even when no coordinate system parameter is available.
					bAddTimeZone = true;
				}

				// 写入输出格式
				// //
				if (formatItem.enabled)
				{
					String strOutputLine = "";				
					for (int i = 0; i < fieldList.size(); i++)
					{
						if (i != 0)
						{
							strOutputLine += formatItem.separator.getSymbol();
						}
						strOutputLine += fieldList.get(i).toString();
					}
	
					strOutputLine += strParameterTitle;
					strOutputLine += "\r\n";
					
					textFileAccess.writeStringWithCharset(strOutputLine, charsetName);
				}

				StringBuilder strPointLine = new StringBuilder();
				CodeLibrary codeLibrary = CodeLibraryManager.getInstance().getCurrentLibrary();
				boolean bHasCodeName = fieldList.indexOf(FormatField.FORMAT_FIELD_CODE_NAME) >= 0;

				boolean bIsFieldPointAttribute = fieldList.indexOf(FormatField.FORMAT_FIELD_POINT_ATTRIBUTE) >= 0;
				boolean bHasPointAttribute = pointFieldList.indexOf(FormatField.FORMAT_FIELD_POINT_ATTRIBUTE) >= 0;

				tagNEhCoord lastNehCoord = null;

				ArrayList<CoordSystemRecord> listExtraPoint = new ArrayList<>();

				int nProcess = 0;
				for (int i = 0; i < listPointID.size(); i++)
				{
					// Cancellation is checked once per point, so the row in progress and its extra
					// rows are always finished first.
					if (cancelled)
					{
						break;
					}

					// The ITRF column comes from this separator rather than from strParameter.
					// With survey data it becomes ",<frame name>". Without it the row gets a lone
					// "," and then strParameter, which starts with its own comma, so that column
					// is left empty. No ITRF cell is added when no coordinate system parameters
					// are exported.
					String strSeparator = "";
					if (!strParameter.isEmpty())
					{
						strSeparator = ",";
					}
					// Cleared for every point so that smoothing sub-points from an earlier point
					// are never written again.
					listExtraPoint.clear();

					// Points that fail to load are skipped without a row.
					PointRecord3 pointRecord3 = getProjectData().loadPoint(listPointID.get(i), true, false);
					if (pointRecord3 != null)
					{
						// Integer percent, counted before the type filter, so skipped points still
						// advance it. For example, point 3 of 7 gives 300 / 7 = 42. Progress is
						// posted only when the percent changes. Points that fail to load post
						// nothing.
						int nProcessNew = ((i + 1) * 100) / listPointID.size();
			
						if (nProcess != nProcessNew)
						{
							SimpleEventPoster.postLevel(nProcessNew);
			
							nProcess = nProcessNew;
						}

						// The survey-point CSV keeps only survey, survey-average and offset
						// points. The TPS CSV keeps only TPS points.
						if (FormatType.FormatType_SURVEY_POINT_CSV.getCode() == formatItem.formatId &&
								!pointRecord3.getPointType().isSurvey() &&
								pointRecord3.getPointType() != PointType.POINT_TYPE_SURVEY_AVERAGE &&
								!pointRecord3.getPointType().isOffset())
						{
							continue;
						}
						if (FormatType.FormatType_SURVEY_POINT_TPS_CSV.getCode() == formatItem.formatId &&
								!pointRecord3.getPointType().isTps())
						{
							continue;
						}

						// 依次写入点数据
						// //
						listTempPoint.clear();
						listTempPoint.add(String.valueOf(pointRecord3.recordId));
						listTempPoint.add(pointRecord3.name);
						if (bHasCode)
						{
							listTempPoint.add(pointRecord3.code.replace('/', ','));
						}
						else
						{
							listTempPoint.add(pointRecord3.code);
						}


						String strCodeName = "";
						if (codeLibrary != null && bHasCodeName)
						{
							StyledFeature item = codeLibrary.findCode(pointRecord3.code);
							if (item != null)
							{
								strCodeName = item.name;
							}
						}
						listTempPoint.add(strCodeName);
						listTempPoint.add(pointRecord3.remark);

						tagNEhCoord nehCoord = pointRecord3.getNehCoord();
						listTempPoint.add(TextUtil.formatDoubleAuto(outputHeightUnit.fromMeters(nehCoord.getNorth()), false));
						listTempPoint.add(TextUtil.formatDoubleAuto(outputHeightUnit.fromMeters(nehCoord.getEast()), false));
						listTempPoint.add(TextUtil.formatDoubleAuto(outputHeightUnit.fromMeters(nehCoord.getHeight()), false));

						String strDateTime = pointRecord3.getDateTime().toString();

						//ISO 8601格式的时间字符串
						if (formatItem.separator == FormatSeparator.TYPE_2)
						{
							strDateTime = strDateTime.replace(" ", "T");
						}
						else if (bAddTimeZone)
						{
							int nTimeOffset = 0;
							if (pointRecord3.surveyRecord != null)
							{
								// The offset is in milliseconds and is reduced to whole minutes.
								// For example, -19800000 ms gives -330 minutes, which is written
								// as "GMT-05:30".
								nTimeOffset = pointRecord3.surveyRecord.getTimeOffset() / 1000 / 60;
							}
							else
							{
								// Without a survey record, the device's current zone offset is
								// used instead of the one recorded at measurement time.
								Calendar calendar = Calendar.getInstance();
								nTimeOffset = NumberParser.getTimeZoneOffset(calendar) / 1000 / 60;
							}
							strDateTime += TextUtil.format2(" GMT%s%02d:%02d", (nTimeOffset < 0) ? "-" : "+", Math.abs(nTimeOffset) / 60, Math.abs(nTimeOffset) % 60);
						}

						listTempPoint.add(strDateTime);
						
					    // The attribute cell is appended whenever getFields() holds the attribute
					    // field, so that later positions stay aligned. Its text is only built when
					    // the output actually requests it.
					    if (bHasPointAttribute)
					    {
					    	String strPointAttributeString = "";
					    	if (bIsFieldPointAttribute)
							{
					            SurveyRecord surveyRecord = getProjectData().getPointRecord(listPointID.get(i));
					            if (surveyRecord != null && surveyRecord instanceof AttributeCustomRecord)
					            {
					            	AttributeCustomRecord attributeCustomRecord = (AttributeCustomRecord)surveyRecord;
									
									// Names and values are paired up to the shorter of the two
									// lists. Pairs are written as "name:value" and joined with the
									// output separator.
									for (int r = 0; r < attributeCustomRecord.names.size() && r < attributeCustomRecord.values.size(); r++)
									{
										if (strPointAttributeString != null && !strPointAttributeString.isEmpty())
										{
											strPointAttributeString += formatItem.separator.getSymbol();
										}
										strPointAttributeString += TextUtil.format2("%s:%s", attributeCustomRecord.names.get(r), attributeCustomRecord.values.get(r));
									}
					            }
							}
					    	
							listTempPoint.add(strPointAttributeString);
						}

						listTempPoint.add(pointRecord3.getPointType().getLabel());

						// The whole GNSS block, including any padding, is appended only when GNSS
						// is enabled. When it is disabled, the TPS and later values sit at lower
						// positions.
						if (AppHelper.getConfig().isEnabled())
						{		
							tagBLHCoord coordBLH = pointRecord3.getCoord();
							listTempPoint.add(outputCoordAngleFormat.formatDirected(coordBLH.getLatitude(), AngleFormat.AXIS_NORTH_SOUTH));
							listTempPoint.add(outputCoordAngleFormat.formatDirected(coordBLH.getLongitude(), AngleFormat.AXIS_EAST_WEST));
							listTempPoint.add(TextUtil.formatDoubleAuto(outputHeightUnit.fromMeters(coordBLH.getHeight()), false));

							// The XYZ conversion only runs when X, Y or Z is requested. Otherwise
							// three empty cells keep the positions.
							if (bHeightField)
							{
								tagXYZCoord coordXYZ = CoordSystemManager2.getInstance().blhToXyz(pointRecord3.getCoord());
								listTempPoint.add(TextUtil.formatDoubleAuto(outputHeightUnit.fromMeters(coordXYZ.getX()), false));
								listTempPoint.add(TextUtil.formatDoubleAuto(outputHeightUnit.fromMeters(coordXYZ.getY()), false));
								listTempPoint.add(TextUtil.formatDoubleAuto(outputHeightUnit.fromMeters(coordXYZ.getZ()), false));
							}
							else
							{
								listTempPoint.add("");
								listTempPoint.add("");
								listTempPoint.add("");
							}

							// 写入测量数据
							// //
							CoordSystemRecord coordSystemRecord = pointRecord3.getSurveyData();
							if (coordSystemRecord != null)
							{
								// 参考框架
								tagItrfParameter itrfParameter = coordSystemRecord.getItrfParameter();
								if (!strSeparator.isEmpty())
								{
									strSeparator += ((itrfParameter != null) ? CoordSystemLabels.getItrfTypeName(itrfParameter.getType()) : AppHelper.getStringById(R.string.string_none));
								}

								// 测量时间
								String strTime = coordSystemRecord.getDateTime().toString();
								// Stays 0 on the TYPE_2 path. The corrected time and second time
								// below reuse the offset taken from the measurement time.
								int nTimeOffset = 0;

								//ISO 8601格式的时间字符串
								if (formatItem.separator == FormatSeparator.TYPE_2)
								{
									strTime = strTime.replace(" ", "T");
								}
								else if (bAddTimeZone)
								{
									nTimeOffset = coordSystemRecord.getTimeOffset() / 1000 / 60;
									strTime += TextUtil.format2(" GMT%s%02d:%02d", (nTimeOffset < 0) ? "-" : "+", Math.abs(nTimeOffset) / 60, Math.abs(nTimeOffset) % 60);
								}
								listTempPoint.add(strTime);
								listTempPoint.add(coordSystemRecord.getSolutionDescription());									

								// Age of differential is rounded up to a whole number. For
								// example, 1.2 becomes 2.
								listTempPoint.add(TextUtil.formatDoubleAuto(Math.ceil(coordSystemRecord.getAgeOfDiff()), true));

								listTempPoint.add(TextUtil.formatDoubleAuto(coordSystemRecord.getAntennaHeight(), true));
								listTempPoint.add(TextUtil.formatDoubleAuto(coordSystemRecord.getAntennaHeightOffset(), true));
								listTempPoint.add(String.valueOf(coordSystemRecord.getGgaSatInView()));
								listTempPoint.add(String.valueOf(coordSystemRecord.getGgaSatInLock()));
								listTempPoint.add(String.valueOf(coordSystemRecord.getMinSatellites()));
								listTempPoint.add(String.valueOf(coordSystemRecord.getSiteName()));

								listTempPoint.add(pointRecord3.getPointType().getLabel());
								
								listTempPoint.add(String.valueOf(coordSystemRecord.getScaleFactor()));
								
								strTime = coordSystemRecord.getCorrectedDateTime().toString();
								if (formatItem.separator == FormatSeparator.TYPE_2)
								{
									strTime = strTime.replace(" ", "T");
								}
								else if (bAddTimeZone)
								{
									strTime += TextUtil.format2(" GMT%s%02d:%02d", (nTimeOffset < 0) ? "-" : "+", Math.abs(nTimeOffset) / 60, Math.abs(nTimeOffset) % 60);
								}
								listTempPoint.add(strTime);

								strTime = coordSystemRecord.getEndDateTime().toString();
								if (formatItem.separator == FormatSeparator.TYPE_2)
								{
									strTime = strTime.replace(" ", "T");
								}
								else if (bAddTimeZone)
								{
									strTime += TextUtil.format2(" GMT%s%02d:%02d", (nTimeOffset < 0) ? "-" : "+", Math.abs(nTimeOffset) / 60, Math.abs(nTimeOffset) % 60);
								}
								listTempPoint.add(strTime);

								// This is the combined 3D error from the horizontal and vertical
								// RMS. For example, 0.03 and 0.04 give 0.05.
								listTempPoint.add(TextUtil.formatDouble(outputHeightUnit.fromMeters(Math.sqrt(Math.pow(coordSystemRecord.getHrms(), 2) + Math.pow(coordSystemRecord.getVrms(), 2)))));
								listTempPoint.add(TextUtil.formatDouble(outputHeightUnit.fromMeters(coordSystemRecord.getHrms())));
								listTempPoint.add(TextUtil.formatDouble(outputHeightUnit.fromMeters(coordSystemRecord.getVrms())));
								listTempPoint.add(TextUtil.formatDouble(outputHeightUnit.fromMeters(coordSystemRecord.getNrms())));									
								listTempPoint.add(TextUtil.formatDouble(outputHeightUnit.fromMeters(coordSystemRecord.getErms())));									

								listTempPoint.add(TextUtil.formatDouble(coordSystemRecord.getPdop()));
								listTempPoint.add(TextUtil.formatDouble(coordSystemRecord.getHdop()));
								listTempPoint.add(TextUtil.formatDouble(coordSystemRecord.getVdop()));

								// Velocity is multiplied by 3.6, the factor from m/s to km/h. For
								// example, 10 gives 36.
								listTempPoint.add(TextUtil.formatDouble(outputHeightUnit.fromMeters(coordSystemRecord.getVelocity() * 3.6)));								
								listTempPoint.add(nehAngleFormat.formatWithMode(coordSystemRecord.getAzimuth()));								

								// The antenna name is read only when its column is requested.
								// Otherwise an empty cell keeps the position.
								if (bAntennaTypeField)
								{
									//天线类型
									listTempPoint.add(coordSystemRecord.getCoordSystem().pointName);
								}
								else
								{
									listTempPoint.add("");
								}
								listTempPoint.add(coordSystemRecord.getProjectionType().getLabel());

								listTempPoint.add(TextUtil.formatDouble(outputHeightUnit.fromMeters(coordSystemRecord.getGeoidHeight())));
								listTempPoint.add(TextUtil.formatDouble(outputHeightUnit.fromMeters(coordSystemRecord.getPhaseHeight())));
								listTempPoint.add(coordSystemRecord.getGeoidModelName());

								//流动站基站信息
								tagGnssRefStationItem refStationItem = coordSystemRecord.getRefStation();
								// Five empty cells stand in for the base ID, latitude, longitude,
								// altitude and distance when there is no reference station.
								if (refStationItem != null)
								{
									listTempPoint.add(String.valueOf(refStationItem.getBaseId()));
									listTempPoint.add(outputCoordAngleFormat.formatDirected(refStationItem.getLatitude(), AngleFormat.AXIS_NORTH_SOUTH));
									listTempPoint.add(outputCoordAngleFormat.formatDirected(refStationItem.getLongitude(), AngleFormat.AXIS_EAST_WEST));
									listTempPoint.add(TextUtil.formatDoubleAuto(outputHeightUnit.fromMeters(refStationItem.getAltitude()), false));
									listTempPoint.add(TextUtil.formatDouble(outputHeightUnit.fromMeters(coordSystemRecord.getRefStationDistance())));
								}
								else
								{
									listTempPoint.add("");
									listTempPoint.add("");
									listTempPoint.add("");
									listTempPoint.add("");
									listTempPoint.add("");
								}

								{
									listTempPoint.add(outputCoordAngleFormat.formatDirected(coordSystemRecord.getPhaseLatitude(), AngleFormat.AXIS_NORTH_SOUTH));
									listTempPoint.add(outputCoordAngleFormat.formatDirected(coordSystemRecord.getPhaseLongitude(), AngleFormat.AXIS_EAST_WEST));
									listTempPoint.add(TextUtil.formatDoubleAuto(outputHeightUnit.fromMeters(coordSystemRecord.getPhaseAltitude()), false));
									listTempPoint.add(TextUtil.formatDoubleAuto(outputHeightUnit.fromMeters(coordSystemRecord.getUndulation()), false));
								}

								BaseCorrectData baseCorrectData = coordSystemRecord.getAntenna();
								if (baseCorrectData != null)
								{
									tagNEhCoord nehBaseCoord = baseCorrectData.knownCoord;
									listTempPoint.add(TextUtil.formatDoubleAuto(outputHeightUnit.fromMeters(nehBaseCoord.getNorth()), false));
									listTempPoint.add(TextUtil.formatDoubleAuto(outputHeightUnit.fromMeters(nehBaseCoord.getEast()), false));
									listTempPoint.add(TextUtil.formatDoubleAuto(outputHeightUnit.fromMeters(nehBaseCoord.getHeight()), false));
								}
								else
								{
									listTempPoint.add("");
									listTempPoint.add("");
									listTempPoint.add("");
								}

								{
									double distance = 0.0;
									// The measured distance is written only for tilt-laser
									// offsets. Every other point gets 0 converted to the output
									// unit.
									if (pointRecord3.offsetRecord != null && pointRecord3.offsetRecord instanceof TiltLaserRecord)
									{
										distance = ((TiltLaserRecord)pointRecord3.offsetRecord).measuredDistance;
									}
									listTempPoint.add(TextUtil.formatDouble(outputHeightUnit.fromMeters(distance)));
								}
								
								// Only the listed sensor types count as tilt compensation in use.
								switch (coordSystemRecord.getSensorType())
								{
									case TYPE_SENSOR_TILT_ICEGPS:
									case TYPE_SENSOR_TILT_COMVAV:
									case TYPE_SENSOR_UNICORE:
									case TYPE_SENSOR_TILT_TERSUS:
									case TYPE_SENSOR_TILT_EMILID:
									case TYPE_SENSOR_TILT:
									case TYPE_SENSOR_INCLINE:
									{
										listTempPoint.add(AppHelper.getStringById(R.string.string_use));
									}
									break;
									default:
									{
										listTempPoint.add(AppHelper.getStringById(R.string.string_not_use));
									}
									break;
								}
								listTempPoint.add(TextUtil.formatDouble(coordSystemRecord.getSensorPitch(), 8));
								listTempPoint.add(TextUtil.formatDouble(coordSystemRecord.getSensorRoll(), 8));
								listTempPoint.add(TextUtil.formatDouble(coordSystemRecord.getSensorAzimuth(), 8));

								// 由传感器姿态计算倾斜角和倾斜方向
								double	dPitchInRad = (coordSystemRecord.getSensorPitch() * Math.PI ) / 180;
								double	dRollInRad = (coordSystemRecord.getSensorRoll() * Math.PI ) / 180;
								double	dAzimuthInRad = (coordSystemRecord.getSensorAzimuth() * Math.PI ) / 180;

								double dX = Math.sin(dAzimuthInRad) * Math.sin(dRollInRad) + Math.cos(dAzimuthInRad) * Math.sin(dPitchInRad) * Math.cos(dRollInRad);
								double dY = -Math.cos(dAzimuthInRad) * Math.sin(dRollInRad) + Math.sin(dAzimuthInRad) * Math.sin(dPitchInRad) * Math.cos(dRollInRad);
								double dZ = Math.cos(dPitchInRad) * Math.cos(dRollInRad);
								double dRoateY = 0.0;
								// When dX is within 1e-15 of zero, the tilt direction is left at 0
								// and atan2 is not called.
								if (Math.abs(dX) > 1e-15)
								{
									// atan2 lies in (-180, 180], so subtracting 180 gives (-360,
									// 0]. The wrap below brings negative results into (0, 360).
									dRoateY = 180.0 * Math.atan2(dY, dX) / Math.PI - 180.0;
								}
								double dRoateX = 180.0 * Math.acos(dZ) / Math.PI;

								if (dRoateY > 360.0)
								{
									dRoateY = dRoateY - 360.0;
								}
								else if (dRoateY < 0.0)
								{
									dRoateY =dRoateY + 360.0;
								}

								listTempPoint.add(nehAngleFormat.formatWithMode(dRoateX));
								listTempPoint.add(nehAngleFormat.formatWithMode(dRoateY));
							}
							else
							{
								// Extra rows are only gathered on this path. The padding below
								// then makes the list long enough for the later set() calls on
								// fields up to the projected angle, which would throw if the list
								// were shorter.
								if (pointRecord3.averageRecord != null && formatItem.formatId == FormatType.FormatType_SURVEY_POINT_CSV.getCode())
								{
									for (int t = 0; t < pointRecord3.averageRecord.pointIds.size(); t++)
									{
										listExtraPoint.add(getProjectData().getBackupPoint(pointRecord3.averageRecord.pointIds.get(t).longValue()));
									}
								}

								// 空字段补齐到投影角度字段
								for (int t = 0; t < pointFieldList.size(); t++)
								{
									if (pointFieldList.get(t) == FormatField.FORMAT_FIELD_PROJECTED_ANGLE)
									{
										for (int nSize = listTempPoint.size(); nSize <= t; nSize++)
										{
											listTempPoint.add("");
										}
										break;
									}
								}
							}
						}

						if (AppHelper.getConfig().isDirectConnect())
						{
							boolean bTpsData = false;
							if (pointRecord3.tpsRecord != null && pointRecord3.tpsRecord instanceof PointRecord)
							{
								PointRecord pTpsRecord = (PointRecord)pointRecord3.tpsRecord;

								PolarObservation polarObservation = pTpsRecord.getValidGridCoord();
								if (polarObservation != null)
								{
									listTempPoint.add(TextUtil.formatDouble(outputHeightUnit.fromMeters(polarObservation.getSlopeDistance())));
									listTempPoint.add(TextUtil.formatDouble(outputHeightUnit.fromMeters(polarObservation.getHorizontalDistance())));
									listTempPoint.add(TextUtil.formatDouble(outputHeightUnit.fromMeters(polarObservation.getHeightDifference())));
									// The horizontal angle is the bearing plus the record offset,
									// normalized. Angles are written in default mode with 0 as the
									// third argument.
									listTempPoint.add(nehAngleFormat.formatPlain(NumberParser.normalizeAngle(polarObservation.getBearing() + pTpsRecord.getOffset()), AngleFormat.MODE_DEFAULT, 0));
									listTempPoint.add(nehAngleFormat.formatPlain(polarObservation.getZenithAngle(), AngleFormat.MODE_DEFAULT, 0));
									listTempPoint.add(polarObservation.correction.type.getDisplayName());
									listTempPoint.add(TextUtil.formatDouble(polarObservation.correction.getConstant(), 1));
									listTempPoint.add(TextUtil.formatDouble(outputHeightUnit.fromMeters(polarObservation.correction.getDistance())));

									Backsight backsight = pTpsRecord.getPointData();
									listTempPoint.add(backsight.point.name);
									listTempPoint.add(TextUtil.formatDouble(outputHeightUnit.fromMeters(backsight.point.x)));
									listTempPoint.add(TextUtil.formatDouble(outputHeightUnit.fromMeters(backsight.point.y)));
									listTempPoint.add(TextUtil.formatDouble(outputHeightUnit.fromMeters(backsight.point.z)));
									listTempPoint.add(TextUtil.formatDouble(outputHeightUnit.fromMeters(backsight.targetHeight)));
									bTpsData = true;
								}
							}

							// With no valid observation, empty cells are padded up to the
							// instrument height field so that later columns keep their positions.
							if (!bTpsData)
							{
								// 空字段补齐到仪器高字段
								for (int t = 0; t < pointFieldList.size(); t++)
								{
									if (pointFieldList.get(t) == FormatField.FORMAT_FIELD_TPS_INSTRUMENT_HEIGHT)
									{
										for (int nSize = listTempPoint.size(); nSize <= t; nSize++)
										{
											listTempPoint.add("");
										}
										break;
									}
								}
							}
						}

						// Only points with a plain record take part in the point-to-point
						// distances.
						tagNEhCoord tagNEh1 = null;
						if (pointRecord3.plainRecord != null)
						{
							tagNEh1 = pointRecord3.getNehCoord();
						}

						// The first such point, or any point without a plain record, gets two
						// empty cells. The two values are calcDistance with the flag set to true
						// and to false.
						if (tagNEh1 != null && lastNehCoord != null)
						{
							listTempPoint.add(TextUtil.formatDouble(outputHeightUnit.fromMeters(NumberParser.calcDistance(lastNehCoord, tagNEh1 ,true))));									
							listTempPoint.add(TextUtil.formatDouble(outputHeightUnit.fromMeters( NumberParser.calcDistance(lastNehCoord, tagNEh1 ,false))));
						}
						else
						{
							listTempPoint.add("");
							listTempPoint.add("");
						}

						// The previous coordinate is only replaced by points that have one. A
						// point without a plain record therefore does not break the chain, and
						// filtered-out points never update it.
						if (tagNEh1 != null)
						{
							lastNehCoord = tagNEh1;
						}

						StakeoutElement stakeoutElement = (pointRecord3.stakeoutData);
						if (stakeoutElement != null)
						{	
							listTempPoint.add(stakeoutElement.elementType.getLabel());
							listTempPoint.add(stakeoutElement.label);
							listTempPoint.add(TextUtil.formatDouble(outputHeightUnit.fromMeters(stakeoutElement.startDistance)));
							listTempPoint.add(TextUtil.formatDouble(outputHeightUnit.fromMeters(stakeoutElement.endDistance)));
							listTempPoint.add(TextUtil.formatDouble(outputHeightUnit.fromMeters(stakeoutElement.coordX)));
							listTempPoint.add(TextUtil.formatDouble(outputHeightUnit.fromMeters(stakeoutElement.coordY)));
							listTempPoint.add(TextUtil.formatDouble(outputHeightUnit.fromMeters(stakeoutElement.height)));
						}
						else
						{
							// 空字段补齐到高差字段
							for (int t = 0; t < pointFieldList.size(); t++)
							{
								if (pointFieldList.get(t) == FormatField.FORMAT_FIELD_HEIGHT_DIFF)
								{
									for (int nSize = listTempPoint.size(); nSize <= t; nSize++)
									{
										listTempPoint.add("");
									}
									break;
								}
							}
						}

				
						// 写入输出域
						// //
						strPointLine.setLength(0);

						for (int r = 0; r < fieldIndexList.size(); r++)
						{
							int nFieldIndex = fieldIndexList.get(r);
		
							if (r != 0)
							{
								strPointLine.append(formatItem.separator.getSymbol());
							}
		
							// An index past the end of the value list yields an empty cell, but
							// the separator is still written.
							if (nFieldIndex >= 0 && nFieldIndex < listTempPoint.size())
							{
								strPointLine.append(listTempPoint.get(nFieldIndex));
							}
						}

						String strPoint = strPointLine.toString();
						strPoint += strSeparator;
						strPoint += strParameter;
						strPoint += "\r\n";
						// 非 Unicode 字符集下替换度、分、秒符号
						if (!charsetName.equals("GB18030") && !charsetName.equals("UTF-8") && !charsetName.equals("UNICODE"))
						{
							strPoint = strPoint.replace("°", "d");
							strPoint = strPoint.replace("′", "m");
							strPoint = strPoint.replace("″", "s");
						}
						textFileAccess.writeStringWithCharset(strPoint, charsetName);

						// 写入补点
						// //
						for (int j = 0; j < listExtraPoint.size(); j++)
						{
							CoordSystemRecord extraSurveyData = listExtraPoint.get(j);
			
							// A smoothing sub-point whose survey record could not be loaded is
							// skipped without writing a row.
							if (extraSurveyData == null)
							{
								continue;
							}
					
							// 依次写入点数据
							// //
							//点名
							listTempPoint.set(1, String.format("%s_%d", pointRecord3.name, j + 1));

							//测点坐标
							tagNEhCoord extraNehCoord = extraSurveyData.getNeCoord();
							listTempPoint.set(pointFieldList.indexOf(FormatField.FORMAT_FIELD_NORTH), TextUtil.formatDoubleAuto(outputHeightUnit.fromMeters(extraNehCoord.getNorth()), false));
							listTempPoint.set(pointFieldList.indexOf(FormatField.FORMAT_FIELD_EAST), TextUtil.formatDoubleAuto(outputHeightUnit.fromMeters(extraNehCoord.getEast()), false));
							listTempPoint.set(pointFieldList.indexOf(FormatField.FORMAT_FIELD_ELEVATION), TextUtil.formatDoubleAuto(outputHeightUnit.fromMeters(extraNehCoord.getHeight()), false));

							//测点时间
							String strExtraDateTime = extraSurveyData.getDateTime().toString();
							//ISO 8601格式的时间字符串
							if (formatItem.separator == FormatSeparator.TYPE_2)
							{
								strExtraDateTime = strExtraDateTime.replace(" ", "T");
							}
							else if (bAddTimeZone)
							{
								int nDateTimeOffset = extraSurveyData.getTimeOffset() / 1000 / 60;
								strExtraDateTime += TextUtil.format2(" GMT%s%02d:%02d", (nDateTimeOffset < 0) ? "-" : "+", Math.abs(nDateTimeOffset) / 60, Math.abs(nDateTimeOffset) % 60);
							}
							listTempPoint.set(pointFieldList.indexOf(FormatField.FORMAT_FIELD_LOCAL_TIME), strExtraDateTime);

							//扩展属性
							if (bHasPointAttribute)
							{
								listTempPoint.set(pointFieldList.indexOf(FormatField.FORMAT_FIELD_POINT_ATTRIBUTE), "");
							}

							//测点经纬度和高程
							tagBLHCoord coordBLH = extraSurveyData.getBlhCoord();
							listTempPoint.set(pointFieldList.indexOf(FormatField.FORMAT_FIELD_LATITUDE), outputCoordAngleFormat.formatDirected(coordBLH.getLatitude(), AngleFormat.AXIS_NORTH_SOUTH));
							listTempPoint.set(pointFieldList.indexOf(FormatField.FORMAT_FIELD_LONGITUDE), outputCoordAngleFormat.formatDirected(coordBLH.getLongitude(), AngleFormat.AXIS_EAST_WEST));
							listTempPoint.set(pointFieldList.indexOf(FormatField.FORMAT_FIELD_ALTITUDE), TextUtil.formatDoubleAuto(outputHeightUnit.fromMeters(coordBLH.getHeight()), false));

							//测点空间直角坐标
							if (bHeightField)
							{
								tagXYZCoord coordXYZ = CoordSystemManager2.getInstance().blhToXyz(pointRecord3.getCoord());
								listTempPoint.set(pointFieldList.indexOf(FormatField.FORMAT_FIELD_X), TextUtil.formatDoubleAuto(outputHeightUnit.fromMeters(coordXYZ.getX()), false));
								listTempPoint.set(pointFieldList.indexOf(FormatField.FORMAT_FIELD_Y), TextUtil.formatDoubleAuto(outputHeightUnit.fromMeters(coordXYZ.getY()), false));
								listTempPoint.set(pointFieldList.indexOf(FormatField.FORMAT_FIELD_Z), TextUtil.formatDoubleAuto(outputHeightUnit.fromMeters(coordXYZ.getZ()), false));
							}
							else
							{
								listTempPoint.set(pointFieldList.indexOf(FormatField.FORMAT_FIELD_X), "");
								listTempPoint.set(pointFieldList.indexOf(FormatField.FORMAT_FIELD_Y), "");
								listTempPoint.set(pointFieldList.indexOf(FormatField.FORMAT_FIELD_Z), "");
							}

							// 写入扩展点测量数据
							// //
							// 测量时间
							String strTime = extraSurveyData.getDateTime().toString();
							int nTimeOffset = 0;

							//ISO 8601格式的时间字符串
							if (formatItem.separator == FormatSeparator.TYPE_2)
							{
								strTime = strTime.replace(" ", "T");
							}
							else if (bAddTimeZone)
							{
								// The offset is taken from the sub-point's own record and is
								// reused for its corrected time and second time below.
								nTimeOffset = extraSurveyData.getTimeOffset() / 1000 / 60;
								strTime += TextUtil.format2(" GMT%s%02d:%02d", (nTimeOffset < 0) ? "-" : "+", Math.abs(nTimeOffset) / 60, Math.abs(nTimeOffset) % 60);
							}
							listTempPoint.set(pointFieldList.indexOf(FormatField.FORMAT_FIELD_UTC_TIME), strTime);
							listTempPoint.set(pointFieldList.indexOf(FormatField.FORMAT_FIELD_SOLUTION_STATE), extraSurveyData.getSolutionDescription());

							listTempPoint.set(pointFieldList.indexOf(FormatField.FORMAT_FIELD_DIFF_DELAY), TextUtil.formatDoubleAuto(Math.ceil(extraSurveyData.getAgeOfDiff()), true));

							listTempPoint.set(pointFieldList.indexOf(FormatField.FORMAT_FIELD_DIFF_DELAY_WORST), TextUtil.formatDoubleAuto(extraSurveyData.getAntennaHeight(), true));
							listTempPoint.set(pointFieldList.indexOf(FormatField.FORMAT_FIELD_DIFF_DELAY_BEST), TextUtil.formatDoubleAuto(extraSurveyData.getAntennaHeightOffset(), true));
							listTempPoint.set(pointFieldList.indexOf(FormatField.FORMAT_FIELD_SOLUTION_NUM), String.valueOf(extraSurveyData.getGgaSatInView()));
							listTempPoint.set(pointFieldList.indexOf(FormatField.FORMAT_FIELD_TRACKED_SATE_NUM), String.valueOf(extraSurveyData.getGgaSatInLock()));
							listTempPoint.set(pointFieldList.indexOf(FormatField.FORMAT_FIELD_ELEV_MASK), String.valueOf(extraSurveyData.getMinSatellites()));
							listTempPoint.set(pointFieldList.indexOf(FormatField.FORMAT_FIELD_MOUNT_POINT), String.valueOf(extraSurveyData.getSiteName()));

							//同步平滑
							listTempPoint.set(pointFieldList.indexOf(FormatField.FORMAT_FIELD_RECORD_MODE), PointType.POINT_TYPE_SURVEY_SMOOTH.getLabel());

							listTempPoint.set(pointFieldList.indexOf(FormatField.FORMAT_FIELD_EPOCH_COUNT), String.valueOf(extraSurveyData.getScaleFactor()));

							strTime = extraSurveyData.getCorrectedDateTime().toString();
							if (formatItem.separator == FormatSeparator.TYPE_2)
							{
								strTime = strTime.replace(" ", "T");
							}
							else if (bAddTimeZone)
							{
								strTime += TextUtil.format2(" GMT%s%02d:%02d", (nTimeOffset < 0) ? "-" : "+", Math.abs(nTimeOffset) / 60, Math.abs(nTimeOffset) % 60);
							}
							listTempPoint.set(pointFieldList.indexOf(FormatField.FORMAT_FIELD_START_TIME), strTime);
                            
							strTime = extraSurveyData.getEndDateTime().toString();
							if (formatItem.separator == FormatSeparator.TYPE_2)
							{
								strTime = strTime.replace(" ", "T");
							}
							else if (bAddTimeZone)
							{
								strTime += TextUtil.format2(" GMT%s%02d:%02d", (nTimeOffset < 0) ? "-" : "+", Math.abs(nTimeOffset) / 60, Math.abs(nTimeOffset) % 60);
							}
							listTempPoint.set(pointFieldList.indexOf(FormatField.FORMAT_FIELD_END_TIME), strTime);

							listTempPoint.set(pointFieldList.indexOf(FormatField.FORMAT_FIELD_RMS), TextUtil.formatDouble(outputHeightUnit.fromMeters(Math.sqrt(Math.pow(extraSurveyData.getHrms(), 2) + Math.pow(extraSurveyData.getVrms(), 2)))));
							listTempPoint.set(pointFieldList.indexOf(FormatField.FORMAT_FIELD_HRMS), TextUtil.formatDouble(outputHeightUnit.fromMeters(extraSurveyData.getHrms())));
							listTempPoint.set(pointFieldList.indexOf(FormatField.FORMAT_FIELD_VRMS), TextUtil.formatDouble(outputHeightUnit.fromMeters(extraSurveyData.getVrms())));
							listTempPoint.set(pointFieldList.indexOf(FormatField.FORMAT_FIELD_NRMS), TextUtil.formatDouble(outputHeightUnit.fromMeters(extraSurveyData.getNrms())));									
							listTempPoint.set(pointFieldList.indexOf(FormatField.FORMAT_FIELD_ERMS), TextUtil.formatDouble(outputHeightUnit.fromMeters(extraSurveyData.getErms())));									

							listTempPoint.set(pointFieldList.indexOf(FormatField.FORMAT_FIELD_PDOP), TextUtil.formatDouble(extraSurveyData.getPdop()));
							listTempPoint.set(pointFieldList.indexOf(FormatField.FORMAT_FIELD_HDOP), TextUtil.formatDouble(extraSurveyData.getHdop()));
							listTempPoint.set(pointFieldList.indexOf(FormatField.FORMAT_FIELD_VDOP), TextUtil.formatDouble(extraSurveyData.getVdop()));

							listTempPoint.set(pointFieldList.indexOf(FormatField.FORMAT_FIELD_SPEED), TextUtil.formatDouble(outputHeightUnit.fromMeters(extraSurveyData.getVelocity() * 3.6)));								
							listTempPoint.set(pointFieldList.indexOf(FormatField.FORMAT_FIELD_HEADING), nehAngleFormat.formatWithMode(extraSurveyData.getAzimuth()));

							if (bAntennaTypeField)
							{
								//天线类型
								listTempPoint.set(pointFieldList.indexOf(FormatField.FORMAT_FIELD_ANTENNA_TYPE), extraSurveyData.getCoordSystem().pointName);
							}
							else
							{
								listTempPoint.set(pointFieldList.indexOf(FormatField.FORMAT_FIELD_ANTENNA_TYPE), "");
							}
							listTempPoint.set(pointFieldList.indexOf(FormatField.FORMAT_FIELD_ANTENNA_MEASURE_TYPE), extraSurveyData.getProjectionType().getLabel());

							listTempPoint.set(pointFieldList.indexOf(FormatField.FORMAT_FIELD_ANTENNA_MEASURE_HEIGHT), TextUtil.formatDouble(outputHeightUnit.fromMeters(extraSurveyData.getGeoidHeight())));
							listTempPoint.set(pointFieldList.indexOf(FormatField.FORMAT_FIELD_ANTENNA_HEIGHT), TextUtil.formatDouble(outputHeightUnit.fromMeters(extraSurveyData.getPhaseHeight())));
							listTempPoint.set(pointFieldList.indexOf(FormatField.FORMAT_FIELD_INSTRUMENT_SERIAL), extraSurveyData.getGeoidModelName());

							//流动站基站信息
							tagGnssRefStationItem refStationItem = extraSurveyData.getRefStation();
							if (refStationItem != null)
							{
								listTempPoint.set(pointFieldList.indexOf(FormatField.FORMAT_FIELD_REF_ID), String.valueOf(refStationItem.getBaseId()));
								listTempPoint.set(pointFieldList.indexOf(FormatField.FORMAT_FIELD_REF_LATITUDE), outputCoordAngleFormat.formatDirected(refStationItem.getLatitude(), AngleFormat.AXIS_NORTH_SOUTH));
								listTempPoint.set(pointFieldList.indexOf(FormatField.FORMAT_FIELD_REF_LONGITUDE), outputCoordAngleFormat.formatDirected(refStationItem.getLongitude(), AngleFormat.AXIS_EAST_WEST));
								listTempPoint.set(pointFieldList.indexOf(FormatField.FORMAT_FIELD_REF_ALTITUDE), TextUtil.formatDoubleAuto(outputHeightUnit.fromMeters(refStationItem.getAltitude()), false));
								listTempPoint.set(pointFieldList.indexOf(FormatField.FORMAT_FIELD_REF_DISTANCE), TextUtil.formatDouble(outputHeightUnit.fromMeters(extraSurveyData.getRefStationDistance())));
							}
							else
							{
								listTempPoint.set(pointFieldList.indexOf(FormatField.FORMAT_FIELD_REF_ID), "");
								listTempPoint.set(pointFieldList.indexOf(FormatField.FORMAT_FIELD_REF_LATITUDE), "");
								listTempPoint.set(pointFieldList.indexOf(FormatField.FORMAT_FIELD_REF_LONGITUDE), "");
								listTempPoint.set(pointFieldList.indexOf(FormatField.FORMAT_FIELD_REF_ALTITUDE), "");
								listTempPoint.set(pointFieldList.indexOf(FormatField.FORMAT_FIELD_REF_DISTANCE), "");
							}

							//移动站坐标
							{
								listTempPoint.set(pointFieldList.indexOf(FormatField.FORMAT_FIELD_ORG_LATITUDE), outputCoordAngleFormat.formatDirected(extraSurveyData.getLatitude(), AngleFormat.AXIS_NORTH_SOUTH));
								listTempPoint.set(pointFieldList.indexOf(FormatField.FORMAT_FIELD_ORG_LONGITUDE), outputCoordAngleFormat.formatDirected(extraSurveyData.getLongitude(), AngleFormat.AXIS_EAST_WEST));
								listTempPoint.set(pointFieldList.indexOf(FormatField.FORMAT_FIELD_ORG_ALTITUDE), TextUtil.formatDoubleAuto(outputHeightUnit.fromMeters(extraSurveyData.getAltitude()), false));
								listTempPoint.set(pointFieldList.indexOf(FormatField.FORMAT_FIELD_UNDULATION_HEIGHT), TextUtil.formatDoubleAuto(outputHeightUnit.fromMeters(extraSurveyData.getUndulation()), false));
							}

							BaseCorrectData baseCorrectData = extraSurveyData.getAntenna();
							if (baseCorrectData != null)
							{
								tagNEhCoord nehBaseCoord = baseCorrectData.knownCoord;
								listTempPoint.set(pointFieldList.indexOf(FormatField.FORMAT_FIELD_BASE_CORRECTION_NORTH), TextUtil.formatDoubleAuto(outputHeightUnit.fromMeters(nehBaseCoord.getNorth()), false));
								listTempPoint.set(pointFieldList.indexOf(FormatField.FORMAT_FIELD_BASE_CORRECTION_EAST), TextUtil.formatDoubleAuto(outputHeightUnit.fromMeters(nehBaseCoord.getEast()), false));
								listTempPoint.set(pointFieldList.indexOf(FormatField.FORMAT_FIELD_BASE_CORRECTION_HEIGHT), TextUtil.formatDoubleAuto(outputHeightUnit.fromMeters(nehBaseCoord.getHeight()), false));
							}
							else
							{
								listTempPoint.set(pointFieldList.indexOf(FormatField.FORMAT_FIELD_BASE_CORRECTION_NORTH), "");
								listTempPoint.set(pointFieldList.indexOf(FormatField.FORMAT_FIELD_BASE_CORRECTION_EAST), "");
								listTempPoint.set(pointFieldList.indexOf(FormatField.FORMAT_FIELD_BASE_CORRECTION_HEIGHT), "");
							}

							switch (extraSurveyData.getSensorType())
							{
								case TYPE_SENSOR_TILT_ICEGPS:
								case TYPE_SENSOR_TILT_COMVAV:
								case TYPE_SENSOR_UNICORE:
								case TYPE_SENSOR_TILT_TERSUS:
								case TYPE_SENSOR_TILT_EMILID:
								case TYPE_SENSOR_TILT:
								case TYPE_SENSOR_INCLINE:
								{
									listTempPoint.set(pointFieldList.indexOf(FormatField.FORMAT_FIELD_SENSOR_CORRECTION_TYPE), AppHelper.getStringById(R.string.string_use));
								}
								break;
								default:
								{
									listTempPoint.set(pointFieldList.indexOf(FormatField.FORMAT_FIELD_SENSOR_CORRECTION_TYPE), AppHelper.getStringById(R.string.string_not_use));
								}
								break;
							}
							listTempPoint.set(pointFieldList.indexOf(FormatField.FORMAT_FIELD_SENSOR_PITCH), TextUtil.formatDouble(extraSurveyData.getSensorPitch(), 8));
							listTempPoint.set(pointFieldList.indexOf(FormatField.FORMAT_FIELD_SENSOR_ROLL), TextUtil.formatDouble(extraSurveyData.getSensorRoll(), 8));
							listTempPoint.set(pointFieldList.indexOf(FormatField.FORMAT_FIELD_SENSOR_YAW), TextUtil.formatDouble(extraSurveyData.getSensorAzimuth(), 8));

							// 由传感器姿态计算倾斜角和倾斜方向
							double	dPitchInRad = (extraSurveyData.getSensorPitch() * Math.PI ) / 180;
							double	dRollInRad = (extraSurveyData.getSensorRoll() * Math.PI ) / 180;
							double	dAzimuthInRad = (extraSurveyData.getSensorAzimuth() * Math.PI ) / 180;

							double dX = Math.sin(dAzimuthInRad) * Math.sin(dRollInRad) + Math.cos(dAzimuthInRad) * Math.sin(dPitchInRad) * Math.cos(dRollInRad);
							double dY = -Math.cos(dAzimuthInRad) * Math.sin(dRollInRad) + Math.sin(dAzimuthInRad) * Math.sin(dPitchInRad) * Math.cos(dRollInRad);
							double dZ = Math.cos(dPitchInRad) * Math.cos(dRollInRad);
							double dRoateY = 0.0;
							if (Math.abs(dX) > 1e-15)
							{
								dRoateY = 180.0 * Math.atan2(dY, dX) / Math.PI - 180.0;
							}
							double dRoateX = 180.0 * Math.acos(dZ) / Math.PI;

							if (dRoateY > 360.0)
							{
								dRoateY = dRoateY - 360.0;
							}
							else if (dRoateY < 0.0)
							{
								dRoateY =dRoateY + 360.0;
							}

							listTempPoint.set(pointFieldList.indexOf(FormatField.FORMAT_FIELD_INCLINED_ANGLE), nehAngleFormat.formatWithMode(dRoateX));
							listTempPoint.set(pointFieldList.indexOf(FormatField.FORMAT_FIELD_PROJECTED_ANGLE), nehAngleFormat.formatWithMode(dRoateY));

							// 写入输出域

							strPointLine.setLength(0);

							for (int r = 0; r < fieldIndexList.size(); r++)
							{
								int nFieldIndex = fieldIndexList.get(r);
			
								if (r != 0)
								{
									strPointLine.append(formatItem.separator.getSymbol());
								}
			
								if (nFieldIndex >= 0 && nFieldIndex < listTempPoint.size())
								{
									strPointLine.append(listTempPoint.get(nFieldIndex));
								}
							}

							// Extra rows get strParameter appended directly, with no ITRF
							// separator in front of it.
							String strExtraPoint = strPointLine.toString();
							strExtraPoint += strParameter;
							strExtraPoint += "\r\n";

							if (!charsetName.equals("GB18030") && !charsetName.equals("UTF-8") && !charsetName.equals("UNICODE"))
							{
								strExtraPoint = strExtraPoint.replace("°", "d");
								strExtraPoint = strExtraPoint.replace("′", "m");
								strExtraPoint = strExtraPoint.replace("″", "s");
							}
							
							textFileAccess.writeStringWithCharset(strExtraPoint, charsetName);
						}
					}
				}

				textFileAccess.closeStreams();
				// A cancelled export closes and then deletes the partial file. Delete failures are
				// ignored, and the method returns false.
				if (cancelled)
				{
					try
					{
						textFileAccess.deleteFile();
					}
					catch (Exception e)
					{
						
					}
				}
	    	}
	    	else
	    	{
	    		return false;
	    	}
			return !cancelled;
    	}
		
		return false;
	}

	/**
	 * Exports the project's points to a file in the format chosen by a format code, using the recorded
	 * point ids held in recordIds.
	 */

    /*
     * 按格式代码导出工程文件
     */
    @Override
    public boolean checkValue(int code, String fileName)
    {
        // Read the text encoding once so every text-based exporter in this call uses the same one.
        String encoding = SystemConfig.getInstance().getEffectiveTextEncoding();
        
        //录入点不在勾选状态
        if (this.recordIds.size() <= 0 &&
                code != FormatType.FormatType_Transect_REPORT_CSV.getCode())
        {
            this.recordIds = this.getProjectData().getAllPointIds();
        }

        boolean bResult = false;
        
        // Cleared at the start and set again after the switch, even when an exporter throws,
        // because the catch does not rethrow.
        cancelled       = false;

        try
        {
            FormatType format = FormatType.fromCode(code);
            
            switch (format)
            {
            // These two codes write nothing, so the call returns false.
            case FormatType_CAD:
            case FormatType_DWG:
                break;

            case FormatType_CASS_NCN:
                bResult = exportPointList(recordIds, fileName, encoding);
                break;
                
            case FormatType_KML:
                bResult = exportToTextFile(recordIds, fileName);
                break;
                
            case FormatType_KMZ:
                bResult = exportKmz(recordIds, fileName);
                break;
            case FormatType_GPX:
                bResult = this.exportToGnssFile(recordIds, fileName);
                break;
            case FormatType_LSS:
                bResult = exportLssFile(recordIds, fileName, encoding);
                break;
            case FormatType_PXY:
                bResult = exportXyzFile(recordIds, fileName, encoding);
                break;
            case FormatType_GERMANY_BW:
                bResult = exportXyzList(recordIds, fileName, encoding);
                break;

            case FormatType_BENTLEY_MICROSTATION:
                bResult = exportDxf(recordIds, fileName, encoding);
                break;
            
            case FormatType_CST:
                bResult = exportObservationReport(recordIds, fileName);
                break;
                
            case FormatType_CRD:
                bResult = exportCrdBinary(recordIds, fileName);
                break;

            case FormatType_Transect_REPORT_CSV:
                bResult = exportSurveyPoints(recordIds, fileName, encoding);
                break;
            
            case FormatType_CONTROL_REPORT_CSV:
                bResult = exportCsv(recordIds, fileName, encoding);
                break;
            case FormatType_GNSS_REPORT_PDF:
                break;
            case FormatType_CONTROL_REPORT_XLS:
                bResult = exportControlReportXls(recordIds, fileName, encoding);
                break;
                
            case FormatType_GNSS_REPORT_XLS:
                bResult = exportGnssReport(recordIds, fileName, encoding);
                break;

            case FormatType_REPORT_XLS_BRIEF:
                bResult = exportReport(recordIds, fileName, encoding, false);
                break;

            case FormatType_REPORT_XLS_COMPLETE:
                bResult = exportReport(recordIds, fileName, encoding, true);
                break;

            case FormatType_REPORT_XLS:
                bResult = this.exportReportXls(recordIds, fileName, encoding);
                break;

            case FormatType_DOL_HTML_BRIEF:
                bResult = this.exportHtmlReportWithFlag(recordIds, fileName, false);
                break;

            case FormatType_DOL_HTML_COMPLETE:
                bResult = this.exportHtmlReportWithFlag(recordIds, fileName, true);
                break;

            case FormatType_DOL_HTML:
                bResult = this.exportHtmlReport(recordIds, fileName);
                break;
            case FormatType_AGKK_BG_HTML:
                // The report title is a fixed string passed through as given.
                bResult = this.exportHtmlReportWithTitle(recordIds, fileName, true, "Подробна информация от ГНСС измервания за нуждите на АГКК");
                break;
                
            case FormatType_SURPAD_PD:
                bResult = this.exportSurpadPd(recordIds, fileName);
                break;

            case FormatType_SDR:
                bResult = this.exportSdr33File(recordIds, fileName);
                break;
                
            case FormatType_POINT_PS_PHOTO:
                bResult = this.exportPhotos(recordIds, fileName);
                break;
            case FormatType_PREVIEW_MAP:
                bResult = this.exportMapImage(fileName);
                break;

            case FormatType_JXL:
                bResult = writeJobFile(recordIds, fileName);
                break;
                
            case FormatType_SHP_BLH:
                bResult = this.exportShapefile(recordIds, fileName, encoding, false);
                break;
            case FormatType_SHP_NEh:
                bResult = this.exportShapefile(recordIds, fileName, encoding, true);
                break;
                
            case FormatType_STAKE_REPORT_XLS:
                bResult = writeReport(recordIds, fileName, encoding);
                break;            
            // Any code not listed above goes to the generic point exporter with the item found for
            // that code.
            default:
                bResult = exportPoints(recordIds, fileName, findItem(code), encoding);
                break;
            }
        }
        catch (Exception ex1)
        {
            Log.d("debugd", "exportFile: " + ex1.toString());
            DebugFileManager.writeLog(TextUtil.formatDate("yyyyMMdd", new Date(System.currentTimeMillis())) +"_error.log", ex1.toString());
        }

        cancelled = true;

        return bResult;
    }

	/**
	 * Builds the field-list HTML report, a page of small floated tables written straight to a file as
	 * each part is finished.
	 */

    // Writes an HTML report of the project, the coordinate system, the stakeout results
    // and the surveyed points of the given list to the given file.
    public boolean exportHtmlReport(ArrayList<Long> list, String fileName) {
        // Returns true only when the whole report was written and no cancel happened. A blank or
        // all-space name returns false before any file is touched; the path is trimmed, so
        // surrounding spaces never reach the file system.
        String filePath = fileName.trim();  // get file path
        if (filePath.isEmpty()) {
            return false;
        }

        try {
            // Progress goes from 1 to 50 while points are grouped by type, then from 51 to 100
            // while stakeout rows are written. A count is posted only when the whole-number value
            // changes.
            int progressValue = 0;  // init progress value
            File file = new File(filePath);  // new file object
            if (false == file.exists()) {
                file.createNewFile();  // create file if not exists
            }

            FileOutputStream outStream = new FileOutputStream(filePath);  // get output stream

            // The report is built one part at a time in this string and flushed after each part.
            // The buffer is reset or reassigned after each write, so no part is written twice. The
            // parts follow a fixed order: head, project info, coordinate system, stakeout list,
            // survey points, closing tags.
            String htmlReportString = "";
            htmlReportString += "<head>\r\n";
            htmlReportString += "<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" />\r\n";
            htmlReportString += "<title>" + AppHelper.getStringById(R.string.string_gps_report) + "</title>\r\n";
            htmlReportString += "</head>\r\n";
            htmlReportString += "<style type=\"text/css\">.source_1{font-family: \"times\";font-size: 18px;font-weight: bold;}.td_2{font-family:\"arial\";font-size: 12px;position: static;width: 200px;}table.gridtable {font-family: verdana,arial,sans-serif;margin-bottom:20px;margin-right:20px;font-size:14px;color:#333333;border-width: 1px;border-color: #0F94D8;border-collapse: collapse;float:left;}table.gridtable th {border-width: 1px;padding: 8px;border-style: solid;border-color: #0F94D8;background-color: #2FB4F8;color:#ffffff;}table.gridtable td {border-width: 1px;padding: 8px;border-style: solid;border-color: #0F94D8;background-color: #96D6F8;}.div_clear{clear:both;}.hr_line{clear:both;}.noContent{margin-bottom:20px;}.td_left{text-align:left;width:200px;}.td_center{text-align:center;}\r\n";
            htmlReportString += "</style>\r\n";
            htmlReportString += "\r\n";
            outStream.write(htmlReportString.getBytes());  // write report head

            htmlReportString = "";
            htmlReportString += "<body>\r\n";
            htmlReportString +=
                    "<center><h1>" + AppHelper.getStringById(R.string.label_format_export_name_dol_csv) + "</h1></center>\r\n";

            // Three formatters are used from here on. coordSystem formats the projection origin
            // and parallels. unitAngle formats grid angle, azimuth, rotation, the point latitudes
            // and longitudes, and the sensor angles. unitHeight converts every length, including
            // north, east, offsets and distances, not only heights.
            AngleFormat coordSystem = getOutputCoordSystem();
            final AngleFormat unitAngle = getCoordSystem();
            UnitType unitHeight = getHeightDatum();

            htmlReportString += "<hr class=\"hr_line\" color=#0F94D8>\r\n";
            htmlReportString += "<font class=\"source_1\">" + AppHelper.getStringById(R.string.label_info) + "</font>\r\n";
            htmlReportString += "<hr class=\"hr_line\" color=#0F94D8>\r\n";

            // Rows alternate between the td_left class and a white inline background. Keep that
            // pattern when adding rows so the striping stays regular.
            htmlReportString += "<table class=\"gridtable\">\r\n";
            htmlReportString += "<tr>\r\n";
            htmlReportString += "<th class=\"td_left\">" + AppHelper.getStringById(R.string.label_project_name) + "</th>\r\n";
            htmlReportString += "<td class=\"td_left\">" + ProjectManager.getInstance().getOpenProjectName() + "</td>\r\n";
            htmlReportString += "</tr>\r\n";
            htmlReportString += "<tr>\r\n";
            htmlReportString += "<th class=\"td_left\">" + AppHelper.getStringById(R.string.label_operator) + "</th>\r\n";
            htmlReportString += "<td style='background-color:white;'>" + ProjectManager.getInstance().getOperator() + "</td>\r\n";
            htmlReportString += "</tr>\r\n";
            htmlReportString += "<tr>\r\n";
            htmlReportString += "<th class=\"td_left\">" + AppHelper.getStringById(R.string.label_report_time) + "</th>\r\n";
            // The report time is the device time at export, in yyyy-MM-dd HH:mm:ss form.
            htmlReportString += "<td class=\"td_left\">"
                    + TextUtil.formatDate("yyyy-MM-dd HH:mm:ss", Calendar.getInstance().getTime()) + "</td>\r\n";
            htmlReportString += "</tr>\r\n";
            htmlReportString += "<tr>\r\n";
            htmlReportString += "<th class=\"td_left\">" + AppHelper.getStringById(R.string.string_project_remark) + "</th>\r\n";
            htmlReportString += "<td style='background-color:white;'>" + ProjectManager.getInstance().getRemark() + "</td>\r\n";
            htmlReportString += "</tr>\r\n";
            htmlReportString += "</table>\r\n";
            htmlReportString += "<div class=\"div_clear\"></div>\r\n";

            outStream.write(htmlReportString.getBytes());  // write to file

            // Stays empty when there is no coordinate system parameter. Every point table prints
            // this value, so those rows are then blank.
            String strCoordSystem = "";

            tagCoordinateSystemParameter sCoordSystemParam = CoordSystemManager2.getInstance().getCoordinateSystemParameter();
            // Without a coordinate system parameter the whole section is left out, and the report
            // goes straight to the stakeout list.
            if (null != sCoordSystemParam) {
                htmlReportString = "";
                String strSectionCoordSys =
                        AppHelper.getStringById(R.string.title_coordinate_system_parameter);
                htmlReportString +=
                        "<hr class=\"hr_line\" color=#0F94D8>\r\n<font class=\"source_1\">" + strSectionCoordSys + "</font>\r\n";
                htmlReportString += "<hr class=\"hr_line\" color=#0F94D8>\r\n";

                strCoordSystem = sCoordSystemParam.getName();

                tagEllipsoidParameter ellipsoidParam = sCoordSystemParam.getEllipsoidParameter();

                htmlReportString += "<table class=\"gridtable\">\r\n";
                htmlReportString += "<tr>\r\n"
                        + "<th class=\"td_left\">" + AppHelper.getStringById(R.string.string_coordinate_system_name) + "</th>\r\n";
                htmlReportString += "<td class=\"td_left\">" + sCoordSystemParam.getName() + "</td>\r\n"
                        + "</tr>\r\n";
                htmlReportString += "<tr>\r\n"
                        + "<th class=\"td_left\">" + AppHelper.getStringById(R.string.string_ellipsoid_name) + "</th>\r\n";
                htmlReportString += "<td style='background-color:white;'>" + ellipsoidParam.getName() + "</td>\r\n"
                        + "</tr>\r\n";
                htmlReportString += "<tr>\r\n"
                        + "<th class=\"td_left\">" + TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_ellipsoid_axis), unitHeight.getSuffix())
                        + "</th>\r\n";
                // The semi-major axis is a length, so it is converted to the height unit and shown
                // with 6 decimals. The inverse flattening below has no unit and gets 12 decimals.
                htmlReportString += "<td class=\"td_left\">"
                        + TextUtil.formatFixed(unitHeight.fromMeters(ellipsoidParam.getSemiMajorAxis()), 6, true) + "</td>\r\n"
                        + "</tr>\r\n";
                htmlReportString += "<tr>\r\n"
                        + "<th class=\"td_left\">" + AppHelper.getStringById(R.string.string_ellipsoid_1_f) + "</th>\r\n";
                htmlReportString += "<td style='background-color:white;'>" + TextUtil.formatFixed(ellipsoidParam.getInverseFlattening(), 12, true)
                        + "</td>\r\n"
                        + "</tr>\r\n";

                tagProjectParameter prjParam = sCoordSystemParam.getProjectParameter();
                // These strings are built once, before the switch, for every projection type. Each
                // case picks only the ones it lists, so some go unused; strAngle1, for example, is
                // read only by PRJ_OMERC.
                String strProjectionLongitude = coordSystem.formatSigned(prjParam.getCentralMeridian(), AngleFormat.AXIS_EAST_WEST, 6, true);
                String strProjectionLatitude = coordSystem.formatSigned(prjParam.getOriginLatitude(), AngleFormat.AXIS_NORTH_SOUTH, 6, true);
                String strProjectionParallel = coordSystem.formatSigned(prjParam.getStandardParallel1(), AngleFormat.AXIS_NORTH_SOUTH, 6, true);
                String strProjectionParallel2 = coordSystem.formatSigned(prjParam.getStandardParallel2(), AngleFormat.AXIS_NORTH_SOUTH, 6, true);

                String strAngle1 = unitAngle.formatSigned(prjParam.getGridAngle(), AngleFormat.MODE_DEFAULT, 6, true);
                String strAngle2 = unitAngle.formatSigned(prjParam.getAzimuth(), AngleFormat.MODE_DEFAULT, 6, true);

                // listName and listValue are parallel lists and must always grow together. The
                // table loop below reads both at the same index.
                ArrayList<String> listName = new ArrayList<String>();
                ArrayList<String> listValue = new ArrayList<String>();

                listName.add(AppHelper.getStringById(R.string.string_projection_type));
                listValue.add(CoordSystemLabels.getProjectTypeName(prjParam.getProjectType()));

                // Each projection type lists only the parameters it has. The default branch gives
                // the same list as the transverse Mercator and Gauss cases.
                switch (prjParam.getProjectType()) {
                case PRJ_TRANSVERSE_MERCATOR_SOUTH:
                case PRJ_TRANSVERSE_MERCATOR:
                case ProjectType_Gauss_3:
                case ProjectType_Gauss_6:
                    listName.add(AppHelper.getStringById(R.string.string_projection_central_meridian));
                    listValue.add(strProjectionLongitude);
                    listName.add(TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_projection_false_northing), unitHeight.getSuffix()));
                    listValue.add(TextUtil.formatDouble(unitHeight.fromMeters(prjParam.getFalseNorthing())));
                    listName.add(TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_projection_false_easting), unitHeight.getSuffix()));
                    listValue.add(TextUtil.formatDouble(unitHeight.fromMeters(prjParam.getFalseEasting())));
                    listName.add(AppHelper.getStringById(R.string.string_projection_scale));
                    listValue.add(TextUtil.formatDouble(prjParam.getScale(), 10));
                    listName.add(AppHelper.getStringById(R.string.string_projection_projection_height));
                    listValue.add(TextUtil.formatDouble(prjParam.getProjectionHeight(), 4));
                    listName.add(AppHelper.getStringById(R.string.string_projection_reference_latitude));
                    listValue.add(strProjectionLatitude);
                    break;

                // For these two types only the projection type row is shown.
                case ProjectType_Romania_30:
                case ProjectType_Romania_70:
                    break;

                case PRJ_STEREA:
                case PRJ_STERE:
                case PRJ_LAMBERT_CONFORMAL_CONIC_1SP:
                    listName.add(AppHelper.getStringById(R.string.string_projection_central_meridian));
                    listValue.add(strProjectionLongitude);
                    listName.add(TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_projection_false_northing), unitHeight.getSuffix()));
                    listValue.add(TextUtil.formatDouble(unitHeight.fromMeters(prjParam.getFalseNorthing())));
                    listName.add(TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_projection_false_easting), unitHeight.getSuffix()));
                    listValue.add(TextUtil.formatDouble(unitHeight.fromMeters(prjParam.getFalseEasting())));
                    listName.add(AppHelper.getStringById(R.string.string_projection_scale));
                    listValue.add(TextUtil.formatDouble(prjParam.getScale(), 10));
                    listName.add(AppHelper.getStringById(R.string.string_projection_reference_latitude));
                    listValue.add(strProjectionLatitude);
                    break;

                case PRJ_LAMBERT_CONFORMAL_CONIC_2SP:
                    listName.add(TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_projection_false_northing), unitHeight.getSuffix()));
                    listValue.add(TextUtil.formatDouble(unitHeight.fromMeters(prjParam.getFalseNorthing())));
                    listName.add(TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_projection_false_easting), unitHeight.getSuffix()));
                    listValue.add(TextUtil.formatDouble(unitHeight.fromMeters(prjParam.getFalseEasting())));
                    listName.add(AppHelper.getStringById(R.string.string_projection_reference_longitude));
                    listValue.add(strProjectionLongitude);
                    listName.add(AppHelper.getStringById(R.string.string_projection_reference_latitude));
                    listValue.add(strProjectionLatitude);
                    listName.add(AppHelper.getStringById(R.string.string_projection_parallel1));
                    listValue.add(strProjectionParallel);
                    listName.add(AppHelper.getStringById(R.string.string_projection_parallel2));
                    listValue.add(strProjectionParallel2);
                    break;

                case PRJ_KROVAK:
                    listName.add(AppHelper.getStringById(R.string.string_projection_central_meridian));
                    listValue.add(strProjectionLongitude);
                    listName.add(TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_projection_false_northing), unitHeight.getSuffix()));
                    listValue.add(TextUtil.formatDouble(unitHeight.fromMeters(prjParam.getFalseNorthing())));
                    listName.add(TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_projection_false_easting), unitHeight.getSuffix()));
                    listValue.add(TextUtil.formatDouble(unitHeight.fromMeters(prjParam.getFalseEasting())));
                    listName.add(AppHelper.getStringById(R.string.string_projection_scale));
                    listValue.add(TextUtil.formatDouble(prjParam.getScale(), 10));
                    listName.add(AppHelper.getStringById(R.string.string_projection_reference_longitude));
                    listValue.add(strProjectionLongitude);
                    listName.add(AppHelper.getStringById(R.string.string_projection_reference_latitude));
                    listValue.add(strProjectionLatitude);
                    listName.add(AppHelper.getStringById(R.string.string_projection_parallel));
                    listValue.add(strProjectionParallel);
                    listName.add(AppHelper.getStringById(R.string.string_projection_azimuth));
                    listValue.add(strAngle2);
                    break;

                // For UTM only the central meridian and false northing are listed. There is no
                // false easting or scale row.
                case PRJ_UTM:
                    listName.add(AppHelper.getStringById(R.string.string_projection_central_meridian));
                    listValue.add(strProjectionLongitude);
                    listName.add(TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_projection_false_northing), unitHeight.getSuffix()));
                    listValue.add(TextUtil.formatDouble(unitHeight.fromMeters(prjParam.getFalseNorthing())));
                    break;

                case PRJ_CASSINI:
                    listName.add(AppHelper.getStringById(R.string.string_projection_central_meridian));
                    listValue.add(strProjectionLongitude);
                    listName.add(TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_projection_false_northing), unitHeight.getSuffix()));
                    listValue.add(TextUtil.formatDouble(unitHeight.fromMeters(prjParam.getFalseNorthing())));
                    listName.add(TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_projection_false_easting), unitHeight.getSuffix()));
                    listValue.add(TextUtil.formatDouble(unitHeight.fromMeters(prjParam.getFalseEasting())));
                    listName.add(AppHelper.getStringById(R.string.string_projection_projection_height));
                    listValue.add(TextUtil.formatDouble(prjParam.getProjectionHeight(), 4));
                    listName.add(AppHelper.getStringById(R.string.string_projection_reference_latitude));
                    listValue.add(strProjectionLatitude);
                    break;

                case PRJ_SOMERC:
                    listName.add(TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_projection_false_northing), unitHeight.getSuffix()));
                    listValue.add(TextUtil.formatDouble(unitHeight.fromMeters(prjParam.getFalseNorthing())));
                    listName.add(TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_projection_false_easting), unitHeight.getSuffix()));
                    listValue.add(TextUtil.formatDouble(unitHeight.fromMeters(prjParam.getFalseEasting())));
                    listName.add(AppHelper.getStringById(R.string.string_projection_scale));
                    listValue.add(TextUtil.formatDouble(prjParam.getScale(), 10));
                    listName.add(AppHelper.getStringById(R.string.string_projection_reference_longitude));
                    listValue.add(strProjectionLongitude);
                    listName.add(AppHelper.getStringById(R.string.string_projection_reference_latitude));
                    listValue.add(strProjectionLatitude);
                    break;

                case PRJ_OMERC:
                    listName.add(TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_projection_false_northing), unitHeight.getSuffix()));
                    listValue.add(TextUtil.formatDouble(unitHeight.fromMeters(prjParam.getFalseNorthing())));
                    listName.add(TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_projection_false_easting), unitHeight.getSuffix()));
                    listValue.add(TextUtil.formatDouble(unitHeight.fromMeters(prjParam.getFalseEasting())));
                    listName.add(AppHelper.getStringById(R.string.string_projection_scale));
                    listValue.add(TextUtil.formatDouble(prjParam.getScale(), 10));
                    listName.add(AppHelper.getStringById(R.string.string_projection_reference_longitude));
                    listValue.add(strProjectionLongitude);
                    listName.add(AppHelper.getStringById(R.string.string_projection_reference_latitude));
                    listValue.add(strProjectionLatitude);
                    listName.add(AppHelper.getStringById(R.string.string_projection_grid_angle));
                    listValue.add(strAngle1);
                    listName.add(AppHelper.getStringById(R.string.string_projection_azimuth));
                    listValue.add(strAngle2);
                    break;

                default:
                    listName.add(AppHelper.getStringById(R.string.string_projection_central_meridian));
                    listValue.add(strProjectionLongitude);
                    listName.add(TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_projection_false_northing), unitHeight.getSuffix()));
                    listValue.add(TextUtil.formatDouble(unitHeight.fromMeters(prjParam.getFalseNorthing())));
                    listName.add(TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_projection_false_easting), unitHeight.getSuffix()));
                    listValue.add(TextUtil.formatDouble(unitHeight.fromMeters(prjParam.getFalseEasting())));
                    listName.add(AppHelper.getStringById(R.string.string_projection_scale));
                    listValue.add(TextUtil.formatDouble(prjParam.getScale(), 10));
                    listName.add(AppHelper.getStringById(R.string.string_projection_projection_height));
                    listValue.add(TextUtil.formatDouble(prjParam.getProjectionHeight(), 4));
                    listName.add(AppHelper.getStringById(R.string.string_projection_reference_latitude));
                    listValue.add(strProjectionLatitude);
                    break;
                }

                tagItrfParameter sItrfParam = sCoordSystemParam.getItrfParameter();
                // ITRF rows appear only when an ITRF type is set. Epoch and velocities are printed
                // as stored, without unit conversion.
                if (sItrfParam.getType() != ItrfType.TYPE_ITRF_NULL) {
                    listName.add(AppHelper.getStringById(R.string.label_itrf_type));
                    listValue.add(CoordSystemLabels.getItrfTypeName(sItrfParam.getType()));

                    listName.add(AppHelper.getStringById(R.string.label_src_ellipsoid_itrf_eph));
                    listValue.add(TextUtil.formatDouble(sItrfParam.getEpoch()));

                    // Velocity rows are added only when the parameter has a velocity. Their labels
                    // say mm, and the values are not passed through unitHeight.
                    if (sItrfParam.isInputVelocity()) {
                        listName.add("Vx(mm)");
                        listValue.add(TextUtil.formatDouble(sItrfParam.getVelocityX()));
                        listName.add("Vy(mm)");
                        listValue.add(TextUtil.formatDouble(sItrfParam.getVelocityY()));
                        listName.add("Vz(mm)");
                        listValue.add(TextUtil.formatDouble(sItrfParam.getVelocityZ()));
                    }
                }

                tagDatumTransformParameter sDatumParam = sCoordSystemParam.getDatumParameter();
                if (sDatumParam.getType() != DatumType.TYPE_DATUM_NULL) {
                    listName.add(AppHelper.getStringById(R.string.string_seven_parameter_mode));
                    listValue.add(CoordSystemLabels.getDatumTypeName(sDatumParam.getType()));

                    listName.add(TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_seven_parameter_dx), unitHeight.getSuffix()));
                    listValue.add(TextUtil.formatFixed(unitHeight.fromMeters(sDatumParam.getDx()), 6, true));
                    listName.add(TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_seven_parameter_dy), unitHeight.getSuffix()));
                    listValue.add(TextUtil.formatFixed(unitHeight.fromMeters(sDatumParam.getDy()), 6, true));
                    listName.add(TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_seven_parameter_dz), unitHeight.getSuffix()));
                    listValue.add(TextUtil.formatFixed(unitHeight.fromMeters(sDatumParam.getDz()), 6, true));

                    // Molodensky shows only the three shifts. The other datum types add three
                    // rotations and a scale.
                    if ((sDatumParam.getType() != DatumType.TYPE_DATUM_MOLODENSKY) && (sDatumParam.getType() != DatumType.TYPE_DATUM_NULL)) {
                        listName.add(AppHelper.getStringById(R.string.string_seven_parameter_rx));
                        // Rotations are shown multiplied by 3600. For example, a stored 0.0001
                        // prints as 0.360000.
                        listValue.add(TextUtil.formatFixed(sDatumParam.getRx() * 3600.0, 6, true));
                        listName.add(AppHelper.getStringById(R.string.string_seven_parameter_ry));
                        listValue.add(TextUtil.formatFixed(sDatumParam.getRy() * 3600.0, 6, true));
                        listName.add(AppHelper.getStringById(R.string.string_seven_parameter_rz));
                        listValue.add(TextUtil.formatFixed(sDatumParam.getRz() * 3600.0, 6, true));

                        listName.add(AppHelper.getStringById(R.string.string_seven_parameter_k));
                        // The scale is shown in millionths. For example, a stored 2.5E-6 prints as
                        // 2.5000000000.
                        listValue.add(TextUtil.formatFixed(sDatumParam.getScale() * 1E06, 10, true));
                    }

                    // Only these two origin-based datum types have X0, Y0 and Z0 rows.
                    if ((sDatumParam.getType() == DatumType.TYPE_DATUM_BURSA_ORIGIN) || (sDatumParam.getType() == DatumType.TYPE_DATUM_HELMERT_ORIGIN)) {
                        listName.add(TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_seven_parameter_x0), unitHeight.getSuffix()));
                        listValue.add(TextUtil.formatFixed(unitHeight.fromMeters(sDatumParam.getX0()), 6, true));
                        listName.add(TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_seven_parameter_y0), unitHeight.getSuffix()));
                        listValue.add(TextUtil.formatFixed(unitHeight.fromMeters(sDatumParam.getY0()), 6, true));
                        listName.add(TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_seven_parameter_z0), unitHeight.getSuffix()));
                        listValue.add(TextUtil.formatFixed(unitHeight.fromMeters(sDatumParam.getZ0()), 6, true));
                    }

                }

                tagHorizontalTransformParameter sHorizontalParam = sCoordSystemParam.getHorizontalParameter();
                if (sHorizontalParam.getType() != HorizontalTransformType.TYPE_HORIZONTAL_NULL) {
                    // The horizontal and vertical sections use the same correction-type label. The
                    // value after each label shows which transform it belongs to.
                    listName.add(AppHelper.getStringById(R.string.string_correction_type));
                    listValue.add(CoordSystemLabels.getHorizontalTypeName(sHorizontalParam.getType()));

                    listName.add(TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_horizontal_parameter_north), unitHeight.getSuffix()));
                    listValue.add(TextUtil.formatDouble(unitHeight.fromMeters(sHorizontalParam.getNorthOffset()), 6));
                    listName.add(TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_horizontal_parameter_east), unitHeight.getSuffix()));
                    listValue.add(TextUtil.formatDouble(unitHeight.fromMeters(sHorizontalParam.getEastOffset()), 6));
                    listName.add(AppHelper.getStringById(R.string.string_horizontal_parameter_ca));
                    listValue.add(unitAngle.formatWithMode(sHorizontalParam.getRotation()));
                    listName.add(AppHelper.getStringById(R.string.string_horizontal_parameter_k));
                    // The horizontal scale is printed with 18 decimals, so values very close to 1
                    // stay visible.
                    listValue.add(TextUtil.formatFixed(sHorizontalParam.getScale(), 18, true));

                    // Only the TGO horizontal type has a transform origin to list.
                    if (sHorizontalParam.getType() == HorizontalTransformType.TYPE_HORIZONTAL_TGO) {
                        listName.add(TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_horizontal_parameter_org_north), unitHeight.getSuffix()));
                        listValue.add(TextUtil.formatDouble(unitHeight.fromMeters(sHorizontalParam.getOriginNorth()), 6));
                        listName.add(TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_horizontal_parameter_org_east), unitHeight.getSuffix()));
                        listValue.add(TextUtil.formatDouble(unitHeight.fromMeters(sHorizontalParam.getOriginEast()), 6));
                    }
                }

                tagVerticalTransformParameter sVerticalParam = sCoordSystemParam.getVerticalParameter();
                if (sVerticalParam.getMode() != VerticalTransformType.TYPE_VERTUCAL_NULL) {
                    listName.add(AppHelper.getStringById(R.string.string_correction_type));
                    listValue.add(CoordSystemLabels.getVerticalTypeName(sVerticalParam.getMode()));

                    // TGO vertical uses the balancing parameters in the else branch. Every other
                    // vertical type uses the height-fit parameters.
                    if (sVerticalParam.getMode() != VerticalTransformType.TYPE_VERTUCAL_TGO) {
                        tagHeightFitParameter sHeightFitParam = sVerticalParam.getHeightFit();

                        listName.add(TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_height_fitting_parameter_a0), unitHeight.getSuffix()));
                        listValue.add(TextUtil.formatFixed(unitHeight.fromMeters(sHeightFitParam.getA0()), 6, true));

                        // Fixed height shows only A0. The other fit types add A1, A2, N0 and E0,
                        // and the surface type also adds A3 to A5.
                        if (sVerticalParam.getMode() != VerticalTransformType.TYPE_VERTUCAL_FIX_HEIGHT) {
                            listName.add(AppHelper.getStringById(R.string.string_height_fitting_parameter_a1));
                            listValue.add(TextUtil.formatFixed(sHeightFitParam.getA1(), 10, true));
                            listName.add(AppHelper.getStringById(R.string.string_height_fitting_parameter_a2));
                            listValue.add(TextUtil.formatFixed(sHeightFitParam.getA2(), 10, true));

                            if (sVerticalParam.getMode() == VerticalTransformType.TYPE_VERTUCAL_SURFACE) {
                                listName.add(AppHelper.getStringById(R.string.string_height_fitting_parameter_a3));
                                listValue.add(TextUtil.formatFixed(sHeightFitParam.getA3(), 15, true));
                                listName.add(AppHelper.getStringById(R.string.string_height_fitting_parameter_a4));
                                listValue.add(TextUtil.formatFixed(sHeightFitParam.getA4(), 15, true));
                                listName.add(AppHelper.getStringById(R.string.string_height_fitting_parameter_a5));
                                listValue.add(TextUtil.formatFixed(sHeightFitParam.getA5(), 15, true));
                            }

                            listName.add(TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_height_fitting_parameter_n0), unitHeight.getSuffix()));
                            listValue.add(TextUtil.formatDouble(unitHeight.fromMeters(sHeightFitParam.getOriginNorth()), 6));
                            listName.add(TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_height_fitting_parameter_e0), unitHeight.getSuffix()));
                            listValue.add(TextUtil.formatDouble(unitHeight.fromMeters(sHeightFitParam.getOriginEast()), 6));
                        }
                    } else {
                        tagVerticalBalancingParameter sVertialBalancingParam = sVerticalParam.getVerBalancing();

                        listName.add(TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_vertical_parameter_dh), unitHeight.getSuffix()));
                        listValue.add(TextUtil.formatDouble(unitHeight.fromMeters(sVertialBalancingParam.getDh()), 6));

                        listName.add(AppHelper.getStringById(R.string.string_vertical_parameter_north_slope));
                        // Both slopes are shown in millionths. For example, a stored 1.2E-5 prints
                        // as 12.
                        listValue.add(TextUtil.formatDouble(sVertialBalancingParam.getNorthSlope() * 1E06, 6));
                        listName.add(AppHelper.getStringById(R.string.string_vertical_parameter_east_slope));
                        listValue.add(TextUtil.formatDouble(sVertialBalancingParam.getEastSlope() * 1E06, 6));

                        listName.add(TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_horizontal_parameter_org_north),
                                unitHeight.getSuffix()));
                        listValue.add(TextUtil.formatDouble(unitHeight.fromMeters(sVertialBalancingParam.getOriginNorth()), 6));
                        listName.add(TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_horizontal_parameter_org_east),
                                unitHeight.getSuffix()));
                        listValue.add(TextUtil.formatDouble(unitHeight.fromMeters(sVertialBalancingParam.getOriginEast()), 6));
                    }
                }

                {
                    String strFileName = sVerticalParam.getGeoidFile();
                    if (strFileName.length() > 0) {
                        // Only the part after the last slash is kept. For example,
                        // "/data/geo/g.bin" becomes "g.bin". A name whose only slash is at index
                        // 0, such as "/g.bin", keeps its leading slash because the test is > 0.
                        if (strFileName.lastIndexOf('/') > 0) {
                            strFileName = strFileName.substring(strFileName.lastIndexOf('/') + 1);
                        }
                        // the file name is not shown when the flag is 1
                        if (sCoordSystemParam.getProjectParameter().getGridFileMode() == 1) {
                            strFileName = "";
                        }
                        // A name that is empty after the flag check adds no row at all. The row is
                        // dropped, not left blank.
                        if (!strFileName.isEmpty()) {
                            listName.add(AppHelper.getStringById(R.string.title_geoid_file));
                            listValue.add(strFileName);
                        }
                    }
                }

                {
                    String strFileName = sHorizontalParam.getGridFile();
                    if (strFileName.length() > 0) {
                        // Same stripping rule as for the geoid file: the text after the last slash
                        // is kept only when that slash is past index 0.
                        if (strFileName.lastIndexOf('/') > 0) {
                            strFileName = strFileName.substring(strFileName.lastIndexOf('/') + 1);
                        }
                        // the file name is not shown when the flag is 1
                        if (sCoordSystemParam.getProjectParameter().getGridFileMode() == 1) {
                            strFileName = "";
                        }
                        if (!strFileName.isEmpty()) {
                            listName.add(AppHelper.getStringById(R.string.title_grid_file));
                            listValue.add(strFileName);
                        }
                    }
                }

                tagCorrectParameter sCorrectParam = sCoordSystemParam.getCorrectParameter();
                // Correction rows appear only when the correction is enabled. All three values are
                // lengths and are converted.
                if (sCorrectParam.isValid()) {
                    listName.add(TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_correct_parameter_north), unitHeight.getSuffix()));
                    listValue.add(TextUtil.formatDouble(unitHeight.fromMeters(sCorrectParam.getNorth()), 6));
                    listName.add(TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_correct_parameter_east), unitHeight.getSuffix()));
                    listValue.add(TextUtil.formatDouble(unitHeight.fromMeters(sCorrectParam.getEast()), 6));
                    listName.add(TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_correct_parameter_height), unitHeight.getSuffix()));
                    listValue.add(TextUtil.formatDouble(unitHeight.fromMeters(sCorrectParam.getHeight()), 6));
                }

                // Entries go out two per step, the first in td_left style and the second on white.
                // Every tenth step (i = 0, 20, 40, ...) flushes the buffer. The flush at i = 0
                // writes the section heading and the table opening tag built above. For example,
                // 23 entries are flushed at i = 0 and i = 20; the last step, i = 22, has no
                // partner and adds a single row.
                for (int i = 0; i < listName.size(); i += 2) {
                    if (0 == (i % 20)) {
                        outStream.write(htmlReportString.getBytes());  // write to file

                        htmlReportString = "";
                    }

                    htmlReportString += "<tr>\r\n"
                            + "<th class=\"td_left\">" + listName.get(i) + "</th>\r\n";
                    htmlReportString += "<td class=\"td_left\">" + listValue.get(i) + "</td>\r\n"
                            + "</tr>\r\n";

                    // Guards an odd entry count, where the last step has no second entry.
                    if (i + 1 < listName.size()) {
                        htmlReportString += "<tr>\r\n"
                                + "<th class=\"td_left\">" + listName.get(i + 1) + "</th>\r\n";
                        htmlReportString +=
                                "<td style='background-color:white;'>" + listValue.get(i + 1) + "</td>\r\n" + "</tr>\r\n";
                    }
                }
                htmlReportString += "</table>\r\n";
                htmlReportString += "<div class=\"div_clear\"></div>\r\n";

                // Writes the final group of rows and closes this table.
                outStream.write(htmlReportString.getBytes());  // write to file
            }

            // Points go into three groups. Any point type that is not base, control or a survey
            // type is not collected.
            ArrayList<PointRecord3> listGnssBasePoint = new ArrayList<>();
            ArrayList<PointRecord3> listContolPoint = new ArrayList<>();
            ArrayList<PointRecord3> listSurveyPoint = new ArrayList<>();

            // sort the points by type
            for (int i = 0; i < list.size(); i++) {
                if (cancelled) {
                    break;
                }

                // The division runs only inside the loop, so an empty list never divides by zero.
                // For example, 4 points post 12, 25, 37 and 50.
                int currentProgress = (i + 1) * 50 / list.size();
                if (progressValue != currentProgress) {
                    progressValue = currentProgress;
                    SimpleEventPoster.postCount(currentProgress);
                }

                PointRecord3 pointLib = getProjectData().getPoint(list.get(i));
                if (pointLib.getPointType() == PointType.POINT_TYPE_SURVEY_BASE) {
                    listGnssBasePoint.add(pointLib);
                } else if (pointLib.getPointType() == PointType.POINT_TYPE_SURVEY_CONTROL) {
                    listContolPoint.add(pointLib);
                } else if (pointLib.getPointType().isSurvey()) {
                    listSurveyPoint.add(pointLib);
                }
            }

            // The stakeout heading and column row are always written, even when no point produces
            // a stakeout row.
            htmlReportString = "";
            htmlReportString += "<hr class=\"hr_line\" color=#0F94D8>\r\n";
            htmlReportString += "<font class=\"source_1\">Stakeout list</font>\r\n";
            htmlReportString += "<hr class=\"hr_line\" color=#0F94D8>\r\n";
            htmlReportString += "<table class=\"gridtable\">\r\n";
            htmlReportString += "<tr>\r\n"
                    + "<th align='center'>Point to be staked</th>\r\n";
            htmlReportString += "<th align='center'>N(X)</th>\r\n";
            htmlReportString += "<th align='center'>E(Y)</th>\r\n";
            htmlReportString += "<th align='center'>H</th>\r\n";
            htmlReportString += "<th align='center'>Stakeout point</th>\r\n";
            htmlReportString += "<th align='center'>x</th>\r\n";
            htmlReportString += "<th align='center'>y</th>\r\n";
            htmlReportString += "<th align='center'>H</th>\r\n";
            htmlReportString += "<th align='center'>Horizontal tolerance</th>\r\n";
            htmlReportString += "<th align='center'>Vertical tolerance</th>\r\n";
            htmlReportString += "<th align='center'>Horizontal error</th>\r\n";
            htmlReportString += "<th align='center'>Vertical error</th>\r\n";
            htmlReportString += "</tr>\r\n";
            
            outStream.write(htmlReportString.getBytes());  // write to file

            // This second pass reads the points again in their original order. It is not limited
            // to the grouped lists.
            for (int i = 0; i < list.size(); i++) {
                if (cancelled) {
                    break;
                }

                // Adds 50 to continue from the first loop. For example, 4 points post 62, 75, 87
                // and 100.
                int currentProgress = (i + 1) * 50 / list.size() + 50;
                if (progressValue != currentProgress) {
                    progressValue = currentProgress;
                    SimpleEventPoster.postCount(currentProgress);
                }

                PointRecord3 pointLib = getProjectData().getPoint(list.get(i));
                
                // Only points whose low four flag bits equal 2 produce rows. Each record returned
                // for this point's id gives one row.
                if((pointLib.extraType&0x0f) == 2)
                {
                    ArrayList<PointRecord3> pointListSource = getProjectData().getStakeoutPointsByTarget(pointLib.recordId);
                    tagNEhCoord pointLibCoord = pointLib.getNehCoord();
                    
                    for(int j = 0; j < pointListSource.size(); ++j)
                    {
                        PointRecord3 pointSource = pointListSource.get(j);
                        
                        // A new string is assigned here, so each stakeout row is built and written
                        // on its own.
                        htmlReportString = "<tr>\r\n";
                        htmlReportString += "<td class=\"td_center\" style='background-color:white;'>" + pointSource.name + "</td>\r\n";
                        
                        tagNEhCoord pointSourceCoord = pointSource.getNehCoord();
                        htmlReportString += "<td class=\"td_center\" style='background-color:white;'>" + TextUtil.formatDouble(unitHeight.fromMeters(pointSourceCoord.getNorth()), 4) + "</td>\r\n";
                        htmlReportString += "<td class=\"td_center\" style='background-color:white;'>" + TextUtil.formatDouble(unitHeight.fromMeters(pointSourceCoord.getEast()), 4) + "</td>\r\n";
                        htmlReportString += "<td class=\"td_center\" style='background-color:white;'>" + TextUtil.formatDouble(unitHeight.fromMeters(pointSourceCoord.getHeight()), 4) + "</td>\r\n";
                        
                        htmlReportString += "<td class=\"td_center\" style='background-color:white;'>" + pointLib.name + "</td>\r\n";
                        htmlReportString += "<td class=\"td_center\" style='background-color:white;'>" + TextUtil.formatDouble(unitHeight.fromMeters(pointLibCoord.getNorth()), 4) + "</td>\r\n";
                        htmlReportString += "<td class=\"td_center\" style='background-color:white;'>" + TextUtil.formatDouble(unitHeight.fromMeters(pointLibCoord.getEast()), 4) + "</td>\r\n";
                        htmlReportString += "<td class=\"td_center\" style='background-color:white;'>" + TextUtil.formatDouble(unitHeight.fromMeters(pointLibCoord.getHeight()), 4) + "</td>\r\n";
                        
                        // The two tolerance columns are written as empty cells.
                        htmlReportString += "<td class=\"td_center\" style='background-color:white;'></td>\r\n";
                        htmlReportString += "<td class=\"td_center\" style='background-color:white;'></td>\r\n";
                        // The horizontal error uses only north and east. For example, rows at
                        // N=100, E=200 and N=103, E=204 give 5. The vertical error is the first
                        // column's height minus the stakeout point's height.
                        double dDistance = Math.sqrt((pointSourceCoord.getNorth() - pointLibCoord.getNorth()) * (pointSourceCoord.getNorth() - pointLibCoord.getNorth()) + (pointSourceCoord.getEast() - pointLibCoord.getEast()) * (pointSourceCoord.getEast() - pointLibCoord.getEast()));
                        htmlReportString += "<td class=\"td_center\" style='background-color:white;'>" + TextUtil.formatDouble(unitHeight.fromMeters(dDistance), 4) + "</td>\r\n";
                        htmlReportString += "<td class=\"td_center\" style='background-color:white;'>" + TextUtil.formatDouble(unitHeight.fromMeters(pointSourceCoord.getHeight() - pointLibCoord.getHeight()), 4) + "</td>\r";
                        
                        htmlReportString += "</tr>\r\n";
                        
                        outStream.write(htmlReportString.getBytes());  // write to file
                    }
                }
            }

            // Closes the stakeout table that was opened before the loop, and starts the survey
            // section.
            htmlReportString = "";
            htmlReportString += "</table>\r\n";
            htmlReportString += "<div class=\"div_clear\"></div>\r\n";

            htmlReportString += "<hr class=\"hr_line\" color=#0F94D8>\r\n";
            htmlReportString += "<font class=\"source_1\">Survey</font>\r\n";
            htmlReportString += "<hr class=\"hr_line\" color=#0F94D8>\r\n";
            
            // GNSS Base points
            if (listGnssBasePoint.size() > 0) {
                htmlReportString += "<font class=\"source_1\">Points with GNSS base</font>\r\n";
                htmlReportString += "<div class=\"div_clear\"></div>\r\n";

                for (int i = 0; i < listGnssBasePoint.size(); ++i) {
                    htmlReportString += "<table class=\"gridtable\">\r\n";

                    PointRecord3 pointLib = listGnssBasePoint.get(i);
                    
                    htmlReportString += "<tr>\r\n"
                            + "<th class=\"td_left\">" + "PointID" + "</th>\r\n";
                    htmlReportString += "<td class=\"td_left\">" + pointLib.recordId + "</td>\r\n" + "</tr>\r\n";

                    htmlReportString += "<tr>\r\n"
                            + "<th class=\"td_left\">" + AppHelper.getStringById(R.string.string_export_field_define_name) + "</th>\r\n";
                    htmlReportString += "<td style='background-color:white;'>" + pointLib.name + "</td>\r\n" + "</tr>\r\n";

                    htmlReportString += "<tr>\r\n"
                            + "<th class=\"td_left\">" + AppHelper.getStringById(R.string.string_export_field_define_code) + "</th>\r\n";
                    htmlReportString += "<td class=\"td_left\">" + pointLib.code + "</td>\r\n" + "</tr>\r\n";

                    htmlReportString += "<tr>\r\n"
                            + "<th class=\"td_left\">" + AppHelper.getStringById(R.string.string_system_parameter) + "</th>\r\n";
                    htmlReportString += "<td style='background-color:white;'>" + strCoordSystem + "</td>\r\n" + "</tr>\r\n";

                    htmlReportString += "<tr>\r\n"
                            + "<th class=\"td_left\">" + AppHelper.getStringById(R.string.string_coordinate_type) + "</th>\r\n";
                    // The coordinate type cell always shows this fixed text.
                    htmlReportString += "<td class=\"td_left\">WGS84 Lat/Lon/H</td>\r\n" + "</tr>\r\n";

                    tagNEhCoord ptCoord = pointLib.getNehCoord();
                    tagBLHCoord blhCoord = pointLib.getCoord();
                    htmlReportString += "<tr>\r\n"
                            + "<th class=\"td_left\">" + AppHelper.getStringById(R.string.string_export_field_define_north) + "</th>\r\n";
                    htmlReportString += "<td style='background-color:white;'>"
                            + TextUtil.formatDouble(unitHeight.fromMeters(ptCoord.getNorth()), 4) + "</td>\r\n" + "</tr>\r\n";
                    htmlReportString += "<tr>\r\n"
                            + "<th class=\"td_left\">" + AppHelper.getStringById(R.string.string_export_field_define_east) + "</th>\r\n";
                    htmlReportString += "<td class=\"td_left\">"
                            + TextUtil.formatDouble(unitHeight.fromMeters(ptCoord.getEast()), 4) + "</td>\r\n" + "</tr>\r\n";
                    htmlReportString += "<tr>\r\n"
                            + "<th class=\"td_left\">" + AppHelper.getStringById(R.string.string_export_field_define_height) + "</th>\r\n";
                    htmlReportString += "<td style='background-color:white;'>"
                            + TextUtil.formatDouble(unitHeight.fromMeters(ptCoord.getHeight()), 4) + "</td>\r\n" + "</tr>\r\n";

                    htmlReportString += "<tr>\r\n"
                            + "<th class=\"td_left\">"
                            + AppHelper.getStringById(R.string.string_export_field_define_latitude)
                            + "</th>\r\n";
                    htmlReportString += "<td class=\"td_left\">"
                            + unitAngle.formatDirected(blhCoord.getLatitude(), AngleFormat.AXIS_NORTH_SOUTH)
                            + "</td>\r\n" + "</tr>\r\n";
                    // create row
                    htmlReportString += "<tr>\r\n"
                            + "<th class=\"td_left\">"
                            + AppHelper.getStringById(R.string.string_export_field_define_longitude) +
                            "</th>\r\n";
                    htmlReportString += "<td style='background-color:white;'>"
                            + unitAngle.formatDirected(blhCoord.getLongitude(), AngleFormat.AXIS_EAST_WEST) + "</td>\r\n" + "</tr>\r\n";
                    // create row
                    htmlReportString += "<tr>\r\n"
                            + "<th class=\"td_left\">"
                            + AppHelper.getStringById(R.string.string_export_field_define_altitude) + "</th>\r\n";
                    htmlReportString += "<td class=\"td_left\">" + TextUtil.formatDouble(
                            unitHeight.fromMeters(blhCoord.getHeight()), 4) + "</td>\r\n" + "</tr>\r\n";
                    // The offset rows always show zero, converted to the height unit and printed
                    // with 4 decimals.
                    htmlReportString += "<tr>\r\n"
                            + "<th class=\"td_left\">Offset X</th>\r\n";
                    htmlReportString += "<td style='background-color:white;'>" + TextUtil.formatDouble(unitHeight.fromMeters(0.0), 4)
                            + "</td>\r\n" + "</tr>\r\n";
                    htmlReportString += "<tr>\r\n"
                            + "<th class=\"td_left\">Offset Y</th>\r\n";
                    htmlReportString += "<td class=\"td_left\">" + TextUtil.formatDouble(unitHeight.fromMeters(0.0), 4)
                            + "</td>\r\n" + "</tr>\r\n";
                    htmlReportString += "<tr>\r\n"
                            + "<th class=\"td_left\">Offset Z</th>\r\n";
                    htmlReportString += "<td style='background-color:white;'>" + TextUtil.formatDouble(unitHeight.fromMeters(0.0), 4)
                            + "</td>\r\n" + "</tr>\r\n";

                    // create row
                    htmlReportString += "<tr>\r\n"
                            + "<th class=\"td_left\">Start on a known position</th>\r\n";
                    htmlReportString += "<td class=\"td_left\">" + "No" + "</td>\r\n" + "</tr>\r\n";
                    htmlReportString += "<tr>\r\n"
                            + "<th class=\"td_left\">Initialization time</th>\r\n";
                    htmlReportString += "<td style='background-color:white;'>" + ""
                            + "</td>\r\n" + "</tr>\r\n";

                    htmlReportString += "</table>\r\n";
                }
            }

            htmlReportString += "<div class=\"div_clear\"></div>\r\n";
            // Writes the survey heading, and the base tables when there are any, in one piece.
            outStream.write(htmlReportString.getBytes());  // write to file

            // Survey points
            for (int i = 0; i < listSurveyPoint.size(); ++i) {
                PointRecord3 pointLib = listSurveyPoint.get(i);
                CoordSystemRecord sysRecord = pointLib.getSurveyData();
                // Survey points without a coordinate system record get no table at all.
                if (sysRecord == null) {
                    continue;
                }

                htmlReportString = "";
                htmlReportString += "<table class=\"gridtable\">\r\n";
                htmlReportString += "<tr>\r\n"
                        + "<th class=\"td_left\">" + "PointID" + "</th>\r\n";
                htmlReportString += "<td class=\"td_left\">" + pointLib.recordId + "</td>\r\n" + "</tr>\r\n";

                htmlReportString += "<tr>\r\n"
                        + "<th class=\"td_left\">" + AppHelper.getStringById(R.string.string_export_field_define_name) + "</th>\r\n";
                htmlReportString += "<td style='background-color:white;'>" + pointLib.name + "</td>\r\n" + "</tr>\r\n";

                htmlReportString += "<tr>\r\n"
                        + "<th class=\"td_left\">" + AppHelper.getStringById(R.string.string_export_field_define_code) + "</th>\r\n";
                htmlReportString += "<td class=\"td_left\">" + pointLib.code + "</td>\r\n" + "</tr>\r\n";

                htmlReportString += "<tr>\r\n"
                        + "<th class=\"td_left\">" + AppHelper.getStringById(R.string.string_system_parameter) + "</th>\r\n";
                htmlReportString += "<td style='background-color:white;'>" + strCoordSystem + "</td>\r\n" + "</tr>\r\n";

                htmlReportString += "<tr>\r\n"
                        + "<th class=\"td_left\">" + AppHelper.getStringById(R.string.string_coordinate_type) + "</th>\r\n";
                htmlReportString += "<td class=\"td_left\">WGS84 Lat/Lon/H</td>\r\n" + "</tr>\r\n";

                tagNEhCoord ptCoord = pointLib.getNehCoord();
                htmlReportString += "<tr>\r\n"
                        + "<th class=\"td_left\">" + AppHelper.getStringById(R.string.string_export_field_define_north) + "</th>\r\n";
                htmlReportString += "<td style='background-color:white;'>"
                        + TextUtil.formatDouble(unitHeight.fromMeters(ptCoord.getNorth()), 4) + "</td>\r\n" + "</tr>\r\n";
                htmlReportString += "<tr>\r\n"
                        + "<th class=\"td_left\">" + AppHelper.getStringById(R.string.string_export_field_define_east) + "</th>\r\n";
                htmlReportString += "<td class=\"td_left\">"
                        + TextUtil.formatDouble(unitHeight.fromMeters(ptCoord.getEast()), 4) + "</td>\r\n" + "</tr>\r\n";
                htmlReportString += "<tr>\r\n"
                        + "<th class=\"td_left\">" + AppHelper.getStringById(R.string.string_export_field_define_height) + "</th>\r\n";
                htmlReportString += "<td style='background-color:white;'>"
                        + TextUtil.formatDouble(unitHeight.fromMeters(ptCoord.getHeight()), 4) + "</td>\r\n" + "</tr>\r\n";

                tagBLHCoord blhCoord = pointLib.getCoord();
                tagGnssRefStationItem baseItem = sysRecord.getRefStation();
                CoordRecord antennaRecord = sysRecord.getCoordSystem();

                htmlReportString += "<tr>\r\n"
                        + "<th class=\"td_left\">GNSS base</th>\r\n";
                // When there is no base or antenna record, the cell is left empty and the row is
                // still written.
                htmlReportString += "<td class=\"td_left\">" + (baseItem != null ? baseItem.getBaseId() : "")
                        + "</td>\r\n" + "</tr>\r\n";
                htmlReportString += "<tr>\r\n"
                        + "<th class=\"td_left\">" + AppHelper.getStringById(R.string.label_antenna_type) + "</th>\r\n";
                htmlReportString += "<td style='background-color:white;'>" + (antennaRecord != null ? antennaRecord.pointName : "")
                        + "</td>\r\n" + "</tr>\r\n";
                htmlReportString += "<tr>\r\n"
                        + "<th class=\"td_left\">" + AppHelper.getStringById(R.string.string_antenna_measure_height) + "</th>\r\n";
                // Antenna heights are printed as stored. They are not passed through unitHeight.
                htmlReportString += "<td class=\"td_left\">" + TextUtil.formatDouble(sysRecord.getGeoidHeight())
                        + "</td>\r\n" + "</tr>\r\n";
                htmlReportString += "<tr>\r\n"
                        + "<th class=\"td_left\">" + AppHelper.getStringById(R.string.string_display_bar_antenna_height) + "</th>\r\n";
                htmlReportString += "<td style='background-color:white;'>" + TextUtil.formatDouble(sysRecord.getPhaseHeight())
                        + "</td>\r\n" + "</tr>\r\n";
                // create row
                htmlReportString += "<tr>\r\n"
                        + "<th class=\"td_left\">" + AppHelper.getStringById(R.string.label_point_detail_record_mode) + "</th>\r\n";
                htmlReportString += "<td class=\"td_left\">" + pointLib.getPointType().getLabel() + "</td>\r\n" + "</tr>\r\n";
                // create row
                htmlReportString += "<tr>\r\n"
                        + "<th class=\"td_left\">" + AppHelper.getStringById(R.string.label_point_detail_pdop) + "</th>\r\n";
                htmlReportString += "<td style='background-color:white;'>" + TextUtil.formatDouble(sysRecord.getPdop())
                        + "</td>\r\n" + "</tr>\r\n";
                // create row
                htmlReportString += "<tr>\r\n"
                        + "<th class=\"td_left\">" + AppHelper.getStringById(R.string.label_point_detail_solution_sate_num) + "</th>\r\n";
                htmlReportString += "<td class=\"td_left\">" + sysRecord.getGgaSatInLock() + "</td>\r\n" + "</tr>\r\n";
                // create row
                htmlReportString += "<tr>\r\n"
                        + "<th class=\"td_left\">" + AppHelper.getStringById(R.string.label_point_detail_solution_state) + "</th>\r\n";
                htmlReportString += "<td style='background-color:white;'>" + sysRecord.getSolutionDescription() + "</td>\r\n" + "</tr>\r\n";
                // create row
                htmlReportString += "<tr>\r\n"
                        + "<th class=\"td_left\">" + AppHelper.getStringById(R.string.label_point_detail_rms) + "</th>\r\n";
                // The overall RMS combines both parts. For example, Hrms 0.03 and Vrms 0.04 give
                // 0.05.
                htmlReportString += "<td class=\"td_left\">"
                        + TextUtil.formatDouble(Math.sqrt(sysRecord.getHrms() * sysRecord.getHrms()
                        + sysRecord.getVrms() * sysRecord.getVrms()))
                        + "</td>\r\n" + "</tr>\r\n";
                // create row
                htmlReportString += "<tr>\r\n"
                        + "<th class=\"td_left\">" + AppHelper.getStringById(R.string.label_point_detail_hrms) + "</th>\r\n";
                htmlReportString += "<td style='background-color:white;'>" + TextUtil.formatDouble(sysRecord.getHrms())
                        + "</td>\r\n" + "</tr>\r\n";
                // create row
                htmlReportString += "<tr>\r\n"
                        + "<th class=\"td_left\">" + AppHelper.getStringById(R.string.label_point_detail_vrms) + "</th>\r\n";
                htmlReportString += "<td class=\"td_left\">" + TextUtil.formatDouble(sysRecord.getVrms())
                        + "</td>\r\n" + "</tr>\r\n";
                // create row
                htmlReportString += "<tr>\r\n"
                        + "<th class=\"td_left\">" + AppHelper.getStringById(R.string.string_adjust_station_refresh_start_time) + "</th>\r\n";
                htmlReportString += "<td style='background-color:white;'>" + sysRecord.getRecordDateTime().toString()
                        + "</td>\r\n" + "</tr>\r\n";
                // create row
                htmlReportString += "<tr>\r\n"
                        + "<th class=\"td_left\">" + AppHelper.getStringById(R.string.string_adjust_station_refresh_end_time) + "</th>\r\n";
                htmlReportString += "<td class=\"td_left\">" + sysRecord.getDateTime().toString() + "</td>\r\n" + "</tr>\r\n";
                // create row
                htmlReportString += "<tr>\r\n"
                        + "<th class=\"td_left\">" + AppHelper.getStringById(R.string.string_record_epoch_number) + "</th>\r\n";
                htmlReportString += "<td style='background-color:white;'>" + sysRecord.getScaleFactor() + "</td>\r\n" + "</tr>\r\n";
                // create row
                htmlReportString += "<tr>\r\n"
                        + "<th class=\"td_left\">" + AppHelper.getStringById(R.string.label_point_detail_diff_delay_best) + "</th>\r\n";
                htmlReportString += "<td class=\"td_left\">" + TextUtil.formatDoubleAuto(sysRecord.getAntennaHeightOffset(), true)
                        + "</td>\r\n" + "</tr>\r\n";
                // create row
                htmlReportString += "<tr>\r\n"
                        + "<th class=\"td_left\">" + AppHelper.getStringById(R.string.label_point_detail_diff_delay_worst) + "</th>\r\n";
                htmlReportString += "<td style='background-color:white;'>" + TextUtil.formatDoubleAuto(sysRecord.getAntennaHeight(), true)
                        + "</td>\r\n" + "</tr>\r\n";
                // create row
                htmlReportString += "<tr>\r\n"
                        + "<th class=\"td_left\">" + AppHelper.getStringById(R.string.string_export_field_define_latitude) + "</th>\r\n";
                htmlReportString += "<td class=\"td_left\">"
                        + unitAngle.formatDirected(blhCoord.getLatitude(), AngleFormat.AXIS_NORTH_SOUTH) + "</td>\r\n" + "</tr>\r\n";
                // create row
                htmlReportString += "<tr>\r\n"
                        + "<th class=\"td_left\">" + AppHelper.getStringById(R.string.string_export_field_define_longitude) + "</th>\r\n";
                htmlReportString += "<td style='background-color:white;'>"
                        + unitAngle.formatDirected(blhCoord.getLongitude(), AngleFormat.AXIS_EAST_WEST) + "</td>\r\n" + "</tr>\r\n";
                // create row
                htmlReportString += "<tr>\r\n"
                        + "<th class=\"td_left\">" + AppHelper.getStringById(R.string.string_export_field_define_altitude) + "</th>\r\n";
                htmlReportString += "<td class=\"td_left\">"
                        + TextUtil.formatDouble(unitHeight.fromMeters(blhCoord.getHeight()), 4) + "</td>\r\n" + "</tr>\r\n";
                // create row
                htmlReportString += "<tr>\r\n"
                        + "<th class=\"td_left\">Sensor Roll</th>\r\n";
                htmlReportString += "<td style='background-color:white;'>"
                        + unitAngle.formatWithMode(sysRecord.getSensorRoll()) + "</td>\r\n" + "</tr>\r\n";
                // create row
                htmlReportString += "<tr>\r\n"
                        + "<th class=\"td_left\">Sensor Pitch</th>\r\n";
                htmlReportString += "<td class=\"td_left\">"
                        + unitAngle.formatWithMode(sysRecord.getSensorPitch()) + "</td>\r\n" + "</tr>\r\n";
                // create row
                htmlReportString += "<tr>\r\n"
                        + "<th class=\"td_left\">Sensor Angle</th>\r\n";
                htmlReportString += "<td style='background-color:white;'>"
                        + unitAngle.formatWithMode(sysRecord.getSensorAngle()) + "</td>\r\n" + "</tr>\r\n";
                // create row
                htmlReportString += "<tr>\r\n"
                        + "<th class=\"td_left\">" + AppHelper.getStringById(R.string.label_point_detail_projected_angle) + "</th>\r\n";
                htmlReportString += "<td class=\"td_left\">"
                        + unitAngle.formatWithMode(sysRecord.getTiltAzimuth()) + "</td>\r\n" + "</tr>\r\n";
                // create row
                htmlReportString += "<tr>\r\n"
                        + "<th class=\"td_left\">" + AppHelper.getStringById(R.string.label_point_detail_inclined_angle) + "</th>\r\n";
                htmlReportString += "<td style='background-color:white;'>"
                        + unitAngle.formatWithMode(sysRecord.getTiltAngle()) + "</td>\r\n" + "</tr>\r\n";

                htmlReportString += "</table>\r\n";
                // Each survey point's table is written as soon as it is built, so only one table
                // is held in memory at a time.
                outStream.write(htmlReportString.getBytes());  // write to file
            }

            htmlReportString = "";
            htmlReportString += "<hr class=\"hr_line\" color=#0F94D8>\r\n";
            htmlReportString += "</body>\r\n";
            htmlReportString += "</html>\r\n";

            // The closing tags are written even after a cancel; the file is removed afterwards.
            outStream.write(htmlReportString.getBytes());  // write to file
            // The stream is closed only on the normal path. An IOException jumps to the catch
            // block and returns false.
            outStream.close();  // close stream
        } catch (IOException e) {  // catch IO exception
            e.printStackTrace();  // print stack trace
            return false;
        }

        // A cancelled export leaves no file behind. Errors while deleting are ignored, and the
        // method still returns false.
        if (cancelled)  // export cancelled
        {
            try {
                File file = new File(filePath);  // get file object
                file.delete();  // delete file
            } catch (Exception e) {
            }
        } else {
            AppHelper.logDebug(filePath);
        }

        return !cancelled;  // return operation result
    }

    /**
     * Hands off to exportHtmlReportWithTitle with bDetailed and an empty title. The HTML writer
     * above is not used by this path.
     */
    public boolean exportHtmlReportWithFlag(ArrayList<Long> list, String fileName, boolean bDetailed) {
        return exportHtmlReportWithTitle(list, fileName, bDetailed, "");
    }

	/**
	 * Writes project data to an HTML report. The cancelled flag is read once per exported record and
	 * decides whether the finished file is kept.
	 */

	/**
	 * 导出为HTML报告
	 * @param recordsId       记录ID表
	 * @param strFileName     导出数据文件名
	 * @param bDetailed       是否输出详细数据列表
	 * @param strReportTitle  报告标题, 为空时使用默认标题
	 * @return 是否导出成功
	 */
	public boolean exportHtmlReportWithTitle(ArrayList<Long> recordsId, String strFileName, boolean bDetailed, String strReportTitle)
	{
		// A blank name returns false before any file is created. A null name or title throws,
		// because both are used without a check.
		strFileName = strFileName.trim();
		if (strFileName.isEmpty())
		{
			return false;
		}

		try
		{
			//创建导出数据
			File fileData = new File(strFileName);
			// Creating the file first is not needed for a fresh export; the stream opened next
			// creates the file if it is absent and truncates it if it exists. A previous report at
			// the same path is therefore replaced.
			if (!fileData.exists())
			{
				fileData.createNewFile();
			}
			
			// Every part of the page goes through this one stream in document order: head, project
			// table, coordinate-system table, point table, footer.
			FileOutputStream fileStream = new FileOutputStream(strFileName);
			
			String strContent = "<head>\r\n";
			strContent += "<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" />\r\n";
			strContent += "<title>" + AppHelper.getStringById(R.string.string_gps_report) + "</title>\r\n";
			strContent += "<style type=\"text/css\">\r\n";
			strContent += "<!--\r\n";
			strContent += ".STYLE4 {color: #FF0000}\r\n";
			strContent += ".STYLE5 {color: #225AD9}\r\n";
			strContent += ".STYLE_CAPTION {font-size:18;color:#225AD9;}\r\n";
			strContent += "-->\r\n";
			strContent += "</style>\r\n";
			strContent += "</head>\r\n\r\n";
			
			// getBytes() uses the platform default charset. It must stay UTF-8 to agree with the
			// charset declared in the meta tag above, or non-ASCII labels and names are misread.
			fileStream.write(strContent.getBytes());
			
			strContent = "<body>\r\n";
			// An empty title falls back to the default report name; any other title is used as
			// given.
			strContent += String.format("<h3 align=\"center\" class=\"STYLE5\">%s</h2>\r\n", strReportTitle.isEmpty() ? AppHelper.getStringById(R.string.label_format_export_name_dol_csv) : strReportTitle);
			
			//输出格式及单位
			AngleFormat outputFormat = getOutputCoordSystem();
			// outputFormat formats latitudes and longitudes with a hemisphere axis. outputFormat2
			// formats grid angle, azimuth and convergence. outputUnits converts every value held
			// in metres and supplies the unit suffix shown in column headers, so header and value
			// always use the same unit.
			AngleFormat outputFormat2 = getCoordSystem();
			UnitType outputUnits = getHeightDatum();
			
			//工程信息
			strContent += "<table border=\"1\" bgcolor=\"#c9daf8\" cellspacing=\"0\" cellpadding=\"4\">\r\n";
			strContent += "<caption class=\"STYLE_CAPTION\">" + AppHelper.getStringById(R.string.label_info) + "</caption>\r\n";
			strContent += "<tr>\r\n";
			strContent += "<th >" + AppHelper.getStringById(R.string.label_project_name) + "</th>\r\n";
			strContent += String.format("<td>%s</td>\r\n", ProjectManager.getInstance().getOpenProjectName());
			strContent += "</tr>\r\n";

			strContent += "<tr>\r\n";
			strContent += "<th >" + AppHelper.getStringById(R.string.label_operator) + "</th>\r\n";
			strContent += String.format("<td>%s</td>\r\n", ProjectManager.getInstance().getOperator());
			strContent += "</tr>\r\n";

			strContent += "<tr>\r\n";
			strContent += "<th >" + AppHelper.getStringById(R.string.label_report_time) + "</th>\r\n";
			// The report time is the device's current local time when the export starts.
			strContent += String.format("<td>%s</td>\r\n", TextUtil.formatDate("yyyy-MM-dd HH:mm:ss", Calendar.getInstance().getTime()));
			strContent += "</tr>\r\n";

			strContent += "<tr>\r\n";
			strContent += "<th >" + AppHelper.getStringById(R.string.string_project_remark) + "</th>\r\n";
			strContent += String.format("<td>%s</td>\r\n", ProjectManager.getInstance().getRemark());
			strContent += "</tr>\r\n";
			strContent += "</table>\r\n";
			
			fileStream.write(strContent.getBytes());
					
			// >>>>>>>>>>>>>>>>>>>>>>> 坐标系统信息
			tagCoordinateSystemParameter sysParam = CoordSystemManager2.getInstance().getCoordinateSystemParameter();
			// With no current coordinate-system parameter the whole system table is skipped. The
			// project table and the point table are still written.
			if (sysParam != null)
			{
				// One builder serves every coordinate-system section. After each section it is
				// written and cleared with setLength(0), so nothing is written twice. 4096 is only
				// the starting capacity.
				StringBuilder stringBuilder = new StringBuilder(4096);
				stringBuilder.append("</br>\r\n</br>\r\n");
				stringBuilder.append("<table border=\"1\" bgcolor=\"#c9daf8\" cellspacing=\"0\" cellpadding=\"4\">\r\n");
				stringBuilder.append("<caption class=\"STYLE_CAPTION\">");
				stringBuilder.append(AppHelper.getStringById(R.string.title_coordinate_system_parameter));
				stringBuilder.append("</caption>\r\n");
				
				stringBuilder.append("<tr>\r\n");
				stringBuilder.append("<th>");
				stringBuilder.append(AppHelper.getStringById(R.string.string_coordinate_system_name));
				stringBuilder.append("</th>\r\n");
				stringBuilder.append("<td colspan=\"2\">");
				stringBuilder.append(sysParam.getName());
				stringBuilder.append("</td>");
				stringBuilder.append("</tr>\r\n");

				//椭球参数
				tagEllipsoidParameter ellipsoidParam = sysParam.getEllipsoidParameter();
				stringBuilder.append("<tr>\r\n");
				// Rowspan 3 covers exactly the name, semi-major axis and 1/f rows of this section.
				stringBuilder.append("<th rowspan=\"3\">");
				stringBuilder.append(AppHelper.getStringById(R.string.title_ellipsoid_param));
				stringBuilder.append("</th>\r\n");
				stringBuilder.append("<th>");
				stringBuilder.append(AppHelper.getStringById(R.string.string_ellipsoid_name));
				stringBuilder.append("</th>\r\n");
				stringBuilder.append("<td>");
				stringBuilder.append(ellipsoidParam.getName());
				stringBuilder.append("</td>");
				stringBuilder.append("</tr>\r\n");
				stringBuilder.append("<tr>\r\n");
				stringBuilder.append("<th>");
				// Suffix and converted value both come from outputUnits, so changing the unit
				// changes header and number together.
				stringBuilder.append(TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_ellipsoid_axis), outputUnits.getSuffix()));
				stringBuilder.append("</th>\r\n");
				stringBuilder.append("<td>");
				// The axis is held in metres and converted to the output unit named in the
				// header's suffix.
				stringBuilder.append(TextUtil.formatFixed(outputUnits.fromMeters(ellipsoidParam.getSemiMajorAxis()), 6, true));
				stringBuilder.append("</td>\r\n");
				stringBuilder.append("</tr>\r\n");
				stringBuilder.append("<tr>\r\n");
				stringBuilder.append("<th>");
				stringBuilder.append(AppHelper.getStringById(R.string.string_ellipsoid_1_f));
				stringBuilder.append("</th>\r\n");
				stringBuilder.append("<td>");
				// This value has no unit, so it skips outputUnits and no suffix appears in its
				// header.
				stringBuilder.append(TextUtil.formatFixed(ellipsoidParam.getInverseFlattening(), 12, true));
				stringBuilder.append("</td>\r\n");
				stringBuilder.append("</tr>\r\n");
				
				fileStream.write(stringBuilder.toString().getBytes());
				stringBuilder.setLength(0);

				//投影参数
				tagProjectParameter projectParam = sysParam.getProjectParameter();
				// All projection strings are formatted once here, before the switch, whether or
				// not the chosen case uses them.
				final double dCentralMeridian = projectParam.getCentralMeridian();
				String strCentralMeridian = outputFormat.formatSigned(dCentralMeridian, AngleFormat.AXIS_EAST_WEST, 6, true);
				String strReferenceLatitude = outputFormat.formatSigned(projectParam.getOriginLatitude(), AngleFormat.AXIS_NORTH_SOUTH, 6, true);
				String strLatitude1 = outputFormat.formatSigned(projectParam.getStandardParallel1(), AngleFormat.AXIS_NORTH_SOUTH, 6, true);
				String strLatitude2 = outputFormat.formatSigned(projectParam.getStandardParallel2(), AngleFormat.AXIS_NORTH_SOUTH, 6, true);
				// Grid angle and azimuth use outputFormat2 with MODE_DEFAULT rather than a
				// north/south or east/west axis.
				String strAngle1 = outputFormat2.formatSigned(projectParam.getGridAngle(), AngleFormat.MODE_DEFAULT, 6, true);
				String strAngle2 = outputFormat2.formatSigned(projectParam.getAzimuth(), AngleFormat.MODE_DEFAULT, 6, true);
				// Each case opens its section with a header whose rowspan must equal the number of
				// rows that case appends, or the label column of the following sections shifts.
				// 2SP writes 7 rows: type, false northing, false easting, reference longitude,
				// reference latitude and both parallels. Adding or dropping a row in any case
				// means changing its rowspan to match.
				switch (projectParam.getProjectType())
				{
				case PRJ_LAMBERT_CONFORMAL_CONIC_2SP:
					stringBuilder.append("<tr>\r\n");
					stringBuilder.append("<th rowspan=\"7\">");
					stringBuilder.append(AppHelper.getStringById(R.string.title_project_param));
					stringBuilder.append("</th>\r\n");
					stringBuilder.append("<th>");
					stringBuilder.append(AppHelper.getStringById(R.string.string_projection_type));
					stringBuilder.append("</th>\r\n");
					stringBuilder.append("<td>");
					stringBuilder.append(CoordSystemLabels.getProjectTypeName(projectParam.getProjectType()));
					stringBuilder.append("</td>");
					stringBuilder.append("</tr>\r\n");
					stringBuilder.append("<tr>\r\n");
					stringBuilder.append("<th>");
					stringBuilder.append(TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_projection_false_northing), outputUnits.getSuffix()));
					stringBuilder.append("</th>\r\n");
					stringBuilder.append("<td>");
					stringBuilder.append(TextUtil.formatDouble(outputUnits.fromMeters(projectParam.getFalseNorthing())));
					stringBuilder.append("</td>\r\n");
					stringBuilder.append("</tr>\r\n");
					stringBuilder.append("<tr>\r\n");
					stringBuilder.append("<th>");
					stringBuilder.append(TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_projection_false_easting), outputUnits.getSuffix()));
					stringBuilder.append("</th>\r\n");
					stringBuilder.append("<td>");
					stringBuilder.append(TextUtil.formatDouble(outputUnits.fromMeters(projectParam.getFalseEasting())));
					stringBuilder.append("</td>\r\n");
					stringBuilder.append("</tr>\r\n");
					stringBuilder.append("<tr>\r\n");
					stringBuilder.append("<th>");
					stringBuilder.append(AppHelper.getStringById(R.string.string_projection_reference_longitude));
					stringBuilder.append("</th>\r\n");
					stringBuilder.append("<td>");
					stringBuilder.append(strCentralMeridian);
					stringBuilder.append("</td>\r\n");
					stringBuilder.append("</tr>\r\n");
					stringBuilder.append("<tr>\r\n");
					stringBuilder.append("<th>");
					stringBuilder.append(AppHelper.getStringById(R.string.string_projection_reference_latitude));
					stringBuilder.append("</th>\r\n");
					stringBuilder.append("<td>");
					stringBuilder.append(strReferenceLatitude);
					stringBuilder.append("</td>\r\n");
					stringBuilder.append("</tr>\r\n");
					stringBuilder.append("<tr>\r\n");
					stringBuilder.append("<th>");
					stringBuilder.append(AppHelper.getStringById(R.string.string_projection_parallel1));
					stringBuilder.append("</th>\r\n");
					stringBuilder.append("<td>");
					stringBuilder.append(strLatitude1);
					stringBuilder.append("</td>\r\n");
					stringBuilder.append("</tr>\r\n");
					stringBuilder.append("<tr>\r\n");
					stringBuilder.append("<th>");
					stringBuilder.append(AppHelper.getStringById(R.string.string_projection_parallel2));
					stringBuilder.append("</th>\r\n");
					stringBuilder.append("<td>");
					stringBuilder.append(strLatitude2);
					stringBuilder.append("</td>\r\n");
					stringBuilder.append("</tr>\r\n");
					break;

				// These three share 6 rows: type, central meridian, false northing, false easting,
				// scale and reference latitude.
				case PRJ_LAMBERT_CONFORMAL_CONIC_1SP:
				case PRJ_STEREA:
				case PRJ_STERE:
					stringBuilder.append("<tr>\r\n");
					stringBuilder.append("<th rowspan=\"6\">");
					stringBuilder.append(AppHelper.getStringById(R.string.title_project_param));
					stringBuilder.append("</th>\r\n");
					stringBuilder.append("<th>");
					stringBuilder.append(AppHelper.getStringById(R.string.string_projection_type));
					stringBuilder.append("</th>\r\n");
					stringBuilder.append("<td>");
					stringBuilder.append(CoordSystemLabels.getProjectTypeName(projectParam.getProjectType()));
					stringBuilder.append("</td>");
					stringBuilder.append("</tr>\r\n");
					stringBuilder.append("<tr>\r\n");
					stringBuilder.append("<th>");
					stringBuilder.append(AppHelper.getStringById(R.string.string_projection_central_meridian));
					stringBuilder.append("</th>\r\n");
					stringBuilder.append("<td>");
					stringBuilder.append(strCentralMeridian);
					stringBuilder.append("</td>\r\n");
					stringBuilder.append("</tr>\r\n");
					stringBuilder.append("<tr>\r\n");
					stringBuilder.append("<th>");
					stringBuilder.append(TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_projection_false_northing), outputUnits.getSuffix()));
					stringBuilder.append("</th>\r\n");
					stringBuilder.append("<td>");
					stringBuilder.append(TextUtil.formatDouble(outputUnits.fromMeters(projectParam.getFalseNorthing())));
					stringBuilder.append("</td>\r\n");
					stringBuilder.append("</tr>\r\n");
					stringBuilder.append("<tr>\r\n");
					stringBuilder.append("<th>");
					stringBuilder.append(TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_projection_false_easting), outputUnits.getSuffix()));
					stringBuilder.append("</th>\r\n");
					stringBuilder.append("<td>");
					stringBuilder.append(TextUtil.formatDouble(outputUnits.fromMeters(projectParam.getFalseEasting())));
					stringBuilder.append("</td>\r\n");
					stringBuilder.append("</tr>\r\n");
					stringBuilder.append("<tr>\r\n");
					stringBuilder.append("<th>");
					stringBuilder.append(AppHelper.getStringById(R.string.string_projection_scale));
					stringBuilder.append("</th>\r\n");
					stringBuilder.append("<td>");
					stringBuilder.append(TextUtil.formatDouble(projectParam.getScale(),10));
					stringBuilder.append("</td>\r\n");
					stringBuilder.append("</tr>\r\n");
					stringBuilder.append("<tr>\r\n");
					stringBuilder.append("<th>");
					stringBuilder.append(AppHelper.getStringById(R.string.string_projection_reference_latitude));
					stringBuilder.append("</th>\r\n");
					stringBuilder.append("<td>");
					stringBuilder.append(strReferenceLatitude);
					stringBuilder.append("</td>\r\n");
					stringBuilder.append("</tr>\r\n");
					break;

				// UTM writes only 3 rows: type, central meridian and false northing. No false
				// easting or scale row is written here.
				case PRJ_UTM:
					stringBuilder.append("<tr>\r\n");
					stringBuilder.append("<th rowspan=\"3\">");
					stringBuilder.append(AppHelper.getStringById(R.string.title_project_param));
					stringBuilder.append("</th>\r\n");
					stringBuilder.append("<th>");
					stringBuilder.append(AppHelper.getStringById(R.string.string_projection_type));
					stringBuilder.append("</th>\r\n");
					stringBuilder.append("<td>");
					stringBuilder.append(CoordSystemLabels.getProjectTypeName(projectParam.getProjectType()));
					stringBuilder.append("</td>");
					stringBuilder.append("</tr>\r\n");
					stringBuilder.append("<tr>\r\n");
					stringBuilder.append("<th>");
					stringBuilder.append(AppHelper.getStringById(R.string.string_projection_central_meridian));
					stringBuilder.append("</th>\r\n");
					stringBuilder.append("<td>");
					stringBuilder.append(strCentralMeridian);
					stringBuilder.append("</td>\r\n");
					stringBuilder.append("</tr>\r\n");
					stringBuilder.append("<tr>\r\n");
					stringBuilder.append("<th>");
					stringBuilder.append(TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_projection_false_northing), outputUnits.getSuffix()));
					stringBuilder.append("</th>\r\n");
					stringBuilder.append("<td>");
					stringBuilder.append(TextUtil.formatDouble(outputUnits.fromMeters(projectParam.getFalseNorthing())));
					stringBuilder.append("</td>\r\n");
					stringBuilder.append("</tr>\r\n");
					break;

				// These write 7 rows: type, central meridian, false northing, false easting,
				// scale, projection height and reference latitude.
				case ProjectType_Gauss_3:
				case ProjectType_Gauss_6:
				case PRJ_TRANSVERSE_MERCATOR:
				case PRJ_TRANSVERSE_MERCATOR_SOUTH:
					stringBuilder.append("<tr>\r\n");
					stringBuilder.append("<th rowspan=\"7\">");
					stringBuilder.append(AppHelper.getStringById(R.string.title_project_param));
					stringBuilder.append("</th>\r\n");
					stringBuilder.append("<th>");
					stringBuilder.append(AppHelper.getStringById(R.string.string_projection_type));
					stringBuilder.append("</th>\r\n");
					stringBuilder.append("<td>");
					stringBuilder.append(CoordSystemLabels.getProjectTypeName(projectParam.getProjectType()));
					stringBuilder.append("</td>");
					stringBuilder.append("</tr>\r\n");
					stringBuilder.append("<tr>\r\n");
					stringBuilder.append("<th>");
					stringBuilder.append(AppHelper.getStringById(R.string.string_projection_central_meridian));
					stringBuilder.append("</th>\r\n");
					stringBuilder.append("<td>");
					stringBuilder.append(strCentralMeridian);
					stringBuilder.append("</td>\r\n");
					stringBuilder.append("</tr>\r\n");
					stringBuilder.append("<tr>\r\n");
					stringBuilder.append("<th>");
					stringBuilder.append(TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_projection_false_northing), outputUnits.getSuffix()));
					stringBuilder.append("</th>\r\n");
					stringBuilder.append("<td>");
					stringBuilder.append(TextUtil.formatDouble(outputUnits.fromMeters(projectParam.getFalseNorthing())));
					stringBuilder.append("</td>\r\n");
					stringBuilder.append("</tr>\r\n");
					stringBuilder.append("<tr>\r\n");
					stringBuilder.append("<th>");
					stringBuilder.append(TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_projection_false_easting), outputUnits.getSuffix()));
					stringBuilder.append("</th>\r\n");
					stringBuilder.append("<td>");
					stringBuilder.append(TextUtil.formatDouble(outputUnits.fromMeters(projectParam.getFalseEasting())));
					stringBuilder.append("</td>\r\n");
					stringBuilder.append("</tr>\r\n");
					stringBuilder.append("<tr>\r\n");
					stringBuilder.append("<th>");
					stringBuilder.append(AppHelper.getStringById(R.string.string_projection_scale));
					stringBuilder.append("</th>\r\n");
					stringBuilder.append("<td>");
					stringBuilder.append(TextUtil.formatDouble(projectParam.getScale(),10));
					stringBuilder.append("</td>\r\n");
					stringBuilder.append("</tr>\r\n");
					stringBuilder.append("<tr>\r\n");
					stringBuilder.append("<th>");
					stringBuilder.append(AppHelper.getStringById(R.string.string_projection_projection_height));
					stringBuilder.append("</th>\r\n");
					stringBuilder.append("<td>");
					// Unlike the Cassini and default branches, the projection height here is
					// printed as stored, with four decimals and no unit suffix in its header.
					stringBuilder.append(TextUtil.formatDouble(projectParam.getProjectionHeight(),4));
					stringBuilder.append("</td>\r\n");
					stringBuilder.append("</tr>\r\n");
					stringBuilder.append("<tr>\r\n");
					stringBuilder.append("<th>");
					stringBuilder.append(AppHelper.getStringById(R.string.string_projection_reference_latitude));
					stringBuilder.append("</th>\r\n");
					stringBuilder.append("<td>");
					stringBuilder.append(strReferenceLatitude);
					stringBuilder.append("</td>\r\n");
					stringBuilder.append("</tr>\r\n");
					break;

				// Only the type row is written, so the rowspan is 1.
				case ProjectType_Romania_30:
				case ProjectType_Romania_70:
					stringBuilder.append("<tr>\r\n");
					stringBuilder.append("<th rowspan=\"1\">");
					stringBuilder.append(AppHelper.getStringById(R.string.title_project_param));
					stringBuilder.append("</th>\r\n");
					stringBuilder.append("<th>");
					stringBuilder.append(AppHelper.getStringById(R.string.string_projection_type));
					stringBuilder.append("</th>\r\n");
					stringBuilder.append("<td>");
					stringBuilder.append(CoordSystemLabels.getProjectTypeName(projectParam.getProjectType()));
					stringBuilder.append("</td>");
					stringBuilder.append("</tr>\r\n");
					break;

				// SOMERC writes 6 rows. It uses no central-meridian row; strCentralMeridian is
				// shown under the reference-longitude label instead.
				case PRJ_SOMERC:
					stringBuilder.append("<tr>\r\n");
					stringBuilder.append("<th rowspan=\"6\">");
					stringBuilder.append(AppHelper.getStringById(R.string.title_project_param));
					stringBuilder.append("</th>\r\n");
					stringBuilder.append("<th>");
					stringBuilder.append(AppHelper.getStringById(R.string.string_projection_type));
					stringBuilder.append("</th>\r\n");
					stringBuilder.append("<td>");
					stringBuilder.append(CoordSystemLabels.getProjectTypeName(projectParam.getProjectType()));
					stringBuilder.append("</td>");
					stringBuilder.append("</tr>\r\n");
					stringBuilder.append("<tr>\r\n");
					stringBuilder.append("<th>");
					stringBuilder.append(TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_projection_false_northing), outputUnits.getSuffix()));
					stringBuilder.append("</th>\r\n");
					stringBuilder.append("<td>");
					stringBuilder.append(TextUtil.formatDouble(outputUnits.fromMeters(projectParam.getFalseNorthing())));
					stringBuilder.append("</td>\r\n");
					stringBuilder.append("</tr>\r\n");
					stringBuilder.append("<tr>\r\n");
					stringBuilder.append("<th>");
					stringBuilder.append(TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_projection_false_easting), outputUnits.getSuffix()));
					stringBuilder.append("</th>\r\n");
					stringBuilder.append("<td>");
					stringBuilder.append(TextUtil.formatDouble(outputUnits.fromMeters(projectParam.getFalseEasting())));
					stringBuilder.append("</td>\r\n");
					stringBuilder.append("</tr>\r\n");
					stringBuilder.append("<tr>\r\n");
					stringBuilder.append("<th>");
					stringBuilder.append(AppHelper.getStringById(R.string.string_projection_scale));
					stringBuilder.append("</th>\r\n");
					stringBuilder.append("<td>");
					stringBuilder.append(TextUtil.formatDouble(projectParam.getScale(),10));
					stringBuilder.append("</td>\r\n");
					stringBuilder.append("</tr>\r\n");
					stringBuilder.append("<tr>\r\n");
					stringBuilder.append("<th>");
					stringBuilder.append(AppHelper.getStringById(R.string.string_projection_reference_longitude));
					stringBuilder.append("</th>\r\n");
					stringBuilder.append("<td>");
					stringBuilder.append(strCentralMeridian);
					stringBuilder.append("</td>\r\n");
					stringBuilder.append("</tr>\r\n");
					stringBuilder.append("<tr>\r\n");
					stringBuilder.append("<th>");
					stringBuilder.append(AppHelper.getStringById(R.string.string_projection_reference_latitude));
					stringBuilder.append("</th>\r\n");
					stringBuilder.append("<td>");
					stringBuilder.append(strReferenceLatitude);
					stringBuilder.append("</td>\r\n");
					stringBuilder.append("</tr>\r\n");
					break;

				// Cassini writes 6 rows, with no scale row. Its projection height goes through
				// outputUnits with six decimals.
				case PRJ_CASSINI:
					stringBuilder.append("<tr>\r\n");
					stringBuilder.append("<th rowspan=\"6\">");
					stringBuilder.append(AppHelper.getStringById(R.string.title_project_param));
					stringBuilder.append("</th>\r\n");
					stringBuilder.append("<th>");
					stringBuilder.append(AppHelper.getStringById(R.string.string_projection_type));
					stringBuilder.append("</th>\r\n");
					stringBuilder.append("<td>");
					stringBuilder.append(CoordSystemLabels.getProjectTypeName(projectParam.getProjectType()));
					stringBuilder.append("</td>");
					stringBuilder.append("</tr>\r\n");
					stringBuilder.append("<tr>\r\n");
					stringBuilder.append("<th>");
					stringBuilder.append(AppHelper.getStringById(R.string.string_projection_central_meridian));
					stringBuilder.append("</th>\r\n");
					stringBuilder.append("<td>");
					stringBuilder.append(strCentralMeridian);
					stringBuilder.append("</td>\r\n");
					stringBuilder.append("</tr>\r\n");
					stringBuilder.append("<tr>\r\n");
					stringBuilder.append("<th>");
					stringBuilder.append(TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_projection_false_northing), outputUnits.getSuffix()));
					stringBuilder.append("</th>\r\n");
					stringBuilder.append("<td>");
					stringBuilder.append(TextUtil.formatDouble(outputUnits.fromMeters(projectParam.getFalseNorthing())));
					stringBuilder.append("</td>\r\n");
					stringBuilder.append("</tr>\r\n");
					stringBuilder.append("<tr>\r\n");
					stringBuilder.append("<th>");
					stringBuilder.append(TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_projection_false_easting), outputUnits.getSuffix()));
					stringBuilder.append("</th>\r\n");
					stringBuilder.append("<td>");
					stringBuilder.append(TextUtil.formatDouble(outputUnits.fromMeters(projectParam.getFalseEasting())));
					stringBuilder.append("</td>\r\n");
					stringBuilder.append("</tr>\r\n");
					stringBuilder.append("<tr>\r\n");
					stringBuilder.append("<th>");
					stringBuilder.append(TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_projection_projection_height), outputUnits.getSuffix()));
					stringBuilder.append("</th>\r\n");
					stringBuilder.append("<td>");
					stringBuilder.append(TextUtil.formatDouble(outputUnits.fromMeters(projectParam.getProjectionHeight()), 6));
					stringBuilder.append("</td>\r\n");
					stringBuilder.append("</tr>\r\n");
					stringBuilder.append("<tr>\r\n");
					stringBuilder.append("<th>");
					stringBuilder.append(AppHelper.getStringById(R.string.string_projection_reference_latitude));
					stringBuilder.append("</th>\r\n");
					stringBuilder.append("<td>");
					stringBuilder.append(strReferenceLatitude);
					stringBuilder.append("</td>\r\n");
					stringBuilder.append("</tr>\r\n");
					break;

				// OMERC writes 8 rows. It is the only case that uses strAngle1 (grid angle);
				// strAngle2 (azimuth) also appears under Krovak.
				case PRJ_OMERC:
					stringBuilder.append("<tr>\r\n");
					stringBuilder.append("<th rowspan=\"8\">");
					stringBuilder.append(AppHelper.getStringById(R.string.title_project_param));
					stringBuilder.append("</th>\r\n");
					stringBuilder.append("<th>");
					stringBuilder.append(AppHelper.getStringById(R.string.string_projection_type));
					stringBuilder.append("</th>\r\n");
					stringBuilder.append("<td>");
					stringBuilder.append(CoordSystemLabels.getProjectTypeName(projectParam.getProjectType()));
					stringBuilder.append("</td>");
					stringBuilder.append("</tr>\r\n");
					stringBuilder.append("<tr>\r\n");
					stringBuilder.append("<th>");
					stringBuilder.append(TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_projection_false_northing), outputUnits.getSuffix()));
					stringBuilder.append("</th>\r\n");
					stringBuilder.append("<td>");
					stringBuilder.append(TextUtil.formatDouble(outputUnits.fromMeters(projectParam.getFalseNorthing())));
					stringBuilder.append("</td>\r\n");
					stringBuilder.append("</tr>\r\n");
					stringBuilder.append("<tr>\r\n");
					stringBuilder.append("<th>");
					stringBuilder.append(TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_projection_false_easting), outputUnits.getSuffix()));
					stringBuilder.append("</th>\r\n");
					stringBuilder.append("<td>");
					stringBuilder.append(TextUtil.formatDouble(outputUnits.fromMeters(projectParam.getFalseEasting())));
					stringBuilder.append("</td>\r\n");
					stringBuilder.append("</tr>\r\n");
					stringBuilder.append("<tr>\r\n");
					stringBuilder.append("<th>");
					stringBuilder.append(AppHelper.getStringById(R.string.string_projection_scale));
					stringBuilder.append("</th>\r\n");
					stringBuilder.append("<td>");
					stringBuilder.append(TextUtil.formatDouble(projectParam.getScale(),10));
					stringBuilder.append("</td>\r\n");
					stringBuilder.append("</tr>\r\n");
					stringBuilder.append("<tr>\r\n");
					stringBuilder.append("<th>");
					stringBuilder.append(AppHelper.getStringById(R.string.string_projection_reference_longitude));
					stringBuilder.append("</th>\r\n");
					stringBuilder.append("<td>");
					stringBuilder.append(strCentralMeridian);
					stringBuilder.append("</td>\r\n");
					stringBuilder.append("</tr>\r\n");
					stringBuilder.append("<tr>\r\n");
					stringBuilder.append("<th>");
					stringBuilder.append(AppHelper.getStringById(R.string.string_projection_reference_latitude));
					stringBuilder.append("</th>\r\n");
					stringBuilder.append("<td>");
					stringBuilder.append(strReferenceLatitude);
					stringBuilder.append("</td>\r\n");
					stringBuilder.append("</tr>\r\n");
					stringBuilder.append("<tr>\r\n");
					stringBuilder.append("<th>");
					stringBuilder.append(AppHelper.getStringById(R.string.string_projection_grid_angle));
					stringBuilder.append("</th>\r\n");
					stringBuilder.append("<td>");
					stringBuilder.append(strAngle1);
					stringBuilder.append("</td>\r\n");
					stringBuilder.append("</tr>\r\n");
					stringBuilder.append("<tr>\r\n");
					stringBuilder.append("<th>");
					stringBuilder.append(AppHelper.getStringById(R.string.string_projection_azimuth));
					stringBuilder.append("</th>\r\n");
					stringBuilder.append("<td>");
					stringBuilder.append(strAngle2);
					stringBuilder.append("</td>\r\n");
					stringBuilder.append("</tr>\r\n");
					break;

				// Krovak writes 8 rows. The single parallel row reuses strLatitude1, the value
				// formatted from getParallel1().
				case PRJ_KROVAK:
					stringBuilder.append("<tr>\r\n");
					stringBuilder.append("<th rowspan=\"8\">");
					stringBuilder.append(AppHelper.getStringById(R.string.title_project_param));
					stringBuilder.append("</th>\r\n");
					stringBuilder.append("<th>");
					stringBuilder.append(AppHelper.getStringById(R.string.string_projection_type));
					stringBuilder.append("</th>\r\n");
					stringBuilder.append("<td>");
					stringBuilder.append(CoordSystemLabels.getProjectTypeName(projectParam.getProjectType()));
					stringBuilder.append("</td>");
					stringBuilder.append("</tr>\r\n");
					stringBuilder.append("<tr>\r\n");
					stringBuilder.append("<th>");
					stringBuilder.append(TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_projection_false_northing), outputUnits.getSuffix()));
					stringBuilder.append("</th>\r\n");
					stringBuilder.append("<td>");
					stringBuilder.append(TextUtil.formatDouble(outputUnits.fromMeters(projectParam.getFalseNorthing())));
					stringBuilder.append("</td>\r\n");
					stringBuilder.append("</tr>\r\n");
					stringBuilder.append("<tr>\r\n");
					stringBuilder.append("<th>");
					stringBuilder.append(TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_projection_false_easting), outputUnits.getSuffix()));
					stringBuilder.append("</th>\r\n");
					stringBuilder.append("<td>");
					stringBuilder.append(TextUtil.formatDouble(outputUnits.fromMeters(projectParam.getFalseEasting())));
					stringBuilder.append("</td>\r\n");
					stringBuilder.append("</tr>\r\n");
					stringBuilder.append("<tr>\r\n");
					stringBuilder.append("<th>");
					stringBuilder.append(AppHelper.getStringById(R.string.string_projection_scale));
					stringBuilder.append("</th>\r\n");
					stringBuilder.append("<td>");
					stringBuilder.append(TextUtil.formatDouble(projectParam.getScale(),10));
					stringBuilder.append("</td>\r\n");
					stringBuilder.append("</tr>\r\n");
					stringBuilder.append("<tr>\r\n");
					stringBuilder.append("<th>");
					stringBuilder.append(AppHelper.getStringById(R.string.string_projection_reference_longitude));
					stringBuilder.append("</th>\r\n");
					stringBuilder.append("<td>");
					stringBuilder.append(strCentralMeridian);
					stringBuilder.append("</td>\r\n");
					stringBuilder.append("</tr>\r\n");
					stringBuilder.append("<tr>\r\n");
					stringBuilder.append("<th>");
					stringBuilder.append(AppHelper.getStringById(R.string.string_projection_reference_latitude));
					stringBuilder.append("</th>\r\n");
					stringBuilder.append("<td>");
					stringBuilder.append(strReferenceLatitude);
					stringBuilder.append("</td>\r\n");
					stringBuilder.append("</tr>\r\n");
					stringBuilder.append("<tr>\r\n");
					stringBuilder.append("<th>");
					stringBuilder.append(AppHelper.getStringById(R.string.string_projection_parallel));
					stringBuilder.append("</th>\r\n");
					stringBuilder.append("<td>");
					stringBuilder.append(strLatitude1);
					stringBuilder.append("</td>\r\n");
					stringBuilder.append("</tr>\r\n");
					stringBuilder.append("<tr>\r\n");
					stringBuilder.append("<th>");
					stringBuilder.append(AppHelper.getStringById(R.string.string_projection_azimuth));
					stringBuilder.append("</th>\r\n");
					stringBuilder.append("<td>");
					stringBuilder.append(strAngle2);
					stringBuilder.append("</td>\r\n");
					stringBuilder.append("</tr>\r\n");
					break;

				// Any other projection type writes 7 rows, the same set as the Gauss and
				// transverse Mercator group. The projection height is unit-converted with six
				// decimals.
				default:
					stringBuilder.append("<tr>\r\n");
					stringBuilder.append("<th rowspan=\"7\">");
					stringBuilder.append(AppHelper.getStringById(R.string.title_project_param));
					stringBuilder.append("</th>\r\n");
					stringBuilder.append("<th>");
					stringBuilder.append(AppHelper.getStringById(R.string.string_projection_type));
					stringBuilder.append("</th>\r\n");
					stringBuilder.append("<td>");
					stringBuilder.append(CoordSystemLabels.getProjectTypeName(projectParam.getProjectType()));
					stringBuilder.append("</td>");
					stringBuilder.append("</tr>\r\n");
					stringBuilder.append("<tr>\r\n");
					stringBuilder.append("<th>");
					stringBuilder.append(AppHelper.getStringById(R.string.string_projection_central_meridian));
					stringBuilder.append("</th>\r\n");
					stringBuilder.append("<td>");
					stringBuilder.append(strCentralMeridian);
					stringBuilder.append("</td>\r\n");
					stringBuilder.append("</tr>\r\n");
					stringBuilder.append("<tr>\r\n");
					stringBuilder.append("<th>");
					stringBuilder.append(TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_projection_false_northing), outputUnits.getSuffix()));
					stringBuilder.append("</th>\r\n");
					stringBuilder.append("<td>");
					stringBuilder.append(TextUtil.formatDouble(outputUnits.fromMeters(projectParam.getFalseNorthing())));
					stringBuilder.append("</td>\r\n");
					stringBuilder.append("</tr>\r\n");
					stringBuilder.append("<tr>\r\n");
					stringBuilder.append("<th>");
					stringBuilder.append(TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_projection_false_easting), outputUnits.getSuffix()));
					stringBuilder.append("</th>\r\n");
					stringBuilder.append("<td>");
					stringBuilder.append(TextUtil.formatDouble(outputUnits.fromMeters(projectParam.getFalseEasting())));
					stringBuilder.append("</td>\r\n");
					stringBuilder.append("</tr>\r\n");
					stringBuilder.append("<tr>\r\n");
					stringBuilder.append("<th>");
					stringBuilder.append(AppHelper.getStringById(R.string.string_projection_scale));
					stringBuilder.append("</th>\r\n");
					stringBuilder.append("<td>");
					stringBuilder.append(TextUtil.formatDouble(projectParam.getScale(),10));
					stringBuilder.append("</td>\r\n");
					stringBuilder.append("</tr>\r\n");
					stringBuilder.append("<tr>\r\n");
					stringBuilder.append("<th>");
					stringBuilder.append(TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_projection_projection_height), outputUnits.getSuffix()));
					stringBuilder.append("</th>\r\n");
					stringBuilder.append("<td>");
					stringBuilder.append(TextUtil.formatDouble(outputUnits.fromMeters(projectParam.getProjectionHeight()),6));
					stringBuilder.append("</td>\r\n");
					stringBuilder.append("</tr>\r\n");
					stringBuilder.append("<tr>\r\n");
					stringBuilder.append("<th>");
					stringBuilder.append(AppHelper.getStringById(R.string.string_projection_reference_latitude));
					stringBuilder.append("</th>\r\n");
					stringBuilder.append("<td>");
					stringBuilder.append(strReferenceLatitude);
					stringBuilder.append("</td>\r\n");
					stringBuilder.append("</tr>\r\n");
					break;
				}
				
				fileStream.write(stringBuilder.toString().getBytes());
				stringBuilder.setLength(0);

				//ITRF参数
				tagItrfParameter itrfParam = sysParam.getItrfParameter();
				// The ITRF section is left out entirely for TYPE_ITRF_NULL. Its rowspan is 5 with
				// velocities (type, epoch, Vx, Vy, Vz) and 2 without.
				if (itrfParam.getType() != ItrfType.TYPE_ITRF_NULL)
				{
					boolean bHasVelocity = itrfParam.isInputVelocity();
					
					stringBuilder.append("<tr>\r\n");
					if (bHasVelocity)
					{
						stringBuilder.append("<th rowspan=\"5\">");
						stringBuilder.append(AppHelper.getStringById(R.string.title_itrf_param));
						stringBuilder.append("</th>\r\n");
					}
					else
					{
						stringBuilder.append("<th rowspan=\"2\">");
						stringBuilder.append(AppHelper.getStringById(R.string.title_itrf_param));
						stringBuilder.append("</th>\r\n");
					}
					
					String strITRF = CoordSystemLabels.getItrfTypeName(itrfParam.getType());
					stringBuilder.append("<th>");
					stringBuilder.append(AppHelper.getStringById(R.string.label_itrf_type));
					stringBuilder.append("</th>\r\n");
					stringBuilder.append("<td>");
					stringBuilder.append(strITRF);
					stringBuilder.append("</td>");
					stringBuilder.append("</tr>\r\n");
					stringBuilder.append("<tr>\r\n");
					stringBuilder.append("<th>");
					stringBuilder.append(AppHelper.getStringById(R.string.label_src_ellipsoid_itrf_eph));
					stringBuilder.append("</th>\r\n");
					stringBuilder.append("<td>");
					stringBuilder.append(TextUtil.formatDouble(itrfParam.getEpoch()));
					stringBuilder.append("</td>\r\n");
					stringBuilder.append("</tr>\r\n");
					
					if (bHasVelocity)
					{
						stringBuilder.append("<tr>\r\n");
						stringBuilder.append("<th>");
						// The velocity headers carry a fixed "mm" label, and the values are
						// printed as stored, not through outputUnits.
						stringBuilder.append("Vx(mm)");
						stringBuilder.append("</th>\r\n");
						stringBuilder.append("<td>");
						stringBuilder.append(TextUtil.formatDouble(itrfParam.getVelocityX()));
						stringBuilder.append("</td>\r\n");
						stringBuilder.append("</tr>\r\n");
						stringBuilder.append("<tr>\r\n");
						stringBuilder.append("<th>");
						stringBuilder.append("Vy(mm)");
						stringBuilder.append("</th>\r\n");
						stringBuilder.append("<td>");
						stringBuilder.append(TextUtil.formatDouble(itrfParam.getVelocityY()));
						stringBuilder.append("</td>\r\n");
						stringBuilder.append("</tr>\r\n");
						stringBuilder.append("<tr>\r\n");
						stringBuilder.append("<th>");
						stringBuilder.append("Vz(mm)");
						stringBuilder.append("</th>\r\n");
						stringBuilder.append("<td>");
						stringBuilder.append(TextUtil.formatDouble(itrfParam.getVelocityZ()));
						stringBuilder.append("</td>\r\n");
						stringBuilder.append("</tr>\r\n");
					}
					
					fileStream.write(stringBuilder.toString().getBytes());
					stringBuilder.setLength(0);
				}
				
				//基准转换参数
				tagDatumTransformParameter datumParam = sysParam.getDatumParameter();
				// The datum section is left out entirely for TYPE_DATUM_NULL.
				if (datumParam.getType() != DatumType.TYPE_DATUM_NULL)
				{
					String strDatumTransformType = CoordSystemLabels.getDatumTypeName(datumParam.getType());
					
					stringBuilder.append("<tr>\r\n");
					// The datum rowspan counts the type row plus every row written below.
					// Molodensky gives 4: type, dx, dy, dz. The two *_ORIGIN types give 11: those
					// 4, plus three rotations, scale and X0/Y0/Z0. Every other type gives 8.
					if (datumParam.getType() == DatumType.TYPE_DATUM_MOLODENSKY)
					{
						stringBuilder.append("<th rowspan=\"4\">");
					}
					else if (datumParam.getType() == DatumType.TYPE_DATUM_BURSA_ORIGIN || datumParam.getType() == DatumType.TYPE_DATUM_HELMERT_ORIGIN)
					{
						stringBuilder.append("<th rowspan=\"11\">");
					}
					else
					{
						stringBuilder.append("<th rowspan=\"8\">");
					}
					
					stringBuilder.append(AppHelper.getStringById(R.string.title_coord_system_datum_convert));
					stringBuilder.append("</th>\r\n");
					stringBuilder.append("<th>");
					stringBuilder.append(AppHelper.getStringById(R.string.string_seven_parameter_mode));
					stringBuilder.append("</th>\r\n");
					stringBuilder.append("<td>");
					stringBuilder.append(strDatumTransformType);
					stringBuilder.append("</td>");
					stringBuilder.append("</tr>\r\n");
					stringBuilder.append("<tr>\r\n");
					stringBuilder.append("<th>");
					stringBuilder.append(TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_seven_parameter_dx), outputUnits.getSuffix()));
					stringBuilder.append("</th>\r\n");
					stringBuilder.append("<td>");
					stringBuilder.append(TextUtil.formatFixed(outputUnits.fromMeters(datumParam.getDx()), 6, true));
					stringBuilder.append("</td>\r\n");
					stringBuilder.append("</tr>\r\n");
					stringBuilder.append("<tr>\r\n");
					stringBuilder.append("<th>");
					stringBuilder.append(TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_seven_parameter_dy), outputUnits.getSuffix()));
					stringBuilder.append("</th>\r\n");
					stringBuilder.append("<td>");
					stringBuilder.append(TextUtil.formatFixed(outputUnits.fromMeters(datumParam.getDy()), 6, true));
					stringBuilder.append("</td>\r\n");
					stringBuilder.append("</tr>\r\n");
					stringBuilder.append("<tr>\r\n");
					stringBuilder.append("<th>");
					stringBuilder.append(TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_seven_parameter_dz), outputUnits.getSuffix()));
					stringBuilder.append("</th>\r\n");
					stringBuilder.append("<td>");
					stringBuilder.append(TextUtil.formatFixed(outputUnits.fromMeters(datumParam.getDz()), 6, true));
					stringBuilder.append("</td>\r\n");
					stringBuilder.append("</tr>\r\n");
					
					// Rotations and scale are written for every datum type except Molodensky. This
					// matches the 4-row rowspan given to Molodensky above.
					if ((datumParam.getType() != DatumType.TYPE_DATUM_MOLODENSKY) && (datumParam.getType() != DatumType.TYPE_DATUM_NULL))
					{
						//布尔沙模型的旋转参数大于60秒时标记为红色
						if (((datumParam.getType() == DatumType.TYPE_DATUM_BURSA) || (datumParam.getType() == DatumType.TYPE_DATUM_BURSA_ORIGIN)) && (Math.abs(datumParam.getRx() * 60) > 1.0))
						{
							// This red row is reached only for Bursa types whose Rx times 60
							// exceeds 1.0. Since the value is printed times 3600 as seconds, the
							// test is the 60-second limit stated above. For example, Rx = 0.02
							// gives 0.02 × 60 = 1.2 > 1.0, and the cell shows 72.000000 in the
							// STYLE4 red class.
							stringBuilder.append("<tr>\r\n");
							stringBuilder.append("<th>");
							stringBuilder.append(AppHelper.getStringById(R.string.string_seven_parameter_rx));
							stringBuilder.append("</th>\r\n");
							stringBuilder.append("<td class=\"STYLE4\">");
							stringBuilder.append(TextUtil.formatFixed(datumParam.getRx() * 3600, 6, true));
							stringBuilder.append("</td>\r\n");
							stringBuilder.append("</tr>\r\n");
						}
						else
						{
							stringBuilder.append("<tr>\r\n");
							stringBuilder.append("<th>");
							stringBuilder.append(AppHelper.getStringById(R.string.string_seven_parameter_rx));
							stringBuilder.append("</th>\r\n");
							stringBuilder.append("<td>");
							stringBuilder.append(TextUtil.formatFixed(datumParam.getRx() * 3600, 6, true));
							stringBuilder.append("</td>\r\n");
							stringBuilder.append("</tr>\r\n");
						}
						
						if (((datumParam.getType() == DatumType.TYPE_DATUM_BURSA) || (datumParam.getType() == DatumType.TYPE_DATUM_BURSA_ORIGIN)) && (Math.abs(datumParam.getRy() * 60) > 1.0))
						{
							// Same 60-second test as Rx. Ry = 0.01 gives 0.6, which stays
							// uncoloured and prints as 36.000000.
							stringBuilder.append("<tr>\r\n");
							stringBuilder.append("<th>");
							stringBuilder.append(AppHelper.getStringById(R.string.string_seven_parameter_ry));
							stringBuilder.append("</th>\r\n");
							stringBuilder.append("<td class=\"STYLE4\">");
							stringBuilder.append(TextUtil.formatFixed(datumParam.getRy() * 3600, 6, true));
							stringBuilder.append("</td>\r\n");
							stringBuilder.append("</tr>\r\n");
						}
						else
						{
							stringBuilder.append("<tr>\r\n");
							stringBuilder.append("<th>");
							stringBuilder.append(AppHelper.getStringById(R.string.string_seven_parameter_ry));
							stringBuilder.append("</th>\r\n");
							stringBuilder.append("<td>");
							stringBuilder.append(TextUtil.formatFixed(datumParam.getRy() * 3600, 6, true));
							stringBuilder.append("</td>\r\n");
							stringBuilder.append("</tr>\r\n");
						}

						if (((datumParam.getType() == DatumType.TYPE_DATUM_BURSA) || (datumParam.getType() == DatumType.TYPE_DATUM_BURSA_ORIGIN)) && (Math.abs(datumParam.getRz() * 60) > 1.0))
						{
							// Same 60-second test for Rz. Exactly one minute (0.016666...) is not
							// greater than 1.0 after times 60 and is not coloured.
							stringBuilder.append("<tr>\r\n");
							stringBuilder.append("<th>");
							stringBuilder.append(AppHelper.getStringById(R.string.string_seven_parameter_rz));
							stringBuilder.append("</th>\r\n");
							stringBuilder.append("<td class=\"STYLE4\">");
							stringBuilder.append(TextUtil.formatFixed(datumParam.getRz() * 3600, 6, true));
							stringBuilder.append("</td>\r\n");
							stringBuilder.append("</tr>\r\n");
						}
						else
						{
							stringBuilder.append("<tr>\r\n");
							stringBuilder.append("<th>");
							stringBuilder.append(AppHelper.getStringById(R.string.string_seven_parameter_rz));
							stringBuilder.append("</th>\r\n");
							stringBuilder.append("<td>");
							stringBuilder.append(TextUtil.formatFixed(datumParam.getRz() * 3600, 6, true));
							stringBuilder.append("</td>\r\n");
							stringBuilder.append("</tr>\r\n");
						}

						stringBuilder.append("<tr>\r\n");
						stringBuilder.append("<th>");
						stringBuilder.append(AppHelper.getStringById(R.string.string_seven_parameter_k));
						stringBuilder.append("</th>\r\n");
						stringBuilder.append("<td>");
						// Scale is multiplied by 1,000,000 before printing, so a stored 2.5e-6
						// shows as 2.5000000000.
						stringBuilder.append(TextUtil.formatFixed(datumParam.getScale() * 1000000, 10, true));
						stringBuilder.append("</td>\r\n");
						stringBuilder.append("</tr>\r\n");
					}
					
					// These three origin rows exist only for the *_ORIGIN types. They are the
					// reason those types get rowspan 11 instead of 8.
					if ((datumParam.getType() == DatumType.TYPE_DATUM_BURSA_ORIGIN) || (datumParam.getType() == DatumType.TYPE_DATUM_HELMERT_ORIGIN))
					{
						stringBuilder.append("<tr>\r\n");
						stringBuilder.append("<th>");
						stringBuilder.append(TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_seven_parameter_x0), outputUnits.getSuffix()));
						stringBuilder.append("</th>\r\n");
						stringBuilder.append("<td>");
						stringBuilder.append(TextUtil.formatFixed(outputUnits.fromMeters(datumParam.getX0()), 6, true));
						stringBuilder.append("</td>\r\n");
						stringBuilder.append("</tr>\r\n");
						stringBuilder.append("<tr>\r\n");
						stringBuilder.append("<th>");
						stringBuilder.append(TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_seven_parameter_y0), outputUnits.getSuffix()));
						stringBuilder.append("</th>\r\n");
						stringBuilder.append("<td>");
						stringBuilder.append(TextUtil.formatFixed(outputUnits.fromMeters(datumParam.getY0()), 6, true));
						stringBuilder.append("</td>\r\n");
						stringBuilder.append("</tr>\r\n");
						stringBuilder.append("<tr>\r\n");
						stringBuilder.append("<th>");
						stringBuilder.append(TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_seven_parameter_z0), outputUnits.getSuffix()));
						stringBuilder.append("</th>\r\n");
						stringBuilder.append("<td>");
						stringBuilder.append(TextUtil.formatFixed(outputUnits.fromMeters(datumParam.getZ0()), 6, true));
						stringBuilder.append("</td>\r\n");
						stringBuilder.append("</tr>\r\n");
					}
					
					fileStream.write(stringBuilder.toString().getBytes());
					stringBuilder.setLength(0);
				}
				
				//平面转换参数
				tagHorizontalTransformParameter horizontalTransformParam = sysParam.getHorizontalParameter();
				// The horizontal section is left out entirely for TYPE_HORIZONTAL_NULL.
				if (horizontalTransformParam.getType() != HorizontalTransformType.TYPE_HORIZONTAL_NULL)
				{
					stringBuilder.append("<tr>\r\n");
					// The horizontal rowspan counts type, north, east, convergence and scale,
					// which is 5. TGO adds origin north and east for 7, matching the extra rows
					// appended at the end of this block.
					if (horizontalTransformParam.getType() == HorizontalTransformType.TYPE_HORIZONTAL_TGO)
					{
						stringBuilder.append("<th rowspan=\"7\">");
					}
					else
					{
						stringBuilder.append("<th rowspan=\"5\">");
					}
					stringBuilder.append(AppHelper.getStringById(R.string.title_horizontal_param));
					stringBuilder.append("</th>\r\n");
					stringBuilder.append("<th>");
					stringBuilder.append(AppHelper.getStringById(R.string.string_correction_type));
					stringBuilder.append("</th>\r\n");
					stringBuilder.append("<td>");
					stringBuilder.append(TextUtil.formatDouble(outputUnits.fromMeters(horizontalTransformParam.getNorthOffset()),6));
					stringBuilder.append(CoordSystemLabels.getHorizontalTypeName(horizontalTransformParam.getType()));
					stringBuilder.append("</td>");
					stringBuilder.append("</tr>\r\n");
					stringBuilder.append("<th>");
					stringBuilder.append(TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_horizontal_parameter_north), outputUnits.getSuffix()));
					stringBuilder.append("</th>\r\n");
					stringBuilder.append("<td>");
					stringBuilder.append(TextUtil.formatDouble(outputUnits.fromMeters(horizontalTransformParam.getNorthOffset()), 6));
					stringBuilder.append("</td>");
					stringBuilder.append("</tr>\r\n");
					stringBuilder.append("<tr>\r\n");
					stringBuilder.append("<th>");
					stringBuilder.append(TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_horizontal_parameter_east), outputUnits.getSuffix()));
					stringBuilder.append("</th>\r\n");
					stringBuilder.append("<td>");
					stringBuilder.append(TextUtil.formatDouble(outputUnits.fromMeters(horizontalTransformParam.getEastOffset()), 6));
					stringBuilder.append("</td>\r\n");
					stringBuilder.append("</tr>\r\n");
					stringBuilder.append("<tr>\r\n");

					// strContent is reused here only as scratch space for the convergence text.
					// Every later use of strContent assigns it afresh before appending.
					strContent = outputFormat2.formatWithMode(horizontalTransformParam.getRotation());
					stringBuilder.append("<th>");
					stringBuilder.append(AppHelper.getStringById(R.string.string_horizontal_parameter_ca));
					stringBuilder.append("</th>\r\n");
					stringBuilder.append("<td>");
					stringBuilder.append(strContent);
					stringBuilder.append("</td>\r\n");
					stringBuilder.append("</tr>\r\n");
					stringBuilder.append("<tr>\r\n");
					stringBuilder.append("<th>");
					stringBuilder.append(AppHelper.getStringById(R.string.string_horizontal_parameter_k));
					stringBuilder.append("</th>\r\n");
					stringBuilder.append("<td>");
					// The horizontal scale is printed with 18 decimals and without unit
					// conversion.
					stringBuilder.append(TextUtil.formatFixed(horizontalTransformParam.getScale(), 18, true));
					stringBuilder.append("</td>\r\n");
					stringBuilder.append("</tr>\r\n");
					
					if (horizontalTransformParam.getType() == HorizontalTransformType.TYPE_HORIZONTAL_TGO)
					{
						stringBuilder.append("<tr>\r\n");
						stringBuilder.append("<th>");
						stringBuilder.append(TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_horizontal_parameter_org_north), outputUnits.getSuffix()));
						stringBuilder.append("</th>\r\n");
						stringBuilder.append("<td>");
						stringBuilder.append(TextUtil.formatDouble(outputUnits.fromMeters(horizontalTransformParam.getOriginNorth()), 6));
						stringBuilder.append("</td>\r\n");
						stringBuilder.append("</tr>\r\n");
						stringBuilder.append("<tr>\r\n");
						stringBuilder.append("<th>");
						stringBuilder.append(TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_horizontal_parameter_org_east), outputUnits.getSuffix()));
						stringBuilder.append("</th>\r\n");
						stringBuilder.append("<td>");
						stringBuilder.append(TextUtil.formatDouble(outputUnits.fromMeters(horizontalTransformParam.getOriginEast()), 6));
						stringBuilder.append("</td>\r\n");
						stringBuilder.append("</tr>\r\n");
					}
					
					fileStream.write(stringBuilder.toString().getBytes());
					stringBuilder.setLength(0);
				}
				
				//高程拟合模型
				tagVerticalTransformParameter verticalParam = sysParam.getVerticalParameter();
				// The vertical section is left out entirely for TYPE_VERTUCAL_NULL. The geoid rows
				// below are decided separately, by the file name.
				if (verticalParam.getMode() != VerticalTransformType.TYPE_VERTUCAL_NULL)
				{
					stringBuilder.append("<tr>\r\n");
					// The vertical rowspan must follow the rows below. Fixed height writes type
					// and a0, which is 2. TGO writes type, dh, two slopes and two origins, which
					// is 6. Plane and strip write type, a0, a1, a2, n0 and e0, which is 6.
					// Anything else, including surface, adds a3 to a5 for 9.
					if (verticalParam.getMode() == VerticalTransformType.TYPE_VERTUCAL_FIX_HEIGHT)
					{
						stringBuilder.append("<th rowspan=\"2\">");
					}
					else if ((verticalParam.getMode() == VerticalTransformType.TYPE_VERTUCAL_PLANE) || 
							(verticalParam.getMode() == VerticalTransformType.TYPE_VERTUCAL_STRIP) ||
							(verticalParam.getMode() == VerticalTransformType.TYPE_VERTUCAL_TGO))
					{
						stringBuilder.append("<th rowspan=\"6\">");
					}
					else
					{
						stringBuilder.append("<th rowspan=\"9\">");
					}
					stringBuilder.append(AppHelper.getStringById(R.string.title_vertical_param));
					stringBuilder.append("</th>\r\n");
					stringBuilder.append("<th>");
					stringBuilder.append(AppHelper.getStringById(R.string.string_correction_type));
					stringBuilder.append("</th>\r\n");
					stringBuilder.append("<td>");
					stringBuilder.append(CoordSystemLabels.getVerticalTypeName(verticalParam.getMode()));
					stringBuilder.append("</td>");
					stringBuilder.append("</tr>\r\n");
					
					if (verticalParam.getMode() == VerticalTransformType.TYPE_VERTUCAL_TGO)
					{
						tagVerticalBalancingParameter verBalancing = verticalParam.getVerBalancing();
						stringBuilder.append("<th>");
						stringBuilder.append(TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_vertical_parameter_dh), outputUnits.getSuffix()));
						stringBuilder.append("</th>\r\n");
						stringBuilder.append("<td>");
						stringBuilder.append(TextUtil.formatDouble(outputUnits.fromMeters(verBalancing.getDh()), 6));
						stringBuilder.append("</td>");
						stringBuilder.append("</tr>\r\n");
						stringBuilder.append("<tr>\r\n");
						stringBuilder.append("<th>");
						stringBuilder.append(AppHelper.getStringById(R.string.string_vertical_parameter_north_slope));
						stringBuilder.append("</th>\r\n");
						stringBuilder.append("<td>");
						// Slopes are multiplied by 1,000,000 before printing, so a stored 0.000003
						// shows as 3.000000.
						stringBuilder.append(TextUtil.formatDouble(verBalancing.getNorthSlope()*1000000, 6));
						stringBuilder.append("</td>\r\n");
						stringBuilder.append("</tr>\r\n");
						stringBuilder.append("<tr>\r\n");
						stringBuilder.append("<th>");
						stringBuilder.append(AppHelper.getStringById(R.string.string_vertical_parameter_east_slope));
						stringBuilder.append("</th>\r\n");
						stringBuilder.append("<td>");
						stringBuilder.append(TextUtil.formatDouble(verBalancing.getEastSlope()*1000000, 6));
						stringBuilder.append("</td>\r\n");
						stringBuilder.append("</tr>\r\n");
						stringBuilder.append("<tr>\r\n");
						stringBuilder.append("<th>");
						stringBuilder.append(TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_horizontal_parameter_org_north), outputUnits.getSuffix()));
						stringBuilder.append("</th>\r\n");
						stringBuilder.append("<td>");
						stringBuilder.append(TextUtil.formatDouble(outputUnits.fromMeters(verBalancing.getOriginNorth()), 6));
						stringBuilder.append("</td>\r\n");
						stringBuilder.append("</tr>\r\n");
						stringBuilder.append("<tr>\r\n");
						stringBuilder.append("<th>");
						stringBuilder.append(TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_horizontal_parameter_org_east), outputUnits.getSuffix()));
						stringBuilder.append("</th>\r\n");
						stringBuilder.append("<td>");
						stringBuilder.append(TextUtil.formatDouble(outputUnits.fromMeters(verBalancing.getOriginEast()), 6));
						stringBuilder.append("</td>\r\n");
						stringBuilder.append("</tr>\r\n");
						
					}
					else
					{
						tagHeightFitParameter heightFitParam = verticalParam.getHeightFit();
						stringBuilder.append("<th>");
						stringBuilder.append(TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_height_fitting_parameter_a0), outputUnits.getSuffix()));
						stringBuilder.append("</th>\r\n");
						stringBuilder.append("<td>");
						stringBuilder.append(TextUtil.formatFixed(outputUnits.fromMeters(heightFitParam.getA0()), 6, true));
						stringBuilder.append("</td>");
						stringBuilder.append("</tr>\r\n");
						
						// Fixed-height mode stops after a0. The a1, a2, n0 and e0 rows below
						// belong to the 6- and 9-row modes only.
						if (verticalParam.getMode() != VerticalTransformType.TYPE_VERTUCAL_FIX_HEIGHT)
						{
							stringBuilder.append("<tr>\r\n");
							stringBuilder.append("<th>");
							stringBuilder.append(AppHelper.getStringById(R.string.string_height_fitting_parameter_a1));
							stringBuilder.append("</th>\r\n");
							stringBuilder.append("<td>");
							stringBuilder.append(TextUtil.formatFixed(heightFitParam.getA1(), 10, true));
							stringBuilder.append("</td>\r\n");
							stringBuilder.append("</tr>\r\n");
							stringBuilder.append("<tr>\r\n");
							stringBuilder.append("<th>");
							stringBuilder.append(AppHelper.getStringById(R.string.string_height_fitting_parameter_a2));
							stringBuilder.append("</th>\r\n");
							stringBuilder.append("<td>");
							stringBuilder.append(TextUtil.formatFixed(heightFitParam.getA2(), 10, true));
							stringBuilder.append("</td>\r\n");
							stringBuilder.append("</tr>\r\n");

							// Only surface mode has the a3 to a5 coefficients, printed with 15
							// decimals. These three rows are what raise its rowspan from 6 to 9.
							if (verticalParam.getMode() == VerticalTransformType.TYPE_VERTUCAL_SURFACE)
							{
								stringBuilder.append("<tr>\r\n");
								stringBuilder.append("<th>");
								stringBuilder.append(AppHelper.getStringById(R.string.string_height_fitting_parameter_a3));
								stringBuilder.append("</th>\r\n");
								stringBuilder.append("<td>");
								stringBuilder.append(TextUtil.formatFixed(heightFitParam.getA3(), 15, true));
								stringBuilder.append("</td>\r\n");
								stringBuilder.append("</tr>\r\n");
								stringBuilder.append("<tr>\r\n");
								stringBuilder.append("<th>");
								stringBuilder.append(AppHelper.getStringById(R.string.string_height_fitting_parameter_a4));
								stringBuilder.append("</th>\r\n");
								stringBuilder.append("<td>");
								stringBuilder.append(TextUtil.formatFixed(heightFitParam.getA4(), 15, true));
								stringBuilder.append("</td>\r\n");
								stringBuilder.append("</tr>\r\n");
								stringBuilder.append("<tr>\r\n");
								stringBuilder.append("<th>");
								stringBuilder.append(AppHelper.getStringById(R.string.string_height_fitting_parameter_a5));
								stringBuilder.append("</th>\r\n");
								stringBuilder.append("<td>");
								stringBuilder.append(TextUtil.formatFixed(heightFitParam.getA5(), 15, true));
								stringBuilder.append("</td>\r\n");
								stringBuilder.append("</tr>\r\n");
							}
							stringBuilder.append("<tr>\r\n");
							stringBuilder.append("<th>");
							stringBuilder.append(TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_height_fitting_parameter_n0), outputUnits.getSuffix()));
							stringBuilder.append("</th>\r\n");
							stringBuilder.append("<td>");
							stringBuilder.append(TextUtil.formatDouble(outputUnits.fromMeters(heightFitParam.getOriginNorth()), 6));
							stringBuilder.append("</td>\r\n");
							stringBuilder.append("</tr>\r\n");
							stringBuilder.append("<tr>\r\n");
							stringBuilder.append("<th>");
							stringBuilder.append(TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_height_fitting_parameter_e0), outputUnits.getSuffix()));
							stringBuilder.append("</th>\r\n");
							stringBuilder.append("<td>");
							stringBuilder.append(TextUtil.formatDouble(outputUnits.fromMeters(heightFitParam.getOriginEast()), 6));
							stringBuilder.append("</td>\r\n");
							stringBuilder.append("</tr>\r\n");
						}
					}
					
					fileStream.write(stringBuilder.toString().getBytes());
					stringBuilder.setLength(0);
				}
				
				//使用GEOID模型
				if (verticalParam.getGeoidFile().length() > 0)
				{
					// Only the part after the last '/' is shown. For example, "dir/sub/model.bin"
					// becomes "model.bin". The test is nPos > 0, so a name whose only slash is at
					// index 0 is kept whole. These rows are not flushed here; they stay in the
					// builder until the write after the closing table tag.
					String strFilePath = verticalParam.getGeoidFile();
					int nPos = strFilePath.lastIndexOf('/');
					if (nPos > 0)
					{
						strFilePath = strFilePath.substring(nPos + 1);
					}
					
					// When the projection display mode is 1, the file name cell is written empty
					// but both rows are still written.
					if (projectParam.getGridFileMode() == 1)
					{
						strFilePath = "";
					}
					
					stringBuilder.append("<tr>\r\n");
					stringBuilder.append("<th rowspan=\"2\">");
					stringBuilder.append(AppHelper.getStringById(R.string.title_geoid_file));
					stringBuilder.append("</th>\r\n");
					stringBuilder.append("<th>");
					stringBuilder.append(AppHelper.getStringById(R.string.label_geoid_mode));
					stringBuilder.append("</th>\r\n");
					stringBuilder.append("<td>");
					// strContent again serves only as scratch for the geoid mode label.
					strContent = CoordSystemLabels.getGeoidModeName(verticalParam.getGeoidMode());
					stringBuilder.append(strContent);
					stringBuilder.append("</td>");
					stringBuilder.append("</tr>\r\n");
					stringBuilder.append("<tr>\r\n");
					stringBuilder.append("<th>");
					stringBuilder.append(AppHelper.getStringById(R.string.label_file));
					stringBuilder.append("</th>\r\n");
					stringBuilder.append("<td>");
					stringBuilder.append(strFilePath);
					stringBuilder.append("</td>\r\n");
					stringBuilder.append("</tr>\r\n");
				}
				
				//使用水平GRID模型
				if (horizontalTransformParam.getGridFile().length() > 0)
				{
					// The same rule as the geoid name applies: the text after the last '/' is
					// kept, and the display mode 1 check blanks it.
					String strFilePath = horizontalTransformParam.getGridFile();
					int nPos = strFilePath.lastIndexOf('/');
					if (nPos > 0)
					{
						strFilePath = strFilePath.substring(nPos + 1);
					}
					
					if (projectParam.getGridFileMode() == 1)
					{
						strFilePath = "";
					}
					
					stringBuilder.append("<tr>\r\n");
					stringBuilder.append("<th rowspan=\"2\">");
					stringBuilder.append(AppHelper.getStringById(R.string.title_grid_file));
					stringBuilder.append("</th>\r\n");
					stringBuilder.append("<tr>\r\n");
					stringBuilder.append("<th>");
					stringBuilder.append(AppHelper.getStringById(R.string.label_file));
					stringBuilder.append("</th>\r\n");
					stringBuilder.append("<td>");
					stringBuilder.append(strFilePath);
					stringBuilder.append("</td>\r\n");
					stringBuilder.append("</tr>\r\n");
				}
				
				//校正参数
				tagCorrectParameter correctParam = sysParam.getCorrectParameter();
				// The correction section is written only when enabled: 3 rows for north, east and
				// height.
				if (correctParam.isValid())
				{
					stringBuilder.append("<tr>\r\n");
					stringBuilder.append("<th rowspan=\"3\">");
					stringBuilder.append(AppHelper.getStringById(R.string.title_correct_param));
					stringBuilder.append("</th>\r\n");
					stringBuilder.append("<th>");
					stringBuilder.append(TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_correct_parameter_north), outputUnits.getSuffix()));
					stringBuilder.append("</th>\r\n");
					stringBuilder.append("<td>");
					stringBuilder.append(TextUtil.formatDouble(outputUnits.fromMeters(correctParam.getNorth()), 6));
					stringBuilder.append("</td>");
					stringBuilder.append("</tr>\r\n");
					stringBuilder.append("<tr>\r\n");
					stringBuilder.append("<th>");
					stringBuilder.append(TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_correct_parameter_east), outputUnits.getSuffix()));
					stringBuilder.append("</th>\r\n");
					stringBuilder.append("<td>");
					stringBuilder.append(TextUtil.formatDouble(outputUnits.fromMeters(correctParam.getEast()), 6));
					stringBuilder.append("</td>\r\n");
					stringBuilder.append("</tr>\r\n");
					stringBuilder.append("<tr>\r\n");
					stringBuilder.append("<th>");
					stringBuilder.append(TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_correct_parameter_height), outputUnits.getSuffix()));
					stringBuilder.append("</th>\r\n");
					stringBuilder.append("<td>");
					stringBuilder.append(TextUtil.formatDouble(outputUnits.fromMeters(correctParam.getHeight()), 6));
					stringBuilder.append("</td>\r\n");
					stringBuilder.append("</tr>\r\n");
				}
				
				// The table is closed only inside this branch. Without system parameters no
				// coordinate-system table is opened, so none is closed.
				stringBuilder.append("</table>");

				// This write also carries the geoid, grid and correction rows, which were left in
				// the builder without their own flush.
				fileStream.write(stringBuilder.toString().getBytes());
				stringBuilder.setLength(0);
			}

			//创建数据列表
			if (!bDetailed)
			{
				// bDetailed false gives the compact table of 16 columns. true gives the detailed
				// table in the else branch, with 37 columns.
				strContent = "</br>\r\n</br>\r\n";
				strContent += "<table border=\"1\" bgcolor=\"#c9daf8\" cellspacing=\"0\" cellpadding=\"4\">\r\n";
				strContent += "<caption class=\"STYLE_CAPTION\">" + AppHelper.getStringById(R.string.string_measurement_point) + "</caption>\r\n";

				strContent += "<tr>\r\n";
				strContent += "<th>" + AppHelper.getStringById(R.string.string_export_field_define_name) + "</th>\r\n";
				// The order chosen here must match the data cells in each row, which test the same
				// setting again.
				if (SystemConfig.getInstance().isDisplayNorthFirst())
				{
					strContent += "<th>" + AppHelper.getStringById(R.string.string_export_field_define_north) + "</th>\r\n";
					strContent += "<th>" + AppHelper.getStringById(R.string.string_export_field_define_east) + "</th>\r\n";
				} else
				{
					strContent += "<th>" + AppHelper.getStringById(R.string.string_export_field_define_east) + "</th>\r\n";
					strContent += "<th>" + AppHelper.getStringById(R.string.string_export_field_define_north) + "</th>\r\n";
				}
				strContent += "<th>" + AppHelper.getStringById(R.string.string_export_field_define_height) + "</th>\r\n";
				strContent += "<th>" + AppHelper.getStringById(R.string.string_export_field_define_latitude) + "</th>\r\n";
				strContent += "<th>" + AppHelper.getStringById(R.string.string_export_field_define_longitude) + "</th>\r\n";
				strContent += "<th>" + AppHelper.getStringById(R.string.string_export_field_define_altitude) + "</th>\r\n";
				strContent += "<th>" + AppHelper.getStringById(R.string.label_antenna_measure_height) + "</th>\r\n";
				strContent += "<th>" + AppHelper.getStringById(R.string.label_antenna_measure_type) + "</th>\r\n";
				strContent += "<th>" + AppHelper.getStringById(R.string.string_antenna_height) + "</th>\r\n";

				strContent += "<th>" + AppHelper.getStringById(R.string.label_point_detail_solution_state) + "</th>\r\n";
				strContent += "<th>" + AppHelper.getStringById(R.string.label_point_detail_pdop) + "</th>\r\n";
				strContent += "<th>" + AppHelper.getStringById(R.string.label_point_detail_hdop) + "</th>\r\n";
				strContent += "<th>" + AppHelper.getStringById(R.string.label_point_detail_vdop) + "</th>\r\n";

				strContent += "<th>" + AppHelper.getStringById(R.string.label_point_detail_hrms) + "</th>\r\n";
				strContent += "<th>" + AppHelper.getStringById(R.string.label_point_detail_vrms) + "</th>\r\n";

				strContent += "</tr>\r\n";

				fileStream.write(strContent.getBytes());

				// Progress is (i + 1) * 100 / size in whole percent and is posted only when it
				// changes, so at most 100 events go out. With 3 records it posts 33, 66 and 100.
				// With 250 records, i = 0 and 1 give 0, which equals the starting value, so the
				// first post is 1 at i = 2. An empty list never enters the loop, so nothing is
				// divided by zero. The int product stays in range only while i + 1 is at most
				// 21,474,836.
				int nLastPercent = 0;
				for (int i = 0; i < recordsId.size(); ++i)
				{
					// Checked once per record. After it is set, the loop stops, the table and page
					// footer are still written and the stream closed, and the file is then deleted
					// below.
					if (cancelled)
					{
						break;
					}

					//显示百分比
					int nPercent = (i + 1) * 100 / recordsId.size();
					// Posting only on change keeps the event count at or below 100, whatever the
					// number of records.
					if (nLastPercent != nPercent)
					{
						SimpleEventPoster.postLevel(nPercent);
						nLastPercent = nPercent;
					}

					// Records without a survey, average or offset record are skipped without a
					// row. They are still counted in the percentage above.
					PointRecord3 pointRecord = getProjectData().getPoint(recordsId.get(i));
					if ((pointRecord.surveyRecord == null) && (pointRecord.averageRecord == null) && (pointRecord.offsetRecord == null))
					{
						continue;
					}

					strContent = "<tr>\r\n";
					strContent += "<td>" + pointRecord.name + "</td>\r\n";

					tagNEhCoord nehData = pointRecord.getNehCoord();
					// Same setting as the header, so north and east land under the right column
					// titles.
					if (SystemConfig.getInstance().isDisplayNorthFirst())
					{
						strContent += "<td>" + TextUtil.formatDoubleAuto(outputUnits.fromMeters(nehData.getNorth()), false) + "</td>\r\n";
						strContent += "<td>" + TextUtil.formatDoubleAuto(outputUnits.fromMeters(nehData.getEast()), false) + "</td>\r\n";
					} else
					{
						strContent += "<td>" + TextUtil.formatDoubleAuto(outputUnits.fromMeters(nehData.getEast()), false) + "</td>\r\n";
						strContent += "<td>" + TextUtil.formatDoubleAuto(outputUnits.fromMeters(nehData.getNorth()), false) + "</td>\r\n";
					}
					strContent += "<td>" + TextUtil.formatDoubleAuto(outputUnits.fromMeters(nehData.getHeight()), false) + "</td>\r\n";

					tagBLHCoord blhData = pointRecord.getCoord();

					strContent += "<td>" + outputFormat.formatSigned(blhData.getLatitude(), AngleFormat.AXIS_NORTH_SOUTH, 6, false) + "</td>\r\n";
					strContent += "<td>" + outputFormat.formatSigned(blhData.getLongitude(), AngleFormat.AXIS_EAST_WEST, 6, false) + "</td>\r\n";
					strContent += "<td>" + TextUtil.formatDoubleAuto(outputUnits.fromMeters(blhData.getHeight()), false) + "</td>\r\n";

					CoordSystemRecord coordSystemRecord = pointRecord.getSurveyData();
					if (coordSystemRecord == null)
					{
						// Without survey data the 9 survey columns of the compact table are still
						// filled with empty cells. These are antenna measure height, measure type,
						// antenna height, solution state, PDOP, HDOP, VDOP, HRMS and VRMS. Each
						// row therefore keeps 16 cells, matching the 16 headers.
						strContent += "<td></td>\r\n";
						strContent += "<td></td>\r\n";
						strContent += "<td></td>\r\n";
						strContent += "<td></td>\r\n";
						strContent += "<td></td>\r\n";
						strContent += "<td></td>\r\n";
						strContent += "<td></td>\r\n";
						strContent += "<td></td>\r\n";
						strContent += "<td></td>\r\n";
					} else
					{
						// Antenna heights go through outputUnits. DOP and RMS values are printed
						// as stored.
						strContent += "<td>" + TextUtil.formatDouble(outputUnits.fromMeters(coordSystemRecord.getGeoidHeight())) + "</td>\r\n";

						strContent += "<td>" + coordSystemRecord.getProjectionType().getLabel() + "</td>\r\n";
						strContent += "<td>" + TextUtil.formatDouble(outputUnits.fromMeters(coordSystemRecord.getPhaseHeight())) + "</td>\r\n";
						strContent += "<td>" + coordSystemRecord.getSolutionDescription() + "</td>\r\n";
						strContent += "<td>" + TextUtil.formatDouble(coordSystemRecord.getPdop()) + "</td>\r\n";
						strContent += "<td>" + TextUtil.formatDouble(coordSystemRecord.getHdop()) + "</td>\r\n";
						strContent += "<td>" + TextUtil.formatDouble(coordSystemRecord.getVdop()) + "</td>\r\n";
						strContent += "<td>" + TextUtil.formatDouble(coordSystemRecord.getHrms()) + "</td>\r\n";
						strContent += "<td>" + TextUtil.formatDouble(coordSystemRecord.getVrms()) + "</td>\r\n";

					}

					strContent += "</tr>\r\n";

					fileStream.write(strContent.getBytes());
				}

			} else
			{
				strContent = "</br>\r\n</br>\r\n";
				strContent += "<table border=\"1\" bgcolor=\"#c9daf8\" cellspacing=\"0\" cellpadding=\"4\">\r\n";
				// The detailed table repeats the compact one's caption and opening; only its
				// columns differ.
				strContent += "<caption class=\"STYLE_CAPTION\">" + AppHelper.getStringById(R.string.string_measurement_point) + "</caption>\r\n";

				strContent += "<tr>\r\n";
				strContent += "<th>" + AppHelper.getStringById(R.string.string_number) + "</th>\r\n";
				strContent += "<th>" + AppHelper.getStringById(R.string.string_export_field_define_name) + "</th>\r\n";
				strContent += "<th>" + AppHelper.getStringById(R.string.string_export_field_define_code) + "</th>\r\n";
				strContent += "<th>" + AppHelper.getStringById(R.string.string_data_type) + "</th>\r\n";
				if (SystemConfig.getInstance().isDisplayNorthFirst())
				{
					strContent += "<th>" + AppHelper.getStringById(R.string.string_export_field_define_north) + "</th>\r\n";
					strContent += "<th>" + AppHelper.getStringById(R.string.string_export_field_define_east) + "</th>\r\n";
				} else
				{
					strContent += "<th>" + AppHelper.getStringById(R.string.string_export_field_define_east) + "</th>\r\n";
					strContent += "<th>" + AppHelper.getStringById(R.string.string_export_field_define_north) + "</th>\r\n";
				}
				strContent += "<th>" + AppHelper.getStringById(R.string.string_export_field_define_height) + "</th>\r\n";
				strContent += "<th>" + AppHelper.getStringById(R.string.string_export_field_define_latitude) + "</th>\r\n";
				strContent += "<th>" + AppHelper.getStringById(R.string.string_export_field_define_longitude) + "</th>\r\n";
				strContent += "<th>" + AppHelper.getStringById(R.string.string_export_field_define_altitude) + "</th>\r\n";

				strContent += "<th>" + AppHelper.getStringById(R.string.string_ntrip_mount_point) + "</th>\r\n";
				strContent += "<th>" + AppHelper.getStringById(R.string.label_point_detail_base_id) + "</th>\r\n";
				strContent += "<th>" + AppHelper.getStringById(R.string.label_point_detail_base_latitude) + "</th>\r\n";
				strContent += "<th>" + AppHelper.getStringById(R.string.label_point_detail_base_longitude) + "</th>\r\n";
				strContent += "<th>" + AppHelper.getStringById(R.string.label_point_detail_base_altitude) + "</th>\r\n";
				strContent += "<th>" + AppHelper.getStringById(R.string.title_base_northing) + "</th>\r\n";
				strContent += "<th>" + AppHelper.getStringById(R.string.title_base_easting) + "</th>\r\n";
				strContent += "<th>" + AppHelper.getStringById(R.string.title_base_height) + "</th>\r\n";
				strContent += "<th>" + AppHelper.getStringById(R.string.string_export_field_define_distance_to_base) + "</th>\r\n";

				strContent += "<th>" + AppHelper.getStringById(R.string.string_instrument_serial_no) + "</th>\r\n";
				strContent += "<th>" + AppHelper.getStringById(R.string.label_antenna_measure_height) + "</th>\r\n";
				strContent += "<th>" + AppHelper.getStringById(R.string.label_antenna_measure_type) + "</th>\r\n";
				strContent += "<th>" + AppHelper.getStringById(R.string.string_antenna_height) + "</th>\r\n";

				strContent += "<th>" + AppHelper.getStringById(R.string.string_record_epoch_number) + "</th>\r\n";

				strContent += "<th>" + AppHelper.getStringById(R.string.string_adjust_station_refresh_start_time) + "</th>\r\n";
				strContent += "<th>" + AppHelper.getStringById(R.string.string_adjust_station_refresh_end_time) + "</th>\r\n";

				strContent += "<th>" + AppHelper.getStringById(R.string.label_point_detail_solution_state) + "</th>\r\n";
				strContent += "<th>" + AppHelper.getStringById(R.string.label_point_detail_pdop) + "</th>\r\n";
				strContent += "<th>" + AppHelper.getStringById(R.string.label_point_detail_hdop) + "</th>\r\n";
				strContent += "<th>" + AppHelper.getStringById(R.string.label_point_detail_vdop) + "</th>\r\n";
				strContent += "<th>" + AppHelper.getStringById(R.string.string_export_field_define_track_sat) + "</th>\r\n";
				strContent += "<th>" + AppHelper.getStringById(R.string.string_export_field_define_solution_sat) + "</th>\r\n";
				strContent += "<th>" + AppHelper.getStringById(R.string.label_point_detail_hrms) + "</th>\r\n";
				strContent += "<th>" + AppHelper.getStringById(R.string.label_point_detail_vrms) + "</th>\r\n";
				strContent += "<th>" + AppHelper.getStringById(R.string.string_cut_angle) + "</th>\r\n";
				strContent += "<th>" + AppHelper.getStringById(R.string.label_point_detail_diff_delay_best) + "</th>\r\n";
				strContent += "<th>" + AppHelper.getStringById(R.string.label_point_detail_diff_delay_worst) + "</th>\r\n";

				strContent += "</tr>\r\n";

				fileStream.write(strContent.getBytes());

				int nLastPercent = 0;
				for (int i = 0; i < recordsId.size(); ++i)
				{
					if (cancelled)
					{
						break;
					}

					//显示百分比
					int nPercent = (i + 1) * 100 / recordsId.size();
					if (nLastPercent != nPercent)
					{
						SimpleEventPoster.postLevel(nPercent);
						nLastPercent = nPercent;
					}

					// Records without a survey, average or offset record produce no row. They
					// still count toward the progress percentage.
					PointRecord3 pointRecord = getProjectData().getPoint(recordsId.get(i));
					if ((pointRecord.surveyRecord == null) && (pointRecord.averageRecord == null) && (pointRecord.offsetRecord == null))
					{
						continue;
					}

					strContent = "<tr>\r\n";
					// This number is the position in recordsId plus one, not a count of rows
					// written. Skipped records therefore leave gaps in the numbering.
					strContent += "<td>" + (i + 1) + "</td>\r\n";
					strContent += "<td>" + pointRecord.name + "</td>\r\n";
					strContent += "<td>" + pointRecord.code + "</td>\r\n";
					strContent += "<td>" + pointRecord.getPointType().getLabel() + "</td>\r\n";

					tagNEhCoord nehData = pointRecord.getNehCoord();
					if (SystemConfig.getInstance().isDisplayNorthFirst())
					{
						strContent += "<td>" + TextUtil.formatDoubleAuto(outputUnits.fromMeters(nehData.getNorth()), false) + "</td>\r\n";
						strContent += "<td>" + TextUtil.formatDoubleAuto(outputUnits.fromMeters(nehData.getEast()), false) + "</td>\r\n";
					} else
					{
						strContent += "<td>" + TextUtil.formatDoubleAuto(outputUnits.fromMeters(nehData.getEast()), false) + "</td>\r\n";
						strContent += "<td>" + TextUtil.formatDoubleAuto(outputUnits.fromMeters(nehData.getNorth()), false) + "</td>\r\n";
					}
					strContent += "<td>" + TextUtil.formatDoubleAuto(outputUnits.fromMeters(nehData.getHeight()), false) + "</td>\r\n";

					tagBLHCoord blhData = pointRecord.getCoord();

					strContent += "<td>" + outputFormat.formatSigned(blhData.getLatitude(), AngleFormat.AXIS_NORTH_SOUTH, 6, false) + "</td>\r\n";
					strContent += "<td>" + outputFormat.formatSigned(blhData.getLongitude(), AngleFormat.AXIS_EAST_WEST, 6, false) + "</td>\r\n";
					strContent += "<td>" + TextUtil.formatDoubleAuto(outputUnits.fromMeters(blhData.getHeight()), false) + "</td>\r\n";

					CoordSystemRecord coordSystemRecord = pointRecord.getSurveyData();
					if (coordSystemRecord == null)
					{
						// The compact header and this detailed header each name one column per
						// data cell, and every row must match that count. Here 10 cells come first
						// (number through altitude), then 27 more. Without survey data this branch
						// writes 27 empty cells: 9 base-station cells, 4 instrument and antenna
						// cells, 1 epoch count, 2 times and 11 solution-quality cells. Adding a
						// column means adding a header cell, a data cell, and an empty cell in
						// each fallback.
						strContent += "<td></td>\r\n";
						strContent += "<td></td>\r\n";
						strContent += "<td></td>\r\n";
						strContent += "<td></td>\r\n";
						strContent += "<td></td>\r\n";
						strContent += "<td></td>\r\n";
						strContent += "<td></td>\r\n";
						strContent += "<td></td>\r\n";
						strContent += "<td></td>\r\n";

						strContent += "<td></td>\r\n";

						strContent += "<td></td>\r\n";
						strContent += "<td></td>\r\n";
						strContent += "<td></td>\r\n";

						strContent += "<td></td>\r\n";

						strContent += "<td></td>\r\n";
						strContent += "<td></td>\r\n";

						strContent += "<td></td>\r\n";
						strContent += "<td></td>\r\n";
						strContent += "<td></td>\r\n";
						strContent += "<td></td>\r\n";
						strContent += "<td></td>\r\n";
						strContent += "<td></td>\r\n";
						strContent += "<td></td>\r\n";
						strContent += "<td></td>\r\n";
						strContent += "<td></td>\r\n";
						strContent += "<td></td>\r\n";
						strContent += "<td></td>\r\n";
					} else
					{
						strContent += "<td>" + coordSystemRecord.getSiteName() + "</td>\r\n";

						// The site name cell is written whether or not a reference station is
						// attached.
						tagGnssRefStationItem refStationItem = coordSystemRecord.getRefStation();
						if (refStationItem == null)
						{
							// With no reference-station item, the site name cell is still written
							// and these 8 empty cells stand in for the base cells. They cover base
							// ID, latitude, longitude and altitude, the three converted base grid
							// coordinates, and distance to base. This keeps the instrument columns
							// under their headers.
							strContent += "<td></td>\r\n";
							strContent += "<td></td>\r\n";
							strContent += "<td></td>\r\n";
							strContent += "<td></td>\r\n";
							strContent += "<td></td>\r\n";
							strContent += "<td></td>\r\n";
							strContent += "<td></td>\r\n";
							strContent += "<td></td>\r\n";
						} else
						{
							strContent += "<td>" + refStationItem.getBaseId() + "</td>\r\n";
							strContent += "<td>" + outputFormat.formatSigned(refStationItem.getLatitude(), AngleFormat.AXIS_NORTH_SOUTH, 6, false) + "</td>\r\n";
							strContent += "<td>" + outputFormat.formatSigned(refStationItem.getLongitude(), AngleFormat.AXIS_EAST_WEST, 6, false) + "</td>\r\n";
							// Base altitude is printed as stored, while the three converted base
							// coordinates that follow go through outputUnits.
							strContent += "<td>" + TextUtil.formatDouble(refStationItem.getAltitude()) + "</td>\r\n";

							// Base grid coordinates are computed per row from the base station's
							// stored latitude, longitude and altitude through the current
							// coordinate system. They are not read from the record.
							tagNEhCoord baseCoord = CoordSystemManager2.getInstance().blhToNeh(refStationItem.getLatitude(), refStationItem.getLongitude(), refStationItem.getAltitude());
							strContent += "<td>" + TextUtil.formatDoubleAuto(outputUnits.fromMeters(baseCoord.getNorth()), false) + "</td>\r\n";
							strContent += "<td>" + TextUtil.formatDoubleAuto(outputUnits.fromMeters(baseCoord.getEast()), false) + "</td>\r\n";
							strContent += "<td>" + TextUtil.formatDoubleAuto(outputUnits.fromMeters(baseCoord.getHeight()), false) + "</td>\r\n";

							// Distance to base shares the base-station check, so it is blank
							// whenever the station item is missing.
							strContent += "<td>" + TextUtil.formatDouble(outputUnits.fromMeters(coordSystemRecord.getRefStationDistance())) + "</td>\r\n";
						}

						strContent += "<td>" + coordSystemRecord.getSiteName() + "</td>\r\n";

						strContent += "<td>" + TextUtil.formatDouble(outputUnits.fromMeters(coordSystemRecord.getGeoidHeight())) + "</td>\r\n";

						strContent += "<td>" + coordSystemRecord.getProjectionType().getLabel() + "</td>\r\n";
						strContent += "<td>" + TextUtil.formatDouble(outputUnits.fromMeters(coordSystemRecord.getPhaseHeight())) + "</td>\r\n";
						strContent += "<td>" + coordSystemRecord.getScaleFactor() + "</td>\r\n";
						// The times appear in whatever form their toString() gives. No date
						// pattern is applied here.
						strContent += "<td>" + coordSystemRecord.getRecordDateTime().toString() + "</td>\r\n";
						strContent += "<td>" + coordSystemRecord.getDateTime().toString() + "</td>\r\n";

						strContent += "<td>" + coordSystemRecord.getSolutionDescription() + "</td>\r\n";
						strContent += "<td>" + TextUtil.formatDouble(coordSystemRecord.getPdop()) + "</td>\r\n";
						strContent += "<td>" + TextUtil.formatDouble(coordSystemRecord.getHdop()) + "</td>\r\n";
						strContent += "<td>" + TextUtil.formatDouble(coordSystemRecord.getVdop()) + "</td>\r\n";
						strContent += "<td>" + coordSystemRecord.getGgaSatInView() + "</td>\r\n";
						strContent += "<td>" + coordSystemRecord.getGgaSatInLock() + "</td>\r\n";
						strContent += "<td>" + TextUtil.formatDouble(coordSystemRecord.getHrms()) + "</td>\r\n";
						strContent += "<td>" + TextUtil.formatDouble(coordSystemRecord.getVrms()) + "</td>\r\n";
						strContent += "<td>" + coordSystemRecord.getMinSatellites() + "</td>\r\n";
						strContent += "<td>" + TextUtil.formatDoubleAuto(coordSystemRecord.getAntennaHeightOffset(), true) + "</td>\r\n";
						strContent += "<td>" + TextUtil.formatDoubleAuto(coordSystemRecord.getAntennaHeight(), true) + "</td>\r\n";
					}

					strContent += "</tr>\r\n";

					fileStream.write(strContent.getBytes());
				}

			}

			// Both table branches leave their table open, so this one tag closes whichever was
			// written.
			fileStream.write("</table>".getBytes());

			strContent = "<p> &nbsp; </p>\r\n";
			strContent += "</body>\r\n";
			strContent += "</html>\r\n";
			fileStream.write(strContent.getBytes());

			//关闭文件
			fileStream.close();

			// On cancel, the partly written file is deleted and any failure to delete is ignored.
			// The method then returns false.
			if (cancelled)
			{
				try
				{
					//取消时删除已导出的文件
					File fileDelete = new File(strFileName);
					fileDelete.delete();
				} catch (Exception e)
				{
				}
			} else
			{
				// Only a finished, uncancelled export logs its path.
				AppHelper.logDebug(strFileName);
			}
			
			// True only when every record was processed and no IOException occurred.
			return !cancelled;
		} catch (IOException e)
		{
			// Any IOException ends the export with false. Exceptions of other kinds are not caught
			// here and reach the caller.
			e.printStackTrace();
		}

		return false;
	}

	// Builds the ordered list of output fields for a data format, adding fields depending on app features and configuration.

	/**
	 * Builds a new list on each call and reads the configuration at that moment, so a
	 * configuration change shows up on the next call. Fields appear in the order they are added,
	 * and there are no duplicates. Only the attribute, GNSS and total station fields vary; all
	 * others are always present.
	 */
	@Override
	public ArrayList<FormatField> getFields() {
		ArrayList<FormatField> fieldList = new ArrayList<>();

		fieldList.add(FormatField.FORMAT_FIELD_ID);
		fieldList.add(FormatField.FORMAT_FIELD_NAME);
		fieldList.add(FormatField.FORMAT_FIELD_CODE);
		fieldList.add(FormatField.FORMAT_FIELD_CODE_NAME);
		fieldList.add(FormatField.FORMAT_FIELD_LINE_NAME);
		fieldList.add(FormatField.FORMAT_FIELD_NORTH);
		fieldList.add(FormatField.FORMAT_FIELD_EAST);
		fieldList.add(FormatField.FORMAT_FIELD_ELEVATION);
		fieldList.add(FormatField.FORMAT_FIELD_LOCAL_TIME);

		// The attribute field goes before the point type. When the feature is off, every later
		// field sits one position earlier.
		if (PointSurveyConfig.getInstance().isAppFeatureEnabled()) {
			fieldList.add(FormatField.FORMAT_FIELD_POINT_ATTRIBUTE);
		}

		fieldList.add(FormatField.FORMAT_FIELD_POINT_TYPE);

		// GNSS related fields
		if (AppHelper.getConfig().isEnabled()) {
			// The GNSS and total station blocks are checked separately, so both, either or neither
			// may be added. With neither, the list holds only the ten leading fields (eleven with
			// the attribute) and the nine closing ones.
			fieldList.add(FormatField.FORMAT_FIELD_LATITUDE);
			fieldList.add(FormatField.FORMAT_FIELD_LONGITUDE);
			fieldList.add(FormatField.FORMAT_FIELD_ALTITUDE);
			fieldList.add(FormatField.FORMAT_FIELD_X);
			fieldList.add(FormatField.FORMAT_FIELD_Y);
			fieldList.add(FormatField.FORMAT_FIELD_Z);
			fieldList.add(FormatField.FORMAT_FIELD_UTC_TIME);
			fieldList.add(FormatField.FORMAT_FIELD_SOLUTION_STATE);
			fieldList.add(FormatField.FORMAT_FIELD_DIFF_DELAY);
			fieldList.add(FormatField.FORMAT_FIELD_DIFF_DELAY_WORST);
			fieldList.add(FormatField.FORMAT_FIELD_DIFF_DELAY_BEST);
			fieldList.add(FormatField.FORMAT_FIELD_SOLUTION_NUM);
			fieldList.add(FormatField.FORMAT_FIELD_TRACKED_SATE_NUM);
			fieldList.add(FormatField.FORMAT_FIELD_ELEV_MASK);
			fieldList.add(FormatField.FORMAT_FIELD_MOUNT_POINT);
			fieldList.add(FormatField.FORMAT_FIELD_RECORD_MODE);
			fieldList.add(FormatField.FORMAT_FIELD_EPOCH_COUNT);
			fieldList.add(FormatField.FORMAT_FIELD_START_TIME);
			fieldList.add(FormatField.FORMAT_FIELD_END_TIME);
			fieldList.add(FormatField.FORMAT_FIELD_RMS);
			fieldList.add(FormatField.FORMAT_FIELD_HRMS);
			fieldList.add(FormatField.FORMAT_FIELD_VRMS);
			fieldList.add(FormatField.FORMAT_FIELD_NRMS);
			fieldList.add(FormatField.FORMAT_FIELD_ERMS);
			fieldList.add(FormatField.FORMAT_FIELD_PDOP);
			fieldList.add(FormatField.FORMAT_FIELD_HDOP);
			fieldList.add(FormatField.FORMAT_FIELD_VDOP);
			fieldList.add(FormatField.FORMAT_FIELD_SPEED);
			fieldList.add(FormatField.FORMAT_FIELD_HEADING);
			fieldList.add(FormatField.FORMAT_FIELD_ANTENNA_TYPE);
			fieldList.add(FormatField.FORMAT_FIELD_ANTENNA_MEASURE_TYPE);
			fieldList.add(FormatField.FORMAT_FIELD_ANTENNA_MEASURE_HEIGHT);
			fieldList.add(FormatField.FORMAT_FIELD_ANTENNA_HEIGHT);
			fieldList.add(FormatField.FORMAT_FIELD_INSTRUMENT_SERIAL);

			fieldList.add(FormatField.FORMAT_FIELD_REF_ID);
			fieldList.add(FormatField.FORMAT_FIELD_REF_LATITUDE);
			fieldList.add(FormatField.FORMAT_FIELD_REF_LONGITUDE);
			fieldList.add(FormatField.FORMAT_FIELD_REF_ALTITUDE);
			fieldList.add(FormatField.FORMAT_FIELD_REF_DISTANCE);

			fieldList.add(FormatField.FORMAT_FIELD_ORG_LATITUDE);
			fieldList.add(FormatField.FORMAT_FIELD_ORG_LONGITUDE);
			fieldList.add(FormatField.FORMAT_FIELD_ORG_ALTITUDE);
			fieldList.add(FormatField.FORMAT_FIELD_UNDULATION_HEIGHT);

			fieldList.add(FormatField.FORMAT_FIELD_BASE_CORRECTION_NORTH);
			fieldList.add(FormatField.FORMAT_FIELD_BASE_CORRECTION_EAST);
			fieldList.add(FormatField.FORMAT_FIELD_BASE_CORRECTION_HEIGHT);

			fieldList.add(FormatField.FORMAT_FIELD_LASER_DISTANCE);
			fieldList.add(FormatField.FORMAT_FIELD_SENSOR_CORRECTION_TYPE);
			fieldList.add(FormatField.FORMAT_FIELD_SENSOR_PITCH);
			fieldList.add(FormatField.FORMAT_FIELD_SENSOR_ROLL);
			fieldList.add(FormatField.FORMAT_FIELD_SENSOR_YAW);
			fieldList.add(FormatField.FORMAT_FIELD_INCLINED_ANGLE);
			fieldList.add(FormatField.FORMAT_FIELD_PROJECTED_ANGLE);
		}

		// Total station related fields
		if (AppHelper.getConfig().isDirectConnect()) {
			fieldList.add(FormatField.FORMAT_FIELD_TPS_S_DIST);
			fieldList.add(FormatField.FORMAT_FIELD_TPS_H_DIST);
			fieldList.add(FormatField.FORMAT_FIELD_TPS_V_DIFF);
			fieldList.add(FormatField.FORMAT_FIELD_TPS_H_ANGLE);
			fieldList.add(FormatField.FORMAT_FIELD_TPS_V_ANGLE);
			fieldList.add(FormatField.FORMAT_FIELD_TPS_TARGET_TYPE);
			fieldList.add(FormatField.FORMAT_FIELD_TPS_PRISM_CONSTANT);
			fieldList.add(FormatField.FORMAT_FIELD_TPS_TARGET_HEIGHT);
			
			fieldList.add(FormatField.FORMAT_FIELD_TPS_STATION_COORD_NAME);
			fieldList.add(FormatField.FORMAT_FIELD_TPS_STATION_COORD_NORTH);
			fieldList.add(FormatField.FORMAT_FIELD_TPS_STATION_COORD_EAST);
			fieldList.add(FormatField.FORMAT_FIELD_TPS_STATION_COORD_HEIGHT);
			fieldList.add(FormatField.FORMAT_FIELD_TPS_INSTRUMENT_HEIGHT);
		}
		
		// These nine fields are always added last, so their positions depend on which optional
		// blocks came before them. An index for any of them holds for one configuration only.
		fieldList.add(FormatField.FORMAT_FIELD_POINT_DISTANCE);
		fieldList.add(FormatField.FORMAT_FIELD_POINT_DISTANCE_3D);
		fieldList.add(FormatField.FORMAT_FIELD_STAKE_TYPE);
		fieldList.add(FormatField.FORMAT_FIELD_TARGET);
		fieldList.add(FormatField.FORMAT_FIELD_MILEAGE);
		fieldList.add(FormatField.FORMAT_FIELD_OFFSET);
		fieldList.add(FormatField.FORMAT_FIELD_NORTH_DIFF);
		fieldList.add(FormatField.FORMAT_FIELD_EAST_DIFF);
		fieldList.add(FormatField.FORMAT_FIELD_HEIGHT_DIFF);

		return fieldList;
	}

	/**
	 * Builds a GNSS measurement report with one section per reference station, each listing the points
	 * measured against that station.
	 */

    /**
     * Rows follow the order of recordIds. Returns false only when cancelled; any other failure is
     * printed and the method still returns true.
     */
    public boolean exportGnssReport(ArrayList<Long> recordIds, String fileName, String strTemplateFileName) {
        // 投影记录点

        ArrayList<PointRecord3> pointRecords = new ArrayList<>();

        for (long recordId : recordIds) {
            // The result is added without a null check, and both later loops dereference it.
            pointRecords.add(getProjectData().getPoint(recordId));
        }

        // 基站记录
        ArrayList<tagGnssRefStationItem> baseItems = new ArrayList<>();

        // GPS接收器
        String strGpsNumber = "";

        // 天线类型
        CoordRecord coordAntenna = null;

        for (int j = 0; j < pointRecords.size(); j++) {
            PointRecord3 pointRecord = pointRecords.get(j);

            // For an averaged point, the station and antenna come from the first raw point of the
            // average, not from the point's own survey data.
            CoordSystemRecord coordBase = pointRecord.getSurveyData();
            if (null != pointRecord.averageRecord && pointRecord.averageRecord.pointIds.size() > 0) {
                coordBase = getProjectData().getBackupPoint(pointRecord.averageRecord.pointIds.get(0));
            }
            // A point with no survey data or no station adds no station section here.
            if (null == coordBase) {
                continue;
            }

            tagGnssRefStationItem baseItem = coordBase.getRefStation();
            if (null == baseItem) {
                continue;
            }

            // Stations are matched by key id, ignoring case. The first instance seen is kept, so
            // sections follow first appearance and each header row shows that first instance's
            // values.
            boolean bNewBase = true;
            for (int i = 0; i < baseItems.size(); i++) {
                tagGnssRefStationItem oldBase = baseItems.get(i);
                if (oldBase.getKeyId().equalsIgnoreCase(baseItem.getKeyId())) {
                    bNewBase = false;
                    break;
                }
            }

            if (bNewBase) {
                // 保存
                baseItems.add(baseItem);
            }

            // The antenna and serial number come only from the first point that has a station;
            // later points are ignored.
            if (null == coordAntenna) {
                coordAntenna = coordBase.getCoordSystem();

                //GNSS接收器
                strGpsNumber = coordBase.getGeoidModelName();
            }
        }

        WritableCellFormat sheetTitle1 = null;
        WritableCellFormat sheetTitle2 = null;
        WritableCellFormat sheetText1 = null;
        WritableCellFormat sheetHead = null;
        // If style creation throws, the remaining styles stay null and the rows are still written
        // with them.
        try {
            // 大字体
            sheetTitle1 = new WritableCellFormat(new WritableFont(WritableFont.ARIAL, 14, WritableFont.BOLD));
            sheetTitle1.setVerticalAlignment(VerticalAlignment.CENTRE);

            sheetTitle2 = new WritableCellFormat(new WritableFont(WritableFont.ARIAL, 12, WritableFont.BOLD));
            sheetTitle2.setVerticalAlignment(VerticalAlignment.CENTRE);

            // 标准字体
            sheetText1 = new WritableCellFormat(new WritableFont(WritableFont.ARIAL, 12));
            sheetText1.setVerticalAlignment(VerticalAlignment.CENTRE);

            // 表格样式
            sheetHead = new WritableCellFormat(new WritableFont(WritableFont.ARIAL, 10));
            sheetHead.setVerticalAlignment(VerticalAlignment.CENTRE);
            sheetHead.setBorder(Border.ALL, BorderLineStyle.THIN);


        } catch (WriteException e1) {
            e1.printStackTrace();
        }

        AngleFormat angleFormat = getCoordSystem();
        UnitType unitType = getHeightDatum();

        WritableWorkbook reportFile = null;
        try {
            (new WorkbookSettings()).setEncoding(strTemplateFileName);

            File file = new File(fileName);
            // An existing file at this path is reused, not recreated.
            if (!file.exists()) {
                file.createNewFile();
            }

            reportFile = Workbook.createWorkbook(file);
            WritableSheet table = reportFile.createSheet("Report", 0);

            // Every written row moves this on. The bare increments between blocks leave one empty
            // row as a spacer.
            int nRowIndex = 0;
            //列调整
            table.mergeCells(0, nRowIndex, 10, nRowIndex);
            table.addCell(new Label(0, nRowIndex, "GNSS MEASUREMENT REPORT", sheetTitle1));
            // Row 0 gets its own value here. The row loop at the end starts at 1 so it does not
            // overwrite it.
            table.setRowView(0, 520);
            nRowIndex++;

            nRowIndex++;
            //列调整
            table.mergeCells(0, nRowIndex, 10, nRowIndex);
            String strTitle = TextUtil.format2("%s:%s", AppHelper.getStringById(R.string.string_project_name), ProjectManager.getInstance().getOpenProjectName());
            table.addCell(new Label(0, nRowIndex, strTitle, sheetTitle2));
            nRowIndex++;
            //-----------------------

            nRowIndex++;
            //列调整
            table.mergeCells(0, nRowIndex, 10, nRowIndex);
            // This is the export date, not a measurement date.
            strTitle = TextUtil.format2("%s:%s", "Date", TextUtil.formatDate("dd-MM-yyyy", Calendar.getInstance().getTime()));
            table.addCell(new Label(0, nRowIndex, strTitle, sheetText1));
            nRowIndex++;
            //-----------------------

            // 坐标系统参数
            tagCoordinateSystemParameter coordinateSystemParameter = CoordSystemManager2.getInstance().getCoordinateSystemParameter();

            nRowIndex++;
            //列调整
            table.mergeCells(0, nRowIndex, 10, nRowIndex);
            // With no active coordinate system the name is empty and the geoid and grid rows are
            // left out.
            table.addCell(new Label(0, nRowIndex, TextUtil.format2("%s:%s", "Coordinate system", (coordinateSystemParameter == null ? "" : coordinateSystemParameter.getName())), sheetText1));
            nRowIndex++;
            //-----------------------

            if (null != coordinateSystemParameter && coordinateSystemParameter.getVerticalParameter().getGeoidFile().length() > 0) {
                String strGeoid = coordinateSystemParameter.getVerticalParameter().getGeoidFile();
                // Keeps only the part after the last slash, so "/geoid/a.bin" becomes "a.bin". A
                // slash at index 0 alone is kept, so "/a.bin" stays as is.
                if (strGeoid.lastIndexOf('/') > 0) {
                    strGeoid = strGeoid.substring(strGeoid.lastIndexOf('/') + 1);
                }

                //列调整
                table.mergeCells(0, nRowIndex, 10, nRowIndex);
                // For grid file mode 1 the row still appears, but with an empty value.
                strTitle = TextUtil.format2("%s:%s", "Geoid file", (coordinateSystemParameter.getProjectParameter().getGridFileMode() == 1 ? "" : strGeoid));
                table.addCell(new Label(0, nRowIndex, strTitle, sheetText1));
                nRowIndex++;
                //-----------------------
            }

            if (null != coordinateSystemParameter && coordinateSystemParameter.getHorizontalParameter().getGridFile().length() > 0) {
                String strGrid = coordinateSystemParameter.getHorizontalParameter().getGridFile();
                if (strGrid.lastIndexOf('/') > 0) {
                    strGrid = strGrid.substring(strGrid.lastIndexOf('/') + 1);
                }

                //列调整
                table.mergeCells(0, nRowIndex, 10, nRowIndex);
                // This row also depends on the grid file mode.
                strTitle = TextUtil.format2("%s:%s", "Grid file", (coordinateSystemParameter.getProjectParameter().getGridFileMode() == 1 ? "" : strGrid));
                table.addCell(new Label(0, nRowIndex, strTitle, sheetText1));
                nRowIndex++;
                //-----------------------
            }


            // GPS接收器设置
            nRowIndex++;
            //列调整
            table.mergeCells(0, nRowIndex, 10, nRowIndex);
            table.addCell(new Label(0, nRowIndex, "GPS receiver", sheetTitle2));
            nRowIndex++;
            //-----------------------

            //列调整
            table.mergeCells(0, nRowIndex, 10, nRowIndex);
            strTitle = TextUtil.format2("%s:%s", "Receiver Type", DeviceConnectConfig.getInstance().getModelType().getDisplayName(DeviceConnectConfig.getInstance().getFactoryType()));
            table.addCell(new Label(0, nRowIndex, strTitle, sheetText1));
            nRowIndex++;
            //-----------------------

            //列调整
            table.mergeCells(0, nRowIndex, 10, nRowIndex);
            strTitle = TextUtil.format2("%s:%s", "Receiver serial number", strGpsNumber);
            table.addCell(new Label(0, nRowIndex, strTitle, sheetText1));
            nRowIndex++;
            //-----------------------

            if (null != coordAntenna) {

                //列调整
                table.mergeCells(0, nRowIndex, 10, nRowIndex);
                strTitle = TextUtil.format2("%s:%s", "Antenna type", coordAntenna.pointName);
                table.addCell(new Label(0, nRowIndex, strTitle, sheetText1));
                nRowIndex++;
                //-----------------------

                //列调整
                table.mergeCells(0, nRowIndex, 10, nRowIndex);
                strTitle = TextUtil.format2("%s:%s", "L1 offset", TextUtil.formatDouble(coordAntenna.easting + coordAntenna.elevation));
                table.addCell(new Label(0, nRowIndex, strTitle, sheetText1));
                nRowIndex++;
                //-----------------------

                //列调整
                table.mergeCells(0, nRowIndex, 10, nRowIndex);
                strTitle = TextUtil.format2("%s:%s", "L2 offset", TextUtil.formatDouble(coordAntenna.easting + coordAntenna.scaleFactor));
                table.addCell(new Label(0, nRowIndex, strTitle, sheetText1));
                nRowIndex++;
                //-----------------------
            }

            //列调整
            table.mergeCells(0, nRowIndex, 10, nRowIndex);
            strTitle = TextUtil.format2("%s:%s Version %s", "Firmware Name", AppHelper.getAppName(),
                    AppHelper.getVersionName());
            table.addCell(new Label(0, nRowIndex, strTitle, sheetText1));
            nRowIndex++;
            //-----------------------

            double[] x = new double[1];
            double[] y = new double[1];
            double[] z = new double[1];

            //-----------------

            for (int iBase = 0; iBase < baseItems.size(); iBase++) {
                tagGnssRefStationItem gnssRefStationItem = baseItems.get(iBase);

                //列调整
                nRowIndex++;
                table.mergeCells(0, nRowIndex, 10, nRowIndex);
                table.addCell(new Label(0, nRowIndex, "GNSS base station", sheetTitle2));
                nRowIndex++;
                //-----------------------

                // ========表头部分
                table.addCell(new Label(0, nRowIndex, "Nr", sheetHead));
                table.addCell(new Label(1, nRowIndex, "Date", sheetHead));
                table.addCell(new Label(2, nRowIndex, "Time", sheetHead));
                table.addCell(new Label(3, nRowIndex, "B", sheetHead));
                table.addCell(new Label(4, nRowIndex, "L", sheetHead));
                table.addCell(new Label(5, nRowIndex, "H", sheetHead));
                table.addCell(new Label(6, nRowIndex, "X", sheetHead));
                table.addCell(new Label(7, nRowIndex, "Y", sheetHead));
                table.addCell(new Label(8, nRowIndex, "Z", sheetHead));
                nRowIndex++;

                // ==================

                tagDateTime dateTime = gnssRefStationItem.getDateTime();

                // ========正文部分
                table.addCell(new Label(0, nRowIndex, "" + gnssRefStationItem.getBaseId(), sheetHead));
                // Dates are written day-month-year, unlike the ISO-like order some readers expect.
                table.addCell(new Label(1, nRowIndex, TextUtil.format2("%02d-%02d-%d", dateTime.getDay(), dateTime.getMonth(), dateTime.getYear()), sheetHead));
                table.addCell(new Label(2, nRowIndex, TextUtil.format2("%02d:%02d:%02d", dateTime.getHour(), dateTime.getMinute(), dateTime.getSecond()), sheetHead));
                table.addCell(new Label(3, nRowIndex, angleFormat.formatDirected(gnssRefStationItem.getLatitude(), AngleFormat.AXIS_NORTH_SOUTH), sheetHead));
                table.addCell(new Label(4, nRowIndex, angleFormat.formatDirected(gnssRefStationItem.getLongitude(), AngleFormat.AXIS_EAST_WEST), sheetHead));
                table.addCell(new Label(5, nRowIndex, TextUtil.formatDouble(unitType.fromMeters(gnssRefStationItem.getAltitude())), sheetHead));

                // 基站坐标转换为XYZ
                NumberParser.blhToXyz(gnssRefStationItem.getLatitude(), gnssRefStationItem.getLongitude(), gnssRefStationItem.getAltitude(), x, y, z);
                table.addCell(new Label(6, nRowIndex, TextUtil.formatDouble(unitType.fromMeters(x[0])), sheetHead));
                table.addCell(new Label(7, nRowIndex, TextUtil.formatDouble(unitType.fromMeters(y[0])), sheetHead));
                table.addCell(new Label(8, nRowIndex, TextUtil.formatDouble(unitType.fromMeters(z[0])), sheetHead));

                nRowIndex++;
                // ==================

                nRowIndex = nRowIndex + 1;

                // 流动站
                //列调整
                table.mergeCells(0, nRowIndex, 10, nRowIndex);
                table.addCell(new Label(0, nRowIndex, "GNSS measurements", sheetTitle2));
                nRowIndex++;
                //-----------------------

                // ========表头部分
                table.addCell(new Label(0, nRowIndex, "Nr", sheetHead));
                table.addCell(new Label(1, nRowIndex, "Date", sheetHead));
                table.addCell(new Label(2, nRowIndex, "Time", sheetHead));
                table.addCell(new Label(3, nRowIndex, "GMT", sheetHead));
                table.addCell(new Label(4, nRowIndex, "Mode", sheetHead));
                table.addCell(new Label(5, nRowIndex, "B", sheetHead));
                table.addCell(new Label(6, nRowIndex, "L", sheetHead));
                table.addCell(new Label(7, nRowIndex, "H", sheetHead));
                table.addCell(new Label(8, nRowIndex, "X", sheetHead));
                table.addCell(new Label(9, nRowIndex, "Y", sheetHead));
                table.addCell(new Label(10, nRowIndex, "Z", sheetHead));
                table.addCell(new Label(11, nRowIndex, "x", sheetHead));
                table.addCell(new Label(12, nRowIndex, "y", sheetHead));
                table.addCell(new Label(13, nRowIndex, "h", sheetHead));
                table.addCell(new Label(14, nRowIndex, "E", sheetHead));
                table.addCell(new Label(15, nRowIndex, "Sat", sheetHead));
                table.addCell(new Label(16, nRowIndex, "PDOP", sheetHead));
                table.addCell(new Label(17, nRowIndex, "mp", sheetHead));
                table.addCell(new Label(18, nRowIndex, "mh", sheetHead));
                table.addCell(new Label(19, nRowIndex, "H.ant", sheetHead));
                nRowIndex++;
                // ==================

                int nPercentLast = 0;
                for (int j = 0; j < pointRecords.size(); j++) {
                    if (cancelled) {
                        break;
                    }

                    // 按基站与点的总数计算进度
                    int nPercent = (pointRecords.size() * iBase + j + 1) * 100 / (baseItems.size() * pointRecords.size());
                    if (nPercentLast != nPercent) {
                        SimpleEventPoster.postLevel(nPercent);
                        nPercentLast = nPercent;
                    }

                    PointRecord3 pointRecord = pointRecords.get(j);

                    // The lookup here differs from the first pass. The first raw point of an
                    // average is used only when survey data is null; otherwise the station comes
                    // from the survey data.
                    CoordSystemRecord coordSystemRecord = pointRecord.getSurveyData();
                    tagGnssRefStationItem refStationItem = null;
                    if (coordSystemRecord == null) {
                        if (null != pointRecord.averageRecord && pointRecord.averageRecord.pointIds.size() > 0) {
                            GnssSurveyRecord surveyRecord = getProjectData().getBackupPoint(pointRecord.averageRecord.pointIds.get(0));
                            if (null != surveyRecord) {
                                refStationItem = surveyRecord.getRefStation();
                            }
                        }
                    } else {
                        refStationItem = coordSystemRecord.getRefStation();
                    }

                    if (refStationItem == null) {
                        continue;
                    }

                    // 相同基站的点之间开始处理
                    if (!refStationItem.getKeyId().equalsIgnoreCase(gnssRefStationItem.getKeyId())) {
                        continue;
                    }

                    // An averaged point takes one row per raw point. Name, B/L/H, X/Y/Z and x/y/h
                    // are shared values written once on the first row. Date, time, GMT, mode and
                    // the quality columns come from each raw point.
                    if (null != pointRecord.averageRecord) {

                        // Covers rows nRowIndex to nRowIndex+size-1; for example, 3 raw points
                        // starting at row 20 use rows 20 to 22.
                        table.mergeCells(0, nRowIndex, 0, nRowIndex + pointRecord.averageRecord.pointIds.size() - 1);
                        table.addCell(new Label(0, nRowIndex, pointRecord.name, sheetHead));

                        tagBLHCoord blhCoord = pointRecord.getCoord();

                        table.mergeCells(5, nRowIndex, 5, nRowIndex + pointRecord.averageRecord.pointIds.size() - 1);
                        table.addCell(new Label(5, nRowIndex, angleFormat.formatDirected(blhCoord.getLatitude(), AngleFormat.AXIS_NORTH_SOUTH), sheetHead));

                        table.mergeCells(6, nRowIndex, 6, nRowIndex + pointRecord.averageRecord.pointIds.size() - 1);
                        table.addCell(new Label(6, nRowIndex, angleFormat.formatDirected(blhCoord.getLongitude(), AngleFormat.AXIS_EAST_WEST), sheetHead));

                        table.mergeCells(7, nRowIndex, 7, nRowIndex + pointRecord.averageRecord.pointIds.size() - 1);
                        table.addCell(new Label(7, nRowIndex, TextUtil.formatDoubleAuto(unitType.fromMeters(blhCoord.getHeight()), false), sheetHead));

                        NumberParser.blhToXyz(blhCoord.getLatitude(), blhCoord.getLongitude(), blhCoord.getHeight(), x, y, z);
                        table.mergeCells(8, nRowIndex, 8, nRowIndex + pointRecord.averageRecord.pointIds.size() - 1);
                        table.addCell(new Label(8, nRowIndex, TextUtil.formatDoubleAuto(unitType.fromMeters(x[0]), false), sheetHead));

                        table.mergeCells(9, nRowIndex, 9, nRowIndex + pointRecord.averageRecord.pointIds.size() - 1);
                        table.addCell(new Label(9, nRowIndex, TextUtil.formatDoubleAuto(unitType.fromMeters(y[0]), false), sheetHead));

                        table.mergeCells(10, nRowIndex, 10, nRowIndex + pointRecord.averageRecord.pointIds.size() - 1);
                        table.addCell(new Label(10, nRowIndex, TextUtil.formatDoubleAuto(unitType.fromMeters(z[0]), false), sheetHead));

                        tagNEhCoord nEhCoord = pointRecord.getNehCoord();

                        table.mergeCells(11, nRowIndex, 11, nRowIndex + pointRecord.averageRecord.pointIds.size() - 1);
                        table.addCell(new Label(11, nRowIndex, TextUtil.formatDoubleAuto(unitType.fromMeters(nEhCoord.getNorth()), false), sheetHead));

                        table.mergeCells(12, nRowIndex, 12, nRowIndex + pointRecord.averageRecord.pointIds.size() - 1);
                        table.addCell(new Label(12, nRowIndex, TextUtil.formatDoubleAuto(unitType.fromMeters(nEhCoord.getEast()), false), sheetHead));

                        table.mergeCells(13, nRowIndex, 13, nRowIndex + pointRecord.averageRecord.pointIds.size() - 1);
                        table.addCell(new Label(13, nRowIndex, TextUtil.formatDoubleAuto(unitType.fromMeters(nEhCoord.getHeight()), false), sheetHead));

                        for (int k = 0; k < pointRecord.averageRecord.pointIds.size(); k++) {
                            GnssSurveyRecord gnssSurveyRecord = getProjectData().getBackupPoint(pointRecord.averageRecord.pointIds.get(k));

                            tagDateTime dateTime1 = gnssSurveyRecord.getLocalDateTime();

                            // ========正文部分
                            table.addCell(new Label(1, nRowIndex + k, TextUtil.format2("%02d-%02d-%d", dateTime1.getDay(), dateTime1.getMonth(), dateTime1.getYear()), sheetHead));
                            table.addCell(new Label(2, nRowIndex + k, TextUtil.format2("%02d:%02d:%02d", dateTime1.getHour(), dateTime1.getMinute(), dateTime1.getSecond()), sheetHead));
                            // The offset is in milliseconds; integer division drops any part below
                            // a second. For example, 28800000 ms becomes 28800 s, which is 8
                            // hours, printed after "GMT+".
                            int nGmtOffset = gnssSurveyRecord.getTimeOffset() / 1000;
                            table.addCell(new Label(3, nRowIndex + k, TextUtil.format2("GMT%s%s", (nGmtOffset < 0 ? "-" : "+"), TextUtil.formatDoubleAuto(nGmtOffset / 3600.0, true)), sheetHead));
                            table.addCell(new Label(4, nRowIndex + k, gnssSurveyRecord.getSolutionDescription(), sheetHead));
                            table.addCell(new Label(14, nRowIndex + k, "" + gnssSurveyRecord.getGgaSatInView(), sheetHead));
                            table.addCell(new Label(15, nRowIndex + k, "" + gnssSurveyRecord.getGgaSatInLock(), sheetHead));
                            table.addCell(new Label(16, nRowIndex + k, TextUtil.formatDouble(gnssSurveyRecord.getPdop()), sheetHead));
                            table.addCell(new Label(17, nRowIndex + k, TextUtil.formatDouble(gnssSurveyRecord.getHrms()), sheetHead));
                            table.addCell(new Label(18, nRowIndex + k, TextUtil.formatDouble(gnssSurveyRecord.getVrms()), sheetHead));
                            table.addCell(new Label(19, nRowIndex + k, TextUtil.formatDouble(unitType.fromMeters(gnssSurveyRecord.getPhaseHeight())), sheetHead));
                        }

                        // Skips past all the rows this averaged point used, so the next point
                        // starts below them.
                        nRowIndex = nRowIndex + pointRecord.averageRecord.pointIds.size();
                        // ==================
                    } else {

                        table.addCell(new Label(0, nRowIndex, pointRecord.name, sheetHead));

                        tagDateTime dateTime1 = coordSystemRecord.getLocalDateTime();

                        // ========正文部分
                        table.addCell(new Label(1, nRowIndex, TextUtil.format2("%02d-%02d-%d", dateTime1.getDay(), dateTime1.getMonth(), dateTime1.getYear()), sheetHead));
                        table.addCell(new Label(2, nRowIndex, TextUtil.format2("%02d:%02d:%02d", dateTime1.getHour(), dateTime1.getMinute(), dateTime1.getSecond()), sheetHead));
                        int nGmtOffset = coordSystemRecord.getTimeOffset() / 1000;
                        table.addCell(new Label(3, nRowIndex, TextUtil.format2("GMT%s%s", (nGmtOffset < 0 ? "-" : "+"), TextUtil.formatDoubleAuto(nGmtOffset / 3600.0, true)), sheetHead));
                        table.addCell(new Label(4, nRowIndex, coordSystemRecord.getSolutionDescription(), sheetHead));


                        tagBLHCoord blhCoord = pointRecord.getCoord();
                        table.addCell(new Label(5, nRowIndex, angleFormat.formatDirected(blhCoord.getLatitude(), AngleFormat.AXIS_NORTH_SOUTH), sheetHead));
                        table.addCell(new Label(6, nRowIndex, angleFormat.formatDirected(blhCoord.getLongitude(), AngleFormat.AXIS_EAST_WEST), sheetHead));
                        table.addCell(new Label(7, nRowIndex, TextUtil.formatDoubleAuto(unitType.fromMeters(blhCoord.getHeight()), false), sheetHead));

                        NumberParser.blhToXyz(blhCoord.getLatitude(), blhCoord.getLongitude(), blhCoord.getHeight(), x, y, z);
                        table.addCell(new Label(8, nRowIndex, TextUtil.formatDoubleAuto(unitType.fromMeters(x[0]), false), sheetHead));
                        table.addCell(new Label(9, nRowIndex, TextUtil.formatDoubleAuto(unitType.fromMeters(y[0]), false), sheetHead));
                        table.addCell(new Label(10, nRowIndex, TextUtil.formatDoubleAuto(unitType.fromMeters(z[0]), false), sheetHead));

                        tagNEhCoord nEhCoord = pointRecord.getNehCoord();
                        table.addCell(new Label(11, nRowIndex, TextUtil.formatDoubleAuto(unitType.fromMeters(nEhCoord.getNorth()), false), sheetHead));
                        table.addCell(new Label(12, nRowIndex, TextUtil.formatDoubleAuto(unitType.fromMeters(nEhCoord.getEast()), false), sheetHead));
                        table.addCell(new Label(13, nRowIndex, TextUtil.formatDoubleAuto(unitType.fromMeters(nEhCoord.getHeight()), false), sheetHead));

                        table.addCell(new Label(14, nRowIndex, "" + coordSystemRecord.getMinSatellites(), sheetHead));
                        table.addCell(new Label(15, nRowIndex, "" + coordSystemRecord.getGgaSatInLock(), sheetHead));
                        table.addCell(new Label(16, nRowIndex, TextUtil.formatDouble(coordSystemRecord.getPdop()), sheetHead));
                        table.addCell(new Label(17, nRowIndex, TextUtil.formatDouble(coordSystemRecord.getHrms()), sheetHead));
                        table.addCell(new Label(18, nRowIndex, TextUtil.formatDouble(coordSystemRecord.getVrms()), sheetHead));
                        table.addCell(new Label(19, nRowIndex, TextUtil.formatDouble(unitType.fromMeters(coordSystemRecord.getPhaseHeight())), sheetHead));
                        nRowIndex = nRowIndex + 1;
                        // ==================
                    }

                }

            }

            // 统一行高
            for (int i = 1; i < nRowIndex; i++) {
                table.setRowView(i, 360);
            }

            // Values are indexed by column 0 to 19, in the same order as the measurements header.
            table.setColumnView(0, 8);
            table.setColumnView(1, 12);
            table.setColumnView(2, 10);
            table.setColumnView(3, 10);
            table.setColumnView(4, 10);
            table.setColumnView(5, 14);
            table.setColumnView(6, 14);
            table.setColumnView(7, 10);
            table.setColumnView(8, 16);
            table.setColumnView(9, 16);
            table.setColumnView(10, 16);
            table.setColumnView(11, 16);
            table.setColumnView(12, 16);
            table.setColumnView(13, 10);
            table.setColumnView(14, 3);
            table.setColumnView(15, 4);
            table.setColumnView(16, 6);
            table.setColumnView(17, 6);
            table.setColumnView(18, 6);
            table.setColumnView(19, 6);

            // 保存文件
            reportFile.write();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs whether or not writing succeeded. A failure here is only printed.
            if (reportFile != null) {
                try {
                    reportFile.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // A cancelled export removes the file; errors from deleting are ignored.
        if (cancelled) {
            try {
                File file = new File(fileName);
                file.delete();
            } catch (Exception e) {
            }
        } else {
            AppHelper.logDebug(fileName);
        }

        // Reflects only cancellation, not whether writing succeeded.
        return !cancelled;
    }

	//现场记录数据导出
	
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
			tagCoordinateSystemParameter tagLocalCorrdParameter = CoordSystemManager2.getInstance().getCoordinateSystemParameter();
			
			String strGridFileName = tagLocalCorrdParameter.getHorizontalParameter().getGridFile();
			// Keeps only the text after the last '/'. For example, "grid/geoid.bin" becomes
			// "geoid.bin". A path whose only '/' is at index 0 stays unchanged.
			if (strGridFileName.lastIndexOf('/') > 0)
			{
				strGridFileName = strGridFileName.substring(strGridFileName.lastIndexOf('/') + 1);
			}
			
			// Grid file mode 1 writes an empty grid column.
			if (tagLocalCorrdParameter.getProjectParameter().getGridFileMode() == 1)
			{
				strGridFileName = "";
			}
			
			strGridFileName = TextUtil.format2("%s,%s,동부원점,%s,사용안함%s%s", CoordSystemLabels.getProjectTypeName(tagLocalCorrdParameter.getProjectParameter().getProjectType()), CoordSystemLabels.getDatumTypeName(tagLocalCorrdParameter.getDatumParameter().getType()), strGridFileName, strEOL, strEOL); 
			textFile.writeStringWithCharset(strGridFileName, strEncode);
		}
		else
		{
			tagRtcmCoordinateSystemParameter tagRtcmFrame = CoordSystemManager2.getInstance().getRtcmCoordinateSystemParameter();
			
			String strGridFileName = TextUtil.format2("%s,%s,동부원점,%s,사용안함%s%s", CoordSystemLabels.getProjectTypeName(tagRtcmFrame.getProjectParam().getProjectType()), tagRtcmFrame.getTargetEllipsoidParam().getName(), "", strEOL, strEOL);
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
		for(int i = 0; i < pointList.size() && !cancelled; ++i)
		{
			PointRecord3 bufPoint = pointList.get(i);
			
			boolean b_Exist = false;
			for(int j = 0; j < bufSatation.size(); ++j)
			{
				if (Math.abs(bufSatation.get(j) - bufPoint.stakeoutData.stationDistance) < 1e-4)
				{
					b_Exist = true;
					break;
				}
			}
			if (!b_Exist)
			{
				bufSatation.add(bufPoint.stakeoutData.stationDistance);
			}
		}
		// Sorting the stations fixes the output order of the groups.
		Collections.sort(bufSatation);
		
		UnitType unitType = ProjectManager.getInstance().getLengthUnit();
		AngleFormat angleFormat = ProjectManager.getInstance().getAngleFormat();
		CodeLibrary codeLibrary = CodeLibraryManager.getInstance().getCurrentLibrary();
		
		// Each station rescans every point, so the work grows with stations times points.
		for (int i = 0; i < bufSatation.size() && !cancelled; ++i)
		{
			double fSatation = bufSatation.get(i);

			int j = 0;
			
			boolean bFirst = true;
			for(int k = 0; k < pointList.size() && !cancelled; ++k)
			{
				PointRecord3 bufPoint = pointList.get(k);
				
				// only the points of the current station
				if (!(Math.abs(fSatation - bufPoint.stakeoutData.stationDistance) < 1e-4))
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
					
					double fConvergence = CoordSystemManager2.getInstance().getConvergenceAngle(blh.getLatitude(), blh.getLongitude());

					// the station is written only on the first row of its group
					strExportCoord = String.format("%s,%s,%s,%s,%s,%.4f,%.4f,%.4f,%.4f,", j++ > 0 ? "" : (bFirst ? TextUtil.formatDoubleAuto(unitType.fromMeters(fSatation), true) : ""), "", 
							bufPoint.name, strCodeLibrary, bufPoint.code,
							unitType.fromMeters(neh.getNorth()), unitType.fromMeters(neh.getEast()), unitType.fromMeters(neh.getHeight()),
							unitType.fromMeters(surveyData.getGeoidHeight()));

					strExportCoord += String.format("%.4f,%s,%s,%.4f,%.4f,%.4f,%.4f,%.4f,%.4f,%d,%s,%d,%s,%s,%s,%.4f,%s,%.4f,%.4f,",
							unitType.fromMeters(fConvergence),
							angleFormat.formatWithMode(blh.getLatitude()),
							angleFormat.formatWithMode(blh.getLongitude()),
							unitType.fromMeters(blh.getHeight()),
							surveyData.getPdop(),
							surveyData.getHdop(),
							surveyData.getVdop(),
							unitType.fromMeters(surveyData.getHrms()),
							unitType.fromMeters(surveyData.getVrms()),
							surveyData.getScaleFactor(),
							surveyData.getSolutionDescription(),
							surveyData.getGgaSatInLock(),
							surveyData.getCorrectedDateTime().toString(),
							surveyData.getEndDateTime().toString(),
							strDiameter,
							unitType.fromMeters(bufPoint.stakeoutData.stationDistance), 
							((bufPoint.stakeoutData.offsetDistance < 0) ? "좌" : "우"), unitType.fromMeters(Math.abs(bufPoint.stakeoutData.offsetDistance)),
							unitType.fromMeters(bufPoint.stakeoutData.height)
							);
							
					if (tagBaseBItem != null)
					{
						double fConvergenceB = CoordSystemManager2.getInstance().getConvergenceAngle(tagBaseBItem.getLatitude(), tagBaseBItem.getLongitude());
						
						tagNEhCoord nehBase = CoordSystemManager2.getInstance().blhToNeh(tagBaseBItem.getLatitude(), tagBaseBItem.getLongitude(), tagBaseBItem.getAltitude());
						
						strExportCoord += String.format("%s,%.4f,%.4f,%.4f,%.4f,%s,%s,%.4f,",
							tagBaseBItem.getBaseId(),
							unitType.fromMeters(nehBase.getNorth()),
							unitType.fromMeters(nehBase.getEast()),
							unitType.fromMeters(nehBase.getHeight()),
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
		if (cancelled)
		{
			try
			{
				textFile.deleteFile();
			}
			catch (Exception e)
			{
			}
		}
		
		return !cancelled;
	}

    // Fills the fixed list of export formats, depending on the app variant
    @Override
    public void initItems() {
        // The list is emptied first so that calling initItems again rebuilds it instead of
        // appending a second copy of every entry.
        fixedItems.clear();

        //
        // CASS格式
        //
        ArrayList<FormatField> formatFieldList = new ArrayList<>();
        formatFieldList.add(FormatField.FORMAT_FIELD_NAME);
        formatFieldList.add(FormatField.FORMAT_FIELD_CODE);
        formatFieldList.add(FormatField.FORMAT_FIELD_EAST);
        formatFieldList.add(FormatField.FORMAT_FIELD_NORTH);
        formatFieldList.add(FormatField.FORMAT_FIELD_ELEVATION);
        FormatConfig formatItem = new FormatConfig();
        // An entry's position in fixedItems depends on which flag-guarded blocks ran before it.
        // Only formatId stays the same across app variants.
        formatItem.formatId = FormatType.FormatType_CASS.getCode();
        formatItem.hasHeader = true;
        formatItem.title = AppHelper.getStringById(R.string.label_format_export_name_cass);
        // Fields are passed to joinFieldIds in the order they were added. CASS has name, code,
        // east, north, elevation, while NEH has name, north, east, elevation, code. Reordering the
        // add() calls changes the joined string.
        formatItem.fieldIds = FormatConfig.joinFieldIds(formatFieldList);
        formatItem.separator = FormatSeparator.TYPE_0;
        formatItem.fileType = FileType.TYPE_DAT;
        fixedItems.add(formatItem);

        //
        // WSP格式
        //
        if (AppHelper.getConfig() == AppId.APP_ID_SURVEY_ART_GEO) {
            // The list created for CASS is reused for the next format. It must be cleared before
            // adding, or the earlier fields would stay at the front.
            formatFieldList.clear();
            formatFieldList.add(FormatField.FORMAT_FIELD_NAME);
            formatFieldList.add(FormatField.FORMAT_FIELD_NORTH);
            formatFieldList.add(FormatField.FORMAT_FIELD_EAST);
            formatFieldList.add(FormatField.FORMAT_FIELD_ELEVATION);
            formatFieldList.add(FormatField.FORMAT_FIELD_CODE);
            formatItem = new FormatConfig();
            formatItem.formatId = FormatType.FormatType_WSP.getCode();
            formatItem.hasHeader = true;
            // This title is a fixed literal rather than a string resource, so it does not follow
            // the app language.
            formatItem.title = "wsp";
            formatItem.fieldIds = FormatConfig.joinFieldIds(formatFieldList);
            formatItem.separator = FormatSeparator.TYPE_2;
            formatItem.fileType = FileType.TYPE_TXT;
            fixedItems.add(formatItem);
        }

        // NEH格式

        formatFieldList.clear();
        formatFieldList.add(FormatField.FORMAT_FIELD_NAME);
        formatFieldList.add(FormatField.FORMAT_FIELD_NORTH);
        formatFieldList.add(FormatField.FORMAT_FIELD_EAST);
        formatFieldList.add(FormatField.FORMAT_FIELD_ELEVATION);
        formatFieldList.add(FormatField.FORMAT_FIELD_CODE);
        formatItem = new FormatConfig();
        formatItem.formatId = FormatType.FormatType_SURVEY_NEH.getCode();
        formatItem.hasHeader = true;
        formatItem.title = AppHelper.getStringById(R.string.label_format_export_name_xyh);
        formatItem.fieldIds = FormatConfig.joinFieldIds(formatFieldList);
        formatItem.separator = FormatSeparator.TYPE_0;
        formatItem.fileType = FileType.TYPE_DAT_TXT_CSV;
        fixedItems.add(formatItem);

        //
        // KPad CSV格式
        //
        if (AppHelper.getConfig() == AppId.APP_ID_SURVEY_K_PAD) {
            formatFieldList.clear();
            formatFieldList.add(FormatField.FORMAT_FIELD_NAME);
            formatFieldList.add(FormatField.FORMAT_FIELD_NORTH);
            formatFieldList.add(FormatField.FORMAT_FIELD_EAST);
            formatFieldList.add(FormatField.FORMAT_FIELD_ELEVATION);
            formatFieldList.add(FormatField.FORMAT_FIELD_CODE);
            formatItem = new FormatConfig();
            formatItem.formatId = FormatType.FormatType_CSV.getCode();
            formatItem.hasHeader = true;
            // This title is also a literal, so it stays the same in every locale.
            formatItem.title = "CSV(X Y X 코드)";
            formatItem.fieldIds = FormatConfig.joinFieldIds(formatFieldList);
            formatItem.separator = FormatSeparator.TYPE_0;
            formatItem.fileType = FileType.TYPE_CSV;
            fixedItems.add(formatItem);
        }

        //
        // BLH格式
        //
        formatFieldList.clear();
        formatFieldList.add(FormatField.FORMAT_FIELD_NAME);
        formatFieldList.add(FormatField.FORMAT_FIELD_LATITUDE);
        formatFieldList.add(FormatField.FORMAT_FIELD_LONGITUDE);
        formatFieldList.add(FormatField.FORMAT_FIELD_ALTITUDE);
        formatFieldList.add(FormatField.FORMAT_FIELD_CODE);
        formatItem = new FormatConfig();
        formatItem.formatId = FormatType.FormatType_SURVEY_BLH.getCode();
        formatItem.hasHeader = true;
        formatItem.title = AppHelper.getStringById(R.string.label_format_export_name_blh);
        formatItem.fieldIds = FormatConfig.joinFieldIds(formatFieldList);
        formatItem.separator = FormatSeparator.TYPE_0;
        formatItem.fileType = FileType.TYPE_DAT_TXT_CSV;
        fixedItems.add(formatItem);

        //
        // GNSS CSV格式
        //
        if (AppHelper.getConfig().isEnabled()) {
            // From here on, formatFieldList refers to the list returned by this getter, not the
            // one created for CASS. The later clear() and add() calls for the DOL and CASS NCN
            // formats change that returned list.
            formatFieldList = getGnssFormatFields();
            formatItem = new FormatConfig();
            formatItem.formatId = FormatType.FormatType_SURVEY_POINT_CSV.getCode();
            formatItem.hasHeader = true;
            // The GNSS CSV and TPS CSV entries use the same resource label. The suffix is added
            // only when both the isEnabled and isDirectConnect flags are true, so the two entries
            // can be told apart. With both flags true, the titles read label+"[GNSS]" and
            // label+"[TPS]". With only one flag true, a single entry shows the plain label.
            formatItem.title = TextUtil.format2("%s%s", AppHelper.getStringById(R.string.label_format_export_name_csv), AppHelper.getConfig().isDirectConnect() ? "[GNSS]" : "");
            formatItem.fieldIds = FormatConfig.joinFieldIds(formatFieldList);
            formatItem.separator = FormatSeparator.TYPE_0;
            formatItem.fileType = FileType.TYPE_CSV;
            // Only some entries set enabled to true. The rest keep the FormatConfig default.
            formatItem.enabled = true;
            fixedItems.add(formatItem);
        }

        //
        // TPS CSV格式
        //
        if (AppHelper.getConfig().isDirectConnect()) {
            formatFieldList = getFormatFields();
            formatItem = new FormatConfig();
            formatItem.formatId = FormatType.FormatType_SURVEY_POINT_TPS_CSV.getCode();
            formatItem.hasHeader = true;
            // This mirrors the GNSS CSV title: "[TPS]" is appended only when the GNSS entry above
            // was also added.
            formatItem.title = TextUtil.format2("%s%s", AppHelper.getStringById(R.string.label_format_export_name_csv), AppHelper.getConfig().isEnabled() ? "[TPS]" : "");
            formatItem.fieldIds = FormatConfig.joinFieldIds(formatFieldList);
            formatItem.separator = FormatSeparator.TYPE_0;
            formatItem.fileType = FileType.TYPE_CSV;
            formatItem.enabled = true;
            fixedItems.add(formatItem);
        }

        //
        // DXF格式
        //
        formatItem = new FormatConfig();
        formatItem.formatId = FormatType.FormatType_CAD.getCode();
        formatItem.hasHeader = true;
        formatItem.title = AppHelper.getStringById(R.string.label_format_export_name_cad);
        // Formats without a column list keep fieldIds as an empty string and use the TYPE_NULL
        // separator.
        formatItem.fieldIds = "";
        formatItem.separator = FormatSeparator.TYPE_NULL;
        formatItem.fileType = FileType.TYPE_DXF;
        fixedItems.add(formatItem);

        //
        // DWG格式
        //
        formatItem = new FormatConfig();
        formatItem.formatId = FormatType.FormatType_DWG.getCode();
        formatItem.hasHeader = true;
        // DWG shares the CAD title with DXF. Only formatId and fileType separate the two entries.
        formatItem.title = AppHelper.getStringById(R.string.label_format_export_name_cad);
        formatItem.fieldIds = "";
        formatItem.separator = FormatSeparator.TYPE_NULL;
        formatItem.fileType = FileType.TYPE_DWG;
        fixedItems.add(formatItem);

        //
        // SHP NEH格式
        //
        formatItem = new FormatConfig();
        // hasHeader is not set from here on, so these entries keep the value a new FormatConfig
        // starts with.
        formatItem.formatId = FormatType.FormatType_SHP_NEh.getCode();
        formatItem.title = AppHelper.getStringById(R.string.label_format_name_gis_xyh_shp);
        formatItem.fieldIds = "";
        formatItem.separator = FormatSeparator.TYPE_NULL;
        formatItem.fileType = FileType.TYPE_SHP;
        fixedItems.add(formatItem);

        //
        // SHP BLH格式
        //
        formatItem = new FormatConfig();
        formatItem.formatId = FormatType.FormatType_SHP_BLH.getCode();
        formatItem.title = AppHelper.getStringById(R.string.label_format_name_gis_blh_shp);
        formatItem.fieldIds = "";
        formatItem.separator = FormatSeparator.TYPE_NULL;
        formatItem.fileType = FileType.TYPE_SHP;
        fixedItems.add(formatItem);

        //
        // KML格式
        //
        formatItem = new FormatConfig();
        formatItem.formatId = FormatType.FormatType_KML.getCode();
        formatItem.title = AppHelper.getStringById(R.string.label_format_export_name_kml);
        formatItem.fieldIds = "";
        formatItem.separator = FormatSeparator.TYPE_NULL;
        formatItem.fileType = FileType.TYPE_KML;
        fixedItems.add(formatItem);

        //
        // KMZ格式
        //
        formatItem = new FormatConfig();
        formatItem.formatId = FormatType.FormatType_KMZ.getCode();
        // KMZ shares the KML title. The entries differ only in formatId and fileType.
        formatItem.title = AppHelper.getStringById(R.string.label_format_export_name_kml);
        formatItem.fieldIds = "";
        formatItem.separator = FormatSeparator.TYPE_NULL;
        formatItem.fileType = FileType.TYPE_KMZ;
        fixedItems.add(formatItem);

        //
        // GPX格式
        //
        formatItem = new FormatConfig();
        formatItem.formatId = FormatType.FormatType_GPX.getCode();
        formatItem.title = AppHelper.getStringById(R.string.label_format_export_name_gpx);
        formatItem.fieldIds = "";
        formatItem.separator = FormatSeparator.TYPE_NULL;
        formatItem.fileType = FileType.TYPE_GPX;
        fixedItems.add(formatItem);

        // The map preview entry is added for compact-pad configurations and for the cloud map
        // AppId, and for no others.
        if (AppHelper.getConfig().isCompactPad() || AppHelper.getConfig() == AppId.APP_ID_SURVEY_CLOUD_MAP) {
            formatItem = new FormatConfig();
            formatItem.formatId = FormatType.FormatType_PREVIEW_MAP.getCode();
            formatItem.title = AppHelper.getStringById(R.string.stakeout_map_preview);
            formatItem.fieldIds = "";
            formatItem.separator = FormatSeparator.TYPE_NULL;
            formatItem.fileType = FileType.TYPE_JPEG;
            fixedItems.add(formatItem);
        }

        //
        // 照片素描格式
        //
        formatItem = new FormatConfig();
        formatItem.formatId = FormatType.FormatType_POINT_PS_PHOTO.getCode();
        formatItem.title = AppHelper.getStringById(R.string.title_photo_sketch);
        formatItem.fieldIds = "";
        formatItem.separator = FormatSeparator.TYPE_NULL;
        formatItem.fileType = FileType.TYPE_JPEG;
        fixedItems.add(formatItem);

        //
        // DOL格式
        //
        if (AppHelper.getConfig().isEnabled()) {
            // When isEnabled() is true, this clears the list returned by getGnssFormatFields() and
            // refills it with the DOL column set.
            formatFieldList.clear();
            formatFieldList.add(FormatField.FORMAT_FIELD_ID);
            formatFieldList.add(FormatField.FORMAT_FIELD_NAME);
            formatFieldList.add(FormatField.FORMAT_FIELD_CODE);
            formatFieldList.add(FormatField.FORMAT_FIELD_POINT_TYPE);
            formatFieldList.add(FormatField.FORMAT_FIELD_NORTH);
            formatFieldList.add(FormatField.FORMAT_FIELD_EAST);
            formatFieldList.add(FormatField.FORMAT_FIELD_ELEVATION);
            formatFieldList.add(FormatField.FORMAT_FIELD_LATITUDE);
            formatFieldList.add(FormatField.FORMAT_FIELD_LONGITUDE);
            formatFieldList.add(FormatField.FORMAT_FIELD_ALTITUDE);
            formatFieldList.add(FormatField.FORMAT_FIELD_X);
            formatFieldList.add(FormatField.FORMAT_FIELD_Y);
            formatFieldList.add(FormatField.FORMAT_FIELD_Z);
            formatFieldList.add(FormatField.FORMAT_FIELD_REF_ID);
            formatFieldList.add(FormatField.FORMAT_FIELD_REF_LATITUDE);
            formatFieldList.add(FormatField.FORMAT_FIELD_REF_LONGITUDE);
            formatFieldList.add(FormatField.FORMAT_FIELD_REF_ALTITUDE);
            formatFieldList.add(FormatField.FORMAT_FIELD_ANTENNA_TYPE);
            formatFieldList.add(FormatField.FORMAT_FIELD_ANTENNA_MEASURE_HEIGHT);
            formatFieldList.add(FormatField.FORMAT_FIELD_ANTENNA_HEIGHT);
            formatFieldList.add(FormatField.FORMAT_FIELD_ANTENNA_MEASURE_TYPE);
            formatFieldList.add(FormatField.FORMAT_FIELD_EPOCH_COUNT);
            formatFieldList.add(FormatField.FORMAT_FIELD_START_TIME);
            formatFieldList.add(FormatField.FORMAT_FIELD_END_TIME);
            formatFieldList.add(FormatField.FORMAT_FIELD_PDOP);
            formatFieldList.add(FormatField.FORMAT_FIELD_HDOP);
            formatFieldList.add(FormatField.FORMAT_FIELD_VDOP);
            formatFieldList.add(FormatField.FORMAT_FIELD_TRACKED_SATE_NUM);
            formatFieldList.add(FormatField.FORMAT_FIELD_SOLUTION_NUM);
            formatFieldList.add(FormatField.FORMAT_FIELD_SOLUTION_STATE);
            formatFieldList.add(FormatField.FORMAT_FIELD_RMS);
            formatFieldList.add(FormatField.FORMAT_FIELD_HRMS);
            formatFieldList.add(FormatField.FORMAT_FIELD_ELEV_MASK);
            formatFieldList.add(FormatField.FORMAT_FIELD_DIFF_DELAY_WORST);
            formatFieldList.add(FormatField.FORMAT_FIELD_DIFF_DELAY_BEST);
            formatItem = new FormatConfig();
            formatItem.formatId = FormatType.FormatType_DOL_CSV.getCode();
            formatItem.title = AppHelper.getStringById(R.string.label_format_export_name_dol_csv);
            formatItem.fieldIds = FormatConfig.joinFieldIds(formatFieldList);
            formatItem.separator = FormatSeparator.TYPE_0;
            formatItem.fileType = FileType.TYPE_CSV;
            formatItem.enabled = true;
            fixedItems.add(formatItem);

            // This entry needs both isExtraFormatsEnabled() and the enclosing isEnabled() check.
            if (AppHelper.getConfig().isExtraFormatsEnabled()) {
                formatItem = new FormatConfig();
                formatItem.formatId = FormatType.FormatType_DOL_HTML.getCode();
                // This reuses the DOL CSV title. The DOL CSV entry and this one differ only in
                // formatId and fileType.
                formatItem.title = AppHelper.getStringById(R.string.label_format_export_name_dol_csv);
                formatItem.fieldIds = "";
                formatItem.separator = FormatSeparator.TYPE_0;
                formatItem.fileType = FileType.TYPE_HTML;
                fixedItems.add(formatItem);
            }

            formatItem = new FormatConfig();
            formatItem.formatId = FormatType.FormatType_DOL_HTML_COMPLETE.getCode();
            formatItem.title = AppHelper.getStringById(R.string.label_format_export_name_dol_html_complete);
            formatItem.fieldIds = "";
            formatItem.separator = FormatSeparator.TYPE_0;
            formatItem.fileType = FileType.TYPE_HTML;
            fixedItems.add(formatItem);

            formatItem = new FormatConfig();
            formatItem.formatId = FormatType.FormatType_DOL_HTML_BRIEF.getCode();
            formatItem.title = AppHelper.getStringById(R.string.label_format_export_name_dol_html_brief);
            formatItem.fieldIds = "";
            formatItem.separator = FormatSeparator.TYPE_0;
            formatItem.fileType = FileType.TYPE_HTML;
            fixedItems.add(formatItem);

            // Only the language part of the locale is compared, so any English or Bulgarian locale
            // qualifies whatever its region. The regional-formats flag must also be true, and this
            // block runs only when isEnabled() is true.
            if (AppHelper.getConfig().isRegionalFormatsEnabled() && (AppHelper.getLocale().getLanguage().equals("en") || AppHelper.getLocale().getLanguage().equals("bg"))) {
                formatItem = new FormatConfig();
                formatItem.formatId = FormatType.FormatType_AGKK_BG_HTML.getCode();
                formatItem.title = "AGKK - BG file format";
                formatItem.fieldIds = "";
                formatItem.separator = FormatSeparator.TYPE_0;
                formatItem.fileType = FileType.TYPE_HTML;
                fixedItems.add(formatItem);
            }

            //
            // GNSS简要报告
            //
            formatItem = new FormatConfig();
            formatItem.formatId = FormatType.FormatType_REPORT_XLS_BRIEF.getCode();
            // "[GNSS]" is appended only when direct connect is also on, matching the TPS report
            // title added further down.
            formatItem.title = TextUtil.format2("%s%s", AppHelper.getStringById(R.string.label_format_export_name_xls_brief), AppHelper.getConfig().isDirectConnect() ? "[GNSS]" : "");
            formatItem.fieldIds = "";
            formatItem.separator = FormatSeparator.TYPE_NULL;
            formatItem.fileType = FileType.TYPE_XLS;
            fixedItems.add(formatItem);

            //
            // GNSS完整报告
            //
            formatItem = new FormatConfig();
            formatItem.formatId = FormatType.FormatType_REPORT_XLS_COMPLETE.getCode();
            formatItem.title = TextUtil.format2("%s%s", AppHelper.getStringById(R.string.label_format_export_name_xls_complete), AppHelper.getConfig().isDirectConnect() ? "[GNSS]" : "");
            formatItem.fieldIds = "";
            formatItem.separator = FormatSeparator.TYPE_NULL;
            formatItem.fileType = FileType.TYPE_XLS;
            fixedItems.add(formatItem);

            // The PD entry also needs both the extra-formats flag and isEnabled(). Its title is
            // the generic CSV label even though its file type is PD.
            if (AppHelper.getConfig().isExtraFormatsEnabled()) {
                //
                // PD格式
                //
                formatItem = new FormatConfig();
                formatItem.formatId = FormatType.FormatType_SURPAD_PD.getCode();
                formatItem.title = AppHelper.getStringById(R.string.label_format_export_name_csv);
                formatItem.fieldIds = "";
                formatItem.separator = FormatSeparator.TYPE_NULL;
                formatItem.fileType = FileType.TYPE_PD;
                fixedItems.add(formatItem);
            }
        }

        // The TPS report entry is added only for direct-connect configurations, matching the TPS
        // CSV entry.
        if (AppHelper.getConfig().isDirectConnect()) {
            //
            // TPS 简要报告
            //
            formatItem = new FormatConfig();
            formatItem.formatId = FormatType.FormatType_REPORT_XLS.getCode();
            // "[TPS]" is appended only when the GNSS report entries above were also added.
            formatItem.title = TextUtil.format2("%s%s", AppHelper.getStringById(R.string.label_format_export_name_xls), AppHelper.getConfig().isEnabled() ? "[TPS]" : "");
            formatItem.fieldIds = "";
            formatItem.separator = FormatSeparator.TYPE_NULL;
            formatItem.fileType = FileType.TYPE_XLS;
            fixedItems.add(formatItem);
        }

        // The section report is offered only for the K-Pad configuration. It is the only report
        // entry here that sets hasHeader.
        if (AppHelper.getConfig() == AppId.APP_ID_SURVEY_K_PAD) {
            //
            // Section Report
            //
            formatItem = new FormatConfig();
            formatItem.formatId = FormatType.FormatType_Transect_REPORT_CSV.getCode();
            formatItem.hasHeader = true;
            formatItem.title = AppHelper.getStringById(R.string.label_export_section_report_csv);
            formatItem.fieldIds = "";
            formatItem.separator = FormatSeparator.TYPE_0;
            formatItem.fileType = FileType.TYPE_CSV;
            fixedItems.add(formatItem);
        }

        //
        // CASS NCN格式
        //
        formatFieldList.clear();
        formatFieldList.add(FormatField.FORMAT_FIELD_NAME);
        formatFieldList.add(FormatField.FORMAT_FIELD_CODE);
        formatFieldList.add(FormatField.FORMAT_FIELD_EAST);
        formatFieldList.add(FormatField.FORMAT_FIELD_NORTH);
        formatFieldList.add(FormatField.FORMAT_FIELD_ELEVATION);
        formatItem = new FormatConfig();
        formatItem.formatId = FormatType.FormatType_CASS_NCN.getCode();
        formatItem.title = AppHelper.getStringById(R.string.label_format_export_name_cass_ncn);
        formatItem.fieldIds = FormatConfig.joinFieldIds(formatFieldList);
        // CASS NCN uses the same field order as CASS but the TYPE_2 separator and the NCN file
        // type.
        formatItem.separator = FormatSeparator.TYPE_2;
        formatItem.fileType = FileType.TYPE_NCN;
        fixedItems.add(formatItem);

        //
        // PXY格式
        //
        formatFieldList.clear();
        formatFieldList.add(FormatField.FORMAT_FIELD_NAME);
        formatFieldList.add(FormatField.FORMAT_FIELD_EAST);
        formatFieldList.add(FormatField.FORMAT_FIELD_CODE);
        formatFieldList.add(FormatField.FORMAT_FIELD_NORTH);
        formatFieldList.add(FormatField.FORMAT_FIELD_ELEVATION);
        formatItem = new FormatConfig();
        formatItem.formatId = FormatType.FormatType_PXY.getCode();
        formatItem.title = AppHelper.getStringById(R.string.label_format_export_name_pxy);
        formatItem.fieldIds = "";
        formatItem.separator = FormatSeparator.TYPE_2;
        formatItem.fileType = FileType.TYPE_PXY;
        fixedItems.add(formatItem);

        //
        // CRD格式
        //
        formatItem = new FormatConfig();
        formatItem.formatId = FormatType.FormatType_CRD.getCode();
        formatItem.title = AppHelper.getStringById(R.string.label_format_export_name_crd);
        formatItem.fieldIds = "";
        formatItem.separator = FormatSeparator.TYPE_NULL;
        formatItem.fileType = FileType.TYPE_CRD;
        fixedItems.add(formatItem);

        // SDR is offered only for direct-connect configurations.
        if (AppHelper.getConfig().isDirectConnect()) {
            //
            // SDR格式
            //
            formatItem = new FormatConfig();
            formatItem.formatId = FormatType.FormatType_SDR.getCode();
            formatItem.title = AppHelper.getStringById(R.string.label_format_export_name_sdr);
            formatItem.fieldIds = "";
            formatItem.separator = FormatSeparator.TYPE_NULL;
            formatItem.fileType = FileType.TYPE_SDR;
            fixedItems.add(formatItem);
        }

        //
        // CST格式
        //
        formatItem = new FormatConfig();
        formatItem.formatId = FormatType.FormatType_CST.getCode();
        formatItem.title = AppHelper.getStringById(R.string.label_format_export_name_cst);
        formatItem.fieldIds = "";
        formatItem.separator = FormatSeparator.TYPE_NULL;
        formatItem.fileType = FileType.TYPE_CST;
        fixedItems.add(formatItem);

        //
        // Germany BW格式
        //
        formatItem = new FormatConfig();
        formatItem.formatId = FormatType.FormatType_GERMANY_BW.getCode();
        formatItem.title = AppHelper.getStringById(R.string.label_format_export_name_germany_bw);
        formatItem.fieldIds = "";
        formatItem.separator = FormatSeparator.TYPE_NULL;
        formatItem.fileType = FileType.TYPE_TXT;
        fixedItems.add(formatItem);

        //
        // JXL格式
        //
        if (AppHelper.getConfig().isRegionalFormatsEnabled()) {
            formatItem = new FormatConfig();
            formatItem.formatId = FormatType.FormatType_JXL.getCode();
            formatItem.title = AppHelper.getStringById(R.string.label_format_export_name_jxl);
            formatItem.fieldIds = "";
            formatItem.separator = FormatSeparator.TYPE_NULL;
            formatItem.fileType = FileType.TYPE_JXL;
            fixedItems.add(formatItem);
        }

        // The Bentley Microstation entry depends only on the extra-formats flag, not on
        // isEnabled().
        if (AppHelper.getConfig().isExtraFormatsEnabled()) {
            //
            // Bentley Microstation格式
            //
            formatItem = new FormatConfig();
            formatItem.formatId = FormatType.FormatType_BENTLEY_MICROSTATION.getCode();
            formatItem.title = "Bentley Microstation";
            formatItem.fieldIds = "";
            formatItem.separator = FormatSeparator.TYPE_NULL;
            formatItem.fileType = FileType.TYPE_MUC;
            fixedItems.add(formatItem);
        }

        //
        // GNSS报告
        //
        if (AppHelper.getConfig().isEnabled()) {
            formatItem = new FormatConfig();
            formatItem.formatId = FormatType.FormatType_GNSS_REPORT_XLS.getCode();
            formatItem.title = AppHelper.getStringById(R.string.label_format_export_name_gnss_report);
            formatItem.fieldIds = "";
            formatItem.separator = FormatSeparator.TYPE_NULL;
            formatItem.fileType = FileType.TYPE_XLS;
            fixedItems.add(formatItem);

            //
            // 控制点报告
            //
            formatItem = new FormatConfig();
            formatItem.formatId = FormatType.FormatType_CONTROL_REPORT_XLS.getCode();
            formatItem.title = AppHelper.getStringById(R.string.label_format_control_point_report_csv);
            formatItem.fieldIds = "";
            formatItem.separator = FormatSeparator.TYPE_NULL;
            formatItem.fileType = FileType.TYPE_XLS;
            fixedItems.add(formatItem);

            //
            // 测量点报告
            //
            formatItem = new FormatConfig();
            formatItem.formatId = FormatType.FormatType_STAKE_REPORT_XLS.getCode();
            formatItem.title = AppHelper.getStringById(R.string.label_format_stake_point_report_csv);
            formatItem.fieldIds = "";
            formatItem.separator = FormatSeparator.TYPE_NULL;
            formatItem.fileType = FileType.TYPE_XLS;
            fixedItems.add(formatItem);

        }
    }
	
	/**
	 * Writes nothing and returns false if the file already exists or cannot be opened. Rows come
	 * out grouped, not in the order of dataIndexList.
	 */
	public boolean exportCsv(ArrayList<Long> dataIndexList, String filePath, String strCharset)
	{
		TextFileAccess fileAccess = new TextFileAccess(filePath);
		if (!fileAccess.fileExists() && fileAccess.openForWrite())
		{
			int nProgressCount = 0;
			int nOldProgressCount = 0;
			
			UnitType unitType = getHeightDatum();

			//标题行1
			fileAccess.writeStringWithCharset(" , , , , , , , , , , ,Ger\u00e7ek Koordinatlar, , " + 
			 ",Kabuledilebilir Koordinatlar, , , ,\r\n", strCharset);

			//标题行2
			fileAccess.writeStringWithCharset("Nokta No," + 
					"Oturum No," + 
					"\u00d6l\u00e7\u00fcm Zaman\u0131," + 
					"Epok Say\u0131s\u0131," + 
					"Veri Toplama Aral\u0131\u011f\u0131," + 
					"Uydu Say\u0131s\u0131," + 
					"HRMS(m),VRMS(m)," + 
					"PDOP," + 
					"\u00c7\u00f6z\u00fcm Tipi," + 
					"Anten Y\u00fcksekli\u011fi," + 
					"(X)(m),(Y)(m),Elipsoid Y\u00fcksekli\u011fi(Z)(m)," + 
					"(X)(m),(Y)(m),(Z)(m)," +
					"Fark X(m),Fark Y(m)\r\n", strCharset);
			
			//Groups the points info in the list by determine which points are the same.
			ArrayList<CoordAverager> records = new ArrayList<CoordAverager>();
			for (int i = 0; i < dataIndexList.size() && !cancelled; ++i)
			{
				// The grouping pass fills 0 to 60 percent of the progress bar. With 3 points it
				// reports 20, 40 and 60.
				nProgressCount = ((i + 1) * 60) / dataIndexList.size();
				if(nOldProgressCount != nProgressCount)
				{
					SimpleEventPoster.postLevel(nProgressCount);
					nOldProgressCount = nProgressCount;
				}

				PointRecord3 tempPointRecord = getProjectData().getPoint(dataIndexList.get(i));
				// Records without survey data are dropped here, so they are neither grouped nor
				// counted in nTotalCount.
				if (tempPointRecord.getSurveyData() == null)
				{
					continue;
				}

				//增加记录，如果有相同记录，均值表中
				
				tagNEhCoord coord = tempPointRecord.getNehCoord();	//The coordinate of the point
				
				boolean bFoundRecord = false;
				for (int j = 0; j < records.size(); ++j)
				{
					//Finds the record whose coordinate is equal to the coordinate of group number j
					tagNEhCoord avgCoord = records.get(j).records.get(0).getNehCoord();
					// Strict per-axis test in stored units, converted only on output: a point
					// joins a group only if N, E and H each differ by less than 0.07 from that
					// group's first record. It joins the first group that matches, even if a later
					// one is closer.
					if (Math.abs(avgCoord.getNorth() - coord.getNorth()) < 0.07 && 
							Math.abs(avgCoord.getEast() - coord.getEast()) < 0.07 && 
							Math.abs(avgCoord.getHeight() - coord.getHeight()) < 0.07)
					{
						//Add it to the group
						records.get(j).records.add(tempPointRecord);
						bFoundRecord = true;
						break;
					}
				}
				
				if (!bFoundRecord)
				{
					//Cannot find the group equal to the coordinate of the point, so add a new group.
					CoordAverager coordAverager = new CoordAverager();
					coordAverager.records.add(tempPointRecord);
					records.add(coordAverager);
				}
			}
			
			// Only grouped records are counted, so the second progress phase ends at exactly 100.
			int nTotalCount = 0;
			for (int i = 0; i < records.size(); ++i)
			{
				nTotalCount += records.get(i).records.size();
			}
			
			int nCountIndex = 0;
			for(int nIndex = 0; nIndex < records.size() && !cancelled; ++ nIndex)
		    {
				CoordAverager coordAverager = records.get(nIndex);
				tagNEhCoord average = coordAverager.averageCoord();  //Average coordinate of the group.
				
				for (int j = 0; j < coordAverager.records.size() && !cancelled; ++j)
				{
					++ nCountIndex;
					// The writing pass fills 60 to 100 percent. With 4 rows the second row reports
					// 2 * 40 / 4 + 60 = 80.
					nProgressCount = (nCountIndex * 40) / nTotalCount + 60;
					if(nOldProgressCount != nProgressCount)
					{
						SimpleEventPoster.postLevel(nProgressCount);
						nOldProgressCount = nProgressCount;
					}
					
					PointRecord3 record = coordAverager.records.get(j);
					CoordSystemRecord surveyData = record.getSurveyData();
					if (surveyData != null)
					{
						tagNEhCoord coordNeh = record.getNehCoord();
						
						// The second column is the record's position within its group, starting at
						// 1. The difference columns hold only the N and E offsets from the group
						// mean.
						String strLine = TextUtil.format2(
								"%s,%d,%s,%d,%d,%d,%.4f,%.4f,%.4f,%s,%.4f,%.4f,%.4f,%.4f,%.4f,%.4f,%.4f,%.4f,%.4f\r\n", 
								record.name,
								j + 1, 
								surveyData.getRecordDateTime().toString(),
								surveyData.getScaleFactor(),
								1,
								surveyData.getGgaSatInLock(),
								surveyData.getHrms(), 
								surveyData.getVrms(),
								surveyData.getPdop(),
								surveyData.getSolutionType(),
								unitType.fromMeters(surveyData.getPhaseHeight()),
								unitType.fromMeters(coordNeh.getNorth()),
								unitType.fromMeters(coordNeh.getEast()),
								unitType.fromMeters(coordNeh.getHeight()),
								unitType.fromMeters(average.getNorth()),
								unitType.fromMeters(average.getEast()),
								unitType.fromMeters(average.getHeight()),
								unitType.fromMeters(coordNeh.getNorth() - average.getNorth()),
								unitType.fromMeters(coordNeh.getEast() - average.getEast()));
						
						fileAccess.writeStringWithCharset(strLine, strCharset);
					}
				}
		    }

			fileAccess.closeStreams();
			
			if (cancelled)
			{
				try
				{
					fileAccess.deleteFile();
				}
				catch (Exception e)
				{
				}
			}
		}
		else
		{
			return false;
		}
		
		return !cancelled;
	}
	
	//export to KMZ
	public boolean exportKmz(ArrayList<Long> dataIndexList, String filePath)
	{
		String filePathKml = filePath + ".kml";
	
		//export to kml first
		if(!exportToTextFile(dataIndexList, filePathKml))
		{
			return false;
		}
		
		try
		{
			//get the zip file stream
			ZipOutputStream zout = new ZipOutputStream(new FileOutputStream(filePath));
			ZipEntry zentry= new ZipEntry("doc.kml");
			zout.putNextEntry(zentry);
			//read the kml file, and compress the data into the zip file
			FileInputStream in;
			in = new FileInputStream(filePathKml);
			byte[] buffer = new byte[4096];
			int offset;
			while ((offset = in.read(buffer)) != -1)
			{
			    zout.write(buffer, 0, offset);
			} 
			zout.closeEntry();
			zout.finish();
			zout.close();
		}
		catch (Exception e)
		{
			// On any zip error both the partial zip and the KML file are removed, so no output is
			// left behind.
			File f1 = new File(filePath);
			if(f1.exists())
			{
				f1.delete();
			}
			f1 = new File(filePathKml);
			if(f1.exists())
			{
				f1.delete();
			}
			e.printStackTrace();
			return false;
		}
		
		File f1 = new File(filePathKml);
		if(f1.exists())
		{
			f1.delete();
		}
		
		AppHelper.logDebug(filePath);
		return true;
	}
	
	
	/**
	 * Expects filePath to end in a four-character extension such as ".shp"; the last four
	 * characters are cut off to form the base name of every output file.
	 */
	public boolean exportShapefile(ArrayList<Long> dataIndexList, String filePath, String strCharset, boolean bByNehCoord)
	{
		if(dataIndexList.size() <= 0)
		{
			return false;
		}
		
		int nProgressCount = 0;
		int nOldProgressCount = 0;
		
		// A path shorter than four characters makes substring throw here.
		String fileNameShp = filePath.substring(0, filePath.length()-4);
        if (new File(fileNameShp + ".shp").exists())
        {
            new File(fileNameShp + ".shp").delete();
        }
        if (new File(fileNameShp + ".shx").exists())
        {
            new File(fileNameShp + ".shx").delete();
        }
        if (new File(fileNameShp + ".dbf").exists())
        {
            new File(fileNameShp + ".dbf").delete();
        }
        if (new File(fileNameShp + ".prj").exists())
        {
            new File(fileNameShp + ".prj").delete();
        }
		
		// shape type 11: PointZ
		ShapeFileWriter shpWriter = new ShapeFileWriter(11);
        CDbfWriter dbfloger = new CDbfWriter();
        dbfloger.create(fileNameShp + ".dbf");
        byte[] temp = null;
		
        String stringName = AppHelper.getStringById(R.string.string_point_name);
		try
		{
			temp = stringName.getBytes(strCharset);
		}
		catch (UnsupportedEncodingException e)
		{
		}
		// Field 0 is the point name and field 1 the code; writeAttribute below uses these same
		// indexes.
		dbfloger.addField(temp, temp.length, 0, 50, 8);

        String stringCode = AppHelper.getStringById(R.string.string_point_code);
		try
		{
			temp = stringCode.getBytes(strCharset);
		}
		catch (UnsupportedEncodingException e)
		{
		}
		dbfloger.addField(temp, temp.length, 0, 50, 8);

        String strLine = "Latitude,Longitude,Altitude,x,y,h,UTCDate,UTCTime\r\n";
        strLine = TextUtil.format2(strLine);
        
        int nIndex = 0;
        for (int i = 0;i < dataIndexList.size() && !cancelled; ++i)
        {
			// Points take 0 to 90 percent of progress; polylines use the last 10.
			nProgressCount = ((i + 1) * 90) / dataIndexList.size();
			if(nOldProgressCount != nProgressCount)
			{
				SimpleEventPoster.postLevel(nProgressCount);
				nOldProgressCount = nProgressCount;
			}
			
			PointRecord3 pointRecord = getProjectData().getPoint(dataIndexList.get(i));
			
			ShapeBuilder shpRecord = new ShapeBuilder(shpWriter.getShapeType());
			ShapePoint  geoPosition = null;

			// Shapefile x must be the easting or longitude and y the northing or latitude, so the
			// coordinate order is swapped from N,E and B,L.
			if(bByNehCoord)
			{
				tagNEhCoord coord = pointRecord.getNehCoord();
				geoPosition = new ShapePoint(coord.getEast(), coord.getNorth(), coord.getHeight());
			}
			else
			{
				tagBLHCoord coord = pointRecord.getCoord();
				geoPosition = new ShapePoint(coord.getLongitude(), coord.getLatitude(), coord.getHeight());
			}

			shpRecord.addPoint(geoPosition);
			shpWriter.addShape(shpRecord);

			try
			{
				temp = pointRecord.name.getBytes(strCharset);
				dbfloger.writeStringAttribute(nIndex, 0, temp, temp.length);
				temp = pointRecord.code.getBytes(strCharset);
				dbfloger.writeStringAttribute(nIndex, 1, temp, temp.length);
			}
			catch (UnsupportedEncodingException e)
			{
			}
			
			// nIndex is the DBF row and must stay in step with the shape records added by
			// addShape.
			++nIndex;
        }
        
        dbfloger.close();
        
        try
        {
        	shpWriter.write(fileNameShp);
        }
        catch (IOException e)
        {
        }
        
        // Polylines are collected from every CAD layer, not from dataIndexList, so the line files
        // depend only on the CAD data.
        final int nLayerCount = CadDataManager.getInstance().getLayerCount();
        ArrayList<PolylineElement2> lstPolyline = new ArrayList<PolylineElement2>();
        for (int i = 0; i < nLayerCount; ++i)
        {
          final CadLayer layer = CadDataManager.getInstance().getLayer(i);

          for (int j = 0; j < layer.getEntityCount(); ++j)
          {
            final BoundedEntity  entity = layer.getEntity(j);
            if (entity instanceof PolylineElement2)
            {
              PolylineElement2 polyline = (PolylineElement2)entity;
              lstPolyline.add(polyline);
            }
          }
        }
        
        // Line files are only produced when at least one polyline exists and share the base name
        // with "(Line)" appended.
        if (lstPolyline.size() > 0)
        {
            if (new File(fileNameShp + "(Line).shp").exists())
            {
                new File(fileNameShp + "(Line).shp").delete();
            }
            if (new File(fileNameShp + "(Line).shx").exists())
            {
                new File(fileNameShp + "(Line).shx").delete();
            }
            if (new File(fileNameShp + "(Line).dbf").exists())
            {
                new File(fileNameShp + "(Line).dbf").delete();
            }
            if (new File(fileNameShp + "(Line).prj").exists())
            {
                new File(fileNameShp + "(Line).prj").delete();
            }
            // shape type 13: PolyLineZ
            ShapeFileWriter shpLineWriter = new ShapeFileWriter(13);
            CDbfWriter dbfLineloger = new CDbfWriter();
            dbfLineloger.create(fileNameShp + "(Line).dbf");
            
            String stringShpName = AppHelper.getStringById(R.string.string_name);
    		try
    		{
    			temp = stringShpName.getBytes(strCharset);
    		}
    		catch (UnsupportedEncodingException e)
    		{
    		}
    		dbfLineloger.addField(temp, temp.length, 0, 50, 8);

            String stringShpCode = AppHelper.getStringById(R.string.string_code);
    		try
    		{
    			temp = stringShpCode.getBytes(strCharset);
    		}
    		catch (UnsupportedEncodingException e)
    		{
    		}
    		dbfLineloger.addField(temp, temp.length, 0, 50, 8);

            String stringShpLength = AppHelper.getStringById(R.string.string_length);
    		try
    		{
    			temp = stringShpLength.getBytes(strCharset);
    		}
    		catch (UnsupportedEncodingException e)
    		{
    		}
    		dbfLineloger.addField(temp, temp.length, 0, 50, 8);

            String stringShpLength3D = AppHelper.getStringById(R.string.string_length_3d);
    		try
    		{
    			temp = stringShpLength3D.getBytes(strCharset);
    		}
    		catch (UnsupportedEncodingException e)
    		{
    		}
    		dbfLineloger.addField(temp, temp.length, 0, 50, 8);

            int nLineIndex = 0;
            
            int nLineProgressCount = 0;
			int nOldLineProgressCount = 0;
            for (int i = 0; i < lstPolyline.size() && !cancelled; ++i)
            {
            	nLineProgressCount = ((i + 1) * 10) / lstPolyline.size() + 90;
    			if(nOldLineProgressCount != nLineProgressCount)
    			{
    				SimpleEventPoster.postLevel(nLineProgressCount);
    				nOldLineProgressCount = nLineProgressCount;
    			}
            	
                PolylineElement2 polyline = lstPolyline.get(i);
                // Skipped polylines add neither a shape nor a DBF row, which keeps nLineIndex
                // matched to the shape records.
                if (!polyline.isValid2())
                {
                    continue;
                }

                ShapeBuilder shpRecord = new ShapeBuilder(shpLineWriter.getShapeType());
                
                for (int j = 0; j < polyline.getElementCount(); ++j)
                {
                    // Every element of a PolylineElement2 is cast to Point3D; any other element
                    // type throws here.
                    Point3D pt = (Point3D) polyline.getElement(j);
                    if (bByNehCoord)
                    {
                        shpRecord.addPoint(new ShapePoint(pt.easting, pt.northing, pt.elevation));
                    }
                    else
                    {
                    	// convertNEhToBLH takes north before east, unlike the ShapePoint order.
                    	final tagBLHCoord coord = CoordSystemManager2.getInstance().nehToBlh(pt.northing, pt.easting, pt.elevation);
                        shpRecord.addPoint(new ShapePoint(coord.getLongitude(), coord.getLatitude(), coord.getHeight()));
                    }

                }
                shpLineWriter.addShape(shpRecord);
                try
                {
                    temp = polyline.getName().getBytes(strCharset);
                    dbfLineloger.writeStringAttribute(nLineIndex, 0, temp, temp.length);
                    temp = polyline.getCode().getBytes(strCharset);
                    dbfLineloger.writeStringAttribute(nLineIndex, 1, temp, temp.length);
                    temp = TextUtil.formatDouble(polyline.getTotalLength()).getBytes(strCharset);
                    dbfLineloger.writeStringAttribute(nLineIndex, 2, temp, temp.length);
                    temp = TextUtil.formatDouble(polyline.get3DLength()).getBytes(strCharset);
                    dbfLineloger.writeStringAttribute(nLineIndex, 3, temp, temp.length);
                }
                catch (UnsupportedEncodingException e)
                {
                }

                ++nLineIndex;
            }
            dbfLineloger.close();
            try
            {
                shpLineWriter.write(fileNameShp + "(Line)");
            }
            catch (IOException ex)
            {
            }
            
    		if (cancelled)
    		{
    			try
    			{
                    new File(fileNameShp + "(Line).shp").delete();
                    new File(fileNameShp + "(Line).shx").delete();
                    new File(fileNameShp + "(Line).dbf").delete();
                    new File(fileNameShp + "(Line).prj").delete();
    			}
    			catch (Exception e)
    			{
    			}
    		}
            else
            {
                // The .prj file must describe the same coordinates the shapes were written in:
                // projected for NEh, geographic for BLH.
                if (bByNehCoord)
                {
                    GisLayerManager.writeCurrentProjection(fileNameShp + "(Line).prj");
                }
                else
                {
                    GisLayerManager.writeWgs84Projection(fileNameShp + "(Line).prj");
                }
                
                AppHelper.logDebug(fileNameShp + "(Line).shp");
                AppHelper.logDebug(fileNameShp + "(Line).shx");
                AppHelper.logDebug(fileNameShp + "(Line).dbf");
                AppHelper.logDebug(fileNameShp + "(Line).prj");
            }
        }
        
		// Line files are already finished or deleted at this point; this block only handles the
		// point files.
		if (cancelled)
		{
			try
			{
                new File(fileNameShp + ".shp").delete();
                new File(fileNameShp + ".shx").delete();
                new File(fileNameShp + ".dbf").delete();
                new File(fileNameShp + ".prj").delete();
                new File(fileNameShp + ".DAT").delete();
			}
			catch (Exception e)
			{
			}
		}
        else
        {
            if (bByNehCoord)
            {
                GisLayerManager.writeCurrentProjection(fileNameShp + ".prj");
            }
            else
            {
                GisLayerManager.writeWgs84Projection(fileNameShp + ".prj");
            }
            AppHelper.logDebug(fileNameShp + ".shp");
            AppHelper.logDebug(fileNameShp + ".shx");
            AppHelper.logDebug(fileNameShp + ".dbf");
            AppHelper.logDebug(fileNameShp + ".prj");
        }
        
		return !cancelled;
	}
	
	
	@Override
	public boolean supportsOptionY(int iApp)
	{
		// Switches on the enum position from ordinal(), not on iApp itself, so reordering
		// FormatType constants changes which formats these numbers match.
		int nFormatIndex = FormatType.fromCode(iApp).ordinal();
		switch (nFormatIndex)
		{
		// For this format the answer depends on whether the configured field list holds a heading,
		// inclined angle or projected angle field.
		case 89:
		{
			ArrayList<FormatField> fieldSet = findItem(iApp).parseFields();
			return fieldSet.contains(FormatField.FORMAT_FIELD_HEADING)
					|| fieldSet.contains(FormatField.FORMAT_FIELD_INCLINED_ANGLE)
					|| fieldSet.contains(FormatField.FORMAT_FIELD_PROJECTED_ANGLE);
		}
		case 5:
		case 46:
		case 7:
		case 8:
		case 9:
		case 14:
		case 22:
		case 52:
		case 47:
		case 51:
		case 33:
		case 32:
		case 42:
		case 44:
		case 15:
		case 21:
		case 26:
		case 38:
		case 17:
		case 25:
		case 27:
		case 28:
		case 3:
		case 4:
		case 1:
		case 43:
		case 40:
		case 88:
			return false;
		default:
			return true;
		}
	}

	/**
	 * Writes the chosen points into a SQLite file with Antenna, Point, GPSCoordinate and Stakeout
	 * tables, linked by a time-based GPSID string.
	 */

	/**
	 * Returns false on an empty list or on cancel. The file must not already hold these tables,
	 * because CREATE TABLE has no IF NOT EXISTS and fails on a second run against the same file.
	 */
	public boolean exportSurpadPd(ArrayList<Long> listIndex, String strFullFileName) {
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
				tagBLHCoord coordBLH = point.getCoord();
				coordNEh = point.getNehCoord();

				tagDateTime dateTimeRecord = point.getDateTime();
				// GPSID is the record time down to the millisecond: 8 digits, an underscore, then
				// 9 digits. Two points recorded in the same millisecond get the same GPSID, and
				// their GPSCoordinate and Stakeout rows can no longer be told apart.
				strGPSID = TextUtil.format2("%04d%02d%02d_%02d%02d%02d%03d", dateTimeRecord.getYear(), dateTimeRecord.getMonth(), dateTimeRecord.getDay(), dateTimeRecord.getHour(), dateTimeRecord.getMinute(), dateTimeRecord.getSecond(), dateTimeRecord.getMillisecond());
				ContentValues dbValues = new ContentValues();
				dbValues.put("NAME", point.name);
				dbValues.put("CODE", point.code);
				dbValues.put("Latitude", coordBLH.getLatitude());
				dbValues.put("Longitude", coordBLH.getLongitude());
				dbValues.put("Altitude", coordBLH.getHeight());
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
				else if (point.getPointType().isSurvey())
				{
					nPointType = 1;
				}
				else if (point.getPointType().isTps())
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
				dbValues.put("HostIMEI", (null != coordSystemParameter) ? coordSystemParameter.getSiteName() : "");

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

				dbValues.put("ElevMask", (null != coordSystemParameter) ? coordSystemParameter.getMinSatellites() : 0);
				dbValues.put("StartTime", (null != coordSystemParameter) ? coordSystemParameter.getCorrectedDateTime().toString() : "");
				dbValues.put("EndTime", (null != coordSystemParameter) ? coordSystemParameter.getEndDateTime().toString() : "");

				dbValues.put("EpochCount", (null != coordSystemParameter) ? coordSystemParameter.getScaleFactor() : 1);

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
					BaseCorrectData pBaseCorr = coordSystemParameter.getAntenna();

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
						BaseChangeCorrect_Latitude = pBaseCorr.correctOffset.getLatitude();
						BaseChangeCorrect_Longitude = pBaseCorr.correctOffset.getLongitude();
						BaseChangeCorrect_Altitude = pBaseCorr.correctOffset.getHeight();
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
							coordSystemParameter.getGgaSatInLock(),
							coordSystemParameter.getGgaSatInView(),
							HRMS,
							VRMS,
							PDOP,
							HDOP,
							VDOP,
							String.valueOf(coordSystemParameter.getSolutionType()).replace("'", "''"),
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
							coordSystemParameter.getRefStationDistance());

					//	流动站天线信息
					String str3 = TextUtil.format2("'%s',%d,%.4f,%.4f",
							coordSystemParameter.getSiteName().replace("'", "''"),
							coordSystemParameter.getProjectionType().getCode(),
							coordSystemParameter.getGeoidHeight(),
							coordSystemParameter.getPhaseHeight());

					CoordRecord antennaInfo = coordSystemParameter.getCoordSystem();

					//	每个天线只写入一次
					if (listAntenna.indexOf(coordSystemParameter.getSiteName()) < 0 && !coordSystemParameter.getSiteName().isEmpty())
					{
						// The instrument ID is remembered so each instrument writes one Antenna
						// row per export. An empty ID never writes one.
						listAntenna.add(coordSystemParameter.getSiteName());
						db.execSQL(TextUtil.format2("insert into Antenna(ID,Type,H,R,HL1,HL2) values('"
								+ coordSystemParameter.getSiteName().replace("'", "''")
								+ "','" + String.valueOf(antennaInfo.pointName).replace("'", "''")
								+ "'," + antennaInfo.easting
								+ "," + antennaInfo.northing
								+ "," + antennaInfo.elevation
								+ "," + antennaInfo.scaleFactor + ");"));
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
					tagNEhCoord coordCorrect = null != pBaseCorr ? pBaseCorr.getCorrection() : null;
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
									coordSystemParameter.getSiteName().replace("'", "''"),
									coordSystemParameter.getNrms(),
									coordSystemParameter.getErms(),
									String.valueOf(coordSystemParameter.getBaseId()).replace("'", "''"),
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
					double Sub_Dx = (Sub_WorkMode != 0) ? pStakeout.auxX : 0.0;
					double Sub_Dy = (Sub_WorkMode != 0) ? pStakeout.auxY : 0.0;
					double Sub_Dh = (Sub_WorkMode != 0) ? pStakeout.auxZ : 0.0;
					double Sub_Mileage = (Sub_WorkMode != 0) ? pStakeout.stationDistance : 0.0;
					double Sub_Distance = (Sub_WorkMode != 0) ? pStakeout.offsetDistance : 0.0;
					double Sub_HorizontalDis = (Sub_WorkMode != 0) ? pStakeout.assistDistance : 0.0;
					double Sub_SublineOff = (Sub_WorkMode != 0) ? pStakeout.assistOffset : 0.0;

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
						((null != coordSystemParameter) && (nPointType == 1)) ? coordSystemParameter.getSiteName() : "");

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
	/**
	 * Always returns false, whatever record list, name or time is passed in.
	 */
	public boolean acceptsRecord(ArrayList<Long> vRecord, String strLastName, String strLastTime)
	{
		return false;
	}
	
	/**
	 * Builds a new list in the order shown on every call, so a caller may change it without
	 * affecting later calls.
	 */
	public ArrayList<FormatField>	getGnssFormatFields()
	{
		ArrayList<FormatField> vFormatField = new ArrayList<FormatField>();
		vFormatField.add(FormatField.FORMAT_FIELD_NAME);
		vFormatField.add(FormatField.FORMAT_FIELD_CODE);
		vFormatField.add(FormatField.FORMAT_FIELD_NORTH);
		vFormatField.add(FormatField.FORMAT_FIELD_EAST);
		vFormatField.add(FormatField.FORMAT_FIELD_ELEVATION);
		vFormatField.add(FormatField.FORMAT_FIELD_LATITUDE);
		vFormatField.add(FormatField.FORMAT_FIELD_LONGITUDE);
		vFormatField.add(FormatField.FORMAT_FIELD_ALTITUDE);
		
		vFormatField.add(FormatField.FORMAT_FIELD_LOCAL_TIME);
		vFormatField.add(FormatField.FORMAT_FIELD_BASE_CORRECTION_NORTH);
		vFormatField.add(FormatField.FORMAT_FIELD_BASE_CORRECTION_EAST);
		vFormatField.add(FormatField.FORMAT_FIELD_BASE_CORRECTION_HEIGHT);
		vFormatField.add(FormatField.FORMAT_FIELD_ORG_LATITUDE);
		vFormatField.add(FormatField.FORMAT_FIELD_ORG_LONGITUDE);
		vFormatField.add(FormatField.FORMAT_FIELD_ORG_ALTITUDE);

		vFormatField.add(FormatField.FORMAT_FIELD_ANTENNA_MEASURE_TYPE);
		vFormatField.add(FormatField.FORMAT_FIELD_ANTENNA_MEASURE_HEIGHT);
		vFormatField.add(FormatField.FORMAT_FIELD_ANTENNA_HEIGHT);
		
		vFormatField.add(FormatField.FORMAT_FIELD_START_TIME);
		vFormatField.add(FormatField.FORMAT_FIELD_END_TIME);
		vFormatField.add(FormatField.FORMAT_FIELD_DIFF_DELAY);
		
		vFormatField.add(FormatField.FORMAT_FIELD_SOLUTION_STATE);
		vFormatField.add(FormatField.FORMAT_FIELD_SOLUTION_NUM);
		vFormatField.add(FormatField.FORMAT_FIELD_TRACKED_SATE_NUM);
		vFormatField.add(FormatField.FORMAT_FIELD_RECORD_MODE);
		vFormatField.add(FormatField.FORMAT_FIELD_EPOCH_COUNT);
		
		vFormatField.add(FormatField.FORMAT_FIELD_NRMS);
		vFormatField.add(FormatField.FORMAT_FIELD_ERMS);
		vFormatField.add(FormatField.FORMAT_FIELD_HRMS);
		vFormatField.add(FormatField.FORMAT_FIELD_VRMS);
		
		vFormatField.add(FormatField.FORMAT_FIELD_PDOP);
		vFormatField.add(FormatField.FORMAT_FIELD_HDOP);
		vFormatField.add(FormatField.FORMAT_FIELD_VDOP);
        
        vFormatField.add(FormatField.FORMAT_FIELD_REF_ID);
        vFormatField.add(FormatField.FORMAT_FIELD_REF_LATITUDE);
        vFormatField.add(FormatField.FORMAT_FIELD_REF_LONGITUDE);
        vFormatField.add(FormatField.FORMAT_FIELD_REF_ALTITUDE);
        vFormatField.add(FormatField.FORMAT_FIELD_REF_DISTANCE);

		vFormatField.add(FormatField.FORMAT_FIELD_SENSOR_CORRECTION_TYPE);
		vFormatField.add(FormatField.FORMAT_FIELD_SENSOR_PITCH);
		vFormatField.add(FormatField.FORMAT_FIELD_SENSOR_ROLL);
		vFormatField.add(FormatField.FORMAT_FIELD_SENSOR_YAW);
        
		vFormatField.add(FormatField.FORMAT_FIELD_INCLINED_ANGLE);
		vFormatField.add(FormatField.FORMAT_FIELD_PROJECTED_ANGLE);

		return vFormatField;
	}
}
