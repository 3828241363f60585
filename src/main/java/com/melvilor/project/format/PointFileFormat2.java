/*
 * Moves survey points between an in-memory list and several point file formats: a binary CRD
 * layout, fixed text layouts (FG raw, CASS NCN, PXY, a space-separated x/y/z layout), KML and KMZ
 * placemarks, and user-defined delimited or spreadsheet layouts. importFile empties the shared
 * points list and hands the file to one loader chosen by format code, and each loader appends what
 * it parses. checkValue picks the matching writer, which reads the same list; the CRD and text
 * writers return false when the target file already exists. Text loaders share one pattern: read
 * 4096-byte chunks into a ByteQueue, choose a charset from the first two bytes, decode line by
 * line, and top the queue up whenever it drops below 1024 bytes. Coordinates are scaled through
 * getHeightDatum in most text formats, while KML and KMZ convert between grid and geographic
 * coordinates through CoordSystemManager2.
 */
package com.melvilor.project.format;

import com.alpha.surpro.R;
import com.melvilor.base.AppHelper;
import com.melvilor.base.AppId;
import com.melvilor.base.ByteQueue;
import com.melvilor.base.ByteUtils;
import com.melvilor.base.NumberParser;
import com.melvilor.base.StringSplitter;
import com.melvilor.base.TextFileAccess;
import com.melvilor.base.TextUtil;
import com.melvilor.base.UnitType;
import com.melvilor.cloud.FunctionType;
import com.melvilor.coordconvert.tagBLHCoord;
import com.melvilor.coordconvert.tagNEhCoord;
import com.melvilor.nmeaparse.tagDateTime;
import com.melvilor.project.ProjectManager;
import com.melvilor.project.format.spreadsheet.JxlSheetReader;
import com.melvilor.project.format.spreadsheet.PoiSheetReader;
import com.melvilor.project.format.spreadsheet.SheetReader;
import com.melvilor.project.format.track.KmlWriter;
import com.melvilor.setting.coordsystem.CoordSystemManager2;
import com.melvilor.software.settings.SystemConfig;

import app.cad.entity.PointEntity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * findItem, getHeightDatum, isNumeric, decodeLine, closeQuietly and fixedItems are used here
 * without being declared here, so they come from DataFormatManager or its ancestors.
 */
public class PointFileFormat2 extends DataFormatManager
{
	/**
	 * Shared by every loader and writer. Loaders append to it, and writers iterate it in order.
	 * importFile, loadKml, loadKmz and the import helpers clear it first, so the result of one
	 * import replaces the previous one. getPoints exposes this same list object.
	 */
	protected ArrayList<PointEntity>		points = new ArrayList<PointEntity>();

	/**
	 * Binary layout: a 104-byte header, then one 66-byte record per point. Each record holds x, y
	 * and z as doubles at offsets 0, 8 and 16, the code in bytes 24 to 55 and the name in bytes 56
	 * to 65. Returns false for an empty list, an existing file or a failed open.
	 */
	private boolean saveCrd(String strFilename)
	{
		if (points.size() <= 0)
		{
			return false;
		}
		
		TextFileAccess outputFile = new TextFileAccess(strFilename);

		do
		{
			if (!outputFile.fileExists() && outputFile.openForWrite())
			{
				tagDateTime tTime = NumberParser.parseDateTime(ProjectManager.getInstance().getCreateDateTime());
				
				// The header starts zero-filled, and nothing is written into bytes 0 to 7. loadCrd
				// reads those bytes as a double, gets 0, and so recognises this 66-byte layout
				// rather than the older 56-byte one.
				byte byteTemp[] = new byte[104];
				// The project creation date is written as month-day-year, 10 bytes long, at
				// offsets 8 to 17. A label string is placed at offset 72.
				byte byteBuffer[] = TextUtil.format2("%02d-%02d-%04d",tTime.getMonth(),tTime.getDay(),tTime.getYear()).getBytes();	
				System.arraycopy(byteBuffer, 0, byteTemp, 8, byteBuffer.length);
				byteBuffer = "New CRD Format2".getBytes();	
				System.arraycopy(byteBuffer, 0, byteTemp, 72, byteBuffer.length);

				//write header
				outputFile.writeBytes(byteTemp, byteTemp.length);
				
				for (int i = 0; i < points.size(); i++)
				{
					PointEntity point = points.get(i);
					
					// A fresh zeroed array for each record means unused code and name bytes stay
					// 0. The loader uses the first 0 byte as the end of each string.
					byteTemp = new byte[66];
					ByteUtils.writeDouble(point.x,  byteTemp, 0);
					ByteUtils.writeDouble(point.y,  byteTemp, 8);
					ByteUtils.writeDouble(point.z,  byteTemp, 16);
					
					byteBuffer = point.blockName.getBytes();
					// Codes longer than 32 bytes are cut to 32 when encoded. A code of exactly 32
					// bytes has no terminating zero inside its slot, and the loader still stops at
					// 32.
					System.arraycopy(byteBuffer, 0, byteTemp, 24, Math.min(32, byteBuffer.length));

					byteBuffer = point.name.getBytes();
					// Only the first 10 bytes of the name are kept. A name encoded as 12 bytes
					// loses its last two bytes.
					System.arraycopy(byteBuffer, 0, byteTemp, 56, Math.min(10, byteBuffer.length));

					outputFile.writeBytes(byteTemp, byteTemp.length);
				}
			}
			else
			{
				return false;
			}
		} while (false);
		
		outputFile.closeStreams();
		
		return true;
	}

	/**
	 * Writes one text line per point in the form GS,PN<name>,N <x>,E <y>,EL<z>,--<code>, which
	 * loadFgRaw reads back by these field prefixes. Coordinates are written as stored, with no
	 * unit conversion.
	 */
	private boolean saveFgRaw(String strFilename)
	{
		if (points.size() <= 0)
		{
			return false;
		}
		
		TextFileAccess outputFile = new TextFileAccess(strFilename);

		do
		{
			if (!outputFile.fileExists() && outputFile.openForWrite())
			{
				String strTxtEncoding = SystemConfig.getInstance().getEffectiveTextEncoding();
				for (int i = 0; i < points.size(); i++)
				{
					PointEntity point = points.get(i);
					
					String strName = point.name;
					while (strName.length() < 12)
					{
						strName += " ";
					}
					
					String strCode = point.blockName;
					while (strCode.length() < 8)
					{
						strCode += " ";
					}

					// With printf-style formatting, a point P1 at x=100.5, y=200.25, z=3 with code
					// C gives "GS,PNP1,N 100.5000,E 200.2500,EL3.0000,--C" followed by CRLF.
					outputFile.writeStringWithCharset(TextUtil.format2("GS,PN%s,N %.4f,E %.4f,EL%.4f,--%s\r\n", (point.name), point.x, point.y, point.z, point.blockName),
					        strTxtEncoding);
				}
			}
			else
			{
				return false;
			}
		} while (false);
		
		outputFile.closeStreams();

		return true;
	}

    /**
     * Writes a user-defined delimited layout whose column order comes from formatItem's field
     * list. Returns false if the file exists, the list is empty or the open fails.
     */
    private boolean saveTemplate(String filename, FormatConfig formatItem)
    {
		TextFileAccess outputFile = new TextFileAccess(filename);

    	do
    	{
    		// 写出到文本文件
			if (outputFile.fileExists() || points.size() <= 0)
			{
				break;
			}

			String strTxtEncoding = SystemConfig.getInstance().getEffectiveTextEncoding();
			
    		if (!outputFile.openForWrite())
    		{
	    		break;
    		}
    		
    		String strSeparate = formatItem.separator.getSymbol();
    		
    		// The parsed field list decides column order. The same list drives importDelimited, so
    		// a file written with a layout can be read back with that layout.
    		ArrayList<FormatField> arrayFormat = formatItem.parseFields();
    		
			for (int i = 0; i < points.size(); i++)
			{
				PointEntity point = points.get(i);
				
				String strValue = "";
				
				for (int j = 0; j < arrayFormat.size(); ++j)
				{
					FormatField eFieldType = arrayFormat.get(j);
					switch(eFieldType)
					{
					// A NULL field writes nothing but is still followed by a separator, so it
					// leaves an empty column and keeps the later columns in position.
					case FORMAT_FIELD_NULL:
						break;
					case FORMAT_FIELD_NAME:
						strValue += point.name;
						break;
					case FORMAT_FIELD_CODE:
						strValue += point.blockName;
						break;
					case FORMAT_FIELD_NORTH:
						strValue +=  TextUtil.formatDouble(getHeightDatum().fromMeters(point.x));
						break;
					case FORMAT_FIELD_EAST:
						strValue += TextUtil.formatDouble(getHeightDatum().fromMeters(point.y));
						break;
					case FORMAT_FIELD_ELEVATION:
						strValue +=  TextUtil.formatDouble(getHeightDatum().fromMeters(point.z));
						break;
					}
					// A separator follows every field, including the last. For layout
					// NAME,CODE,EAST and separator ",", point P1 with code C gives "P1,C,<east>,"
					// then CRLF.
					strValue += strSeparate;
				}
				
				// write in file
				strValue += "\r\n" ;
				outputFile.writeStringWithCharset(strValue, strTxtEncoding);
			}
    		
			outputFile.closeStreams();
			return true;
    	} while (false);
    	
		return false;
    }
    
