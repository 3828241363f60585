/*
 * Keeps an append-only binary journal of project changes next to the project database, and replays
 * such a journal to rebuild a project. A journal starts with a 128-byte header that holds a fixed
 * marker, the digest text of that marker and the project name. Records follow the header, each
 * made of a 4-byte type, a 4-byte payload length and the payload. writeRecord, writeStringRecord
 * and writeEntity encode payloads and pass them to appendRecord. appendRecord writes either
 * through the stream held open between openStream and closeStream or through a stream opened just
 * for that call. restoreBackup checks the header, requires the first record to create the project,
 * applies each later record to the database or shared settings, and writes many of them again into
 * the new project's own journal.
 */
package com.melvilor.project.backup;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.melvilor.base.AppHelper;
import com.melvilor.base.AngleFormat;
import com.melvilor.base.ByteQueue;
import com.melvilor.base.ByteUtils;
import com.melvilor.base.NumberParser;
import com.melvilor.base.StringSplitter;
import com.melvilor.base.TextFileAccess;
import com.melvilor.base.TextUtil;
import com.melvilor.base.UnitType;
import com.melvilor.coordconvert.tagCoordinateSystemParameter;
import com.melvilor.coordconvert.tagRtcmCoordinateSystemParameter;
import com.melvilor.project.ProjectManager;
import com.melvilor.project.data.ProjectDatabase;
import com.melvilor.setting.coordsystem.CoordSystemManager2;
import com.melvilor.setting.coordsystem.SystemType;
import com.melvilor.software.settings.BaseCorrectConfig;
import com.melvilor.software.settings.OffsetPointCorrectConfig;
import com.melvilor.software.settings.ScaleFactorManager;
import com.melvilor.software.settings.TpsOrientationSettings;
import com.melvilor.survey.record.GnssSurveyRecord;
import com.melvilor.survey.record.PointRecord3;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

/**
 * Callers reach the journal through getInstance. restoreBackup writes replayed records through
 * getInstance() rather than through this, so they go to the shared instance's open stream when it
 * has one.
 */
public class ProjectBackup
{
    /**
     * Null until the first getInstance call; after that the same object is kept for the life of
     * the process.
     */
    private static ProjectBackup instance = null;
    /**
     * Creates the instance lazily on first use and returns that same object on every later call.
     */
    public static ProjectBackup getInstance()
    {
        if (null == instance) {
            instance = new ProjectBackup();
        }
        return ProjectBackup.instance;
    }

    /**
     * Static monitor that appendRecord holds for the whole header-and-payload write, so records
     * written from different threads or instances do not interleave in the file.
     */
    static private Object lock = new Object();
    /**
     * Append-mode stream held open between openStream and closeStream. While it is null,
     * appendRecord opens and closes its own stream for each record it writes.
     */
    private FileOutputStream outputStream = null;

    /**
     * Derives the journal path in the same way as openStream and appendRecord, then passes it to
     * the debug log.
     */
    public void deleteBackup()
    {
        // The journal name is the database file name with every "surveydata" replaced by "backup"
        // and every ".db" replaced by ".bak". For example, a database file named "surveydata.db"
        // gives "backup.bak", which is placed under the project data path.
        String strBackupFile = ProjectManager.getInstance().getFileDatabase().replace("surveydata","backup").replace(".db",".bak");

        String strBackupFilePath = TextUtil.format2("%s/%s", ProjectManager.getInstance().getProjectDataPath(), strBackupFile);
        AppHelper.logDebug(strBackupFilePath);
    }

    /**
     * Opens the journal once in append mode so that a run of appendRecord calls shares one stream
     * instead of reopening the file for every record. Pair each call with closeStream.
     */
    public void openStream()
    {
        String strBackupFile = ProjectManager.getInstance().getFileDatabase().replace("surveydata","backup").replace(".db",".bak");

        String strBackupFilePath = TextUtil.format2("%s/%s", ProjectManager.getInstance().getProjectDataPath(), strBackupFile);

        try
        {
            // Append mode keeps the existing header and records. If the file cannot be opened, the
            // exception is swallowed and the field is left unassigned.
            outputStream = new FileOutputStream(new File(strBackupFilePath), true);
        }
        catch (FileNotFoundException e)
        {
        }
    }

    /**
     * Closes the held stream and ignores any close error. Later appendRecord calls then go back to
     * opening a stream per record.
     */
    public void closeStream()
    {
        if (null != outputStream) {
            try
            {
                outputStream.close();
            }
            catch (IOException e)
            {
            }
        }
        // The field is cleared even when close throws, so a stream that failed to close is not
        // handed to appendRecord again.
        outputStream = null;
    }

