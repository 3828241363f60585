/*
 * Lets the user browse device storage, pick a drawing file and open it in the embedded MxDraw
 * engine, then store the drawing's length unit in CadConfig. onCreate sets up the file-type
 * selector and storage roots and lists the starting folder; list taps either move into a folder or
 * fill the name field, and OK starts an asynchronous open. Engine callbacks (openComplete,
 * commandEvent, mcrxEntryPoint, onKeyReleased) only set flags and post numbered messages to the
 * handler, and the handler then does the UI work. Closing runs in stages: the overridden finish
 * issues the engine close command, commandEvent sets closeRequested and calls newFile, and
 * openComplete then routes through messages 52 and 63 to closeActivity, which really ends the
 * activity.
 */
package com.melvilor.cad.mxcad;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.MxDraw.MxDrawActivity;
import com.MxDraw.MxFunction;
import com.alpha.surpro.R;
import com.melvilor.base.AppHelper;
import com.melvilor.base.CustomInputActivity;
import com.melvilor.base.StorageUtils;
import com.melvilor.base.TextUtil;
import com.melvilor.base.UnitType;
import com.melvilor.base.custom.FileItem;
import com.melvilor.base.custom.FileItemAdapter;
import com.melvilor.base.widget.CustomActivityTitle;
import com.melvilor.base.widget.CustomTextViewLayoutSelect;
import com.melvilor.project.ProjectManager;
import com.melvilor.project.config.CadConfig;
import com.melvilor.software.setting.CustomDirectoryActivity;
import com.melvilor.software.setting.CustomDirectoryConfig;
import com.melvilor.software.setting.DirectoryEntry;
import com.melvilor.survey.MainCadStakeoutActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxEditBox;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.ResizeLayout;

public class MxCadImportActivity extends MxCADBaseActivity implements View.OnClickListener {
    /**
     * createInterfaceLayout builds nothing and returns false until onCreate sets this.
     */
    protected boolean layoutReady = false;
    /**
     * Set when the engine reports its close command; from then on openComplete takes the close
     * path instead of reporting an open result.
     */
    boolean closeRequested = false;
    /**
     * True only between openSelectedFile starting an asynchronous open and the openComplete that
     * reports it, so other completions post no result.
     */
    boolean opening = false;

    /**
     * Message codes: 1 shows the waiting indicator, 2 is open success, 3 is open failure, 48
     * creates an empty drawing, 52 forwards to 63, 58 asks to finish, and 63 ends the activity.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    setWaitingVisible(true);
                    break;
                case 2:
                    applyDrawingUnits();
                    setWaitingVisible(false);
                    // This calls the overridden finish, which only issues the close command; the
                    // activity actually ends later through message 63.
                    finish();
                    break;
                case 3:
                    showInputById(R.string.string_prompt_import_file_failed);
                    setWaitingVisible(false);
                    break;
                case 48:
                    // Posted 500 ms after engine initialisation, or from onCreate when the engine
                    // was initialised before.
                    MxFunction.newFile();
                    break;
                case 52:
                    if (handler != null) {
                        handler.sendEmptyMessage(63);
                    }
                    break;
                case 58:
                    finish();
                    break;
                case 63:
                    setWaitingVisible(false);
                    closeActivity();
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Selector labels whose text between the last '(' and the last ')' is the filter; the index in
     * this list is the selector id.
     */
    private ArrayList<String> fileTypes;
    private boolean sortByTime = false;

    /**
     * An empty root path means that storage is absent, and loadDirectory then adds no shortcut for
     * it.
     */
    private String rootPath = "/";
    private String sdRootPath = "";
    private String otgRootPath = "";
    private String usbRootPath = "";
    private String programPath = "";
    private String projectPath = "";

    private FileItemAdapter fileAdapter = null;

    /**
     * Folder currently listed; getSelectedFilePath, the sort dialog and the file-type listener all
     * rely on it.
     */
    String currentDir = "";