	/**
	 * Writes "name code x X y Y z Z" per line, with each value converted from meters by
	 * getHeightDatum. loadGermanyBw takes name and code as the first two space-separated tokens,
	 * so neither should contain a space if the file is to be read back.
	 */
	private boolean saveGermanyBw(String strFilename)
	{
		if (points.size() <= 0)
		{
			return false;
		}
		
		TextFileAccess outputFile = new TextFileAccess(strFilename);
		do
		{
			if (!outputFile.fileExists() && outputFile.openForWrite())
			{
				String strTxtEncoding = SystemConfig.getInstance().getEffectiveTextEncoding();
			
				UnitType eMeasureUnit = getHeightDatum();
				
				for (int i = 0; i < points.size(); i++)
				{
					PointEntity point = points.get(i);
					
					outputFile.writeStringWithCharset(TextUtil.format2("%s %s x %s y %s z %s\r\n", (point.name), point.blockName, TextUtil.formatDouble(eMeasureUnit.fromMeters(point.x)), TextUtil.formatDouble(eMeasureUnit.fromMeters(point.y)), TextUtil.formatDouble(eMeasureUnit.fromMeters(point.z))), strTxtEncoding);
				}
			}
			else
			{
				return false;
			}
		} while (false);
		
		outputFile.closeStreams();

		return true;
	}

	/**
	 * Writes one KML placemark per point, named after the point. Each point's stored x, y, z are
	 * passed to nehToBlh as north, east and height to get geographic coordinates.
	 */
	private boolean saveKml(String strFileName)
	{
		if (points.size() <= 0)
		{
			return false;
		}
		
		KmlWriter writer = new KmlWriter();
		
		try
		{
			if (!writer.open(strFileName, true))
			{
				return false;
			}
			
			for(int i = 0; i < points.size(); ++i)
			{
				PointEntity point = points.get(i);
				
				tagBLHCoord blhCoord = CoordSystemManager2.getInstance().nehToBlh(point.x, point.y, point.z);
				
				// Placemark is an inner class of KmlWriter, so it is created through the writer
				// instance.
				KmlWriter.Placemark placemark = writer.new Placemark();
				
				placemark.setName(point.name);
				placemark.clearCoords();
				placemark.addCoord(blhCoord);
				
				writer.writePlacemark(placemark);
			}
			
			writer.close();
			
			AppHelper.logDebug(strFileName);
			
			return true;
		}
		catch (Exception e)
		{
			// Any exception during writing removes the partly written file. A failure of the
			// delete is ignored, so the method still returns false.
			try 
			{
				File file = new File(strFileName);
				file.delete();
			} 
			catch (Exception e2) 
			{
			}
			
			return false;
		}
	}

	/**
	 * Builds the KML first in a side file named after the target with ".kml" appended, for example
	 * "a.kmz" gives "a.kmz.kml". It then copies that file into a ZIP as the single entry "doc.kml"
	 * and deletes the side file.
	 */
	private boolean saveKmz(String strFileName)
	{
		String strKmlFileName = strFileName + ".kml";
		if (!saveKml(strKmlFileName))
		{
			return false;
		}
		
		ZipOutputStream out = null;
		FileInputStream in = null;
		try
		{
			out = new ZipOutputStream(new FileOutputStream(strFileName));
            // loadKmz looks for an entry named "doc.kml" first, so this name lets a file written
            // here be read back directly.
            out.putNextEntry(new ZipEntry("doc.kml"));
            in = new FileInputStream(strKmlFileName);
            
            // Transfer bytes from the file to the ZIP file
            byte[] b = new byte[4096];
            int len;
            while ((len = in.read(b)) != -1)
            {
                    out.write(b, 0, len);
            }
            
            in.close();
            
            // Close the ZIP stream
            out.closeEntry();
            out.finish();
            out.close();			
		}
		catch (Exception e)
		{
			// Both streams are closed before the deletes so that the files are no longer held open
			// when they are removed. On failure, both the partial archive and the side KML file
			// are deleted.
			closeQuietly(in);
			closeQuietly(out);
			File file = new File(strFileName);
			if (file.exists())
			{
				file.delete();
			}
			
			file = new File(strKmlFileName);
			if (file.exists())
			{
				file.delete();
			}

			e.printStackTrace();
			return false;
		}
		
		// 删除kml文件
		File file = new File(strKmlFileName);
		if (file.exists())
		{
			file.delete();
		}

		AppHelper.logDebug(strFileName);

		return true;
	}
    
    /**
     * Writes one CASS-style line per point with east before north: name, y, x, z, a literal 0, the
     * quoted code, and two empty quoted fields. For example: P1   200.0000  100.0000  5.0000 0 "C"
     * "" "". Values are converted from meters first.
     */
    private boolean saveCassNcn(String strFileName)
	{
		if (points.size() <= 0)
		{
			return false;
		}
		
		TextFileAccess outputFile = new TextFileAccess(strFileName);
		
		do
		{
			if (!outputFile.fileExists() && outputFile.openForWrite())
			{
				String strTxtEncoding = SystemConfig.getInstance().getEffectiveTextEncoding();
				UnitType eMeasureUnit = getHeightDatum();
				
				for (int i = 0; i < points.size(); i++)
				{
					PointEntity point = points.get(i);
					// write in file
					outputFile.writeStringWithCharset(TextUtil.format2("%s   %.4f  %.4f  %.4f 0 \"%s\" \"\" \"\"\r\n", point.name, eMeasureUnit.fromMeters(point.y), eMeasureUnit.fromMeters(point.x), eMeasureUnit.fromMeters(point.z), point.blockName), strTxtEncoding);
				}
			}
			else
			{
				return false;
			}
		} while (false);
		
		outputFile.closeStreams();
		return true;
	}

	/**
	 * Writes a two-line header (a format tag with today's date, then a line of spaces and commas),
	 * then fixed-width point lines. loadPxy removes commas and squeezes runs of spaces, so the
	 * padding here does not affect reading back.
	 */
	private boolean savePxy(String strFileName)
	{
		if (points.size() <= 0)
		{
			return false;
		}
		
		TextFileAccess outputFile = new TextFileAccess(strFileName);
		
		do
		{
			if (!outputFile.fileExists() && outputFile.openForWrite())
			{
				String strTxtEncoding = SystemConfig.getInstance().getEffectiveTextEncoding();
				String strDate = TextUtil.formatDate("yyyy-MM-dd", Calendar.getInstance().getTime());
						
				outputFile.writeStringWithCharset(TextUtil.format2("XYZ-COORD-FILE ,V1.0,%s\r\n", strDate), strTxtEncoding);
				outputFile.writeStringWithCharset("                 ,                 ,\r\n", strTxtEncoding);
				
				UnitType eMeasureUnit = getHeightDatum();
				for (int i = 0; i < points.size(); i++)
				{
					PointEntity point = points.get(i);
					
					String strName = point.name;
					while (strName.length() < 12)
					{
						strName += " ";
					}
					
					String strCode = point.blockName;
					while (strCode.length() < 8)
					{
						strCode += " ";
					}

					// The name is padded to 12 characters and the code to 8, and each coordinate
					// takes 11 columns with 4 decimals. The space flag in "% 11.4f" leaves room
					// for a sign. For example, "P1" is followed by ten spaces before the first
					// number.
					outputFile.writeStringWithCharset(TextUtil.format2("%s %11.4f% 11.4f% 11.4f %s  ,\r\n", (strName), eMeasureUnit.fromMeters(point.x), eMeasureUnit.fromMeters(point.y), eMeasureUnit.fromMeters(point.z), strCode), strTxtEncoding);
				}
			}
			else
			{
				return false;
			}
		} while (false);
		
		outputFile.closeStreams();
		
		return true;
	}