    /**
     * Returns the project name stored in a journal header. It returns an empty string when the
     * file is missing or cannot be opened, when the first read yields fewer than 128 bytes, when
     * the marker or digest does not match, or when the stored name length is zero or less.
     */
    public String readHeaderText(String strBackupFilePath)
    {
        TextFileAccess textFileAccess = new TextFileAccess(strBackupFilePath);
        String strRet = "";

        if (textFileAccess.fileExists()) {
            if (textFileAccess.openForRead()) {
                // Only the fixed 128-byte header is needed, so a single chunk of exactly that size
                // is read.
                byte[] byteData = new byte[128];

                if (textFileAccess.readChunk(byteData) >= 128) {
                    // The marker is compared at offset 0 and the digest text of the same marker at
                    // offset 16. This is the layout appendRecord writes when it starts a new
                    // journal.
                    byte[] byteHeader = "ProjectBackup".getBytes();
                    byte[] byteHeaderCheckMD5 = TextUtil.md5Digest("ProjectBackup").getBytes();

                    boolean bError = false;

                    for (int i = 0; i < byteHeader.length; ++i) {
                        if (byteHeader[i] != byteData[i]) {
                            bError = true;
                            break;
                        }
                    }

                    for (int i = 0; i < byteHeaderCheckMD5.length; ++i) {
                        if (byteHeaderCheckMD5[i] != byteData[i + 16]) {
                            bError = true;
                            break;
                        }
                    }

                    if (!bError) {
                        // The name length sits at offset 64 and the UTF-8 name bytes start at
                        // offset 68. For example, a stored length of 4 decodes bytes 68 to 71.
                        // appendRecord caps this length at 60, so the name ends inside the
                        // 128-byte header.
                        int nProjectNameLen = ByteUtils.readInt(byteData, 64);
                        try {
                            if (nProjectNameLen > 0) {
                                strRet = new String(Arrays.copyOfRange(byteData, 68, 68 + nProjectNameLen), "UTF-8");
                            }
                        }
                        catch (java.io.UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }

        // Reached on every path through the method, including after a failed open or a failed
        // header check.
        textFileAccess.closeStreams();

        return strRet;
    }

    /**
     * Replays a journal into a new project and returns true once the create-project record has
     * succeeded. With an empty strProjectNewName, that record only calls createSurveyDatabase;
     * otherwise it creates a named project under strBasePath. A later record that throws while
     * being applied is logged and skipped. Reading stops at end of file or at a payload that is
     * cut short, and the current result is then returned.
     */
    public boolean restoreBackup(String strBackupFilePath, String strProjectNewName, String strBasePath)
    {
        TextFileAccess textFileAccess = new TextFileAccess(strBackupFilePath);
        boolean bResult = false;

        if (textFileAccess.fileExists() && textFileAccess.openForRead()) {
            int nDataSize = 0;
            // A 4096-byte scratch buffer, reused for file chunks, for the 128-byte header and for
            // each 8-byte record header.
            byte[] byteData = new byte[4096];

            // Holds bytes that have been read from the file but not yet parsed, so a record can
            // span a chunk boundary.
            ByteQueue byteQueue = new ByteQueue();
            nDataSize = textFileAccess.readChunk(byteData);
            if (nDataSize > 0) {
                byteQueue.append(byteData, nDataSize);
            }

            // A usable journal needs the 128-byte header plus at least one 8-byte record header
            // within the first chunk. Anything shorter is rejected before a project is created.
            if (byteQueue.size() < 128 + 8) {
                textFileAccess.closeStreams();
                return false;
            }

            // Consumes the header from the queue. The checks below use the same offsets as
            // readHeaderText.
            byteQueue.read(byteData, 128);
            byte[] byteHeader = "ProjectBackup".getBytes();
            byte[] byteHeaderCheckMD5 = TextUtil.md5Digest("ProjectBackup").getBytes();

            boolean bError = false;

            for (int i = 0; i < byteHeader.length; ++i) {
                if (byteHeader[i] != byteData[i]) {
                    bError = true;
                    break;
                }
            }

            for (int i = 0; i < byteHeaderCheckMD5.length; ++i) {
                if (byteHeaderCheckMD5[i] != byteData[i + 16]) {
                    bError = true;
                    break;
                }
            }

            // A mismatched marker or digest ends the restore with false, before any project has
            // been created.
            if (bError) {
                Log.d("BackupProject", "Check Error");

                textFileAccess.closeStreams();
                return false;
            }

            // Each pass parses one record: a 4-byte type, a 4-byte payload length, then the
            // payload itself.
            while (byteQueue.size() >= 8) {
                byteQueue.read(byteData, 8);
                // The type and length are copied out of byteData immediately, because the refill
                // loop below overwrites that buffer with file chunks.
                BackupType backupType = BackupType.fromValue(ByteUtils.readInt(byteData, 0));
                int nLen = ByteUtils.readInt(byteData, 4);
                // Reads more chunks until the whole payload is buffered. For example, with a
                // 10000-byte payload and 3000 bytes queued, two full 4096-byte reads bring the
                // queue to 11192 bytes.
                while (byteQueue.size() < nLen) {
                    nDataSize = textFileAccess.readChunk(byteData);
                    if (nDataSize > 0) {
                        byteQueue.append(byteData, nDataSize);
                    }
                    else {
                        // end of file: the record is incomplete
                        break;
                    }
                }

                byte[] pData = new byte[nLen];
                // A short read means the file ended inside this payload. The loop stops and the
                // method returns bResult as it stands at that point.
                if (byteQueue.read(pData, nLen) < nLen) {
                    break;
                }

                // the first record must create the project
                if (!bResult && backupType != BackupType.TYPE_BACKUP_CREATE_PROJECT) {
                    // A journal whose first record does not create the project is rejected.
                    // bResult becomes true only inside the create-project case, so this check
                    // applies until that record has succeeded.
                    textFileAccess.closeStreams();
                    return false;
                }

                try {
                    // records are dispatched by the ordinal of their backup type
                    switch (backupType.ordinal()) {
                        // drop a table and log it again
                        case 0:
                        {
                            // The payload is a 4-byte length followed by the UTF-8 table name;
                            // when the length is zero or less, an empty name is passed on. The
                            // drop is then written again to the current project's journal, so the
                            // rebuilt project carries the same history.
                            String strTableName = "";

                            int nStringLen = ByteUtils.readInt(pData, 0);

                            if (nStringLen > 0) {
                                strTableName = new String(Arrays.copyOfRange(pData, 4, 4 + nStringLen), "UTF-8");
                            }

                            ProjectDatabase.getInstance().dropTable(strTableName);

                            getInstance().writeStringRecord(BackupType.TYPE_BACKUP_DROP_TABLE, strTableName);
                        }
                        break;

                        // execute an SQL statement and log it again
                        case 1:
                        {
                            // Uses the same length-prefixed string layout as the drop-table case.
                            // A closed or missing database and execution errors are ignored, and
                            // the statement is written to the journal again either way.
                            String strSQL = "";

                            int nSQLLen = ByteUtils.readInt(pData, 0);

                            if (nSQLLen > 0) {
                                strSQL = new String(Arrays.copyOfRange(pData, 4, 4 + nSQLLen), "UTF-8");
                            }

                            // The SQL is executed only when the project database exists and is
                            // open.
                            SQLiteDatabase sqLiteDatabase = ProjectDatabase.getInstance().getDatabase();
                            if (null != sqLiteDatabase && sqLiteDatabase.isOpen()) {
                                try {
                                    sqLiteDatabase.execSQL(strSQL);
                                } catch (Exception e2) {
                                }
                            }

                            getInstance().writeStringRecord(BackupType.TYPE_BACKUP_EXEC_SQL, strSQL);
                        }
                        break;

                        // create the project
                        case 3:
                        {
                            // The payload is laid out as writeRecord builds it for
                            // TYPE_BACKUP_CREATE_PROJECT: length-prefixed project info text, a
                            // 4-byte coordinate system type code, then length-prefixed coordinate
                            // system parameter text.
                            int nOffset = 0;
                            int nStringLen = ByteUtils.readInt(pData, nOffset);
                            nOffset += 4;

                            String strProjectInfo = "";
                            if (nStringLen > 0) {
                                strProjectInfo = new String(Arrays.copyOfRange(pData, nOffset, nOffset + nStringLen), "UTF-8");
                            }
                            // The offset moves past the info bytes even when their length is zero,
                            // so the type code is read at offset 4 plus that length.
                            nOffset += nStringLen;

                            // Although it is stored in nStringLen, this integer is the coordinate
                            // system type code, not a string length.
                            nStringLen = ByteUtils.readInt(pData, nOffset);
                            nOffset += 4;
                            SystemType systemType = SystemType.fromCode(nStringLen);

                            nStringLen = ByteUtils.readInt(pData, nOffset);
                            nOffset += 4;

                            String strCoordSystemInfo = "";
                            if (nStringLen > 0) {
                                strCoordSystemInfo = new String(Arrays.copyOfRange(pData, nOffset, nOffset + nStringLen), "UTF-8");
                            }

                            tagCoordinateSystemParameter coordinateSystemParameter = new tagCoordinateSystemParameter();
                            coordinateSystemParameter.fromString(strCoordSystemInfo);

                            // The info text has the form "operator,remark,created", as writeRecord
                            // builds it. For example, "op,rem,ts" gives "op" as field 0, "rem" as
                            // field 1 and "ts" as field 2.
                            StringSplitter stringSplitter = new StringSplitter();
                            stringSplitter.split(strProjectInfo, ",");

                            // Without a new name, only the survey database is created, from field
                            // 2, and the stored type and coordinate parameters are not used. With
                            // a name, a full project is created under strBasePath from all three
                            // fields, the type and the parameters.
                            if (strProjectNewName.isEmpty()) {
                                bResult = ProjectManager.getInstance().createSurveyDatabase("", "", stringSplitter.getString(2));
                            }
                            else {
                                bResult = ProjectManager.getInstance().createProject(strProjectNewName, strBasePath, stringSplitter.getString(0), stringSplitter.getString(1), stringSplitter.getString(2), systemType, coordinateSystemParameter);
                            }
                            // A failed creation ends the restore with false. A successful one sets
                            // bResult, which lets later records pass the first-record check.
                            if (!bResult) {
                                textFileAccess.closeStreams();
                                return false;
                            }
                        }
                        break;

                        // project settings
                        case 4:
                        {
                            // The info text is the one written for
                            // TYPE_BACKUP_PROJECT_INFO_UPDATE:
                            // "operator,remark,,pointName,unit,angle,latlon". For example,
                            // "op,rem,,P,1,2,3" gives the default point name "P", unit value 1,
                            // angle code 2 and lat/lon code 3. Field 2 is empty and is not read.
                            int nStringLen = ByteUtils.readInt(pData, 0);
                            String strProjectInfo = "";
                            if (nStringLen > 0) {
                                strProjectInfo = new String(Arrays.copyOfRange(pData, 4, 4 + nStringLen), "UTF-8");
                            }

                            StringSplitter stringSplitter = new StringSplitter();
                            stringSplitter.split(strProjectInfo, ",");

                            ProjectManager.getInstance().setOperator(stringSplitter.getString(0));
                            ProjectManager.getInstance().setRemark(stringSplitter.getString(1));
                            ProjectManager.getInstance().setDefaultPointName(stringSplitter.getString(3));
                            ProjectManager.getInstance().setLengthUnit(UnitType.fromValue(stringSplitter.getInt(4)));
                            ProjectManager.getInstance().setAngleFormat(AngleFormat.fromCode(stringSplitter.getInt(5)));
                            ProjectManager.getInstance().setLatLonFormat(AngleFormat.fromCode(stringSplitter.getInt(6)));

                            // Called once, after all six setters have run.
                            ProjectManager.getInstance().reloadConfig();
                        }
                        break;

                        // coordinate system
                        case 8:
                        {
                            // The layout comes from TYPE_BACKUP_COORD_SYSTEM_CHANGE: a 4-byte
                            // system type code, a 4-byte text length, then the text. The type is
                            // applied for every record.
                            SystemType systemType = SystemType.fromCode(ByteUtils.readInt(pData, 0));

                            int nOffset = 4;
                            int nStringLen = ByteUtils.readInt(pData, nOffset);
                            nOffset += 4;

                            String strCoordSystemInfo = "";
                            if (nStringLen > 0) {
                                strCoordSystemInfo = new String(Arrays.copyOfRange(pData, nOffset, nOffset + nStringLen), "UTF-8");
                            }

                            ProjectManager.getInstance().setUseCoordSystemType(systemType);

                            // The parameter text is parsed and saved only when the type is local;
                            // for any other type it is decoded but not used.
                            if (SystemType.SYSTEM_TYPE_LOCAL == systemType) {
                                tagCoordinateSystemParameter coordinateSystemParameter = new tagCoordinateSystemParameter();
                                coordinateSystemParameter.fromString(strCoordSystemInfo);

                                CoordSystemManager2.getInstance().setCoordinateSystemParameter(coordinateSystemParameter);
                                CoordSystemManager2.getInstance().save();
                            }

                            ProjectManager.getInstance().reloadConfig();
                        }
                        break;

                        // base correction
                        case 10:
                        {
                            // Length-prefixed configuration text. It is always parsed into the
                            // shared base-correction config, but saved and followed by
                            // notifyChanged only when that config is not marked as applying to all
                            // projects.
                            int nStringLen = ByteUtils.readInt(pData, 0);
                            String strProjectInfo = "";
                            if (nStringLen > 0) {
                                strProjectInfo = new String(Arrays.copyOfRange(pData, 4, 4 + nStringLen), "UTF-8");
                            }

                            BaseCorrectConfig.getInstance().parse(strProjectInfo);
                            if (!BaseCorrectConfig.getInstance().isApplyAllProject()) {
                                BaseCorrectConfig.getInstance().save();
                                BaseCorrectConfig.getInstance().notifyChanged();
                            }
                        }
                        break;

                        // offset point correction
                        case 11:
                        {
                            // Length-prefixed offset-point configuration text. It is parsed, then
                            // saved both to its own file and to the project data.
                            int nStringLen = ByteUtils.readInt(pData, 0);
                            String strProjectInfo = "";
                            if (nStringLen > 0) {
                                strProjectInfo = new String(Arrays.copyOfRange(pData, 4, 4 + nStringLen), "UTF-8");
                            }

                            OffsetPointCorrectConfig.getInstance().parse(strProjectInfo);
                            OffsetPointCorrectConfig.getInstance().saveToFile();
                            OffsetPointCorrectConfig.getInstance().saveToProjectData();
                        }
                        break;

                        // grid to ground
                        case 12:
                        {
                            // Length-prefixed scale-factor text for the grid-to-ground setting. It
                            // is parsed, saved, and then notifyChanged is called.
                            int nStringLen = ByteUtils.readInt(pData, 0);
                            String strProjectInfo = "";
                            if (nStringLen > 0) {
                                strProjectInfo = new String(Arrays.copyOfRange(pData, 4, 4 + nStringLen), "UTF-8");
                            }

                            ScaleFactorManager.getInstance().fromString(strProjectInfo);
                            ScaleFactorManager.getInstance().save();
                            ScaleFactorManager.getInstance().notifyChanged();
                        }
                        break;

                        // TPS setup
                        case 43:
                        {
                            // Length-prefixed TPS orientation text. It is parsed into the shared
                            // settings, saved, and then persistChange is called.
                            int nStringLen = ByteUtils.readInt(pData, 0);
                            String strProjectInfo = "";
                            if (nStringLen > 0) {
                                strProjectInfo = new String(Arrays.copyOfRange(pData, 4, 4 + nStringLen), "UTF-8");
                            }

                            TpsOrientationSettings.getInstance().parseFrom(strProjectInfo);
                            TpsOrientationSettings.getInstance().save();
                            TpsOrientationSettings.getInstance().persistChange();
                        }
                        break;

                        // file info with extended attributes
                        case 24: {

                            // The payload holds three length-prefixed UTF-8 strings: project name,
                            // extension name and extension attributes. Each length is stepped over
                            // even when it is zero. For example, lengths 3, 0 and 5 place the
                            // three strings at offsets 4, 11 and 15.
                            int nOffset = 0;

                            int nStringLen = ByteUtils.readInt(pData, nOffset);
                            nOffset += 4;

                            String strProjectName = "";
                            if (nStringLen > 0) {
                                strProjectName = new String(Arrays.copyOfRange(pData, nOffset, nOffset + nStringLen), "UTF-8");
                            }
                            nOffset += nStringLen;

                            nStringLen = ByteUtils.readInt(pData, nOffset);
                            nOffset += 4;

                            String strExtendName = "";

                            if (nStringLen > 0) {
                                strExtendName = new String(Arrays.copyOfRange(pData, nOffset, nOffset + nStringLen), "UTF-8");
                            }
                            nOffset += nStringLen;

                            nStringLen = ByteUtils.readInt(pData, nOffset);
                            nOffset += 4;

                            String strExtendAttr = "";
                            if (nStringLen > 0) {
                                strExtendAttr = new String(Arrays.copyOfRange(pData, nOffset, nOffset + nStringLen), "UTF-8");
                            }

                            ProjectDatabase.getInstance().saveFileInfo(strProjectName, strExtendName, strExtendAttr);
                        }
                        break;

                        case 9: {
                            // RtcmCoordSystemBackup handles the byte layout. Its description text
                            // is parsed into RTCM parameters, which are stored under the record's
                            // name. This record is not written to the journal again.
                            RtcmCoordSystemBackup backupRtcmCoordSystem = new RtcmCoordSystemBackup();
                            backupRtcmCoordSystem.fromBytes(pData);

                            tagRtcmCoordinateSystemParameter tagRtcmCoordinateSystemParameter = new tagRtcmCoordinateSystemParameter();
                            tagRtcmCoordinateSystemParameter.parseString(backupRtcmCoordSystem.description);
                            ProjectDatabase.getInstance().insertRtcmCoordSystem(backupRtcmCoordSystem.name, tagRtcmCoordinateSystemParameter);
                        }
                        break;

                        case 5: {
                            // The app version record is decoded, but nothing from it is stored in
                            // the project.
                            BackupAppVersion backupAppVersion = new BackupAppVersion();
                            backupAppVersion.fromBytes(pData);
                        }
                        break;

                        case 6: {
                            // Antenna info records, and the reference station records in the next
                            // case, are decoded by their own classes and inserted directly.
                            // Neither kind is written to the journal again here.
                            BackupAntennaInfo backupAntennaInfo = new BackupAntennaInfo();
                            backupAntennaInfo.fromBytes(pData);

                            ProjectDatabase.getInstance().insertAntennaInfo(backupAntennaInfo);
                        }
                        break;

                        case 7: {
                            RefStationBackup refStationBackup = new RefStationBackup();
                            refStationBackup.fromBytes(pData);
                            ProjectDatabase.getInstance().insertRefStation(refStationBackup);
                        }
                        break;

                        case 15:
                        {
                            // Point insert and point update records share PointRecord3's backup
                            // byte layout; only the database call differs.
                            PointRecord3 point3 = new PointRecord3();
                            point3.fromBackupBytes(pData);
                            ProjectDatabase.getInstance().insertPoint(point3);
                        }
                        break;

                        case 16:
                        {
                            PointRecord3 point3 = new PointRecord3();
                            point3.fromBackupBytes(pData);
                            ProjectDatabase.getInstance().updatePoint(point3);
                        }
                        break;

                        case 13: {
                            // The decoded timestamp, point type and raw data are passed to
                            // insertBackupPoint.
                            GnssPositionBackup gnssPositionBackup = new GnssPositionBackup();
                            gnssPositionBackup.fromBytes(pData);

                            ProjectDatabase.getInstance().insertBackupPoint(gnssPositionBackup.timestamp, gnssPositionBackup.pointType, gnssPositionBackup.data);
                        }break;

                        case 14: {
                            // The target row is identified by the decoded record's own recordId.
                            GnssSurveyRecord gnssSurveyRecord = new GnssSurveyRecord();
                            gnssSurveyRecord.loadFromBytes(pData);

                            ProjectDatabase.getInstance().updateBackupGnss(gnssSurveyRecord.recordId, gnssSurveyRecord);
                        }break;

                        case 17: {
                            // These three cases each read an 8-byte point id at offset 0 and pass
                            // it to markPointDeleted, deletePoint or restorePoint. A payload
                            // shorter than 8 bytes is skipped without effect.
                            if (nLen >= 8) {
                                long lPointID = ByteUtils.readLong(pData, 0);

                                ProjectDatabase.getInstance().markPointDeleted(lPointID);
                            }

                        }break;

                        case 18: {
                            if (nLen >= 8) {
                                long lPointID = ByteUtils.readLong(pData, 0);

                                ProjectDatabase.getInstance().deletePoint(lPointID);
                            }

                        }break;

                        case 19: {
                            if (nLen >= 8) {
                                long lPointID = ByteUtils.readLong(pData, 0);

                                ProjectDatabase.getInstance().restorePoint(lPointID);
                            }

                        }break;


                        case 20: {
                            // The payload is an 8-byte point id followed by a 4-byte state, so at
                            // least 12 bytes are required.
                            if (nLen >= 12) {
                                long lPointID = ByteUtils.readLong(pData, 0);
                                int nState = ByteUtils.readInt(pData, 8);

                                ProjectDatabase.getInstance().updateStakeState(lPointID, nState);
                            }

                        }break;

                        case 22: {
                            // Requires 28 bytes. Bytes 0 to 7 are not read, a double main line
                            // position is at offset 8, an int flag is at offset 16, and another
                            // double is at offset 20 (8 + 8 + 4 + 8 = 28).
                            if (nLen >= 28) {
                                int nOffset = 8;
                                double dbMainLinePos = ByteUtils.readDouble(pData, nOffset);
                                nOffset += 8;

                                // The flag counts as true only when it equals exactly 1; any other
                                // value gives false.
                                boolean bRightIntact = 1 == ByteUtils.readInt(pData, nOffset);
                                nOffset += 4;

                                ByteUtils.readDouble(pData, nOffset);

                                ProjectDatabase.getInstance().getRoadOverlay(dbMainLinePos, bRightIntact);
                            }

                        }break;

                        case 26: {
                            // BackupCadLayer decodes the payload, and its fields are mapped onto
                            // CadLayerTable columns. The locked flag goes into SelectEnable and
                            // the weight into ConstantWidth.
                            BackupCadLayer layer = new BackupCadLayer();
                            layer.fromBytes(pData);

                            ContentValues contentValues = new ContentValues();
                            contentValues.put("LayerName", layer.name);
                            contentValues.put("LayerColor", layer.color);
                            contentValues.put("LayerVisible", layer.visible);
                            contentValues.put("SelectEnable", layer.locked);
                            contentValues.put("ConstantWidth", layer.weight);
                            contentValues.put("LineStyle", layer.style);

                            SQLiteDatabase sqLiteDatabase = ProjectDatabase.getInstance().getDatabase();
                            if (null != sqLiteDatabase && sqLiteDatabase.isOpen()) {
                                try {
                                    sqLiteDatabase.insert("CadLayerTable", null, contentValues);
                                }
                                catch (Exception e2) {
                                }
                            }

                            // The layer is written to the journal again through writeEntity, so
                            // that method's type-range filter applies.
                            getInstance().writeEntity(layer);
                        }break;

                        case 27: {
                            // Updates match the CadLayerTable row by the layer's recordId. The
                            // journal write goes straight to appendRecord with the update type, so
                            // writeEntity's type filter does not apply here.
                            BackupCadLayer layer = new BackupCadLayer();
                            layer.fromBytes(pData);

                            ContentValues contentValues = new ContentValues();
                            contentValues.put("LayerName", layer.name);
                            contentValues.put("LayerColor", layer.color);
                            contentValues.put("LayerVisible", layer.visible);
                            contentValues.put("SelectEnable", layer.locked);
                            contentValues.put("ConstantWidth", layer.weight);
                            contentValues.put("LineStyle", layer.style);

                            SQLiteDatabase sqLiteDatabase = ProjectDatabase.getInstance().getDatabase();
                            if (null != sqLiteDatabase && sqLiteDatabase.isOpen()) {
                                try {
                                    sqLiteDatabase.update("CadLayerTable", contentValues, "ID = ?", new String[]{String.valueOf(layer.recordId)});
                                }
                                catch (Exception e2) {
                                }
                            }

                            getInstance().appendRecord(BackupType.TYPE_BACKUP_CAD_LAYER_UPDATE, layer.toBytes());
                        }break;

                        case 28: {
                            // The payload starts with the 8-byte layer id. The layer row is
                            // deleted first, then every CadEntityTable row whose LayerID matches.
                            long lLayId = ByteUtils.readLong(pData, 0);

                            SQLiteDatabase sqLiteDatabase = ProjectDatabase.getInstance().getDatabase();
                            if (null != sqLiteDatabase && sqLiteDatabase.isOpen()) {
                                try {
                                    StringBuilder strSQL = new StringBuilder();

                                    strSQL.append("DELETE FROM CadLayerTable WHERE ID=");
                                    strSQL.append(lLayId);

                                    sqLiteDatabase.execSQL(strSQL.toString());

                                    strSQL = new StringBuilder();

                                    strSQL.append("DELETE FROM CadEntityTable WHERE LayerID=");
                                    strSQL.append(lLayId);

                                    sqLiteDatabase.execSQL(strSQL.toString());
                                }
                                catch (Exception e2) {
                                }
                            }

                            // The id is written to the journal again as a new 8-byte payload
                            // rather than by reusing pData.
                            byte[] byteId = new byte[8];
                            ByteUtils.writeLong(lLayId, byteId, 0);
                            getInstance().appendRecord(BackupType.TYPE_BACKUP_CAD_LAYER_DELETE, byteId);
                        }break;

                        case 29: {
                            // An entity insert stores the layer id, the numeric value of the
                            // entity type, the colour and the raw data blob in CadEntityTable,
                            // then writes the entity to the journal through writeEntity.
                            BackupCadEntity cadEntity = new BackupCadEntity();
                            cadEntity.fromBytes(pData);

                            ContentValues contentValues = new ContentValues();
                            contentValues.put("LayerID", cadEntity.layerId);
                            contentValues.put("EntityType", cadEntity.entityType.getValue());
                            contentValues.put("EntityColor", cadEntity.color);
                            contentValues.put("ValueDetails", cadEntity.data);

                            SQLiteDatabase sqLiteDatabase = ProjectDatabase.getInstance().getDatabase();
                            if (null != sqLiteDatabase && sqLiteDatabase.isOpen()) {
                                try {
                                    sqLiteDatabase.insert("CadEntityTable", null, contentValues);
                                }
                                catch (Exception e2) {
                                }
                            }

                            getInstance().writeEntity(cadEntity);
                        }break;

                        case 30: {
                            // Entity updates match CadEntityTable by entityId and write to the
                            // journal directly through appendRecord with the update type.
                            BackupCadEntity cadEntity = new BackupCadEntity();
                            cadEntity.fromBytes(pData);

                            ContentValues contentValues = new ContentValues();
                            contentValues.put("LayerID", cadEntity.layerId);
                            contentValues.put("EntityType", cadEntity.entityType.getValue());
                            contentValues.put("EntityColor", cadEntity.color);
                            contentValues.put("ValueDetails", cadEntity.data);

                            SQLiteDatabase sqLiteDatabase = ProjectDatabase.getInstance().getDatabase();
                            if (null != sqLiteDatabase && sqLiteDatabase.isOpen()) {
                                try {
                                    sqLiteDatabase.update("CadEntityTable", contentValues, "ID = ?", new String[]{String.valueOf(cadEntity.entityId)});
                                }
                                catch (Exception e2) {
                                }
                            }

                            getInstance().appendRecord(BackupType.TYPE_BACKUP_CAD_ENTITY_UPDATE, cadEntity.toBytes());
                        }break;

                        case 31: {
                            // Deletes the single entity whose id is the 8 bytes at offset 0, then
                            // writes that id to the journal again.
                            long lEntityId = ByteUtils.readLong(pData, 0);

                            SQLiteDatabase sqLiteDatabase = ProjectDatabase.getInstance().getDatabase();
                            if (null != sqLiteDatabase && sqLiteDatabase.isOpen()) {
                                try {
                                    StringBuilder strSQL = new StringBuilder();

                                    strSQL.append("DELETE FROM CadEntityTable WHERE ID=");
                                    strSQL.append(lEntityId);

                                    sqLiteDatabase.execSQL(strSQL.toString());
                                }
                                catch (Exception e2) {
                                }
                            }

                            byte[] byteId = new byte[8];
                            ByteUtils.writeLong(lEntityId, byteId, 0);
                            getInstance().appendRecord(BackupType.TYPE_BACKUP_CAD_ENTITY_DELETE, byteId);
                        }break;

                        case 33: {
                            // Each GIS layer record names its own table. The name is wrapped in
                            // square brackets, SQLite's quoting for identifiers, so names
                            // containing spaces or other special characters still work. The layer
                            // fields code, path, geometry, layer type, layer style and extra data
                            // are mapped onto the Name, Note, Style, Label1, Label2 and
                            // Description columns.
                            GisLayerBackup layer = new GisLayerBackup();
                            layer.fromBytes(pData);

                            SQLiteDatabase sqLiteDatabase = ProjectDatabase.getInstance().getDatabase();
                            if (null != sqLiteDatabase && sqLiteDatabase.isOpen()) {
                                ContentValues contentValues = new ContentValues();
                                contentValues.put("Name", layer.code);
                                contentValues.put("Note", layer.path);
                                contentValues.put("Style", layer.geometry);
                                contentValues.put("Label1", layer.layerType);
                                contentValues.put("Label2", layer.layerStyle);
                                contentValues.put("Description", layer.extraData);

                                try {
                                    sqLiteDatabase.insert(TextUtil.format2("[%s]", layer.name), null, contentValues);
                                } catch (Exception e1) {
                                }
                            }

                            getInstance().writeEntity(layer);
                        }break;

                        case 34: {
                            // Uses the same column mapping as the insert case, matches the row by
                            // recordId, and writes to the journal directly with the update type.
                            GisLayerBackup layer = new GisLayerBackup();
                            layer.fromBytes(pData);

                            SQLiteDatabase sqLiteDatabase = ProjectDatabase.getInstance().getDatabase();
                            if (null != sqLiteDatabase && sqLiteDatabase.isOpen()) {
                                ContentValues contentValues = new ContentValues();
                                contentValues.put("Name", layer.code);
                                contentValues.put("Note", layer.path);
                                contentValues.put("Style", layer.geometry);
                                contentValues.put("Label1", layer.layerType);
                                contentValues.put("Label2", layer.layerStyle);
                                contentValues.put("Description", layer.extraData);

                                try {
                                    sqLiteDatabase.update(TextUtil.format2("[%s]", layer.name), contentValues, "ID = ?", new String[]{String.valueOf(layer.recordId)});
                                } catch (Exception e1) {
                                }
                            }

                            getInstance().appendRecord(BackupType.TYPE_BACKUP_GIS_LAYER_UPDATE, layer.toBytes());
                        }break;

                        case 36: {
                            // A GIS entity row goes into the table named by the record, with one
                            // [Field_n] column per label. Each label's value type follows
                            // entityTypes at the same index. For example, labels "12", "3.5" and
                            // "x" with the styles INT32, DOUBLE and any other style store 12, 3.5
                            // and "x" in [Field_0], [Field_1] and [Field_2].
                            BackupGisEntity backupGisEntity = new BackupGisEntity();
                            backupGisEntity.fromBytes(pData);

                            ContentValues contentValues = new ContentValues();
                            contentValues.put("EntityColor", backupGisEntity.type);
                            contentValues.put("Boundary", backupGisEntity.payload);
                            contentValues.put("Coordinates", backupGisEntity.extra);

                            for (int n = 0; n < backupGisEntity.labels.size(); ++n) {
                                String strValue = backupGisEntity.labels.get(n);
                                switch (backupGisEntity.entityTypes.get(n)) {
                                    // Integer and check-box styles are both stored as integers
                                    // parsed from the label text.
                                    case ENTITY_ATTRIBUTE_STYLE_INT32:
                                    case ENTITY_ATTRIBUTE_STYLE_CHECK_BOX:
                                        contentValues.put(TextUtil.format2("[Field_%d]", n), NumberParser.parseInt(strValue));
                                        break;

                                    case ENTITY_ATTRIBUTE_STYLE_DOUBLE:
                                        contentValues.put(TextUtil.format2("[Field_%d]", n), NumberParser.parseDouble(strValue));
                                        break;

                                    default:
                                        contentValues.put(TextUtil.format2("[Field_%d]", n), strValue);
                                        break;
                                }
                            }

                            SQLiteDatabase sqLiteDatabase = ProjectDatabase.getInstance().getDatabase();
                            if (null != sqLiteDatabase && sqLiteDatabase.isOpen()) {
                                try {
                                    sqLiteDatabase.insert(backupGisEntity.name, null, contentValues);
                                } catch (Exception e2) {
                                }
                            }

                            getInstance().writeEntity(backupGisEntity);
                        }break;

                        case 37: {
                            // Builds the same columns as the insert case, updates the row matched
                            // by recordId, and writes to the journal with the update type.
                            BackupGisEntity backupGisEntity = new BackupGisEntity();
                            backupGisEntity.fromBytes(pData);

                            ContentValues contentValues = new ContentValues();
                            contentValues.put("EntityColor", backupGisEntity.type);
                            contentValues.put("Boundary", backupGisEntity.payload);
                            contentValues.put("Coordinates", backupGisEntity.extra);

                            for (int n = 0; n < backupGisEntity.labels.size(); ++n) {
                                String strValue = backupGisEntity.labels.get(n);
                                switch (backupGisEntity.entityTypes.get(n)) {
                                    case ENTITY_ATTRIBUTE_STYLE_INT32:
                                    case ENTITY_ATTRIBUTE_STYLE_CHECK_BOX:
                                        contentValues.put(TextUtil.format2("[Field_%d]", n), NumberParser.parseInt(strValue));
                                        break;

                                    case ENTITY_ATTRIBUTE_STYLE_DOUBLE:
                                        contentValues.put(TextUtil.format2("[Field_%d]", n), NumberParser.parseDouble(strValue));
                                        break;

                                    default:
                                        contentValues.put(TextUtil.format2("[Field_%d]", n), strValue);
                                        break;
                                }
                            }

                            SQLiteDatabase sqLiteDatabase = ProjectDatabase.getInstance().getDatabase();
                            if (null != sqLiteDatabase && sqLiteDatabase.isOpen()) {
                                try {
                                    sqLiteDatabase.update(backupGisEntity.name, contentValues, "ID = ?", new String[]{String.valueOf(backupGisEntity.recordId)});
                                } catch (Exception e2) {
                                }
                            }

                            getInstance().appendRecord(BackupType.TYPE_BACKUP_GIS_ENTITY_UPDATE, backupGisEntity.toBytes());
                        }break;

                        case 39: {
                            // A GIS coordinate row stores the point data and the numeric point
                            // type in the table named by the record. The record is then written to
                            // the journal through writeEntity.
                            BackupGisCoordinate backupGisCoordinate = new BackupGisCoordinate();
                            backupGisCoordinate.fromBytes(pData);

                            SQLiteDatabase sqLiteDatabase = ProjectDatabase.getInstance().getDatabase();
                            if (null != sqLiteDatabase && sqLiteDatabase.isOpen()) {
                                ContentValues contentValues = new ContentValues();
                                contentValues.put("PointData", backupGisCoordinate.data);
                                contentValues.put("PointType", backupGisCoordinate.pointType.getValue());

                                try {
                                    sqLiteDatabase.insert(backupGisCoordinate.name, null, contentValues);
                                } catch (Exception e2) {
                                }
                            }

                            getInstance().writeEntity(backupGisCoordinate);
                        }break;

                        case 40: {
                            // The update counterpart of the coordinate insert; it matches the row
                            // by recordId and writes to the journal with the update type.
                            BackupGisCoordinate backupGisCoordinate = new BackupGisCoordinate();
                            backupGisCoordinate.fromBytes(pData);

                            SQLiteDatabase sqLiteDatabase = ProjectDatabase.getInstance().getDatabase();
                            if (null != sqLiteDatabase && sqLiteDatabase.isOpen()) {
                                ContentValues contentValues = new ContentValues();
                                contentValues.put("PointData", backupGisCoordinate.data);
                                contentValues.put("PointType", backupGisCoordinate.pointType.getValue());

                                try {
                                    sqLiteDatabase.update(backupGisCoordinate.name, contentValues, "ID = ?", new String[]{String.valueOf(backupGisCoordinate.recordId)});
                                } catch (Exception e2) {
                                }
                            }

                            getInstance().appendRecord(BackupType.TYPE_BACKUP_GIS_COORDINATE_UPDATE, backupGisCoordinate.toBytes());
                        }break;

                        // Any ordinal without a case here is consumed and has no effect.
                        default:
                            break;
                    }
                }
                catch (Exception e) {
                    // An exception while applying one record is logged, and the loop moves on to
                    // the next record. If the create-project record itself throws, bResult stays
                    // false, and the next record then fails the first-record check.
                    Log.d("BackupProject", "Exception: " + e.toString());
                    e.printStackTrace();
                }

                // When fewer than 1024 bytes are buffered, one more chunk is read so the next
                // 8-byte record header is available. The loop ends once fewer than 8 bytes remain
                // after this read.
                if (byteQueue.size() < 1024) {
                    nDataSize = textFileAccess.readChunk(byteData);
                    if (nDataSize > 0) {
                        byteQueue.append(byteData, nDataSize);
                    }
                }
            }
        }

        // Reached when the loop ends at end of file or on a payload that was cut short.
        textFileAccess.closeStreams();

        return bResult;
    }

    /**
     * Encodes the payload for a settings-type record from the current project state and appends
     * it. A type without a case here is appended with a null payload, which appendRecord writes as
     * an 8-byte header with length 0.
     */
    public void writeRecord(BackupType backupType)
    {
        byte[] byteData = null;

        switch (backupType) {
            case TYPE_BACKUP_CREATE_PROJECT:
            {
                String strPaojectInfo = TextUtil.format2("%s,%s,%s",
                        ProjectManager.getInstance().getOperator(),
                        ProjectManager.getInstance().getRemark(),
                        ProjectManager.getInstance().getCreateDateTime());

                byte[] byteProjectInfo = null;
                try {
                    byteProjectInfo = strPaojectInfo.getBytes("UTF-8");
                }
                catch (java.io.UnsupportedEncodingException e) {
                }
                if (null == byteProjectInfo) {
                    byteProjectInfo = new byte[0];
                }

                // byteData temporarily holds the coordinate text. When there is no parameter
                // object, the text is empty and its length field is 0.
                tagCoordinateSystemParameter coordinateSystemParameter = CoordSystemManager2.getInstance().getCoordinateSystemParameter();

                if (null != coordinateSystemParameter) {
                    String strCoordSystem = coordinateSystemParameter.toString();
                    try {
                        byteData = strCoordSystem.getBytes("UTF-8");
                    }
                    catch (java.io.UnsupportedEncodingException e) {
                    }
                }

                if (null == byteData) {
                    byteData = new byte[0];
                }

                // This is the layout restoreBackup's create-project case reads. For example, 10
                // info bytes and 20 coordinate bytes give 4 + 10 + 4 + 4 + 20 = 42 bytes.
                byte[] pData = new byte[4 + byteProjectInfo.length + 4 + 4 + byteData.length];
                int nOffset = 0;
                ByteUtils.writeInt(byteProjectInfo.length, pData, nOffset);
                nOffset += 4;
                if (byteProjectInfo.length > 0) {
                    System.arraycopy(byteProjectInfo, 0, pData, nOffset, byteProjectInfo.length);
                    nOffset += byteProjectInfo.length;
                }

                // The coordinate system type code sits between the two length-prefixed strings.
                ByteUtils.writeInt(ProjectManager.getInstance().getUseCoordSystemType().getCode(), pData, nOffset);
                nOffset += 4;

                ByteUtils.writeInt(byteData.length, pData, nOffset);
                nOffset += 4;

                if (byteData.length > 0) {
                    System.arraycopy(byteData, 0, pData, nOffset, byteData.length);
                    nOffset += byteData.length;
                }
                byteData = pData;
            }
            break;

            case TYPE_BACKUP_PROJECT_INFO_UPDATE:
            {
                // The third field is left empty, so fields 3 to 6 line up with the indexes that
                // restoreBackup reads through getString and getInt.
                String strPaojectInfo = TextUtil.format2("%s,%s,,%s,%d,%d,%d",
                        ProjectManager.getInstance().getOperator(),
                        ProjectManager.getInstance().getRemark(),
                        ProjectManager.getInstance().getDefaultPointName(),
                        ProjectManager.getInstance().getLengthUnit().getValue(),
                        ProjectManager.getInstance().getAngleFormat().getCode(),
                        ProjectManager.getInstance().getLatLonFormat().getCode()
                        );

                try {
                    byteData = strPaojectInfo.getBytes("UTF-8");
                }
                catch (java.io.UnsupportedEncodingException e) {
                }
                if (null == byteData) {
                    byteData = new byte[0];
                }
                byte[] pData = new byte[byteData.length + 4];

                int nOffset = 0;
                ByteUtils.writeInt(byteData.length, pData, nOffset);
                nOffset += 4;
                if (byteData.length > 0) {
                    System.arraycopy(byteData, 0, pData, nOffset, byteData.length);
                    nOffset += byteData.length;
                }
                byteData = pData;
            }
            break;

            case TYPE_BACKUP_COORD_SYSTEM_CHANGE:
            {
                tagCoordinateSystemParameter coordinateSystemParameter = CoordSystemManager2.getInstance().getCoordinateSystemParameter();

                if (null != coordinateSystemParameter) {
                    String strCoordSystem = coordinateSystemParameter.toString();
                    try {
                        byteData = strCoordSystem.getBytes("UTF-8");
                    }
                    catch (java.io.UnsupportedEncodingException e) {
                    }
                }

                if (null == byteData) {
                    byteData = new byte[0];
                }
                // The payload is a 4-byte type code, a 4-byte length and the coordinate text, the
                // layout restoreBackup's coordinate system case reads.
                byte[] pData = new byte[4 + 4 + byteData.length];

                int nOffset = 0;
                ByteUtils.writeInt(ProjectManager.getInstance().getUseCoordSystemType().getCode(), pData, nOffset);
                nOffset += 4;
                ByteUtils.writeInt(byteData.length, pData, nOffset);
                nOffset += 4;
                if (byteData.length > 0) {
                    System.arraycopy(byteData, 0, pData, nOffset, byteData.length);
                    nOffset += byteData.length;
                }
                byteData = pData;
            }
            break;

            case TYPE_BACKUP_BASE_CORRECT_CHANGE:
            {
                // This case and the three after it share one layout: a 4-byte length followed by
                // the UTF-8 toString text of the matching shared settings object. Each is read
                // back by parsing that same text.
                String strPaojectInfo = BaseCorrectConfig.getInstance().toString();

                try {
                    byteData = strPaojectInfo.getBytes("UTF-8");
                }
                catch (java.io.UnsupportedEncodingException e) {
                }
                if (null == byteData) {
                    byteData = new byte[0];
                }
                byte[] pData = new byte[byteData.length + 4];

                int nOffset = 0;
                ByteUtils.writeInt(byteData.length, pData, nOffset);
                nOffset += 4;
                if (byteData.length > 0) {
                    System.arraycopy(byteData, 0, pData, nOffset, byteData.length);
                    nOffset += byteData.length;
                }
                byteData = pData;
            }
            break;

            case TYPE_BACKUP_OFFSET_POINT_CORRECT_CHANGE:
            {
                String strPaojectInfo = OffsetPointCorrectConfig.getInstance().toString();

                try {
                    byteData = strPaojectInfo.getBytes("UTF-8");
                }
                catch (java.io.UnsupportedEncodingException e) {
                }
                if (null == byteData) {
                    byteData = new byte[0];
                }
                byte[] pData = new byte[byteData.length + 4];

                int nOffset = 0;
                ByteUtils.writeInt(byteData.length, pData, nOffset);
                nOffset += 4;
                if (byteData.length > 0) {
                    System.arraycopy(byteData, 0, pData, nOffset, byteData.length);
                    nOffset += byteData.length;
                }
                byteData = pData;
            }
            break;

            case TYPE_BACKUP_GRID_TO_GROUND_CHANGE:
            {
                String strPaojectInfo = ScaleFactorManager.getInstance().toString();

                try {
                    byteData = strPaojectInfo.getBytes("UTF-8");
                }
                catch (java.io.UnsupportedEncodingException e) {
                }
                if (null == byteData) {
                    byteData = new byte[0];
                }
                byte[] pData = new byte[byteData.length + 4];

                int nOffset = 0;
                ByteUtils.writeInt(byteData.length, pData, nOffset);
                nOffset += 4;
                if (byteData.length > 0) {
                    System.arraycopy(byteData, 0, pData, nOffset, byteData.length);
                    nOffset += byteData.length;
                }
                byteData = pData;
            }
            break;

            case TYPE_BACKUP_TPS_SETUP_CHANGE:
            {
                String strPaojectInfo = TpsOrientationSettings.getInstance().toString();

                try {
                    byteData = strPaojectInfo.getBytes("UTF-8");
                }
                catch (java.io.UnsupportedEncodingException e) {
                }
                if (null == byteData) {
                    byteData = new byte[0];
                }
                byte[] pData = new byte[byteData.length + 4];

                int nOffset = 0;
                ByteUtils.writeInt(byteData.length, pData, nOffset);
                nOffset += 4;
                if (byteData.length > 0) {
                    System.arraycopy(byteData, 0, pData, nOffset, byteData.length);
                    nOffset += byteData.length;
                }
                byteData = pData;
            }
            break;

            default:
                break;
        }

        // Every case reaches this call, so each call to writeRecord writes one record, subject to
        // appendRecord's rule for a missing journal.
        appendRecord(backupType, byteData);
    }

    /**
     * Writes a record whose payload is a 4-byte length followed by the UTF-8 bytes of strText. For
     * example, "abc" gives a 7-byte payload: the length 3 in four bytes, then 'a', 'b' and 'c'.
     * restoreBackup reads this layout for table-drop and SQL records.
     */
    public void writeStringRecord(BackupType backupType, final String strText)
    {
        byte[] byteData = null;
        try {
            byteData = strText.getBytes("UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
        }
        if (null == byteData) {
            byteData = new byte[0];
        }
        byte[] pData = new byte[4 + byteData.length];

        int nOffset = 0;
        ByteUtils.writeInt(byteData.length, pData, nOffset);
        nOffset += 4;
        if (byteData.length > 0) {
            System.arraycopy(byteData, 0, pData, nOffset, byteData.length);
            nOffset += byteData.length;
        }
        byteData = pData;

        appendRecord(backupType, byteData);
    }

    /**
     * Appends one record to the current project's journal. data may be null, in which case a zero
     * length and no payload are written.
     */
    public void appendRecord(BackupType type, byte[] data)
    {
        String strBackupFile = ProjectManager.getInstance().getFileDatabase().replace("surveydata","backup").replace(".db",".bak");
        String strBackupFilePath = TextUtil.format2("%s/%s", ProjectManager.getInstance().getProjectDataPath(), strBackupFile);

        File file = new File(strBackupFilePath);
        // A missing journal can only be started by a create-project record. Any other type is
        // dropped, so no journal begins without its header and a create record.
        boolean bNewProject = !file.exists();
        if (bNewProject && type != BackupType.TYPE_BACKUP_CREATE_PROJECT) {
            return;
        }

        // Choosing the stream, writing the header and record, and closing a temporary stream all
        // happen while the shared lock is held.
        synchronized (lock) {
            FileOutputStream fileOutputStream = outputStream;

            // When no stream came from openStream, a temporary append stream is opened for this
            // one record and closed at the end.
            if (null == fileOutputStream) {
                try {
                    fileOutputStream = new FileOutputStream(new File(strBackupFilePath), true);
                } catch (FileNotFoundException e) {
                }
            }

            if (null != fileOutputStream) {
                // The file length before this record, used to cut off a partly written record if a
                // write fails. It is 0 for a new file.
                long lStart = file.length();
                try {
                    // A new journal gets its 128-byte header before its first record.
                    if (bNewProject) {
                        // 128-byte file header: magic at 0, its digest at 16, project name length at 64, name at 68
                        byte[] byteData = new byte[128];

                        byte[] byteHeader = "ProjectBackup".getBytes();
                        byte[] byteHeaderCheckMD5 = TextUtil.md5Digest("ProjectBackup").getBytes();
                        System.arraycopy(byteHeader, 0, byteData, 0, byteHeader.length);
                        System.arraycopy(byteHeaderCheckMD5, 0, byteData, 16, byteHeaderCheckMD5.length);

                        byte[] byteProjectName = null;
                        try {
                            byteProjectName = ProjectManager.getInstance().getOpenProjectName().getBytes("UTF-8");
                        } catch (java.io.UnsupportedEncodingException e) {
                        }
                        if (null == byteProjectName) {
                            byteProjectName = new byte[0];
                        }

                        // The name length is capped at 60, so the name ends by byte 128. For
                        // example, a 70-byte name stores length 60 and only its first 60 bytes.
                        ByteUtils.writeInt((null == byteProjectName) ? 0 : Math.min(60, byteProjectName.length), byteData, 64);
                        if (null != byteProjectName && byteProjectName.length > 0) {
                            System.arraycopy(byteProjectName, 0, byteData, 68, Math.min(60, byteProjectName.length));
                        }

                        fileOutputStream.write(byteData, 0, 128);
                    }

                    // Record header: the type's value at offset 0 and the payload length at offset
                    // 4.
                    byte[] byteHeader = new byte[8];
                    ByteUtils.writeInt(type.getValue(), byteHeader, 0);
                    ByteUtils.writeInt((null != data) ? data.length : 0, byteHeader, 4);
                    fileOutputStream.write(byteHeader, 0, 8);
                    if (null != data) {
                        fileOutputStream.write(data, 0, data.length);
                    }
                } catch (IOException e) {
                    Log.e("BackupProject", "Write failed: " + e.toString());
                    try {
                        // Truncating to the starting length removes any partial header or payload
                        // written by this call, including the 128-byte header of a journal started
                        // here.
                        fileOutputStream.getChannel().truncate(lStart);
                    } catch (IOException e2) {
                    }
                }

                // Only a temporary stream is closed here. A stream held through openStream stays
                // open for the next record.
                if (null == outputStream) {
                    try {
                        fileOutputStream.close();
                    } catch (IOException e) {
                    }
                }
            }
        }
    }

    //! 写入一个数据实体
    public void writeEntity(BackupData data)
    {
        // A null entity writes nothing.
        if (null == data) {
            return;
        }

        // When isNotExcludedApp returns false, types whose values lie strictly between
        // TYPE_BACKUP_CAD_NULL and TYPE_BACKUP_GIS_NULL are dropped. The two bounds themselves and
        // all other types are still appended.
        if (!BackupCadEntity.isNotExcludedApp()) {
            if (data.getDataType().getValue() > BackupType.TYPE_BACKUP_CAD_NULL.getValue()
            && data.getDataType().getValue() < BackupType.TYPE_BACKUP_GIS_NULL.getValue()) {
                return;
            }
        }


        // The entity supplies both its record type and its serialized payload, and appendRecord
        // then applies its rule for a missing journal.
        appendRecord(data.getDataType(), data.toBytes());
    }
}
