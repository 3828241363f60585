/*
 * Shows a list of recently opened CAD files and returns the chosen file's path to the activity
 * that started it. The list lives in cadFileOpenRecord.ini under the project config path.
 * setupAdapter binds recordList to a RecordListAdapter and then fills it through loadRecords.
 * Opening a row, or picking a new .dxf/.dwg file through FileSelectActivity, moves that file to
 * the front with the current time and sets result 998. finish always calls saveRecords, so the
 * list is written back whenever the activity closes. The static addRecord lets other code add one
 * file to the same file without opening this screen.
 */
package com.melvilor.cad.mxcad;

import android.content.Intent;
import android.view.View;

import com.alpha.surpro.R;
import com.melvilor.base.AppHelper;
import com.melvilor.base.ByteQueue;
import com.melvilor.base.CommonGridBaseActivity;
import com.melvilor.base.StringSplitter;
import com.melvilor.base.TextFileAccess;
import com.melvilor.base.TextUtil;
import com.melvilor.base.custom.FileSelectActivity;
import com.melvilor.base.custom.RecordListAdapter;
import com.melvilor.cloud.FunctionType;
import com.melvilor.cloud.ShareDataUploadActivity;
import com.melvilor.project.FileEntry;
import com.melvilor.project.ProjectManager;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * CAD文件打开记录列表
 */
public class MxCadFileOpenRecordActivity extends CommonGridBaseActivity {
    
    /**
     * Backing list handed to the adapter in setupAdapter, so edits here change the rows shown.
     * Index 0 may hold a "none" placeholder whose path is empty.
     */
    private ArrayList<FileEntry> recordList = new ArrayList<>();

    // 加载打开文件记录
    private void loadRecords() {
        recordList.clear();

        // A placeholder with an empty filePath is never written, because saveRecords skips empty
        // paths. It is re-added on every load while the option is enabled.
        if (AppHelper.getConfig()
                     .isNoneItemEnabled()) {
            FileEntry entry = new FileEntry();
            entry.name = getString(R.string.string_none);
            entry.filePath = "";
            entry.dateTime = "";
            
            recordList.add(entry);
        }
        
        // Each line holds name,path,dateTime, with commas inside the name and path stored as '|'.
        // The dateTime field holds the time the file was opened, as yyyy-MM-dd HH:mm:ss.
        String strFileName = ProjectManager.getInstance().getConfigPath() + "/cadFileOpenRecord.ini";
        TextFileAccess file = new TextFileAccess(strFileName);

        // A null queue means the file could not be read, so the list keeps at most the
        // placeholder.
        ByteQueue textQueue = file.readContent(0);
        if (null == textQueue) {
            return;
        }
        
        // One splitter is reused for every line, and split returns the number of fields found.
        final StringSplitter stringSplitter = new StringSplitter();

        while (true) {
            String sLineData = textQueue.readLine();
            if (null == sLineData) {
                break;
            }

            // Full-width commas are turned into field separators before splitting when the line
            // has no half-width comma. A line with fewer than three fields is skipped.
            if (sLineData.isEmpty()) {
                continue;
            }

            // 全角逗号替换为半角逗号
            if (sLineData.contains("，") && !sLineData.contains(",")) {
                sLineData = sLineData.replace("，", ",");
            }
            
            int nItemCount = stringSplitter.split(sLineData, ",");
            if (nItemCount < 3) {
                continue;
            }
            
            FileEntry entry = new FileEntry();
            // Restores the commas that were escaped on write, so a stored "x|y.dwg" becomes
            // "x,y.dwg".
            entry.name = stringSplitter.getString(0).replace('|', ',');
            entry.filePath = stringSplitter.getString(1).replace('|', ',');
            entry.dateTime = stringSplitter.getString(2).replace('|', ',');
            
            recordList.add(entry);
        }
    }
    
