/*
 * Manages the GIS layers for one work mode at a time. Each layer, a CodeTable in the inherited
 * entities list, is paired by index with a GeometryLayer in entries that holds its features.
 * Definitions sit in a per-mode dictionary table, features in one table per layer, and surveyed
 * points in a per-mode backup table that elements reference by point id. setWorkMode chooses the
 * mode and resets, loadLayers fills memory, and edits run from loadEditingLayer or startEditing
 * through addPoint to commitEdits and saveEntity. Alongside the database writes, records go to the
 * ProjectBackup journal, and shapefile import and XLSX, KML, KMZ and shapefile export use the same
 * tables.
 */
package app.gis.layer;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.Log;

import com.alpha.surpro.R;
import com.map.shapelib.CDbfReader;
import com.map.shapelib.CDbfWriter;
import com.melvilor.base.AngleFormat;
import com.melvilor.base.AppHelper;
import com.melvilor.base.NumberParser;
import com.melvilor.base.PointType;
import com.melvilor.base.StorageUtils;
import com.melvilor.base.TextUtil;
import com.melvilor.base.UnitType;
import com.melvilor.coordconvert.DatumType;
import com.melvilor.coordconvert.HorizontalTransformType;
import com.melvilor.coordconvert.tagBLHCoord;
import com.melvilor.coordconvert.tagCoordinateSystemParameter;
import com.melvilor.coordconvert.tagEllipsoidParameter;
import com.melvilor.coordconvert.tagNEhCoord;
import com.melvilor.device.location.LiveLocationCache;
import com.melvilor.device.location.SurveyPointLocator;
import com.melvilor.layer.ProjectionFile;
import com.melvilor.nmeaparse.FixType;
import com.melvilor.nmeaparse.tagDateTime;
import com.melvilor.project.ProjectManager;
import com.melvilor.project.backup.BackupGisCoordinate;
import com.melvilor.project.backup.BackupGisEntity;
import com.melvilor.project.backup.BackupType;
import com.melvilor.project.backup.GisLayerBackup;
import com.melvilor.project.backup.ProjectBackup;
import com.melvilor.project.data.ProjectDatabase;
import com.melvilor.project.data.SqlSchemas;
import com.melvilor.project.format.spreadsheet.XssfSheetWriter;
import com.melvilor.project.format.track.KmlWriter;
import com.melvilor.setting.coordsystem.CoordSystemManager2;
import com.melvilor.software.CustomFunctionStore;
import com.melvilor.software.ProjectFile;
import com.melvilor.software.settings.SystemConfig;
import com.melvilor.survey.SurveyManager;
import com.melvilor.survey.WorkMode;
import com.melvilor.survey.display.DisplayItemType;
import com.melvilor.survey.record.CoordSystemRecord;
import com.melvilor.survey.record.GnssSurveyRecord;
import com.melvilor.survey.record.PointRecord;

import app.shape.writer.ShapeBuilder;
import app.shape.writer.ShapeFileWriter;
import app.shape.writer.ShapePoint;

import app.cad.entity.DrawableElement;
import app.cad.entity.EntityRecord;
import app.cad.entity.IdPointElement;
import app.cad.entity.Point3D;
import app.cad.tools.ToolManager;
import app.dict.io.AttrItem;
import app.dict.io.AttributeFactory;
import app.dict.io.CodeTable;
import app.dict.io.DateTimeAttrItem;
import app.dict.io.DefaultType;
import app.dict.io.DictLoader;
import app.dict.io.ElectricAttributeInfo;
import app.cad.entity.EntityType;
import app.dict.io.FileAttributeKind;
import app.dict.io.GisDoubleAttrModel;
import app.dict.io.GisFileAttrModel;
import app.dict.io.GisIntAttrModel;
import app.dict.io.DictionaryFile;
import app.draw.feature.DrawFeature;
import app.draw.feature.GeometryLayer;
import app.draw.feature.PointFeature;
import app.draw.feature.PolygonEntity;
import app.draw.feature.PolylineEntity;
import app.event.SimpleEventPoster;
import app.map.MapTransform;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import lib.gis.tools.data.esri.shape.reader.ShapeFileReader;
import lib.gis.tools.data.esri.shape.reader.exception.ShapeFormatException;
import lib.gis.tools.data.esri.shape.reader.record.PointData;
import lib.gis.tools.data.esri.shape.reader.record.ShapeRecordSet;
import lib.gis.tools.data.esri.shape.reader.record.points.PointZRecord;
import lib.gis.tools.data.esri.shape.reader.record.points.PolylineRecord;
import lib.gis.tools.data.esri.shape.reader.record.points.PolylineZRecord;
import lib.gis.tools.data.esri.shape.reader.record.points.PolygonRecord;
import lib.gis.tools.data.esri.shape.reader.record.points.PolygonZRecord;

/**
 * Holds the shared layer state. The parent supplies the entities list of CodeTable layers and its
 * add, remove and clear operations, which the overrides here extend with database and journal
 * work.
 */
public class GisLayerManager extends DictionaryFile {
	private static GisLayerManager	instance = null;

	/**
	 * Set by setWorkMode to 0 for plain layers, 1 for polyline survey, 2 for polygon survey or 16
	 * for a custom function, and used to pick every table name. It starts at -1, so the first
	 * non-null setWorkMode call always differs from it and takes effect.
	 */
	private int 	layerMode = -1;
	/**
	 * MD5 hex of the selected custom function in mode 16, empty otherwise. It makes the
	 * custom-mode table names distinct for each function.
	 */
	private String	modeName = "";
	
	/**
	 * Guards loadLayers so it runs once per mode; reset clears it.
	 */
	private boolean loaded = false;
	
	private Paint pointPaint = null;
	private Paint linePaint = null;
	
	/**
	 * Result of the last hitTestEntry, which draw highlights. It is cleared when its layer or
	 * feature is removed or when editing is cleared.
	 */
	EntityRecord hitResult = null;
	
	/**
	 * Attribute values of the working feature, by attribute index. getDisplayValues returns this
	 * same list, not a copy, so callers see later changes.
	 */
	private ArrayList<String> columnValues =new ArrayList<>();
	
	/**
	 * Working feature that receives new points and is drawn with its nodes; null when nothing is
	 * being edited.
	 */
	private DrawFeature currentEntities = null;
	/**
	 * Stored feature opened by startEditing, or null while a new feature is drawn. commitEdits
	 * writes the working feature's elements back into it.
	 */
	private DrawFeature editingEntities = null;
	
	/**
	 * Layer that new or edited features belong to; getCurrentLayer falls back to the first layer
	 * when this is null.
	 */
	private CodeTable	currentLayer = null;
	
	/**
	 * One GeometryLayer for each CodeTable in entities, at the same index. findEntry relies on
	 * this positional pairing.
	 */
	private List<GeometryLayer> entries = new ArrayList<>();
	
	/**
	 * Lazily creates the shared manager on the first call and returns it afterwards.
	 */
	public static GisLayerManager getInstance() {
		if (instance == null) {
			instance = new GisLayerManager();
		}
		return instance;
	}
	
	/**
	 * Writes a .prj naming the WGS84 ellipsoid (semi-major axis 6378137 m, inverse flattening
	 * 298.257223563) with no projection parameter. exportShapefiles uses it when it writes
	 * longitude and latitude.
	 */
	static public boolean writeWgs84Projection(String strFileName) {
		ProjectionFile projectionFile = new ProjectionFile();
		projectionFile.setProjectName("WGS84");
		tagEllipsoidParameter ellipsoid = new tagEllipsoidParameter();
		ellipsoid.setName("WGS84");
		ellipsoid.setSemiMajorAxis(6378137.0);
		ellipsoid.setInverseFlattening(298.257223563);

		projectionFile.setEllipsoid(ellipsoid);
		
		projectionFile.setProjectParameter(null);
		return projectionFile.saveToFile(strFileName);
	}

	/**
	 * Writes the project's active coordinate system as a .prj, or returns false without writing
	 * when no system is set. The datum and transforms are added only when they carry data; the
	 * datum is added when its type is not null.
	 */
	static public boolean writeCurrentProjection(String strFileName) {
		ProjectionFile projectionFile = new ProjectionFile();
		tagCoordinateSystemParameter system = CoordSystemManager2.getInstance().getCoordinateSystemParameter();
		if (system == null) {
			return false;
		}
		projectionFile.setProjectName(system.getName());
		projectionFile.setEllipsoid(system.getEllipsoidParameter());
		projectionFile.setProjectParameter(system.getProjectParameter());
		if (system.getDatumParameter().getType() != DatumType.TYPE_DATUM_NULL)
		{
			projectionFile.setDatumTransform(system.getDatumParameter());
		}

		// The horizontal transform is written when a type is set, or when it has a grid file and
		// the projection grid-file mode is 0 or below. The vertical transform is written only with a geoid
		// file and the same condition.
		if (system.getHorizontalParameter().getType() != HorizontalTransformType.TYPE_HORIZONTAL_NULL || (!system.getHorizontalParameter().getGridFile().isEmpty() && system.getProjectParameter().getGridFileMode() <= 0))
		{
			projectionFile.setHorizontalTransform(system.getHorizontalParameter());
		}

		if (!system.getVerticalParameter().getGeoidFile().isEmpty() && system.getProjectParameter().getGridFileMode() <= 0)
		{
			projectionFile.setVerticalTransform(system.getVerticalParameter());
		}
		return projectionFile.saveToFile(strFileName);
	}


