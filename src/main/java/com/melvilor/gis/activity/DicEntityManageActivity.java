/*
 * Edits the entity code tables of one dictionary. The dictionary is either a template file picked
 * by index from CoordinateManager or, when no index is given, the GisLayerManager instance itself.
 * The chosen object is kept in library, and later branches tell the two modes apart by comparing
 * it with GisLayerManager.getInstance(). Entity edits, shapefile import and template export run as
 * child activities whose results come back through onActivityResult, keyed by button ids. After
 * each change, reloadEntityList copies the entities into the list the grid shows. Confirming
 * either saves the template file and its library record or, in layer mode, hands the layers to a
 * template chosen in DicManageActivity.
 */
package com.melvilor.gis.activity;

import android.content.Intent;
import android.view.View;

import com.alpha.surpro.R;
import com.melvilor.base.CommonGridBaseActivity;
import com.melvilor.base.TextUtil;
import com.melvilor.base.custom.EntityGridAdapter;
import com.melvilor.base.custom.FileSelectActivity;
import com.melvilor.base.widget.CustomInputView;
import com.melvilor.project.ProjectManager;
import com.melvilor.software.settings.SystemConfig;

import app.dict.io.CodeTable;
import app.dict.io.CoordinateManager;
import app.gis.layer.dict.DicLibraryItem;
import app.dict.io.DictionaryFile;
import app.gis.layer.GisLayerManager;

import java.io.File;
import java.util.ArrayList;

public class DicEntityManageActivity extends CommonGridBaseActivity {
    /**
     * This is the same list instance the EntityGridAdapter is built over, so grid positions match
     * entity indexes in library as long as reloadEntityList refills it in order.
     */
    private ArrayList<CodeTable> entityList = new ArrayList<>();
    private DictionaryFile library = null;
    /**
     * Holds the DicLibraryIndex extra, where -1 means layer mode; in template mode the index may
     * name no existing library, which is the new-template case.
     */
    private int libraryIndex = -1;

    // 开始实体编辑
    private void startEntityEdit(int position) {
        if (position < 0) return;
        CodeTable codeTable = (CodeTable) selectionManager.getItem(position);
        Intent intent = new Intent();
        intent.putExtra("EditMode", true);
        intent.putExtra("Position", position);
        // The editor gets the EditableLayer flag in template mode, or in layer mode only when the
        // layer manager reports the table missing.
        if (library != GisLayerManager.getInstance() || GisLayerManager.getInstance().isTableMissing(codeTable))
            intent.putExtra("EditableLayer", true);
        intent.putExtra("Name", codeTable.getName());
        intent.putExtra("Note", codeTable.getNote());
        intent.putExtra("Label1", codeTable.getLabel1Index());
        intent.putExtra("Label2", codeTable.getLabel2Index());
        intent.putExtra("EntityStyle", codeTable.getEntityStyle());
        intent.putExtra("Attributes", codeTable.getAttributes());
        intent.setClass(this, DicEntityEditActivity.class);
        // The button id doubles as the request code, so onActivityResult can tell this edit apart
        // from add, import, export and confirm results.
        startActivityForResult(intent, R.id.button_Edit);
    }

    // 重新加载实体列表
    private void reloadEntityList() {
        entityList.clear();
        for (int i = 0; i < library.getEntityCount(); i++) {
            entityList.add(library.getEntity(i));
        }
        // Selection is cleared on every reload because positions can shift after deletes, imports
        // or additions.
        selectionManager.setSelectedPosition(-1);
    }

    @Override
    public void openItem(int position) {
    }

    @Override
    public void onItemClicked(int position) {
        // In selection mode a click only toggles the item; otherwise it opens the entity editor
        // directly.
        if (selectionManager.isSelectionMode()) {
            selectionManager.toggleSelection(position);
        } else {
            startEntityEdit(position);
        }
    }

