/*
 * Singleton that lays out the app's storage folders, keeps the recent-project list in
 * Config/projectInfo.ini, and opens, creates, closes and renames project folders along with the
 * survey database files inside them. projectsRoot and openProjectName are shared state: every
 * project path is built from them, so open and create set both before making folders, opening the
 * database or reloading the per-project config singletons through resetModules. Settings inherited
 * from ProjectSettings are written back to the project's config.job. Raw-data headers are written
 * whenever a project is created or opened.
 */
package com.melvilor.project;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaScannerConnection;

import com.melvilor.base.AppHelper;
import com.melvilor.base.AppId;
import com.melvilor.base.ByteQueue;
import com.melvilor.base.NumberParser;
import com.melvilor.base.StringSplitter;
import com.melvilor.base.StorageUtils;
import com.melvilor.base.TextFileAccess;
import com.melvilor.base.TextUtil;
import com.melvilor.base.UnitType;
import com.melvilor.coordconvert.tagCoordinateSystemParameter;
import com.melvilor.device.command.DeviceLinkManager;
import com.melvilor.device.command.DeviceManager;
import com.melvilor.layer.LayerManager;
import com.melvilor.project.backup.BackupType;
import com.melvilor.project.backup.ProjectBackup;
import com.melvilor.project.config.CadConfig;
import com.melvilor.project.config.CadStakeoutConfig;
import com.melvilor.project.config.CurveStakeoutConfig;
import com.melvilor.project.config.ElectricLineStakeoutConfig;
import com.melvilor.project.config.LineStakeoutConfig;
import com.melvilor.project.config.MapConvertConfig;
import com.melvilor.project.config.PilingStakeoutConfig;
import com.melvilor.project.config.PointStakeoutConfig;
import com.melvilor.project.config.PointSurveyConfig;
import com.melvilor.project.config.RailwayStakeoutConfig;
import com.melvilor.project.config.RoadStakeoutConfig;
import com.melvilor.project.config.SurveyRangeManager;
import com.melvilor.project.data.ProjectDatabase;
import com.melvilor.project.data.RawDataWriter;
import com.melvilor.setting.coordsystem.CoordSystemManager2;
import com.melvilor.setting.coordsystem.SystemType;
import com.melvilor.software.settings.BaseCorrectConfig;
import com.melvilor.software.settings.DisplayInfoService;
import com.melvilor.software.settings.OffsetPointCorrectConfig;
import com.melvilor.software.settings.PilingCorrectConfig;
import com.melvilor.software.settings.RecordPointConfig;
import com.melvilor.software.settings.ScaleFactorManager;
import com.melvilor.software.settings.TpsAntennaSettings;
import com.melvilor.survey.curve.StakeoutCurveController;
import com.melvilor.survey.electric.ElectricLineRegistry;
import com.melvilor.survey.electric.StakeoutDisplay;
import com.melvilor.survey.railway.RailwayStakeManager;
import com.melvilor.survey.road.RoadLibrary;
import com.melvilor.survey.road.RoadManager;
import com.melvilor.survey.section.CustomSlopeSectionManager;
import com.melvilor.survey.stakeout.ExcavationLineManager;
import com.melvilor.survey.stakeout.LineStakeout;
import com.melvilor.survey.triangle.TriangleLibraryManager;

import app.device.link.ConnectListener;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;

/**
 * 本类为单例模式
 * 
 * */
public class ProjectManager extends ProjectSettings {
    /**
     * Built lazily by getInstance, which also runs init once.
     */
    private static ProjectManager projectManager = null;

    /**
     * Set true by createProject before its folders are made, and by openProject only after every
     * step has run; cleared by closeProject. setOperator and setUseCoordSystemType check it before
     * saving to disk.
     */
    private boolean opened = false;
    /**
     * Folder that holds project folders; empty until init, then replaced by each open or create.
     */
    private String projectsRoot = "";
    /**
     * Empty when no project is open, in which case getProjectPath ends in "/".
     */
    private String openProjectName = "";
    /**
     * Storage root plus the app's folder name; set first in init because every base folder getter
     * appends to it.
     */
    private String basePath = "";

    // 记录项目历史 记录格式
    // 名称, 文件路径, 打开时间, 创建时间, 操作者
    private ArrayList<FileEntry> projectList = new ArrayList<>();