    /**
     * Builds the list as shortcut entries first (storage roots, writable custom folders, program
     * and project folders, then parent), followed by folders and then matching files, each group
     * sorted. A shortcut is left out when it points at the folder being shown.
     */
    private void loadDirectory(String strDirPath) {
        currentDir = strDirPath;
        setViewText(R.id.textView_FilePath, StorageUtils.toDisplayPath(strDirPath));

        CustomTextViewLayoutSelect layoutSelectFileType = (CustomTextViewLayoutSelect) findViewById(R.id.viewLayoutSelect_FileType);

        List<FileItem> fileList = new ArrayList<>();

        if (!rootPath.contentEquals("") && !strDirPath.equals(rootPath)) {
            fileList.add(new FileItem("goRoot", FileItem.TYPE_ROOT, rootPath));
        }
        if (!sdRootPath.contentEquals("") && !strDirPath.equals(sdRootPath)) {
            fileList.add(new FileItem("goSDRoot", FileItem.TYPE_SD_ROOT, sdRootPath));
        }
        if (!otgRootPath.contentEquals("") && !strDirPath.equals(otgRootPath)) {
            fileList.add(new FileItem("goOTGRoot", FileItem.TYPE_OTG_ROOT, otgRootPath));
        }
        if (!usbRootPath.contentEquals("") && !strDirPath.equals(usbRootPath)) {
            fileList.add(new FileItem("goUSBRoot", FileItem.TYPE_USB_ROOT, usbRootPath));
        }

        File fileDir = new File(strDirPath);

        // A missing path or a plain file still shows the shortcuts, so the user can navigate away.
        if (!fileDir.exists() || fileDir.isFile()) {
            fileAdapter.setItems(fileList);
            return;
        }

        // listFiles gives null when the folder cannot be read, which again leaves only the
        // shortcuts.
        File[] filesInDir = fileDir.listFiles();
        if (filesInDir == null) {
            fileAdapter.setItems(fileList);
            return;
        }

        // When the current folder is one of the custom directory entries, it is treated as a top
        // level, and no parent entry is added below.
        boolean isMountDir = false;
        for (int i = 0; i < CustomDirectoryConfig.getInstance().getEntryCount(); i++) {
            DirectoryEntry directoryEntry = CustomDirectoryConfig.getInstance().getEntry(i);
            if (strDirPath.equals(directoryEntry.path)) {
                isMountDir = true;
            } else {
                if (StorageUtils.isWritableDir(directoryEntry.path, false)) {
                    // The item type is the entry index plus 4, so the first custom entry gets type
                    // 4, the second 5, and so on.
                    fileList.add(new FileItem(TextUtil.format2("gotoKey%d", Integer.valueOf(directoryEntry.rootType)), i + 4, directoryEntry.path));
                }
            }
        }

        if (!programPath.contentEquals("") && !strDirPath.equals(programPath)) {
            fileList.add(new FileItem("goProgram", 100, programPath));
        }
        if (!projectPath.contentEquals("") && !strDirPath.equals(projectPath)) {
            fileList.add(new FileItem("goProject", 101, projectPath));
        }

        // The parent entry is left out at the primary root, the program folder, the project folder
        // and the custom folders, so "up" stops at these tops.
        if (!strDirPath.equals(rootPath) && !strDirPath.equals(programPath) && !strDirPath.equals(projectPath)
                && !isMountDir) {
            fileList.add(new FileItem("goParent", FileItem.TYPE_PARENT, fileDir.getParent()));
        }

        // 区分文件夹和文件,分别放置在前后
        ArrayList<FileItem> arrayDirList = new ArrayList<>();
        ArrayList<FileItem> arrayFileList = new ArrayList<>();

        for (int i = 0; i < filesInDir.length; i++) {
            File file = filesInDir[i];
            if (!file.canRead()) {
                continue;
            }

            // Folders whose names start with a dot are skipped here; dot-files go to the else
            // branch and are dropped later, when the list is merged.
            if (file.isDirectory() && file.getName().indexOf('.') != 0) {
                FileItem fileItem = new FileItem();
                fileItem.name = file.getName();
                fileItem.modified = file.lastModified();
                fileItem.path = file.getPath();
                arrayDirList.add(fileItem);
            } else {
                String currentFileType = fileTypes.get(layoutSelectFileType.getSelectedId());
                // For the label "Drawings(*.dwg,*.dxf)" this gives "*.dwg,*.dxf"; "*.*" accepts
                // every file.
                String currentFilter = currentFileType.substring(currentFileType.lastIndexOf('(') + 1,
                        currentFileType.lastIndexOf(')'));
                if (currentFilter.equals("*.*")) {
                    FileItem fileItem = new FileItem();
                    fileItem.name = file.getName();
                    fileItem.modified = file.lastModified();
                    fileItem.path = file.getPath();
                    arrayFileList.add(fileItem);
                } else {
                    String[] fileFilters = currentFilter.split(",");
                    if (fileFilters == null) continue;
                    for (int j = 0; j < fileFilters.length; j++) {
                        if (fileFilters[j].length() < 3) {
                            continue;
                        }

                        // Patterns shorter than 3 characters are skipped; dropping the first
                        // character turns "*.dwg" into ".dwg", which is then matched
                        // case-insensitively against the end of the name, so "PLAN.DWG" matches.
                        String filter = fileFilters[j].substring(1);
                        if (file.getName().toUpperCase().endsWith(filter.toUpperCase())) {
                            FileItem fileItem = new FileItem();
                            fileItem.name = file.getName();
                            fileItem.modified = file.lastModified();
                            fileItem.path = file.getPath();
                            arrayFileList.add(fileItem);
                        }
                    }
                }
            }
        }

        // 按时间降序排列
        if (sortByTime) {
            Collections.sort(arrayDirList, new TimeDescComparator());
            Collections.sort(arrayFileList, new TimeDescComparator());
        } else {
            // 分别按名字升序排列
            Collections.sort(arrayDirList, new NameComparator());
            Collections.sort(arrayFileList, new NameComparator());
        }

        // 文件夹在前
        for (FileItem dir : arrayDirList) {
            if (dir.name.indexOf('.') == 0) {
                continue;
            }

            fileList.add(dir);
        }

        // 文件在后
        for (FileItem file : arrayFileList) {
            // Dot-files reach here because only folders were checked for a leading dot earlier.
            if (file.name.indexOf('.') == 0) {
                continue;
            }

            fileList.add(file);
        }

        fileAdapter.setItems(fileList);
    }