    @Override
    protected void setupAdapter() {
        setVisibilityById(R.id.button_Import, View.VISIBLE);
        CustomInputView inputViewCustom = findViewById(R.id.inputViewCustom);
        if (null != inputViewCustom && SystemConfig.getInstance().isReady()) {
            bindInputView(R.id.editText_Name, inputViewCustom);
        }
        entityList.clear();
        libraryIndex = getIntent().getIntExtra("DicLibraryIndex", -1);
        if (libraryIndex >= 0) {
            setVisibilityById(R.id.linearLayout_Select, View.VISIBLE);
            setVisibilityById(R.id.imageView_Select, View.GONE);
            // A fresh DictionaryFile is used even for a new template, so when no library item is
            // found it stays empty and the add title is shown.
            library = new DictionaryFile();
            DicLibraryItem libraryItem = CoordinateManager.getInstance().getLibrary(libraryIndex);
            if (null != libraryItem) {
                setTitleText(getString(R.string.title_gis_dic_template_edit));
                library.load(libraryItem.getFilePath());
                setTextById(R.id.editText_Name, library.getDicName());
            } else {
                setTitleText(getString(R.string.title_gis_dic_template_add));
            }
        } else {
            setTitleText(getString(R.string.title_gis_entity_manage));
            setVisibilityById(R.id.button_Export, View.GONE);
            setTextById(R.id.button_OK, getString(R.string.button_template));
            // Layer mode edits the layer manager object itself rather than a copy; export is
            // hidden and the OK button becomes the template button.
            library = GisLayerManager.getInstance();
        }
        try {
            if (null == selectionManager) {
                selectionManager = new EntityGridAdapter(this, this, entityList);
            }
            ((EntityGridAdapter) selectionManager).setEditable(library == GisLayerManager.getInstance());
        } catch (Exception e) {
            e.printStackTrace();
            // On failure the grid gets no adapter and the entity list is never loaded.
            return;
        }
        gridView.setAdapter(selectionManager);
        reloadEntityList();
    }

    @Override
    protected void onAddItem() {
        Intent intent = new Intent();
        intent.setClass(this, DicEntityEditActivity.class);
        startActivityForResult(intent, R.id.button_Add);
    }

    @Override
    protected void deleteItem(int position) {
        library.removeEntityAt(position);
        reloadEntityList();
    }

    @Override
    public void onItemEdit() {
        int position = selectionManager.getSelectedPosition();
        if (position < 0) {
            clearTextById(R.string.string_prompt_select_item);
            return;
        }
        startEntityEdit(position);
    }

    @Override
    protected void deleteItems(ArrayList<Integer> items) {
        // Removing from the highest index down keeps the remaining indexes valid when items is
        // ascending: for [1, 3], removing 3 then 1 hits both original entries, while removing 1
        // first would shift the old 3 to index 2.
        for (int i = items.size() - 1; i >= 0; i--) {
            library.removeEntityAt(items.get(i));
        }
        reloadEntityList();
    }

    @Override
    public void finish() {
        // 输入面板可见时先关闭面板
        View view = findViewById(R.id.inputViewCustom);
        // Any call to finish while the input panel is open only hides the panel, so closing takes
        // a second call; confirmSelection hides the panel first for this reason.
        if (view != null && view.getVisibility() == View.VISIBLE) {
            view.setVisibility(View.GONE);
            return;
        }
        super.finish();
    }

    @Override
    public void onItemShare() {
    }

    @Override
    protected void shareItems() {
    }

    @Override
    protected void exportItems() {
        Intent intent = new Intent(this, FileSelectActivity.class);
        ArrayList<String> formatList = new ArrayList<>();
        intent.putExtra("InputNameEnable", true);
        formatList.add(TextUtil.format2("%s(*.gdd)", getString(R.string.title_gis_dic_template)));
        intent.putExtra("RootPath", ProjectManager.getInstance().getExportPath());
        intent.putStringArrayListExtra("FileFormatList", formatList);
        // The chosen path comes back in the RootPath extra with result code 998.
        startActivityForResult(intent, R.id.button_Export);
    }

    @Override
    protected void importItems() {
        Intent intent = new Intent(this, FileSelectActivity.class);
        ArrayList<String> formatList = new ArrayList<>();
        formatList.add(TextUtil.format2("%s(*.shp)", getString(R.string.label_format_name_shp)));
        intent.putExtra("RootPath", ProjectManager.getInstance().getImportPath());
        intent.putStringArrayListExtra("FileFormatList", formatList);
        startActivityForResult(intent, R.id.button_Import);
    }

