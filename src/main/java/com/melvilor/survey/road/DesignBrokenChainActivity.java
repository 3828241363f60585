/*
 * Edits the road's broken chain list held by the StakeRoadManager singleton through a working copy
 * in items shown in a grid. Items are added and edited in EditBrokenChainItemActivity, moved one
 * place down or up by openItem and onItemShare, deleted here, or replaced wholesale by a file
 * import through DataFormatImportActivityV2 and BrokenChainFormat. confirmSelection writes the
 * whole list back in order and recalculates element mileages. finish offers that save whenever
 * dataChanged is set.
 */
package com.melvilor.survey.road;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.alpha.surpro.R;
import com.melvilor.base.AppHelper;
import com.melvilor.base.CommonGridBaseActivity;
import com.melvilor.base.custom.RoadBrokenChainAdapter;
import com.melvilor.base.widget.MessageDialog;
import com.melvilor.lineroadlib.tagBrokenChainItem;
import com.melvilor.project.format.BrokenChainFormat;
import com.melvilor.project.format.DataFormatImportActivityV2;
import com.melvilor.project.format.DataFormatImportActivityV2;

import java.io.File;
import java.util.ArrayList;

public class DesignBrokenChainActivity extends CommonGridBaseActivity {

    /**
     * Set by add, edit, delete and a successful import; finish shows the save prompt while it is
     * true.
     */
    private boolean dataChanged = false;
    
    private ArrayList<tagBrokenChainItem> items = new ArrayList<tagBrokenChainItem>();

    private void closeActivity() {
        super.finish();
    }

    /**
     * Copies every broken chain from the manager by index, each into a new item filled through the
     * getter's out parameter.
     */
    private void reloadItems() {
        items.clear();

        for (int i = 0; i < StakeRoadManager.getInstance().getBrokenChainCount(); i++) {
            tagBrokenChainItem brokenChainItem = new tagBrokenChainItem();
            StakeRoadManager.getInstance().getBrokenChainItem(i, brokenChainItem);
            items.add(brokenChainItem);
        }
    }