    /**
     * Returns "" when the name field is empty, meaning nothing is chosen; otherwise, for example,
     * currentDir "/sdcard/a" and name "x.dwg" give "/sdcard/a/x.dwg".
     */
    private String getSelectedFilePath() {
        String strFileName = getViewText(R.id.editText_Name);

        if (strFileName.isEmpty()) {
            return "";
        }

        return currentDir + "/" + strFileName;
    }

    /**
     * Reads INSUNITS from the drawing that has just opened; the handler calls this on success,
     * before finishing.
     */
    private void applyDrawingUnits() {
        // INSUNITS codes mapped here: 4 mm, 5 cm, 6 m, 2 feet, 21 US survey feet. Any other value
        // leaves the configured length unit unchanged.
        long lUnit = MxFunction.getSysVarLong("INSUNITS");
        if (lUnit == 4) {
            CadConfig.getInstance().setLengthUnit(UnitType.UNIT_TYPE_MILLIMETER);
        } else if (lUnit == 5) {
            CadConfig.getInstance().setLengthUnit(UnitType.UNIT_TYPE_CENTIMETER);
        } else if (lUnit == 6) {
            CadConfig.getInstance().setLengthUnit(UnitType.UNIT_TYPE_METER);
        } else if (lUnit == 2) {
            CadConfig.getInstance().setLengthUnit(UnitType.UNIT_TYPE_FEET_IOS);
        } else if (lUnit == 21) {
            CadConfig.getInstance().setLengthUnit(UnitType.UNIT_TYPE_FEET_USA);
        }
    }

