/*
 * Lists the conical slope items of a road library in a grid and lets the user add, edit and delete
 * them in a working copy held in items. setupAdapter picks the library manager and copies its
 * items in. Add and edit open EditConicalSlopeItemActivity, which returns the item as a string
 * that onActivityResult parses back into items. Changes only reach the manager in
 * confirmSelection, which clears it and re-adds every item in order; finish asks whether to save
 * while dataChanged is set.
 */
package com.melvilor.survey.road;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.alpha.surpro.R;
import com.melvilor.base.CommonGridBaseActivity;
import com.melvilor.base.custom.ConicalSlopeAdapter;
import com.melvilor.base.widget.MessageDialog;
import com.melvilor.lineroadlib.tagConicalSlopeItem;

import java.io.File;
import java.util.ArrayList;

public class ConicalSlopeLibraryManageActivity extends CommonGridBaseActivity {

    /**
     * Set by every add, edit or delete in the working copy; finish checks it to decide whether to
     * show the save prompt.
     */
    private boolean dataChanged = false;
    
    /**
     * Read from the launching intent and passed on to the editor; it also chooses which manager
     * singleton backs the list.
     */
    private boolean returnToSurveyMain = false;
    
    private StakeRoadManager libraryManager = null;

    private ArrayList<tagConicalSlopeItem> items = new ArrayList<tagConicalSlopeItem>();

    /**
     * Sends the item in its string form together with its grid position, which the editor hands
     * back so onActivityResult can replace the entry at that index.
     */
    private void editItem(int position) {
        tagConicalSlopeItem conicalSlopeItem = (tagConicalSlopeItem) selectionManager.getItem(position);

        Intent intent = new Intent(this, EditConicalSlopeItemActivity.class);

        intent.putExtra("Position", position);

        intent.putExtra("ReturnToSurveyMain", returnToSurveyMain);

        intent.putExtra("ConicalSlopeItem", conicalSlopeItem.toString());

        startActivityForResult(intent, R.id.button_Edit);
    }

    private void closeActivity() {
        super.finish();
    }

    /**
     * Rebuilds items from the manager by index, filling one fresh tagConicalSlopeItem per slot
     * through the out parameter of getConicalSlopeItem.
     */
    private void reloadItems() {
        items.clear();

        for (int i = 0; i < libraryManager.getConicalSlopeCount(); i++) {
            tagConicalSlopeItem conicalSlopeItem = new tagConicalSlopeItem();
            libraryManager.getConicalSlopeItem(i, conicalSlopeItem);
            items.add(conicalSlopeItem);
        }
    }

    @Override
    public void onItemClicked(int position) {

        // In selection mode a tap only toggles the row; otherwise it opens the editor.
        if (selectionManager.isSelectionMode()) {
            selectionManager.toggleSelection(position);
        } else {
            editItem(position);
        }
    }

    @Override
    protected void setupAdapter() {
        // 更换标题
        setTitleText(getString(R.string.title_conical_slope));

        try {
            // The adapter is built only once, so a repeat call reuses it; if construction throws,
            // the grid gets no adapter and no data is loaded.
            if (null == selectionManager) {
                selectionManager = new ConicalSlopeAdapter(this, this, items);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        gridView.setAdapter(selectionManager);

        returnToSurveyMain = getIntent().getBooleanExtra("ReturnToSurveyMain", false);

        // With ReturnToSurveyMain true the RoadManager singleton is edited, otherwise the
        // StakeRoadManager one; both are held through the StakeRoadManager type.
        libraryManager = returnToSurveyMain ? RoadManager.getInstance() : StakeRoadManager.getInstance();

        reloadItems();
    }

    @Override
    protected void onAddItem() {
        Intent intent = new Intent(this, EditConicalSlopeItemActivity.class);

        intent.putExtra("ReturnToSurveyMain", returnToSurveyMain);

        startActivityForResult(intent, R.id.button_Add);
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
    protected void deleteItem(int position) {
        items.remove(position);

        dataChanged = true;
    }

    @Override
    protected void shareItems() {

    }

    @Override
    public void onItemEdit() {
        int position = selectionManager.getSelectedPosition();

        if (position < 0) {
            return;
        }

        editItem(position);
    }

    @Override
    public void openItem(int position) {

    }

    @Override
    public void onItemApply() {

    }

    @Override
    protected void deleteItems(ArrayList<Integer> positions) {
        // Removal runs from the last position down, so for ascending positions each removal leaves
        // the indices still to be removed unchanged; the int cast selects remove(int index) rather
        // than remove(Object).
        for (int i = positions.size() - 1; i >= 0; --i) {
            items.remove((int) positions.get(i));
            dataChanged = true;
        }
    }

    @Override
    public void finish() {
        // Saving goes through confirmSelection, which ends by calling finish again; declining
        // closes without writing anything to the manager.
        if (dataChanged) {
            MessageDialog dialog = new MessageDialog(this, R.string.string_prompt, R.string.string_prompt_data_change_cinfirm_save, R.string.button_save, R.string.button_no);

            dialog.setListener(new MessageDialog.OnButtonClickListener() {
                @Override
                public void onPositiveClick(View v, DialogInterface dialog, int which) {
                    ConicalSlopeLibraryManageActivity.this.confirmSelection();
                }

                @Override
                public void onNegativeClick(View v, DialogInterface dialog, int which) {
                    ConicalSlopeLibraryManageActivity.this.closeActivity();
                }
            });

            dialog.show();
        } else {
            closeActivity();
        }
    }

    @Override
    protected void confirmSelection() {
        // Cleared first so that the finish call at the end closes directly instead of showing the
        // save prompt again.
        dataChanged = false;

        // Replaces the manager's list wholesale, so deletions are written along with edits and
        // additions.
        libraryManager.clearConicalSlope();

        for (int i = 0; i < items.size(); i++) {
            libraryManager.addConicalSlopeItem(items.get(i));
        }

        setResult(100);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only result code 998 with a data intent is handled; any other result leaves the list
        // unchanged.
        if (998 == resultCode && null != data) {

            if (R.id.button_Add == requestCode || R.id.button_Edit == requestCode) {
                tagConicalSlopeItem conicalSlopeItem = new tagConicalSlopeItem();
                conicalSlopeItem.parseString(data.getStringExtra("ConicalSlopeItem"));

                dataChanged = true;
                if (R.id.button_Add == requestCode) {
                    items.add(conicalSlopeItem);

                    // 继续添加下一项
                    if (data.getBooleanExtra("NextItem", false)) {
                        onAddItem();
                    }

                } else {
                    // Uses the Position extra that editItem sent, so the editor has to return it
                    // for the edit to land on the right row.
                    int position = data.getIntExtra("Position", -1);
                    items.set(position, conicalSlopeItem);
                }

                // Clears the selection because rows may have been added or replaced.
                selectionManager.setSelectedPosition(-1);
            } else if (R.id.button_Import == requestCode) {
                data.getIntExtra("FormatKeyId", -1);
                final String strFilePath = data.getStringExtra("RootPath");

                if (!new File(strFilePath).exists()) {
                    return;
                }

                setWaitingVisible(true);

                setWaitingVisible(false);
            }
        }
    }
}
