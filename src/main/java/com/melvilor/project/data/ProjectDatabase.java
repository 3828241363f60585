/*
 * Stores and reads a survey project kept in one SQLite file, through a shared instance. The file
 * holds points with their survey, stakeout, image and description blobs, plus reference stations,
 * antenna records, RTCM coordinate system strings, base and offset corrections, TPS orientations,
 * road transects, stakeout polylines and file items. createDatabase or openDatabase must run
 * first: they switch the single handle, upgrade older table layouts, reset per-project caches and
 * copy the current session settings into the file, and most methods return an empty or failing
 * result while no database is open. Tables other than the point table are created on their first
 * insert after a hasTable check, and point rows are read by column position, so the readers depend
 * on the table's column order. Many changes are also appended to ProjectBackup, and point inserts,
 * updates, soft deletions and restores keep the StakeoutPointManager point set and, for coded
 * points, CAD line entities in step.
 */
package com.melvilor.project.data;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.AbstractWindowedCursor;
import android.database.Cursor;
import android.database.CursorWindow;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;

import com.melvilor.base.AppHelper;
import com.melvilor.base.ByteUtils;
import com.melvilor.base.NumberParser;
import com.melvilor.base.PointType;
import com.melvilor.base.TextUtil;
import com.melvilor.project.format.FileType;
import com.melvilor.coordconvert.CoordType;
import com.melvilor.coordconvert.tagBLHCoord;
import com.melvilor.coordconvert.tagNEhCoord;
import com.melvilor.coordconvert.tagRtcmCoordinateSystemParameter;
import com.melvilor.device.location.LiveLocationCache;
import com.melvilor.lineroadlib.tagPolylineItem;
import com.melvilor.nmeaparse.tagDateTime;
import com.melvilor.nmeaparse.tagGnssRefStationItem;
import com.melvilor.project.StyledFeature;
import com.melvilor.project.CodeLibrary;
import com.melvilor.project.CodeLibraryManager;
import com.melvilor.project.ConnectType;
import com.melvilor.project.ProjectInfo;
import com.melvilor.project.ProjectManager;
import com.melvilor.project.backup.BackupAntennaInfo;
import com.melvilor.project.backup.BackupAppVersion;
import com.melvilor.project.backup.BackupFileInfo;
import com.melvilor.project.backup.BackupType;
import com.melvilor.project.backup.GnssPositionBackup;
import com.melvilor.project.backup.PolylineNodeBackup;
import com.melvilor.project.backup.ProjectBackup;
import com.melvilor.project.backup.RefStationBackup;
import com.melvilor.project.backup.RtcmCoordSystemBackup;
import com.melvilor.project.config.PointSurveyConfig;
import com.melvilor.setting.coordsystem.CoordSystemManager2;
import com.melvilor.setting.coordsystem.SystemType;
import com.melvilor.software.settings.Backsight;
import com.melvilor.software.settings.BacksightType;
import com.melvilor.software.settings.BaseCorrectConfig;
import com.melvilor.software.settings.BaseCorrectData;
import com.melvilor.software.settings.OffsetPointCorrectConfig;
import com.melvilor.software.settings.PointPairRecord;
import com.melvilor.software.settings.TpsOrientationSettings;
import com.melvilor.survey.WorkMode;
import com.melvilor.survey.electric.ElectricTextRecord;
import com.melvilor.survey.electric.dh.DhPointRecord;
import com.melvilor.survey.electric.sw.SwPointRecord;
import com.melvilor.survey.record.CoordSystemRecord;
import com.melvilor.survey.record.GnssSurveyRecord;
import com.melvilor.survey.record.PointRecord3;
import com.melvilor.survey.record.SurveyRecord;
import com.melvilor.survey.road.RoadOverlay;
import com.melvilor.survey.stakeout.StakeoutElement;
import com.melvilor.survey.stakeout.StakeoutPointType;

import app.cad.entity.BoundedEntity;
import app.cad.entity.CadPolygon2;
import app.cad.entity.LineElement;
import app.cad.entity.PointEntity;
import app.cad.entity.PolylineElement2;
import app.event.SimpleEventPoster;
import app.survey.config.CoordRecord;
import survey.geometry.AngleMode;
import survey.geometry.TargetType;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * One instance is shared through getInstance. It holds a single open SQLiteDatabase at a time plus
 * small per-project caches, and no method synchronizes, so every caller sees and changes the same
 * state.
 */
public class ProjectDatabase
{
    /**
     * Created lazily by getInstance on first use.
     */
    private static ProjectDatabase  m_instance = null;
    /**
     * Path of the open file. closeDatabase sets it to empty, which turns reopenDatabase into a
     * no-op until a project is opened again.
     */
    private String databasePath = ""; //.../XXX.db 

    /**
     * CoordinateSystemTable row id of the text in cachedRtcmParam, or -1 when none is known for
     * this project. insertRtcmCoordSystem sets both fields together and startProjectSession resets
     * both.
     */
    private long rtcmSystemId = -1;
    /**
     * Last RTCM parameter text looked up or inserted. While it is empty, the next
     * insertRtcmCoordSystem call searches the table first.
     */
    private String cachedRtcmParam = "";
    /**
     * These hold the last results of getBaseChangeCorrect, getOffsetPointCorrect and
     * loadRoadTransect. All three are cleared when a project is opened or created.
     */
    private BaseCorrectData cachedBaseChange = null;
    private PointPairRecord cachedOffsetPoint = null;
    /**
     * A transect is cached only when loadRoadTransect runs with blAdd true.
     */
    private RoadOverlay cachedRoadTransect = null;

    /**
     * The one open handle. It is null before a project is opened and after closeDatabase.
     */
    private SQLiteDatabase database = null;

    /**
     * The constructor is public, so other instances can be made, but only the one returned by
     * getInstance is shared.
     */
    public ProjectDatabase()
    {
    }

    /**
     * Not synchronized. The first call creates the instance and later calls return that same one.
     */
    public static ProjectDatabase getInstance()
    {
        if (null == m_instance)
        {
            m_instance = new ProjectDatabase();
        }
        return m_instance;
    }

    // 检查表是否存在
    public boolean hasTable(String tableName)
    {
        // A null name or a closed database answers false instead of throwing.
        if (null == tableName || !isDatabaseOpen())
        {
            return false;
        }

        boolean bResult = false;
        Cursor cursor = null;

        try
        {
            // sqlite_master lists the schema objects, so counting the rows of type table with this
            // name gives 0 or 1.
            String sql = "select count(*) as c from sqlite_master where type ='table' and name = ?";

            // The name is trimmed first, so " CoordinatePointTable " still finds the table.
            cursor = database.rawQuery(sql, new String[]
                { tableName.trim() });
            if (null != cursor && cursor.moveToNext())
            {
                int count = cursor.getInt(0);
                if (count > 0)
                {
                    bResult = true;
                }
            }
        }
        catch (Exception e)
        {
        }
        finally
        {
            if (null != cursor && !cursor.isClosed())
            {
                cursor.close();
            }
        }

        // Any query error leaves bResult false, so a failure reads as a missing table and callers
        // then go on to create it.
        return bResult;
    }

    // 数据库是否连接
    public boolean isDatabaseOpen()
    {
        return (database != null && database.isOpen());
    }

    /**
     * Runs the caller's full SELECT on CoordinatePointTable. It keeps the id of each row whose
     * Description blob (column 12) parses to an ElectricTextRecord. A query error or a closed
     * database yields an empty list.
     */
    public ArrayList<Long> queryElectricPointIds(String sql)
    {
        ArrayList<Long> resultData = new ArrayList<Long>();

        if (!isDatabaseOpen())
        {
            return resultData;
        }
        Cursor cursor = null;
        try
        {
            // The caller's SQL runs as given. It must select every column so that indexes 0 and 12
            // are the ID and Description.
            cursor = database.rawQuery(sql, null);
        }
        catch (Exception e)
        {
        }

        if (null == cursor)
        {
            return resultData;
        }

        // Rows whose blob does not parse, or parses to another record type, are skipped without
        // notice.
        for (boolean hasNext = cursor.moveToFirst(); hasNext; hasNext = cursor.moveToNext())
        {
            SurveyRecord electricPoint = SurveyRecord.parse(cursor.getBlob(12));
            if (null != electricPoint && (electricPoint instanceof ElectricTextRecord))
            {
                long recordId = cursor.getLong(0);
                resultData.add(recordId);
            }
        }

        if (null != cursor)
        {
            try
            {
                cursor.close();
            }
            catch (Exception e)
            {
            }
        }

        return resultData;
    }

    /**
     * Same scan as queryElectricPointIds, but it keeps the rows whose Description parses to a
     * DhPointRecord.
     */
    public ArrayList<Long> queryElectricDhPointIds(String sql)
    {
        ArrayList<Long> resultData = new ArrayList<Long>();

        if (!isDatabaseOpen())
        {
            return resultData;
        }
        Cursor cursor = null;
        try
        {
            cursor = database.rawQuery(sql, null);
        }
        catch (Exception e)
        {
        }

        if (null == cursor)
        {
            return resultData;
        }

        for (boolean hasNext = cursor.moveToFirst(); hasNext; hasNext = cursor.moveToNext())
        {
            SurveyRecord electricPoint = SurveyRecord.parse(cursor.getBlob(12));
            if (null != electricPoint && (electricPoint instanceof DhPointRecord))
            {
                long recordId = cursor.getLong(0);
                resultData.add(recordId);
            }
        }

        if (null != cursor)
        {
            try
            {
                cursor.close();
            }
            catch (Exception e)
            {
            }
        }

        return resultData;
    }
    
    /**
     * Same scan as queryElectricPointIds, but it keeps the rows whose Description parses to an
     * SwPointRecord.
     */
    public ArrayList<Long> queryElectricSwPointIds(String sql)
    {
        ArrayList<Long> resultData = new ArrayList<Long>();

        if (!isDatabaseOpen())
        {
            return resultData;
        }
        Cursor cursor = null;
        try
        {
            cursor = database.rawQuery(sql, null);
        }
        catch (Exception e)
        {
        }

        if (null == cursor)
        {
            return resultData;
        }

        for (boolean hasNext = cursor.moveToFirst(); hasNext; hasNext = cursor.moveToNext())
        {
            SurveyRecord electricPoint = SurveyRecord.parse(cursor.getBlob(12));
            if (null != electricPoint && (electricPoint instanceof SwPointRecord))
            {
                long recordId = cursor.getLong(0);
                resultData.add(recordId);
            }
        }

        if (null != cursor)
        {
            try
            {
                cursor.close();
            }
            catch (Exception e)
            {
            }
        }

        return resultData;
    }

    /**
     * Turns each row of a full-column SELECT into a PointEntity with the id, the name, and the
     * north, east and height of its survey data as x, y and z. Other entity fields keep their
     * defaults.
     */
    public ArrayList<PointEntity> queryPointsWithCoords(String sql)
    {
        ArrayList<PointEntity> resultData = new ArrayList<PointEntity>();

        if (!isDatabaseOpen())
        {
            return resultData;
        }

        Cursor cursor = null;
        try
        {
            cursor = database.rawQuery(sql, null);
        }
        catch (Exception e)
        {
        }

        if (null == cursor)
        {
            return resultData;
        }

        // One PointRecord3 is reused for every row. setPointType and setSurveyBytes run before
        // each getNehCoord, so the coordinate comes from the current row's columns 7 and 9.
        PointRecord3 pointRecord = new PointRecord3();

        for (boolean blContinue = cursor.moveToFirst(); blContinue; blContinue = cursor.moveToNext())
        {
            pointRecord.setPointType(PointType.fromValue(cursor.getInt(7)));
            pointRecord.setSurveyBytes(cursor.getBlob(9));

            PointEntity entity = new PointEntity();

            long entityId = cursor.getLong(0);
            entity.setEntityId(entityId);

            String name = cursor.getString(2);
            entity.name = name;

            tagNEhCoord nehCoord = pointRecord.getNehCoord();
            entity.x = nehCoord.getNorth();
            entity.y = nehCoord.getEast();
            entity.z = nehCoord.getHeight();

            resultData.add(entity);
        }

        if (null != cursor)
        {
            try
            {
                cursor.close();
            }
            catch (Exception e)
            {
            }
        }

        return resultData;
    }

    /**
     * Collects column 0 of every returned row. The search builders call it with select * queries,
     * so ID is the first column.
     */
    public ArrayList<Long> queryPointIds(String sql)
    {
        ArrayList<Long> resultData = new ArrayList<Long>();

        if (!isDatabaseOpen())
        {
            return resultData;
        }

        Cursor cursor = null;
        try
        {
            cursor = database.rawQuery(sql, null);
        }
        catch (Exception e)
        {
        }

        if (null == cursor)
        {
            return resultData;
        }

        for (boolean hasNext = cursor.moveToFirst(); hasNext; hasNext = cursor.moveToNext())
        {
            long recordId = cursor.getLong(0);
            resultData.add(recordId);
        }

        if (null != cursor)
        {
            try
            {
                cursor.close();
            }
            catch (Exception e)
            {
            }
        }

        return resultData;
    }

    /**
     * Keeps the ids whose StakeState (column 5) shares at least one bit with mask. Example: state
     * 0x12 with mask 0x02 gives 0x02 and is kept, while the same state with mask 0x01 gives 0 and
     * is dropped.
     */
    public ArrayList<Long> queryPointIdsWithMask(String sql, int mask)
    {
        ArrayList<Long> resultData = new ArrayList<Long>();

        if (!isDatabaseOpen())
        {
            return resultData;
        }

        Cursor cursor = null;
        try
        {
            cursor = database.rawQuery(sql, null);
        }
        catch (Exception e)
        {
        }

        if (null == cursor)
        {
            return resultData;
        }

        for (boolean hasNext = cursor.moveToFirst(); hasNext; hasNext = cursor.moveToNext())
        {
            int pointAttribute = cursor.getInt(5);
            if ((pointAttribute & mask) > 0)
            {
                long recordId = cursor.getLong(0);
                resultData.add(recordId);
            }
        }

        if (null != cursor)
        {
            try
            {
                cursor.close();
            }
            catch (Exception e)
            {
            }
        }

        return resultData;
    }