    @Override
    protected void setupAdapter() {
        // 更换标题
        setTitleText(getString(R.string.dialog_title_road_broken_chain));

        // The import button is shown here; importItems opens the format import screen, whose
        // result is handled in the button_Import branch of onActivityResult.
        setVisibilityById(R.id.button_Import, View.VISIBLE);

        try {
            // A fresh adapter is built on every call; if it throws, nothing is attached or loaded.
            selectionManager = new RoadBrokenChainAdapter(this, this, items);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        gridView.setAdapter(selectionManager);

        reloadItems();
    }

    @Override
    public void onAddItem() {
        Intent intent = new Intent();
        intent.setClass(this, EditBrokenChainItemActivity.class);

        startActivityForResult(intent, R.id.button_Add);
    }

    @Override
    protected void importItems() {
        Intent intent = new Intent();
        // The format type code tells the import screen which file formats to offer for broken
        // chains.
        intent.putExtra("DataFormatType", BrokenChainFormat.getInstance().getFormatType().getCode());

        if (AppHelper.getConfig().isNotMiniSurvey()) {
            intent.setClass(this, DataFormatImportActivityV2.class);
        } else {
            intent.setClass(this, DataFormatImportActivityV2.class);
        }

        startActivityForResult(intent, R.id.button_Import);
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
        // A negative position means nothing is selected, so there is nothing to edit.
        int position = selectionManager.getSelectedPosition();

        if (position < 0) {
            return;
        }

        tagBrokenChainItem brokenChainItem = (tagBrokenChainItem)selectionManager.getItem(position);

        Intent intent = new Intent();
        intent.setClass(this, EditBrokenChainItemActivity.class);

        intent.putExtra("Position", position);

        // The item travels in its string form and comes back the same way, to be parsed in
        // onActivityResult.
        intent.putExtra("BrokenChainItem", brokenChainItem.toString());

        startActivityForResult(intent, R.id.button_Edit);
    }

    @Override
    public void openItem(int position) {
        if (position < 0) {
            return;
        }

        tagBrokenChainItem brokenChainItem = (tagBrokenChainItem)selectionManager.getItem(position);

        // Moves the item one place later, e.g. position 2 of 5 goes to 3, and the selection
        // follows the moved row; the last item stays where it is.
        if (position < items.size() - 1) {
            items.remove(position);
            items.add((position + 1), brokenChainItem);
            selectionManager.setSelectedPosition((position + 1));
        }
    }

    @Override
    public void onItemShare() {
        int position = selectionManager.getSelectedPosition();

        if (position < 0) {
            return;
        }

        tagBrokenChainItem brokenChainItem = (tagBrokenChainItem)selectionManager.getItem(position);
        // Mirror of openItem: moves the selected item one place earlier and keeps the selection on
        // it; the first item cannot move.
        if (position > 0) {
            items.remove(position);
            items.add((position - 1), brokenChainItem);
            selectionManager.setSelectedPosition(position - 1);
        }
    }

    @Override
    protected void deleteItems(ArrayList<Integer> positions) {
        // Walking from the last position down keeps the earlier indices valid when positions are
        // ascending; the int cast selects remove(int index) rather than remove(Object).
        for (int i = positions.size() - 1; i >= 0; --i) {
            items.remove((int) positions.get(i));
            dataChanged = true;
        }
    }

    @Override
    public void finish() {
        if (dataChanged) {
            MessageDialog dialog = new MessageDialog(this, R.string.string_prompt, R.string.string_prompt_data_change_cinfirm_save, R.string.button_save, R.string.button_no);

            dialog.setListener(new MessageDialog.OnButtonClickListener() {
                @Override
                public void onPositiveClick(View v, DialogInterface dialog, int which) {
                    DesignBrokenChainActivity.this.confirmSelection();
                }

                @Override
                public void onNegativeClick(View v, DialogInterface dialog, int which) {
                    DesignBrokenChainActivity.this.closeActivity();
                }
            });

            dialog.show();
        } else {
            closeActivity();
        }
    }

    @Override
    protected void confirmSelection() {
        // Cleared before finish is called below, so the close goes through without another save
        // prompt.
        dataChanged = false;

        // Clears and then re-adds every item, so the manager ends up holding exactly the contents
        // of items, in the same order.
        StakeRoadManager.getInstance().clearBrokenChain();

        for (int i = 0; i < items.size(); i++) {
            StakeRoadManager.getInstance().addBrokenChainItem(items.get(i));
        }

        //计算元素里程
        StakeRoadManager.getInstance().calculateElement();

        // Result 100 is set only on this save path.
        this.setResult(100);
        this.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Both the add/edit results and the import result require result code 998 and a data
        // intent.
        if (998 == resultCode && null != data) {

            if (R.id.button_Add == requestCode || R.id.button_Edit == requestCode) {
                tagBrokenChainItem brokenChainItem = new tagBrokenChainItem();
                brokenChainItem.parseString(data.getStringExtra("BrokenChainItem"));

                dataChanged = true;
                if (R.id.button_Add == requestCode) {
                    items.add(brokenChainItem);

                    // 进入下一个断链
                    if (data.getBooleanExtra("NextItem", false)) {
                        onAddItem();
                    }

                } else {
                    // Depends on the editor returning the Position extra that onItemEdit sent.
                    int position = data.getIntExtra("Position", -1);
                    items.set(position, brokenChainItem);
                }

                selectionManager.setSelectedPosition(-1);
            } else if (R.id.button_Import == requestCode) {
                // FormatKeyId selects the parser and RootPath the chosen file; a missing file ends
                // handling before the waiting view is shown.
                int nFormtId = data.getIntExtra("FormatKeyId", -1);
                final String strFilePath = data.getStringExtra("RootPath");

                if (!new File(strFilePath).exists()) {
                    return;
                }

                setWaitingVisible(true);

                // A successful import replaces the whole working copy with the parsed items and
                // marks it changed, so the items reach the manager only on save; a failure leaves
                // items as they were.
                if (BrokenChainFormat.getInstance().importBrokenChain(nFormtId, strFilePath)) {
                    dataChanged = true;
                    items.clear();
                    items.addAll(BrokenChainFormat.getInstance().getBrokenChainItems());

                    clearTextById(R.string.string_prompt_import_file_succeed);
                } else {
                    clearTextById(R.string.note_import_fail);
                }
                setWaitingVisible(false);
            }
        }

    }
}