    // 添加打开文件记录
    public static void addRecord(String filePath) {
        // Reads the record file into a local list and changes nothing if the path is already
        // listed. Otherwise it puts a new entry first and rewrites the file. An existing entry is
        // neither moved nor re-timed here.
        ArrayList<FileEntry> recordList2 = new ArrayList<>();
        
        String strFileName = ProjectManager.getInstance().getConfigPath() + "/cadFileOpenRecord.ini";
        TextFileAccess file = new TextFileAccess(strFileName);

        ByteQueue textQueue = file.readContent(0);
        if (null != textQueue) {
            final StringSplitter stringSplitter = new StringSplitter();

            while (true) {
                String sLineData = textQueue.readLine();
                if (null == sLineData) {
                    break;
                }

                if (sLineData.isEmpty()) {
                    continue;
                }

                // 全角逗号替换为半角逗号
                if (sLineData.contains("，") && !sLineData.contains(",")) {
                    sLineData = sLineData.replace("，", ",");
                }
                
                int nItemCount = stringSplitter.split(sLineData, ",");
                if (nItemCount < 3) {
                    continue;
                }
                
                FileEntry entry = new FileEntry();
                entry.name = stringSplitter.getString(0).replace('|', ',');
                entry.filePath = stringSplitter.getString(1).replace('|', ',');
                // Unlike loadRecords, the dateTime is kept exactly as stored.
                entry.dateTime = stringSplitter.getString(2);
                
                recordList2.add(entry);
            }
        }

        // The match ignores case, so "/map/A.dwg" and "/map/a.dwg" count as the same file.
        for (int i = 0; i < recordList2.size(); i++) {
            if (filePath.equalsIgnoreCase(recordList2.get(i).filePath)) {
                return;
            }
        }
        
        {
            FileEntry entry = new FileEntry();
            // The name is the text after the last '/'. With no slash, lastIndexOf gives -1, the
            // substring starts at 0, and the whole path becomes the name; "/maps/site.dxf" gives
            // "site.dxf".
            entry.name = filePath.substring(filePath.lastIndexOf('/') + 1);
            entry.filePath = filePath;
            entry.dateTime = TextUtil.formatDate("yyyy-MM-dd HH:mm:ss", Calendar.getInstance().getTime());

            // Either branch leaves the new entry first, keeping the file in newest-first order.
            if (recordList2.size() > 0) {
                recordList2.add(0, entry);
            }
            else {
                recordList2.add(entry);
            }

            // The lines are written to a .temp file that is then moved over the real file, so the
            // real file is replaced only after every line is written. If openForWrite fails, the
            // old file stays as it was.
            TextFileAccess file2 = new TextFileAccess(strFileName + ".temp");
            if (file2.fileExists()) {
                file2.deleteFile();
            }
            if (file2.openForWrite()) {
                for (int i = 0; i < recordList2.size(); i++) {
                    FileEntry entry2 = recordList2.get(i);
                    // Commas in the name and path are written as '|' so every line splits into
                    // exactly three fields. The formatted date contains no comma.
                    file2.writeString(TextUtil.format2("%s,%s,%s\r\n", entry2.name.replace(',', '|'), entry2.filePath.replace(',', '|'), entry2.dateTime));
                }
                
                file2.moveTo(strFileName);
            }
        }
    }

    // 保存打开文件记录
    private void saveRecords() {
        // Writes recordList in its current order, which reflects any deletions and reordering made
        // while the screen was open.
        String strFileName = ProjectManager.getInstance().getConfigPath() + "/cadFileOpenRecord.ini";
        
        TextFileAccess file = new TextFileAccess(strFileName + ".temp");
        if (file.fileExists()) {
            file.deleteFile();
        }

        if (file.openForWrite()) {
            for (int i = 0; i < recordList.size(); i++) {
                FileEntry entry = recordList.get(i);
                
                // Skips the "none" placeholder and any other entry without a path.
                if (entry.filePath.isEmpty()) {
                    continue;
                }
                
                file.writeString(TextUtil.format2("%s,%s,%s\r\n", entry.name.replace(',', '|'), entry.filePath.replace(',', '|'), entry.dateTime));
            }
            
            file.moveTo(strFileName);
        }
    }

    private void refreshAdapter() {
        // Clears the current selection after loads, deletions and returns from other screens.
        selectionManager.setSelectedPosition(-1);
    }  
    
    @Override
    /** 查看或选择记录回调 */
    public void onItemClicked(int nPos) {
        // In selection mode a tap only toggles the row. Otherwise the file is opened and the
        // activity closes.
        if (selectionManager.isSelectionMode()) {
            selectionManager.toggleSelection(nPos);
        } else {
            openItem(nPos);
        }
    }

    @Override
    public void onSelectModeChanged() {
    }

    @Override
    /** 选择状态变化回调 */
    public void onSelectionChanged() {
        int nSelectedNum = selectionManager.getSelectedPositions().size();
        // Share appears only when exactly one row is selected, which matches the check in
        // shareItems. The select-all label shows the count, for example "Select all(2)".
        setVisibilityById(R.id.button_Share, (nSelectedNum == 1) ? View.VISIBLE : View.GONE);
        setVisibilityById(R.id.button_Delete, (nSelectedNum > 0) ? View.VISIBLE : View.GONE);
        
        setTextById(R.id.button_Select_All,
                TextUtil.format2("%s(%d)", getString(R.string.button_select_all), nSelectedNum));
        setCheckedById(R.id.button_Select_All, selectionManager.isAllSelected());
    }

    @Override
    public void onDataChanged() {
    }