    /**
     * Complement of queryPointIdsWithMask: it keeps the rows where StakeState and mask share no
     * bit. Example: state 0x12 with mask 0x01 is kept.
     */
    public ArrayList<Long> queryPointIdsWithoutMask(String sql, int mask)
    {
        ArrayList<Long> resultData = new ArrayList<Long>();

        if (!isDatabaseOpen())
        {
            return resultData;
        }

        Cursor cursor = null;
        try
        {
            cursor = database.rawQuery(sql, null);
        }
        catch (Exception e)
        {
        }

        if (null == cursor)
        {
            return resultData;
        }

        for (boolean hasNext = cursor.moveToFirst(); hasNext; hasNext = cursor.moveToNext())
        {
            int pointAttribute = cursor.getInt(5);
            if ((pointAttribute & mask) <= 0)
            {
                long recordId = cursor.getLong(0);
                resultData.add(recordId);
            }
        }

        if (null != cursor)
        {
            try
            {
                cursor.close();
            }
            catch (Exception e)
            {
            }
        }

        return resultData;
    }

    /**
     * Finds an RTCM row in CoordinateSystemTable. pId is a one-element in/out array: a negative
     * pId[0] searches by parameter text, or takes any RTCM row when param is empty; otherwise it
     * searches by row id. On a hit pId[0] receives the row ID and column 3 (ParamValue) is
     * returned. On a miss pId is left alone and the result is empty.
     */
    public String queryRtcmParam(long[] pId, String param)
    {
        Cursor cursor = null;

        try
        {
            // There is no open check here. A null or closed database makes rawQuery throw, the
            // catch swallows it, and the method returns an empty string.
            if (pId[0] < 0L)
            {
                if (param.isEmpty())
                {
                    cursor = database.rawQuery(TextUtil.format2("select * from [CoordinateSystemTable] where Type = %d", SystemType.SYSTEM_TYPE_RTCM.getCode()), null);
                }
                else
                {
                    cursor = database.rawQuery(TextUtil.format2("select * from [CoordinateSystemTable] where Type = %d and ParamValue = ?", SystemType.SYSTEM_TYPE_RTCM.getCode()), new String[]
                        { param });
                }
            }
            else
            {
                cursor = database.rawQuery(TextUtil.format2("select * from [CoordinateSystemTable] where Type = %d and ID = %d", SystemType.SYSTEM_TYPE_RTCM.getCode(), pId[0]), null);
            }
        }
        catch (Exception e)
        {
        }

        // moveToLast takes the final row the query returns when several rows match.
        if (null != cursor && cursor.moveToLast())
        {
            pId[0] = cursor.getLong(0);
            // These two reads discard their results; only the ID and column 3 are used.
            cursor.getInt(1);
            cursor.getString(2);
            String paramData = cursor.getString(3);

            try
            {
                if (null != cursor)
                {
                    cursor.close();
                }
            }
            catch (Exception e)
            {
            }
            return paramData;
        }

        try
        {
            if (null != cursor)
            {
                cursor.close();
            }
        }
        catch (Exception e)
        {
        }
        return "";
    }

    // 创建数据库
    @SuppressLint("WrongConstant")
    public boolean createDatabase(String dbPath)
    {
        if (null == AppHelper.currentActivity)
        {
            return false;
        }

        // Releases the previous project first, so its handle and path are not left behind.
        closeDatabase();
        database = AppHelper.currentActivity.openOrCreateDatabase(dbPath, SQLiteDatabase.CREATE_IF_NECESSARY, null); // 数据库文件
        this.databasePath = dbPath;

        if (!hasTable("CoordinatePointTable"))
        {
            database.execSQL(SqlSchemas.TABLE_POINT);
        }

        // Both steps write into the new file, so they must run after the handle and path are set.
        checkAppVersion();

        startProjectSession();
        AppHelper.logDebug(dbPath);
        return isDatabaseOpen();
    }

    /**
     * Shared by createDatabase and openDatabase. A new file must not reuse the RTCM id, cached
     * corrections or road transect of the previous project, so those are forgotten first. Then the
     * current reference station, base change correction, offset point correction and TPS
     * orientation are copied into the project. Each insert skips an empty or already stored key,
     * so reopening a project does not duplicate them.
     */
    private void startProjectSession()
    {
        this.cachedRtcmParam = "";
        this.rtcmSystemId = -1L;
        this.cachedRoadTransect = null;
        this.cachedBaseChange = null;
        this.cachedOffsetPoint = null;

        insertRefStation(LiveLocationCache.getInstance().getRefStation());
        insertBaseChangeCorrect(BaseCorrectConfig.getInstance());
        insertOffsetPointCorrect(OffsetPointCorrectConfig.getInstance());
        insertTpsOrientationSetup(TpsOrientationSettings.getInstance());
    }

    // 打开已存在数据库
    public boolean openDatabase(String dbPath)
    {
        File xsurvyFile = new File(dbPath);
        if (!xsurvyFile.exists())
        {
            return createDatabase(dbPath);
        }

        closeDatabase();

        // Unlike createDatabase, this opens by path and needs no activity.
        database = SQLiteDatabase.openOrCreateDatabase(dbPath, null); // 数据库文件

        if (!isDatabaseOpen())
        {
            return false;
        }

        this.databasePath = dbPath;

        // 刷新数据库结构
        if (!hasTable("CoordinatePointTable"))
        {
            database.execSQL(SqlSchemas.TABLE_POINT);
        }
        else
        {
            // 检查包含时间字段
            Cursor cursor = null;
            try
            {
                cursor = database.rawQuery("select * from [CoordinatePointTable];", null);
            }
            catch (Exception e)
            {
            }

            if (null != cursor)
            {
                // A point table with fewer than 14 columns predates DateTime. The column is
                // appended and each row is filled from the date in its decoded survey data, so
                // date range searches also work on old files.
                int cloumIndex = cursor.getColumnCount();
                if (cloumIndex < 14)
                {
                    database.execSQL("ALTER TABLE [CoordinatePointTable] ADD [DateTime] CHAR;");

                    // 补充时间字段
                    try
                    {
                        PointRecord3 pointRecord = new PointRecord3();
                        boolean blContinue = cursor.moveToFirst();
                        while (blContinue)
                        {
                            // Only the id, the type and the survey blob are needed to derive the
                            // date.
                            pointRecord.recordId = cursor.getLong(0);
                            pointRecord.setPointType(PointType.fromValue(cursor.getInt(7)));
                            pointRecord.setSurveyBytes(cursor.getBlob(9));

                            ContentValues values = new ContentValues();
                            values.put("DateTime", pointRecord.getDateTime().toString());

                            try
                            {
                                // A failed update of one row is swallowed and the loop moves on to
                                // the next row.
                                database.update("[CoordinatePointTable]", values, "ID = ?", new String[]
                                    { String.valueOf(pointRecord.recordId) });
                            }
                            catch (Exception e)
                            {
                            }

                            blContinue = cursor.moveToNext();
                        }

                    }
                    catch (Exception e)
                    {
                    }
                }

                try
                {
                    cursor.close();
                }
                catch (Exception e)
                {
                }
            }
        }

        if (hasTable("CadLayerTable"))
        {
            // 检查图层字段
            Cursor cursor = null;
            try
            {
                cursor = database.rawQuery("select * from [CadLayerTable];", null);
            }
            catch (Exception e)
            {
            }

            if (null != cursor)
            {
                // A layer table with fewer than 6 columns lacks ConstantWidth and LineStyle, so
                // both are appended. Existing rows hold NULL in them because no default is given.
                int cloumIndex = cursor.getColumnCount();
                if (cloumIndex < 6)
                {
                    database.execSQL("ALTER TABLE [CadLayerTable] ADD [ConstantWidth] DOUBLE;");
                    database.execSQL("ALTER TABLE [CadLayerTable] ADD [LineStyle] int;");
                }
                try
                {
                    cursor.close();
                }
                catch (Exception e)
                {
                }
            }
        }

        // Same closing steps as createDatabase: record the app version, then reset caches and copy
        // the session settings.
        checkAppVersion();

        startProjectSession();
        return true;
    }

    /**
     * Reads the point without its stakeout and attachment blobs.
     */
    public PointRecord3 getPoint(long pointId)
    {
        return loadPoint(pointId, false, false);
    }

    /**
     * Reads columns by position, in the order insertPoint fills them: 0 ID, 2 Name, 3 Code, 4
     * Note, 5 StakeState, 6 TargetIndex, 7 PointType, 8 SurveyMode, 9 PointData, 10 StakeoutData,
     * 12 Description. It returns null when the id is absent or no database is open. The two flags
     * add the stakeout blob and the attachment parsed from Description.
     */
    public PointRecord3 loadPoint(long pointId, boolean blStakeout, boolean blAttachment)
    {
        if (!isDatabaseOpen())
        {
            return null;
        }

        PointRecord3 pointRecord = null;

        Cursor cursor = null;
        try
        {
            // ID==%d is SQLite equality, and the id is written into the SQL as a number.
            String sql = TextUtil.format2("select * from [CoordinatePointTable] where ID==%d;", pointId);

            cursor = database.rawQuery(sql, null);
        }
        catch (Exception e)
        {
        }

        if (null != cursor && cursor.moveToFirst())
        {
            pointRecord = new PointRecord3();

            pointRecord.recordId = pointId;
            pointRecord.name = cursor.getString(2);
            pointRecord.code = cursor.getString(3);
            pointRecord.remark = cursor.getString(4);
            pointRecord.extraType = cursor.getInt(5);
            pointRecord.targetIndex = cursor.getInt(6);
            pointRecord.setPointType(PointType.fromValue(cursor.getInt(7)));
            pointRecord.workMode = WorkMode.fromCode(cursor.getInt(8));
            byte[] rawData = cursor.getBlob(9);
            pointRecord.setSurveyBytes(rawData);

            if (blStakeout)
            {
                pointRecord.setStakeoutBytes(cursor.getBlob(10));
            }
            if (blAttachment)
            {
                pointRecord.setAttachment(cursor.getBlob(12));
            }
        }

        try
        {
            if (null != cursor)
            {
                cursor.close();
            }
        }
        catch (Exception e)
        {
        }

        return pointRecord;
    }

    /**
     * Reads the last FileInfoTable row, whose columns 1 to 3 hold what saveFileInfo stored as
     * caption, owner and comment. A missing table or a null handle makes the query throw inside
     * the catch, and null is returned.
     */
    public ProjectInfo getLastFileInfo()
    {
        ProjectInfo projectInfo = null;

        Cursor cursor = null;
        try
        {
            cursor = database.rawQuery(TextUtil.format2("select * from [FileInfoTable]"), null);
        }
        catch (Exception e)
        {
        }

        if (null != cursor && cursor.moveToLast())
        {
            projectInfo = new ProjectInfo();
            projectInfo.caption = cursor.getString(1);
            projectInfo.owner = cursor.getString(2);
            projectInfo.comment = cursor.getString(3);
        }

        try
        {
            if (null != cursor)
            {
                cursor.close();
            }
        }
        catch (Exception e)
        {
        }

        return projectInfo;
    }

    /**
     * Builds a StakeoutElement from column 10 of the row, or returns null when the row is absent.
     */
    public StakeoutElement getStakeoutData(long pointId)
    {
        if (!isDatabaseOpen())
        {
            return null;
        }

        StakeoutElement stakeoutElement = null;

        Cursor cursor = null;
        try
        {
            String sql = TextUtil.format2("select * from [CoordinatePointTable] where ID==%d;", pointId);

            cursor = database.rawQuery(sql, null);
        }
        catch (Exception e)
        {
        }

        if (null != cursor && cursor.moveToFirst())
        {
            stakeoutElement = new StakeoutElement();
            stakeoutElement.fromBytes(cursor.getBlob(10));
        }

        try
        {
            if (null != cursor)
            {
                cursor.close();
            }
        }
        catch (Exception e)
        {
        }

        return stakeoutElement;
    }

    /**
     * Parses column 12 (Description) of the row. It returns null for an absent row; otherwise it
     * returns whatever SurveyRecord.parse gives for that blob.
     */
    public SurveyRecord getPointRecord(long pointId)
    {
        if (!isDatabaseOpen())
        {
            return null;
        }

        SurveyRecord surveyRecord = null;

        Cursor cursor = null;
        try
        {
            String sql = TextUtil.format2("select * from [CoordinatePointTable] where ID==%d;", pointId);

            cursor = database.rawQuery(sql, null);
        }
        catch (Exception e)
        {
        }

        if (null != cursor && cursor.moveToFirst())
        {
            surveyRecord = SurveyRecord.parse(cursor.getBlob(12));
        }

        try
        {
            if (null != cursor)
            {
                cursor.close();
            }
        }
        catch (Exception e)
        {
        }
        return surveyRecord;
    }

    /**
     * Removes the row for good, unlike markPointDeleted, and records a backup entry.
     */
    public boolean deletePoint(long pointId)
    {
        if (!isDatabaseOpen())
        {
            return false;
        }

        String deleteSql = TextUtil.format2("DELETE FROM [CoordinatePointTable] WHERE ID = %d", pointId);

        database.execSQL(deleteSql);

        // 记录位档
        byte[] info = new byte[8];
        // The 8-byte backup payload is the id as one long at offset 0.
        ByteUtils.writeLong(pointId, info, 0);
        ProjectBackup.getInstance().appendRecord(BackupType.TYPE_BACKUP_POINT_NODE_DELETE, info);

        return true;
    }

