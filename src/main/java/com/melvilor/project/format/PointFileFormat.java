/*
 * Imports survey points from many file formats into a shared list of PointRecord3 records that
 * callers then preview and save. importFile clears that list and the inherited points, then passes
 * the file to a parser chosen by format code: shapefile, KML/KMZ, RW5, COT, CAD layers, JSON, or
 * the inherited PointFileFormat2 path. importDelimited and importSpreadsheet replace the inherited
 * text and sheet readers only for layouts that list both latitude and longitude. Each parser fills
 * records with plane (NEh) and geodetic (BLH) coordinates by converting through the
 * CoordSystemManager2 singleton, and reports success when at least one record was gathered.
 * getPointRecords later returns that same list, building it from the inherited points when it is
 * empty.
 */
package com.melvilor.project.format;

import com.alpha.surpro.R;
import com.map.shapelib.CDbfReader;
import com.melvilor.base.AngleFormat;
import com.melvilor.base.AppHelper;
import com.melvilor.base.AppId;
import com.melvilor.base.ByteQueue;
import com.melvilor.base.NumberParser;
import com.melvilor.base.PointType;
import com.melvilor.base.StringSplitter;
import com.melvilor.base.TextFileAccess;
import com.melvilor.base.TextUtil;
import com.melvilor.base.UnitType;
import com.melvilor.cad.mxcad.CadBlockReader;
import com.melvilor.cloud.FunctionType;
import com.melvilor.coordconvert.CoordType;
import com.melvilor.coordconvert.tagBLHCoord;
import com.melvilor.coordconvert.tagNEhCoord;
import com.melvilor.project.data.ProjectDatabase;
import com.melvilor.project.data.StakeoutPointManager;
import com.melvilor.project.format.spreadsheet.JxlSheetReader;
import com.melvilor.project.format.spreadsheet.PoiSheetReader;
import com.melvilor.project.format.spreadsheet.SheetReader;
import com.melvilor.setting.coordsystem.CoordSystemManager2;
import com.melvilor.software.settings.SystemConfig;
import com.melvilor.survey.record.PointRecord3;

import app.cad.entity.CadLayer;
import app.cad.entity.CadPointElement;
import app.cad.entity.CadTextEntity;
import app.cad.entity.DrawableElement;
import app.cad.entity.MTextEntity;
import app.cad.entity.Point3D;
import app.cad.entity.PointEntity;
import app.cad.entity.TextElement;

import lib.gis.tools.data.esri.shape.reader.ShapeFileReader;
import lib.gis.tools.data.esri.shape.reader.exception.ShapeFormatException;
import lib.gis.tools.data.esri.shape.reader.header.ShapeFileHeader;
import lib.gis.tools.data.esri.shape.reader.record.ShapeRecordSet;
import lib.gis.tools.data.esri.shape.reader.record.points.PointRecord;
import lib.gis.tools.data.esri.shape.reader.record.points.PointZRecord;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Keeps one shared instance and one result list that every import overwrites, so the records of
 * one import are valid only until the next importFile or clearPoints call.
 */
public class PointFileFormat extends PointFileFormat2  {
	
	// 解析SHP文件
	private boolean loadShapefile(String fileName) {
		// Reads point and point-Z records from a shapefile and takes names and codes from the
		// companion .dbf when that file opens. Returns true only when at least one point was read.
		// A format or read error part way through ends the loop but keeps the points gathered so
		// far.
		pointRecords.clear();
		
		FileInputStream is = null;
		// A missing or unreadable .shp file fails at once, before anything has been opened.
		try {
			is = new FileInputStream(fileName);
		} catch (FileNotFoundException e1) {
			return false;
		}

		ShapeFileReader reader = null;
		try {
			// A bad header makes the reader constructor throw, and the input stream is closed
			// before giving up.
			reader = new ShapeFileReader(is);
		} catch (ShapeFormatException | IOException e1) {
			closeQuietly(is);
			return false;
		}
		
		//判定是否为大地坐标系坐标、还是投影平面直角坐标系
		boolean bBlhCoordinate = false;
		
		//尝试解析dbf文件
		CDbfReader dbfReader = new CDbfReader();
		// The .dbf name replaces the last four characters, e.g. "site/pts.shp" becomes
		// "site/pts.dbf". When it won't open, attributes are skipped and points get numeric names.
		if (!dbfReader.open(fileName.substring(0, fileName.length() - 4) + ".dbf")) {
			dbfReader = null;
		}

		ShapeFileHeader header = reader.getHeader();
		// Coordinates are taken as longitude/latitude only when the whole bounding box fits within
		// ±180 by ±90, e.g. X 116.3..116.5 and Y 39.9..40.0. A projected box such as X 500000..
		// fails the test, and its points are read as east/north. The choice is made once for the
		// whole file, not per record.
		if (Math.abs(header.getMinX()) < 180.0 && Math.abs(header.getMaxX()) < 180.0 && Math.abs(header.getMinY()) < 90.0
				&& Math.abs(header.getMaxY()) < 90.0) {
			bBlhCoordinate = true;
		}
		
		// Counts every record read, points or not, so it stays equal to the .dbf row of the
		// current record.
		int nRecordIndex = 0;
		
		try {
			while (true) {
				// A null record marks the end of the file.
				ShapeRecordSet record = reader.nextRecord();
				if (null == record) {
					break;
				}
				
				switch (record.getShapeType()) {
				// For 2D points, X is longitude or east and Y is latitude or north. Height stays
				// at its default, and the other coordinate pair comes from the singleton
				// converter.
				case POINT:
					final PointRecord pointShape = (PointRecord) record;

					PointRecord3 p = new PointRecord3();
					p.setPointType(PointType.POINT_TYPE_INPUT);
					if (bBlhCoordinate) {
						tagBLHCoord blh = new tagBLHCoord();
						
						blh.setLatitude(pointShape.getY());
						blh.setLongitude(pointShape.getX());
						
						tagNEhCoord neh = CoordSystemManager2.getInstance().blhToNeh(blh.getLatitude(), blh.getLongitude(), blh.getHeight());
						
						p.setCoord(blh);
						p.setNehCoord(neh);
						p.setCoordType(CoordType.TYPE_COORD_BLH);

					}
					else {
						tagNEhCoord neh = new tagNEhCoord();
						neh.setNorth(pointShape.getY());
						neh.setEast(pointShape.getX());

						tagBLHCoord blh = CoordSystemManager2.getInstance().nehToBlh(neh.getNorth(), neh.getEast(), neh.getHeight());
						
						p.setCoord(blh);
						p.setNehCoord(neh);
						p.setCoordType(CoordType.TYPE_COORD_NEH);
					}
					
					// Field 0 of the matching .dbf row becomes the name and, if present, field 1
					// the code; both are decoded with the configured text encoding. Without a
					// .dbf, the name is the 1-based record number, so the third record is named
					// from 3.
					if (dbfReader != null && dbfReader.getFieldCount() > 0) {
						byte[] bPointName = dbfReader.readStringAttribute(nRecordIndex, 0);
						p.name = new String(bPointName, SystemConfig.getInstance().getEffectiveTextEncoding());
						
						if (dbfReader.getFieldCount() > 1) {
							byte[] bCode = dbfReader.readStringAttribute(nRecordIndex, 1);
							p.code = new String(bCode, SystemConfig.getInstance().getEffectiveTextEncoding());
						}
					}
					else {
						p.name = TextUtil.formatInt(1 + nRecordIndex);
					}

					pointRecords.add(p);
					break;
					
				// Same mapping as POINT, plus Z as the height, which then also feeds the
				// coordinate conversion.
				case POINT_Z:
					final PointZRecord pointZShape = (PointZRecord) record;

					PointRecord3 p2 = new PointRecord3();
					p2.setPointType(PointType.POINT_TYPE_INPUT);
					if (bBlhCoordinate) {
						tagBLHCoord blh = new tagBLHCoord();
						
						blh.setLatitude(pointZShape.getY());
						blh.setLongitude(pointZShape.getX());
						blh.setHeight(pointZShape.getZ());
						
						tagNEhCoord neh = CoordSystemManager2.getInstance().blhToNeh(blh.getLatitude(), blh.getLongitude(), blh.getHeight());
						
						p2.setCoord(blh);
						p2.setNehCoord(neh);
						p2.setCoordType(CoordType.TYPE_COORD_BLH);

					}
					else {
						tagNEhCoord neh = new tagNEhCoord();
						neh.setNorth(pointZShape.getY());
						neh.setEast(pointZShape.getX());
						neh.setHeight(pointZShape.getZ());

						tagBLHCoord blh = CoordSystemManager2.getInstance().nehToBlh(neh.getNorth(), neh.getEast(), neh.getHeight());
						
						p2.setCoord(blh);
						p2.setNehCoord(neh);
						p2.setCoordType(CoordType.TYPE_COORD_NEH);
					}
					
					if (dbfReader != null && dbfReader.getFieldCount() > 0) {
						byte[] bPointName = dbfReader.readStringAttribute(nRecordIndex, 0);
						p2.name = new String(bPointName, SystemConfig.getInstance().getEffectiveTextEncoding());
						
						if (dbfReader.getFieldCount() > 1) {
							byte[] bCode = dbfReader.readStringAttribute(nRecordIndex, 1);
							p2.code = new String(bCode, SystemConfig.getInstance().getEffectiveTextEncoding());
						}
					}
					else {
						p2.name = TextUtil.formatInt(1 + nRecordIndex);
					}

					pointRecords.add(p2);
					break;
					
				// Other shape types add no point but still advance the record index, keeping the
				// .dbf rows aligned.
				default:
					break;
				}
				
				++nRecordIndex;
			}
		} catch (IOException | ShapeFormatException e) {
		}
		
		// Both readers are closed after the loop on the success and error paths alike; the stream
		// is closed before the .dbf.
		closeQuietly(is);

		if (null != dbfReader) {
			dbfReader.close();
		}

		return pointRecords.size() > 0;
	}