    private void createNoMediaFile() {
        StorageUtils.ensureDir(getProjectImagesPath());

        // A .nomedia file keeps the Android media scanner out of the Images folder; a failed
        // create is only printed.
        String fileName = getProjectImagesPath() + "/.nomedia";
        File file = new File(fileName);
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static ProjectManager getInstance() {
        if (projectManager == null) {
            projectManager = new ProjectManager();
            projectManager.init();
        }

        return projectManager;
    }

    private void init() {
        // projectsRoot is still empty here, so any fallback scan inside loadProjectList looks in
        // basePath + "/Project".
        basePath = getBasePath();
        loadProjectList();

        // dev.cfg is copied from assets only for this app id and only when it does not already
        // exist.
        if (AppHelper.getConfig() == AppId.APP_ID_SURVEY_CLOUD_MAP) {
            String fileName = StorageUtils.getExternalStorageRoot() + "/dev.cfg";

            File file = new File(fileName);
            if (!file.exists()) {
                StorageUtils.copyAssets(AppHelper.currentActivity, "dev.cfg", fileName);
            }
        }

        // 创建基础目录
        StorageUtils.ensureDir(this.basePath);

        // 创建项目目录
        this.projectsRoot = this.getProjectsPath();
        // With projectsRoot empty before the assignment above, getProjectsPath resolves to
        // basePath + "/Project".
        StorageUtils.ensureDir(this.projectsRoot);

        // 创建配置文件目录
        StorageUtils.ensureDir(getConfigPath());

        // 创建Debug目录
        StorageUtils.ensureDir(getDebugPath());

        // 创建导入目录
        StorageUtils.ensureDir(getImportPath());

        // 创建导出目录
        StorageUtils.ensureDir(getExportPath());

        // 创建地图目录
        StorageUtils.ensureDir(getMapPath());

        // 创建数据目录
        StorageUtils.ensureDir(getDataPath());

        // 创建道路目录
        StorageUtils.ensureDir(getRoadPath());

        // 创建电力目录
        StorageUtils.ensureDir(getElectricPath());

        // 创建高程异常库
        StorageUtils.ensureDir(getGeoidPath());

        StorageUtils.ensureDir(getInstallationPath());
    }

    /**
     * Reloads the per-project config singletons. Callers run it only after projectsRoot and
     * openProjectName point at the project being opened or created.
     */
    private void resetModules() {
        ScaleFactorManager.getInstance().load();

        RecordPointConfig.getInstance().loadFromFile();
        MapConvertConfig.getInstance().loadConfig();

        PointSurveyConfig.getInstance().loadConfig();
        CadConfig.getInstance().loadConfig();

        PointStakeoutConfig.getInstance().load();

        CadStakeoutConfig.getInstance().load();

        PilingStakeoutConfig.getInstance().load();
        LineStakeoutConfig.getInstance().load();

        RoadStakeoutConfig.getInstance().load();

        RailwayStakeoutConfig.getInstance().load();

        // Curve stakeout settings go back to defaults instead of loading from the project.
        CurveStakeoutConfig.getInstance().resetDefaults();

        ElectricLineStakeoutConfig.getInstance().load();

        OffsetPointCorrectConfig.getInstance().loadFromFile();
        PilingCorrectConfig.getInstance().loadFromFile();

        ExcavationLineManager.getInstance().loadConfig();

        DisplayInfoService.getInstance().load();

        CadDrawLibraryManager.getInstance().load();

        SurveyRangeManager.getInstance().loadConfig();

        LineStakeout.getInstance().loadFromFile();

        StakeoutCurveController.getInstance().loadCurves();

        RoadLibrary.getInstance().loadPaths();

        TriangleLibraryManager.getInstance().loadRecentPaths();

        StakeoutDisplay.getInstance().reloadFromProject();

        ElectricLineRegistry.getInstance().loadFromFile();

        CustomSlopeSectionManager.getInstance().load();

        RoadManager.getInstance().load();

        RailwayStakeManager.getInstance().load();
        
        TpsAntennaSettings.getInstance().load();
        
        LayerManager.getInstance().loadLayers();
    }

    /**
     * One project per line, in the order name, config path, dateTime, tag, label. createProject and
     * openProject put the last open time in dateTime, the creation time in tag and the operator in
     * label. The .temp file is read only when the main file is missing, because saveProjectList
     * writes .temp first and then moves it over.
     */
    private void loadProjectList() {
        // Cleared first so a reload never duplicates entries.
        projectList.clear();

        String fileName = getConfigPath() + "/projectInfo.ini";
        // 正式文件不存在时读取临时文件
        if (!new File(fileName).exists()) {
            fileName += ".temp";
        }

        TextFileAccess textFile = new TextFileAccess(fileName);
        ByteQueue byteQueue = textFile.readContent(0);

        if (byteQueue != null) {
            StringSplitter stringSplitter = new StringSplitter();

            while (true) {
                String line = byteQueue.readLine();
                if (null == line) {
                    break;
                }

                if (line.isEmpty()) {
                    continue;
                }

                // Full-width commas are turned into ASCII commas so such lines still split into
                // fields.
                if (line.contains("，")) {
                    line = line.replace("，", ",");
                }

                // Lines with fewer than four fields are dropped.
                if (stringSplitter.split(line, ",") >= 4) {
                    FileEntry recentFile = new FileEntry();
                    recentFile.name = stringSplitter.getString(0);
                    recentFile.filePath = stringSplitter.getString(1);
                    recentFile.dateTime = stringSplitter.getString(2);
                    recentFile.tag = stringSplitter.getString(3);
                    recentFile.label = stringSplitter.getString(4);

                    projectList.add(recentFile);
                }
            }
        }

        // When the ini file is missing or gave no usable lines, the list is rebuilt by scanning
        // project folders; the result is not saved here.
        if (projectList.size() <= 0) {
            String path = this.getProjectsPath();

            ArrayList<FileEntry> list = scanProjects(path);
            projectList.addAll(list);
        }
    }

    private void saveProjectList() {
        String fileName = getConfigPath() + "/projectInfo.ini";

        // Stale temp output is removed so the new write starts from an empty file.
        TextFileAccess textFile = new TextFileAccess(fileName + ".temp");
        if (textFile.fileExists()) {
            textFile.deleteFile();
        }

        // If the temp file cannot be opened, the existing ini file is left untouched.
        if (textFile.openForWrite()) {
            for (int i = 0; i < projectList.size(); i++) {
                FileEntry recentFile = projectList.get(i);

                textFile.writeString(TextUtil.format2("%s,%s,%s,%s,%s\r\n", recentFile.name, recentFile.filePath, recentFile.dateTime, recentFile.tag, recentFile.label));
            }

            // Moving the finished temp file over the main one means a half-written list never
            // replaces a good one.
            textFile.moveTo(fileName);
        }
    }

    /**
     * Writes job headers to both raw streams at creation. The raw stream gets the date as
     * dd-MM-yyyy and the RW5 stream as MM-dd-yyyy.
     */
    private void writeCreateHeader(String projectName) {
        String string = TextUtil.format2("--%s %s\r\n", AppHelper.getAppName(), AppHelper.getVersionName());
        RawDataWriter.getInstance().writeRawData(string);

        string = TextUtil.format2("JB,NM%s,DT%s,TM%s\r\n", projectName, TextUtil.formatDate("dd-MM-yyyy", Calendar.getInstance().getTime()), TextUtil.formatDate("HH:mm:ss", Calendar.getInstance().getTime()));
        RawDataWriter.getInstance().writeRawData(string);

        string = TextUtil.format2("JB,NM%s,DT%s,TM%s\r\n", projectName, TextUtil.formatDate("MM-dd-yyyy", Calendar.getInstance().getTime()), TextUtil.formatDate("HH:mm:ss", Calendar.getInstance().getTime()));
        RawDataWriter.getInstance().writeRw5Data(string);

        // UN is 1 when the length unit is meters and 0 otherwise; the same MO line goes to both
        // streams.
        string = TextUtil.format2("MO,AD0,UN%d,SF1.000000,EC0,EO0.0,AU0\r\n", (getLengthUnit() == UnitType.UNIT_TYPE_METER ? 1 : 0));
        RawDataWriter.getInstance().writeRawData(string);
        RawDataWriter.getInstance().writeRw5Data(string);

        string = TextUtil.format2("--%s Version %s\r\n", AppHelper.getAppName(), AppHelper.getVersionName());
        RawDataWriter.getInstance().writeRw5Data(string);

        // Device model, serial and firmware are logged only while the device link reports SUCCESS.
        if (DeviceLinkManager.getInstance().getConnectState() == ConnectListener.ConnectState.SUCCESS) {
            string = TextUtil.format2("--Gnss Device: Model=%s,Serial=%s, FirmwareVer=%s\r\n", DeviceManager.getInstance().deviceInfo.stationAlias, DeviceManager.getInstance().deviceInfo.serialNumber, DeviceManager.getInstance().deviceInfo.firmwareVersion);
            RawDataWriter.getInstance().writeRawData(string);
        }

        CoordSystemManager2.getInstance().writeRawDataHeader();

        DeviceLinkManager.getInstance().writeBaseLog();
    }

    /**
     * Shorter header for reopening: no MO line, device line, coordinate header or base log.
     */
    private void writeOpenHeader(String projectName) {
        String string = TextUtil.format2("--%s %s\r\n", AppHelper.getAppName(), AppHelper.getVersionName());
        RawDataWriter.getInstance().writeRawData(string);

        // The job name is cut at the first dot, e.g. "Site.A" gives "Site"; a name starting with
        // '.' has index 0 and is kept whole.
        int index = projectName.indexOf('.');

        string = TextUtil.format2("JB,NM%s,DT%s,TM%s\r\n", (index > 0 ? projectName.substring(0, projectName.indexOf('.')) : projectName),
                TextUtil.formatDate("dd-MM-yyyy", Calendar.getInstance().getTime()), TextUtil.formatDate("HH:mm:ss", Calendar.getInstance().getTime()));
        RawDataWriter.getInstance().writeRawData(string);

        string = TextUtil.format2("JB,NM%s,DT%s,TM%s\r\n", (index > 0 ? projectName.substring(0, projectName.indexOf('.')) : projectName),
                TextUtil.formatDate("MM-dd-yyyy", Calendar.getInstance().getTime()), TextUtil.formatDate("HH:mm:ss", Calendar.getInstance().getTime()));
        RawDataWriter.getInstance().writeRw5Data(string);

        string = TextUtil.format2("--%s Version %s\r\n", AppHelper.getAppName(), AppHelper.getVersionName());
        RawDataWriter.getInstance().writeRw5Data(string);
    }

    @Override
    public void setOperator(String operator) {
        // Index 0 is taken as the open project because open and create put it at the front. The
        // list is saved even if it is empty.
        if (isProjectOpened()) {
            if (projectList.size() > 0) {
                projectList.get(0).label = operator;
            }

            saveProjectList();
        }

        super.setOperator(operator);
    }

    /**
     * The config.job save only happens with a project open, but the coordinate manager is always
     * given the new type.
     */
    @Override
    public void setUseCoordSystemType(SystemType useCoordSystem) {
        super.setUseCoordSystemType(useCoordSystem);

        if (isProjectOpened()) {
            reloadConfig();
        }

        // 更新系统参数
        CoordSystemManager2.getInstance().setSystemType(useCoordSystem);
    }

    public void addProjectEntry(FileEntry recentFile) {
        // Index 0 stays the current project: with two or more entries the new one goes to index 1;
        // with one it is appended, also landing at index 1; with none it becomes index 0.
        if (projectList.size() > 1) {
            projectList.add(1, recentFile);
        } else {
            projectList.add(recentFile);
        }

        saveProjectList();
    }
    
    /**
     * Paths are taken before openProjectName is cleared. The database is closed before its file is
     * handed to the media scanner.
     */
    public void closeProject() {
        // Both paths are built before openProjectName is cleared below, because clearing it
        // changes getProjectPath.
        String directoryPath = getProjectPath();
        String fileName = directoryPath + "/" + getFileDatabase();

        // With nothing open the same steps still run, using projectsRoot + "/" as the folder.
        ProjectDatabase.getInstance().closeDatabase();

        MediaScannerConnection.scanFile(AppHelper.currentActivity, new String[] {fileName}, null, null);
        
        opened = false;

        openProjectName = "";

        reset();
    }

    /**
     * Returns false if rootPath/name already exists. The folder is created before the current
     * project is closed.
     */
    public boolean createProject(String rootPath, String name, String operator, String remark, String createDatetime, SystemType useCoordSystem, tagCoordinateSystemParameter coordinateSystem) {
        if (!new File(rootPath + "/" + name).exists()) {
            StorageUtils.ensureDir(rootPath + "/" + name);
        } else {
            return false;
        }

        // closeProject, and its reset(), run before the operator, remark and creation time are
        // set, so it happens first and these values go into the new config.job.
        this.closeProject();

        setOperator(operator);
        setRemark(remark);
        setCreateDateTime(createDatetime);

        // Same path is stored as the list entry's filePath.
        String fileName = rootPath + "/" + name + "/config.job";
        if (!this.save(fileName)) {
            return false;
        }

        // These are set before the folders are made because every project path is built from
        // projectsRoot and openProjectName. Because opened is already true, setCoordSystemType saves
        // to the new config.job.
        opened = true;

        // openProject later derives the same root and name by splitting the path of config.job.
        this.projectsRoot = rootPath;
        this.openProjectName = name;

        // These now resolve under rootPath/name.
        StorageUtils.ensureDir(getProjectDataPath());
        StorageUtils.ensureDir(getProjectConfigPath());
        StorageUtils.ensureDir(getProjectFilesPath());

        createNoMediaFile();

        // 创建数据库文件
        String directoryPath = getProjectPath();
        String dbFileName = directoryPath + "/" + getFileDatabase();
        // The database is created only after the project paths point at the new folder.
        ProjectDatabase.getInstance().createDatabase(dbFileName);

        // 更新坐标系统参数
        setUseCoordSystemType(useCoordSystem);
        // setUseCoordSystemType on the line above saves config.job, because opened is already
        // true, and passes the type on; the parameter file is then written into the new folder.
        CoordSystemManager2.getInstance().saveParamFile(this.getProjectPath()+"/coordparam.sys");
        // Only a local system takes the caller's parameters; other types keep what the manager
        // already holds.
        if (useCoordSystem == SystemType.SYSTEM_TYPE_LOCAL) {
            CoordSystemManager2.getInstance().setCoordinateSystemParameter(coordinateSystem);
            CoordSystemManager2.getInstance().save();
        }

        ProjectBackup.getInstance().writeRecord(BackupType.TYPE_BACKUP_CREATE_PROJECT);

        // 写入头部信息
        writeCreateHeader(name);

        // 更新配置模块
        resetModules();

        // resetModules loaded whatever the new folder held; these stakeout settings are then
        // returned to defaults for a fresh project.
        PointStakeoutConfig.getInstance().reset();
        LineStakeoutConfig.getInstance().reset();
        CadStakeoutConfig.getInstance().reset();
        RoadStakeoutConfig.getInstance().reset();
        RailwayStakeoutConfig.getInstance().reset();
        CurveStakeoutConfig.getInstance().resetDefaults();

        // 更新项目列表
        FileEntry recentFile = new FileEntry();
        recentFile.name = name;
        recentFile.filePath = fileName;
        recentFile.dateTime = TextUtil.formatDate("yyyy-MM-dd HH:mm:ss", Calendar.getInstance().getTime());
        recentFile.tag = getCreateDateTime();
        recentFile.label = getOperator();
        // Front of the list, so openLastProject and setOperator address this project.
        if (projectList.size() > 0) {
            projectList.add(0, recentFile);
        } else {
            projectList.add(recentFile);
        }

        saveProjectList();
        return true;
    }

    /**
     * Adds a new numbered survey database to the open project, makes it the configured one, and
     * always returns true.
     */
    public boolean createSurveyDatabase(String caption, String owner, String comment){
        String path = getProjectPath();

        File dir = new File(path);
        File[] files = dir.listFiles();

        // Every entry in the project folder is parsed: surveydata2.db and surveydata5.db give 5,
        // so the new file is surveydata6.db; other names count by whatever NumberParser.parseInt
        // returns for them.
        int max = 0;

        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                max = Math.max(max, NumberParser.parseInt(files[i].getName().replace("surveydata", "").replace(".db", "")));
            }
        }

