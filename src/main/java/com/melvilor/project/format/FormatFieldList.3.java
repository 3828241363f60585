package com.melvilor.project.format;

import com.melvilor.base.AppHelper;
import com.melvilor.base.TextFileAccess;
import com.melvilor.base.TextUtil;
import com.melvilor.base.UnitType;
import com.melvilor.coordconvert.tagNEhCoord;
import com.melvilor.project.ProjectManager;
import com.melvilor.software.settings.Backsight;
import com.melvilor.survey.record.BaseRecord;
import com.melvilor.survey.record.PointRecord;
import com.melvilor.survey.record.PointRecord3;

import app.event.SimpleEventPoster;
import survey.geometry.PolarObservation;
import java.util.ArrayList;
import java.util.Calendar;

public class FormatFieldList extends DataFormat
{
	/**
	 * Checked before each point in every export loop.
	 */
	private boolean cancelled = false;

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
			textFile.writeStringWithCharset(TextUtil.format2("0, LSS load file converted from %s %s\r\n", AppHelper.getAppName(), AppHelper.getVersionName2()), filterPrefix);
			textFile.writeStringWithCharset(TextUtil.format2("0, Created: %s\r\n", TextUtil.formatDate("MM/dd/yyyy HH:mm", Calendar.getInstance().getTime())), filterPrefix);
			textFile.writeStringWithCharset(TextUtil.format2("0, Project name: %s\r\n", ProjectManager.getInstance().getProjectName2()), filterPrefix);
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
						unitType.fromMeters(pt.getN()), unitType.fromMeters(pt.getE()), unitType.fromMeters(pt.getH()),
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
						unitType.fromMeters(pt.getE()), unitType.fromMeters(pt.getN()), unitType.fromMeters(pt.getH()),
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
			AppHelper.getVersionName2();
			// Raw records are written with getBytes() in the platform default charset, not through
			// filterPrefix like the other exports.
			byte[] strRecord = TextUtil.format2("00NM%-16s%4s%-16s113111\r\n", "SDR33 V04-04.02", "", TextUtil.formatDate("dd-MMM-yy HH:mm", Calendar.getInstance().getTime())).getBytes();
			textFile.writeBytes(strRecord, (int)strRecord.length);				//第一行 00

			strRecord = TextUtil.format2("10NM%-16s121111\r\n06NM%.8f\r\n", "JOB1", 1.0).getBytes();
			textFile.writeBytes(strRecord, (int) strRecord.length);				//第二行 10  第三行 06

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

					if (Math.abs(nFactor - polarObservation.correction.getFactor()) > 0.0001) {
						nFactor = polarObservation.correction.getFactor();
						strRecord = TextUtil.format2(
								"01NM:%-16s%6s%-16s%6s31%16s%16s%-16s\r\n"
								, "SET600 V32-00", "017040", "SET600 V32-00", "017040", "", "", TextUtil.formatDouble(nFactor))
										.getBytes();
						textFile.writeBytes(strRecord, (int) strRecord.length);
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
						textFile.writeBytes(strRecord, (int) strRecord.length);
					}

					if (Math.abs(nHOffset - polarObservation.correction.getHorizontalOffset()) > 0.0001) {
						nHOffset = polarObservation.correction.getHorizontalOffset();
						strRecord = TextUtil.format2("03NM%-16s\r\n", TextUtil.formatDouble(nHOffset)).getBytes();
						textFile.writeBytes(strRecord, (int) strRecord.length);
					}

					//方向观测值
					strRecord = TextUtil.format2("09F1%16s%16s%-16s%-16s%-16s%-16s\r\n",
							backsight.point.name, pR.name,
							TextUtil.formatDouble(polarObservation.getSlopeDistance()),
							TextUtil.formatDouble(polarObservation.getZenithAngle(), 5), TextUtil.formatDouble(polarObservation.getBearing(), 5), pR.code)
							.getBytes();
					textFile.writeBytes(strRecord, (int) strRecord.length);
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
}
