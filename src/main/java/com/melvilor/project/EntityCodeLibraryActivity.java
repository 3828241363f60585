/*
 * Lets the user view and edit a code library, which is a list of StyledFeature items. The library
 * is either the manager's current one (no "CodeLibraryIndex" extra) or one picked by index, which
 * may not exist yet and is then created on save. loadCodeLibrary copies the library's items into
 * codeItems, and refreshDisplayList turns codeItems into displayRows for the grid, showing either
 * group rows plus ungrouped items or the items of one opened group. Add, edit and copy go through
 * CodeEditActivity, which receives and returns the item through its static editingItem field, and
 * onActivityResult merges the result back into codeItems.
 */
package com.melvilor.project;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.alpha.surpro.R;
import com.melvilor.base.AppHelper;
import com.melvilor.base.CommonGridBaseActivity;
import com.melvilor.base.custom.CodeItemAdapter;
import com.melvilor.base.widget.CustomEditTextLayout;
import com.melvilor.base.widget.CustomInputView;
import com.melvilor.base.widget.MessageDialog;
import com.melvilor.project.format.CodeImportFormat;
import com.melvilor.project.format.DataFormatExportActivity;
import com.melvilor.project.format.DataFormatExportActivityV2;
import com.melvilor.software.settings.SystemConfig;

import java.io.File;
import java.util.ArrayList;

public class EntityCodeLibraryActivity extends CommonGridBaseActivity {
    /**
     * -1 means the manager's current library; any other value is passed to
     * CodeLibraryManager.getLibrary, where a null result means a new library is being created.
     */
    private int                      libraryIndex  = -1;
    /**
     * Set by deletes and by accepted editor results, and cleared on load and save; finish shows
     * the save prompt only while it is true.
     */
    private boolean                               dataModified = false;

    /**
     * Working list of the library's items; it is written back to the library only in
     * confirmSelection, and the non-negative ids in displayRows index into it.
     */
    private ArrayList<StyledFeature> codeItems = new ArrayList<>();

    /**
     * True only in current-library mode when that library is absent or has accessLevel below 256;
     * it keeps the name field disabled and Export hidden in the root view.
     */
    private boolean                               readOnly  = false;
    /**
     * Name shown in the root view; openItem stores the typed text here before the field switches
     * to showing the group name.
     */
    private String libraryName = "";
    /**
     * Empty means the root view; otherwise it is the description whose items are listed.
     */
    private String selectedGroupName = "";
    /**
     * Rows handed to the adapter; this list is only cleared and refilled, never replaced. A row
     * with id -1 is a group, and any other id is an index into codeItems.
     */
    private ArrayList<ProjectNode> displayRows = new ArrayList<>();

    /**
     * Calls the base finish directly, skipping the back-step and save-prompt logic of the
     * overridden finish.
     */
    private void closeActivity() {
        super.finish();
    }

    private void loadCodeLibrary() {
        codeItems.clear();
        readOnly = false;

        CodeLibrary tempCodeLibrary = null;

        // In current-library mode, editing is allowed only for a library with accessLevel 256 or
        // more; otherwise selection editing, the name field, Add and Export are all switched off.
        if (libraryIndex < 0) {
            tempCodeLibrary = CodeLibraryManager.getInstance().getCurrentLibrary();
            if (null == tempCodeLibrary || tempCodeLibrary.accessLevel < 256) {
                selectionManager.setEditable(false);
                selectionManager.setListener(null);
                setViewEnabled(R.id.editText_Name, false);
                setVisibilityById(R.id.button_Add, View.GONE);
                setVisibilityById(R.id.button_Export, View.GONE);
                readOnly = true;
            } else {
                selectionManager.setEditable(true);
                selectionManager.setListener(this);
                setViewEnabled(R.id.editText_Name, true);
                setVisibilityById(R.id.button_Add, View.VISIBLE);
                setVisibilityById(R.id.button_Export, View.VISIBLE);
            }
        } else {
            selectionManager.setEditable(true);
            selectionManager.setListener(this);
            setViewEnabled(R.id.editText_Name, true);
            setVisibilityById(R.id.button_Add, View.VISIBLE);
            setVisibilityById(R.id.button_Export, View.VISIBLE);

            // Index mode is always editable. A library found at the index has its items loaded
            // from storage before they are copied below; a null result means a new library, which
            // starts with no items.
            tempCodeLibrary = CodeLibraryManager.getInstance().getLibrary(libraryIndex);
            if (tempCodeLibrary != null) {
                setTitleText(getString(R.string.title_edit_code_library));
                tempCodeLibrary.loadItems();
            } else {
                setTitleText(getString(R.string.title_new_code_library));
            }
        }

        if (tempCodeLibrary != null) {
            libraryName         = tempCodeLibrary.name;
            codeItems.addAll(tempCodeLibrary.getItems());
        } else {
            libraryName         = "";
        }

        // A fresh load has nothing unsaved, so a later back press closes without the save prompt.
        dataModified = false;

        // 初始化编码GridView
        refreshDisplayList();
    }

