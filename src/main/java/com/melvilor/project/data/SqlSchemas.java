/*
 * Holds CREATE TABLE statements as strings for the project database: file and app-version
 * metadata, GNSS and total-station setup records, stored points, stakeout lines and files, road
 * transects, point backups, and CAD layers and entities. Identifiers are bracket-quoted, and
 * numeric ids use INTEGER PRIMARY KEY, several with AUTOINCREMENT. No SQL runs here; callers pass
 * the strings to the database. The two FORMAT_ strings first need a table name substituted.
 */
package com.melvilor.project.data;

public class SqlSchemas
{
	/**
	 * ID is INTEGER PRIMARY KEY without AUTOINCREMENT, so in SQLite it aliases the rowid and the
	 * ids of deleted rows can be reused.
	 */
	public static String	TABLE_FILE_INFO				= "CREATE TABLE [FileInfoTable] ([ID] INTEGER PRIMARY KEY, [FileName] CHAR, [FileRemark] CHAR, [DateTime] CHAR);";
	public static String	TABLE_APP_VERSION			= "CREATE TABLE [AppVersionTable] ([ID] INTEGER PRIMARY KEY, [DateTime] CHAR, [AppVersion] CHAR);";

	/**
	 * Tables keyed by a KeyId string declare it NOT NULL only; the schema enforces no uniqueness,
	 * so callers must keep keys distinct themselves.
	 */
	public static String	sqlCreateAntennaInfoTable	= "CREATE TABLE [AntennaInfoTable] ([KeyId] CHAR NOT NULL, [Type] CHAR, [H] DOUBLE, [R] DOUBLE, [HL1] DOUBLE, [HL2] DOUBLE);";
	/**
	 * AUTOINCREMENT keeps ids strictly increasing, so an ID freed by a delete is never handed out
	 * again.
	 */
	public static String	sqlCreateCoordSystemTable	= "CREATE TABLE [CoordinateSystemTable] ([ID] INTEGER PRIMARY KEY AUTOINCREMENT, [Type] int, [MountPoint] CHAR, [ParamValue] CHAR);";

	public static String	sqlCreateGnssRefStationTable= "CREATE TABLE [GnssRefStationTable] ([KeyId] CHAR NOT NULL,"
		+ "[BaseId] CHAR, [DiffType] int, [Latitude] DOUBLE, [Longitude] DOUBLE, [Altitude] DOUBLE, [DateTime] CHAR);";

	/**
	 * Long statements are built by concatenation. Every join falls right after a comma, so the
	 * pieces form one column list. A leading space on a piece is optional.
	 */
	public static String	TABLE_TPS_ORIENTATION_SETUP			= "CREATE TABLE [TpsOrientationSetupTable] ([KeyId] CHAR NOT NULL,"
		+ "[StationPointID] INTEGER, [StationPointName] CHAR, [StationCoordNorth] DOUBLE, [StationCoordEast] DOUBLE, [StationCoordHeight] DOUBLE, [StationHeight] DOUBLE,"
		+ " [BackSightType] INTEGER, [BackSightPointName] CHAR, [BackSightCoordNorth] DOUBLE, [BackSightCoordEast] DOUBLE, [BackSightCoordHeight] DOUBLE, [DirectionAzimuth] DOUBLE, [DatumAzimuth] DOUBLE,"
		+ " [DatumDistance] DOUBLE, [BackwardAzimuth] INTEGER, [CorrectTime] CHAR, [TpsZeroType] int, [SlopeDistance] DOUBLE, [HorizontalDistance] DOUBLE, [HeightDiff] DOUBLE,"
		+ " [HorizontalAngle] DOUBLE, [VerticalAngle] DOUBLE, [TargetMode] int, [TargetHeight] DOUBLE, [PrismConstant] DOUBLE);";