	/**
	 * Holds the single instance created by getInstance.
	 */
	protected static PointFileFormat2	instance			= null;
	
	/**
	 * The instance is created on the first call, and loadDefinitions runs once at that point.
	 * Later calls return the same object and its points list.
	 */
	public static PointFileFormat2 getInstance()
	{
		if (null == instance)
		{			
			instance = new PointFileFormat2();
			instance.loadDefinitions();
		}
		return instance;
	}

	/**
	 * Reads two binary layouts. The older one has no header and uses 56-byte records whose first
	 * double is a non-zero coordinate. The newer one, as written by saveCrd, has a 104-byte header
	 * whose first 8 bytes are zero, followed by 66-byte records. This method does not clear points
	 * itself; importFile clears the list before calling it.
	 */
	private boolean loadCrd(String strFileName)
	{
		TextFileAccess inputFile = new TextFileAccess(strFileName);
		
		boolean bResult = false;
		
		do
		{
			if (inputFile.fileExists() && inputFile.openForRead())
			{
				// Open file and read
				final int BUFFER_SIZE = 4096;
				byte szBuffer[] = new byte[BUFFER_SIZE];
				ByteQueue byteQueue = new ByteQueue();
				int nLen = inputFile.readChunk(szBuffer);
				if(nLen > 0)
				{
					byteQueue.append(szBuffer, nLen);
				}
				
				// A first chunk shorter than one 56-byte record cannot be either layout, so the
				// method returns false.
				if (nLen < 56)
				{
					inputFile.closeStreams();
					break;
				}
				
				// The first 56 bytes are taken off the queue. In the older layout they are the
				// first record, and in the newer layout they are the start of the header.
				byteQueue.read(szBuffer, 56);
				
				// crd format1: 56-byte records, the first one already holds coordinates
				if (Math.abs(ByteUtils.readDouble(szBuffer, 0)) > 0.0001)
				{
					// In the older layout names are not stored, so each record is named by a
					// 1-based counter.
					int nIndex = 0;
					// The first record is already in szBuffer. A trailing piece shorter than 56
					// bytes is ignored.
					do
					{
						++ nIndex;
					
						// Records whose code starts with byte 32, ASCII space, are skipped. The
						// counter still advances, so names keep record positions: if record 2 is
						// skipped, the next kept record is named "3".
						if (szBuffer[24] != 32)
						{
							PointEntity point = new PointEntity();
							point.name = String.valueOf(nIndex);
							point.x = ByteUtils.readDouble(szBuffer, 0);
							point.y = ByteUtils.readDouble(szBuffer, 8);
							point.z = ByteUtils.readDouble(szBuffer, 16);
							int j = 0;
							// The code runs to the first zero byte, up to 32 bytes.
							while (szBuffer[j + 24] != 0 && j < 32)
							{
								++ j;
							}
							
							point.blockName = new String(szBuffer, 24, j);
							points.add(point);
						}
						
						// readChunk writes into szBuffer, so the refill must come after the record
						// fields have been copied into the point. The loop condition then reads
						// the next record into the same buffer.
						if (byteQueue.size() < 1024)
						{
							nLen = inputFile.readChunk(szBuffer);
							if(nLen > 0)
							{
								byteQueue.append(szBuffer, nLen);
							}
						}
					} while (byteQueue.size() >= 56 && byteQueue.read(szBuffer, 56) >= 56);
				}
				else
				{
					// skip the rest of the 104-byte header
					byteQueue.read(szBuffer, 66 - 18);

					// After 56 + 48 = 104 header bytes have been consumed, each read takes one
					// 66-byte record. Reading stops when fewer than 66 bytes remain, and a
					// trailing partial record is dropped.
					while (byteQueue.size() >= 66 && byteQueue.read(szBuffer, 66) >= 66)
					{
						int j = 0;
						// The name runs to the first zero byte within the 10-byte slot at offset
						// 56, matching what saveCrd writes.
						while (szBuffer[j + 56] != 0 && j < 10)
						{
							++ j;
						}
						String strName = new String(szBuffer, 56, j);
						
						j = 0;
						while (szBuffer[j + 24] != 0 && j < 32)
						{
							++ j;
						}
						
						String strCode = new String(szBuffer, 24, j);
						
						PointEntity point = new PointEntity();
						point.name = strName;
						point.x = ByteUtils.readDouble(szBuffer, 0);
						point.y = ByteUtils.readDouble(szBuffer, 8);
						point.z = ByteUtils.readDouble(szBuffer, 16);
						point.blockName = strCode;
						
						// The refill happens before the zero-coordinate test, so the continue
						// below cannot skip it.
						if (byteQueue.size() < 1024)
						{
							nLen = inputFile.readChunk(szBuffer);
							if(nLen > 0)
							{
								byteQueue.append(szBuffer, nLen);
							}
						}
						
						// Records with x and y both near zero, such as empty slots, are not added.
						if (Math.abs(point.x) + Math.abs(point.y) < 0.0001)
						{
							continue;
						}
						
						points.add(point);
					}
				}
				
				inputFile.closeStreams();
				
				// The method reports success only when at least one point was read.
				if (points.size() > 0)
				{
					bResult = true;
				}
			}
		} while (false);
		
		return bResult;
	}

	/**
	 * Reads lines of the form written by saveFgRaw. Only lines starting with "GS," are used, and
	 * fields are picked by prefix, so their order within a line does not matter.
	 */
	private boolean loadFgRaw(String strFileName)
	{
		boolean bResult = false;
		
		TextFileAccess inputFile = new TextFileAccess(strFileName);
		
		do
		{
			if (!inputFile.fileExists() ||!inputFile.openForRead())
			{
				break;
			}
			
			final int BUFFER_SIZE = 4096;
			byte bufferData[] = new byte[BUFFER_SIZE];
			ByteQueue byteQueue = new ByteQueue();
			int nLen = inputFile.readChunk(bufferData);
			if(nLen > 0)
			{
				byteQueue.append(bufferData, nLen);
			}
			
			// A first chunk under 10 bytes is treated as no usable data.
			if (nLen < 10)
			{
				inputFile.closeStreams();
				break;
			}
			
			String strTxtEncoding = SystemConfig.getInstance().getEffectiveTextEncoding();
			String strTxtEncodingInFile = "UTF-8";
				
			//获得文件编码
			byte byteTemp1 = byteQueue.peek(0);
			byte byteTemp2 = byteQueue.peek(1);
			// Byte-order marks choose the charset. FF FE or FE FF selects "UNICODE", and EF BB
			// selects UTF-8. Without a mark, the configured text encoding is used. peek leaves
			// these bytes in the queue.
			if ((byteTemp1 & 0xFF) == 0xFF && (byteTemp2 & 0xFF) == 0xFE)
			{
				strTxtEncodingInFile = "UNICODE";
			}
			else if ((byteTemp1 & 0xFF) == 0xFE && (byteTemp2 & 0xFF) == 0xFF)
			{
				strTxtEncodingInFile = "UNICODE";
			}
			else if ((byteTemp1 & 0xFF) == 0xEF && (byteTemp2 & 0xFF) == 0xBB)
			{
				strTxtEncodingInFile = "UTF-8";
			}
			else
			{
				strTxtEncodingInFile = strTxtEncoding;
			}
						
			StringSplitter splitter = new StringSplitter();
			for(int nLineLen = byteQueue.readLine(bufferData); nLineLen >= 0;)
			{
				String sLine = "";
				try 
				{
					// A line that cannot be decoded in the chosen charset is skipped, and reading
					// continues with the next line.
					sLine = decodeLine(bufferData, nLineLen, strTxtEncodingInFile);
				}
				catch (UnsupportedEncodingException e)
				{
					e.printStackTrace();
					nLineLen = byteQueue.readLine(bufferData);
					continue;
				}
				
				// The refill reuses bufferData, so it is done only after the current line has been
				// decoded.
				if (byteQueue.size() < 1024)
				{
					nLen = inputFile.readChunk(bufferData);
					if(nLen > 0)
					{
						byteQueue.append(bufferData, nLen);
					}
				}
				
				//嵌入码过滤
				if (sLine.indexOf("GS,") == 0)
				{
					// Lines whose name starts with SBT- are skipped entirely.
					if (sLine.indexOf("GS,PNSBT-") == 0)
					{
						nLineLen = byteQueue.readLine(bufferData);
						continue;
					}
					
					// Field 0 is the "GS" tag, which is why the field loop starts at 1.
					int nFieldNumber = splitter.split(sLine, ",");

					PointEntity point = new PointEntity();
					for (int i = 1; i < nFieldNumber; ++i)
					{
						String strField = splitter.getString(i);

						// Prefix tests run in this order. "PN" is tested before "N ", and an "EL"
						// field cannot match "E " because its second character is L.
						if (strField.indexOf("PN") == 0)
						{
							point.name = strField.substring(2);
						}
						else if (strField.indexOf("N ") == 0)
						{
							point.x = NumberParser.parseDouble(strField.substring(2));
						}
						else if (strField.indexOf("E ") == 0)
						{
							point.y = NumberParser.parseDouble(strField.substring(2));
						}
						else if (strField.indexOf("EL") == 0)
						{
							point.z = NumberParser.parseDouble(strField.substring(2));
						}
						else if (strField.indexOf("--") == 0)
						{
							// A bare "--" field leaves the point's code as it was when the point
							// was created.
							if (strField.length() > 2)
							{
								point.blockName = strField.substring(2);
							}
						}
					}

					// Points with x and y both near zero are dropped.
					if (Math.abs(point.x) + Math.abs(point.y) < 0.0001)
					{
						nLineLen = byteQueue.readLine(bufferData);
						continue;
					}

					points.add(point);
				}

				nLineLen = byteQueue.readLine(bufferData);
			}
			
			inputFile.closeStreams();
			
			if (points.size() > 0)
			{
				bResult = true;
			}
		} while (false);
		
		return bResult;
	}