    /**
     * Rebuilds displayRows from codeItems. In the root view, each distinct non-empty description
     * becomes one group row (id -1) in order of first appearance, followed by the items with an
     * empty description, whose id is their codeItems index. For items [A "", B "Road", C "Road", D
     * ""] this gives Road(-1), A(0), D(3); opening Road lists B(1) and C(2).
     */
    private void refreshDisplayList() {
        displayRows.clear();

        if (selectedGroupName.isEmpty()) {
            ArrayList<String> groupNameList = new ArrayList<>();
            for (int i = 0; i < codeItems.size(); i++) {
                String groupName = codeItems.get(i).description;
                if (!groupName.isEmpty() && !groupNameList.contains(groupName)) {
                    groupNameList.add(groupName);
                    ProjectNode projectNode = new ProjectNode();
                    projectNode.id = -1;
                    projectNode.name = groupName;
                    displayRows.add(projectNode);
                }
            }

            for (int i = 0; i < codeItems.size(); i++) {
                StyledFeature styledFeature = codeItems.get(i);
                if (styledFeature.description.isEmpty()) {
                    ProjectNode projectNode = new ProjectNode();
                    projectNode.id = i;
                    projectNode.name = styledFeature.name;
                    projectNode.code = styledFeature.code;
                    projectNode.remark = styledFeature.remark;
                    projectNode.style = styledFeature.getActivePen();
                    displayRows.add(projectNode);
                }
            }
        } else {
            for (int i = 0; i < codeItems.size(); i++) {
                StyledFeature styledFeature = codeItems.get(i);
                if (selectedGroupName.equals(styledFeature.description)) {
                    ProjectNode projectNode = new ProjectNode();
                    projectNode.id = i;
                    projectNode.name = styledFeature.name;
                    projectNode.code = styledFeature.code;
                    projectNode.remark = styledFeature.remark;
                    projectNode.style = styledFeature.getActivePen();
                    displayRows.add(projectNode);
                }
            }
        }

        // The old selection may point at a row that no longer exists, so it is reset.
        selectionManager.setSelectedPosition(-1);

        CustomEditTextLayout editText = (CustomEditTextLayout) findViewById(R.id.editText_Name);
        if (selectedGroupName.isEmpty()) {
            editText.setLabel(getString(R.string.string_name));
            editText.setTextSafely(libraryName);
            editText.setEnabled(!readOnly);

            // The library picker icon is offered only in current-library mode.
            setVisibilityById(R.id.imageView_Select, libraryIndex < 0 ? View.VISIBLE : View.GONE);
            setVisibilityById(R.id.button_Export, (!readOnly ? View.VISIBLE : View.GONE));
            setVisibilityById(R.id.button_OK, View.VISIBLE);
        } else {
            // The name field is about to show the group name. The typed library name was kept
            // when the group was opened and is put back on return to the root view.

            editText.setLabel(getString(R.string.string_group_name));
            editText.setTextSafely(selectedGroupName);
            editText.setEnabled(false);

            setVisibilityById(R.id.imageView_Select, View.GONE);
            setVisibilityById(R.id.button_Export, View.GONE);
            setVisibilityById(R.id.button_OK, View.GONE);
        }
    }