    /**
     * Soft delete: DeleteSign becomes 1, so the row drops out of queries that filter on DeleteSign
     * = 0. It stays reachable through getDeletedPointIds and restorePoint, and the point leaves
     * the StakeoutPointManager set.
     */
    public boolean markPointDeleted(long pointId)
    {
        if (!isDatabaseOpen())
        {
            return false;
        }

        String updateSql = "Update [CoordinatePointTable] set DeleteSign = 1 Where ID = " + pointId + ";";

        database.execSQL(updateSql);

        StakeoutPointManager.getInstance().removePointById(pointId);

        // 记录位档
        byte[] info = new byte[8];
        ByteUtils.writeLong(pointId, info, 0);
        // Same 8-byte id payload as deletePoint, under a separate backup type so the two kinds of
        // deletion can be told apart.
        ProjectBackup.getInstance().appendRecord(BackupType.TYPE_BACKUP_POINT_NODE_DELETE_SIGN, info);

        return true;
    }

    public void closeDatabase()
    {
        if (isDatabaseOpen())
        {
            database.close();
        }

        // The path is cleared even when nothing was open, which also disables reopenDatabase.
        this.databasePath = "";
        database = null;
    }

    /**
     * The name is put into the statement text as given. IF EXISTS makes a missing table a no-op,
     * and any other error is swallowed.
     */
    public void dropTable(String tableName)
    {
        if (null == tableName || !isDatabaseOpen())
        {
            return;
        }

        try
        {
            String sql = TextUtil.format2("DROP TABLE IF EXISTS %s", tableName);
            database.execSQL(sql);
        }
        catch (Exception e)
        {
        }
    }

    /**
     * Closes and reopens the same file and keeps the RTCM, correction and transect caches. After
     * closeDatabase nothing happens, because the path is then empty. A failed reopen is swallowed.
     */
    public void reopenDatabase()
    {
        if (databasePath.isEmpty())
        {
            return;
        }

        try
        {
            database.close();
        }
        catch (Exception e)
        {
        }

        try
        {
            database = SQLiteDatabase.openOrCreateDatabase(databasePath, null);
        }
        catch (Exception e)
        {
        }
    }

    /**
     * insert [AntennaInfoTable]
     */
    public boolean insertAntennaInfo(CoordRecord antennaInfo)
    {
        if (!isDatabaseOpen() || null == antennaInfo)
        {
            return false;
        }
        if (!hasTable("AntennaInfoTable"))
        {
            database.execSQL(SqlSchemas.sqlCreateAntennaInfoTable);
        }

        // 如果存在就跳过
        if (null != getAntennaInfo(antennaInfo.toKey()))
        {
            return false;
        }

        // 记录位档
        BackupAntennaInfo backupData = new BackupAntennaInfo();
        // The backup copy is made before the insert, and it is written only after the insert
        // succeeds, so it can carry the new row id.
        backupData.copyFrom(antennaInfo);

        // 插入新数据
        ContentValues values = new ContentValues();
        values.put("KeyId", antennaInfo.toKey());
        // getAntennaInfo reads these five values back by position, columns 1 to 5 in this order,
        // so the two methods must change together.
        values.put("Type", antennaInfo.pointName);
        values.put("H", antennaInfo.easting);
        values.put("R", antennaInfo.northing);

        values.put("HL1", antennaInfo.elevation);
        values.put("Hl2", antennaInfo.scaleFactor);
        // insert returns -1 on failure, which the check below treats like a zero id.
        long resultID = database.insert("[AntennaInfoTable]", null, values);

        if (resultID <= 0)
        {
            return false;
        }
        backupData.recordId = resultID;

        // 记录位档
        ProjectBackup.getInstance().writeEntity(backupData);

        return true;
    }

    /**
     * select [AntennaInfoTable]
     */
    public CoordRecord getAntennaInfo(String keyId)
    {
        CoordRecord antennaInfo = null;
        Cursor cursor = null;
        try
        {
            cursor = database.rawQuery("select * from [AntennaInfoTable] where KeyId == ?", new String[]
                { keyId });
        }
        catch (Exception e)
        {
        }

        if (null != cursor && cursor.moveToFirst())
        {
            antennaInfo = new CoordRecord();

            antennaInfo.pointName = cursor.getString(1);
            antennaInfo.easting = cursor.getDouble(2);
            antennaInfo.northing = cursor.getDouble(3);
            antennaInfo.elevation = cursor.getDouble(4);
            antennaInfo.scaleFactor = cursor.getDouble(5);
        }

        try
        {
            if (null != cursor)
            {
                cursor.close();
            }
        }
        catch (Exception e)
        {
        }

        return antennaInfo;
    }

    /**
     * insert [GnssRefStationTable]
     */
    public boolean insertRefStation(tagGnssRefStationItem refStation)
    {
        if (!isDatabaseOpen() || null == refStation)
        {
            return false;
        }

        // The key decides both duplication and lookup; an empty key is refused rather than stored.
        String keyId = refStation.getKeyId();
        if (keyId.isEmpty())
        {
            return false;
        }

        if (null != getRefStation(keyId))
        {
            return false;
        }

        if (!hasTable("GnssRefStationTable"))
        {
            database.execSQL(SqlSchemas.sqlCreateGnssRefStationTable);
        }

        RefStationBackup backupData = new RefStationBackup();
        backupData.set(refStation);

        // 插入新数据
        ContentValues values = new ContentValues();
        values.put("KeyId", keyId);
        values.put("BaseId", refStation.getBaseId());
        values.put("DiffType", refStation.getDiffType());
        values.put("Latitude", refStation.getLatitude());
        values.put("Longitude", refStation.getLongitude());
        values.put("Altitude", refStation.getAltitude());
        // DateTime is stored as the text of tagDateTime.toString, and getRefStation parses it back
        // with NumberParser.parseDateTime.
        values.put("DateTime", refStation.getDateTime().toString());
        long resultID = database.insert("[GnssRefStationTable]", null, values);

        if (resultID <= 0)
        {
            return false;
        }

        // The backup entity gets the new row id only after a successful insert.
        backupData.recordId = resultID;

        // 记录位档
        ProjectBackup.getInstance().writeEntity(backupData);

        return true;
    }

    /**
     * select [GnssRefStationTable]
     */
    public tagGnssRefStationItem getRefStation(String keyId)
    {
        tagGnssRefStationItem refStationItem = null;
        Cursor cursor = null;
        try
        {
            if (null == keyId)
            {
                cursor = database.rawQuery(TextUtil.format2("select * from [GnssRefStationTable]"), null);
            }
            else
            {
                if (keyId.isEmpty())
                {
                    return null;
                }

                cursor = database.rawQuery("select * from [GnssRefStationTable] where KeyId == ?", new String[]
                    { keyId });
            }
        }
        catch (Exception e)
        {
        }

        if (null != cursor && cursor.moveToLast())
        {
            refStationItem = new tagGnssRefStationItem();
            refStationItem.setBaseId(cursor.getString(1));
            refStationItem.setDiffType(cursor.getInt(2));
            refStationItem.setLatitude(cursor.getDouble(3));
            refStationItem.setLongitude(cursor.getDouble(4));
            refStationItem.setAltitude(cursor.getDouble(5));
            if (cursor.getColumnCount() > 6)
            {
                refStationItem.setDateTime(NumberParser.parseDateTime(cursor.getString(6)));
            }
        }

        try
        {
            if (null != cursor)
            {
                cursor.close();
            }
        }
        catch (Exception e)
        {
        }

        return refStationItem;
    }

    /**
     * insert [CoordinateSystemTable]
     */
    public long insertRtcmCoordSystem(String mountPoint, tagRtcmCoordinateSystemParameter rtcmParam)
    {
        if (!isDatabaseOpen() || !rtcmParam.isValid())
        {
            return -1L;
        }

        String strParam = rtcmParam.toString();
        // The table is searched only while nothing is cached, so only the most recent text is
        // remembered. Once a text is cached, any different text goes straight to an insert.
        if (this.cachedRtcmParam.isEmpty())
        {
            long[] rtcmId = new long[1];
            rtcmId[0] = -1L;
            // The id array receives the matching row ID, or keeps -1 when no row carries this
            // exact text.
            this.cachedRtcmParam = queryRtcmParam(rtcmId, strParam);
            this.rtcmSystemId = rtcmId[0];
        }

        // The comparison ignores case, so texts that differ only in letter case share one row.
        if (this.cachedRtcmParam.equalsIgnoreCase(strParam))
        {
            return this.rtcmSystemId;
        }

        SystemType coordSystemType = SystemType.SYSTEM_TYPE_RTCM;

        if (!hasTable("CoordinateSystemTable"))
        {
            database.execSQL(SqlSchemas.sqlCreateCoordSystemTable);
        }

        RtcmCoordSystemBackup backupData = new RtcmCoordSystemBackup();
        backupData.systemType = coordSystemType;
        backupData.name = mountPoint;
        backupData.description = strParam;

        // 插入新数据
        ContentValues values = new ContentValues();
        values.put("Type", coordSystemType.getCode());
        values.put("MountPoint", mountPoint);
        values.put("ParamValue", strParam);
        long resultID = database.insert("[CoordinateSystemTable]", null, values);

        // On failure insert returns -1. The cache is then left as it was and -1 is returned.
        backupData.recordId = resultID;

        if (resultID > 0)
        {
            this.cachedRtcmParam = strParam;
            this.rtcmSystemId = resultID;

            // 记录位档
            ProjectBackup.getInstance().writeEntity(backupData);
        }

        return resultID;
    }

    /**
     * select [CoordinateSystemTable]
     */
    public String getRtcmParam(long rtcmSystemId)
    {
        long[] rtcmId = new long[1];
        rtcmId[0] = rtcmSystemId;
        return queryRtcmParam(rtcmId, "");
    }

    public int getRtcmSystemId()
    {
        // The id is narrowed to int. It is -1 until a lookup or insert has set an id since the
        // project was opened.
        return (int) this.rtcmSystemId;
    }

    /**
     * insert [CoordinateBackupTable]
     */
    public long insertBackupPoint(long keyId, PointType pointType, byte[] originData)
    {
        if (!isDatabaseOpen())
        {
            return -1L;
        }
        if (!hasTable("CoordinateBackupTable"))
        {
            database.execSQL(SqlSchemas.TABLE_COORDINATE_BACKUP);
        }

        // 记录位档
        GnssPositionBackup backupData = new GnssPositionBackup();
        backupData.timestamp = keyId;
        backupData.pointType = pointType;
        backupData.data = originData;

        // 插入新数据
        ContentValues values = new ContentValues();
        values.put("KeyId", keyId);
        values.put("PointType", backupData.pointType.getValue());
        values.put("PointData", backupData.data);
        long resultID = database.insert("CoordinateBackupTable", null, values);

        // The entity carries the id even on failure, but it is only written when the id is
        // positive.
        backupData.recordId = resultID;

        if (resultID <= 0)
        {
            return resultID;
        }

        // 记录位档
        ProjectBackup.getInstance().writeEntity(backupData);

        return resultID;
    }

    /**
     * insert [CoordinateBackupTable]
     */
    public long insertBackupSurveyPoint(long keyId, GnssSurveyRecord originData)
    {
        if (!isDatabaseOpen())
        {
            return -1L;
        }

        // Always stored as POINT_TYPE_SURVEY, the type getBackupPoints filters on.
        return insertBackupPoint(keyId, PointType.POINT_TYPE_SURVEY, originData.toBytes());
    }

    /**
     * select [CoordinateBackupTable]
     */
    public ArrayList<GnssSurveyRecord> getBackupPoints(long keyId)
    {
        ArrayList<GnssSurveyRecord> resultData = new ArrayList<GnssSurveyRecord>();
        if (!isDatabaseOpen())
        {
            return resultData;
        }

        Cursor cursor = null;
        try
        {
            String sql = TextUtil.format2("select * from [CoordinateBackupTable] where KeyId==%d and PointType == %d;", keyId, PointType.POINT_TYPE_SURVEY.getValue());

            cursor = database.rawQuery(sql, null);
        }
        catch (Exception e)
        {
        }

        if (null == cursor)
        {
            return resultData;
        }

        for (boolean hasNext = cursor.moveToFirst(); hasNext; hasNext = cursor.moveToNext())
        {
            GnssSurveyRecord record = new GnssSurveyRecord();
            record.recordId = cursor.getLong(0);
            record.loadFromBytes(cursor.getBlob(3));

            resultData.add(record);
        }

        if (null != cursor)
        {
            try
            {
                cursor.close();
            }
            catch (Exception e)
            {
            }
        }
        return resultData;
    }

    /**
     * update [CoordinateBackupTable]
     */
    public boolean updateBackupGnss(long id, GnssSurveyRecord spData)
    {
        if (!isDatabaseOpen())
        {
            return false;
        }

        byte[] bytes = spData.toBytes();

        // 更新数据
        ContentValues values = new ContentValues();
        values.put("PointData", bytes);

        // The row is chosen by ID, the primary key, not by the KeyId used in getBackupPoints.
        database.update("[CoordinateBackupTable]", values, "ID = ?", new String[]
            { String.valueOf(id) });

        // 记录位档
        ProjectBackup.getInstance().appendRecord(BackupType.TYPE_BACKUP_GNSS_POSITION_UPDATE, bytes);

        return true;
    }