    @Override
    /** 子类适配器生成 */
    protected void setupAdapter() {
        setTitleText(getString(R.string.label_format_export_name_cad));
        setVisibilityById(R.id.labelList, View.GONE);
        setVisibilityById(R.id.button_OK, View.GONE);
        setTextById(R.id.button_Add, getString(R.string.button_open_other_file));
        
        try {
            // The adapter is built only once, so later calls reuse it with the same list. If
            // building it throws, nothing is bound or loaded.
            if (selectionManager == null) {
                selectionManager = new RecordListAdapter(this, this, recordList);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return;
        }

        gridView.setAdapter(selectionManager);

        // 加载打开文件记录
        loadRecords();

        refreshAdapter();

        // With no records and no placeholder, the file picker opens at once.
        if (recordList.size() < 1) {
            onAddItem();
        }
    }

    @Override
    /** 选择其他文件打开 */
    protected void onAddItem() {
        // The picker starts at the map path, filters for dxf/dwg files, and uses button_Add as its
        // request code, which onActivityResult checks.
        Intent intent = new Intent(this, FileSelectActivity.class);
        ArrayList<String> fileFormatList = new ArrayList<>();
        fileFormatList.add(TextUtil.format2("%s(*.dxf,*.dwg)", AppHelper.getStringById(R.string.label_format_export_name_cad)));
        intent.putExtra("RootPath", ProjectManager.getInstance().getMapPath());
        intent.putStringArrayListExtra("FileFormatList", fileFormatList);
        startActivityForResult(intent, R.id.button_Add);
    }

    @Override
    /** 通过编号删除记录 */
    protected void deleteItem(int nPos) {
        // The removal only reaches the file when finish calls saveRecords.
        recordList.remove(nPos);
    }

    @Override
    /** 关闭窗口 */
    public void finish() {
        // 保存打开文件记录
        saveRecords();

        // Saving first means every way of closing, including openItem and picker results, persists
        // the list.
        super.finish();
    }

    @Override
    protected void exportItems() {
    }

    @Override
    protected void importItems() {
    }

    @Override
    /** 分享选择的项目 */
    protected void shareItems() {
        ArrayList<Integer> selectedItemArray = selectionManager.getSelectedPositions();
        // Only a single selected file can be shared.
        if (selectedItemArray.size() != 1) {
            return;
        }

        // The entry is a FileEntry, and only its filePath is sent to the share screen.
        FileEntry pointCoord = (FileEntry)selectionManager.getItem(selectedItemArray.get(0));

        Intent intent = new Intent();
        intent.setClass(this, ShareDataUploadActivity.class);
        intent.putExtra("ShareFunctionType", FunctionType.TYPE_FUNCTION_FILE_MXCAD_FILE.getCode());
        intent.putExtra("ShareFilePath", pointCoord.filePath);

        startActivityForResult(intent, R.id.button_Share);
    }

    @Override
    protected void confirmSelection() {
    }

    @Override
    /** 批量删除记录 */
    protected void deleteItems(ArrayList<Integer> idList) {
        // Walks backwards so that, for an ascending idList, earlier removals don't shift later
        // positions; for [1,3], index 3 is removed before 1.
        for (int i = idList.size() - 1; i >= 0; i--) {
            recordList.remove((int)idList.get(i));
        }

        refreshAdapter();
    }

    @Override
    protected void toggleBatchMode() {
    }

    @Override
    protected void openItem(int nPos) {
        // A negative position such as -1 means nothing is selected, so nothing happens.
        if (nPos < 0) { 
            return;
        }

        // The entry is fetched before it is removed, then reinserted first with a fresh open time.
        // The placeholder can be picked too and returns an empty RootPath.
        FileEntry record = (FileEntry)selectionManager.getItem(nPos);
        recordList.remove(nPos);
        record.dateTime = TextUtil.formatDate("yyyy-MM-dd HH:mm:ss", Calendar.getInstance().getTime());

        if (recordList.size() > 0) {
            recordList.add(0, record);
        }
        else {
            recordList.add(record);
        }
        

        Intent intent = new Intent();
        intent.putExtra("RootPath", record.filePath); 
        intent.putExtra("FormatKeyId", getIntent().getIntExtra("FormatKeyId", -1));
        // Result 998 carries the file path and passes back the caller's FormatKeyId, or -1 if none
        // was given. It is the same code the picker's result is checked against.
        setResult(998, intent);

        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == R.id.button_Add) {
            // Only a 998 result with data records a file. Any other picker result, including a
            // cancel, still closes this screen without setting a result.
            if (resultCode == 998 && data != null) {
                String filePath = data.getStringExtra("RootPath");

                // Removes every case-insensitive match, going backwards so indices stay valid. For
                // example, a file at index 3 ends up at index 0 with a new time.
                for (int i = recordList.size() - 1; i >= 0; i--) {
                    if (filePath.equalsIgnoreCase(recordList.get(i).filePath)) {
                        recordList.remove(i);
                    }
                }

                {
                    FileEntry entry = new FileEntry();
                    entry.name = filePath.substring(filePath.lastIndexOf('/') + 1);
                    entry.filePath = filePath;
                    entry.dateTime = TextUtil.formatDate("yyyy-MM-dd HH:mm:ss", Calendar.getInstance().getTime());

                    if (recordList.size() > 0) {
                        recordList.add(0, entry);
                    }
                    else {
                        recordList.add(entry);
                    }
                }

                Intent intent = new Intent();
                intent.putExtra("RootPath", filePath);
                intent.putExtra("FormatKeyId", getIntent().getIntExtra("FormatKeyId", -1));
                setResult(998, intent);
            }

            // The activity closes after every picker return, so the saved list includes the new
            // entry.
            finish();
        }
        else {

            // Other request codes, such as returning from sharing, only reset the selection.
            refreshAdapter();
        }
    }

}