	/**
	 * Turns Placemarks of a parsed KML document into points, appending to the list that importFile
	 * cleared. getElementsByTagName searches all descendants, so only the first matching name,
	 * LineString, Point or coordinates element of each Placemark is used. A Placemark with a
	 * LineString yields one point per vertex; otherwise its first Point yields one point, and
	 * other geometries add nothing.
	 */
	private boolean parsePlacemarks(Document doc) {
		if (null == doc) {
			return false;
		}

		// 文档根元素
		Element docElement = doc.getDocumentElement();
		// 获取所有Feature节点的集合
		NodeList placemarksNode = docElement.getElementsByTagName("Placemark");

		for (int i = 0; i < placemarksNode.getLength(); ++i) {
			Element placemarkElement = (Element) placemarksNode.item(i);

			// The name stays empty when the Placemark has none, and it is used only for Point
			// geometry.
			String strName = "";
			NodeList namesNode = placemarkElement.getElementsByTagName("name");
			if (namesNode.getLength() >= 1) {
				Element element = (Element) namesNode.item(0);

				strName = element.getTextContent().trim();
			}

			// 获取所有LineString节点的集合
			NodeList lineStringsNode = placemarkElement.getElementsByTagName("LineString");
			if (lineStringsNode.getLength() >= 1) {
				Element lineStringElement = (Element) lineStringsNode.item(0);
				NodeList coordinatesNode = lineStringElement.getElementsByTagName("coordinates");
				if (coordinatesNode.getLength() >= 1) {
					Element coordinateElement = (Element) coordinatesNode.item(0);

					String strCoordinates = coordinateElement.getTextContent().trim();

					// Line breaks become spaces so that tuples written on separate lines split the
					// same way as tuples on one line.
					strCoordinates = strCoordinates.replace('\n', ' ').replace('\r', ' ');

					StringSplitter pointStrings = new StringSplitter();
					// Each whitespace-separated token is one "lon,lat,alt" tuple, and the empty
					// tokens left by repeated spaces are removed.
					pointStrings.split(strCoordinates, " ");
					pointStrings.removeEmpty();

					StringSplitter pointStrings2 = new StringSplitter();
					for (int j = 0; j < pointStrings.getCount(); ++j) {
						String pointString = pointStrings.getString(j);
						pointStrings2.split(pointString, ",");

						PointRecord3 point = new PointRecord3();
						tagBLHCoord blh = new tagBLHCoord();

						// Vertices are named Pt1, Pt2, ... by their position in this LineString,
						// so numbering restarts for each Placemark and the Placemark name is not
						// used.
						point.name = TextUtil.format2("%s%d", "Pt", 1 + j);
						point.setPointType(PointType.POINT_TYPE_INPUT);

						// KML tuples put longitude first, then latitude, then altitude, so index 1
						// goes to latitude and index 0 to longitude.
						blh.setLatitude(pointStrings2.getDouble(1));
						blh.setLongitude(pointStrings2.getDouble(0));
						blh.setHeight(pointStrings2.getDouble(2));
						
						point.setNehCoord(CoordSystemManager2.getInstance().blhToNeh(blh.getLatitude(), blh.getLongitude(), blh.getHeight()));
						point.setCoord(blh);
						// The record keeps both coordinate sets; only the coordinate type flag
						// depends on the inherited isModified() state.
						point.setCoordType(isModified() ? CoordType.TYPE_COORD_NEH : CoordType.TYPE_COORD_BLH);
						
						pointRecords.add(point);
					}
				}
			}
			else {
				//获取点要素节点
				NodeList pointsNode = placemarkElement.getElementsByTagName("Point");
				if (pointsNode.getLength() >= 1) {
					Element pointElement = (Element) pointsNode.item(0);
					NodeList coordinatesNode = pointElement.getElementsByTagName("coordinates");
					if (coordinatesNode.getLength() >= 1) {
						Element coordinateElement = (Element) coordinatesNode.item(0);

						String strCoordinates = coordinateElement.getTextContent().trim();

						StringSplitter pointStrings2 = new StringSplitter();
						pointStrings2.split(strCoordinates, ",");
						
						PointRecord3 point = new PointRecord3();
						tagBLHCoord blh = new tagBLHCoord();

						// Unlike line vertices, a single Point takes the Placemark name.
						point.name = strName;
						point.setPointType(PointType.POINT_TYPE_INPUT);

						blh.setLatitude(pointStrings2.getDouble(1));
						blh.setLongitude(pointStrings2.getDouble(0));
						blh.setHeight(pointStrings2.getDouble(2));
						
						point.setNehCoord(CoordSystemManager2.getInstance().blhToNeh(blh.getLatitude(), blh.getLongitude(), blh.getHeight()));
						point.setCoord(blh);
						point.setCoordType(isModified() ? CoordType.TYPE_COORD_NEH : CoordType.TYPE_COORD_BLH);
						
						pointRecords.add(point);
						
					}
				}
			}
		}
		
		return (pointRecords.size() > 0);
	}
	
