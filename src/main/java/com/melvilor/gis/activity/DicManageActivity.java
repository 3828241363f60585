/*
 * Lists the dictionary templates registered in CoordinateManager and lets the user create, edit,
 * delete, import, export and share them. Add and edit both open DicEntityManageActivity with a
 * library index, and a result code of 100 from it triggers a reload. The same screen also serves
 * as a picker: opening an item returns its index with result 998. Import either registers a .gdd
 * file in place or converts another format into a new .gdd, export copies the selected template's
 * file, and the library list is saved on every finish.
 */
package com.melvilor.gis.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.alpha.surpro.R;
import com.melvilor.base.CommonGridBaseActivity;
import com.melvilor.base.TextUtil;
import com.melvilor.base.custom.DicLibraryGridAdapter;
import com.melvilor.base.custom.FileSelectActivity;
import com.melvilor.base.widget.MessageDialog;
import com.melvilor.cloud.FunctionType;
import com.melvilor.cloud.ShareDataUploadActivity;
import com.melvilor.project.ProjectManager;

import app.dict.io.CoordinateManager;
import app.gis.layer.dict.DicLibraryItem;
import app.dict.io.DictionaryFile;

import java.io.File;
import java.util.ArrayList;

public class DicManageActivity extends CommonGridBaseActivity {
    /**
     * This is the grid adapter's backing list, refilled from CoordinateManager in index order so
     * grid positions equal library indexes.
     */
    private ArrayList<DicLibraryItem> libraryList = new ArrayList<>();

    // 打开字典库编辑
    private void startLibraryEdit(int position) {
        if (position < 0) return;
        Intent intent = new Intent(this, DicEntityManageActivity.class);
        intent.putExtra("DicLibraryIndex", position);
        startActivityForResult(intent, R.id.button_Edit);
    }

    // 重新加载字典库列表
    private void reloadLibraryList() {
        libraryList.clear();
        for (int i = 0; i < CoordinateManager.getInstance().getLibraryCount(); i++) {
            libraryList.add(CoordinateManager.getInstance().getLibrary(i));
        }
        selectionManager.setSelectedPosition(-1); // 重置选择状态
    }

    @Override
    public void onItemClicked(int position) {
        // In selection mode, or before any item is selected, the base class handles the click;
        // once an item is selected, a click opens the clicked library for editing.
        if (selectionManager.isSelectionMode() || selectionManager.getSelectedPosition() < 0) {
            super.onItemClicked(position);
        } else {
            startLibraryEdit(position);
        }
    }