    /**
     * select [CoordinateBackupTable]
     */
    public CoordSystemRecord getBackupPoint(long id)
    {
        if (!isDatabaseOpen())
        {
            return null;
        }

        CoordSystemRecord spData = null;

        Cursor cursor = null;
        try
        {
            String sql = TextUtil.format2("select * from [CoordinateBackupTable] where ID==%d;", id);

            cursor = database.rawQuery(sql, null);
        }
        catch (Exception e)
        {
        }

        if (null != cursor && cursor.moveToFirst())
        {
            spData = new CoordSystemRecord();
            spData.recordId = cursor.getLong(0);
            spData.loadFromBytes(cursor.getBlob(3));
        }

        try
        {
            if (null != cursor)
            {
                cursor.close();
            }
        }
        catch (Exception e)
        {
        }

        return spData;
    }

    /**
     * insert [CoordinatePointTable]
     */
    public long insertPoint(PointRecord3 pointRecord3)
    {
        if (!isDatabaseOpen())
        {
            return -1L;
        }

        // 记录位档
        final BackupType backupType = BackupType.TYPE_BACKUP_POINT_NODE_INSERT;

        // 插入新数据
        ContentValues values = new ContentValues();
        // New points start as not deleted. The put order follows the column positions that
        // loadPoint and queryPointList read.
        values.put("DeleteSign", 0);
        values.put("Name", pointRecord3.name);
        values.put("Code", pointRecord3.code);
        values.put("Note", pointRecord3.remark);
        values.put("StakeState", pointRecord3.extraType);
        values.put("TargetIndex", pointRecord3.targetIndex);
        values.put("PointType", pointRecord3.getPointType().getValue());
        values.put("SurveyMode", pointRecord3.workMode.getCode());
        values.put("PointData", pointRecord3.getSurveyBytes());
        byte[] rawData = pointRecord3.getStakeoutBytes();
        values.put("StakeoutData", rawData);

        // Image bytes are not kept in the row; getExtraBytes is written to a .jpg file named after
        // the id below.
        values.put("ImageRemark", (byte[]) null);

        rawData = pointRecord3.getAttachmentBytes();
        values.put("Description", rawData);

        tagDateTime dtNow = pointRecord3.getDateTime();
        // The date range searches compare this column as text, so its string order stands for time
        // order.
        values.put("DateTime", dtNow.toString());

        long resultID = database.insert("[CoordinatePointTable]", null, values);

        rawData = pointRecord3.getExtraBytes();
        // saveImage needs the row id for the file name, so this step runs after the insert.
        if (null != rawData)
        {
            saveImage(resultID, rawData);
        }

        pointRecord3.recordId = resultID;

        if (resultID > 0)
        {
            // Only a successful insert is backed up, with the record's own backup encoding.
            ProjectBackup.getInstance().appendRecord(backupType, pointRecord3.toBackupBytes());
        }

        // 加入点数据集合
        PointEntity pointEntity = new PointEntity();
        // The entity mirrors the stored row: the code becomes blockName and the remark becomes
        // groupPath, whose group names drive the code connection below.
        pointEntity.setEntityId(resultID);
        pointEntity.name = pointRecord3.name;
        pointEntity.blockName = pointRecord3.code;
        pointEntity.groupPath = pointRecord3.remark;
        tagNEhCoord nehCoord = pointRecord3.getNehCoord();
        pointEntity.x = nehCoord.getNorth();
        pointEntity.y = nehCoord.getEast();
        pointEntity.z = nehCoord.getHeight();
        pointEntity.pointType = (pointRecord3.getPointType());

        // Code connection runs only for smooth, continuous and TPS survey points, when no CAD
        // entity is current, the remark is non-empty and the auto-connect option is on. The
        // point's code must also name a feature in the current code library.
        if ((pointRecord3.getPointType() == PointType.POINT_TYPE_SURVEY_SMOOTH || pointRecord3.getPointType() == PointType.POINT_TYPE_SURVEY_CONTINUUM || pointRecord3.getPointType() == PointType.POINT_TYPE_TPS_SURVEY)
            && null == CadDataManager.getInstance().getCurrentEntity()
            && !pointEntity.groupPath.isEmpty() && AppHelper.getConfig().isAutoConnectCode())
        {
            CodeLibrary codeLibrary = CodeLibraryManager.getInstance().getCurrentLibrary();
            StyledFeature codeFeature = null;
            if (null != codeLibrary)
            {
                codeFeature = codeLibrary.findFeature(pointEntity.blockName);
            }

            if (null != codeFeature)
            {
                ArrayList<String> aryName = pointEntity.getGroupNames();
                // Each group name is handled on its own, so one point can extend several lines of
                // the same code.
                for (int index = 0; index < aryName.size(); index++)
                {
                    switch (codeFeature.connectType)
                    {
                    // Only these three connect types build geometry; any other type does nothing
                    // for this point.
                    case TYPE_CONNECT_POLYLINE:
                    case TYPE_CONNECT_POLYGON:
                    case TYPE_CONNECT_LINE: {
                        CadDataManager.getInstance().addReferenceFile(aryName.get(index), pointEntity.blockName);
                        boolean newCreateLine = false;

                        // An entity is matched by layer label, group name and code. A match is
                        // marked modified before the point is appended.
                        BoundedEntity lineEntity = CadDataManager.getInstance().findMatchingEntity(codeFeature.label, aryName.get(index), pointEntity.blockName);
                        if (null != lineEntity)
                        {
                            lineEntity.markModified();
                        }

                        if (null == lineEntity)
                        {
                            // 暂停编码连线时，不自动加入码点
                            if( PointSurveyConfig.getInstance().isPauseCodeLine() )
                            {
                                // This break leaves the switch only, so the loop goes on with the
                                // next group name.
                                break;
                            }

                            newCreateLine = true;

                            // The new entity's class follows the connect type. The
                            // PolylineElement2 casts below need LineElement and CadPolygon2 to be
                            // of that type.
                            if (codeFeature.connectType == ConnectType.TYPE_CONNECT_LINE)
                            {
                                lineEntity = new LineElement();
                            }
                            else if (codeFeature.connectType == ConnectType.TYPE_CONNECT_POLYGON)
                            {
                                lineEntity = new CadPolygon2();
                            }
                            else
                            {
                                lineEntity = new PolylineElement2();
                            }
                            // The colour is taken from the feature only when it has a layer label.
                            if (!codeFeature.label.isEmpty())
                            {
                                lineEntity.setColor(codeFeature.fillColor);
                            }
                            lineEntity.setSpacing(codeFeature.scale);
                            lineEntity.setStyle(codeFeature.level);

                            ((PolylineElement2) lineEntity).setName(aryName.get(index));
                            ((PolylineElement2) lineEntity).setCode(pointEntity.blockName);

                            // When a point with the same code and group name already exists, it
                            // becomes the first vertex, so the new line runs from that earlier
                            // point to this one.
                            PointEntity existEntity = StakeoutPointManager.getInstance().findPointByCode(pointEntity.blockName, aryName.get(index));
                            if (null != existEntity)
                            {
                                lineEntity.addElement(existEntity.toPoint3d());
                            }
                        }

                        if (null != lineEntity)
                        {
                            lineEntity.addElement(pointEntity.toPoint3d());

                            // onElementsChanged runs after each append. A newly built entity joins
                            // its layer only after it holds its points.
                            lineEntity.onElementsChanged();
                            if (newCreateLine)
                            {
                                CadDataManager.getInstance().addEntityToLayer(codeFeature.label, lineEntity);
                            }

                            // Once a LINE-type entity reports isFinished, a fresh LineElement
                            // holding only this point is added to the same layer.
                            if (codeFeature.connectType == ConnectType.TYPE_CONNECT_LINE && ((PolylineElement2) lineEntity).isFinished())
                            {
                                // The finished line keeps this point as its last vertex, and the
                                // new element starts at the same point with the feature's style
                                // copied again.
                                LineElement lineElement = new LineElement();

                                if (!codeFeature.label.isEmpty())
                                {
                                    lineElement.setColor(codeFeature.fillColor);
                                }
                                lineElement.setSpacing(codeFeature.scale);
                                lineElement.setStyle(codeFeature.level);

                                lineElement.setName(aryName.get(index));
                                lineElement.setCode(pointEntity.blockName);
                                lineElement.addElement(pointEntity.toPoint3d());

                                CadDataManager.getInstance().addEntityToLayer(codeFeature.label, lineElement);
                            }
                        }

                        break;
                    }
                    default:
                        break;
                    }
                }
            }
        }

        // The point is added to the in-memory set whether or not any line was built.
        StakeoutPointManager.getInstance().addPoint(pointEntity);

        return resultID;
    }

    /**
     * Returns the row id of the polyline with the same KeyId when one exists. Otherwise it inserts
     * all fields and returns the new id. It returns -1 for a closed database or a null item, and
     * only inserted rows get a backup entity.
     */
    public long insertStakePolyline(tagPolylineItem polylineItem)
    {
        if (!isDatabaseOpen() || null == polylineItem)
        {
            return -1L;
        }

        if (!hasTable("StakePolylineTable"))
        {
            database.execSQL(SqlSchemas.TABLE_STAKE_POLYLINE);
        }

        // 如果存在就跳过
        Cursor cursor = null;
        try
        {
            String sql = "select * from [StakePolylineTable] where KeyId == ?";

            // The key text is bound as an argument, so it is not put into the SQL.
            cursor = database.rawQuery(sql, new String[]
                { polylineItem.getKeyId() });
        }
        catch (Exception e)
        {
        }

        int index = -1;
        if (null != cursor && cursor.moveToFirst())
        {
            // The existing id is read as an int.
            index = cursor.getInt(0);
        }

        try
        {
            if (null != cursor)
            {
                cursor.close();
            }
        }
        catch (Exception e)
        {
        }

        if (index >= 0)
        {
            return index;
        }

        // 插入新数据
        ContentValues values = new ContentValues();
        values.put("KeyId", polylineItem.getKeyId());
        values.put("Name", polylineItem.getName());
        values.put("StartMileage", polylineItem.getMileage());
        values.put("InputType", polylineItem.getInputType().getValue());
        values.put("StartName", polylineItem.getStartName());
        values.put("StartNorth", polylineItem.getStartNorth());
        values.put("StartEast", polylineItem.getStartEast());
        values.put("StartHeight", polylineItem.getStartHeight());
        values.put("EndName", polylineItem.getEndName());
        values.put("EndNorth", polylineItem.getEndNorth());
        values.put("EndEast", polylineItem.getEndEast());
        values.put("EndHeight", polylineItem.getEndHeight());
        values.put("Azimuth", polylineItem.getAzimuth());
        values.put("Length", polylineItem.getLength());
        values.put("HeightDiff", polylineItem.getHeightDiff());

        // Start and end coordinates, azimuth, length and height difference are stored as given;
        // nothing is computed here.
        long resultID = database.insert("[StakePolylineTable]", null, values);

        PolylineNodeBackup backupData = new PolylineNodeBackup();
        backupData.copyFrom(polylineItem);
        backupData.recordId = resultID;

        ProjectBackup.getInstance().writeEntity(backupData);

        return resultID;
    }

    /**
     * [StakeFileItemTable] row id of a stakeout file, added when missing; the key is the file type
     * code and the path.
     */
    public long getFileObjectId(String name, String filePath, FileType fileType)
    {
        // Example: a type code of 3 and the path /data/a.txt give the key "3:/data/a.txt", so the
        // same path under two file types gets two rows.
        return insertStakeFileItem(name, filePath, TextUtil.format2("%d:%s", fileType.getCode(), filePath));
    }

    /**
     * insert [StakeFileItemTable]
     */
    public long insertStakeFileItem(String name, String fileName, String keyId)
    {
        if (!isDatabaseOpen())
        {
            return -1L;
        }

        if (!hasTable("StakeFileItemTable"))
        {
            database.execSQL(SqlSchemas.TABLE_STAKE_FILE_ITEM);
        }

        // 如果存在就跳过
        Cursor cursor = null;
        try
        {
            String sql = "select * from [StakeFileItemTable] where KeyId == ?";

            cursor = database.rawQuery(sql, new String[]
                { keyId });
        }
        catch (Exception e)
        {
        }

        int index = -1;
        if (null != cursor && cursor.moveToFirst())
        {
            index = cursor.getInt(0);
        }

        try
        {
            if (null != cursor)
            {
                cursor.close();
            }
        }
        catch (Exception e)
        {
        }

        if (index >= 0)
        {
            return index;
        }

        // 插入新数据
        ContentValues values = new ContentValues();
        values.put("KeyId", keyId);
        values.put("Name", name);
        values.put("FilePath", fileName);

        // Returns insert's own result, so a failure gives -1.
        return database.insert("[StakeFileItemTable]", null, values);
    }

    /**
     * update point data
     */
    public void updatePoint(PointRecord3 pointRecord)
    {
        if (!isDatabaseOpen())
        {
            return;
        }

        // 插入新数据
        ContentValues values = new ContentValues();
        values.put("Name", pointRecord.name);
        values.put("Code", pointRecord.code);
        values.put("Note", pointRecord.remark);
        values.put("PointType", pointRecord.getPointType().getValue());
        values.put("SurveyMode", pointRecord.workMode.getCode());
        values.put("PointData", pointRecord.getSurveyBytes());
        if (null != pointRecord.stakeoutData)
        {
            values.put("StakeoutData", pointRecord.getStakeoutBytes());
        }
        values.put("ImageRemark", pointRecord.getExtraBytes());
        if (null != pointRecord.attachment)
        {
            values.put("Description", pointRecord.getAttachmentBytes());
        }

        try
        {
            database.update("[CoordinatePointTable]", values, "ID = ?", new String[]
                { String.valueOf(pointRecord.recordId) });
        }
        catch (Exception e)
        {
        }

        ProjectBackup.getInstance().appendRecord(BackupType.TYPE_BACKUP_POINT_NODE_UPDATE, pointRecord.toBackupBytes());

        // 加入点集合
        PointEntity pointEntity = new PointEntity();
        pointEntity.setEntityId(pointRecord.recordId);
        pointEntity.name = pointRecord.name;
        pointEntity.blockName = pointRecord.code;
        pointEntity.groupPath = pointRecord.remark;
        tagNEhCoord nehCoord = pointRecord.getNehCoord();
        pointEntity.x = nehCoord.getNorth();
        pointEntity.y = nehCoord.getEast();
        pointEntity.z = nehCoord.getHeight();
        pointEntity.pointType = pointRecord.getPointType();
        // The rebuilt entity goes to replacePoint. No code line logic runs on update.
        StakeoutPointManager.getInstance().replacePoint(pointEntity);
    }