    /**
     * Without a list from the intent there is a single "all files" entry, and the selector is
     * disabled because there is nothing to choose. Changing the type reloads currentDir with the
     * new filter.
     */
    private void initFileTypeSelector() {
        if (fileTypes == null || fileTypes.size() <= 0) {
            fileTypes = new ArrayList<String>();
            fileTypes.add(TextUtil.format2("%s(*.*)", getString(R.string.label_format_all_file)));
        }

        CustomTextViewLayoutSelect layoutSelectFileType = (CustomTextViewLayoutSelect) findViewById(
                R.id.viewLayoutSelect_FileType);
        for (int i = 0; i < fileTypes.size(); i++) {
            layoutSelectFileType.addLabelWithId(fileTypes.get(i), i);
        }

        if (fileTypes.size() == 1) {
            setViewEnabled(R.id.viewLayoutSelect_FileType, false);
        }

        layoutSelectFileType.setOnItemSelectListener(new CustomTextViewLayoutSelect.OnItemSelectListener() {
            @Override
            public void onItemSelected(View view, String label, int id) {
                loadDirectory(currentDir);
            }
        });

        // 默认选择第一条记录
        layoutSelectFileType.selectById(0);
    }

    /**
     * Must run before any loadDirectory call, because loadDirectory writes into fileAdapter.
     */
    private void initFileList() {
        ListView listViewFilePath = (ListView) this.findViewById(R.id.listView_FilePath);

        setViewClickListener(R.id.button_OK, this);
        setViewClickListener(R.id.button_Sort, this);

        fileAdapter = new FileItemAdapter(this);
        listViewFilePath.setAdapter(fileAdapter);
        listViewFilePath.setOnItemClickListener(itemClickListener);
    }

    /**
     * Nothing happens when no file is named; a missing file shows the failure prompt. Otherwise
     * the waiting indicator is shown and the open starts; its result comes back through
     * openComplete.
     */
    private void openSelectedFile() {
        String fileName = getSelectedFilePath();

        if (fileName.isEmpty()) {
            return;
        }

        if (!new File(fileName).exists()) {
            showInputById(R.string.string_prompt_import_file_failed);
            return;
        }

        handler.sendEmptyMessage(1);

        // Set before the asynchronous open starts, so that its completion is recognised as this
        // open.
        opening = true;
        MxFunction.asyncOpenFile(fileName);
    }

    /**
     * Calls the base finish directly, because the overridden finish only sends the close command.
     */
    private void closeActivity() {
        super.finish();
    }