	/**
	 * Reads lines in the form "name code x X y Y z Z", split on single spaces. Coordinates are
	 * taken as written, with no unit conversion.
	 */
	private boolean loadGermanyBw(String strFileName)
	{
		TextFileAccess inputFile = new TextFileAccess(strFileName);
		
		boolean bResult = false;
		
		do
		{
			if (inputFile.fileExists() && inputFile.openForRead())
			{
				final int BUFFER_SIZE = 4096;
				byte bufferData[] = new byte[BUFFER_SIZE];
				ByteQueue byteQueue = new ByteQueue();
				int nLen = inputFile.readChunk(bufferData);
				if(nLen > 0)
				{
					byteQueue.append(bufferData, nLen);
				}
				
				if (nLen < 10)
				{
					inputFile.closeStreams();
					break;
				}

				String strTxtEncoding = SystemConfig.getInstance().getEffectiveTextEncoding();
				String strTxtEncodingInFile = "UTF-8";
						
				//获得文件编码
				byte byteTemp1 = byteQueue.peek(0);
				byte byteTemp2 = byteQueue.peek(1);
				if ((byteTemp1 & 0xFF) == 0xFF && (byteTemp2 & 0xFF) == 0xFE)
				{
					strTxtEncodingInFile = "UNICODE";
				}
				else if ((byteTemp1 & 0xFF) == 0xFE && (byteTemp2 & 0xFF) == 0xFF)
				{
					strTxtEncodingInFile = "UNICODE";
				}
				else if ((byteTemp1 & 0xFF) == 0xEF && (byteTemp2 & 0xFF) == 0xBB)
				{
					strTxtEncodingInFile = "UTF-8";
				}
				else
				{
					strTxtEncodingInFile = strTxtEncoding;
				}
				
				StringSplitter splitter = new StringSplitter();
				for(int nLineLen = byteQueue.readLine(bufferData); nLineLen >= 0;)
				{
					String sLine = "";
					try 
					{
						sLine = new String(Arrays.copyOf(bufferData, nLineLen), strTxtEncodingInFile);
					}
					catch (UnsupportedEncodingException e) 
					{
						e.printStackTrace();
						nLineLen = byteQueue.readLine(bufferData);
						continue;
					}
					
					if (byteQueue.size() < 1024)
					{
						nLen = inputFile.readChunk(bufferData);
						if(nLen > 0)
						{
							byteQueue.append(bufferData, nLen);
						}
					}
					
					// Tokens 0 and 1 are always taken as name and code. For "P1 C x 100 y 200 z
					// 5", x=100, y=200 and z=5.
					int nFieldNumber = splitter.split(sLine, " ");
					
					PointEntity point = new PointEntity();
					point.name = splitter.getString(0);
					point.blockName = splitter.getString(1);
					
					for (int i = 2; i < nFieldNumber; ++i)
					{
						String sField = splitter.getString(i);
						
						// Each key's value is read from the token after it. Value tokens are also
						// visited as possible keys, but they only matter if a value is itself "x",
						// "y" or "z".
						if (sField.equals("x"))
						{
							point.x = splitter.getDouble(i + 1);
						}
						else if (sField.equals("y"))
						{
							point.y = splitter.getDouble(i + 1);
						}
						else if (sField.equals("z"))
						{
							point.z = splitter.getDouble(i + 1);
						}
					}
					
					// Lines without usable coordinates, including blank ones, give x and y near
					// zero and are skipped.
					if (Math.abs(point.x) + Math.abs(point.y) < 0.0001)
					{
						nLineLen = byteQueue.readLine(bufferData);
						continue;
					}
					
					points.add(point);
					
					nLineLen = byteQueue.readLine(bufferData);
				}
				
				inputFile.closeStreams();
				
				if (points.size() > 0)
				{
					bResult = true;
				}
			}
		} while (false);
		
		return bResult;
	}

	/**
	 * Turns KML Placemark elements into points. Point placemarks give one point named by the
	 * placemark's <name>. A LineString gives one point per vertex, named Pt1, Pt2 and so on. Each
	 * longitude, latitude and height is converted with blhToNeh, and the result's north, east and
	 * height are stored as x, y and z.
	 */
	private boolean parsePlacemarks(Document dom)
	{
		Element root = dom.getDocumentElement();
		NodeList items = root.getElementsByTagName("Placemark");

		do
		{
			for (int i = 0; i < items.getLength(); i++)
			{
				Element e = (Element) items.item(i);

				NodeList ids = null;
				String name = "";
				ids = e.getElementsByTagName("name");
				if (ids.getLength() >= 1)
				{
					name = ids.item(0).getTextContent().trim();
				}
				
				tagBLHCoord	tCoord = new tagBLHCoord();
				tagNEhCoord	tNeh;
				
				// LineString
				ids = e.getElementsByTagName("LineString");
				if(ids.getLength() >= 1)
				{
					Element LineString = (Element) ids.item(0);
					
				    ids = LineString.getElementsByTagName("coordinates");
				    if(ids.getLength() >= 1)
				    {
				    	String sCoordinates = ids.item(0).getTextContent().trim();
				    	// Line breaks become spaces, so vertex tuples split on any mix of spaces
				    	// and newlines. removeEmpty then drops the empty pieces left by repeated
				    	// separators.
				    	sCoordinates = sCoordinates.replace('\n', ' ');
				    	sCoordinates = sCoordinates.replace('\r', ' ');
				    	
				    	StringSplitter splitter = new StringSplitter();
				    	
				    	splitter.split(sCoordinates, " ");
				    	splitter.removeEmpty();
				    	
						StringSplitter splitter2 = new StringSplitter();
				    	for(int k = 0; k < splitter.getCount(); ++k)
				    	{
				    		String sPoint = splitter.getString(k);
				    		splitter2.split(sPoint, ",");
				    		
				    		// KML tuples are longitude, latitude, height, so index 1 is latitude
				    		// and index 0 is longitude.
				    		tCoord.setLatitude(splitter2.getDouble(1));
				    		tCoord.setLongitude(splitter2.getDouble(0));
				    		tCoord.setHeight(splitter2.getDouble(2));
				    		
				    		tNeh = CoordSystemManager2.getInstance().blhToNeh(tCoord.getLatitude(), tCoord.getLongitude(), tCoord.getHeight());
				    		PointEntity point = new PointEntity();
				    		// Vertex names start at Pt1 in each LineString, and the placemark's
				    		// own name is not used.
				    		point.name = TextUtil.format2("%s%d", "Pt", k + 1);
				    		point.x = tNeh.getNorth();
				    		point.y = tNeh.getEast();
				    		point.z = tNeh.getHeight();
				    		points.add(point);
				    	}
				    	
				    	// This break leaves the loop over placemarks. Once a LineString with
				    	// coordinates has been read, no further placemarks are processed.
				    	break;
				    }
				}
				//Point
				else
				{
					ids = e.getElementsByTagName("Point");
					if(ids.getLength() >= 1)
					{
						Element Point = (Element) ids.item(0);
						
					    ids = Point.getElementsByTagName("coordinates");
					    if(ids.getLength() >= 1)
					    {
					    	String sPoint = ids.item(0).getTextContent().trim();
					    	
					    	StringSplitter splitter = new StringSplitter();
				    		splitter.split(sPoint, ",");
				    		
				    		PointEntity point = new PointEntity();
				    		tCoord = new tagBLHCoord();
				    		
				    		point.name = name;
				    		tCoord.setLatitude(splitter.getDouble(1));
				    		tCoord.setLongitude(splitter.getDouble(0));
				    		tCoord.setHeight(splitter.getDouble(2));
				    		
				    		tNeh = CoordSystemManager2.getInstance().blhToNeh(tCoord.getLatitude(), tCoord.getLongitude(), tCoord.getHeight());
				    		
				    		point.x = tNeh.getNorth();
				    		point.y = tNeh.getEast();
				    		point.z = tNeh.getHeight();
				    		points.add(point);
					    }
					}
				}
			}
			
			// The method returns true only when at least one point was produced.
			if (points.size() > 0)
			{
				return  true;
			}
			
			return false;
		} while(false);
	}