    /**
     * update stake state and record backup
     */
    public void updateStakeState(long pointId, int stakeState)
    {
        if (!isDatabaseOpen())
        {
            return;
        }

        try
        {
            // Both values are numbers formatted into the statement; a failure is swallowed, but
            // the backup entry is still appended.
            database.execSQL(String.format("Update [CoordinatePointTable] set StakeState = %d Where ID = %d;", stakeState, pointId));
        }
        catch (Exception e)
        {
        }

        byte[] info = new byte[12];
        ByteUtils.writeLong(pointId, info, 0);
        ByteUtils.writeInt(stakeState, info, 8);
        ProjectBackup.getInstance().appendRecord(BackupType.TYPE_BACKUP_STAKE_STATE_UPDATE, info);
    }

    /**
     * update point description
     */
    public void updatePointDescription(long pointId, SurveyRecord record)
    {
        if (!isDatabaseOpen() || null == record)
        {
            return;
        }
        byte[] descriptionData = record.toBytes();

        // 更新数据
        ContentValues values = new ContentValues();
        values.put("Description", descriptionData);

        try
        {
            // Only Description changes; the other columns of the row stay as stored.
            database.update("[CoordinatePointTable]", values, "ID = ?", new String[]
                { String.valueOf(pointId) });
        }
        catch (Exception e)
        {
        }
    }

    /**
     * select [CoordinatePointTable] with description
     */
    public ArrayList<PointRecord3> getAllPoints()
    {
        String sql = TextUtil.format2("select * from [CoordinatePointTable] where DeleteSign = 0;");

        ArrayList<PointRecord3> resultData = new ArrayList<PointRecord3>();

        if (!isDatabaseOpen())
        {
            return resultData;
        }

        Cursor cursor = null;
        try
        {
            cursor = database.rawQuery(sql, null);
        }
        catch (Exception e)
        {
        }

        if (null == cursor)
        {
            return resultData;
        }

        for (boolean blContinue = cursor.moveToFirst(); blContinue; blContinue = cursor.moveToNext())
        {
            WorkMode workMode = WorkMode.fromCode(cursor.getInt(8));

            // A null parse result drops the row before any other column is copied.
            SurveyRecord surveyRecord = SurveyRecord.parse(cursor.getBlob(12));
            if (null == surveyRecord)
            {
                continue;
            }

            PointRecord3 pointRecord = new PointRecord3();

            pointRecord.recordId = cursor.getLong(0);
            pointRecord.name = cursor.getString(2);
            pointRecord.code = cursor.getString(3);

            pointRecord.remark = cursor.getString(4);
            pointRecord.extraType = cursor.getInt(5);
            pointRecord.targetIndex = cursor.getLong(6);
            pointRecord.setPointType(PointType.fromValue(cursor.getInt(7)));
            pointRecord.workMode = workMode;
            pointRecord.setSurveyBytes(cursor.getBlob(9));
            pointRecord.setStakeoutBytes(cursor.getBlob(10));

            pointRecord.attachment = surveyRecord;

            resultData.add(pointRecord);
        }

        if (null != cursor)
        {
            try
            {
                cursor.close();
            }
            catch (Exception e)
            {
            }
        }

        return resultData;
    }

    /**
     * select [CoordinatePointTable]
     */
    public ArrayList<PointRecord3> getAllNonDeletedPoints()
    {
        String sql = "select * from [CoordinatePointTable] where DeleteSign = 0;";
        
        return queryPointList(sql);
    }

    /**
     * select [CoordinatePointTable] with stake state in the low bits
     */
    public ArrayList<PointRecord3> getStakedPointsLow()
    {
        ArrayList<PointRecord3> resultData = new ArrayList<PointRecord3>();

        String sql = "select * from [CoordinatePointTable] where StakeState != 0 and DeleteSign = 0;";

        resultData.addAll(queryPointList(sql));

        for (int index = resultData.size() - 1; index >= 0; --index)
        {
            if ((resultData.get(index).extraType & 0x0F) == 0)
            {
                resultData.remove(index);
            }
        }

        return resultData;
    }

    /**
     * select [CoordinatePointTable] with stake state in bits 0x30
     */
    public ArrayList<PointRecord3> getStakedPoints()
    {
        ArrayList<PointRecord3> resultData = new ArrayList<PointRecord3>();

        String sql = "select * from [CoordinatePointTable] where StakeState != 0 and DeleteSign = 0;";

        resultData.addAll(queryPointList(sql));

        for (int index = resultData.size() - 1; index >= 0; --index)
        {
            if ((resultData.get(index).extraType & 0x30) == 0)
            {
                resultData.remove(index);
            }
        }

        return resultData;
    }

    /**
     * Reads every row of a full-column SELECT into PointRecord3 objects without the stakeout or
     * description blobs.
     */
    private ArrayList<PointRecord3> queryPointList(String sql)
    {
        // This shared reader for full CoordinatePointTable rows has a side effect. Any image blob
        // still in ImageRemark (column 11) is written to <images path>/<id>.jpg, replacing an
        // existing file, and once the file is written the column is set to NULL.
        ArrayList<PointRecord3> resultData = new ArrayList<PointRecord3>();

        if (!isDatabaseOpen())
        {
            return resultData;
        }

        Cursor cursor = null;
        try
        {
            cursor = database.rawQuery(sql, null);

            // 针对Android9大图片读取处理
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
            {
                // From Android 9 a CursorWindow can be given a size, and a 5,000,000-byte window
                // lets rows with large image blobs fit. The cast works because rawQuery returns a
                // windowed cursor.
                CursorWindow cw = new CursorWindow("ImageRemark", 5000000);
                AbstractWindowedCursor wdc = (AbstractWindowedCursor) cursor;
                wdc.setWindow(cw);
            }
        }
        catch (Exception e)
        {
        }

        if (null == cursor)
        {
            return resultData;
        }

        // Each row gets its own PointRecord3, because the records are returned to the caller.
        for (boolean blContinue = cursor.moveToFirst(); blContinue; blContinue = cursor.moveToNext())
        {
            PointRecord3 pointRecord = new PointRecord3();

            pointRecord.recordId = cursor.getLong(0);
            pointRecord.name = cursor.getString(2);
            pointRecord.code = cursor.getString(3);

            pointRecord.remark = cursor.getString(4);
            pointRecord.extraType = cursor.getInt(5);
            pointRecord.targetIndex = cursor.getLong(6);
            pointRecord.setPointType(PointType.fromValue(cursor.getInt(7)));
            pointRecord.workMode = WorkMode.fromCode(cursor.getInt(8));
            pointRecord.setSurveyBytes(cursor.getBlob(9));
            // 图片移出数据库，保存为文件
            byte[] rawData = cursor.getBlob(11);
            // The column is cleared only when the file was written, so a failed write leaves the
            // blob to be moved on a later read.
            if (null != rawData && saveImage(pointRecord.recordId, rawData))
            {
                ContentValues contentvalues = new ContentValues();
                contentvalues.put("ImageRemark", (byte[])null);
                database.update("[CoordinatePointTable]", contentvalues, "ID = ?", new String[]
                    { String.valueOf(pointRecord.recordId) });
            }

            resultData.add(pointRecord);
        }

        if (null != cursor)
        {
            try
            {
                cursor.close();
            }
            catch (Exception e)
            {
            }
        }

        return resultData;
    }

    /**
     * select stakeout points of [CoordinatePointTable] by target index
     */
    public ArrayList<PointRecord3> getStakeoutPointsByTarget(long targetIndex)
    {
        ArrayList<PointRecord3> resultData = new ArrayList<PointRecord3>();

        if (!isDatabaseOpen())
        {
            return resultData;
        }

        Cursor cursor = null;
        try
        {
            String sql = TextUtil.format2("select * from [CoordinatePointTable] where TargetIndex==%d and SurveyMode==%d and DeleteSign = 0;", targetIndex, WorkMode.WORK_MODE_STAKEOUT_POINT.getCode());

            cursor = database.rawQuery(sql, null);
        }
        catch (Exception e)
        {
        }

        for (boolean hasNext = cursor.moveToFirst(); hasNext; hasNext = cursor.moveToNext())
        {
            PointRecord3 pointRecord = new PointRecord3();

            pointRecord.recordId = cursor.getLong(0);
            pointRecord.name = cursor.getString(2);
            pointRecord.code = cursor.getString(3);

            pointRecord.remark = cursor.getString(4);
            pointRecord.extraType = cursor.getInt(5);
            pointRecord.targetIndex = cursor.getInt(6);
            pointRecord.setPointType(PointType.fromValue(cursor.getInt(7)));
            pointRecord.workMode = WorkMode.fromCode(cursor.getInt(8));
            pointRecord.setSurveyBytes(cursor.getBlob(9));
            resultData.add(pointRecord);
        }

        if (null != cursor)
        {
            try
            {
                cursor.close();
            }
            catch (Exception e)
            {
            }
        }
        return resultData;
    }

    /**
     * select road transect stakeout points
     */
    public ArrayList<PointRecord3> getStakeoutRoadPoints()
    {
        ArrayList<PointRecord3> resultData = new ArrayList<PointRecord3>();

        if (!isDatabaseOpen())
        {
            return resultData;
        }

        Cursor cursor = null;
        try
        {
            cursor = database.rawQuery("select * from [CoordinatePointTable] where DeleteSign = 0;", null);
        }
        catch (Exception e)
        {
        }

        if (null == cursor)
        {
            return resultData;
        }

        PointRecord3 pointRecord = null;
        boolean blContinue = cursor.moveToFirst();
        while (blContinue)
        {
            WorkMode workMode = WorkMode.fromCode(cursor.getInt(8));

            // Every early skip has to advance the cursor itself, or the while loop would never
            // end.
            if (workMode != WorkMode.WORK_MODE_STAKEOUT_ROAD)
            {
                blContinue = cursor.moveToNext();
                continue;
            }

            pointRecord = new PointRecord3();
            // The stakeout blob is decoded first only to test the element type; it is decoded
            // again below with the full record.
            pointRecord.setStakeoutBytes(cursor.getBlob(10));

            StakeoutElement stakeoutPoint = pointRecord.stakeoutData;
            if (null == stakeoutPoint)
            {
                blContinue = cursor.moveToNext();
                continue;
            }

            if (stakeoutPoint.elementType != StakeoutPointType.TYPE_ROAD_TRANSECT && stakeoutPoint.elementType != StakeoutPointType.TYPE_ROAD_TRANSECT_MID)
            {
                blContinue = cursor.moveToNext();
                continue;
            }

            pointRecord.recordId = cursor.getLong(0);
            pointRecord.name = cursor.getString(2);
            pointRecord.code = cursor.getString(3);

            pointRecord.remark = cursor.getString(4);
            pointRecord.extraType = cursor.getInt(5);
            pointRecord.targetIndex = cursor.getLong(6);
            pointRecord.setPointType(PointType.fromValue(cursor.getInt(7)));
            pointRecord.workMode = WorkMode.fromCode(cursor.getInt(8));
            pointRecord.setSurveyBytes(cursor.getBlob(9));
            pointRecord.setStakeoutBytes(cursor.getBlob(10));

            resultData.add(pointRecord);

            blContinue = cursor.moveToNext();
        }

        if (null != cursor)
        {
            try
            {
                cursor.close();
            }
            catch (Exception e)
            {
            }
        }

        return resultData;
    }

    /**
     * select all point ids
     */
    public ArrayList<Long> getAllPointIds()
    {
        return searchPointIds(QueryType.TYPE_QUERY_ALL, "");
    }

    /**
     * select deleted point ids with query value
     */
    public ArrayList<Long> getDeletedPointIds(QueryType queryType, String searchText)
    {
        // Doubling each quote keeps the text inside the SQL string literal, so a name such as P'1
        // matches as typed.
        searchText = searchText.replace("'", "''");
        String sql = "select * from [CoordinatePointTable] where ";
        if (!searchText.isEmpty())
        {
            boolean isNumber = false;
            try
            {
                // Integer.parseInt decides the numeric case: "12" and "-3" count, while "A12" or a
                // value beyond the int range does not.
                Integer.parseInt(searchText);
                isNumber = true;
            }
            catch (Exception e)
            {
            }

            // A numeric name matches by suffix, so "12" finds "A12", "112" and "12"; other text
            // matches anywhere in Name.
            if (queryType == QueryType.TYPE_QUERY_NAME && isNumber)
            {
                sql += "(Name like '%" + searchText + "') and ";
            }
            else if (queryType == QueryType.TYPE_QUERY_NAME || queryType == QueryType.TYPE_QUERY_ALL)
            {
                sql += "(Name like '%" + searchText + "%') and ";
            }
            else if (queryType == QueryType.TYPE_QUERY_CODE || queryType == QueryType.TYPE_QUERY_ALL)
            {
                sql += "(Code like '%" + searchText + "%') and ";
            }
            else if (queryType == QueryType.TYPE_EQUAL_NAME)
            {
                sql += "(Name = '" + searchText + "') and ";
            }
        }

        // Every earlier filter ends in " and ", so this clause always closes the WHERE.
        sql += "DeleteSign = 1;";

        return queryPointIds(sql);
    }

