package com.melvilor.project.format;

import com.melvilor.base.AppHelper;
import com.melvilor.base.NumberParser;
import com.melvilor.base.PointType;
import com.melvilor.base.TextFileAccess;
import com.melvilor.base.TextUtil;
import com.melvilor.coordconvert.DatumType;
import com.melvilor.coordconvert.HorizontalTransformType;
import com.melvilor.coordconvert.ProjectType;
import com.melvilor.coordconvert.VerticalTransformType;
import com.melvilor.coordconvert.tagBLHCoord;
import com.melvilor.coordconvert.tagCoordinateSystemParameter;
import com.melvilor.coordconvert.tagDatumTransformParameter;
import com.melvilor.coordconvert.tagEllipsoidParameter;
import com.melvilor.coordconvert.tagHorizontalTransformParameter;
import com.melvilor.coordconvert.tagNEhCoord;
import com.melvilor.coordconvert.tagProjectParameter;
import com.melvilor.coordconvert.tagVerticalBalancingParameter;
import com.melvilor.coordconvert.tagVerticalTransformParameter;
import com.melvilor.nmeaparse.tagGnssRefStationItem;
import com.melvilor.project.ProjectManager;
import com.melvilor.setting.coordsystem.CoordSystemLabels;
import com.melvilor.setting.coordsystem.CoordSystemManager2;
import com.melvilor.software.settings.BaseCorrectConfig;
import com.melvilor.survey.record.CoordSystemRecord;
import com.melvilor.survey.record.PointRecord3;
import app.event.SimpleEventPoster;
import java.util.ArrayList;
import java.util.Calendar;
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

/**
 * Writes the selected points and the current coordinate system as one XML document with a JOBFile
 * root element. The document has three sections in this order: FieldBook, Reductions, then
 * Environment.
 */
public class FormatFieldList extends DataFormat
{
	///< 导出取消标志
	private boolean cancelled = false;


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
				jobFile.setAttribute("jobName", ProjectManager.getInstance().getProjectName2());				
				jobFile.setAttribute("version", "6.27");
				jobFile.setAttribute("product", AppHelper.getAppName());
				jobFile.setAttribute("productVersion", AppHelper.getVersionName());
				// The stored time stamp has a space between date and time, and the space becomes
				// 'T'. This assumes the string has exactly that one space separator.
				jobFile.setAttribute("TimeStamp", ProjectManager.getInstance().getTimeStamp().replace(' ', 'T'));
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
							measuredHeight.setTextContent(TextUtil.formatDouble(surveyRecord.getAntennaHeight()));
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
								measuredHeight.setTextContent(TextUtil.formatDouble(surveyRecord.getAntennaHeight()));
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
							tagGnssRefStationItem refStation = surveyRecord.getRefStationItem();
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
							// getDateTime2(). Each is converted to a GPS week and seconds, with a
							// value built from the current calendar as the second argument. For
							// the end time that argument is lowered by 1000.
							NumberParser.toGpsWeekSecond(surveyRecord.getCorrectedDateTime(),
									NumberParser.fromCalendar(Calendar.getInstance()), iWeek1, dSecond1);
							NumberParser.toGpsWeekSecond(surveyRecord.getDateTime2(),
									NumberParser.fromCalendar(Calendar.getInstance()) - 1000, iWeek2, dSecond2);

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
						parallel1.setTextContent(TextUtil.formatFixed(projectParameter.getParallel1(), 10, true));
						projection.appendChild(parallel1);

						final Element parallel2 = doc.createElement("Parallel2");
						parallel2.setTextContent(TextUtil.formatFixed(projectParameter.getParallel2(), 10, true));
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
						parallel.setTextContent(TextUtil.formatFixed(projectParameter.getParallel1(), 10, true));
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

				final tagBLHCoord blhProjectLocation = BaseCorrectConfig.getInstance().projectLocation;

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

				final tagDatumTransformParameter datumTransformParameter = coordParameter.getDatumTransformParameter();
				