    /**
     * Shortcut items carry folder paths, so they navigate the same way as folders. Choosing a file
     * only fills the name field and highlights the row; opening waits for OK.
     */
    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            FileItem fileItem = (FileItem) fileAdapter.getItem(position);
            File fileSelect = new File(fileItem.path);
            if (fileSelect.isDirectory()) {
                loadDirectory(fileItem.path);
                setViewText(R.id.editText_Name, "");
            } else {
                setViewText(R.id.editText_Name, fileItem.name);
                fileAdapter.setSelectedIndex(position);
            }
        }
    };

    /**
     * Marks the close as requested before newFile, so that the following openComplete takes the
     * close path.
     */
    @Override
    public void commandEvent(int cmd) {
        switch (CadCommandType.fromCode(cmd)) {
            case COMMAND_TYPE_CAD_CLOSE:
                closeRequested = true;
                MxFunction.newFile();
                break;

            default:
                break;
        }
    }

    /**
     * Links the engine's resize layout, GL surface and edit box from this screen's layout to the
     * engine.
     */
    @Override
    public boolean createInterfaceLayout() {
        if (!layoutReady) {
            return false;
        }

        setContentView(R.layout.activity_mxcad_file_select);

        // 创建布局
        ResizeLayout rl = (ResizeLayout) findViewById(R.id.mxdrawResizeLayout);
        Cocos2dxGLSurfaceView pGlSurfaceView = (Cocos2dxGLSurfaceView) findViewById(R.id.mxdrawSurfaceView);
        Cocos2dxEditBox pRenameEdit = (Cocos2dxEditBox) findViewById(R.id.mxdrawEditText);
        initInterfaceLayout(rl, pRenameEdit, pGlSurfaceView);
        return true;
    }

    /**
     * Ignored while an asynchronous open is running; otherwise it starts the staged close instead
     * of ending at once.
     */
    @Override
    public void finish() {
        if (MxFunction.isAsyncRunning()) {
            return;
        }

        returnStart();
    }

    //底图比例发生改变时
    @Override
    public void displayScaleChange() {
    }

    //命令执行结束以后
    @Override
    public void commandEnded(String paramString) {
    }

    //回调映射函数
    @Override
    public void mcrxEntryPoint(int nMessage) {
        super.mcrxEntryPoint(nMessage);
        // Runs the one-time engine setup when the engine reports its initialisation, then marks
        // CadSettings.initialized and schedules an empty drawing.
        if (nMessage == MxDrawActivity.kInitAppMsg) {
            MainCadStakeoutActivity.initCadLibrary();

            MxFunction.setAnimationInterval(0.05f);

            // 控制是刷新模式,false:进行重绘刷新,true:进行节能刷新
            MxFunction.enableIdleStopRefresh(true);

            // 设置是否自动创建批注图层
            MxFunction.setAutoCreateCommentLayer(false);

            // 设置是否显示上方工具条
            MxFunction.setShowUpToolBar(false);

            // 设置是否显示下方命令输入条
            MxFunction.setShowDownToolBar(false);

            // 设置是否显示返回按钮
            MxFunction.setShowReturnButton(false);

            // 设置是否可以进行实体选择
            MxFunction.enableSelect(true);

            // 设置是否可以进行控制点编辑(主要指的是夹点编辑)
            MxFunction.enableGridEdit(false);

            // 是否开启内置tip
            MxFunction.setShowTip(false);

            // 是否可以编辑块
            MxFunction.enableBlockInstance(true);

            // 设置绘制文字最大个数，当文字大于该值时不进行绘制
            MxFunction.setMaxDrawTextNum(600000);

            // 设置是否在进行按钮操作的时候同时弹出辅助工具条
            MxFunction.enablePopToolbar(false);

            // 禁用命令输入器
            MxFunction.disabledCommandToolbar(true);

            // 设置读取dwg文件类型
            MxFunction.setReadFileContent(68432);

            // 隐藏标题
            MxFunction.setShowTitle(false);

            // 设置目标捕捉是否启用Z值
            MxFunction.setOsnapZValue(true);

            // 设置保存文件时是否支持Z值
            MxFunction.setSaveZValue(true);

            // 设置保存文件时是dwg文件版本
            MxFunction.setSaveDwgVersion(27);

            MxFunction.is64Bit();

            // 打开TTF字体文件功能
            if (!AppHelper.isChineseLanguage()) {
                //是否启用外部的字体文件
                MxFunction.enableTTF(true);

                // 使用UTF8格式字符串,当启用TTF后，字符串要求使用UTF8
                MxFunction.useUtf8StringFormat(true);

                // 使用TTF字体替换SHX字体
                MxFunction.useTTFReplaceShx(true);
            }

            MxFunction.setAutoRegen(true);

            MxFunction.setHighPrecisionSelect(false);

            // true为触屏释放时选择实体，false为按下时选择实体
            MxFunction.setTouchReleaseSelect(true);

            // onCreate checks this flag to reapply the language-dependent font flags and to post
            // message 48 itself.
            CadSettings.initialized = true;

            if (handler != null) {
                handler.sendEmptyMessageDelayed(48, 500);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            // The request code is the title view id used when the custom directory screen was
            // opened; on return, the folder is reloaded to pick up changed entries.
            case R.id.customActivityTitle:
                loadDirectory(currentDir);
                break;

            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_OK:
                openSelectedFile();
                break;

            case R.id.button_Sort:

                ArrayList<String> listSortType = new ArrayList<>();
                listSortType.add(AppHelper.getStringById(R.string.label_sort_name_pos));
                listSortType.add(AppHelper.getStringById(R.string.label_sort_time_neg));

                CustomInputActivity.InputIntentBuilder input =
                        new CustomInputActivity.InputIntentBuilder(this);
                input.mode(2);
                input.valueList(listSortType);
                input.title(getString(R.string.string_sort_type));
                input.listener(new CustomInputActivity.ResultListener() {
                    @Override
                    public void onResult(String value, int id) {
                        // Choice 1 sorts by time, newest first; any other choice sorts by name in
                        // ascending order.
                        sortByTime = (id == 1);
                        loadDirectory(currentDir);
                    }
                });
                input.show();
                break;

            default:
                break;
        }

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

    }

    //程序初始化
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, because createInterfaceLayout returns false while this is
        // false.
        layoutReady = true;

        setEnableVirtualButton(true);

        super.onCreate(savedInstanceState);

        if (CadSettings.initialized) {
            MxFunction.enableTTF(!AppHelper.isChineseLanguage());
            MxFunction.useUtf8StringFormat(!AppHelper.isChineseLanguage());
            MxFunction.useTTFReplaceShx(!AppHelper.isChineseLanguage());
        }

        // The adapter must exist before initFileTypeSelector and loadDirectory run below.
        initFileList();

        CustomActivityTitle customActivityTitle = (CustomActivityTitle) findViewById(R.id.customActivityTitle);
        customActivityTitle.setOnRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MxCadImportActivity.this, CustomDirectoryActivity.class);
                startActivityForResult(intent, R.id.customActivityTitle);
            }
        });

        // May be null when the caller passes no list; initFileTypeSelector then uses the "all
        // files" entry.
        fileTypes = getIntent().getStringArrayListExtra("FileFormatList");
        getIntent().getIntegerArrayListExtra("FileFormatIndexList");

        setViewEnabled(R.id.editText_Name, false);

        initFileTypeSelector();

        // 取得存储器的根路径
        rootPath = StorageUtils.getPrimaryStorageRoot();
        usbRootPath = StorageUtils.getUsbRoot();
        sdRootPath = StorageUtils.getSdCardRoot();
        otgRootPath = StorageUtils.getOtgRoot();
        // Clears duplicate roots so each storage gets one shortcut: SD is dropped when it equals
        // USB, and OTG is dropped when it equals USB or SD.
        if (sdRootPath.equals(usbRootPath)) {
            sdRootPath = "";
        }
        if (usbRootPath.equals(otgRootPath) || sdRootPath.equals(otgRootPath)) {
            otgRootPath = "";
        }

        // 取得软件本身路径
        programPath = ProjectManager.getInstance().getBasePath();

        // 取得当前工程路径
        if (ProjectManager.getInstance().isProjectOpened()) {
            projectPath = ProjectManager.getInstance().getProjectPath();
        }

        // 加载文件列表
        String strRootPath = getIntent().getStringExtra("RootPath");
        if (strRootPath == null || strRootPath.isEmpty()) {
            strRootPath = ProjectManager.getInstance().getBasePath();
        }

        loadDirectory(strRootPath);

        // When the engine was set up by an earlier launch, this instance schedules the empty
        // drawing itself.
        if (handler != null && CadSettings.initialized) {
            handler.sendEmptyMessageDelayed(48, 500);
        }
    }

    @Override
    public void onKeyReleased(int keyCode) {
        switch (keyCode) {
            // Key code 6 posts message 58, which calls the overridden finish.
            case 6:
                if (handler != null) {
                    handler.sendEmptyMessage(58);
                }
                break;

            default:
                break;
        }

    }

    /**
     * A requested close wins over an open in progress. A completion that arrives when neither flag
     * is set posts nothing.
     */
    @Override
    public void openComplete(boolean bOpenFileSuccess) {
        if (closeRequested) {
            if (handler != null) {
                handler.sendEmptyMessage(52);
            }
        } else if (opening) {
            opening = false;
            if (handler != null) {
                handler.sendEmptyMessage(bOpenFileSuccess ? 2 : 3);
            }
        }
    }

    @Override
    public void regenComplete() {

    }

    /**
     * Issues the engine close command and always reports true; the activity ends later through
     * commandEvent and openComplete.
     */
    @Override
    public boolean returnStart() {
        MxFunction.doCommand(CadCommandType.COMMAND_TYPE_CAD_CLOSE.getCode());

        return true;
    }

    private class NameComparator implements Comparator<FileItem> {
        @Override
        public int compare(FileItem lhs, FileItem rhs) {
            return lhs.name.compareToIgnoreCase(rhs.name);
        }
    }

    /**
     * Newest first: modified 200 against 100 returns -1, so the item from 200 comes first; equal
     * times return 0.
     */
    private class TimeDescComparator implements Comparator<FileItem> {
        @Override
        public int compare(FileItem o1, FileItem o2) {
            if (o1.modified < o2.modified) {
                return 1;
            }

            if (o1.modified == o2.modified) {
                return 0;
            }

            return -1;
        }
    }
}