    /**
     * select point ids with query value
     */
    public ArrayList<Long> searchPointIds(QueryType queryType, String searchText)
    {
        return searchPointIdsByType(queryType, searchText, null);
    }

    public ArrayList<Long> searchPointIdsByType(QueryType queryType, String searchText, PointType[] typeMask)
    {
        return searchPointIdsByDate(queryType, searchText, typeMask, null, null);
    }

    /**
     * Builds one SQL string from up to three optional filters: the text, a set of point types and
     * a date range. Each filter ends in " and " so that the final DeleteSign = 0 closes the
     * clause. Ids come back in query order.
     */
    public ArrayList<Long> searchPointIdsByDate(QueryType queryType, String searchText, PointType[] typeMask, String beginDate, String endDate)
    {
        searchText = searchText.replace("'", "''");
        boolean bAddLost = false;
        String sql = "select * from [CoordinatePointTable] where ";
        if (!searchText.isEmpty())
        {
            boolean isNumber = false;
            try
            {
                Integer.parseInt(searchText);
                isNumber = true;
            }
            catch (Exception e)
            {
            }

            // 数字点名：先查后缀匹配，再补上完全相同的点名
            if (queryType == QueryType.TYPE_QUERY_NAME && isNumber)
            {
                // For "12" the names "A12" and "112" come from this query, and "12" itself is
                // added last by the second query.
                sql += "(Name like '%" + searchText + "') and (Name != '" + searchText + "') and ";
                bAddLost = true;
            }
            else if (queryType == QueryType.TYPE_QUERY_NAME || queryType == QueryType.TYPE_QUERY_ALL)
            {
                sql += "(Name like '%" + searchText + "%') and ";
            }
            else if (queryType == QueryType.TYPE_QUERY_CODE || queryType == QueryType.TYPE_QUERY_ALL)
            {
                sql += "(Code like '%" + searchText + "%') and ";
            }
            else if (queryType == QueryType.TYPE_EQUAL_NAME)
            {
                sql += "(Name = '" + searchText + "') and ";
            }
        }

        if (null != typeMask && typeMask.length > 0)
        {
            // The types are joined with or inside one parenthesis. Example: types 1 and 5 give
            // "(PointType = 1 or PointType = 5) and ".
            String strTemp1 = TextUtil.format2("(PointType = %d", typeMask[0].getValue());
            for (int index = 1; index < typeMask.length; ++index)
            {
                strTemp1 += TextUtil.format2(" or PointType = %d", typeMask[index].getValue());
            }
            strTemp1 += ") and ";
            sql += strTemp1;
        }
        
        // The range applies only when both dates are non-empty. DateTime is compared as text, and
        // both bounds are inclusive.
        if (null != beginDate && !beginDate.isEmpty() && null != endDate && !endDate.isEmpty())
        {
            sql += TextUtil.format2("(DateTime >= '%s' and DateTime <= '%s') and ", beginDate.replace("'", "''"), endDate.replace("'", "''"));
        }

        sql += "DeleteSign = 0;";

        ArrayList<Long> IdList = queryPointIds(sql);

        // The second query repeats the type filter but not the date range.
        if (bAddLost)
        {
            sql = "select * from [CoordinatePointTable] where ";
            sql += "(Name = '" + searchText + "') and ";

            if (null != typeMask && typeMask.length > 0)
            {
                String strTemp1 = TextUtil.format2("(PointType = %d", typeMask[0].getValue());
                for (int index = 1; index < typeMask.length; ++index)
                {
                    strTemp1 += TextUtil.format2(" or PointType = %d", typeMask[index].getValue());
                }
                strTemp1 += ") and ";
                sql += strTemp1;
            }

            sql += "DeleteSign = 0;";

            IdList.addAll(queryPointIds(sql));
        }

        return IdList;
    }

    /**
     * select points with query value
     */
    public ArrayList<PointEntity> searchPoints(QueryType queryType, String searchText, PointType[] typeMask, String beginDate, String endDate)
    {
        searchText = searchText.replace("'", "''");
        boolean bAddLost = false;
        String sql = "select * from [CoordinatePointTable] where ";
        if (!searchText.isEmpty())
        {
            boolean isNumber = false;
            try
            {
                Integer.parseInt(searchText);
                isNumber = true;
            }
            catch (Exception e)
            {
            }

            if (queryType == QueryType.TYPE_QUERY_NAME && isNumber)
            {
                sql += "(Name like '%" + searchText + "') and (Name != '" + searchText + "') and ";
                bAddLost = true;
            }
            else if (queryType == QueryType.TYPE_QUERY_NAME || queryType == QueryType.TYPE_QUERY_ALL)
            {
                sql += "(Name like '%" + searchText + "%') and ";
            }
            else if (queryType == QueryType.TYPE_QUERY_CODE || queryType == QueryType.TYPE_QUERY_ALL)
            {
                sql += "(Code like '%" + searchText + "%') and ";
            }
            else if (queryType == QueryType.TYPE_EQUAL_NAME)
            {
                sql += "(Name = '" + searchText + "') and ";
            }
        }

        if (null != typeMask && typeMask.length > 0)
        {
            String strTemp1 = TextUtil.format2("(PointType = %d", typeMask[0].getValue());
            for (int index = 1; index < typeMask.length; ++index)
            {
                strTemp1 += TextUtil.format2(" or PointType = %d", typeMask[index].getValue());
            }
            strTemp1 += ") and ";
            sql += strTemp1;
        }
        
        if (null != beginDate && !beginDate.isEmpty() && null != endDate && !endDate.isEmpty())
        {
            // Quotes in the dates are doubled, like the search text, before they go into the
            // literals.
            sql += TextUtil.format2("(DateTime >= '%s' and DateTime <= '%s') and ", beginDate.replace("'", "''"), endDate.replace("'", "''"));
        }

        sql += "DeleteSign = 0;";

        ArrayList<PointEntity> IdList = new ArrayList<PointEntity>();
        IdList.addAll(queryPointsWithCoords(sql));

        if (bAddLost)
        {
            sql = "select * from [CoordinatePointTable] where ";
            sql += "(Name = '" + searchText + "') and ";

            if (null != typeMask && typeMask.length > 0)
            {
                String strTemp1 = TextUtil.format2("(PointType = %d", typeMask[0].getValue());
                for (int index = 1; index < typeMask.length; ++index)
                {
                    strTemp1 += TextUtil.format2(" or PointType = %d", typeMask[index].getValue());
                }
                strTemp1 += ") and ";
                sql += strTemp1;
            }

            sql += "DeleteSign = 0;";

            // Entities from the second query are appended after the suffix matches, keeping the
            // same order as the id search.
            IdList.addAll(queryPointsWithCoords(sql));
        }

        return IdList;
    }

    /**
     * Selects the rows in electric survey mode; queryElectricPointIds then keeps those whose
     * Description is an ElectricTextRecord.
     */
    public ArrayList<Long> getElectricPointIds()
    {
        ArrayList<Long> idList = new ArrayList<Long>();

        if (!isDatabaseOpen())
        {
            return idList;
        }

        String sqlFilter = TextUtil.format2("select * from [CoordinatePointTable] where SurveyMode = %d and DeleteSign = 0;", WorkMode.WORK_MODE_ELECTRIC_SURVEY.getCode());

        return queryElectricPointIds(sqlFilter);
    }
    
    /**
     * Same mode filter as getElectricPointIds; only DhPointRecord descriptions are kept.
     */
    public ArrayList<Long> getElectricDhPointIds()
    {
        ArrayList<Long> idList = new ArrayList<Long>();

        if (!isDatabaseOpen())
        {
            return idList;
        }

        String sqlFilter = TextUtil.format2("select * from [CoordinatePointTable] where SurveyMode = %d and DeleteSign = 0;", WorkMode.WORK_MODE_ELECTRIC_SURVEY.getCode());

        return queryElectricDhPointIds(sqlFilter);
    }

    /**
     * Same mode filter as getElectricPointIds; only SwPointRecord descriptions are kept.
     */
    public ArrayList<Long> getElectricSwPointIds()
    {
        ArrayList<Long> idList = new ArrayList<Long>();

        if (!isDatabaseOpen())
        {
            return idList;
        }

        String sqlFilter = TextUtil.format2("select * from [CoordinatePointTable] where SurveyMode = %d and DeleteSign = 0;", WorkMode.WORK_MODE_ELECTRIC_SURVEY.getCode());

        return queryElectricSwPointIds(sqlFilter);
    }

    /**
     * Tower stakeout rows are returned by mode alone, without parsing any blob.
     */
    public ArrayList<Long> getStakeoutTowerPointIds()
    {
        ArrayList<Long> idList = new ArrayList<Long>();

        if (!isDatabaseOpen())
        {
            return idList;
        }

        String sqlFilter = TextUtil.format2("select * from [CoordinatePointTable] where SurveyMode = %d and DeleteSign = 0;", WorkMode.WORK_MODE_STAKEOUT_TOWER.getCode());

        return queryPointIds(sqlFilter);
    }

    /**
     * select point ids with query value, without the given stake state bits
     */
    public ArrayList<Long> searchPointIdsWithoutMask(QueryType queryType, String searchText, int unMask)
    {
        searchText = searchText.replace("'", "''");
        String sql = "select * from [CoordinatePointTable] where ";
        if (!searchText.isEmpty())
        {
            boolean isNumber = false;
            try
            {
                Integer.parseInt(searchText);
                isNumber = true;
            }
            catch (Exception e)
            {
            }

            if (queryType == QueryType.TYPE_QUERY_NAME && isNumber)
            {
                sql += "(Name like '%" + searchText + "') and ";
            }
            else if (queryType == QueryType.TYPE_QUERY_NAME || queryType == QueryType.TYPE_QUERY_ALL)
            {
                sql += "(Name like '%" + searchText + "%') and ";
            }
            else if (queryType == QueryType.TYPE_QUERY_CODE || queryType == QueryType.TYPE_QUERY_ALL)
            {
                sql += "(Code like '%" + searchText + "%') and ";
            }
            else if (queryType == QueryType.TYPE_EQUAL_NAME)
            {
                sql += "(Name = '" + searchText + "') and ";
            }
        }

        sql += TextUtil.format2("DeleteSign = 0;");

        return queryPointIdsWithoutMask(sql, unMask);
    }

    /**
     * select point ids with query value, with the given stake state bits
     */
    public ArrayList<Long> searchPointIdsWithMask(QueryType queryType, String searchText, int mask)
    {
        searchText = searchText.replace("'", "''");
        String sql = "select * from [CoordinatePointTable] where ";
        if (!searchText.isEmpty())
        {
            boolean isNumber = false;
            try
            {
                Integer.parseInt(searchText);
                isNumber = true;
            }
            catch (Exception e)
            {
            }

            if (queryType == QueryType.TYPE_QUERY_NAME && isNumber)
            {
                sql += "(Name like '%" + searchText + "') and ";
            }
            else if (queryType == QueryType.TYPE_QUERY_NAME || queryType == QueryType.TYPE_QUERY_ALL)
            {
                sql += "(Name like '%" + searchText + "%') and ";
            }
            else if (queryType == QueryType.TYPE_QUERY_CODE || queryType == QueryType.TYPE_QUERY_ALL)
            {
                sql += "(Code like '%" + searchText + "%') and ";
            }
            else if (queryType == QueryType.TYPE_EQUAL_NAME)
            {
                sql += "(Name = '" + searchText + "') and ";
            }
        }

        sql += TextUtil.format2("DeleteSign = 0;");

        return queryPointIdsWithMask(sql, mask);
    }

    /**
     * insert [BaseChangeCorrectTable]
     */
    public boolean insertBaseChangeCorrect(BaseCorrectData correctData)
    {
        if (!isDatabaseOpen() || null == correctData)
        {
            return false;
        }

        if (!correctData.hasCorrection())
        {
            return false;
        }

        // This lookup can run before the table exists; its query error is swallowed and it returns
        // null. It also caches that null miss, so the next get reads the new row from the
        // database.
        if (null != getBaseChangeCorrect(correctData.timeTag))
        {
            return false;
        }

        if (!hasTable("BaseChangeCorrectTable"))
        {
            database.execSQL(SqlSchemas.TABLE_BASE_CHANGE_CORRECT);
        }

        // 插入新数据
        ContentValues values = new ContentValues();
        // The time tag is the key that getBaseChangeCorrect and its cache match on.
        values.put("KeyId", correctData.timeTag);
        values.put("GnssPointName", correctData.baseName);
        values.put("GnssLatitude", correctData.gnssCoord.getLatitude());
        values.put("GnssLongitude", correctData.gnssCoord.getLongitude());
        values.put("GnssAltitude", correctData.gnssCoord.getHeight());
        values.put("KnownPointName", correctData.pointName);
        values.put("KnownNorth", correctData.knownCoord.getNorth());
        values.put("KnownEast", correctData.knownCoord.getEast());
        values.put("KnownHeight", correctData.knownCoord.getHeight());
        values.put("BaseKeyId", correctData.remark);
        values.put("CorrectTime", correctData.displayTime);
        values.put("CorrectLatitude", correctData.correctOffset.getLatitude());
        values.put("CorrectLongitude", correctData.correctOffset.getLongitude());
        values.put("CorrectAltitude", correctData.correctOffset.getHeight());
        database.insert("[BaseChangeCorrectTable]", null, values);

        return true;
    }