				final Element datum = doc.createElement("Datum");
				final Element type3 = doc.createElement("Type");
				// NULL maps to NoAdjustment with no parameters. MOLODENSKY maps to ThreeParameter,
				// which writes translations only. Every other datum type is written as
				// SevenParameter.
				if (datumTransformParameter.getDatumType() == DatumType.TYPE_DATUM_NULL) {
					type3.setTextContent("NoAdjustment");
				}
				else if(datumTransformParameter.getDatumType() == DatumType.TYPE_DATUM_MOLODENSKY) {
					type3.setTextContent("ThreeParameter");
				}
				else {
					type3.setTextContent("SevenParameter");					
				}
				datum.appendChild(type3);

				// The datum's EarthRadius and Flattening come from the same ellipsoid as the
				// projection above.
				if (datumTransformParameter.getDatumType() != DatumType.TYPE_DATUM_NULL) {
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
					TranslationX.setTextContent(TextUtil.formatFixed(datumTransformParameter.getTranslationX(), 6, true));
					datum.appendChild(TranslationX);

					final Element TranslationY = doc.createElement("TranslationY");
					TranslationY.setTextContent(TextUtil.formatFixed(datumTransformParameter.getTranslationY(), 6, true));
					datum.appendChild(TranslationY);
					
					final Element TranslationZ = doc.createElement("TranslationZ");
					TranslationZ.setTextContent(TextUtil.formatFixed(datumTransformParameter.getTranslationZ(), 6, true));
					datum.appendChild(TranslationZ);
					
					if (datumTransformParameter.getDatumType() != DatumType.TYPE_DATUM_MOLODENSKY) {
						final Element RotationX = doc.createElement("RotationX");
						// Rotations are multiplied by 3600, so a stored 0.001 is written as
						// 3.600000.
						RotationX.setTextContent(TextUtil.formatFixed(datumTransformParameter.getRotationX() * 3600.0, 6, true));
						datum.appendChild(RotationX);
						
						final Element RotationY = doc.createElement("RotationY");
						RotationY.setTextContent(TextUtil.formatFixed(datumTransformParameter.getRotationY() * 3600.0, 6, true));
						datum.appendChild(RotationY);
						
						final Element RotationZ = doc.createElement("RotationZ");
						RotationZ.setTextContent(TextUtil.formatFixed(datumTransformParameter.getRotationZ() * 3600.0, 6, true));
						datum.appendChild(RotationZ);
						
						final Element RotationXd = doc.createElement("RotationZ");
						RotationXd.setTextContent(TextUtil.formatFixed(datumTransformParameter.getRotationZ() * 3600.0, 6, true));
						datum.appendChild(RotationXd);
						
						final Element Scale = doc.createElement("Scale");
						// The stored scale is a difference from one, and the written value adds
						// one back. A stored 0.000002 becomes 1.000002000000.
						Scale.setTextContent(TextUtil.formatFixed(1 + datumTransformParameter.getScale(), 12, true));
						datum.appendChild(Scale);
					}
				}
				coordinateSystem.appendChild(datum);

				final tagHorizontalTransformParameter horizontalTransformParameter = coordParameter.getHorizontalTransformParameter();
				final Element horizontalAdjustment = doc.createElement("HorizontalAdjustment");
				final Element type4 = doc.createElement("Type");
				// Any horizontal transform type other than NULL is written as PlaneAdjustment with
				// the same six parameters.
				if (horizontalTransformParameter.getTransformType() == HorizontalTransformType.TYPE_HORIZONTAL_NULL) {
					type4.setTextContent("NoAdjustment");
				}
				else {
					type4.setTextContent("PlaneAdjustment");
				}
				horizontalAdjustment.appendChild(type4);
				