    @Override
    protected void setupAdapter() {
        setTitleText(getString(R.string.title_gis_dic_template_manage));
        setTextById(R.id.button_Add, getString(R.string.button_new));
        setVisibilityById(R.id.button_Import,  View.VISIBLE);
        // This screen has no confirm step, so the OK button is hidden.
        setVisibilityById(R.id.button_OK,  View.GONE);
        try {
            if (null == selectionManager) {
                selectionManager = new DicLibraryGridAdapter(this, this, libraryList);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        gridView.setAdapter(selectionManager);
        reloadLibraryList();
    }

    @Override
    public void openItem(int position) {
        Intent intent = new Intent();
        intent.putExtra("selectedIndex", position);
        // 998 is the success code DicEntityManageActivity checks; it reads selectedIndex to pick
        // the template to apply.
        setResult(998, intent);
        finish();
    }

    @Override
    protected void onAddItem() {
        Intent intent = new Intent(this, DicEntityManageActivity.class);
        // The library count is one past the last index, so it names no existing library; the
        // editor takes its new-template path when no item is found there.
        intent.putExtra("DicLibraryIndex", CoordinateManager.getInstance().getLibraryCount());
        startActivityForResult(intent, R.id.button_Add);
    }

    @Override
    protected void deleteItem(int position) {
    }

    @Override
    protected void deleteItems(ArrayList<Integer> items) {
    }

    @Override
    public void onItemEdit() {
        int position = selectionManager.getSelectedPosition();
        if (position < 0) {
            clearTextById(R.string.string_prompt_select_item);
            return;
        }
        startLibraryEdit(position);
    }

    @Override
    public void onItemDelete() {
        int position = selectionManager.getSelectedPosition();
        if (position < 0) {
            return;
        }
        DicLibraryItem libraryItem = (DicLibraryItem) selectionManager.getItem(position);
        if (null == libraryItem) {
            clearTextById(R.string.string_prompt_select_item);
        } else {
            LayoutInflater inflater = getLayoutInflater();
            LinearLayout layoutView = (LinearLayout) inflater.inflate(R.layout.layout_custom_delete_dialog, null);
            CheckBox deleteFileBox = layoutView.findViewById(R.id.checkBox_DeleteFile);
            // File deletion is on by default; unchecking the box drops only the library record.
            deleteFileBox.setChecked(true);
            MessageDialog dialog = new MessageDialog(this, layoutView, getString(R.string.string_prompt), getString(R.string.button_yes), getString(R.string.button_no), false);
            dialog.setListener(new MessageDialog.OnButtonClickListener() {
                @Override
                public void onPositiveClick(View view, DialogInterface dialog, int which) {
                    if (deleteFileBox.isChecked()) {
                        // The file is deleted only if it still exists, while the record is removed
                        // by its path either way.
                        File file = new File(libraryItem.getFilePath());
                        if (file.exists()) {
                            file.delete();
                        }
                    }
                    CoordinateManager.getInstance().removeLibrary(libraryItem.getFilePath());
                    reloadLibraryList();
                }

                @Override
                public void onNegativeClick(View view, DialogInterface dialog, int which) {
                    // Cancelling clears the selection so no item stays highlighted.
                    selectionManager.setSelectedPosition(-1);
                }
            });
            dialog.show();

        }
    }

    @Override
    public void finish() {
        // The library list is persisted on every exit, including the one made by openItem.
        CoordinateManager.getInstance().saveLibraries();
        super.finish();
    }

    @Override
    protected void exportItems() {
        Intent intent = new Intent(this, FileSelectActivity.class);
        ArrayList<String> formatList = new ArrayList<>();
        intent.putExtra("InputNameEnable", true);
        formatList.add(TextUtil.format2("%s(*.gdd)", getString(R.string.title_gis_dic_template)));
        intent.putExtra("RootPath", ProjectManager.getInstance().getExportPath());
        intent.putStringArrayListExtra("FileFormatList", formatList);
        startActivityForResult(intent, R.id.button_Export);
    }

    @Override
    protected void importItems() {
        Intent intent = new Intent(this, FileSelectActivity.class);
        ArrayList<String> formatList = new ArrayList<>();
        // The filter covers .gdd files and files ending in dic.
        formatList.add(TextUtil.format2("%s(*.gdd,*dic)", getString(R.string.title_gis_dic_template)));
        intent.putExtra("RootPath", ProjectManager.getInstance().getImportPath());
        intent.putStringArrayListExtra("FileFormatList", formatList);
        startActivityForResult(intent, R.id.button_Import);
    }

    @Override
    public void onItemShare() {
        int position = selectionManager.getSelectedPosition();
        if (position < 0) {
            return;
        }
        DicLibraryItem item = (DicLibraryItem) selectionManager.getItem(position);
        Intent intent = new Intent();
        intent.setClass(this, ShareDataUploadActivity.class);
        // Sharing passes the gdd function code and the template's file path to the upload screen.
        intent.putExtra("ShareFunctionType", FunctionType.TYPE_FUNCTION_FILE_GDD.getCode());
        intent.putExtra("ShareFilePath", item.getFilePath());
        startActivityForResult(intent, R.id.button_Share);
    }

    @Override
    protected void confirmSelection() {
    }

    @Override
    protected void shareItems() {
    }

    @Override
    protected void toggleBatchMode() {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == 998 && data != null) {
            if (requestCode == R.id.button_Import) {
                String fullPathName = data.getStringExtra("RootPath");
                if (fullPathName != null) {
                    File inFile = new File(fullPathName);
                    if (!inFile.exists()) return;
                    String fileNames = inFile.getName();
                    // The base name is cut at the first dot only when the dot is not the first
                    // character: roads.v2.gdd gives roads, while .gdd stays whole.
                    if (fileNames.indexOf('.') > 0) {
                        fileNames = fileNames.substring(0, fileNames.indexOf('.'));
                    }
                    DictionaryFile dictionaryFile = new DictionaryFile();
                    if (dictionaryFile.load(fullPathName)) {
                        DicLibraryItem item = new DicLibraryItem();
                        item.name = dictionaryFile.getDicName();
                        item.entityCount = dictionaryFile.getEntityCount();
                        // An empty stored dictionary name falls back to that base name.
                        if (item.name.isEmpty()) {
                            item.name = fileNames;
                        }
                        if (fullPathName.toLowerCase().endsWith(".gdd")) {
                            // A .gdd file (any letter case) under the library root is stored with
                            // the root replaced by @, so root /data/dic and /data/dic/a.gdd give
                            // @/a.gdd; a .gdd elsewhere keeps its full path and is used where it
                            // lies.
                            if (fullPathName.indexOf(CoordinateManager.getInstance().getRootPath()) == 0)
                                item.filePath = fullPathName.replace(CoordinateManager.getInstance().getRootPath(), "@");
                            else
                                item.filePath = fullPathName;
                        } else {
                            // Other formats are converted into a new .gdd under @. The first try
                            // uses the stored name; on a clash, both path and name switch to the
                            // base name with a counter, such as @/roads_1.gdd and roads_1.
                            item.filePath = TextUtil.format2("@/%s.gdd", item.name);
                            int index = 0;
                            while (new File(item.getFilePath()).exists()) {
                                item.filePath = TextUtil.format2("@/%s_%d.gdd", fileNames, ++index);
                                item.name = TextUtil.format2("%s_%d", fileNames, index);
                            }
                            dictionaryFile.setDicName(fileNames);
                            dictionaryFile.saveGdd(item.getFilePath());
                        }
                        CoordinateManager.getInstance().addLibrary(item);
                        // The list is saved right after the import rather than waiting for finish.
                        CoordinateManager.getInstance().saveLibraries();
                        reloadLibraryList();
                        clearTextById(R.string.string_prompt_import_file_succeed);
                    } else {
                        clearTextById(R.string.note_import_fail);
                    }
                }
                return;
            }
            if (requestCode == R.id.button_Export) {
                String fullPathName = data.getStringExtra("RootPath");
                int position = selectionManager.getSelectedPosition();
                // Export needs both a chosen path and a selected template; it reloads the template
                // from its file and writes a copy to the chosen path.
                if (fullPathName != null && position >= 0) {
                    DicLibraryItem item = (DicLibraryItem) selectionManager.getItem(position);
                    DictionaryFile dictionaryFile = new DictionaryFile();
                    if (item != null && dictionaryFile.load(item.getFilePath())) {
                        dictionaryFile.saveGdd(fullPathName);
                    }
                }
                return;
            }
        } else if (resultCode == 100) {
            if (R.id.button_Add == requestCode || R.id.button_Edit == requestCode) {
                reloadLibraryList();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