    /**
     * select [BaseChangeCorrectTable]
     */
    public BaseCorrectData getBaseChangeCorrect(String keyId)
    {
        if (null != cachedBaseChange && cachedBaseChange.timeTag.equals(keyId))
        {
            return cachedBaseChange;
        }

        BaseCorrectData correctData = null;
        Cursor cursor = null;
        try
        {
            cursor = database.rawQuery("select * from [BaseChangeCorrectTable] where KeyId == ?", new String[]
                { keyId });
        }
        catch (Exception e)
        {
        }

        if (null != cursor && cursor.moveToFirst())
        {
            correctData = new BaseCorrectData();

            correctData.timeTag = cursor.getString(0);
            correctData.baseName = cursor.getString(1);
            correctData.gnssCoord.setLatitude(cursor.getDouble(2));
            correctData.gnssCoord.setLongitude(cursor.getDouble(3));
            correctData.gnssCoord.setHeight(cursor.getDouble(4));
            correctData.pointName = cursor.getString(5);
            correctData.knownCoord.setNorth(cursor.getDouble(6));
            correctData.knownCoord.setEast(cursor.getDouble(7));
            correctData.knownCoord.setHeight(cursor.getDouble(8));
            correctData.remark = cursor.getString(9);
            correctData.displayTime = cursor.getString(10);
            correctData.correctOffset.setLatitude(cursor.getDouble(11));
            correctData.correctOffset.setLongitude(cursor.getDouble(12));
            correctData.correctOffset.setHeight(cursor.getDouble(13));
        }

        try
        {
            if (null != cursor)
            {
                cursor.close();
            }
        }
        catch (Exception e)
        {
        }

        // The result, found or not, replaces the cache, so a miss clears it.
        this.cachedBaseChange = correctData;
        return correctData;
    }

    /**
     * insert [OffsetPointCorrectTable]
     */
    public boolean insertOffsetPointCorrect(PointPairRecord correctData)
    {
        if (!isDatabaseOpen() || null == correctData)
        {
            return false;
        }

        if (!correctData.isValid())
        {
            return false;
        }

        if (null != getOffsetPointCorrect(correctData.timestamp))
        {
            return false;
        }

        if (!hasTable("OffsetPointCorrectTable"))
        {
            database.execSQL(SqlSchemas.TABLE_OFFSET_POINT_CORRECT);
        }

        // 插入新数据
        ContentValues values = new ContentValues();
        values.put("KeyId", correctData.timestamp);
        values.put("OrientationType", correctData.flags);
        values.put("GnssPointName", correctData.name);
        values.put("GnssCoordNorth", correctData.pointA.getNorth());
        values.put("GnssCoordEast", correctData.pointA.getEast());
        values.put("GnssCoordHeight", correctData.pointA.getHeight());
        values.put("ReferenceAzimuth", correctData.azimuthOffset);
        values.put("TargetPointName", correctData.remark);
        values.put("TargetCoordNorth", correctData.pointB.getNorth());
        values.put("TargetCoordEast", correctData.pointB.getEast());
        values.put("TargetCoordHeight", correctData.pointB.getHeight());
        values.put("CorrectTime", correctData.displayTime);
        values.put("CornerAngle", correctData.distance);
        values.put("Length", correctData.angle);
        values.put("HeightDiff", correctData.heightDifference);
        database.insert("[OffsetPointCorrectTable]", null, values);

        return true;
    }

    /**
     * select [OffsetPointCorrectTable]
     */
    public PointPairRecord getOffsetPointCorrect(String keyId)
    {
        if (null != cachedOffsetPoint && cachedOffsetPoint.timestamp.equals(keyId))
        {
            return cachedOffsetPoint;
        }

        PointPairRecord correctData = null;
        Cursor cursor = null;
        try
        {
            cursor = database.rawQuery("select * from [OffsetPointCorrectTable] where KeyId == ?", new String[]
                { keyId });
        }
        catch (Exception e)
        {
        }

        if (null != cursor && cursor.moveToFirst())
        {
            correctData = new PointPairRecord();

            correctData.timestamp = cursor.getString(0);
            correctData.flags = cursor.getInt(1);
            correctData.name = cursor.getString(2);
            correctData.pointA.setNorth(cursor.getDouble(3));
            correctData.pointA.setEast(cursor.getDouble(4));
            correctData.pointA.setHeight(cursor.getDouble(5));
            correctData.azimuthOffset = cursor.getDouble(6);
            correctData.remark = cursor.getString(7);
            correctData.pointB.setNorth(cursor.getDouble(8));
            correctData.pointB.setEast(cursor.getDouble(9));
            correctData.pointB.setHeight(cursor.getDouble(10));
            correctData.displayTime = cursor.getString(11);
            correctData.distance = cursor.getDouble(12);
            correctData.angle = cursor.getDouble(13);
            correctData.heightDifference = cursor.getDouble(14);
        }

        try
        {
            if (null != cursor)
            {
                cursor.close();
            }
        }
        catch (Exception e)
        {
        }

        // Every call replaces the cache with its result, including a null miss.
        this.cachedOffsetPoint = correctData;
        return correctData;
    }

    /**
     * insert [TpsOrientationSetupTable]
     */
    public boolean insertTpsOrientationSetup(Backsight backsight)
    {
        if (!isDatabaseOpen() || null == backsight)
        {
            return false;
        }

        String keyId = backsight.fileTime;
        if (keyId.isEmpty())
        {
            return false;
        }

        if (null != getTpsOrientationSetup(keyId))
        {
            return false;
        }

        // 旧表结构（不超过16列）不写入新增字段
        boolean isUpdate = false;
        if (!hasTable("TpsOrientationSetupTable"))
        {
            // A freshly created table has the current layout, so isUpdate stays false and every
            // column is written.
            database.execSQL(SqlSchemas.TABLE_TPS_ORIENTATION_SETUP);
        }
        else
        {
            Cursor cursor = null;
            try
            {
                cursor = database.rawQuery(TextUtil.format2("select * from [TpsOrientationSetupTable]"), null);
            }
            catch (Exception e)
            {
            }
            if (null != cursor)
            {
                int cloumIndex = cursor.getColumnCount();
                // Sixteen columns are KeyId plus the 15 station, backsight, azimuth, flag and time
                // fields. The current layout adds StationPointID and nine observation values, for
                // 26.
                if (cloumIndex <= 16)
                {
                    isUpdate = true;
                }
                try
                {
                    cursor.close();
                }
                catch (Exception e)
                {
                }
            }
        }

        // 插入新数据
        ContentValues values = new ContentValues();
        values.put("KeyId", keyId);
        if (!isUpdate)
        {
            values.put("StationPointID", backsight.recordId);
        }
        values.put("StationPointName", backsight.point.name);
        values.put("StationCoordNorth", backsight.point.x);
        values.put("StationCoordEast", backsight.point.y);
        values.put("StationCoordHeight", backsight.point.z);
        values.put("StationHeight", backsight.targetHeight);
        values.put("BackSightType", backsight.type.getValue());
        values.put("BackSightPointName", backsight.aimPoint.name);
        values.put("BackSightCoordNorth", backsight.aimPoint.x);
        values.put("BackSightCoordEast", backsight.aimPoint.y);
        values.put("BackSightCoordHeight", backsight.aimPoint.z);
        values.put("DirectionAzimuth", backsight.azimuth);
        values.put("DatumAzimuth", backsight.correction);
        values.put("DatumDistance", backsight.distanceOffset);
        // The face flag is stored as 1 or 0 and read back as true only for 1.
        values.put("BackwardAzimuth", backsight.faceFlag ? 1 : 0);
        values.put("CorrectTime", backsight.displayTime);
        if (!isUpdate)
        {
            values.put("TpsZeroType", backsight.observation.mode.getCode());
            values.put("SlopeDistance", backsight.observation.distance);
            values.put("HorizontalDistance", backsight.observation.horizontalDistance);
            values.put("HeightDiff", backsight.observation.heightDifference);
            values.put("HorizontalAngle", backsight.observation.bearing);
            values.put("VerticalAngle", backsight.observation.zenithAngle);
            values.put("TargetMode", backsight.observation.correction.type.getCode());
            values.put("TargetHeight", backsight.observation.correction.getDistance());
            values.put("PrismConstant", backsight.observation.correction.prismConstant);
        }
        // The insert result is not returned; the method reports true once it has been issued.
        database.insert("[TpsOrientationSetupTable]", null, values);

        return true;
    }

    /**
     * select [TpsOrientationSetupTable]
     */
    public Backsight getTpsOrientationSetup(String keyId)
    {
        Backsight backsight = null;
        Cursor cursor = null;
        try
        {
            if (null == keyId)
            {
                cursor = database.rawQuery(TextUtil.format2("select * from [TpsOrientationSetupTable]"), null);
            }
            else
            {
                cursor = database.rawQuery("select * from [TpsOrientationSetupTable] where KeyId == ?", new String[]
                    { keyId });
            }
        }
        catch (Exception e)
        {
        }

        if (null != cursor && cursor.moveToLast())
        {
            backsight = new Backsight();

            int iIndex = 0;

            backsight.fileTime = cursor.getString(iIndex++);
            // More than 16 columns means StationPointID sits at index 1 and shifts every later
            // field by one.
            if (cursor.getColumnCount() > 16)
            {
                backsight.recordId = cursor.getInt(iIndex++);
            }
            backsight.point.name = cursor.getString(iIndex++);
            backsight.point.x = cursor.getDouble(iIndex++);
            backsight.point.y = cursor.getDouble(iIndex++);
            backsight.point.z = cursor.getDouble(iIndex++);
            backsight.targetHeight = cursor.getDouble(iIndex++);
            backsight.type = BacksightType.fromValue(cursor.getInt(iIndex++));
            backsight.aimPoint.name = cursor.getString(iIndex++);
            backsight.aimPoint.x = cursor.getDouble(iIndex++);
            backsight.aimPoint.y = cursor.getDouble(iIndex++);
            backsight.aimPoint.z = cursor.getDouble(iIndex++);
            backsight.azimuth = cursor.getDouble(iIndex++);
            backsight.correction = cursor.getDouble(iIndex++);
            backsight.distanceOffset = cursor.getDouble(iIndex++);
            backsight.faceFlag = (cursor.getInt(iIndex++) == 1) ? true : false;
            backsight.displayTime = cursor.getString(iIndex++);

            // More than 25 columns means the nine observation fields follow the display time; a
            // 26-column row ends at index 25 with the prism constant.
            if (cursor.getColumnCount() > 25)
            {
                backsight.observation.mode = AngleMode.fromCode(cursor.getInt(iIndex++));
                backsight.observation.distance = cursor.getDouble(iIndex++);
                backsight.observation.horizontalDistance = cursor.getDouble(iIndex++);
                backsight.observation.heightDifference = cursor.getDouble(iIndex++);
                backsight.observation.bearing = cursor.getDouble(iIndex++);
                backsight.observation.zenithAngle = cursor.getDouble(iIndex++);
                backsight.observation.correction.type = TargetType.fromCode(cursor.getInt(iIndex++));
                backsight.observation.correction.setDistance(cursor.getDouble(iIndex++));
                backsight.observation.correction.prismConstant = (cursor.getDouble(iIndex++));
            }
        }

        try
        {
            if (null != cursor)
            {
                cursor.close();
            }
        }
        catch (Exception e)
        {
        }

        return backsight;
    }

    /**
     * select [RoadTransectTable], adding a record if missing
     */
    public RoadOverlay getRoadOverlay(double dMileage, boolean blAfterMileage)
    {
        return loadRoadTransect(dMileage, blAfterMileage, true);
    }

    /**
     * Finds the transect at a mileage and side, and optionally inserts an empty one. Mileage is
     * stored as whole thousandths: 12.3456 becomes 12345 and is read back as 12.345, so mileages
     * within the same thousandth share one row. With blAdd false a missing row gives null.
     */
    public RoadOverlay loadRoadTransect(double dMileage, boolean blAfterMileage, boolean blAdd)
    {
        if (!isDatabaseOpen())
        {
            return null;
        }

        // matches is asked about the requested mileage and side; on a hit the cached object is
        // returned without a query.
        if (null != cachedRoadTransect && cachedRoadTransect.matches(dMileage, blAfterMileage))
        {
            return cachedRoadTransect;
        }

        if (!hasTable("RoadTransectTable"))
        {
            database.execSQL(SqlSchemas.TABLE_ROAD_TRANSECT);
        }

        RoadOverlay surveyRecord = null;
        Cursor cursor = null;
        try
        {
            cursor = database.rawQuery(TextUtil.format2("select * from [RoadTransectTable] where Mileage==%d and AfterMileage==%d", (long) (dMileage * 1000), blAfterMileage ? 1 : 0), null);

            if (null != cursor && cursor.moveToFirst())
            {
                surveyRecord = new RoadOverlay();
                surveyRecord.recordId = cursor.getLong(0);
                surveyRecord.mileage = cursor.getLong(1) * 0.001;
                surveyRecord.afterMileage = (cursor.getInt(2) == 1) ? true : false;

                // OffsetAngle in column 3 is not read back; the transect body comes from the
                // PointData blob in column 4.
                surveyRecord.fromBytes(cursor.getBlob(4));
            }
            if (null != cursor)
            {
                cursor.close();
            }
        }
        catch (Exception e)
        {
        }

        // A new row starts with a null PointData blob, which updateRoadOverlay fills later.
        if (null == surveyRecord && blAdd)
        {
            surveyRecord = new RoadOverlay();

            // 插入新数据
            ContentValues values = new ContentValues();
            values.put("Mileage", (long) (dMileage * 1000.));
            values.put("AfterMileage", blAfterMileage ? 1 : 0);
            values.put("OffsetAngle", 9000000000L);
            values.put("PointData", (byte[]) null);
            long resultID = database.insert("[RoadTransectTable]", null, values);

            surveyRecord.recordId = resultID;
            surveyRecord.mileage = dMileage;
            surveyRecord.afterMileage = blAfterMileage;

            // 记录位档
            byte[] info = new byte[28];
            ByteUtils.writeLong(resultID, info, 0);
            ByteUtils.writeDouble(dMileage, info, 8);
            ByteUtils.writeInt(blAfterMileage ? 1 : 0, info, 16);
            ByteUtils.writeDouble(90., info, 20);
            ProjectBackup.getInstance().appendRecord(BackupType.TYPE_BACKUP_ROAD_TRANSECT_INSERT, info);
        }

        // Caching follows blAdd, so a lookup with blAdd false never replaces the cached transect.
        if (blAdd)
        {
            cachedRoadTransect = surveyRecord;
        }

        return surveyRecord;
    }