	/**
	 * Writes each layer that has an entity table to its own sheet of an XLSX workbook, with
	 * attribute names in row 0 and one feature per following row. Returns the result of saving the
	 * workbook. It returns false when the database is closed, there are no layers, the name is
	 * blank, or an exception escapes. A layer whose table is missing or whose query fails is left
	 * out.
	 */
	public boolean exportToXlsx(String fileName, String tableNameMask) {
		SQLiteDatabase db = ProjectDatabase.getInstance().getDatabase();
		if (db == null || !db.isOpen()) {
			return false;
		}
		
		CodeTable layer = null;
		Cursor cursor = null;
		
		if (entities.size() <= 0 || fileName == null || fileName.trim().isEmpty()) {
			return false;
		}
		
		// Side folders are named from the target without its .xlsx suffix, e.g. "out.xlsx" gives
		// "out_Files" for copied path attachments.
		String strFileName = fileName.trim().replace(".xlsx", "");
		String strFileFolder = strFileName + "_Files";
		String strImageFolder = strFileName + "_Images";

		XssfSheetWriter spreadsheetWriter = new XssfSheetWriter();
		boolean isOK = false;
		try {
			File file = new File(fileName);
			if (!file.exists()) {
				file.createNewFile();
			}
			spreadsheetWriter.create(fileName);

			for (int i = 0; i < entities.size(); i++) {
				layer = entities.get(i);
				
				// Entity table name, e.g. mode 1 with layer id 7 gives "GisPolylineEntityTable_7".
				String strTableName = TextUtil.format2("%s_%d", entityTableName(), layer.getId());
				if (!ProjectDatabase.getInstance().hasTable(strTableName)) {
					continue;
				}
				
				try	{
					cursor = db.rawQuery(TextUtil.format2("select * from [%s];", strTableName), null);
					if (cursor == null) {
						continue;
					}					
				}
				catch (Exception e) {
					continue;
				}
				
				spreadsheetWriter.addSheet(layer.getName());
				
				// The header row uses every attribute of the layer, even when the table holds
				// fewer attribute columns.
				for (int j = 0; j < layer.getFieldCount(); ++j) {
					spreadsheetWriter.setText(0, j, layer.getAttr(j).getName());
				}
				
				try {
					// Data columns are capped at the smaller of the attribute count and the whole
					// column count. j counts cursor rows, so row j lands on sheet row j + 1, below
					// the header.
					int nColumnCount = Math.min(layer.getFieldCount(), cursor.getColumnCount());
					for (int j = 0; cursor.moveToNext(); ++j) {
						for (int n = 0; n < nColumnCount; ++n) {
							// attribute columns follow ID, EntityColor, Boundary and Coordinates
							switch (layer.getAttr(n).getAttributeType()) {
							case ENTITY_ATTRIBUTE_STYLE_CHECK_BOX:
								// Checkbox values are stored as integers, and only 1 is written as
								// true.
								spreadsheetWriter.setText(j + 1, n, cursor.getInt(n + 4) == 1 ? "true" : "false");
								break;
							case ENTITY_ATTRIBUTE_STYLE_DOUBLE:
								spreadsheetWriter.setNumber(j + 1, n, cursor.getDouble(n + 4));
								break;
							case ENTITY_ATTRIBUTE_STYLE_FILE:
								{
									FileAttributeKind newKindEnum = FileAttributeKind.fromValue(((GisFileAttrModel)layer.getAttr(n)).getFileType());
									String strImageName = cursor.getString(n + 4);
									if (!strImageName.isEmpty()) {
										// Path attachments are copied from the project files
										// folder into the side folder and referenced by name.
										// Photo or sketch attachments are embedded as images from
										// the project images folder, and any other kind is written
										// as its name.
										if (newKindEnum == FileAttributeKind.PATH) {
											StorageUtils.ensureDir(strFileFolder);
											String strOldName = ProjectManager.getInstance().getProjectFilesPath() + File.separator + strImageName;
											String strNewName = strFileFolder + File.separator + strImageName;
	
											StorageUtils.copyFilePath(strOldName, strNewName);
	
											spreadsheetWriter.setText(j + 1, n, strImageName);
										} else if (newKindEnum == FileAttributeKind.PHOTO_SKETCH) {
											String strImageFileName = ProjectManager.getInstance().getProjectImagesPath() + File.separator + strImageName;
											spreadsheetWriter.insertImage(j + 1, n, new File(strImageFileName));
										}
										else {
											spreadsheetWriter.setText(j + 1, n, strImageName);
										}
									}
								}
								break;
							default :
								spreadsheetWriter.setText(j + 1, n, cursor.getString(n + 4));
								break;
							}
						}
					}
					
					
					cursor.close();
				}
				catch (Exception e) {
					cursor.close();
					Log.d("debugd", "exportXls: " + e.toString());
				}

			}
			
			// isOK stays false unless the workbook save succeeds.
			isOK = spreadsheetWriter.save();
			
			AppHelper.logDebug(fileName);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return isOK;
	}
	
	/**
	 * Table that holds surveyed point records for the current mode, e.g. "BackupTable_" followed
	 * by the function hash in mode 16. Modes other than 1, 2 and 16 share the coordinate table.
	 */
	private String backupTableName() {
		switch (layerMode) {
		case 1:
			return "GisPolylineBackupTable";
		case 2:
			return "GisPolygonBackupTable";
		case 16:
			return TextUtil.format2("BackupTable_%s", modeName);
		default:
			return "GISCoordinateBackupTable";
		}
	}
	
	/**
	 * Prefix of the per-layer feature tables; callers append "_" and the layer id.
	 */
	private String entityTableName() {
		switch (layerMode) {
		case 1:
			return "GisPolylineEntityTable";
		case 2:
			return "GisPolygonEntityTable";
		case 16:
			return TextUtil.format2("EntityTable_%s", modeName);
		default:
			return "GisEntityTable";
		}
	}

	/**
	 * Table holding the layer definitions of the current mode, one row per layer.
	 */
	private String dicTableName() {
		switch (layerMode) {
		case 1:
			return "GisDicPolylineTable";
		case 2:
			return "GisDicPolygonTable";
		case 16:
			return TextUtil.format2("DicTable_%s", modeName);
		default:
			return "GisDicLayerTable";
		}
	}
	
	/**
	 * Saves the working feature only when hasRedoable reports it valid. When a stored feature is
	 * being edited, its element list is replaced with the working elements. That way the object
	 * the layer already holds is updated and keeps its id, so saveEntity updates the row instead
	 * of inserting one. Display values are recomputed for the save, and editing state is cleared
	 * afterwards.
	 */
	public void commitEdits() {
		if (currentEntities == null) {
			return;
		}
		
		if (!hasRedoable()) {
			return;
		}
		
		if (editingEntities != null) {
			editingEntities.reset();
			for (int i = 0; i < currentEntities.getElementCount(); i++) {
				editingEntities.addElement(currentEntities.getElement(i));
			}
			editingEntities.refreshBounds();
			currentEntities = editingEntities;
		}
		else {
			currentEntities.refreshBounds();
		}
		
		saveEntity(currentLayer, currentEntities, getDisplayValues());
		
		clearEditing();
	}
	
	/**
	 * Falls back to the first layer, and remembers it, when none was chosen; returns null only
	 * when there are no layers.
	 */
	public CodeTable getCurrentLayer() {
		if (currentLayer == null && entities.size() > 0) {
			currentLayer = entities.get(0);
		}

		return currentLayer;
	}
	
	public DrawFeature getEditingEntities() {
		return editingEntities;
	}
	
	public int getCurrentEntityCount() {
		if (currentEntities == null) {
			return 0;
		}
		
		return currentEntities.getElementCount();
	}
	
	/**
	 * Builds a survey record for the first point of the working feature, which getDisplayValues
	 * uses for coordinate and quality attributes. It returns null unless this is a point layer
	 * with at least one element and at least one real-default attribute bound to a display item.
	 * The record comes from the backup table when the element links to a stored point, and is
	 * otherwise rebuilt from the element's plane coordinates.
	 */
	private GnssSurveyRecord loadFirstPointRecord() {
		if (!(currentLayer.getEntityType() == EntityType.ENTITY_TYPE_POINT && currentEntities.getElementCount() >= 1)) {
			return null;
		}
		
		boolean bHasNumericFiled = false;
		for (int i = 0; i < currentLayer.getFieldCount(); i++) {
			if (currentLayer.getAttr(i).getDefaultType() == DefaultType.DEFAULT_TYPE_REAL &&
					currentLayer.getAttr(i).getDisplayItemType() != DisplayItemType.DISPLAY_ITEM_TYPE_NULL) {
				bHasNumericFiled = true;
				break;
			}
		}
		
		if (!bHasNumericFiled) {
			return null;
		}
		
		GnssSurveyRecord surveyRecord = new CoordSystemRecord();
		
		IdPointElement element = currentEntities.getElement(0);
		SQLiteDatabase db = null;
		Cursor cursor = null;
		// An element with a point id of zero or more links to a backup-table row. A failing query
		// leaves the cursor null, and the rebuilt record is used instead.
		if (element.pointId >= 0) {
			try {
				String sql = TextUtil.format2("select * from [%s] where ID==%d;", backupTableName(), element.pointId);
				db = ProjectDatabase.getInstance().getDatabase();
				cursor = db.rawQuery(sql, null);
			} catch (Exception e) {
			}
		}
		if (cursor != null && cursor.moveToFirst()) {
			// Column 1 of the backup table holds the serialized record.
			surveyRecord.loadFromBytes(cursor.getBlob(1));
		}
		else {
			// The element field easting holds the north value and northing the east value, the
			// same order used when points are imported and drawn.
			surveyRecord.getNeCoord().setNorth(element.easting);
			surveyRecord.getNeCoord().setEast(element.northing);
			surveyRecord.getNeCoord().setHeight(element.elevation);
			
			// Geodetic values are derived from the plane coordinates through the active coordinate
			// system.
			tagBLHCoord blhCoord = CoordSystemManager2.getInstance().nehToBlh(element.easting, element.northing, element.elevation);
			surveyRecord.getBlhCoord().setLatitude(blhCoord.getLatitude());
			surveyRecord.getBlhCoord().setLongitude(blhCoord.getLongitude());
			surveyRecord.getBlhCoord().setHeight(blhCoord.getHeight());
		}
		if (cursor != null) {
			cursor.close();
		}
		
		return surveyRecord;
	}

	/**
	 * Brings the working attribute values up to date and returns the shared list. Missing entries
	 * are first filled with attribute defaults. Each attribute with a real default type that is
	 * bound to a display item is then overwritten. Coordinate and quality items come from the
	 * first point record, and length or area items from the working feature. A bound item that
	 * neither switch handles becomes an empty string.
	 */
	public ArrayList<String> getDisplayValues() {
		if (currentLayer == null || currentEntities == null) {
			return new ArrayList<>();
		}
		
		GnssSurveyRecord firstPointRecord = loadFirstPointRecord();
		
		UnitType  units = ProjectManager.getInstance().getLengthUnit();
		AngleFormat    angleFormat = ProjectManager.getInstance().getAngleFormat();

		for (int i = 0; i < currentLayer.getFieldCount(); i++) {
			AttrItem attr = currentLayer.getAttr(i);
			
			if (columnValues.size() <= i) {
				columnValues.add(attr.getDefaultValue());
			}
			
			if (attr.getDefaultType() == DefaultType.DEFAULT_TYPE_REAL &&
				attr.getDisplayItemType() != DisplayItemType.DISPLAY_ITEM_TYPE_NULL) {
				// Decimals default to the system distance setting; double attributes use their own
				// decimal count instead.
				int decimals = SystemConfig.getInstance().getDistanceDecimal();
				
				String strDisplayValue = "";
				if (attr.getAttributeType() == AttributeFactory.ENTITY_ATTRIBUTE_STYLE_DOUBLE) {
					decimals = ((GisDoubleAttrModel)attr).getDecimals();
				}
				
				// Without a first point record, only the geometry measurements below can produce a
				// value.
				if (firstPointRecord != null) {
					switch (attr.getDisplayItemType()) {
					case DISPLAY_ITEM_TYPE_NORTH:
						strDisplayValue = TextUtil.formatDouble(units.fromMeters(firstPointRecord.getNeCoord().getNorth()), decimals);
						break;
					case DISPLAY_ITEM_TYPE_EAST:
						strDisplayValue = TextUtil.formatDouble(units.fromMeters(firstPointRecord.getNeCoord().getEast()), decimals);
						break;
					case DISPLAY_ITEM_TYPE_ELEVATION:
						strDisplayValue = TextUtil.formatDouble(units.fromMeters(firstPointRecord.getNeCoord().getHeight()), decimals);
						break;
					case DISPLAY_ITEM_TYPE_LON:
						// Double attributes get a plain decimal number; others get a directed
						// angle string in the project angle format.
						strDisplayValue = attr.getAttributeType() == AttributeFactory.ENTITY_ATTRIBUTE_STYLE_DOUBLE ? TextUtil.formatDouble(firstPointRecord.getBlhCoord().getLongitude(), decimals) : angleFormat.formatDirected(firstPointRecord.getBlhCoord().getLongitude(), AngleFormat.AXIS_EAST_WEST);
						break;
					case DISPLAY_ITEM_TYPE_LAT:
						strDisplayValue = attr.getAttributeType() == AttributeFactory.ENTITY_ATTRIBUTE_STYLE_DOUBLE ? TextUtil.formatDouble(firstPointRecord.getBlhCoord().getLatitude(), decimals) : angleFormat.formatDirected(firstPointRecord.getBlhCoord().getLatitude(), AngleFormat.AXIS_NORTH_SOUTH);
						break;
					case DISPLAY_ITEM_TYPE_ALT:
						strDisplayValue = TextUtil.formatDouble(units.fromMeters(firstPointRecord.getBlhCoord().getHeight()), decimals);
						break;
					case DISPLAY_ITEM_TYPE_AntennaHeight:
						strDisplayValue = TextUtil.formatDouble(units.fromMeters(firstPointRecord.getPhaseHeight()), decimals);
						break;
					case DISPLAY_ITEM_TYPE_RefStationDist:
						strDisplayValue = TextUtil.formatDouble(units.fromMeters(firstPointRecord.getRefStationDistance()), decimals);
						break;
					case DISPLAY_ITEM_TYPE_RefStationDist_2D:
						strDisplayValue = TextUtil.formatDouble(units.fromMeters(firstPointRecord.getRefStationSlopeDistance()), decimals);
						break;
					case DISPLAY_ITEM_TYPE_HRMS:
						strDisplayValue = TextUtil.formatDouble(units.fromMeters(firstPointRecord.getHrms()), decimals);
						break;
					case DISPLAY_ITEM_TYPE_VRHS:
						strDisplayValue = TextUtil.formatDouble(units.fromMeters(firstPointRecord.getVrms()), decimals);
						break;
					case DISPLAY_ITEM_TYPE_NRMS:
						strDisplayValue = TextUtil.formatDouble(units.fromMeters(firstPointRecord.getNrms()), decimals);
						break;
					case DISPLAY_ITEM_TYPE_ERMS:
						strDisplayValue = TextUtil.formatDouble(units.fromMeters(firstPointRecord.getErms()), decimals);
						break;
					case DISPLAY_ITEM_TYPE_PDOP:
						// Dilution-of-precision values have no length unit, so they are formatted
						// without unit conversion.
						strDisplayValue = TextUtil.formatDouble(firstPointRecord.getPdop(), decimals);
						break;
					case DISPLAY_ITEM_TYPE_HDOP:
						strDisplayValue = TextUtil.formatDouble(firstPointRecord.getHdop(), decimals);
						break;
					case DISPLAY_ITEM_TYPE_VDOP:
						strDisplayValue = TextUtil.formatDouble(firstPointRecord.getVdop(), decimals);
						break;
					case DISPLAY_ITEM_TYPE_LOCAL_DATETIME:
					{
						tagDateTime dateTime = firstPointRecord.getLocalDateTime();
						if (attr.getAttributeType() == AttributeFactory.ENTITY_ATTRIBUTE_STYLE_DATETIME) {
							// java.util.Date counts years from 1900 and months from 0, hence the
							// offsets; year, month and day are set again after construction. The
							// output pattern comes from the attribute's date format.
							Date date = new Date(dateTime.getYear() - 1900, dateTime.getMonth() - 1, dateTime.getDay(), dateTime.getHour(), dateTime.getMinute(), dateTime.getSecond());
							date.setYear(dateTime.getYear() - 1900);
							date.setMonth(dateTime.getMonth() - 1);
							date.setDate(dateTime.getDay());
							SimpleDateFormat dataFormat = new SimpleDateFormat(((DateTimeAttrItem)attr).getDateFormatType().getPattern(), Locale.ENGLISH);
							strDisplayValue = dataFormat.format(date);
						} else {
							// Attributes that are not date-time get fixed year-month-day
							// hour:minute:second text with two-digit padding.
							strDisplayValue = TextUtil.format2("%02d-%02d-%02d %02d:%02d:%02d",
									dateTime.getYear(), dateTime.getMonth(), dateTime.getDay(), dateTime.getHour(),
									dateTime.getMinute(), dateTime.getSecond());
						}
					}
					break;
					case DISPLAY_ITEM_TYPE_UTC_DATETIME:
					{
						// Same as the local case, but using the record's own date and time instead
						// of the local one.
						tagDateTime dateTime = firstPointRecord.getDateTime();
						if (attr.getAttributeType() == AttributeFactory.ENTITY_ATTRIBUTE_STYLE_DATETIME) {
							Date date = new Date(dateTime.getYear() - 1900, dateTime.getMonth() - 1, dateTime.getDay(), dateTime.getHour(), dateTime.getMinute(), dateTime.getSecond());
							date.setYear(dateTime.getYear() - 1900);
							date.setMonth(dateTime.getMonth() - 1);
							date.setDate(dateTime.getDay());
							SimpleDateFormat dataFormat = new SimpleDateFormat(((DateTimeAttrItem)attr).getDateFormatType().getPattern(), Locale.ENGLISH);
							strDisplayValue = dataFormat.format(date);
						} else {
							strDisplayValue = TextUtil.format2("%02d-%02d-%02d %02d:%02d:%02d",
									dateTime.getYear(), dateTime.getMonth(), dateTime.getDay(), dateTime.getHour(),
									dateTime.getMinute(), dateTime.getSecond());
						}
					}
					break;
					default:
						break;
					}
				}
				
				// Geometry measurements apply whether or not a point record exists, and they
				// override any value set above. Lengths are converted from meters and use the
				// default decimal formatting. Areas go through the unit's area conversion.
				switch (attr.getDisplayItemType()) {
				case DISPLAY_ITEM_TYPE_LENGTH:
				case DISPLAY_ITEM_TYPE_POLYGON_LENGTH:
					strDisplayValue = TextUtil.formatDouble(units.fromMeters(currentEntities.getTotalLength()));
					break;
				case DISPLAY_ITEM_TYPE_LENGTH_3D:
				case DISPLAY_ITEM_TYPE_POLYGON_LENGTH_3D:
					strDisplayValue = TextUtil.formatDouble(units.fromMeters(currentEntities.getTotalValue()));
					break;
				case DISPLAY_ITEM_TYPE_POLYGON_AREA:
					strDisplayValue = TextUtil.formatDouble(units.toAreaUnits(currentEntities.getStartValue()));
					break;
				case DISPLAY_ITEM_TYPE_POLYGON_AREA_3D:
					strDisplayValue = TextUtil.formatDouble(units.toAreaUnits(currentEntities.getEndValue()));
					break;
				default:
					break;
				}
				
				columnValues.set(i, strDisplayValue);
			}
		}

		return columnValues;
	}
	
	/**
	 * Finds a layer's GeometryLayer by the layer's position in the parent list, comparing by
	 * reference. Returns null when the layer is unknown or has no entry at that index.
	 */
	public  GeometryLayer findEntry(CodeTable code) {
		for (int i = 0; i < getEntityCount(); i++) {
			if (code == getEntity(i) && i < entries.size()) {
				return entries.get(i);
			}
		}
		return null;
	}
	
	/**
	 * Number of features held for the layer; 0 for an unknown layer.
	 */
	public int getEntityCount(CodeTable code) {
		GeometryLayer layer = findEntry(code);
		if (layer == null) {
			return 0;
		}
		
		return layer.getItemCount();
	}
	
	public  int indexOfEntry(GeometryLayer layer) {
		return entries.indexOf(layer);
	}
	
	/**
	 * Reads one feature row by id and returns its attribute values as text, attribute i coming
	 * from column i + 4. Integers and checkboxes are formatted as integers, and doubles with the
	 * attribute's decimals. Returns an empty list when the database is closed, the query fails or
	 * the row is missing. A failure partway returns the values read so far.
	 */
	public ArrayList<String> loadAttributeValues(CodeTable code, long lEntityId) {
		ArrayList<String> columns = new ArrayList<>();
		SQLiteDatabase db = ProjectDatabase.getInstance().getDatabase();
		if (db == null || !db.isOpen()) {
			return columns;
		}
		
		Cursor cursor = null;
		String tableName = TextUtil.format2("%s_%d", entityTableName(), code.getId());
		
		try {
			String query = TextUtil.format2("select * from [%s] where ID==%d;", tableName, lEntityId);
			cursor = db.rawQuery(query, null);
		} catch (Exception e) {
		}
		
		if (cursor == null) {
			return columns;
		}

		try {
			if (cursor.moveToNext()) {
				// The four leading columns are ID, EntityColor, Boundary and Coordinates. Only
				// attributes that have a column are read, e.g. a table created with 3 attributes
				// yields 3 values for a layer that now has 5.
				int nEntityColumnCount = cursor.getColumnCount() - 4;
				int nColumnCount = Math.min(code.getFieldCount(), nEntityColumnCount);
				for (int i = 0; i < nColumnCount; ++i) {
					String value;
					switch (code.getAttr(i).getAttributeType())
					{
					case ENTITY_ATTRIBUTE_STYLE_CHECK_BOX:
					case ENTITY_ATTRIBUTE_STYLE_INT32:
						value = TextUtil.formatInt(cursor.getInt(i + 4));
						break;
					case ENTITY_ATTRIBUTE_STYLE_DOUBLE:
						value = TextUtil.formatDouble(cursor.getDouble(i + 4), ((GisDoubleAttrModel)code.getAttr(i)).getDecimals());
						break;
					default:
						value = cursor.getString(i + 4);
						break;
					}
					columns.add(value);
				}
			}
		}
		catch (Exception e) {
			
		}
		
		try {
			cursor.close();
		} catch (Exception e) {
		}
		
		return columns;
	}
	
	/**
	 * Passes the flag through each layer's intersectsBox in order, each call receiving the
	 * previous result, and returns the last one. With no layers, the flag comes back unchanged.
	 */
	public boolean applyFilter(double[] extent, double[] extList, double[] fix, double[] gpsBase, boolean includeEntry) {
		for (int i = 0; i < entries.size(); i++) {
			includeEntry = entries.get(i).intersectsBox(extent, extList, fix, gpsBase, includeEntry);
		}
		return includeEntry;
	}
	
	public int getLayerMode() {
		return layerMode;
	}

	public DrawFeature getCurrentEntities() {
		return currentEntities;
	}
	
	/**
	 * Imports one shapefile and its .dbf as a new layer named after the file, with one attribute
	 * per dbf field. Returns true only when at least one shape record was read, which is also when
	 * the layer gets added. Failure to open either file returns false. A read error partway stops
	 * the import but keeps the features already saved.
	 */
	public boolean importShapefile(String shpFileName) {
		FileInputStream input;
		try {
			input = new FileInputStream(shpFileName);
		} catch (FileNotFoundException e) {
			return false;
		}
		
		ShapeFileReader r;
		try {
			r = new ShapeFileReader(input);
		} catch (ShapeFormatException | IOException e) {
			try {
				input.close();
			} catch (IOException ex) {
			}
			return false;
		}
		
		// The dbf path is the shapefile path without its last four characters, e.g.
		// "/data/roads.shp" gives "/data/roads" and the layer name "roads".
		String strDbfFileName = shpFileName.substring(0, shpFileName.length() - 4);
		CDbfReader dbfReader = new CDbfReader();
		if (!dbfReader.open(strDbfFileName + ".dbf")) {
			try {
				input.close();
			} catch (IOException ex) {
			}
			return false;
		}

		CodeTable codeTable = new CodeTable();
		codeTable.setName(strDbfFileName.substring(strDbfFileName.lastIndexOf('/') + 1));
		// The first attribute becomes the primary label.
		codeTable.setLabel1Index(0);
		
		for (int i = 0; i < dbfReader.getFieldCount(); i++) {
			String strName = "";
			try {
				// Field names are decoded with the configured text encoding; an unsupported
				// encoding leaves the name empty.
				strName = new String(dbfReader.getFieldName(i), SystemConfig.getInstance().getEffectiveTextEncoding());
			} 
			catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			
			int fieldType = dbfReader.getFieldType(i);
			AttrItem attrModel;
			// Dbf type 1 becomes an integer attribute and type 2 a double attribute. Any other
			// type becomes an ElectricAttributeInfo, the model that loadEditingLayer treats as
			// text. exportShapefiles writes the same type codes back.
			switch (fieldType) {
			case 1:
				attrModel = new GisIntAttrModel();
				break;
			case 2:
				attrModel = new GisDoubleAttrModel();
				break;
			default:
				attrModel = new ElectricAttributeInfo();
				break;
			}
			attrModel.setName(strName);
			codeTable.addAttribute(attrModel);
		}
		
		ArrayList<String> values = new ArrayList<>();
		boolean entityTypeDetermined = false;
		try {
			int nRowIndex = 0;
			// Shape record n is paired with dbf row n through nRowIndex.
			do {
				ShapeRecordSet set = r.nextRecord();
				if (set == null) {
					break;
				}
				
				values.clear();
				for (int i = 0; i < dbfReader.getFieldCount(); i++) {
					String value = "";
					try {
						value = new String(dbfReader.readStringAttribute(nRowIndex, i), SystemConfig.getInstance().getEffectiveTextEncoding());
					} catch (UnsupportedEncodingException e) {
					}
					values.add(value);
				}
				
				// The layer is created on the first record, so its geometry type comes from that
				// record's shape type. addEntity stores the layer and assigns its id before any
				// feature is saved against it.
				if (!entityTypeDetermined) {
					entityTypeDetermined = true;
					switch (set.getShapeType()) {
					case POINT:
					case POINT_Z:
						codeTable.setEntityType(EntityType.ENTITY_TYPE_POINT);
						break;
					case POLYGON:
					case POLYGON_Z:
						codeTable.setEntityType(EntityType.ENTITY_TYPE_POLYGON);
						break;
					case POLYLINE:
					case POLYLINE_Z:
						codeTable.setEntityType(EntityType.ENTITY_TYPE_POLYLINE);
						break;
					default:
						break;
					}
					this.addEntity(codeTable);
				}
				
				
				switch (set.getShapeType()) {
				case POINT:
				{
					lib.gis.tools.data.esri.shape.reader.record.points.PointRecord pointRecord = (lib.gis.tools.data.esri.shape.reader.record.points.PointRecord)set;
					
					PointFeature point = new PointFeature();
					IdPointElement pointEle = new IdPointElement();
					// Shapefile Y goes into the easting field and X into northing, keeping the
					// convention that easting holds the north value. Plain point records set no
					// elevation.
					pointEle.easting = pointRecord.getY();
					pointEle.northing = pointRecord.getX();
					point.addElement(pointEle);
					
					point.refreshBounds();
					
					this.saveEntity(codeTable, point, values);
				}
					break;
				case POINT_Z:
				{
					PointZRecord pointRecord = (PointZRecord)set;
					
					PointFeature point = new PointFeature();
					IdPointElement pointEle = new IdPointElement();
					pointEle.easting = pointRecord.getY();
					pointEle.northing = pointRecord.getX();
					pointEle.elevation = pointRecord.getZ();
					point.addElement(pointEle);
					
					point.refreshBounds();
					
					this.saveEntity(codeTable, point, values);
				}
					break;
				case POLYLINE:
				{
					PolylineRecord polylineRecord = (PolylineRecord)set;
					// Each part of a multi-part polyline is saved as its own feature with the same
					// attribute values, e.g. a record with 3 parts stores 3 rows.
					for (int i = 0; i < polylineRecord.getNumberOfParts(); i++) {
						PointData[] shapeVertices = polylineRecord.getPointsOfPart(i);
						
						DrawFeature polyline = new PolylineEntity();
						
						for (int j = 0; j < shapeVertices.length; j++) {
							PointData shapeVertex = shapeVertices[j];
							
							IdPointElement pointEle = new IdPointElement();
							pointEle.easting = shapeVertex.getY();
							pointEle.northing = shapeVertex.getX();
							polyline.addElement(pointEle);
						}
						
						polyline.refreshBounds();
						
						this.saveEntity(codeTable, polyline, values);
					}
				}
					break;
				case POLYLINE_Z:
				{
					PolylineZRecord polylineRecord = (PolylineZRecord)set;
					for (int i = 0; i < polylineRecord.getNumberOfParts(); i++) {
						PointData[] shapeVertices = polylineRecord.getPointsOfPart(i);
						double zarray[] = polylineRecord.getZOfPart(i);
						
						DrawFeature polyline = new PolylineEntity();
						
						for (int j = 0; j < shapeVertices.length; j++) {
							PointData shapeVertex = shapeVertices[j];
							
							IdPointElement pointEle = new IdPointElement();
							pointEle.easting = shapeVertex.getY();
							pointEle.northing = shapeVertex.getX();
							// A height is taken only where the Z array covers the vertex.
							if (zarray != null && j < zarray.length) {
								pointEle.elevation = zarray[j];
							}
							polyline.addElement(pointEle);
						}
						
						polyline.refreshBounds();
						
						this.saveEntity(codeTable, polyline, values);
					}
				}
					break;
				case POLYGON:
				{
					// Unlike polylines, one polygon record gives exactly one feature.
					DrawFeature polygon = new PolygonEntity();
					
					PolygonRecord polygonRecord = (PolygonRecord)set;
					for (int i = 0; i < polygonRecord.getNumberOfParts(); i++) {
						PointData[] shapeVertices = polygonRecord.getPointsOfPart(i);
						
						for (int j = 0; j < shapeVertices.length; j++) {
							PointData shapeVertex = shapeVertices[j];
							
							IdPointElement pointEle = new IdPointElement();
							pointEle.easting = shapeVertex.getY();
							pointEle.northing = shapeVertex.getX();
							
							// only the outer ring is kept
							if (i == 0) {
								polygon.addElement(pointEle);
							}
						}
					}
					
					polygon.refreshBounds();
					
					this.saveEntity(codeTable, polygon, values);
				}
					break;
				case POLYGON_Z:
				{
					DrawFeature polygon = new PolygonEntity();
					
					PolygonZRecord polygonRecord = (PolygonZRecord)set;
					for (int i = 0; i < polygonRecord.getNumberOfParts(); i++) {
						PointData[] shapeVertices = polygonRecord.getPointsOfPart(i);
						double zarray[] = polygonRecord.getZOfPart(i);
						
						for (int j = 0; j < shapeVertices.length; j++) {
							PointData shapeVertex = shapeVertices[j];
							
							IdPointElement pointEle = new IdPointElement();
							pointEle.easting = shapeVertex.getY();
							pointEle.northing = shapeVertex.getX();
							if (zarray != null && j < zarray.length) {
								pointEle.elevation = zarray[j];
							}
							
							if (i == 0) {
								polygon.addElement(pointEle);
							}
						}
					}

					polygon.refreshBounds();
					
					this.saveEntity(codeTable, polygon, values);
				}
					break;
				default:
					break;
				}
				
				nRowIndex++;
			} while (true);
		} catch(IOException | ShapeFormatException e) {
		}
		
		dbfReader.close();
		
		try {
			input.close();
		} catch (IOException e) {
		}
		
		return entityTypeDetermined;
	}
	
	/**
	 * Stores a GNSS survey record in the mode's backup table and returns the new row id, which
	 * features keep as element point ids; returns -1 when the database is closed. The table is
	 * created on first use, and its create statement is journalled before the row.
	 */
	public long insertPointRecord(GnssSurveyRecord record, PointType nPointType) {
		SQLiteDatabase db = ProjectDatabase.getInstance().getDatabase();
		if (db == null || !db.isOpen()) {
			return -1;
		}
		
		String strTableName = backupTableName();
		if (!ProjectDatabase.getInstance().hasTable(strTableName)) {
			String strSql = TextUtil.format2(SqlSchemas.FORMAT_DATA_TABLE, strTableName);
			db.execSQL(strSql);
			
			ProjectBackup.getInstance().writeStringRecord(BackupType.TYPE_BACKUP_EXEC_SQL, strSql);
		}

		BackupGisCoordinate backupGisCoordinate = new BackupGisCoordinate();
		backupGisCoordinate.name = strTableName;
		backupGisCoordinate.pointType = nPointType;
		backupGisCoordinate.data = record.toBytes();
		
		ContentValues values = new ContentValues();
		values.put("PointData", backupGisCoordinate.data);
		values.put("PointType", nPointType.getValue());
		
		long lRecordId = db.insert(strTableName, null, values);
		
		backupGisCoordinate.recordId = lRecordId;
		
		ProjectBackup.getInstance().writeEntity(backupGisCoordinate);
		
		return lRecordId;
	}
	
	/**
	 * Same steps as insertPointRecord, for a PointRecord. loadRecord later tells the two apart by
	 * the stored point type.
	 */
	public long insertRecord(PointRecord record, PointType nPointType) {
		SQLiteDatabase db = ProjectDatabase.getInstance().getDatabase();
		if (db == null || !db.isOpen()) {
			return -1;
		}
		
		String strTableName = backupTableName();
		if (!ProjectDatabase.getInstance().hasTable(strTableName)) {
			String strSql = TextUtil.format2(SqlSchemas.FORMAT_DATA_TABLE, strTableName);
			db.execSQL(strSql);
			
			ProjectBackup.getInstance().writeStringRecord(BackupType.TYPE_BACKUP_EXEC_SQL, strSql);
		}

		BackupGisCoordinate backupGisCoordinate = new BackupGisCoordinate();
		backupGisCoordinate.name = strTableName;
		backupGisCoordinate.pointType = nPointType;
		backupGisCoordinate.data = record.toBytes();
		
		ContentValues values = new ContentValues();
		values.put("PointData", backupGisCoordinate.data);
		values.put("PointType", nPointType.getValue());
		
		long lRecordId = db.insert(strTableName, null, values);
		
		backupGisCoordinate.recordId = lRecordId;
		
		ProjectBackup.getInstance().writeEntity(backupGisCoordinate);
		
		return lRecordId;
	}

	/**
	 * True while a stored feature is open for editing or the working feature has any element.
	 */
	public boolean hasEditableData() {
		if (editingEntities != null) {
			return true;
		}
		
		return hasCurrentEntities();
	}
	
	/**
	 * Uses the same hasValidData check that saveEntity requires before writing.
	 */
	public boolean hasEntitiesOrMore() {
		return currentEntities != null && currentEntities.hasValidData();
	}
	
	public boolean hasCurrentEntities() {
		if (currentEntities == null) {
			return false;
		}
		
		return currentEntities.getElementCount() > 0;
	}
	
	/**
	 * True when the layer has no feature table yet; saveEntity creates one on the first save.
	 */
	public boolean isTableMissing (CodeTable code) {
		String strTableName = TextUtil.format2("%s_%d", entityTableName(), code.getId());
		return !ProjectDatabase.getInstance().hasTable(strTableName);
	}
	
	/**
	 * True when no layer holds a feature, including when there are no layers. deleteEntity uses it
	 * to decide when the backup table can be dropped.
	 */
	public boolean allEntriesEmpty() {
		for (int i = 0; i < entries.size(); i++) {
			if (entries.get(i).getItemCount() > 0) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Stores a layer definition in the mode's dictionary table and registers it in memory with a
	 * new GeometryLayer, creating the table on first use. Outside mode 0, a layer whose id already
	 * has a row is updated in place. Otherwise a row is inserted and the layer takes the new id.
	 * Returns true whenever the database is open.
	 */
	@Override
	public boolean addEntity(CodeTable code) {
		SQLiteDatabase db = ProjectDatabase.getInstance().getDatabase();
		if (db == null || !db.isOpen()) {
			return false;
		}
		
		String tableName = dicTableName();
		if (!ProjectDatabase.getInstance().hasTable(tableName)) {
			String sql = TextUtil.format2(SqlSchemas.FORMAT_TABLE, tableName);
			db.execSQL(sql);
			
			ProjectBackup.getInstance().writeStringRecord(BackupType.TYPE_BACKUP_EXEC_SQL, sql);
		}
		
		ContentValues values = new ContentValues();
		values.put("Name", code.getName());
		values.put("Note", code.getNote());
		values.put("Style", code.getEntityStyle());
		values.put("Label1", code.getLabel1Index());
		values.put("Label2", code.getLabel2Index());
		values.put("Description", code.getAttributes());
		
		long id = -1;
		// Mode 0 always inserts; other modes first look for a row with the layer's id.
		if (layerMode != 0) {
			Cursor cursor = null;
			try {
				String sql = TextUtil.format2("select * from %s where ID==%d;", dicTableName(), code.getId());
				cursor = db.rawQuery(sql, null);
			}catch (Exception e) {
			}
			if (cursor != null) {
				try {
					if (cursor.moveToFirst()) {
						id = cursor.getInt(0);
					}
					cursor.close();
				} catch (Exception e) {
				}
			}
		}
		
		GisLayerBackup backup = new GisLayerBackup();
		backup.name = tableName;
		backup.code = code.getName();
		backup.path = code.getName();
		backup.geometry = code.getEntityStyle();
		backup.layerType = code.getLabel1Index();
		backup.layerStyle = code.getLabel2Index();
		backup.extraData = code.getAttributes();
		
		if (id < 0) {
			id = db.insert(TextUtil.format2("[%s]", tableName), null, values);
			
			backup.recordId = id;
			
			ProjectBackup.getInstance().writeEntity(backup);

			code.setId(id);
			
		}
		else {
			db.update(TextUtil.format2("[%s]", tableName), values, "ID = ?", new String[] { String.valueOf(code.getId())});
			
			ProjectBackup.getInstance().appendRecord(BackupType.TYPE_BACKUP_GIS_LAYER_UPDATE, backup.toBytes());
		}
		// The GeometryLayer is appended right after the parent add, keeping entries aligned with
		// entities by index.
		super.addEntity(code);
		GeometryLayer newLayer = new GeometryLayer();
		newLayer.setLayerId(id);
		newLayer.setLayerName(code.getName());
		newLayer.setStyle(code.getStyle());
		entries.add(newLayer);
		
		return true;
	}
	
	public boolean hasCurrentEntityList() {
		return currentEntities != null;
	}

	/**
	 * Loads the current mode's layers and their features once; later calls do nothing until reset.
	 * The flag is set before the database check, so a closed database also counts as loaded.
	 * Layers come from DictLoader in modes 1 and 2, from the selected custom function in mode 16,
	 * and from the mode's dictionary table otherwise. Each layer's feature table is then read into
	 * its GeometryLayer.
	 */
	public void loadLayers() {
		if (loaded) {
			return;
		}
		
		loaded = true;
		
		SQLiteDatabase db = ProjectDatabase.getInstance().getDatabase();
		if (db == null || !db.isOpen()) {
			return;
		}
		
		switch (layerMode) {
		case 1:
		case 2:
			// Passes 128 plus the mode, i.e. 129 in mode 1 and 130 in mode 2.
			DictLoader.load(128 + layerMode, this);
			break;
		case 16:
			ProjectFile codeFile = CustomFunctionStore.getInstance().getSelectedFunction();
			if (codeFile != null) {
				for (int i = 0; i < codeFile.getEntityCount(); i++) {
					// Going through addEntity writes the function's layers to this mode's
					// dictionary table and creates their GeometryLayers.
					this.addEntity(codeFile.getEntity(i));
				}
			}
			break;
		default:
		{
			Cursor cursor = null;
			try {
				// Dictionary columns are read by position: ID, Name, Note, the style blob, the two
				// label indexes and the attribute blob.
				cursor = db.rawQuery(TextUtil.format2("select * from %s;", dicTableName()), null);
			}catch (Exception e) {
			}
			if (cursor != null) {
				while (cursor.moveToNext()) {
					CodeTable code = new CodeTable();
					code.setId(cursor.getInt(0));
					code.setName(cursor.getString(1));
					code.setNote(cursor.getString(2));
					code.setEntityStyle(cursor.getBlob(3));
					code.setLabel1Index(cursor.getInt(4));
					code.setLabel2Index(cursor.getInt(5));
					code.setAttributes(cursor.getBlob(6));
					
					// Only the parent list is filled here; the loop below creates the matching
					// GeometryLayers in the same order.
					super.addEntity(code);
				}
				
				cursor.close();
			}
		}
		break;
		}
		
		for (int i = 0; i < entities.size(); i++) {
			CodeTable code = entities.get(i);
			
			String tableName = TextUtil.format2("%s_%d", entityTableName(), code.getId());
			
			// A layer that already has an entry, such as one added through addEntity, keeps it;
			// others get one appended.
			GeometryLayer layer = findEntry(code);
			if (layer == null) {
				layer = new GeometryLayer();
				layer.setLayerId(code.getId());
				layer.setLayerName(code.getName());
				layer.setStyle(code.getStyle());
				entries.add(layer);
			}
			
			// A missing feature table or a failing row ends loading for this layer only; features
			// read so far stay.
			try {
				Cursor cursor = db.rawQuery(TextUtil.format2("select * from [%s];", tableName), null);
				if (cursor != null) {
					while (cursor.moveToNext()) {
						DrawFeature spatialInfo = null;
						switch (code.getEntityType()) {
						case ENTITY_TYPE_POINT:
							spatialInfo = new PointFeature();
							break;
						case ENTITY_TYPE_POLYLINE:
							spatialInfo = new PolylineEntity();
							break;
						case ENTITY_TYPE_POLYGON:
							spatialInfo = new PolygonEntity();
							break;
						}
						spatialInfo.setEntityId(cursor.getInt(0));
						
						// Column 2 holds the encoded bounds and column 3 the encoded elements.
						spatialInfo.loadBounds(cursor.getBlob(2));
						spatialInfo.decodeElements(cursor.getBlob(3));
						
						// Labels are read only for label indexes inside the attribute list, from
						// attribute column index + 4.
						if (code.getLabel1Index() >= 0 && code.getLabel1Index() < code.getFieldCount()) {
							spatialInfo.setFirstLabel(cursor.getString(code.getLabel1Index() + 4));
						}
						if (code.getLabel2Index() >= 0 && code.getLabel2Index() < code.getFieldCount()) {
							spatialInfo.setSecondLabel(cursor.getString(code.getLabel2Index() + 4));
						}
						layer.addItem(spatialInfo);
					}
					cursor.close();
				}
			}
			catch (Exception e) {
			}
		}
	}
	
	/**
	 * Starts a new feature in the current layer. It clears editing, creates an empty working
	 * feature of the layer's geometry type, and fills the attribute values from their default
	 * rules. Nothing happens when no layer is current.
	 */
	public void loadEditingLayer() {
		if (currentLayer == null) {
			return;
		}
		
		clearEditing();
		
		switch (getCurrentLayer().getEntityType()) {
		case ENTITY_TYPE_POINT:
			currentEntities = new PointFeature();
			break;
		case ENTITY_TYPE_POLYLINE:
			currentEntities = new PolylineEntity();
			break;
		case ENTITY_TYPE_POLYGON:
			currentEntities = new PolygonEntity();
			break;
		default:
			currentEntities = new PointFeature();
			break;
		}
			
		columnValues.clear();
		
		// Previous values are read from the layer's last feature, and only when some attribute
		// takes its default from the last entry.
		ArrayList<String> prevLabels = null;
		GeometryLayer layer = findEntry(currentLayer);
		if (layer != null && layer.getItemCount() > 0) {
			for (int i = 0; i < currentLayer.getFieldCount(); i++) {
				if (currentLayer.getAttr(i).getDefaultType() == DefaultType.DEFAULT_TYPE_LAST) {
					DrawFeature spatialObject = layer.getItem(layer.getItemCount() - 1);
					prevLabels = loadAttributeValues(currentLayer, spatialObject.getEntityId());
					break;
				}
			}
		}
		
		for (int i = 0; i < currentLayer.getFieldCount(); i++) {
			AttrItem attr = currentLayer.getAttr(i);
			
			String strResult = "";

			// ENTER uses the attribute's default value, LAST the previous feature's value stepped
			// by its increment, and any other default type an empty string.
			if (attr.getDefaultType() == DefaultType.DEFAULT_TYPE_ENTER) {
				strResult = attr.getDefaultValue();
			}
			else if (attr.getDefaultType() == DefaultType.DEFAULT_TYPE_LAST) {
				String strPrev = "";
				if (prevLabels != null && i < prevLabels.size()) {
					strPrev = prevLabels.get(i);
				}
				
				switch (attr.getAttributeType()) {
				case ENTITY_ATTRIBUTE_STYLE_INT32:
				{
					int nStep = ((GisIntAttrModel)attr).getIncrement();
					if (nStep != 0) {
						// e.g. a previous value of 12 with an increment of 2 gives 14.
						strResult = TextUtil.formatInt(NumberParser.parseInt(strPrev) + nStep);
					} else {
						strResult = strPrev;
					}
					break;
				}
				case ENTITY_ATTRIBUTE_STYLE_DOUBLE:
				{
					double dStep = ((GisDoubleAttrModel)attr).getIncrement();
					// Steps of 0.0001 or less in size count as zero and copy the previous value,
					// e.g. a step of 0.00005.
					if (Math.abs(dStep) > 0.0001) {
						strResult = TextUtil.formatDouble(NumberParser.parseDouble(strPrev) + dStep, ((GisDoubleAttrModel)attr).getDecimals());
					} else {
						strResult = strPrev;
					}
					break;
				}
				case ENTITY_ATTRIBUTE_STYLE_FILE:
					// File attributes never carry the previous value over and start empty.
					break;
				case ENTITY_ATTRIBUTE_STYLE_TEXT:
				{
					int nStep = ((ElectricAttributeInfo)attr).getIncrement();
					// An empty previous text is copied as it is, since nextSerialName is called
					// only on non-empty text.
					if(nStep != 0 && !strPrev.isEmpty()) {
						strResult = TextUtil.nextSerialName(strPrev, nStep);
					}
					else {
						strResult = strPrev;
					}
				}
				break;
				default:
					strResult = strPrev;
					break;
				}
			}

			columnValues.add(strResult);
		}
		
		// The working feature shows the label attributes; an index outside the values gives an
		// empty label.
		if (currentLayer != null && currentEntities != null) {
			if (currentLayer.getLabel1Index() >= 0 && currentLayer.getLabel1Index() < columnValues.size()) {
				currentEntities.setFirstLabel(columnValues.get(currentLayer.getLabel1Index()));
			} else {
				currentEntities.setFirstLabel("");
			}
			if (currentLayer.getLabel2Index() >= 0 && currentLayer.getLabel2Index() < columnValues.size()) {
				currentEntities.setSecondLabel(columnValues.get(currentLayer.getLabel2Index()));
			} else {
				currentEntities.setSecondLabel("");
			}
		}
	}
	
	/**
	 * Draws every layer for the visible extent, then the working feature with its nodes and labels
	 * when no tool is active, then the hit-test highlight. Layers are drawn in list order, so
	 * later layers cover earlier ones.
	 */
	public void draw(Canvas canvas, MapTransform displayTransform, float density) {
		double[] extent = displayTransform.rectToCoordBounds(canvas.getClipBounds());
		
		for (int i = 0; i < entries.size(); i++) {
			entries.get(i).drawSymbol(canvas, displayTransform, density, extent);
		}
		
		if (currentEntities != null && !ToolManager.getInstance().hasTool()) {
			if (pointPaint == null) {
				pointPaint = new Paint();
				pointPaint.setColor(Color.RED);
				pointPaint.setAntiAlias(false);
				pointPaint.setStyle(Paint.Style.STROKE);
				pointPaint.setTextSize(12.0f * density);
				pointPaint.setStrokeWidth(AppHelper.dpToPx(2));
			}

			Point3D mousePoint = null;
			// In polyline or polygon survey modes the live position is handed to drawNodes as an
			// extra point. TPS devices use the surveyed point; other devices use only a recent
			// GNSS fix that is not invalid.
			if (currentEntities.getEntityType() != EntityType.ENTITY_TYPE_SHP_POINT &&
					(SurveyManager.getInstance().getWorkMode() == WorkMode.WORK_MODE_SURVEY_POLYLINE || SurveyManager.getInstance().getWorkMode() == WorkMode.WORK_MODE_SURVEY_POLYGON)) {

				tagNEhCoord neholdCoord = null;
				if (AppHelper.isTpsDevice()) {
					neholdCoord = SurveyPointLocator.getInstance().getCoord();
				} else {
					if (LiveLocationCache.getInstance().isFixRecent() && LiveLocationCache.getInstance().getSolutionType() != FixType.FIX_TYPE_INVALID) {
						neholdCoord = LiveLocationCache.getInstance().getNeCoord();
					}
				}
				if (neholdCoord != null) {
					mousePoint = new Point3D();
					// Plane north goes into easting and east into northing, matching the stored
					// elements.
					mousePoint.easting = neholdCoord.getNorth();
					mousePoint.northing = neholdCoord.getEast();
					mousePoint.elevation = neholdCoord.getHeight();
				}
			}

			currentEntities.drawNodes(canvas, displayTransform, pointPaint, mousePoint);
			
			currentEntities.drawLabels(canvas, displayTransform, pointPaint);
			
			double dLength = 0.0;
			// Only an SHP polyline asks getValueAt for a length with the live position. Results of
			// 0.0001 m or less draw no text.
			if (currentEntities.getEntityType() == EntityType.ENTITY_TYPE_SHP_POLYLINE) {
				dLength = currentEntities.getValueAt(mousePoint);
			}
			if (dLength > 0.0001) {
				Paint paint = new Paint();
				paint.setColor(displayTransform.getLineDigits());
				paint.setTextSize((int)(14.0f * density));
				paint.setTextAlign(Paint.Align.CENTER);
				
				UnitType units = ProjectManager.getInstance().getLengthUnit();

				// The text is centred horizontally, with its baseline one text height below the
				// top edge.
				canvas.drawText(
						TextUtil.format2("%s:%s%s",
								AppHelper.getStringById(R.string.string_length),
										TextUtil.formatDouble(units.fromMeters(dLength)),
										units.getSuffix()
								),
						canvas.getWidth()/2,
						paint.getTextSize(),
						paint);
			}
		}
		
		// The hit feature is outlined in blue. Its anchor point gets a red cross with arms of
		// 1/120 of the canvas width, e.g. 9 pixels on a 1080-pixel canvas, after integer division.
		if (hitResult != null && hitResult.bounds != null) {
			if (linePaint == null) {
				linePaint = new Paint();
				linePaint.setStyle(Paint.Style.STROKE);
				linePaint.setAntiAlias(false);
				linePaint.setStrokeWidth(AppHelper.dpToPx(2));
				linePaint.setTextSize(12.0f * density);
			}
			linePaint.setColor(Color.BLUE);
			hitResult.bounds.drawHighlight(canvas, displayTransform, linePaint);
			Point3D point = hitResult.bounds.getAnchorPoint();
			if (point != null) {
				linePaint.setColor(Color.RED);
				
				float[] fResultX = new float[1];
				float[] fResultY = new float[1];
				displayTransform.coordToScreenInto(point.easting, point.northing, fResultX, fResultY);
				
				float fRect = canvas.getWidth() / 120;
				canvas.drawLine(fResultX[0], fResultY[0] - fRect, fResultX[0], fResultY[0] + fRect, linePaint);
				canvas.drawLine(fResultX[0] - fRect, fResultY[0], fResultX[0] + fRect, fResultY[0], linePaint);
			}
		}
	}
	
	/**
	 * Reads a backup row by id. Returns a PointRecord for TPS point types and a GnssSurveyRecord
	 * for survey types. Returns null for other types, a negative id, a missing row or a failed
	 * query. Column 1 holds the data and column 2 the point type.
	 */
	public Object loadRecord(long id) {
		SQLiteDatabase db = null;
		Cursor cursor = null;
		
		if (id >= 0) {
			try {
				String sql = TextUtil.format2("select * from [%s] where ID==%d;", backupTableName(), id);
				db = ProjectDatabase.getInstance().getDatabase();
				cursor = db.rawQuery(sql, null);
				if (!cursor.moveToFirst()) {
					cursor.close();
					cursor = null;
				}
			} catch (Exception e) {
				cursor = null;
			}
		}
		if (cursor != null) {
			PointType nType = PointType.fromValue(cursor.getInt(2));
			byte[] data = cursor.getBlob(1);
			cursor.close();
			if (nType.isTps()) {
				PointRecord tpsRecord = new PointRecord();
				tpsRecord.fromBytes(data);
				
				return tpsRecord;
			}
			if (nType.isSurvey()) {
				GnssSurveyRecord surveyRecord = new CoordSystemRecord();
				surveyRecord.loadFromBytes(data);
				
				return surveyRecord;
			}
		}
		
		return null;
	}
	
	/**
	 * Recomputes every linked point from its stored geodetic coordinates with the active
	 * coordinate system. Each updated record is journalled and rewritten in the backup table, and
	 * the element takes the new plane coordinates. A feature with any change then has its bounds
	 * and coordinates rewritten. Progress is posted as a percentage, e.g. feature 3 of 8 posts 37
	 * after integer division.
	 */
	public void updateCoordinates() {
		SQLiteDatabase db = ProjectDatabase.getInstance().getDatabase();
		if (db == null || !db.isOpen()) {
			return;
		}
		
		int nTotalCount = 0;
		for (int i = 0; i < entries.size(); i++) {
			nTotalCount += entries.get(i).getItemCount();
		}
		if (nTotalCount <= 0) {
			return;
		}
		
		int nIndex = 0;
		for (int i = 0; i < entries.size(); i++) {
			GeometryLayer layer = entries.get(i);
			
			for (int j = 0; j < layer.getItemCount(); j++) {
				SimpleEventPoster.postLevel(++nIndex * 100 / nTotalCount);
				DrawFeature spatialObject = layer.getItem(j);
				boolean bNeedToUpdate = false;
				for (int m = 0; m < spatialObject.getElementCount(); m++) {
					IdPointElement element = spatialObject.getElement(m);
					if (element.pointId >= 0) {
						Cursor cursor = null;
						try {
							String strSql = TextUtil.format2("select * from [%s] where ID==%d;", backupTableName(), element.pointId);
							cursor = db.rawQuery(strSql, null);
						} catch (Exception e) {
						}
						
						if (cursor != null && cursor.moveToFirst()) {
							bNeedToUpdate = true;
							GnssSurveyRecord surveyRecord = new CoordSystemRecord();
							surveyRecord.loadFromBytes(cursor.getBlob(1));
							
							tagDateTime dateTime = surveyRecord.getDateTime();
							tagNEhCoord neCoord = new tagNEhCoord();
							// The conversion uses the record's own date, and the stored offset is
							// added to the result.
							CoordSystemManager2.getInstance().blhToNeh(surveyRecord.getBlhCoord(), neCoord, dateTime.getYear(), dateTime.getMonth(), dateTime.getDay());
							
							neCoord.setNorth(neCoord.getNorth() + surveyRecord.offsetCoord.getNorth());
							neCoord.setEast(neCoord.getEast() + surveyRecord.offsetCoord.getEast());
							neCoord.setHeight(neCoord.getHeight() + surveyRecord.offsetCoord.getHeight());
							
							surveyRecord.setNeCoord(neCoord);

							String strTableName = backupTableName();
							BackupGisCoordinate backupGisCoordinate = new BackupGisCoordinate();
							backupGisCoordinate.recordId = element.pointId;
							backupGisCoordinate.name = strTableName;
							// The point type is kept only when the backup row has a type column.
							if (cursor.getColumnCount() > 2) {
								backupGisCoordinate.pointType = PointType.fromValue(cursor.getInt(2));
							}
							backupGisCoordinate.data = surveyRecord.toBytes();
							
							ProjectBackup.getInstance().appendRecord(BackupType.TYPE_BACKUP_GIS_COORDINATE_UPDATE, backupGisCoordinate.toBytes());
							
							ContentValues values = new ContentValues();
							values.put("PointData", backupGisCoordinate.data);
							if (cursor.getColumnCount() > 2) {
								values.put("PointType", backupGisCoordinate.pointType.getValue());
							}
							db.update(strTableName, values, "ID = ?", new String[] { String.valueOf(element.pointId) });
							
							element.easting = neCoord.getNorth();
							element.northing = neCoord.getEast();
							element.elevation = neCoord.getHeight();
						}
						
						if (cursor != null)
							cursor.close();
					}
				}
				if (bNeedToUpdate) {
					spatialObject.refreshBounds();
					
					// Uses index i into entities for the layer id, relying on entities and entries
					// sharing indexes.
					String strEntityTable = TextUtil.format2("%s_%d", entityTableName(), entities.get(i).getId());
					ContentValues values = new ContentValues();
					
					values.put("Boundary", spatialObject.encodeBounds());
					
					values.put("Coordinates", spatialObject.encodeElements());
					
					db.update(strEntityTable, values, "ID = ?", new String[] { String.valueOf(spatialObject.getEntityId()) });
				}
			}
		}
	}
	
	/**
	 * Empties a layer and drops its feature table, journalling the drop, while the layer stays
	 * defined. Returns false for an unknown layer. Editing and the highlight are cleared first
	 * when they belong to this layer.
	 */
	public boolean deleteLayerTable(CodeTable code) {
		GeometryLayer layer = findEntry(code);
		if (layer == null) {
			return false;
		}

		if (code == currentLayer) {
			clearEditing();
		}

		if (hitResult != null && hitResult.geometry == layer) {
			hitResult = null;
		}
		
		layer.clearItems();

		String entityTableName = TextUtil.format2("%s_%d", entityTableName(), code.getId());
		ProjectDatabase.getInstance().dropTable(entityTableName);

		ProjectBackup.getInstance().writeStringRecord(BackupType.TYPE_BACKUP_DROP_TABLE, entityTableName);
		
		return true;
	}
	
	/**
	 * Removes one feature from memory and from the database. Deleting the working feature also
	 * clears the current layer and all editing state.
	 */
	public void deleteEntity(CodeTable code, DrawFeature entity) {
		SQLiteDatabase db = ProjectDatabase.getInstance().getDatabase();
		if (db == null || !db.isOpen()) {
			return;
		}
		
		if (entity == currentEntities) {
			currentLayer = null;
			clearEditing();
		}
		
		GeometryLayer layer = findEntry(code);
		if (code == null  || layer == null) {
			return;
		}
		
		layer.removeItem(entity);
		
		if (hitResult != null && hitResult.geometry == layer && hitResult.bounds == entity) {
			hitResult = null;
		}
		
		String entityTableName = TextUtil.format2("%s_%d", entityTableName(), code.getId());
		// When the last feature of a layer goes, its entity table is dropped instead of deleting one
		// row, and the mode's backup table is dropped too once every layer of the mode is empty.
		// Each drop is journalled.
		if (layer.getItemCount() <= 0) {
			ProjectDatabase.getInstance().dropTable(entityTableName);
			ProjectBackup.getInstance().writeStringRecord(BackupType.TYPE_BACKUP_DROP_TABLE, entityTableName);
			
			if (allEntriesEmpty()) {
				ProjectDatabase.getInstance().dropTable(backupTableName());
				ProjectBackup.getInstance().writeStringRecord(BackupType.TYPE_BACKUP_DROP_TABLE, backupTableName());
			}
		}
		else {
			String strSql = TextUtil.format2("DELETE FROM [%s] WHERE ID= %d", entityTableName, entity.getEntityId());
			db.execSQL(strSql);
			
			ProjectBackup.getInstance().writeStringRecord(BackupType.TYPE_BACKUP_EXEC_SQL, strSql);
		}
	}
	
	/**
	 * Writes a feature and its attribute values to the layer's feature table, creating the table
	 * on first save. A feature whose id is below zero is inserted, takes the new row id and is
	 * added to the layer; any other feature is updated by id. Invalid features are skipped. Labels
	 * are set before the database check, so they change even when nothing is written.
	 */
	public void saveEntity(CodeTable code, DrawFeature entity, List<String> columns) {
		if (code == null || entity == null) {
			return;
		}
		
		if (!entity.hasValidData()) {
			return;
		}
		
		if (code.getLabel1Index() >= 0 && code.getLabel1Index() < columns.size()) {
			entity.setFirstLabel(columns.get(code.getLabel1Index()));
		} else {
			entity.setFirstLabel("");
		}
		
		if (code.getLabel2Index() >= 0 && code.getLabel2Index() < columns.size()) {
			entity.setSecondLabel(columns.get(code.getLabel2Index()));
		} else {
			entity.setSecondLabel("");
		}
		
		SQLiteDatabase db = ProjectDatabase.getInstance().getDatabase();
		if (db == null || !db.isOpen()) {
			return;
		}

		String strEntityTableName = TextUtil.format2("%s_%d", entityTableName(), code.getId());
		if (!ProjectDatabase.getInstance().hasTable(strEntityTableName)) {
			String sqlTable = "";
			// Attribute i becomes column Field_i after the four fixed columns. Integers and
			// checkboxes get int, doubles get DOUBLE, and others get CHAR of the attribute length.
			// For example, an integer and a text of length 20 give ", [Field_0] int, [Field_1]
			// CHAR(20)".
			for (int i = 0; i < code.getFieldCount(); ++i) {
				sqlTable += ", ";
				switch (code.getAttr(i).getAttributeType())
				{
				case ENTITY_ATTRIBUTE_STYLE_CHECK_BOX:
				case ENTITY_ATTRIBUTE_STYLE_INT32:
						sqlTable += TextUtil.format2("[Field_%d] int", i);
					break;
				case ENTITY_ATTRIBUTE_STYLE_DOUBLE:
						sqlTable += TextUtil.format2("[Field_%d] DOUBLE", i);
					break;
				default:
						sqlTable += TextUtil.format2("[Field_%d] CHAR(%d)", i, code.getAttr(i).getLength());
					break;
				}
			}
			String sql = TextUtil.format2("CREATE TABLE [%s] ([ID] INTEGER PRIMARY KEY AUTOINCREMENT, [EntityColor] int, [Boundary] BLOB, [Coordinates] BLOB%s)", strEntityTableName, sqlTable);
			db.execSQL(sql);
			
			ProjectBackup.getInstance().writeStringRecord(BackupType.TYPE_BACKUP_EXEC_SQL, sql);
		}
		
		if (entity.getEntityId() < 0) {
			BackupGisEntity backupGisEntity = new BackupGisEntity();
			backupGisEntity.name = strEntityTableName;
			backupGisEntity.payload = entity.encodeBounds();
			backupGisEntity.extra = entity.encodeElements();

			ContentValues values = new ContentValues();
			values.put("EntityColor", 0);
			values.put("Boundary", backupGisEntity.payload);
			values.put("Coordinates", backupGisEntity.extra);
			for (int i = 0; i < code.getFieldCount(); ++i) {
				// Attributes beyond the supplied values are stored with their defaults, e.g. 3
				// values for 5 attributes fill Field_3 and Field_4 from defaults.
				String strValue = "";
				if (i < columns.size()) {
					strValue = columns.get(i);
				}
				else {
					strValue = code.getAttr(i).getDefaultValue();
				}
				
				// The journal record gets each attribute's type and text alongside the row.
				backupGisEntity.entityTypes.add(code.getAttr(i).getAttributeType());
				backupGisEntity.labels.add(strValue);
				
				switch (code.getAttr(i).getAttributeType())
				{
				case ENTITY_ATTRIBUTE_STYLE_CHECK_BOX:
				case ENTITY_ATTRIBUTE_STYLE_INT32:
					values.put(TextUtil.format2("[Field_%d]", i), NumberParser.parseInt(strValue));
					break;
				case ENTITY_ATTRIBUTE_STYLE_DOUBLE:
					values.put(TextUtil.format2("[Field_%d]", i), NumberParser.parseDouble(strValue));
					break;
				default:
					values.put(TextUtil.format2("[Field_%d]", i), strValue);
					break;
				}
			}
			
			long id = db.insert(strEntityTableName, null, values);
			entity.setEntityId(id);
			
			backupGisEntity.recordId = id;
			
			ProjectBackup.getInstance().writeEntity(backupGisEntity);
			
			GeometryLayer spatialLayer = findEntry(code);
			if (spatialLayer != null) {
				spatialLayer.addItem(entity);
			}
		}
		else {
			BackupGisEntity backupGisEntity = new BackupGisEntity();
			backupGisEntity.recordId = entity.getEntityId();
			backupGisEntity.name = strEntityTableName;
			backupGisEntity.payload = entity.encodeBounds();
			backupGisEntity.extra = entity.encodeElements();
			ContentValues values = new ContentValues();
			values.put("Boundary", backupGisEntity.payload);
			values.put("Coordinates", backupGisEntity.extra);
			// On update only the supplied values are written; columns past the end of the list
			// keep their stored values.
			for (int i = 0; i < code.getFieldCount(); ++i) {
				if (i < columns.size()) {
					String strValue = columns.get(i);
					backupGisEntity.entityTypes.add(code.getAttr(i).getAttributeType());
					backupGisEntity.labels.add(strValue);
					
					switch (code.getAttr(i).getAttributeType())
					{
					case ENTITY_ATTRIBUTE_STYLE_CHECK_BOX:
					case ENTITY_ATTRIBUTE_STYLE_INT32:
						values.put(TextUtil.format2("[Field_%d]", i), NumberParser.parseInt(strValue));
						break;
					case ENTITY_ATTRIBUTE_STYLE_DOUBLE:
						values.put(TextUtil.format2("[Field_%d]", i), NumberParser.parseDouble(strValue));
						break;
					default:
						values.put(TextUtil.format2("[Field_%d]", i), strValue);
						break;
					}
				}
			}
			
			// An update failure is ignored, and the change is journalled anyway.
			try {
				db.update(strEntityTableName, values, "ID = ?", new String[] { String.valueOf(entity.getEntityId()) });
			} catch (Exception e) {
			}
			
			ProjectBackup.getInstance().appendRecord(BackupType.TYPE_BACKUP_GIS_ENTITY_UPDATE, backupGisEntity.toBytes());
		}
		
		entity.releaseResources();
	}
	
	/**
	 * Drops each layer's feature table and the mode's dictionary table, journalling every drop,
	 * then clears all in-memory layer and editing state. The backup point table is left in place.
	 */
	@Override
	public void clearEntities() {
		for (int i = 0; i < getEntityCount(); i++) {
			CodeTable code = getEntity(i);
			String strEntityTableName = TextUtil.format2("%s_%d", entityTableName(), code.getId());
			ProjectDatabase.getInstance().dropTable(strEntityTableName);
			
			ProjectBackup.getInstance().writeStringRecord(BackupType.TYPE_BACKUP_DROP_TABLE, strEntityTableName);
		}
		
		String strTableName = dicTableName();
		ProjectDatabase.getInstance().dropTable(strTableName);
		
		ProjectBackup.getInstance().writeStringRecord(BackupType.TYPE_BACKUP_DROP_TABLE, strTableName);
		
		hitResult = null;
		currentLayer = null;
		currentEntities = null;
		editingEntities = null;
		entries.clear();
		
		super.clearEntities();
	}
	
	/**
	 * Searches from the last-drawn layer back to the first for a feature inside a selection box
	 * around the screen point. The hit is stored for highlighting and returned. Returns null when
	 * nothing is hit or there is no view. Searching backwards picks the layer drawn on top.
	 */
	public EntityRecord hitTestEntry(PointF pt, MapTransform displayCoordTransform) {
		hitResult = null;
		if (displayCoordTransform == null || displayCoordTransform.getViewBounds() == null) {
			return null;
		}

		double[] selBox = displayCoordTransform.getSelectionBox(pt.x, pt.y, displayCoordTransform.getSymbolSize());
		
		for (int i = entries.size() - 1; i >= 0; i--) {
			GeometryLayer layer = entries.get(i);
			
			DrawableElement bounds = layer.makeBounds(selBox[0], selBox[2], selBox[1], selBox[3]);
			if (bounds != null) {
				EntityRecord result = new EntityRecord();
				result.geometry = layer;
				result.bounds = bounds;
				
				hitResult = result;
				return result;
			}
		}
		
		return null;
	}
	
	/**
	 * Indexes outside the layer list are ignored.
	 */
	public void selectLayer(int index) {
		if (index >= 0 && index < entities.size()) {
			currentLayer = entities.get(index);
		}
	}
	
	/**
	 * Removes a layer completely: it empties the layer, drops its feature table, removes it from
	 * the parent list and entries, and deletes its dictionary row, journalling the delete. Returns
	 * false for a null layer, a negative id, a closed database, or when the parent removal fails.
	 */
	@Override
	public boolean removeEntity(CodeTable code) {
		if (code == null || code.getId() < 0) {
			return false;
		}
		
		SQLiteDatabase db = ProjectDatabase.getInstance().getDatabase();
		if (db == null || !db.isOpen()) {
			return false;
		}
		
		// The entry is looked up before the parent removal, because findEntry pairs by index and
		// indexes shift once the layer is gone.
		GeometryLayer layer = findEntry(code);
		deleteLayerTable(code);
		if (super.removeEntity(code) == false)
			return false;
		
		if (code == currentLayer) {
			currentLayer = null;
		}
		
		if (hitResult != null && hitResult.geometry == layer) {
			hitResult = null;
		}
		entries.remove(layer);
		
		String sql = TextUtil.format2("DELETE FROM %s WHERE ID=%d", dicTableName(), code.getId());
		db.execSQL(sql);
		
		ProjectBackup.getInstance().writeStringRecord(BackupType.TYPE_BACKUP_EXEC_SQL, sql);
		
		return true;
	}
	
	/**
	 * Layers not in the list are ignored.
	 */
	public void setCurrentLayer(CodeTable code) {
		if (!entities.contains(code)) {
			return;
		}

		currentLayer = code;
	}
	
	/**
	 * Starts editing a stored feature. The stored object is kept in editingEntities, and a new
	 * working feature of the layer's type takes its id and its elements, so changes go to the
	 * working feature until commitEdits. Attribute values are reloaded from the feature's row.
	 */
	public void startEditing(CodeTable code, DrawFeature obj) {
		if (code == null || obj == null) {
			return;
		}

		clearEditing();
		
		currentLayer = code;
		editingEntities = obj;
		
		columnValues.clear();
		columnValues.addAll(loadAttributeValues(code, obj.getEntityId()));
		
		switch (getCurrentLayer().getEntityType()) {
		case ENTITY_TYPE_POINT:
			currentEntities = new PointFeature();
			break;
		case ENTITY_TYPE_POLYLINE:
			currentEntities = new PolylineEntity();
			break;
		case ENTITY_TYPE_POLYGON:
			currentEntities = new PolygonEntity();
			break;
		default:
			currentEntities = new PointFeature();
			break;
		}

		currentEntities.setEntityId(editingEntities.getEntityId());
		for (int i = 0; i < obj.getElementCount(); i++) {
			currentEntities.addElement(obj.getElement(i));
		}
	}
	
	/**
	 * Replaces the working attribute values and refreshes the working feature's labels from them;
	 * indexes outside the list give empty labels.
	 */
	public void setDisplayValues(List<String> lineDisplay) {
		columnValues.clear();
		columnValues.addAll(lineDisplay);

		if (currentLayer != null && currentEntities != null) {
			if (currentLayer.getLabel1Index() >= 0 && currentLayer.getLabel1Index() < lineDisplay.size()) {
				currentEntities.setFirstLabel(lineDisplay.get(currentLayer.getLabel1Index()));
			}
			else {
				currentEntities.setFirstLabel("");
			}
			if (currentLayer.getLabel2Index() >= 0 && currentLayer.getLabel2Index() < lineDisplay.size()) {
				currentEntities.setSecondLabel(lineDisplay.get(currentLayer.getLabel2Index()));
			}
			else {
				currentEntities.setSecondLabel("");
			}
		}
	}
	
	/**
	 * Maps the work mode to a layer mode. When the mode or custom function changes, it resets
	 * in-memory state so the next loadLayers reads the new mode's tables. The null work mode is
	 * ignored unless mode 1 or 2 is active, in which case it falls back to mode 0. Setting the
	 * same mode and function again keeps the loaded state.
	 */
	public void setWorkMode(WorkMode workMode) {
		if (workMode == WorkMode.WORK_MODE_NULL) {
			if (!(layerMode == 1 || layerMode == 2)) {
				return;
			}
		}
		
		int nLayerMode = 0;
		String strModeName = "";
		switch (workMode) {
		case WORK_MODE_SURVEY_POLYGON:
			nLayerMode = 2;
			break;
		case WORK_MODE_CUSTOM_FUNCTION:
		{
			nLayerMode = 16;
			ProjectFile codeFile = CustomFunctionStore.getInstance().getSelectedFunction();
			if (codeFile != null) {
				// The function's hash becomes modeName, giving each custom function its own
				// tables.
				strModeName = codeFile.computeMd5Hex();
			}
		}
			break;
		case WORK_MODE_SURVEY_POLYLINE:
			nLayerMode = 1;
			break;
		default:
			nLayerMode = 0;
			break;
		}
		
		if (layerMode == nLayerMode && strModeName.equals(modeName)) {
			return;
		}
		
		layerMode = nLayerMode;
		modeName = strModeName;
		
		reset();
	}
	
	/**
	 * Returns the working feature's own result, or false when nothing is being edited.
	 */
	public boolean addPoint(IdPointElement point) {
		if (currentEntities == null) {
			return false;
		}
		
		return currentEntities.addElement(point);
	}

	/**
	 * Writes a changed layer definition to the dictionary table, refreshes the name and style of
	 * the GeometryLayer with the same id, and journals the change. When the feature table exists,
	 * it also adds columns for new attributes. Returns false for a null layer, a negative id or a
	 * closed database.
	 */
	public boolean updateLayer(CodeTable code) {
		if (code == null || code.getId() < 0)
			return false;

		SQLiteDatabase db = ProjectDatabase.getInstance().getDatabase();
		if (db == null || !db.isOpen()) {
			return false;
		}
		
		GeometryLayer layer = null;
		for (int i = 0; i < entries.size(); i++) {
			if (code.getId() == entries.get(i).getLayerId()) {
				layer = entries.get(i);
				break;
			}
		}
		
		layer.setLayerName(code.getName());
		layer.setStyle(code.getStyle());
		
		ContentValues values = new ContentValues();
		values.put("Name", code.getName());
		values.put("Note", code.getNote());
		values.put("Style", code.getEntityStyle());
		values.put("Label1", code.getLabel1Index());
		values.put("Label2", code.getLabel2Index());
		values.put("Description", code.getAttributes());
		
		String tableName = dicTableName();
		db.update(TextUtil.format2("[%s]", tableName), values, "ID = ?", new String[] { String.valueOf(code.getId()) });
		
		GisLayerBackup backup = new GisLayerBackup();
		backup.recordId = code.getId();
		backup.name = tableName;
		backup.code = code.getName();
		backup.path = code.getName();
		backup.geometry = code.getEntityStyle();
		backup.layerType = code.getLabel1Index();
		backup.layerStyle = code.getLabel2Index();
		backup.extraData = code.getAttributes();
		
		ProjectBackup.getInstance().appendRecord(BackupType.TYPE_BACKUP_GIS_LAYER_UPDATE, backup.toBytes());
		
		if (!isTableMissing(code)) {
			String strTableName = TextUtil.format2("%s_%d", entityTableName(), code.getId());
			try {
				Cursor cursor = db.rawQuery(TextUtil.format2("select * from [%s];", strTableName), null);
				// add columns for attributes appended since the table was created
				for (int i = cursor.getColumnCount() - 4; i < code.getFieldCount(); i++) {
					String field;
					// For example, a table with 6 columns holds 2 attributes, so a layer that now
					// has 4 gets Field_2 and Field_3. The new columns default to 0 or an empty
					// string, so existing rows have a value.
					switch (code.getAttr(i).getAttributeType())
					{
					case ENTITY_ATTRIBUTE_STYLE_CHECK_BOX:
					case ENTITY_ATTRIBUTE_STYLE_INT32:
						field = TextUtil.format2("[Field_%d] int DEFAULT 0", i);
						break;
					case ENTITY_ATTRIBUTE_STYLE_DOUBLE:
						field = TextUtil.format2("[Field_%d] DOUBLE DEFAULT 0", i);
						break;
					default:
						field = TextUtil.format2("[Field_%d] CHAR(%d) DEFAULT ''", i, code.getAttr(i).getLength());
						break;
					}
					String strSql = TextUtil.format2("ALTER TABLE [%s] ADD %s;", strTableName, field);
					// A failing ALTER is ignored, and the statement is journalled either way.
					try {
						db.execSQL(strSql);
					} catch (Exception e) {
					}
					
					ProjectBackup.getInstance().writeStringRecord(BackupType.TYPE_BACKUP_EXEC_SQL, strSql);
				}
				
				cursor.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return true;
	}
	
	/**
	 * Removes the last element of the working feature and returns what the feature's own
	 * removeLastElement reports; false when there is no working feature.
	 */
	public boolean removeLastElement() {
		if (currentEntities == null) {
			return false;
		}
		
		return currentEntities.removeLastElement();
	}
	
	/**
	 * True when the working feature reports itself valid; commitEdits saves only then.
	 */
	public boolean hasRedoable() {
		if (currentEntities == null) {
			return false;
		}
		
		return currentEntities.isValid();
	}

	/**
	 * Drops the working and edited features and the highlight; the current layer and attribute
	 * values stay.
	 */
	public void clearEditing() {
		currentEntities = null;
		editingEntities = null;
		hitResult = null;
	}

	/**
	 * Forgets all loaded layers and working state and marks the layers unloaded; the database is
	 * untouched.
	 */
	public void reset() {
		loaded = false;
		entities.clear();
		entries.clear();
		columnValues.clear();
		hitResult = null;
		currentEntities = null;
		currentLayer = null;
	}
	
	/**
	 * Writes each layer that has a feature table to a KML file, one placemark per feature. Each
	 * placemark is named by the primary label, with the secondary label as its description.
	 * Returns true once all layers are processed. An exception outside the per-layer loop deletes
	 * the partial file and returns false.
	 */
	public boolean writeKmlFile(String strFileName) {
		SQLiteDatabase db = ProjectDatabase.getInstance().getDatabase();
		if (db == null || !db.isOpen()) {
			return false;
		}
		
		CodeTable layer = null;
		Cursor cursor = null;
		
		if (entities.size() <= 0 || strFileName == null || strFileName.trim().isEmpty()) {
			return false;
		}
		
		KmlWriter kmlWriter = new KmlWriter();
		try {
			if (!kmlWriter.open(strFileName, true)) {
				return false;
			}
			
			for (int i = 0; i < entities.size(); i++) {
				layer = entities.get(i);
				
				String strTableName = TextUtil.format2("%s_%d", entityTableName(), layer.getId());
				if (!ProjectDatabase.getInstance().hasTable(strTableName)) {
					continue;
				}
				
				try	{
					cursor = db.rawQuery(TextUtil.format2("select * from [%s];", strTableName), null);
					if (cursor == null) {
						continue;
					}
				}
				catch (Exception e) {
					continue;
				}
				
				// a failing row skips the rest of this layer
				try {
					while (cursor.moveToNext()) {
						KmlWriter.Placemark placemark = kmlWriter.new Placemark();
						
						DrawFeature spatialInfo = null;
						switch (layer.getEntityType()) {
						case ENTITY_TYPE_POINT:
							spatialInfo = new PointFeature();
							placemark.setType(0);
							break;
						case ENTITY_TYPE_POLYLINE:
							spatialInfo = new PolylineEntity();
							placemark.setType(1);
							break;
						case ENTITY_TYPE_POLYGON:
							spatialInfo = new PolygonEntity();
							placemark.setType(2);
							break;
						default:
							break;
						}
						
						spatialInfo.setEntityId(cursor.getInt(0));
						spatialInfo.loadBounds(cursor.getBlob(2));
						spatialInfo.decodeElements(cursor.getBlob(3));
						
						for (int m = 0; m < spatialInfo.getElementCount(); m++) {
							IdPointElement element = spatialInfo.getElement(m);
							
							Cursor cursor1 = null;
							// Linked points take their geodetic coordinates from the stored survey
							// record; other points are converted from plane coordinates.
							if (element.pointId >= 0) {
								try {
									String strSql = TextUtil.format2("select * from [%s] where ID==%d;", backupTableName(), element.pointId);
									cursor1 = db.rawQuery(strSql, null);
									if (!cursor1.moveToFirst()) {
										cursor1.close();
										cursor1 = null;
									}
								} catch (Exception e) {
									cursor1 = null;
								}
							}
							GnssSurveyRecord record = null;
							if (cursor1 != null) {
								record = new CoordSystemRecord();
								record.loadFromBytes(cursor1.getBlob(1));
							}
							
							tagBLHCoord blhCoord;
							if (record != null) {
								blhCoord = new tagBLHCoord();
								blhCoord.copyFrom(record.getBlhCoord());
							}
							else {
								blhCoord = CoordSystemManager2.getInstance().nehToBlh(element.easting, element.northing, element.elevation);
							}
							placemark.addCoord(blhCoord);
							
							if (cursor1 != null) {
								cursor1.close();
							}
						}
						
						if (layer.getLabel1Index() >= 0 && layer.getLabel1Index() < layer.getFieldCount()) {
							spatialInfo.setFirstLabel(cursor.getString(layer.getLabel1Index() + 4));
						}
						if (layer.getLabel2Index() >= 0 && layer.getLabel2Index() < layer.getFieldCount()) {
							spatialInfo.setSecondLabel(cursor.getString(layer.getLabel2Index() + 4));
						}

						placemark.setName(spatialInfo.getFirstLabel());
						placemark.setDescription(spatialInfo.getSecondLabel());
						
						kmlWriter.writePlacemark(placemark);
					}
					cursor.close();
				} catch (Exception e) {
				}
			}
			
			kmlWriter.close();
			return true;
		} catch(Exception e) {
		}
		
		try {
			File file = new File(strFileName);
			file.delete();
		} catch(Exception e1) {
			
		}
			
		return false;
	}
	
	/**
	 * Builds a KMZ. It writes a temporary KML at the target path plus ".kml", stores it as the
	 * doc.kml entry of a zip at the target path, then deletes the temporary file. On a zip failure
	 * both files are removed and false is returned.
	 */
	public boolean exportKmz(String strFileName) {
		String kmlFile = strFileName + ".kml";
		
		if (!writeKmlFile(kmlFile)) {
			return false;
		}
		
		ZipOutputStream zipfile = null;
		FileInputStream inputStream = null;
		try {
			zipfile = new ZipOutputStream(new FileOutputStream(strFileName));
			ZipEntry zipentry = new ZipEntry("doc.kml");
			zipfile.putNextEntry(zipentry);
			inputStream = new FileInputStream(kmlFile);
			// Copies in 4096-byte blocks until read returns -1.
			byte[] data = new byte[4096];
			int readInt = 0;
			while((readInt = inputStream.read(data)) != -1) {
				zipfile.write(data, 0, readInt);
			}
			inputStream.close();
			zipfile.closeEntry();
			zipfile.finish();
			zipfile.close();
		} catch (Exception e) {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e1) {
				}
			}
			if (zipfile != null) {
				try {
					zipfile.close();
				} catch (IOException e1) {
				}
			}
			File file = new File(strFileName);
			if (file.exists()) {
				file.delete();
			}
			File kmlfile = new File(kmlFile);
			if (kmlfile.exists()) {
				kmlfile.delete();
			}
			e.printStackTrace();
			return false;
		}
		
		File file = new File(kmlFile);
		if (file.exists()) {
			file.delete();
		}
		
		AppHelper.logDebug(strFileName);
		return true;
	}
	
	/**
	 * Writes each point, polyline or polygon layer that has a feature table as a shapefile set
	 * named after the layer, with a .dbf of its attributes and a .prj. With bTransform, plane
	 * coordinates and the current coordinate system are written; otherwise longitude, latitude and
	 * height with a WGS84 .prj. Returns true when at least one layer was written. A layer of
	 * another type, with no table, or failing partway is skipped.
	 */
	public boolean exportShapefiles(String strFileFolder, String strTextEncoding, boolean bTransform) {
		SQLiteDatabase db = ProjectDatabase.getInstance().getDatabase();
		if (db == null || !db.isOpen()) {
			return false;
		}
		
		boolean bOK = false;
		for (int i = 0; i < entities.size(); i++) {
			CodeTable layer = entities.get(i);
			
			String strShpFolder = TextUtil.format2("%s/%s", strFileFolder, layer.getName());
			
			// ESRI shape types: 11 PointZ, 13 PolyLineZ, 15 PolygonZ
			ShapeFileWriter writer = null;
			if (layer.getEntityType() == EntityType.ENTITY_TYPE_POINT) {
				writer = new ShapeFileWriter(11);
			} else if (layer.getEntityType() == EntityType.ENTITY_TYPE_POLYLINE) {
				writer = new ShapeFileWriter(13);
			} else if (layer.getEntityType() == EntityType.ENTITY_TYPE_POLYGON) {
				writer = new ShapeFileWriter(15);
			} else {
				continue;
			}

			String strTableName = TextUtil.format2("%s_%d", entityTableName(), layer.getId());
			if (!ProjectDatabase.getInstance().hasTable(strTableName)) {
				continue;
			}
			
			Cursor cursor = null;
			
			try	{
				cursor = db.rawQuery(TextUtil.format2("select * from [%s];", strTableName), null);
				if (cursor == null) {
					continue;
				}					
			}
			catch (Exception e) {
				continue;
			}
			
			// File and image attachments are copied into Files and Images subfolders of the target
			// folder.
			StorageUtils.ensureDir(strFileFolder);

			String strFileFolder1 = strFileFolder + File.separator + "Files";
			String strImageFolder1 = strFileFolder + File.separator + "Images";

			CDbfWriter dbfWriter = new CDbfWriter();

			dbfWriter.create(strShpFolder + ".dbf");
			
			byte[] destByte = null;
			// Field names are encoded with the given encoding. Integers and checkboxes use dbf
			// type 1, doubles type 2, and other attributes type 0 with the attribute length, the
			// same codes importShapefile reads.
			for (int j = 0; j < layer.getFieldCount(); ++j) {
				String strHeaderText = layer.getAttr(j).getName();
				try {
					destByte = strHeaderText.getBytes(strTextEncoding);
				} catch (UnsupportedEncodingException e) {
				}
				switch (layer.getAttr(j).getAttributeType()) {
				case ENTITY_ATTRIBUTE_STYLE_CHECK_BOX:
				case ENTITY_ATTRIBUTE_STYLE_INT32:
					dbfWriter.addField(destByte, destByte.length, 1, 10, 8);
					break;
				case ENTITY_ATTRIBUTE_STYLE_DOUBLE:
					dbfWriter.addField(destByte, destByte.length, 2, 10, 8);
					break;
				default:
					dbfWriter.addField(destByte, destByte.length, 0, layer.getAttr(j).getLength(), 8);
					break;
				}
			}

			TextUtil.format2("Latitude,Longitude,Altitude,x,y,h,UTCDate,UTCTime\r\n");

			try {
				// fieldIndex counts rows, so shape n and dbf row n describe the same feature.
				int fieldIndex = 0;
				while (cursor.moveToNext()) {
					DrawFeature feature = null;
					switch (layer.getEntityType()) {
					case ENTITY_TYPE_POINT:
						feature = new PointFeature();
						break;
					case ENTITY_TYPE_POLYLINE:
						feature = new PolylineEntity();
						break;
					case ENTITY_TYPE_POLYGON:
						feature = new PolygonEntity();
						break;
					}

					feature.setEntityId(cursor.getInt(0));
					feature.loadBounds(cursor.getBlob(2));
					feature.decodeElements(cursor.getBlob(3));

					int shpFileType = writer.getShapeType();

					// A builder of the writer's shape type collects the feature's vertices into
					// one shape.
					ShapeBuilder shapeBuider = new ShapeBuilder(shpFileType);

					for (int m = 0; m < feature.getElementCount(); ++m) {
						IdPointElement element = feature.getElement(m);

						if (bTransform) {
							// x is the east (the field northing) and y the north (easting), matching
							// the longitude-first order used in the geodetic branch.
							shapeBuider.addPoint(new ShapePoint(element.northing, element.easting, element.elevation));
						}
						else {
							// Longitude goes first as x and latitude second as y.
							tagBLHCoord point = CoordSystemManager2.getInstance().nehToBlh
								(element.easting, element.northing, element.elevation);
							shapeBuider.addPoint(new ShapePoint(point.getLongitude(), point.getLatitude(), point.getHeight()));
						}
					}
					writer.addShape(shapeBuider);

					// Attribute n is read from column n + 4, after the four fixed columns.
					int nColumnCount = Math.min(layer.getFieldCount(), cursor.getColumnCount());
					for (int n = 0; n < nColumnCount; ++n) {
						switch (layer.getAttr(n).getAttributeType()) {
						case ENTITY_ATTRIBUTE_STYLE_CHECK_BOX:
						case ENTITY_ATTRIBUTE_STYLE_INT32:
							dbfWriter.writeIntegerAttribute(fieldIndex, n, cursor.getInt(n + 4));
							break;
						case ENTITY_ATTRIBUTE_STYLE_DOUBLE:
							dbfWriter.writeDoubleAttribute(fieldIndex, n, cursor.getDouble(n + 4));
							break;
						case ENTITY_ATTRIBUTE_STYLE_FILE: {
							FileAttributeKind newKindEnum = FileAttributeKind.fromValue(((GisFileAttrModel)layer.getAttr(n)).getFileType());
							String strImageName = cursor.getString(n + 4);
							// Only non-empty attachment names are copied and written; an empty
							// name leaves the dbf cell unwritten.
							if (!strImageName.isEmpty()) {
								if (newKindEnum == FileAttributeKind.PATH) {
									StorageUtils.ensureDir(strFileFolder1);
									String strOldName = ProjectManager.getInstance().getProjectFilesPath() + File.separator + strImageName;
									String strNewName = strFileFolder1 + File.separator + strImageName;

									StorageUtils.copyFilePath(strOldName, strNewName);
								} else if (newKindEnum == FileAttributeKind.PHOTO_SKETCH) {
									StorageUtils.ensureDir(strImageFolder1);
									String strOldName = ProjectManager.getInstance().getProjectImagesPath() + File.separator + strImageName;
									String strNewName = strImageFolder1 + File.separator + strImageName;

									StorageUtils.copyFilePath(strOldName, strNewName);
								}
							}
							if (!strImageName.isEmpty()) {
								try {
									byte[] bytes = strImageName.getBytes(strTextEncoding);
									dbfWriter.writeStringAttribute(fieldIndex, n, bytes, bytes.length);
								} catch (UnsupportedEncodingException e) {
								}
							}
						}
							break;
						default : {
							String strValue = cursor.getString(n + 4);
							// Empty text leaves the dbf cell unwritten.
							if (!strValue.isEmpty()) {
								try {
									byte[] bytes = strValue.getBytes(strTextEncoding);
									dbfWriter.writeStringAttribute(fieldIndex, n, bytes, bytes.length);
								} catch (UnsupportedEncodingException e) {
								}
							}
						}
							break;
						}
					}
					++fieldIndex;
				}
				
				

				// The dbf is closed before the shape files are written. A write failure skips the
				// .prj and leaves this layer uncounted.
				cursor.close();

				dbfWriter.close();

				try {
					writer.write(strShpFolder);
				} catch (IOException e) {
					continue;
				}

				if (bTransform) {
					writeCurrentProjection(strShpFolder + ".prj");
				}
				else {
					writeWgs84Projection(strShpFolder + ".prj");
				}

				AppHelper.logDebug(strShpFolder + ".shp");
				AppHelper.logDebug(strShpFolder + ".shx");
				AppHelper.logDebug(strShpFolder + ".dbf");
				AppHelper.logDebug(strShpFolder + ".prj");

				bOK = true;
			} catch (Exception e) {
				// On failure the cursor and dbf writer are closed if the cursor is still open, and
				// the next layer follows.
				if (!cursor.isClosed()) {
					cursor.close();
					dbfWriter.close();
				}
				continue;
			}

		}
		
		return bOK;
	}

	/**
	 * Has an empty body, so calls have no effect.
	 */
	public void refresh() {
	}
}
