/*
 * Lists the user's custom directory shortcuts in a grid, showing only entries from the shared
 * CustomDirectoryConfig singleton whose path passes StorageUtils.isWritableDir. Adding opens
 * EditShortDirectoryActivity. Its result either names a default directory by root type or carries
 * a free name and path, and it is added to the config before the grid is rebuilt. Deletions also
 * go through the config by root type and then rebuild. Config changes are saved only when the
 * activity finishes.
 */
package com.melvilor.software.setting;

import android.content.Intent;

import com.alpha.surpro.R;
import com.melvilor.base.CommonGridBaseActivity;
import com.melvilor.base.StorageUtils;
import com.melvilor.base.custom.SettingItemAdapter;

import java.util.ArrayList;

public class CustomDirectoryActivity extends CommonGridBaseActivity {
    /**
     * Handed to the adapter when the adapter is created; refreshDirectoryList refills this same
     * object instead of assigning a new one.
     */
    private ArrayList<DirectoryEntry> directoryList = new ArrayList<>();

    private void refreshDirectoryList() {
        directoryList.clear();
        for (int i = 0; i < CustomDirectoryConfig.getInstance().getEntryCount(); i++) {
            DirectoryEntry entry = CustomDirectoryConfig.getInstance().getEntry(i);
            // Entries that fail the writable check stay in the config but are hidden, so grid
            // positions need not match config indices, and deletion therefore goes by rootType.
            if (StorageUtils.isWritableDir(entry.path, false)) {
                directoryList.add(entry);
            }
        }
        // Positions shift after a rebuild, so any old selection is cleared.
        selectionManager.setSelectedPosition(-1);
    }

    @Override
    public void onItemClicked(int position) {
        if (selectionManager.isSelectionMode()) {
            selectionManager.toggleSelection(position);
        }
    }

    @Override
    public void openItem(int position) {
    }

    @Override
    protected void setupAdapter() {
        setTitleText(getString(R.string.title_custom_directory));
        try {
            // The adapter is created once; a failing constructor leaves the grid without an
            // adapter and the list unloaded.
            if (selectionManager == null) {
                selectionManager = new SettingItemAdapter(this, this, directoryList);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        gridView.setAdapter(selectionManager);
        refreshDirectoryList();
    }

    @Override
    public void onDataChanged() {
    }

    @Override
    protected void onAddItem() {
        Intent intent = new Intent(this, EditShortDirectoryActivity.class);
        startActivityForResult(intent, R.id.button_Add);
    }

    @Override
    protected void deleteItem(int position) {
        DirectoryEntry entry = (DirectoryEntry) selectionManager.getItem(position);
        CustomDirectoryConfig.getInstance().removeEntry(entry.rootType);
        refreshDirectoryList();
    }

    @Override
    protected void deleteItems(ArrayList<Integer> positions) {
        // directoryList is only refilled after the loop, so every position still refers to the
        // entry that was selected.
        for (int i = positions.size() - 1; i >= 0; i--) {
            DirectoryEntry entry = (DirectoryEntry) selectionManager.getItem(positions.get(i));
            CustomDirectoryConfig.getInstance().removeEntry(entry.rootType);
        }
        refreshDirectoryList();
    }

    @Override
    protected void importItems() {
    }

    @Override
    protected void exportItems() {
    }

    @Override
    protected void toggleBatchMode() {
    }

    @Override
    protected void shareItems() {
    }

    @Override
    public void finish() {
        // Written before the base finish so that adds and deletes made on this screen persist.
        CustomDirectoryConfig.getInstance().saveConfig();
        super.finish();
    }

    @Override
    public void onSelectionChanged() {
    }

    @Override
    protected void confirmSelection() {
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 998 is the code EditShortDirectoryActivity sets on OK; cancelled or other results are
        // ignored.
        if (resultCode != 998 || data == null) {
            return;
        }

        if (requestCode == R.id.button_Add) {
            int value = data.getIntExtra("KeyId", -1);
            // KeyId holds the picked rootType, or -1 for a typed name. For example, KeyId 3 copies
            // the default entry with rootType 3, while -1 builds a new entry from Name and
            // filePath.
            if (value >= 0) {
                ArrayList<DirectoryEntry> entries = CustomDirectoryConfig.getDefaultDirectories();
                for (int i = 0; i < entries.size(); i++) {
                    DirectoryEntry entry = entries.get(i);
                    if (entry.rootType == value) {
                        CustomDirectoryConfig.getInstance().addEntry(entry);
                        break;
                    }
                }
            } else {
                DirectoryEntry entry = new DirectoryEntry();
                entry.name = data.getStringExtra("Name");
                entry.path = data.getStringExtra("filePath");
                CustomDirectoryConfig.getInstance().addEntry(entry);
            }
            refreshDirectoryList();
        }
    }
}