    /**
     * update [RoadTransectTable]
     */
    public void updateRoadOverlay(RoadOverlay transectRecord)
    {
        if (!isDatabaseOpen())
        {
            return;
        }

        // 更新数据
        ContentValues values = new ContentValues();
        values.put("PointData", transectRecord.toBytes());

        try
        {
            database.update("[RoadTransectTable]", values, "ID = ?", new String[]
                { String.valueOf(transectRecord.recordId) });
        }
        catch (Exception e)
        {
        }
    }

    /**
     * insert [AppVersionTable]
     */
    public boolean checkAppVersion()
    {
        if (!isDatabaseOpen())
        {
            return false;
        }

        String appVersion = AppHelper.getVersionName();

        if (!hasTable("AppVersionTable"))
        {
            database.execSQL(SqlSchemas.TABLE_APP_VERSION);
        }

        Cursor cursor = null;
        try
        {
            cursor = database.rawQuery(TextUtil.format2("select * from [AppVersionTable]"), null);
        }
        catch (Exception e)
        {
        }

        if (null != cursor && cursor.moveToLast())
        {
            // Column 2 holds AppVersion, and only the last row is compared.
            String tempVersion = cursor.getString(2);
            if (appVersion.equals(tempVersion))
            {
                try
                {
                    cursor.close();
                }
                catch (Exception e)
                {
                }
                return true;
            }
        }
        try
        {
            if (null != cursor)
            {
                cursor.close();
            }
        }
        catch (Exception e)
        {
        }

        BackupAppVersion appVersionRecord = new BackupAppVersion();
        appVersionRecord.name = TextUtil.formatDate("yyyy-MM-dd HH:mm:ss", Calendar.getInstance().getTime());
        appVersionRecord.version = appVersion;

        // 插入新数据
        ContentValues values = new ContentValues();
        values.put("DateTime", appVersionRecord.name);
        values.put("AppVersion", appVersionRecord.version);
        // A failed insert returns false and writes no backup entity.
        long resultID = database.insert("[AppVersionTable]", null, values);
        if (resultID <= 0)
        {
            return false;
        }
        appVersionRecord.recordId = resultID;

        // 记录位档
        ProjectBackup.getInstance().writeEntity(appVersionRecord);
        return true;
    }

    /**
     * update [FileInfoTable]
     */
    public void saveFileInfo(String caption, String owner, String comment)
    {
        boolean isNew = false;
        if (!hasTable("FileInfoTable"))
        {
            database.execSQL(SqlSchemas.TABLE_FILE_INFO);
            isNew = true;
        }

        ContentValues values = new ContentValues();
        values.put("FileName", caption);
        values.put("FileRemark", owner);
        values.put("DateTime", comment);

        if (isNew)
        {
            // Only a freshly created table gets an insert; later calls rely on that first row
            // having ID 1.
            database.insert("[FileInfoTable]", null, values);
        }
        else
        {
            // 更新数据
            database.update("[FileInfoTable]", values, "ID = ?", new String[]
                { String.valueOf(1) });
        }

        // 记录位档
        BackupFileInfo fileInfoRecord = new BackupFileInfo();
        fileInfoRecord.fileName = caption;
        fileInfoRecord.filePath = owner;
        fileInfoRecord.description = comment;
        ProjectBackup.getInstance().writeEntity(fileInfoRecord);
    }

    /**
     * Returns the live handle. openDatabase, createDatabase, reopenDatabase and closeDatabase
     * replace it or set it to null, so callers should fetch it each time instead of keeping it.
     */
    public SQLiteDatabase getDatabase()
    {
        return database;
    }

    /**
     * Recomputes the stored coordinates of every non-deleted point with the current coordinate
     * system. For each row it rewrites PointData, appends a backup entry and posts progress as a
     * percentage. Local-system survey records get NEh from BLH plus their offset, offset and
     * average records recompute themselves, and plain points derive whichever of NEh and BLH is
     * not the stored one.
     */
    public void recalculatePointCoords()
    {
        if (!isDatabaseOpen())
        {
            return;
        }

        Cursor cursor = null;
        try
        {
            String sql = TextUtil.format2("select * from [CoordinatePointTable] where DeleteSign = %d;", 0);

            cursor = database.rawQuery(sql, null);
        }
        catch (Exception e)
        {
        }

        if (null == cursor)
        {
            return;
        }

         int pointCount = cursor.getCount();
         int nIndex = 0;

        PointRecord3 pointData = new PointRecord3();

        boolean blContinue = cursor.moveToFirst();
        while (blContinue)
        {
            // 更新进度
            nIndex += 1;
            // Integer percentage: row 3 of 12 posts 25 and the last row posts 100. With zero rows
            // the loop never runs, so the division never sees a zero count.
            SimpleEventPoster.postLevel(nIndex * 100 / pointCount);

            // One PointRecord3 serves all rows, so each pass depends on setPointType and
            // setSurveyBytes replacing what the previous row left.
            pointData.recordId = cursor.getInt(0);
            pointData.setPointType(PointType.fromValue(cursor.getInt(7)));
            pointData.setSurveyBytes(cursor.getBlob(9));

            if (null != pointData.surveyRecord)
            {
                if (pointData.surveyRecord.getCoordSystemType() == SystemType.SYSTEM_TYPE_LOCAL)
                {
                    tagBLHCoord blhCoord = pointData.getCoord();
                    tagNEhCoord nehCoord = pointData.getNehCoord();

                    tagDateTime radianDateTime = pointData.surveyRecord.getDateTime();

                    // The record's own survey date is passed to the transform, not today's date.
                    CoordSystemManager2.getInstance().blhToNeh(blhCoord, nehCoord, radianDateTime.getYear(), radianDateTime.getMonth(), radianDateTime.getDay());

                    // 计算局部对象坐标
                    nehCoord.setNorth(nehCoord.getNorth() + pointData.surveyRecord.offsetCoord.getNorth());
                    nehCoord.setEast(nehCoord.getEast() + pointData.surveyRecord.offsetCoord.getEast());
                    nehCoord.setHeight(nehCoord.getHeight() + pointData.surveyRecord.offsetCoord.getHeight());

                    pointData.setNehCoord(nehCoord);
                }

            }
            else if (null != pointData.offsetRecord)
            {
                pointData.offsetRecord.calculateLocal();
            }
            else if (null != pointData.averageRecord)
            {
                pointData.averageRecord.transformLocalPoints();
            }
            else
            {
                tagDateTime tempDT = pointData.getDateTime();

                // 计算大地/投影坐标
                if (pointData.getCoordType() == CoordType.TYPE_COORD_BLH)
                {
                    // A point stored as BLH keeps its BLH and gets a fresh NEh; the else branch
                    // does the reverse.
                    tagBLHCoord tempCoordBlh = pointData.getCoord();
                    tagNEhCoord tempCoordNeh = new tagNEhCoord();

                    CoordSystemManager2.getInstance().blhToNeh(tempCoordBlh, tempCoordNeh, tempDT.getYear(), tempDT.getMonth(), tempDT.getDay());

                    pointData.setNehCoord(tempCoordNeh);
                }
                else
                {
                    tagNEhCoord tempCoordNeh = pointData.getNehCoord();
                    tagBLHCoord tempCoordBlh = new tagBLHCoord();

                    CoordSystemManager2.getInstance().nehToBlh(tempCoordNeh, tempCoordBlh, tempDT.getYear(), tempDT.getMonth(), tempDT.getDay());

                    pointData.setCoord(tempCoordBlh);
                }
            }

            // 更新数据
            ContentValues values = new ContentValues();

            // Only PointData is rewritten; name, code and the other columns stay as they are.
            values.put("PointData", pointData.getSurveyBytes());

            try
            {
                database.update("[CoordinatePointTable]", values, "ID = ?", new String[]
                    { String.valueOf(pointData.recordId) });
            }
            catch (Exception e)
            {
            }

            ProjectBackup.getInstance().appendRecord(BackupType.TYPE_BACKUP_POINT_NODE_UPDATE, pointData.toBackupBytes());

            blContinue = cursor.moveToNext();
        }

        try
        {
            if (null != cursor)
            {
                cursor.close();
            }
        }
        catch (Exception e)
        {
        }
    }

    /**
     * Undeletes a point. It recomputes the coordinates with the same branches as
     * recalculatePointCoords, except that there is no average-record branch, so such a record
     * falls to the last branch. It then writes DeleteSign 0 with the new PointData, re-adds the
     * point to StakeoutPointManager and appends an 8-byte backup entry holding the id. It returns
     * false only for a closed database or a missing row.
     */
    public boolean restorePoint(long pointId)
    {
        if (!isDatabaseOpen())
        {
            return false;
        }

        // getPoint reads the row whatever its DeleteSign.
        PointRecord3 pointRecord = getPoint(pointId);
        if (null == pointRecord)
        {
            return false;
        }

        if (null != pointRecord.surveyRecord)
        {
            if (pointRecord.surveyRecord.getCoordSystemType() == SystemType.SYSTEM_TYPE_LOCAL)
            {
                tagBLHCoord blhCoord = pointRecord.getCoord();
                tagNEhCoord nehCoord = pointRecord.getNehCoord();

                tagDateTime radianDateTime = pointRecord.surveyRecord.getDateTime();

                CoordSystemManager2.getInstance().blhToNeh(blhCoord, nehCoord, radianDateTime.getYear(), radianDateTime.getMonth(), radianDateTime.getDay());

                // 计算局部对象坐标
                nehCoord.setNorth(nehCoord.getNorth() + pointRecord.surveyRecord.offsetCoord.getNorth());
                nehCoord.setEast(nehCoord.getEast() + pointRecord.surveyRecord.offsetCoord.getEast());
                nehCoord.setHeight(nehCoord.getHeight() + pointRecord.surveyRecord.offsetCoord.getHeight());

                pointRecord.setNehCoord(nehCoord);
            }

        }
        else if (null != pointRecord.offsetRecord)
        {
            pointRecord.offsetRecord.calculateLocal();
        }
        else
        {
            tagDateTime tempDT = pointRecord.getDateTime();

            // 计算大地/投影坐标
            if (pointRecord.getCoordType() == CoordType.TYPE_COORD_BLH)
            {
                tagBLHCoord tempCoordBlh = pointRecord.getCoord();
                tagNEhCoord tempCoordNeh = new tagNEhCoord();

                CoordSystemManager2.getInstance().blhToNeh(tempCoordBlh, tempCoordNeh, tempDT.getYear(), tempDT.getMonth(), tempDT.getDay());

                pointRecord.setNehCoord(tempCoordNeh);
            }
            else
            {
                tagNEhCoord tempCoordNeh = pointRecord.getNehCoord();
                tagBLHCoord tempCoordBlh = new tagBLHCoord();

                CoordSystemManager2.getInstance().nehToBlh(tempCoordNeh, tempCoordBlh, tempDT.getYear(), tempDT.getMonth(), tempDT.getDay());

                pointRecord.setCoord(tempCoordBlh);
            }
        }

        // 更新数据
        ContentValues values = new ContentValues();
        // Clearing DeleteSign and storing the recomputed data happen in one update.
        values.put("DeleteSign", 0);
        values.put("PointData", pointRecord.getSurveyBytes());

        try
        {
            database.update("[CoordinatePointTable]", values, "ID = ?", new String[]
                { String.valueOf(pointRecord.recordId) });
        }
        catch (Exception e)
        {
        }

        // The point re-enters the in-memory set by id, mirroring the removal in markPointDeleted.
        StakeoutPointManager.getInstance().addPointById(pointId);

        // 记录位档
        byte[] info = new byte[8];
        ByteUtils.writeLong(pointId, info, 0);
        ProjectBackup.getInstance().appendRecord(BackupType.TYPE_BACKUP_POINT_NODE_RESTORE, info);

        return true;
    }

    /**
     * Images live outside the database as <project images path>/<id>.jpg.
     */
    public boolean hasPointImage(long lPointId)
    {
        String strPointID = TextUtil.format2("%s/%d.jpg", ProjectManager.getInstance().getProjectImagesPath(), lPointId);
        return new File(strPointID).exists();
    }

    /**
     * Writes the data as the image file of a point and deletes any old file first. Null data only
     * deletes and returns true. A write error prints the stack trace and returns false, possibly
     * leaving a partial file.
     */
    public boolean saveImage(long lPointId, byte[] pbyData)
    {
        String strPointID = TextUtil.format2("%s/%d.jpg", ProjectManager.getInstance().getProjectImagesPath(), lPointId);
        File fileImage = new File(strPointID);
        if(fileImage.exists())
        {
            fileImage.delete();
        }
        
        if (null != pbyData)
        {
            FileOutputStream fs = null;

            try
            {
                fs = new FileOutputStream(fileImage);
                fs.write(pbyData, 0, pbyData.length);
                fs.flush();
                fs.close();
            }
            catch (Exception e)
            {
                e.printStackTrace();
                if (null != fs)
                {
                    try
                    {
                        fs.close();
                    }
                    catch (Exception e2)
                    {
                    }
                }
                return false;
            }
        }

        return true; 
    }
}