	public static String	TABLE_BASE_CHANGE_CORRECT			= "CREATE TABLE [BaseChangeCorrectTable] ([KeyId] CHAR NOT NULL,"
			+ " [GnssPointName] CHAR, [GnssLatitude] DOUBLE, [GnssLongitude] DOUBLE, [GnssAltitude] DOUBLE,"
			+ " [KnownPointName] CHAR, [KnownNorth] DOUBLE, [KnownEast] DOUBLE, [KnownHeight] DOUBLE,"
			+ " [BaseKeyId] CHAR, [CorrectTime] CHAR,"
			+ " [CorrectLatitude] DOUBLE, [CorrectLongitude] DOUBLE, [CorrectAltitude] DOUBLE);";

	
	public static String	TABLE_OFFSET_POINT_CORRECT			= "CREATE TABLE [OffsetPointCorrectTable] ([KeyId] CHAR NOT NULL, [OrientationType] int,"
			+ " [GnssPointName] CHAR, [GnssCoordNorth] DOUBLE, [GnssCoordEast] DOUBLE, [GnssCoordHeight] DOUBLE, [ReferenceAzimuth] DOUBLE,"
			+ " [TargetPointName] CHAR, [TargetCoordNorth] DOUBLE, [TargetCoordEast] DOUBLE, [TargetCoordHeight] DOUBLE,"
			+ " [CorrectTime] CHAR, [CornerAngle] DOUBLE, [Length] DOUBLE, [HeightDiff] DOUBLE);";

	
	/**
	 * Structured point details live in BLOB columns (PointData, StakeoutData, ImageRemark,
	 * Description), so their layout is set by the code that serializes them, not by this schema.
	 */
	public static String	TABLE_POINT			= "CREATE TABLE [CoordinatePointTable] ([ID] INTEGER PRIMARY KEY AUTOINCREMENT, [DeleteSign] int,"
		+ " [Name] CHAR, [Code], [Note] CHAR, [StakeState] int, [TargetIndex] int, [PointType] int, [SurveyMode] int,"
		+ " [PointData] BLOB, [StakeoutData] BLOB, [ImageRemark] BLOB, [Description] BLOB, [DateTime] CHAR);";

	public static String	TABLE_STAKE_POLYLINE			= "CREATE TABLE [StakePolylineTable] ([ID] INTEGER PRIMARY KEY AUTOINCREMENT, [KeyId] CHAR NOT NULL,"
		+ " [Name] CHAR, [StartMileage] DOUBLE, [InputType] int,"
		+ " [StartName] CHAR, [StartNorth] DOUBLE, [StartEast] DOUBLE, [StartHeight] DOUBLE,"
		+ " [EndName] CHAR, [EndNorth] DOUBLE, [EndEast] DOUBLE, [EndHeight] DOUBLE,"
		+ " [Azimuth] DOUBLE, [Length] DOUBLE, [HeightDiff] DOUBLE);";

	public static String	TABLE_STAKE_FILE_ITEM			= "CREATE TABLE [StakeFileItemTable] ([ID] INTEGER PRIMARY KEY AUTOINCREMENT, [KeyId] CHAR NOT NULL, [Name] CHAR, [FilePath] CHAR);";
	public static String	TABLE_ROAD_TRANSECT			= "CREATE TABLE [RoadTransectTable] ([ID] INTEGER PRIMARY KEY AUTOINCREMENT, [Mileage] INTEGER, [AfterMileage] int, [OffsetAngle] INTEGER, [PointData] BLOB);";
	public static String	TABLE_COORDINATE_BACKUP		= "CREATE TABLE [CoordinateBackupTable] ([ID] INTEGER PRIMARY KEY AUTOINCREMENT, [KeyId] INTEGER, [PointType] int, [PointData] BLOB);";

	/**
	 * BOOL is not a native SQLite type; the declared name gives the two flag columns numeric
	 * affinity, so the flags are stored as numbers.
	 */
	public static String	TABLE_CAD_LAYER				= "CREATE TABLE [CadLayerTable] ([ID] INTEGER PRIMARY KEY AUTOINCREMENT, [LayerName] CHAR, [LayerColor] int, [LayerVisible] BOOL, [SelectEnable] BOOL, [ConstantWidth] DOUBLE, [LineStyle] int);";
	public static String	TABLE_CAD_ENTITY			= "CREATE TABLE [CadEntityTable] ([ID] INTEGER PRIMARY KEY AUTOINCREMENT, [LayerID] int, [EntityType] int, [EntityColor] int, [ValueDetails] BLOB);";

	/**
	 * Template for a per-format table: substitute the table name for %s with String.format before
	 * running it. For example, a name T gives CREATE TABLE [T] (...).
	 */
	public static String	FORMAT_TABLE				= "CREATE TABLE [%s] ([ID] INTEGER PRIMARY KEY AUTOINCREMENT, [Name] CHAR, [Note] CHAR, [Style] BLOB, [Label1] int, [Label2] int, [Description] BLOB);";
	/**
	 * Takes the same substitution as FORMAT_TABLE; each row of the resulting table holds only
	 * serialized point data and a point type.
	 */
	public static String	FORMAT_DATA_TABLE			= "CREATE TABLE [%s] ([ID] INTEGER PRIMARY KEY AUTOINCREMENT, [PointData] BLOB, [PointType] int);";
}