        setFileDatabase(TextUtil.format2("surveydata%d.db", max + 1));
        
        // Despite its name, reloadConfig saves config.job, so the new file name persists.
        reloadConfig();

        // 创建数据库文件
        String filename = getProjectPath() + "/" + getFileDatabase();
        // The same backup record type as project creation is used.
        ProjectBackup.getInstance().writeRecord(BackupType.TYPE_BACKUP_CREATE_PROJECT);
        ProjectDatabase.getInstance().createDatabase(filename);
        
        // Called after createDatabase with the caller's caption, owner and comment.
        ProjectDatabase.getInstance().saveFileInfo(caption, owner, comment);
        
        return true;
     }
	 
    public String getBasePath() {
        return StorageUtils.getExternalStorageRoot() + AppHelper.getConfig().getFolderName();
    }

    /**
     * Lists the .db files in the open project with caption, owner and comment from each file's
     * FileInfoTable.
     */
    public ArrayList<ProjectInfo> listSurveyDatabases(){
        ArrayList<ProjectInfo> recordList = new ArrayList<>();

        File dir = new File(getProjectPath());
        File[] files = dir.listFiles();

        if (files == null) {
            return recordList;
        }

        ArrayList<String> recordFileList = new ArrayList<>();
        for (int i = 0; i < files.length; i++) {
            // Only names ending in ".db" count; "-journal" files are excluded.
            if (files[i].getName().endsWith(".db")){
                recordFileList.add(files[i].getName());
            }
        }

        //按名称排序;
        Comparator<String> comparator = new Comparator<String>() {
            public int compare(String s1, String s2) {
                int ret = s1.compareTo(s2) ;

                return ret;
            }
        };

        // Plain string order, so "surveydata10.db" sorts before "surveydata2.db".
        Collections.sort(recordFileList, comparator);

        for (int i = 0; i < recordFileList.size(); i++) {
            String name = recordFileList.get(i);
            ProjectInfo projectInfo = null;

            // The open database is read through ProjectDatabase instead of being opened a second
            // time.
            if (name.equals(getFileDatabase()))
            {
                projectInfo = ProjectDatabase.getInstance().getLastFileInfo();
                // A current database with no info row gets one: empty caption and the project
                // creation time as comment.
                if (projectInfo == null){
                    // 当前数据库未有获取到记录信息 为其创建信息
                    projectInfo = new ProjectInfo();

                    projectInfo.caption = "";
                    projectInfo.comment = this.getCreateDateTime();

                    ProjectDatabase.getInstance().saveFileInfo(projectInfo.caption, "", projectInfo.comment);
                }
            }else{
                try {
                    String databaseName = TextUtil.format2("%s/%s", getProjectPath(), name);
                    // Each other file is opened only for the read and closed again; any exception
                    // leaves projectInfo null.
                    SQLiteDatabase database = SQLiteDatabase.openOrCreateDatabase(databaseName, null);
                    Cursor mCursor = null;
                    try {
                        String sqlString = TextUtil.format2("select * from [FileInfoTable]");
                        mCursor = database.rawQuery(sqlString, null);
                    } catch (Exception e) {
                    }

                    if (null != mCursor) {
                        // The last row is taken, so the newest info record wins; columns 1 to 3
                        // are caption, owner and comment.
                        if (mCursor.moveToLast()){
                            projectInfo = new ProjectInfo();

                            projectInfo.caption= mCursor.getString(1);
                            projectInfo.owner= mCursor.getString(2);
                            projectInfo.comment= mCursor.getString(3);
                        }
                    }

                    try {
                        mCursor.close();
                    } catch (Exception e) {
                    }

                    database.close();
                } catch (Exception e) {
                }
            }

            // Files with no info row, or that failed to open, are left out.
            if (projectInfo == null){
                continue;
            }

            // Only the bare file name is stored, the form switchDatabase and deleteDatabase take.
            projectInfo.path= name;
            recordList.add(projectInfo);
        }
        return recordList;
    }
    
    public String getCachePath() {
        return this.basePath + "/.Cache";
    }

    public String getConfigPath() {
        return this.basePath + "/Config";
    }

    public String getDataPath() {
        return this.basePath + "/Data";
    }

    public String getDebugPath() {
        return this.basePath + "/Debug";
    }

    public String getElectricPath() {
        return this.basePath + "/Electric";
    }

    public String getExportPath() {
        return this.basePath + "/Export";
    }

    public String getGeoidPath() {
        return this.basePath + "/Geoid";
    }

    public String getImportPath() {
        return this.basePath + "/Import";
    }

    public String getInstallationPath() {
        return this.basePath + "/Installation";
    }

    public String getMapPath() {
        return this.basePath + "/Map";
    }
    
    public String getProjectsPath() {
        String path = getProjectsRoot();
        // Falls back to basePath + "/Project" when projectsRoot is null or empty.
        return (path == null || path.length() <= 0 ? this.basePath + "/Project" : path);
    }

    public String getRoadPath() {
        return this.basePath + "/Road";
    }

    public String getProjectConfigPath() {
        return getProjectPath() + "/Config";
    }

    public String getProjectDataPath() {
        return getProjectPath() + "/Data";
    }

    /**
     * Uses projectsRoot as is, without the fallback above.
     */
    public String getProjectPath() {
        return getProjectsRoot() + "/" + this.openProjectName;
    }

    public String getProjectExportPath() {
        return getProjectPath() + "/Export";
    }

    public String getProjectFilesPath() {
        return getProjectPath() + "/Files";
    }

    public String getProjectImagesPath() {
        return getProjectPath() + "/Images";
    }

    public ArrayList<FileEntry> getProjectList() {
        return projectList;
    }

    /**
     * Only subfolders whose config.job loads are listed. Entries are ordered by creation-time
     * string, largest first; equal values keep scan order. dateTime also gets the creation time
     * because no open time is known.
     */
    public ArrayList<FileEntry> scanProjects(String path) {
        ArrayList<FileEntry> list = new ArrayList<>();

        File dir = new File(path);
        File[] files = dir.listFiles();

        if (files == null) {
            return list;
        }

        // One settings object is loaded for each folder in turn, and its values are read before
        // the next load.
        ProjectSettings configProj = new ProjectSettings();

        for (int i = 0; i < files.length; i++) {
            boolean config = false;

            if (files[i].isDirectory()) {
                String fileName = TextUtil.format2("%s/config.job", files[i].getPath());
                if (configProj.load(fileName)) {
                    config = true;
                }
            }

            if (config) {
                FileEntry recentFile = new FileEntry();
                recentFile.filePath = TextUtil.format2("%s/config.job", files[i].getPath());
                recentFile.name = files[i].getName();
                recentFile.tag = configProj.getCreateDateTime();
                recentFile.label = configProj.getOperator();
                recentFile.dateTime = configProj.getCreateDateTime();

                int index = 0;

                // Insertion keeps tags in descending order: with tags [B, A], a new B passes the
                // first B (compare is 0) and stops at A, giving [B, new B, A].
                while (index < list.size()) {
                    if (list.get(index).tag.compareTo(recentFile.tag) >= 0) {
                        ++index;
                    } else {
                        list.add(index, recentFile);
                        break;
                    }
                }

                // Reached only when no insert happened; after an insert the list has grown, so
                // index is below its size and nothing is added twice.
                if (index >= list.size()) {
                    list.add(recentFile);
                }
            }
        }

        return list;
    }

    public String getOpenProjectName() {
        return this.openProjectName;
    }

    public String getProjectsRoot() {
        return this.projectsRoot;
    }

    public boolean isCoordSystemValid(String coordSystemString) {
        return CoordSystemManager2.getInstance().isValid(coordSystemString);
    }

    public boolean isProjectOpened() {
        return this.opened;
    }

    /**
     * Index 0 is the most recently opened or created project.
     */
    public boolean openLastProject() {
        if (projectList.size() > 0) {
            return openProject(projectList.get(0).filePath);
        }

        return false;
    }

    /**
     * Loads config.job and points projectsRoot and openProjectName at its folder. It then opens
     * the database, reloads the modules and moves the project to the front of the list.
     */
    public boolean openProject(String projectConfigFile) {
        // 加载配置文件
        if (!this.load(projectConfigFile)) {
            return false;
        }

        // 识别项目路径
        String filePath = projectConfigFile.replace("//", "/");
        // "/root/Project//Site1/config.job" becomes "/root/Project/Site1/config.job", giving the
        // folder "/root/Project/Site1"; the path needs at least two '/' or substring throws.
        String projectDir = filePath.substring(0, filePath.lastIndexOf('/'));
        // The root is the folder's parent, "/root/Project", and the name is its last segment,
        // "Site1".
        this.projectsRoot = projectDir.substring(0, projectDir.lastIndexOf('/'));
        this.openProjectName = projectDir.substring(projectDir.lastIndexOf('/') + 1);

        // 写入头部信息
        this.writeOpenHeader(getOpenProjectName());

        StorageUtils.ensureDir(getProjectDataPath());
        StorageUtils.ensureDir(getProjectConfigPath());
        StorageUtils.ensureDir(getProjectFilesPath());

        createNoMediaFile();

        // 检查数据库文件
        String directoryPath = getProjectPath();
        String fileName = directoryPath + "/" + this.getFileDatabase();
        // If the configured database file is missing, surveydata.db in the project folder is used.
        if (!(new File(fileName).exists()))  {
            fileName = directoryPath + "/surveydata.db";
        }
        ProjectDatabase.getInstance().openDatabase(fileName);

        // 保存配置文件加密字符串
        this.saveProject(this.isCoordinateSystemParEncrypt());

        // 更新配置模块
        this.resetModules();

        // Loaded here as well as in resetModules.
        BaseCorrectConfig.getInstance().load();

        // 加载编码库
        CodeLibraryManager.getInstance().load();

        // 初始化坐标系参数
        CoordSystemManager2.getInstance().setSystemType(getUseCoordSystemType());

        // 更新项目列表
        removeProjectEntry(filePath);

        // removeProjectEntry above drops any entry with the same normalized path, ignoring case,
        // so the project appears once, at index 0.
        FileEntry recentFile = new FileEntry();
        recentFile.name = this.openProjectName;
        recentFile.filePath = filePath;
        recentFile.dateTime = TextUtil.formatDate("yyyy-MM-dd HH:mm:ss", Calendar.getInstance().getTime());

        recentFile.tag = getCreateDateTime();
        recentFile.label = getOperator();
        if (projectList.size() > 0) {
            projectList.add(0, recentFile);
        } else {
            projectList.add(recentFile);
        }

        saveProjectList();
        // Set last, so isProjectOpened does not turn true unless every earlier step returned.
        this.opened = true;

        return true;
    }

    public boolean switchDatabase(String fileName) {
        // Switching to the database already configured returns false and changes nothing.
        if (getFileDatabase().equals(fileName)){
            return false;
        }

        // Closed before the file name changes so ProjectDatabase never holds the old file under
        // the new name.
        ProjectDatabase.getInstance().closeDatabase();

        setFileDatabase(fileName);

        // Saves config.job so the switch persists.
        this.reloadConfig();

        String directoryPath = getProjectPath();
        String fileName2 = directoryPath + "/" + this.getFileDatabase();
        ProjectDatabase.getInstance().openDatabase(fileName2);

        return true;
    }

    public boolean deleteDatabase(String fileName) {
        // The configured database is never deleted here; the call returns false.
        if (getFileDatabase().equals(fileName)){
            return false;
        }

        String directoryPath = getProjectPath();
        String fileName2 = directoryPath + "/" + fileName;

        File file = new File(fileName2);
        if (file.exists()) {
            file.delete();
        }

        // SQLite's rollback journal for that file goes too.
        String fileName3 = directoryPath + "/" + fileName + "-journal";
        file = new File(fileName3);
        if (file.exists()) {
            file.delete();
        }

        fileName3 = getProjectDataPath() + "/";
        // The matching backup in the project's Data folder: "surveydata3.db" maps to
        // "backup3.bak". True is returned even when none of the three files existed.
        fileName3 += fileName.replace("surveydata", "backup").replace(".db", ".bak");
        file = new File(fileName3);
        if (file.exists()) {
            file.delete();
        }

        return true;
    }

    public void removeProjectEntry(String projectConfigFile) {
        // Walking backwards keeps indexes valid while removing; the list is saved after each
        // removal.
        for (int i = projectList.size()-1; i >= 0; i--) {
            if (projectList.get(i).filePath.equalsIgnoreCase(projectConfigFile)) {
                projectList.remove(i);
                saveProjectList();
            }
        }
    }

    /**
     * Returns false if the target folder exists. path first holds the new folder path, then the
     * old and new config.job paths. The database is closed around the folder rename and reopened
     * under the new name.
     */
    public boolean renameProject(String newName){
        // Renames the open project's folder to newName and updates matching list entries. Returns
        // false if the target exists or the rename fails.
        String oldName = getOpenProjectName();

        String path = getProjectsRoot() + "/" + newName;

        File file = new File(path);
        if (file.exists()) {
            return false;
        }

        //关闭数据库
        ProjectDatabase.getInstance().closeDatabase();

        //重命名文件夹
        String oldFolderPath = getProjectsRoot() + "/" + oldName;
        file = new File(oldFolderPath);
        if (!file.renameTo(new File(path))) {
            // openProjectName is unchanged at this point, so the database reopens at its old path.
            ProjectDatabase.getInstance().openDatabase(getProjectPath() + "/" + this.getFileDatabase());
            return false;
        }

        // Updated only after a successful rename, so getProjectPath now points at the new folder.
        this.openProjectName = newName;

        //重新打开数据库
        String directoryPath = getProjectPath();
        String fileName = directoryPath + "/" + this.getFileDatabase();
        ProjectDatabase.getInstance().openDatabase(fileName);

        //更新列表信息
        path = getProjectsRoot() + "/" + oldName + "/config.job";
        // Entries are matched case-insensitively on the old config.job path and given the new
        // name, path and current time as dateTime.
        for (int i = projectList.size()-1; i >= 0; i--) {
            if (projectList.get(i).filePath.equalsIgnoreCase(path)) {
                FileEntry recentFile = projectList.get(i);

                path = getProjectsRoot() + "/" + newName + "/config.job";
                recentFile.name = this.openProjectName;
                recentFile.filePath = path;
                recentFile.dateTime = TextUtil.formatDate("yyyy-MM-dd HH:mm:ss", Calendar.getInstance().getTime());

                saveProjectList();
            }
        }

        return true;
    }

    public void reloadConfig() {
        // Builds the path from the raw fields and saves the current settings to config.job;
        // nothing is read back.
        String fileName = this.projectsRoot + "/" + this.openProjectName + "/config.job";
        this.save(fileName);
    }

    public void saveProject(boolean encrypt) {
        // The flag is set before the config save so it is written to config.job, and then
        // coordparam.sys is rewritten.
        this.setCoordinateSystemParEncrypt(encrypt);

        this.reloadConfig();

        // 保存坐标系参数
        CoordSystemManager2.getInstance().saveParamFile(getProjectPath()+"/coordparam.sys");
    }
}