	/**
	 * Clears points, parses the file into a DOM with DOCTYPE declarations refused and entity
	 * references left unexpanded, then hands the DOM to parsePlacemarks. A parse or configuration
	 * error returns false.
	 */
	private boolean loadKml(String strFileName)
	{
		points.clear();
		
		DocumentBuilderFactory dbf = null;
		DocumentBuilder db = null;
		Document dom;

		// Make an instance of the DocumentBuilderFactory
		dbf = DocumentBuilderFactory.newInstance();
		
		// Refuse DOCTYPE declarations and entity expansion in the parsed file
		try
		{
			dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		}
		catch (Exception fe)
		{
			// the parser may not support this feature
		}
		dbf.setExpandEntityReferences(false);
		
		try
		{
			// use the factory to take an instance of the document builder
			db = dbf.newDocumentBuilder();
		}
		catch (Exception pce)
		{
			return false;
		}

		// create a DOM document from a KML file
		try
		{
			File kmlFile = new File(strFileName);
			dom = db.parse(kmlFile);
		}
		catch (SAXException se)
		{
			se.printStackTrace();
			return false;
		}
		catch (IOException ioe)
		{
			ioe.printStackTrace();
			return false;
		}

		return parsePlacemarks(dom);
	}

	/**
	 * Opens the archive, prefers the entry "doc.kml" and otherwise takes the first entry, parses
	 * it with the same DOM settings as loadKml, and then extracts placemarks.
	 */
	private boolean loadKmz(String strFileName)
	{
		points.clear();
		
		DocumentBuilderFactory dbf = null;
		DocumentBuilder db = null;
		Document dom;

		// Make an instance of the DocumentBuilderFactory
		dbf = DocumentBuilderFactory.newInstance();
		
		// Refuse DOCTYPE declarations and entity expansion in the parsed file
		try
		{
			dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		}
		catch (Exception fe)
		{
			// the parser may not support this feature
		}
		dbf.setExpandEntityReferences(false);
		
		try
		{
			// use the factory to take an instance of the document builder
			db = dbf.newDocumentBuilder();
		}
		catch (Exception pce)
		{
			return false;
		}

		// create a DOM document from a KMZ file
		ZipFile zipFile = null;
		try
		{
			zipFile = new ZipFile(strFileName);
			
			ZipEntry ze = zipFile.getEntry("doc.kml");
			if(ze == null)
			{
				Enumeration<? extends ZipEntry> eEntry = zipFile.entries();
				if (eEntry.hasMoreElements())
				{
					//获得第一个
					ze = eEntry.nextElement();
				}
			}
			
			dom = db.parse(zipFile.getInputStream(ze));
		}
		catch (SAXException se)
		{
			se.printStackTrace();
			return false;
		}
		catch (IOException ioe)
		{
			ioe.printStackTrace();
			return false;
		}
		finally
		{
			// The DOM is fully built before this runs, so closing the archive here does not affect
			// the parsePlacemarks call that follows.
			closeQuietly(zipFile);
		}

		return parsePlacemarks(dom);
	}

	/**
	 * Reads the CASS-style lines written by saveCassNcn. Fields are split on spaces outside double
	 * quotes, with the quotes removed. Column 1 is east, column 2 is north, column 3 is height,
	 * and column 5 is the optional code; values are converted to meters.
	 */
	private boolean loadCassNcn(String strFileName)
	{
		TextFileAccess inputFile = new TextFileAccess(strFileName);
		
		boolean bResult = false;
		
		do
		{
			if (inputFile.fileExists() && inputFile.openForRead())
			{
				final int BUFFER_SIZE = 4096;
				byte bufferData[] = new byte[BUFFER_SIZE];
				ByteQueue byteQueue = new ByteQueue();
				int nLen = inputFile.readChunk(bufferData);
				if(nLen > 0)
				{
					byteQueue.append(bufferData, nLen);
				}
				
				if (nLen < 10)
				{
					inputFile.closeStreams();
					break;
				}

				do
				{
					String strTxtEncoding = SystemConfig.getInstance().getEffectiveTextEncoding();
					String strTxtEncodingInFile = "UTF-8";
					
					//获得文件编码
					byte byteTemp1 = byteQueue.peek(0);
					byte byteTemp2 = byteQueue.peek(1);
					if ((byteTemp1 & 0xFF) == 0xFF && (byteTemp2 & 0xFF) == 0xFE)
					{
						strTxtEncodingInFile = "UNICODE";
					}
					else if ((byteTemp1 & 0xFF) == 0xFE && (byteTemp2 & 0xFF) == 0xFF)
					{
						strTxtEncodingInFile = "UNICODE";
					}
					else if ((byteTemp1 & 0xFF) == 0xEF && (byteTemp2 & 0xFF) == 0xBB)
					{
						strTxtEncodingInFile = "UTF-8";
					}
					else
					{
						strTxtEncodingInFile = strTxtEncoding;
					}

					UnitType eMeasureUnit = getHeightDatum();
					
					// A negative length from readLine ends the file. A zero-length line is skipped
					// by the inner block, but the refill and the next read still happen.
					for(int nLineLen = byteQueue.readLine(bufferData); true;)
					{
						if(nLineLen < 0)
						{
							break;
						}
						
						do
						{
							if (nLineLen <= 0)
							{
								break;
							}
							
							String sLine = "";
							try 
							{
								sLine = new String(Arrays.copyOf(bufferData, nLineLen), strTxtEncodingInFile);
							} 
							catch (UnsupportedEncodingException e) 
							{
								e.printStackTrace();
								break;
							}
							
							// Runs of spaces are squeezed to one, so the splitter below never
							// produces empty tokens from the padding.
							while (sLine.contains("  "))
							{
								sLine = sLine.replace("  ", " ");
							}

				            // split on spaces outside of double quotes
				            ArrayList<String> stringList = new ArrayList<String>();
				            String sum = "";
				            boolean flag = false;
				            // A quote toggles whether spaces split. For `P1 200 100 5 0 "MY CODE"
				            // "" ""` the tokens are P1, 200, 100, 5, 0, MY CODE, then empty
				            // strings. The space inside the quoted code is kept.
				            for (int i = 0; i < sLine.length(); i++)
				            {
				                if (!flag && sLine.charAt(i) == ' ')
				                {
				                    stringList.add(sum);
				                    sum = "";
				                }
				                else if (sLine.charAt(i) == '\"')
				                {
				                    flag = !flag;
				                }
				                else
				                {
				                	sum += sLine.charAt(i);
				                }
				            }
				            if (sum.isEmpty() == false)
				            {
				                stringList.add(sum);
				            }
							
							// Lines with fewer than four tokens cannot hold a name and three
							// coordinates, so they are skipped.
							if (stringList.size() < 4)
							{
								break;
							}
							
							PointEntity point = new PointEntity();
							point.name = stringList.get(0);
							point.x = eMeasureUnit.toMeters(NumberParser.parseDouble(stringList.get(2)));
							point.y = eMeasureUnit.toMeters(NumberParser.parseDouble(stringList.get(1)));
							point.z = eMeasureUnit.toMeters(NumberParser.parseDouble(stringList.get(3)));
							// A code is read only when at least six tokens exist. Otherwise the
							// code is empty.
							point.blockName = (stringList.size() > 5) ? stringList.get(5) : "";
							
							if (Math.abs(point.x) + Math.abs(point.y) < 0.0001)
							{
								break;
							}
							
							points.add(point);
						} while (false);
						
						if (byteQueue.size() < 1024)
						{
							nLen = inputFile.readChunk(bufferData);
							if(nLen > 0)
							{
								byteQueue.append(bufferData, nLen);
							}
						}
						
						nLineLen = byteQueue.readLine(bufferData);
					}
				} while (false);
				
				inputFile.closeStreams();
				
				if (points.size() > 0)
				{
					bResult = true;
				}
			}
		} while (false);
		
		return bResult;
	}