    @Override
    protected void confirmSelection() {
        if (library == GisLayerManager.getInstance()) {
            // Applying a template is refused while any layer entry is not empty; otherwise the
            // user picks a template in DicManageActivity, and the result lands in the button_OK
            // branch of onActivityResult.
            if (!GisLayerManager.getInstance().allEntriesEmpty()) {
                clearText(getString(R.string.string_gis_dic_template_exist));
                return;
            } else {
                startActivityForResult(new Intent(this, DicManageActivity.class), R.id.button_OK);
            }
        } else {
            String name = getTextById(R.id.editText_Name);
            if (null == name || name.isEmpty()) {
                clearTextById(R.string.string_prompt_input_name_null);
                return;
            }
            if (TextUtil.containsIllegalChar(name)) {
                clearTextById(R.string.string_prompt_name_error);
                return;
            }

            // A template must hold at least one entity before it can be saved.
            if (library.getEntityCount() <= 0) {
                clearTextById(R.string.string_prompt_input_can_not_none);
                return;
            }
            DicLibraryItem libraryItem = CoordinateManager.getInstance().getLibrary(libraryIndex);
            if (null == libraryItem) {
                libraryItem = new DicLibraryItem();
                libraryItem.filePath = TextUtil.format2("@/%s.gdd", name);
                int index = 0;
                // A counter is appended until no file exists at the path: for the name roads with
                // @/roads.gdd taken, it tries @/roads_1.gdd, then @/roads_2.gdd.
                while (new File(libraryItem.getFilePath()).exists()) {
                    libraryItem.filePath = TextUtil.format2("@/%s_%d.gdd", name, ++index);
                }
                // The new record is registered before the file is written, so libraryItem is
                // non-null for the rest of this method.
                CoordinateManager.getInstance().addLibrary(libraryItem);
            }

            library.setDicName(name);
            library.saveGdd(libraryItem.getFilePath());

            // Count and name are copied into the record after saving, so the library list reflects
            // what was written.
            libraryItem.entityCount = library.getEntityCount();
            libraryItem.name = name;
            libraryItem.saveItem();
            // Result code 100 tells DicManageActivity to reload its library list.
            setResult(100);
            // Hiding the panel first stops the overridden finish from swallowing this call.
            setVisibilityById(R.id.inputViewCustom, View.GONE);
            finish();
        }
    }

    @Override
    protected void toggleBatchMode() {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Child activities report success with 998, and other codes go straight to the base class;
        // the import, export and negative-selectedIndex paths return early and skip the base call.
        if (resultCode == 998 && data != null) {
            // 统一处理不同请求类型
            if (requestCode == R.id.button_Import) {
                String fullPathName = data.getStringExtra("RootPath");
                if (fullPathName != null) {
                    if (library.loadShp(fullPathName)) {
                        clearTextById(R.string.string_prompt_import_file_succeed);
                        reloadEntityList();
                    } else {
                        clearTextById(R.string.note_import_fail);
                    }
                }
                return;
            } else if (requestCode == R.id.button_Export) {
                String fullPathName = data.getStringExtra("RootPath");
                if (fullPathName != null) {
                    // The name currently typed is written into the exported file, even if it has
                    // not been confirmed.
                    library.setDicName(getTextById(R.id.editText_Name));
                    if (library.saveGdd(fullPathName)) {
                        clearTextById(R.string.string_prompt_export_file_succeed);
                    } else {
                        clearTextById(R.string.string_prompt_export_file_failed);
                    }
                }
                return;
            } else if (R.id.button_Add == requestCode || R.id.button_Edit == requestCode) {
                CodeTable codeTable;
                if (R.id.button_Edit == requestCode) {
                    int position = data.getIntExtra("Position", -1);
                    // Edit changes the existing CodeTable in place, using the Position the editor
                    // sends back; add builds a new table that is appended below.
                    codeTable = library.getEntity(position);
                } else {
                    codeTable = new CodeTable();
                }

                codeTable.setName(data.getStringExtra("Name"));
                codeTable.setNote(data.getStringExtra("Note"));
                // A missing label index defaults to -1.
                codeTable.setLabel1Index(data.getIntExtra("Label1", -1));
                codeTable.setLabel2Index(data.getIntExtra("Label2", -1));
                codeTable.setEntityStyle(data.getByteArrayExtra("EntityStyle"));
                codeTable.setAttributes(data.getByteArrayExtra("Attributes"));
                if (R.id.button_Edit == requestCode) {
                    if (library == GisLayerManager.getInstance()) {
                        // In layer mode the in-place change must also be pushed to the layer
                        // manager's layers.
                        GisLayerManager.getInstance().updateLayer(codeTable);
                    }
                } else {
                    library.addEntity(codeTable);
                }
                reloadEntityList();
            } else if (requestCode == R.id.button_OK) {
                int libraryIndex = data.getIntExtra("selectedIndex", -1);
                if (libraryIndex < 0) {
                    return;
                }
                DicLibraryItem libraryItem = CoordinateManager.getInstance().getLibrary(libraryIndex);
                // Copies this activity's dictionary into the template the user chose by index in
                // DicManageActivity.
                libraryItem.updateFromDictionary(library);
                reloadEntityList();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