    // 初始化视图
    @Override
    protected void setupAdapter() {
        setTitleText(getString(R.string.title_code_library));
        setVisibilityById(R.id.linearLayout_Select, View.VISIBLE);

        // Must be read before loadCodeLibrary, which chooses the library and the editable state
        // from it.
        libraryIndex = getIntent().getIntExtra("CodeLibraryIndex", -1);
        setVisibilityById(R.id.imageView_Select, (libraryIndex < 0 ? View.VISIBLE : View.GONE));

        CustomInputView inputViewCustom = (CustomInputView) findViewById(R.id.inputViewCustom);
        if (inputViewCustom != null && SystemConfig.getInstance().isReady()) {
            bindInputView(R.id.editText_Name, inputViewCustom);
        }

        // If the adapter cannot be built, the method returns before the grid gets an adapter and
        // before anything is loaded.
        try {
            if (null == selectionManager) {
                selectionManager = new CodeItemAdapter(
                        this,
                        this, displayRows);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        gridView.setAdapter(selectionManager);

        loadCodeLibrary();
    }

    // 添加记录
    @Override
    protected void onAddItem() {
        // Every existing code value and every distinct group name are sent to the editor.
        // editingItem is cleared so the editor starts with no item, and the new item comes back
        // through onActivityResult under the button_Add request code.
        ArrayList<String> valueArrayList = new ArrayList<String>();
        ArrayList<String> groupedArrayList = new ArrayList<String>();
        for (int i = 0; i < codeItems.size(); i++) {
            valueArrayList.add(codeItems.get(i).code);
            String groupName = codeItems.get(i).description;
            if (!groupName.isEmpty() && !groupedArrayList.contains(groupName)) {
                groupedArrayList.add(groupName);
            }
        }

        Intent intent = new Intent(this, CodeEditActivity.class);
        CodeEditActivity.editingItem = null;
        intent.putExtra("SelectGroup", selectedGroupName);
        intent.putStringArrayListExtra("CodeValueItems", valueArrayList);
        intent.putStringArrayListExtra("GroupedArrayList", groupedArrayList);

        startActivityForResult(intent, R.id.button_Add);
    }

    // 删除记录
    @Override
    protected void deleteItem(int position) {
        // Group rows carry id -1 and are not deleted here.
        int itemIndex = ((ProjectNode) selectionManager.getItem(position)).id;
        if (itemIndex < 0) {
            return;
        }

        codeItems.remove(itemIndex);

        dataModified = true;
        refreshDisplayList();
    }

    // 编辑编码
    @Override
    public void onItemEdit() {
        int position = selectionManager.getSelectedPosition();
        if (position < 0) {
            return;
        }

        ProjectNode projectNode = (ProjectNode) selectionManager.getItem(position);
        int itemIndex = projectNode.id;
        if (itemIndex < 0) {
            return;
        }

        // The edited item's own code is left out of the code list, while editingItem points at the
        // item itself. When the editor returns 998, the result replaces the entry in codeItems at
        // Position.
        ArrayList<String> valueArrayList = new ArrayList<String>();
        ArrayList<String> groupedArrayList = new ArrayList<String>();
        for (int i = 0; i < codeItems.size(); i++) {
            String groupName = codeItems.get(i).description;
            if (!groupName.isEmpty() && !groupedArrayList.contains(groupName)) {
                groupedArrayList.add(groupName);
            }

            if (i != itemIndex) {
                valueArrayList.add(codeItems.get(i).code);
            }
        }

        StyledFeature styledFeature = codeItems.get(itemIndex);
        Intent intent = new Intent(this, CodeEditActivity.class);
        CodeEditActivity.editingItem = styledFeature;
        intent.putExtra("Position", projectNode.id);
        intent.putStringArrayListExtra("CodeValueItems", valueArrayList);
        intent.putStringArrayListExtra("GroupedArrayList", groupedArrayList);

        startActivityForResult(intent, R.id.button_Edit);
    }

    // 删除记录
    @Override
    protected void deleteItems(ArrayList<Integer> positionList) {
        // Each item row's id is a codeItems index, and ids grow with row position. Walking
        // positionList from the end means that, when the positions are ascending, higher indices
        // are removed first and the lower ids still to be used stay valid.
        for (int i = positionList.size() - 1; i >= 0; i--) {
            int itemIndex = ((ProjectNode) selectionManager.getItem(positionList.get(i))).id;
            if (itemIndex < 0) {
                continue;
            }

            dataModified = true;
            codeItems.remove(itemIndex);
        }

        refreshDisplayList();
    }

    @Override
    // 返回键退出
    public void finish() {
        // esc
        View inputViewCustom = findViewById(R.id.inputViewCustom);
        if (null != inputViewCustom && inputViewCustom.getVisibility() == View.VISIBLE) {
            inputViewCustom.setVisibility(View.GONE);
            return;
        }

        if (clearBatchMode()) {
            return;
        }

        if (!selectedGroupName.isEmpty()) {
            selectedGroupName = "";
            refreshDisplayList();
            return;
        }

        // Save runs confirmSelection, which saves and calls finish again; No closes without
        // saving.
        if (this.dataModified) {
            MessageDialog dialog = new MessageDialog(this, R.string.string_prompt,
                    R.string.string_prompt_data_change_cinfirm_save, R.string.button_save, R.string.button_no,
                    false);
            dialog.setListener(new MessageDialog.OnButtonClickListener() {
                @Override
                public void onPositiveClick(View view, DialogInterface dialogInterface, int which) {
                    EntityCodeLibraryActivity.this.confirmSelection();
                }

                @Override
                public void onNegativeClick(View view, DialogInterface dialogInterface, int which) {
                    EntityCodeLibraryActivity.this.closeActivity();
                }
            });
            dialog.show();

            return;
        }

        closeActivity();
    }

    @Override
    protected void importItems() {
    }

    @Override
    protected void exportItems() {
        // An empty library is not exported.
        if (codeItems.size() <= 0) {
            return;
        }

        // The export screen takes its records from the shared CodeImportFormat instance, and its
        // result is checked in onActivityResult under the button_Export request code.
        CodeImportFormat.getInstance().setRecords(codeItems);

        Intent intent = new Intent();
        intent.putExtra("DataFormatType", CodeImportFormat.getInstance().getFormatType().getCode());
        if (AppHelper.getConfig().isNotMiniSurvey()) {
            intent.setClass(this, DataFormatExportActivityV2.class);
        } else {
            intent.setClass(this, DataFormatExportActivity.class);
        }

        startActivityForResult(intent, R.id.button_Export);
    }

    @Override
    protected void shareItems() {
        // On return from the code file screen, onActivityResult resets the group view and reloads
        // the library, whatever the result code.
        Intent intent = new Intent();
        intent.setClass(this, EntityCodeFileManageActivity.class);
        startActivityForResult(intent, R.id.imageView_Select);
    }

    @Override
    protected void toggleBatchMode() {
    }

    @Override
    public void onItemShare() {
    }

    // 保存编码库
    @Override
    protected void confirmSelection() {
        String code = getTextById(R.id.editText_Name);
        // Saving goes ahead when the name is non-empty, or in current-library mode when there is
        // no current library; otherwise the name error prompt is shown.
        if((libraryIndex < 0 && CodeLibraryManager.getInstance().getCurrentLibrary() == null) || !code.isEmpty())
        {
            CodeLibrary tempCodeLibrary = null;

            if (libraryIndex < 0) {
                tempCodeLibrary = CodeLibraryManager.getInstance().getCurrentLibrary();
            } else {
                tempCodeLibrary = CodeLibraryManager.getInstance().getLibrary(libraryIndex);
                if (null == tempCodeLibrary) {
                    // No library exists at this index yet, so a new one is made. Its file path
                    // uses the name plus a numeric suffix that rises until no file exists: with
                    // Road.cdb and Road_1.cdb present, the path becomes @/Road_2.cdb.
                    tempCodeLibrary = new CodeLibrary();

                    tempCodeLibrary.path = com.melvilor.base.TextUtil.format2("@/%s.cdb", code);
                    int index = 0;
                    while (new File(tempCodeLibrary.getFilePath()).exists()) {
                        ++index;
                        tempCodeLibrary.path = com.melvilor.base.TextUtil.format2("@/%s_%d.cdb", code, (index));
                    }

                    CodeLibraryManager.getInstance().addLibrary(tempCodeLibrary);
                }
            }

            if (null != tempCodeLibrary) {
                this.dataModified = false;

                tempCodeLibrary.name = getTextById(R.id.editText_Name);
                tempCodeLibrary.setItems(codeItems);
                tempCodeLibrary.saveItems();

                // After saving, a library that is not the current one drops its loaded items, and
                // only itemCount is kept up to date for the manager's saved list.
                if (libraryIndex >= 0 && CodeLibraryManager.getInstance().getCurrentLibrary() != tempCodeLibrary) {
                    tempCodeLibrary.clearItems();
                }
                tempCodeLibrary.itemCount = codeItems.size();
                CodeLibraryManager.getInstance().save();
            }

            // 998 is the result code both this screen and the editor use for an accepted change.
            // The input view is hidden first because finish would otherwise only hide it and
            // return.
            setResult(998);
            setVisibilityById(R.id.inputViewCustom, View.GONE);
            finish();
        } else {
            clearTextById(R.string.string_prompt_input_name_error);
        }
    }

    // 打开分组或复制编码
    @Override
    public void openItem(int position) {
        ProjectNode projectNode = (ProjectNode) selectionManager.getItem(position);
        // A group row switches the grid to that group's items instead of opening the editor.
        if (projectNode.id < 0) {
            libraryName = getTextById(R.id.editText_Name);
            selectedGroupName = projectNode.name;
            refreshDisplayList();
            return;
        }

        // For an item row, the editor gets a serialized copy of the item and every existing code.
        // The result is inserted right after the source, so copying the item at index 2 puts the
        // new one at index 3.
        ArrayList<String> valueArrayList = new ArrayList<String>();
        ArrayList<String> groupedArrayList = new ArrayList<String>();
        for (int i = 0; i < codeItems.size(); i++) {
            valueArrayList.add(codeItems.get(i).code);
            String groupName = codeItems.get(i).description;
            if (!groupName.isEmpty() && !groupedArrayList.contains(groupName)) {
                groupedArrayList.add(groupName);
            }
        }

        StyledFeature styledFeature = codeItems.get(projectNode.id);
        Intent intent = new Intent(this, CodeEditActivity.class);
        CodeEditActivity.editingItem = null;
        intent.putExtra("CodeValueItem", styledFeature.toBytes());
        intent.putExtra("Position", projectNode.id);
        intent.putStringArrayListExtra("CodeValueItems", valueArrayList);
        intent.putStringArrayListExtra("GroupedArrayList", groupedArrayList);

        startActivityForResult(intent, R.id.button_Copy);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // On return from the code file screen, any open group is left and the library is reloaded
        // from the manager, which discards unsaved changes in codeItems.
        if (R.id.imageView_Select == requestCode) {
            selectedGroupName = "";
            loadCodeLibrary();
            return;
        }

        // The export result carries the chosen format id and root path, and
        // CodeImportFormat.checkValue on them decides whether the success or the failure prompt is
        // shown.
        if (requestCode == R.id.button_Export && null != data) {
            int formatID = data.getIntExtra("FormatKeyId", -1);
            String filePath = data.getStringExtra("RootPath");

            if (CodeImportFormat.getInstance().checkValue(formatID, filePath)) {
                clearTextById(R.string.string_prompt_export_file_succeed);
            } else {
                clearTextById(R.string.string_prompt_export_file_failed);
            }

            return;
        }

        // Only an accepted editor result (998 with data) changes codeItems. The item is taken from
        // the static editingItem, which is then cleared.
        if (resultCode == 998 && null != data) {
            boolean nextFlag = false;
            if (requestCode == R.id.button_Edit) {
                // 编辑编码
                int nPos = data.getIntExtra("Position", -1);

                codeItems.set(nPos, CodeEditActivity.editingItem);
            } else if (requestCode == R.id.button_Copy) {
                // 复制编码
                int nPos = data.getIntExtra("Position", -1);

                codeItems.add(nPos + 1, CodeEditActivity.editingItem);
            } else if (requestCode == R.id.button_Add) {
                // 添加编码
                codeItems.add(CodeEditActivity.editingItem);
            }
            CodeEditActivity.editingItem = null;

            this.dataModified = true;

            refreshDisplayList();

            // NextItem asks for another add right away, so the editor reopens for a new item.
            nextFlag = data.getBooleanExtra("NextItem", false);
            if (nextFlag) {
                onAddItem();
            }
        }
    }
}