	/**
	 * Reads the fixed-width lines written by savePxy. Commas are removed and spaces squeezed, then
	 * tokens 0 to 4 give name, x, y, z and code, with coordinates converted to meters. There is no
	 * separate header skip: a line is kept only if it yields a non-zero x or y.
	 */
	private boolean loadPxy(String strFileName)
	{
		TextFileAccess inputFile = new TextFileAccess(strFileName);
		
		boolean bResult = false;
		
		do
		{
			if (inputFile.fileExists() && inputFile.openForRead())
			{
				final int BUFFER_SIZE = 4096;
				byte bufferData[] = new byte[BUFFER_SIZE];
				ByteQueue byteQueue = new ByteQueue();
				int nLen = inputFile.readChunk(bufferData);
				if(nLen > 0)
				{
					byteQueue.append(bufferData, nLen);
				}
				if (nLen < 10)
				{
					inputFile.closeStreams();
					break;
				}
				
				String strTxtEncoding = SystemConfig.getInstance().getEffectiveTextEncoding();
				String strTxtEncodingInFile = "UTF-8";
						
				//获得文件编码
				byte byteTemp1 = byteQueue.peek(0);
				byte byteTemp2 = byteQueue.peek(1);
				if ((byteTemp1 & 0xFF) == 0xFF && (byteTemp2 & 0xFF) == 0xFE)
				{
					strTxtEncodingInFile = "UNICODE";
				}
				else if ((byteTemp1 & 0xFF) == 0xFE && (byteTemp2 & 0xFF) == 0xFF)
				{
					strTxtEncodingInFile = "UNICODE";
				}
				else if ((byteTemp1 & 0xFF) == 0xEF && (byteTemp2 & 0xFF) == 0xBB)
				{
					strTxtEncodingInFile = "UTF-8";
				}
				else
				{
					strTxtEncodingInFile = strTxtEncoding;
				}
				
				UnitType eMeasureUnit = getHeightDatum();
				StringSplitter splitter = new StringSplitter();

				for(int nLineLen = byteQueue.readLine(bufferData); true;)
				{
					if(nLineLen < 0)
					{
						break;
					}

					do
					{
						if (nLineLen <= 0)
						{
							break;
						}
						
						String sLine = "";
						try 
						{
							sLine = new String(Arrays.copyOf(bufferData, nLineLen), strTxtEncodingInFile);

							while (sLine.contains("  "))
							{
								sLine = sLine.replace("  ", " ");
							}
						} 
						catch (UnsupportedEncodingException e) 
						{
							e.printStackTrace();
							break;
						}
						
						sLine = sLine.replace(",", "");
						splitter.split(sLine, " ");
						
						PointEntity point = new PointEntity();
						point.name = splitter.getString(0);
						point.x = eMeasureUnit.toMeters(splitter.getDouble(1));
						point.y = eMeasureUnit.toMeters(splitter.getDouble(2));
						point.z = eMeasureUnit.toMeters(splitter.getDouble(3));
						// Quotes are removed from the code so that quoted and unquoted codes read
						// the same.
						point.blockName = splitter.getString(4).replace("\"", "");
						
						if (Math.abs(point.x) + Math.abs(point.y) < 0.0001)
						{
							break;
						}
						
						points.add(point);
					} while (false);
					
					if (byteQueue.size() < 1024)
					{
						nLen = inputFile.readChunk(bufferData);
						if(nLen > 0)
						{
							byteQueue.append(bufferData, nLen);
						}
					}
					
					nLineLen = byteQueue.readLine(bufferData);
				}
				
				inputFile.closeStreams();
				
				if (points.size() > 0)
				{
					bResult = true;
				}
			}
		} while (false);
		
		return bResult;
	}

	/**
	 * Returns false for the KML, KMZ, CRD, SDR and FG raw formats, and true for every other code.
	 */
	@Override
	public boolean hasIndexList(int nFormatType)
	{
		switch(FormatType.fromCode(nFormatType))
		{
		case FormatType_KML:
		case FormatType_KMZ:
		case FormatType_CRD:
		case FormatType_SDR:
		case FormatType_FG_RAW:
			return false;
		}

		return true;
	}
	
	/**
	 * Writes the points list to filename in the format given by the code, and returns whether the
	 * writer succeeded. Codes without a dedicated writer use saveTemplate with the layout
	 * registered under that code.
	 */
	@Override
    public boolean checkValue(int nFormatType, String filename)
    {
		boolean bResult = false;
		
    	switch(FormatType.fromCode(nFormatType))
		{
		case FormatType_KML:
			bResult = saveKml(filename);
			break;
		case FormatType_KMZ:
			bResult = saveKmz(filename);
			break;
		case FormatType_CRD:
			bResult = saveCrd(filename);
			break;
		case FormatType_FG_RAW:
			bResult = saveFgRaw(filename);
			break;
		case FormatType_CASS_NCN:
			bResult = saveCassNcn(filename);
			break;
		case FormatType_PXY:
			bResult = savePxy(filename);
			break;
		case FormatType_GERMANY_BW:
			bResult = saveGermanyBw(filename);
			break;
		default:
			bResult = saveTemplate(filename, findItem(nFormatType));
			break;
		}

		return bResult;
    }

	/**
	 * Returns the live list, so changes made by the caller affect later exports.
	 */
	public ArrayList<PointEntity> getPoints()
	{
		return points;
	}
	
    /**
     * Empties points, then runs the loader for the format code. For a user-defined layout, the
     * loader is chosen by file type: spreadsheet files go to importSpreadsheet, and everything
     * else goes to importDelimited. Returns true only when the loader found points.
     */
    public boolean importFile(int nFormatType, String strFileName)
    {
		boolean bResult = false;
		
    	points.clear();
    
    	switch(FormatType.fromCode(nFormatType))
		{
		case FormatType_KML:
			bResult = loadKml(strFileName);
			break;
		case FormatType_KMZ:
			bResult = loadKmz(strFileName);
			break;
		case FormatType_CRD:
			bResult = loadCrd(strFileName);
			break;
		case FormatType_FG_RAW:
			bResult = loadFgRaw(strFileName);
			break;
		case FormatType_CASS_NCN:
			bResult = loadCassNcn(strFileName);
			break;
		case FormatType_PXY:
			bResult = loadPxy(strFileName);
			break;
		case FormatType_GERMANY_BW:
			bResult = loadGermanyBw(strFileName);
			break;
		default:
			{
				FormatConfig formatItem = findItem(nFormatType);
				if (formatItem.fileType == FileType.TYPE_XLS)
				{
					bResult = importSpreadsheet(strFileName, formatItem);
				}
				else
				{ 
					bResult = importDelimited(strFileName, formatItem);
				}
			}
			break;
		}

		return bResult;
    }
    
	/**
	 * Lists the fields a user-defined point layout may use, with the NULL placeholder first.
	 */
	@Override
	public ArrayList<FormatField> getFields()
	{
		ArrayList<FormatField> formatFields = new ArrayList<FormatField>();
		formatFields.add(FormatField.FORMAT_FIELD_NULL);
		formatFields.add(FormatField.FORMAT_FIELD_NAME);
		formatFields.add(FormatField.FORMAT_FIELD_CODE);
		formatFields.add(FormatField.FORMAT_FIELD_NORTH);
		formatFields.add(FormatField.FORMAT_FIELD_EAST);
		formatFields.add(FormatField.FORMAT_FIELD_ELEVATION);

		return formatFields;
	}