	/**
	 * Parses a KML file from disk with external entities turned off, then hands the document to
	 * parsePlacemarks. Returns false when the builder can't be made or the XML fails to parse;
	 * parse errors print their stack trace first.
	 */
	private boolean loadKml(String fileName) {

		// 实例
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// 禁用外部实体
		try {
			// If the parser rejects either feature, the exception is ignored and parsing goes on
			// with the parser's defaults.
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (Exception e) {
		}

		DocumentBuilder builder = null;
		// 解析实例
		try {
			builder = factory.newDocumentBuilder();
		} catch (Exception e) {
			return false;
		}

		Document doc = null;
		File inputFile = new File(fileName);
		// 解析文档
		try {
			doc = builder.parse(inputFile);
		} catch (SAXException e) {
			e.printStackTrace();
			return false;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		
		return parsePlacemarks(doc);
	}
	
	/**
	 * Reads KML packed in a KMZ zip archive. The entry named doc.kml is preferred; otherwise the
	 * first entry in the archive is parsed. Any failure returns false. This includes an archive
	 * with no entries, whose null entry makes getInputStream throw into the generic catch.
	 */
	private boolean loadKmz(String strKmzFileName) {
		// 实例
		final DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// 禁用外部实体
		try {
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (Exception e) {
		}

		DocumentBuilder builder = null;
		// 解析实例
		try {
			builder = factory.newDocumentBuilder();
		} catch (Exception e) {
			return false;
		}

		Document doc = null;

		ZipFile zipFile = null;
		// 解析文档
		try {
			zipFile = new ZipFile(strKmzFileName);
			ZipEntry zipEntry = zipFile.getEntry("doc.kml");
			if (null == zipEntry) {
				Enumeration<? extends ZipEntry> zipEnum = zipFile.entries();
				if (zipEnum.hasMoreElements()) {
					zipEntry = zipEnum.nextElement();
				} 
			}
			
			// The entry stream is not closed on its own. Closing the ZipFile in the finally block
			// also closes it, and the document is fully parsed before that happens.
			final InputStream stream = zipFile.getInputStream(zipEntry);
			doc = builder.parse(stream);
		} catch (SAXException e) {
			e.printStackTrace();
			return false;
		} catch (Exception e1) {
			e1.printStackTrace();
			return false;
		} finally {
			closeQuietly(zipFile);
		}
		
		return parsePlacemarks(doc);
	}

	/**
	 * Shared instance, created on the first getInstance call.
	 */
	protected static PointFileFormat instance = null;

	/**
	 * 获取配置本对象
	 */
	public static PointFileFormat getInstance() {

		// Lazy creation: definitions are loaded once, right after the instance is built, and later
		// calls return the same object.
		if (null == instance) {
			instance = new PointFileFormat();

			instance.loadDefinitions();
		}
		return instance;
	}
	
	// 解析COT文件
	private boolean parseCotFile(String fileName) {
		
		// Reads a comma-separated COT file whose lines carry name, north, east, height, latitude,
		// longitude and geodetic height in fields 0 to 6. importFile sets DMS angles and meters
		// just before this call, and this method reads the current formats through getCoordSystem
		// and getHeightDatum. One line can yield two records, a plane one and a geodetic one, each
		// added only when its coordinates are non-zero.
		final TextFileAccess textFileAccess = new TextFileAccess(fileName);
		if (!(textFileAccess.fileExists() && textFileAccess.openForRead())) {
			return false;
		}

		// bContent serves both as the file read buffer and as the output of each readLine, so a
		// line must be decoded before the next chunk is read into it.
		final byte[] bContent = new byte[4096];
		final ByteQueue byteContent = new ByteQueue();
		
		int nLengthOfRead = textFileAccess.readChunk(bContent);
		if (nLengthOfRead > 0) {
		
			byteContent.append(bContent, nLengthOfRead);
		}
		// A file whose first chunk is shorter than 10 bytes is rejected, e.g. a 6-byte file
		// returns false.
		if (nLengthOfRead < 10) {
			textFileAccess.closeStreams();
			return false;
		}
		
		// Starts from the configured encoding. A UTF-16 byte-order mark in either byte order
		// switches to the "UNICODE" charset name, and a UTF-8 mark switches to UTF-8. Only the
		// first two bytes are tested.
		String strEncoding = SystemConfig.getInstance().getEffectiveTextEncoding();
		
		// ff fe /fe ff
		if ((((byteContent.peek(0) & 0xff) == 0xff) && ((byteContent.peek(1) & 0xff) == 0xfe))
				|| (((byteContent.peek(0) & 0xff) == 0xfe) && ((byteContent.peek(1) & 0xff) == 0xff))) {
			strEncoding = "UNICODE";
		}
		// ef bb bf
		else if ((byteContent.peek(0) & 0xff) == 0xef && (byteContent.peek(1) & 0xff) == 0xbb) {
			strEncoding = "UTF-8";
		}
		
		final AngleFormat formatAngle = getCoordSystem();
		final UnitType formatHeight = getHeightDatum();

		final StringSplitter stringSplitter = new  StringSplitter();
		// readLine copies the next line into bContent and returns its length, and a negative value
		// ends the loop. A zero length only tops up the buffer and moves on.
		for (int iReaded = byteContent.readLine(bContent); iReaded >= 0; iReaded = byteContent.readLine(bContent)) {
			if (iReaded <= 0) {
				// Another 4096-byte chunk is read only while fewer than 1024 bytes are buffered.
				// This keeps the queue small while still feeding it ahead of the line reader.
				if (byteContent.size() < 1024) {
					nLengthOfRead = textFileAccess.readChunk(bContent);
					if (nLengthOfRead > 0) {
						byteContent.append(bContent, nLengthOfRead);
					}
				}
				continue;
			}

			String strLineString = "";
			try {
				// Decoding happens before the refill below because readChunk writes into the same
				// bContent array.
				strLineString = new String(Arrays.copyOf(bContent, iReaded), strEncoding);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				continue;
			}
			
			if (byteContent.size() < 1024) {
				nLengthOfRead = textFileAccess.readChunk(bContent);
				if (nLengthOfRead > 0) {
					byteContent.append(bContent, nLengthOfRead);
				}
			}
			
			// Full-width commas are normalized to ASCII commas so that lines typed with either
			// separator split alike.
			if (strLineString.contains("，")) {
				strLineString = strLineString.replace("，", ",");
			}

			stringSplitter.split(strLineString, ",");

			final PointRecord3 point = new PointRecord3();
			final tagNEhCoord neh = new tagNEhCoord();

			point.setPointType(PointType.POINT_TYPE_INPUT);
			point.name = stringSplitter.getString(0);
			// North and east go through the same unit conversion as height, which importFile set
			// to meters.
			neh.setNorth(formatHeight.toMeters(stringSplitter.getDouble(1)));
			neh.setEast(formatHeight.toMeters(stringSplitter.getDouble(2)));
			neh.setHeight(formatHeight.toMeters(stringSplitter.getDouble(3)));

			// The plane record is kept only when both north and east exceed 0.0001 in magnitude.
			// Example: "P1,0,0,0,..." yields at most the geodetic record.
			if (Math.abs(neh.getNorth()) > 0.0001 && Math.abs(neh.getEast()) > 0.0001) {
				
				point.setCoord(CoordSystemManager2.getInstance().nehToBlh(neh.getNorth(), neh.getEast(), neh.getHeight()));
				point.setNehCoord(neh);
				point.setCoordType(CoordType.TYPE_COORD_NEH);
				pointRecords.add(point);
			}

			final PointRecord3 point2 = new PointRecord3();
			final tagBLHCoord blh = new tagBLHCoord();
			
			// 仅解析大地坐标
			point2.setPointType(PointType.POINT_TYPE_INPUT);
			point2.name = stringSplitter.getString(0);
			// Latitude and longitude are angle text parsed with the current angle format, and the
			// record is kept only when both exceed 1e-10 in magnitude. Example:
			// "P1,3000.0,5000.0,12.3,0,0,0" yields only the plane record.
			blh.setLatitude(formatAngle.parseAngle(stringSplitter.getString(4)));
			blh.setLongitude(formatAngle.parseAngle(stringSplitter.getString(5)));
			blh.setHeight(formatHeight.toMeters(stringSplitter.getDouble(6)));
			
			if (Math.abs(blh.getLatitude()) > 1.0e-10 && Math.abs(blh.getLongitude()) > 1.0e-10) {
				point2.setNehCoord(CoordSystemManager2.getInstance().blhToNeh(blh.getLatitude(), blh.getLongitude(), blh.getHeight()));
				point2.setCoord(blh);
				point2.setCoordType(CoordType.TYPE_COORD_BLH);

				pointRecords.add(point2);
			}
		}
		
		textFileAccess.closeStreams();
		return pointRecords.size() > 0;
	}
	
	// 解析CAD文件
	private boolean parseCadFile(String fileName) {
		
		// Builds points from the layers held by the shared CadBlockReader; the file name itself is
		// not read here. A first pass collects the snap points of CAD point entities on layer
		// SIMB_COOR. A second pass attaches names and codes from text on the Name, Code, NUM_COOR
		// and QUOTE_COOR layers, and adds a new point for each MText entity. Each collected point
		// with a non-empty name then becomes a plane-coordinate record.
		ArrayList<PointEntity> snappers = new ArrayList<PointEntity>();
		
		for (int iLayer = 0; iLayer < CadBlockReader.getInstance().getLayerCount(); ++iLayer) {
			final CadLayer cadLayer = CadBlockReader.getInstance().getLayer(iLayer);
			final String strLayerName = cadLayer.getTypeName();
			
			for (int i = 0; i < cadLayer.getEntityCount(); ++i) {
				final DrawableElement element = cadLayer.getEntity(i);
				
				switch (element.getEntityType()) {
				case ENTITY_TYPE_CAD_POINT: {
					
					if (strLayerName.equals("SIMB_COOR")) {
						//点要素解析
						final CadPointElement cadPoint = (CadPointElement)element;
					
						final PointEntity snapper = cadPoint.getSnapper();
						if (null != snapper) {
							snappers.add(snapper);							
						}
					}
					break;
				}

				default:
					break;
				}
			}
		}
		
		boolean bNeedSort = false;
		// The second pass starts only after all SIMB_COOR points are known, so text on any layer
		// can find its point regardless of layer order.
		for (int iLayer = 0; iLayer < CadBlockReader.getInstance().getLayerCount(); ++iLayer) {
			final CadLayer cadLayer = CadBlockReader.getInstance().getLayer(iLayer);
			final String strLayerName = cadLayer.getTypeName();
			
			for (int i = 0; i < cadLayer.getEntityCount(); ++i) {
				final DrawableElement element = cadLayer.getEntity(i);
				
				switch (element.getEntityType()) {
				case ENTITY_TYPE_CAD_TEXT: {
					if (strLayerName.equals("Name") || strLayerName.equals("Code")) {
						//点名、编码解析
						CadTextEntity cadTextEntity = (CadTextEntity)element;
						TextElement textElement = (TextElement)cadTextEntity.getElement(0);
						Point3D point3d = (Point3D)cadTextEntity.getElement(1);
						String strName = textElement.label;
						// The text position's easting field is stored as northing and its northing
						// field as easting. The comparison below and any new point made from this
						// text use the same order.
						double northing = point3d.easting;
						double easting = point3d.northing;
						double height = point3d.elevation;

						PointEntity snapper = null;
						for (int k = 0; k < snappers.size(); ++k) {
							final PointEntity pointEntity = snappers.get(k);
							// A match needs the summed absolute difference of x, y and z to be
							// under 0.0001. The loop doesn't break, so the last matching point
							// wins. With no match, the text's own position becomes a new point.
							if (Math.abs(northing - pointEntity.x) + Math.abs(easting - pointEntity.y) + Math.abs(height - pointEntity.z) < 0.0001) {
								snapper = pointEntity;
							}
						}
						
						if (null == snapper) {
							snapper = new PointEntity();
							snapper.x = northing;
							snapper.y = easting;
							snapper.z = height;
							
							snappers.add(snapper);
						}

						// Only Name and Code layers reach this branch, so Name text sets the point
						// name and Code text sets the code kept in blockName.
						if (strLayerName.equals("Name") || strLayerName.equals("NUM_COOR")) {
							snapper.name = strName;
						}
						else if (strLayerName.equals("Code") || strLayerName.equals("QUOTE_COOR")) {
							snapper.blockName = strName;
						}
					}
					else if (strLayerName.equals("NUM_COOR") || strLayerName.equals("QUOTE_COOR")) {
						//点名、编码解析
						CadTextEntity cadTextEntity = (CadTextEntity)element;
						TextElement textElement = (TextElement)cadTextEntity.getElement(0);
						Point3D point3d = (Point3D)cadTextEntity.getElement(1);

						PointEntity snapper = null;
						// NUM_COOR/QUOTE_COOR text matches on x and y only, within five times
						// textElement.height; the first match wins. Example: height 0.5 gives
						// a summed tolerance of 2.5. Text with no match is dropped.
						for (int k = 0; k < snappers.size(); ++k) {
							final PointEntity pointEntity = snappers.get(k);
							if (Math.abs(point3d.easting - pointEntity.x) + Math.abs(point3d.northing - pointEntity.y) < textElement.height * 5) {
								snapper = pointEntity;
								break;
							}
						}
						
						// A NUM_COOR name marks the result for sorting by number at the end;
						// QUOTE_COOR text only sets the code.
						if (null != snapper) {
							if (strLayerName.equals("NUM_COOR")) {
								snapper.name = textElement.label;
								bNeedSort = true;
							}
							else if (strLayerName.equals("QUOTE_COOR")) {
								snapper.blockName = textElement.label;
							}
						}
					}

					break;
				}
				
				case ENTITY_TYPE_CAD_MTEXT: {
					//点名、编码解析
					final MTextEntity cadMTextEntity = (MTextEntity)element;
					final TextElement textElement = (TextElement)cadMTextEntity.getElement(0);
					final Point3D point3d = (Point3D)cadMTextEntity.getElement(1);
					String strName = textElement.label;
					final double northing = point3d.easting;
					final double easting = point3d.northing;
					final double height = point3d.elevation;
					
					String strCode = "";
					// MText labels with backslash-P breaks are split into parts. The first part is
					// the name. The second part, or else the third, becomes the code unless it is
					// a number within 0.001 of the point height. Examples: "12\PTREE" gives name
					// 12 and code TREE; "12\P45.670\PTREE" at height 45.67 skips the height part
					// and also gives code TREE.
					if (strName.indexOf("\\P") >= 0) {
						// Backslashes are swapped for slashes because String.split takes a regular
						// expression, where a backslash starts an escape.
						strName = strName.replace('\\', '/');
						String[] strSplit = strName.split("/P");
						if (null != strSplit && strSplit.length > 0) {
							strName = strSplit[0];
						}
						
						boolean bHeightText = false;
						if (null != strSplit && strSplit.length > 1) {
							try {
								bHeightText = Math.abs(height - Double.parseDouble(strSplit[1])) > 0.001;
							}
							catch (Exception e) {
								bHeightText = true;
							}
							
							if (bHeightText) {
								strCode = strSplit[1];
							}
						}
						
						if (!bHeightText && null != strSplit && strSplit.length > 2) {
							try {
								bHeightText = Math.abs(height - Double.parseDouble(strSplit[2])) > 0.001;
							}
							catch (Exception e) {
								bHeightText = true;
							}
							
							if (bHeightText) {
								strCode = strSplit[2];
							}
						}
					}
						
					// Each MText entity adds a new point without matching existing ones. An MText
					// without breaks keeps its whole label as the name and an empty code.
					PointEntity snapper = new PointEntity();
					snapper.name = strName;
					snapper.blockName = strCode;
					snapper.x = northing;
					snapper.y = easting;
					snapper.z = height;

					snappers.add(snapper);
					break;
				}
				
				default:
					break;
				}
			}
		}
		
		// Points whose name is empty are skipped. x, y and z become north, east and height, and
		// the geodetic pair is derived.
		for (int i = 0; i < snappers.size(); ++i) {
			final PointEntity pointEntity = snappers.get(i);
			if (pointEntity.name.isEmpty()) {
				continue;
			}
			
			final PointRecord3 point = new PointRecord3();
			final tagNEhCoord neh = new tagNEhCoord();

			point.name = pointEntity.name;
			point.code = pointEntity.blockName;
			neh.setNorth(pointEntity.x);
			neh.setEast(pointEntity.y);
			neh.setHeight(pointEntity.z);

			point.setPointType(PointType.POINT_TYPE_INPUT);
			point.setCoord(CoordSystemManager2.getInstance().nehToBlh(neh.getNorth(), neh.getEast(), neh.getHeight()));
			point.setNehCoord(neh);
			point.setCoordType(CoordType.TYPE_COORD_NEH);
			pointRecords.add(point);
		}

		// Sorting runs only when NUM_COOR text supplied a name, and it orders the whole list by
		// the integer value of each name, so "10" comes after "9" rather than before it as in text
		// order.
		if (bNeedSort) {
			//进行排序
			Collections.sort(pointRecords, new Comparator<PointRecord3>() {
				@Override
				public int compare(PointRecord3 p1, PointRecord3 p2) {
					final int i1 = NumberParser.parseInt(p1.name);
					final int i2 = NumberParser.parseInt(p2.name);
					
					return i1 > i2 ? 1 : (i1 < i2 ? -1 : 0);
				}
			});
		}
		
		return (pointRecords.size() > 0);
	}

	// 解析JSON文件
	private boolean parseJsonFile(String fileName) {
		// Reads the whole file, then treats each non-empty line as one JSON object, and only
		// objects of type MultiPolygon add points. An error in a line is swallowed and the rest of
		// that line is dropped, but points it already added stay. Names come from
		// TextUtil.nextSerialName, fed with the stakeout manager's last point name and 1 plus the
		// current list size.
		final ByteQueue byteQueue = new TextFileAccess(fileName).readContent(0);
		if (null == byteQueue) {
			return false;
		}

		StringSplitter pointStrings2 = new StringSplitter();
		
		for (String strLineString = byteQueue.readLine(); !(strLineString == null); strLineString = byteQueue.readLine()) {
			if (strLineString.isEmpty()) {
				continue;
			}

			/* { “type” : “MultiPolygon” , “coordinates” : […] } */
			try {
				JSONObject json = new JSONObject(strLineString);
				
				final String strType = json.getString("type");
				final String strCoordinates = json.getString("coordinates").trim();
				if (strType.equals("MultiPolygon")) {
					ArrayList<String> pointString = new ArrayList<String>();

					//取出坐标数据[ ... ]
					String strPoint = "";
					int nCout = 0;
					// The coordinates text is walked one character at a time. Characters outside
					// brackets collect into a tuple; each ']' stores that tuple if it has at least
					// 3 characters, and every bracket resets it, which drops the commas between
					// tuples. When a ']' brings the depth to 2 or 1 with at least 3 tuples stored,
					// they are emitted and cleared. Example: [[[[1,2,0],[3,4,0],[5,6,0]]]] emits
					// three points at the ']' that closes the ring.
					for (int i = 0; i < strCoordinates.length(); ++i) {
						if (strCoordinates.charAt(i) == '[') {
							++nCout;
						}
						else if (strCoordinates.charAt(i) == ']') {
							--nCout;

							if (strPoint.length() >= 3) {
								pointString.add(strPoint);
							}

							if ((nCout == 1 || nCout == 2) && pointString.size() >= 3) {
								for (int j = 0; j < pointString.size(); ++j) {
									pointStrings2.split(pointString.get(j), ",");
									
									PointRecord3 pointRecord = new PointRecord3();
									tagNEhCoord neh = new tagNEhCoord();
									
									pointRecord.name = TextUtil.nextSerialName(StakeoutPointManager.getInstance().getLastPointNameOf(), 1 + this.pointRecords.size());
									// Each tuple is x,y,z, read as east, north, height.
									neh.setEast(pointStrings2.getDouble(0));
									neh.setNorth(pointStrings2.getDouble(1));
									neh.setHeight(pointStrings2.getDouble(2));
									
									pointRecord.setPointType(PointType.POINT_TYPE_INPUT);
									pointRecord.setCoord(CoordSystemManager2.getInstance().nehToBlh(neh.getNorth(), neh.getEast(), neh.getHeight()));
									pointRecord.setNehCoord(neh);
									pointRecord.setCoordType(CoordType.TYPE_COORD_NEH);

									
									this.pointRecords.add(pointRecord);
								}
								pointString.clear();
							}
						}
						else {
							strPoint += strCoordinates.charAt(i);
							continue;
						}
						
						strPoint = "";
					}
				}
			}
			catch (Exception e) {
			}
		}

		return this.pointRecords.size() > 0;
	}

	// 解析RW5文件
	private boolean parseRw5File(String fileName) {
		// Reads an RW5 text file and keeps only lines that start with "GPS,". Meters and the
		// FORMAT_ANGLE_DECIMAL_DU angle format are fixed here, whatever the configured formats
		// are. Encoding detection and chunked reading work as in parseCotFile.
		final TextFileAccess textFileAccess = new TextFileAccess(fileName);
		if (!(textFileAccess.fileExists() && textFileAccess.openForRead())) {
			return false;
		}

		final byte[] bContent = new byte[4096];
		final ByteQueue byteContent = new ByteQueue();
		
		int nLengthOfRead = textFileAccess.readChunk(bContent);
		if (nLengthOfRead > 0) {
		
			byteContent.append(bContent, nLengthOfRead);
		}
		if (nLengthOfRead < 10) {
			textFileAccess.closeStreams();
			return false;
		}
		
		String strEncoding = SystemConfig.getInstance().getEffectiveTextEncoding();
		
		// ff fe /fe ff
		if ((((byteContent.peek(0) & 0xff) == 0xff) && ((byteContent.peek(1) & 0xff) == 0xfe))
				|| (((byteContent.peek(0) & 0xff) == 0xfe) && ((byteContent.peek(1) & 0xff) == 0xff))) {
			strEncoding = "UNICODE";
		}
		// ef bb bf
		else if ((byteContent.peek(0) & 0xff) == 0xef && (byteContent.peek(1) & 0xff) == 0xbb) {
			strEncoding = "UTF-8";
		}
		
		final UnitType formatHeight = UnitType.UNIT_TYPE_METER;
		final AngleFormat formatAngle = AngleFormat.FORMAT_ANGLE_DECIMAL_DU;

		final StringSplitter stringSplitter = new  StringSplitter();
	
		for (int iReaded = byteContent.readLine(bContent); iReaded >= 0; iReaded = byteContent.readLine(bContent)) {
			
			String strLineString = "";

			try {
				strLineString = new String(Arrays.copyOf(bContent, iReaded), strEncoding);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				continue;
			}
			
			//GPS,PN点名,LA纬度,LN经度,EL高程,
			if (strLineString.indexOf("GPS,") == 0) {
				
				// Fields after GPS are recognized by a two-character prefix: PN name, LA latitude,
				// LN longitude, EL height, and -- code (only when non-empty). Example:
				// "GPS,PN12,LA30.5,LN114.2,EL20.1,--TREE" gives name 12 and code TREE. Unknown
				// prefixes are ignored, and field order doesn't matter.
				final int nSplitCnt = stringSplitter.split(strLineString, ",");
				
				final PointRecord3 point = new PointRecord3();
				//仅解析大地坐标
				final tagBLHCoord blh = new tagBLHCoord();

				for (int i = 1; i < nSplitCnt; ++i) {
					final String strRecord = stringSplitter.getString(i);

					if (strRecord.indexOf("PN") == 0) {
						point.name = strRecord.substring(2);
					}
					else if (strRecord.indexOf("LA") == 0) {
						blh.setLatitude(formatAngle.parseAngle(strRecord.substring(2)));
					}
					else if (strRecord.indexOf("LN") == 0) {
						blh.setLongitude(formatAngle.parseAngle(strRecord.substring(2)));
					}
					else if (strRecord.indexOf("EL") == 0) {
						blh.setHeight(formatHeight.toMeters(NumberParser.parseDouble(strRecord.substring(2))));
					}
					else if (strRecord.indexOf("--") == 0 && (strRecord.length() > 2)) {
						point.code = strRecord.substring(2);
					}
				}
				
				point.setPointType(PointType.POINT_TYPE_INPUT);
				
				// The point is kept only when latitude and longitude both exceed 1e-8 in
				// magnitude, so a GPS line missing LA or LN adds nothing.
				if (Math.abs(blh.getLatitude()) > 0.00000001 
						&& Math.abs(blh.getLongitude()) > 0.00000001) {
					point.setNehCoord(CoordSystemManager2.getInstance().blhToNeh(blh.getLatitude(), blh.getLongitude(), blh.getHeight()));
					point.setCoord(blh);
					point.setCoordType(isModified() ? CoordType.TYPE_COORD_NEH : CoordType.TYPE_COORD_BLH);

					pointRecords.add(point);
				}
			}

			// The refill comes after decoding for the same reason as in parseCotFile; here it also
			// runs after lines of zero length.
			if (byteContent.size() < 1024) {
				nLengthOfRead = textFileAccess.readChunk(bContent);
				if (nLengthOfRead > 0) {
					byteContent.append(bContent, nLengthOfRead);
				}
			}
		}
		
		textFileAccess.closeStreams();
		
		return pointRecords.size() > 0;
	}

	/**
	 * Result list shared by all parsers. importFile clears it first, parsers only append, and
	 * getPointRecords hands out this same list rather than a copy.
	 */
	protected ArrayList<PointRecord3>	pointRecords		= new ArrayList<PointRecord3>();
	/**
	 * Applied to every point handed out by getPointRecords.
	 */
	private PointType				pointType	= PointType.POINT_TYPE_INPUT;

	/**
	 * Unlike getInstance, this constructor does not load definitions.
	 */
	public PointFileFormat() {

	}

	/**
	 * Takes effect the next time getPointRecords runs, which stamps this type on every record it
	 * returns.
	 */
	public void setPointType(PointType eType) {
		pointType = eType;
	}

	/**
	 * True for the built-in geodetic text format and for custom formats (codes at or above the
	 * CUSTOM code) whose fields include latitude or longitude. One of the two is enough here,
	 * while importDelimited takes its geodetic path only when both are listed.
	 */
	@Override
	public boolean supportsOptionC(int type) {
		
		final FormatType fileTypeEnum = FormatType.fromCode(type);
		switch (fileTypeEnum) {
		case FormatType_SURVEY_BLH:
			return true;

		default: {
			if (type >= FormatType.FormatType_CUSTOM.getCode()) {
				// CUSTOM
				final FormatConfig formatConfig = findItem(type);
				final ArrayList<FormatField> formatFields = formatConfig.parseFields();
				
				return formatFields.contains(FormatField.FORMAT_FIELD_LATITUDE) 
						|| formatFields.contains(FormatField.FORMAT_FIELD_LONGITUDE);
			}

			return false;
		}
		}
	}

	/**
	 * False for the listed file formats with their own parsers or no field layout; true for every
	 * other code, custom ones included.
	 */
	@Override
	public boolean supportsOptionD(int type) {
		
		final FormatType fileTypeEnum = FormatType.fromCode(type);
		switch (fileTypeEnum) {
		case FormatType_COT:
		case FormatType_KMZ:
		case FormatType_KML:
		case FormatType_FG_RAW:
		case FormatType_SHP:
		case FormatType_SDR:
		case FormatType_CRD:
		case FormatType_SURVCE_RW5:
			return false;

		default: {
			return true;
		}
		}
	}

	/**
	 * Clears both result lists, its own records and the inherited points, before dispatching, so
	 * every call starts empty. Formats not handled here go to PointFileFormat2.importFile.
	 */
	@Override
	public boolean importFile(int type, String strFileName) {
		pointRecords.clear();
		points.clear();
		
		boolean bResult = false;
		final FormatType fileTypeEnum = FormatType.fromCode(type);
		switch (fileTypeEnum) {			
		case FormatType_KML:
			bResult =  loadKml(strFileName);
			break;
			
		case FormatType_KMZ:
			bResult =  loadKmz(strFileName);
			break;
			
		case FormatType_SHP:
			bResult =  loadShapefile(strFileName);
			break;

		case FormatType_SURVCE_RW5:
			bResult =  parseRw5File(strFileName);
			break;
			
		case FormatType_COT:
			//坐标格式：DMS
			setDefaultCoordSystem(AngleFormat.FORMAT_ANGLE_DU_FENMIAO);
			//高程格式：m
			setHeightDatum(UnitType.UNIT_TYPE_METER);

			// The angle format and height unit set above for COT are not restored afterwards, so
			// they stay in effect for later imports that read them.
			bResult =  parseCotFile(strFileName);
			break;
			
		case FormatType_CAD:
			bResult =  parseCadFile(strFileName);
			break;
			
		case FormatType_JSON:
			bResult =  parseJsonFile(strFileName);
			break;
			
		default:
			bResult =  super.importFile(type, strFileName);
			break;
		}

		return bResult;
	}
	
	/**
	 * 获取输入文件字段列表
	 * @return 列表
	 */
	@Override
	public ArrayList<FormatField> getFields() {
		// Appends the three geodetic fields to the inherited field list, so custom layouts can
		// also choose latitude, longitude and altitude.
		final ArrayList<FormatField> listFormatFields = super.getFields();
		
		listFormatFields.add(FormatField.FORMAT_FIELD_LATITUDE);
		listFormatFields.add(FormatField.FORMAT_FIELD_LONGITUDE);
		listFormatFields.add(FormatField.FORMAT_FIELD_ALTITUDE);

		return listFormatFields;
	}
	
	/**
	 * Reads delimited text for layouts that list both latitude and longitude; other layouts go to
	 * the inherited reader. Columns map to fields by position, and a row shorter than the layout
	 * fills only the leading fields. Reading, encoding detection and refills work as in
	 * parseCotFile.
	 */
	@Override
	protected boolean importDelimited(String filename, FormatConfig formatConfig) {
		
		final ArrayList<FormatField> formatFields = formatConfig.parseFields();
		boolean bContantBlh = (formatFields.contains(FormatField.FORMAT_FIELD_LATITUDE) && formatFields.contains(FormatField.FORMAT_FIELD_LONGITUDE));
		if (!bContantBlh) {
			return super.importDelimited(filename, formatConfig);
		}

		// True when the layout also lists north and east. It is then used to skip rows whose north
		// or east column isn't numeric, such as a header row.
		boolean bContantNeh = (formatFields.contains(FormatField.FORMAT_FIELD_NORTH) && formatFields.contains(FormatField.FORMAT_FIELD_EAST));

		final TextFileAccess textFileAccess = new TextFileAccess(filename);
		if (!(textFileAccess.fileExists() && textFileAccess.openForRead())) {
			return false;
		}

		final byte[] bContent = new byte[4096];
		final ByteQueue byteContent = new ByteQueue();
		
		int nLengthOfRead = textFileAccess.readChunk(bContent);
		if (nLengthOfRead > 0) {
		
			byteContent.append(bContent, nLengthOfRead);
		}
		if (nLengthOfRead < 10) {
			textFileAccess.closeStreams();
			return false;
		}
		
		String strEncoding = SystemConfig.getInstance().getEffectiveTextEncoding();
		
		// ff fe /fe ff
		if (((byteContent.peek(0) & 0xff) == 0xff) && ((byteContent.peek(1) & 0xff) == 0xfe)
				|| ((byteContent.peek(0) & 0xff) == 0xfe && (byteContent.peek(1) & 0xff) == 0xff)) {
			strEncoding = "UNICODE";
		}
		// ef bb bf
		else if ((byteContent.peek(0) & 0xff) == 0xef && (byteContent.peek(1) & 0xff) == 0xbb) {
			strEncoding = "UTF-8";
		}

		final UnitType formatHeight = getHeightDatum();
		final AngleFormat formatAngle = getCoordSystem();

		final StringSplitter stringSplitter = new  StringSplitter();
	
		for (int iReaded = byteContent.readLine(bContent); iReaded >= 0; iReaded = byteContent.readLine(bContent)) {
			
			String strLineString = "";
			if (iReaded <= 0) {
				if (byteContent.size() < 1024) {
					nLengthOfRead = textFileAccess.readChunk(bContent);
					if (nLengthOfRead > 0) {
						byteContent.append(bContent, nLengthOfRead);
					}
				}
				continue;
			}
			
			try {
				strLineString = new String(Arrays.copyOf(bContent, iReaded), strEncoding);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				continue;
			}
			
			if (byteContent.size() < 1024) {
				nLengthOfRead = textFileAccess.readChunk(bContent);
				if (nLengthOfRead > 0) {
					byteContent.append(bContent, nLengthOfRead);
				}
			}
			
			// A pipe separator is passed in escaped form. The full-width comma is normalized only
			// when the separator is a comma.
			String strSplitter = formatConfig.separator.getSymbol();
			if (strSplitter.equals("|")) {
				strSplitter = "\\|";
			}
			
			if (strSplitter.equals(",") && strLineString.contains("，")) {
				strLineString = strLineString.replace("，", ",");
			}

			int nSplitCnt = stringSplitter.split(strLineString, strSplitter);
			if (bContantNeh) {
				if (!isNumeric(stringSplitter.getString(formatFields.indexOf(FormatField.FORMAT_FIELD_NORTH)))
					|| !isNumeric(stringSplitter.getString(formatFields.indexOf(FormatField.FORMAT_FIELD_EAST)))) {
					continue;
				}
			}

			final PointRecord3 point = new PointRecord3();
			tagBLHCoord blh = new tagBLHCoord();
			tagNEhCoord neh = new tagNEhCoord();

			for (int i = 0; i < nSplitCnt && i < formatFields.size(); ++i) {
				switch (formatFields.get(i)) {
				case FORMAT_FIELD_NAME:
					point.name = stringSplitter.getString(i);
					break;

				case FORMAT_FIELD_NORTH:
					// The bContantNeh and bContantBlh flags are set when a column of that kind is
					// seen and are never reset, so they hold for all later rows.
					bContantNeh = true;
					neh.setNorth(formatHeight.toMeters(stringSplitter.getDouble(i)));
					break;

				case FORMAT_FIELD_EAST:
					bContantNeh = true;
					neh.setEast(formatHeight.toMeters(stringSplitter.getDouble(i)));
					break;

				case FORMAT_FIELD_ELEVATION:
					neh.setHeight(formatHeight.toMeters(stringSplitter.getDouble(i)));
					break;

				case FORMAT_FIELD_LATITUDE:
					bContantBlh = true;
					blh.setLatitude(formatAngle.parseAngle(stringSplitter.getString(i)));
					break;

				case FORMAT_FIELD_LONGITUDE:
					bContantBlh = true;
					blh.setLongitude(formatAngle.parseAngle(stringSplitter.getString(i)));
					break;

				case FORMAT_FIELD_ALTITUDE:
					blh.setHeight(formatHeight.toMeters(stringSplitter.getDouble(i)));
					break;
					
				case FORMAT_FIELD_CODE:
					point.code = stringSplitter.getString(i);
					break;

				default:
					break;
				}
			}

			point.setPointType(PointType.POINT_TYPE_INPUT);
			// Plane coordinates win when present and not all zero (|N|+|E|+|H| above 0.0001), and
			// the parsed latitude and longitude are then replaced by the converted value.
			// Otherwise the geodetic set is used if its sum exceeds 1e-10. Example: a row with N,
			// E and H all 0 but latitude 30.5 is stored from latitude and longitude. A row
			// matching neither is dropped.
			if (bContantNeh && Math.abs(neh.getNorth()) + Math.abs(neh.getEast()) + Math.abs(neh.getHeight()) > 0.0001) {
				point.setCoord(CoordSystemManager2.getInstance().nehToBlh(neh.getNorth(), neh.getEast(), neh.getHeight()));
				point.setNehCoord(neh);
				point.setCoordType(CoordType.TYPE_COORD_NEH);
				this.pointRecords.add(point);
			}
			else if(bContantBlh && Math.abs(blh.getLatitude()) + Math.abs(blh.getLongitude()) + Math.abs(blh.getHeight()) > 1.0e-10) {
				// Geodetic rows are stored as BLH type unless isModified() is set, as in the KML
				// and RW5 parsers.
				point.setNehCoord(CoordSystemManager2.getInstance().blhToNeh(blh.getLatitude(), blh.getLongitude(), blh.getHeight()));
				point.setCoord(blh);
				point.setCoordType(isModified() ? CoordType.TYPE_COORD_NEH : CoordType.TYPE_COORD_BLH);
				this.pointRecords.add(point);
			}
		}
		
		textFileAccess.closeStreams();
		
		return pointRecords.size() > 0;
	}

	/**
	 * Spreadsheet counterpart of importDelimited for layouts with both latitude and longitude. It
	 * reads only the first sheet, maps each column by its position in the layout, and applies the
	 * same row filter and coordinate priority.
	 */
	@Override
	protected boolean importSpreadsheet(String filename, FormatConfig formatConfig) {
		
		final ArrayList<FormatField> formatFields = formatConfig.parseFields();
		boolean bContantBlh = (formatFields.contains(FormatField.FORMAT_FIELD_LATITUDE) && formatFields.contains(FormatField.FORMAT_FIELD_LONGITUDE));
		if (!bContantBlh) {
			return super.importSpreadsheet(filename, formatConfig);
		}

		boolean bContantNeh = (formatFields.contains(FormatField.FORMAT_FIELD_NORTH) && formatFields.contains(FormatField.FORMAT_FIELD_EAST));

		// When POI can't open the file, that reader is closed before JXL is tried. If JXL also
		// fails, the method returns false with nothing read.
		SheetReader sheetReader = new PoiSheetReader();
		if (!sheetReader.open(filename)) {
			sheetReader.close();
			sheetReader = new JxlSheetReader();
			if (!sheetReader.open(filename)) {
				return false;
			}
		}

		final UnitType formatHeight = getHeightDatum();
		final AngleFormat formatAngle = getCoordSystem();
		if (sheetReader.getSheetCount() > 0) {
			sheetReader.selectSheet(0);
			
			// Rows start at 0, so a header row goes through the same checks as data.
			for (int i = 0; i < sheetReader.getRowCount(); ++i) {
				String strNorth = sheetReader.getCellText(i, formatFields.indexOf(FormatField.FORMAT_FIELD_NORTH));
				String strEast = sheetReader.getCellText(i, formatFields.indexOf(FormatField.FORMAT_FIELD_EAST));
				
				if (bContantNeh && (!isNumeric(strNorth) || !isNumeric(strEast))) {
					continue;
				}

				final PointRecord3 point = new PointRecord3();
				tagBLHCoord blh = new tagBLHCoord();
				tagNEhCoord neh = new tagNEhCoord();

				for (int j = 0; j < formatFields.size(); ++j) {
					switch (formatFields.get(j)) {
					case FORMAT_FIELD_NAME:
						point.name = sheetReader.getCellText(i, j);
						break;

					case FORMAT_FIELD_NORTH:
						bContantNeh = true;
						neh.setNorth(formatHeight.toMeters(NumberParser.parseDouble(sheetReader.getCellText(i, j))));
						break;

					case FORMAT_FIELD_EAST:
						bContantNeh = true;
						neh.setEast(formatHeight.toMeters(NumberParser.parseDouble(sheetReader.getCellText(i, j))));
						break;

					case FORMAT_FIELD_ELEVATION:
						neh.setHeight(formatHeight.toMeters(NumberParser.parseDouble(sheetReader.getCellText(i, j))));
						break;

					case FORMAT_FIELD_LATITUDE:
						bContantBlh = true;
						blh.setLatitude(formatAngle.parseAngle(sheetReader.getCellText(i, j)));
						break;

					case FORMAT_FIELD_LONGITUDE:
						bContantBlh = true;
						blh.setLongitude(formatAngle.parseAngle(sheetReader.getCellText(i, j)));
						break;

					case FORMAT_FIELD_ALTITUDE:
						blh.setHeight(formatHeight.toMeters(NumberParser.parseDouble(sheetReader.getCellText(i, j))));
						break;
						
					case FORMAT_FIELD_CODE:
						point.code = sheetReader.getCellText(i, j);
						break;

					default:
						break;
					}
				}

				point.setPointType(PointType.POINT_TYPE_INPUT);
				if (bContantNeh && Math.abs(neh.getNorth()) + Math.abs(neh.getEast()) + Math.abs(neh.getHeight()) > 0.0001) {
					point.setCoord(CoordSystemManager2.getInstance().nehToBlh(neh.getNorth(), neh.getEast(), neh.getHeight()));
					point.setNehCoord(neh);
					point.setCoordType(CoordType.TYPE_COORD_NEH);
					pointRecords.add(point);
				}
				else if (bContantBlh && Math.abs(blh.getLatitude()) + Math.abs(blh.getLongitude()) + Math.abs(blh.getHeight()) > 1.0e-10) {
					point.setNehCoord(CoordSystemManager2.getInstance().blhToNeh(blh.getLatitude(), blh.getLongitude(), blh.getHeight()));
					point.setCoord(blh);
					point.setCoordType(isModified() ? CoordType.TYPE_COORD_NEH : CoordType.TYPE_COORD_BLH);
					pointRecords.add(point);
				}
			}
		}

		sheetReader.close();

		return pointRecords.size() > 0;
	}
	
	/**
	 * Fixed tags that mark this class as the point-import function in the survey data import
	 * category.
	 */
	@Override
	public FunctionType getFunctionType() {
		return FunctionType.TYPE_FUNCTION_FORMAT_POINT_IMPORT;
	}

	@Override
	public FormatCategory getFormatType() {
		return FormatCategory.FORMAT_TYPE_SURVEY_DATA_IMPORT;
	}

	/**
	 * Rebuilds the list of built-in formats from scratch on each call, in the order of the add
	 * calls. WSP is present only for the APP_ID_SURVEY_ART_GEO configuration, and JSON only when
	 * the configuration supports it. One formatFields list is reused and cleared before each new
	 * field layout. Formats read by dedicated parsers get empty field ids and the TYPE_NULL
	 * separator.
	 */
	@Override
	public void initItems() {
		
		this.fixedItems.clear();
		
		ArrayList<FormatField> formatFields = new ArrayList<FormatField>();

		//CASS格式（*.DAT）：点名,编码,Y,X,H,.
		formatFields.add(FormatField.FORMAT_FIELD_NAME);
		formatFields.add(FormatField.FORMAT_FIELD_CODE);
		formatFields.add(FormatField.FORMAT_FIELD_EAST);
		formatFields.add(FormatField.FORMAT_FIELD_NORTH);
		formatFields.add(FormatField.FORMAT_FIELD_ELEVATION);

		FormatConfig formatConfig = new FormatConfig();
		formatConfig.formatId = FormatType.FormatType_CASS.getCode();
		formatConfig.hasHeader = true;
		formatConfig.title = AppHelper.getStringById(R.string.label_format_export_name_cass);
		formatConfig.fieldIds = FormatConfig.joinFieldIds(formatFields);
		formatConfig.separator = FormatSeparator.TYPE_0;
		formatConfig.fileType = FileType.TYPE_DAT;

		this.fixedItems.add(formatConfig);

		if(AppHelper.getConfig() == AppId.APP_ID_SURVEY_ART_GEO) {
			formatFields.clear();
			formatFields.add(FormatField.FORMAT_FIELD_NAME);
			formatFields.add(FormatField.FORMAT_FIELD_NORTH);
			formatFields.add(FormatField.FORMAT_FIELD_EAST);
			formatFields.add(FormatField.FORMAT_FIELD_ELEVATION);
			formatFields.add(FormatField.FORMAT_FIELD_CODE);

			formatConfig = new FormatConfig();
			formatConfig.formatId = FormatType.FormatType_WSP.getCode();
			formatConfig.hasHeader = true;
			formatConfig.title = "wsp";
			formatConfig.fieldIds = FormatConfig.joinFieldIds(formatFields);
			formatConfig.separator = FormatSeparator.TYPE_2;
			formatConfig.fileType = FileType.TYPE_TXT;

			this.fixedItems.add(formatConfig);
		}
		
		//南方RTK（*.xyh）: Name,Northing,Easting,h,M,
		formatFields.clear();
		formatFields.add(FormatField.FORMAT_FIELD_NAME);
		formatFields.add(FormatField.FORMAT_FIELD_NORTH);
		formatFields.add(FormatField.FORMAT_FIELD_EAST);
		formatFields.add(FormatField.FORMAT_FIELD_ELEVATION);
		formatFields.add(FormatField.FORMAT_FIELD_CODE);

		formatConfig = new FormatConfig();
		formatConfig.formatId = FormatType.FormatType_SURVEY_NEH.getCode();
		formatConfig.hasHeader = true;
		formatConfig.title = AppHelper.getStringById(R.string.label_format_export_name_xyh);
		formatConfig.fieldIds = FormatConfig.joinFieldIds(formatFields);
		formatConfig.separator = FormatSeparator.TYPE_0;
		formatConfig.fileType = FileType.TYPE_DAT_TXT_CSV;

		this.fixedItems.add(formatConfig);
		
		//WGS84（大地坐标）
		formatFields.clear();
		formatFields.add(FormatField.FORMAT_FIELD_NAME);
		formatFields.add(FormatField.FORMAT_FIELD_LATITUDE);
		formatFields.add(FormatField.FORMAT_FIELD_LONGITUDE);
		formatFields.add(FormatField.FORMAT_FIELD_ALTITUDE);
		formatFields.add(FormatField.FORMAT_FIELD_CODE);

		formatConfig = new FormatConfig();
		formatConfig.formatId = FormatType.FormatType_SURVEY_BLH.getCode();
		formatConfig.hasHeader = true;
		formatConfig.title = AppHelper.getStringById(R.string.label_format_export_name_blh);
		formatConfig.fieldIds = FormatConfig.joinFieldIds(formatFields);
		formatConfig.separator = FormatSeparator.TYPE_0;
		formatConfig.fileType = FileType.TYPE_DAT_TXT_CSV;

		this.fixedItems.add(formatConfig);

		// DXF 格式
		formatConfig = new FormatConfig();
		formatConfig.formatId = FormatType.FormatType_CAD.getCode();
		formatConfig.title = AppHelper.getStringById(R.string.label_format_name_cad);
		formatConfig.fieldIds = "";
		formatConfig.separator = FormatSeparator.TYPE_NULL;
		formatConfig.fileType = FileType.TYPE_DXF;

		this.fixedItems.add(formatConfig);
		
		// SHP 格式
		formatConfig = new FormatConfig();
		formatConfig.formatId = FormatType.FormatType_SHP.getCode();
		formatConfig.title = AppHelper.getStringById(R.string.label_format_name_shp);
		formatConfig.fieldIds = "";
		formatConfig.separator = FormatSeparator.TYPE_NULL;
		formatConfig.fileType = FileType.TYPE_SHP;

		this.fixedItems.add(formatConfig);
		
		// SURVCE_RW5 格式
		formatConfig = new FormatConfig();
		formatConfig.formatId = FormatType.FormatType_SURVCE_RW5.getCode();
		formatConfig.title = AppHelper.getStringById(R.string.label_format_export_name_survce_rw5);
		formatConfig.fieldIds = "";
		formatConfig.separator = FormatSeparator.TYPE_NULL;
		formatConfig.fileType = FileType.TYPE_RW5;

		this.fixedItems.add(formatConfig);

		
		// FG_RAW 格式
		formatConfig = new FormatConfig();
		formatConfig.formatId = FormatType.FormatType_FG_RAW.getCode();
		formatConfig.title = AppHelper.getStringById(R.string.label_format_export_name_fg_raw);
		formatConfig.fieldIds = "";
		formatConfig.separator = FormatSeparator.TYPE_NULL;
		formatConfig.fileType = FileType.TYPE_RAW;

		this.fixedItems.add(formatConfig);

		
		//GOOGLE KML 格式
		formatConfig = new FormatConfig();
		formatConfig.formatId = FormatType.FormatType_KML.getCode();
		formatConfig.title = AppHelper.getStringById(R.string.label_format_export_name_kml);
		formatConfig.fieldIds = "";
		formatConfig.separator = FormatSeparator.TYPE_NULL;
		formatConfig.fileType = FileType.TYPE_KML;

		this.fixedItems.add(formatConfig);
		
		//GOOGLE KMZ 格式
		formatConfig = new FormatConfig();
		formatConfig.formatId = FormatType.FormatType_KMZ.getCode();
		// KMZ shows the same title string as KML.
		formatConfig.title = AppHelper.getStringById(R.string.label_format_export_name_kml);
		formatConfig.fieldIds = "";
		formatConfig.separator = FormatSeparator.TYPE_NULL;
		formatConfig.fileType = FileType.TYPE_KMZ;

		this.fixedItems.add(formatConfig);
		
		//CASS格式（*.NCN）
		formatFields.clear();
		formatFields.add(FormatField.FORMAT_FIELD_NAME);
		formatFields.add(FormatField.FORMAT_FIELD_EAST);
		formatFields.add(FormatField.FORMAT_FIELD_NORTH);
		formatFields.add(FormatField.FORMAT_FIELD_ELEVATION);
		formatFields.add(FormatField.FORMAT_FIELD_CODE);

		formatConfig = new FormatConfig();
		formatConfig.formatId = FormatType.FormatType_CASS_NCN.getCode();
		formatConfig.title = AppHelper.getStringById(R.string.label_format_export_name_cass_ncn);
		formatConfig.fieldIds = FormatConfig.joinFieldIds(formatFields);
		formatConfig.separator = FormatSeparator.TYPE_2;
		formatConfig.fileType = FileType.TYPE_NCN;

		this.fixedItems.add(formatConfig);
		
		// PXY reuses the field list that still holds the NCN layout: name, east, north, elevation,
		// code.
		formatConfig = new FormatConfig();
		formatConfig.formatId = FormatType.FormatType_PXY.getCode();
		formatConfig.title = AppHelper.getStringById(R.string.label_format_export_name_pxy);
		formatConfig.fieldIds = FormatConfig.joinFieldIds(formatFields);
		formatConfig.separator = FormatSeparator.TYPE_2;
		formatConfig.fileType = FileType.TYPE_PXY;

		this.fixedItems.add(formatConfig);
		
		formatConfig = new FormatConfig();
		formatConfig.formatId = FormatType.FormatType_CRD.getCode();
		formatConfig.title = AppHelper.getStringById(R.string.label_format_export_name_crd);
		formatConfig.fieldIds = "";
		formatConfig.separator = FormatSeparator.TYPE_NULL;
		formatConfig.fileType = FileType.TYPE_CRD;

		this.fixedItems.add(formatConfig);
		
		formatConfig = new FormatConfig();
		formatConfig.formatId = FormatType.FormatType_GERMANY_BW.getCode();
		formatConfig.title = AppHelper.getStringById(R.string.label_format_export_name_germany_bw);
		formatConfig.fieldIds = "";
		formatConfig.separator = FormatSeparator.TYPE_NULL;
		formatConfig.fileType = FileType.TYPE_TXT;

		this.fixedItems.add(formatConfig);

		if (AppHelper.getConfig().supportsJsonFormat()) {
			// JSON 格式
			formatConfig = new FormatConfig();
			formatConfig.formatId = FormatType.FormatType_JSON.getCode();
			formatConfig.title = AppHelper.getStringById(R.string.label_format_name_json);
			formatConfig.fieldIds = "";
			formatConfig.separator = FormatSeparator.TYPE_NULL;
			formatConfig.fileType = FileType.TYPE_JSON;

			this.fixedItems.add(formatConfig);
		}
	}
	
	/**
	 * Clears only this class's records and leaves the inherited points list as is, so
	 * getPointRecords can rebuild records from it.
	 */
	public void clearPoints() {
		this.pointRecords.clear();
	}

	/**
	 * True while points read from an import file wait to be previewed and saved.
	 */
	public boolean hasPreviewPoints() {
		return this.pointRecords.size() > 0;
	}
	
	/**
	 * With no records yet, converts each inherited point into a plane record and caches it in the
	 * list, so later calls take the other branch. The mapping is x to north, y to east, z to
	 * height, blockName to code and groupPath to remark. With records present, it only overwrites
	 * their point type. The list returned is the live field.
	 */
	public ArrayList<PointRecord3> getPointRecords() {
		if (pointRecords.size() <= 0) {
			for (PointEntity point : getPoints()) {
				PointRecord3 p3 = new PointRecord3();

				p3.setPointType(this.pointType);
				p3.setCoordType(CoordType.TYPE_COORD_NEH);
				p3.name = point.name;
				p3.code = point.blockName;
				p3.remark = point.groupPath;

				tagNEhCoord neh = new tagNEhCoord();
				neh.setNorth(point.x);
				neh.setEast(point.y);
				neh.setHeight(point.z);
				
				p3.setNehCoord(neh);
				p3.setCoord(CoordSystemManager2.getInstance().nehToBlh(neh.getNorth(), neh.getEast(), neh.getHeight()));
				pointRecords.add(p3);
			}
		}
		else {
			for(PointRecord3 pointRecord : pointRecords) {
				pointRecord.setPointType(this.pointType);
			}
		}
		return pointRecords;
	}
	
	/**
	 * Parses comma-separated lines (full-width commas allowed): name, code, three coordinates,
	 * coordinate type text in field 5 and a date-time in field 6. Numbers are read as plain
	 * decimals, not through the angle or unit settings. The string is turned into bytes with the
	 * platform default charset before line splitting.
	 */
	public boolean parseSurveyText(String strPointTable, int nPointType) {
	
		byte[] bContent = strPointTable.getBytes();
		ByteQueue byteContent = new ByteQueue();
		byteContent.append(bContent, bContent.length);
		
		String strLineString = "";
		final StringSplitter stringSplitter = new  StringSplitter();
		
		for (strLineString = byteContent.readLine(); !(strLineString == null); strLineString = byteContent.readLine()) {
			if (strLineString.isEmpty()) {
				continue;
			}
			
			if (strLineString.contains("，")) {
				strLineString = strLineString.replace("，", ",");
			}
			
			//字段过少
			if (stringSplitter.split(strLineString, ",") < 4) {
				continue;
			}
			
			//坐标类型
			CoordType coordType = CoordType.fromText(stringSplitter.getString(5));
			PointRecord3 pointRecord = new PointRecord3();
			
			pointRecord.setPointType(PointType.POINT_TYPE_INPUT);
			pointRecord.extraType = nPointType;

			//大地坐标
			if (coordType == CoordType.TYPE_COORD_BLH) {
				pointRecord.setCoordType(CoordType.TYPE_COORD_BLH);

				//仅解析大地坐标
				tagBLHCoord blh = new tagBLHCoord();

				pointRecord.name = stringSplitter.getString(0);
				pointRecord.code = stringSplitter.getString(1);
				blh.setLatitude(stringSplitter.getDouble(2));
				blh.setLongitude(stringSplitter.getDouble(3));
				blh.setHeight(stringSplitter.getDouble(4));
				
				pointRecord.setCoord(blh);
				pointRecord.setNehCoord(CoordSystemManager2.getInstance().blhToNeh(blh.getLatitude(), blh.getLongitude(), blh.getHeight()));
			}
			//投影平面直角坐标
			else {
				pointRecord.setCoordType(CoordType.TYPE_COORD_NEH);

				final tagNEhCoord neh = new tagNEhCoord();

				pointRecord.name = stringSplitter.getString(0);
				pointRecord.code = stringSplitter.getString(1);
				neh.setNorth(stringSplitter.getDouble(2));
				neh.setEast(stringSplitter.getDouble(3));
				neh.setHeight(stringSplitter.getDouble(4));

				pointRecord.setNehCoord(neh);
				pointRecord.setCoord(CoordSystemManager2.getInstance().nehToBlh(neh.getNorth(), neh.getEast(), neh.getHeight()));
			}
			
			String strDate = stringSplitter.getString(6);
			// The date is parsed only when its first space sits at index 10, that is, a
			// ten-character date part, a space, then the time. Otherwise the record keeps its
			// default time.
			if (!strDate.isEmpty() && strDate.indexOf(' ') == 10) {
				pointRecord.plainRecord.dateTime.parse(strDate);
			}
			
			// Points go straight into the project database, not into pointRecords. The method returns
			// true even when no line is usable.
			ProjectDatabase.getInstance().insertPoint(pointRecord);
		}
		
		return true;
	}
	
	/**
	 * Like supportsOptionC, plus true for RW5, KMZ and KML. Custom formats again need only one of
	 * latitude or longitude.
	 */
	@Override
	public boolean supportsOptionZ(int type) {
		
		final FormatType fileTypeEnum = FormatType.fromCode(type);
		switch (fileTypeEnum) {
		case FormatType_SURVCE_RW5:
		case FormatType_KMZ:
		case FormatType_KML:
		case FormatType_SURVEY_BLH:
			return true;

		default: {
			if (type >= FormatType.FormatType_CUSTOM.getCode()) {
				// CUSTOM
				final FormatConfig formatConfig = findItem(type);
				final ArrayList<FormatField> formatFields = formatConfig.parseFields();
				
				return formatFields.contains(FormatField.FORMAT_FIELD_LATITUDE) 
						|| formatFields.contains(FormatField.FORMAT_FIELD_LONGITUDE);
			}

			return false;
		}
		}
	}

}
