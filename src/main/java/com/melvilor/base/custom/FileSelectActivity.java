/*
 * Lets the user pick a file to import, choose a folder and name for an export, or pick a file to
 * share or delete. It browses one directory at a time, listing shortcut rows to storage roots,
 * configured directories and the program and project folders. Files are filtered by the extension
 * list inside the last parentheses of the selected format label, such as "(*.txt,*.csv)". A search
 * mode scans the storage roots on a background thread, posts each match to a Handler and swaps the
 * list adapter. The chosen path goes back as result extras and, once, to a static one-shot
 * callback, and the last folder is kept in SharedPreferences.
 */
package com.melvilor.base.custom;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alpha.surpro.R;
import com.melvilor.base.AppHelper;
import com.melvilor.base.CommonBaseActivity;
import com.melvilor.base.CustomInputActivity;
import com.melvilor.base.ImportPreviewActivity;
import com.melvilor.base.StorageUtils;
import com.melvilor.base.TextUtil;
import com.melvilor.base.widget.CustomActivityTitle;
import com.melvilor.base.widget.CustomInputView;
import com.melvilor.base.widget.CustomLabelTextView;
import com.melvilor.base.widget.CustomTextViewLayoutSelect;
import com.melvilor.base.widget.MessageDialog;
import com.melvilor.cloud.FunctionType;
import com.melvilor.cloud.ShareDataUploadActivity;
import com.melvilor.project.ProjectManager;
import com.melvilor.project.format.DataFormatManager;
import com.melvilor.project.format.FormatCategory;
import com.melvilor.setting.coordsystem.GeoidFilePreviewActivity;
import com.melvilor.setting.coordsystem.GridFilePreviewActivity;
import com.melvilor.software.settings.SystemConfig;
import com.melvilor.software.setting.CustomDirectoryActivity;
import com.melvilor.software.setting.CustomDirectoryConfig;
import com.melvilor.software.setting.DirectoryEntry;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class FileSelectActivity extends CommonBaseActivity implements View.OnClickListener {

  /**
   * Receives the full path chosen either by the OK button or by a search result row; it is invoked
   * after setResult and before finish().
   */
  public interface PathCallback {
    void onPathSelected(String path);
  }

  /**
   * This is a one-shot callback handed to the next picker that is created. That picker takes it
   * over and clears it before calling it, so it fires at most once even if the callback opens
   * another picker.
   */
  private static PathCallback pendingCallback;

  /**
   * Callback owned by this instance, taken over from pendingCallback in onCreate; it is nulled
   * just before being invoked so a second selection cannot call it again.
   */
  private PathCallback pathCallback;

  /**
   * Must be called before the picker is started, since onCreate reads and clears pendingCallback;
   * a second call before that replaces the first callback.
   */
  public static void setPathCallback(PathCallback callback) {
    pendingCallback = callback;
  }

  /**
   * Overwritten with the primary storage root in initFromIntent.
   */
  private String rootPath = "/";

  /**
   * Each shortcut target below is listed by refreshList only when non-empty, so an empty string
   * hides that shortcut row.
   */
  private String sdRootPath = "";
  private String otgRootPath = "";
  private String usbRootPath = "";
  private String programPath = "";
  private String projectPath = "";

  /**
   * Non-null while search results are shown; finish(), scanFiles and the message handler use it as
   * the search-mode flag.
   */
  private FileAdapter searchAdapter = null;
  private FileItemAdapter fileAdapter = null;
  /**
   * Folder currently listed; getSelectedFilePath appends the chosen or typed name to it, and it is
   * what returnSelection stores as the last used folder.
   */
  private String currentPath = "";

  /**
   * True in export mode, where the name is typed and file rows can't be picked; false in import
   * and share mode, where clicking a file fills the name field.
   */
  private boolean nameEditable = false;
  private boolean shareMode = false;
  /**
   * -1 means no order chosen, 0 by name and 1 by modified time; refreshList sorts by name for
   * anything but 1, while FileAdapter.sort leaves the found order for -1.
   */
  private int sortType = -1;
  /**
   * Format labels from the intent, indexed by the selector's label ids; formatIndexes maps a
   * selector index to the format index reported back, when it is in range.
   */
  private ArrayList<String> fileFormats;
  private ArrayList<Integer> formatIndexes;

  /**
   * Directory rows, including shortcut rows, open that folder; in import or share mode a file row
   * fills the name field and is highlighted, while in export mode file rows are ignored so the
   * typed name is kept.
   */
  AdapterView.OnItemClickListener listItemClickListener =
      new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
          FileItem item = (FileItem) fileAdapter.getItem(position);
          File file = new File(item.path);
          if (nameEditable) {
            file.isDirectory();
          }

          if (file.isDirectory()) {
            refreshList(item.path);
            // Clearing the name on navigation keeps OK from joining a name picked in the old
            // folder onto the new currentPath.
            if (!nameEditable) {
              setTextById(R.id.editText_Name, "");
            }
          } else {
            if (nameEditable) {
              return;
            }

            // 数据分享时，非工程文件可删除
            if (shareMode && !item.path.contains(ProjectManager.getInstance().getProjectsPath())) {
              setVisibilityById(R.id.button_Delete, View.VISIBLE);
            }

            setTextById(R.id.editText_Name, item.name);

            // Highlights the clicked row by adapter position.
            fileAdapter.setSelectedIndex(position);
          }
        }
      };

  /**
   * Newest first: for modified values 100 and 200, compare(item100, item200) returns 1, so the
   * item with 200 is placed before the one with 100.
   */
  private class ModifiedTimeComparator implements Comparator<FileItem> {

    @Override
    public int compare(FileItem a, FileItem b) {
      return a.modified < b.modified ? 1 : ((a.modified == b.modified) ? 0 : -1);
    }
  }

  /**
   * Ascending by name, ignoring case, so "b.txt" sorts after "A.txt".
   */
  private class NameComparator implements Comparator<FileItem> {

    @Override
    public int compare(FileItem a, FileItem b) {
      return a.name.compareToIgnoreCase(b.name);
    }
  }

  /**
   * Rebuilds the whole list in a fixed order: storage root shortcuts, configured directory
   * shortcuts, program and project shortcuts, the parent entry, then subfolders, then matching
   * files. A shortcut is left out when it points at the folder being shown, and the adapter's
   * items are replaced wholesale.
   */
  private void refreshList(String filePath) {
    currentPath = filePath;
    setTextById(R.id.textView_FilePath, StorageUtils.toDisplayPath(currentPath));

    // 数据分享时，文件目录变化了则不可进行删除操作
    if (shareMode) {
      setVisibilityById(R.id.button_Delete, View.GONE);
    }

    CustomTextViewLayoutSelect viewLayoutSelect = findViewById(R.id.viewLayoutSelect_FileType);

    List<FileItem> listFile = new ArrayList<>();

    // contentEquals("") tests for an empty path, which hides this shortcut.
    if (!rootPath.contentEquals("") && !filePath.equals(rootPath)) {
      listFile.add(new FileItem("goRoot", FileItem.TYPE_ROOT, rootPath));
    }

    if (!sdRootPath.contentEquals("") && !filePath.equals(sdRootPath)) {
      FileItem item = new FileItem("goSDRoot", FileItem.TYPE_SD_ROOT, sdRootPath);
      listFile.add(item);
    }

    if (!otgRootPath.contentEquals("") && !filePath.equals(otgRootPath)) {
      FileItem item = new FileItem("goOTGRoot", FileItem.TYPE_OTG_ROOT, otgRootPath);
      listFile.add(item);
    }

    if (!usbRootPath.contentEquals("") && !filePath.equals(usbRootPath)) {
      FileItem item = new FileItem("goUSBRoot", FileItem.TYPE_USB_ROOT, usbRootPath);
      listFile.add(item);
    }

    File dir = new File(filePath);
    // A missing path or a plain file yields only the storage root shortcut rows.
    if (dir.exists() && !dir.isFile()) {
      File[] files = dir.listFiles();
      // listFiles returns null when the folder cannot be listed, which also leaves only the
      // storage root shortcuts.
      if (files != null) {
        boolean isConfigPath = false;
        // Each configured directory other than the one shown becomes a shortcut with type 4 plus
        // its index, and only if it is writable. When the shown folder is itself a configured one,
        // isConfigPath drops the parent entry below.
        for (int i = 0; i < CustomDirectoryConfig.getInstance().getEntryCount(); i++) {
          DirectoryEntry entry = CustomDirectoryConfig.getInstance().getEntry(i);
          if (filePath.equals(entry.path)) {
            isConfigPath = true;
          } else if (StorageUtils.isWritableDir(entry.path, false)) {
            FileItem item = new FileItem(TextUtil.format2("gotoKey%d", entry.rootType), 4 + i, entry.path);
            listFile.add(item);
          }
        }

        if (!programPath.contentEquals("") && !filePath.equals(programPath)) {
          FileItem item = new FileItem("goProgram", 100, programPath);
          listFile.add(item);
        }

        if (!projectPath.contentEquals("") && !filePath.equals(projectPath)) {
          FileItem item = new FileItem("goProject", 101, projectPath);
          listFile.add(item);
        }

        // No parent entry is offered at the storage root, the program folder, the project folder
        // or a configured folder.
        if (!filePath.equals(rootPath)
            && !filePath.equals(programPath)
            && !filePath.equals(projectPath)
            && !isConfigPath) {
          FileItem item = new FileItem("goParent", FileItem.TYPE_PARENT, dir.getParent());
          listFile.add(item);
        }

        java.util.ArrayList<FileItem> fileFolders = new ArrayList<>();
        java.util.ArrayList<FileItem> fileTypes = new ArrayList<>();

        for (int i = 0; i < files.length; ++i) {
          File readFile = files[i];
          if (!readFile.canRead()) {
            continue;
          }

          // Folders whose name starts with '.' fall into the file branch, but both loops further
          // down skip any name starting with '.', so hidden entries are never listed.
          if (readFile.isDirectory() && readFile.getName().indexOf('.') != 0) {
            FileItem item = new FileItem();
            item.name = readFile.getName();
            item.modified = readFile.lastModified();
            item.path = readFile.getPath();
            fileFolders.add(item);
          } else {
            // The label's extension list is the text between its last '(' and last ')': for
            // "Text(*.txt,*.csv)" that gives "*.txt,*.csv".
            String format = fileFormats.get(viewLayoutSelect.getSelectedId());
            String fileExt = format.substring(format.lastIndexOf('(') + 1, format.lastIndexOf(')'));

            if (fileExt.equals("*.*")) {
              FileItem item = new FileItem();
              item.name = readFile.getName();
              item.modified = readFile.lastModified();
              item.path = readFile.getPath();
              fileTypes.add(item);
            } else {
              // Each pattern loses its leading character and is matched case-insensitively against
              // the file name's end: "*.txt" becomes ".txt", which matches "A.TXT". Patterns
              // shorter than 3 characters are skipped.
              String[] fileExtentions = fileExt.split(",");
              if (fileExtentions != null) {
                for (int i2 = 0; i2 < fileExtentions.length; i2++) {
                  if (fileExtentions[i2].length() < 3) {
                    continue;
                  }

                  String matchExt = fileExtentions[i2].substring(1);

                  if (readFile.getName().toUpperCase().endsWith(matchExt.toUpperCase())) {
                    FileItem item = new FileItem();
                    item.name = readFile.getName();
                    item.modified = readFile.lastModified();
                    item.path = readFile.getPath();
                    fileTypes.add(item);
                    // Stops at the first matching pattern so a file that matches several patterns
                    // is added only once.
                    break;
                  }
                }
              }
            }
          }
        }

        // Folders and files are sorted separately, so folders stay above files in either order.
        if (sortType == 1) // 修改时间
        {
          Collections.sort(fileFolders, new ModifiedTimeComparator());
          Collections.sort(fileTypes, new ModifiedTimeComparator());
        } else {
          Collections.sort(fileFolders, new NameComparator());
          Collections.sort(fileTypes, new NameComparator());
        }

        for (FileItem fileItem : fileFolders) {
          if (fileItem.name.indexOf('.') == 0) {
            continue;
          }

          listFile.add(fileItem);
        }

        for (FileItem fileItem : fileTypes) {
          if (fileItem.name.indexOf('.') == 0) {
            continue;
          }

          listFile.add(fileItem);
        }
      }
    }

    fileAdapter.setItems(listFile);
  }

  /**
   * In export mode the name is the prefix chosen in the selector, then the typed name, then the
   * first pattern of the selected format without its leading '*'. With no prefix, "pts" typed and
   * format "(*.csv,*.txt)", this gives currentPath + "/pts.csv". In import mode an empty name
   * field returns "", which callers treat as nothing selected.
   */
  private String getSelectedFilePath() {
    String name = "";
    if (nameEditable) {
      CustomTextViewLayoutSelect viewLayoutSelect = findViewById(R.id.layoutSelectCustom_Prefix);
      int id = viewLayoutSelect.getSelectedId();
      // Prefix ids match the labels added in initViews: 0 none, 1 project name, 2 operator, 3
      // date, 4 date and time.
      if (id == 1) {
        name = ProjectManager.getInstance().getOpenProjectName();
      } else if (id == 2) {
        name = ProjectManager.getInstance().getOperator();
      }
      if (id == 3) {
        // The date is read at the moment of the call, so each call can produce a different name.
        final Date currentTime = Calendar.getInstance().getTime();
        name = TextUtil.formatDate("yyyyMMdd", currentTime);
      }
      if (id == 4) {
        final Date currentTime = Calendar.getInstance().getTime();
        name = TextUtil.formatDate("yyyyMMddHHmmss", currentTime);
      }

      name += getTextById(R.id.editText_FileName);

      final CustomTextViewLayoutSelect viewLayoutSelect_Type =
          (CustomTextViewLayoutSelect) findViewById(R.id.viewLayoutSelect_FileType);
      final String format = fileFormats.get(viewLayoutSelect_Type.getSelectedId());
      String fileExt = format.substring(format.lastIndexOf('(') + 1, format.lastIndexOf(')'));
      String[] fileExtentions = fileExt.split(",");
      if (fileExtentions != null
          && fileExtentions.length > 0
          && fileExtentions[0].length() > 2) {
        fileExt = fileExtentions[0].substring(1);
        name += fileExt;
      }
    } else {
      name = getTextById(R.id.editText_Name);
      if (name.isEmpty()) {
        return "";
      }
    }

    return currentPath + "/" + name;
  }

  /**
   * Falls back to a single all-files entry when the intent gives no formats and disables the
   * selector when there is only one choice. Label ids equal list indices, so getSelectedId indexes
   * fileFormats directly.
   */
  private void initFileTypes() {
    if (fileFormats == null || fileFormats.size() <= 0) {
      fileFormats = new ArrayList<>();
      fileFormats.add(TextUtil.format2("%s(*.*)", getString(R.string.label_format_all_file)));
    }

    CustomTextViewLayoutSelect viewLayoutSelect = findViewById(R.id.viewLayoutSelect_FileType);
    for (int i = 0; i < fileFormats.size(); ++i) {
      viewLayoutSelect.addLabelWithId(fileFormats.get(i), i);
    }

    if (fileFormats.size() == 1) {
      setViewEnabled(R.id.viewLayoutSelect_FileType, false);
    }

    viewLayoutSelect.setOnItemSelectListener(
        new CustomTextViewLayoutSelect.OnItemSelectListener() {

          @Override
          public void onItemSelected(View v, String content, int index) {
            // Changing the format relists the current folder with the new filter.
            refreshList(currentPath);

            // In import mode Search is shown only for a specific extension filter, not for "*.*".
            if (!nameEditable) {
              final String format =
                  fileFormats.get(viewLayoutSelect.getSelectedId());
              String fileExt = format.substring(format.lastIndexOf('(') + 1, format.lastIndexOf(')'));
              if (fileExt.equals("*.*")) {
                setVisibilityById(R.id.button_Search, View.GONE);
              } else {
                setVisibilityById(R.id.button_Search, View.VISIBLE);
              }
            }
          }
        });

    viewLayoutSelect.selectById(0);
  }

  /**
   * Reads the intent extras, sets titles and buttons, wires the preview button, resolves the
   * storage roots and lists the starting folder. It needs the views and fileAdapter created by
   * initViews, and it runs again on every configuration change.
   */
  private void initFromIntent() {
    CustomActivityTitle title_view = (CustomActivityTitle) findViewById(R.id.customActivityTitle);
    title_view.setOnRightClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            Intent intent_jump = new Intent(FileSelectActivity.this, CustomDirectoryActivity.class);
            startActivityForResult(intent_jump, R.id.customActivityTitle);
          }
        });

    nameEditable = getIntent().getBooleanExtra("InputNameEnable", false);
    fileFormats = getIntent().getStringArrayListExtra("FileFormatList");
    formatIndexes = getIntent().getIntegerArrayListExtra("FileFormatIndexList");
    shareMode = getIntent().getBooleanExtra("is_share_mode", false);
    if (shareMode) {
      setTitleText(getString(R.string.string_tools_file_share));
      setTextById(R.id.button_OK, getString(R.string.button_share));
    } else {
      setTitleText(nameEditable ? getString(R.string.string_file_export) : getString(R.string.title_import_file));
    }
    setVisibilityById(R.id.linearLayout_ExportParam, nameEditable ? View.VISIBLE : View.GONE);
    setVisibilityById(R.id.linearLayout_ImportParam, nameEditable ? View.GONE : View.VISIBLE);

    if (nameEditable) {
      final String strFileName = getIntent().getStringExtra("DefaultFileName");
      if (strFileName != null && !strFileName.isEmpty()) {
        // The prefix default of 1 (project name) is applied only together with a non-empty default
        // file name.
        int prefix = getIntent().getIntExtra("DefaultPrefix", 1);
        CustomTextViewLayoutSelect viewLayoutSelect = findViewById(R.id.layoutSelectCustom_Prefix);
        viewLayoutSelect.selectById(prefix);
        setTextById(R.id.editText_FileName, strFileName);
      }

      setTitleText(getString(R.string.string_file_export));
      setTextById(R.id.button_OK, getString(R.string.button_export));
    } else {
      final DataFormatManager dataFormat =
          DataFormatManager.createByType(
              FormatCategory.fromCode(
                  getIntent().getIntExtra("DataFormatType", FormatCategory.FORMAT_TYPE_NULL.getCode())));
      // Preview is offered only when the data format has an index list for FormatKeyId. Each
      // preview is started with request code R.id.button_PreView, and a result code of 100
      // completes the selection in onActivityResult.
      if (dataFormat.hasIndexList(getIntent().getIntExtra("FormatKeyId", -1))) {
        setVisibilityById(R.id.button_PreView, View.VISIBLE);
        setClickListenerById(
            R.id.button_PreView,
            new View.OnClickListener() {

              @Override
              public void onClick(View v) {
                final String importFileName = FileSelectActivity.this.getSelectedFilePath();
                if (importFileName.isEmpty()) {
                  return;
                }

                // 2.判断文件是否存在
                File file = new File(importFileName);
                if (!file.exists()) {
                  showPromptById(R.string.string_prompt_import_file_failed);
                  return;
                }

                if (dataFormat.getFormatType() == FormatCategory.FORMAT_TYPE_GEOID_FILE_IMPORT) {
                  final Intent intent_jump =
                      new Intent(FileSelectActivity.this, GeoidFilePreviewActivity.class);
                  intent_jump.putExtra("FilePathName", importFileName);
                  startActivityForResult(intent_jump, R.id.button_PreView);
                  return;
                }

                if (dataFormat.getFormatType() == FormatCategory.FORMAT_TYPE_GRID_FILE_IMPORT) {
                  final Intent intent_jump =
                      new Intent(FileSelectActivity.this, GridFilePreviewActivity.class);
                  intent_jump.putExtra("FilePathName", importFileName);
                  startActivityForResult(intent_jump, R.id.button_PreView);
                  return;
                }

                final Intent intent_jump = new Intent(FileSelectActivity.this, ImportPreviewActivity.class);
                intent_jump.putExtra(
                    "DataFormatType",
                    FileSelectActivity.this.getIntent().getIntExtra("DataFormatType", -1));
                intent_jump.putExtra(
                    "DataFormatString",
                    FileSelectActivity.this.getIntent().getStringExtra("DataFormatString"));
                intent_jump.putExtra("FilePathName", importFileName);
                startActivityForResult(intent_jump, R.id.button_PreView);
              }
            });
      }
    }

    initFileTypes();

    rootPath = StorageUtils.getPrimaryStorageRoot();

    usbRootPath = StorageUtils.getUsbRoot();
    sdRootPath = StorageUtils.getSdCardRoot();
    otgRootPath = StorageUtils.getOtgRoot();

    // Removes duplicate roots so the same storage does not get two shortcut rows.
    if (sdRootPath.equals(usbRootPath)) {
      sdRootPath = "";
    }
    if (usbRootPath.equals(otgRootPath) || sdRootPath.equals(otgRootPath)) {
      otgRootPath = "";
    }

    programPath = ProjectManager.getInstance().getBasePath();
    if (ProjectManager.getInstance().isProjectOpened()) {
      projectPath = ProjectManager.getInstance().getProjectPath();
    }

    // the intent's root path is a key for the last path stored in the preferences
    String rootKey = getIntent().getStringExtra("RootPath");
    // A folder stored under the key is the starting folder. When nothing is stored, the key string
    // itself is listed as the path, and with no key at all the program base path is used. Export
    // and import keep separate preference files.
    if (rootKey != null && !rootKey.isEmpty()) {
      SharedPreferences setting =
          getSharedPreferences(nameEditable ? "ExportPathConfig" : "FilePathConfig", 0);
      String filePath = setting.getString(rootKey, "");
      if (filePath != null && !filePath.isEmpty()) {
        rootKey = filePath;
      }
    } else {
      rootKey = ProjectManager.getInstance().getBasePath();
    }

    refreshList(rootKey);
  }

  /**
   * Handles taps on search result rows, which getView tags with their position. The path is the
   * result's parent folder plus its name. It returns the same extras and result code as
   * returnSelection, but without the existence check and without saving the last folder.
   */
  protected View.OnClickListener itemViewClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      if (searchAdapter == null) {
        return;
      }

      int selectedIndex = ((CustomTextViewLayoutSelect) findViewById(R.id.viewLayoutSelect_FileType)).getSelectedId();
      // Maps the selector index through formatIndexes only when the list exists and the index is
      // within it; otherwise the raw selector index is returned.
      if (formatIndexes != null && selectedIndex >= 0 && selectedIndex < formatIndexes.size()) {
        selectedIndex = formatIndexes.get(selectedIndex);
      }

      int searchId = (int) v.getTag();
      FileItem item = (FileItem) searchAdapter.getItem(searchId);
      if (item == null) {
        return;
      }
      String filePath = item.path + "/" + item.name;

      Intent intent = new Intent();
      intent.putExtra("RootPath", filePath);
      intent.putExtra("FormatKeyId", getIntent().getIntExtra("FormatKeyId", -1));
      intent.putExtra("selectedFormatIndex", selectedIndex);
      setResult(998, intent);
      
      if (pathCallback != null) {
        PathCallback cb = pathCallback;
        pathCallback = null;
        cb.onPathSelected(filePath);
      }

      // The search adapter, the input view and the waiting view are cleared first so that the
      // finish() override below falls through to closing the activity instead of just leaving
      // search mode.
      searchAdapter = null;

      setVisibilityById(R.id.inputViewCustom, View.GONE);
      setWaitingVisible(false);

      finish();
    }
  };

  /**
   * Back and every internal finish() call go through these layers in order: hide a visible input
   * view; while the waiting view is up, set searchAborted so the scan thread stops; leave search
   * mode by restoring the browse adapter and click listener; only then close the activity.
   */
  @Override
  public void finish() {
    View inputViewCustom = findViewById(R.id.inputViewCustom);
    if (inputViewCustom != null) {
      if (inputViewCustom.getVisibility() == View.VISIBLE) {
        inputViewCustom.setVisibility(View.GONE);
        return;
      }
    }

    View waittingLayout = findViewById(R.id.waittingLayout);
    if (waittingLayout != null) {
      if (waittingLayout.getVisibility() == View.VISIBLE) {
        // The scan thread checks this flag before each entry, and message 2 later hides the
        // waiting view, so a second back press is needed to leave search mode.
        searchAborted = true;
        return;
      }
    }

    if (searchAdapter != null) {
      searchAdapter = null;

      setVisibilityById(R.id.linearLayout_Path, View.VISIBLE);
      setVisibilityById(R.id.linearLayout_Button, View.VISIBLE);
      ListView listView = (ListView) findViewById(R.id.listView_FilePath);
      listView.setAdapter(fileAdapter);
      listView.setOnItemClickListener(listItemClickListener);
      return;
    }

    super.finish();
  }

  /**
   * Wires the buttons to onClick and fills the export prefix selector with ids 0 to 4, defaulting
   * to 1. It creates the browse adapter that refreshList fills. The input view is bound to the
   * file name field only when SystemConfig is ready.
   */
  protected void initViews() {
    ListView listView = (ListView) findViewById(R.id.listView_FilePath);
    setClickListenerById(R.id.button_OK, this);
    setClickListenerById(R.id.button_Sort, this);
    setClickListenerById(R.id.button_Search, this);
    setClickListenerById(R.id.button_Delete, this);

    CustomInputView inputViewCustom = (CustomInputView) findViewById(R.id.inputViewCustom);
    if (inputViewCustom != null) {
      if (SystemConfig.getInstance().isReady()) {
        bindInputView(R.id.editText_FileName, inputViewCustom);
      }
    }

    CustomTextViewLayoutSelect viewLayoutSelect = findViewById(R.id.layoutSelectCustom_Prefix);
    viewLayoutSelect.addLabelWithId(getString(R.string.string_null), 0);
    viewLayoutSelect.addLabelWithId(getString(R.string.label_project_name), 1);
    viewLayoutSelect.addLabelWithId(getString(R.string.label_operator), 2);
    viewLayoutSelect.addLabelWithId(getString(R.string.string_attribute_style_date), 3);
    viewLayoutSelect.addLabelWithId(getString(R.string.string_attribute_style_datetime), 4);
    viewLayoutSelect.selectById(1);

    fileAdapter = new FileItemAdapter(this);
    listView.setAdapter(fileAdapter);

    listView.setOnItemClickListener(listItemClickListener);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // The pending callback is taken before any other setup and cleared, so a picker started later
    // does not receive it.
    pathCallback = pendingCallback;
    pendingCallback = null;

    setContentView(R.layout.activity_file_select);
    // initViews must run first because initFromIntent uses the adapter and the selectors it sets
    // up.
    initViews();
    initFromIntent();
  }

  @Override
  protected void onDestroy() {
    // A picker recreated for a configuration change hands the callback on to its new instance.
    if (isChangingConfigurations()) {
      pendingCallback = pathCallback;
    }
    super.onDestroy();
  }

  /**
   * Rebuilds the whole UI from the intent: formats and labels are added to the new views, and the
   * list returns to the starting folder, so the current folder and selection are not kept.
   */
  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    SystemConfig.getInstance()
        .getLanguageType()
        .applyLocale(FileSelectActivity.this);

    // re set content view
    setContentView(R.layout.activity_file_select);

    // reinit the views
    initViews();
    initFromIntent();
  }

  /**
   * View ids serve as request codes. After the directory configuration screen returns, the list is
   * rebuilt whatever the result, so shortcut rows reflect any changes.
   */
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
    super.onActivityResult(requestCode, resultCode, intent);

    if (requestCode == R.id.customActivityTitle) {
      refreshList(currentPath);
    } else if (requestCode == R.id.button_PreView) {
      if (resultCode == 100) {
        returnSelection();
      }
    }
  }

  @Override
  public void onClick(View v) {
    // Delete acts only in share mode, and OK shares in share mode or returns the selection
    // otherwise.
    switch (v.getId()) {
      case R.id.button_Delete:
        if (shareMode) {
          confirmDelete();
        }
        break;
      case R.id.button_OK:
        if (shareMode) {
          shareSelectedFile();
          break;
        }
        returnSelection();
        break;
      case R.id.button_Search:
        {
          // Message 1 is handled later on the main thread: it resets sortType, disables Search,
          // clears searchAborted and shows the waiting view.
          messageHandler.sendEmptyMessage(1);
          setVisibilityById(R.id.linearLayout_Path, View.GONE);
          setVisibilityById(R.id.linearLayout_Button, View.GONE);
          ListView listView = (ListView) findViewById(R.id.listView_FilePath);
          searchAdapter = new FileAdapter(this);
          listView.setAdapter(searchAdapter);
          listView.setOnItemClickListener(null);

          // search all storage roots in the background
          new Thread(
                  new Runnable() {
                    @Override
                    public void run() {
                      CustomTextViewLayoutSelect viewLayoutSelect =
                          (CustomTextViewLayoutSelect) findViewById(R.id.viewLayoutSelect_FileType);
                      String format = fileFormats.get(viewLayoutSelect.getSelectedId());
                      String fileExt =
                          format.substring(format.lastIndexOf('(') + 1, format.lastIndexOf(')'));
                      // Roots are scanned one after another, and an empty root returns at once.
                      // Message 2 is sent after the last root, even after an abort, to re-enable
                      // Search and hide the waiting view.
                      scanFiles(rootPath, fileExt);
                      scanFiles(usbRootPath, fileExt);
                      scanFiles(sdRootPath, fileExt);
                      scanFiles(otgRootPath, fileExt);
                      messageHandler.sendEmptyMessage(2);
                    }
                  })
              .start();
          break;
        }
      case R.id.button_Sort:
        {
          ArrayList<String> sortItems = new ArrayList<>();
          sortItems.add(AppHelper.getStringById(R.string.label_sort_name_pos));
          sortItems.add(AppHelper.getStringById(R.string.label_sort_time_neg));
          CustomInputActivity.InputIntentBuilder builder = new CustomInputActivity.InputIntentBuilder(this);
          // Mode 2 presents the list for single choice; index 0 (name) and 1 (time) match the
          // sortType values.
          builder.mode(2);
          builder.valueList(sortItems);
          builder.selectedIndex(sortType);
          builder.title(getString(R.string.string_sort_type));
          builder.listener(
              new CustomInputActivity.ResultListener() {
                @Override
                public void onResult(String content, int index) {
                  sortType = index;
                  // In search mode the results are sorted in place; otherwise the current folder
                  // is relisted in the new order.
                  if (searchAdapter == null) {
                    refreshList(currentPath);
                  } else {
                    searchAdapter.sort();
                  }
                }
              });
          builder.show();
          break;
        }
      default:
        break;
    }
  }

  /**
   * Asks for confirmation and then deletes the selected file and relists; nothing happens when the
   * selected path doesn't exist.
   */
  private void confirmDelete() {
    String filePath = getSelectedFilePath();
    final File file = new File(filePath);
    if (!file.exists()) {
      return;
    }

    MessageDialog messageDialog = new MessageDialog(this, R.string.string_prompt, R.string.dialog_message_delete_data, R.string.button_ok, R.string.button_cancel);
    messageDialog.setListener(new MessageDialog.OnButtonClickListener() {

      @Override
      public void onPositiveClick(View v, DialogInterface dialog, int which) {
        file.delete();
        refreshList(currentPath);
      }

      @Override
      public void onNegativeClick(View v, DialogInterface dialog, int which) {
      }
    });
    messageDialog.show();
  }

  /**
   * In export mode an existing target asks to replace; on replace the file is deleted and the
   * method runs again, recomputing the path. Import requires the file to exist. It then saves the
   * folder under the RootPath key, sets result code 998 with the full file path in the "RootPath"
   * extra, calls the callback once and closes.
   */
  private void returnSelection() {
    final String filePath = getSelectedFilePath();
    if (filePath.isEmpty()) {
      return;
    }

    final File file = new File(filePath);
    if (nameEditable) {
      if (file.exists()) {
        MessageDialog messageDialog = new MessageDialog(this, R.string.string_prompt, R.string.string_prompt_export_file_exist, R.string.button_replace, R.string.button_cancel);
        messageDialog.setListener(
            new MessageDialog.OnButtonClickListener() {

              @Override
              public void onPositiveClick(View v, DialogInterface dialog, int which) {
                file.delete();
                returnSelection();
              }

              @Override
              public void onNegativeClick(View v, DialogInterface dialog, int which) {
              }
            });
        messageDialog.show();
        return;
      }
    } else {
      if (!file.exists()) {
        showPromptById(R.string.string_prompt_import_file_failed);
        return;
      }
    }

    String rootKey = getIntent().getStringExtra("RootPath");
    if (rootKey != null && !rootKey.isEmpty()) {
      SharedPreferences setting =
          getSharedPreferences(nameEditable ? "ExportPathConfig" : "FilePathConfig", 0);
      String storedPath = setting.getString(rootKey, "");
      // Written only when nothing is stored or the stored folder differs ignoring case; commit()
      // writes synchronously before the activity closes.
      if (storedPath == null || storedPath.isEmpty() || !currentPath.equalsIgnoreCase(storedPath)) {
        SharedPreferences.Editor editor = setting.edit();
        editor.putString(rootKey, currentPath);
        editor.commit();
      }
    }

    // The selected format index is mapped through formatIndexes the same way as for search
    // results.
    CustomTextViewLayoutSelect viewLayoutSelect = findViewById(R.id.viewLayoutSelect_FileType);
    int selectedIndex = viewLayoutSelect.getSelectedId();
    if (formatIndexes != null && selectedIndex >= 0 && selectedIndex < formatIndexes.size()) {
      selectedIndex = formatIndexes.get(selectedIndex);
    }

    Intent intent = new Intent();
    intent.putExtra("RootPath", filePath);
    intent.putExtra("FormatKeyId", getIntent().getIntExtra("FormatKeyId", -1));
    intent.putExtra("selectedFormatIndex", selectedIndex);
    setResult(998, intent);

    if (pathCallback != null) {
      PathCallback cb = pathCallback;
      pathCallback = null;
      cb.onPathSelected(filePath);
    }

    // Hidden first because finish() would otherwise only close the input view and keep the
    // activity open.
    setVisibilityById(R.id.inputViewCustom, View.GONE);

    finish();
  }

  /**
   * Requires a selected, existing file. With an active network it opens the upload screen;
   * otherwise it offers the system share chooser with a content URI from AppHelper.
   */
  private void shareSelectedFile() {
    final String filePath = getSelectedFilePath();
    if (filePath.isEmpty()) {
      showPromptById(R.string.toast_select_the_file_to_share);
      return;
    }

    // 1.判断文件是否存在
    File matchingFile = new File(filePath);
    if (!matchingFile.exists()) {
      showPromptById(R.string.toast_file_not_found);
      return;
    }

    // 2.判断网络是否连通
    if (isNetworkAvailable(this)) {
      Intent intent = new Intent();
      intent.setClass(this, ShareDataUploadActivity.class);
      intent.putExtra("ShareFunctionType", FunctionType.TYPE_FUNCTION_FILE.getCode());
      intent.putExtra("ShareFilePath", filePath);
      startActivityForResult(intent, R.id.button_Share);
    } else {
      Intent intent = new Intent(Intent.ACTION_SEND);
      intent.setType("*/*");
      intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.button_share));
      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      intent.putExtra(Intent.EXTRA_STREAM, AppHelper.getFileUri(this, matchingFile));
      startActivity(Intent.createChooser(intent, getTitle()));
    }
  }

  /**
   * Set by finish() on the main thread and read by the scan thread; messages 1 and 2 clear it.
   */
  private boolean searchAborted = false;

  /**
   * Runs on the main thread: what 0 adds one search result, 1 enters the busy state and 2 leaves
   * it.
   */
  private Handler messageHandler =
      new Handler() {

        @Override
        public void handleMessage(Message msg) {

          switch (msg.what) {
            case 0:
              {
                FileItem item = new FileItem();
                item.name = msg.getData().getString("fileName");
                item.path = msg.getData().getString("filePath");
                item.modified = msg.getData().getLong("lastModified");
                // Results that arrive after search mode was left are dropped because searchAdapter
                // is null by then.
                if (searchAdapter != null) {
                  searchAdapter.addItem(item);
                  searchAdapter.notifyDataSetChanged();
                }
                break;
              }
            case 1:
              {
                sortType = -1;
                setViewEnabled(R.id.button_Search, false);
                searchAborted = false;
                setWaitingVisible(true);

                break;
              }
            case 2:
              {
                setViewEnabled(R.id.button_Search, true);
                searchAborted = false;
                setWaitingVisible(false);
                break;
              }
          }
        }
      };

  /**
   * Walks the folder tree depth-first, skipping unreadable entries and folders whose name starts
   * with '.'. Each match is posted as a message 0 with its parent folder, name and modified time.
   * Extension matching follows refreshList, but file names starting with '.' are not excluded
   * here.
   */
  private void scanFiles(String filePath, String fileExt) {
    if (filePath.isEmpty()) {
      return;
    }
    if (searchAdapter == null) {
      return;
    }

    if (searchAborted) {
      return;
    }

    File dir = new File(filePath);
    if (!dir.exists()) {
      return;
    }

    if (dir.isFile()) {
      return;
    }

    File[] files = dir.listFiles();
    if (files == null) {
      return;
    }
    // searchAborted is checked before each entry, so an abort stops every level of the recursion
    // after at most one more entry.
    for (int i = 0; i < files.length; ++i) {
      if (searchAborted) {
        return;
      }

      File readFile = files[i];
      if (!readFile.canRead()) {
        continue;
      }

      if (readFile.isDirectory()) {
        if (readFile.getName().indexOf('.') != 0) {
          scanFiles(readFile.getAbsolutePath(), fileExt);
        }
      } else {
        if (fileExt.equals("*.*")) {
            Bundle map = new Bundle();
            map.putString("filePath", readFile.getParent());
            map.putString("fileName", readFile.getName());
            map.putLong("lastModified", readFile.lastModified());
            Message msg = new Message();
            msg.what = 0;
            msg.setData(map);
            messageHandler.sendMessage(msg);
        } else {
          String[] fileExtentions = fileExt.split(",");
          if (fileExtentions != null) {
            for (int i2 = 0; i2 < fileExtentions.length; i2++) {
              if (fileExtentions[i2].length() < 3) {
                continue;
              }

              String matchExt = fileExtentions[i2].substring(1);
              if (readFile.getName().toUpperCase().endsWith(matchExt.toUpperCase())) {
                  Bundle map = new Bundle();
                  map.putString("filePath", readFile.getParent());
                  map.putString("fileName", readFile.getName());
                  map.putLong("lastModified", readFile.lastModified());
                  Message msg = new Message();
                  msg.what = 0;
                  msg.setData(map);
                  messageHandler.sendMessage(msg);
                break;
              }
            }
          }
        }
      }
    }
  }

  /**
   * Holds search results in arrival order until sort() is called; item ids are positions.
   */
  public class FileAdapter extends BaseAdapter {

    private java.util.List<FileItem> items = new java.util.ArrayList<>();

    private Context context;

    public FileAdapter(Context context) {
      this.context = context;
    }

    public void addItem(FileItem item) {
      items.add(item);
    }

    /**
     * With sortType -1 the order is kept, and the list is still redrawn.
     */
    public void sort() {
      if (sortType == 1) {
        Collections.sort(items, new ModifiedTimeComparator());
      }
      else if (sortType == 0) {
        Collections.sort(items, new NameComparator());
      }

      notifyDataSetChanged();
    }

    @Override
    public int getCount() {
      return items.size();
    }

    @Override
    public long getItemId(int index) {
      return index;
    }

    @Override
    public Object getItem(int index) {
      return items.get(index);
    }

    /**
     * Reuses row views through ViewHolder. The clickable layout is tagged with the row position
     * for itemViewClickListener, and the value area is cleared and given one label with the
     * result's folder on each bind.
     */
    @Override
    public View getView(final int index, View convertView, ViewGroup parent) {
      ViewHolder holder;
      if (convertView == null) {
        convertView = LayoutInflater.from(context).inflate(R.layout.layout_gridview_common_item, null);
        holder = new ViewHolder();

        holder.itemLayout = convertView.findViewById(R.id.grid_item_layout);
        holder.nameView = (TextView) convertView.findViewById(R.id.textView_Name);
        TextView labelView = convertView.findViewById(R.id.textView_Label);
        holder.valueLayout = convertView.findViewById(R.id.linearLayout_Value);

        convertView.setTag(holder);
      } else {
        holder = (ViewHolder) convertView.getTag();
      }

      holder.itemLayout.setTag(index);
      holder.itemLayout.setOnClickListener(itemViewClickListener);

      FileItem item = (FileItem) getItem(index);
      if (item == null) {
        return convertView;
      }

      holder.valueLayout.removeAllViews();
      holder.nameView.setText(item.name);

      CustomLabelTextView labelTextView = new CustomLabelTextView(context);
      // A non-empty folder is converted with toDisplayPath; an empty one is shown as it is.
      if (!item.path.isEmpty()) {
        labelTextView.setLabel(StorageUtils.toDisplayPath(item.path));
      } else {
        labelTextView.setLabel(item.path);
      }
      holder.valueLayout.addView(labelTextView);

      return convertView;
    }

    public class ViewHolder {

      View itemLayout;
      TextView nameView;
      LinearLayout valueLayout;
    }
  }

  /**
   * Returns false for a null context or when there is no active network; otherwise it reports
   * whether the active network is available.
   */
  public static boolean isNetworkAvailable(Context context) {
    if (context != null) {
      ConnectivityManager manager =
          (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
      NetworkInfo info = manager.getActiveNetworkInfo();

      if (info != null) {
        return info.isAvailable();
      }
    }

    return false;
  }
}