	/**
	 * Reads a delimited text file using a user-defined layout, where each field's position in the
	 * layout is its column index. Returns false at once if the layout lacks either the north or
	 * the east field.
	 */
	protected boolean importDelimited(String strFileName, FormatConfig formatItem)
	{
		//点名, 编码， 东北天； 不存储导入
		points.clear();
    	
    	ArrayList<FormatField> arrayFormat = formatItem.parseFields();

    	// 必须有东北坐标
    	if (!(arrayFormat.contains(FormatField.FORMAT_FIELD_NORTH)
    			&& arrayFormat.contains(FormatField.FORMAT_FIELD_EAST)))
    	{
    		return false;
    	}
    	
		TextFileAccess inputFile = new TextFileAccess(strFileName);
		do
		{
    		if(!inputFile.fileExists())
    		{
    			break;
    		}
    		
    		if (!inputFile.openForRead())
    		{
	    		break;
    		}
    		
			final int BUFFER_SIZE = 4096;
			byte bufferData[] = new byte[BUFFER_SIZE];
			ByteQueue byteQueue = new ByteQueue();
			int nLen = inputFile.readChunk(bufferData);
			if(nLen > 0)
			{
				byteQueue.append(bufferData, nLen);
			}

			if (nLen < 10)
			{
				inputFile.closeStreams();
				break;
			}
			
			String strTxtEncoding = SystemConfig.getInstance().getEffectiveTextEncoding();
			String strTxtEncodingInFile = "UTF-8";
						
			//获得文件编码
			byte byteTemp1 = byteQueue.peek(0);
			byte byteTemp2 = byteQueue.peek(1);
			if ((byteTemp1 & 0xFF) == 0xFF && (byteTemp2 & 0xFF) == 0xFE)
			{
				strTxtEncodingInFile = "UNICODE";
			}
			else if ((byteTemp1 & 0xFF) == 0xFE && (byteTemp2 & 0xFF) == 0xFF)
			{
				strTxtEncodingInFile = "UNICODE";
			}
			else if ((byteTemp1 & 0xFF) == 0xEF && (byteTemp2 & 0xFF) == 0xBB)
			{
				strTxtEncodingInFile = "UTF-8";
			}
			else
			{
				strTxtEncodingInFile = strTxtEncoding;
			}

			StringSplitter splitter = new StringSplitter();

			for(int nLineLen = byteQueue.readLine(bufferData); true;)
			{
				if(nLineLen < 0)
				{
					break;
				}
				
				do
				{
					if(nLineLen <= 0)
					{
						break;
					}
					
					String sLine = "";
					try 
					{
						sLine = new String(Arrays.copyOf(bufferData, nLineLen), strTxtEncodingInFile);
					}
					catch (UnsupportedEncodingException e) 
					{
						e.printStackTrace();
						break;
					}
					
					// The separator is re-read for every line, so a change to it inside formatItem
					// takes effect from the next line.
					String  strSeparate = formatItem.separator.getSymbol();
					// The bar is passed to the splitter in its escaped form.
					if (strSeparate.equals("|"))
					{
						strSeparate = "\\|";	
					}
					
					// With a comma separator, full-width commas are turned into ASCII commas, so
					// files typed with either kind split the same way.
					if (strSeparate.equals(",") && sLine.contains("，"))
					{
						sLine = sLine.replace("，", ",");
					}
					
					int nLen2 = splitter.split(sLine, strSeparate);
					
					// Lines whose north or east column is not numeric, such as a header row, are
					// skipped.
					if (!(isNumeric(splitter.getString(arrayFormat.indexOf(FormatField.FORMAT_FIELD_NORTH)))
							&& isNumeric(splitter.getString(arrayFormat.indexOf(FormatField.FORMAT_FIELD_EAST)))))
					{	
						break;
					}
					
					PointEntity point = new PointEntity();

					// Reading stops at whichever is shorter, the line's field count or the
					// layout's length. Extra columns are ignored, and missing ones keep their
					// defaults.
					for (int i = 0; i < nLen2 && i < arrayFormat.size(); ++i)
					{
						FormatField eFieldType = arrayFormat.get(i);
						switch(eFieldType)
						{
						case FORMAT_FIELD_NULL:
							break;
						case FORMAT_FIELD_NAME:
							point.name = splitter.getString(i);
							break;
						case FORMAT_FIELD_CODE:
							point.blockName = splitter.getString(i);
							break;
						case FORMAT_FIELD_NORTH:
							point.x = getHeightDatum().toMeters(splitter.getDouble(i));
							break;
						case FORMAT_FIELD_EAST:
							point.y = getHeightDatum().toMeters(splitter.getDouble(i));
							break;
						case FORMAT_FIELD_ELEVATION:
							point.z = getHeightDatum().toMeters(splitter.getDouble(i));
							break;
						}
					}
					
					// This test includes z. A point with zero x and y but a non-zero height is
					// kept here, unlike in the fixed-format loaders.
					if (Math.abs(point.x) + Math.abs(point.y) + Math.abs(point.z) < 0.0001)
					{
						break;
					}
					
					points.add(point);
				} while (false);
				
				if (byteQueue.size() < 1024)
				{
					nLen = inputFile.readChunk(bufferData);
					if(nLen > 0)
					{
						byteQueue.append(bufferData, nLen);
					}
				}
				
				nLineLen = byteQueue.readLine(bufferData);
			}
			
			inputFile.closeStreams();
			return (points.size() > 0);
		} while (false);
		
		return false;
	}
	
	/**
	 * Reads the first sheet of a spreadsheet using the same column rules as importDelimited: a
	 * field's position in the layout is its column index. Rows without numeric north and east
	 * values are skipped.
	 */
	protected boolean importSpreadsheet(String strFileName, FormatConfig formatItem)
	{
		//点名, 编码， 东北天； 不存储导入
		points.clear();
    	
    	ArrayList<FormatField> arrayFormat = formatItem.parseFields();

    	// 必须有东北坐标
    	if (!(arrayFormat.contains(FormatField.FORMAT_FIELD_NORTH)
    			&& arrayFormat.contains(FormatField.FORMAT_FIELD_EAST)))
    	{
    		return false;
    	}

    	// The Poi reader is tried first. If it cannot open the file, it is closed and the Jxl
    	// reader is tried instead. If both fail, the method returns false.
    	SheetReader sheetReader = new PoiSheetReader();
    	if (!sheetReader.open(strFileName))
    	{
    		sheetReader.close();
    		
    		sheetReader = new JxlSheetReader();
    		if (!sheetReader.open(strFileName))
    		{
    			return false;
    		}
    	}

    	if (sheetReader.getSheetCount() > 0)
    	{
    		// Only sheet 0 is read. A workbook with no sheets yields no points and returns false.
    		sheetReader.selectSheet(0);
    		int nRows = sheetReader.getRowCount();
    		for (int nRow = 0; nRow < nRows; ++nRow)
    		{
    			// 有坐标字段  无坐标跳过
				String strValueN = sheetReader.getCellText(nRow, arrayFormat.indexOf(FormatField.FORMAT_FIELD_NORTH));
				String strValueE = sheetReader.getCellText(nRow, arrayFormat.indexOf(FormatField.FORMAT_FIELD_EAST));
				// The numeric test runs before a point is built, so header rows and blank rows
				// cost nothing.
				if (!(isNumeric(strValueN)
						&& isNumeric(strValueE)))
				{
					continue;
				}
				
				PointEntity point = new PointEntity();
    			for (int nCol = 0; nCol < arrayFormat.size(); ++nCol)
    			{
					FormatField eType = arrayFormat.get(nCol);
					switch(eType)
					{
					case FORMAT_FIELD_NULL:
						break;
					case FORMAT_FIELD_NAME:
						point.name = sheetReader.getCellText(nRow, nCol);
						break;
					case FORMAT_FIELD_CODE:
						point.blockName = sheetReader.getCellText(nRow, nCol);
						break;
					case FORMAT_FIELD_NORTH:
						point.x = getHeightDatum().toMeters(NumberParser.parseDouble(sheetReader.getCellText(nRow, nCol)));
						break;
					case FORMAT_FIELD_EAST:
						point.y = getHeightDatum().toMeters(NumberParser.parseDouble(sheetReader.getCellText(nRow, nCol)));
						break;
					case FORMAT_FIELD_ELEVATION:
						point.z = getHeightDatum().toMeters(NumberParser.parseDouble(sheetReader.getCellText(nRow, nCol)));
						break;
					}
    			}
    			
    			if (Math.abs(point.x) + Math.abs(point.y) + Math.abs(point.z) < 0.0001)
    			{
    				continue;
    			}
    			
    			points.add(point);
    		}
    	}
    	
    	// The reader is closed before returning, whether or not points were found.
    	sheetReader.close();
    	return (points.size() > 0);
	}

	/**
	 * Identifies this manager's function as point-format handling.
	 */
	@Override
	public FunctionType getFunctionType()
	{
		return FunctionType.TYPE_FUNCTION_FORMAT_POINT;
	}

	/**
	 * Identifies the category as point data.
	 */
	@Override
	public FormatCategory getFormatType()
	{
		return FormatCategory.FORMAT_TYPE_POINT_DATA;
	}