				if (horizontalTransformParameter.getTransformType() != HorizontalTransformType.TYPE_HORIZONTAL_NULL) {
					final Element OriginNorth = doc.createElement("OriginNorth");
					OriginNorth.setTextContent(TextUtil.formatFixed(horizontalTransformParameter.getOriginNorth(), 6, true));
					horizontalAdjustment.appendChild(OriginNorth);
					
					final Element OriginEast = doc.createElement("OriginEast");
					OriginEast.setTextContent(TextUtil.formatFixed(horizontalTransformParameter.getOriginEast(), 6, true));
					horizontalAdjustment.appendChild(OriginEast);

					final Element TranslationNorth = doc.createElement("TranslationNorth");
					TranslationNorth.setTextContent(TextUtil.formatFixed(horizontalTransformParameter.getTranslationNorth(), 6, true));
					horizontalAdjustment.appendChild(TranslationNorth);

					final Element TranslationEast = doc.createElement("TranslationEast");
					TranslationEast.setTextContent(TextUtil.formatFixed(horizontalTransformParameter.getTranslationEast(), 6, true));
					horizontalAdjustment.appendChild(TranslationEast);

					final Element Rotation = doc.createElement("Rotation");
					Rotation.setTextContent(TextUtil.formatFixed(horizontalTransformParameter.getRotation(), 12, true));
					horizontalAdjustment.appendChild(Rotation);

					final Element ScaleFactor = doc.createElement("ScaleFactor");
					ScaleFactor.setTextContent(TextUtil.formatFixed(horizontalTransformParameter.getScale(), 12, true));
					horizontalAdjustment.appendChild(ScaleFactor);
				}
				
				coordinateSystem.appendChild(horizontalAdjustment);

				final tagVerticalTransformParameter verticalTransformParameter = coordParameter.getVerticalTransformParameter();
				final Element verticalAdjustment = doc.createElement("VerticalAdjustment");
				
				final Element type5 = doc.createElement("Type");
				if (verticalTransformParameter.getTransformType() == VerticalTransformType.TYPE_VERTUCAL_NULL) {
					type5.setTextContent("NoAdjustment");
				}
				else if(verticalTransformParameter.getTransformType() == VerticalTransformType.TYPE_VERTUCAL_TGO) {
					type5.setTextContent("InclinedPlane");
				}
				else {
					type5.setTextContent(CoordSystemLabels.getVerticalTypeName(verticalTransformParameter.getTransformType()));										
				}
				verticalAdjustment.appendChild(type5);
				
				// Only TGO writes parameters. Any other non-NULL vertical type is written with its
				// label as the Type and no parameters.
				switch (verticalTransformParameter.getTransformType()) {
				case TYPE_VERTUCAL_NULL:
					break;

				case TYPE_VERTUCAL_TGO:
				{
					final tagVerticalBalancingParameter verticalBalancingParameter = verticalTransformParameter.getBalancingParameter();

					final Element OriginNorth = doc.createElement("OriginNorth");
					OriginNorth.setTextContent(TextUtil.formatFixed(verticalBalancingParameter.getOriginNorth(), 6, true));
					verticalAdjustment.appendChild(OriginNorth);
					
					final Element OriginEast = doc.createElement("OriginEast");
					OriginEast.setTextContent(TextUtil.formatFixed(verticalBalancingParameter.getOriginNorth(), 6, true));
					verticalAdjustment.appendChild(OriginEast);

					final Element SlopeNorthPerUnit = doc.createElement("SlopeNorthPerUnit");
					SlopeNorthPerUnit.setTextContent(TextUtil.formatFixed(verticalBalancingParameter.getSlopeNorth(), 10, true));
					verticalAdjustment.appendChild(SlopeNorthPerUnit);

					final Element SlopeEastPerUnit = doc.createElement("SlopeEastPerUnit");
					SlopeEastPerUnit.setTextContent(TextUtil.formatFixed(verticalBalancingParameter.getSlopeEast(), 10, true));
					verticalAdjustment.appendChild(SlopeEastPerUnit);

					final Element ConstantAdjustment = doc.createElement("ConstantAdjustment");
					ConstantAdjustment.setTextContent(TextUtil.formatFixed(verticalBalancingParameter.getConstant(), 6, true));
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

}