	/**
	 * Rebuilds fixedItems with the built-in point formats. Two of them are added only under
	 * particular app configurations. One arrayFormat list is reused, so each item's field ids must
	 * be joined into a string before the list is cleared for the next item.
	 */
	@Override
	public void initItems()
	{
		fixedItems.clear();
		
		ArrayList<FormatField> arrayFormat = new ArrayList<FormatField>();
		arrayFormat.add(FormatField.FORMAT_FIELD_NAME);
		arrayFormat.add(FormatField.FORMAT_FIELD_CODE);
		arrayFormat.add(FormatField.FORMAT_FIELD_EAST);
		arrayFormat.add(FormatField.FORMAT_FIELD_NORTH);
		arrayFormat.add(FormatField.FORMAT_FIELD_ELEVATION);
		
		FormatConfig cassItem = new FormatConfig();
		cassItem.formatId = FormatType.FormatType_CASS.getCode();
		cassItem.hasHeader = true;
		cassItem.title = AppHelper.getStringById(R.string.label_format_export_name_cass);
		// Column order for this item is name, code, east, north, elevation.
		cassItem.fieldIds = FormatConfig.joinFieldIds(arrayFormat);
		cassItem.separator = FormatSeparator.TYPE_0;
		cassItem.fileType = FileType.TYPE_DAT;
		fixedItems.add(cassItem);
		
		// The wsp item exists only for this app configuration, so under other configurations
		// findItem cannot return it.
		if (AppHelper.getConfig() == AppId.APP_ID_SURVEY_ART_GEO)
		{
			arrayFormat.clear();
			arrayFormat.add(FormatField.FORMAT_FIELD_NAME);
			arrayFormat.add(FormatField.FORMAT_FIELD_NORTH);
			arrayFormat.add(FormatField.FORMAT_FIELD_EAST);
			arrayFormat.add(FormatField.FORMAT_FIELD_ELEVATION);
			arrayFormat.add(FormatField.FORMAT_FIELD_CODE);

			FormatConfig wspItem = new FormatConfig();
			wspItem.formatId = FormatType.FormatType_WSP.getCode();
			wspItem.hasHeader = true;
			wspItem.title = "wsp";
			wspItem.fieldIds = FormatConfig.joinFieldIds(arrayFormat);
			wspItem.separator = FormatSeparator.TYPE_2;
			wspItem.fileType = FileType.TYPE_TXT;
			fixedItems.add(wspItem);
		}
		
		arrayFormat.clear();
		arrayFormat.add(FormatField.FORMAT_FIELD_NAME);
		arrayFormat.add(FormatField.FORMAT_FIELD_NORTH);
		arrayFormat.add(FormatField.FORMAT_FIELD_EAST);
		arrayFormat.add(FormatField.FORMAT_FIELD_ELEVATION);
		arrayFormat.add(FormatField.FORMAT_FIELD_CODE);
		
		FormatConfig xyhItem = new FormatConfig();
		xyhItem.formatId = FormatType.FormatType_SURVEY_NEH.getCode();
		xyhItem.hasHeader = true;
		xyhItem.title = AppHelper.getStringById(R.string.label_format_export_name_xyh);
		xyhItem.fieldIds = FormatConfig.joinFieldIds(arrayFormat);
		xyhItem.separator = FormatSeparator.TYPE_0;
		xyhItem.fileType = FileType.TYPE_DAT_TXT_CSV;
		fixedItems.add(xyhItem);
		
		if (AppHelper.getConfig() == AppId.APP_ID_SURVEY_K_PAD)
		{
			arrayFormat.clear();
			arrayFormat.add(FormatField.FORMAT_FIELD_NAME);
			arrayFormat.add(FormatField.FORMAT_FIELD_NORTH);
			arrayFormat.add(FormatField.FORMAT_FIELD_EAST);
			arrayFormat.add(FormatField.FORMAT_FIELD_ELEVATION);
			arrayFormat.add(FormatField.FORMAT_FIELD_CODE);

			FormatConfig csvItem = new FormatConfig();
			csvItem.formatId = FormatType.FormatType_CSV.getCode();
			csvItem.hasHeader = true;
			csvItem.title = "CSV(X Y X 코드)";
			csvItem.fieldIds = FormatConfig.joinFieldIds(arrayFormat);
			csvItem.separator = FormatSeparator.TYPE_0;
			csvItem.fileType = FileType.TYPE_CSV;
			fixedItems.add(csvItem);
		}
		
		// Items with empty field ids are handled by dedicated readers and writers that ignore
		// layouts.
		FormatConfig fgRawItem = new FormatConfig();
		fgRawItem.formatId = FormatType.FormatType_FG_RAW.getCode();
		fgRawItem.title = AppHelper.getStringById(R.string.label_format_export_name_fg_raw);
		fgRawItem.fieldIds = "";
		fgRawItem.separator = FormatSeparator.TYPE_NULL;
		fgRawItem.fileType = FileType.TYPE_RAW;
		fixedItems.add(fgRawItem);
	
		FormatConfig kmlItem = new FormatConfig();
		kmlItem.formatId = FormatType.FormatType_KML.getCode();
		kmlItem.title = AppHelper.getStringById(R.string.label_format_export_name_kml);
		kmlItem.fieldIds = "";
		kmlItem.separator = FormatSeparator.TYPE_NULL;
		kmlItem.fileType = FileType.TYPE_KML;
		fixedItems.add(kmlItem);
	
		FormatConfig kmzItem = new FormatConfig();
		kmzItem.formatId = FormatType.FormatType_KMZ.getCode();
		// The KMZ item reuses the KML label, so the two items can be told apart by file type only.
		kmzItem.title = AppHelper.getStringById(R.string.label_format_export_name_kml);
		kmzItem.fieldIds = "";
		kmzItem.separator = FormatSeparator.TYPE_NULL;
		kmzItem.fileType = FileType.TYPE_KMZ;
		fixedItems.add(kmzItem);
		
		// The CASS NCN and PXY items both use this name, east, north, elevation, code list.
		arrayFormat.clear();
		arrayFormat.add(FormatField.FORMAT_FIELD_NAME);
		arrayFormat.add(FormatField.FORMAT_FIELD_EAST);
		arrayFormat.add(FormatField.FORMAT_FIELD_NORTH);
		arrayFormat.add(FormatField.FORMAT_FIELD_ELEVATION);
		arrayFormat.add(FormatField.FORMAT_FIELD_CODE);
		
		FormatConfig cassNcnItem = new FormatConfig();
		cassNcnItem.formatId = FormatType.FormatType_CASS_NCN.getCode();
		cassNcnItem.title = AppHelper.getStringById(R.string.label_format_export_name_cass_ncn);
		cassNcnItem.fieldIds = FormatConfig.joinFieldIds(arrayFormat);
		cassNcnItem.separator = FormatSeparator.TYPE_2;
		cassNcnItem.fileType = FileType.TYPE_NCN;
		fixedItems.add(cassNcnItem);
		
		FormatConfig pxyItem = new FormatConfig();
		pxyItem.formatId = FormatType.FormatType_PXY.getCode();
		pxyItem.title = AppHelper.getStringById(R.string.label_format_export_name_pxy);
		pxyItem.fieldIds = FormatConfig.joinFieldIds(arrayFormat);
		pxyItem.separator = FormatSeparator.TYPE_2;
		pxyItem.fileType = FileType.TYPE_PXY;
		fixedItems.add(pxyItem);
	
		FormatConfig crdItem = new FormatConfig();
		crdItem.formatId = FormatType.FormatType_CRD.getCode();
		crdItem.title = AppHelper.getStringById(R.string.label_format_export_name_crd);
		crdItem.fieldIds = "";
		crdItem.separator = FormatSeparator.TYPE_NULL;
		crdItem.fileType = FileType.TYPE_CRD;
		fixedItems.add(crdItem);
		
		FormatConfig formatData = new FormatConfig();
		formatData.formatId = FormatType.FormatType_GERMANY_BW.getCode();
		formatData.title = AppHelper.getStringById(R.string.label_format_export_name_germany_bw);
		formatData.fieldIds = "";
		formatData.separator = FormatSeparator.TYPE_NULL;
		formatData.fileType = FileType.TYPE_TXT;
		fixedItems.add(formatData);
	}
	
	/**
	 * Copies the elements into the existing list, so later changes to arrayPoint do not affect
	 * points.
	 */
	public void setPoints(ArrayList<PointEntity> arrayPoint)
	{
		points.clear();
		points.addAll(arrayPoint);
	}
}
